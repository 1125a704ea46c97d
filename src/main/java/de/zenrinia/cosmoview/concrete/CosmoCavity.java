/*
 * Bundles a renderable molecule with an optional sigma surface, animation and cell into one
 * Renderable; init, update, render and delete pass through to each part that is present. A shared
 * offset ties the parts together: setOffset shifts the molecule and surface, and stored
 * transparency grids are shifted by the same offset when one is applied to the surface. Stereo
 * labels are switched on by reading stereo data for a file through the native interface and
 * labelling atoms and bonds, and switched off by clearing them. Showing the sigma surface hides
 * atom and bond labels.
 */
package de.zenrinia.cosmoview.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.StereoInfo;
import de.zenrinia.cosmobasics.nativeinterfaces.CFInterface;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.AtomLabelStyle;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.BondLabelStyle;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.concrete.ViewerAtom;
import de.zenrinia.cosmovis.concrete.ViewerBond;
import de.zenrinia.cosmovis.concrete.ViewerMolecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.Transformable;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Handles a renderable molecule and its renderable transparent sigma surface.
 */
public class CosmoCavity implements Renderable {

    private Renderable m_renderableMolecule;
    private SigmaSurface m_sigmaSurface;
    private boolean m_fMoleculeVisible;
    private boolean m_fSigmaVisible;
    private String m_strInfo;
    /**
     * Current offset; setOffset translates by old minus new, and setTransparency subtracts it from
     * grid bounds, so it must be non-null with at least three entries.
     */
    private float[] m_offset;
    /**
     * Grids added by addTransparency, picked by index in setTransparency.
     */
    private ArrayList<Transparency> m_transparencies;
    /**
     * Index of the grid last applied to the surface, or -1 when none is applied.
     */
    private int m_iCurrentTransparency;
    /**
     * Running minimum and maximum over every value of every added grid.
     */
    float m_flTransMin;
    float m_flTransMax;
    private Animation m_animation;
    private Cell m_cell;
    private String m_strFilename;

    private static class Transparency {
        public float[] transparency;
        public int iResX, iResY, iResZ;
        public float flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ;
    }

    private boolean hasStereoInfo = false;

    public CosmoCavity(Renderable molecule, SigmaSurface sigma, String strInfo, float[] offset) {
        this(molecule, sigma, strInfo, offset, null);
    }

    public CosmoCavity(Renderable molecule, SigmaSurface sigma, String strInfo, float[] offset, Animation animation) {
        m_renderableMolecule = molecule;
        m_sigmaSurface = sigma;
        m_strInfo = strInfo;
        m_fMoleculeVisible = true;
        m_offset = offset;
        m_animation = animation;

        // Runs before the transparency list exists; a non-null surface starts visible, which also
        // sets atom and bond labels to none.
        setSigmaVisible(sigma != null);

        m_transparencies = new ArrayList<Transparency>();
        m_iCurrentTransparency = -1;

        m_strFilename = "";
    }

    public float[] getOffset() {
        return m_offset;
    }

    /**
     * Translating by old minus new moves the geometry into the new frame: old (1,2,3) and new
     * (0,0,0) translate by (1,2,3). The molecule moves only if it is Transformable, and a clone is
     * stored so later edits to the caller's array have no effect.
     */
    public void setOffset(float[] offset) {
        if (m_renderableMolecule instanceof Transformable)
            ((Transformable) m_renderableMolecule).translate(m_offset[0] - offset[0], m_offset[1] - offset[1], m_offset[2] - offset[2]);
        if (m_sigmaSurface != null)
            m_sigmaSurface.translate(m_offset[0] - offset[0], m_offset[1] - offset[1], m_offset[2] - offset[2]);
        m_offset = offset.clone();
    }

    public void setFilename(String strFilename) {
        m_strFilename = strFilename;
    }

    public String getFilename() {
        return m_strFilename;
    }

    public boolean isMoleculeVisible() {
        return m_fMoleculeVisible;
    }

    public boolean isSigmaVisible() {
        return m_fSigmaVisible;
    }

    public String getInfo() {
        return m_strInfo;
    }

    public void setInfo(String strInfo) {
        this.m_strInfo = strInfo;
    }

    public void setMoleculeVisible(boolean fVisible) {
        m_fMoleculeVisible = fVisible;
    }

