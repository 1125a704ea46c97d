/*
 * Stand-in for a checked-out licence of the licence-server client library
 * (com.reprisesoftware.rlm), which no registry serves. Written from the callers in
 * de.zenrinia.cosmobasics.rlm. The stand-in server always refuses, so the constructor always
 * throws RlmException and no instance ever exists; the getters are only there for the callers.
 */
package com.reprisesoftware.rlm;

public class RlmLicense {

    private final String product;
    private final String version;

    public RlmLicense(RlmHandle handle, String product, String version, int count) throws RlmException {
        handle.checkout(product, version, count);
        this.product = product;
        this.version = version;
    }

    public String getProduct() {
        return product;
    }

    public String getVersion() {
        return version;
    }

    public int getType() {
        return 0;
    }

    public String getCustomer() {
        return "";
    }

    public String getContract() {
        return "";
    }

    public String getIssuer() {
        return "";
    }

    public String getStart() {
        return "";
    }

    public String getExpiration() {
        return "";
    }

    public String getOptions() {
        return "";
    }

    public String getHostID() {
        return "";
    }

    /**
     * The body is empty in this stub, so nothing is handed back, whereas the licence-server client
     * library returns the checked-out licence to the server on checkin.
     */
    public void checkin() {
    }
}
