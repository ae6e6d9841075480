/*
 * Walks the game from its start by key presses and checks which mode or form is on top. With a
 * save present, the first mode is 16, and starting over needs a yes to a question. That resets
 * funds to 3000 and leaves the map view on top. Without a save the map opens at once, and
 * confirming on the headquarters or on ground opens different modes.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void savedGameOpensTitleMenuThenNewGameShowsMapAndMenuKeyOpensMainMenu() throws Exception {
        GameDriver d = new GameDriver(true);
        assertEquals(16, d.mode());
        // Funds are set to 1 so that the later check for 3000 proves starting over replaced them
        // and did not keep them.
        d.game.progress.funds[0] = 1;
        d.press(GameDriver.DOWN, GameDriver.OK);   // 最初から: asks to overwrite
        assertEquals(1, d.mode());
        d.press(GameDriver.LEFT, GameDriver.OK);   // はい (the question starts on いいえ)
        assertSame(d.view, d.top());
        assertEquals(3000, d.game.progress.funds[0]);
        d.press(GameDriver.MENU);
        assertEquals(2, d.mode());
    }

    @Test
    void withoutSaveTheMapOpensAndConfirmOpensBuildingOrRegionInfo() throws Exception {
        GameDriver d = new GameDriver(false);
        assertSame(d.view, d.top());
        d.press(GameDriver.OK);                    // the cursor starts on the headquarters
        assertEquals(19, d.mode());
        d.press(GameDriver.BACK);
        d.view.cursorX = 0;                        // a corner of the map: ground
        d.view.cursorY = 0;
        d.press(GameDriver.OK);
        assertEquals(24, d.mode());
    }
}
