package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Holds the MOs of one SCF result with their occupations, spins and frozen flags; the occupation
 * mode (1 or 2) decides how much each entry can hold.
 */
public class SCFMOList implements Cloneable {

	/**
	 * <a name="NONEFROZEN">Constant indicating that there are no frozen MOs
	 */
	public static final double NONEFROZEN = -9.99999999E08;

	/**
	 * position of the highest frozen MO
	 */
	private double freezingPoint = NONEFROZEN;
	/**
	 * orbital occupation (1=uhf, 2=rhf)
	 */
	private int occupation = 2;
	/**
	 * list containing all MOs; when a MO is added to the SCFMOList, it is added
	 * to the end of this list
	 */
	private ArrayList<SCFMO> moList = new ArrayList<SCFMO>();
	/**
	 * total spin of all electrons
	 */
	private double nrOfUnpairedElectrons = 0.0;
	/**
	 * @serial {@link #setNeutralNrOfElectrons setNeutralNrOfElectrons()}
	 */
	private int nrOfElectrons;

	/**
	 * Filled in only by detectHumoLumoIndex: number of entries counted as occupied; cntLUMOentries
	 * counts the empty ones.
	 */
	private int cntHOMOentries = 0;

	private int cntLUMOentries = 0;

	/**
	 * One past the list index of the last occupied entry, set by detectHumoLumoIndex; it is 1 when
	 * nothing is occupied.
	 */
	private int homoLumoIndex;

	/**
	 * Indexed by spin + 1, so spin -1 gives "b", 0 gives "ab" and +1 gives "a"; any other spin is
	 * out of range.
	 */
	private static final String spinChar[] = { "b", "ab", "a" };

	/**
	 * Both formats pad to three integer digits so that the sort keys built from eigenvalues
	 * compare as strings in numeric order while the magnitude stays below 1000.
	 */
	private DecimalFormat dfm = new DecimalFormat("000.###########");

	private DecimalFormat dfp = new DecimalFormat("+000.###########");

	// -- Control Data Set --
	// -- methods controlling MO list --
	public void addSCFMO(SCFMO newMO) {
		moList.add(newMO);
	}

	public void setMOlist(ArrayList<SCFMO> moList) {
		// Stores the caller's list itself, so later changes on either side are seen by both.
		this.moList = moList;
	}

	/**
	 * sets the neutral number of electrons
	 */
	public void setNeutralNrOfElectrons(int nrEl) {
		nrOfElectrons = nrEl;
	}

	/**
	 * gets the number of electrons summed over the MO occupations
	 * 
	 * @return nr of electrons (or -1 if list is empty)
	 */
	public int getNrOfElectrons() {
		double occ = 0;
		for (int i = 0; i < moList.size(); i++) {
			SCFMO mo = moList.get(i);
			occ += mo.getOccupation();
		}
		// The small offset keeps a float sum such as 9.99999 from truncating to 9.
		int retval = (int) (occ + 0.0001);
		if (moList.size() == 0) {
			retval = -1;
		}
		return retval;
	}

	public int getNrOfMOs() {
		return moList.size();
	}

	public ArrayList<SCFMO> getListOfMOs() {
		return moList;
	}

	/**
	 * Spin-0 entries go into the result for any requested spin. Entries are grouped by symmetry
	 * label and keep list order within each group.
	 */
	public Hashtable getMOsByRep(int spin) {
		Hashtable moTable = new Hashtable();
		for (int i = 0; i < moList.size(); i++) {
			SCFMO mo = moList.get(i);
			if (mo.getSpin() == 0 || mo.getSpin() == spin) {
				String repString = mo.getSymmetry();
				if (moTable.get(repString) == null) {
					ArrayList repList = new ArrayList();
					repList.add(mo);
					moTable.put(repString, repList);
				} else {
					((ArrayList) moTable.get(repString)).add(mo);
				}
			}
		}
		return moTable;
	}

	/**
	 * get the occupation of scfmo's to calculate spin and stuff like that
	 * 
	 * @return (1=uhf, 2=rhf)
	 */
	public int getOccupation() {
		return occupation;
	}

