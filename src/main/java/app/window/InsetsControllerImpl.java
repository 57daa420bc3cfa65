/*
 * Base class for the system bar controllers: it holds the window and keyboard controller, and
 * subclasses implement hiding the bars and setting how they reappear.
 */
package app.window;

import android.view.Window;

import app.compat.ContentRepository;

// 隐藏系统栏的控制器，按系统版本选用不同实现
public abstract class InsetsControllerImpl {
    public final Window window;
    public final ContentRepository keyboard;

    public InsetsControllerImpl(Window window, ContentRepository keyboard) {
        this.window = window;
        this.keyboard = keyboard;
    }

    public abstract void hideBars();

    public abstract void applyBehavior();
}
