/*
 * Checks the two event clients, one over WebSocket and one using long polling, against the test
 * server's events endpoint. Each connected test signs in and subscribes to the "rm" topic by
 * sending a client event. It then creates a project so the server publishes a change event.
 * Dispatched events go into a shared blocking queue that the test reads with a timeout. After
 * closing, each test checks that the connection thread has ended. The last test feeds a raw
 * response straight to the long-polling parser, with no connection at all.
 */
package com.renritor.remote.event.client;

import com.renritor.remote.client.StandInServerTestBase;
import com.renritor.remote.client.dc.DCRemoteSession;
import com.renritor.remote.client.rm.RMClient;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.websocket.event.WSClientEvent;
import org.jkiss.dbeaver.model.websocket.event.WSEvent;
import org.junit.jupiter.api.Test;

import stubs.server.EventRoutes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventsClientTest extends StandInServerTestBase {

    /**
     * Every event the client under test dispatches lands here; each test instance starts with an
     * empty queue.
     */
    private final BlockingQueue<WSEvent> received = new LinkedBlockingQueue<>();

    /** Keeps its polling thread, so a test can see it end. */
    private static class WatchedLPClient extends LPClient {
        /**
         * Set whenever the base class asks for its polling thread, so the test can later check
         * that it has stopped.
         */
        Thread thread;

        WatchedLPClient(URI endpoint, DCRemoteSession session, BlockingQueue<WSEvent> received) {
            // The queue's add method serves as the event callback, so dispatched events can be
            // taken from the queue.
            super(endpoint, session, received::add);
        }

        @Override
        protected Thread getPollingThread() {
            thread = super.getPollingThread();
            return thread;
        }
    }

    /**
     * Polls every 50 ms for up to 200 rounds, about 10 seconds, then asserts once more so a
     * condition that is still false fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Creates a project, which the stand-in server announces on the "rm" topic. */
    private void changeAProject(DCRemoteSession session, String name) throws DBException {
        new RMClient(rmConfiguration(session)).createProject(name, null);
    }

    private WSEvent nextEvent() throws InterruptedException {
        // Waits up to 10 seconds; a null result means no event arrived and fails the assertion.
        WSEvent event = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        return event;
    }

    @Test
    void webSocketClientReceivesServerEventsAndSendsClientEvents() throws Exception {
        DCRemoteSession session = signIn("admin", "secret");
        WSClient client = new WSClient(URI.create(server.getEventsUrl()), session, received::add);
        // connect runs on its own thread, and the join below expects that thread to finish once
        // the connection is closed; the checked DBException is rethrown unchecked because a
        // Runnable cannot throw it.
        Thread connection = new Thread(() -> {
            try {
                client.connect();
            } catch (DBException e) {
                throw new IllegalStateException(e);
            }
        });
        connection.start();
        await(client::isConnected);
        client.sendMessage(new WSClientEvent(EventRoutes.SUBSCRIBE, "rm"));
        // A short pause between subscribing and the change, so the subscription is in place when
        // the event is published.
        Thread.sleep(200);
        changeAProject(session, "sales");
        WSEvent event = nextEvent();
        assertEquals("rm_project_changed", event.getId());
        // Projects created this way get the s_ prefix, so "sales" becomes "s_sales".
        assertEquals("s_sales", event.getData().get("projectId"));

        // Pausing and then closing must end the thread's connect call within the 10 second join.
        client.setPauseConnection(true);
        client.closeConnection();
        connection.join(10_000);
        assertFalse(connection.isAlive());
        assertFalse(client.isConnected());
    }

    @Test
    void longPollingClientKeepsItsSessionAndRefreshesAnExpiredToken() throws Exception {
        // A zero lifetime makes the first token issued at sign-in already expired; the lifetime is
        // restored so the refreshed token stays valid.
        server.setTokenLifetime(Duration.ZERO);
        DCRemoteSession session = signIn("admin", "secret");
        server.setTokenLifetime(Duration.ofMinutes(1));
        WatchedLPClient client = new WatchedLPClient(URI.create(server.getEventsUrl()), session, received);
        client.connect();
        await(client::isConnected);
        client.sendMessage(new WSClientEvent(EventRoutes.SUBSCRIBE, "rm"));
        // Getting the event shows that the client refreshed the expired token and kept polling.
        changeAProject(session, "sales");
        assertEquals("s_sales", nextEvent().getData().get("projectId"));

        client.closeConnection();
        // There is no join here, so closeConnection must have stopped the polling thread by the
        // time it returns.
        assertFalse(client.thread.isAlive());
        assertFalse(client.isConnected());
    }

    @Test
    void aMalformedEventIsDroppedAndTheRestOfTheBatchDispatched() throws Exception {
        LPClient client = new LPClient(URI.create(server.getEventsUrl()), signIn("admin", "secret"), received::add);
        // A batch of three with a plain string in the middle, which cannot be read as an event.
        client.handleResponse("{\"events\":[{\"id\":\"a\",\"topicId\":\"rm\"},\"not an event\",{\"id\":\"b\",\"topicId\":\"rm\"}]}");
        // Both well-formed events are dispatched in order and the string is dropped.
        assertEquals(List.of("a", "b"), received.stream().map(WSEvent::getId).toList());
    }
}
