package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobasics.chemistry.event.ChemistryListener;
import de.zenrinia.cosmobuild.gui.editor.Helper;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.util.Selectable;

/**
 * Abstract class for constraints used in a molecule.
 */
public abstract class Constraint extends BasicConstraint
        implements Renderable, Selectable
{
    /**
     * This delegate holds the limits, scan range, stored value, atom ids and kind, and most
     * getters and setters forward to it.
     */
    protected BasicConstraint constraint;
    private Helper m_helper; //visual helper


    /**
     * Creates a constraint which may be scanned through a given range. The
     * scan is accomplished by defining a step size. If the constraint shall
     * be changed without scanning, the constructor is still adequate, but
     * the atom-ids need to be set.
     *
     * @param helper the visual helper object rendering this constraint.
     * @param flMin the minimal allowed value of the constraint.
     * @param flMax the maximal allowed value of the constraint.
     */
    public Constraint(Helper helper, float flMin, float flMax)
    {
        m_helper = helper;
        // Red marks a constraint that is not being scanned; setScan switches the color to orange
        // while scanning.
        m_helper.setColor(1.0f, 0.0f, 0.0f);
        this.constraint = new BasicConstraint(flMin, flMax);
    }

    /**
     * Creates a constraint which may be scanned through a given range. The
     * scan is accomplished by defining a step size. If the constraint shall
     * be changed without scanning, the constructor is still adequate, but
     * the atom-ids need to be set.
     *
     * @param helper the visual helper object rendering this constraint.
     * @param flMin the minimal allowed value of the constraint.
     * @param flMax the maximal allowed value of the constraint.
     * @param constraint basic constraint used for this constraint.
     */
    public Constraint(Helper helper, float flMin, float flMax,
                      BasicConstraint constraint)
    {
        m_helper = helper;
        m_helper.setColor(1.0f, 0.0f, 0.0f);
        this.constraint = constraint;
        // This changes the passed object itself, so its limits change for every other holder of it
        // as well.
        this.constraint.setMax(flMax);
        this.constraint.setMin(flMin);
    }

    /**
     * Changes the value associated with this constraint.
     *
     * @param flValue the value to change this constraint to.
     *
     * @return true if the value could be forced, otherwise false.
     */
    protected abstract boolean forceValue(float flValue);

    @Override
    public int getValueCount()
    {
        return constraint.getValueCount();
    }

    /**
     * Forces the associated geometry to have a value resulting from
     * scanMin + stepsize * iValue. Value shall only be increased
     * step wise.
     *
     * @param iValue
     *            index of the value which is to be set. A value of 0 describes
     *            the scan start, equal to getScanMin(). Value is restricted
     *            to iValue < getValueCount().
     *
     * @return false if the value could not be set.
     */
    public boolean setValue(int iValue)
    {
        // Only the upper bound is checked here; a negative index reaches forceValue, which does
        // its own range check. Example: with scanMin 100, step 5 and index 3, the forced value is
        // 115.
        if (iValue >= getValueCount())
        {
            return false;
        }

        return forceValue(this.getScanMin() + this.getScanStepSize() * iValue);
    }

    /**
     * Forces the associated geometry to have the given value.
     *
     * @param flValue
     *            value to be set to
     * @return false if the value could not be set.
     */
    public boolean setfValue(float flValue)
    {
        // Unlike setValue(float), this moves the geometry. The stored value on the delegate is not
        // touched here.
        return forceValue(flValue);
    }

    @Override
    public void setScan(boolean fScan)
    {
        constraint.setScan(fScan);

        if(fScan)
        {
            m_helper.setColor(1.0f, 0.5f, 0.0f);
        }
        else
        {
            m_helper.setColor(1.0f, 0.0f, 0.0f);
        }
    }

    @Override
    public boolean isScan()
    {
        return constraint.isScan();
    }
    
    @Override
    public float getMin()
    {
        return constraint.getMin();
    }

    @Override
    public float getMax()
    {
        return constraint.getMax();
    }
    
    /**
     * Gets the basic constraint object used for this constraint.
     *
     * @return the basic constraint.
     */
    public BasicConstraint getConstraint()
    {
        return constraint;
    }
    
    /**
     * Sets the basic constraint to be used by this constraint.
     *
     */
    public void setConstraint(BasicConstraint constraint)
    {
        // Only the delegate is replaced. The limits set in the constructor and the helper color
        // are not applied again.
        this.constraint = constraint;
    }

    public void setScan(float flStart, float flEnd, float flStepSize)
    {
        // This overload always fires the change event.
        this.setScan(flStart, flEnd, flStepSize, true);
    }
    
    @Override
    public void setScan(float flStart, float flEnd, float flStepSize,
                        boolean fireEvent) {
        constraint.setScan(flStart, flEnd, flStepSize, fireEvent);

        // After the scan range is updated, the measured value is clamped into it for either scan
        // direction. Ascending 100 to 120 with a current value of 130 forces 120, and so does
        // descending 120 to 100 with 130. When start equals end, nothing is clamped. The results
        // of forceValue are ignored.
        if(getScanMax() > getScanMin() && getCurrentValue() > getScanMax())
        {
            forceValue(getScanMax());
        }
        else if(getScanMax() < getScanMin() && getCurrentValue() > getScanMin())
        {
            forceValue(getScanMin());
        }
        // This is a separate if, not an else, and the current value is read again after any clamp
        // above.
        if(getScanMax() > getScanMin() && getCurrentValue() < getScanMin())
        {
            forceValue(getScanMin());
        }
        else if(getScanMax() < getScanMin() && getCurrentValue() < getScanMax())
        {
            forceValue(getScanMax());
        }
    }

    @Override
    public float getValue() {
        return constraint.getValue();
    }

    @Override
    public void setValue(float value) {
        // This stores the value only and leaves the geometry unchanged; setfValue is the one that
        // moves atoms.
        constraint.setValue(value);
    }

    @Override
    public float getScanMin() {
        return constraint.getScanMin();
    }

    @Override
    public float getScanMax() {
        return constraint.getScanMax();
    }

    @Override
    public float getScanStepSize() {
        return constraint.getScanStepSize();
    }

    @Override
    public void setM_flScanStepSize(float m_flScanStepSize) {
        constraint.setM_flScanStepSize(m_flScanStepSize);
    }

    /**
     * Returns the value associated with this constraint.
     *
     * @return a value
     */
    public float getCurrentValue()
    {
        // This value is measured from the helper's geometry and can differ from getValue(), which
        // is the stored value.
        return m_helper.getValue();
    }

    @Override
    public void render(GL2 gl)
    {
        m_helper.render(gl);
    }
    
    @Override
    public BoundingBox getBoundingBox() {
    	return m_helper.getBoundingBox();
    }
    
    @Override
    public void update(GL2 gl, long lIntervall) {
    	m_helper.update(gl, lIntervall);
    }
    
    @Override
    public void init(GL2 gl) {
    	m_helper.init(gl);
    }
    
    @Override
    public void delete(GL2 gl) {
    	m_helper.delete(gl);
    }
    
    @Override
    public void setSelected(boolean fSelected)
    {
        m_helper.setSelected(fSelected);
    }

    public boolean isSelected()
    {
        return m_helper.isSelected();
    }

	@Override
	public int[] getAtomIds() {
		return constraint.getAtomIds();
	}

	@Override
	public void setAtomIds(int[] atomIds) {
		constraint.setAtomIds(atomIds);
	}

	@Override
	public void setKind(String kind) {
		constraint.setKind(kind);
	}

	@Override
	public String getKind() {
		return constraint.getKind();
	}

	@Override
	public String[] getAtomSymbols() {
		return constraint.getAtomSymbols();
	}

	@Override
	public void setAtomSymbols(String[] atomSymbols) {
		constraint.setAtomSymbols(atomSymbols);
	}

    @Override
    public void addChemistryChangeListener(ChemistryListener l)
    {
        constraint.addChemistryChangeListener(l);
    }

    @Override
    public void removeAtomChangeListener(ChemistryListener l)
    {
        constraint.removeAtomChangeListener(l);
    }

    /**
     * Returns a string representation of this constraint, describing
     * atoms and kind.
     *
     * @return a short string
     */
    public abstract String toShortString();

    /**
     * Return a string respresentation of this constraint containing the short
     * string and additional information for the scan.
     *
     * @return simple textual representation of the constraint.
     */
    public String toControlString()
    {
        // Example output: "<short string> start=100.0 end=120.0 stepsize=5.0".
        return this.toShortString() + " start=" + this.getScanMin() +
                " end=" + this.getScanMax() +
                " stepsize=" + this.getScanStepSize();
    }
}
