/*
 * Builds the molecular attributes menu, named by GuiParameter.MOLECULAR_ATTRIBUTES, with a single
 * MOPanel tab.
 */
package de.zenrinia.tmolex.menus;

import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.Occupation.MOPanel;
import de.zenrinia.tmolex.projects.ProjectList;

/**
 * Generates the submenus of the {@link de.zenrinia.tmolex.menus.TmolexOccMenu}
 */
public class TmolexOccMenu extends TmolexMenu
{
    private static final long serialVersionUID = 1116L;

    public TmolexOccMenu(ProjectList projectList)
    {
        super(projectList);
        setName(GuiParameter.MOLECULAR_ATTRIBUTES);
        addSubMenu(new MOPanel(projectList));
    }
}
