/*
 * Shows the start-up splash on a full-screen canvas whose background colour is interpolated
 * between the from and to RGB fields by fadeProgress, a percentage. Every tick, the run loop
 * checks elapsed time against phaseStartTime to advance phase. Key presses only set skipRequested
 * or restartRequested, and the loop acts on them at its next tick. All state is static, so
 * BelraLor_2 reads phase directly when the application resumes. During the logo hold the loop lays
 * out texts and loads images, and a skip in a title phase hands over to the menu through
 * BelraLor_2.showScreen.
 */
package BelraLor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Splash sequence stepped by its own thread every 50 ms. The order is sound prompt (only when sound
 * is on), fade-in, logo hold, fade-out, title fade-in, then title.
 */
public final class SplashCanvas
  extends Canvas
  implements Runnable {

  public static Thread thread = null;
  public static boolean running = false, assetsReady = false;

  public static int fromRed = 0, fromGreen = 0, fromBlue = 0,
      toRed = 0, toGreen = 0, toBlue = 0, fadeProgress = 0;

  public static final byte PHASE_SOUND_PROMPT = 0,
      PHASE_FADE_IN = 1, PHASE_FADE_IN_WITH_LOGO = 2,
      PHASE_FADE_OUT = 3, PHASE_TITLE_FADE_IN = 4,
      PHASE_TITLE = 5;

  public static byte phase = PHASE_FADE_IN;

  public static boolean skipRequested = false, restartRequested = false;

  public static long phaseStartTime = 0L;

  public static String leftLabel = null, rightLabel = null;

  /**
   * Each construction restarts the sequence with a black-to-white fade. It picks the sound prompt
   * or the fade-in from the current sound setting and starts a new loop thread.
   */
  public SplashCanvas() {
    setFullScreenMode(true);

    fromRed = 0; fromGreen = 0; fromBlue = 0;
    toRed = 255; toGreen = 255; toBlue = 255;
    fadeProgress = 0;

    phaseStartTime = System.currentTimeMillis();

    if (GameLogic.soundEnabled) {
      phase = PHASE_SOUND_PROMPT;
      leftLabel = GameLogic.menuTexts[1][0];
      rightLabel = GameLogic.menuTexts[2][0];
    } else {
      phase = PHASE_FADE_IN;
    }

    thread = new Thread(this);

    running = true;
    thread.start();

  }

  protected final void showNotify() { }

  /**
   * The only effect is to clear the flag that BelraLor_2 sets before switching screens.
   */
  protected final void hideNotify() {
    if (!BelraLor_2.transitioning) {
      return;
    } else {
      BelraLor_2.transitioning = false;
    }
  }

  public final void paint(final Graphics graphics) {

    int x, y;

    // Each channel is from + progress * (to - from) / 100, so at progress 50 a fade from 0 to 255
    // gives 127.
    graphics.setColor(
      fromRed + (fadeProgress * (toRed - fromRed)) / 100,
      fromGreen + (fadeProgress * (toGreen - fromGreen)) / 100,
      fromBlue + (fadeProgress * (toBlue - fromBlue)) / 100
    );

    graphics.fillRect(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
  
    if (phase == PHASE_SOUND_PROMPT) {
      // The value drawText returns when called without graphics is used as the text width to
      // centre the prompt.
      x = (GameLogic.screenWidth - MainCanvas.drawText(null,
            GameLogic.menuTexts[0][0], 0, 0, false)) / 2;
      y = (GameLogic.screenHeight - 12) / 2;

      MainCanvas.drawText(graphics, GameLogic.menuTexts[0][0],
          x, y, false);

      if (leftLabel != null) {
        x = 3; y = GameLogic.screenHeight - 3 - 12;
        MainCanvas.drawText(graphics, leftLabel, x, y, false);
      }
      if (rightLabel != null) {
        x = GameLogic.screenWidth -
          MainCanvas.drawText(null, rightLabel, 0, 0, false) - 3;
        y = GameLogic.screenHeight - 3 - 12;

        MainCanvas.drawText(graphics, rightLabel, x, y, false);
      }
    } else if (phase == PHASE_FADE_IN || phase == PHASE_FADE_IN_WITH_LOGO
        || phase == PHASE_FADE_OUT) {
      // Centres the 93x33 logo taken from row 96 of the intro image.
      x = (GameLogic.screenWidth - 93) / 2;
      y = (GameLogic.screenHeight - 33) / 2;

      graphics.drawRegion(GameLogic.introImage, 0, 96, 93, 33, 
          javax.microedition.lcdui.game.Sprite.TRANS_NONE,
          x, y, Graphics.LEFT | Graphics.TOP);
    } else if (phase == PHASE_TITLE_FADE_IN || phase == PHASE_TITLE) {
      x = (GameLogic.screenWidth - 61) / 2;
      y = GameLogic.screenHeight / 42;

      if (GameLogic.introImage != null) {

        graphics.drawRegion(GameLogic.introImage, 0, 0, 61, 18,
            javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            x, y, Graphics.LEFT | Graphics.TOP);

        x = (GameLogic.screenWidth - 109) / 2;
        y = (GameLogic.screenHeight - 56) / 2;

        // On screens 130 pixels high or less, the middle picture moves up 5 pixels.
        if (GameLogic.screenHeight <= 130) {
          y -= 5;
        }

        graphics.drawRegion(GameLogic.introImage, 0, 18, 109, 56,
            javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            x, y, Graphics.LEFT | Graphics.TOP);

        x = (GameLogic.screenWidth - 100) / 2;
        y = 11 * GameLogic.screenHeight / 16;

        graphics.drawRegion(GameLogic.introImage, 0, 74, 100, 22,
            javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            x, y, Graphics.LEFT | Graphics.TOP);

        if (phase == PHASE_TITLE) {
          x = GameLogic.screenWidth / 2 -
            MainCanvas.drawText(null, GameLogic.menuTexts[3][0], 0, 0, false) / 2;
          y = GameLogic.screenHeight - 12;

          MainCanvas.drawText(graphics, GameLogic.menuTexts[3][0],
              x, y, false);
        }
      }
    }
  }

  public final void run() {

    long currentTime;

    while (running) {
      currentTime = System.currentTimeMillis();

      switch (phase) {
      case PHASE_SOUND_PROMPT:
        break;
      case PHASE_FADE_IN:
        // Progress is elapsed milliseconds divided by 10, so 500 ms gives 50. At 1000 ms it is
        // clamped to 100 and the logo hold begins.
        fadeProgress = (int)((100 * (currentTime - phaseStartTime))/1000);
        if (fadeProgress >= 100) {
          fadeProgress = 100;
          phaseStartTime = currentTime;
          phase = PHASE_FADE_IN_WITH_LOGO;
          break;
        }
        // Repaints stop once BelraLor_2.assetsLoaded is set.
        if (!BelraLor_2.assetsLoaded) {
          repaint();
        }
        break;
      case PHASE_FADE_IN_WITH_LOGO:
        // The hold lasts over 1500 ms and repaints nothing. Texts and images are loaded on its
        // first tick if not already loaded, and afterwards the colours are swapped for a
        // white-to-black fade.
        if (currentTime - phaseStartTime > 1500) {
          fadeProgress = 0;
          fromRed = 255; fromGreen = 255; fromBlue = 255;
          toRed = 0; toGreen = 0; toBlue = 0;
          phaseStartTime = currentTime;
          phase = PHASE_FADE_OUT;
          break;
        }
        if (!assetsReady) {
          GameLogic.layoutTexts();
          System.gc();

          GameLogic.loadCrushImages();
          assetsReady = true;
        }
        break;
      case PHASE_FADE_OUT:
        fadeProgress = (int)((100 * (currentTime - phaseStartTime))/1000);
        if (fadeProgress >= 100) {
          fadeProgress = 0;
          fromRed = 0; fromGreen = 0; fromBlue = 0;
          // The title fades from black to MainCanvas.backgroundColor split into bytes, so 0x336699
          // gives 51, 102 and 153.
          toRed = (MainCanvas.backgroundColor & 0xFF0000)>>16;
          toGreen = (MainCanvas.backgroundColor & 0xFF00)>>8;
          toBlue = (MainCanvas.backgroundColor & 0xFF);
          phaseStartTime = currentTime;
          phase = PHASE_TITLE_FADE_IN;

          // Music starts only if the splash is still on screen.
          if (isShown()) {
            GameLogic.setMusicEnabled(true);
          }
          break;
        }
        if (!BelraLor_2.assetsLoaded) {
          repaint();
        }
        break;
      case PHASE_TITLE_FADE_IN:
        fadeProgress = (int)((100 * (currentTime - phaseStartTime))/1000);
        if (fadeProgress >= 100) {
          fadeProgress = 100;
          phaseStartTime = currentTime;
          phase = PHASE_TITLE;
          break;
        }
        if (!BelraLor_2.assetsLoaded) {
          repaint();
        }
        break;
      case PHASE_TITLE:
        if (!BelraLor_2.assetsLoaded) {
          repaint();
        }
        break;
      }

      // A skip is honoured only in the title phases and is discarded in the others. Before
      // leaving, the assets are loaded if they are not yet ready. Clearing running ends the loop
      // after this tick.
      if (skipRequested) {
        if (phase == PHASE_TITLE_FADE_IN || phase == PHASE_TITLE) {
          running = false;
          if (!assetsReady) {
            GameLogic.loadCrushImages();
            GameLogic.layoutTexts();
            assetsReady = true;
          }
          BelraLor_2.showScreen((byte) 9);
        }
        skipRequested = false;
      }

      // Returns from the sound prompt to the fade-in without the soft-key labels, so the prompt is
      // not shown again.
      if (restartRequested) {
        leftLabel = null;
        rightLabel = null;

        phaseStartTime = System.currentTimeMillis();
        phase = PHASE_FADE_IN;

        restartRequested = false;
      }

      try {
        // Ticks about every 50 ms, and an interrupt just shortens the wait.
        Thread.sleep(50);
      } catch (final InterruptedException e) { }
    }
  }

  /**
   * In the sound prompt only the two soft keys act. In every other phase any key asks to skip.
   */
  public final void keyPressed(final int key) {
    if (phase == PHASE_SOUND_PROMPT) {
      // -6 / -7: left and right soft keys
      if (key == -6) {
        // The left soft key turns sound on and the right one turns it off. Both restart at the
        // fade-in, and other keys are ignored here.
        GameLogic.setSoundEnabled(true);
        restartRequested = true;
        return;
      } else if (key == -7) {
        GameLogic.setSoundEnabled(false);
        restartRequested = true;
        return;
      }
    } else {
      skipRequested = true;
    }
  }
}
