/*
 * Writes an ORMolecule as coord-file text. It starts with a $coord line per atom, then a
 * $user-defined bonds section listing status-2 bonds as "a - b" and status -2 bonds as "a | b". An
 * $intdef section and $end may follow. The output overwrites or appends to the file. The bond
 * notation matches what ORMoleculeReader.readFile parses back. The three-argument constructor does
 * not store its end argument; only the end passed to writeFile decides whether $end is written.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.coordWriter;
import de.zenrinia.tmolex.chemistry.InternalCoord;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.ORBond;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.control.ControlData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

public class ORMoleculeWriter {

    ORMolecule molecule;
    File file;
    /**
     * Set by writeFile when a status ±2 bond is written. writeFile never clears it; only the
     * setter does.
     */
    boolean hasUserDefinedBonds = false;

    public ORMoleculeWriter(ORMolecule molecule, File file) {
        this(molecule, file, true);
    }

    public ORMoleculeWriter(ORMolecule molecule, File file, boolean end) {
        this.molecule = molecule;
        this.file = file;
    }
    public void writeFile(boolean end) {
        this.writeFile(end, null);
    }

    public void writeFile(boolean end, int[] hyb) {
        this.writeFile(end, hyb, "", false);
    }

    public void writeFile(boolean end, int[] hyb, String intdef) {
        this.writeFile(end, hyb, intdef, false);
    }

    /**
     * append both opens the file in append mode and prefixes a line break, so the new $coord
     * starts on its own line.
     */
    public void writeFile(boolean end, int[] hyb, String intdef, boolean append) {
        FileWriter fileWriter = null;
        try {
            StringBuffer content = new StringBuffer();
			if (append) {
                content.append(ControlData.lineBreak);
            }
            content.append("$coord\n");
            for (int i = 0; i < molecule.getAtoms().size(); i++) {
                ORAtom atom = molecule.getORAtom(i);
                // Angstrom to Bohr: 1.0 becomes about 1.8897; fixed atoms get " f".
                content.append(
                        coordWriter.coordLine(atom.getCoord(), atom.getElement()) +
                        (hyb == null || i >= hyb.length || hyb[i] <= 0 || hyb[i] > 6 ? "" : (atom.getElement().getSymbol().length() == 1 ? "_" : "") + hyb[i])+
                        (atom.isFixCartesian() ? " f\n" : "\n"));
            }
            content.append("$user-defined bonds");
            ArrayList bondList = molecule.getBonds();
            ArrayList atomList = molecule.getAtoms();
            if (bondList.size() > 0) {
                content.append(ControlData.lineBreak);
			}
            for (int i = 0; i < bondList.size(); i++) {
                BasicBond bond = (BasicBond) bondList.get(i);
                if (bond.getStatus() == 2) {
                    // Atom numbers are one-based list positions. A bond atom not in the atom list
                    // would be written as 0.
                    content.append("" + (atomList.indexOf(bond.getAtom0()) + 1) + " - " + (atomList.indexOf(bond.getAtom1()) + 1));
                    content.append(ControlData.lineBreak);
                    hasUserDefinedBonds = true;
				}
                if (bond.getStatus() == -2) {
                    bond = (ORBond) bondList.get(i);
                    content.append("" + (atomList.indexOf(bond.getAtom0()) + 1) + " | " + (atomList.indexOf(bond.getAtom1()) + 1));
                    content.append(ControlData.lineBreak);
                    hasUserDefinedBonds = true;
				}
			}
            content.append(ControlData.lineBreak);

            // Without explicit intdef text, only internal coordinates with status 102 are written.
            // Each is numbered by its position in the whole list, so entries at positions 0 and 3
            // become "1 f …" and "4 f …".
            if ((intdef == null || "".equals(intdef)) &&
                    molecule.getIntCoordList() != null) {

                StringBuffer bIntDef = new StringBuffer();
                for (int i = 0; i < molecule.getIntCoordList().size(); i++) {
                    InternalCoord intCoord = molecule.
                        getIntCoordList().get(i);
                    if (intCoord.getStatus() == 102) {
                        int no = i + 1;
                        bIntDef.append(no + " f " + intCoord.printForCoord());
                    }
                }
                // The header is written only if at least one entry was added.
                if (bIntDef.toString().length() > 2) {
                    content.append("$intdef" + ControlData.lineBreak);
                    content.append(bIntDef.toString());
                }
            } else if (intdef != null && intdef.length() > 0) {
                content.append("$intdef" + ControlData.lineBreak);
                content.append(intdef);
            }

            if (end) {
                content.append("$end");
			}
            // With a null file the text is built and discarded, but hasUserDefinedBonds is still
            // updated.
            if (file != null) {
                fileWriter = new FileWriter(file, append);
                fileWriter.write(content.toString());
                fileWriter.flush();
			}
        } catch (IOException ioe) {
            // Write failures are only logged; the caller gets no signal.
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                }
			}
		}
	}

    /**
     * @return the hasUserDefinedBonds
     */
    public boolean isHasUserDefinedBonds() {
        return hasUserDefinedBonds;
    }

    /**
     * @param hasUserDefinedBonds the hasUserDefinedBonds to set
     */
    public void setHasUserDefinedBonds(boolean hasUserDefinedBonds) {
        this.hasUserDefinedBonds = hasUserDefinedBonds;
    }
}
