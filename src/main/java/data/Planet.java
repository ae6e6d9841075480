/*
 * Describes one planet and turns its friendship into a relation level from 0 to 4 through
 * percentage thresholds; that level indexes both relationNames and relationColors.
 */
package data;

import kairo.android.ui.Graphics;

/**
 * 惑星(探索先・交流先)。id is the index in GameState.planets.
 */
public final class Planet {
    /** Text colour of each relation level. */
    public static int[] relationColors = {
        Graphics.rgb(128, 128, 128), Graphics.rgb(30, 30, 30), Graphics.rgb(30, 120, 30),
        Graphics.rgb(30, 30, 200), Graphics.rgb(200, 60, 60)
    };
    /** Relation level names, lowest first. */
    public static String[] relationNames = {"無関心", "顔見知り", "友好", "親密", "盟友"};
    /** Threshold of each relation level, in percent of the maximum friendship. */
    private static final int[] THRESHOLDS = {0, 20, 45, 70, 100};

    public int id;
    public String name;
    public String description = "";
    /** Frame in the planet sheet. */
    public int imageId;
    /** 0 not met yet, 1 held by pirates, 2 in contact. */
    public int status;
    public int friendship;
    /** The status the planet gets when a spaceport finds it (1 pirates, 2 contact). */
    public int foundStatus = 2;
    public int maxFriendship = 100;
    /** Visitors per week from this planet at full friendship. */
    public int visitors;

    public String getName() {
        return name;
    }

    public int getMaxFriendship() {
        // Counts a non-positive maximum as 1, so the percentage never divides by zero.
        return maxFriendship > 0 ? maxFriendship : 1;
    }

    public int getThreshold(int level) {
        if (level < 0) {
            return 0;
        }
        // Levels past the table clamp to the last threshold, 100.
        return THRESHOLDS[Math.min(level, THRESHOLDS.length - 1)];
    }

    /** Index into relationNames for the current friendship. */
    public int getRelationLevel() {
        // The loop keeps the highest level whose threshold is met, which relies on ascending
        // thresholds. Friendship 50 of 100 is 50 percent, which passes 0, 20 and 45, so the level
        // is 2. Friendship above the maximum gives level 4, and a negative one gives level 0.
        int percent = friendship * 100 / getMaxFriendship();
        int level = 0;
        for (int i = 0; i < relationNames.length; i++) {
            if (percent >= getThreshold(i)) {
                level = i;
            }
        }
        return level;
    }
}
