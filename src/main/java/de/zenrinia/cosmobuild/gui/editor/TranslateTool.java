/*
 * Moves the selected objects along a straight line by dragging one of five arrow handles: red,
 * green and blue arrows for the X, Y and Z axes, plus two yellow arrows, ids HANDLE_D and 4,
 * pointing along the custom directions m_dir0 and m_dir1. A drag reaches setValue through the
 * inherited mouseDragged. setValue turns the change in the handle's value into a 3D offset and
 * applies it to every handle, the pivot and every transformable, so the arrows stay on the moved
 * objects. setCustomAxes turns the two yellow arrows about the pivot to face new directions.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.Selectable;

/**
 * Tool for translating selectables along spacial directions
 * 
 * @see Selectable
 * 
 */
public class TranslateTool extends TransformTool{
    /** First custom direction that is used when handle D is manipulated */
    private float[] m_dir0;
    
    /** Second custom direction that is used when handle 4 is manipulated */
    private float[] m_dir1;
    
    /**
     * Constructor
     * @param selectables Array with Selectables to transform
     */
    public TranslateTool(Selectable[] selectables){
        super(selectables);
        
        // Handles are added in ID order, so list index equals handle ID; getValue(int),
        // setActiveHandle and setValue all look handles up by ID through m_handles.get.
        m_handles.add(new Handle(HANDLE_X, new ClonedRenderable(
                        new Arrow(
                                        new SolidColor(1.0f, 0.0f, 0.0f),
                                        0.0f, 0.0f, 0.0f,
                                        2.0f, 0.0f, 0.0f))));
        m_handles.add(new Handle(HANDLE_Y, new ClonedRenderable(
                        new Arrow(
                                        new SolidColor(0.0f, 1.0f, 0.0f),
                                        0.0f, 0.0f, 0.0f,
                                        0.0f, 2.0f, 0.0f))));
        m_handles.add(new Handle(HANDLE_Z, new ClonedRenderable(
                        new Arrow(
                                        new SolidColor(0.0f, 0.0f, 1.0f),
                                        0.0f, 0.0f, 0.0f,
                                        0.0f, 0.0f, 2.0f))));
        // The custom arrows start along (1,0,0) and (0,1,0) to match the initial m_dir0 and
        // m_dir1, because setCustomAxes rotates them starting from those stored directions.
        m_handles.add(new Handle(HANDLE_D, new ClonedRenderable(
                        new Arrow(
                                        new SolidColor(1.0f, 1.0f, 0.0f),
                                        0.0f, 0.0f, 0.0f,
                                        1.0f, 0.0f, 0.0f))));
        m_handles.add(new Handle(4, new ClonedRenderable(
                        new Arrow(
                                        new SolidColor(1.0f, 1.0f, 0.0f),
                                        0.0f, 0.0f, 0.0f,
                                        0.0f, 1.0f, 0.0f))));
        setActiveHandle(0);
        m_dir0 = new float[]{1, 0, 0};
        m_dir1 = new float[]{0, 1, 0};
        // This must run after the handles exist: setPivot shifts each arrow from the origin, the
        // initial pivot, to the centre and resets its value to its default.
        setPivotCOG();
    }
    
