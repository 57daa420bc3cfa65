/*
 * Thin static wrappers that each set one MediaParser parameter by its string key, most of them to
 * true, plus a passthrough for advance and one Window call. Callers choose which parser behaviours
 * to turn on by which helpers they invoke on a given parser instance. setParserParameter accepts
 * any key and value for options that no named helper covers.
 */
package app.compat;

import android.media.MediaFormat;
import android.media.MediaParser;
import android.view.Window;

import java.io.IOException;
import java.util.List;

public abstract class MediaParserHelper {
	public static void ignoreAvcStream(MediaParser parser) {
		parser.setParameter("android.media.mediaparser.ts.ignoreAvcStream", true);
	}

	public static void includeSupplementalData(MediaParser parser) {
		parser.setParameter("android.media.mediaparser.includeSupplementalData", true);
	}

	public static void disableMatroskaCuesSeeking(MediaParser parser) {
		parser.setParameter("android.media.mediaparser.matroska.disableCuesSeeking", true);
	}

	public static void enableInBandCryptoInfo(MediaParser parser) {
		parser.setParameter("android.media.mediaparser.inBandCryptoInfo", true);
	}

	public static void exposeCaptionFormats(MediaParser parser, List<MediaFormat> formats) {
		// The list of formats itself is passed as the parameter value, rather than a boolean.
		parser.setParameter("android.media.mediaParser.exposeCaptionFormats", formats);
	}

	public static void advanceParser(MediaParser parser, MediaParser.SeekableInputReader reader) throws IOException {
		// Feeds data from the reader into the parser; an IOException raised while reading reaches
		// the caller unchanged.
		parser.advance(reader);
	}

	public static void overrideInBandCaptionDeclarations(MediaParser parser, Boolean override) {
		// The boxed Boolean passes straight through, unlike the helpers that hard-code true.
		parser.setParameter("android.media.mediaParser.overrideInBandCaptionDeclarations", override);
	}

	public static void setParserParameter(MediaParser parser, String key, Object value) {
		parser.setParameter(key, value);
	}

	public static void disableDecorFit(Window window) {
		// Unrelated to parsing: with false, the window's content is laid out behind the system
		// bars instead of being inset from them.
		window.setDecorFitsSystemWindows(false);
	}

	public static void eagerlyExposeTrackType(MediaParser parser) {
		parser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", true);
	}

	public static void ignoreTimestampOffset(MediaParser parser) {
		parser.setParameter("android.media.mediaparser.ignoreTimestampOffset", true);
	}

	public static void ignoreSpliceInfoStream(MediaParser parser) {
		parser.setParameter("android.media.mediaparser.ts.ignoreSpliceInfoStream", true);
	}

	public static void setHlsMode(MediaParser parser) {
		// Sets the string "hls" as the value of the TS mode key instead of a boolean.
		parser.setParameter("android.media.mediaparser.ts.mode", "hls");
	}

	public static void ignoreAacStream(MediaParser parser) {
		parser.setParameter("android.media.mediaparser.ts.ignoreAacStream", true);
	}
}
