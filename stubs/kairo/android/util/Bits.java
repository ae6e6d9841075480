// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.util;

/** Bit tests. */
public final class Bits {
    private Bits() {
    }

    /** True when any bit of {@code mask} is set in {@code value}. */
    public static boolean has(int value, int mask) {
        return (value & mask) != 0;
    }
}
