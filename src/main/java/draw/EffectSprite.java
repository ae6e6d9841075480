/*
 * Each update ages the effect by one frame. paint moves the centre by a share of dx and dy, widens
 * the ring and fades it, and the effect is done after LIFE frames.
 */
package draw;

import kairo.android.ui.Graphics;

/**
 * A short touch-feedback effect spawned by {@code Screen.spawn}: a ring that grows and fades at
 * the touched spot, moving by {@link #dx}/{@link #dy} pixels over its life.
 */
public class EffectSprite {
    /** Frames an effect lasts. */
    public static final int LIFE = 8;

    public int x;
    public int y;
    /** Horizontal travel over the life of the effect (pixels). */
    public int dx;
    /** Vertical travel over the life of the effect (pixels). */
    public int dy;
    private int age;

    public EffectSprite(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** One frame older. */
    public void update() {
        age++;
    }

    public boolean isDone() {
        return age >= LIFE;
    }

    /** Draws the effect (absolute screen coordinates). */
    public void paint(Graphics g) {
        if (isDone()) {
            return;
        }
        // At age 4 of 8 with dx 16, the centre is 8 pixels right of x.
        int cx = x + dx * age / LIFE;
        int cy = y + dy * age / LIFE;
        // The radius grows 2 per frame, from 4 at age 0 to 18 at age 7.
        int r = 4 + age * 2;
        // The blend falls from 255 at age 0 to 31 at age 7; the call after drawing sets it back to
        // 255, so later drawing is not faded.
        g.setBlend(0, 255 * (LIFE - age) / LIFE, 0);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawEllipse(cx - r, cy - r, 2 * r, 2 * r);
        g.setBlend(0, 255, 0);
    }
}
