/*
 * Plays games through the Phone helpers. Each test starts on the main menu with hints off, enters
 * play, and moves the player either with held keys or by teleport. It then sets the game's static
 * or officer fields to reach a case quickly, and checks fields, the saved record or screen pixels.
 * Positions are world pixels placed next to particular windows, cars, stone piles, bonuses and
 * officers. Indexes point into the game's window, car and enemy arrays. Timing rests on sleeps and
 * on awaits that fail after 15 seconds by default, so each check runs after the game's own timers
 * have had time to act.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static play.Phone.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** A game from loading to its end: walking, stones, windows, fires, police, hints and scores. */
public class PlayTest {

    @Before
    public void toTheMenuWithoutHints() throws Exception {
        start(false);
        toMenu();
        set("GameLogic", "hintsEnabled", false);
    }

    /**
     * Reads the kind of a window from GameCanvas.windowTypes; a hit raises the kind, so window 27
     * goes from 24 to 25.
     */
    private static byte windowType(int index) throws Exception {
        return ((byte[]) get("GameCanvas", "windowTypes"))[index];
    }

    /**
     * Reports whether car index has burnt, read from GameCanvas.blockHit.
     */
    private static boolean burnt(int index) throws Exception {
        return ((boolean[]) get("GameCanvas", "blockHit"))[index];
    }

    /**
     * Sets facing to 0, the direction the window tests throw in, and sets the stone count as a
     * byte, so the count must fit in a byte.
     */
    private static void facingUpWithStones(int stones) throws Exception {
        set("Player2", "facing", (byte) 0);
        set("Player2", "ammo", (byte) stones);
    }

    /**
     * Returns an officer object from GameCanvas.enemies; tests read and change its public fields
     * through field and setField.
     */
    private static Object officer(int index) throws Exception {
        return ((Object[]) get("GameCanvas", "enemies"))[index];
    }

    @Test
    public void loadingShowsProgressThenThePlayScreen() throws Exception {
        // FIRE is held on the main menu while the await samples loadProgress. Any value strictly
        // between 0 and 100 proves that progress was shown before the screen switched to
        // GameCanvas.
        press(FIRE);
        // Uses a one-element array so the lambda can store the last value it saw.
        int[] seen = {0};
        await("the play screen", () -> {
            int progress = number("GameLogic", "loadProgress");
            if (progress > 0 && progress < 100) {
                seen[0] = progress;
            }
            return "GameCanvas".equals(screen());
        });
        release(FIRE);
        assertTrue("progress shown", seen[0] > 0);
        await("play", () -> gameState() == 0);
        // The short wait lets the HUD be drawn before the pixel at (50, 5) is checked against the
        // HUD colour 0xdcdcdc. The corner tile must have both mask bits set, and the tile at
        // [86][60] must be empty.
        Thread.sleep(300);
        assertEquals("the HUD row", 0xdcdcdc, pixel(50, 5));
        short[][] map = (short[][]) get("GameLogic", "mapData");
        assertEquals(8192 | 16384, map[0][0] & (8192 | 16384));
        assertEquals(0, map[86][60]);
    }

    @Test
    public void walkingMovesThePlayerTheCameraFollowsAndTheWallRingStops() throws Exception {
        play();
        int x = number("Player2", "posX");
        // Holding right for 600 ms must move the player more than 20 pixels.
        hold(RIGHT, 600);
        assertTrue(number("Player2", "posX") > x + 20);
        // The camera eases toward the new place: part of the way first, then all of it.
        teleport(number("Player2", "posX"), number("Player2", "posY"));
        int viewX = number("GameCanvas", "viewX");
        set("Player2", "posX", 300);
        await("the camera to move", () -> number("GameCanvas", "viewX") != viewX);
        int between = number("GameCanvas", "viewX");
        // After a jump left to x 300, the first camera step must fall short: below the old viewX
        // but above 300 - 88 + 30 = 242.
        assertTrue(between < viewX && between > 300 - 88 + 30);
        // At (30, 60) the camera stops at the map corner, so both view coordinates are 0. Walking
        // left then halts at x 12 against the wall ring, with facing 3.
        teleport(30, 60);
        assertEquals(0, number("GameCanvas", "viewX"));
        assertEquals(0, number("GameCanvas", "viewY"));
        hold(LEFT, 800);
        assertEquals(12, number("Player2", "posX"));
        assertEquals(3, number("Player2", "facing"));
    }

    @Test
    public void aStoneThrownAtAWindowBreaksItAndScores() throws Exception {
        play();
        // From (332, 552) one stone hits window 27, raising its kind from 24 to 25, scoring 7500
        // and leaving 4 of the 5 stones.
        teleport(332, 552);
        facingUpWithStones(5);
        tap(FIRE);
        await("the window hit", () -> windowType(27) == 25);
        assertEquals(7500, number("GameCanvas", "score"));
        assertEquals(4, number("Player2", "ammo"));
    }

