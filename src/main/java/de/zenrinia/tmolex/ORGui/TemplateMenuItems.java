/*
 * Empty class with no fields or methods; it holds no state or behaviour.
 */
package de.zenrinia.tmolex.ORGui;

public class TemplateMenuItems {
}
