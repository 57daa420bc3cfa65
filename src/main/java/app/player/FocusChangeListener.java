/*
 * Hides the soft keyboard whenever the view loses focus; gaining focus does nothing.
 */
package app.player;

import android.view.View;

import com.brivetor.live.MainActivity;

// 搜索框失去焦点时收起软键盘
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public FocusChangeListener(MainActivity act) { activity = act; }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) activity.hideKeyboard();
    }
}