    @Test
    public void aStonePassingBesideAWindowLeavesItWholeWhileAnotherFlies() throws Exception {
        play();
        // Two stones in flight pass 1 pixel right of window 27's hit box.
        teleport(349, 588);
        facingUpWithStones(5);
        // Two 80 ms presses throw two stones, leaving 3. After 800 ms the window and the score
        // must be unchanged.
        hold(FIRE, 80);
        hold(FIRE, 80);
        assertEquals(3, number("Player2", "ammo"));
        Thread.sleep(800);
        assertEquals(24, windowType(27));
        assertEquals(0, number("GameCanvas", "score"));
    }

    @Test
    public void windowsTakeHitsUpToTheirKindsLimit() throws Exception {
        play();
        // Kind 16: one hit.
        teleport(1260, 446);
        facingUpWithStones(5);
        tap(FIRE);
        // The first stone raises window 26 from kind 16 to 17 and scores 2750. A second stone 600
        // ms later changes neither.
        await("the first hit", () -> windowType(26) == 17);
        assertEquals(2750, number("GameCanvas", "score"));
        tap(FIRE);
        Thread.sleep(600);
        assertEquals(17, windowType(26));
        assertEquals(2750, number("GameCanvas", "score"));
        // Kind 12: two hits.
        teleport(948, 235);
        facingUpWithStones(5);
        // Three stones are thrown at window 0 half a second apart; only two count, so its kind
        // stops at 14 and the score rises by 1500 to 4250.
        for (int hit = 1; hit <= 3; hit++) {
            tap(FIRE);
            Thread.sleep(500);
        }
        assertEquals(14, windowType(0));
        assertEquals(2750 + 2 * 750, number("GameCanvas", "score"));
    }

    @Test
    public void stonesFlyOneASecondWhileFireIsHeldAndNotAtAll() throws Exception {
        play();
        teleport(600, 400);
        facingUpWithStones(5);
        // A 1500 ms hold throws one stone at once and another after a second, so 5 stones become
        // 3.
        hold(FIRE, 1500);
        assertEquals(3, number("Player2", "ammo"));
        // With no stones left and earlier stones landed, shots stays null both as time passes and
        // after a tap.
        facingUpWithStones(0);
        Thread.sleep(1100);
        Thread.sleep(400);
        assertSame(null, get("GameCanvas", "shots"));
        tap(FIRE);
        assertSame(null, get("GameCanvas", "shots"));
    }

    @Test
    public void aStonePileRefillsToFiveAndATimeBonusAddsFifteenSeconds() throws Exception {
        play();
        // Standing on the pile at (886, 322), FIRE with 2 stones refills to 5, records the 3 added
        // in bonusCount and starts the pop-up timer.
        teleport(886, 322);
        set("Player2", "ammo", (byte) 2);
        tap(FIRE);
        assertEquals(5, number("Player2", "ammo"));
        assertEquals(3, number("GameCanvas", "bonusCount"));
        assertTrue(number("GameCanvas", "lastBonusTime") != 0);
        // Full: nothing to add, no pop-up.
        await("the pop-up to end", () -> number("GameCanvas", "lastBonusTime") == 0);
        // Once the pop-up has ended, a tap with 5 stones adds nothing, so both fields stay 0.
        tap(FIRE);
        assertEquals(0, number("GameCanvas", "bonusCount"));
        assertEquals(0, number("GameCanvas", "lastBonusTime"));

        // The time bonus adds fifteen seconds. The net gain is checked between 5 and 15 seconds
        // because the clock keeps running during the teleport's camera wait. Half a second later
        // the time has fallen below after, which proves the bonus was paid only once.
        int before = number("GameCanvas", "timeLeft");
        teleport(995, 298);
        int after = number("GameCanvas", "timeLeft");
        assertTrue(after - before > 5000 && after - before < 15000);
        assertTrue(number("GameCanvas", "lastTimeBonusTime") != 0);
        Thread.sleep(500);
        assertTrue("paid once", number("GameCanvas", "timeLeft") < after);
    }

    @Test
    public void holdingFireOnACarBurnsItAfterItsHoldTime() throws Exception {
        play();
        // Car 32 takes 1493 ms of fire and scores 17500.
        teleport(340, 50);
        // Letting go after 1000 of the 1493 ms leaves the car whole. A new press needs the full
        // time again, so after another 1000 ms the car is still whole while holdStart keeps the
        // bar showing.
        hold(FIRE, 1000);
        assertFalse(burnt(32));
        // Letting go starts the wait over.
        Thread.sleep(100);
        press(FIRE);
        Thread.sleep(1000);
        assertFalse(burnt(32));
        assertTrue("the bar shows", number("Player2", "holdStart") != 0);
        await("the fire", () -> burnt(32));
        release(FIRE);
        assertEquals(17500, number("GameCanvas", "score"));
    }

