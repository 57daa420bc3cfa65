/*
 * In mode 0, casts owner to MainActivity and the other fields to strings, then shows an
 * AlertDialog offering the new version. Its positive button passes the download URL to
 * ChoiceClickListener mode 1, which opens it with an ACTION_VIEW intent, and its negative button
 * only closes the dialog. Other modes do nothing.
 */
package app.player;

import android.app.AlertDialog;

import com.brivetor.live.MainActivity;

/**
 * Mode 0 shows the update dialog.
 */
public final class UpdateDialogTask implements Runnable {
    public final int mode;

    public final Object owner;
    public final Object versionName;
    public final Object notes;
    public final Object downloadUrl;

    public UpdateDialogTask(Object owner, Object versionName, Object notes, Object downloadUrl, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.versionName = versionName;
        this.notes = notes;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
        String url = (String) downloadUrl;
        MainActivity a = (MainActivity) owner;
        String vVersion = (String) versionName;
        String vRemark = (String) notes;
        try {
            // A null versionName leaves the title without a version, and null notes show a default
            // message. Any failure while building or showing the dialog is swallowed.
            new AlertDialog.Builder(a)
                .setTitle("发现新版本 " + (vVersion == null ? "" : vVersion))
                .setMessage(vRemark == null ? "修复与优化" : vRemark)
                .setPositiveButton("立即更新", new app.player.ChoiceClickListener(a, 1, url))
                .setNegativeButton("下次再说", null)
                .show();
        } catch (Throwable ignored) { }
                break;
        }
    }
}
