package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.DistanceConstraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableFragment;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.concrete.TorsionConstraint;
import de.zenrinia.cosmobuild.gui.AddPanel;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.AIMRenderer;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Iterator;

public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener
{
	protected EditableMolecule m_molecule;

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
		// The AIM renderer is added before its ACPs and critical points, and all of them before
		// the atoms, bonds and constraints.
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
			// The hydrogen-bond checker goes straight to the GL core instead of through addObject.
			m_glCore.addRenderable (molecule.getHbondChecker ());
		}

		// In fragment mode, each residue's atoms get the fragment colour and are moved from the
		// scene into one EditableFragment named after the residue.
		if (CbConfiguration.isFragmentModi)
		{
			Iterator<Integer> iter = molecule.getResidues ().keySet ().iterator ();
			while (iter.hasNext ())
			{
				int actResidueNo = iter.next ();
				EditableFragment fragment = new EditableFragment (((BasicMolecule) molecule.getResidues ().get (actResidueNo)).getResidueName ());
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
		// Events 8 and 9 are fired before and after the objects are added.
		InternalEventDispatcher.getInternalEventDispatcher ().fireEvent (this, 8);
		// add the objects to the core
		addToObject (molecule);

		if (molecule != null && molecule.getPeriodicity () != null)
		{
			// With a cell already present, updateUnityCell only copies the periodicity into it and
			// does not build a second cell.
			unityCell = new UnityCell ();
			updateUnityCell (molecule);
			addObject (unityCell);
		}

		InternalEventDispatcher.getInternalEventDispatcher ().fireEvent (this, 9);

		if (fireEvent) fireChangeEvent (0);
	}

	public UnityCell getUnityCell ()
	{
		return unityCell;
	}

	public void setUnityCell (UnityCell unityCell)
	{
		// The given cell is added to the scene only when no cell was set before.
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
		// A cell is built from the periodicity only when none exists yet; the data is copied in
		// below in either case.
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
			// A plain atom is wrapped in two steps: first as an Atom, then as an EditableAtom.
			if (!(m_molecule.getAtom (i) instanceof EditableAtom))
			{
				if (!(m_molecule.getAtom (i) instanceof Atom))
				{
					m_molecule.getAtoms ().set (m_molecule.getAtoms ().indexOf (m_molecule.getAtom (i)), new Atom ((BasicAtom) m_molecule.getAtom (i)));
				}
				// Atom IDs are 1-based and equal the list position plus one; e.g. ID 3 is stored
				// at index 2.
				m_molecule.getAtoms ().set (m_molecule.getAtom (i).getID () - 1, new EditableAtom (m_molecule.getAtom (i)));
			}

			// Here hasSelectable tells whether the object is already in the scene, so nothing is
			// added twice.
			if (!m_selectionManager.hasSelectable ((Atom) m_molecule.getAtom (i)))
			{
				addObject ((Atom) m_molecule.getAtom (i));
			}
		}
		// Atoms must be replaced before bonds, because new bonds look up their end atoms by ID and
		// must get the replaced instances.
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
		// The loop runs backwards and re-reads the selectables after each removal, so lower
		// indices stay valid while the array shrinks.
		for (int i = m_selectionManager.getSelectables ().length - 1; i >= 0; i--)
		{
			// Scene objects that are no longer atoms, bonds or constraints of the molecule are
			// removed; bonds are also dropped from the molecule.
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
		// The restore state is saved before anything changes, so undoing returns to the molecule
		// as it was before the new atom.
		addRestoreState ();

		// The stereo info toggle is switched off through doClick, so its listeners run as on a
		// user click.
		if (MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().isSelected ())
			MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().doClick ();

		final Selectable[] selected = m_selectionManager.getSelected ();
		EditableAtom atom;
		// A selected hydrogen with exactly one bond is reused as the new atom instead of adding a
		// second atom next to it.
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

			// In an empty molecule the first atom stays at the origin.
			if (m_molecule.getAtomCount () > 0)
			{
				// The atom is placed 10 units from the camera position against its direction, with
				// each axis jittered by a random offset in [-2, 2); e.g. camera at (0,0,20) with
				// direction (0,0,1) gives z in [8, 12).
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
				// The new bond is taken to be the last bond of the selected atom, so only the
				// bonds it had before are passed on; with no earlier bonds the array is empty.
				Bond[] oldBonds = new Bond[((EditableAtom) selected[0]).getBondCount () - 1];
				for (int i = 0; i < ((EditableAtom) selected[0]).getBondCount () - 1; i++)
				{
					oldBonds[i] = ((EditableAtom) selected[0]).getBond (i);
				}
				((EditableAtom) selected[0]).arrangeBonds (oldBonds);
			}

		}

		Selectable select_finally = atom;

		// Hybridisation 1 skips saturation, so the atom gets no added hydrogens.
		if (iHybridisation != 1)
		{
			atom.setNoBonds (AddPanel.getAddPanel ().getDefaultNoBonds ());
			final Selectable[] result = m_molecule.saturate (atom);
			// An empty result means nothing was added, and the hybridisation is checked instead.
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

		// The last hydrogen added by saturation is selected; without one, the new atom is
		// selected.
		select (select_finally);

	}

	public void actionDelete (Selectable[] selectables)
	{
		addRestoreState ();

		if (MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().isSelected ())
			MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().doClick ();

		// Atoms are taken out of their fragments before they leave the molecule.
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

		// The molecule is reset only when something was deleted.
		if (selectables.length > 0) m_molecule.resetMolecule (true);

		// The selectables are re-read after the deletions, and bonds that lost an end atom from
		// the scene are removed.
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

		// They are read again because the bond removals above change the list; helpers and
		// constraints that refer to a removed bond or atom are dropped.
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

		InternalEventDispatcher.getInternalEventDispatcher ().fireEvent (this, 2);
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
				int cntTest = 0;
				String menuName = "";
				while (iter.hasNext ())
				{
					int fragResNr = iter.next ();
					for (int k = 0; k < ((BasicMolecule) m_molecule.getResidues ().get (fragResNr)).getAtomCount (); k++)
					{

						// Atoms are matched by hashCode, not by equals.
						if (((Object) ((BasicMolecule) m_molecule.getResidues ().get (fragResNr)).getAtom (k)).hashCode () == ((EditableAtom) selectables[i]).hashCode ())
						{

							BasicAtom ba = ((BasicMolecule) m_molecule.getResidues ().get (fragResNr)).getAtom (k);
							((BasicMolecule) m_molecule.getResidues ().get (fragResNr)).removeAtom (ba);
						}

					}
				}

			}

		}

		// The fragment menu items are reset even when no atom was removed.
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
		// The restore state is saved before the bond is created, so undo removes it.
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
		// The bond must already contain its atoms; the restore state is saved first, so undo
		// removes it.
		addRestoreState ();

		if (MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().isSelected ())
			MainToolbar.getToolbar ().getM_togglebuttonStereoRS_info ().doClick ();

		m_molecule.addBond (bond);
		addObject (bond);
	}

}
