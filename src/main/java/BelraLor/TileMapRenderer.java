package BelraLor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the 8x8 tile map through an off-screen buffer used as a ring. Map tile (x, y) always sits
 * at buffer cell (x % bufferCols, y % bufferRows), so scrolling redraws only the newly exposed
 * columns and rows.
 */
public final class TileMapRenderer {

  public static short[][] tileMap = null;
  public static Image tileset = null, buffer = null;

  public static Graphics bufferGraphics = null;

  public static int tilesPerRow = 0,
      bufferCols = 0, bufferRows = 0,
      bufferWidth = 0, bufferHeight = 0;

  public static int startTileX = 0, startTileY = 0,
      endTileX = 0, endTileY = 0, lastTileX = 0,
      lastTileY = 0, lastEndX = 0, lastEndY = 0,
      drawPosX = 0, drawPosY = 0, tileValue = 0;

  public TileMapRenderer(final int screenWidth,
      final int screenHeight) {

    // The buffer covers the screen plus 2 spare tiles each way, or 3 when the size is not a
    // multiple of 8. For example, width 176 gives 22 + 2 = 24 columns and width 170 gives 21 + 3 =
    // 24.
    bufferCols = screenWidth % 8 != 0 ? screenWidth / 8 + 3 : screenWidth / 8 + 2;
    bufferRows = screenHeight % 8 != 0 ? screenHeight / 8 + 3 : screenHeight / 8 + 2;

    bufferWidth = bufferCols * 8;
    bufferHeight = bufferRows * 8;

    // The buffer is made once and kept across instances; only its Graphics is fetched again.
    if (buffer == null) {
      buffer = Image.createImage(bufferWidth, bufferHeight);
    }

    bufferGraphics = buffer.getGraphics();
  }

  public static final void initTileMap() {

    // The map and tileset are taken from GameLogic only on the first call.
    if (tileMap == null) {
      tileMap = GameLogic.mapData;
    }

    if (tileset == null) {
      tileset = GameLogic.tilesetImage;
    }

    tilesPerRow = tileset.getWidth() / 8;

    startTileX = 0; startTileY = 0;
    endTileX = 0; endTileY = 0;
    lastTileX = 0; lastTileY = 0;
    lastEndX = 172; lastEndY = 120;
    drawPosX = 0; drawPosY = 0;
    tileValue = 0;
  }

