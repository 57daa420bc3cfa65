package app.compat;

/**
 * Passed as the class marker for the move-at-granularity action in AccessibilityActionCompat.
 */
public abstract class MoveAtGranularityAction {
}
