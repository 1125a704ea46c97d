package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableFragment;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * 3D editor for one EditableMolecule. It builds its context menus from the current selection and
 * the fragment-modi setting.
 */
public class MoleculeEditor
	extends Editor3D
	implements EditablePanel, ActionListener, Restorable, KeyListener
{
	protected JPopupMenu m_popupmenuGroup;

	protected JPopupMenu m_popupmenuFragment;
	protected JPopupMenu m_popupmenuMolecule;
	protected JPopupMenu m_popupmenuPaint;
	// additional popupmenu and items for groups, fragments and restrictions

	// menu items for multiple selections
	protected JMenuItem m_menuitemMultiple_createFragmentSmall;
	protected JMenuItem m_menuitemMultiple_createFragmentBig;
	protected JMenuItem m_menuitemMultiple_createFragmentFromTo;
	protected JMenuItem m_menuitemMultiple_createFragmentForDirection;
	protected JMenuItem m_menuitemMultiple_createFragmentLeftRight;
	protected JMenuItem m_menuitemMultiple_displayFragmentModi;
	// menu items for restrictions
	protected JMenuItem m_menuitemMultiple_changeBondAngle;
	protected JMenuItem m_menuitemMultiple_changeTorsion;

	protected JMenuItem m_menuitemMultiple_bondAngleConstraint;
	protected JMenuItem m_menuitemMultiple_torsionConstraint;

	// menu items for groups
	protected JMenuItem m_menuitemMultiple_group;
	protected JMenuItem m_menuitemMultiple_createBond;
	protected JMenuItem m_menuitemMultiple_swapBonds;
	protected JMenuItem m_menuitemMultiple_merge;
	protected JMenuItem m_menuitemMultiple_mergeBond;
	protected JMenuItem m_menuitemMultiple_mergeBondFlipped;
	protected JMenuItem m_menuitemMultiple_mergeOverlapping;
	protected JMenuItem m_menuitemMultiple_makeRing;
	protected JMenuItem m_menuitemMultiple_addAtCenter;
	// menu item for copy
	protected JMenuItem m_menuitemMultiple_copy;

	// menu items for fragments
	protected JMenuItem m_menuitemMultiple_createFragment;

	// menu items for Bonds
	protected JMenuItem m_menuitemBond_createFragmentSmall;
	protected JMenuItem m_menuitemBond_createFragmentBig;
	protected JMenuItem m_menuitemBond_createFragmentFromTo;
	protected JMenuItem m_menuitemBond_createFragmentForDirection;
	protected JMenuItem m_menuitemBond_createFragmentLeftRight;

	// menu items for single Atoms
	protected JMenuItem m_menuitemAtom_createFragment;
	protected JMenuItem m_menuitemAtom_invertChiralCenter;
	protected JMenuItem m_menuitemAtom_connectAtom;
	protected JMenuItem m_menuitemAtom_paste;

	// sub menus
	protected JMenu m_menuAtom_addSubstituteWith;
	protected JMenu m_menuAtom_addToFragment;
	protected JMenu m_menuitemMultiple_addToFragment;

	// menu items for whole molecule
	protected JMenuItem m_menuitemMolecule_paste;

	// a menu of rings to construct a ring structure. (ring completion)
	protected JMenu m_menuMultiple_ring;

	// same for multiple Atoms (AtomList)
	protected JMenu m_menuAtomMultiple_addSubstituteWith;
	protected JMenuItem m_menuitemAtomMultiple_connectAtom;
	protected JMenuItem m_menuitemMultipleRing_boat;
	protected JMenuItem m_menuitemMultipleRing_chair;
	protected JMenuItem m_menuitemMultipleRing_twist;

	protected EditableMolecule m_molecule;

	protected boolean m_fPaintMode = false;

	/**
	 * Created lazily in checkHybridisation and reused after that.
	 */
	protected JDialog messagedialog = null;
	
	/**
	 * init PopupMenu for molecule editing (depends of selection manager).
	 */
	@Override
	public void initPopupMenu(int iX, int iY) {
		Selectable selected[] = m_selectionManager.getSelected();
		// When the active panel's type is 7, nothing here runs, not even super.initPopupMenu, so
		// no popup from this editor appears.
		if (WorkingPane.getWorkingPane().getActivePanel().getType() != 7)
		{
			if(selected.length == 0) {
				// With nothing selected, paint mode replaces the molecule popup with the paint
				// popup.
				if(m_fPaintMode) {
					m_popupmenuPaint.show(m_glCanvas, iX, iY);
				} else {
					// Paste is re-evaluated each time the popup opens, so it follows the current
					// clipboard state.
					m_menuitemMolecule_paste.setEnabled(canPaste());
					m_popupmenuMolecule.show(m_glCanvas, iX, iY);
				}
			} else {
				if (selected.length > 1) {
					m_menuitemMultiple_group.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) > 0);
					// set visible if at least one atom is selected
					m_menuitemMultiple_createFragment.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) > 0);
					m_menuitemMultiple_addToFragment.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) > 0);
					// A new bond can be created if exactly two atoms are
					// selected
					m_menuitemMultiple_createBond.setVisible(selected.length == 2 && selected[0] instanceof EditableAtom && selected[1] instanceof EditableAtom);
					// Swapping is offered only for exactly two bonds that share at least one atom,
					// whichever ends match.
					m_menuitemMultiple_swapBonds.setVisible(selected.length == 2
						&& selected[0] instanceof EditableBond
						&& selected[1] instanceof EditableBond
						&& (((EditableBond) selected[0]).getAtom0() == ((EditableBond) selected[1]).getAtom0()
						|| ((EditableBond) selected[0]).getAtom0() == ((EditableBond) selected[1]).getAtom1()
						|| ((EditableBond) selected[0]).getAtom1() == ((EditableBond) selected[1]).getAtom0() || ((EditableBond) selected[0]).getAtom1() == ((EditableBond) selected[1])
						.getAtom1()));
					// Merge needs two terminal atoms (one bond each) that isConnectedTo does not
					// report as connected.
					m_menuitemMultiple_merge.setVisible(selected.length == 2 && selected[0] instanceof EditableAtom && selected[1] instanceof EditableAtom && ((EditableAtom)selected[0]).getBondCount()==1 && ((EditableAtom)selected[1]).getBondCount()==1 && !((EditableAtom)selected[0]).isConnectedTo((EditableAtom)selected[1], false, true));

					m_menuMultiple_ring.setVisible(selected.length > 2
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					// Chair, boat and twist need exactly six selected items, all atoms; the ring
					// menu itself appears for any all-atom selection of three or more.
					m_menuitemMultipleRing_chair.setEnabled(selected.length == 6
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					m_menuitemMultipleRing_boat.setEnabled(selected.length == 6
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					m_menuitemMultipleRing_twist.setEnabled(selected.length == 6
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					// When exactly two items are selected and both are bonds, the casts below are
					// valid. Because && short-circuits, the casts are never reached for other
					// selections.
					m_menuitemMultiple_mergeBond.setVisible(selected.length == 2 && m_selectionManager.getNumberOfSelected(EditableBond.class) == 2 && !((EditableAtom)((EditableBond) selected[0]).getAtom0()).isConnectedTo((EditableAtom)((EditableBond) selected[1]).getAtom0(), false, true));
					m_menuitemMultiple_mergeBondFlipped.setVisible(selected.length == 2 && m_selectionManager.getNumberOfSelected(EditableBond.class) == 2 && !((EditableAtom)((EditableBond) selected[0]).getAtom0()).isConnectedTo((EditableAtom)((EditableBond) selected[1]).getAtom0(), false, true));
					m_menuitemMultiple_mergeOverlapping.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) >=2);

					m_menuitemMultiple_makeRing.setVisible(selected.length > 2
						&& selected.length == m_selectionManager.getNumberOfSelected(EditableAtom.class));
					m_menuitemMultiple_addAtCenter.setVisible(m_selectionManager.getNumberOfSelected(EditableAtom.class) > 1);

					// Check for the two selected bonds to change the bond angel

					m_menuitemMultiple_changeBondAngle.setVisible(m_selectionManager.getNumberOfSelected(Bond.class) == 2 && Molecule.getSharedAtom((Bond)m_selectionManager.getSelected(Bond.class)[0], (Bond)m_selectionManager.getSelected(Bond.class)[1]) != null);
					m_menuitemMultiple_changeTorsion.setVisible(m_selectionManager.getNumberOfSelected(Bond.class) == 1 || 
							 m_selectionManager.getNumberOfSelected(Bond.class) == 3);

					m_menuitemMultiple_bondAngleConstraint.setVisible(selected.length == 2
						&& selected[0] instanceof EditableBond
						&& selected[1] instanceof EditableBond
						&& (((EditableBond) selected[0]).getAtom0() == ((EditableBond) selected[1]).getAtom0()
						|| ((EditableBond) selected[0]).getAtom0() == ((EditableBond) selected[1]).getAtom1()
						|| ((EditableBond) selected[0]).getAtom1() == ((EditableBond) selected[1]).getAtom0() || ((EditableBond) selected[0]).getAtom1() == ((EditableBond) selected[1])
						.getAtom1()));
					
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


					m_menuitemMultiple_copy.setEnabled(canCopy());
					// Single-atom items are hidden for multiple selections; the single-atom branch
					// below does not show them again, apart from addSubstituteWith.
					m_menuAtom_addSubstituteWith.setVisible(false);
					m_menuitemAtom_connectAtom.setVisible(false);
					m_menuitemAtom_createFragment.setVisible(false);
					m_menuAtom_addToFragment.setVisible(false);
					m_menuAtomMultiple_addSubstituteWith.setVisible(false);
					m_menuitemAtomMultiple_connectAtom.setVisible(false);
					// substitution is offered for two or three terminal atoms
					if ((selected.length >= 2) && (selected.length <= 3)) {
						// Every selected item must be an atom with exactly one bond. The first
						// bond, or any item with two or more bonds, hides the menu and stops the
						// loop.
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
					// Only group, fragment and constraint selections show their own popup here.
					// The atom and multiple-selection paths only prepare items, and every path
					// then reaches super.initPopupMenu.
					if(selected[0] instanceof EditableGroup) {
						m_popupmenuGroup.show(m_glCanvas, iX, iY);
					} else if(selected[0] instanceof EditableFragment) {
						m_popupmenuFragment.show(m_glCanvas, iX, iY);
					} else if(selected[0] instanceof Constraint) {
						m_popupmenuHelper.show(m_glCanvas, iX, iY);
					} else if(selected[0] instanceof EditableAtom) {
						m_menuAtom_addSubstituteWith.setVisible(((EditableAtom) selected[0]).getBondCount() == 1);
						m_menuitemAtom_paste.setEnabled(canPaste());
						// chiral center ?
						m_menuitemAtom_invertChiralCenter.setVisible(((EditableAtom) selected[0]).getStereoInfo().equals("R") || ((EditableAtom) selected[0]).getStereoInfo().equals("S"));
					}
				}
			}
			// hide all fragment menu items; fragment modi shows the fitting ones again
			m_menuitemMultiple_createFragmentLeftRight.setVisible(false);
			// These are reset on every call so that items from an earlier selection do not stay
			// visible. initPopupMenuForFragmentModi must run after this reset, because it shows
			// the matching items again.
			m_menuitemMultiple_createFragmentSmall.setVisible(false);
			m_menuitemMultiple_createFragmentBig.setVisible(false);
			m_menuitemMultiple_createFragmentForDirection.setVisible(false);
			m_menuitemMultiple_createFragmentFromTo.setVisible(false);
			
			m_menuitemBond_createFragmentLeftRight.setVisible(false);
			m_menuitemBond_createFragmentSmall.setVisible(false);
			m_menuitemBond_createFragmentBig.setVisible(false);
			m_menuitemBond_createFragmentForDirection.setVisible(false);
			m_menuitemBond_createFragmentFromTo.setVisible(false);
				
			if (CbConfiguration.isFragmentModi) {
				// show fragment menu items matching the selection
				initPopupMenuForFragmentModi();
			}
			// The fragment-modi display item is hidden on every path.
			m_menuitemMultiple_displayFragmentModi.setVisible(false);
			
			// fragment menus are only enabled in fragment modi
			m_menuitemMultiple_createFragment.setEnabled(CbConfiguration.isFragmentModi);
			// Visibility is set per selection above; enabling depends only on fragment modi, so
			// these items can be visible but disabled.
			m_menuitemMultiple_addToFragment.setEnabled(CbConfiguration.isFragmentModi);
			m_menuAtom_addToFragment.setEnabled(CbConfiguration.isFragmentModi);
			
			super.initPopupMenu(iX, iY);
		}
	}

	/**
	 * init PopupMenu for molecule editing based on Fragment Modi in 
	 * de.zenrinia.cosmobasics.constants.CbConfiguration.
	 */
	public void initPopupMenuForFragmentModi() {

		// Only one-, two- and three-bond selections and a single atom change anything; any other
		// selection leaves every fragment item hidden by the caller.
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
			
			// Two bonds that share an atom allow only "for direction"; two disjoint bonds allow
			// only "from/to".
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
			
			if (((EditableBond)selected[0]).getAtom0() != ((EditableBond)selected[1]).getAtom0() &&
					((EditableBond)selected[0]).getAtom0() != ((EditableBond)selected[1]).getAtom1()) {
			
				// Bond 0's atom0 is not in bond 1. Direction is then enabled only when bond 0's
				// atom1 is in bond 1; bond 2 is not checked on this path.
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
				// Bond 0's atom0 is shared with bond 1 here. Direction is enabled only if that
				// same atom is also in bond 2, e.g. three bonds that all meet in one atom.
				m_menuitemMultiple_createFragmentForDirection.setEnabled(false);
				m_menuitemBond_createFragmentForDirection.setEnabled(false);
			} else {
				m_menuitemMultiple_createFragmentForDirection.setEnabled(true);
				m_menuitemBond_createFragmentForDirection.setEnabled(true);
			}
		
		// show fragment menus for single atom selection
		} else if (selected.length == 1 && selected[0] instanceof EditableAtom) {
			m_menuitemAtom_createFragment.setVisible(true);
			m_menuAtom_addToFragment.setVisible(true);
		}
		
	}

	/**
	 * Calls the base popup directly and skips this class's selection handling and its panel-type
	 * check.
	 */
	public void callSuperPopupMenu(int iX, int iY) {
		super.initPopupMenu(iX, iY);

	}
	
	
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
		// A null molecule, or one with no atoms and no bonds, leaves the camera unchanged.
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
		Selectable oAddedSelectables[] = m_molecule.saturate(atom);
		
		// doClick toggles the stereo R/S button and fires its actions, so a selected button ends
		// up deselected after saturation.
		if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected()) {
			MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
		}
		// Each new object is added to the view. An empty result means nothing could be added, and
		// checkHybridisation explains why.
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

		// The dialog is built once, on first use, and owned by the enclosing frame or dialog when
		// there is one; initDialog runs only on that first creation.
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
		
		if(atom.getElement().getNumber() == 1) {
			// The hydrogen message appears only once per atom; the flag is cleared after it is
			// shown.
			if(atom.isShowMessSaturateForHydroNotPossible()) {
				showMessage(COSMObuild.resBCbuild.getString("MESS_SATURATE_NOT_POSSIBLE_FOR_HYDROGEN"), COSMObuild.resBCbuild.getString("DT_SATURATE"));
				atom.setShowMessSaturateForHydroNotPossible(false);
			}
		} else if(atom.getHybridisation() - atom.getBondCount() < 0) {
			// Hybridisation minus bond count below zero means the atom already has more bonds than
			// its hybridisation allows, e.g. 3 - 4 = -1.
			showMessage(COSMObuild.resBCbuild.getString("MESS_SATURATE_NOT_POSSIBLE"), COSMObuild.resBCbuild.getString("DT_SATURATE"));
		} else if(atom.getHybridisation() < 1 || atom.getHybridisation() > 8) {
			// The order matters. The range 1..8 is checked only after the bond test, so
			// hybridisation 0 on an atom with one bond gives 0 - 1 = -1 and shows the "not
			// possible" message, not this one.
			showMessage(COSMObuild.resBCbuild.getString("MESS_PLEASE_SPECIFY_HYBRIDISATION"), COSMObuild.resBCbuild.getString("DT_SATURATE"));
		}
	}
}
