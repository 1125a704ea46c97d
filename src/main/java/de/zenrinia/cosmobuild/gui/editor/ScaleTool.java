/*
 * Scales the selected objects along each axis or uniformly, driven by four arrow handles that all
 * start at the value 1. Handles 0 to 2 are the x, y and z axes, and handle 3 is the uniform one.
 * setValue turns a change of a handle's value into a factor of new value over stored value for
 * each axis. It applies that factor about m_pivot and then stores the new value, so the next call
 * scales relative to it.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.Selectable;

/**
 * Handle to scale the currently selected items in space.
 */
public class ScaleTool extends TransformTool {
    /**
     * Constructor.
     * 
     * @param selectables
     *        The objects to scale.
     */
    public ScaleTool(final Selectable[] selectables) {
        // First, super() will initialise m_transformables:
        super(selectables);
        
        // Three handles for three dimensions:
        m_handles.add(new Handle(0,
                new ClonedRenderable(new Arrow(new SolidColor(1, 0, 0), 0, 0, 0, 2, 0, 0)),
                1f));
        m_handles.add(new Handle(1,
                new ClonedRenderable(new Arrow(new SolidColor(0, 1, 0), 0, 0, 0, 0, 2, 0)),
                1f));
        m_handles.add(new Handle(2,
                new ClonedRenderable(new Arrow(new SolidColor(0, 0, 1), 0, 0, 0, 0, 0, 2)),
                1f));
        
        // Fourth handle is used to scale equally in all three dimensions.
        m_handles.add(new Handle(3,
                new ClonedRenderable(new Arrow(new SolidColor(1, 1, 0), 0, 0, 0, 1, 1, 1)),
                1f));
        
        // The uniform handle is the active one from the start.
        setActiveHandle(3);
        setPivotCOG();
    }
    
    @Override
    public void setValue(int iHandle, float flValue) {
        // For handle 3, each axis uses its own stored value. With x at 2, y at 1 and flValue 3,
        // the factors are 1.5 and 3, so both axes end at 3.
        final float flDistX = iHandle == 0 || iHandle == 3 ? flValue - m_handles.get(0).getValue() : 0;
        final float flDistY = iHandle == 1 || iHandle == 3 ? flValue - m_handles.get(1).getValue() : 0;
        // An axis that is not being changed gets a distance of 0, so its factor is (0 + v) / v = 1
        // and it keeps its size.
        final float flDistZ = iHandle == 2 || iHandle == 3 ? flValue - m_handles.get(2).getValue() : 0;
        
        // Scale by new / previous value:
        for (int i = 0; i < m_transformables.size(); i++) {
            // Moving the objects by minus the pivot before scaling and back afterwards makes the
            // pivot stay fixed, so the scale is not applied about the origin.
            m_transformables.get(i).translate( -m_pivot[0],  -m_pivot[1],  -m_pivot[2]);
            m_transformables.get(i)
                    .scale(
                            (flDistX + m_handles.get(0).getValue()) / m_handles.get(0).getValue(),
                            (flDistY + m_handles.get(1).getValue()) / m_handles.get(1).getValue(),
                            (flDistZ + m_handles.get(2).getValue()) / m_handles.get(2).getValue());
            m_transformables.get(i).translate(m_pivot[0], m_pivot[1], m_pivot[2]);
        }
        // And update all handles to the new value.
        if (iHandle == 3) {
            // All four handles take the new value, so later factors for each axis start from it.
            m_handles.get(0).setValue(flValue);
            m_handles.get(1).setValue(flValue);
            m_handles.get(2).setValue(flValue);
            m_handles.get(3).setValue(flValue);
        } else {
            // Only the dragged axis handle is updated here, and handle 3 keeps its previous value.
            m_handles.get(iHandle).setValue(flValue);
        }
    }
    
    /**
     * @see de.zenrinia.cosmobuild.gui.editor.Tool#getStatusText()
     */
    @Override
    public String getStatusText() {
        return COSMObuild.resBCbuild.getString("STATUS_SCALE_TOOL");
    }
}
