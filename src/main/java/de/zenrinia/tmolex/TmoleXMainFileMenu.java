/*
 * Builds the File menu of the main window. It is made mostly of action objects that create, open,
 * import, export, save and close jobs and projects, plus plain items for job administration,
 * distance export and exit. One ProjectHandler, created from the project list and this menu, is
 * shared by several of these actions. The menu listens to its own opening to refresh the
 * close-action labels, to project events to enable or disable items depending on the active job,
 * and to clicks on its plain items. Exit is not carried out here; it is passed on as a PanelEvent
 * to the registered PanelListeners.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.tmolex.actions.AddMoleculeAction;
import de.zenrinia.tmolex.actions.file.CloseAllProjectsAction;
import de.zenrinia.tmolex.actions.file.CloseCurrentJobAction;
import de.zenrinia.tmolex.actions.file.CloseCurrentProjectAction;
import de.zenrinia.tmolex.actions.file.ImportCifAction;
import de.zenrinia.tmolex.actions.file.ImportCoordFileAction;
import de.zenrinia.tmolex.actions.file.NewJobAction;
import de.zenrinia.tmolex.actions.file.NewMultiJobAction;
import de.zenrinia.tmolex.actions.file.NewProjectAction;
import de.zenrinia.tmolex.actions.file.OpenControlFileAction;
import de.zenrinia.tmolex.actions.file.OpenProjectFileAction;
import de.zenrinia.tmolex.actions.file.OpenScan_BatchJobAction;
import de.zenrinia.tmolex.actions.file.SaveCoordinatesAction;
import de.zenrinia.tmolex.actions.file.SaveJobAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Class TmoleXMainFileMenu.
 */
public class TmoleXMainFileMenu extends JMenu implements ActionListener, CbProjectListener, MenuListener {

    private static final long serialVersionUID = 444L;
    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    private final NewJobAction newJobAction;
    private final NewMultiJobAction newMultiJobAction;
    private final AddMoleculeAction addMoelculeAction;
    private final OpenScan_BatchJobAction openScanBatchJobAction;
    private final OpenControlFileAction openControlFileAction;
    private final OpenControlFileAction importControlFileAction;
    private final ImportCoordFileAction importCoordFileAction;
    private final ImportCifAction importCifAction;
    private final CloseCurrentJobAction closeCurrentJobAction;
    private final CloseCurrentProjectAction closeCurrentProjectAction;
    private final SaveJobAction saveJobAction;
    private final CloseAllProjectsAction closeAllProjectsAction;
    private final JMenuItem miShowJobList = new JMenuItem(resBTmoleX.getString("MI_SHOW_ADMINISTRATION"));
    private final JMenuItem closeJob = new JMenuItem();
    private final JMenuItem closeProject = new JMenuItem();
    private final SaveCoordinatesAction saveFile;
    private final JMenuItem exitTmoleX = new JMenuItem();
    private final JMenuItem miDistances = new JMenuItem(resBTmoleX.getString("MI_DISTANCE_AS_CSV"));
    private final JMenu mExport = new JMenu(resBCbasics.getString("MI_SAVE_EXPORT_GEOMETRIES"));
    private final Container parent;
    private final ProjectList projectList;
    private final ProjectHandler projectHandler;
    /**
     * Registered panel listeners, kept free of nulls and duplicates by addPanelChangeListener and
     * notified in insertion order.
     */
    private final ArrayList<PanelListener> panelChangeListener;
    public static boolean openControlFileUsed = false;
    public static boolean importControlFileUsed = false;

