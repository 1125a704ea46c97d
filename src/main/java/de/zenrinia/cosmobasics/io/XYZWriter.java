package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Writes one or more molecules as consecutive xyz blocks. The same info string and additional
 * values are repeated in every block.
 */
public class XYZWriter extends Writer {

	/** The string describing the molecules. */
	private String m_strInfo;

	/** The additional Values. If none were given = null */
	private String addValues;

	/** The file writer. */
	private FileWriter writer;

	public XYZWriter(File file) {
		super(file);
	}

	/**
	 * Writes the given object to the file.
	 * 
	 * @param object
	 *            The object to write to the file
	 * @param listener
	 *            can be null
	 * @throws IOException
	 */
	@Override
	public void write(Object object, ProgressListener listener)
			throws IOException {
		// A single molecule is wrapped in an array. Empty arrays and any other types are rejected.
		if (object instanceof BasicMolecule)
			object = new BasicMolecule[] { (BasicMolecule) object };
		else if (!(object instanceof BasicMolecule[] && ((BasicMolecule[]) object).length >= 1)) {
			CbLog.getErrorLogger().log(
					Level.WARNING,
					XYZWriter.class.getName()
							+ ": "
							+ CbConfiguration.resBCbasics
									.getString("MESS_NOT_A_MOLECULE"));
			throw new IOException(CbConfiguration.resBCbasics
					.getString("MESS_NOT_A_MOLECULE"));

		}

		BasicMolecule[] molecules = (BasicMolecule[]) object;
		writer = null;

		try {
			writer = new FileWriter(m_file);

			for (int k = 0; k < molecules.length; k++) {
				writer.write(molecules[k].getAtomCount() + ls);

				// check charge
				String charge = "";
				// The charge is rounded, e.g. -0.6 is written as "CHARGE=-1;". A zero charge
				// writes nothing, and XYZReader parses this prefix back.
				if (molecules[k].getCharge() != 0)
					charge = "CHARGE=" + Math.round(molecules[k].getCharge())
							+ ";";

				// writing info
				writer.write(charge + (m_strInfo != null ? m_strInfo : "") + ls);

				for (int i = 0; i < molecules[k].getAtomCount(); i++) {
					// Coordinates are written with six decimals, in the order symbol x y z.
					writer.write(String.format(Locale.US, "%s %f %f %f%n", molecules[k]
							.getAtom(i).getElement().getSymbol(), molecules[k]
							.getAtom(i).getPosition()[0], molecules[k].getAtom(
							i).getPosition()[1], molecules[k].getAtom(i)
							.getPosition()[2]));
				}

				// The preceding empty line is what XYZReader takes as the end of the atom list.
				if (addValues != null && addValues.length() > 0)
					writer.write(ls + addValues);
			}
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Allows the caller to set properties of the writer.
	 * 
	 * @param strProperty
	 *            The property to set
	 * @param value
	 *            The value to set the property to
	 * @return A writer with the given property set. Does not have to be the
	 *         same writer!
	 */
	@Override
	public XYZWriter set(String strProperty, Object value) {
		// Values that are not Strings are ignored. The same writer is always returned.
		if (strProperty.toLowerCase().equals(XYZReader.INFO_STRING)
				&& value instanceof String)
			m_strInfo = (String) value;
		else if (strProperty.toLowerCase().equals(XYZReader.ADD_VALUES)
				&& value instanceof String)
			addValues = (String) value;

		return this;
	}

	@Override
	public boolean canWriteFrom(Class objectClass) {
		return (m_file.getName().toLowerCase().endsWith(".xyz") ||m_file.getName().toLowerCase().endsWith(".energy")) 
			&& (objectClass == BasicMolecule[].class || objectClass == BasicMolecule.class);
	}

	@Override
	public String getExtensions(Class objectClass) {
		return (objectClass == BasicMolecule[].class
				|| objectClass == BasicMolecule.class ? "*.xyz, *.energy, " : "");
	}
}
