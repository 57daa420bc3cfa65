/*
 * Orders channels by the integer weight that their group name maps to in order, with lower weights
 * first. A null group is looked up under a fixed fallback name.
 */
package app.player;

import app.compat.PatternHelper;

import java.util.Comparator;
import java.util.HashMap;

// 用于把频道按分组排序（按 order 中的权重，值小的排前面；无分组按「其他」处理）
public final class GroupComparator implements Comparator {
    public final HashMap order;
    public GroupComparator(HashMap o) { order = o; }
    public int compare(Object a, Object b) {
        String ga = ((Channel) a).group; if (ga == null) ga = "\u5176\u4ed6";
        String gb = ((Channel) b).group; if (gb == null) gb = "\u5176\u4ed6";
        // Returns the difference of the two weights; for example, weights 2 and 5 give -3, so a
        // sorts first.
        return (Integer) PatternHelper.getValueOrDefault(order, ga) - (Integer) PatternHelper.getValueOrDefault(order, gb);
    }
}
