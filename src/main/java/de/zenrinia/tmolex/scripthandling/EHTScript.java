package de.zenrinia.tmolex.scripthandling;

import de.zenrinia.tmolex.ORio.ControlReader;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs define's eht menu to build extended Hueckel start orbitals, then reads the orbital fields
 * define wrote back into the ControlData.
 */
public class EHTScript extends DefineScript
{
	
	// Determines if eht script should be run autodetermined or very defined.
	private boolean autoSpin;
	/**
	 * Script file where all content should be written.
	 */
	private File script;
	/**
	 * Controldata object from wake we can bring data for parameter and calculation 
	 */
	private ControlData controldata;
	/**
	 * Passed to Script.runScript, where it selects the define_huge executable.
	 */
	private boolean huge;
	
	
	
	/**
	 * Creates a new eht script object. 
	 * @param controldata controldata object from wake we can bring data for parameter and calculation 
	 */
	public EHTScript(ControlData controldata)
	{
		this(controldata,false);
	}

	/**
	 * Creates a new eht script object. 
	 * @param controldata controldata object from wake we can bring data for parameter and calculation 
	 */
	public EHTScript(ControlData controldata,boolean huge)
	{
		this.controldata=controldata;
		this.huge=huge;
	}

	/**
	 * This method writes the control file and runs define to create extended Hueckel start orbitals.
	 * @param ehtNames Arraylist of Strings of Atomic Keys 
	 * @param ehtIndices Arraylist with Indices of MOs
	 * @param autoSpin flag to indicate if the <a href="http://www.turbomole.com">Turbomole</a> statements for eht are written defined or automatically
	 * @param workDirectory directory where script should run 
	 */
	public void runEHTScript(ArrayList ehtNames, ArrayList ehtIndices,boolean autoSpin,String workDirectory) 
		throws Exception
	{
		this.autoSpin = autoSpin;
		// The global save settings and the redundant flag are remembered here. They are overridden
		// so that control, coord and basis are written without prompting and without mos, and
		// restored below.
		boolean warn_s=TmoleXRessources.isWarnBeforeSave();
		boolean control_s=TmoleXRessources.isSaveControl();
		boolean coord_s=TmoleXRessources.isSaveCoord();
		boolean basis_s=TmoleXRessources.isSaveBasis();
		boolean mos_s=TmoleXRessources.isSaveMOS();
		String coordf_s=TmoleXRessources.getCoordFileName();
		boolean ired_s=controldata.getControlField("redundant").isActive();
		// Old orbital fields are switched off so the control written below carries no earlier mos,
		// alpha or beta entries.
		controldata.getControlField("tmole").setActive(true);
		controldata.getControlField("closed shells").setActive(false);
		controldata.getControlField("alpha shells").setActive(false);
		controldata.getControlField("beta shells").setActive(false);
		controldata.getControlField("scfmo").setActive(false);
		controldata.getControlField("uhfmo_alpha").setActive(false);
		controldata.getControlField("uhfmo_beta").setActive(false);
		TmoleXRessources.setWarnBeforeSave(false);
		TmoleXRessources.setSaveControl(true);
		TmoleXRessources.setSaveCoord(true);
		TmoleXRessources.setSaveBasis(true);
		TmoleXRessources.setSaveMOS(false);
		TmoleXRessources.setCoordFileName(TmoleXRessources.getCoordDefaultFileName());
		controldata.getControlField("redundant").setActive(false);
		// delete mos
		File temp=new File(workDirectory+File.separator+"mos");
		// Old orbital files, tmp.input and define.out are removed so their presence afterwards
		// reflects this run only; writeEHTScript treats an existing tmp.input as failure.
		if(temp.exists()) temp.delete();
		temp=new File(workDirectory+File.separator+"alpha");
		if(temp.exists()) temp.delete();
		temp=new File(workDirectory+File.separator+"beta");
		if(temp.exists()) temp.delete();
		temp=new File(workDirectory+File.separator+"tmp.input");
		if(temp.exists()) temp.delete();
		temp=new File(workDirectory+File.separator+"define.out");
		if(temp.exists()) temp.delete();
		// Set script filename
		this.script = new File(workDirectory+File.separator+"define.inp");
		// Control file in the working directory
		File controlFile = new File(workDirectory+File.separator+"control");
		// write script
		Exception ex=null;
		// Any exception is held back so the global save settings are restored before it is
		// rethrown.
		try
		{
			controldata.writeControl(controlFile,false,null,"",false);
			this.writeEHTScript(ehtNames, ehtIndices, workDirectory);
		}
		catch (Exception e)
		{
			ex=e;
		}
		// reset
		TmoleXRessources.setCoordFileName(coordf_s);
		TmoleXRessources.setWarnBeforeSave(warn_s);
		TmoleXRessources.setSaveControl(control_s);
		TmoleXRessources.setSaveCoord(coord_s);
		TmoleXRessources.setSaveBasis(basis_s);
		TmoleXRessources.setSaveMOS(mos_s);
		// cleaning and throwing the last exception
		if(ex==null)
		{
			// The redundant flag is restored only on success. When the exception is rethrown,
			// redundant stays inactive.
			controldata.getControlField("redundant").setActive(ired_s);
			controldata.getControlField("tmole").setActive(false);
			return;
		}
		throw ex;
	}

