/*
 * Draws the game's menu screens and turns key input into changes of shared static state.
 * screenState picks which draw method paint calls and how keyPressed and onMenuCommand read a key;
 * both handlers update indices or scroll positions and then repaint. All text goes through
 * drawText, which measures or draws each character via measureText and drawGlyph. These resolve
 * glyphs with glyphIndex, whose index load sets the sizes that name the bitmap files. A thread in
 * run ticks every 80 ms to animate the main menu and to keep help and credits scrolling while a
 * key is held. Apart from the constructor, each method first compares an integrityCode field with
 * its ChecksumTable.values entry and returns early when they differ.
 */
package BelraLor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ChecksumTable;

public final class MainCanvas extends Canvas implements Runnable {
    // ui colors
    public static int backgroundColor = 9222676;
    public static int highlightColor = 10407959;
    public static int borderColor = 4482822;

    /**
     * The codes used below are 0 loading, 1 help, 2 high scores, 3 name entry, 4 options, 5
     * credits, 7 exit prompt and 9 main menu. For any other value paint draws only the background,
     * and every key only triggers a repaint.
     */
    public static byte screenState = 9;
    /**
     * When true, the back key on help or credits calls BelraLor_2.resumeGame instead of returning
     * to the main menu, and this canvas is not repainted.
     */
    public static boolean canContinue = false;

    // selection indices
    public static byte menuIndex = 0;
    /**
     * This is the high score row that is highlighted and whose player code is shown. keyPressed
     * wraps it at both ends of GameLogic.scoreNames. Opening the screen sets it to
     * GameLogic.lastScoreRank, or to 0 when that is negative.
     */
    public static byte listIndex = 0;
    /**
     * The keyboard cursor column runs from 0 to 9; keyChar turns it, together with cursorRow, into
     * the selected character.
     */
    public static byte cursorColumn = 0;
    /**
     * Rows 0 to 3 are key rows. Row 4 stands for the delete bar under the keyboard, which
     * drawNameEntry highlights and onMenuCommand treats as a delete instead of typing.
     */
    public static byte cursorRow = 0;
    /**
     * keyPressed only switches this between 0 (sound) and 2 (hints). drawOptions highlights the
     * label of the matching row and onMenuCommand toggles the matching setting.
     */
    public static byte optionIndex = 0;
    /**
     * This is the slot in GameLogic.playerName that the next typed character fills, starting at
     * the last slot. Its initialiser reads GameLogic.playerName when this class is loaded, so that
     * array must exist by then.
     */
    public static byte nameCursor = (byte) (GameLogic.playerName.length - 1);

    /**
     * This is the loop condition of run and is shared by every canvas thread. It is set before the
     * thread starts and cleared when the game is started or the exit is confirmed.
     */
    public static boolean running = false;

    // key auto-scroll state
    public static boolean scrollUpHeld = false;
    /**
     * keyPressed sets these hold flags on help and credits and keyReleased clears them; run
     * scrolls on its own only while one of them is set.
     */
    public static boolean scrollDownHeld = false;
    /**
     * This holds the time of the last up or down press. run waits until more than 200 ms have
     * passed since it before auto-scrolling, so a short tap moves just one line.
     */
    public static long keyHeldSince = 0;

    // main menu animation counters
    public static byte blinkFrame = 0;
    /**
     * This flame animation counter runs from 0 to 6 and is advanced by run on the main menu.
     * drawMainMenu uses it modulo 7 for the menu flame and modulo 5 for the burning car.
     */
    public static byte animFrame = 0;
    /**
     * The constructor sets this for the main menu. run's last branch clears it on the first tick
     * where the menu branch is skipped, so the animation starts one tick after the menu appears.
     */
    public static boolean animPaused = true;
    /**
     * paint writes this at its end. run skips work until 80 ms have passed since it, and
     * onMenuCommand sleeps for the rest of that 80 ms before repainting.
     */
    public static long lastPaintTime = 0;

    // credits scroll position and line count
    public static int listScroll = 0;
    /**
     * This is the line count of the credits. Scrolling keeps listScroll between 0 and listLength
     * minus visibleRows, the largest offset at which drawTextBlock still fills the screen.
     */
    public static int listLength = 0;

    // help text scroll position and line count
    public static int textScroll = 0;
    /**
     * textScroll has the same bound: keyPressed and run stop scrolling down at textLength minus
     * visibleRows.
     */
    public static int textLength = 0;

    // no. lines visible on screen
    public static int visibleRows = 0;

    /**
     * The constructor sets this to the most recently constructed canvas.
     */
    public static MainCanvas instance = null;
    /**
     * These commands are created once and shared by all canvases. This class reads only their type
     * and label, and onMenuCommand tells them apart by identity, so confirmCommand and
     * deleteCommand stay separate objects although both carry optionLabels[0].
     */
    public static Command confirmCommand = null;
    public static Command backCommand = null;
    public static Command saveCommand = null;
    public static Command deleteCommand = null;
    public static Command extraCommand = null;
    public static Command upCommand = null;
    public static Command downCommand = null;
    public static Command blankCommand = null;

    // softkey labels drawn by the canvas itself
    public static String leftLabel = null;
    /**
     * An OK command's label goes to leftLabel and a CANCEL command's label to rightLabel. Each
     * screen draws them in the bottom corners, and null hides a corner.
     */
    public static String rightLabel = null;

    // cached font data
    public static byte[] cnData = null;
    /**
     * Font data is cached after the first successful load. The loaders return these arrays and do
     * not reread the files while they are non-null.
     */
    public static byte[] enData = null;
    /**
     * This maps each indexed character string to its 0-based position in the index file;
     * glyphIndex adds 1 to that position.
     */
    public static Hashtable indexTable = null;

