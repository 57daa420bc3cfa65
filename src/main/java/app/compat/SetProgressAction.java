/*
 * Empty abstract class; AccessibilityActionCompat passes its Class object when constructing one
 * action.
 */
package app.compat;

public abstract class SetProgressAction {
}
