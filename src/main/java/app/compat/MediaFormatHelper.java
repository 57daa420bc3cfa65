/*
 * Static wrappers over MediaFormat reads and key removal, codec performance points, and audio
 * attribute capture policy.
 */
package app.compat;

import android.media.AudioAttributes;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public abstract class MediaFormatHelper {
	public static int getIntegerOrZero(MediaFormat format, String key) {
		// Returns 0 instead of throwing when the key is absent from the format.
		return format.getInteger(key, 0);
	}

	public static MediaCodecInfo.VideoCapabilities.PerformancePoint createDefaultPerformancePoint() {
		// The default point is 1280 by 720 pixels at 60 frames per second.
		return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
	}

	public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int w, int h, int fps) {
		return new MediaCodecInfo.VideoCapabilities.PerformancePoint(w, h, fps);
	}

	public static void noOpInit() {}

	public static void setCapturePolicy(AudioAttributes.Builder builder, int policy) {
		builder.setAllowedCapturePolicy(policy);
	}

	public static void removeCodecsString(MediaFormat format) {
		// Deletes only the "codecs-string" entry; all other keys stay in the format.
		format.removeKey("codecs-string");
	}
}
