/*
 * Walks the development list, its purchase question and the technology and tactics screens with
 * key presses, then checks funds, ledgers, stock counts and progress values. Special items are
 * paid for once and book a development that runs over weeks in progress values 20 and 21. Weapons
 * go straight into stock and leave value 20 at -1. Technology levels spend research points held in
 * progress value 19.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.equipment.CommandMenu;
import org.junit.jupiter.api.Test;

/** Develop and buy items (modes 4, 28), technology level-up (22), tactics pages (23). */
class DevelopmentTest {
    /** Main menu rows of a new game: 建築 住民 技術 開発 情報 ｼｽﾃﾑ. */
    private static final int TECH_ROW = 2, DEVELOP_ROW = 3;

    /** From the map: the main menu, 開発, then the tab row (0 特殊, 1 武器, 2 ｱｰﾏｰ). */
    private static GameDriver openDevelopment(int tab) throws Exception {
        GameDriver d = new GameDriver(false);
        d.press(MENU);
        // DEVELOP_ROW downs from 建築 reach 開発, mode 4; each tab step is one more DOWN before the
        // list, mode 28, opens.
        for (int i = 0; i < DEVELOP_ROW; i++) {
            d.press(DOWN);
        }
        d.press(OK);
        assertEquals(4, d.mode());
        for (int i = 0; i < tab; i++) {
            d.press(DOWN);
        }
        d.press(OK);
        assertEquals(28, d.mode());
        return d;
    }

    @Test
    void specialDevelopmentIsPaidBookedAndStartedThenTheMainMenuShowsIt() throws Exception {
        GameDriver d = openDevelopment(0);
        d.press(DOWN, DOWN);                       // 公園の設計図 (200万)
        d.press(OK);
        assertEquals(1, d.mode());                 // the question, on はい
        // Value 21 is set to 3 beforehand so the check below shows that the purchase resets it to
        // 0.
        d.game.progress.values[21] = 3;
        d.press(OK);
        // 3000 minus 200 leaves 2800, the 200 is also entered in ledger [0][1][5], and value 20
        // now holds 10.
        assertEquals(2800, d.game.progress.funds[0]);
        assertEquals(200, d.game.ledgers[0][1][5]);
        assertEquals(10, d.game.progress.values[20]);
        assertEquals(0, d.game.progress.values[21]);
        assertEquals(2, d.mode());                 // the list and the submenu closed
        d.press(OK);                               // 開発 again: the progress event
        assertEquals(0, d.mode());
    }

    @Test
    void weaponIsAddedToStockAndTheListStays() throws Exception {
        GameDriver d = openDevelopment(1);
        d.press(OK, OK);                           // ナイフ (30万), はい
        assertEquals(1, d.mode());                 // ナイフを開発しました
        // The knife is item 15: stock goes from 2 to 3 and funds from 3000 to 2970, with nothing
        // booked in value 20.
        assertEquals(3, d.game.itemCounts[15]);
        assertEquals(2970, d.game.progress.funds[0]);
        assertEquals(-1, d.game.progress.values[20]);
        d.press(OK);
        assertEquals(28, d.mode());
        d.press(DOWN, OK, OK);                     // レーザー銃 (120万), はい
        assertEquals("レーザー銃を開発しました", message(d));
        while (d.top() != d.view) d.press(BACK);
        d.press(MENU, DOWN, OK, OK, DOWN, RIGHT, RIGHT, OK);   // 住民 › ｽﾃｰﾀｽ › ケン, 武器
        assertEquals(26, d.mode());
        // The status screen's weapon choice, mode 26, lists the new laser gun with 12 and a count
        // of 1.
        assertTrue(screen(d).contains("|レーザー銃|12|1個|"), screen(d));   // what was developed can be worn
    }

