/*
 * Reads game data tables from the classpath under /data/. lines drops the BOM, blank lines and
 * comments; rows splits each line into tab fields; the helpers turn single fields, comma lists and
 * colon pairs into numbers. A missing file or read error becomes an IllegalStateException, and a
 * bad number surfaces as NumberFormatException from the parse calls.
 */
package core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * ゲームデータ(src/main/resources/data/*.tsv)の読み込み。
 * A data file is UTF-8 text, one record per line, fields separated by tabs. Blank lines and lines
 * starting with '#' are skipped. In number lists '-' or an empty field means none.
 */
final class DataLoader {
    private DataLoader() {
    }

    /** The lines of a data file, without comments and blank lines. */
    static Vector lines(String name) {
        Vector result = new Vector();
        // The leading slash makes the name resolve from the classpath root, not GameState's
        // package.
        InputStream in = GameState.class.getResourceAsStream("/data/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data file: " + name);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Without this, the first line's first field would carry the invisible mark, and a
                // '#' on line one would not be seen as a comment.
                if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
                // Whitespace-only lines are skipped, but a line with spaces before '#' is kept,
                // since only the first character is checked.
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                result.addElement(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file: " + name, e);
        }
        return result;
    }

    /** The records of a data file, each split on tabs (empty fields kept). */
    static Vector rows(String name) {
        Vector lines = lines(name);
        Vector result = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            // Limit -1 keeps trailing empty fields: "a\t\t" becomes {"a", "", ""} instead of a
            // shorter row.
            result.addElement(((String) lines.elementAt(i)).split("\t", -1));
        }
        return result;
    }

    static String field(String[] row, int index) {
        // A short row reads as empty past its end, so integer gives 0 for a missing column.
        return index < row.length ? row[index] : "";
    }

    static int integer(String[] row, int index) {
        String s = field(row, index).trim();
        if (s.length() == 0 || s.equals("-")) {
            return 0;
        }
        // Any other text, such as "abc", throws NumberFormatException.
        return Integer.parseInt(s);
    }

    static long longValue(String[] row, int index) {
        String s = field(row, index).trim();
        if (s.length() == 0 || s.equals("-")) {
            return 0L;
        }
        return Long.parseLong(s);
    }

    /** "1,2,3" → {1,2,3}; "-" or "" → {}. */
    static int[] ints(String s) {
        s = s.trim();
        if (s.length() == 0 || s.equals("-")) {
            return new int[0];
        }
        // An empty element such as the middle of "1,,2" throws, since "" cannot be parsed.
        String[] parts = s.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    /** "1:2,3:4" → {{1,2},{3,4}}; "-" or "" → {}. */
    static int[][] pairs(String s) {
        s = s.trim();
        if (s.length() == 0 || s.equals("-")) {
            return new int[0][];
        }
        String[] parts = s.split(",");
        int[][] result = new int[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            // The colon becomes a comma so ints can parse it: "1:2" gives {1, 2}, a part without a
            // colon gives one element, and "-" gives an empty array.
            result[i] = ints(parts[i].replace(':', ','));
        }
        return result;
    }
}
