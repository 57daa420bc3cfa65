/*
 * Inherits LegacyInsetsController's flag-based hiding unchanged and forwards its constructor
 * arguments.
 */
package app.insets;

import android.view.Window;

import app.compat.ContentRepository;

// 与 LegacyInsetsController 相同的标志方式
public final class OreoInsetsController extends LegacyInsetsController {
    public OreoInsetsController(Window window, ContentRepository keyboard) {
        super(window, keyboard);
    }
}
