/*
 * Orders values by mode: Object arrays by first Integer descending, files by modification time
 * oldest first, codecs hardware-accelerated first.
 */
package app.player;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import java.io.File;
import java.util.Comparator;

/** Comparator whose ordering is chosen by mode. */
public final class SortingComparator implements Comparator {
    public final int mode;
    public SortingComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a,Object b){switch(mode){
        // Mode 0 sorts by the first Integer, descending.
        case 0:{return Integer.compare((Integer)((Object[])b)[0],(Integer)((Object[])a)[0]);}
        case 2:{return Long.compare(((File)a).lastModified(),((File)b).lastModified());}
        case 3:{return Boolean.compare(!((MediaCodecInfo)a).hardwareAccelerated,!((MediaCodecInfo)b).hardwareAccelerated);}
        // Mode 1 and any other unlisted mode land here; shorter byte arrays come first, then bytes
        // compare signed, so 0x80 sorts before 0x01.
        default:{byte[]x=(byte[])a,y=(byte[])b;if(x.length!=y.length)return x.length-y.length;for(int i=0;i<x.length;i++)if(x[i]!=y[i])return x[i]-y[i];return 0;}}}
}
