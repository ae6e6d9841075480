/*
 * Drives message, question, conversation, event, newsletter, wait and event-picture forms through
 * a GameDriver. Each test feeds keys frame by frame, then checks the mode on top, the answer
 * handed back and private fields read by reflection through field. Every test builds its own
 * driver, so no state passes between tests. Within a test the order of presses matters: a form
 * only takes confirm once its opening frames or its text have passed, and closing a form puts
 * d.view back on top.
 */
package app;

import static app.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import app.equipment.CommandMenu;
import kairo.android.ui.KeyInput;
import kairo.android.ui.TextBox;
import org.junit.jupiter.api.Test;

/** Messages, questions, conversations, events, newsletter, waits and event pictures (modes 0, 1, 7, 11, 12, 15). */
class MessagesTest {
    /**
     * Reads the private lines array of the form on top, so callers first open a conversation
     * before using it.
     */
    private static String[] lines(GameDriver d) throws Exception {
        return (String[]) field(d.top(), "lines");
    }

    /** One key on the very next frame, without waiting past the opening frames. */
    private static void pressNow(GameDriver d, int key) {
        KeyInput.getInstance().press(key);
        // Exactly one frame runs after the key, so a form opened just before still sees it during
        // the frames in which it refuses confirm.
        d.step(1);
    }

    @Test
    void messageHasTheOneChoiceOkAndConfirmHandsItBack() throws Exception {
        GameDriver d = new GameDriver(false);
        // createMessage with text alone gives a one-choice message, and open returns the form so
        // the test can read its answer afterwards.
        CommandMenu m = d.open(CommandMenu.createMessage("資金が足りません"));
        assertEquals(1, d.mode());
        assertArrayEquals(new String[] {"了解"}, (String[]) field(m, "choices"));
        // RIGHT on a single choice leaves the cursor where it is, so confirm hands back 0 and the
        // form closes, leaving the map view on top.
        d.press(GameDriver.RIGHT, GameDriver.OK);
        assertEquals(0, m.answer);
        assertSame(d.view, d.top());
    }

    @Test
    void quitQuestionOfTheSystemMenuActsOnTheAnswer() throws Exception {
        GameDriver d = new GameDriver(false);
        // This key path reaches the quit question under the system menu; after back the test
        // expects the mode 6 form below it to be on top again.
        d.press(GameDriver.MENU, GameDriver.UP, GameDriver.OK, GameDriver.UP, GameDriver.OK);
        CommandMenu q = (CommandMenu) d.top();
        assertEquals(1, q.mode);
        assertEquals(1, field(q, "cursor"));            // いいえ first
        d.press(GameDriver.BACK);                      // back: -1, nothing happens
        // Back only records -1; the question closes without acting and the game keeps running.
        assertEquals(-1, q.answer);
        assertEquals(6, d.mode());
        // The first OK reopens the question from the system menu and the second confirms the
        // preset cursor 1.
        d.press(GameDriver.OK, GameDriver.OK);         // いいえ: stays
        assertEquals(6, d.mode());
        // Reopened once more, LEFT moves from 1 to 0, and confirming that choice sets exited and
        // leaves the board empty.
        d.press(GameDriver.OK, GameDriver.LEFT, GameDriver.OK);    // はい: the game ends
        assertTrue(d.exited);
        assertNull(d.top());
    }

    @Test
    void questionRefusesConfirmInItsFirstFramesAndWrapsTheCursor() throws Exception {
        GameDriver d = new GameDriver(false);
        CommandMenu q = d.open(CommandMenu.createMessage("?", "はい\tいいえ"));
        // Confirm on the very first frame is refused: the question stays on top and answer stays
        // -1.
        pressNow(d, GameDriver.OK);
        assertSame(q, d.top());
        assertEquals(-1, q.answer);
        // LEFT from choice 0 wraps to the last of the two choices, index 1.
        d.press(GameDriver.LEFT);
        assertEquals(1, field(q, "cursor"));
        // RIGHT from 1 wraps back to 0, so confirm hands back 0 and closes the form.
        d.press(GameDriver.RIGHT, GameDriver.OK);
        assertEquals(0, q.answer);
        assertSame(d.view, d.top());
    }