	/**
	 * sets orbital occupation (1=uhf, 2=rhf)
	 */
	public void setOccupation(int occ) {
		occupation = occ;
	}

	// -- Medium Data Set --
	/**
	 * @return spin
	 */
	public double getSpin() {
		double retval = 0;
		for (int i = 0; i < moList.size(); i++) {
			SCFMO mo = moList.get(i);
			retval += mo.getSpin() * mo.getOccupation();
		}
		// Each entry adds spin times occupation; one alpha MO holding 1 electron gives 0.5.
		return 0.5 * retval;
	}

	/**
	 * This method is used to calculate the amount of mo's which are occupied.
	 * It checks only for scfmo's which are completely occupied and doesn't
	 * count singly occupied ones.
	 */
	public int getNrOfOccupiedMOs() {
		int retval = 0;
		for (int i = 0; i < moList.size(); i++) {
			SCFMO mo = moList.get(i);
			// An entry counts as full only when its truncated occupation equals occupation *
			// multiplicity, for example 4 for a doubly degenerate RHF MO.
			if ((int) mo.getOccupation() == occupation * mo.getMultiplicity()) {
				retval++;
			}
		}
		return retval;
	}

	/**
	 * This method sums up the occupation of the mo's which are partly occ.
	 */
	public int getNrOfPartlyOccupiedMOs() {
		int retval = 0;
		for (int i = 0; i < moList.size(); i++) {
			SCFMO mo = moList.get(i);
			if ((int) mo.getOccupation() < occupation * mo.getMultiplicity()) {
				// Empty entries also pass this test but add 0. Each step truncates the running sum
				// to int.
				retval += mo.getOccupation();
			}
		}
		return retval;
	}

	public int getNrOfFrozenMOs() {
		int retval = 0;
		for (int i = 0; i < moList.size(); i++) {
			if (moList.get(i).isFrozen()) {
				retval++;
			}
		}
		return retval;
	}

	public double getFreezingPoint() {
		return freezingPoint;
	}

	public void computeFreezingPoint() {
		freezingPoint = NONEFROZEN;
		for (int i = 0; i < moList.size(); i++) {
			if (moList.get(i).isFrozen()) {
				// The result is the eigenvalue of the last frozen entry in list order, so it
				// depends on the list being sorted.
				freezingPoint = moList.get(i).getEigenVal();
			} else {
				moList.get(i).setFrozen(false);
			}

		}
	}

	public void setFreezingPoint(double fp, boolean setmos) {
		if (!setmos) {
			freezingPoint = fp;
			return;
		}
		freezingPoint = fp;
		for (int i = 0; i < moList.size(); i++) {
			// The boundary is inclusive: an MO lying exactly at fp is frozen.
			if (moList.get(i).getEigenVal() <= fp) {
				moList.get(i).setFrozen(true);
			} else {
				moList.get(i).setFrozen(false);
			}
		}
	}

	public void setFrozenCore(int core) {
		if (occupation == 1) {
			// In UHF the alpha and beta MOs are separate entries, so n core orbitals span 2n
			// entries.
			core = 2 * core;
		}
		// When there are too few MOs, only a warning is logged and the frozen flags stay as they
		// were.
		if (core > moList.size()) {
			CbLog.getErrorLogger()
					.log(
							Level.WARNING,
							"Error in SCFMOList.setFrozenCore. Not enough mos!");
			CbLog.getErrorLogger().log(Level.WARNING,
					"core: " + core + " ; mos: " + moList.size());
		} else {
			for (int i = 0; i < core; i++) {
				moList.get(i).setFrozen(true);
			}
			for (int i = core; i < moList.size(); i++) {
				moList.get(i).setFrozen(false);
			}
		}
	}

	public int setOccupiedMOs(float chrg) {
		// Math.round turns a charge of 0.6 into 1. Example: 10 electrons, charge 0, RHF and no
		// degeneracy give five entries with 2 each and the rest with 0.
		int erest = nrOfElectrons - Math.round(chrg); // nr of electrons left
		for (int i = 0; i < moList.size(); i++) {
			SCFMO scfMO = moList.get(i);
			// Strict '>' lets an entry that takes exactly its capacity fall into the else branch.
			// That branch sets erest to 0, so every later entry gets 0.
			if (erest > occupation * scfMO.getMultiplicity()) {
				if (i + 1 == moList.size()) {
					// This is reached only when electrons are still left over at the last entry.
					// All entries before it have already been filled when -1 is returned.
					return -1;
				}
				erest -= occupation * scfMO.getMultiplicity();
				scfMO.setOccupation((double) occupation * scfMO.getMultiplicity());
			} else {
				scfMO.setOccupation(erest);
				erest = 0;
			}
		}
		return 0;
	}

