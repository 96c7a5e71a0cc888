/*
 * Holds one shared MMAPI player for a looping MIDI track, and steps a loading bar. prepare builds
 * and realizes the player when none exists or the current one is closed. play stops any running
 * playback before starting, and release closes the player and clears the field so a later prepare
 * builds a fresh one. Every player call swallows its exceptions, so playback failures are silent.
 * animateLoading drives GameLogic.loadProgress from 56 to 100 in seven steps, with a synchronous
 * repaint and a 50 ms sleep after each step, about 350 ms in all.
 */
package BelraLor;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class MusicPlayer {
    /**
     * Shared by every method here; null until prepare creates a player, and null again after
     * release.
     */
    public static Player player = null;

    public static final void prepare() {
        // A player is created only when none exists or it is CLOSED. If realize throws, player
        // keeps an unrealized instance that this check never replaces.
        if (player == null || player.getState() == Player.CLOSED) {
            try {
                // If createPlayer throws, player stays null, and play and stopPlayback then do
                // nothing.
                player = Manager.createPlayer(GameLogic.instance.getClass().getResourceAsStream("/belralor.mid"), "audio/midi");
                player.realize();
                // A loop count of -1 makes MMAPI repeat the track without end.
                player.setLoopCount(-1);
            } catch (Exception e) {
            }
        }

    }

    public static final void play() {
        // Under MMAPI, stop pauses without rewinding, so the start below resumes from the current
        // media time.
        stopPlayback();
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
            }
        }

    }

    public static final void stopPlayback() {
        // Stops the player only when it is PREFETCHED or STARTED.
        if (player != null && (player.getState() == Player.PREFETCHED || player.getState() == Player.STARTED)) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }

    }

    public static final void animateLoading() {
        GameLogic.loadProgress = 56;
        // serviceRepaints blocks until the paint has run, so each progress value is on screen
        // before the pause.
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        try {
            // Each pause holds the bar at one value for 50 ms; an interrupt only prints its trace
            // and the steps go on.
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        GameLogic.loadProgress = 64;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        GameLogic.loadProgress = 70;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        GameLogic.loadProgress = 76;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        GameLogic.loadProgress = 82;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        GameLogic.loadProgress = 88;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        GameLogic.loadProgress = 100;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static final void release() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }

            // With the field cleared, play and stopPlayback skip the closed instance until prepare
            // makes a new one.
            player = null;
        }
    }
}
