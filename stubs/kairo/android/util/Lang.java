// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.util;

/**
 * Language of the running game. The stand-in always runs in Japanese, the language the game's
 * texts are written in, so translating gives the text back unchanged.
 */
public final class Lang {
    private Lang() {
    }

    public static boolean isJapanese() {
        return true;
    }

    /** The text for the current language: in Japanese, the text as given. */
    public static String translate(String text) {
        return text;
    }

    /** Whether names take an honorific suffix (Japanese: yes). */
    public static boolean usesHonorific() {
        return isJapanese();
    }
}