    /**
     * get the Stereo information
     */
    public void guessStereoInformation (boolean selected, String filename) {

        if (selected) {
            guessStereoInformation_ON(filename);
        } else {
            guessStereoInformation_OFF();
        }
    }
    
        
    /**
     * Stereo entries carry 1-based atom IDs, hence key-1. R/S entries label one atom, for example
     * "R5". E/Z entries are paired in the order they arrive, counting only E/Z entries, and the
     * pair labels the bond between the two atoms. Keys 3 and 4 with value "e" give "E3_4". A
     * dialog appears when the list is empty.
     */
    public void guessStereoInformation_ON (String tmpFilename) {
        final String STEREO_E = "e";
        final String STEREO_Z = "z";
        final String STEREO_R = "r";
        final String STEREO_S = "s";

        // Reset first, so an empty result leaves it false and triggers the dialog below.
        hasStereoInfo = false;
        List<StereoInfo> resultList = CFInterface.mol2StrezchirConvertedList(tmpFilename);
        // 1 means the next E/Z entry is the first atom of a pair, 2 means it is the second.
        int e_z_flag = 1;
        String e_z_value = "";
        ArrayList<BasicAtom> arrAtoms = this.getMolecule().getAtoms();
        ArrayList<BasicBond> arrBonds = this.getMolecule().getBonds();

        Atom a1 = null;
        Atom a2 = null;

        for (StereoInfo si : resultList) {
            hasStereoInfo = true;
            int key = si.getElementID();
            String value = si.getRsValue();
            // Lowercased so "R" and "r" match alike; labels are uppercased again when stored.
            value = value.toLowerCase();

            if (value.equals(STEREO_R) || value.equals(STEREO_S)) {
                ((Atom) arrAtoms.get(key-1)).setStereoInfo(value.toUpperCase() + key);
                ((Atom) arrAtoms.get(key-1)).setUseCustomLabelStyle(true);
                ((Atom) arrAtoms.get(key-1)).setLabel(AtomLabelStyle.LABEL_STEREO);
                // If the custom style turns out equal to the default style, the custom flag is
                // dropped again so the atom follows the default.
                if (((Atom) arrAtoms.get(key-1)).getUsedLabelStyle().equals(ViewerAtom.getDefaultLabelStyle())) {
                    ((Atom) arrAtoms.get(key-1)).setUseCustomLabelStyle(false);
                }
            }
            if (value.equals(STEREO_E) || value.equals(STEREO_Z)) {
                
                
                if(e_z_flag == 1) {
                    a1 = (Atom) arrAtoms.get(key-1);
                    e_z_value = String.valueOf(key);
                    e_z_flag++;
                } else if (e_z_flag == 2) {
                    a2 = ((Atom) arrAtoms.get(key-1));
                    e_z_value += "_"+String.valueOf(key);
                    e_z_flag = 1;
                }
                
                // Both atoms are only set after the second entry of a pair, so this runs once per
                // pair.
                if(a1 != null && a2 != null) {
                    // The bond is found by identity in the bond list. If the two atoms are not
                    // bonded, bondIndex stays -1 and nothing is labelled. The pair is still reset so the
                    // next two entries start a new pair.
                    Bond bond = (Bond) this.getMolecule().getBond(a1, a2);
                    int bondIndex = -1;
                    for(int k=0; k < arrBonds.size(); k++) {
                        if(arrBonds.get(k) == bond) {
                            bondIndex = k;
                            break;
                        }
                    }
                    
                    if(bondIndex!=-1) {
                        ((Bond) arrBonds.get(bondIndex)).setStereoInfo(value.toUpperCase()+e_z_value);
                        ((Bond) arrBonds.get(bondIndex)).setUseCustomLabelStyle(true);
                        ((Bond) arrBonds.get(bondIndex)).setLabel(BondLabelStyle.LABEL_STEREO);
                        if(((Bond) arrBonds.get(bondIndex)).getUsedLabelStyle().equals(ViewerBond.getDefaultLabelStyle())) {
                            ((Bond) arrBonds.get(bondIndex)).setUseCustomLabelStyle(false);
                        }
                    }
                    a1 = null;
                    a2 = null;
                    e_z_value = "";
                }
                
            }
        }

        if (hasStereoInfo == false) {
            Object[] options = {"Close"};
            JOptionPane.showOptionDialog(null, "No stereo center detected.", "Info",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, null);
        }
    }
    
    /**
     * Clears stereo text and custom label styles on every atom and then every bond. If an element
     * is not an Atom or Bond, the cast fails, the rest are left unchanged and only a warning is
     * logged.
     */
    public void guessStereoInformation_OFF () {
        hasStereoInfo = true;
        
        try {
            ArrayList<BasicAtom> arrAtoms = this.getMolecule().getAtoms();
            
            for (int i = 0; i < arrAtoms.size(); i++) {
                ((Atom) arrAtoms.get(i)).setStereoInfo("");
                ((Atom) arrAtoms.get(i)).setUseCustomLabelStyle(false);
            }

            ArrayList<BasicBond> arrBonds = this.getMolecule().getBonds();

            for (int i = 0; i < arrBonds.size(); i++) {
                ((Bond) arrBonds.get(i)).setStereoInfo("");
                ((Bond) arrBonds.get(i)).setUseCustomLabelStyle(false);
            }
        } catch(ClassCastException ex) {
            CbLog.getLogger().log(Level.WARNING, ex.getMessage());
        }
    }

