package de.zenrinia.cosmobuild.gui.editor;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.Transformable;
import de.zenrinia.cosmovis.geo.Transformation;
import de.zenrinia.cosmovis.util.Selectable;

import java.util.ArrayList;

/**
 * Abstract base class for tools that allow for 2D/3D editing of Selectables
 * 
 * @see Selectable
 * 
 */
public abstract class TransformTool extends Tool{
    
    /** Array with coordinates of the pivot point */
    protected float[] m_pivot = { 0, 0, 0 };
    
    /**
     * Embedded class of a handle.
     * Handles only visualize pieces of Transform.
     * @see Handle
     */
    protected static class Handle implements Renderable, Transformable{
        
        /** Appearance of the handle */
        private ClonedRenderable m_renderable;
        
        /** Current value */
        private float m_flValue;
        
        /** Default value */
        private float m_flDefault;
        
        /** Min value */
        private float m_flMin;
        
        /** Max value */
        private float m_flMax;
        
        /** ID value */
        private int m_iID;
        
        /** boolean activeness */
        private boolean m_fActive;
        
        
        /**
         * Constructor
         * Default value is set to 0.0
         * @param iID ID-value
         * @param renderable Appearance of the handle
         */
        public Handle(int iID, ClonedRenderable renderable){
            // Starts at 0 with no bounds, so setValue never wraps the value.
            this(iID, renderable, 0.0f);
        }
        
        /**
         * Constructor
         * @param iID ID-value
         * @param renderable Appearance of the handle
         * @param flDefault Default value
         */
        public Handle(int iID, ClonedRenderable renderable, float flDefault){
            // With infinite bounds the span is infinite and neither wrap test in setValue can
            // fire.
            this(iID, renderable, flDefault, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
        }
        
        /**
         * Constructor
         * @param iID ID-value
         * @param renderable Appearance of the handle
         * @param flDefault Default value
         * @param flMin Min value
         * @param flMax Max value
         */
        public Handle(int iID, ClonedRenderable renderable, float flDefault, float flMin, float flMax){
            m_renderable = renderable;
            m_flValue = flDefault;
            m_flDefault = flDefault;
            m_iID = iID;
            m_flMin = flMin;
            m_flMax = flMax;
        }
        
        
        /**
         * Returns the ID-value.
         * @return The ID-value
         */
        public int getID(){
            return m_iID;
        }
        
        
        /**
         * Sets the current value.
         * If new value is out of min/max bounds the handle is cycled.
         * @param flValue New value
         * @return The corrected value
         */
        public float setValue(float flValue){
            // The value wraps by one span at most. For min 0 and max 360, 370 becomes 10, but 800
            // only becomes 440.
            m_flValue = flValue;
            if(m_flValue > m_flMax) m_flValue -= m_flMax - m_flMin;
            if(m_flValue < m_flMin) m_flValue += m_flMax - m_flMin;
            return m_flValue;
        }
        
        /**
         * Increments the current value.
         * If new value is out of min/max bounds the handle is cycled.
         * @param flValue Amount to add
         * @return The corrected value
         */
        public float incValue(float flValue){
            m_flValue += flValue;
            if(m_flValue > m_flMax) m_flValue -= m_flMax - m_flMin;
            if(m_flValue < m_flMin) m_flValue += m_flMax - m_flMin;
            return m_flValue;
        }
        
        /**
         * Returns the specified value
         * @return The specified value
         */
        public float getValue(){
            return m_flValue;
        }
        
        /**
         * Returns the specified min-value
         * @return The specified min-value
         */
        public float getMin() {
            return m_flMin;
        }
        
        /**
         * Returns the specified max-value
         * @return The specified max-value
         */
        public float getMax() {
            return m_flMax;
        }
        
        /**
         * Sets to specified default value.
         */
        public void setToDefault(){
            m_flValue = m_flDefault;
        }
        
        /**
         * Sets the activity mode of the handle.
         * One can decide whether the handle is active or not.
         * @param fActive Active mode
         */
        public void setActive(boolean fActive){
            m_fActive = fActive;
        }

        @Override
        public void render(GL2 gl) {
            // Stipple marks the active handle. The width and stipple are reset after drawing
            // because GL state carries over to whatever renders next.
            if(m_fActive) gl.glEnable(GL2.GL_LINE_STIPPLE);    
            gl.glLineWidth(5);
            m_renderable.render(gl);
            gl.glLineWidth(1);
            gl.glDisable(GL2.GL_LINE_STIPPLE);  
        }

        @Override
        public void update(GL2 gl, long lIntervall) {
            m_renderable.update(gl, lIntervall);
        }

        @Override
        public BoundingBox getBoundingBox() {
            return m_renderable.getBoundingBox();
        }

        @Override
        public void init(GL2 gl) {
            m_renderable.init(gl);
        }

        @Override
        public void delete(GL2 gl) {
            m_renderable.delete(gl);
        }
        
        /**
         * Returns whatever the wrapped renderable returns, not this handle.
         */
        public Transformable transform(Transformation transformation) {
            return m_renderable.transform(transformation);
        }

        public Transformable scale(float flFactor) {
            return m_renderable.scale(flFactor);
        }
        
        @Override
        public Transformable translate(float flX, float flY, float flZ) {
            return m_renderable.translate(flX, flY, flZ);
        }

        @Override
        public Transformable scale(float flX, float flY, float flZ) {
            return m_renderable.scale(flX, flY, flZ);
        }

        @Override
        public Transformable rotate(float flPitch, float flYaw, float flRoll) {
            return m_renderable.rotate(flPitch, flYaw, flRoll);
        }

        @Override
        public Transformable rotate(float flAX, float flAY, float flAZ, float flAngle) {
            return m_renderable.rotate(flAX, flAY, flAZ, flAngle);
        }
    }
    
    
    /** Array list with all Transformables */
    protected ArrayList<Transformable> m_transformables;
    
