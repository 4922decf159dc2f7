/*
 * Base activity for game screens. It reads the game parameters from the launching intent, builds a
 * top bar whose layout depends on the game type and game id, and keeps the session's title,
 * progress and bee and flower counters, which survive recreation through the saved-instance
 * bundle. A game sets up the bar with showTitle or applyGameLayout, then updates it through
 * animateProgress, applyStarProgress, addBees or addFlowers, and refreshCounters; clicks on the
 * bar go back out as EventBus events. All audio shares one AudioPlayer, and each request replaces
 * its listener; isPaused and handsFreeMode decide whether playback starts. The activity also opens
 * the in-game menu, the rules and description fragments, and a hints purchase dialog backed by
 * BillingManager, and it routes microphone permission results.
 */
package com.norvotix.activities.baseGames;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.Application;
import com.norvotix.activities.BaseActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.ProductInfo;
import com.norvotix.utils.SettingsStore;
import com.norvotix.widgets.StarProgressView;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import analytics.UserProperties;
import animation.ProgressBarAnimation;
import events.MainEvent;
import common.GameSettings;
import data.GameDataHelper;
import data.ProgressRepository;
import data.RewardHelper;
import db.DatabaseHelper;
import dialogs.ConfirmDialog;
import dialogs.HintsDialog;
import dialogs.LoadingDialog;
import dialogs.MessageDialog;
import effects.PopAnimation;
import game.GameEvent;
import game.PackDescription;
import game.PermissionEvent;
import game.WordsList;
import hints.RecordHintsDialog;
import info.DescriptionFragment;
import info.RulesFragment;
import interpolators.SmoothInterpolator;
import listening.ListeningFragment;
import managers.AudioPlayer;
import managers.ClickAnimator;
import managers.RemoteFlags;
import managers.SequenceEvent;
import managers.SequenceProgress;
import menu.GameAudio;
import menu.MenuInGameFragment;
import model.LanguageInfo;
import practice.BackEvent;
import practice.MicrophoneEvent;
import record.RecordProgress;
import res.Animators;
import res.Anims;
import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;
import rules.RulesData;
import vocabulary.VocabularFragment;

/**
 * Keeps game state in public fields that subclasses and the bar's click handlers read directly.
 * gameType is compared against 11 and 14 throughout to switch bar layouts, screen transitions and
 * animations, so both values must stay consistent across methods.
 */
public class AbstractActivity extends BaseActivity {
    /**
     * Taken from the intent extra "gameTypeFlag" in onCreate before setContentView, because the
     * window mode chosen there depends on it.
     */
    public int gameType = 0;
    public int gameId = 0;
    public int colorTheme = 1;
    public int topicId = 0;
    public int subtopicId = 0;
    /**
     * Filled from the WordsList parcelable "listWordsID" only when that extra is present,
     * otherwise it stays null.
     */
    public ArrayList listWordIds;
    public boolean showFirstRule;
    public int circleGameId = 0;
    /**
     * Holds -1 until onCreate reads "reviewAppID", which also defaults to -1. It is the fallback
     * app id when a saved bar id is absent, and addBeesIfAllowed lets the value 1 bypass the
     * bee-counting switch.
     */
    public int reviewAppId = -1;
    // The app id of the bar showTitle built last, so a recreated activity rebuilds the same bar.
    public int barAppId = -1;
    public String topicTitle = "";
    public String subtopicTitle = "";
    public LinearLayout contentLayout;
    public AudioPlayer loader;
    public RewardHelper rewardHelper;
    /**
     * Loaded per language in onCreate. The audio methods and cancelAudio dereference it without a
     * null check, so they assume SettingsStore returned a value.
     */
    public GameSettings gameConfig = null;
    public GameDataHelper helper;
    public int languageId = 0;
    public int stageId = 0;
    public boolean isUnlocked;
    /**
     * Session counters clamped at zero by the add methods. They are saved and restored in the
     * instance bundle and shown by updateCounters.
     */
    public int localBees = 0;
    public int localFlowers = 0;
    /**
     * Fraction from 0 to 1 of the game progress bar. animateProgress scales it by 1000 as the
     * animation start, and some bar layouts reset it to 0 when they are inflated.
     */
    private float progress = 0;
    public ProgressBar progressBar;
    public TextViewCustom titleView;
    public String lastTitle = "";
    /**
     * True between an AudioPlayer onStart and onComplete or onError, as set by the listener in
     * requestAudio; isLoading returns it.
     */
    public boolean audioLoading = false;
    /**
     * Placeholder until onCreate copies the configured speed rate from gameConfig. Audio requests
     * with speedsRate true use it instead of the per-language speeds.
     */
    public float speedRate = 0.5f;
    public Fragment currentFragment;
    public int reviewType = 0;
    public int favoriteType;
    public int favoriteParent = 0;
    public String favoriteTable;
    /**
     * Set in onPause and cleared in onResume. While true, requestAudio and requestAudioInApp skip
     * playback unless handsFreeMode is on.
     */
    public boolean isPaused = false;
    public boolean adShowing = false;
    /**
     * Read only from the saved bundle, where onSaveInstanceState stores the save time, so onResume
     * compares against the moment the state was saved.
     */
    public long pauseTime;
    /**
     * The bar applyGameLayout inflated last. Its buttons and title are looked up from this view
     * after each rebuild.
     */
    public LinearLayout inflatedLayout = null;
    public boolean vocabularPlaying;
    public boolean vocabularPaused;
    /**
     * Keeps audio running through onPause, lets audio requests play while paused, hides the menu
     * button and picks the hands-free bar layout.
     */
    public boolean handsFreeMode = false;
    /**
     * True while the hints purchase dialog is up. initBilling does nothing while it is set, and it
     * is saved so a recreated activity reopens the dialog.
     */
    private boolean hintsByDialog = false;
    private HintsDialog hintsHelper;
    /**
     * State handed to a new HintsDialog. It is reset to 1 on close or buy and restored from the
     * bundle when the dialog is rebuilt.
     */
    private int hintsDialogState = 1;
    /**
     * Created on first showLoading and then reused, so showLoading and hideLoading act on the same
     * dialog.
     */
    private LoadingDialog loadingDialog;
    //sound sequence
    private int loopIndex = 0;

    public String reviewAppTitle;

    //animation of star progress
    public float targetProgress = 0f;

    /**
     * Sets the star progress bar directly, with no animation. The 0..1 fraction becomes a
     * percentage, so 0.75 shows 75. It also records the value in targetProgress, which
     * applyGameLayout reapplies for game 23 after rebuilding the bar.
     */
    public void applyStarProgress(float streamProgress) {
        targetProgress = streamProgress;
        // Clearing the regular progress fraction means the next animateProgress call starts its
        // animation from 0.
        progress = 0f;
        ProgressBar target = findViewById(Ids.starProgressBar);
        if (target != null) {
            target.setProgressDrawable(ContextCompat.getDrawable(this, getProgressColor()));
            target.setProgress((int) (streamProgress * 100));
        }
        // Only an exact 1f counts as complete. Posting MainEvent(24) also depends on the
        // progress-event setting.
        if (streamProgress == 1f && SettingsStore.isProgressEventEnabled(this)) {
            EventBus.getDefault().post(new MainEvent(24));
        }
    }

