/*
 * Holds the program's menu panels as cards of one CardLayout and chooses which card and which sub
 * tab are shown when project, job and molecule events arrive. Each choice goes through setActive.
 * It finds the menu by its component name, activates the sub tab, draws the menu, records the pair
 * in actMenu and actSubMenu and shows the card. setParentPanels then marks the same menu in the
 * main window's button panel. The menu list is built once in the constructor, and its order
 * decides which card is shown first. Resets cascade from this panel to every menu in the list.
 */
package de.zenrinia.tmolex.panels;

import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.AdministrationMenu;
import de.zenrinia.tmolex.menus.ResultsMenu;
import de.zenrinia.tmolex.menus.StartJobMenu;
import de.zenrinia.tmolex.menus.TmolexAttribsMenu;
import de.zenrinia.tmolex.menus.TmolexGeneralMenu;
import de.zenrinia.tmolex.menus.TmolexGeometryMenu;
import de.zenrinia.tmolex.menus.TmolexMenu;
import de.zenrinia.tmolex.menus.TmolexOccMenu;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobListe;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

/**
 * Card names are the menus' getName values and must match the GuiParameter strings passed to
 * setActive; a repeated name would let setActive reach only the first menu that has it.
 */
public class TmolexTabsPanel extends TmolexPanel {

    /**
     * The same instance serves as layout manager and as the name-to-card map, so
     * addLayoutComponent and show must both use it.
     */
    private final CardLayout  cardLayout = new CardLayout();
    /**
     * Raw list of the menu panels in card order; every element is later cast to TmolexMenu or
     * TmolexPanel, so only such panels may be added.
     */
    private final ArrayList   panelList  = new ArrayList();

    /**
     * Name of the menu last matched by setActive; it stays null until a name matches, and
     * moleculeChanged reads it without a null check.
     */
    private String            actMenu;

    /**
     * Set together with actMenu, and only when the menu name matches.
     */
    private String            actSubMenu;


    /**
     * Configure the gui
     */
    public TmolexTabsPanel(ProjectList projectList) {

        super(projectList);

        init();
    }


    /**
     * Creates all menu panels and adds them as cards of the card layout.
     */
    private void init() {

        panelList.add(new AdministrationMenu(projectList));
        panelList.add(new TmolexGeometryMenu(projectList));
        panelList.add(new TmolexAttribsMenu(projectList));
        panelList.add(new TmolexOccMenu(projectList));
        panelList.add(new TmolexGeneralMenu(projectList));
        panelList.add(new StartJobMenu(projectList));

        final ResultsMenu resultsmenu = new ResultsMenu(projectList);

        panelList.add(resultsmenu);

        // GridBagLayout is the layout only while the menus are added; after the loop the card
        // layout replaces it.
        this.setLayout(new GridBagLayout());

        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.weightx = 1d;
        gbc.weighty = 1d;
        gbc.fill    = GridBagConstraints.HORIZONTAL;

        for (int i = 0; i < panelList.size(); i++) {

            final TmolexMenu menuPanel = (TmolexMenu) panelList.get(i);

            this.add(menuPanel, gbc);
            // The adds above reach the GridBagLayout, not the CardLayout, so registering each menu
            // here under its getName value is what lets show find it by name later.
            cardLayout.addLayoutComponent(menuPanel, menuPanel.getName());
        }

        // From here on the card layout places the menus, one visible at a time, using the
        // registrations made in the loop.
        this.setLayout(cardLayout);
        // Index 1 is the TmolexGeometryMenu added second above, so that menu is the first card
        // shown; reordering the adds changes the starting card.
        cardLayout.show(this, ((TmolexMenu) panelList.get(1)).getName());
    }


    /**
     * Returns the field itself, not a copy, so a caller's changes to the list affect which menus
     * setActive and reset reach.
     */
    public ArrayList getMenuList() {

        return panelList;
    }


    /**
     * Activates the given sub menu of the named menu and shows that menu's card.
     *
     * @param activeMenu
     * @param activeSubMenu
     */
    public void setActive(String activeMenu, String activeSubMenu) {

        // Linear search by component name: the first menu whose name equals activeMenu gets the
        // sub tab, and the break stops there. Each menu's getName must be non-null, or the equals
        // call throws.
        for (int i = 0; i < panelList.size(); i++) {

            final TmolexMenu menuPanel = (TmolexMenu) panelList.get(i);

            if (menuPanel.getName().equals(activeMenu)) {
                menuPanel.setActive(activeSubMenu);
                this.actMenu    = activeMenu;
                this.actSubMenu = activeSubMenu;
                menuPanel.draw();
                break;
            }
        }

        // Runs even when no menu matched; CardLayout.show then does nothing, and actMenu keeps its
        // previous value.
        cardLayout.show(this, activeMenu);
    }