    @Test
    public void aPoliceOfficerWhoReachesThePlayerEndsTheGame() throws Exception {
        play();
        // At (100, 276) the player is close to officer 1. The first await also ends if the arrest
        // came before the chase could be seen; being caught ends the game and then opens the high
        // scores in menu state 2.
        teleport(100, 276);
        await("the chase", () -> (Boolean) field(officer(1), "inPursuit") || (Boolean) get("Player2", "caught"));
        await("the arrest", () -> (Boolean) get("Player2", "caught"));
        assertEquals(Boolean.TRUE, get("GameCanvas", "gameOver"));
        await("the high scores", () -> "MainCanvas".equals(screen()) && menuState() == 2);
    }

    @Test
    public void policeSeeWithin200PixelsAndSpeedUpOverTime() throws Exception {
        play();
        // Officer 0 stands at (692, 564), below the short wall; up and left across it, it does
        // not see the player.
        teleport(664, 530);
        Thread.sleep(500);
        assertEquals(692, field(officer(0), "posX"));
        // Officer 1 stands at (44, 276); 210 pixels away it does not see the player.
        teleport(254, 276);
        Thread.sleep(500);
        assertFalse((Boolean) field(officer(1), "inPursuit"));
        assertEquals(44, field(officer(1), "posX"));
        // At x 190 the player is 146 pixels from the officer, within 200, so the chase starts at
        // chaseSpeed 68. Dropping timeLeft to 119000 brings the first speed-up, to 72.
        teleport(190, 276);
        await("the chase", () -> (Boolean) field(officer(1), "inPursuit"));
        assertEquals(68, number("Ghost", "chaseSpeed"));
        set("GameCanvas", "timeLeft", 119000);
        await("the first speed-up", () -> number("Ghost", "chaseSpeed") == 72);
    }

    @Test
    public void anOfficerWhoLostThePlayerGoesToTheNearestWaypoint() throws Exception {
        play();
        // Officer 1 is put at rest at (80, 80) with its target reached and a wait of 1, so it
        // chooses a new target at once. The target must be (64, 64), and the officer then walks
        // there.
        Object officer = officer(1);
        setField(officer, "posX", 80);
        setField(officer, "posY", 80);
        setField(officer, "targetX", 80);
        setField(officer, "targetY", 80);
        setField(officer, "inPursuit", false);
        setField(officer, "waiting", true);
        setField(officer, "stateTime", 1L);
        setField(officer, "waitTimer", 1);
        await("the next target", () -> !(Boolean) field(officer, "waiting"));
        assertEquals(64, field(officer, "targetX"));
        assertEquals(64, field(officer, "targetY"));
        await("the waypoint", () -> (Integer) field(officer, "posX") == 64 && (Integer) field(officer, "posY") == 64);
    }

    @Test
    public void arrowsPointToPursuingPoliceAndTheHudKeepsItsIcon() throws Exception {
        play();
        // With the player at (692, 548), officer 5 is set into pursuit with its target at its own
        // place. The arrow pixel sits at the officer's x minus viewX on row 12, and the HUD icon
        // at (4, 215); both must show the HUD colour.
        teleport(692, 548);
        // Officer 5 stands far above the player and starts a chase it cannot see through.
        Object officer = officer(5);
        setField(officer, "targetX", field(officer, "posX"));
        setField(officer, "targetY", field(officer, "posY"));
        setField(officer, "inPursuit", true);
        Thread.sleep(300);
        int arrowX = (Integer) field(officer, "posX") - number("GameCanvas", "viewX") - 2;
        int hud = 0xdcdcdc;
        assertEquals("arrow at the top", hud, pixel(arrowX + 2, 12));
        assertEquals("icon at the bottom left", hud, pixel(4, 215));
    }