    /**
     * Moves the game progress bar from the stored fraction to streamProgress. Both are scaled by
     * 1000, so going from 0.4 to 0.6 animates the bar from 400 to 600.
     */
    public void animateProgress(boolean animate, float streamProgress) {
        progressBar = findViewById(Ids.gameProgressBar);
        if (progressBar != null) {
            int color = getProgressColor();
            progressBar.setProgressDrawable(ContextCompat.getDrawable(this, color));

            Animation a;
            // The start value is the fraction from the previous call, not the bar's current
            // position.
            a = new ProgressBarAnimation(progressBar, progress * 1000, streamProgress * 1000);

            // Only in-range values get the 500 ms animation when animate is true. Anything else,
            // such as 1.2 or -1, jumps at once with a zero duration.
            if (streamProgress >= 0 && streamProgress <= 1 && animate) {
                a.setDuration(500);
            } else {
                a.setDuration(0);
            }

            a.setInterpolator(new AccelerateDecelerateInterpolator());
            progressBar.startAnimation(a);
        }
        // Stored even when the bar view is missing, so the next call still starts from this value.
        progress = streamProgress;

        // Every call with exactly 1f posts MainEvent(24) again when the setting allows, including
        // the non-animated redraw at the end of applyGameLayout.
        if (streamProgress == 1f && SettingsStore.isProgressEventEnabled(this)) {
            EventBus.getDefault().post(new MainEvent(24));
        }
    }

