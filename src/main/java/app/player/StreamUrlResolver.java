/*
 * Turns a live channel into stream URLs and hands the result to the main thread. Any platform
 * other than huya is treated as bilibili. On success it posts DispatchTask mode 2 with the list.
 * On failure it posts a mode 1 copy of itself, whose run only shows a toast naming the channel.
 * Network and JSON errors are swallowed and count as no result.
 */
package app.player;

import android.widget.Toast;

import com.brivetor.live.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 直播流 URL 解析：mode 0 按平台向官方接口取可直接播放的地址，其它 mode 在主线程提示解析失败。
//   huya：调虎牙 profileRoom 接口，取 multiLine 列表（非 TX 线路在前，TX 线路在后）
//   bilibili：先 get_info 拿真房间号，再 playUrl 拿 durl 列表
// 取不到地址时回主线程 Toast 提示用户。
public final class StreamUrlResolver implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Channel channel;

    public StreamUrlResolver(MainActivity act, Channel ch, int m) { mode = m; activity = act; channel = ch; }

    public void run() {
        // Any mode other than 0 is the failure-report path; it shows a Toast and is posted with
        // runOnUiThread.
        if (mode != 0) {
            Toast.makeText(activity, channel.name + " \u89e3\u6790\u5931\u8d25\uff08\u53ef\u80fd\u672a\u5f00\u64ad\uff09", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays null unless a platform branch finds at least one URL.
        List<String> urls = null;
        if ("huya".equals(channel.platform)) {
            String rid = channel.roomId;
            List<String> tx = new ArrayList<>();
            List<String> al = new ArrayList<>();
            try {
                // 只在 liveStatus 为 ON 或 1 时才取线路
                String raw = MainActivity.fetchText("https://mp.huya.com/cache.php?m=Live&do=profileRoom&roomid=" + rid);
                if (raw != null) {
                    JSONObject data = new JSONObject(raw).getJSONObject("data");
                    Object lsObj = data.opt("liveStatus");
                    // liveStatus is compared as text, so both the string ON and the number 1 count
                    // as live.
                    boolean isLive = "ON".equals(String.valueOf(lsObj)) || "1".equals(String.valueOf(lsObj));
                    if (isLive) {
                        // A missing stream, hls or multiLine key throws, which lands in the catch
                        // with urls still null.
                        JSONArray arr = data.getJSONObject("stream").getJSONObject("hls").getJSONArray("multiLine");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            String u = o.optString("url", "");
                            if (u.isEmpty()) continue;
                            // 按 cdnType 分组，非 TX 线路排在 TX 前面
                            if ("TX".equals(o.optString("cdnType"))) tx.add(u); else al.add(u);
                        }
                    }
                }
                if (!al.isEmpty() || !tx.isEmpty()) {
                    // Non-TX lines come first, keeping their order: lines TX a, b, TX c give b, a,
                    // c.
                    urls = new ArrayList<>(al); urls.addAll(tx);
                }
            } catch (Exception ignored) {}
        } else {
            try {
                // 先用 get_info 拿真房间号，再用它请求播放地址
                String raw = MainActivity.fetchText("https://api.live.bilibili.com/room/v1/Room/get_info?room_id=" + channel.roomId);
                if (raw != null) {
                    JSONObject info = new JSONObject(raw);
                    // A code of 0 means success; a missing code reads as -1 and is treated as
                    // failure.
                    if (info.optInt("code", -1) == 0) {
                        JSONObject d = info.getJSONObject("data");
                        if (d.optInt("live_status", 0) == 1) {
                            // The room_id returned by get_info, not channel.roomId, is used for
                            // the play URL request.
                            int realId = d.getInt("room_id");
                            String r2 = MainActivity.fetchText("https://api.live.bilibili.com/room/v1/Room/playUrl?cid="
                                    + realId + "&platform=h5&qn=0&type=0");
                            if (r2 != null) {
                                JSONObject info2 = new JSONObject(r2);
                                if (info2.optInt("code", -1) == 0) {
                                    List<String> tmp = new ArrayList<>();
                                    JSONArray durl = info2.getJSONObject("data").getJSONArray("durl");
                                    // getString throws if any entry lacks url, which discards the
                                    // whole list.
                                    for (int i = 0; i < durl.length(); i++) tmp.add(durl.getJSONObject(i).getString("url"));
                                    urls = tmp;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        // 结果一律回主线程处理
        if (urls != null && !urls.isEmpty()) {
            // DispatchTask mode 2 receives the URLs in the order they were collected.
            activity.runOnUiThread(new DispatchTask(activity, urls, channel, 2));
        } else {
            // urls 为 null/空：提示用户解析失败
            activity.runOnUiThread(new StreamUrlResolver(activity, channel, 1));
        }
    }
}
