/*
 * Double-buffers touch areas: while a frame paints, the static add methods append to building
 * under the current owner, and end makes that list current. hit, find and the highlight then read
 * it until the next end, so a touch always tests the last finished frame, not the one being
 * painted. One shared instance holds the lists, and every access to them takes its lock. Kind 12
 * scroll bars are also drawn here.
 */
package touch;

import java.util.ArrayList;
import java.util.List;

import kairo.android.input.Element;
import kairo.android.input.TouchOptions;
import kairo.android.ui.Graphics;
import kairo.android.ui.Sprite;

/**
 * The touch areas of the screen, registered anew in every frame while the forms paint.
 *
 * Each area has a kind (1 page arrow, 2 button or whole screen, 3 row or tab, 6 setting row,
 * 8/9 menu rows, 11 list row, 12/14 scroll bar, 18 arrows, 19 slider, 20/21 steppers, ...), an id
 * (0x20000|i sets the cursor to i, 0x40000 is the scroll offset, 0x50000|i the page, 16/18 the
 * left/right arrows, a settings key with its value in the lower 16 bits, 0 none) and options.
 * Rectangles are given in the translated coordinates of the Graphics and kept in screen pixels.
 *
 * The Board brackets each frame's painting with {@link #begin()} and {@link #end()} and tells
 * which form is painting ({@link #setOwner}); a touch only hits the areas of the top form
 * ({@link #hit}). Of overlapping areas the one registered last wins; whole-screen areas come after
 * every rectangle.
 */
public final class TouchArea {
    /** One registered area. */
    public static final class Area {
        public final int kind;
        public final int id;
        /** Hit box in screen pixels (margins included). */
        public final int x;
        public final int y;
        public final int w;
        public final int h;
        /** Position reported in events (the registered top-left corner, margins excluded). */
        public final int ex;
        public final int ey;
        public final boolean wholeScreen;
        public final TouchOptions options;
        public final Object owner;

        /**
         * Margins widen the hit box on each side but not the event position: x 10 and w 20 with
         * margins of 4 give a box from 6 that is 28 wide, while ex stays 10. Whole-screen areas
         * ignore margins.
         */
        Area(int kind, int id, int x, int y, int w, int h, boolean wholeScreen, TouchOptions options, Object owner) {
            this.kind = kind;
            this.id = id;
            this.ex = x;
            this.ey = y;
            this.wholeScreen = wholeScreen;
            this.options = options;
            this.owner = owner;
            if (options != null && !wholeScreen) {
                x -= options.marginLeft;
                y -= options.marginTop;
                w += options.marginLeft + options.marginRight;
                h += options.marginTop + options.marginBottom;
            }
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public boolean contains(int px, int py) {
            // Right and bottom edges are exclusive: with x 6 and w 28, pixel 33 hits and pixel 34
            // does not.
            return wholeScreen || (px >= x && py >= y && px < x + w && py < y + h);
        }

        /** The area as an event element. */
        public Element element() {
            return new Element(kind, id, ex, ey);
        }

        /** Same kind, id and owner (the same area in another frame). */
        public boolean same(Area o) {
            // Compares owner by identity and ignores position, so an area that moved between
            // frames still matches.
            return o != null && o.kind == kind && o.id == id && o.owner == owner;
        }
    }

    private static final TouchArea INSTANCE = new TouchArea();
    /** Frames the highlight of a touched area stays. */
    private static final int HIGHLIGHT_FRAMES = 4;

    /**
     * Holds the areas of the frame being painted, while current holds those of the last finished
     * frame.
     */
    private List<Area> building = new ArrayList<>();
    private List<Area> current = new ArrayList<>();
    /**
     * Set by setOwner and cleared by begin and end; areas added while it is null get owner null.
     */
    private Object owner;
    private Area touched;
    private int highlight;

    private TouchArea() {
    }

    public static TouchArea getInstance() {
        return INSTANCE;
    }

    // ---- registration (while painting)

    /** An area with no rectangle: the whole screen, behind every rectangle. */
    public static void add(int kind, int id, TouchOptions o) {
        // The 240 by 240 box is never tested, because contains returns true for whole-screen
        // areas.
        INSTANCE.put(new Area(kind, id, 0, 0, 240, 240, true, o, INSTANCE.owner));
    }

    public static void add(Graphics g, int kind, float x, float y, float w, float h) {
        add(g, kind, x, y, w, h, 0, null);
    }

    public static void add(Graphics g, int kind, float x, float y, float w, float h, int id) {
        add(g, kind, x, y, w, h, id, null);
    }

