package de.zenrinia.tmolex.test;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORio.FieldNotFoundException;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.ORio.ORMoleculeWriter;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;
import de.zenrinia.tmolex.scripthandling.DefineScript;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Tries to detect the redundant coordinates for a molecule.
 * 
 */
public class IRedScript extends DefineScript implements OutListener {

	/**
	 * Indicates whether or not at least some coordinates are frozen.
	 * <p>
	 * 
	 * As default = false.
	 */
	private boolean internFrozen;

	/**
	 * Line shift replacement for this system.
	 */
	private static final String lb = ControlData.lineBreak;

	/**
	 * Content handed to runScript2.
	 */
	private static String content = "";

	/**
	 * Flag telling us if the script has been completed yet or is still running.
	 */
	private static volatile boolean notready = true;

	/**
	 * Determines the redundant coordinates for a molecule.
	 * 
	 * @param inMol
	 *          The given molecule.
	 * @param kField
	 *          ControlField containing the coord filename.
	 * @param symField
	 *          ControlField containing the detected symmetry of the given
	 *          molecule.
	 * @param internFrozen
	 *          Indicates whether or not at least some coordinates are frozen.
	 * @return the content of the redundant field, or an empty string.
	 */
	public String runIRedScript(ORMolecule inMol, ControlField kField,
			ControlField symField, boolean internFrozen) {

		this.internFrozen = internFrozen;
		// The global working directory and the coord filename are switched to the temp directory
		// and "coord", and both are restored just before returning.
		String dir_s = TmoleXRessources.getWorkingDirectoryPath();
		String coord_s = kField.getFileName();
		TmoleXRessources.setWorkingDirectoryPath(TmoleXRessources
				.getTmpDir());
		kField.setFileName("coord");

		// Cleaning up possible input files.
		new File(TmoleXRessources.getWorkingDirectoryPath()
				+ File.separator + "control").delete();
		File file = new File(TmoleXRessources
				.getWorkingDirectoryPath()
				+ File.separator + "coord");

		// Writing the coord file
		ORMoleculeWriter ormol = new ORMoleculeWriter(inMol, file);
		ormol.writeFile(true);

		// Writing a minimal control file for define.
		try {
			FileWriter fileWriter = new FileWriter(new File(TmoleXRessources
					.getWorkingDirectoryPath()+ File.separator + "control"));
			// For a symmetry of "c2v" this writes "$symmetry    c2v".
			fileWriter.write("$symmetry    " + symField.getContent() + lb);
			fileWriter.write("$coord  file = coord" + lb);
			// $intdef is added only when some coordinates are frozen.
			if (internFrozen) {
				fileWriter.write("$intdef file = coord" + lb);
			}
			fileWriter.write("$end" + lb);
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			// A failed write is only logged; define still runs.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		writeIRedScript();

		// Reading the detected coordinates.
		String ired = "";
		try {
			ORFileString fs = new ORFileString(file);
			// The redundant field is read from the coord file, not from control.
			ired = fs.extractControl("redundant");
		} catch (IOException e) {
		} catch (FieldNotFoundException fno) {
			// A missing field shows a dialog and returns "", while an IOException returns ""
			// silently.
			JOptionPane.showMessageDialog(null, fno.getMessage());
		}
		TmoleXRessources.setWorkingDirectoryPath(dir_s);
		kField.setFileName(coord_s);
		return ired;
	}

	/**
	 * Runs define in the directory of the given file and answers its prompts
	 * through an OutputWriterThread until define has finished.
	 * 
	 * @param Inhalt
	 *            Not used; define is fed by the OutputWriterThread.
	 * @param datei
	 *            File whose directory define runs in; deleted afterwards.
	 */
	public void runScript2(String Inhalt, File datei) {
		File workingDirectory = datei.getParentFile();

		try {
			String execString = TmoleXRessources.getTurbodir()
					+ File.separator + "bin" + File.separator
					+ TmoleXRessources.getSysName() + File.separator;
			if ((System.getProperty("file.separator")).equals("/")) {
				execString += "define";
			} else {
				execString = "\"" + execString + "define.exe\"";
			}
			// Keeps everything up to and including the last separator, so /w/define.inp gives
			// /w/define.out.
			String strOut = datei.getAbsolutePath().substring(
							0,
							datei.getAbsolutePath().lastIndexOf(File.separator)+ 1)+ "define.out";
			ProcessBuilder pb = new ProcessBuilder(execString);

			Map<String, String> envspec = pb.environment();
			envspec.put("TURBODIR", TmoleXRessources.getTurbodir());
			if (!(System.getProperty("file.separator")).equals("/")) {
				envspec.put("TURBOWINDIR", TmoleXRessources
						.getTurbowindir());
			}
			pb.directory(workingDirectory);
			Process process = pb.start();
			OutputWriterThread owt = new OutputWriterThread(strOut,
					process);
			owt.addOutListener(this);
			// notready is static, so it is reset before each run to keep a finished earlier run
			// from ending this wait at once.
			notready = true;
			// A daemon timer does not keep the JVM alive.
			Timer timerthread1 = new Timer(true);
			// First run after 100 ms, then every 5000 ms.
			timerthread1.scheduleAtFixedRate(owt, 100, 5000);

			// There is no timeout; the loop ends when fileChanged is called after a define
			// stop message, or when the define process has exited.
			while (notready && process.isAlive()) {
				Thread.sleep(200);
			}

			timerthread1.cancel();
			timerthread1.purge();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		datei.delete();
	}

	/**
	 * Creates the script for detecting the redundant coordinates.
	 */
	private void writeIRedScript() {

		File scriptFile = new File(TmoleXRessources.getWorkingDirectoryPath() + File.separator + "define.inp");
		new File(TmoleXRessources.getWorkingDirectoryPath() + File.separator + "tmp.input").delete();

		runScript2(content, scriptFile);
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.tmolex.projects.event.OutListener#fileChanged(de.zenrinia.tmolex.projects.event.OutEvent)
	 */
	@Override
	public void fileChanged(OutEvent oe) {
		// Called on the Timer thread; ends the wait loop in runScript2.
		notready = false;
		
	}
}
