/*
 * Links a map resident to its Crew by index into GameState.crews, with its house and tile
 * position.
 */
package entity;

import core.GameState;
import data.Crew;
import world.Tile;

/**
 * マップにいる住民。One per crew member who lives in the colony.
 */
public final class Resident {
    /** Index in GameState.crews. */
    public int crewIndex;
    /** The map sprite the camera can follow; null while the resident is not on the map (e.g. exploring). */
    public Object sprite;
    /** The house, or null (sleeping outside). */
    public Tile house;
    /** Map position (tile coordinates). */
    public int x;
    public int y;

    public Resident(int crewIndex) {
        this.crewIndex = crewIndex;
        // Starts as its own sprite, so the field is not null right after construction.
        this.sprite = this;
    }

    public Crew getCrew() {
        // crewIndex must be a valid index into the crews array.
        return GameState.getInstance().crews[crewIndex];
    }

    /** The crew's stats; total() sums them. */
    public Crew getStats() {
        // Returns the same object as getCrew.
        return getCrew();
    }
}
