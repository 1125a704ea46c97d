/*
 * Wraps a visual atom with builder behaviour: rendering that switches between an AIM path and a
 * default path with fragment-mode colouring, a connect-atom flag tied to having exactly one bond,
 * reshaping of its bond directions to fixed coordination geometries, a linear undo/redo history of
 * its own state, and an iterative optimizer that spreads its bonds and free positions over a
 * sphere. Both geometry operations collect the reachable fragment, shift it so this atom sits at
 * the origin, turn each neighbour's side through EditableMolecule.rotatePartTo, then shift it
 * back. The history is an array of snapshots plus a cursor that addRestoreState advances and the
 * restore methods move in either direction.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.AtomLabelStyle;
import de.zenrinia.cosmovis.concrete.AtomRenderStyle;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.util.BuilderSettings;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class EditableAtom extends Atom implements Restorable {
    
    /**
     * Selectors for coordinate(); each picks a table of unit directions, one per bond by its
     * position in m_bonds, with 2, 3, 4, 5, 6, 6, 7, 8, 8 and 8 entries from linear to
     * dodecahedral, and bonds past a table's length are left where they are.
     */
    public static final int COORD_LINEAR   = 0;
    public static final int COORD_TRIGONAL = 1;
    public static final int COORD_TETRAHEDRAL = 2;
    public static final int COORD_TRIGONALBIPYRAMIDAL = 3;
    public static final int COORD_OCTAHEDRAL  = 4;
    public static final int COORD_TRIGONALPRISM = 5;
    public static final int COORD_PENTAGONALBIPYRAMIDAL = 6;
    public static final int COORD_CUBE = 7;
    public static final int COORD_SQUAREANTIPRISM = 8;
    public static final int COORD_DODECAHEDRAL = 9;

    /**
     * Theta/phi pairs of the free particles (those beyond the bond count) from the last successful
     * arrangeBonds, popped as starting angles by the next run so those positions keep their
     * earlier orientation.
     */
    private Stack<float[]> m_lastLonePairPositions;
    /**
     * Draws the bounding box in renderDefault when set; setConnectAtom and addBond keep it false
     * unless the atom has exactly one bond at the time of the call.
     */
    private boolean m_fConnectAtom;
    /**
     * Counter stored independently of the bond list; only its setter changes it, and nothing here
     * derives it from getBondCount().
     */
    private int noBonds = 0;
    /**
     * Flag held for callers; this class only reads and writes it through its accessors.
     */
    private boolean showMessSaturateForHydroNotPossible = true;
    
    /**
     * Builds the backing chemistry atom from raw coordinates, charge, ID and hybridisation, wraps
     * it in a visual Atom and hands that to the BasicAtom constructor, which sets up the history
     * and the lone-pair stack.
     */
    public EditableAtom(String symbol, 
                        double dblX, 
                        double dblY, 
                        double dblZ,
                        float flCharge,
                        int iID,
                        int iHybridisation) {
        this(new Atom(new de.zenrinia.cosmobasics.chemistry.Atom(symbol,dblX,dblY,dblZ,iID,flCharge,iHybridisation)));
        m_restoreStates = new RestoreState[MAX_RESTORE_STEPS];
        m_iCurrentIndex = 0;
        m_lastLonePairPositions = new Stack<float[]>();
        
    }
        
    
    /**
     * Same as the full constructor with a hybridisation of 1.
     */
    public EditableAtom(String symbol, 
                        double dblX, 
                        double dblY, 
                        double dblZ,
                        float flCharge,
                        int iID) {
        this(symbol, dblX, dblY, dblZ, flCharge, iID, 1);
    } 
    
    /**
     * Keeps the passed atom in the inherited atom field and starts with an all-null history whose
     * cursor is 0, so isRestorable() is false until the first addRestoreState, plus an empty
     * lone-pair stack.
     */
    public EditableAtom(BasicAtom atom) {
        super(atom);
        this.atom = atom;
        
        m_restoreStates = new RestoreState[MAX_RESTORE_STEPS];
        m_iCurrentIndex = 0;
        m_lastLonePairPositions = new Stack<float[]>();
        
        initFragmentsColor();
    }   
    
    private void initFragmentsColor(){
    }

    public boolean isShowMessSaturateForHydroNotPossible() {
        return showMessSaturateForHydroNotPossible;
    }

    public void setShowMessSaturateForHydroNotPossible(boolean showMessSaturateForHydroNotPossible) {
        this.showMessSaturateForHydroNotPossible = showMessSaturateForHydroNotPossible;
    }
    
    
    /**
     * Atoms flagged for AIM take the AIM path; every other atom goes through renderDefault, which
     * adds fragment colouring and the connect-atom box.
     */
    @Override
    public void render(GL2 gl) {
        
        if(isAIMAtom()){
            renderForAIM(gl);
        }else{
            renderDefault(gl);
        }
        
    }
    
    /**
     * Runs the superclass drawing first, then, only in fragment mode, sets the colours of the
     * active and selected shaders, and finally draws the bounding box for a connect atom.
     */
    public void renderDefault(GL2 gl) {
        
        super.render(gl);
        
        AtomRenderStyle ars = getUsedRenderStyle();
        
        // Outside fragment mode the shader colours are not touched here; inside it, an atom
        // without a custom fragment colour is painted in its element's colour at full opacity, and
        // one with a custom colour uses its own RGBA including alpha.
        if(CbConfiguration.isFragmentModi){
            
            if(!atom.isUseCustomerColorForFragments()&&CbConfiguration.isFragmentModi){
                
                m_shaderActive.setColor(atom.getElement().getColorComponents()[0],
                            atom.getElement().getColorComponents()[1],
                            atom.getElement().getColorComponents()[2],
                            1);
                
            }else{
                
                
                m_shaderActive.setColor(atom.getColorComponents()[0],
                            atom.getColorComponents()[1],
                            atom.getColorComponents()[2],
                            atom.getColorComponents()[3]);
                
            }
            
                
            if(!atom.isUseCustomerColorForFragments()&&CbConfiguration.isFragmentModi){
                
                // The selected colour derives from the element colour through selectionColorMask
                // pairs, each channel c becoming c*mask[2k] + mask[2k+1], so the mask needs at
                // least six entries; for example a red of 0.8 with mask[0]=0.5 and mask[1]=0.5
                // gives 0.9. Custom-coloured atoms skip the mask and show the same RGBA whether
                // selected or not.
                m_shaderSelected.setColor(atom.getElement().getColorComponents()[0]*ars.selectionColorMask[0] + ars.selectionColorMask[1],
                                          atom.getElement().getColorComponents()[1]*ars.selectionColorMask[2] + ars.selectionColorMask[3],
                                          atom.getElement().getColorComponents()[2]*ars.selectionColorMask[4] + ars.selectionColorMask[5],
                                          1);
                
            }else{
                
                m_shaderSelected.setColor(atom.getColorComponents()[0],
                            atom.getColorComponents()[1],
                            atom.getColorComponents()[2],
                            atom.getColorComponents()[3]);
                
            }
        }
        
        if(m_fConnectAtom) {
            m_boundingBox.render(gl);
        }
    }
    
    /**
     * While the space key flag in CbConfiguration is set, AIM atoms draw nothing at all, not even
     * the superclass geometry.
     */
    public void renderForAIM(GL2 gl) {
        if(!CbConfiguration.isSPACEPressed){
            renderAIM(gl);
        }
    }
    
    @Override
    public void addBond(Bond bond) {
        super.addBond(bond);
        
        // Any bond count other than one drops the connect flag, so adding a second bond to a
        // connect atom clears it; reaching exactly one bond leaves the flag as it was rather than
        // setting it.
        if(getBondCount() != 1) {
            setConnectAtom(false);
        }
    }
    
    /**
     * Example: on an atom with two bonds, setConnectAtom(true) stores false, so a caller has to
     * set the flag once the single bond already exists.
     */
    public void setConnectAtom(boolean fConnectAtom) {
        // Only Atoms with a single bond can be a potential
        // connect atom.
        m_fConnectAtom = fConnectAtom && getBondCount() == 1;
    }
    
    public boolean isConnectAtom() {
        return m_fConnectAtom;
    }
    
    /**
     * Points bond k along entry k of the table chosen by iCoordination. Ring atoms are refused,
     * and an unknown selector matches no case, so the fragment is only shifted to the origin and
     * back.
     */
    public void coordinate(int iCoordination) {
        // isRing(false, true) on this atom decides the refusal; the dialog has no parent
        // component, and nothing has been moved when the method returns here.
        if(isRing(false, true)){
            JOptionPane.showMessageDialog(
                    null,
                    "Coordinating ring atoms is currently not supported.",
                    "Coordinate",
                    JOptionPane.INFORMATION_MESSAGE
            );
            return;
        }
        
        // Collects the atoms and bonds reachable from this atom into a temporary molecule, used
        // only to translate that whole fragment as one unit.
        HashSet<BasicAtom> atoms = new HashSet<BasicAtom>();
        HashSet<BasicBond> bonds = new HashSet<BasicBond>();
        Molecule.traverse(this, atoms, bonds, false, true);
        Molecule m = new Molecule("temp0", new ArrayList(atoms), new ArrayList(bonds));
        
        // translate this atom to the origin
        double dblOldX = getPosition()[0];
        double dblOldY = getPosition()[1];
        double dblOldZ = getPosition()[2];
        // Moving this atom to the origin lets the direction vectors below be read from its
        // position; the old coordinates are kept to undo the shift at the end.
        m.translate(-dblOldX, -dblOldY, -dblOldZ);
        
        // Table entries are fixed unit vectors; a bond's position in m_bonds alone decides which
        // one it gets, so reordering the bond list changes the result.
        switch(iCoordination) {
            // Linear: the first two bonds go to +x and -x, 180 degrees apart. Each size check lets
            // an atom with fewer bonds use only the leading entries, so a single bond is just
            // turned to +x.
            case COORD_LINEAR:
                if(m_bonds.size() > 0) {
                    // The neighbour is whichever end of the bond is not this atom; it is passed to
                    // rotatePartTo together with the bond and the target direction.
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ? 
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            1, 0, 0
                    );
                }
                if(m_bonds.size() > 1) {
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ? 
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            -1, 0, 0
                    );
                }
                break;
                
            // Trigonal planar in the xz plane: (1,0,0), (-0.5,0,-0.866) and (-0.5,0,0.866), 120
            // degrees apart since cos 120 = -0.5 and sin 120 ≈ 0.866.
            case COORD_TRIGONAL:
                if(m_bonds.size() > 0) {
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ? 
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            1, 0, 0
                    );
                }
                if(m_bonds.size() > 1) {
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ? 
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            -.5f, 0, -.866f
                    );
                }
                if(m_bonds.size() > 2) {
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ? 
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            -.5f, 0, .866f
                    );
                }
                break;
                
            // Tetrahedral: one bond along +y and three at y = -0.333; the dot product of any two
            // is about -1/3, for example (0,1,0)·(0.943,-0.333,0) = -0.333, which gives about
            // 109.5 degrees.
            case COORD_TETRAHEDRAL:
                if(m_bonds.size() > 0) {
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ? 
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            0, 1, 0
                    );
                }
                if(m_bonds.size() > 1) {
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ? 
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            .943f, -.333f, 0
                    );
                }
                if(m_bonds.size() > 2) {
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ? 
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            -.471f, -.333f, .816f
                    );
                }
                if(m_bonds.size() > 3) {
                    Atom atom = (Atom)(m_bonds.get(3).getAtom0() != this ? 
                        m_bonds.get(3).getAtom0() :
                        m_bonds.get(3).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(3),
                            -.471f, -.333f, -.816f
                    );
                }
                break;
                
            // Trigonal bipyramidal: the first two bonds are axial along +y and -y, the other three
            // lie in the xz plane at 120 degree spacing.
            case COORD_TRIGONALBIPYRAMIDAL:
                if(m_bonds.size() > 0) {
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ? 
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            0, 1, 0
                    );
                }
                if(m_bonds.size() > 1) {
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ? 
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            0, -1, 0
                    );
                }
                if(m_bonds.size() > 2) {
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ? 
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            -.866f, 0, -.5f
                    );
                }
                if(m_bonds.size() > 3) {
                    Atom atom = (Atom)(m_bonds.get(3).getAtom0() != this ? 
                        m_bonds.get(3).getAtom0() :
                        m_bonds.get(3).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(3),
                            .866f, 0, -.5f
                    );
                }
                if(m_bonds.size() > 4) {
                    Atom atom = (Atom)(m_bonds.get(4).getAtom0() != this ? 
                        m_bonds.get(4).getAtom0() :
                        m_bonds.get(4).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(4),
                            0, 0, 1
                    );
                }
                break;
                
            // Octahedral: bonds 0 and 1 are opposite, as are 2 and 3 (diagonals in the xz plane)
            // and 4 and 5 (along ±y), so an atom with just two bonds ends up with them trans.
            case COORD_OCTAHEDRAL:
                if(m_bonds.size() > 0) {
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ? 
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            -.707f, 0, -.707f
                    );
                }
                if(m_bonds.size() > 1) {
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ? 
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            .707f, 0, .707f
                    );
                }
                if(m_bonds.size() > 2) {
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ? 
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            .707f, 0, -.707f
                    );
                }
                if(m_bonds.size() > 3) {
                    Atom atom = (Atom)(m_bonds.get(3).getAtom0() != this ? 
                        m_bonds.get(3).getAtom0() :
                        m_bonds.get(3).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(3),
                            -.707f, 0, .707f
                    );
                }
                if(m_bonds.size() > 4) {
                    Atom atom = (Atom)(m_bonds.get(4).getAtom0() != this ? 
                        m_bonds.get(4).getAtom0() :
                        m_bonds.get(4).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(4),
                            0, 1, 0
                    );
                }
                if(m_bonds.size() > 5) {
                    Atom atom = (Atom)(m_bonds.get(5).getAtom0() != this ? 
                        m_bonds.get(5).getAtom0() :
                        m_bonds.get(5).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(5),
                            0, -1, 0
                    );
                }
                break;

            // Trigonal prism: six unit vectors taken as listed; each has length about 1, e.g.
            // 0.655² + 0.756² ≈ 1 and 0.655² + 0.655² + 0.378² ≈ 1.
            case COORD_TRIGONALPRISM:
                if(m_bonds.size() > 0) {
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ?
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            0, .655f, .756f
                    );
                }
                if(m_bonds.size() > 1) {
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ?
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            -.655f, -.655f, -.378f
                    );
                }
                if(m_bonds.size() > 2) {
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ?
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            .655f, .655f, -.378f
                    );
                }
                if(m_bonds.size() > 3) {
                    Atom atom = (Atom)(m_bonds.get(3).getAtom0() != this ?
                        m_bonds.get(3).getAtom0() :
                        m_bonds.get(3).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(3),
                            0, -.655f, .756f
                    );
                }
                if(m_bonds.size() > 4) {
                    Atom atom = (Atom)(m_bonds.get(4).getAtom0() != this ?
                        m_bonds.get(4).getAtom0() :
                        m_bonds.get(4).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(4),
                            -.655f, .655f, -.378f
                    );
                }
                if(m_bonds.size() > 5) {
                    Atom atom = (Atom)(m_bonds.get(5).getAtom0() != this ?
                        m_bonds.get(5).getAtom0() :
                        m_bonds.get(5).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(5),
                            .655f, -.655f, -.378f
                    );
                }
                break;

            // Pentagonal bipyramidal: bonds 0 and 1 axial along ±y, bonds 2 to 6 spaced 72 degrees
            // apart in the xz plane; 0.588/0.809 and 0.951/0.309 are the sine/cosine of 36 and 72
            // degrees.
            case COORD_PENTAGONALBIPYRAMIDAL:
                if(m_bonds.size() > 0) {
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ?
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            0, 1, 0
                    );
                }
                if(m_bonds.size() > 1) {
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ?
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            0, -1, 0
                    );
                }
                if(m_bonds.size() > 2) {
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ?
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            0, 0, 1
                    );
                }
                if(m_bonds.size() > 3) {
                    Atom atom = (Atom)(m_bonds.get(3).getAtom0() != this ?
                        m_bonds.get(3).getAtom0() :
                        m_bonds.get(3).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(3),
                            -.588f, 0, -.809f
                    );
                }
                if(m_bonds.size() > 4) {
                    Atom atom = (Atom)(m_bonds.get(4).getAtom0() != this ?
                        m_bonds.get(4).getAtom0() :
                        m_bonds.get(4).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(4),
                            .588f, 0, -.809f
                    );
                }
                if(m_bonds.size() > 5) {
                    Atom atom = (Atom)(m_bonds.get(5).getAtom0() != this ?
                        m_bonds.get(5).getAtom0() :
                        m_bonds.get(5).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(5),
                            -.951f, 0, .309f
                    );
                }
                if(m_bonds.size() > 6) {
                    Atom atom = (Atom)(m_bonds.get(6).getAtom0() != this ?
                        m_bonds.get(6).getAtom0() :
                        m_bonds.get(6).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(6),
                            .951f, 0, .309f
                    );
                }
                break;
                
            // Cube: all eight corners scaled by 0.577 ≈ 1/√3 to unit length; the pairs (0,1),
            // (2,3), (4,5) and (6,7) are opposite corners.
            case COORD_CUBE:
                if(m_bonds.size() > 0) {
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ? 
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            +.577f, -.577f, +.577f
                    );
                }
                if(m_bonds.size() > 1) {
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ? 
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            -.577f, +.577f, -.577f
                    );
                }
                if(m_bonds.size() > 2) {
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ? 
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            +.577f, -.577f, -.577f
                    );
                }
                if(m_bonds.size() > 3) {
                    Atom atom = (Atom)(m_bonds.get(3).getAtom0() != this ? 
                        m_bonds.get(3).getAtom0() :
                        m_bonds.get(3).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(3),
                            -.577f, +.577f, +.577f
                    );
                }
                if(m_bonds.size() > 4) {
                    Atom atom = (Atom)(m_bonds.get(4).getAtom0() != this ? 
                        m_bonds.get(4).getAtom0() :
                        m_bonds.get(4).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(4),
                            +.577f, +.577f, -.577f
                    );
                }
                if(m_bonds.size() > 5) {
                    Atom atom = (Atom)(m_bonds.get(5).getAtom0() != this ? 
                        m_bonds.get(5).getAtom0() :
                        m_bonds.get(5).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(5),
                            -.577f, -.577f, +.577f
                    );
                }
                if(m_bonds.size() > 6) {
                    Atom atom = (Atom)(m_bonds.get(6).getAtom0() != this ? 
                        m_bonds.get(6).getAtom0() :
                        m_bonds.get(6).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(6),
                            +.577f, +.577f, +.577f
                    );
                }
                if(m_bonds.size() > 7) {
                    Atom atom = (Atom)(m_bonds.get(7).getAtom0() != this ? 
                        m_bonds.get(7).getAtom0() :
                        m_bonds.get(7).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(7),
                            -.577f, -.577f, -.577f
                    );
                }
                break;
                
            // Square antiprism: four entries at y = 0.512 on the axes (horizontal radius 0.859)
            // and four at y = -0.512 on the diagonals, where 0.608 ≈ 0.859/√2, so the lower square
            // is turned 45 degrees against the upper; the table alternates lower and upper
            // entries.
            case COORD_SQUAREANTIPRISM:
                if(m_bonds.size() > 0){
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ?
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            -.608f, -.512f, -.608f
                    );
                }
                if(m_bonds.size() > 1){
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ?
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            .859f, .512f, 0
                    );
                }
                if(m_bonds.size() > 2){
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ?
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            -.608f, -.512f, .608f
                    );
                }
                if(m_bonds.size() > 3){
                    Atom atom = (Atom)(m_bonds.get(3).getAtom0() != this ?
                        m_bonds.get(3).getAtom0() :
                        m_bonds.get(3).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(3),
                            0, .512f, -.859f
                    );
                }
                if(m_bonds.size() > 4){
                    Atom atom = (Atom)(m_bonds.get(4).getAtom0() != this ?
                        m_bonds.get(4).getAtom0() :
                        m_bonds.get(4).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(4),
                            .608f, -.512f, .608f
                    );
                }
                if(m_bonds.size() > 5){
                    Atom atom = (Atom)(m_bonds.get(5).getAtom0() != this ?
                        m_bonds.get(5).getAtom0() :
                        m_bonds.get(5).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(5),
                            -.859f, .512f, 0
                    );
                }
                if(m_bonds.size() > 6){
                    Atom atom = (Atom)(m_bonds.get(6).getAtom0() != this ?
                        m_bonds.get(6).getAtom0() :
                        m_bonds.get(6).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(6),
                            .608f, -.512f, -.608f
                    );
                }
                if(m_bonds.size() > 7){
                    Atom atom = (Atom)(m_bonds.get(7).getAtom0() != this ?
                        m_bonds.get(7).getAtom0() :
                        m_bonds.get(7).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(7),
                            0, .512f, .859f
                    );
                }
                break;
            
            // Dodecahedral: eight near-unit vectors used exactly as listed, with no opposite pairs
            // implied by their order.
            case COORD_DODECAHEDRAL:
                if(m_bonds.size() > 0){
                    Atom atom = (Atom)(m_bonds.get(0).getAtom0() != this ?
                        m_bonds.get(0).getAtom0() :
                        m_bonds.get(0).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(0),
                            -.012f, -.294f, .956f
                    );
                }
                if(m_bonds.size() > 1){
                    Atom atom = (Atom)(m_bonds.get(1).getAtom0() != this ?
                        m_bonds.get(1).getAtom0() :
                        m_bonds.get(1).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(1),
                            .007f, -.314f, -.949f
                    );
                }
                if(m_bonds.size() > 2){
                    Atom atom = (Atom)(m_bonds.get(2).getAtom0() != this ?
                        m_bonds.get(2).getAtom0() :
                        m_bonds.get(2).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(2),
                            -.544f, -.839f, .004f
                    );
                }
                if(m_bonds.size() > 3){
                    Atom atom = (Atom)(m_bonds.get(3).getAtom0() != this ?
                        m_bonds.get(3).getAtom0() :
                        m_bonds.get(3).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(3),
                            .955f, .297f, .006f
                    );
                }
                if(m_bonds.size() > 4){
                    Atom atom = (Atom)(m_bonds.get(4).getAtom0() != this ?
                        m_bonds.get(4).getAtom0() :
                        m_bonds.get(4).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(4),
                            -.950f, .311f, -.013f
                    );
                }
                if(m_bonds.size() > 5){
                    Atom atom = (Atom)(m_bonds.get(5).getAtom0() != this ?
                        m_bonds.get(5).getAtom0() :
                        m_bonds.get(5).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(5),
                            .532f, -.847f, .014f
                    );
                }
                if(m_bonds.size() > 6){
                    Atom atom = (Atom)(m_bonds.get(6).getAtom0() != this ?
                        m_bonds.get(6).getAtom0() :
                        m_bonds.get(6).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(6),
                            .011f, .837f, -.547f
                    );
                }
                if(m_bonds.size() > 7){
                    Atom atom = (Atom)(m_bonds.get(7).getAtom0() != this ?
                        m_bonds.get(7).getAtom0() :
                        m_bonds.get(7).getAtom1());
                    EditableMolecule.rotatePartTo(
                            atom,
                            m_bonds.get(7),
                            .001f, .849f, .529f
                    );
                }
                break;
        }
        // cleanup: translate the molecule back...
        m.translate(dblOldX, dblOldY, dblOldZ);
    }
    
    /**
     * Snapshot of the atom state that restore(int) writes back, one per history slot.
     */
    private static class RestoreState {
        
        public Element	        element;
        /**
         * Filled with a fresh array by addRestoreState, so later moves of the atom leave the
         * snapshot unchanged.
         */
        public double[]         m_aflPosition;
        public float            m_flCharge;
        public int              m_iHybridisation;
        /**
         * Shallow copy of the bond list: it records which bonds the atom had, while the Bond
         * objects themselves are shared with the live atom and not snapshotted.
         */
        public ArrayList<Bond>  m_bonds;
        public boolean          m_fActive;
        public int              m_iID;
        public AtomRenderStyle  m_renderStyle;
        public AtomLabelStyle   m_labelStyle;
        public boolean          m_fUseCustomRenderStyle;
        public boolean          m_fUseCustomLabelStyle;
        public boolean          m_fSelected;
        public float[]          m_aflColorHighlight;
        public boolean          m_fHighlight;
        public float            m_flRenderRadius;
    }
    
    /**
     * Slots below m_iCurrentIndex hold undo snapshots and non-null slots from the cursor onward
     * hold redo states; addRestoreState nulls everything past its new snapshot, so filled slots
     * form one run from slot 0.
     */
    private RestoreState[]  m_restoreStates;
    /**
     * Cursor ranging from 0 to the array length; after addRestoreState it points one past the
     * newest snapshot, after restore(int) at the slot just applied.
     */
    private int             m_iCurrentIndex;
    
    /**
     * True once any snapshot lies below the cursor.
     */
    @Override
    public boolean isRestorable() {
        return m_iCurrentIndex > 0;
    }
    
    /**
     * True when the slot after the cursor holds a state; restore(int) leaves the applied slot at
     * the cursor, so that next slot is what unRestore would apply.
     */
    @Override
    public boolean isUnRestorable() {
        return m_iCurrentIndex < m_restoreStates.length - 1 && m_restoreStates[m_iCurrentIndex + 1] != null;
    }
    
    /**
     * Undo step. When the cursor is at the end or on an empty slot, the live state is unsaved, so
     * it is stored first and the cursor moves back two: with snapshots in slots 0 and 1 and cursor
     * 2, the live state goes to slot 2, the cursor becomes 3, and restore(-2) applies slot 1,
     * leaving slot 2 for unRestore.
     */
    @Override
    public void restore() {
        // The length test has to come first, or reading the slot at the cursor would index past
        // the array when the history is full.
        if(m_iCurrentIndex == m_restoreStates.length || m_restoreStates[m_iCurrentIndex] == null) {
            addRestoreState();
            restore(-2);
        } else {
            // A state already sits at the cursor, left there by an earlier restore, so one step
            // back is enough.
            restore(-1);
        }
    }
    
    /**
     * Redo: moves the cursor forward one slot if that slot holds a state.
     */
    @Override
    public void unRestore() {
        restore(1);
    }
    
    @Override
    public void restore(int iSteps) {
        int iRestoreIndex = m_iCurrentIndex + iSteps;
        
        // A target outside the array or on an empty slot is ignored and leaves both the atom and
        // the cursor unchanged.
        if(iRestoreIndex < 0 || iRestoreIndex >= m_restoreStates.length || m_restoreStates[iRestoreIndex] == null) {
            return;
        }
        
        RestoreState r = m_restoreStates[iRestoreIndex];
        
        setElement(r.element);
        setPosition(r.m_aflPosition[0], r.m_aflPosition[1], r.m_aflPosition[2]);
        setCharge(r.m_flCharge);
        setHybridisation(r.m_iHybridisation);
        // The stored list object itself becomes the bond list, not a copy of it.
        m_bonds = r.m_bonds;
        setActive(r.m_fActive);
        setID(r.m_iID);
        m_fUseCustomRenderStyle = r.m_fUseCustomRenderStyle;
        m_fUseCustomLabelStyle = r.m_fUseCustomLabelStyle;
        m_renderStyle = r.m_renderStyle;
        m_labelStyle = r.m_labelStyle;
        setSelected(r.m_fSelected);
        m_flRenderRadius = r.m_flRenderRadius;
        
        // Both invalidation flags are raised because the radius and styles above are written
        // straight into fields rather than through setters.
        m_fGeoInvalidated = true;
        m_fShaderInvalidated = true;

        // The cursor now rests on the applied slot.
        m_iCurrentIndex = iRestoreIndex;
    }
    
    /**
     * Returns the snapshot that the last addRestoreState stored.
     */
    public Object getRestoreState() {
        // Reads the slot just below the cursor, which is the newest snapshot only while no restore
        // has moved the cursor; call it only when isRestorable() is true, since a cursor of 0
        // would index -1.
        return m_restoreStates[m_iCurrentIndex - 1];
    }
    
    /**
     * Goes to the given snapshot, wherever it now lies in the history; one no longer held does nothing.
     */
    public void restore(Object state) {
        // Matches by identity, so only the exact object handed out by getRestoreState is found;
        // finding it at slot i moves the cursor by i minus the cursor, e.g. from cursor 5 to slot
        // 2 is restore(-3).
        for(int i = 0; i < m_restoreStates.length; i++) {
            if(m_restoreStates[i] == state) {
                restore(i - m_iCurrentIndex);
                return;
            }
        }
    }
    
    @Override
    public void addRestoreState() {
        // Captures the current state into a new snapshot before the history array is touched.
        RestoreState r = new RestoreState();
        r.element = getElement();
        r.m_aflPosition = new double[]{getPosition()[0], getPosition()[1], getPosition()[2]};
        r.m_flCharge = getCharge();
        r.m_iHybridisation = getHybridisation();
        r.m_bonds = (ArrayList)m_bonds.clone();
        r.m_fActive = isActive();
        r.m_iID = getID();
        r.m_fUseCustomRenderStyle = m_fUseCustomRenderStyle;
        r.m_fUseCustomLabelStyle = m_fUseCustomLabelStyle;
        // Styles are stored through their clone() methods rather than as the live objects.
        r.m_renderStyle = m_renderStyle.clone();
        r.m_labelStyle = m_labelStyle.clone();
        r.m_fSelected = isSelected();
        r.m_flRenderRadius = m_flRenderRadius;
        
        // With the cursor at the end, every slot shifts one to the left, dropping slot 0 (the
        // oldest) and freeing the last slot for this snapshot.
        if(m_iCurrentIndex == m_restoreStates.length) {
            // restore history full, shift to left.
            for(int i = 1; i < m_restoreStates.length; i++) {
                m_restoreStates[i - 1] = m_restoreStates[i];
            }
            m_iCurrentIndex--;
        }
        
        // Stores at the cursor and moves the cursor past the new snapshot.
        m_restoreStates[m_iCurrentIndex] = r;
        m_iCurrentIndex++;
        
        // invalidate unrestorable restore states
        for(int i = m_iCurrentIndex; i < m_restoreStates.length; i++) {
            // A new snapshot after some undos discards the redo states, so isUnRestorable() turns
            // false.
            m_restoreStates[i] = null;
        }
    }
    
    public int getNoBonds() {
        return noBonds;
    }

    public void setNoBonds(int noBonds) {
        this.noBonds = noBonds;
    }
    
    /**
     * Spreads the bond directions, plus extra free positions up to the hybridisation count, over a
     * unit sphere around this atom by gradient descent on a repulsion energy, then turns each
     * movable bond's side to its result. Progress and outcome go to the status bar; on a numeric
     * failure nothing is moved.
     */
    public void arrangeBonds(Bond[] constrainedBonds) {
        // constrainedBonds are fixed & not rearranged by the optimizer.
        // If no bonds are specified, the bond leading to the largest
        // fragment is fixed.
        if((constrainedBonds == null || constrainedBonds.length == 0) && getBondCount() > 0) {
            // Index and size of the largest side found so far; ties keep the earlier bond because
            // the size test is strict.
            int maxMolecule = 0;
            int maxAtoms = 0;
            
            for(int i = 0; i < getBondCount(); i++) {
                Set<BasicAtom> atoms = new HashSet<BasicAtom>();
                Set<BasicBond> bonds = new HashSet<BasicBond>();
                
                // The bond to this atom is seeded into the bond set before traversing from the
                // neighbour, and the number of atoms reached measures that side.
                bonds.add(getBond(i));
                Molecule.traverse((Atom)getBoundAtom(i), atoms, bonds, false, true);
                
                if(atoms.size() > maxAtoms) {
                    maxAtoms = atoms.size();
                    maxMolecule = i;
                }
            }
            // For example, with a hydrogen on one bond (1 atom reached) and a chain on another (10
            // atoms reached), the chain's bond is the one held fixed.
            constrainedBonds = new Bond[]{getBond(maxMolecule)};
        }

        // One particle per bond, plus free particles when the hybridisation exceeds the bond
        // count: two bonds with hybridisation 4 give four particles, the last two free.
        int     iParticles = Math.max(m_bonds.size(), getHybridisation());
        float[] theta = new float[iParticles]; // [0,pi]
        float[] phi = new float[iParticles]; // [0,2*pi]
        float[] dWdTheta = new float[iParticles];
        float[] dWdPhi = new float[iParticles];
        // Starts at infinity so the first convergence test, |oldW - W|, can never pass.
        float   W = Float.POSITIVE_INFINITY;
        int     iIterations = 0;
        // The convergence threshold and the iteration cap both come from BuilderSettings.
        double  flError = BuilderSettings.MAX_ERROR;
        int     iMaxIterations = BuilderSettings.ITERATIONS;
        
        // Reached when null was passed and the atom has no bonds; an empty array keeps the
        // constraint loops below working.
        if(constrainedBonds == null) {
            constrainedBonds = new Bond[0];
        }
        
        // transform bond directions into spherical coordinates
        for(int i = 0; i < iParticles; i++) {
            if(i < m_bonds.size()) {
                // iSignum is -1 when this atom is the bond's atom0 and 1 otherwise, and multiplies
                // every direction component read below.
                int iSignum = m_bonds.get(i).getAtom0() == this ? -1 : 1;
                // Theta is the polar angle acos(z); clamping to [-1, 1] keeps rounding noise from
                // driving acos to NaN.
                theta[i] = (float)Math.acos(Math.max(-1, Math.min(1, iSignum * m_bonds.get(i).getDirection()[2])));
                // Phi is first the angle of the (x, y) projection from +x, which acos can only
                // give in [0, pi].
                phi[i] = (float)Math.acos(Math.max(-1, Math.min(1, iSignum * m_bonds.get(i).getDirection()[0] / Math.sqrt(m_bonds.get(i).getDirection()[0] * m_bonds.get(i).getDirection()[0] + m_bonds.get(i).getDirection()[1] * m_bonds.get(i).getDirection()[1]))));
                // A negative y mirrors phi into (pi, 2pi); for example (0, -1, 0) gives theta =
                // pi/2 and phi = pi/2 from acos, then 2pi - pi/2 = 3pi/2.
                if(iSignum * m_bonds.get(i).getDirection()[1] < 0) {
                    phi[i] = (float)(2 * Math.PI) - phi[i];
                }
            } else {
                try {
                    // Free particles take stored angles while the stack has any; otherwise they
                    // start at theta = phi = 0, the array default, plus the jitter below. Popping
                    // returns them in the reverse of the order they were pushed.
                    if(null != m_lastLonePairPositions && m_lastLonePairPositions.size() > 0) {
                        float[] p = m_lastLonePairPositions.pop();
                        theta[i] = p[0];
                        phi[i] = p[1];
                    }
                } catch (EmptyStackException e) {
                    CbLog.getErrorLogger().log(Level.INFO, e.getMessage(), e);
                }
            }
            // add small random value to prevent "magic" angles like 0 and pi/2 which would result withal to 
            // a singularity in the partial derivations of W...
            theta[i] += .002f * (float)Math.random() - .001f;
            // Each angle is shifted by a random amount in [-0.001, 0.001).
            phi[i] += .002f * (float)Math.random() - .001f;
        }
        // Stored angles not consumed, for example when the bond count has grown, are discarded
        // here.
        m_lastLonePairPositions.clear();
        
        // Post-increment: the counter exceeds the cap by one only when the loop runs out without
        // converging, which the final status check relies on.
        while(iIterations++ < iMaxIterations) {
            // Percentage of the iteration budget used, in integer arithmetic: iteration 25 of 200
            // reports 12.
            MainStatusbar.getStatusbar().progress("Arranging...",
                (iIterations * 100) / iMaxIterations
            );
            
            float oldW = W;
            W = 0;
            
            // calculate W & partial derivations
            for(int i = 0; i < iParticles; i++) {
                dWdTheta[i] = dWdPhi[i] = 0;
                for(int j = 0; j < iParticles; j++) {
                    if(i != j) {
                        // cosθi·cosθj + cos(φi-φj)·sinθi·sinθj is the dot product of the two unit
                        // vectors, so each term is 1/(1 - dot): 0.5 for opposite particles, 1 at
                        // 90 degrees, growing without bound as two coincide. Each unordered pair
                        // is counted twice.
                        W += 1 / (1 - Math.cos(theta[i]) * Math.cos(theta[j]) - Math.cos(phi[i] - phi[j]) * Math.sin(theta[i]) * Math.sin(theta[j]));
                        
                        // Partial derivative of that term by theta i: the dot product's derivative
                        // by theta i over (1 - dot) squared, the pow base being dot - 1.
                        dWdTheta[i] += (- Math.cos(theta[j]) * Math.sin(theta[i]) + Math.cos(theta[i]) * Math.cos(phi[i] - phi[j]) * Math.sin(theta[j])) /
                                        Math.pow((- 1 + Math.cos(theta[i]) * Math.cos(theta[j]) + Math.cos(phi[i] - phi[j]) * Math.sin(theta[i]) * Math.sin(theta[j])), 2);
                        
                        // The same for phi i, where the dot product's derivative is
                        // -sinθi·sinθj·sin(φi-φj).
                        dWdPhi[i] +=  - Math.sin(theta[i]) * Math.sin(theta[j]) * Math.sin(phi[i] - phi[j]) /
                                        Math.pow((-1 + Math.cos(theta[i]) * Math.cos(theta[j]) + Math.cos(phi[i] - phi[j]) * Math.sin(theta[i]) * Math.sin(theta[j])), 2);
                    }
                }
            }
            
            // Stops once the energy changes by less than the threshold between iterations; the
            // angles keep the values from the last adjustment.
            if(Math.abs(oldW - W) < flError) {
                break;
            }            
            
            // adjust angles
            for(int i = 0; i < iParticles; i++) {
                // Particles of ring bonds and of bonds in constrainedBonds keep their angles; free
                // particles always move.
                if(i < m_bonds.size()) {
                    if(m_bonds.get(i).isRing(false, true)) {
                        continue;
                    }
                    // check if current bond is constrained
                    boolean fConstrained = false;
                    for(int j = 0; j < constrainedBonds.length; j++) {
                        if(m_bonds.get(i) == constrainedBonds[j]) {
                            fConstrained = true;
                            break;
                        }
                    }
                    if(fConstrained) {
                        continue;
                    }
                }
                // Steps against the gradient with a clamped size: a large positive derivative
                // lowers the angle by at most 0.02 per iteration, a large negative one raises it
                // by at most 0.01.
                theta[i] -= Math.min(.02f, Math.max(-.01f, dWdTheta[i]));
                phi[i] -= Math.min(.02f, Math.max(-.01f, dWdPhi[i]));
                
                // cleanup angles
                theta[i] = (float)(theta[i] % (2 * Math.PI));
                // Java's % keeps the sign, so negative angles stay negative here.
                phi[i] = (float)(phi[i] % (2 * Math.PI));
                // A theta above pi is mirrored back with phi turned by pi, which names the same
                // point on the sphere; e.g. theta 3.2, phi 1.0 becomes theta ≈ 3.083, phi ≈ 4.142.
                if(theta[i] > Math.PI) {
                    theta[i] = (float)(2 * Math.PI) - theta[i];
                    phi[i] = (phi[i] + (float)Math.PI) % (float)(2 * Math.PI);
                }
            }
        }
        
        // A NaN or infinite energy or angle aborts with a failure message before anything moves;
        // the lone-pair stack was already cleared, so its old angles are gone.
        if(!(Float.isNaN(W) || Float.isInfinite(W))) {
            for(int i = 0; i < iParticles; i++) {
               if(Float.isNaN(phi[i]) || Float.isInfinite(phi[i]) || Float.isNaN(theta[i]) || Float.isInfinite(theta[i])) {
                    MainStatusbar.getStatusbar().progress("Arranging bonds failed.", 0);
                    return;
                }
            }
        } else {
            MainStatusbar.getStatusbar().progress("Arranging bonds failed.", 0);
            return;
        }
        
        // Rebuilds the reachable fragment and shifts it so this atom is at the origin, as
        // coordinate() does.
        HashSet<BasicAtom> atoms = new HashSet<BasicAtom>();
        HashSet<BasicBond> bonds = new HashSet<BasicBond>();
        Molecule.traverse(this, atoms, bonds, false, true);
        Molecule m = new Molecule("temp0", new ArrayList(atoms), new ArrayList(bonds));
        
        // translate this atom to the origin
        double dblOldX = getPosition()[0];
        double dblOldY = getPosition()[1];
        double dblOldZ = getPosition()[2];
        m.translate(-dblOldX, -dblOldY, -dblOldZ);
                
        // Apply the new positions      
        for(int i = 0; i < m_bonds.size(); i++) {
            if(m_bonds.get(i).isRing(false, true)) {
                continue;
            }
            // don't rearrange constrained bonds
            boolean fConstrained = false;
            for(int j = 0; j < constrainedBonds.length; j++) {
                if(m_bonds.get(i) == constrainedBonds[j]) {
                    fConstrained = true;
                    break;
                }
            }
            if(!fConstrained) {
                Atom atom = (Atom)(m_bonds.get(i).getAtom0() != this ? 
                        m_bonds.get(i).getAtom0() :
                            m_bonds.get(i).getAtom1());
                // The angles turn back into the unit vector (sinθcosφ, sinθsinφ, cosθ) that the
                // neighbour's side is rotated to; ring and constrained bonds were skipped above
                // and stay put.
                EditableMolecule.rotatePartTo(
                        atom,
                        m_bonds.get(i),
                        (float)(Math.sin(theta[i]) * Math.cos(phi[i])),
                        (float)(Math.sin(theta[i]) * Math.sin(phi[i])),
                        (float)Math.cos(theta[i])
                        );
            }
        }
        // cleanup: translate the molecule back...
        m.translate(dblOldX, dblOldY, dblOldZ);
        
        // Preserve lone pair configuration
        for(int i = m_bonds.size(); i < getHybridisation(); i++) {
            // Saves the angles of the free particles for the next run; with at least as many bonds
            // as the hybridisation, nothing is saved.
            m_lastLonePairPositions.push(new float[]{theta[i], phi[i]});
        }
        
        // The cap was hit without converging: the new positions have still been applied, but
        // failure is reported; e.g. with a cap of 100 the counter ends at 101.
        if(iIterations == iMaxIterations + 1) {
            MainStatusbar.getStatusbar().progress("Arranging bonds failed.", 0);
        } else {
            MainStatusbar.getStatusbar().progress("Done", 0);
        }
    }

}
