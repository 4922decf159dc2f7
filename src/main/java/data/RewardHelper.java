/*
 * Two public counters that start at 0 and that callers add to directly.
 */
package data;

/**
 * Bees and flowers a game has handed out in this session, kept for its result screen.
 */
public class RewardHelper {
    public int bees;
    public int flowers;
}
