package de.zenrinia.tmolex.menus;

import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.administration.JobAdministration;
import de.zenrinia.tmolex.projects.ProjectList;

/**
 * This class is a menu including all GUI elements that are used to
 *  administrate jobs.
 */

public class AdministrationMenu extends TmolexMenu{

  //---------------------------------------------------------------------------
  /**
   * Constructor
   */

  public AdministrationMenu(ProjectList projectList){
    super(projectList);
    setName(GuiParameter.JOB_ADMINISTRATION);
    JobAdministration jobAdministration_panel = new JobAdministration(projectList);
    addSubMenu(jobAdministration_panel);
  }
}