	// -- Fine Data Set --

	public void sortMOs() {
		Collections.sort(moList);
	}

	/**
	 * switches to UHF mode
	 */
	public void setUHF() {
		if (occupation == 1) {
			return; // already set. nothing to do
		}
		occupation = 1; // set to unrestricted mode

		ArrayList<SCFMO> betaList = new ArrayList<SCFMO>();
		// calc alpha MO vector and beta MO vector in form for UHF
		for (int i = 0; i < moList.size(); i++) {
			// alpha set alpha mo
			SCFMO alphaMO = moList.get(i); // get MO
			// Occupation is halved before cloning so that the beta copy also carries half, and the
			// total electron count does not change.
			alphaMO.setOccupation(0.5 * alphaMO.getOccupation());
			alphaMO.setSpin(1); // set spin +1 for alpha
			// beta
			SCFMO betaMO = alphaMO.clone(); // clone MO for beta
			betaMO.setSpin(-1); // set spin -1 for beta
			betaList.add(betaMO);
		}
		// add beta set to MO List
		for (int i = 0; i < betaList.size(); i++) {
			moList.add(betaList.get(i));
		}
		// Sorting merges the appended beta set back in among the alpha entries.
		sortMOs(); // sort MO list
	}

	/**
	 * switch to RHF
	 * 
	 * @return 0 on success, -1 if alpha and beta eigenvalues do not match
	 */
	public int setRHF() {
		int res = 0;
		if (occupation == 2) {
			return res; // already set, nothing to do
		}
		ArrayList<SCFMO> rhfList = new ArrayList<SCFMO>();
		// calc RHF MO vector for RHF
		for (int i = 0; i < moList.size() - 1; i += 2) {
			SCFMO alphaMO = moList.get(i);
			SCFMO betaMO = moList.get(i + 1);
			// On a mismatch the method returns before the list is cleared, so the UHF state stays
			// intact.
			if (!(Math.abs(alphaMO.getEigenVal() - betaMO.getEigenVal()) < 0.000001)) {
				return -1;
			}
			SCFMO rhfMO = alphaMO.clone();
			// Only the alpha occupation is used; the beta partner is assumed to match it.
			rhfMO.setOccupation(2 * alphaMO.getOccupation());
			rhfMO.setSpin(0); // set spin 0 for rhf
			rhfList.add(rhfMO);
		}
		moList.clear();
		occupation = 2; // set to rhf mode
		for (int i = 0; i < rhfList.size(); i++) {
			moList.add(rhfList.get(i));
		}
		return res;
	}

	/**
	 * Clears the SCFMOList object for reading in the next one
	 */
	public void clear() {
		freezingPoint = NONEFROZEN;
		occupation = 2; // non-spin-polarization
		moList.clear();
		nrOfElectrons = 0;
	}

	/**
	 * Returns the number of unpaired electrons. A closed-shell system will
	 * return 0.0
	 * 
	 * @return the double the number of unpaired electrons
	 */
	public double getNrOfUnpairedElectrons() {
		if (moList.size() == 0) {// no MO, no correct unpaired electrons
			// With no MOs this returns the value last given to the setter. Otherwise 2 * spin
			// overwrites that stored value.
			return nrOfUnpairedElectrons;
		}
		nrOfUnpairedElectrons = getSpin() * 2.0;
		return nrOfUnpairedElectrons;
	}

	/**
	 * Sets the number of unpaired electrons.
	 * 
	 * @param nrOfUnpairedElectrons
	 *            the new value of unpaired electrons of this object
	 * @see #getNrOfUnpairedElectrons
	 */
	public void setNrOfUnpairedElectrons(double nrOfUnpairedElectrons) {
		this.nrOfUnpairedElectrons = nrOfUnpairedElectrons;
	}

