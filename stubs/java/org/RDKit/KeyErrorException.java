/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. A property that a molecule does not hold.
 */
package org.RDKit;

public class KeyErrorException extends GenericRDKitException {

    public KeyErrorException(String message) {
        super(message);
    }
}
