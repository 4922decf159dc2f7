/*
 * Parcelable wrapper that carries a list of word ids between screens. The list is written whole
 * and read back into a new ArrayList.
 */
package game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Word ids handed to a game in the "listWordsID" extra.
 */
public class WordsList implements Parcelable {
    private final ArrayList<Integer> ids;

    public WordsList(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    /**
     * Returns the held list itself, raw-typed, so changes made by the caller show in this object.
     */
    public ArrayList getIds() {
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(ids);
    }

    public static final Creator<WordsList> CREATOR = new Creator<WordsList>() {
        @Override
        public WordsList createFromParcel(Parcel in) {
            ArrayList<Integer> ids = new ArrayList<>();
            // Integer's class loader is enough because the list holds only boxed ints. The
            // receiver gets a new list, not the sender's instance.
            in.readList(ids, Integer.class.getClassLoader());
            return new WordsList(ids);
        }

        @Override
        public WordsList[] newArray(int size) {
            return new WordsList[size];
        }
    };
}
