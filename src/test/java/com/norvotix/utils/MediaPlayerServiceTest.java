/*
 * Exercises MediaPlayerService's media session and audio focus handling on a created service.
 * Media buttons are delivered by calling the session's own callback through reflection. Results
 * are read in two places: the playback state seen by a MediaControllerCompat on the service's
 * session token, and the playing flag in SettingsStore. The last test destroys the service and
 * checks that focus is given back with the same listener and that the session reports no further
 * state.
 */
package com.norvotix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerService service;

    @Before
    public void setUp() {
        // Only create is run; each test relies on what creation sets up, namely the session token
        // and the audio focus request.
        controller = Robolectric.buildService(MediaPlayerService.class).create();
        service = controller.get();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared there under this exact name.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // Robolectric's media session service does not route buttons, so the key reaches the
    // session's callback the way MediaButtonReceiver hands it on.
    private void press(int keyCode) throws Exception {
        // mediaSession and mImpl are read by name, so renaming either breaks every press; the key
        // event is always sent as ACTION_UP.
        Object impl = field(field(service, "mediaSession"), "mImpl");
        Method getCallback = impl.getClass().getMethod("getCallback");
        getCallback.setAccessible(true);
        MediaSessionCompat.Callback callback = (MediaSessionCompat.Callback) getCallback.invoke(impl);
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
    }

    private int sessionState() {
        // Builds a fresh controller on the session token each time and reads the state the session
        // holds at that moment.
        return new MediaControllerCompat(service, service.getSessionToken()).getPlaybackState().getState();
    }

    @Test
    public void mediaKeysSetSessionStateAndPlayingFlag() throws Exception {
        // The headset hook key toggles: the first press sets the playing flag and the second
        // clears it.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(SettingsStore.isMediaPlaying(service));
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(SettingsStore.isMediaPlaying(service));

        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState());
        assertTrue(SettingsStore.isMediaPlaying(service));

        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        assertFalse(SettingsStore.isMediaPlaying(service));
    }

    @Test
    public void audioFocusLossClearsAndGainSetsPlayingFlag() {
        ShadowAudioManager audio = shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;

        // The listener is the one passed in the focus request made during create; a gain sets the
        // flag and a transient loss clears it.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(SettingsStore.isMediaPlaying(service));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(SettingsStore.isMediaPlaying(service));
    }

    @Test
    public void destroyGivesBackAudioFocusAndReleasesTheSession() throws Exception {
        ShadowAudioManager audio = shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE));
        List<PlaybackStateCompat> states = new ArrayList<>();
        // The callback is registered before destroy so that any state the session publishes
        // afterwards would be recorded.
        new MediaControllerCompat(service, service.getSessionToken()).registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state);
            }
        });
        controller.destroy();
        assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        // A pause pressed after destroy, with the looper idled so that posted callbacks run, must
        // leave the list empty, because the released session no longer publishes state.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(states.isEmpty());
    }
}
