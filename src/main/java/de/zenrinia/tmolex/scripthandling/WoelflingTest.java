package de.zenrinia.tmolex.scripthandling;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.tmolex.TmoleXRessources;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Runs the woelfling program.
 * 
 */
public class WoelflingTest {
	
	/**
	 * Runs woelfling in the given directory and writes its output to
	 * woelfling.out.
	 * 
	 * @param directory
	 *          The directory to run woelfling in.
	 * @param isHuge
	 *          If this is true, woelfling_huge is executed.
	 */
	public static void runWoelfling(File directory, boolean isHuge) {
		try {
			// With isHuge set on Windows this yields TURBODIR\bin\<sysname>\woelfling_huge.exe.
			String execString = TmoleXRessources.getTurbodir() + File.separator + "bin"
					+ File.separator + TmoleXRessources.getSysName() + File.separator;
			execString += "woelfling";
			if(isHuge){
				execString += "_huge";
			}
			// Any separator other than "/" is treated as Windows.
			if (!(System.getProperty("file.separator")).equals("/")) {
				execString += ".exe";
				// für windows anpassen
			}
			String strOut = directory + File.separator + "woelfling.out";
			ProcessBuilder pb = new ProcessBuilder(execString);

			Map<String, String> envspec = pb.environment();
			envspec.put("TURBODIR", TmoleXRessources.getTurbodir());
			if (!(System.getProperty("file.separator")).equals("/")) {
				envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
			}
			pb.directory(directory);

			Process process = pb.start();
			// Opened after the process starts; any earlier woelfling.out is overwritten.
			BufferedWriter bfw = new BufferedWriter(new FileWriter(new File(strOut)));

			BufferedReader bin = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			String s;
			// Stderr is read on its own thread while stdout is copied, and written after all of
			// stdout, so error lines always follow the normal output in the file.
			BufferedReader bine = new BufferedReader(new InputStreamReader(process
					.getErrorStream()));
			ErrorStreamReader errorReader = new ErrorStreamReader(bine);
			while ((s = bin.readLine()) != null) {
				bfw.write(s + "\n");
			}
			errorReader.join();
			for (String s1 : errorReader.getLines()) {
				bfw.write(s1 + "\n");
			}
			bin.close();
			bine.close();
			bfw.flush();
			bfw.close();

			try {
				process.waitFor();
			} catch (InterruptedException e) {
				// An interruption only shows a dialog; the method still returns normally.
				JOptionPane.showMessageDialog(null,
						"script has been interrupted.", "Error!", JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			// Failures are logged, not thrown, so the caller cannot tell a failed run from a
			// successful one.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}
	
}
