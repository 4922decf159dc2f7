/*
 * Media browser service that keeps a media session so headset and media buttons reach the app.
 * onCreate builds the session, installs its callback, takes audio focus and marks the state
 * playing. onStartCommand passes button intents to the session, and the callback mirrors play and
 * pause into both the session state and SettingsStore. Audio focus changes also update
 * SettingsStore. onDestroy undoes the setup from onCreate.
 */
package com.norvotix.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.norvotix.japanese.R;

import java.util.List;

public class MediaPlayerService extends MediaBrowserServiceCompat {

    private MediaSessionCompat mediaSession;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // The root id is the app name, and it is returned for every client, so any package can
        // connect.
        return new BrowserRoot(getString(R.string.app_name), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // This sends null instead of an item list, so browsing returns no children.
        result.sendResult(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create a new MediaSession
        mediaSession = new MediaSessionCompat(this, MediaPlayerService.class.getSimpleName());
        // These flags let the session receive media button and transport control callbacks.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        setSessionToken(mediaSession.getSessionToken());

        // The callback and focus listener are inner classes. This alias gives them the service as
        // the Context they pass to SettingsStore.
        final MediaPlayerService service = this;

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
            }

            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                super.onCommand(command, extras, cb);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                //the event the intent refers to

                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only key releases are acted on, so one press acts once, and keys not listed
                // below are ignored.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        // The headset button toggles playback through SettingsStore without changing
                        // the session's playback state here.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            SettingsStore.togglePlayback(service);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                            SettingsStore.setMediaPlaying(service, true);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                            SettingsStore.setMediaPlaying(service, false);
                            break;
                    }
                }
                // Returning true for every intent, including ignored keys and a missing event,
                // keeps the base callback's default button handling from running.
                return true;
            }

            @Override
            public void onPlay() {
                super.onPlay();
                setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }

            @Override
            public void onPause() {
                super.onPause();
                setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        });

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            audioManager.requestAudioFocus(focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Only transient loss and regained focus are acted on; permanent loss and
                    // ducking changes leave SettingsStore unchanged.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            SettingsStore.setMediaPlaying(service, false);
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:// Your app has been granted audio focus again
                            SettingsStore.setMediaPlaying(service, true);
                            break;
                    }
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // The session starts as playing right after focus is requested, whatever that request
        // returned.
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        mediaSession.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // MediaButtonReceiver passes media-button intents to the session, which then calls
        // onMediaButtonEvent above.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The focus taken and the session opened at creation are given back here.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            audioManager.abandonAudioFocus(focusListener);
        // The session is released after focus is abandoned and before the superclass teardown.
        mediaSession.release();
        super.onDestroy();
    }

    private void setPlaybackState(int state) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        // Controllers offer only the actions listed here. A paused state offers play and
        // play/pause, playing offers pause and play/pause, and any other state offers stop alone.
        switch (state){
            case PlaybackStateCompat.STATE_PLAYING:
                stateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
                break;
            default:
                stateBuilder.setActions(PlaybackStateCompat.ACTION_STOP);
                break;

        }

        // Every state reports an unknown position and a speed of 0.
        stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);

        //update the state in media session
        mediaSession.setPlaybackState(stateBuilder.build());

    }

}
