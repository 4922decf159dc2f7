/*
 * Builds the survey view. Eleven equal-width cells for the scores 0 to 10 are added to the score
 * row. Tapping a cell highlights it, stores its value in score and enables the send button. Send
 * then passes score to the host activity as its result code and finishes the activity.
 */
package nps;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvotix.fragments.nps.EditTextBackEvent;
import com.norvotix.japanese.R;

/**
 * The satisfaction survey: a score from 0 to 10 and an optional comment. Send returns the score
 * to the caller as the activity's result code.
 */
public class NpsFragment extends Fragment {
    /**
     * The chosen score, -1 until the first tap. The click handler also uses it as the child index
     * of the highlighted cell, which holds only while the row contains just these cells in the
     * order 0 to 10.
     */
    private int score = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nps, container, false);
        LinearLayout scores = view.findViewById(R.id.nps_scores);
        Button send = view.findViewById(R.id.nps_send);

        for (int i = 0; i <= 10; i++) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(String.valueOf(i));
            button.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.nps_score));
            final int value = i;
            button.setOnClickListener(v -> {
                // On the first tap score is still -1, so there is no earlier cell to reset.
                if (score >= 0) {
                    scores.getChildAt(score).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.nps_score));
                }
                score = value;
                v.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.nps_score_selected));
                send.setEnabled(true);
            });
            // Width 0 with weight 1 divides the row evenly among the cells, with a 1-pixel gap on
            // each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(1, 0, 1, 0);
            scores.addView(button, params);
        }

        EditTextBackEvent comment = view.findViewById(R.id.nps_comment);
        comment.setOnEditTextImeBackListener((ctrl, text) -> ctrl.clearFocus());

        send.setOnClickListener(v -> {
            Activity activity = requireActivity();
            activity.setResult(score);
            activity.finish();
        });
        return view;
    }
}
