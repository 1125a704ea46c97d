/*
 * Shows the open projects and their jobs as a tree above a Manage jobs button, and keeps the
 * tree's expansion and selection in step with project events. projectChanged takes each
 * CbProjectEvent, builds a tree path from the event type and from the source job's chain of
 * parents, then expands and selects that path. A right click on a tree row, or any other release
 * on the button, passes a path to the one shared PopupMenuProject. Its show rebuilds the
 * visibility and enabled state of every item from the selection count and from the node's kind and
 * run state, and may make that node's project and job active in projectList. actionPerformed then
 * works on the remembered path or on the whole tree selection.
 */
package de.zenrinia.tmolex.panels.projects;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbMenu;
import de.zenrinia.cosmobasics.compounds.CbMenuItem;
import de.zenrinia.cosmobasics.compounds.project.CbProjectTree;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.CbProject;
import de.zenrinia.cosmobasics.model.CbProjectList;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.Checker;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;
import de.zenrinia.cosmobasics.util.runExternal.PasswordChecker;
import de.zenrinia.cosmobasics.util.runExternal.ShowWorkloadAction;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.actions.results.ContinueJobAction;
import de.zenrinia.tmolex.dialogs.PasswordDialog;
import de.zenrinia.tmolex.dialogs.ResultsDialog;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.administration.JobTablePopUpMenu;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel that pairs the project tree with the button. projectList comes from the superclass and is
 * also handed to the tree, its cell renderer, its selection listener and the popup actions, so
 * they all read and change the same active project and job.
 */
public class TmolexProjectPanel extends TmolexPanel {

    /**
     * Displays trmProjectTreeModel. Its selection drives the popup layout and every action that
     * works on several selected jobs.
     */
    private CbProjectTree projectTree;
    /**
     * Model supplied by the caller. init registers the tree as a listener on it, so events fired
     * on this model, such as the ones the rename handlers send, reach the tree.
     */
    private ProjectTreeModel trmProjectTreeModel;
    private JScrollPane spProjectTree;
    /**
     * One popup instance serves every right click and the button. It remembers the last path it
     * was given.
     */
    private PopupMenuProject popup;
    private CbButton btnManageJobs;
    /**
     * Created lazily by the move to and copy to new project actions, then kept for later calls.
     */
    private ProjectHandler projectHandler;
    /**
     * Starts true. When setFONT_CHANGED clears it, the next popup show runs updateComponentTreeUI
     * on the menu once and sets it back to true. Because it is static, all panel instances share
     * it.
     */
    private static boolean FONT_CHANGED = true;
    
    /**
     * init must run after the model is stored, because it builds the tree from
     * trmProjectTreeModel. The equal minimum, maximum and preferred sizes fix the panel at 150 by
     * 400 pixels in layouts that honour them.
     */
    public TmolexProjectPanel(ProjectList projectList, ProjectTreeModel projectTreeModel) {
        super(projectList);
        this.trmProjectTreeModel = projectTreeModel;

        init();
        
        setMinimumSize(new Dimension(150, 400));
        setMaximumSize(new Dimension(150, 400));
        setPreferredSize(new Dimension(150, 400));        
    }

    @Override
    public void draw() {
        super.draw();
    }

    /**
     * Builds the tree and the popup, wires their listeners, and lays out a single GridBagLayout
     * column: row 0 holds the scrolling tree and row 1 holds the button.
     */
    private void init() {
        spProjectTree = new JScrollPane();
        projectTree = new CbProjectTree(trmProjectTreeModel, projectList);
        // The popup is built during the panel's constructor, before the panel is in any window.
        popup = new PopupMenuProject();
        // The shared ToolTipManager shows tooltips only for registered components, and the tree's
        // tooltips come from the cell renderer set below.
        ToolTipManager.sharedInstance().registerComponent(projectTree);
        TreeCellRenderer treeCellRenderer = new ProjectTreeCellRenderer(projectList);
        projectTree.setCellRenderer(treeCellRenderer);
        // Discontiguous selection lets the user pick unrelated jobs together. The popup's
        // multi-selection branch and the export, delete all, batch, move and copy handlers depend
        // on it.
        projectTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // The selection listener gets the same projectList, so selecting a row through the tree
        // can change the active project and job as well.
        projectTree.addTreeSelectionListener(new ProjectTreeSelectionListener(projectList));
        // Without this registration the tree would not see the model's change events, including
        // those fired after a rename.
        trmProjectTreeModel.addTreeModelListener(projectTree);
        // Each PopupListener instance tells the tree and the button apart by the event source, so
        // one class serves both.
        projectTree.addMouseListener(new PopupListener());
        spProjectTree.setViewportView(projectTree);
        // The label is read from the TmoleX resource bundle under the key BTN_MANAGE_JOBS.
        btnManageJobs = new CbButton(TmoleX.resBTmoleX.getString("BTN_MANAGE_JOBS"));
        btnManageJobs.addMouseListener(new PopupListener());
        
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Row 0 takes every bit of spare width and height, so the tree grows with the panel.
        gbc.weighty = 1.0d;
        gbc.weightx = 1.0d;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(spProjectTree, gbc);
        // Row 1 has zero vertical weight and only fills horizontally, so the button keeps its
        // preferred height across the full width.
        gbc.weighty = 0.0d;
        gbc.weightx = 1.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 1;
        add(btnManageJobs, gbc);
    }

