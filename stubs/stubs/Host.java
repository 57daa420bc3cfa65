// Stand-in support (not product code): one outside host served by the stand-in proxy.
package stubs;

import java.io.IOException;

public interface Host {
    void serve(Exchange exchange) throws IOException;
}
