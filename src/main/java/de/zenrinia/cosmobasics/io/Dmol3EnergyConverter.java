package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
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

/**
 * Converts a dmol3 energy file (*.energy) to xyz file
 */
public class Dmol3EnergyConverter extends Reader
{
	/**
	 * Property names are compared in lower case in get(), so "status" and "STATUS" both match.
	 */
	public static String STATUS = "status";
	public static String INFO_STRING = "infostring";
	public static String KEY_ENERGY  = "ENERGY";

	public static int NO_DMOL3_ENERGY = 1;
	public static int NOT_CONVERTED = 2;
	public static int CONVERTED = 3;
	public static int CONVERTION_CANCELED = 4;

	protected String m_strInfo;
	/**
	 * Stays 0 until read() sets one of the constants above.
	 */
	private int status = 0;		// 0 means no status
	private XYZWriter xyzWriter;

	/**
	 * creates a new reader
	 *
	 * @param file the file to read
	 */
	public Dmol3EnergyConverter(File file)
	{
		super(file);
	}


	/**
	 * reads the file
	 *
	 * @return self
	 * @throws java.io.IOException if an io error occurs
	 */
	public Reader read(ProgressListener listener) throws IOException
	{
		BufferedReader reader = null;
		ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
		String s = "";
		boolean ok = true;
		try {
			reader = new BufferedReader (new InputStreamReader (new FileInputStream(m_file)));

			// first line must be numeric
			String line = reader.readLine();
			// An empty first line marks the file as no energy file, but the second line is still
			// read. A non-numeric line jumps straight to the NumberFormatException handler.
			if(line == null || line.length() <=0)
			{
				// no energy file, we suppose it's a dmol3 xyz file
				status = NO_DMOL3_ENERGY;
				ok = false;
			}
			else
			{
				Double.parseDouble(line);
			}
			// the second line contains the energy
			line = reader.readLine();
			if(line == null || line.length() <=0)
			{
				// no energy file, we suppose it's a dmol3 xyz file
				status = NO_DMOL3_ENERGY;
				ok = false;
			}
			else
			{
				Double.parseDouble(line);
			}
			if(ok && line != null)
			{
				// all is right, we really can handle the file as a dmol3 energy file
				// save energy
				m_strInfo = KEY_ENERGY +"="+ line.trim() + ";";
				String[] btnText = {resBCbasics.getString("BTN_CONVERT"), resBCbasics.getString("BTN_CANCEL")};
				int choose = JOptionPane.showOptionDialog(ErrorInformationFrame.getInstance(),
											resBCbasics.getString("MESS_DMOL3_ENERGY_FILE_FOUND_CONVERT"),
											resBCbasics.getString("DT_DMOL3_ENERGY_CONVERTER"), JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE, null,
											btnText,
											resBCbasics.getString("BTN_CONVERT"));
				// Index 0 is the first button, BTN_CONVERT. Closing the dialog returns -1 and
				// counts as a cancel.
				if(choose == 0)
				{
					// read the atom coordinates up to "$end"
					try
					{
						s = reader.readLine();
						while (s != null)
						{
							s = s.trim();
							if(s.length() == 0) 
							{
								// blank line, do nothing
							}
							else
							{
								if("$end".equals(s.trim()))
									break;

								// Each atom line needs a symbol and three numbers separated by
								// whitespace. Only the first four tokens are used.
								String strAtom = s.split("\\s+")[0];	// atom abbrev (atom name)

								// Coordinates are in bohr, at 0.5291772083 angstrom per bohr, so
								// 2.0 bohr becomes 1.0583544166 angstrom.
								double dblX    = Double.parseDouble(s.split("\\s+")[1])
																				* 0.5291772083;	// x value, transform from bohr to angstroms
								double dblY    = Double.parseDouble(s.split("\\s+")[2])
																				* 0.5291772083;	// y value
								double dblZ    = Double.parseDouble(s.split("\\s+")[3])		
																				* 0.5291772083;	// z value

								// Atom IDs run from 1 in file order, and the charge is always 0.
								Atom atom = new Atom(strAtom, dblX, dblY, dblZ, atoms.size() + 1, 0.0f);

								atoms.add(atom);
							}
							s = reader.readLine();
						}
					}catch(NumberFormatException e)
					{
						CbLog.getErrorLogger().log(Level.WARNING, "malformed xyz file: " + s + e.getMessage(), e);
						status = NOT_CONVERTED;
						throw new IOException(resBCbasics.getString("MESS_MALFORMED_XYZ_FILE")+"\n" + e.getMessage());
					}
					// The file name is cut before its last dot, so "water.energy" gives "water".
					m_contents = new Molecule(m_file.getName().substring(0,
								m_file.getName().lastIndexOf(".")), atoms, null);
	// try to convert the .energy file to an XYZ-File						
					try{
						xyzWriter = new XYZWriter(m_file);
						xyzWriter.set(INFO_STRING, m_strInfo);
						xyzWriter.write(m_contents, listener);
						status = CONVERTED;
					}catch(Exception e)
					{
						CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
						status = NOT_CONVERTED;
						
						throw new IOException(resBCbasics.getString("MESS_ERROR_ON_CONVERTING_DMOL3")+m_file.getPath()); 
					}
					if(listener != null)
			      listener.progress("Done", 0);
				}
				else
				{
					// converting canceled
					status = CONVERTION_CANCELED;
				}
			}
		} catch (IOException e) {
			// Every IOException from the block above ends here, including the ones thrown by the
			// two inner handlers. Callers therefore always get the malformed-xyz message, and the
			// status is NOT_CONVERTED.
			CbLog.getErrorLogger().log(Level.WARNING, "malformed xyz file: " + s + e.getMessage(), e);
			status = NOT_CONVERTED;
			throw new IOException(resBCbasics.getString("MESS_MALFORMED_XYZ_FILE"));
		}catch (NumberFormatException e){
			// A non-numeric first or second line means this is no energy file. read() then returns
			// normally with status NO_DMOL3_ENERGY and builds no molecule.
			status = NO_DMOL3_ENERGY;
		}finally{
			if (reader != null) reader.close();
		}



		return this;
	}


	/**
	 * returns true if this reader can read a certain type like Molecule
	 *
	 * @param objectClass the object class to test
	 * @return true if possible, false else
	 */
	public boolean canReadTo (Class objectClass)
	{
		return (m_file.getName().toLowerCase().endsWith(".energy") && objectClass == Molecule.class);
	}


	/**
	 * returns the extensions of this reader
	 *
	 * @param objectClass to read to
	 * @return the possible extensions
	 */
	public String getExtensions (Class objectClass)
	{
		return objectClass == Molecule.class ? "*.energy, " : "";
	}


	/**
	 * returns the value of a property
	 *
	 * @param strProperty the name of the property
	 * @return the value of that property or null if no one
	 */
	public Object get (String strProperty)
	{
		// The status comes back as an Integer. KEY_ENERGY is not a property name here.
		if (strProperty.toLowerCase().equals(INFO_STRING))
			 return m_strInfo;
		else if(strProperty.toLowerCase().equals(STATUS))
			return status;
		else
			return null;
	}
}