	/**
	 * Checks if a "mos" or "alpha" file was converged still After save
	 * calculation
	 * 
	 * @param afterSave
	 *            Boolean varaible where true means check is carried out after
	 *            save.
	 * @param directory
	 *            the directory where the file resides
	 * @param uhf
	 *            boolean telling if we use UHF
	 * @return true if the file was successfully converged and false if
	 *         otherwise.
	 * @exception IOException
	 *                if an error occurred
	 */
	public boolean checkConvMos(boolean afterSave, File directory, boolean uhf,
			boolean twoComponent) throws IOException {
		// An empty criterion checks only that the file is marked as converged.
		return checkConvMos(afterSave, directory, uhf, "", twoComponent);
	}// -- end of method --

	/**
	 * Checks if a "mos" or "alpha" file was converged still After save
	 * calculation
	 * 
	 * @param afterSave
	 *            Boolean varaible where true means check is carried out after
	 *            save.
	 * @param directory
	 *            the directory where the file resides
	 * @param uhf
	 *            boolean telling if we use UHF
	 * @param scfConv
	 *            String containing the last convergence criteria
	 * @return true if the file was successfully converged and false if
	 *         otherwise.
	 * @exception IOException
	 *                if an error occurred
	 */
	public boolean checkConvMos(boolean afterSave, File directory, boolean uhf,
			String scfConv, boolean twoComponent) throws IOException {	
		File fileToRead;
		// The two-component file takes precedence over the UHF choice.
		if (twoComponent) {
			fileToRead = new File(directory.getPath() + File.separator
					+ "spinor.i");
		}
		else if (uhf) {
			fileToRead = new File(directory.getPath() + File.separator
					+ "alpha"); // checks if file is there
		} else {
			fileToRead = new File(directory.getPath() + File.separator + "mos"); // checks if
																// file is
																// there
		}

		BufferedReader br = null;
		br = new BufferedReader(new FileReader(fileToRead));
		String firstLine = br.readLine();
		br.close();
		if (firstLine == null) {
			return false;
		}
		// Splits on runs of spaces; the first line must contain at least two tokens. A line that
		// starts with a space makes tokens[0] empty.
		String[] tokens = firstLine.split(" +");

		if (scfConv != null && scfConv.length() > 0) {
			// The "scfconv" prefix test ignores case, but the search for the criterion text is
			// case-sensitive.
			if (tokens[1].toLowerCase().startsWith("scfconv")
					&& tokens[1].indexOf(scfConv) != -1) {
				return true;
			} else {
				return false;
			}
		} else {
			if (tokens[1].toLowerCase().startsWith("scfconv")) {
				return true;
			} else {
				return false;
			}
		}
	}// -- end of method --

	/**
	 * get the HOMO LUMO gap
	 * 
	 * @return a double with the value of the HOMO LUMO gap
	 */
	public double getHomoLumogap() {
		double result = 0.0;
		double oldEigen = 0.0;
		double newEigen = 0.0;
		double lumo = 0.0;
		double homo = 0.0;

		boolean firstTime = true;

		for (int i = 0; i < moList.size(); i++) {
			SCFMO scfMO = moList.get(i);
			newEigen = scfMO.getEigenVal();
			// The first empty entry in list order is the LUMO, and the entry just before it is the
			// HOMO. Occupied entries found later override the HOMO.
			if (scfMO.getOccupation() == 0.0 && firstTime) {
				// LUMO
				lumo = newEigen;
				homo = oldEigen;
				firstTime = false;
			}
			if (scfMO.getOccupation() != 0.0 && firstTime == false) {
				homo = newEigen;
			}
			oldEigen = newEigen;
		}

		// The result is (LUMO - HOMO) in eV: a HOMO at -0.3 and a LUMO at -0.1 give 0.2 * 27.2114
		// = 5.44 eV. It is 0 when no entry is empty.
		result = -(homo - lumo) * 27.21138450; // 1 a.u. = 27.21138450 eV
		return result;
	}

