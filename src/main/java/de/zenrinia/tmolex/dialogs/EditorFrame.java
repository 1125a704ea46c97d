/*
 * A Swing window pairs a JChemPaint drawing panel with a SMILES text field, so a user can draw or
 * type a structure and hand its SMILES to the ATCOPanel and the AddPanel. Edits in the drawing
 * fire a CDK change event that rewrites the field through updateTextfield. Pressing Enter in the
 * field goes the other way: updateJCPanel parses the text and replaces the drawn model. The
 * buttons send the current SMILES to the parent, close the window, or do both. Unless setup
 * throws, construction ends by packing and showing the frame, so callers do not call setVisible.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobuild.gui.AddPanel;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.menus.Geometry.ATCOPanel;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openscience.cdk.ChemModel;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.event.ICDKChangeListener;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IChemModel;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.renderer.generators.IGenerator;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.jchempaint.JChemPaintPanel;
import org.openscience.jchempaint.action.CreateSmilesAction;
import org.openscience.jchempaint.io.JCPSaveFileFilter;
import org.openscience.jchempaint.renderer.JChemPaintRendererModel;
import org.openscience.jchempaint.renderer.generators.ExtendedAtomGenerator;

public class EditorFrame
    extends JFrame
    implements ActionListener, ICDKChangeListener {
    private JChemPaintPanel jcppanel;
    private CbPanel jpanel;
    private CbLabel actualSmilesLabel;
    private CbTextField actualSmilesTextField;
    private CbButton getSmilesButton;
    private CbButton closeButton;
    private CbButton getSmilesAndcloseButton;

    private ATCOPanel parentPanel;
    private char polyMarker[] = {
                                  'I', 'X', '$'
    };

    /**
     * The parent is stored before the UI is built because every SMILES-sending button handler
     * reads it. If setup fails, the exception is only printed, and the frame stays partly built
     * and hidden.
     */
    public EditorFrame(ATCOPanel parentPanel) {

        this.parentPanel = parentPanel;

        try {
            this.createJChemPaintPanel();
        } catch (InvalidSmilesException e) {
        }
    }

    /**
     * The model starts with one empty atom container, because clear() reads container 0 and needs
     * it to exist. The grid has the editor alone in row 0, spanning all five columns and taking
     * every extra pixel. Row 1 holds the label, the field and three buttons, which share extra
     * width 0.1/0.8/0.1/0.1/0.1.
     */
    private void createJChemPaintPanel() throws InvalidSmilesException {
        try {
            IChemModel model =
                DefaultChemObjectBuilder.getInstance().newInstance( IChemModel.class );
            model.setMoleculeSet(
                model.getBuilder().newInstance( IAtomContainerSet.class ) );
            model.getMoleculeSet().addAtomContainer(
                model.getBuilder()
                    .newInstance( IAtomContainer.class ) );

            CbGbConstraints gbc = new CbGbConstraints( GridBagConstraints.BOTH );
            gbc.insets = CbGbConstraints.GBC_INSETS;
            jpanel = new CbPanel( new GridBagLayout() );

            actualSmilesTextField = new CbTextField( "" );
            actualSmilesTextField.addActionListener( this );

            this.jcppanel = new JChemPaintPanel( model, "application", false, null, new ArrayList() );

            // Adding Listeners
            JChemPaintRendererModel rmodel = ( JChemPaintRendererModel ) jcppanel.getRenderPanel()
                    .getRenderer().getRenderer2DModel();
            rmodel.setShowEndCarbons( true );
            // Registering this frame on the renderer model is what makes each drawing change call
            // stateChanged and refresh the SMILES field.
            rmodel.addCDKChangeListener( this );
            jcppanel.setCurrentSaveFileFilter( new JCPSaveFileFilter( "smiles" ) );
            jcppanel.getRenderPanel().setOpaque( true );
            jcppanel.getRenderPanel().setFitToScreen( false );

            // One constraints object is reused for every cell, so position and weights are reset
            // before each add. GridBagLayout clones the constraints on add, so later changes do
            // not affect components already placed.
            gbc.setGBCxyw( 0,0, 5 );
            gbc.setGBCweightxyf( 1.0, 1.0, GridBagConstraints.BOTH );

            jpanel.add( this.jcppanel, gbc );

            gbc.setGBCxyw( 0,1, 1 );
            gbc.setGBCweightxyf( 0.1, 0.0, GridBagConstraints.HORIZONTAL );

            actualSmilesLabel = new CbLabel( TmoleX.resBTmoleX.getString( "LAB_ACTUAL_SMILES" ) );
            jpanel.add( this.actualSmilesLabel, gbc );

            gbc.setGBCxyw( 1,1, 1 );
            gbc.setGBCweightxyf( 0.8, 0.0, GridBagConstraints.HORIZONTAL );
            jpanel.add( this.actualSmilesTextField, gbc );

            gbc.setGBCxyw( 2,1, 1 );
            gbc.setGBCweightxyf( 0.1, 0.0, GridBagConstraints.HORIZONTAL );
            getSmilesButton = new CbButton( TmoleX.resBTmoleX.getString( "BTN_GET_SMILES" ) );
            getSmilesButton.setIcon( Resources.ICON_OK_16 );
            getSmilesButton.addActionListener( this );
            jpanel.add( this.getSmilesButton, gbc );

            gbc.setGBCxyw( 3,1, 1 );
            gbc.setGBCweightxyf( 0.1, 0.0, GridBagConstraints.HORIZONTAL );
            closeButton = new CbButton( TmoleX.resBTmoleX.getString( "BTN_CLOSE" ) );
            closeButton.setIcon( Resources.ICON_CANCEL_CROSS_16 );
            closeButton.addActionListener( this );
            jpanel.add( this.closeButton, gbc );
            
            // The weights are not set here, so this button keeps the 0.1 horizontal weight left
            // over from the Close button.
            gbc.setGBCxyw( 4,1, 1 );
            getSmilesAndcloseButton = new CbButton( TmoleX.resBTmoleX.getString( "BTN_GET_SMILES_AND_CLOSE" ) );
            getSmilesAndcloseButton.setIcon( Resources.ICON_OK_16 );
            getSmilesAndcloseButton.addActionListener( this );
            jpanel.add( this.getSmilesAndcloseButton, gbc );

            this.setTitle(TmoleX.resBTmoleX.getString( "DT_EDITOR_PANEL" ));
            this.add( jpanel );
            // pack sizes the window to its components' preferred sizes before it becomes visible.
            this.validate();
            this.pack();
            this.setVisible( true );
        } catch ( Exception e ) {
            // Any setup failure is only printed, and the frame is then never made visible.
            System.err.println( e.getMessage() );
        }
    }


    /**
     * actionPerformed()
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // The handler tells the event sources apart by object identity, so each branch matches
        // exactly one component created in createJChemPaintPanel.
        String smiles;

        // Get Smiles Button Pressed
        if (e.getSource() == getSmilesButton) {
            // The field is regenerated from the drawing first. Text typed into the field but not
            // confirmed with Enter is therefore overwritten, and what is sent always matches the
            // drawing.
            updateTextfield();
            // Get Smiles Info from the ActualSmilesTextField
            smiles = actualSmilesTextField.getText();

            // Pass the content of actualSmilesTextField
            // on to the parent panel.
            parentPanel.setActualSmiles(smiles);
  
            // Raising the parent's window is queued to run after this event finishes. This branch
            // leaves the editor open, so the user can keep drawing.
            EventQueue.invokeLater(new Runnable(){
                public void run() { ((Frame) parentPanel.getTopLevelAncestor()).toFront(); }
            });

            // Finally set the smiles text field in the AddPanel to the new smiles
            // from EditorFrame
            (AddPanel.getAddPanel()).setSmiles(smiles);

        // Close Button Pressed    
        } else if(e.getSource() == closeButton) {
            // In this case;
            // Dispose the EditorFrame (dialog),
            // Do not change the smiles in the parent panel
            dispose();
        } else if(e.getSource() == actualSmilesTextField) {
            // Get Smiles Info from the ActualSmilesTextField
            smiles = actualSmilesTextField.getText();

            // Remove leading and trailing spaces, if any
            smiles = smiles.trim();

            // Update jcpPanel according to new smiles info from ActualSmilesTextField
            this.updateJCPanel( smiles );
        } else if( e.getSource() == getSmilesAndcloseButton) {
            // This branch sends the SMILES the same way as Get Smiles, then disposes the editor.
            // Unlike Get Smiles, it does not update the AddPanel.
            updateTextfield();

         // Get Smiles Info from the ActualSmilesTextField
            smiles = actualSmilesTextField.getText();

            // Pass the content of actualSmilesTextField
            // on to the parent panel.
            parentPanel.setActualSmiles(smiles);
            
         // Bring the parent Frame to front after closing EditorPanel
            
            EventQueue.invokeLater(new Runnable(){
                public void run() { ((Frame) parentPanel.getTopLevelAncestor()).toFront(); }
            });
            
            // finally dispose the EditorFrame
            dispose();
        }
    }

    /**
     * Text goes to a molecule, then to 2D coordinates, and the result replaces whatever the editor
     * showed. The same model object stays in place, so listeners registered on it remain attached.
     */
    public void updateJCPanel( String smiles ) {
        // Update jcpPanel according to new smiles information obtained
        // from the text field

        IChemModel model = jcppanel.getChemModel();

        IAtomContainer molecule = null;
        try {
            molecule = ( new SmilesParser( DefaultChemObjectBuilder.getInstance() ) ).parseSmiles( smiles );
        } catch ( InvalidSmilesException ex ) {
            System.err.println( ex.getMessage() );
            // For invalid SMILES, nothing in the drawing changes and the field keeps the user's
            // text.
            return;
        }

        StructureDiagramGenerator sdg = new StructureDiagramGenerator();
        try {
            sdg.setMolecule( molecule );
            sdg.generateCoordinates();
        } catch ( CDKException ex1 ) {
            // If layout fails, the message is printed and the code still goes on to install
            // whatever molecule the generator returns.
            System.err.println( ex1.getMessage() );
        }

        IAtomContainer tmp = sdg.getMolecule();

        // Removing first and then adding leaves exactly one container, keeping index 0 valid for
        // clear().
        model.getMoleculeSet().removeAllAtomContainers();
        model.getMoleculeSet().addAtomContainer( tmp );

        jcppanel.getRenderPanel().setChemModel( model );

        // remove the extended atom generator from the renderer
        List<IGenerator<IAtomContainer>> generators = jcppanel.getRenderPanel().getRenderer().getGenerators();
        // Every ExtendedAtomGenerator in the renderer's list is removed. The removal goes through
        // the iterator because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        for ( ListIterator itr = generators.listIterator(); itr.hasNext(); ) {

            Object element = itr.next();

            if ( element instanceof ExtendedAtomGenerator ) {
                itr.remove();
            }

        }

        // A repaint is needed because the model and the generator list were changed outside the
        // panel's own editing actions.
        jcppanel.getRenderPanel().repaint();
    }

    public void updateTextfield() {
        SmilesGenerator sg = new SmilesGenerator();
        try {
            // The SMILES is built from the whole chem model, so several drawn fragments come out
            // joined by dots.
            String smiles = CreateSmilesAction.getSmiles( (ChemModel) jcppanel.getChemModel() );
            // Empty fragments (repeated, leading or trailing dots) are dropped; dots between
            // real disconnected fragments are kept, so "C.C" stays "C.C".
            if(smiles.contains(".")) {
                // Worked example: "..C..CC." becomes ".C.CC." after the run-collapsing step, then
                // "C.CC" after the ends are stripped. The collapse runs first, so at most one dot
                // can remain at each end.
                smiles = smiles.replaceAll( "\\.{2,}", "." ).replaceAll( "^\\.|\\.$", "" );
            }
            actualSmilesTextField.setText( smiles );
        } catch ( Exception ex ) {
            // On any failure, the field keeps its previous text.
            System.err.println( "CDK:" + ex.getMessage() );
        }
    }

    /**
     * The renderer model calls this after each change, so the field mirrors the drawing after
     * every edit without any button press.
     */
    public void stateChanged( EventObject eo ) {
        updateTextfield();
    }

    public void clear() {
        // This assumes the molecule set holds at least one container, which the constructor and
        // updateJCPanel ensure. A fresh empty container is put back, so later reads of container 0
        // still work.
        if ( jcppanel.getRenderPanel().getChemModel().getMoleculeSet().getAtomContainer( 0 ).getAtomCount() > 0 ) {
            jcppanel.getRenderPanel().getChemModel().getMoleculeSet().removeAllAtomContainers();
            jcppanel.getRenderPanel().getChemModel().getMoleculeSet().addAtomContainer(
                jcppanel.getRenderPanel().getChemModel().getBuilder().newInstance(
                    IAtomContainer.class ) );
        }
        // A model with no reaction set is skipped, since there are no reactions to remove.
        if ( jcppanel.getRenderPanel().getChemModel().getReactionSet() != null ) {
            jcppanel.getRenderPanel().getChemModel().getReactionSet().removeAllReactions();
        }
        // structureChanged and updateView make the panel redraw from the emptied model. Clearing
        // the field afterwards removes any SMILES the change event wrote.
        jcppanel.structureChanged();
        jcppanel.getRenderPanel().updateView();

        actualSmilesTextField.setText( "" );

        jcppanel.repaint();
    }
    
    /**
     * Raising the frame is queued on the Swing event thread, so callers off that thread can use
     * this method.
     */
    public void setToFront() {
        SwingUtilities.invokeLater( new ViewFrame() );
    }

    /**
     * As an inner class, ViewFrame reaches the enclosing frame through EditorFrame.this. Each call
     * to setToFront creates a new instance.
     */
    class ViewFrame implements Runnable {
        public ViewFrame() {
        }
        public void run() {
            EditorFrame.this.toFront();
            EditorFrame.this.requestFocus();
        }
    }
}
