package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmobuild.gui.event.FieldEvent;
import de.zenrinia.cosmobuild.gui.event.FieldListener;
import de.zenrinia.cosmobuild.gui.event.PlotEvent;
import de.zenrinia.cosmobuild.gui.event.PlotListener;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.util.Selectable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for volumetric fields: a grid with a point count per axis inside a spatial boundary, value
 * limits, and a display range kept within those limits. It also listens for plot changes.
 */
public abstract class Field implements Renderable, Selectable, PlotListener {

    protected String m_strName, m_strFile, m_strOrbitalName;
    protected int m_iDisplayMode;
    protected float m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ;
    protected int m_iResX, m_iResY, m_iResZ;
    protected final BoundingBox m_boundingBox;
    protected float m_flRangeMax, m_flRangeMin, m_flFieldMin, m_flFieldMax;
    protected boolean m_fSelected;

    private static int no = 0;
    protected Plot plot;
    protected boolean colorChanged = false;
    private ArrayList<FieldListener> fieldListener = new ArrayList<FieldListener>();


    /**
     * Every bound, limit and resolution stays zero until one of the init methods runs.
     */
    public Field() {
        m_boundingBox = new BoundingBox();
    }

    protected void init(String strName, String strFile, int iResX, int iResY, int iResZ,
            float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ,
            float flFieldMin, float flFieldMax) {
        m_flMinX = flMinX;
        m_flMinY = flMinY;
        m_flMinZ = flMinZ;
        m_flMaxX = flMaxX;
        m_flMaxY = flMaxY;
        m_flMaxZ = flMaxZ;
        m_flFieldMin = flFieldMin;
        m_flFieldMax = flFieldMax;
        m_iResX = iResX;
        m_iResY = iResY;
        m_iResZ = iResZ;
        // The starting range is a quarter of each limit, not of the span: limits -2 and 8 give a
        // range of -0.5 to 2.
        m_flRangeMin = flFieldMin * 0.25f;
        m_flRangeMax = flFieldMax * 0.25f;
        m_strName = strName;
        m_strFile = strFile;

        m_boundingBox.setBounds(m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
    }

    /**
     * Copies boundary, field limits, resolution, ranges, name and file from f.
     * @param f the field to copy from
     */
    protected void init(Field f) {
        // Ranges are copied as they are rather than derived again. Display mode, orbital name,
        // selection, plot and listeners are not copied.
        m_flMinX = f.getBoundary()[0];
        m_flMinY = f.getBoundary()[1];
        m_flMinZ = f.getBoundary()[2];
        m_flMaxX = f.getBoundary()[3];
        m_flMaxY = f.getBoundary()[4];
        m_flMaxZ = f.getBoundary()[5];
        m_flFieldMin = f.getFieldMin();
        m_flFieldMax = f.getFieldMax();
        m_iResX = f.getResolution()[0];
        m_iResY = f.getResolution()[1];
        m_iResZ = f.getResolution()[2];
        m_flRangeMin = f.getRangeMin();
        m_flRangeMax = f.getRangeMax();
        m_strName = f.getM_strName();
        m_strFile = f.getFile();

        m_boundingBox.setBounds(m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.zenrinia.cosmovis.util.Selectable#setSelected(boolean)
     */
    public void setSelected(boolean fSelected) {
        m_fSelected = fSelected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.zenrinia.cosmovis.util.Selectable#isSelected()
     */
    public boolean isSelected() {
        return m_fSelected;
    }

    /**
     * Convert a percentage into a real range value.
     * 
     * @param iPercent
     *            range as percent value
     * @return real range
     */
    public float getRange(int iPercent) {
        // Linear over the field limits, for example limits -2 and 8 with 50 percent give 3.
        // Percentages outside 0..100 give values outside the limits.
        return ((float) iPercent / 100.0f * (m_flFieldMax - m_flFieldMin) + m_flFieldMin);
    }

    /**
     * Get a range value as percentage of the field's range.
     * 
     * @param flRangeMax
     *            real range value
     * @return range as percent value
     */
    public int getRangePercent(float flRangeMax) {
        // Inverse of getRange: 3 with limits -2 and 8 gives 50. Fractions are truncated toward
        // zero. Equal limits divide by zero, and the cast turns NaN into 0 and infinity into
        // Integer.MAX_VALUE.
        return ((int) ((flRangeMax - m_flFieldMin) / (m_flFieldMax - m_flFieldMin) * 100.0f));
    }

    /**
     * @return the m_flRangeMax
     */
    public float getRangeMax() {
        return m_flRangeMax;
    }

    /**
     * @return the m_flRangeMin
     */
    public float getRangeMin() {
        return m_flRangeMin;
    }

    public void setName(String strName) {
        if (strName == null) {
            m_strName = "";
        } else {
            m_strName = strName;
        }
    }

    /**
     * @return the fieldMin
     */
    public float getFieldMin() {
        return m_flFieldMin;
    }

    /**
     * @return the fieldMax
     */
    public float getFieldMax() {
        return m_flFieldMax;
    }

    public String getFile() {
        return m_strFile;
    }

    public String getM_strName() {
        return m_strName;
    }

    @Override
    public String toString() {
        // The orbital name, when set, takes precedence over the plain name; both come with a
        // leading space.
        if (m_strOrbitalName != null) {
            return (" " + m_strOrbitalName);
        } else {
            return (" " + m_strName);
        }
    }

    /**
     * Set max range for this field. The range
     * will be clamped to the field's minimum
     * and maximum.
     * 
     * @param flRangeMax
     *            the rangeMax to set
     */
    public void setRangeMax(float flRangeMax) {
        // Clamped only to the field limits, so the result may lie below the current range minimum.
        if (flRangeMax > m_flFieldMax) {
            flRangeMax = m_flFieldMax;
        }
        if (flRangeMax < m_flFieldMin) {
            flRangeMax = m_flFieldMin;
        }
        m_flRangeMax = flRangeMax;
    }

    /**
     * Set min range for this field. The range
     * will be clamped to the field's minimum
     * and maximum.
     * 
     * @param flRangeMin
     *            the rangeMin to set
     */
    public void setRangeMin(float flRangeMin) {
        // Clamped only to the field limits, so the result may lie above the current range maximum.
        if (flRangeMin > m_flFieldMax) {
            flRangeMin = m_flFieldMax;
        }
        if (flRangeMin < m_flFieldMin) {
            flRangeMin = m_flFieldMin;
        }
        m_flRangeMin = flRangeMin;
    }

    /**
     * @return the m_iDisplayMode
     */
    public int getDisplayMode() {
        return m_iDisplayMode;
    }

    /**
     * @param iDisplayMode
     *            the m_iDisplayMode to set - values outside -1..3 become 0
     */
    public void setDisplayMode(int iDisplayMode) {
        // -1 through 3 are kept; anything else falls back to 0.
        if (iDisplayMode > 3 || iDisplayMode < -1) {
            iDisplayMode = 0;
        }
        m_iDisplayMode = iDisplayMode;
    }

    /**
     * @return number of points per dimensions
     */
    public int[] getResolution() {
        // A new array on each call, so changes by the caller do not reach the field.
        return new int[]{m_iResX, m_iResY, m_iResZ};
    }

    /**
     * @return the entire volumetric size of this field's boundary
     */
    public float[] getBoundary() {
        return new float[]{m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ};
    }

    /**
     * Only the six fields change here; the bounding box keeps the bounds last passed to it by
     * init.
     */
    public void setBoundary(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.m_flMinX = minX;
        this.m_flMinY = minY;
        this.m_flMinZ = minZ;
        this.m_flMaxX = maxX;
        this.m_flMaxY = maxY;
        this.m_flMaxZ = maxZ;
    }

    /**
     * @return the m_strOrbitalName
     */
    public String getM_strOrbitalName() {
        return m_strOrbitalName;
    }

    /**
     * @param m_strOrbitalName the m_strOrbitalName to set
     */
    public void setM_strOrbitalName(String m_strOrbitalName) {
        this.m_strOrbitalName = m_strOrbitalName;
    }

    /**
     * Adds a fieldListener that is notified about changes of this field.
     *
     * @param listener the listener to add
     */
    public void addFieldListener(FieldListener listener) {
        // Null and already registered listeners are ignored, and registration order is kept for
        // notification.
        if (listener != null) {
            if (fieldListener.contains(listener) == false) {
                fieldListener.add(listener);
            }

        }
    }

    /**
     * Removes a fieldListener.
     *
     * @param listener the listener to remove
     */
    public void removeFieldListener(FieldListener listener) {
        if (listener != null) {
            fieldListener.remove(listener);
        }
    }

    /**
     * Notifies all fieldListeners about a field change.
     *
     * @param evt FieldEvent - holding the field's information.
     */
    public void fireFieldChanged(FieldEvent evt) {
        // Listeners run in registration order on the calling thread. Adding or removing a listener
        // from inside fieldChanged makes the ArrayList iterator throw
        // ConcurrentModificationException.
        Iterator<FieldListener> itr = fieldListener.iterator();
        while (itr.hasNext()) {
            FieldListener l = itr.next();
            l.fieldChanged(evt);
        }

    }

    /**
     * Construct and fire a FieldEvent to all fieldListeners.
     */
    public synchronized void fireFieldChangeEvent(int type) {
        // fire a field event to the field listeners
        FieldEvent fe = new FieldEvent(this, type);
        fireFieldChanged(fe);
    }

    @Override
    public void plotChanged(PlotEvent pe) {
        // Only events of type 0 are handled. The plot is looked up again in PlotList by the
        // source's property string followed by its type, and from now on that plot is the one
        // listened to.
        if (pe.getType() == PlotEvent.COLORCHANGED) {
            // hier wird die Farbe gesetzt
            plot = PlotList.getPlot(((Plot) pe.getSource()).getPropertyAsString()
                    + ((Plot) pe.getSource()).getType());
            plot.addPlotListener(this);
            // This flag is only ever set in this class, never cleared.
            colorChanged = true;
        }
    }


}
