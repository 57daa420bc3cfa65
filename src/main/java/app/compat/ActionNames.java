/*
 * Maps an accessibility action id to its standard constant name. Ids with exactly one bit set are
 * looked up in BIT_ACTIONS by bit position; every other id is compared in turn against the
 * framework's android.R.id action resource ids, and anything unmatched gives ACTION_UNKNOWN.
 */
package app.compat;

public abstract class ActionNames {
    /**
     * Order matters: entry i names the action whose id is 1 << i, so 0x1 is ACTION_FOCUS, 0x10 is
     * ACTION_CLICK and 0x200000 (bit 21) is ACTION_SET_TEXT; inserting or reordering an entry
     * renames every later bit.
     */
    public static final String[] BIT_ACTIONS = {"ACTION_FOCUS", "ACTION_CLEAR_FOCUS", "ACTION_SELECT",
            "ACTION_CLEAR_SELECTION", "ACTION_CLICK", "ACTION_LONG_CLICK", "ACTION_ACCESSIBILITY_FOCUS",
            "ACTION_CLEAR_ACCESSIBILITY_FOCUS", "ACTION_NEXT_AT_MOVEMENT_GRANULARITY",
            "ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY", "ACTION_NEXT_HTML_ELEMENT", "ACTION_PREVIOUS_HTML_ELEMENT",
            "ACTION_SCROLL_FORWARD", "ACTION_SCROLL_BACKWARD", "ACTION_COPY", "ACTION_PASTE", "ACTION_CUT",
            "ACTION_SET_SELECTION", "ACTION_EXPAND", "ACTION_COLLAPSE", "ACTION_DISMISS", "ACTION_SET_TEXT"};

    /** The standard name of an action id, or ACTION_UNKNOWN. */
    public static String nameOf(int id) {
        // Single-bit ids name the classic actions; the later ones are framework resource ids.
        if (Integer.bitCount(id) == 1 && Integer.numberOfTrailingZeros(id) < BIT_ACTIONS.length) {
            // Example: id 0x10 has one bit with 4 trailing zeros, giving ACTION_CLICK. A single
            // bit at position 22 or higher fails the length check and falls through to the
            // resource-id checks, as does zero and Integer.MIN_VALUE (bit 31).
            return BIT_ACTIONS[Integer.numberOfTrailingZeros(id)];
        }
        // Resource ids are not bit flags, so each is matched exactly, and only after the bit
        // branch has declined the id.
        if (id == android.R.id.accessibilityActionShowOnScreen) return "ACTION_SHOW_ON_SCREEN";
        if (id == android.R.id.accessibilityActionScrollToPosition) return "ACTION_SCROLL_TO_POSITION";
        if (id == android.R.id.accessibilityActionScrollUp) return "ACTION_SCROLL_UP";
        if (id == android.R.id.accessibilityActionScrollLeft) return "ACTION_SCROLL_LEFT";
        if (id == android.R.id.accessibilityActionScrollDown) return "ACTION_SCROLL_DOWN";
        if (id == android.R.id.accessibilityActionScrollRight) return "ACTION_SCROLL_RIGHT";
        if (id == android.R.id.accessibilityActionPageUp) return "ACTION_PAGE_UP";
        if (id == android.R.id.accessibilityActionPageDown) return "ACTION_PAGE_DOWN";
        if (id == android.R.id.accessibilityActionPageLeft) return "ACTION_PAGE_LEFT";
        if (id == android.R.id.accessibilityActionPageRight) return "ACTION_PAGE_RIGHT";
        if (id == android.R.id.accessibilityActionContextClick) return "ACTION_CONTEXT_CLICK";
        if (id == android.R.id.accessibilityActionSetProgress) return "ACTION_SET_PROGRESS";
        if (id == android.R.id.accessibilityActionMoveWindow) return "ACTION_MOVE_WINDOW";
        if (id == android.R.id.accessibilityActionShowTooltip) return "ACTION_SHOW_TOOLTIP";
        if (id == android.R.id.accessibilityActionHideTooltip) return "ACTION_HIDE_TOOLTIP";
        if (id == android.R.id.accessibilityActionPressAndHold) return "ACTION_PRESS_AND_HOLD";
        if (id == android.R.id.accessibilityActionImeEnter) return "ACTION_IME_ENTER";
        if (id == android.R.id.accessibilityActionDragStart) return "ACTION_DRAG_START";
        if (id == android.R.id.accessibilityActionDragDrop) return "ACTION_DRAG_DROP";
        if (id == android.R.id.accessibilityActionDragCancel) return "ACTION_DRAG_CANCEL";
        if (id == android.R.id.accessibilityActionShowTextSuggestions) return "ACTION_SHOW_TEXT_SUGGESTIONS";
        if (id == android.R.id.accessibilityActionScrollInDirection) return "ACTION_SCROLL_IN_DIRECTION";
        // Reached when the id is neither a known single-bit action nor any of the listed resource
        // ids.
        return "ACTION_UNKNOWN";
    }
}
