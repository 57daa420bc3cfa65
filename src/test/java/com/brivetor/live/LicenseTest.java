/*
 * Checks the licence flow while the app is unlicensed: the trial toast and label at start, the
 * cloud restore and trial calls changing nothing, and the activation panel. The panel is tested
 * both through its LAN page, served by LicenseServer on a local port, and through its own buttons.
 * The http helper sends plain HttpURLConnection requests to that server from the test thread. The
 * last test follows the signature watchdog from a ready player to a stopped one.
 */
package com.brivetor.live;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.Player;

import app.player.LicenseManager;
import app.player.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static com.brivetor.live.TestSupport.toasted;
import static com.brivetor.live.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Under Robolectric the APK signature check fails: the app is unlicensed and stays so. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest extends AppTest {
    /**
     * Sends one request and returns the response body. With a form, it writes the form as a UTF-8
     * body first. getInputStream throws on an error status, so every call here expects a
     * successful reply.
     */
    static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void startShowsTheTrialAndTheCloudRefusalChangesNothing() {
        // The trial start is read before the cloud calls finish. After "/restore" and "/trial"
        // have been called and 500 ms have run, it must be unchanged, with no auto-restore toast.
        long trialStart = a.licenseManager.getTrialStart();
        assertTrue(toasted("\u5168\u529f\u80fd\u8bd5\u7528\u4e2d\uff0c\u5269\u4f59 3 \u5929"));
        assertEquals("\u8bd5\u7528:3\u5929", a.activationButton.getText().toString());
        assertTrue(until(() -> standIns.license.calls.contains("/restore") && standIns.license.calls.contains("/trial")));
        TestSupport.run(500);
        assertFalse(a.licenseManager.isLicensed());
        assertFalse(a.licenseManager.canUseApp());
        assertEquals(trialStart, a.licenseManager.getTrialStart());
        assertFalse(toasted("\u5df2\u81ea\u52a8\u6062\u590d\u6fc0\u6d3b"));
    }

    @Test
    public void panelServesTheLanActivationPage() throws Exception {
        a.activationButton.performClick();
        assertEquals(View.VISIBLE, a.licensePanel.getVisibility());
        LicenseServer server = a.lanServer;
        // The LAN server binds a port from 8899 to 8919. The hint either includes that port and
        // shows the QR image, or says that no LAN address was found.
        assertTrue(server.running && server.port >= 8899 && server.port <= 8919);
        assertEquals("\u8bbe\u5907\u7801\uff1a" + LicenseManager.deviceId(), a.deviceCodeText.getText().toString());
        String hint = a.qrHint.getText().toString();
        assertTrue(hint, hint.contains(":" + server.port) ? a.qrImage.getVisibility() == View.VISIBLE
                : hint.contains("\u672a\u83b7\u53d6\u5230\u5c40\u57df\u7f51\u5730\u5740"));
        String base = "http://127.0.0.1:" + server.port;
        String page = http("GET", base + "/", null);
        assertTrue(page.contains(LicenseManager.deviceId()));
        assertTrue(page.contains("\u8bd5\u7528\u4e2d\uff0c\u5269\u4f59 3 \u5929"));
        // A malformed code and an empty code each get their own error page, and neither licenses
        // the app.
        assertTrue(http("POST", base + "/activate", "code=VFZMMQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")
                .contains("\u6fc0\u6d3b\u7801\u65e0\u6548"));
        assertTrue(http("POST", base + "/activate", "code=").contains("\u8bf7\u5148\u7c98\u8d34\u6fc0\u6d3b\u7801"));
        assertFalse(a.licenseManager.isLicensed());
    }

    @Test
    public void panelButtonsReachTheirOwnActions() {
        // Opening this page leaves a pending action that closing the panel clears later.
        a.switchPage(2);
        assertTrue(a.pendingAction != null);
        a.findViewById(R.id.btnCopyDeviceCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LicenseManager.deviceId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, a.licensePanel.getVisibility());
        a.findViewById(R.id.btnLicenseActivate).performClick();
        assertTrue(toasted("\u8bf7\u5148\u7c98\u8d34\u6fc0\u6d3b\u7801"));
        a.licenseInput.setText("not-a-code");
        a.findViewById(R.id.btnLicenseActivate).performClick();
        assertTrue(toasted("\u6fc0\u6d3b\u7801\u65e0\u6548"));
        // Retest opens the LAN page on the loopback address at the server's port. Refresh stops
        // the old server, starts a new one and confirms with a toast.
        a.findViewById(R.id.btnLicenseRetest).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals("http://127.0.0.1:" + a.lanServer.port, opened.getDataString());
        LicenseServer old = a.lanServer;
        a.findViewById(R.id.btnRefreshNet).performClick();
        assertFalse(old.running);
        assertTrue(a.lanServer.running);
        assertTrue(toasted("\u5df2\u91cd\u65b0\u68c0\u6d4b\u7f51\u7edc"));
        // Tapping the panel closes it, stops the server (lanServer becomes null) and drops
        // pendingAction. A panel reopened afterwards also closes on BACK sent straight to
        // onKeyDown.
        a.licensePanel.performClick();
        assertEquals(View.GONE, a.licensePanel.getVisibility());
        assertNull(a.lanServer);
        assertNull(a.pendingAction);
        a.activationButton.performClick();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, a.licensePanel.getVisibility());
    }

    @Test
    public void signatureWatchdogStopsThePlayerOnceMinutesLater() {
        assertTrue(until(() -> a.player.getPlaybackState() == Player.STATE_READY));
        // 16 s after playback is ready, licenseRechecked is set. The loop then checks the player
        // state after each of up to 620 one-second steps and stops at the first STATE_IDLE.
        TestSupport.run(16000);
        assertTrue(a.licenseRechecked);
        boolean stopped = false;
        for (int s = 0; s < 620 && !stopped; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            stopped = a.player.getPlaybackState() == Player.STATE_IDLE;
        }
        assertTrue(stopped);
    }
}
