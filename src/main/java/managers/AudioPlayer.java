/*
 * Owns at most one MediaPlayer and one delayed start at a time. play clears both through stop and
 * posts the start to the main thread; start then builds, prepares and starts the player
 * synchronously. stop is the single reset of the player, the waiting start and the current id, and
 * it runs before every play, on completion and on failure.
 */
package managers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays one game audio file at a time from the assets, "audio/<language>/<prefix><id>.mp3"
 * (prefix "l_" lesson, "w_" word, "r_" record, "s_" sound), after a delay and at a speed. The
 * listener hears the start, the end and failures with the audio type.
 */
public class AudioPlayer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Runnable pending;
    private int currentAudioId = -1;
    private Listener listener;

    public interface Listener {
        boolean onComplete(int typeAudio);

        boolean onStart(int typeAudio);

        boolean onError(int typeAudio);
    }

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(final int languageId, final int typeAudio, final String prefix, final int audioId, final float speed, long delayMs) {
        // Clears any earlier player or waiting start, so a new request always replaces the old
        // one.
        stop();
        pending = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so pending never refers to a callback that has already run.
                pending = null;
                start(languageId, typeAudio, prefix == null ? "s_" : prefix, audioId, speed);
            }
        };
        // Even a delay of 0 runs later on the main looper, never inside this call.
        handler.postDelayed(pending, delayMs);
    }

    public void playSound(int languageId, int audioId, float speed) {
        play(languageId, 2, "s_", audioId, speed, 0);
    }

    private void start(int languageId, final int typeAudio, String prefix, int audioId, float speed) {
        // cancel compares against this id until stop resets it to -1.
        currentAudioId = audioId;
        // For example, language 3 with prefix "w_" and id 12 opens "audio/3/w_12.mp3". The
        // descriptor may be closed once setDataSource returns; try-with-resources closes it after
        // start.
        try (AssetFileDescriptor file = context.getAssets().openFd("audio/" + languageId + "/" + prefix + audioId + ".mp3")) {
            player = new MediaPlayer();
            player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // prepare is synchronous, so the file is ready before the speed is set and playback
            // begins.
            player.prepare();
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            player.setOnCompletionListener(mp -> {
                // stop runs before the listener, so a play() called from onComplete is not undone
                // by a later release.
                stop();
                if (listener != null) listener.onComplete(typeAudio);
            });
            player.start();
            if (listener != null) listener.onStart(typeAudio);
        } catch (IOException | RuntimeException e) {
            // A missing asset (IOException) or a player failure (RuntimeException) releases the
            // half-built player before onError. The listener's return values are not read.
            stop();
            if (listener != null) listener.onError(typeAudio);
        }
    }

    /**
     * Stops only when the given audio is the one playing or waiting.
     */
    public void cancel(int audioId) {
        if (audioId == currentAudioId) {
            stop();
        }
    }

    public void stop() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        currentAudioId = -1;
    }
}
