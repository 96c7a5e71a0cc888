/*
 * Runs the application lifecycle and switches the display between the splash, the menu canvas and
 * the game canvas. The current screen is kept in static fields so the lifecycle callbacks can show
 * it again. initMidlet has to run first, because every Display.getDisplay call uses the static
 * midlet it sets. Each switch sets transitioning, which SplashCanvas.hideNotify clears when the
 * splash is hidden.
 */
package BelraLor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ChecksumTable;

public final class BelraLor_2 extends MIDlet {

  public static BelraLor_2 midlet = null;
  public static GameCanvas gameScreen = null; 
  public static boolean transitioning = false, assetsLoaded = false;
  public static Displayable currentDisplayable = null;
  public static int startCount = 0;

  /**
   * Always builds a new MainCanvas and resets its cursor and scroll state. Codes 9 and 2 also stop
   * the game loop, and code 2 turns music back on.
   */
  public static final void showScreen(byte screen) {
    transitioning = true;

    if (MainCanvas.instance != null) {
      MainCanvas.instance = null;
      currentDisplayable = null;
    }

    GameLogic.loadCrushImages();

    MainCanvas.menuIndex = 0;
    MainCanvas.cursorColumn = 0;
    MainCanvas.cursorRow = 0;
    MainCanvas.optionIndex = 0;
    MainCanvas.animFrame = 0;
    MainCanvas.listScroll = 0;
    MainCanvas.textScroll = 0;

    if (screen == 9 || screen == 2) {
      GameCanvas.running = false;
      if (screen == 2) {
        GameLogic.setMusicEnabled(true);
      }
    }
    // A negative last score rank selects the first list entry.
    if (GameLogic.lastScoreRank < 0) {
      MainCanvas.listIndex = 0;
    } else {
      MainCanvas.listIndex = GameLogic.lastScoreRank;
    }

    MainCanvas.instance = new MainCanvas(screen);
    currentDisplayable = MainCanvas.instance;
    Display.getDisplay(midlet).setCurrent(currentDisplayable);
  }

  public static final void showGameScreen() {
    MainCanvas.running = false;

    transitioning = true;

    // The game canvas is created once and reused on later visits, and resumeGame relies on it
    // already existing.
    if (gameScreen == null) {
      gameScreen = new GameCanvas();
    }

    MainCanvas.canContinue = true;
    GameCanvas.screenState = -1;

    currentDisplayable = gameScreen;
    Display.getDisplay(midlet).setCurrent(currentDisplayable);

    gameScreen.startThread(); 
    GameCanvas.requestInit = true;
  }

  public static final void resumeGame() {
    MainCanvas.running = false;

    transitioning = true;
    System.gc();
    GameCanvas.needsRepaint = true;
    GameCanvas.showingMessage = true;

    currentDisplayable = gameScreen;
    Display.getDisplay(midlet).setCurrent(currentDisplayable);
  }

  @Override
  protected final void startApp()
  throws MIDletStateChangeException {

    // The first start only runs the checksum check and shows nothing itself. Later starts, after a
    // pause, redisplay the current screen.
    if (startCount == 0) {
      new ChecksumTable(this).check();
      startCount++;
    } else {
      showCurrentScreen();
    }
  }

  @Override
  protected final void pauseApp() {
    // A pause is requested when the game canvas is showing in state 0, or in state 2 whatever is
    // displayed. Music is switched off either way.
    if ((currentDisplayable instanceof GameCanvas && GameCanvas.screenState == 0) ||
        GameCanvas.screenState == 2) {
      GameCanvas.requestPause = true;
      GameCanvas.needsRepaint = true;
      GameCanvas.showingMessage = true;
    }

    GameLogic.setMusicEnabled(false);
  }

  @Override
  protected final void destroyApp(final boolean unconditional)
  throws MIDletStateChangeException {

    SplashCanvas.running = false;
    MainCanvas.running = false;
    GameCanvas.running = false;

    GameLogic.unloadImages();

    midlet.notifyDestroyed();
  }

  public void initMidlet() {
    GameLogic game;

    midlet = this;
    game = new GameLogic();

    game.loadIntroImages();
  }

  public void showCurrentScreen()
  throws MIDletStateChangeException {

    if (currentDisplayable != null) {

      // On the splash, music resumes only in the two title phases, which matches where the splash
      // itself turns it on.
      if (currentDisplayable instanceof SplashCanvas) {
        if (SplashCanvas.phase == SplashCanvas.PHASE_TITLE_FADE_IN ||
            SplashCanvas.phase == SplashCanvas.PHASE_TITLE) {
          GameLogic.setMusicEnabled(true);
        }
      } else {
        GameLogic.setMusicEnabled(true);
      }

      Display.getDisplay(midlet).setCurrent(currentDisplayable);

      if (currentDisplayable instanceof GameCanvas) {
        GameCanvas.needsRepaint = true;
        GameCanvas.showingMessage = true;
      }      
    } else {
      currentDisplayable = new SplashCanvas();
      Display.getDisplay(midlet).setCurrent(currentDisplayable);
    }
  }

  public void createApp() { initMidlet(); }

  public void resumeApp() {
    try {
      showCurrentScreen();
    } catch (final MIDletStateChangeException e) {
      // showCurrentScreen never throws it
    }
  }

}
