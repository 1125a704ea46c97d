package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableFragment;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Editor for one EditableMolecule that turns atom selections into fragments, which are kept as
 * residues keyed by number, and into groups. Most edits save a restore state first so they can be
 * undone.
 */
public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {

    protected JMenuItem m_menuitemMultiple_displayFragmentModi;
    protected EditableMolecule m_molecule;
    private static int FRAGMENT_SMALL_INDEX = 1;
    private static int FRAGMENT_BIG_INDEX = 2;
    private Selectable[] selectedFragment_0;
    private Selectable[] selectedFragment_1;

    private void fragmentsLeftRight(Selectable selectables[], boolean isFromTo) {

        // Both results are cleared first. If the method returns early below, they stay null.
        selectedFragment_0 = null;
        selectedFragment_1 = null;

        Selectable[] selectedAtoms = m_selectionManager.getSelected(EditableAtom.class);
        Selectable[] selectedBonds = m_selectionManager.getSelected(EditableBond.class);

        HashSet<BasicAtom> visibleAtomsOnCanvas = new HashSet<BasicAtom>();
        for (int cnt = 0; cnt < m_molecule.getAtomCount(); cnt++) {
            visibleAtomsOnCanvas.add(m_molecule.getAtom(cnt));
        }

        Bond[] bonds;
        // With one selected bond, a neighbouring bond is picked at each end. It is the first bond
        // at that atom that is not the selected one, and the three are sorted into a chain.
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

                // Both bond sets start out holding bonds[1], the split bond, and each side is
                // traversed from its own end of it.
                bonds0.add(bonds[1]);
                bonds1.add(bonds[1]);
                Molecule.traverse((Atom) bonds[1].getAtom0(), visibleAtomsOnCanvas, atoms0, bonds0, false, true);
                Molecule.traverse((Atom) bonds[1].getAtom1(), visibleAtomsOnCanvas, atoms1, bonds1, false, true);

                // This swap ensures atoms0 always holds the smaller side. bonds[0] and bonds[2]
                // are swapped along with it, and fSwapped records that the swap happened.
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

                // From-to mode with two bonds traverses from each end of the first bond, limited
                // by selBonds. IS_FRAGMENT_WITH_RIGHT_DIRECTION is a static flag, so it is reset
                // before each run. A side that does not set it is emptied.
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

                    // The start atom is the atom of bonds[0] that it shares with bonds[1]. If they
                    // share none, atom1 of bonds[0] is used.
                    if (bonds[0].getAtom0() == bonds[1].getAtom0() || bonds[0].getAtom0() == bonds[1].getAtom1()) {
                        iterateAtom = (Atom) bonds[0].getAtom0();
                    } else {
                        iterateAtom = (Atom) bonds[0].getAtom1();
                    }

                    Molecule.traverseDirection(iterateAtom, visibleAtomsOnCanvas, atoms0, bonds0, selBonds, this.maximizable, this.isSelected);
                }

            }

        } else {

            // When atoms are selected, they alone form the first fragment, and the second stays
            // empty.
            for (Selectable selected : selectedAtoms) {
                atoms0.add((EditableAtom) selected);
            }

        }

        // Equal sizes and the same first atom mean both traversals are taken to have reached the
        // same atoms. The second set is dropped so those atoms do not end up in two fragments.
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

    /**
     * Creates a fragment for each side. An empty side still creates an empty residue.
     */
    public void locateFragmentsLeftRight(Selectable selectables[]) {

        fragmentsLeftRight(selectables, false);

        actionFragment(selectedFragment_0);
        actionFragment(selectedFragment_1);

    }

    /**
     * FRAGMENT_SMALL_INDEX keeps the smaller side, and any other index keeps the larger one. When
     * the sizes are equal, both branches pick selectedFragment_1.
     */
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

    /**
     * This needs the traversal to have produced both arrays. If both sides have atoms, the user
     * chooses; otherwise only the sides that have atoms become fragments.
     */
    public void locateFragmentsFromTo(Selectable selectables[]) {

        fragmentsLeftRight(selectables, true);

        if (selectedFragment_0.length > 0 && selectedFragment_1.length > 0) {

            String msg = "Two fragments was founded!\n\n"
                    + "- Fragment_A with " + selectedFragment_0.length
                    + " atoms,\n"
                    + "- Fragment_B with " + selectedFragment_1.length
                    + " atoms." + "\n\nChoose fragments to create!" + "\n\n";

            int userOption = JOptionPane.showOptionDialog(null, msg, "Create Fragments Dialog", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Fragment_A", "Fragment_B", "Create both fragments"}, "Fragment_B");

            // The three buttons map to YES (A), NO (B) and CANCEL (both). Closing the dialog
            // returns CLOSED_OPTION and creates nothing.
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

    /**
     * Fragments are created as a side effect, and this always returns null.
     */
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

    /**
     * The new residue number is the highest existing key plus one, or 1 if there are none. For
     * example, keys 1, 2 and 5 give 6. Selectables that are not atoms are skipped.
     */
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

        // The residue is registered under its number before the fragment is shown and selected, so
        // the menu reset that follows sees it.
        m_molecule.getResidues().put(mf.getResidueNumber(), mf);

        addObject(fragment);
        select(fragment);

        resetAllFragmentsMenuItem();

        flashFragmentModi();

        return fragment;
    }

    /**
     * Rebuilds a fragment with a given number and color instead of choosing new ones. It is used
     * to restore a fragment after an atom is removed, and it replaces any residue stored under
     * that number.
     */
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

    /**
     * Fires the item's action twice. A toggling display mode ends where it started but is
     * re-applied to the changed fragments.
     */
    private void flashFragmentModi() {

        m_menuitemMultiple_displayFragmentModi.doClick();
        m_menuitemMultiple_displayFragmentModi.doClick();

    }

    /**
     * The index must be an existing residue key, because its name and color are read straight from
     * the entry. The fragment object here only carries the selection and is not added to the
     * scene.
     */
    public void actionAddToFragment(Selectable[] selectables, Integer index) {
        FragmentMolecule mf = m_molecule.getResidues().get(index);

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

        // Acts only if fragmentIndex is a residue key. It rebuilds an EditableFragment from that
        // residue's atoms and dissolves it.
        Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();
        int cntTest = 0;

        while (iter.hasNext()) {
            int fragResNr = iter.next();

            if (fragResNr == fragmentIndex) {
                FragmentMolecule mf = m_molecule.getResidues().get(fragmentIndex);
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

    /**
     * Saves the restore state before anything changes, so undo brings the fragment back.
     */
    public void actionUnfragment(EditableFragment fragment) {
        addRestoreState();

        m_molecule.getResidues().remove(fragment.getFragmentNumber());

        // Members that are not atoms are skipped by catching ClassCastException. Atoms lose their
        // fragment color and get residue number -1.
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

        // Members go back into the scene as separate, unselected objects before the fragment
        // container is removed.
        for (Renderable r : fragment) {

            addObject(r);

            ((Selectable) r).setSelected(false);

        }

        this.removeObject(fragment);

        resetAllFragmentsMenuItem();

        this.deselect();

    }

    /**
     * A fragment with one atom is simply dissolved. Otherwise the other atoms, matched by ID, are
     * collected, along with the color and residue number they carry. The fragment is then
     * dissolved and rebuilt from them under the same number and color.
     */
    public void actionRemoveAtomFromFragment(EditableFragment fragment, EditableAtom atomToRemove) {

        Color oldColor = null;
        int oldResidueSequenceNumber = -1;

        if (fragment.size() == 1) {

            actionUnfragment(fragment);

        } else {

            // The array holds one slot fewer than the fragment, which assumes atomToRemove is a
            // member.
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

    /**
     * Moves each selected atom, and each of its bonds, from the scene into a new group. The
     * contains check adds a bond shared by two selected atoms only once.
     */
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

    /**
     * Puts members back into the scene unselected, then removes the group container.
     */
    public void actionUngroup(EditableGroup group) {
        addRestoreState();

        for (Renderable r : group) {

            this.addObject(r);

            ((Selectable) r).setSelected(false);

        }

        this.removeObject(group);
        this.deselect();

    }

    /**
     * Returns whatever bond.setLength reports. The restore state is saved first so the change can
     * be undone.
     */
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
}
