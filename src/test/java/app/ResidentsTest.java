/*
 * Drives the resident screens under the main menu's 住民 entry with GameDriver. Each test checks
 * which mode opens, which crew index or category the form carries, and how item counts, funds and
 * crew stats change. residents builds a driver and opens the nth submenu entry, and menu casts the
 * top form for field access. Forms stack, so BACK returns to the form below and later keys act
 * there.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.equipment.CommandMenu;
import data.Crew;
import org.junit.jupiter.api.Test;

/** Residents: list (21), detail (25), equipment (26), skills (39, 47), belongings (20), training (49, 50, 27). */
class ResidentsTest {
    /** 住民 › n-th entry (0 ｽﾃｰﾀｽ, 1 ﾚﾍﾞﾙｱｯﾌﾟ, 2 ｽｷﾙ). */
    static GameDriver residents(int entry) throws Exception {
        GameDriver d = new GameDriver(false);
        // MENU, DOWN, OK opens 住民; each DOWN moves one submenu row, and press returns the driver
        // so calls chain.
        d.press(MENU, DOWN, OK);
        for (int i = 0; i < entry; i++) {
            d.press(DOWN);
        }
        return d.press(OK);
    }

    static CommandMenu menu(GameDriver d) {
        return (CommandMenu) d.top();
    }

    @Test
    void listShowsResidentsAndConfirmOpensDetailOrEquipmentByTab() throws Exception {
        GameDriver d = residents(0);
        assertEquals(21, d.mode());
        // A new game has crews 0 to 3 as residents.
        assertArrayEquals(new int[]{0, 1, 2, 3}, menu(d).unitIds);
        d.press(DOWN, OK);                          // tab 名前/スキル, row ケン
        assertEquals(25, d.mode());
        assertEquals(1, menu(d).resident.crewIndex);
        d.press(BACK, RIGHT, RIGHT, OK);            // tab 武器
        assertEquals(26, d.mode());
        // The equipment form carries category 3 for the weapon tab and 4 for the armour tab.
        assertEquals(3, menu(d).category);
        d.press(BACK, RIGHT, OK);                   // tab ｱｰﾏｰ
        assertEquals(4, menu(d).category);
        d.press(BACK, RIGHT, OK);                   // wraps to the first tab
        assertEquals(25, d.mode());
    }

