package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a gro-file to molecule object
 */
public class GROReader extends Reader
{
	protected String m_strInfo;
	protected StringBuilder addValues;
	protected boolean hasAddValues = false;
	protected String tempStringHelper = "";
	/**
	 * Two-letter element symbols in exact case, shared by all instances.
	 */
	protected static final ArrayList<String> atomList = new ArrayList<>();
	/**
	 * Neither this map nor hasAddValues nor tempStringHelper is reset by read(), so a second read
	 * on the same instance starts from the earlier state.
	 */
	protected TreeMap<Integer, BasicMolecule> moleculeList = new TreeMap<>();
	/**
	 * Matches a letter run followed by exactly three space-separated signed decimals, e.g. "C
	 * 1.000 -2.500 0.300". find() lets the match occur anywhere in the line.
	 */
	private static final Pattern lineFloat = Pattern.compile("[a-z|A-Z]+( +-?\\d+\\.\\d+){3}");

	/**
	 * ArrayList of the two-letter element symbols
	 */
	static {
		atomList.add("Li"); atomList.add("Na"); atomList.add("Rb");
		atomList.add("Cs"); atomList.add("Fr"); atomList.add("Be");
		atomList.add("Mg"); atomList.add("Ca"); atomList.add("Sr");
		atomList.add("Ba"); atomList.add("Ra"); atomList.add("Sc");
		atomList.add("Ti"); atomList.add("Zr"); atomList.add("Hf");
		atomList.add("Rf"); atomList.add("Nb"); atomList.add("Ta");
		atomList.add("Db"); atomList.add("Cr"); atomList.add("Mo");
		atomList.add("Sg"); atomList.add("Mn"); atomList.add("Tc");
		atomList.add("Re"); atomList.add("Bh"); atomList.add("Fe");
		atomList.add("Ru"); atomList.add("Os"); atomList.add("Hs");
		atomList.add("Co"); atomList.add("Rh"); atomList.add("Ir");
		atomList.add("Mt"); atomList.add("Ni"); atomList.add("Pd");
		atomList.add("Pt"); atomList.add("Cu"); atomList.add("Ag");
		atomList.add("Au"); atomList.add("Zn"); atomList.add("Cd");
		atomList.add("Hg"); atomList.add("Al"); atomList.add("Ga");
		atomList.add("In"); atomList.add("Tl"); atomList.add("Si");
		atomList.add("Ge"); atomList.add("Sn"); atomList.add("Pb");
		atomList.add("As"); atomList.add("Sb"); atomList.add("Bi");
		atomList.add("Se"); atomList.add("Te"); atomList.add("Po");
		atomList.add("Cl"); atomList.add("Br"); atomList.add("At");
		atomList.add("He"); atomList.add("Ne"); atomList.add("Ar");
		atomList.add("Kr"); atomList.add("Xe"); atomList.add("Rn");
		atomList.add("La"); atomList.add("Ac"); atomList.add("Ce");
		atomList.add("Th"); atomList.add("Pr"); atomList.add("Pa");
		atomList.add("Nd"); atomList.add("Pm"); atomList.add("Np");
		atomList.add("Sm"); atomList.add("Pu"); atomList.add("Eu");
		atomList.add("Am"); atomList.add("Gd"); atomList.add("Cm");
		atomList.add("Tb"); atomList.add("Bk"); atomList.add("Dy");
		atomList.add("Cf"); atomList.add("Ho"); atomList.add("Es");
		atomList.add("Er"); atomList.add("Fm"); atomList.add("Tm");
		atomList.add("Md"); atomList.add("Yb"); atomList.add("No");
		atomList.add("Lu"); atomList.add("Lr");
	}

