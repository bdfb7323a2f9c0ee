// Stand-in for the VLC video player that the app embeds (no registry serves it): a playing flag
// that its caller sets, and a count of the restarts that PlaybackWatchdog asks for.
package org.videolan.libvlc;

public class VlcEngine {

    private static volatile boolean playing;
    private static volatile int restartCount;

    public static boolean isPlay() {
        return playing;
    }

    public static void restartPlayer() {
        restartCount++;
    }

    public static void setPlaying(boolean play) {
        playing = play;
    }

    public static int getRestartCount() {
        return restartCount;
    }
}
