/*
 * Runs the hero each frame. update reads the heading from GameCanvas.moveDirection and moves the
 * hero on the 8 px tile grid of GameLogic.mapData, snapping at walls and sliding round corners. It
 * also picks the animation frame, handles shots, ammo refill and delayed block hits, and raises
 * one-time hints. All state lives in static fields shared with GameCanvas, which supplies
 * moveDirection, frameTime and frameDelta. The hit box is read from the sprite's draw position
 * before setPosition moves it, so checks against it see the previous tick's box. reset restores
 * the spawn state and also runs from the constructor.
 */
package BelraLor;

import javax.microedition.lcdui.Image;

public final class Player2 extends AnimatedSprite {
    /**
     * Walk frames per heading. Each nine-frame block of the sheet ends with the standing frame
     * that update shows when idle or acting: 8, 17, 26 and 35.
     */
    private static final int[] upFrames = {0, 1, 2, 3, 4, 5, 6, 7};
    private static final int[] downFrames = {9, 10, 11, 12, 13, 14, 15, 16};
    private static final int[] leftFrames = {18, 19, 20, 21, 22, 23, 24, 25};
    private static final int[] rightFrames = {27, 28, 29, 30, 31, 32, 33, 34};

    /**
     * Index 0..7 into the walk arrays; it advances once per moving tick and drops to 0 when idle.
     */
    public static int frameTick = 0;
    public static boolean moveLatched = false;
    public static boolean actionLatched = false;
    public static boolean jumpLatched = false;
    public static int posX = 0;
    public static int posY = 0;
    /**
     * Movement budget in 10-bit fixed point (1024 = 1 px), capped at 4096, so a call moves at most
     * 4 px; only the whole pixels actually moved are taken off.
     */
    public static int slideRemainder = 0;
    /**
     * Refreshed from drawX and drawY on each moving or idle tick; reset collapses it to the spawn
     * point.
     */
    public static int hitLeft = 0;
    public static int hitTop = 0;
    public static int hitRight = 8;
    public static int hitBottom = 23;
    /**
     * -1 means no pending block hit; any other value goes to GameCanvas.hitBlock once the hold
     * delay has passed.
     */
    public static int pendingAction = -1;
    public static int holdDelay = 0;
    public static boolean firePressed = false;
    /**
     * Millisecond timestamps on the GameCanvas.frameTime clock; 0 means no hold is running.
     */
    public static long holdStart = 0L;
    public static long holdDeadline = 0L;
    /**
     * Shots left; a refill sets it to 5 and each shot takes one.
     */
    public static byte ammo = 0;
    public static boolean firing = false;
    public static long lastShotTime = 0L;
    /**
     * Last heading, 0 up, 1 right, 2 down, 3 left, as in moveByDirection; it selects the standing
     * frame.
     */
    public static byte facing = 2;
    /**
     * Copy of GameCanvas.moveDirection: 0 to 3 move, 4 takes the action branch, 5 is idle.
     */
    public static byte direction = 5;
    public static boolean caught = false;
    public static boolean playerDrawn = false;
    public static boolean coveredByForeground = false;

    public Player2(Image sheet) {
        super(sheet, 8, 23);
        setAnchor(4, 18);
        // Every field is static, so building another sprite also resets the shared hero state.
        reset();
    }

    public static final void reset() {
        // Spawn point; the hit box stays a single point here until the next update recomputes it.
        posX = 692;
        posY = 548;
        hitRight = 692;
        hitLeft = 692;
        hitBottom = 548;
        hitTop = 548;
        actionLatched = false;
        jumpLatched = false;
        pendingAction = -1;
        holdDelay = 0;
        firePressed = false;
        ammo = 0;
        firing = false;
        holdStart = 0L;
        holdDeadline = 0L;
        lastShotTime = 0L;
        facing = 2;
        direction = 5;
        caught = false;
        playerDrawn = false;
        coveredByForeground = false;
    }

