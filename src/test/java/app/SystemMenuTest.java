/*
 * Plays the title menu and the system menu by key presses and checks the top form, the mode, the
 * drawn texts and the save folder. The helpers share one GameDriver: systemMenu opens the system
 * menu from the map, texts records what the board draws in one paint, and restart empties the form
 * stack and runs Main.start() again. Tests that must survive a restart change something, save it,
 * restart, then look for it in the reloaded game.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.equipment.CommandMenu;
import app.equipment.ExtraForm;
import app.equipment.MainView;
import app.equipment.ShortcutForm;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import kairo.android.ui.Graphics;
import kairo.android.ui.KeyInput;
import org.junit.jupiter.api.Test;

class SystemMenuTest {
    /**
     * The folder comes from the game.dir property, read on every call, so once a test changes that
     * property every later lookup follows it.
     */
    private static File file(String name) {
        return new File(System.getProperty("game.dir"), name);
    }

    /** The texts the Board draws this frame. */
    private static List<String> texts(GameDriver d) {
        List<String> out = new ArrayList<>();
        // Only text that reaches drawString(String, float, float, int) is recorded. The
        // three-argument drawString and drawNumber pass through it. The TextStyle and rich-text
        // calls go straight to drawText and are not seen.
        d.board.paint(new Graphics(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)) {
            @Override
            public void drawString(String s, float x, float y, int anchor) {
                out.add(s);
            }
        });
        return out;
    }

    /** Menu key, up (wraps to ｼｽﾃﾑ), confirm. */
    private static GameDriver systemMenu(GameDriver d) {
        d.press(MENU, UP, OK);
        // Fails here, before the test's own steps, if the key sequence does not reach mode 6.
        assertEquals(6, d.mode());
        return d;
    }

    /** Closes every form and starts again from app.Main (same save folder). */
    private static void restart(GameDriver d) throws Exception {
        // Closing the top form until none is left empties the stack, so Main.start() begins from
        // nothing. The loop only ends if close removes the form it is given.
        while (d.top() != null) {
            d.board.close(d.top());
        }
        Main.start();
        d.step(2);
    }

    @Test
    void titleDeleteAsksAndYesDeletesWhileNoAndBackKeepTheMenu() throws Exception {
        GameDriver d = new GameDriver(true);
        d.press(DOWN, OK, OK);                         // 最初から, いいえ
        assertEquals(16, d.mode());
        d.press(BACK);                                 // the start asks again
        assertEquals(16, d.mode());
        d.press(DOWN, DOWN, OK);                       // 削除する
        assertEquals(1, d.mode());
        d.press(OK);                                   // いいえ
        assertEquals(16, d.mode());
        // Answering いいえ must leave the save file in place.
        assertTrue(file("game0.sav").isFile());
        // A single OK reaches 削除する again, so the title menu keeps its cursor on that row after the
        // question closes.
        d.press(OK, LEFT, OK);                         // 削除する again, はい
        assertSame(d.view, d.top());
        assertFalse(file("game0.sav").isFile());
        restart(d);                                    // no save: no title menu
        // With game0.sav gone, the restart puts MainView on top instead of the mode-16 menu.
        assertTrue(d.top() instanceof MainView);
    }

    @Test
    void systemSaveWritesTheGameThenShowsDoneAndOk() throws Exception {
        GameDriver d = systemMenu(new GameDriver(false));
        d.step(12);
        // The key goes to KeyInput directly and exactly one step runs, so the in-progress message
        // can be checked before the save finishes.
        KeyInput.getInstance().press(OK);              // セーブ
        d.step(1);
        assertEquals(10, d.mode());
        assertEquals("ゲームセーブ中", field(d.top(), "message"));
        assertFalse(texts(d).contains("了解"));
        // Two more steps are enough for the file to be written and the message to change. Only
        // then is the 了解 button drawn.
        d.step(2);
        assertTrue(file("game0.sav").isFile());
        assertEquals("ゲームセーブ完了", field(d.top(), "message"));
        assertTrue(texts(d).contains("了解"));
        d.press(OK);
        assertSame(d.view, d.top());
    }

    @Test
    void saveFailureShowsTheFailureTextWithTheSlot() throws Exception {
        GameDriver d = systemMenu(new GameDriver(false));
        // A plain file named blocked is made and game.dir is pointed at it. The save folder is
        // then a file, so writing game0.sav inside it has to fail with an IOException.
        File blocker = file("blocked");
        assertTrue(blocker.createNewFile());
        System.setProperty("game.dir", blocker.getPath());
        d.press(OK);
        assertEquals(10, d.mode());
        // The message is the failure text, then the slot number in 【】, then the exception's class
        // name.
        assertTrue(((String) field(d.top(), "message")).startsWith("セーブに失敗しました【0】java.io.IOException"));
        assertTrue(texts(d).contains("了解"));
        // BACK closes the failure message, just as OK closed the success one.
        d.press(BACK);
        assertSame(d.view, d.top());
    }

    @Test
    void quickSaveFromTheMainMenuIsReadBackByTheNextStart() throws Exception {
        GameDriver d = new GameDriver(false);
        d.game.removeBuilding(14, 12);                 // the flowerbed becomes a mine making 砂
        d.game.placeBuilding(6, 14, 12).setProductIndex(9);
        // Only resident 2 is sent, which is why, after loading, resident 2 has no sprite while
        // resident 1 still has one.
        d.game.sendExpeditionToRegion(1, 1, new int[] {2}, 0);
        d.game.progress.funds[0] = 1234;
        d.press(MENU, MENU);                           // main menu, セーブ
        assertEquals(10, d.mode());
        d.press(OK);
        restart(d);
        // The save is present, so the title menu's mode comes back, and its first row loads the
        // game.
        assertEquals(16, d.mode());
        d.press(OK);                                   // 続きから
        MainView view = (MainView) d.top();
        assertEquals(1234, d.game.progress.funds[0]);
        assertNull(d.game.findResident(2).sprite);     // out exploring: nobody to follow
        assertNotNull(d.game.findResident(1).sprite);
        view.cursorX = 14;
        view.cursorY = 12;
        d.press(OK, OK);                               // building info, 生産品の変更
        assertArrayEquals(new int[] {-1, 5, 9}, ((CommandMenu) d.top()).unitIds);
        // The map is indexed row first: the cursor at x 14, y 12 is tiles[12][14].
        assertEquals(9, d.game.map.tiles[12][14].productIndex());
    }

    @Test
    void settingsChangeTheRowsAndBackSavesThemForTheNextStart() throws Exception {
        GameDriver d = systemMenu(new GameDriver(false));
        d.press(DOWN, OK);
        assertEquals(8, d.mode());
        // Row by row: RIGHT on row 0, RIGHT on row 1, LEFT on row 2, nothing on row 3, RIGHT on
        // row 4, RIGHT on row 5. values[6] to values[11] hold rows 0 to 5.
        d.press(RIGHT, DOWN, RIGHT, DOWN, LEFT, DOWN, DOWN, RIGHT, DOWN, RIGHT);
        int[] v = d.game.system.values;
        // inverted row 0: 1 to 0; speed locked; BGM 3 to 2; currency; rotation fixed (0)
        assertArrayEquals(new int[] {0, 0, 2, 3, 1, 0}, java.util.Arrays.copyOfRange(v, 6, 12));
        d.press(BACK);
        assertTrue(d.top() instanceof MainView);
        // values[8] is changed after BACK and before the restart. Reading 2 again proves that BACK
        // had already saved the settings and that the restart read them back from the file.
        v[8] = 5;
        restart(d);
        assertArrayEquals(new int[] {0, 0, 2, 3, 1, 0}, java.util.Arrays.copyOfRange(d.game.system.values, 6, 12));
    }

    @Test
    void settingsSpeedUnlocksOnceClearedAndRowsWrap() throws Exception {
        GameDriver d = systemMenu(new GameDriver(false));
        d.press(DOWN, OK, DOWN);
        String helpLine = "\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059";
        // While row 1 is locked, the form draws a help line, matched here by its exact text.
        assertTrue(texts(d).contains(helpLine));
        // values[14] = 1 is what lets the next RIGHT change row 1. In the previous test, which did
        // not set it, row 1 stayed 0.
        d.game.system.values[14] = 1;
        d.press(RIGHT);
        assertEquals(1, d.game.system.values[7]);
        d.game.system.values[8] = 5;
        d.press(DOWN, RIGHT);                          // 6 levels: 5 wraps to 0
        assertEquals(0, d.game.system.values[8]);
        d.press(UP, UP, UP, RIGHT, RIGHT);             // up from row 0 wraps to rotation: on, off
        assertEquals(-1, d.game.system.values[11]);
    }

    @Test
    void helpPagesTurnWithWrapAndTheLastIsAboutTheGame() throws Exception {
        GameDriver d = systemMenu(new GameDriver(false));
        d.press(DOWN, DOWN, OK);
        assertEquals(9, d.mode());
        // The expected footers follow the data. With n pages the form starts at " 1/n", and LEFT
        // from page 1 shows " n/n".
        int pages = d.game.helpPages.length;
        assertTrue(texts(d).stream().anyMatch(t -> t.endsWith(" 1/" + pages)));
        d.press(LEFT);                                 // wraps to the last page
        assertTrue(texts(d).stream().anyMatch(t -> t.endsWith(" " + pages + "/" + pages)));
        // The last page carries a fixed heading, matched by its exact text.
        assertTrue(texts(d).contains("\u3053\u306e\u30b2\u30fc\u30e0\u306b\u3064\u3044\u3066"));
        d.press(RIGHT, OK);                            // wraps to page 1, confirm turns on
        assertEquals(1, field(d.top(), "selected"));
        d.press(BACK);
        assertSame(d.view, d.top());
    }

    @Test
    void highScoreShowsTheSavedScoreAndItsName() throws Exception {
        GameDriver d = new GameDriver(false);
        // Score and label are written by saveSystem before the restart, so what is shown must come
        // from the file read at start.
        d.game.setHighScore(4321);
        d.game.system.labels[0] = "ｱｽﾄﾛ";
        d.game.saveSystem();
        restart(d);
        systemMenu(d).press(UP, UP, OK);
        assertTrue(d.top() instanceof ExtraForm);
        List<String> shown = texts(d);
        // 4321 is drawn with a thousands comma and a P suffix, as 4,321P.
        assertTrue(shown.contains("4,321P") && shown.contains("ｱｽﾄﾛ"), shown.toString());
        // OK closes the score form straight back to the map, not to the system menu.
        d.press(OK);
        assertTrue(d.top() instanceof MainView);
    }

    @Test
    void shortcutCommandOpensTheShortcutForm() throws Exception {
        GameDriver d = systemMenu(new GameDriver(false));
        d.press(MENU);
        assertTrue(d.top() instanceof ShortcutForm);
        d.press(BACK);
        // BACK from the shortcut form returns to the system menu's mode 6, unlike the score form,
        // which returned to the map.
        assertEquals(6, d.mode());
    }
}
