/*
 * Draws the bottom form of the Board: a 15x15-tile window of the map that scrolls to keep the
 * cursor near the middle, and a status bar with the first progress name and funds. Each update
 * first handles a pending title answer, then syncs the cursor with the camera, moves it by keys
 * and opens an info or main menu. PlacementForm reuses its cursor, moveCursor, left and top, so
 * placing and demolishing happen over this map while only the placement form updates.
 */
package app.equipment;

import core.Camera;
import core.GameMap;
import core.GameState;
import entity.Resident;
import java.io.IOException;
import kairo.android.ui.Graphics;
import kairo.android.ui.KeyInput;
import world.Tile;

/**
 * メイン画面: the colony map with a cursor on its tiles. Confirm on a placed building opens the
 * building information (mode 19), on another tile the region information (mode 24); the menu key
 * opens the main menu (mode 2). It also acts on the answer of the title save-data menu (mode 16).
 */
public final class MainView extends Actor {
    /** Pixel size of a tile, and the tiles shown across and down. */
    public static final int TILE = 16;
    /**
     * 15 x 16 = 240 pixels fills the screen, so the status bar at y 224 covers the last row.
     */
    public static final int VISIBLE = 15;

    private final GameState game = GameState.getInstance();
    private final KeyInput input = KeyInput.getInstance();
    public int cursorX;
    public int cursorY;
    /**
     * Set by openTitle. This view updates only while it is on top, so the answer is read only
     * after the title menu has closed.
     */
    private CommandMenu title;
    /** Where the camera stood when last seen: when it moves (a focus), the cursor goes with it. */
    private int cameraX;
    private int cameraY;

    public MainView() {
        super(1);
        // Starting from the camera's current position means the first followCamera sees no move.
        cursorX = game.map.homeX;
        cursorY = game.map.homeY;
        cameraX = game.camera.x;
        cameraY = game.camera.y;
    }

    /** Opens the title save-data menu; its answer is acted on when it closes. */
    public void openTitle() {
        title = new CommandMenu(16, 20, 60);
        open(title);
    }

    @Override
    public boolean prepare() {
        setLabels(GameState.labels[2], "");
        return true;
    }

    @Override
    public boolean update() throws IOException {
        if (title != null) {
            int answer = title.answer;
            title = null;
            // Answers 0, 1 and 2 load, start new, or delete and start new; any other answer
            // reopens the title, so play starts only after one of the three.
            if (answer == 0) {
                game.loadGame();
            } else if (answer == 1) {
                game.newGame();
            } else if (answer == 2) {
                game.deleteSave();
                game.newGame();
            } else {
                openTitle();
                return true;
            }
            // After any of the three, the cursor goes back to the home tile of the map now loaded.
            cursorX = game.map.homeX;
            cursorY = game.map.homeY;
            return true;
        }
        followCamera();
        moveCursor();
        if (input.isPressed(KeyInput.SELECT)) {
            Tile tile = game.map.tiles[cursorY][cursorX];
            // A tile of the map's ground type counts as empty and opens region info (24); any
            // other type opens building info (19).
            CommandMenu info = new CommandMenu(tile.type() == game.map.ground ? 24 : 19);
            // Region info reads its tile as the top-left cell of the 3x3 region.
            info.tile = info.mode == 24 ? game.map.tileAt(cursorX / GameMap.REGION, cursorY / GameMap.REGION) : tile;
            return open(info);
        }
        if (game.isCommand(2)) {
            return open(new CommandMenu(2, 4, 4));
        }
        return true;
    }

    /** Puts the cursor on the resident the camera follows, or on the tile it was moved to. */
    private void followCamera() {
        Camera camera = game.camera;
        // While a resident is followed, the cursor is put on it every frame, overriding key moves.
        if (camera.target instanceof Resident) {
            cursorX = ((Resident) camera.target).x;
            cursorY = ((Resident) camera.target).y;
        } else if (camera.x != cameraX || camera.y != cameraY) {
            cursorX = camera.x;
            cursorY = camera.y;
        }
        // Remembering the position every frame makes a single focus move the cursor only once.
        cameraX = camera.x;
        cameraY = camera.y;
    }

