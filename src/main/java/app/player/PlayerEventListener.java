/*
 * Listens to the player's analytics events for the activity. Only onLoadCompleted acts: it stamps
 * activity.livePlayStartTime with the elapsed-realtime clock each time a load finishes. Every
 * other override forwards to the interface default, whose body is empty, so those events change
 * nothing in the app. The listener writes one field on the activity and holds it for its own
 * lifetime.
 */
package app.player;

import android.os.SystemClock;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.brivetor.live.MainActivity;

import java.io.IOException;
import java.util.List;

/**
 * Every callback except onLoadCompleted passes its arguments unchanged to the interface's own
 * default method.
 */
public final class PlayerEventListener implements AnalyticsListener {
    /**
     * The activity whose livePlayStartTime onLoadCompleted writes; set once in the constructor.
     */
    public final MainActivity activity;

    /**
     * The reference is stored as given and never checked, so a null activity fails on the first
     * completed load.
     */
    public PlayerEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioAttributesChanged(AnalyticsListener.EventTime eventTime, AudioAttributes audioAttributes) {
        // Audio attribute changes are observed but leave the activity untouched.
        AnalyticsListener.super.onAudioAttributesChanged(eventTime, audioAttributes);
    }

    @Override
    public void onAudioCodecError(AnalyticsListener.EventTime eventTime, Exception exc) {
        // Audio codec errors are neither logged nor shown by this listener.
        AnalyticsListener.super.onAudioCodecError(eventTime, exc);
    }

