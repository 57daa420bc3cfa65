package app.compat;

/**
 * Passed as the class marker for the set-text action in AccessibilityActionCompat.
 */
public abstract class SetTextAction extends android.support.v4.media.session.b_2 {
}
