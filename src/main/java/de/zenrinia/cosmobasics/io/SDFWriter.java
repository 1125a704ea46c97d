/*
 * Writes one molecule as a single V2000 molfile record: a name line, a timestamp line, an empty
 * comment line, the counts line, an atom block and a bond block, then ATOM.HYBRIDIZATION and
 * TOTAL_CHARGE data items and the $$$$ separator. Bonds refer to atoms by their 1-based position
 * in the molecule's atom list, so the atom block order and the bond indices must stay in step. The
 * charge codes and the four mapped bond codes are the ones SDFReader decodes.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Writer for SDF files
 * 
 */
public class SDFWriter extends Writer {

  public SDFWriter(File file) {
    super(file);
  }
  
  public void write(Object object, ProgressListener listener) throws IOException {
    // Anything that is not a BasicMolecule is rejected before the output file is opened.
    if (!(object instanceof BasicMolecule)) {CbLog.getErrorLogger().log(Level.WARNING, SDFWriter.class.getName() + ": Not a molecule."); throw new IOException("Not a molecule.");}
    BasicMolecule molecule = (BasicMolecule)object;
    FileWriter writer = new FileWriter(m_file);
    
    if (molecule.getAtomCount() < 1) {CbLog.getErrorLogger().log(Level.WARNING, SDFWriter.class.getName() + ": The molecule does not contain any atom.");throw new IOException("The molecule does not contain any atom.");}
    
    try {
      Calendar c = Calendar.getInstance();
      // Molecules with more than 255 atoms or more than 255 bonds are refused before any line is
      // written.
      if (molecule.getAtomCount() > 255 || molecule.getBondCount() > 255) {CbLog.getErrorLogger().log(Level.WARNING, SDFWriter.class.getName() + ": SDF does not allow more than 255 atoms or bonds.");throw new IOException("SDF does not allow more than 255 atoms or bonds.");}
      String moleculeName = "";
	  // An empty name is replaced by the molecule's toString text.
	  if(molecule.getName().equals("")){
		moleculeName = molecule.toString();
	  }else{
		moleculeName = molecule.getName();
	  }
      writer.write( moleculeName + System.getProperty("line.separator")  );
      // The text COSMOLGC is followed by month, day, two-digit year, hour and minute, each
      // zero-padded to two digits; Calendar months start at 0, hence the +1. The second %n leaves
      // the comment line empty.
      writer.write(String.format("  COSMOLGC%02d%02d%s%02d%02d%n%n", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                                 String.valueOf(c.get(Calendar.YEAR)).substring(2), c.get(Calendar.HOUR_OF_DAY),
                                 c.get(Calendar.MINUTE)));
      // Atom and bond counts go into three-character fields.
      writer.write(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000%n", molecule.getAtomCount(), molecule.getBondCount()));
      for (int i = 0; i < molecule.getAtomCount(); i++) {
        // Coordinates are rounded half-up to four decimals, and Locale.ENGLISH makes the decimal
        // separator a dot. The charge field holds 0 for a neutral atom and 4 minus the charge
        // otherwise, e.g. +1 gives 3 and -1 gives 5; the int cast drops any fraction of the
        // charge.
        writer.write(String.format(Locale.ENGLISH, "%10.4f%10.4f%10.4f %3s 0%3d  0  1  0  0  0  0  0  0  0  0%n",
            new BigDecimal(molecule.getAtom(i).getPosition()[0]).setScale(4, BigDecimal.ROUND_HALF_UP),
            new BigDecimal(molecule.getAtom(i).getPosition()[1]).setScale(4, BigDecimal.ROUND_HALF_UP),
            new BigDecimal(molecule.getAtom(i).getPosition()[2]).setScale(4, BigDecimal.ROUND_HALF_UP),
            molecule.getAtom(i).getElement().getSymbol(), (molecule.getAtom(i).getCharge() == 0.0f) ? (int)molecule.getAtom(i).getCharge() :
                                 4 - (int)molecule.getAtom(i).getCharge()));
      }
      // Each bond names its two atoms by 1-based index, looked up with indexOfAtom.
      for (int i = 0; i < molecule.getBondCount(); i++) {
        writer.write(String.format(Locale.ENGLISH, "%3d%3d%3d  0  0  0  0%n",
                               indexOfAtom(molecule, molecule.getBond(i).getAtom0()) + 1,
                               indexOfAtom(molecule, molecule.getBond(i).getAtom1()) + 1,
                               bondTypeCOSMO2SDF(molecule.getBond(i).getType())));
      }
      
      // The hybridisation data item lists one integer per atom, in the same order as the atom
      // block.
      writer.write("M  END" + ls + "> <ATOM.HYBRIDIZATION>" + ls);
      for (int i = 0; i < molecule.getAtomCount(); i++) {
        writer.write(String.format(Locale.ENGLISH, "%d%n", molecule.getAtom(i).getHybridisation()));
      }
      writer.write(ls + "> <TOTAL_CHARGE>" + ls);
      writer.write(String.valueOf(molecule.getCharge()) + ls);
      writer.write(ls + "$$$$" + ls);
    } finally {
      writer.close();
    }
  }

private int indexOfAtom(BasicMolecule m, BasicAtom atom) {
    return m.getAtoms().indexOf(atom);
  }

  /**
   * Bond types other than the four handled here are written as 8.
   */
  public static int bondTypeCOSMO2SDF(int iOLFType) {
    switch (iOLFType) {
      case BasicBond.TYPE_SINGLE: return (1);
      case BasicBond.TYPE_DOUBLE: return (2);
      case BasicBond.TYPE_TRIPLE: return (3);
      case BasicBond.TYPE_AROMATIC: return (4);
      default: return (8);
    }
  }

  public boolean canWriteFrom(Class objectClass) {
    return ((m_file.getName().toLowerCase().endsWith(".sdf") ||
             m_file.getName().toLowerCase().endsWith(".sd") ||
             m_file.getName().toLowerCase().endsWith(".mol") ||
             m_file.getName().toLowerCase().endsWith(".mdl")) && objectClass == BasicMolecule.class);
  }

  public String getExtensions(Class objectClass) {
    return (objectClass == BasicMolecule.class) ? "*.sdf, *.sd, *.mol, *.mdl " : "";
  }
}