	public void detectHumoLumoIndex() {

		TreeMap<String, Integer> homoList = new TreeMap<String, Integer>();
		TreeMap<String, Integer> lumoList = new TreeMap<String, Integer>();

		homoLumoIndex = 0;
		for (int i = 0; i < moList.size(); i++) {
			SCFMO scfmo = moList.get(i);
			// Occupations below 1e-4 in magnitude count as empty.
			if (Math.abs(scfmo.getOccupation()) < Math.pow(10, -4)) {
				// lumo
				lumoList.put((scfmo.getEigenVal() < 0 ? "0"
						+ dfp.format(1000d + scfmo.getEigenVal()) : "1" + dfp
						.format(scfmo.getEigenVal())) + "-"
						+ (scfmo.getSpin() < 0 ? "b" : "a") + i, i);
			} else {
				// homo
				homoList.put((scfmo.getEigenVal() < 0 ? dfm.format(scfmo
						.getEigenVal()) : dfp.format(1000 - scfmo.getEigenVal()))
						+ "-" + (scfmo.getSpin() < 0 ? "1b" : "2a")
						+ (moList.size() - i), i);
				homoLumoIndex = i;
			}
		}
		homoLumoIndex++;

		Iterator<Map.Entry<String, Integer>> it = homoList.entrySet()
				.iterator();
		int n = 0;
		while (it.hasNext()) {
			Map.Entry<String, Integer> entry = it.next();
			SCFMO scfmo = moList.get(entry.getValue().intValue());
			if (n == 0) {
				scfmo.setHomoLumoIndex("HOMO");
			} else {
				scfmo.setHomoLumoIndex("HOMO - " + n);
			}
			n++;
		}

		Iterator<Map.Entry<String, Integer>> it1 = lumoList.entrySet()
				.iterator();
		n = 0;
		while (it1.hasNext()) {
			Map.Entry<String, Integer> entry = it1.next();
			SCFMO scfmo = moList.get(entry.getValue().intValue());
			if (n == 0) {
				scfmo.setHomoLumoIndex("LUMO");
			} else {
				scfmo.setHomoLumoIndex("LUMO + " + n);
			}
			n++;
		}
		cntHOMOentries = homoList.size();
		cntLUMOentries = lumoList.size();
	}

	public SCFMO getMo(int i) {
		return moList.get(i);
	}

	public SCFMOList clone() {

		SCFMOList clonedSCFMOList;
		try {
			clonedSCFMOList = (SCFMOList) super.clone();

			clonedSCFMOList.moList = new ArrayList<SCFMO>();
			for (SCFMO scfmo : this.moList) {

				clonedSCFMOList.moList.add(scfmo.clone());

			}

		} catch (CloneNotSupportedException ce) {
			CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
			throw new InternalError();
		}

		return clonedSCFMOList;
	}

	public int getCntHOMOentries() {
		return cntHOMOentries;
	}

	public int getCntLUMOentries() {
		return cntLUMOentries;
	}

	public int getHomoLumoIndex() {
		return homoLumoIndex;
	}

