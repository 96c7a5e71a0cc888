/*
 * Draws one frame at a time from a sprite-sheet image at a screen position, and skips or trims any
 * part that lies above GameCanvas.viewY. frameOrder maps each step of the animation to a cell on
 * the sheet. nextFrame steps through it and wraps, while advanceOffset lets paint look ahead of
 * frameIndex without moving it. setAnchor has to be called before setPosition, because the anchor
 * is subtracted when the position is stored.
 */
package BelraLor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

  public Image image;

  public int frameIndex = 0, frameOffset = 0;
  public int offsetX = 0, offsetY = 0, columns = 0;
  public int[] frameOrder;
  public int frameHeight = 0, frameWidth = 0;
  public int drawX = 0, drawY = 0;
  public int anchorX = 0, anchorY = 0;

  public AnimatedSprite(final Image image,
      final int frameWidth, final int frameHeight,
      final int offsetX, final int offsetY, final int columns) {

    int i;

    this.frameHeight = frameHeight;
    this.frameWidth = frameWidth;

    this.offsetX = offsetX;
    this.offsetY = offsetY;

    this.columns = columns;
    this.frameOrder = new int[columns];

    for (i = 0; i < frameOrder.length; i++) {
      this.frameOrder[i] = i;
    }

    this.frameIndex = 0;
    this.image = image;
  }

  /**
   * Treats the whole image as a grid: a 64x32 image with 16x16 frames gives columns 4 and 4 * 2 =
   * 8 frames, listed in row order.
   */
  public AnimatedSprite(final Image image,
      final int frameWidth, final int frameHeight) {

    int i;

    this.frameHeight = frameHeight;
    this.frameWidth = frameWidth;

    this.columns = image.getWidth() / frameWidth;
    this.frameOrder = new int[this.columns *
      (image.getHeight() / frameHeight)];

    for (i = 0; i < frameOrder.length; i++) {
      this.frameOrder[i] = i;
    }

    this.frameIndex = 0;
    this.image = image;
  }

  public final void setAnchor(final int x, final int y) {
    anchorX = x;
    anchorY = y;
  }

  public final void setPosition(final int x, final int y) {
    drawX = x - anchorX;
    drawY = y - anchorY;
  }

  public final void nextFrame() {
    frameOffset = 0;

    if (++frameIndex > frameOrder.length - 1) {
      frameIndex = 0;
    }
  }

  public final void advanceOffset() {
    frameOffset++;
  }


  public final void paint(final Graphics graphics) {

    int sheetX, sheetY, index;

    index = frameIndex + frameOffset;

    // A look-ahead past the last entry falls back to the first entry rather than wrapping.
    if (index > frameOrder.length - 1) {
      index = 0;
    }

    // A frame below viewY is drawn whole, and one that straddles it has its top rows cut. With
    // drawY 10, frameHeight 16 and viewY 14, the source starts 4 rows lower and 12 rows are drawn
    // at y 14. A frame wholly above viewY is not drawn.
    if (drawY > GameCanvas.viewY) {
      // Cell 5 with columns 4 lies at column 1, row 1 of the sheet.
      sheetX = (frameOrder[index] % columns) * frameWidth + offsetX;
      sheetY = (frameOrder[index] / columns) * frameHeight + offsetY;

      graphics.drawRegion(image, sheetX, sheetY,
          frameWidth, frameHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
          drawX, drawY, Graphics.LEFT | Graphics.TOP);
    } else if (drawY + frameHeight > GameCanvas.viewY) {
      sheetX = (frameOrder[index] % columns) * frameWidth + offsetX;
      sheetY = (frameOrder[index] / columns) * frameHeight +
        offsetY + (GameCanvas.viewY - drawY);

      graphics.drawRegion(image, sheetX, sheetY,
          frameWidth, frameHeight - (GameCanvas.viewY - drawY),
          javax.microedition.lcdui.game.Sprite.TRANS_NONE,
          drawX, GameCanvas.viewY, Graphics.LEFT | Graphics.TOP);
    }
  }

}
