package de.zenrinia.tmolex.ORio;

/**
 * Exception to be thrown if a control field was not found
 */
public class FieldNotFoundException extends Exception{
    /**
     * Carries only a message; no cause or field name is kept.
     */
    public FieldNotFoundException(String msg) {
        super(msg);
    }
}
