/*
 * Static helpers that map drama category numbers and names, build strings from a prefix and a
 * value, put two integer entries into a map and write warning logs.
 */
package app.player;

import androidx.media3.common.util.Log;

import java.util.HashMap;

/** 连续剧分类名称解析，以及字符串拼接、写日志等小工具方法。 */
public abstract class DramaUtils {
    /** 分类编号对应的名称：1=短剧 2=漫剧 3=AI剧。 */
    public static String getCategoryName(int category) {
        if (category == 1) return "短剧";
        if (category == 2) return "漫剧";
        // Any number other than 1, 2 or 3 ends here, and throwing null raises a
        // NullPointerException.
        if (category != 3) throw null;
        return "AI剧";
    }

    /**
     * The value follows the prefix despite the argument order, so concatInt(5, "ep") gives "ep5".
     */
    public static String concatInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Both ints are boxed to Integer, and if firstKey equals secondKey then secondValue overwrites
     * firstValue.
     */
    public static void putPair(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
    }

    public static void logWarnInt(String prefix, int value, String tag) {
        Log.w(tag, new StringBuilder(prefix).append(value).toString());
    }

    public static void logWarn(String prefix, String value, String tag) {
        Log.w(tag, new StringBuilder(prefix).append(value).toString());
    }

    /** 分类枚举名转为编号：REAL=1 COMIC=2 AI=3。 */
    public static int categoryFromName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("REAL")) {
            return 1;
        }
        if (name.equals("COMIC")) {
            return 2;
        }
        // Matching is exact and case-sensitive, so "ai" is rejected with IllegalArgumentException.
        if (!name.equals("AI")) {
            throw new IllegalArgumentException("No enum constant com.brivetor.live.DramaApi.Category.".concat(name));
        }
        return 3;
    }
}
