package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.StringChooser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Reader for SDF files
 */
public class SDFReader extends Reader {

  private float charge;
  private float totalCharge;
  private boolean takeAll;
  /**
   * Base name up to the first dot, e.g. "a.b.sdf" gives "a"; empty when built without a file.
   */
  private String fileName;

  protected static final String MOLECULE = "sdf_molecule";

  public SDFReader(File file) {
    super(file);
    // A null file is allowed because ReaderFactory.getExtensions constructs readers with null.
    if(null!=file)
    {
	    if(file.getName().indexOf('.')!=-1)
	    	fileName = file.getName().substring(0,file.getName().indexOf('.'));
	    else
	    	fileName = file.getName();
    }
    else
    	fileName="";
  }

  /**
   * Two passes: the first records the title line of every record, the second parses only the
   * chosen one.
   */
  public Reader read(ProgressListener listener) throws IOException
  {
    // parse the file and let the user select one of the compounds
    BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
    ArrayList<String> compoundNames = new ArrayList<String>();
    ArrayList<Integer> compoundLines = new ArrayList<Integer>();
    boolean fNewMolfile = true;
    int iLine = 0, moleculeNumber = 1;
    try {
      String strLine = buf.readLine();
      while (strLine != null) {
        // A "$$$$" line ends a record; the next other line is taken as the title of the following
        // record.
        if (strLine.trim().equals("$$$$")) {
          fNewMolfile = true;
        } else {
          if (fNewMolfile) {
            // Blank titles get a generated name such as "sdf_molecule_1".
            if (strLine.trim().length() < 1) compoundNames.add(MOLECULE + "_" + moleculeNumber);
            else compoundNames.add(strLine);
            compoundLines.add(Integer.valueOf(iLine));
            fNewMolfile = false;
            moleculeNumber++;
          }
        }
        strLine = buf.readLine();
        iLine++;
      }
      if (compoundLines.size() > 0) {
        // The last record is dropped if the file ends before its counts line, which sits three
        // lines after the title; e.g. a title on line 20 needs at least 24 lines.
        if (iLine < compoundLines.get(compoundLines.size() - 1).intValue() + 4) {
          compoundLines.remove(compoundLines.size() - 1);
          compoundNames.remove(compoundNames.size() - 1);
        }
      }
    } catch (IOException ex) {
      CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
      throw new IOException(ex.getMessage());
    } finally {
      buf.close();
    }

    // if only one compound can be found, use this one. Otherwise let the user
    // choose which one to open
    StringChooser strChooser = new StringChooser(ErrorInformationFrame.getInstance());
    if (compoundNames.size() == 0) {
      CbLog.getErrorLogger().log(Level.WARNING, SDFReader.class.getName() + ": No compounds contained.");
      throw new IOException("No compounds contained.");
    } else if (compoundNames.size() > 1) {
      // The chooser result is an index into compoundNames; -1 means nothing chosen, below -1 means
      // cancelled.
      iLine = strChooser.show(ErrorInformationFrame.getInstance(), compoundNames.toArray(new String[compoundNames.size()]));
      if (iLine < 0 && iLine > -2) {
        CbLog.getErrorLogger().log(Level.WARNING, SDFReader.class.getName() + ": No compound selected.");
        throw new IOException("No compound selected.");
      } else if (iLine < -1) {
        CbLog.getErrorLogger().log(Level.WARNING, SDFReader.class.getName() + ": " + CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
        throw new IOException(CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
      }
      // Turns the chosen index into the line number of that record's title.
      iLine = compoundLines.get(iLine).intValue();
    } else {
      iLine = 0;
    }

    // parse the selected compound
    buf = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
    int iCurrentLine = 0;
    int iAtoms = 0, iBonds = 0;
    boolean fCHGBlock = false;
    ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
    ArrayList<BasicBond> bonds = new ArrayList<BasicBond>();
    String strName = "";
    try {
      String strLine = buf.readLine();
      while (strLine != null) {
        // Layout relative to the title line: two header lines, counts line at +3, then atom lines,
        // bond lines and properties.
        if (iCurrentLine < iLine)
          ;  // Nothing
        else if (iCurrentLine == iLine) {
          strName = strLine.trim();
        } else if (iCurrentLine < iLine + 3)
          ; // header lines
        else if (iCurrentLine == iLine + 3) {  // definition line
          // Counts line uses fixed columns: atoms in 0-2, bonds in 3-5.
          iAtoms = Integer.parseInt(strLine.substring(0, 3).trim());
          iBonds = Integer.parseInt(strLine.substring(3, 6).trim());
        } else if (iCurrentLine < iLine + 4 + iAtoms) {  // atom block
          // Element symbol is in columns 31-33; atom lists ("L") and R groups ("R#") are rejected.
          if (strLine.substring(31, 34).toLowerCase().trim().equals("l") || strLine.substring(31, 34).toLowerCase().trim().equals("r#")) {
            CbLog.getErrorLogger().log(Level.WARNING, SDFReader.class.getName() + ": Atom lists and rest groups are not supported.");
            throw new IOException("Atom lists and rest groups are not supported.");
          }
          if (strLine.substring(31, 34).toLowerCase().trim().equals("lp")) {
            // Electron pairs aren't supported directly, so they are recognized as null for "empty" atoms
            atoms.add(null);
          } else {
          // ignore radicals, it is not clear, where the count of unpaired electrons is stored
          // ignore the hydrogens count, the parser or the receiver adds them dynamically
          
          float flCharge = Integer.parseInt(strLine.substring(36, 39).trim()) == 0 ? (float)Integer.parseInt(strLine.substring(36, 39).trim()) : (float)(4 - Integer.parseInt(strLine.substring(36, 39).trim()));
          // Charge code in columns 36-38 maps to 4 minus code, with 0 kept as 0: code 3 gives +1,
          // code 5 gives -1.
          if (flCharge != 0) charge += flCharge;
          
          // Coordinates are in the 10-character fields 0-9, 10-19 and 20-29; the atom index is
          // 1-based.
          atoms.add( new Atom(strLine.substring(31, 34).trim(), Double.parseDouble(strLine.substring(0, 10).trim()), Double.parseDouble(strLine.substring(10, 20).trim()), Double.parseDouble(strLine.substring(20, 30).trim()), atoms.size() + 1, flCharge));
          }
        } else if (iCurrentLine < iLine + 4 + iAtoms + iBonds) {  // bond block
          // Bond atom numbers are 1-based and sit in columns 0-2 and 3-5, the bond type in 6-8.
          bonds.add(new Bond(atoms.get(Integer.parseInt(strLine.substring(0, 3).trim()) - 1),
                             atoms.get(Integer.parseInt(strLine.substring(3, 6).trim()) - 1),
                             bondTypeSDF2COSMO(Integer.parseInt(strLine.substring(6, 9).trim()))));
        } else {  // properties block
          // Stops at the end of the chosen record.
          if (strLine.trim().equals("$$$$")) break; // compound separator
          // if CHG property found, remove the charges calculated from the atom block
          if (strLine.trim().toLowerCase().startsWith("m  chg")) {
            // The first CHG line clears the atom-block charges once; later CHG lines only add.
            if (!fCHGBlock) {
              for (BasicAtom a : atoms)
                if (a != null) a.setCharge(0);
              charge=0;
              fCHGBlock = true;
            }
            strLine = strLine.trim();
            // Entries are 8 characters wide: "M  CHG  2   1   1   4  -1" sets atom 1 to +1 and
            // atom 4 to -1.
            int iCharged = Integer.parseInt(strLine.substring(6, 9).trim());
            for (int i = 0; i < iCharged; i++) {
              atoms.get(Integer.parseInt(strLine.substring(10+8*i, 13+8*i).trim())-1).setCharge(Integer.parseInt(strLine.substring(14+8*i, 17+8*i).trim()));
              charge += (float)Integer.parseInt(strLine.substring(14+8*i, 17+8*i).trim());
            }
          } else if (strLine.trim().toUpperCase().startsWith("> <ATOM.HYBRIDIZATION>")) {
            // One value per line follows the header, in atom order; iCurrentLine is advanced to
            // stay in step.
            strLine = buf.readLine();
            for (int i = 0; strLine != null && i < iAtoms; i++) {
              atoms.get(i).setHybridisation(Integer.parseInt(strLine.trim()));
              strLine = buf.readLine(); iCurrentLine++;
            }
          } else if (strLine.trim().toUpperCase().startsWith("> <TOTAL_CHARGE>")) {
            // The value is on the line after the header.
            totalCharge = Float.parseFloat(buf.readLine());
          }
        }
        strLine = buf.readLine(); iCurrentLine++;
      }
    } catch (NumberFormatException ex) { // probably damaged file (mostly numbers instead of chars)
      CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
      throw new IOException("The file is corrupted.\n(Occured on line " + iCurrentLine + ")");
    } finally {
      buf.close();
    }

    // create the read molecule, throw an IOException if the molecule seems corrupted
    if (iAtoms == atoms.size() && iBonds == bonds.size()) {
      // lone-pair placeholders are left out together with their bonds; the atoms are renumbered
      bonds.removeIf(b -> b.getAtom0() == null || b.getAtom1() == null);
      atoms.removeIf(a -> a == null);
      for (int i = 0; i < atoms.size(); i++) atoms.get(i).setID(i + 1);
      if (atoms.size() == 0) throw new IOException("The compound is empty.");
      // test if the title is useful, else take only the file name. Remove the extension if available.
      if (compoundNames.size() == 1) strName = m_file.getName().substring(0, m_file.getName().lastIndexOf("."));
      else if (strName.length() < 1) strName = m_file.getName().substring(0, m_file.getName().lastIndexOf("."));
      else if (strName.endsWith(".sdf")) strName = m_file.getName().substring(0, m_file.getName().lastIndexOf("."));
      else if (strName.endsWith(".mol")) strName = m_file.getName().substring(0, m_file.getName().lastIndexOf("."));
      m_contents = new Molecule(strName, atoms, bonds);

      // if the atom charges and the <TOTAL_CHARGE> property differ, ask which one to take
      if (totalCharge != charge && totalCharge != 0 && charge != 0) {
        // Show a dialog that reveals different charges in the file and
        // asks the user, if he acts with the global charge or single charge of the content
        int bOk = JOptionPane.showOptionDialog(ErrorInformationFrame.getInstance(),
            resBCbasics.getString("MESS_THE_FILE_CONTAINS_TWO_DIFFERENT_CHARGES_WHICH_CHARGE") +
              String.valueOf(charge) + "\nGlobal charge" + String.valueOf(totalCharge),
          resBCbasics.getString("DT_DIFFERENT_CHARGES"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
          BTN_CHARGES_TEXT, resBCbasics.getString("BTN_GLOBAL_CHARGE"));

        // Any result other than YES or NO drops both charges, so no charge is set; NO takes the
        // total charge, YES the atom sum.
        if (bOk != JOptionPane.NO_OPTION && bOk != JOptionPane.YES_OPTION) {
          charge = totalCharge = 0;
        } else if (bOk == JOptionPane.NO_OPTION) {
          charge = totalCharge;
        } else {
          totalCharge = charge;
        }
      }
      // A nonzero TOTAL_CHARGE wins over the summed atom charges; with both zero the molecule
      // charge is not set.
      if (totalCharge != 0) ((Molecule)m_contents).setCharge(totalCharge);
      else if (charge != 0) ((Molecule)m_contents).setCharge(charge);
    } else {
      CbLog.getErrorLogger().log(Level.WARNING, SDFReader.class.getName() + ": Wrong number of atoms or bonds.");
      throw new IOException("Wrong number of atoms or bonds.");
    }

    // call the listener, return the reader and finish
    if (listener != null) listener.progress("Done", 0);
    return this;
  }

  /**
   * Types 1 to 4 pass through; any other code is read as type 1.
   */
  public static int bondTypeSDF2COSMO(int iSDFType) {
    switch (iSDFType) {
      case 1: return (BasicBond.TYPE_SINGLE);
      case 2: return (BasicBond.TYPE_DOUBLE);
      case 3: return (BasicBond.TYPE_TRIPLE);
      case 4: return (BasicBond.TYPE_AROMATIC);
      default: return (BasicBond.TYPE_SINGLE);
    }
  }

  /**
   * Decided by file extension only, and only for exactly Molecule.class.
   */
  public boolean canReadTo(Class objectClass) {
    return ((m_file.getName().toLowerCase().endsWith(".sdf") ||
             m_file.getName().toLowerCase().endsWith(".sd") ||
             m_file.getName().toLowerCase().endsWith(".mol") ||
             m_file.getName().toLowerCase().endsWith(".mdl")) && objectClass == Molecule.class);
  }

  public String getExtensions(Class objectClass) {
    // The trailing space separates this list from the next reader's in
    // ReaderFactory.getExtensions.
    return (objectClass == Molecule.class) ? "*.sdf, *.sd, *.mol, *.mdl " : "";
  }
  
  /**
   * Sets the value of a setting
   * @param strProperty the property to set
   * @param value the value to set
   * @return this reader
   */
  public SDFReader set(String strProperty, Object value) {
		// The key is case-insensitive; non-Boolean values are ignored.
		if (strProperty.toLowerCase().equals("takeall") && value instanceof Boolean )
			this.takeAll = ((Boolean)value).booleanValue();
		return this;
	}
}
