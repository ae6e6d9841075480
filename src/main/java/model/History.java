/*
 * Appends {areaId, result} int pairs to a raw Vector, keeping the order in which they were added.
 */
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
}