    /**
     * Translates a project event into tree expansion and selection. The branches form one else-if
     * chain tested in order, so an event type handled early never reaches the later tests that
     * compare pe.getSource() with the active job.
     */
    @Override
    public void projectChanged(CbProjectEvent pe) {
        // The superclass handles the event first.
        super.projectChanged(pe);
        // The project named by the event wins; otherwise the list's active project is used. Every
        // path built below starts with projectList as root, then this project, because the tree
        // shows the list as its root.
        CbProject actProject = null;
        if (pe.getProject() != null) {
            actProject = pe.getProject();
        } else {
            actProject = projectList.getActProject();
        }
        
        // CHANGE_PROJECT and PROJECT_ACTIVATED expand and select the project, then expand its
        // active job.
        if (pe.getType() == CbProjectEvent.CHANGE_PROJECT || pe.getType() == CbProjectEvent.PROJECT_ACTIVATED) {
            projectTree.expandPath(new TreePath(new Object[]{projectList, actProject}));
            projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject}));
            // The active job's path is only expanded, not selected, so the project row stays the
            // selection.
            projectTree.expandPath(new TreePath(new Object[]{projectList, actProject, actProject.getJobList().getActJob()}));
        } else if (pe.getType() == CbProjectEvent.CHANGE_JOB || pe.getType() == CbProjectEvent.DELETE_JOB) {
            // For CHANGE_JOB and DELETE_JOB, the path is rebuilt from the source job's parent
            // chain, with up to two ancestors below the project.
            if (pe.getSource() instanceof MultipleJob && 
                    ((MultipleJob) pe.getSource()).getParentJob() != null) {
                // A MultipleJob inside another job needs its parent between the project and
                // itself, giving the four-element path list, project, parent, job.
                projectTree.expandPath(new TreePath(new Object[]{projectList, actProject, 
                    ((Job) pe.getSource()).getParentJob(), pe.getSource()}));
                projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject, 
                    ((Job) pe.getSource()).getParentJob(), pe.getSource()}));
            } else if (pe.getSource() instanceof MultipleJob) {
                // A MultipleJob without a parent sits directly under the project, so three
                // elements are enough.
                projectTree.expandPath(new TreePath(new Object[]{projectList, actProject, pe.getSource()}));
                projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject, pe.getSource()}));                
            } else if (pe.getSource() instanceof Job) {                
                // A plain job with both a parent and a grandparent gives the five-element path
                // list, project, grandparent, parent, job, which is the deepest level this method
                // builds.
                if (((Job) pe.getSource()).getParentJob() != null &&
                        ((Job) pe.getSource()).getParentJob().getParentJob() != null) {
                    projectTree.expandPath(new TreePath(new Object[]{projectList, actProject,
                            ((Job) pe.getSource()).getParentJob().getParentJob(), ((Job) pe.getSource()).
                            getParentJob(), pe.getSource()}));
                    projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject,
                            ((Job) pe.getSource()).getParentJob().getParentJob(), ((Job) pe.getSource()).
                            getParentJob(), pe.getSource()}));
                } else if (((Job) pe.getSource()).getParentJob() != null) {
                    // With only one parent, the path is set only when the event names its own
                    // project. Events that fall back to the active project leave the tree
                    // unchanged here.
                    if (pe.getProject() != null) {
                        projectTree.expandPath(new TreePath(new Object[]{projectList, actProject,
                                    ((Job) pe.getSource()).getParentJob(), pe.getSource()}));
                        projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject,
                                    ((Job) pe.getSource()).getParentJob(), pe.getSource()}));
                    }
                } else {
                    // A top-level plain job uses the project's active job rather than the event
                    // source, and again only when the event names a project.
                    if (pe.getProject() != null) {
                        projectTree.expandPath(new TreePath(new Object[]{projectList, actProject,
                                    actProject.getJobList().getActJob()}));
                        projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject,
                                    actProject.getJobList().getActJob()}));
                    }
                }
            }
        } else if (pe.getType() == CbProjectEvent.COORDFILE_OPEN_SUCCESS) {
            // COORDFILE_OPEN_SUCCESS selects projectList's active job.
            projectTree.expandPath(new TreePath(new Object[]{projectList, actProject, projectList.getActJob()}));
            // The path uses the job the list reports as active, which may differ from the event
            // source.
            projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject, projectList.getActJob()}));
        } else if (pe.getSource().equals(projectList.getActJob()) && pe.getType() == CbProjectEvent.JOB_START) {
            projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject}));
        } else if (pe.getType() == CbProjectEvent.PROJECTFILE_OPEN_SUCCESS || pe.getType() == CbProjectEvent.SHOW_JOB_STATUS) {
            // Loading a project file and showing a job status both select just the project row,
            // leaving jobs collapsed as they were.
            projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject}));
        } else if (pe.getSource().equals(projectList.getActJob()) && (pe.getType() == CbProjectEvent.JOB_FINISHED ||
                pe.getType() == CbProjectEvent.JOB_KILLED)) {
            // A finished or killed active job is expanded and selected only when it has no parent.
            // Nested jobs leave the tree as it is, since their path would need the parent chain.
            if (pe.getSource() instanceof MultipleJob &&
                    ((MultipleJob) pe.getSource()).getParentJob() == null) {
                projectTree.expandPath(new TreePath(new Object[]{projectList, actProject, pe.getSource()}));
                projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject, pe.getSource()}));
            } else if (pe.getSource() instanceof Job &&
                    ((Job) pe.getSource()).getParentJob() == null) {
                projectTree.expandPath(new TreePath(new Object[]{projectList, actProject, pe.getSource()}));
                projectTree.setSelectionPath(new TreePath(new Object[]{projectList, actProject, pe.getSource()}));
            }                
        }
        if (pe.getType() == CbProjectEvent.CHANGE_JOB || pe.getType() == CbProjectEvent.NEW_JOB) {
            if (((Job) pe.getSource()).getParentJob() == null &&
                    projectTree != null && projectTree.getSelectionPath() == null) {
            }
        }
        
        // Runs for every event type, including those no branch handles, so the panel is laid out
        // and painted again after each project event.
        revalidate();
        repaint();
    }

    /**
     * Passing false asks the next popup show to refresh the menu's look and feel. Passing true
     * cancels a pending refresh.
     */
    public static void setFONT_CHANGED(boolean FONT_CHANGED) {
        TmolexProjectPanel.FONT_CHANGED = FONT_CHANGED;
    }
    
    /**
     * Opens the popup when the mouse button is released. Two instances exist, one on the tree and
     * one on the button.
     */
    class PopupListener extends MouseAdapter {

        public PopupListener() {
        }

        @Override
        public void mouseReleased(MouseEvent e) {           
            // Some platforms report the popup trigger on press rather than release, so the BUTTON3
            // test makes a right click open the menu on release everywhere.
            if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                int x = e.getX();
                int y = e.getY();
                // The release point is mapped to a tree row. Clicking empty space gives null and
                // no menu appears.
                TreePath path = projectTree.getPathForLocation(x, y);
                if (path != null) {
                    // The path has to be stored before show, because show and the later action
                    // read it.
                    popup.setActualPath(path);
                    popup.show(projectTree, x, y);
                }
            } else {
                // Any other release on the button opens the menu for the tree's first selected
                // path, at a fixed offset of 100, 50 inside the tree. With nothing selected, no
                // menu appears.
                if (e.getSource().equals(btnManageJobs)) {
                    TreePath path = projectTree.getSelectionPath();
                    if (path != null) {
                        popup.setActualPath(path);
                        popup.show(projectTree, 100, 50);
                    }
                } else {
                    // Other releases on the tree go to MouseAdapter's empty default.
                    super.mouseReleased(e);
                }
            }
        }
    }

    /**
     * A single menu for every node kind. show sets which items are visible and enabled for the
     * node or selection, and actionPerformed dispatches on the item that fired. The move to and
     * copy to submenus are rebuilt from projectList each time the menu opens.
     */
    class PopupMenuProject extends JPopupMenu implements ActionListener {

        private final CbMenuItem miShowAdministration,  miClose,  miDeleteJob,  miStatusJob,  miRename, 
                miViewProjectDirectory,  miViewJobDirectory;
        private final CbMenuItem miOpenShell,  miRefreshJob, miRemoveJobFromQueue, miExportResults, 
                miRetryLogin;
        private CbMenu  mMoveTo, mCopyTo;
        private CbMenuItem miMoveToNewProject, miCopyToNewProject;
        private final CbMenuItem miContinueJobLocal, miContinueJobExternal; 
        /**
         * Parallel lists with one item per project in each submenu. actionPerformed recognises a
         * target-project click by membership here, and a rebuild uses them to detach the old
         * items.
         */
        private ArrayList<CbMenuItem> arrlMoveToProjects, arrlCopyToProjects;
        /**
         * The path last given to setActualPath. Single-node actions read its last component; it is
         * null until the first call.
         */
        private TreePath treepath;
        
        private ShowWorkloadAction showWorkloadAction;
        
        private CbMenuItem miStopJob;
        private CbMenuItem miDeleteAllSelectedJobs;
        private CbMenuItem miGenerateNewBatchJob;

        public PopupMenuProject() {
            showWorkloadAction = new ShowWorkloadAction(null,
                    (Window)TmolexProjectPanel.this.getTopLevelAncestor());
            miShowAdministration = new CbMenuItem(resBTmoleX.getString("MI_SHOW_ADMINISTRATION"));
            miClose = new CbMenuItem(resBTmoleX.getString("MI_CLOSE"));            
            miViewJobDirectory = new CbMenuItem(resBCbasics.getString("MI_VIEW_JOB_DIR"));
            miViewProjectDirectory = new CbMenuItem(resBCbasics.getString("MI_VIEW_PROJECT_DIR"));
            miOpenShell = new CbMenuItem(resBCbasics.getString("MI_OPEN_SHELL"));
            miRefreshJob = new CbMenuItem(resBCbasics.getString("MI_REFRESH_JOB"));
            miRename = new CbMenuItem(resBCbasics.getString("MI_RENAME_THIS_JOB"));
            miDeleteJob = new CbMenuItem(resBTmoleX.getString("MI_DELETE_THIS_JOB"));
            miStatusJob = new CbMenuItem(resBCbasics.getString("MI_VIEW_RUN_STATUS"));
            miRetryLogin = new CbMenuItem(resBCbasics.getString("MI_RETRY_LOGIN"));
            miRemoveJobFromQueue = new CbMenuItem(resBCbasics.getString("MI_REMOVE_JOB_FROM_QUEUE"));
            miExportResults = new CbMenuItem(resBTmoleX.getString("MI_COMBINE_RESULTS"));
            // The two continue items get their text and behaviour from ContinueJobAction, and init
            // never adds this class as their listener, so actionPerformed never sees them. The
            // boolean is false for the local item and true for the external one.
            miContinueJobLocal = new CbMenuItem();
            miContinueJobLocal.setAction(new ContinueJobAction(projectList,false));
            miContinueJobExternal = new CbMenuItem();
            miContinueJobExternal.setAction(new ContinueJobAction(projectList,true));
            init();
        }

        /**
         * Adds the items in menu order and makes this class the listener of every item except the
         * two continue items. Items created here rather than in the constructor are miStopJob, the
         * batch and delete-all items and both submenus.
         */
        private void init() {
            miShowAdministration.addActionListener(this);
            add(miShowAdministration);
            miClose.addActionListener(this);
            add(miClose);
            miStopJob = new CbMenuItem(resBTmoleX.getString("MI_STOP_THIS_JOB"));
            miStopJob.addActionListener(this);
            add(miStopJob);
            miViewJobDirectory.addActionListener(this);
            add(miViewJobDirectory);
            miViewProjectDirectory.addActionListener(this);
            add(miViewProjectDirectory);
            miOpenShell.addActionListener(this);
            add(miOpenShell);
            miRefreshJob.addActionListener(this);
            add(miRefreshJob);
            miRename.addActionListener(this);
            add(miRename);
            miDeleteJob.addActionListener(this);
            add(miDeleteJob);
            miStatusJob.addActionListener(this);
            add(miStatusJob);
            miRetryLogin.addActionListener(this);
            add(miRetryLogin);
            miRemoveJobFromQueue.addActionListener(this);
            add(miRemoveJobFromQueue);
            miExportResults.addActionListener(this);
            add(miExportResults);
            add(miContinueJobLocal);
            add(miContinueJobExternal);
            miGenerateNewBatchJob = new CbMenuItem(resBTmoleX.getString("MI_GENERATE_NEW_BATCH_JOB"));
            miGenerateNewBatchJob.addActionListener(this);
            add(miGenerateNewBatchJob);
            miDeleteAllSelectedJobs = new CbMenuItem(resBTmoleX.getString("MI_DELETE_ALL_SELECTED_JOBS"));
            miDeleteAllSelectedJobs.addActionListener(this);
            add(miDeleteAllSelectedJobs);
            mMoveTo = new CbMenu(resBCbasics.getString("MI_MOVE_TO"));
            // The new-project items get their listener here but join their submenus only in
            // createProjectSubMenus, which puts each one back at the top on every rebuild.
            miMoveToNewProject = new CbMenuItem(resBCbasics.getString("MI_LC_NEW_PROJECT"));
            miMoveToNewProject.addActionListener(this);
            add(mMoveTo);
            arrlMoveToProjects = new ArrayList<CbMenuItem>();
            mCopyTo = new CbMenu(resBCbasics.getString("MI_COPY_TO"));
            miCopyToNewProject = new CbMenuItem(resBCbasics.getString("MI_LC_NEW_PROJECT"));
            miCopyToNewProject.addActionListener(this);
            add(mCopyTo);
            arrlCopyToProjects = new ArrayList<CbMenuItem>();
            // The first build happens when the panel is constructed; show rebuilds again each time
            // the menu opens.
            createProjectSubMenus();
        }

        /**
         * Must be called before show, which reads treepath when there is exactly one selected row.
         */
        public void setActualPath(TreePath treepath) {
            this.treepath = treepath;
        }

        /**
         * Rebuilds both submenus from projectList. The old items are detached first, then the
         * new-project item is put at the top, followed by one item per non-null project, named
         * after that project. For example, with projects A, null and B, each submenu ends up as
         * new project, A, B, and both lists hold two items.
         */
        private void createProjectSubMenus() {
            mMoveTo.removeAll();
            mCopyTo.removeAll();
            // Both lists always grow together, so index i is valid in each. Removing this class as
            // the listener stops a dropped item from firing a stale action.
            for (int i = 0; i < arrlCopyToProjects.size(); i++) {
                arrlCopyToProjects.get(i).removeActionListener(this);
                arrlMoveToProjects.get(i).removeActionListener(this);
            }
            arrlCopyToProjects.clear();
            arrlMoveToProjects.clear();
            mMoveTo.add(miMoveToNewProject);
            mCopyTo.add(miCopyToNewProject);
            for (int i = 0; i < projectList.getSize(); i++) {
                if (projectList.getProject(i) != null) {                    
                    // Item text is the project name. The move and copy handlers later look up the
                    // target project by this text, so two projects with the same name map to
                    // whichever one getProject returns.
                    CbMenuItem actItem = new CbMenuItem(projectList.getProject(i).getProjectName());
                    actItem.addActionListener(this);
                    mMoveTo.add(actItem);
                    arrlMoveToProjects.add(actItem);
                    actItem = new CbMenuItem(projectList.getProject(i).getProjectName());
                    actItem.addActionListener(this);
                    mCopyTo.add(actItem);
                    arrlCopyToProjects.add(actItem);                    
                }
            }
        }

        /**
         * First resets every item to a default layout, then adjusts it case by case: exactly one
         * selected row uses the kind of the clicked node, and any other count uses the whole
         * selection.
         */
        @Override
        public void show(Component invoker, int x, int y) {
            miRename.setVisible(true);
            miClose.setVisible(true);
            miShowAdministration.setVisible(true);
            miViewProjectDirectory.setVisible(false);
            miViewJobDirectory.setVisible(true);
            miOpenShell.setVisible(true);            
            miRefreshJob.setVisible(true);
            miStopJob.setVisible(true);
            miDeleteJob.setVisible(true);
            miStatusJob.setVisible(true);
            miRemoveJobFromQueue.setVisible(true);
            miExportResults.setVisible(false);
            miDeleteAllSelectedJobs.setVisible(false);
            miRetryLogin.setVisible(false);
            miGenerateNewBatchJob.setVisible(false);
            mMoveTo.setVisible(true);
            mCopyTo.setVisible(true);
            miContinueJobLocal.setVisible(true);
            miContinueJobExternal.setVisible(true);
            miDeleteJob.setEnabled(true);
            miStopJob.setEnabled(true);
            miClose.setEnabled(true);
            miStatusJob.setEnabled(true);
            miRemoveJobFromQueue.setEnabled(false);
            miRename.setEnabled(true);
            miRefreshJob.setEnabled(true);
            miContinueJobLocal.setEnabled(true);
            miContinueJobExternal.setEnabled(true);
            // Rebuilt on each opening so projects opened, closed or renamed since the last time
            // appear in the submenus.
            createProjectSubMenus();
            // Branches on the number of selected rows, not on treepath. A count of 0 also falls to
            // the multi-selection branch, where the empty selection hides move and copy.
            if (projectTree.getSelectionCount() == 1) {
                // Project node. Only the project items stay: rename, close, administration and
                // view project directory.
                if (treepath.getLastPathComponent() instanceof Project) {
                    miRename.setText(resBCbasics.getString("MI_RENAME_THIS_PROJECT"));
                    // Opening the menu on a project makes it active, so handlers that use the
                    // active project, such as view project directory and rename, act on it.
                    if (projectList.getActProject() != (Project) treepath.getLastPathComponent()) {
                        projectList.setActProject((Project) treepath.getLastPathComponent());
                    }
                    // Renaming is blocked while the process handler reports the project, looked up
                    // by name, as running locally or externally.
                    if (((ProcessHandler) ProcessHandler.getInstance()).isProjectRunning(((Project) treepath.getLastPathComponent()).getProjectName()) ||
                            ((ProcessHandler) ProcessHandler.getInstance()).isProjectExternalRunning(((Project) treepath.getLastPathComponent()).getProjectName())) {                        
                        miRename.setEnabled(false);
                    }
                    miViewProjectDirectory.setVisible(true);
                    miViewJobDirectory.setVisible(false);
                    miOpenShell.setVisible(false);
                    miRefreshJob.setVisible(false);
                    miStopJob.setVisible(false);
                    miDeleteJob.setVisible(false);
                    miStatusJob.setVisible(false);
                    miRemoveJobFromQueue.setVisible(false);
                    mMoveTo.setVisible(false);
                    mCopyTo.setVisible(false);
                    miContinueJobLocal.setVisible(false);
                    miContinueJobExternal.setVisible(false);
                } else if (treepath.getLastPathComponent() instanceof Job && 
                        ((Job) treepath.getLastPathComponent()).getParentJob() == null) {
                    // Top-level job. The node above it decides the layout: a project at index
                    // count minus 2 means the job sits directly under it. For a path list,
                    // project, job, the count is 3 and index 1 is the project.
                    miRename.setText(resBCbasics.getString("MI_RENAME_THIS_JOB"));
                    if (treepath.getPathComponent(treepath.getPathCount() - 2) instanceof Project) {
                        // A job outside the selection is selected as a left click selects it (the
                        // tree's selection listener makes its project and the job active), so that
                        // the items reading the tree selection, such as Move to and Copy to, act on
                        // this job; a selection that holds it already is kept.
                        if (!projectTree.isPathSelected(treepath))
                            projectTree.setSelectionPath(treepath);
                        // The active project and active job follow the clicked node, so close,
                        // stop and rename, which go through the active project, act on this job.
                        // setActJob looks the job up by its ID.
                        if (projectList.getActProject() != ((Project) treepath.getPathComponent(treepath.
                                getPathCount() - 2))) {
                            projectList.setActProject((Project) treepath.getPathComponent(treepath.
                                    getPathCount() - 2));
                        }
                        if (projectList.getActJob() != ((Job) treepath.getLastPathComponent())) {
                            projectList.getActProject().getJobList().setActJob(((Job) treepath.
                                    getLastPathComponent()).getJobID());
                        }
                        // A job that has left NOTSTARTED but has no stop time yet cannot be
                        // renamed.
                        if (((Job) treepath.getLastPathComponent()).getStatus() != LocalRunnable.NOTSTARTED &&
                                ((Job) treepath.getLastPathComponent()).getStopTime() == 0) {
                            miRename.setEnabled(false);
                        }
                        // Only a job queued to start can be removed from the queue.
                        if (((Job) treepath.getLastPathComponent()).isStartRun()) {
                            miRemoveJobFromQueue.setEnabled(true);
                        }
                        // A start time with no stop time counts as running. Three running cases
                        // follow, and all of them hide the continue items afterwards.
                        if (((Job) treepath.getLastPathComponent()).getStartTime() != 0 &&
                            ((Job) treepath.getLastPathComponent()).getStopTime() == 0) {
                            // An external job whose machine reports no network connection hides
                            // almost every job item and offers Retry login instead. The retry
                            // handler expects exactly this kind of selected job.
                            if (((Job) treepath.getLastPathComponent()) instanceof ExternRunnable &&
                                    ((ExternRunnable) treepath.getLastPathComponent()).getMachine() != null &&
                                    ((ExternRunnable) treepath.getLastPathComponent()).getMachine().isNoNetworkConnection()) {
                                miClose.setVisible(false);
                                miRefreshJob.setVisible(false);
                                miStopJob.setVisible(false);
                                miStatusJob.setVisible(false);
                                miOpenShell.setVisible(false);
                                miDeleteJob.setVisible(false);
                                miRename.setVisible(false);
                                miRetryLogin.setVisible(true);
                            } else if (((Job) treepath.getLastPathComponent()).isRunError() == false) {
                                // Running without a run error: close, refresh and rename are
                                // disabled, and move and copy are hidden. Stop and status remain
                                // usable.
                                miClose.setEnabled(false);
                                miRefreshJob.setEnabled(false);
                                miRename.setEnabled(false);
                                mMoveTo.setVisible(false);
                                mCopyTo.setVisible(false);
                            } else {
                                // Running but flagged with a run error: stop and status are
                                // disabled, while close, refresh and rename keep their defaults.
                                miStopJob.setEnabled(false);
                                miStatusJob.setEnabled(false);
                            }
                            miContinueJobLocal.setVisible(false);
                            miContinueJobExternal.setVisible(false);
                        } else {
                            // A job that is not running cannot be stopped, and it has no live
                            // status to show.
                            miStopJob.setEnabled(false);
                            miStatusJob.setEnabled(false);
                            // Status NOTSTARTED or CONVERGED hides both continue items. For any
                            // other status, only the continue item matching the job's kind stays
                            // enabled:
                            // ExternRunnable jobs continue externally only, all others locally
                            // only.
                            if (((Job) treepath.getLastPathComponent()).getStatus() != LocalRunnable.NOTSTARTED &&
                                    ((Job) treepath.getLastPathComponent()).getStatus() != LocalRunnable.CONVERGED) {
                                if (((Job) treepath.getLastPathComponent()) instanceof ExternRunnable) {
                                    miContinueJobLocal.setEnabled(false);
                                } else {
                                    miContinueJobExternal.setEnabled(false);
                                }
                            }                            
                            else {
                                miContinueJobLocal.setVisible(false);
                                miContinueJobExternal.setVisible(false);
                            }
                        }

                    } else if (treepath.getPathComponent(treepath.getPathCount() - 3) instanceof Project) {  
                        // A top-level job found one level deeper, with the project at count minus
                        // 3. For the path list, project, X, job, the count is 4 and index 1 is the
                        // project.
                        if (projectList.getActProject() != ((Project) treepath.getPathComponent(treepath.
                                getPathCount() - 3))) {
                            projectList.setActProject((Project) treepath.getPathComponent(treepath.
                                    getPathCount() - 3));
                        }
                        if (projectList.getActJob() != ((Job) treepath.getLastPathComponent())) {
                            // This job is made active through setActScanJobChild rather than
                            // setActJob, as is done for child jobs.
                            projectList.getActProject().getJobList().setActScanJobChild(((Job) 
                                    treepath.getLastPathComponent()));
                        }
                        // Running without a run error again blocks close, refresh and rename.
                        if (((Job) treepath.getLastPathComponent()).getStartTime() != 0 &&
                                ((Job) treepath.getLastPathComponent()).getStopTime() == 0) {
                            if (((Job) treepath.getLastPathComponent()).isRunError() == false) {
                                miClose.setEnabled(false);
                                miRefreshJob.setEnabled(false);
                                miRename.setEnabled(false);
                            }
                        }
                        // At this depth stop, status, move, copy and the continue items are all
                        // unavailable, whatever the run state.
                        miStopJob.setEnabled(false);
                        miStatusJob.setEnabled(false);
                        mMoveTo.setVisible(false);
                        mCopyTo.setVisible(false);
                        miContinueJobLocal.setVisible(false);
                        miContinueJobExternal.setVisible(false);
                    }                    
                    // The administration item belongs only to project nodes, so it is hidden for
                    // both top-level job layouts.
                    miShowAdministration.setVisible(false);
                } else if (treepath.getLastPathComponent() instanceof Job && 
                        ((Job) treepath.getLastPathComponent()).getParentJob() != null) {
                    // Child job, one with a parent. Stop is hidden for every child.
                    miRename.setText(resBCbasics.getString("MI_RENAME_THIS_JOB"));
                    miStopJob.setVisible(false);
                    // && binds tighter than ||, so this reads: (start time set and stop time
                    // unset) or status NOTSTARTED or status CONVERGED.
                    if (((Job) treepath.getLastPathComponent()).getStartTime() != 0 &&
                            ((Job) treepath.getLastPathComponent()).getStopTime() == 0 ||
                            ((Job) treepath.getLastPathComponent()).getStatus() == LocalRunnable.NOTSTARTED ||
                            ((Job) treepath.getLastPathComponent()).getStatus() == LocalRunnable.CONVERGED) {
                        miContinueJobLocal.setVisible(false);
                        miContinueJobExternal.setVisible(false);
                    } else {
                        // Only the continue item matching the job's kind stays enabled: external
                        // jobs continue externally and all others locally.
                        if (((Job) treepath.getLastPathComponent()) instanceof ExternRunnable) {
                            miContinueJobLocal.setEnabled(false);
                        } else {
                            miContinueJobExternal.setEnabled(false);
                        }
                    }
                    // The project sits at count minus 3 for a child directly under a top-level job
                    // (list, project, parent, child) and at count minus 4 one level further down.
                    // Either way it is made active and the child becomes the active scan child.
                    if (treepath.getPathComponent(treepath.getPathCount() - 3) instanceof Project) {
                        if (projectList.getActProject() != ((Project) treepath.getPathComponent(treepath.
                                getPathCount() - 3))) {
                            projectList.setActProject((Project) treepath.getPathComponent(treepath.
                                    getPathCount() - 3));
                        }
                        if (projectList.getActJob() != ((Job) treepath.getLastPathComponent())) {
                            projectList.getActProject().getJobList().setActScanJobChild(((Job) 
                                    treepath.getLastPathComponent()));
                        }
                    } else if (treepath.getPathComponent(treepath.getPathCount() - 4) instanceof Project) {  
                        if (projectList.getActProject() != ((Project) treepath.getPathComponent(treepath.
                                getPathCount() - 4))) {
                            projectList.setActProject((Project) treepath.getPathComponent(treepath.
                                    getPathCount() - 4));
                        }
                        if (projectList.getActJob() != ((Job) treepath.getLastPathComponent())) {
                            projectList.getActProject().getJobList().setActScanJobChild(((Job) 
                                    treepath.getLastPathComponent()));
                        }
                    }

                    miShowAdministration.setVisible(false);
                    // A child job can be renamed only when its parent is a MultipleTemplateJob
                    // with status NOTSTARTED.
                    if (((Job) treepath.getLastPathComponent()).getParentJob().getStatus() != LocalRunnable.NOTSTARTED ||
                            !(((Job) treepath.getLastPathComponent()).getParentJob() instanceof MultipleTemplateJob)) {
                        miRename.setEnabled(false);
                    }
                    // Only a child queued to start can be removed from the queue.
                    if (((Job) treepath.getLastPathComponent()).isStartRun()) {
                        miRemoveJobFromQueue.setEnabled(true);
                    }
                    // Running without a run error blocks rename as well.
                    if (((Job) treepath.getLastPathComponent()).getStartTime() != 0 &&
                            ((Job) treepath.getLastPathComponent()).getStopTime() == 0) {
                        if (((Job) treepath.getLastPathComponent()).isRunError() == false) {
                            miRename.setEnabled(false);
                        } else {
                            miStopJob.setEnabled(false);
                        }
                    } else {
                        miStopJob.setEnabled(false);
                    }
                    // Closing is never offered for a child job.
                    miClose.setEnabled(false);

                    // Deleting a child is allowed only under a MultipleTemplateJob that is not in
                    // status RUN and not queued to start.
                    if ((((Job) treepath.getLastPathComponent()).getParentJob() instanceof MultipleTemplateJob) &&
                            ((Job) treepath.getLastPathComponent()).getParentJob().getStatus() != LocalRunnable.RUN &&
                            ((Job) treepath.getLastPathComponent()).getParentJob().isStartRun() == false) {
                        miDeleteJob.setEnabled(true);
                    } else {
                        miDeleteJob.setEnabled(false);
                    }
                    // Status, move and copy are also off for every child.
                    miStatusJob.setEnabled(false);
                    mMoveTo.setVisible(false);
                    mCopyTo.setVisible(false);
                } else if (treepath.getLastPathComponent() instanceof ProjectList) {
                    // For the root node every item ends up hidden.
                    miClose.setVisible(false);
                    miShowAdministration.setVisible(false);
                    miViewJobDirectory.setVisible(false);
                    miOpenShell.setVisible(false);
                    miRefreshJob.setVisible(false);
                    miStopJob.setVisible(false);
                    miDeleteJob.setVisible(false);
                    miRename.setVisible(false);
                    miStatusJob.setVisible(false);
                    miRemoveJobFromQueue.setVisible(false);
                    mMoveTo.setVisible(false);
                    mCopyTo.setVisible(false);
                    miContinueJobLocal.setVisible(false);
                    miContinueJobExternal.setVisible(false);
                }

            } else {
                // In multi-selection mode, move and copy are offered only when every selected node
                // is a top-level job whose status is not RUN. Any other node, a child job or an
                // empty selection turns them off. The move and copy handlers cast every selected
                // node to Job, which this check keeps true.
                boolean onlyNotRunningJobs = true;
                // getSelectionPaths returns null when nothing is selected, which counts as not
                // only jobs.
                if (null != projectTree.getSelectionPaths()) {
                    for (int i = 0; i < projectTree.getSelectionPaths().length; i++) {
                        if (projectTree.getSelectionPaths()[i].getLastPathComponent() instanceof Job) {
                            if (((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).getStatus() == LocalRunnable.RUN) {
                                onlyNotRunningJobs = false;
                                break;
                            }
                            if (((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).getParentJob() != null) {
                                onlyNotRunningJobs = false;
                                break;
                            }
                        } else {
                            onlyNotRunningJobs = false;
                            break;
                        }
                    } 
                }
                else {
                    onlyNotRunningJobs = false;
                }
                // With several rows selected, every single-node item is hidden. Export results,
                // new batch job and delete all selected are shown whatever the selection holds,
                // and only move and copy depend on the check above.
                miClose.setVisible(false);
                miShowAdministration.setVisible(false);
                miViewProjectDirectory.setVisible(false);
                miViewJobDirectory.setVisible(false);
                miOpenShell.setVisible(false);
                miRefreshJob.setVisible(false);
                miStopJob.setVisible(false);
                miDeleteJob.setVisible(false);
                miRename.setVisible(false);
                miStatusJob.setVisible(false);
                miRemoveJobFromQueue.setVisible(false);
                miContinueJobLocal.setVisible(false);
                miContinueJobExternal.setVisible(false);
                miExportResults.setVisible(true);
                miGenerateNewBatchJob.setVisible(true);
                miDeleteAllSelectedJobs.setVisible(true);
                if (onlyNotRunningJobs) {
                    mMoveTo.setVisible(true);
                    mCopyTo.setVisible(true);
                }
                else {
                    mMoveTo.setVisible(false);
                    mCopyTo.setVisible(false);
                }
            }
            // A pending look-and-feel refresh is applied before the menu becomes visible, and the
            // later revalidate and repaint pick up the visibility changes made above.
            changeFont();
            revalidate();
            repaint();
            // The caller's coordinates pass through unchanged once the layout has been set.
            super.show(invoker, x, y);
        }
        
        /**
         * Runs updateComponentTreeUI at most once per clearing of the flag. Because the flag is
         * static, the first menu of any panel shown after it is cleared consumes the refresh.
         */
        private void changeFont() {
            if (FONT_CHANGED == false) {
            	SwingUtilities.updateComponentTreeUI(this);                 
            	FONT_CHANGED = true;
            }
        }

        /**
         * Dispatches on the item that fired. Single-node items read treepath as set before the
         * last show. Export, delete all, batch, move and copy read the tree selection; status
         * prefers it; retry login reads only it.
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == miShowAdministration) {
                // When the project is already active, PROJECT_ACTIVATED is fired directly instead
                // of calling setActProject.
                if (projectList.getActProject() != (Project) treepath.getLastPathComponent()) {
                    projectList.setActProject((Project) treepath.getLastPathComponent());
                } else {
                    projectList.fireProjectEvent((Project) treepath.getLastPathComponent(),
                            treepath.getLastPathComponent(), CbProjectEvent.PROJECT_ACTIVATED);
                }
            } else if (ae.getSource() == miClose) {
                // A project is closed through projectList with both flags true. A job is closed
                // through the active project with no job argument, so this relies on show having
                // made the clicked job active.
                if (treepath.getLastPathComponent() instanceof Project) {
                    try {
                        projectList.closeProject((Project) treepath.getLastPathComponent(), true, true);
                    } catch (Exception ex) {
                    }
                } else if (treepath.getLastPathComponent() instanceof Job) {
                    projectList.getActProject().closeJob();
                }

            } else if (ae.getSource() == miViewJobDirectory) {
                // Opens the clicked job's working directory.
                OpenHelper.showDirectory(((Job) treepath.getLastPathComponent()).getWorkingDirectory());
            } else if (ae.getSource() == miViewProjectDirectory) {
                // The directory comes from the active project, which show set to the clicked
                // project.
                OpenHelper.showDirectory(projectList.getActProject().getProjectDirectory());
            } else if (ae.getSource() == miOpenShell) {
                // The shell window opens in the clicked job's working directory.
                JobTablePopUpMenu.openShellWindow(((Job) treepath.getLastPathComponent()).getWorkingDirectory());
            } else if (ae.getSource() == miRefreshJob) {
                // For a ScanJob or a TemplateJob, each job in its job list is refreshed. Any other
                // job refreshes only itself. ScanJob is tested first, so a node that matches both
                // takes that branch.
                if (treepath.getLastPathComponent() instanceof ScanJob) {
                    ScanJob sj = (ScanJob) treepath.getLastPathComponent();
                    for (int i=0; i<sj.getJobList().size(); i++) {
                        sj.getJobList().getJob(i).refreshJob();
                    }
                } else if (treepath.getLastPathComponent() instanceof TemplateJob) {
                    TemplateJob sj = (TemplateJob) treepath.getLastPathComponent();
                    for (int i =0; i<sj.getJobList().size(); i++) {
                        sj.getJobList().getJob(i).refreshJob();
                    }
                } else {
                    ((Job) treepath.getLastPathComponent()).refreshJob();
                }
            } else if (ae.getSource() == miStopJob) {
                // Stopping goes through the active project, which show made the clicked job's
                // project.
                projectList.getActProject().stopJob((Job) treepath.getLastPathComponent());
            } else if (ae.getSource() == miDeleteJob) {
                // The confirmation text ends with the job's working directory path. Any answer
                // other than OK, including closing the dialog, deletes nothing.
                int res = JOptionPane.showConfirmDialog(this, resBTmoleX.getString("MESS_DO_YOU_REALLY_WANT_TO_DELETE_JOB") + " " +
                        ((Job) treepath.getLastPathComponent()).getWorkingDirectoryPath(),
                        resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION);
                if (res == JOptionPane.OK_OPTION) {
                    // A top-level job is destroyed by the active project, with the kill-and-delete
                    // flag raised only for that call. A child is removed from its parent's job
                    // list by ID, and only when the parent's status is not 2 and it is not queued;
                    // under a parent that is not a MultipleTemplateJob, the parent's status must
                    // also differ from 1.
                    if (((Job) treepath.getLastPathComponent()).getParentJob() == null) {
                        ((Job) treepath.getLastPathComponent()).setKillAndDelete(true);
                        projectList.getActProject().destroyJob((Job) treepath.getLastPathComponent());
                        ((Job) treepath.getLastPathComponent()).setKillAndDelete(false);
                    } else if (((Job) treepath.getLastPathComponent()).getParentJob().getStatus() !=
                            2 && ((Job) treepath.getLastPathComponent()).
                            getParentJob().isStartRun() == false) {
                        if (((Job) treepath.getLastPathComponent()).getParentJob() instanceof MultipleTemplateJob) {
                            ((Job) treepath.getLastPathComponent()).getParentJob().getJobList().
                                    deleteJob(((Job) treepath.getLastPathComponent()).getJobID());
                        } else if (((Job) treepath.getLastPathComponent()).getParentJob().getStatus() !=
                                1) {
                            ((Job) treepath.getLastPathComponent()).getParentJob().getJobList().
                                    deleteJob(((Job) treepath.getLastPathComponent()).getJobID());
                        }
                    }
                }
            } else if (ae.getSource() == miRename) {
                // The project rename dialog is prefilled with the active project's directory name;
                // a cancel (null) or an unchanged name does nothing. renameProject returning 1 or
                // 2 shows one of two failure messages, and any other result fires a structure
                // change on the model from its root.
                if (treepath.getLastPathComponent() instanceof Project) {
                    try {
                        String strNewName = JOptionPane.showInputDialog(TmolexProjectPanel.this, resBCbasics.getString("MESS_PLEASE_ENTER_A_NEW_NAME_FOR_YOUR_PROJECT"),
                                projectList.getActProject().getProjectDirectory().getName());
                        if (strNewName != null && !strNewName.equals(projectList.getActProject().getProjectDirectory().getName())) {
                            int ok = projectList.renameProject((Project) treepath.getLastPathComponent(), strNewName);
                            if (ok == 1) {
                                JOptionPane.showMessageDialog(TmolexProjectPanel.this, resBCbasics.getString("MESS_CANNOT_RENAME_PROJECT"));

                            } else if (ok == 2) {
                                JOptionPane.showMessageDialog(TmolexProjectPanel.this, resBCbasics.getString("MESS_RENAME_PROJECT_DIR_FAILED"));
                            } else {
                                int[] indices = new int[1];
                                indices[0] = trmProjectTreeModel.getIndexOfChild(projectList, projectList.getActProject());
                                trmProjectTreeModel.fireTreeStructureChanged(new TreeModelEvent(treepath.getLastPathComponent(),
                                        new TreePath(trmProjectTreeModel.getRoot())));
                            }
                        }
                    } catch (HeadlessException e) {
                    }
                } else if (treepath.getLastPathComponent() instanceof Job) {
                    // Job rename goes through the active project. A result of 0 counts as success
                    // and fires a nodes-changed event for the active job under the path list,
                    // project, using its index from getIndexOfChild.
                    int ok = projectList.getActProject().renameJob((Job) treepath.getLastPathComponent());
                    if (ok == 0) {
                        int[] indices = new int[1];
                        indices[0] = trmProjectTreeModel.getIndexOfChild(projectList.getActProject(), projectList.getActJob());
                        trmProjectTreeModel.fireTreeNodesChanged(new TreeModelEvent(
                                projectList.getActJob(), new TreePath(new Object[]{
                                    projectList, projectList.getActProject()}), indices,
                                new Object[]{projectList.getActJob()}));
                    }
                }
            } else if (ae.getSource() == miExportResults) {
                // Collects every selected Job and skips other nodes. Control data missing on a job
                // is read first from the parent's job list, otherwise from the project named by
                // the job's title, otherwise from every Project node found on its tree path. The
                // result goes to ResultsDialog.
                ArrayList<CbJob> jobList = new ArrayList<CbJob>();
                for (int i=0; projectTree.getSelectionPaths() != null && i<projectTree.getSelectionPaths().length; i++) {
                    if (projectTree.getSelectionPaths()[i].getLastPathComponent() instanceof Job) {
                        if (((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).getControlData() == null) {
                            if (((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).getParentJob() != null) {
                                ((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).getParentJob().getJobList().
                                        readControl(((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).
                                        getWorkingDirectory(), (Job) projectTree.getSelectionPaths()[i].getLastPathComponent());
                            } else {
                                if (((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).getProjectTitle() != null) {
                                    ((Project) projectList.getProject(((Job) projectTree.getSelectionPaths()[i].
                                            getLastPathComponent()).getProjectTitle())).getJobList().readControl(
                                            ((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).getWorkingDirectory(),
                                            (Job) projectTree.getSelectionPaths()[i].getLastPathComponent());
                                } else {
                                    // Without a project title the job's own tree path is searched,
                                    // and each Project node on it reads the control data.
                                    for (int u = 0; u < projectTree.getSelectionPaths()[i].getPathCount(); u++) {
                                        if (projectTree.getSelectionPaths()[i].getPathComponent(u) instanceof Project) {
                                            ((Project) projectTree.getSelectionPaths()[i].getPathComponent(u)).getJobList().readControl(
                                                    ((Job) projectTree.getSelectionPaths()[i].getLastPathComponent()).getWorkingDirectory(),
                                                    (Job) projectTree.getSelectionPaths()[i].getLastPathComponent());
                                        }
                                    }
                                }
                            }
                        }
                        jobList.add((Job) projectTree.getSelectionPaths()[i].getLastPathComponent());
                    }
                }
                // ResultsDialog is owned by the ErrorInformationFrame instance and receives the
                // list even when no Job was selected.
                new ResultsDialog(ErrorInformationFrame.getInstance(),
                        projectList, jobList);
            } else if (ae.getSource() == miDeleteAllSelectedJobs) {
                int res = JOptionPane.showConfirmDialog(this, resBTmoleX.getString("MESS_DO_YOU_REALLY_WANT_TO_DELETE_ALL_SELECTED_JOBS"),
                        resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION);                
                if (res == JOptionPane.OK_OPTION) {
                    // Keys are 0, 1, 2 in the order of insertion, so the map acts as a list, and
                    // the loop below reads the jobs back in selection order.
                    HashMap<Integer, Job> jobList = new HashMap<Integer, Job>();
                    for (int i=0; projectTree.getSelectionPaths() != null && i<projectTree.getSelectionPaths().length; i++) {
                        if (projectTree.getSelectionPaths()[i].getLastPathComponent() instanceof Job) {
                            Job jobToDelete = (Job)projectTree.getSelectionPaths()[i].getLastPathComponent();
                            jobList.put(jobList.size(), jobToDelete);
                        }
                    }
                    for (int k=0; k<jobList.size(); k++) {
                        if (jobList.get(k).getParentJob() == null) {
                            jobList.get(k).setKillAndDelete(true);
                            // Each top-level job is destroyed by the project named by its own
                            // title, so a selection that spans projects deletes from each of them.
                            // The flag is raised only around destroyJob.
                            projectList.getProject(jobList.get(k).getProjectTitle()).destroyJob(jobList.get(k));
                            jobList.get(k).setKillAndDelete(false);
                        } else if (jobList.get(k).getParentJob().getStatus() !=
                            2 && jobList.get(k).
                            getParentJob().isStartRun() == false) {
                            // Children follow the same rules as the single delete: the parent must
                            // not be in status 2 and must not be queued, and a parent that is not
                            // a MultipleTemplateJob must also not be in status 1.
                            if (jobList.get(k).getParentJob() instanceof MultipleTemplateJob) {
                                jobList.get(k).getParentJob().getJobList().
                                    deleteJob(jobList.get(k).getJobID());
                            } else if (jobList.get(k).getParentJob().getStatus() !=
                                1) {
                                jobList.get(k).getParentJob().getJobList().
                                    deleteJob(jobList.get(k).getJobID());
                            } 
                        }
                    }
                }
            } else if (ae.getSource() == miGenerateNewBatchJob) {
                // A batch job needs an active project with a directory; otherwise the user is told
                // to create a project first and nothing is added.
                if (projectList.getActProject().getProjectDirectory() != null) {
                    TreePath [] selectedTreePaths = projectTree.getSelectionPaths();                    
                    // The new MultipleTemplateJob is named by the active project and added to it
                    // before molecules are gathered. addJob's return value replaces the local
                    // reference, and the returned job is the one that receives the molecules.
                    CbJob job = new MultipleTemplateJob();
                    job.setProjectTitle(projectList.getActProject().getProjectName());
                    job = projectList.getActProject().addJob(job);
                    ArrayList<TmoleXMolecule> moleculeList = new 
                            ArrayList<TmoleXMolecule>();
                    // One or more cloned molecules are gathered per selected node. The MultipleJob
                    // kinds are ScanJob, MultipleTemplateJob and TemplateJob, tested in that
                    // order; a MultipleJob of any other kind adds nothing. A plain Job adds its
                    // own molecule.
                    for (int i=0; selectedTreePaths != null && i<selectedTreePaths.length; i++) {
                        if (selectedTreePaths[i].getLastPathComponent() instanceof MultipleJob) {
                            if (selectedTreePaths[i].getLastPathComponent() instanceof ScanJob) {
                                // A ScanJob adds one molecule per child job, after reading that
                                // child's control data from the scan's job list.
                                for (int j=0; j<((MultipleJob)selectedTreePaths[i].
                                        getLastPathComponent()).countJobs(); j++) {
                                    ((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                        getJobList().readControl(((MultipleJob)selectedTreePaths[i].
                                        getLastPathComponent()).getSingleJob(j).getWorkingDirectory(),
                                        ((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                        getSingleJob(j));
                                    moleculeList.add(((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                            getSingleJob(j).getControlData().getMolecule().clone());
                                    // The name joins the scan job's text with the child's index. A
                                    // scan shown as S gives its third child the name S_2.
                                    moleculeList.get(moleculeList.size()-1).setName(
                                            ((MultipleJob)selectedTreePaths[i].getLastPathComponent()) + "_" + j);
                                }
                            } else if (selectedTreePaths[i].getLastPathComponent() instanceof MultipleTemplateJob) {
                                for (int j=0; j<((MultipleTemplateJob)selectedTreePaths[i].
                                        getLastPathComponent()).countJobs(); j++) {  
                                    // A TemplateJob child contributes the molecule of its last
                                    // inner job, at countJobs minus 1; with three inner jobs that
                                    // is index 2. Other children read their own control data and
                                    // contribute their own molecule.
                                    if (((MultipleJob)selectedTreePaths[i].
                                        getLastPathComponent()).getSingleJob(j) instanceof TemplateJob) {
                                        ((TemplateJob)((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                                getSingleJob(j)).getJobList().readControl(
                                            ((TemplateJob)((MultipleJob)selectedTreePaths[i].
                                                getLastPathComponent()).getSingleJob(j)).
                                                getSingleJob(((TemplateJob)((MultipleJob)selectedTreePaths[i].
                                                getLastPathComponent()).getSingleJob(j)).countJobs()-1).
                                                getWorkingDirectory(),
                                            ((TemplateJob)((MultipleJob)selectedTreePaths[i].
                                                getLastPathComponent()).getSingleJob(j)).
                                                getSingleJob(((TemplateJob)((MultipleJob)selectedTreePaths[i].
                                                getLastPathComponent()).getSingleJob(j)).countJobs()-1));
                                        moleculeList.add(((TemplateJob)((MultipleJob)selectedTreePaths[i].
                                                getLastPathComponent()).getSingleJob(j)).
                                                getSingleJob(((TemplateJob)((MultipleJob)selectedTreePaths[i].
                                                getLastPathComponent()).getSingleJob(j)).countJobs()-1).getControlData().
                                                getMolecule().clone());
                                        // Names join the batch, the child and the index j with
                                        // underscores, so two children of one batch never share a
                                        // name.
                                        moleculeList.get(moleculeList.size()-1).setName(
                                            ((MultipleJob)selectedTreePaths[i].getLastPathComponent()) +
                                                "_" + ((TemplateJob)((MultipleJob)selectedTreePaths[i].
                                                getLastPathComponent()).getSingleJob(j)) + "_" + j);
                                    } else {
                                        ((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                                getSingleJob(j).readControl();
                                        moleculeList.add(((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                                getSingleJob(j).getControlData().getMolecule().clone());
                                        moleculeList.get(moleculeList.size()-1).setName(
                                            ((MultipleJob)selectedTreePaths[i].getLastPathComponent()) +
                                                "_" + ((MultipleJob)selectedTreePaths[i].
                                                getLastPathComponent()).getSingleJob(j) + "_" + j);
                                    }
                                }
                            } else if (selectedTreePaths[i].getLastPathComponent() instanceof TemplateJob) {
                                ((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                        getJobList().readControl(((MultipleJob)selectedTreePaths[i].
                                        getLastPathComponent()).getSingleJob(((MultipleJob)selectedTreePaths[i].
                                        getLastPathComponent()).countJobs()-1).getWorkingDirectory(),
                                    ((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                        getSingleJob(((MultipleJob)selectedTreePaths[i].
                                        getLastPathComponent()).countJobs()-1));
                                // A selected TemplateJob contributes the molecule of its last
                                // inner job and is named after the TemplateJob's own text.
                                moleculeList.add(((MultipleJob)selectedTreePaths[i].getLastPathComponent()).
                                        getSingleJob(((MultipleJob)selectedTreePaths[i].
                                        getLastPathComponent()).countJobs()-1).getControlData().
                                        getMolecule().clone());
                                moleculeList.get(moleculeList.size()-1).setName(
                                            ((MultipleJob)selectedTreePaths[i].getLastPathComponent()).toString());
                            }
                        } else if (selectedTreePaths[i].getLastPathComponent() instanceof Job) {
                            // A plain job missing control data loads it by the same three-step
                            // search used for export: parent, then titled project, then Project
                            // nodes on its path.
                            if (((Job) selectedTreePaths[i].getLastPathComponent()).getControlData() == null) {
                                if (((Job) selectedTreePaths[i].getLastPathComponent()).getParentJob() != null) {
                                    ((Job) selectedTreePaths[i].getLastPathComponent()).getParentJob().getJobList().
                                            readControl(((Job) selectedTreePaths[i].getLastPathComponent()).
                                            getWorkingDirectory(), (Job) selectedTreePaths[i].getLastPathComponent());
                                } else {
                                    if (((Job) selectedTreePaths[i].getLastPathComponent()).getProjectTitle() != null) {
                                        ((Project) projectList.getProject(((Job) selectedTreePaths[i].
                                                getLastPathComponent()).getProjectTitle())).getJobList().readControl(
                                                ((Job) selectedTreePaths[i].getLastPathComponent()).getWorkingDirectory(),
                                                (Job) selectedTreePaths[i].getLastPathComponent());
                                    } else {
                                        for (int u = 0; u < selectedTreePaths[i].getPathCount(); u++) {
                                            if (selectedTreePaths[i].getPathComponent(u) instanceof Project) {
                                                ((Project) selectedTreePaths[i].getPathComponent(u)).getJobList().readControl(
                                                        ((Job) selectedTreePaths[i].getLastPathComponent()).getWorkingDirectory(),
                                                        (Job) selectedTreePaths[i].getLastPathComponent());
                                            }
                                        }
                                    }
                                }
                            }
                            moleculeList.add(((Job) selectedTreePaths[i].getLastPathComponent()).getControlData().getMolecule().clone());
                            // Named project title, underscore, job text.
                            moleculeList.get(moleculeList.size()-1).setName(
                                            ((Job) selectedTreePaths[i].getLastPathComponent()).getProjectTitle() +
                                                "_" + ((Job) selectedTreePaths[i].getLastPathComponent()));
                        }
                    }
                    // The question is asked only while ALREADY_ASK is false, and only for more
                    // than 100 molecules or when Checker.printableAny returns false. Once asked,
                    // ALREADY_ASK stays true and later batches reuse the stored answer.
                    if (MultipleTemplateJob.ALREADY_ASK == false && 
                            (moleculeList.size() > 100 || 
                                Checker.printableAny(moleculeList.toArray()) == false)) {
                        // JOptionPane's YES_OPTION and OK_OPTION are both 0, so a yes answer
                        // passes the OK_OPTION test below.
                        MultipleTemplateJob.DRAW_MOLECULES = JOptionPane.showConfirmDialog(this, resBCbasics.getString("MESS_YOU_WANT_TO_ADD_LARGE_OR_MANY_MOLECULES") +
                                "(" + moleculeList.size() + ")" + resBCbasics.getString("MESS_DO_YOU_WANT_TO_VISUALIZE"), 
                                resBCbasics.getString("DT_WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        MultipleTemplateJob.ALREADY_ASK = true;
                    }
                    // Every molecule is added to the batch whether or not an image can be drawn.
                    // An image is rendered only for a molecule without one and only when drawing
                    // was agreed; a failure is logged and the loop goes on.
                    for (TmoleXMolecule molecule : moleculeList) {
                        ((MultipleTemplateJob)job).addMolecule(molecule);
                        try {
                            if (molecule.getMolecule3DImage() == null &&
                                    MultipleTemplateJob.DRAW_MOLECULES == JOptionPane.OK_OPTION) {
                                molecule.setMolecule3DImage(COSMOmultiview.getImage(new Molecule(molecule)));
                                molecule.resetToTmoleXMolecule();
                            }
                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }                        
                    }                                
                    ((MultipleTemplateJob)job).setRenameToAll(1);
                } else {
                    JOptionPane.showMessageDialog(this, 
                            resBTmoleX.getString("MESS_CREATE_PROJECT_FIRST"));
                }
            } else if (ae.getSource() == miStatusJob) {
                // The selection path takes precedence over the clicked path. SHOW_JOB_STATUS is
                // sent to the project named by the job's title.
                if (projectTree.getSelectionPath().getLastPathComponent() instanceof Job) {
                    // The status event is fired on the project found by the job's project title.
                    projectList.getProject(((Job) projectTree.getSelectionPath().getLastPathComponent()).
                            getProjectTitle()).fireProjectEvent(projectTree.getSelectionPath().getLastPathComponent(),
                            CbProjectEvent.SHOW_JOB_STATUS);
                } else if (treepath.getLastPathComponent() instanceof Job) {
                    projectList.getProject(((Job) treepath.getLastPathComponent()).
                            getProjectTitle()).fireProjectEvent(treepath.getLastPathComponent(),
                            CbProjectEvent.SHOW_JOB_STATUS);
                }
            } else if (ae.getSource() == miRemoveJobFromQueue) {
                // Takes the clicked job out of the process handler's queue of jobs to run.
                ProcessHandler.getInstance().removeJobToRun((Job) treepath.getLastPathComponent());
            } else if (ae.getSource() == miRetryLogin) {            	
                // Works on the selected job. show offers this item only for a running external job
                // whose machine reports no network connection.
                Job ajob = (Job)projectTree.getSelectionPath().getLastPathComponent();
                if (projectTree.getSelectionPath().getLastPathComponent() instanceof Job) {
                    // If the machine already holds a password the prompt is skipped, and the job
                    // is only initialised again below.
                    if (((ExternRunnable)projectTree.getSelectionPath().getLastPathComponent()).getMachine().getPassword() == null) {
                        try {                        	
	                        // The machine is looked up in the working-copy machine list by its
	                        // toString identification. An unknown machine is added to the list,
	                        // and a known one replaces the job's own copy, so the password set
	                        // later lands on the listed machine.
	                        Machine aMachine = MachineList.getWorkingCopyMachineList(false).getMachineByIdentification(((ExternRunnable)ajob).getMachine().toString());
	                        if (aMachine == null) {
	                            aMachine = ((ExternRunnable)ajob).getMachine();
	                            MachineList.getWorkingCopyMachineList(false).addMachine(aMachine, false);
	                        } else {
	                        	((ExternRunnable)ajob).setMachine(aMachine);
	                        }
	                        boolean hasPassword = false;
	                        // At most two rounds. Round 0 checks silently and round 1 with
	                        // messages. A null result stops; a result of nonzero length counts as
	                        // success. A zero-length result opens the password dialog, where
	                        // cancel stops and an entry is stored for round 1 to check; for
	                        // example, if round 0 returns zero length and round 1 accepts the
	                        // entered password, hasPassword ends true.
	                        for (int i=0; i<2; i++) {
	                            boolean messages;
	                            if (i == 0) {
	                                messages = false;
	                            } else {
	                                messages = true;
	                            }
	                            String retValue = PasswordChecker.checkPassword(aMachine, messages);
	                            if (retValue == null) {
	                                break;
	                            } else if (retValue.length() > 0) {
	                                hasPassword = true;
	                                break;
	                            }
	                            PasswordDialog pwDialog = new PasswordDialog(null, "Please enter your password for machine:" +
	                                    aMachine.getName() + " and user:" + aMachine.getUser() + "\n" +
	                                    " to start the process - monitoring for your external jobs.");
	                            if (pwDialog.getPassword() == null) {
	                                break;
	                            }
	                            aMachine.setPassword(String.valueOf(pwDialog.getPassword()));
	                        }
	                        // Without a confirmed password the machine is marked as having no
	                        // network connection and its password is cleared. That is the state in
	                        // which show offers Retry login for a running job.
	                        if (hasPassword == false) {
	                            aMachine.setIsNoNetworkConnection(true);
	                            aMachine.setPassword(null);	             
	                        } else {
	                            aMachine.setIsNoNetworkConnection(false);
	                        }
                        } catch (Exception e) {
                            // Any failure while checking is logged, and the job is still
                            // initialised again afterwards.
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }   
                    ((Job)projectTree.getSelectionPath().getLastPathComponent()).initAfterSave(false);                     
                }               
            } else if (ae.getSource() == miMoveToNewProject || ae.getSource() == miCopyToNewProject) {
                // The selection is captured before the new project is created, because creating it
                // can change the active project.
                TreePath [] selectedTreePaths = projectTree.getSelectionPaths();
                // 1. create new project - First make sure we have the Project Handler
                if (projectHandler == null) {
                    projectHandler = new ProjectHandler(projectList, this);
                }
                boolean allOk = true;
                // 2. call createNewProject
                try {
                    // createNewProject has to leave the new project active, because the next step
                    // reads it as the target. Any exception shows a message, is logged, and skips
                    // moving and copying.
                    projectHandler.createNewProject();
                } catch (Exception e) {
                    allOk = false;
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), 
                            resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_CREATING_PROJECT_FILE"));
                    CbLog.getErrorLogger().log(Level.WARNING, resBTmoleX.getString(
                        "MESS_SOMETHING_WENT_WRONG_WHILE_CREATING_PROJECT_FILE"), e);                        
                }
                if (allOk) {
                    // 3. the new project is now the active one
                    CbProject projectTo = projectList.getActProject();                    
                    // 4. move or copy
                    CbProjectList.setOPERATION_IF_EXISTS(CbProjectList.NONE);
                    // Each selected node is cast to Job. show offers these items only when every
                    // selected node is a top-level job, or, for a single row, a top-level job
                    // directly under a project. The source project is found by the job's project
                    // title.
                    for (int i=0; i<selectedTreePaths.length; i++) {
                        CbProject projectFrom = projectList.getProject(((Job)selectedTreePaths[i].getLastPathComponent()).getProjectTitle());
                        if (ae.getSource() == miMoveToNewProject) {
                            try {
                                // A failed move is logged, and the remaining jobs are still moved.
                                projectList.moveJob(projectFrom, projectTo, (Job)selectedTreePaths[i].getLastPathComponent(), null);
                            } catch (Exception e) {
                                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                            }                     
                        } else {
                            try {
                                projectList.copyJob(projectFrom, projectTo, (Job)selectedTreePaths[i].getLastPathComponent(), true);
                            } catch (Exception e) {}
                        }
                    }                    
                    CbProjectList.setOPERATION_IF_EXISTS(CbProjectList.NONE);
                }
            } else if (arrlMoveToProjects.contains(ae.getSource())) {
                // The target project is found by the clicked item's text, which
                // createProjectSubMenus set to the project name.
                TreePath [] selectedTreePaths = projectTree.getSelectionPaths();
                CbProject projectTo = projectList.getProject(((CbMenuItem)ae.getSource()).getText());
                // OPERATION_IF_EXISTS is set to NONE both before and after the loop. The copy
                // branch below leaves it untouched.
                CbProjectList.setOPERATION_IF_EXISTS(CbProjectList.NONE);
                for (int i=0; i<selectedTreePaths.length; i++) {
                    CbProject projectFrom = projectList.getProject(((Job)selectedTreePaths[i].getLastPathComponent()).getProjectTitle());
                    try {
                        // Each job moves from the project named by its own title, so a selection
                        // spanning projects moves all of its jobs. A failure is logged and the
                        // loop continues.
                        projectList.moveJob(projectFrom, projectTo, (Job)selectedTreePaths[i].getLastPathComponent(), null);
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }                     
                }                
                CbProjectList.setOPERATION_IF_EXISTS(CbProjectList.NONE);
            } else if (arrlCopyToProjects.contains(ae.getSource())) {
                TreePath [] selectedTreePaths = projectTree.getSelectionPaths();
                // The copy works like the move above, except that copyJob is called with true and
                // OPERATION_IF_EXISTS is not touched.
                CbProject projectTo = projectList.getProject(((CbMenuItem)ae.getSource()).getText());
                for (int i=0; i<selectedTreePaths.length; i++) {
                    CbProject projectFrom = projectList.getProject(((Job)selectedTreePaths[i].getLastPathComponent()).getProjectTitle());
                    try {
                        // A failed copy is logged, and the remaining jobs are still copied.
                        projectList.copyJob(projectFrom, projectTo, (Job)selectedTreePaths[i].getLastPathComponent(), true);
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }                     
                }
            }             
        }
    }    
}
