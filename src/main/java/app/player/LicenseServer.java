/*
 * Holds the state of a small plain-socket HTTP server for licence activation, plus helpers that
 * find a LAN IPv4 address and render the activation page. The accept loop lives in
 * DispatchRunnable kind 0, which reads serverSocket and running; stop() clears both so that loop
 * ends. Each of the three address lookups returns null instead of throwing. buildActivationPage
 * combines licence state, the device id and an optional message into one HTML page.
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.brivetor.live.MainActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Enumeration;

// ===== 激活 HTTP（纯 ServerSocket）=====
public final class LicenseServer {
    public ServerSocket serverSocket; public Thread serverThread;public final Context context;

    public final LicenseManager license; public final ActivityHolder listener; public int port=8899;

    /**
     * volatile because stop() may run on a different thread than the accept loop, which checks
     * this flag after each failed accept.
     */
    public volatile boolean running;

    public LicenseServer(MainActivity activity, LicenseManager license, ActivityHolder listener) {
        // Only the application context is kept, so the server holds no reference to the activity
        // itself.
        this.context = activity.getApplicationContext();
        this.license = license;
        this.listener = listener;
    }

    // ---- 本机 IP 获取 ----

// 通过 WifiManager 读取本机 IP
public final String ipFromWifi() {
    // Returns null when the service, the connection info or the address is missing. It also
    // returns null when the address is 0 (no connection) or is not in a private range.
    try {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) return null;
        WifiInfo info = wm.getConnectionInfo();
        if (info == null) return null;
        int ip = info.getIpAddress();
        if (ip == 0) return null;
        // getIpAddress packs the octets low byte first, so 0x0101A8C0 becomes 192.168.1.1.
        String ipStr = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        if (!isPrivateIp(ipStr)) return null;
        return ipStr;
    } catch (Throwable t) {
        Log.w("LicenseServer", "ipFromWifi: " + t);
        return null;
    }
}

// 枚举 NetworkInterface 读取本机 IP，优先 WiFi/以太网接口上的内网地址
public static String ipFromInterfaces() {
    // Scans interfaces that are up, not loopback, not virtual, and whose names don't match tunnel,
    // container, cellular or peer-to-peer patterns. Priority is a private address on a Wi-Fi or
    // Ethernet-looking interface, then the first private address on any interface, then the first
    // usable IPv4 address at all.
    try {
        Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
        if (ifaces == null) return null;
        String bestIp = null, fallbackIp = null, anyIp = null;
        for (NetworkInterface iface : Collections.list(ifaces)) {
            // This per-interface try makes a failing interface get skipped instead of aborting the
            // whole scan.
            try {
                if (!iface.isUp() || iface.isLoopback() || iface.isVirtual()) continue;
                String name = iface.getName() == null ? "" : iface.getName().toLowerCase();
                if (name.startsWith("lo") || name.startsWith("ppp") || name.startsWith("tun")
                        || name.startsWith("tap") || name.contains("docker") || name.contains("veth")
                        || name.contains("vmnet") || name.contains("vbox") || name.contains("p2p")
                        || name.contains("rmnet") || name.contains("clat")) continue;
                // The check relies only on name patterns: any name starting with "ap" or
                // containing "eth" counts as well.
                boolean isWifiIface = name.startsWith("wlan") || name.contains("wifi")
                        || name.startsWith("ap") || name.contains("eth");
                for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        String ip = addr.getHostAddress();
                        if (ip == null || ip.contains("%")) continue;
                        if (isPrivateIp(ip)) {
                            // bestIp is overwritten, so when several such interfaces match, the
                            // last one in enumeration order wins. fallbackIp and anyIp keep the
                            // first match.
                            if (isWifiIface) bestIp = ip;
                            if (fallbackIp == null) fallbackIp = ip;
                        }
                        if (anyIp == null) anyIp = ip;
                    }
                }
            } catch (Throwable ignored) { /* skip iface */ }
        }
        if (bestIp != null) return bestIp;
        if (fallbackIp != null) return fallbackIp;
        return anyIp;
    } catch (Throwable t) {
        Log.w("LicenseServer", "ipFromInterfaces: " + t);
        return null;
    }
}

// 通过 ConnectivityManager 的 LinkProperties 读取本机 IP
public final String ipFromConnectivity() {
    // Returns the first IPv4 address that is neither loopback nor link-local on any network with
    // Wi-Fi or Ethernet transport. Unlike the other two lookups, it does not require a private
    // range.
    try {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        Network[] nets = cm.getAllNetworks();
        for (Network net : nets) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(net);
            if (nc == null) continue;
            if (!nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && !nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) continue;
            LinkProperties lp = cm.getLinkProperties(net);
            if (lp == null) continue;
            for (android.net.LinkAddress la : lp.getLinkAddresses()) {
                InetAddress addr = la.getAddress();
                if (addr instanceof Inet4Address && !addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                    String ip = addr.getHostAddress();
                    // Addresses with a '%' scope suffix are skipped.
                    if (ip != null && !ip.contains("%")) return ip;
                }
            }
        }
        return null;
    } catch (Throwable t) {
        Log.w("LicenseServer", "ipFromConnectivity: " + t);
        return null;
    }
}

