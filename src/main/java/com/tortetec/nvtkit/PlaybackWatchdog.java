/*
 * Polls in 100 ms ticks while VlcEngine reports playback. Every 50 ticks (about 5 s) it dumps the
 * system log and restarts the player if the log holds a known playback-error phrase, or if a
 * minute of play has passed since the last forced restart. The log is cleared after each check, so
 * each scan sees only lines written since the previous one.
 */
package com.tortetec.nvtkit;

import com.tortetec.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.videolan.libvlc.VlcEngine;

class PlaybackWatchdog implements Runnable {
    PlaybackWatchdog() {
    }

    @Override
    public void run() {
        // set once a minute of playback has passed; forces a restart at the next log check
        boolean restartDue = false;
        int playTimeCount = 0;
        int idleCount = 0;
        while (VlcEngine.isPlay()) {
            try {
                Thread.sleep(100L);
                idleCount++;
                playTimeCount++;
                // 600 ticks of 100 ms make 60 s. Resetting the count to 1 rather than 0 makes
                // later intervals 599 ticks.
                if (playTimeCount >= 600) {
                    restartDue = true;
                    playTimeCount = 1;
                }
                if (idleCount >= 50) {
                    idleCount = 0;
                    if (VlcEngine.isPlay()) {
                        Process process = Runtime.getRuntime().exec("logcat -d *:V");
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        // Lines are joined with no separator, so the phrase search runs over one
                        // long string.
                        StringBuilder log = new StringBuilder();
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            log.append(line);
                        }
                        bufferedReader.close();
                        process.destroy();
                        boolean isPlayError = Util.isContainExactWord(log.toString(), "dropping frame") || Util.isContainExactWord(log.toString(), "PCR  is called too late") || Util.isContainExactWord(log.toString(), "VLC is unable to open the MRL");
                        if (restartDue || isPlayError) {
                            restartDue = false;
                            idleCount = 0;
                            VlcEngine.restartPlayer();
                        }
                        Runtime.getRuntime().exec("logcat -c").waitFor();
                    } else {
                        // Playback stopped between ticks, so the watchdog exits without scanning.
                        return;
                    }
                }
            } catch (IOException e) {
                // A failed logcat run only restarts the 5 s countdown, and an interrupted sleep is
                // printed while the loop carries on.
                idleCount = 0;
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
