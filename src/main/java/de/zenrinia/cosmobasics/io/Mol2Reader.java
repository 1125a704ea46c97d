/*
 * Parses a MOL2 text file into a Molecule in one pass over its lines. Three section flags decide
 * whether each line is skipped, parsed as an atom or parsed as a bond. Atom lines build Atom
 * objects and add up their partial charges. Bond lines look up atoms by position in the list built
 * so far, so the ATOM section must come before the BOND section. A vendor keyword sets a separate
 * global charge. If the summed and global charges differ and both are nonzero, a dialog lets the
 * user pick one, and the result is set on the molecule.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class Mol2Reader extends Reader {

	/**
	 * Inside any section, a line starting with this marker that is not a known keyword ends the
	 * section.
	 */
	public static final String KEY_WORD_IDENT            = "@";
	public static final String KEY_WORD_MOLECULE         = "@<TRIPOS>MOLECULE";
	public static final String KEY_WORD_ATOM             = "@<TRIPOS>ATOM";
	public static final String KEY_WORD_BOND             = "@<TRIPOS>BOND";

	public static final String KEY_WORD_ZENRINIA_CHARGE     = "@<ZenriNia>TOTAL_CHARGE";

	public static final String S_TYPE_BOND_SINGLE       = "1";
	public static final String S_TYPE_BOND_DOUBLE       = "2";
	public static final String S_TYPE_BOND_TRIPLE       = "3";
	public static final String S_TYPE_BOND_AROMATIC     = "ar";
	public static final String S_TYPE_BOND_AMIDE        = "am";
	public static final String S_TYPE_BOND_DUMMY        = "du";
	public static final String S_TYPE_BOND_UNKOWN       = "un";
	public static final String S_TYPE_BOND_NOT_CONNECTED = "nc";

	/**
	 * Positions in a whitespace-split ATOM line; columns 1, 6 and 7 are not read.
	 */
	public static final int INDEX_ATOM_ID   = 0;
	public static final int INDEX_X         = 2;
	public static final int INDEX_Y         = 3;
	public static final int INDEX_Z         = 4;
	public static final int INDEX_ATOM_NAME = 5;
	public static final int INDEX_CHARGE    = 8;

	public static final int INDEX_BOND_ID     = 0;
	public static final int INDEX_BOND_ATOM_1 = 1;
	public static final int INDEX_BOND_ATOM_2 = 2;
	public static final int INDEX_BOND_TYPE   = 3;


	/**
	 * charge holds the rounded sum of per-atom partial charges; totalCharge holds the value after
	 * the vendor keyword and stays 0 if that keyword is absent.
	 */
	private float charge;
	private float totalCharge;

	public Mol2Reader(File file) {
		super(file);
	}

	@Override
	public Mol2Reader read(ProgressListener listener) throws IOException  {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(
						new FileInputStream(m_file)));
		ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
		ArrayList<BasicBond> bonds = new ArrayList<BasicBond>();
		String line;
		Float chargeSum = 0f;
		int intCharge = 0;
		boolean readingMolecule = false;
		boolean readingAtom     = false;
		boolean readingBond     = false;
		try {
			while((line = reader.readLine())!= null) {
				// Trimming first lets indented keywords match and turns whitespace-only lines into
				// empty ones.
				line = line.trim();
				if(line.startsWith("#")) {
					continue;
				} else if(line.isEmpty()) {
					continue;
				} else if(line.toUpperCase().startsWith(KEY_WORD_MOLECULE)) {
					readingMolecule = true;
					readingAtom = false;
					readingBond = false;
					continue;
				} else if(line.toUpperCase().startsWith(KEY_WORD_ATOM)) {
					readingMolecule = false;
					readingAtom = true;
					readingBond = false;
					continue;
				} else if(line.toUpperCase().startsWith(KEY_WORD_BOND)) {
					readingMolecule = false;
					readingAtom = false;
					readingBond = true;
					continue;
				} else if(line.toUpperCase().startsWith(KEY_WORD_ZENRINIA_CHARGE.toUpperCase())) {
					// The value may follow the keyword on the same line; if nothing follows, it is
					// taken from the next line, which is how Mol2Writer emits it.
					String value = line.substring(KEY_WORD_ZENRINIA_CHARGE.length()).trim();
					if(value.isEmpty()) {
						value = reader.readLine().trim();
					}
					totalCharge = Float.parseFloat(value);
					continue;
				} else if((readingAtom || readingBond || readingMolecule) && line.toUpperCase().startsWith(KEY_WORD_IDENT)) {
					readingMolecule = false;
					readingAtom = false;
					readingBond = false;
				} else if(readingMolecule) {
					continue;
				} else if(readingAtom) {
					// Example: "1 C1 0.0 1.2 -0.5 C.3 1 XO 0.1" gives symbol "C" from "C.3",
					// coordinates (0.0, 1.2, -0.5), id 1 and charge 0.1.
					String[] values = line.split("[\t ]+");
					Atom newAtom = new Atom(
							getAtomSymbol(values[INDEX_ATOM_NAME]), 
							Double.parseDouble(values[INDEX_X]), 
							Double.parseDouble(values[INDEX_Y]), 
							Double.parseDouble(values[INDEX_Z]),
							Integer.parseInt(values[INDEX_ATOM_ID]));
					// The charge column exists only when the line has at least 9 fields; shorter
					// lines add nothing to the sum.
					if(values.length > 8) {
						chargeSum += Float.parseFloat(values[INDEX_CHARGE]);
					}

					atoms.add(newAtom);
				} else if(readingBond) {
					String[] values = line.split("[\t ]+");
					// Atom ids are 1-based and treated as list positions, so id 3 becomes
					// atoms.get(2); an id outside the list throws and ends in the malformed-file
					// error.
					Bond bond = new Bond(
							atoms.get(Integer.parseInt(values[INDEX_BOND_ATOM_1]) - 1),
							atoms.get(Integer.parseInt(values[INDEX_BOND_ATOM_2]) - 1),
							getBondTyp(values[INDEX_BOND_TYPE]));

					bonds.add(bond);
				}
			}


			if(atoms.isEmpty()) {
				throw new IOException(resBCbasics.getString("MESS_MALFORMED_MOL2_FILE") + m_file.getName());
			}
			// Example: partial charges summing to 0.98 give a charge of 1.0.
			charge = (float) Math.round(chargeSum);
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			throw new IOException(resBCbasics.getString("MESS_MALFORMED_MOL2_FILE"));
		} finally {
			reader.close();
		}
		// The molecule takes the file name up to its last dot, so "benzene.mol2" becomes
		// "benzene".
		m_contents = new Molecule(
				m_file.getName().substring(0, m_file.getName().lastIndexOf(".")), 
				atoms, bonds);

		// check charges
		if(totalCharge != charge && totalCharge != 0 && charge != 0) {
			// Asked only when both charges are nonzero and differ; the default button is the
			// global charge.
			int option = JOptionPane.showOptionDialog(
					ErrorInformationFrame.getInstance(), 
					resBCbasics.getString("MESS_THE_FILE_CONTAINS_TWO_DIFFERENT_CHARGES_WHICH_CHARGE") + String.valueOf(charge) + "\nGlobal charge" + String.valueOf(totalCharge), 
					resBCbasics.getString("DT_DIFFERENT_CHARGES"), JOptionPane.YES_NO_CANCEL_OPTION, 
					JOptionPane.QUESTION_MESSAGE, 
					null, 
					BTN_CHARGES_TEXT, 
					resBCbasics.getString("BTN_GLOBAL_CHARGE"));
			// Cancel or a closed dialog zeroes both values. NO keeps the global charge and YES
			// keeps the summed one.
			if(option != JOptionPane.NO_OPTION && option != JOptionPane.YES_OPTION) {
				charge = 0;
				totalCharge = 0;
			} else if(option == JOptionPane.NO_OPTION) {
				charge = totalCharge;
			} else {
				totalCharge = charge;
			}
		}

		// The global charge wins over the summed charge; when both are 0, intCharge is used.
		if(totalCharge != 0) {
			((Molecule)m_contents).setCharge(totalCharge);
		} else if(charge != 0) {
			((Molecule)m_contents).setCharge(charge);
		} else {
			((Molecule)m_contents).setCharge(intCharge);
		}
		if(listener != null) listener.progress("Done", 0);
		return this;
	}

	/**
	 * Drops the atom-type suffix after the first dot, so "N.ar" becomes "N".
	 */
	private String getAtomSymbol(String text) {
		if(text.contains(".")) {
			return text.substring(0, text.indexOf("."));
		}
		return text;
	}

	/**
	 * Any code other than 1, 2, 3 or "ar" (such as "am", "du", "un" or "nc") falls back to a
	 * single bond.
	 */
	public int getBondTyp(String type) {
		int bondType = BasicBond.TYPE_SINGLE;
		if(type.equals(S_TYPE_BOND_SINGLE)) {
			bondType = BasicBond.TYPE_SINGLE;
		} else if(type.equals(S_TYPE_BOND_DOUBLE)) {
			bondType = BasicBond.TYPE_DOUBLE;
		} else if(type.equals(S_TYPE_BOND_TRIPLE)) {
			bondType = BasicBond.TYPE_TRIPLE;
		} else if(type.equals(S_TYPE_BOND_AROMATIC)) {
			bondType = BasicBond.TYPE_AROMATIC;
		}
		return bondType;
	}

	@Override
	public boolean canReadTo(Class objectClass) {
		// The extension check is case-insensitive, uses extensions from the resource bundle, and
		// passes only for the exact Molecule class.
		return (
				(m_file.getName().toLowerCase().endsWith(resBCbasics.getString("EXT_ML2")))
				|| (m_file.getName().toLowerCase().endsWith(resBCbasics.getString("EXT_MOL2")))
				) && 
				objectClass == Molecule.class;
	}

	@Override
	public String getExtensions(Class objectClass) {
		return (objectClass == Molecule.class ) ? "*.ml2, *.mol2, " : "";
	}

}
