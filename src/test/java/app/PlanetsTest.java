package app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.equipment.CommandMenu;
import data.Area;
import data.Crew;
import java.awt.image.BufferedImage;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextStyle;
import model.History;
import org.junit.jupiter.api.Test;

class PlanetsTest {
    /** A new game where a spaceport (12) was built: planet 0 (contact) is known and new. */
    private static GameDriver colony() throws Exception {
        GameDriver d = new GameDriver(false);
        for (int i = 0; i < 24 * 24 && d.game.map.buildings[12].size() == 0; i++) {
            d.game.placeBuilding(12, i % 24, i / 24);
        }
        talk(d);
        return d;
    }

    /** Reads a conversation to its end. */
    private static void talk(GameDriver d) {
        for (int i = 0; i < 20 && d.mode() == 0; i++) {
            d.press(GameDriver.OK);
        }
    }

    /** Main menu, 惑星 (the second entry once a spaceport stands). */
    private static void openPlanets(GameDriver d) {
        d.press(GameDriver.MENU, GameDriver.DOWN, GameDriver.OK);
        assertEquals(30, d.mode());
    }

    /** The text the top form draws. */
    private static String screen(GameDriver d) {
        StringBuilder out = new StringBuilder();
        Graphics g = new Graphics(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)) {
            public void drawString(String s, float x, float y, int a) { out.append(s).append('|'); }
            public void drawString(TextStyle t, String s, float x, float y, int a) { out.append(s).append('|'); }
            public void drawRichText(TextStyle t, String s, float x, float y) { out.append(s).append('|'); }
            public void drawRichText(String s, float x, float y, int a) { out.append(s).append('|'); }
        };
        d.top().paint(g);
        return out.toString();
    }

    private static String message(GameDriver d) throws Exception {
        java.lang.reflect.Field f = CommandMenu.class.getDeclaredField("message");
        f.setAccessible(true);
        return (String) f.get(d.top());
    }

    @Test
    void planetPagesShowEachMetPlanetAndLeavingClearsTheNewMarkOfPagesSeen() throws Exception {
        GameDriver d = colony();
        d.game.advanceWeek();                      // a week later the pirate planet 1 is found
        talk(d);
        openPlanets(d);
        String page = screen(d);
        assertTrue(page.contains("メルクリア") && page.contains("1/2") && page.contains("親交") && page.contains("探索率")
                && page.contains("0人"), page);
        d.press(GameDriver.BACK);
        assertFalse(d.game.newPlanets[0]);
        assertTrue(d.game.newPlanets[1]);          // its page was never shown
        openPlanets(d);
        d.press(GameDriver.RIGHT);
        page = screen(d);
        assertTrue(page.contains("ガルド") && page.contains("海賊達がいるため") && !page.contains("親交"), page);
        d.press(GameDriver.LEFT, GameDriver.LEFT); // pages wrap around
        assertTrue(screen(d).contains("ガルド"));
        d.press(GameDriver.BACK);
        assertFalse(d.game.newPlanets[1]);
    }

    @Test
    void recruitRowListsThePeopleMetOrSaysThereAreNone() throws Exception {
        GameDriver d = colony();
        openPlanets(d);
        d.press(GameDriver.OK);
        assertEquals("未勧誘の人はいません", message(d));
        d.press(GameDriver.OK);
        Area site = d.game.findSite(0, 0);
        site.progress = site.duration / 2;         // past メルクリア市場 (40 %), where ピピ (7) is
        site.discoverPoints();
        d.press(GameDriver.OK);
        assertEquals(32, d.mode());
        assertArrayEquals(new int[] {7}, ((CommandMenu) d.top()).unitIds);
        String list = screen(d);
        assertTrue(list.contains("未勧誘の住民") && list.contains("ピピ") && list.contains("まだ勧誘をしていない住民です"), list);
        d.press(GameDriver.BACK);
        assertTrue(screen(d).contains("50% |未勧誘|1人"));
    }

    @Test
    void dispatchOpensTheExpeditionScreenUnlessOneIsOutOrThereIsNoSpaceport() throws Exception {
        GameDriver d = colony();
        d.game.advanceWeek();
        talk(d);
        openPlanets(d);
        d.press(GameDriver.DOWN, GameDriver.OK);
        talk(d);                                   // the first expedition screen explains itself
        assertEquals(37, d.mode());
        assertSame(d.game.planets[0], ((CommandMenu) d.top()).destination);
        d.press(GameDriver.BACK);
        assertEquals(30, d.mode());
        d.press(GameDriver.UP, GameDriver.RIGHT, GameDriver.OK); // the recruit row of a pirate planet
        assertEquals(37, d.mode());
        assertSame(d.game.planets[1], ((CommandMenu) d.top()).destination);
        d.press(GameDriver.BACK);
        d.game.expeditions.addElement(d.game.findSite(0, 2));
        d.press(GameDriver.OK);
        assertEquals("探索隊は一隊だけ組織出来ます", message(d));
        d.press(GameDriver.OK);
        d.game.expeditions.removeAllElements();
        d.game.map.remove(((world.Tile) d.game.map.buildings[12].elementAt(0)).x, ((world.Tile) d.game.map.buildings[12].elementAt(0)).y);
        d.press(GameDriver.OK);
        assertEquals("宇宙港が必要です", message(d));
    }

    @Test
    void sendingTheExpeditionClosesThePagesAndClearsTheNewMarks() throws Exception {
        GameDriver d = colony();
        d.game.destinationSlots[1] = 1;            // ケン is in the party
        openPlanets(d);
        d.press(GameDriver.DOWN, GameDriver.OK);
        talk(d);
        d.press(GameDriver.DOWN, GameDriver.OK, GameDriver.OK);
        talk(d);
        assertTrue(d.game.expeditions.contains(d.game.findSite(0, 0)));
        assertEquals(-1, d.mode());
        assertFalse(d.game.newPlanets[0]);
    }

    @Test
    void residentListsSwitchTabsScrollAndSort() throws Exception {
        GameDriver d = colony();
        CommandMenu list = new CommandMenu(31);
        list.unitIds = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        d.open(list);
        talk(d);                                   // over six rows the scroll bar is explained once
        assertTrue(screen(d).contains("勧誘済みの住民 1/5"));
        d.press(GameDriver.RIGHT, GameDriver.UP);  // next tab; the cursor wraps to the last row
        String rows = screen(d);
        assertTrue(rows.contains("2/5") && rows.contains("テツ") && !rows.contains("ナビ"), rows);
        d.press(GameDriver.MENU, GameDriver.OK);   // sort by level, highest first
        assertArrayEquals(new int[] {9, 0, 6, 3, 8, 1, 5, 2, 4, 7}, list.unitIds);
        d.press(GameDriver.BACK, GameDriver.BACK);
        assertEquals(-1, d.mode());
    }

    private static CommandMenu recruit(GameDriver d, int crew, History history) {
        CommandMenu m = new CommandMenu(35);
        m.actor = d.game.crews[crew];
        m.history = history;
        m.expedition = d.game.findSite(0, 0);
        m.category = 3;                            // the point where ピピ was met
        return d.open(m);
    }

    @Test
    void recruitingSpendsThePointsAndMakesTheCrewAResident() throws Exception {
        GameDriver d = colony();
        History history = new History();
        CommandMenu m = recruit(d, 7, history);
        d.press(GameDriver.OK);
        assertEquals("研究ﾎﾟｲﾝﾄを 25 渡し\nピピさんを勧誘します", message(d));
        d.press(GameDriver.OK);
        assertEquals(75, d.game.progress.values[19]);
        assertEquals(Crew.RESIDENT, d.game.crews[7].kind);
        assertTrue(d.game.findResident(7) != null && d.game.startPoints[3].recruitState > 0);
        assertEquals(1, d.game.startPoints[3].recruitCount);
        assertEquals(1, history.count(d.game.findSite(0, 0).id, 1));
        assertEquals(0, m.pendingFrame);
        talk(d);                                   // event 109
        assertEquals(40, d.mode());
        assertSame(d.game.crews[7], ((CommandMenu) d.top()).actor);
        d.press(GameDriver.OK, GameDriver.OK);
        talk(d);                                   // the acceptance line
        assertEquals(-1, d.mode());
    }

    @Test
    void recruitIsRefusedWhenPointsAreShortAndDecliningRecordsTheRefusal() throws Exception {
        GameDriver d = colony();
        d.game.progress.values[19] = 24;
        History history = new History();
        CommandMenu m = recruit(d, 7, history);
        d.press(GameDriver.OK);
        assertEquals("研究ポイントが足りません", message(d));
        d.press(GameDriver.OK);
        d.game.crews[7].recruitCost = 0;           // free: asked without points
        d.press(GameDriver.OK);
        assertEquals("ピピさんを勧誘します", message(d));
        d.press(GameDriver.RIGHT, GameDriver.OK);  // いいえ
        assertSame(m, d.top());
        d.press(GameDriver.BACK);
        assertEquals("今回は勧誘しません", message(d));
        d.press(GameDriver.OK);
        assertEquals(0, d.mode());                 // the decline line
        assertEquals(1, history.count(d.game.findSite(0, 0).id, 0));
        talk(d);
        assertEquals(-1, d.mode());
        assertEquals(24, d.game.progress.values[19]);
        assertEquals(Crew.UNKNOWN, d.game.crews[7].kind);
    }

    @Test
    void popupsCloseOnConfirmOnlyOnceTheirTextIsShown() throws Exception {
        GameDriver d = colony();
        CommandMenu[] popups = {new CommandMenu(40), new CommandMenu(42), new CommandMenu(46), new CommandMenu(46)};
        popups[0].actor = d.game.crews[4];
        popups[1].destination = d.game.planets[1];
        popups[2].item = d.game.items[13];
        popups[3].building = d.game.buildingTypes[11];
        for (CommandMenu popup : popups) {
            d.open(popup);
            d.press(GameDriver.OK);                // the text is still coming in
            assertSame(popup, d.top());
            d.press(GameDriver.OK);
            assertEquals(-1, d.mode());
        }
    }
}
