// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.resource;

/**
 * Looks up bitmap resources by archive and id. No art exists for the stand-in, so nothing is read
 * or decoded: the result is an empty resource.
 */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static Resource load(int archive, int id) {
        return new Resource();
    }
}
