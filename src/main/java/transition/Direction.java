/*
 * Lists the two directions a fade can take.
 */
package transition;

public enum Direction {
    IN, OUT
}
