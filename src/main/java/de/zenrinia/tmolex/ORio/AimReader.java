package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmovis.concrete.ACP;
import de.zenrinia.cosmovis.concrete.AIM;
import de.zenrinia.cosmovis.concrete.BCP;
import de.zenrinia.cosmovis.concrete.CCP;
import de.zenrinia.cosmovis.concrete.CriticalPoints;
import de.zenrinia.cosmovis.concrete.RCP;
import de.zenrinia.cosmovis.geo.EigVals3Df;
import de.zenrinia.cosmovis.geo.PathLine;
import de.zenrinia.cosmovis.geo.Point3Df;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

/**
 * The class AimReader reads the generated file 'molgraph' which containes the 
 * structure information of an AIM calculation.
 * This means it is able to read the critcal points, the critical paths 
 * and the grid points which are used to plot the paths.  
 * <br /><br />
 * The parsing of the data can be started with 
 * {@link #read()} and afterwards the 
 * {@link AIM} can be received by {@link #getAim()}.
 * 
 */
public class AimReader {

	/**
	 * Kind indices passed to aim.getNextIDFor whenever a new critical point of that kind is
	 * created.
	 */
	private final int INDEX_FOR_ACP = 1;
	private final int INDEX_FOR_BCP = 2;
	private final int INDEX_FOR_RCP = 3;
	private final int INDEX_FOR_CCP = 4;
	private final String KEY_ACP = "acp";
	private final String KEY_BCP = "bcp";
	private final String KEY_CCP = "ccp";
	private final String KEY_RCP = "rcp";
	private final String KEY_COORDS = "coords:";
	private final String KEY_EIGVALS = "eigvals:";
	private final String KEY_GENERGY = "Genergy:";
	private final String KEY_DENSITY = "density:";
	private final String KEY_LAPLACE = "laplace:";
	private final String KEY_GD = "G/D:";
	private final String KEY_KD = "K/D:";
	private final String KEY_END = "$end";
	private final String KEY_LEN = "len:";
	private final String KEY_PATH = "path:";
	private final String KEY_PATH_END = "pathend:";
	private final String KEY_START = "$molgraph";
	
	//File for parsing
	private File molgraphFile;
	
	//Buffer string
	private String line;
	
	/**
	 * Replaced at every "$molgraph" line, and stays null if the file is missing or has no such
	 * line.
	 */
	private AIM aim; 
	private CriticalPoints criticalPoint;
	private PathLine pathLine;
	
	/**
	 * Signal which shows if the actual reading process started
	 */
	private boolean startRead = false;
	
	/**
	 * Line counter used in error messages
	 */
	private int cnt;
	
	/**
	 * Remaining grid points of the current path. It is set from the "len:" value, decremented per
	 * point line, and must be 0 when "pathend:" arrives.
	 */
	private int cnt_path;
	
	/**
	 * Number of the last read atom critical point
	 */
	private Integer no;
	
	/**
	 * Status of the reader
	 */
	private String status;

	/**
	 * The constructor requires the working directory of the actual job
	 * and does not need any other parameter.
	 * 
	 * @param workingDir	The working directory as {@link File}
	 */
	public AimReader(File workingDir) {
		startRead = false;
		cnt = 0;
		cnt_path = 0;
		status = "";
		molgraphFile = new File(workingDir.getAbsolutePath() + File.separator + "molgraph");
	}

