/*
 * Shows the library used from a subclass of CameraApi, whose static calls it makes unqualified. It
 * points device.ip at a local CameraStandIn, sets the answers for device info and the file list,
 * and prints the device info, one mode switch result and each file. It then sets a Handler on its
 * own HandlerThread and starts the heartbeat so the notification listener connects. It pushes one
 * status message and waits for it before stopping the heartbeat; stop in finally frees ports 80
 * and 3333 even when a call throws.
 */
import android.os.Handler;
import android.os.HandlerThread;

import com.tortetec.nvtkit.CameraApi;
import com.tortetec.util.FileItem;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/** A library user's class: drives the camera stand-in on this machine and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class CameraExample extends CameraApi {

    @Test
    public void run() throws Exception {
        // Util.getDeciceIP reads device.ip on every call, so from here on all requests go to the
        // local server.
        System.setProperty("device.ip", "127.0.0.1");
        CameraStandIn camera = new CameraStandIn("127.0.0.1", Files.createTempDirectory("camera").toFile());
        camera.reply(1001, "<Function><Cmd>1001</Cmd><NAME>DASHCAM</NAME><FPATH>A:\\CARDV\\</FPATH>"
                + "<FREEPICNUM>120</FREEPICNUM></Function>");
        camera.reply(3015, "<LIST><ALLFile><File><NAME>2026_1215_061500.MP4</NAME><FPATH>A:\\CARDV\\MOVIE\\2026_1215_061500.MP4</FPATH>"
                + "<SIZE>52428800</SIZE><TIMECODE>1234</TIMECODE><TIME>2026/12/15 06:15:00</TIME></File></ALLFile></LIST>");
        try {
            System.out.println("device info: " + getDeviceInfo());
            System.out.println("record mode on: " + setRecordMode(true));
            for (FileItem file : getParseResult().getFileItemList()) {
                System.out.println("file: " + file.getName() + ", " + file.getSize() + " bytes, " + file.getTime());
            }

            HandlerThread thread = new HandlerThread("notifications");
            thread.start();
            CountDownLatch received = new CountDownLatch(1);
            setHandler(new Handler(thread.getLooper(), message -> {
                System.out.println("notification: what=" + message.what + ", status " + message.obj);
                received.countDown();
                return true;
            }));
            startHeartBeat();
            camera.push("<Function><Cmd>3020</Cmd><Status>1</Status></Function>");
            // Waits at most 5 s; if no notification arrives, the example still goes on and shuts
            // everything down.
            received.await(5, TimeUnit.SECONDS);
            stopHeartbeat();
            removeHandler();
            thread.quit();
        } finally {
            camera.stop();
        }
    }
}
