/*
 * Serializable holder that lets a list of results be passed as one extra; the given list is stored
 * and returned without copying.
 */
package results;

import java.io.Serializable;
import java.util.ArrayList;

public class GameResultList implements Serializable {
    private final ArrayList<GameResult> results;

    public GameResultList(ArrayList<GameResult> results) {
        this.results = results;
    }

    public ArrayList<GameResult> getResults() {
        return results;
    }
}
