/*
 * Checks that messages the camera pushes on its notification socket reach a Handler set with
 * setHandler once startHeartBeat has connected the listener. A fresh server starts for every test.
 * keepAlive is cleared first so that awaitListenerClosed waits for the socket this test opens, not
 * one left from before. Afterwards the heartbeat is stopped, the handler removed and the server
 * closed.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/** What the camera pushes reaches the caller's Handler. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final List<Object> received = new ArrayList<>();
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = Camera.start(Files.createTempDirectory("camera").toFile());
        CameraApi.keepAlive = null;
    }

    @After
    public void stopCamera() throws Exception {
        CameraApi.stopHeartbeat();
        CameraApi.removeHandler();
        camera.stop();
    }

    /**
     * Messages posted to the main looper run only when the test idles it, so this idles every 50
     * ms until count messages have arrived, giving up after about 5 s.
     */
    private void awaitMessages(int count) throws InterruptedException {
        for (int i = 0; received.size() < count && i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, received.size());
    }

    private void awaitListenerClosed() throws InterruptedException {
        for (int i = 0; (CameraApi.keepAlive == null || !CameraApi.keepAlive.isClosed()) && i < 100; i++) {
            Thread.sleep(50);
        }
        assertTrue(CameraApi.keepAlive.isClosed());
    }

    @Test
    public void pushedMessagesReachTheHandlerUntilStopped() throws Exception {
        CameraApi.setHandler(new Handler(Looper.getMainLooper(), message -> {
            assertEquals(1, message.what);
            received.add(message.obj);
            return true;
        }));
        CameraApi.startHeartBeat();
        // Status -9 of cmd 3020 arrives with what 1 and the status text as obj.
        camera.push("<Function><Cmd>3020</Cmd><Status>-9</Status></Function>");
        awaitMessages(1);
        // For an AutoTest message, obj is Par1 and Par2 joined by &, here "led&on".
        camera.push("<Function><Cmd>9999</Cmd><AutoTest>1</AutoTest><Par1>led</Par1><Par2>on</Par2></Function>");
        awaitMessages(2);
        assertEquals("-9", received.get(0));
        assertEquals("led&on", received.get(1));

        // Stopping the heartbeat must close keepAlive, which awaitListenerClosed waits up to about
        // 5 s to see.
        CameraApi.stopHeartbeat();
        awaitListenerClosed();
    }

    @Test
    public void unreadableMessageEndsTheListener() throws Exception {
        CameraApi.setHandler(new Handler(Looper.getMainLooper()));
        CameraApi.startHeartBeat();
        // An answer missing its closing tag cannot be read, and the listener closes its socket.
        camera.push("<Function><Cmd>3020</Cmd>");
        awaitListenerClosed();
    }
}
