/*
 * Sends expeditions through the region information (24), formation (37), member picker (33),
 * start-point list (38) and loot (29) screens with key presses, then checks funds, ledgers, site
 * state and crew state. In these tests a tile maps to a region by dividing by three: tile (23, 23)
 * is region (7, 7) and tile (4, 5) is region (1, 1). Only one party may be out at a time, and
 * costs add up per member: ミナ 10, ケン 14, ゴロー 18.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.equipment.CommandMenu;
import data.Area;
import data.Crew;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ExpeditionTest {
    /** Map cursor on (x, y), confirm (region info), confirm (formation), past event 120. */
    private static GameDriver formation(GameDriver d, int x, int y) {
        // Event 120 appears only on the first formation visit, and talk confirms it when it is
        // present.
        d.view.cursorX = x;
        d.view.cursorY = y;
        d.press(OK);
        assertEquals(24, d.mode());
        d.press(OK);
        talk(d);
        assertEquals(37, d.mode());
        return d;
    }

    @Test
    void regionInfoOfAnEdgeRegionOpensItsFormation() throws Exception {
        GameDriver d = new GameDriver(false);
        d.view.cursorX = 23;                       // the bottom-right tile of region (7,7)
        d.view.cursorY = 23;
        d.press(OK);
        String info = screen(d);
        assertTrue(info.contains("地域情報|南東の荒野|探索率|0%|探索難度|危険度|110%|探索隊を向かわせる"), info);
        d.press(OK);
        assertEquals(0, d.mode());                 // event 120 on the first visit
        talk(d);
        assertEquals(37, d.mode());
        // The formation is bound to the site of region (7, 7).
        assertSame(d.game.findSite(1, 7, 7), ((CommandMenu) d.top()).expedition);
        assertTrue(screen(d).contains("行き先|南東の荒野"));
    }

    @Test
    void formationPicksMembersPaysAndSendsOnlyOneParty() throws Exception {
        GameDriver d = formation(new GameDriver(false), 4, 5);
        String f = screen(d);
        assertTrue(f.contains("行き先|北西の丘|予想期間|--|出発費用|0万|初挑戦|隊員数|0/3人|出発する"), f);
        // The picker lists the strongest first, so its first two rows are ミナ and ケン, crews 2 and
        // 1.
        d.press(OK, OK, DOWN, OK, BACK);           // members: ミナ and ケン, done
        assertEquals(37, d.mode());
        // Two members give 32 days and a cost of 10 + 14 = 24.
        assertTrue(screen(d).contains("32日|出発費用|24万|初挑戦|隊員数|2/3人"), screen(d));
        d.press(DOWN, OK);
        assertEquals("24万円を支払い\n探索隊を出発させます", message(d));
        d.press(OK);                               // はい
        assertSame(d.view, d.top());               // 37 and 24 closed
        Area site = d.game.findSite(1, 1, 1);
        // 3000 minus 24 leaves 2976, which is also booked in ledger [0][1][1]; the site moves to
        // state 1 with party {2, 1}, and ミナ is marked as exploring.
        assertEquals(2976, d.game.progress.funds[0]);
        assertEquals(24, d.game.ledgers[0][1][1]);
        assertTrue(d.game.expeditions.contains(site));
        assertEquals(1, site.state);
        assertArrayEquals(new int[] {2, 1}, site.party);
        assertEquals(Crew.EXPLORING, d.game.crews[2].state);
        d.step(1);                                 // the map takes up the camera first
        // Tile (12, 16) lies in another region, yet its formation is still refused while a party
        // is out.
        d.view.cursorX = 12;
        d.view.cursorY = 16;
        d.press(OK, OK);
        assertEquals("探索隊は一隊だけ組織出来ます", message(d));
    }

    @Test
    void departureIsRefusedWithoutMembersOrFundsAndNoOrBackOutKeepsAll() throws Exception {
        GameDriver d = formation(new GameDriver(false), 4, 5);
        // With no members, departure is refused.
        d.press(DOWN, OK);
        assertEquals("隊員を最低一人は\n加えてください", message(d));
        d.press(OK, UP, OK, OK, BACK);             // ミナ (10万)
        // 9 is one short of ミナ's 10; at exactly 10 the question appears, and いいえ keeps the funds
        // and sends no one.
        d.game.progress.funds[0] = 9;
        d.press(DOWN, OK);
        assertEquals("資金が足りません", message(d));
        d.game.progress.funds[0] = 10;
        d.press(OK, OK, RIGHT, OK);                // the question, いいえ
        assertEquals(37, d.mode());
        assertEquals(10, d.game.progress.funds[0]);
        assertTrue(d.game.expeditions.isEmpty());
        d.press(MENU);                             // 全解除
        assertTrue(screen(d).contains("0/3人"));
        d.press(BACK);
        assertEquals(24, d.mode());                // region info stays after a back-out
        d.press(OK);
        assertEquals(37, d.mode());                // event 120 only once
    }

    @Test
    void pickerSortsByPowerAndRefusesBusyFullAndUnpaid() throws Exception {
        GameDriver d = new GameDriver(false);
        // A working crew stays in the list but cannot be picked.
        d.game.crews[3].state = Crew.WORKING;      // ゴロー works: listed but busy
        d.game.progress.funds[0] = 30;
        formation(d, 4, 5).press(OK);
        CommandMenu picker = (CommandMenu) d.top();
        assertEquals(33, picker.mode);
        // Sorted by power the crews are 2, 1, 3, 0, so row 2 is the busy ゴロー.
        assertArrayEquals(new int[] {2, 1, 3, 0}, picker.unitIds);
        d.press(DOWN, DOWN, OK);
        assertEquals("ゴローさんは\n現在他の作業をしています", message(d));
        d.game.crews[3].state = Crew.RESIDENT;
        d.press(OK, UP, UP, OK, DOWN, OK, DOWN, OK);
        assertEquals("資金が足りません", message(d)); // 10 + 14 + 18 > 30
        d.game.progress.funds[0] = 3000;
        d.press(OK, OK);
        // Three members total 146 power and 42 in cost, and a fourth pick is refused at the limit
        // of three.
        assertTrue(screen(d).contains("計|3/3人|146|42万"), screen(d));
        d.press(DOWN, OK);
        assertEquals("参加出来る最大人数に\n達しています", message(d));
        // Dropping ミナ leaves 14 + 18 = 32.
        d.press(OK, UP, UP, UP, OK, BACK);         // drop ミナ, done
        assertEquals(37, d.mode());
        assertTrue(screen(d).contains("32万|初挑戦|隊員数|2/3人"), screen(d));
    }

    @Test
    void startPointChoiceSetsWhereTheExplorationStarts() throws Exception {
        GameDriver d = new GameDriver(false);
        Area site = d.game.findSite(1, 1, 1);
        // Progress at 60 % of the duration, with the first child discovered, offers both the cabin
        // at 50 % and continuing from 60 %.
        site.progress = site.duration * 6 / 10;    // past 北西の丘の小屋 (50 %)
        ((Area) site.children.firstElement()).discovered = true;
        formation(d, 4, 5);
        assertTrue(screen(d).contains("続きから探索を開始"));
        d.press(OK);
        assertEquals(38, d.mode());
        String list = screen(d);
        assertTrue(list.contains("場所|0%|最初から |50%|北西の丘の小屋|60%|続きから|"), list);
        // UP then BACK leaves the list without choosing, so the start stays at the continuation.
        d.press(UP, BACK);                         // back keeps the choice
        assertTrue(screen(d).contains("続きから探索を開始"));
        // With the cabin as the start and ミナ alone, the formation shows 29 days and a cost of 10.
        d.press(OK, UP, OK);
        assertTrue(screen(d).contains("北西の丘の小屋から探索を開始"));
        d.press(DOWN, OK, OK, BACK);               // ミナ
        assertTrue(screen(d).contains("29日|出発費用|10万"), screen(d));
        d.press(DOWN, OK, OK);
        // Departing from the cabin sets progress to half the duration and charges 10, leaving
        // 2990.
        assertEquals(site.duration / 2, site.progress);
        assertEquals(2990, d.game.progress.funds[0]);
    }

    @Test
    void lootRevealsStepByStepThenBooksEverything() throws Exception {
        GameDriver d = new GameDriver(false);
        // Entry ids -1 and -2 stand for money and research points and other ids for items;
        // rewardItems repeats the item entries.
        CommandMenu loot = new CommandMenu(29);
        loot.destination = d.game.planets[0];
        loot.entries = new Vector();
        loot.entries.add(new int[] {-1, 200});
        loot.entries.add(new int[] {-2, 30});
        loot.entries.add(new int[] {13, 1});
        loot.entries.add(new int[] {15, 2});
        loot.rewardItems = new Vector();
        loot.rewardItems.add(new int[] {13, 1});
        loot.rewardItems.add(new int[] {15, 2});
        d.open(loot);
        assertTrue(!screen(d).contains("了解"));
        // This OK comes before the reveal finishes and shows the whole page at once.
        d.press(OK);                               // early: the wait is skipped
        String page = screen(d);
        assertTrue(page.contains("戦利品|メルクリア|お金|200万円|研究ﾎﾟｲﾝﾄ|30pts |展望台の設計図|1個|ナイフ|2個|了解"), page);
        d.press(OK);
        assertTrue(screen(d).contains("展望台|が開発出来ます"), screen(d));
        d.press(OK, OK);
        // Product 13 is registered as the blueprint's page is passed, while funds stay at 3000
        // until the end.
        assertTrue(d.game.developableProducts[13]); // registered when its page is passed
        assertTrue(screen(d).contains("ナイフ|2個"));
        assertEquals(3000, d.game.progress.funds[0]);
        d.press(OK, OK);
        assertSame(d.view, d.top());
        // Closing books everything at once: funds 3000 + 200, ledger [0][0][1] at 200, research
        // points 100 + 30 and knife stock 2 + 2.
        assertEquals(3200, d.game.progress.funds[0]);
        assertEquals(200, d.game.ledgers[0][0][1]);
        assertEquals(130, d.game.progress.values[19]);
        assertEquals(4, d.game.itemCounts[15]);
    }
}
