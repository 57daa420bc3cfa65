/*
 * Wrappers for runtime permission checks and requests, a system service lookup, a device admin
 * setting, a media description URI and an audio output query. Each of the four check methods
 * passes one permission name to checkSelfPermission and returns PackageManager.PERMISSION_GRANTED
 * or PERMISSION_DENIED. Which permission to check and request is left to the caller.
 */
package app.compat;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaDescription;
import android.net.Uri;

import com.brivetor.live.PlayListenService;

public abstract class PermissionHelper {
	public static int checkReadMediaAudioPermission(Activity activ) {
		return activ.checkSelfPermission("android.permission.READ_MEDIA_AUDIO");
	}

	public static Object getNotificationManager(PlayListenService context) {
		// The result is typed as Object, so callers must cast it to NotificationManager.
		return context.getSystemService(NotificationManager.class);
	}

	public static void requestAppPermissions(Activity activ, String[] perms) {
		// Request code 0 is what the activity's onRequestPermissionsResult receives for this
		// request.
		activ.requestPermissions(perms, 0);
	}

	public static void disableStatusBar(DevicePolicyManager adminMgr, ComponentName component) {
		// Passing true hides the status bar for as long as the setting stays on.
		adminMgr.setStatusBarDisabled(component, true);
	}

	public static void setDescriptionUri(MediaDescription.Builder builder, Uri soundUri) {
		builder.setMediaUri(soundUri);
	}

	// 2 = AudioManager.GET_DEVICES_OUTPUTS
	public static AudioDeviceInfo[] getAudioOutputDevices(AudioManager audioMgr) {
		return audioMgr.getDevices(2);
	}

	public static int checkReadMediaVideoPermission(Activity activ) {
		return activ.checkSelfPermission("android.permission.READ_MEDIA_VIDEO");
	}

	public static int checkReadMediaImagesPermission(Activity activ) {
		return activ.checkSelfPermission("android.permission.READ_MEDIA_IMAGES");
	}

	public static int checkReadExternalStoragePermission(Activity activ) {
		return activ.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
	}
}
