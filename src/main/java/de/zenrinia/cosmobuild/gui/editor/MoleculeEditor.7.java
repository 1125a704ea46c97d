package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableFragment;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.camera.CameraEditChemist;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Most actions save a restore state before they change the molecule, so restore() can undo them.
 */
public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {

	private static String ITEM_ATTACH_INVERSE = "Attach inverse";

  
	protected EditableMolecule m_molecule;
	
	public boolean restore = true;

	public void actionCenterMolecule() {
		addRestoreState();
		
		float[] pos = m_molecule.center();
		
		if(m_molecule.getPeriodicity() != null) {
			
			Point3Df centerOfPeriodicBox = new Point3Df(0f, 0f, 0f);
			m_molecule.translate(centerOfPeriodicBox.getX(), centerOfPeriodicBox.getY(), centerOfPeriodicBox.getZ());
			
			if(unityCell != null) {
				// The box centre is half the sum of the cell vectors along the periodic axes. For
				// example, A=(4,0,0) and B=(0,6,0) give (2,3,0). Without a unit cell the centre
				// stays at the origin.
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
			
			// The camera is fitted first and then centred on the box centre.
			fitCamera();
			((CameraEditChemist)(m_glCore.getCamera())).setCenter(centerOfPeriodicBox.getX(), centerOfPeriodicBox.getY(), centerOfPeriodicBox.getZ());

		} else {
	
			// The bounding boxes get the same shift as center() gave the atoms, so they stay on
			// them.
			for(int i = 0; i < m_selectionManager.getSelectables().length; i++) 
				if(m_selectionManager.getSelectables()[i] instanceof EditableGroup)
					((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().translate(-pos[0], -pos[1], -pos[2]);

			fitCamera();
		}
	}
	
	public void actionGuessDihedralAngle(EditableBond bond) {
		addRestoreState();

		// doClick is used so the toggle's own action handlers run when it is switched off.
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
			// This rolls back to the state saved when the method began.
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
					// Vertex 3 is read as an object's right x edge and vertex 0 (132) as its left
					// edge. maxX starts at 0, so objects lying wholly at negative x leave it at 0.
					if(((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3] > maxX)
						maxX = ((EditableGroup)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3];
				} else if(m_selectionManager.getSelectables()[i] instanceof EditableAtom) {
					if(((EditableAtom)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3] > maxX)
						maxX = ((EditableAtom)m_selectionManager.getSelectables()[i]).getBoundingBox().getVertices()[3];
				}
			}
			
			// The group is pushed right until its left edge meets maxX. For example, maxX 5 and
			// left edge 2 give a shift of 3. translate returns the group used from here on.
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

		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 8);
		
		addObject(group);
		InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 9);
		
		// select the added group
		select(group);
	}
	
  /**
   * Copies the atoms and bonds of m into cloned. It saves no restore state and adds nothing to the
   * display. A failure is logged and cloned is returned as far as it was filled.
   */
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
				
				// At 1500 or more selectables the side-by-side placement is skipped and the
				// molecule keeps its own coordinates.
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
			
			// The incoming charge replaces the editor molecule's charge; it is not added to it.
			m_molecule.setCharge(m.getCharge());
			
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 8);

			for(int i = 0; i < m.getAtomCount(); i++) {
				m_molecule.addAtom(m.getAtom(i));
				
				if(fUnsetConnectAtom)
					((EditableAtom)m.getAtom(i)).setConnectAtom(false);
				
				// The current count already includes atoms added earlier in this loop. Once the
				// sum passes 500, each new atom gets custom render style 3 and each bond (243)
				// style 2.
				if(m_molecule.getAtomCount() + m.getAtomCount() > 500) {
					((Atom)m.getAtom(i)).setUseCustomRenderStyle(true);
					((Atom)m.getAtom(i)).setRenderStyle(3);
				}
				
				// Only the last atom is added with true, and only when the molecule has no bonds.
				// Otherwise the last bond carries true, so each call passes true exactly once.
				if(i < m.getAtomCount() - 1 && m.getBondCount() > 0)
					addObject((Renderable)m.getAtom(i), false);
				else
					addObject((Renderable)m.getAtom(i), true);
			}
			
			for(int i = 0; i < m.getBondCount(); i++) {
				m_molecule.addBond(m.getBond(i));
				
				if(m_molecule.getAtomCount() + m.getAtomCount() > 500) {
					((Bond)m.getBond(i)).setUseCustomRenderStyle(true);
					((Bond)m.getBond(i)).setRenderStyle(2);
				}
				
				if(i < m.getBondCount() - 1)
					addObject((Renderable)m.getBond(i), false);
				else
					addObject((Renderable)m.getBond(i), true);
			}

			int cntTest = 0;

			
			/* Add all fragments */
                Iterator<Integer> iter = m.getResidues().keySet().iterator();
                while(iter.hasNext()) {
					int fragResNr = (Integer)iter.next();
					String fragResName = ((BasicMolecule) m.getResidues().get(fragResNr)).getResidueName();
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
	                                        // display and the fragment is added as one object
	                                        // (280).
	                                        if(CbConfiguration.isFragmentModi){
	                                            removeObject(ea);
	                                        }
						}
					}
					// The residue is stored under its own residue number, not under the map key it
					// was found with.
					m_molecule.getResidues().put(mf.getResidueNumber(), mf);

                    if(CbConfiguration.isFragmentModi){
                        addObject(fragment);
                        cntTest++;
                    }
				}
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 9);
	
			// The camera is fitted only when the editor was empty before this call.
			if(!hasAlreadyAtoms)
				fitCamera();
			
			fireChangeEvent(1);
			
		} catch(Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public void actionCleanUp() {
		addRestoreState();
		
		for(int i = 0; i < m_molecule.getAtomCount(); i++) {
			// Ring atoms keep their bond arrangement.
			if(!((Atom)m_molecule.getAtom(i)).isRing(false, true))
				((EditableAtom)m_molecule.getAtom(i)).arrangeBonds(null);
		}
		
		for(int i = 0; i < m_molecule.getBondCount(); i++)
			((EditableBond)m_molecule.getBond(i)).setLength(-1f);
			
		// If any dihedral guess fails, restore() undoes the whole clean-up, but the camera is
		// still fitted.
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
			// The menu item's name is the file path, and its text (341) chooses the inverse order.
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

			// Inverse reverses the selection: [a,b,c] becomes [c,b,a]. Every selected entry must
			// be an EditableAtom or the cast fails.
			int indexSelectedAtom = m_selectionManager.getSelected().length - 1;
			for(int cnt = 0; cnt < m_selectionManager.getSelected().length; cnt++) {
				arrSelectedAtoms[indexSelectedAtom] = (EditableAtom) m_selectionManager.getSelected()[cnt];
				indexSelectedAtom--;
			}
		} else
			for(int cnt = 0; cnt < m_selectionManager.getSelected().length; cnt++)
				arrSelectedAtoms[cnt] = (EditableAtom) m_selectionManager.getSelected()[cnt];

		// Exactly two selected atoms take the double-connected path; any other count takes the
		// multiple path.
		if(m_selectionManager.getSelected().length == 2) {

			arrBonds = actionReplaceFragmentDoubleConnected(arrSelectedAtoms, myFragment, m_selectionManager.getSelected().length);

		} else
			arrBonds = actionReplaceFragmentMultipleConnected(arrSelectedAtoms, myFragment, m_selectionManager.getSelected().length);

		actionCenterMolecule();
		
	}
	
	/**
	 * Matches by atom ID and keeps the selection order. Selectables with no ID in the clone are
	 * dropped.
	 */
	private Selectable[] getClonedSelected(Selectable[] m_selectables, EditableMolecule clonedMolecule) {
        ArrayList<Selectable> selected = new ArrayList<Selectable>();
        for(int s = 0; s < m_selectables.length; s++) {
            for (int i = 0; i < clonedMolecule.getAtoms().size(); i++) {
                if(((EditableAtom)m_selectables[s]).getID() == ((BasicAtom)clonedMolecule.getAtoms().get(i )).getID()){
                    selected.add((Selectable) clonedMolecule.getAtoms().get(i));
                }
            }
        }
        return (Selectable[]) selected.toArray(new Selectable[selected.size()]);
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
	
    /**
     * The result has one slot per connection atom, filled by each cloned atom's connected-atom
     * index. Slots never matched stay null, a repeated index keeps the last atom, and an index
     * outside the list throws IndexOutOfBoundsException.
     */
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

    /**
     * The index written here is the list position, and the three-argument getClonedSelected reads
     * it back as the slot number. The list order therefore fixes the slot order.
     */
    private void indicateAllConnectedAtomsForMolecule(List<EditableAtom> listConnAtoms) {
        for(int i = 0; i < listConnAtoms.size(); i++) {
            for(int k = 0; k < m_molecule.getAtomCount(); k++) {
                if(m_molecule.getAtom(k).getID() == ((EditableAtom)listConnAtoms.get(i)).getID()) {
                    m_molecule.getAtom(k).setConnectedAtomForLibraryTool(true);
                    m_molecule.getAtom(k).setConnectedAtomIndex(i);
                }
            }
        }
	}
}
