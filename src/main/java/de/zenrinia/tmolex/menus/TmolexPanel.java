/*
 * Serves as the base for panels that show the control data and molecule of a job. It keeps
 * references to them and registers itself as a listener on both, and on the project list when
 * built from one. For every project event except COPYING_JOB, projectChanged moves those
 * references and listeners to the active job, unless that job is a MultipleTemplateJob. It then
 * redraws through draw() when the event comes from the active job or project. A panel that is not
 * showing only sets eventPending, and its next repaint() calls draw() first.
 */
package de.zenrinia.tmolex.menus;

import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.control.event.ControlListener;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.control.event.MoleculeListener;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Component;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Base panel that follows the control data and the molecule of the active job
 *
 * @see CbPanel
 */
public class TmolexPanel extends CbPanel
        implements CbProjectListener, ControlListener, MoleculeListener
{
    private static final long serialVersionUID = 1117L;

    /**
     * Localized texts shared with subclasses, e.g. the menu item and message keys in BasisTable.
     */
    public static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

    protected ArrayList listeners = new ArrayList();

    protected int[] eventList;

    /**
     * Indicates, that changed values are not drawn.
     *
     * @see de.zenrinia.tmolex.menus.TmolexPanel#draw()
     */
    protected boolean eventPending = false;

    /**
     * Taken from controldata and refreshed by projectChanged, reset and controlChanged; null if
     * the active job had no control data when the panel was built.
     */
    protected TmoleXMolecule molecule;

    /**
     * Left null by the Job constructor, while reset, projectChanged and the geometry menu read it.
     */
    protected ProjectList projectList;
    protected ControlData controldata;

    /**
     * Constructor
     *
     * @param job    job instance
     */
    public TmolexPanel(Job job)
    {
        super();
        // Binds to one given job's control data and molecule without listening to the project
        // list.
        this.controldata = job.getControlData();
        controldata.addControlChangeListener(this);
        this.molecule = controldata.getMolecule();
        molecule.addMoleculeChangeListener(this);
    }

    /**
     * Constructor
     *
     * @param projectList    ProjectList where drawn data belongs to
     */
    public TmolexPanel(ProjectList projectList)
    {
        super();

        this.projectList = projectList;
        projectList.addProjectListener(this);
        // Follows the active job of the active project. Without control data no listeners are
        // added, and molecule stays null until a project event arrives.
        controldata = projectList.getActProject().getJobList().getActJob().getControlData();

        if (controldata != null)
        {
            controldata.addControlChangeListener(this);
            molecule = controldata.getMolecule();
            molecule.addMoleculeChangeListener(this);
        }
    }

    /**
     * Draw the data in the Panel
     * Descendents of this class must redefine this
     *
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void draw()
    {
    }

    /**
     * Draws pending data before repainting the panel
     */
    public void repaint()
    {
        // eventPending is cleared before draw() so that a draw calling repaint does not draw
        // again, and the drawn data is painted in the same repaint.
        if (eventPending)
        {
            eventPending = false;
            draw();
        }
        super.repaint();
    }

    public void reset()
    {
        // Rebinds only for jobs that are not MultipleTemplateJob, and moves no listeners.
        if (!(projectList.getActProject().getJobList().getActJob() instanceof MultipleTemplateJob))
        {
            controldata = projectList.getActProject().getJobList().getActJob().getControlData();
            molecule = controldata.getMolecule();
        }
    }

    public ProjectList getProjectList()
    {
        return projectList;
    }

    /**
     * Interface CbProjectListener realization
     *
     * @param projectEvent  CbProjectEvent that occur
     */
    public void projectChanged(CbProjectEvent projectEvent)
    {
        // if new job, then reset the temporarily control data to the new job
        if (projectEvent.getType() != CbProjectEvent.COPYING_JOB)
        {
            // Missing control data is read from the active job's working directory before it is
            // used below.
            if (projectList.getActJob().getControlData() == null)
            {
                projectList.getActProject().getJobList()
                        .readControl(projectList.getActJob().getWorkingDirectory(),
                                projectList.getActJob());
            }
            if (!(projectList.getActJob() instanceof MultipleTemplateJob))
            {
                // Listeners are removed from the old control data and molecule before being added
                // to the new ones, so the old ones stop notifying this panel.
                if (controldata != null)
                {
                    controldata.removeControlChangeListener(this);
                }
                controldata = projectList.getActProject().getJobList().getActJob().getControlData();
                controldata.addControlChangeListener(this);

                // set molecule
                if (molecule != null)
                {
                    molecule.removeMoleculeChangeListener(this);
                }
                molecule = controldata.getMolecule();
                molecule.addMoleculeChangeListener(this);

                // draw
                if (projectEvent.getSource() instanceof Job)
                {
                    // Only events from the active job (or, further below, the active project) lead
                    // to a draw; for a hidden panel the draw waits for the next repaint.
                    if (projectEvent.getSource().equals(projectList.getActJob()))
                    {
                        if (isShowing())
                        {
                            draw();
                        }
                        else
                        {
                            eventPending = true;
                        }
                    }
                }
                else if (projectEvent.getSource() instanceof Project)
                {
                    if (projectEvent.getSource().equals(projectList.getActProject()))
                    {
                        if (isShowing())
                        {
                            draw();
                        }
                        else
                        {
                            eventPending = true;
                        }
                    }
                }
            }
            else
            {
                // For a MultipleTemplateJob only controldata is swapped. The molecule and its
                // listener stay as they were, and events sourced from a project are not drawn.
                controldata = projectList.getActProject().getJobList().getActJob().getControlData();
                if (projectEvent.getSource() instanceof Job)
                {
                    if (projectEvent.getSource().equals(projectList.getActJob()))
                    {
                        if (isShowing())
                        {
                            draw();
                        }
                        else
                        {
                            eventPending = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Interface MoleculeListener realization
     *
     * @param moleculeEvent moleculeEvent that happened
     */
    public void moleculeChanged(MoleculeEvent moleculeEvent)
    {
    }

    /**
     * Interface ControlListener realization
     *
     * @param controlEvent  controlEvent that happened
     */
    public void controlChanged(ControlEvent controlEvent)
    {
        if (controlEvent.getType() == ControlEvent.CONTROLDATA_CHANGED)
        {
            // A CONTROLDATA_CHANGED control event refreshes the molecule reference from the
            // current control data. The molecule listener is not moved.
            molecule = controldata.getMolecule();
        }
    }

    /**
     * Prints each entry of listeners as its index in parentheses followed by its class name, e.g.
     * "(0) " and the name.
     */
    public void printListenerArray()
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            System.out.println("(" + i + ") " + listeners.get(i).getClass().getName());
        }
    }

    /**
     * Gets the MainFrame of the application
     */
    protected TxMainFrame getMainWindow()
    {
        // walk up the component hierarchy, at most 10 further levels
        Component comp = getParent().getParent().getParent().getParent().getParent().getParent();

        // The search starts six parents above this panel and climbs at most 10 more levels.
        int counter = 0;
        while (!(comp instanceof TxMainFrame) && (counter < 10))
        {
            comp = comp.getParent();
            counter++;
        }
        // Returns null when the climb ends without reaching a TxMainFrame, so callers must allow
        // for null.
        return (comp instanceof TxMainFrame) ? (TxMainFrame) comp : null;
    }
}