	/**
	 * Writes the eht script with all data in a string and hand over to the parent class to execute
	 * @param ehtNames Arraylist of Strings of Atomic Keys 
	 * @param ehtIndices Arraylist with Indices of MOs
	 * @param workDirectory directory where script should run 
	 * @throws Exception 
	 */
	private void writeEHTScript(ArrayList ehtNames, ArrayList ehtIndices,
			String workDirectory) throws Exception
	{
		// Each line of content answers one define prompt. The order must match the menus: one line
		// more or fewer shifts every following answer.
		SCFMOList moList=controldata.getMolecule().getMOList();
		// Set script content in string.
		String content = new String();

		// Write File with eht settings
		content = content + "\n"; // enter main menu
		
		content = content + "\n"; // enter eht menu
		content = content + "*\n"; // enter general orbital menu
		content = content + "eht\n";
		content = content + "\n"; // wavefunction input
		// The charge is rounded to the nearest integer, e.g. 0.5 gives 1 and -0.5 gives 0.
		content = content + Math.round(controldata.getMolecule().getCharge()) + "\n"; // molekul charge
		// for atoms
		if(controldata.getMolecule().getAtoms().size()==1)
		{
			if(!autoSpin)
			{
				content = content + "\n"; // wavefunction input
				// The unpaired electron count is truncated by the int cast, e.g. 1.9 gives "uf 1".
				content = content + "n\n"; // occupation number
				// write number of unpaired electrons
				content = content + "uf " + (int)moList.getNrOfUnpairedElectrons() + "\n";

				content = content + "*\n"; // exit occupation number menu
				content = content + "\n"; // enter *ECP* menu
				content = content + "\n"; //
				content = content + "\n"; // enter *per atom* menu
				content = content + "*\n"; // exit *per atom* menu
				content = content + "qq\n"; // Quit
				
			}
			else // autoSpin
			{
				content = content + "\n"; // wavefunction input
				content = content + "\n"; // enter *ECP* menu
				content = content + "\n"; //
				content = content + "\n"; // enter *per atom* menu
				// if it is C_1
				if("C1".equals(controldata.getMolecule().getPointGroup().getSfSymbol()))
				{
					content = content + "*\n"; // exit *per atom* menu
					content = content + "qq\n"; // Quit					
				}
				else // if not C_1
				{
					// For a point group other than C1 there is one more per atom answer before the
					// occupation. An even electron count gives "uf 0", an odd one "uf 1".
					content = content + "\n"; // enter *per atom* menu
					content = content + "*\n"; // exit *per atom* menu
					content = content + "\n"; // enter occupation number
					// if the molecule is even
					if (controldata.getMolecule().getNumberOfElectrons() % 2 == 0)
						content = content + "uf 0\n";
					else
						content = content + "uf 1\n";

					content = content + "*\n"; // exit occupation number menu
					content = content + "\n"; // enter *ECP* menu
					content = content + "\n"; //
					content = content + "\n"; // enter *per atom* menu
					content = content + "*\n"; // exit *per atom* menu
					content = content + "qq\n"; // Quit
				}
			}
		}
		// for everything more than just an atom
		else
		{
			// With autoSpin the occupation is left to define's default. Otherwise the unpaired
			// count from the MO list is given explicitly.
			if(autoSpin)
			{
				content = content + "\n"; // wavefunction input
			}
			else
			{
				content = content + "n\n"; // occupation number
				// write number of unpaired electrons
				content = content + "uf " + (int)moList.getNrOfUnpairedElectrons() + "\n";
				content = content + "*\n"; // exit occupation number menu
			}
			content = content + "\n"; // enter *ECP* menu
			content = content + "\n"; //
			content = content + "\n"; // enter *per atom* menu
			content = content + "*\n"; // exit *per atom* menu
			content = content + "qq\n"; // Quit
		}		// for molecule
		// Run script
		runScript(content, script, this.huge);
		
		// Check if the molecular orbitals are successfully migrated
		if( new File(workDirectory+File.separator+"tmp.input").exists())
		{
			// Throw some information back
			String text = "Something went wrong with eht !\n";
			// An existing tmp.input after define is treated as failure. tmole is reset and mos is
			// deleted before throwing.
			text = text + "For more information see the file:\n"
					+ workDirectory+File.separator+"define.out";
			// Reset the tmole flag.
			clean(workDirectory);
			// Delete the file "mos"
			new File(workDirectory+File.separator+"mos").delete();
			// throw Exception.
			throw new Exception(text);
		}
		// uhf must be read first, because its active state decides which set of orbital fields
		// follows.
		File controlFile = new File(workDirectory+File.separator+"control");
		// read uhf, alpha/beta, closed shell orbital fields written by define back into controldata
		ControlReader.readControlField(controldata.getControlField("uhf"), controlFile);
		if(controldata.getControlField("uhf").isActive())
		{
			ControlReader.readControlField(controldata.getControlField("uhfmo_alpha"), controlFile);
			ControlReader.readControlField(controldata.getControlField("uhfmo_beta"), controlFile);
			ControlReader.readControlField(controldata.getControlField("alpha shells"), controlFile);
			ControlReader.readControlField(controldata.getControlField("beta shells"), controlFile);
		}
		else
		{
			ControlReader.readControlField(controldata.getControlField("scfmo"), controlFile);
			ControlReader.readControlField(controldata.getControlField("closed shells"), controlFile);
		}
		// clean only clears the tmole flag; it also runs on the failure path above.
		clean(workDirectory);
	}
	/**
	 * clean up after writing the script
	 */
	private void clean(String workDirectory)
	{
		// set tmole inactive
		controldata.getControlField("tmole").setActive(false);
		
	}

}
