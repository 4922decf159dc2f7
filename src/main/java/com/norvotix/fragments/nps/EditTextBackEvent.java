/*
 * Edit field that tells a registered listener when Back is released while the input method is up,
 * passing the field itself and its current text.
 */
package com.norvotix.fragments.nps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextBackEvent extends AppCompatEditText {

    private OnImeBackListener imeBackListener;

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees keys before the input method consumes them. Matching only ACTION_UP
        // gives one callback per press, and with no listener nothing is reported.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
            imeBackListener.onImeBack(this, this.getText().toString());
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each call replaces the previous listener, and null stops the callbacks.
     */
    public void setOnEditTextImeBackListener(OnImeBackListener listener) {
        imeBackListener = listener;
    }

    public interface OnImeBackListener {
        void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
