package app.player;

import android.graphics.Bitmap;
import android.util.LruCache;

// Sized by byte count so different-sized bitmaps don't all count as 1.
public final class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxBytes, int mode) {
        super(maxBytes);
        this.mode = mode;
    }

    /**
     * Both modes weigh an entry by its byte count, so maxBytes is a byte budget, not an entry
     * count.
     */
    @Override
    public final int sizeOf(String k, Bitmap v) {
        switch (mode) {
            case 0:
                return v.getByteCount();
            default:
                return v.getByteCount();
        }
    }

    public final int mode;


}
