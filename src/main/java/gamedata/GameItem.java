/*
 * Serializable value naming one screen by its game-type number, as read from the Levels table.
 */
package gamedata;

import java.io.Serializable;

/**
 * One screen of the alphabet course, by game type.
 */
public class GameItem implements Serializable {
    private final int type;

    public GameItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
