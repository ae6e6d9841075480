// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.input;

/**
 * Extra settings of a touch area: a scroll bar or slider geometry, a second id, a larger hit box
 * and a parameter (a sound number is not kept: no sound plays). The builders return this object
 * so calls can be chained.
 */
public class TouchOptions {
    /** Scroll bar: {total rows, visible rows, cursor key}, or null. */
    public int[] scroll;
    /** Slider: {absolute x, absolute y, width, minimum, steps, unused}, or null. */
    public int[] slider;
    /** Second id reported with the area (e.g. the cursor row), 0 = none. */
    public int id;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int param;

    public static TouchOptions of() {
        return new TouchOptions();
    }

    /** With the sound played on touch (16 list rows, 2 tap-to-continue screens); the stand-in plays none. */
    public static TouchOptions of(int sound) {
        return new TouchOptions();
    }

    public static TouchOptions of(int[] scroll) {
        TouchOptions o = new TouchOptions();
        o.scroll = scroll;
        return o;
    }

    public static TouchOptions of(int absX, int absY, int width, int min, int steps, int unused) {
        TouchOptions o = new TouchOptions();
        o.slider = new int[] { absX, absY, width, min, steps, unused };
        return o;
    }

    public TouchOptions withId(int id) {
        this.id = id;
        return this;
    }

    public TouchOptions withMargin(int left, int right, int top, int bottom) {
        this.marginLeft = left;
        this.marginRight = right;
        this.marginTop = top;
        this.marginBottom = bottom;
        return this;
    }

    public TouchOptions withParam(int param) {
        this.param = param;
        return this;
    }
}
