package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Reads a hin-file from HyperChem to molecule object
 */
public class HinReader extends Reader
{
	public static String KEY_WORD_START = "mol";
	public static String KEY_WORD_END	 = "endmol";
	public static String KEY_WORD_ATOM   = "atom";
	public static String S_TYPE_BOND_SINGLE = "s";
	public static String S_TYPE_BOND_DOUBLE = "d";
	public static String S_TYPE_BOND_TRIPLE = "t";
	public static String S_TYPE_BOND_AROMATIC   = "a";

	/**
	 * creates a new reader
	 *
	 * @param file the file to read
	 */
	public HinReader(File file)
	{
		super(file);												
	}


	/**
	 * reads the file
	 *
	 * @return self
	 * @throws IOException if an io error occurs
	 */
	public Reader read(ProgressListener listener) throws IOException
	{
		BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream(m_file)));
		ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
		ArrayList<BasicBond> bonds = new ArrayList<BasicBond>();
		ArrayList<ReadBond> readBonds = new ArrayList<ReadBond>();
		String tempStr = "";
		int cntBonds = 0;
		Float fCharge = new Float(0);
		int iCharge = 0;
		boolean bStartFound = false; // set it to true, if the key word "mol" was found
				// for this implementation only the first molecule.

		try
		{
			while ((tempStr = reader.readLine()) != null)
			{
				if (!bStartFound && tempStr.toLowerCase().startsWith(KEY_WORD_START))
				{
					bStartFound = true;
					continue;
				}
				// Atom lines are taken whether or not a mol line was seen. Reading stops at the
				// first endmol, so only the first molecule is kept.
				if (tempStr.toLowerCase().startsWith(KEY_WORD_ATOM))
				{
					// Split on spaces only, not tabs. The fields used are 1 atom number, 3
					// element, 6 charge, 7-9 x y z and 10 bond count, then partner/type pairs from
					// 11. E.g. a tail "2 2 s 3 d" gives bonds to atom 2 (s) and atom 3 (d).
					String sValue[] = tempStr.split(" +"); // can be more spaces as one
						Atom atom =  new Atom(sValue[3], Double.parseDouble(sValue[7]), Double.parseDouble(sValue[8]),
																									Double.parseDouble(sValue[9]), Integer.parseInt(sValue[1]), Float.parseFloat(sValue[6]));
						fCharge = new Float(fCharge.floatValue()+atom.getCharge());

						atoms.add(atom);

						// add bonds
						cntBonds = Integer.parseInt(sValue[10]);
						for(int ib = 0; ib <cntBonds; ib++)
						{
								ReadBond rBond = new ReadBond(atom.getID(), Integer.parseInt(sValue[ib*2 + 1 + 10]),
																				sValue[ib*2 + 2 + 10]);

								readBonds.add(rBond);
						}
					}
				else if (tempStr.toLowerCase().startsWith(KEY_WORD_END))
				{
					bStartFound = false;
					break; // finished
				}
			}

			// This is thrown inside the try, so the caller receives the malformed-HIN message and
			// this text only reaches the log.
			if(atoms.isEmpty())
			{
				// no atoms found
					throw new IOException(resBCbasics.getString("MESS_NO_START_KEYWORD") + m_file.getName());
			}
			// build all bonds
			for (ReadBond rb : readBonds)
			{
				// atom numbers are 1 based!!!
				Bond bond = new Bond(atoms.get(rb.atomNr1-1), atoms.get(rb.atomNr2-1), getBondTyp(rb.btyp));
				bonds.add(bond);
			}
			// Partial charges are summed and rounded to the nearest integer, halves upward: 0.98
			// gives 1, -0.5 gives 0.
			iCharge = Math.round(fCharge.floatValue());
		}catch (Exception e)
		{
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(),e);

			throw new IOException(resBCbasics.getString("MESS_MALFORMED_HIN_FILE"));
		}finally
		{
			reader.close();
		}
		// The molecule name is the file name cut before its last dot.
		m_contents = new Molecule(m_file.getName().substring(0,
					m_file.getName().lastIndexOf(".")), atoms, bonds);
		((Molecule)m_contents).setCharge(iCharge);

		if(listener != null)
			listener.progress("Done", 0);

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
		return (m_file.getName().toLowerCase().endsWith(".hin") && objectClass == Molecule.class);
	}


	/**
	 * returns the extensions of this reader
	 *
	 * @param objectClass to read to
	 * @return the possible extensions
	 */
	public String getExtensions (Class objectClass)
	{
		return objectClass == Molecule.class ? "*.hin, " : "";
	}

	/**
	 * parse the bond name (as a String) to an int representation
	 * @param sType bond type as a string (like "s", "d", "t")
	 * @return the type of the bond. 1 if unknown
	 */
	public int getBondTyp(String sType)
	{
		// Matching is case-sensitive. Anything other than s, d, t or a, including an upper-case
		// letter, counts as single, and aromatic maps to 4.
		int retType = BasicBond.TYPE_SINGLE;
			if(sType.equals(HinReader.S_TYPE_BOND_SINGLE))
			retType = BasicBond.TYPE_SINGLE;
			else if(sType.equals(HinReader.S_TYPE_BOND_DOUBLE))
			retType = BasicBond.TYPE_DOUBLE;
			else if(sType.equals(HinReader.S_TYPE_BOND_TRIPLE))
			retType = BasicBond.TYPE_TRIPLE;
			else if(sType.equals(HinReader.S_TYPE_BOND_AROMATIC))
			retType = BasicBond.TYPE_AROMATIC;

	return retType;
	}
}
