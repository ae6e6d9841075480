/*
 * Runs over the main view while the player picks a tile. Each update moves the main view's cursor
 * and, on select, tries to demolish or place. Paint outlines the cursor tile blue when the action
 * is allowed and red when not, under a top instruction bar. A failed try keeps the form open;
 * success or command 3 closes it. A new form starts in demolish mode, since mode is 0.
 */
package app.equipment;

import core.GameState;
import data.BuildingType;
import java.io.IOException;
import kairo.android.ui.Graphics;
import kairo.android.ui.KeyInput;

/**
 * 建設・撤去: after {@link #select(int)} choosing a tile places a building of that type there (and
 * pays its cost); after {@link #reset()} choosing a building demolishes it. It moves the main
 * view's cursor over the map below it.
 */
public final class PlacementForm extends Actor {
    /** mode: 0 demolish, 1 place a building, 4 lay a road. */
    public int mode;
    /** The stage of the placement; the build catalogue starts it at 0. */
    public int step;
    /**
     * -1 means no type; it is read only in the place modes.
     */
    private int type = -1;
    private final GameState game = GameState.getInstance();
    private final KeyInput input = KeyInput.getInstance();

    public PlacementForm() {
        super(2);
    }

    /** Demolish mode. */
    public void reset() {
        mode = 0;
        type = -1;
    }

    /** Place mode for building type typeId. */
    public void select(int typeId) {
        type = typeId;
        // ROAD types get mode 4 and the rest mode 1; update places both the same way, through
        // placeBuilding.
        mode = game.buildingTypes[typeId].hasFlag(BuildingType.ROAD) ? 4 : 1;
    }

    @Override
    public boolean prepare() {
        setLabels("", GameState.labels[3]);
        return true;
    }

    @Override
    public boolean update() throws IOException {
        // Relies on game.mainView holding the MainView that Main.start stored.
        MainView view = (MainView) game.mainView;
        // The main view does not update while this form is on top, so this form moves its cursor;
        // camera following does not run meanwhile.
        view.moveCursor();
        if (input.isPressed(KeyInput.SELECT)) {
            if (mode == 0) {
                // A false from removeBuilding or a null from placeBuilding leaves the form open
                // for another try.
                if (game.removeBuilding(view.cursorX, view.cursorY)) {
                    return close();
                }
            } else if (game.placeBuilding(type, view.cursorX, view.cursorY) != null) {
                return close();
            }
            return true;
        }
        if (game.isCommand(3)) {
            return close();
        }
        return true;
    }

    @Override
    public void paint(Graphics g) {
        MainView view = (MainView) game.mainView;
        boolean ok = mode == 0 ? game.canRemove(view.cursorX, view.cursorY) : game.map.canPlace(game.buildingTypes[type], view.cursorX, view.cursorY);
        int x = (view.cursorX - view.left()) * MainView.TILE;
        int y = (view.cursorY - view.top()) * MainView.TILE;
        g.setColor(ok ? Graphics.rgb(0x40, 0xa0, 0xff) : Graphics.rgb(0xff, 0x40, 0x40));
        // The outline sits one pixel outside the tile, around the main view's yellow cursor.
        g.drawRect(x - 1, y - 1, MainView.TILE + 1, MainView.TILE + 1);
        g.setColor(Graphics.rgb(0, 0, 0));
        g.fillRect(0, 0, 240, 16);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawString(mode == 0 ? "撤去する建物を選んでください" : game.buildingTypes[type].name + "を建てる場所を選んでください", 120, 2, Graphics.HCENTER);
    }
}
