/*
 * Wraps a chemistry atom object so it can be drawn in an OpenGL scene, moved and selected, passing
 * position, charge, element, ID and selection through to the wrapped `atom` while keeping drawing
 * state here. Styling comes either from the static default AtomRenderStyle and AtomLabelStyle
 * objects or from this atom's own clones, picked by the custom-style flags. Setters only raise
 * geometry and shader invalidation flags. The next update call consumes them by recoloring the
 * three SolidColor shaders, recomputing radius and bounding box, and rebuilding the sphere mesh,
 * so changes show only after update runs between init and render. A weak static set of instances
 * lets the static default setters flag every atom still in it at once.
 */
package de.zenrinia.cosmovis.concrete;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.awt.TextRenderer;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.chemistry.ExtendedAtom;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.flat.Text2D;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.CompiledRenderable;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.geo.Transformable;
import de.zenrinia.cosmovis.geo.Transformation;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.Font;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class Atom extends ExtendedAtom implements Renderable, Transformable, Selectable {

	/**
	 * Replaced with a new TextRenderer on every showText3D call.
	 */
	private TextRenderer textRenderer;
	/**
	 * Only stored and returned here; nothing in this class branches on it.
	 */
	private boolean isAIMAtom = false;
	/**
	 * Shared by all atoms: addCntMouseWheel moves it by one step per call whatever the size of the
	 * wheel value.
	 */
	private static int cntMouseWheel = 0;
	/**
	 * Weak keys let instances be collected while still listed. invalidateAll copies the set with
	 * toArray before looping, so it never iterates the synchronized view directly. Its size also
	 * feeds the default ID in the five-argument constructor.
	 */
	public static Set<Atom> s_atoms = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Atom, Boolean>()));
	
	/**
	 * Shared defaults: cloned into each new atom, and read directly by getUsedRenderStyle whenever
	 * an atom's custom flag is false.
	 */
	protected static AtomRenderStyle s_renderStyle = new AtomRenderStyle();
	protected static AtomLabelStyle s_labelStyle = new AtomLabelStyle();
	
	/**
	 * Chooses the GRO radius getters when update recomputes the radius.
	 */
	protected boolean groFile = false;
	
	/**
	 * Positive and negative subpatterns both end in a space and show at most three decimals. With
	 * UP rounding, 0.12345 becomes "0.124 " and -0.12345 becomes "-0.124 ".
	 */
	private static final DecimalFormat decformat = new DecimalFormat("##0.### ;-##0.### ");
	static {
		// getDecimalFormatSymbols() returns a copy, so it has to be set back
		DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
		// Forces '.' as separator whatever the default locale would use.
		symbols.setDecimalSeparator('.');
		decformat.setDecimalFormatSymbols(symbols);
		decformat.setRoundingMode(RoundingMode.UP);
	}
	
	/**
	 * Bonds touching this atom; setPosition notifies each of them, so it must be non-null before
	 * any position change.
	 */
	protected ArrayList<Bond> m_bonds;
	
		
	/**
	 * Picks the active or passive shader when the atom is not selected, and labels are drawn only
	 * while it is true.
	 */
	protected boolean active; 

	/**
	 * Returning early on an unchanged value avoids flagging every atom for a mesh rebuild. Style
	 * and sizes change geometry, so only the geometry flag is raised.
	 */
	public static void setRenderStyleDefault(int iRenderStyle) {
		if (iRenderStyle == s_renderStyle.renderStyle)
			return;
		s_renderStyle.renderStyle = iRenderStyle;
		invalidateAll(true, false);
	}
	
	public static int getRenderStyleDefault() {
		return s_renderStyle.renderStyle;
	}
	
	public static void setFixedSizeDefault(float flSize) {
		if (flSize == s_renderStyle.fixedSize)
			return;
		s_renderStyle.fixedSize = flSize;
		invalidateAll(true, false);
	}
	
	public static float getFixedSizeDefault() {
		return s_renderStyle.fixedSize;
	}
	
	public static void setRelativeSizeDefault(float flSize) {
		if (flSize == s_renderStyle.relativeSize)
			return;
		s_renderStyle.relativeSize = flSize;
		invalidateAll(true, false);
	}
	
	public static float getRelativeSizeDefault() {
		return s_renderStyle.relativeSize;
	}
	
	/**
	 * Specular affects shader settings only, so meshes are left alone.
	 */
	public static void setSpecularDefault(boolean fSpecular) {
		if (fSpecular == s_renderStyle.specular)
			return;
		s_renderStyle.specular = fSpecular;
		invalidateAll(false, true);
	}
	
	public static boolean getSpecularDefault() {
		return s_renderStyle.specular;
	}
	
	public static int getLabelDefault() {
		return s_labelStyle.style;
	}

	/**
	 * Label defaults raise no flags because createLabel reads the label style anew on every
	 * render.
	 */
	public static void setLabelDefault(int iDefaultLabel) {
		s_labelStyle.style = iDefaultLabel;
	}
	
	public static void setCustomLabelDefault(String key, String strCustomLabel) {
		// a missing key or value stores an empty entry
		if (key == null || strCustomLabel == null)
			s_labelStyle.customLabel.put("", "");
		else
			s_labelStyle.customLabel.put(key, strCustomLabel);
	}
	
	/**
	 * A null key reads the same "" entry that setCustomLabelDefault fills for null input.
	 */
	public static String getCustomLabelDefault(String key) {
		if (key != null)
			return s_labelStyle.customLabel.get(key);
		else{
			return s_labelStyle.customLabel.get("");
		}
	}
	
	public static void setLabelBackgroundDefault(boolean fBackground) {
		s_labelStyle.background = fBackground;
	}
	
	public static boolean getLabelBackgroundDefault() {
		return s_labelStyle.background;
	}
	
	/**
	 * Keeps the caller's array itself, so later writes to that array change the default colour.
	 */
	public static void setLabelColorFGDefault(float[] aflColor) {
		s_labelStyle.colorFG = aflColor;
	}
	
	public static float[] getLabelColorFGDefault() {
		return s_labelStyle.colorFG;
	}
	
	public static void setLabelColorBGDefault(float[] aflColor) {
		s_labelStyle.colorBG = aflColor;
	}
	
	public static float[] getLabelColorBGDefault() {
		return s_labelStyle.colorBG;
	}
	
	/**
	 * The mask holds a factor and an offset for each of r, g and b, and update computes the
	 * selected colour as element colour times factor plus offset. For example,
	 * setSelectionColorDefault(1, 0.5, 0) stores {0,1,0,0.5,0,0}, giving (1, 0.5, 0) for any
	 * element, while {1,0,1,0,1,0} keeps the element colour.
	 */
	public static void setSelectionColorMaskDefault(float fr, float cr, float fg, float cg, float fb, float cb) {
		s_renderStyle.selectionColorMask = new float[] { fr, cr, fg, cg, fb, cb };
		invalidateAll(false, true);
	}
	
	public static void setSelectionColorDefault(float r, float g, float b) {
		setSelectionColorMaskDefault(0.0f, r, 0.0f, g, 0.0f, b);
	}
	
	public static float[] getSelectionColorMaskDefault() {
		return s_renderStyle.selectionColorMask;
	}
	
	public static AtomRenderStyle getDefaultRenderStyle() {
		return s_renderStyle;
	}
	
	public static AtomLabelStyle getDefaultLabelStyle() {
		return s_labelStyle;
	}
	
	/**
	 * Only sets flags on the snapshot taken from s_atoms; each atom's next update does the
	 * rebuilding work.
	 */
	public static void invalidateAll(boolean fGeo, boolean fShader) {
		Atom[] atoms = s_atoms.toArray(new Atom[0]);
		if (fGeo) {
			for (int i = 0; i < atoms.length; i++)
				atoms[i].m_fGeoInvalidated = true;
		}
		if (fShader) {
			for (int i = 0; i < atoms.length; i++)
				atoms[i].m_fShaderInvalidated = true;		}
	}
	
	
	/**
	 * Zero counts as a negative step here and decrements the counter.
	 */
	public static void addCntMouseWheel(int i){
		if(i>0){
			cntMouseWheel++;
		}else{
			cntMouseWheel--;
		}
	}
		
	/**
	 * returns static mouse wheel count
	 * @return cntMouseWheel
	 */
	public static int getCntMouseWheel() {
		return cntMouseWheel;
	}

	/**
	 * Builds the wrapped chemistry atom itself; note that this constructor takes charge before ID,
	 * while the wrapped constructor receives them the other way round.
	 */
	public Atom(String symbol, double dblX, double dblY, double dblZ, float flCharge, int iID, int iHybridisation) {
		this(new de.zenrinia.cosmobasics.chemistry.Atom(symbol, dblX, dblY, dblZ, iID, flCharge, iHybridisation));
	}

	public Atom(String symbol, double dblX, double dblY, double dblZ, float flCharge, int iID) {
		this(symbol, dblX, dblY, dblZ, flCharge, iID, 1);
	}

	/**
	 * The default ID is one more than the number of atoms currently in s_atoms; with three listed
	 * atoms the new one gets ID 4.
	 */
	public Atom(String symbol, double dblX, double dblY, double dblZ, float flCharge) {
		this(symbol, dblX, dblY, dblZ, flCharge, s_atoms.size() + 1);
	}

	public Atom(String symbol, double dblX, double dblY, double dblZ) {
		this(symbol, dblX, dblY, dblZ, 0.0f);
	}

	/**
	 * Builds a fresh wrapped atom from the copied values. Bonds are not copied, so the new atom
	 * starts with an empty bond list.
	 */
	public Atom(Atom atom) {
		this(atom.getElement().getSymbol(), atom.getPosition()[0], atom.getPosition()[1], atom.getPosition()[2], atom
				.getCharge(), atom.getID(), atom.getHybridisation());
		active = atom.isActive();
		m_renderStyle = atom.m_renderStyle.clone();
		m_labelStyle = atom.m_labelStyle.clone();
		m_fUseCustomRenderStyle = atom.m_fUseCustomRenderStyle;
		m_fUseCustomLabelStyle = atom.m_fUseCustomLabelStyle;		
		groFile = atom.groFile;
		m_flRenderRadius = atom.m_flRenderRadius;
		// The chained constructor sized the bounding box from the default style. Re-setting the
		// position rebuilds the box around the copied render radius.
		setPosition(getPosition()[0], getPosition()[1], getPosition()[2]);
	}	
	
	public Atom(BasicAtom atom) {
		super(atom);
		this.atom = atom;
		m_bonds = new ArrayList<Bond>();
		// Besides storing the element, this raises both invalidation flags, so the first update
		// applies the element colour and builds the mesh.
		setElement(atom.getElement());
		m_renderStyle = s_renderStyle.clone();
		m_labelStyle = s_labelStyle.clone();
		m_fUseCustomRenderStyle = false;
		m_fUseCustomLabelStyle = false;
		// Every atom is added to the static s_atoms set, which invalidateAll and the default IDs
		// rely on. The set holds it weakly, so it leaves once no molecule uses it, or earlier
		// through Molecule.clean.
		s_atoms.add(this);
		active = true;
		// Fixed style uses fixedSize, the two relative styles multiply the element's covalent or
		// van der Waals radius by relativeSize, and any other style gives 0. For example,
		// relativeSize 0.5 with an element radius of 0.8 gives 0.4, and the box spans position
		// ±0.4 on each axis.
		m_flRenderRadius =
			(m_renderStyle.renderStyle == AtomRenderStyle.RENDER_FIXED_SIZE)
			? m_renderStyle.fixedSize
			: (m_renderStyle.renderStyle == AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE)
				? atom.getElement().getRadius() * m_renderStyle.relativeSize
				: (m_renderStyle.renderStyle == AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE)
					? atom.getElement().getVDWRadius() * m_renderStyle.relativeSize
					: 0.0f;
		m_boundingBox = new BoundingBox(
				(float) atom.getPosition()[0] - m_flRenderRadius,
				(float) atom.getPosition()[1] - m_flRenderRadius,
				(float) atom.getPosition()[2] - m_flRenderRadius,
				(float) atom.getPosition()[0] + m_flRenderRadius,
				(float) atom.getPosition()[1] + m_flRenderRadius,
				(float) atom.getPosition()[2] + m_flRenderRadius );
		// White placeholders; update replaces the colours because the invalidation flags are
		// already set.
		m_shaderActive = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderPassive = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderSelected = new SolidColor(1.0f, 1.0f, 1.0f);
	}
	
	/**
	 * Same steps as the one-argument constructor, but groFile is set and the GRO radius getters
	 * size the initial box.
	 */
	public Atom(BasicAtom atom, boolean isGroFile) {
		super(atom);
		this.atom = atom;
		m_bonds = new ArrayList<Bond>();
		groFile = isGroFile;
		setElement(atom.getElement());
		m_renderStyle = s_renderStyle.clone();
		m_labelStyle = s_labelStyle.clone();
		m_fUseCustomRenderStyle = false;
		m_fUseCustomLabelStyle = false;
		s_atoms.add(this);
		active = true;
		m_flRenderRadius =
			(m_renderStyle.renderStyle == AtomRenderStyle.RENDER_FIXED_SIZE)
			? m_renderStyle.fixedSize
			: (m_renderStyle.renderStyle == AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE)
				? atom.getElement().getRadiusGRO() * m_renderStyle.relativeSize
				: (m_renderStyle.renderStyle == AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE)
					? atom.getElement().getVdwRadiusGRO() * m_renderStyle.relativeSize
					: 0.0f;
		m_boundingBox = new BoundingBox(
				(float) atom.getPosition()[0] - m_flRenderRadius,
				(float) atom.getPosition()[1] - m_flRenderRadius,
				(float) atom.getPosition()[2] - m_flRenderRadius,
				(float) atom.getPosition()[0] + m_flRenderRadius,
				(float) atom.getPosition()[1] + m_flRenderRadius,
				(float) atom.getPosition()[2] + m_flRenderRadius );
		m_shaderActive = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderPassive = new SolidColor(1.0f, 1.0f, 1.0f);
		m_shaderSelected = new SolidColor(1.0f, 1.0f, 1.0f);		
	}

	public boolean isAIMAtom() {
		return isAIMAtom;
	}

	public void setIsAIMAtom(boolean isAIMAtom) {
		this.isAIMAtom = isAIMAtom;
	}

	/**
	 * By now the weakly held atom has already left s_atoms.
	 */
	@Override
	public void finalize() {
		s_atoms.remove(this);
	}
	@Override
	public void setPosition(double dblX, double dblY, double dblZ) {
		atom.setPosition(dblX, dblY, dblZ);
		m_boundingBox.setBounds(
				(float) dblX - m_flRenderRadius,
				(float) dblY - m_flRenderRadius,
				(float) dblZ - m_flRenderRadius,
				(float) dblX + m_flRenderRadius,
				(float) dblY + m_flRenderRadius,
				(float) dblZ + m_flRenderRadius );
		for (int i=0 ; i<m_bonds.size() ; i++)
			m_bonds.get(i).atomsChanged();
	}
	
	@Override
	public void setElement(Element e) {
		// Both flags are raised even when the element is unchanged.
		if (!atom.getElement().equals(e)) {
			atom.setElement(e);
		}
		m_fGeoInvalidated = true;
		m_fShaderInvalidated = true;
	}
	
	public void setCustomLabel(String key, String strCustomLabel) {
		// a missing key or value stores an empty entry
		if (key == null || strCustomLabel == null)
			m_labelStyle.customLabel.put("", "");
		else
			m_labelStyle.customLabel.put(key, strCustomLabel);
	}

	public String getCustomLabel(String key) {
		if (key != null)
			return  m_labelStyle.customLabel.get(key);
		else{
			return m_labelStyle.customLabel.get("");
		}
	}
	
	@Override
	public void setHybridisation(int iHybridisation) {
		atom.setHybridisation(iHybridisation);
	}
	
	@Override
	public int getHybridisation() {
		return atom.getHybridisation();
	}
	
	@Override
	public double[] getPosition() {
		return atom.getPosition();
	}

	@Override
	public float getCharge() {
		return atom.getCharge();
	}
	
	@Override
	public void setCharge(float flCharge) {
		atom.setCharge(flCharge);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
	
	@Override
	public void setID(int iID) {
		atom.setID(iID);
	}
	
	@Override
	public int getID() {
		return atom.getID();
	}
	
	@Override
	public Element getElement() {
		return atom.getElement();
	}
	
	@Override
	public void setSelected(boolean fSelected) {
		atom.setSelected(fSelected);
	}
	
	@Override
	public boolean isSelected() {
		return atom.isSelected();
	}
	
	public String getSymbol() {
		return atom.getElement().getSymbol();
	}
		
	/**
	 * Another Atom counts as equal only if it is this same instance. A raw chemistry Atom counts
	 * as equal only if it is the wrapped object. Anything else gives false.
	 */
	@Override
	public boolean equals(Object other) {
		boolean ret = false;
		if (this == other)
			ret = true;
		else if (other instanceof Atom) {
			if (this == (Atom) other)
				ret = true;
		}
		else if (other instanceof de.zenrinia.cosmobasics.chemistry.Atom) {
			if (atom == other)
				ret = true;
		}
		return ret;
	}
	
	public void clearAllBonds() {
		m_bonds.clear();
	}
	
	protected void addBond(Bond bond) {
		m_bonds.add(bond);
	}
	
	protected void removeBond(Bond bond) {
		m_bonds.remove(bond);
	}
	
	/**
	 * Drops bonds linking this atom and the given atom in either direction, comparing ends by
	 * identity.
	 */
	protected void removeBond(Atom atom) {
		for (int i=0 ; i<m_bonds.size() ; i++) {
			if ( (m_bonds.get(i).getAtom0() == this && m_bonds.get(i).getAtom1() == atom) ||
					(m_bonds.get(i).getAtom1() == this && m_bonds.get(i).getAtom0() == atom)) {
				m_bonds.remove(i);
			}
		}
	}
	
	public boolean hasBond(Bond bond) {
		return m_bonds.contains(bond);
	}
	
	public boolean hasBondTo(Atom atom) {
		return getBondTo(atom) != null;
	}
	
	/**
	 * Returns the first bond whose two ends are this atom and the given one, in either order, or
	 * null when none exists.
	 */
	public Bond getBondTo(Atom atom) {
		for (int i=0 ; i<m_bonds.size() ; i++) {
			Bond b = m_bonds.get(i);
			if ( (b.getAtom0() == atom && b.getAtom1() == this) ||
				 (b.getAtom1() == atom && b.getAtom0() == this))
				return b;
		}
		return null;
	}
	
	public int getBondCount() {
		return m_bonds.size();
	}
	
	// sums the bond orders: types 1-3 count as their value, type 4 as 1.5, type 6 as 1
	public int getRealBondCount(){
		// Accumulates as Double so aromatic halves add up before the final truncation. For
		// example, one double bond and two aromatic bonds give 2+1.5+1.5 = 5, while a single
		// aromatic bond gives 1.5, truncated to 1. Other types add nothing.
		Double realBondCnt = 0.0;
		int atomBondCnt = getBondCount();
		for (int i=0 ; i<atomBondCnt ; i++) {
			int bondType = getBond(i).getType();
			if(bondType == BasicBond.TYPE_SINGLE ||
				bondType == BasicBond.TYPE_DOUBLE ||
				bondType == BasicBond.TYPE_TRIPLE ){
				realBondCnt += bondType;
			}else if(bondType == BasicBond.TYPE_AROMATIC){
				realBondCnt += 1.5;
			}else if(bondType == 6){
				realBondCnt += 1.0;
			}
		}

		return realBondCnt.intValue();
	}

	public Bond getBond(int iBond) {
		return m_bonds.get(iBond);
	}
	
	/**
	 * Returns whichever end of the bond is not this atom.
	 */
	public BasicAtom getBoundAtom(int iBond) {
		return (m_bonds.get(iBond).getAtom0() == this)
				? m_bonds.get(iBond).getAtom1()
				: m_bonds.get(iBond).getAtom0();
	}
	
	/**
	 * For each bond, only that bond is marked visited before walking from its far end. If the walk
	 * still reaches this atom, another path closes a loop and the result is true. Both sets are
	 * cleared per bond so one walk does not affect the next. No bonds means false.
	 */
	public boolean isRing(boolean fSkipInactive, boolean fSkipNotConnected) {
		HashSet<BasicAtom> visitedAtoms = new HashSet<BasicAtom>();
		HashSet<BasicBond> visitedBonds = new HashSet<BasicBond>();
		for (int i=0 ; i<getBondCount() ; i++) {
			visitedAtoms.clear();
			visitedBonds.clear();
			visitedBonds.add(m_bonds.get(i));
			Molecule.traverse(
					((Atom) m_bonds.get(i).getAtom0() == this)
							? (Atom) m_bonds.get(i).getAtom1()
							: (Atom) m_bonds.get(i).getAtom0(),
					visitedAtoms, visitedBonds, fSkipInactive, fSkipNotConnected);
			if (visitedAtoms.contains(this))
				return true;
		}
		return false;
	}
	
	/**
	 * Walks outward from the other atom and reports whether this atom was reached under the same
	 * skip options.
	 */
	public boolean isConnectedTo(Atom atom, boolean fSkipInactive, boolean fSkipNotConnected) {
		HashSet<BasicAtom> visitedAtoms = new HashSet<BasicAtom>();
		HashSet<BasicBond> visitedBonds = new HashSet<BasicBond>();
		Molecule.traverse(atom, visitedAtoms, visitedBonds, fSkipInactive, fSkipNotConnected);
		return visitedAtoms.contains(this);
	}
	
	

	protected boolean m_fUseCustomRenderStyle;
	protected boolean m_fUseCustomLabelStyle;
	
	/**
	 * Per-atom hydrogen visibility; it applies only while renderHAtomsCustomer is true, otherwise
	 * Molecule.RENDER_HIDROGENS decides.
	 */
	protected boolean renderHAtoms = true;
	protected boolean renderHAtomsCustomer = false;
	
	protected AtomRenderStyle m_renderStyle;
	protected AtomLabelStyle m_labelStyle;
	
	public final SolidColor m_shaderActive;
	public final SolidColor m_shaderPassive;
	public final SolidColor m_shaderSelected;
	
	protected float m_flRenderRadius;
	protected boolean m_fGeoInvalidated;
	protected boolean m_fShaderInvalidated;
	/**
	 * Compiled sphere mesh built around the origin; null before the first geometry update, for the
	 * invisible style and after delete.
	 */
	private Renderable m_renderable;
	/**
	 * Final and updated in place via setBounds, so holders of this reference see every move.
	 */
	protected final BoundingBox m_boundingBox;
	
		

	/**
	 * Any change of the flag, on or off, replaces the per-atom style with a fresh copy of the
	 * defaults, dropping earlier per-atom settings.
	 */
	public void setUseCustomRenderStyle(boolean fUseCustomRenderStyle) {
		if (m_fUseCustomRenderStyle == fUseCustomRenderStyle)
			return;
		m_fUseCustomRenderStyle = fUseCustomRenderStyle;
		m_renderStyle = s_renderStyle.clone();
		m_fGeoInvalidated = true;
		m_fShaderInvalidated = true;
	}

	public boolean isUseCustomRenderStyle() {
		return m_fUseCustomRenderStyle;
	}

	/**
	 * As with the render style, switching the flag resets the per-atom label style to a copy of
	 * the defaults.
	 */
	public void setUseCustomLabelStyle(boolean fUseCustomLabelStyle) {
		if (m_fUseCustomLabelStyle == fUseCustomLabelStyle)
			return;
		m_fUseCustomLabelStyle = fUseCustomLabelStyle;
		m_labelStyle = s_labelStyle.clone();
	}
	
	public boolean isUseCustomLabelStyle() {
		return m_fUseCustomLabelStyle;
	}
	
	/**
	 * Per-atom setters change m_renderStyle even while the custom flag is false; the value then
	 * has no visible effect until getUsedRenderStyle picks it.
	 */
	public void setRenderStyle(int iRenderStyle) {
		if (iRenderStyle == m_renderStyle.renderStyle)
			return;
		m_renderStyle.renderStyle = iRenderStyle;
		m_fGeoInvalidated = true;
		m_fShaderInvalidated = true;
	}
	
	public int getRenderStyle() {
		return m_renderStyle.renderStyle;
	}
	
	public void setFixedSize(float flSize) {
		if (m_renderStyle.fixedSize == flSize)
			return;
		m_renderStyle.fixedSize = flSize;
		m_fGeoInvalidated = true;
		m_fShaderInvalidated = true;
	}
	
	public float getFixedSize() {
		return m_renderStyle.fixedSize;
	}
	
	public void setRelativeSize(float flSize) {
		if (flSize == m_renderStyle.relativeSize)
			return;
		m_renderStyle.relativeSize = flSize;
		m_fGeoInvalidated = true;
		m_fShaderInvalidated = true;
	}
	
	public float getRelativeSize() {
		return m_renderStyle.relativeSize;
	}
	
	public void setSpecular(boolean fSpecular) {
		if (fSpecular == m_renderStyle.specular)
			return;
		m_renderStyle.specular = fSpecular;
		m_fGeoInvalidated = true;
		m_fShaderInvalidated = true;
	}
	
	public boolean getSpecular() {
		return m_renderStyle.specular;
	}
	
	public int getLabel() {
		return m_labelStyle.style;
	}
	
	public void setLabel(int iDefaultLabel) {
		m_labelStyle.style = iDefaultLabel;
	}
	
	public void setLabelBackground(boolean fBackground) {
		m_labelStyle.background = fBackground;
	}
	
	public boolean getLabelBackground() {
		return m_labelStyle.background;
	}
	
	public void setLabelColorFG(float[] aflColor) {
		m_labelStyle.colorFG = aflColor;
	}
	
	public float[] getLabelColorFG() {
		return m_labelStyle.colorFG;
	}
	
	public void setLabelColorBG(float[] aflColor) {
		m_labelStyle.colorBG = aflColor;
	}
	
	public float[] getLabelColorBG() {
		return m_labelStyle.colorBG;
	}
	
	/**
	 * Only the shader flag is raised, because the mask affects colour and not geometry.
	 */
	public void setSelectionColorMask(float fr, float cr, float fg, float cg, float fb, float cb) {
		m_renderStyle.selectionColorMask = new float[] { fr, cr, fg, cg, fb, cb };
		m_fShaderInvalidated = true;
	}
	
	public void setSelectionColor(float r, float g, float b) {
		setSelectionColorMask(0.0f, r, 0.0f, g, 0.0f, b);
	}
	
	public float[] getSelectionColorMask() {
		return m_renderStyle.selectionColorMask;
	}
	
	public AtomRenderStyle getUsedRenderStyle() {
		return (m_fUseCustomRenderStyle) ? m_renderStyle: s_renderStyle;
	}
	
	public AtomLabelStyle getUsedLabelStyle() {
		return (m_fUseCustomLabelStyle) ? m_labelStyle : s_labelStyle;
	}
	
	
	
	@Override
	public void render(GL2 gl) {
		if (isSelected())
			m_shaderSelected.activate(gl);
		else if (active)
			m_shaderActive.activate(gl);
		else
			m_shaderPassive.activate(gl);
	
		boolean renderStyleHidrogen = false;
		if(renderHAtomsCustomer){
			renderStyleHidrogen = renderHAtoms;
		}else{
			renderStyleHidrogen = Molecule.RENDER_HIDROGENS;
		}
		
		// The atom is drawn unless it is hydrogen, checked case-insensitively, and hydrogens are
		// switched off.
		if (renderStyleHidrogen || !getElement().getSymbol().equalsIgnoreCase("h")) {
		
			gl.glEnable(GL2.GL_CULL_FACE);
			// The mesh and label are drawn relative to the origin, so the model is shifted to the
			// atom and shifted back at the end without a matrix push.
			gl.glTranslatef((float) atom.getPosition()[0], (float) atom.getPosition()[1], (float) atom.getPosition()[2]);
			
			// write pseudo ghost
			if (getUsedLabelStyle().style != AtomLabelStyle.LABEL_NONE && active) {
				gl.glDepthMask(false);	// do not write to depth buffer
				if (getUsedRenderStyle().renderStyle == AtomRenderStyle.RENDER_INVISIBLE) {
					gl.glColor4f(1.0f, 1.0f, 1.0f, 0.0f);
					// Style 3 has no mesh, so one fully transparent
					// point at the atom centre stands in for the sphere in each pass.
					gl.glBegin(GL2.GL_POINTS);
					gl.glVertex3f(0.0f, 0.0f, 0.0f);
					gl.glEnd();
				}
				else {
					if (m_renderable != null)
						m_renderable.render(gl);
				}
				gl.glDepthMask(true);		// write to depth buffer
			
				// write label
				gl.glDisable(GL2.GL_LIGHTING);
				// The blank backing box is sized by the label's character count; retina displays
				// use the big text size for both box and text.
				if (getUsedLabelStyle().background) {
					gl.glColor4fv(getUsedLabelStyle().colorBG, 0);
					if (BuilderSettings.IS_RETINA)
						Text2D.writeBlank(gl, createLabel().length(), Text2D.TEXT2D_BIG, 0.0f, 0.0f, 0.0f);
					else{
						Text2D.writeBlank(gl, createLabel().length(), Text2D.TEXT2D_NORMAL, 0.0f, 0.0f, 0.0f);
					}
				}
				gl.glColor4fv(getUsedLabelStyle().colorFG, 0);
				if (BuilderSettings.IS_RETINA)
					Text2D.write(gl, createLabel(), Text2D.TEXT2D_BIG, 0.0f, 0.0f, 0.0f);
				else{	
					Text2D.write(gl, createLabel(), Text2D.TEXT2D_NORMAL, 0.0f, 0.0f, 0.0f);
				}
				gl.glEnable(GL2.GL_LIGHTING);
				
				// overwrite ghost with previous color
				gl.glColorMask(false, false, false, false);
				if (getUsedRenderStyle().renderStyle == AtomRenderStyle.RENDER_INVISIBLE) {
					gl.glColor4f(1.0f, 1.0f, 1.0f, 0.0f);		// writes nothing anyway
					gl.glBegin(GL2.GL_POINTS);
					gl.glVertex3f(0.0f, 0.0f, 0.0f);
					gl.glEnd();
				}
				else {
					if (m_renderable != null)
						m_renderable.render(gl);
				}
				gl.glColorMask(true, true, true, true);
			}
			else if (getUsedRenderStyle().renderStyle == AtomRenderStyle.RENDER_INVISIBLE) {
				gl.glColor4f(1.0f, 1.0f, 1.0f, 0.0f);
				gl.glBegin(GL2.GL_POINTS);
				gl.glVertex3f(0.0f, 0.0f, 0.0f);
				gl.glEnd();
			}
			else {
				if (m_renderable != null)
					m_renderable.render(gl);
			}
			gl.glTranslatef(-(float) atom.getPosition()[0], -(float) atom.getPosition()[1], -(float) atom.getPosition()[2]);
		}
	}
	
	public void renderAIM(GL2 gl) {
		// Blending with source alpha is enabled here and stays enabled after return.
		gl.glEnable(GL2.GL_BLEND);
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		float alphaChannel = 0.3f;
		// The activateAIM variants receive the 0.3 alpha, so the sphere is drawn translucent.
		if (isSelected())
			m_shaderSelected.activateAIM(gl,alphaChannel);
		else if (active)
			m_shaderActive.activateAIM(gl,alphaChannel);
		else
			m_shaderPassive.activateAIM(gl,alphaChannel);

		boolean renderStyleHidrogen = false;
		if(renderHAtomsCustomer){
			renderStyleHidrogen = renderHAtoms;
		}else{
			renderStyleHidrogen = Molecule.RENDER_HIDROGENS;
		}
		
		if (renderStyleHidrogen || !getElement().getSymbol().equalsIgnoreCase("h")) {
			
		
			gl.glEnable(GL2.GL_CULL_FACE);
			gl.glTranslatef((float) atom.getPosition()[0], (float) atom.getPosition()[1], (float) atom.getPosition()[2]);
			
			// Unlike render, this method draws no label and no depth-only pass. A labelled
			// invisible atom gets a point at alpha 0.3 rather than 0.
			if (getUsedLabelStyle().style != AtomLabelStyle.LABEL_NONE && active) {
				if (getUsedRenderStyle().renderStyle == AtomRenderStyle.RENDER_INVISIBLE) {
					gl.glColor4f(1.0f, 1.0f, 1.0f, alphaChannel);
					gl.glBegin(GL2.GL_POINTS);
					gl.glVertex3f(0.0f, 0.0f, 0.0f);
					gl.glEnd();
				}
				else {
					if (m_renderable != null)
						m_renderable.render(gl); 
				}
				gl.glColorMask(true, true, true, true);
			}
			else if (getUsedRenderStyle().renderStyle == AtomRenderStyle.RENDER_INVISIBLE) {
				gl.glColor4f(1.0f, 1.0f, 1.0f, 0.0f);
				gl.glBegin(GL2.GL_POINTS);
				gl.glVertex3f(0.0f, 0.0f, 0.0f);
				gl.glEnd();
			}
			else {
				if (m_renderable != null)
					m_renderable.render(gl);
			}
			gl.glTranslatef(-(float) atom.getPosition()[0], -(float) atom.getPosition()[1], -(float) atom.getPosition()[2]);
		}
	}

	// draw 3D Text
	private void showText3D(GL2 gl, String msg, int iFont, float fXCoord, float fYCoord, float fZCoord) {

		// Builds a new SansSerif renderer at size iFont on every call and draws this atom's label,
		// not msg, in black at scale 0.01.
		textRenderer = new TextRenderer( new Font("SansSerif", Font.PLAIN, iFont));
		
		textRenderer.begin3DRendering();
		textRenderer.setColor(Color.BLACK);
		textRenderer.draw3D(createLabel(), fXCoord, fYCoord, fZCoord, 0.01f );


		textRenderer.end3DRendering();

	}
	
	
	@Override
	public void update(GL2 gl, long lIntervall) {
		AtomRenderStyle ars = getUsedRenderStyle();
		
		// The passive shader is always black, and the selected colour applies the
		// selectionColorMask factor/offset pairs to the element colour.
		if (m_fShaderInvalidated) {
			m_shaderActive.setColor(
					atom.getElement().getColorComponents()[0],
					atom.getElement().getColorComponents()[1],
					atom.getElement().getColorComponents()[2],
					1.0f);
			m_shaderSelected.setColor(
					atom.getElement().getColorComponents()[0] * ars.selectionColorMask[0] + ars.selectionColorMask[1],
					atom.getElement().getColorComponents()[1] * ars.selectionColorMask[2] + ars.selectionColorMask[3],
					atom.getElement().getColorComponents()[2] * ars.selectionColorMask[4] + ars.selectionColorMask[5],
					1.0f);
			m_shaderPassive.setColor(0.0f, 0.0f, 0.0f, 1.0f);
			m_shaderActive.setSpecular(ars.specular);
			m_shaderSelected.setSpecular(ars.specular);
			m_shaderPassive.setSpecular(ars.specular);
			m_fShaderInvalidated = false;
		}
		
		if (m_fGeoInvalidated) {
			// The old compiled mesh is released before a new one replaces it.
			if (m_renderable != null)
				m_renderable.delete(gl);
			
			float xaRadius;
			float xaVdwRadius;
			// The GRO getters are chosen by groFile, here and in the mesh scale below.
			if(groFile){
				 xaRadius = atom.getElement().getRadiusGRO();
				 xaVdwRadius = atom.getElement().getVdwRadiusGRO();
			}else{
				 xaRadius = atom.getElement().getRadius();
				 xaVdwRadius = atom.getElement().getVDWRadius();
			}
			
			m_flRenderRadius =
				(ars.renderStyle == AtomRenderStyle.RENDER_FIXED_SIZE)
				? ars.fixedSize
				: (ars.renderStyle == AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE)
					? xaRadius * ars.relativeSize
					: (ars.renderStyle == AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE)
						? xaVdwRadius * ars.relativeSize
						: 0.0f;
			m_boundingBox.setBounds(
					(float) atom.getPosition()[0] - m_flRenderRadius,
					(float) atom.getPosition()[1] - m_flRenderRadius,
					(float) atom.getPosition()[2] - m_flRenderRadius,
					(float) atom.getPosition()[0] + m_flRenderRadius,
					(float) atom.getPosition()[1] + m_flRenderRadius,
					(float) atom.getPosition()[2] + m_flRenderRadius );
			
			// Each sphere is scaled by the same value used for m_flRenderRadius, so mesh and
			// bounding box agree. The invisible style leaves no mesh, which render replaces with a
			// single point.
			switch (ars.renderStyle) {
			case AtomRenderStyle.RENDER_FIXED_SIZE:
				m_renderable = new CompiledRenderable(MeshFactory.newSphere(null).scale(ars.fixedSize));
				m_renderable.init(gl);
				break;
			case AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE:
				m_renderable = new CompiledRenderable(MeshFactory.newSphere(null).scale(xaRadius * ars.relativeSize));
				m_renderable.init(gl);
				break;
			case AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE:
				m_renderable = new CompiledRenderable(MeshFactory.newSphere(null).scale(xaVdwRadius * ars.relativeSize));
				m_renderable.init(gl);
				break;
			case AtomRenderStyle.RENDER_INVISIBLE:
				m_renderable = null;
				break;
			default:
				break;
			}
			m_fGeoInvalidated = false;
		}
		
		// The current mesh is updated on every call, flagged or not.
		if (m_renderable != null)
			m_renderable.update(gl, lIntervall);
	}
	
	protected String createLabel() {
		// A set stereo bit returns only the stereo info; otherwise the label joins the symbol, ID,
		// " chg: " with the charge, and the custom label for selectedKey, then trims the ends. For
		// example, symbol, number and charge bits for C, ID 5 and charge -0.25 give "C5 chg:
		// -0.25". A zero or NaN charge prints "0".
		if ((getUsedLabelStyle().style & AtomLabelStyle.LABEL_STEREO) != 0)
			return atom.getStereoInfo();
		else
			return 
				(""
					+ (((getUsedLabelStyle().style & AtomLabelStyle.LABEL_SYMBOL) != 0)
							? atom.getElement().getSymbol() + ""
							: "")
					+ (((getUsedLabelStyle().style & AtomLabelStyle.LABEL_NUMBER) != 0) ? atom.getID() : "")
					+ (((getUsedLabelStyle().style & AtomLabelStyle.LABEL_CHARGE) != 0) ? " chg: "
							+ (atom.getCharge() > 0.0 || atom.getCharge() < -0.0 ? decformat.format(atom.getCharge())
									: "0") : "")
					+ " "
					+ (((getUsedLabelStyle().style & AtomLabelStyle.LABEL_CUSTOM) != 0) ? getUsedLabelStyle().customLabel
							.get(getUsedLabelStyle().selectedKey) : "")).trim()

				+ (((getUsedLabelStyle().style & AtomLabelStyle.LABEL_STEREO) != 0) ? " " + atom.getStereoInfo() : "");
	}
	
	@Override
	public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}
	
	public float getRenderRadius() {
		return m_flRenderRadius;
	}

	/**
	 * GL objects for the shaders and box are created here, and both flags are raised so the
	 * following update builds the mesh and applies colours.
	 */
	@Override
	public void init(GL2 gl) {
		if (m_renderable != null)
			m_renderable.init(gl);
		m_shaderActive.init(gl);
		m_shaderPassive.init(gl);
		m_shaderSelected.init(gl);
		m_boundingBox.init(gl);
		m_fGeoInvalidated = true;
		m_fShaderInvalidated = true;
	}
	
	/**
	 * Releases every GL object this atom owns and raises both flags, so a later init and update
	 * recreate them.
	 */
	@Override
	public void delete(GL2 gl) {
		if (m_renderable != null)
			m_renderable.delete(gl);
		m_shaderActive.delete(gl);
		m_shaderSelected.delete(gl);
		m_shaderPassive.delete(gl);
		m_boundingBox.delete(gl);
		m_renderable = null;
		m_fGeoInvalidated = true;
		m_fShaderInvalidated = true;
	}
	
	@Override
	public Transformable transform(Transformation transformation) {
		transformation.apply(this);
		return this;
	}
	
	@Override
	public Transformable scale(float flFactor) {
		return scale(flFactor, flFactor, flFactor);
	}
	
	@Override
	public Transformable translate(float flX, float flY, float flZ) {
		return translate((double) flX, (double) flY, (double) flZ);
	}
		
	public Transformable translate(double dblX, double dblY, double dblZ) {
		setPosition(getPosition()[0] + dblX, getPosition()[1] + dblY, getPosition()[2] + dblZ);
		return this;
	}
	
	/**
	 * Scales the position about the origin, not the sphere size. For example, (1,2,3) scaled by 2
	 * becomes (2,4,6), and bonds and box follow through setPosition.
	 */
	@Override
	public Transformable scale(float flX, float flY, float flZ) {
		setPosition(getPosition()[0] * flX, getPosition()[1] * flY, getPosition()[2] * flZ);
		return this;
	}
	
	@Override
	public Transformable rotate(float flPitch, float flYaw, float flRoll) {
		float flPitchSin = (float) Math.sin(flPitch);
		float flPitchCos = (float) Math.cos(flPitch);
		float flYawSin = (float) Math.sin(flYaw);
		float flYawCos = (float) Math.cos(flYaw);
		float flRollSin = (float) Math.sin(flRoll);
		float flRollCos = (float) Math.cos(flRoll);
		double aflPos[] = getPosition();
		setPosition(
				flRollSin * (aflPos[1] * flPitchCos + aflPos[2] * flPitchSin)
						- flRollCos
						* (flYawSin * (aflPos[2] * flPitchCos - aflPos[1] * flPitchSin) - aflPos[0] * flYawCos),
				flRollCos * (aflPos[1] * flPitchCos + aflPos[2] * flPitchSin)
						+ flRollSin
						* (flYawSin * (aflPos[2] * flPitchCos - aflPos[1] * flPitchSin) - aflPos[0] * flYawCos),
				flYawCos * (aflPos[2] * flPitchCos - aflPos[1] * flPitchSin) + aflPos[0] * flYawSin);
		return this;
	}
	
	@Override
	public Transformable rotate(float flAX, float flAY, float flAZ, float flAngle) {
		// A zero axis would divide by zero when normalising, and a zero angle changes nothing, so
		// both return early.
		if ( (flAX == 0.0f && flAY == 0.0f && flAZ == 0.0f) || flAngle == 0.0f)
			return this;
		float flSin = (float) Math.sin(flAngle);
		float flCos = (float) Math.cos(flAngle);
		float flMagnitudeInv = 1.0f / (float) Math.sqrt(flAX * flAX + flAY * flAY + flAZ * flAZ);
		flAX *= flMagnitudeInv;
		flAY *= flMagnitudeInv;
		flAZ *= flMagnitudeInv;
		double aflPos[] = getPosition();
		// Applies the axis-angle rotation matrix for the normalised axis. For example, axis
		// (0,0,2) with angle π/2 normalises to (0,0,1) and moves (1,0,0) to about (0,1,0).
		setPosition(
				aflPos[0] * (flCos + flAX * flAX * (1.0f - flCos)) +
					aflPos[1] * (flAX * flAY * (1.0f - flCos) - flAZ * flSin) +
					aflPos[2] * (flAX * flAZ * (1.0f - flCos) + flAY * flSin),
				aflPos[0] * (flAY * flAX * (1.0f - flCos) + flAZ * flSin) +
					aflPos[1] * (flCos + flAY * flAY * (1.0f - flCos)) +
					aflPos[2] * (flAY * flAZ * (1.0f - flCos) - flAX * flSin),
				aflPos[0] * (flAZ * flAX * (1.0f - flCos) - flAY * flSin) +
					aflPos[1] * (flAZ * flAY * (1.0f - flCos) + flAX * flSin) +
					aflPos[2] * (flCos + flAZ * flAZ * (1.0f - flCos)) );
		return this;
	}

	@Override
	public String toString() {
		return atom.toString();
	}
	
	
	@Override
	public int getResidueSequenceNumber(){
		return atom.getResidueSequenceNumber();
	}
	
	@Override
	public void setResidueSequenceNumber(int rSequenceNumber){
		atom.setResidueSequenceNumber(rSequenceNumber);
	}
	
	@Override
	public String getResidueSequenceName(){
		return atom.getResidueSequenceName();
	}
	
	@Override
	public void setResidueSequenceName(String rSequenceName){
		atom.setResidueSequenceName(rSequenceName);
	}
	
	@Override
	public String getStereoInfo(){
		return atom.getStereoInfo();
	}
	
	@Override
	public void setStereoInfo(String sStereoInfo){
		atom.setStereoInfo(sStereoInfo);
	}

	/**
	 * Cleans only the three shaders; the mesh and bounding box are not touched.
	 */
	public void clean() {
		m_shaderActive.clean();
		m_shaderPassive.clean();
		m_shaderSelected.clean();
	}
}
