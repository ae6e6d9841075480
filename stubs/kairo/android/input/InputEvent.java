// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.input;

/**
 * A touch on a registered area. {@code action}: 1 press, 2 release, 5 completed tap (press and
 * release on the same area).
 */
public class InputEvent {
    public static final int PRESS = 1;
    public static final int RELEASE = 2;
    public static final int TAP = 5;

    public Element element;
    public int action;

    public InputEvent(Element element, int action) {
        this.element = element;
        this.action = action;
    }
}
