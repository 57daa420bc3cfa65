/*
 * Ignores dialog cancellation; setting it as the cancel listener adds no behaviour.
 */
package app.player;

import android.content.DialogInterface;

public final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(android.content.DialogInterface d) {
    }
}
