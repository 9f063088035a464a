/*
 * Stores and reads secrets through a remote HTTP service by mapping each DBSSecretController call
 * onto a GET, POST, PUT or DELETE request against a "secrets" endpoint. The constructor builds the
 * interceptor chain before the base client exists, then swaps in a Gson that routes every
 * DBSSecretObject through DCSecretObjectTypeAdapter. Shared-secret calls first ask
 * SMClientUtils.isServerLegacy about the server, using serverAPI, and return empty or do nothing
 * when it reports legacy. Private values go out as plain text keyed by secretId. Each call sends
 * its request immediately, so no state is buffered between calls.
 */
package com.renritor.remote.client.dc.internal;

import com.renritor.model.DBDCSecretControllerClient;
import com.renritor.model.auth.SMClientUtils;
import com.renritor.model.auth.SMServerAPI;
import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.dc.DCClientConfiguration;
import com.renritor.remote.client.dc.json.DCClientUtils;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;
import com.renritor.rest.client.MediaType;
import com.renritor.rest.client.interceptor.HttpInterceptor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.model.secret.DBSSecretObject;
import org.jkiss.dbeaver.model.secret.DBSSecretValue;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.MapUtils;

public class DCSecretControllerClient extends AbstractRemoteClient implements DBSSecretController, DBDCSecretControllerClient {

    /**
     * The anonymous TypeToken subclass keeps the generic Map<String, String> type at runtime, so
     * Gson can turn a serialized secret object into a flat map of request parameters.
     */
    public static final Type MAP_STRING_STRING = new TypeToken<Map<String, String>>() {

    }.getType();

    /**
     * Kept only so that each call can check the server version before choosing an endpoint.
     */
    private final SMServerAPI serverAPI;

    public DCSecretControllerClient(DCClientConfiguration dcClientConfiguration) {
        // getInterceptors must be static because it runs before super, when no instance fields
        // exist yet.
        super(dcClientConfiguration.getApiUrl(), getInterceptors(dcClientConfiguration));
        // Replaces the base client's Gson after construction, so later request bodies and
        // responses use the secret-object adapter.
        this.gson = DCClientUtils.buildDCGson();
        this.serverAPI = dcClientConfiguration.getServerAPI();
    }

