/*
 * Immutable event holding the app and game that a top-bar action belongs to, plus the action code.
 */
package game;

/**
 * Game navigation from the top bar: action 1 back, 3 menu opened, 4 level button, 6 record back.
 */
public class GameEvent {
    public final int appId;
    public final int gameId;
    public final int action;

    /**
     * Fills both appId and gameId with the one id.
     */
    public GameEvent(int id, int action) {
        this(id, id, action);
    }

    public GameEvent(int appId, int gameId, int action) {
        this.appId = appId;
        this.gameId = gameId;
        this.action = action;
    }
}
