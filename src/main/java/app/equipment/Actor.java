/*
 * Gives every form its shared plumbing. It opens and closes forms through the Board singleton.
 * Soft-key labels are written to the Board and also kept with the form, so Board.close can put
 * them back on the form below. Keyed values are what the Board's touch handling writes into, and a
 * window-drawing helper lays out a centred frame. Subclasses override the lifecycle hooks, and the
 * base sends the settings keys straight to GameState.system.values.
 */
package app.equipment;

import java.io.IOException;

import core.GameState;
import kairo.android.input.InputEvent;
import kairo.android.task.Task;
import kairo.android.ui.Graphics;

/**
 * Base of every form (screen, menu, dialog) on the {@link Board}.
 *
 * The Board calls {@link #prepare()} once before the form's first update or paint, then
 * {@link #update()} every frame while the form is on top, {@link #paint(Graphics)} every frame
 * while it is open (bottom to top), {@link #handleInput(InputEvent)} for touches on the areas it
 * registered, and {@link #release()} when it is closed.
 */
public class Actor extends Task {
    /** First of the settings keys (6 << 16 .. 11 << 16): the upper 16 bits index system.values. */
    private static final int FIRST_SETTING = 6;
    /**
     * Inclusive upper bound; with FIRST_SETTING it gives the six keys the base stores itself.
     */
    private static final int LAST_SETTING = 11;

    private String softLeft;
    private String softRight;
    /**
     * Tells "never set" apart from labels set to null, so a form that never called setLabels
     * leaves whatever the Board already shows.
     */
    private boolean labelsSet;

    public Actor(int type) {
        super(type);
    }

    /** Opens a child form on top of the Board. */
    public boolean open(Actor child) {
        // The Board does not use the parent; the child goes on top, or moves there if it is
        // already open.
        return Board.getInstance().open(this, child);
    }

    /** Closes this form (removes it from the Board and releases it). */
    public boolean close() {
        return Board.getInstance().close(this);
    }

    /**
     * Sets the soft-key labels (left, right). They are stored in the Board, where the soft keys
     * read them, and with this form, so they come back when a child above it closes.
     */
    public void setLabels(String left, String right) {
        softLeft = left;
        softRight = right;
        labelsSet = true;
        // Writing the Board at once makes the new labels visible in the same frame, not only after
        // a child closes.
        Board board = Board.getInstance();
        board.leftLabel = left;
        board.rightLabel = right;
    }

    /** Puts this form's labels back into the Board (when it is on top again). */
    void restoreLabels() {
        if (labelsSet) {
            Board board = Board.getInstance();
            board.leftLabel = softLeft;
            board.rightLabel = softRight;
        }
    }

    /**
     * A value by key: the upper 16 bits select it. The base knows the settings keys
     * 6 << 16 .. 11 << 16, kept in {@code GameState.system.values[6..11]}; other keys give def.
     */
    public int getValue(int key, int def) {
        // The unsigned shift keeps the index in 0..65535 even when bit 31 is set. Example: key
        // 0x70000 gives index 7 and reads system.values[7]; the cursor key 0x20000 gives index 2,
        // so the base returns def.
        int index = key >>> 16;
        if (index >= FIRST_SETTING && index <= LAST_SETTING) {
            GameState game = GameState.getInstance();
            // The null and length checks return def instead of throwing when system is not loaded
            // yet or its array is shorter.
            if (game != null && game.system != null && index < game.system.values.length) {
                return game.system.values[index];
            }
        }
        return def;
    }

    /** Stores a value by key (see {@link #getValue}); other keys are ignored. */
    public void setValue(int key, int value) {
        // Same index rule; the Board's cursor key 0x20000|i has index 2, so the base drops it.
        int index = key >>> 16;
        if (index >= FIRST_SETTING && index <= LAST_SETTING) {
            GameState game = GameState.getInstance();
            if (game != null && game.system != null && index < game.system.values.length) {
                game.system.values[index] = value;
            }
        }
    }

    /** Called once before the first update or paint. */
    public boolean prepare() {
        // The Board ignores the result. Board.close forgets the prepared mark, so prepare runs
        // again each time the same object is reopened.
        return true;
    }

    /** One frame of the form while it is on top. */
    public boolean update() throws IOException, InterruptedException {
        // The Board ignores the result; only the top form is updated.
        return false;
    }

    /** Paints the form. */
    public void paint(Graphics g) {
    }

    /** A touch on an area this form registered; false when the form consumed it. */
    public boolean handleInput(InputEvent event) {
        // Returning true by default lets every tap reach the Board's default action.
        return true;
    }

    /** Called when the form is closed. */
    public boolean release() {
        return true;
    }

    /** Asks for the screen to be drawn again. */
    public boolean draw() {
        // Board.repaint does nothing because every frame is painted anyway, so this only returns
        // true.
        Board.getInstance().repaint();
        return true;
    }

    /** How the page arrows of a view are placed on a larger screen (0: centred). */
    public int getArrowType() {
        return 0;
    }

    /**
     * Draws a window of w x h centred on the 240x240 screen, with its title, and returns the
     * frame {outer top, right, bottom, left, inner top, right, bottom, left}; the inner box is the
     * outer one less sideInset, topInset and bottomInset. Flags: 4 = draw the inner panel
     * (1 and 2, the page arrows, are drawn by forms that have pages).
     */
    protected int[] drawWindow(Graphics g, int w, int h, String title, int sideInset, int topInset, int bottomInset,
            int arrowSpread, int flags) {
        // Worked example with w 180, h 100: r[0] = 120 - 50 + 16 = 86, r[3] = 30, r[1] = 210, r[2]
        // = 86 + 100 - 16 = 170. With insets 8, 24 and 8, the inner box spans 38..202 across and
        // 110..162 down.
        int[] r = new int[8];
        r[0] = 120 - h / 2 + 16;
        r[3] = 120 - w / 2;
        r[1] = r[3] + w;
        r[2] = r[0] + h - 16;
        r[7] = r[3] + sideInset;
        r[5] = r[1] - sideInset;
        r[4] = r[0] + topInset;
        r[6] = r[2] - bottomInset;
        GameState game = GameState.getInstance();
        game.drawTitleFrame(g, w, h, 0, title);
        if ((flags & 4) != 0) {
            // drawPanel takes left, top, right, bottom, which is the inner box read out of r.
            game.drawPanel(g, r[7], r[4], r[5], r[6]);
        }
        return r;
    }
}
