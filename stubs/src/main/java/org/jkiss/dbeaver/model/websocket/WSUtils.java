// Stand-in for the host platform's WSUtils: only the members this project uses.
package org.jkiss.dbeaver.model.websocket;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;

import org.jkiss.utils.GsonUtils;

public class WSUtils {

    /** Reads and writes events as the WebSocket carries them. */
    public static final Gson gson = GsonUtils.gsonBuilder().create();
    /** Reads and writes events as the long-polling requests carry them; null fields are left out. */
    public static final Gson clientGson = new Gson();

    /** The same address with the WebSocket scheme: http becomes ws, https becomes wss. */
    public static URI convertUriToWS(URI uri) {
        String scheme = "https".equalsIgnoreCase(uri.getScheme()) ? "wss" : "http".equalsIgnoreCase(uri.getScheme()) ? "ws" : uri.getScheme();
        try {
            return new URI(scheme, uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Bad URI " + uri, e);
        }
    }
}
