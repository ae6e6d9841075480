/*
 * Sums the power of crews chosen by index into the crew table of the shared GameState, either
 * every listed crew or only those flagged in a parallel boolean array.
 */
package world;

import core.GameState;

/**
 * 隊員の能力の合計。
 */
public final class ArrayStats {
    private ArrayStats() {
    }

    /** Sum of getPower() of the crews. */
    public static int totalPower(int[] crewIndices) {
        GameState game = GameState.getInstance();
        int total = 0;
        for (int i = 0; i < crewIndices.length; i++) {
            total += game.crews[crewIndices[i]].getPower();
        }
        return total;
    }

    /** Sum of getPower() of the picked crews (picked is parallel to crewIndices). */
    public static int selectedPower(int[] crewIndices, boolean[] picked) {
        GameState game = GameState.getInstance();
        int total = 0;
        for (int i = 0; i < crewIndices.length; i++) {
            // A null picked array yields 0, and indices past its end count as unpicked:
            // crewIndices {2, 0} with picked {true} sums crew 2 only.
            if (picked != null && i < picked.length && picked[i]) {
                total += game.crews[crewIndices[i]].getPower();
            }
        }
        return total;
    }
}