    @Test
    void shortFundsAreRefusedAndNoKeepsEverything() throws Exception {
        GameDriver d = openDevelopment(0);
        // One short of the cost, so the refusal must leave every value unchanged.
        d.game.progress.funds[0] = 79;             // 星あめ costs 80
        d.press(OK);
        assertEquals(1, d.mode());                 // 資金が足りません
        d.press(OK);
        assertEquals(28, d.mode());
        assertEquals(79, d.game.progress.funds[0]);
        d.game.progress.funds[0] = 80;
        // At exactly 80 the question opens; いいえ keeps the funds and books nothing.
        d.press(OK, RIGHT, OK);                    // the question, いいえ
        assertEquals(28, d.mode());
        assertEquals(80, d.game.progress.funds[0]);
        assertEquals(-1, d.game.progress.values[20]);
    }

    @Test
    void eachTabKeepsItsCursorAndLeavingClearsOnlyTheNewMarksShown() throws Exception {
        GameDriver d = openDevelopment(0);
        assertTrue(d.game.newItems[1] && d.game.newItems[15]);
        CommandMenu list = (CommandMenu) d.top();
        d.press(DOWN, DOWN, RIGHT);                // tab 武器
        // The list keeps one cursor per tab: 特殊 keeps row 2 while 武器 starts at 0.
        assertEquals(1, field(list, "selected"));
        assertEquals(0, field(list, "cursor"));
        d.press(DOWN, LEFT);                       // back to 特殊: its cursor is kept
        assertEquals(0, field(list, "selected"));
        assertEquals(2, field(list, "cursor"));
        d.press(BACK);
        assertSame(d.view, d.top());               // back in the list closes every menu
        // Only the new marks of tabs that were shown are cleared: items 1 and 15 lose theirs,
        // while 18 on the unseen armour tab keeps its mark.
        assertFalse(d.game.newItems[1] || d.game.newItems[15]);
        assertTrue(d.game.newItems[18]);           // the ｱｰﾏｰ tab was never shown
    }

    @Test
    void technologyLevelUpSpendsPointsShowsTheEventThenRefusesWhenShort() throws Exception {
        GameDriver d = new GameDriver(false);
        d.press(MENU);
        d.press(DOWN, DOWN, OK);
        assertEquals(22, d.mode());
        assertEquals(2, d.board.size());           // the main menu closed
        // The 60 is taken from the 100 research points in value 19, leaving 40, and event 114
        // follows.
        d.press(OK);                               // 建築技術 Lv1 -> 2 costs 60 of 100
        assertEquals(1, d.mode());
        d.press(OK);
        assertEquals(40, d.game.progress.values[19]);
        assertEquals(2, d.game.techLevels[0]);
        assertEquals(0, d.mode());                 // event 114
        d.press(OK);
        assertEquals(22, d.mode());
        // 120 is more than the 40 left, so the refusal leaves both the level and the points.
        d.press(OK);                               // the next level costs 120
        assertEquals(1, d.mode());                 // 研究ポイントが足りません
        d.press(OK);
        assertEquals(2, d.game.techLevels[0]);
        assertEquals(40, d.game.progress.values[19]);
        // At the maximum, OK does nothing and the screen stays in mode 22.
        d.game.techLevels[1] = 3;                  // 農業技術 at its maximum
        d.press(DOWN, OK);
        assertEquals(22, d.mode());
        assertEquals(40, d.game.progress.values[19]);
        d.press(BACK);
        assertSame(d.view, d.top());
    }

    @Test
    void tacticsPagesTurnBothWaysAndConfirmCloses() throws Exception {
        GameDriver d = new GameDriver(false);
        CommandMenu tactics = new CommandMenu(23);
        // Three unit ids give three pages; LEFT twice from page 2 goes to page 1 and then wraps to
        // page 3.
        tactics.unitIds = new int[] {2, 0, 1};
        d.open(tactics);
        assertTrue(screen(d).contains("戦闘指揮 1/3|撤退|"));
        d.press(RIGHT);
        assertTrue(screen(d).contains("戦闘指揮 2/3|一斉攻撃|"));
        d.press(LEFT, LEFT);
        assertTrue(screen(d).contains("戦闘指揮 3/3|守りを固める|"));
        d.press(OK);
        assertSame(d.view, d.top());
        d.open(tactics);
        d.press(BACK);
        assertSame(d.view, d.top());
    }
}
