/*
 * Drives the build screens with key presses on a headless game and checks the world state they
 * leave behind. The catalogue builds or demolishes through a placement form and charges funds,
 * building information opens what each building offers, and the production order changes a tile's
 * product only on a yes. Every test starts a fresh GameDriver, so funds begin at 3000 and the
 * buildings used here stand at fixed tiles.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.equipment.PlacementForm;
import org.junit.jupiter.api.Test;
import world.Tile;

/** Build catalogue (17), placement form, building info (19), production order (36). */
class BuildTest {
    /** Main menu → 建築, past event 101. */
    static void catalogue(GameDriver d) {
        // Event 101 appears on the first visit, so talk confirms it before catalogue mode 17 is
        // checked.
        d.press(MENU, OK);
        talk(d);
        assertEquals(17, d.mode());
    }

    /** Building information (19) of the tile at (x, y), opened from the map. */
    static Tile info(GameDriver d, int x, int y) {
        // Setting the cursor fields directly avoids arrow presses; OK on a building then opens
        // mode 19.
        d.view.cursorX = x;
        d.view.cursorY = y;
        d.press(OK);
        assertEquals(19, d.mode());
        return d.game.map.tiles[y][x];
    }

    @Test
    void catalogueBuildsAHouseWhereChosenAndPaysItsCost() throws Exception {
        GameDriver d = new GameDriver(false);
        catalogue(d);
        assertTrue(d.game.isEventShown(101));
        d.press(DOWN, RIGHT, OK);                  // 環境: 歩道 撤去 / 花壇 住宅
        // The placement form is second from the top because the one-time tip opens above it.
        assertTrue(d.board.get(d.board.size() - 2) instanceof PlacementForm);
        talk(d);                                   // the one-time tip
        // Bit 256 of progress value 18 records that the tip was shown, which is why the second
        // visit below shows none.
        assertTrue((d.game.progress.values[18] & 256) != 0);
        d.press(LEFT, OK);                         // from the headquarters to the free tile beside it
        Tile t = d.game.map.tiles[12][11];
        assertEquals(7, t.type().id);
        assertTrue(d.game.map.buildings[7].contains(t));
        // 3000 minus the house cost of 30 leaves 2970, and once the house is built the catalogue
        // returns as mode 17.
        assertEquals(2970, d.game.progress.funds[0]);
        assertEquals(17, d.mode());
        d.press(BACK, MENU, OK);                   // a second visit: no event, no tip
        assertEquals(17, d.mode());
        d.press(DOWN, RIGHT, OK);
        assertTrue(d.top() instanceof PlacementForm);
        // The cursor starts on the headquarters, so this OK is refused: the form stays and funds
        // remain 2970.
        d.press(OK);                               // the headquarters: nothing is built
        assertTrue(d.top() instanceof PlacementForm);
        assertEquals(2970, d.game.progress.funds[0]);
    }

    @Test
    void catalogueRefusesShortFundsAndTheLimitAndTheSpaceportAddsThePlanetRow() throws Exception {
        GameDriver d = new GameDriver(false);
        // Owning blueprint 12 lists the spaceport in the catalogue.
        d.game.blueprintOwned[12] = true;
        d.game.progress.funds[0] = 30;
        catalogue(d);
        d.press(LEFT, LEFT, OK);                   // 観光: 宇宙港 800万
        assertEquals("資金が足りません", message(d));
        d.press(OK, RIGHT, RIGHT, DOWN, RIGHT, OK); // 環境: 住宅 30万 = the funds
        assertTrue(d.board.get(d.board.size() - 2) instanceof PlacementForm);
        talk(d);
        d.press(BACK);
        d.game.progress.funds[0] = 3000;
        d.press(LEFT, LEFT, LEFT, OK);             // back to 観光: the spaceport
        talk(d);
        d.press(LEFT, OK);
        talk(d);                                   // a planet comes into view
        // 3000 minus the spaceport's 800 leaves 2200; only one spaceport may stand, so the next OK
        // shows the limit message.
        assertEquals(1, d.game.map.buildings[12].size());
        assertEquals(2200, d.game.progress.funds[0]);
        d.press(OK);
        assertTrue(message(d).startsWith("これ以上建てられません"));
        // With the spaceport built, the added 惑星 row opens mode 30.
        d.press(OK, BACK, MENU, DOWN, OK);         // 建築, 惑星, …
        assertEquals(30, d.mode());
    }

