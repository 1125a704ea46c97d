/*
 * Builds one shared side panel that stacks the information panel, a scrollable column of property
 * sub-panels and, outside stand-alone mode, a commit button and a close button. The constructor
 * lays everything out once and subscribes the pane to working-panel-changed events. Each such
 * event relabels and shows or hides the two buttons, based on the type of the working pane's
 * active panel and whether it holds an old job. Commit passes control to the working pane's
 * commitAndExit, and close shuts the application down through COSMObuild.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Gradient;
import de.zenrinia.cosmobuild.concrete.Optimization;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.cosmobuild.gui.animator.Animator3D;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmobuild.gui.properties.CCPPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.ConformerGenerationToolPanel;
import de.zenrinia.cosmobuild.gui.properties.ConstraintPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.EditableAtomPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.EditableBondPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.EditableFragmentPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.EnergyPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.FragmentStartPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.FragmentToolPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.HelpPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.InternalCoordPanel;
import de.zenrinia.cosmobuild.gui.properties.LibraryBuilderToolPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.OptimizationPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.PeriodicBoundaryPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.RotateCustomAxisToolPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.RotateToolPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.ScalarFieldPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.ScaleToolPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.SigmaSurfacePropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.TranslateToolPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.VectorFieldPropertiesPanel;
import de.zenrinia.cosmobuild.gui.properties.VibrationPropertiesPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public class PropertiesPane extends CbPanel implements ActionListener, InternalEventListener{
    
    /**
     * Single instance, created on first request so that the layout and the event subscription
     * happen only once.
     */
    private static PropertiesPane m_propertiespanel = null;
    
    private CbButton btnCommit,btnClose;
    private CbPanel pProp;
    private javax.swing.JScrollPane spProp;
    /**
     * Used as the preferred size of both the outer pane and the inner property panel, so the
     * scroll pane shows scrollbars only when its viewport is smaller than 150 by 550.
     */
    private int propWidth = 150;
    private int propHeight = 550;
    
    
    /**
     * Lazily creates the pane on the first call, and every later call returns that same object.
     */
    public static PropertiesPane getPropertiesPane(){
        if(m_propertiespanel == null){
            m_propertiespanel = new PropertiesPane();
        }
        return m_propertiespanel;
    }
    
    
    /**
     * Private, so instances can only come from getPropertiesPane.
     */
    private PropertiesPane() {
        setLayout(new GridBagLayout());
        init();
    }
    
    private void init(){
        
        // Inner panel that holds every property sub-panel; it is wrapped in spProp so the column
        // can scroll.
        pProp = new CbPanel(new GridBagLayout());
        pProp.setPreferredSize(new Dimension(propWidth, propHeight));
        spProp = new javax.swing.JScrollPane(pProp);
        
        // One constraints object is reused for every add below; GridBagLayout copies the
        // constraints when a component is added, so later changes affect only the components added
        // after them.
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        setPreferredSize(new Dimension(propWidth, propHeight));
        
        // REMAINDER is passed here, so each following component takes its own row and the panels
        // stack vertically.
        gbc.setGBCwgf(0.1,GridBagConstraints.REMAINDER,GridBagConstraints.HORIZONTAL);
        add(InformationPanel.getInformationPanel(), gbc);
        pProp.add(SelectionPanel.getSelectionPanel(), gbc);
        
        gbc.insets = CbGbConstraints.GBC_NULL;
        // Property sub-panels get a vertical weight of 0.8, against 0.2 for the add panel below,
        // so extra height goes mostly to them.
        gbc.setGBCweightxyf(1.0,0.8,GridBagConstraints.BOTH);
        pProp.add(new EditableAtomPropertiesPanel(), gbc);
        pProp.add(new EditableBondPropertiesPanel(), gbc);
        pProp.add(new ConstraintPropertiesPanel(), gbc);
        pProp.add(new RotateCustomAxisToolPropertiesPanel(), gbc);
        pProp.add(new RotateToolPropertiesPanel(), gbc);
        pProp.add(new ScaleToolPropertiesPanel(), gbc);
        pProp.add(new FragmentToolPropertiesPanel(), gbc);
        pProp.add(new LibraryBuilderToolPropertiesPanel(), gbc);
        pProp.add(new TranslateToolPropertiesPanel(), gbc);
        pProp.add(new ConformerGenerationToolPanel(), gbc);
        // The same panel class is added twice, once for Gradient and once for ScanMovie, which
        // gives two separate instances.
        pProp.add(new EnergyPropertiesPanel(Gradient.class), gbc);
        pProp.add(new EnergyPropertiesPanel(ScanMovie.class), gbc);
        pProp.add(new VibrationPropertiesPanel(), gbc);
        pProp.add(new ScalarFieldPropertiesPanel(), gbc);
        pProp.add(new VectorFieldPropertiesPanel(), gbc);
        pProp.add(new SigmaSurfacePropertiesPanel(), gbc);
        pProp.add(new OptimizationPropertiesPanel(Optimization.class), gbc);
        pProp.add(new InternalCoordPanel(), gbc);
        pProp.add(new HelpPropertiesPanel(), gbc);
        pProp.add(new FragmentStartPropertiesPanel(), gbc);
        pProp.add(new EditableFragmentPropertiesPanel(), gbc);
        pProp.add(new PeriodicBoundaryPropertiesPanel(), gbc);
        pProp.add(new CCPPropertiesPanel(), gbc);
        gbc.setGBCweightxyf(1.0,0.2,GridBagConstraints.BOTH);
        pProp.add(AddPanel.getAddPanel(),gbc);
        // The scroll pane gets full weight so it takes whatever space the information panel does
        // not need in the outer pane.
        gbc.setGBCweightxyf(1.0,1.0,GridBagConstraints.BOTH);
        add(spProp,gbc);
        
        
        btnCommit = new CbButton(resBCbasics.getString("MI_GENERATE_NEW_JOB"));
        btnClose = new CbButton(resBCbasics.getString("BTN_CLOSE"));
        // The null check comes first so that equals is never called on a null program name; when
        // the program matches the COSMOconfX name, commit gets that icon and the save-and-close
        // label.
        if(COSMObuild.getPROGRAM() != null && COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("APPLICATION_NAME_COSMOCONFX"))){
            btnCommit.setIcon(new ImageIcon(COSMObuild.class.getResource("resources/COSMOconfX24.png")));
            btnCommit.setText(resBCbasics.getString("MI_SAVE_CHANGES_AND_CLOSE"));
        }else{
            btnCommit.setIcon(new ImageIcon(COSMObuild.class.getResource("resources/TmoleX24.png")));
        }
        // Both buttons listen to this pane; actionPerformed tells them apart by source.
        btnCommit.setBackground(Color.green);
        btnCommit.addActionListener(this);
        btnClose.addActionListener(this);
        
        // In stand-alone mode the buttons are built and wired but never added, so internalEvent
        // changes to their text and visibility have no effect there.
        if(!COSMObuild.isStandAlone()){
            gbc.insets = CbGbConstraints.GBC_INSETS;
            gbc.anchor = GridBagConstraints.EAST;
            // A grid width of 1 places commit and close next to each other in one row, pushed to
            // the east side.
            gbc.gridwidth = 1;
            gbc.setGBCweightxyf(0.01,0.01,GridBagConstraints.BOTH);
            add(btnCommit,gbc);
            add(btnClose,gbc);
        }
        
        // listen for internal events of type 0
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this,InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
        
    }
    
    /**
     * Compares the source by reference against the two button fields; any other source is ignored.
     */
    public void actionPerformed(ActionEvent ae){
        if(ae.getSource() == btnCommit){
            WorkingPane.getWorkingPane().commitAndExit(false);
        }else{
            if(ae.getSource() == btnClose){
                COSMObuild.getCOSMOBuild(COSMObuild.isStandAlone()).closeCOSMObuild();
            }
        }
    }
    
    /**
     * Only working-panel-changed events with a non-null active panel are handled; otherwise the
     * buttons stay as they are.
     */
    public void internalEvent(Object o, int iType) {
        if (iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED &&
                WorkingPane.getWorkingPane().getActivePanel() != null) {
            // Case one: an Animator3D, MoleculeEditor or OptimizationViewer that reports isOldJob
            // gets the generate-new-job label with both buttons visible.
            if ((WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D &&
                    ((Animator3D) WorkingPane.getWorkingPane().getActivePanel()).isOldJob()) ||
                    (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor &&
                    ((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel()).isOldJob()) ||
                    (WorkingPane.getWorkingPane().getActivePanel() instanceof OptimizationViewer &&
                    ((OptimizationViewer)WorkingPane.getWorkingPane().getActivePanel()).isOldJob())) {
                btnCommit.setText(resBCbasics.getString("MI_GENERATE_NEW_JOB"));
                btnCommit.setVisible(true);
                btnClose.setVisible(true);
            } else {
                // Case two: an OptimizationViewer or Animator3D that is not an old job gets the
                // save-and-close label, with both buttons visible.
                if ((WorkingPane.getWorkingPane().getActivePanel() instanceof OptimizationViewer)
                        || (WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D)) {
                    btnCommit.setText(resBCbasics.getString("MI_SAVE_CHANGES_AND_CLOSE"));
                    btnCommit.setVisible(true);
                    btnClose.setVisible(true);
                } else {
                    // Case three, covering every other active panel, including a MoleculeEditor
                    // that is not an old job: the commit label depends on whether the program is
                    // COSMOconfX.
                    if(COSMObuild.getPROGRAM() != null && 
                            COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("APPLICATION_NAME_COSMOCONFX"))){
                        btnCommit.setText(resBCbasics.getString("MI_SAVE_CHANGES_AND_CLOSE"));
                    }else{
                        btnCommit.setText(resBCbasics.getString("MI_CLOSE"));
                    }
                    btnCommit.setVisible(true);
                    // Close is hidden in this case, so commit is the only visible button.
                    btnClose.setVisible(false);
                }
            }
            // The close label is set again on every handled event, whichever case applied.
            btnClose.setText(resBCbasics.getString("BTN_CLOSE"));
        }
    }
    
}