	/**
	 * Parses the 'molgraph' file, if it exists.
	 * @throws IOException
	 */
	public void read() throws IOException {
		// A missing file is not an error; aim then stays null and getAim returns null.
		if(molgraphFile.exists()) {
			BufferedReader br = new BufferedReader(new FileReader(molgraphFile));
			try {
				while ((line = br.readLine()) != null) {
					// Counted before blank lines are skipped, so cnt matches the file's line
					// number in error messages.
					cnt++;
					line = line.trim();
					if(line.isEmpty())
						continue;
					
					// Only lines between "$molgraph" and "$end" are parsed. A second "$molgraph"
					// starts a fresh AIM and drops the earlier one.
					if(line.startsWith(KEY_START)) {
						startRead = true;
						aim = new AIM();
					} else if(line.startsWith(KEY_END)) {
						startRead = false;
					} else if(startRead) {
						parseLine(line);
					}
				}
			} finally {
				br.close();
			}
		}
	}
	
	
	/**
	 * Parses one trimmed line inside the molgraph block. A header ("acp 1", "bcp", ...) creates a
	 * critical point, and the following property and path lines fill it, so coords must come
	 * before any path of that point.
	 */
	private void parseLine(String line) throws IOException {
		int tempID = -1;
		/*
		 * acp 1
			coords:      8.30500234E+00      4.69607281E+00      7.89763512E+00
			eigvals:    -6.715747E-01       6.043822E-01       8.148450E-01
			Genergy:   9.4527E-03
			density:   1.1067E-03
			laplace:   8.0822E-02
			G/D:     62.3396885
			K/D:     -3.392741732403104
		 */
		if(line.startsWith(KEY_ACP) && status.isEmpty()) {
			tempID = aim.getNextIDFor(INDEX_FOR_ACP);
			criticalPoint = new ACP(tempID);
			// ACP headers must carry an integer, e.g. "acp 1" gives no = 1; otherwise an
			// IOException is thrown.
			no = JHelper.getFirstIntegerFromString(line);
			if(no == null)
				throw new IOException("MESS_PARSING_ERROR" + cnt + "\n" + line);
			aim.addACP((ACP) criticalPoint);
			// Until a property line clears status, further header lines are not taken as new
			// critical points.
			status = KEY_ACP;
		} else if(line.startsWith(KEY_BCP) && status.isEmpty()) {
			tempID = aim.getNextIDFor(INDEX_FOR_BCP);
			criticalPoint = new BCP(tempID);
			aim.addCriticalPoint((BCP) criticalPoint);
			status = KEY_BCP;
		} else if(line.startsWith(KEY_CCP) && status.isEmpty()) {
			tempID = aim.getNextIDFor(INDEX_FOR_CCP);
			criticalPoint = new CCP(tempID);
			aim.addCriticalPoint((CCP) criticalPoint);
			status = KEY_CCP;
		} else if(line.startsWith(KEY_RCP) && status.isEmpty()) {
			tempID = aim.getNextIDFor(INDEX_FOR_RCP);
			criticalPoint = new RCP(tempID);
			aim.addCriticalPoint((RCP) criticalPoint);
			status = KEY_RCP;
		} else if(line.startsWith(KEY_COORDS)) {
			criticalPoint.setCoordinate(getPointFor(KEY_COORDS, line));
			status = "";
		} else if(line.startsWith(KEY_EIGVALS)) {
			criticalPoint.setEigvals(getEigValsFor(KEY_EIGVALS, line));
			status = "";
		} else if(line.startsWith(KEY_GENERGY)) {
			criticalPoint.setGenergy(getValueForKey(KEY_GENERGY, line));
			status = "";
		} else if(line.startsWith(KEY_DENSITY)) {
			criticalPoint.setDensity(getValueForKey(KEY_DENSITY, line));
			status = "";
		} else if(line.startsWith(KEY_LAPLACE)) {
			criticalPoint.setLaplacian(getValueForKey(KEY_LAPLACE, line));
			status = "";
		} else if(line.startsWith(KEY_GD)) {
			criticalPoint.setGD(getValueForKey(KEY_GD, line));
			status = "";
		} else if(line.startsWith(KEY_KD)) {
			criticalPoint.setKD(getValueForKey(KEY_KD, line));
			status = "";
		} else if(line.startsWith(KEY_PATH)) {
			// The length is the first integer after "len:", and the path number is the first
			// integer of the whole line, so a "len:" is required.
			cnt_path = JHelper.getFirstIntegerFromString(line.substring(line.indexOf(KEY_LEN)));
			// Paths start at the current critical point's coordinate, which is already in
			// Angstrom.
			pathLine = new PathLine(criticalPoint.getCoordinate());
			pathLine.setNo(JHelper.getFirstIntegerFromString(line));
		} else if(line.startsWith(KEY_PATH_END)) {
			// Exactly "len" unkeyed point lines must come before "pathend:", and fewer raise an
			// IOException. The end point is appended last.
			if(cnt_path == 0) {
				pathLine.addNextPoint(getPointFor(KEY_PATH_END, line));
				criticalPoint.addPathLine(pathLine);
			} else {
				throw new IOException("MESS_PARSING_ERROR" + cnt + " " + KEY_PATH_END + " " + KEY_LEN + cnt_path + "\n" + line);
			}
		} else if(cnt_path > 0) {
			// Unkeyed lines count as path points only while cnt_path > 0; otherwise they are
			// ignored.
			pathLine.addNextPoint(getPointFor("", line));
			cnt_path--;
		}
	}

