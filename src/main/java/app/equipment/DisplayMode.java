package app.equipment;

/**
 * The screen layout. The game runs on its 240x240 screen without side margins.
 */
public final class DisplayMode {
    /** The plain 240x240 layout. */
    public static final int NORMAL = 0;
    /** A wider screen with margins on both sides. */
    public static final int MARGIN = 2;

    private DisplayMode() {
    }

    public static int current() {
        return NORMAL;
    }
}
