// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

import java.util.List;

/**
 * A box of wrapped text. The text is wrapped to the box width (less the margins) and breaks at
 * {@code \n} and {@code <br>}. A revealing box ({@code new TextBox()} given an interval) shows its text a few
 * characters per {@link #update()} until {@link #isFinished()}; {@link #showAll()} shows it at
 * once. A box made with {@code new TextBox(false)} shows everything at once and is paged with
 * {@link #draw(Graphics, float, float, int)}.
 *
 * Line pitch: the text size (12) plus the line spacing (6 unless {@link #setSpacing} says
 * otherwise), so 18 px. {@link #getHeight()} is lines * pitch - spacing.
 */
public class TextBox {
    /** Characters revealed per update. */
    public static final int REVEAL_SPEED = 2;

    private final boolean reveal;
    private float width = 200F;
    private float height = -1F;
    private String text = "";
    private int textColor = Graphics.rgb(30, 30, 30);
    private int maxLines;
    private int margin;
    private int spacing = 6;
    private int interval;
    private List<TextLayout.Line> lines;
    private int total;
    private int shown;

    public TextBox() {
        this(true);
    }

    public TextBox(boolean reveal) {
        this.reveal = reveal;
    }

    public void setSize(float w, float h) {
        this.width = w;
        this.height = h;
        lines = null;
    }

    /** New text; a revealing box starts showing it from the beginning. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        lines = null;
        layout();
        shown = reveal && interval > 0 ? 0 : total;
    }

    public void setTextColor(int rgb) {
        this.textColor = rgb;
    }

    /** Lines visible at once (0 = as many as the height allows). */
    public void setMaxLines(int n) {
        this.maxLines = n;
    }

    /** Space kept free on the left and right of the text. */
    public void setMargin(int px) {
        this.margin = px;
        lines = null;
    }

    /** Extra space between lines. */
    public void setSpacing(int px) {
        this.spacing = px;
    }

    /** Set before setText, it makes a box reveal; the stand-in does not advance pages by time. */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /** Wraps the text to the width. */
    public void layout() {
        if (lines == null) {
            lines = TextLayout.layout(text, Font.of(0), width - 2 * margin, true);
            total = TextLayout.chars(lines);
            if (!reveal || shown > total) {
                shown = total;
            }
        }
    }

    private int pitch() {
        return Font.DEFAULT_SIZE + spacing;
    }

    /** Height of the laid-out text in pixels. */
    public int getHeight() {
        layout();
        return Math.max(0, lines.size() * pitch() - spacing);
    }

    /** Reveals the next characters. */
    public void update() {
        layout();
        if (shown < total) {
            shown = Math.min(total, shown + REVEAL_SPEED);
        }
    }

    public boolean isFinished() {
        layout();
        return shown >= total;
    }

    public void showAll() {
        layout();
        shown = total;
    }

    /** Draws what is revealed; when it has more lines than fit, the last ones. */
    public void draw(Graphics g, float x, float y) {
        layout();
        int visible = visibleLines();
        int shownLines = 0;
        int left = shown;
        for (TextLayout.Line l : lines) {
            if (left <= 0 && shownLines > 0) {
                break;
            }
            shownLines++;
            left -= l.chars;
        }
        int first = Math.max(0, shownLines - visible);
        int skipped = 0;
        for (int i = 0; i < first; i++) {
            skipped += lines.get(i).chars;
        }
        List<TextLayout.Line> part = lines.subList(first, Math.min(lines.size(), first + visible));
        g.setColor(textColor);
        TextLayout.draw(g, part, Font.of(0), x + margin, y, pitch(), 0, shown - skipped);
    }

    /** Draws the whole text moved up by {@code scrollY} pixels, clipped to the box. */
    public void draw(Graphics g, float x, float y, int scrollY) {
        layout();
        float h = height > 0 ? height : getHeight();
        g.setClip(x, y, width, h);
        g.setColor(textColor);
        TextLayout.draw(g, lines, Font.of(0), x + margin, y - scrollY, pitch(), 0, shown);
        g.resetClip();
    }

    private int visibleLines() {
        if (maxLines > 0) {
            return maxLines;
        }
        if (height > 0) {
            return Math.max(1, (int) ((height + spacing) / pitch()));
        }
        return Integer.MAX_VALUE;
    }

    // ---- one-shot text

    public static void drawText(Graphics g, String text, float x, float y, float w, float h, int color, int lineSpacing) {
        drawText(null, g, text, x, y, w, h, color, lineSpacing, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawText(Graphics g, String text, float x, float y, float w, float h, int color, int lineSpacing, int anchor) {
        drawText(null, g, text, x, y, w, h, color, lineSpacing, anchor);
    }

    /**
     * Wrapped text in the box (x, y, w, h); w or h below 0 means no box in that direction (no
     * wrapping, and the anchor places the text around x or y). The anchor places it in the box:
     * 2 centres each line, 4 right-aligns, 32 centres the block vertically, 64 puts it at the bottom.
     */
    public static void drawText(TextStyle style, Graphics g, String text, float x, float y, float w, float h, int color,
            int lineSpacing, int anchor) {
        Font font = style != null ? style.font() : Font.of(0);
        if (style != null) {
            x += style.offsetX();
            y += style.offsetY();
        }
        List<TextLayout.Line> lines = TextLayout.layout(text == null ? "" : text, font, w, true);
        int pitch = font.getSize() + lineSpacing;
        float blockHeight = lines.size() * pitch - lineSpacing;
        int hz = anchor & 0x0F;
        int vt = anchor & 0xF0;
        int align = 0;
        float ax = x;
        if (hz == Graphics.HCENTER) {
            align = 1;
            ax = w >= 0 ? x + w / 2F : x;
        } else if (hz == Graphics.RIGHT) {
            align = 2;
            ax = w >= 0 ? x + w : x;
        }
        float ay = y;
        if (vt == Graphics.VCENTER) {
            ay = h >= 0 ? y + (h - blockHeight) / 2F : y - blockHeight / 2F;
        } else if (vt == Graphics.BOTTOM) {
            ay = h >= 0 ? y + h - blockHeight : y - blockHeight;
        }
        int old = g.getColor();
        g.setColor(color);
        TextLayout.draw(g, lines, font, ax, ay, pitch, align, -1);
        g.setColor(old);
    }
}
