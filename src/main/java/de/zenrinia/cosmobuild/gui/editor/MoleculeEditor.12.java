package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Molecule editor with context popups for atoms, bonds, multiple selections, groups, fragments,
 * the whole molecule and the paint tool. The popup contents are assembled in initBuildMenus, and
 * the editor itself is the ActionListener of every item it creates there.
 */
public class MoleculeEditor extends Editor3D implements
		EditablePanel, ActionListener, Restorable, KeyListener {
			
	
	
	//menu items
	protected JPopupMenu m_popupmenuGroup;		
	protected JPopupMenu m_popupmenuFragment;	
	protected JPopupMenu m_popupmenuMolecule;
	protected JPopupMenu m_popupmenuPaint;
	
	
	/**
	 * Each item belongs to one popup. An action shared by several popups, such as Delete or the
	 * fragment creation items, gets one field per popup.
	 */
	protected JMenuItem
		m_menuitemMultiple_createFragmentSmall,
		m_menuitemMultiple_createFragmentBig,
		m_menuitemMultiple_createFragmentFromTo,
		m_menuitemMultiple_createFragmentForDirection,
		m_menuitemMultiple_createFragmentLeftRight,
		m_menuitemMultiple_displayFragmentModi,
		m_menuitemMultiple_changeBondAngle,
		m_menuitemMultiple_changeTorsion,
		m_menuitemMultiple_bondAngleConstraint,
		m_menuitemMultiple_torsionConstraint,
		m_menuitemMultiple_group,
		m_menuitemMultiple_createBond,
		m_menuitemMultiple_swapBonds,
		m_menuitemMultiple_merge,
		m_menuitemMultiple_mergeBond,
		m_menuitemMultiple_mergeBondFlipped,
		m_menuitemMultiple_mergeOverlapping,		
		m_menuitemMultiple_makeRing,
		m_menuitemMultiple_addAtCenter,
		m_menuitemMultiple_delete,
		m_menuitemMultiple_copy,
		m_menuitemMultiple_cut,		
		m_menuitemGroup_ungroup,
		m_menuitemGroup_delete,
		m_menuitemGroup_translate,
		m_menuitemGroup_rotate,
		m_menuitemGroup_scale,
		m_menuitemMultiple_createFragment,
		m_menuitemFragment_unfragment,
		m_menuitemFragment_delete,		
		m_menuitemBond_createFragmentSmall,
		m_menuitemBond_createFragmentBig,
		m_menuitemBond_createFragmentFromTo,
		m_menuitemBond_createFragmentForDirection,
		m_menuitemBond_createFragmentLeftRight,		
		m_menuitemBond_changeTorsion,		
		m_menuitemBond_torsionConstraint,
		m_menuitemBond_distanceConstraint,
		m_menuitemBond_guessLength,
		m_menuitemBond_guessDihedralAngle,
		m_menuitemBond_addAtCenter,
		m_menuitemBond_delete,		
		m_menuitemAtom_createFragment,
		m_menuitemAtom_selectPartners,
		m_menuitemAtom_arrange,
		m_menuitemAtom_saturate,
		m_menuitemAtom_invertChiralCenter,
		m_menuitemAtom_connectAtom,
		m_menuitemAtom_paste,
		m_menuitemAtom_copy,
		m_menuitemAtom_cut,
		m_menuitemAtom_delete,
		m_menuitemPaint_select,
		m_menuitemMolecule_center,
		m_menuitemMolecule_saturateAll,
		m_menuitemMolecule_cleanUp,
		m_menuitemMolecule_guessBonds,
		m_menuitemMolecule_name,
		m_menuitemMolecule_fragName,
		m_menuitemMolecule_noConnectAtom,
		m_menuitemMolecule_selectAll,
		m_menuitemMolecule_paste;
	
	/**
	 * Only m_menuMultiple_ring receives entries in initBuildMenus. The other submenus are added to
	 * their popups while still empty.
	 */
	protected JMenu
		m_menuAtom_addSubstituteWith,
		m_menuAtom_changeElement,
		m_menuAtom_coordinate,
		m_menuAtom_addToFragment,
        m_menuitemMultiple_addToFragment,
		m_menuPaint_changeElement,
		m_menuPaint_changeHybridisation,
		m_menuMolecule_addAtom,
		m_menuMolecule_addFragment,
        m_menuMultiple_ring,
        m_menuAtomMultiple_addSubstituteWith;
	
	/**
	 * Builds the build-mode popups in three passes: create every item, register this editor as its
	 * listener, then add it to its popup. The later passes dereference the fields the first pass
	 * sets, so the passes cannot be reordered and no item may be dropped from the first pass
	 * alone. Entries appear in the order of the add calls, and separators split them into groups.
	 */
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
		// This is the ring conformation submenu. Its five entries are created next and added to it
		// after the listeners are registered.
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
		// Despite the menuitem prefix, this is a JMenu, so it appears as a submenu. It is created
		// empty here.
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
		// Copy, Cut, Delete, Paste and Select All take their labels from resBCbasics; every other
		// label comes from resBCbuild. Several popups each get their own Delete item with the same
		// text. A JMenuItem's action command defaults to its text, so a handler can tell these
		// items apart only by event source, not by command.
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
                // The item starts hidden, but it is still registered and added to the fragment
                // popup. Making it visible is enough to show it.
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
  				
  		// These use the same resource keys as the multiple-selection fragment items, but they must
  		// be separate instances. A Swing component added to a second menu is removed from the
  		// first.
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
        
        // Only the two bond scan/freeze items are disabled, and only when the program name matches
        // one of the two application names read from resBCbasics. The null check has to come first
        // because equals is called on the result of getPROGRAM(). The scan/freeze items for
        // multiple selections are not touched by this block and keep their enabled state.
        if(COSMObuild.getPROGRAM()!=null &&
              ( COSMObuild.getPROGRAM().equals(
                        COSMObuild.resBCbasics.getString(
                                "APPLICATION_NAME_COSMOTHERMX")) ||
                        COSMObuild.getPROGRAM().equals(
                                COSMObuild.resBCbasics.getString(
                                        "APPLICATION_NAME_COSMOCONFX")))) {
            // This block must stay after both items are constructed just above; if it ran earlier,
            // setEnabled would be called on null.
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
                // Both link-atom items start hidden in the same way, yet they are registered and
                // placed in the atom and multiple-selection popups.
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
                // Hidden like the link-atom items; it still sits in the molecule popup between the
                // two name items and Select All.
                m_menuitemMolecule_noConnectAtom.setVisible(false);
		m_menuitemMolecule_selectAll = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_SELECTALL"));
		m_menuitemMolecule_paste = new JMenuItem(
				COSMObuild.resBCbasics.getString("MI_PASTE"));
		
				
		// Every item reports to this editor. Register each one exactly once: a listener added
		// twice is called twice per click.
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
		// The flag is read once, when the menus are built. A later change to
		// CbConfiguration.isFragmentModi does not update this item. Of the five bond fragment
		// items, only LeftRight is gated by it; the other four stay enabled.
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

        // The atom, bond and multiple-selection popups are not created in this method, so they
        // must already exist when it runs, or every add below throws. The atom entries start with
        // a separator and are appended below whatever the atom popup already holds.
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
		
		// Unlike the atom popup, the bond popup begins without a separator. The constraint items
		// come first, then the guesses, then the fragment and torsion actions.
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

		
		// The multiple-selection popup is filled in this order: constraints, geometry changes,
		// substitution and rings, bond and merge operations, fragment creation, grouping, and last
		// the clipboard and delete actions.
		m_popupmenuMultiple.add(m_menuitemMultiple_bondAngleConstraint);
		m_popupmenuMultiple.add(m_menuitemMultiple_torsionConstraint);
		m_popupmenuMultiple.addSeparator();
		m_popupmenuMultiple.add(m_menuitemMultiple_changeBondAngle);
		m_popupmenuMultiple.add(m_menuitemMultiple_changeTorsion);
		m_popupmenuMultiple.addSeparator();
        m_popupmenuMultiple.add(m_menuAtomMultiple_addSubstituteWith);
		m_popupmenuMultiple.add(m_menuitemAtomMultiple_connectAtom);
        m_popupmenuMultiple.add(m_menuMultiple_ring);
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
  		
  		// This is the same one-time read of isFragmentModi. It gates only createFragment and
  		// addToFragment; the five createFragment variants added just above stay enabled whatever
  		// the flag says.
  		m_menuitemMultiple_createFragment.setEnabled(
  				CbConfiguration.isFragmentModi?true:false);
  		m_menuitemMultiple_addToFragment.setEnabled(
  				CbConfiguration.isFragmentModi?true:false);
		
		m_popupmenuMultiple.add(m_menuitemMultiple_group);
		m_popupmenuMultiple.addSeparator();
        m_popupmenuMultiple.add(m_menuitemMultiple_copy);
		m_popupmenuMultiple.add(m_menuitemMultiple_cut);
		m_popupmenuMultiple.add(m_menuitemMultiple_delete);			
	
		// The group popup lists Ungroup, the three transforms and Delete, in the order of these
		// calls.
		m_popupmenuGroup.add(m_menuitemGroup_ungroup);
		m_popupmenuGroup.add(m_menuitemGroup_translate);
		m_popupmenuGroup.add(m_menuitemGroup_rotate);
		m_popupmenuGroup.add(m_menuitemGroup_scale);
        m_popupmenuGroup.add(m_menuitemGroup_delete);

                m_popupmenuFragment.add(m_menuitemFragment_unfragment);
                m_popupmenuFragment.add(m_menuitemFragment_delete);
		
		// The paint popup holds the select-mode item plus two submenus, which are created empty
		// here.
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

}
