/*
 * Wraps Android accessibility actions so that each one carries an integer action id and a platform
 * AccessibilityNodeInfo.AccessibilityAction object. The static initializer runs once when the
 * class loads and creates one wrapper per known action id. On newer API levels it passes the
 * framework's predefined action constant; on older ones it passes null, so the constructor builds
 * a label-less action from the id. Equality and hashing go through the platform object alone, and
 * toString turns the id into a name through ActionNames, falling back to the action's label.
 */
package app.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {
    /**
     * Four of the wrappers built in the static block are published here: the literal ids 4096 and
     * 8192, and the API 23 gated scroll up and scroll down actions.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;
    /**
     * Id handed to the constructor; toString looks its name up through it, but equals and hashCode
     * never read it.
     */
    public final int actionId;
    /**
     * Not null after construction: it holds either the caller's framework action or one the
     * constructor created from actionId.
     */
    public final Object platformAction;

    static {
        // The first twenty-two ids are successive powers of two from 1 to 2097152, each doubling
        // the previous. All of them pass null, so each gets a freshly built platform action.
        new AccessibilityActionCompat(null, 1, null);
        new AccessibilityActionCompat(null, 2, null);
        new AccessibilityActionCompat(null, 4, null);
        new AccessibilityActionCompat(null, 8, null);
        new AccessibilityActionCompat(null, 16, null);
        new AccessibilityActionCompat(null, 32, null);
        new AccessibilityActionCompat(null, 64, null);
        new AccessibilityActionCompat(null, 128, null);
        new AccessibilityActionCompat(null, 256, MoveAtGranularityAction.class);
        new AccessibilityActionCompat(null, 512, MoveAtGranularityAction.class);
        new AccessibilityActionCompat(null, 1024, MoveHtmlElementAction.class);
        new AccessibilityActionCompat(null, 2048, MoveHtmlElementAction.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(null, 4096, null);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(null, 8192, null);
        new AccessibilityActionCompat(null, 16384, null);
        new AccessibilityActionCompat(null, 32768, null);
        new AccessibilityActionCompat(null, 65536, null);
        new AccessibilityActionCompat(null, 131072, SetSelectionAction.class);
        new AccessibilityActionCompat(null, 262144, null);
        new AccessibilityActionCompat(null, 524288, null);
        new AccessibilityActionCompat(null, 1048576, null);
        new AccessibilityActionCompat(null, 2097152, SetTextAction.class);
        // Read once, so each later entry chooses between the framework constant and null by
        // comparing it with that entry's minimum API level, for example 23 for show-on-screen or
        // 34 for scroll-in-direction.
        int sdkInt = Build.VERSION.SDK_INT;
        // From here on the id comes from an android.R.id resource instead of a literal. On a
        // device below the gate, say API 22, the null makes the constructor wrap that resource id
        // in a new action.
        new AccessibilityActionCompat(sdkInt >= 23 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN : null, android.R.id.accessibilityActionShowOnScreen, null);
        new AccessibilityActionCompat(sdkInt >= 23 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION : null, android.R.id.accessibilityActionScrollToPosition, ScrollToPositionAction.class);
        ACTION_SCROLL_UP = new AccessibilityActionCompat(sdkInt >= 23 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP : null, android.R.id.accessibilityActionScrollUp, null);
        new AccessibilityActionCompat(sdkInt >= 23 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT : null, android.R.id.accessibilityActionScrollLeft, null);
        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(sdkInt >= 23 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN : null, android.R.id.accessibilityActionScrollDown, null);
        new AccessibilityActionCompat(sdkInt >= 23 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT : null, android.R.id.accessibilityActionScrollRight, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null, android.R.id.accessibilityActionPageUp, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, null);
        new AccessibilityActionCompat(sdkInt >= 23 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK : null, android.R.id.accessibilityActionContextClick, null);
        new AccessibilityActionCompat(sdkInt >= 24 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS : null, android.R.id.accessibilityActionSetProgress, SetProgressAction.class);
        new AccessibilityActionCompat(sdkInt >= 26 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null, android.R.id.accessibilityActionMoveWindow, MoveWindowAction.class);
        new AccessibilityActionCompat(sdkInt >= 28 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, null);
        new AccessibilityActionCompat(sdkInt >= 28 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, null);
        new AccessibilityActionCompat(sdkInt >= 33 ? (Object)AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, null);
        // The API 34 entry gets its constant through AccessibilityActionHelper rather than reading
        // it from AccessibilityAction directly.
        new AccessibilityActionCompat(sdkInt >= 34 ? (Object)AccessibilityActionHelper.scrollInDirection() : null, android.R.id.accessibilityActionScrollInDirection, null);
    }

    /**
     * Stores the id unchanged; the platform object is chosen from the first argument.
     */
    public AccessibilityActionCompat(Object platformAction, int actionId, Class arg) {
        this.actionId = actionId;
        // A null platform action is replaced by new AccessibilityAction(actionId, null) with a
        // null label, so literal ids such as 4096 still get a usable framework object.
        if (platformAction == null) {
            this.platformAction = new AccessibilityNodeInfo.AccessibilityAction(actionId, null);
        } else {
            this.platformAction = platformAction;
        }
    }

    @Override
    public final boolean equals(Object other) {
        // Null and non-wrapper arguments are unequal. Otherwise only the platform actions decide
        // the result, so two wrappers built with different ids but equal platform objects compare
        // equal.
        if(other == null) {
            return false;
        }
        if(!(other instanceof AccessibilityActionCompat)) {
            return false;
        }

        Object other2 = ((AccessibilityActionCompat)other).platformAction;
        Object actObj = this.platformAction;
        if(actObj == null) {
            if(other2 == null) {
                return true;
            }
            return false;
        }
        // Delegates to the framework object's own equals, which keeps this consistent with
        // hashCode below.
        return actObj.equals(other2);
    }

    @Override
    public final int hashCode() {
        Object actObj = this.platformAction;
        // Mirrors equals: the hash is the platform action's, so equal wrappers hash alike.
        return actObj == null ? 0 : actObj.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AccessibilityActionCompat: ");

        // The name returned here must not be null, since equals is called on it on the next line.
        String s = ActionNames.nameOf(this.actionId);

        // The label replaces the name only when the id has no known name and the platform action
        // has a label. For example, an unknown id with label "Archive" prints
        // "AccessibilityActionCompat: Archive"; with no label the text stays
        // "AccessibilityActionCompat: ACTION_UNKNOWN".
        if(s.equals("ACTION_UNKNOWN") && ((AccessibilityNodeInfo.AccessibilityAction)this.platformAction).getLabel() != null) {
            s = ((AccessibilityNodeInfo.AccessibilityAction)this.platformAction).getLabel().toString();
        }
        sb.append(s);
        return sb.toString();
    }
}
