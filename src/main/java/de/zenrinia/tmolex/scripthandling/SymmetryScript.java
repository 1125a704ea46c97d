package de.zenrinia.tmolex.scripthandling;

import de.zenrinia.tmolex.ORio.FieldNotFoundException;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.ORio.ORMoleculeWriter;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.control.ControlField;

import java.io.File;
import java.io.IOException;

/**
 * Determines the molecule symmetry by running define.
 */


public class SymmetryScript extends DefineScript {
	
	/**
	 * Writes the molecule to a coord file, lets define detect its symmetry and
	 * reads back the symmetry and the (possibly changed) coordinates.
	 * 
	 * @param InMol Molecule whose symmetry is determined
	 * @param KoordFile The new coordinates are stored in this ControlField (coord)
	 * @param Verzeichnis Directory to run script in
	 * @return The string describing the symmetry ("c1", "c2v", etc.)
	 * @throws Exception If the control or coord file cannot be read or lacks the
	 *           expected field
	 */
	public String runSymmetryScript(ORMolecule InMol, ControlField KoordFile, String Verzeichnis)
			throws Exception {
		String Ergebnis = "c1";
		
		// Deleting control first makes sure the control read below was written by this define run
		// and is not left from an earlier one.
		new File(Verzeichnis + File.separator + "control").delete();
		File coord = new File(Verzeichnis + File.separator + "coord");
		ORMoleculeWriter orm = new ORMoleculeWriter(InMol, coord);
		orm.writeFile(true);
		writeSymmetryScript(Verzeichnis);
		try {
			// Read symmetry data
			ORFileString ErgebnisControl = new ORFileString(new File(Verzeichnis
					+ File.separator + "control"));
			// Throws FieldNotFoundException if define wrote no symmetry field, so the "c1" default
			// above is not returned in that case.
			Ergebnis = ErgebnisControl.extractControl("symmetry");
			// Read (changed) coordinates
			ORFileString KoordinatenControl = new ORFileString(new File(
					Verzeichnis + File.separator + "coord"));
			// Define may move the atoms to fit the symmetry, so the coordinates are read back and
			// replace the caller's coord content.
			KoordFile.setContent(KoordinatenControl.extractControl("coord"));
			
		} catch (IOException ioe) {
			throw ioe;
		}	catch (FieldNotFoundException fno) {
			throw fno;
		}
		
		// Cleanup is reached only when both reads succeed; after an exception these files stay in
		// the directory.
		new File(Verzeichnis + File.separator + "control").delete();
		new File(Verzeichnis + File.separator + "tmp.input").delete();
		new File(Verzeichnis + File.separator + "defineScript").delete();
		new File(Verzeichnis + File.separator + "define.out").delete();
		coord.delete();
		// Return string
		return Ergebnis.trim();
	}
	
	/**
	 * Create a temporary script
	 * 
	 * @param Verzeichnis
	 *          Directory in which to run the script
	 */
	private void writeSymmetryScript(String Verzeichnis) {
		String Inhalt = new String();
		// These lines are fed to define in order, so each one must line up with the prompt it
		// answers; adding or removing one shifts every later answer.
		Inhalt += "\n";
		Inhalt += "\n";
		Inhalt += "\n";
		Inhalt += "a coord\n";
		// The value of TmoleXRessources.getThrsym() goes on the same line, after desy.
		Inhalt += "desy " + TmoleXRessources.getThrsym() + "\n";
		Inhalt += "*\n";
		Inhalt += "no\n";
		Inhalt += "qq\n";
		runScript(Inhalt, Verzeichnis);
	}
	
}
