/*
 * Keeps the ordered list of open forms and drives them from the application callbacks. update
 * prepares new forms and runs only the top one. paint draws them all while the TouchArea registry
 * collects each form's hit areas. touched turns press and release pairs into InputEvents and, on a
 * completed tap, into key presses or setValue calls. The list has its own lock and is copied
 * before each pass, so forms may open or close others while they are updated or painted.
 */
package app.equipment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kairo.android.input.InputEvent;
import kairo.android.input.TouchOptions;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.KeyInput;
import touch.TouchArea;

/**
 * The stack of open forms (bottom = index 0) and the game side of the frame loop.
 *
 * Every frame ({@code IApplication.step()}): touches go to {@link #touched}, then
 * {@link #update()} prepares forms not yet prepared and updates the top form, then
 * {@link #paint(Graphics)} paints every open form bottom to top. The Board registers itself with
 * the IApplication when it is created.
 *
 * A touch on an area of the top form becomes an {@link InputEvent} (1 press, 2 release, 5 tap)
 * for the form's handleInput. When the form lets a tap through (returns true), the area acts:
 * a cursor id (0x20000|i) moves the cursor to i, or confirms when the cursor is already there;
 * ids 16 and 18 are the left and right keys; a scroll bar (0x40000) scrolls; a slider sets its key
 * from the touched x; any other keyed id sets its key to the value in its lower 16 bits; an area
 * without id (a button, the whole screen) confirms.
 */
public final class Board implements IApplication.Handler {
    /**
     * Created lazily by getInstance, which also installs it as the application handler.
     */
    private static Board instance;

    /** The soft-key labels shown now (set by {@link Actor#setLabels}). */
    public String leftLabel;
    public String rightLabel;

    private final List<Actor> forms = new ArrayList<>();
    /**
     * An identity map, so each object is tracked on its own whatever its equals does. Close
     * removes the entry, so a reopened form is prepared again.
     */
    private final Map<Actor, Boolean> prepared = new IdentityHashMap<>();
    /**
     * Re-entrance guard for update, set and cleared only there.
     */
    private boolean updating;
    /**
     * Area under the last press and the form on top at that time. A release is a tap only on the
     * same area of the same form, and only if that form is still on top.
     */
    private TouchArea.Area pressed;
    private Actor pressedOwner;

    private Board() {
    }

    /** The Board (registers it with the application loop on first use). */
    public static synchronized Board getInstance() {
        if (instance == null) {
            instance = new Board();
            IApplication.getInstance().setHandler(instance);
        }
        return instance;
    }

    // ---- the stack

    /** Opens a form on top. */
    public boolean open(Actor form) {
        return open(null, form);
    }

    /** Opens a form on top; parent is the form that opens it (or null). */
    public boolean open(Actor parent, Actor form) {
        if (form == null) {
            return false;
        }
        synchronized (forms) {
            // Removing first means reopening an open form moves it to the top instead of listing
            // it twice.
            forms.remove(form);
            forms.add(form);
        }
        return true;
    }

    /** Closes a form: removes it from the stack and releases it. */
    public boolean close(Actor form) {
        boolean removed;
        synchronized (forms) {
            removed = forms.remove(form);
        }
        if (!removed) {
            return false;
        }
        // The mark is dropped before release, so a later open of the same object runs prepare
        // again.
        prepared.remove(form);
        form.release();
        Actor top = top();
        if (top != null) {
            // The form now on top gets its stored labels back; if it never set any, the closed
            // form's labels stay shown.
            top.restoreLabels();
        }
        return true;
    }

    /** Closes the top form. */
    public void closeTop() {
        Actor top = top();
        if (top != null) {
            close(top);
        }
    }

    /** Closes every form and ends the application. */
    public boolean quit() {
        Actor top;
        // Each close releases the form and restores labels under it; the application exits only
        // once the stack is empty.
        while ((top = top()) != null) {
            close(top);
        }
        IApplication.getInstance().exit();
        return true;
    }

