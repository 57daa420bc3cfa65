/*
 * Uses LegacyInsetsController's flag-based hiding unchanged and only forwards its constructor
 * arguments.
 */
package app.insets;

import android.view.Window;

import app.compat.ContentRepository;

// 与 LegacyInsetsController 相同的标志方式
public final class MarshmallowInsetsController extends LegacyInsetsController {
    public MarshmallowInsetsController(Window window, ContentRepository keyboard) {
        super(window, keyboard);
    }
}
