package app.compat;

/**
 * Passed as the class marker for the set-progress action in AccessibilityActionCompat.
 */
public abstract class SetProgressAction extends android.support.v4.media.session.b_2 {
}
