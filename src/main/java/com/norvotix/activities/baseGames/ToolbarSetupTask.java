/*
 * Builds the in-game toolbar. It clears the container and inflates a layout chosen by hint access
 * and screenId. It then wires the skip, hint-info, back and notifications buttons, sets the title,
 * schedules the slide-in, and finally refreshes progress. Every listener it creates keeps this
 * task and reads activity, appId, screenId, title or animate from it.
 */
package com.norvotix.activities.baseGames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvotix.japanese.R;

import app.core.utils.ClickHelper;

public class ToolbarSetupTask implements Runnable {

    public final AbstractActivity activity;
    public final int screenId;
    public final String title;
    public final int appId;
    public final boolean animate;

    public ToolbarSetupTask(AbstractActivity activity, int screenId, String title, int appId, boolean animate) {
        this.activity = activity;
        this.screenId = screenId;
        this.title = title;
        this.appId = appId;
        this.animate = animate;
    }

    @Override
    public void run() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater is unavailable, nothing is cleared or inflated, yet the later steps
        // still run against whatever toolbarView the activity already holds.
        if (inflater != null) {
            activity.toolbarContainer.removeAllViewsInLayout();

            // Without hint access, or on screens 23 and 100, the start-games toolbar is used
            // whatever the screen, and progress is reset to 0.
            if (!activity.hasHintAccess() || screenId == 23 || screenId == 100) {
                activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_start_games_fragments, activity.toolbarContainer, true);
                activity.toolbarView.invalidate();
                activity.progress = 0f;

            } else {
                // Screens 24 and 28–33 share one end-game layout, 109 and 117 share another, and
                // 27 gets a third with a skip button. Screen 34 gets no toolbar, and any other
                // screen gets the standard games toolbar.
                switch (screenId) {
                    case 24:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_end_game_wp, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();
                        activity.progress = 0f;
                        break;
                    case 109:
                    case 117:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_end_game_abc, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();
                        activity.progress = 0f;
                        break;
                    case 34:
                        // Only the container is emptied; toolbarView is not reassigned, so the
                        // final block still sees the previous toolbar object.
                        activity.toolbarContainer.removeAllViews();
                        break;
                    case 27:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_end_game_levels, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();

                        if (activity.toolbarView != null) {
                            RelativeLayout toolbarSkipButton = activity.toolbarView.findViewById(R.id.skipBtn);
                            new ClickHelper(toolbarSkipButton, true).setListener(new SkipButtonListener(this));
                        }

                        // Unlike the other end-game layouts, this branch leaves progress unchanged
                        // and refreshes the hint counters instead.
                        activity.updateHintCounters(appId, screenId, false, false);
                        break;
                    default:
                        activity.toolbarView = (LinearLayout) inflater.inflate(R.layout.toolbar_for_games_fragments, activity.toolbarContainer, true);
                        activity.toolbarView.invalidate();

                        // For game type 11 the included action bar is hidden, and neither hint
                        // counters nor hint-info listeners are set up.
                        if (activity.gameType == 11) {
                            LinearLayout inc = activity.toolbarView.findViewById(R.id.included_action_bar);
                            if (inc != null) {
                                inc.setVisibility(View.GONE);
                            }
                        } else {
                            activity.updateHintCounters(appId, screenId, false, false);
                            ConstraintLayout easyHintContainer = activity.toolbarView.findViewById(R.id.easyHintContainer);
                            ConstraintLayout smartHintContainer = activity.toolbarView.findViewById(R.id.smartHintContainer);

                            if (easyHintContainer != null) {
                                new ClickHelper(easyHintContainer, true).setListener(new EasyHintInfoListener(this));
                            }
                            if (smartHintContainer != null) {
                                new ClickHelper(smartHintContainer, true).setListener(new SmartHintInfoListener(this));
                            }
                        }
                        break;
                }
            }
        }

        if (activity.toolbarView != null && activity.toolbarContainer != null) {
            activity.titleText = activity.toolbarView.findViewById(R.id.title_txt);
            // titleText is set only if the layout has a title_txt view. The flag passed on is true
            // only when a non-null title differs, ignoring case, from a non-null lastTitle.
            if (activity.titleText != null) {
                //set lastTitle in text view and in variable
                if (title != null && activity.lastTitle != null && !activity.lastTitle.equalsIgnoreCase(title)) {
                    activity.applyTitleText(title, true);
                } else {
                    activity.applyTitleText(title, false);
                }
            }

            activity.toolbarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ToolbarLayoutListener(this));

            RelativeLayout toolbarBackButton = activity.toolbarView.findViewById(R.id.back_btn);
            if (toolbarBackButton != null) {
                new ClickHelper(toolbarBackButton, true).setListener(new BackButtonListener(this));
            }

            RelativeLayout toolbarNotificationsButton = activity.toolbarView.findViewById(R.id.notifications_btn);
            if (toolbarNotificationsButton != null) {
                // In hands-free mode or game type 11 the button is made INVISIBLE, so it keeps its
                // space and gets no click handler. Otherwise it is forced visible only on screen
                // 110 and left as inflated elsewhere.
                if (activity.handsFreeMode || activity.gameType == 11) {
                    toolbarNotificationsButton.setVisibility(View.INVISIBLE);
                } else {
                    if (screenId == 110) {
                        toolbarNotificationsButton.setVisibility(View.VISIBLE);
                    }
                    new ClickHelper(toolbarNotificationsButton, true).setListener(new NotificationsButtonListener(this));
                }
            }
        }

        // Always runs, with the progress value that some branches above reset to 0.
        activity.updateProgress(appId, false, activity.progress);
    }
}
