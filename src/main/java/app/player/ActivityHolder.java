/*
 * Holds one MainActivity reference in a final field.
 */
package app.player;

import com.brivetor.live.MainActivity;

// 仅持有 MainActivity 引用
public final class ActivityHolder {
    public final MainActivity activity;
    public ActivityHolder(MainActivity a) { activity = a; }
}