    /** Creates a new instance of TmoleXMainFileMenu. */
    public TmoleXMainFileMenu(TxMainFrame parent, ProjectList projectList) {
        this.parent = parent;
        this.projectList = projectList;
        // Created before the actions because the save-coordinates, control-file, coordinate-import
        // and save-job actions all receive this handler.
        projectHandler = new ProjectHandler(projectList, this);


        setText(resBTmoleX.getString("MI_FILE"));


        // With this listener registered, menuSelected refreshes the close-action labels each time
        // the menu is opened.
        addMenuListener(this);


        // save coordinates
        saveFile = new SaveCoordinatesAction(projectList,
                projectHandler, "",
                resBTmoleX.getString("MI_GEOMETRY"));


        // save distances
        miDistances.addActionListener(this);

        newJobAction = new NewJobAction(projectList, false);
        newMultiJobAction = new NewMultiJobAction(projectList);
        openScanBatchJobAction = new OpenScan_BatchJobAction(projectList, this);
        openControlFileAction = new OpenControlFileAction(projectList, projectHandler, true, false);
        // Same class as openControlFileAction, differing only in the last constructor flag; this
        // instance is listed as the import entry.
        importControlFileAction = new OpenControlFileAction(projectList, projectHandler, true, true);
        importCoordFileAction = new ImportCoordFileAction(projectList, projectHandler);
        importCifAction = new ImportCifAction(projectList, this);
        closeCurrentJobAction = new CloseCurrentJobAction(projectList, false);
        // The label is set once here and set again on every menu opening through
        // changeMenuItemText.
        closeCurrentJobAction.setText();
        closeCurrentProjectAction = new CloseCurrentProjectAction(projectList);
        closeCurrentProjectAction.setText();
        saveJobAction = new SaveJobAction(projectList, projectHandler);
        closeAllProjectsAction = new CloseAllProjectsAction(projectList,this);

        add(new NewProjectAction(projectList, this));
        add(newJobAction);
        add(newMultiJobAction);
        addSeparator();

        add(miShowJobList);
        addSeparator();

        add(new OpenProjectFileAction(projectList, projectHandler));
        add(openControlFileAction);
        add(openScanBatchJobAction);
        add(importControlFileAction);
        add(importCoordFileAction);
        add(importCifAction);
        // Added after the import entries. Its enabled state is set afterwards by projectChanged
        // and disableOnSplashScreen.
        addMoelculeAction=new AddMoleculeAction(projectList, this);
        add(addMoelculeAction);
        addSeparator();
        // saving stuff
        add(mExport);
        // The export submenu groups the coordinate export with the CSV distance export.
        mExport.add(saveFile);
        mExport.add(miDistances);
        add(saveJobAction);

        addSeparator();
        add(closeCurrentJobAction);
        add(closeCurrentProjectAction);
        add(closeAllProjectsAction);
        addSeparator();

        add(exitTmoleX);


        exitTmoleX.setText(resBTmoleX.getString("MI_EXIT"));
        exitTmoleX.addActionListener(this);

        miShowJobList.addActionListener(this);

        // Listeners can be registered only after construction, and nothing in the constructor
        // fires panel events, so creating the list last does no harm.
        panelChangeListener = new ArrayList<PanelListener>();
    }

    /**
     * Returns the Container, that is parent to this.
     * 
     * @return the container
     */
    public TxMainFrame getContainer() {

        // The constructor only accepts a TxMainFrame, so this returns the frame; for a null
        // parent, instanceof is false and null is returned.
        if (parent instanceof TxMainFrame) {
            return (TxMainFrame) parent;
        }

        return null;
    }

