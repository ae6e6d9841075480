/*
 * With three levelCosts a technology goes from level 0 to 3, and level 3 has no further cost.
 */
package data;

/**
 * 技術。The level runs from 0 to levelCosts.length; levelCosts[level] is the research points for the next level.
 */
public final class Technology {
    public int id;
    public String name;
    public String description = "";
    public int[] levelCosts = new int[0];
}
