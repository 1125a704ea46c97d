package de.zenrinia.cosmobasics.util;

/**
 * interface used to replace the set the selected value of JPopupMenu to a
 * String variable using the fuction setRepaceString
 * 
 * @see ReplacePopupMenu
 */
public interface ReplacePopupMenuInterface {
	/**
	 * Receives the text of the chosen menu item each time one is selected.
	 */
	public void setReplaceString(String replaceString);
}
