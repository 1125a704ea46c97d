package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmovis.geo.Circle;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.geo.Transformable;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.Selectable;

import java.util.ArrayList;

/**
 * Handle to rotate the currently selected items around an arbitrary axis.
 */
public class RotateCustomAxisTool extends TransformTool {
    /** The current direction of the axis of rotation. */
    private final float[]    m_direction;
    /** The objects to rotate in regular orientation. */
    private final Selectable[] m_selectables0;
    /** The objects to rotate if swapped. */
    private final Selectable[] m_selectables1;
    /** If the objects to rotate are currently swapped. */
    private boolean          m_fSwapped;
    /** If the objects should generally rotate in opposite direction. */
    private boolean          m_fSwappedInitially;
    
    /**
     * Constructor.
     * 
     * @param objects0
     *        The objects to rotate in regular state.
     * @param objects1
     *        The objects to rotate if swapped.
     * @param flDefault
     *        The default value (in rads).
     * @param flMin
     *        The minimal value (in rads).
     * @param flMax
     *        The maximal value (in rads).
     * @param fSwappedInitially
     *        If the objects should generally rotate in opposite direction.
     */
    public RotateCustomAxisTool(final Selectable[] objects0, final Selectable[] objects1, final float flDefault,
            final float flMin, final float flMax, final boolean fSwappedInitially) {
        // super() will initialise m_transformables:
        super(objects0);
        // Save objects to rotate:
        m_selectables0 = objects0;
        // May be null or empty; canSwap() reports whether a swapped set exists.
        m_selectables1 = objects1;
        // By default, assume the tool is along the y axis:
        m_direction = new float[] {0, 1, 0};
        m_fSwappedInitially = fSwappedInitially;
        // One handle to rotate around the current axis:
        m_handles.add(new Handle(0, new ClonedRenderable(
                new Circle(new SolidColor(1, 1, 0), 2f, MeshFactory.getTesselationDisk())), flDefault, flMin, flMax));
        
        // The tool has a single handle, index 0, and it starts active.
        setActiveHandle(0);
        // The pivot set here is the centre that both setDirection and setValue rotate around.
        setPivotCOG();
    }
    
    /**
     * Sets a new axis of rotation and turns the handle accordingly.
     */
    public void setDirection(final float flX, final float flY, final float flZ) {
        final Handle hZ = m_handles.get(0);
        
        // Find the direction for rotation  between old/new values:
        final float[] afl = new float[] {
                flY * m_direction[2] - m_direction[1] * flZ,  // x
                flZ * m_direction[0] - m_direction[2] * flX,  // y
                flX * m_direction[1] - m_direction[0] * flY}; // z
        // Find the angle for rotation between old and new values:
        if (0!=afl[0] || 0 != afl[1] || 0 !=afl[2]) {
            // The angle comes from the normalised dot product, clamped to [-1, 1] so rounding can
            // never hand acos a value outside its domain (which would give NaN). Example: old
            // (0,1,0), new (1,0,0) gives cos 0, angle pi/2, and cross product (0,0,1). When the
            // axes are parallel in either sense, or one is zero, the cross product is zero and the
            // handle is not turned.
            final float flAngle = (float) Math.acos(Math.min(1, Math.max( -1,
                    (flX * m_direction[0] + flY * m_direction[1] + flZ * m_direction[2])
                    / Math.sqrt((flX * flX + flY * flY + flZ * flZ)
                            * (m_direction[0] * m_direction[0] + m_direction[1] * m_direction[1] 
                            + m_direction[2] * m_direction[2])))));
            // Rotate to new direction:
            hZ.translate( -m_pivot[0],  -m_pivot[1],  -m_pivot[2]);
            // The axis is new × old, so turning by the negative angle brings the old direction
            // onto the new one. The translations around this step make it turn about the pivot
            // instead of the origin.
            hZ.rotate(afl[0], afl[1], afl[2], -flAngle);
            hZ.translate(m_pivot[0], m_pivot[1], m_pivot[2]);
        }
        
        // Save new direction value and restore handle:
        m_direction[0] = flX;
        m_direction[1] = flY;
        m_direction[2] = flZ;
        // Resets the handle value so that later setValue deltas start from the default for the new
        // axis.
        hZ.setToDefault();
    }
    
    /**
     * Returns the live array. Writing into it changes the rotation axis without turning the
     * handle.
     */
    public float[] getDirection() {
        return m_direction;
    }
    
    @Override
    public void setValue(int iHandle, float flValue) {
        float flDist = 0;
        // With a NaN nominal value no previous value exists. The delta is then whatever setValue
        // on the handle returns.
        if (Float.isNaN(m_handles.get(iHandle).getValue())) {
            // This handle has a nominal value of NaN. Thus, the distance
            // is equal to the actual value:
            flDist = m_handles.get(iHandle).setValue(flValue);
        } else {
            // Get distance when changing value:
            flDist =  -(m_handles.get(iHandle).getValue() - (m_handles.get(iHandle).setValue(flValue)));
        }
        // Invert angle if the selectables are in swapped position.
        if (m_fSwapped) {
            // The swapped state and the initial swap each flip the sign. When both are set they
            // cancel out.
            flDist *=  -1f;
        }
        if (m_fSwappedInitially) {
            // Rotation will generally be reversed:
            flDist *=  -1f;
        }                
        // Each object turns by the delta only, about the pivot and around the current direction.
        for (int i = 0; i < m_transformables.size(); i++) {
            m_transformables.get(i).translate( -m_pivot[0],  -m_pivot[1],  -m_pivot[2]);
            m_transformables.get(i).rotate(m_direction[0], m_direction[1], m_direction[2], flDist);
            m_transformables.get(i).translate(m_pivot[0], m_pivot[1], m_pivot[2]);
        }
    }
    
    /**
     * This can of course not be swapped if no objects for the next position are provided.
     */
    public boolean canSwap() {
        // False for both a null and an empty array.
        return m_selectables1 != null && m_selectables1.length > 0;
    }
    
    public boolean isSwapped() {
        return m_fSwapped;
    }
    
    /**
     * Tells the tool whether swapping objects or not. This changes the objects
     * to transform.
     * 
     * @param fSwapEnabled
     *        If the swapped set of objects should be transformed.
     */
    public void setSwapped(final boolean fSwapEnabled) {
        // Returning early keeps the current m_transformables list untouched.
        if (m_fSwapped == fSwapEnabled) {
            // Nothing to do:
            return;
        }
        m_fSwapped = fSwapEnabled;
        
        // The list is rebuilt from the chosen set, and entries that are not Transformable are
        // skipped. Handle values are not reset.
        Selectable[] selectables = fSwapEnabled ? m_selectables1 : m_selectables0;
        m_transformables = new ArrayList<Transformable>();
        for (int i = 0; i < selectables.length; i++) {
            if (selectables[i] instanceof Transformable) {
                m_transformables.add((Transformable) selectables[i]);
            }
        }
    }
    
    /**
     * @see de.zenrinia.cosmobuild.gui.editor.Tool#getStatusText()
     */
    @Override
    public String getStatusText() {
        return COSMObuild.resBCbuild.getString("STATUS_ROTATE_CUSTOM_AXIS_TOOL");
    }
}
