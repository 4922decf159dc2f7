/*
 * Carries a flag, an optional argument and an optional time as one immutable EventBus event; the
 * shorter constructors fill in the "none" values.
 */
package events;

/**
 * A screen change or command for the main screen, sent on the EventBus. The flag says what to do
 * (MainActivity's switch lists them), action carries the flag's argument (-1 = none) and date an
 * optional time in milliseconds (0 = none).
 */
public class MainEvent {
    private final int flag;
    private final int action;
    private final long date;

    public MainEvent(int flag) {
        // For example new MainEvent(1) gives flag 1, action -1 and date 0.
        this(flag, -1, 0L);
    }

    public MainEvent(int flag, int action) {
        // Keeps the given action; date is set to 0, meaning none.
        this(flag, action, 0L);
    }

    public MainEvent(int flag, int action, long date) {
        this.flag = flag;
        this.action = action;
        this.date = date;
    }

    public int getFlag() {
        return flag;
    }

    public int getAction() {
        return action;
    }

    public long getDate() {
        return date;
    }
}
