/*
 * Checks the remote clients beside the security controller, each against a fresh server started by
 * the base class. The license, configuration, deployment and singleton-task clients are built from
 * a DCClientConfiguration that configuration() takes from a new admin sign-in. The secret
 * controller is authorized instead through a host platform whose workspace connected the session.
 * ConnectionSecret lets the secret tests name objects by project and id, with its type fixed to
 * "datasource".
 */
package com.renritor.remote.client.dc;

import com.renritor.remote.client.StandInServerTestBase;

import com.renritor.lm.api.LMException;
import com.renritor.model.deploy.DBPIntegratedDeployment;
import com.renritor.model.task.SMSingletonTaskType;
import com.renritor.remote.model.dc.DCApplicationConfiguration;
import com.renritor.remote.model.dc.DCUserConfiguration;
import com.renritor.remote.model.dc.MSServiceType;

import example.HostPlatform;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretObject;
import org.jkiss.dbeaver.model.secret.DBSSecretValue;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DCServicesTest extends StandInServerTestBase {

    /** A secret object of the host's own kind, whose fields are named unlike DCSecretObject's. */
    private record ConnectionSecret(String project, String connection) implements DBSSecretObject {
        @Override
        public String getProjectId() {
            return project;
        }

        @Override
        public String getSecretObjectType() {
            return "datasource";
        }

        @Override
        public String getSecretObjectId() {
            return connection;
        }
    }

    /**
     * Each call signs in again, so every client built from it has its own token.
     */
    private DCClientConfiguration configuration() throws DBException {
        return DCClientConfiguration.builder(signIn("admin", "secret")).build();
    }

    @Test
    void theLicenseServerHoldsNoLicenseAndRefusesEveryImport() throws Exception {
        DCRemoteLicenseService licenses = new DCRemoteLicenseService(configuration());
        // With no license, the reads return null, empty or false rather than throwing.
        assertNull(licenses.getActiveProductLicense(true));
        assertEquals(0, licenses.getAllProductLicenses().length);
        assertEquals("No active license", licenses.getActiveLicenseStatus());
        assertNull(licenses.getActiveProduct());
        assertNull(licenses.getActiveEncodedLicense());
        assertFalse(licenses.invalidateActiveLicense(true));

        // The import failure carries a general message, and the server's own refusal is kept as
        // its cause.
        LMException refused = assertThrows(LMException.class, () -> licenses.importProductLicense("a2V5"));
        assertEquals("Error importing license", refused.getMessage());
        assertEquals("The license server accepts no license", refused.getCause().getMessage());
        LMException missing = assertThrows(LMException.class, () -> licenses.deleteLicense("lic-1"));
        // Deleting an unknown license names the missing id in the message.
        assertEquals("No license lic-1", missing.getMessage());
    }

    @Test
    void configurationIsSavedPerServiceAndNamesTheServerEndpoints() throws Exception {
        DCConfigurationClient configurations = new DCConfigurationClient(configuration());
        configurations.saveServiceConfiguration(MSServiceType.QUERY_MANAGER, Map.of("retentionDays", "30"));
        assertEquals(Map.of("retentionDays", "30"), configurations.getServiceConfiguration(MSServiceType.QUERY_MANAGER));
        // A service with nothing saved returns an empty map, not null.
        assertEquals(Map.of(), configurations.getServiceConfiguration(MSServiceType.TASK_MANAGER));
        configurations.updateCommonConfiguration(Map.of("theme", "dark"));

        DCUserConfiguration user = configurations.getUserConfiguration();
        // The resource manager endpoint is the server URL plus "/rm/", the same path
        // rmConfiguration in the base class uses.
        assertEquals(server.getUrl() + "/rm/", user.getServiceEndpoint(MSServiceType.RESOURCE_MANAGER));
        assertTrue(user.isFeatureEnabled("enableDesktopApp"));
        // The common "theme" setting shows up both as a user server parameter and in the product
        // configuration.
        assertEquals("dark", user.getServerParameter("theme"));
        DCApplicationConfiguration application = configurations.getApplicationConfiguration();
        assertEquals("dark", application.getProductConfiguration().get("theme"));
        // Two reads return the same workspace id.
        assertEquals(application.getApplicationWorkspaceId(), configurations.getApplicationConfiguration().getApplicationWorkspaceId());
    }

    @Test
    void deploymentInfoDescribesASelfHostedUnlicensedDeployment() throws Exception {
        DCDeployInfoClient deployInfo = new DCDeployInfoClient(configuration());
        DBPIntegratedDeployment deployment = deployInfo.getIntegratedDeployment();
        assertEquals("self-hosted", deployment.getDeploymentType());
        assertFalse(deployment.isAutoLicensed());
        assertEquals(List.of(), deployInfo.getDimensionPriceInfo());
    }

    @Test
    void aSingletonTaskRunsOnceUntilItEndsOrTimesOut() throws Exception {
        DCSingletonTaskControllerClient tasks = new DCSingletonTaskControllerClient(configuration());
        // User synchronization cannot be created again while it runs. License validation with a
        // timeout of 0 can be created again at once. Once endTask succeeds, a second endTask
        // returns false and the task can be created again.
        assertTrue(tasks.createSingletonTask(SMSingletonTaskType.USER_SYNCHRONIZATION, 60));
        assertFalse(tasks.createSingletonTask(SMSingletonTaskType.USER_SYNCHRONIZATION, 60));
        assertTrue(tasks.createSingletonTask(SMSingletonTaskType.LICENSE_VALIDATION, 0));
        assertTrue(tasks.createSingletonTask(SMSingletonTaskType.LICENSE_VALIDATION, 60));
        assertTrue(tasks.endTask(SMSingletonTaskType.USER_SYNCHRONIZATION));
        assertFalse(tasks.endTask(SMSingletonTaskType.USER_SYNCHRONIZATION));
        assertTrue(tasks.createSingletonTask(SMSingletonTaskType.USER_SYNCHRONIZATION, 60));
    }

    @Test
    void secretsArePrivateOrSharedPerObject(@TempDir Path folder) throws Exception {
        DCRemoteSession session = signIn("admin", "secret");
        // The host's application builds the clients from the session its workspace signed in with
        HostPlatform.start(folder).getWorkspace().connect(session);
        DCSecretControllerRemote secrets = new DCSecretControllerRemote();
        try {
            // Clearing the platform in finally keeps it from reaching later tests even when
            // authorize throws.
            secrets.authorize(session, null);
        } finally {
            DBWorkbench.setPlatform(null);
        }

        secrets.setPrivateSecretValue("db-password", "s3cret");
        assertEquals("s3cret", secrets.getPrivateSecretValue("db-password"));
        // Setting a null value removes the private secret, so it reads back as null.
        secrets.setPrivateSecretValue("db-password", null);
        assertNull(secrets.getPrivateSecretValue("db-password"));
        secrets.setPrivateSecretValue(new ConnectionSecret("p1", "ds1"), new DBSSecretValue("ds1-password", "pw"));
        // A secret set through an object is read back by its value id alone.
        assertEquals("pw", secrets.getPrivateSecretValue("ds1-password"));

        ConnectionSecret ds1 = new ConnectionSecret("p1", "ds1");
        secrets.setSubjectSecretValue("admin", ds1, new DBSSecretValue("user", "scott"));
        secrets.setSubjectSecretValue("devs", ds1, new DBSSecretValue("user", "tiger"));
        secrets.setSubjectSecretValue("devs", new ConnectionSecret("p2", "ds1"), new DBSSecretValue("user", "lion"));
        // Only admin's own value is found for the current user. The shared listing for ds1 counts
        // admin and devs but not the same id in p2.
        assertEquals(List.of("scott"), secrets.discoverCurrentUserSecrets(ds1).stream().map(DBSSecretValue::getValue).toList());
        assertEquals(2, secrets.listAllSharedSecrets(ds1).size());
        secrets.deleteSubjectSecrets("admin");
        // Deleting admin's secrets leaves only devs' value. Deleting a project or an object then
        // clears what is shared on it.
        assertEquals(List.of("tiger"), secrets.listAllSharedSecrets(ds1).stream().map(DBSSecretValue::getValue).toList());
        secrets.deleteProjectSecrets("p2");
        assertEquals(0, secrets.listAllSharedSecrets(new ConnectionSecret("p2", "ds1")).size());
        secrets.deleteObjectSecrets(ds1);
        assertEquals(0, secrets.listAllSharedSecrets(ds1).size());
    }
}
