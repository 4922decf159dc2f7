/*
 * Requests audio focus on the music stream: transient focus for prepare, long-term focus for
 * resume.
 */
package menu;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus for game playback: other apps pause while a game plays.
 */
public class GameAudio {
    public void prepare(Context context) {
        request(context, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void resume(Context context) {
        request(context, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void request(Context context, int focus) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            // With a null listener, a loss of focus is never reported here, and the request's
            // result is not checked.
            manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, focus);
        }
    }
}
