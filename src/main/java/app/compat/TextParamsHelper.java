/*
 * Wrappers for building PrecomputedText parameters from a paint and for setting lock task features
 * through a device policy manager.
 */
package app.compat;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextParamsHelper {
    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
        // The builder starts from the given paint's text settings.
        return new PrecomputedText.Params.Builder(paint);
    }

    // 16 = DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS
    public static void enableLockTaskGlobalActions(DevicePolicyManager manager, ComponentName admin) {
        // Passing only this flag replaces any previously set lock task features, leaving global
        // actions as the only one enabled.
        manager.setLockTaskFeatures(admin, 16);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
