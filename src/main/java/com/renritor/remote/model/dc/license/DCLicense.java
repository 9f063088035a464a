/*
 * Converts licenses between LMLicense and DCLicense, a flat holder with final fields.
 * fromLMLicense goes through the Builder, whose held license the private constructor reads field
 * by field, and toLMLicense rebuilds an LMLicense from the getters. The round trip is not a plain
 * copy: the end time comes from getLicenseEndTimeForPersistence, and on the way back the users
 * number is recomputed from the roles rather than taken from the stored field.
 */
package com.renritor.remote.model.dc.license;

import com.renritor.lm.api.LMLicense;
import com.renritor.lm.api.LMLicenseRole;
import com.renritor.lm.api.LMLicenseType;

import java.util.Date;
import java.util.List;

public class DCLicense {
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
    private final short usersNumber;
    private final short serversNumber;
    private final List<LMLicenseRole> roles;
    private final List<String> features;

    /**
     * Only the Builder reaches this constructor; it reads every field from the builder's license
     * at once, so the result reflects the source as of build().
     */
    private DCLicense(Builder builder) {
        LMLicense license = builder.license;
        licenseId = license.getLicenseId();
        licenseType = license.getLicenseType();
        licenseIssueTime = license.getLicenseIssueTime();
        licenseStartTime = license.getLicenseStartTime();
        // The end time comes from the persistence variant of the getter, so toLMLicense passes
        // that value, not getLicenseEndTime of the source, into the new LMLicense.
        licenseEndTime = license.getLicenseEndTimeForPersistence();
        flags = license.getFlags();
        productId = license.getProductId();
        productVersion = license.getProductVersion();
        ownerId = license.getOwnerId();
        ownerCompany = license.getOwnerCompany();
        ownerName = license.getOwnerName();
        ownerEmail = license.getOwnerEmail();
        usersNumber = license.getUsersNumber();
        serversNumber = license.getServersNumber();
        roles = license.getRoles();
        features = license.getFeatures();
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

    public Date getLicenseEndTime() {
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
     * Private, yet toLMLicense can still call it because that method is in the same class.
     */
    private short getServersNumber() {
        return serversNumber;
    }

    public List<LMLicenseRole> getRoles() {
        return roles;
    }

    public List<String> getFeatures() {
        return features;
    }

    /**
     * Holds only the source license, and build() hands itself to the private constructor, which
     * does all the copying.
     */
    public static final class Builder {
        private final LMLicense license;

        public Builder(LMLicense license) {
            this.license = license;
        }

        public DCLicense build() {
            return new DCLicense(this);
        }
    }

    /**
     * Shorthand for new Builder(license).build().
     */
    public static DCLicense fromLMLicense(LMLicense license) {
        return new DCLicense.Builder(license).build();
    }

    /**
     * The constructor arguments cover identity, type, times, flags, product and owner; roles,
     * users number, servers number and features are set afterwards through setters.
     */
    public static LMLicense toLMLicense(DCLicense license) {
        LMLicense lmLicense = new LMLicense(
            license.getLicenseId(),
            license.getLicenseType(),
            license.getLicenseIssueTime(),
            license.getLicenseStartTime(),
            license.getLicenseEndTime(),
            license.getFlags(),
            license.getProductId(),
            license.getProductVersion(),
            license.getOwnerId(),
            license.getOwnerCompany(),
            license.getOwnerName(),
            license.getOwnerEmail()
        );
        // Roles are set even when null, but the users number is then left unset here, because the
        // sum below runs only for a non-null list.
        lmLicense.setRoles(license.getRoles());
        if (license.getRoles() != null) {
            // Sums the users number of each role; for example, roles with 5 and 10 users give 15.
            // The stored usersNumber field is not used. The short cast keeps the low 16 bits, so a
            // sum above 32767 wraps to a negative value (40000 becomes -25536).
            lmLicense.setUsersNumber((short) license.getRoles().stream().mapToInt(LMLicenseRole::getUsersNumber).sum());
        }
        lmLicense.setServersNumber(license.getServersNumber());
        // Features are copied only when present, so a null list never reaches setFeatures.
        if (license.getFeatures() != null) {
            lmLicense.setFeatures(license.getFeatures());
        }
        return lmLicense;
    }
}
