/*
 * Takes the platform's default decoder list for a MIME type and returns it re-ordered by
 * SortingComparator(3). Any decoder query exception from the default selector propagates to the
 * caller.
 */
package app.player;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

// Default decoder list, re-sorted by the app's own preference order
public final class CodecPreferenceSelector implements MediaCodecSelector {
    @Override
    public final List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunneling) throws MediaCodecUtil.DecoderQueryException {
        // The list is copied into a new ArrayList, so sorting never modifies the list returned by
        // the default selector.
        List<MediaCodecInfo>decoders=new ArrayList<>(MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType,requiresSecureDecoder,requiresTunneling));
        decoders.sort(new SortingComparator(3));
        return decoders;
    }
}
