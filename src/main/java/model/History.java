package model;

import java.util.Vector;

/**
 * 勧誘の記録。Each entry is {areaId, result}: 0 refused, 1 recruited.
 */
public final class History {
    public Vector entries = new Vector();

    public void add(int areaId, int result) {
        entries.addElement(new int[] {areaId, result});
    }

    /** How many times the result was recorded for the area. */
    public int count(int areaId, int result) {
        int n = 0;
        for (int i = 0; i < entries.size(); i++) {
            int[] e = (int[]) entries.elementAt(i);
            if (e[0] == areaId && e[1] == result) {
                n++;
            }
        }
        return n;
    }
}
