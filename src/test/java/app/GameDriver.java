/*
 * Gives the tests a headless game: it clears the shared Board, resets KeyInput, starts a new
 * GameState game in a temporary save folder, then advances the game frame by frame while feeding
 * it keys. Helpers read the top form's mode and private fields by reflection, and screen collects
 * the strings a form paints through a recording Graphics.
 */
package app;

import app.equipment.Actor;
import app.equipment.Board;
import app.equipment.CommandMenu;
import app.equipment.MainView;
import core.GameState;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.KeyInput;
import kairo.android.ui.TextStyle;

/** Runs the game headless through its own start: a fresh save folder, keys and frames. */
public final class GameDriver {
    public static final int LEFT = KeyInput.LEFT, UP = KeyInput.UP, RIGHT = KeyInput.RIGHT, DOWN = KeyInput.DOWN;
    public static final int OK = KeyInput.SELECT, MENU = KeyInput.SOFT_LEFT, BACK = KeyInput.SOFT_RIGHT;

    public final GameState game;
    public final Board board = Board.getInstance();
    public final MainView view;
    public boolean exited;

    static {
        // Set in the static initializer so headless AWT is in force before any image is created.
        System.setProperty("java.awt.headless", "true");
    }

    /** A new game on an empty Board; with saved, a saved game exists before the start. */
    public GameDriver(boolean saved) throws Exception {
        // Each driver gets a new temporary folder, so saves from one test never reach another.
        System.setProperty("game.dir", Files.createTempDirectory("game").toString());
        // Board is a singleton shared by every test, so forms left by an earlier test are closed
        // first.
        while (board.top() != null) {
            board.close(board.top());
        }
        KeyInput.getInstance().reset();
        game = GameState.getInstance();
        game.newGame();
        if (saved) {
            game.saveGame();
        }
        // The exit handler only records the exit in exited.
        IApplication.getInstance().setExitHandler(() -> exited = true);
        view = Main.start();
        step(2);
    }

    public GameDriver step(int frames) {
        for (int i = 0; i < frames; i++) {
            IApplication.getInstance().step();
        }
        return this;
    }

    /** Waits past the opening frames of the top form, then presses the keys one by one. */
    public GameDriver press(int... keys) {
        for (int key : keys) {
            // Twelve frames before each key let the top form finish opening before it reads input,
            // and the final two frames let the last key take effect.
            step(12);
            KeyInput.getInstance().press(key);
            step(1);
        }
        return step(2);
    }

    /** Opens a form over what is open, as the rest of the game does. */
    public <T extends Actor> T open(T form) {
        board.open(form);
        step(2);
        return form;
    }

    public Actor top() {
        return board.top();
    }

    /** The mode of the top form, or -1 when it is not a CommandMenu. */
    public int mode() {
        return top() instanceof CommandMenu ? ((CommandMenu) top()).mode : -1;
    }

    /** A field of a CommandMenu, read by reflection. */
    public static Object field(Object form, String name) throws Exception {
        // The field is looked up on CommandMenu, so form must be a CommandMenu.
        Field f = CommandMenu.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(form);
    }

    /** The text of the message window on top. */
    public static String message(GameDriver d) throws Exception {
        return (String) field(d.top(), "message");
    }

    /** Confirms through the conversations on top. */
    public static void talk(GameDriver d) {
        // At most 20 presses, so a conversation that never ends cannot hang the test; it stops as
        // soon as the top is no longer in mode 0.
        for (int i = 0; i < 20 && d.mode() == 0; i++) {
            d.press(OK);
        }
    }

    /** The texts the top form draws (not those of text boxes), each between '|'. */
    public static String screen(GameDriver d) {
        StringBuilder o = new StringBuilder("|");
        // Image type 1 is TYPE_INT_RGB; the overridden text calls only record their strings and
        // draw nothing.
        d.top().paint(new Graphics(new BufferedImage(240, 240, 1)) {
            public void drawString(String s, float x, float y, int a) { o.append(s + "|"); }
            public void drawString(TextStyle t, String s, float x, float y, int a) { o.append(s + "|"); }
            public void drawRichText(TextStyle t, String s, float x, float y) { o.append(s + "|"); }
            public void drawRichText(String s, float x, float y, int a) { o.append(s + "|"); }
        });
        return o.toString();
    }
}