    /**
     * Each entry is the mask for pixel column dx of a glyph row byte, with the most significant
     * bit as the leftmost pixel. With eight masks, one byte covers at most eight columns.
     */
    static int[] bitMasks = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };

    // glyph pixel colors per row
    static int[] darkColors = {
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
        0xFF446703,
    };

    /**
     * These are per-row ARGB colors for set glyph pixels, indexed by glyph row, and drawGlyph
     * picks darkColors or lightColors by its dark flag. Pixels left at 0 are fully transparent
     * because drawRGB is called with processAlpha true.
     */
    static int[] lightColors = {
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
        0xFFFFFFFF,
    };

    /**
     * This is the height of a cn glyph in pixel rows. loadIndex replaces it with the first byte of
     * the index file, and loadCnData builds the cn file name from it.
     */
    static int glyphRows = 10;

    /**
     * This is the height of an en glyph in rows, read from the second byte of the index file. It
     * also picks the en file name and, with recordPadding, sets the size of each en record.
     */
    static int enVariant = 10;

    /**
     * This is the width of a cn glyph. loadIndex sets it equal to glyphRows, and drawGlyph relies
     * on that when it indexes its pixel buffer by glyphRows.
     */
    static int glyphCols = 10;

    /**
     * drawGlyph returns this advance when building an en glyph throws, so the following characters
     * still move on.
     */
    static int fallbackWidth = 6;

    /**
     * Each en record holds one width byte followed by enVariant row bytes, so a record is
     * enVariant + recordPadding bytes long. With enVariant 10 that is 11 bytes, and 'A' (record
     * 33) starts at byte 363.
     */
    static int recordPadding = 1;

    /**
     * Characters from 32 to 126 use the en font, with record number equal to the code minus 32.
     * Lower codes count as missing, and higher ones are looked up in indexTable.
     */
    static int firstChar = 32;

    static int lastChar = 126;

    // expected checksum values; methods do nothing when they differ
    public static int integrityCode8 = 29670;
    /**
     * Each code is compared with ChecksumTable.values at the index in its name. The six codes gate
     * different methods, which return without effect when their value differs.
     */
    public static int integrityCode9 = 21980;
    public static int integrityCode10 = 54452;
    public static int integrityCode11 = 30274;
    public static int integrityCode12 = 42619;
    public static int integrityCode13 = 21018;

    /**
     * Shows the canvas full screen and records it in instance. It then sets the softkey labels for
     * initialState and starts a new thread running run.
     */
    public MainCanvas(byte initialState) {
        setFullScreenMode(true);
        instance = this;

        // Each command is created only while its static is still null, so later canvases reuse the
        // labels read from GameLogic the first time.
        if (confirmCommand == null) {
            confirmCommand = new Command(GameLogic.optionLabels[0], Command.OK, 1);
        }
        if (backCommand == null) {
            backCommand = new Command(GameLogic.optionLabels[1], Command.CANCEL, 1);
        }
        if (saveCommand == null) {
            saveCommand = new Command(GameLogic.optionLabels[2], Command.CANCEL, 1);
        }
        if (deleteCommand == null) {
            deleteCommand = new Command(GameLogic.optionLabels[0], Command.OK, 1);
        }
        if (extraCommand == null) {
            extraCommand = new Command(GameLogic.optionLabels[3], Command.OK, 1);
        }
        if (upCommand == null) {
            upCommand = new Command(GameLogic.menuTexts[1][0], Command.OK, 1);
        }
        if (downCommand == null) {
            downCommand = new Command(GameLogic.menuTexts[2][0], Command.CANCEL, 1);
        }
        if (blankCommand == null) {
            blankCommand = new Command(" ", Command.OK, 1);
        }

        // Removing all eight commands clears both leftLabel and rightLabel, because removeCommand
        // clears by command type. A new canvas therefore starts with no label left over from the
        // previous screen.
        removeCommand(confirmCommand);
        removeCommand(backCommand);
        removeCommand(saveCommand);
        removeCommand(deleteCommand);
        removeCommand(extraCommand);
        removeCommand(upCommand);
        removeCommand(downCommand);
        removeCommand(blankCommand);

        screenState = initialState;

        // States 0 and 7, and any state without a case, get no command here and so show no softkey
        // labels. Name entry adds saveCommand as the right label (CANCEL) and deleteCommand as the
        // left label (OK).
        switch (screenState) {
            case 1: // help
                addCommand(backCommand);
                break;
            case 2: // high scores
                addCommand(backCommand);
                break;
            case 3: // name entry
                addCommand(saveCommand);
                addCommand(deleteCommand);
                break;
            case 4: // options
                addCommand(backCommand);
                break;
            case 5: // credits
                addCommand(backCommand);
                break;
            case 9: // main menu
                addCommand(confirmCommand);
                animPaused = true;
                break;
            default:
                break;
        }
        // running is set before start so that the new thread's loop does not exit on its first
        // check.
        Thread t = new Thread(this);
        running = true;
        t.start();
    }

    /**
     * Clears the screen with backgroundColor and lets the draw method for screenState paint over
     * it. It then records the time so that run and onMenuCommand can space repaints at least 80 ms
     * apart.
     */
    public final void paint(Graphics g) {
        if (integrityCode13 != ChecksumTable.values[13]) {
            return;
        }

        g.setColor(backgroundColor);
        g.fillRect(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);

        switch (screenState) {
            case 0: // loading
                drawProgress(g);
                break;
            case 1: // help screen
                drawTextBlock(g, GameLogic.introLines, textLength, textScroll, 17);
                break;
            case 2: // high scores
                drawHighScores(g);
                break;
            case 3: // name entry screen
                drawNameEntry(g);
                break;
            case 4: // options screen
                drawOptions(g);
                break;
            case 5: // credits screen, scrolling
                drawTextBlock(g, GameLogic.creditLines, listLength, listScroll, 17);
                break;
            case 7: // exit confirmation
                drawExitConfirm(g);
                break;
            case 9: // main menu
                drawMainMenu(g);
                break;
            default:
                break;
        }
        lastPaintTime = System.currentTimeMillis();
    }

    public static final void drawMainMenu(Graphics g) {
        if (integrityCode11 != ChecksumTable.values[11]) {
            return;
        }

        // On a 176x208 screen, menu labels start at x 26 (15 % of the width). The menu and the
        // figure group start at y 83 (40 % of the height), and the figures sit at x 117 (two
        // thirds of the width).
        int width = GameLogic.screenWidth * 15 / 100;
        int logoY = 40 * GameLogic.screenHeight / 100;
        int col = 2 * GameLogic.screenWidth / 3;
        int tileY = logoY;

        // Everything on this screen depends on GameLogic.menuImage, including the tallest layout
        // that draws from introImage. With menuImage null, only the background shows.
        if (GameLogic.menuImage != null) {
            // The logo comes in three sizes chosen by screen height, each centred horizontally.
            // Above 240 px it is a 109x56 region of introImage, above 131 px an 81x42 region of
            // menuImage, and otherwise a 118x21 region drawn at y 3.
            if (GameLogic.screenHeight > 240) {
                int snapX = (GameLogic.screenWidth - 109) / 2;
                int snapY = GameLogic.screenHeight / 16;
                g.drawRegion(GameLogic.introImage, 0, 18, 109, 56, 0, snapX, snapY, 0);
            } else if (GameLogic.screenHeight > 131) {
                int snapX = (GameLogic.screenWidth - 81) / 2;
                int snapY = GameLogic.screenHeight / 16;
                g.drawRegion(GameLogic.menuImage, 0, 0, 81, 42, 0, snapX, snapY, 0);
            } else {
                int snapX = (GameLogic.screenWidth - 118) / 2;
                g.drawRegion(GameLogic.menuImage, 0, 0, 118, 21, 0, snapX, 3, 0);
            }
            // rolesSwapped selects which sheet the figure group is cut from.
            Image srcTile = (!GameLogic.rolesSwapped) ? GameLogic.policeImage :
            GameLogic.playerImage;

            // Narrow screens (130 px or less) move the figure group 10 px right and undo that
            // before the car. Short screens raise the group 12 px, which the following +12
            // cancels, so on a 176x208 screen tileY ends at 95.
            if (GameLogic.screenWidth <= 130) {
                col += 10;
            }
            if (GameLogic.screenHeight <= 130) {
                tileY -= 12;
            }
            // tileY is now the top of the figure group: five 8x23 cells cut from source x 64 of
            // srcTile at staggered offsets. The cell at source y 0 is drawn twice.
            tileY += 12;

            // group of figures
            g.drawRegion(srcTile, 64, 23, 8, 23, 0, col + 10, tileY + 2, 0);
            g.drawRegion(srcTile, 64, 69, 8, 23, 0, col, tileY + 6, 0);
            g.drawRegion(srcTile, 64, 46, 8, 23, 0, col + 20, tileY + 8, 0);
            g.drawRegion(srcTile, 64, 0, 8, 23, 0, col + 5, tileY + 12, 0);
            g.drawRegion(srcTile, 64, 0, 8, 23, 0, col + 14, tileY + 13, 0);

            if (GameLogic.screenWidth <= 130) {
                col -= 10;
            }

            //Car
            int carX = col + 2;
            int carY = tileY + 24;
            // The car, a 40x30 region of carImage, sits 24 px below the top of the figure group
            // and 2 px right of col. On narrow screens col is back at two thirds of the width
            // here.
            g.drawRegion(GameLogic.carImage, 96, 42, 40, 30, 0, carX, carY, 0);

            //Burning Car
            if (GameLogic.carsBurnable) {
                // The shared counter picks one of the 5 frames of the 30-pixel strip; frame 3
                // starts at x 90.
                carX += 7;
                // Moving 7 px right and 23 px up places the 30x40 flame over the car drawn just
                // before it.
                carY -= 23;
                g.drawRegion(GameLogic.burnImage, animFrame % 5 * 30, 0, 30, 40, 0, carX, carY, 0);
            }

            //Police or Berliner Player
            int figureX = col + 20;
            int figureY = tileY + 42;
            // With normal roles, a 10x23 figure from menuImage changes pose once blinkFrame
            // reaches 11. It takes source x 71 on screens taller than 130 px and x 64 on shorter
            // ones. With swapped roles, a fixed 8x23 cell from policeImage is drawn and does not
            // blink.
            if (!GameLogic.rolesSwapped) {
                if (GameLogic.screenHeight > 130) {
                    if (blinkFrame < 11) {
                        g.drawRegion(GameLogic.menuImage, 71, 64, 10, 23, 0, figureX, figureY, 0);
                    } else {
                        g.drawRegion(GameLogic.menuImage, 71, 41, 10, 23, 0, figureX, figureY, 0);
                    }
                } else {
                    if (blinkFrame < 11) {
                        g.drawRegion(GameLogic.menuImage, 64, 42, 10, 23, 0, figureX, figureY, 0);
                    } else {
                        g.drawRegion(GameLogic.menuImage, 64, 19, 10, 23, 0, figureX, figureY, 0);
                    }
                }
            } else {
                g.drawRegion(GameLogic.policeImage, 48, 69, 8, 23, 0, figureX, figureY, 0);
            }

            int menuY = logoY;
            // Short screens use a fixed menu top of 26, and screens up to 128 px wide use a fixed
            // label x of 13. That leaves room for the flame, drawn 10 px left of the labels.
            if (GameLogic.screenHeight <= 131) {
                menuY = 26;
            }

            if (GameLogic.screenWidth <= 128) {
                width = 13;
            }

            // draw flame on selected item
            for (int i = 0; i < GameLogic.menuLabels.length; i++) {
                // The selected label is drawn light, with an 8x13 flame to its left. The flame's
                // frame is animFrame modulo 7, stepping 8 px right from source x 80. Other labels
                // are drawn dark. Rows are 12 px apart, or 16 on screens taller than 240 px.
                if (i == menuIndex) {
                    drawText(g, GameLogic.menuLabels[i], width, menuY, false);
                    g.drawRegion(GameLogic.burnImage, 80 + animFrame % 7 * 8, 80, 8, 13, 0, width - 10, menuY - 3, 0);
                } else {
                    drawText(g, GameLogic.menuLabels[i], width, menuY, true);
                }
                menuY += 12;
                if (GameLogic.screenHeight > 240) {
                    menuY += 4;
                }
            }

            // Softkey labels sit 12 px above the bottom edge, at y 196 on a 208 px screen. The
            // right label is first measured by calling drawText with a null Graphics, so its right
            // edge ends 3 px from the screen edge. The same block ends each screen below.
            if (leftLabel != null) {
                int x1 = 3;
                int y1 = GameLogic.screenHeight - 3;
                y1 -= 9;
                drawText(g, leftLabel, x1, y1, false);
            }

            if (rightLabel != null) {
                int x2 = GameLogic.screenWidth - 3;
                x2 -= drawText(null, rightLabel, 0, 0, false);
                int y2 = GameLogic.screenHeight - 3;
                y2 -= 9;
                drawText(g, rightLabel, x2, y2, false);
            }
        }
    }

    /**
     * While GameLogic.outOfMemory is false this shows the loading text and a progress bar;
     * otherwise it centres the lines of GameLogic.outOfMemoryLines.
     */
    public static final void drawProgress(Graphics g) {
        if (integrityCode13 != ChecksumTable.values[13]) {
            return;
        }

        if (!GameLogic.outOfMemory) {
            int w = drawText(null, GameLogic.loadingText, 0, 0, false);
            drawText(g, GameLogic.loadingText,
            GameLogic.screenWidth / 2 - w / 2, GameLogic.screenHeight / 2, false);

            // On a 176 px wide screen the bar is 117 px wide and starts at x 29. At loadProgress
            // 50 the fill is (115 * 50) / 100 = 57 px, and it reaches the full inner width at 100.
            // The clip keeps the fill inside the bar's 8 px height.
            int barW = 2 * GameLogic.screenWidth / 3;
            int barX = (GameLogic.screenWidth - barW) / 2;
            int barY = GameLogic.screenHeight / 2 + 13;
            int fillW = (barW - 2) * GameLogic.loadProgress / 100;

            g.setColor(0xffffff);
            g.setClip(barX, barY, barW, 8);
            g.drawRect(barX, barY, barW - 1, 7);
            g.fillRect(barX + 1, barY + 1, fillW, 7);
            return;
        }
        // After running out of memory, outOfMemoryLines is shown centred instead of the bar.
        int y = (GameLogic.screenHeight -
        (GameLogic.outOfMemoryLines.length * 10)) / 2;

        // The start y centres the block as if lines were 10 px apart, although each line advances
        // 12. With three lines on a 208 px screen, the first line is at y 89.
        for (int i = 0; i < GameLogic.outOfMemoryLines.length; i++) {
            int w = drawText(null, GameLogic.outOfMemoryLines[i], 0, 0, false);
            drawText(g, GameLogic.outOfMemoryLines[i],
            (GameLogic.screenWidth - w) / 2, y, false);
            y += 12;
        }
    }

    /**
     * Lists every high score with its name and highlights listIndex. It then draws a box with the
     * selected entry's player code, followed by the softkey labels.
     */
    public static final void drawHighScores(Graphics g) {
        if (integrityCode11 != ChecksumTable.values[11]) {
            return;
        }

        int padding = 0;

        int nameX = GameLogic.screenWidth / 8;
        int scoreX = GameLogic.screenWidth * 7 / 8;
        int y = 0;

        // Tall screens move the list down by a tenth of the width minus 11. The first row lands 13
        // px lower still, because each pass adds the row step before drawing.
        if (GameLogic.screenHeight > 240) {
            y += (GameLogic.screenWidth / 10) - 11;
        }

        for (int i = 0; i < GameLogic.scoreNames.size(); i++) {
            y += 12 + 1;
            // Scores are right-aligned at seven eighths of the width and names start at one
            // eighth. On a 176 px screen a score w px wide is drawn at 154 - w and names at x 22.
            // GameLogic.scoreValues holds Integer objects, as the cast further down relies on.
            int width = drawText(null, String.valueOf(GameLogic.scoreValues.elementAt(i)), 0, 0, false);

            // The highlight spans from 2 px left of the names to 1 px past scoreX and is 13 px
            // tall, the same as the row step.
            if (i == listIndex) {
                g.setColor(highlightColor);
                g.fillRect(nameX - 2, y, scoreX - nameX + 3, 13);
                g.setColor(borderColor);
                g.drawRect(nameX - 2, y, scoreX - nameX + 2, 12);
            }

            // The row at GameLogic.lastScoreRank is drawn light to mark it; a negative rank
            // matches no row.
            if (i != GameLogic.lastScoreRank) {
                drawText(g, (String) GameLogic.scoreNames.elementAt(i), nameX, y, true);
                drawText(g, String.valueOf(GameLogic.scoreValues.elementAt(i)), scoreX - width, y, true);
            } else {
                drawText(g, (String) GameLogic.scoreNames.elementAt(i), nameX, y, false);
                drawText(g, String.valueOf(GameLogic.scoreValues.elementAt(i)), scoreX - width, y, false);
            }
        }

        // box with the code of the selected entry
        int selectionW = 6;
        // The box is the footer text width plus 6, so the footer drawn at selectionX + 3 has 3 px
        // on each side. Its 47 px hold a 12 px title row, a highlighted 21 px band for the code
        // from y 13, and the footer below the line at y 34.
        selectionW += drawText(null, GameLogic.codeFooterText, 0, 0, false);
        int selectionX = (GameLogic.screenWidth - selectionW) / 2;
        y += 3 * 3;
        int selectionH = 47;
        // Centres the box between the list plus 9 px and a 9 px strip reserved at the bottom;
        // padding is still 0 here. With five entries on a 208 px screen, y is 74 and the box
        // starts at 74 + (208 - 74 - 47 - 9) / 2 = 113.
        int selectionY = y + ((GameLogic.screenHeight - y - padding - selectionH - 9) / 2);
        g.setColor(borderColor);
        g.drawRect(selectionX, selectionY, selectionW - 1, selectionH - 1);
        g.drawLine(selectionX, selectionY + 12, selectionX + selectionW - 1, selectionY + 12);
        g.setColor(highlightColor);
        g.fillRect(selectionX + 1, selectionY + 12 + 1, selectionW - 2, 21);
        g.setColor(borderColor);
        g.drawLine(selectionX, selectionY + 34, selectionX + selectionW - 1, selectionY + 34);

        y = selectionY;
        // padding is reused here as the width of the title text, which is centred in the box.
        padding = drawText(null, GameLogic.codeTitleText, 0, 0, false);
        drawText(g, GameLogic.codeTitleText, selectionX + ((selectionW - padding) / 2), y, true);

        // The code's four-character groups are centred on columns at three and five eighths of the
        // box width, two groups per line.
        nameX = selectionX + 3 * selectionW / 8;
        scoreX = selectionX + 5 * selectionW / 8;
        y += 13 - 1;

        // This needs an entry at listIndex in both score vectors, and a non-null code must have at
        // least 16 characters for the four groups. When encodePlayerCode returns null, the code
        // lines are skipped but the footer still moves down.
        String code = GameLogic.encodePlayerCode(String.valueOf(GameLogic.scoreNames.elementAt(listIndex)), ((Integer) GameLogic.scoreValues.elementAt(listIndex)).intValue());
        if (code != null) {
            int codeW = 0;
            codeW = drawText(null, code.substring(0, 4), 0, 0, false);
            drawText(g, code.substring(0, 4), nameX - codeW / 2, y, true);

            codeW = drawText(null, code.substring(4, 8), 0, 0, false);
            drawText(g, code.substring(4, 8), scoreX - codeW / 2, y, true);

            y += 10;

            codeW = drawText(null, code.substring(8, 12), 0, 0, false);
            drawText(g, code.substring(8, 12), nameX - codeW / 2, y, true);

            codeW = drawText(null, code.substring(12, 16), 0, 0, false);
            drawText(g, code.substring(12, 16), scoreX - codeW / 2, y, true);
        } else {
            y += 10 + 2;
        }
        y += 10 + 2;

        drawText(g, GameLogic.codeFooterText, selectionX + 3, y, true);

        if (leftLabel != null) {
            int x1 = 3;
            int y1 = GameLogic.screenHeight - 3;
            y1 -= 9;
            drawText(g, leftLabel, x1, y1, false);
        }

        if (rightLabel != null) {
            int x2 = GameLogic.screenWidth - 3;
            x2 -= drawText(null, rightLabel, 0, 0, false);
            int y2 = GameLogic.screenHeight - 3;
            y2 -= 9;
            drawText(g, rightLabel, x2, y2, false);
        }
    }

    /**
     * Draws the title, the player name with the cursor slot highlighted, a 10x4 on-screen keyboard
     * with a delete bar beneath it, and the softkey labels.
     */
    public static final void drawNameEntry(Graphics g) {
        if (integrityCode13 != ChecksumTable.values[13]) {
            return;
        }

        int x = GameLogic.screenWidth / 2;
        // The title is drawn at y 30, or at y 12 on screens up to 160 px tall and y 3 on screens
        // up to 128 px. The name row is 14 px lower.
        int y = 30;
        if (GameLogic.screenHeight <= 128) {
            y = 3;
        } else if (GameLogic.screenHeight <= 160) {
            y = 12;
        }

        int w = drawText(null, GameLogic.titleText, 0, 0, false) / 2;
        drawText(g, GameLogic.titleText, x - w - 1, y, false);
        y += 14;

        // player name, one 8 pixel cell per character
        x -= 36;
        // Each character gets an 8 px cell, starting 36 px left of the screen centre, so on a 176
        // px screen slot i starts at x 52 + 8i. The cursor slot is filled with highlightColor and
        // underlined 10 px below its top.
        for (int i = 0; i < GameLogic.playerName.length; i++) {
            if (i == nameCursor) {
                g.setColor(highlightColor);
                g.fillRect(x + i * 8 - 1, y - 1, 8, 11);
                g.setColor(borderColor);
                g.drawLine(x + i * 8 - 1, y + 9 + 1, x + i * 8 - 1 + 8, y + 9 + 1);
            }

            drawText(g, String.valueOf(GameLogic.playerName[i]), x + i * 8, y, false);
        }
        // The frame around the name is a fixed 73 px wide, whatever the length of
        // GameLogic.playerName.
        g.drawRect(x - 2, y - 2, 73, 13);

        // keyboard
        int keyboardW = 103;
        int keyboardH = 43;
        int keyboardX = (GameLogic.screenWidth - keyboardW) / 2;
        // The keyboard holds 10 columns of 10 px plus a 3 px margin and is centred on the screen.
        // On a 176x208 screen it starts at (36, 82), and key (3, 2) is drawn at (69, 105).
        int keyboardY = (GameLogic.screenHeight - keyboardH) / 2;

        g.setColor(highlightColor);
        g.fillRect(keyboardX, keyboardY, keyboardW, keyboardH);
        g.setColor(borderColor);
        g.drawRect(keyboardX, keyboardY, keyboardW - 1, keyboardH - 1);

        // rows, columns
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 10; column++) {
                int cellX = keyboardX + column * 10 + 3;
                int cellY = keyboardY + row * 10 + 3;
                // The key under the cursor is drawn light on a backgroundColor square with a white
                // frame; keyChar supplies each key's character.
                if (column == cursorColumn && row == cursorRow) {
                    g.setColor(backgroundColor);
                    g.fillRect(cellX - 2, cellY - 2, 11, 11);
                    g.setColor(0xffffff);
                    g.drawRect(cellX - 2, cellY - 2, 10, 10);
                    drawText(g, String.valueOf(keyChar(column, row)), cellX, cellY - 1, false);
                } else {
                    drawText(g, String.valueOf(keyChar(column, row)), cellX, cellY - 1, true);
                }
            }
        }

        // delete button below the keyboard
        keyboardY += keyboardH - 1;
        // The 15 px delete bar starts on the keyboard's last pixel row, so the two frames share
        // one line.
        g.setColor(highlightColor);
        g.fillRect(keyboardX, keyboardY, keyboardW, 15);
        g.setColor(borderColor);
        g.drawRect(keyboardX, keyboardY, keyboardW - 1, 14);
        w = drawText(null, GameLogic.deleteText, 0, 0, false);

        // cursorRow 4 means the delete bar is selected, and it is then drawn inverted like a
        // selected key.
        if (cursorRow != 4) {
            drawText(g, GameLogic.deleteText, (GameLogic.screenWidth - w) / 2, 1 + keyboardY, true);
        } else {
            g.setColor(backgroundColor);
            g.fillRect(keyboardX + 1, keyboardY + 1, keyboardW - 2, 13);
            g.setColor(0xffffff);
            g.drawRect(keyboardX + 1, keyboardY + 1, keyboardW - 3, 12);
            drawText(g, GameLogic.deleteText, (GameLogic.screenWidth - w) / 2, 1 + keyboardY, false);
        }

        if (leftLabel != null) {
            int x1 = 3;
            int y1 = GameLogic.screenHeight - 3;
            y1 -= 9;
            drawText(g, leftLabel, x1, y1, false);
        }

        if (rightLabel != null) {
            int x2 = GameLogic.screenWidth - 3;
            x2 -= drawText(null, rightLabel, 0, 0, false);
            int y2 = GameLogic.screenHeight - 3;
            y2 -= 9;
            drawText(g, rightLabel, x2, y2, false);
        }
    }

    /**
     * Draws two checkbox rows, then the softkey labels. The first row shows GameLogic.soundEnabled
     * with label helpLabels[0]; the second shows GameLogic.hintsEnabled with the last helpLabels
     * entry.
     */
    public static final void drawOptions(Graphics g) {
        if (integrityCode12 != ChecksumTable.values[12]) {
            return;
        }

        // display toggleable options

        int x = 3 + (GameLogic.screenWidth - 6 - (GameLogic.maxButtonTextWidth + 13)) / 2;
        // x centres a 10 px box, a 3 px gap and the widest button text inside 3 px screen margins;
        // y puts the first row 27 px above the centre. On a 176 px screen with maxButtonTextWidth
        // 60, x = 3 + (170 - 73) / 2 = 51.
        int y = 3 + (GameLogic.screenHeight - 6 - 9) / 2 - 27;

        // A set option shows a highlightColor box with a 6x6 borderColor square inside, and an
        // unset one is filled with backgroundColor. Both get a borderColor frame.
        if (GameLogic.soundEnabled) {
            g.setColor(highlightColor);
            g.fillRect(x, y, 10, 10);
            g.setColor(borderColor);
            g.fillRect(x + 2, y + 2, 6, 6);
        } else {
            g.setColor(backgroundColor);
            g.fillRect(x, y, 10, 10);
        }
        g.setColor(borderColor);
        g.drawRect(x, y, 10 - 1, 10 - 1);

        // The row matching optionIndex gets its label drawn light, and the other row's label is
        // drawn dark.
        if (optionIndex == 0) {
            drawText(g, GameLogic.helpLabels[0], x + 13, y - 1, false);
        } else {
            drawText(g, GameLogic.helpLabels[0], x + 13, y - 1, true);
        }

        y += 16;

        if (GameLogic.hintsEnabled) {
            g.setColor(highlightColor);
            g.fillRect(x, y, 10, 10);
            g.setColor(borderColor);
            g.fillRect(x + 2, y + 2, 6, 6);
        } else {
            g.setColor(backgroundColor);
            g.fillRect(x, y, 10, 10);
        }
        g.setColor(borderColor);
        g.drawRect(x, y, 10 - 1, 10 - 1);

        if (optionIndex == 2) {
            drawText(g, GameLogic.helpLabels[GameLogic.helpLabels.length - 1], x + 13, y - 1, false);
        } else {
            drawText(g, GameLogic.helpLabels[GameLogic.helpLabels.length - 1], x + 13, y - 1, true);
        }

        if (leftLabel != null) {
            int x1 = 3;
            int y1 = GameLogic.screenHeight - 3;
            y1 -= 9;
            drawText(g, leftLabel, x1, y1, false);
        }

        if (rightLabel != null) {
            int x2 = GameLogic.screenWidth - 3;
            x2 -= drawText(null, rightLabel, 0, 0, false);
            int y2 = GameLogic.screenHeight - 3;
            y2 -= 9;
            drawText(g, rightLabel, x2, y2, false);
        }
    }

    /**
     * Centres the lines of GameLogic.menuTexts[5] on the screen, 12 px apart, then draws the
     * softkey labels.
     */
    public static final void drawExitConfirm(Graphics g) {
        if (integrityCode9 != ChecksumTable.values[9]) {
            return;
        }

        // create centered text display screen

        int y = (GameLogic.screenHeight - 9) / 2;

        // For more than one line, the start rises 10 px per pair of lines. With three lines on a
        // 208 px screen they are drawn at y 89, 101 and 113.
        if (GameLogic.menuTexts[5].length > 1) {
            y -= (GameLogic.menuTexts[5].length / 2) * (10);
        }

        for (int i = 0; i < GameLogic.menuTexts[5].length; i++) {
            int x = (GameLogic.screenWidth - drawText(null,
            GameLogic.menuTexts[5][i], 0, 0, false)) / 2;
            drawText(g, GameLogic.menuTexts[5][i], x, y, false);
            y += 10 + 2;
        }

        if (leftLabel != null) {
            int x1 = 3;
            int y1 = GameLogic.screenHeight - 3;
            y1 -= 9;
            drawText(g, leftLabel, x1, y1, false);
        }

        if (rightLabel != null) {
            int x2 = GameLogic.screenWidth - 3;
            x2 -= drawText(null, rightLabel, 0, 0, false);
            int y2 = GameLogic.screenHeight - 3;
            y2 -= 9;
            drawText(g, rightLabel, x2, y2, false);
        }
    }

    // draws a scrollable block of lines; style bits: 1 centred, 2 raised by 4, 8 right aligned, 0x20 raised by 9
    public static final void drawTextBlock(Graphics g, String[] text, int len, int scroll, int style) {
        if (integrityCode10 != ChecksumTable.values[10]) {
            return;
        }

        // Both callers in paint pass style 17, which is bits 1 and 0x10. Lines are therefore
        // centred around x (screenWidth - 13) / 2 + 3 and are not raised.
        int textX = 3;
        if ((style & 1) != 0) {
            textX = (GameLogic.screenWidth - 13) / 2 + 3;
        }

        int textY;
        // When all lines fit, the block is pushed down 5 px per unused row, for example 50 px for
        // 5 lines with visibleRows 15, even though each line advances 12 px.
        if (len < visibleRows) {
            textY = 3 + (visibleRows - len) * 10 / 2;
        } else {
            textY = 3;
        }

        // Draws lines scroll to scroll + visibleRows - 1, so scroll must stay between 0 and len -
        // visibleRows, a bound that keyPressed and run keep. scroll has to be 0 when len is
        // smaller than visibleRows.
        for (int i = 0; i < visibleRows && i < len; i++) {
            int offsetX = 0;
            int offsetY = 0;
            if ((style & 0x20) != 0) {
                offsetY -= 9;
            } else if ((style & 2) != 0) {
                offsetY -= 4;
            }

            if ((style & 1) != 0) {
                // Centred text moves left by half its width, measured with a null Graphics. Style
                // bit 8 moves it left by the full width, which aligns the right edges.
                offsetX = 0 - drawText(null, text[i + scroll], 0, 0, true) / 2;
            } else if ((style & 8) != 0) {
                offsetX = 0 - drawText(null, text[i + scroll], 0, 0, true);
            }

            drawText(g, text[i + scroll], textX + offsetX, textY + offsetY, true);
            textY += 12;
        }

        // scrollbar when not all lines fit
        if (len > visibleRows) {
            // The track height is the final text y minus 5, and the thumb's height and offset are
            // visibleRows / len and scroll / len of it. With visibleRows 15, len 30 and scroll 10,
            // trackH is 178, thumbH 88 and thumbY 63.
            int trackH = textY - 3 - 2;
            int thumbH = visibleRows * trackH / len - 1;
            int thumbY = scroll * trackH / len + 3 + 1;

            g.setColor(0xffffff);
            g.drawRect(GameLogic.screenWidth - 7, 3, 3, trackH);
            g.drawRect(GameLogic.screenWidth - 7 + 1, thumbY, 1, thumbH);
        }

        if (leftLabel != null) {
            int x1 = 3;
            int y1 = GameLogic.screenHeight - 3;
            y1 -= 9;
            drawText(g, leftLabel, x1, y1, false);
        }

        if (rightLabel != null) {
            int x2 = GameLogic.screenWidth - 3;
            x2 -= drawText(null, rightLabel, 0, 0, false);
            int y2 = GameLogic.screenHeight - 3;
            y2 -= 9;
            drawText(g, rightLabel, x2, y2, false);
        }
    }

    // draws the text, or only measures it when g is null; returns the width
    public static final int drawText(Graphics g, String s, int x, int y, boolean dark) {
        if (integrityCode9 != ChecksumTable.values[9]) {
            return 0;
        }

        // Walks s one character at a time, drawing or measuring each as a one-character string at
        // cursorX and advancing by the returned width. The result is the total advance. s must not
        // be null.
        int cursorX = x;
        int row = -1;
        for (int i = 0; i < s.length(); i++) {
            int column = -1;
            int advance = 0;
            int spacing = 0;
            int yOffset = 0;
            char ch = s.charAt(i);
            if (ch >= 'A' && ch <= 'Z') {
                if (ch == 'A') {
                    column = ch - 65;
                    row = 0;
                } else if (ch <= 'D') {
                    column = ch - 65;
                    row = 0;
                    advance = 1;
                } else if (ch <= 'F') {
                    column = ch - 65;
                    row = 0;
                    advance = 2;
                } else if (ch <= 'H') {
                    column = ch - 65;
                    row = 0;
                    advance = 1;
                } else if (ch <= 'J') {
                    column = ch - 65;
                    row = 0;
                    advance = 3;
                } else if (ch == 'K') {
                    column = ch - 65;
                    row = 0;
                    advance = 1;
                } else if (ch == 'L') {
                    column = ch - 65;
                    row = 0;
                    advance = 2;
                } else if (ch == 'M') {
                    column = ch - 65;
                    row = 0;
                } else if (ch <= 'V') {
                    column = ch - 78;
                    row = 1;
                    advance = 1;
                } else if (ch == 'W') {
                    column = ch - 78;
                    row = 1;
                } else if (ch <= 'Y') {
                    column = ch - 78;
                    row = 1;
                    advance = 1;
                } else if (ch == 'Z') {
                    column = ch - 78;
                    row = 1;
                    advance = 2;
                }
            } else if (ch >= '0' && ch <= '9') {
                column = ch - 48;
                row = 3;
                if (ch <= '0') {
                    advance = 2;
                } else if (ch <= '1') {
                    advance = 3;
                } else if (ch <= '3') {
                    advance = 2;
                } else if (ch == '4') {
                    advance = 1;
                } else if (ch <= '9') {
                    advance = 2;
                }
            } else {
                switch (ch) {
                    case ' ':
                        column = -1;
                        // A space moves the cursor 4 px left before its own en width is added,
                        // which narrows it; a stored width of 6 would give a net advance of 2 px.
                        cursorX -= 4;
                        break;
                    case '!':
                        row = 2;
                        column = 4;
                        advance = 3;
                        spacing = 2;
                        break;
                    case '#':
                        row = 2;
                        column = 8;
                        break;
                    case '%':
                        // switches the text color; the marker itself is neither drawn nor measured
                        dark = !dark;
                        continue;
                    case '&':
                        row = 3;
                        column = 12;
                        break;
                    case '\'':
                        row = 2;
                        column = 6;
                        advance = 3;
                        spacing = 2;
                        // Apostrophe-like marks ('\'', '`' and the acute accent) are drawn 5 px
                        // higher than the line.
                        yOffset = -5;
                        break;
                    case '*':
                        row = 2;
                        column = 9;
                        advance = 1;
                        spacing = 1;
                        break;
                    case '+':
                        row = 2;
                        column = 10;
                        advance = 1;
                        spacing = 1;
                        break;
                    case ',':
                        row = 2;
                        column = 6;
                        advance = 3;
                        spacing = 2;
                        break;
                    case '-':
                        row = 2;
                        column = 11;
                        advance = 1;
                        spacing = 2;
                        break;
                    case '.':
                        row = 2;
                        column = 5;
                        advance = 3;
                        spacing = 2;
                        break;
                    case ':':
                        row = 2;
                        column = 7;
                        advance = 3;
                        spacing = 2;
                        break;
                    case '=':
                        row = 2;
                        column = 12;
                        advance = 1;
                        spacing = 1;
                        break;
                    case '?':
                        row = 2;
                        column = 3;
                        advance = 2;
                        break;
                    case '@':
                        row = 3;
                        column = 10;
                        advance = -1;
                        break;
                    case '`':
                        row = 2;
                        column = 6;
                        advance = 3;
                        spacing = 2;
                        yOffset = -5;
                        break;
                    case '\u00a9':
                        row = 3;
                        column = 11;
                        advance = -1;
                        break;
                    case '\u00b4':
                        row = 2;
                        column = 6;
                        advance = 3;
                        spacing = 2;
                        yOffset = -5;
                        break;
                    case '\u00c0':
                        row = 0;
                        column = 15;
                        break;
                    case '\u00c1':
                        row = 0;
                        column = 13;
                        break;
                    case '\u00c2':
                        row = 0;
                        column = 14;
                        break;
                    case '\u00c4':
                        row = 2;
                        column = 0;
                        break;
                    case '\u00c7':
                        row = 8;
                        column = 13;
                        advance = 1;
                        break;
                    case '\u00c8':
                        row = 1;
                        column = 15;
                        advance = 2;
                        break;
                    case '\u00c9':
                        row = 1;
                        column = 13;
                        advance = 2;
                        break;
                    case '\u00ca':
                        row = 1;
                        column = 14;
                        advance = 2;
                        break;
                    case '\u00d2':
                        row = 2;
                        column = 15;
                        break;
                    case '\u00d3':
                        row = 2;
                        column = 13;
                        break;
                    case '\u00d4':
                        row = 2;
                        column = 14;
                        break;
                    case '\u00d6':
                        row = 2;
                        column = 1;
                        break;
                    case '\u00d9':
                        row = 3;
                        column = 15;
                        advance = 1;
                        break;
                    case '\u00da':
                        row = 3;
                        column = 13;
                        advance = 1;
                        break;
                    case '\u00db':
                        row = 3;
                        column = 14;
                        advance = 1;
                        break;
                    case '\u00dc':
                        row = 2;
                        column = 2;
                        advance = 1;
                        break;
                    case '\u00e0':
                        row = 0;
                        column = 15;
                        break;
                    case '\u00e1':
                        row = 0;
                        column = 13;
                        break;
                    case '\u00e2':
                        row = 0;
                        column = 14;
                        break;
                    case '\u00e7':
                        row = 8;
                        column = 13;
                        advance = 1;
                        break;
                    case '\u00e8':
                        row = 1;
                        column = 15;
                        advance = 2;
                        break;
                    case '\u00e9':
                        row = 1;
                        column = 13;
                        advance = 2;
                        break;
                    case '\u00ea':
                        row = 1;
                        column = 14;
                        advance = 2;
                        break;
                    case '\u00ec':
                        row = 8;
                        column = 14;
                        advance = 3;
                        break;
                    case '\u00ed':
                        row = 8;
                        column = 15;
                        advance = 3;
                        break;
                    case '\u00f2':
                        row = 2;
                        column = 15;
                        break;
                    case '\u00f3':
                        row = 2;
                        column = 13;
                        break;
                    case '\u00f4':
                        row = 2;
                        column = 14;
                        break;
                    case '\u00f9':
                        row = 3;
                        column = 15;
                        advance = 1;
                        break;
                    case '\u00fa':
                        row = 3;
                        column = 13;
                        advance = 1;
                        break;
                    case '\u00fb':
                        row = 3;
                        column = 14;
                        advance = 1;
                        break;
                    default:
                        column = -1;
                        break;
                }
            }

            if (dark) {
                if (ch != '\u00c7' && ch != '\u00e7' && ch != '\u00ec' && ch != '\u00ed') {
                    row += 4;
                } else {
                    row++;
                }
            }

            int cellSiz = 8;
            int w;
            // With a null Graphics only measureText runs, so callers get a width without drawing.
            // drawGlyph receives the current dark flag, which a '%' earlier in the string may have
            // flipped.
            if (g != null) {
                w = drawGlyph(g, String.valueOf(ch), cursorX, y + yOffset, 1, dark);
            } else {
                w = measureText(String.valueOf(ch));
            }
            cursorX += w;
        }

        return cursorX - x;
    }

    /**
     * Reads the font index once. The file holds a byte for the cn glyph size (used for both rows
     * and columns), a byte for the en glyph height, a short count, then that many UTF strings
     * mapped to their positions. On any exception it prints the trace and returns null, so the
     * next call tries again.
     */
    public static Hashtable loadIndex() {
        if (integrityCode11 != ChecksumTable.values[11]) {
            return null;
        }
        if (indexTable != null) {
            return indexTable;
        }
        try {
            // A missing resource gives a null stream, and the first read then throws an exception
            // that the catch below handles.
            DataInputStream is = new DataInputStream("a".getClass().getResourceAsStream("/minisoyo_index.pak"));

            // glyphRows and enVariant change here, so the data files must not be loaded before
            // this runs. glyphIndex calls loadIndex before measureText and drawGlyph reach the
            // data loaders.
            glyphRows = is.readByte();
            glyphCols = glyphRows;

            enVariant = is.readByte();

            // The count also sizes the Hashtable. With a count of 0 the table stays empty, so
            // every character above 126 counts as missing.
            short numOfChar = is.readShort();
            indexTable = new Hashtable(numOfChar);

            for (int i = 0; i < numOfChar; i++) {
                String c = is.readUTF();
                indexTable.put(c, new Integer(i));
            }
            is.close();
            return indexTable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole cn bitmap file named by glyphRows into memory and caches it. On failure it
     * prints the trace and returns null, so the next call reads again.
     */
    public static byte[] loadCnData() {
        if (integrityCode9 != ChecksumTable.values[9]) {
            return null;
        }
        if (cnData != null) {
            return cnData;
        }
        try {
            DataInputStream is = new DataInputStream("a".getClass().getResourceAsStream("/minisoyo_cn_" + glyphRows + ".pak"));
            byte[] buf = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            // Reading in 1024-byte chunks until read returns -1 means the file size need not be
            // known in advance.
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            cnData = baos.toByteArray();
            is.close();
            baos.close();
            return cnData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like loadCnData, but for the en file named by enVariant.
     */
    public static byte[] loadEnData() {
        if (integrityCode8 != ChecksumTable.values[8]) {
            return null;
        }
        if (enData != null) {
            return enData;
        }
        try {
            DataInputStream is = new DataInputStream("a".getClass().getResourceAsStream("/minisoyo_en_" + enVariant + ".pak"));
            byte[] buf = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            enData = baos.toByteArray();
            is.close();
            baos.close();
            return enData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // -255: missing glyph, <= 0: ascii glyph in the en font, > 0: entry in the cn font
    public static int glyphIndex(String key) {
        // Only the first character of key counts. A space gives 0, 'A' (65) gives -33, and a tab
        // gives -255. A character above 126 found at index position 4 gives 5. When the check
        // fails, the result 0 selects the space record.
        if (integrityCode13 != ChecksumTable.values[13]) {
            return 0;
        }
        Hashtable indexTable = loadIndex();

        if (key.charAt(0) < firstChar) {
            return -255;
        }
        if (key.charAt(0) <= lastChar) {
            return 0 - (key.charAt(0) - firstChar);
        }
        Integer idx = (Integer) indexTable.get(key);
        if (idx == null) {
            return -255;
        }
        return idx.intValue() + 1; // skip empty index, start from 1
    }

    public static int measureText(String s) {
        if (integrityCode10 != ChecksumTable.values[10]) {
            return 0;
        }
        // Adds one width per character, each taken from the glyph of s's first character, which
        // suits drawText's one-character strings. An en width is the first byte of its record; a
        // missing glyph counts 7 px and a cn glyph 12 px.
        char[] wordChar = s.toCharArray();
        int width = 0;
        for (int m = 0; m < wordChar.length; m++) {
            int entryNo = glyphIndex(s);
            if (entryNo <= 0 && entryNo > -255) {
                int entryoff = (0 - entryNo) * (enVariant + recordPadding);
                width += loadEnData()[entryoff++];
            } else if (entryNo == -255) {
                width += 7;
            } else {
                width += 12;
            }
        }
        return width;
    }

    /**
     * Draws the glyph for key's first character with its top-left at (xoff, yoff) and returns its
     * advance. The advance is the record width for en glyphs, the system font width for missing
     * ones, and glyphCols for cn glyphs.
     */
    public static int drawGlyph(Graphics g, String key, int xoff, int yoff, int align, boolean dark) {
        if (integrityCode13 != ChecksumTable.values[13]) {
            return 0;
        }
        int entryNo = glyphIndex(key);

        if (entryNo <= 0 && entryNo > -255) {
            try {
                // The en record's width byte becomes the buffer width, so it must be at most 8 to
                // stay within bitMasks. The record has one row byte per row, with the leftmost
                // pixel in the top bit. The glyph is drawn 2 px below yoff.
                int i = (0 - entryNo) * (enVariant + recordPadding);
                byte[] data = loadEnData();
                byte entrywidth = data[i++];
                int[] rgb = new int[entrywidth * enVariant]; // w*h
                for (int dy = 0; dy < enVariant; dy++) {
                    byte bits = data[i++];
                    if (bits != 0) {
                        for (int dx = 0; dx < entrywidth; dx++) {
                            if ((bits & bitMasks[dx]) == bitMasks[dx]) {
                                if (dark) {
                                    // darkColors and lightColors hold 12 entries, so glyph heights
                                    // (enVariant, glyphRows) must stay at or below 12.
                                    rgb[dy * entrywidth + dx] = darkColors[dy];
                                } else {
                                    rgb[dy * entrywidth + dx] = lightColors[dy];
                                }
                            }
                        }
                    }
                }

                g.drawRGB(rgb, 0, entrywidth, xoff, yoff + 2, entrywidth, enVariant, true);
                return entrywidth;
            } catch (Exception e) {
                e.printStackTrace();
                return fallbackWidth;
            }
        }
        if (entryNo == -255) {
            // missing glyph: outlined system font
            g.setColor(0x205000);
            g.drawString(key, xoff - 1, yoff, align);
            g.drawString(key, xoff + 1, yoff, align);
            g.drawString(key, xoff, yoff - 1, align);
            g.drawString(key, xoff, yoff + 1, align);

            // Four copies in 0x205000, each offset by one pixel, form an outline around the white
            // copy drawn last.
            g.setColor(0xFFFFFF);
            g.drawString(key, xoff, yoff, align);

            return g.getFont().stringWidth(key);
        }
        // Turns the 1-based cn entry back into its record number. Each record has 2 * glyphRows
        // bytes, so with glyphRows 10, record 5 starts at byte 100.
        entryNo--;

        try {
            int[] rgb = new int[glyphCols * glyphRows]; // w*h
            int i = entryNo * 2 * glyphRows;
            byte[] data = loadCnData();

            // two bytes per row: 8 pixels, then the remaining ones
            for (int dy = 0; dy < glyphRows; dy++) {
                // In each row, the first byte covers columns 0 to 7 and the high bits of the
                // second byte cover columns 8 to glyphRows - 1, so glyphRows must be at least 8.
                // The buffer uses glyphRows as its row stride, which equals glyphCols after
                // loadIndex.
                byte bits = data[i++];
                if (bits != 0) {
                    for (int dx = 0; dx < 8; dx++) {
                        if ((bits & bitMasks[dx]) == bitMasks[dx]) {
                            if (dark) {
                                rgb[dy * glyphRows + dx] = darkColors[dy];
                            } else {
                                rgb[dy * glyphRows + dx] = lightColors[dy];
                            }
                        }
                    }
                }

                bits = data[i++];
                if (bits != 0) {
                    for (int dx = 0; dx < glyphRows - 8; dx++) {
                        if ((bits & bitMasks[dx]) == bitMasks[dx]) {
                            if (dark) {
                                rgb[dy * glyphRows + dx + 8] = darkColors[dy];
                            } else {
                                rgb[dy * glyphRows + dx + 8] = lightColors[dy];
                            }
                        }
                    }
                }
            }

            g.drawRGB(rgb, 0, glyphCols, xoff, yoff, glyphCols, glyphRows, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns glyphCols even when drawing failed, so the text keeps advancing.
        return glyphCols;
    }

    /**
     * Maps keyboard coordinates to characters. Row 0 gives A to J and row 1 K to T. Row 2 gives U
     * to Z, then '*', '#', '@' and '0'. Any other row, including the delete row 4, gives 1 to 9
     * and then a space. Columns outside 0 to 9 also give a space.
     */
    public static final char keyChar(int x, int y) {
        if (integrityCode8 != ChecksumTable.values[8]) {
            return '\0';
        }

        if (y == 0) {
            switch (x) {
                case 0:
                    return 'A';
                case 1:
                    return 'B';
                case 2:
                    return 'C';
                case 3:
                    return 'D';
                case 4:
                    return 'E';
                case 5:
                    return 'F';
                case 6:
                    return 'G';
                case 7:
                    return 'H';
                case 8:
                    return 'I';
                case 9:
                    return 'J';
            }
            return ' ';
        } else if (y == 1) {
            switch (x) {
                case 0:
                    return 'K';
                case 1:
                    return 'L';
                case 2:
                    return 'M';
                case 3:
                    return 'N';
                case 4:
                    return 'O';
                case 5:
                    return 'P';
                case 6:
                    return 'Q';
                case 7:
                    return 'R';
                case 8:
                    return 'S';
                case 9:
                    return 'T';
            }
            return ' ';
        } else if (y == 2) {
            switch (x) {
                case 0:
                    return 'U';
                case 1:
                    return 'V';
                case 2:
                    return 'W';
                case 3:
                    return 'X';
                case 4:
                    return 'Y';
                case 5:
                    return 'Z';
                case 6:
                    return '*';
                case 7:
                    return '#';
                case 8:
                    return '@';
                case 9:
                    return '0';
            }
            return ' ';
        } else {
            switch (x) {
                case 0:
                    return '1';
                case 1:
                    return '2';
                case 2:
                    return '3';
                case 3:
                    return '4';
                case 4:
                    return '5';
                case 5:
                    return '6';
                case 6:
                    return '7';
                case 7:
                    return '8';
                case 8:
                    return '9';
                case 9:
                    return ' ';
            }
            return ' ';
        }
    }

    /**
     * Ticks every 80 ms until running is cleared. Once 80 ms have passed since the last paint, it
     * advances the main menu animation, or on help and credits scrolls two lines per tick while a
     * direction key has been held over 200 ms. Any other state just clears animPaused.
     */
    public final void run() {
        if (integrityCode11 != ChecksumTable.values[11]) {
            return;
        }
        while (running) {
            long now = System.currentTimeMillis();

            // Because paint resets lastPaintTime, repaints caused by key handling push this tick
            // back.
            if (now - lastPaintTime >= 80) { // repaint

                if (screenState == 9 && !animPaused) { // animated main menu
                    // animFrame cycles 0..6 for the 7 flame frames. blinkFrame cycles 0..15, and
                    // drawMainMenu switches the figure at 11, so one pose shows for 11 ticks and the
                    // other for 5.
                    animFrame = (byte) ((animFrame + 1) % 7);
                    blinkFrame = (byte) ((blinkFrame + 1) % 16);
                    repaint();
                    serviceRepaints();
                } else if (screenState == 1) // auto-scrolling help text
                {
                    if (scrollUpHeld && System.currentTimeMillis() - keyHeldSince > 200) {
                        if (textScroll > 0) {
                            // Stepping up stops at 0: an offset of 1 moves by one line only.
                            if (textScroll > 1) {
                                textScroll -= 2;
                            } else {
                                textScroll--;
                            }
                            repaint();
                            serviceRepaints();
                        }
                    } else if (scrollDownHeld && System.currentTimeMillis() - keyHeldSince > 200) {
                        // Stepping down moves by one line when one line from the limit, so the
                        // offset never passes textLength - visibleRows. With textLength 30 and
                        // visibleRows 15, an offset of 14 goes to 15 and stops there.
                        if (textScroll < (textLength - visibleRows)) {
                            if (textScroll < (textLength - visibleRows) - 1) {
                                textScroll += 2;
                            } else {
                                textScroll++;
                            }
                            repaint();
                            serviceRepaints();
                        }
                    }
                } else if (screenState == 5) // auto-scrolling credits
                {
                    if (scrollUpHeld && System.currentTimeMillis() - keyHeldSince > 200) {
                        if (listScroll > 0) {
                            if (listScroll > 1) {
                                listScroll -= 2;
                            } else {
                                listScroll--;
                            }
                            repaint();
                            serviceRepaints();
                        }
                    } else if (scrollDownHeld && System.currentTimeMillis() - keyHeldSince > 200) {
                        // The credits use the same two-line stepping and bounds, with listScroll
                        // and listLength.
                        if (listScroll < (listLength - visibleRows)) {
                            if (listScroll < (listLength - visibleRows) - 1) {
                                listScroll += 2;
                            } else {
                                listScroll++;
                            }
                            repaint();
                            serviceRepaints();
                        }
                    }
                } else {
                    animPaused = false;
                }

            }

            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
    }

    // adding a dynamic softkey label to the canvas
    public final void addCommand(Command command) {
        // Overrides Displayable.addCommand without calling the superclass, so no system command
        // appears and the label is only stored for drawing. OK types set the left label and CANCEL
        // types the right one, replacing the previous label of that type; other types are ignored.
        if (integrityCode11 != ChecksumTable.values[11]) {
            return;
        }

        if (command.getCommandType() == Command.OK) {
            leftLabel = command.getLabel();
            return;
        }
        if (command.getCommandType() == Command.CANCEL) {
            rightLabel = command.getLabel();
        }
    }

    // removing a dynamic softkey label from the canvas
    public final void removeCommand(Command command) {
        // Clears by type, not by identity: removing any OK command empties the left label, even if
        // a different OK command set it.
        if (integrityCode9 != ChecksumTable.values[9]) {
            return;
        }

        if (command.getCommandType() == Command.OK) {
            leftLabel = null;
            return;
        }
        if (command.getCommandType() == Command.CANCEL) {
            rightLabel = null;
        }
    }

    // handling dynamic softkeys
    public final void onMenuCommand(Command c, Displayable d) {
        // Handles a softkey or select key passed on by keyPressed. confirmCommand, deleteCommand
        // and upCommand mean accept; backCommand, saveCommand and downCommand mean back. What each
        // does depends on screenState. Unless the app is closing or the game resumes, it then
        // waits out the rest of the 80 ms since the last paint and repaints.
        if (integrityCode11 != ChecksumTable.values[11]) {
            return;
        }

        boolean skipRepaint = false;

        if (c == confirmCommand || c == deleteCommand || c == upCommand) { // ok/select/delete
            switch (screenState) {
                case 3: // name entry
                    // Typing writes the selected key into the cursor slot and advances. At the
                    // last slot the cursor stays, so later keys overwrite that slot.
                    if (cursorRow != 4) { // char selected
                        if (nameCursor < GameLogic.playerName.length) {
                            GameLogic.playerName[nameCursor] = keyChar(cursorColumn, cursorRow);
                            if (nameCursor < GameLogic.playerName.length - 1) {
                                nameCursor++;
                            }
                        }
                    } else { // delete button
                        // Before the last slot, a delete steps back (not below 0) and clears the
                        // slot it lands on. At the last slot it clears in place, unless that slot
                        // is already blank, in which case it steps back first. With nine slots and
                        // a name ending in 'X', the first delete clears slot 8 and the next clears
                        // slot 7.
                        if (nameCursor >= 0) {
                            if (nameCursor != GameLogic.playerName.length - 1) {
                                if (nameCursor > 0) {
                                    nameCursor--;
                                }
                                GameLogic.playerName[nameCursor] = ' ';
                            } else {
                                if (GameLogic.playerName[nameCursor] == ' ') {
                                    nameCursor--;
                                }
                                GameLogic.playerName[nameCursor] = ' ';
                            }
                        }
                    }
                    break;

                case 4: // options
                    // Turning sound on also turns music on. optionIndex 1 re-applies the current
                    // sound setting, and 2 toggles hints. GameLogic.saveScores runs only when the
                    // screen is left.
                    if (optionIndex == 0) { // toggle sound
                        GameLogic.setSoundEnabled(!GameLogic.soundEnabled);
                        if (GameLogic.soundEnabled) {
                            GameLogic.setMusicEnabled(true);
                        }
                    } else if (optionIndex == 1) {
                        GameLogic.setSoundEnabled(GameLogic.soundEnabled);
                    } else if (optionIndex == 2) {
                        GameLogic.hintsEnabled = !GameLogic.hintsEnabled;
                    }
                    break;

                case 7: // exit confirmed
                    // Stops the music, ends run's loop and asks the MIDlet to destroy itself. A
                    // MIDletStateChangeException is ignored, and no repaint follows.
                    GameLogic.setMusicEnabled(false);

                    running = false;

                    skipRepaint = true;
                    try {
                        BelraLor_2.midlet.destroyApp(false);
                    } catch (MIDletStateChangeException e) {}
                    break;

                case 9: // main menu
                    if (menuIndex == 0) { // play game

                        // Clearing running ends this canvas's thread. GameLogic loading then
                        // starts, and the loading screen shows with a blank left label.
                        running = false;
                        GameLogic.setMusicEnabled(false);
                        GameLogic.startLoading();

                        screenState = 0;
                        removeCommand(confirmCommand);
                        addCommand(blankCommand);
                    } else if (menuIndex == 1) { // high scores
                        // Opens the list at the player's last rank, or at the top when
                        // lastScoreRank is negative.
                        if (GameLogic.lastScoreRank < 0) {
                            listIndex = 0;
                        } else {
                            listIndex = GameLogic.lastScoreRank;
                        }
                        screenState = 2;
                        removeCommand(confirmCommand);
                        addCommand(backCommand);
                    } else if (menuIndex == 2) { // name entry
                        screenState = 3;
                        removeCommand(confirmCommand);
                        addCommand(saveCommand);
                        addCommand(deleteCommand);
                    } else if (menuIndex == 3) { // options
                        // Options keeps the left label from confirmCommand and sets saveCommand as
                        // the right one.
                        optionIndex = 0;
                        screenState = 4;
                        addCommand(saveCommand);
                    } else if (menuIndex == 4) { // help
                        screenState = 1;
                        removeCommand(confirmCommand);
                        addCommand(backCommand);
                    } else if (menuIndex == 5) { // credits
                        screenState = 5;
                        removeCommand(confirmCommand);
                        addCommand(backCommand);
                    } else if (menuIndex == 6) { // leave
                        screenState = 7;
                        removeCommand(confirmCommand);
                        addCommand(upCommand);
                        addCommand(downCommand);
                    }
                    break;

                default:
                    break;
            }
        } else if (c == backCommand || c == saveCommand || c == downCommand) { // back/cancel
            switch (screenState) {
                case 1: // help
                    // With canContinue set, back hands control to BelraLor_2.resumeGame and skips
                    // the repaint. Otherwise it returns to the menu with the scroll reset to the
                    // top.
                    if (!canContinue) {
                        screenState = 9;
                        textScroll = 0;
                        removeCommand(backCommand);
                        addCommand(confirmCommand);
                    } else {
                        skipRepaint = true;
                        BelraLor_2.resumeGame();
                    }
                    break;

                case 2: // high scores
                    screenState = 9;
                    removeCommand(backCommand);
                    addCommand(confirmCommand);
                    break;

                case 3: // name entry, some names switch the color scheme
                    // These two checks must stay in this order, because the second restores the
                    // default colors only when the first left rolesSwapped false. Both names
                    // select the same alternate colors. A name matches only when
                    // GameLogic.playerName holds exactly those nine characters. The menu then
                    // returns and GameLogic.saveScores runs.
                    if (String.valueOf(GameLogic.playerName).equals("**ROBIN**")) {
                        GameLogic.rolesSwapped = true;
                        backgroundColor = 1948180;
                        highlightColor = 2347031;
                        borderColor = 419593;
                    } else {
                        GameLogic.rolesSwapped = false;
                        backgroundColor = 9222676;
                        highlightColor = 10407959;
                        borderColor = 4482822;
                    }

                    if (String.valueOf(GameLogic.playerName).equals("*CAMPINO*")) {
                        GameLogic.carsBurnable = true;
                        backgroundColor = 1948180;
                        highlightColor = 2347031;
                        borderColor = 419593;
                    } else {
                        GameLogic.carsBurnable = false;
                        if (!GameLogic.rolesSwapped) {
                            backgroundColor = 9222676;
                            highlightColor = 10407959;
                            borderColor = 4482822;
                        }
                    }
                    screenState = 9;
                    removeCommand(saveCommand);
                    removeCommand(deleteCommand);
                    addCommand(confirmCommand);
                    GameLogic.saveScores();
                    break;

                case 4: // options
                    // Only the right label is removed; the left label still holds the confirm
                    // label, which options never cleared.
                    screenState = 9;
                    removeCommand(saveCommand);
                    GameLogic.saveScores();
                    break;

                case 5: // credits
                    if (!canContinue) {
                        screenState = 9;
                        listScroll = 0;
                        removeCommand(backCommand);
                        addCommand(confirmCommand);
                    } else {
                        skipRepaint = true;
                        BelraLor_2.resumeGame();
                    }
                    break;

                case 7: // exit cancelled
                    screenState = 9;
                    removeCommand(upCommand);
                    removeCommand(downCommand);
                    addCommand(confirmCommand);
                    break;

                default:
                    break;
            }
        }

        // Sleeping for the rest of 80 ms since the last paint keeps command-driven repaints no
        // faster than run's tick.
        if (!skipRepaint) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastPaintTime;
            if (elapsed < 80) {
                try {
                    Thread.sleep(80 - elapsed);
                } catch (InterruptedException e) {}
            }
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Turns raw key codes into commands and navigation. Softkeys and FIRE or 5 go to onMenuCommand
     * and return. Other keys change the current screen's selection or scroll, and the canvas then
     * repaints.
     */
    public final void keyPressed(int keyCode) {
        if (integrityCode9 != ChecksumTable.values[9]) {
            return;
        }

        int action = 0;

        // Softkeys (-6 left, -7 right) and -5 (select) skip getGameAction, which may throw for
        // codes that are not valid keys.
        if (keyCode != -6 && keyCode != -7 && keyCode != -5) {
            action = getGameAction(keyCode);
        } else if (keyCode == -5) {
            action = Canvas.FIRE;
        }

        // softkeys
        if (keyCode == -6) { // left softkey
            // On name entry, the left softkey and FIRE send deleteCommand, which onMenuCommand
            // treats as accept: it types the selected key or, on the delete bar, deletes. The
            // right softkey sends saveCommand there and backCommand elsewhere.
            if (screenState != 3) {
                onMenuCommand(confirmCommand, null);
            } else {
                onMenuCommand(deleteCommand, null);
            }
            return;
        }
        if (keyCode == -7) { // right softkey
            if (screenState != 3) {
                onMenuCommand(backCommand, null);
            } else {
                onMenuCommand(saveCommand, null);
            }
            return;
        }
        if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            if (screenState != 3) {
                onMenuCommand(confirmCommand, this);
            } else {
                onMenuCommand(deleteCommand, this);
            }
            return;
        }

        switch (screenState) {
            case 1: // help
                // A press scrolls one line at once and arms the hold timer that run uses for
                // faster scrolling.
                if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    if (textScroll > 0) {
                        textScroll--;
                    }
                    scrollUpHeld = true;
                    scrollDownHeld = false;
                    keyHeldSince = System.currentTimeMillis();
                } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    if (textScroll < textLength - visibleRows) {
                        textScroll++;
                    }
                    scrollUpHeld = false;
                    scrollDownHeld = true;
                    keyHeldSince = System.currentTimeMillis();
                }
                break;

            case 2: // high scores
                // Up and down wrap around the high score list.
                if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    listIndex--;
                    if (listIndex < 0) {
                        listIndex = (byte) (GameLogic.scoreNames.size() - 1);
                    }
                } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    listIndex++;
                    if (listIndex >= GameLogic.scoreNames.size()) {
                        listIndex = 0;
                    }
                }
                break;

            case 3: // name entry
                // Up and down cycle rows 0 to 4 with wrap. Left and right walk the keys in reading
                // order, with the delete bar between the last key and the first. Left at (0, 2)
                // goes to (9, 1), right on the delete bar goes to (0, 0), and left on the delete
                // bar goes to (9, 3).
                if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    if (cursorRow > 0) {
                        cursorRow--;
                    } else {
                        cursorRow = 4;
                    }
                } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    if (cursorRow < 4) {
                        cursorRow++;
                    } else {
                        cursorRow = 0;
                    }
                }

                if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                    if (cursorColumn > 0) {
                        if (cursorRow != 4) {
                            cursorColumn--;
                        } else { // from the delete button to the last key
                            cursorRow--;
                            cursorColumn = 9;
                        }
                    } else if (cursorRow > 0) {
                        cursorRow--;
                        cursorColumn = 9;
                    } else {
                        cursorRow = 4;
                    }
                } else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                    if (cursorColumn < 9 && cursorRow != 4) {
                        cursorColumn++;
                    } else if (cursorRow < 4) {
                        cursorRow++;
                        cursorColumn = 0;
                    } else {
                        cursorRow = 0;
                        cursorColumn = 0;
                    }
                }
                break;

            case 4: // options
                // Both directions switch between the two rows, 0 and 2.
                if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    if (optionIndex == 0) {
                        optionIndex = 2;
                    } else {
                        optionIndex = 0;
                    }
                } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    if (optionIndex == 0) {
                        optionIndex = 2;
                    } else {
                        optionIndex = 0;
                    }
                }
                break;

            case 5: // credits
                if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    if (listScroll > 0) {
                        listScroll--;
                    }
                    scrollUpHeld = true;
                    scrollDownHeld = false;
                    keyHeldSince = System.currentTimeMillis();
                } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    if (listScroll < listLength - visibleRows) {
                        listScroll++;
                    }
                    scrollUpHeld = false;
                    scrollDownHeld = true;
                    keyHeldSince = System.currentTimeMillis();
                }
                break;

            case 9: // main menu
                // Up and down wrap over GameLogic.menuLabels.
                if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = (byte) (GameLogic.menuLabels.length - 1);
                    }
                } else if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    menuIndex++;
                    if (menuIndex >= GameLogic.menuLabels.length) {
                        menuIndex = 0;
                    }
                }
                break;

            default:
                break;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Ends auto-scrolling in the released direction and resets the hold time. The other
     * direction's flag is left as it is.
     */
    public final void keyReleased(int keyCode) {
        if (integrityCode13 != ChecksumTable.values[13]) {
            return;
        }

        // cancel auto-scrolling; softkeys and select skip getGameAction, as in keyPressed
        int action = 0;
        if (keyCode != -6 && keyCode != -7 && keyCode != -5) {
            action = getGameAction(keyCode);
        }
        if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            scrollUpHeld = false;
            keyHeldSince = 0;
            return;
        }
        if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            scrollDownHeld = false;
            keyHeldSince = 0;
        }
    }

    /**
     * Nothing else happens when the canvas is shown; repainting is driven by run and the key
     * handlers.
     */
    protected final void showNotify() {
        if (integrityCode13 != ChecksumTable.values[13]) {
            return;
        }
    }

    /**
     * When BelraLor_2.transitioning is set, hiding the canvas clears it; otherwise hiding has no
     * effect.
     */
    protected final void hideNotify() {
        if (integrityCode8 != ChecksumTable.values[8]) {
            return;
        }
        if (!BelraLor_2.transitioning) {
            return;
        }
        BelraLor_2.transitioning = false;
    }
}
