package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmovis.geo.Circle;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.Selectable;

/**
 * Handle to rotate the currently selected items in space.
 */
public class RotateTool extends TransformTool {
    /** The axis for the fourth handle. */
    private final float[] m_customAxis;
    
    /**
     * Constructor.
     * 
     * @param selectables
     *        The objects to rotate.
     */
    public RotateTool(final Selectable[] selectables) {
        // super() will initialise m_transformables:
        super(selectables);
        // By default, the custom axis is set along the y axis:
        m_customAxis = new float[] {0, 1, 0};
        // Three handles for three dimensions:
        m_handles.add(new Handle(0, new ClonedRenderable(
                new Circle(new SolidColor(1, 0, 0), 2f, MeshFactory.getTesselationDisk())).rotate(
                        0, 0, (float) Math.PI / 2)));
        // Radii 2, 1.9 and 1.8 differ so the three rings do not coincide.
        m_handles.add(new Handle(1, new ClonedRenderable(
                new Circle(new SolidColor(0, 1, 0), 1.9f, MeshFactory.getTesselationDisk()))));
        m_handles.add(new Handle(2, new ClonedRenderable(
                new Circle(new SolidColor(0, 0, 1), 1.8f, MeshFactory.getTesselationDisk())).rotate(
                        (float) Math.PI / 2, 0, 0)));
        
        // The fourth handle is used to rotate objects around their
        // custom axis:
        m_handles.add(new Handle(3, new ClonedRenderable(
                new Circle(new SolidColor(1, 1, 0), 1f, MeshFactory.getTesselationDisk()))));
        
        // Select the custom axis for default:
        setActiveHandle(3);
        // All four handles rotate about this pivot.
        setPivotCOG();
    }
    
    /**
     * Sets a new custom axis and turns the fourth handle accordingly.
     */
    public void setCustomAxis(final float flX, final float flY, final float flZ) {
        // The fourth handle is the one bound to the custom axis.
        final Handle hZ = m_handles.get(3);
        
        // Find the direction for rotation  between old/new values:
        final float[] afl = new float[] {
                flY * m_customAxis[2] - m_customAxis[1] * flZ,  // x
                flZ * m_customAxis[0] - m_customAxis[2] * flX,  // y
                flX * m_customAxis[1] - m_customAxis[0] * flY}; // z
        // Find the angle for rotation between old and new values:
        if (0!=afl[0] || 0 != afl[1] || 0 !=afl[2]) {
            // Same computation as the handle rotation: cross product new × old as the turn axis,
            // clamped cosine for the angle. Parallel or zero axes leave the handle unturned.
            final float flAngle = (float) Math.acos(Math.min(1, Math.max( -1,
                    (flX * m_customAxis[0] + flY * m_customAxis[1] + flZ * m_customAxis[2])
                    / Math.sqrt((flX * flX + flY * flY + flZ * flZ)
                            * (m_customAxis[0] * m_customAxis[0] + m_customAxis[1] * m_customAxis[1] 
                            + m_customAxis[2] * m_customAxis[2])))));
            // Rotate to new direction:
            hZ.translate( -m_pivot[0],  -m_pivot[1],  -m_pivot[2]);
            hZ.rotate(afl[0], afl[1], afl[2], -flAngle);
            hZ.translate(m_pivot[0], m_pivot[1], m_pivot[2]);
        }
        
        // Save new direction value and restore handle:
        m_customAxis[0] = flX;
        m_customAxis[1] = flY;
        m_customAxis[2] = flZ;
        // Resets the fourth handle so later deltas start from its default for the new axis.
        hZ.setToDefault();
    }

    /**
     * Only the handle at iHandle gives a nonzero delta, so only one of the two rotations below has
     * any effect. Deltas are measured against the handle's stored value.
     */
    @Override
    public void setValue(int iHandle, float flValue) {
        // Get distance when changing value.
        final float flDistX = iHandle == 0 ? flValue - m_handles.get(0).getValue() : 0;
        final float flDistY = iHandle == 1 ? flValue - m_handles.get(1).getValue() : 0;
        final float flDistZ = iHandle == 2 ? flValue - m_handles.get(2).getValue() : 0;
        final float flDistD = iHandle == 3 ? flValue - m_handles.get(3).getValue() : 0;
        for (int i = 0; i < m_transformables.size(); i++) {
            m_transformables.get(i).translate( -m_pivot[0],  -m_pivot[1],  -m_pivot[2]);
            m_transformables.get(i).rotate(flDistX, flDistY, flDistZ);
            // Rotate around the custom axis:
            m_transformables.get(i).rotate(m_customAxis[0], m_customAxis[1], m_customAxis[2], flDistD);
            m_transformables.get(i).translate(m_pivot[0], m_pivot[1], m_pivot[2]);
        }
        // Stored only after the objects are rotated, because the deltas above read the old value.
        // Example: handle 1 at 0.5 set to 0.8 rotates by 0.3.
        m_handles.get(iHandle).setValue(flValue);
    }
    
    /**
     * @see de.zenrinia.cosmobuild.gui.editor.Tool#getStatusText()
     */
    @Override
    public String getStatusText() {
        return COSMObuild.resBCbuild.getString("STATUS_ROTATE_TOOL");
    }
}
