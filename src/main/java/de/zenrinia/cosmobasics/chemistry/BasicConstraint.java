package de.zenrinia.cosmobasics.chemistry;

import de.zenrinia.cosmobasics.chemistry.event.ChemistryEvent;
import de.zenrinia.cosmobasics.chemistry.event.ChemistryListener;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.logging.Level;

/**
 * BasicClass for all constraints in a molecule
 *
 */
public class BasicConstraint implements Cloneable {
	
    protected boolean m_fScan;
    protected float m_flMin;
    protected float m_flMax;
    protected float m_flScanMin;
    protected float m_flScanMax;
    protected float m_flScanStepSize;
    
    protected String kind;
    protected int[] atomIds;
    protected String[] atomSymbols;
    protected float value;

  public static final String TORSION = "tors";
  public static final String BEND = "bend";
  public static final String STRE = "stre";

  private ArrayList<ChemistryListener> chemistryListener = new ArrayList<ChemistryListener>();
  /**
   * constructs constrains
   */
  public BasicConstraint() {
  }
  public BasicConstraint(int[] atomIds, String[] atomSymbols) {
	  this();
	  this.atomIds = atomIds;
	  this.atomSymbols = atomSymbols;
  }
  public BasicConstraint(float flMin, float flMax) {
	  this();
	  m_flMin = flMin;
	  m_flMax = flMax;
  }
  /**
   * enables or disables scanning for a constraint
   */
  public void setScan(boolean fScan) {
    setScan(fScan, true);
  }
  /**
   * enables or disables scanning for a constraint and fires or does not fires a EVENT 
   */
  public void setScan(boolean fScan,boolean fireEvent) {
    m_fScan = fScan;
    // CONSTRAINTS_CHANGED is fired for every scan change, including range changes made through the
    // four-argument setScan.
    if(fireEvent)
    	fireChemistryChangedEvent(this,ChemistryEvent.CONSTRAINTS_CHANGED);
  }
  /**
   * sets the scaning bounderies to get from a coordinat step by step to an another.
   */
  public void setScan(float flMin, float flMax, float flStepSize) {
    setScan(flMin,flMax,flStepSize,true);
  }
  /**
   * sets the scaning bounderies to get from a coordinat step by step to an another. it fires or does not fires a EVENT.
   */
  public void setScan(float flMin, float flMax, float flStepSize,boolean fireEvent) {
    // Scan bounds are clamped to [min, max] only when a max is set; a max of 0 means unbounded,
    // and the bounds are taken as given.
    if (m_flMax != 0.0F) {
      // An ascending range is intersected with [min, max]. With min 0 and max 180, setScan(-10,
      // 200, 10) gives scanMin 0 and scanMax 180.
      if (flMin < flMax) {
        m_flScanMin = Math.max(flMin,m_flMin);
        m_flScanMax = Math.min(flMax,m_flMax);
      } else {
        // A descending range keeps its direction. With min 0 and max 180, setScan(200, -10, -10)
        // gives scanMin 180 and scanMax 0.
        m_flScanMin = Math.min(flMin,m_flMax);
        m_flScanMax = Math.max(flMax,m_flMin);
      }
    } else {
      m_flScanMin = flMin;
      m_flScanMax = flMax;
    }
    this.m_flScanStepSize = flStepSize;
    // A step size of 0 turns scanning off, so the scan flag always follows the step size.
    if(this.m_flScanStepSize != 0)
    	setScan(true,fireEvent);
    else
    	setScan(false,fireEvent);
  }
  /**
   * checks if scanning is enabled for a constraint.
   */
  public boolean isScan() {
    return m_fScan;
  }
  /**
   * gets the minimal value of a constraint.
   * TODO what kind of value
   */
  public float getMin() {
    return m_flMin;
  }
  /**
   * gets the maximal value of a constraint.
   * TODO what kind of value, phi, chi1, chi2 etc.
   */
  public float getMax() {
    return m_flMax;
  }
  /**
   * sets the maximum value.
   * TODO what kind of value
   */
  public void setMax(float m_flMax) {
    this.m_flMax = m_flMax;
  }
  /**
   * sets the minimum value.
   * TODO what kind of value
   */
  public void setMin(float m_flMin) {
    this.m_flMin = m_flMin;
  }
  /**
   * gets the count of values between scanMin and max with fixed stepsize.
   */
  public int getValueCount() {
    // Example: 0 to 180 in steps of 10 gives floor(18) + 1 = 19 values. A descending range needs a
    // negative step to give a positive count. The end point counts when it is within a thousandth
    // of a step: 0.95 to 1.05 in steps of 0.05 gives 1.9999993 in float, so 3 values.
    return (int) Math.floor((m_flScanMax - m_flScanMin) / m_flScanStepSize + 1e-3) + 1;
  }
  /**
   * gets the minimal value for scanning.
   * TODO what kind of value, comparison with minValue.
   */
  public float getScanMin() {
    return m_flScanMin;
  }
  /**
   * gets the maximal value for scanning.
   * TODO what kind of value, comparison with maxValue.
   */
  public float getScanMax() {
    return m_flScanMax;
  }
  /**
   * gets the step size for scanning.
   * TODO what kind of value
   */
  public float getScanStepSize() {
    return m_flScanStepSize;
  }