  public static final void drawMap(final Graphics graphics) {

    // The map is indexed [column][row]: tileMap.length columns and tileMap[0].length rows. Every
    // row must have the same length.
    startTileX = GameCanvas.viewX / 8;
    startTileY = GameCanvas.viewY / 8;
    endTileX = startTileX + bufferCols;
    endTileY = startTileY + bufferRows;

    if (endTileX > tileMap.length) {
      endTileX = tileMap.length;
    }
    if (endTileY > tileMap[0].length) {
      endTileY = tileMap[0].length;
    }

    // Only the columns that scrolled in since the last frame are redrawn
    if (startTileX < lastTileX) {
      endTileX = lastTileX;
    } else if (endTileX > lastEndX) {
      startTileX = lastEndX;
    }

    // With no horizontal scroll since the last frame, the column pass is skipped.
    if (startTileX != lastTileX && endTileX != lastEndX) {

      for (int tileX = startTileX; tileX < endTileX; tileX++) {
        // For example, with 24 buffer columns, map column 30 is drawn at buffer x (30 % 24) * 8 =
        // 48.
        drawPosX = (tileX % bufferCols)*8;
        for (int tileY = startTileY; tileY < endTileY; tileY++) {
          drawPosY = (tileY % bufferRows)*8;

          tileValue = tileMap[tileX][tileY];

          // Bits 2048, or else 1024, first lay a fixed tileset cell under the tile. The low 10
          // bits (0 to 1023) are the tile's own cell, drawn on top. A cell index n is at ((n %
          // tilesPerRow) * 8, (n / tilesPerRow) * 8).
          if ((tileValue & 2048) != 0) {
            bufferGraphics.drawRegion(tileset, (43 % tilesPerRow) * 8,
                (43 / tilesPerRow) * 8, 8, 8,
                Sprite.TRANS_NONE,
                drawPosX, drawPosY, Graphics.LEFT | Graphics.TOP);
          } else if ((tileValue & 1024) != 0) {
            bufferGraphics.drawRegion(tileset, (36 % tilesPerRow) * 8,
                (36 / tilesPerRow) * 8, 8, 8,
                Sprite.TRANS_NONE,
                drawPosX, drawPosY, Graphics.LEFT | Graphics.TOP);
          }

          tileValue &= 1023;
          bufferGraphics.drawRegion(tileset, (tileValue % tilesPerRow) * 8,
              (tileValue / tilesPerRow) * 8, 8, 8,
              Sprite.TRANS_NONE,
              drawPosX, drawPosY, Graphics.LEFT | Graphics.TOP);
        }
      }
    }

    // Then the rows that scrolled in, skipping the columns drawn above
    if (startTileX < lastTileX) {
      // The row pass is narrowed so it does not cover the columns the first pass has just drawn.
      startTileX = endTileX;
      endTileX = GameCanvas.viewX / 8 + bufferCols;

      if (endTileX > tileMap.length) {
        endTileX = tileMap.length;
      }
    } else if (endTileX > lastEndX) {
      endTileX = startTileX;
      startTileX = GameCanvas.viewX / 8;
    }

    if (startTileY < lastTileY) {
      endTileY = lastTileY;
    } else if (endTileY > lastEndY) {
      startTileY = lastEndY;
    }

    if (endTileX > tileMap.length) {
      endTileX = tileMap.length;
    }
    if (endTileY > tileMap[0].length) {
      endTileY = tileMap[0].length;
    }

    if (startTileY != lastTileY && endTileY != lastEndY) {

      for (int tileY = startTileY; tileY < endTileY; tileY++) {
        drawPosY = (tileY % bufferRows)*8;
        for (int tileX = startTileX; tileX < endTileX; tileX++) {
          drawPosX = (tileX % bufferCols)*8;

          tileValue = tileMap[tileX][tileY];

          if ((tileValue & 2048) != 0) {
            bufferGraphics.drawRegion(tileset, (43 % tilesPerRow) * 8,
                (43 / tilesPerRow) * 8, 8, 8,
                Sprite.TRANS_NONE,
                drawPosX, drawPosY, Graphics.LEFT | Graphics.TOP);
          } else if ((tileValue & 1024) != 0) {
            bufferGraphics.drawRegion(tileset, (36 % tilesPerRow) * 8,
                (36 / tilesPerRow) * 8, 8, 8,
                Sprite.TRANS_NONE,
                drawPosX, drawPosY, Graphics.LEFT | Graphics.TOP);
          }

          tileValue &= 1023;

          bufferGraphics.drawRegion(tileset, (tileValue % tilesPerRow) * 8,
              (tileValue / tilesPerRow) * 8, 8, 8,
              Sprite.TRANS_NONE,
              drawPosX, drawPosY, Graphics.LEFT | Graphics.TOP);
        }
      }
    }

    // The current window is remembered so the next frame draws only what differs from it.
    lastTileX = GameCanvas.viewX / 8;
    lastTileY = GameCanvas.viewY / 8;
    lastEndX = lastTileX + bufferCols;
    lastEndY = lastTileY + bufferRows;

    if (lastEndX > tileMap.length) {
      lastEndX = tileMap.length;
    }
    if (lastEndY > tileMap[0].length) {
      lastEndY = tileMap[0].length;
    }

    // lastTileX*8 minus (lastTileX % bufferCols)*8 is always a multiple of bufferWidth, so
    // drawPosX is where a copy of buffer x 0 meets the map. For example, viewX 205 with 24 columns
    // gives 200 - 8 + 192 = 384 = 2 * 192.
    drawPosX = GameCanvas.viewX - GameCanvas.viewX % 8 - 
      (lastTileX % bufferCols) * 8 + bufferWidth;
    drawPosY = GameCanvas.viewY - GameCanvas.viewY % 8 -
      (lastTileY % bufferRows) * 8 + bufferHeight;

    // The buffer wraps around, so it is drawn in four parts
    graphics.drawRegion(buffer, 0, 0, bufferWidth, bufferHeight,
        Sprite.TRANS_NONE, drawPosX, drawPosY, Graphics.BOTTOM | Graphics.RIGHT);
    graphics.drawRegion(buffer, drawPosX % bufferWidth, 0,
        bufferWidth - drawPosX % bufferWidth, bufferHeight,
        Sprite.TRANS_NONE, drawPosX, drawPosY, Graphics.BOTTOM | Graphics.LEFT);
    graphics.drawRegion(buffer, 0, drawPosY % bufferHeight, bufferWidth,
        bufferHeight - drawPosY % bufferHeight,
        Sprite.TRANS_NONE, drawPosX, drawPosY, Graphics.TOP | Graphics.RIGHT);
    graphics.drawRegion(buffer,
        drawPosX % bufferWidth, drawPosY % bufferHeight,
        bufferWidth - drawPosX % bufferWidth,
        bufferHeight - drawPosY % bufferHeight,
        Sprite.TRANS_NONE, drawPosX, drawPosY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Redraws foreground tiles (bit 4096) over the player and over enemies with hit set, so those
   * sprites appear behind them. A sprite covers 4 tile rows, and the next column when unaligned;
   * rows above viewY are clipped.
   */
  public static final void drawOverlayTiles(final Graphics graphics) {

    int gridX = 0, gridY = 0, gridWidth = 0, gridHeight = 0,
        offsetY = 0, offsetX = 0, end = 0;
    boolean shouldRefresh = false, doubleTile = false;

    // Calculate the current position on the tile grid
    gridX = GameCanvas.player.drawX >> 3;
    gridY = GameCanvas.player.drawY >> 3; 
    // Sprite not aligned to the grid: it also covers the next column
    if (gridX<<3 != GameCanvas.player.drawX) {
      doubleTile = true;
    }
    // First tile on the grid level
    gridY = (gridY < 0) ? 0 : gridY;
    // Draw the foreground tiles over the sprite's four rows,
    // and over the next column if doubleTile is true
    for (offsetY = 0; offsetY < 4; offsetY++) {
      // Check if the tile has forground flag set and draw the tile
      // if it does
      if ((tileMap[gridX][gridY + offsetY] & 4096) != 0) {
        // Re-use width, height and offset because we only need these
        // values temporarily
        gridWidth = tileMap[gridX][gridY + offsetY] & 1023;
        offsetX = gridX << 3;
        // For example, a tile row at 96 with viewY 100 draws from 4 px into the cell, 4 px tall,
        // at viewY.
        if ((gridHeight = (gridY + offsetY) << 3) > GameCanvas.viewY) {
          graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
            (gridWidth / tilesPerRow) * 8, 8, 8,
            Sprite.TRANS_NONE, offsetX, gridHeight,
            Graphics.LEFT | Graphics.TOP);
          shouldRefresh = true;
        } else if (gridHeight + 8 > GameCanvas.viewY) {
          graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
            (gridWidth / tilesPerRow) * 8 + (GameCanvas.viewY - gridHeight), 8,
            8 - (GameCanvas.viewY - gridHeight), Sprite.TRANS_NONE,
            offsetX, GameCanvas.viewY, Graphics.LEFT | Graphics.TOP);
          shouldRefresh = true;
        }
      }
      if (doubleTile) {
        // Check if the tile has forground flag set and draw the tile
        // if it does
        if ((tileMap[gridX + 1][gridY + offsetY]&4096) != 0) {
          // Re-use width, height and offset because we only need these
          // values temporarily
          gridWidth = tileMap[gridX + 1][gridY + offsetY] & 1023;
          offsetX = (gridX + 1) << 3;
          if ((gridHeight = (gridY + offsetY) << 3) > GameCanvas.viewY) {
            graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
              (gridWidth / tilesPerRow) * 8, 8, 8,
              Sprite.TRANS_NONE, offsetX, gridHeight,
              Graphics.LEFT | Graphics.TOP);
            shouldRefresh = true;
          } else if (gridHeight + 8 > GameCanvas.viewY) {
            graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
              (gridWidth / tilesPerRow) * 8 + (GameCanvas.viewY - gridHeight), 8,
              8 - (GameCanvas.viewY - gridHeight), Sprite.TRANS_NONE,
              offsetX, GameCanvas.viewY, Graphics.LEFT | Graphics.TOP);
            shouldRefresh = true;
          }
        }
      }
    }

    // This records whether any foreground tile covered the player this frame.
    Player2.coveredByForeground = shouldRefresh;

    // Assumes enemies has at least 7 entries. For each enemy the map entry at gridX + 1 is read
    // even when the sprite is aligned, so that column must exist.
    for (end = 0; end < 7; end++) {
      if (GameCanvas.enemies[end].inView) {
        // Calculate the current position on the tile grid
        gridX = GameCanvas.enemies[end].drawX >> 3;
        gridY = GameCanvas.enemies[end].drawY >> 3; 
        // Sprite not aligned to the grid: it also covers the next column
        if (gridX<<3 != GameCanvas.enemies[end].drawX) {
          doubleTile = true;
        } else {
          doubleTile = false;
        }
        // First tile on the grid level
        gridY = (gridY < 0) ? 0 : gridY;
        // Draw the foreground tiles over the sprite's four rows,
        // and over the next column if doubleTile is true
        for (offsetY = 0; offsetY < 4; offsetY++) {
          // Check if the tile has forground flag set and draw the tile
          // if it does
          if ((tileMap[gridX][gridY + offsetY] & 4096) != 0) {
            // Re-use width, height and offset because we only need these
            // values temporarily
            gridWidth = tileMap[gridX][gridY + offsetY] & 1023;
            offsetX = gridX << 3;
            if ((gridHeight = (gridY + offsetY) << 3) > GameCanvas.viewY) {
              graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
                (gridWidth / tilesPerRow) * 8, 8, 8,
                Sprite.TRANS_NONE, offsetX, gridHeight,
                Graphics.LEFT | Graphics.TOP);
            } else if (gridHeight + 8 > GameCanvas.viewY) {
              graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
                (gridWidth / tilesPerRow) * 8 + (GameCanvas.viewY - gridHeight), 8,
                8 - (GameCanvas.viewY - gridHeight), Sprite.TRANS_NONE,
                offsetX, GameCanvas.viewY, Graphics.LEFT | Graphics.TOP);
            }
          }
          // Check if the tile has forground flag set and draw the tile
          // if it does
          if ((tileMap[gridX + 1][gridY + offsetY] & 4096) != 0) {
            // Re-use width, height and offset because we only need these
            // values temporarily
            gridWidth = tileMap[gridX + 1][gridY + offsetY] & 1023;
            offsetX = (gridX + 1) << 3;
            gridHeight = (gridY + offsetY) << 3;
            if (doubleTile) {
              if (gridHeight > GameCanvas.viewY) {
                graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
                  (gridWidth / tilesPerRow) * 8, 8, 8,
                  Sprite.TRANS_NONE, offsetX, gridHeight,
                  Graphics.LEFT | Graphics.TOP);
              } else if (gridHeight + 8 > GameCanvas.viewY) {
                graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
                  (gridWidth / tilesPerRow) * 8 + (GameCanvas.viewY - gridHeight), 8,
                  8 - (GameCanvas.viewY - gridHeight), Sprite.TRANS_NONE,
                  offsetX, GameCanvas.viewY, Graphics.LEFT | Graphics.TOP);
              }
            }
          }
        }
      }
    }
    
  }

  /**
   * Draws foreground tiles in a 4x4 block, from the column left of the player to two columns
   * right, with no viewY clipping. Requires gridX >= 1, gridX + 2 < tileMap.length and gridY + 3
   * within the rows.
   */
  public static final void drawPlayerTiles(final Graphics graphics) {

    int gridX = 0, gridY = 0, gridWidth = 0,
      gridHeight = 0, colOffset = 0, rowOffset = 0;

    // Calculate the current position on the tile grid
    gridX = GameCanvas.player.drawX >> 3;
    gridY = GameCanvas.player.drawY >> 3;
    // First tile on the grid level
    gridY = (gridY < 0) ? 0 : gridY;
    // Draw the foreground tiles from one column left of the sprite
    // to two columns right of it, over its four rows
    for (rowOffset = 0; rowOffset < 4; rowOffset++) {
      for (colOffset = -1; colOffset < 3; colOffset++) {
        // Check if the tile has forground flag set and draw the tile
        // if it does
        if ((tileMap[gridX + colOffset][gridY + rowOffset] & 4096) != 0) {
          gridWidth = tileMap[gridX + colOffset][gridY + rowOffset] & 1023;
          graphics.drawRegion(tileset, (gridWidth % tilesPerRow) * 8,
              (gridWidth / tilesPerRow) * 8, 8, 8,
              Sprite.TRANS_NONE,
              (gridX + colOffset) << 3, (gridY + rowOffset) << 3,
              Graphics.LEFT | Graphics.TOP);
        }
      }
    }

  }

}
