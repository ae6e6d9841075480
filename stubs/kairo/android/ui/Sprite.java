// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

/**
 * One animated part of a sprite sheet. No art exists for the stand-in: every sprite is a blank
 * placeholder of {@link #SIZE}x{@link #SIZE} pixels centred on the point it is drawn at, drawn
 * as a faint empty outline. It still has {@link #FRAMES} frames and steps through them.
 */
public class Sprite {
    public static final int SIZE = 16;
    public static final int FRAMES = 4;
    /** Colour of the placeholder outline. */
    public static final int OUTLINE = 0xB4B4C8;

    private int frame;

    public Sprite() {
    }

    /** Draws the current frame. */
    public void draw(Graphics g, float x, float y, Image image) {
        draw(g, x, y, image, frame);
    }

    /** Draws the given frame (a blank outline). */
    public void draw(Graphics g, float x, float y, Image image, int frame) {
        int old = g.getColor();
        g.setColor(OUTLINE);
        g.drawRect(x - SIZE / 2, y - SIZE / 2, SIZE - 1, SIZE - 1);
        g.setColor(old);
    }

    public int frameCount() {
        return FRAMES;
    }

    /** The source rectangle {x, y, w, h} of a frame. */
    public short[] getRect(int frame) {
        return new short[] { (short) (((frame % FRAMES + FRAMES) % FRAMES) * SIZE), 0, SIZE, SIZE };
    }

    /** Advances the animation one frame. */
    public void step() {
        frame = (frame + 1) % FRAMES;
    }
}
