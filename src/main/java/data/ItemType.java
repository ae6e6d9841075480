/*
 * Pairs an id and a name with a kind code and a flag bit set; hasFlag is true when any bit of the
 * mask is set.
 */
package data;

/**
 * 品目の種類(商品・材料・特殊・武器・アーマー・スキルの本)。
 */
public final class ItemType {
    public int id;
    public String name;
    /** 0 product, 1 processing material, 2 special, 3 weapon, 4 armor, 5 skill book. */
    public int kind;
    public int flags;

    public ItemType(int id, String name, int kind, int flags) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
