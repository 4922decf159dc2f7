package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;

import com.norvotix.activities.BaseActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.japanese.R;

/**
 * The promos, tips and ads of the main screen. There is no ad network, no remote offer data and
 * no store here, so the ads, offers and tips have nothing to show; the challenge dialog is shown,
 * and the challenge interstitial goes straight to the game.
 */
public class PromoManager {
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
        dialog = null;
    }

    /**
     * Offers the challenge game; "Play" opens it.
     */
    public void showChallengeDialog(MainActivity activity) {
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

    public void showTrialOffer(BaseActivity activity) {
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
    }

    public void showWhatsNew(BaseActivity activity) {
    }

    public void showAppearanceTip(BaseActivity activity) {
    }

    public void showStreakDialog(BaseActivity activity, boolean onCourseList) {
    }

    public void showRateDialog(BaseActivity activity) {
    }

    public void showSupportReply(BaseActivity activity) {
    }
}