    /** The top form, or null. */
    public Actor top() {
        synchronized (forms) {
            return forms.isEmpty() ? null : forms.get(forms.size() - 1);
        }
    }

    public int size() {
        synchronized (forms) {
            return forms.size();
        }
    }

    /** Form i (0 = bottom). */
    public Actor get(int i) {
        synchronized (forms) {
            // Unlike getView, an index out of range throws IndexOutOfBoundsException.
            return forms.get(i);
        }
    }

    /** View i of the stack (0 = the bottom one, the main view), or null. */
    public Actor getView(int i) {
        synchronized (forms) {
            return i >= 0 && i < forms.size() ? forms.get(i) : null;
        }
    }

    /** Asks for the screen to be painted again: nothing to do, the loop paints it every frame. */
    public void repaint() {
    }

    /**
     * The copy is taken under the lock, so callers iterate without holding it while forms open or
     * close others.
     */
    private List<Actor> snapshot() {
        synchronized (forms) {
            return new ArrayList<>(forms);
        }
    }

    private void prepareAll() {
        // Repeats until a pass finds nothing new, because a prepare may open more forms, and those
        // get prepared in the same call. Each form is marked before its prepare runs, so a
        // re-entrant call cannot prepare it twice.
        boolean again = true;
        while (again) {
            again = false;
            for (Actor a : snapshot()) {
                if (!prepared.containsKey(a)) {
                    prepared.put(a, Boolean.TRUE);
                    a.prepare();
                    again = true;
                }
            }
        }
    }

    // ---- the loop

    /**
     * Prepares the forms not yet prepared and updates the top form. A call made while an update
     * is running (from a form) does nothing.
     */
    @Override
    public void update() {
        if (updating) {
            return;
        }
        updating = true;
        try {
            // Preparing before reading the top means a form opened during the last frame is
            // prepared before its first update.
            prepareAll();
            Actor top = top();
            if (top != null) {
                // Only the top form updates; forms beneath it are still painted but do not run.
                top.update();
            }
            // Effects age here, once per frame, and not in paint.
            Screen.updateEffects();
        } catch (IOException e) {
            // The handler's update throws no checked exceptions, so they are wrapped unchecked; an
            // interrupt keeps its flag set.
            throw new java.io.UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            // Cleared even when a form throws, so the next frame's update is not skipped.
            updating = false;
        }
    }

    /** Paints every open form, bottom to top, then the touch feedback. */
    @Override
    public void paint(Graphics g) {
        // Also prepared here, in case paint runs before update for a form just opened.
        prepareAll();
        TouchArea areas = TouchArea.getInstance();
        // begin and end bracket this frame's registrations; setOwner tags each area with the form
        // painting it, so hit(x, y, top) can later match only the top form's areas.
        areas.begin();
        for (Actor a : snapshot()) {
            // Each form starts from the reset state, not from whatever the previous form left set.
            g.reset();
            areas.setOwner(a);
            a.paint(g);
        }
        areas.setOwner(null);
        g.reset();
        Screen.paintEffects(g);
        areas.paintHighlight(g);
        areas.end();
    }

    @Override
    public String softLabel(int side) {
        // Side 0 is the left key; any other value gives the right label.
        return side == 0 ? leftLabel : rightLabel;
    }

    /** A touch at screen pixel (x, y): 1 press, 2 release. */
    @Override
    public void touched(int action, int x, int y) {
        Actor top = top();
        if (top == null) {
            return;
        }
        TouchArea areas = TouchArea.getInstance();
        // Only areas owned by the top form are matched; touches on forms below it are ignored.
        TouchArea.Area hit = areas.hit(x, y, top);
        if (action == InputEvent.PRESS) {
            // Stored even when nothing was hit, so a release cannot pair with an older press.
            pressed = hit;
            pressedOwner = top;
            if (hit != null) {
                areas.touched(hit);
                top.handleInput(new InputEvent(hit.element(), InputEvent.PRESS));
            }
            return;
        }
        TouchArea.Area start = pressed;
        Actor startOwner = pressedOwner;
        // Cleared before any return, so each press pairs with at most one release.
        pressed = null;
        pressedOwner = null;
        if (hit == null) {
            return;
        }
        top.handleInput(new InputEvent(hit.element(), InputEvent.RELEASE));
        // A tap also needs handleInput(RELEASE) not to have changed the top form.
        if (start != null && startOwner == top && hit.same(start) && top() == top) {
            // The form returns false to consume the tap and skip the default action.
            if (top.handleInput(new InputEvent(hit.element(), InputEvent.TAP))) {
                act(top, hit, x, y);
            }
        }
    }

