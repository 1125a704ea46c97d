package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableFragment;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.concrete.Session;
import de.zenrinia.cosmobuild.gui.AddPanel;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Editor for one EditableMolecule. It keeps separate context-menu items per selection kind
 * (multiple, group, fragment, bond, atom, whole molecule) and routes all of them through
 * actionPerformed.
 */
public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {

	//menu items for a multiple selection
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
	
	//menu items of groups
	protected JMenuItem m_menuitemGroup_ungroup;
	protected JMenuItem m_menuitemGroup_delete;
	protected JMenuItem m_menuitemGroup_translate;
	protected JMenuItem m_menuitemGroup_rotate;
	protected JMenuItem m_menuitemGroup_scale;
	protected JMenuItem m_menuitemMultiple_createFragment;
	
	//menu items of fragments
	protected JMenuItem m_menuitemFragment_unfragment;
	protected JMenuItem m_menuitemFragment_delete;
	
	//menu items of bonds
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
	
	//menu items of atoms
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
	protected JMenu m_menuAtom_addToFragment;
	protected JMenu m_menuitemMultiple_addToFragment;
	
	//menu items of the molecule
	protected JMenuItem m_menuitemMolecule_center;
	protected JMenuItem m_menuitemMolecule_saturateAll;
	protected JMenuItem m_menuitemMolecule_cleanUp;
	protected JMenuItem m_menuitemMolecule_guessBonds;
	protected JMenuItem m_menuitemMolecule_name;
	protected JMenuItem m_menuitemMolecule_fragName;
	protected JMenuItem m_menuitemMolecule_noConnectAtom;
	protected JMenuItem m_menuitemMolecule_selectAll;
	protected JMenuItem m_menuitemMolecule_paste;
	
	//menu items of atoms
	protected JMenuItem m_menuitemAtomMultiple_connectAtom;
	
	//menu items to handle ring modification
	protected JMenuItem m_menuitemMultipleRing_boat, m_menuitemMultipleRing_chair, m_menuitemMultipleRing_twist, m_menuitemMultipleRing_planar, m_menuitemMultipleRing_invert;
	
	//menu items of the fragment submenus
	protected ArrayList<JMenuItem> m_atomFragmentAddMenuItems;
	protected ArrayList<JMenuItem> m_atomFragmentChangeMenuItems;
	protected ArrayList<JMenuItem> m_atomFragmentCustomMenuItems;
	protected ArrayList<JMenuItem> m_moleculeFragmentAddMenuItems;
	
	/**
	 * The molecule shown in this editor. The name and fragment-name dialogs read and write it, and
	 * both names go into the window title.
	 */
	protected EditableMolecule m_molecule;
	
	
	
	/**
	 * Dispatches on the identity of the event source, and the first matching branch wins. The
	 * specific field comparisons come first, and the membership checks on lists and maps come
	 * last, so an item that is both a field and a list entry is handled as the field. A source
	 * matching nothing here is ignored after the superclass has seen it.
	 */
	public void actionPerformed(ActionEvent e){
		// The superclass handles the event first, then the stereo-info check, and only then this
		// dispatch. All three run for every event.
		super.actionPerformed(e);
		
		checkStereoInfoButton(e);

		//Group menu items
		if (e.getSource()==m_menuitemMultiple_group) {
			actionGroup(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemGroup_ungroup) {
			Selectable[] s = m_selectionManager.getSelected();
			// Ungroups only when the selection is exactly one group; any other selection does
			// nothing.
			if(s.length==1 && (s[0] instanceof EditableGroup)){
				actionUngroup((EditableGroup)s[0]);
			}
		} else if (e.getSource()==m_menuitemGroup_translate) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TRANSLATE, true);
		} else if (e.getSource()==m_menuitemGroup_rotate) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_ROTATE, true);
		} else if (e.getSource()==m_menuitemGroup_scale) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SCALE, true);
			
		// fragment menu items
		} else if (e.getSource()==m_menuitemMultiple_createFragment) {
			actionFragment(m_selectionManager.getSelected());
		} else if (e.getSource()==m_menuitemMultiple_addToFragment) {
			// JMenu extends JMenuItem, so the cast holds. The target fragment is looked up in the
			// map keyed by that item.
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
			// Unfragments only when exactly one fragment is selected.
			if(s.length==1 && (s[0] instanceof EditableFragment)){
				actionUnfragment((EditableFragment)s[0]);
			}
		} else if (e.getSource()==m_menuitemFragment_delete) {
			delete();
		} else if (e.getSource()==m_menuitemMultiple_createBond) {
			Selectable[] s = m_selectionManager.getSelected();
			// A bond is created only between exactly two selected atoms.
			if(s.length==2 && (s[0] instanceof EditableAtom) && (s[1] instanceof EditableAtom)){
				actionCreateBond((EditableAtom)s[0],(EditableAtom)s[1]);
			}
		} else if (e.getSource()==m_menuitemMultiple_swapBonds) {
			Selectable[] s = m_selectionManager.getSelected();
			// Swapping needs exactly two selected bonds.
			if(s.length==2 && (s[0] instanceof EditableBond) && (s[1] instanceof EditableBond)){
				actionSwapBonds((EditableBond)s[0],(EditableBond)s[1]);
			}
		} else if (e.getSource()==m_menuitemMultiple_merge) {
			Selectable[] s = m_selectionManager.getSelected();
			// Only the count is checked here, so both selected items are cast to atoms.
			if(s.length==2){
				actionMerge((EditableAtom)s[0],(EditableAtom)s[1]);
			}
		} else if (e.getSource()==m_menuitemMultiple_mergeBond || e.getSource()==m_menuitemMultiple_mergeBondFlipped) {
			Selectable[] s = m_selectionManager.getSelected();
			if(s.length==2){
				// The first argument is the bond that was not selected last and the second is the
				// last-selected one, so the selection order decides the roles. The flag is true
				// only for the flipped menu item.
				actionMergeBond(
					(EditableBond) ((m_selectionManager.getLastSelected()==s[0])?s[1]:s[0]),
					(EditableBond) ((m_selectionManager.getLastSelected()==s[1])?s[1]:s[0]),
					(e.getSource()==m_menuitemMultiple_mergeBondFlipped)
				);
			}
		} else if (e.getSource()==m_menuitemMultiple_mergeOverlapping) {
			Selectable[] s = m_selectionManager.getSelected();
			// Overlap merging takes the whole selection and needs at least two items.
			if(s.length>=2){
				actionMergeOverlapping(s);
			}
			
		//ring menu	
		} else if (e.getSource()==m_menuitemMultiple_makeRing) {
			Selectable[] s = m_selectionManager.getSelected();
			// Passes only when every selected item is an atom. An empty selection also passes,
			// since 0 equals 0.
			if(s.length==(m_selectionManager.getNumberOfSelected(EditableAtom.class))){
				actionMakeRing(s);
			}
		} else if (e.getSource()==m_menuitemMultipleRing_chair) {
			Selectable[] s = m_selectionManager.getSelected();
			// Chair, boat and twist need exactly six selected items, all of them atoms. The same
			// rule holds in the two branches below.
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
			// Planar and invert accept any number of selected items, as long as every one is an
			// atom.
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
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_BONDANGLE, true);
	
		} else if ((e.getSource()==m_menuitemMultiple_changeTorsion) || (e.getSource()==m_menuitemBond_changeTorsion)) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_TORSION, true);
			
		} else if (e.getSource()==m_menuitemMultiple_bondAngleConstraint) {
			// Reads the first two entries of the selection array as bonds, in array order. The
			// torsion constraint below reads the first three.
			actionAddBondAngleConstraint((EditableBond)m_selectionManager.getSelected()[0], (EditableBond)m_selectionManager.getSelected()[1], false);
		} else if (e.getSource()==m_menuitemMultiple_torsionConstraint) {
			actionAddTorsionConstraint((EditableBond)m_selectionManager.getSelected()[0], (EditableBond)m_selectionManager.getSelected()[1], (EditableBond)m_selectionManager.getSelected()[2], false);
		
			//Edit menu items
		} else if (e.getSource()==m_menuitemMultiple_displayFragmentModi) {
			// The label names what the next click will do. While fragment modi are shown, it reads
			// "show" after hiding them, and the reverse. The flag is a static in CbConfiguration,
			// so the toggle is global.
			if (CbConfiguration.isFragmentModi) {
				m_menuitemMultiple_displayFragmentModi.setText(COSMObuild.resBCbuild.getString("MI_SHOW_FRAGMENT_MODI"));
				CbConfiguration.isFragmentModi=false;
			} else {
				m_menuitemMultiple_displayFragmentModi.setText(COSMObuild.resBCbuild.getString("MI_HIDDEN_FRAGMENT_MODI"));
				CbConfiguration.isFragmentModi=true;
			}
			// Applies the flag only after it has been flipped, so the new state is what gets
			// passed.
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
			// With one or two atoms selected, only the first entry becomes the connect atom.
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[0]);
			} else if(m_selectionManager.getSelected().length==2 && m_selectionManager.getSelected()[0] instanceof EditableAtom && m_selectionManager.getSelected()[1] instanceof EditableAtom){
				actionSetConnectAtom((EditableAtom)m_selectionManager.getSelected()[0]);
			}
		} else if (e.getSource() == m_menuitemAtomMultiple_connectAtom) {
			// With two or three atoms selected, each one is set as a connect atom in
			// selection-array order.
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
			// The menu item's name holds the path of a fragment file, which is opened as its own
			// editable.
			Session.getSession().actionOpenEditable(new File(((JMenuItem)e.getSource()).getName()));
		} else if(e.getSource() instanceof JMenuItem && m_atomFragmentCustomMenuItems.contains((JMenuItem)e.getSource()) && m_selectionManager.getNumberOfSelected()==1 && m_selectionManager.getNumberOfSelected(EditableAtom.class) ==1){ 
			// The file and the atom are stored before the chooser opens, and this editor is passed
			// along to it.
			m_fileCustomConnect = new File(((JMenuItem)e.getSource()).getName());
			m_customConnectAtom1 = (EditableAtom)m_selectionManager.getSelected()[0];
			Session.getSession().actionOpenToChoose(this, m_fileCustomConnect);
			
		// coordination menu items
		} else if(e.getSource() instanceof JMenuItem && m_coordinationMenuItems.containsKey((JMenuItem)e.getSource())){
			if(m_selectionManager.getSelected().length==1 && m_selectionManager.getSelected()[0] instanceof EditableAtom){
				// The map value is the coordination number given to the selected atom.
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
			// Fires event 1 even when no single atom was selected and nothing changed.
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 1);
			
		} else if(e.getSource() instanceof JMenuItem && m_paintElementMenuItems.containsKey((JMenuItem)e.getSource())){
			// The menu item text is used as the element symbol for the add panel.
			AddPanel.getAddPanel().elementClicked(((JMenuItem)e.getSource()).getText());
			
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 1);
		} else if(e.getSource() instanceof JMenuItem && m_paintHybridisationMenuItems.containsKey((JMenuItem)e.getSource())){
			AddPanel.getAddPanel().setDefaultHybridisation(m_paintHybridisationMenuItems.get((JMenuItem)e.getSource()).intValue());
		} else if (e.getSource()==m_menuitemPaint_select) {
			BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT, true);

		} else if(e.getSource() instanceof JMenuItem && m_moleculeElementMenuItems.containsKey((JMenuItem)e.getSource())){
			AddPanel.getAddPanel().setSelectedElement(((JMenuItem)e.getSource()).getText());
			// Uses the element just set on the add panel, together with the panel's current
			// default hybridisation.
			actionNewAtom(((JMenuItem)e.getSource()).getText(), AddPanel.getAddPanel().getDefaultHybridisation(), false);
			
			// ADD MOLECULES 	
		} else if(e.getSource() instanceof JMenuItem && m_moleculeFragmentAddMenuItems.contains((JMenuItem)e.getSource())){
			// The item's name is the file path. The reader's result is cast to EditableMolecule.
			try {
				actionAddMolecule((EditableMolecule)ReaderFactory.getReaderFor(new File(((JMenuItem)e.getSource()).getName()), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents(), true);
			} catch (IOException x) {
				// On a read failure the error is shown in a dialog, and the status bar is set to
				// "failed" with progress 0.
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
			// A cancelled dialog returns null and leaves the name unchanged. The title is rebuilt
			// as "name / fragment name" either way.
			if (n!=null) m_molecule.setName(n);
			setTitle(m_molecule.getName() +" / "+ m_molecule.getFragmentName());
			
		} else if (e.getSource()==m_menuitemMolecule_fragName) {
			String n = JOptionPane.showInputDialog(this, COSMObuild.resBCbuild.getString("LAB_FRAGMENT_NAME")+":", m_molecule.getFragmentName());
			// The same null-on-cancel rule applies to the fragment name.
			if (n!=null) m_molecule.setFragmentName(n);
			setTitle(m_molecule.getName() +" / "+ m_molecule.getFragmentName());
			
		} else if (e.getSource()==m_menuitemMolecule_noConnectAtom) {
			// Passing null clears the connect atom. The cast fixes the static type of null for the
			// call.
			actionSetConnectAtom((EditableAtom)null);
		}
		
		

	}
	
}
