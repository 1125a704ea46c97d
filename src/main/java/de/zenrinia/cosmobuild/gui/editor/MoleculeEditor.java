/*
 * 3D editor for one EditableMolecule, m_molecule: nearly every action changes the molecule and,
 * through addObject or removeObject, the rendered selectable objects, so the two stay in
 * agreement. Input comes from popup menus built once in initBuildMenus and tuned per selection in
 * initPopupMenu, from toolbar callbacks, canvas picks, key bindings and drag-and-drop, and
 * actionPerformed routes menu clicks to the action methods. Mutating actions first call
 * addRestoreState, which pairs a molecule snapshot with a RestoreState in a ten-slot history that
 * restore(int) replays. Fragments are numbered residues of the molecule, and a library path clones
 * it to write substitution combinations to files.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobasics.processing.BasicProcessBar;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobasics.util.GuessBond;
import de.zenrinia.cosmobasics.util.MoleculeSelection;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.DipoleMoments;
import de.zenrinia.cosmobuild.concrete.DistanceConstraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableFragment;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.concrete.Session;
import de.zenrinia.cosmobuild.concrete.TorsionConstraint;
import de.zenrinia.cosmobuild.gui.AddPanel;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditorEvent;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.WorkingPanel;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.ViewerEvent;
import de.zenrinia.cosmobuild.gui.properties.LibraryBuilderToolPropertiesPanel;
import de.zenrinia.cosmobuild.io.MoleculeReader;
import de.zenrinia.cosmovis.camera.CameraEditChemist;
import de.zenrinia.cosmovis.concrete.AIMRenderer;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.AtomRenderStyle;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.BondRenderStyle;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.SelectionManager;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;

/**
 * The editor is the ActionListener of every menu item it builds, the KeyListener of its canvas for
 * the space, minus and plus keys, and the Restorable behind undo and redo. The atom, bond,
 * multiple-selection and helper popups, the canvas, the GL core and the selection manager it uses
 * are inherited through Editor3D.
 */
