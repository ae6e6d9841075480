/*
 * Holds a battle command's name, text and duration in frames.
 */
package data;

/**
 * 戦闘指揮。
 */
public final class Tactic {
    public int id;
    public String name;
    public String description = "";
    /** Duration in frames (÷20 = seconds). */
    public int duration;
}
