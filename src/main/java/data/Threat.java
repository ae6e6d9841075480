/*
 * Pairs a site's danger strength with its maximum, both given to the constructor.
 */
package data;

/**
 * 探索先の危険度。maxStrength 0 means the danger is unknown and not shown.
 */
public final class Threat {
    public int strength;
    public int maxStrength;

    public Threat(int strength, int maxStrength) {
        this.strength = strength;
        this.maxStrength = maxStrength;
    }
}
