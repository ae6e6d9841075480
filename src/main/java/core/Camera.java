/*
 * Holds the map view's centre tile and an optional followed object; follow and focus switch
 * between FOLLOW and NORMAL, and MainView watches both to move its cursor.
 */
package core;

/**
 * マップの表示位置。mode 0 is the normal map view, in which the camera may follow a resident.
 */
public final class Camera {
    public static final int NORMAL = 0;
    public static final int FOLLOW = 1;

    public int mode;
    /** Centre of the view, in tiles. */
    public int x;
    public int y;
    /** The sprite being followed, or null. */
    public Object target;

    public void follow(Object sprite) {
        target = sprite;
        // follow(null) stops following but leaves x and y as they were.
        mode = sprite == null ? NORMAL : FOLLOW;
    }

    /** Centres the view on a tile and stops following. */
    public void focus(int tileX, int tileY) {
        x = tileX;
        y = tileY;
        target = null;
        mode = NORMAL;
    }
}
