package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * Reads a single xyz model, optionally followed by $ blocks that carry charge, s2, dipole, zpe and
 * vibration data.
 */
public class XYZReader extends Reader {

	/** Data pseudo type to be used to query additional values. */
	public static String ADD_VALUES = "addvalues";

	/** Data pseudo type to query the $charge value. */
	public static String CHARGE = "charge";

	/** Data pseudo type to query the $vibrations frequencies. */
	public static String FREQUENCIES = "frequencies";

	/** Data pseudo type to set/get the file header. */
	public static String INFO_STRING = "infostring";

	/** Data pseudo type to query the $s2 value. */
	public static String S2_VALUE = "s2value";

	/** Data pseudo type to query the $zpe value. */
	public static String ZPE = "zpe";

	/** The string describing the molecule. */
	protected String m_strInfo;

	/** The additional Values. If none were given = null */
	protected StringBuilder addValues;

	/** enables/disables the use of additional values. */
	protected boolean hasAddValues = false;

	/** The frequencies read from the $vibrations block. */
	protected ArrayList<Double> frequencies;

	/** The charge found. Default is 0. */
	protected float extCharge = 0;

	/** The s2 value found. Default value is 0. */
	protected double extS2 = 0;

	/** The extDipoleX value found. Default value is 0. */
	protected double extDipoleX = 0;

	/** The extDipoleY value found. Default value is 0. */
	protected double extDipoleY = 0;

	/** The extDipoleZ value found. Default value is 0. */
	protected double extDipoleZ = 0;

	/** The extDipoleAbsVal value found. Default value is 0. */
	protected double extDipoleAbsVal = 0;

	/** The ZPE found. Default value is 0. */
	protected double extZPE = 0;

	/**
	 * @param file The file to read from
	 */
	public XYZReader(File file) {
		super(file);
	}

