/*
 * Drives the game through the Phone helpers to check the first start, the splash and each
 * main-menu screen: high scores, name entry, options, help, credits and exit. Tests read, set and
 * call game members by class and member name, press keys with tap, press and release, poll with
 * await, and inspect the stored record and screen pixels. The menu states seen are 9 main menu, 2
 * high scores, 3 name entry, 4 options, 1 help, 5 credits and 7 exit confirm. The record is read
 * in a fixed order: player name, sound flag, hints flag, then name and score pairs; start(true)
 * restarts so a test can check what survived.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static play.Phone.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The start, the splash and the screens of the main menu. */
public class MenuTest {

    @Before
    public void freshStart() throws Exception {
        start(false);
    }

    /**
     * The selection starts on item 0, as the wrap test shows, so index counts from the top of the
     * menu.
     */
    private static void openMenuItem(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    @Test
    public void firstStartLoadsTheGameAndWritesTheDefaultRecord() throws Exception {
        assertNotNull(get("GameLogic", "instance"));
        assertNotNull(get("GameLogic", "introImage"));
        assertEquals("SPIELEN", ((String[]) get("GameLogic", "menuLabels"))[0]);
        DataInputStream record = savedRecord();
        assertEquals("PUNKY    ", record.readUTF());
        assertTrue("sound", record.readBoolean());
        assertTrue("hints", record.readBoolean());
        assertEquals("ROBIN", record.readUTF());
        assertEquals(500000, record.readInt());
        // With sound on, the splash asks first.
        assertEquals(0, number("SplashCanvas", "phase"));

        // A cut-off record gives the default table again, and a new score goes into it.
        RecordStore store = RecordStore.openRecordStore("BERLIN", false);
        // Overwrites the last record with a UTF length prefix of 9 followed by a single character,
        // so reading the name runs out of bytes partway.
        store.setRecord(store.getNumRecords(), new byte[] {0, 9, 'P'}, 0, 3);
        store.closeRecordStore();
        start(true);
        // 600000 beats the default leader's 500000, so it must take rank 0.
        call("GameLogic", "saveHighScore", new Class<?>[] {int.class}, 600000);
        assertEquals(0, number("GameLogic", "lastScoreRank"));
        record = savedRecord();
        // Skips the name, both flags and the new leader's name to reach its score; the former
        // leader ROBIN follows as rank 1.
        record.readUTF();
        record.readBoolean();
        record.readBoolean();
        record.readUTF();
        assertEquals(600000, record.readInt());
        assertEquals("ROBIN", record.readUTF());
    }

    @Test
    public void soundPromptSoftKeysSetSoundAndAKeyOnTheTitleOpensTheMenu() throws Exception {
        await("the sound prompt", () -> number("SplashCanvas", "phase") == 0);
        // The right soft key answers the sound prompt with sound off.
        tap(SOFT_RIGHT);
        assertEquals(Boolean.FALSE, get("GameLogic", "soundEnabled"));
        await("the logo", () -> number("SplashCanvas", "phase") >= 1);
        // Before the title a key is ignored.
        tap(FIRE);
        // Gives the ignored key time to act before checking that the splash is still shown.
        Thread.sleep(300);
        assertEquals("SplashCanvas", screen());
        await("the title", () -> number("SplashCanvas", "phase") >= 4);
        tap(FIRE);
        await("the main menu", () -> "MainCanvas".equals(screen()) && menuState() == 9);
    }

    @Test
    public void mainMenuSelectionWrapsAndTheFlameMoves() throws Exception {
        toMenu();
        tap(UP);
        // From item 0, UP wraps to the last of seven items, and DOWN wraps back to 0.
        assertEquals(6, number("MainCanvas", "menuIndex"));
        tap(DOWN);
        assertEquals(0, number("MainCanvas", "menuIndex"));
        int frame = number("MainCanvas", "animFrame");
        // animFrame changes with no key pressed, so the menu keeps redrawing on its own.
        await("the flame", () -> number("MainCanvas", "animFrame") != frame);
    }

    @Test
    public void highScoresWrapAndShowTheCodeOfTheSelectedEntry() throws Exception {
        toMenu();
        openMenuItem(1);
        assertEquals(2, menuState());
        tap(UP);
        // The table holds ten entries, so UP from entry 0 wraps to 9.
        assertEquals(9, number("MainCanvas", "listIndex"));
        int[] codeOfLast = codeBox();
        tap(DOWN);
        assertEquals(0, number("MainCanvas", "listIndex"));
        assertFalse("the code box follows the selection",
            java.util.Arrays.equals(codeOfLast, codeBox()));
        tap(SOFT_RIGHT);
        assertEquals(9, menuState());
    }

    /** The two rows of the code in the box under the list. */
    private static int[] codeBox() throws Exception {
        // Waits for the redraw after the key before sampling.
        Thread.sleep(200);
        // Copies a strip 176 pixels wide and 22 rows high from y 163, which is compared as a whole
        // between two selections.
        int[] rows = new int[176 * 22];
        for (int y = 0; y < 22; y++) {
            for (int x = 0; x < 176; x++) {
                rows[y * 176 + x] = pixel(x, 163 + y);
            }
        }
        return rows;
    }

    @Test
    public void checkCodesDependOnNameAndScore() throws Exception {
        Class<?>[] types = {String.class, int.class};
        String code = (String) call("GameLogic", "encodePlayerCode", types, "ROBIN", 500000);
        assertEquals(16, code.length());
        // Upper and lower case give the same code.
        assertEquals(code, call("GameLogic", "encodePlayerCode", types, "robin", 500000));
        // The last digit of the score is not part of the code.
        assertEquals(code, call("GameLogic", "encodePlayerCode", types, "ROBIN", 500009));
        assertNotEquals(code, call("GameLogic", "encodePlayerCode", types, "ROBIM", 500000));
        assertNotEquals(code, call("GameLogic", "encodePlayerCode", types, "ROBIN", 500010));
        // A seven-digit score gives no code at all.
        assertNull(call("GameLogic", "encodePlayerCode", types, "ROBIN", 9999999));
    }

    @Test
    public void nameEntryTypesDeletesAndSavesAcrossARestart() throws Exception {
        toMenu();
        openMenuItem(2);
        assertEquals(3, menuState());
        // Four DOWNs move from the name slots to the delete button; the name has nine characters,
        // so nine deletes empty it.
        for (int i = 0; i < 4; i++) {
            tap(DOWN);
        }
        // The delete button, nine times from the last slot, clears the name.
        for (int i = 0; i < 9; i++) {
            tap(FIRE);
        }
        assertEquals("         ", String.valueOf((char[]) get("GameLogic", "playerName")));
        tap(DOWN);
        tap(FIRE);
        tap(RIGHT);
        tap(FIRE);
        assertEquals("AB       ", String.valueOf((char[]) get("GameLogic", "playerName")));
        // UP returns to the delete button and removes B; DOWN and RIGHT then reach C.
        tap(UP);
        tap(FIRE);
        tap(DOWN);
        tap(RIGHT);
        tap(FIRE);
        assertEquals("AC       ", String.valueOf((char[]) get("GameLogic", "playerName")));
        tap(SOFT_RIGHT);
        assertEquals(9, menuState());

        start(true);
        assertEquals("AC       ", String.valueOf((char[]) get("GameLogic", "playerName")));
    }

    @Test
    public void specialNamesSwitchTheSchemeAndARuleAndAreNotKept() throws Exception {
        toMenu();
        openMenuItem(2);
        set("GameLogic", "playerName", "**ROBIN**".toCharArray());
        tap(SOFT_RIGHT);
        assertEquals(Boolean.TRUE, get("GameLogic", "rolesSwapped"));
        assertEquals(1948180, number("MainCanvas", "backgroundColor"));
        // Scores under a special name stay out of the table.
        call("GameLogic", "saveHighScore", new Class<?>[] {int.class}, 600000);
        // A rank of -1 means the score was not stored, and the top score is still the default
        // 500000.
        assertEquals(-1, number("GameLogic", "lastScoreRank"));
        assertEquals(500000, scoreAt(0));

        tap(FIRE);
        set("GameLogic", "playerName", "*CAMPINO*".toCharArray());
        tap(SOFT_RIGHT);
        assertEquals(Boolean.FALSE, get("GameLogic", "rolesSwapped"));
        assertEquals(Boolean.TRUE, get("GameLogic", "carsBurnable"));
        assertEquals(1948180, number("MainCanvas", "backgroundColor"));

        start(true);
        // After the restart the default name is back, so neither special name was written.
        assertEquals("PUNKY    ", String.valueOf((char[]) get("GameLogic", "playerName")));
    }

    /**
     * Skips the header, then rank name and score pairs, and reads the score of the next pair.
     */
    private static int scoreAt(int rank) throws Exception {
        DataInputStream record = savedRecord();
        record.readUTF();
        record.readBoolean();
        record.readBoolean();
        for (int i = 0; i < rank; i++) {
            record.readUTF();
            record.readInt();
        }
        record.readUTF();
        return record.readInt();
    }

    @Test
    public void optionsToggleSoundAndHintsAndKeepThem() throws Exception {
        toMenu();
        openMenuItem(3);
        assertEquals(4, menuState());
        // The rows are centred on the widest option label.
        int widest = 0;
        for (String label : (String[]) get("GameLogic", "helpLabels")) {
            // drawText is called with a null Graphics and returns a width; the test relies on it
            // measuring without drawing.
            widest = Math.max(widest, (Integer) call("MainCanvas", "drawText",
                new Class<?>[] {Graphics.class, String.class, int.class, int.class, boolean.class},
                null, label, 0, 0, false));
        }
        // The box starts after a 3 px margin plus half of the width left when the widest label and
        // 13 px are taken from 176 minus 6.
        int left = 3 + (176 - 6 - (widest + 13)) / 2;
        int border = number("MainCanvas", "borderColor");
        // The border colour sits on that column but not on the one to its left, so the box begins
        // exactly there.
        assertEquals(border, pixel(left, 78));
        assertNotEquals(border, pixel(left - 1, 78));

        tap(FIRE);
        assertEquals(Boolean.TRUE, get("GameLogic", "soundEnabled"));
        tap(DOWN);
        tap(FIRE);
        assertEquals(Boolean.FALSE, get("GameLogic", "hintsEnabled"));
        tap(SOFT_RIGHT);
        assertEquals(9, menuState());
        // The record is read after leaving the options, so both flags must already be stored.
        DataInputStream record = savedRecord();
        record.readUTF();
        assertTrue("sound kept", record.readBoolean());
        assertFalse("hints kept", record.readBoolean());
    }

    @Test
    public void helpAndCreditsScrollToTheirLastLine() throws Exception {
        toMenu();
        openMenuItem(4);
        assertEquals(1, menuState());
        int rows = number("MainCanvas", "visibleRows");
        // Every row drawn, 12 pixels apart from y 3, ends above the soft-key labels.
        assertTrue("rows fit: " + rows, 3 + rows * 12 <= 220 - 12);
        int length = number("MainCanvas", "textLength");
        assertTrue(length > rows);
        tap(DOWN);
        assertEquals(1, number("MainCanvas", "textScroll"));
        // Held, it scrolls two lines a tick until the last line is the bottom row.
        press(DOWN);
        Thread.sleep(700);
        // After 700 ms held, the text has scrolled at least five lines.
        assertTrue(number("MainCanvas", "textScroll") >= 5);
        await("the end of the help", () -> number("MainCanvas", "textScroll") == length - rows);
        Thread.sleep(300);
        release(DOWN);
        // Holding on past the end leaves the scroll at its last value, so it stops there.
        assertEquals(length - rows, number("MainCanvas", "textScroll"));
        tap(SOFT_RIGHT);
        assertEquals(9, menuState());

        // The selection is still on help, item 4, so one DOWN reaches the credits.
        openMenuItem(1);
        assertEquals(5, menuState());
        String[] credits = (String[]) get("GameLogic", "creditLines");
        assertEquals("%BELRALOR", credits[0]);
        assertEquals("%VERSION 1.0.0", credits[1]);
        int creditLength = number("MainCanvas", "listLength");
        assertTrue(creditLength > rows);
        press(DOWN);
        await("the end of the credits", () -> number("MainCanvas", "listScroll") == creditLength - rows);
        release(DOWN);
        tap(SOFT_RIGHT);
        assertEquals(9, menuState());
    }

    @Test
    public void exitConfirmEndsTheMidletAndCancelReturnsToTheMenu() throws Exception {
        toMenu();
        // UP from item 0 wraps to the last item, the exit.
        tap(UP);
        tap(FIRE);
        assertEquals(7, menuState());
        tap(SOFT_RIGHT);
        assertEquals(9, menuState());
        // The selection stays on the exit, so FIRE opens the confirm again, and the left soft key
        // then ends the MIDlet.
        tap(FIRE);
        assertEquals(7, menuState());
        tap(SOFT_LEFT);
        await("the MIDlet to end", () -> !isGameRunning());
    }
}
