package com.brivetor.live;

import android.widget.TextView;

import androidx.media3.common.Player;

import app.player.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under Robolectric, the Android host here: MainActivity created, started and
 * resumed with the stand-ins of stubs/ answering, the main looper run a few seconds, then what the
 * screen holds is printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity a = TestSupport.launch();
        TestSupport.run(3000);
        Channel playing = a.channels.get(a.channelIndex);
        StringBuilder out = new StringBuilder("\n=== Live (MainActivity) ===\n");
        out.append("Playing: ").append(playing.name).append(" (").append(playing.group).append(")\n");
        out.append("Stream:  ").append(TestSupport.playing(a)).append('\n');
        // The labels are indexed by Player's state numbers, idle 1 to ended 4, so slot 0 is never
        // read.
        out.append("Player:  ").append(new String[] {"", "idle", "buffering", "ready", "ended"}[a.player.getPlaybackState()])
                .append(a.player.getPlayWhenReady() ? ", playing" : ", paused").append('\n');
        out.append("Channel list:\n");
        // Starting from null makes the first channel always open a group header; after that a
        // header is printed each time the group changes from the previous channel.
        String group = null;
        for (Channel c : a.channels) {
            if (!c.group.equals(group)) out.append("  \u2014 ").append(group = c.group).append(" \u2014\n");
            out.append("    ").append(c.name).append(c == playing ? "  \u25c0 playing" : "").append('\n');
        }
        out.append("Toasts:\n");
        for (String t : TestSupport.toasts()) out.append("  ").append(t.replace("\n", " ")).append('\n');
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(org.robolectric.Shadows.shadowOf(dialog).getTitle()).append('\n');
        }
        out.append("Activation button: ").append(((TextView) a.findViewById(R.id.activationButton)).getText()).append('\n');
        System.out.println(out);
        // Only an idle player fails the run, so buffering or a paused stream still passes once the
        // screen has been printed.
        if (a.player.getPlaybackState() == Player.STATE_IDLE) throw new AssertionError("nothing is playing");
    }
}
