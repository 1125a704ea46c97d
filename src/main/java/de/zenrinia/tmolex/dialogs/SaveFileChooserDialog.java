/*
 * Shows a dialog where the user picks which Turbomole files (control, coord, basis, auxbasis, mos)
 * to save, renames the control and coord files, and sets the overwrite warning. The checkboxes
 * start from the flags stored in TmoleXRessources. The two name buttons open a NameDialog through
 * showNameDialog and write the chosen name back at once. Only Ok copies the checkbox states back
 * to TmoleXRessources, while Cancel just disposes. After the dialog closes, callers read exited()
 * to learn whether anything is to be saved.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.tmolex.ORGui.CCheckBox;
import de.zenrinia.tmolex.ORGui.CPanel;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

//Initialisierung des Dialogs
public class SaveFileChooserDialog extends JDialog implements ActionListener
{//SaveFileChooserDialog
    //Deklaration & Instanziierung
    CPanel mainPanel = new CPanel();

    private static final long serialVersionUID=1111L;

    //Checkboxen
    CCheckBox controlBox = new CCheckBox("control");
    CCheckBox coordBox = new CCheckBox("coord");
    CCheckBox basisBox = new CCheckBox("basis");
    CCheckBox auxBasisBox = new CCheckBox("auxbasis");
    CCheckBox mosBox = new CCheckBox("mos");
    JButton controlNameButton = new JButton("name");
    JButton coordNameButton = new JButton("name");
    
    CCheckBox warnBox = new CCheckBox("Warn before overwrite");
    
    //Buttons
    JButton allButton = new JButton("Save All");
    JButton okButton = new JButton("Ok");
    JButton cancelButton = new JButton("Cancel");
    
    //Eigenschaften
    private boolean exit = true;
    /**
     * Holds the result of the last showNameDialog call; the name button handlers read it right
     * after that call returns.
     */
    private String fileName = new String();
    private String directory;
    
    /**
     * Coord field passed in by the caller; renaming the coord file also sets its file name, so it
     * matches the name stored in TmoleXRessources.
     */
    private ControlField cfCoord;
    
    public SaveFileChooserDialog(boolean ridft, boolean rij, ControlField cCoord) 
    {//SaveFileChooserDialog
        
    	//<editor-fold defaultstate="collapsed" desc="Initialisierung">
        cfCoord = cCoord;
        
        //Content Pane
        CPanel contentPane = new CPanel();
        this.setContentPane(contentPane);
        
        //gbc
        GridBagConstraints gbc = new GridBagConstraints();
        
        mainPanel.setLayout(new GridBagLayout());
        contentPane.setLayout(new GridBagLayout());
        
        //Checkboxen
        controlBox.setToolTipText("The Turbomole control file");
        coordBox.setToolTipText("The file containing cooordinates, etc.");
        basisBox.setToolTipText("The file containing basis sets for all atoms");
        auxBasisBox.setToolTipText("The file containing auxbasis sets for ri calculations");
        
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridwidth = 1;
        mainPanel.add(controlBox,gbc);
        // REMAINDER makes the following name button end the row, so each of these checkboxes sits
        // beside its name button.
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        controlNameButton.setText(TmoleXRessources.getControlFileName());
        controlNameButton.setToolTipText("click here to change filename");
        controlNameButton.setMargin(new Insets(0,0,0,0));
        controlNameButton.addActionListener(this);
        mainPanel.add(controlNameButton,gbc);

        controlBox.setSelected(TmoleXRessources.isSaveControl());

        gbc.gridwidth = 1;
        mainPanel.add(coordBox,gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        coordNameButton.setText(TmoleXRessources.getCoordFileName());
        coordNameButton.setToolTipText("click here to change filename");
        coordNameButton.setMargin(new Insets(0,0,0,0));
        coordNameButton.addActionListener(this);
        mainPanel.add(coordNameButton,gbc);


        coordBox.setSelected(TmoleXRessources.isSaveCoord());

        // gridwidth is still REMAINDER here, so basis, auxbasis and mos each take a full row of
        // their own.
        mainPanel.add(basisBox,gbc);
        basisBox.setSelected(TmoleXRessources.isSaveBasis());

        // The auxbasis box is added only for RI jobs (ridft or rij); otherwise it stays off the
        // panel, yet its state is still read on Ok.
        if ( ridft || rij )
        {
            mainPanel.add(auxBasisBox,gbc);
            auxBasisBox.setSelected(TmoleXRessources.isSaveAuxBasis());
        }

        mainPanel.add(mosBox,gbc);
        mosBox.setSelected(TmoleXRessources.isSaveMOS());



        
        // From here on, each component added to contentPane gets its own centered row, because
        // gridwidth is REMAINDER.
        gbc.anchor = GridBagConstraints.CENTER;

        contentPane.add(new JLabel("  "),gbc);
        contentPane.add(new JLabel("Files to be saved:"),gbc);
        contentPane.add(new JLabel("  "),gbc);
        
        contentPane.add(mainPanel,gbc);

        //Save All Button
        contentPane.add(allButton,gbc);
        allButton.addActionListener(this);
        
        contentPane.add(new JLabel("  "),gbc);
        
        //Warn Box
        contentPane.add(warnBox,gbc);
        warnBox.setSelected(TmoleXRessources.isWarnBeforeSave());
        
        contentPane.add(new JLabel("  "),gbc);
        // gridwidth 1 puts Ok and Cancel on the same row; REMAINDER is set again before Cancel so
        // that Cancel closes the row.
        gbc.gridwidth = 1;
        //Ok, Cancel Button
        contentPane.add(okButton,gbc);
        okButton.addActionListener(this);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        contentPane.add(cancelButton,gbc);
        cancelButton.addActionListener(this);
        
        contentPane.add(new JLabel("  "));
        
        pack();

        //</editor-fold>

    }//SaveFileChooserDialog

    /**
     * Returns true unless Ok was pressed with at least one of control, coord, basis or auxbasis
     * selected; selecting mos alone does not clear it.
     */
    public boolean exited()
    {//exited
        return exit;
    }//exited

    public String getDirectory()
    {
        return directory;
    }

    public void actionPerformed(ActionEvent e)
    {//actionPerformed
        // Save All only ticks the boxes; nothing is stored until Ok is pressed.
        if ( e.getSource() == allButton )
        {
            controlBox.setSelected(true);
            coordBox.setSelected(true);
            basisBox.setSelected(true);
            auxBasisBox.setSelected(true);
            mosBox.setSelected(true);
        }

    	//Cancel
        if ( e.getSource() == cancelButton )
        {
          this.dispose();
        }

        if ( e.getSource() == controlNameButton )
        {
            showNameDialog(TmoleXRessources.getControlFileName(),"control");
            // fileName holds either the new name or, if the name dialog was cancelled, the old
            // one, so the stored name and the button label are set to a usable value either way.
            TmoleXRessources.setControlFileName(fileName);
            controlNameButton.setText(fileName);
        }
        
        if ( e.getSource() == coordNameButton )
        {
            showNameDialog(TmoleXRessources.getCoordFileName(),"coord");
            TmoleXRessources.setCoordFileName(fileName);
            cfCoord.setFileName(fileName);
            coordNameButton.setText(fileName);
        }

        if ( e.getSource() == okButton )
        {
            // Store every checkbox state, including auxbasis even when its box was not added to
            // the panel.
            TmoleXRessources.setSaveControl(controlBox.isSelected());
            TmoleXRessources.setSaveCoord(coordBox.isSelected());
            TmoleXRessources.setSaveBasis(basisBox.isSelected());
            TmoleXRessources.setSaveAuxBasis(auxBasisBox.isSelected());
            TmoleXRessources.setSaveMOS(mosBox.isSelected());
            TmoleXRessources.setWarnBeforeSave(warnBox.isSelected());
            
            // mos is not part of this test, so a save with only mos selected leaves exit true.
            if ( TmoleXRessources.isSaveControl() || TmoleXRessources.isSaveCoord() || TmoleXRessources.isSaveBasis() || TmoleXRessources.isSaveAuxBasis() )
            {
                exit = false;
            }
  
          this.dispose();

            
        }

    }//actionPerformed
    
    /**
     * Opens a NameDialog preset to name, with a title such as "coord file" for file "coord", and
     * leaves the result in fileName for the caller to read after it returns.
     */
    private void showNameDialog(String name, String file)
    {
        // keep the current name if the name dialog is cancelled
        this.fileName = name;

        NameDialog nameDialog = new NameDialog(name);
        nameDialog.setTitle(file + " file");
        nameDialog.setLocationRelativeTo(this);
        nameDialog.setModal(true);
        nameDialog.setVisible(true);
        
        while (nameDialog.isShowing())
        {
            
        }
        
        // The dialog's filename is taken only when the dialog reports it was not exited; otherwise
        // fileName keeps the preset name assigned above.
        if ( !nameDialog.exited() )
        {
            this.fileName = nameDialog.getFilename();
        }
        
    }

}//SaveFileChooserDialog
