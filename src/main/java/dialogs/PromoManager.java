/*
 * Decides which main-screen dialog to show. Every promo goes through canShow, so nothing appears
 * on a finishing activity or while the single dialog slot holds a showing dialog. Promos limited
 * to once are marked in stored settings before their dialog is shown; the daily ones use
 * firstToday, which records the day. The support check is asynchronous and checks canShow again
 * when the answer arrives. The ad and offer methods with empty bodies let callers call them at any
 * time.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.norvotix.activities.BaseActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsStore;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.greenrobot.eventbus.EventBus;

import data.ProgressRepository;
import events.MainEvent;
import games.DailyGoal;
import launcher.WhatsNewFragment;
import repository.StreakHelper;
import stats.StudyTimeStore;
import store.PurchaseHelper;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;

/**
 * The promos, tips and ads of the main screen. The promos whose state the app keeps on the device
 * are dialogs, one at a time, each shown only when that state calls for it: What's New (the
 * splash screen's rule), the current streak and the reached daily goal (once a day each), the
 * review the app asks for, a stored trial offer for an unpaid user and an unread support reply.
 * Ads, the special offer, the free gift, the home promo and the home and appearance tips need an
 * ad network or remote data that this build has not, so they show nothing. The challenge dialog
 * is shown, and the challenge interstitial goes straight to the game.
 */
public class PromoManager {
    /**
     * The one dialog slot shared by every promo; isShowing reads it, so at most one promo dialog
     * is open at a time.
     */
    private Dialog dialog;

