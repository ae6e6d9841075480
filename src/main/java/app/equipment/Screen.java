/*
 * Keeps a process-wide list of touch-feedback sprites: spawn adds to it and the Board ages and
 * paints it each frame. Size helpers pass through the application's fixed width and height, and
 * findElement looks up touch areas in the registry. Every access to the effect list holds its
 * lock.
 */
package app.equipment;

import java.util.ArrayList;
import java.util.List;

import draw.EffectSprite;
import kairo.android.input.Element;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import touch.TouchArea;

/**
 * The game's screen: 240x240 pixels, no side margins. An instance holds the list scrollers the
 * game updates; the static part spawns touch-feedback effects and finds registered touch areas.
 */
public class Screen {
    /**
     * Static, so it is shared by every Screen instance and by the static spawn.
     */
    private static final List<EffectSprite> EFFECTS = new ArrayList<>();

    /** The smooth scrollers of the lists, updated by the game once per frame. */
    public core.Scroller[] scrollers;

    public static int getWidth() {
        return IApplication.WIDTH;
    }

    public static int getHeight() {
        return IApplication.HEIGHT;
    }

    /** Width of the margin on each side (none). */
    public static int marginX() {
        return 0;
    }

    /** Starts a touch-feedback effect at (x, y) (absolute); kind, variant and src (the touched area) do not change its look. */
    public static EffectSprite spawn(int kind, int x, int y, int variant, Element src) {
        // Only x and y shape the sprite; the other arguments are not used here.
        EffectSprite s = new EffectSprite(x, y);
        synchronized (EFFECTS) {
            EFFECTS.add(s);
        }
        return s;
    }

    /** The touch area of this kind and id registered in the last painted frame, or null. */
    public static Element findElement(int kind, int id) {
        return TouchArea.getInstance().find(kind, id);
    }

    /** Ages the effects (once per frame, by the Board). */
    static void updateEffects() {
        synchronized (EFFECTS) {
            // Walking backwards lets remove(i) happen without skipping the next effect.
            for (int i = EFFECTS.size() - 1; i >= 0; i--) {
                EffectSprite s = EFFECTS.get(i);
                s.update();
                if (s.isDone()) {
                    EFFECTS.remove(i);
                }
            }
        }
    }

    /** Draws the effects over the forms (by the Board). */
    static void paintEffects(Graphics g) {
        synchronized (EFFECTS) {
            for (EffectSprite s : EFFECTS) {
                s.paint(g);
            }
        }
    }
}
