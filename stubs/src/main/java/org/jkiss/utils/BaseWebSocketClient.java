// Stand-in for the host platform's BaseWebSocketClient: only the members this project uses.
package org.jkiss.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

/**
 * Opens WebSocket connections with java.net.http and feeds their messages to a listener.
 */
public class BaseWebSocketClient {

    private final HttpClient httpClient = HttpClient.newHttpClient();

    /** Connects with the given request headers; returns once the connection is open. */
    public WebSocket connect(URI uri, Map<String, String> headers, Listener listener) {
        WebSocket.Builder builder = httpClient.newWebSocketBuilder();
        headers.forEach(builder::header);
        return builder.buildAsync(uri, listener).join();
    }

    public void close() {
    }

    /**
     * Collects text messages, tells of closes and errors, and closes a connection that stays idle
     * longer than its idle time-out.
     */
    public abstract static class Listener implements WebSocket.Listener {

        private final StringBuilder message = new StringBuilder();
        private volatile Duration idleTimeout;
        private volatile boolean open;
        private volatile long lastActivity;

        public void setIdleTimeout(Duration idleTimeout) {
            this.idleTimeout = idleTimeout;
        }

        public boolean isOpen() {
            return open;
        }

        /** Notes that the connection is in use, which puts off the idle close. */
        public void activity(WebSocket socket) {
            lastActivity = System.currentTimeMillis();
            if (idleTimeout != null) {
                CompletableFuture.runAsync(() -> closeIfIdle(socket),
                    CompletableFuture.delayedExecutor(idleTimeout.toMillis(), TimeUnit.MILLISECONDS));
            }
        }

        public void close(WebSocket socket) {
            open = false;
            if (!socket.isOutputClosed()) {
                socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
            }
        }

        @Override
        public void onOpen(WebSocket socket) {
            open = true;
            activity(socket);
            socket.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
            message.append(data);
            if (last) {
                String text = message.toString();
                message.setLength(0);
                activity(socket);
                text(text);
            }
            socket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket socket, int statusCode, String reason) {
            open = false;
            closed(statusCode, reason);
            return null;
        }

        @Override
        public void onError(WebSocket socket, Throwable error) {
            open = false;
            error(error);
        }

        private void closeIfIdle(WebSocket socket) {
            if (open && System.currentTimeMillis() - lastActivity >= idleTimeout.toMillis()) {
                close(socket);
            }
        }

        protected abstract void text(String message);

        protected abstract void closed(int statusCode, String reason);

        protected abstract void error(Throwable cause);
    }
}
