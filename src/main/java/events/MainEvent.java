package events;

/**
 * A bus event for the main screen; the flag says what happened (3: a guest chose to sign up).
 */
public class MainEvent {

    private final int flag;

    public MainEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