	public void checkPlotsCalculated(File workingDirectory, boolean bUhf,
			ArrayList<File> additionalFiles) {

		if (workingDirectory != null) {

			String path = workingDirectory.getPath() + File.separator;

			// Expected file names are symIndex + symmetry, then the component number 1..deg for
			// degenerate MOs, then "_" + spin in UHF. A "_q" suffix marks a quick plot, and the
			// extensions .plv, .plt and .dtx are all checked. Example: "2" + "a1", alpha, UHF
			// gives "2a1_a.plv".
			for (int i = 0; i < getNrOfMOs(); i++) {
				boolean isThere = false;
				boolean isHighResolution = false;

				int deg = getMo(i).getMultiplicity();
				String symmetry = getMo(i).getSymIndex()
						+ getMo(i).getSymmetry();
				if (!System.getProperty("file.separator").equals("/")) {
					// Replaces '"' with 'q' in file names when the file separator is not '/'.
					symmetry = symmetry.replaceAll("\"", "q");
				}

				String spin = spinChar[getMo(i).getSpin() + 1];

				if (deg > 1) {

					for (int u = 1; u <= deg; u++) {

						if (bUhf) {
							File checkFile = new File(path + symmetry + u + "_"
									+ spin + ".plv");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasFinePlot(true);
								// Each matched file is removed from additionalFiles, so the
								// caller's list ends up holding only the files that belong to no
								// MO.
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							checkFile = new File(path + symmetry + u + "_"
									+ spin + "_q.plv");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasQuickPlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							// plt
							checkFile = new File(path + symmetry + u + "_"
									+ spin + ".plt");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasFinePlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							checkFile = new File(path + symmetry + u + "_"
									+ spin + "_q.plt");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasQuickPlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							// dtx
							checkFile = new File(path + symmetry + u + "_"
									+ spin + ".dtx");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasFinePlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							checkFile = new File(path + symmetry + u + "_"
									+ spin + "_q.dtx");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasQuickPlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

						} else { // not uhf

							File checkFile = new File(path + symmetry + u
									+ ".plv");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasFinePlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							checkFile = new File(path + symmetry + u + "_q.plv");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasQuickPlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							checkFile = new File(path + symmetry + u + ".plt");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasFinePlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							checkFile = new File(path + symmetry + u
									+ "_q.plt");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasQuickPlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							// dtx
							checkFile = new File(path + symmetry + u + ".dtx");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasFinePlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

							checkFile = new File(path + symmetry + u
									+ "_q.dtx");

							if (checkFile.exists()) {

								isThere = true;
								getMo(i).setHasQuickPlot(true);
								if (additionalFiles.contains(checkFile)) {
									additionalFiles.remove(checkFile);
								}
							}

						}

					}

				} else { // not degenerate

					if (bUhf) {

						File checkFile = new File(path + symmetry + "_" + spin
								+ ".plv");

						if (checkFile.exists()) {

							getMo(i).setHasFinePlot(true);
							isThere = true;
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						checkFile = new File(path + symmetry + "_" + spin
								+ "_q.plv");

						if (checkFile.exists()) {

							getMo(i).setHasQuickPlot(true);
							isThere = true;
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						// plt
						checkFile = new File(path + symmetry + "_" + spin
								+ ".plt");

						if (checkFile.exists()) {

							getMo(i).setHasFinePlot(true);
							isThere = true;
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						checkFile = new File(path + symmetry + "_" + spin
								+ "_q.plt");

						if (checkFile.exists()) {

							getMo(i).setHasQuickPlot(true);
							isThere = true;
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						// dtx
						checkFile = new File(path + symmetry + "_" + spin
								+ ".dtx");

						if (checkFile.exists()) {

							getMo(i).setHasFinePlot(true);
							isThere = true;
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						checkFile = new File(path + symmetry + "_" + spin
								+ "_q.dtx");

						if (checkFile.exists()) {

							getMo(i).setHasQuickPlot(true);
							isThere = true;
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

					} else { // not uhf

						File checkFile = new File(path + symmetry + ".plv");

						if (checkFile.exists()) {

							isThere = true;
							getMo(i).setHasFinePlot(true);
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						checkFile = new File(path + symmetry + "_q.plv");

						if (checkFile.exists()) {

							isThere = true;
							getMo(i).setHasQuickPlot(true);
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						checkFile = new File(path + symmetry + ".plt");

						if (checkFile.exists()) {

							isThere = true;
							getMo(i).setHasFinePlot(true);
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						checkFile = new File(path + symmetry + "_q.plt");

						if (checkFile.exists()) {

							isThere = true;
							getMo(i).setHasQuickPlot(true);
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						checkFile = new File(path + symmetry + ".dtx");

						if (checkFile.exists()) {

							isThere = true;
							getMo(i).setHasFinePlot(true);
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

						checkFile = new File(path + symmetry + "_q.dtx");

						if (checkFile.exists()) {

							isThere = true;
							getMo(i).setHasQuickPlot(true);
							if (additionalFiles.contains(checkFile)) {
								additionalFiles.remove(checkFile);
							}
						}

					}

				}

				// Flags are reset only when no file at all matched this MO. A flag that is not
				// matched this time keeps its earlier value if any other file was found.
				if (!isThere) {

					getMo(i).setHasFinePlot(false);
					getMo(i).setHasQuickPlot(false);

				}

			}

		}
	}

}// end of class SCFMOList


// -- end of file --
