/*
 * An empty subclass of Molecule that adds no fields or behaviour.
 */
package de.zenrinia.cosmobuild.mostophos.visualize.builder;

import de.zenrinia.cosmobasics.chemistry.Molecule;

public class MostophosMolecule extends Molecule {

}
