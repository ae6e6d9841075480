/*
 * Eases position toward target by a third of the gap on each update, moving at least one pixel and
 * never overshooting; for example a gap of 10 moves 3 and a gap of 2 moves 1.
 */
package core;

/**
 * リストのスクロール位置を目標へ滑らかに近づける。update() is called once per frame.
 */
public final class Scroller {
    /** Current position in pixels. */
    public int position;
    /** Where the list should be. */
    public int target;

    public void update() {
        int diff = target - position;
        if (diff == 0) {
            return;
        }
        int step = diff / 3;
        if (step == 0) {
            step = diff > 0 ? 1 : -1;
        }
        position += step;
    }
}