    /** Array list with Handles */
    protected ArrayList<Handle> m_handles = new ArrayList<Handle>();
    
    /** Active Handle */
    protected Handle m_activeHandle;
    
    /** ID of Handle maniplting the X-value */
    public static final int HANDLE_X = 0;
    
    /** ID of Handle maniplting the Y-value */
    public static final int HANDLE_Y = 1;
    
    /** ID of Handle maniplting the Z-value */
    public static final int HANDLE_Z = 2;
    
    /** ID of Handle maniplting the D-value */
    public static final int HANDLE_D = 3;

    /**
     * Protected constructor
     * @param selectables Array of selectables to tansform
     */
    protected TransformTool(Selectable[] selectables){
        // Only selectables that are also Transformable are moved; the others are ignored.
        super(selectables);
        m_transformables = new ArrayList<Transformable>();
        
        for(int i = 0;i < selectables.length;i++){
            if(selectables[i] instanceof Transformable){
                m_transformables.add((Transformable)selectables[i]);
            }
        }
    }
    
    /**
     * Protected constructor
     * @param selectables Array of selectables to tansform
     * @param bClearSelected Should all selectables be cleared or not
     */
    protected TransformTool(Selectable[] selectables, boolean bClearSelected){
        super(selectables);
        m_transformables = new ArrayList<Transformable>();
        
        // When clearing, every passed selectable is deselected and none is added to
        // m_transformables.
        if(bClearSelected){
            for(int i = 0;i < selectables.length;i++) selectables[i].setSelected(false);
            selectables = new Selectable[0];
        }else{
            for(int i = 0;i < selectables.length;i++){
                if(selectables[i] instanceof Transformable){
                    m_transformables.add((Transformable)selectables[i]);
                }
            }
        }
    }
    
    /**
     * Protected Constructor
     * @param selectables Array with Selectable to transform
     * @param bClearSelected Should all selectables be cleared or not
     * @param eMolecule Molecule to transform exclusively
     */
    protected TransformTool(Selectable[] selectables, boolean bClearSelected, EditableMolecule eMolecule) {
        super(selectables);
        m_transformables = new ArrayList<Transformable>();
        
        if(bClearSelected){
            for(int i = 0;i < selectables.length;i++) selectables[i].setSelected(false);
            selectables = new Selectable[eMolecule.getListConnectedAtoms().size()];
            if(eMolecule.getListConnectedAtoms().size() > 0) {
                for(int k = 0; k < eMolecule.getListConnectedAtoms().size(); k++) {
                    // Every connected atom must be a Selectable, or this cast throws
                    // ClassCastException.
                    selectables[k] = (Selectable)eMolecule.getListConnectedAtoms().get(k);
                    selectables[k].setSelected(true);
                    if(selectables[k] instanceof Transformable) m_transformables.add((Transformable)selectables[k]);
                }
            }
        }else{
            // Without clearing, only the Transformable selectables are kept.
            for(int i = 0;i < selectables.length;i++){
                if(selectables[i] instanceof Transformable){
                    m_transformables.add((Transformable)selectables[i]);
                }
            }
        }
    }
    
    @Override
    public Renderable[] getRenderables(){
        // Exposes the handles in list order so they can be drawn and picked.
        return m_handles.toArray(new Renderable[m_handles.size()]);
    }
    
    /**
     * Adds a new transformable.
     * @param selectable Transformable to add
     */
    public void addTransformable(Selectable selectable){
        if(selectable instanceof Transformable){
            m_transformables.add((Transformable)selectable);
        }
    }
    
