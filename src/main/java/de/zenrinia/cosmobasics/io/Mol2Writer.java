/*
 * Writes a BasicMolecule as MOL2 text in a form Mol2Reader can parse back. Output is a comment
 * header, a MOLECULE section with name and counts, one ATOM line per atom, one BOND line per bond
 * and a vendor block with the total charge. Keywords and bond codes are taken from Mol2Reader's
 * constants so both classes use the same spelling.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

public class Mol2Writer extends Writer {
	
	/**
	 * Written into the eighth atom column, which Mol2Reader does not read.
	 */
	private static String BOND_LIST_AVAILABLE = "XO";

	public Mol2Writer(File file) {
		super(file);
	}

	@Override
	public void write(Object object, ProgressListener listener) throws IOException {
		if (!(object instanceof BasicMolecule)) {
			throw new IOException(CbConfiguration.resBCbasics.getString("MESS_NOT_A_MOLECULE"));
		} else {
			BasicMolecule molecule = (BasicMolecule) object;
			FileWriter writer = new FileWriter(m_file);
			// A molecule without atoms is rejected before anything is written.
			if(molecule.getAtomCount() < 1) {
				throw new IOException(CbConfiguration.resBCbasics.getString("MESS_MOLECULE_NOT_CONTAINS_ATOMS"));
			} 
			try {
				// File head
				writer.write("# Created by COSMOvis on " + new Date() + ls  + "#" + ls + "#" + ls + ls + "#" + ls + "#" + ls + ls);
				
				// MOLECULE section
				writer.write(Mol2Reader.KEY_WORD_MOLECULE + ls);
				// The name line is the molecule's toString() result.
				writer.write(molecule + ls);
				writer.write(molecule.getAtomCount() + " " + molecule.getBondCount() + ls);
				writer.write("SMALL" + ls);
				writer.write("USER_CHARGES" + ls);
				
				// ATOM section
				writer.write(ls + Mol2Reader.KEY_WORD_ATOM + ls);
				for(int i = 0; i < molecule.getAtomCount() ; i++) {
					// Locale.ROOT always writes '.' as the decimal mark, so Double.parseDouble in
					// the reader accepts it under any default locale. Columns 0, 2, 3, 4, 5 and 8
					// line up with the reader's indices.
					writer.write(String.format(Locale.ROOT, "%d %s %f %f %f %s %d %s %f%n",
							i + 1,
							molecule.getAtom(i).getElement().getSymbol(),
							molecule.getAtom(i).getPosition()[0],
							molecule.getAtom(i).getPosition()[1],
							molecule.getAtom(i).getPosition()[2],
							molecule.getAtom(i).getElement().getSymbol(),
							i,
							BOND_LIST_AVAILABLE,
							molecule.getAtom(i).getCharge()
							));
				}
				
				// BOND section
				writer.write(ls + Mol2Reader.KEY_WORD_BOND + ls);
				
				for (int i = 0; i < molecule.getBondCount(); i++) {
					// Atom positions are written 1-based, which matches the reader's "- 1" lookup.
					writer.write((i + 1) + " " 
								 + (molecule.indexOf(molecule.getBond(i).getAtom0()) + 1) + " " 
								 + (molecule.indexOf(molecule.getBond(i).getAtom1()) + 1) + " "
								 + bondTypeCOSMO2Mol2(molecule.getBond(i).getType()) + ls
							);
				}
				
				// Vendor Section
				writer.write(ls + Mol2Reader.KEY_WORD_ZENRINIA_CHARGE + ls);
				// The charge goes on its own line after the keyword, and the reader then takes it
				// from the next line.
				writer.write(String.valueOf(molecule.getCharge()) + ls);
				
				
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				// Write failures are logged and passed on to the caller.
				throw new IOException(e.getMessage(), e);
			} finally {
				writer.close();
			}
			
		}
	}
	
	/**
	 * Unmapped types are written as "un", which Mol2Reader reads back as a single bond.
	 */
	public static String bondTypeCOSMO2Mol2(int cosmoType) {
		switch (cosmoType) {
		case BasicBond.TYPE_SINGLE:
			return Mol2Reader.S_TYPE_BOND_SINGLE;
		case BasicBond.TYPE_DOUBLE:
			return Mol2Reader.S_TYPE_BOND_DOUBLE;
		case BasicBond.TYPE_TRIPLE:
			return Mol2Reader.S_TYPE_BOND_TRIPLE;
		case BasicBond.TYPE_AROMATIC:
			return Mol2Reader.S_TYPE_BOND_AROMATIC;
		default:
			return Mol2Reader.S_TYPE_BOND_UNKOWN;

		}
	}

	@Override
	public boolean canWriteFrom(Class objectClass) {
		// Only the exact BasicMolecule class is accepted; a subclass instance's class does not
		// match.
		return (
				(m_file.getName().toLowerCase().endsWith(".ml2")) ||
				(m_file.getName().toLowerCase().endsWith(".mol2"))
				) && objectClass == BasicMolecule.class;
	}

	@Override
	public String getExtensions(Class objectClass) {
		return (objectClass == BasicMolecule.class) ? "*.ml2, " : "";
	}

}
