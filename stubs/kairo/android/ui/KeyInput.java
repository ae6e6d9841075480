// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

import java.awt.event.KeyEvent;

/**
 * Key state, read once per frame.
 *
 * Keys (bit masks): {@link #LEFT}, {@link #UP}, {@link #RIGHT}, {@link #DOWN}, {@link #SELECT}
 * (confirm), {@link #SOFT_LEFT} (the menu key) and {@link #SOFT_RIGHT} (back). Keyboard: the
 * arrows; Enter, Space or Z = confirm; F1 or Q = left soft key; Escape, Backspace or X = right
 * soft key.
 *
 * The window (or a test through {@link #press}, {@link #hold}, {@link #release}) reports key
 * changes at any time; {@link #poll()}, called by the frame loop at the start of every frame,
 * turns them into this frame's state, so a press is seen for exactly one frame.
 */
public final class KeyInput {
    public static final int LEFT = 65536;
    public static final int UP = 131072;
    public static final int RIGHT = 262144;
    public static final int DOWN = 524288;
    public static final int SELECT = 1048576;
    public static final int SOFT_LEFT = 2097152;
    public static final int SOFT_RIGHT = 4194304;

    /** Frames a key is held before it repeats, and frames between repeats. */
    public static final int REPEAT_DELAY = 8;
    public static final int REPEAT_INTERVAL = 3;

    private static final int[] KEYS = { LEFT, UP, RIGHT, DOWN, SELECT, SOFT_LEFT, SOFT_RIGHT };
    private static final KeyInput INSTANCE = new KeyInput();

    // reported since the last poll (any thread)
    private int held;
    private int latched;
    // state of this frame (loop thread)
    private int down;
    private int pressed;
    private int repeated;
    private final int[] holdFrames = new int[KEYS.length];

    private KeyInput() {
    }

    public static KeyInput getInstance() {
        return INSTANCE;
    }

    /** True on the frame the key went down. */
    public boolean isPressed(int key) {
        return (pressed & key) != 0;
    }

    /** True on the frame the key went down and then every few frames while it is held. */
    public boolean isRepeated(int key) {
        return (repeated & key) != 0;
    }

    /** True while the key is held. */
    public boolean isDown(int key) {
        return (down & key) != 0;
    }

    /** Forgets the keys of this frame; keys still held count as new presses only when pressed again. */
    public synchronized void reset() {
        pressed = 0;
        repeated = 0;
        down = 0;
        latched = 0;
        for (int i = 0; i < holdFrames.length; i++) {
            holdFrames[i] = -1;
        }
    }

    /** Frame boundary: called by the loop before the forms are updated. */
    public synchronized void poll() {
        int now = held | latched;
        pressed = latched;
        latched = 0;
        repeated = pressed;
        for (int i = 0; i < KEYS.length; i++) {
            int k = KEYS[i];
            if ((now & k) == 0) {
                holdFrames[i] = 0;
                continue;
            }
            if ((pressed & k) != 0) {
                holdFrames[i] = 1;
                continue;
            }
            if (holdFrames[i] < 0) {
                continue; // held through a reset: no repeats until pressed again
            }
            holdFrames[i]++;
            int past = holdFrames[i] - 1 - REPEAT_DELAY;
            if (past >= 0 && past % REPEAT_INTERVAL == 0) {
                repeated |= k;
            }
        }
        down = now;
    }

    /** A key went down (window or test). */
    public synchronized void hold(int key) {
        if ((held & key) != key) {
            latched |= key & ~held;
        }
        held |= key;
    }

    /** A key went up (window or test). */
    public synchronized void release(int key) {
        held &= ~key;
    }

    /** A short press: seen as pressed (and down) on the next frame. */
    public synchronized void press(int key) {
        latched |= key;
    }

    /** All keys up. */
    public synchronized void releaseAll() {
        held = 0;
    }

    /** The key of an AWT key code, 0 if none. */
    public static int fromKeyCode(int keyCode) {
        switch (keyCode) {
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_KP_LEFT:
            return LEFT;
        case KeyEvent.VK_UP:
        case KeyEvent.VK_KP_UP:
            return UP;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_KP_RIGHT:
            return RIGHT;
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_KP_DOWN:
            return DOWN;
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_SPACE:
        case KeyEvent.VK_Z:
            return SELECT;
        case KeyEvent.VK_F1:
        case KeyEvent.VK_Q:
            return SOFT_LEFT;
        case KeyEvent.VK_ESCAPE:
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_X:
            return SOFT_RIGHT;
        default:
            return 0;
        }
    }

    /**
     * Posts an application event. The only event the game posts is its exit event, so the
     * stand-in ends the application for any event ({@link IApplication#exit()}).
     */
    public static void dispatch(Object event) {
        IApplication.getInstance().exit();
    }
}