    @Test
    public void hintsShowOncePerGameWithHintsOnAndNeverWithThemOff() throws Exception {
        set("GameLogic", "hintsEnabled", true);
        play();
        Object[] hints = (Object[]) get("GameLogic", "infoTexts");
        teleport(886, 322);
        await("the stone pile hint", () -> gameState() == 2);
        assertSame(hints[3], get("GameCanvas", "messageLines"));
        // It closes by itself after its reading time.
        await("the hint to close", () -> gameState() == 0);
        teleport(600, 400);
        teleport(886, 322);
        Thread.sleep(500);
        assertEquals(0, gameState());
        // The first step shows the walking hint; after it, fire may close a hint early.
        press(LEFT);
        await("the walking hint", () -> gameState() == 2);
        release(LEFT);
        assertSame(hints[8], get("GameCanvas", "messageLines"));
        // FIRE pressed after 200 ms must close the walking hint within a second. The await also
        // accepts the starting hint, hints[2], having already taken its place.
        Thread.sleep(200);
        press(FIRE);
        await("the walking hint to close", () -> get("GameCanvas", "messageLines") == hints[2] || gameState() == 0, 1000);
        release(FIRE);
        // The starting hint follows once.
        await("the starting hint", () -> gameState() == 2 && get("GameCanvas", "messageLines") == hints[2]);
        Thread.sleep(200);
        tap(FIRE);
        await("the starting hint to close", () -> gameState() == 0, 1000);
        // With hints off, being seen by the police shows nothing.
        set("GameLogic", "hintsEnabled", false);
        // With hints off, the await at (190, 276) ends once spottedHintPending is false, and play
        // must still be in state 0.
        teleport(190, 276);
        await("the chase", () -> !(Boolean) get("GameCanvas", "spottedHintPending"));
        assertEquals(0, gameState());
    }

    @Test
    public void timeUpEndsTheGameAndTheScoreEntersTheTableAtItsRank() throws Exception {
        play();
        set("GameCanvas", "score", 420000);
        set("GameCanvas", "timeLeft", 300);
        await("the end of the game", () -> (Boolean) get("GameCanvas", "gameOver"));
        assertFalse("time up, not arrested", (Boolean) get("Player2", "caught"));
        await("the high scores", () -> "MainCanvas".equals(screen()) && menuState() == 2);
        assertEquals(2, number("GameLogic", "lastScoreRank"));
        assertEquals(2, number("MainCanvas", "listIndex"));
        // The saved record is read past the name and the two flags; the new score sits at rank 2
        // ahead of the 400000 entry it pushed down, and the table keeps ten entries.
        DataInputStream record = savedRecord();
        record.readUTF();
        record.readBoolean();
        record.readBoolean();
        String[] names = new String[10];
        int[] scores = new int[10];
        for (int i = 0; i < 10; i++) {
            names[i] = record.readUTF();
            scores[i] = record.readInt();
        }
        assertEquals("PUNKY    ", names[2]);
        assertEquals(420000, scores[2]);
        assertEquals(400000, scores[3]);
        assertEquals("HANNA", names[9]);
    }

    @Test
    public void equalScoresGoAboveOtherNamesButNotTwiceUnderOneName() throws Exception {
        Class<?>[] score = {int.class};
        // saveHighScore is called directly. The first 350000 enters at rank 3, above an equal
        // score under another name, which moves to 4. The same score again under the same name is
        // refused with -1, and so is 49999, which is too low for the table. The table still holds
        // ten names.
        call("GameLogic", "saveHighScore", score, 350000);
        assertEquals(3, number("GameLogic", "lastScoreRank"));
        call("GameLogic", "saveHighScore", score, 350000);
        assertEquals(-1, number("GameLogic", "lastScoreRank"));
        call("GameLogic", "saveHighScore", score, 49999);
        assertEquals(-1, number("GameLogic", "lastScoreRank"));
        java.util.Vector<?> names = (java.util.Vector<?>) get("GameLogic", "scoreNames");
        assertEquals(10, names.size());
        assertEquals("PUNKY    ", names.get(3));
        assertEquals("CARLA", names.get(4));
    }

    @Test
    public void theClockShowsThreeMinutesThenCountsDown() throws Exception {
        play();
        // A new game starts above 180000 ms with the cached digits showing 3:00.
        assertTrue(number("GameCanvas", "timeLeft") > 180000);
        assertEquals(3, number("GameCanvas", "lastMinutesDigit"));
        assertEquals(0, number("GameCanvas", "lastTensDigit"));
        assertEquals(0, number("GameCanvas", "lastSecondsDigit"));
        set("GameCanvas", "timeLeft", 125900);
        long start = System.currentTimeMillis();
        // The digits are redrawn once a second: 2:05, then 2:04.
        await("the new minute", () -> number("GameCanvas", "lastMinutesDigit") == 2);
        assertEquals(0, number("GameCanvas", "lastTensDigit"));
        int seconds = number("GameCanvas", "lastSecondsDigit");
        assertTrue(seconds == 5 || seconds == 4);
        Thread.sleep(600);
        int left = number("GameCanvas", "timeLeft");
        long passed = System.currentTimeMillis() - start;
        // The fall in timeLeft must be at least half the elapsed time and at most the elapsed time
        // plus 200 ms; after 1000 ms the value must lie between 124700 and 125400.
        assertTrue(left < 125900 - passed / 2 && left > 125900 - passed - 200);
    }
}