    @Override
    public void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String str, long j) {
        // The shorter decoder-initialized overload is kept alongside the four-argument one; both
        // forward, so either dispatch path is a no-op.
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, str, j);
    }

    @Override
    public void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String str, long j, long j2) {
        // Carries the decoder name and two timing values; none are recorded.
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, str, j, j2);
    }

    @Override
    public void onAudioDecoderReleased(AnalyticsListener.EventTime eventTime, String str) {
        // Audio decoder release needs no cleanup here because this listener keeps no decoder
        // state.
        AnalyticsListener.super.onAudioDecoderReleased(eventTime, str);
    }

    @Override
    public void onAudioDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        // Counters passed on disable are not read, so no decode statistics are kept.
        AnalyticsListener.super.onAudioDisabled(eventTime, decoderCounters);
    }

    @Override
    public void onAudioEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        // Same DecoderCounters type as on disable; also ignored.
        AnalyticsListener.super.onAudioEnabled(eventTime, decoderCounters);
    }

    @Override
    public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        AnalyticsListener.super.onAudioInputFormatChanged(eventTime, format, decoderReuseEvaluation);
    }

    @Override
    public void onAudioPositionAdvancing(AnalyticsListener.EventTime eventTime, long j) {
        // Fired when the audio position starts moving; this moment is not used as the play start
        // time, which comes only from onLoadCompleted.
        AnalyticsListener.super.onAudioPositionAdvancing(eventTime, j);
    }

    @Override
    public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int i) {
        // A new audio session id is not stored.
        AnalyticsListener.super.onAudioSessionIdChanged(eventTime, i);
    }

    @Override
    public void onAudioSinkError(AnalyticsListener.EventTime eventTime, Exception exc) {
        // Sink errors, like codec errors, pass through silently.
        AnalyticsListener.super.onAudioSinkError(eventTime, exc);
    }

    @Override
    public void onAudioTrackInitialized(AnalyticsListener.EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        AnalyticsListener.super.onAudioTrackInitialized(eventTime, audioTrackConfig);
    }

    @Override
    public void onAudioTrackReleased(AnalyticsListener.EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        // Paired with onAudioTrackInitialized; neither keeps state, so an unmatched call has no
        // effect.
        AnalyticsListener.super.onAudioTrackReleased(eventTime, audioTrackConfig);
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int i, long j, long j2) {
        // Underruns are not counted, so stutter does not feed PlaybackRecoveryTask, which judges
        // recovery by buffered time instead.
        AnalyticsListener.super.onAudioUnderrun(eventTime, i, j, j2);
    }

    @Override
    public void onAvailableCommandsChanged(AnalyticsListener.EventTime eventTime, Player.Commands commands) {
        // Available-command changes do not update any controls from this listener.
        AnalyticsListener.super.onAvailableCommandsChanged(eventTime, commands);
    }

    @Override
    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int i, long j, long j2) {
        // The bandwidth estimate is discarded; PlaybackRecoveryTask lifts the bitrate cap by
        // buffered duration, not by this estimate.
        AnalyticsListener.super.onBandwidthEstimate(eventTime, i, j, j2);
    }

    @Override
    public void onCues(AnalyticsListener.EventTime eventTime, CueGroup cueGroup) {
        // Subtitle cues arrive here but no text view is updated by this listener.
        AnalyticsListener.super.onCues(eventTime, cueGroup);
    }

    @Override
    public void onCues(AnalyticsListener.EventTime eventTime, List list) {
        // List-based cue overload; the raw List is forwarded unchecked.
        AnalyticsListener.super.onCues(eventTime, list);
    }

    @Override
    public void onDeviceInfoChanged(AnalyticsListener.EventTime eventTime, DeviceInfo deviceInfo) {
        AnalyticsListener.super.onDeviceInfoChanged(eventTime, deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(AnalyticsListener.EventTime eventTime, int i, boolean z) {
        // Device volume and mute changes are not mirrored into the activity.
        AnalyticsListener.super.onDeviceVolumeChanged(eventTime, i, z);
    }

    @Override
    public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
        // Downstream format changes, where a bitrate switch would appear, are not tracked.
        AnalyticsListener.super.onDownstreamFormatChanged(eventTime, mediaLoadData);
    }

    @Override
    public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
        // DRM key loads are not observed; the listener has no DRM state.
        AnalyticsListener.super.onDrmKeysLoaded(eventTime);
    }

    @Override
    public void onDrmKeysRemoved(AnalyticsListener.EventTime eventTime) {
        // Key removal is likewise ignored.
        AnalyticsListener.super.onDrmKeysRemoved(eventTime);
    }

    @Override
    public void onDrmKeysRestored(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysRestored(eventTime);
    }

    @Override
    public void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime) {
        // One-argument session-acquired overload, forwarded unchanged.
        AnalyticsListener.super.onDrmSessionAcquired(eventTime);
    }

    @Override
    public void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime, int i) {
        // The extra int of this overload is passed along untouched.
        AnalyticsListener.super.onDrmSessionAcquired(eventTime, i);
    }

    @Override
    public void onDrmSessionManagerError(AnalyticsListener.EventTime eventTime, Exception exc) {
        // DRM session errors are not reported from here.
        AnalyticsListener.super.onDrmSessionManagerError(eventTime, exc);
    }

    @Override
    public void onDrmSessionReleased(AnalyticsListener.EventTime eventTime) {
        // Release pairs with acquire, but no count is kept on either side.
        AnalyticsListener.super.onDrmSessionReleased(eventTime);
    }

    @Override
    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int i, long j) {
        // Dropped-frame reports are not summed, so no frame-drop statistics exist in this
        // listener.
        AnalyticsListener.super.onDroppedVideoFrames(eventTime, i, j);
    }

    @Override
    public void onEvents(Player player, AnalyticsListener.Events events) {
        // onEvents receives a batch after the individual callbacks of the same iteration; it too
        // does nothing here.
        AnalyticsListener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(AnalyticsListener.EventTime eventTime, boolean z) {
        // Loading on or off changes do not touch livePlayStartTime; only a completed load does.
        AnalyticsListener.super.onIsLoadingChanged(eventTime, z);
    }

    @Override
    public void onIsPlayingChanged(AnalyticsListener.EventTime eventTime, boolean z) {
        // Play and pause transitions leave liveLoading and the retry counter as they are.
        AnalyticsListener.super.onIsPlayingChanged(eventTime, z);
    }

    @Override
    public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // A canceled load does not reset livePlayStartTime, so the previous stamp stays in effect.
        AnalyticsListener.super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);
    }

    /**
     * Overriding the empty default means livePlayStartTime is written on every completed load of
     * any kind, media or manifest alike.
     */
    @Override
    public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Each finished load resets livePlayStartTime. elapsedRealtime keeps counting during sleep and
        // ignores wall-clock changes, so later differences stay valid.
        activity.livePlayStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException iOException, boolean z) {
        // Failed loads, retryable or not, also leave livePlayStartTime unchanged, and the
        // IOException is not logged here.
        AnalyticsListener.super.onLoadError(eventTime, loadEventInfo, mediaLoadData, iOException, z);
    }

    @Override
    public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // The stamp is taken when a load ends, not here when it starts, so the time of the request
        // is never recorded.
        AnalyticsListener.super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadingChanged(AnalyticsListener.EventTime eventTime, boolean z) {
        // Older loading-changed callback, forwarded with its flag unchanged.
        AnalyticsListener.super.onLoadingChanged(eventTime, z);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(AnalyticsListener.EventTime eventTime, long j) {
        AnalyticsListener.super.onMaxSeekToPreviousPositionChanged(eventTime, j);
    }

    @Override
    public void onMediaItemTransition(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int i) {
        // Item transitions do not reset livePlayStartTime; the next completed load of the new item
        // does.
        AnalyticsListener.super.onMediaItemTransition(eventTime, mediaItem, i);
    }

    @Override
    public void onMediaMetadataChanged(AnalyticsListener.EventTime eventTime, MediaMetadata mediaMetadata) {
        // Stream metadata such as a title is not read by this listener.
        AnalyticsListener.super.onMediaMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public void onMetadata(AnalyticsListener.EventTime eventTime, Metadata metadata) {
        // Timed metadata in the stream is ignored.
        AnalyticsListener.super.onMetadata(eventTime, metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(AnalyticsListener.EventTime eventTime, boolean z, int i) {
        // playWhenReady changes and their reason code are ignored.
        AnalyticsListener.super.onPlayWhenReadyChanged(eventTime, z, i);
    }

    @Override
    public void onPlaybackParametersChanged(AnalyticsListener.EventTime eventTime, PlaybackParameters playbackParameters) {
        // Speed and pitch changes are not reflected in the activity.
        AnalyticsListener.super.onPlaybackParametersChanged(eventTime, playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int i) {
        // State changes such as buffering or ended are not handled here; PlaybackRecoveryTask
        // polls the player instead.
        AnalyticsListener.super.onPlaybackStateChanged(eventTime, i);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(AnalyticsListener.EventTime eventTime, int i) {
        AnalyticsListener.super.onPlaybackSuppressionReasonChanged(eventTime, i);
    }

    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, PlaybackException playbackException) {
        // Player errors pass through without any retry or message from this listener.
        AnalyticsListener.super.onPlayerError(eventTime, playbackException);
    }

    @Override
    public void onPlayerErrorChanged(AnalyticsListener.EventTime eventTime, PlaybackException playbackException) {
        // An error cleared or replaced is ignored as well.
        AnalyticsListener.super.onPlayerErrorChanged(eventTime, playbackException);
    }

    @Override
    public void onPlayerReleased(AnalyticsListener.EventTime eventTime) {
        // The activity field is final, so release does not drop it; the listener keeps the
        // reference until the listener itself is freed.
        AnalyticsListener.super.onPlayerReleased(eventTime);
    }

    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean z, int i) {
        // Older combined state callback, forwarded unchanged.
        AnalyticsListener.super.onPlayerStateChanged(eventTime, z, i);
    }

    @Override
    public void onPlaylistMetadataChanged(AnalyticsListener.EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsListener.super.onPlaylistMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int i) {
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, i);
    }

    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i) {
        // Seeks and period changes do not reset livePlayStartTime here.
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, positionInfo, positionInfo2, i);
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object obj, long j) {
        // First-frame rendering is not used as the start time.
        AnalyticsListener.super.onRenderedFirstFrame(eventTime, obj, j);
    }

    @Override
    public void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int i) {
        AnalyticsListener.super.onRepeatModeChanged(eventTime, i);
    }

    @Override
    public void onSeekBackIncrementChanged(AnalyticsListener.EventTime eventTime, long j) {
        // Seek increment changes, back and forward, are ignored.
        AnalyticsListener.super.onSeekBackIncrementChanged(eventTime, j);
    }

    @Override
    public void onSeekForwardIncrementChanged(AnalyticsListener.EventTime eventTime, long j) {
        AnalyticsListener.super.onSeekForwardIncrementChanged(eventTime, j);
    }

    @Override
    public void onSeekStarted(AnalyticsListener.EventTime eventTime) {
        // Seek start does not clear or reset the load stamp.
        AnalyticsListener.super.onSeekStarted(eventTime);
    }

    @Override
    public void onShuffleModeChanged(AnalyticsListener.EventTime eventTime, boolean z) {
        AnalyticsListener.super.onShuffleModeChanged(eventTime, z);
    }

    @Override
    public void onSkipSilenceEnabledChanged(AnalyticsListener.EventTime eventTime, boolean z) {
        AnalyticsListener.super.onSkipSilenceEnabledChanged(eventTime, z);
    }

    @Override
    public void onSurfaceSizeChanged(AnalyticsListener.EventTime eventTime, int i, int i2) {
        // Surface size changes do not resize any view from here.
        AnalyticsListener.super.onSurfaceSizeChanged(eventTime, i, i2);
    }

    @Override
    public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int i) {
        // Timeline updates, which live streams send as their window moves, are not inspected.
        AnalyticsListener.super.onTimelineChanged(eventTime, i);
    }

    @Override
    public void onTrackSelectionParametersChanged(AnalyticsListener.EventTime eventTime, TrackSelectionParameters trackSelectionParameters) {
        // Track selection changes, including PlaybackRecoveryTask lifting the bitrate cap, are
        // observed but not acted on.
        AnalyticsListener.super.onTrackSelectionParametersChanged(eventTime, trackSelectionParameters);
    }

    @Override
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, Tracks tracks) {
        AnalyticsListener.super.onTracksChanged(eventTime, tracks);
    }

    @Override
    public void onUpstreamDiscarded(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
        // Discarded upstream data does not affect the load stamp.
        AnalyticsListener.super.onUpstreamDiscarded(eventTime, mediaLoadData);
    }

    @Override
    public void onVideoCodecError(AnalyticsListener.EventTime eventTime, Exception exc) {
        // Video codec errors are ignored like audio ones.
        AnalyticsListener.super.onVideoCodecError(eventTime, exc);
    }

    @Override
    public void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String str, long j) {
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, str, j);
    }

    @Override
    public void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String str, long j, long j2) {
        // Video decoder name and timings are not recorded.
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, str, j, j2);
    }

    @Override
    public void onVideoDecoderReleased(AnalyticsListener.EventTime eventTime, String str) {
        AnalyticsListener.super.onVideoDecoderReleased(eventTime, str);
    }

    @Override
    public void onVideoDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        // Video decode counters passed on disable are not read.
        AnalyticsListener.super.onVideoDisabled(eventTime, decoderCounters);
    }

    @Override
    public void onVideoEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        AnalyticsListener.super.onVideoEnabled(eventTime, decoderCounters);
    }

    @Override
    public void onVideoFrameProcessingOffset(AnalyticsListener.EventTime eventTime, long j, int i) {
        // Frame processing offsets are neither averaged nor stored.
        AnalyticsListener.super.onVideoFrameProcessingOffset(eventTime, j, i);
    }

    @Override
    public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        // Video format switches are not logged.
        AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
    }

    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
        // The VideoSize object is forwarded; no aspect-ratio change is applied from this listener.
        AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
    }

    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int i, int i2, int i3, float f) {
        // Older five-argument size callback, forwarded unchanged.
        AnalyticsListener.super.onVideoSizeChanged(eventTime, i, i2, i3, f);
    }

    @Override
    public void onVolumeChanged(AnalyticsListener.EventTime eventTime, float f) {
        // Player volume changes are ignored.
        AnalyticsListener.super.onVolumeChanged(eventTime, f);
    }
}