    /**
     * Removes a transformable.
     * @param selectable Transformable to remove
     */
    public void removeTransformable(Selectable selectable){
        if(selectable instanceof Transformable){
            m_transformables.remove((Transformable)selectable);
        }
    }
    
    @Override
    public boolean gotPick(Renderable renderable){
        // The previous handle is released first, so a pick that hits no handle leaves no handle
        // active.
        if(m_activeHandle != null){
            m_activeHandle.setActive(false);
            m_activeHandle = null;
        }
        
        // The contains check rejects handles that belong to other tools.
        if(renderable instanceof Handle && m_handles.contains(renderable)){
            m_activeHandle = (Handle)renderable;
            m_activeHandle.setActive(true);        
            return true;
        }else{
            return false;
        }
    }
    
    @Override
    public boolean mouseDragged(int iX, int iY){
        if(m_activeHandle == null) return false;
        // Each pixel moves the value by 0.01; iX adds and iY subtracts. A drag of iX 50, iY 20
        // changes the value by +0.3.
        setValue(m_activeHandle.getID(), m_activeHandle.getValue() + iX * 0.01f - iY * 0.01f);
        return true;
    }
    
    /**
     * Gets the value of a handle
     * @param iHandle Handle
     * @return Value of handle
     */
    public float getValue(int iHandle){
        // Handles are looked up by list position, so subclasses must add them in ID order. An
        // unknown index throws IndexOutOfBoundsException.
        return m_handles.get(iHandle).getValue();
    }
    
    /**
     * Gets the minimum possible value of a handle
     * @param iHandle Handle
     * @return Minimum possible value of handle
     */
    public float getMin(int iHandle) {
        return m_handles.get(iHandle).getMin();
    }
    
    /**
     * Gets the maximum possible value of a handle
     * @param iHandle Handle
     * @return Maximum possible value of handle
     */
    public float getMax(int iHandle) {
        return m_handles.get(iHandle).getMax();
    }
    
    /**
     * Sets the value of a handle
     * @param iHandle Handle
     * @param flValue New value to set
     */
    public abstract void setValue(int iHandle, float flValue);
    
    /**
     * Gets the pivot point
     * @return float-array of [x,y,z] for pivot point
     */
    public float[] getPivot(){
        // Returns the live array, so writes by the caller move the pivot without moving the
        // handles.
        return m_pivot;
    }
    
    /**
     * Sets the pivot point
     * @param flX x-value of pivot point
     * @param flY y-value of pivot point
     * @param flZ z-value of pivot point
     */
    public void setPivot(float flX, float flY, float flZ){
        // Handles are shifted by the difference from the old pivot, so this loop must run before
        // m_pivot is overwritten. Handle values also reset to their defaults.
        for(Handle h:m_handles){
            h.translate(flX - m_pivot[0], flY - m_pivot[1], flZ - m_pivot[2]);
            h.setToDefault();
        }
        m_pivot[0] = flX;
        m_pivot[1] = flY;
        m_pivot[2] = flZ;
    }
    
    /**
     * Sets the pivot point to the center of gravity of all transformables
     */
    public void setPivotCOG(){
        // With nothing to transform the pivot goes to the origin, which also avoids dividing by
        // zero below.
        if(m_transformables.size() == 0){
            setPivot(0, 0, 0);
            return;
        }
        float x = 0;
        float y = 0;
        float z = 0;
        int i;
        // Indices 0–2 and 3–5 of the bounding box vertices are summed as two corners. Corners
        // (0,0,0) and (2,4,6) add (2,4,6), which becomes the centre (1,2,3) after halving.
        for(i = 0;i < m_transformables.size();i++){
            if(m_transformables.get(i) instanceof Renderable){
                x += ((Renderable)m_transformables.get(i)).getBoundingBox().getVertices()[0] + ((Renderable)m_transformables.get(i)).getBoundingBox().getVertices()[3];
                y += ((Renderable)m_transformables.get(i)).getBoundingBox().getVertices()[1] + ((Renderable)m_transformables.get(i)).getBoundingBox().getVertices()[4];
                z += ((Renderable)m_transformables.get(i)).getBoundingBox().getVertices()[2] + ((Renderable)m_transformables.get(i)).getBoundingBox().getVertices()[5];
            }
        }
        // i now equals the number of transformables. It is doubled because each one added two
        // corners.
        i *= 2;
        x /= i;
        y /= i;
        z /= i;
        setPivot(x, y, z);
        
    }
    
    @Override
    public void setActiveHandle(int iHandle){
        // Releases the old handle so that only one is ever drawn stippled.
        if(m_activeHandle != null){
            m_activeHandle.setActive(false);
            m_activeHandle = null;
        }
        // Index is a list position; an invalid one throws IndexOutOfBoundsException.
        m_activeHandle = m_handles.get(iHandle);
        m_activeHandle.setActive(true);
    }
}
