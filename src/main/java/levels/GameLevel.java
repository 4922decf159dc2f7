/*
 * A mutable holder for one game type number; because it is Serializable, it can travel in bundles
 * and intents.
 */
package levels;

import java.io.Serializable;

/**
 * One level of a grammar-rules run, by game type.
 */
public class GameLevel implements Serializable {
    private int type;

    public GameLevel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
