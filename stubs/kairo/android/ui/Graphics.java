// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Draws with java.awt onto the game's screen image (240x240).
 *
 * Coordinates are relative to the translation ({@link #setTranslate}). Anchors of the text calls:
 * the low four bits place x (1 left, 2 centre, 4 right; 0 = left), the next four place y
 * (16 top, 32 centre, 64 bottom; 0 = top). So 2 centres, 4 right-aligns, 17 is left/top and 34
 * centres both ways. Without an anchor, (x, y) is the top-left corner of the text.
 */
public class Graphics {
    public static final int LEFT = 1;
    public static final int HCENTER = 2;
    public static final int RIGHT = 4;
    public static final int TOP = 16;
    public static final int VCENTER = 32;
    public static final int BOTTOM = 64;

    private final BufferedImage image;
    private final Graphics2D g2;
    private int color;
    private int alpha = 255;
    private int translateX;
    private int translateY;

    /** A Graphics drawing onto the given image. */
    public Graphics(BufferedImage image) {
        this.image = image;
        this.g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        reset();
    }

    /** Back to the state of a new frame: no translation, no clip, opaque black. */
    public void reset() {
        translateX = 0;
        translateY = 0;
        g2.setClip(null);
        alpha = 255;
        g2.setComposite(AlphaComposite.SrcOver);
        setColor(0);
    }

    /** Fills the whole image (ignoring translation and clip). */
    public void clear(int rgb) {
        java.awt.Shape clip = g2.getClip();
        g2.setClip(null);
        g2.setComposite(AlphaComposite.Src);
        g2.setColor(new Color(rgb & 0xFFFFFF));
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.setComposite(alpha >= 255 ? AlphaComposite.SrcOver : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255F));
        g2.setClip(clip);
        applyColor();
    }

    /** Packs a colour. */
    public static int rgb(int r, int g, int b) {
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
        applyColor();
    }

    public void setColor(int r, int g, int b) {
        setColor(rgb(r, g, b));
    }

    /** The current colour. */
    public int getColor() {
        return color;
    }

    private void applyColor() {
        g2.setColor(new Color(color));
    }

    private static int px(float v) {
        return (int) Math.floor(v);
    }

    public void fillRect(float x, float y, float w, float h) {
        int x0 = px(translateX + x);
        int y0 = px(translateY + y);
        int x1 = px(translateX + x + w);
        int y1 = px(translateY + y + h);
        if (x1 > x0 && y1 > y0) {
            g2.fillRect(x0, y0, x1 - x0, y1 - y0);
        }
    }

    public void drawRect(float x, float y, float w, float h) {
        int x0 = px(translateX + x);
        int y0 = px(translateY + y);
        g2.drawRect(x0, y0, px(translateX + x + w) - x0, px(translateY + y + h) - y0);
    }

    public void drawLine(float x1, float y1, float x2, float y2) {
        g2.drawLine(px(translateX + x1), px(translateY + y1), px(translateX + x2), px(translateY + y2));
    }

    public void fillEllipse(float x, float y, float w, float h) {
        int x0 = px(translateX + x);
        int y0 = px(translateY + y);
        g2.fillOval(x0, y0, px(translateX + x + w) - x0, px(translateY + y + h) - y0);
    }

    public void drawEllipse(float x, float y, float w, float h) {
        int x0 = px(translateX + x);
        int y0 = px(translateY + y);
        g2.drawOval(x0, y0, px(translateX + x + w) - x0, px(translateY + y + h) - y0);
    }

    // ---- text

    public void drawString(String s, float x, float y) {
        drawString(s, x, y, 0);
    }

    public void drawString(String s, float x, float y, int anchor) {
        drawText(s, Font.of(0), x, y, anchor, false);
    }

    public void drawString(TextStyle style, String s, float x, float y) {
        drawString(style, s, x, y, 0);
    }

    public void drawString(TextStyle style, String s, float x, float y, int anchor) {
        drawText(s, style.font(), x + style.offsetX(), y + style.offsetY(), anchor, false);
    }

    /** Text with markup ({@code <co=RRGGBB>..</co>}, {@code \n}, {@code <br>}). */
    public void drawRichText(TextStyle style, String s, float x, float y) {
        drawText(s, style.font(), x + style.offsetX(), y + style.offsetY(), 0, true);
    }

    public void drawRichText(String s, float x, float y, int anchor) {
        drawText(s, Font.of(0), x, y, anchor, true);
    }

    /** A number, placed with the anchor like a string. */
    public void drawNumber(long value, float x, float y, int anchor) {
        drawString(Long.toString(value), x, y, anchor);
    }

    private void drawText(String s, Font font, float x, float y, int anchor, boolean markup) {
        if (s == null) {
            s = "null";
        }
        List<TextLayout.Line> lines = TextLayout.layout(s, font, -1F, markup);
        int pitch = lineHeight(font);
        float total = lines.size() * pitch - (pitch - font.getSize());
        int vertical = anchor & 0xF0;
        if (vertical == VCENTER) {
            y -= total / 2F;
        } else if (vertical == BOTTOM) {
            y -= total;
        }
        int horizontal = anchor & 0x0F;
        int align = horizontal == HCENTER ? 1 : horizontal == RIGHT ? 2 : 0;
        TextLayout.draw(this, lines, font, x, y, pitch, align, -1);
    }

    /** Distance between two lines of text of this font without extra spacing. */
    static int lineHeight(Font font) {
        return font.getSize() + 2;
    }

    /** Draws one run of text, its top-left at (x, y) relative to the translation. */
    void text(String s, Font font, float x, float y, int runColor) {
        if (s.isEmpty()) {
            return;
        }
        if (runColor >= 0) {
            g2.setColor(new Color(runColor));
        }
        g2.setFont(font.awt());
        float top = translateY + y;
        // the glyph box of the size is centred on the em box: ascent part of it above the baseline
        float baseline = top + (font.getSize() * font.ascent() / (font.ascent() + font.descent()));
        g2.drawString(s, translateX + x, baseline);
        if (runColor >= 0) {
            applyColor();
        }
    }

    /** Metrics of the default text size. */
    public Font getFont() {
        return Font.of(0);
    }

    // ---- clip, blend, translation

    /** Replaces the clip with this rectangle (relative to the current translation). */
    public void setClip(float x, float y, float w, float h) {
        int x0 = px(translateX + x);
        int y0 = px(translateY + y);
        g2.setClip(x0, y0, Math.max(0, px(translateX + x + w) - x0), Math.max(0, px(translateY + y + h) - y0));
    }

    /** No clip. */
    public void resetClip() {
        g2.setClip(null);
    }

    /**
     * Semi-transparent drawing: {@code alpha} 0..255 (255 opaque) applies to what is drawn next.
     * The mode and the third value are accepted and ignored.
     */
    public void setBlend(int mode, int alpha, int unused) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        g2.setComposite(this.alpha >= 255 ? AlphaComposite.SrcOver
                : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.alpha / 255F));
    }

    public int getTranslateX() {
        return translateX;
    }

    public int getTranslateY() {
        return translateY;
    }

    /** Sets the origin (absolute, not added to the current one). */
    public void setTranslate(int x, int y) {
        translateX = x;
        translateY = y;
    }
}
