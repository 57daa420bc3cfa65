package app.player;

import androidx.media3.datasource.cache.CacheSpan;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.extractor.metadata.mp4.SlowMotionData;

import java.io.File;
import java.util.Comparator;

/** Comparator whose ordering is chosen by mode. */
public final class SortingComparator implements Comparator {
    /**
     * mode picks both the element type and the order; passing the wrong type throws
     * ClassCastException.
     */
    public final int mode;
    public SortingComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a,Object b){switch(mode){
        // Mode 0 sorts by the first Integer, descending; mode 1 sorts by createdAt, ascending.
        case 0:{return Integer.compare((Integer)((Object[])b)[0],(Integer)((Object[])a)[0]);}case 1:{return Long.compare(((TokenRecord)a).createdAt,((TokenRecord)b).createdAt);}
        case 2:{return Long.compare(((File)a).lastModified(),((File)b).lastModified());}
        // The negation puts hardware-accelerated codecs first.
        case 3:{return Boolean.compare(!((MediaCodecInfo)a).hardwareAccelerated,!((MediaCodecInfo)b).hardwareAccelerated);}
        case 4:{return LeastRecentlyUsedCacheEvictor.a((CacheSpan)a,(CacheSpan)b);}
        case 5:{return SlowMotionData.Segment.a((SlowMotionData.Segment)a,(SlowMotionData.Segment)b);}
        // Shorter arrays sort first, then the first differing signed byte decides, so 0x80 sorts
        // before 0x7F.
        default:{byte[]x=(byte[])a,y=(byte[])b;if(x.length!=y.length)return x.length-y.length;for(int i=0;i<x.length;i++)if(x[i]!=y[i])return x[i]-y[i];return 0;}}}
}
