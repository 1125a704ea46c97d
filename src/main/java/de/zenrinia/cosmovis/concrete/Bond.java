package de.zenrinia.cosmovis.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.ExtendedBond;
import de.zenrinia.cosmobasics.constants.CbTextConstants;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.flat.Text2D;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.CompiledRenderable;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.geo.RenderableSet;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class Bond extends ExtendedBond implements Renderable, Selectable{
	

    /**
     * An unmatched or null string gives 1.
     */
    public static int translateBondType(String strType){
    	int intValue = BasicBond.TYPE_SINGLE;
    	if(CbTextConstants.SEL_SINGLE.equals(strType))
    		intValue = BasicBond.TYPE_SINGLE;
    	else if(CbTextConstants.SEL_DOUBLE.equals(strType))
    		intValue = BasicBond.TYPE_DOUBLE;
    	else if(CbTextConstants.SEL_TRIPLE.equals(strType))
    		intValue = BasicBond.TYPE_TRIPLE;
    	else if(CbTextConstants.SEL_AROMATIC.equals(strType))
    		intValue = BasicBond.TYPE_AROMATIC;
    	else if(CbTextConstants.SEL_FORBIDDEN.equals(strType))
    		intValue = BasicBond.TYPE_FORBIDDEN;
    	else if(CbTextConstants.SEL_UNKOWN.equals(strType))
    		intValue = 6;
    	return intValue;
    }
    
    /**
     * An unmatched number gives an empty string.
     */
    public static String translateBondType(int intType){
    	String strValue = "";
    	if(intType == BasicBond.TYPE_SINGLE)
    		strValue = CbTextConstants.SEL_SINGLE;
    	else if(intType == BasicBond.TYPE_DOUBLE)
    		strValue = CbTextConstants.SEL_DOUBLE;
    	else if(intType == BasicBond.TYPE_TRIPLE)
    		strValue = CbTextConstants.SEL_TRIPLE;
    	else if(intType == BasicBond.TYPE_AROMATIC)
    		strValue = CbTextConstants.SEL_AROMATIC;
    	else if(intType == BasicBond.TYPE_FORBIDDEN)
    		strValue = CbTextConstants.SEL_FORBIDDEN;
    	else if(intType == 6)
    		strValue = CbTextConstants.SEL_UNKOWN;
    	return strValue;
    }

	/**
	 * Up to three decimals with trailing zeros dropped. Example: 1.23456 becomes "1.235", and 1.5
	 * becomes "1.5".
	 */
	protected static DecimalFormat decimalFormat = new DecimalFormat("##0.###");
    
    
    
    static{
    	decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    	
    }
    
    
    
    /** Singleton: default render style settings for all bonds */
    protected static BondRenderStyle s_renderStyle;
    /** Singleton: default render style settings for all bond labels */
    protected static BondLabelStyle s_labelStyle;
    
    /** All bonds, held weakly, so a bond leaves once no molecule uses it */
    public static Set<Bond> s_bonds;
    
  protected boolean groFile=false;
  
    static{
    	s_renderStyle = new BondRenderStyle();
    	s_labelStyle = new BondLabelStyle();
    	s_bonds = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Bond, Boolean>()));
    }
    
    /**
     * Sets the rendering style for all new bonds.
     * @param iRenderStyle rendering style
     */
    public static void setRenderStyleDefault(int iRenderStyle){
    	if(iRenderStyle != s_renderStyle.renderStyle){
    		s_renderStyle.renderStyle = iRenderStyle;
    		invalidateAll(true, true);
    	}	
    }
    
    /**
     * Return the default render style for all rendered bonds, if you did not use custom style.
     * @return render style constant
     */
    public static int getRenderStyleDefault(){
    	return s_renderStyle.renderStyle;
    }
    
    /**
     * Set standard color for all bonds.
     * @param color new bond color
     */
    public static void setColorDefault(float[] color){
        // Does not invalidate, so existing bonds show the new colour only after their shader is
        // next rebuilt.
        s_renderStyle.color = color.clone();
    }
    
    /**
     * Return the default color component, if you did not use custom style.
     * @return color component
     */
    public static float[] getColorDefault(){
    	return s_renderStyle.color;
    }
    
    /**
     * Sets the render size for all bonds. Only works for cylinders and tubes.
     * @param flSize size of the bond
     */
    public static void setSolidSizeDefault(float flSize){
    	if(s_renderStyle.solidSize != flSize){
    		s_renderStyle.solidSize = flSize;
    		invalidateAll(true, false);
    	}	
    }
    
    /**
     * Return the default fixed size for all rendered bonds, if you did not use custom style.
     * @return fixes size
     */
    public static float getFixedSizeDefault(){
    	return s_renderStyle.solidSize;
    }
    
    /**
     * Sets the render size for all bond lines. Only works for lines and thin lines.
     * @param iSize size of the bond
     */
    public static void setLineSizeDefault(int iSize){
    	// Non-positive sizes are ignored.
    	if(iSize > 0)
    		s_renderStyle.lineSize = iSize;
    }
    
    /**
     * Return the default line size for all rendered bonds, if you did not use custom style.
     * @return line size
     */
    public static int getLineSizeDefault(){
    	return s_renderStyle.lineSize;
    }
    
    /**
     * Sets whether bonds are rotating shined.
     * @param fSpecular whether bonds are rotating shined
     */
    public static void setSpecularDefault(boolean fSpecular){
    	if(fSpecular != s_renderStyle.specular){
    		s_renderStyle.specular = fSpecular;
    		invalidateAll(false, true);
    	}
    }
    
    /**
     * Return the default specular setting for all rendered bonds, if you did not use custom style.
     * @return specular setting
     */
    public static boolean getSpecularDefault(){
    	return s_renderStyle.specular;
    }
    
    /**
     * Sets which labels should be rendered.
     * @param iLabel bond label
     */
    public static void setLabelDefault(int iLabel){
    	s_labelStyle.style = iLabel;
    }
 
    /**
     * Return the default label setting for all rendered bonds, if you did not use custom style.
     * @return labeling style info
     */
    public static int getLabelDefault(){
    	return s_labelStyle.style;
    }
    
    /**
     * Sets the custom text by selected key of all rendered bonds, if you did not use custom style.
     * @param key selectedKey, label key
     * @param strCustomLabel customLabel
     */
    public static void setCustomLabelDefault(String key, String strCustomLabel){
    	// A null key or label stores an empty-key entry. A null key in the getter reads that entry
    	// back.
    	if(key != null && strCustomLabel!= null)
    		s_labelStyle.customLabel.put(key, strCustomLabel);
    	else
    		s_labelStyle.customLabel.put("", "");
    }
    
    /**
     * Return the default customLabel for all rendered bonds, if you did not use custom style.
     * @param key selectedKey, label key
     * @return custom label
     */
    public static String getCustomLabelDefault(String key){
    	if(key != null)
    		return s_labelStyle.customLabel.get(key);
    	else
    		return s_labelStyle.customLabel.get("");	
    }
    
    /**
     * Sets whether labels are rendered with a shadowing background.
     * @param fBackground whether labels are rendered with a shadowing background
     */
    public static void setLabelBackgroundDefault(boolean fBackground){
    	s_labelStyle.background = fBackground;
    }
    
    /**
     * Return the default label background setting for all rendered bonds, if you did not use custom style.
     * @return label background setting
     */
    public static boolean getLabelBackgroundDefault(){
    	return s_labelStyle.background;
    }
    
    /**
     * Sets label foreground color (rgba).
     * @param aflColor new foreground color
     */
    public static void setLabelColorFGDefault(float aflColor[]){
    	// Stores the caller's array itself, so later changes to it show through. The background
    	// setter below does the same.
    	s_labelStyle.colorFG = aflColor;
    }
    
    /**
     * Return the default label foreground color setting for all rendered bonds, if you did not use custom style.
     * @return label foreground color setting
     */
    public static float[] getLabelColorFGDefault(){
    	return s_labelStyle.colorFG;
    }
    
    /**
     * Sets label background color (rgba).
     * @param aflColor new background color
     */
    public static void setLabelColorBGDefault(float aflColor[]){
    	s_labelStyle.colorBG = aflColor;
    }
    
    /**
     * Return the default label background color setting for all rendered bonds, if you did not use custom style.
     * @return label background color setting
     */
    public static float[] getLabelColorBGDefault(){
    	return s_labelStyle.colorBG;
    }
    
    /**
     * Sets the color mask for an selected bond. This setting is independent 
     * from the color set with the method {@link #setColor(float[])}. 
     * @param fr factor for red component of selection color
     * @param cr constant for red component of selection color
     * @param fg factor for green component of selection color
     * @param cg constant for green component of selection color
     * @param fb factor for blue component of selection color
     * @param cb constant for blue component of selection color
     */
        public static void setSelectionColorMaskDefault(float fr, float cr, float fg, float cg, float fb, float cb){
        	s_renderStyle.selectionColorMask = new float[] {fr, cr, fg, cg, fb, cb};
        	invalidateAll(false, true);
        }
        
        /**
     * Sets the constant color for an selected bond. This setting is independent 
     * from the color set with the method {@link #setColor(float[])}. 
     * @param r constant for red component of selection color
     * @param g constant for green component of selection color
     * @param b constant for blue component of selection color
     */
    public static void setSelectionColorDefault(float r, float g, float b){
    	setSelectionColorMaskDefault(0, r, 0, g, 0, b);
    }
        
    /**
     * Return the default selection color mask for all rendered bonds, if you did not use custom style.
     * @return selection color mask
     */
        public static float[] getSelectionColorMaskDefault(){
        	return s_renderStyle.selectionColorMask;
        }
    
    /**
     * Return the default render style for all rendered bonds, if you did not use custom style.
     * @return default render style
     */
    public static BondRenderStyle getDefaultRenderStyle(){
    	return s_renderStyle;
    }
    
    /**
     * Return the default label style for all rendered bonds, if you did not use custom style.
     * @return default label style
     */
    public static BondLabelStyle getDefaultLabelStyle(){
    	return s_labelStyle;
    }
    
    /**
     * Invalidates all bonds.
     * @param fGeo geometrie will be regenerated
     * @param fShader shader will be regenerated
     */
    public static void invalidateAll(boolean fGeo, boolean fShader){
    	// Only sets flags. The actual rebuild happens in each bond's next update().
    	Bond[] bonds = s_bonds.toArray(new Bond[0]);
    	if(fGeo)
    		for(int i = 0; i < bonds.length; i++)
    			bonds[i].m_fGeoInvalidated = true;
    	if(fShader)
    		for(int i = 0; i < bonds.length; i++)
    			bonds[i].m_fShaderInvalidated = true;
    }
    
	@Override
	public void finalize(){
		s_bonds.remove(this);
	}
   
    
    protected static int cntMouseWheel = 0;
    
    public static void addCntMouseWheel(int i){        
        // Zero counts as a downward step.
        if (i > 0) cntMouseWheel++;
        else cntMouseWheel--;
       
    }
    
    public static int getCntMouseWheel(){
        return cntMouseWheel;
    }
    
    
    /** First direction vector of the bond */
    protected float[] m_aflDirection;
    
    /** Center of the bond */
    protected float[] m_aflCenter;
    
    /** Relative center of the bond */
    protected float[] m_aflRelativeCenter;
    
    protected boolean m_fSelected;
    
    /** Length of the bond */
    protected float m_flLength;

    
    protected boolean renderHAtoms = true;

    
    protected boolean renderHAtomsCustomer=false;

	/**
	 * @return the renderHAtoms
	 */
	public boolean isRenderHAtoms() {
		return renderHAtoms;
	}

	/**
	 * @param renderHAtoms the renderHAtoms to set
	 */
	public void setRenderHAtoms(boolean renderHAtoms) {
		this.renderHAtoms = renderHAtoms;
	}
    
    /** Custom render style settings for this bond */
    protected BondRenderStyle m_renderStyle;
    /** Custom label style settings for this bond */
    protected BondLabelStyle m_labelStyle;
    
    /** Define if custom render style settings will be used */
    protected boolean m_fUseCustomRenderStyle;
    /** Define if custom label style settings will be used */
    protected boolean m_fUseCustomLabelStyle;
    
    protected SolidColor m_shaderActive0;
    protected SolidColor m_shaderActive1;
    protected SolidColor m_shaderPassive0;
    protected SolidColor m_shaderPassive1;
    protected SolidColor m_shaderHighlight0;
    protected SolidColor m_shaderHighlight1;
    
    protected Renderable m_renderable0;
    protected Renderable m_renderable1;
    
    protected BoundingBox m_boundingBox;
    
    protected boolean m_fGeoInvalidated;
    protected boolean m_fShaderInvalidated;
   
    
    /**
     * Creates a new bond.
     * @param atom0 atom0 of the bond
     * @param atom1 atom1 of the bond
     * @param iType bond type constant
     */
    public Bond(BasicAtom atom0, BasicAtom atom1, int iType){
        this(new de.zenrinia.cosmobasics.chemistry.Bond(atom0, atom1, iType));
    }
    
    
    
    public Bond(BasicAtom atom0, BasicAtom atom1, boolean groFile){
        this(new de.zenrinia.cosmobasics.chemistry.Bond(atom0, atom1, 1,groFile));
        this.bond.setGroFile(groFile);
        // With custom style off, as set by the main constructor, this writes the shared default
        // style. The size therefore changes for every bond that uses defaults.
        this.getUsedRenderStyle().solidSize=0.005f;
        // Static call: it changes the default render style for all bonds and invalidates every
        // registered bond, not just this one.
        this.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR);    
         
       
    }
    
    /**
     * Creates a new single bond.
     * @param atom0 atom0 of the bond
     * @param atom1 atom1 of the bond
     */
    public Bond(BasicAtom atom0, BasicAtom atom1){
        this(atom0, atom1, 1);
    }
    
    public Bond(BasicBond bond){
        this(bond, null, null);
    }
    
    public Bond(BasicBond bond, Atom atom0, Atom atom1){
        super(bond);
        this.bond = bond;
       
        // Copies are taken so per-bond edits never touch the shared defaults.
        m_renderStyle = s_renderStyle.clone();
        m_labelStyle = s_labelStyle.clone();
        
        m_fUseCustomRenderStyle = false;
        m_fUseCustomLabelStyle = false;
        
        m_aflDirection = new float[3];
        m_aflCenter = new float[3];
        m_aflRelativeCenter = new float[3];
        
        if(atom0 != null && atom1 != null){
            setAtom0(atom0);
            setAtom1(atom1);
        }else{
            // Plain atoms are wrapped in Atom here because attach() and the render code cast both
            // atoms to Atom.
            if(getAtom0() != null && !(getAtom0() instanceof Atom))
                setAtom0(new Atom(getAtom0()));
            
            if(getAtom1() != null && !(getAtom1() instanceof Atom))
                setAtom1(new Atom(getAtom1()));
        }
    
        attach(getAtom0(), getAtom1());
        
        // Must follow attach(), because attach() calls remove(), which takes the bond out of
        // s_bonds.
        s_bonds.add(this);
        
        // Requires both atoms to be set. A bond without atoms fails here.
        m_boundingBox = new BoundingBox((float)getAtom0().getPosition()[0],
        		(float)getAtom0().getPosition()[1], (float)getAtom0().getPosition()[2], 
        		(float)getAtom1().getPosition()[0], (float)getAtom1().getPosition()[1],
        		(float)getAtom1().getPosition()[2]);
        
        m_shaderActive0 = new SolidColor(1.0f, 1.0f, 1.0f);
        m_shaderActive1 = new SolidColor(1.0f, 1.0f, 1.0f);
        
        m_shaderPassive0 = new SolidColor(1.0f, 1.0f, 1.0f);
        m_shaderPassive1 = new SolidColor(1.0f, 1.0f, 1.0f);
        
        m_shaderHighlight0 = new SolidColor(1.0f, 1.0f, 1.0f);
        m_shaderHighlight1 = new SolidColor(1.0f, 1.0f, 1.0f);
    }
    
    @Override
    public BasicAtom getAtom0(){
        return bond.getAtom0();
    }
    
    @Override
    public BasicAtom getAtom1(){
        return bond.getAtom1();
    }
    
    @Override
    public void setAtom0(BasicAtom atom0){
        bond.setAtom0(atom0);
    }
    
    @Override
    public void setAtom1(BasicAtom atom1){
        bond.setAtom1(atom1);
    }
    
    @Override
    public int getStatus(){
        return bond.getStatus();
    }
    
    @Override
    public void setStatus(int status){
        bond.setStatus(status);
    }
    
    /**
     * Detaches from the previous atoms first, so no atom keeps a stale back-reference. remove()
     * also drops the bond from s_bonds, and this method does not re-add it.
     */
    public void attach(BasicAtom atom0, BasicAtom atom1){
        remove();
        
        setAtom0(atom0);
        setAtom1(atom1);
        
        ((Atom)atom0).addBond(this);
        ((Atom)atom1).addBond(this);
        
        m_fGeoInvalidated = true;
        m_fShaderInvalidated = true;
        atomsChanged();
    }
    
    public void remove(){
        if(getAtom0() != null)
            ((Atom)getAtom0()).removeBond(this);
        if(getAtom1() != null)
            ((Atom)getAtom1()).removeBond(this);
        
        setAtom0(null);
        setAtom1(null);
        
        s_bonds.remove(this);
        
        // NaN length marks a detached bond until atomsChanged() runs again.
        m_flLength = Float.NaN;
    }
    
    @Override
    public int getType(){
        return bond.getType();
    }
    
    @Override
    public void setType(int iType){
        // Any value outside 0..5 is stored as 6.
        if(iType >= 0 && iType < 6)
            bond.setType(iType);
        else
            bond.setType(6);
        
        m_fGeoInvalidated = true;
        m_fShaderInvalidated = true;
    }
   
    public boolean isActive(){
        // Active when either atom is active, and null atoms count as inactive.
        return ((getAtom0() != null && ((Atom)getAtom0()).isActive()) || (getAtom1() != null && ((Atom)getAtom1()).isActive()));
    }
    
    public float getLength(){
        return m_flLength;
    }
    
    public float[] getDirection(){
        return m_aflDirection;
    }
    
    public float[] getCenter(){
        return m_aflCenter;
    }
    
    public float[] getRelativeCenter(){
        return m_aflRelativeCenter;
    }
    
    @Override
    public void setSelected(boolean fSelected){
        m_fSelected = fSelected;
    }
    
    @Override
    public boolean isSelected(){
        return m_fSelected;
    }
    
    /**
     * Sets the custom text by selected key.
     * @param key selectedKey, label key
     * @param strCustomLabel customLabel
     */
    public void setCustomLabel(String key, String strCustomLabel){
        if(key != null && strCustomLabel!= null)
            m_labelStyle.customLabel.put(key, strCustomLabel);
        else
            m_labelStyle.customLabel.put("", "");
    }
    
    /**
     * Return the custom label text by selected key.
     * @param key label key
     * @return custom label text
     */
    public String getCustomLabel(String key){
        if(key != null)
            return m_labelStyle.customLabel.get(key);
        else
            return m_labelStyle.customLabel.get("");	
    }
    
    /**
     * Used for correct rendering between atoms of different size: Afterwards bonds will be rendered 
     * until boundary of atom. They stop all at the same screen layer independently of the atom size.
     */
    public void atomsChanged(){
    	// Share of the bond belonging to atom0, from the element radii. Example: radii 0.7 and 0.3
    	// give 0.7. Both radii zero make this NaN.
    	float flRelation = getAtom0().getElement().getRadius() / (getAtom0().getElement().getRadius() +
    			getAtom1().getElement().getRadius());
    	
    	float flX0 = (float)bond.getAtom0().getPosition()[0];
    	float flY0 = (float)bond.getAtom0().getPosition()[1];
    	float flZ0 = (float)bond.getAtom0().getPosition()[2];
    	
    	float flX1 = (float)bond.getAtom1().getPosition()[0];
    	float flY1 = (float)bond.getAtom1().getPosition()[1];
    	float flZ1 = (float)bond.getAtom1().getPosition()[2];
        
        m_flLength = (float)Math.sqrt(
        		(flX0 - flX1) * (flX0 - flX1) + 
        		(flY0 - flY1) * (flY0 - flY1) +
        		(flZ0 - flZ1) * (flZ0 - flZ1));
        
        // Coincident atoms would divide by zero, so an arbitrary unit x direction is used.
        if(m_flLength == 0){
            m_aflDirection[0] = 1.0f;
            m_aflDirection[1] = 0.0f;
            m_aflDirection[2] = 0.0f;
        }else{
            // Direction points from atom1 toward atom0, not the other way. renderLine and the type
            // 5 gap depend on this sign.
            m_aflDirection[0] = (flX0 - flX1) / m_flLength;
            m_aflDirection[1] = (flY0 - flY1) / m_flLength;
            m_aflDirection[2] = (flZ0 - flZ1) / m_flLength;
        }
        
        m_aflCenter[0] = (flX0 + flX1) * 0.5f;
        m_aflCenter[1] = (flY0 + flY1) * 0.5f;
        m_aflCenter[2] = (flZ0 + flZ1) * 0.5f;
        
        
        // Point at that share of the way from atom0 to atom1. Example: relation 0.7 puts it 70% of
        // the way toward atom1, closer to the smaller atom.
        m_aflRelativeCenter[0] = flRelation * flX1 + (1 - flRelation) * flX0;
        m_aflRelativeCenter[1] = flRelation * flY1 + (1 - flRelation) * flY0;
        m_aflRelativeCenter[2] = flRelation * flZ1 + (1 - flRelation) * flZ0;
        
        m_fGeoInvalidated = true;
    }
    
    /**
     * Check if the bond is part of a ring.
     * @param fSkipInactive skip if atom is inactive
     * @param fSkipNotConnected skip if atom is not connected
     * @return TRUE if bond is part of a ring
     */
    public boolean isRing(boolean fSkipInactive, boolean fSkipNotConnected){
        // The bond is marked visited before traversal so it cannot be crossed. If atom1 is still
        // reached from atom0, another path exists and the bond lies in a ring.
        HashSet visitedAtoms = new HashSet();
        HashSet visitedBonds = new HashSet();
        visitedBonds.add(this);
        
        Molecule.traverse((Atom)getAtom0(), visitedAtoms, visitedBonds, fSkipInactive, fSkipNotConnected);
        return visitedAtoms.contains(getAtom1());
    }
    
    /**
     * If true this bond will use custom render style settings.
     * @param fUseCustomRenderStyle whether custom settings will be used
     */
    public void setUseCustomRenderStyle(boolean fUseCustomRenderStyle){
        if(m_fUseCustomRenderStyle == fUseCustomRenderStyle)
            return;
        
        m_fUseCustomRenderStyle = fUseCustomRenderStyle;
        // Switching either way discards earlier per-bond edits and starts again from a fresh copy
        // of the defaults.
        m_renderStyle = s_renderStyle.clone();
         m_fGeoInvalidated = true;
        m_fShaderInvalidated = true;
    }
    
    /**
     * Return if this bond uses custom render style settings.
     * @return if custom settings are used
     */
    public boolean isUseCustomRenderStyle(){
        return m_fUseCustomRenderStyle;
    }
    
    /**
     * If true this bond will use custom label style settings.
     * @param fUseCustomLabelStyle whether custom settings will be used
     */
    public void setUseCustomLabelStyle(boolean fUseCustomLabelStyle){
        if(m_fUseCustomLabelStyle == fUseCustomLabelStyle)
            return;
        
        m_fUseCustomLabelStyle = fUseCustomLabelStyle;
        m_labelStyle = s_labelStyle.clone();
    }
    
    /**
     * Return if this bond uses custom label style settings.
     * @return if custom settings are used
     */
    public boolean isUseCustomLabelStyle(){
        return m_fUseCustomLabelStyle;
    }
    
    /**
     * Sets the rendering style for the bond.
     * @param iRenderStyle rendering style
     */
    public void setRenderStyle(int iRenderStyle){
    	if(iRenderStyle != m_renderStyle.renderStyle){
	        m_renderStyle.renderStyle = iRenderStyle;
	        m_fShaderInvalidated = true;
	        m_fGeoInvalidated = true;
    	}	
    }
    
    /**
     * Return the render style for the bond.
     * @return render style constant
     */
    public int getRenderStyle(){
    	return m_renderStyle.renderStyle;
    }
    
    /**
     * Set standard color for the bond.
     * @param color new bond color
     */
    public void setColor(float[] color){
    	if(color != null && color.length == 3)
    		m_renderStyle.color = color.clone();
    }
    
    /**
     * Return the color component.
     * @return color component
     */
    public float[] getColor(){
    	return m_renderStyle.color;
    }
    
    /**
     * Sets the render size of the bond. Only works for cylinders and tubes.
     * @param flSize size of the bond
     */
    public void setSolidSize(float flSize){
    	if(m_renderStyle.solidSize != flSize){
    		m_renderStyle.solidSize = flSize;
    		m_fGeoInvalidated = true;
    	}	
    }
    
    /**
     * Return fixed size of the bond.
     * @return fixes size
     */
    public float getFixedSize(){
    	return m_renderStyle.solidSize;
    }
    
    /**
     * Sets the render size for line and thin line.
     * @param iSize size of the bond
     */
    public void setLineSize(int iSize){
    	if(iSize > 0)
    		m_renderStyle.lineSize = iSize;
    }
    
    /**
     * Return line size of the bond.
     * @return line size
     */
    public int getLineSize(){
    	return m_renderStyle.lineSize;
    }
    
    /**
     * Sets whether the bond is rendered with specular color.
     * @param fSpecular whether the bond is rendered with specular color
     */
    public void setSpecular(boolean fSpecular){
    	if(fSpecular != m_renderStyle.specular){
    		m_renderStyle.specular = fSpecular;
    		m_fShaderInvalidated = true;
    	}
    }
    
    /**
     * Return if bond is rendered with specular color.
     * @return specular setting of bond
     */
    public boolean getSpecular(){
    	return m_renderStyle.specular;
    }
    
    /**
     * Sets which labels should be rendered.
     * @param iLabel bond label
     */
    public void setLabel(int iLabel){
    	m_labelStyle.style = iLabel;
    }
    
    /**
     * Return which labels are rendered.
     * @return bond label style
     */
    public int getLabel(){
    	return m_labelStyle.style;
    }
    
    /**
     * Sets whether labels are rendered with a shadowing background.
     * @param fBackground whether labels are rendered with a shadowing background
     */
    public void setLabelBackground(boolean fBackground){
    	m_labelStyle.background = fBackground;
    }
    
    /**
     * Return if label is rendered with a shadowing background.
     * @return label background setting
     */
    public boolean getLabelBackground(){
    	return m_labelStyle.background;
    }
    
    /**
     * Sets label foreground color (rgba).
     * @param aflColor new foreground color
     */
    public void setLabelColorFG(float aflColor[]){
    	m_labelStyle.colorFG = aflColor;
    }
    
    /**
     * Return label foreground color.
     * @return label foreground color setting
     */
    public float[] getLabelColorFG(){
    	return m_labelStyle.colorFG;
    }
    
    /**
     * Sets label background color (rgb).
     * @param aflColor new background color
     */
    public void setLabelColorBG(float aflColor[]){
    	m_labelStyle.colorBG = aflColor;
    }
    
    /**
     * Return label background color.
     * @return label background color setting
     */
    public float[] getLabelColorBG(){
    	return m_labelStyle.colorBG;
    }

    /**
     * Sets the color mask for an selected bond. This setting is independent 
     * from the color set with the method {@link #setColor(float[])}. 
     * @param fr factor for red component of selection color
     * @param cr constant for red component of selection color
     * @param fg factor for green component of selection color
     * @param cg constant for green component of selection color
     * @param fb factor for blue component of selection color
     * @param cb constant for blue component of selection color
     */
        public void setSelectionColorMask(float fr, float cr, float fg, float cg, float fb, float cb){
        	m_renderStyle.selectionColorMask = new float[] {fr, cr, fg, cg, fb, cb};
        	m_fShaderInvalidated = true;
        }
	
        /**
     * Sets the constant color for an selected bond. This setting is independent 
     * from the color set with the method {@link #setColor(float[])}. 
     * @param r constant for red component of selection color
     * @param g constant for green component of selection color
     * @param b constant for blue component of selection color
     */
    public void setSelectionColor(float r, float g, float b){
    	setSelectionColorMask(0, r, 0, g, 0, b);
    }
        
    /**
     * Return the selection color mask for bond.
     * @return selection color mask
     */
        public float[] getSelectionColorMask(){
        	return m_renderStyle.selectionColorMask;
        }
    
    /**
     * Return the render style for bond.
     * @return render style
     */
    public BondRenderStyle getUsedRenderStyle(){
        // The per-bond setters always write m_renderStyle, but their values take effect only while
        // custom style is on.
        return m_fUseCustomRenderStyle?m_renderStyle:s_renderStyle;
    }
    
    /**
     * Return the label style for bond.
     * @return label style
     */
    public BondLabelStyle getUsedLabelStyle(){
        return m_fUseCustomLabelStyle?m_labelStyle:s_labelStyle;
    }
    
    
	/**
	 * @return the renderHAtomsCustomer
	 */
	public boolean isRenderHAtomsCustomer() {
		return renderHAtomsCustomer;
	}



	/**
	 * @param renderHAtomsCustomer the renderHAtomsCustomer to set
	 */
	public void setRenderHAtomsCustomer(boolean renderHAtomsCustomer) {
		this.renderHAtomsCustomer = renderHAtomsCustomer;
	}
    
    
    @Override
    public void render(GL2 gl){
    	// AIM bonds draw nothing at all.
    	if(!isAIMAtom()){
    		boolean renderStyleHidrogen=false;
    		if(this.renderHAtomsCustomer){
    			renderStyleHidrogen =this.renderHAtoms;
    		}else {
    			renderStyleHidrogen =Molecule.RENDER_HIDROGENS;
    		}
    		
    		// The whole bond is skipped if either atom is hydrogen, unless hydrogen display is on.
    		// The per-bond setting replaces the global one only when renderHAtomsCustomer is set.
    		if(renderStyleHidrogen || (!((Atom)getAtom0()).getElement().getSymbol().equalsIgnoreCase("h") && !((Atom)getAtom1()).getElement().getSymbol().equalsIgnoreCase("h"))){
    			
    			// With labels on, the bond is drawn three times in a fixed order. First it is
    			// drawn with depth writes off, so it shows but cannot hide the label. Then the
    			// label text is drawn. Last the bond is drawn with colour writes off, so only its
    			// depth is recorded and later geometry is still occluded by it. Reordering these
    			// steps lets the bond cover its own label.
    			if(getUsedLabelStyle().style != BondLabelStyle.LABEL_NONE && ((Atom)getAtom0()).isActive() && ((Atom)getAtom1()).isActive()){
    				gl.glDepthMask(false);
    				renderBond(gl);
    				gl.glDepthMask(true);
    				
    				gl.glDisable(GL2.GL_LIGHTING);
    				
    				
    				
    				if(getUsedLabelStyle().background) {
    					
    					gl.glColor4fv(getUsedLabelStyle().colorBG, 0);
    					if(BuilderSettings.IS_RETINA){
    						Text2D.writeBlank(gl, createLabel().length(), Text2D.TEXT2D_BIG, m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
    					}else{
    						Text2D.writeBlank(gl, createLabel().length(), Text2D.TEXT2D_NORMAL, m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
    					}
    				}
    				
    				gl.glColor4fv(getUsedLabelStyle().colorFG, 0);
    				if(BuilderSettings.IS_RETINA){
    					Text2D.write(gl, createLabel(), Text2D.TEXT2D_BIG, m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
    				}else{
    					Text2D.write(gl, createLabel(), Text2D.TEXT2D_NORMAL, m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
    				}
    				gl.glEnable(GL2.GL_LIGHTING);
    				
    				gl.glColorMask(false, false, false, false);
    				
    				renderBond(gl);
    				
    				gl.glColorMask(true, true, true, true);
    			}
    			
    			else{
    				renderBond(gl);      
    			}
    		}
    	}
    }
    
    private void renderBond(GL2 gl){
        // Thin Line
        if(getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_INVISIBLE){
            // Thin lines are always white, whatever the atom or selection state.
            gl.glColor4f(1.0f, 1.0f,1.0f, 0.0f);
            
            gl.glBegin(GL2.GL_LINES);
                gl.glVertex3dv(getAtom0().getPosition(), 0);
                gl.glVertex3dv(getAtom1().getPosition(), 0);
            gl.glEnd();
            return;
        }
        // Line
        else if(getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE || getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE_ATOMCOLOR || getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE)
        {
            renderLine(gl);
            // Stipple covers only the second strand of an aromatic bond. It is turned off before
            // the triple bond's third strand.
            if(bond.getType() == BasicBond.TYPE_AROMATIC)
                gl.glEnable(GL2.GL_LINE_STIPPLE);
            if(bond.getType() == BasicBond.TYPE_DOUBLE || bond.getType() == BasicBond.TYPE_TRIPLE || bond.getType() == BasicBond.TYPE_AROMATIC){
                
            	// The extra strand is shifted in world y when the direction has x > 0.1, and in x
            	// otherwise. The shift is solidSize. The translate is undone right after drawing,
            	// because it modifies the current matrix.
            	if(m_aflDirection[0] > 0.1f){
                    gl.glTranslatef(0, getUsedRenderStyle().solidSize, 0);
                    renderLine(gl);
                    gl.glTranslatef(0, -getUsedRenderStyle().solidSize, 0);
                }else{
                	gl.glTranslatef(getUsedRenderStyle().solidSize, 0, 0);
                	renderLine(gl);
                    gl.glTranslatef(-getUsedRenderStyle().solidSize, 0, 0);
                }
            }
            if(bond.getType() == BasicBond.TYPE_AROMATIC)
                gl.glDisable(GL2.GL_LINE_STIPPLE);
            if(bond.getType() == BasicBond.TYPE_TRIPLE){
                
            	if(m_aflDirection[0] > 0.1f){
                    gl.glTranslatef(0, -getUsedRenderStyle().solidSize, 0);
                    renderLine(gl);
                    gl.glTranslatef(0, getUsedRenderStyle().solidSize, 0);
                }else{
                	gl.glTranslatef(-getUsedRenderStyle().solidSize, 0, 0);
                	renderLine(gl);
                    gl.glTranslatef(getUsedRenderStyle().solidSize, 0, 0);
                }
            }
        }
        
        else
        {
            // Selection takes precedence over the active state for each half's colour.
            if(isSelected())
                m_shaderHighlight0.activate(gl);
            else if(((Atom)getAtom0()).isActive())
                m_shaderActive0.activate(gl);
            else
                m_shaderPassive0.activate(gl);
            if(m_renderable0 != null)
                m_renderable0.render(gl);
            
            if(isSelected())
                m_shaderHighlight1.activate(gl);
            else if(((Atom)getAtom1()).isActive())
                m_shaderActive1.activate(gl);
            else
                m_shaderPassive1.activate(gl);
            if(m_renderable1 != null)
                m_renderable1.render(gl);
        }
    }
    
    protected void renderLine(GL2 gl){
    	// Restores lighting and culling on return. Line width is not part of this bit and stays
    	// set.
    	gl.glPushAttrib(GL2.GL_ENABLE_BIT);
		gl.glDisable(GL2.GL_LIGHTING);
		
    		gl.glEnable(GL2.GL_CULL_FACE);
    	gl.glLineWidth(getUsedRenderStyle().lineSize);
    	
    	
    	if(isSelected())
    		m_shaderHighlight0.activate(gl);
    	else if(((Atom)getAtom0()).isActive())
    		m_shaderActive0.activate(gl);
    	else
    		m_shaderPassive0.activate(gl);

    	gl.glLineWidth(getUsedRenderStyle().lineSize);

    	boolean renderStyleHidrogen=false;
    	if(this.renderHAtomsCustomer){
    		renderStyleHidrogen =this.renderHAtoms;
    	}else {
    		renderStyleHidrogen =Molecule.RENDER_HIDROGENS;
    	}
    	
    	
    	
    	// Each half is dropped on its own when its atom is hydrogen and hydrogens are hidden.
    	if(renderStyleHidrogen || !((Atom)getAtom0()).getElement().getSymbol().equalsIgnoreCase("h")){
    		gl.glBegin(GL2.GL_LINES);

    		gl.glVertex3f((float)((Atom)getAtom0()).getPosition()[0], (float)((Atom)getAtom0()).getPosition()[1], (float)((Atom)getAtom0()).getPosition()[2]);
    		if(getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE){
    			if(bond.getType()   == BasicBond.TYPE_FORBIDDEN ){
    				// Type 5 stops each half 0.15*L short of the centre, leaving a gap of 0.3*L.
    				// Example: L=2 leaves a 0.6 gap. Direction points toward atom0, so adding it
    				// here shortens the atom0 half.
    				gl.glVertex3f(m_aflRelativeCenter[0] + m_aflDirection[0] * 0.15f*m_flLength, m_aflRelativeCenter[1] + m_aflDirection[1] * 0.15f*m_flLength, m_aflRelativeCenter[2] + m_aflDirection[2] * 0.15f*m_flLength);	
    			}else
    				gl.glVertex3f(m_aflRelativeCenter[0], m_aflRelativeCenter[1], m_aflRelativeCenter[2]); 
    		}
    		else{
    			if(bond.getType()  == BasicBond.TYPE_FORBIDDEN ){
    				gl.glVertex3f(m_aflCenter[0] + m_aflDirection[0] * 0.15f*m_flLength, m_aflCenter[1] + m_aflDirection[1] * 0.15f*m_flLength, m_aflCenter[2] + m_aflDirection[2] * 0.15f*m_flLength);	
    			}else
    				gl.glVertex3f(m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]); 
    		}
    		gl.glEnd();
    	}
    	
    	if(isSelected())
    		m_shaderHighlight1.activate(gl);
    	else if(((Atom)getAtom1()).isActive())
    		m_shaderActive1.activate(gl);
    	else
    		m_shaderPassive1.activate(gl);
    	if((renderStyleHidrogen || !((Atom)getAtom1()).getElement().getSymbol().equalsIgnoreCase("h" ))){
    		gl.glBegin(GL2.GL_LINES);
    		if(getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE )
    		{
    			if(bond.getType()  == BasicBond.TYPE_FORBIDDEN)
    			{
    				// Subtracting the direction shortens the atom1 half, the mirror of the atom0
    				// half.
    				gl.glVertex3f(m_aflRelativeCenter[0] - m_aflDirection[0] * 0.15f*m_flLength, m_aflRelativeCenter[1] - m_aflDirection[1] * 0.15f*m_flLength, m_aflRelativeCenter[2] - m_aflDirection[2] * 0.15f*m_flLength);
    			}else
			gl.glVertex3f(m_aflRelativeCenter[0], m_aflRelativeCenter[1], m_aflRelativeCenter[2]);
    		}

    		else
    		{
    			if(bond.getType()  == BasicBond.TYPE_FORBIDDEN)
    			{
    				gl.glVertex3f(m_aflCenter[0] - m_aflDirection[0] * 0.15f*m_flLength, m_aflCenter[1] - m_aflDirection[1] * 0.15f*m_flLength, m_aflCenter[2] - m_aflDirection[2] * 0.15f*m_flLength);				}else
    				gl.glVertex3f(m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
    		}
    		gl.glVertex3f((float)((Atom)getAtom1()).getPosition()[0], (float)((Atom)getAtom1()).getPosition()[1], (float)((Atom)getAtom1()).getPosition()[2]);
    		gl.glEnd();
    	}
    	
    	gl.glPopAttrib();
    }
    
    
    
    private boolean isAIMAtom=false;

    
    @Override
    public void update(GL2 gl, long lIntervall){
        // Shaders are rebuilt before geometry on each update, and each part is rebuilt only when
        // flagged.
        if(m_fShaderInvalidated){
            // Styles other than 0 and 3 colour each half by its atom's element. Styles 0 and 3 use
            // the style colour for both halves. Passive halves are always black.
            if(getUsedRenderStyle().renderStyle != BondRenderStyle.RENDER_LINE && getUsedRenderStyle().renderStyle != BondRenderStyle.RENDER_SOLID)
            {
                m_shaderActive0.setColor(getAtom0().getElement().getColorComponents()[0], getAtom0().getElement().getColorComponents()[1], getAtom0().getElement().getColorComponents()[2], 1.0f);
                m_shaderActive1.setColor(getAtom1().getElement().getColorComponents()[0], getAtom1().getElement().getColorComponents()[1], getAtom1().getElement().getColorComponents()[2], 1.0f);
            }
            else
            {
               m_shaderActive0.setColor(getUsedRenderStyle().color[0], getUsedRenderStyle().color[1], getUsedRenderStyle().color[2], 1.0f);
               m_shaderActive1.setColor(getUsedRenderStyle().color[0], getUsedRenderStyle().color[1], getUsedRenderStyle().color[2], 1.0f);
            } 
            m_shaderPassive0.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            m_shaderPassive1.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            // Highlight channel = active channel * factor + constant, from mask pairs (0,1),
            // (2,3), (4,5). Example: active 0.2, factor 0.5, constant 0.5 gives 0.6. This must
            // stay after the active colours are set above.
            m_shaderHighlight0.setColor(m_shaderActive0.getColor()[0]*getUsedRenderStyle().selectionColorMask[0] + getUsedRenderStyle().selectionColorMask[1],
                    m_shaderActive0.getColor()[1]*getUsedRenderStyle().selectionColorMask[2] + getUsedRenderStyle().selectionColorMask[3],
                    m_shaderActive0.getColor()[2]*getUsedRenderStyle().selectionColorMask[4] + getUsedRenderStyle().selectionColorMask[5], 1.0f);
            m_shaderHighlight1.setColor(m_shaderActive1.getColor()[0]*getUsedRenderStyle().selectionColorMask[0] + getUsedRenderStyle().selectionColorMask[1],
                    m_shaderActive1.getColor()[1]*getUsedRenderStyle().selectionColorMask[2] + getUsedRenderStyle().selectionColorMask[3],
                    m_shaderActive1.getColor()[2]*getUsedRenderStyle().selectionColorMask[4] + getUsedRenderStyle().selectionColorMask[5], 1.0f);
                                                    
            m_shaderActive0.setSpecular(getUsedRenderStyle().specular);
            m_shaderActive1.setSpecular(getUsedRenderStyle().specular);
            m_shaderPassive0.setSpecular(getUsedRenderStyle().specular);
            m_shaderPassive1.setSpecular(getUsedRenderStyle().specular);
            m_shaderHighlight0.setSpecular(getUsedRenderStyle().specular);
            m_shaderHighlight1.setSpecular(getUsedRenderStyle().specular);
                                                    
            m_fShaderInvalidated = false;
        }
        if(m_fGeoInvalidated)
        {
            // Delete old renderables
            if(m_renderable0 != null)
                m_renderable0.delete(gl);
            if(m_renderable1 != null)
                m_renderable1.delete(gl);
            
            
            
           
            float flRelation = getAtom0().getElement().getRadius() / (getAtom0().getElement().getRadius() +
                    getAtom1().getElement().getRadius());
            
            float flX0 = (float)getAtom0().getPosition()[0];
            float flY0 = (float)getAtom0().getPosition()[1];
            float flZ0 = (float)getAtom0().getPosition()[2];
            float flX1 = (float)getAtom1().getPosition()[0];
            float flY1 = (float)getAtom1().getPosition()[1];
            float flZ1 = (float)getAtom1().getPosition()[2];
            
            m_boundingBox.setBounds(flX0, flY0, flZ0, flX1, flY1, flZ1);
            
            // Line styles need no solid geometry
            if(getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE || getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_INVISIBLE
                    || getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE_ATOMCOLOR || getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE)
            {
                // Line styles 0, 1, 2 and 6 are drawn directly in renderBond and need no meshes.
                m_renderable0 = null;
                m_renderable1 = null;
            }
            else{
                ClonedRenderable bond0;
                ClonedRenderable bond1;  
                
                // The mesh layouts are in unit space and are multiplied by solidSize below, so the
                // offsets scale with the bond radius. Example: a double bond at solidSize 0.1 puts
                // its strands 0.05 off-centre.
                if(bond.getType() == BasicBond.TYPE_DOUBLE){
                    RenderableSet set = new RenderableSet();
                    set.add(MeshFactory.newCylinder(null).scale(0.4f, 1.0f, 0.4f).translate(0.5f, 0.0f, 0.0f));
                    set.add(MeshFactory.newCylinder(null).scale(0.4f, 1.0f, 0.4f).translate(-0.5f, 0.0f, 0.0f));
                    
                    bond0 = new ClonedRenderable(set);
                    bond1 = new ClonedRenderable(set);
                }
                else if(bond.getType() == BasicBond.TYPE_TRIPLE)
                {
                    RenderableSet set = new RenderableSet();
                    set.add(MeshFactory.newCylinder(null).scale(0.25f, 1.0f, 0.25f).translate(1.0f, 0.0f, 0.0f));
                    set.add(MeshFactory.newCylinder(null).scale(0.25f, 1.0f, 0.25f).translate(-1.0f, 0.0f, 0.0f));
                    set.add(MeshFactory.newCylinder(null).scale(0.25f, 1.0f, 0.25f));
                    bond0 = new ClonedRenderable(set);
                    bond1 = new ClonedRenderable(set);
                }
                else if(bond.getType() == BasicBond.TYPE_AROMATIC)
                {
                    RenderableSet set = new RenderableSet();
                    set.add(MeshFactory.newCylinder(null));
                    set.add(MeshFactory.newCylinder(null).scale(0.25f, 1.0f, 0.25f).translate(1.5f, 0.0f, 0.0f));
                    bond0 = new ClonedRenderable(set);
                    bond1 = new ClonedRenderable(set);
                }else if(bond.getType() == BasicBond.TYPE_FORBIDDEN){
        			// Type 5 halves are shortened to 0.75 and pushed 0.125 outward, leaving a gap
        			// in the middle.
        			bond0 = (MeshFactory.newClosedCylinder(null).scale(1.0f, 0.75f, 1.0f).translate(0.0f, 0.125f, 0.0f));
        			bond1 = (MeshFactory.newClosedCylinder(null).scale(1.0f, 0.75f, 1.0f).translate(0.0f, -0.125f, 0.0f));
        		}else if(bond.getType() == 6){
        			bond0 = (MeshFactory.newCylinder(null).scale(0.5f, 1.0f, 0.5f));
    				bond1 = (MeshFactory.newCylinder(null).scale(0.5f, 1.0f, 0.5f));
        		}
                
                else{
                    bond0 = (MeshFactory.newCylinder(null));
                    bond1 = (MeshFactory.newCylinder(null));
                }
                
                if(getUsedRenderStyle().renderStyle == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE)
                {
                    // Split at the radius ratio instead of the midpoint. Each offset is half the
                    // other piece's length, so the two pieces meet at the split point. Example:
                    // L=2, relation 0.7 gives bond0 length 1.4 shifted up by 0.3, and bond1 length
                    // 0.6 shifted down by 0.7.
                    bond0.scale(getUsedRenderStyle().solidSize, flRelation * m_flLength, getUsedRenderStyle().solidSize);
                    bond0.translate(0.0f, 0.5f * (1.0f - flRelation) * m_flLength, 0.0f);
                    bond1.scale(getUsedRenderStyle().solidSize, (1.0f - flRelation) * m_flLength, getUsedRenderStyle().solidSize);
                    bond1.translate(0.0f, -0.5f * flRelation * m_flLength, 0.0f);
                }
                else
                {
                    bond0.scale(getUsedRenderStyle().solidSize, 0.5f * m_flLength, getUsedRenderStyle().solidSize);
                    bond0.translate(0.0f, 0.25f * m_flLength, 0.0f);
                    bond1.scale(getUsedRenderStyle().solidSize, 0.5f * m_flLength, getUsedRenderStyle().solidSize);
                    bond1.translate(0.0f, -0.25f * m_flLength, 0.0f);
                }
                if(flX0 < flX1)
                {
                    // Tilts the mesh's y axis onto the bond by the angle whose cosine is dy/L. The
                    // argument is clamped to [-1,1] because float rounding can push it slightly
                    // outside, and acos would then return NaN. The sign follows the x order of the
                    // atoms.
                    bond0.rotate(0.0f, 0.0f, (float)Math.acos(Math.min(1.0f, Math.max(-1.0f, (flY0 - flY1) / m_flLength))));
                    bond1.rotate(0.0f, 0.0f, (float)Math.acos(Math.min(1.0f, Math.max(-1.0f, (flY0 - flY1) / m_flLength))));
                }
                else
                {
                    bond0.rotate(0.0f, 0.0f, -(float)Math.acos(Math.min(1.0f, Math.max(-1.0f, (flY0 - flY1) / m_flLength))));
                    bond1.rotate(0.0f, 0.0f, -(float)Math.acos(Math.min(1.0f, Math.max(-1.0f, (flY0 - flY1) / m_flLength))));
                }
                // Both differences zero would make atan(0/0) NaN, so this rotation is skipped.
                // With only dx zero, Java's atan of ±Infinity yields ±pi/2, which is the intended
                // turn.
                if(flZ0 - flZ1 != 0.0f || flX0 - flX1 != 0.0f)
                {
                    bond0.rotate(0.0f, -(float)Math.atan((flZ0 - flZ1) / (flX0 - flX1)), 0.0f);
                    bond1.rotate(0.0f, -(float)Math.atan((flZ0 - flZ1) / (flX0 - flX1)), 0.0f);
                }
                // Moved to the bond centre only after scaling and rotating, so those steps act
                // about the origin.
                bond0.translate(m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
                bond1.translate(m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]);
                
                // New meshes are compiled and initialised in the same update, so render() never
                // sees an uninitialised renderable.
                m_renderable0 = new CompiledRenderable(bond0);
                m_renderable1 = new CompiledRenderable(bond1);
                m_renderable0.init(gl);
                m_renderable1.init(gl);
            }
            m_fGeoInvalidated = false;
        }
        if(m_renderable0 != null)
            m_renderable0.update(gl, lIntervall);
        if(m_renderable1 != null)
            m_renderable1.update(gl, lIntervall);
    }
    
    /**
     * Return label by its settings.
     * @return label
     */
    protected String createLabel(){
        // Bit 1 adds the length with an "A" suffix, formatted by decimalFormat. Bit 2 adds the
        // custom label stored under selectedKey. A missing key appends "null" through string
        // concatenation.
        return ""+((getUsedLabelStyle().style & BondLabelStyle.LABEL_LENGTH) != 0 ? decimalFormat.format(m_flLength)+"A" : "") + 
                ((getUsedLabelStyle().style & BondLabelStyle.LABEL_CUSTOM) != 0 ? getUsedLabelStyle().customLabel.get(getUsedLabelStyle().selectedKey): "") + 
                ((getUsedLabelStyle().style & BondLabelStyle.LABEL_STEREO) != 0 ? " " + bond.getStereoInfo(): "");
    }

    @Override
    public BoundingBox getBoundingBox() {
        return m_boundingBox;
    }

    @Override
    public void init(GL2 gl) {
        if(m_renderable0 != null)
            m_renderable0.init(gl);
        if(m_renderable1 != null)
            m_renderable1.init(gl);
        m_shaderActive0.init(gl);
        m_shaderActive1.init(gl);
        m_shaderPassive0.init(gl);
        m_shaderPassive1.init(gl);
        m_shaderHighlight0.init(gl);
        m_shaderHighlight1.init(gl);
        m_boundingBox.init(gl);
        // After a GL context (re)init, forces both shader and geometry to be rebuilt on the next
        // update.
        m_fGeoInvalidated = true;
        m_fShaderInvalidated = true;
    }

    @Override
    public void delete(GL2 gl) {
        if(m_renderable0 != null)
            m_renderable0.delete(gl);
        if(m_renderable1 != null)
            m_renderable1.delete(gl);
        m_shaderActive0.delete(gl);
        m_shaderActive1.delete(gl);
        m_shaderPassive0.delete(gl);
        m_shaderPassive1.delete(gl);
        m_shaderHighlight0.delete(gl);
        m_shaderHighlight1.delete(gl);
        m_boundingBox.delete(gl);
        m_renderable0 = null;
        m_renderable1 = null;
        // The flags stay set so a later update rebuilds everything that was deleted here.
        m_fGeoInvalidated = true;
        m_fShaderInvalidated = true;
    }
    
    @Override
    public String toString(){
        return bond.toString();
    }



	@Override
	public boolean isGroFile() {
		return bond.isGroFile();
	}



	@Override
	public void setGroFile(boolean gFile) {
		bond.setGroFile(gFile);
	}



	@Override
	public String getStereoInfo() {
		return bond.getStereoInfo();
	}



	@Override
	public void setStereoInfo(String sStereoInfo) {
		bond.setStereoInfo(sStereoInfo);
	}
	
	
    public void clean(){
    	m_shaderActive0.clean();
        m_shaderActive1.clean();
        m_shaderPassive0.clean();
        m_shaderPassive1.clean();
        m_shaderHighlight0.clean();
        m_shaderPassive0.clean();
        m_shaderHighlight1.clean();
    }



	public void setIsAIMAtom(boolean b) {
		this.isAIMAtom=b;
	}



	public  boolean isAIMAtom() {
		return isAIMAtom;
	}
}
