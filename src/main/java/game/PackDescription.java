/*
 * Immutable pair of strings that can travel in a Bundle. writeToParcel stores title then text, and
 * CREATOR reads them back in that order.
 */
package game;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Title and text of a word pack, shown by DescriptionFragment.
 */
public class PackDescription implements Parcelable {
    public final String title;
    public final String text;

    public PackDescription(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
    }

    public static final Creator<PackDescription> CREATOR = new Creator<PackDescription>() {
        @Override
        public PackDescription createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString gives the title.
            // Swapping the writes in writeToParcel would swap the fields.
            return new PackDescription(in.readString(), in.readString());
        }

        @Override
        public PackDescription[] newArray(int size) {
            return new PackDescription[size];
        }
    };
}
