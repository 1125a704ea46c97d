/*
 * Reads a keyword-sectioned coord file into a TmoleXMolecule, and converts several other
 * coordinate formats into coord-style text. readFile drives the import: it extracts the coord
 * section, hands it to readAtoms, applies the symmetry section, then parses the user-defined
 * bonds. Each get*Coord method loads a whole file in lowercase and regex-matches its atom lines.
 * It returns one "x y z element" line per atom, with coordinates in Bohr. On an IOException it
 * logs the error, shows a dialog and returns "". The `lines` tokenizer and the `old` flag are
 * instance state shared between readFile and readAtoms.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.Chem3dReader;
import de.zenrinia.cosmobasics.io.SDFReader;
import de.zenrinia.cosmobasics.io.coordReader;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.ORBond;
import de.zenrinia.tmolex.control.ControlKeywords;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

/**
 * Class is able to read a coord file and parse information in a TmoleX
 * molecule.
 */
public class ORMoleculeReader {

   /**
    * Reassigned by readFile for bond entries and by readAtoms for coord lines, so two overlapping
    * parses on one reader would share it.
    */
   private StringTokenizer lines;
   /**
    * Bohr radius in Angstrom. The get*Coord methods divide by it to turn Angstrom into Bohr.
    * readAtoms multiplies by CbPhysicalConstants.BOHR (0.5291772083) instead.
    */
   public static final double bohr = 0.529177249; // Angstrom
   /**
    * When true, readAtoms moves the atoms already in the molecule by position instead of creating
    * new ones. readFile sets it when given an existing molecule, and nothing in this class clears
    * it, so later three-argument readAtoms calls on the same reader also reuse atoms.
    */
   private boolean old = false;

   /**
    * Reads a Molecule from a file
    *
    * @param file the file with the coordinates
    * @param map the control keywords
    * @return A new TmoleX Molecule
    * @throws java.io.IOException
    */
   public BasicMolecule readFile(File file, ControlKeywords map, TmoleXMolecule oldMolecule) throws IOException {
      TmoleXMolecule molecule;
      // A null oldMolecule starts a fresh molecule; otherwise that molecule is updated in place
      // and returned.
      if (oldMolecule == null) {
         molecule = new TmoleXMolecule();
      } else {
         molecule = oldMolecule;
         old = true;
      }
      try {
         ORFileString fileString = new ORFileString(file);
         String coordString = fileString.extractControl("coord");
         molecule = this.readAtoms(molecule, coordString, map);

         // The point group is set only when the symmetry section text is non-empty.
         if (!fileString.extractControl("symmetry").equals("")) {
            molecule.setPointGroup(fileString.extractControl("symmetry"));
         }

         String bondString = fileString.extractControl("user-defined bonds");

         // Bond entries are separated by commas or newlines, so "1-2,3|4" yields the tokens "1-2"
         // and "3|4".
         lines = new StringTokenizer(bondString, ",\n");

         while (lines.hasMoreTokens()) {
            String lineString = lines.nextToken();
            // Splitting on '|' and '-' leaves the two one-based atom numbers; "3|4" becomes
            // zero-based indices 2 and 3.
            StringTokenizer bondField = new StringTokenizer(lineString, "|-\n");
            int atom1 = Integer.parseInt(bondField.nextToken().trim()) - 1;
            int atom2 = Integer.parseInt(bondField.nextToken().trim()) - 1;
            // The status is 0 when the entry has no separator, -2 for '|' and 2 for '-'. The '-'
            // test comes last, so it wins if both characters appear. These are the same codes
            // ORMoleculeWriter writes back.
            int status = 0;
            if (lineString.indexOf("|") > -1) {
               status = -2;
            }
            if (lineString.indexOf("-") > -1) {
               status = 2;
            }

            molecule.setBond(atom1, atom2, status);
         }
      } catch (IOException ioe) {
         throw ioe;
      } catch (FieldNotFoundException fno) {
         // A missing field stops parsing at that point, but the molecule built so far is still
         // returned. The dialog is suppressed when the message mentions symmetry, so a missing
         // symmetry section passes silently.
         if (fno.getMessage().indexOf("symmetry") == -1) {
            JOptionPane.showMessageDialog(
                    ErrorInformationFrame.getMainAppWindow(),
                    fno.getMessage());
         }
      }


      return molecule;
   }