    public final void update() {
        direction = GameCanvas.moveDirection;
        // The start hint shows only once the move hint is done; the move hint shows in the
        // movement branch.
        if (!GameCanvas.moveHintPending && GameCanvas.startHintPending && GameLogic.hintsEnabled) {
            GameCanvas.messageLines = GameLogic.infoTexts[2];
            GameCanvas.messageTop = false;
            GameCanvas.requestMessage = true;
            GameCanvas.startHintPending = false;
        }

        switch (direction) {
            case 4:
                // A pending hit waits holdDelay ms: the first action tick starts the timer and a
                // later tick past the deadline fires it. Example: holdDelay 300 starting at
                // frameTime 1000 fires on the first action tick after 1300.
                if (pendingAction != -1) {
                    if (holdStart == 0L) {
                        holdStart = GameCanvas.frameTime;
                        holdDeadline = holdStart + holdDelay;
                    } else if (holdDeadline < GameCanvas.frameTime) {
                        firing = true;
                        holdDeadline = 0L;
                        holdStart = 0L;
                        GameCanvas.hitBlock(pendingAction);
                        pendingAction = -1;
                    }
                } else if (firePressed) {
                    // Fire refills ammo only while GameCanvas.lastBonusTime is 0, and bonusCount
                    // records how many were added. Ammo 2 gives 3; a full 5 gives 0 and leaves
                    // lastBonusTime unset.
                    firing = true;
                    if (GameCanvas.lastBonusTime == 0L) {
                        GameCanvas.bonusCount = 5 - ammo;
                        if (GameCanvas.bonusCount != 0) {
                            GameCanvas.lastBonusTime = GameCanvas.frameTime;
                            ammo = 5;
                            GameCanvas.redrawAmmo = true;
                        }
                    }
                } else if (GameCanvas.frameTime - lastShotTime > 1000L && ammo > 0) {
                    // Without a hold or fire, an action tick shoots from the hero's position along
                    // facing, at most once per 1000 ms of frameTime while ammo lasts.
                    new Shot(posX, posY, facing);
                    ammo--;
                    lastShotTime = GameCanvas.frameTime;
                    GameCanvas.redrawAmmo = true;
                }

                // Holding action shows the standing frame of the current facing.
                switch (facing) {
                    case 0:
                        frameIndex = 8;
                        break;
                    case 1:
                        frameIndex = 35;
                        break;
                    case 2:
                        frameIndex = 17;
                        break;
                    case 3:
                        frameIndex = 26;
                }
                break;
            default:
                // The move hint replaces movement for this tick.
                if (GameCanvas.moveHintPending && GameLogic.hintsEnabled) {
                    GameCanvas.messageLines = GameLogic.infoTexts[8];
                    GameCanvas.messageTop = true;
                    GameCanvas.requestMessage = true;
                    GameCanvas.moveHintPending = false;
                } else {
                    moveByDirection(direction);
                }
                // falls through to the checks shared with the idle direction 5, which skips the movement step
            case 5:
                // The hit box here is still the previous tick's, since it is recomputed below. The
                // hint fires when moving up with that box overlapping the region 680..696 by
                // 464..472, every bound strict.
                if (GameCanvas.passageHintPending && GameLogic.hintsEnabled && direction == 0 && 680 < hitRight && 696 > hitLeft && 464 < hitBottom && 472 > hitTop) {
                    GameCanvas.messageLines = GameLogic.infoTexts[4];
                    GameCanvas.messageTop = false;
                    GameCanvas.requestMessage = true;
                    GameCanvas.passageHintPending = false;
                }

                if (GameCanvas.coverHintPending && GameLogic.hintsEnabled) {
                    // Rounds the position down to its 8 px cell; bit 16384 of that cell is tested
                    // first.
                    int cellX = (posX >> 3) << 3;
                    int cellY = (posY >> 3) << 3;
                    if ((GameLogic.mapData[cellX >> 3][cellY >> 3] & 16384) != 0) {
                        boolean activeShot = false;

                        int i;
                        // The walk stops at the first shot that is in the air or on the ground,
                        // not bursting.
                        for (Shot shot = GameCanvas.shots; shot != null; shot = shot.next) {
                            if (shot.state != 2) {
                                activeShot = true;
                                break;
                            }
                        }

                        if (activeShot) {
                            // The two probes lie behind the hero, opposite its heading. With cellX
                            // 96, heading 1 probes columns (96-4)>>3 and (96-8)>>3, both 11, and
                            // heading 3 probes columns 12 and 13. Headings 0 and 2 probe the next
                            // two rows below or above. When idle both offsets stay 0 and the
                            // current cell is probed twice.
                            i = 0;
                            int deltaX = 0;
                            switch (direction) {
                                case 0:
                                    deltaX = 8;
                                    break;
                                case 1:
                                    i = -4;
                                    break;
                                case 2:
                                    deltaX = -8;
                                    break;
                                case 3:
                                    i = 4;
                            }

                            if ((GameLogic.mapData[(cellX + i) >> 3][(cellY + deltaX) >> 3] & 16384) != 0 && (GameLogic.mapData[(cellX + 2 * i) >> 3][(cellY + 2 * deltaX) >> 3] & 16384) != 0) {
                                GameCanvas.messageLines = GameLogic.infoTexts[7];
                                GameCanvas.messageTop = true;
                                GameCanvas.requestMessage = true;
                                GameCanvas.coverHintPending = false;
                            }
                        }
                    }
                }

                // Fires within 16 px of the left or top edge, or past 1360 in x or 944 in y.
                if (GameCanvas.edgeHintPending && GameLogic.hintsEnabled && (posX < 16 || posX > 1360 || posY < 16 || posY > 944)) {
                    GameCanvas.messageLines = GameLogic.infoTexts[5];
                    GameCanvas.messageTop = false;
                    GameCanvas.requestMessage = true;
                    GameCanvas.edgeHintPending = false;
                }

                if (direction == 5) {
                    frameTick = 0;

                    switch (facing) {
                        case 0:
                            frameIndex = 8;
                            break;
                        case 1:
                            frameIndex = 35;
                            break;
                        case 2:
                            frameIndex = 17;
                            break;
                        case 3:
                            frameIndex = 26;
                    }
                } else {
                    // The walk cycle runs 1..7 and then 0 over the eight walking frames.
                    ++frameTick;
                    frameTick %= 8;
                    switch (direction) {
                        case 0:
                            frameIndex = upFrames[frameTick];
                            break;
                        case 1:
                            frameIndex = rightFrames[frameTick];
                            break;
                        case 2:
                            frameIndex = downFrames[frameTick];
                            break;
                        case 3:
                            frameIndex = leftFrames[frameTick];
                    }

                    // Facing changes only on movement, so the action and idle branches keep
                    // showing the last heading.
                    facing = direction;
                }

                // Reads the sprite's drawX and drawY before setPosition runs at the end of this update. The
                // box spans 17 by 11 px.
                hitLeft = drawX - 5;
                hitRight = drawX + 12;
                hitTop = drawY + 9;
                hitBottom = drawY + 20;
                // Moving or idling cancels any pending block hit and its timer, so action must be
                // held without a break for the hit to fire.
                pendingAction = -1;
                holdDeadline = 0L;
                holdStart = 0L;
        }

        // Fire counts for one tick only, since it is cleared on every call.
        firePressed = false;
        // The sprite takes posX and posY only here, after the hit box was read from its old draw
        // position.
        setPosition(posX, posY);
    }

