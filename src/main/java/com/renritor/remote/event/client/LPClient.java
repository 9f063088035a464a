/*
 * Implements the events client with HTTP long polling. connect starts one background thread that
 * keeps sending GET requests to the endpoint, and sendMessage POSTs each client event as JSON to
 * the same URI. Every request carries the access token and the last session id the server
 * returned. The token is cached in the token field and guarded by tokenLock. A 200 poll body is
 * read as a JSON object whose "events" array elements each become a WSEvent for the controller,
 * and a 440 status on either path makes the client refresh its credentials. The running,
 * reconnect, connected and pauseConnection flags let caller threads coordinate with the polling
 * thread.
 */
package com.renritor.remote.event.client;

import com.renritor.rest.client.HttpClientUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.auth.SMCredentials;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;
import org.jkiss.dbeaver.model.security.exception.SMAccessTokenExpiredException;
import org.jkiss.dbeaver.model.websocket.WSUtils;
import org.jkiss.dbeaver.model.websocket.event.WSClientEvent;
import org.jkiss.dbeaver.model.websocket.event.WSEvent;
import org.jkiss.dbeaver.model.websocket.event.WSEventController;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.utils.CommonUtils;

public class LPClient implements EventsClient {
    /**
     * handleResponse requires this top-level member to hold a JSON array, and ignores a 200 body
     * without one.
     */
    public static final String ROOT_RESPONSE = "events";
    private static final Log log = Log.getLog(LPClient.class);

    public static final String HEADER_ACCEPT = "Accept";
    private final Gson gson;
    private final HttpClient http;
    /**
     * Both are set to the same endpoint, so polls and sends differ only by HTTP method.
     */
    private final URI pollUri, sendUri;
    private final SMCredentialsProvider credsProvider;
    private final WSEventController controller;

    /**
     * The loop continues only while running and reconnect are both true. connected reports the
     * latest poll outcome, and pauseConnection delays each poll.
     */
    private final AtomicBoolean
            running = new AtomicBoolean(false),
            connected = new AtomicBoolean(false),
            reconnect = new AtomicBoolean(true),
            pauseConnection = new AtomicBoolean(false);

    /**
     * Assigned by connect and used by closeConnection to interrupt and join the current loop.
     */
    private Thread pollingThread;
    /**
     * The last id taken from a response header. Once it is non-empty, every later request echoes
     * it. Both the polling thread and sendMessage callers write it.
     */
    private String sessionId;
    private final Object tokenLock = new Object();
    @Nullable
    private volatile String token;

    // allows injecting a custom HTTP client and Gson
    protected LPClient(URI endpointUri,
                       @NotNull SMCredentialsProvider credsProvider,
                       @NotNull WSEventController controller,
                       @NotNull HttpClient httpClient,
                       @NotNull Gson gson) {
        this.credsProvider = credsProvider;
        this.controller = controller;
        this.pollUri = endpointUri;
        this.sendUri = endpointUri;
        this.http = httpClient;
        this.gson = gson;
    }

