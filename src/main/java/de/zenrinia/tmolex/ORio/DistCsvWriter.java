/*
 * Writes a molecule's bonds to a text table: a header, then one "dist" row per bond with both atom
 * IDs, both element symbols and the bond length in two units. write rejects anything that is not a
 * BasicMolecule, and molecules without atoms or bonds, before the file is opened. canWriteFrom and
 * getExtensions tie this writer to ".csv" file names and to the BasicMolecule class.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.chemistry.ORBond;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

public class DistCsvWriter extends Writer {

	public DistCsvWriter(File file) {
		super(file);
	}

	@Override
	public void write(Object object, ProgressListener listener) throws IOException {
		if (!(object instanceof BasicMolecule))
			throw new IOException("Not a molecule.");
		BasicMolecule molecule = (BasicMolecule) object;

		// Both checks run before the FileWriter is created, so a rejected molecule leaves any
		// existing file untouched.
		if (molecule.getAtomCount() < 1)
			throw new IOException(CbConfiguration.resBCbasics.getString("MESS_MOLECULE_NOT_CONTAINS_ATOMS"));
		if (molecule.getBondCount() < 1)
			throw new IOException(CbConfiguration.resBCbasics.getString("MESS_MOLECULE_NOT_CONTAINS_BONDS"));

		FileWriter writer = new FileWriter(m_file);
		try {
			writer.write(
					JHelper.getStringFixedLength("Type", 6, 2)+
					JHelper.getStringFixedLength("Atom-Nr.", 10, 2)+
					JHelper.getStringFixedLength("Element", 10, 2)+
					JHelper.getStringFixedLength("Atom-Nr.", 10, 2)+
					JHelper.getStringFixedLength("Element", 10, 2)+
					JHelper.getStringFixedLength("au", 10, 2)+
					JHelper.getStringFixedLength("pm", 10, 2)+
					System.getProperty("line.separator"));
			// Each bond must be an ORBond because its bond vector supplies the length; another
			// bond type throws ClassCastException after the earlier rows are written. The au
			// column divides the length by CbPhysicalConstants.BOHR, and the pm column multiplies
			// it by 100, so a length of 1.5 gives 150 before formatting.
			for(int i=0;i<molecule.getBondCount();i++){
				writer.write(
						JHelper.getStringFixedLength("dist", 6, 2)+
						JHelper.getStringFixedLength(String.valueOf(molecule.getBond(i).getAtom0().getID()), 10, 2)+
						JHelper.getStringFixedLength(molecule.getBond(i).getAtom0().getElement().getSymbol(), 10, 2)+
						JHelper.getStringFixedLength(String.valueOf(molecule.getBond(i).getAtom1().getID()), 10, 2)+
						JHelper.getStringFixedLength(molecule.getBond(i).getAtom1().getElement().getSymbol(), 10, 2)+
						JHelper.getStringFixedLength(String.valueOf(JHelper.getDoubleFormated(((ORBond) molecule.getBond(i)).getBondVector().length()/CbPhysicalConstants.BOHR, 4)), 10, 2)+
						JHelper.getStringFixedLength(String.valueOf(JHelper.getDoubleFormated(((ORBond) molecule.getBond(i)).getBondVector().length()*100d, 2)), 10, 2)+
						System.getProperty("line.separator"));
			}
		} finally {
			writer.close();
		}
	}

	public boolean canWriteFrom(Class objectClass) {
		// The class must be exactly BasicMolecule, not a subclass. The file name must end in
		// ".csv", in upper or lower case.
		return m_file.getName().toLowerCase().endsWith(".csv") && objectClass == BasicMolecule.class;
	}

	public String getExtensions(Class objectClass) {
		return objectClass == BasicMolecule.class ? "*.csv ": "";
	}
}
