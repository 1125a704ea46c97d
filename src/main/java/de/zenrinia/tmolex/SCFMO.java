/*
 * Holds one molecular orbital from an SCF run. It stores the symmetry label, the eigenvalue in
 * Hartree with a derived eV copy, occupation, multiplicity, spin channel, frozen flag, index, a
 * HOMO/LUMO tag and two plot flags. Orbitals sort by eigenvalue through compareTo, and clone gives
 * a separate copy.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.logging.Level;

public class SCFMO implements Comparable, Cloneable
{
  public static final String HOMO = "HOMO";
  public static final String LUMO = "LUMO";

  private String symmetry;
  private double eigenval;
  private double eigenval_ev;
  private double occupation;
  private int multiplicity;
  private boolean frozen;
  private int spin;
  private int symIndex;
  /**
   * transient keeps these plot flags out of Java serialization.
   */
  private transient boolean hasFinePlot = false;
  private transient boolean hasQuickPlot = false;
  
  /**
   * Starts empty, so an orbital carries no tag until setHomoLumoIndex is called.
   */
  private String homoLumoIndex = ""; // HOMO or LUMO

  /**
   * symIndex stays 0 and the HOMO/LUMO tag stays empty until they are set.
   */
  public SCFMO()
  {
    symmetry = new String();
    eigenval = 0.0;
    eigenval_ev = 0.0;
    occupation = 0.0;
    multiplicity = 1;
    frozen = false;
    spin = 0;
  }

  public void setSymmetry(String sym)
  {
    symmetry = sym;
  }

  public String getSymmetry()
  {
    return symmetry;
  }

  public void setEigenVal(double eigval)
  {
    // Only this setter updates eigenval_ev, which keeps both values in step. At 27.211385 eV per
    // Hartree, -0.5 Hartree gives -13.6056925 eV.
    eigenval = eigval;
    // Hartree -> eV
    eigenval_ev = eigval * 27.211385;
  }

  public double getEigenVal()
  {
    return eigenval;
  }

  public double getEigenVal_eV()
  {
    return eigenval_ev;
  }

  public void setOccupation(double occ)
  {
    occupation = occ;
  }

  public double getOccupation()
  {
    return occupation;
  }

  public void setMultiplicity(int mult)
  {
    multiplicity = mult;
  }

  public int getMultiplicity()
  {
    return multiplicity;
  }


	/**
	 * Setzt ob dieses Orbital zum Spin 0 oder 1 gehört (bei alpha / beta bei UHF oder op / cl bei ROHF)
	 * @param newSpin int (0 oder 1)
	 */
  public void setSpin(int newSpin)
  {
  	this.spin = newSpin;
  }

	/**
	 * Liefert den Spin dieses Orbitals
	 * @return 0 oder 1
	 */
  public int getSpin()
  {
    return this.spin;
  }

  public void setFrozen(boolean freeze)
  {
    frozen = freeze;
  }

  public boolean isFrozen()
  {
    return frozen;
  }

  public int getSymIndex() {
		return this.symIndex;
	}


	/**
	 * Setzt den Index des MOs
	 * @param sym int
	 */
  public void setSymIndex(int sym) {
		this.symIndex = sym;
	}
  public String getHomoLumoIndex() {
	    return homoLumoIndex;
  }

  public void setHomoLumoIndex(String homoLumoIndex) {
	    this.homoLumoIndex = homoLumoIndex;
  }


	public boolean isHasFinePlot()
	    {
	      return this.hasFinePlot;
	    }

	    public void setHasFinePlot(boolean hasFinePlot)
	    {
	      this.hasFinePlot = hasFinePlot;
	    }

	    public boolean isHasQuickPlot()
	    {
	      return this.hasQuickPlot;
	    }

	    public void setHasQuickPlot(boolean hasQuickPlot)
	    {
	      this.hasQuickPlot = hasQuickPlot;
	    }

  public void print()
  {
  }

  /**
   * Orders ascending by the Hartree eigenvalue via Double.compare, so -0.3 sorts before -0.1.
   * Orbitals with equal eigenvalues compare as 0 even if their symmetry or spin differ.
   */
  public int compareTo(SCFMO mo)
  {
    return Double.compare(this.getEigenVal(), mo.getEigenVal());
  }

  /**
   * Entry point for the raw Comparable interface; a non-SCFMO argument throws ClassCastException.
   */
  public int compareTo(Object object)
  {
    return compareTo((SCFMO)object);
  }


  /**
   * super.clone copies every field, including the transient plot flags, and the symmetry string is
   * then copied as a new String. Since the class implements Cloneable, the catch only logs, and
   * the result would then be the default object made on the first line.
   */
  public SCFMO clone()
  {
    SCFMO newMO = new SCFMO();

    try
    {
      newMO = (SCFMO)super.clone();
      newMO.symmetry = new String(this.symmetry);
    }
    catch (CloneNotSupportedException ex)
    {
      CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
    }

    return newMO;
  }

}