   public TmoleXMolecule readAtoms(TmoleXMolecule actMolecule,
           String coordString, ControlKeywords map) {
      // Delegates with the instance flag, so the reuse mode chosen by an earlier readFile call
      // applies here too.
      return this.readAtoms(actMolecule, coordString, map, this.old);
   }

   /**
    * Each coord line is "x y z element [f]" in Bohr and is multiplied by CbPhysicalConstants.BOHR
    * to get Angstrom. For example, x = 2.0 becomes 1.0583544166. A null coordString leaves the
    * molecule unchanged.
    */
   public TmoleXMolecule readAtoms(TmoleXMolecule actMolecule,
           String coordString, ControlKeywords map, boolean old) {


      if (coordString != null) {
         lines = new StringTokenizer(coordString, "\n");
         // set new Coordinates
         int atomIndex = 0;

         // With no existing atoms there is nothing to reuse, so new atoms are created. Only the
         // local parameter changes; the field keeps its value.
         if (actMolecule.getAtoms().isEmpty() && old) {
            old = false;
         }

         // atomIndex advances for every line, including skipped ones, so line n always pairs with
         // existing atom n in reuse mode.
         while (lines.hasMoreTokens()) {
            String strAtomField = lines.nextToken();
            StringTokenizer atomField = new StringTokenizer(strAtomField);

            // A line with fewer than four whitespace-separated tokens throws
            // NoSuchElementException and is skipped by the outer catch. In reuse mode, coordinates
            // already set from a three-token line stay set.
            try {
               double x = coordReader.parseNumber(atomField.nextToken());
               double y = coordReader.parseNumber(atomField.nextToken());
               double z = coordReader.parseNumber(atomField.nextToken());


               ORAtom atom;

               if (old == false) {
                  atom = new ORAtom();
               } else {
                  // For EditableAtom or Atom entries, getORAtom supplies the ORAtom for that
                  // index; any other entry is cast directly.
                  if (actMolecule.getAtoms().get(atomIndex) instanceof EditableAtom
                          || actMolecule.getAtoms().get(atomIndex) instanceof Atom) {
                     atom = actMolecule.getORAtom(atomIndex);
                  } else {
                     atom = (ORAtom) actMolecule.getAtoms().get(atomIndex);
                  }
               }
               atom.setCoord(x * CbPhysicalConstants.BOHR, y * CbPhysicalConstants.BOHR, z * CbPhysicalConstants.BOHR);

               String elem = atomField.nextToken();

               // In reuse mode the element token must still be present, but the atom keeps its
               // existing element.
               if (old == false) {
                  atom.setElement(PSE.getElement(elem));
                  if (atom.getElement() == null) {

                     String text = "Unknown element: " + elem + "\n" + "Check your input file!";

                     // An Error rather than an Exception, so it is not caught by the
                     // NoSuchElementException handler here or by readFile's handlers, and it
                     // aborts the whole read.
                     throw new Error(text);
                  }

                  // Each element is registered once in the molecule's element map, with its COSMO
                  // radius as the value.
                  if (!actMolecule.getElements().keySet().contains(atom.getElement())) {
                     actMolecule.getElements().put(
                             atom.getElement(), atom.getElement().getCosmoRadius());
                  }
               }
               // Only an optional fifth token "f" fixes the atom and any other token is ignored.
               // An atom already fixed in reuse mode stays fixed when "f" is absent.
               if (atomField.hasMoreTokens()) {
                  String cart = atomField.nextToken();
                  if ("f".equals(cart)) {
                     atom.setFixCartesian(true);
                  }
               }
               try {
                  // Only newly created atoms are added; reused atoms are already in the molecule.
                  // Exceptions from addAtom are swallowed.
                  if (old == false) {
                     actMolecule.addAtom(
                             atom,
                             false,
                             map, false);
                  }

               } catch (Exception e) {
                  //nothin' to do - only for redrawing the atom
               }
            } catch (NoSuchElementException e) {
               //nothin' to do
            }
            atomIndex++;
         }
      }
      return actMolecule;
   }