   public void setM_flScanStepSize(float m_flScanStepSize) {
    this.m_flScanStepSize = m_flScanStepSize;
  }

public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public int[] getAtomIds() {
		return atomIds;
	}

	public void setAtomIds(int[] atomIds) {
		this.atomIds = atomIds;
	}

	public String[] getAtomSymbols() {
		return atomSymbols;
	}

	public void setAtomSymbols(String[] atomSymbols) {
		this.atomSymbols = atomSymbols;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

@Override
  public String toString() {
    // The constraint type comes from the atom count: 2 is a stretch, 3 a bend and 4 a torsion. Any
    // other count gives "". atomIds and atomSymbols must both be set, with at least as many
    // symbols as ids.
    if(atomIds.length == 2)
      return "Constraint [" + STRE + "] " + 
        atomSymbols[0] + atomIds[0] + "-" +
        atomSymbols[1] + atomIds[1];
    else if(atomIds.length == 3)
      return "Constraint [" + BEND + "] " + 
        atomSymbols[0] + atomIds[0] + "-" +
        atomSymbols[1] + atomIds[1] + "-" +
        atomSymbols[2] + atomIds[2];
    else if(atomIds.length == 4)
        return "Constraint [" + TORSION + "] " + 
        atomSymbols[0] + atomIds[0] + "-" +
        atomSymbols[1] + atomIds[1] + "-" +
        atomSymbols[2] + atomIds[2] + "-" +
        atomSymbols[3] + atomIds[3];
    return "";
  }

  public String toShortString(){
	  if(atomIds.length == 2)
	      return  STRE + " " + 
	        atomSymbols[0] + atomIds[0] + " " +
	        atomSymbols[1] + atomIds[1];
	    else if(atomIds.length == 3)
	      return BEND + " " + 
	        atomSymbols[0] + atomIds[0] + " " +
	        atomSymbols[1] + atomIds[1] + " " +
	        atomSymbols[2] + atomIds[2];
	    else if(atomIds.length == 4)
	        return TORSION + " " + 
	        atomSymbols[0] + atomIds[0] + " " +
	        atomSymbols[1] + atomIds[1] + " " +
	        atomSymbols[2] + atomIds[2] + " " +
	        atomSymbols[3] + atomIds[3];
	    return "";
  }

public String toControlString(){
	return toShortString() + " start=" + getScanMin() + " end=" + getScanMax() + " stepsize=" +getScanStepSize();
}

  /**
   * Compair two constraints
   */
  @Override
  public boolean equals(Object o) {
    if(o == null)
      return false;
    // Equality rests on toString, so only the atom ids, the symbols and their order count. Limits,
    // scan settings and value are ignored, and all constraints with an unsupported atom count
    // compare equal.
    return this.toString().equals(o.toString());
  }

  @Override
  public int hashCode() {
    return this.toString().hashCode();
  }

  /**
   * It returns a clone of a Constraint
   */
  @Override
  public BasicConstraint clone() throws CloneNotSupportedException {
    try {
    	// super.clone copies the listener list reference, so the clone shares its listeners with
    	// this constraint. The id and symbol arrays are copied below and must not be null.
    	BasicConstraint bConstraints = (BasicConstraint) super.clone();
    	bConstraints.atomIds = getAtomIds().clone();
    	String[] symbols = new String[getAtomSymbols().length];
    	for(int i=0;i<symbols.length;i++)
    		symbols[i] = new String(getAtomSymbols()[i]);
    	bConstraints.kind = String.valueOf(getKind());
    	bConstraints.atomSymbols = symbols;
    	
      return bConstraints;
    } catch (CloneNotSupportedException ce) {
    	CbLog.getErrorLogger().log(Level.WARNING,  ce.getMessage(),ce);
    }
    throw new InternalError();
  }

  public void addChemistryChangeListener(ChemistryListener l) {
    // Null and already registered listeners are ignored, so each listener is notified at most once
    // per event.
    if (l != null && !chemistryListener.contains(l)) {
      chemistryListener.add(l);
    }
  }

  public void removeAtomChangeListener(ChemistryListener l) {
    if (l != null) {
      chemistryListener.remove(l);
    }
  }

  public synchronized void fireChemistryChangedEvent(Object source, int event) {
    ChemistryEvent e = new ChemistryEvent(source);
    e.setType(event);
    fireChemistryChangedEvent(e);
  }

  public synchronized void fireChemistryChangedEvent(ChemistryEvent e) {
    // Listeners must not add or remove listeners from inside chemistryChanged. The ArrayList
    // iterator is fail-fast.
    ListIterator<ChemistryListener> i = chemistryListener.listIterator();
    while (i.hasNext()) {
      ChemistryListener l = i.next();
      l.chemistryChanged(e);
    }
  }

}
