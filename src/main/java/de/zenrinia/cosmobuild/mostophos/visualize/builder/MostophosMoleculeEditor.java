/*
 * An editor that takes an EditableMostophosMolecule and hands it to MoleculeEditor; its action
 * handler only passes each event to the superclass handler.
 */
package de.zenrinia.cosmobuild.mostophos.visualize.builder;

import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;

import java.awt.event.ActionEvent;

public class MostophosMoleculeEditor extends MoleculeEditor {

	public MostophosMoleculeEditor(EditableMostophosMolecule editableMolecule) {
		super(editableMolecule);
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}
}