   /**
    * Method to get the coord of a xyz file
    */
   public String getxyzCoord(File file) {
      try {
         ORFileString xyzFile = new ORFileString(file);
         // Lowercasing lets the patterns use [a-z] for element symbols.
         String strxyz = xyzFile.getFileString().toLowerCase();

         // deleting header if there is one
         Pattern lineFloat = Pattern.compile(
                 "[a-z]+( +-?\\d+\\.\\d+){3}");
         // A file without a line break is taken as a single first line.
         int firstBreak = strxyz.indexOf("\n");
         String firstLine = firstBreak == -1 ? strxyz : strxyz.substring(
                 0, firstBreak);
         Matcher ma = lineFloat.matcher(firstLine);
         // A first line that starts with a digit, or that is not an atom line, counts as a header.
         // Two lines are dropped: the atom count and the comment line. For "3\nwater\no 0.0 0.0
         // 0.0\n…", the first two lines are removed.
         if (firstLine.trim().substring(0, 1).matches("\\d") ||
                 !ma.find()) {
            strxyz = strxyz.substring(strxyz.indexOf("\n") + 1);
            strxyz = strxyz.substring(strxyz.indexOf("\n") + 1);
         }


         // Looser than the header test: "1", ".5" and "-2.25" all count as numbers. Only single
         // spaces or runs of spaces separate the fields, not tabs.
         Pattern line = Pattern.compile(
                 "[a-z]+( +-?\\d*\\.?\\d+){3}");
         Pattern white = Pattern.compile(
                 " +");
         String[] values = new String[4];
         ma = line.matcher(strxyz);

         StringBuilder resultBuffer = new StringBuilder(500);

         while (ma.find()) {
            String oneLine = strxyz.substring(ma.start(),
                    ma.end());
            values = white.split(oneLine);
            // values[0] is the symbol and values[1..3] the Angstrom coordinates; "o 1.0 0.0 0.0"
            // becomes "1.8897… 0.0 0.0 o".
            resultBuffer.append(
                    Double.parseDouble(values[1]) /
                    bohr + " " +
                    Double.parseDouble(values[2]) /
                    bohr + " " +
                    Double.parseDouble(values[3]) /
                    bohr + " " +
                    values[0] + "\n");
         }
         return resultBuffer.toString();
      } //Ende try
      catch (IOException ioe) {
         // Failures are only reported to the user, not thrown. The empty string tells the caller
         // nothing was read.
         CbLog.getErrorLogger().log(
                 Level.WARNING, ioe.getMessage(), ioe);
         JOptionPane.showMessageDialog(
                 ErrorInformationFrame.getMainAppWindow(),
                 TmoleX.resBTmoleX.getString(
                 "MESS_ERROR_IN_READING_FILE") +
                 file.getName());
         return "";
      }
   }

   /**
    * Method to read a chem3d file
    */
   public String getChem3dCoord(File file) {
      try {
         // Read by the Chem3D reader of the file menus, then written in Bohr.
         BasicMolecule molecule = (BasicMolecule) new Chem3dReader(file).read(null).getContents();
         StringBuilder resultBuffer = new StringBuilder(500);
         for (int i = 0; i < molecule.getAtomCount(); i++) {
            double[] position = molecule.getAtom(i).getPosition();
            // Symbols are lowercased to match the output of the text-based converters.
            resultBuffer.append(
                    position[0] / bohr + " " +
                    position[1] / bohr + " " +
                    position[2] / bohr + " " +
                    molecule.getAtom(i).getElement().getSymbol().toLowerCase() + "\n");
         }
         return resultBuffer.toString();
      } //Ende try
      catch (IOException ioe) {
         CbLog.getErrorLogger().log(
                 Level.WARNING, ioe.getMessage(), ioe);
         JOptionPane.showMessageDialog(
                 ErrorInformationFrame.getMainAppWindow(),
                 TmoleX.resBTmoleX.getString(
                 "MESS_ERROR_IN_READING_FILE") +
                 file.getName());
         return "";
      }
   }

