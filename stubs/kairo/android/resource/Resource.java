// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.resource;

/**
 * A bitmap resource for a sprite sheet. The stand-in loads nothing, so it holds nothing.
 */
public final class Resource {
}
