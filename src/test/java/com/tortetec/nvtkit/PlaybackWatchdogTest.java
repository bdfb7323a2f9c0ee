/*
 * Checks that startLocalFolderSync creates CameraFiles and starts a watchdog on the log file named
 * by LOGCAT_FILE. A dropped-frame warning while VlcEngine reports playing must lead to exactly one
 * restart and an emptied log.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.libvlc.VlcEngine;

/** The watchdog restarts the player on a playback error in the log. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackWatchdogTest {

    @Test
    public void restartsThePlayerOnDroppedFramesOnly() throws Exception {
        Path log = Paths.get(System.getenv("LOGCAT_FILE"));
        Files.createDirectories(log.getParent());
        Files.write(log, "12-15 06:00:00.000 W/VLC: dropping frame\n".getBytes(StandardCharsets.UTF_8));
        int restarts = VlcEngine.getRestartCount();
        VlcEngine.setPlaying(true);
        try {
            CameraApi.startLocalFolderSync();
            assertTrue(new File(Environment.getExternalStorageDirectory(), "CameraFiles").isDirectory());

            // Polls for up to 8 s until the restart count has moved and the log is empty.
            for (int i = 0; (VlcEngine.getRestartCount() == restarts || Files.size(log) > 0) && i < 80; i++) {
                Thread.sleep(100);
            }
            assertEquals(restarts + 1, VlcEngine.getRestartCount());
            assertEquals(0, Files.size(log));

            // Waits another 5.5 s to show the warning is not acted on twice once the log is empty.
            Thread.sleep(5500);
            assertEquals(restarts + 1, VlcEngine.getRestartCount());
        } finally {
            // Resets the static playing flag so that later tests see the player stopped.
            VlcEngine.setPlaying(false);
        }
    }
}
