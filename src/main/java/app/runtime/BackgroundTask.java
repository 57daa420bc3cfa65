/*
 * Runs one of several background jobs selected by mode, casting owner and arg to the types that
 * job expects, so a mismatched mode and argument throws ClassCastException. Results reach the UI
 * through runOnUiThread or View.post. serve is a minimal HTTP/1.1 handler: it reads headers up to
 * a blank line, reads a Content-Length body, tries activation on POST /activate, and answers 200
 * with the page unless something throws.
 */
package app.runtime;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import app.player.ChannelInfo;
import app.player.DelayedTask;
import app.player.DispatchTask;
import app.player.DramaInfo;
import app.player.ImageCache;
import app.player.ItemHolder;
import app.player.LicenseManager;
import app.player.LicenseServer;
import app.player.LoadErrorToast;
import app.player.ShortCatalogRepository;

import com.brivetor.live.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One Runnable for several jobs; mode picks the job and the types of owner and arg. 1 loads a
 * cover into a row's ImageView, 2 reports an activation, 3 serves one connection of the LAN
 * activation server, 4 resolves a short video's stream, 5 loads a drama's episode list, and 6
 * (on the UI thread) reports an episode with no url.
 */
public final class BackgroundTask implements Runnable {
    public final Object owner;
    public final int mode;
    public final Object arg;

    public BackgroundTask(Object owner, int mode, Object arg) {
        this.owner = owner;
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1: {
                // 封面：内存 → 磁盘 → 网络，回主线程时行的 tag 仍是这个地址才显示
                String url = (String) owner;
                ImageView view = (ImageView) arg;
                // Tries memory first, then disk, then the network. A downloaded bitmap is written
                // to disk, and any bitmap that is found is put in memory for the next request.
                Bitmap bitmap = ImageCache.memoryCache.get(url);
                if (bitmap == null) bitmap = ImageCache.readCachedBitmap(url);
                if (bitmap == null) {
                    bitmap = ImageCache.downloadBitmap(url);
                    if (bitmap != null) ImageCache.writeCachedBitmap(url, bitmap);
                }
                if (bitmap == null) return;
                ImageCache.memoryCache.put(url, bitmap);
                view.post(new DispatchTask(url, view, bitmap, 0));
                return;
            }
            case 2:
                try {
                    LicenseManager.httpGet("https://license-api.example/report?device="
                            + URLEncoder.encode((String) arg, "UTF-8") + "&code=" + URLEncoder.encode((String) owner, "UTF-8"));
                } catch (Throwable ignored) { }
                return;
            case 3:
                serve((LicenseServer) owner, (Socket) arg);
                return;
            case 4: {
                MainActivity activity = (MainActivity) owner;
                String url = null;
                String detail = null;
                try {
                    url = ShortCatalogRepository.fetchShortUrl((ChannelInfo) arg);
                } catch (Exception e) {
                    // On failure url stays null and detail carries the message to the UI.
                    detail = e.getMessage();
                }
                // A newer item interrupted this fetch: its result is dropped.
                if (Thread.interrupted()) return;
                activity.runOnUiThread(new DispatchTask(activity, url, detail));
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) owner;
                try {
                    ItemHolder episodes = activity.repository.episodes((DramaInfo) arg);
                    // Both outcomes go back to the UI thread: the episode list through
                    // DispatchTask mode 4, and an error through LoadErrorToast.
                    activity.runOnUiThread(new DispatchTask(activity, arg, episodes, 4));
                } catch (Exception e) {
                    activity.runOnUiThread(new LoadErrorToast(activity, e, 1));
                }
                return;
            }
            default: {
                MainActivity activity = (MainActivity) owner;
                // The episode number shown is one-based, so dramaIndex 0 appears as episode 1.
                Toast.makeText(activity, "\u7b2c " + (activity.dramaIndex + 1) + " \u96c6\u6682\u65e0\u64ad\u653e\u5730\u5740\uff0c\u6362\u4e00\u96c6\u8bd5\u8bd5",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 局域网激活页：GET 返回页面，POST /activate 校验激活码后返回带结果的页面
    public static void serve(LicenseServer server, Socket socket) {
        // try-with-resources closes the socket on every path, and the 10-second timeout keeps a
        // silent client from holding the thread.
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            // Reads one byte at a time so nothing after the blank line is consumed, leaving the
            // body in the stream. The head is capped at 16384 bytes.
            while ((c = in.read()) >= 0 && head.size() < 16384) {
                head.write(c);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
            }
            String[] lines = head.toString("UTF-8").split("\r\n");
            String[] request = lines[0].split(" ");
            int length = 0;
            for (String line : lines) {
                // Header names are matched case-insensitively, and 15 is the length of
                // "content-length:", so the rest of the line is the number. If the header appears
                // more than once, the last value wins.
                if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
            }
            byte[] raw = new byte[length];
            // Blocks until exactly length bytes arrive, or throws at end of stream; a length of 0
            // reads nothing.
            new DataInputStream(in).readFully(raw);
            String body = new String(raw, StandardCharsets.UTF_8);
            String message = "";
            if (request.length > 1 && "POST".equals(request[0]) && request[1].startsWith("/activate")) {
                String code = "";
                for (String pair : body.split("&")) {
                    // Keeps the last code= pair, URL-decoded and trimmed. Example: code=AB%2012
                    // gives "AB 12".
                    if (pair.startsWith("code=")) code = URLDecoder.decode(pair.substring(5), "UTF-8").trim();
                }
                if (code.isEmpty()) {
                    message = "\u8bf7\u5148\u7c98\u8d34\u6fc0\u6d3b\u7801";
                } else if (server.license.activate(code) == null) {
                    message = "\u6fc0\u6d3b\u7801\u65e0\u6548\uff0c\u8bf7\u786e\u8ba4\u662f\u672c\u673a\u8bbe\u5907\u7801\u5bf9\u5e94\u7684\u6fc0\u6d3b\u7801";
                } else {
                    message = "\u6fc0\u6d3b\u6210\u529f\uff01\u7535\u89c6\u7aef\u5df2\u89e3\u9501";
                    MainActivity activity = server.listener.activity;
                    // Refreshes the TV's panel, then runs the pending action.
                    activity.runOnUiThread(new DelayedTask(activity, 9));
                }
            }
            byte[] page = server.buildActivationPage(message).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            // Content-Length is the page's UTF-8 byte count, not its character count, so
            // multi-byte text is framed correctly. Connection: close matches the socket being
            // closed after this one response.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(page);
            out.flush();
        } catch (Throwable ignored) { }
    }
}
