package de.zenrinia.tmolex.menus;

import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.Attribs.TmolexPanelAttribBases;
import de.zenrinia.tmolex.projects.ProjectList;

/**
 * This class is a menu including all GUI elements that are used to
 *  add basis sets to the molecule.
 */

public class TmolexAttribsMenu extends TmolexMenu
{
  //---------------------------------------------------------------------------
  private static final long serialVersionUID = 1113;

  //---------------------------------------------------------------------------
  /**
   * Constructor
   */

  public TmolexAttribsMenu(ProjectList projectList)
  {
    // Menu named GuiParameter.ATOMIC_ATTRIBUTES. ContinuePanel switches to this name to show the
    // basis sets tab, and the menu's only sub menu is the TmolexPanelAttribBases panel.
    super(projectList);
    setName(GuiParameter.ATOMIC_ATTRIBUTES);
    TmolexPanelAttribBases basesPanel = new TmolexPanelAttribBases(projectList);
    addSubMenu(basesPanel);
  }
  //---------------------------------------------------------------------------

}
