/*
 * Checked exception that carries only a message describing the failure.
 */
package de.zenrinia.cosmobasics.nativeinterfaces;

public class RDKitException extends Exception{

    public RDKitException(String message) {
        super(message);
    }
    
    
}
