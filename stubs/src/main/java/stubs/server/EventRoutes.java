// Stand-in for the event stream: /events on a Jetty server of its own (the JDK HTTP server can't
// upgrade to WebSocket), over WebSocket and by long polling (GET waits for events, POST takes a
// client event). A client gets the events of the topics it subscribed to with the client events
// "subscribe" and "unsubscribe"; the other stand-in routes publish what changes.
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;
import org.jkiss.dbeaver.model.websocket.event.WSClientEvent;
import org.jkiss.dbeaver.model.websocket.event.WSEvent;

import stubs.server.StandInServer.ServerError;

/**
 * Runs Jetty on a local port picked at start, with WebSocket upgrades and a plain long-polling
 * handler on the same path, and both need a valid auth token header. Socket subscribers are
 * tracked from open to close, while polling subscribers are kept by their session id and are not
 * removed in this code. publish serialises an event once and hands it to each subscriber whose
 * topic set holds the topic: for a poller it is queued, and on a socket it is sent and the call
 * waits for the send. getUrl gives a usable port only after start has bound the connector.
 */
public class EventRoutes {

    public static final String SUBSCRIBE = "subscribe";
    public static final String UNSUBSCRIBE = "unsubscribe";
    public static final String LP_SESSION_HEADER = "CB-LP-Session";
    private static final String PATH = "/events";
    /** How long a poll waits for an event before it answers 204. */
    private static final long POLL_WAIT_MILLIS = 2_000;

    /** A listener of the stream and the topics it subscribed to. */
    private abstract static class Subscriber {
        final Set<String> topics = ConcurrentHashMap.newKeySet();

        abstract void deliver(String event);
    }

    private static final class PollingSubscriber extends Subscriber {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        void deliver(String event) {
            queue.add(event);
        }
    }

    /** One WebSocket connection. */
    public static final class SocketSubscriber extends Subscriber implements Session.Listener.AutoDemanding {
        private final EventRoutes routes;
        private Session session;

        SocketSubscriber(EventRoutes routes) {
            this.routes = routes;
        }

        @Override
        public void onWebSocketOpen(Session session) {
            this.session = session;
            routes.sockets.add(this);
        }

        @Override
        public void onWebSocketText(String message) {
            routes.clientEvent(this, message);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            routes.sockets.remove(this);
        }

        @Override
        synchronized void deliver(String event) {
            org.eclipse.jetty.websocket.api.Callback.Completable sent = new org.eclipse.jetty.websocket.api.Callback.Completable();
            session.sendText(event, sent);
            sent.join();
        }
    }

    private final StandInServer server;
    private final Server jetty = new Server();
    private final ServerConnector connector = new ServerConnector(jetty);
    private final Set<SocketSubscriber> sockets = ConcurrentHashMap.newKeySet();
    private final Map<String, PollingSubscriber> pollers = new ConcurrentHashMap<>();

    EventRoutes(StandInServer server) {
        this.server = server;
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        WebSocketUpgradeHandler webSockets = WebSocketUpgradeHandler.from(jetty, container ->
            container.addMapping(PATH, (upgradeRequest, upgradeResponse, callback) -> {
                try {
                    server.sessionForToken(upgradeRequest.getHeaders().get(StandInServer.AUTH_TOKEN_HEADER));
                    return new SocketSubscriber(this);
                } catch (ServerError e) {
                    Response.writeError(upgradeRequest, upgradeResponse, callback, e.getStatus(), e.getMessage());
                    return null;
                }
            }));
        webSockets.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                return PATH.equals(Request.getPathInContext(request)) && poll(request, response, callback);
            }
        });
        jetty.setHandler(webSockets);
    }

    void start() throws IOException {
        connector.setPort(0);
        try {
            jetty.start();
        } catch (Exception e) {
            throw new IOException("Cannot start the event stream", e);
        }
    }

    void stop() {
        try {
            jetty.stop();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot stop the event stream", e);
        }
    }

    String getUrl() {
        return "http://127.0.0.1:" + connector.getLocalPort() + PATH;
    }

    /** Sends an event to every client subscribed to its topic. */
    void publish(String topicId, String eventId, Map<String, Object> data) {
        String event = StandInServer.GSON.toJson(new WSEvent(eventId, topicId, System.currentTimeMillis(), data));
        List<Subscriber> subscribers = new ArrayList<>(sockets);
        subscribers.addAll(pollers.values());
        subscribers.stream().filter(subscriber -> subscriber.topics.contains(topicId)).forEach(subscriber -> subscriber.deliver(event));
    }

    private void clientEvent(Subscriber subscriber, String message) {
        WSClientEvent event = StandInServer.GSON.fromJson(message, WSClientEvent.class);
        if (SUBSCRIBE.equals(event.getId())) {
            subscriber.topics.add(event.getTopicId());
        } else if (UNSUBSCRIBE.equals(event.getId())) {
            subscriber.topics.remove(event.getTopicId());
        }
    }

    /**
     * Long polling: the session id from the request's header (a new one when there is none) goes
     * back in the answer's header; GET answers the queued events, or 204 when none come in time;
     * POST takes a client event.
     */
    private boolean poll(Request request, Response response, Callback callback) throws Exception {
        try {
            server.sessionForToken(request.getHeaders().get(StandInServer.AUTH_TOKEN_HEADER));
        } catch (ServerError e) {
            Response.writeError(request, response, callback, e.getStatus(), e.getMessage());
            return true;
        }
        String pollerId = request.getHeaders().get(LP_SESSION_HEADER);
        if (pollerId == null || !pollers.containsKey(pollerId)) {
            pollerId = UUID.randomUUID().toString();
            pollers.put(pollerId, new PollingSubscriber());
        }
        PollingSubscriber poller = pollers.get(pollerId);
        response.getHeaders().put(LP_SESSION_HEADER, pollerId);
        if ("POST".equals(request.getMethod())) {
            clientEvent(poller, Content.Source.asString(request));
            response.setStatus(200);
            callback.succeeded();
            return true;
        }
        String first = poller.queue.poll(POLL_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        if (first == null) {
            response.setStatus(204);
            callback.succeeded();
            return true;
        }
        List<String> events = new ArrayList<>(List.of(first));
        poller.queue.drainTo(events);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json");
        Content.Sink.write(response, true, "{\"events\":[" + String.join(",", events) + "]}", callback);
        return true;
    }
}