    @Test
    void buildMenuConversationGoesOnToItsNextScriptAndIsShownOnce() throws Exception {
        GameDriver d = new GameDriver(false);
        d.press(GameDriver.MENU, GameDriver.OK);       // 建築: event 101 over the catalogue
        assertEquals(0, d.mode());
        assertEquals(0, ((CommandMenu) d.top()).personIndex);
        // Event 101 has two lines; one OK reaches the second, the next runs script 102 in the same
        // form, after which nextScript reads -1.
        assertEquals(2, lines(d).length);
        d.press(GameDriver.OK, GameDriver.OK);         // second line, then script 102
        assertEquals(-1, field(d.top(), "nextScript"));
        assertTrue(lines(d)[0].startsWith("建物には毎月"));
        d.press(GameDriver.OK);
        // When 102 ends, the catalogue in mode 17 is left on top, and isEventShown(101) is what
        // keeps the second visit below from replaying it.
        assertEquals(17, d.mode());
        assertTrue(d.game.isEventShown(101));
        d.press(GameDriver.BACK, GameDriver.MENU, GameDriver.OK);
        assertEquals(17, d.mode());                    // not again
    }

    @Test
    void confirmFirstShowsTheWholeLineThenMovesOn() throws Exception {
        GameDriver d = new GameDriver(false);
        // showEvent takes its arguments as one tab-separated string; event 130 fills three
        // placeholders from it.
        d.game.showEvent(130, "アルファ\t1\t5");
        TextBox box = (TextBox) field(d.top(), "dialog");
        // One frame lets the text box start typing before the first confirm.
        d.step(1);
        pressNow(d, GameDriver.OK);
        assertTrue(box.isFinished());
        assertEquals(0, field(d.top(), "lineIndex"));
        pressNow(d, GameDriver.OK);
        assertEquals(1, field(d.top(), "lineIndex"));
    }

    @Test
    void developmentEventFillsItsArgumentsFromTheMainMenu() throws Exception {
        GameDriver d = new GameDriver(false);
        d.game.progress.values[20] = 0;                // something under development
        d.press(GameDriver.MENU, GameDriver.UP, GameDriver.UP, GameDriver.UP, GameDriver.OK);
        assertEquals(0, d.mode());
        // The placeholders are filled from the name of items[0] and from developmentProgress() at
        // the moment the entry is opened.
        assertEquals("ただいま" + d.game.items[0].name + "を開発中です。", lines(d)[0]);
        assertTrue(lines(d)[1].startsWith("今の進み具合は" + d.game.developmentProgress() + "%"));
    }

    @Test
    void amountsAreWrittenInManYenOrInDollars() throws Exception {
        GameDriver d = new GameDriver(false);
        d.game.showEvent(130, "アルファ\t1,500\t5");
        // The amount argument is kept as given, grouping comma included, and 万円 is appended.
        assertEquals("報酬として1,500万円と、研究ポイントを5手に入れました。", lines(d)[1]);
        // fromText applies the MANYEN tag straight to message text; no options are passed.
        String[] text = (String[]) field(CommandMenu.fromText(0, "資金<MANYEN>1500</MANYEN>を得ました。", null), "lines");
        assertEquals("資金1,500万円を得ました。", text[0]);   // no options: the amount stands in the message
        d.game.system.values[10] = 1;                  // 通貨単位: ドル
        d.game.showEvent(130, "アルファ\t1,500\t5");
        // With the currency flag set, the same 1,500 is shown as $150,000, that is 1,500 × 100
        // with grouping.
        assertTrue(lines(d)[1].startsWith("報酬として$150,000と"));
    }

