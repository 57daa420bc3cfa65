/*
 * Hides the status and navigation bars through the window's WindowInsetsController and lets an
 * edge swipe show them for a moment before they hide again.
 */
package app.insets;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import app.compat.ContentRepository;
import app.window.InsetsControllerImpl;

// API 30+：通过 WindowInsetsController 隐藏状态栏和导航栏，滑动边缘时临时显示
public final class Api30InsetsController extends InsetsControllerImpl {
    public Api30InsetsController(Window window, ContentRepository keyboard) {
        super(window, keyboard);
    }

    @Override
    public void hideBars() {
        // systemBars() covers both the status and navigation bars in one call.
        window.getInsetsController().hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void applyBehavior() {
        window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
