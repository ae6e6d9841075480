/*
 * Reports the screen layout; current always answers NORMAL, the only layout defined here.
 */
package app.equipment;

/**
 * The screen layout. The game runs on its 240x240 screen without side margins.
 */
public final class DisplayMode {
    /** The plain 240x240 layout. */
    public static final int NORMAL = 0;

    private DisplayMode() {
    }

    public static int current() {
        return NORMAL;
    }
}
