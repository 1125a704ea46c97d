package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.gui.AddPanel;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.logging.Level;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Editor for a single EditableMolecule. On top of Editor3D it adds paint mode for adding atoms and
 * fragments by picking, saving in several formats, and resetting the stereo info toggle after
 * structural edits.
 */
public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable,KeyListener {

    // GUI components
    public JFileChooser m_filechooserSave;

    /**
     * Underlying model of the editor.
     */
    protected EditableMolecule m_molecule;

    /**
     * Whether the paint tool is active.
     */
    protected boolean m_fPaintMode = false;

    /**
     * A null value means no save target yet, so save() falls back to saveAs().
     */
    private File m_fileSave;

    private String m_moleculeSaveName; //suggested file name for saving

    // menu items whose actions reset the stereo info button
    protected JMenuItem m_menuitemMultiple_changeBondAngle;
    protected JMenuItem m_menuitemMultiple_createBond;
    protected JMenuItem m_menuitemMultiple_swapBonds;
    protected JMenuItem m_menuitemMultiple_merge;
    protected JMenuItem m_menuitemMultiple_mergeBond;
    protected JMenuItem m_menuitemMultiple_mergeBondFlipped;
    protected JMenuItem m_menuitemMultiple_mergeOverlapping;
    protected JMenuItem m_menuitemMultiple_makeRing;
    protected JMenuItem m_menuitemFragment_delete;
    protected JMenuItem m_menuitemBond_guessDihedralAngle;
    protected JMenuItem m_menuitemAtom_arrange;
    protected JMenuItem m_menuitemAtom_saturate;
    protected JMenuItem m_menuitemAtom_connectAtom;
    protected JMenuItem m_menuitemAtom_cut;
    protected JMenuItem m_menuitemMolecule_cleanUp;
	protected JMenuItem m_menuitemMolecule_guessBonds;
    protected JMenuItem m_menuitemMultipleRing_boat;
	protected JMenuItem m_menuitemMultipleRing_chair;
	protected JMenuItem m_menuitemMultipleRing_twist;
	protected JMenuItem m_menuitemMultipleRing_planar;
    protected JMenuItem m_menuitemMultipleRing_invert;
    private static boolean SUBSTITUTE_WITH_DEFAULT_MUTATION = false;
    @Override
    public void gotPick(Renderable pick) {
        if (m_fPaintMode) {
            if (pick instanceof EditableAtom) {
            	// Structural edits turn the stereo info toggle off. doClick is used so that the
            	// toggle's listeners run as if the user had clicked it.
            	if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected())
        		 {
        			 MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
        		 }
                // add atom, overwrite other atom
                if (AddPanel.getAddPanel().getLastFile() == null) {
                    try {
                        // The restore state is taken before the atom is changed, so undo returns
                        // to the atom as it was before this pick.
                        addRestoreState();
                        EditableAtom atom = (EditableAtom) pick;
                        if (AddPanel.getAddPanel().getLastElement() == 1) { // insert H -> saturate
                            saturate(atom);
                        } else {
                            atom.setElement(PSE.getElement(
                                    AddPanel.getAddPanel().getLastElement()));
                            atom.setHybridisation(AddPanel.getAddPanel().getDefaultHybridisation());
                            atom.setNoBonds(AddPanel.getAddPanel().getDefaultNoBonds());
                            // Only an atom with exactly one bond gets that bond's length set to
                            // -1. Atoms with zero or several bonds keep their bond lengths, and
                            // saturation follows only when the add panel is in bound mode.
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
                                // Returning here skips the pick reset and the tool events at the
                                // end of gotPick, so a failed fragment read leaves the current
                                // pick as it was.
                                return;
                            }

                }
            } else if (pick instanceof EditableBond) {
            	//add atom to bond
                if (AddPanel.getAddPanel().getLastFile() == null) {
                    addRestoreState();
                    EditableBond bond = (EditableBond) pick;
                    // The new atom is placed at the bond's center. The picked bond is removed from
                    // both the model and the view. Without bound mode, the two former ends stay
                    // unconnected and the new atom has no bonds.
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
                // The position is computed before the branch because both adding an atom and
                // adding a molecule use it.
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
                    if (AddPanel.getAddPanel().isBound()) {
                        saturate(atom);
                    }
                } else {
                    // add molecule to empty position
                    try {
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

        // These events fire on every pick, whether or not paint mode is on, and both branches send
        // the same event.
        if (m_activeTool instanceof FragmentTool ||
            m_activeTool instanceof MutationTool || m_activeTool instanceof EditableFragmentSegmentBuilderTool) 
        {
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,
                    1);
        }
        else if(m_activeTool instanceof LibraryBuilderTool || m_activeTool instanceof ConformerGenerationTool)
        {
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,
                    1);
        }
    }

    @Override
    public void toolbarButtonToggled(int iID, boolean fStatus) {
        if (iID == BuildToolbar.ID_TOOL_PAINT && fStatus) {
            // Builds a 32x32 cursor. Two lines meet at the top-left corner, which is also the
            // hotspot (0, 0), and a two-pixel-thick plus sign spans 5 to 16 on each axis.
            Image img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            img.getGraphics().drawLine(0, 0, 0, 10);
            img.getGraphics().drawLine(0, 0, 10, 0);
            img.getGraphics().drawLine(10, 5, 10, 16);
            img.getGraphics().drawLine(11, 5, 11, 16);
            img.getGraphics().drawLine(5, 10, 16, 10);
            img.getGraphics().drawLine(5, 11, 16, 11);
            m_glCanvas.setToolTipText("add " + AddPanel.getAddPanel().getPaintDescriptor());
            m_glCanvas.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(0, 0), ""));
            // The add panel shows the molecule page when a fragment file is loaded, and the atom
            // page otherwise.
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
        // The superclass is called after the paint state is set. Switching a tool off returns here
        // without creating a new active tool.
        super.toolbarButtonToggled(iID, fStatus);
        if (!fStatus) {
            return;

        } else if (iID == BuildToolbar.ID_TOOL_BONDANGLE) {
            // The bond angle and torsion tools differ only in the angle passed: π for the bond
            // angle, 2π for the torsion.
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
        if (iID == MainToolbar.ID_VIEWER3D_SCREENSHOT) {
            actionSaveScreenshot();
        } else if( iID == MainToolbar.ID_MOLECULEEDITOR_OPTIMIZE) {
            actionOptimize();
        } else if( iID == MainToolbar.ID_MOLECULEEDITOR_OPTIMIZE_MOPAC) {
            actionOptimizeMopac();
        }  else if (iID == BuildToolbar.ID_CREATE_BOND) {
            Selectable[] selectables = m_selectionManager.getSelected();
            // A bond is created only when exactly two atoms are selected. Any other selection is
            // silently ignored.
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

    @Override
    public void save() {
        // saveAs() sets m_fileSave before calling back into save(). If the dialog is cancelled,
        // nothing is written and the field stays null.
        if (m_fileSave == null) {
            saveAs();
        } else {
            try {
              WriterFactory.getWriterFor(m_fileSave,EditableMolecule.class).write(m_molecule,null);
              COSMObuild.setLastSavedFile(m_fileSave);
              fireViewerEvent(m_fileSave,6);
              InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,4);
              // The change event is sent only when the application runs as a builder alone.
              if(COSMObuild.isOnlyBuilder()) {
                  fireChangeEvent(0);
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
     * Writes the given molecule to the current save target. No viewer or dispatcher events are
     * fired.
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
            try {
               
                // The save field is borrowed for the temporary write. On success it is cleared, so
                // any earlier save target is forgotten and the next save() goes through saveAs().
                m_fileSave = new File(filename);
              WriterFactory.getWriterFor(m_fileSave,EditableMolecule.class).write(m_molecule,null);
               m_fileSave=null;
               
            } catch (IOException ex) {
              
              JOptionPane.showMessageDialog(this,
                                            ex.getMessage(),
                                            COSMObuild.resBCbasics.getString("DT_SAVE_TEMPORARY_FILE"),
                                            JOptionPane.ERROR_MESSAGE);
            }
          }
 


    @Override
    public void saveAs() {
    	File selFileName=null;
       // The suggested name goes into the last saved location: the location itself if it is a
       // directory, otherwise its parent. For example, a last save of /data/a.sdf with the name
       // "benzene" suggests /data/benzene. If nothing has been saved yet, the bare name is used.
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
        // A null directory makes JFileChooser start in the user's default directory.
        m_filechooserSave.setCurrentDirectory(COSMObuild.getLastSavedFile());
       
        m_filechooserSave.setSelectedFile(selFileName);
        m_filechooserSave.setLocation(this.getLocation());       
        if (m_filechooserSave.showSaveDialog(this) == JFileChooser.
            APPROVE_OPTION) {
            m_fileSave = m_filechooserSave.getSelectedFile();            
            // append the extension of the chosen filter if it is missing
            if(m_filechooserSave.getFileFilter().getDescription().contains(CbConfiguration.resBCbasics.getString("EXT_SDF_DESC"))  && (!m_fileSave.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_SDF")))){
                // Only the SDF branch renames the molecule. It uses the name read before the
                // extension is appended, so the molecule is named "benzene", not "benzene.sdf".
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
            // The change event is sent only after the approved save has been attempted. A
            // cancelled dialog sends nothing.
            save();
           if(COSMObuild.isOnlyBuilder()) {
                fireChangeEvent(3);
           }
        }
    }

    /**
     * Always writes SDF into the fragment directory. m_fileSave is not touched, so the editor's
     * own save target stays the same.
     */
    public void saveAsFragment() {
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
                // The extension test is made on the lowercased full path, and the extension is
                // appended from the resource string.
                if (!selectedFile.getPath().toLowerCase().endsWith(CbConfiguration.
                        resBCbasics.getString("EXT_SDF"))) {
                    selectedFile = new File(selectedFile.getAbsolutePath() +
                                            CbConfiguration.resBCbasics.
                                            getString("EXT_SDF"));
                }
                WriterFactory.getWriterFor(selectedFile,EditableMolecule.class).write(m_molecule, null);
                InternalEventDispatcher.getInternalEventDispatcher().fireEvent(
                        this, 4);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this,
                                              e.getMessage(),
                                              COSMObuild.
                                              resBCbasics.getString("DT_SAVE"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void chargeChanged() {
        fireChangeEvent(4);

    }

    public File getFileSave() {
        return m_fileSave;
    }

  public void setFileSave(File filesave) {
     m_fileSave = filesave;
     m_filechooserSave.setSelectedFile(filesave);
  }


        
  public String getMoleculeSaveName(){
    // The order is: an explicit non-empty save name, then the molecule's name, then the default
    // resource name. The result is cached, so a later rename of the molecule is not seen until the
    // field is set to null or empty. If the field is an empty string and there is no molecule
    // name, the empty string is returned, because the default is only used when the field is null.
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
  
  
  private void checkStereoInfoButton(ActionEvent e) {
	   // Only the listed menu items reset the stereo info toggle, and only while it is selected.
	   // All other action sources leave it as it is.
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
 
}
