/*
 * Clipboard wrapper for one BasicMolecule. It always offers the molecule object, and it offers
 * plain text as well when the molecule is a Transferable that supports strings. The flavor list is
 * recomputed on each call, and the other methods check requests against it.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Clipboard content of the builder: the molecule itself, and as text whatever plain text the
 * molecule gives when it is a Transferable itself.
 */
public class MoleculeSelection implements Transferable {

	/**
	 * A flavor whose representation class is BasicMolecule.
	 */
	public static final DataFlavor MOLECULE_FLAVOR = new DataFlavor(BasicMolecule.class, "Molecule");
	public static final DataFlavor STRING_FLAVOR = DataFlavor.stringFlavor;

	private final BasicMolecule molecule;

	public MoleculeSelection(BasicMolecule molecule) {
		this.molecule = molecule;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		if (molecule instanceof Transferable && ((Transferable) molecule).isDataFlavorSupported(STRING_FLAVOR))
			return new DataFlavor[] { MOLECULE_FLAVOR, STRING_FLAVOR };
		return new DataFlavor[] { MOLECULE_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor f : getTransferDataFlavors())
			if (f.equals(flavor))
				return true;
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		if (flavor.equals(MOLECULE_FLAVOR))
			return molecule;
		// Only the string flavor reaches this point, and the check above allows it only for a
		// Transferable molecule, so the cast holds.
		return ((Transferable) molecule).getTransferData(STRING_FLAVOR);
	}
}
