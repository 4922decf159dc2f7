/*
 * Immutable message pairing an action code with the request code whose permission was granted.
 */
package game;

/**
 * A runtime permission was granted for the given request code.
 */
public class PermissionEvent {
    public final int action;
    public final int requestCode;

    public PermissionEvent(int action, int requestCode) {
        this.action = action;
        this.requestCode = requestCode;
    }
}
