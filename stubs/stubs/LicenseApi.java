// Stand-in for the licence API, license-api.example (not product code): restore, trial and report
// always refuse. It has no code to restore and no earlier trial start, and it makes no code.
package stubs;

import java.io.IOException;

public final class LicenseApi implements Host {
    public final java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public void serve(Exchange ex) throws IOException {
        calls.add(ex.path);
        ex.json("{\"ok\":false,\"message\":\"refused\"}");
    }
}
