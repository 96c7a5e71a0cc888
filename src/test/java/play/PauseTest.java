/*
 * Drives the pause menu during play, and the host pausing and resuming the MIDlet, through the
 * Phone helpers, which start the emulated MIDlet, tap keys and read the game's static fields by
 * reflection. Each test starts on the main menu with hints off, so no hint screen interrupts play.
 * Tests open the pause menu with the left soft key, step down to an item and confirm it with fire.
 * The awaits and messages show game state 1 as the open pause menu and 0 as running play.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.Phone.*;

import java.io.DataInputStream;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import org.junit.Before;
import org.junit.Test;

/** The pause menu in play, and the host pausing and resuming the MIDlet. */
public class PauseTest {

    /**
     * Runs before each test: it restarts the MIDlet with an empty record store, passes the splash
     * with sound off to reach the main menu, and then turns hints off.
     */
    @Before
    public void toTheMenuWithoutHints() throws Exception {
        start(false);
        toMenu();
        set("GameLogic", "hintsEnabled", false);
    }

    /**
     * Counts DOWN taps up from the current menuSelection, so it only moves forward and needs the
     * item at or below the selection. From selection 0, item 3 takes three DOWN taps.
     */
    private static void pauseAndChoose(int item) throws Exception {
        tap(SOFT_LEFT);
        assertEquals(1, gameState());
        for (int i = number("GameCanvas", "menuSelection"); i < item; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    @Test
    public void pauseMenuContinuesRestartsAndSwitchesSound() throws Exception {
        play();
        tap(SOFT_LEFT);
        assertEquals(1, gameState());
        // Up from the first item wraps to 6, the last one; one DOWN brings the selection back to
        // 0, which continues play.
        tap(UP);
        assertEquals(6, number("GameCanvas", "menuSelection"));
        tap(DOWN);
        tap(FIRE);
        await("play again", () -> gameState() == 0);

        set("GameCanvas", "score", 1234);
        set("GameCanvas", "timeLeft", 90000);
        pauseAndChoose(1);
        await("a new game", () -> number("GameCanvas", "timeLeft") > 180000 && gameState() == 0);
        assertEquals(0, number("GameCanvas", "score"));

        // Item 2 turns sound on and keeps the pause menu open; the saved record holds the name
        // first and then the sound flag.
        pauseAndChoose(2);
        assertEquals(Boolean.TRUE, get("GameLogic", "soundEnabled"));
        assertEquals(1, gameState());
        DataInputStream record = savedRecord();
        record.readUTF();
        assertTrue("sound saved", record.readBoolean());
    }

    @Test
    public void helpAndCreditsFromThePauseMenuComeBackToTheGame() throws Exception {
        play();
        pauseAndChoose(3);
        // Help opens on the main canvas in menu state 1, and the right soft key returns to the
        // paused game. The next DOWN and FIRE, starting from the selection kept on item 3, reach
        // the credits in state 5.
        await("the help", () -> "MainCanvas".equals(screen()) && menuState() == 1);
        tap(SOFT_RIGHT);
        await("the game", () -> "GameCanvas".equals(screen()));
        assertEquals(1, gameState());
        tap(DOWN);
        tap(FIRE);
        await("the credits", () -> "MainCanvas".equals(screen()) && menuState() == 5);
        tap(SOFT_RIGHT);
        await("the game", () -> "GameCanvas".equals(screen()));
        assertEquals(1, gameState());
    }

    @Test
    public void quitAndExitAskFirst() throws Exception {
        play();
        // Item 5 asks first in state 3. The right soft key answers no and reopens the pause menu,
        // FIRE on the same item asks again, and the left soft key confirms; quitting clears
        // canContinue.
        pauseAndChoose(5);
        assertEquals(3, gameState());
        tap(SOFT_RIGHT);
        assertEquals(1, gameState());
        tap(FIRE);
        assertEquals(3, gameState());
        tap(SOFT_LEFT);
        await("the main menu", () -> "MainCanvas".equals(screen()) && menuState() == 9);
        assertFalse((Boolean) get("MainCanvas", "canContinue"));

        play();
        // Item 6 asks in state 4 in the same way, and confirming it ends the MIDlet.
        pauseAndChoose(6);
        assertEquals(4, gameState());
        tap(SOFT_RIGHT);
        assertEquals(1, gameState());
        tap(FIRE);
        tap(SOFT_LEFT);
        await("the MIDlet to end", () -> !isGameRunning());
    }

    @Test
    public void theHostPausingStopsMusicAndResumingBringsThePauseMenu() throws Exception {
        // Sound is turned on at the prompt so music plays on the main menu. The host's pauseApp
        // stops it, and startApp starts it again on the same screen.
        start(false);
        toMenu(true);
        assertEquals(Boolean.TRUE, get("GameLogic", "musicPlaying"));
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet());
        host.pauseApp();
        assertEquals(Boolean.FALSE, get("GameLogic", "musicPlaying"));
        host.startApp();
        assertEquals(Boolean.TRUE, get("GameLogic", "musicPlaying"));
        assertEquals("MainCanvas", screen());
        assertEquals(9, menuState());

        set("GameLogic", "hintsEnabled", false);
        play();
        // Pausing the host in play opens the pause menu. After startApp the game must stay paused,
        // and the check is repeated after 300 ms so a late switch back into play would still show.
        host.pauseApp();
        await("the pause menu", () -> gameState() == 1);
        host.startApp();
        assertEquals("GameCanvas", screen());
        Thread.sleep(300);
        assertEquals(1, gameState());
    }
}