    /** What a tap on an area does when the form lets it through. */
    private void act(Actor form, TouchArea.Area a, int x, int y) {
        // The options id acts first as the secondary id, which can move a cursor or set a key but
        // never confirms or drives a slider or scroll bar. The area's own id then acts as primary.
        // Example: option id 0x20003 with area id 0 sets the cursor to 3 and then presses SELECT.
        TouchOptions o = a.options;
        if (o != null && o.id != 0) {
            act(form, a, o.id, false, x, y);
        }
        act(form, a, a.id, true, x, y);
    }

    private void act(Actor form, TouchArea.Area a, int id, boolean primary, int x, int y) {
        KeyInput keys = KeyInput.getInstance();
        TouchOptions o = a.options;
        int key = id & 0xFFFF0000;
        // The key is the upper half and the value is the lower half sign-extended, so 0x2FFFF
        // gives key 0x20000 and value -1.
        int value = (short) (id & 0xFFFF);
        if (id == 0) {
            if (primary) {
                keys.press(KeyInput.SELECT);
            }
            return;
        }
        // Under keys 0 and 0x10000, only values 16 and 18 do anything.
        if (key == 0 || key == 0x10000) {
            if (value == 16) {
                keys.press(KeyInput.LEFT);
            } else if (value == 18) {
                keys.press(KeyInput.RIGHT);
            }
            return;
        }
        if (key == 0x20000) {
            // Example: with the cursor at 3, a tap on 0x20003 presses SELECT, while a tap on
            // 0x20005 calls setValue(0x20005, 5). The whole id is passed, so its key index is 2.
            if (primary && form.getValue(0x20000, -1) == value) {
                keys.press(KeyInput.SELECT);
            } else {
                form.setValue(id, value);
            }
            return;
        }
        if (o != null && o.slider != null && primary) {
            int[] s = o.slider; // absX, absY, width, min, steps
            int steps = Math.max(1, s[4]);
            int width = Math.max(1, s[2]);
            // Example: absX 40, width 100, min 1, steps 5, tap at x 95 gives 55 * 5 / 100 = 2, so
            // the value is 3. Taps beyond either end clamp to step 0 or steps - 1.
            int step = Math.max(0, Math.min(steps - 1, (x - s[0]) * steps / width));
            form.setValue(id, s[3] + step);
            return;
        }
        if (key == 0x40000 && o != null && o.scroll != null && primary) {
            int total = o.scroll[0];
            int visible = o.scroll.length > 1 ? o.scroll[1] : 1;
            int max = Math.max(0, total - visible);
            // Example: total 20, visible 5, so max is 15; with area y 40, h 61 and a tap at y 70,
            // 30 * 15 / 60 = 7.5 rounds to 8. Dividing by h - 1 maps the bottom row to max.
            int offset = a.h > 0 ? Math.round((float) (y - a.y) * max / Math.max(1, a.h - 1)) : 0;
            offset = Math.max(0, Math.min(max, offset));
            form.setValue(id, offset);
            if (o.scroll.length > 2 && o.scroll[2] != 0) {
                int cursor = form.getValue(o.scroll[2], 0);
                // A cursor key in scroll[2] that falls outside the new visible window moves to its
                // first row.
                if (cursor < offset || cursor >= offset + visible) {
                    form.setValue(o.scroll[2], offset);
                }
            }
            return;
        }
        // Any other keyed id stores its lower value: 0x70002 calls setValue(0x70002, 2), which the
        // base keeps in system.values[7].
        form.setValue(id, value);
    }
}