    @Test
    void demolishRemovesABuildingButNotTheHeadquartersOrASite() throws Exception {
        GameDriver d = new GameDriver(false);
        catalogue(d);
        d.press(RIGHT, OK);                        // 撤去
        PlacementForm form = (PlacementForm) d.top();
        // Mode 0 of the placement form is demolition; the headquarters and the cave at (13, 9) are
        // refused and the same form stays on top.
        assertEquals(0, form.mode);
        d.press(OK);                               // the headquarters stays
        d.view.cursorX = 13;
        d.view.cursorY = 9;
        d.press(OK);                               // the cave stays
        assertSame(form, d.top());
        assertEquals(14, d.game.map.tiles[9][13].type().id);
        Tile house = d.game.map.tiles[10][10];
        Object resident = house.residents.firstElement();
        // Demolishing the house turns its tile back into type 0, drops it from the house list and
        // clears the resident's house link, then returns to the catalogue.
        d.press(DOWN, LEFT, LEFT, LEFT, OK);
        assertEquals(0, d.game.map.tiles[10][10].type().id);
        assertFalse(d.game.map.buildings[7].contains(house));
        assertNull(((entity.Resident) resident).house);
        assertEquals(17, d.mode());
    }

    @Test
    void buildingInfoOpensWhatTheBuildingsFlagsSay() throws Exception {
        GameDriver d = new GameDriver(false);
        // OK on a house with a resident opens resident information, mode 25; two backs return to
        // the map.
        info(d, 10, 10).residents.firstElement();
        d.press(OK);
        assertEquals(25, d.mode());
        d.press(BACK, BACK);
        assertSame(d.view, d.top());
        d.game.placeBuilding(7, 11, 12);           // a new house: nobody lives there yet
        info(d, 11, 12);
        d.press(OK);
        assertEquals("住民がいません", message(d));
        d.press(OK, BACK);
        info(d, 4, 4);                             // the ruins in an unexplored region
        // Region (4, 4) is not connected, so OK on its ruins does nothing.
        assertFalse(d.game.map.connected[4][4]);
        d.press(OK);
        assertSame(d.view, d.top());
        info(d, 10, 13);                           // the farm: its product is only shown
        d.press(OK);
        assertEquals(36, d.mode());
        // Confirming the farm's order returns to mode 19 with product 6 unchanged.
        d.press(OK);
        assertEquals(19, d.mode());
        assertEquals(6, d.game.map.tiles[13][10].productIndex());
    }

    @Test
    void expeditionSiteChecksThenSendsTheFirstPartyThenOpensTheFormation() throws Exception {
        GameDriver d = new GameDriver(false);
        // Clearing bit 16 of progress value 18 forbids expeditions; once it is set again, the
        // first party leaves by itself with event 129.
        d.game.progress.values[18] &= ~16;
        info(d, 13, 9);
        d.press(OK);
        assertEquals("まだ探索隊は組織出来ません", message(d));
        d.press(OK);
        d.game.progress.values[18] |= 16;
        d.press(OK);                               // the first party goes out by itself
        assertEquals(1, d.game.expeditions.size());
        assertTrue(d.game.isEventShown(129));
        talk(d);
        info(d, 13, 9);
        d.press(OK);
        assertEquals("探索隊は一隊だけ組織出来ます", message(d));
        d.press(OK, BACK);
        // With the only party removed, the site opens the formation screen, mode 37, after its
        // first-time talk.
        d.game.expeditions.removeAllElements();
        info(d, 13, 9);
        d.press(OK);
        talk(d);                                   // its own first-time talk
        assertEquals(37, d.mode());
    }

    @Test
    void productionOrderStartsAndStopsTheWorkOnYesOnly() throws Exception {
        GameDriver d = new GameDriver(false);
        Tile factory = info(d, 10, 12);
        d.press(OK);
        assertEquals(36, d.mode());
        // RIGHT moves the question to いいえ, which leaves the factory idle at -1.
        d.press(DOWN, OK, RIGHT, OK);              // 宇宙トマト, いいえ
        assertEquals(36, d.mode());
        assertEquals(-1, factory.productIndex());
        d.press(OK, OK);                           // はい
        assertEquals(19, d.mode());
        assertEquals(0, factory.productIndex());
        // While 宇宙トマト is being produced the list opens on it, so UP reaches 停止 and the product
        // returns to -1.
        d.press(OK, UP, OK, OK);                   // the cursor starts on 宇宙トマト; 停止
        assertEquals(-1, factory.productIndex());
        d.press(BACK);
        Tile mine = info(d, 14, 13);
        d.press(OK, DOWN, DOWN, OK, OK);           // 停止, 鉄鉱石, 砂
        // From 停止, two DOWNs reach 砂, which is product 9 of the mine.
        assertEquals(9, mine.productIndex());
    }
}
