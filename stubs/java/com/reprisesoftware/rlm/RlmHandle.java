/*
 * Stand-in for the licence-server client handle (com.reprisesoftware.rlm), which no registry
 * serves. Written from the callers in de.zenrinia.cosmobasics.rlm. This stand-in licence server
 * ALWAYS REFUSES: a handle can be opened on a licence file, but every checkout through it fails
 * (see RlmLicense). Nothing here reads keys or lets a check pass.
 */
package com.reprisesoftware.rlm;

public class RlmHandle {

    /** Status code of every refused checkout: no valid key is held by this stand-in. */
    public static final int REFUSED = -5;

    private final String licensePath;
    private boolean open = true;

    public RlmHandle(String licensePath, String appPath, String license) throws RlmException {
        this.licensePath = licensePath;
    }

    /** Every checkout is refused, whatever the product, version or count. */
    void checkout(String product, String version, int count) throws RlmException {
        throw new RlmException(REFUSED, "License refused for " + product + " " + version
                + " (stand-in licence server, licence file " + licensePath
                + (open ? "" : ", handle closed") + ")");
    }

    public void close() {
        open = false;
    }
}
