// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

/**
 * The bitmap of a sprite sheet. No art exists for the stand-in, so it holds no pixels; it is only
 * stored and passed to {@link Sprite#draw}.
 */
public class Image {
    public Image() {
    }
}
