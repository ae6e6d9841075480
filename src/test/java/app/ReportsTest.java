/*
 * Walks the colony info, upkeep details, income report and end-of-game tally through GameDriver.
 * The tests check screen text, scroll offsets, game counters and the system.sav file in the
 * directory named by the game.dir property. build places buildings on the first tiles that accept
 * them, and tally confirms until the tally leaves. The high-score tests rely on the file the tally
 * writes, both for its contents and for Main.start reading it back.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.equipment.CommandMenu;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

/** Colony info (44), upkeep details (48), income report (45), clear-point tally (13). */
class ReportsTest {
    /** Builds one of each type on the first free tiles. */
    private static void build(GameDriver d, int... types) {
        for (int type : types) {
            // The loop has no body: placing happens in the condition, which stops at the first
            // non-null result or after all 576 tiles.
            for (int i = 0; i < 24 * 24 && d.game.placeBuilding(type, i % 24, i / 24) == null; i++) {
            }
        }
    }

    /** The lines of system.sav. */
    private static String systemFile() throws Exception {
        // Reads the whole file at once.
        return Files.readString(Paths.get(System.getProperty("game.dir"), "system.sav"));
    }

    /** Opens the tally as the end of the game does and confirms to its end. */
    private static void tally(GameDriver d) {
        d.open(new CommandMenu(13));
        // Presses OK until mode 13 is gone, at most 30 times, so a stuck tally ends the loop
        // instead of hanging.
        for (int i = 0; i < 30 && d.mode() == 13; i++) {
            d.press(OK);
        }
    }

    @Test
    void colonyInfoShowsTheColonyAndConfirmOpensTheUpkeepDetails() throws Exception {
        GameDriver d = new GameDriver(false);
        d.press(MENU, UP, UP, OK, OK);                 // 情報 › 惑星情報
        assertEquals(44, d.mode());
        assertEquals(2, d.board.size());               // the menus closed
        String s = screen(d);
        assertTrue(s.contains("|" + d.game.progress.names[0] + "|"));
        assertTrue(s.contains("|6%|"), s);             // 4 of the 64 regions open
        assertTrue(s.contains("|15万円/月|"), s);      // 4 houses at 1万, farm 2万, factory 5万, mine 4万
        assertTrue(s.contains("|住民|4人|商品|1種類|来客|0人|特殊開発|0種類|"), s);
        // Confirm opens the upkeep details, and back returns to the info before a second back
        // reaches the map.
        d.press(OK);
        assertEquals(48, d.mode());
        d.press(BACK);
        assertEquals(44, d.mode());
        d.press(BACK);
        assertSame(d.view, d.top());
    }

    @Test
    void upkeepDetailsListTypesByOrderWithTotalsAndScrollSevenRows() throws Exception {
        GameDriver d = new GameDriver(false);
        build(d, 7, 2, 4, 8, 10, 11, 12);              // 5 houses; 10 types with upkeep
        d.game.buildingTypes[12].order = 1;            // the spaceport sorts first
        talk(d);                             // the new planet's event
        d.press(MENU, UP, UP, OK, OK, OK);
        assertEquals(48, d.mode());
        String s = screen(d);
        // The count 14 is 5 houses plus nine other buildings, and the total 66万 is the sum of each
        // type's upkeep, listed in order.
        assertTrue(s.contains("|宇宙港|1|20万|加工場|1|5万|公園|1|2万|商品工場|1|5万|採掘場|1|4万|住宅|5|5万|研究所|1|8万|合計|"
                + "14|" + (20 + 5 + 2 + 5 + 4 + 5 + 8 + 2 + 10 + 5) + "万|"), s);
        // UP at the top keeps offset 0.
        d.press(UP);
        assertEquals(0, field(d.top(), "scrollOffset"));
        // Ten rows with seven shown allow offsets 0 to 3, so the fourth DOWN changes nothing.
        d.press(DOWN, DOWN, DOWN, DOWN);               // 10 rows: stops at 3
        assertEquals(3, field(d.top(), "scrollOffset"));
        assertTrue(screen(d).contains("|商品工場|1|5万|採掘場|1|4万|住宅|5|5万|研究所|1|8万|農場|1|2万|ホテル|1|10万|展望台|1|5万|合計|"));
    }

    @Test
    void fewerThanSevenRowsDoNotScroll() throws Exception {
        GameDriver d = new GameDriver(false);
        d.press(MENU, UP, UP, OK, OK, OK, DOWN);
        assertEquals(0, field(d.top(), "scrollOffset"));
        // The starting colony totals 7 buildings and 15万, the figures on the info page.
        assertTrue(screen(d).contains("|住宅|4|4万|農場|1|2万|合計|7|15万|"));
    }