/**
 * Accepts 10.x, 192.168.x and 172.16 to 172.31 by text prefix. null gives false.
 */
public static boolean isPrivateIp(String ip) {
    if (ip == null) return false;
    if (ip.startsWith("192.168.") || ip.startsWith("10.")) return true;
    if (!ip.startsWith("172.")) return false;
    // Extra check for 172.16.0.0/12
    try {
        int b = Integer.parseInt(ip.split("\\.")[1]);
        return b >= 16 && b <= 31;
    } catch (Throwable ignored) {
        return false;
    }
}

/**
 * msg must be non-null because isEmpty is called on it; an empty msg omits the tip block. The page
 * shows the device id, a form that posts field code to /activate, and the status line.
 */
public final String buildActivationPage(String msg) {
    boolean licensed = license.isLicensed();
    int left = license.trialDaysLeft();
    // A licensed state wins over the trial. Otherwise a positive days-left count shows the
    // remaining trial, and zero or a negative count shows the expired message.
    String state = licensed ? "<div class='ok'>✅ 已激活</div>"
            : left > 0 ? "<div class='warn'>试用中，剩余 " + left + " 天</div>"
                       : "<div class='err'>试用已结束，需激活</div>";
    // The inline script copies the device id through the Clipboard API when it exists. Otherwise
    // it uses a temporary textarea with execCommand, and as a last resort it shows the id in an
    // alert.
    return "<!DOCTYPE html><html lang='zh'><head><meta charset='utf-8'>"
            + "<meta name='viewport' content='width=device-width,initial-scale=1'>"
            + "<title>晨星影音 · 激活</title><style>"
            + "*{box-sizing:border-box;-webkit-tap-highlight-color:transparent}"
            + "body{margin:0;padding:24px 18px;font-family:-apple-system,'PingFang SC','Microsoft YaHei',sans-serif;"
            + "background:#0E1116;color:#E6E6E6;min-height:100vh}"
            + "h1{font-size:20px;margin:0 0 4px;color:#4DA3FF}"
            + ".sub{font-size:13px;color:#8A94A0;margin-bottom:18px}"
            + ".card{background:#181C22;border-radius:14px;padding:18px;margin-bottom:14px}"
            + ".label{font-size:13px;color:#8A94A0;margin-bottom:8px}"
            + ".dev{font-family:ui-monospace,Menlo,monospace;font-size:15px;color:#4DA3FF;"
            + "word-break:break-all;line-height:1.5;font-weight:700}"
            + "button{width:100%;border:0;border-radius:10px;padding:13px;font-size:16px;font-weight:700;"
            + "color:#fff;background:#4DA3FF;margin-top:12px}"
            + "button:active{opacity:.75}button.copy{background:#2A323D;font-size:15px;margin-top:10px}"
            + "input{width:100%;padding:13px;border-radius:10px;border:1px solid #2F3947;background:#0E1116;"
            + "color:#E6E6E6;font-size:14px;margin-top:4px}"
            + ".ok{color:#7BC96F;font-size:14px;margin-top:10px}"
            + ".warn{color:#FF9F43;font-size:14px;margin-top:10px}"
            + ".err{color:#FF5A5A;font-size:14px;margin-top:10px}"
            + ".tip{color:#FF5A5A;font-size:13px;margin-top:10px}"
            + ".foot{font-size:12px;color:#5A6472;margin-top:20px;line-height:1.7}"
            + "</style></head><body>"
            + "<h1>晨星影音 · 激活</h1>"
            + "<div class='sub'>按提示完成激活，电视端会自动解锁</div>"
            + "<div class='card'><div class='label'>本机设备码（点下方按钮复制，发给卖家）</div>"
            + "<div class='dev' id='dev'>" + LicenseManager.deviceId() + "</div>"
            + "<button class='copy' type='button' onclick=\"copyDev()\">复制设备码</button></div>"
            + "<div class='card'><div class='label'>激活码</div>"
            + "<form method='post' action='/activate'>"
            + "<input name='code' placeholder='粘贴卖家发来的激活码' autocomplete='off' autocapitalize='off' autocorrect='off' spellcheck='false'>"
            + "<button type='submit'>激  活</button></form>"
            + state + (msg.isEmpty() ? "" : "<div class='tip'>" + msg + "</div>") + "</div>"
            + "<div class='foot'>若无反应，请确认手机与电视连接的是同一个 WiFi。<br>激活仅需一次，之后即使断网也能正常使用。</div>"
            + "<script>function copyDev(){var t=document.getElementById('dev').innerText.trim();"
            + "if(navigator.clipboard){navigator.clipboard.writeText(t).then(function(){alert('已复制设备码')});}"
            + "else{var i=document.createElement('textarea');i.value=t;document.body.appendChild(i);"
            + "i.select();try{document.execCommand('copy');alert('已复制设备码');}catch(e){alert(t);}"
            + "document.body.removeChild(i);}}</script></body></html>";
}

/**
 * running is cleared before the socket is closed, so the IOException this raises in a blocked
 * accept() makes the loop break instead of retrying. A second call finds serverSocket null and
 * only resets the fields.
 */
public final void stop() {
    running = false;
    if (serverSocket != null) { try { serverSocket.close(); } catch (Throwable ignored) { /* ignored */ } serverSocket = null; }
    serverThread = null;
}
}
