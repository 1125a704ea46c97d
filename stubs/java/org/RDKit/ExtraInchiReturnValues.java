/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. Holder of the extra output of an InChI run (messages).
 */
package org.RDKit;

public class ExtraInchiReturnValues {

    private String messagePtr = "";

    public String getMessagePtr() {
        return messagePtr;
    }

    void setMessagePtr(String message) {
        this.messagePtr = message;
    }
}