    /**
     * Sets the custom directions
     * @param dir0 First custom direction
     * @param dir1 Second custom direction
     */
    public void setCustomAxes(float[] dir0, float[] dir1){
        Handle handle0 = m_handles.get(HANDLE_D);
        Handle handle1 = m_handles.get(4);
        float[] rot0 = new float[3];
        float[] rot1 = new float[3];
        // rot0 is the cross product of the new and old direction and serves as the rotation axis;
        // for example, old (1,0,0) and new (0,1,0) give (0,0,-1) with an angle of acos(0) = π/2.
        rot0[0] = dir0[1] * m_dir0[2] - m_dir0[1] * dir0[2];
        rot0[1] = dir0[2] * m_dir0[0] - m_dir0[2] * dir0[0];
        rot0[2] = dir0[0] * m_dir0[1] - m_dir0[0] * dir0[1];
        rot1[0] = dir1[1] * m_dir1[2] - m_dir1[1] * dir1[2];
        rot1[1] = dir1[2] * m_dir1[0] - m_dir1[2] * dir1[0];
        rot1[2] = dir1[0] * m_dir1[1] - m_dir1[0] * dir1[1];
        
        // A near-zero axis, meaning parallel directions or a zero vector, skips the rotation for
        // that arrow.
        if(Math.abs(rot0[0]) > 0.001f || Math.abs(rot0[1]) > 0.001f || Math.abs(rot0[2]) > 0.001f){
            // The cosine is clamped to [-1,1] so that rounding cannot make acos return NaN.
            final float flAngle = (float)Math.acos(Math.min(1.0, Math.max(-1.0, ((dir0[0] * m_dir0[0] + dir0[1] * m_dir0[1] + dir0[2] * m_dir0[2]) / Math.sqrt((dir0[0] * dir0[0] + dir0[1] * dir0[1] + dir0[2] * dir0[2]) * (m_dir0[0] * m_dir0[0] + m_dir0[1] * m_dir0[1] + m_dir0[2] * m_dir0[2]))))));
            // Moving to the origin, rotating and moving back makes the arrow turn about the pivot
            // rather than the world origin.
            handle0.translate(-m_pivot[0], -m_pivot[1], -m_pivot[2]);
            handle0.rotate(rot0[0], rot0[1], rot0[2], -flAngle);
            handle0.translate(m_pivot[0], m_pivot[1], m_pivot[2]);
        }
        if(Math.abs(rot1[0]) > 0.001f || Math.abs(rot1[1]) > 0.001f || Math.abs(rot1[2]) > 0.001f){
            final float flAngle = (float)Math.acos(Math.min(1.0, Math.max(-1.0, ((dir1[0] * m_dir1[0] + dir1[1] * m_dir1[1] + dir1[2] * m_dir1[2]) / Math.sqrt((dir1[0] * dir1[0] + dir1[1] * dir1[1] + dir1[2] * dir1[2]) * (m_dir1[0] * m_dir1[0] + m_dir1[1] * m_dir1[1] + m_dir1[2] * m_dir1[2]))))));
            handle1.translate(-m_pivot[0], -m_pivot[1], -m_pivot[2]);
            handle1.rotate(rot1[0], rot1[1], rot1[2], -flAngle);
            handle1.translate(m_pivot[0], m_pivot[1], m_pivot[2]);
        }
        
        // Copies are kept so that later changes to the caller's arrays do not alter the directions
        // the next call measures from.
        m_dir0 = dir0.clone();
        m_dir1 = dir1.clone();

    }
    
    @Override
    public void setValue(int iHandle, float flValue){
        // The offset is the value change along the handle's axis; custom directions are not
        // normalized. For example, HANDLE_D going from 0 to 0.5 with m_dir0 (1,0,0) moves by
        // (0.5,0,0).
        final float flDistX = iHandle == HANDLE_X ? flValue - m_handles.get(HANDLE_X).getValue() : (iHandle == HANDLE_D ? (flValue - m_handles.get(HANDLE_D).getValue()) * m_dir0[0] : (iHandle == 4 ? (flValue - m_handles.get(4).getValue()) * m_dir1[0] : 0));
        final float flDistY = iHandle == HANDLE_Y ? flValue - m_handles.get(HANDLE_Y).getValue() : (iHandle == HANDLE_D ? (flValue - m_handles.get(HANDLE_D).getValue()) * m_dir0[1] : (iHandle == 4 ? (flValue - m_handles.get(4).getValue()) * m_dir1[1] : 0));
        final float flDistZ = iHandle == HANDLE_Z ? flValue - m_handles.get(HANDLE_Z).getValue() : (iHandle == HANDLE_D ? (flValue - m_handles.get(HANDLE_D).getValue()) * m_dir0[2] : (iHandle == 4 ? (flValue - m_handles.get(4).getValue()) * m_dir1[2] : 0));
        for(Handle h : m_handles) h.translate(flDistX, flDistY, flDistZ);
        m_pivot[0] += flDistX;
        m_pivot[1] += flDistY;
        m_pivot[2] += flDistZ;
        for(int i = 0;i < m_transformables.size();i++) m_transformables.get(i).translate(flDistX, flDistY, flDistZ);
        // These handles have infinite bounds, so setValue never wraps and the values simply track
        // the total offset.
        m_handles.get(HANDLE_X).setValue(m_handles.get(HANDLE_X).getValue() + flDistX);
        m_handles.get(HANDLE_Y).setValue(m_handles.get(HANDLE_Y).getValue() + flDistY);
        m_handles.get(HANDLE_Z).setValue(m_handles.get(HANDLE_Z).getValue() + flDistZ);
        // The custom handles store the requested value themselves, because the three lines above
        // update only X, Y and Z.
        if(iHandle >= HANDLE_D) m_handles.get(iHandle).setValue(flValue);
    }
    
    @Override
    public String getStatusText(){
        return COSMObuild.resBCbuild.getString("STATUS_TRANSLATE_TOOL");
    }
    
}
