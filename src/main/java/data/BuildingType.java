/*
 * Describes one building type; flags is a bit set tested against the constants, so a type can
 * combine several of them, such as BUILDABLE with LIMITED.
 */
package data;

/**
 * 建物の種類(設計図)。id is the index in GameState.buildingTypes. Ground and road are types too.
 */
public final class BuildingType {
    /** Flag 4: laid with the road tool (placement mode 4). */
    public static final int ROAD = 4;
    /** Flag 8: only buildLimits[id] copies may stand at once. */
    public static final int LIMITED = 8;
    /** Flag 64: listed in the build catalogue. */
    public static final int BUILDABLE = 64;
    /** Flag 128: a research building whose product is fixed (presets[0]). */
    public static final int RESEARCH_PRODUCT = 128;
    /** Flag 32768: a house for one resident. */
    public static final int HOUSE = 32768;
    /** Flag 4194304: the appeal depends on the building itself. */
    public static final int OWN_APPEAL = 4194304;

    public int id;
    public String name;
    /**
     * Starts empty rather than null, as do presets and options, so list code needs no null check.
     */
    public String description = "";
    /** Part in the building sheet; 100 and above means the large sheet (part spriteId % 100). */
    public int spriteId;
    public int frame;
    /** Catalogue tab: 0 environment, 1 labour, 2 tourism (negative counts as 0). */
    public int category;
    /**
     * A bit set: hasFlag(ROAD | LIMITED), which is 12, is true when either bit is set, not only
     * when both are.
     */
    public int flags;
    public int buildCost;
    /** Upkeep per month (万). */
    public int upkeep;
    public int appeal;
    /** Stock capacity of the products. */
    public int capacity;
    /** [0] research points ×100 per month, [1] fee (万) per month. */
    public int[] research = new int[2];
    public int level;
    /** Fixed products (flag 128). */
    public int[] presets = new int[0];
    /** Building type whose options apply (flag 16777216); -1 = this one. */
    public int baseIndex = -1;
    /** Items this building can mine (flag 16777216). */
    public int[] options = new int[0];
    /** Sort key of the upkeep list. */
    public int order;
    /** How many a new game allows to be built (buildLimits). */
    public int limit = 99;

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
