/*
 * Immutable event with two public final fields: an action code and the request-code offset of the
 * game that asked.
 */
package practice;

/**
 * Microphone permission granted: action 1, with the request-code offset of the asking game.
 */
public class MicrophoneEvent {
    public final int action;
    public final int requestOffset;

    public MicrophoneEvent(int action, int requestOffset) {
        this.action = action;
        this.requestOffset = requestOffset;
    }
}
