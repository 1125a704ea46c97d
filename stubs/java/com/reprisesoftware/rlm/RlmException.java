/*
 * Stand-in for the licence-server client library's exception (com.reprisesoftware.rlm), which no
 * registry serves. Written from the callers in de.zenrinia.cosmobasics.rlm. It carries the numeric
 * status code that LicenseHandler reads with getCode().
 */
package com.reprisesoftware.rlm;

public class RlmException extends Exception {

    private final int code;

    public RlmException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
