/*
 * A subclass of EditableMolecule that adds nothing: each of its two constructors, the empty one
 * and the one taking a BasicMolecule, passes straight to the matching superclass constructor.
 */
package de.zenrinia.cosmobuild.mostophos.visualize.builder;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;

public class EditableMostophosMolecule extends EditableMolecule {

	public EditableMostophosMolecule() {
		super();
	}
	
	public EditableMostophosMolecule(final BasicMolecule molecule) {
		super(molecule);
	}
}
