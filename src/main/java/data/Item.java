/*
 * Describes one item; which stats and fields matter depends on the category, and the arrays start
 * empty rather than null.
 */
package data;

/**
 * 品目(商品、材料、特殊開発、武器、アーマー、スキルの本)。id is the index in GameState.items.
 */
public final class Item {
    public int id;
    public String name;
    public String description = "";
    /** 0 product, 1 material, 2 special, 3 weapon, 4 armor, 5 skill book. */
    public int category;
    public int icon;
    /** Sale price of a product (万). */
    public int price;
    /** Development cost (万). */
    public int cost;
    /** Weeks a development of this item takes (products and specials). */
    public int developTime = 4;
    /** [1] defence, [3] capture note (0 none, 1 small enemies, 2 any enemy), [4] attack, [5] range (1 melee, >1 ranged). */
    public int[] stats = new int[6];
    /** {itemIndex, count} pairs. */
    public int[][] materials = new int[0][];
    /** {code, param} pairs; code 17 unlocks building type param. */
    public int[][] effects = new int[0][];
    /** Skills a book teaches. */
    public int[] skills = new int[0];
    /**
     * Stays null until assigned and is separate from the numeric category; getType returns it
     * unchanged.
     */
    public ItemType type;

    public ItemType getType() {
        return type;
    }

    public int getCost() {
        return cost;
    }

    /** The name shown in the development list. */
    public String getListName() {
        // Returns the plain name, with no category or count added.
        return name;
    }
}