    @Override
    public void reset() {

        // The panel's own reset runs first, then each menu's reset in list order.
        super.reset();

        for (int i = 0; i < panelList.size(); i++) {

            final TmolexPanel panel = (TmolexPanel) panelList.get(i);

            panel.reset();
        }
    }


    public JobListe getJobListe() {

        // Needs an active project; the list is fetched from it on each call, so it follows project
        // switches.
        return projectList.getActProject().getJobList();
    }


    /**
     * Reaction on project change events
     *
     * @param pe -
     *            ProjectEvent
     */
    @Override
    public void projectChanged(CbProjectEvent pe) {

        // The superclass reaction runs before any card change below.
        super.projectChanged(pe);

        // Job-specific types (JOB_START, JOB_KILLED, CHANGE_JOB, JOB_FINISHED) are handled only
        // when the active job itself sent the event. The types shared with the else branch act the same for any source.
        if (pe.getSource() instanceof Job && (pe.getSource() == projectList.getActJob())) {

            // JOB_START shows the job list and marks the job administration button before the
            // status event is fired.
            if (pe.getType() == CbProjectEvent.JOB_START) {
                setActive(GuiParameter.JOB_ADMINISTRATION, GuiParameter.TAB_JOBS);
                setParentPanels(GuiParameter.JOB_ADMINISTRATION);

                // After the job list is shown, SHOW_JOB_STATUS is fired for the active job on the
                // project named by its project title.
                projectList.getProject(projectList.getActJob().getProjectTitle()).fireProjectEvent(projectList.getActJob(),
                                                         CbProjectEvent.SHOW_JOB_STATUS);
            }
            else if (pe.getType() == CbProjectEvent.JOB_KILLED) {
                setActive(GuiParameter.START_JOB, GuiParameter.TAB_START_CALCULATION);
                setParentPanels(GuiParameter.START_JOB);
            }
            else if (pe.getType() == CbProjectEvent.CHANGE_JOB) {

                // The instanceof tests are tried top to bottom and the first match wins, so the
                // plain Job branch stays last; a job matching several tests takes the earliest
                // branch.
                if (pe.getSource() instanceof MultipleTemplateJob) {

                    // A job counts as finished only when both its start and stop times are
                    // non-zero; for example, start 0 and stop 0 leads to the geometry tab with
                    // multiple coordinates.
                    if ((((Job) pe.getSource()).getStartTime() != 0) &&
                            (((Job) pe.getSource()).getStopTime() != 0)) {
                        setActive(GuiParameter.RESULTS, GuiParameter.TAB_MULTIPLE_JOB_COMPARISON);
                        setParentPanels(GuiParameter.RESULTS);
                    }
                    else {
                        setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_MULTIPLE_COORDINATES);
                        setParentPanels(GuiParameter.GEOMETRY);
                    }
                }
                else if (pe.getSource() instanceof ScanJob) {

                    if ((((Job) pe.getSource()).getStartTime() != 0) &&
                            (((Job) pe.getSource()).getStopTime() != 0)) {
                        setActive(GuiParameter.RESULTS, GuiParameter.TAB_SCAN_JOB_RESULT);
                        setParentPanels(GuiParameter.RESULTS);
                    }
                    else {
                        setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                        setParentPanels(GuiParameter.GEOMETRY);
                    }
                }
                else if (pe.getSource() instanceof TemplateJob) {

                    if (((Job) pe.getSource()).getStartTime() != 0 && ((Job) pe.getSource()).getStopTime() != 0) {
                        setActive(GuiParameter.RESULTS, GuiParameter.TAB_JOB_COMPARISON);
                        setParentPanels(GuiParameter.RESULTS);
                    }
                    else {
                        setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                        setParentPanels(GuiParameter.GEOMETRY);
                    }
                }
                else if (pe.getSource() instanceof Job) {

                    // For a job whose parent is an ExternRunnable, the parent's times decide
                    // between results and geometry, not the job's own.
                    if(((Job) pe.getSource()).getParentJob() != null &&
                            ((Job) pe.getSource()).getParentJob() instanceof ExternRunnable) {

                        if((((Job) pe.getSource()).getParentJob().getStartTime() != 0 &&
                                ((Job) pe.getSource()).getParentJob().getStopTime() != 0)) {

                            setActive(GuiParameter.RESULTS, GuiParameter.TAB_JOB_RESULTS);
                            setParentPanels(GuiParameter.RESULTS);
                        } else {
                            setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                            setParentPanels(GuiParameter.GEOMETRY);
                        }
                    } else if (((Job) pe.getSource()).getStartTime() != 0) {

                        // A job that has started but not stopped (stop 0) falls to the geometry
                        // tab below.
                        if(((Job) pe.getSource()).getStopTime() != 0) {
                            // Equal non-zero times, for example start 1200 and stop 1200, send the
                            // user back to the start calculation tab rather than to results.
                            if(((Job) pe.getSource()).getStartTime() == ((Job) pe.getSource()).getStopTime()) {
                                setActive(GuiParameter.START_JOB, GuiParameter.TAB_START_CALCULATION);
                                setParentPanels(GuiParameter.START_JOB);
                            } else {
                                // Jobs whose method is WOELFLING show their results as a movie
                                // comparison. A null job type falls back to the plain results tab.
                                if (((Job) pe.getSource()).getJobType() != null && ((Job) pe.getSource()).getJobType().getMethod() == JobType.WOELFLING) {
                                    setActive(GuiParameter.RESULTS, GuiParameter.TAB_JOB_COMPARISON_MOVIE);
                                    setParentPanels(GuiParameter.RESULTS);
                                } else {
                                    setActive(GuiParameter.RESULTS, GuiParameter.TAB_JOB_RESULTS);
                                    setParentPanels(GuiParameter.RESULTS);
                                }
                            }
                        } else {
                            setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                            setParentPanels(GuiParameter.GEOMETRY);
                        }
                    } else {
                        // The job was never started. With at least one atom and at least one MO,
                        // for example 3 atoms and 5 MOs, it is ready to start; 3 atoms and 0 MOs
                        // leads to geometry. The control data and its molecule must be non-null
                        // here.
                        if ((((Job) pe.getSource()).getControlData().getMolecule().getAtomCount() > 0) &&
                                (((Job) pe.getSource()).getControlData().getMolecule().getMOList().getNrOfMOs() > 0)) {
                            setActive(GuiParameter.START_JOB, GuiParameter.TAB_START_CALCULATION);
                            setParentPanels(GuiParameter.START_JOB);
                        }
                        else {
                            setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                            setParentPanels(GuiParameter.GEOMETRY);
                        }
                    }
                }
            }
            else if (pe.getType() == CbProjectEvent.JOB_FINISHED) {
                // Unlike CHANGE_JOB, no times are checked: the job type alone picks the results
                // tab, using the same test order.
                if (pe.getSource() instanceof MultipleTemplateJob) {
                    setActive(GuiParameter.RESULTS, GuiParameter.TAB_MULTIPLE_JOB_COMPARISON);
                }
                else if (pe.getSource() instanceof ScanJob) {
                    setActive(GuiParameter.RESULTS, GuiParameter.TAB_SCAN_JOB_RESULT);
                }
                else if (pe.getSource() instanceof TemplateJob) {
                    setActive(GuiParameter.RESULTS, GuiParameter.TAB_JOB_COMPARISON);
                }
                else if (pe.getSource() instanceof Job) {
                    if(((Job) pe.getSource()).getJobType() != null &&
                            ((Job) pe.getSource()).getJobType().getMethod() == JobType.WOELFLING) {
                        setActive(GuiParameter.RESULTS, GuiParameter.TAB_JOB_COMPARISON_MOVIE);
                    } else {
                        setActive(GuiParameter.RESULTS, GuiParameter.TAB_JOB_RESULTS);
                    }
                }

                // JOB_FINISHED always marks the results button, whichever results tab was chosen
                // above.
                setParentPanels(GuiParameter.RESULTS);
            }
            else if ((pe.getType() == CbProjectEvent.CHANGE_PROJECT) ||
                    (pe.getType() == CbProjectEvent.PROJECT_ACTIVATED)) {

                // A project with at least one job opens on the job list; an empty job list opens
                // the geometry tab.
                if (projectList.getActProject().getJobList().size() > 0) {
                    setActive(GuiParameter.JOB_ADMINISTRATION, GuiParameter.TAB_JOBS);
                    setParentPanels(GuiParameter.JOB_ADMINISTRATION);
                }
                else {
                    setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                    setParentPanels(GuiParameter.GEOMETRY);
                }
            }
            else if (pe.getType() == CbProjectEvent.CONTROLFILE_OPEN_SUCCESS) {

                // Only the panels are reset; the shown card and the marked button stay as they
                // were.
                reset();
            }
            else if (pe.getType() == CbProjectEvent.COORDFILE_OPEN_SUCCESS) {

                // reset runs before setActive, so the geometry menu is drawn after all menus have
                // been reset.
                reset();

                setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                setParentPanels(GuiParameter.GEOMETRY);
            }
            else if (pe.getType() == CbProjectEvent.READY_TO_RUN) {

                reset();

                setActive(GuiParameter.START_JOB, GuiParameter.TAB_START_CALCULATION);
                setParentPanels(GuiParameter.START_JOB);
            }
            else if (pe.getType() == CbProjectEvent.SHOW_JOB_STATUS) {

                setActive(GuiParameter.JOB_ADMINISTRATION, GuiParameter.TAB_JOBS);
                setParentPanels(GuiParameter.JOB_ADMINISTRATION);
            }
        }
        else {

            // Events from any other source, including jobs other than the active one, land here;
            // job-specific types such as JOB_START or JOB_FINISHED are ignored in this branch.
            if ((pe.getType() == CbProjectEvent.CHANGE_PROJECT) ||
                    (pe.getType() == CbProjectEvent.PROJECT_ACTIVATED)) {

                if (projectList.getActProject().getJobList().size() > 0) {
                    setActive(GuiParameter.JOB_ADMINISTRATION, GuiParameter.TAB_JOBS);
                    setParentPanels(GuiParameter.JOB_ADMINISTRATION);
                }
                else {
                    setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                    setParentPanels(GuiParameter.GEOMETRY);
                }
            }
            else if (pe.getType() == CbProjectEvent.CONTROLFILE_OPEN_SUCCESS) {

                reset();
            }
            else if (pe.getType() == CbProjectEvent.COORDFILE_OPEN_SUCCESS) {

                reset();

                setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                setParentPanels(GuiParameter.GEOMETRY);
            }
            else if (pe.getType() == CbProjectEvent.READY_TO_RUN) {

                reset();

                setActive(GuiParameter.START_JOB, GuiParameter.TAB_START_CALCULATION);
                setParentPanels(GuiParameter.START_JOB);
            }
            else if (pe.getType() == CbProjectEvent.SHOW_JOB_STATUS) {

                setActive(GuiParameter.JOB_ADMINISTRATION, GuiParameter.TAB_JOBS);
                setParentPanels(GuiParameter.JOB_ADMINISTRATION);
            }
        }
    }


    /**
     * Reaction on molecule change events
     *
     * @param me -
     *            MoleculeEvent
     */
    @Override
    public void moleculeChanged(MoleculeEvent me) {

        // Other molecule event types leave the cards unchanged.
        if (me.getType() == MoleculeEvent.MOLIST_CHANGED) {

            // While the molecular attributes menu is shown, MO list changes do not move the user
            // away. actMenu must already have been set by setActive, because a null value throws
            // here.
            if (!actMenu.equals(GuiParameter.MOLECULAR_ATTRIBUTES)) {

                // The project list's active job is checked, not the event source. Atoms and MOs
                // both present select the start calculation tab; otherwise the geometry tab is
                // shown.
                if ((projectList.getActJob().getControlData().getMolecule().getAtomCount() > 0) &&
                        (projectList.getActJob().getControlData().getMolecule().getMOList().getNrOfMOs() > 0)) {
                    setActive(GuiParameter.START_JOB, GuiParameter.TAB_START_CALCULATION);
                    setParentPanels(GuiParameter.START_JOB);
                }
                else if (!actMenu.equals(GuiParameter.MOLECULAR_ATTRIBUTES)) {
                    setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
                    setParentPanels(GuiParameter.GEOMETRY);
                }
            }
        }
    }


    /**
     * ControlChanged event action
     * @param ce {@link ControlEvent}
     */
    @Override
    public void controlChanged(ControlEvent ce) {

        // Only the superclass reaction runs; control events switch no card here.
        super.controlChanged(ce);
    }


    /**
     * Marks the button of the given menu in the main window's button panel.
     *
     * @param activeMenu
     */
    private void setParentPanels(String activeMenu) {

        // Without a parent container no main window is reached, so card switches made before the
        // panel is placed mark no button.
        if (this.getParent() != null) {
            final TxMainFrame            mainWindow = getMainWindow();
            final TmolexButtonPanel buttonPanel    = mainWindow.getTmoleXButtonPanel();

            // The borders are reset before the named menu's button is marked.
            buttonPanel.resetButtonBorder();
            buttonPanel.markActiveButton(activeMenu);
        }
    }
}
