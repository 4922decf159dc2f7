/*
 * View id aliases for the game screens. They cover the survey container, the status and top bars,
 * the page container, the game, star and sequence progress bars, the title, the top-bar buttons
 * and the counter views.
 */
package res;

import com.norvotix.japanese.R;

public final class Ids {
    public static final int nps_container = R.id.nps_container;
    public static final int statusBarView = R.id.status_bar_view;
    public static final int topBarContainer = R.id.top_bar_container;
    public static final int fragmentContainer = R.id.page_container;
    public static final int gameProgressBar = R.id.game_progress_bar;
    public static final int starProgressBar = R.id.star_progress_bar;
    public static final int titleText = R.id.title_text;
    public static final int backButton = R.id.back_button;
    public static final int menuButton = R.id.menu_button;
    public static final int hintsButton = R.id.hints_button;
    public static final int muteButton = R.id.mute_button;
    public static final int sequenceProgressBar = R.id.sequence_progress_bar;
    public static final int playAllButton = R.id.play_all_button;
    public static final int levelButton = R.id.level_button;
    public static final int counterLayout = R.id.counter_layout;
    public static final int counterText = R.id.counter_text;
    public static final int counterIcon = R.id.counter_icon;
    /**
     * game_container names R.id.fragment_container, while fragmentContainer names
     * R.id.page_container, so the two refer to different ids.
     */
    public static final int game_container = R.id.fragment_container;
}
