package com.tortetec.nvtkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.CameraStandIn;

/** Verification, the heartbeat and the generic GET. */
@RunWith(RobolectricTestRunner.class)
public class DeviceVerifierTest {

    private static CameraStandIn camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = Camera.start(Files.createTempDirectory("camera").toFile());
    }

    @AfterClass
    public static void stopCamera() throws Exception {
        camera.stop();
    }

    @After
    public void restoreFlags() {
        DeviceVerifier.verified = true;
        DeviceVerifier.reachable = true;
        System.setProperty("device.ip", "127.0.0.1");
    }

    @Test
    public void failedVerificationBlocksFetchUrlButNotTheHeartbeat() {
        camera.takeRequests();
        // The challenge goes to /test.htm, which is no file in the empty folder, so the server
        // answers 404; verification fails, yet the camera still counts as reachable.
        assertFalse(DeviceVerifier.verifyDevice());
        assertFalse(DeviceVerifier.isVerified());
        assertTrue(DeviceVerifier.reachable);
        String challenge = camera.takeRequests().get(0);
        // The challenge is cmd=3031 with eight upper-case hex digits as str.
        assertTrue(challenge, challenge.matches("GET /test\\.htm\\?custom=1&cmd=3031&str=[0-9A-F]{8}"));

        // Once verification has failed, fetchUrl sends nothing, gives null and logs under tag
        // NVTKiTModel; only the heartbeat's cmd=3016 reaches the server.
        assertNull(CameraApi.fetchUrl("http://127.0.0.1/?custom=1&cmd=1001"));
        assertEquals("NVTKIT init fail", ShadowLog.getLogsForTag("NVTKiTModel").get(0).msg);
        assertEquals("success", CameraApi.excute_heartbeat());
        assertEquals(Camera.requests("cmd=3016"), camera.takeRequests());
    }

    @Test
    public void unreachableCameraIsNotReachable() {
        // Nothing listens on port 1 of the local host, so the connection fails, reachable drops to
        // false, and the heartbeat then gives null.
        System.setProperty("device.ip", "127.0.0.1:1");
        assertFalse(DeviceVerifier.verifyDevice());
        assertFalse(DeviceVerifier.reachable);
        assertNull(CameraApi.excute_heartbeat());
    }

    @Test
    public void fetchUrlAndFetchUrlDirectReturnTheBody() {
        String body = "<Function><Cmd>1003</Cmd><Status>0</Status><Value>7</Value></Function>";
        camera.reply(1003, body);
        camera.takeRequests();
        // Both calls return the raw body as received, without parsing it.
        assertEquals(body, CameraApi.fetchUrl("http://127.0.0.1/?custom=1&cmd=1003"));
        assertEquals(body, CameraApi.fetchUrlDirect("http://127.0.0.1/?custom=1&cmd=1003"));
        assertEquals(Camera.requests("cmd=1003", "cmd=1003"), camera.takeRequests());
    }
}
