/*
 * Declares an empty SettingsDialog class with no members.
 */
package de.zenrinia.tmolex.dialogs;

public class SettingsDialog
{
}