	/**
	 * Expects exactly three numbers after the key; an empty key means the whole line is the point.
	 */
	private Point3Df getPointFor(String key, String line) throws IOException {
		//ACP, BCP, ...
		Double dValue = null;
		double[] point = new double[3];
		// key.length()+1 also skips one character after the key, and trim removes the remaining
		// whitespace.
		String values = line.substring((key.length() > 0 ? key.length() + 1 : 0)).trim();
		String[] arrVal = values.split("\\s+");
		//Gather Coords
		if(arrVal.length == 3) {
			for(int i = 0; i < arrVal.length;i++) {
				// Values are read in bohr and converted to Angstrom, e.g. 8.30500234 becomes about
				// 4.3948.
				dValue = JHelper.getDoubleFromString(arrVal[i]);
				if(dValue != null) {
					// Bohr to Angstrom
					point[i] = dValue*CbPhysicalConstants.BOHR;
				} else 
					throw new IOException("MESS_PARSING_ERROR" + cnt + "\n" + line);
			}
		} else 
			throw new IOException("MESS_PARSING_ERROR" + cnt + " " + KEY_COORDS + " " + arrVal.length + "\n" + line);
		return new Point3Df(point);
	}

	/**
	 * Same layout as getPointFor, but values are stored as read, without unit conversion.
	 */
	private EigVals3Df getEigValsFor(String key, String line) throws IOException {
		Float fValue = Float.NaN;
		float[] eigValues = new float[3];
		String values = line.substring((key.length() > 0 ? key.length() + 1 : 0)).trim();
		String[] arrVal = values.split("\\s+");
		//Gather EigenValues
		if(arrVal.length == 3) {
			for(int i = 0; i < arrVal.length;i++) {
				fValue = Float.parseFloat(arrVal[i]);
				if(fValue != null) {
					eigValues[i] = fValue;
				} else 
					throw new IOException("MESS_PARSING_ERROR" + cnt + "\n" + line);
			}
		} else 
			throw new IOException("MESS_PARSING_ERROR" + cnt + " " + KEY_EIGVALS + " " + arrVal.length + "\n" + line);
		return new EigVals3Df(eigValues);
	}
	
	/**
	 * Only the first token after the key is used; trailing tokens are ignored.
	 */
	private float getValueForKey(String key, String line) throws IOException {
		Float fValue = Float.NaN;
		
		String values = line.substring((key.length() > 0 ? key.length() + 1 : 0)).trim();
		String[] arrVal = values.split("\\s+");
		fValue = Float.parseFloat(arrVal[0]);
		if(fValue == null) {
			throw new IOException("MESS_PARSING_ERROR" + cnt + "\n" + line);
		}
		
		return fValue;
	}
	
	/**
	 * Returns the parsed critical points
	 * @return The critical points as {@link AIM}
	 */
	public AIM getAim() {
		return aim;
	}
}
