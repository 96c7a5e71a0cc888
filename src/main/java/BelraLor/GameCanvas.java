/*
 * Runs a full-screen chase game on its own thread. Each pass of run eases a view over a 1376 by
 * 960 pixel map toward the player and updates the player, seven enemies and a linked list of
 * shots. It also scans the block and window tables for pickups, targets and shot hits, and paints
 * the map, the sprites and an 11 pixel HUD strip. All state lives in static fields shared by the
 * loop thread, paint and the key handlers. Handlers and game code set request flags, and run
 * applies them at the end of each pass to move screenState between play, a menu, a message box,
 * two text screens and a blank screen. The constructor creates the four commands that initLevel
 * needs, initLevel rebuilds the level and asks for play, and startThread launches the loop.
 */
package BelraLor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ChecksumTable;

/**
 * The canvas is its own Runnable: startThread hands it to a new Thread whose run loop owns timing
 * and state changes. The platform calls paint and the key methods, and both sides share data only
 * through the static fields below.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * blockXs, blockYs, blockTypes and blockHit are parallel tables with 232 entries sharing one
     * index. checkBlockCollisions stops at the first entry lying far enough below the view, so new
     * entries must keep the rough top-to-bottom order by y.
     */
    private static final short[] blockXs = {279, 657, 1163, 1179, 1195, 335, 45, 244, 677, 1076, 455, 1273, 1289, 1257, 887, 288, 496, 1120, 34, 242, 450, 658, 1074, 80, 704, 912, 866, 112, 368, 808, 1304, 752, 321, 15, 80, 242, 450, 866, 1074, 1282, 34, 288, 496, 704, 912, 1120, 658, 466, 866, 1306, 1216, 575, 1216, 783, 1217, 119, 323, 339, 896, 290, 40, 704, 242, 658, 866, 80, 288, 496, 912, 1120, 450, 1074, 1282, 712, 984, 120, 920, 752, 169, 682, 288, 496, 1120, 242, 450, 1074, 1282, 80, 912, 866, 991, 74, 249, 882, 1239, 1320, 87, 1120, 450, 1282, 392, 1193, 523, 539, 496, 1058, 385, 1031, 1025, 249, 1120, 1282, 103, 801, 753, 649, 705, 601, 553, 849, 505, 529, 577, 625, 729, 777, 825, 1146, 249, 378, 80, 288, 242, 136, 320, 176, 1199, 80, 288, 242, 378, 250, 529, 577, 625, 729, 777, 825, 535, 951, 505, 553, 601, 649, 705, 753, 801, 849, 921, 953, 1033, 937, 679, 1043, 1059, 1120, 1282, 1256, 792, 936, 1001, 386, 728, 1343, 1282, 496, 704, 912, 658, 450, 866, 1231, 872, 666, 1199, 250, 1185, 1169, 50, 874, 665, 921, 299, 496, 912, 34, 450, 866, 80, 288, 704, 242, 658, 1282, 552, 568, 1088, 120, 960, 392, 1152, 993, 769, 153, 1201, -21, -21, 474, 1335, 80, 704, 34, 658, 866, 1282, 912, 1284, 877, 660, 53, 695, 39};
    /**
     * Each y is an entry's top edge in map pixels. checkBlockCollisions begins its scan at index
     * (22 * viewY - 300) / 100, so an entry that can still reach into the view must not sit before
     * that index; with viewY 500 the scan starts at entry 107.
     */
    private static final short[] blockYs = {-39, -25, 3, 3, 3, 26, 4, 4, 4, 4, -9, 22, 22, 22, 1, 24, 24, 24, 25, 25, 25, 25, 25, 25, 25, 25, 25, 35, 35, 35, 35, 35, 35, 41, 64, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 80, 88, 88, 131, 162, 155, 170, 171, 194, 195, 195, 203, 232, 211, 232, 233, 233, 233, 233, 233, 233, 233, 233, 233, 233, 233, 243, 243, 241, 241, 243, 243, 272, 272, 272, 272, 273, 273, 273, 273, 273, 273, 273, 290, 304, 302, 318, 354, 403, 434, 441, 441, 441, 451, 451, 443, 443, 465, 465, 470, 482, 452, 478, 480, 481, 498, 476, 476, 476, 476, 476, 476, 476, 476, 484, 484, 484, 484, 484, 484, 520, 526, 545, 545, 545, 545, 553, 555, 555, 570, 584, 584, 585, 585, 608, 580, 580, 580, 580, 580, 580, 618, 618, 588, 588, 588, 588, 588, 588, 588, 588, 588, 588, 588, 596, 647, 627, 627, 649, 649, 657, 659, 659, 659, 696, 683, 665, 689, 689, 689, 689, 689, 689, 689, 722, 763, 800, 802, 808, 798, 798, 824, 824, 830, 835, 835, 856, 856, 857, 857, 857, 857, 857, 857, 857, 857, 857, 867, 867, 867, 865, 865, 867, 867, 867, 867, 867, 867, 860, 874, 904, 906, 896, 896, 897, 897, 897, 897, 897, 924, 924, 924, 924, 953, 953};
    /**
     * Types are tested by exact values and bit masks in a fixed order in hitBlock,
     * checkBlockCollisions and drawSprites, so a new value must land in the matching branch of all
     * three.
     */
    public static final short[] blockTypes = {1027, 1027, 4611, 4611, 4611, 260, 1026, 1026, 1026, 1026, 1027, 4225, 4225, 4227, 1027, 4610, 4610, 4610, 513, 513, 513, 513, 513, 514, 514, 514, 4609, 4354, 4354, 4354, 4354, 4107, 4130, 1027, 4610, 513, 513, 513, 513, 513, 513, 514, 514, 514, 514, 514, 4609, 259, 259, 259, 4105, 260, 4106, 260, 4130, 260, 4611, 4611, 4162, 259, 4162, 4610, 513, 513, 513, 514, 514, 514, 514, 514, 4609, 4609, 4609, 4354, 4354, 4353, 4353, 4114, 4129, 259, 4610, 4610, 4610, 513, 513, 513, 513, 514, 514, 4609, 260, 259, 4227, 259, 260, 4161, 260, 514, 4609, 4609, 4354, 4132, 4611, 4611, 514, 4609, 4228, 260, 1025, 4227, 4610, 513, 260, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 259, 4225, 513, 514, 514, 4609, 4353, 4105, 4107, 260, 4610, 4610, 513, 513, 259, 1025, 1025, 1025, 1025, 1025, 1025, 260, 260, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 1025, 259, 4611, 4611, 514, 4609, 4353, 4106, 4113, 4130, 259, 4114, 1027, 513, 514, 514, 514, 4609, 4609, 4609, 260, 4162, 259, 260, 259, 4225, 4226, 259, 259, 4226, 4611, 4611, 4610, 4610, 513, 513, 513, 514, 514, 514, 4609, 4609, 4609, 4354, 4354, 4354, 4353, 4353, 4105, 4107, 4129, 4130, 4131, 4131, 1026, 1026, 259, 260, 4610, 4610, 513, 513, 513, 513, 514, 1026, 1026, 1026, 1026, 1027, 1027};
    /**
     * initLevel allocates it with 232 entries and clears it on later levels. An entry turns true
     * when hitBlock scores it or when a 260 pickup is collected. A hit entry is no longer taken as
     * a target, and drawSprites switches some kinds to hit frames and overlays.
     */
    public static boolean[] blockHit = null;
    /**
     * windowXs, windowYs and windowTypes are parallel tables of 66 entries ordered by y.
     * checkWindowCollisions relies on that order for its start indexes and its early return.
     */
    public static final short[] windowXs = {944, 960, 976, 992, 1008, 152, 168, 200, 216, 376, 392, 424, 736, 768, 816, 1032, 1048, 1152, 520, 544, 600, 624, 1144, 1176, 1192, 392, 1256, 320, 112, 128, 144, 160, 200, 216, 200, 216, 336, 384, 1216, 1248, 1264, 736, 768, 784, 824, 840, 528, 552, 568, 584, 112, 128, 144, 176, 944, 968, 984, 1000, 1008, 1032, 1056, 1064, 1080, 1104, 1120, 1144};
    public static final short[] windowYs = {208, 208, 208, 208, 208, 216, 216, 216, 216, 216, 216, 216, 216, 216, 216, 216, 216, 216, 216, 216, 216, 216, 416, 416, 416, 424, 432, 528, 528, 528, 528, 528, 528, 528, 784, 784, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 840, 848, 848, 848, 848, 848, 848, 848, 848, 848, 848, 848, 848};
    /**
     * Not final because the low two bits count hits taken: initLevel clears them and
     * checkWindowCollisions raises them. The rest of the value picks the kind: below 12, 12 to 15,
     * 16 to 23, and 24 and up.
     */
    public static byte[] windowTypes = {12, 12, 12, 12, 12, 8, 8, 8, 8, 8, 8, 8, 40, 24, 32, 8, 8, 12, 40, 40, 40, 40, 8, 8, 8, 32, 16, 24, 8, 8, 8, 8, 8, 8, 8, 8, 40, 40, 8, 8, 8, 8, 8, 8, 8, 8, 12, 12, 12, 32, 8, 8, 8, 8, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
    /**
     * The five sprites are cut from GameLogic.burnImage on the first initLevel call and kept for
     * later levels. run advances the four flame sprites every frame of play, and drawSprites
     * places them over hit entries.
     */
    public static AnimatedSprite largeFlameSprite = null;
    public static AnimatedSprite tallFlameSprite = null;
    public static AnimatedSprite smallFlameSprite = null;
    public static AnimatedSprite tinyFlameSprite = null;
    /**
     * Painted only at game over by arrest, at Player2's position; its anchor is set to 12, 20 when
     * it is created.
     */
    public static AnimatedSprite arrestSprite = null;
    /**
     * Built once with the first level's view size, so later changes to viewWidth or viewHeight do
     * not resize it; drawing goes through TileMapRenderer's static methods.
     */
    public static TileMapRenderer background = null;
    /**
     * Every initLevel call creates a new player and a new seven-entry enemies array; run,
     * markEnemiesInView and drawSprites index enemies 0 to 6 directly.
     */
    public static Player2 player = null;
    public static Ghost[] enemies = null;
    /**
     * Head of a singly linked list joined by next, or null with no shots; initLevel drops the
     * list. run updates each shot, checkWindowCollisions tests the shots in state 0 and
     * drawSprites paints them.
     */
    public static Shot shots = null;
    /**
     * The two collision passes refill these every frame, and drawWindows and drawSprites read them.
     * Each index list holds 30 entries, so at most 30 of each kind can be in view at once.
     */
    public static int visibleBlockCount = 0;
    public static int visibleWindowCount = 0;
    public static int[] visibleBlockIdx = null;
    public static int[] visibleWindowIdx = null;
    /**
     * Top-left corner of the view in map pixels. run eases it toward the player and then clamps it
     * to 0 through 1376 - viewWidth and 0 through 960 - viewHeight.
     */
    public static int viewX = 0;
    public static int viewY = 0;
    /**
     * The view is the screen minus the 11 pixel HUD strip at the top, so a 176 by 208 screen gives
     * a 176 by 197 view; paint shifts the map down 11 pixels to match.
     */
    public static int viewWidth = 0;
    public static int viewHeight = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * keyPressed sets these and clears the opposite direction; keyReleased clears them and picks
     * moveDirection from whichever stay set.
     */
    public static boolean upHeld = false;
    public static boolean rightHeld = false;
    public static boolean downHeld = false;
    public static boolean leftHeld = false;
    public static boolean fireHeld = false;
    /**
     * Written by the key handlers: 0 up, 1 right, 2 down, 3 left, 4 fire and 5 no key; it starts
     * at 5.
     */
    public static byte moveDirection = 5;
    /**
     * scoreDelta holds the latest award, which drawHud shows above the player for 1500 ms after
     * lastScoreTime and then zeroes. bonusCount selects the glyph in the bonus pop-up and is
     * cleared when that pop-up ends.
     */
    public static int scoreDelta = 0;
    public static int bonusCount = 0;
    public static int score = 0;
    /**
     * lastSecondsDigit caches the clock's seconds digit, lastTensDigit its tens of seconds and
     * lastMinutesDigit its minutes. A value of -1 forces a redraw.
     */
    public static int lastSecondsDigit = -1;
    public static int lastTensDigit = -1;
    public static int lastMinutesDigit = -1;
    /**
     * Timestamps taken from frameTime that start HUD pop-ups, with 0 meaning none. drawHud tests
     * the time bonus first, then lastBonusTime, then lastScoreTime, so only one pop-up shows at a
     * time and a lower one is not drawn while a higher one runs.
     */
    public static long lastTimeBonusTime = 0L;
    public static long lastScoreTime = 0L;
    public static long lastBonusTime = 0L;
    /**
     * drawHud repaints a HUD part only while its flag is set and then clears that flag;
     * redrawBackground repaints the whole strip and sets the other flags along with it.
     */
    public static boolean redrawTime = true;
    public static boolean redrawAmmo = true;
    public static boolean redrawLevel = true;
    public static boolean redrawScore = true;
    public static boolean redrawBackground = true;
    public static boolean arrestDrawn = false;
    public static boolean gameOver = false;
    /**
     * Each flag lets its hint show once. The code that shows a hint clears its flag, and initLevel
     * sets all eight again for a new level.
     */
    public static boolean spottedHintPending = true;
    public static boolean windowHintPending = true;
    public static boolean stoneHintPending = true;
    public static boolean startHintPending = true;
    public static boolean passageHintPending = true;
    public static boolean edgeHintPending = true;
    public static boolean coverHintPending = true;
    public static boolean moveHintPending = true;
    /**
     * Lines of the current message box. run sets messageDelay to 60 ms per character over all the
     * lines, and drawMessageBox stacks them 12 pixels apart; messageTop selects which tail graphic
     * and pointer height drawMessageBox uses.
     */
    public static String[] messageLines = null;
    public static boolean messageTop = true;
    public static long messageTime = 0L;
    public static int messageDelay = 0;
    /**
     * Time left in milliseconds, starting at 183000. run subtracts frameDelta on each frame of
     * play and ends the game at 0 or below, and a 260 pickup adds 15000. While timeLeft is above
     * 180000 on the first draw, drawHud shows 180 seconds.
     */
    public static int timeLeft = 183000;
    public static boolean firstTimeDraw = true;
    /**
     * frameTime is the start of the current loop pass and the clock for every timer in the class;
     * frameDelta is the clamped gap since the previous pass.
     */
    public static long frameTime = 0L;
    public static int frameDelta = 0;
    /**
     * run loops while running is true. requestExit and requestMenu set it false, which ends the
     * thread after that pass.
     */
    public static boolean running = false;
    public static Thread gameThread = null;
    /**
     * Highlighted menu row, from 0 to GameLogic.pauseLabels.length - 1, with wrap-around in
     * keyPressed. onCommand acts on it: 0 resumes, 1 restarts the level, 2 toggles sound, 3 and 4
     * switch BelraLor_2 screens, and 5 and 6 open the two text screens.
     */
    public static byte menuSelection = 0;
    /**
     * Labels drawn at the bottom corners of the text screens. addCommand sets them and
     * removeCommand clears them; null hides a label.
     */
    public static String leftCommandLabel = null;
    public static String rightCommandLabel = null;
    /**
     * Created once by the constructor. backCommand, selectCommand and startCommand are OK
     * commands, so they share leftCommandLabel; exitCommand is the only CANCEL command.
     */
    public static Command backCommand = null;
    public static Command exitCommand = null;
    public static Command selectCommand = null;
    public static Command startCommand = null;
    /**
     * In the menu state, run repaints only while needsRepaint is set and BelraLor_2.assetsLoaded
     * is false.
     */
    public static boolean needsRepaint = false;
    /**
     * While showingMessage is set, drawMenu redraws the game scene under the menu box;
     * messageFrames counts those paints and clears the flag after two.
     */
    public static boolean showingMessage = true;
    public static int messageFrames = 0;
    /**
     * 0 is play, 1 the menu, 2 a message box, 3 and 4 the two text screens and -1 a blank screen;
     * run and paint both branch on it. It starts at -1, so the first passes paint a blank screen
     * until a request changes it.
     */
    public static byte screenState = -1;
    /**
     * Requests are set by onCommand, by game code and by paint. run reads them after its frame
     * work and clears each one it applies, so state changes happen on the loop thread.
     */
    public static boolean requestInit = false;
    public static boolean requestMenu = false;
    public static boolean requestPause = false;
    public static boolean requestMessage = false;
    public static boolean requestGame = false;
    public static boolean requestHelp = false;
    public static boolean requestAbout = false;
    public static boolean requestExit = false;
    /**
     * Handshakes between run and paint. paint sets paintDone when it finishes and clears
     * repaintPending in the blank state, and run waits on these after asking for a repaint.
     */
    public static boolean repaintPending = false;
    public static boolean paintDone = false;
    /**
     * fpsCounter counts paints during play. It is reset together with secondStartTime once a
     * second has passed, and that reset also sets redrawTime so the clock is redrawn once a
     * second.
     */
    public static long secondStartTime = 0L;
    public static int fpsCounter = 0;
    /**
     * frameTime at the moment the game ended; paint times the closing animation from it.
     */
    public static long gameOverTime = 0L;
    // Each guarded method does nothing unless its key matches the entry in ChecksumTable.keys.
    public static int guardKey0 = 36794;
    public static int guardKey1 = 22566;
    public static int guardKey2 = 48710;
    public static int guardKey3 = 12892;
    public static int guardKey4 = 23830;
    public static int guardKey5 = 16531;
    public static int guardKey6 = 22109;
    public static int guardKey7 = 57742;

    /**
     * Rebuilds a level. It makes the sprites and the renderer once, creates a new player and seven
     * enemies, and clears the block and window tables, counters, HUD caches, hints and requests.
     * It then resets the timer to 183 seconds and sets requestGame so run switches to play. It is
     * reached through requestInit and needs GameLogic's images and the four commands the
     * constructor creates.
     */
    public final void initLevel() {
        if (guardKey0 != ChecksumTable.keys[0]) {
            return;
        }
        screenWidth = GameLogic.screenWidth;
        screenHeight = GameLogic.screenHeight;
        if (largeFlameSprite == null) {
            largeFlameSprite = new AnimatedSprite(GameLogic.burnImage, 30, 40, 0, 0, 5);
        }
        if (tallFlameSprite == null) {
            tallFlameSprite = new AnimatedSprite(GameLogic.burnImage, 16, 40, 0, 64, 5);
        }
        if (smallFlameSprite == null) {
            smallFlameSprite = new AnimatedSprite(GameLogic.burnImage, 12, 16, 80, 64, 6);
        }
        if (tinyFlameSprite == null) {
            tinyFlameSprite = new AnimatedSprite(GameLogic.burnImage, 8, 13, 80, 80, 7);
        }
        if (arrestSprite == null) {
            arrestSprite = new AnimatedSprite(GameLogic.burnImage, 24, 24, 0, 40, 5);
            arrestSprite.setAnchor(12, 20);
        }
        // With GameLogic.rolesSwapped set the images swap: the player uses the police image and
        // the enemies use the player image.
        if (!GameLogic.rolesSwapped) {
            player = new Player2(GameLogic.playerImage);
            enemies = new Ghost[7];
            // The seven start points and the byte argument are the same in both branches; only the
            // image differs.
            enemies[0] = new Ghost(GameLogic.policeImage, 692, 564, (byte) 2);
            enemies[1] = new Ghost(GameLogic.policeImage, 40, 272, (byte) 1);
            enemies[2] = new Ghost(GameLogic.policeImage, 40, 584, (byte) 1);
            enemies[3] = new Ghost(GameLogic.policeImage, 1272, 648, (byte) 3);
            enemies[4] = new Ghost(GameLogic.policeImage, 1267, 108, (byte) 2);
            enemies[5] = new Ghost(GameLogic.policeImage, 691, 60, (byte) 2);
            enemies[6] = new Ghost(GameLogic.policeImage, 905, 904, (byte) 0);
        } else {
            player = new Player2(GameLogic.policeImage);
            enemies = new Ghost[7];
            enemies[0] = new Ghost(GameLogic.playerImage, 692, 564, (byte) 2);
            enemies[1] = new Ghost(GameLogic.playerImage, 40, 272, (byte) 1);
            enemies[2] = new Ghost(GameLogic.playerImage, 40, 584, (byte) 1);
            enemies[3] = new Ghost(GameLogic.playerImage, 1272, 648, (byte) 3);
            enemies[4] = new Ghost(GameLogic.playerImage, 1267, 108, (byte) 2);
            enemies[5] = new Ghost(GameLogic.playerImage, 691, 60, (byte) 2);
            enemies[6] = new Ghost(GameLogic.playerImage, 905, 904, (byte) 0);
        }
        // Reset runs after every object exists, because the view set-up below reads Player2.posX
        // and posY.
        Player2.reset();
        enemies[0].reset();
        enemies[1].reset();
        enemies[2].reset();
        enemies[3].reset();
        enemies[4].reset();
        enemies[5].reset();
        enemies[6].reset();
        // Clearing the list head drops any shots left from an earlier level.
        shots = null;
        // The view starts one screen further up and left than centred, so the run loop's clamp and
        // easing give a short pan at the start. With a 176 pixel wide screen and posX 600, viewX
        // starts at 336 instead of 512.
        viewX = Player2.posX - screenWidth / 2 - screenWidth;
        viewY = Player2.posY - screenHeight / 2 - screenHeight;
        viewWidth = screenWidth;
        viewHeight = screenHeight - 11;
        if (background == null) {
            background = new TileMapRenderer(viewWidth, viewHeight);
        }
        TileMapRenderer.initTileMap();
        // On later levels the 232-entry table is kept and cleared rather than reallocated.
        if (blockHit != null) {
            for (int index = 0; index < 232; index++) {
                blockHit[index] = false;
            }
        } else {
            blockHit = new boolean[232];
        }
        // Masking with 0xfc drops the hit count in the low two bits, so every window starts
        // undamaged; 11 becomes 8.
        for (int index = 0; index < 66; ++index) {
            windowTypes[index] = (byte) (windowTypes[index] & 0xfc);
        }
        visibleBlockCount = 0;
        visibleWindowCount = 0;
        // The two index lists are allocated once with 30 slots each; only their counts are reset
        // here.
        if (visibleBlockIdx == null) {
            visibleBlockIdx = new int[30];
        }
        if (visibleWindowIdx == null) {
            visibleWindowIdx = new int[30];
        }
        scoreDelta = 0;
        bonusCount = 0;
        score = 0;
        // Setting the cached clock digits to -1 makes drawHud redraw all three on the first frame.
        lastSecondsDigit = -1;
        lastTensDigit = -1;
        lastMinutesDigit = -1;
        lastTimeBonusTime = 0L;
        lastScoreTime = 0L;
        lastBonusTime = 0L;
        redrawTime = true;
        redrawAmmo = true;
        redrawScore = true;
        redrawBackground = true;
        redrawLevel = true;
        gameOver = false;
        gameOverTime = 0L;
        arrestDrawn = false;
        spottedHintPending = true;
        windowHintPending = true;
        stoneHintPending = true;
        startHintPending = true;
        passageHintPending = true;
        edgeHintPending = true;
        coverHintPending = true;
        moveHintPending = true;
        requestInit = false;
        requestMenu = false;
        requestPause = false;
        requestMessage = false;
        requestGame = false;
        requestHelp = false;
        requestAbout = false;
        requestExit = false;
        paintDone = false;
        firstTimeDraw = true;
        // removeCommand clears slots by command type, so removing all four and adding startCommand
        // leaves startCommand's label in the left slot and no right label.
        removeCommand(backCommand);
        removeCommand(exitCommand);
        removeCommand(selectCommand);
        removeCommand(startCommand);
        addCommand(startCommand);
        System.gc();
        secondStartTime = 0L;
        fpsCounter = 0;
        timeLeft = 183000;
        // Taking frameTime here keeps the first frameDelta of the level from including the time
        // spent before the reset.
        frameTime = System.currentTimeMillis();
        secondStartTime = frameTime;
        GameLogic.setMusicEnabled(false);
        requestGame = true;
    }

    /**
     * Each call starts a new thread running run; that loop keeps going until requestExit or
     * requestMenu clears running.
     */
    public final void startThread() {
        if (guardKey7 != ChecksumTable.keys[7]) {
            return;
        }
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Scores block entry index as hit. It marks the entry, moves Player2.lastShotTime 500 ms ahead
     * and adds a type-dependent amount to score. Exact values and masks are tested in this order,
     * so a type matching several tests gets the first.
     */
    public static final void hitBlock(int index) {
        if (guardKey5 != ChecksumTable.keys[5]) {
            return;
        }
        short blockType = blockTypes[index];
        blockHit[index] = true;
        // Player2.lastShotTime is set 500 ms after frameTime here. checkBlockCollisions sets it to
        // frameTime when it picks a target, and keyReleased sets it 1100 ms before frameTime.
        Player2.lastShotTime = frameTime + 500L;
        // Worked values: 4227 fails the three exact tests and has bit 0x80, so it pays 5000. 4354
        // lacks bit 0x80 and matches exactly for 9500. 4130 lands on bit 0x20 for 17500 and 4105
        // on bit 8 for 22500. 4353 lands on the 0x1101 mask for 3250, 4162 on bit 0x40 for 30500
        // and 4113 on bit 0x10 for 12500.
        if (blockType == 4609) {
            scoreDelta = 1000;
            GameLogic.playSound((byte) 1);
        } else if (blockType == 4610) {
            scoreDelta = 1000;
            GameLogic.playSound((byte) 1);
        } else if (blockType == 4611) {
            scoreDelta = 7500;
            GameLogic.playSound((byte) 1);
        } else if ((blockType & 0x80) == 128) {
            scoreDelta = 5000;
            GameLogic.playSound((byte) 1);
        } else if (blockType == 4354) {
            scoreDelta = 9500;
            GameLogic.playSound((byte) 1);
        } else if ((blockType & 0x20) == 32) {
            scoreDelta = 17500;
            GameLogic.playSound((byte) 2);
        } else if ((blockType & 8) == 8) {
            scoreDelta = 22500;
            GameLogic.playSound((byte) 2);
        } else if ((blockType & 0x1101) == 4353) {
            scoreDelta = 3250;
            GameLogic.playSound((byte) 1);
        } else if ((blockType & 0x40) == 64) {
            scoreDelta = 30500;
            GameLogic.playSound((byte) 2);
        } else if ((blockType & 0x10) == 16) {
            scoreDelta = 12500;
            GameLogic.playSound((byte) 2);
        } else if (GameLogic.carsBurnable) {
            if (blockType == 1026) {
                scoreDelta = 50500;
                GameLogic.playSound((byte) 2);
            } else if (blockType == 1027) {
                scoreDelta = 50500;
                GameLogic.playSound((byte) 2);
            }
        }
        // Entries 50, 52 and 54 pay double. Entry 50 is kind 4105, so it scores 22500 * 2 = 45000;
        // entry 54 is kind 4130 and scores 35000.
        if (index == 50 || index == 52 || index == 54) {
            scoreDelta *= 2;
        }
        // The award is added to score, lastScoreTime starts drawHud's 1500 ms pop-up, and
        // redrawScore makes the HUD repaint its digits.
        score += scoreDelta;
        lastScoreTime = frameTime;
        redrawScore = true;
    }

    /**
     * Game loop body. Each pass measures the frame, does the work of the current screenState,
     * sleeps to pace itself and then applies pending requests. It returns once running is false.
     */
    public final void run() {
        if (guardKey4 != ChecksumTable.keys[4]) {
            return;
        }
        running = true;
        while (running) {
            long now;
            // The +1 keeps frameDelta above zero for back-to-back passes. A gap over 125 ms, or a
            // negative one as when the clock moves back, counts as 125 ms, so a stall takes at
            // most 125 ms off timeLeft. A 40 ms gap gives 41.
            frameDelta = (int) (((now = System.currentTimeMillis()) - frameTime) + 1L);
            if (frameDelta > 125 || frameDelta < 0) {
                frameDelta = 125;
            }
            frameTime = now;
            if (screenState == 0) {
                if (now - secondStartTime > 1000L) {
                    fpsCounter = 0;
                    secondStartTime = now;
                    redrawTime = true;
                }
                if (!gameOver) {
                    // The view size is read again from the screen size on every frame, with the
                    // HUD strip removed.
                    viewWidth = screenWidth;
                    viewHeight = screenHeight - 11;
                    // The view moves a sixth of the way toward a point 30 pixels ahead of the
                    // player's draw position in the facing direction. Example: facing 1 with drawX
                    // 600 and a 176 pixel view aims viewX at 600 - 88 + 30 = 542, so from 512 it
                    // steps (542 - 512) / 6 = 5. Integer division leaves a gap below 6 pixels
                    // unclosed, and a facing outside 0 to 3 leaves the view where it is.
                    switch (Player2.facing) {
                        case 0:
                            viewX += (player.drawX - viewWidth / 2 - viewX) / 6;
                            viewY += (player.drawY - 30 - viewHeight / 2 - viewY) / 6;
                            break;
                        case 1:
                            viewX += (player.drawX - viewWidth / 2 + 30 - viewX) / 6;
                            viewY += (player.drawY - viewHeight / 2 - viewY) / 6;
                            break;
                        case 2:
                            viewX += (player.drawX - viewWidth / 2 - viewX) / 6;
                            viewY += (player.drawY + 30 - viewHeight / 2 - viewY) / 6;
                            break;
                        case 3:
                            viewX += (player.drawX - viewWidth / 2 - 30 - viewX) / 6;
                            viewY += (player.drawY - viewHeight / 2 - viewY) / 6;
                            break;
                    }
                    // Clamping after easing keeps the view inside the 1376 by 960 map as long as
                    // the view is smaller than the map; an edge reached exactly is reset to the
                    // same value.
                    if (viewX < 0) {
                        viewX = 0;
                    }
                    if (viewY < 0) {
                        viewY = 0;
                    }
                    if (viewX + viewWidth >= 1376) {
                        viewX = 1376 - viewWidth;
                    }
                    if (viewY + viewHeight >= 960) {
                        viewY = 960 - viewHeight;
                    }
                    // checkBlockCollisions fills visibleBlockIdx and picks the target before the
                    // player updates. checkWindowCollisions runs after the shots move, so shots are
                    // tested at this frame's positions.
                    checkBlockCollisions();
                    player.update();
                    enemies[0].update();
                    enemies[1].update();
                    enemies[2].update();
                    enemies[3].update();
                    enemies[4].update();
                    enemies[5].update();
                    enemies[6].update();
                    // markEnemiesInView runs after the enemies move, so inView matches this
                    // frame's positions for drawSprites and drawHud.
                    markEnemiesInView();
                    if (shots != null) {
                        shots.update();
                        // The head is updated first, and the walk then updates each following shot
                        // through next.
                        Shot current = shots;
                        while (current != null && (current = current.next) != null) {
                            current.update();
                        }
                    }
                    checkWindowCollisions();
                    // gameOverTime is where paint's closing animation starts counting; once
                    // gameOver is set, the branch above no longer moves the world.
                    timeLeft -= frameDelta;
                    if (timeLeft <= 0) {
                        gameOver = true;
                        gameOverTime = frameTime;
                    }
                } else {
                    // Cleared on every game-over frame so drawSprites draws arrestSprite again.
                    arrestDrawn = false;
                }
                // The flame sprites keep animating during the game-over animation as well.
                largeFlameSprite.nextFrame();
                tallFlameSprite.nextFrame();
                smallFlameSprite.nextFrame();
                tinyFlameSprite.nextFrame();
                // Only while BelraLor_2.assetsLoaded is false does the loop request the
                // paint itself and wait for paintDone before going on.
                if (!BelraLor_2.assetsLoaded) {
                    paintDone = false;
                    repaint();
                    serviceRepaints();
                    while (!paintDone) {
                        Thread.yield();
                    }
                }
                long elapsed;
                // Sleeps for the rest of a 40 ms frame, which caps play at about 25 passes a
                // second; a slow frame goes on without sleeping.
                if ((elapsed = System.currentTimeMillis() - frameTime) < 40L) {
                    try {
                        Thread.sleep(40L - elapsed);
                    } catch (InterruptedException e) {
                    }
                }
            } else if (screenState == 1) {
                // The menu repaints only on demand and is polled every 200 ms.
                if (needsRepaint && !BelraLor_2.assetsLoaded) {
                    repaint();
                    serviceRepaints();
                }
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - frameTime) < 200L) {
                    try {
                        Thread.sleep(200L - elapsed);
                    } catch (InterruptedException e) {
                    }
                }
            } else if (screenState == 2) {
                // The box closes itself by asking for play once messageDelay has passed; until
                // then it is repainted every 200 ms.
                if (frameTime - messageTime > messageDelay) {
                    requestGame = true;
                    messageTime = 0L;
                } else {
                    repaint();
                    serviceRepaints();
                    long elapsed;
                    if ((elapsed = System.currentTimeMillis() - frameTime) < 200L) {
                        try {
                            Thread.sleep(200L - elapsed);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            } else if (screenState == 3 || screenState == 4) {
                // The text screens and the blank screen are repainted every 200 ms.
                repaint();
                serviceRepaints();
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - frameTime) < 200L) {
                    try {
                        Thread.sleep(200L - elapsed);
                    } catch (InterruptedException ex) {
                    }
                }
            } else if (screenState == -1) {
                repaint();
                serviceRepaints();
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - frameTime) < 200L) {
                    try {
                        Thread.sleep(200L - elapsed);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            // Requests are applied in this fixed order, so if several are set in one pass the
            // later state wins; requestPause then requestGame leaves screenState 0. initLevel sets
            // requestGame itself, which is picked up a few lines on in the same pass.
            if (requestInit) {
                initLevel();
                requestInit = false;
            }
            if (requestMessage) {
                // With GameLogic.rolesSwapped set the request is dropped and no box appears.
                if (!GameLogic.rolesSwapped) {
                    // messageTime marks when the box opened; state 2's auto-close and the 100 ms
                    // fire delay in keyPressed both count from it.
                    screenState = 2;
                    messageTime = frameTime;
                    messageDelay = 0;
                    // messageDelay is 60 ms per character over every line, so lines of 10 and 12
                    // characters give 1320 ms.
                    for (int n = 0; n < messageLines.length; ++n) {
                        messageDelay += messageLines[n].length() * 60;
                    }
                }
                requestMessage = false;
            }
            if (requestPause) {
                // Entering the menu sets showingMessage, so drawMenu paints the game scene behind
                // the box on its first two paints.
                screenState = 1;
                showingMessage = true;
                requestPause = false;
            }
            if (requestGame) {
                screenState = 0;
                requestGame = false;
            }
            if (requestHelp) {
                screenState = 3;
                requestHelp = false;
            }
            if (requestAbout) {
                screenState = 4;
                requestAbout = false;
            }
            if (requestExit) {
                // Exit switches to the blank state and polls every 200 ms until paint clears
                // repaintPending, so the blank screen is shown before BelraLor_2 changes screens.
                // A finished game saves its score and goes to screen 2; otherwise the code goes to
                // screen 9.
                MainCanvas.canContinue = false;
                running = false;
                requestExit = false;
                screenState = -1;
                repaintPending = true;
                repaint();
                serviceRepaints();
                while (repaintPending) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException ex) {
                    }
                }
                if (gameOver) {
                    GameLogic.saveHighScore(score);
                    BelraLor_2.showScreen((byte) 2);
                } else {
                    BelraLor_2.showScreen((byte) 9);
                }
            }
            // Going to the menu blanks the state and ends the loop without a repaint handshake.
            if (requestMenu) {
                screenState = -1;
                running = false;
                requestMenu = false;
            }
        }
    }

    /**
     * Builds visibleBlockIdx for block entries in view and picks an entry under the player as
     * target. It also collects the 259 and 260 pickups. The local score hides the static field and
     * only feeds Player2.holdDelay.
     */
    public static final void checkBlockCollisions() {
        if (guardKey6 != ChecksumTable.keys[6]) {
            return;
        }
        int blockRight = 0;
        int blockType = 0;
        int blockX = 0;
        int blockBottom = 0;
        int blockY = 0;
        int right = viewX + viewWidth;
        int bottom = viewY + viewHeight;
        int score = 0;
        visibleBlockCount = 0;
        int tabLo = 0;
        // The start index is a linear estimate of the first entry near viewY: viewY 500 gives
        // (11000 - 300) / 100 = 107, and small viewY values give a negative result that is raised
        // to 0.
        if ((tabLo = (22 * viewY - 300) / 100) < 0) {
            tabLo = 0;
        }
        for (int n = tabLo; n < 232; ++n) {
            blockX = blockXs[n];
            blockY = blockYs[n];
            boolean manual = false;
            // The scan ends at the first entry whose top lies more than 30 pixels below the view
            // bottom. Entries up to 30 pixels below do not stop it, which allows for small
            // departures from y order.
            if (blockY - 30 > bottom) {
                return;
            }
            // Entries that start at or past the right or bottom edge are skipped before their box
            // is worked out.
            if (blockX >= right || blockY >= bottom) {
                continue;
            }
            // Each branch sets the box's right edge (blockRight) and bottom edge (blockBottom) for
            // its kind, plus the target score for scorable kinds.
            if (((blockType = blockTypes[n]) & 0x200) == 512) {
                // In the 0x200 group only 4611, with all of bits 0x1203 set, gets the tall 12 by
                // 29 box; 4609, 4610, 513 and 514 get 14 by 22.
                if ((blockType & 0x1203) != 4611) {
                    blockRight = blockX + 14;
                    blockBottom = blockY + 22;
                    score = 200;
                } else {
                    blockRight = blockX + 12;
                    blockBottom = blockY + 29;
                    score = 597;
                }
            } else if ((blockType & 0x1000) == 4096) {
                if ((blockType & 0x100) == 256) {
                    if (blockType == 4354) {
                        blockRight = blockX + 15;
                        blockBottom = blockY + 12;
                        score = 746;
                    } else if (blockType == 4353) {
                        blockRight = blockX + 14;
                        blockBottom = blockY + 15;
                        score = 398;
                    }
                } else if ((blockType & 0x80) == 128) {
                    blockRight = blockX + 14;
                    blockBottom = blockY + 18;
                    score = 299;
                } else if ((blockType & 0x20) == 32) {
                    blockRight = blockX + 38;
                    blockBottom = blockY + 21;
                    score = 1493;
                } else if ((blockType & 0x8) == 8) {
                    blockRight = blockX + 40;
                    blockBottom = blockY + 21;
                    score = 1493;
                } else if ((blockType & 0x40) == 64) {
                    blockRight = blockX + 16;
                    blockBottom = blockY + 29;
                    score = 1493;
                } else if ((blockType & 0x10) == 16) {
                    blockRight = blockX + 32;
                    blockBottom = blockY + 21;
                    score = 1493;
                }
            } else if ((blockType & 0x400) == 1024) {
                // 1025 has no 0x1000 bit and is not 259 or 260, so it is listed for drawing but
                // never becomes a target or a pickup.
                if (blockType == 1025) {
                    blockRight = blockX + 34;
                    blockBottom = blockY + 43;
                } else if (blockType == 1026) {
                    blockRight = blockX + 39;
                    blockBottom = blockY + 30;
                    if (GameLogic.carsBurnable) {
                        score = 2000;
                        manual = true;
                    }
                } else if (blockType == 1027) {
                    blockRight = blockX + 18;
                    blockBottom = blockY + 39;
                    if (GameLogic.carsBurnable) {
                        score = 2000;
                        manual = true;
                    }
                }
            } else if ((blockType & 0x100) == 256) {
                if (blockType == 259) {
                    // 259 and 260 boxes are moved 4 pixels up and left of the entry's point, so a
                    // 259 at x 100 spans 96 to 113.
                    blockX -= 4;
                    blockY -= 4;
                    blockRight = blockX + 17;
                    blockBottom = blockY + 11;
                } else if (blockType == 260) {
                    blockX -= 4;
                    blockY -= 4;
                    blockRight = blockX + 16;
                    blockBottom = blockY + 16;
                }
            }
            // The left and top tests come only now that the box's right and bottom edges are
            // known.
            if (blockRight <= viewX || blockBottom <= viewY) {
                continue;
            }
            visibleBlockIdx[visibleBlockCount] = n;
            ++visibleBlockCount;
            // The overlap test against Player2's hit box uses strict comparisons, so boxes that
            // only touch at an edge do not count.
            if (blockX >= Player2.hitRight || blockRight <= Player2.hitLeft || blockY >= Player2.hitBottom || blockBottom <= Player2.hitTop) {
                continue;
            }
            // Hit entries and kinds without bit 0x1000 are pickups, not targets. The 1026 and 1027
            // kinds become targets through manual, set only while GameLogic.carsBurnable is on.
            if (blockHit[n] || (blockType & 0x1000) != 4096 && !manual) {
                if (blockType == 259) {
                    if (stoneHintPending && GameLogic.hintsEnabled) {
                        messageLines = GameLogic.infoTexts[3];
                        messageTop = false;
                        requestMessage = true;
                        stoneHintPending = false;
                    }
                    // Standing on a 259 entry sets Player2.firePressed on every frame that the
                    // boxes overlap.
                    Player2.firePressed = true;
                } else {
                    // A 260 entry adds 15 seconds once. blockHit keeps it from paying again, and
                    // lastTimeBonusTime starts the HUD pop-up.
                    if (blockType != 260 || blockHit[n]) {
                        continue;
                    }
                    GameLogic.playSound((byte) 5);
                    timeLeft += 15000;
                    blockHit[n] = true;
                    lastTimeBonusTime = frameTime;
                }
            } else if (Player2.pendingAction > 0) {
                // With a target already chosen (pendingAction above 0), the new entry replaces it
                // only when its x is closer to Player2.posX, or is equally close with a closer y.
                // Example: with the player at x 600, a target at 620 and a new entry at 590, 10 <
                // 20, so the new entry takes over.
                if (Math.abs(blockX - Player2.posX) < Math.abs(blockXs[Player2.pendingAction] - Player2.posX)) {
                    Player2.holdDelay = score;
                    Player2.pendingAction = n;
                    Player2.lastShotTime = frameTime;
                } else if (Math.abs(blockX - Player2.posX) == Math.abs(blockXs[Player2.pendingAction] - Player2.posX) && Math.abs(blockY - Player2.posY) < Math.abs(blockYs[Player2.pendingAction] - Player2.posY)) {
                    Player2.holdDelay = score;
                    Player2.pendingAction = n;
                    Player2.lastShotTime = frameTime;
                }
            } else {
                // With no target yet, the first overlapping one is taken directly. holdDelay gets
                // the kind's value set above, such as 200 for most of the 0x200 group or 1493 for
                // the 0x20, 8, 0x40 and 0x10 kinds.
                Player2.holdDelay = score;
                Player2.pendingAction = n;
                Player2.lastShotTime = frameTime;
            }
        }
    }

    /**
     * Builds visibleWindowIdx for windows in view and applies shot hits. A hit raises the window's
     * count in its low two bits until the kind's limit.
     */
    public static final void checkWindowCollisions() {
        if (guardKey2 != ChecksumTable.keys[2]) {
            return;
        }
        int tileX = 0;
        int blockRight = 0;
        int blockType = 0;
        int blockY = 0;
        int blockBottom = 0;
        int right = viewX + viewWidth;
        int bottom2 = viewY + viewHeight;
        visibleWindowCount = 0;
        // If the view bottom is above y 216, the list stays empty and the scan is skipped.
        if (bottom2 < 216) {
            return;
        }
        int tabLo;
        // These start indexes match row starts in windowYs: 22 is the first window at y 416, 27 at
        // 528 and 34 at 784. They must change together with that table.
        if (viewY < 230) {
            tabLo = 0;
        } else if (viewY < 445) {
            tabLo = 22;
        } else if (viewY < 545) {
            tabLo = 27;
        } else {
            tabLo = 34;
        }
        for (int n = tabLo; n < 66; ++n) {
            tileX = windowXs[n];
            // windowYs ascends, so the first window starting below the view ends the scan.
            if ((blockY = windowYs[n]) > bottom2) {
                return;
            }
            if (tileX >= right || blockY >= bottom2) {
                continue;
            }
            // Box size by kind: below 16 it is 8 by 16, 16 to 23 it is 8 by 8, and 24 and up it is
            // 24 by 16. A kind 40 window at x 736 spans 736 to 760.
            if ((blockType = windowTypes[n]) < 24) {
                blockRight = tileX + 8;
                if (blockType < 16) {
                    blockBottom = blockY + 16;
                } else {
                    blockBottom = blockY + 8;
                }
            } else {
                blockRight = tileX + 24;
                blockBottom = blockY + 16;
            }
            if (blockRight <= viewX || blockBottom <= viewY) {
                continue;
            }
            visibleWindowIdx[visibleWindowCount] = n;
            ++visibleWindowCount;
            // The low two bits hold the hits taken so far, 0 to 3.
            byte hitCount = (byte) (blockType & 0x3);
            if (shots != null) {
                // The hit box is widened once per window: 2 pixels up and left, 4 down and right.
                blockY -= 2;
                tileX -= 2;
                blockBottom += 4;
                blockRight += 4;
                Shot shot = shots;
                while (shot != null) {
                    // Only shots in state 0 count, and the shot's point must lie strictly inside
                    // the widened box. A box at 736 to 760 widens to 734 to 764, so a shot at x
                    // 762 hits.
                    if (shot.state == 0 && shot.shotX > tileX && shot.shotX < blockRight && shot.shotY > blockY && shot.shotY < blockBottom) {
                        shot.explode();
                        // Nulling shot ends the shot loop, so a window takes at most one hit per
                        // frame and the remaining shots are not tested against it.
                        shot = null;
                        // The window hint needs GameLogic.hintsEnabled and is skipped for kinds 16
                        // to 19.
                        if (windowHintPending && GameLogic.hintsEnabled && (blockType & 0xfc) != 16) {
                            messageLines = GameLogic.infoTexts[0];
                            messageTop = false;
                            requestMessage = true;
                            windowHintPending = false;
                        }
                        boolean success = false;
                        // Hit limits: below 12 takes three, 12 to 15 two, 16 to 23 one, 24 and up
                        // three. A window at 12 goes to 13, then 14, and after that hits score
                        // nothing, though the shot still explodes.
                        if (blockType < 12) {
                            if (hitCount < 3) {
                                scoreDelta = 750;
                                // The raised value is written back into windowTypes, so
                                // drawWindows shows the next damage frame on this frame's paint.
                                windowTypes[n] = (byte) (blockType + 1);
                                success = true;
                            }
                        } else if (blockType < 16) {
                            if (hitCount < 2) {
                                scoreDelta = 750;
                                windowTypes[n] = (byte) (blockType + 1);
                                success = true;
                            }
                        } else if (blockType < 24) {
                            if (hitCount < 1) {
                                scoreDelta = 2750;
                                windowTypes[n] = (byte) (blockType + 1);
                                success = true;
                            }
                        } else if (hitCount < 3) {
                            scoreDelta = 7500;
                            windowTypes[n] = (byte) (blockType + 1);
                            success = true;
                        }
                        if (success) {
                            // Score, the pop-up timestamp, the score redraw and the sound happen
                            // only when the hit counted.
                            score += scoreDelta;
                            lastScoreTime = frameTime;
                            redrawScore = true;
                            GameLogic.playSound((byte) 3);
                        }
                        continue;
                    }
                    shot = shot.next;
                }
            }
        }
    }

    /**
     * Every enemy whose box overlaps the view gets inView set and drawn cleared. drawSprites paints
     * only enemies with drawn cleared and sets it again, and drawHud draws no edge arrow for
     * enemies in view.
     */
    public static final void markEnemiesInView() {
        if (guardKey7 != ChecksumTable.keys[7]) {
            return;
        }
        for (int n = 0; n < 7; ++n) {
            // Box overlap in map pixels, using each enemy's draw position and frame size. An enemy
            // outside the view keeps whatever inView and drawn already hold.
            if (viewX < enemies[n].drawX + enemies[n].frameWidth && viewX + viewWidth > enemies[n].drawX && viewY < enemies[n].drawY + enemies[n].frameHeight && viewY + viewHeight > enemies[n].drawY) {
                enemies[n].inView = true;
                enemies[n].drawn = false;
            }
        }
    }

    /**
     * Paints the current screenState. Play draws the map, window damage, sprites and overlay tiles
     * in map coordinates, and then the HUD in screen coordinates. At the end paintDone tells a
     * waiting run loop that the frame is done.
     */
    public final void paint(Graphics g) {
        if (guardKey6 != ChecksumTable.keys[6]) {
            return;
        }
        if (screenState == 0) {
            if (!gameOver) {
                // Translating by -viewX, -viewY + 11 lets map coordinates be drawn directly, with
                // the view moved below the HUD strip. The clip, given in map coordinates, keeps
                // map drawing off the strip that drawHud redraws only in parts.
                g.translate(-viewX, -viewY + 11);
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                TileMapRenderer.drawMap(g);
                drawWindows(g);
                drawSprites(g);
                TileMapRenderer.drawOverlayTiles(g);
                // The translation is undone exactly and the clip widened to the whole screen
                // before the HUD is drawn.
                g.translate(viewX, viewY - 11);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawHud(g);
            } else {
                // n2 is the time in ms since the game ended. Up to 1500 ms, four white bars grow
                // in from the screen edges toward a 30 by 30 square around the player. They hold
                // until 3000 ms, and up to 4500 ms each grows 30 pixels more. After that the
                // screen is cleared and requestExit is set.
                final int n2 = (int) (frameTime - gameOverTime);
                int n3 = 0;
                int n4 = 0;
                int n5 = 0;
                int n6 = 0;
                if (4500 > n2) {
                    if (1500 > n2) {
                        // Worked case at 750 ms: with the player 60 pixels below viewY, the top
                        // bar's full height is 60 - 15 - 8 = 37, so it is drawn 750 * 37 / 1500 =
                        // 18 pixels tall.
                        final int n7 = Player2.posY - viewY - 15 - 8;
                        final int n8 = screenHeight - (n7 + 30);
                        final int n9 = Player2.posX - viewX - 15;
                        final int n10 = screenWidth - (n9 + 30);
                        n3 = n2 * n7 / 1500;
                        n4 = n2 * n8 / 1500;
                        n5 = n2 * n9 / 1500;
                        n6 = n2 * n10 / 1500;
                    } else if (3000 > n2) {
                        n3 = Player2.posY - viewY - 15 - 8;
                        n4 = screenHeight - (n3 + 30);
                        n5 = Player2.posX - viewX - 15;
                        n6 = screenWidth - (n5 + 30);
                    } else {
                        final int n11 = Player2.posY - viewY - 15 - 8;
                        final int n12 = screenHeight - (n11 + 30);
                        final int n13 = Player2.posX - viewX - 15;
                        final int n14 = screenWidth - (n13 + 30);
                        n3 = n11 + (n2 - 3000) * 30 / 1500;
                        n4 = n12 + (n2 - 3000) * 30 / 1500;
                        n5 = n13 + (n2 - 3000) * 30 / 1500;
                        n6 = n14 + (n2 - 3000) * 30 / 1500;
                    }
                    // The closing animation draws the scene without the 11 pixel HUD offset and
                    // without window damage, and it calls drawPlayerTiles in place of
                    // drawOverlayTiles.
                    g.translate(-viewX, -viewY);
                    g.setClip(viewX, viewY, viewWidth, viewHeight);
                    TileMapRenderer.drawMap(g);
                    drawSprites(g);
                    TileMapRenderer.drawPlayerTiles(g);
                    g.translate(viewX, viewY);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.fillRect(0, 0, screenWidth, n3);
                    g.fillRect(0, screenHeight - n4, screenWidth, n4);
                    g.fillRect(0, n3, n5, screenHeight - (n3 + n4));
                    g.fillRect(screenWidth - n6, n3, n6, screenHeight - (n3 + n4));
                    // The result of drawText with null Graphics is used as the text width to
                    // centre it; the text sits 20 pixels above the middle of the screen.
                    final int n15 = (screenWidth - MainCanvas.drawText(null, GameLogic.gameOverText, 0, 0, false)) / 2;
                    final int n16 = (screenHeight - 9) / 2 - 20;
                    // The text is drawn at one-pixel offsets with the last argument true and once
                    // in place with it false, so the centre copy sits over a border.
                    MainCanvas.drawText(g, GameLogic.gameOverText, n15 - 1, n16, true);
                    MainCanvas.drawText(g, GameLogic.gameOverText, n15 + 1, n16, true);
                    MainCanvas.drawText(g, GameLogic.gameOverText, n15, n16 - 1, true);
                    MainCanvas.drawText(g, GameLogic.gameOverText, n15, n16 + 1, true);
                    MainCanvas.drawText(g, GameLogic.gameOverText, n15, n16 + 1, true);
                    MainCanvas.drawText(g, GameLogic.gameOverText, n15, n16, false);
                    // The time-up line appears only when the player was not caught.
                    if (!Player2.caught) {
                        final int n17 = (screenWidth - MainCanvas.drawText(null, GameLogic.timeUpText, 0, 0, false)) / 2;
                        final int n18 = n16 + 12;
                        MainCanvas.drawText(g, GameLogic.timeUpText, n17 - 1, n18, true);
                        MainCanvas.drawText(g, GameLogic.timeUpText, n17 + 1, n18, true);
                        MainCanvas.drawText(g, GameLogic.timeUpText, n17, n18 - 1, true);
                        MainCanvas.drawText(g, GameLogic.timeUpText, n17, n18 + 1, true);
                        MainCanvas.drawText(g, GameLogic.timeUpText, n17, n18 + 1, true);
                        MainCanvas.drawText(g, GameLogic.timeUpText, n17, n18, false);
                    }
                } else {
                    g.setColor(MainCanvas.backgroundColor);
                    g.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
                    g.fillRect(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
                    requestExit = true;
                }
            }
            ++fpsCounter;
        } else if (screenState == 1) {
            drawMenu(g);
        } else if (screenState == 2) {
            drawMessageBox(g);
        } else if (screenState == 3) {
            g.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            g.setColor(MainCanvas.backgroundColor);
            g.fillRect(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            int n19 = 0;
            // Lines are 12 pixels apart, and the block moves up 10 pixels for each pair of lines.
            // With 5 lines on a 208 pixel screen, the first line starts at 99 - 20 = 79.
            int n20 = (GameLogic.screenHeight - 9) / 2;
            if (GameLogic.menuTexts[4].length > 1) {
                n20 -= GameLogic.menuTexts[4].length / 2 * 10;
            }
            for (int n21 = 0; n21 < GameLogic.menuTexts[4].length; ++n21) {
                n19 = (GameLogic.screenWidth - MainCanvas.drawText(null, GameLogic.menuTexts[4][n21], 0, 0, false)) / 2;
                MainCanvas.drawText(g, GameLogic.menuTexts[4][n21], n19, n20, false);
                n20 += 12;
            }
            if (leftCommandLabel != null) {
                // Command labels sit 3 pixels in from the bottom corners: the OK label at the
                // left and the CANCEL label right-aligned.
                final int n22 = GameLogic.screenHeight - 3 - 9;
                MainCanvas.drawText(g, leftCommandLabel, 3, n22, false);
            }
            if (rightCommandLabel != null) {
                final int n23 = GameLogic.screenWidth - MainCanvas.drawText(null, rightCommandLabel, 0, 0, false) - 3;
                final int n24 = GameLogic.screenHeight - 3 - 9;
                MainCanvas.drawText(g, rightCommandLabel, n23, n24, false);
            }
        } else if (screenState == 4) {
            g.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            g.setColor(MainCanvas.backgroundColor);
            g.fillRect(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            int n25 = 0;
            int n26 = (GameLogic.screenHeight - 9) / 2;
            if (GameLogic.menuTexts[5].length > 1) {
                n26 -= GameLogic.menuTexts[5].length / 2 * 10;
            }
            for (int n27 = 0; n27 < GameLogic.menuTexts[5].length; ++n27) {
                n25 = (GameLogic.screenWidth - MainCanvas.drawText(null, GameLogic.menuTexts[5][n27], 0, 0, false)) / 2;
                MainCanvas.drawText(g, GameLogic.menuTexts[5][n27], n25, n26, false);
                n26 += 12;
            }
            if (leftCommandLabel != null) {
                final int n28 = GameLogic.screenHeight - 3 - 9;
                MainCanvas.drawText(g, leftCommandLabel, 3, n28, false);
            }
            if (rightCommandLabel != null) {
                final int n29 = GameLogic.screenWidth - MainCanvas.drawText(null, rightCommandLabel, 0, 0, false) - 3;
                final int n30 = GameLogic.screenHeight - 3 - 9;
                MainCanvas.drawText(g, rightCommandLabel, n29, n30, false);
            }
        } else if (screenState == -1) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(MainCanvas.backgroundColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Clearing repaintPending here releases run, which waits for it after requestExit.
            repaintPending = false;
        }
        paintDone = true;
    }

    /**
     * Draws damage overlays for visible windows; a window with no hits draws nothing here.
     */
    public static final void drawWindows(Graphics g) {
        if (guardKey5 != ChecksumTable.keys[5]) {
            return;
        }
        int n5 = 0;
        int n10 = 0;
        Image img = null;
        for (int n11 = 0; n11 < visibleWindowCount; ++n11) {
            final int n12 = visibleWindowIdx[n11];
            final byte tileType = windowTypes[n12];
            // hp is the hit count from the low two bits; only windows with at least one hit reach
            // the drawing below.
            final int hp = tileType & 0x3;
            if (hp != 0) {
                img = GameLogic.windowImage;
                // Frame index in windowImage: kinds below 24 use 8 pixel cells from frame 27, the
                // rest 24 pixel cells from frame 0. A kind 8 window hit twice uses frame 28. Cells
                // are 16 high, and the column count comes from the image width.
                if (tileType < 24) {
                    n10 = 8;
                    if (tileType < 12) {
                        n5 = 26 + hp;
                    } else if (tileType < 16) {
                        n5 = 29 + hp;
                    } else {
                        n5 = 31 + hp;
                    }
                } else {
                    n10 = 24;
                    if (tileType < 32) {
                        n5 = hp - 1;
                    } else if (tileType < 40) {
                        n5 = 2 + hp;
                    } else {
                        n5 = 5 + hp;
                    }
                }
                final short tx = windowXs[n12];
                final short ty = windowYs[n12];
                // The column count comes from the image width. With a 96 pixel wide image and 8
                // pixel cells there are 12 columns, so frame 28 is cut from column 4, row 2, at
                // source 32, 32.
                final int n13 = img.getWidth() / n10;
                // A window starting at or above the view top is drawn only from the view top down.
                if (ty > viewY) {
                    g.drawRegion(img, n5 % n13 * n10, n5 / n13 * 16, n10, 16, 0, tx, ty, 0);
                } else if (ty + 16 > viewY) {
                    // For a window that starts above the view top, the rows above viewY are
                    // skipped in both source and destination. With ty 210 and viewY 214, the last
                    // 12 rows are drawn at y 214.
                    g.drawRegion(img, n5 % n13 * n10, n5 / n13 * 16 + (viewY - ty), n10, 16 - (viewY - ty), 0, tx, ty + (viewY - ty), 0);
                }
            }
        }
    }

    /**
     * Paints the visible block entries in visibleBlockIdx order. The player and enemies are
     * slotted in by bottom edge, so a figure lower on the map is painted over higher scenery. It
     * then paints the figures not yet drawn, the shots and the target progress bar. At game over
     * by arrest, arrestSprite is painted in place of the figures.
     */
    public static final void drawSprites(Graphics g) {
        if (guardKey0 != ChecksumTable.keys[0]) {
            return;
        }
        int numCols = 2;
        int drawW = 0;
        int drawH = 0;
        int drawCol = 0;
        int blitDX = 0;
        int blitDY = 0;
        Image img = null;
        AnimatedSprite aspr = null;
        // playerDrawn is cleared at the start of each paint, so the player is painted at most
        // once, either in its depth slot or at the end.
        Player2.playerDrawn = false;
        for (int n15 = 0; n15 < visibleBlockCount; ++n15) {
            int blitSX = 0;
            int blitSY = 0;
            final int n16 = visibleBlockIdx[n15];
            final short tileType = blockTypes[n16];
            final short x = blockXs[n16];
            int y = blockYs[n16];
            // 0x200 kinds come from itemImage in 14 by 22 cells, two per row; 4611 falls to the
            // last branch with a single 12 by 29 cell at source 56, 0.
            if ((tileType & 0x200) == 512) {
                img = GameLogic.itemImage;
                drawW = 14;
                drawH = 22;
                blitSY = 34;
                numCols = 2;
                aspr = tinyFlameSprite;
                if (tileType == 513) {
                    drawCol = 0;
                } else if (tileType == 514) {
                    drawCol = 1;
                } else if (tileType == 4609) {
                    blitDX = 6;
                    blitDY = 0;
                    drawCol = 2;
                } else if (tileType == 4610) {
                    blitDX = 0;
                    blitDY = 0;
                    drawCol = 3;
                } else {
                    drawW = 12;
                    drawH = 29;
                    blitSX = 56;
                    blitSY = 0;
                    numCols = 1;
                    blitDX = 2;
                    blitDY = 8;
                    drawCol = 0;
                }
            } else if ((tileType & 0x100) == 256) {
                // Among the 0x100 kinds, 4353 and 4354 have their own cells and 259 has a 14 by 7
                // strip. Anything else, such as 260, gets a 1 by 1 cell, but 260 is not drawn
                // below.
                img = GameLogic.itemImage;
                numCols = 1;
                drawCol = 0;
                aspr = smallFlameSprite;
                if (tileType == 4353) {
                    drawW = 15;
                    drawH = 15;
                    blitDX = 2;
                    blitDY = -11;
                    blitSX = 28;
                    blitSY = 34;
                } else if (tileType == 4354) {
                    drawW = 15;
                    drawH = 12;
                    blitDX = 3;
                    blitDY = -11;
                    blitSX = 28;
                    blitSY = 52;
                } else if (tileType == 259) {
                    drawW = 14;
                    drawH = 7;
                    blitSX = 28;
                    blitSY = 71;
                } else {
                    drawW = 1;
                    drawH = 1;
                    blitSX = 0;
                    blitSY = 0;
                }
            } else if ((tileType & 0x400) == 1024) {
                drawCol = 0;
                if (tileType == 1025) {
                    img = GameLogic.itemImage;
                    drawW = 34;
                    drawH = 43;
                    blitSX = 43;
                    blitSY = 35;
                } else if (tileType == 1026) {
                    img = GameLogic.carImage;
                    drawW = 40;
                    drawH = 30;
                    blitSX = 96;
                    blitSY = 42;
                    if (GameLogic.carsBurnable) {
                        aspr = largeFlameSprite;
                        blitDX = 6;
                        blitDY = -21;
                    }
                } else if (tileType == 1027) {
                    img = GameLogic.carImage;
                    drawW = 18;
                    drawH = 39;
                    blitSX = 136;
                    blitSY = 22;
                    if (GameLogic.carsBurnable) {
                        aspr = tallFlameSprite;
                        blitDX = 1;
                        blitDY = -14;
                    }
                }
            } else if ((tileType & 0x80) == 128) {
                img = GameLogic.itemImage;
                drawW = 14;
                numCols = 4;
                // Hit 0x80 kinds move to the second row of a four-column sheet. Unhit, 4225 is
                // cell 0 at source 0, 0, 14 by 16. Hit, it is cell 4, cut 18 tall from source y 16
                // and drawn 2 pixels higher.
                if (blockHit[n16]) {
                    drawCol = tileType - 128 - 4096 + 3;
                    blitSY = -2;
                    y -= 2;
                    drawH = 18;
                } else {
                    drawCol = tileType - 128 - 4096 - 1;
                    drawH = 16;
                }
                aspr = smallFlameSprite;
                blitDX = 1;
                blitDY = -6;
            } else if ((tileType & 0x20) == 32) {
                img = GameLogic.carImage;
                drawW = 38;
                drawH = 21;
                // The cell index is the kind minus 4096 and its own bit, minus 1: 4129 is cell 0
                // and 4131 is cell 2 in a four-column sheet.
                drawCol = tileType - 32 - 4096 - 1;
                numCols = 4;
                aspr = largeFlameSprite;
                blitDX = 2;
                blitDY = -27;
            } else if ((tileType & 0x8) == 8) {
                img = GameLogic.carImage;
                drawW = 40;
                drawH = 21;
                drawCol = tileType - 8 - 4096 - 1;
                blitSY = 21;
                numCols = 3;
                aspr = largeFlameSprite;
                blitDX = 9;
                blitDY = -26;
            } else if ((tileType & 0x40) == 64) {
                img = GameLogic.carImage;
                drawW = 16;
                drawH = 29;
                drawCol = tileType - 64 - 4096 - 1;
                blitSX = 64;
                blitSY = 42;
                numCols = 2;
                aspr = tallFlameSprite;
                blitDX = 0;
                blitDY = -23;
            } else if ((tileType & 0x10) == 16) {
                img = GameLogic.carImage;
                drawW = 32;
                drawH = 21;
                drawCol = tileType - 16 - 4096 - 1;
                blitSY = 42;
                numCols = 2;
                aspr = largeFlameSprite;
                blitDX = 1;
                blitDY = -25;
            }
            // At game over by arrest, arrestSprite is drawn once at the player focus, before the
            // first entry whose bottom lies below it.
            if (gameOver && Player2.caught) {
                if (!arrestDrawn && Player2.caught) {
                    arrestSprite.setPosition(Player2.posX, Player2.posY);
                    if (y + drawH > arrestSprite.drawY + arrestSprite.frameHeight && !Player2.playerDrawn) {
                        arrestSprite.nextFrame();
                        arrestSprite.paint(g);
                        arrestDrawn = true;
                    }
                }
            } else {
                // An enemy not yet drawn is painted just before the first entry whose bottom is
                // lower than the enemy's. If the player's bottom is above both, the player is
                // painted first so the enemy covers it.
                for (int n19 = 0; n19 < 7; ++n19) {
                    if (y + drawH > enemies[n19].drawY + enemies[n19].frameHeight && !enemies[n19].drawn) {
                        if (y + drawH > player.drawY + player.frameHeight && enemies[n19].drawY + enemies[n19].frameHeight > player.drawY + player.frameHeight && !Player2.playerDrawn) {
                            player.paint(g);
                            Player2.playerDrawn = true;
                        }
                        enemies[n19].paint(g);
                        enemies[n19].drawn = true;
                    }
                }
                if (y + drawH > player.drawY + player.frameHeight && !Player2.playerDrawn) {
                    player.paint(g);
                    Player2.playerDrawn = true;
                }
            }
            // 260 entries get an index and a box but no picture here.
            if (tileType != 260) {
                if (y > viewY) {
                    // Source cell: the column is drawCol % numCols times drawW plus blitSX, and
                    // the row is drawCol / numCols times drawH plus blitSY. Entries that start
                    // above the view top are cut the same way as in drawWindows.
                    g.drawRegion(img, drawCol % numCols * drawW + blitSX, drawCol / numCols * drawH + blitSY, drawW, drawH, 0, x, y, Graphics.TOP | Graphics.LEFT);
                } else if (y + drawH > viewY) {
                    g.drawRegion(img, drawCol % numCols * drawW + blitSX, drawCol / numCols * drawH + blitSY + (viewY - y), drawW, drawH - (viewY - y), 0, x, y + (viewY - y), Graphics.TOP | Graphics.LEFT);
                }
            }
            // Hit entries with bit 0x1000, and with GameLogic.carsBurnable also hit 1026 and 1027
            // entries, get an overlay animation at the entry position plus blitDX and blitDY.
            if ((tileType & 0x1000) == 4096 && blockHit[n16]) {
                // blitDX and blitDY are turned into map positions in place. After painting, the
                // 0x1000 branch calls advanceOffset and the 1026 and 1027 branch calls nextFrame.
                blitDX += x;
                blitDY += y;
                aspr.setPosition(blitDX, blitDY);
                aspr.paint(g);
                aspr.advanceOffset();
            } else if (GameLogic.carsBurnable && blockHit[n16] && (tileType == 1026 || tileType == 1027)) {
                blitDX += x;
                blitDY += y;
                aspr.setPosition(blitDX, blitDY);
                aspr.paint(g);
                aspr.nextFrame();
            }
        }
        if (gameOver && Player2.caught) {
            if (!arrestDrawn && Player2.caught) {
                arrestSprite.setPosition(Player2.posX, Player2.posY);
                arrestSprite.nextFrame();
                arrestSprite.paint(g);
                arrestDrawn = true;
            }
        } else {
            for (int n19 = 0; n19 < 7; ++n19) {
                // Figures left over are painted after all entries. The player is slotted in before
                // the first enemy whose bottom lies lower than the player's.
                if (enemies[n19].drawY + enemies[n19].frameHeight > player.drawY + player.frameHeight && !Player2.playerDrawn) {
                    player.paint(g);
                    Player2.playerDrawn = true;
                }
                if (!enemies[n19].drawn) {
                    enemies[n19].paint(g);
                    enemies[n19].drawn = true;
                }
            }
            if (!Player2.playerDrawn) {
                player.paint(g);
                Player2.playerDrawn = true;
            }
            if (shots != null) {
                shots.paint(g);
                Shot shot = shots;
                while ((shot = shot.next) != null) {
                    shot.paint(g);
                }
            }
            // Target progress bar over the player: a 16 by 3 white box with a black line growing
            // to 13 pixels as frameTime moves from holdStart to holdDeadline; halfway shows
            // 6 pixels. The two times must differ.
            if (Player2.pendingAction != -1 && Player2.holdStart != 0L && Player2.holdDeadline != 0L) {
                final int n20 = player.drawX - 4;
                int n21 = player.drawY - 6;
                final int n24 = (int) (13L * (frameTime - Player2.holdStart) / (Player2.holdDeadline - Player2.holdStart));
                // The bar is kept below the HUD strip: a position above y 11 moves to 12.
                if (n21 < 11) {
                    n21 = 12;
                }
                g.setColor(16777215);
                g.fillRect(n20, n21, 16, 3);
                g.setColor(0);
                g.drawLine(n20 + 1, n21 + 1, n20 + 1 + n24, n21 + 1);
            }
        }
    }

    /**
     * Draws the HUD strip and the pop-ups in screen coordinates. Pop-ups over the player blink on
     * and off in 500 ms halves. Strip parts are redrawn only when flagged or when a cached clock
     * digit changes, and each strip digit is first blanked with the cell at 24, 81.
     */
    public static final void drawHud(Graphics g) {
        if (guardKey6 != ChecksumTable.keys[6]) {
            return;
        }
        int n = 0;
        int right = 0;
        int n2 = 0;
        boolean showStopwatch = true;
        if (lastTimeBonusTime != 0L) {
            final int n3;
            // Time bonus: for 2500 ms the pop-up shows in the even half-seconds and the stopwatch
            // icon is hidden in the odd ones. The icon then stays hidden until 3000 ms, and the
            // next frame ends the pop-up. redrawTime is set throughout so the icon swap is
            // painted.
            if ((n3 = (int) (frameTime - lastTimeBonusTime)) < 2500) {
                redrawTime = true;
                if (n3 / 500 % 2 != 0) {
                    showStopwatch = false;
                } else {
                    right = Player2.posX - viewX - 12;
                    // Pop-ups sit 24 pixels above the player's position, but no higher than y 12,
                    // which keeps them below the strip.
                    if ((n = Player2.posY - viewY - 24) <= 11) {
                        n = 12;
                    }
                    g.drawRegion(GameLogic.interfaceImage, 74, 72, 25, 7, 0, right, n, 0);
                    n += 8;
                    g.drawRegion(GameLogic.interfaceImage, 99, 72, 5, 6, 0, right, n, 0);
                    right += 5;
                    g.drawRegion(GameLogic.interfaceImage, 0, 72, 5, 7, 0, right, n, 0);
                    right += 4;
                    g.drawRegion(GameLogic.interfaceImage, 50, 72, 5, 7, 0, right, n, 0);
                    right += 3;
                    g.drawRegion(GameLogic.interfaceImage, 5, 72, 5, 7, 0, right, n, 0);
                    right += 5;
                    g.drawRegion(GameLogic.interfaceImage, 25, 72, 5, 7, 0, right, n, 0);
                }
            } else if (n3 < 3000) {
                redrawTime = true;
                showStopwatch = false;
            } else {
                redrawTime = true;
                lastTimeBonusTime = 0L;
            }
        } else if (lastBonusTime != 0L) {
            final int n4;
            if ((n4 = (int) (frameTime - lastBonusTime)) < 1500) {
                if (n4 / 500 % 2 == 0) {
                    right = Player2.posX - viewX - 5;
                    if ((n = Player2.posY - viewY - 24) <= 11) {
                        n = 12;
                    }
                    g.drawRegion(GameLogic.interfaceImage, 99, 72, 5, 6, 0, right, n, 0);
                    right += 5;
                    g.drawRegion(GameLogic.interfaceImage, bonusCount * 5, 72, 5, 7, 0, right, n, 0);
                }
            } else {
                lastBonusTime = 0L;
                bonusCount = 0;
            }
        } else if (lastScoreTime != 0L) {
            final int n5;
            if ((n5 = (int) (frameTime - lastScoreTime)) < 1500) {
                if (n5 / 500 % 2 == 0) {
                    int n6 = 1000000;
                    int n7 = scoreDelta;
                    // Counts digits by stepping the divisor down from 1000000: 7500 stops at 1000
                    // with 4 digits. The number is then centred with right set to the player's x -
                    // 5 + 10 and drawn right to left, moving 4 pixels for a 1 and 5 for other
                    // digits.
                    for (n2 = 7; n2 > 0 && n7 / n6 <= 0; n6 /= 10, --n2) {
                    }
                    right = Player2.posX - viewX - 5 + n2 * 5 / 2;
                    if ((n = Player2.posY - viewY - 24) <= 11) {
                        n = 12;
                    }
                    for (int n9 = 0; n9 < n2; ++n9) {
                        final int n10 = n7 % 10;
                        g.drawRegion(GameLogic.interfaceImage, n10 * 5, 72, 5, 7, 0, right, n, 0);
                        if (n10 != 1) {
                            right -= 5;
                        } else {
                            right -= 4;
                        }
                        n7 /= 10;
                    }
                    g.drawRegion(GameLogic.interfaceImage, 99, 72, 5, 6, 0, right, n, 0);
                }
            } else {
                lastScoreTime = 0L;
                scoreDelta = 0;
            }
        }
        if (redrawBackground) {
            // Tiles the 76 pixel strip graphic across the width, rounding up, so 176 pixels need 3
            // tiles.
            int n11 = screenWidth / 76;
            if (screenWidth / 76 * 76 < screenWidth) {
                ++n11;
            }
            for (int n12 = 0; n12 < n11; ++n12) {
                g.drawRegion(GameLogic.interfaceImage, 24, 79, 76, 11, 0, n12 * 76, 0, 0);
            }
            redrawTime = true;
            lastSecondsDigit = (lastTensDigit = (lastMinutesDigit = -1));
            redrawScore = true;
            redrawAmmo = true;
            redrawBackground = false;
        }
        if (redrawTime) {
            if (showStopwatch) {
                g.drawRegion(GameLogic.interfaceImage, 67, 72, 7, 7, 0, 2, 2, 0);
            } else {
                g.drawRegion(GameLogic.interfaceImage, 24, 81, 7, 7, 0, 2, 2, 0);
            }
            int n13;
            if (timeLeft > 180000 && firstTimeDraw) {
                n13 = 180;
            } else {
                n13 = timeLeft / 1000;
                firstTimeDraw = false;
            }
            final int n14;
            // Each clock digit redraws only when it differs from its cache. 125400 ms left is 125
            // s, which gives minutes 2, tens 0 and seconds 5; the minutes branch also draws the
            // cell at 50, 72 after the digit.
            if ((n14 = n13 / 60) != lastMinutesDigit) {
                lastMinutesDigit = n14;
                g.drawRegion(GameLogic.interfaceImage, 24, 81, 5, 7, 0, 10, 2, 0);
                g.drawRegion(GameLogic.interfaceImage, n14 * 5, 72, 5, 7, 0, 10, 2, 0);
                g.drawRegion(GameLogic.interfaceImage, 50, 72, 5, 7, 0, 15, 2, 0);
            }
            final int n15 = n13 % 60 / 10;
            if (lastTensDigit != n15) {
                lastTensDigit = n15;
                g.drawRegion(GameLogic.interfaceImage, 24, 81, 5, 7, 0, 20, 2, 0);
                g.drawRegion(GameLogic.interfaceImage, n15 * 5, 72, 5, 7, 0, 20, 2, 0);
            }
            final int n16 = n13 % 10;
            if (lastSecondsDigit != n16) {
                lastSecondsDigit = n16;
                g.drawRegion(GameLogic.interfaceImage, 24, 81, 5, 7, 0, 25, 2, 0);
                g.drawRegion(GameLogic.interfaceImage, n16 * 5, 72, 5, 7, 0, 25, 2, 0);
            }
            redrawTime = false;
        }
        if (redrawAmmo) {
            // Ammo sits at 3/8 of the width minus 6, which is 60 on a 176 pixel screen, and 5
            // further left at 128 or less; the glyph column is Player2.ammo times 5.
            int n17 = 3 * screenWidth / 8 - 6;
            if (screenWidth <= 128) {
                n17 -= 5;
            }
            g.drawRegion(GameLogic.interfaceImage, 55, 72, 7, 7, 0, n17, 2, 0);
            n17 += 8;
            g.drawRegion(GameLogic.interfaceImage, 24, 81, 5, 7, 0, n17, 2, 0);
            g.drawRegion(GameLogic.interfaceImage, Player2.ammo * 5, 72, 5, 7, 0, n17, 2, 0);
            redrawAmmo = false;
        }
        if (redrawLevel) {
            // The marker group starts at 5/8 of the width minus 13, which is 97 on a 176 pixel
            // screen, and 8 further left at 128 or less.
            int n18 = 5 * screenWidth / 8 - 13;
            if (screenWidth <= 128) {
                n18 -= 8;
            }
            g.drawRegion(GameLogic.interfaceImage, 62, 72, 6, 7, 0, n18, 2, 0);
            n18 += 7;
            // The three markers fill as Ghost.chaseSpeed reaches 72, 76 and 80.
            if (Ghost.chaseSpeed < 72) {
                for (int n19 = 0; n19 < 3; ++n19) {
                    g.drawRegion(GameLogic.interfaceImage, 10, 79, 7, 11, 0, n18, 0, 0);
                    n18 += 6;
                }
            } else if (Ghost.chaseSpeed < 76) {
                g.drawRegion(GameLogic.interfaceImage, 17, 79, 7, 11, 0, n18, 0, 0);
                n18 += 6;
                g.drawRegion(GameLogic.interfaceImage, 10, 79, 7, 11, 0, n18, 0, 0);
                n18 += 6;
                g.drawRegion(GameLogic.interfaceImage, 10, 79, 7, 11, 0, n18, 0, 0);
            } else if (Ghost.chaseSpeed < 80) {
                g.drawRegion(GameLogic.interfaceImage, 17, 79, 7, 11, 0, n18, 0, 0);
                n18 += 6;
                g.drawRegion(GameLogic.interfaceImage, 17, 79, 7, 11, 0, n18, 0, 0);
                n18 += 6;
                g.drawRegion(GameLogic.interfaceImage, 10, 79, 7, 11, 0, n18, 0, 0);
            } else {
                for (int n20 = 0; n20 < 3; ++n20) {
                    g.drawRegion(GameLogic.interfaceImage, 17, 79, 7, 11, 0, n18, 0, 0);
                    n18 += 6;
                }
            }
        }
        if (redrawScore) {
            // Score is drawn as seven zero-padded digits, right to left from screenWidth - 7, with
            // a 1 taking 4 pixels. Only the low seven digits of a larger score show, and a blank
            // cell is drawn after the last digit.
            int n21 = screenWidth - 7;
            int n22 = score;
            for (n2 = 0; n2 < 7; ++n2) {
                final int n23 = n22 % 10;
                g.drawRegion(GameLogic.interfaceImage, 24, 81, 5, 7, 0, n21, 2, 0);
                g.drawRegion(GameLogic.interfaceImage, n23 * 5, 72, 5, 7, 0, n21, 2, 0);
                if (n23 != 1) {
                    n21 -= 5;
                } else {
                    n21 -= 4;
                }
                n22 /= 10;
            }
            g.drawRegion(GameLogic.interfaceImage, 24, 81, 5, 7, 0, n21, 2, 0);
            redrawScore = false;
        }
        // Edge arrows point to enemies that are pursuing or waiting but out of view. The edge is
        // chosen by comparing |dx| scaled by the view's aspect with |dy|. For example, dx 200 and
        // dy 50 in a 176 by 197 view give 200 * 197 / 176 = 223 > 50, so an arrow goes on the
        // right edge at the enemy's screen y, held between 11 and screenHeight - 5.
        for (int n24 = 0; n24 < enemies.length; ++n24) {
            if ((enemies[n24].inPursuit || enemies[n24].waiting) && !enemies[n24].inView) {
                final int n25 = enemies[n24].posX - Player2.posX;
                final int n26 = enemies[n24].posY - Player2.posY;
                if (Math.abs(n25 * viewHeight / viewWidth) > Math.abs(n26)) {
                    final int n27;
                    if ((n27 = n26 + (Player2.posY - viewY) - 2) < 11) {
                        n2 = 11;
                    } else if (n27 > screenHeight - 5) {
                        n2 = screenHeight - 5;
                    } else {
                        n2 = n27;
                    }
                    if (n25 >= 0) {
                        g.drawRegion(GameLogic.interfaceImage, 100, 80, 4, 5, 0, viewWidth - 4, n2, 0);
                    } else {
                        g.drawRegion(GameLogic.interfaceImage, 100, 85, 4, 5, 0, 0, n2, 0);
                    }
                } else {
                    final int n28;
                    if ((n28 = n25 + (Player2.posX - viewX) - 2) < 0) {
                        n2 = 0;
                    } else if (n28 > viewWidth - 5) {
                        n2 = viewWidth - 5;
                    } else {
                        n2 = n28;
                    }
                    if (n26 >= 0) {
                        g.drawRegion(GameLogic.interfaceImage, 5, 86, 5, 4, 0, n2, screenHeight - 4, 0);
                    } else {
                        g.drawRegion(GameLogic.interfaceImage, 0, 86, 5, 4, 0, n2, 11, 0);
                    }
                }
            }
        }
        // The icon in the bottom-left corner is redrawn on every HUD pass.
        g.drawRegion(GameLogic.interfaceImage, 0, 79, 9, 7, 0, 1, screenHeight - 8, 0);
    }

    /**
     * Draws over what is already on screen. A tail graphic chosen by messageTop goes at the bottom
     * left. To its right comes a white box with cut corners and a coloured border, with a small
     * pointer toward the graphic, and the lines are centred inside the box.
     */
    public static final void drawMessageBox(Graphics g) {
        if (guardKey0 != ChecksumTable.keys[0]) {
            return;
        }
        final int n = 0;
        if (messageTop) {
            final int y = screenHeight - 37;
            g.drawRegion(GameLogic.menuImage, 30, 50, 34, 37, 0, n, y, 0);
        } else {
            final int y2 = screenHeight - 45;
            g.drawRegion(GameLogic.menuImage, 0, 42, 30, 45, 0, n, y2, 0);
        }
        // Box width is screenWidth - 31, or half the width plus 4 on screens wider than 220.
        // Height is 12 per line plus 9, so two lines give 33, and the box bottom sits 2 pixels
        // above the screen bottom.
        int n3 = screenWidth - 31;
        int n4 = messageLines.length * 12 + 1 + 8;
        int n5 = screenHeight - (n4 + 2);
        if (GameLogic.screenWidth > 220) {
            n3 = 6 * GameLogic.screenWidth / 12 + 4;
        }
        ++n5;
        n3 -= 2;
        n4 -= 2;
        g.setColor(16777215);
        // Three overlapping rectangles, each inset differently, fill the box with cut corners; the
        // border lines below trace the same shape one pixel further out.
        g.fillRect(n + 29, n5 + 2, n3, n4 - 4);
        g.fillRect(n + 31, n5, n3 - 4, n4);
        g.fillRect(n + 30, n5 + 1, n3 - 2, n4 - 2);
        --n5;
        n3 += 2;
        n4 += 2;
        g.setColor(4482822);
        g.drawLine(n + 28, n5 + 3, n + 28, n5 + n4 - 4);
        g.drawLine(n + 28 + n3 - 1, n5 + 3, n + 28 + n3 - 1, n5 + n4 - 4);
        g.drawLine(n + 31, n5, n + 28 + n3 - 4, n5);
        g.drawLine(n + 31, n5 + n4 - 1, n + 28 + n3 - 4, n5 + n4 - 1);
        g.drawLine(n + 28, n5 + 3, n + 31, n5);
        g.drawLine(n + 28, n5 + n4 - 4, n + 31, n5 + n4 - 1);
        g.drawLine(n + 28 + n3 - 1, n5 + 3, n + 28 + n3 - 4, n5);
        g.drawLine(n + 28 + n3 - 1, n5 + n4 - 4, n + 28 + n3 - 4, n5 + n4 - 1);
        final int n6 = n5;
        if (messageTop) {
            n5 = screenHeight - 11;
        } else {
            n5 = screenHeight - 15;
        }
        g.setColor(16777215);
        g.fillRect(n + 27, n5 - 3, 2, 5);
        g.fillRect(n + 26, n5 - 2, 3, 3);
        g.fillRect(n + 25, n5 - 1, 1, 1);
        g.setColor(4482822);
        g.drawLine(n + 24, n5 - 1, n + 28, n5 - 4);
        g.drawLine(n + 24, n5 - 1, n + 28, n5 + 2);
        // Text starts at the box top plus half the spare height. Two lines take 23 pixels, so in a
        // 33 pixel box they start 5 pixels down.
        int n8 = n6 + (n4 - (messageLines.length * 12 - 1)) / 2;
        for (int n9 = 0; n9 < messageLines.length; ++n9) {
            MainCanvas.drawText(g, messageLines[n9], n + 32, n8, true);
            n8 += 12;
        }
    }

    /**
     * Draws the menu box centred on the screen, as wide as the widest label plus 12 and 12 pixels
     * per row plus 12 high. The selected row is drawn with the flag false and the others true, and
     * row 2 has the sound state label appended after its own text width.
     */
    public static final void drawMenu(Graphics g) {
        if (guardKey4 != ChecksumTable.keys[4]) {
            return;
        }
        final int n = GameLogic.maxPlayerTextWidth + 12;
        final int n2 = GameLogic.pauseLabels.length * 12 + 12;
        int n3 = (screenWidth - n) / 2;
        int n4 = (screenHeight - n2) / 2;
        if (showingMessage) {
            // The scene is drawn here without the clip used in paint, and redrawBackground is set
            // so that drawHud repaints the whole strip over it.
            g.translate(-viewX, -viewY + 11);
            TileMapRenderer.drawMap(g);
            drawWindows(g);
            drawSprites(g);
            TileMapRenderer.drawOverlayTiles(g);
            g.translate(viewX, viewY - 11);
            redrawBackground = true;
            g.setClip(0, 0, screenWidth, screenHeight);
            drawHud(g);
            ++messageFrames;
            if (messageFrames >= 2) {
                showingMessage = false;
                messageFrames = 0;
            }
        }
        g.setColor(MainCanvas.backgroundColor);
        g.fillRect(n3, n4, n, n2);
        g.setColor(MainCanvas.borderColor);
        g.drawRect(n3, n4, n - 1, n2 - 1);
        g.drawRect(n3 + 1, n4 + 1, n - 3, n2 - 3);
        n3 += 6;
        n4 += 6;
        int drawTextResult = 0;
        for (int n6 = 0; n6 < GameLogic.pauseLabels.length; ++n6) {
            final boolean b = menuSelection != n6;
            drawTextResult = MainCanvas.drawText(g, GameLogic.pauseLabels[n6], n3, n4, b);
            if (n6 == 2) {
                if (GameLogic.soundEnabled) {
                    MainCanvas.drawText(g, GameLogic.helpLabels[0], n3 + drawTextResult, n4, b);
                } else {
                    MainCanvas.drawText(g, GameLogic.helpLabels[1], n3 + drawTextResult, n4, b);
                }
            }
            n4 += 12;
        }
    }

    protected final void showNotify() {
        if (guardKey1 != ChecksumTable.keys[1]) {
            return;
        }
    }

    protected final void hideNotify() {
        if (guardKey4 != ChecksumTable.keys[4]) {
            return;
        }
        // Only clears BelraLor_2.transitioning when it is set.
        if (!BelraLor_2.transitioning) {
            return;
        }
        BelraLor_2.transitioning = false;
    }

    /**
     * Overrides the Canvas method without calling it, so commands never reach the platform; only
     * the label is kept for paint. Only OK and CANCEL commands are kept; other types are ignored,
     * and a later label replaces the earlier one in its slot.
     */
    public final void addCommand(Command command) {
        if (guardKey2 != ChecksumTable.keys[2]) {
            return;
        }
        if (command.getCommandType() == Command.OK) {
            leftCommandLabel = command.getLabel();
            return;
        }
        if (command.getCommandType() == Command.CANCEL) {
            rightCommandLabel = command.getLabel();
        }
    }

    /**
     * Clears a slot by command type, not by which command filled it, so removing any OK command
     * blanks the left label.
     */
    public final void removeCommand(Command command) {
        if (guardKey7 != ChecksumTable.keys[7]) {
            return;
        }
        if (command.getCommandType() == Command.OK) {
            leftCommandLabel = null;
            return;
        }
        if (command.getCommandType() == Command.CANCEL) {
            rightCommandLabel = null;
        }
    }

    /**
     * Acts on the command tied to a key; keyPressed calls it directly with this canvas. Each if
     * block compares against a different command, so one call matches at most one of them.
     */
    public final void onCommand(final Command command, final Displayable displayable) {
        if (guardKey3 != ChecksumTable.keys[3]) {
            return;
        }
        // Start during play opens the menu at row 0, swaps the left label to select and turns
        // music on.
        if (command == startCommand) {
            menuSelection = 0;
            needsRepaint = true;
            requestPause = true;
            removeCommand(startCommand);
            addCommand(selectCommand);
            GameLogic.setMusicEnabled(true);
        }
        if (command == selectCommand) {
            // Resume and restart both put the start label back; restart reaches initLevel through
            // requestInit on the loop thread.
            if (menuSelection == 0) {
                requestGame = true;
                GameLogic.setMusicEnabled(false);
                removeCommand(selectCommand);
                addCommand(startCommand);
            } else if (menuSelection == 1) {
                requestInit = true;
                removeCommand(selectCommand);
                addCommand(startCommand);
            } else if (menuSelection == 2) {
                // After the toggle, GameLogic.saveScores is called, and music is turned on if
                // sound is now enabled.
                GameLogic.setSoundEnabled(!GameLogic.soundEnabled);
                if (GameLogic.soundEnabled) {
                    GameLogic.setMusicEnabled(true);
                }
                GameLogic.saveScores();
            } else if (menuSelection == 3) {
                needsRepaint = false;
                BelraLor_2.showScreen((byte) 1);
            } else if (menuSelection == 4) {
                needsRepaint = false;
                BelraLor_2.showScreen((byte) 5);
            } else if (menuSelection == 5) {
                requestHelp = true;
                removeCommand(selectCommand);
                addCommand(backCommand);
                addCommand(exitCommand);
            } else if (menuSelection == 6) {
                requestAbout = true;
                removeCommand(selectCommand);
                addCommand(backCommand);
                addCommand(exitCommand);
            }
        }
        if (command == backCommand) {
            // From text screen 3, back sets requestExit. From screen 4 it ends the loop through
            // requestMenu and calls destroyApp(false) on BelraLor_2.midlet, ignoring a
            // MIDletStateChangeException.
            if (screenState == 3) {
                removeCommand(backCommand);
                removeCommand(exitCommand);
                requestExit = true;
                MainCanvas.canContinue = false;
            } else if (screenState == 4) {
                removeCommand(backCommand);
                removeCommand(exitCommand);
                requestMenu = true;
                try {
                    BelraLor_2.midlet.destroyApp(false);
                } catch (MIDletStateChangeException ex) {
                }
            }
        }
        // Exit returns to the menu, with the game scene painted under it again.
        if (command == exitCommand) {
            removeCommand(backCommand);
            removeCommand(exitCommand);
            addCommand(selectCommand);
            showingMessage = true;
            needsRepaint = true;
            requestPause = true;
        }
    }

    /**
     * Routes keys by state. -6, -7 and -5 skip getGameAction, and -5 counts as FIRE. -6 and -7
     * drive onCommand, while other keys move, fire, step the menu or dismiss a message.
     */
    public final void keyPressed(int keyCode) {
        if (guardKey5 != ChecksumTable.keys[5]) {
            return;
        }
        int n = 0;
        if (keyCode == -6 || keyCode == -7 || keyCode == -5) {
            if (keyCode == -5) {
                n = FIRE;
            }
        } else {
            n = getGameAction(keyCode);
        }
        if (keyCode == -6) {
            // During play both -6 and -7 open the menu, and in the menu both select; on the text
            // screens -6 means back and -7 means exit.
            switch (screenState) {
                case 0: {
                    onCommand(startCommand, this);
                    return;
                }
                case 1: {
                    onCommand(selectCommand, this);
                    return;
                }
                case 3: {
                    onCommand(backCommand, this);
                    return;
                }
                case 4: {
                    onCommand(backCommand, this);
                }
                default: {}
            }
        } else if (keyCode == -7) {
            switch (screenState) {
                case 0: {
                    onCommand(startCommand, this);
                    return;
                }
                case 1: {
                    onCommand(selectCommand, this);
                    return;
                }
                case 3: {
                    onCommand(exitCommand, this);
                    return;
                }
                case 4: {
                    onCommand(exitCommand, this);
                }
                default: {}
            }
        } else if (screenState == 0) {
            // Pressing a direction clears the opposite one, so pressing up cancels a held down and
            // pressing left cancels a held right.
            if (n == UP || keyCode == KEY_NUM2) {
                upHeld = true;
                downHeld = false;
                moveDirection = 0;
                return;
            }
            if (n == DOWN || keyCode == KEY_NUM8) {
                downHeld = true;
                upHeld = false;
                moveDirection = 2;
                return;
            }
            if (n == LEFT || keyCode == KEY_NUM4) {
                leftHeld = true;
                rightHeld = false;
                moveDirection = 3;
                return;
            }
            if (n == RIGHT || keyCode == KEY_NUM6) {
                rightHeld = true;
                leftHeld = false;
                moveDirection = 1;
                return;
            }
            if (n == FIRE || keyCode == KEY_NUM5) {
                fireHeld = true;
                moveDirection = 4;
            }
        } else if (screenState == 1) {
            if (n == FIRE || keyCode == KEY_NUM5) {
                onCommand(selectCommand, this);
                return;
            }
            if (n == UP || keyCode == KEY_NUM2) {
                // Up from row 0 wraps to the last row, and down from the last row wraps to 0.
                --menuSelection;
                if (menuSelection < 0) {
                    menuSelection = (byte) (GameLogic.pauseLabels.length - 1);
                    return;
                }
            } else if (n == DOWN || keyCode == KEY_NUM8) {
                ++menuSelection;
                if (menuSelection >= GameLogic.pauseLabels.length) {
                    menuSelection = 0;
                }
            }
        } else if (screenState == 2) {
            switch (n) {
                case FIRE: {
                    // A message can be dismissed with fire only after 100 ms, and only while
                    // coverHintPending or moveHintPending is cleared.
                    if (frameTime - messageTime > 100L && (!moveHintPending || !coverHintPending)) {
                        requestGame = true;
                        messageTime = 0L;
                        return;
                    }
                    break;
                }
            }
        }
    }

    public final void keyReleased(final int keyCode) {
        if (guardKey0 != ChecksumTable.keys[0]) {
            return;
        }
        // As in keyPressed, -6 and -7 skip getGameAction and -5 counts as fire.
        int gameAction = 0;
        if (keyCode == -5) {
            gameAction = FIRE;
        } else if (keyCode != -6 && keyCode != -7) {
            gameAction = getGameAction(keyCode);
        }
        if (gameAction == UP || keyCode == KEY_NUM2) {
            upHeld = false;
        } else if (gameAction == DOWN || keyCode == KEY_NUM8) {
            downHeld = false;
        } else if (gameAction == LEFT || keyCode == KEY_NUM4) {
            leftHeld = false;
        } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            rightHeld = false;
        } else if (gameAction == FIRE || keyCode == KEY_NUM5) {
            fireHeld = false;
            // Releasing fire puts lastShotTime 1100 ms in the past.
            Player2.lastShotTime = frameTime - 1100L;
        }
        // While fire is held, the direction stays as it is. Otherwise it falls back to a held key,
        // checking up, down, left and right in that order, or to 5 if none is held.
        if (!fireHeld) {
            if (upHeld) {
                moveDirection = 0;
                return;
            }
            if (downHeld) {
                moveDirection = 2;
                return;
            }
            if (leftHeld) {
                moveDirection = 3;
                return;
            }
            if (rightHeld) {
                moveDirection = 1;
            } else {
                moveDirection = 5;
            }
        }
    }

    /**
     * Switches the canvas to full screen and creates the four shared commands once; their labels
     * come from GameLogic, so its texts must be loaded before the first construction.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        if (backCommand == null) {
            backCommand = new Command(GameLogic.menuTexts[1][0], Command.OK, 1);
        }
        if (exitCommand == null) {
            exitCommand = new Command(GameLogic.menuTexts[2][0], Command.CANCEL, 1);
        }
        if (selectCommand == null) {
            selectCommand = new Command(GameLogic.optionLabels[0], Command.OK, 1);
        }
        if (startCommand == null) {
            startCommand = new Command(GameLogic.optionLabels[3], Command.OK, 1);
        }
    }

}
