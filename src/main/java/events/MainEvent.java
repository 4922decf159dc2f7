package events;

/**
 * App-wide event carrying an int flag (for example 24 = game progress full, 18 = offline exit,
 * 44 = final or summary screen opened).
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