	/** Reads a molecule from an xyz file.
	 * <p>
	 * The read information is stored in the reader.
	 * <p>
	 * The returned object may not be of the same class than the reader.
	 * @param listener (null allowed)
	 * @return The reader with the information the file contains
	 */
	@Override
	public Reader read(ProgressListener listener) throws IOException {
		// If the first line is already an atom line, the file is reopened so that line is read as
		// an atom. Otherwise the first line is dropped and the second line becomes the info
		// string.
		BufferedReader reader = null;
		boolean nextModelFound = false;
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(
				m_file)));
		ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
		this.frequencies = new ArrayList<Double>();
		m_strInfo = "";

		String read;

		if ((read = reader.readLine()) != null) {
			// trim to get rid of leading spaces
			read = read.trim();
			// normally the first line is followed by an info line,
			// but if the first line is already an atom line there is
			// no info line
			if (!read.isEmpty()
					&&
					// if the first line does not contain the word model
					!MultipleXYZReader.patFirstLine.matcher(read).find()
					// and looks like an atom line
					&& MultipleXYZReader.patAtomLine.matcher(read).find()) {
				// the first line is a atom line. not the
				// info line
				// so we close the reader and open a
				// new one
				if (reader != null) {
					reader.close();
				}
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(m_file)));
			} else {
				m_strInfo = reader.readLine();
				if (m_strInfo == null) {
					// a first line without the info line is no xyz model
					reader.close();
					CbLog.getErrorLogger().log(Level.WARNING,
							"malformed xyz file: " + read);
					throw new IOException(resBCbasics.getString("MESS_MALFORMED_XYZ_FILE"));
				}
			}
		} else {
			// file empty or something wrong
			if (reader != null) {
				reader.close();
			}
			CbLog.getErrorLogger().log(Level.WARNING,
					"malformed xyz file: " + "No data in file.");
			throw new IOException(resBCbasics
					.getString("MESS_MALFORMED_XYZ_FILE")
					+ " No data in file.");
		}

		try {
			// initial read line.
			read = reader.readLine();
			while (read != null) {
				// trim to get rid of leading spaces
				read = read.trim();
				if (read.length() == 0) {
					// an empty line after the atoms ends the model;
					// what follows are additional values
					if (!atoms.isEmpty()) {
						this.hasAddValues = true;
						if (this.addValues == null) {
							this.addValues = new StringBuilder();
						}
					}
					read = reader.readLine();
					continue;
				}

				// if the line contains the word model
				if (MultipleXYZReader.patFirstLine.matcher(read).find()) {
					// check for another model
					// this line is the info line of a new model and can be
					// processed outside the reader
					nextModelFound = true;
					break;
				}

				if (this.hasAddValues) {
					this.addValues.append(read);
					this.addValues.append("\n");
				}

				// a $ entry right after the atoms means the coordinates are in bohr:
				// convert them to angstrom
				if (!this.hasAddValues && read.indexOf("$") != -1 && !atoms.isEmpty()) {
					for (int i = 0; i < atoms.size(); i++) {
						atoms.get(i).getPosition()[0] = atoms.get(i).getPosition()[0] * 0.5291772083;
						atoms.get(i).getPosition()[1] = atoms.get(i).getPosition()[1] * 0.5291772083;
						atoms.get(i).getPosition()[2] = atoms.get(i).getPosition()[2] * 0.5291772083;
					}

					break;
				}

				// Lines with fewer than four fields are ignored. A non-numeric coordinate throws
				// and ends up as an IOException.
				String[] split = read.split("\\s+");

				if (!this.hasAddValues && split.length > 3) {
					String strAtom = split[0];
					double dblX = Double.parseDouble(split[1]);
					double dblY = Double.parseDouble(split[2]);
					double dblZ = Double.parseDouble(split[3]);

					// Atoms are numbered from 1 in reading order.
					BasicAtom atom = new Atom(strAtom, dblX, dblY, dblZ, atoms.size() + 1, 0);

					atoms.add(atom);
				}

				// in the xyz format charge information is not specified. 
				// in the Turbomole format it can be stored in the add values. 
				// however this info must be trimmed of the $entry sign 
				// this check assumes that every comment is out of lines and at 
				// the end of the file
								
				if (read.equals("$charge")) {
					read = reader.readLine();
					if (read != null) {
						this.extCharge = Float.parseFloat(read);
					}
					this.addValues.append(read);
					this.addValues.append("\n");
				}

				if (read.equals("$s2")) {
					read = reader.readLine();
					if (read != null) {
						this.extS2 = Double.parseDouble(read);
					}
					this.addValues.append(read);
					this.addValues.append("\n");
				}

				if (read.equals("$dipole")) {
					read = reader.readLine();
					if (read != null) {
						String[] content = read.trim().split("\\s+");
						this.extDipoleAbsVal = Double.parseDouble(content[0]);
						this.extDipoleX = Double.parseDouble(content[1]);
						this.extDipoleY = Double.parseDouble(content[2]);
						this.extDipoleZ = Double.parseDouble(content[3]);
					}
					this.addValues.append(read);
					this.addValues.append("\n");
				}
				
				// Unlike the other blocks, the zpe value line is not appended to addValues.
				if (read.equals("$zpe")) {
					read = reader.readLine();
					if (read != null) {
						this.extZPE = Double.parseDouble(read);
					}
				}

				if (read.equals("$vibrations")) {
					read = reader.readLine();
					while (read != null) {
						// The $ line that ends the list is skipped by the readLine at the end of
						// the outer loop. It is neither appended nor tested.
						if (read.indexOf("$") != -1) {
							break;
						}
						String[] content = read.trim().split("\\s+");
						for (int i = 0; i < content.length; i++) {
							if (content[i].isEmpty()) {
								continue;
							}
							// Each value is scaled, e.g. 1000 becomes 4.55638e-03.
							this.frequencies.add(Double.parseDouble(content[i]) * 4.55638e-06);
						}
						this.addValues.append(read);
						this.addValues.append("\n");
						read = reader.readLine();
					}
				}

				read = reader.readLine();
			}

			showMultipleModelsDialog(nextModelFound, m_file.getName());
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING,
					"malformed xyz file: " + read, e);
			throw new IOException(resBCbasics.getString("MESS_MALFORMED_XYZ_FILE"));
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		// The name is the file name without its extension. A file name without a dot makes
		// substring throw.
		this.m_contents = new Molecule(m_file.getName().substring(0, m_file.getName().lastIndexOf(".")), atoms, null);

		int posCharge;
		// A charge in the info line, such as "CHARGE=-1;" from XYZWriter, takes precedence over
		// $charge. The number is searched from the position of the word. A parse failure is only
		// logged.
		if ((posCharge = m_strInfo.toLowerCase().indexOf("charge")) != -1) {
			try {
				Matcher mNum = MultipleXYZReader.pNumber.matcher(m_strInfo);
				mNum.find(posCharge);
				float actCharge = Float.parseFloat(m_strInfo.substring(mNum
						.start(), mNum.end()).trim());
				((Molecule) this.m_contents).setCharge(actCharge);
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
		} else {
			// A $charge of 0 is not distinguishable from no $charge, so it leaves the molecule
			// unchanged.
			if (this.extCharge != 0) {
				((Molecule) this.m_contents).setCharge(this.extCharge);
			}
		}

		if (listener != null) {
			listener.progress("Done", 0);
		}
		return this;
	}

	@Override
	public boolean canReadTo(Class objectClass) {
		return (m_file.getName().toLowerCase().endsWith(".xyz") || m_file
				.getName().toLowerCase().endsWith(".energy"))
				&& objectClass == Molecule.class;
	}

	@Override
	public Object get(String strProperty) {
		// Property names match case-insensitively, and unknown names return null. CHARGE returns a
		// Float, while S2_VALUE and ZPE return Doubles.
		if (strProperty.toLowerCase().equals(XYZReader.INFO_STRING)) {
			return m_strInfo;
		} else if (strProperty.toLowerCase().equals(XYZReader.ADD_VALUES)) {
			// only set when additional values were found
			if (this.addValues != null) {
				return this.addValues.toString();
			} else {
				return null;
			}
		} else if (strProperty.toLowerCase().equals(XYZReader.FREQUENCIES)) {
			return this.frequencies;
		} else if (strProperty.toLowerCase().equals(XYZReader.CHARGE)) {
			return this.extCharge;
		} else if (strProperty.toLowerCase().equals(XYZReader.S2_VALUE)) {
			return this.extS2;
		} else if (strProperty.toLowerCase().equals(XYZReader.ZPE)) {
			return this.extZPE;
		}
		return null;
	}

	@Override
	public String getExtensions(Class objectClass) {
		return objectClass == Molecule.class ? "*.xyz, *.energy, " : "";
	}
}