public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {

    /**
     * The FileChooser for saving
     */
    public JFileChooser m_filechooserSave;

    /**
     * Current save target; null makes save() fall back to saveAs(). saveTempXYZ and the
     * library-building methods point it at other files for a moment and then put the previous
     * value back, so any new code that borrows it must do the same.
     */
    private File m_fileSave;
    /**
     * Suggested file name for saveAs; getMoleculeSaveName fills it lazily from the molecule name,
     * and the drag-and-drop handler may set it from a dropped file's name.
     */
    private String m_moleculeSaveName;

    /**
     * Popups for one selected group, one selected fragment, an empty selection and the paint tool;
     * initPopupMenu picks which one to show.
     */
    protected JPopupMenu m_popupmenuGroup;
    protected JPopupMenu m_popupmenuFragment;
    protected JPopupMenu m_popupmenuMolecule;
    protected JPopupMenu m_popupmenuPaint;

    /**
     * Items of the multiple-selection popup, created in initBuildMenus with this editor as
     * listener; initPopupMenu recomputes the visibility of most of them from the current selection
     * each time the popup opens.
     */
    protected JMenuItem m_menuitemMultiple_createFragmentSmall;
    protected JMenuItem m_menuitemMultiple_createFragmentBig;
    protected JMenuItem m_menuitemMultiple_createFragmentFromTo;
    protected JMenuItem m_menuitemMultiple_createFragmentForDirection;
    protected JMenuItem m_menuitemMultiple_createFragmentLeftRight;
    protected JMenuItem m_menuitemMultiple_displayFragmentModi;
    protected JMenuItem m_menuitemMultiple_changeBondAngle;
    protected JMenuItem m_menuitemMultiple_changeTorsion;
    protected JMenuItem m_menuitemMultiple_bondAngleConstraint;
    protected JMenuItem m_menuitemMultiple_torsionConstraint;
    protected JMenuItem m_menuitemMultiple_group;
    protected JMenuItem m_menuitemMultiple_createBond;
    protected JMenuItem m_menuitemMultiple_swapBonds;
    protected JMenuItem m_menuitemMultiple_merge;
    protected JMenuItem m_menuitemMultiple_mergeBond;
    protected JMenuItem m_menuitemMultiple_mergeBondFlipped;
    protected JMenuItem m_menuitemMultiple_mergeOverlapping;
    protected JMenuItem m_menuitemMultiple_makeRing;
    protected JMenuItem m_menuitemMultiple_addAtCenter;
    protected JMenuItem m_menuitemMultiple_delete;
    protected JMenuItem m_menuitemMultiple_copy;
    protected JMenuItem m_menuitemMultiple_cut;
    protected JMenuItem m_menuitemGroup_ungroup;
    protected JMenuItem m_menuitemGroup_delete;
    protected JMenuItem m_menuitemGroup_translate;
    protected JMenuItem m_menuitemGroup_rotate;
    protected JMenuItem m_menuitemGroup_scale;
    protected JMenuItem m_menuitemMultiple_createFragment;
    protected JMenuItem m_menuitemFragment_unfragment;
    protected JMenuItem m_menuitemFragment_delete;
    /**
     * Items of the bond popup; the five create-fragment items are hidden each time a popup is
     * prepared and shown again only in fragment modi, and the two constraint items are disabled
     * for two application names checked in initBuildMenus.
     */
    protected JMenuItem m_menuitemBond_createFragmentSmall;
    protected JMenuItem m_menuitemBond_createFragmentBig;
    protected JMenuItem m_menuitemBond_createFragmentFromTo;
    protected JMenuItem m_menuitemBond_createFragmentForDirection;
    protected JMenuItem m_menuitemBond_createFragmentLeftRight;
    protected JMenuItem m_menuitemBond_changeTorsion;
    protected JMenuItem m_menuitemBond_torsionConstraint;
    protected JMenuItem m_menuitemBond_distanceConstraint;
    protected JMenuItem m_menuitemBond_guessLength;
    protected JMenuItem m_menuitemBond_guessDihedralAngle;
    protected JMenuItem m_menuitemBond_addAtCenter;
    protected JMenuItem m_menuitemBond_delete;
    /**
     * Items of the atom popup; they act on the single selected atom, and most of the
     * actionPerformed branches for them check that exactly one EditableAtom is selected before
     * calling the action.
     */
    protected JMenuItem m_menuitemAtom_createFragment;
    protected JMenuItem m_menuitemAtom_selectPartners;
    protected JMenuItem m_menuitemAtom_arrange;
    protected JMenuItem m_menuitemAtom_saturate;
    protected JMenuItem m_menuitemAtom_invertChiralCenter;
    protected JMenuItem m_menuitemAtom_connectAtom;
    protected JMenuItem m_menuitemAtom_paste;
    protected JMenuItem m_menuitemAtom_copy;
    protected JMenuItem m_menuitemAtom_cut;
    protected JMenuItem m_menuitemAtom_delete;

    /**
     * Switches from the paint tool back to the select tool.
     */
    protected JMenuItem m_menuitemPaint_select;

    /**
     * Submenus whose entries are generated: substitutes from the fragment directory, element and
     * coordination lists, and the existing fragments that selected atoms can join.
     */
    protected JMenu m_menuAtom_addSubstituteWith;
    protected JMenu m_menuAtom_changeElement;
    protected JMenu m_menuAtom_coordinate;
    protected JMenu m_menuAtom_addToFragment;
    protected JMenu m_menuitemMultiple_addToFragment;
    protected JMenu m_menuPaint_changeElement;

    /**
     * Hybridisation choices for the paint tool; the integer codes stored in
     * m_paintHybridisationMenuItems run from 1 for custom to 8 for sp3d4.
     */
    protected JMenu m_menuPaint_changeHybridisation;

    /**
     * Items of the popup shown when nothing is selected; they act on the whole molecule.
     */
    protected JMenuItem m_menuitemMolecule_center;
    protected JMenuItem m_menuitemMolecule_saturateAll;
    protected JMenuItem m_menuitemMolecule_cleanUp;
    protected JMenuItem m_menuitemMolecule_guessBonds;
    protected JMenuItem m_menuitemMolecule_name;
    protected JMenuItem m_menuitemMolecule_fragName;
    protected JMenuItem m_menuitemMolecule_noConnectAtom;
    protected JMenuItem m_menuitemMolecule_selectAll;
    protected JMenuItem m_menuitemMolecule_paste;
    protected JMenu m_menuMolecule_addAtom;
    protected JMenu m_menuMolecule_addFragment;
    protected JMenu m_menuMultiple_ring;
    protected JMenu m_menuAtomMultiple_addSubstituteWith;
    protected JMenuItem m_menuitemAtomMultiple_connectAtom;
    protected JMenuItem m_menuitemMultipleRing_boat;
    protected JMenuItem m_menuitemMultipleRing_chair;
    protected JMenuItem m_menuitemMultipleRing_twist;
    protected JMenuItem m_menuitemMultipleRing_planar;
    protected JMenuItem m_menuitemMultipleRing_invert;

    /**
     * Generated fragment menu items, filled by createFragmentMenu. Each item's name holds the path
     * of its SDF file, and actionPerformed routes a click by testing which list contains the
     * source. Add lists hold the add or attach items and the attach-inverse items, change lists
     * the open-to-edit items, custom lists the attach-with-custom-atom items.
     */
    protected ArrayList<JMenuItem> m_atomFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_atomFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_atomFragmentCustomMenuItems;
    protected ArrayList<JMenuItem> m_moleculeFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_moleculeFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentCustomMenuItems;

    /**
     * Maps from generated items to the integer they stand for: an atomic number for the element
     * menus, a coordination index 0 to 9, a residue number for the add-to-fragment menus, or a
     * hybridisation code 1 to 8 for the paint menu.
     */
    protected HashMap<JMenuItem, Integer> m_atomElementMenuItems;
    protected HashMap<JMenuItem, Integer> m_moleculeElementMenuItems;
    protected HashMap<JMenuItem, Integer> m_coordinationMenuItems;
    protected HashMap<JMenuItem, Integer> m_allFragmentsMenuItemsForMultiple;
    protected HashMap<JMenuItem, Integer> m_allFragmentsMenuItemsForAtom;
    protected HashMap<JMenuItem, Integer> m_paintElementMenuItems;
    protected HashMap<JMenuItem, Integer> m_paintHybridisationMenuItems;

    /**
     * The molecule being edited; set by initPrepareMoleculeHandling and setMolecule. Actions
     * change it and mirror the change in the rendered objects.
     */
    protected EditableMolecule m_molecule;

    /**
     * When false, addRestoreState does nothing. Compound actions clear it after taking their own
     * single restore point so the nested actions they call add no more, then set it back.
     */
    public boolean restore = true;

    /**
     * State of a pending attach-with-custom-atom request: the fragment file and the target atom
     * are stored when the menu item is clicked, the index of the chosen fragment atom arrives
     * through setCustomConnectIndex, and the EVENT_ATOM_CHOSEN branch of internalEvent uses all
     * three and resets them.
     */
    private int m_iCustomConnectIndex;
    private File m_fileCustomConnect;
    private EditableAtom m_customConnectAtom1;

    /**
     * Whether the paint tool is active.
     */
    protected boolean m_fPaintMode = false;

    /**
     * Message dialog created on first use by checkHybridisation and reused for later messages;
     * lblMessage is its text.
     */
    protected JDialog messagedialog = null;
    protected CbLabel lblMessage;

    /**
     * Holds the multipleSelection argument of the latest createFragmentMenu call; internalEvent
     * passes it back in when it rebuilds the fragment menus.
     */
    private boolean isMultipleSelection = false;

    /**
     * Labels of generated fragment items; actionSubstituteWithMultiple compares an item's text
     * with ITEM_ATTACH_INVERSE to decide whether the selected atoms are used in reverse order.
     */
    private static String ITEM_ADD = "Add";
    private static String ITEM_ATTACH = "Attach";
    private static String ITEM_ATTACH_WITH_CUSTOM_ATOM = "Attach with custom atom";
    private static String ITEM_OPEN_TO_EDIT = "Open to edit";
    private static String ITEM_ATTACH_INVERSE = "Attach inverse";
    /**
     * Naming defaults for library building. SUBSTITUTE_DEFAULT_NAME_BASIS is static and
     * overwritten by actionSubstituteWithMultipleMutation whenever a non-empty base name is given,
     * so the value carries over to later runs and to other editors.
     */
    private static String SUBSTITUTE_DEFAULT_NAME_BASIS = "basisMolecule";
    private static String SUBSTITUTE_DEFAULT_NAME = "molecule_";
    private static String SUBSTITUTE_DEFAULT_NULL = "NULL";
    /**
     * Static flag that actionSubstituteWithMultipleMutation sets to true once the basis molecule
     * has been saved.
     */
    private static boolean SUBSTITUTE_WITH_DEFAULT_MUTATION = false;

    /**
     * Selectors for locateFragmentsLeftRight; any value other than FRAGMENT_SMALL_INDEX picks the
     * larger side.
     */
    private static int FRAGMENT_SMALL_INDEX = 1;
    private static int FRAGMENT_BIG_INDEX = 2;

    /**
     * Names of the structures written by the library-building recursion, appended in the order
     * they are saved.
     */
    private ArrayList<String> resultMutationList = new ArrayList<>();
    /**
     * Connection atoms of the clone currently being mutated, indexed by connection order;
     * recomputed each time a new clone is made so that replacements hit atoms of that clone and
     * not of m_molecule.
     */
    private ArrayList<EditableAtom> clonedSelected = null;
    /**
     * One clone per substitution depth during library building: slot 0 is the basis, slot k the
     * latest structure with k substitutions on the current branch. createCombi reads slot k-1 to
     * restart a level from its parent combination.
     */
    private EditableMolecule[] clonedMoleculeList = null;
    private EditableMolecule clonedBasis = null;
    private EditableMolecule clonedMolecule = null;

    private String lastMoleculeName = "";
    /**
     * Depth bookkeeping for createCombi: the counter is the number of substitutions in the
     * structure being built, the controller the depth of the previously built one.
     */
    private int mutationPartCounter = 0;
    private int mutationPartControler = 0;

    /**
     * Atom sets found by fragmentsLeftRight for the two sides of the selected bond or bonds; the
     * locate methods read them right after that call.
     */
    private Selectable[] selectedFragment_0;
    private Selectable[] selectedFragment_1;
    /**
     * Conformers held for other components through the getter and setter below.
     */
    private ArrayList<EditableMolecule> conformerList;

    /** restore points */
    public RestoreState[] m_restoreStates;
    /** current restore point */
    public int m_iCurrentIndex;

	/**
	 * Starts with an empty molecule.
	 */
	public MoleculeEditor() {
		this(new EditableMolecule());
	}

	/**
	 * Leaves init uncalled, so this constructor sets up no menus, file chooser, molecule or undo
	 * history.
	 */
	@Deprecated
	public MoleculeEditor(boolean fDeprecated) {};

	/**
	 * Builds the editor around the given molecule and shows its atoms, bonds and constraints.
	 */
	public MoleculeEditor(EditableMolecule molecule) {
		init(molecule);
	}

	/**
	 * Order matters: initBuildMenus must create the menus before initPrepareMoleculeHandling fills
	 * their generated submenus, and the fragment modi item must exist before its label is chosen
	 * from the global CbConfiguration.isFragmentModi flag.
	 */
	private void init(EditableMolecule molecule) {
        // Delivers key releases on the canvas to keyReleased.
        this.m_glCanvas.addKeyListener(this);
		initFileChoosers();
		initBuildMenus();
		initPrepareMoleculeHandling(molecule);
		// The label names what the item will do: hide while the mode is on, show while it is off;
		// the actionPerformed branch for this item flips label and flag together.
		if (CbConfiguration.isFragmentModi) {
			this.m_menuitemMultiple_displayFragmentModi.setText(COSMObuild.resBCbuild.getString("MI_HIDDEN_FRAGMENT_MODI"));
		} else {
			this.m_menuitemMultiple_displayFragmentModi.setText(COSMObuild.resBCbuild.getString("MI_SHOW_FRAGMENT_MODI"));
		}
	}


	/**
	 * Exposes the inherited selection manager to other components.
	 */
	public SelectionManager getSelectionManager() {
		return this.m_selectionManager;
	}

	public MoleculeEditor getMoleculeEditor() { return this; }

    /**
     * Records an undo point whenever a different non-null tool is chosen, then adapts the tool to
     * the selection. A TransformTool pivots on the last selected atom. A RotateCustomAxisTool is
     * replaced by a configured one: one or three selected bonds give a torsion about the central
     * bond, two bonds sharing an atom give a bond-angle rotation about that atom. An unusable
     * selection shows a message, switches the toolbar to the select tool and returns before
     * super.setActiveTool runs.
     */
    @Override
    public void setActiveTool(Tool tool) {
		if (tool!=null && tool != this.m_activeTool) {
			addRestoreState();
		}
		if (tool instanceof TransformTool) {
			if (m_selectionManager.getLastSelected() instanceof EditableAtom) {
				((TransformTool)tool).setPivot((float)((EditableAtom)m_selectionManager.getLastSelected()).getPosition()[0], (float)((EditableAtom)m_selectionManager.getLastSelected()).getPosition()[1], (float)((EditableAtom)m_selectionManager.getLastSelected()).getPosition()[2]);
			}
		}

		Selectable[] selectedAtoms = m_selectionManager.getSelected(EditableAtom.class);
		final Selectable[] selectedBonds = m_selectionManager.getSelected(EditableBond.class);

		/*
		 * check if bond is ok, offer 'proper' torsion selection mode, if someone is fooling around
		 * with selection
		 */

		if (tool != null && tool instanceof RotateCustomAxisTool && (selectedBonds.length == 1 || selectedBonds.length == 3)) {

			// Three contiguous bonds; after sorting, index 1 is the axis bond and indices 0 and 2
			// are the outer bonds that define the torsion.
			Bond bonds[];

			if (selectedBonds.length == 1) {

			  Bond bond = (EditableBond)selectedBonds[0];
			  // If either end of the bond has no other bond, rotating about it moves nothing, so
			  // the user is told and the tool is abandoned.
			  if (((Atom)bond.getAtom0()).getBondCount() <= 1 || ((Atom)bond.getAtom1()).getBondCount() <= 1) {
				  BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
                  JOptionPane.showMessageDialog(
						  this,
								  COSMObuild.resBCbuild.getString("MESS_CHANGING_TORSION_NO_EFFECT"),
								  COSMObuild.resBCbuild.getString("DT_TORSION"),
								  JOptionPane.INFORMATION_MESSAGE
								  );

				  return;
			  }

			  // For each end, take a bond other than the selected one: getBond(0) unless that is
			  // the selected bond, then getBond(1). The check above guarantees at least two bonds
			  // at each end, so index 1 exists. Example: atom0 with bonds [selected, X, Y] yields
			  // X.
			  EditableBond bond0 = ((Atom)bond.getAtom0()).getBond(0) == selectedBonds[0] ? (EditableBond)((Atom)bond.getAtom0()).getBond(1) : (EditableBond)((Atom)bond.getAtom0()).getBond(0);
			  EditableBond bond1 = ((Atom)bond.getAtom1()).getBond(0) == selectedBonds[0] ? (EditableBond)((Atom)bond.getAtom1()).getBond(1) : (EditableBond)((Atom)bond.getAtom1()).getBond(0);

			  /*
			   * select other two automatically
			   */

              bonds = new Bond[] {bond0, bond, bond1};

			  // The two neighbour bonds chosen automatically are toggled into the selection so the
			  // user sees which torsion is being changed.
			  m_selectionManager.toggleSelected(bond0);
			  m_selectionManager.toggleSelected(bond1);

              Molecule.sortBondsContiguously(bonds);

			} else {
              // Three user-selected bonds are taken in selection order; the sort below checks and
              // fixes their order.
              bonds = new Bond[] {(Bond)selectedBonds[0], (Bond)selectedBonds[1], (Bond)selectedBonds[2]};
			}

			/*
			 * bonds must be contiguous (checked again), otherwise inform the user and stop
			 */

			if (!Molecule.sortBondsContiguously(bonds)) {

				// sortBondsContiguously reports false when the bonds do not form a chain; in the
				// single-bond path the chain was built from neighbours and this call re-checks it.
				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
                JOptionPane.showMessageDialog(
						this,
								COSMObuild.resBCbuild.getString("MESS_SELECT_CONTIGUOUS_BONDS"),
								COSMObuild.resBCbuild.getString("DT_TORSION"),
								JOptionPane.INFORMATION_MESSAGE);

				return;
			}

			/*
			 * get for each half the atoms
			 */

			HashSet<BasicAtom> atoms0 = new HashSet<>();
			// atoms0 becomes the set the tool moves and atoms1 the set held still; bonds0 and
			// bonds1 are traversal bookkeeping.
			final HashSet<BasicBond> bonds0 = new HashSet<>();
			HashSet<BasicAtom> atoms1 = new HashSet<>();
			HashSet<BasicBond> bonds1 = new HashSet<>();
			// True when the sides were exchanged so that the smaller one moves; it is passed to
			// the tool together with the reordered outer bonds.
			boolean fSwapped = false;

			// Without selected atoms the sides are found by traversal; with selected atoms exactly
			// those atoms move and atoms1 stays empty.
			if (selectedAtoms.length == 0) {

				// traverse atoms, to get substituents
				bonds0.add(bonds[1]);
				// Each traversal starts at one end of the axis bond with that bond already in its
				// bond set, so the two runs collect the substituents on either side.
				bonds1.add(bonds[1]);
				Molecule.traverse((Atom)bonds[1].getAtom0(), atoms0, bonds0, false, true);
				Molecule.traverse((Atom)bonds[1].getAtom1(), atoms1, bonds1, false, true);
				// The smaller side is the one that moves. Example: sides of 3 and 12 atoms leave
				// the 3-atom side in atoms0. The outer bonds are swapped along with it so the
				// torsion is measured from the moving side.
				if (atoms1.size() < atoms0.size()) {
					HashSet<BasicAtom> a = atoms0;
					atoms0 = atoms1;
					atoms1 = a;

					Bond b = bonds[2];
					bonds[2] = bonds[0];
					bonds[0] = b;
					fSwapped = true;
				}

			} else {

				for (Selectable a : selectedAtoms) {
					atoms0.add((EditableAtom)a);
				}
			}

			// Indices 0 to 2 of the result give the axis and index 3 the current torsion, which
			// becomes the tool's starting value; the tool's range is 0 to 6.2831855, one full turn
			// in radians, and the pivot is the centre of the axis bond.
			float[] directionAngle = Molecule.getTorsionWithDirection(bonds);
			float[] pivot = bonds[1].getCenter();
			tool = new RotateCustomAxisTool(
					atoms0.toArray(new EditableAtom[atoms0.size()]),
					 atoms1.toArray(new EditableAtom[atoms1.size()]),
                    directionAngle[3],
					0f, 6.2831855F,
					fSwapped);

			((RotateCustomAxisTool)tool).setPivot(pivot[0], pivot[1], pivot[2]);
			((RotateCustomAxisTool)tool).setDirection(directionAngle[0], directionAngle[1], directionAngle[2]);

		} else if (tool != null && selectedBonds.length == 2 && tool instanceof RotateCustomAxisTool){

			/*
			 * check, if two selected bonds contiguous
			 */

			EditableBond bond0 = (EditableBond)selectedBonds[0];
			EditableBond bond1 = (EditableBond)selectedBonds[1];
			// The vertex of the angle; null when the two bonds do not touch.
			Atom atom = (Atom)Molecule.getSharedAtom(bond0, bond1);

			if (atom == null) {

				BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
                JOptionPane.showMessageDialog(
						this,
								COSMObuild.resBCbuild.getString("MESS_SELECT_CONTIGUOUS_BONDS"),
								COSMObuild.resBCbuild.getString("DT_CHANGE_BOND_ANGLE"),
								JOptionPane.INFORMATION_MESSAGE);

				return;
			}

			/*
			 * get for each half the atoms
			 */

			HashSet<BasicAtom> atoms0 = new HashSet<>();
			HashSet<BasicBond> bonds0 = new HashSet<>();
			HashSet<BasicAtom> atoms1 = new HashSet<>();
			HashSet<BasicBond> bonds1 = new HashSet<>();

			// Each traversal starts at the far atom of its bond with that bond pre-seeded in its
			// set, so the two sets hold the substituents on either arm of the angle.
			if (selectedAtoms.length == 0) {

				// traverse atoms, to get substituents
				bonds0.add(bond0);
				bonds1.add(bond1);
				Molecule.traverse((Atom)bond0.getAtom0() == atom ? (Atom)bond0.getAtom1() : (Atom)bond0.getAtom0(), atoms0, bonds0, false, true);
				Molecule.traverse((Atom)bond1.getAtom0() == atom ? (Atom)bond1.getAtom1() : (Atom)bond1.getAtom0(), atoms1, bonds1, false, true);
				// As for the torsion, the smaller arm moves, and the bond variables are swapped so
				// the angle is computed from the moving arm.
				if (atoms1.size() < atoms0.size()) {
					HashSet<BasicAtom> a = atoms0;
					atoms0 = atoms1;
					atoms1 = a;

					EditableBond b = bond1;
					bond1 = bond0;
					bond0 = b;
				}
			} else {

				for(Selectable a : selectedAtoms) {
					atoms0.add((EditableAtom)a);
				}
			}

			// Index 3 of the result is the current bond angle, used as the tool's start value;
			// indices 0 to 2 give the rotation axis, and the pivot is the shared atom.
			float[] directionAngle = Molecule.getBondAngleWithDirection(bond1, bond0);
			float[] pivot = new float[] { (float)atom.getPosition()[0], (float)atom.getPosition()[1], (float)atom.getPosition()[2] };
			tool = new RotateCustomAxisTool(
					atoms0.toArray(new EditableAtom[atoms0.size()]),
					atoms1.toArray(new EditableAtom[atoms1.size()]),
                    directionAngle[3],
					0f, 6.2831855F,
					false);

			((RotateCustomAxisTool)tool).setDirection(directionAngle[0], directionAngle[1], directionAngle[2]);
			((RotateCustomAxisTool)tool).setPivot(pivot[0], pivot[1], pivot[2]);
		}

		// Receives the original tool or the rebuilt RotateCustomAxisTool; the early returns above
		// skip this call.
		super.setActiveTool(tool);
	}



    /**
     * Refreshes dipole arrows, then handles a click. FragmentTool and MutationTool allow at most
     * three selected objects and ConformerGenerationTool at most one; above the limit the click
     * only deselects the last selected object. LibraryBuilderTool swallows clicks. Otherwise the
     * mouse position is stored, a right click or popup trigger opens the popup, a double left
     * click in select mode selects the connected molecule, and other clicks go to Editor3D.
     */
    @Override
    public void mouseClicked(MouseEvent e) {

        if(this.getMolecule().getDipoleMoments() != null) {
            this.getMolecule().getDipoleMoments().updateArrowList();
        }

       // Example: with a FragmentTool and four selected objects, the last selected one is
       // deselected and nothing else happens.
       if (this.m_activeTool instanceof FragmentTool && this.m_selectionManager.getSelected().length > 3) {
           this.m_selectionManager.getLastSelected().setSelected(false);
       } else if(this.m_activeTool instanceof  MutationTool && this.m_selectionManager.getSelected().length > 3 ) {
           this.m_selectionManager.getLastSelected().setSelected(false);
       } else if (this.m_activeTool instanceof ConformerGenerationTool &&  this.m_selectionManager.getSelected().length > 1) {
           this.m_selectionManager.getLastSelected().setSelected(false);
       }

		else if (!(m_activeTool instanceof LibraryBuilderTool)) {

			// The stored position places the popup and is exposed through getLastMouseX and
			// getLastMouseY.
			lastMouseX = e.getX();
			lastMouseY = e.getY();

            final Selectable selected[] = this.m_selectionManager.getSelected();

			// Popup and click handling are not exclusive: after the popup is prepared, the
			// double-click test and the call to Editor3D still run.
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				initPopupMenu(this.lastMouseX, this.lastMouseY);
			}

			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1 && BuildToolbar.getToolbar().m_togglebuttonTool_select.isSelected()) {

				// Only a single selected atom that belongs to m_molecule is expanded; holding
				// Shift or Ctrl restricts the expansion to atoms of the same element.
				if (selected.length == 1) {
					if (selected[0] instanceof EditableAtom && this.m_molecule.hasAtom((EditableAtom)selected[0])) {
						selectMolecule((EditableAtom)selected[0], (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0 || (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0);
					}
				} else {
					// A double click with several or no objects selected ends an active tool by
					// switching the toolbar to the select tool.
					if (this.m_activeTool != null) {
						BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
					}
				}

			} else {
                super.mouseClicked(e);
            }
        }

    }


    /**
     * One undo point's editor-side state: the helpers and groups shown at that moment. Atoms,
     * bonds and constraints are not stored here because m_molecule keeps its own snapshot, which
     * restore(int) moves in step with m_restoreStates.
     */
    public static class RestoreState {
        ArrayList<Helper> m_helpers;
        ArrayList<EditableGroup> m_groups;
    }

	
	/**
	 * init PopupMenu for molecule editing (depends of selection manager).
	 */
	@Override
	public void initPopupMenu(int iX, int iY) {
		// Chooses and prepares the popup for the current selection: paint or molecule popup when
		// nothing is selected, per-item visibility of the multiple-selection popup for several
		// objects, the dedicated group, fragment or helper popup for one such object, and
		// atom-specific items for one atom. Fragment-creation items are then reset and, in
		// fragment modi, re-enabled to fit the selection before Editor3D's own popup handling runs
		// last.
		Selectable selected[] = m_selectionManager.getSelected();
		// When the active panel's type is AIM_MODES, nothing here runs, not even super.initPopupMenu, so
		// no popup from this editor appears.
		if (WorkingPane.getWorkingPane().getActivePanel().getType() != WorkingPanel.AIM_MODES)
		{
			if(selected.length == 0) {
				if(m_fPaintMode) {
					m_popupmenuPaint.show(m_glCanvas, iX, iY);
				} else {
					// Paste is enabled only when the system clipboard offers a molecule or a
					// string, as canPaste reports.
					m_menuitemMolecule_paste.setEnabled(canPaste());
					m_popupmenuMolecule.show(m_glCanvas, iX, iY);
				}
			} else {
				if (selected.length > 1) {
					// Grouping, fragment creation and adding to a fragment need at least one atom
					// in the selection; bonds alone cannot form a group.
					m_menuitemMultiple_group.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) > 0);
					// set visible if at least one atom is selected
					m_menuitemMultiple_createFragment.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) > 0);
					m_menuitemMultiple_addToFragment.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) > 0);
					// A new bond can be created if exactly two atoms are
					// selected
					m_menuitemMultiple_createBond.setVisible(selected.length == 2 && selected[0] instanceof EditableAtom && selected[1] instanceof EditableAtom);
					// Swapping needs exactly two bonds that share an atom; the four comparisons
					// test every pairing of their end atoms.
					m_menuitemMultiple_swapBonds.setVisible(selected.length == 2
						&& selected[0] instanceof EditableBond
						&& selected[1] instanceof EditableBond
						&& (((EditableBond) selected[0]).getAtom0() == ((EditableBond) selected[1]).getAtom0()
						|| ((EditableBond) selected[0]).getAtom0() == ((EditableBond) selected[1]).getAtom1()
						|| ((EditableBond) selected[0]).getAtom1() == ((EditableBond) selected[1]).getAtom0() || ((EditableBond) selected[0]).getAtom1() == ((EditableBond) selected[1])
						.getAtom1()));
					// Merging needs two terminal atoms, each with exactly one bond, that are not
					// already connected through the molecule.
					m_menuitemMultiple_merge.setVisible(selected.length == 2 && selected[0] instanceof EditableAtom && selected[1] instanceof EditableAtom && ((EditableAtom)selected[0]).getBondCount()==1 && ((EditableAtom)selected[1]).getBondCount()==1 && !((EditableAtom)selected[0]).isConnectedTo((EditableAtom)selected[1], false, true));

					// Ring conformations need only atoms, more than two of them; chair, boat and
					// twist are further limited to exactly six, the length of the angle arrays
					// their actions pass to cycloConform.
					m_menuMultiple_ring.setVisible(selected.length > 2
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					m_menuitemMultipleRing_chair.setEnabled(selected.length == 6
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					m_menuitemMultipleRing_boat.setEnabled(selected.length == 6
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					m_menuitemMultipleRing_twist.setEnabled(selected.length == 6
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					// Bond merging needs exactly two bonds whose atom0 ends are not connected to
					// each other; the plain and flipped variants share this test and differ only
					// in the flag actionPerformed passes.
					m_menuitemMultiple_mergeBond.setVisible(selected.length == 2 && m_selectionManager.getNumberOfSelected(EditableBond.class) == 2 && !((EditableAtom)((EditableBond) selected[0]).getAtom0()).isConnectedTo((EditableAtom)((EditableBond) selected[1]).getAtom0(), false, true));
					m_menuitemMultiple_mergeBondFlipped.setVisible(selected.length == 2 && m_selectionManager.getNumberOfSelected(EditableBond.class) == 2 && !((EditableAtom)((EditableBond) selected[0]).getAtom0()).isConnectedTo((EditableAtom)((EditableBond) selected[1]).getAtom0(), false, true));
					// Overlap merging only needs two or more atoms among the selection.
					m_menuitemMultiple_mergeOverlapping.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) >=2);

					m_menuitemMultiple_makeRing.setVisible(selected.length > 2
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					// A centre atom needs at least two atoms to average.
					m_menuitemMultiple_addAtCenter.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) > 1);

					// Check for the two selected bonds to change the bond angel

					m_menuitemMultiple_changeBondAngle.setVisible(m_selectionManager.getNumberOfSelected(Bond.class) == 2 && Molecule.getSharedAtom((Bond)m_selectionManager.getSelected(Bond.class)[0], (Bond)m_selectionManager.getSelected(Bond.class)[1]) != null);
					m_menuitemMultiple_changeTorsion.setVisible(m_selectionManager.getNumberOfSelected(Bond.class) == 1 || 
							 m_selectionManager.getNumberOfSelected(Bond.class) == 3);

					// A bond-angle constraint needs exactly two bonds sharing an atom, the same
					// test as for swapping.
					m_menuitemMultiple_bondAngleConstraint.setVisible(selected.length == 2
						&& selected[0] instanceof EditableBond
						&& selected[1] instanceof EditableBond
						&& (((EditableBond) selected[0]).getAtom0() == ((EditableBond) selected[1]).getAtom0()
						|| ((EditableBond) selected[0]).getAtom0() == ((EditableBond) selected[1]).getAtom1()
						|| ((EditableBond) selected[0]).getAtom1() == ((EditableBond) selected[1]).getAtom0() || ((EditableBond) selected[0]).getAtom1() == ((EditableBond) selected[1])
						.getAtom1()));
					
					// Within this multi-selection branch the torsion constraint is offered for
					// three selected bonds; actionPerformed passes the first three selected
					// objects as the bond chain.
					m_menuitemMultiple_torsionConstraint.setVisible(
							(selected.length == 1
									&& selected[0] instanceof EditableBond
							) || 
							(selected.length == 3
									&& selected[0] instanceof EditableBond
									&& selected[1] instanceof EditableBond
									&& selected[2] instanceof EditableBond
							)
					);


					// Copy is enabled when at least one atom is selected, since copy transfers
					// only atoms and the bonds between them.
					m_menuitemMultiple_copy.setEnabled(canCopy());
					// Atom-only items are hidden for multiple selections; the multi-atom
					// substitution menu is shown only when the check below passes.
					m_menuAtom_addSubstituteWith.setVisible(false);
					m_menuitemAtom_connectAtom.setVisible(false);
					m_menuitemAtom_createFragment.setVisible(false);
					m_menuAtom_addToFragment.setVisible(false);
					m_menuAtomMultiple_addSubstituteWith.setVisible(false);
					m_menuitemAtomMultiple_connectAtom.setVisible(false);
					// substitution is offered for two or three terminal atoms
					if ((selected.length >= 2) && (selected.length <= 3)) {
						// Becomes true only if each selected object is an atom with exactly one
						// bond; the first non-atom or non-terminal atom ends the loop with false.
						// Example: two terminal hydrogens qualify, a hydrogen and a carbon with
						// four bonds do not.
						boolean isAddSubstituteVisible = false;

						for(int r=0;r<selected.length;r++) {
							if(selected[r] instanceof EditableAtom) {
								if (((EditableAtom) selected[r]).getBondCount() ==1) {
									isAddSubstituteVisible = true;
								} else {
									isAddSubstituteVisible = false;
									break;
								}
							} else {
								isAddSubstituteVisible = false;
								break;
							}
						}
						m_menuAtomMultiple_addSubstituteWith.setVisible(isAddSubstituteVisible);
					}
				} else {
					// One selected object: groups, fragments and constraints get their own popups
					// here, while for an atom only items are adjusted.
					if(selected[0] instanceof EditableGroup) {
						m_popupmenuGroup.show(m_glCanvas, iX, iY);
					} else if(selected[0] instanceof EditableFragment) {
						m_popupmenuFragment.show(m_glCanvas, iX, iY);
					} else if(selected[0] instanceof Constraint) {
						m_popupmenuHelper.show(m_glCanvas, iX, iY);
					} else if(selected[0] instanceof EditableAtom) {
						// Substitution replaces a terminal atom, so it is shown only for atoms
						// with one bond; inversion is offered only when getStereoInfo reports R or
						// S.
						m_menuAtom_addSubstituteWith.setVisible(((EditableAtom) selected[0]).getBondCount() == 1);
						m_menuitemAtom_paste.setEnabled(canPaste());
						// chiral center ?
						m_menuitemAtom_invertChiralCenter.setVisible(((EditableAtom) selected[0]).getStereoInfo().equals("R") || ((EditableAtom) selected[0]).getStereoInfo().equals("S"));
					}
				}
			}
			// hide all fragment menu items; fragment modi shows the fitting ones again
			m_menuitemMultiple_createFragmentLeftRight.setVisible(false);
			m_menuitemMultiple_createFragmentSmall.setVisible(false);
			m_menuitemMultiple_createFragmentBig.setVisible(false);
			m_menuitemMultiple_createFragmentForDirection.setVisible(false);
			m_menuitemMultiple_createFragmentFromTo.setVisible(false);
			
			// The bond popup carries the same five fragment-creation items and is reset the same
			// way.
			m_menuitemBond_createFragmentLeftRight.setVisible(false);
			m_menuitemBond_createFragmentSmall.setVisible(false);
			m_menuitemBond_createFragmentBig.setVisible(false);
			m_menuitemBond_createFragmentForDirection.setVisible(false);
			m_menuitemBond_createFragmentFromTo.setVisible(false);
				
			if (CbConfiguration.isFragmentModi) {
				// show fragment menu items matching the selection
				initPopupMenuForFragmentModi();
			}
			// initPopupMenu hides the mode toggle each time; flashFragmentModi still drives it
			// through doClick.
			m_menuitemMultiple_displayFragmentModi.setVisible(false);
			
			// fragment menus are only enabled in fragment modi
			m_menuitemMultiple_createFragment.setEnabled(CbConfiguration.isFragmentModi);
			m_menuitemMultiple_addToFragment.setEnabled(CbConfiguration.isFragmentModi);
			m_menuAtom_addToFragment.setEnabled(CbConfiguration.isFragmentModi);
			
			// Runs after all visibility changes above, so Editor3D's handling sees them.
			super.initPopupMenu(iX, iY);
		}
	}

	/**
	 * init PopupMenu for molecule editing based on Fragment Modi in 
	 * de.zenrinia.cosmobasics.constants.CbConfiguration.
	 */
	public void initPopupMenuForFragmentModi() {

		// Enables fragment-creation items that suit the selected bonds: a single bond offers
		// left/right, small and big; two bonds offer direction when they share an atom and from/to
		// when they do not; three bonds offer direction only when they meet as tested below. A
		// single atom offers creating or joining a fragment.
		Selectable selected[] = m_selectionManager.getSelected();
		// enable for single bond selection the Left right (bond), Small fragment and large fragment menu items
		if (selected.length == 1 && selected[0] instanceof EditableBond) {
			m_menuitemMultiple_createFragmentLeftRight.setVisible(true);
			m_menuitemMultiple_createFragmentSmall.setVisible(true);
			m_menuitemMultiple_createFragmentBig.setVisible(true);
			
			m_menuitemMultiple_createFragmentLeftRight.setEnabled(true);
			m_menuitemMultiple_createFragmentSmall.setEnabled(true);
			m_menuitemMultiple_createFragmentBig.setEnabled(true);
			
			m_menuitemBond_createFragmentLeftRight.setVisible(true);
			m_menuitemBond_createFragmentSmall.setVisible(true);
			m_menuitemBond_createFragmentBig.setVisible(true);

			m_menuitemBond_createFragmentLeftRight.setEnabled(true);
			m_menuitemBond_createFragmentSmall.setEnabled(true);
			m_menuitemBond_createFragmentBig.setEnabled(true);
		// enable for multiple bond selection: create fragment from/to menu for two and fragment for direction for three selected bonds
		} else if (selected.length == 2 && selected[0] instanceof EditableBond && selected[1] instanceof EditableBond) {
			m_menuitemMultiple_createFragmentForDirection.setVisible(true);
			m_menuitemMultiple_createFragmentFromTo.setVisible(true);
			m_menuitemBond_createFragmentForDirection.setVisible(true);
			m_menuitemBond_createFragmentFromTo.setVisible(true);
			
			// Only bond 0's ends are compared with bond 1. Example: C1-C2 and C2-C3 share C2, so
			// direction is enabled and from/to disabled; C1-C2 and C5-C6 share nothing, which
			// gives the opposite.
			if (((EditableBond)selected[0]).getAtom0() == ((EditableBond)selected[1]).getAtom0()||
					((EditableBond)selected[0]).getAtom0() == ((EditableBond)selected[1]).getAtom1()) {
				m_menuitemMultiple_createFragmentForDirection.setEnabled(true);
				m_menuitemBond_createFragmentForDirection.setEnabled(true);

				m_menuitemMultiple_createFragmentFromTo.setEnabled(false);
				m_menuitemBond_createFragmentFromTo.setEnabled(false);
			} else if (((EditableBond)selected[0]).getAtom1() == ((EditableBond)selected[1]).getAtom0()||
					((EditableBond)selected[0]).getAtom1() == ((EditableBond)selected[1]).getAtom1()) {
				m_menuitemMultiple_createFragmentForDirection.setEnabled(true);
				m_menuitemBond_createFragmentForDirection.setEnabled(true);

				m_menuitemMultiple_createFragmentFromTo.setEnabled(false);
				m_menuitemBond_createFragmentFromTo.setEnabled(false);
			} else {
				m_menuitemMultiple_createFragmentForDirection.setEnabled(false);
				m_menuitemBond_createFragmentForDirection.setEnabled(false);

				m_menuitemMultiple_createFragmentFromTo.setEnabled(true);
				m_menuitemBond_createFragmentFromTo.setEnabled(true);
			}	
		} else if (selected.length == 3 && selected[0] instanceof EditableBond && selected[1] instanceof EditableBond && selected[2] instanceof EditableBond) {
			m_menuitemMultiple_createFragmentForDirection.setVisible(true);
			m_menuitemBond_createFragmentForDirection.setVisible(true);
			
			// hide fragment from/to menu items
			m_menuitemMultiple_createFragmentFromTo.setVisible(false);
			m_menuitemBond_createFragmentFromTo.setVisible(false);
			
			// Bond 0 does not touch bond 1 through its atom0: direction is enabled only if bond
			// 0's atom1 lies on bond 1.
			if (((EditableBond)selected[0]).getAtom0() != ((EditableBond)selected[1]).getAtom0() &&
					((EditableBond)selected[0]).getAtom0() != ((EditableBond)selected[1]).getAtom1()) {
			
				if (((EditableBond)selected[0]).getAtom1() != ((EditableBond)selected[1]).getAtom0() &&
						((EditableBond)selected[0]).getAtom1() != ((EditableBond)selected[1]).getAtom1()) {
					m_menuitemMultiple_createFragmentForDirection.setEnabled(false);
					m_menuitemBond_createFragmentForDirection.setEnabled(false);
				} else if (((EditableBond)selected[0]).getAtom1() != ((EditableBond)selected[1]).getAtom0() &&
						((EditableBond)selected[0]).getAtom1() != ((EditableBond)selected[1]).getAtom1()) {
					m_menuitemMultiple_createFragmentForDirection.setEnabled(false);
					m_menuitemBond_createFragmentForDirection.setEnabled(false);
				} else {
					m_menuitemMultiple_createFragmentForDirection.setEnabled(true);
					m_menuitemBond_createFragmentForDirection.setEnabled(true);
				}
				
			} else if (((EditableBond)selected[0]).getAtom0() != ((EditableBond)selected[2]).getAtom0() &&
					((EditableBond)selected[0]).getAtom0() != ((EditableBond)selected[2]).getAtom1()) {
				// Bond 0 meets bond 1 through atom0: direction stays enabled only if bond 2 also
				// contains that atom, that is, all three bonds meet at it.
				m_menuitemMultiple_createFragmentForDirection.setEnabled(false);
				m_menuitemBond_createFragmentForDirection.setEnabled(false);
			} else {
				m_menuitemMultiple_createFragmentForDirection.setEnabled(true);
				m_menuitemBond_createFragmentForDirection.setEnabled(true);
			}
		
		// show fragment menus for single atom selection
		} else if (selected.length == 1 && selected[0] instanceof EditableAtom) {
			// A single atom can start a new fragment or join an existing one.
			m_menuitemAtom_createFragment.setVisible(true);
			m_menuAtom_addToFragment.setVisible(true);
		}
		
	}

	/**
	 * Runs Editor3D's popup handling directly, skipping this class's selection-dependent setup.
	 */
	public void callSuperPopupMenu(int iX, int iY) {
		super.initPopupMenu(iX, iY);

	}
	
	
	/**
	 * Coordinates of the last click or drag on the canvas.
	 */
	public int getLastMouseX() {
		return lastMouseX;
	}

	
	public int getLastMouseY() {
		return lastMouseY;
	}

	/**
	 * fit camera to molecule.
	 */
	@Override
	public void fitCamera() {
		// Does nothing for an empty molecule, leaving the camera where it is; otherwise the camera
		// fits the molecule using the current field of view and aspect ratio and the factor 1.5f.
		if((m_molecule != null) && ((m_molecule.getAtomCount() > 0) || (m_molecule.getBondCount() > 0))) {
			m_glCore.getCamera().fit(m_molecule, m_glCore.getFOV(), m_glCore.getAspectRatio(), 1.5f);
		}
	}

	/**
	 * saturate specified atom.
	 * 
	 * @param atom the atom to saturate
	 */
	private void saturate(EditableAtom atom) {
		// saturate returns the objects it created, which are then shown; an empty array means
		// nothing could be added, and checkHybridisation tells the user why. An active R/S stereo
		// display is switched off first, as in the other structure-changing actions.
		Selectable oAddedSelectables[] = m_molecule.saturate(atom);
		
		if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected()) {
			MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
		}
		if(oAddedSelectables.length > 0) {
			for(int i = 0; i < oAddedSelectables.length; i++) {
				addObject((Renderable) oAddedSelectables[i]);
			}
		} else {
			checkHybridisation(atom);
		}
	}

	/**
	 * checks, whether hybridisation information is available for that particular atom.
	 */
	private void checkHybridisation(EditableAtom atom) {

		// The dialog is created once, owned by the frame or dialog that contains this editor when
		// there is one, so it stays with that window.
		if(messagedialog == null) {
			
			if(getTopLevelAncestor() instanceof JFrame) {
				messagedialog = new JDialog((JFrame)getTopLevelAncestor());
			} else if(getTopLevelAncestor() instanceof JDialog) {
				messagedialog = new JDialog((JDialog)getTopLevelAncestor());
			} else {
				messagedialog = new JDialog();
			}
			initDialog();
		}
		
		// Explains why saturation added nothing. Hydrogen gets its message only once per atom,
		// tracked by a flag on the atom. Otherwise the hybridisation code minus the bond count
		// must not be negative, e.g. code 3 with four bonds gives -1; a code outside 1 to 8, the
		// range createHybridisationMenu offers, asks the user to set one. If none applies, no
		// message is shown.
		if(atom.getElement().getNumber() == 1) {
			if(atom.isShowMessSaturateForHydroNotPossible()) {
				showMessage(COSMObuild.resBCbuild.getString("MESS_SATURATE_NOT_POSSIBLE_FOR_HYDROGEN"), COSMObuild.resBCbuild.getString("DT_SATURATE"));
				atom.setShowMessSaturateForHydroNotPossible(false);
			}
		} else if(atom.getHybridisation() - atom.getBondCount() < 0) {
			showMessage(COSMObuild.resBCbuild.getString("MESS_SATURATE_NOT_POSSIBLE"), COSMObuild.resBCbuild.getString("DT_SATURATE"));
		} else if(atom.getHybridisation() < 1 || atom.getHybridisation() > 8) {
			showMessage(COSMObuild.resBCbuild.getString("MESS_PLEASE_SPECIFY_HYBRIDISATION"), COSMObuild.resBCbuild.getString("DT_SATURATE"));
		}
	}
    /**
     * In paint mode a pick becomes an edit using the element or file chosen in AddPanel: a picked
     * atom is changed or replaced by the file's fragment, a picked bond gets a new atom at its
     * centre, and an empty spot gets a new atom or the file's molecule under the mouse; the pick
     * counter is then reset. Outside paint mode Editor3D handles the pick. Tools that read the
     * selection are told after the pick either way.
     */
    @Override
    public void gotPick(Renderable pick) {
        if (m_fPaintMode) {
            if (pick instanceof EditableAtom) {
            	if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected())
        		 {
        			 MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
        		 }
                // add atom, overwrite other atom
                if (AddPanel.getAddPanel().getLastFile() == null) {
                    try {
                        addRestoreState();
                        EditableAtom atom = (EditableAtom) pick;
                        // Painting hydrogen onto an atom saturates it instead of turning it into
                        // hydrogen.
                        if (AddPanel.getAddPanel().getLastElement() == 1) { // insert H -> saturate
                            saturate(atom);
                        } else {
                            atom.setElement(PSE.getElement(
                                    AddPanel.getAddPanel().getLastElement()));
                            // The atom takes AddPanel's default hybridisation and bond setting.
                            // For a terminal atom the single bond is re-guessed with length -1,
                            // and the atom is also saturated when AddPanel's bound option is on.
                            atom.setHybridisation(AddPanel.getAddPanel().getDefaultHybridisation());
                            atom.setNoBonds(AddPanel.getAddPanel().getDefaultNoBonds());
                            if (atom.getBondCount() == 1 && AddPanel.getAddPanel().isBound()) {
                                ((EditableBond) atom.getBond(0)).setLength( -1);
                                saturate(atom);
                            } else if (atom.getBondCount() == 1 &&
                                       !AddPanel.getAddPanel().isBound()) {
                                ((EditableBond) atom.getBond(0)).setLength( -1);
                            }
                        }
                    } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage() , e);
                    }
                } else {
                    try {
                        // With a file chosen in AddPanel, the picked atom is replaced by the
                        // file's fragment; actionReplaceFragment returns without change for atoms
                        // with more than one bond.
                        actionReplaceFragment( (EditableAtom) pick,
                                            (EditableMolecule)ReaderFactory.
                                              getReaderFor(AddPanel.
                                                           getAddPanel().
                                                           getLastFile(),EditableMolecule.class)
                                              .read(MainStatusbar.
                                                    getStatusbar()).getContents());
                    }catch (IOException ioe)
                            {
                    CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage() , ioe);                            	
                                JOptionPane.showMessageDialog(this,
                                      ioe.getMessage());
                                MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString(
            "MESS_FAILED"), 0);
                                return;
                            }

                }
            } else if (pick instanceof EditableBond) {
            	//add atom to bond
                if (AddPanel.getAddPanel().getLastFile() == null) {
                    // Inserting into a bond: the new atom sits at the bond centre with the next
                    // free ID, and the old bond leaves both molecule and scene. With the bound
                    // option the atom is linked to both former ends, both new bonds are re-guessed
                    // and the atom is saturated; without it the atom stays unbound.
                    addRestoreState();
                    EditableBond bond = (EditableBond) pick;
                    EditableAtom atom = new EditableAtom(PSE.getElement(
                            AddPanel.getAddPanel().getLastElement()).
                            getSymbol(), bond.getCenter()[0],
                            bond.getCenter()[1], bond.getCenter()[2],
                            0, m_molecule.getFreeID(),AddPanel.getAddPanel().getDefaultHybridisation());
                    atom.setNoBonds(AddPanel.getAddPanel().getDefaultNoBonds());
                    m_molecule.removeBond(bond);
                    removeObject(bond);
                    m_molecule.addAtom(atom);
                    addObject(atom);
                    if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected())
           		 {
           			 MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
           		 }
                    if (AddPanel.getAddPanel().isBound()) {
                        addObject(m_molecule.addBond( (Atom) bond.getAtom0(),
                                atom));
                        addObject(m_molecule.addBond( (Atom) bond.getAtom1(),
                                atom));
                        ( (EditableBond) atom.getBond(0)).setLength( -1);
                        ( (EditableBond) atom.getBond(1)).setLength( -1);
                        saturate(atom);
                    }
                }
            } else if (pick == null) {
                // Point in space under the mouse at which the new atom or molecule is placed.
                FloatBuffer pos = getMouseInSpace(0.95f);
                if (AddPanel.getAddPanel().getLastFile() == null) {
                    // add atom
                    addRestoreState();
                    EditableAtom atom = new EditableAtom(PSE.getElement(
                            AddPanel.getAddPanel().getLastElement()).
                            getSymbol(),
                            pos.get(0), pos.get(1), pos.get(2), 0, m_molecule.getFreeID(),AddPanel.getAddPanel().getDefaultHybridisation());
                    atom.setNoBonds(AddPanel.getAddPanel().getDefaultNoBonds());

                    m_molecule.addAtom(atom);
                    addObject(atom);
                    if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected())
           		 {
           			 MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
           		 }
                    // A lone painted atom is saturated only when AddPanel's bound option is on.
                    if (AddPanel.getAddPanel().isBound()) {
                        saturate(atom);
                    }
                } else {
                    // add molecule to empty position
                    try {
                        // The file's molecule is centred at the mouse point, because
                        // overrideposition is true, and its connect atoms are cleared.
                        actionAddMolecule((EditableMolecule)ReaderFactory.
                            getReaderFor(AddPanel.
                                         getAddPanel().
                                         getLastFile(),EditableMolecule.class)
                            .read(MainStatusbar.
                                  getStatusbar()).getContents(),
                                       true, true,
                                       pos.get(0), pos.get(1), pos.get(2));
                    }
                    catch (IOException x) {
                        JOptionPane.showMessageDialog(this,
                                                      x.getMessage(),
                                                      COSMObuild.
                                                      resBCbasics.getString(
                                                              "DT_ERROR"),
                                                      JOptionPane.
                                                      ERROR_MESSAGE);
                        MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString(
                                "MESS_FAILED"), 0);
                    }
                }
            }
            // reset pick
            m_iCurrentPick = 0;
        } else {
            super.gotPick(pick);
        }

        // These tools read the selection, so each pick, in paint mode too, fires
        // EVENT_SELECTION_CHANGED.
        if (m_activeTool instanceof FragmentTool ||
            m_activeTool instanceof MutationTool || m_activeTool instanceof EditableFragmentSegmentBuilderTool) 
        {
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,
                    InternalEventDispatcher.EVENT_SELECTION_CHANGED);
        }
        else if(m_activeTool instanceof LibraryBuilderTool || m_activeTool instanceof ConformerGenerationTool)
        {
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,
                    InternalEventDispatcher.EVENT_SELECTION_CHANGED);
        }
    }

    /**
     * Turning the paint button on enters paint mode; any other toggle event, including paint being
     * turned off, leaves it. After Editor3D handles the toggle only buttons turned on continue:
     * bond-angle and torsion start a RotateCustomAxisTool over the whole selection with a range of
     * π or 2π, which setActiveTool then rebuilds from the selected bonds.
     */
    @Override
    public void toolbarButtonToggled(int iID, boolean fStatus) {
        if (iID == BuildToolbar.ID_TOOL_PAINT && fStatus) {
            // Draws the 32x32 paint cursor: two 10-pixel lines meeting at the hotspot (0,0) and a
            // two-pixel-thick plus sign centred near (10,10).
            Image img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            img.getGraphics().drawLine(0, 0, 0, 10);
            img.getGraphics().drawLine(0, 0, 10, 0);
            img.getGraphics().drawLine(10, 5, 10, 16);
            img.getGraphics().drawLine(11, 5, 11, 16);
            img.getGraphics().drawLine(5, 10, 16, 10);
            img.getGraphics().drawLine(5, 11, 16, 11);
            // The tooltip names what a click will add.
            m_glCanvas.setToolTipText("add " + AddPanel.getAddPanel().getPaintDescriptor());
            m_glCanvas.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(0, 0), ""));
            // AddPanel shows its atom page when no file is chosen and its molecule page otherwise,
            // matching what a click will add.
            if (AddPanel.getAddPanel().getLastFile() == null)
                AddPanel.getAddPanel().switchToAtomPanel();
            else
                AddPanel.getAddPanel().switchToMoleculePanel();
            m_fPaintMode = true;
        } else {
           
            m_glCanvas.setCursor(Cursor.getDefaultCursor());
            m_fPaintMode = false;
            m_glCanvas.setToolTipText(null);
        }
        super.toolbarButtonToggled(iID, fStatus);
        if (!fStatus) {
            return;

        } else if (iID == BuildToolbar.ID_TOOL_BONDANGLE) {
            // The selection passed here is replaced: setActiveTool inspects the selected bonds and
            // builds the actual angle or torsion tool.
            setActiveTool(new RotateCustomAxisTool(m_selectionManager.
                    getSelected(), null, 0, 0, (float) Math.PI, false));

        } else if (iID == BuildToolbar.ID_TOOL_TORSION) {
            setActiveTool(new RotateCustomAxisTool(m_selectionManager.
                    getSelected(), null, 0, 0, (float) (2 * Math.PI), false));
        }
    }

    /**
     *  Fired in response to a toolbar button being pressed. Handles the
     *  editor's own buttons and passes all others to
     *  <code>super.toolbarButtonPressed(iID)</code>.
     *
     * @param iID
     *          The button id to perform an appropriate action for.
     */
    @Override
    public void toolbarButtonPressed(int iID) {
        // Bond creation needs exactly two selected atoms and is skipped silently otherwise.
        if (iID == MainToolbar.ID_VIEWER3D_SCREENSHOT) {
            actionSaveScreenshot();
        } else if( iID == MainToolbar.ID_MOLECULEEDITOR_OPTIMIZE) {
            actionOptimize();
        } else if( iID == MainToolbar.ID_MOLECULEEDITOR_OPTIMIZE_MOPAC) {
            actionOptimizeMopac();
        }  else if (iID == BuildToolbar.ID_CREATE_BOND) {
            Selectable[] selectables = m_selectionManager.getSelected();
            if (selectables.length==2 && selectables[0] instanceof EditableAtom &&
                selectables[1] instanceof EditableAtom) {
                actionCreateBond( (EditableAtom) selectables[0], (EditableAtom) selectables[1]);
            }
        } else if (iID == BuildToolbar.ID_CENTER_MOLECULE) {
            actionCenterMolecule();
        } else {
            super.toolbarButtonPressed(iID);
        }
    }

    /**
     * Writes m_molecule to m_fileSave with the writer WriterFactory picks for that file, or
     * delegates to saveAs when no target is set yet. After a successful write it records the file
     * as last saved, informs viewers and internal listeners, and in builder-only mode fires
     * GEOMETRY_CHANGED. A write error is shown in a dialog and nothing else happens.
     */
    @Override
    public void save() {
        if (m_fileSave == null) {
            saveAs();
        } else {
            try {
              WriterFactory.getWriterFor(m_fileSave,EditableMolecule.class).write(m_molecule,null);
              COSMObuild.setLastSavedFile(m_fileSave);
              fireViewerEvent(m_fileSave,ViewerEvent.FILE_SAVED);
              InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
              if(COSMObuild.isOnlyBuilder()) {
                  fireChangeEvent(EditorEvent.GEOMETRY_CHANGED);
              }
            } catch (IOException e) {
              JOptionPane.showMessageDialog(this,
                    e.getMessage(),
                          COSMObuild.resBCbasics.getString("DT_SAVE"),
                          JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    /**
     * Writes a given molecule, not m_molecule, to m_fileSave; the library-building code calls it
     * through saveMutation after pointing m_fileSave at the target file. It records the last saved
     * file but fires no events.
     */
    public void save(EditableMolecule clonedMolecule) {
        if (m_fileSave == null) {
            saveAs();
        } else {
            try {
              WriterFactory.getWriterFor(m_fileSave,EditableMolecule.class).write(clonedMolecule,null);
              COSMObuild.setLastSavedFile(m_fileSave);
              if(!SUBSTITUTE_WITH_DEFAULT_MUTATION){
              }
            } catch (IOException e) {
              JOptionPane.showMessageDialog(this,
                    e.getMessage(),
                          COSMObuild.resBCbasics.getString("DT_SAVE"),
                          JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    
    @Override
    public void saveTempXYZ(String filename) {
            // The temporary file's name selects the writer, so its extension sets the format.
            File fileSaveOwn = m_fileSave;
            try {
               
                // The save field is borrowed for the temporary write, and the earlier save target
                // is put back afterwards.
                m_fileSave = new File(filename);
              WriterFactory.getWriterFor(m_fileSave,EditableMolecule.class).write(m_molecule,null);
               m_fileSave=fileSaveOwn;
               
            } catch (IOException ex) {
              
              JOptionPane.showMessageDialog(this,
                                            ex.getMessage(),
                                            COSMObuild.resBCbasics.getString("DT_SAVE_TEMPORARY_FILE"),
                                            JOptionPane.ERROR_MESSAGE);
              m_fileSave = fileSaveOwn;
            }
          }
 


    @Override
    public void saveAs() {
    	// Suggests a file named by getMoleculeSaveName inside the last saved directory, or next to
    	// the last saved file, or relative to the working directory when nothing was saved yet.
    	File selFileName=null;
       if(COSMObuild.getLastSavedFile()!=null){
        if (COSMObuild.getLastSavedFile().isDirectory())    
           {
         			selFileName=new File(COSMObuild.getLastSavedFile()+File.separator + getMoleculeSaveName());
         	}
           else
           {
        	   selFileName=new File(COSMObuild.getLastSavedFile().getParent()+File.separator + getMoleculeSaveName());
           }
       }else{
    	   selFileName=new File(getMoleculeSaveName());
       }
        // JFileChooser opens the parent of a non-directory file, and its default directory for
        // null.
        m_filechooserSave.setCurrentDirectory(COSMObuild.getLastSavedFile());
       
        m_filechooserSave.setSelectedFile(selFileName);
        m_filechooserSave.setLocation(this.getLocation());       
        // After approval the extension of the chosen filter is appended when missing and its code
        // stored with setLastExtension: xyz 0, pdb 1, sdf 2, ml2 3, chem3d 4, cml 7. Example: the
        // name benzene with the SDF filter becomes benzene.sdf, and for SDF the molecule is also
        // renamed to the typed name.
        if (m_filechooserSave.showSaveDialog(this) == JFileChooser.
            APPROVE_OPTION) {
            m_fileSave = m_filechooserSave.getSelectedFile();            
            // append the extension of the chosen filter if it is missing
            if(m_filechooserSave.getFileFilter().getDescription().contains(CbConfiguration.resBCbasics.getString("EXT_SDF_DESC"))  && (!m_fileSave.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_SDF")))){
                m_molecule.setName(m_fileSave.getName());	
            	m_fileSave = new File(m_fileSave.getAbsolutePath() +  ".sdf");
                COSMObuild.setLastExtension(2);
            }else if(m_filechooserSave.getFileFilter().getDescription().contains(CbConfiguration.resBCbasics.getString("EXT_ML2_DESC")) && (!m_fileSave.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_ML2")))){
                m_fileSave = new File(m_fileSave.getAbsolutePath() +  ".ml2");
                COSMObuild.setLastExtension(3);
            }else if(m_filechooserSave.getFileFilter().getDescription().contains(CbConfiguration.resBCbasics.getString("EXT_PDB_DESC")) && (!m_fileSave.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_PDB")))){
                m_fileSave = new File(m_fileSave.getAbsolutePath() +  ".pdb");
                COSMObuild.setLastExtension(1);
            }else if(m_filechooserSave.getFileFilter().getDescription().contains(CbConfiguration.resBCbasics.getString("EXT_XYZ_DESC")) && (!m_fileSave.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_XYZ")))){
                m_fileSave = new File(m_fileSave.getAbsolutePath() +  ".xyz");
                COSMObuild.setLastExtension(0);
            }else if(m_filechooserSave.getFileFilter().getDescription().contains(CbConfiguration.resBCbasics.getString("EXT_CHEM3D_DESC")) && (!m_fileSave.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_CHEM3D")))){
                m_fileSave = new File(m_fileSave.getAbsolutePath() +  ".chem3d");
                COSMObuild.setLastExtension(4);
            }else if(m_filechooserSave.getFileFilter().getDescription().contains(CbConfiguration.resBCbasics.getString("EXT_CML_DESC")) && (!m_fileSave.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_CML")))){
                m_fileSave = new File(m_fileSave.getAbsolutePath() +  ".cml");
                COSMObuild.setLastExtension(7);
            }
            // save() now finds m_fileSave set and writes directly.
            save();
           if(COSMObuild.isOnlyBuilder()) {
                fireChangeEvent(EditorEvent.SAVE_AS);
           }
        }
    }

    public void saveAsFragment() {
        // Saves the molecule as an SDF file in the fragment directory, named after the trimmed
        // molecule name. EVENT_SETTINGS_CHANGED is the event internalEvent answers by rebuilding
        // the fragment menus, so the new file can appear in the substitute and add-molecule menus.
        JFileChooser fc = new JFileChooser(new File(BuilderSettings.
                FRAGMENT_PATH));
        fc.setFileFilter(CbFileFilter.SDFFILTER);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setSelectedFile(new File(BuilderSettings.FRAGMENT_PATH +
                                    File.separator +
                                    m_molecule.getName().trim()));
        if (fc.showSaveDialog(COSMObuild.getCOSMOBuild()) == JFileChooser.
            APPROVE_OPTION) {
            try {
                File selectedFile = fc.getSelectedFile();
                if (!selectedFile.getPath().toLowerCase().endsWith(CbConfiguration.
                        resBCbasics.getString("EXT_SDF"))) {
                    selectedFile = new File(selectedFile.getAbsolutePath() +
                                            CbConfiguration.resBCbasics.
                                            getString("EXT_SDF"));
                }
                WriterFactory.getWriterFor(selectedFile,EditableMolecule.class).write(m_molecule, null);
                InternalEventDispatcher.getInternalEventDispatcher().fireEvent(
                        this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this,
                                              e.getMessage(),
                                              COSMObuild.
                                              resBCbasics.getString("DT_SAVE"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Lets listeners react to a charge change made elsewhere.
     */
    public void chargeChanged() {
        fireChangeEvent(EditorEvent.CHARGE_CHANGED);

    }

    public File getFileSave() {
        return m_fileSave;
    }

  /**
   * Keeps the chooser's suggestion in line with the new target.
   */
  public void setFileSave(File filesave) {
     m_fileSave = filesave;
     m_filechooserSave.setSelectedFile(filesave);
  }


        
  /**
   * Fills the cached name on first use: from the molecule's name when it has one, otherwise from
   * the resource default, but the default is used only when the field is null. Example: field null
   * and molecule name ethanol returns ethanol and keeps it; field empty with an unnamed molecule
   * stays empty.
   */
  public String getMoleculeSaveName(){
    if(m_moleculeSaveName==null || m_moleculeSaveName.length()==0){
        if(getMolecule()!=null && getMolecule().getName()!=null)
        {
            m_moleculeSaveName=getMolecule().getName();
        }else
        {
            if(m_moleculeSaveName==null){
                m_moleculeSaveName=COSMObuild.resBCbasics.getString("DEF_FILENAME_MOLECULE");
            }
        }
    }
    return m_moleculeSaveName;
  }
  
  public void setMoleculeSaveName(String moleculeSaveName) {
    m_moleculeSaveName=moleculeSaveName;
  } 
  
  /**
   * Writes m_molecule to another file without changing m_fileSave or firing events.
   */
  @Override
  public void saveCopy(File file) {
    try {
      WriterFactory.getWriterFor(file,EditableMolecule.class).write(m_molecule,null);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this,
                                    e.getMessage(),
                                    COSMObuild.resBCbasics.getString("DT_SAVE"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
  
  
  /**
   * Switches the R/S stereo display off before any of the listed structure-changing menu actions
   * runs; actionPerformed calls it before dispatching.
   */
  private void checkStereoInfoButton(ActionEvent e) {
	   if((e.getSource()==m_menuitemFragment_delete 
				  || e.getSource()==m_menuitemMultiple_createBond  || e.getSource()==m_menuitemMultiple_swapBonds  
				  || e.getSource()==m_menuitemMultiple_merge  || e.getSource()==m_menuitemMultiple_mergeBond 
				  || e.getSource()==m_menuitemMultiple_mergeBondFlipped  || e.getSource()==m_menuitemMultiple_mergeOverlapping 
				  || e.getSource()==m_menuitemMultiple_makeRing  || e.getSource()==m_menuitemMultipleRing_chair  
				  || e.getSource()==m_menuitemMultipleRing_boat  || e.getSource()==m_menuitemMultipleRing_twist  
				  || e.getSource()==m_menuitemMultipleRing_planar  || e.getSource()==m_menuitemMultipleRing_invert  
				  || e.getSource()==m_menuitemMultiple_changeBondAngle  || e.getSource()==m_menuitemMolecule_cleanUp  
				  || e.getSource()==m_menuitemBond_guessDihedralAngle || e.getSource()==m_menuitemAtom_arrange  
				  || e.getSource()==m_menuitemAtom_saturate || e.getSource()==m_menuitemAtom_connectAtom  
				  || e.getSource()==m_menuitemAtom_cut  || e.getSource()==m_menuitemMolecule_guessBonds)
				  && MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected())
					{
		  				 MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
					}
	  }
	
	
	
	/**
	 * Menu dispatcher. Editor3D handles the event first, then the stereo display is cleared for
	 * structure-changing items, then one branch of the chain below runs, compared by source
	 * identity. Fixed items are tested before the generated ones, which are found by membership in
	 * the lists and maps filled by createFragmentMenu and the create*Menu methods; an item matched
	 * by an earlier branch does not reach a later one.
	 */
	public void actionPerformed(ActionEvent e){
		super.actionPerformed(e);
		
		checkStereoInfoButton(e);

		//Group menu items
		if (e.getSource()==m_menuitemMultiple_group) {
			actionGroup(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemGroup_ungroup) {
			// Ungrouping and unfragmenting act only when the single selected object is a group or
			// fragment.
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==1 && (s[0] instanceof EditableGroup)){
				actionUngroup((EditableGroup)s[0]);
			}
		} else if (e.getSource()==m_menuitemGroup_translate) {
			// Group transformations switch the toolbar tool, which then works on the selected
			// group.
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TRANSLATE, true);
		} else if (e.getSource()==m_menuitemGroup_rotate) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_ROTATE, true);
		} else if (e.getSource()==m_menuitemGroup_scale) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SCALE, true);
			
		// fragment menu items
		} else if (e.getSource()==m_menuitemMultiple_createFragment) {
			actionFragment(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemMultiple_addToFragment) {
			actionAddToFragment(m_selectionManager.getSelected(), m_allFragmentsMenuItemsForMultiple.get((JMenuItem)e.getSource()));
		} else if (e.getSource()==m_menuAtom_addToFragment) {
			actionAddToFragment(m_selectionManager.getSelected(), m_allFragmentsMenuItemsForAtom.get((JMenuItem)e.getSource()));
		} else if (e.getSource()==m_menuitemBond_createFragmentLeftRight) {
			actionFragmentLeftRight(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemBond_createFragmentSmall) {
			actionFragmentSmall(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemBond_createFragmentBig) {
			actionFragmentBig(m_selectionManager.getSelected());
		}  else if (e.getSource()==m_menuitemBond_createFragmentForDirection) {
			// Direction items also go through actionFragmentLeftRight; fragmentsLeftRight then
			// sees two or three selected bonds and follows a direction instead of splitting at one
			// bond.
			actionFragmentLeftRight(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemBond_createFragmentFromTo) {
			actionFragmentFromTo(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemMultiple_createFragmentLeftRight) {
			actionFragmentLeftRight(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemMultiple_createFragmentSmall) {
			actionFragmentSmall(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemMultiple_createFragmentBig) {
			actionFragmentBig(m_selectionManager.getSelected());
		}  else if (e.getSource()==m_menuitemMultiple_createFragmentForDirection) {
			actionFragmentLeftRight(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemMultiple_createFragmentFromTo) {
			actionFragmentFromTo(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemFragment_unfragment) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==1 && (s[0] instanceof EditableFragment)){
				actionUnfragment((EditableFragment)s[0]);
			}
		} else if (e.getSource()==m_menuitemFragment_delete) {
			delete();
		} else if (e.getSource()==m_menuitemMultiple_createBond) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==2 && (s[0] instanceof EditableAtom) && (s[1] instanceof EditableAtom)){
				actionCreateBond((EditableAtom)s[0],(EditableAtom)s[1]);
			}
		} else if (e.getSource()==m_menuitemMultiple_swapBonds) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==2 && (s[0] instanceof EditableBond) && (s[1] instanceof EditableBond)){
				actionSwapBonds((EditableBond)s[0],(EditableBond)s[1]);
			}
		} else if (e.getSource()==m_menuitemMultiple_merge) {
			Selectable[] s = m_selectionManager.getSelected();
			// The menu is shown only for two terminal atoms, so both casts hold.
			if(s.length==2){
				actionMerge((EditableAtom)s[0],(EditableAtom)s[1]);
			}
		} else if (e.getSource()==m_menuitemMultiple_mergeBond || e.getSource()==m_menuitemMultiple_mergeBondFlipped) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==2){
				// The bond selected last is merged onto the other one, which acts as acceptor.
				// Example: selecting bond A and then bond B passes A as bond0 and B as bond1.
				actionMergeBond(
					(EditableBond) ((m_selectionManager.getLastSelected()==s[0])?s[1]:s[0]),
					(EditableBond) ((m_selectionManager.getLastSelected()==s[1])?s[1]:s[0]),
					(e.getSource()==m_menuitemMultiple_mergeBondFlipped)
				);
			}
		} else if (e.getSource()==m_menuitemMultiple_mergeOverlapping) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length>=2){
				actionMergeOverlapping(s);
			}
			
		//ring menu	
		} else if (e.getSource()==m_menuitemMultiple_makeRing) {
			// Rings are built only when each selected object is an atom.
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==(m_selectionManager.getNumberOfSelected(EditableAtom.class))){
				actionMakeRing(s);
			}
		} else if (e.getSource()==m_menuitemMultipleRing_chair) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==6 && s.length==(m_selectionManager.getNumberOfSelected(EditableAtom.class))){
				actionChair(s);
			}
		} else if (e.getSource()==m_menuitemMultipleRing_boat) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==6 && s.length==(m_selectionManager.getNumberOfSelected(EditableAtom.class))){
				actionBoat(s);
			}
		} else if (e.getSource()==m_menuitemMultipleRing_twist) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==6 && s.length==(m_selectionManager.getNumberOfSelected(EditableAtom.class))){
				actionTwist(s);
			}
		} else if (e.getSource()==m_menuitemMultipleRing_planar) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==(m_selectionManager.getNumberOfSelected(EditableAtom.class))){
				actionPlanar(s);
			}
		} else if (e.getSource()==m_menuitemMultipleRing_invert) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==(m_selectionManager.getNumberOfSelected(EditableAtom.class))){
				actionInvertRing(s);
			}
			
		} else if (e.getSource()==m_menuitemMultiple_addAtCenter) {
			actionAddAtCenter(m_selectionManager.getSelected());
			
		} else if (e.getSource()==m_menuitemMultiple_changeBondAngle) {
			// Toggling the toolbar button runs toolbarButtonToggled, which asks setActiveTool to
			// build the rotation tool from the selected bonds.
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_BONDANGLE, true);
	
		} else if ((e.getSource()==m_menuitemMultiple_changeTorsion) || (e.getSource()==m_menuitemBond_changeTorsion)) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TORSION, true);
			
		} else if (e.getSource()==m_menuitemMultiple_bondAngleConstraint) {
			// The popup shows these items only for two or three bonds, so the casts of the first
			// selected objects hold.
			actionAddBondAngleConstraint((EditableBond)m_selectionManager.getSelected()[0], (EditableBond)m_selectionManager.getSelected()[1], false);
		} else if (e.getSource()==m_menuitemMultiple_torsionConstraint) {
			actionAddTorsionConstraint((EditableBond)m_selectionManager.getSelected()[0], (EditableBond)m_selectionManager.getSelected()[1], (EditableBond)m_selectionManager.getSelected()[2], false);
		
			//Edit menu items
		} else if (e.getSource()==m_menuitemMultiple_displayFragmentModi) {
			// Flips the global fragment modi flag and its label together, then rebuilds the scene
			// for the new mode.
			if (CbConfiguration.isFragmentModi) {
				m_menuitemMultiple_displayFragmentModi.setText(COSMObuild.resBCbuild.getString("MI_SHOW_FRAGMENT_MODI"));
				CbConfiguration.isFragmentModi=false;
			} else {
				m_menuitemMultiple_displayFragmentModi.setText(COSMObuild.resBCbuild.getString("MI_HIDDEN_FRAGMENT_MODI"));
				CbConfiguration.isFragmentModi=true;
			}
			actionSetFragmentModi(CbConfiguration.isFragmentModi);
		
		} else if (e.getSource()==m_menuitemMultiple_copy) {
			copy();
		} else if (e.getSource()==m_menuitemMultiple_cut) {
			cut();
		} else if (e.getSource()==m_menuitemBond_distanceConstraint) {
			actionAddDistanceConstraint((EditableBond)m_selectionManager.getSelected()[0], false);
		} else if (e.getSource()==m_menuitemBond_torsionConstraint) {
			actionAddTorsionConstraint((EditableBond)m_selectionManager.getSelected()[0], false);
		} else if (e.getSource()==m_menuitemBond_addAtCenter) {
			actionSplitBond((EditableBond)m_selectionManager.getSelected()[0]);
		} else if (e.getSource()==m_menuitemMultiple_delete || e.getSource()==m_menuitemGroup_delete || e.getSource()==m_menuitemAtom_delete || e.getSource()==m_menuitemBond_delete) {
			delete();
		} else if (e.getSource()==m_menuitemMolecule_center) {
			actionCenterMolecule();
		} else if (e.getSource()==m_menuitemMolecule_cleanUp) {
			actionCleanUp();
		} else if (e.getSource()==m_menuitemMolecule_paste) {
			paste();
		} else if (e.getSource()==m_menuitemMolecule_selectAll) {
			selectAll();
			
		} else if (e.getSource()==m_menuitemBond_guessLength) {
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableBond){
				// A length of -1 makes the bond guess its own length; the same value is passed
				// wherever the code re-guesses a bond.
				actionSetBondLength((EditableBond)m_selectionManager.getSelected()[0], -1f);
			}
		} else if (e.getSource()==m_menuitemBond_guessDihedralAngle) {
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableBond){
				actionGuessDihedralAngle((EditableBond)m_selectionManager.getSelected()[0]);
			}
		} else if (e.getSource()==m_menuitemAtom_selectPartners) {
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				actionSelectBondPartners((EditableAtom)m_selectionManager.getSelected()[0]);
			}
		} else if (e.getSource()==m_menuitemAtom_arrange) {
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				actionArrange((EditableAtom)m_selectionManager.getSelected()[0]);
			}
		} else if (e.getSource()==m_menuitemAtom_saturate) {
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				actionSaturate((EditableAtom)m_selectionManager.getSelected()[0]);
			}
		} else if (e.getSource()==m_menuitemAtom_invertChiralCenter) {
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				actionInvertChiralCenter((EditableAtom)m_selectionManager.getSelected()[0]);
			}
		} else if (e.getSource()==m_menuitemAtom_createFragment) {
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				actionFragment(m_selectionManager.getSelected());
			}
		} else if (e.getSource()==m_menuitemAtom_connectAtom) {
			// With two selected atoms only the first becomes the connect atom; the multi-atom item
			// below marks each of them.
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[0]);
			} else if(m_selectionManager.getSelected().length==2 && m_selectionManager.getSelected()[0] instanceof EditableAtom && m_selectionManager.getSelected()[1] instanceof EditableAtom){
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[0]);
			}
		} else if (e.getSource() == m_menuitemAtomMultiple_connectAtom) {
			if(m_selectionManager.getSelected().length==2 && m_selectionManager.getSelected()[0] instanceof EditableAtom && m_selectionManager.getSelected()[1] instanceof EditableAtom){
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[0]);
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[1]);
			} else if(m_selectionManager.getSelected().length==3 && m_selectionManager.getSelected()[0] instanceof EditableAtom && m_selectionManager.getSelected()[1] instanceof EditableAtom && m_selectionManager.getSelected()[2] instanceof EditableAtom){
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[0]);
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[1]);
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[2]);
			}
		} else if (e.getSource()==m_menuitemAtom_paste) {
			paste();
		} else if (e.getSource()==m_menuitemAtom_copy) {
			copy();
		} else if (e.getSource()==m_menuitemAtom_cut) {
			cut();
			
		// FRAGMENT ADD MENU	
		} else if(e.getSource() instanceof JMenuItem && m_atomFragmentAddMenuItems.contains((JMenuItem)e.getSource())){
			actionSubstituteWithSingle(e);
		} else if(e.getSource() instanceof JMenuItem && m_multipleFragmentAddMenuItems.contains((JMenuItem)e.getSource())){
			actionSubstituteWithMultiple(e);
		}  else if(e.getSource() instanceof JMenuItem && (m_atomFragmentChangeMenuItems.contains((JMenuItem)e.getSource()) || m_moleculeFragmentChangeMenuItems.contains((JMenuItem)e.getSource()))){
			Session.getSession().actionOpenEditable(new File(((JMenuItem)e.getSource()).getName()));
		} else if(e.getSource() instanceof JMenuItem && m_atomFragmentCustomMenuItems.contains((JMenuItem)e.getSource()) && m_selectionManager.getNumberOfSelected()==1 && m_selectionManager.getNumberOfSelected(EditableAtom.class) ==1){ 
			m_fileCustomConnect = new File(((JMenuItem)e.getSource()).getName());
			m_customConnectAtom1 = (EditableAtom)m_selectionManager.getSelected()[0];
			Session.getSession().actionOpenToChoose(this, m_fileCustomConnect);
			
		// coordination menu items
		} else if(e.getSource() instanceof JMenuItem && m_coordinationMenuItems.containsKey((JMenuItem)e.getSource())){
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				actionCoordinate((EditableAtom)m_selectionManager.getSelected()[0], m_coordinationMenuItems.get((JMenuItem)e.getSource()).intValue());
			}
			
		// fragment add menu	
		} else if(e.getSource() instanceof JMenuItem && m_allFragmentsMenuItemsForMultiple.containsKey((JMenuItem)e.getSource())){	
			actionAddToFragment(m_selectionManager.getSelected(), m_allFragmentsMenuItemsForMultiple.get((JMenuItem)e.getSource()));
		} else if(e.getSource() instanceof JMenuItem && m_allFragmentsMenuItemsForAtom.containsKey((JMenuItem)e.getSource())){	
			actionAddToFragment(m_selectionManager.getSelected(), m_allFragmentsMenuItemsForAtom.get((JMenuItem)e.getSource()));
			
			// ELEMENT MENU
		} else if(e.getSource() instanceof JMenuItem && m_atomElementMenuItems.containsKey((JMenuItem)e.getSource())){
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				((EditableAtom)m_selectionManager.getSelected()[0]).setElement(PSE.getElement(m_atomElementMenuItems.get((JMenuItem)e.getSource()).intValue()));
			}
			// Fires EVENT_SELECTION_CHANGED even when no single atom was selected and nothing changed.
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
			
		} else if(e.getSource() instanceof JMenuItem && m_paintElementMenuItems.containsKey((JMenuItem)e.getSource())){
			AddPanel.getAddPanel().elementClicked(((JMenuItem)e.getSource()).getText());
			
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
		} else if(e.getSource() instanceof JMenuItem && m_paintHybridisationMenuItems.containsKey((JMenuItem)e.getSource())){
			AddPanel.getAddPanel().setDefaultHybridisation(m_paintHybridisationMenuItems.get((JMenuItem)e.getSource()).intValue());
		} else if (e.getSource()==m_menuitemPaint_select) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);

		} else if(e.getSource() instanceof JMenuItem && m_moleculeElementMenuItems.containsKey((JMenuItem)e.getSource())){
			AddPanel.getAddPanel().setSelectedElement(((JMenuItem)e.getSource()).getText());
			actionNewAtom(((JMenuItem)e.getSource()).getText(), AddPanel.getAddPanel().getDefaultHybridisation(), false);
			
			// ADD MOLECULES 	
		} else if(e.getSource() instanceof JMenuItem && m_moleculeFragmentAddMenuItems.contains((JMenuItem)e.getSource())){
			try {
				actionAddMolecule((EditableMolecule)ReaderFactory.getReaderFor(new File(((JMenuItem)e.getSource()).getName()), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents(), true);
			} catch (IOException x) {
				JOptionPane.showMessageDialog(this, x.getMessage(), COSMObuild.resBCbasics.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE); 
				MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);
			}
			
			
			
		} else if (e.getSource()==m_menuitemMolecule_saturateAll) {
			actionSaturateAll();
		}  else if (e.getSource()==m_menuitemMolecule_guessBonds) {
			actionGuessBonds();
			
			//properties of molecule
		} else if (e.getSource()==m_menuitemMolecule_name) {
			String n = JOptionPane.showInputDialog(this, COSMObuild.resBCbuild.getString("LAB_MOLECULE_NAME")+ ": ", m_molecule.getName());
			if (n!=null) m_molecule.setName(n);
			setTitle(m_molecule.getName() +" / "+ m_molecule.getFragmentName());
			
		} else if (e.getSource()==m_menuitemMolecule_fragName) {
			String n = JOptionPane.showInputDialog(this, COSMObuild.resBCbuild.getString("LAB_FRAGMENT_NAME")+":", m_molecule.getFragmentName());
			if (n!=null) m_molecule.setFragmentName(n);
			setTitle(m_molecule.getName() +" / "+ m_molecule.getFragmentName());
			
		} else if (e.getSource()==m_menuitemMolecule_noConnectAtom) {
			actionSetConnectAtom((EditableAtom)null);
		}
		
		

	}

	/**
	 * Returns the molecule to edit.
	 *
	 * @return The molecule to edit.
	 */
	@Override
	public EditableMolecule getMolecule ()
	{
		return m_molecule;
	}

	/**
	 * Adds the given molecule to the core.
	 *
	 * @param molecule The molecule whose objects are added.
	 */
	private void addToObject (EditableMolecule molecule)
	{
		if (molecule.getAim () != null)
		{
			AIMRenderer aimRenderer = new AIMRenderer (molecule.getAim ());
			addObject (aimRenderer);
			for (int i = 0; i < molecule.getAim ().getArrlACP ().size (); i++)
			{
				addObject ((Renderable) molecule.getAim ().getArrlACP ().get (i));
			}
			for (int i = 0; i < molecule.getAim ().getArrlCriticalPoints ().size (); i++)
			{
				addObject ((Renderable) molecule.getAim ().getArrlCriticalPoints ().get (i));
			}
		}

		for (int i = 0; i < molecule.getAtomCount (); i++)
		{
			addObject ((Atom) molecule.getAtom (i));
		}
		for (int i = 0; i < molecule.getBondCount (); i++)
		{
			addObject ((Bond) molecule.getBond (i));
		}
		for (int i = 0; i < molecule.getConstraintCount (); i++)
		{
			addObject ((Constraint) molecule.getConstraint (i));
		}

		if (molecule.getHbondChecker () != null)
		{
			m_glCore.addRenderable (molecule.getHbondChecker ());
		}

		if (CbConfiguration.isFragmentModi)
		{
			Iterator<Integer> iter = molecule.getResidues ().keySet ().iterator ();
			while (iter.hasNext ())
			{
				int actResidueNo = iter.next ();
				EditableFragment fragment = new EditableFragment (molecule.getResidues ().get (actResidueNo).getResidueName ());
				FragmentMolecule mf = (FragmentMolecule) molecule.getResidues ().get (actResidueNo);
				for (int j = 0; j < mf.getAtomCount (); j++)
				{
					// set custom color for the fragments
					mf.getAtom (j).setUseCustomerColorForFragments (true);
					mf.getAtom (j).setColorForFragments (mf.getFragmentColor ());
					fragment.add ((Renderable) mf.getAtom (j));
					removeObject ((Renderable) mf.getAtom (j));
					addObject (fragment);
				}
			}
		}
	}

	/**
	 * Sets the molecule to edit.
	 *
	 * @param molecule   The molecule to edit.
	 * @param fireEvent  Whether a change event is fired afterwards.
	 */
	public void setMolecule (EditableMolecule molecule, boolean fireEvent)
	{
		// remove everything from previous scene
		removeAllObjects ();
		m_molecule = molecule;
		checkNoOfAtomsToChangeRenderStyle ();
		// EVENT_GROUP_CHANGED_START and EVENT_GROUP_CHANGED_END are fired before and after the objects are added.
		InternalEventDispatcher.getInternalEventDispatcher ().fireEvent (this, InternalEventDispatcher.EVENT_GROUP_CHANGED_START);
		// add the objects to the core
		addToObject (molecule);

		if (molecule != null && molecule.getPeriodicity () != null)
		{
			unityCell = new UnityCell ();
			updateUnityCell (molecule);
			addObject (unityCell);
		}

		InternalEventDispatcher.getInternalEventDispatcher ().fireEvent (this, InternalEventDispatcher.EVENT_GROUP_CHANGED_END);

		if (fireEvent) fireChangeEvent (EditorEvent.GEOMETRY_CHANGED);
	}

	public UnityCell getUnityCell ()
	{
		return unityCell;
	}

	public void setUnityCell (UnityCell unityCell)
	{
		if (this.unityCell == null)
		{
			addObject (unityCell);
		}
		this.unityCell = unityCell;
	}

	/**
	 * Updates the unity cell data
	 *
	 * @param molecule The molecule whose periodicity defines the unity cell.
	 */
	public void updateUnityCell (EditableMolecule molecule)
	{
		if (unityCell == null && molecule.getPeriodicity () != null)
		{
			unityCell = new UnityCell (molecule.getPeriodicity ().getDimension (), molecule.getPeriodicity ().getLengthOfA ().doubleValue (),
					molecule.getPeriodicity ().getLengthOfB ().doubleValue (),
					molecule.getPeriodicity ().getLengthOfC ().doubleValue (),
					molecule.getPeriodicity ().getAngleAlpha (),
					molecule.getPeriodicity ().getAngleBeta (),
					molecule.getPeriodicity ().getAngleGamma ());
			addObject (unityCell);
		}

		if (unityCell != null && molecule.getPeriodicity () != null)
		{
			unityCell.setUnityCell (molecule.getPeriodicity ());
		}
	}

	/**
	 * Makes sure that all atoms, bonds and constraints of the molecule are editable objects known to the editor
	 * and removes objects from the editor that no longer belong to the molecule.
	 */
	public void checkObjects ()
	{
		// replace atoms that are not editable atoms yet
		for (int i = 0; i < m_molecule.getAtomCount (); i++)
		{
			if (!(m_molecule.getAtom (i) instanceof EditableAtom))
			{
				if (!(m_molecule.getAtom (i) instanceof Atom))
				{
					m_molecule.getAtoms ().set (m_molecule.getAtoms ().indexOf (m_molecule.getAtom (i)), new Atom (m_molecule.getAtom (i)));
				}
				m_molecule.getAtoms ().set (m_molecule.getAtom (i).getID () - 1, new EditableAtom (m_molecule.getAtom (i)));
			}

			if (!m_selectionManager.hasSelectable ((Atom) m_molecule.getAtom (i)))
			{
				addObject ((Atom) m_molecule.getAtom (i));
			}
		}
		for (int i = 0; i < m_molecule.getBondCount (); i++)
		{
			if (!(m_molecule.getBond (i) instanceof EditableBond))
			{
				if (!(m_molecule.getBond (i) instanceof Bond))
				{
					m_molecule.getBonds ().set (m_molecule.getBonds ().indexOf (m_molecule.getBond (i)), new Bond (m_molecule.getBond (i),
							(Atom) m_molecule.getAtoms ().get (m_molecule.getBond (i).getAtom0 ().getID () - 1), (Atom) m_molecule.getAtoms ().get (m_molecule.getBond (i).getAtom1 ().getID () - 1)));
				}
				int index = m_molecule.indexOf (m_molecule.getBond (i));

				m_molecule.getBonds ().set (index, new EditableBond ((Bond) m_molecule.getBond (i), (EditableAtom) m_molecule.getAtoms ().get (m_molecule.getBond (i).getAtom0 ().getID () - 1), (EditableAtom) m_molecule.getAtoms ().get (m_molecule.getBond (i).getAtom1 ().getID () - 1)));
			}

			if (!m_selectionManager.hasSelectable ((Bond) m_molecule.getBond (i)))
			{
				addObject ((Bond) m_molecule.getBond (i));
			}
		}
		for (int i = 0; i < m_molecule.getConstraintCount (); i++)
		{
			if (!m_selectionManager.hasSelectable ((Constraint) m_molecule.getConstraint (i)))
			{
				addObject ((Constraint) m_molecule.getConstraint (i));
			}
		}
		for (int i = m_selectionManager.getSelectables ().length - 1; i >= 0; i--)
		{
			if (!m_molecule.getAtoms ().contains (m_selectionManager.getSelectables ()[i]) && !m_molecule.getBonds ().contains (m_selectionManager.getSelectables ()[i]) && !m_molecule.getConstraints ().contains (m_selectionManager.getSelectables ()[i]))
			{
				if (m_selectionManager.getSelectables ()[i] instanceof Bond)
					m_molecule.removeBond ((Bond) m_selectionManager.getSelectables ()[i]);
				removeObject ((Renderable) m_selectionManager.getSelectables ()[i]);
			}
		}

		// update unitycell
		if (m_molecule.getPeriodicity () != null)
		{
			updateUnityCell (m_molecule);
		}
	}

	/**
	 * Creates a new atom in the molecule. It will be placed in a random position within a certain range of where the camera is pointing at.
	 *
	 * @param symbol         Symbol of the element.
	 * @param iHybridisation Hybridisation of the new atom.
	 * @param fBind          Whether the new atom is bound to the single selected atom.
	 */
	public void actionNewAtom (final String symbol, final int iHybridisation, boolean fBind)
	{
		addRestoreState ();

		if (MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().isSelected ())
			MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().doClick ();

		final Selectable[] selected = m_selectionManager.getSelected ();
		EditableAtom atom;
		if (fBind && selected.length == 1 && selected[0] instanceof EditableAtom && ((EditableAtom) selected[0]).getElement ().getNumber () == 1 && ((EditableAtom) selected[0]).getBondCount () == 1)
		{
			// a selected terminal hydrogen is turned into the new atom
			atom = (EditableAtom) selected[0];
			atom.setElement (PSE.getElement (symbol));
			atom.setHybridisation (iHybridisation);
			((EditableBond) atom.getBond (0)).setLength (-1.0f);
		}
		else
		{
			float flX = 0, flY = 0, flZ = 0;

			if (m_molecule.getAtomCount () > 0)
			{
				flX = (m_glCore.getCamera ().getPosition ()[0]) - 10 * (m_glCore.getCamera ().getDirection ()[0]) + (float) Math.random () * 4 - 2;
				flY = (m_glCore.getCamera ().getPosition ()[1]) - 10 * (m_glCore.getCamera ().getDirection ()[1]) + (float) Math.random () * 4 - 2;
				flZ = (m_glCore.getCamera ().getPosition ()[2]) - 10 * (m_glCore.getCamera ().getDirection ()[2]) + (float) Math.random () * 4 - 2;
			}
			atom = new EditableAtom (symbol, flX, flY, flZ, 0f, m_molecule.getFreeID (), iHybridisation);
			m_molecule.addAtom (atom);
			addObject (atom);

			if (fBind && selected.length == 1 && selected[0] instanceof EditableAtom)
			{
				EditableBond bond = m_molecule.addBond (atom, (EditableAtom) selected[0]);
				addObject (bond);
				bond.setLength (-1.0f);
				Bond[] oldBonds = new Bond[((EditableAtom) selected[0]).getBondCount () - 1];
				for (int i = 0; i < ((EditableAtom) selected[0]).getBondCount () - 1; i++)
				{
					oldBonds[i] = ((EditableAtom) selected[0]).getBond (i);
				}
				((EditableAtom) selected[0]).arrangeBonds (oldBonds);
			}

		}

		Selectable select_finally = atom;

		if (iHybridisation != 1)
		{
			atom.setNoBonds (AddPanel.getAddPanel ().getDefaultNoBonds ());
			final Selectable[] result = m_molecule.saturate (atom);
			if (result.length > 0)
			{
				for (int i = 0; i < result.length; i++)
				{
					addObject ((Renderable) result[i]);

					// Selects a hydrogen atom that was added
					if (result[i] instanceof EditableAtom && ((EditableAtom) result[i]).getElement ().getNumber () == 1)
						select_finally = result[i];
				}
			}
			else
			{
				checkHybridisation (atom);
			}
		}

		select (select_finally);

	}

	public void actionDelete (Selectable[] selectables)
	{
		addRestoreState ();

		if (MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().isSelected ())
			MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().doClick ();

		if (m_molecule.getResidues ().size () > 0)
		{
			deleteObjectFromFragment (selectables);
		}

		for (int i = 0; i < selectables.length; i++)
		{
			removeObject ((Renderable) selectables[i], false);
			if (selectables[i] instanceof EditableGroup)
			{
				for (int k = 0; k < ((EditableGroup) selectables[i]).size (); k++)
				{
					if (((EditableGroup) selectables[i]).getRenderable (k) instanceof Atom)
					{
						m_molecule.removeAtom ((Atom) ((EditableGroup) selectables[i]).getRenderable (k), false);
					}
					else if (((EditableGroup) selectables[i]).getRenderable (k) instanceof Bond)
					{
						m_molecule.removeBond ((Bond) ((EditableGroup) selectables[i]).getRenderable (k));
					}
				}
			}
			else if (selectables[i] instanceof EditableFragment)
			{
				for (int k = 0; k < ((EditableFragment) selectables[i]).size (); k++)
				{
					if (((EditableFragment) selectables[i]).getRenderable (k) instanceof Atom)
					{
						m_molecule.removeAtom ((Atom) ((EditableFragment) selectables[i]).getRenderable (k), false);
					}
					else if (((EditableFragment) selectables[i]).getRenderable (k) instanceof Bond)
					{
						m_molecule.removeBond ((Bond) ((EditableFragment) selectables[i]).getRenderable (k));
					}
				}

			}
			else if (selectables[i] instanceof EditableAtom)
			{
				m_molecule.removeAtom ((EditableAtom) selectables[i], false);
			}
			else if (selectables[i] instanceof EditableBond)
			{
				m_molecule.removeBond ((EditableBond) selectables[i]);
			}
			else if (selectables[i] instanceof Constraint)
			{
				m_molecule.removeConstraint ((Constraint) selectables[i]);
			}
		}

		if (selectables.length > 0) m_molecule.resetMolecule (true);

		selectables = m_selectionManager.getSelectables ();

		for (int i = 0; i < selectables.length; i++)
		{
			// If one of the atoms is not available anymore, remove the bond
			if (selectables[i] instanceof EditableBond);
			if (selectables[i] instanceof EditableBond && (!m_selectionManager.hasSelectable ((Atom) ((EditableBond) selectables[i]).getAtom0 ()) || !m_selectionManager.hasSelectable ((Atom) ((EditableBond) selectables[i]).getAtom1 ())))
			{
				m_molecule.removeBond ((EditableBond) selectables[i]);
				removeObject ((EditableBond) selectables[i]);
			}
		}

		selectables = m_selectionManager.getSelectables ();

		for (int i = 0; i < selectables.length; i++)
		{
			// check the remaining helper functions
			if (selectables[i] instanceof DistanceHelper && (!m_selectionManager.hasSelectable (((DistanceHelper) selectables[i]).getAtom0 ()) || !m_selectionManager.hasSelectable (((DistanceHelper) selectables[i]).getAtom1 ())))
			{
				removeObject ((DistanceHelper) selectables[i]);
			}
			else if (selectables[i] instanceof BondAngleHelper && (!m_selectionManager.hasSelectable (((BondAngleHelper) selectables[i]).getBond0 ()) || !m_selectionManager.hasSelectable (((BondAngleHelper) selectables[i]).getBond1 ())))
			{
				removeObject ((BondAngleHelper) selectables[i]);
			}
			else if (selectables[i] instanceof TorsionHelper && (!m_selectionManager.hasSelectable (((TorsionHelper) selectables[i]).getBond0 ()) || !m_selectionManager.hasSelectable (((TorsionHelper) selectables[i]).getBond1 ()) || !m_selectionManager.hasSelectable (((TorsionHelper) selectables[i]).getBond2 ())))
			{
				removeObject ((TorsionHelper) selectables[i]);
			}

				// check the constraints for consistency
			else if (selectables[i] instanceof DistanceConstraint && !m_selectionManager.hasSelectable (((DistanceConstraint) selectables[i]).getBond ()))
			{
				m_molecule.removeConstraint ((DistanceConstraint) selectables[i]);
				removeObject ((DistanceConstraint) selectables[i]);
			}
			else if (selectables[i] instanceof BondAngleConstraint && (!m_selectionManager.hasSelectable (((BondAngleConstraint) selectables[i]).getBond0 ()) || !m_selectionManager.hasSelectable (((BondAngleConstraint) selectables[i]).getBond1 ())))
			{
				m_molecule.removeConstraint ((BondAngleConstraint) selectables[i]);
				removeObject ((BondAngleConstraint) selectables[i]);
			}
			else if (selectables[i] instanceof TorsionConstraint && (!m_selectionManager.hasSelectable (((TorsionConstraint) selectables[i]).getBond0 ()) || !m_selectionManager.hasSelectable (((TorsionConstraint) selectables[i]).getBond1 ()) || !m_selectionManager.hasSelectable (((TorsionConstraint) selectables[i]).getBond2 ())))
			{
				m_molecule.removeConstraint ((TorsionConstraint) selectables[i]);
				removeObject ((TorsionConstraint) selectables[i]);
			}

		}

		deselect ();

		InternalEventDispatcher.getInternalEventDispatcher ().fireEvent (this, InternalEventDispatcher.EVENT_OBJECTS_CHANGED);
	}

	/**
	 * Removes the selected atoms from every fragment that contains them and resets the fragment menu items.
	 *
	 * @param selectables The objects to delete.
	 */

	private void deleteObjectFromFragment (Selectable[] selectables)
	{
		for (int i = 0; i < selectables.length; i++)
		{
			if (selectables[i] instanceof EditableAtom)
			{
				Iterator<Integer> iter = m_molecule.getResidues ().keySet ().iterator ();
				while (iter.hasNext ())
				{
					int fragResNr = iter.next ();
					for (int k = 0; k < m_molecule.getResidues ().get (fragResNr).getAtomCount (); k++)
					{

						if (((Object) (m_molecule.getResidues ().get (fragResNr)).getAtom (k)).hashCode () == ((EditableAtom) selectables[i]).hashCode ())
						{

							BasicAtom ba = m_molecule.getResidues ().get (fragResNr).getAtom (k);
							m_molecule.getResidues ().get (fragResNr).removeAtom (ba);
						}

					}
				}

			}

		}

		resetAllFragmentsMenuItem ();

	}

	/**
	 * Creates a bond between the specified atoms.
	 *
	 * @param atom0 The atom to bind.
	 * @param atom1 The atom to bind.
	 */
	public void actionCreateBond (EditableAtom atom0, EditableAtom atom1)
	{
		addRestoreState ();

		if (MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().isSelected ())
			MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().doClick ();

		EditableBond bond = m_molecule.addBond (atom0, atom1);
		addObject (bond);
	}

	/**
	 * Adds a bond between the atoms.
	 *
	 * @param bond Bond must contain the atoms already.
	 */
	public void actionAddBond (EditableBond bond)
	{
		addRestoreState ();

		if (MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().isSelected ())
			MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().doClick ();

		m_molecule.addBond (bond);
		addObject (bond);
	}

    private void fragmentsLeftRight(Selectable selectables[], boolean isFromTo) {

        selectedFragment_0 = null;
        selectedFragment_1 = null;

        Selectable[] selectedAtoms = m_selectionManager.getSelected(EditableAtom.class);
        Selectable[] selectedBonds = m_selectionManager.getSelected(EditableBond.class);

        HashSet<BasicAtom> visibleAtomsOnCanvas = new HashSet<BasicAtom>();
        for (int cnt = 0; cnt < m_molecule.getAtomCount(); cnt++) {
            visibleAtomsOnCanvas.add(m_molecule.getAtom(cnt));
        }

        Bond[] bonds;
        if (selectedBonds.length == 1) {
            Bond bond = (EditableBond) selectedBonds[0];

            if (((Atom) bond.getAtom0()).getBondCount() > 0 && ((Atom) bond.getAtom1()).getBondCount() > 0) {

                if (((Atom) bond.getAtom0()).getBondCount() > 1 && ((Atom) bond.getAtom1()).getBondCount() > 1) {

                    EditableBond bond0 = ((Atom) bond.getAtom0()).getBond(0) == selectedBonds[0] ? (EditableBond) ((Atom) bond.getAtom0()).getBond(1) : (EditableBond) ((Atom) bond.getAtom0()).getBond(0);
                    EditableBond bond1 = ((Atom) bond.getAtom1()).getBond(0) == selectedBonds[0] ? (EditableBond) ((Atom) bond.getAtom1()).getBond(1) : (EditableBond) ((Atom) bond.getAtom1()).getBond(0);

                    bonds = new Bond[]{bond0, bond, bond1};
                    Molecule.sortBondsContiguously(bonds);

                } else {
                    EditableBond bond0;
                    if (((Atom) bond.getAtom0()).getBondCount() > 1) {
                        bond0 = ((Atom) bond.getAtom0()).getBond(0) == selectedBonds[0] ? (EditableBond) ((Atom) bond.getAtom0()).getBond(1) : (EditableBond) ((Atom) bond.getAtom0()).getBond(0);
                    } else {
                        bond0 = (EditableBond) bond;
                    }

                    EditableBond bond1;
                    if (((Atom) bond.getAtom1()).getBondCount() > 1) {
                        bond1 = ((Atom) bond.getAtom1()).getBond(0) == selectedBonds[0] ? (EditableBond) ((Atom) bond.getAtom1()).getBond(1) : (EditableBond) ((Atom) bond.getAtom1()).getBond(0);
                    } else {
                        bond1 = (EditableBond) bond;
                    }

                    bonds = new Bond[]{bond0, bond, bond1};
                    Molecule.sortBondsContiguously(bonds);

                }

            } else {
                BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
                JOptionPane.showMessageDialog(this, COSMObuild.resBCbuild.getString("MESS_CREATE_FRAGMENT_NO_EFFECT"), COSMObuild.resBCbuild.getString("DT_FRAGMENT"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

        } else if (selectedBonds.length == 2) {
            bonds = new Bond[]{(Bond) selectedBonds[0], (Bond) selectedBonds[1]};
        } else {
            bonds = new Bond[]{(Bond) selectedBonds[0], (Bond) selectedBonds[1], (Bond) selectedBonds[2]};
        }

        HashSet<BasicAtom> atoms0 = new HashSet<BasicAtom>();
        HashSet<BasicBond> bonds0 = new HashSet<BasicBond>();
        HashSet<BasicAtom> atoms1 = new HashSet<BasicAtom>();
        HashSet<BasicBond> bonds1 = new HashSet<BasicBond>();
        HashSet<BasicAtom> atoms0_DEBUG = new HashSet<BasicAtom>();
        HashSet<BasicBond> bonds0_DEBUG = new HashSet<BasicBond>();
        HashSet<BasicAtom> atoms1_DEBUG = new HashSet<BasicAtom>();
        HashSet<BasicBond> bonds1_DEBUG = new HashSet<BasicBond>();

        HashSet<BasicBond> selBonds = new HashSet<BasicBond>();

        boolean fSwapped = false;

        if (selectedAtoms.length == 0) {

            if (selectedBonds.length == 1) {

                bonds0.add(bonds[1]);
                bonds1.add(bonds[1]);
                Molecule.traverse((Atom) bonds[1].getAtom0(), visibleAtomsOnCanvas, atoms0, bonds0, false, true);
                Molecule.traverse((Atom) bonds[1].getAtom1(), visibleAtomsOnCanvas, atoms1, bonds1, false, true);

                if (atoms1.size() < atoms0.size()) {
                    HashSet<BasicAtom> tmpAtoms = atoms0;
                    atoms0 = atoms1;
                    atoms1 = tmpAtoms;

                    Bond tmpBond = bonds[2];
                    bonds[2] = bonds[0];
                    bonds[0] = tmpBond;
                    fSwapped = true;
                }

            } else if (selectedBonds.length > 1 && selectedBonds.length <= 3) {

                if (isFromTo && selectedBonds.length == 2) {

                    for (int bi = 0; bi < bonds.length; bi++) {
                        selBonds.add((BasicBond) bonds[bi]);
                    }

                    Molecule.IS_FRAGMENT_WITH_RIGHT_DIRECTION = false;
                    Molecule.traverseFromTo((Atom) bonds[0].getAtom0(), visibleAtomsOnCanvas, atoms0, bonds0, selBonds, false, true);
                    if (!Molecule.IS_FRAGMENT_WITH_RIGHT_DIRECTION) {
                        atoms0.clear();
                        bonds0.clear();
                    }

                    Molecule.IS_FRAGMENT_WITH_RIGHT_DIRECTION = false;
                    Molecule.traverseFromTo((Atom) bonds[0].getAtom1(), visibleAtomsOnCanvas, atoms1, bonds1, selBonds, false, true);
                    if (!Molecule.IS_FRAGMENT_WITH_RIGHT_DIRECTION) {
                        atoms1.clear();
                        bonds1.clear();
                    }

                } else {
                    for (int bi = 0; bi < bonds.length; bi++) {
                        selBonds.add((BasicBond) bonds[bi]);
                    }

                    Atom iterateAtom;

                    if (bonds[0].getAtom0() == bonds[1].getAtom0() || bonds[0].getAtom0() == bonds[1].getAtom1()) {
                        iterateAtom = (Atom) bonds[0].getAtom0();
                    } else {
                        iterateAtom = (Atom) bonds[0].getAtom1();
                    }

                    Molecule.traverseDirection(iterateAtom, visibleAtomsOnCanvas, atoms0, bonds0, selBonds, this.maximizable, this.isSelected);
                }

            }

        } else {

            for (Selectable selected : selectedAtoms) {
                atoms0.add((EditableAtom) selected);
            }

        }

        if (atoms1.size() == atoms0.size() && atoms0.size() > 0 && atoms1.size() > 0) {

            EditableAtom firstAtom = (EditableAtom) atoms0.iterator().next();
            EditableAtom secondAtom = (EditableAtom) atoms1.iterator().next();

            if (firstAtom == secondAtom) {

                atoms1.clear();

            }

        }

        // First Fragment
        selectedFragment_0 = atoms0.toArray(new EditableAtom[atoms0.size()]);

        // Second Fragment
        selectedFragment_1 = atoms1.toArray(new EditableAtom[atoms1.size()]);

    }

    public void locateFragmentsLeftRight(Selectable selectables[]) {

        fragmentsLeftRight(selectables, false);

        actionFragment(selectedFragment_0);
        actionFragment(selectedFragment_1);

    }

    public void locateFragmentsLeftRight(Selectable selectables[], int fragment_index) {

        fragmentsLeftRight(selectables, false);

        Selectable selects[];
        if (fragment_index == FRAGMENT_SMALL_INDEX) {

            if (selectedFragment_0.length < selectedFragment_1.length) {
                selects = selectedFragment_0;
            } else {
                selects = selectedFragment_1;
            }

        } else {

            if (selectedFragment_0.length > selectedFragment_1.length) {
                selects = selectedFragment_0;
            } else {
                selects = selectedFragment_1;
            }

        }

        actionFragment(selects);

    }

    public void locateFragmentsFromTo(Selectable selectables[]) {

        fragmentsLeftRight(selectables, true);

        if (selectedFragment_0.length > 0 && selectedFragment_1.length > 0) {

            String msg = "Two fragments was founded!\n\n"
                    + "- Fragment_A with " + selectedFragment_0.length
                    + " atoms,\n"
                    + "- Fragment_B with " + selectedFragment_1.length
                    + " atoms." + "\n\nChoose fragments to create!" + "\n\n";

            int userOption = JOptionPane.showOptionDialog(null, msg, "Create Fragments Dialog", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Fragment_A", "Fragment_B", "Create both fragments"}, "Fragment_B");

            if (userOption == JOptionPane.YES_OPTION) {

                this.actionFragment(selectedFragment_0);

            } else if (userOption == JOptionPane.NO_OPTION) {

                this.actionFragment(selectedFragment_1);

            } else if (userOption == JOptionPane.CANCEL_OPTION) {

                actionFragment(selectedFragment_0);
                actionFragment(selectedFragment_1);

            }

        } else {

            if (selectedFragment_0.length > 0) {
                actionFragment(selectedFragment_0);
            }

            if (selectedFragment_1.length > 0) {
                actionFragment(selectedFragment_1);
            }

        }

    }

    public EditableFragment actionFragmentFromTo(Selectable selectables[]) {

        locateFragmentsFromTo(selectables);
        return null;

    }

    public EditableFragment actionFragmentLeftRight(Selectable selectables[]) {

        locateFragmentsLeftRight(selectables);
        return null;

    }

    public EditableFragment actionFragmentSmall(Selectable selectables[]) {

        locateFragmentsLeftRight(selectables, FRAGMENT_SMALL_INDEX);
        return null;

    }

    public EditableFragment actionFragmentBig(Selectable selectables[]) {

        locateFragmentsLeftRight(selectables, FRAGMENT_BIG_INDEX);
        return null;

    }

    public EditableFragment actionFragment(Selectable[] selectables) {
        EditableFragment fragment = new EditableFragment();

        Integer nextResudueNumber;
        if (m_molecule.getResidues().isEmpty()) {
            nextResudueNumber = 1;
        } else {
            nextResudueNumber = m_molecule.getResidues().lastKey() + 1;
        }

        // Set fragment number
        fragment.setFragmentNumber(nextResudueNumber);

        FragmentMolecule mf = new FragmentMolecule();

        // Set new fragment color
        if (nextResudueNumber < CbConfiguration.getDefaultFragmentColors().size()) {
            // Set new fragment color
            fragment.setFragmentColor(CbConfiguration.getDefaultFragmentColors().get(nextResudueNumber));
        } else {
            fragment.setFragmentColor(CbConfiguration.getDefaultFragmentColors().get(1));
        }

        ArrayList<BasicAtom> baList = new ArrayList<BasicAtom>();
        for (int i = 0; i < selectables.length; i++) {
            if (selectables[i] instanceof EditableAtom) {

                mf.addAtom((EditableAtom) selectables[i]);
                ((EditableAtom) selectables[i]).setUseCustomerColorForFragments(true);
                ((EditableAtom) selectables[i]).setColorForFragments(fragment.getFragmentColor());
                ((EditableAtom) selectables[i]).setResidueSequenceNumber(nextResudueNumber);
                ((EditableAtom) selectables[i]).setResidueSequenceName(fragment.getFragmentName());

                fragment.add((Renderable) selectables[i]);
                baList.add((BasicAtom) selectables[i]);
            }
        }

        if (nextResudueNumber < CbConfiguration.getDefaultFragmentColors().size()) {
            // Set new fragment color
            mf.setFragmentColor(CbConfiguration.getDefaultFragmentColors().get(nextResudueNumber));
        } else {
            mf.setFragmentColor(CbConfiguration.getDefaultFragmentColors().get(1));
        }

        mf.setResidueNumber(nextResudueNumber);
        mf.setResidueName(fragment.getFragmentName());

        m_molecule.getResidues().put(mf.getResidueNumber(), mf);

        addObject(fragment);
        select(fragment);

        resetAllFragmentsMenuItem();

        flashFragmentModi();

        return fragment;
    }

    public EditableFragment actionFragment(Selectable[] selectables, Color oldColor, int residueSequenceNumber) {
        EditableFragment fragment = new EditableFragment();

        Integer nextResudueNumber;
        nextResudueNumber = residueSequenceNumber;

        // Set fragment number
        fragment.setFragmentNumber(nextResudueNumber);

        // Set new fragment color
        fragment.setFragmentColor(oldColor);

        FragmentMolecule mf = new FragmentMolecule();

        ArrayList<BasicAtom> baList = new ArrayList<BasicAtom>();
        for (int i = 0; i < selectables.length; i++) {
            if (selectables[i] instanceof EditableAtom) {

                mf.addAtom((EditableAtom) selectables[i]);
                ((EditableAtom) selectables[i]).setUseCustomerColorForFragments(true);
                ((EditableAtom) selectables[i]).setColorForFragments(oldColor);
                ((EditableAtom) selectables[i]).setResidueSequenceNumber(nextResudueNumber);
                ((EditableAtom) selectables[i]).setResidueSequenceName(fragment.getFragmentName());

                fragment.add((Renderable) selectables[i]);
                baList.add((BasicAtom) selectables[i]);
            }
        }

        mf.setFragmentColor(oldColor);
        mf.setResidueNumber(nextResudueNumber);
        mf.setResidueName(fragment.getFragmentName());

        m_molecule.getResidues().put(mf.getResidueNumber(), mf);

        addObject(fragment);
        select(fragment);

        resetAllFragmentsMenuItem();

        flashFragmentModi();

        return fragment;
    }

    private void flashFragmentModi() {

        m_menuitemMultiple_displayFragmentModi.doClick();
        m_menuitemMultiple_displayFragmentModi.doClick();

    }

    public void actionAddToFragment(Selectable[] selectables, Integer index) {
        FragmentMolecule mf = (FragmentMolecule) m_molecule.getResidues().get(index);

        EditableFragment fragment = new EditableFragment();

        // Set fragment number
        fragment.setFragmentNumber(index);

        // This Fragment Name
        fragment.setFragmentName(mf.getResidueName());

        // This Fragment Color
        fragment.setFragmentColor(mf.getFragmentColor());

        ArrayList<BasicAtom> baList = new ArrayList<BasicAtom>();
        for (int i = 0; i < selectables.length; i++) {
            if (selectables[i] instanceof EditableAtom) {

                mf.addAtom((EditableAtom) selectables[i]);
                ((EditableAtom) selectables[i]).setUseCustomerColorForFragments(true);
                ((EditableAtom) selectables[i]).setColorForFragments(mf.getFragmentColor());
                ((EditableAtom) selectables[i]).setResidueSequenceNumber(index);
                ((EditableAtom) selectables[i]).setResidueSequenceName(fragment.getFragmentName());

                fragment.add((Renderable) selectables[i]);
                baList.add((BasicAtom) selectables[i]);
            }
        }

        mf.setResidueNumber(index);
        mf.setResidueName(fragment.getFragmentName());

        select(fragment);

        resetAllFragmentsMenuItem();

        flashFragmentModi();

    }

    public void actionUnfragment(int fragmentIndex) {

        Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();

        while (iter.hasNext()) {
            int fragResNr = iter.next();

            if (fragResNr == fragmentIndex) {
                FragmentMolecule mf = (FragmentMolecule) m_molecule.getResidues().get(fragmentIndex);
                EditableFragment fragment = new EditableFragment();

                // Set fragment number
                fragment.setFragmentNumber(fragmentIndex);

                // This Fragment Name
                fragment.setFragmentName(mf.getResidueName());

                // This Fragment Color
                fragment.setFragmentColor(mf.getFragmentColor());

                for (int i = 0; i < mf.getAtomCount(); i++) {

                    EditableAtom editAtom = (EditableAtom) mf.getAtom(i);
                    editAtom.setUseCustomerColorForFragments(true);
                    editAtom.setColorForFragments(mf.getFragmentColor());
                    editAtom.setResidueSequenceNumber(fragmentIndex);
                    editAtom.setResidueSequenceName(fragment.getFragmentName());

                    fragment.add(editAtom);

                }

                actionUnfragment(fragment);
                break;

            }

        }

    }

    public void actionUnfragment(EditableFragment fragment) {
        addRestoreState();

        m_molecule.getResidues().remove(fragment.getFragmentNumber());

        Iterator atomIterator = fragment.iterator();
        while (atomIterator.hasNext()) {

            try {

                EditableAtom editAtom = (EditableAtom) atomIterator.next();

                editAtom.setUseCustomerColorForFragments(false);
                editAtom.setResidueSequenceNumber(-1);
                editAtom.setResidueSequenceName("");

            } catch (ClassCastException cce) {

            }

        }

        for (Renderable r : fragment) {

            addObject(r);

            ((Selectable) r).setSelected(false);

        }

        this.removeObject(fragment);

        resetAllFragmentsMenuItem();

        this.deselect();

    }

    public void actionRemoveAtomFromFragment(EditableFragment fragment, EditableAtom atomToRemove) {

        Color oldColor = null;
        int oldResidueSequenceNumber = -1;

        if (fragment.size() == 1) {

            actionUnfragment(fragment);

        } else {

            int selSize = fragment.size() - 1;

            Selectable selectables[] = new Selectable[selSize];
            int cnt = 0;

            Iterator atomIterator = fragment.iterator();
            while (atomIterator.hasNext()) {

                try {

                    EditableAtom editAtom = (EditableAtom) atomIterator.next();

                    if (editAtom.getID() != atomToRemove.getID()) {

                        oldColor = editAtom.getColorForFragments();
                        oldResidueSequenceNumber = editAtom.getResidueSequenceNumber();

                        selectables[cnt] = editAtom;
                        cnt++;

                    }

                } catch (ClassCastException cce) {
                    CbLog.getErrorLogger().log(Level.WARNING, cce.getMessage(), cce);
                }

            }

            actionUnfragment(fragment);
            actionFragment(selectables, oldColor, oldResidueSequenceNumber);

        }

    }

    public EditableGroup actionGroup(Selectable selectables[]) {

        addRestoreState();

        EditableGroup group = new EditableGroup();

        for (int i = 0; i < selectables.length; i++) {

            if (selectables[i] instanceof EditableAtom) {

                group.add((Renderable) selectables[i]);
                removeObject((Renderable) selectables[i]);

                // Add bonds for this atom
                for (int u = 0; u < ((EditableAtom) selectables[i]).getBondCount(); u++) {

                    if (!group.contains(((EditableAtom) selectables[i]).getBond(u))) {

                        group.add(((EditableAtom) selectables[i]).getBond(u));
                        removeObject(((EditableAtom) selectables[i]).getBond(u));

                    }

                }

                selectables[i].setSelected(false);

            }

        }

        this.addObject(group);
        select(group);

        return group;
    }

    public void actionUngroup(EditableGroup group) {
        addRestoreState();

        for (Renderable r : group) {

            this.addObject(r);

            ((Selectable) r).setSelected(false);

        }

        this.removeObject(group);
        this.deselect();

    }

    public float actionSetBondLength(EditableBond bond, float flLength) {
        addRestoreState();

        return bond.setLength(flLength);
    }

    public void actionArrange(EditableAtom atom) {
        addRestoreState();

        atom.arrangeBonds(null);
    }

    public void actionCoordinate(EditableAtom atom, int iCoordination) {
        addRestoreState();

        atom.coordinate(iCoordination);
    }

	public void actionCenterMolecule() {
		addRestoreState();
		
		float[] pos = m_molecule.center();
		
		if(m_molecule.getPeriodicity() != null) {
			
			Point3Df centerOfPeriodicBox = new Point3Df(0f, 0f, 0f);
			m_molecule.translate(centerOfPeriodicBox.getX(), centerOfPeriodicBox.getY(), centerOfPeriodicBox.getZ());
			
			if(unityCell != null) {
				switch(m_molecule.getPeriodicity().getDimension()) {
					case 1: centerOfPeriodicBox.setX((float)(unityCell.getPointA().getX() / 2.0)); break;
					case 2: centerOfPeriodicBox.setY((float)((unityCell.getPointA().getY() + unityCell.getPointB().getY()) / 2.0));
									centerOfPeriodicBox.setX((float)((unityCell.getPointA().getX() + unityCell.getPointB().getX()) / 2.0));
									break;
					case 3: centerOfPeriodicBox.setZ((float)((unityCell.getPointA().getZ() + unityCell.getPointB().getZ() + unityCell.getPointC().getZ()) / 2.0));
									centerOfPeriodicBox.setY((float)((unityCell.getPointA().getY() + unityCell.getPointB().getY() + unityCell.getPointC().getY()) / 2.0));
									centerOfPeriodicBox.setX((float)((unityCell.getPointA().getX() + unityCell.getPointB().getX() + unityCell.getPointC().getX()) / 2.0));
									break;
				}
				
				m_molecule.translate(centerOfPeriodicBox.getX(), centerOfPeriodicBox.getY(), centerOfPeriodicBox.getZ());
				
			
				for(int i = 0; i < m_selectionManager.getSelectables().length; i++) 
					if(m_selectionManager.getSelectables()[i] instanceof EditableGroup)
						((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().translate(centerOfPeriodicBox.getX(), centerOfPeriodicBox.getY(), centerOfPeriodicBox.getZ());
						
			}
			
			fitCamera();
			((CameraEditChemist)(m_glCore.getCamera())).setCenter(centerOfPeriodicBox.getX(), centerOfPeriodicBox.getY(), centerOfPeriodicBox.getZ());

		} else {
	
			for(int i = 0; i < m_selectionManager.getSelectables().length; i++) 
				if(m_selectionManager.getSelectables()[i] instanceof EditableGroup)
					((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().translate(-pos[0], -pos[1], -pos[2]);

			fitCamera();
		}
	}
	
	public void actionGuessDihedralAngle(EditableBond bond) {
		addRestoreState();

		if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected()) {
			MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
		}		
		
		try {
			bond.guessDihedralAngle();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, 
																		e.getMessage(), 
																		COSMObuild.resBCbasics.getString("DT_WARNING"), 
																		JOptionPane.WARNING_MESSAGE);
			restore();
		}
	}
	
	public void actionSwapBonds(EditableBond bond0, EditableBond bond1) {
		addRestoreState();
		m_molecule.swapBonds(bond0, bond1);
	}
	
	public void actionAddGroup(EditableGroup group) {
		addRestoreState();
		
		if(m_selectionManager != null && m_selectionManager.getSelectables() != null && m_selectionManager.getSelectables().length > 0) {
			
			float maxX = 0.0f;
			for(int i = 0; i < m_selectionManager.getSelectables().length; i++) {
				if(m_selectionManager.getSelectables()[i] instanceof EditableGroup) {
					// Vertex 3 is read as an object's right x edge and vertex 0 as its left
					// edge. maxX starts at 0, so objects lying wholly at negative x leave it at 0.
					if(((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3] > maxX)
						maxX = ((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3];
				} else if(m_selectionManager.getSelectables()[i] instanceof EditableAtom) {
					if(((EditableAtom)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3] > maxX)
						maxX = ((EditableAtom)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3];
				}
			}
			
			if(group.getBoundingBox().getVertices()[0] < maxX)
				group = group.translate((maxX - group.getBoundingBox().getVertices()[0]), 0f, 0f);
		}
		
		for(Renderable r : group) {
			if(r instanceof EditableAtom)
				m_molecule.addAtom((EditableAtom)r);
			else if(r instanceof EditableBond)
				m_molecule.addBond((EditableBond)r);
		}

		checkNoOfAtomsToChangeRenderStyle();

		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_START);
		
		addObject(group);
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_END);
		
		// select the added group
		select(group);
	}
	
  public EditableMolecule actionAddMolecule(EditableMolecule cloned, EditableMolecule m, boolean fUnsetConnectAtom) {
    return actionAddMolecule(cloned, m, fUnsetConnectAtom, false, 0f, 0f, 0f);
  }
	
  public EditableMolecule actionAddMolecule(EditableMolecule cloned, EditableMolecule m, boolean fUnsetConnectAtom, 
                                            boolean overrideposition, float x, float y, float z) {
    boolean hasAlreadyAtoms = cloned.getAtomCount() > 0;
		
    try {
    
      if(overrideposition) {
        m.center();
        m.translate(x, y, z);
      }
			
      for(int i = 0; i < m.getAtomCount(); i++) {
        cloned.addAtom(m.getAtom(i));
				
        if(fUnsetConnectAtom)
          ((EditableAtom)m.getAtom(i)).setConnectAtom(false);
			}
			
			for(int i = 0; i < m.getBondCount(); i++)
				cloned.addBond(m.getBond(i));
		} catch(Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		return cloned;
	}
	
	public void actionAddMolecule(EditableMolecule m, boolean fUnsetConnectAtom) {
		actionAddMolecule(m, fUnsetConnectAtom, false, 0f, 0f, 0f);
	}
	
	public void actionAddMolecule(EditableMolecule m, boolean fUnsetConnectAtom, boolean overrideposition, float x, float y, float z) {
		addRestoreState();
		
		boolean hasAlreadyAtoms = m_molecule.getAtomCount() > 0;
		
		try {
		
			if(overrideposition) {
				m.center();
				m.translate(x, y, z);
			} else if(m_selectionManager != null && m_selectionManager.getSelectables() != null && m_selectionManager.getSelectables().length > 0) {
			
				float maxX = 0.0f;
				
				if(m_selectionManager.getSelectables().length < 1500) {
					for(int i = 0; i < m_selectionManager.getSelectables().length; i++) {
						if(m_selectionManager.getSelectables()[i] instanceof EditableGroup) {
							if(((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3] > maxX)
								maxX = ((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3];
						} else if(m_selectionManager.getSelectables()[i] instanceof EditableAtom) {
							if(((EditableAtom)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3] > maxX)
								maxX = ((EditableAtom)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3];
						}
					}
	
					if(BuilderSettings.MOLE_POSITION_TRANSLATION && m.getBoundingBox().getVertices()[0] < maxX)
						m.translate((maxX - m.getBoundingBox().getVertices()[0]), 0f, 0f);
          }
			}
			
			m_molecule.setCharge(m.getCharge());
			
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_START);

			for(int i = 0; i < m.getAtomCount(); i++) {
				m_molecule.addAtom(m.getAtom(i));
				
				if(fUnsetConnectAtom)
					((EditableAtom)m.getAtom(i)).setConnectAtom(false);
				
				// The current count already includes atoms added earlier in this loop. Once the
				// sum passes 500, each new atom gets custom render style RENDER_INVISIBLE and each bond
				// style RENDER_LINE_ATOMCOLOR_RELATIVE.
				if(m_molecule.getAtomCount() + m.getAtomCount() > 500) {
					((Atom)m.getAtom(i)).setUseCustomRenderStyle(true);
					((Atom)m.getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_INVISIBLE);
				}
				
				if(i < m.getAtomCount() - 1 && m.getBondCount() > 0)
					addObject((Renderable)m.getAtom(i), false);
				else
					addObject((Renderable)m.getAtom(i), true);
			}
			
			for(int i = 0; i < m.getBondCount(); i++) {
				m_molecule.addBond(m.getBond(i));
				
				if(m_molecule.getAtomCount() + m.getAtomCount() > 500) {
					((Bond)m.getBond(i)).setUseCustomRenderStyle(true);
					((Bond)m.getBond(i)).setRenderStyle(BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE);
				}
				
				if(i < m.getBondCount() - 1)
					addObject((Renderable)m.getBond(i), false);
				else
					addObject((Renderable)m.getBond(i), true);
			}


			
			/* Add all fragments */
                Iterator<Integer> iter = m.getResidues().keySet().iterator();
                while(iter.hasNext()) {
					int fragResNr = iter.next();
					String fragResName = m.getResidues().get(fragResNr).getResidueName();
					EditableFragment fragment = new EditableFragment(fragResName);
					fragment.setFragmentNumber(fragResNr);
					FragmentMolecule mf = (FragmentMolecule) m.getResidues().get(fragResNr);
					fragment.setFragmentColor(mf.getFragmentColor());
					for(int j = 0; j < mf.getAtomCount(); j++) {
						if(mf.getAtom(j) instanceof EditableAtom) {
							EditableAtom ea = (EditableAtom)mf.getAtom(j);
							ea.setUseCustomerColorForFragments(true);
							ea.setColorForFragments(mf.getFragmentColor());
							fragment.add(ea);
	                                        // In fragment mode the atoms are removed from the
	                                        // display and the fragment is added as one object.
	                                        if(CbConfiguration.isFragmentModi){
	                                            removeObject(ea);
	                                        }
						}
					}
					m_molecule.getResidues().put(mf.getResidueNumber(), mf);

                    if(CbConfiguration.isFragmentModi){
                        addObject(fragment);
                    }
				}
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_END);
	
			if(!hasAlreadyAtoms)
				fitCamera();
			
			fireChangeEvent(EditorEvent.SELECTION_CHANGED);
			
		} catch(Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public void actionCleanUp() {
		addRestoreState();
		
		for(int i = 0; i < m_molecule.getAtomCount(); i++) {
			if(!((Atom)m_molecule.getAtom(i)).isRing(false, true))
				((EditableAtom)m_molecule.getAtom(i)).arrangeBonds(null);
		}
		
		for(int i = 0; i < m_molecule.getBondCount(); i++)
			((EditableBond)m_molecule.getBond(i)).setLength(-1f);
			
		try {
			for(int i = 0; i < m_molecule.getBondCount(); i++)
				((EditableBond)m_molecule.getBond(i)).guessDihedralAngle();
				
			m_molecule.center();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, 
																		e.getMessage(), 
																		COSMObuild.resBCbasics.getString("DT_WARNING"), 
																		JOptionPane.WARNING_MESSAGE);
			restore();
		}
		
		fitCamera();
	}
	
	public void actionSubstituteWithMultiple(ActionEvent e) {

		EditableMolecule myFragment = null;

		Bond[] arrBonds = new Bond[m_selectionManager.getSelected().length];

		try {
			// The menu item's name is the file path, and its text chooses the inverse order.
			// An IOException returns before anything is changed.
			myFragment = (EditableMolecule) ReaderFactory.getReaderFor(new File(((JMenuItem)e.getSource()).getName()), EditableMolecule.class)
					.read(MainStatusbar.getStatusbar()).getContents();
		} catch(IOException ioe) {
			JOptionPane.showMessageDialog(this, ioe.getMessage());
			MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);

			return;
		}

		EditableAtom[] arrSelectedAtoms = new EditableAtom[m_selectionManager.getSelected().length];

		if(((JMenuItem)e.getSource()).getText().equals(ITEM_ATTACH_INVERSE)) {

			int indexSelectedAtom = m_selectionManager.getSelected().length - 1;
			for(int cnt = 0; cnt < m_selectionManager.getSelected().length; cnt++) {
				arrSelectedAtoms[indexSelectedAtom] = (EditableAtom) m_selectionManager.getSelected()[cnt];
				indexSelectedAtom--;
			}
		} else
			for(int cnt = 0; cnt < m_selectionManager.getSelected().length; cnt++)
				arrSelectedAtoms[cnt] = (EditableAtom) m_selectionManager.getSelected()[cnt];

		if(m_selectionManager.getSelected().length == 2) {

			arrBonds = actionReplaceFragmentDoubleConnected(arrSelectedAtoms, myFragment, m_selectionManager.getSelected().length);

		} else
			arrBonds = actionReplaceFragmentMultipleConnected(arrSelectedAtoms, myFragment, m_selectionManager.getSelected().length);

		actionCenterMolecule();
		
	}
	
	private Selectable[] getClonedSelected(Selectable[] m_selectables, EditableMolecule clonedMolecule) {
        ArrayList<Selectable> selected = new ArrayList<Selectable>();
        for(int s = 0; s < m_selectables.length; s++) {
            for (int i = 0; i < clonedMolecule.getAtoms().size(); i++) {
                if(((EditableAtom)m_selectables[s]).getID() == clonedMolecule.getAtoms().get(i ).getID()){
                    selected.add((Selectable) clonedMolecule.getAtoms().get(i));
                }
            }
        }
        return selected.toArray(new Selectable[selected.size()]);
	}
	
    private ArrayList<EditableAtom> getClonedSelected(List<EditableAtom> listConnAtoms, EditableMolecule clonedMolecule) {
        
        ArrayList<EditableAtom> resList = new ArrayList<EditableAtom>();

        for(int i = 0; i < listConnAtoms.size(); i++) {
            for(int k = 0; k < clonedMolecule.getAtomCount(); k++) {
                if(listConnAtoms.get(i).getID() == clonedMolecule.getAtom(k).getID()) {
                    resList.add((EditableAtom) clonedMolecule.getAtom(k));
                }
            }
        }

		
        return resList;
	}
	
    private ArrayList<EditableAtom> getClonedSelected(List<EditableAtom> listConnAtoms, EditableMolecule clonedMolecule, boolean tempFlag) {
        
	    // create list with empty spots
		ArrayList<EditableAtom> resList = new ArrayList<EditableAtom>(listConnAtoms.size());
		for(int i = 0; i < listConnAtoms.size(); i++) {
            resList.add(null);
        }
		
		for(int k = 0; k < clonedMolecule.getAtomCount(); k++) {
				if(clonedMolecule.getAtom(k).isConnectedAtomForLibraryTool()) {
                        resList.set(clonedMolecule.getAtom(k).getConnectedAtomIndex(), (EditableAtom) clonedMolecule.getAtom(k));
					
				}
		}
		
        return resList;
	}

    private void indicateAllConnectedAtomsForMolecule(List<EditableAtom> listConnAtoms) {
        for(int i = 0; i < listConnAtoms.size(); i++) {
            for(int k = 0; k < m_molecule.getAtomCount(); k++) {
                if(m_molecule.getAtom(k).getID() == listConnAtoms.get(i).getID()) {
                    m_molecule.getAtom(k).setConnectedAtomForLibraryTool(true);
                    m_molecule.getAtom(k).setConnectedAtomIndex(i);
                }
            }
        }
	}
   
    public void actionSubstituteWithMultipleMutation(String strSaveIntoDirectory, List<EditableAtom> listConnAtoms,
                List<LibraryBuilderToolPropertiesPanel.SelectedAtomPanel> selectedAtomPanelList,
                boolean isMultipleOrderSelected, String basicMoleculeName, int amountAllMutations,
                BasicProcessBar bProcessBar) throws IOException {
        
    String moleculeName = "", alphabetString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    char[] alphabetArray = alphabetString.toCharArray();

    ArrayList<List> libraryBuildList = new ArrayList<List>();
        ArrayList<List> substituteList = new ArrayList<List>();
        ArrayList<List> substituteShortNameList = new ArrayList<List>();
        ArrayList<List> torsionList = new ArrayList<List>();
    ArrayList<String> shortNameList = new ArrayList<String>();

    ArrayList<String> tempMoleculeStringList = new ArrayList<String>();
    ArrayList<String> tempTorsionStringList = new ArrayList<String>();
    
    EditableMolecule clonedBasisMolecule = null;
    
    if (!basicMoleculeName.equals("")) SUBSTITUTE_DEFAULT_NAME_BASIS = basicMoleculeName;
    
    clonedMoleculeList = new EditableMolecule[listConnAtoms.size()+1];
        
    indicateAllConnectedAtomsForMolecule(listConnAtoms);
    // The library files are written through the save target; the editor's own target is put back
    // after each use.
    File fileSaveOwn = m_fileSave;
        
        try {
      clonedBasis = m_molecule.clone();
      clonedBasisMolecule = m_molecule.clone();
      clonedSelected = getClonedSelected(listConnAtoms, clonedBasisMolecule, true);
      m_fileSave = new File(strSaveIntoDirectory +File.separator +
                    SUBSTITUTE_DEFAULT_NAME_BASIS +"_" + basicMoleculeName + ".sdf");

      clonedBasisMolecule.setName(SUBSTITUTE_DEFAULT_NAME_BASIS);
      clonedMoleculeList[0] = clonedBasisMolecule.clone();
      saveMutation(clonedBasisMolecule);
      m_fileSave = fileSaveOwn;
        } catch (CloneNotSupportedException ex) {
      Logger.getLogger(MoleculeEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    SUBSTITUTE_WITH_DEFAULT_MUTATION = true;

        
    /** Build Lists for the Substitution and Torsion Angle objects */
        for (int i=0; i<listConnAtoms.size(); i++) {
            
      substituteList.add(selectedAtomPanelList.get(i).getSubstituteList());
            torsionList.add(selectedAtomPanelList.get(i).getTorsionList());
      shortNameList = new ArrayList<String>();

      for (int k=0; k<selectedAtomPanelList.get(i).getSubstituteList().size(); k++) {
        int index = k+1;
        shortNameList.add(alphabetArray[i]+""+index);
      }
      substituteShortNameList.add(shortNameList);
    }
        

    boolean isNewList = true;
    ArrayList<MutationStartObject> mutationStartObjectList = new ArrayList<MutationStartObject>();
    MutationStartObject mutationObj = new MutationStartObject();
    String molName = "";
    
    //List of Atoms to Substitute
        for (int iTotal=0; iTotal<substituteList.size(); iTotal++) {
            
      //List of Molecules to substitute
            for (int iMolecule=0; iMolecule<substituteList.get(iTotal).size(); iMolecule++) {
                if (isNewList) {
          mutationStartObjectList = new ArrayList<MutationStartObject>();
          mutationObj = new MutationStartObject();
          isNewList = false;
        }
                    
        //List of Angles to substitute
                for (int iAngle=0; iAngle <torsionList.get(iTotal).size(); iAngle++) {
          molName = (String) substituteShortNameList.get(iTotal).get(iMolecule);
          mutationObj.setMutationShortName(molName);
          mutationObj.setSubstitutePath((String) substituteList.get(iTotal).get(iMolecule));
          mutationObj.setTorsion(Double.parseDouble(torsionList.get(iTotal).get(iAngle).toString()));
          mutationObj.setConnectedSelectedAtomID(iTotal);
          
          if (iAngle == 0) mutationObj.readFragment();
          else mutationObj.setSubstituteFragment(mutationStartObjectList.get(iMolecule * torsionList.get(iTotal).size()).getSubstituteFragment());
                        
          mutationStartObjectList.add(mutationObj);
          mutationObj = new MutationStartObject();
        }
      }
      libraryBuildList.add(mutationStartObjectList);
      isNewList = true;
    }
        
    int cnt = 1;
        
    for (int i=0; i<libraryBuildList.size(); i++) {
      cnt = cnt * (libraryBuildList.get(i).size() + 1);
    }
        
    cnt--;
        
    BasicProcessBar.PROCESS_BAR_MAXIMUM = cnt;
    bProcessBar.revalidateProcessBarBorder();
        
    createAllMutations(libraryBuildList, strSaveIntoDirectory, clonedBasisMolecule, listConnAtoms, bProcessBar, basicMoleculeName);
    m_fileSave = fileSaveOwn;

    BasicProcessBar.STOP_THREAD = true;
    bProcessBar.stopThread();
  }

  private void createAllMutations(ArrayList inpArr, String strSaveIntoDirectory,
                                  EditableMolecule clonedBasisMolecule,
                                  List<EditableAtom> listConnAtoms,
                                  BasicProcessBar bProcessBar, String basicMoleculeName) {
        
    String defaultNamePrefix = basicMoleculeName.equals("") ? "bm_" : basicMoleculeName +"_";
    String molName = "", molShortName = "", nameControler = "";
    MutationStartObject mutationObj = new MutationStartObject();
        
        for (int i=0; i<inpArr.size(); i++) {
      mutationPartCounter = 0;
      mutationPartControler = mutationPartCounter;
                
            for (int r=0; r<((ArrayList)inpArr.get(i)).size(); r++) {
        try {
          mutationPartCounter = 1;
          mutationPartControler = mutationPartCounter;
                    
          clonedBasisMolecule = m_molecule.clone();
          clonedSelected = null;
          clonedSelected = getClonedSelected(listConnAtoms, clonedBasisMolecule, true);
          mutationObj = (MutationStartObject) ((ArrayList)inpArr.get(i)).get(r);
                    
          molName = defaultNamePrefix + mutationObj.getMutationName() +"_" +
                            clonedSelected.get(mutationObj.getConnectedSelectedAtomID()).getID() +"_" +
                            mutationObj.getTorsion();
          
          molShortName = defaultNamePrefix + mutationObj.getMutationShortName() +"_" +
                                            mutationObj.getTorsion();          
          nameControler = molShortName;

          EditableMolecule newFragment = new EditableMolecule();
          try {
            newFragment = mutationObj.getNewFragment();
          } catch (IOException ex) {
            Logger.getLogger(MoleculeEditor.class.getName()).log(Level.SEVERE, null, ex);
          }

          m_fileSave = new File(strSaveIntoDirectory +File.separator + molName + ".sdf");
          clonedBasisMolecule = actionReplaceFragment(clonedBasisMolecule, clonedSelected.get(i), newFragment, (float)mutationObj.getTorsion());
          clonedBasisMolecule.setName(molName);
          
          clonedMoleculeList[mutationPartCounter] = clonedBasisMolecule.clone();
                    
          if (BasicProcessBar.STOP_THREAD) break;
                
          saveMutation(clonedBasisMolecule);
          BasicProcessBar.MY_MSG = molName;
          bProcessBar.updateProgressBar();
          resultMutationList.add(molName);

          createCombi(inpArr, i, inpArr.size(), molName, molShortName, nameControler,
                                    strSaveIntoDirectory, clonedBasisMolecule, listConnAtoms, bProcessBar);
        } catch (CloneNotSupportedException ex) {
          Logger.getLogger(MoleculeEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }
  
  private void createCombi(ArrayList inpArr, int iStart, int iRekursiv, String inpString,
                            String inpShortString, String inpNameControler, String strSaveIntoDirectory,
                                EditableMolecule clonedMolecule_RTR,
                                List<EditableAtom> listConnAtoms,
                                BasicProcessBar bProcessBar) {
        
    String value = "", valueShort = "", valueControler = "";
    MutationStartObject mutationObj = new MutationStartObject();
        
        for (int i=iStart+1; i<iRekursiv; i++) {
          
            for (int r=0; r<((ArrayList)inpArr.get(i)).size(); r++) {
                try {
                    mutationObj = (MutationStartObject) ((ArrayList)inpArr.get(i)).get(r);
                    
                    value = inpString +"_" + mutationObj.getMutationName() +"_" +
                            clonedSelected.get(mutationObj.getConnectedSelectedAtomID()).getID() +"_" +
                            mutationObj.getTorsion();
                    
                    valueShort = inpShortString +"_" + mutationObj.getMutationShortName() +"_" +
                            mutationObj.getTorsion();

          valueControler = inpNameControler +"_:::_" + mutationObj.getMutationShortName() +"_" +
                            mutationObj.getTorsion();

          String[] mutationParts = valueControler.split("_:::_");
          mutationPartCounter = mutationParts.length;
                    
          EditableMolecule clone2 = null;

          if (mutationPartCounter > mutationPartControler) {
            clone2 = clonedMolecule_RTR.clone();
          } else {
            clone2 = clonedMoleculeList[mutationPartCounter-1].clone();
          }

          clonedSelected = null;
          clonedSelected = getClonedSelected(listConnAtoms, clone2, true);
          mutationPartControler = mutationPartCounter;
                    
                    EditableMolecule newFragment = new EditableMolecule();
                    try {
                        newFragment = mutationObj.getNewFragment();
                    } catch (IOException ex) {
                        Logger.getLogger(MoleculeEditor.class.getName()).log(Level.SEVERE, null, ex);
                    }

          clone2 = actionReplaceFragment(clone2,
                                                              clonedSelected.get(mutationObj.getConnectedSelectedAtomID()),
                                                              newFragment, (float)mutationObj.getTorsion());
          
          clonedMoleculeList[mutationPartCounter] = clone2.clone();
                    
          m_fileSave = new File(strSaveIntoDirectory +File.separator + value + ".sdf");
      
          if (BasicProcessBar.STOP_THREAD) break;
                
          clone2.setName(valueShort);
          saveMutation(clone2);
          BasicProcessBar.MY_MSG = value;
          bProcessBar.updateProgressBar();
          resultMutationList.add(value);
                    
          createCombi(inpArr, i, inpArr.size(), value, valueShort, valueControler,
                                            strSaveIntoDirectory, clone2, listConnAtoms, bProcessBar);
        } catch (Exception ex) {
          Logger.getLogger(MoleculeEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }

   private EditableMolecule checkMoleculeStatus(String currentValue) {
      if (currentValue.indexOf(lastMoleculeName) == -1) {
         try {
            clonedMolecule = m_molecule.clone();
         } catch (CloneNotSupportedException ex) {
            Logger.getLogger(MoleculeEditor.class.getName()).log(Level.SEVERE, null, ex);
         }
      }

      lastMoleculeName = currentValue;

      return clonedMolecule;
   }

   private String getFragmentName(EditableMolecule em) {
      String res = em.getName();
      String frag = em.getFragmentName().trim().replaceAll("-", "");
      if (! "".equals(frag)) {
         res = frag;
      }
      return res;
   }

   private void goBack(int loop) {
      for (int cnt = 0; cnt < loop; cnt++) {
         ((Restorable) WorkingPane.getWorkingPane().getActivePanel()).restore();
      }
   }

    private void saveMutation(EditableMolecule clonedMolecule) {
        COSMObuild.setLastExtension(2);

        if (clonedMolecule != null) {
            save(clonedMolecule);
        }
    }

    public void actionSubstituteWithSingle(ActionEvent e) {
        try {
            EditableMolecule editMolecule = (EditableMolecule) ReaderFactory.getReaderFor(new File(((JMenuItem) e.getSource()).getName()), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();

            Bond b = actionReplaceFragment((EditableAtom) (m_selectionManager.getSelected()[0]), editMolecule);

            if (b != null) {
                m_selectionManager.addSelected(b);

                InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);

                BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TORSION, true);
            }
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this, ioe.getMessage());
            MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"), 0);
        }
    }
    
    public void actionSaturate(EditableAtom atom) {
        addRestoreState();
        Selectable[] result = m_molecule.saturate(atom);

        if (result.length > 0) {
            for (int i = 0; i < result.length; i++) {
                addObject((Renderable) result[i]);
            }
        } else {
            checkHybridisation(atom);
        }
    }
    
    public void actionSaturateAll() {
        addRestoreState();

        for (int i = 0; i < m_molecule.getAtomCount(); i++) {
            if (((EditableAtom) m_molecule.getAtom(i)).getHybridisation() != 1) {
                saturate((EditableAtom) m_molecule.getAtom(i));
            }
        }
    }
    
    public void actionInvertChiralCenter(EditableAtom atom) {
        addRestoreState();

        if (!(atom.getStereoInfo().equals("R") || atom.getStereoInfo().equals("S")) || atom.getBondCount() < 2)
            return;
        // Find the two neighbour atoms of atom that have the lowest number of attached atoms;
        // if two have the same number of attached atoms take the one with the smaller atom number
        HashMap<EditableBond, HashSet<BasicAtom>> connectedBondMap = new HashMap<EditableBond, HashSet<BasicAtom>>();
        
        // Find all Atoms attached to the current atom (and its bonds)
        for (int i = 0; i < atom.getBondCount(); i++) {
            HashSet<BasicAtom> atomSet = new HashSet<BasicAtom>();
            HashSet<BasicBond> bondSet = new HashSet<BasicBond>();
            bondSet.add(atom.getBond(i));
            Molecule.traverse((atom.getBond(i).getAtom0() == atom ? (Atom) atom.getBond(i).getAtom1() : (Atom) atom.getBond(i).getAtom0()), atomSet, bondSet, false, true);
            connectedBondMap.put((EditableBond) atom.getBond(i), atomSet);
        }

        EditableBond smallBonds[] = new EditableBond[2];
        
        for (int i = 0; i < 2; i++) {
            int atomCnt = 0, elementNo = 0;
        
            for (Map.Entry<EditableBond, HashSet<BasicAtom>> entry : connectedBondMap.entrySet()) {
                EditableBond key = entry.getKey();
                HashSet<BasicAtom> value = entry.getValue();
                if (atomCnt == 0 || value.size() <= atomCnt) {
                    if (value.size() == atomCnt) {
                        if (elementNo > (key.getAtom0() == atom ? key.getAtom1().getElement().getNumber() : key.getAtom0().getElement().getNumber())) {
                            atomCnt = value.size();
                            smallBonds[i] = key;
                            elementNo = (key.getAtom0() == atom ? key.getAtom1().getElement().getNumber() : key.getAtom0().getElement().getNumber());
                        }
                    } else {
                        atomCnt = value.size();
                        smallBonds[i] = key;
                        elementNo = (key.getAtom0() == atom ? key.getAtom1().getElement().getNumber() : key.getAtom0().getElement().getNumber());
                    }
                }
            }
            connectedBondMap.remove(smallBonds[i]);
        }
        
        actionSwapBonds(smallBonds[0], smallBonds[1]);
        MainToolbar.getToolbar().actionStereoRS();
    }
    
    public void actionSelectBondPartners(EditableAtom atom) {
        // 0 == no bond
        if (atom.getBondCount() == 0) {
            return;
        } 
        
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getAtom0() != atom) {
                m_selectionManager.addSelected((EditableAtom) atom.getBond(i).getAtom0());
            } else {
                m_selectionManager.addSelected((EditableAtom) atom.getBond(i).getAtom1());
            }
            
        }
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
    }

    public EditableBond actionMergeMultipleConnected(EditableMolecule myFragment, EditableAtom atom0, EditableAtom atom1) {
        addRestoreState();

        Selectable[] result = m_molecule.mergeMultipleConnected(myFragment, atom0, atom1);

        if (result.length != 0) {
            for (int i = 0; i < 4; i++) {
                removeObject((Renderable) result[i]);
            }

            addObject((Renderable) result[4]);
        }

        deselect();

        return result.length != 0 ? (EditableBond) result[4] : null;
    }

    public EditableBond actionMerge(EditableAtom atom0, EditableAtom atom1) {
        addRestoreState();
        
        if (MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected()) {
            MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
        }

        Selectable[] result = m_molecule.merge(atom0, atom1);

        if (result.length != 0) {//First 4 objects to remove from molecule, final object is the new bond
            for (int i = 0; i < 4; i++) {
                removeObject((Renderable) result[i]);
            }

            addObject((Renderable) result[4]);
        }

        deselect();

        return result.length != 0 ? (EditableBond) result[4] : null;
    }

    public EditableMolecule actionMerge(EditableMolecule clonedMolecule, EditableAtom atom0, EditableAtom atom1, float flUserAngle) {
        return clonedMolecule.merge(clonedMolecule, atom0, atom1, flUserAngle);
    }
    
    public void actionSetConnectAtom(EditableAtom atom0) {
        addRestoreState();
        
        m_molecule.setConnectAtom(atom0);
        deselect();
    }

	/**
	 * merges two bonds and activates a rotation tool around the merged bond
	 * 
	 * @param bond0
	 *            acceptor bond
	 * @param bond1
	 *            bond to be merged
	 * @param fFlipped
	 *            orentation of the two bonds (bond1 is flipped)
	 */
	public void actionMergeBond(EditableBond bond0, EditableBond bond1,
	                            boolean fFlipped) {
		addRestoreState();
		restore = false;
		Selectable[] result = m_molecule.mergeBonds(bond0, bond1, fFlipped);
		ArrayList<Selectable> rest = new ArrayList<Selectable>();
		Atom measureAtom;
		Bond measureBond0, measureBond1;
		float n0x, n0y, n0z, n1x, n1y, n1z, flMag, flAngle;
		int i;
		deselect();
		if (result.length == 0)
			return;

		// result holds null-separated groups: removed, added, selected, rest
		for (i = 0; result[i] != null; i++)
			removeObject((Renderable) result[i]);
		i++;
		for (; result[i] != null; i++)
			addObject((Renderable) result[i]);
		i++;
		for (; result[i] != null; i++)
			m_selectionManager.addSelected(result[i]);
		i++;
		for (; i < result.length; i++)
			rest.add(result[i]);

		measureAtom = (Atom) bond0.getAtom1();
		measureBond0 = null;
		measureBond1 = null;
		flAngle = Float.NaN;
		for (i = 0; i < measureAtom.getBondCount(); i++) {
			if (measureAtom.getBoundAtom(i).isSelected()) {
				if (measureBond0 == null
				    || ((Atom) measureAtom.getBoundAtom(i))
				            .isRing(false, true))
					measureBond0 = measureAtom.getBond(i);
			} else {
				if (measureBond1 == null
				    || ((Atom) measureAtom.getBoundAtom(i))
				            .isRing(false, true))
					measureBond1 = measureAtom.getBond(i);
			}
		}
		if (measureBond0 != null && measureBond1 != null) {
			n0x = measureBond0.getDirection()[1]
			      * bond0.getDirection()[2]
			      - measureBond0.getDirection()[2]
			      * bond0.getDirection()[1];
			n0y = measureBond0.getDirection()[2]
			      * bond0.getDirection()[0]
			      - measureBond0.getDirection()[0]
			      * bond0.getDirection()[2];
			n0z = measureBond0.getDirection()[0]
			      * bond0.getDirection()[1]
			      - measureBond0.getDirection()[1]
			      * bond0.getDirection()[0];
			flMag = (float) Math.sqrt(n0x * n0x + n0y * n0y + n0z * n0z);
			n0x /= flMag;
			n0y /= flMag;
			n0z /= flMag;
			n1x = measureBond1.getDirection()[1]
			      * bond0.getDirection()[2]
			      - measureBond1.getDirection()[2]
			      * bond0.getDirection()[1];
			n1y = measureBond1.getDirection()[2]
			      * bond0.getDirection()[0]
			      - measureBond1.getDirection()[0]
			      * bond0.getDirection()[2];
			n1z = measureBond1.getDirection()[0]
			      * bond0.getDirection()[1]
			      - measureBond1.getDirection()[1]
			      * bond0.getDirection()[0];
			flMag = (float) Math.sqrt(n1x * n1x + n1y * n1y + n1z * n1z);
			n1x /= flMag;
			n1y /= flMag;
			n1z /= flMag;
			flAngle = (float) Math.acos(Math.min(
			    1.0f,
			    Math.max(-1.0f, n0x * n1x + n0y * n1y + n0z * n1z)));
		}
		setActiveTool(new RotateCustomAxisTool(m_selectionManager.getSelected().length > rest
		        .size() ? rest.toArray(new Selectable[rest.size()])
		        : m_selectionManager.getSelected(), m_selectionManager
		        .getSelected().length < rest.size() ? rest
		        .toArray(new Selectable[rest.size()]) : m_selectionManager
		        .getSelected(), Float.isNaN(flAngle) ? 0f : flAngle, 0f,
		        (float) (Math.PI * 2), m_selectionManager.getSelected().length < rest
		                .size()));
		((RotateCustomAxisTool) m_activeTool).setDirection(
		    ((Bond) result[0]).getDirection()[0],
		    ((Bond) result[0]).getDirection()[1],
		    ((Bond) result[0]).getDirection()[2]);
		BuildToolbar.getToolbar().toggleButton(
		    BuildToolbar.ID_TOOL_NOTOOL,
		    true);
		restore = true;
	}

	/**
	 * Removes all superfluous atoms overlapping with selected atoms and
	 * re-guesses the bonds.
	 * 
	 * @param selectables
	 *            selected atoms to determine overlaps
	 */
	public void actionMergeOverlapping(Selectable[] selectables) {
		addRestoreState();
		Selectable[] result = m_molecule.mergeOverlapping(selectables);
		for (int i = 0; i < result.length; i++)
			removeObject((Renderable) result[i]);
		for (int i = 0; i < m_molecule.getBondCount(); i++)
			removeObject((Bond) m_molecule.getBond(i));
		m_molecule.guessBonds(false);
		for (int i = 0; i < m_molecule.getBondCount(); i++)
			addObject((Bond) m_molecule.getBond(i));
		deselect();
	}

	/**
	 * makes a ring out of a corresponding number of selected atoms
	 * 
	 * @param selectables
	 *            selected atoms
	 */
	public void actionMakeRing(Selectable[] selectables) {
		addRestoreState();
		Selectable[] result = m_molecule.makeRing(selectables);
		for (int i = 0; i < result.length; i++)
			addObject((Renderable) result[i]);
		deselect();
	}

	/**
	 * adds a dummy atom at the center between all selected atoms
	 * 
	 * @param selectables
	 *            selected atoms
	 */
	public void actionAddAtCenter(Selectable[] selectables) {
		addRestoreState();
		Selectable[] result = m_molecule.addDummyAtCenter(selectables);
		if (result.length == 1) {
			addObject((EditableAtom) result[0]);
		} else if (result.length == 4) {
			removeObject((Renderable) result[0]);
			for (int i = 1; i < 4; i++)
				addObject((Renderable) result[i]);
		}
		select(result[0]);
	}

	/**
	 * splits the given bond, replacing it by the objects created for the split
	 * 
	 * @param bond
	 *            the bond to split
	 */
	public void actionSplitBond(EditableBond bond) {
		addRestoreState();
		Selectable[] result = m_molecule.splitBond(bond);
		if (result.length != 0) {
			removeObject((Renderable) result[0]);
			for (int i = 1; i < 4; i++)
				addObject((Renderable) result[i]);
		}
		deselect();
	}

	/**
	 * conforms a six-membered ring into chair config
	 * 
	 * @param selectables
	 *            selected ring atoms
	 */
	public void actionChair(Selectable[] selectables) {
		addRestoreState();
		this.cycloConform(selectables, new float[] {
		                                            (float) (Math.PI * 0.25f),
		                                            0f,
		                                            0f,
		                                            -(float) (Math.PI * 0.25f),
		                                            0f, 0f });
		deselect();
	}

	/**
	 * conforms a six-membered ring into boat config
	 * 
	 * @param selectables
	 *            selected ring atoms
	 */
	public void actionBoat(Selectable[] selectables) {
		addRestoreState();
		this.cycloConform(selectables, new float[] {
		                                            (float) (Math.PI * 0.25f),
		                                            0f, 0f,
		                                            (float) (Math.PI * 0.25f),
		                                            0f, 0f });
		deselect();
	}

	/**
	 * conforms a six-membered ring into twist-boat config
	 * 
	 * @param selectables
	 *            selected ring atoms
	 */
	public void actionTwist(Selectable[] selectables) {
		addRestoreState();
		this.cycloConform(
		    selectables,
		    new float[] {
		                 (float) (Math.PI / 7),
		                 -(float) (Math.PI / 7),
		                 0f,
		                 (float) (Math.PI / 7),
		                 -(float) (Math.PI / 7),
		                 0f });
		deselect();
	}

	/**
	 * folds the ring: for each ring atom with a nonzero angle, the part of the
	 * molecule hanging on that atom is rotated about the axis through its two
	 * ring neighbours
	 * 
	 * @param selectables
	 *            selected ring atoms
	 * @param angles
	 *            rotation angle per ring atom
	 */
	private void cycloConform(Selectable[] selectables, float[] angles) {
		Atom[] atoms = new Atom[selectables.length];
		for (int i = 0; i < selectables.length; i++)
			atoms[i] = (Atom) selectables[i];
		atoms = Molecule.checkIfRingAndSort(atoms, false, true);
		if (atoms.length == 0)
			JOptionPane.showMessageDialog(
			    this,
			    COSMObuild.resBCbuild
			            .getString("MESS_SELECT_SIX_ATOMS_OF_RING"));
		else {
			if (!EditableMolecule.isPlanar(atoms)) {
				float[] d = new float[atoms.length];
				for (int i = 0; i < atoms.length; i++)
					d[i] = atoms[i].getBondTo(
					    atoms[i < atoms.length - 1 ? i + 1 : 0])
					        .getLength();
				EditableMolecule.arrangePlanarRing(atoms, d);
				for (int i = 0; i < atoms.length; i++) {
					for (int j = 0; j < atoms[i].getBondCount(); j++)
						((EditableBond) atoms[i].getBond(j))
						        .setLength(-1f);
					((EditableAtom) atoms[i]).arrangeBonds(null);
				}
			}
			for (int i = 0; i < atoms.length; i++) {
				if (angles[i] != 0f) {
					HashSet<BasicAtom> a = new HashSet<BasicAtom>();
					HashSet<BasicBond> b = new HashSet<BasicBond>();
					a.add(atoms[i == 0 ? atoms.length - 1 : i - 1]);
					a.add(atoms[i == atoms.length - 1 ? 0 : i + 1]);
					Molecule.traverse(atoms[i], a, b, false, true);
					a.remove(atoms[i == 0 ? atoms.length - 1 : i - 1]);
					a.remove(atoms[i == atoms.length - 1 ? 0 : i + 1]);
					for (BasicAtom at : a) {
						((Atom) at)
						        .translate(
						            -0.5f
						                    * (float) (atoms[i < atoms.length - 1 ? i + 1
						                            : 0].getPosition()[0] + atoms[i > 0 ? i - 1
						                            : atoms.length - 1].getPosition()[0]),
						            -0.5f
						                    * (float) (atoms[i < atoms.length - 1 ? i + 1
						                            : 0].getPosition()[1] + atoms[i > 0 ? i - 1
						                            : atoms.length - 1].getPosition()[1]),
						            -0.5f
						                    * (float) (atoms[i < atoms.length - 1 ? i + 1
						                            : 0].getPosition()[2] + atoms[i > 0 ? i - 1
						                            : atoms.length - 1].getPosition()[2]));
						((Atom) at)
						        .rotate(
						            (float) (atoms[i < atoms.length - 1 ? i + 1
						                    : 0].getPosition()[0] - atoms[i > 0 ? i - 1
						                    : atoms.length - 1].getPosition()[0]),
						            (float) (atoms[i < atoms.length - 1 ? i + 1
						                    : 0].getPosition()[1] - atoms[i > 0 ? i - 1
						                    : atoms.length - 1].getPosition()[1]),
						            (float) (atoms[i < atoms.length - 1 ? i + 1
						                    : 0].getPosition()[2] - atoms[i > 0 ? i - 1
						                    : atoms.length - 1].getPosition()[2]),
						            angles[i]);
						((Atom) at)
						        .translate(
						            0.5f
						                    * (float) (atoms[i < atoms.length - 1 ? i + 1
						                            : 0].getPosition()[0] + atoms[i > 0 ? i - 1
						                            : atoms.length - 1].getPosition()[0]),
						            0.5f
						                    * (float) (atoms[i < atoms.length - 1 ? i + 1
						                            : 0].getPosition()[1] + atoms[i > 0 ? i - 1
						                            : atoms.length - 1].getPosition()[1]),
						            0.5f
						                    * (float) (atoms[i < atoms.length - 1 ? i + 1
						                            : 0].getPosition()[2] + atoms[i > 0 ? i - 1
						                            : atoms.length - 1].getPosition()[2]));
					}
				}
			}
		}
	}

	/**
	 * Replaces a terminal atom by a fragment. The connecting atom of the
	 * fragment is merged onto the given atom.
	 */
	public Bond actionReplaceFragment(EditableAtom atom1,
	                                  EditableMolecule fragment) {
		EditableAtom[] connAtoms = fragment.getAllConnectedAtoms();
		if (atom1.getBondCount() > 1) {
			return null;
		}

		addRestoreState();
		boolean oldRestore = restore;
		restore = false; // no separate restore states for the nested actions

		EditableAtom atom2 = connAtoms[0];
		actionAddMolecule(fragment, true);
		EditableBond addedBond = null;
		if (atom2 != null) {
			addedBond = actionMerge(atom1, atom2);
			atom2.setConnectAtom(false);
		} else {
			JOptionPane.showMessageDialog(
			    this,
			    COSMObuild.resBCbuild.getString("MESS_NO_CONNETING_ATOM"));
		}
		restore = oldRestore;
		return addedBond;
	}

	/**
	 * Replaces a terminal atom by a fragment within the cloned molecule. The
	 * connecting atom of the fragment is merged onto the given atom.
	 */
	public EditableMolecule actionReplaceFragment(
	                                              EditableMolecule clonedMolecule,
	                                              EditableAtom atom1,
	                                              EditableMolecule fragment,
	                                              float flUserAngle) {
		EditableAtom[] connAtoms = fragment.getAllConnectedAtoms();
		if (atom1.getBondCount() > 1) {
			return null;
		}

		EditableAtom atom2 = connAtoms[0];
		clonedMolecule = actionAddMolecule(clonedMolecule, fragment, true);
		for (int atomIndex = 0; atomIndex < clonedMolecule.getAtoms().size(); atomIndex++) {
			clonedMolecule.getAtoms().get(atomIndex)
			        .setID(atomIndex + 1);
		}
		if (atom2 != null) {
			clonedMolecule =
			    actionMerge(clonedMolecule, atom1, atom2, flUserAngle);
			atom2.setConnectAtom(false);
		} else {
			JOptionPane.showMessageDialog(
			    this,
			    COSMObuild.resBCbuild.getString("MESS_NO_CONNETING_ATOM"));
		}
		return clonedMolecule;
	}

	/**
	 * Replaces several terminal atoms by one fragment; each connecting atom
	 * of the fragment is merged onto the selected atom at the same index.
	 */
	private Bond[] actionReplaceFragmentMultipleConnected(
	                                                      EditableAtom[] arrSelectedAtoms,
	                                                      EditableMolecule myFragment,
	                                                      int length) {
		EditableAtom[] connAtoms;
		Bond[] arrBond = new Bond[length];
		EditableAtom[] arrConnFragmentAtom = new EditableAtom[length];
		for (int cnt = 0; cnt < length; cnt++) {
			if (arrSelectedAtoms[cnt].getBondCount() > 1) {
				return null;
			}
		}
		connAtoms = myFragment.getAllConnectedAtoms();
		arrConnFragmentAtom = connAtoms;
		addRestoreState();
		boolean oldRestore = restore;
		restore = false; // no separate restore states for the nested actions
		actionAddMolecule(myFragment, false);
		for (int cnt = 0; cnt < length; cnt++) {
			EditableBond addedBond = null;
			if (arrConnFragmentAtom[cnt] != null) {
				addedBond =
				    actionMergeMultipleConnected(
				        myFragment,
				        arrSelectedAtoms[cnt],
				        arrConnFragmentAtom[cnt]);
				arrBond[cnt] = addedBond;
				arrConnFragmentAtom[cnt].setConnectAtom(false);
			} else {
				JOptionPane.showMessageDialog(
				    this,
				    COSMObuild.resBCbuild
				            .getString("MESS_NO_CONNETING_ATOM"));
			}
		}
		restore = oldRestore;
		return arrBond;
	}

	/**
	 * Replaces a pair of terminal atoms by a fragment with two connecting
	 * atoms.
	 */
	private Bond[] actionReplaceFragmentDoubleConnected(
	                                                    EditableAtom[] arrSelectedAtoms,
	                                                    EditableMolecule myFragment,
	                                                    int length) {
		EditableAtom[] connAtoms;
		Bond[] arrBond = new Bond[length];
		EditableAtom[] arrConnFragmentAtom = new EditableAtom[length];
		for (int cnt = 0; cnt < length; cnt++) {
			if (arrSelectedAtoms[cnt].getBondCount() > 1) {
				return null;
			}
		}
		connAtoms = myFragment.getAllConnectedAtoms();
		arrConnFragmentAtom = connAtoms;
		addRestoreState();
		boolean oldRestore = restore;
		restore = false; // no separate restore states for the nested actions

		actionAddMolecule(myFragment, false);

		actionMergeDoubleConnected(
		    myFragment,
		    arrSelectedAtoms,
		    arrConnFragmentAtom);

		restore = oldRestore;
		return arrBond;
	}

	/**
	 * arranges the selected ring in a planar configuration
	 * 
	 * @param selectables
	 *            selected ring atoms
	 */
	public void actionPlanar(Selectable[] selectables) {
		addRestoreState();
		Atom[] atoms = new Atom[selectables.length];
		for (int i = 0; i < selectables.length; i++)
			atoms[i] = (Atom) selectables[i];
		atoms = Molecule.checkIfRingAndSort(atoms, false, true);
		if (atoms.length == 0)
			JOptionPane.showMessageDialog(
			    this,
			    COSMObuild.resBCbuild
			            .getString("MESS_SELECT_ALL_RING_ATOMS"));
		else {
			if (EditableMolecule.isPlanar(atoms)) {
				JOptionPane.showMessageDialog(
				    this,
				    COSMObuild.resBCbuild
				            .getString("MESS_ALREADY_PLANAR"),
				    COSMObuild.resBCbuild
				            .getString("DT_MAKE_PLANAR_RING"),
				    JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			float[] d = new float[atoms.length];
			for (int i = 0; i < atoms.length; i++)
				d[i] = atoms[i].getBondTo(
				    atoms[i < atoms.length - 1 ? i + 1 : 0]).getLength();
			EditableMolecule.arrangePlanarRing(atoms, d);
			for (int i = 0; i < atoms.length; i++) {
				for (int j = 0; j < atoms[i].getBondCount(); j++)
					if (!((EditableBond) atoms[i].getBond(j)).isRing(
					    false,
					    true)) {
						((EditableBond) atoms[i].getBond(j))
						        .setLength(-1f);
					}
				((EditableAtom) atoms[i]).arrangeBonds(null);
			}
			deselect();
		}
	}

	/**
	 * inverts the selected ring atoms through their center
	 * 
	 * @param selectables
	 *            selected ring atoms
	 */
	public void actionInvertRing(Selectable[] selectables) {
		addRestoreState();
		Atom[] atoms = new Atom[selectables.length];
		for (int i = 0; i < selectables.length; i++)
			atoms[i] = (Atom) selectables[i];
		atoms = Molecule.checkIfRingAndSort(atoms, false, true);
		if (atoms.length == 0)
			JOptionPane.showMessageDialog(
			    this,
			    COSMObuild.resBCbuild
			            .getString("MESS_SELECT_ALL_RING_ATOMS"));
		else {
			// flip x, y and z about center
			float x = 0f;
			float y = 0f;
			float z = 0f;
			for (int i = 0; i < atoms.length; i++) {
				x += (float) atoms[i].getPosition()[0];
				y += (float) atoms[i].getPosition()[1];
				z += (float) atoms[i].getPosition()[2];
			}
			x /= (float) atoms.length;
			y /= (float) atoms.length;
			z /= (float) atoms.length;
			for (int i = 0; i < atoms.length; i++) {
				atoms[i].translate(-x, -y, -z);
				atoms[i].scale(-1f);
				atoms[i].rotate(
					    0f,
					    0f,
					    (float) Math.PI );
				atoms[i].translate(x, y, z);
			}
			// rearrange substituents
			for (int i = 0; i < atoms.length; i++) {
				for (int j = 0; j < atoms[i].getBondCount(); j++)
					((EditableBond) atoms[i].getBond(j)).setLength(-1f);
				((EditableAtom) atoms[i]).arrangeBonds(null);
			}
			deselect();
		}
	}

	/**
	 * This method eliminates all existing bonds and guesses new bonds
	 */
	public void actionGuessBonds() {
		addRestoreState();
		if (MainToolbar.getToolbar().getM_togglebuttonStereoRS_info()
		        .isSelected())
			MainToolbar.getToolbar().getM_togglebuttonStereoRS_info()
			        .doClick();
		while (m_molecule.getBondCount() > 0) {
			removeObject((Bond) m_molecule.getBond(0));
			m_molecule.removeBond(m_molecule.getBond(0));
		}
		m_molecule.guessBonds();
		for (int i = 0; i < m_molecule.getBondCount(); i++)
			addObject((Bond) m_molecule.getBond(i));
	}
	
	/**
	 * Guesses the bond orders with GuessBond and applies them to the molecule
	 */
	public void actionGuessBondsOrder() {
		GuessBond gBond = new GuessBond();
		File sdfTempFile = null;
		try {
			sdfTempFile = gBond.actionGuessBondsOrder(m_molecule);
		} catch (Exception e) {
			CbOptionPane.showMessageDialog(
			    this,
			    COSMObuild.resBCbasics.getString("MESS_GUESS_BOND_ORDER")
			            + "\n" + e.getMessage());
		}
		if (sdfTempFile != null) {
			EditableMolecule em = getMolecule().guessBondOrder(sdfTempFile);
			for(int i=0;i<em.getBondCount();i++) {
				BasicBond hasBond = getMolecule().hasBond(em.getBond(i));
				if(hasBond == null) {
					EditableBond addBond =
			          new EditableBond(
			              getMolecule().getAtomById(em.getBond(i).getAtom0().getID()),
			              getMolecule().getAtomById(em.getBond(i).getAtom1().getID()),
			              em.getBond(i).getType());
					addObject(addBond);
					m_molecule.addBond(addBond);
				} else {
					hasBond.setType(em.getBond(i).getType());
					hasBond.setStereoInfo(em.getBond(i).getStereoInfo());
				}
			}
			for(int i=0;i<getMolecule().getBondCount();i++) {
				BasicBond removeBond = em.hasBond(getMolecule().getBond(i));
				if(removeBond == null) {
					removeBond = m_molecule.getBond(i);
					removeObject((Renderable) removeBond);
					m_molecule.removeBond(removeBond);
					// the following bond moved to index i
					i--;
				}
			}
		}				
	}

	/**
	 * Fires the optimize change event unless running stand-alone.
	 */
	public void actionOptimize() {
		addRestoreState();
		if (COSMObuild.isStandAlone())
			JOptionPane.showMessageDialog(
			    this,
			    COSMObuild.resBCbuild
			            .getString("MESS_NOT_POSSIBLE_IN_STAND_ALONE"),
			    COSMObuild.resBCbuild.getString("DT_OPTIMIZE"),
			    JOptionPane.INFORMATION_MESSAGE);
		else
			fireChangeEvent(EditorEvent.OPTIMIZATION_REQUEST);
	}

	@Deprecated
	public void actionOptimizeMopac() {
		addRestoreState();
		if (COSMObuild.isStandAlone())
			JOptionPane.showMessageDialog(this, COSMObuild.resBCbuild
					.getString("MESS_NOT_POSSIBLE_IN_STAND_ALONE"),
					COSMObuild.resBCbuild.getString("DT_OPTIMIZE"),
					JOptionPane.INFORMATION_MESSAGE);
		else
			fireChangeEvent(EditorEvent.MOPAC_OPTIMIZATION_REQUEST);
	}

	public void actionAddDistanceConstraint(EditableBond bond, boolean scan) {
		addRestoreState();
		Constraint c = new DistanceConstraint(bond);
		if (!m_molecule.getConstraints().contains(c)) {
			if (scan)
				c.setScan(c.getCurrentValue(), c.getCurrentValue() + 2.f, 0.5f);
			else
				c.setScan(scan);
			m_molecule.addConstraint(c);
			addObject(c);
		}
		// if this constraint already exists and we want to create a scan
		// constraint, we return the existing constraint
		else if (scan) {
			for (int i = 0; i < m_molecule.getConstraints().size(); i++)
				if (c.equals(m_molecule.getConstraints().get(i))) {
					c = (Constraint) m_molecule.getConstraints().get(i);
					break;
				}
		}
		select(c);
	}

	/**
	 * Shows the angle between two bonds that share an atom; undo removes the helper again.
	 */
	public void actionAddBondAngleHelper(EditableBond bond0, EditableBond bond1) {
		addRestoreState();
		Helper helper = new BondAngleHelper(bond0, bond1);
		addObject(helper);
		select(helper);
	}

	/**
	 * Shows the torsion of three contiguous bonds; undo removes the helper again.
	 */
	public void actionAddTorsionHelper(EditableBond bond0, EditableBond bond1, EditableBond bond2) {
		addRestoreState();
		Helper helper = new TorsionHelper(bond0, bond1, bond2);
		addObject(helper);
		select(helper);
	}

	public void actionAddBondAngleConstraint(Bond bond0, Bond bond1,
			boolean scan) {
		addRestoreState();
		Constraint c = new BondAngleConstraint(bond0, bond1);
		if (!m_molecule.getConstraints().contains(c)) {
			if (scan)
				c.setScan(Math.round(c.getCurrentValue()) - 10,
						Math.round(c.getCurrentValue()) + 10, 5);
			else
				c.setScan(scan);
			m_molecule.addConstraint(c);
			addObject(c);
		}
		// if this constraint already exists and we want to create a scan
		// constraint, we return the existing constraint
		else if (scan) {
			for (int i = 0; i < m_molecule.getConstraints().size(); i++)
				if (c.equals(m_molecule.getConstraints().get(i))) {
					c = (Constraint) m_molecule.getConstraints().get(i);
					break;
				}
		}
		select(c);
	}

	public void actionAddTorsionConstraint(Bond bond0, Bond bond1, Bond bond2,
			boolean scan) {
		addRestoreState();
		Constraint c = new TorsionConstraint(bond0, bond1, bond2);
		if (!m_molecule.getConstraints().contains(c)) {
			if (scan)
				c.setScan(Math.round(c.getCurrentValue()) - 10,
						Math.round(c.getCurrentValue()) + 10, 5);
			else
				c.setScan(scan);
			m_molecule.addConstraint(c);
			addObject(c);
		}
		// if this constraint already exists and we want to create a scan
		// constraint, we return the existing constraint
		else if (scan) {
			for (int i = 0; i < m_molecule.getConstraints().size(); i++)
				if (c.equals(m_molecule.getConstraints().get(i))) {
					c = (Constraint) m_molecule.getConstraints().get(i);
					break;
				}
		}
		select(c);
	}

	public void actionAddTorsionConstraint(Bond bond, boolean scan) {
		addRestoreState();
		if (((Atom) bond.getAtom0()).getBondCount() > 1 && ((Atom) bond.getAtom1()).getBondCount() > 1) {
			EditableBond bond0 = (EditableBond) (((Atom) bond.getAtom0()).getBond(0) == bond ? ((Atom) bond.getAtom0()).getBond(1) : ((Atom) bond.getAtom0()).getBond(0));
			EditableBond bond1 = (EditableBond) (((Atom) bond.getAtom1()).getBond(0) == bond ? ((Atom) bond.getAtom1()).getBond(1) : ((Atom) bond.getAtom1()).getBond(0));
			Constraint c = new TorsionConstraint(bond0, bond, bond1);
			if (!m_molecule.getConstraints().contains(c)) {
				if (scan)
					c.setScan(Math.round(c.getCurrentValue()) - 10,
							Math.round(c.getCurrentValue()) + 10, 5);
				else
					c.setScan(scan);
				m_molecule.addConstraint(c);
				addObject(c);
			}
			// if this constraint already exists and we want to create a scan
			// constraint, we return the existing constraint
			else if (scan) {
				for (int i = 0; i < m_molecule.getConstraints().size(); i++)
					if (c.equals(m_molecule.getConstraints().get(i))) {
						c = (Constraint) m_molecule.getConstraints().get(i);
						break;
					}
			}
			select(c);
		}
	}

	public void actionSaveScanStructures() {
		if (m_molecule.getConstraintCount() == 0) {
			JOptionPane.showMessageDialog(this, COSMObuild.resBCbuild
					.getString("MESS_CREATE_CONSTRAINTS"),
					COSMObuild.resBCbuild.getString("DT_EXPORT_SCAN_STRUCTURES"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (m_filechooserSave.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		String fileBase = m_filechooserSave.getSelectedFile().getAbsolutePath();
		if (fileBase.contains("."))
			fileBase = fileBase.substring(0, fileBase.lastIndexOf("."));
		String fileExtension;
		if (m_filechooserSave.getFileFilter().getDescription().contains("*.sdf"))
			fileExtension = "sdf";
		else if (m_filechooserSave.getFileFilter().getDescription().contains("*.ml2"))
			fileExtension = "ml2";
		else if (m_filechooserSave.getFileFilter().getDescription().contains("*.pdb"))
			fileExtension = "pdb";
		else
			fileExtension = "xyz";

		addRestoreState();

		try {
			if (m_molecule.getConstraint(0).isScan()) {
				for (int i = 0; i < m_molecule.getConstraint(0).getValueCount(); i++)
					saveScanStructure(fileBase, fileExtension, 0, i);
			} else
				saveScanStructure(fileBase, fileExtension, 0, 0);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					COSMObuild.resBCbasics.getString("DT_ERROR"),
					JOptionPane.ERROR_MESSAGE);
		}

		restore();
	}

	private void saveScanStructure(String fileBase, String fileExtension,
			int iConstraint, int iValue) throws IOException {
		if (m_molecule.getConstraint(iConstraint).isScan())
			((Constraint) m_molecule.getConstraint(iConstraint)).setValue(iValue);
		fileBase = fileBase + "_" + iValue;
		if (iConstraint < m_molecule.getConstraintCount() - 1) {
			if (m_molecule.getConstraint(iConstraint + 1).isScan()) {
				for (int i = 0; i < m_molecule.getConstraint(iConstraint + 1).getValueCount(); i++)
					saveScanStructure(fileBase, fileExtension,
							iConstraint + 1, i);
			} else
				saveScanStructure(fileBase, fileExtension, iConstraint + 1, 0);
		} else {
			WriterFactory.getWriterFor(
					new File(fileBase + "." + fileExtension),
					BasicMolecule.class).write(m_molecule,
							MainStatusbar.getStatusbar());
			m_glCanvas.display();
			return;
		}
	}

	@Override
	public void paste() {
		try {
			BasicMolecule m = (BasicMolecule) Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(null)
					.getTransferData(MoleculeSelection.MOLECULE_FLAVOR);
			EditableMolecule n = new EditableMolecule(m.getName(), null, null);
			for (int i = 0; i < m.getAtomCount(); i++)
				n.addAtom(new EditableAtom(m.getAtom(i).getElement().getSymbol(),
						m.getAtom(i).getPosition()[0], m.getAtom(i)
								.getPosition()[1], m.getAtom(i).getPosition()[2],
						m.getAtom(i).getCharge(), i + 1, m.getAtom(i)
								.getHybridisation()));
			for (int i = 0; i < m.getBondCount(); i++)
				n.addBond(
						(EditableAtom) n.getAtom(m.indexOf(m.getBond(i).getAtom0())),
						(EditableAtom) n.getAtom(m.indexOf(m.getBond(i).getAtom1())),
						m.getBond(i).getType());
			if (m instanceof EditableMolecule)
				n.setConnectAtomIndex(m.indexOf(((EditableMolecule) m).getConnectAtom()));
			EditableAtom selected = m_selectionManager.getNumberOfSelected(EditableAtom.class) == 1 ? (EditableAtom) m_selectionManager.getSelected(EditableAtom.class)[0] : null;
			if (n.getConnectAtom() != null && selected != null
					&& selected.getBondCount() == 1) {
				actionReplaceFragment(selected, n);
			} else
				actionAddMolecule(n, true);
		} catch (UnsupportedFlavorException e) {
			try {
				actionAddMolecule(new EditableMolecule((String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(MoleculeSelection.STRING_FLAVOR)), true);
			} catch (Exception x) {
				CbLog.getErrorLogger().log(Level.WARNING, x.getMessage(), x);
			}
		} catch (IOException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		deselect();
	}

	@Override
	public void copy() {
		EditableMolecule m = new EditableMolecule("copied molecule",
				new ArrayList<BasicAtom>(), new ArrayList<BasicBond>());
		// Only the atoms, so that an index in this list is the index of the atom's copy in m.
		Selectable[] selected = m_selectionManager.getSelected(EditableAtom.class);
		int k = 0;
		for (int i = 0; i < selected.length; i++)
			if (selected[i] instanceof EditableAtom) {
				EditableAtom a = (EditableAtom) selected[i];
				String symbol = a.getSymbol();
				double d = a.getPosition()[0];
				double d1 = a.getPosition()[1];
				double d2 = a.getPosition()[2];
				float charge = a.getCharge();
				k++;
				m.addAtom(new EditableAtom(symbol, d, d1, d2, charge, k, a.getHybridisation()));
			}
		List<Selectable> list = Arrays.asList(selected);
		for (int i = 0; i < m_molecule.getBondCount(); i++)
			if (list.contains(m_molecule.getBond(i).getAtom0())
					&& list.contains(m_molecule.getBond(i).getAtom1()))
				m.addBond(new Bond(
						m.getAtom(list.indexOf(m_molecule.getBond(i).getAtom0())),
						m.getAtom(list.indexOf(m_molecule.getBond(i).getAtom1())),
						m_molecule.getBond(i).getType()));
		EditableAtom connect = null;
		boolean multi_connect = false;
		for (int i = 0; i < selected.length; i++)
			if (selected[i] instanceof EditableAtom)
				for (int j = 0; j < ((EditableAtom) selected[i]).getBondCount(); j++)
					if (!Arrays.asList(selected).contains(((EditableAtom) selected[i]).getBoundAtom(j))) {
						if (connect == null)
							connect = (EditableAtom) m.getAtom(i);
						else
							multi_connect = true;
					}
		if (connect != null) {
			EditableAtom h = new EditableAtom("H", 0, 0, 0, 0, m.getAtomCount());
			m.addAtom(h);
			m.addBond(h, connect).setLength(-1);
			Bond[] old_bonds = new Bond[connect.getBondCount() - 1];
			for (int i = 0; i < old_bonds.length; i++)
				old_bonds[i] = connect.getBond(i);
			connect.arrangeBonds(old_bonds);
			m.setConnectAtom(h);
		}
		Toolkit.getDefaultToolkit().getSystemClipboard()
				.setContents(new MoleculeSelection(m), null);
		deselect();
	}

	@Override
	public void cut() {
		Selectable[] selected = m_selectionManager.getSelected();
		copy();
		actionDelete(selected);
	}

	@Override
	public void delete() {
		if (MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected())
			MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
		actionDelete(m_selectionManager.getSelected());
	}

	@Override
	public boolean canPaste() {
		return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null)
				.isDataFlavorSupported(MoleculeSelection.MOLECULE_FLAVOR)
				|| Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null)
						.isDataFlavorSupported(MoleculeSelection.STRING_FLAVOR);
	}

	@Override
	public boolean canCopy() {
		return m_selectionManager.getNumberOfSelected(EditableAtom.class) > 0;
	}

	@Override
	public boolean canCut() {
		return canCopy() && canDelete();
	}

	@Override
	public boolean canDelete() {
		return m_selectionManager.getNumberOfSelected() > 0;
	}

	@Override
	public void moleculeChanged() {
	}

	public void createFragmentMenu(File file, JMenu parent,
			List<JMenuItem> listAdd, List<JMenuItem> listChange,
			List<JMenuItem> listCustom, int iDepth, int iMaxDepth,
			boolean fFragment, boolean multipleSelection) {
		this.isMultipleSelection = multipleSelection;
		if (!file.isDirectory() || iDepth > iMaxDepth)
			return;
		for (int i = 0; i < file.listFiles().length; i++)
			if (file.listFiles()[i].isFile()
					&& file.listFiles()[i].getName().toLowerCase().endsWith(".sdf")) {
				JMenu menu = new JMenu(
						fFragment ? MoleculeReader.getFragmentName(file.listFiles()[i]) : file.listFiles()[i].getName().substring(
								0, file.listFiles()[i].getName().lastIndexOf(".")));
				JMenuItem itemAdd = new JMenuItem(fFragment ? ITEM_ATTACH
						: ITEM_ADD);
				JMenuItem itemAddCustom = new JMenuItem(
						ITEM_ATTACH_WITH_CUSTOM_ATOM);
				JMenuItem itemChange = new JMenuItem(ITEM_OPEN_TO_EDIT);
				JMenuItem itemAttachInverse = new JMenuItem(ITEM_ATTACH_INVERSE);
				itemAdd.setName(file.listFiles()[i].getPath());
				itemAddCustom.setName(file.listFiles()[i].getPath());
				itemChange.setName(file.listFiles()[i].getPath());
				itemAdd.addActionListener(this);
				itemAddCustom.addActionListener(this);
				itemChange.addActionListener(this);
				menu.add(itemAdd);
				if (fFragment)
					menu.add(itemAddCustom);
				if (isMultipleSelection) {
					itemAddCustom.setVisible(false);
					itemChange.setVisible(false);
					itemAttachInverse.setName(file.listFiles()[i].getPath());
					itemAttachInverse.addActionListener(this);
					menu.add(itemAttachInverse);
				}
				menu.add(itemChange);
				parent.add(menu);
				listAdd.add(itemAdd);
				listAdd.add(itemAttachInverse);
				if (fFragment)
					listCustom.add(itemAddCustom);
				listChange.add(itemChange);
			}
			else if (file.listFiles()[i].isDirectory()
					&& iDepth < iMaxDepth) {
				JMenu menu = new JMenu(file.listFiles()[i].getName());
				parent.add(menu);
				createFragmentMenu(file.listFiles()[i], menu, listAdd,
						listChange, listCustom, iDepth + 1, iMaxDepth,
						fFragment, isMultipleSelection);
			}
	}

	public void createElementMenu(JMenu menu, Map<JMenuItem, Integer> map) {
		addElementMenuItem(1, menu, map);
		addElementMenuItem(3, menu, map);
		addElementMenuItem(4, menu, map);
		addElementMenuItem(5, menu, map);
		addElementMenuItem(6, menu, map);
		addElementMenuItem(7, menu, map);
		addElementMenuItem(8, menu, map);
		addElementMenuItem(9, menu, map);
		addElementMenuItem(11, menu, map);
		addElementMenuItem(12, menu, map);
		addElementMenuItem(13, menu, map);
		addElementMenuItem(14, menu, map);
		addElementMenuItem(15, menu, map);
		addElementMenuItem(16, menu, map);
		addElementMenuItem(17, menu, map);
	}

	private void addElementMenuItem(int i, JMenu menu, Map<JMenuItem, Integer> map) {
		JMenuItem item = new JMenuItem(PSE.getElement(i).getSymbol());
		item.addActionListener(this);
		menu.add(item);
		map.put(item, i);
	}

	public void createHybridisationMenu(JMenu menu, Map<JMenuItem, Integer> map) {
		addHybridisationMenuItem("custom", 1, menu, map);
		addHybridisationMenuItem("sp", 2, menu, map);
		addHybridisationMenuItem("sp2", 3, menu, map);
		addHybridisationMenuItem("sp3", 4, menu, map);
		addHybridisationMenuItem("sp3d", 5, menu, map);
		addHybridisationMenuItem("sp3d2", 6, menu, map);
		addHybridisationMenuItem("sp3d3", 7, menu, map);
		addHybridisationMenuItem("sp3d4", 8, menu, map);
	}

	private void addHybridisationMenuItem(String title, int i,
			JMenu menu, Map<JMenuItem, Integer> map) {
		JMenuItem item = new JMenuItem(title);
		item.addActionListener(this);
		menu.add(item);
		map.put(item, i);
	}

	public void createCoordinationMenu() {
		m_coordinationMenuItems = new HashMap<JMenuItem, Integer>();
		addCoordinationMenuItem("linear (sp)", 0);
		addCoordinationMenuItem("trigonal (sp2)", 1);
		addCoordinationMenuItem("tetrahedral (sp3)", 2);
		addCoordinationMenuItem("trigonal-bipyramidal (sp3d)", 3);
		addCoordinationMenuItem("octahedral (sp3d2)", 4);
		addCoordinationMenuItem("trigonal prism (sp3d2)", 5);
		addCoordinationMenuItem("pentagonal bipyramidal (sp3d3)", 6);
		addCoordinationMenuItem("twisted cube (sp3d4)", 7);
		addCoordinationMenuItem("square antiprism (sp3d4)", 8);
		addCoordinationMenuItem("dodecahedral (sp3d4)", 9);
	}

	private void addCoordinationMenuItem(String string, int i) {
		JMenuItem item = new JMenuItem(string);
		item.addActionListener(this);
		m_menuAtom_coordinate.add(item);
		m_coordinationMenuItems.put(item, i);
	}

	public void resetAllFragmentsMenuItem() {
		createAllFragmentsMenuForAtom();
		createAllFragmentsMenuForMultiple();
	}



    private class FragmentIcon implements Icon {
        Color iconColor;

        public FragmentIcon(Color c) {
            iconColor = c;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(iconColor);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
        }

        @Override
        public int getIconWidth() {
            return 20;
        }

        @Override
        public int getIconHeight() {
            return 20;
        }
    }


    public int getFragmentCountForMolecule(){
      return m_molecule.getResidues().size();
    }
    
    public void createAllFragmentsMenuForAtom(){
      m_menuAtom_addToFragment.removeAll();  
      m_allFragmentsMenuItemsForAtom = new HashMap<JMenuItem, Integer>();
      Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();
      String menuName = "";
      while (iter.hasNext()) {
            int fragResNr = iter.next();
            String fragResName = m_molecule.getResidues().get(fragResNr).getResidueName();
            int fragResNumber =  m_molecule.getResidues().get(fragResNr).getResidueNumber();
            int atomCnt = m_molecule.getResidues().get(fragResNr).getAtomCount();
            menuName = createFragmentDescriptionForMenuItem(fragResName, fragResNumber, atomCnt);
            if (atomCnt>0) addAllFragmentsMenuItemForAtom(menuName, fragResNr);
          }
    }
    
    public void createAllFragmentsMenuForMultiple(){
      m_menuitemMultiple_addToFragment.removeAll();  
      m_allFragmentsMenuItemsForMultiple = new HashMap<JMenuItem, Integer>();
      Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();
      String menuName = "";
      while (iter.hasNext()) {
            int fragResNr = iter.next();
            String fragResName = m_molecule.getResidues().get(fragResNr).getResidueName();
            int fragResNumber =  m_molecule.getResidues().get(fragResNr).getResidueNumber();
            int atomCnt = m_molecule.getResidues().get(fragResNr).getAtomCount();
            menuName = createFragmentDescriptionForMenuItem(fragResName, fragResNumber, atomCnt);
            if (atomCnt>0) addAllFragmentsMenuItemForMultiple(menuName, fragResNr);
          }
    }

    private String createFragmentDescriptionForMenuItem(String fragResName, int fragResNumber, int atomCnt) {
       return "Fragment \"" + fragResName + " "+fragResNumber + "\" - "+atomCnt+" atoms";
    }

    private void addAllFragmentsMenuItemForMultiple(String string, int i) {        
        JMenuItem item = createMenuItemForAddFragment(string,i);
        m_menuitemMultiple_addToFragment.add(item);
        m_allFragmentsMenuItemsForMultiple.put(item, i); 
    }
    
    
    private void addAllFragmentsMenuItemForAtom(String string, int i) {        
        JMenuItem item = createMenuItemForAddFragment(string,i);
        m_menuAtom_addToFragment.add(item);
        m_allFragmentsMenuItemsForAtom.put(item, i);  
    }

    
    public JPopupMenu getPopupMenuAllFragmentsForAtom(){
        JPopupMenu popup = new JPopupMenu();
        int i = 0;
        for (Map.Entry<Integer, BasicMolecule> entry : m_molecule.getResidues().entrySet()) {
            Integer key = entry.getKey();
            BasicMolecule value = entry.getValue();
            FragmentMolecule fm = (FragmentMolecule) value;
            Color frColor = fm.getFragmentColor();
            FragmentIcon myIcon = new FragmentIcon(frColor);
            if (value.getAtomCount() == 0) continue;
            JMenuItem item = new JMenuItem(m_menuAtom_addToFragment.getItem(i).getText(),myIcon);
            item.addActionListener(new AbstractAction(m_menuAtom_addToFragment.getItem(i).getText()) {
                public void actionPerformed(ActionEvent e) {
                        actionAddToFragment(m_selectionManager.getSelected(), key);
                        
                }
             });           
            popup.add(item);  
            i++;
        }
        return popup;
    }
    
    public CbLabel[] getListAllFragmentsForMolecule(){
      CbLabel[] labelList = new CbLabel[m_molecule.getResidues().size()];
      int i = 0;
      for (Map.Entry<Integer, BasicMolecule> entry : m_molecule.getResidues().entrySet()) {
            Integer key = entry.getKey();
            BasicMolecule value = entry.getValue();
            FragmentMolecule fm = (FragmentMolecule) value;
            Color frColor = fm.getFragmentColor();
            FragmentIcon myIcon = new FragmentIcon(frColor);
            // Label text is built from the residue itself, and the array length equals the
            // residue count.
            CbLabel myLabel = new CbLabel(createFragmentDescriptionForMenuItem(value.getResidueName(), value.getResidueNumber(), value.getAtomCount()));
            myLabel.setBackground(frColor);
            labelList[i] = myLabel;              
            i++;
      }
      return labelList;
    }
    
    public JPopupMenu getPopupMenuAllFragmentsForMultiple(){
        JPopupMenu popup = new JPopupMenu();
        int i = 0;
        for (Map.Entry<Integer, BasicMolecule> entry : m_molecule.getResidues().entrySet()) {
            Integer key = entry.getKey();
            BasicMolecule value = entry.getValue();
            FragmentMolecule fm = (FragmentMolecule) value;
            Color frColor = fm.getFragmentColor();
            FragmentIcon myIcon = new FragmentIcon(frColor);
            if (value.getAtomCount() == 0) continue;
            JMenuItem item = new JMenuItem(m_menuitemMultiple_addToFragment.getItem(i).getText(),myIcon);
            item.addActionListener(new AbstractAction(m_menuitemMultiple_addToFragment.getItem(i).getText()) {
                public void actionPerformed(ActionEvent e) {
                        actionAddToFragment(m_selectionManager.getSelected(), key);
                }
             });           
            popup.add(item);  
            i++;
        }
        return popup;
    }
    
    private JMenuItem createMenuItemForAddFragment(String str, int i) {
        Color frColor = ((FragmentMolecule)m_molecule.getResidues().get(i)).getFragmentColor();
        FragmentIcon myIcon = new FragmentIcon(frColor);
        JMenuItem item = new JMenuItem(str,myIcon);
        item.addActionListener(this);
      return item;
    }

    /**
     * Handle internal events
     *
     * @param source the source of the event
     * @param iType the type id
     */

    public void internalEvent(Object source, int iType) {
        super.internalEvent(source, iType);

        if (iType == InternalEventDispatcher.EVENT_SETTINGS_CHANGED) {
            registerShortcuts();

            m_menuAtom_addSubstituteWith.removeAll();
            m_atomFragmentAddMenuItems.clear();
            m_atomFragmentChangeMenuItems.clear();
            createFragmentMenu(new File(BuilderSettings.FRAGMENT_PATH), m_menuAtom_addSubstituteWith, m_atomFragmentAddMenuItems, m_atomFragmentChangeMenuItems, m_atomFragmentCustomMenuItems, 1, BuilderSettings.FRAGMENT_PATH_DEPTH, true, isMultipleSelection);

            m_menuMolecule_addFragment.removeAll();
            m_moleculeFragmentAddMenuItems.clear();
            m_moleculeFragmentChangeMenuItems.clear();
            createFragmentMenu(new File(BuilderSettings.FRAGMENT_PATH), m_menuMolecule_addFragment, m_moleculeFragmentAddMenuItems, m_moleculeFragmentChangeMenuItems, null, 1, BuilderSettings.FRAGMENT_PATH_DEPTH, false, isMultipleSelection);
        } else if (iType == InternalEventDispatcher.EVENT_ATOM_CHOSEN) {
            if (m_customConnectAtom1!=null) {
                setVisible(true);
                addRestoreState();
                try {
                    restore = false;
                    EditableMolecule fragment = (EditableMolecule) ReaderFactory.getReaderFor(m_fileCustomConnect, EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
                    EditableAtom atom2 = (EditableAtom) fragment.getAtom(m_iCustomConnectIndex);
                    actionAddMolecule(fragment, true);
                    for (int i = 0; i < fragment.getAtomCount(); i++) {
                        ((EditableAtom) fragment.getAtom(i)).setConnectAtom(false);
                    }
                    if (atom2 != null) {
                        actionMerge(m_customConnectAtom1, atom2);
                    } else {
                        JOptionPane.showMessageDialog(this, COSMObuild.resBCbasics.getString("MESS_NO_CONNECTING_ATOM_DEFINED"));
                    }
                    restore = true;
                } catch (IOException e) {
                    restore = true;
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    JOptionPane.showMessageDialog(this, e.getMessage(), COSMObuild.resBCbasics.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE);
                }

                m_fileCustomConnect = null;
                m_iCustomConnectIndex = -1;
                m_customConnectAtom1=null;
            }
        } else if (iType == InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_DFT) {
            if (m_molecule.getPeriodicity() != null) {
                updateUnityCell(m_molecule);
                repaint();
            }

        }

    }

        /**
         * Set custom connect atom
         *
         * @param iIndex index of EditableAtom
         */

        public void setCustomConnectIndex(int iIndex){
            m_iCustomConnectIndex = iIndex;
        }


    /**
     * Handle mouse drags
     *
     * @param e the mouse drag event
     */
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);

        lastMouseX = e.getX();
        lastMouseY = e.getY();

        if (m_activeTool != null) {
            // be sure the bounding box is correctly recalculated
            Selectable selectables[] = m_selectionManager.getSelectables();
            for (int i = 0; i < selectables.length; i++) {
                if (selectables[i] instanceof EditableGroup) {
                    ((EditableGroup) selectables[i]).calculateBB();
                }
            }
        }
    }

    public void forceRedraw() {
        m_glCanvas.display();
    }

    /**
     * Register shortcuts
     */
    public void registerShortcuts() {

        // register shortcuts
        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), "bondangle_action");
        m_glCanvas.getActionMap().put("bondangle_action", new AbstractAction("bondangle_action") {
            public void actionPerformed(ActionEvent evt) {
                BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_BONDANGLE, true);

            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), "torsion_action");
        m_glCanvas.getActionMap().put("torsion_action", new AbstractAction("torsion_action") {
            public void actionPerformed(ActionEvent evt) {
                BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TORSION, true);

            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), "paint_action");
        m_glCanvas.getActionMap().put("paint_action", new AbstractAction("paint_action") {
            public void actionPerformed(ActionEvent evt) {
                BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_PAINT, true);

            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK), "undo_action");
        m_glCanvas.getActionMap().put("undo_action", new AbstractAction("undo_action") {
            public void actionPerformed(ActionEvent evt) {
                restore();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK), "selectall_action");
        m_glCanvas.getActionMap().put("selectall_action", new AbstractAction("selectall_action") {
            public void actionPerformed(ActionEvent evt) {
                selectAll();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK), "paste_action");
        m_glCanvas.getActionMap().put("paste_action", new AbstractAction("paste_action") {
            public void actionPerformed(ActionEvent evt) {
                paste();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK), "copy_action");
        m_glCanvas.getActionMap().put("copy_action", new AbstractAction("copy_action") {
            public void actionPerformed(ActionEvent evt) {
                copy();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK), "cut_action");
        m_glCanvas.getActionMap().put("cut_action", new AbstractAction("cut_action") {
            public void actionPerformed(ActionEvent evt) {
                cut();
            }

        });

        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_action");
        m_glCanvas.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete_action");
        m_glCanvas.getActionMap().put("delete_action", new AbstractAction("delete_action") {
            public void actionPerformed(ActionEvent evt) {
                delete();
            }

        });
    }

    private void initFileChoosers(){
        m_filechooserSave = new JFileChooser();
            m_filechooserSave.setAcceptAllFileFilterUsed(false);
            m_filechooserSave.setMultiSelectionEnabled(false);
            m_filechooserSave.setFileFilter(CbFileFilter.COORDFILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.SDFFILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.ML2FILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.PDBFILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.CHEM3FILTER);
            m_filechooserSave.setFileFilter(CbFileFilter.XYZFILTER);
            m_filechooserSave.setFileFilter(new CbFileFilter(COSMObuild.resBCbasics.getString("EXT_SDF_DESC"), COSMObuild.resBCbasics.getString("EXT_SDF")));
            m_filechooserScreenshot.setFileFilter(CbFileFilter.POVFILTER);
    }
	
	private void initBuildMenus() {		
				
		m_popupmenuGroup = new JPopupMenu(
				COSMObuild.resBCbuild.getString("MI_GROUP"));
		m_popupmenuFragment = new JPopupMenu(
				COSMObuild.resBCbuild.getString("MI_FRAGMENT"));
		
		m_popupmenuMolecule = new JPopupMenu(
			COSMObuild.resBCbuild.getString("MI_MOLECULE"));
		m_popupmenuPaint = new JPopupMenu(
			COSMObuild.resBCbuild.getString("MI_PAINT_TOOL"));
		
		
		m_menuitemMultiple_displayFragmentModi = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SHOW_FRAGMENT_MODI"));
		m_menuMultiple_ring = new JMenu(COSMObuild.resBCbuild.getString("MI_RING_CONFORMATION"));
        m_menuitemMultipleRing_chair = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_PSUEDO_CHAIR"));
        m_menuitemMultipleRing_boat = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_PSEUDO_BOAT"));
        m_menuitemMultipleRing_twist = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_PSEUDO_TWIST"));
        m_menuitemMultipleRing_planar = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_PLANAR"));
        m_menuitemMultipleRing_invert = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_INVERT"));
		m_menuitemMultiple_changeBondAngle = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CHANGE_BOND_ANGLE"));
		m_menuitemMultiple_changeTorsion = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CHANGE_TORSION"));
		m_menuitemMultiple_bondAngleConstraint = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SCAN_FREEZE_BOND_ANGLE"));
		m_menuitemMultiple_torsionConstraint = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SCAN_FREEZE_TORSION"));	
		m_menuitemMultiple_createFragment = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT"));		
		m_menuitemMultiple_addToFragment = new JMenu(
				COSMObuild.resBCbuild.getString("MI_ADD_TO_FRAGMENT"));
		m_menuitemMultiple_group = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CREATE_GROUP"));
		m_menuitemMultiple_createBond = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CREATE_BOND"));
		m_menuitemMultiple_swapBonds = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SWAP_BONDS"));
		m_menuitemMultiple_merge = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_MERGE"));
		m_menuitemMultiple_mergeBond = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_MERGE_BONDS"));
		m_menuitemMultiple_mergeBondFlipped = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_MERGE_BONDS_FLIPPED"));
		m_menuitemMultiple_mergeOverlapping = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_MERGE_OVERLAPPING_ATOMS"));
		m_menuitemMultiple_makeRing = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CREATE_PLANAR_RING"));
		m_menuitemMultiple_addAtCenter = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_ADD_ATOM_AT_CENTER"));
		m_menuitemMultiple_copy = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_COPY"));
		m_menuitemMultiple_cut = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_CUT"));
		m_menuitemMultiple_delete = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_DELETE"));	
		
		m_menuitemGroup_ungroup = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_UNGROUP"));
		m_menuitemGroup_translate = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_TRANSLATE"));
		m_menuitemGroup_rotate = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_ROTATE"));	
		m_menuitemGroup_scale = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SCALE"));
		m_menuitemGroup_delete = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_DELETE"));
		
		
                m_menuitemFragment_unfragment =
                                new JMenuItem(COSMObuild.resBCbuild.getString("MI_UNFRAGMENT"));
                m_menuitemFragment_delete =
                                new JMenuItem(COSMObuild.resBCbasics.getString("MI_DELETE"));
                m_menuitemFragment_delete.setVisible(false);

		m_menuitemPaint_select = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SELECT_MODE"));
		m_menuPaint_changeElement = new JMenu(
				COSMObuild.resBCbuild.getString("MI_CHANGE_ELEMENT"));
		m_menuPaint_changeHybridisation = new JMenu(
				COSMObuild.resBCbuild.getString("MI_CHANGE_HYBRIDISATION"));
  		m_menuitemMultiple_createFragmentLeftRight=new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_LEFT_RIGHT"));
  		m_menuitemMultiple_createFragmentSmall=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_SMALL"));
  		m_menuitemMultiple_createFragmentBig=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_BIG"));
  		m_menuitemMultiple_createFragmentForDirection=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_FOR_DIRECTION"));
  		m_menuitemMultiple_createFragmentFromTo=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_FROM_TO"));
  				
  		m_menuitemBond_createFragmentLeftRight=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_LEFT_RIGHT"));
  		m_menuitemBond_createFragmentSmall=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_SMALL"));
  		m_menuitemBond_createFragmentBig=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_BIG"));
  		m_menuitemBond_createFragmentForDirection=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_FOR_DIRECTION"));
  		m_menuitemBond_createFragmentFromTo=new JMenuItem(
  				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT_FROM_TO"));
		
		m_menuitemBond_changeTorsion = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CHANGE_TORSION"));
        m_menuitemBond_distanceConstraint = new JMenuItem(
                COSMObuild.resBCbuild.getString("MI_SCAN_FREEZE_LENGTH"));
		m_menuitemBond_torsionConstraint = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SCAN_FREEZE_TORSION"));
        
        if(COSMObuild.getPROGRAM()!=null &&
              ( COSMObuild.getPROGRAM().equals(
                        COSMObuild.resBCbasics.getString(
                                "APPLICATION_NAME_COSMOTHERMX")) ||
                        COSMObuild.getPROGRAM().equals(
                                COSMObuild.resBCbasics.getString(
                                        "APPLICATION_NAME_COSMOCONFX")))) {
            m_menuitemBond_distanceConstraint.setEnabled(false);
            m_menuitemBond_torsionConstraint.setEnabled(false);
        }
		m_menuitemBond_guessLength = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_GUESS_LENGTH"));
		m_menuitemBond_guessDihedralAngle = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_GUESS_DIHEDRAL_ANGLE"));				
		m_menuitemBond_addAtCenter = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_ADD_ATOM_AT_CENTER"));
		m_menuitemBond_delete = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_DELETE"));
		

		m_menuAtom_addToFragment = new JMenu(
				COSMObuild.resBCbuild.getString("MI_ADD_TO_FRAGMENT"));	
		m_menuitemAtom_selectPartners = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SELECT_BOND_PARTNERS"));
		m_menuitemAtom_arrange = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_ARRANGE"));
		m_menuitemAtom_saturate = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SATURATE"));
		m_menuitemAtom_createFragment = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CREATE_FRAGMENT"));
		
		m_menuitemAtom_invertChiralCenter=new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_INVERT_CHIRAL_CENTER"));
		m_menuAtom_addSubstituteWith = new JMenu(
				COSMObuild.resBCbuild.getString("MI_SUBSTITUTE_WITH"));
        m_menuAtomMultiple_addSubstituteWith = new JMenu(
                        COSMObuild.resBCbuild.getString("MI_SUBSTITUTE_WITH"));
		m_menuAtom_changeElement = new JMenu(
				COSMObuild.resBCbuild.getString("MI_CHANGE_ELEMENT"));
		m_menuAtom_coordinate = new JMenu(
				COSMObuild.resBCbuild.getString("MI_COORDINATION"));
		m_menuitemAtom_connectAtom = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_AS_LINK_ATOM"));
                m_menuitemAtom_connectAtom.setVisible(false);
                m_menuitemAtomMultiple_connectAtom = new JMenuItem(
                                COSMObuild.resBCbuild.getString("MI_AS_LINK_ATOMS"));
                m_menuitemAtomMultiple_connectAtom.setVisible(false);
		m_menuitemAtom_paste = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_PASTE"));
		m_menuitemAtom_copy = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_COPY"));
		m_menuitemAtom_cut = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_CUT"));
		m_menuitemAtom_delete = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_DELETE"));
		
		m_menuMolecule_addAtom = new JMenu(
				COSMObuild.resBCbuild.getString("MI_ADD_ATOM"));
		m_menuMolecule_addFragment = new JMenu(
				COSMObuild.resBCbuild.getString("MI_ADD_MOLECULE"));
		m_menuitemMolecule_center = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CENTER_MOLECULE"));
		m_menuitemMolecule_saturateAll = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SATURATE_ALL"));
		m_menuitemMolecule_cleanUp = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_CLEAN_UP_MOLECULE"));
		m_menuitemMolecule_guessBonds = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_RE_COMPUTE_BONDS"));
		m_menuitemMolecule_name = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SET_BUILDING_BLOCK_NAME"));
		m_menuitemMolecule_fragName = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_SET_SUBSTITUTIVE_NAME"));
		m_menuitemMolecule_noConnectAtom = new JMenuItem(
				COSMObuild.resBCbuild.getString("MI_UNSET_LINK_ATOM"));
                m_menuitemMolecule_noConnectAtom.setVisible(false);
		m_menuitemMolecule_selectAll = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_SELECTALL"));
		m_menuitemMolecule_paste = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_PASTE"));
		
				
		m_menuitemMultiple_displayFragmentModi.addActionListener(this);
		m_menuitemMultipleRing_chair.addActionListener(this);
        m_menuitemMultipleRing_boat.addActionListener(this);
        m_menuitemMultipleRing_twist.addActionListener(this);
        m_menuitemMultipleRing_planar.addActionListener(this);
        m_menuitemMultipleRing_invert.addActionListener(this);
		m_menuitemMultiple_changeBondAngle.addActionListener(this);
		m_menuitemMultiple_changeTorsion.addActionListener(this);
		m_menuitemMultiple_bondAngleConstraint.addActionListener(this);
		m_menuitemMultiple_torsionConstraint.addActionListener(this);		
		m_menuitemMultiple_createFragment.addActionListener(this);	
		m_menuitemMultiple_addToFragment.addActionListener(this);
		m_menuitemMultiple_group.addActionListener(this);
		m_menuitemMultiple_createBond.addActionListener(this);
		m_menuitemMultiple_swapBonds.addActionListener(this);
		m_menuitemMultiple_merge.addActionListener(this);
		m_menuitemMultiple_mergeBond.addActionListener(this);
		m_menuitemMultiple_mergeBondFlipped.addActionListener(this);
		m_menuitemMultiple_mergeOverlapping.addActionListener(this);
		m_menuitemMultiple_makeRing.addActionListener(this);
		m_menuitemMultiple_addAtCenter.addActionListener(this);
		m_menuitemMultiple_copy.addActionListener(this);
		m_menuitemMultiple_cut.addActionListener(this);
		m_menuitemMultiple_delete.addActionListener(this);
		
		m_menuitemGroup_ungroup.addActionListener(this);
		m_menuitemGroup_translate.addActionListener(this);
		m_menuitemGroup_rotate.addActionListener(this);
		m_menuitemGroup_scale.addActionListener(this);
		m_menuitemGroup_delete.addActionListener(this);		

                m_menuitemFragment_unfragment.addActionListener(this);
                m_menuitemFragment_delete.addActionListener(this);		
		
		m_menuitemPaint_select.addActionListener(this);
		m_menuitemMultiple_createFragmentLeftRight.addActionListener(this);
		m_menuitemMultiple_createFragmentSmall.addActionListener(this);
		m_menuitemMultiple_createFragmentBig.addActionListener(this);
		m_menuitemMultiple_createFragmentForDirection.addActionListener(this);
		m_menuitemMultiple_createFragmentFromTo.addActionListener(this);
		
		m_menuitemBond_createFragmentLeftRight.addActionListener(this);
		m_menuitemBond_createFragmentSmall.addActionListener(this);
		m_menuitemBond_createFragmentBig.addActionListener(this);
		m_menuitemBond_createFragmentForDirection.addActionListener(this);
		m_menuitemBond_createFragmentFromTo.addActionListener(this);				
		m_menuitemBond_createFragmentLeftRight.setEnabled(
				CbConfiguration.isFragmentModi?true:false);		
		
		m_menuitemBond_changeTorsion.addActionListener(this);
		m_menuitemBond_distanceConstraint.addActionListener(this);
		m_menuitemBond_torsionConstraint.addActionListener(this);
		m_menuitemBond_guessLength.addActionListener(this);
		m_menuitemBond_guessDihedralAngle.addActionListener(this);
		m_menuitemBond_addAtCenter.addActionListener(this);
		m_menuitemBond_delete.addActionListener(this);
		
		m_menuAtom_addToFragment.addActionListener(this);
		m_menuitemAtom_selectPartners.addActionListener(this);
		m_menuitemAtom_arrange.addActionListener(this);
		m_menuitemAtom_saturate.addActionListener(this);
		m_menuitemAtom_createFragment.addActionListener(this);
		m_menuitemAtom_invertChiralCenter.addActionListener(this);
	
		m_menuitemAtom_connectAtom.addActionListener(this);
                m_menuitemAtomMultiple_connectAtom.addActionListener(this);
		m_menuitemAtom_paste.addActionListener(this);
		m_menuitemAtom_copy.addActionListener(this);
		m_menuitemAtom_cut.addActionListener(this);
		m_menuitemAtom_delete.addActionListener(this);		
				
		m_menuitemMolecule_center.addActionListener(this);
		m_menuitemMolecule_saturateAll.addActionListener(this);
		m_menuitemMolecule_cleanUp.addActionListener(this);
		m_menuitemMolecule_guessBonds.addActionListener(this);
		m_menuitemMolecule_name.addActionListener(this);
		m_menuitemMolecule_fragName.addActionListener(this);
		m_menuitemMolecule_noConnectAtom.addActionListener(this);
		m_menuitemMolecule_selectAll.addActionListener(this);
		m_menuitemMolecule_paste.addActionListener(this);
		
		

        m_menuMultiple_ring.add(m_menuitemMultipleRing_chair);
        m_menuMultiple_ring.add(m_menuitemMultipleRing_boat);
        m_menuMultiple_ring.add(m_menuitemMultipleRing_twist);
        m_menuMultiple_ring.add(m_menuitemMultipleRing_planar);
        m_menuMultiple_ring.add(m_menuitemMultipleRing_invert);

        m_popupmenuAtom.addSeparator();
		m_popupmenuAtom.add(m_menuitemAtom_selectPartners);
		m_popupmenuAtom.addSeparator();
		m_popupmenuAtom.add(m_menuAtom_addSubstituteWith);
		m_popupmenuAtom.add(m_menuAtom_changeElement);
		m_popupmenuAtom.add(m_menuAtom_coordinate);
		m_popupmenuAtom.add(m_menuitemAtom_connectAtom);
		m_popupmenuAtom.add(m_menuitemAtom_arrange);
		m_popupmenuAtom.add(m_menuitemAtom_saturate);
		m_popupmenuAtom.add(m_menuitemAtom_invertChiralCenter);
		
		m_popupmenuAtom.add(m_menuitemAtom_createFragment);
		m_popupmenuAtom.add(m_menuAtom_addToFragment);

		m_popupmenuAtom.addSeparator();
		m_popupmenuAtom.add(m_menuitemAtom_paste);
		m_popupmenuAtom.add(m_menuitemAtom_copy);
		m_popupmenuAtom.add(m_menuitemAtom_cut);
		m_popupmenuAtom.add(m_menuitemAtom_delete);		
		
		m_popupmenuBond.add(m_menuitemBond_distanceConstraint);
		m_popupmenuBond.add(m_menuitemBond_torsionConstraint);
		m_popupmenuBond.addSeparator();
		m_popupmenuBond.add(m_menuitemBond_guessLength);
		m_popupmenuBond.add(m_menuitemBond_guessDihedralAngle);		
		m_popupmenuBond.addSeparator();
		m_popupmenuBond.add(m_menuitemBond_createFragmentLeftRight);
		m_popupmenuBond.add(m_menuitemBond_createFragmentSmall);
		m_popupmenuBond.add(m_menuitemBond_createFragmentBig);
		m_popupmenuBond.add(m_menuitemBond_createFragmentForDirection);
		m_popupmenuBond.add(m_menuitemBond_createFragmentFromTo);		
		m_popupmenuBond.add(m_menuitemBond_changeTorsion);

		m_popupmenuBond.addSeparator();
		m_popupmenuBond.add(m_menuitemBond_addAtCenter);
        m_popupmenuBond.addSeparator();
        m_popupmenuBond.add(m_menuitemBond_delete);

		
		m_popupmenuMultiple.add(m_menuitemMultiple_bondAngleConstraint);
		m_popupmenuMultiple.add(m_menuitemMultiple_torsionConstraint);
		m_popupmenuMultiple.addSeparator();
		m_popupmenuMultiple.add(m_menuitemMultiple_changeBondAngle);
		m_popupmenuMultiple.add(m_menuitemMultiple_changeTorsion);
		m_popupmenuMultiple.addSeparator();
        m_popupmenuMultiple.add(m_menuAtomMultiple_addSubstituteWith);
		m_popupmenuMultiple.add(m_menuitemAtomMultiple_connectAtom);
        m_popupmenuMultiple.add(m_menuMultiple_ring);
		m_popupmenuMultiple.add(m_menuitemMultiple_makeRing);
		m_popupmenuMultiple.add(m_menuitemMultiple_createBond);
		m_popupmenuMultiple.add(m_menuitemMultiple_swapBonds);
		m_popupmenuMultiple.add(m_menuitemMultiple_merge);
		m_popupmenuMultiple.add(m_menuitemMultiple_mergeBond);
		m_popupmenuMultiple.add(m_menuitemMultiple_mergeBondFlipped);
		m_popupmenuMultiple.add(m_menuitemMultiple_mergeOverlapping);
		m_popupmenuMultiple.add(m_menuitemMultiple_addAtCenter);
		m_popupmenuMultiple.add(m_menuitemMultiple_createFragment);
		m_popupmenuMultiple.add(m_menuitemMultiple_addToFragment);	
		m_popupmenuMultiple.add(m_menuitemMultiple_createFragmentLeftRight);
		m_popupmenuMultiple.add(m_menuitemMultiple_createFragmentSmall);
		m_popupmenuMultiple.add(m_menuitemMultiple_createFragmentBig);
		m_popupmenuMultiple.add(m_menuitemMultiple_createFragmentForDirection);
  		m_popupmenuMultiple.add(m_menuitemMultiple_createFragmentFromTo);
  		
  		m_menuitemMultiple_createFragment.setEnabled(
  				CbConfiguration.isFragmentModi?true:false);
  		m_menuitemMultiple_addToFragment.setEnabled(
  				CbConfiguration.isFragmentModi?true:false);
		
		m_popupmenuMultiple.add(m_menuitemMultiple_group);
		m_popupmenuMultiple.addSeparator();
        m_popupmenuMultiple.add(m_menuitemMultiple_copy);
		m_popupmenuMultiple.add(m_menuitemMultiple_cut);
		m_popupmenuMultiple.add(m_menuitemMultiple_delete);			
	
		m_popupmenuGroup.add(m_menuitemGroup_ungroup);
		m_popupmenuGroup.add(m_menuitemGroup_translate);
		m_popupmenuGroup.add(m_menuitemGroup_rotate);
		m_popupmenuGroup.add(m_menuitemGroup_scale);
        m_popupmenuGroup.add(m_menuitemGroup_delete);

                m_popupmenuFragment.add(m_menuitemFragment_unfragment);
                m_popupmenuFragment.add(m_menuitemFragment_delete);
		
		m_popupmenuPaint.add(m_menuitemPaint_select);
		m_popupmenuPaint.addSeparator();
		m_popupmenuPaint.add(m_menuPaint_changeElement);
		m_popupmenuPaint.add(m_menuPaint_changeHybridisation);
                                                 				
		m_popupmenuMolecule.add(m_menuMolecule_addAtom);
		m_popupmenuMolecule.add(m_menuMolecule_addFragment);		
		m_popupmenuMolecule.addSeparator();
		m_popupmenuMolecule.add(m_menuitemMolecule_center);
		m_popupmenuMolecule.add(m_menuitemMolecule_cleanUp);
		m_popupmenuMolecule.add(m_menuitemMolecule_saturateAll);		
		m_popupmenuMolecule.add(m_menuitemMolecule_guessBonds);
		m_popupmenuMolecule.addSeparator();
		m_popupmenuMolecule.add(m_menuitemMolecule_name);
		m_popupmenuMolecule.add(m_menuitemMolecule_fragName);
		m_popupmenuMolecule.add(m_menuitemMolecule_noConnectAtom);
		m_popupmenuMolecule.addSeparator();
		m_popupmenuMolecule.add(m_menuitemMolecule_selectAll);
		m_popupmenuMolecule.add(m_menuitemMolecule_paste);
		
	}

    private void initPrepareMoleculeHandling(EditableMolecule molecule) {
        this.m_molecule = molecule;

        checkNoOfAtomsToChangeRenderStyle();

        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_START);
        this.addToObject(molecule);

        if (molecule != null && molecule.getPeriodicity() != null) {
            unityCell = new UnityCell();
            this.updateUnityCell(molecule);
            this.addObject(unityCell);

        }

        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_END);

        registerShortcuts();

        // create main menu ======>>=======>>==============>>================>>
        // 'Molecule': Add Fragments
        m_moleculeFragmentAddMenuItems = new ArrayList<JMenuItem>();
        m_moleculeFragmentChangeMenuItems = new ArrayList<JMenuItem>();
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

        m_restoreStates = new RestoreState[10];
        m_iCurrentIndex = 0;

        this.fitCamera();

        // Add DnD Support
        this.setTransferHandler(new EditableMoleculeTransferHandler());

        // Add listener
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_ATOM_CHOSEN);
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_DFT);
    }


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
            Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();
            while (iter.hasNext()) {
                int fragResNr = iter.next();
                String fragResName = m_molecule.getResidues().get(fragResNr).getResidueName();
                EditableFragment fragment = new EditableFragment(fragResName);
                FragmentMolecule mf = (FragmentMolecule)m_molecule.getResidues().get(fragResNr);
                for (int j = 0; j < mf.getAtomCount(); j++) {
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
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_GROUP_CHANGED_END);
        this.fireChangeEvent(EditorEvent.SELECTION_CHANGED);
    }


    /**
     * Joins a fragment bound by two atoms to two selected atoms and rotates it so that the new bonds fit.
     */
    private void actionMergeDoubleConnected(EditableMolecule myFragment, EditableAtom[] arrSelectedAtoms, EditableAtom[] arrConnFragmentAtom){

        this.addRestoreState();

        EditableAtom selectedAtom_0 = arrSelectedAtoms[0];
        EditableAtom selectedAtom_1 = arrSelectedAtoms[1];
        EditableAtom connFragmentAtom_0 = arrConnFragmentAtom[0];
        EditableAtom connFragmentAtom_1 = arrConnFragmentAtom[1];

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

        this.actionCreateBond(selectedAtom_0, selectedAtom_1);
        this.actionCreateBond(connFragmentAtom_0, connFragmentAtom_1);

        this.deselect();
        connFragmentAtom_0.getBond(1).setSelected(true);
        selectedAtom_0.getBond(1).setSelected(true);
        this.actionMergeBond((EditableBond)connFragmentAtom_0.getBond(1), (EditableBond)selectedAtom_0.getBond(1), false);

        // try to optimize the length for A-A' and B-B'

        Selectable[] selectables = WorkingPane.getWorkingPane().getActivePanel().getSelected();
        RotateCustomAxisTool m_tool = (RotateCustomAxisTool)selectables[0];        
        SpinnerNumberModel snm = new SpinnerNumberModel((((RotateCustomAxisTool)selectables[0]).getValue(0)*180)/(float)Math.PI, (((RotateCustomAxisTool)selectables[0]).getMin(0)*180)/(float)Math.PI, (((RotateCustomAxisTool)selectables[0]).getMax(0)*180)/(float)Math.PI, 1.0);
        Point3D p_help_1 = new Point3D(atomP_NeighborFromSelected_0.getPosition()[0], atomP_NeighborFromSelected_0.getPosition()[1], atomP_NeighborFromSelected_0.getPosition()[2]);           Point3D p_help_N = new Point3D(connFragmentAtom_0.getPosition()[0], connFragmentAtom_0.getPosition()[1], connFragmentAtom_0.getPosition()[2]);
        Point3D p_help_N2 = new Point3D(connFragmentAtom_1.getPosition()[0], connFragmentAtom_1.getPosition()[1], connFragmentAtom_1.getPosition()[2]);
        Point3D p_help_2 = new Point3D(atomP_NeighborFromConnected_0.getPosition()[0], atomP_NeighborFromConnected_0.getPosition()[1], atomP_NeighborFromConnected_0.getPosition()[2]);
        Point3D p_help_2B = new Point3D(atomP_NeighborFromConnected_1.getPosition()[0], atomP_NeighborFromConnected_1.getPosition()[1], atomP_NeighborFromConnected_1.getPosition()[2]);

        Point3D vecBetween2NeighborFromConnectedAtoms = new Point3D(p_help_2B.getX()-p_help_2.getX(), p_help_2B.getY()-p_help_2.getY(), p_help_2B.getZ()-p_help_2.getZ());
        Point3D vecBetween2ConnAtoms = new Point3D(p_help_N2.getX()-p_help_N.getX(), p_help_N2.getY()-p_help_N.getY(), p_help_N2.getZ()-p_help_N.getZ());
        double norm_half2NeighborFromConnected = Math.sqrt((vecBetween2NeighborFromConnectedAtoms.getX() * vecBetween2NeighborFromConnectedAtoms.getX()) + (vecBetween2NeighborFromConnectedAtoms.getY() * vecBetween2NeighborFromConnectedAtoms.getY()) + (vecBetween2NeighborFromConnectedAtoms.getZ() * vecBetween2NeighborFromConnectedAtoms.getZ()));
        double norm_half2ConnAtoms = Math.sqrt((vecBetween2ConnAtoms.getX() * vecBetween2ConnAtoms.getX()) + (vecBetween2ConnAtoms.getY() * vecBetween2ConnAtoms.getY()) + (vecBetween2ConnAtoms.getZ() * vecBetween2ConnAtoms.getZ()));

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

        double skpr_Half = (vecIrHalfNeighborFromConnectedAtoms.getX()*vecIrHalfConnAtoms.getX())+(vecIrHalfNeighborFromConnectedAtoms.getY()*vecIrHalfConnAtoms.getY())+(vecIrHalfNeighborFromConnectedAtoms.getZ()*vecIrHalfConnAtoms.getZ());
        double alpha_Half = Math.acos(skpr_Half / (normIrHalfNeighborFromConnectedAtoms * normIrHalfConnAtoms));
        alpha_Half = 180.0*alpha_Half/Math.PI;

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
        m_tool.setValue(0, Double.valueOf(angleLeft).floatValue()/180f*(float)Math.PI);
        this.addRestoreState();
        length_IR_O = measureAtomDistance(atomP_NeighborFromSelected_0, atomP_NeighborFromConnected_0);
        if (!((length_IR_O > (lengthHypotenuseC-0.05)) && (length_IR_O < (lengthHypotenuseC+0.05)))) {
            // calculate using angleRight
            m_tool.setValue(0, Double.valueOf(angleRight).floatValue()/180f*(float)Math.PI);
            this.addRestoreState();
            BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_NOTOOL, true);
            restore = true;
            length_IR_O = measureAtomDistance(atomP_NeighborFromSelected_0, atomP_NeighborFromConnected_0);
        }


        this.deselect();
        selectedAtom_0.setSelected(true);
        selectedAtom_1.setSelected(true);

        this.actionDelete(m_selectionManager.getSelected());

        this.deselect();
        connFragmentAtom_0.setSelected(true);
        connFragmentAtom_1.setSelected(true);

        this.actionDelete(m_selectionManager.getSelected());

        this.deselect();

        this.actionCreateBond((EditableAtom)atomP_NeighborFromSelected_0, (EditableAtom)atomP_NeighborFromConnected_0);
        this.actionCreateBond((EditableAtom)atomP_NeighborFromSelected_1, (EditableAtom)atomP_NeighborFromConnected_1);
        this.deselect(); // Reset Selection
        ((Editor3D)WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(BuildToolbar.ID_TOOL_SELECT, true); // Reset Selection Tool


    }

    private double measureAtomDistance(Atom atom0, Atom atom1) {

        Point3D p_help_1 = new Point3D(atom0.getPosition()[0], atom0.getPosition()[1], atom0.getPosition()[2]);
        Point3D p_help_2 = new Point3D(atom1.getPosition()[0], atom1.getPosition()[1], atom1.getPosition()[2]);
        return measureAtomDistance(p_help_1, p_help_2);
    }

    private double measureAtomDistance(Point3D point0, Point3D point1) {

        return Math.sqrt((((point1.getX()-point0.getX())*(point1.getX()-point0.getX()))+((point1.getY()-point0.getY())*(point1.getY()-point0.getY()))+((point1.getZ()-point0.getZ())*(point1.getZ()-point0.getZ()))));

    }

    @Override
    public boolean isRestorable() {
        return m_iCurrentIndex > 0;
    }

    @Override
    public boolean isUnRestorable() {
        return m_iCurrentIndex < m_restoreStates.length - 1 && m_restoreStates[m_iCurrentIndex + 1] != null;
    }

    @Override
    public void restore() {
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
	
	@Override
	public void restore(final int iSteps) {
		final int iRestoreIndex = this.m_iCurrentIndex + iSteps;

		// check if restore index exists
		if ((iRestoreIndex < 0) || (iRestoreIndex >= this.m_restoreStates.length)
				|| (this.m_restoreStates[iRestoreIndex] == null)) {
			return;
		}

		m_molecule.restore(iSteps);
		final RestoreState r = this.m_restoreStates[iRestoreIndex];

		// remove all objects
		setActiveTool(null);
		removeAllObjects();

		// copy objects
		for (int i = 0; i < this.m_molecule.getAtomCount(); i++) {
			addObject(((Atom) this.m_molecule.getAtom(i)));
		}
		for (int i = 0; i < this.m_molecule.getBondCount(); i++) {
			addObject(((Bond) this.m_molecule.getBond(i)));
		}
		for (int i = 0; i < this.m_molecule.getConstraintCount(); i++) {
			addObject(((Constraint) this.m_molecule.getConstraint(i)));
		}
		for (int i = 0; i < r.m_helpers.size(); i++) {
			addObject(r.m_helpers.get(i));
		}
		for (int i = 0; i < r.m_groups.size(); i++) {
			for (final Renderable s : r.m_groups.get(i)) {
				removeObject(s);
			}
			addObject(r.m_groups.get(i));
		}
		// set index
		this.m_iCurrentIndex = iRestoreIndex;

		// deselect objects
		deselect();

		// fire event
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_UNDO_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
	}
	
	 /**
     * Selects all atoms that are bonded with a certain other atom and all their
     * bonds.
     *
     * @param   atom                An atom.
     * @param   fOnlyElement   Only select atom of the element of <code>atom</code>.
     */

    public void selectMolecule(final EditableAtom atom, final boolean fOnlyElement) {
        final Selectable[] selectables = super.m_selectionManager.getSelectables();
        final List<Renderable> renderables = new ArrayList<Renderable>();

        // determine atoms
        for (int i = 0; i < selectables.length; i++) {
            if (selectables[i] instanceof EditableAtom) {
                if (atom.isConnectedTo(((EditableAtom) selectables[i]), true,
                        true)
                        && (!fOnlyElement
                                || atom.getElement().equals(
                                        ((EditableAtom) selectables[i])
                                                .getElement()))) {
                    renderables.add(((EditableAtom) selectables[i]));
                }
            }
        }

        // determine bonds
        for (int i = 0; i < selectables.length; i++) {
            if (selectables[i] instanceof EditableBond) {
                if (renderables
                        .contains((Renderable) ((EditableBond) selectables[i])
                                .getAtom0())
                        && renderables
                                .contains((Renderable) ((EditableBond) selectables[i])
                                        .getAtom1())) {
                    renderables.add(((EditableBond) selectables[i]));
                }
            }
        }

        // select objects
        super.m_iCurrentPick = 1;
        gotRangePick(renderables
                .toArray(new Renderable[0]));
    }
    
    /**
     * Adds a new restore point. This method checks and updates the undo and
     * redo menu item depending on the actual position in the restore array.
     */
    @Override
    public void addRestoreState() {

        // check if restore is added for every step or not
        if (this.restore) {
            this.m_molecule.addRestoreState();
            // create RestoreState object
            final RestoreState r = new RestoreState();
            r.m_helpers = new ArrayList<Helper>();
            r.m_groups = new ArrayList<EditableGroup>();
            for (int i = 0; i < super.m_selectionManager.getSelectables().length; i++) {
                if (super.m_selectionManager.getSelectables()[i] instanceof Helper) {
                    r.m_helpers
                            .add((Helper) super.m_selectionManager
                                    .getSelectables()[i]);
                } else if (super.m_selectionManager.getSelectables()[i] instanceof EditableGroup) {
                    r.m_groups
                            .add((EditableGroup) super.m_selectionManager
                                    .getSelectables()[i]);
                }
            }

            // drop the oldest RestoreState if the array is full
            if (this.m_iCurrentIndex == this.m_restoreStates.length) {
                for (int i = 1; i < this.m_restoreStates.length; i++) {
                    this.m_restoreStates[i - 1] = this.m_restoreStates[i];

                }
                this.m_iCurrentIndex--;
            }

            this.m_restoreStates[this.m_iCurrentIndex] = r;
            this.m_iCurrentIndex++;

            // clear all rear RestoreStates
            for (int i = this.m_iCurrentIndex; i < this.m_restoreStates.length; i++) {
                this.m_restoreStates[i] = null;
            }

            // fire event
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_UNDO_CHANGED);
        }
    }
	
	 /**
     * For molecules with more than 500 atoms, asks whether atoms and bonds
     * should be switched to a custom render style.
     */

    public void checkNoOfAtomsToChangeRenderStyle() {
        if ((this.m_molecule != null)
                && (this.m_molecule.getAtomCount() > 500)) {
            final int result = JOptionPane
                    .showConfirmDialog(
                            this,
                            this.m_molecule.getName()
                                    + " "
                                    + COSMObuild.resBCbasics
                                            .getString("MESS_MOLECULE_SIZE_1")
                                    + " "
                                    + 500
                                    + " "
                                    + COSMObuild.resBCbasics
                                            .getString("MESS_MOLECULE_SIZE_2"),
                            COSMObuild.resBCbasics
                                    .getString("MESS_MOLECULE_SIZE"),
                            JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                for (int i = 0; i < this.m_molecule.getAtomCount(); i++) {
                    ((Atom) this.m_molecule.getAtom(i)).setUseCustomRenderStyle(true);
                    ((Atom) this.m_molecule.getAtom(i)).setRenderStyle(AtomRenderStyle.RENDER_INVISIBLE);
                }
                for (int i = 0; i < this.m_molecule.getBondCount(); i++) {
                    ((Bond) this.m_molecule.getBond(i)).setUseCustomRenderStyle(true);
                    ((Bond) this.m_molecule.getBond(i)).setRenderStyle(BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE);
                }

            }
        }
    }
	
	/**
     * Initializes Dialog
     */
    private void initDialog() {
      
        this.lblMessage = new CbLabel("");
        this.messagedialog.setTitle(title);
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        this.messagedialog.getContentPane().setLayout(new GridBagLayout());
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        this.messagedialog.getContentPane().add(this.lblMessage, gbc);

        // close button
        CbButton btnClose = new CbButton("Ok");
        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                MoleculeEditor.this.messagedialog.setVisible(false);
                MoleculeEditor.this.messagedialog.dispose();
            }
        });
        gbc.anchor = GridBagConstraints.CENTER;
        this.messagedialog.getContentPane().add(btnClose, gbc);
        this.messagedialog.pack();
        this.messagedialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Shows a message in the message dialog.
     *
     * @param message  message
     * @param title    dialog title
     */
    private void showMessage(final String message, String title) {
        this.lblMessage.setText(message);
        this.messagedialog.setTitle(title);
        this.messagedialog.pack();
        this.messagedialog.setLocationRelativeTo(this);
        this.messagedialog.setVisible(true);
    }
    
    public JMenuItem getM_menuitemMultiple_createFragmentFromTo() {
		return m_menuitemMultiple_createFragmentFromTo;
	}

	public JMenuItem getM_menuitemMultiple_createFragmentForDirection() {
		return m_menuitemMultiple_createFragmentForDirection;
	}
	
	public class EditableMoleculeTransferHandler extends TransferHandler {
	    @Override
	    public boolean canImport(TransferSupport supp) {
	        if (supp.isDataFlavorSupported(EditableMolecule.editableMoleculeFlavor)) {
	            return true;
	        } else if (supp.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	            return true;
	        } else if (supp.isDataFlavorSupported(AddPanel.javaFileFlavor)) {
	            return true;
	        }
	        return false;
	    }

	    @Override
	    public boolean canImport(JComponent cmp, DataFlavor[] t) {
	        boolean retValue = false;
	        for (DataFlavor f : t) {
	            if (f.equals(EditableMolecule.editableMoleculeFlavor)) {
	                retValue = true;
	                break;
	            } else if (f.equals(DataFlavor.javaFileListFlavor)) {
	                retValue = true;
	                break;
	            } else if (f.equals(AddPanel.javaFileFlavor)) {
	                retValue = true;
	                break;
	            }
	        }
	        return retValue;
	    }

	    @Override
	    public boolean importData(JComponent cmp, Transferable t) {
	        try {
	            if (t.isDataFlavorSupported(EditableMolecule.editableMoleculeFlavor)) {
	                EditableMolecule molecule = (EditableMolecule) t.getTransferData(EditableMolecule.editableMoleculeFlavor);
	                actionAddMolecule(molecule, true);
	                return true;
	            } else if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	                List<File> droppedFiles = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
	                EditableMolecule molecule = (EditableMolecule) ReaderFactory.getReaderFor(droppedFiles.get(0), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
	                actionAddMolecule(molecule, true);
	                return true;
	            } else if (t.isDataFlavorSupported(AddPanel.javaFileFlavor)) {
	                EditableMolecule molecule = (EditableMolecule) ReaderFactory.getReaderFor((File) t.getTransferData(AddPanel.javaFileFlavor),EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
	                if ((getMoleculeSaveName() == null || getMoleculeSaveName().length()==0) && (getMolecule().getName() == null || getMolecule().getName().length()==0)) {
	                	((MoleculeEditor) WorkingPane.getWorkingPane().
		                		getActivePanel()).setMoleculeSaveName(((File) t.getTransferData(AddPanel.javaFileFlavor)).getName());
	                }
	                
	                actionAddMolecule(molecule, true);
	                return true;
	            }
	            return false;
	        } catch (UnsupportedFlavorException ue) {
	            JOptionPane.showMessageDialog(MoleculeEditor.this, ue.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	            CbLog.getErrorLogger().log(Level.WARNING, ue.getMessage(), ue);
	            MainStatusbar.getStatusbar().progress("Failed", 0);
	            return false;
	        } catch (IOException ioe) {
	            JOptionPane.showMessageDialog(MoleculeEditor.this, ioe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
	            return false;
	        }
	    }

	    @Override
	    public boolean importData(TransferSupport info) {
	        if (!canImport(info)) {
	            return false;
	        }
	        try {
	            if ((info.getTransferable().isDataFlavorSupported(EditableMolecule.editableMoleculeFlavor)) && (info.getTransferable().getTransferData(EditableMolecule.editableMoleculeFlavor)) != null) {
	                EditableMolecule molecule = (EditableMolecule) info.getTransferable().getTransferData(EditableMolecule.editableMoleculeFlavor);
	                actionAddMolecule(molecule, true);
	            } else if ((info.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor)) && (info.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) != null) {
	                List<File> droppedFiles = (List<File>) info.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
	                EditableMolecule molecule = (EditableMolecule) ReaderFactory.getReaderFor(droppedFiles.get(0), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
	                actionAddMolecule(molecule, true);
	            } else if ((info.getTransferable().isDataFlavorSupported(AddPanel.javaFileFlavor)) && (info.getTransferable().getTransferData(AddPanel.javaFileFlavor)) != null) {
	                EditableMolecule molecule = (EditableMolecule) ReaderFactory.getReaderFor((File) info.getTransferable().getTransferData(AddPanel.javaFileFlavor), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
	                if ((getMoleculeSaveName() == null || getMoleculeSaveName().length() == 0) && (getMolecule().getName() == null || getMolecule().getName().length() == 0)) {
	                	((MoleculeEditor) WorkingPane.getWorkingPane().
		                		getActivePanel()).setMoleculeSaveName(((File) info.getTransferable().
		                		getTransferData(AddPanel.javaFileFlavor)).getName());
	                }
	                actionAddMolecule(molecule, true);
	            }
	            return true;
	        } catch (UnsupportedFlavorException | IOException ufe) {
	            CbLog.getErrorLogger().log(Level.WARNING, ufe.getMessage(), ufe);
	            return false;
	        }
	    }

	    @Override
	    public int getSourceActions(JComponent c) {
	        return COPY;
	    }

	    @Override
	    public Transferable createTransferable(JComponent c) {
	        return getMolecule();
	    }

	    @Override
	    public void exportDone(JComponent c, Transferable t, int action) { }
	}
	
	public class Point3D {
		private double x  = 0.0;
		private double y  = 0.0;
		private double z  = 0.0;
		
		public Point3D() {}
		
		public Point3D(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public Point3D(double[] fArr) {
			this.x = fArr[0];
			this.y = fArr[1];
			this.z = fArr[2];
		}

		public double getX() {
			return x;
		}

		public void setX(double x) {
			this.x = x;
		}

		public double getY() {
			return y;
		}

		public void setY(double y) {
			this.y = y;
		}

		public double getZ() {
			return z;
		}

		public void setZ(double z) {
			this.z = z;
		}
		
		public boolean isSamePoint(Point3Df point) {
			if (x != point.getX()) {
				return false;
			}
			if (y != point.getY()) {
				return false;
			}
			if (z != point.getZ()) {
				return false;
			}
			return true;
		}
		
		public boolean isSamePoint(double[] fArr) {
			if (x != (float) fArr[0]) {
				return false;
			}
			if (y != (float) fArr[1]) {
				return false;
			}
			if (z != (float) fArr[2]) {
				return false;
			}
			return true;
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// The space key always toggles the global flag, and toggles the dipole
		// axes only when the molecule has dipole moments.
		if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			CbConfiguration.isSPACEPressed = !CbConfiguration.isSPACEPressed;
		}
		
		if (this.getMolecule().getDipoleMoments() != null) {
			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				DipoleMoments.RENDER_AXIES = !DipoleMoments.RENDER_AXIES;
			}
			if (e.getKeyCode() == KeyEvent.VK_SUBTRACT || e.getKeyCode() == KeyEvent.VK_MINUS) {
				DipoleMoments.SCALE_FOR_NEW_VALUE -= DipoleMoments.SCALE_FOR_STEP;
				if (DipoleMoments.SCALE_FOR_NEW_VALUE < 0) {
					DipoleMoments.SCALE_FOR_NEW_VALUE = 0;
				}
				this.getMolecule().getDipoleMoments().updateArrowList();
			} else if (e.getKeyCode() == KeyEvent.VK_ADD || e.getKeyCode() == KeyEvent.VK_PLUS) {
				DipoleMoments.SCALE_FOR_NEW_VALUE += DipoleMoments.SCALE_FOR_STEP;
				this.getMolecule().getDipoleMoments().updateArrowList();
			}
		}
	}

	public JMenuItem getM_menuitemMultiple_displayFragmentModi() {
		return m_menuitemMultiple_displayFragmentModi;
	}
	
	@Override
	protected void setFileFilterForFileChooserScreenshot() {
		if (COSMObuild.resBCbasics.getString("EXT_POV").
				equals(BuilderSettings.LAST_USED_EXPORT_EXTENSION)) {
			m_filechooserScreenshot.setFileFilter(CbFileFilter.POVFILTER);
		} else {
			super.setFileFilterForFileChooserScreenshot();
		}
	}
	
	@Override
	protected void writeScreenshot() {
		if (m_filechooserScreenshot.getFileFilter().getDescription().
				contains(COSMObuild.resBCbasics.getString("EXT_POV_DESC"))) {
			writePOV();
		} else {
			super.writeScreenshot();
		}
	}

	public ArrayList<EditableMolecule> getConformerList() {
		return conformerList;
	}

	public void setConformerList(ArrayList<EditableMolecule> conformerList) {
		this.conformerList = conformerList;
	}
	
	/**
     * Writes the POV file.
     */
    protected void writePOV() {
        try {
            // add missing file extension
        	addMissingFileExtention(COSMObuild.resBCbasics.getString("EXT_POV"));
            // instantiate the appropriate writer
            final Writer writer = WriterFactory.getWriterFor(super.m_filechooserScreenshot.getSelectedFile(), EditableMolecule.class);

            // set some parameters
            writer.set("camera", super.m_glCore.getCamera());
            writer.set("aspect_ratio", super.m_glCore.getAspectRatio());
            writer.set("fov", super.m_glCore.getFOV());

            // write it
            writer.write(this.m_molecule, MainStatusbar.getStatusbar());
        } catch (IOException e) {
        	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(this,
                    COSMObuild.resBCbasics
                            .getString("MESS_FILE_NOT_SAVED"),
                    COSMObuild.resBCbasics
                            .getString("DT_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
    	} catch (HeadlessException e) {
        	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
}