    /**
     * Records the exit in SettingsStore before closing, which goBack does not do.
     */
    public void exitGame() {
        SettingsStore.markGameExited(this);
        finishWithAnimation();
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. The dialog is
     * shown through showDelayed with 300, and hideLoading dismisses the same instance.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog();
                }
                loadingDialog.showDelayed(AbstractActivity.this, 300);
            }
        });
    }

    /**
     * Starts the Play purchase flow for one product from this activity. The result comes back
     * through the PurchaseListener set in initBilling.
     */
    private void buyProduct(BillingManager billingHelper, final ProductInfo details) {
        billingHelper.launchPurchase(this, details);
    }

    /**
     * Stops the shared player and clears audioLoading. onPause, onDestroy and an early onResume
     * call it, so an audio listener that never fires cannot leave the flag set.
     */
    public void stopLoading() {
        if (loader != null) {
            loader.stop();
        }
        setAudioLoading(false);
    }

    /**
     * lastTitle changes only when a title view exists. Before any bar is inflated, the title is
     * dropped and lastTitle keeps its old value.
     */
    public void updateTitle(String title, boolean animate) {
        if (titleView != null) {
            if (animate)
                AppUtils.animateTextChange(titleView, title, 200);
            else
                titleView.setText(title);

            lastTitle = title;
        }
    }

    /**
     * True only for game ids 24, 117, 109, 34 and 23, when ProgressRepository reports ad
     * eligibility and getPremiumAdType is non-zero. Short-circuiting skips the type check for the
     * other games.
     */
    public boolean canShowPremiumAd() {
        return ((gameId == 24 || gameId == 117 || gameId == 109 || gameId == 34 || gameId == 23)
                && ProgressRepository.getInstance(this).isAdEligible()) && getPremiumAdType() != 0;
    }

    /**
     * Adds a signed delta and clamps at zero. For example, 3 bees plus -5 leaves 0.
     */
    public void addBees(int value) {
        localBees += value;
        if (localBees < 0) localBees = 0;
    }

    /**
     * Skipped entirely when AppUtils reports bee counting disabled, unless reviewAppId is 1. It
     * clamps at zero like addBees.
     */
    public void addBeesIfAllowed(int value) {
        if (!AppUtils.isBeeCountingDisabled(this) || reviewAppId == 1) {
            localBees += value;

            if (localBees < 0) localBees = 0;
        }
    }

    public void addFlowers(int value) {
        localFlowers += value;
        if (localFlowers < 0) localFlowers = 0;
    }

    /**
     * Scales the image to 120% around its centre over 250 ms, then reverses once, so the pulse
     * takes 500 ms in all.
     */
    public final void pulseView(ImageView imageView) {
        Animation anim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(250);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(anim);
    }

    /**
     * Same as finishWithAnimation, without the exit record that exitGame writes.
     */
    public void goBack() {
        finishWithAnimation();
    }

    /**
     * Posted to the UI thread like showLoading. If no dialog was ever created, it does nothing.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * finish() comes first so that the transition set after it applies to this activity's exit.
     */
    public void finishWithAnimation() {
        finish();
        // sequence (11) and record (14) games use their own transitions
        int in = 0;
        if (gameType == 11 || gameType == 14) {
            in = Anims.enterFullScreen;
        } else {
            in = Anims.enterDefault;
        }

        int out = 0;
        if (gameType == 11 || gameType == 14) {
            out = Anims.exitFullScreen;
        } else {
            out = Anims.exitDefault;
        }

        // The overload with a background color exists from API 34.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // In right-to-left layouts, the mirrored pair replaces both animations whatever the
            // game type.
            overridePendingTransition(AppUtils.isRtl(this) ? Anims.enterMirrored : in, AppUtils.isRtl(this) ? Anims.exitMirrored : out, ContextCompat.getColor(this, Colors.screenBackground));
        } else {
            overridePendingTransition(AppUtils.isRtl(this) ? Anims.enterMirrored : in, AppUtils.isRtl(this) ? Anims.exitMirrored : out);
        }
    }

    /**
     * Returns 2 only when the "ch" setting reads 0, the current language's status is not 0, 1 or
     * 3, the user type is 4 and the remote flag "premium_ad" is on. Every other path returns 0.
     */
    public final int getPremiumAdType() {
        if (SettingsStore.getIntSetting(this, 0, "ch") == 0) {
            LanguageInfo language = ProgressRepository.getInstance(this).getLanguage(AppUtils.getLanguageId(this));
            if (language.getStatus() != 0 && language.getStatus() != 1 && language.getStatus() != 3) {
                if (SettingsStore.getUserType(this) == 4) {
                    if (new RemoteFlags().isEnabled(this, "premium_ad"))
                        return 2;
                }
            }
        }
        return 0;
    }

    public float getProgress() {
        return progress;
    }

    public int getBees() {
        return localBees;
    }

    public int getFlowers() {
        return localFlowers;
    }

    public boolean isLoading() {
        return audioLoading;
    }

    /**
     * Despite its name, it returns a drawable resource id for the progress bar. colorTheme 2 to 6
     * select their own drawables.
     */
    public final int getProgressColor() {
        int color;
        switch (colorTheme) {
            case 6:
                color = Drawables.progressTheme6;
                break;
            case 5:
                color = Drawables.progressTheme5;
                break;
            case 4:
                color = Drawables.progressTheme4;
                break;
            case 3:
                color = Drawables.progressTheme3;
                break;
            case 2:
                color = Drawables.progressTheme2;
                break;
            // Theme 1, the intent default, and any unexpected value use the default drawable.
            default:
                color = Drawables.progressDefault;
                break;
        }
        return color;
    }

    public float getSpeedRate() {
        return speedRate;
    }

    public boolean isVocabularPaused() {
        return vocabularPaused;
    }

    public boolean isVocabularPlaying() {
        return vocabularPlaying;
    }

    /**
     * Records the app id in barAppId so onSaveInstanceState can rebuild the same bar. It updates
     * gameId before building, and the click handlers read that field later. The words pack id
     * passed on is 0.
     */
    public void showTitle(int appID, int gameID, String title, boolean animation) {
        barAppId = appID;
        gameId = gameID;
        applyGameLayout(appID, gameID, title, animation, 0);
    }

    /**
     * Replaces the top bar in three stages. It slides the old bar up, sets the title, and then
     * after a delay inflates the bar for the game, wires its buttons and slides it back down.
     * Which layout is used depends on gameID, gameType and handsFreeMode, checked in that
     * priority.
     */
    public void applyGameLayout(final int appID, final int gameID, final String title, boolean animation, final int localWordsPackID) {
        final boolean anim = SettingsStore.isAnimationEnabled(this) && animation;
        // The 160 ms delay lets the 260 ms slide-out run partly before the old views are removed.
        long durationAnim = anim ? 160 : 0;

        // An empty container has nothing to hide, so the new bar is built at once.
        if (contentLayout != null && contentLayout.getChildCount() == 0) {
            durationAnim = 0;
        }

        // Slides the current bar up by its own measured height. The fill is off, so the view snaps
        // back once the animation ends, by which point the new bar has replaced it.
        if (anim && gameType != 11 && gameType != 14 && contentLayout != null) {
            TranslateAnimation a;
            a = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -contentLayout.getMeasuredHeight());
            a.setDuration(260);
            a.setFillAfter(false);
            contentLayout.startAnimation(a);
        }

        // Animates only when the title really changed, ignoring case, and animation is allowed
        // outside sequence and record games.
        boolean animateTitle = title != null && lastTitle != null && !lastTitle.equalsIgnoreCase(title) && anim && gameType != 11 && gameType != 14;
        updateTitle(title, animateTitle);
        // Set even when no title view exists, so the comparison inside the posted runnable sees
        // the new title.
        lastTitle = title;

        // A new Handler binds to the calling thread's looper, so this method is expected to run on
        // the UI thread, where the inflation and view work happen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    // The old bar is removed before inflating. Inflating with attachToRoot true
                    // adds the new bar to contentLayout and returns that container, which is then
                    // cast to LinearLayout.
                    contentLayout.removeAllViewsInLayout();

                    // the top bar layout depends on the game type first, then on the game
                    if (gameID == 100 || gameType == 11) {
                        // Sequence games and game 100 use the sequence bar, and the progress
                        // fraction restarts at 0.
                        inflatedLayout = (LinearLayout) inflater.inflate(Layouts.topBarSequence, contentLayout, true);
                        inflatedLayout.invalidate();
                        progress = 0;
                    } else if (gameType == 14) {
                        inflatedLayout = (LinearLayout) inflater.inflate(Layouts.topBarRecord, contentLayout, true);
                        inflatedLayout.invalidate();
                        progress = 0f;

                        View playAll = inflatedLayout.findViewById(Ids.playAllButton);
                        if (playAll != null) {
                            // INVISIBLE rather than GONE keeps the button's space, so the rest of
                            // the record bar does not shift for game 4.
                            if (gameID == 4) {
                                playAll.setVisibility(View.INVISIBLE);
                            } else {
                                playAll.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // For other game types, the game id picks the layout. Ids not listed fall
                        // to the default bar, which also refreshes the counters.
                        switch (gameID) {
                            case 10:
                                inflatedLayout = (LinearLayout) inflater.inflate(Layouts.topBarSimple, contentLayout, true);
                                inflatedLayout.invalidate();
                                break;
                            case 109:
                            case 117:
                                inflatedLayout = (LinearLayout) inflater.inflate(Layouts.topBarTest, contentLayout, true);
                                inflatedLayout.invalidate();
                                progress = 0;
                                break;
                            case 23:
                                inflatedLayout = (LinearLayout) inflater.inflate(Layouts.topBarStars, contentLayout, true);
                                inflatedLayout.invalidate();
                                break;
                            // The level button on this bar posts GameEvent(gameId, 4), using the
                            // gameId field at click time.
                            case 27:
                                inflatedLayout = (LinearLayout) inflater.inflate(Layouts.topBarLevel, contentLayout, true);
                                inflatedLayout.invalidate();

                                View bar = inflatedLayout;
                                if (bar != null) {
                                    RelativeLayout levelButton = bar.findViewById(Ids.levelButton);
                                    ClickAnimator clickAnimator = new ClickAnimator(levelButton, true);
                                    clickAnimator.setListener(new ClickAnimator.Listener() {
                                        @Override
                                        public boolean onClick(View v) {
                                            EventBus.getDefault().post(new GameEvent(gameId, 4));
                                            return false;
                                        }
                                    });
                                }

                                refreshCounters(appID, gameID, false);
                                break;
                            // Game 34 gets no bar. The container is emptied, and the slide-in
                            // further down is skipped for this game.
                            case 34:
                                contentLayout.removeAllViews();
                                break;
                            case 36:
                                inflatedLayout = (LinearLayout) inflater.inflate(Layouts.topBarPuzzle, contentLayout, true);
                                inflatedLayout.invalidate();
                                progress = 0f;
                                break;
                            case 24:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 35:
                            case 37:
                            case 38:
                                // The listening variant replaces the words bar when gameType is
                                // 13, and its hints button is hidden.
                                inflatedLayout = (LinearLayout) inflater.inflate(gameType == 13 ? Layouts.topBarListening : Layouts.topBarWords, contentLayout, true);
                                inflatedLayout.invalidate();
                                progress = 0f;

                                if (gameType == 13) {
                                    View hintsButton = inflatedLayout.findViewById(Ids.hintsButton);
                                    if (hintsButton != null) {
                                        hintsButton.setVisibility(View.INVISIBLE);
                                    }
                                }
                                break;
                            default:
                                // Hands-free mode gets its own default bar, and the counter is
                                // refreshed using the last compact flag.
                                inflatedLayout = (LinearLayout) inflater.inflate(handsFreeMode ? Layouts.topBarHandsFree : Layouts.topBarDefault, contentLayout, true);
                                inflatedLayout.invalidate();
                                refreshCounters(appID, gameID, false);
                                break;
                        }
                    }
                }

                // Everything below wires whichever bar was inflated. Each control is optional, so
                // a layout without a view simply skips that step.
                if (inflatedLayout != null && contentLayout != null) {

                    titleView = inflatedLayout.findViewById(Ids.titleText);
                    if (titleView != null) {
                        // Record games 1 to 4 hide the title but keep its space.
                        if (gameType == 14 && (gameID == 2 || gameID == 3 || gameID == 1 || gameID == 4)) {
                            titleView.setVisibility(View.INVISIBLE);
                        } else {
                            titleView.setVisibility(View.VISIBLE);

                            boolean compare = false;
                            // lastTitle was already set to title before the delay. Unless it
                            // changed in between, this comparison finds the two equal, and the new
                            // title view gets its text without animation.
                            if (title != null && lastTitle != null && !lastTitle.equalsIgnoreCase(title)) {
                                compare = true;
                            }
                            updateTitle(title, compare);
                        }
                    }

                    // Sequence and record bars show their own progress bar, except game 100. Only
                    // sequence games show and wire the mute button, which posts SequenceEvent(1).
                    if ((gameType == 11 || gameType == 14) && gameID != 100) {
                        View muteButton = inflatedLayout.findViewById(Ids.muteButton);
                        if (muteButton != null) {
                            if (gameType == 11) {
                                muteButton.setVisibility(View.VISIBLE);
                                ClickAnimator clickAnimator = new ClickAnimator(muteButton, true);
                                clickAnimator.setListener(new ClickAnimator.Listener() {
                                    @Override
                                    public boolean onClick(View v) {
                                        EventBus.getDefault().post(new SequenceEvent(1));
                                        return false;
                                    }
                                });
                            } else {
                                muteButton.setVisibility(View.GONE);
                            }
                        }

                        ProgressBar sequenceBar = inflatedLayout.findViewById(Ids.sequenceProgressBar);
                        if (sequenceBar != null) {
                            sequenceBar.setVisibility(View.VISIBLE);
                            int sequenceProgress;
                            if (gameType == 11) {
                                sequenceProgress = SequenceProgress.getInstance(AbstractActivity.this).getProgress();
                            } else {
                                sequenceProgress = RecordProgress.getInstance(AbstractActivity.this).getProgress();
                            }


                            // The bar only moves forward. If the bar shows 40 and the stored value
                            // is 30, it stays at 40.
                            if (sequenceProgress > sequenceBar.getProgress()) {
                                sequenceBar.setProgress(sequenceProgress);
                            }
                        }
                    }

                    // The slide-in waits for the first layout pass so getMeasuredHeight is known.
                    // The listener removes itself so it runs once.
                    if (gameType != 11 && gameType != 14) {
                        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (anim && gameID != 34) {
                                    TranslateAnimation a = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -contentLayout.getMeasuredHeight(), TranslateAnimation.ABSOLUTE, 0);
                                    a.setDuration(260);
                                    a.setFillAfter(false);
                                    contentLayout.startAnimation(a);
                                }
                            }
                        });
                    }


                    View backButton = inflatedLayout.findViewById(Ids.backButton);
                    if (backButton != null) {
                        // These games hide the back button but still wire its handler below.
                        if (gameID == 31 || gameID == 28 || gameID == 32 || gameID == 29 || gameID == 34 || gameID == 27 || gameID == 33 || gameID == 30 || gameID == 35) {
                            backButton.setVisibility(View.INVISIBLE);
                        }
                        // Back click routing: listening games (type 13) close the activity. For
                        // appID 1, games 30, 31 and 35 close and the rest post BackEvent(1).
                        // Otherwise, record games 2 and 3 post GameEvent with action 6 and return
                        // early, and all others post action 1, with feedback first when the
                        // feedback mode is 1.
                        ClickAnimator clickAnimator = new ClickAnimator(backButton, true);
                        clickAnimator.setListener(new ClickAnimator.Listener() {
                            @Override
                            public boolean onClick(View v) {
                                if (gameType == 13) {
                                    goBack();
                                } else {
                                    if (appID == 1) {
                                        if (gameID != 30 && gameID != 31 && gameID != 35) {
                                            EventBus.getDefault().post(new BackEvent(1));
                                        } else {
                                            goBack();
                                        }
                                    } else {
                                        if (gameType == 14 && (gameID == 3 || gameID == 2)) {
                                            EventBus.getDefault().post(new GameEvent(appID, gameId, 6));
                                            return false;
                                        }
                                        if (gameConfig != null) {
                                            if (gameConfig.getFeedbackMode() == 1) {
                                                AppUtils.performFeedback(AbstractActivity.this);
                                            }
                                        }
                                        EventBus.getDefault().post(new GameEvent(appID, gameId, 1));
                                    }
                                }
                                return false;
                            }
                        });
                    }

                    final View menu = inflatedLayout.findViewById(Ids.menuButton);
                    if (menu != null) {
                        // Hands-free, sequence and record bars hide the menu and never wire it.
                        // Game 110 forces it visible, and other bars keep the visibility from
                        // their layout.
                        if (handsFreeMode || gameType == 11 || gameType == 14) {
                            menu.setVisibility(View.INVISIBLE);
                        } else {
                            if (gameID == 110) {
                                menu.setVisibility(View.VISIBLE);
                            }
                            // The captured appID and localWordsPackID go into the menu's
                            // arguments, so the menu reflects the bar as it was built.
                            ClickAnimator clickAnimator = new ClickAnimator(menu, true);
                            clickAnimator.setListener(new ClickAnimator.Listener() {
                                @Override
                                public boolean onClick(View v) {
                                    openGameMenu(appID, localWordsPackID);
                                    return false;
                                }
                            });
                        }
                    }


                    final View recordHints = inflatedLayout.findViewById(Ids.hintsButton);
                    if (recordHints != null) {
                        ClickAnimator clickAnimator = new ClickAnimator(recordHints, true);
                        clickAnimator.setListener(new ClickAnimator.Listener() {
                            @Override
                            public boolean onClick(View v) {
                                // Only listening games react to the hints button, by opening
                                // RecordHintsDialog. On other bars, the click is consumed with no
                                // action.
                                if (gameType == 13) {
                                    RecordHintsDialog dialog = new RecordHintsDialog();
                                    dialog.show(getSupportFragmentManager(), 2);
                                    dialog.setListener(new RecordHintsDialog.Listener() {
                                        @Override
                                        public void onOpen() {

                                        }

                                        @Override
                                        public void onClose() {

                                        }
                                    });
                                }
                                return false;
                            }
                        });
                    }


                }

                // Game 23 reapplies the stored star target. Other games redraw the regular bar at
                // the current fraction, jumping there with no animation.
                if (gameID == 23) {
                    applyStarProgress(targetProgress);
                } else {
                    animateProgress(false, progress);
                }
            }
        }, durationAnim);
    }

    /**
     * Reuses the compact flag from the last updateCounters call, so refreshes keep showing the
     * same counter kind.
     */
    public void refreshCounters(int appID, int gameID, boolean animate) {
        updateCounters(appID, gameID, animate, compactCounters);
    }

    /**
     * Saved by updateCounters and read by refreshCounters. It is not kept in the saved-instance
     * bundle.
     */
    public boolean compactCounters = false;

    /**
     * Updates the single counter on the current bar, choosing bees or flowers. The displayed text
     * is the animation start, so it must hold a plain integer or parseInt throws. For example,
     * showing 5 with 8 bees and animate true counts up to 8 over 700 ms and pulses the icon.
     */
    public void updateCounters(int appID, int gameID, boolean animate, boolean compact) {
        compactCounters = compact;
        if (contentLayout != null) {
            ConstraintLayout layoutCounter = contentLayout.findViewById(Ids.counterLayout);
            if (layoutCounter != null) {
                TextViewCustom textViewCount = layoutCounter.findViewById(Ids.counterText);
                ImageView imageCount = layoutCounter.findViewById(Ids.counterIcon);
                if (textViewCount != null && imageCount != null) {
                    // These games hide the counter entirely, and the text is left unchanged.
                    if (gameID == 110 || gameID == 101 || gameID == 201 || gameID == 301 || gameID == 32 || gameID == 29 || gameID == 28 || gameID == 35 || gameID == 30 || gameID == 31 || gameID == 33 || gameID == 2) {
                        layoutCounter.setVisibility(View.GONE);
                    } else {
                        layoutCounter.setVisibility(View.VISIBLE);

                        // bees are counted in compact mode and in these game types and games, flowers otherwise
                        if (compact || gameType == 3 || gameType == 10 || gameID == 3 || gameID == 4 || gameID == 5) {
                            // Bees are shown in compact mode, in game types 3 and 10, and in games
                            // 3, 4 and 5. Flowers are shown everywhere else.
                            imageCount.setImageResource(Drawables.iconBee);
                            // Counts over 99 have three or more digits, so the text view is
                            // widened to fill its parent.
                            if (localBees > 99) {
                                matchWidth(textViewCount);
                            }
                            int count = Integer.parseInt(textViewCount.getText().toString());
                            if (animate && count != localBees) {
                                animateCount(textViewCount, count, localBees);
                                pulseView(imageCount);
                            } else {
                                textViewCount.setText(String.valueOf(localBees));
                            }
                        } else {
                            imageCount.setImageResource(Drawables.iconFlower);
                            if (localFlowers > 99) {
                                matchWidth(textViewCount);
                            }
                            int count = Integer.parseInt(textViewCount.getText().toString());
                            if (animate && count != localFlowers) {
                                animateCount(textViewCount, count, localFlowers);
                                pulseView(imageCount);
                            } else {
                                textViewCount.setText(String.valueOf(localFlowers));
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Casts to ConstraintLayout params, so the view must sit directly in a ConstraintLayout.
     * FILL_PARENT is the same constant as MATCH_PARENT.
     */
    public final void matchWidth(TextView textView) {
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        textView.setLayoutParams(params);
    }

    /**
     * Counts the text from start to end over 700 ms, eased by SmoothInterpolator, writing the
     * value on every frame.
     */
    public void animateCount(final TextViewCustom view, int start, int end) {
        ValueAnimator anim = new ValueAnimator();
        anim.setInterpolator(new SmoothInterpolator());
        // The values are boxed Integers, so each animated value comes back as an Integer and is
        // cast to int.
        anim.setObjectValues(start, end);
        anim.setDuration(700);

        // listener that updates the TextView every animation tick
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Intermediate values are whole numbers, so counting 5 to 8 shows 5, 6, 7 and 8.
                int newValue = (int) animation.getAnimatedValue();
                view.setText(String.valueOf(newValue));

            }
        });

        // Start the animation
        anim.start();
    }

    /**
     * Loads product details for the five hint packages and shows HintsDialog when they arrive. A
     * network type of 0 shows a no-connection message instead. The appID parameter is not used.
     */
    public void initBilling(final int appID) {
        // Prevents a second dialog while one is already open. onCreate clears the flag before
        // calling this to rebuild a saved dialog.
        if (!hintsByDialog) {
            final int params = AppUtils.getNetworkType(this);
            if (params != 0) {
                final LoadingDialog dialog = new LoadingDialog();
                dialog.show(this);
                // The callbacks can arrive after the activity is gone, so they check this weak
                // reference before showing anything.
                final WeakReference<AbstractActivity> activityRef = new WeakReference<AbstractActivity>(this);
                final BillingManager billingManager = BillingManager.getInstance(this);

                List<String> listKeys = new ArrayList<>();
                listKeys.add("com.fel.all.gamepackage");
                listKeys.add("com.fel.all.gamepackage1");
                listKeys.add("com.fel.all.gamepackage2");
                listKeys.add("com.fel.all.gamepackage3");
                listKeys.add("com.fel.all.gamepackage4");

                // The listeners are set on the shared BillingManager instance, so each call
                // replaces any listeners set by an earlier call.
                billingManager.setProductIds(listKeys);
                billingManager.setProductDetailsListener(new BillingManager.ProductDetailsListener() {
                    @Override
                    public void onError(String message) {
                        if (activityRef.get() != null) {
                            dialog.dismiss();
                            MessageDialog d = new MessageDialog();
                            d.show(activityRef.get(), getResources().getString(Strings.billingErrorTitle), getResources().getString(Strings.billingErrorMessage, message));
                        }
                    }

                    @Override
                    public void onProductDetails(ArrayList productDetails) {
                        // Null or empty results show nothing. The dialog is built on the UI thread
                        // because the callback's thread is not guaranteed.
                        if (productDetails != null && !productDetails.isEmpty() && activityRef.get() != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final int isEnd = productDetails.size();

                                    dialog.dismiss();

                                    // The dialog receives a copy of the product list plus the
                                    // style from getDialogStyle.
                                    hintsHelper = new HintsDialog(activityRef.get(), new ArrayList<ProductInfo>(productDetails), getDialogStyle());
                                    // Restores the state saved before recreation, or 1 for a fresh
                                    // dialog.
                                    hintsHelper.setState(hintsDialogState);
                                    hintsHelper.setListener(new HintsDialog.Listener() {
                                        @Override
                                        public boolean onClose() {
                                            GameAudio d = new GameAudio();
                                            d.resume(AbstractActivity.this);
                                            // Closing resumes game audio and resets the dialog
                                            // state, so the next opening starts from state 1.
                                            hintsDialogState = 1;
                                            hintsByDialog = false;
                                            return false;
                                        }

                                        @Override
                                        public boolean onBuy(ProductInfo details) {
                                            hintsDialogState = 1;
                                            hintsByDialog = false;
                                            buyProduct(billingManager, details);
                                            return false;
                                        }
                                    });
                                    // Set only once the dialog exists, so onSaveInstanceState
                                    // records it as open only from this point.
                                    hintsByDialog = true;
                                }
                            });
                        }
                    }
                });
                billingManager.setPurchaseListener(new BillingManager.PurchaseListener() {
                    @Override
                    public void onPurchased(Purchase purchase) {

                        // Pending rewards are two counts, shown in that order in the reward
                        // message. They are cleared before the dialog so they are reported once.
                        final int[] rewards = SettingsStore.getPendingRewards(AbstractActivity.this);
                        if (rewards[0] > 0 || rewards[1] > 0) {
                            SettingsStore.clearPendingRewards(AbstractActivity.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDialog d = new MessageDialog();
                                    d.show(AbstractActivity.this, getString(Strings.rewardTitle), getString(Strings.rewardMessage, String.valueOf(rewards[0]), String.valueOf(rewards[1])));
                                }
                            });
                        }

                        // Get the sku of the item purchased
                        final String sku = (String) purchase.getSkus().get(0);
                    }

                    @Override
                    public void onPurchaseError(BillingResult result) {
                        // Response code 1 is the Play Billing code for a user cancel, so it shows
                        // no error message.
                        if (result.getResponseCode() != 1 && activityRef.get() != null) {
                            MessageDialog d = new MessageDialog();
                            d.show(activityRef.get(), getResources().getString(Strings.billingErrorTitle), getResources().getString(Strings.billingErrorMessage, result.getDebugMessage()));
                            String errorMessage = result.getDebugMessage(); // Billing Library Error Message
                        }
                    }
                });
            } else {
                // Offline: shows a message and loads nothing.
                MessageDialog d = new MessageDialog();
                d.show(this, getResources().getString(Strings.noConnectionTitle), getResources().getString(Strings.noConnectionMessage));
            }
        }
    }

    /**
     * Passes the session state in the bundle, including bees under both "bees" and "Bees". It
     * posts GameEvent(appID, 3) and then swaps MenuInGameFragment into the fragment container with
     * the tag "menuingame".
     */
    private void openGameMenu(int appID, int localWordsPackID) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppID", appID);
        bundle.putBoolean("animated", true);
        bundle.putInt("gameTypeFlag", gameType);
        bundle.putInt("CircleGameID", circleGameId);
        bundle.putInt("GameID", gameId);
        bundle.putFloat("progress", progress);
        bundle.putInt("bees", localBees);
        bundle.putString("TopicTitleGame", topicTitle);
        bundle.putInt("Flowers", getFlowers());
        bundle.putInt("Bees", getBees());
        bundle.putInt("wpID", localWordsPackID);
        // For game type 2, the subtitle is read from the Media row for subtopicId and cached in
        // subtopicTitle. With no row, the key is left out.
        if (gameType == 2) {
            DatabaseHelper data = DatabaseHelper.getInstance(AbstractActivity.this);
            Cursor c = data.rawQuery("Select InfoS1 from Media where MediaID = " + subtopicId);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    subtopicTitle = c.getString(0);
                    bundle.putString("SubtopicTitleGame", subtopicTitle);
                }
                c.close();
            }
        } else {
            bundle.putString("SubtopicTitleGame", subtopicTitle);
        }
        // Exceptions from the transaction, such as a commit after the state was saved, are caught
        // and printed instead of ending the activity.
        try {
            EventBus.getDefault().post(new GameEvent(appID, 3));
            Fragment menu = new MenuInGameFragment();
            menu.setArguments(bundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(Ids.fragmentContainer, menu, "menuingame");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRules(int appID, RulesData rules) {
        openReportFragment(appID, rules, null);
    }

    /**
     * Shows RulesFragment when rules are given, otherwise DescriptionFragment. Both need a network
     * connection. The slide animations are mirrored in right-to-left layouts. Offline, it asks the
     * user instead.
     */
    public final void openReportFragment(final int appID, RulesData rules, PackDescription description) {
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                Bundle bundle = new Bundle();
                if (rules != null) {
                    bundle.putSerializable("rulesData", rules);
                }
                // AppID goes into the bundle only together with a description.
                if (description != null) {
                    bundle.putInt("AppID", appID);
                    bundle.putParcelable("wpDescription", description);
                }
                Fragment fragment;
                if (rules != null) {
                    fragment = new RulesFragment();
                } else {
                    fragment = new DescriptionFragment();
                }
                fragment.setArguments(bundle);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                transaction.setCustomAnimations(AppUtils.isRtl(this) ? Animators.enterMirrored : Animators.enterDefault, AppUtils.isRtl(this) ? Animators.exitMirrored : Animators.exitDefault);
                transaction.replace(Ids.fragmentContainer, fragment, "ReportFirstFragment");
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Only the negative choice acts: it closes the game and, 1000 ms later, posts
            // MainEvent(18).
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show(getResources().getString(Strings.offlineTitle),
                    getResources().getString(Strings.offlineMessage), getResources().getString(Strings.offlinePositive),
                    getResources().getString(Strings.offlineNegative), true);
            dialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public boolean onPositive() {
                    return false;
                }

                @Override
                public boolean onNegative() {
                    finishWithAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new MainEvent(18));
                        }
                    }, 1000);

                    return false;
                }
            });
        }
    }

    public void showDescription(int appID, PackDescription description) {
        openReportFragment(appID, null, description);
    }


    /**
     * Plays a file with prefix "l_". GameAudio is prepared only for immediate playback, when the
     * delay is 0.
     */
    public AudioPlayer requestLesson(int audioID, long delay) {
        if (delay == 0) {
            new GameAudio().prepare(this);
        }
        return requestAudio(1, "l_", audioID, false, delay);
    }

    /**
     * Plays the ids in audios one after another. The listener advances the shared loopIndex on
     * each completion, so for three ids it plays index 0, then 1, then 2, and stops once loopIndex
     * reaches 3. The list must not be empty.
     */
    public void playSequence(final int lang, final ArrayList audios, final boolean speedsRate) {
        if (loader == null) {
            loader = new AudioPlayer(this);
        }
        // Restarting at 0 lets a new call begin a fresh sequence on the shared player.
        loopIndex = 0;
        if (lang == 1) {
            loader.play(AppUtils.getLanguageId(this), lang, "l_", (Integer) audios.get(0), speedsRate ? getSpeedRate() : 1, 0);
        } else {
            // For any lang other than 1, the speed is the user rate when speedsRate is set,
            // otherwise the secondary speed for lang 2 and the primary speed for the rest.
            loader.playSound(lang, (Integer) audios.get(0), speedsRate ? getSpeedRate() : (lang == 2 ? gameConfig.getSecondarySpeed() : gameConfig.getPrimarySpeed()));
        }

        loader.setListener(new AudioPlayer.Listener() {
            @Override
            public boolean onComplete(int typeAudio) {
                // A later requestAudio call replaces this listener and ends the chain. Because
                // this listener never sets audioLoading, isLoading does not reflect a sequence.
                loopIndex++;
                if (loopIndex < audios.size()) {
                    if (lang == 1) {
                        loader.play(AppUtils.getLanguageId(AbstractActivity.this), lang, "l_", (Integer) audios.get(loopIndex), speedsRate ? getSpeedRate() : 1, 0);
                    } else {
                        loader.playSound(lang, (Integer) audios.get(loopIndex), speedsRate ? getSpeedRate() : (lang == 2 ? gameConfig.getSecondarySpeed() : gameConfig.getPrimarySpeed()));
                    }
                }
                return false;
            }

            @Override
            public boolean onStart(int typeAudio) {
                return false;
            }

            @Override
            public boolean onError(int typeAudio) {
                return false;
            }
        });
    }

    /**
     * Same as requestLesson but with the "w_" prefix.
     */
    public AudioPlayer requestWord(int audioID, long delay) {
        if (delay == 0) {
            new GameAudio().prepare(this);
        }
        return requestAudio(1, "w_", audioID, false, delay);
    }

    /**
     * Plays "r_" files. Playback at the user speed rate skips the GameAudio preparation, as do
     * delayed plays.
     */
    public AudioPlayer requestRecord(int audioID, boolean speedsRate, long delay) {
        if (!speedsRate && delay == 0) {
            new GameAudio().prepare(this);
        }
        return requestAudio(1, "r_", audioID, speedsRate, delay);
    }

    /**
     * With no prefix, typeAudio alone selects the source. Rule sounds and delayed sounds skip the
     * preparation.
     */
    public AudioPlayer requestSound(int typeAudio, int audioID, boolean rule, long delay) {
        if (!rule && delay == 0) {
            new GameAudio().prepare(this);
        }
        return requestAudio(typeAudio, null, audioID, rule, delay);
    }

    /**
     * The listener keeps audioLoading true while audio plays, which is what isLoading reports.
     */
    public AudioPlayer requestAudio(final int typeAudio, String prefix, int audioID, final boolean speedsRate, final long delay) {
        if (loader == null) {
            loader = new AudioPlayer(this);
        }

        loader.setListener(new AudioPlayer.Listener() {
            @Override
            public boolean onComplete(int typeAudio) {
                setAudioLoading(false);
                return false;
            }

            @Override
            public boolean onStart(int typeAudio) {
                setAudioLoading(true);
                return false;
            }

            @Override
            public boolean onError(int typeAudio) {
                setAudioLoading(false);
                return false;
            }
        });
        // While paused, nothing plays unless hands-free mode is on, yet the listener is still
        // replaced and the player is returned. Speed is the user rate when speedsRate is set,
        // otherwise the secondary speed for type 2 and the primary speed for other types.
        if ((!isPaused || handsFreeMode)) {
            loader.play(AppUtils.getLanguageId(this), typeAudio, prefix, audioID, speedsRate ? getSpeedRate() : (typeAudio == 2 ? gameConfig.getSecondarySpeed() : gameConfig.getPrimarySpeed()), delay);
        }
        return loader;
    }

    /**
     * Like requestAudio, but it plays from the given appID instead of the current language and
     * returns nothing.
     */
    public void requestAudioInApp(final int typeAudio, int appID, int audioID, final boolean speedsRate, final long delay) {
        if (loader == null) {
            loader = new AudioPlayer(this);
        }

        loader.setListener(new AudioPlayer.Listener() {
            @Override
            public boolean onComplete(int typeAudio) {
                setAudioLoading(false);
                return false;
            }

            @Override
            public boolean onStart(int typeAudio) {
                setAudioLoading(true);
                return false;
            }

            @Override
            public boolean onError(int typeAudio) {
                setAudioLoading(false);
                return false;
            }
        });
        if (isPaused && !handsFreeMode) {
            return;
        }

        long playDelay = delay;
        // In hands-free mode, the caller's delay is ignored and replaced by the configured
        // hands-free delay plus 1.
        if (handsFreeMode) {
            playDelay = AppUtils.getHandsFreeDelay(this) + 1;
        }
        loader.play(appID, typeAudio, null, audioID, speedsRate ? getSpeedRate() : (typeAudio == 2 ? gameConfig.getSecondarySpeed() : gameConfig.getPrimarySpeed()), playDelay);
    }

    /**
     * Cancels only when the config's stop mode is 1. The player is created first if needed, so the
     * cancel always has a target.
     */
    public void cancelAudio(int audio) {
        if (gameConfig.getStopMode() == 1) {
            if (loader == null) {
                loader = new AudioPlayer(this);
            }
            loader.cancel(audio);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads gameType early to choose the window mode before setContentView, then reads every
     * extra. It loads the language-dependent settings and, on recreation, restores counters and
     * title, rebuilds the bar and reopens the hints dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as a game window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // gameType is needed here, before the layout, and the same extra is read again with the
        // rest below.
        if (getIntent() != null && getIntent().getExtras() != null) {
            gameType = getIntent().getExtras().getInt("gameTypeFlag");
        }

        if (gameType == 13) {
            AppUtils.setupWindowMode(this, 1);
        } else {
            AppUtils.setupDefaultWindowMode(this);
        }
        setContentView(Layouts.activityGame);
        View statusBar = findViewById(Ids.statusBarView);
        AppUtils.applyStatusBarPadding(statusBar);
        AppUtils.setSystemBarColors(this, Colors.screenBackground, Colors.screenBackground);
        applyScreenMode(5);
        contentLayout = findViewById(Ids.topBarContainer);

        // The review type is read only for game type 9, and the favourites fields only for game
        // type 10.
        if (getIntent() != null && getIntent().getExtras() != null) {
            gameType = getIntent().getExtras().getInt("gameTypeFlag");
            reviewAppId = getIntent().getExtras().getInt("reviewAppID", -1);
            topicId = getIntent().getExtras().getInt("TopicID");
            subtopicId = getIntent().getExtras().getInt("SubtopicID");
            topicTitle = getIntent().getExtras().getString("TopicTitleGame");
            subtopicTitle = getIntent().getExtras().getString("SubtopicTitleGame");
            showFirstRule = (getIntent().getExtras().getBoolean("firstRule"));
            colorTheme = getIntent().getExtras().getInt("colorTheme", 1);
            WordsList listWords = getIntent().getExtras().getParcelable("listWordsID");
            if (listWords != null) {
                listWordIds = listWords.getIds();
            }
            if (gameType == 9) {
                reviewType = getIntent().getExtras().getInt("reviewType");
            } else if (gameType == 10) {
                favoriteType = getIntent().getExtras().getInt("favoriteType", favoriteType);
                favoriteParent = getIntent().getExtras().getInt("favoriteParent", 0);
                favoriteTable = getIntent().getExtras().getString("favoriteTable");
            }
        }
        // Sequence and record games follow the user's rotation unless the orientation setting's
        // mode is 1.
        if (gameType == 11 || gameType == 14) {
            if (SettingsStore.getOrientationSettings(this).getMode() != 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }

        languageId = AppUtils.getLanguageId(this);
        reviewAppTitle = AppUtils.getAppTitle(this, reviewAppId);
        isUnlocked = ProgressRepository.getInstance(this).isLanguageUnlocked(languageId);
        stageId = AppUtils.getStageId(this);
        helper = new GameDataHelper(this);

        // speedRate keeps its 0.5 default if no settings are returned.
        gameConfig = SettingsStore.getGameSettings(this, languageId);
        if (gameConfig != null) {
            speedRate = gameConfig.getSpeedRate();
        }

        rewardHelper = new RewardHelper();

        // The keys here must match those written in onSaveInstanceState. The bar is rebuilt
        // without animation, using the saved BarAppID or reviewAppId when that key is absent.
        if (savedInstanceState != null) {
            gameId = savedInstanceState.getInt("GameID");
            localBees = savedInstanceState.getInt("localBees");
            localFlowers = savedInstanceState.getInt("localFlowers");
            lastTitle = savedInstanceState.getString("lastTitle");
            progress = savedInstanceState.getFloat("lastProgress", 0);

            showTitle(savedInstanceState.getInt("BarAppID", reviewAppId), gameId, lastTitle, false);

            // The flag is cleared before initBilling because that method skips its work while the
            // flag is set. The saved dialog state is restored first so the new dialog starts where
            // the old one was.
            hintsByDialog = savedInstanceState.getBoolean("hintsByDialogState");
            if (hintsByDialog) {
                hintsByDialog = false;
                hintsDialogState = savedInstanceState.getInt("hintsByDialogStateInt");
                initBilling(reviewAppId);
            }

            circleGameId = savedInstanceState.getInt("CircleGameID");

            pauseTime = savedInstanceState.getLong("onPauseTime");
            adShowing = savedInstanceState.getBoolean("adIsShowing", false);
            vocabularPlaying = savedInstanceState.getBoolean("VocabularPlayngState");
            vocabularPaused = savedInstanceState.getBoolean("VocabularPause");
            handsFreeMode = savedInstanceState.getBoolean("HandsFreeMode", false);
        }

        // On a fresh start the flag is false here. After a restore, it stays false until the
        // product details arrive asynchronously.
        if (hintsByDialog) {
            initBilling(reviewAppId);
        }
    }

    /**
     * Stops the shared player before the activity goes away.
     */
    @Override
    public void onDestroy() {
        stopLoading();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Hands-free mode keeps audio running in the background, while other modes stop it here.
        if (!handsFreeMode) {
            stopLoading();
        }
        // Blocks later audio requests until onResume, except in hands-free mode.
        isPaused = true;
        super.onPause();
    }

    /**
     * Request codes of 1000 and above are microphone requests offset by 1000, so a grant for 1003
     * posts MicrophoneEvent(1, 3). A denial of those codes does nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode >= 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new MicrophoneEvent(1, requestCode - 1000));
            }
        } else {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Lower codes post PermissionEvent(4, code) when granted.
                EventBus.getDefault().post(new PermissionEvent(4, requestCode));
            } else {
                // Android reports no rationale both before the first request and after a permanent
                // denial, so the stored flag tells the two apart. The first time, it only records
                // that the question was asked.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    if (!SettingsStore.wasMicPermissionAsked(this)) {
                        SettingsStore.setMicPermissionAsked(this);
                    } else {
                        // permission denied for good: offer to open the app settings
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.show(getResources().getString(Strings.micPermissionTitle),
                                getResources().getString(Strings.micPermissionMessage), getResources().getString(Strings.micPermissionPositive),
                                getResources().getString(Strings.micPermissionNegative), false);
                        dialog.setListener(new ConfirmDialog.Listener() {
                            @Override
                            public boolean onPositive() {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                return false;
                            }

                            @Override
                            public boolean onNegative() {
                                return false;
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // A resume within 300 units of AppUtils.currentTimeMillis after the saved pause time stops
        // any audio still playing. Hands-free mode keeps it.
        if (!handsFreeMode && (AppUtils.currentTimeMillis() - pauseTime < 300)) {
            stopLoading();
        }
        isPaused = false;
        // Registers this activity's concrete class with the Application on every resume.
        Application app = (Application) getApplication();
        if (app != null) {
            app.setHomeActivityClass(getClass());
        }
        super.onResume();
    }

    /**
     * Each key written here is read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastTitle", lastTitle);
        outState.putInt("localBees", localBees);
        outState.putInt("localFlowers", localFlowers);
        outState.putFloat("lastProgress", progress);

        outState.putBoolean("hintsByDialogState", hintsByDialog);
        // The dialog's own state is saved only when the helper exists. Otherwise, onCreate reads
        // the missing key as 0.
        if (hintsByDialog) {
            if (hintsHelper != null) {
                outState.putInt("hintsByDialogStateInt", hintsHelper.getState());
            }
        }

        outState.putInt("GameID", gameId);
        outState.putInt("BarAppID", barAppId);
        outState.putInt("CircleGameID", circleGameId);
        // The save time, which becomes pauseTime after recreation and feeds the check in onResume.
        outState.putLong("onPauseTime", AppUtils.currentTimeMillis());
        outState.putBoolean("adIsShowing", adShowing);
        outState.putBoolean("VocabularPlayngState", vocabularPlaying);
        outState.putBoolean("VocabularPause", vocabularPaused);
        outState.putBoolean("HandsFreeMode", handsFreeMode);
    }

    /**
     * Clears both counters without touching the bar. A refreshCounters call is needed to show the
     * zeros.
     */
    public void resetCounters() {
        localFlowers = 0;
        localBees = 0;
    }

    public void setHandsFreeMode(boolean value) {
        handsFreeMode = value;
    }

    public void setAudioLoading(boolean value) {
        audioLoading = value;
    }

    /**
     * Updates the field, persists the rate in the game settings and sets the "sr" user property
     * through AppUtils.roundValue with 2. It then tells the current fragment when it is a
     * VocabularFragment or ListeningFragment, so playback can adapt.
     */
    public void setSpeedRate(float value) {
        speedRate = value;
        gameConfig.saveSpeedRate(this, value);
        new UserProperties().set(this, "sr", AppUtils.roundValue(value, 2));

        if (currentFragment instanceof VocabularFragment) {
            ((VocabularFragment) currentFragment).onSpeedChanged();
        } else if (currentFragment instanceof ListeningFragment) {
            ((ListeningFragment) currentFragment).onSpeedChanged();
        }
    }

    public void setVocabularPaused(boolean value) {
        vocabularPaused = value;
    }

    /**
     * Also stored in SettingsStore, unlike the paused flag, which lives only in this activity and
     * the saved bundle.
     */
    public void setVocabularPlaying(boolean value) {
        vocabularPlaying = value;
        SettingsStore.setMediaPlaying(this, value);
    }

    /**
     * Shows the bee animation chosen for a progress value along with the stars. star1 and star3
     * must not be null when animating, while star2 may be absent. Without animation, the bee is
     * paused on a fixed frame.
     */
    public void showBeeAnimation(LottieAnimationView beeAnimation, float progress, boolean animate, StarProgressView starProgressView, View star1, View star2, View star3) {
        if (beeAnimation != null) {
            // The progress fraction selects the animation file, whose name also drives the frame
            // choice below.
            String beeAnimName = AppUtils.getBeeAnimationName(progress);

            beeAnimation.setAnimation(beeAnimName);
            // Animation needs both the caller's flag and the global animation setting. Otherwise,
            // the stars simply appear.
            if (animate && SettingsStore.isAnimationEnabled(this)) {
                beeAnimation.setVisibility(View.VISIBLE);
                beeAnimation.playAnimation();
                if (starProgressView != null) {
                    starProgressView.showStars(true);
                }

                star1.setVisibility(View.VISIBLE);
                if (star2 != null) {
                    star2.setVisibility(View.VISIBLE);
                }
                star3.setVisibility(View.VISIBLE);

                // The stars pop in 375 ms apart, at 0, 375 and 750 ms, each taking 350 ms.
                new PopAnimation().start(star1, 350, 0);
                if (star2 != null) {
                    new PopAnimation().start(star2, 350, 375);
                }
                new PopAnimation().start(star3, 350, 750);
            } else {
                star1.setVisibility(View.VISIBLE);
                if (star2 != null) {
                    star2.setVisibility(View.VISIBLE);
                }
                if (star3 != null) {
                    star3.setVisibility(View.VISIBLE);
                }

                beeAnimation.setVisibility(View.VISIBLE);
                beeAnimation.pauseAnimation();
                // Each known file is held on a fixed frame. Any other name keeps whatever frame
                // the view shows.
                switch (beeAnimName) {
                    case "bee_2v2.json":
                        beeAnimation.setFrame(60);
                        break;
                    case "bee_3v2.json":
                        beeAnimation.setFrame(84);
                        break;
                    case "bee_1v2.json":
                        beeAnimation.setFrame(30);
                        break;
                    case "bee_4v2.json":
                    case "bee_5v2.json":
                        beeAnimation.setFrame(68);
                        break;
                }
            }
        }
    }

}
