/*
 * Checks two custom views in isolation. BeginRule and EndRule set their RelativeLayout height and
 * margin from the arguments of updateLayout. EditTextBackEvent hands its text to a listener when
 * the back key is released, before the keyboard sees the key.
 */
package com.norvotix.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import com.norvotix.fragments.appGames.alphabet_games.utils.BeginRule;
import com.norvotix.fragments.appGames.alphabet_games.utils.EndRule;
import com.norvotix.fragments.nps.EditTextBackEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleViewsAndBackEventTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The rule is added to a RelativeLayout first so that its layout params are RelativeLayout
     * ones; the object returned here is read after updateLayout, so the checks hold only if that
     * call changes it in place, over the 300 by 10 starting values.
     */
    private RelativeLayout.LayoutParams placed(View rule) {
        RelativeLayout parent = new RelativeLayout(context);
        parent.addView(rule, new RelativeLayout.LayoutParams(300, 10));
        return (RelativeLayout.LayoutParams) rule.getLayoutParams();
    }

    @Test
    public void rulesSizeThemselvesFromTheirOffsets() {
        BeginRule begin = new BeginRule(context, Robolectric.buildAttributeSet().build());
        RelativeLayout.LayoutParams params = placed(begin);
        begin.updateLayout(10f, 100f, 20);
        // stroke width 2: margins 20 + offset 10 + 3
        assertEquals(33, params.height);
        // The margin is -4 for both views whatever the offsets are; only the height follows the
        // arguments.
        assertEquals(-4, params.leftMargin);

        EndRule end = new EndRule(context, Robolectric.buildAttributeSet().build());
        params = placed(end);
        // Worked: 20 + 40 + 3 = 63; the second arguments, 100 and 120, never enter the expected
        // heights.
        end.updateLayout(40f, 120f, 20);
        // for EndRule the first argument sets the height
        assertEquals(63, params.height);
        assertEquals(-4, params.rightMargin);
    }

    @Test
    public void backKeyReportsTheText() {
        EditTextBackEvent field = new EditTextBackEvent(context, Robolectric.buildAttributeSet().build());
        field.setText("great app");
        // A one-element array lets the lambda write back what it received; it stays null until a
        // report arrives.
        String[] reported = new String[1];
        field.setOnEditTextImeBackListener((ctrl, text) -> reported[0] = text);

        // Only the key-up event reports: after ACTION_DOWN nothing has been handed on, and after
        // ACTION_UP the field's current text has.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(null, reported[0]);
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("great app", reported[0]);
    }
}
