/*
 * Builds the shared Gson for this client and holds fixed strings for websocket authentication.
 */
package com.renritor.remote.client.dc.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import org.jkiss.dbeaver.model.secret.DBSSecretObject;
import org.jkiss.utils.GsonUtils;

public class DCClientUtils {

    public static String WS_ERROR_PREFIX = "Auth error: ";
    public static String WS_AUTH_SESSION_ID_HEADER = "DC-WEBSOCKET-SESSION-ID";

    public static Gson buildDCGson() {
        GsonBuilder builder = GsonUtils.gsonBuilder();
        // Untyped numbers parse as Long when integral, so 5 becomes 5L and 5.5 becomes a Double.
        builder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
        // A hierarchy adapter also covers every DBSSecretObject implementation, not only the
        // interface.
        builder.registerTypeHierarchyAdapter(DBSSecretObject.class, new DCSecretObjectTypeAdapter());
        return builder.create();
    }
}
