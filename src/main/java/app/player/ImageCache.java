/*
 * Loads remote images as RGB_565 bitmaps and keeps a disk cache of JPEG files named by the MD5 of
 * their URL. downloadBitmap fetches and downsamples, writeCachedBitmap stores and readCachedBitmap
 * restores. Both disk paths call trimDiskCache to keep the directory under its limit. memoryCache
 * is a byte-sized LruCache that is only cleared here, under memory pressure, and executor is a
 * shared pool of three threads.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageCache {
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static int maxCacheBytes = 8 * 1024 * 1024;
    public static android.util.LruCache<String, Bitmap> memoryCache = new BitmapLruCache(ImageCache.maxCacheBytes, 0);
    public static int maxDecodeWidth = 480;

    public static Bitmap decodeStream(InputStream is, int targetW) {
        byte[] data;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] tmp = new byte[8192];
            int n;
            while ((n = is.read(tmp)) > 0) buf.write(tmp, 0, n);
            data = buf.toByteArray();
        } catch (Exception e) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        while (opts.outWidth / sample > targetW * 1.3) sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError oom) {
            // Out of memory: clear the memory cache before retrying.
            memoryCache.evictAll();
            opts.inSampleSize = sample * 2; // try a smaller sample once
            try {
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } catch (Throwable t) {
                return null;
            }
        }
    }

    public static File cacheFile(String url) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, giving a 32-character file name.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return new File(cacheDir, sb.toString() + ".img");
        } catch (Throwable t) {
            // If MD5 or UTF-8 is unavailable, the URL's hash code is used instead, and different
            // URLs can then share a file.
            return new File(cacheDir, String.valueOf(url.hashCode()) + ".img");
        }
    }

    public static Bitmap readCachedBitmap(String url) {
        try {
            File f = cacheFile(url);
            if (!f.exists()) return null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
            // A file that won't decode is treated as corrupt and removed.
            if (bmp == null) {
                f.delete();
                trimDiskCache();
            }
            f.setLastModified(System.currentTimeMillis());
            return bmp;
        } catch (Throwable t) {
            return null;
        }
    }

    public static void writeCachedBitmap(String url, Bitmap bitmap) {
        if (cacheDir == null) return;
        try {
            File f = cacheFile(url);
            // An existing file for the URL is kept, so the first stored copy wins.
            if (f.exists()) return;
            // A failed write closes the file and leaves no partial copy behind.
            try (FileOutputStream fos = new FileOutputStream(f)) {
                // Quality 82 JPEG keeps files small, and any alpha is dropped.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 82, fos);
            } catch (Throwable t) {
                f.delete();
                return;
            }
            trimDiskCache();
        } catch (Throwable t) {
        }
    }

    private static final long MAX_CACHE_BYTES = 64L * 1024 * 1024;

    // Above the disk limit, delete files in comparator order until at most half of it is left.
    public static void trimDiskCache() {
        try {
            File[] files = cacheDir.listFiles();
            if (files == null) return;
            long total = 0;
            for (File f : files) total += f.length();
            // For example, 70 MiB of files is over the 64 MiB limit and is cut down to at most 32
            // MiB, so trimming does not repeat on every write.
            if (total <= MAX_CACHE_BYTES) return;
            Arrays.sort(files, new SortingComparator(2));
            long target = MAX_CACHE_BYTES / 2;
            for (File f : files) {
                if (total <= target) break;
                total -= f.length();
                f.delete();
            }
        } catch (Throwable t) {
        }
    }

    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(12000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9)");
            // Any status other than 200 yields null rather than a partial image.
            if (conn.getResponseCode() != 200) return null;
            return ImageCache.decodeStream(conn.getInputStream(), ImageCache.maxDecodeWidth);
        } catch (Throwable t) {
            return null;
        } finally {
            // The connection is released on every path, including failures.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * writeCachedBitmap does nothing while this is null, and trimDiskCache then ends in its catch.
     */
    public static File cacheDir;


}