   /**
    * Method to read a car file
    */
   public String getCarCoord(File file) {
      try {
         ORFileString xyzFile = new ORFileString(
                 file);
         String strxyz = xyzFile.getFileString().toLowerCase();

         // Matches three numbers, a word, an integer and a word, and keeps the final word as the
         // element. group(1) holds the coordinates with their leading spaces, and group(3) holds
         // the element.
         Pattern line = Pattern.compile(
                 "(( +-?\\d*\\.?\\d+){3}) +[a-z]+ +\\d+ +[a-z]+ +([a-z]+)");
         Pattern white = Pattern.compile(
                 " +");
         String[] values = new String[4];
         Matcher ma = line.matcher(strxyz);
         StringBuffer resultBuffer = new StringBuffer(
                 500);

         while (ma.find()) {
            // The element is put first so the same index layout as xyz applies. The leading spaces
            // of group(1) merge into one separator when split on " +".
            String oneLine = ma.group(3) + " " + ma.group(1);
            values = white.split(oneLine);
            resultBuffer.append(
                    Double.parseDouble(values[1]) /
                    bohr + " " +
                    Double.parseDouble(values[2]) /
                    bohr + " " +
                    Double.parseDouble(values[3]) /
                    bohr + " " +
                    values[0] + "\n");
         }
         return resultBuffer.toString();
      } //Ende try
      catch (IOException ioe) {
         CbLog.getErrorLogger().log(
                 Level.WARNING, ioe.getMessage(), ioe);
         JOptionPane.showMessageDialog(
                 ErrorInformationFrame.getMainAppWindow(),
                 TmoleX.resBTmoleX.getString(
                 "MESS_ERROR_IN_READING_FILE") +
                 file.getName());
         return "";
      }
   }

   /**
    * Method to read a sdf file
    */
   public String getSdfCoord(File file) {
      try {
         ORFileString xyzFile = new ORFileString(
                 file);
         String strxyz = xyzFile.getFileString().toLowerCase();

         // remove the M  END and what follows
         if (strxyz.indexOf(
                 "m  end") != -1) {
            strxyz = strxyz.substring(
                    0, strxyz.indexOf("m  end"));
         }

         // Matches a fixed-column atom line: three ten-character coordinate fields, spaces, a
         // three-character symbol field, then a two-character and a three-character field.
         Pattern line = Pattern.compile(
                 "((-|[0-9]| |\\.){10}){3} +([a-z]| ){3}(-|[0-4]| ){2}([0-7]| ){3}");
         Pattern white = Pattern.compile(
                 " +");
         Matcher ma = line.matcher(strxyz);

         StringBuffer resultBuffer = new StringBuffer(
                 500);

         while (ma.find()) {
            String oneLine = strxyz.substring(
                    ma.start(), ma.end()).trim();
            String[] values = white.split(oneLine);
            resultBuffer.append(
                    Double.parseDouble(values[0]) /
                    bohr + " " +
                    Double.parseDouble(values[1]) /
                    bohr + " " +
                    Double.parseDouble(values[2]) /
                    bohr + " " +
                    values[3] + "\n");
         }
         return resultBuffer.toString();
      } //Ende try
      catch (IOException ioe) {
         CbLog.getErrorLogger().log(
                 Level.WARNING, ioe.getMessage(), ioe);
         JOptionPane.showMessageDialog(
                 ErrorInformationFrame.getMainAppWindow(),
                 TmoleX.resBTmoleX.getString(
                 "MESS_ERROR_IN_READING_FILE") +
                 file.getName());
         return "";
      }
   }