    public boolean isHasStereoInfo() {
        return hasStereoInfo;
    }

    public void setHasStereoInfo(boolean hasStereoInfo) {
        this.hasStereoInfo = hasStereoInfo;
    }
    
    
    
    /**
     * Applies only to a ViewerMolecule. A visible surface sets every atom and bond label to none,
     * and a hidden one restores the viewer's default labels.
     */
    public void setSigmaVisible(boolean fVisible) {
        m_fSigmaVisible = fVisible;
        if (m_renderableMolecule instanceof ViewerMolecule) {
            for (int i = 0; i < ((ViewerMolecule) m_renderableMolecule).getAtomCount(); i++)
                ((ViewerAtom) ((ViewerMolecule) m_renderableMolecule).getAtom(i)).setLabel(fVisible ? AtomLabelStyle.LABEL_NONE : ViewerAtom.getLabelDefault());
            for (int i = 0; i < ((ViewerMolecule) m_renderableMolecule).getBondCount(); i++)
                ((ViewerBond) ((ViewerMolecule) m_renderableMolecule).getBond(i)).setLabel(fVisible ? BondLabelStyle.LABEL_NONE : ViewerBond.getLabelDefault());
        }
    }

    /**
     * Returns null when the renderable is not a Molecule, so callers such as the stereo methods
     * need a molecule-backed cavity.
     */
    public Molecule getMolecule() {
        if (m_renderableMolecule instanceof ViewerMolecule || m_renderableMolecule instanceof Molecule)
            return ((Molecule) m_renderableMolecule);
        return null;
    }

    public SigmaSurface getSigmaSurface() {
        return m_sigmaSurface;
    }

    public boolean hasMolecule() {
        return m_renderableMolecule != null;
    }

    /**
     * True if the surface has either pseudo-density or segment data.
     */
    public boolean hasSigma() {
        return hasPseudoDensSigma() || hasSegmentsSigma();
    }

    public boolean hasPseudoDensSigma() {
        return m_sigmaSurface != null && m_sigmaSurface.hasPseudoDens();
    }

    public boolean hasSegmentsSigma() {
        return m_sigmaSurface != null && m_sigmaSurface.hasSegments();
    }

    /**
     * Does nothing without a surface; false selects solid rendering.
     */
    public void setRenderSegments(boolean fSegments) {
        if (m_sigmaSurface != null)
            m_sigmaSurface.setRenderMode(fSegments ? SigmaSurface.RENDER_SEGMENTS : SigmaSurface.RENDER_SOLID);
    }

    public boolean isRenderSegments() {
        return m_sigmaSurface != null && m_sigmaSurface.getRenderMode() == SigmaSurface.RENDER_SEGMENTS;
    }

    /**
     * The array is cloned, so later changes by the caller do not reach the stored grid. The first
     * grid resets the range to infinities so it starts from that grid's own values. Grids [0.2,
     * 0.5] then [0.1, 0.3] give min 0.1 and max 0.5. An empty first grid leaves min at +infinity
     * and max at -infinity.
     */
    public void addTransparency(float[] transparency,
            int iResX, int iResY, int iResZ,
            float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ) {
        Transparency t = new Transparency();
        t.transparency = transparency.clone();
        t.iResX = iResX;
        t.iResY = iResY;
        t.iResZ = iResZ;
        t.flMinX = flMinX;
        t.flMinY = flMinY;
        t.flMinZ = flMinZ;
        t.flMaxX = flMaxX;
        t.flMaxY = flMaxY;
        t.flMaxZ = flMaxZ;
        if (m_transparencies.isEmpty()) {
            m_flTransMin = Float.POSITIVE_INFINITY;
            m_flTransMax = Float.NEGATIVE_INFINITY;
        }
        for (int i = 0; i < transparency.length; i++) {
            m_flTransMin = Math.min(m_flTransMin, transparency[i]);
            m_flTransMax = Math.max(m_flTransMax, transparency[i]);
        }
        m_transparencies.add(t);
    }

    public float getTransparencyMin() {
        return m_flTransMin;
    }

    public float getTransparencyMax() {
        return m_flTransMax;
    }

