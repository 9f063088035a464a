/*
 * Secret-store adapter that hands every read, write, listing, flush and delete call unchanged to a
 * remote secret controller client held in one field. That field is set either by the configuration
 * constructor or by authorize, so an instance built with the no-argument constructor must be
 * authorized before any delegating method is called. Authorize rebuilds the client from the
 * application's base remote configuration plus the caller's credentials, and replaces whatever
 * client was there before.
 */
package com.renritor.remote.client.dc;

import com.renritor.remote.client.dc.internal.DCSecretControllerClient;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.model.secret.DBSSecretControllerAuthorized;
import org.jkiss.dbeaver.model.secret.DBSSecretObject;
import org.jkiss.dbeaver.model.secret.DBSSecretValue;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class DCSecretControllerRemote implements DBSSecretController, DBSSecretControllerAuthorized {

    public static final String SECRET_CONTROLLER_ID = "dc-remote";

    private static final Log log = Log.getLog(DCSecretControllerRemote.class);

    /**
     * Single shared delegate for all secret operations; it is reassigned on each successful
     * authorize call.
     */
    private DCSecretControllerClient dcSecretControllerClient;

    /**
     * Leaves the client unset, so authorize has to run before any secret method is used on this
     * instance.
     */
    public DCSecretControllerRemote() {
        //default constructor
    }

    /**
     * Builds the client at once from a ready configuration, so no authorize call is needed first.
     */
    public DCSecretControllerRemote(@NotNull DCClientConfiguration dcClientConfig) {
        this.dcSecretControllerClient = new DCSecretControllerClient(dcClientConfig);
    }

    @Override
    @Nullable
    public String getPrivateSecretValue(String key) throws DBException {
        return dcSecretControllerClient.getPrivateSecretValue(key);
    }

    @Override
    public void setPrivateSecretValue(@NotNull String key, @Nullable String value) throws DBException {
        dcSecretControllerClient.setPrivateSecretValue(key, value);
    }

    @Override
    public void setPrivateSecretValue(@NotNull DBSSecretObject object, DBSSecretValue secret) throws DBException {
        dcSecretControllerClient.setPrivateSecretValue(object, secret);
    }

    @NotNull
    @Override
    public List<DBSSecretValue> discoverCurrentUserSecrets(@NotNull DBSSecretObject secretSubject) throws DBException {
        return dcSecretControllerClient.discoverCurrentUserSecrets(secretSubject);
    }

    @NotNull
    @Override
    public List<DBSSecretValue> listAllSharedSecrets(@NotNull DBSSecretObject secretSubject) throws DBException {
        return dcSecretControllerClient.listAllSharedSecrets(secretSubject);
    }

    @Override
    public void setSubjectSecretValue(@NotNull String subjectId, @NotNull DBSSecretObject secretObject, @Nullable DBSSecretValue secret)
        throws DBException {
        dcSecretControllerClient.setSubjectSecretValue(subjectId, secretObject, secret);
    }

    @Override
    public void flushChanges() throws DBException {
        dcSecretControllerClient.flushChanges();
    }

    @Override
    public void deleteSubjectSecrets(@NotNull String subjectId) throws DBException {
        dcSecretControllerClient.deleteSubjectSecrets(subjectId);

    }

    @Override
    public void deleteProjectSecrets(@NotNull String projectId) throws DBException {
        dcSecretControllerClient.deleteProjectSecrets(projectId);
    }

    @Override
    public void deleteObjectSecrets(@NotNull DBSSecretObject secretSubject) throws DBException {
        dcSecretControllerClient.deleteObjectSecrets(secretSubject);
    }
    
    @Override
    public void authorize(SMCredentialsProvider credentialsProvider, SMSessionContext sessionContext) throws DBException {
        // Only an application that can supply a base remote configuration can authorize; any other
        // application falls through to the exception below.
        if (DBWorkbench.getPlatform().getApplication() instanceof DCConfigurationProvider dcConfigurationProvider) {
            // The credentials provider is needed both for the new configuration and for its
            // session refresh function, so a null value fails here.
            if (credentialsProvider == null) {
                throw new DBException("Internal error: credentials provider is null");
            }
            DCClientConfiguration baseConfig = dcConfigurationProvider.getBaseDCConfiguration();
            // Copies the base configuration and adds the caller's credentials and a session
            // refresh hook bound to that same provider, while the certificate flag is carried over
            // from the base.
            DCClientConfiguration dcConfig = DCClientConfiguration.builder()
                .from(baseConfig)
                .setCredentialsProvider(credentialsProvider)
                .setRefreshSMSessionFunction(credentialsProvider::refreshSMSession)
                .setUseCertificate(baseConfig.isUseCertificate())
                .build();
            // Replaces any earlier client, so calls made after this use the new credentials.
            dcSecretControllerClient = new DCSecretControllerClient(dcConfig);
        } else {
            throw new DBException("Internal error: application doesn't support remote configuration. You cannot authorize");
        }
    }
}
