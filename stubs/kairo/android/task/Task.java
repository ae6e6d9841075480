// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.task;

/**
 * Base of everything the form stack holds. The type tells forms apart (4 = CommandMenu).
 */
public class Task {
    private final int type;

    public Task(int type) {
        this.type = type;
    }

    /** The type given to the constructor. */
    public int getType() {
        return type;
    }
}