    /**
     * Moves the hero one step along a heading against the 8 px tile grid. The hero's box is posX±4
     * by posY±4, and tile bit 8192 blocks movement. Every probed cell must lie inside mapData,
     * or the lookup throws.
     */
    public static final void moveByDirection(byte heading) {
        int cellA;
        int cellB;
        int cellC;
        int offsetX;
        int offsetY;
        short[][] tiles = GameLogic.mapData;
        // Adds frameDelta ms at 84 px/s as (delta*84<<10)/1000. Delta 20 gives 1720: step 1, with
        // 696 carried over. Delta 50 gives 4300, capped to 4096: step 4.
        slideRemainder += (GameCanvas.frameDelta * 84 << 10) / 1000;
        if (slideRemainder > 4096) {
            slideRemainder = 4096;
        }

        int step = slideRemainder >> 10;
        switch (heading) {
            case 0:
                // Moving up probes the columns of the left and right edges, in the row the top
                // edge would enter.
                cellA = posX - 4 >> 3;
                cellB = posX + 4 >> 3;
                cellC = posY - 4 - step >> 3;
                offsetX = (posX + 4) % 8;
                // The right column counts only when offsetX is non-zero, since a right edge
                // exactly on a cell boundary does not overlap it. When blocked, the hero snaps so
                // posY-4 meets the blocking row's bottom, (cellC+1)*8, and the unspent budget is
                // kept.
                if ((tiles[cellA][cellC] & 8192) != 0 || (tiles[cellB][cellC] & 8192) != 0 && offsetX != 0) {
                    posY = (cellC + 1 << 3) + 4;
                    // Corner slide: nudge sideways onto the grid toward an open cell. Cells that
                    // also carry bit 16384 are tried first, then any open side within 4 px of
                    // alignment.
                    if ((tiles[cellA][cellC] & 8192) == 0 && (tiles[cellA][cellC] & 16384) != 0 && offsetX < 8) {
                        posX -= offsetX;
                    } else if ((tiles[cellB][cellC] & 8192) == 0 && (tiles[cellB][cellC] & 16384) != 0 && 8 - offsetX < 8) {
                        posX += 8 - offsetX;
                    } else if ((tiles[cellA][cellC] & 8192) == 0 && offsetX < 5) {
                        posX -= offsetX;
                    } else if ((tiles[cellB][cellC] & 8192) == 0 && 8 - offsetX < 5) {
                        posX += 8 - offsetX;
                    }
                } else {
                    posY -= step;
                    slideRemainder -= step << 10;
                }
                break;
            case 1:
                cellA = posX + 4 + step >> 3;
                cellB = posY - 4 >> 3;
                cellC = posY + 4 >> 3;
                offsetY = (posY - 4) % 8;
                // Moving right is blocked only if the right edge would land inside the target
                // column, not exactly on its left boundary. The snap puts posX+4 on that boundary,
                // cellA*8.
                if (((tiles[cellA][cellB] & 8192) != 0 || (tiles[cellA][cellC] & 8192) != 0 && offsetY != 0) && (posX + 4 + step) % 8 != 0) {
                    posX = (cellA - 1 << 3) + 4;
                    if ((tiles[cellA][cellB] & 8192) == 0 && (tiles[cellA][cellB] & 16384) != 0 && offsetY < 8) {
                        posY -= offsetY;
                    } else if ((tiles[cellA][cellC] & 8192) == 0 && (tiles[cellA][cellC] & 16384) != 0 && 8 - offsetY < 8) {
                        posY += 8 - offsetY;
                    } else if ((tiles[cellA][cellB] & 8192) == 0 && offsetY <= 5) {
                        posY -= offsetY;
                    } else if ((tiles[cellA][cellC] & 8192) == 0 && 8 - offsetY < 5) {
                        posY += 8 - offsetY;
                    }
                } else {
                    posX += step;
                    slideRemainder -= step << 10;
                }
                break;
            case 2:
                cellA = posX - 4 >> 3;
                cellB = posX + 4 >> 3;
                cellC = posY + 4 + step >> 3;
                offsetX = (posX + 4) % 8;
                // Moving down mirrors up with the test inverted. The step goes ahead when both
                // cells are open, when the right cell is skipped at offsetX 0, or when the bottom
                // edge lands exactly on a row boundary.
                if ((tiles[cellA][cellC] & 8192) == 0 && ((tiles[cellB][cellC] & 8192) == 0 || offsetX == 0) || (posY + 4 + step) % 8 == 0) {
                    posY += step;
                    slideRemainder -= step << 10;
                } else {
                    // Snap so the bottom edge posY+4 meets the top of the blocking row, cellC*8.
                    posY = (cellC - 1 << 3) + 4;
                    if ((tiles[cellA][cellC] & 8192) == 0 && (tiles[cellA][cellC] & 16384) != 0 && offsetX < 8) {
                        posX -= offsetX;
                    } else if ((tiles[cellB][cellC] & 8192) == 0 && (tiles[cellB][cellC] & 16384) != 0 && 8 - offsetX < 8) {
                        posX += 8 - offsetX;
                    } else if ((tiles[cellA][cellC] & 8192) == 0 && offsetX < 5) {
                        posX -= offsetX;
                    } else if ((tiles[cellB][cellC] & 8192) == 0 && 8 - offsetX < 5) {
                        posX += 8 - offsetX;
                    }
                }
                break;
            case 3:
                cellA = posX - 4 - step >> 3;
                cellB = posY - 4 >> 3;
                cellC = posY + 4 >> 3;
                offsetY = (posY - 4) % 8;
                // Moving left tests the column the left edge would enter. The lower row is skipped
                // when posY-4 is cell-aligned, since the bottom edge then only touches it.
                if ((tiles[cellA][cellB] & 8192) == 0 && ((tiles[cellA][cellC] & 8192) == 0 || offsetY == 0)) {
                    posX -= step;
                    slideRemainder -= step << 10;
                } else {
                    // Snap so the left edge posX-4 meets the right side of the blocking column,
                    // (cellA+1)*8.
                    posX = (cellA + 1 << 3) + 4;
                    if ((tiles[cellA][cellB] & 8192) == 0 && (tiles[cellA][cellB] & 16384) != 0 && offsetY < 8) {
                        posY -= offsetY;
                    } else if ((tiles[cellA][cellC] & 8192) == 0 && (tiles[cellA][cellC] & 16384) != 0 && 8 - offsetY < 8) {
                        posY += 8 - offsetY;
                    } else if ((tiles[cellA][cellB] & 8192) == 0 && offsetY <= 5) {
                        posY -= offsetY;
                    } else if ((tiles[cellA][cellC] & 8192) == 0 && 8 - offsetY < 5) {
                        posY += 8 - offsetY;
                    }
                }
        }
    }
}