   /**
    * Method to read a mol2 file
    */
   public String getMl2Coord(File file) {
      try {
         ORFileString xyzFile = new ORFileString(file);
         String strxyz = xyzFile.getFileString().toLowerCase();

         // An atom line is three numbers followed by a word. The word stops at the first
         // non-letter, so an atom type such as "c.3" yields "c".
         Pattern line = Pattern.compile("( +-?\\d*\\.?\\d+){3} +[a-z]+");
         Pattern white = Pattern.compile(" +");
         String[] values = new String[4];
         Matcher ma = line.matcher(strxyz);

         StringBuffer resultBuffer = new StringBuffer(500);

         while (ma.find()) {
            String oneLine = strxyz.substring(ma.start(), ma.end()).trim();
            values = white.split(oneLine);
            resultBuffer.append(
                    Double.parseDouble(values[0]) / bohr + " " +
                    Double.parseDouble(values[1]) / bohr + " " +
                    Double.parseDouble(values[2]) / bohr + " " +
                    values[3] + "\n");
         }
         return resultBuffer.toString();
      } //Ende try
      catch (IOException ioe) {
         CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
         JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                 TmoleX.resBTmoleX.getString("MESS_ERROR_IN_READING_FILE") +
                 file.getName());
         return "";
      }
   }

   /**
    * Method to read a arc file
    */
   public String getArcCoord(File file) {
      try {
         ORFileString xyzFile = new ORFileString(file);
         String strxyz = xyzFile.getFileString().toLowerCase();

         // An element followed by three pairs of a number and a single-digit flag. The coordinates
         // are therefore at values[1], [3] and [5], and the flags are skipped.
         Pattern line = Pattern.compile(
                 "[a-z]+( +-?\\d*\\.?\\d+ +\\d){3} *");
         Pattern white = Pattern.compile(
                 " +");
         String[] values = new String[7];
         Matcher ma = line.matcher(strxyz);

         StringBuffer resultBuffer = new StringBuffer(500);

         while (ma.find()) {
            String oneLine = strxyz.substring(
                    ma.start(), ma.end()).trim();
            values = white.split(oneLine);
            resultBuffer.append(
                    Double.parseDouble(values[1]) /
                    bohr + " " +
                    Double.parseDouble(values[3]) /
                    bohr + " " +
                    Double.parseDouble(values[5]) /
                    bohr + " " +
                    values[0] + "\n");
         }
         return resultBuffer.toString();
      } //Ende try
      catch (IOException ioe) {
         CbLog.getErrorLogger().log(
                 Level.WARNING, ioe.getMessage(), ioe);
         JOptionPane.showMessageDialog(
                 ErrorInformationFrame.getMainAppWindow(),
                 TmoleX.resBTmoleX.getString(
                 "MESS_ERROR_IN_READING_FILE") +
                 file.getName());
         return "";
      }
   }

   /**
    * Method to read a cosmo file
    */
   public String getCosmoCoord(File file) {
      try {
         ORFileString cosmoFile = new ORFileString(
                 file);
         String strcosmo = cosmoFile.getFileString().toLowerCase();

         // Expects a "$coord_rad" section. start + 10 skips that ten-character keyword, and the
         // section ends at the next '$'.
         int start = strcosmo.indexOf(
                 "$coord_rad");
         int end = strcosmo.indexOf(
                 "$", start + 1);
         strcosmo = strcosmo.substring(
                 start + 10, end);

         // Each line holds an index, three coordinates, an element and a decimal radius. Only
         // values[1..4] are used.
         Pattern line = Pattern.compile(
                 " +\\d+( +-?\\d*\\.?\\d+){3} +[a-z]+ +\\d+\\.\\d+");
         Pattern white = Pattern.compile(
                 " +");
         String[] values = new String[6];
         Matcher ma = line.matcher(strcosmo);

         StringBuffer resultBuffer = new StringBuffer(
                 500);

         while (ma.find()) {
            String oneLine = strcosmo.substring(
                    ma.start(), ma.end());
            oneLine = oneLine.trim();
            values = white.split(oneLine);
            // coordinates are already in Bohr, no conversion
            resultBuffer.append(
                    Double.parseDouble(values[1]) + " " +
                    Double.parseDouble(values[2]) + " " +
                    Double.parseDouble(values[3]) + " " +
                    values[4] + "\n");
         }
         return resultBuffer.toString();
      } //Ende try
      catch (IOException ioe) {
         CbLog.getErrorLogger().log(
                 Level.WARNING, ioe.getMessage(), ioe);
         JOptionPane.showMessageDialog(
                 ErrorInformationFrame.getMainAppWindow(),
                 TmoleX.resBTmoleX.getString(
                 "MESS_ERROR_IN_READING_FILE") +
                 file.getName());
         return "";
      }
   }

   /**
    * Method to read the bonds and the Charge of a sdf file. It requires an already initialized molecule that is in the same order as the sdf file.
    */
   public void readBondsAndChargeOfSdf(TmoleXMolecule m, File file) throws IOException {
      BufferedReader br = new BufferedReader(
              new FileReader(file));
      // The same fixed-column atom pattern as getSdfCoord, matched against the lowercased line.
      Pattern pAtomLine = Pattern.compile("((-|[0-9]| |\\.){10}){3} +([a-z]| ){3}(-|[0-4]| ){2}([0-7]| ){3}");
      boolean atomLinesReached = false;
      // A bond line starts with three three-character fields and one two-character field of digits
      // or spaces.
      Pattern pBondLine = Pattern.compile("([ \\d]{3}){3}[ \\d]{2}");
      String line;
      Matcher mAtomLine, mBondLine;
      int nAtom = 0;
      int totalCharge = 0;
      int flCharge = 0;
      try {
         while ((line = br.readLine()) != null) {
            // The stop markers are tested on the raw line, so only uppercase "M  END" or "M  ISO"
            // ends the scan.
            if (line.indexOf("M  END") != -1 || line.indexOf("M  ISO") != -1) {
               break;
            }
            // read atom and charge definition
            mAtomLine = pAtomLine.matcher(line.toLowerCase());
            if (mAtomLine.find()) {
               // charge code 0 stays 0, other codes map to 4 - code
               flCharge = 0;
               try {
                  // Column 36 to 39 code 1 gives +3, 3 gives +1, 5 gives -1, 7 gives -3, and 4
                  // gives 0. An unparsable field gives 0.
                  flCharge = Integer.parseInt(line.substring(36, 39).trim()) == 0 ? Integer.parseInt(line.substring(36, 39).trim()) : 4 - Integer.parseInt(line.substring(36, 39).trim());
               } catch (Exception e) {
               }
               // Atom lines are assigned to m's atoms in order. With codes 3 and 5 on two atoms,
               // the charges are +1 and -1 and the total is 0.
               m.getAtoms().get(nAtom).setCharge(flCharge);
               totalCharge += flCharge;
               nAtom++;
               atomLinesReached = true;
            } else if (atomLinesReached) {
               // read bond definition
               mBondLine = pBondLine.matcher(line);
               // After the atom block, the first line that is not a bond line ends the scan. Lines
               // before the atom block are skipped.
               if (mBondLine.find()) {
                  ORBond b = new ORBond();
                  // Columns 0-3 and 3-6 hold the one-based atom numbers, and columns 6-9 hold the
                  // bond type, which SDFReader converts. These bonds get status 1, so
                  // ORMoleculeWriter does not list them as user-defined.
                  b.setAtom0(m.getAtoms().get(Integer.parseInt(line.substring(0, 3).trim()) - 1));
                  b.setAtom1(m.getAtoms().get(Integer.parseInt(line.substring(3, 6).trim()) - 1));
                  b.setType(SDFReader.bondTypeSDF2COSMO(Integer.parseInt(line.substring(6, 9).trim())));
                  b.setStatus(1);
                  m.getBonds().add(b);
               } else {
                  break;
               }
            } else {
               continue;
            }
         }
      } finally {
         // The reader is closed even when parsing throws.
         br.close();
      }
      // The total charge is set only after a normal finish. If an exception propagates, the
      // per-atom charges already set remain.
      m.setCharge(totalCharge);
   }
}
