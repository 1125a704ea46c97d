/*
 * Declares a public class with no fields, constructors or methods.
 */
package de.zenrinia.tmolex.ORio;

public class SettingsHandler {
}
