package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.processing.BasicProcessBar;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.properties.LibraryBuilderToolPropertiesPanel;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {
    private File m_fileSave;
    protected EditableMolecule m_molecule;
    private static String SUBSTITUTE_DEFAULT_NAME_BASIS = "basisMolecule";
    private static boolean SUBSTITUTE_WITH_DEFAULT_MUTATION = false;
    private ArrayList<String> resultMutationList = new ArrayList<String>();
    private ArrayList<EditableAtom> clonedSelected = null;
    private EditableMolecule[] clonedMoleculeList = null;

   private EditableMolecule clonedBasis = null;
   private EditableMolecule clonedMolecule = null;
   private String lastMoleculeName = "";

   private int mutationPartCounter = 0;
   private int mutationPartControler = 0;
   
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
    
    // This is a static field, so a non-empty name here also applies to later calls and to every
    // editor instance.
    if (!basicMoleculeName.equals("")) SUBSTITUTE_DEFAULT_NAME_BASIS = basicMoleculeName;
    
    // Slot 0 holds the basis molecule. Slots 1 to the number of connected atoms hold one molecule
    // per substitution depth.
    clonedMoleculeList = new EditableMolecule[listConnAtoms.size()+1];
        
    indicateAllConnectedAtomsForMolecule(listConnAtoms);
        
        try {
      clonedBasis = m_molecule.clone();
      clonedBasisMolecule = m_molecule.clone();
      clonedSelected = getClonedSelected(listConnAtoms, clonedBasisMolecule, true);
      m_fileSave = new File(strSaveIntoDirectory +File.separator +
                    SUBSTITUTE_DEFAULT_NAME_BASIS +"_" + basicMoleculeName + ".sdf");

      clonedBasisMolecule.setName(SUBSTITUTE_DEFAULT_NAME_BASIS);
      clonedMoleculeList[0] = clonedBasisMolecule.clone();
      saveMutation(clonedBasisMolecule);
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
        // The short name is one letter per connected atom plus a 1-based substitute index, e.g.
        // "B3" for the third substitute of the second atom. The alphabet has 26 letters, so at
        // most 26 connected atoms can be named.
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
          
          // Entries are stored substitute-major, so for 3 angles the first entry of substitute 1
          // sits at index 3. Only that first-angle entry reads the fragment from disk; the later
          // angles reuse its fragment instead of reading the file again.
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
        int temp = 0;
        
    for (int i=0; i<libraryBuildList.size(); i++) {
      temp = libraryBuildList.get(i).size() + 1;
      cnt = cnt * temp;
    }
        
    cnt--;
        
    // Total progress steps is the product of (entries per connected atom + 1), minus 1, which
    // counts every non-empty combination that takes at most one entry per atom. For example, two
    // atoms with 6 entries each give 7 * 7 - 1 = 48.
    BasicProcessBar.PROCESS_BAR_MAXIMUM = cnt;
    bProcessBar.revalidateProcessBarBorder();
        
    createAllMutations(libraryBuildList, strSaveIntoDirectory, clonedBasisMolecule, listConnAtoms, bProcessBar, basicMoleculeName);

    BasicProcessBar.STOP_THREAD = true;
    bProcessBar.stopThread();
  }

  private void createAllMutations(ArrayList inpArr, String strSaveIntoDirectory,
                                  EditableMolecule clonedBasisMolecule,
                                  List<EditableAtom> listConnAtoms,
                                  BasicProcessBar bProcessBar, String basicMoleculeName) {
        
    // An empty basic molecule name falls back to the prefix "bm_".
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
                    
          // Each first-level mutation starts from a fresh clone of the edited molecule. The
          // selected atoms are looked up again in that clone because the replacement acts on the
          // clone's own atoms.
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

          // m_fileSave is assigned before saveMutation is called.
          m_fileSave = new File(strSaveIntoDirectory +File.separator + molName + ".sdf");
          // Here i is the same index that connectedSelectedAtomID holds, because each list in
          // inpArr was built for one connected atom.
          clonedBasisMolecule = actionReplaceFragment(clonedBasisMolecule, clonedSelected.get(i), newFragment, (float)mutationObj.getTorsion());
          clonedBasisMolecule.setName(molName);
          
          // This first substitution is depth 1, which matches the counter set at the top of this
          // loop.
          clonedMoleculeList[mutationPartCounter] = clonedBasisMolecule.clone();
                    
          // The stop flag is checked after the clone is stored but before anything is saved. Break
          // leaves only the loop over this atom's entries.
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
        
        // Starting after iStart means each combination takes connected atoms in increasing order
        // and uses each atom at most once, so no combination is produced twice.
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

          // The number of "_:::_"-separated parts is the recursion depth of this mutation. For
          // example, "x_A1_0.0_:::_B2_60.0" splits into 2 parts, so this mutation is the second
          // substitution on its path.
          String[] test = valueControler.split("_:::_");
          mutationPartCounter = test.length;
                    
          EditableMolecule clone2 = null;

          // When the path goes one level deeper, continue from the molecule passed in. After going
          // back up, restart from the molecule stored one level shallower, so earlier siblings'
          // substitutions are not carried over.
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
          
          // Slot k holds the molecule with k substitutions on the current path. Later siblings at
          // depth k+1 restore from this slot.
          clonedMoleculeList[mutationPartCounter] = clone2.clone();
                    
          // m_fileSave is assigned before saveMutation is called.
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

   /**
    * The last clone is reused while currentValue still contains the previous name. Otherwise a
    * fresh copy of the edited molecule is taken. The name is remembered for the next call in
    * either case.
    */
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
      // A non-blank fragment name, with dashes removed, takes precedence over the molecule name.
      String frag = em.getFragmentName().trim().replaceAll("-", "");
      if (! "".equals(frag)) {
         res = frag;
      }
      return res;
   }

   /**
    * Undoes loop steps on whatever panel is active, which must be Restorable.
    */
   private void goBack(int loop) {
      for (int cnt = 0; cnt < loop; cnt++) {
         ((Restorable) WorkingPane.getWorkingPane().getActivePanel()).restore();
      }
   }

    private void saveMutation(EditableMolecule clonedMolecule) {
        // Sets the last extension before every save so each mutation is written in the same
        // format.
        COSMObuild.setLastExtension(2);

        if (clonedMolecule != null) {
            save(clonedMolecule);
        }
    }

    public void actionSubstituteWithSingle(ActionEvent e) {
        try {
            // The menu item's name is used as the path of the fragment file.
            EditableMolecule editMolecule = (EditableMolecule) ReaderFactory.getReaderFor(new File(((JMenuItem) e.getSource()).getName()), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();

            // Replaces at the first selected atom, so an atom must be selected.
            Bond b = actionReplaceFragment((EditableAtom) (m_selectionManager.getSelected()[0]), editMolecule);

            if (b != null) {
                // The new bond is selected and the torsion tool enabled so the user can set the
                // angle right away.
                m_selectionManager.addSelected(b);

                InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 1);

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

        // If saturation added no atoms, the hybridisation of the atom is checked instead.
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
            // Atoms with hybridisation 1 are skipped.
            if (((EditableAtom) m_molecule.getAtom(i)).getHybridisation() != 1) {
                saturate((EditableAtom) m_molecule.getAtom(i));
            }
        }
    }
    
    public void actionInvertChiralCenter(EditableAtom atom) {
        addRestoreState();

        // Only R or S centres with at least two bonds can be inverted. The restore state is added
        // before this check.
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
            // The bond to the centre is seeded into bondSet, so the walk starts at the neighbour
            // and collects that neighbour's branch.
            Molecule.traverse((atom.getBond(i).getAtom0() == atom ? (Atom) atom.getBond(i).getAtom1() : (Atom) atom.getBond(i).getAtom0()), atomSet, bondSet, false, true);
            connectedBondMap.put((EditableBond) atom.getBond(i), atomSet);
        }

        EditableBond smallBonds[] = new EditableBond[2];
        
        // Two passes each take the smallest remaining branch, breaking ties by the lower element
        // number of the neighbour. Removing the winner after each pass makes the second pass find
        // the next smallest. Swapping these two bonds inverts the centre.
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
        // The R/S labels are updated after the swap.
        MainToolbar.getToolbar().actionStereoRS();
    }
    
    public void actionSelectBondPartners(EditableAtom atom) {
        // 0 == no bond
        if (atom.getBondCount() == 0) {
            return;
        } 
        
        for (int i = 0; i < atom.getBondCount(); i++) {
            // Selects the atom at the other end of each bond.
            if (atom.getBond(i).getAtom0() != atom) {
                m_selectionManager.addSelected((EditableAtom) atom.getBond(i).getAtom0());
            } else {
                m_selectionManager.addSelected((EditableAtom) atom.getBond(i).getAtom1());
            }
            
        }
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, 1);
    }

    public EditableBond actionMergeMultipleConnected(EditableMolecule myFragment, EditableAtom atom0, EditableAtom atom1) {
        addRestoreState();

        Selectable[] result = m_molecule.mergeMultipleConnected(myFragment, atom0, atom1);

        // Same layout as in actionMerge: four objects to remove, then the new bond at index 4.
        if (result.length != 0) {
            for (int i = 0; i < 4; i++) {
                removeObject((Renderable) result[i]);
            }

            addObject((Renderable) result[4]);
        }

        deselect();

        return (EditableBond) result[4];
    }

    public EditableBond actionMerge(EditableAtom atom0, EditableAtom atom1) {
        addRestoreState();
        
        // The R/S info toggle is switched off before the merge changes the molecule.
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

        return (EditableBond) result[4];
    }

    public EditableMolecule actionMerge(EditableMolecule clonedMolecule, EditableAtom atom0, EditableAtom atom1, float flUserAngle) {
        // Works on the given molecule only, without adding a restore state or changing the scene.
        clonedMolecule = clonedMolecule.merge(clonedMolecule, atom0, atom1, flUserAngle);
        return clonedMolecule;
    }
    
    public void actionSetConnectAtom(EditableAtom atom0) {
        addRestoreState();
        
        m_molecule.setConnectAtom(atom0);
        deselect();
    }


}
