/*
 * An immutable event payload; subscribers read its type, which is fixed at construction.
 */
package model;

/**
 * An event-bus message with a type; type 9 tells the splash screen to continue start-up.
 */
public class MessageEvent {
    private final int type;

    public MessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
