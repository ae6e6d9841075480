/*
 * Holds one person's stats, equipment and skills, and derives attack, defence, power, wage and
 * training cost from them. Item bonuses come from the GameState items looked up by id, and
 * setState hands residents to GameState.settle. The state helpers split residents into idle,
 * exploring and working.
 */
package data;

import core.GameState;

/**
 * 人物(住民・未勧誘の人)。id is the index in GameState.crews.
 */
public final class Crew {
    public static final int MAX_LEVEL = 99;
    /** Flag 8: the equipment can be changed. */
    public static final int FLAG_EQUIP = 8;
    /** state: 0 not met, 1 met (not recruited), 2 resident, 3 exploring, 4 working. */
    public static final int RESIDENT = 2;
    public static final int EXPLORING = 3;
    public static final int WORKING = 4;
    /** Indexed by state: true for the residents. */
    public static boolean[] SELECTABLE = {false, false, true, true, true};

    public int id;
    public String name;
    public int level = 1;
    /** 体力, 熟練, 労働, 探索. */
    public int stamina;
    public int proficiency;
    public int labor;
    public int exploration;
    /** Caps the level-up gains aim for. */
    public int staminaLimit;
    public int proficiencyLimit;
    public int laborLimit;
    public int explorationLimit;
    /** Equipped item ids, -1 = none. */
    public int weapon = -1;
    public int armor = -1;
    public int flags = FLAG_EQUIP;
    /** Innate skill and the level it is learned at. */
    public int baseSkill = -1;
    public int baseSkillLevel = 1;
    /** Skill learned from a book, -1 = none, and the level it was learned at. */
    public int learnedSkill = -1;
    public int skillLevel;
    /** Portrait frame, -1 = none. */
    public int portrait = -1;
    public int personality;
    /** Base part in the crew sheet. */
    public int sprite;
    /** Research points needed to recruit. */
    public int recruitCost;
    /** Wage of one expedition (万). */
    public int wage;
    public int state;
    /** Recruit answers (conversation lines). */
    public String declineLine = "";
    public String acceptLine = "";

    public int getStamina() {
        return stamina;
    }

    public int getProficiency() {
        return proficiency;
    }

    public int getLabor() {
        return labor;
    }

    public int getExploration() {
        return exploration;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /** Attack with the item equipped as weapon (-1 = bare hands). */
    public int attackWith(int itemId) {
        // For example, stamina 20, level 5 and a weapon with stats[4] of 8 give 10 + 5 + 8 = 23;
        // an id with no item adds nothing.
        int value = stamina / 2 + level;
        Item item = itemAt(itemId);
        if (item != null) {
            value += item.stats[4];
        }
        return value;
    }

    /** Defence with the item equipped as armour (-1 = none). */
    public int defenseWith(int itemId) {
        // Same shape as attack but uses proficiency and the item's stats[1]; proficiency 15 at
        // level 5 with no armour gives 7 + 5 = 12.
        int value = proficiency / 2 + level;
        Item item = itemAt(itemId);
        if (item != null) {
            value += item.stats[1];
        }
        return value;
    }

    public int getAttack() {
        return attackWith(weapon);
    }

    public int getDefense() {
        return defenseWith(armor);
    }

    /** The skill in use: a learned one, else the innate one once its level is reached, else -1. */
    public int getSkillId() {
        // Checks learnedSkill first, so a learned book skill replaces the innate one at every
        // level.
        if (learnedSkill >= 0) {
            return learnedSkill;
        }
        return skillForLevel(level);
    }

    /** The skill in use at the given level: a learned one, else the innate one once reached, else -1. */
    public int skillForLevel(int atLevel) {
        if (learnedSkill >= 0) {
            return learnedSkill;
        }
        // The innate skill appears only from baseSkillLevel on; with baseSkillLevel 10, level 9
        // gives -1 and level 10 gives baseSkill.
        if (baseSkill >= 0 && atLevel >= baseSkillLevel) {
            return baseSkill;
        }
        return -1;
    }

    /** Sort key of the skill column. */
    public int rating() {
        // Sorts by skill id, so everyone without a skill shares the key -1.
        return getSkillId();
    }

    /** Part in the crew sheet for a pose (1 expedition slot, 2 talk, 8, 10 list face, 11 standing, 13 level-up). */
    public int spriteFor(int pose) {
        // Poses are offsets from the base part; with sprite 40, the standing pose is part 51.
        return sprite + pose;
    }

    /** The standing sprite. */
    public int getSprite() {
        return spriteFor(11);
    }

    public boolean isMaxLevel() {
        return level >= MAX_LEVEL;
    }

    /** Training cost of the next level (万), -1 at the cap. */
    public int getLevelUpCost() {
        if (isMaxLevel()) {
            return -1;
        }
        // Rises by 10 per level, so level 1 costs 20 and level 98 costs 990; from level 99 on,
        // isMaxLevel makes it return -1.
        return 10 + level * 10;
    }

    public int getWage() {
        // For example, a base wage of 10 at level 5 pays 20 per expedition.
        return wage + level * 2;
    }

    /** Exploration power: 探索 plus half of attack and defence. */
    public int getPower() {
        // Uses the current equipment: exploration 12 with attack 23 and defence 12 gives 12 + 35 /
        // 2 = 29.
        return exploration + (getAttack() + getDefense()) / 2;
    }

    /** Sum of the four stats. */
    public int total() {
        return stamina + proficiency + labor + exploration;
    }

    public boolean isResident() {
        // True for states 2, 3 and 4, so people who are exploring or working still count as
        // residents.
        return state >= RESIDENT;
    }

    /** A resident who can join an expedition (not exploring). */
    public boolean isAvailable() {
        // Excludes state 3, exploring, while a working person still counts as available.
        return state == RESIDENT || state == WORKING;
    }

    /** A resident with nothing else to do. */
    public boolean isIdle() {
        return state == RESIDENT;
    }

    /** Sets the state; a crew member who becomes a resident moves into the colony. */
    public void setState(int state) {
        this.state = state;
        // Calls settle on every call with state 2 or above, including a move to exploring or
        // working, so settle runs again for someone already settled.
        if (state >= RESIDENT) {
            GameState.getInstance().settle(id);
        }
    }

    private static Item itemAt(int itemId) {
        // Negative ids mean nothing is equipped; an id past the array or a missing item array also
        // gives null, so the stat helpers add no bonus.
        if (itemId < 0) {
            return null;
        }
        Item[] items = GameState.getInstance().items;
        return items != null && itemId < items.length ? items[itemId] : null;
    }
}
