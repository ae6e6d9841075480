// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.util.HashMap;
import java.util.Map;

/**
 * Text metrics of one font size. The glyphs come from a Japanese-capable AWT font found on the
 * machine (IPA Gothic from the Debian package fonts-ipafont-gothic, or Noto Sans CJK from
 * fonts-noto-cjk, ...). When none is installed the logical font "Dialog" is used, which draws
 * Japanese as boxes but keeps every size and position.
 */
public class Font {
    /** Size in pixels of text drawn without a size. */
    public static final int DEFAULT_SIZE = 12;

    private static final String[] FAMILIES = {
        "IPAGothic", "IPAPGothic", "Noto Sans CJK JP", "Noto Sans JP", "Noto Sans Mono CJK JP",
        "VL Gothic", "VL PGothic", "TakaoGothic", "Droid Sans Fallback",
    };
    private static final String SAMPLE = "\u65e5\u672c\u8a9e\u3042\u30a2";
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private static final Map<Integer, Font> CACHE = new HashMap<>();
    private static String family;

    private final java.awt.Font awt;
    private final int size;

    private Font(int size) {
        this.size = size;
        this.awt = new java.awt.Font(family(), java.awt.Font.PLAIN, size);
    }

    /** The font of the given pixel size (0 or less: the default size). */
    public static synchronized Font of(int size) {
        if (size <= 0) {
            size = DEFAULT_SIZE;
        }
        Font f = CACHE.get(size);
        if (f == null) {
            f = new Font(size);
            CACHE.put(size, f);
        }
        return f;
    }

    /** The AWT family used for all text. */
    public static synchronized String family() {
        if (family == null) {
            family = java.awt.Font.DIALOG;
            try {
                String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
                java.util.Set<String> have = new java.util.HashSet<>(java.util.Arrays.asList(names));
                String found = null;
                for (String f : FAMILIES) {
                    if (have.contains(f) && canShowJapanese(f)) {
                        found = f;
                        break;
                    }
                }
                if (found == null) {
                    for (String f : names) {
                        if (canShowJapanese(f)) {
                            found = f;
                            break;
                        }
                    }
                }
                if (found != null) {
                    family = found;
                } else {
                    System.err.println("kairo stand-in: no Japanese font found"
                            + " (install fonts-ipafont-gothic); using " + family);
                }
            } catch (Throwable t) {
                // no font configuration at all: keep the logical font
            }
        }
        return family;
    }

    private static boolean canShowJapanese(String name) {
        return new java.awt.Font(name, java.awt.Font.PLAIN, 12).canDisplayUpTo(SAMPLE) == -1;
    }

    /** Pixel width of the text. */
    public float stringWidth(String s) {
        if (s == null || s.isEmpty()) {
            return 0F;
        }
        return (float) awt.getStringBounds(s, FRC).getWidth();
    }

    /** Pixel size. */
    public int getSize() {
        return size;
    }

    java.awt.Font awt() {
        return awt;
    }

    float ascent() {
        return awt.getLineMetrics(SAMPLE, FRC).getAscent();
    }

    float descent() {
        return awt.getLineMetrics(SAMPLE, FRC).getDescent();
    }
}
