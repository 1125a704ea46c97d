/*
 * Writes a MOPAC input deck named FOR005 from a molecule, or copies one from a .dat file, then
 * runs the external MOPAC binary in that folder and reads the results back. The constructors
 * create the job folder and write the input, so input exists before startJob runs. startJob
 * blocks: it captures stdout and stderr, waits for the exit code, and returns the final geometry
 * parsed by getCoordString, which also stores the heat of formation in energy. startCalculation
 * runs startJob on a worker thread while a MopacReadOutputThread polls until that thread ends and
 * then calls fileChanged to set ready. The outFile, runError and ready fields are shared between
 * these paths.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

public class MopacJob implements OutListener, Serializable {
	
	private boolean deleteFiles = true;				
	private boolean ready = false;
	private boolean cosmo;
	private boolean transitionState;
	private boolean uhf;
	/**
	 * Heat of formation, filled in by getCoordString; it stays 0 until getCoordString has read a
	 * matching line.
	 */
	private double energy;
	private float charge;
	private String method;
	private String cosmoname;
	/**
	 * inFile and outFile first hold the folder with a trailing separator, then full paths to
	 * FOR005 and FOR011; deleteFiles may point outFile at mopac.out or mopac2.out afterwards.
	 */
	private String inFile;
	private String outFile;
	private String fileOriginalOut;
	private String fileDetailsOut;
	private String overallKoh;
	private String halfLife;
	private StringBuffer sbOutput;
	private StringBuffer sbError;
	private File inpFile;
	private File fileOut;
	private File file2Out;
	private File fileDetOut;
	private boolean moveOnlySelected = false;
	
	/**
	 * Set by a non-zero exit code, by stderr content, by the poll task or by a failing worker
	 * thread; nothing in this class clears it.
	 */
	private boolean runError;
	
	//transient
	private transient Job job;
	/**
	 * Transient, so these are null after deserialization; only the constructors, startJob and
	 * startCalculation assign them.
	 */
	private transient TmoleXMolecule molecule;
	private transient Process process;
	private transient Thread threadMopac;
	private transient Timer timer;
	private transient MopacReadOutputThread readOutputTask;
	
	/**
	 * Matches an optional minus, digits, an optional decimal part and an optional exponent, e.g.
	 * -12.345 or 1.5E-3.
	 */
	private final static Pattern pNumber = Pattern.compile("-?\\d+\\.?\\d*E?\\+?-?\\d*"); 
	private final static String linebreak = System.getProperty("line.separator");
	
	private static final long serialVersionUID = 36L;
	
	
	public MopacJob(File datFile, String mopacPath) throws IOException {
		// startJob passes inpFile to the binary, so the .dat file is copied to FOR005 in its own
		// folder before the run.
		this.inpFile = new File(datFile.getParentFile().getAbsolutePath() + File.separator +"FOR005");
		JHelper.copyFile(datFile, inpFile);
		this.outFile = datFile.getParentFile().getAbsolutePath()+ File.separator +"FOR006";
		this.fileOut = new File(datFile.getParentFile().getAbsolutePath()+ File.separator +"FOR006");
		
		try {
			deleteFiles = false;
			// Runs synchronously inside the constructor; any failure, including a missing FOR006
			// for parseMOOHData, is only logged, and getOverallKoh and getHalfLife then return an
			// empty string.
			startJob(mopacPath);
			parseMOOHData();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}
	
	
	public MopacJob(String method, float charge, String cosmoname,
			boolean cosmo, TmoleXMolecule molecule, boolean trans,
			boolean uhf, String inFile, boolean moveOnlySelected) throws IOException {
		
		this(method, charge, cosmoname, cosmo, molecule, trans, uhf, inFile, true, moveOnlySelected);
		
	}
	
	
	public MopacJob(String method, float charge, String cosmoname,
			boolean cosmo, TmoleXMolecule molecule, boolean trans,
			boolean uhf, String inFile, boolean deleteFiles, boolean moveOnlySelected) throws IOException {
		
		this.charge = charge;
		this.cosmoname = cosmoname;
		this.cosmo = cosmo;
		this.molecule = molecule;
		this.method = method;
		this.transitionState = trans;
		this.uhf = uhf;
		this.deleteFiles = deleteFiles;
		this.inFile = inFile + File.separator;
		this.outFile = inFile + File.separator;
		this.moveOnlySelected = moveOnlySelected;
		
		// Each job gets a subfolder named after cosmoname, e.g. directory /p and name mol give
		// input /p/mol/FOR005 and outFile /p/mol/FOR011.
		if(!new File(this.inFile + cosmoname).isDirectory()) {
			new File(this.inFile + cosmoname).mkdir();
		}
		
		// Target names that deleteFiles uses when renaming the FOR011 and FOR006 outputs.
		fileOut = new File(outFile + cosmoname + File.separator + "mopac.out");
		file2Out = new File(outFile + cosmoname + File.separator + "mopac2.out");
		fileDetOut = new File(outFile + cosmoname + File.separator + "mopacDetails.out");
		this.inFile = this.inFile + cosmoname + File.separator + "FOR005";
		this.outFile = outFile + cosmoname + File.separator + "FOR011";
		// These two are plain file names, matched by substring against the folder listing in
		// deleteFiles.
		this.fileDetailsOut = "FOR006";
		this.fileOriginalOut = "FOR011";
		writeOptimizationInputfile();
	}
	


	/**
	 * Builds a job whose input uses the fixed AM1 keyword set from writeInputfile instead of a
	 * chosen method; the folder layout is the same as in the other constructor.
	 */
	public MopacJob(float charge, String cosmoname, boolean cosmo,
			TmoleXMolecule molecule, String inFile, boolean deleteFiles) throws IOException {
		this.charge = charge;
		this.cosmoname = cosmoname;
		this.cosmo = cosmo;
		this.molecule = molecule;
		this.deleteFiles = false;
		
		this.inFile = inFile + File.separator;
		this.outFile = inFile + File.separator;

		if(!new File(this.inFile + cosmoname).isDirectory())
			new File(this.inFile + cosmoname).mkdir();
		
		fileOut = new File(outFile + cosmoname + File.separator + "mopac.out");
		file2Out = new File(outFile + cosmoname + File.separator + "mopac2.out");
		fileDetOut = new File(outFile + cosmoname + File.separator + "mopacDetails.out");
		this.inFile = this.inFile + cosmoname + File.separator + "FOR005";
		this.outFile = outFile + cosmoname + File.separator + "FOR011";
		this.fileDetailsOut = "FOR006";
		this.fileOriginalOut = "FOR011";
		writeInputfile();
	}
	
	
	
	private void writeInputfile() throws IOException {
		inpFile = new File(inFile);
		StringBuffer bufInput = new StringBuffer();
		BufferedWriter bw = new BufferedWriter(new FileWriter(inpFile));
				
		
		// The trailing + lets the keyword list continue on the second line.
		bufInput.append("AM1 WCACOS NOINTER PREC EF LET DEBUG GEO-OK MMOK GNORM=0.5 MMCCROK + " + linebreak);
		bufInput.append("MMSFAOK ");
		// The charge is rounded to an integer, e.g. -0.6 gives CHARGE=-1, while 0.4 gives
		// CHARGE=0; NaN and exactly 0 write no charge keyword.
		if (!Float.isNaN(charge) && charge != 0)
			bufInput.append(" CHARGE=" + Math.round(charge));
		
		if (cosmo)
			bufInput.append(" EPS=78.4 CRSDEF");

		bufInput.append(linebreak);
		// Two title lines, both set to cosmoname, separate the keywords from the atom block.
		bufInput.append(cosmoname + linebreak);
		bufInput.append(cosmoname + linebreak);
		
		// One line per atom: the symbol, then x, y and z, each followed by flag 1, so every
		// coordinate may be optimized.
		for (int i = 0; i < molecule.getAtoms().size(); i++) {
			BasicAtom atom = molecule.getAtom(i);
			bufInput.append(atom.getElement().getSymbol() + " " + atom.getPosition()[0] + " 1 " +
					atom.getPosition()[1] + " 1 " + atom.getPosition()[2] + " 1");
			bufInput.append(linebreak);
		}
		
		bw.write(bufInput.toString());
		bw.close();
		
	}


	private void writeOptimizationInputfile() throws IOException {
		inpFile = new File(inFile);
		StringBuffer bufInput = new StringBuffer();
		BufferedWriter bw = new BufferedWriter(new FileWriter(inpFile));

		// method is written verbatim as the first keyword, followed by TS for a transition-state
		// search or EF otherwise.
		bufInput.append(this.method);
		if(transitionState)
			bufInput.append(" TS");
		else
			bufInput.append(" EF");
		
		bufInput.append(" WCACOS NOINTER PREC LET DEBUG GEO-OK MMOK GNORM=0.5 MMCCROK + " + linebreak);
		bufInput.append("MMSFAOK");
		bufInput.append(" XYZ");
		if (!Float.isNaN(charge) && charge != 0)
			bufInput.append(" CHARGE=" + Math.round(charge));
		
		// When cosmo is set, WCACOS appears twice on the keyword line.
		if(cosmo)
			bufInput.append(" WCACOS EPS=78.4 CRSDEF");
		if(uhf)
			bufInput.append(" UHF");

		bufInput.append(linebreak);
		bufInput.append(cosmoname + linebreak);
		bufInput.append(cosmoname + linebreak);
		
		for (int i = 0; i < molecule.getAtoms().size(); i++) {
			BasicAtom atom = molecule.getAtoms().get(i);

			// With moveOnlySelected, selected atoms get flag 1 and all others flag 0 so they stay
			// fixed; without it every atom gets 1.
			if (!moveOnlySelected || atom.isSelected())
				bufInput.append(atom.getElement().getSymbol() + " " + atom.getPosition()[0] + " 1 " + atom.getPosition()[1] + " 1 " + atom.getPosition()[2] + " 1");
			else
				if (moveOnlySelected && !atom.isSelected())
					bufInput.append(atom.getElement().getSymbol() + " " + atom.getPosition()[0] + " 0 " + atom.getPosition()[1] + " 0 " + atom.getPosition()[2] + " 0");
					
			bufInput.append(linebreak);
		}

		bw.write(bufInput.toString());
		bw.close();

	}
	
	/**
	 * Blocks until the binary exits and returns the final geometry, or null when outFile was not
	 * written; ready is set in both cases. Exceptions from the stderr check or from parsing
	 * propagate to the caller.
	 */
	public String startJob(String mopacPath) throws Exception {
		
		String mopacBinaryPath = mopacPath;
		
		// On any platform whose separator is not /, .exe is appended unless already present, e.g.
		// mopac becomes mopac.exe.
		if(!System.getProperty("file.separator").equals("/") && !mopacBinaryPath.endsWith(".exe"))
			mopacBinaryPath += ".exe";
		
		String execString = new File(mopacBinaryPath).getAbsolutePath();
		
		List<String> myParams = new ArrayList<String>();
		myParams.add(execString);
		myParams.add(inpFile.getPath());
				
		ProcessBuilder pb = new ProcessBuilder(myParams);
		pb = pb.directory(inpFile.getParentFile());
		process = pb.start();
		// Stdout is read to its end before waitFor, so the child does not block on a full output
		// pipe; if setProcessReader throws, waitFor and the exit-code check are skipped.
		setProcessReader(process);
		
		try {
			process.waitFor();
		} catch (InterruptedException ie) {
			CbLog.getErrorLogger().log(Level.WARNING, ie.getMessage(), ie);
		}
		// A non-zero exit code only flags runError; parsing still proceeds on whatever output
		// exists.
		if (process.exitValue() != 0) {
			setRunError(true);
		}
		
		this.deleteFiles = false;
		
		if (deleteFiles) {
			deleteFiles();
			if (!new File(outFile).exists()) {
				this.ready = true;
				return null;
			} else {
				return getCoordString();
			}
		} else {
			if (!new File(outFile).exists()) {
				this.ready = true;
				return null;
			} else {
				this.ready = true;
				return getCoordString();
			}
		}
	}
	
	
	/**
	 * startJob runs on a worker thread while a daemon timer runs the poll task every second, first
	 * after one second. When the worker is gone, the poll task fires fileChanged, which stops the
	 * timer and sets ready, so callers can poll isReady and isRunError.
	 */
	public void startCalculation(MultipleJob job, String mopacPath) {
		
		try {
			this.job = job;
			threadMopac = new Thread(new MopacThread(mopacPath));
			threadMopac.start();
			// Both this job and the given MultipleJob are registered as listeners for the finish
			// event.
			readOutputTask = new MopacReadOutputThread(new File(outFile), this, job, threadMopac);
			timer = new Timer(true);
			timer.scheduleAtFixedRate(readOutputTask, 1000, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			setRunError(true);
			JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_X") + e.getMessage());
		}
	}
	
	
	/**
	 * Has no effect until startJob has started a process.
	 */
	public void stopJob() {
		if (process != null)
			process.destroy();
	}
	
	
	@Override
	public void fileChanged(OutEvent oe) {
		// Cancelling the timer stops further polls from the poll task, and purge drops the
		// cancelled task from the timer queue.
		this.timer.cancel();
		this.timer.purge();
		ready = true;
	}
	
	
	/**
	 * 
	 * @return Job specific endcoordinates
	 * @throws IOException
	 */
	public String getCoordString() throws IOException {
		String ret = "";
		BufferedReader br = new BufferedReader(new FileReader(outFile));
		StringBuffer coords = new StringBuffer();
		String line = "";
		boolean readCoords = false;
		try {
			while ((line = br.readLine()) != null) {
				if (readCoords) {
					// Tokens 1, 3 and 5 are taken as x, y and z and token 0 as the symbol, and
					// each coordinate is divided by CbPhysicalConstants.BOHR. Rows with fewer than
					// six tokens are skipped, and collection runs to the end of the file.
					String[] tokens = line.trim().split(" +");
					if (tokens.length > 5)
						coords.append(Double.parseDouble(tokens[1])
								/ CbPhysicalConstants.BOHR
								+ " "
								+ Double.parseDouble(tokens[3])
								/ CbPhysicalConstants.BOHR
								+ " "
								+ Double.parseDouble(tokens[5])
								/ CbPhysicalConstants.BOHR + " " + tokens[0] + "\n");
				}
				
				// The four lines after the marker are skipped as header lines; collection starts
				// on the fifth.
				if (line.indexOf("FINAL GEOMETRY OBTAINED") != -1) {
					br.readLine();
					br.readLine();
					br.readLine();
					br.readLine();
					readCoords = true;
					continue;
				}
				
				// Getting the energy
				if (line.indexOf("HEAT OF FORMATION") != -1) {
					// Each match overwrites energy, so the last such line wins, e.g. a line ending
					// in = -12.345 KCAL/MOL gives -12.345. A line with no number leaves energy
					// unchanged.
					Matcher m = pNumber.matcher(line);
					if (m.find())
						this.energy = Double.parseDouble(line.substring(m.start(), m.end()));
				}
			}
		} catch (NumberFormatException e) {
			// A non-numeric coordinate token is reported as an IOException that names the line it
			// came from.
			throw new IOException("MOPAC reader cannot read line : " + line + "\n" + e.getMessage());
		} catch (IOException e) {
			throw e;
		} finally {
			br.close();
		}
		
		ret = coords.toString();
		return ret;
	}

			
	/**
	 * Deletes all files in this folder except fileOriginalOut and fileDetailsOut.
	 * Also the original outputfiles (FOR006, FOR011) are renamed.
	 */
	private void deleteFiles() {
		boolean nameChanged;
		File[] mopacFiles = new File(inFile).getParentFile().listFiles();
		
		int size = mopacFiles.length;
		// Matching is by substring, so any name containing FOR011 or FOR006 survives, except names
		// containing SHUTDOWN, which are always deleted.
		for (int i = size - 1; i > -1; i--) {
			if ((mopacFiles[i].getName().indexOf(fileOriginalOut) == -1 && 
					mopacFiles[i].getName().indexOf(fileDetailsOut) == -1) ||
					mopacFiles[i].getName().indexOf("SHUTDOWN") != -1) {
				mopacFiles[i].delete();
			} else {
				if (mopacFiles[i].getName().indexOf(fileOriginalOut) != -1) {
					nameChanged = false;

					// A FOR011 file becomes mopac.out, or mopac2.out when mopac.out already
					// exists; outFile follows the rename only if renameTo succeeds.
					if (mopacFiles[i].getName().indexOf(fileOriginalOut) != -1 && !fileOut.exists()) {
						try {
							nameChanged = mopacFiles[i].renameTo(fileOut);
						} catch (Exception e) {
							CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
						}
						if (nameChanged)
							outFile = fileOut.getPath();
					} else {
						if (mopacFiles[i].getName().indexOf(fileOriginalOut) != -1) {
							try {
								nameChanged = mopacFiles[i].renameTo(file2Out);
							} catch (Exception e) {
								CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
							}
							if (nameChanged)
								outFile = file2Out.getPath();
						}
					}
					continue;
				} else if (mopacFiles[i].getName().indexOf(fileDetailsOut) != -1) {
					nameChanged = false;
					
					// An existing mopacDetails.out is deleted first so that the newest FOR006
					// replaces it.
					if (!fileDetOut.exists()) {
						try {
							nameChanged = mopacFiles[i].renameTo(fileDetOut);
						} catch (Exception e) {
							CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
						}
						if (nameChanged)
							fileDetailsOut = fileDetOut.getPath();
					} else {
						fileDetOut.delete();
						try {
							nameChanged = mopacFiles[i].renameTo(fileDetOut);
						} catch (Exception e) {
							CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
						}
						if (nameChanged)
							fileDetailsOut = fileDetOut.getPath();
					}
				} 
			}
		}
	}
	
	
	
	/**
	 * Scans fileOut: a line such as Overall Koh : 1.23E-12 cm yields 1.23E-12, the text after the
	 * colon up to the character before cm. The first Half-Life line supplies the value up to days,
	 * e.g. Half-Life : 3.5 days gives 3.5, and ends the scan.
	 */
	private void parseMOOHData() throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fileOut));
		String line;
		try {
			while ((line = br.readLine()) != null) {
				if (line.indexOf("Overall Koh") != -1) {
					setOverallKoh(line.substring(line.indexOf(":") + 1, line.indexOf("cm") - 1).trim());
					continue;
				} else if (line.indexOf("Half-Life") != -1) {
					setHalfLife(line.substring(line.indexOf(":") + 1, line.indexOf("days")).trim());
					break;
				}
			}
		} catch (IOException e) {
			System.err.println("MOPAC-Job Error in parse MOOH: " + e.getMessage());
			if (e instanceof IOException)
				throw e;
		} finally {
			br.close();
		}
	}
	
	
	
	
	public StringBuffer getSbError() {
		return sbError;
	}

	public void setSbError(StringBuffer sbError) {
		this.sbError = sbError;
	}
	
	public File getOutputFile() {
		return this.fileOut;
	}

	public StringBuffer getSbOutput() {
		return sbOutput;
	}


	public void setSbOutput(StringBuffer sbOutput) {
		this.sbOutput = sbOutput;
	}


	public boolean isRunError() {
		return runError;
	}
	
	public void setRunError(boolean runError) {
		this.runError = runError;
	}
	
	
	public boolean isReady() {
		return ready;
	}

	
	/**
	 * Reads stdout to its end while stderr is read on its own thread. Any non-empty stderr is
	 * saved as mopacError.output next to fileOut.
	 */
	private void setProcessReader(Process subProcess) throws IOException {
		sbOutput = new StringBuffer();
		BufferedReader bin = new BufferedReader(new InputStreamReader(subProcess.getInputStream()));
		BufferedReader bine = new BufferedReader(new InputStreamReader(subProcess.getErrorStream()));
		try {
			String s;
			ErrorStreamReader errorReader = new ErrorStreamReader(bine);
			while ((s = bin.readLine()) != null) {
				sbOutput.append(s + "\n");
			}
			// A stderr line without FORTRAN STOP flags runError, unless sbError already contains
			// error from an earlier line.
			sbError = new StringBuffer();
			for (String s1 : errorReader.getLines()) {
				if (s1.indexOf("FORTRAN STOP") == -1 && sbError.indexOf("error") == -1)
					setRunError(true);
				sbError.append(s1 + "\n");
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			bin.close();
			bine.close();
		}

		if (sbError.toString().trim().length() > 0 &&
				fileOut.getParentFile().exists()) {
			FileWriter writer = new FileWriter
			(new File(fileOut.getParent() + File.separator + "mopacError.output"));
			if (sbError.toString().length() > 0) {
				writer.write(sbError.toString());
			}
			writer.flush();
			writer.close();
		}

		// Non-blank stderr ends in an IOException unless it mentions error or FORTRAN STOP and its
		// trimmed length is at most 14, which is FORTRAN STOP plus 2. For example, stderr of just
		// FORTRAN STOP (12 characters) passes, while any longer text sets runError and throws.
		if (sbError.toString().trim().length() > 0) {
			if (sbError.indexOf("error") != -1 ||
					sbError.indexOf("FORTRAN STOP") != -1) {
				if (sbError.toString().trim().length() <= "FORTRAN STOP".length()+2)
					 ;
				else {
					setRunError(true);
					throw new IOException(	sbError.toString());
				}
			} else {
				setRunError(true);
				throw new IOException(	sbError.toString());
			}
		}
	}
	
	
	public String getFileDetailsOut() {
		return this.fileDetailsOut;
	}
	
	
	public double getEnergy() {
		return energy;
	}

	
	/**
	 * Returns an empty string rather than null when parseMOOHData found no Half-Life line.
	 */
	public String getHalfLife() {
		if (halfLife != null)
			return halfLife;
		else
			return "";
	}

	
	public void setHalfLife(String halfLife) {
		this.halfLife = halfLife;
	}

	
	/**
	 * Returns an empty string rather than null when no Overall Koh line was parsed.
	 */
	public String getOverallKoh() {
		if (overallKoh != null)
			return overallKoh;
		else
			return "";
	}

	
	public void setOverallKoh(String overallKoh) {
		this.overallKoh = overallKoh;
	}

		
	/**
	 * For example, method AM1 with cosmo and charge -1 gives MopacJob : AM1; Geometry
	 * optimization; Cosmo; Charge: -1.0.
	 */
	public String getInfoString() {
		
		StringBuilder  sbInfos = new StringBuilder();
		sbInfos.append("MopacJob").append(" : ");
		sbInfos.append(method).append("; ");
		sbInfos.append(transitionState ? "Transition State Search" : "Geometry optimization").append("; ");
		sbInfos.append(cosmo ? "Cosmo; " : "");
		sbInfos.append(uhf ? "UHF; " : "");
		sbInfos.append("Charge: ").append(charge);
		return sbInfos.toString();
	}
	
	
	/**
	 * Worker body for startCalculation. Failures from startJob are shown in a dialog, and runError
	 * is set only when a job is attached.
	 */
	class MopacThread implements Runnable {
		private String mopacPath;
		public MopacThread(String mopacPath) {
			this.mopacPath = mopacPath;
		}
		@Override
		public void run() {
			try {
				startJob(mopacPath);
			} catch (Exception ioe) {
				if (job != null) {
					setRunError(true);
					JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_MOPAC_FAILED_TO_RUN") + ioe.getMessage());
				} else {
					JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_X") + ioe.getMessage());
				}
			}
		}
	}


}
