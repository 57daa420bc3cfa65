/*
 * Hides the system bars by OR-ing systemUiVisibility flags onto the decor view, adding to whatever
 * flags are already set.
 */
package app.insets;

import android.view.View;
import android.view.Window;

import app.compat.ContentRepository;
import app.window.InsetsControllerImpl;

// API 30 以下：用 systemUiVisibility 标志隐藏系统栏
@SuppressWarnings("deprecation")
public class LegacyInsetsController extends InsetsControllerImpl {
    public LegacyInsetsController(Window window, ContentRepository keyboard) {
        super(window, keyboard);
    }

    @Override
    public void hideBars() {
        View decor = window.getDecorView();
        // OR-ing keeps the flags set elsewhere, including the immersive flag from applyBehavior,
        // so hideBars and applyBehavior can run in either order without undoing each other.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void applyBehavior() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
