/*
 * Tests the planet pages (mode 30), the per-planet recruit list, dispatching an expedition, the
 * resident lists (31), the recruit offer (35) and the subject popups. colony and recruit set up
 * the world through game fields directly, and talk plays out any pending conversation before the
 * keys under test. Assertions then read screen text, message text and game counters after each
 * key. newPlanets is shared game state that leaving the pages clears only for pages actually
 * shown, so the tests depend on which pages they visit.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.equipment.CommandMenu;
import data.Crew;
import java.awt.image.BufferedImage;
import kairo.android.ui.Graphics;
import model.History;
import org.junit.jupiter.api.Test;

class PlanetsTest {
    /** A new game with a spaceport (12): planet 0 (contact) is known and new; with week, as the rest of the game finds it, 1 (pirates). */
    private static GameDriver colony(boolean week) throws Exception {
        GameDriver d = new GameDriver(false);
        // Scans the 24×24 grid row by row until the spaceport list is non-empty, giving up after
        // all 576 tiles.
        for (int i = 0; i < 24 * 24 && d.game.map.buildings[12].size() == 0; i++) {
            d.game.placeBuilding(12, i % 24, i / 24);
        }
        if (week) {
            // Giving planet 1 its foundStatus adds it to the pages, so the colony with week has
            // two.
            d.game.planets[1].status = d.game.planets[1].foundStatus;
            d.game.newPlanets[1] = true;
        }
        // Placing the spaceport raises a conversation; talk plays it out so the map is on top when
        // the test begins.
        talk(d);
        return d;
    }

    /** Main menu, 惑星 (second once a spaceport stands). */
    private static void openPlanets(GameDriver d) {
        d.press(MENU, DOWN, OK);
        // Mode 30 confirms that the spaceport made 惑星 the second entry.
        assertEquals(30, d.mode());
    }

    @Test
    void planetPagesAndLeavingClearsTheNewMarkOfPagesSeen() throws Exception {
        GameDriver d = colony(true);
        openPlanets(d);
        // screen joins the visible texts with |, so one contains check covers a whole page.
        String page = screen(d);
        assertTrue(page.contains("1/2|メルクリア|親交|無関心|10|探索率|0% |未勧誘|0人"), page);
        d.press(BACK);
        // Leaving clears the new mark of page 0, which was shown.
        assertFalse(d.game.newPlanets[0]);
        assertTrue(d.game.newPlanets[1]);          // never shown
        openPlanets(d);
        d.press(RIGHT);
        page = screen(d);
        // The pirate planet shows its note where the relation rows stand on other pages.
        assertTrue(page.contains("2/2|ガルド|海賊達がいるため") && !page.contains("親交"), page);
        d.press(BACK);
        assertFalse(d.game.newPlanets[1]);
    }

    @Test
    void recruitRowListsThePeopleMetOrSaysNone() throws Exception {
        GameDriver d = colony(false);
        openPlanets(d);
        d.press(OK);
        // With nobody met the recruit row shows only a message, which the next OK closes.
        assertEquals("未勧誘の人はいません", message(d));
        d.press(OK);
        var site = d.game.findSite(0, 0);
        site.progress = site.duration / 2;         // past メルクリア市場 (40 %), where ピピ (7) is
        ((data.Area) site.children.firstElement()).discovered = true;
        d.press(OK);
        // unitIds lists only ピピ, crew 7.
        assertArrayEquals(new int[] {7}, ((CommandMenu) d.top()).unitIds);
        var list = screen(d);
        assertTrue(list.contains("未勧誘の住民 1/5") && list.contains("ピピ"), list);
        d.press(BACK);
        // Back shows the planet page refreshed: 50% explored and one person not yet recruited.
        assertTrue(screen(d).contains("50% |未勧誘|1人"));
    }

    @Test
    void dispatchIsRefusedWhileOneIsOutOrWithoutSpaceport() throws Exception {
        GameDriver d = colony(true);
        openPlanets(d);
        // The dispatch row is under the recruit row, and the first dispatch plays event 120 before
        // the mode 37 form.
        d.press(DOWN, OK);
        talk(d);                                   // event 120, the first time
        assertEquals(37, d.mode());
        assertSame(d.game.planets[0], ((CommandMenu) d.top()).destination);
        d.press(BACK, UP, RIGHT, OK);              // the recruit row of a pirate planet
        assertSame(d.game.planets[1], ((CommandMenu) d.top()).destination);
        d.press(BACK);
        // Any site in expeditions counts as one party out, so dispatch is refused with a message.
        d.game.expeditions.addElement(d.game.findSite(0, 2));
        d.press(OK);
        assertEquals("探索隊は一隊だけ組織出来ます", message(d));
        d.press(OK);
        d.game.expeditions.removeAllElements();
        world.Tile port = (world.Tile) d.game.map.buildings[12].elementAt(0);
        d.game.map.remove(port.x, port.y);         // the spaceport is gone
        // With no party out but the spaceport removed from the map, the refusal names the
        // spaceport instead.
        d.press(OK);
        assertEquals("宇宙港が必要です", message(d));
    }

    @Test
    void sentExpeditionClosesThePagesAndClearsNewMarks() throws Exception {
        GameDriver d = colony(false);
        d.game.destinationSlots[1] = 1;            // ケン is in the party
        openPlanets(d);
        d.press(DOWN, OK);
        talk(d);
        // This key path picks and confirms the party, and talk plays the departure conversation.
        d.press(DOWN, OK, OK);
        talk(d);
        assertTrue(d.game.expeditions.contains(d.game.findSite(0, 0)));
        // Sending closes every page, and leaving clears planet 0's new mark as a back would.
        assertEquals(-1, d.mode());
        assertFalse(d.game.newPlanets[0]);
    }

    @Test
    void residentListsSwitchTabsScrollAndSort() throws Exception {
        GameDriver d = colony(false);
        // Mode 31 built by hand with ten crew ids, more rows than fit on one screen.
        CommandMenu list = new CommandMenu(31);
        list.unitIds = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        d.open(list);
        talk(d);                                   // over six rows: a hint, once
        assertTrue(screen(d).contains("勧誘済みの住民 1/5"));
        d.press(RIGHT, UP);                        // next tab; the cursor wraps to the end
        var rows = screen(d);
        assertTrue(rows.contains("2/5") && rows.contains("テツ") && !rows.contains("ナビ"), rows);
        d.press(MENU, OK);                         // sort by level, highest first
        // Sorting reorders the list's own unitIds array, so the test reads the result through the
        // local reference.
        assertArrayEquals(new int[] {9, 0, 6, 3, 8, 1, 5, 2, 4, 7}, list.unitIds);
        // Two backs leave the sort and the list, and nothing stays over the map.
        d.press(BACK, BACK);
        assertEquals(-1, d.mode());
    }

    /** Mode 35 for ピピ (7), as an encounter on planet 0 opens it. */
    private static CommandMenu recruit(GameDriver d) {
        // Sets every field the offer reads: the crew member, a fresh History that records the
        // outcome, the expedition site and the start-point index in category.
        CommandMenu m = new CommandMenu(35);
        m.crewMember = d.game.crews[7];
        m.history = new History();
        m.expedition = d.game.findSite(0, 0);
        m.category = 3;                            // the point she was met at
        return d.open(m);
    }

    @Test
    void recruitSpendsPointsAndSettlesThePerson() throws Exception {
        GameDriver d = colony(false);
        CommandMenu m = recruit(d);
        d.press(OK);
        // The question names the cost of 25 points.
        assertEquals("研究ﾎﾟｲﾝﾄを 25 渡し\nピピさんを勧誘します", message(d));
        d.press(OK);
        // Accepting takes 25 of the 100 research points, leaving 75, makes crew 7 RESIDENT and
        // places her as a resident.
        assertTrue(d.game.progress.values[19] == 75 && d.game.crews[7].state == Crew.RESIDENT && d.game.findResident(7) != null);
        assertTrue(d.game.startPoints[3].recruitCount == 1 && m.history.entries.size() == 1);
        // The history entry is {expedition id, 1}; the decline test records 0 in the same slot.
        assertArrayEquals(new int[] {m.expedition.id, 1}, (int[]) m.history.entries.firstElement());
        assertEquals(0, m.answer);                 // the answer handed back
        talk(d);                                   // event 109
        // After event 109, a mode 40 popup shows the new resident.
        assertEquals(40, d.mode());
        assertSame(d.game.crews[7], ((CommandMenu) d.top()).crewMember);
        d.press(OK, OK);
        talk(d);                                   // the acceptance line
        assertEquals(-1, d.mode());
    }

    @Test
    void recruitRefusedWhenPointsShortAndDeclineRecorded() throws Exception {
        GameDriver d = colony(false);
        // 24 is one point short of ピピ's cost of 25.
        d.game.progress.values[19] = 24;
        CommandMenu m = recruit(d);
        d.press(OK);
        assertEquals("研究ポイントが足りません", message(d));
        d.press(OK);
        d.game.crews[7].recruitCost = 0;           // free: asked without points
        d.press(OK);
        assertEquals("ピピさんを勧誘します", message(d));
        d.press(RIGHT, OK);                        // いいえ
        // いいえ only closes the question and leaves the offer open.
        assertSame(m, d.top());
        d.press(BACK);
        // Back on the offer is the decline, first confirmed by a message.
        assertEquals("今回は勧誘しません", message(d));
        d.press(OK);
        assertEquals(0, d.mode());                 // the decline line
        // The decline is recorded as {expedition id, 0}.
        assertArrayEquals(new int[] {m.expedition.id, 0}, (int[]) m.history.entries.firstElement());
        talk(d);
        assertEquals(-1, d.mode());
        assertTrue(d.game.progress.values[19] == 24 && d.game.crews[7].state == 0);   // not met
    }

    /** The pixels of the text box of the popup on top. */
    private static int[] textBox(GameDriver d) {
        // Paints the top form into a 240×240 image, then reads the 182×49 block at (28, 150), 182
        // pixels per row.
        var image = new BufferedImage(240, 240, 1);
        d.top().paint(new Graphics(image));
        return image.getRGB(28, 150, 182, 49, null, 0, 182);
    }

    @Test
    void popupsDrawTheirSubjectsNameAndCloseOnConfirmOnceTheTextIsShown() throws Exception {
        GameDriver d = colony(false);
        // Five popups, modes 40, 41, 42 and 46 twice, each given one subject; each assignment
        // yields its subject, so named lists them in the same order.
        CommandMenu[] p = {new CommandMenu(40), new CommandMenu(41), new CommandMenu(42), new CommandMenu(46), new CommandMenu(46)};
        Object[] named = {p[0].crewMember = d.game.crews[4], p[1].building = d.game.buildingTypes[12],
                p[2].destination = d.game.planets[1], p[3].item = d.game.items[13], p[4].building = d.game.buildingTypes[11]};
        for (int i = 0; i < p.length; i++) {
            d.open(p[i]);
            d.press(OK);                           // the text is still coming in
            assertSame(p[i], d.top());
            int[] shown = textBox(d);
            // Two paints in a row must match, so a difference below can only come from the changed
            // name.
            assertArrayEquals(shown, textBox(d));
            // The public name field is read by reflection, doubled for one paint and put back, so
            // later popups and checks see the real name.
            var name = named[i].getClass().getField("name");
            String real = (String) name.get(named[i]);
            name.set(named[i], real + real);       // the text box draws the name
            assertFalse(java.util.Arrays.equals(shown, textBox(d)), real);
            name.set(named[i], real);
            // Once the text is shown, confirm closes the popup and mode falls to -1.
            d.press(OK);
            assertEquals(-1, d.mode());
        }
    }
}