    private static List<HttpInterceptor> getInterceptors(DCClientConfiguration dcClientConfiguration) {
        ArrayList<HttpInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new DCAuthInterceptor(dcClientConfiguration.getRefreshSMSessionFunction(), dcClientConfiguration.getCredentialsProvider()));
        interceptors.add(new DCUserAgentInterceptor());
        // The trusted-service interceptor is only added when the configuration enables a
        // certificate, and it gets that certificate.
        if (dcClientConfiguration.isUseCertificate()) {
            interceptors.add(new DCTrustedServiceInterceptor(dcClientConfiguration.getDcCertificate()));
        }
        return interceptors;
    }

    /**
     * Reads user secrets from DC.
     */
    @Override
    public List<DBSSecretValue> discoverCurrentUserSecrets(DBSSecretObject secretObject) throws DBException {
        // With a server that is legacy relative to "23.3.5", this returns an empty list and sends
        // no request.
        if (SMClientUtils.isServerLegacy(serverAPI, "23.3.5")) {
            return List.of();
        }
        // The secret object is the POST body, and the reply is parsed as List<DBSSecretValue>
        // through a parameterized type, because List.class alone would lose the element type.
        return executePostRequestVal(buildEndpointUrl("secrets", "shared/discover"), secretObject,
            TypeToken.getParameterized(List.class, DBSSecretValue.class).getType());
    }

    /**
     * Lists all shared secrets from DC.
     */
    @Override
    public List<DBSSecretValue> listAllSharedSecrets(DBSSecretObject secretObject) throws DBException {
        if (SMClientUtils.isServerLegacy(serverAPI, "23.3.5")) {
            return List.of();
        }
        return executePostRequestVal(buildEndpointUrl("secrets", "shared/all"), secretObject,
            TypeToken.getParameterized(List.class, DBSSecretValue.class).getType());
    }

    @Override
    public void setSubjectSecretValue(
        String ownerSubject,
        DBSSecretObject secretObject,
        DBSSecretValue secretValue
    ) throws DBException {
        // Round-trips the object through JSON, passing the adapter, into a String map whose
        // entries become request parameters, while the LinkedHashMap keeps field order.
        Map<String, String> requestParams = new LinkedHashMap<>(gson.fromJson(gson.toJson(secretObject), MAP_STRING_STRING));
        // ownerSubject is a path segment under "secrets/shared", and the secret value is the body.
        executePostRequest(buildEndpointUrl("secrets/shared", ownerSubject), requestParams, secretValue, void.class);
    }

    @Override
    public String getPrivateSecretValue(String secretId) throws DBException {

        String url = buildEndpointUrl("secrets", "value");
        String secretValue = executeGetRequest(url, MapUtils.of("secretId", secretId), String.class);
        // An empty reply is reported as null, so callers cannot tell an empty stored value from a
        // missing one.
        if (CommonUtils.isEmpty(secretValue)) return null;
        return secretValue;
    }

    @Override
    public void setPrivateSecretValue(String secretId, String secretValue) throws DBException {
        String url = buildEndpointUrl("secrets", "value");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("secretId", secretId);

        // A null value is sent as empty text, so storing null and then reading it back gives null
        // through the check in getPrivateSecretValue.
        executePutRequest(url, params, CommonUtils.notEmpty(secretValue), MediaType.TEXT, String.class);
    }

    @Override
    public void setPrivateSecretValue(DBSSecretObject secretObject, DBSSecretValue secretValue) throws DBException {
        // This uses a different version threshold ("23.3.4") from the shared calls, and the
        // fallback sends only the value's id and text, dropping the secret object's fields.
        if (SMClientUtils.isServerLegacy(serverAPI, "23.3.4")) {
            setPrivateSecretValue(secretValue.getId(), secretValue.getValue());
            return;
        }
        Map<String, String> requestParams = new LinkedHashMap<>(gson.fromJson(gson.toJson(secretObject), MAP_STRING_STRING));
        // Newer servers get the object's fields as parameters and the whole value object as the
        // body.
        executePostRequest(buildEndpointUrl("secrets", "value"), requestParams, secretValue, Void.class);
    }

    /**
     * Every write in this class is sent at once, so there is nothing to flush.
     */
    @Override
    public void flushChanges() throws DBException {

    }

    @Override
    public void deleteProjectSecrets(String projectId) throws DBException {
        if (SMClientUtils.isServerLegacy(serverAPI, "23.3.5")) {
            return;
        }
        Map<String, String> params = MapUtils.of("projectId", projectId);
        // The project id is a query parameter on a DELETE, and the same pattern is used for
        // subjects below.
        executeDeleteRequest(buildEndpointUrl("secrets", "shared/projects"), params, Void.class);
    }

    @Override
    public void deleteSubjectSecrets(String ownerSubject) throws DBException {
        if (SMClientUtils.isServerLegacy(serverAPI, "23.3.5")) {
            return;
        }
        Map<String, String> params = MapUtils.of("subjectId", ownerSubject);
        executeDeleteRequest(buildEndpointUrl("secrets", "shared/subjects"), params, Void.class);
    }

    @Override
    public void deleteObjectSecrets(DBSSecretObject secretObject) throws DBException {
        if (SMClientUtils.isServerLegacy(serverAPI, "23.3.5")) {
            return;
        }
        // Object deletion is a POST to "shared/all/delete" that carries the object in the body.
        executePostRequest(buildEndpointUrl("secrets", "shared/all/delete"), secretObject, void.class);
    }
}
