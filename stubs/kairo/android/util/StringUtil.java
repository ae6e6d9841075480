// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
//
// transform() decodes NOTHING: it returns its text as given.
package kairo.android.util;

import java.util.ArrayList;
import java.util.List;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** Splits on every occurrence of {@code sep}; empty fields are kept ("a\t\tb" gives 3). */
    public static String[] split(String s, String sep) {
        if (s == null) {
            return new String[0];
        }
        List<String> out = new ArrayList<>();
        if (sep == null || sep.isEmpty()) {
            out.add(s);
            return out.toArray(new String[0]);
        }
        int from = 0;
        while (true) {
            int at = s.indexOf(sep, from);
            if (at < 0) {
                out.add(s.substring(from));
                break;
            }
            out.add(s.substring(from, at));
            from = at + sep.length();
        }
        return out.toArray(new String[0]);
    }

    /**
     * Splits on a (possibly multi-character) separator, like {@link #split}. The three flags
     * (false in every call) are accepted and ignored.
     */
    public static String[] tokenize(String s, String sep, boolean a, boolean b, boolean c) {
        return split(s, sep);
    }

    /** Replaces every occurrence of {@code target}. */
    public static String replace(String s, String target, String replacement) {
        if (s == null || target == null || target.isEmpty()) {
            return s;
        }
        return s.replace(target, replacement == null ? "null" : replacement);
    }

    /** Fills {@code <0>}, {@code <1>}, ... with the tab-separated values of {@code tabArgs}. */
    public static String format(String template, String tabArgs) {
        if (template == null) {
            return null;
        }
        if (tabArgs == null) {
            return template;
        }
        String[] args = split(tabArgs, "\t");
        String out = template;
        for (int i = args.length - 1; i >= 0; i--) {
            out = replace(out, "<" + i + ">", args[i]);
        }
        return out;
    }

    /** Joins two strings. */
    public static String combine(String a, String b) {
        return String.valueOf(a) + String.valueOf(b);
    }

    /** Decodes NOTHING: returns {@code data} as given; the key is ignored. */
    public static String transform(String data, Object key) {
        return data;
    }
}
