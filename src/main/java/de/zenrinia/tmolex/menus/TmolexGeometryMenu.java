/*
 * Builds the geometry menu with two tabs, ATCOPanel at index 0 and MultiGeometryPanel at index 1,
 * and keeps only one of them usable at a time. The field tabVisible holds the index of that tab.
 * projectChanged and an empty-name setActive set it from the type of the active job: a
 * MultipleTemplateJob gives 1, any other job gives 0. setActive then enables only that tab, and
 * TabsUI reads the same field to give every other tab zero width.
 */
package de.zenrinia.tmolex.menus;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.Geometry.ATCOPanel;
import de.zenrinia.tmolex.menus.Geometry.MultiGeometryPanel;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.FontMetrics;
import java.util.logging.Level;

import javax.swing.plaf.synth.SynthTabbedPaneUI;

/**
 * Generates the submenus of the {@link de.zenrinia.tmolex.menus.TmolexGeometryMenu}
 */
public class TmolexGeometryMenu extends TmolexMenu
{
    private static final long serialVersionUID = 1114L;
    /**
     * Index of the tab that is enabled and measured with a width; the indices follow the add order
     * in the constructor.
     */
    private int tabVisible = 0;

    /**
     * Constructor
     * @param projectList  ProjectList of the project
     */
    public TmolexGeometryMenu(ProjectList projectList)
    {
        super(projectList);
        setName(GuiParameter.GEOMETRY);
        addSubMenu(new ATCOPanel(projectList));
        addSubMenu(new MultiGeometryPanel(projectList));
        // TabsUI reads tabVisible while tab widths are computed, so the tab that is not current
        // takes no space in the tab strip.
        tabbedPane.setUI(new TabsUI());
    }

    public void projectChanged(CbProjectEvent pe)
    {
        // The base class first rebinds controldata and molecule to the active job, so the tab
        // choice below sees the new job.
        super.projectChanged(pe);
        // && binds tighter than ||, so a CHANGE_JOB event always applies, but a NEW_JOB event
        // applies only when its source is the active job.
        if (pe.getType() == CbProjectEvent.CHANGE_JOB ||
                pe.getType() == CbProjectEvent.NEW_JOB &&
                        pe.getSource() == projectList.getActJob())
        {
            try
            {
                // A MultipleTemplateJob source selects tab 1; any other source selects tab 0.
                if (pe.getSource() instanceof MultipleTemplateJob)
                {
                    tabVisible = 1;
                    setActive(GuiParameter.TAB_MULTIPLE_COORDINATES);
                }
                else
                {
                    tabVisible = 0;
                    setActive(GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                }
                // Tab widths depend on tabVisible, so the layout is redone and repainted to shrink
                // the tab that is no longer current.
                tabbedPane.revalidate();
                tabbedPane.repaint();
            }
            catch (Exception e)
            {
                // Failures are logged as warnings and not rethrown, so the listener returns
                // normally.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    public void setActive(String activeSubMenu)
    {
        // An empty name chooses the tab from the active job type and then selects it by name
        // through the base method.
        if (activeSubMenu.equals(""))
        {
            if (projectList.getActJob() instanceof MultipleTemplateJob)
            {
                tabVisible = 1;
                super.setActive(GuiParameter.TAB_MULTIPLE_COORDINATES);
            }
            else
            {
                tabVisible = 0;
                super.setActive(GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
            }
        }
        else
        {
            // A given name is matched against the panel names and selected directly; tabVisible is
            // not changed here.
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

        // Runs after either branch: it enables the tab at tabVisible and disables the others, e.g.
        // tabVisible 1 leaves tab 0 disabled.
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
        {
            if (tabVisible == i)
                tabbedPane.setEnabledAt(i, true);
            else
                tabbedPane.setEnabledAt(i, false);
        }
    }

    class TabsUI extends SynthTabbedPaneUI
    {
        public TabsUI()
        {

        }

        /**
         * Tabs other than tabVisible get width 0. The enabled state is also set again here, each
         * time the widths are computed.
         */
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics)
        {
            int width = 0;
            if (tabVisible == tabIndex)
            {
                width = super.calculateTabWidth(tabPlacement, tabIndex, metrics);
                tabbedPane.setEnabledAt(tabIndex, true);
            }
            else
                tabbedPane.setEnabledAt(tabIndex, false);
            return width;
        }
    }
}
