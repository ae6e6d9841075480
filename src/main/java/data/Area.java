/*
 * Describes an exploration site or one of its points, measuring exploration as progress against
 * duration. percentOf and progressAt convert between raw amounts and percentages, so a point's
 * percent can be compared with the parent's progress. threat stays null until it is assigned.
 */
package data;

import java.util.Vector;

/**
 * 探索先(惑星・地域・建物)と、その中の地点(探索開始地点)。
 * A site (kind 0 planet, 1 region, 2 building type) holds its points in children. A point has an
 * occupant (a crew id met there, or -1), is discovered once the exploration passes its percent, and
 * can then be a start point; its id is the index in GameState.startPoints.
 */
public final class Area {
    /**
     * Values of kind; POINT marks the entries kept in a site's children.
     */
    public static final int PLANET = 0;
    public static final int REGION = 1;
    public static final int BUILDING = 2;
    public static final int POINT = 3;

    public int id;
    public int kind;
    /** Planet id, building type id, or the parent site's id for a point. */
    public int targetId = -1;
    /** Region coordinates (kind 1). */
    public int x;
    public int y;
    public String name = "";
    /** 0 idle, 1 an expedition is exploring it. */
    public int state;
    /** Explored amount, 0..duration. */
    public long progress;
    /** The amount that means 100 %. */
    public long duration = 100;
    public int capacity = 4;
    public int difficulty;
    /**
     * Stays null unless assigned, and getThreat returns it as is, so callers must handle null.
     */
    public Threat threat;
    /** Research points (×100) and fee (万) of one finished exploration. */
    public int rewardPoints;
    public int rewardMoney;
    /** Item rewards: {itemId, count} pairs. */
    public int[][] rewardItems = new int[0][];
    /** Points inside this site (Area of kind 3). */
    public Vector children = new Vector();

    // ---- point fields ----
    /** Crew id of the person met at this point, -1 if none. */
    public int occupant = -1;
    /** 0 not recruited yet; above 0 recruited (or refused for now). */
    public int recruitState;
    /** True once the exploration of the parent reached this point. */
    public boolean discovered;
    /** Position of the point in percent of the parent's duration. */
    public int percent;
    /** How many were recruited from this point. */
    public int recruitCount;

    // ---- a running expedition ----
    /** Crew ids of the party exploring this site. */
    public int[] party = new int[0];
    /** Progress gained per week by the party. */
    public int speed;

    public String getName() {
        return name;
    }

    /**
     * Clamps the result to 0..100 and returns 0 for a non-positive duration instead of dividing by
     * zero; with duration 200, value 50 gives 25 and value 300 gives 100.
     */
    public int percentOf(long value) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, value * 100 / duration));
    }

    public int getExploreRate() {
        return percentOf(progress);
    }

    /**
     * Works as the inverse of percentOf but without clamping; duration 200 at 25 gives 50, and
     * integer division truncates, so duration 150 at 33 gives 49.
     */
    public long progressAt(int percentValue) {
        return duration * percentValue / 100;
    }

    public long getDuration() {
        return duration;
    }

    public int getCapacity() {
        return capacity;
    }

    public Threat getThreat() {
        return threat;
    }
}
