/*
 * An immutable message that carries one action code to the sequence game.
 */
package managers;

/**
 * Sequence game request from its top bar; 1 toggles the sound.
 */
public class SequenceEvent {
    public final int action;

    public SequenceEvent(int action) {
        this.action = action;
    }
}
