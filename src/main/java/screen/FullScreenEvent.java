/*
 * Holds an immutable pair: an int type code and whether the view opened or closed.
 */
package screen;

/**
 * Posted on the bus when a full-screen picture view opens or closes.
 */
public class FullScreenEvent {

    public final int type;
    public final boolean opened;

    public FullScreenEvent(int type, boolean opened) {
        this.type = type;
        this.opened = opened;
    }
}
