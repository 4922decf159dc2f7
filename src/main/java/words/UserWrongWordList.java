/*
 * Wraps a raw ArrayList so it can travel as one Serializable object. The list is kept as given and
 * returned as is, so changes made through it are seen by every holder.
 */
package words;

import java.io.Serializable;
import java.util.ArrayList;

public class UserWrongWordList implements Serializable {
    private final ArrayList wrongWords;

    public UserWrongWordList(ArrayList wrongWords) {
        this.wrongWords = wrongWords;
    }

    public ArrayList getWrongWords() {
        return wrongWords;
    }
}
