package app.compat;

/**
 * Passed as the class marker for the set-selection action in AccessibilityActionCompat.
 */
public abstract class SetSelectionAction extends android.support.v4.media.session.b_2 {
}
