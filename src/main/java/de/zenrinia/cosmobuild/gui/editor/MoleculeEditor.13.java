package de.zenrinia.cosmobuild.gui.editor;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableFragment;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SpinnerNumberModel;

public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {
    protected JMenu m_menuAtom_addSubstituteWith;
    protected JMenu m_menuAtom_changeElement;
    protected JMenu m_menuPaint_changeElement;
    protected JMenu m_menuPaint_changeHybridisation;
    protected JMenu m_menuMolecule_addAtom;
    protected JMenu m_menuMolecule_addFragment;
    protected JMenu m_menuAtomMultiple_addSubstituteWith;

    // menu items for fragment insertion
    protected ArrayList<JMenuItem> m_atomFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_atomFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_atomFragmentCustomMenuItems;
    protected ArrayList<JMenuItem> m_moleculeFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_moleculeFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentCustomMenuItems;

    // menu items for element insertion
    protected HashMap<JMenuItem, Integer> m_atomElementMenuItems;
    protected HashMap<JMenuItem, Integer> m_moleculeElementMenuItems;

    // menu items for painter hand
    protected HashMap<JMenuItem, Integer> m_paintElementMenuItems;
    protected HashMap<JMenuItem, Integer> m_paintHybridisationMenuItems;

    protected EditableMolecule m_molecule;
    public boolean restore = true;

    public RestoreState[] m_restoreStates;
    public int m_iCurrentIndex;

    /**
     * Stores the molecule before anything else, because the render-style check and the dispatched
     * events below run against the new molecule. The restore slots are reset at the end of setup,
     * so any earlier undo history is dropped.
     */
    private void initPrepareMoleculeHandling(EditableMolecule molecule) {
        this.m_molecule = molecule;

        checkNoOfAtomsToChangeRenderStyle();

        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 8);
        this.addToObject(molecule);

        // A unity cell is built only for a periodic molecule. A null molecule skips this step but
        // is still passed to addToObject above.
        if (molecule != null && molecule.getPeriodicity() != null) {
            unityCell = new UnityCell();
            this.updateUnityCell(molecule);
            this.addObject(unityCell);

        }

        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 9);

        registerShortcuts();

        // create main menu ======>>=======>>==============>>================>>
        // 'Molecule': Add Fragments
        m_moleculeFragmentAddMenuItems = new ArrayList<JMenuItem>();
        m_moleculeFragmentChangeMenuItems = new ArrayList<JMenuItem>();
        // All three fragment menus are built from the same FRAGMENT_PATH. The molecule menu passes
        // no custom list. The two substitute menus differ only in the last flag.
        createFragmentMenu(new File(BuilderSettings.FRAGMENT_PATH), m_menuMolecule_addFragment, m_moleculeFragmentAddMenuItems, m_moleculeFragmentChangeMenuItems, null, 1,
                BuilderSettings.FRAGMENT_PATH_DEPTH, false, false);

        // 'Atom': Add Substitutes
        m_atomFragmentAddMenuItems = new ArrayList<JMenuItem>();
        m_atomFragmentChangeMenuItems = new ArrayList<JMenuItem>();
        m_atomFragmentCustomMenuItems = new ArrayList<JMenuItem>();
        createFragmentMenu(new File(BuilderSettings.FRAGMENT_PATH), m_menuAtom_addSubstituteWith, m_atomFragmentAddMenuItems, m_atomFragmentChangeMenuItems, m_atomFragmentCustomMenuItems,
                1, BuilderSettings.FRAGMENT_PATH_DEPTH, true, false);

        // 'Selection': Add Substitutes
        m_multipleFragmentAddMenuItems = new ArrayList<JMenuItem>();
        m_multipleFragmentChangeMenuItems = new ArrayList<JMenuItem>();
        m_multipleFragmentCustomMenuItems = new ArrayList<JMenuItem>();
        createFragmentMenu(new File(BuilderSettings.FRAGMENT_PATH), m_menuAtomMultiple_addSubstituteWith, m_multipleFragmentAddMenuItems, m_multipleFragmentChangeMenuItems,
                m_multipleFragmentCustomMenuItems, 1, BuilderSettings.FRAGMENT_PATH_DEPTH, true, true);

        // Coordination should be changeable
        createCoordinationMenu();

        // Add Elements
        m_moleculeElementMenuItems = new HashMap<JMenuItem, Integer>();
        createElementMenu(m_menuMolecule_addAtom, m_moleculeElementMenuItems);
        m_atomElementMenuItems = new HashMap<JMenuItem, Integer>();
        createElementMenu(m_menuAtom_changeElement, m_atomElementMenuItems);
        m_paintElementMenuItems = new HashMap<JMenuItem, Integer>();
        createElementMenu(m_menuPaint_changeElement, m_paintElementMenuItems);
        m_paintHybridisationMenuItems = new HashMap<JMenuItem, Integer>();
        createHybridisationMenu(m_menuPaint_changeHybridisation, m_paintHybridisationMenuItems);

        resetAllFragmentsMenuItem();

        // Fixed array of ten slots. isUnRestorable and restore bound the index by this length.
        m_restoreStates = new RestoreState[10];
        m_iCurrentIndex = 0;

        this.fitCamera();

        // Add DnD Support
        this.setTransferHandler(new EditableMoleculeTransferHandler());

        // Add listener
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, 6);
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, 13);
    }


    /**
     * Rebuilds the scene from scratch. Every atom first has its fragment colour turned off, so
     * atoms outside any residue do not keep a colour from an earlier pass.
     */
    private void actionSetFragmentModi(boolean fragmentModi) {

        this.removeAllObjects();
        for (int i = 0; i < m_molecule.getAtomCount(); i++) {
            m_molecule.getAtom(i).setUseCustomerColorForFragments(false);
            this.addObject((Renderable)m_molecule.getAtom(i));
        }
        for (int i = 0; i < m_molecule.getBondCount(); i++) {
            this.addObject((Renderable)m_molecule.getBond(i));
        }

        if (CbConfiguration.isFragmentModi) {
            resetAllFragmentsMenuItem();
            // Each residue value is cast to FragmentMolecule, so a residue of any other type
            // throws ClassCastException.
            Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();
            int cntTest = 0;
            while (iter.hasNext()) {
                int fragResNr = iter.next();
                String fragResName = ((BasicMolecule)m_molecule.getResidues().get(fragResNr)).getResidueName();
                EditableFragment fragment = new EditableFragment(fragResName);
                FragmentMolecule mf = (FragmentMolecule)m_molecule.getResidues().get(fragResNr);
                for (int j = 0; j < mf.getAtomCount(); j++) {
                    // Only EditableAtoms join the fragment. In fragment mode they are removed as
                    // separate objects, and the fragment object is drawn in their place.
                    if (mf.getAtom(j) instanceof EditableAtom) {
                        EditableAtom ea = (EditableAtom) mf.getAtom(j);
                        ea.setColorForFragments(mf.getFragmentColor());
                        fragment.add(ea);
                        if (CbConfiguration.isFragmentModi) {
                            ea.setUseCustomerColorForFragments(true);
                            this.removeObject(ea);
                        }
                    }
                }
                if (CbConfiguration.isFragmentModi) {
                    this.addObject(fragment);
                }
            }
        }
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 9);
        this.fireChangeEvent(1);
    }


    /**
     * Joins a fragment bound by two atoms to two selected atoms and rotates it so that the new bonds fit.
     */
    private void actionMergeDoubleConnected(EditableMolecule myFragment, EditableAtom[] arrSelectedAtoms, EditableAtom[] arrConnFragmentAtom){

        // Saved before any change, so one undo returns to the molecule as it was before the merge.
        this.addRestoreState();

        EditableAtom selectedAtom_0 = arrSelectedAtoms[0];
        EditableAtom selectedAtom_1 = arrSelectedAtoms[1];
        EditableAtom connFragmentAtom_0 = arrConnFragmentAtom[0];
        EditableAtom connFragmentAtom_1 = arrConnFragmentAtom[1];

        // Each of the four atoms must have at least one bond. Bond 0 is the one halved here, and
        // its other end is taken as the neighbour below.
        EditableBond selectedBond_0 = (EditableBond)selectedAtom_0.getBond(0);
        EditableBond selectedBond_1 = (EditableBond)selectedAtom_1.getBond(0);

        EditableBond connFragmentBond_0 = (EditableBond)connFragmentAtom_0.getBond(0);
        EditableBond connFragmentBond_1 = (EditableBond)connFragmentAtom_1.getBond(0);

        // Shortening the A-B bonds to have room for bonding!
        selectedBond_0.setLength(selectedBond_0.getLength() / 2.0f);
        selectedBond_1.setLength(selectedBond_1.getLength() / 2.0f);
        connFragmentBond_0.setLength(connFragmentBond_0.getLength() / 2.0f);
        connFragmentBond_1.setLength(connFragmentBond_1.getLength() / 2.0f);

        Atom atomP_NeighborFromSelected_0 = (selectedAtom_0.getBond(0).getAtom0() == selectedAtom_0)
                ? (Atom)selectedAtom_0.getBond(0).getAtom1() : (Atom)selectedAtom_0.getBond(0).getAtom0();

        Atom atomP_NeighborFromSelected_1 = (selectedAtom_1.getBond(0).getAtom0() == selectedAtom_1)
                ? (Atom)selectedAtom_1.getBond(0).getAtom1() : (Atom)selectedAtom_1.getBond(0).getAtom0();

        Atom atomP_NeighborFromConnected_0 = (connFragmentAtom_0.getBond(0).getAtom0() == connFragmentAtom_0)
                ? (Atom)connFragmentAtom_0.getBond(0).getAtom1() : (Atom)connFragmentAtom_0.getBond(0).getAtom0();

        Atom atomP_NeighborFromConnected_1 = (connFragmentAtom_1.getBond(0).getAtom0() == connFragmentAtom_1)
                ? (Atom)connFragmentAtom_1.getBond(0).getAtom1() : (Atom)connFragmentAtom_1.getBond(0).getAtom0();


        HashSet<EditableAtom> selAPNeighbors0 = new HashSet<EditableAtom>();
        HashSet<EditableAtom> selAPNeighbors1 = new HashSet<EditableAtom>();

        // getBond(1) is read below as the bond just created here, so each atom is expected to
        // carry only one bond before this call.
        this.actionCreateBond(selectedAtom_0, selectedAtom_1);
        this.actionCreateBond(connFragmentAtom_0, connFragmentAtom_1);

        this.deselect();
        connFragmentAtom_0.getBond(1).setSelected(true);
        selectedAtom_0.getBond(1).setSelected(true);
        this.actionMergeBond((EditableBond)connFragmentAtom_0.getBond(1), (EditableBond)selectedAtom_0.getBond(1), false);

        // try to optimize the length for A-A' and B-B'

        Selectable[] selectables = WorkingPane.getWorkingPane().getActivePanel().getSelected();
        // The selection left by actionMergeBond must start with a RotateCustomAxisTool, or this
        // cast throws ClassCastException.
        RotateCustomAxisTool m_tool = (RotateCustomAxisTool)selectables[0];        
        // The tool works in radians and the spinner model in degrees. Value, min and max are all
        // converted, with a step of 1.0.
        SpinnerNumberModel snm = new SpinnerNumberModel((((RotateCustomAxisTool)selectables[0]).getValue(0)*180)/(float)Math.PI, (((RotateCustomAxisTool)selectables[0]).getMin(0)*180)/(float)Math.PI, (((RotateCustomAxisTool)selectables[0]).getMax(0)*180)/(float)Math.PI, 1.0);
        Point3D p_help_1 = new Point3D(atomP_NeighborFromSelected_0.getPosition()[0], atomP_NeighborFromSelected_0.getPosition()[1], atomP_NeighborFromSelected_0.getPosition()[2]);           Point3D p_help_N = new Point3D(connFragmentAtom_0.getPosition()[0], connFragmentAtom_0.getPosition()[1], connFragmentAtom_0.getPosition()[2]);
        Point3D p_help_N2 = new Point3D(connFragmentAtom_1.getPosition()[0], connFragmentAtom_1.getPosition()[1], connFragmentAtom_1.getPosition()[2]);
        Point3D p_help_2 = new Point3D(atomP_NeighborFromConnected_0.getPosition()[0], atomP_NeighborFromConnected_0.getPosition()[1], atomP_NeighborFromConnected_0.getPosition()[2]);
        Point3D p_help_2B = new Point3D(atomP_NeighborFromConnected_1.getPosition()[0], atomP_NeighborFromConnected_1.getPosition()[1], atomP_NeighborFromConnected_1.getPosition()[2]);

        Point3D vecBetween2NeighborFromConnectedAtoms = new Point3D(p_help_2B.getX()-p_help_2.getX(), p_help_2B.getY()-p_help_2.getY(), p_help_2B.getZ()-p_help_2.getZ());
        Point3D vecBetween2ConnAtoms = new Point3D(p_help_N2.getX()-p_help_N.getX(), p_help_N2.getY()-p_help_N.getY(), p_help_N2.getZ()-p_help_N.getZ());
        double norm_half2NeighborFromConnected = Math.sqrt((vecBetween2NeighborFromConnectedAtoms.getX() * vecBetween2NeighborFromConnectedAtoms.getX()) + (vecBetween2NeighborFromConnectedAtoms.getY() * vecBetween2NeighborFromConnectedAtoms.getY()) + (vecBetween2NeighborFromConnectedAtoms.getZ() * vecBetween2NeighborFromConnectedAtoms.getZ()));
        double norm_half2ConnAtoms = Math.sqrt((vecBetween2ConnAtoms.getX() * vecBetween2ConnAtoms.getX()) + (vecBetween2ConnAtoms.getY() * vecBetween2ConnAtoms.getY()) + (vecBetween2ConnAtoms.getZ() * vecBetween2ConnAtoms.getZ()));

        // Midpoint of the two fragment neighbours. For example, (0,0,0) and (2,0,0) give (1,0,0).
        double calcX = vecBetween2NeighborFromConnectedAtoms.getX()/2.0;
        calcX = p_help_2.getX()+calcX;
        double calcY = vecBetween2NeighborFromConnectedAtoms.getY()/2.0;
        calcY = p_help_2.getY()+calcY;
        double calcZ = vecBetween2NeighborFromConnectedAtoms.getZ()/2.0;
        calcZ = p_help_2.getZ()+calcZ;
        Point3D p_Between2NeighborFromConnectedAtoms = new Point3D(calcX, calcY, calcZ);

        double calcXConnAtoms = vecBetween2ConnAtoms.getX()/2.0;
        calcXConnAtoms = p_help_N.getX()+calcXConnAtoms;
        double calcYConnAtoms = vecBetween2ConnAtoms.getY()/2.0;
        calcYConnAtoms = p_help_N.getY()+calcYConnAtoms;
        double calcZConnAtoms = vecBetween2ConnAtoms.getZ()/2.0;
        calcZConnAtoms = p_help_N.getZ()+calcZConnAtoms;
        Point3D p_Between2ConnAtoms = new Point3D(calcXConnAtoms, calcYConnAtoms, calcZConnAtoms);

        Point3D vecIrHalfNeighborFromConnectedAtoms = new Point3D(p_Between2NeighborFromConnectedAtoms.getX()-p_Between2ConnAtoms.getX(), p_Between2NeighborFromConnectedAtoms.getY()-p_Between2ConnAtoms.getY(), p_Between2NeighborFromConnectedAtoms.getZ()-p_Between2ConnAtoms.getZ());
        Point3D vecIrHalfConnAtoms = new Point3D(p_help_1.getX()-p_Between2ConnAtoms.getX(), p_help_1.getY()-p_Between2ConnAtoms.getY(), p_help_1.getZ()-p_Between2ConnAtoms.getZ());

        double normIrHalfNeighborFromConnectedAtoms = Math.sqrt((vecIrHalfNeighborFromConnectedAtoms.getX() * vecIrHalfNeighborFromConnectedAtoms.getX()) + (vecIrHalfNeighborFromConnectedAtoms.getY() * vecIrHalfNeighborFromConnectedAtoms.getY()) + (vecIrHalfNeighborFromConnectedAtoms.getZ() * vecIrHalfNeighborFromConnectedAtoms.getZ()));
        double normIrHalfConnAtoms = Math.sqrt((vecIrHalfConnAtoms.getX() * vecIrHalfConnAtoms.getX()) + (vecIrHalfConnAtoms.getY() * vecIrHalfConnAtoms.getY()) + (vecIrHalfConnAtoms.getZ() * vecIrHalfConnAtoms.getZ()));

        // Angle between the vectors from the connection midpoint to the neighbour midpoint and to
        // the first selected neighbour, in degrees. A dot product of 0 gives 90.
        double skpr_Half = (vecIrHalfNeighborFromConnectedAtoms.getX()*vecIrHalfConnAtoms.getX())+(vecIrHalfNeighborFromConnectedAtoms.getY()*vecIrHalfConnAtoms.getY())+(vecIrHalfNeighborFromConnectedAtoms.getZ()*vecIrHalfConnAtoms.getZ());
        double alpha_Half = Math.acos(skpr_Half / (normIrHalfNeighborFromConnectedAtoms * normIrHalfConnAtoms));
        alpha_Half = 180.0*alpha_Half/Math.PI;

        // Target distance as the hypotenuse of a right triangle. For example, legs A = 3 and B = 4
        // give C = 5.
        double lengthCathetusB_1 = measureAtomDistance(p_Between2ConnAtoms, p_help_1);
        double lengthCathetusB_2 = measureAtomDistance(p_Between2NeighborFromConnectedAtoms, p_Between2ConnAtoms);
        double lengthCathetusB = lengthCathetusB_1 + lengthCathetusB_2;
        double lengthCathetusA = measureAtomDistance(p_help_2, p_Between2NeighborFromConnectedAtoms);
        double lengthHypotenuseC = Math.sqrt((lengthCathetusA*lengthCathetusA)+(lengthCathetusB*lengthCathetusB));

        double length_IR_O = 0.0;

        // calc angles to test
        double angleHelper = 180.0-alpha_Half;
        double angleLeft = Double.parseDouble(snm.getValue().toString())+angleHelper;
        double angleRight = Double.parseDouble(snm.getValue().toString())-angleHelper;
        if (angleRight < 0.0) {
            angleRight = 360.0+angleRight;
        }
        if (angleRight>360.0) {
            angleRight = angleRight-360.0;
        }
        // Converted back to radians for the tool. A restore state is saved after each rotation
        // that is applied.
        m_tool.setValue(0, Double.valueOf(angleLeft).floatValue()/180f*(float)Math.PI);
        this.addRestoreState();
        length_IR_O = measureAtomDistance(atomP_NeighborFromSelected_0, atomP_NeighborFromConnected_0);
        // The left rotation is kept only if the measured distance lies within 0.05 of the
        // hypotenuse. Otherwise the right rotation is applied without any further check.
        if (!((length_IR_O > (lengthHypotenuseC-0.05)) && (length_IR_O < (lengthHypotenuseC+0.05)))) {
            // calculate using angleRight
            m_tool.setValue(0, Double.valueOf(angleRight).floatValue()/180f*(float)Math.PI);
            this.addRestoreState();
            BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_NOTOOL, true);
            restore = true;
            length_IR_O = measureAtomDistance(atomP_NeighborFromSelected_0, atomP_NeighborFromConnected_0);
        }


        // The selection is cleared before each delete, so that each actionDelete removes only the
        // two atoms selected just above.
        this.deselect();
        selectedAtom_0.setSelected(true);
        selectedAtom_1.setSelected(true);

        this.actionDelete(m_selectionManager.getSelected());

        this.deselect();
        connFragmentAtom_0.setSelected(true);
        connFragmentAtom_1.setSelected(true);

        this.actionDelete(m_selectionManager.getSelected());

        this.deselect();

        // After the four connection atoms are gone, their neighbours are bonded across the gap.
        this.actionCreateBond((EditableAtom)atomP_NeighborFromSelected_0, (EditableAtom)atomP_NeighborFromConnected_0);
        this.actionCreateBond((EditableAtom)atomP_NeighborFromSelected_0, (EditableAtom)atomP_NeighborFromConnected_1);
        this.deselect(); // Reset Selection
        ((Editor3D)WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(BuildToolbar.ID_TOOL_SELECT, true); // Reset Selection Tool


    }

    /**
     * Copies both positions into points and returns their straight-line distance.
     */
    private double measureAtomDistance(Atom atom0, Atom atom1) {

        Point3D p_help_1 = new Point3D(atom0.getPosition()[0], atom0.getPosition()[1], atom0.getPosition()[2]);
        Point3D p_help_2 = new Point3D(atom1.getPosition()[0], atom1.getPosition()[1], atom1.getPosition()[2]);
        double distance = measureAtomDistance(p_help_1, p_help_2);

        return distance;
    }

    private double measureAtomDistance(Point3D point0, Point3D point1) {

        // Euclidean distance. For example, (0,0,0) to (3,4,0) gives 5.
        double distance = Math.sqrt((((point1.getX()-point0.getX())*(point1.getX()-point0.getX()))+((point1.getY()-point0.getY())*(point1.getY()-point0.getY()))+((point1.getZ()-point0.getZ())*(point1.getZ()-point0.getZ()))));

        return distance;

    }

    /**
     * One undo snapshot, holding the helpers and groups.
     */
    public static class RestoreState {
        ArrayList<Helper> m_helpers;
        ArrayList<EditableGroup> m_groups;
    }

    @Override
    public boolean isRestorable() {
        // Undo is possible only when the index has moved past slot 0.
        return m_iCurrentIndex > 0;
    }

    @Override
    public boolean isUnRestorable() {
        // Redo needs a later slot inside the array that already holds a saved state.
        return m_iCurrentIndex < m_restoreStates.length - 1 && m_restoreStates[m_iCurrentIndex + 1] != null;
    }

    @Override
    public void restore() {
        // If the current slot is empty, the shown state is saved first so that unRestore can
        // return to it. Restore is then called with an offset of -2 instead of -1.
        if (m_iCurrentIndex != m_restoreStates.length && m_restoreStates[m_iCurrentIndex] != null)
            restore(-1);
        else {
            addRestoreState();
            restore(-2);
        }
    }

    /**
     * Goes forward in undo queue.
     */
    @Override
    public void unRestore() {
        restore(1);
    }
}
