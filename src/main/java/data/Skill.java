/*
 * Holds a skill's name, text, uses per expedition and duration in frames; 60 frames is 3 seconds.
 */
package data;

/**
 * 住民のスキル。
 */
public final class Skill {
    public int id;
    public String name;
    public String description = "";
    /** Uses per expedition; 0 or less means unlimited. */
    public int uses;
    /** Duration in frames (÷20 = seconds). */
    public int duration;
}