    @Test
    void incomeReportShowsTheBookingsOnEveryPageAndPagesWrap() throws Exception {
        GameDriver d = new GameDriver(false);
        build(d, 7);                                   // 建設 30 (expense)
        d.game.earn(12);
        d.game.addLog(0, 2, 12);                       // 商品 12 (income)
        d.game.addPoints(5);                           // 研究 5
        d.press(MENU, UP, UP, OK, DOWN, OK);           // 情報 › 収支報告
        assertEquals(45, d.mode());
        // All bookings were made just now, so every period shows them; RIGHT from page 3 wraps to
        // page 1.
        for (String page : new String[] {"(週間) 1/3", "(月間) 2/3", "(年間) 3/3", "(週間) 1/3"}) {
            String s = screen(d);
            assertTrue(s.startsWith("|収支報告" + page + "|"), s);
            assertTrue(s.contains("|商品|12万|"));
            assertTrue(s.contains("|建設|30万|合計|12万|30万|研究|5|"), s);
            d.press(RIGHT);
        }
        // After four RIGHTs the report is on page 2; two LEFTs go to 1 and then wrap to 3.
        d.press(LEFT, LEFT);
        assertTrue(screen(d).startsWith("|収支報告(年間) 3/3|"));
        d.game.progress.values[18] &= ~32;             // research not yet shown
        // The next screen reads the flag again, so no key is needed before the check.
        assertFalse(screen(d).contains("|研究|"));
        d.press(BACK);
        assertSame(d.view, d.top());
    }

    @Test
    void clearPointTallyCountsTwoPagesThenSavesTheNewHighScoreWithItsName() throws Exception {
        GameDriver d = new GameDriver(false);
        d.open(new CommandMenu(13));
        String a = screen(d);                          // page A counts from its first line
        assertTrue(a.contains("|ｸﾘｱﾎﾟｲﾝﾄの計算 A|最終資金  3,000万円|"), a);
        d.press(OK);                                   // page A counts to its subtotal
        assertTrue(screen(d).contains("|小計 6,100P|次へ|"), screen(d));
        d.press(OK, OK);                               // 次へ; 技術 counts long: confirm ends the line
        // Cursor 7 is the 技術 line, finished by the confirm.
        assertEquals(7, field(d.top(), "cursor"));
        assertTrue(screen(d).contains("|技術      2|= + 10,000P|"));
        for (int i = 0; i < 10 && d.mode() == 13; i++) {
            d.press(OK);
        }
        assertTrue(d.game.isEventShown(153));
        // The tally of 21,100 beats the stored high score, so event 153 shows and the score is
        // saved with the colony name.
        assertTrue(((String[]) field(d.top(), "lines"))[1].startsWith("ニューコロニーのクリアポイントは21,100P。"));
        assertEquals(21100, d.game.getHighScore());
        String sav = systemFile();
        assertTrue(sav.contains("highScore=21100"), sav);
        assertTrue(sav.contains("name=ニューコロニー"), sav);
        for (int i = 0; i < d.game.crews.length; i++) {      // the recruited crew are marked
            assertEquals(d.game.crews[i].isResident() ? 1 : 0, d.game.system.flags[1][i]);
        }
        // With both forms closed, Main.start reloads system.sav, so the score and name come back
        // from the file.
        d.board.close(d.top());
        d.board.close(d.view);
        Main.start();                                  // a new start reads it back
        assertEquals(21100, d.game.getHighScore());
        assertEquals("ニューコロニー", d.game.system.labels[0]);
    }

    @Test
    void aLowerScoreShowsEvent154AndBonusModeKeepsTheHighScore() throws Exception {
        GameDriver d = new GameDriver(false);
        d.game.system.highScore = 50000;
        d.game.system.labels[0] = "前";
        // A stored 50,000 exceeds the tally's 21,100, so event 154 shows, and the saved name stays
        // 前.
        tally(d);
        assertTrue(d.game.isEventShown(154));
        assertFalse(d.game.isEventShown(153));
        assertEquals(50000, d.game.getHighScore());
        assertTrue(systemFile().contains("name=前"));
        d.board.close(d.top());
        d.game.system.highScore = 0;
        d.game.progress.values[37] = 1;                // bonus mode
        // In bonus mode the higher tally is not kept: the high score and the file both stay at 0.
        tally(d);
        assertEquals(3, d.board.size());               // the two messages over the map
        assertFalse(d.game.isEventShown(153));
        assertEquals(0, d.game.getHighScore());
        assertTrue(systemFile().contains("highScore=0"));
    }
}
