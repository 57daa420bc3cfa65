package app.compat;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Keeps the API 34 field read in one place, so only callers that check the level reach it.
 */
public abstract class AccessibilityActionHelper {
    // Exists from API 34 on; callers check the level first.
    public static AccessibilityNodeInfo.AccessibilityAction scrollInDirection() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }
}
