/*
 * Builds a right-click menu for a tree of projects and jobs, and reconfigures it on every show
 * according to what is selected. The caller sets the selection with setSelectedItems before
 * show(). show() then makes the selected project or job the active one in projectList, rebuilds
 * the move/copy submenus from the current projects, and sets which items are visible, enabled and
 * labelled. actionPerformed later dispatches on the clicked item and acts mostly on projectList's
 * active project, so it depends on the state that show() left behind. Subclasses supply
 * openShellWindow.
 */
package de.zenrinia.cosmobasics.compounds.project;

import de.zenrinia.cosmobasics.compounds.CbMenu;
import de.zenrinia.cosmobasics.compounds.CbMenuItem;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.BasicProcessHandler;
import de.zenrinia.cosmobasics.model.BatchJobable;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.CbProject;
import de.zenrinia.cosmobasics.model.CbProjectList;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;
import de.zenrinia.cosmobasics.util.runExternal.PasswordChecker;
import de.zenrinia.cosmobasics.util.runExternal.PasswordDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public abstract class CbProjectPopupMenu extends JPopupMenu implements ActionListener {

    /**
     * A shared bundle that supplies every label and message text in the menu.
     */
    protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    protected CbMenuItem miNew;
    protected CbMenuItem miClose, miOpen, miDelete, miStopJob, miViewJobDirectory;
    protected JMenuItem miStatusJob, miRenameJob;
    protected CbMenuItem miCloseAllJobs;
    protected JMenuItem miOpenShell, miRefreshJob, miRemoveJobFromQueue, miRetryLogin;
    protected CbMenu mMoveTo, mCopyTo;
    protected CbMenuItem miMoveToNewProject, miCopyToNewProject;
    /**
     * Parallel lists filled in pairs by createProjectSubMenus, so index i of each holds an item
     * for the same project; actionPerformed uses them to recognise which project item was clicked.
     */
    protected ArrayList<CbMenuItem> arrlMoveToProjects, arrlCopyToProjects;
    /**
     * Supplied by the caller; show() switches miOpen and miNew between the project actions and the
     * job actions.
     */
    protected final Action openProjectAction, newProjectAction, openJobAction, newJobAction, deleteProjectAction;
    protected final CbProjectList projectList;
    /**
     * Null until setSelectedItems is called; show() and actionPerformed read its length without a
     * null check, so it must be set before either runs, while RunListener checks for null itself.
     */
    protected Object[] selectedItems;
    /**
     * Static, so it is shared by all instances: only the first show() after it is false refreshes
     * the window's component tree UI.
     */
    protected static boolean FONT_CHANGED = false;
    
    /** Creates a new instance of CbProjectPopupMenu */
    public CbProjectPopupMenu(final CbProjectList projectList,
            final Action openProjectAction,
            final Action newProjectAction,
            final Action openJobAction,
            final Action newJobAction,
            final Action deleteProjectAction) {
        this.projectList = projectList;
        this.openProjectAction = openProjectAction;
        this.newProjectAction = newProjectAction;
        this.openJobAction = openJobAction;
        this.newJobAction = newJobAction;
        this.deleteProjectAction = deleteProjectAction;
        selectedItems = null;
        // init() runs last because it reads projectList to fill the submenus.
        init();
    }

    private void init() {
        // The order of the add calls fixes the order of items in the menu; miOpen and miNew get no
        // listener here because show() attaches actions to them.
        miOpen = new CbMenuItem(resBCbasics.getString("MI_OPEN_PROJECT"));
        add(miOpen);
        miNew = new CbMenuItem(resBCbasics.getString("MI_NEW_PROJECT"));
        add(miNew);
        miRenameJob = new JMenuItem(resBCbasics.getString("MI_RENAME_THIS_JOB"));
        miRenameJob.addActionListener(this);
        add(miRenameJob);
        miViewJobDirectory = new CbMenuItem(resBCbasics.getString("MI_VIEW_JOB_DIR"));
        miViewJobDirectory.addActionListener(this);
        add(miViewJobDirectory);
        miClose = new CbMenuItem(resBCbasics.getString("MI_CLOSE_JOB"));
        miClose.addActionListener(this);
        add(miClose);
        miDelete = new CbMenuItem(resBCbasics.getString("MI_DELETE_JOB"));
        miDelete.addActionListener(this);
        add(miDelete);
        miCloseAllJobs = new CbMenuItem(resBCbasics.getString("MI_CLOSE_ALL_JOBS"));
        miCloseAllJobs.addActionListener(this);
        add(miCloseAllJobs);
        miStopJob = new CbMenuItem(CbConfiguration.resBCbasics.getString("MI_STOP_THIS_JOB"));
        // Stop clicks go to RunListener rather than to this class, and RunListener kills the first
        // selected job.
        miStopJob.addActionListener(new RunListener());
        add(miStopJob);

        miStatusJob = new JMenuItem(resBCbasics.getString("MI_VIEW_RUN_STATUS"));
        miStatusJob.addActionListener(this);
        add(miStatusJob);

        miRetryLogin = new JMenuItem(resBCbasics.getString("MI_RETRY_LOGIN"));
        miRetryLogin.addActionListener(this);
        add(miRetryLogin);

        miRemoveJobFromQueue = new JMenuItem(resBCbasics.getString("MI_REMOVE_JOB_FROM_QUEUE"));
        miRemoveJobFromQueue.addActionListener(this);
        add(miRemoveJobFromQueue);
        miOpenShell = new JMenuItem(resBCbasics.getString("MI_OPEN_SHELL"));
        miOpenShell.addActionListener(this);
        add(miOpenShell);
        miRefreshJob = new JMenuItem(resBCbasics.getString("MI_REFRESH_JOB"));
        miRefreshJob.addActionListener(this);
        add(miRefreshJob);
        mMoveTo = new CbMenu(resBCbasics.getString("MI_MOVE_TO"));
        // The "new project" entries are built once and re-added at the top of each submenu
        // whenever it is rebuilt.
        miMoveToNewProject = new CbMenuItem(resBCbasics.getString("MI_LC_NEW_PROJECT"));
        miMoveToNewProject.addActionListener(this);
        // The submenu is added empty; createProjectSubMenus fills it.
        add(mMoveTo);
        arrlMoveToProjects = new ArrayList<CbMenuItem>();
        mCopyTo = new CbMenu(resBCbasics.getString("MI_COPY_TO"));
        miCopyToNewProject = new CbMenuItem(resBCbasics.getString("MI_LC_NEW_PROJECT"));
        miCopyToNewProject.addActionListener(this);
        add(mCopyTo);
        arrlCopyToProjects = new ArrayList<CbMenuItem>();
        createProjectSubMenus();
    }

    /**
     * Rebuilds both submenus from projectList; the old project items are unhooked from this
     * listener before the lists are cleared, so discarded items keep no reference back to the
     * menu.
     */
    private void createProjectSubMenus() {
        mMoveTo.removeAll();
        mCopyTo.removeAll();
        // One size serves both lists because they are always filled in pairs.
        for (int i = 0; i < arrlCopyToProjects.size(); i++) {
            arrlCopyToProjects.get(i).removeActionListener(this);
            arrlMoveToProjects.get(i).removeActionListener(this);
        }
        arrlCopyToProjects.clear();
        arrlMoveToProjects.clear();
        mMoveTo.add(miMoveToNewProject);
        mCopyTo.add(miCopyToNewProject);
        // Each submenu ends up holding the new-project entry plus one item per open project; with
        // three projects, each has four entries.
        for (int i = 0; i < projectList.getSize(); i++) {
            CbMenuItem actItem;
            // The item's text is the project name, which actionPerformed later uses to look up the
            // target project.
            actItem = new CbMenuItem(projectList.getProject(i).getProjectName());
            actItem.addActionListener(this);
            mMoveTo.add(actItem);
            arrlMoveToProjects.add(actItem);
            actItem = new CbMenuItem(projectList.getProject(i).getProjectName());
            actItem.addActionListener(this);
            mCopyTo.add(actItem);
            arrlCopyToProjects.add(actItem);
        }
    }

    public Object[] getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(final Object[] selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Every item is first reset to a default state, because an earlier show() may have hidden,
     * disabled or relabelled it; the branches below then narrow the menu to the selection.
     */
    public void show(Component invoker, int x, int y) {
        miRenameJob.setVisible(true);
        miOpen.setVisible(true);
        miNew.setVisible(true);
        miClose.setVisible(true);
        miDelete.setVisible(true);
        miViewJobDirectory.setVisible(true);
        miOpenShell.setVisible(true);
        miRefreshJob.setVisible(true);
        miStopJob.setVisible(true);
        miStatusJob.setVisible(true);
        miRemoveJobFromQueue.setVisible(true);
        // Retry login is hidden by default and shown only for a running remote job whose machine
        // has no network connection.
        miRetryLogin.setVisible(false);
        mCopyTo.setVisible(true);
        mMoveTo.setVisible(true);
        miStopJob.setEnabled(true);
        miClose.setEnabled(true);
        miStatusJob.setEnabled(true);
        miRenameJob.setEnabled(true);
        miRefreshJob.setEnabled(true);
        mCopyTo.setEnabled(true);
        mMoveTo.setEnabled(true);
        // Remove-from-queue stays disabled unless the selected job reports isStartRun.
        miRemoveJobFromQueue.setEnabled(false);
        // Rebuilt on every show so that projects opened or closed since the last show appear in
        // the submenus.
        createProjectSubMenus();
        // An empty array and a multiple selection both go to the final else, which hides every
        // single-target item.
        if (selectedItems.length == 1) {
            // A selected project becomes the active one, so that the job actions bound to miOpen
            // and miNew act on it; the job-only items are hidden.
            if (selectedItems[0] instanceof CbProject) {
                if (projectList.getActProject() != (CbProject) selectedItems[0]) {
                    projectList.setActProject((CbProject) selectedItems[0]);
                }
                miRenameJob.setVisible(false);
                miClose.setText(resBCbasics.getString("MI_CLOSE_PROJECT"));
                miDelete.setText(resBCbasics.getString("MI_DELETE_PROJECT"));
                miViewJobDirectory.setVisible(false);
                miOpenShell.setVisible(false);
                miRefreshJob.setVisible(false);
                miStopJob.setVisible(false);
                miStatusJob.setVisible(false);
                miRemoveJobFromQueue.setVisible(false);
                miOpen.setText(resBCbasics.getString("MI_OPEN_JOB"));
                miOpen.setAction(openJobAction);
                miNew.setText(resBCbasics.getString("MI_NEW_JOB"));
                miNew.setAction(newJobAction);
                mCopyTo.setVisible(false);
                mMoveTo.setVisible(false);
            } else {
                // Only top-level jobs (no parent job) come here; sub-jobs fall through to the
                // final else branch.
                if (selectedItems[0] instanceof CbJob && ((CbJob) selectedItems[0]).getParentJob() == null) {
                    if (((CbJob) selectedItems[0]).getParentJob() == null) {
                        // The job's project and then the job itself are made active, because the
                        // close, delete and rename handlers act on projectList's active project
                        // and job.
                        if (projectList.getActProject() != projectList.getProject(((CbJob) selectedItems[0]).getProjectTitle())) {
                            projectList.setActProject(projectList.getProject(((CbJob) selectedItems[0]).getProjectTitle()));
                        }
                        if (projectList.getActJob() != (CbJob) selectedItems[0]) {
                            projectList.getActProject().getJobList().setActJob(((CbJob) selectedItems[0]).getJobID());
                        }
                        // Renaming stays enabled only when the status is NOTSTARTED or the job has a stop
                        // time.
                        if (((CbJob) selectedItems[0]).getStatus() != LocalRunnable.NOTSTARTED && ((CbJob) selectedItems[0]).getStopTime() == 0) {
                            miRenameJob.setEnabled(false);
                        }
                        if (((CbJob) selectedItems[0]).isStartRun()) {
                            miRemoveJobFromQueue.setEnabled(true);
                        }
                        miClose.setText(resBCbasics.getString("MI_CLOSE_JOB"));
                        miDelete.setText(resBCbasics.getString("MI_DELETE_JOB"));
                        // A job with a start time but no stop time is treated as running: remote
                        // jobs without a network connection get only retry login; running jobs
                        // without error lose close, refresh and rename; jobs with a run error lose
                        // stop and status.
                        if (((CbJob) selectedItems[0]).getStartTime() != 0 && ((CbJob) selectedItems[0]).getStopTime() == 0) {
                            if ((CbJob) selectedItems[0] instanceof ExternRunnable &&
                                    ((ExternRunnable) selectedItems[0]).getMachine().isNoNetworkConnection()) {
                                miClose.setVisible(false);
                                miRefreshJob.setVisible(false);
                                miStopJob.setVisible(false);
                                miStatusJob.setVisible(false);
                                miOpenShell.setVisible(false);
                                miDelete.setVisible(false);
                                miRenameJob.setVisible(false);
                                miRetryLogin.setVisible(true);
                            } else if (!((CbJob) selectedItems[0]).isRunError()) {
                                miClose.setEnabled(false);
                                miRefreshJob.setEnabled(false);
                                miRenameJob.setEnabled(false);
                            } else {
                                miStopJob.setEnabled(false);
                                miStatusJob.setEnabled(false);
                            }
                            // Moving or copying is disabled in every running case.
                            mCopyTo.setEnabled(false);
                            mMoveTo.setEnabled(false);
                        } else {
                            // A job that has not started or has already stopped has nothing to
                            // stop or report.
                            miStopJob.setEnabled(false);
                            miStatusJob.setEnabled(false);
                        }
                    }
                    miOpen.setVisible(false);
                    miNew.setVisible(false);
                    miCloseAllJobs.setVisible(false);
                } else if (selectedItems[0] instanceof CbProjectList) {
                    miClose.setVisible(false);
                    miViewJobDirectory.setVisible(false);
                    miOpenShell.setVisible(false);
                    miRefreshJob.setVisible(false);
                    miStopJob.setVisible(false);
                    miDelete.setVisible(false);
                    miRenameJob.setVisible(false);
                    miStatusJob.setVisible(false);
                    miRemoveJobFromQueue.setVisible(false);
                    miOpen.setText(resBCbasics.getString("MI_OPEN_PROJECT"));
                    miOpen.setAction(openProjectAction);
                    miNew.setText(resBCbasics.getString("MI_NEW_PROJECT"));
                    miNew.setAction(newProjectAction);
                    miCloseAllJobs.setVisible(false);
                    mMoveTo.setVisible(false);
                    mCopyTo.setVisible(false);
                } else {
                    miDelete.setText(resBCbasics.getString("MI_DELETE_JOB"));
                    miClose.setVisible(false);
                    miOpen.setVisible(false);
                    miNew.setVisible(false);
                    miRemoveJobFromQueue.setVisible(false);
                    miStopJob.setVisible(false);
                    miRefreshJob.setVisible(false);
                    miStatusJob.setVisible(false);
                    mMoveTo.setVisible(false);
                    mCopyTo.setVisible(false);
                }
            }
        } else {
            miClose.setVisible(false);
            miOpen.setVisible(false);
            miNew.setVisible(false);
            miViewJobDirectory.setVisible(false);
            miOpenShell.setVisible(false);
            miRefreshJob.setVisible(false);
            miStopJob.setVisible(false);
            miDelete.setVisible(false);
            miRenameJob.setVisible(false);
            miStatusJob.setVisible(false);
            miRemoveJobFromQueue.setVisible(false);
            mMoveTo.setVisible(false);
            mCopyTo.setVisible(false);
        }
        // The popup is shown only after configuration, and the UI refresh below runs after
        // super.show so that the popup has a parent to find the root from.
        super.show(invoker, x, y);
        // The full component-tree UI update runs once and then the flag is set, so later shows
        // skip it until setFONT_CHANGED(false) is called.
        if (!FONT_CHANGED){
            SwingUtilities.updateComponentTreeUI( SwingUtilities.getRoot(getParent()) );
        }
        FONT_CHANGED = true;
        revalidate();
        repaint();
    }

    /**
     * Subclasses decide how a shell is opened in the job's working directory.
     */
    public abstract void openShellWindow(File workingDir);

    public void actionPerformed(final ActionEvent ae) {
        // The field is read once, so every branch below works on the same selection.
        Object[] selectedItems = this.selectedItems;
        if (selectedItems.length == 1) {
            // The single-item branches cast according to the visibility rules in show(), which
            // hide each item for node kinds it does not apply to.
            if (ae.getSource() == miClose) {
                if (selectedItems[0] instanceof CbProject) {
                    // Any exception from closing the project is caught and ignored, so no message
                    // is shown to the user.
                    try {
                        projectList.closeProject((CbProject) selectedItems[0], true, true);
                    } catch (Exception e) {
                    } // something went wrong while closing this project
                } else if (selectedItems[0] instanceof CbJob) {
                    // Closes the active job of the active project, which show() set to the
                    // selected job.
                    projectList.getActProject().closeJob();
                }
            } else if (ae.getSource() == miViewJobDirectory) {
                OpenHelper.showDirectory(((CbJob) selectedItems[0]).getWorkingDirectory());
            } else if (ae.getSource() == miOpenShell) {
                openShellWindow(((CbJob) selectedItems[0]).getWorkingDirectory());
            } else if (ae.getSource() == miRefreshJob) {
                ((CbJob) selectedItems[0]).refreshJob();
            } else if (ae.getSource() == miStopJob) {
                ((CbJob) selectedItems[0]).killJob();
            } else if (ae.getSource() == miDelete) {
                // A sub-job is deleted from its parent job's own job list, so the parent job must
                // be BatchJobable.
                if (selectedItems[0] instanceof CbJob && ((CbJob) selectedItems[0]).getParentJob() != null) {
                    // The confirmation for a sub-job shows only the generic message.
                    int res = JOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(),
                            resBCbasics.getString("MESS_DO_YOU_REALLY_WANT_TO_DELETE_JOB"),
                            resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                    if (res == JOptionPane.OK_OPTION) {
                        ((BatchJobable) ((CbJob) selectedItems[0]).getParentJob()).getJobList().deleteJob(((CbJob) selectedItems[0]).getJobID());
                    }
                } else if (selectedItems[0] instanceof CbJob) {
                    // For a top-level job the confirmation also shows the working directory path.
                    int res = JOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(),
                            resBCbasics.getString("MESS_DO_YOU_REALLY_WANT_TO_DELETE_JOB") +
                            " " + ((CbJob) selectedItems[0]).getWorkingDirectoryPath(),
                            resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                    if (res == JOptionPane.OK_OPTION && ((CbJob) selectedItems[0]).getParentJob() == null) {
                        projectList.getActProject().destroyJob(((CbJob) selectedItems[0]));
                    }
                } else if (selectedItems[0] instanceof CbProject) {
                    // Project deletion is handed to the caller's action, together with the same
                    // event.
                    deleteProjectAction.actionPerformed(ae);
                }
            } else if (ae.getSource() == miRenameJob && selectedItems[0] instanceof CbJob) {
                projectList.getActProject().renameJob(((CbJob) selectedItems[0]));
            } else if (ae.getSource() == miStatusJob) {
                if (selectedItems[0] instanceof CbJob) {
                    // The status is not shown here; the job's project fires SHOW_JOB_STATUS, and
                    // its listeners respond.
                    projectList.getProject(((CbJob) selectedItems[0]).getProjectTitle()).fireProjectEvent(selectedItems[0], CbProjectEvent.SHOW_JOB_STATUS);
                }
            } else if (ae.getSource() == miRemoveJobFromQueue) {
                // Removes the job from the queue of the singleton process handler.
                BasicProcessHandler.getInstance().removeJobToRun((CbJob) selectedItems[0]);
            } else if (ae.getSource() == miRetryLogin) {
                CbJob ajob = (CbJob) selectedItems[0];
                
                if (selectedItems[0] instanceof CbJob &&
                        ((ExternRunnable) selectedItems[0]).getMachine().getPassword() == null) {
                    // Use the machine from the working copy list, adding the job's machine if it is missing
                    try {
                        // The machine is looked up by its toString identification. If the
                        // working-copy list lacks it, the job's machine is added; otherwise the
                        // job is switched to the list's instance, so a password found later is
                        // stored on that shared machine.
                        Machine aMachine = MachineList.getWorkingCopyMachineList(false).getMachineByIdentification(((ExternRunnable) ajob).getMachine().toString());
                        if (aMachine == null) {
                            aMachine = ((ExternRunnable) ajob).getMachine();
                            MachineList.getWorkingCopyMachineList(false).addMachine(aMachine, false);
                        } else {
                            ((ExternRunnable) ajob).setMachine(aMachine);
                        }
                        boolean hasPassword = false;
                        // At most two checks: the first without messages, the second with them. A
                        // null result stops, a non-empty result means success, and an empty one
                        // opens a password dialog. Trace: the silent check returns empty, the user
                        // types a password, and the second check returns non-empty, so hasPassword
                        // becomes true. A cancelled dialog breaks out with hasPassword false. If
                        // the second check also returns empty, a second dialog sets a password,
                        // but the loop ends without checking it.
                        for (int i = 0;i < 2; i++) {
                            boolean messages = false;
                            if (i == 0) {
                                messages = false;
                            } else {
                                messages = true;
                            }
                            String retValue = PasswordChecker.checkPassword(aMachine, messages);
                            if (retValue == null){
                                break;
                            } else if (retValue.length() > 0) {
                                hasPassword = true;
                                break;
                            } else {
                                PasswordDialog pwDialog = new PasswordDialog(ErrorInformationFrame.getMainAppWindow(), aMachine);
                                if (pwDialog.getPassword() == null){
                                    break;
                                }
                                aMachine.setPassword(String.valueOf(pwDialog.getPassword()));
                            }
                        }
                        // Without a confirmed password the machine is marked as having no
                        // connection and its password is cleared, so the next show() offers retry
                        // login again.
                        if (!hasPassword) {
                            aMachine.setIsNoNetworkConnection(true);
                            aMachine.setPassword(null);
                        } else {
                            aMachine.setIsNoNetworkConnection(false);
                        }
                    } catch (Exception e) {
                        // Failures are logged as warnings and not reported to the user.
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            } else if (ae.getSource() == miCloseAllJobs) {
                // nothing to do here
            } else if (ae.getSource() == miViewJobDirectory) {
                OpenHelper.showDirectory((((CbJob)selectedItems[0]).getWorkingDirectory()));
            }
        }
        // These entries first run the new-project action; whatever project is active afterwards
        // becomes the target. If the action throws, the user is told and no job is moved or
        // copied.
        if (ae.getSource() == miMoveToNewProject || ae.getSource() == miCopyToNewProject) {
            boolean allOk = true;
            try {
                newProjectAction.actionPerformed(ae);
            } catch (Exception e) {
                allOk = false;
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_CREATING_PROJECT_FILE"));
                CbLog.getErrorLogger().log(Level.WARNING, resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_CREATING_PROJECT_FILE"), e);
            }
            if (allOk) {
                CbProject projectTo = projectList.getActProject();
                for (int i = 0; i < selectedItems.length; i++) {
                    // Each job's source project is looked up by its project title, and each job is
                    // handled in its own try block, so one failure is logged and the remaining
                    // jobs still proceed.
                    CbProject projectFrom = projectList.getProject(((CbJob) selectedItems[i]).getProjectTitle());
                    if (ae.getSource() == miMoveToNewProject) {
                        try {
                            projectList.moveJob(projectFrom, projectTo, (CbJob) selectedItems[i], null);
                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    } else {//copyToNewProject
                        try {
                            projectList.copyJob(projectFrom, projectTo, (CbJob) selectedItems[i], true);
                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                }
            }
        }
        // The target is found by the clicked item's text, i.e. the project name set in
        // createProjectSubMenus: clicking "Alpha" looks up projectList.getProject("Alpha").
        if (arrlMoveToProjects.contains(ae.getSource())) {
            CbProject projectTo = projectList.getProject(((CbMenuItem) ae.getSource()).getText());
            for (int i = 0; i < selectedItems.length; i++) {
                CbProject projectFrom = projectList.getProject(((CbJob) selectedItems[i]).getProjectTitle());
                try {
                    projectList.moveJob(projectFrom, projectTo, (CbJob) selectedItems[i], null);
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        } else if (arrlCopyToProjects.contains(ae.getSource())) {
            CbProject projectTo = projectList.getProject(((CbMenuItem) ae.getSource()).getText());
            for (int i = 0; i < selectedItems.length; i++) {
                CbProject projectFrom = projectList.getProject(((CbJob) selectedItems[i]).getProjectTitle());
                try {
                    projectList.copyJob(projectFrom, projectTo, (CbJob) selectedItems[i], true);
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Setting false makes the next show() of any instance refresh the component-tree UI again.
     */
    public static void setFONT_CHANGED(boolean FONT_CHANGED) {
        CbProjectPopupMenu.FONT_CHANGED = FONT_CHANGED;
    }
    

    /**
     * An inner class, so it reads the enclosing menu's current selection when clicked; it does
     * nothing when that selection is null or empty or when its first entry is not a job.
     */
    class RunListener implements ActionListener {

        public RunListener() {
        }

        public void actionPerformed(final ActionEvent ae) {
            if (selectedItems != null && selectedItems.length > 0) {
                if (selectedItems[0] instanceof CbJob) {
                    ((CbJob) selectedItems[0]).killJob();
                }
            }
        }
    }
}
