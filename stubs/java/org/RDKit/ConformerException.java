/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. A molecule without the conformer that a call needs.
 */
package org.RDKit;

public class ConformerException extends GenericRDKitException {

    public ConformerException(String message) {
        super(message);
    }
}
