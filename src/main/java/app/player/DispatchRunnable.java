/*
 * Packs three posted jobs into one Runnable. Kind 0 runs the LicenseServer accept loop, kind 1
 * focuses a GridView, and kind 2 stops the player of a PlaybackWatchdog's activity; any other kind
 * does nothing. target must have the type its kind expects, or the cast throws ClassCastException.
 */
package app.player;

import android.widget.GridView;

import androidx.media3.common.Player;

import java.io.IOException;
import java.net.Socket;

import app.runtime.BackgroundTask;

// One Runnable for several posted jobs; "kind" selects which one "target" belongs to.
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Accept loop of the license HTTP server: one thread per connection
                LicenseServer server = (LicenseServer) target;
                while (server.running) {
                    Socket socket;
                    try {
                        // accept() blocks here. LicenseServer.stop() clears running and then
                        // closes the socket, so the IOException that close raises ends the loop.
                        socket = server.serverSocket.accept();
                    } catch (IOException e) {
                        if (!server.running) break;
                        // An IOException while running is still true is treated as transient, and
                        // the loop accepts again. Any other Throwable is also retried.
                        continue;
                    } catch (Throwable t) {
                        continue;
                    }
                    try {
                        // Each connection is handled on its own thread named license-http, so a
                        // slow client does not hold up further accepts.
                        new Thread(new BackgroundTask(server, 3, socket), "license-http").start();
                    } catch (Throwable ignored) { /* ignored */ }
                }
                return;
            }
            case 1:
                ((GridView) target).requestFocus();
                return;
            case 2: {
                PlaybackWatchdog controller = (PlaybackWatchdog) target;
                try {
                    // player may be null when none exists. Any error while stopping is ignored.
                    Player player = controller.activity.player;
                    if (player != null) {
                        player.stop();
                    }
                } catch (Throwable ignored) { /* ignored */ }
                return;
            }
            default:
                // nothing to run
                return;
        }
    }
}
