// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.util;

/**
 * Key for {@link StringUtil#transform}. The stand-in derives and decodes NOTHING: it returns the
 * name it was given, and transform ignores it.
 */
public final class KeyTable {
    private KeyTable() {
    }

    /** Decodes nothing: returns the name as given. */
    public static Object toKey(String name) {
        return name;
    }
}
