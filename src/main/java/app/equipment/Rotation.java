/*
 * Reports the screen rotation, which current always gives as 0.
 */
package app.equipment;

/**
 * The screen rotation. The window does not rotate, so it is always 0; the setting stores it when
 * the rotation is fixed (and -1 for automatic).
 */
public final class Rotation {
    private Rotation() {
    }

    public static int current() {
        return 0;
    }
}
