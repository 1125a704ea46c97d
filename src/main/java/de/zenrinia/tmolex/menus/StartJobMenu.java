package de.zenrinia.tmolex.menus;

import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.jobAttributes.StartJobPanel;
import de.zenrinia.tmolex.projects.ProjectList;

/**
 * This class is a menu including all GUI elements that are used to
 *  start a job.
 */

public class StartJobMenu extends TmolexMenu{

  //---------------------------------------------------------------------------
  /**
   * Constructor
   */

  public StartJobMenu(ProjectList projectList){
    // Menu named GuiParameter.START_JOB with a single StartJobPanel sub menu built on the same
    // project list.
    super(projectList);
    setName(GuiParameter.START_JOB);
    StartJobPanel startJobPanel = new StartJobPanel(projectList);
    addSubMenu(startJobPanel);
  }
}
