/*
 * Plays the system key-click sound effect through AudioManager when called.
 */
package feedback;

import android.content.Context;
import android.media.AudioManager;

/**
 * The short sound played when a picture is added to the favourites.
 */
public class FavoriteFeedback {

    public void play(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getSystemService can return null; in that case no sound plays and nothing fails.
        if (audioManager != null)
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
