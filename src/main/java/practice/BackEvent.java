/*
 * Immutable event carrying one action code, read through getAction; the class itself gives the
 * codes no meaning.
 */
package practice;

/**
 * Back or exit request from a game's top bar; action 1 is the back button.
 */
public class BackEvent {
    private final int action;

    public BackEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
