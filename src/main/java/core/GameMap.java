/*
 * Keeps the colony's tile grid together with a coarser grid of 3×3 regions, each opened or closed,
 * and a list of placed tiles per building type. Every place or remove call swaps in a new Tile,
 * keeps the per-type lists in step and then redoes a breadth-first flood fill from (homeX, homeY).
 * That fill marks every tile reachable through opened regions, and canPlace only accepts connected
 * ground tiles. Callers read and write states, homeX and homeY directly, so they must call
 * updateConnections themselves after changing those.
 */
package core;

import data.BuildingType;
import java.util.Vector;
import world.Tile;

/**
 * コロニーのマップ。tiles[y][x]; the map is cut into regions of 3×3 tiles (states/names [regionY][regionX]).
 * Every cell holds a Tile; an empty cell is a ground tile (building type 0).
 */
public final class GameMap {
    public static final int REGION = 3;
    /** Region state: 0 opened, 1 not explored yet (drawn tinted, cannot be built on). */
    public static final int OPEN = 0;
    public static final int CLOSED = 1;

    /**
     * Indexed [y][x]. The constructor fills every cell and remove puts a ground Tile back, so a
     * cell inside the bounds never holds null.
     */
    public Tile[][] tiles;
    /** True where the land is joined to the colony's headquarters through opened regions. */
    public boolean[][] connected;
    /**
     * Tile (x, y) belongs to region (x / REGION, y / REGION), so tile (7, 4) lies in region (2,
     * 1).
     */
    public int[][] states;
    public String[][] names;
    /** Placed buildings of each building type. */
    public Vector[] buildings;
    /** The type of an empty cell and the type of the headquarters. */
    public BuildingType ground;
    /**
     * Start cell of the connection flood fill. It stays at (0, 0) until a caller sets it;
     * GameState.buildMap takes it from the '@' of the map file.
     */
    public int homeX;
    public int homeY;

    public GameMap(int width, int height, BuildingType[] types, BuildingType ground) {
        this.ground = ground;
        tiles = new Tile[height][width];
        connected = new boolean[height][width];
        // Rounds up so that a partial strip of tiles still gets a region: 24 tiles give (24 + 2) /
        // 3 = 8 regions, and 25 tiles would give 9.
        states = new int[(height + REGION - 1) / REGION][(width + REGION - 1) / REGION];
        names = new String[states.length][states[0].length];
        // Indexed by BuildingType.id, so each id must equal its position in types. Ground tiles
        // are never added, so the ground list stays empty.
        buildings = new Vector[types.length];
        for (int i = 0; i < buildings.length; i++) {
            buildings[i] = new Vector();
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                tiles[y][x] = new Tile(x, y, ground);
            }
        }
        for (int ry = 0; ry < names.length; ry++) {
            for (int rx = 0; rx < names[ry].length; rx++) {
                names[ry][rx] = "";
            }
        }
    }

    public int width() {
        return tiles[0].length;
    }

    public int height() {
        return tiles.length;
    }

    public boolean contains(int x, int y) {
        return y >= 0 && y < tiles.length && x >= 0 && x < tiles[0].length;
    }

    /** The top-left tile of region (regionX, regionY). */
    public Tile tileAt(int regionX, int regionY) {
        // Clamped so that the whole 3×3 block stays on the map. On a 25-wide map, region 8 would
        // start at 24 and is moved back to 22.
        int x = Math.max(0, Math.min(width() - REGION, regionX * REGION));
        int y = Math.max(0, Math.min(height() - REGION, regionY * REGION));
        return tiles[y][x];
    }

    public boolean isOpen(int x, int y) {
        // contains is checked first, so the division never reaches states with a negative or
        // out-of-range tile coordinate.
        return contains(x, y) && states[y / REGION][x / REGION] == OPEN;
    }

    /** True when a building of the type may stand at (x, y): opened, connected ground. */
    public boolean canPlace(BuildingType type, int x, int y) {
        // The tile must still be ground, so canPlace refuses to build over a building even though
        // place itself would replace it.
        return contains(x, y) && isOpen(x, y) && connected[y][x] && tiles[y][x].type() == ground && type != ground;
    }

    /** Puts a building of the type on (x, y), replacing what stood there, and returns its tile. */
    public Tile place(BuildingType type, int x, int y) {
        Tile old = tiles[y][x];
        // Ground is never in buildings, so only a real building has to leave its type's list.
        if (old.type() != null && old.type() != ground) {
            buildings[old.type().id].removeElement(old);
        }
        Tile tile = new Tile(x, y, type);
        if (old.type() != null && old.type() != ground) {
            // What stood here before (a mine takes the options of the deposit it was built on).
            tile.history.addElement(new short[] {(short) old.type().id});
        }
        // A building flagged as a research product starts on its first preset product.
        if (type.hasFlag(BuildingType.RESEARCH_PRODUCT) && type.presets.length > 0) {
            tile.setProductIndex(type.presets[0]);
        }
        tiles[y][x] = tile;
        if (type != ground) {
            buildings[type.id].addElement(tile);
        }
        // Every placement redoes the whole flood fill, so connected is already current when place
        // returns.
        updateConnections();
        return tile;
    }

    /** Clears (x, y) back to ground and returns the removed tile. */
    public Tile remove(int x, int y) {
        Tile old = tiles[y][x];
        if (old.type() != ground) {
            buildings[old.type().id].removeElement(old);
        }
        tiles[y][x] = new Tile(x, y, ground);
        updateConnections();
        return old;
    }

    /** Recomputes connected: a flood fill from the headquarters over opened regions. */
    public void updateConnections() {
        int h = height();
        int w = width();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                connected[y][x] = false;
            }
        }
        // When the headquarters lies in a closed region, no tile is connected.
        if (!isOpen(homeX, homeY)) {
            return;
        }
        // A cell is marked before it is queued, so each cell enters the queue at most once and w ×
        // h slots are enough. Cells are packed as y * w + x, so (5, 2) on a 24-wide map becomes
        // 53.
        int[] queue = new int[w * h];
        int head = 0;
        int tail = 0;
        connected[homeY][homeX] = true;
        queue[tail++] = homeY * w + homeX;
        int[] dx = {1, -1, 0, 0};
        int[] dy = {0, 0, 1, -1};
        while (head < tail) {
            int cell = queue[head++];
            int cx = cell % w;
            int cy = cell / w;
            for (int d = 0; d < 4; d++) {
                int nx = cx + dx[d];
                int ny = cy + dy[d];
                // Only the region state decides the spread; buildings standing on tiles do not
                // block it.
                if (isOpen(nx, ny) && !connected[ny][nx]) {
                    connected[ny][nx] = true;
                    queue[tail++] = ny * w + nx;
                }
            }
        }
    }

    /** Number of opened regions in percent of all regions. */
    public int openPercent() {
        int open = 0;
        int all = 0;
        for (int ry = 0; ry < states.length; ry++) {
            for (int rx = 0; rx < states[ry].length; rx++) {
                all++;
                if (states[ry][rx] == OPEN) {
                    open++;
                }
            }
        }
        // Integer division rounds down: 5 of 64 regions open gives 500 / 64 = 7.
        return all == 0 ? 0 : open * 100 / all;
    }
}
