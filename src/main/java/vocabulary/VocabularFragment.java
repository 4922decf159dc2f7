package vocabulary;

import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsStore;

import games.GameScreenFragment;

/**
 * Vocabulary player screen: the words-and-phrases title and the stored playback speed.
 */
public class VocabularFragment extends GameScreenFragment {
    @Override
    protected String getScreenTitle() {
        return AppUtils.getAppTitle(requireContext(), 2);
    }

    @Override
    protected String getScreenText() {
        return getString(R.string.game_speed, String.valueOf(SettingsStore.getGameSettings(requireContext(), AppUtils.getLanguageId(requireContext())).getSpeedRate()));
    }

    /**
     * The speed rate changed; the shown speed follows.
     */
    public void onSpeedChanged() {
        if (textView != null) {
            textView.setText(getScreenText());
        }
    }
}
