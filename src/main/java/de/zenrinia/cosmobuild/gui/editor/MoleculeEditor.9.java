package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.util.GuessBond;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import javax.swing.JOptionPane;

public class MoleculeEditor extends Editor3D implements
    EditablePanel,
    ActionListener,
    Restorable,
    KeyListener {

	protected EditableMolecule m_molecule;
	/**
	 * Cleared while a compound action runs. Actions that clear it save the old value and put it
	 * back afterwards, so nesting keeps working.
	 */
	public boolean restore = true;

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
		// The restore state is saved once, before anything changes. restore then stays false until
		// the tool is set up, so the nested calls add no states of their own.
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
		// Skips the null separator. Every group except the last must end with a null, or the index
		// runs past the array.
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
		// Reference bonds on bond0's second atom: one to a selected neighbour and one to an
		// unselected neighbour. A neighbour in a ring overrides an earlier pick, so the last ring
		// neighbour wins.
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
			// n0 is the cross product of the selected-side reference bond with bond0, the normal
			// of the plane they span. If the two bonds are parallel, flMag is 0 and the NaN that
			// results carries through to the angle.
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
			// Rounding can push the dot product of two unit normals just past 1, for example
			// 1.0000001, and acos would then give NaN, so it is clamped to [-1, 1].
			flAngle = (float) Math.acos(Math.min(
			    1.0f,
			    Math.max(-1.0f, n0x * n1x + n0y * n1y + n0z * n1z)));
		}
		// A NaN angle (parallel bonds, or no reference bond on one side) starts the tool at 0. The
		// smaller of the two groups is passed first and the larger second. On a tie, both
		// arguments are the current selection.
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
		// Every bond is taken off the view before guessBonds rebuilds the bond list. The old bond
		// objects would otherwise stay drawn.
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
		// One result is a new atom only. Four results mean result[0] is replaced by the three
		// objects that follow.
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
			// A non-empty result has exactly four entries: the old object first, then the three
			// that replace it.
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
		// Chair: opposite ring atoms 0 and 3 are folded by π/4 in opposite directions.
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
		// Boat: opposite ring atoms 0 and 3 are folded by π/4 in the same direction.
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
		// Twist-boat: two pairs of adjacent atoms are folded by π/7 with alternating signs.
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
				// d[i] is the length of the bond from atom i to the next atom, wrapping from the
				// last atom to the first, so the flattened ring keeps its bond lengths.
				float[] d = new float[atoms.length];
				for (int i = 0; i < atoms.length; i++)
					d[i] = atoms[i].getBondTo(
					    atoms[i < atoms.length - 1 ? i + 1 : 0])
					        .getLength();
				EditableMolecule.arrangePlanarRing(atoms, d);
				for (int i = 0; i < atoms.length; i++) {
					// Unlike actionPlanar, ring bonds are reset to -1f here as well.
					for (int j = 0; j < atoms[i].getBondCount(); j++)
						((EditableBond) atoms[i].getBond(j))
						        .setLength(-1f);
					((EditableAtom) atoms[i]).arrangeBonds(null);
				}
			}
			for (int i = 0; i < atoms.length; i++) {
				// angles is indexed by ring position and needs at least atoms.length entries. Its
				// sign follows the order returned by checkIfRingAndSort.
				if (angles[i] != 0f) {
					HashSet<BasicAtom> a = new HashSet<BasicAtom>();
					HashSet<BasicBond> b = new HashSet<BasicBond>();
					a.add(atoms[i == 0 ? atoms.length - 1 : i - 1]);
					a.add(atoms[i == atoms.length - 1 ? 0 : i + 1]);
					// Both ring neighbours are in the set before the traversal and are taken out
					// after it. The set is left with what hangs on atoms[i], and the neighbours
					// themselves are never moved.
					Molecule.traverse(atoms[i], a, b, false, true);
					a.remove(atoms[i == 0 ? atoms.length - 1 : i - 1]);
					a.remove(atoms[i == atoms.length - 1 ? 0 : i + 1]);
					// Each atom is shifted so the midpoint of the two ring neighbours sits at the
					// origin, rotated about the axis from the previous to the next neighbour, then
					// shifted back. The neighbours stay fixed, so the positions re-read for every
					// atom stay the same.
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
		// Only terminal atoms, with at most one bond, can be replaced. Otherwise null is returned
		// and no restore state is added.
		if (atom1.getBondCount() > 1) {
			return null;
		}

		addRestoreState();
		// The old value is saved rather than setting true again, so a caller that has already
		// cleared restore keeps it cleared.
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
		// Atom IDs are renumbered 1-based in list order after the fragment is added. For example,
		// three atoms get IDs 1, 2 and 3.
		for (int test = 0; test < clonedMolecule.getAtoms().size(); test++) {
			((BasicAtom) clonedMolecule.getAtoms().get(test))
			        .setID(test + 1);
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
		// Entries stay null for selected atoms without a matching connecting atom. connAtoms needs
		// at least length entries.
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
			// The center is the mean position. For atoms at x = 0 and x = 2, x becomes 1.
			x /= (float) atoms.length;
			y /= (float) atoms.length;
			z /= (float) atoms.length;
			for (int i = 0; i < atoms.length; i++) {
				// Scaling and rotation are applied with the center moved to the origin, then the
				// atom is moved back.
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
		// doClick is used rather than setSelected so the button's listeners run before the bonds
		// are replaced.
		if (MainToolbar.getToolbar().getM_togglebuttonStereoRS_info()
		        .isSelected())
			MainToolbar.getToolbar().getM_togglebuttonStereoRS_info()
			        .doClick();
		while (m_molecule.getBondCount() > 0) {
			// The view object is removed before the model bond. After removeBond, getBond(0)
			// already returns the next bond.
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
		// If guessing failed, the dialog has been shown, sdfTempFile is still null and the
		// molecule is left unchanged.
		if (sdfTempFile != null) {
			EditableMolecule em = getMolecule().guessBondOrder(sdfTempFile);
			for(int i=0;i<em.getBondCount();i++) {
				BasicBond hasBond = getMolecule().hasBond(em.getBond(i));
				if(hasBond == null) {
					// The new bond is built from atoms looked up by ID in the current molecule, so
					// em must use the same atom IDs.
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
			// Bonds added above are in em and so are kept. Only bonds that em lacks are removed.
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
		// The restore state is added even when the stand-alone message is shown instead.
		if (COSMObuild.isStandAlone())
			JOptionPane.showMessageDialog(
			    this,
			    COSMObuild.resBCbuild
			            .getString("MESS_NOT_POSSIBLE_IN_STAND_ALONE"),
			    COSMObuild.resBCbuild.getString("DT_OPTIMIZE"),
			    JOptionPane.INFORMATION_MESSAGE);
		else
			fireChangeEvent(2);
	}

}
