/*
 * Edits the semi-empirical settings of the active job. The functional and the COSMO flag are
 * stored on the job type, and the electronic temperature is stored as the "etemp" sub-option of
 * the control field "tb". The COSMO box is read back from whether the "turpac" content contains
 * "coswrt". draw first sets the combo from the job, then setVisibilities chooses which controls
 * show and setValuesToPanel fills them; each control writes back on its own in actionPerformed.
 */
package de.zenrinia.tmolex.menus.General;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;

/**
 * Shown only for semi-empirical jobs (level SEMI_EMP). GFN1 and GFN2 expose the electronic
 * temperature, while other functionals expose the COSMO option.
 */
public class SemiEmpiricalSettingsPanel
  extends TmolexPanel
  implements ActionListener
{
  private final CbComboBox cobFunctionals;
  private final CbTextField tfElecTemperature;
  private final CbLabel lblElecTemperature;
  private final CbLabel lblK;
  private final CbCheckBox cbCOSMO;
  
  public SemiEmpiricalSettingsPanel(ProjectList projectList)
  {
    super(projectList);
    
    setBorderWithTitle(resBTmoleX.getString("PT_SEMI_EMPIRICAL_SETTINGS"));
    
    this.cobFunctionals = new CbComboBox(JobType.SEMI_EMP_FUNCTIONALS);
    // This default text stays until setValuesToPanel finds an "etemp" value.
    this.tfElecTemperature = new CbTextField(resBTmoleX.getString("DEF_VALUE_300"));
    this.cbCOSMO = new CbCheckBox(resBTmoleX.getString("RB_COSMO"));
    this.lblElecTemperature = new CbLabel(resBTmoleX.getString("LAB_ELEC_TEMPERATURE"));
    this.lblK = new CbLabel(resBCbasics.getString("UNIT_KELVIN"));
    
    this.cbCOSMO.setSelected(false);
    // init attaches the combo listener before it selects GFN2, so that selection passes through
    // actionPerformed.
    init();
  }
  
  private void init()
  {
    super.setLayout(new GridBagLayout());
    this.cobFunctionals.addActionListener(this);
    this.tfElecTemperature.addActionListener(this);
    this.cbCOSMO.addActionListener(this);
    CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    // REMAINDER ends the row. The glue with weightx 1 takes the spare width, which keeps
    // the row's components to the left.
    gbc.gridwidth = 3;
    add(this.cobFunctionals, gbc);
    
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0D;
    add(Box.createHorizontalGlue(), gbc);
    
    // Second row: label, text field and unit. The field's small weight lets it grow a little while
    // the glue takes the rest.
    gbc.gridwidth = 1;
    gbc.weightx = 0.0D;
    add(this.lblElecTemperature, gbc);
    
    gbc.weightx = 0.01D;
    add(this.tfElecTemperature, gbc);
    
    gbc.weightx = 0.0D;
    add(this.lblK, gbc);
    
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0D;
    add(Box.createHorizontalGlue(), gbc);
    
    // Third row: the COSMO box. setVisibilities shows either this row or the temperature row,
    // never both.
    gbc.gridwidth = 3;
    gbc.weightx = 0.0D;
    add(this.cbCOSMO, gbc);
    
    // Because the listener is already attached, this can call actionPerformed, which stores the
    // value only for SEMI_EMP jobs.
    this.cobFunctionals.setSelectedItem(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"));
    
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0D;
    add(Box.createHorizontalGlue(), gbc);
  }
  
  /**
   * When the panel is hidden, the combo is reset to GFN2. If that reset fires actionPerformed, the
   * level check there keeps it from being written into a job that is not level SEMI_EMP.
   */
  public void draw()
  {
    if ((this.projectList != null) && (this.projectList.getActJob().getJobType().getLevel() == JobType.SEMI_EMP))
    {
      super.setVisible(true);
      // The combo has to be set first, because setVisibilities and setValuesToPanel both branch on
      // the selected functional.
      this.cobFunctionals.setSelectedItem(this.projectList.getActJob().getJobType().getSemiEmpFunctional());
      setVisibilities();
      setValuesToPanel();
    }
    else
    {
      this.cobFunctionals.setSelectedItem(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"));
      super.setVisible(false);
    }
  }
  
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.cobFunctionals)
    {
      if (this.projectList != null)
      {
        // The functional is stored only for SEMI_EMP jobs; the visibilities are updated
        // regardless.
        if (this.projectList.getActJob().getJobType().getLevel() == JobType.SEMI_EMP) {
          this.projectList.getActJob().getJobType().setSemiEmpFunctional((String)this.cobFunctionals.getSelectedItem());
        }
        setVisibilities();
      }
    }
    else if (e.getSource() == this.tfElecTemperature)
    {
      // An existing "etemp" is updated in place and a missing one is added. The text is stored
      // unchecked, and nothing is written while "tb" is inactive.
      if ((this.controldata.getControlField("tb").isActive()) && (this.controldata.getControlField("tb").hasSubOption("etemp"))) {
        this.controldata.getControlField("tb").getSubOption("etemp").setContent(this.tfElecTemperature.getText());
      } else if (this.controldata.getControlField("tb").isActive()) {
        this.controldata.getControlField("tb").setSubOption("etemp", this.tfElecTemperature.getText());
      }
    }
    else if (e.getSource() == this.cbCOSMO) {
      // The COSMO choice goes to the job type, not to the control fields that setValuesToPanel
      // reads.
      this.projectList.getActJob().getJobType().setSemiEmpiricCosmo(this.cbCOSMO.isSelected());
    }
  }
  
  private void setVisibilities()
  {
    // GFN1 and GFN2 show the temperature row and hide COSMO; any other functional, or no
    // selection, does the opposite.
    if ((this.cobFunctionals.getSelectedItem() != null) && ((this.cobFunctionals.getSelectedItem().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"))) || (this.cobFunctionals.getSelectedItem().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN1")))))
    {
      this.tfElecTemperature.setVisible(true);
      this.lblElecTemperature.setVisible(true);
      this.lblK.setVisible(true);
      this.cbCOSMO.setVisible(false);
    }
    else
    {
      this.tfElecTemperature.setVisible(false);
      this.lblElecTemperature.setVisible(false);
      this.lblK.setVisible(false);
      this.cbCOSMO.setVisible(true);
    }
  }
  
  private void setValuesToPanel()
  {
    if ((this.cobFunctionals.getSelectedItem() == null) || ((!this.cobFunctionals.getSelectedItem().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"))) && (!this.cobFunctionals.getSelectedItem().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN1"))))) {
      // With no control data, or with "turpac" inactive, the box keeps its current state.
      if ((this.controldata != null) && (this.controldata.getControlField("turpac").isActive()))
      {
        if (this.controldata.getControlField("turpac").getContent() != null)
        {
          if (this.controldata.getControlField("turpac").getContent().contains("coswrt")) {
            this.cbCOSMO.setSelected(true);
          } else {
            this.cbCOSMO.setSelected(false);
          }
        }
        else {
          this.cbCOSMO.setSelected(false);
        }
      }
    }
    else
    {
      // The field is loaded only when "tb" is active and has "etemp"; otherwise it keeps its
      // previous text.
      if ((this.controldata != null) && (this.controldata.getControlField("tb").isActive()) && (this.controldata.getControlField("tb").hasSubOption("etemp"))) {
        this.tfElecTemperature.setText(this.controldata.getControlField("tb").getSubOption("etemp").getContent());
      }
      this.cbCOSMO.setSelected(false);
    }
  }
  
  public void projectChanged(CbProjectEvent pe)
  {
    super.projectChanged(pe);
  }
}
