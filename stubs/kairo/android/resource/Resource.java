// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.resource;

/**
 * A bitmap resource for a sprite sheet. The stand-in loads nothing: it only remembers which
 * archive and id were asked for.
 */
public final class Resource {
    public final int archive;
    public final int id;

    public Resource(int archive, int id) {
        this.archive = archive;
        this.id = id;
    }
}
