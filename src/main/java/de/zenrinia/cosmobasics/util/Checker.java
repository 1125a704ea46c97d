package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Molecule;

import java.util.ArrayList;

/**
 * Check if objects can be used in specific contexts.
 * 
 *
 */
public class Checker {

	/**
	 * Checks if the given molecules are limited in the largeness.
	 * @param molecules molecules
	 * @return true if printable else false
	 */
	public static boolean printable(ArrayList<Molecule> molecules) {
		boolean ok = true;
		for(Molecule molecule : molecules) {
			// At most 100 atoms passes and 101 fails. An empty list is printable.
			if(molecule.getAtomCount() > 100) {
				ok = false;
				break;
			}
		}
		return ok;
	}
	
	/**
	 * Checks if the given molecules are limited in the largeness.
	 * @param molecules molecules
	 * @return true if printable else false
	 */
	public static boolean printableAny(Object[] molecules) {
		boolean ok = true;
		for(Object molecule : molecules) {
			// Entries that are not BasicMolecule, including null, are ignored.
			if(molecule instanceof BasicMolecule &&
					((BasicMolecule)molecule).getAtomCount() > 100) {
				ok = false;
				break;
			}
		}
		return ok;
	}
}
