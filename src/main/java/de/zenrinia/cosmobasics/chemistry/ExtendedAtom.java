package de.zenrinia.cosmobasics.chemistry;

import java.awt.Color;

/**
 * An implementation of this should be used, if you work on an {@link Atom} from plugin. It has the same functionality of an {@link Atom}, but use it as base
 */
public abstract class ExtendedAtom extends BasicAtom {

	/**
	 * Every overridden accessor forwards to this object, so a null atom makes them throw
	 * NullPointerException.
	 */
	protected BasicAtom atom;
	
	public ExtendedAtom(BasicAtom atom) {
		this.atom = atom;
	}
	
	public ExtendedAtom(Atom atom) {
		// Only the reference is stored. Changes made through this wrapper land on the given atom.
		this.atom = atom;
	}
	
	public BasicAtom getAtom() {
		return atom;
	}
	
	
	public void setAtom(BasicAtom atom) {
		// Calls made after this go to the new atom. The previous one is no longer touched.
		this.atom = atom;
	}
	
	@Override
	public String getName() {
		return atom.getName();
	}

	@Override
	public void setName(String name) {
		atom.setName(name);
	}

	@Override
	public boolean isUseCustomerColorForFragments() {
		return atom.isUseCustomerColorForFragments();
	}

	@Override
	public void setUseCustomerColorForFragments(boolean useCustomerColorForFragments) {
		atom.setUseCustomerColorForFragments(useCustomerColorForFragments);
	}

	@Override
	public Color getColorForFragments() {
		return atom.getColorForFragments();
	}

	@Override
	public void setColorForFragments(Color colorForFragments) {
		atom.setColorForFragments(colorForFragments);
	}

	@Override
	public float[] getColorComponents() {
		return atom.getColorComponents();
	}
	
	
	
}