    @Test
    void speakerMinusOneFallsBackToTheEventPersonThenToCrewZero() throws Exception {
        GameDriver d = new GameDriver(false);
        // values[27] is taken as the speaker when the script names -1: 3 gives personIndex 3, and
        // -1 falls back to crew 0.
        d.game.progress.values[27] = 3;
        d.game.showEvent(129, null);
        assertEquals(3, ((CommandMenu) d.top()).personIndex);
        d.game.progress.values[27] = -1;
        d.game.showEvent(129, null);
        assertEquals(0, ((CommandMenu) d.top()).personIndex);
    }

    @Test
    void newsletterPagesSixLinesAndClosesAfterTheLastPage() throws Exception {
        GameDriver d = new GameDriver(false);
        // Window 180 takes the colony name as its argument and, at six lines a page, its text
        // fills two pages.
        CommandMenu n = d.open(CommandMenu.createWindow(180, d.game.progress.names[0]));
        assertEquals(11, d.mode());
        assertEquals(2, field(n, "pageCount"));
        assertTrue(((String) field(n, "message")).startsWith(d.game.progress.names[0] + "の皆さん"));
        d.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.LEFT);   // 2, 1 (wrap), 2
        // selected is zero-based, so page 2 reads as 1.
        assertEquals(1, field(n, "selected"));
        // Confirm on the last page closes the newsletter.
        d.press(GameDriver.OK);
        assertSame(d.view, d.top());
        // With an empty name the window still opens, and back closes it at once.
        d.open(CommandMenu.createWindow(180, ""));
        d.press(GameDriver.BACK);
        assertSame(d.view, d.top());
    }

    @Test
    void waitHoldsTheFormsBelowForItsFramesThenCloses() throws Exception {
        GameDriver d = new GameDriver(false);
        CommandMenu m = d.open(CommandMenu.createMessage("x"));
        // The wait stacks over the message in mode 12.
        CommandMenu w = d.open(CommandMenu.createWait(20));
        assertEquals(12, d.mode());
        d.step(12);
        // The key goes to the wait, not to the message below, so it is swallowed.
        pressNow(d, GameDriver.OK);                    // held: the message does not get it
        assertSame(w, d.top());
        // After these frames the wait has closed, and the message below still has answer -1
        // because the held key never reached it.
        d.step(6);
        assertSame(m, d.top());
        assertEquals(-1, m.answer);
    }

    @Test
    void quitConfirmationEndsTheProgramOnlyOnTheFirstChoice() throws Exception {
        GameDriver d = new GameDriver(false);
        CommandMenu q = CommandMenu.createMessage("ゲームを終了しますか", "はい\tいいえ");
        // Mode 15 is set by hand after creation; open takes the form as it is.
        q.mode = 15;
        d.open(q);
        d.press(GameDriver.BACK);                      // no back key here
        assertSame(q, d.top());
        // いいえ hands back 1 and the program keeps running.
        d.press(GameDriver.RIGHT, GameDriver.OK);
        assertEquals(1, q.answer);
        assertFalse(d.exited);
        // A fresh form is needed because the first one has closed; its cursor starts on はい, so
        // confirm alone ends the program.
        q = CommandMenu.createMessage("ゲームを終了しますか", "はい\tいいえ");
        q.mode = 15;
        d.open(q);
        d.press(GameDriver.OK);
        assertTrue(d.exited);
    }

    @Test
    void eventPicturesShowOnePagePerLineAndCloseAfterTheLast() throws Exception {
        GameDriver d = new GameDriver(false);
        // load splits the tab-separated index&text pairs into eventTexts, keeping only the text
        // after each &.
        CommandMenu e = d.open(CommandMenu.load("0&はじめまして\t1&さようなら", "event.inf"));
        assertEquals(7, d.mode());
        assertArrayEquals(new String[] {"はじめまして", "さようなら"}, (String[]) field(e, "eventTexts"));
        d.press(GameDriver.OK);                        // text not fully shown yet: refused
        assertEquals(0, field(e, "selected"));
        // The second confirm lands after the first page's text has finished and moves to page 1.
        d.press(GameDriver.OK);
        assertEquals(1, field(e, "selected"));
        // Twenty frames let the last page's text finish, so confirm closes the viewer.
        d.step(20).press(GameDriver.OK);
        assertSame(d.view, d.top());
    }
}
