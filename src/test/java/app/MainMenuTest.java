/*
 * Checks the map cursor, the main menu, its submenus and the sort menu with key presses on a
 * headless game. Menus are compared by the command ids of their rows, read from the private rows
 * field, and the board size, mode numbers, pixels and save files confirm where each choice leads.
 * Which main-menu rows appear depends on bits of progress value 18 and on whether a spaceport has
 * been built.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.equipment.CommandMenu;
import java.awt.image.BufferedImage;
import java.io.File;
import kairo.android.ui.Graphics;
import org.junit.jupiter.api.Test;

/** The map cursor, the main menu (2), its submenus (3, 4, 5, 6) and the sort menu (43). */
class MainMenuTest {
    /** The command ids of the top menu's rows, a dimmed row negated. */
    private static int[] rows(GameDriver d) throws Exception {
        int[][] rows = (int[][]) field(d.top(), "rows");
        int[] ids = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // A row whose second value is 0 is dimmed and its id is negated, so {18, 0} becomes
            // -18; id 0 stays 0 either way, so a dimmed ｼｽﾃﾑ row cannot be told apart.
            ids[i] = rows[i][1] == 0 ? -rows[i][0] : rows[i][0];
        }
        return ids;
    }

    @Test
    void mapCursorMovesWithTheArrowsAndStopsAtTheEdge() throws Exception {
        GameDriver d = new GameDriver(false);
        int x = d.view.cursorX, y = d.view.cursorY;
        d.press(RIGHT, RIGHT, UP);
        assertEquals(x + 2, d.view.cursorX);
        assertEquals(y - 1, d.view.cursorY);
        // At column 0, LEFT leaves the cursor where it is.
        d.view.cursorX = 0;
        d.press(LEFT);
        assertEquals(0, d.view.cursorX);
    }

    @Test
    void mainMenuRowsOpenTheirScreensAndCancelGoesBackToTheMap() throws Exception {
        GameDriver d = new GameDriver(false);
        d.press(MENU);
        assertArrayEquals(new int[] {9, 10, 19, 15, 12, 0}, rows(d));   // 建築 住民 技術 開発 情報 ｼｽﾃﾑ
        d.press(BACK);
        assertSame(d.view, d.top());
        // A board of size 2 confirms that only the map and the new screen remain.
        d.press(MENU, OK);                                  // 建築: the catalogue, the menu closed
        talk(d);
        assertEquals(17, d.mode());
        assertEquals(2, d.board.size());
        d.press(BACK, MENU, DOWN, DOWN, OK);                // 技術
        assertEquals(22, d.mode());
        assertEquals(2, d.board.size());
        // MENU pressed while the main menu is open writes game0.sav into the game folder and shows
        // message mode 10.
        d.press(BACK, MENU, MENU);                          // the menu key in the menu: quick save
        assertEquals(10, d.mode());
        assertTrue(new File(System.getProperty("game.dir"), "game0.sav").isFile());
    }

    @Test
    void planetAndTechnologyRowsFollowTheSpaceportAndProgressBit8() throws Exception {
        GameDriver d = new GameDriver(false);
        // Clearing bit 8 removes the 技術 row, id 19.
        d.game.progress.values[18] &= ~8;
        d.press(MENU);
        assertArrayEquals(new int[] {9, 10, 15, 12, 0}, rows(d));
        d.press(BACK);
        int x = d.game.map.homeX - 1, y = d.game.map.homeY + 1;
        // A spaceport one tile left of and below home adds the 惑星 row, id 13, after its talk.
        assertNotNull(d.game.placeBuilding(12, x, y));     // a spaceport finds a planet
        talk(d);
        d.press(MENU);
        assertArrayEquals(new int[] {9, 13, 10, 15, 12, 0}, rows(d));
        d.press(DOWN, OK);                                  // 惑星: the planet pages, the menu closed
        assertEquals(30, d.mode());
        assertEquals(2, d.board.size());
    }

    @Test
    void submenusOpenBesideTheirRowWrapAndCancelBackToTheMainMenu() throws Exception {
        GameDriver d = new GameDriver(false);
        d.press(MENU, DOWN, OK);                            // 住民
        assertEquals(3, d.mode());
        assertArrayEquals(new int[] {20, 30, 21}, rows(d));
        assertEquals(87, field(d.top(), "baseX"));          // 83 + the menu's x
        assertEquals(25 + 4 + 1, field(d.top(), "baseY"));  // row 1
        // Cursor moves wrap both ways: UP from row 0 goes to row 2, and DOWN from there returns to
        // 0.
        d.press(UP);                                        // wraps to ｽｷﾙ
        assertEquals(2, field(d.top(), "cursor"));
        d.press(DOWN);
        assertEquals(0, field(d.top(), "cursor"));
        d.press(BACK);
        assertEquals(2, d.mode());
        d.press(OK, DOWN, OK);                              // ﾚﾍﾞﾙｱｯﾌﾟ: the list alone
        assertEquals(49, d.mode());
        assertEquals(2, d.board.size());
        d.press(BACK, MENU, UP, UP, OK);                    // 情報
        assertArrayEquals(new int[] {28, 29}, rows(d));
        d.press(DOWN, OK);                                  // 収支報告
        assertEquals(45, d.mode());
        assertEquals(2, d.board.size());
        d.press(BACK, MENU, UP, OK);                        // ｼｽﾃﾑ
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, rows(d));
        d.press(BACK);
        assertEquals(2, d.mode());
    }

    @Test
    void developmentSubmenuDimsAnEmptyGroupAndItsAnswersRouteTheMenus() throws Exception {
        GameDriver d = new GameDriver(false);
        // With both armour entries off, the ｱｰﾏｰ row is dimmed (-18) but can still be chosen, and
        // it answers with a message in mode 1.
        d.game.developableEquipment[18] = false;            // no armour to develop
        d.game.developableEquipment[19] = false;
        d.press(MENU, DOWN, DOWN, DOWN, OK);                // 開発
        assertEquals(4, d.mode());
        assertArrayEquals(new int[] {16, 17, -18}, rows(d));
        d.press(UP, OK);                                    // ｱｰﾏｰ
        assertEquals(1, d.mode());
        assertEquals("\u958b\u767a\u51fa\u6765\u308b\u7269\u304c\u3042\u308a\u307e\u305b\u3093", field(d.top(), "message"));
        d.press(OK, BACK);                                  // cancel in the submenu: the menu stays
        assertEquals(2, d.mode());
        d.press(OK, DOWN, OK);                              // 武器: the development list
        assertEquals(28, d.mode());
        assertEquals(1, field(d.top(), "selected"));
        d.press(BACK);                                      // cancel in the list: back to the map
        assertSame(d.view, d.top());
    }

    @Test
    void whileDevelopingTheDevelopmentRowShowsItsBarAndEvent115() throws Exception {
        GameDriver d = new GameDriver(false);
        BufferedImage shot = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // The pixel at (200, 96) of the painted menu is sampled before and during a development to
        // detect the progress bar.
        d.press(MENU).board.paint(new Graphics(shot));
        int plain = shot.getRGB(200, 96);
        d.press(BACK);
        // With values 20 and 21 both at 1, one week of three is done, which the event shows as 33
        // %.
        d.game.progress.values[20] = 1;                     // 星あめ, one week of three
        d.game.progress.values[21] = 1;
        d.press(MENU).board.paint(new Graphics(shot));
        assertNotEquals(plain, shot.getRGB(200, 96));
        // Choosing 開発 while a development runs shows the event, mode 0, and after it the main menu
        // returns without the submenu.
        d.press(DOWN, DOWN, DOWN, OK);
        assertEquals(0, d.mode());
        String[] lines = (String[]) field(d.top(), "lines");
        assertTrue(lines[0].contains("\u661f\u3042\u3081\u3092\u958b\u767a"), lines[0]);
        assertTrue(lines[1].contains("33%"), lines[1]);
        talk(d);
        assertEquals(2, d.mode());                          // no submenu
        assertEquals(2, d.board.size());
    }

    @Test
    void sortMenuOrdersTheResidentListHighestFirstAndTheSameKeyReverses() throws Exception {
        GameDriver d = new GameDriver(false);
        d.press(MENU, DOWN, OK, OK);                        // 住民 → ｽﾃｰﾀｽ
        CommandMenu list = (CommandMenu) d.top();
        assertEquals(21, list.mode);
        d.press(MENU);                                      // 並替
        assertEquals(43, d.mode());
        assertArrayEquals(new int[] {23, 24, 25, 26, 27, 22}, rows(d));
        // 体力 sorts highest first, so crews 3, 1, 2, 0 come by 50, 40, 25, 20; choosing it again
        // reverses them to 0, 2, 1, 3.
        d.press(DOWN, OK);                                  // 体力: 50 40 25 20
        assertArrayEquals(new int[] {3, 1, 2, 0}, list.unitIds);
        d.press(OK);
        assertArrayEquals(new int[] {0, 2, 1, 3}, list.unitIds);
        // Switching to another key resets the direction to highest first.
        d.press(UP, OK);                                    // ﾚﾍﾞﾙ: a new key starts highest first
        assertArrayEquals(new int[] {0, 3, 1, 2}, list.unitIds);
        d.press(UP, OK);                                    // ｽｷﾙ: ids 3, 0, none, none
        assertArrayEquals(new int[] {0, 2, 3, 1}, list.unitIds);
        d.press(BACK);
        // Backing out of the sort menu returns to the list with its new order kept.
        assertSame(list, d.top());
        d.press(BACK, MENU, DOWN, OK, DOWN, OK, MENU);      // the level-up list sorts too
        assertEquals(43, d.mode());
        // The tie of 20 between crews 0 and 2 leaves 0 first; board.get(1) is the list beneath the
        // sort menu.
        d.press(DOWN, DOWN, DOWN, OK);                      // 労働: 45 35 20 20
        assertArrayEquals(new int[] {3, 1, 0, 2}, ((CommandMenu) d.board.get(1)).unitIds);
    }
}
