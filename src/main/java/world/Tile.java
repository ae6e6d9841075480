/*
 * Holds one map cell: its building type, the item it produces with that item's stock, and its
 * residents. Most answers are read from the type and fall back to 0, -1 or the ordinary sprite
 * sheet when the type is null. Production state lives only here, and setProductIndex keeps it
 * consistent by emptying the stock whenever the product changes.
 */
package world;

import core.GameState;
import data.Area;
import data.BuildingType;
import java.util.Vector;
import kairo.android.ui.SpriteSheet;

/**
 * マップの1マス。Every cell holds a Tile; ground and road are building types too.
 */
public final class Tile {
    /** Column and row on the map. */
    public int x;
    public int y;
    private BuildingType type;
    /** Item being produced, -1 = none. */
    private int product = -1;
    /** Stock of the current product. */
    public int amount;
    /** Residents living here (houses). */
    public Vector residents = new Vector();
    /** short[] records; [0] is the base building type the tile was built on. */
    public Vector history = new Vector();

    public Tile(int x, int y, BuildingType type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    public boolean hasFlag(int flag) {
        return type != null && type.hasFlag(flag);
    }

    public BuildingType type() {
        return type;
    }

    /** The sheet the building is drawn from: the large sheet for sprite ids of 100 and more. */
    public SpriteSheet sheet() {
        GameState game = GameState.getInstance();
        // When the large sheet is null, even sprite ids of 100 and up fall back to the ordinary
        // sheet.
        if (type != null && type.spriteId >= 100 && game.largeBuildingSprites != null) {
            return game.largeBuildingSprites;
        }
        return game.buildingSprites;
    }

    public int frame() {
        // A negative frame in the type is drawn as frame 0.
        return type == null ? 0 : Math.max(type.frame, 0);
    }

    public int productIndex() {
        return product;
    }

    /** Starts producing item index (-1 stops). The stock of the old product is dropped. */
    public void setProductIndex(int index) {
        // Choosing the current product again keeps its stock: product 6 with amount 5 stays at 5
        // after setProductIndex(6) but drops to 0 after setProductIndex(9).
        if (index != product) {
            amount = 0;
        }
        product = index;
    }

    /** The stock of productIndex held here. */
    public int stock(int productIndex) {
        return productIndex == product ? amount : 0;
    }

    public int upkeep() {
        return type == null ? 0 : type.upkeep;
    }

    /** Appeal of this building: with own appeal it grows with its stock. */
    public int appeal() {
        if (type == null) {
            return 0;
        }
        if (type.hasFlag(BuildingType.OWN_APPEAL)) {
            // For example, a type appeal of 10 with 3 in stock gives 13.
            return type.appeal + amount;
        }
        return type.appeal;
    }

    /** The id of the exploration site of this building (its type id). */
    public int getId() {
        return type == null ? -1 : type.id;
    }

    /** The exploration site this building is the base of, or null. */
    public Area getSite() {
        // A tile with no type looks up id -1.
        return GameState.getInstance().findSite(Area.BUILDING, getId());
    }
}
