package BelraLor;

import javax.microedition.lcdui.Graphics;

/**
 * A thrown stone. A new stone joins the front of the GameCanvas.shots list. state 0 flies in the
 * facing direction (0 up, 1 right, 2 down, 3 left), 1 lies where it landed and 2 bursts after a
 * window hit; the stone leaves the list when its time on the ground or its burst is over.
 */
public final class Shot {
    /**
     * Pixels flown before the stone lands.
     */
    private static final int RANGE = 56;

    public Shot next = null;
    public int state = 0;
    public int shotX = 0;
    public int shotY = 0;
    public byte facing = 0;
    public int flown = 0;
    public long stateTime = 0L;

    public Shot(int x, int y, byte facing) {
        // Thrown from the hand, 8 pixels above the feet.
        shotX = x;
        shotY = y - 8;
        this.facing = facing;
        next = GameCanvas.shots;
        GameCanvas.shots = this;
    }

    public final void update() {
        if (state == 0) {
            // 150 pixels a second, but at most 8 a frame, so no window box is stepped over.
            int step = GameCanvas.frameDelta * 150 / 1000;
            if (step > 8) {
                step = 8;
            }
            switch (facing) {
                case 0:
                    shotY -= step;
                    break;
                case 1:
                    shotX += step;
                    break;
                case 2:
                    shotY += step;
                    break;
                case 3:
                    shotX -= step;
            }
            flown += step;
            if (flown >= RANGE) {
                state = 1;
                stateTime = GameCanvas.frameTime;
            }
        } else if (GameCanvas.frameTime - stateTime > (state == 1 ? 1000L : 200L)) {
            // Unlinks this stone; its own next stays, so a walk over the list goes on past it.
            if (GameCanvas.shots == this) {
                GameCanvas.shots = next;
            } else {
                for (Shot shot = GameCanvas.shots; shot != null; shot = shot.next) {
                    if (shot.next == this) {
                        shot.next = next;
                        break;
                    }
                }
            }
        }
    }

    public final void explode() {
        state = 2;
        stateTime = GameCanvas.frameTime;
    }

    public final void paint(Graphics g) {
        int size = state == 2 ? 5 : 3;
        g.setColor(state == 2 ? 0xffffff : 0x404040);
        g.fillRect(shotX - size / 2, shotY - size / 2, size, size);
    }
}
