package app.compat;

/**
 * Passed as the class marker for the move-html-element action in AccessibilityActionCompat.
 */
public abstract class MoveHtmlElementAction {
}