    /** Moves the cursor with the direction keys, inside the map; a move ends following. */
    void moveCursor() {
        GameMap map = game.map;
        // Any direction key ends following: focus clears the target. Copying the cursor into
        // cameraX and cameraY stops followCamera from treating this as a new move.
        if (game.camera.target != null && input.isRepeated(KeyInput.LEFT | KeyInput.RIGHT | KeyInput.UP | KeyInput.DOWN)) {
            game.camera.focus(cursorX, cursorY);
            cameraX = cursorX;
            cameraY = cursorY;
        }
        // The else-if chain moves at most one step per frame, with left first, so there are no
        // diagonal moves.
        if (input.isRepeated(KeyInput.LEFT)) {
            cursorX = GameState.clamp(cursorX - 1, 0, map.width() - 1);
        } else if (input.isRepeated(KeyInput.RIGHT)) {
            cursorX = GameState.clamp(cursorX + 1, 0, map.width() - 1);
        } else if (input.isRepeated(KeyInput.UP)) {
            cursorY = GameState.clamp(cursorY - 1, 0, map.height() - 1);
        } else if (input.isRepeated(KeyInput.DOWN)) {
            cursorY = GameState.clamp(cursorY + 1, 0, map.height() - 1);
        }
    }

    /** First tile column and row shown, so that the cursor stays in view. */
    int left() {
        // Example: map width 40, cursor 30 gives 30 - 7 = 23 within 0..25; cursor 38 gives 31,
        // clamped to 25.
        return GameState.clamp(cursorX - VISIBLE / 2, 0, game.map.width() - VISIBLE);
    }

    int top() {
        return GameState.clamp(cursorY - VISIBLE / 2, 0, game.map.height() - VISIBLE);
    }

    @Override
    public void paint(Graphics g) {
        GameMap map = game.map;
        int left = left();
        int top = top();
        // The Math.min bounds keep the loops inside maps smaller than the window.
        for (int y = top; y < Math.min(top + VISIBLE, map.height()); y++) {
            for (int x = left; x < Math.min(left + VISIBLE, map.width()); x++) {
                Tile tile = map.tiles[y][x];
                int px = (x - left) * TILE;
                int py = (y - top) * TILE;
                // The colour comes from the state of the tile's region, not the tile: OPEN regions
                // are green, the rest grey.
                boolean open = map.states[y / GameMap.REGION][x / GameMap.REGION] == GameMap.OPEN;
                g.setColor(open ? Graphics.rgb(0x3a, 0x7d, 0x44) : Graphics.rgb(0x55, 0x55, 0x55));
                g.fillRect(px, py, TILE, TILE);
                if (tile.type() != map.ground) {
                    g.setColor(Graphics.rgb(0xe8, 0xe0, 0xc8));
                    g.fillRect(px + 1, py + 1, TILE - 2, TILE - 2);
                    g.setColor(Graphics.rgb(0x30, 0x30, 0x30));
                    g.drawString(tile.type().name.substring(0, 1), px + TILE / 2, py + 2, Graphics.HCENTER);
                }
            }
        }
        int cx = (cursorX - left) * TILE;
        int cy = (cursorY - top) * TILE;
        g.setColor(Graphics.rgb(0xff, 0xe0, 0x00));
        // Two nested rectangles give a cursor border two pixels wide inside the tile.
        g.drawRect(cx, cy, TILE - 1, TILE - 1);
        g.drawRect(cx + 1, cy + 1, TILE - 3, TILE - 3);
        g.setColor(Graphics.rgb(0, 0, 0));
        g.fillRect(0, 224, 240, 16);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawString(game.progress.names[0], 2, 226);
        g.drawString(CommandMenu.formatAmount("万円", game.progress.funds[0]), 238, 226, Graphics.RIGHT);
    }
}
