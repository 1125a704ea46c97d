/*
 * Holds the program's user preferences on top of the inherited CbPreferences: optimization
 * thresholds and cycle count, a memory-check flag, a hydrogen export mode, physical memory size,
 * and favorite functional, grid and dispersion choices. The constructor fills defaults from the
 * TmoleX resource bundle, so that bundle must be available before construction. The field setters
 * store their argument without validation.
 */
package de.zenrinia.tmolex.io.xml;

import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.JobType;

import java.util.ArrayList;

/***********************************************************************
 *   This class contains the program's user preferences.
 ***********************************************************************/

public class TxPreferences extends CbPreferences {
	
	private int energyConvergence;
	private int gradientNorm;
	private int noOfCycles;
	private boolean bCheckMemory;
	private int exportWithHydrogens;
	/**
	 * The constructor does not set this, so it stays 0 until setTotalPhysicalMemorySize is called.
	 */
	private long totalPhysicalMemorySize;
	/**
	 * Starts as an empty list and is null only if setFavFunctionalList is given null.
	 */
	private ArrayList<String> favFunctionalList;
	private String favGridsize;
	private String favDispersion;
	
	public TxPreferences() {
		// Integer.parseInt throws NumberFormatException if the bundle string is not a plain
		// integer, and getString throws MissingResourceException if the key is absent; the same
		// holds for the next two lines.
		energyConvergence = Integer.parseInt(TmoleX.resBTmoleX.getString("DEF_VALUE_6")); //$NON-NLS-1$
		gradientNorm = Integer.parseInt(TmoleX.resBTmoleX.getString("DEF_VALUE_3")); //$NON-NLS-1$
		noOfCycles = Integer.parseInt(TmoleX.resBTmoleX.getString("DEF_VALUE_50")); //$NON-NLS-1$
		bCheckMemory = false;
		// The export mode starts at 0 rather than a bundle value.
		exportWithHydrogens = 0;
		favFunctionalList = new ArrayList<String>();
		favGridsize = TmoleX.resBTmoleX.getString("DEF_VALUE_M3"); //$NON-NLS-1$
		favDispersion = JobType.STR_NONE;
	}

	public int getEnergyConvergence() {
		return energyConvergence;
	}
	public void setEnergyConvergence(int energyConvergence) {
		this.energyConvergence = energyConvergence;
	}
	public int getGradientNorm() {
		return gradientNorm;
	}
	public void setGradientNorm(int gradientNorm) {
		this.gradientNorm = gradientNorm;
	}
	public int getNoOfCycles() {
		return noOfCycles;
	}
	public void setNoOfCycles(int noOfCycles) {
		this.noOfCycles = noOfCycles;
	}
	
	/**
	 * @param layoutStyle the layoutStyle to set
	 */
	@Override
	public void setLayoutStyle(int layoutStyle) {
		// This override and getLayoutStyle only delegate to the superclass and change no behavior.
		super.setLayoutStyle(layoutStyle);
	}

	/**
	 * @return the layoutStyle
	 */
	@Override
	public int getLayoutStyle() {
		return super.getLayoutStyle();
	}

	public boolean isbCheckMemory() {
		return bCheckMemory;
	}

	public void setbCheckMemory(boolean memoryCheck) {
		this.bCheckMemory = memoryCheck;
	}

	public long getTotalPhysicalMemorySize() {
		return totalPhysicalMemorySize;
	}

	public void setTotalPhysicalMemorySize(long totalPhysicalMemorySize) {
		this.totalPhysicalMemorySize = totalPhysicalMemorySize;
	}

	public int getExportWithHydrogens() {
		return exportWithHydrogens;
	}

	public void setExportWithHydrogens(int exportWithHydrogens) {
		this.exportWithHydrogens = exportWithHydrogens;
	}

	/**
	 * @return the favDispersion
	 */
	public String getFavDispersion() {
		return favDispersion;
	}

	/**
	 * @param favDispersion the favDispersion to set
	 */
	public void setFavDispersion(String favDispersion) {
		this.favDispersion = favDispersion;
	}

	/**
	 * @return the favGridsize
	 */
	public String getFavGridsize() {
		return favGridsize;
	}

	/**
	 * @param favGrid the favGridsize to set
	 */
	public void setFavGridsize(String favGrid) {
		this.favGridsize = favGrid;
	}

	/**
	 * @return the favFunctionalList
	 */
	public ArrayList<String> getFavFunctionalList() {
		// Returns the live list, so a caller that adds or removes entries changes these
		// preferences directly.
		return favFunctionalList;
	}

	/**
	 * @param favoriteList the favFunctionalList to set
	 */
	public void setFavFunctionalList(ArrayList<String> favoriteList) {
		// Keeps the caller's list by reference, so later changes to that list show up here.
		this.favFunctionalList = favoriteList;
	}


}