    public static void add(Graphics g, int kind, float x, float y, float w, float h, int id, TouchOptions o) {
        // The bar is drawn only when the owner is an app.equipment.Actor, whose getValue(id, 0)
        // gives the scroll offset; with any other owner it is registered but not drawn.
        if (kind == 12 && o != null && o.scroll != null && INSTANCE.owner instanceof app.equipment.Actor) {
            // The scroll bar: its track, and a knob of the visible rows at the owner's scroll offset.
            int total = Math.max(1, o.scroll[0]);
            int offset = ((app.equipment.Actor) INSTANCE.owner).getValue(id, 0);
            g.setColor(Graphics.rgb(160, 160, 160));
            g.fillRect(x, y, w, h);
            g.setColor(Graphics.rgb(60, 100, 200));
            // With 20 rows, 5 visible, offset 10 and h 100, the knob starts 50 down and is 25
            // tall; total is at least 1, so nothing divides by zero.
            g.fillRect(x, y + h * offset / total, w, h * Math.min(total, o.scroll[1]) / total);
        }
        // Adds the current translation and rounds down, while width and height round up; a
        // translation of 10 with x 3.5 gives pixel 13, and w 4.2 gives 5.
        int ax = (int) Math.floor(g.getTranslateX() + x);
        int ay = (int) Math.floor(g.getTranslateY() + y);
        INSTANCE.put(new Area(kind, id, ax, ay, (int) Math.ceil(w), (int) Math.ceil(h), false, o, INSTANCE.owner));
    }

    /** Draws frame {@code frame} of the sprite at (x, y) and registers its box. */
    public static void add(Graphics g, int kind, float x, float y, Sprite s, int frame, int id) {
        add(g, kind, x, y, s, frame, id, null);
    }

    public static void add(Graphics g, int kind, float x, float y, Sprite s, int frame, int id, TouchOptions o) {
        if (s != null) {
            // A null sprite skips drawing, but the centred box is still registered.
            s.draw(g, x, y, null, frame);
        }
        int half = Sprite.SIZE / 2;
        add(g, kind, x - half, y - half, Sprite.SIZE, Sprite.SIZE, id, o);
    }

    /** Tap anywhere (behind every rectangle). */
    public static void addWholeScreen(int kind) {
        add(kind, 0, null);
    }

    public static void addWholeScreen(int kind, TouchOptions o) {
        add(kind, 0, o);
    }

    private synchronized void put(Area a) {
        // Each new area goes after the earlier ones, which is why the one registered last wins in
        // hit and find.
        building.add(a);
    }

    // ---- frame (Board)

    /** Starts the areas of a new frame. */
    public synchronized void begin() {
        // Drops the areas of an unfinished frame; current is left alone, so touches keep working
        // during painting.
        building = new ArrayList<>();
        owner = null;
    }

    /** The form whose areas are registered next. */
    public synchronized void setOwner(Object owner) {
        this.owner = owner;
    }

    /** The areas of the frame just painted become the ones touches hit. */
    public synchronized void end() {
        // Swaps rather than copies, so the old building list becomes the hit list and painting
        // starts on an empty one.
        current = building;
        building = new ArrayList<>();
        owner = null;
    }

    /** The area of {@code owner} at screen pixel (x, y), or null. */
    public synchronized Area hit(int x, int y, Object owner) {
        // Pass 0 tests rectangles and pass 1 whole-screen areas, so any rectangle beats a
        // whole-screen area of the same owner; within a pass the list runs backwards, so later
        // areas win.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = current.size() - 1; i >= 0; i--) {
                Area a = current.get(i);
                if (a.owner != owner || a.wholeScreen != (pass == 1)) {
                    continue;
                }
                if (a.contains(x, y)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The last registered area of this kind and id (any form), or null. */
    public synchronized Element find(int kind, int id) {
        // Unlike hit, ignores owner and whole-screen status and returns the registered corner of
        // the latest match.
        for (int i = current.size() - 1; i >= 0; i--) {
            Area a = current.get(i);
            if (a.kind == kind && a.id == id) {
                return a.element();
            }
        }
        return null;
    }

    // ---- highlight

    /** Marks the area touched: it is highlighted for a few frames. */
    public synchronized void touched(Area a) {
        touched = a;
        // Replaces any earlier touched area and restarts the count at 4.
        highlight = HIGHLIGHT_FRAMES;
    }

    /** Keeps the highlight of the last touch alive. */
    public synchronized void refresh() {
        // Raises the count back to 2 when it has run low, so calling this each frame keeps the
        // highlight alive; it never revives a highlight that has already cleared, because touched
        // is then null.
        if (touched != null && highlight < 2) {
            highlight = 2;
        }
    }

    /** Draws the highlight of the touched area (by the Board, after the forms). */
    public synchronized void paintHighlight(Graphics g) {
        if (touched == null || highlight <= 0) {
            return;
        }
        // Counts down before drawing, so a count of 4 draws four frames and clears touched on the
        // fourth; whole-screen areas count down without drawing.
        highlight--;
        if (!touched.wholeScreen) {
            g.setBlend(0, 80, 0);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.fillRect(touched.x, touched.y, touched.w, touched.h);
            g.setBlend(0, 255, 0);
        }
        if (highlight == 0) {
            touched = null;
        }
    }
}
