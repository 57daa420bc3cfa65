// Stand-in for the outside network (not product code): an HTTP proxy on 127.0.0.1 that answers for
// every outside host the app calls. The app's URLs stay as written; the JVM's proxy settings send its
// HTTP here, and its HTTPS arrives as CONNECT, which is ended here with TLS under a certificate that
// keytool makes at start and that this JVM is set to trust. Hosts: see the README.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandIns {
    public static StandIns instance;

    public final StreamHost streams = new StreamHost();
    public final HuyaApi huya = new HuyaApi(streams);
    public final BiliLiveApi biliLive = new BiliLiveApi(streams);
    public final BiliApi bili = new BiliApi(streams);
    public final DramaApi drama = new DramaApi(streams);
    public final LicenseApi license = new LicenseApi();
    public final UpdateApi updates = new UpdateApi();
    public final Map<String, Host> hosts = new LinkedHashMap<>();
    public final SSLContext tls;
    public final int port;

    /** Starts the stand-ins once per JVM and points the JVM's HTTP and HTTPS at them. */
    public static synchronized StandIns start() throws Exception {
        if (instance == null) instance = new StandIns();
        return instance;
    }

    StandIns() throws Exception {
        hosts.put(StreamHost.HOST, streams);
        hosts.put("mp.huya.com", huya);
        hosts.put("api.live.bilibili.com", biliLive);
        hosts.put("api.bilibili.com", bili);
        hosts.put("drama-api.example", drama);
        hosts.put("license-api.example", license);
        hosts.put("app-updates.example", updates);
        tls = makeTls();
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> handle(socket), "stand-in");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-accept");
        accept.setDaemon(true);
        accept.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    SSLContext makeTls() throws Exception {
        File dir = Files.createTempDirectory("stand-ins").toFile();
        File store = new File(dir, "hosts.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : hosts.keySet()) san.append(san.length() > 4 ? ",dns:" : "dns:").append(host);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "hosts",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3", "-dname", "CN=stand-ins", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stand-ins").redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        char[] pass = "stand-ins".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { keys.load(in, pass); }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("hosts", keys.getCertificate("hosts"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    void handle(Socket socket) {
        try (Socket s = socket) {
            Socket conn = s;
            // Only the request line and headers are read, and a body sent with POST is never read,
            // unlike a real server, which takes in the body it is sent.
            String[] head = readHead(conn.getInputStream());
            String[] line = head[0].split(" ");
            String host;
            String target;
            if ("CONNECT".equals(line[0])) {
                host = line[1].substring(0, line[1].lastIndexOf(':'));
                s.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, 443, true);
                ssl.setUseClientMode(false);
                conn = ssl;
                head = readHead(conn.getInputStream());
                line = head[0].split(" ");
                target = line[1];
            } else {
                URI uri = URI.create(line[1]);
                host = uri.getHost();
                target = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            }
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < head.length; i++) {
                int c = head[i].indexOf(':');
                if (c > 0) headers.put(head[i].substring(0, c).trim().toLowerCase(), head[i].substring(c + 1).trim());
            }
            Exchange ex = new Exchange(line[0], host, target, headers, conn.getOutputStream());
            Host h = hosts.get(host);
            // A host missing from the table gets a 502 from here instead of reaching the network.
            if (h == null) ex.send(502, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
            else h.serve(ex);
            conn.getOutputStream().flush();
            conn.close();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            b.write(c);
            String s = b.toString(StandardCharsets.UTF_8);
            if (s.endsWith("\r\n\r\n")) return s.trim().split("\r\n");
        }
        throw new IOException("closed");
    }
}
