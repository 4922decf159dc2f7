/*
 * Serializable wrapper that passes a list of GameItem screens as one value; getItems returns the
 * same list it was given.
 */
package gamedata;

import java.io.Serializable;
import java.util.ArrayList;

public class GameItemList implements Serializable {
    private final ArrayList<GameItem> items;

    public GameItemList(ArrayList<GameItem> items) {
        this.items = items;
    }

    public ArrayList<GameItem> getItems() {
        return items;
    }
}
