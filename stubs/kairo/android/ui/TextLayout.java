// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text out in lines (package-private helper of Graphics and TextBox). Lines break at
 * {@code \n} and {@code <br>} and, when a width is given, where the next character would not
 * fit (at a space for Latin words when there is one). Markup understood: {@code <co=RRGGBB>}
 * ... {@code </co>} colours the text between; {@code <po=..>}, {@code </po>} are dropped.
 * Any other {@code <...>} stays as text.
 */
final class TextLayout {
    static final class Run {
        final String text;
        final int color; // -1 = the current colour

        Run(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    static final class Line {
        final List<Run> runs = new ArrayList<>();
        float width;
        int chars;
    }

    private TextLayout() {
    }

    /** One character with its colour. */
    private static final class Ch {
        final char c;
        final int color;

        Ch(char c, int color) {
            this.c = c;
            this.color = color;
        }
    }

    private static List<List<Ch>> paragraphs(String text, boolean markup) {
        List<List<Ch>> paras = new ArrayList<>();
        List<Ch> cur = new ArrayList<>();
        paras.add(cur);
        int color = -1;
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            if (c == '<' && markup) {
                int end = text.indexOf('>', i);
                if (end > i) {
                    String tag = text.substring(i + 1, end).trim().toLowerCase();
                    if (tag.equals("br")) {
                        cur = new ArrayList<>();
                        paras.add(cur);
                        i = end;
                        continue;
                    }
                    if (tag.startsWith("co=")) {
                        try {
                            color = Integer.parseInt(tag.substring(3).replace("#", "").trim(), 16) & 0xFFFFFF;
                        } catch (NumberFormatException e) {
                            color = -1;
                        }
                        i = end;
                        continue;
                    }
                    if (tag.equals("/co")) {
                        color = -1;
                        i = end;
                        continue;
                    }
                    if (tag.startsWith("po=") || tag.equals("/po")) {
                        i = end;
                        continue;
                    }
                }
            }
            if (c == '\r') {
                continue;
            }
            if (c == '\n') {
                cur = new ArrayList<>();
                paras.add(cur);
                continue;
            }
            cur.add(new Ch(c, color));
        }
        return paras;
    }

    /** Lays the text out; maxWidth <= 0 means no wrapping. */
    static List<Line> layout(String text, Font font, float maxWidth, boolean markup) {
        List<Line> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        for (List<Ch> para : paragraphs(text, markup)) {
            int start = 0;
            int n = para.size();
            if (n == 0) {
                lines.add(new Line());
                continue;
            }
            while (start < n) {
                int end = start;
                float w = 0F;
                int lastSpace = -1;
                while (end < n) {
                    float cw = font.stringWidth(String.valueOf(para.get(end).c));
                    if (maxWidth > 0 && end > start && w + cw > maxWidth) {
                        break;
                    }
                    if (para.get(end).c == ' ') {
                        lastSpace = end;
                    }
                    w += cw;
                    end++;
                }
                if (end < n && lastSpace > start && isLatin(para.get(end).c)) {
                    end = lastSpace + 1;
                }
                lines.add(build(para, start, end, font));
                start = end;
                // a line does not start with the space it broke at
                while (start < n && para.get(start).c == ' ' && end < n) {
                    start++;
                }
            }
        }
        return lines;
    }

    private static boolean isLatin(char c) {
        return c < 0x2000 && c != ' ';
    }

    private static Line build(List<Ch> para, int from, int to, Font font) {
        Line line = new Line();
        StringBuilder sb = new StringBuilder();
        int color = Integer.MIN_VALUE;
        for (int i = from; i < to; i++) {
            Ch ch = para.get(i);
            if (ch.color != color && sb.length() > 0) {
                line.runs.add(new Run(sb.toString(), color));
                sb.setLength(0);
            }
            color = ch.color;
            sb.append(ch.c);
        }
        if (sb.length() > 0) {
            line.runs.add(new Run(sb.toString(), color));
        }
        line.chars = to - from;
        for (Run r : line.runs) {
            line.width += font.stringWidth(r.text);
        }
        return line;
    }

    static int chars(List<Line> lines) {
        int n = 0;
        for (Line l : lines) {
            n += l.chars;
        }
        return n;
    }

    /**
     * Draws the lines, the first one's top at y. hAlign: 0 left of x, 1 centred on x, 2 right of x.
     * Only the first maxChars characters are drawn (negative: all).
     */
    static void draw(Graphics g, List<Line> lines, Font font, float x, float y, int pitch, int hAlign, int maxChars) {
        int left = maxChars < 0 ? Integer.MAX_VALUE : maxChars;
        float ly = y;
        for (Line line : lines) {
            if (left <= 0) {
                break;
            }
            float lx = hAlign == 1 ? x - line.width / 2F : hAlign == 2 ? x - line.width : x;
            for (Run r : line.runs) {
                if (left <= 0) {
                    break;
                }
                String t = r.text.length() > left ? r.text.substring(0, left) : r.text;
                left -= t.length();
                g.text(t, font, lx, ly, r.color);
                lx += font.stringWidth(t);
            }
            ly += pitch;
        }
    }
}
