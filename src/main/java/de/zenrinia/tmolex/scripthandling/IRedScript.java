package de.zenrinia.tmolex.scripthandling;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORio.FieldNotFoundException;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.ORio.ORMoleculeReader;
import de.zenrinia.tmolex.ORio.ORMoleculeWriter;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.control.ControlKeywords;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

/**
 * IRedScript calculate redundant internal coordinates for a given control file 
 * and molecule. The Object Reference Structure should be filled before running.
 * 
 *
 */
@SuppressWarnings("unused")
public class IRedScript extends DefineScript
{

	private boolean internFrozen;

	public IRedScript()
	{
		super();
	}

	/**
	 * Runs an ired script to gather the new redundant internal coordinates and returns them
	 * @param molecule molecule from turbomole
	 * @param controldata controldata from turbomole
	 * @param internFrozen 
	 * @param workDirectory 
	 * @param readCoords 
	 * @param intdef
	 * @return String with redundant internal coordinates 
	 */
	public String runIRedScript(TmoleXMolecule molecule, ControlKeywords controldata,boolean internFrozen, String workDirectory, boolean readCoords, String intdef)
	{
		// Remember the old coord file name.
		String coord_s = controldata.getControlField("coord").getFileName();
		// set internFrozen global
		this.internFrozen=internFrozen;
		// set the coord field of controldata to coord just in case
		controldata.getControlField("coord").setFileName("coord");
		// delete or create file that are needed for the script 
		new File(workDirectory+File.separator+"control").delete();
		// The coord file is rewritten from the molecule, so any coord in workDirectory is
		// overwritten and deleted at the end.
		File file = new File(workDirectory+File.separator+"coord");
		ORMoleculeWriter ormol = new ORMoleculeWriter(molecule, file);
		ormol.writeFile(true, null, intdef, false);
		// write the new control for this script
		try
		{
			// creATE OUTSTREAM
			FileWriter fileWriter = new FileWriter(new File(workDirectory+File.separator+"control"));
			// A minimal control is written just for define. Any earlier control was deleted above,
			// and this one is deleted again at the end.
			fileWriter.write("$symmetry "+ "   " + controldata.getControlField("symmetry").getContent() + "\n");
			fileWriter.write("$coord  file = coord\n");
			// $intdef and $tmole are written only when internFrozen. Only then can coordinates be
			// read back from coord below.
			if(internFrozen)
			{
				fileWriter.write("$intdef file = coord\n");
				fileWriter.write("$tmole\n");
			}
			
				
			if(ormol.isHasUserDefinedBonds())
				fileWriter.write("$user-defined bonds file = coord\n");
			fileWriter.write("$end\n");
			// close everything 
			fileWriter.flush();
			fileWriter.close(); 
		}
		catch(IOException e) // catch IO error 
		{
			// A write error is only logged; define still runs.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(),e);
		}

		writeIRedScript(workDirectory);
		// read coordinate files back into molecule and controldata
		String ired="";
		try
		{
			// Coordinates are read back only when both internFrozen and readCoords are set. The
			// redundant section is extracted in every case.
			if(internFrozen)
				if(readCoords)
				{
					ORMoleculeReader moleculeReader = new ORMoleculeReader();
					moleculeReader.readFile(file, controldata, molecule);
				}
			ORFileString fs=new ORFileString(file);
			// ired stays empty if coord has no redundant section, because FieldNotFoundException
			// is swallowed.
			ired=fs.extractControl("redundant");
		}
		catch (IOException ioe) // catch IO error
		{
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(),ioe);
		}
		catch (FieldNotFoundException e) // no redundant field found
		{
		}
		// delete files made during script
		file.delete();
		new File(workDirectory+File.separator+"control").delete();
		new File(workDirectory+File.separator+"define.out").delete();
		new File(workDirectory+File.separator+"tmp.input").delete();
		// Reset the controlfield coord to the old values, set in controldata.
		controldata.getControlField("coord").setFileName(coord_s);
		// The coord file name was restored just above on both the success path and the
		// caught-error path.
		return ired;
	}

	/**
	 * Writes the ired script with all data in a string and hand over to the parent class to execute 
	 * @param workDirectory 
	 */
	private void writeIRedScript(String workDirectory)
	{
		// Set script content in string.
		String content = "";
		// Write File with ired settings.
		content = content + "\n";	// Enter main menu.
		content = content + "y\n"; // Look in internal.
		content = content + "ired\n";
		content = content + "*\n"; // Exit.
		content = content + "qq\n"; // Quit.
		// Now run the script.
		this.runScript(content, workDirectory);
	}
}
