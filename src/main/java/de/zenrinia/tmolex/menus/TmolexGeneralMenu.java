/*
 * Builds the method menu: a tabbed menu named by GuiParameter.METHOD with TmolexPanelGenDFT,
 * TmolexPanelGenSCF and TmolexPanelCosmo as its three tabs, in that order.
 */
package de.zenrinia.tmolex.menus;

import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.General.TmolexPanelCosmo;
import de.zenrinia.tmolex.menus.General.TmolexPanelGenDFT;
import de.zenrinia.tmolex.menus.General.TmolexPanelGenSCF;
import de.zenrinia.tmolex.projects.ProjectList;

/**
 * Generates the submenus of the {@link de.zenrinia.tmolex.menus.TmolexGeneralMenu}
 */
public class TmolexGeneralMenu extends TmolexMenu
{
    public TmolexGeneralMenu(ProjectList projectList)
    {
        super(projectList);
        setName(GuiParameter.METHOD);
        // addSubMenu appends to both the submenu list and the tab pane, so the first panel added
        // here is the one an empty setActive name selects.
        addSubMenu(new TmolexPanelGenDFT(projectList));
        addSubMenu(new TmolexPanelGenSCF(projectList));
        addSubMenu(new TmolexPanelCosmo(projectList));
    }
}
