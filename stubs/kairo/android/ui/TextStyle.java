// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

import java.util.HashMap;
import java.util.Map;

import kairo.android.util.Lang;

/**
 * A text style spec: {@code "size,dx,dy[,flag]"}, e.g. {@code "10,,+1"}. An empty size means the
 * default size; dx and dy are pixel nudges. The x nudges move labels for the longer texts of the
 * other languages, so they apply only when the game does not run in Japanese; the y nudge (which
 * lines a smaller size up with the default one) always applies. The flag is ignored.
 */
public class TextStyle {
    private static final Map<String, TextStyle> CACHE = new HashMap<>();

    public final int size;
    public final int dx;
    public final int dy;

    public TextStyle(int size, int dx, int dy) {
        this.size = size;
        this.dx = dx;
        this.dy = dy;
    }

    public static synchronized TextStyle parse(String spec) {
        if (spec == null) {
            spec = "";
        }
        TextStyle s = CACHE.get(spec);
        if (s == null) {
            String[] f = spec.split(",", -1);
            s = new TextStyle(num(f, 0), num(f, 1), num(f, 2));
            CACHE.put(spec, s);
        }
        return s;
    }

    private static int num(String[] f, int i) {
        if (i >= f.length) {
            return 0;
        }
        String t = f[i].trim();
        if (t.startsWith("+")) {
            t = t.substring(1);
        }
        if (t.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The font of this style. */
    public Font font() {
        return Font.of(size);
    }

    /** The x nudge in effect. */
    public int offsetX() {
        return Lang.isJapanese() ? 0 : dx;
    }

    /** The y nudge in effect. */
    public int offsetY() {
        return dy;
    }
}
