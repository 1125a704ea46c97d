/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. Runtime failure of an RDKit call.
 */
package org.RDKit;

public class GenericRDKitException extends RuntimeException {

    public GenericRDKitException(String message) {
        super(message);
    }
}
