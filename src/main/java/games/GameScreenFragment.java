package games;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvotix.japanese.R;
import com.norvotix.utils.AppUtils;

import gamedata.GameItem;
import levels.GameLevel;

/**
 * Plain game screen: the title of the game type it is handed ("AbcGamesData" or
 * "alphabetLearnLevelsData") and a line of text.
 */
public class GameScreenFragment extends Fragment {
    protected TextView textView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_screen, container, false);
        ((TextView) view.findViewById(R.id.screen_title)).setText(getScreenTitle());
        textView = view.findViewById(R.id.screen_text);
        textView.setText(getScreenText());
        return view;
    }

    protected String getScreenTitle() {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Object data = args.containsKey("AbcGamesData") ? args.getSerializable("AbcGamesData") : args.getSerializable("alphabetLearnLevelsData");
        int type = data instanceof GameItem ? ((GameItem) data).getType() : data instanceof GameLevel ? ((GameLevel) data).getType() : 0;
        return AppUtils.getGameTitle(requireContext(), 1, type);
    }

    protected String getScreenText() {
        return "";
    }
}