    /**
     * Nothing to prepare: there is no ad network to load.
     */
    public void init(BaseActivity activity, boolean showAds) {
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissAll() {
        if (isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog had already closed, leaving the slot empty.
        dialog = null;
    }

    /**
     * Offers the challenge game; "Play" opens it.
     */
    public void showChallengeDialog(MainActivity activity) {
        // Returns when another promo dialog is still showing.
        if (activity.isFinishing() || isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.challenge_title).setMessage(R.string.challenge_message)
                .setPositiveButton(R.string.challenge_play, (d, w) -> activity.openGameActivity())
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * No ad network: the interstitial is skipped and the game opens.
     */
    public void showChallengeInterstitial(MainActivity activity) {
        activity.openGameActivity();
    }

    /**
     * True if an interstitial was shown; never, with no ad network.
     */
    public boolean showInterstitial(BaseActivity activity, boolean showAds) {
        return false;
    }

    public void showAd(BaseActivity activity, boolean showAds) {
    }

    /**
     * The trial offer stored for the user and not opened yet, for a user without premium; "See
     * offer" opens the offer screen.
     */
    public void showTrialOffer(BaseActivity activity) {
        // The conditions short-circuit left to right, so the stored offer values and the premium
        // lookup are read only when a dialog could be shown at all.
        if (canShow(activity) && SettingsStore.getOfferValue(activity, "trial") > 0 && SettingsStore.getOfferValue(activity, "trial_opened") == 0
                && !ProgressRepository.getInstance(activity).hasPremium(AppUtils.getLanguageId(activity))) {
            // Marked as opened before showing, so the offer is not offered again even if the user
            // closes the dialog with later or Back.
            SettingsStore.setOfferValue(activity, "trial_opened", 1);
            // The first entry depends on prefersSingleLanguage and both entries are passed
            // unchanged to showOffer.
            String[] offer = {AppUtils.prefersSingleLanguage(activity) ? "com.fel.one.subscription" : "com.fel.all.subscription", "m12t7"};
            dialog = confirm(activity, () -> new PurchaseHelper(activity).showOffer(activity, R.id.flFragmentContainer, offer))
                    .show(activity.getString(R.string.offer_trial_label), activity.getString(R.string.promo_trial_message),
                            activity.getString(R.string.promo_see_offer), activity.getString(R.string.promo_later), true);
        }
    }

    public void showSpecialOffer(BaseActivity activity) {
    }

    public void showFreeGift(BaseActivity activity, boolean onHome) {
    }

    public void showHomePromo(BaseActivity activity) {
    }

    public void showHomeTips(BaseActivity activity) {
    }

    public void showDailyGoal(BaseActivity activity) {
        // getMinutes gives minutes, while the study time is compared below as milliseconds.
        long goal = new DailyGoal().getMinutes(activity);
        long studied = new StudyTimeStore().getStudyTime(activity, AppUtils.getLanguageId(activity), AppUtils.getTodayKey());
        // For a goal of 15 minutes the threshold is 900000 ms; 960000 ms studied passes and the
        // message shows 16 and 15. A goal of 0 passes on any study time. firstToday comes last so
        // the day is recorded only when the dialog is really shown.
        if (canShow(activity) && SettingsStore.isGoalEnabled(activity) && studied >= goal * 60000L && firstToday(activity, "goal")) {
            dialog = new MessageDialog().show(activity, activity.getString(R.string.promo_goal_title),
                    activity.getString(R.string.promo_goal_message, studied / 60000L, goal));
        }
    }

    /**
     * Shown once, when the splash screen would show the list; showing it marks it seen.
     */
    public void showWhatsNew(BaseActivity activity) {
        if (canShow(activity) && WhatsNewFragment.isDue(activity)) {
            // The version is stored before showing, so isDue is false from now on even if the
            // dialog is dismissed at once.
            SettingsStore.setWhatsNewVersion(activity, WhatsNewFragment.VERSION);
            dialog = new MessageDialog().show(activity, activity.getString(R.string.whats_new_title), activity.getString(R.string.whats_new_text));
        }
    }

    public void showAppearanceTip(BaseActivity activity) {
    }

    /**
     * The current streak of the course; it is the same whether or not the course list is open.
     */
    public void showStreakDialog(BaseActivity activity, boolean onCourseList) {
        // Takes the second entry of the counts array as the current streak.
        int streak = new StreakHelper().getStreakCounts(activity, AppUtils.getLanguageId(activity))[1];
        // firstToday is the last condition, so a day with no streak, or a blocked dialog, does not
        // use up the day's showing.
        if (canShow(activity) && SettingsStore.isStreakEnabled(activity) && streak > 0 && firstToday(activity, "streak")) {
            dialog = new MessageDialog().show(activity, activity.getString(R.string.promo_streak_title),
                    activity.getString(R.string.promo_streak_message, streak));
        }
    }

    /**
     * When a review is due (SettingsStore.shouldShowReview), asks for it once; "Rate" opens the
     * store review.
     */
    public void showRateDialog(BaseActivity activity) {
        if (canShow(activity) && SettingsStore.shouldShowReview(activity)) {
            // Marked as asked before the dialog appears, so dismissing it with later or Back still
            // counts as asked.
            SettingsStore.setReviewAsked(activity, true);
            dialog = confirm(activity, activity::requestReview).show(activity.getString(R.string.review_dialog_title),
                    activity.getString(R.string.promo_rate_message), activity.getString(R.string.promo_rate), activity.getString(R.string.promo_later), true);
        }
    }

    /**
     * While support has an unread reply for this device; "Open" opens the ticket (MainEvent 1).
     */
    public void showSupportReply(BaseActivity activity) {
        Support.INSTANCE.provider().requestProvider().getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
            @Override
            public void onSuccess(RequestUpdates updates) {
                // The result arrives later, so canShow is checked again here; the activity may
                // have finished or another promo may have filled the slot in the meantime.
                if (canShow(activity) && updates.hasUpdatedRequests()) {
                    dialog = confirm(activity, () -> EventBus.getDefault().post(new MainEvent(1))).show(activity.getString(R.string.support_reply_title),
                            activity.getString(R.string.support_reply_message), activity.getString(R.string.promo_open), activity.getString(R.string.promo_later), true);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
            }
        });
    }

    private boolean canShow(BaseActivity activity) {
        return !activity.isFinishing() && !isShowing();
    }

    /**
     * A confirm dialog whose positive button runs the action.
     */
    private static ConfirmDialog confirm(Context context, Runnable action) {
        // Only onPositive is overridden; the negative button runs the defaults and does nothing.
        ConfirmDialog confirm = new ConfirmDialog(context);
        confirm.setListener(new ConfirmDialog.Listener() {
            @Override
            public boolean onPositive() {
                action.run();
                return true;
            }
        });
        return confirm;
    }

    /**
     * True, and recorded, the first time this promo is asked for today.
     */
    private static boolean firstToday(Context context, String promo) {
        SharedPreferences prefs = context.getSharedPreferences("promos", Context.MODE_PRIVATE);
        // Each promo has its own key in the "promos" preferences, holding the last day it was
        // shown; a new day gives a different key, so the check passes again.
        if (AppUtils.getTodayKey().equals(prefs.getString(promo, null))) {
            return false;
        }
        // apply writes in the background, but the in-memory preferences already hold the new day,
        // so a second call the same day returns false.
        prefs.edit().putString(promo, AppUtils.getTodayKey()).apply();
        return true;
    }
}
