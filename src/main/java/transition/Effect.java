/*
 * Holds mutable settings whose setters return this so they can be chained.
 */
package transition;

/**
 * A fade effect's duration and direction (IN = appear, OUT = disappear).
 */
public class Effect {
    /**
     * Package-private so ViewTransition reads it directly. The defaults are 300 ms and IN.
     */
    long duration = 300L;
    Direction direction = Direction.IN;

    public Effect setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Effect setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }
}
