package app.window;

// 隐藏系统栏的控制器，按系统版本选用不同实现
public abstract class InsetsControllerImpl {
    public abstract void hideBars();

    public abstract void applyBehavior();
}
