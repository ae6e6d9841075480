/*
 * Holds one save's progress as plain public arrays that other code reads and writes by index.
 * funds and names are single-element arrays, so any code holding the array sees later changes to
 * the value.
 */
package core;

/**
 * セーブデータの進行状況。
 * values: [0] year, [1] month (0-based), [2] week (0-based), [3] weeks played, [18] one-time/unlock bits
 * (8 technology command, 16 expeditions, 32 research row, 256/512 build tips, 2048 scroll tip),
 * [19] research points, [20] item under development (-1 none), [21] weeks of that development,
 * [27] crew the current event is about, [29] visitors, [30] planet level (0..10), [37] bonus mode.
 */
public final class Progress {
    public static final int VALUE_COUNT = 40;
    public static final int EVENT_COUNT = 256;

    public int[] values = new int[VALUE_COUNT];
    /** [0] money (万). */
    public int[] funds = new int[1];
    /** [0] name of the colony. */
    public String[] names = {""};
    /** Events already shown, by script id. */
    public boolean[] events = new boolean[EVENT_COUNT];

    /**
     * Slots 20 and 27 start at -1, so a new game has no development and no event crew; every other
     * slot starts at zero.
     */
    public Progress() {
        values[20] = -1;
        values[27] = -1;
    }
}