    @Test
    void moreThanSixResidentsShowTheScrollTipOnceAndTheListScrolls() throws Exception {
        GameDriver d = new GameDriver(false);
        // Makes crews 4 to 9 residents, ten in all, more than the six rows shown.
        for (int i = 4; i < 10; i++) {
            d.game.crews[i].setState(Crew.RESIDENT);
        }
        d.press(MENU, DOWN, OK, OK);
        assertEquals(0, d.mode());                  // the tip over the list
        d.press(OK, OK);
        assertEquals(21, d.mode());
        // Seven DOWNs from row 0 reach row 7, past the visible rows, so the list scrolls.
        d.press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, OK);
        assertEquals(7, menu(d).resident.crewIndex);
        assertNull(menu(d).resident.house);         // 野宿中: four houses only
        d.press(BACK, BACK, MENU, DOWN, OK, OK);
        assertEquals(21, d.mode());                 // no second tip
    }

    @Test
    void detailPagesAndFollowClosesTheMenusOntoTheResident() throws Exception {
        GameDriver d = residents(0).press(OK);      // ナビ
        d.press(LEFT, OK);                          // wraps to ゴロー: weapon
        assertEquals(26, d.mode());
        assertEquals(3, menu(d).resident.crewIndex);
        d.press(BACK, RIGHT, RIGHT, DOWN, OK);      // ケン: armour
        assertEquals(4, menu(d).category);
        assertEquals(1, menu(d).resident.crewIndex);
        d.press(BACK, DOWN, OK);                    // skill row: 習得スキル of ケン
        assertEquals(39, d.mode());
        assertSame(d.game.crews[1], menu(d).crewMember);
        d.press(BACK);
        d.press(MENU);                              // 追跡
        assertSame(d.view, d.top());
        // A non-zero camera mode means the map is following the resident.
        assertNotEquals(0, d.game.camera.mode);
        d.step(1);                                  // the map's cursor goes onto ケン
        // The view cursor lands on ケン's tile only after one frame runs.
        assertEquals(d.game.findResident(1).x, d.view.cursorX);
        assertEquals(d.game.findResident(1).y, d.view.cursorY);
        d.press(LEFT);                              // moving the cursor ends following
        assertEquals(0, d.game.camera.mode);
    }

    @Test
    void equipmentChangeRefusesOrSwapsAndUnequips() throws Exception {
        GameDriver d = residents(0).press(RIGHT, RIGHT, OK);   // ナビ cannot equip
        assertEquals("この住民の装備は\n変更出来ません", message(d));
        d.press(OK);
        // With items 15 and 16 locked, ケン has nothing to equip.
        d.game.unlocked[15] = false;
        d.game.unlocked[16] = false;
        d.press(DOWN, OK);
        assertEquals("装備出来るものはありません", message(d));
        d.press(OK);
        d.game.unlocked[15] = true;
        d.game.unlocked[16] = true;
        // One laser gun in stock.
        d.game.itemCounts[16] = 1;
        d.press(OK, DOWN, OK);                      // ケン: ナイフ -> レーザー銃
        Crew ken = d.game.crews[1];
        assertEquals(16, ken.weapon);
        // The swap puts the knife back in stock, 2 to 3, and takes the only gun, 1 to 0.
        assertEquals(3, d.game.itemCounts[15]);
        assertEquals(0, d.game.itemCounts[16]);
        d.press(OK);                                // the equipped item again: unequip
        assertEquals(-1, ken.weapon);
        assertEquals(1, d.game.itemCounts[16]);
        d.game.itemCounts[15] = 0;
        // With no knives in stock, choosing it leaves ケン unarmed and the count at 0.
        d.press(UP, OK);                            // none in stock: nothing happens
        assertEquals(-1, ken.weapon);
        assertEquals(0, d.game.itemCounts[15]);
    }

    @Test
    void skillListPagesTheResidentsSkills() throws Exception {
        GameDriver d = residents(2);
        assertEquals(39, d.mode());
        // Opened from the menu there is no crewMember, only the skill ids in unitIds.
        assertNull(menu(d).crewMember);
        assertArrayEquals(new int[]{0, 3}, menu(d).unitIds);
        assertTrue(screen(d).contains("スキルの一覧 1/2|探索術|"));
        d.press(RIGHT);
        assertTrue(screen(d).contains("スキルの一覧 2/2|鑑定|"));
        d.press(OK, BACK);                          // confirm does nothing without a resident
        assertSame(d.view, d.top());
    }

    @Test
    void bookTeachesTheSkillOnYesOnly() throws Exception {
        GameDriver d = residents(0).press(DOWN, OK, DOWN, DOWN, OK);   // ケン › ｽｷﾙ
        d.press(OK);
        // The book list for ケン opens in mode 47.
        assertEquals(47, d.mode());
        d.press(OK, RIGHT, OK);                     // いいえ
        assertEquals(47, d.mode());
        Crew ken = d.game.crews[1];
        // いいえ teaches nothing and keeps book 21 in stock.
        assertEquals(-1, ken.learnedSkill);
        assertEquals(1, d.game.itemCounts[21]);
        d.game.unlocked[22] = true;
        d.game.itemCounts[22] = 1;
        d.press(BACK, OK, RIGHT, OK, OK);           // the second book, はい
        // はい uses up book 22 and sets learnedSkill 1, which getSkillId now reports.
        assertEquals(1, ken.learnedSkill);
        assertEquals(1, ken.getSkillId());
        assertEquals(0, d.game.itemCounts[22]);
        assertEquals(1, d.game.itemCounts[21]);
        // values[27] is set to 1, ケン's crew index, the person named by event 178.
        assertEquals(1, d.game.progress.values[27]);
        assertEquals(0, d.mode());                  // event 178
        d.press(OK);
        assertEquals(25, d.mode());                 // the skill screen closed behind it
        d.game.itemCounts[21] = 0;
        d.press(OK, OK);
        // With no books left, the skill row shows a message instead of the list.
        assertEquals("スキルの本がありません", message(d));
    }

    @Test
    void belongingsListOwnedWeaponsAndArmourInTwoTabs() throws Exception {
        GameDriver d = new GameDriver(false);
        CommandMenu m = d.open(new CommandMenu(20));
        // entries holds one id array per tab: weapons 15 and 16, armour 18 and 19.
        assertArrayEquals(new int[]{15, 16}, (int[]) m.entries.elementAt(0));
        assertArrayEquals(new int[]{18, 19}, (int[]) m.entries.elementAt(1));
        assertTrue(screen(d).contains("所持品 1/2|武器|数量|ナイフ|"));
        // OK on the second tab does nothing, so the list stays on top.
        d.press(RIGHT, OK);
        assertTrue(screen(d).contains("所持品 2/2|アーマー|数量|作業服|"));
        assertSame(m, d.top());
        d.press(BACK);
        assertSame(d.view, d.top());
    }

    @Test
    void trainingPaysBooksAndRaisesLevelAndStats() throws Exception {
        GameDriver d = residents(1);
        assertEquals(49, d.mode());
        Crew ken = d.game.crews[1];
        ken.level = 4;                              // the innate 怪力 comes at 5
        // DOWN picks ケン, and OK opens his training in mode 50.
        d.press(DOWN, OK);
        assertEquals(50, d.mode());
        d.press(OK);
        assertEquals(27, d.mode());
        // Training costs 50, taken from 3,000 funds and booked into ledgers[0][1][4].
        assertEquals(3000 - 50, d.game.progress.funds[0]);
        assertEquals(50, d.game.ledgers[0][1][4]);
        // Sixty frames let the level-up screen run to the skill line.
        d.step(60);
        assertTrue(screen(d).contains("|怪力 <co=000000>を習得しました!!</co>|"));
        d.press(OK);
        assertEquals(50, d.mode());
        assertEquals(5, ken.level);
        // crews.tsv: 体力 40 of 120 gains 15 to 23 (gap 80), 熟練 20/80, 労働 35/100, 探索 25/90 gain 3 to 5 (gaps of 20 or more)
        int[] gains = {ken.stamina - 40, ken.proficiency - 20, ken.labor - 35, ken.exploration - 25};
        for (int i = 0; i < 4; i++) {
            // The gains are random within the ranges in the comment above, so only their bounds
            // are checked.
            assertTrue(gains[i] >= (i == 0 ? 15 : 3) && gains[i] <= (i == 0 ? 23 : 5), java.util.Arrays.toString(gains));
        }
    }

    @Test
    void trainingRefusesShortFundsAndTheMaximumLevel() throws Exception {
        GameDriver d = residents(1).press(OK);
        // 59 is short of crew 0's training cost, so funds stay 59.
        d.game.progress.funds[0] = 59;
        d.press(OK);
        assertEquals("資金が足りません", message(d));
        d.press(OK);
        assertEquals(59, d.game.progress.funds[0]);
        d.game.crews[0].level = Crew.MAX_LEVEL;
        // At MAX_LEVEL confirm is ignored and mode 50 stays on top.
        d.press(OK);
        assertEquals(50, d.mode());
    }

    @Test
    void levelUpAfterABookSkillKeepsTheSkill() throws Exception {
        GameDriver d = new GameDriver(false);
        Crew ken = d.game.crews[1];
        ken.learnedSkill = 0;                       // learned at level 3; the innate skill comes at 5
        // This path opens training for ケン and confirms it straight away.
        d.press(MENU, DOWN, OK, DOWN, OK, DOWN, OK, OK);
        assertEquals(27, d.mode());
        d.step(60).press(OK);
        assertEquals(4, ken.level);
        // Level 3 becomes 4, below the innate skill's level 5, so the book skill 0 is still the
        // one reported.
        assertEquals(0, ken.getSkillId());
    }
}
