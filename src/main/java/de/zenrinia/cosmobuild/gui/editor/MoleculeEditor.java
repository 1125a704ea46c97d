package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.SelectionManager;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Interactive 3D editor for one EditableMolecule. It provides context menus, tool switching with
 * restore states, and keyboard handling on the GL canvas.
 */
public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {

    public JFileChooser m_filechooserSave;

    private File m_fileSave;
    private String m_moleculeSaveName;

    protected JPopupMenu m_popupmenuGroup;
    protected JPopupMenu m_popupmenuFragment;
    protected JPopupMenu m_popupmenuMolecule;
    protected JPopupMenu m_popupmenuPaint;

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

    protected JMenuItem m_menuitemPaint_select;

    protected JMenu m_menuAtom_addSubstituteWith;
    protected JMenu m_menuAtom_changeElement;
    protected JMenu m_menuAtom_coordinate;
    protected JMenu m_menuAtom_addToFragment;
    protected JMenu m_menuitemMultiple_addToFragment;
    protected JMenu m_menuPaint_changeElement;

    protected JMenu m_menuPaint_changeHybridisation;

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

    protected ArrayList<JMenuItem> m_atomFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_atomFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_atomFragmentCustomMenuItems;
    protected ArrayList<JMenuItem> m_moleculeFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_moleculeFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentAddMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentChangeMenuItems;
    protected ArrayList<JMenuItem> m_multipleFragmentCustomMenuItems;

    protected HashMap<JMenuItem, Integer> m_atomElementMenuItems;
    protected HashMap<JMenuItem, Integer> m_moleculeElementMenuItems;
    protected HashMap<JMenuItem, Integer> m_coordinationMenuItems;
    protected HashMap<JMenuItem, Integer> m_allFragmentsMenuItemsForMultiple;
    protected HashMap<JMenuItem, Integer> m_allFragmentsMenuItemsForAtom;
    protected HashMap<JMenuItem, Integer> m_paintElementMenuItems;
    protected HashMap<JMenuItem, Integer> m_paintHybridisationMenuItems;

    protected EditableMolecule m_molecule;

    public boolean restore = true;

    private int m_iCustomConnectIndex;
    private File m_fileCustomConnect;
    private EditableAtom m_customConnectAtom1;

    protected boolean m_fPaintMode = false;

    protected JDialog messagedialog = null;
    protected CbLabel lblMessage;

    private boolean isMultipleSelection = false;

    private static String ITEM_ADD = "Add";
    private static String ITEM_ATTACH = "Attach";
    private static String ITEM_ATTACH_WITH_CUSTOM_ATOM = "Attach with custom atom";
    private static String ITEM_OPEN_TO_EDIT = "Open to edit";
    private static String ITEM_ATTACH_INVERSE = "Attach inverse";
    private static String SUBSTITUTE_DEFAULT_NAME_BASIS = "basisMolecule";
    private static String SUBSTITUTE_DEFAULT_NAME = "molecule_";
    private static String SUBSTITUTE_DEFAULT_NULL = "NULL";
    private static boolean SUBSTITUTE_WITH_DEFAULT_MUTATION = false;

    private static int FRAGMENT_SMALL_INDEX = 1;
    private static int FRAGMENT_BIG_INDEX = 2;

    private ArrayList<String> resultMutationList = new ArrayList<>();
    private ArrayList<EditableAtom> clonedSelected = null;
    private EditableMolecule[] clonedMoleculeList = null;
    private EditableMolecule clonedBasis = null;
    private EditableMolecule clonedMolecule = null;

    private String lastMoleculeName = "";
    private int mutationPartCounter = 0;
    private int mutationPartControler = 0;

    private Selectable[] selectedFragment_0;
    private Selectable[] selectedFragment_1;
    private ArrayList<EditableMolecule> conformerList;

    public RestoreState[] m_restoreStates;
    public int m_iCurrentIndex;

	/**
	 * Starts with an empty EditableMolecule.
	 */
	public MoleculeEditor() {
		this(new EditableMolecule());
	}

	@Deprecated
	public MoleculeEditor(boolean fDeprecated) {};

	public MoleculeEditor(EditableMolecule molecule) {
		init(molecule);
	}

	private void init(EditableMolecule molecule) {
        // The canvas, not the panel, receives the key events.
        this.m_glCanvas.addKeyListener(this);
		initFileChoosers();
		// Menus must exist before the check below sets the label of the fragment mode item.
		initBuildMenus();
		initPrepareMoleculeHandling(molecule);
		// The menu item label shows the action that toggles the current fragment mode.
		if (CbConfiguration.isFragmentModi) {
			this.m_menuitemMultiple_displayFragmentModi.setText(COSMObuild.resBCbuild.getString("MI_HIDDEN_FRAGMENT_MODI"));
		} else {
			this.m_menuitemMultiple_displayFragmentModi.setText(COSMObuild.resBCbuild.getString("MI_SHOW_FRAGMENT_MODI"));
		}
	}


	public SelectionManager getSelectionManager() {
		return this.m_selectionManager;
	}

	public MoleculeEditor getMoleculeEditor() { return this; }

    @Override
    public void setActiveTool(Tool tool) {
		// A restore state is recorded only when a real tool change happens, not when the same tool
		// is set again or the tool is cleared.
		if (tool!=null && tool != this.m_activeTool) {
			addRestoreState();
		}
		if (tool instanceof TransformTool) {
			// Transforms pivot on the most recently selected atom when it is an EditableAtom.
			// Otherwise the tool keeps its own pivot.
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

			Bond bonds[];

			if (selectedBonds.length == 1) {

			  Bond bond = (EditableBond)selectedBonds[0];
			  // A torsion needs a neighbouring bond on both ends of the selected bond. If either
			  // end atom has no other bond, the select tool is re-enabled and the method returns
			  // without calling super.setActiveTool.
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

			  // Takes the first bond of atom0 that is not the selected one. The check above
			  // guarantees at least two bonds here, so getBond(1) exists.
			  EditableBond bond0 = ((Atom)bond.getAtom0()).getBond(0) == selectedBonds[0] ? (EditableBond)((Atom)bond.getAtom0()).getBond(1) : (EditableBond)((Atom)bond.getAtom0()).getBond(0);
			  EditableBond bond1 = ((Atom)bond.getAtom1()).getBond(0) == selectedBonds[0] ? (EditableBond)((Atom)bond.getAtom1()).getBond(1) : (EditableBond)((Atom)bond.getAtom1()).getBond(0);

			  /*
			   * select other two automatically
			   */

              bonds = new Bond[] {bond0, bond, bond1};

			  // The two neighbouring bonds are added to the selection so the user sees the three
			  // bonds that define the torsion.
			  m_selectionManager.toggleSelected(bond0);
			  m_selectionManager.toggleSelected(bond1);

              // The result is ignored here because contiguity is checked again below for both the
              // one-bond and the three-bond case.
              Molecule.sortBondsContiguously(bonds);

			} else {
              // With three selected bonds, the order comes from the selection and is fixed only by
              // the sort below.
              bonds = new Bond[] {(Bond)selectedBonds[0], (Bond)selectedBonds[1], (Bond)selectedBonds[2]};
			}

			/*
			 * bonds must be contiguous (checked again), otherwise inform the user and stop
			 */

			if (!Molecule.sortBondsContiguously(bonds)) {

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
			final HashSet<BasicBond> bonds0 = new HashSet<>();
			HashSet<BasicAtom> atoms1 = new HashSet<>();
			HashSet<BasicBond> bonds1 = new HashSet<>();
			boolean fSwapped = false;

			// Without selected atoms, each half is collected by traversal from one end of the
			// central bond. bonds[1] is put into both bond sets before the traversal starts.
			if (selectedAtoms.length == 0) {

				// traverse atoms, to get substituents
				bonds0.add(bonds[1]);
				bonds1.add(bonds[1]);
				Molecule.traverse((Atom)bonds[1].getAtom0(), atoms0, bonds0, false, true);
				Molecule.traverse((Atom)bonds[1].getAtom1(), atoms1, bonds1, false, true);
				// The smaller half always ends up in atoms0. The outer bonds are swapped with it
				// so the torsion direction still matches the halves, and fSwapped tells the tool
				// about the swap.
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

				// Selected atoms become the first half as they are, and atoms1 stays empty.
				for (Selectable a : selectedAtoms) {
					atoms0.add((EditableAtom)a);
				}
			}

			// Index 0 to 2 give the axis direction and index 3 the starting angle. The range
			// passed next is 0 to 2*PI as a float.
			float[] directionAngle = Molecule.getTorsionWithDirection(bonds);
			// For a torsion, the pivot is the centre of the middle bond.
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
			// A null shared atom means the two bonds do not touch, so no bond angle is defined.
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

			if (selectedAtoms.length == 0) {

				// traverse atoms, to get substituents
				bonds0.add(bond0);
				bonds1.add(bond1);
				// Each traversal starts at the far end of its bond, away from the shared atom, so
				// the vertex atom starts in neither half.
				Molecule.traverse((Atom)bond0.getAtom0() == atom ? (Atom)bond0.getAtom1() : (Atom)bond0.getAtom0(), atoms0, bonds0, false, true);
				Molecule.traverse((Atom)bond1.getAtom0() == atom ? (Atom)bond1.getAtom1() : (Atom)bond1.getAtom0(), atoms1, bonds1, false, true);
				// The smaller half goes to atoms0. The bonds are swapped too, so the angle
				// direction follows the halves. The tool is created with false here, unlike the
				// torsion case.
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

			float[] directionAngle = Molecule.getBondAngleWithDirection(bond1, bond0);
			// For a bond angle, the pivot is the shared vertex atom.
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

		// This may receive the replacement RotateCustomAxisTool built above, or null.
		super.setActiveTool(tool);
	}



    @Override
    public void mouseClicked(MouseEvent e) {

        // Dipole arrows are refreshed on every click, before any tool-specific handling.
        if(this.getMolecule().getDipoleMoments() != null) {
            this.getMolecule().getDipoleMoments().updateArrowList();
        }

       // Fragment and mutation tools accept at most three selected items and conformer generation
       // at most one. The extra click is undone by deselecting the last item, and nothing else
       // happens for this click.
       if (this.m_activeTool instanceof FragmentTool && this.m_selectionManager.getSelected().length > 3) {
           this.m_selectionManager.getLastSelected().setSelected(false);
       } else if(this.m_activeTool instanceof  MutationTool && this.m_selectionManager.getSelected().length > 3 ) {
           this.m_selectionManager.getLastSelected().setSelected(false);
       } else if (this.m_activeTool instanceof ConformerGenerationTool &&  this.m_selectionManager.getSelected().length > 1) {
           this.m_selectionManager.getLastSelected().setSelected(false);
       }

		else if (!(m_activeTool instanceof LibraryBuilderTool)) {

			// The popup menu opens at the stored click position.
			lastMouseX = e.getX();
			lastMouseY = e.getY();

            final Selectable selected[] = this.m_selectionManager.getSelected();

			// Right button is checked as well as isPopupTrigger, because platforms differ in which
			// mouse event reports the trigger.
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				initPopupMenu(this.lastMouseX, this.lastMouseY);
			}

			// A double-click with the select tool active is handled here and never reaches
			// super.mouseClicked.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1 && BuildToolbar.getToolbar().m_togglebuttonTool_select.isSelected()) {

				if (selected.length == 1) {
					if (selected[0] instanceof EditableAtom && this.m_molecule.hasAtom((EditableAtom)selected[0])) {
						// Only an atom that belongs to this editor's molecule expands to its
						// molecule. The flag is true while Shift or Ctrl is held.
						selectMolecule((EditableAtom)selected[0], (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0 || (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0);
					}
				} else {
					// Any other double-click selection switches the toolbar back to the select
					// tool.
					if (this.m_activeTool != null) {
						BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);
					}
				}

			} else {
                // Single clicks, including popup clicks, still go to the base class for normal
                // picking.
                super.mouseClicked(e);
            }
        }

    }


    /**
     * Snapshot of helpers and groups kept in m_restoreStates.
     */
    public static class RestoreState {
        ArrayList<Helper> m_helpers;
        ArrayList<EditableGroup> m_groups;
    }


}
