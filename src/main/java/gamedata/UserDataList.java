/*
 * Serializable wrapper around a raw list of user records; getUserData returns the same list it was
 * built with.
 */
package gamedata;

import java.io.Serializable;
import java.util.ArrayList;

public class UserDataList implements Serializable {
    private final ArrayList userData;

    public UserDataList(ArrayList userData) {
        this.userData = userData;
    }

    public ArrayList getUserData() {
        return userData;
    }
}
