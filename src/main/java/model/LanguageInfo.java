/*
 * An immutable pair of a language id and a status number. The status is kept as given, with no
 * check against the known values.
 */
package model;

/**
 * A course language and its purchase status (0, 1 and 3 are the statuses with no premium ad).
 */
public class LanguageInfo {
    private final int id;
    private final int status;

    public LanguageInfo(int id, int status) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