    public ProjectHandler getProjectHandler() {

        return projectHandler;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // File menu - select job from list - shows job administration

        if (e.getSource() == miShowJobList) {

            // Fires PROJECT_ACTIVATED for the active project, with this menu as the source.
            projectList.fireProjectEvent(projectList.getActProject(),
                    this, CbProjectEvent.PROJECT_ACTIVATED);
        }

        // File menu - exit - lets user define the exit behaviour
        else if (e.getSource() == exitTmoleX) {

            // Only the answer YES notifies listeners with EXIT. The menu does not close
            // anything itself, so with no registered listeners nothing happens.
            if (JOptionPane.showConfirmDialog(this,
                    resBTmoleX.getString("MESS_SURE_TO_EXIT"),
                    resBTmoleX.getString("DT_EXIT"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

                firePanelChanged(this, PanelEvent.EXIT);
            }
        } else if (e.getSource() == miDistances) {

            try {

                // The output goes to the working directory. An IOException is logged as a WARNING
                // through the error logger and is not rethrown.
                projectHandler.saveDistances(6,
                        TmoleXRessources.getWorkingDirectoryPath());
            } catch (IOException ex) {
                CbLog.getErrorLogger().log(
                        Level.WARNING, ex.getMessage(), ex);
            }
        }

    }

    /**
     * change the text in menu when opening
     */
    public void changeMenuItemText() {

        // Requires an active project, because getActProject is dereferenced without a null check.
        // The selected job is synced to the active job before the two labels are refreshed.
        projectList.getActProject().getJobList().setSelectedJobToActJob();
        closeCurrentJobAction.setText();
        closeCurrentProjectAction.setText();

    }

    /**
     * Adds a PanelListener
     * 
     * @param listener the panel change listener to add
     */
    public void addPanelChangeListener(PanelListener listener) {

        // Null is ignored. Duplicates are detected with contains, which uses equals, so an equal
        // listener is stored only once.
        if (listener != null
                && !panelChangeListener.contains(listener)) {

            panelChangeListener.add(listener);
        }
    }

    /**
     * Removes PanelListener
     * 
     * @param listener the panel change listener to remove
     */
    public void removePanelChangeListener(PanelListener listener) {

        // Removing a listener that was never added leaves the list unchanged.
        if (listener != null) {

            panelChangeListener.remove(listener);
        }
    }

    /**
     * Calls each of the registered listeners with a PanelEvent
     * 
     * @param evt the PanelEvent to inform others about
     */
    public void firePanelChanged(PanelEvent evt) {

        // Iterates the live ArrayList. A listener that adds or removes panel listeners inside
        // panelChanged makes the iterator throw ConcurrentModificationException.
        for (PanelListener l
                : panelChangeListener) {

            l.panelChanged(evt);
        }
    }

    /**
     * Informs the listeners about a panel event with the given source
     * and type.
     * 
     * @param source the object, that wants to inform the listeners
     * @param eventType the type of panel event
     */
    synchronized public void firePanelChanged(Object source,
            int eventType) {

        // The synchronized lock on this menu covers only calls made through this overload, not
        // direct calls to firePanelChanged(PanelEvent).
        PanelEvent e = new PanelEvent(source, eventType);
        firePanelChanged(e);
    }

    @Override
    public void projectChanged(CbProjectEvent pe) {
        // The item is disabled when there is no active project or the list is empty. For example,
        // with size 0 it is disabled even if getActProject still returns a project.
        if (projectList.getActProject() == null || projectList.getSize() == 0) {

            miShowJobList.setEnabled(false);

        } else {

            miShowJobList.setEnabled(true);

        }
        
        //Only enabled for a MultipleTemplateJob on certain project event types
        if(pe.getType() == CbProjectEvent.JOB_ADDED
                || pe.getType() == CbProjectEvent.CHANGE_JOB
                || pe.getType() == CbProjectEvent.NEW_JOB) {
            if(projectList.getActJob() instanceof MultipleTemplateJob) {
                addMoelculeAction.setEnabled(true);
            } else {
                addMoelculeAction.setEnabled(false);
            }
        } else {
            addMoelculeAction.setEnabled(false);
        }
        
        //disable import actions when MultipleTemplateJob is open
        if(projectList.getActJob() instanceof MultipleTemplateJob) {
            importCoordFileAction.setEnabled(false);
            importCifAction.setEnabled(false);
            openControlFileAction.setEnabled(false);
            importControlFileAction.setEnabled(false);
        } else {
            importCoordFileAction.setEnabled(true);
            importCifAction.setEnabled(true);
            openControlFileAction.setEnabled(true);
            importControlFileAction.setEnabled(true);
        }
    }

    /**
     * true disables every listed action and export item, and false enables all of them, ignoring
     * the job-dependent rules of projectChanged until the next project event sets them again. The
     * job-list and exit items are not touched.
     */
    public void disableOnSplashScreen(boolean disable) {

        newJobAction.setEnabled(!disable);
        newMultiJobAction.setEnabled(!disable);
        openScanBatchJobAction.setEnabled(!disable);
        openControlFileAction.setEnabled(!disable);
        importControlFileAction.setEnabled(!disable);
        importCoordFileAction.setEnabled(!disable);
        importCifAction.setEnabled(!disable);
        addMoelculeAction.setEnabled(!disable);
        closeCurrentJobAction.setEnabled(!disable);
        closeCurrentProjectAction.setEnabled(!disable);
        saveJobAction.setEnabled(!disable);
        closeAllProjectsAction.setEnabled(!disable);
        
        saveFile.setEnabled(!disable);
        miDistances.setEnabled(!disable);

    }

    @Override
    public void menuSelected(MenuEvent e) {
        // Runs on every opening of the menu, so it also inherits the active-project precondition
        // of changeMenuItemText.
        changeMenuItemText();
    }

    @Override
    public void menuDeselected(MenuEvent e) {

    }

    @Override
    public void menuCanceled(MenuEvent e) {


    }

}
