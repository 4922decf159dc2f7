/*
 * download decides from a local flag alone. If the "data_<languageId>" flag is set, the listener
 * is told the data exists; otherwise it receives the no-connection message as an error.
 */
package challenge;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvotix.japanese.R;

/**
 * The daily challenge's data and last play time, kept in the "challenge" SharedPreferences.
 * There is no network here, so data that is not on the device cannot be downloaded.
 */
public class ChallengeManager {
    /**
     * Must be set before download is called; with no listener set, download throws
     * NullPointerException.
     */
    private DownloadListener listener;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("challenge", Context.MODE_PRIVATE);
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(Context context, int languageId) {
        // Flags are kept per language: language 3 reads data_3, which defaults to false.
        if (prefs(context).getBoolean("data_" + languageId, false)) {
            listener.onDataExists();
        } else {
            listener.onError(context.getString(R.string.no_connection_message));
        }
    }

    /**
     * When the challenge was last played, in milliseconds; 0 if never.
     */
    public long getLastChallengeTime(Context context) {
        return prefs(context).getLong("last_time", 0L);
    }

    /**
     * download here calls only onDataExists and onError.
     */
    public interface DownloadListener {
        void onError(String error);

        void onDataExists();

        void onDownloaded();

        void onDownloading();
    }
}
