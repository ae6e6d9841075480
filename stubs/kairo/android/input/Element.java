// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.input;

/**
 * A registered touch area as seen in an input event: its kind, its id and its position on the
 * screen (absolute pixels of the 240x240 screen, top-left corner of the area).
 */
public class Element {
    public int type;
    public int id;
    public int x;
    public int y;

    public Element(int type, int id, int x, int y) {
        this.type = type;
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
