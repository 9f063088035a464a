/*
 * Handles the frames of a single WebSocket connection. Non-empty text messages are parsed as
 * WSEvent JSON and passed to the event controller. A close or an error releases the latch that
 * WSClient.connect waits on through awaitClosure. The latch is never reset, so each connection
 * needs a new instance.
 */
package com.renritor.remote.event.client;

import com.google.gson.Gson;

import java.net.http.WebSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.websocket.WSUtils;
import org.jkiss.dbeaver.model.websocket.event.WSEvent;
import org.jkiss.dbeaver.model.websocket.event.WSEventController;
import org.jkiss.utils.BaseWebSocketClient;
import org.jkiss.utils.CommonUtils;

public class WSClientEndpoint extends BaseWebSocketClient.Listener {
    private static final Log log = Log.getLog(WSClientEndpoint.class);
    private static final Gson gson = WSUtils.gson;

    private final WSEventController eventController;
    /**
     * The count is one: the first close or error releases waiters, and later countDown calls have
     * no effect.
     */
    private volatile CountDownLatch countDownLatch = new CountDownLatch(1);

    public WSClientEndpoint(WSEventController eventController) {
        this.eventController = eventController;
        setIdleTimeout(Duration.ofMinutes(5));
    }

    protected void closed(int statusCode, String reason) {
        log.debug("WebSocket closed: " + statusCode + " - " + reason);
        countDownLatch.countDown();
    }

    @Override
    public void onOpen(WebSocket socket) {
        super.onOpen(socket);
        log.debug("WebSocket event controller has been connected");
    }

    protected void error(Throwable cause) {
        log.error(cause.getMessage(), cause);
        countDownLatch.countDown();
    }

    /**
     * Returns at once if a close or error already happened, otherwise blocks. Throws
     * InterruptedException if the waiting thread is interrupted.
     */
    public void awaitClosure() throws InterruptedException {
        log.debug("Await websocket closure from remote");
        countDownLatch.await();
    }

    protected void text(String message) {
        // Empty messages are skipped. Malformed JSON makes Gson throw out of this method.
        if (CommonUtils.isEmpty(message)) {
            return;
        }
        WSEvent event = gson.fromJson(message, WSEvent.class);
        // An event without an id is logged but still dispatched.
        if (event.getId() == null) {
            log.error("Invalid event without id: " + message);
        }
        eventController.addEvent(event);
    }
}