    /**
     * A valid index sends that grid to the surface with bounds moved into the offset frame: flMinX
     * 5 with offset[0] 2 becomes 3. Any other index, such as -1, clears the selection and resets
     * the surface to the uniform alpha. A surface must be present in both cases.
     */
    public void setTransparency(int iIndex, float flMin, float flMax) {
        if (iIndex >= 0 && iIndex < m_transparencies.size()) {
            m_iCurrentTransparency = iIndex;
            m_sigmaSurface.setTransparency(m_transparencies.get(m_iCurrentTransparency).transparency,
                    flMin, flMax,
                    m_transparencies.get(m_iCurrentTransparency).iResX,
                    m_transparencies.get(m_iCurrentTransparency).iResY,
                    m_transparencies.get(m_iCurrentTransparency).iResZ,
                    m_transparencies.get(m_iCurrentTransparency).flMinX - m_offset[0],
                    m_transparencies.get(m_iCurrentTransparency).flMinY - m_offset[1],
                    m_transparencies.get(m_iCurrentTransparency).flMinZ - m_offset[2],
                    m_transparencies.get(m_iCurrentTransparency).flMaxX - m_offset[0],
                    m_transparencies.get(m_iCurrentTransparency).flMaxY - m_offset[1],
                    m_transparencies.get(m_iCurrentTransparency).flMaxZ - m_offset[2]);
        } else {
            m_iCurrentTransparency = -1;
            m_sigmaSurface.setTransparency(SigmaSurface.getAlpha());
        }
    }

    public boolean hasTransparency() {
        return m_transparencies.size() > 0;
    }

    public boolean isAnimated() {
        return m_animation != null;
    }

    public Animation getAnimation() {
        return m_animation;
    }

    public boolean hasGradient() {
        return m_animation instanceof Gradient;
    }

    public boolean hasVibration() {
        return m_animation instanceof Vibration;
    }

    public boolean hasCell() {
        return m_cell != null;
    }

    public boolean hasMovie() {
        return m_animation instanceof MDMovie;
    }

    public Cell getCell() {
        return m_cell;
    }

    public void setCell(Cell cell) {
        m_cell = cell;
    }

    /**
     * Stops a playing MD movie; other animations are left alone.
     */
    public void clean() {
        if (hasMovie()) {
            getAnimation().setPlaying(false);
        }
    }

    /**
     * Draw order is molecule, surface, animation, cell. The molecule and surface are drawn only
     * while their visible flags are set, but the animation and cell are drawn whenever present.
     */
    @Override
    public void render(GL2 gl) {
        if (m_fMoleculeVisible && m_renderableMolecule != null)
            m_renderableMolecule.render(gl);
        if (m_fSigmaVisible && m_sigmaSurface != null) {
            // Sets the front specular colour to black so the surface has no highlights; this
            // material state stays in effect for whatever is drawn after it.
            gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_SPECULAR, FloatBuffer.wrap(new float[]{0f, 0f, 0f}));
            m_sigmaSurface.render(gl);
        }

        if (m_animation != null)
            m_animation.render(gl);
        if (m_cell != null)
            m_cell.render(gl);
    }

    /**
     * The animation is advanced before the molecule and surface, then the cell follows.
     */
    @Override
    public void update(GL2 gl, long lIntervall) {
        if (m_animation != null)
            m_animation.update(gl, lIntervall);
        if (m_renderableMolecule != null)
            m_renderableMolecule.update(gl, lIntervall);
        if (m_sigmaSurface != null)
            m_sigmaSurface.update(gl, lIntervall);
        if (m_cell != null)
            m_cell.update(gl, lIntervall);
    }

    /**
     * The first present part wins: cell, then surface, then molecule. With none present, an empty
     * box is returned.
     */
    @Override
    public BoundingBox getBoundingBox() {
        if (m_cell != null)
            return m_cell.getBoundingBox();
        if (m_sigmaSurface != null)
            return m_sigmaSurface.getBoundingBox();
        if (m_renderableMolecule != null)
            return m_renderableMolecule.getBoundingBox();
        return new BoundingBox();
    }

    @Override
    public void init(GL2 gl) {
        if (m_animation != null)
            m_animation.init(gl);
        if (m_renderableMolecule != null)
            m_renderableMolecule.init(gl);
        if (m_sigmaSurface != null)
            m_sigmaSurface.init(gl);
        if (m_cell != null)
            m_cell.init(gl);
    }

    @Override
    public void delete(GL2 gl) {
        if (m_animation != null)
            m_animation.delete(gl);
        if (m_renderableMolecule != null)
            m_renderableMolecule.delete(gl);
        if (m_sigmaSurface != null)
            m_sigmaSurface.delete(gl);
        if (m_cell != null)
            m_cell.delete(gl);
    }
}
