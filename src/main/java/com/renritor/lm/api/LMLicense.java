/*
 * Holds one licence as plain data: its id, type, issue, start and end times, flags, product and
 * owner are fixed by the constructor, while the user and server counts, roles and features are
 * filled in later through setters.
 */
package com.renritor.lm.api;

import java.util.Date;
import java.util.List;

/**
 * A product licence.
 */
public class LMLicense {

    private final String licenseId;
    private final LMLicenseType licenseType;
    private final Date licenseIssueTime;
    private final Date licenseStartTime;
    private final Date licenseEndTime;
    private final long flags;
    private final String productId;
    private final String productVersion;
    private final String ownerId;
    private final String ownerCompany;
    private final String ownerName;
    private final String ownerEmail;
    /**
     * Both counts are shorts, so each holds at most 32767, and each reads as zero until its setter
     * runs.
     */
    private short usersNumber;
    private short serversNumber;
    /**
     * Roles and features stay null until their setters are called, so readers must expect null as
     * well as an empty list.
     */
    private List<LMLicenseRole> roles;
    private List<String> features;

    /**
     * Takes the twelve fixed fields in declaration order and checks none of them, so nulls are
     * kept as given.
     */
    public LMLicense(String licenseId, LMLicenseType licenseType, Date licenseIssueTime, Date licenseStartTime,
                     Date licenseEndTime, long flags, String productId, String productVersion, String ownerId,
                     String ownerCompany, String ownerName, String ownerEmail) {
        this.licenseId = licenseId;
        this.licenseType = licenseType;
        this.licenseIssueTime = licenseIssueTime;
        this.licenseStartTime = licenseStartTime;
        this.licenseEndTime = licenseEndTime;
        this.flags = flags;
        this.productId = productId;
        this.productVersion = productVersion;
        this.ownerId = ownerId;
        this.ownerCompany = ownerCompany;
        this.ownerName = ownerName;
        this.ownerEmail = ownerEmail;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public LMLicenseType getLicenseType() {
        return licenseType;
    }

    public Date getLicenseIssueTime() {
        return licenseIssueTime;
    }

    public Date getLicenseStartTime() {
        return licenseStartTime;
    }

    /**
     * The end time as it is stored.
     */
    public Date getLicenseEndTimeForPersistence() {
        return licenseEndTime;
    }

    public long getFlags() {
        return flags;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerCompany() {
        return ownerCompany;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public short getUsersNumber() {
        return usersNumber;
    }

    /**
     * Any short is accepted, including zero and negative values.
     */
    public void setUsersNumber(short usersNumber) {
        this.usersNumber = usersNumber;
    }

    public short getServersNumber() {
        return serversNumber;
    }

    /**
     * Like the user count, this has no range check.
     */
    public void setServersNumber(short serversNumber) {
        this.serversNumber = serversNumber;
    }

    public List<LMLicenseRole> getRoles() {
        return roles;
    }

    /**
     * Stores the list it is given rather than a copy of it.
     */
    public void setRoles(List<LMLicenseRole> roles) {
        this.roles = roles;
    }

    public List<String> getFeatures() {
        return features;
    }

    /**
     * Stores the list it is given rather than a copy of it.
     */
    public void setFeatures(List<String> features) {
        this.features = features;
    }
}
