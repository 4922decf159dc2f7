/*
 * Carries one int status code, set once in the constructor and never changed.
 */
package status;

/**
 * The result of a status update (for example the store's purchase state), sent on the EventBus.
 */
public class StatusEvent {
    /**
     * A boxed Integer, so comparing it with getStatus unboxes it.
     */
    public static final Integer COMPLETED = 1;

    private final int status;

    public StatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