	/**
	 * creates a new reader
	 *
	 * @param file the file to read
	 */
	public GROReader(File file)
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
		BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream(m_file)));
		ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
		m_strInfo = "";

		/*
		 * checks the first line for test this file
		 *  a GRO file is/has:
		 *  firstline: float value ignored for Molecule or
		 *             title string (name of the molecule)
		 */

		// read the first line
		String firstLine = reader.readLine();

		// The first line must exist and hold a non-blank character. This runs outside the try
		// below, so a failure here is not reported as a malformed GRO file.
		final Matcher ma = lineFloat.matcher(firstLine);
		// A first line that does not start with a digit but contains letters followed by three
		// decimals is taken as atom data. In that case the file is reread from the top and no info
		// string is kept. Otherwise the first line is skipped and the second is kept as m_strInfo.
		if (!((firstLine.trim()).substring(0,1).matches("\\d")) && ma.find())
			{// the first line already holds atom coordinates
			 // -> read the file again from the start
			 reader.close();
			 reader = new BufferedReader (new InputStreamReader(new FileInputStream(m_file)));}
		else
			// save the next line as the info string
			m_strInfo = reader.readLine();

    String s ="";
    String tempStr ="";

    try{
    	s = reader.readLine();
    	while (s != null)
			{
				tempStr = s.trim();
				// A blank line after at least one atom switches to collecting every later line
				// into addValues. Each further blank line starts a new builder, so only the lines
				// after the last blank one are kept. Blank lines before any atom are ignored.
				if(tempStr.length() == 0) // blank line
				{
					if (!atoms.isEmpty())
					{
						// the following lines are collected as additional values
						hasAddValues = true;
						addValues = new StringBuilder();
					}
				}
				else
				{
					if (hasAddValues)
					{
						addValues.append(s);
						addValues.append("\n");
					}
					else if (s.split("\\s+").length > 3 && s.length() > 43)
					{
						// Fixed columns: residue number 0-5, residue name 5-10, atom name 10-15,
						// atom number 15-20, x 20-28, y 28-36, z 36-44. A length above 43 keeps
						// the z substring in range, and shorter lines are skipped silently.
						int residueNumber;
						try
						{
							// A non-numeric residue number becomes -1. Such atoms are still read
							// but join no fragment.
							residueNumber = Integer.parseInt(s.substring(0, 5).trim()); // preceded by white spaces
						}
						catch (NumberFormatException nfe)
						{
							// unreadable residue number: set the value on -1 to ignore it
							residueNumber = -1;
						}
						String mResidueName = s.substring(5, 10).trim();
						String atomSymbol    = s.substring(10, 15).trim();
						// Unlike the residue number, a non-numeric atom number aborts the whole
						// read as a malformed file.
						int atomID = Integer.parseInt(s.substring(15, 20).trim()); // atom number

						// x, y, z value :
						Double dblX    = Double.parseDouble(s.substring(20, 28).trim());
						Double dblY    = Double.parseDouble(s.substring(28, 36).trim());
						Double dblZ    = Double.parseDouble(s.substring(36, 44).trim());

						// build the molecules (fragments)
						if (residueNumber != -1)
						{
							if (moleculeList.get(residueNumber) == null)
							{
								Molecule fragment = new Molecule();
								// Only the first line with a given residue number creates the
								// fragment, named number plus residue name, e.g. 1 and "SOL" give
								// "1SOL". Later lines with that number join it whatever their
								// residue name.
								fragment.setName(residueNumber + mResidueName);
								fragment.setResidueName(mResidueName);
								fragment.setResidueNumber(residueNumber);
								moleculeList.put(residueNumber, fragment);
							}
						}

						// handle the atom name/symbol
						// symbol name is [a-z,A-Z]+;
						// but sometimes the atomname with no CaSe certainty ("nd1, CB, cx, ...)
						atomSymbol = atomSymbol.replaceAll("[^A-Za-z]","");
						// now parse the name for known atoms and bring it to the right form
						atomSymbol = parseAtomName(atomSymbol);

						//create a new atom
						Atom atom = new Atom(atomSymbol, dblX.doubleValue(), dblY.doubleValue(),
								dblZ.doubleValue(), atomID, 0.0f);

						atom.setResidueSequenceNumber(residueNumber);
						// it is possible to set an individual (easy) name - try this, if the name is supported
						atom.setName(s.substring(10, 15).trim());

						// Only radii whose VDW value is above 0.6 are divided by 10, e.g. 1.7
						// becomes 0.17. The plain radius is scaled along with it.
						if(atom.getElement().getVDWRadius() > .6f)
						{
							// radii too large -> scale them down by 10
							float newRadius = atom.getElement().getRadius()/10f;
							float newVDWRadius = atom.getElement().getVDWRadius()/10f;

							atom.getElement().setRadiusGRO(newRadius);
							atom.getElement().setVdwRadiusGRO(newVDWRadius);
						}
						//else do nothing, we don't change the radii

						atoms.add(atom);
						// set the atom to the molecule, if there's a molecule
						if (residueNumber != -1 && moleculeList.get(residueNumber) != null)
							moleculeList.get(residueNumber).addAtom(atom);
					}
				}
				s = reader.readLine();
			}
		}
		catch(Exception e)
		{
			// Any failure in the loop, a parse or index error alike, is logged with the current
			// line and rethrown as the malformed-GRO IOException.
			CbLog.getErrorLogger().log(Level.WARNING, "malformed .gro file: " + s, e);
			throw new IOException(resBCbasics.getString("MESS_MALFORMED_GRO_FILE"));
		}finally
		{
			reader.close();
		}
		// The TreeMap keeps the fragments ordered by residue number.
		if (moleculeList.size() > 0)
		{
			// residues found -> molecule with fragments
			m_contents = new Molecule(m_file.getName().substring(0,
					m_file.getName().lastIndexOf(".")), atoms, null, true, moleculeList);
		}
		else
		{
			m_contents = new Molecule(m_file.getName().substring(0,
				m_file.getName().lastIndexOf(".")), atoms, null, true);
		}
		return this;
	}

	/**
	 * parse the atom name
	 * if this atom name is atom/element name -> return the name
	 * otherwise parse the atom name
	 * @param aName atom name
	 * @return element name for the atom
	 */
	private String parseAtomName(String aName)
	{

		//	remove the last char, if it equals the one split off before
		String last = aName.substring(aName.length()-1);
		// tempStringHelper carries the letter split off in the previous call. After "HW" gave "H"
		// and kept "W", a following "OW" loses its W and returns "O". An empty name throws here,
		// so a name with no letters ends the read as malformed.
		if (last.equals(tempStringHelper))
			aName = aName.substring(0, aName.length()-1);

		String atomName = aName;

		if (aName.length() < 2)
			// single char: use the name as it is
			return aName;
		else if (aName.length() == 2) // equals to -> first try if the name is a single element name
		{
			// The lookup is case-sensitive, so "Ca" stays as it is, but "CA" or "CB" becomes "C".
			if ( atomList.indexOf(aName) != -1)
				//element name
				return aName;

			// second, try to split the name
			atomName = aName.substring(0, aName.length()-1);
			tempStringHelper = aName.substring(1, aName.length());
		}
		else if (aName.length() == 3)
		{
			// first try to split the name
			atomName = aName.substring(0, aName.length()-1);
			// Three letters always keep the first two, unchecked against the list, e.g. "CAB"
			// gives "CA". Four or more letters are returned unchanged.
			tempStringHelper = aName.substring(2, aName.length());
		}
	 	else
		{
			// do nothing, use the original name
			// this is can be an "as individual atom name supported" name
		}

		return atomName;
	}

	/**
	 * returns true if this reader can read a certain type like Molecule
	 *
	 * @param objectClass the object class to test
	 * @return true if possible, false else
	 */
	public boolean canReadTo (Class objectClass)
	{
		return (m_file.getName().toLowerCase().endsWith(".gro") && objectClass == Molecule.class);
	}


	/**
	 * returns the value of a property
	 *
	 * @param strProperty the name of the property
	 * @return always null, no properties are supported
	 */
	public Object get (String strProperty)
	{
		return null;
	}


	/**
	 * returns the extensions of this reader
	 *
	 * @param objectClass to read to
	 * @return the possible extensions
	 */
	public String getExtensions (Class objectClass)
	{
		return objectClass == Molecule.class ? "*.gro, " : "";
	}
}
