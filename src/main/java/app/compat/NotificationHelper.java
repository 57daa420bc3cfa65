/*
 * Static wrappers around notification channels, receiver registration, audio focus, job
 * constraints and foreground-service start for the playback side of the app. The "listen" channel
 * id links newListenNotificationBuilder to createListenChannel, so notifications built for
 * PlayListenService target the channel that helper creates. The two no-op methods do nothing when
 * called.
 */
package app.compat;

import app.player.ScreenStateReceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.brivetor.live.MainActivity;
import com.brivetor.live.PlayListenService;

public abstract class NotificationHelper {
	public static void noOpChannelInit() {}

	public static Notification.Builder newListenNotificationBuilder(PlayListenService service) {
		// The channel id "listen" must match the one used in createListenChannel.
		return new Notification.Builder(service, "listen");
	}

	public static NotificationChannel createListenChannel() {
		return new NotificationChannel("listen", "听剧模式", 2);
	}

	public static NotificationChannel createChannel(String id, int importance, String name) {
		// Parameters arrive as id, importance, name, but the constructor takes id, name,
		// importance, so the order is swapped here.
		return new NotificationChannel(id, name, importance);
	}

	// 4 = Context.RECEIVER_NOT_EXPORTED
	public static Intent registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// Returns the current sticky broadcast that matches the filter, or null if there is none.
		return context.registerReceiver(receiver, filter, 4);
	}

	public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int focusGain) {
		return new AudioFocusRequest.Builder(focusGain);
	}

	public static AudioFocusRequest.Builder copyAudioFocusRequestBuilder(AudioFocusRequest request) {
		// Starts from an existing request so that its settings can be adjusted for a new one.
		return new AudioFocusRequest.Builder(request);
	}

	public static void noOpStop() {}

	public static void hideChannelBadge(NotificationChannel channel) {
		channel.setShowBadge(false);
	}

	public static void requireStorageNotLow(JobInfo.Builder builder) {
		builder.setRequiresStorageNotLow(true);
	}

	public static void abandonAudioFocus(AudioManager audioMgr, AudioFocusRequest request) {
		audioMgr.abandonAudioFocusRequest(request);
	}

	public static void registerPlaybackReceiver(MainActivity activ, ScreenStateReceiver receiver, IntentFilter filter) {
		// Uses the same flag value 4 as registerNotExportedReceiver, here for the screen-state
		// receiver on the activity.
		activ.registerReceiver(receiver, filter, 4);
	}

	public static void startForegroundPlayback(MainActivity activ, Intent intent) {
		// The started service must then call startForeground promptly, or the system stops it.
		activ.startForegroundService(intent);
	}
}
