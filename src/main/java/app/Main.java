/*
 * Starts the game: loads the system settings into the shared GameState, builds the main view,
 * opens it as the bottom form of the Board, and opens the title menu over it only when a save
 * exists; main then hands control to the application's frame loop.
 */
package app;

import app.equipment.Board;
import app.equipment.MainView;
import core.GameState;
import java.io.IOException;
import kairo.android.ui.IApplication;

/**
 * 起動: reads the settings, opens the map and, when a saved game exists, the title save-data menu,
 * then runs the frame loop.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        start();
        IApplication.getInstance().run();
    }

    /** Opens the main view on the Board, with the title menu (mode 16) over it when a save exists. */
    public static MainView start() throws IOException {
        GameState game = GameState.getInstance();
        game.loadSystem();
        MainView view = new MainView();
        // Set before the Board opens anything, because PlacementForm reaches the map view through
        // this field.
        game.mainView = view;
        Board.getInstance().open(view);
        if (game.hasSavedGame()) {
            view.openTitle();
        }
        return view;
    }
}
