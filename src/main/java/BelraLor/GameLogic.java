/*
 * Holds the game's shared static state: localized strings, images, the tile map, settings and a
 * ten-entry high-score table, along with the routines that load, lay out and save it. The
 * constructor registers the single instance and reads the saved settings and scores.
 * loadIntroImages also calls loadStrings, and layoutTexts then rewraps those strings to the screen
 * using MainCanvas text measurement. startLoading runs this object on a new thread whose run
 * method reads the map and the remaining images, raising loadProgress and repainting MainCanvas
 * between steps, then switches to the game screen. Settings and scores share one record in the
 * "BERLIN" record store, written by saveScores and read back by loadScores in the same field
 * order.
 */
package BelraLor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.ChecksumTable;

public final class GameLogic
  implements Runnable
{
  // Every entry point returns early unless its tag matches the checksum table entry.
  public static int integrityTag14 = 22566;
  public static int integrityTag15 = 21018;
  public static int integrityTag16 = 24859;
  public static int integrityTag17 = 25940;
  /**
   * Set by the constructor; startLoading, loadStrings and run reach resources and the thread
   * through it, so a GameLogic must exist before they are called.
   */
  public static GameLogic instance = null;
  public static String[][] menuTexts = null;
  public static String[] optionLabels = null;
  public static String[] menuLabels = null;
  public static String[] pauseLabels = null;
  public static String[] helpLabels = null;
  public static String[][] infoTexts = null;
  public static String[] introLines = null;
  public static String[] creditLines = null;
  public static String titleText = null;
  public static String[] outOfMemoryLines = null;
  public static String deleteText = null;
  public static String codeTitleText = null;
  public static String codeFooterText = null;
  public static String gameOverText = "GAME OVER";
  public static String timeUpText = "ZEIT ABGELAUFEN";
  public static Image introImage = null;
  public static Image menuImage = null;
  public static Image playerImage = null;
  public static Image policeImage = null;
  public static Image interfaceImage = null;
  public static Image tilesetImage = null;
  public static Image carImage = null;
  public static Image burnImage = null;
  public static Image itemImage = null;
  public static Image windowImage = null;
  /**
   * Defaults until changed; layoutTexts derives wrap widths and visible rows from them, and run
   * drops the intro image when the height is 240 or less.
   */
  public static int screenWidth = 176;
  public static int screenHeight = 220;
  /**
   * Indexed [column][row], 172 by 120, filled row by row from /map.dat in run.
   */
  public static short[][] mapData = null;
  /**
   * Percentage read by the canvas while loading: 0 to 9 during the map, then 14 to 46 in steps of
   * 4 per image, then 100.
   */
  public static int loadProgress = 0;
  public static String loadingText = "LOADING";
  /**
   * Raised only while run shows the out-of-memory message, then cleared.
   */
  public static boolean outOfMemory = false;
  /**
   * Widest pause label and widest help label in pixels; layoutTexts only ever raises these maxima.
   */
  public static int maxPlayerTextWidth = 0;
  public static int maxButtonTextWidth = 0;
  public static boolean musicPlaying = false;
  public static boolean carsBurnable = false;
  public static boolean rolesSwapped = false;
  /**
   * Nine characters, space padded; saved and loaded as a UTF string.
   */
  public static char[] playerName = "PUNKY    ".toCharArray();
  public static boolean soundEnabled = true;
  public static boolean hintsEnabled = true;
  /**
   * Parallel vectors kept at ten entries, highest score first; scoreNames.elementAt(i) belongs to
   * scoreValues.elementAt(i).
   */
  public static Vector scoreNames = null;
  public static Vector scoreValues = null;
  /**
   * Index of the entry saveHighScore last inserted, or -1 when the score did not place or was not
   * recorded.
   */
  public static byte lastScoreRank = -1;

  public GameLogic()
  {
    instance = this;
    // Fills playerName, the settings and the score vectors, creating the store on first run.
    loadScores();
    new Sound();
  }

  public static final void setSoundEnabled(boolean enabled)
  {
    if (integrityTag15 != ChecksumTable.tags[15])
      return;

    if (enabled)
    {
      soundEnabled = true;
    }
    else {
      soundEnabled = false;
      // Turning sound off also stops any music; turning it back on does not restart music.
      setMusicEnabled(false);
    }
  }

  public static final void playSound(byte sound)
  {
    if (integrityTag17 != ChecksumTable.tags[17])
      return;

    // Plays only while BelraLor_2.assetsLoaded is false.
    if ((soundEnabled) && (!BelraLor_2.assetsLoaded))
      Sound.playSound(sound);
  }

  public static final void setMusicEnabled(boolean enabled)
  {
    if (integrityTag16 != ChecksumTable.tags[16])
      return;

    // Music starts only with sound enabled and only if not already playing; a request to enable
    // while sound is off falls to the else-if, whose test fails, so nothing happens.
    if ((soundEnabled) && (enabled)) {
      if (!musicPlaying) {
        Sound.playMusic();
        musicPlaying = true;
      }
    }
    else if ((!enabled) && (musicPlaying)) {
      Sound.stopAll();
      musicPlaying = false;
    }
  }

  public static final void saveHighScore(int newScore) {
    if (integrityTag15 != ChecksumTable.tags[15]) {
      return;
    }

    // Cleared first so a skipped or non-placing score reports -1.
    lastScoreRank = -1;
    // Scores played under the reserved names are not recorded
    if ((String.valueOf(playerName).equals("**ROBIN**")) || (String.valueOf(playerName).equals("*CAMPINO*")))
    {
      return;
    }

    // Walks from the top. The loop continues only while the new score is lower than the entry. It
    // stops at the first entry that is lower or equal. An equal entry with the same name is not
    // duplicated. Example: table 500000, 450000, … and score 470000: index 0 continues, index 1
    // inserts at rank 1.
    for (int i = 0; i < scoreValues.size(); i++) {
      if (newScore > ((Integer)scoreValues.elementAt(i)).intValue()) {
        lastScoreRank = (byte)i;
        scoreValues.insertElementAt(new Integer(newScore), i);
        scoreNames.insertElementAt(String.valueOf(playerName), i);
        // The insert made eleven entries; truncating drops the lowest so both vectors stay at ten.
        scoreValues.setSize(10);
        scoreNames.setSize(10);
      } else {
        if (newScore != ((Integer)scoreValues.elementAt(i)).intValue())
          continue;
        if (!String.valueOf(playerName).equals(scoreNames.elementAt(i))) {
          lastScoreRank = (byte)i;
          scoreValues.insertElementAt(new Integer(newScore), i);
          scoreNames.insertElementAt(String.valueOf(playerName), i);
          scoreValues.setSize(10);
          scoreNames.setSize(10);
        }
      }

      // Reached on the first entry that is not higher than the new score, whether or not it was
      // inserted.
      break;
    }

    // Saves even when nothing was inserted, which also stores the current name and settings.
    saveScores();
  }

  // Builds a check code from the name padded to nine characters and the score.
  public static final String encodePlayerCode(String name, int score) {
    // Returns null on a tag mismatch or when the guards below fail; otherwise maps 15 input
    // symbols plus one checksum to a 16-character string over a 46-symbol alphabet.
    if (integrityTag14 != ChecksumTable.tags[14]) {
      return null;
    }
    int m = 0;
    // Sixteen per-position offsets, one for each of the 15 name and score symbols and one for the
    // checksum slot.
    int[] arrayOfInt1 = { 13, 67, 32, 29, 17, 3, 54, 19, 35, 55, 
      99, 43, 27, 15, 59, 7 };

    // Scores up to 9999998 pass; after division by 10 they fit the six digits below.
    if ((playerName.length > 9) || (score >= 9999999)) {
      return null;
    }
    StringBuffer paddedName = new StringBuffer(name);
    int i = paddedName.length();
    while (i < 9) {
      paddedName.append(' ');
      i++;
    }

    // The last digit of the score is dropped, then the result is left-padded with '0' to six
    // digits: 12345 becomes 1234, then "001234".
    score /= 10;
    StringBuffer localStringBuffer = new StringBuffer(Integer.toString(score));
    i = 6 - localStringBuffer.length();
    for (int j = 0; j < i; j++) {
      localStringBuffer.insert(0, 0);
    }

    // Name and digits are joined and uppercased, for example "PUNKY    001234"; with a name of at
    // most nine characters this is 15 symbols.
    localStringBuffer = new StringBuffer(new StringBuffer(String.valueOf(paddedName.toString())).append(localStringBuffer.toString()).toString().toUpperCase());

    // One extra slot at the end holds the checksum.
    int[] arrayOfInt2 = new int[localStringBuffer.length() + 1];
    for (int i1 = 0; i1 < localStringBuffer.length(); i1++) {
      int i2 = localStringBuffer.charAt(i1);
      // ASCII digits become 0 to 9 and letters A to Z become 10 to 35. The listed punctuation
      // takes 36 to 44, and space or any other character takes 45.
      if ((i2 > 47) && (i2 < 58)) {
        i2 -= 48;
      } else if ((i2 > 64) && (i2 < 91)) {
        i2 -= 55;
      } else {
        switch (i2) {
        case 33:
          i2 = 42; break;
        case 35:
          i2 = 36; break;
        case 38:
          i2 = 44; break;
        case 42:
          i2 = 37; break;
        case 43:
          i2 = 38; break;
        case 45:
          i2 = 39; break;
        case 61:
          i2 = 40; break;
        case 63:
          i2 = 41; break;
        case 64:
          i2 = 43; break;
        case 32:
          i2 = 45; break;
        default:
          i2 = 45;
        }
      }
      arrayOfInt2[i1] = i2;
    }

    // Running checksum: each symbol is XORed into the sum and then added, and the result is
    // reduced modulo 46 into the last slot.
    int i1 = 0;
    for (i = 0; i < localStringBuffer.length(); i++) {
      m = i1 ^ arrayOfInt2[i];
      i1 = m + arrayOfInt2[i];
    }
    i1 %= 46;
    arrayOfInt2[(arrayOfInt2.length - 1)] = i1;

    // Each symbol is offset by its position's constant, staying in 0 to 45.
    for (i = 0; i < arrayOfInt2.length; i++) {
      arrayOfInt2[i] = ((arrayOfInt2[i] + arrayOfInt1[i]) % 46);
    }

    // Chaining step: the first symbol absorbs the checksum and every later symbol absorbs its
    // already-changed predecessor, so one change in the input alters all symbols after it.
    arrayOfInt2[0] = ((arrayOfInt2[0] + arrayOfInt2[(arrayOfInt2.length - 1)]) % 46);
    for (i = 1; i < arrayOfInt2.length; i++) {
      arrayOfInt2[i] = ((arrayOfInt2[i] + arrayOfInt2[(i - 1)]) % 46);
    }

    // Raises each symbol to the 17th power modulo 46, one multiplication at a time: a 2 becomes
    // 18.
    for (i = 0; i < arrayOfInt2.length; i++) {
      int i3 = arrayOfInt2[i];
      for (int i4 = 1; i4 < 17; i4++) {
        i3 = i3 * arrayOfInt2[i] % 46;
      }
      arrayOfInt2[i] = i3;
    }

    StringBuffer localStringBuffer2 = new StringBuffer();
    for (i = 0; i < arrayOfInt2.length; i++) {
      i1 = arrayOfInt2[i];
      // Maps 0 to 45 back to characters: 0 to 9 become digits, 10 to 35 become letters, and 36 to
      // 45 become punctuation. This table differs from the input mapping, so 45 comes out as '.'
      // rather than space.
      if (i1 < 10) {
        i1 += 48;
      } else if (i1 < 36) {
        i1 += 55;
      } else {
        switch (i1) {
        case 37:
          i1 = 42; break;
        case 38:
          i1 = 43; break;
        case 39:
          i1 = 45; break;
        case 40:
          i1 = 61; break;
        case 41:
          i1 = 63; break;
        case 42:
          i1 = 33; break;
        case 43:
          i1 = 64; break;
        case 44:
          i1 = 38; break;
        case 45:
          i1 = 46; break;
        case 36:
          i1 = 35; break;
        default:
          i1 = 45;
        }
      }
      localStringBuffer2.append((char)i1);
    }
    return localStringBuffer2.toString();
  }

  /**
   * Loads only what the intro and menus need before the main load. Short sleeps and gc calls are
   * spaced between steps, and any exception ends the sequence silently, leaving later assets
   * unset.
   */
  public final void loadIntroImages()
  {
    if (integrityTag16 != ChecksumTable.tags[16])
      return;

    try
    {
      System.gc();
      introImage = Image.createImage("/introcrush.png");
      Thread.sleep(10L);
      interfaceImage = Image.createImage("/interfacecrush.png");
      Thread.sleep(10L);
      loadStrings();
      System.gc();
      Thread.sleep(100L);
      Sound.preloadMusic();
      System.gc();
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Loads each gameplay sprite sheet only if it is still null, so repeated calls reuse what is
   * loaded; a failure stops at that image and leaves the rest null.
   */
  public static final void loadCrushImages() {
    if (integrityTag14 != ChecksumTable.tags[14])
      return;
    try
    {
      if (playerImage == null) playerImage = Image.createImage("/playercrush.png");
      if (policeImage == null) policeImage = Image.createImage("/polizistcrush.png");
      if (menuImage == null) menuImage = Image.createImage("/menucrush.png");
      if (carImage == null) carImage = Image.createImage("/carscrush.png");
      if (burnImage == null) burnImage = Image.createImage("/burncrush.png");
      System.gc();
    }
    catch (Exception localException)
    {
    }
  }

  public static final void startLoading()
  {
    if (integrityTag15 != ChecksumTable.tags[15])
      return;
    // Reset before the thread starts so the canvas never shows the previous run's 100.
    loadProgress = 0;
    Thread localThread = new Thread(instance);
    localThread.start();
  }

  public final void run()
  {
    if (integrityTag14 != ChecksumTable.tags[14])
      return;

    // Frees the intro image on small screens to make room for the map.
    if (screenHeight <= 240) {
      introImage = null;
      System.gc();
    }
    try
    {
      System.gc();

      if (mapData == null) {
        try {
          mapData = null;
          System.gc();
          // 172 × 120 shorts are allocated before reading; an allocation failure goes to the
          // OutOfMemoryError handler below.
          mapData = new short[172][120];
          DataInputStream localDataInputStream = new DataInputStream(instance.getClass().getResourceAsStream("/map.dat"));
          for (int k = 0; k < 120; k++) {
            for (int j = 0; j < 172; j++) {
              mapData[j][k] = localDataInputStream.readShort();
            }
            // Progress grows by one every 12 rows, so 120 rows give 0 through 9; a repaint is
            // asked for only when the value changes.
            int m = 0 + 1 * (k / 12);
            if (m != loadProgress) {
              loadProgress = m;
              MainCanvas.instance.repaint();
            }
          }
          localDataInputStream.close();
        }
        catch (IOException localIOException1) {
        }
      }
      try {
        System.gc();

        if (playerImage == null) playerImage = Image.createImage("/playercrush.png");

        // After each image, a repaint is forced with serviceRepaints and the thread pauses 10 ms
        // so the canvas can show the new percentage.
        loadProgress = 14;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try
        {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException1) {
          localInterruptedException1.printStackTrace();
        }

        if (policeImage == null) policeImage = Image.createImage("/polizistcrush.png");

        loadProgress = 18;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try
        {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException2) {
          localInterruptedException2.printStackTrace();
        }

        if (menuImage == null) menuImage = Image.createImage("/menucrush.png");

        loadProgress = 22;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try
        {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException3) {
          localInterruptedException3.printStackTrace();
        }

        if (interfaceImage == null) interfaceImage = Image.createImage("/interfacecrush.png");

        loadProgress = 26;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try
        {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException4) {
          localInterruptedException4.printStackTrace();
        }

        if (carImage == null) carImage = Image.createImage("/carscrush.png");

        loadProgress = 30;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try
        {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException5) {
          localInterruptedException5.printStackTrace();
        }

        if (burnImage == null) burnImage = Image.createImage("/burncrush.png");

        loadProgress = 34;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try
        {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException6) {
          localInterruptedException6.printStackTrace();
        }

        if (itemImage == null) itemImage = Image.createImage("/itemscrush.png");

        loadProgress = 38;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try
        {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException7) {
          localInterruptedException7.printStackTrace();
        }

        if (windowImage == null) windowImage = Image.createImage("/windowcrush.png");

        loadProgress = 42;
        MainCanvas.instance.repaint();
        MainCanvas.instance.serviceRepaints();
        try
        {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException8) {
          localInterruptedException8.printStackTrace();
        }

        if (tilesetImage == null) tilesetImage = Image.createImage("/tilsetcrush.png");

        loadProgress = 46;
        MainCanvas.instance.repaint();
        try
        {
          Thread.sleep(10L); } catch (InterruptedException localInterruptedException9) {
          localInterruptedException9.printStackTrace();
        }
      } catch (IOException localIOException2) {
      }
      MainCanvas.instance.serviceRepaints();
      try
      {
        Thread.sleep(100L);
      } catch (InterruptedException localInterruptedException10) {
        localInterruptedException10.printStackTrace();
      }

      System.gc();

      Sound.loadAllSounds();
      System.gc();

      loadProgress = 100;
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      try
      {
        Thread.sleep(100L);
      } catch (InterruptedException localInterruptedException11) {
        localInterruptedException11.printStackTrace();
      }

      // Reached only after all steps, at progress 100.
      BelraLor_2.showGameScreen();
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      // On any out-of-memory error, the flag lets the canvas draw the message for five seconds
      // before screen 9 is shown and the flag is cleared.
      System.gc();

      outOfMemory = true;
      MainCanvas.instance.repaint();
      MainCanvas.instance.serviceRepaints();
      try
      {
        Thread.sleep(5000L);
      } catch (InterruptedException localInterruptedException12) {
        localInterruptedException12.printStackTrace();
      }

      BelraLor_2.showScreen((byte)9);
      outOfMemory = false;
    }
  }

  /**
   * Releases the gameplay map, most images and all sounds; introImage, policeImage and menuImage
   * stay loaded.
   */
  public static final void unloadImages()
  {
    if (integrityTag17 != ChecksumTable.tags[17])
      return;

    mapData = null;
    playerImage = null;
    interfaceImage = null;
    carImage = null;
    burnImage = null;
    itemImage = null;
    windowImage = null;
    tilesetImage = null;

    Sound.closeAll();

    System.gc();
  }

  public static final void loadStrings()
  {
    if (integrityTag16 != ChecksumTable.tags[16])
      return;

    try
    {
      String[] arrayOfString = null;
      // /lang.dat holds a count byte followed by that many UTF strings; entries are then assigned
      // to the text arrays by fixed index, so the file must hold at least 46 strings.
      DataInputStream localDataInputStream = new DataInputStream(instance.getClass().getResourceAsStream("/lang.dat"));
      arrayOfString = new String[localDataInputStream.readByte()];
      for (int i = 0; i < arrayOfString.length; i++) arrayOfString[i] = localDataInputStream.readUTF();
      try {
        localDataInputStream.close();
      } catch (IOException localIOException4) {
      }
      // Each paragraph is kept as a one-element array for now; layoutTexts replaces it with the
      // wrapped lines.
      menuTexts = new String[6][1];
      menuTexts[0][0] = arrayOfString[0];
      menuTexts[1][0] = arrayOfString[1];
      menuTexts[2][0] = arrayOfString[2];
      menuTexts[3][0] = arrayOfString[3];
      menuTexts[4][0] = arrayOfString[4];
      menuTexts[5][0] = arrayOfString[5];
      loadingText = arrayOfString[6];
      optionLabels = new String[4];
      optionLabels[0] = arrayOfString[7];
      optionLabels[1] = arrayOfString[8];
      optionLabels[2] = arrayOfString[9];
      optionLabels[3] = arrayOfString[10];
      menuLabels = new String[7];
      menuLabels[0] = arrayOfString[11];
      menuLabels[1] = arrayOfString[12];
      menuLabels[2] = arrayOfString[13];
      menuLabels[3] = arrayOfString[14];
      menuLabels[4] = arrayOfString[15];
      menuLabels[5] = arrayOfString[16];
      menuLabels[6] = arrayOfString[17];
      pauseLabels = new String[7];
      pauseLabels[0] = arrayOfString[18];
      pauseLabels[1] = arrayOfString[19];
      // The pause menu reuses strings 15, 16 and 17 from the main menu labels.
      pauseLabels[2] = arrayOfString[25];
      pauseLabels[3] = arrayOfString[15];
      pauseLabels[4] = arrayOfString[16];
      pauseLabels[5] = arrayOfString[20];
      pauseLabels[6] = arrayOfString[17];
      helpLabels = new String[3];
      helpLabels[0] = arrayOfString[22];
      helpLabels[1] = arrayOfString[24];
      helpLabels[2] = arrayOfString[26];

      infoTexts = new String[9][1];
      infoTexts[0][0] = arrayOfString[27];
      infoTexts[1][0] = arrayOfString[28];
      infoTexts[2][0] = arrayOfString[29];
      infoTexts[3][0] = arrayOfString[30];
      infoTexts[4][0] = arrayOfString[31];
      infoTexts[5][0] = arrayOfString[32];
      infoTexts[6][0] = arrayOfString[33];
      infoTexts[7][0] = arrayOfString[34];
      infoTexts[8][0] = arrayOfString[35];
      introLines = new String[1];
      introLines[0] = arrayOfString[36];
      creditLines = new String[1];
      creditLines[0] = arrayOfString[37];
      titleText = arrayOfString[38];
      deleteText = arrayOfString[41];
      codeTitleText = arrayOfString[42];
      codeFooterText = arrayOfString[43];
      outOfMemoryLines = new String[1];
      outOfMemoryLines[0] = arrayOfString[44];
      // Replaces the default timeUpText; gameOverText keeps its default.
      timeUpText = arrayOfString[45];
    } catch (IOException localIOException1) {
    }
    System.gc();
  }

  /**
   * Reads the single paragraphs loadStrings stored and replaces each with its wrapped lines. It
   * then measures labels and sets the canvas's row and list counts.
   */
  public static final void layoutTexts()
  {
    if (integrityTag14 != ChecksumTable.tags[14])
      return;

    System.gc();

    // Info text width: 141 pixels on a 176-pixel screen; above 220 pixels it is 60 percent, so 240
    // gives 144.
    int i = screenWidth - 35;
    if (screenWidth > 220) i = 6 * screenWidth / 10;
    infoTexts[0] = wrapText(infoTexts[0][0], i);
    infoTexts[1] = wrapText(infoTexts[1][0], i);
    infoTexts[2] = wrapText(infoTexts[2][0], i);
    infoTexts[3] = wrapText(infoTexts[3][0], i);
    infoTexts[4] = wrapText(infoTexts[4][0], i);
    infoTexts[5] = wrapText(infoTexts[5][0], i);
    infoTexts[6] = wrapText(infoTexts[6][0], i);
    infoTexts[7] = wrapText(infoTexts[7][0], i);
    infoTexts[8] = wrapText(infoTexts[8][0], i);

    // Intro and credit lines use the screen width minus 5 pixels, 171 on a 176-pixel screen.
    introLines = wrapText(introLines[0], screenWidth - 9 + 4);
    creditLines = wrapText(creditLines[0], screenWidth - 9 + 4);

    // The first two wrapped credit lines are overwritten with the MIDlet name and version from the
    // application properties, so the credits paragraph must wrap to at least two lines.
    creditLines[0] = new StringBuffer("%").append(((MIDlet)BelraLor_2.midlet).getAppProperty("MIDlet-Name").toUpperCase()).toString();
    creditLines[1] = new StringBuffer("%VERSION ").append(((MIDlet)BelraLor_2.midlet).getAppProperty("MIDlet-Version").toUpperCase()).toString();

    outOfMemoryLines = wrapText(outOfMemoryLines[0], screenWidth - 6);
    menuTexts[4] = wrapText(menuTexts[4][0], screenWidth - 6);
    menuTexts[5] = wrapText(menuTexts[5][0], screenWidth - 6);

    int j = 0;

    for (int k = 0; k < pauseLabels.length; k++) {
      // drawText with a null graphics context is used here only for its return value, taken as the
      // string's pixel width.
      j = MainCanvas.drawText(null, pauseLabels[k], 0, 0, false);
      if (j > maxPlayerTextWidth) maxPlayerTextWidth = j;
    }

    for (int k = 0; k < helpLabels.length; k++) {
      j = MainCanvas.drawText(null, helpLabels[k], 0, 0, false);
      if (j > maxButtonTextWidth) maxButtonTextWidth = j;
    }

    // Rows of 12 pixels, as drawTextBlock draws them, after 16 pixels of margin: a 220-pixel
    // screen gives 17 rows.
    MainCanvas.visibleRows = ((screenHeight - 6 - 9 - 1) / 12);

    // Tells the canvas how many credit and intro lines exist for scrolling.
    MainCanvas.listLength = creditLines.length;
    MainCanvas.textLength = introLines.length;
  }

  // Splits the text at '<' into paragraphs and wraps each paragraph to the given pixel width.
  public static final String[] wrapText(String text, int maxWidth)
  {
    if (integrityTag14 != ChecksumTable.tags[14]) {
      return null;
    }

    Vector localVector1 = new Vector();
    Vector localVector2 = new Vector();
    Vector localVector3 = new Vector();
    String[] arrayOfString = null;

    int i = 0; int j = 0;
    while (i != -1) {
      // Collects the text between successive '<' marks; when indexOf returns -1 the loop test ends
      // it. Text after the last mark is added only if non-empty, so an empty string yields an
      // empty array.
      i = text.indexOf('<', j);
      if (i < 0) continue;
      localVector1.addElement(text.substring(j, i));
      j = i + 1;
    }

    if (j != text.length()) {
      localVector1.addElement(text.substring(j, text.length()));
    }
    for (int k = 0; k < localVector1.size(); k++) {
      text = (String)localVector1.elementAt(k);
      localVector3.setSize(0);
      i = 0; j = 0;
      // Splits the paragraph at every single space; two spaces in a row give an empty word.
      while (i != -1) {
        i = text.indexOf(' ', j);
        if (i >= 0)
          localVector3.addElement(text.substring(j, i));
        else {
          localVector3.addElement(text.substring(j));
        }
        j = i + 1;
      }
      int m = 0; int n = 0;

      StringBuffer localStringBuffer = new StringBuffer();
      for (int i1 = 0; i1 < localVector3.size(); i1++) {
        n = MainCanvas.drawText(null, (String)localVector3.elementAt(i1), 0, 0, false);
        // Greedy fill that counts 5 pixels per space. With a 141-pixel limit and words 60, 50 and
        // 40 wide, the running width goes 65, then 120, and 120 + 40 is not below 141, so the
        // third word starts a new line at width 45.
        if (m + n < maxWidth) {
          m += n + 5;
          localStringBuffer.append((String)localVector3.elementAt(i1));
          localStringBuffer.append(" ");
        } else {
          localVector2.addElement(localStringBuffer.toString().trim());
          localStringBuffer.delete(0, localStringBuffer.length());
          localStringBuffer.append((String)localVector3.elementAt(i1));
          localStringBuffer.append(" ");
          m = n + 5;
        }
      }
      // Flushes the last line of each paragraph, so every paragraph starts on a new line.
      localVector2.addElement(localStringBuffer.toString().trim());
    }

    arrayOfString = new String[localVector2.size()];
    for (int i2 = 0; i2 < arrayOfString.length; i2++) {
      arrayOfString[i2] = ((String)localVector2.elementAt(i2));
    }
    return arrayOfString;
  }

  /**
   * Reads settings and scores from the last record of "BERLIN", creating the store if needed.
   */
  public static final void loadScores()
  {
    if (integrityTag16 != ChecksumTable.tags[16])
      return;

    System.gc();

    RecordStore localRecordStore = null;
    byte[] arrayOfByte = (byte[])null;
    ByteArrayInputStream localByteArrayInputStream = null;
    DataInputStream localDataInputStream = null;
    try
    {
      localRecordStore = RecordStore.openRecordStore("BERLIN", true);
      if (localRecordStore.getNumRecords() == 0) {
        // A first run adds an empty record so that resetScores, through saveScores, has a record
        // to overwrite.
        localRecordStore.addRecord(null, 0, 0);
        resetScores();
      } else {
        arrayOfByte = localRecordStore.getRecord(localRecordStore.getNumRecords());
        if (arrayOfByte != null) {
          localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
          localDataInputStream = new DataInputStream(localByteArrayInputStream);

          // The field order must match saveScores: name, sound flag, hints flag, then ten name and
          // score pairs.
          playerName = localDataInputStream.readUTF().toCharArray();

          soundEnabled = localDataInputStream.readBoolean();
          hintsEnabled = localDataInputStream.readBoolean();

          scoreNames = new Vector(10);
          scoreValues = new Vector(10);
          for (int i = 0; i < 10; i++) {
            scoreNames.addElement(localDataInputStream.readUTF());
            scoreValues.addElement(new Integer(localDataInputStream.readInt()));
          }
        }
      }
    }
    catch (Exception localException1)
    {
      // An unreadable or cut-off record is replaced by the default table.
      resetScores();
    }
    finally
    {
      if (localDataInputStream != null) {
        try {
          localDataInputStream.close();
        }
        catch (Exception localException3) {
        }
      }
      if (localByteArrayInputStream != null) {
        try {
          localByteArrayInputStream.close();
        }
        catch (Exception localException4) {
        }
      }
      if (localRecordStore != null) {
        try {
          localRecordStore.closeRecordStore();
        }
        catch (Exception localException5) {
        }
      }
    }
    // A stored reserved name is replaced with the default so it cannot be reused for scoring.
    if ((String.valueOf(playerName).equals("**ROBIN**")) || (String.valueOf(playerName).equals("*CAMPINO*")))
    {
      playerName = "PUNKY    ".toCharArray();
    }
    System.gc();
  }

  /**
   * Serializes the name, both flags and all ten score entries, then overwrites the record whose id
   * equals the record count. The store is opened without creating it, so loadScores must have run
   * first; any failure is swallowed and nothing is written.
   */
  public static final void saveScores()
  {
    if (integrityTag14 != ChecksumTable.tags[14]) {
      return;
    }
    System.gc();

    RecordStore localRecordStore = null;
    byte[] arrayOfByte = (byte[])null;
    ByteArrayOutputStream localByteArrayOutputStream = null;
    DataOutputStream localDataOutputStream = null;
    try
    {
      localByteArrayOutputStream = new ByteArrayOutputStream();
      localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);

      localDataOutputStream.writeUTF(String.valueOf(playerName));
      localDataOutputStream.writeBoolean(soundEnabled);
      localDataOutputStream.writeBoolean(hintsEnabled);

      // Requires both vectors to hold ten non-null entries, which resetScores, loadScores and
      // saveHighScore's setSize keep.
      for (int i = 0; i < 10; i++) {
        localDataOutputStream.writeUTF((String)scoreNames.elementAt(i));
        localDataOutputStream.writeInt(((Integer)scoreValues.elementAt(i)).intValue());
      }

      arrayOfByte = localByteArrayOutputStream.toByteArray();

      localRecordStore = RecordStore.openRecordStore("BERLIN", false);

      localRecordStore.setRecord(localRecordStore.getNumRecords(), arrayOfByte, 0, arrayOfByte.length);
    } catch (Exception localException1) {
    } finally {
      if (localDataOutputStream != null) {
        try {
          localDataOutputStream.close();
        }
        catch (Exception localException9) {
        }
      }
      if (localByteArrayOutputStream != null) {
        try {
          localByteArrayOutputStream.close();
        }
        catch (Exception localException10) {
        }
      }
      if (localRecordStore != null) {
        try {
          localRecordStore.closeRecordStore();
        }
        catch (Exception localException11) {
        }
      }
    }
    System.gc();
  }

  /**
   * Rebuilds the default table and persists it at once; the name and flags are saved as they
   * currently are.
   */
  public static final void resetScores()
  {
    if (integrityTag17 != ChecksumTable.tags[17]) {
      return;
    }
    scoreNames = new Vector(10);
    scoreValues = new Vector(10);

    int j = 500000;

    scoreNames.addElement("ROBIN");
    scoreNames.addElement("ANTON");
    scoreNames.addElement("BERND");
    scoreNames.addElement("CARLA");
    scoreNames.addElement("DORIS");
    scoreNames.addElement("EMIL");
    scoreNames.addElement("FRIDA");
    scoreNames.addElement("GUSTAV");
    scoreNames.addElement("HANNA");
    scoreNames.addElement("IDA");

    // Scores fall from 500000 by 50000 per rank, so the tenth entry is 50000.
    for (int i = 0; i < 10; i++) {
      scoreValues.addElement(new Integer(j));
      j -= 50000;
    }

    saveScores();
  }
}
