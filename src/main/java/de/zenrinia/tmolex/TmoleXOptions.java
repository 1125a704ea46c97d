package de.zenrinia.tmolex;

/**
 * Empty class with no fields, constructors or methods beyond the defaults.
 */
public class TmoleXOptions {
}