    public LPClient(URI endpoint,
                    @NotNull SMCredentialsProvider creds,
                    @NotNull WSEventController ctrl) {
        // Redirect.NORMAL follows redirects except from HTTPS to HTTP.
        this(endpoint, creds, ctrl,
                HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(10))
                        .sslContext(HttpClientUtils.createSSLContext())
                        .followRedirects(HttpClient.Redirect.NORMAL)
                        .build(),
                WSUtils.clientGson);
    }

    @Override
    public boolean isConnected() {
        // Becomes true after a 200 or 204, and false after a 440 or closeConnection. Other
        // statuses and exceptions leave it unchanged.
        return connected.get();
    }

    @Override
    public void closeConnection() {
        // Both loop flags are cleared before the interrupt, so the loop stops at its next
        // condition check even if the interrupt arrives outside a blocking call. The join waits at
        // most one second, so the thread may still be running when this method returns.
        reconnect.set(false);
        running.set(false);
        connected.set(false);
        if (pollingThread != null) {
            pollingThread.interrupt();
            try {
                pollingThread.join(1_000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void connect() {
        // Calling connect while the loop is running returns without starting a second thread.
        if (running.get()) {
            return;
        }
        running.set(true);
        // closeConnection clears this flag, so it is set again here to allow connecting after a
        // close.
        reconnect.set(true);
        connected.set(false);
        // A new thread is created each time because a Java Thread cannot be started twice.
        pollingThread = getPollingThread();
        pollingThread.start();
    }

    @Override
    public void sendMessage(WSClientEvent event) throws DBException {
        // Only one retry is made. If the second attempt also gets a 440, the expiry exception
        // reaches the caller.
        try {
            sendOnce(event);
        } catch (SMAccessTokenExpiredException e) {
            refreshToken();
            sendOnce(event);
        }
    }

    @Override
    public void setPauseConnection(boolean pause) {
        pauseConnection.set(pause);
    }

    /**
     * Protected so a subclass can supply the thread. connect starts whatever this returns.
     */
    protected Thread getPollingThread() {
        return new Thread(this::runPollingLoop, "LongPolling");
    }

    private void runPollingLoop() {
        while (running.get() && reconnect.get()) {
            try {
                // A pause delays the poll by at most ten seconds, as waitIfPaused shows.
                waitIfPaused();
                // The 60 second timeout limits how long the server can hold the poll open. When it
                // expires, HttpTimeoutException, an IOException, reaches the generic catch and the
                // loop waits 15 seconds.
                HttpRequest req = buildRequest(pollUri, "GET", null, 60);
                HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());

                // A 440 means the token has expired. The client refreshes it and polls again at
                // once. If the refresh throws, the generic catch applies its 15 second wait.
                if (resp.statusCode() == 440) {
                    log.debug("LP poll: token expired, refreshing");
                    refreshToken();
                    connected.set(false);
                    continue;
                }
                // Only 200 responses update sessionId, so a session header on a 204 is ignored.
                if (resp.statusCode() == 204) {
                    // no events — connected but queue is empty
                    connected.set(true);
                    continue;
                }
                // Any other status, for example 500, is logged and retried after five seconds.
                if (resp.statusCode() != 200) {
                    log.warn("Polling error: HTTP " + resp.statusCode());
                    pause(5_000);
                    continue;
                }

                connected.set(true);
                // The session id is stored before dispatching, so requests made by event handlers
                // already carry it.
                updateSessionId(resp);
                handleResponse(resp.body());

            } catch (InterruptedException ie) {
                // An interrupted send, such as one caused by closeConnection, ends the thread
                // immediately and keeps the interrupt status.
                Thread.currentThread().interrupt();
                log.warn("Polling interrupted");
                return;
            } catch (Exception e) {
                log.error("Polling failed", e);
                pause(15_000);
            }
        }
        log.info("Polling ended");
    }

    /**
     * getToken throws DBException when no user is signed in. In the loop this lands in the generic
     * catch. The session id is sent under both header names so the server can match either one.
     */
    private HttpRequest buildRequest(
            @NotNull URI uri,
            @NotNull String method,
            @Nullable String body,
            int timeoutSec) throws DBException {
        HttpRequest.Builder b = HttpRequest.newBuilder()
                .uri(uri)
                .timeout(Duration.ofSeconds(timeoutSec))
                .header("SM-Auth-Token", getToken());
        if (!CommonUtils.isEmpty(sessionId)) {
            b.header("CB-LP-Session", sessionId);
            b.header("X-LP-Session", sessionId);
        }
        return switch (method) {
            case "GET" -> b.header(HEADER_ACCEPT, "application/json")
                    .GET()
                    .build();
            case "POST" -> b.header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(CommonUtils.toString(body)))
                    .build();
            default -> throw new IllegalArgumentException("Unsupported method: " + method);
        };
    }

    /**
     * CB-LP-Session takes precedence. If neither header is present, the previous sessionId is
     * kept.
     */
    private void updateSessionId(HttpResponse<?> resp) {
        resp.headers().firstValue("CB-LP-Session")
                .or(() -> resp.headers().firstValue("X-LP-Session"))
                .ifPresent(id -> sessionId = id);
    }

    /**
     * A malformed body or a missing array is logged and dropped, never thrown, so the loop keeps
     * running. For example, {"events":[a,b]} dispatches a and then b, while {"events":{}}
     * dispatches nothing. An empty body makes Gson return null.
     */
    protected void handleResponse(@NotNull String json) {
        try {
            JsonObject root = parseJson(json);
            if (root == null || !root.has(ROOT_RESPONSE) || !root.get(ROOT_RESPONSE).isJsonArray()) {
                log.debug("Invalid poll response: missing 'events' array");
                return;
            }

            JsonArray arr = root.getAsJsonArray(ROOT_RESPONSE);
            for (JsonElement el : arr) {
                parseAndDispatchEvent(el);
            }
        } catch (Exception e) {
            log.error("Failed to parse poll response", e);
        }
    }

    protected void pause(long millis) {
        // parkNanos throws nothing and returns early once the thread is interrupted, so
        // closeConnection ends the loop through the running flag.
        LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(millis));
    }


    @Nullable
    protected JsonObject parseJson(@NotNull String json) {
        return gson.fromJson(json, JsonObject.class);
    }

    /**
     * Each element is parsed on its own, so a bad element is logged and skipped while the rest are
     * still dispatched.
     */
    private void parseAndDispatchEvent(@NotNull JsonElement el) {
        try {
            WSEvent evt = gson.fromJson(el, WSEvent.class);
            controller.addEvent(evt);
        } catch (Exception ex) {
            log.error("Failed to parse event element: " + el, ex);
        }
    }

    /**
     * The fast path reads the volatile field without locking. Under tokenLock, only one thread
     * calls loadToken when the cache is empty.
     */
    private String getToken() throws DBException {
        String t = token;
        if (t != null) {
            return t;
        }
        synchronized (tokenLock) {
            if (token == null) {
                token = loadToken();
            }
            return token;
        }
    }

    @NotNull
    private String loadToken() throws DBException {
        // Throws instead of returning null when there are no active credentials.
        SMCredentials creds = credsProvider.getActiveUserCredentials();
        if (creds == null) {
            throw new DBException("User not authorized");
        }
        return creds.getSmAccessToken();
    }

    private String refreshToken() throws DBException {
        synchronized (tokenLock) {
            // The cache is cleared first, so if refreshSMSession or loadToken throws, later
            // getToken calls reload the token instead of reusing the expired one.
            token = null;
            credsProvider.refreshSMSession();
            token = loadToken();
            return token;
        }
    }

    private void waitIfPaused() {
        if (!pauseConnection.get()) {
            return;
        }
        // The wait is bounded. It checks every 200 ms and returns after ten seconds even if still
        // paused, so a pause that stays on slows polling to about one request every ten seconds.
        long until = System.currentTimeMillis() + 10_000;
        while (pauseConnection.get() && System.currentTimeMillis() < until) {
            RuntimeUtils.pause(200);
        }
    }

    private void sendOnce(@NotNull WSClientEvent event) throws DBException {
        try {
            String json = gson.toJson(event);
            HttpRequest req = buildRequest(sendUri, "POST", json, 20);
            HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
            // Mapping 440 to SMAccessTokenExpiredException lets sendMessage refresh the token and
            // retry. Any other status of 300 or above throws DBException.
            if (resp.statusCode() == 440) {
                throw new SMAccessTokenExpiredException("Token expired");
            }
            if (resp.statusCode() >= 300) {
                throw new DBException("Failed to send event: HTTP " + resp.statusCode());
            }
            updateSessionId(resp);
        } catch (IOException e) {
            throw new DBException("Failed to send polling event", e);
        } catch (InterruptedException e) {
            // The interrupt status is restored before the exception is wrapped, so the caller can
            // still see it.
            Thread.currentThread().interrupt();
            throw new DBException("Polling interrupted", e);
        }
    }
}
