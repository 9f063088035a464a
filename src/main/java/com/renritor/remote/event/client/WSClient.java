/*
 * Implements the events client over a WebSocket. connect runs a blocking loop on the caller's
 * thread. Each pass opens a session with the SM-Auth-Token header, waits until the endpoint
 * reports closure or an error, then sleeps five seconds and reconnects. After a failure it
 * refreshes the SM session before retrying. closeConnection clears reconnectOnDisconnect and
 * closes the current session, which makes the loop return. lock serialises opening and closing
 * sessions, sendLock serialises outgoing frames, and other threads read the volatile session
 * fields.
 */
package com.renritor.remote.event.client;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.WebSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.websocket.WSUtils;
import org.jkiss.dbeaver.model.websocket.event.WSClientEvent;
import org.jkiss.dbeaver.model.websocket.event.WSEventController;
import org.jkiss.utils.BaseWebSocketClient;

public class WSClient implements EventsClient {

    private static final Log log = Log.getLog(WSClient.class);
    private static final Gson gson = WSUtils.gson;

    /**
     * lock guards webSocketClient, webSocket and webSocketSession while a session is opened or
     * closed. sendLock only orders sends, because java.net.http.WebSocket accepts no new send
     * until the previous one completes.
     */
    private final Object lock = new Object();
    private final Object sendLock = new Object();

    /**
     * Only closeConnection clears it. After that, connect returns or rethrows instead of retrying.
     */
    private final AtomicBoolean reconnectOnDisconnect = new AtomicBoolean(true);
    private final AtomicBoolean pauseConnection = new AtomicBoolean(false);

    private final SMCredentialsProvider smCredentialsProvider;
    private final URI wsServerUri;
    private final WSEventController wsEventController;
    /**
     * Replaced by a new endpoint on every attempt. webSocketSession is null whenever no session is
     * open.
     */
    private volatile WSClientEndpoint webSocket;
    private volatile WebSocket webSocketSession;

    /**
     * Created lazily on the first connect and reused for reconnects.
     */
    private BaseWebSocketClient webSocketClient;

    public WSClient(URI wsServerUri, SMCredentialsProvider smCredentialsProvider, WSEventController wsEventController) {
        // WSUtils converts the given URI to a WebSocket scheme before it is stored.
        this.wsServerUri = WSUtils.convertUriToWS(wsServerUri);
        this.smCredentialsProvider = smCredentialsProvider;
        this.wsEventController = wsEventController;
    }

    @Override
    public void connect() throws DBException {
        // Blocks its caller until reconnectOnDisconnect is cleared.
        while (true) {
            try {
                synchronized (lock) {
                    if (!reconnectOnDisconnect.get()) {
                        return;
                    }
                    // While paused, the loop checks again every five seconds without connecting.
                    if (pauseConnection.get()) {
                        log.debug("WebSocket reconnect paused");
                        awaitTimeout();
                        continue;
                    }
                    log.debug("Start WebSocket connection");
                    if (webSocketClient == null) {
                        webSocketClient = new BaseWebSocketClient();
                    }
                    // A new endpoint is needed per attempt because its closure latch fires only
                    // once.
                    this.webSocket = new WSClientEndpoint(wsEventController);

                    // getHeaders throws when no user is signed in. The catch below then refreshes
                    // the session and retries.
                    this.webSocketSession = webSocketClient.connect(wsServerUri, getHeaders(), webSocket);
                }
                // Wait for connection to be closed
                if (webSocketSession != null) {
                    // The wait happens outside lock, so closeConnection can take the lock and
                    // close the session meanwhile.
                    webSocket.awaitClosure();
                }
                if (reconnectOnDisconnect.get()) {
                    awaitTimeout();
                }
            } catch (Throwable e) {
                synchronized (lock) {
                    if (!reconnectOnDisconnect.get()) {
                        throw new DBException("Error on websocket connection", e);
                    }
                    log.debug("Error on websocket connection, trying to refresh the session and reconnect", e);
                    try {
                        smCredentialsProvider.refreshSMSession();
                    } catch (DBException ex) {
                        // Ignore token refresh failure
                        log.debug("Failed to refresh SM session", ex);
                    }
                    awaitTimeout();
                }
            } finally {
                try {
                    // Runs after every pass, including the continue and return paths, so each
                    // retry starts with webSocketSession null.
                    closeSession();
                } catch (Exception e) {
                    log.error("Error disconnect websocket ", e);
                }
            }
        }
    }

    @Override
    public void closeConnection() throws DBException {
        // The flag is cleared first so that the loop, woken by the closed session, returns instead
        // of reconnecting.
        reconnectOnDisconnect.set(false);
        closeSession();
        if (webSocketClient != null) {
            webSocketClient.close();
        }
    }

    /**
     * An interrupt cuts the five second wait short and is only logged.
     */
    private synchronized void awaitTimeout() {
        try {
            log.debug("Waiting before trying to reconnect websocket");
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * If closing fails, the error is wrapped in DBException and webSocketSession stays set.
     */
    private void closeSession() throws DBException {
        synchronized (lock) {
            if (this.webSocketSession != null) {
                try {
                    log.debug("Closing websocket session");
                    webSocket.close(webSocketSession);
                    this.webSocketSession = null;
                } catch (Exception e) {
                    throw new DBException("Failed to close web socket session", e);
                }
            }
        }
    }

    @Override
    public boolean isConnected() {
        return webSocketSession != null && webSocket.isOpen();
    }

    @Override
    public void setPauseConnection(boolean value) {
        this.pauseConnection.set(value);
    }

    private Map<String, String> getHeaders() throws DBException {
        if (smCredentialsProvider.getActiveUserCredentials() == null) {
            throw new DBException("User not authorized");
        }
        // Map.of rejects null values, so a null token throws NullPointerException here.
        String smAccessToken = smCredentialsProvider.getActiveUserCredentials().getSmAccessToken();
        return Map.of("SM-Auth-Token", smAccessToken);
    }

    @Override
    public void sendMessage(WSClientEvent clientEvent) throws DBException {
        // Fails immediately when there is no open session. Events are never queued.
        if (!isConnected()) {
            throw new DBException("WS session not connected");
        }
        String event = gson.toJson(clientEvent);

        try {
            synchronized (sendLock) {
                // join blocks until the send completes. A failure arrives as CompletionException,
                // a RuntimeException, and is wrapped below.
                webSocketSession.sendText(event, true).join();
                webSocket.activity(webSocketSession);
            }
        } catch (RuntimeException e) {
            throw new DBException("Failed to send ws client event", e);
        }
    }

}
