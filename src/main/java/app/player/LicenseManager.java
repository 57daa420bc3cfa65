/*
 * Decides whether the app may be used: it needs either a valid signed license code or an unexpired
 * three-day trial, and either one counts only if the APK's signing certificate matches a pinned
 * SHA-256 hash. The code and trial start are stored twice, in the private "license" preferences
 * and in license.dat, and each save rewrites both. A code is URL-safe Base64 of a 24-byte payload
 * bound to deviceId, followed by an ECDSA P-256 signature. Network helpers return null on any
 * failure.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import app.runtime.BackgroundTask;

import com.brivetor.live.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.List;

public final class LicenseManager {
	/**
	 * Holds the cached signature result as a Boolean after isSignatureMismatch first runs; null
	 * means not checked yet.
	 */
	public Serializable licensedCache;
	public static final byte[] fileMagic = {84,86,76,49};

	public LicenseManager(byte[] data, List items) {
		this.licensedCache = data;
		this.context = items;
	}

	public static String deviceId() {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
			byte[] d = md.digest("android_id".getBytes(java.nio.charset.StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// Only the first 16 digest bytes are used, as 32 uppercase hex digits.
			for (int i = 0; i < 16; i++) sb.append(String.format("%02X", d[i]));
			String h = sb.toString();
			StringBuilder g = new StringBuilder();
			// Joins the digits into eight dash-separated groups of four, and verifySignedLicense
			// strips the dashes to rebuild the 16 bytes.
			for (int i = 0; i < 32; i += 4) { g.append(h.substring(i, i+4)); if (i < 28) g.append('-'); }
			return g.toString();
		} catch (Throwable t) { return "0000-0000-0000-0000-0000-0000-0000-0000"; }
	}

	public String readLicenseCode() {
		Context ctx = (Context) context;
		android.content.SharedPreferences sp = ctx.getSharedPreferences("license", Context.MODE_PRIVATE);
		String data = sp.getString("license_code", null);
		// The preferences copy wins, and license.dat is read only when it is absent.
		if (data != null) return data;
		try {
			java.io.File f = new java.io.File(ctx.getFilesDir(), "license.dat");
			if (!f.exists()) return null;
			try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader(f))) {
				String line; while ((line = r.readLine()) != null) {
					if (line.startsWith("code=")) return line.substring(5).trim();
				}
			}
		} catch (Throwable t) {}
		return null;
	}

	public void saveLicenseCode(String code) {
		Context ctx = (Context) context;
		ctx.getSharedPreferences("license", Context.MODE_PRIVATE).edit().putString("license_code", code).apply();
		try {
			java.io.File f = new java.io.File(ctx.getFilesDir(), "license.dat");
			// The trial line must come first because getTrialStart reads only the first line. If
			// no start is stored, the current time is used.
			long trial = ctx.getSharedPreferences("license", Context.MODE_PRIVATE).getLong("trial_start", System.currentTimeMillis());
			try (java.io.FileWriter w = new java.io.FileWriter(f, false)) {
				w.write("trial=" + trial + "\n");
				w.write("code=" + code + "\n");
			}
		} catch (Throwable t) {}
	}

	public long getTrialStart() {
		Context ctx = (Context) context;
		android.content.SharedPreferences sp = ctx.getSharedPreferences("license", Context.MODE_PRIVATE);
		long spT = sp.getLong("trial_start", -1);
		long fileT = -1;
		try {
			java.io.File f = new java.io.File(ctx.getFilesDir(), "license.dat");
			if (f.exists()) try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader(f))) {
				String line = r.readLine();
				if (line != null && line.startsWith("trial=")) fileT = Long.parseLong(line.substring(6).trim());
			}
		} catch (Throwable t) {}
		// Neither copy set starts the trial now, one set is used as is, and both set takes the
		// earlier. For example, prefs 1000 and file 800 give 800, so deleting one copy cannot
		// restart the trial.
		if (spT < 0 && fileT < 0) {
			spT = System.currentTimeMillis();
		} else if (spT < 0) {
			spT = fileT;
		} else if (fileT >= 0) {
			spT = Math.min(spT, fileT);
		}
		// The merged value is written back, so both copies agree after every call.
		saveTrialStart(spT);
		return spT;
	}

	// True unless this APK is signed by the pinned certificate (SHA-256); the result is cached.
	public boolean isSignatureMismatch() {
		if (licensedCache == null) {
			// Starts false, so any exception in the lookup or hashing counts as a mismatch.
			boolean ok = false;
			android.content.Context ctx = (Context) context;
			try {
				android.content.pm.Signature[] sigs;
				// API 28 and later give signers through signingInfo, and older releases use the
				// signatures field. Only the first signer is hashed.
				if (Build.VERSION.SDK_INT >= 28) {
					sigs = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
				} else {
					sigs = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES).signatures;
				}
				java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
				byte[] d = md.digest(sigs[0].toByteArray());
				StringBuilder sb = new StringBuilder();
				for (byte b : d) sb.append(String.format("%02X", b));
				ok = "A314AE8F829997C4EB4E42730CB27E1D083375C076D36AAA550694738493111E".equalsIgnoreCase(sb.toString());
			} catch (Throwable t) { ok = false; }
			licensedCache = ok;
		}
		return !(Boolean) licensedCache;
	}

	public void saveTrialStart(long t) {
		Context ctx = (Context) context;
		try {
			ctx.getSharedPreferences("license", Context.MODE_PRIVATE).edit().putLong("trial_start", t).apply();
			File f = new File(ctx.getFilesDir(), "license.dat");
			// The code is read before FileWriter truncates the file, and because preferences are
			// read first, the code survives the rewrite.
			String code = readLicenseCode();
			try (java.io.FileWriter w = new java.io.FileWriter(f, false)) {
				w.write("trial=" + t + "\n");
				if (code != null) w.write("code=" + code + "\n");
			}
		} catch (Throwable ignored) {}
	}

	public int trialDaysLeft() {
		long start = getTrialStart();
		long elapsed = System.currentTimeMillis() - start;
		// 259200000 ms is 3 × 24 × 3600000.
		long remaining = 259200000L - elapsed; // 3-day trial
		if (remaining <= 0) return 0;
		// remaining hours rounded up, then whole days
		return (int) ((remaining + 3599999L) / 3600000L / 24L);
	}

	public boolean isLicensed() {
		if (isSignatureMismatch()) return false;
		String code = readLicenseCode();
		if (code != null && verifySignedLicense(code)) return true;
		return false;
	}

	public boolean canUseApp() {
		if (isSignatureMismatch()) return false;
		// Usable when licensed or when less than three days have passed since the trial start.
		return isLicensed() || ((System.currentTimeMillis() - getTrialStart()) < 259200000L);
	}

	public String activate(String code) {
		if (code == null) return null;
		// Strips whitespace and pads with '=' to a multiple of four so unpadded codes still
		// decode; for example, 66 characters become 68.
		String norm = code.replaceAll("\\s+", "");
		if (norm.isEmpty()) return null;
		while (norm.length() % 4 != 0) norm += "=";
		// After saving, the code and device id go to a BackgroundTask on a new thread. The caller
		// gets the normalised code, or null if it is invalid.
		if (verifySignedLicense(norm)) { saveLicenseCode(norm); new Thread(new BackgroundTask(norm, 2, LicenseManager.deviceId()), "license-report").start(); return norm; }
		return null;
	}

	/**
	 * The application context is kept instead of the activity, so the manager does not keep the
	 * activity alive.
	 */
	public LicenseManager(MainActivity ma) { context = ma.getApplicationContext(); }

	public final Object context;

	public static byte[] hexToBytes(String h) {
		h = h.replaceAll("\\s+", "");
		byte[] b = new byte[h.length() / 2];
		// Each pair of hex digits becomes one byte, and an odd trailing digit is ignored.
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(i*2, i*2+2), 16);
		return b;
	}

	public static java.security.PublicKey loadPublicKey() throws java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException, java.security.spec.InvalidParameterSpecException {
		byte[] x = hexToBytes("B2A5853E8B5EBD277E9227D9A60D228B44B6B8C3ED4973E6FAADE7D0A41CF41C");
		byte[] y = hexToBytes("29D51D738DB5E18D3E7E869206693D64708007DB8749BD60BB8395E068D887C2");
		java.security.spec.ECParameterSpec params;
		java.security.AlgorithmParameters ap = java.security.AlgorithmParameters.getInstance("EC");
		// Takes the P-256 curve parameters from the platform and combines them with the fixed x
		// and y coordinates to form the public key.
		ap.init(new java.security.spec.ECGenParameterSpec("secp256r1"));
		params = ap.getParameterSpec(java.security.spec.ECParameterSpec.class);
		java.security.spec.ECPoint pt = new java.security.spec.ECPoint(new java.math.BigInteger(1, x), new java.math.BigInteger(1, y));
		java.security.spec.ECPublicKeySpec spec = new java.security.spec.ECPublicKeySpec(pt, params);
		return java.security.KeyFactory.getInstance("EC").generatePublic(spec);
	}

	public static String extractJsonValue(String json, String key) {
		if (json == null) return null;
		// Captures the value after "key": up to the next quote, comma or brace, so it handles flat
		// strings and numbers only. For example, {"start": 1700} yields 1700.
		String pat = "\"" + key + "\"\\s*:\\s*\"?([^\",}]+)\"?";
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(pat).matcher(json);
		return m.find() ? m.group(1).trim() : null;
	}

	public static String httpGet(String u) {
		try {
			java.net.URL url = new java.net.URL(u);
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8000); conn.setReadTimeout(8000);
			// Lines are joined without separators. An HTTP error status makes getInputStream
			// throw, and that ends as null.
			try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))) {
				StringBuilder sb = new StringBuilder(); String line;
				while ((line = r.readLine()) != null) sb.append(line);
				return sb.toString();
			}
		} catch (Throwable t) { return null; }
	}

	// Layout: 24-byte payload (4-byte magic, 16-byte device id, ...) followed by an ECDSA P-256 signature over the payload.
	public static boolean verifySignedLicense(String code) {
		try {
			byte[] data = Base64.decode(code, Base64.URL_SAFE);
			// A code of 32 bytes or fewer is rejected, so at least nine signature bytes must
			// follow the payload.
			if (data.length <= 32) return false;
			byte[] payload = new byte[24];
			System.arraycopy(data, 0, payload, 0, 24);
			for (int i = 0; i < 4; i++) if (payload[i] != fileMagic[i]) return false;
			byte[] devId = new byte[16];
			System.arraycopy(payload, 4, devId, 0, 16);
			String dev = deviceId().replace("-", "");
			byte[] expect = new byte[16];
			// Rebuilds this device's 16-byte id from deviceId, so a code verifies only on the
			// device it was issued for.
			for (int i = 0; i < 16; i++) expect[i] = (byte) Integer.parseInt(dev.substring(i*2, i*2+2), 16);
			if (!MessageDigest.isEqual(devId, expect)) return false;
			// Everything after the payload is the signature, and it covers all 24 payload bytes,
			// including the last four, which are not checked otherwise.
			byte[] signature = new byte[data.length-24];
			System.arraycopy(data, 24, signature, 0, signature.length);
			java.security.Signature sig = java.security.Signature.getInstance("SHA256withECDSA");
			sig.initVerify(loadPublicKey());
			sig.update(payload);
			return sig.verify(signature);
		} catch (Throwable t) { return false; }
	}


}
