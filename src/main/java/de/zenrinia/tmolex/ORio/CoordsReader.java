package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.coordReader;
import de.zenrinia.tmolex.TxMainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Reads a file named "coords". Atoms closed by a later "$" line go to index 0 and atoms after the
 * last "$" line go to index 1. A file with no "$" line after its atoms leaves index 0 null.
 */
public class CoordsReader extends Reader {

	public CoordsReader(File file) {
		super(file);
	}

	@Override
	public Reader read(ProgressListener listener) throws IOException {
		
		// create input streams
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
			
		ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
		boolean fCoordSection = false;
		String s = "";

		Molecule[] molecules = new Molecule[2];
		
		try {
			for (s = reader.readLine(); s != null; s = reader.readLine()) {
				s = s.trim();
				if (s.length() == 0 || s.startsWith("#")) {
					// skip empty lines or comments
					continue;
				}
				// This test must come before the generic "$" test because "$coord" also contains
				// "$".
				if( s.toLowerCase().contains("$coord")) {
					// start to read coordinates
					fCoordSection = true;
				} else if( s.contains("$")) {
					// stop to read coordinates - restart to read new atoms
					fCoordSection = false;
					if( atoms.size() > 0){
						molecules[0] = new Molecule("", atoms, null);
					}
					atoms = new ArrayList<BasicAtom>();
				} else if( fCoordSection) {
					// Each line is x y z element, in bohr, read as coord files are. Fewer than four
					// fields or a non-number becomes the IOException below. Atom IDs start at 1
					// within each block.
					atoms.add(coordReader.parseCoordLine(s, atoms.size()+1));
				}
			}
		} catch (Exception e) {
			if(TxMainFrame.istesting){
				System.err.println("malformed coords file: " + s);
			}
			CbLog.getErrorLogger().log(Level.WARNING, s, e);
	
			throw new IOException( "malformed coords file");
		} finally {
			reader.close();
		}
		
		// set contents
		String strName = "";
		
		//Assign the name of the nearest parental folder
		if(strName.length() < 1){
			strName = m_file.getParentFile().getName();
		}
		molecules[1] = new Molecule(strName, atoms, null);
		
		m_contents = molecules;

		if(listener != null)
			listener.progress("Done", 0);
		
		return this;
	}

	public boolean canReadTo(Class objectClass) {
		// Matches the file name "coords" in any case, and only for a Molecule[] request.
		return m_file.getName().toLowerCase().equals("coords") && objectClass == Molecule[].class;
	}
	
	public String getExtensions( Class objectClass) {
		return objectClass == Molecule.class ? "coords, ": "";
	}
}
