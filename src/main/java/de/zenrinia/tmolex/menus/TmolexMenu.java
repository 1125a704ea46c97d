package de.zenrinia.tmolex.menus;

import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JTabbedPane;

/**
 * Superclass for the menus in the frame
 *
 * @see de.zenrinia.tmolex.menus.TmolexPanel
 */
public class TmolexMenu extends TmolexPanel
{
    private static final long serialVersionUID = 1115L;

    /**
     * Holds the same panels as tabbedPane in the same order. addSubMenu and removeSubMenu change
     * both, so the two stay in step.
     */
    protected ArrayList subMenuList = new ArrayList();
    protected JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Constructor
     * <br>Descendents of this class represent a menu of the
     * {@link de.zenrinia.tmolex.TxMainFrame}.
     * The submenus are represented by instances of classes extending TmolexPanel.
     *
     * @param projectList    ProjectList of the project
     */
    public TmolexMenu(ProjectList projectList)
    {
        super(projectList);

        /**
         * Layout of the panel
         * a Menu is organized through {@link javax.swing.JTabbedPane}
         * (tabs) where each tab is a submenu.
         */
        setLayout(new BorderLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        add(tabbedPane, BorderLayout.CENTER);

        projectList.addProjectListener(this);
    }

    /**
     * Adds a Submenu to the current menu
     *
     * @param subPanel    the submenu, that holds the data from
     *                    "chemical, physical" data in one tab/subpanel
     */
    public final void addSubMenu(TmolexPanel subPanel)
    {
        // Insertion order sets the tab index, and subclasses compare tab indices against it.
        subMenuList.add(subPanel);
        tabbedPane.add(subPanel);
    }

    /**
     * Removes a submenu
     *
     * @param subPanel    the submenu, that holds the data for the different subsections.
     *                    Each subsection is one tab/subpanel
     */
    public void removeSubMenu(TmolexPanel subPanel)
    {
        subMenuList.remove(subPanel);
        tabbedPane.remove(subPanel);
    }

    /**
     * @return subMenuList
     */
    public ArrayList getSubMenuList()
    {
        return subMenuList;
    }

    /**
     * Sets the active tab of the menu
     *
     * @param activeSubMenu    name of the menu
     */
    public void setActive(String activeSubMenu)
    {
        // An empty name selects the first submenu. It throws IndexOutOfBoundsException when no
        // submenu was added.
        if (activeSubMenu.equals(""))
        {
            TmolexPanel panel = (TmolexPanel) subMenuList.get(0);
            tabbedPane.setSelectedComponent(panel);
            panel.repaint();
        }
        else
        {
            // Matches on getName. An unknown name leaves the selection unchanged. repaint flushes
            // any draw that was deferred while the panel was hidden.
            for (int i = 0; i < subMenuList.size(); i++)
            {
                TmolexPanel panel = (TmolexPanel) subMenuList.get(i);
                if (panel.getName().equals(activeSubMenu))
                {
                    tabbedPane.setSelectedComponent(panel);
                    panel.repaint();
                }
            }
        }
    }
}
