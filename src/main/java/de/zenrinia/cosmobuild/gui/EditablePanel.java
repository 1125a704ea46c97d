/*
 * Declares copy, cut, paste and delete actions, each paired with a query telling whether it is
 * currently available.
 */
package de.zenrinia.cosmobuild.gui;

public interface EditablePanel {
	public void copy();
	public void cut();
	public void paste();
	public void delete();

	public boolean canCopy();
	public boolean canCut();
	public boolean canPaste();
	public boolean canDelete();
}
