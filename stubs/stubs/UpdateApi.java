// Stand-in for the update server, app-updates.example (not product code): /update answers the
// newest release it holds (versionCode, versionName, url, notes); with none it answers 404.
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UpdateApi implements Host {
    /** Each release: versionCode, versionName, notes. */
    public final List<Object[]> releases = new ArrayList<>();

    public UpdateApi() {
        releases.add(new Object[] {74, "7.4", "\u5f53\u524d\u7248\u672c"});
        releases.add(new Object[] {75, "7.5", "\u77ed\u5267\u64ad\u653e\u66f4\u6d41\u7545"});
    }

    @Override
    public void serve(Exchange ex) throws IOException {
        Object[] newest = null;
        for (Object[] r : releases) if (newest == null || (Integer) r[0] > (Integer) newest[0]) newest = r;
        if (!"/update".equals(ex.path) || newest == null) {
            ex.send(404, "application/json", "{}".getBytes());
            return;
        }
        ex.json("{\"versionCode\":" + newest[0] + ",\"versionName\":" + Exchange.q((String) newest[1]) + ",\"url\":"
                + Exchange.q("https://app-updates.example/download/live-" + newest[1] + ".apk") + ",\"notes\":" + Exchange.q((String) newest[2]) + "}");
    }
}
