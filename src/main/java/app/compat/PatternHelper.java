/*
 * Builds MediaCodec crypto patterns and reads a map value with a fallback.
 */
package app.compat;

import android.media.MediaCodec;

import java.util.HashMap;

public abstract class PatternHelper {
    public static MediaCodec.CryptoInfo.Pattern emptyPattern() {
        // Zero encrypted blocks and zero skipped blocks.
        return new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    public static MediaCodec.CryptoInfo.Pattern newPattern(int encryptBlocks, int skipBlocks) {
        return new MediaCodec.CryptoInfo.Pattern(encryptBlocks, skipBlocks);
    }

    public static Object getValueOrDefault(HashMap map, String key) {
        // Returns the boxed Integer 5 when the key has no mapping.
        return map.getOrDefault(key, 5);
    }

    public static void noOp() {}
}
