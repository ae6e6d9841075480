/*
 * Holds settings and records kept apart from a save, with defaults set in the constructor; flags
 * has two rows sized by the crew count.
 */
package core;

/**
 * ゲームとは別に保存する設定・記録。
 * values: [6]..[11] the settings rows (screen, speed, BGM, sound, currency, rotation), [14] 1 once the game has been cleared.
 * flags[1][crew] is 1 for every crew member recruited in a cleared game. labels[0] is the name stored with the high score.
 */
public final class SystemData {
    public int[] values = new int[16];
    public int[][] flags;
    public String[] labels = {""};
    public long highScore;

    public SystemData(int crewCount) {
        // Uses at least one column, so a crew count of zero or less still gives usable rows.
        flags = new int[2][Math.max(crewCount, 1)];
        values[6] = 1;
        values[8] = 3;
        values[9] = 3;
        values[11] = -1;
    }
}
