/*
 * Lets the user switch COSMO on for the active job and set the base name and extension of the
 * COSMO output file. The panel mirrors the control fields "cosmo", "cosmo_atoms" and "cosmo_out"
 * of the inherited controldata. draw reads them into the check box, text field and combo, and the
 * action and focus listeners write edits back, each followed by activateCosmoChanged. Every write
 * of the output file name uses the text field content plus the selected extension. That change
 * event comes back through controlChanged, which redraws the panel.
 */
package de.zenrinia.tmolex.menus.General;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.tmolex.ORGui.CGridbagConstraints;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.SwingConstants;

public class CosmoFilePanel
  extends TmolexPanel
  implements ActionListener
{
  private CbPanel cosmoPanel;
  private CbCheckBox cbCosmoFile;
  public CbTextField tfCosmoFile;
  private CbLabel lbCosmo;
  private CbLabel lbFileName;
  private CbComboBox cbCosmoFileFormat;
  private CbGbConstraints gbcMain;
  private FocusListener focusListener;
  /**
   * True only while separateCosmoFileName sets the combo from the stored name; actionPerformed
   * ignores combo events during that time.
   */
  private boolean settingFormat;
  /**
   * The combo index equals the index in this array. The extensions are compared with the stored
   * name's suffix, dot included.
   */
  public static String[] cosmoFileFormats = { resBCbasics.getString("EXT_COSMO"), resBCbasics.getString("EXT_CCF") };
  
  public CosmoFilePanel(ProjectList projectList)
  {
    super(projectList);
    super.setLayout(new GridBagLayout());
    this.gbcMain = new CbGbConstraints();
    this.gbcMain.setGBCweightxyf(1.0D, 1.0D, GridBagConstraints.BOTH);
    this.focusListener = new CosmoFileFocusListener();
    // init builds cosmoPanel, so it has to run before the add below; init also calls draw, so the
    // controls show the job's data from the start.
    init();
    add(this.cosmoPanel, this.gbcMain);
  }
  
  private void init()
  {
    this.cosmoPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_ACTIVATE_COSMO"));
    
    CGridbagConstraints gbc = new CGridbagConstraints(CGridbagConstraints.STANDARD);
    gbc.anchor = GridBagConstraints.WEST;
    this.cbCosmoFile = new CbCheckBox(resBTmoleX.getString("RB_ACTIVATE"));
    this.cosmoPanel.add(this.cbCosmoFile, gbc);
    this.cbCosmoFile.addActionListener(this);
    
    this.lbFileName = new CbLabel(resBTmoleX.getString("LAB_FILENAME"));
    this.cosmoPanel.add(this.lbFileName, gbc);
    this.tfCosmoFile = new CbTextField("", 20);
    // This weight also stays in effect for the format label and combo, while the final glue's 0.8
    // takes most of the spare width.
    gbc.weightx = 0.1D;
    this.cosmoPanel.add(this.tfCosmoFile, gbc);
    this.lbCosmo = new CbLabel(resBTmoleX.getString("LAB_FILE_FORMAT"));
    this.lbCosmo.setHorizontalAlignment(SwingConstants.RIGHT);
    this.cosmoPanel.add(this.lbCosmo, gbc);
    this.cbCosmoFileFormat = new CbComboBox(cosmoFileFormats);
    this.cosmoPanel.add(this.cbCosmoFileFormat, gbc);
    gbc.weightx = 0.8D;
    this.cosmoPanel.add(Box.createHorizontalGlue(), gbc);
    // draw runs before the text field and combo listeners are attached, so the combo selection it
    // makes cannot reach actionPerformed during construction.
    draw();
    
    this.tfCosmoFile.addActionListener(this);
    this.tfCosmoFile.addFocusListener(this.focusListener);
    this.cbCosmoFileFormat.addFocusListener(this.focusListener);
    this.cbCosmoFileFormat.addActionListener(this);
  }
  
  public void draw()
  {
    super.draw();
    // COSMO is offered only for job type levels HF, DFT and DFT_DISP. For any other level the box
    // is cleared, and activateCosmo then switches the cosmo fields off if they were active.
    if ((this.projectList.getActProject().getJobList().getActJob().getJobType().getLevel() == JobType.HF) || (this.projectList.getActProject().getJobList().getActJob().getJobType().getLevel() == JobType.DFT) || (this.projectList.getActProject().getJobList().getActJob().getJobType().getLevel() == JobType.DFT_DISP))
    {
      this.cbCosmoFile.setEnabled(true);
      // The box mirrors the active state of the "cosmo" field.
      if (this.controldata.getControlField("cosmo").isActive()) {
        this.cbCosmoFile.setSelected(true);
      } else {
        this.cbCosmoFile.setSelected(false);
      }
    }
    else
    {
      this.cbCosmoFile.setEnabled(false);
      this.cbCosmoFile.setSelected(false);
      
      activateCosmo();
    }
    // Enabling the file controls needs the final box state, so this comes after the level check.
    initCbCosmoFile();
    
    separateCosmoFileName();
  }
  
  /**
   * Only enables or disables the file controls to match the check box; no control data changes.
   */
  private void initCbCosmoFile()
  {
    this.lbFileName.setEnabled(this.cbCosmoFile.isSelected());
    this.tfCosmoFile.setEnabled(this.cbCosmoFile.isSelected());
    this.lbCosmo.setEnabled(this.cbCosmoFile.isSelected());
    this.cbCosmoFileFormat.setEnabled(this.cbCosmoFile.isSelected());
  }
  
  /**
   * Splits the stored file name at its last dot, so "mol.ext" gives the base "mol" and the suffix
   * ".ext". The name must contain a dot: with none, point is -1 and substring throws
   * StringIndexOutOfBoundsException.
   */
  private void separateCosmoFileName()
  {
    String file = this.controldata.getControlField("cosmo_out").getFileName();
    int point = file.lastIndexOf(".");
    // The stored base name is shown unless the job uses defaults and the base is "out". In that
    // case the working directory name replaces it, so a directory "benzene" shows "benzene". With
    // no working directory the field keeps its previous text.
    if ((!this.projectList.getActJob().isDefaults()) || (!file.substring(0, point).equals("out"))) {
      this.tfCosmoFile.setText(file.substring(0, point));
    } else if (this.projectList.getActJob().getWorkingDirectory() != null)
    {
      this.tfCosmoFile.setText(this.projectList.getActJob().getWorkingDirectory().getName());
      if (this.cbCosmoFile.isSelected())
      {
        // The substitute name is written directly to the fields without activateCosmoChanged, so
        // no redraw event follows.
        this.controldata.getControlField("cosmo").setActive(true);
        this.controldata.getControlField("cosmo_atoms").setActive(true);
        this.controldata.getControlField("cosmo_out").setActive(true);
        this.controldata.getControlField("cosmo_out").setFileName(this.tfCosmoFile.getText() + (String)this.cbCosmoFileFormat.getSelectedItem());
      }
    }
    for (int i = 0; i < cosmoFileFormats.length; i++) {
      // The suffix comes from the name read at the start, even if it was rewritten above; if no
      // format matches, the combo is left unchanged.
      if (cosmoFileFormats[i].equals(file.substring(point)))
      {
        this.settingFormat = true;
        // setSelectedIndex fires an action event, so the flag suppresses it; finally clears the
        // flag even if a listener throws.
        try {
          this.cbCosmoFileFormat.setSelectedIndex(i);
        } finally {
          this.settingFormat = false;
        }
        break;
      }
    }
  }
  
  /**
   * Acts only when the check box and the "cosmo" field disagree; when they already match, nothing
   * changes and no event fires.
   */
  private void activateCosmo()
  {
    if ((this.cbCosmoFile.isSelected()) && (!this.controldata.getControlField("cosmo").isActive()))
    {
      this.controldata.getControlField("cosmo").setActive(true);
      this.controldata.getControlField("cosmo_atoms").setActive(true);
      this.controldata.getControlField("cosmo_out").setActive(true);
      this.controldata.getControlField("cosmo_out").setFileName(this.tfCosmoFile.getText() + (String)this.cbCosmoFileFormat.getSelectedItem());
      // A blank epsilon is removed, so the next check treats it as absent.
      if ((this.controldata.getControlField("cosmo").getSubOption("epsilon") != null) && (this.controldata.getControlField("cosmo").getSubOption("epsilon").getContent().trim().length() == 0)) {
        this.controldata.getControlField("cosmo").deleteSubOption("epsilon");
      }
      // "ion" survives only if epsilon is present and the charge is nonzero; a neutral molecule
      // with epsilon loses it.
      if ((!this.controldata.getControlField("cosmo").hasSubOption("epsilon")) || (this.controldata.getMolecule().getCharge() == 0.0F)) {
        this.controldata.getControlField("cosmo").deleteSubOption("ion");
      }
      this.controldata.activateCosmoChanged();
    }
    else if ((!this.cbCosmoFile.isSelected()) && (this.controldata.getControlField("cosmo").isActive()))
    {
      // Switching off only deactivates the three fields; the file name and sub-options stay for a
      // later reactivation.
      this.controldata.getControlField("cosmo").setActive(false);
      this.controldata.getControlField("cosmo_atoms").setActive(false);
      this.controldata.getControlField("cosmo_out").setActive(false);
      this.controldata.activateCosmoChanged();
    }
  }
  
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource().equals(this.cbCosmoFile))
    {
      activateCosmo();
    }
    else if (e.getSource().equals(this.tfCosmoFile))
    {
      // Comparing the combined name first means pressing Enter on an unchanged name fires no
      // change event and no redraw.
      if ((this.controldata.getControlField("cosmo_out") != null) && (!(this.tfCosmoFile.getText() + (String)this.cbCosmoFileFormat.getSelectedItem()).equals(this.controldata.getControlField("cosmo_out").getFileName())))
      {
        this.controldata.getControlField("cosmo_out").setFileName(this.tfCosmoFile.getText() + (String)this.cbCosmoFileFormat.getSelectedItem());
        this.controldata.activateCosmoChanged();
      }
    }
    else if ((e.getSource() == this.cbCosmoFileFormat) && (!this.settingFormat)) {
      // Choosing a format activates "cosmo_out" even when the check box is off.
      if ((this.controldata.getControlField("cosmo_out") != null) && (!this.controldata.getControlField("cosmo_out").isActive()))
      {
        this.controldata.getControlField("cosmo_out").setActive(true);
        this.controldata.activateCosmoChanged();
      }
      if (!(this.tfCosmoFile.getText() + (String)this.cbCosmoFileFormat.getSelectedItem()).equals(this.controldata.getControlField("cosmo_out").getFileName()))
      {
        // For example, the text "mol" plus the second extension becomes the new file name.
        this.controldata.getControlField("cosmo_out").setFileName(this.tfCosmoFile.getText() + (String)this.cbCosmoFileFormat.getSelectedItem());
        this.controldata.activateCosmoChanged();
      }
    }
  }
  
  public void controlChanged(ControlEvent ce)
  {
    super.controlChanged(ce);
    // Only ACTIVATE_COSMO_CHANGED events redraw. While the panel is hidden the redraw is
    // deferred through eventPending.
    if (ce.getType() == ControlEvent.ACTIVATE_COSMO_CHANGED)
    {
      if (isShowing()) {
        draw();
      } else {
        this.eventPending = true;
      }
    }
  }
  
  /**
   * Commits edits when focus leaves the text field or the combo, so a name typed without pressing
   * Enter still reaches the control data. It repeats the checks actionPerformed makes for the same
   * sources.
   */
  class CosmoFileFocusListener
    implements FocusListener
  {
    CosmoFileFocusListener() {}
    
    public void focusGained(FocusEvent fe) {}
    
    public void focusLost(FocusEvent fe)
    {
      if (fe.getSource() == CosmoFilePanel.this.cbCosmoFileFormat)
      {
        if ((CosmoFilePanel.this.controldata.getControlField("cosmo_out") != null) && (!CosmoFilePanel.this.controldata.getControlField("cosmo_out").isActive()))
        {
          CosmoFilePanel.this.controldata.getControlField("cosmo_out").setActive(true);
          CosmoFilePanel.this.controldata.activateCosmoChanged();
        }
        if (!(CosmoFilePanel.this.tfCosmoFile.getText() + (String)CosmoFilePanel.this.cbCosmoFileFormat.getSelectedItem()).equals(CosmoFilePanel.this.controldata.getControlField("cosmo_out").getFileName()))
        {
          CosmoFilePanel.this.controldata.getControlField("cosmo_out").setFileName(CosmoFilePanel.this.tfCosmoFile.getText() + (String)CosmoFilePanel.this.cbCosmoFileFormat.getSelectedItem());
          CosmoFilePanel.this.controldata.activateCosmoChanged();
        }
      }
      else if ((fe.getSource() == CosmoFilePanel.this.tfCosmoFile) && (CosmoFilePanel.this.controldata.getControlField("cosmo_out") != null) && (!(CosmoFilePanel.this.tfCosmoFile.getText() + (String)CosmoFilePanel.this.cbCosmoFileFormat.getSelectedItem()).equals(CosmoFilePanel.this.controldata.getControlField("cosmo_out").getFileName())))
      {
        CosmoFilePanel.this.controldata.getControlField("cosmo_out").setFileName(CosmoFilePanel.this.tfCosmoFile.getText() + (String)CosmoFilePanel.this.cbCosmoFileFormat.getSelectedItem());
        CosmoFilePanel.this.controldata.activateCosmoChanged();
      }
    }
  }
}
