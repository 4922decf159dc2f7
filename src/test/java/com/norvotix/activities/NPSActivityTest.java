/*
 * Checks that the survey screen shows 11 score buttons and a comment field, keeps send disabled
 * until a score is picked, and on send returns the last picked score as its result code and
 * finishes.
 */
package com.norvotix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.norvotix.japanese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPSActivityTest {

    @Test
    public void surveySendsTheChosenScoreAsResultCode() {
        NPSActivity activity = Robolectric.buildActivity(NPSActivity.class).setup().get();
        ViewGroup scores = activity.findViewById(R.id.nps_scores);
        View send = activity.findViewById(R.id.nps_send);

        assertEquals(11, scores.getChildCount());
        assertTrue(activity.findViewById(R.id.nps_comment).isShown());
        assertFalse(send.isEnabled());

        scores.getChildAt(3).performClick();
        // Picking 3 and then 9 shows that a later pick replaces an earlier one; 9 is the code that
        // comes back.
        scores.getChildAt(9).performClick();
        send.performClick();

        assertEquals(9, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
