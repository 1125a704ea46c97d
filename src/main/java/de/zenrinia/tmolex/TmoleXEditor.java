/*
 * Connects one job's control data to a set of molecule panels in the workspace: a builder, an
 * internal-coordinate viewer, one shared animator slot for vibration, gradient and scan frames, an
 * AIM viewer, an optimisation viewer and plot windows. The constructor wraps the job molecule in
 * an EditableMolecule and parses control fields into viewer models. Each parse adds or removes a
 * panel type in viewerPossibilities, the list handed to every panel it creates. Panel events come
 * back through stateChanged and viewerChanged, while molecule, control and dispatcher events
 * re-parse models or rebuild panels. When none of its panels is open any more, internalEvent
 * removes its listeners and drops it from COSMObuildBridge.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.Vector3D;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.DipoleMoments;
import de.zenrinia.cosmobuild.concrete.DistanceConstraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Field;
import de.zenrinia.cosmobuild.concrete.Gradient;
import de.zenrinia.cosmobuild.concrete.InternalCoords;
import de.zenrinia.cosmobuild.concrete.Optimization;
import de.zenrinia.cosmobuild.concrete.PeriodicBoundaryCondition;
import de.zenrinia.cosmobuild.concrete.ScalarField;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.cosmobuild.concrete.Session;
import de.zenrinia.cosmobuild.concrete.Step;
import de.zenrinia.cosmobuild.concrete.TorsionConstraint;
import de.zenrinia.cosmobuild.concrete.Vibration;
import de.zenrinia.cosmobuild.gui.EditorEvent;
import de.zenrinia.cosmobuild.gui.IntCoordViewer;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.OptimizationViewer;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.WorkingPanel;
import de.zenrinia.cosmobuild.gui.animator.MoleculeAnimator;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmobuild.gui.event.ViewerEvent;
import de.zenrinia.cosmobuild.gui.event.ViewerListener;
import de.zenrinia.cosmobuild.gui.plot.Plotter;
import de.zenrinia.cosmobuild.io.VibrationReader;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmovis.concrete.AIM;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.AtomLabelStyle;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.BondLabelStyle;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.tmolex.ORMath.ORVector3D;
import de.zenrinia.tmolex.ORio.AimReader;
import de.zenrinia.tmolex.ORio.CellOptimizationReader;
import de.zenrinia.tmolex.ORio.ControlWriter;
import de.zenrinia.tmolex.ORio.ORMoleculeReader;
import de.zenrinia.tmolex.chemistry.InternalCoord;
import de.zenrinia.tmolex.chemistry.ORGradientList;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.control.event.AtomEvent;
import de.zenrinia.tmolex.control.event.AtomListener;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.control.event.ControlListener;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.control.event.MoleculeListener;
import de.zenrinia.tmolex.dialogs.MopacDialog;
import de.zenrinia.tmolex.dialogs.PreOptimizerDialog;
import de.zenrinia.tmolex.dialogs.UFFDialog;
import de.zenrinia.tmolex.handler.GradientHandler;
import de.zenrinia.tmolex.handler.IntCoordHandler;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.ScanStructure;
import de.zenrinia.tmolex.scripthandling.IRedScript;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance serves one job, fixed in the constructor, and is reached through COSMObuildBridge's
 * job map. The six listener interfaces let it receive change events from its own panels, control
 * and molecule events from the job, atom events, view-switch requests from panels, and internal
 * dispatcher events.
 */
public class TmoleXEditor implements ChangeListener, ControlListener, MoleculeListener, AtomListener, ViewerListener, InternalEventListener {

    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    /**
     * The builder panel. Its molecule is the reference the apply methods compare the active panel
     * against when deciding whether a request belongs to this instance. Most other panel titles
     * are built by appending a suffix to its title.
     */
    protected WorkingPanel m_editor;
    protected WorkingPanel m_AIMViewer;
    /**
     * One slot shared by the vibration, gradient and scan-movie views. Each show method disposes
     * the previous animator before it creates a new one, so at most one of these views exists for
     * this job at a time.
     */
    protected WorkingPanel m_animator;
    protected WorkingPanel m_intCoordViewer;
    protected WorkingPanel m_mopacViewer;
    protected WorkingPanel m_periodicViewer;
    /**
     * Plot windows opened by createPlotWindow. A closing plotter is removed from this list in
     * internalEvent, and teardown requires that no listed plotter is still open.
     */
    protected ArrayList<WorkingPanel> plotter;
    protected DipoleMoments m_dipoleMoments;
    /**
     * Result of the latest MOPAC or pre-optimizer run. applyPreOptCompleted fills it from
     * whichever dialog exists, and showOptimizesStructures reads its coordinates.
     */
    protected Optimization preOptimization;
    protected Optimization uffOptimization;
    protected Vibration m_vibration;
    protected Gradient m_gradient;
    protected ScanMovie scanMovie;
    protected InternalCoords m_intCoords;
    protected Job m_job;
    /**
     * Guard for forwarding a selection. It is true only while stateChanged fires SELECTION_CHANGED
     * on the job molecule, so moleculeChanged ignores any molecule event that returns during that
     * call.
     */
    protected boolean m_fSelectionChanging;
    /**
     * Panel types the user may switch to. The list is passed to each panel through
     * setPossibilities. Removal uses remove(Integer.valueOf(...)) so the value is removed, not the
     * element at that index.
     */
    protected ArrayList<Integer> viewerPossibilities = new ArrayList<Integer>();
    public static boolean IS_AWT = false;
    protected static final Pattern pNumber = Pattern.compile("\\d+");
    /**
     * Static, so the first non-null parent given to any instance is kept for every later instance.
     * It is used to open the workspace and as the owner of message dialogs.
     */
    protected static Component parent;
    protected MopacDialog mopacDialog;
    protected UFFDialog uffDialog;
    protected PreOptimizerDialog preOptDialog;
    /**
     * Created by showPeriodic the first time periodic mode is entered, then reused with the
     * builder's current molecule on later calls.
     */
    private PeriodicBoundaryCondition periodicBoundaryCondition;

    public TmoleXEditor() {
    }

    /**
     * Order matters here. The gradient list is prepared before parseGradient runs, and listeners
     * are registered before the parse calls. The panel types found are recorded while the models
     * are built.
     */
    public TmoleXEditor(Job job, Component aparent) {
        if (parent == null && aparent != null) {
            parent = aparent;
        }
        // A non-empty grad field is turned into the job's gradient list first, because
        // parseGradient further down reads that list.
        if (!job.getControlData().getControlField("grad").getContent().equals("")) {
            GradientHandler.processGradientList(job.getControlData().getGradientList(), job.getControlData().getControlField("grad"), job.getControlData().getMolecule());
        }
        // Created before any parse call or event can reach the plotter list.
        plotter = new ArrayList<WorkingPanel>();
        viewerPossibilities.add(WorkingPanel.BUILDER);
        EditableMolecule molecule;
        // A job with neither start nor stop time wraps the control-data molecule itself. Any other
        // job gets a clone, so viewing results does not touch the job molecule, and the AIM data
        // and flag are set on the copy explicitly.
        if (job.getStartTime() == 0 && job.getStopTime() == 0) {
            molecule = new EditableMolecule(job.getControlData().getMolecule());
        } else {
            molecule = new EditableMolecule(job.getControlData().getMolecule().clone());
            molecule.setAim(job.getControlData().getMolecule().getAim());
            molecule.setIsAim(job.getControlData().getMolecule().isAim());
        }
        // The builder and the AIM viewer start on the same EditableMolecule. showAIM later gives
        // the AIM viewer its own copy read from the working directory.
        m_editor = new MoleculeEditor(molecule);
        m_AIMViewer = new MoleculeEditor(molecule);
        viewerPossibilities.add(WorkingPanel.PERIODIC_VIEWER);
        // Old-job mode needs both times to be non-zero. A job with start 5 and stop 0 gets a
        // cloned molecule above but is not marked old here.
        if (job.getStartTime() == 0 || job.getStopTime() == 0) {
            ((MoleculeEditor) m_editor).setOldJob(false);
        } else {
            ((MoleculeEditor) m_editor).setOldJob(true);
        }

        // With a working directory the title is "project, directory" and the save name is the
        // directory name. Otherwise both use the localized job word plus the job ID, joined by a
        // space in the title and an underscore in the save name.
        if (job.getWorkingDirectory() != null) {
            m_editor.setTitle(job.getProjectTitle() + ", " + job.getWorkingDirectory().getName());
            ((MoleculeEditor) m_editor).setMoleculeSaveName(job.getWorkingDirectory().getName());
        } else {
            m_editor.setTitle(job.getProjectTitle() + ", " + resBTmoleX.getString("DT_PART_JOB") + " " + job.getJobID());
            ((MoleculeEditor) m_editor).setMoleculeSaveName(resBTmoleX.getString("DT_PART_JOB") + "_" + job.getJobID());
        }
        // The builder reports edits through stateChanged and view switches through viewerChanged.
        // The internal-coordinate viewer below is wired the same way.
        m_editor.addChangeListener(this);
        ((MoleculeEditor) m_editor).addViewerListener(this);
        m_editor.setPossibilities(viewerPossibilities);
        m_editor.setType(WorkingPanel.BUILDER);
        // These two registrations are undone in removeAllListener. Without that, a closed editor
        // would keep reacting to the job's events.
        job.getControlData().getMolecule().addMoleculeChangeListener(this);
        job.getControlData().addControlChangeListener(this);
        m_job = job;
        // Starts with no coordinates. parseIntCoords fills it from the job molecule's list a few
        // lines further on.
        m_intCoords = new InternalCoords(m_editor.getMolecule(), new InternalCoords.InternalCoord[0]);
        m_intCoordViewer = new IntCoordViewer(m_intCoords);
        ((IntCoordViewer) m_intCoordViewer).addViewerListener(this);
        m_intCoordViewer.setPossibilities(viewerPossibilities);
        m_intCoordViewer.setType(WorkingPanel.INTERNAL_COORDS);
        m_intCoordViewer.setTitle(m_editor.getTitle() + " " + resBTmoleX.getString("DT_PART_INT_COORD"));
        m_intCoordViewer.addChangeListener(this);
        // Each parse builds a viewer model from control fields or job data and adds or withdraws
        // the matching panel type. parseMoments currently has no body.
        parseMoments();
        parseGradient();
        parseVibration();
        parseIntCoords();
        // A scan movie is only parsed for scan jobs and for jobs whose method is WOELFLING.
        if (job instanceof ScanJob || job.getJobType().getMethod() == JobType.WOELFLING) {
            parseScanMovie();
        }
        // Orbitals are offered only for a job that has run: start and stop both set and different.
        // For example, start 100 and stop 250 qualify, but start 100 and stop 100 do not.
        if (m_job.getStartTime() != 0 && m_job.getStopTime() != 0 && m_job.getStartTime() != m_job.getStopTime()) {
            viewerPossibilities.add(WorkingPanel.MOLECULEAR_ORBITALS);
        }
        if (molecule.getPeriodicity() != null && job.getControlData().getControlField("periodic").isActive() && job.getControlData().getControlField("cell").isActive()) {
        }
        // These three subscriptions are dropped again in removeAllListener.
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_PERIODIC_SELECTED);
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_PERIODIC_MOLECULE_SHOW);
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CLOSED);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only EditorEvents from this instance's own builder, animator, internal-coordinate, MOPAC
        // or periodic viewer are handled. Events from the AIM viewer, plotters or other editors'
        // panels end here.
        if (!(e instanceof EditorEvent)) {
            return;
        }
        if (e.getSource() != m_editor && e.getSource() != m_animator && e.getSource() != m_intCoordViewer && e.getSource() != m_mopacViewer && e.getSource() != m_periodicViewer) {
            return;
        }

        // Because && binds tighter than ||, this reads (start != 0 && stop == 0) || stop != 0, so
        // it holds for any job that has started or finished. For such jobs a GEOMETRY_CHANGED edit
        // from the editor, animator, MOPAC or periodic viewer fires CREATE_NEW_TEMP_JOB and
        // re-parses the viewers. It is never written back into the control data.
        if ((m_job.getStartTime() != 0 && m_job.getStopTime() == 0 || m_job.getStopTime() != 0) && e instanceof EditorEvent && (e.getSource() == m_editor || e.getSource() == m_animator || e.getSource() == m_mopacViewer || e.getSource() == m_periodicViewer) && ((EditorEvent) e).getType() == EditorEvent.GEOMETRY_CHANGED) {
            m_job.fireProjectEvent(m_job, CbProjectEvent.CREATE_NEW_TEMP_JOB);
            moleculeChangedForViewer();
        } else if (((EditorEvent) e).getType() == EditorEvent.GEOMETRY_CHANGED) {

            // For a job not yet started, the edit is applied. A change from the MOPAC viewer or
            // animator copies that panel's molecule into the control data and disposes the
            // builder, while a builder change only refreshes an open internal-coordinate viewer.
            // The job molecule then fires MOLECULECHANGED with this as source, so this instance's
            // moleculeChanged skips it while other listeners update.
            TmoleXMolecule ormolecule = m_job.getControlData().getMolecule();
            if (e.getSource() == m_mopacViewer) {
                EditableMolecule molecule = m_mopacViewer.getMolecule();
                m_job.getControlData().copyToMolecule(molecule);
                if (m_editor != null) {
                    m_editor.dispose();
                }
            } else if (e.getSource() == m_animator) {
                EditableMolecule molecule = m_animator.getMolecule();
                m_job.getControlData().copyToMolecule(molecule);
                if (m_editor != null) {
                    m_editor.dispose();
                }
            } else if (e.getSource() == m_editor) {
                EditableMolecule molecule = m_editor.getMolecule();
                if (WorkingPane.getWorkingPane().hasPanel(m_intCoordViewer)) {
                    m_intCoords.setMolecule(molecule);
                    m_intCoordViewer.moleculeChanged();
                }
            } else if (e.getSource() == m_periodicViewer) {
                m_periodicViewer.getMolecule();
            }
            ormolecule.fireMoleculeChangedEvent(this, MoleculeEvent.MOLECULECHANGED);
        } else if (((EditorEvent) e).getType() != EditorEvent.OPTIMIZATION_REQUEST && ((EditorEvent) e).getType() != EditorEvent.MOPAC_OPTIMIZATION_REQUEST) {
            // Only SELECTION_CHANGED is acted on among the remaining event types. The flag stops
            // the molecule event fired below from coming back into moleculeChanged, and the
            // animator is repainted so it shows the builder's new selection.
            if (((EditorEvent) e).getType() == EditorEvent.SELECTION_CHANGED) {
                if (!m_fSelectionChanging) {
                    TmoleXMolecule ormolecule = m_job.getControlData().getMolecule();
                    m_fSelectionChanging = true;
                    if (e.getSource() == m_editor && m_animator != null) {
                        m_animator.repaint();
                    }
                    ormolecule.fireMoleculeChangedEvent(MoleculeEvent.SELECTION_CHANGED);
                    m_fSelectionChanging = false;
                }
            }
        } else {
            // OPTIMIZATION_REQUEST opens the pre-optimizer and MOPAC_OPTIMIZATION_REQUEST opens
            // MOPAC. For started or finished jobs, the viewers are first re-parsed as above.
            if (((EditorEvent) e).getType() == EditorEvent.OPTIMIZATION_REQUEST) {

                if (m_job.getStartTime() != 0 && m_job.getStopTime() == 0 || m_job.getStopTime() != 0) {
                    m_job.fireProjectEvent(m_job, CbProjectEvent.CREATE_NEW_TEMP_JOB);
                    moleculeChangedForViewer();
                }

                applyPreOptimization();
            } else if (((EditorEvent) e).getType() == EditorEvent.MOPAC_OPTIMIZATION_REQUEST) {
                if (m_job.getStartTime() != 0 && m_job.getStopTime() == 0 || m_job.getStopTime() != 0) {
                    m_job.fireProjectEvent(m_job, CbProjectEvent.CREATE_NEW_TEMP_JOB);
                    moleculeChangedForViewer();
                }
                applyMopac();
            }
        }
    }

    @Override
    public void internalEvent(Object source, int iType) {
        if (iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CLOSED) {
            // Teardown needs every panel of this editor gone from the working pane: builder,
            // animator, internal-coordinate, MOPAC, periodic and AIM viewers, and either an empty
            // plotter list or none of its plotters open. Until then a closing plotter is only
            // removed from the list.
            if (!WorkingPane.getWorkingPane().hasPanel(m_editor) && !WorkingPane.getWorkingPane().hasPanel(m_animator) && !WorkingPane.getWorkingPane().hasPanel(m_intCoordViewer) && !WorkingPane.getWorkingPane().hasPanel(m_mopacViewer) && !WorkingPane.getWorkingPane().hasPanel(m_periodicViewer) && !WorkingPane.getWorkingPane().hasPanel(m_AIMViewer) && (plotter.isEmpty() || (!plotter.isEmpty() && !WorkingPane.getWorkingPane().hasPanels(plotter)))) {
                // The bridge entry for this job is looked up and its builder molecule cleaned
                // before the entry is removed, so the lookup still succeeds.
                if (COSMObuildBridge.m_mapEditors.get(m_job) != null && COSMObuildBridge.m_mapEditors.get(m_job).getMoleculeFromEditor() != null) {
                    COSMObuildBridge.m_mapEditors.get(m_job).getMoleculeFromEditor().clean();
                }
                m_job.getControlData().getMolecule().resetToTmoleXMolecule();
                removeAllListener();
                // The plotter that triggered the close is dropped from the list before the editor
                // leaves the bridge.
                if (source instanceof Plotter) {
                    plotter.remove((Plotter) source);
                }
                COSMObuildBridge.removeTmoleXEditorForJob(m_job);

            } else if (source instanceof Plotter) {
                plotter.remove((Plotter) source);
            }
        } else if (iType == InternalEventDispatcher.EVENT_PERIODIC_SELECTED) {
            // A job molecule with periodicity makes the periodic view available. The unit cell is
            // refreshed only when a boundary condition was already created by showPeriodic.
            if (m_job.getControlData().getMolecule().getPeriodicity() != null) {
                if (!viewerPossibilities.contains(WorkingPanel.PERIODIC_VIEWER)) {
                    viewerPossibilities.add(WorkingPanel.PERIODIC_VIEWER);
                }
                if (periodicBoundaryCondition != null) {
                    periodicBoundaryCondition.updateUnityCell();
                }

            }
        } else if (iType == InternalEventDispatcher.EVENT_PERIODIC_MOLECULE_SHOW && WorkingPane.getWorkingPane().getActivePanel().getMolecule() == m_editor.getMolecule()) {
            removePeriodicMolecules();
            periodicBoundaryCondition.updateUnityCell();
            if (periodicBoundaryCondition.getReplication().isRepro()) {
                // With replication enabled, the periodic molecule list is rebuilt, and the
                // multi-view is set to one molecule in a one-cell raster. Its first entry is shown
                // centred, with a clone of the unit cell so the viewer cannot change this editor's
                // cell.
                periodicBoundaryCondition.createPeriodicMoleculeList(true);
                COSMOmultiview.MOLECULES_AMOUNT = 1;
                COSMOmultiview.setRasterBox(1);
                try {
                    Molecule m = new Molecule((BasicMolecule) periodicBoundaryCondition.getPeriodicMoleculeList().get(0));
                    if (m_job == null) {
                        m.setName(resBTmoleX.getString("DT_PERIODIC_VIEW"));
                    } else {
                        m.setName(m_job.toString());
                    }
                    m.center();
                    COSMOmultiview viewer = COSMOmultiview.getInstance(m, resBTmoleX.getString("DT_PERIODIC_VIEW"), periodicBoundaryCondition.getUnityCell().clone());
                    viewer.toFront();
                    viewer.requestFocus();
                    viewer.setLocationRelativeTo(m_editor);
                    viewer.setVisible(true);
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, resBTmoleX.getString("MESS_ERROR_ON_OPENING_VIEWER") + resBTmoleX.getString("DT_PERIODIC_VIEW"), e);
                    JOptionPane.showMessageDialog(m_editor, resBTmoleX.getString("MESS_ERROR_ON_OPENING_VIEWER") + resBTmoleX.getString("DT_PERIODIC_VIEW"));
                }
            }
        }
    }

    @Deprecated
    private String setMessageOnModify(boolean removed, boolean changed, boolean added) {
        String changes = "";
        if (removed) {
            changes = "removed";
        }
        if (changed) {
            if (removed) {
                changes = "removed and changed";
            } else {
                changes = "changed";
            }
        }
        if (added) {
            if (changed) {
                if (removed) {
                    changes = "removed, changed and added";
                } else {
                    changes = "changed and added";
                }

            } else {
                if (removed) {
                    changes = "removed and added";
                } else {
                    changes = "added";
                }
            }
        }
        return changes;
    }

    /**
     * Returns the builder's current molecule. internalEvent and moleculeChanged reach it through
     * the bridge map to clean it during teardown.
     */
    public EditableMolecule getMoleculeFromEditor() {
        return this.m_editor.getMolecule();
    }

    /**
     * The molecule-change registration moves from the old ORMolecule to the new one, so only the
     * displayed molecule notifies this editor. Each plotter receives the new molecule before the
     * builder does, all with the same fireEvent flag.
     */
    public void setMoleculeInEditor(EditableMolecule molecule, boolean fireEvent) {
        if (((MoleculeEditor) m_editor).getMolecule().getMolecule() instanceof ORMolecule) {
            ((ORMolecule) ((MoleculeEditor) m_editor).getMolecule().getMolecule()).removeMoleculeChangeListener(this);
        }
        if (molecule.getMolecule() instanceof ORMolecule) {
            ((ORMolecule) molecule.getMolecule()).addMoleculeChangeListener(this);
        }
        if (plotter.size() > 0) {
            for (Iterator<WorkingPanel> it = plotter.iterator(); it.hasNext();) {
                WorkingPanel workingPanel = it.next();
                ((Plotter) workingPanel).setMolecule(molecule, fireEvent);
            }
        }
        ((MoleculeEditor) m_editor).setMolecule(molecule, fireEvent);
    }

    /**
     * Any control-data change is treated as molecule event MOLECULECHANGED and leads to a full
     * viewer re-parse.
     */
    @Override
    public void controlChanged(ControlEvent e) {
        moleculeChanged(new MoleculeEvent(e.getSource(), MoleculeEvent.MOLECULECHANGED));
    }

    @Override
    public void moleculeChanged(MoleculeEvent e) {
        // Ignores molecule events raised while stateChanged is forwarding a selection, and events
        // this instance fired itself with itself as source.
        if (m_fSelectionChanging) {
            return;
        }
        if (e.getSource() == this) {
            return;
        }
        // GEO_AFTER_RUN rebuilds the editor. It disposes the dependent panels and makes the editor
        // active so that closeActivePanel closes it. It then drops this instance from the bridge
        // and lets getTmoleXEditor create and show a fresh one for the same job.
        if (e.getType() == MoleculeEvent.GEO_AFTER_RUN) {
            if (m_animator != null) {
                m_animator.dispose();
            }
            if (m_intCoordViewer != null) {
                m_intCoordViewer.dispose();
            }
            if (WorkingPane.getWorkingPane().hasPanel(m_editor)) {
                WorkingPane.getWorkingPane().setActivePanel(m_editor);
            }
            COSMObuildBridge.m_mapEditors.get(m_job).getMoleculeFromEditor().clean();
            removeAllListener();
            COSMObuildBridge.removeTmoleXEditorForJob(m_job);
            WorkingPane.getWorkingPane().closeActivePanel();
            COSMObuildBridge.getTmoleXEditor(m_job, parent).showEditor();
            if (m_job.getStartTime() != 0 && m_job.getStopTime() != 0 && m_job.getStartTime() != m_job.getStopTime()) {
                viewerPossibilities.add(WorkingPanel.MOLECULEAR_ORBITALS);
            }
        } else if (e.getType() == MoleculeEvent.MOLECULECHANGED || e.getType() == MoleculeEvent.COORDS_CHANGED) {
            // A general or coordinate change re-parses the dependent viewers. It offers the
            // periodic view when the job molecule has periodicity and lets an open builder
            // re-check its objects.
            moleculeChangedForViewer();
            if (m_job.getControlData().getMolecule().getPeriodicity() != null) {
                viewerPossibilities.add(WorkingPanel.PERIODIC_VIEWER);
            }
            if (WorkingPane.getWorkingPane().hasPanel(m_editor)) {
                ((MoleculeEditor) m_editor).checkObjects();
            }
        } else if (e.getType() == MoleculeEvent.GRADIENTS_CHANGED) {
            // The animator is disposed first because it may be showing the gradient model that
            // parseGradient is about to replace.
            if (m_animator != null) {
                m_animator.dispose();
            }
            parseGradient();
        } else if (e.getType() == MoleculeEvent.VIBMODES_CHANGED) {
            if (m_animator != null) {
                m_animator.dispose();
            }
            parseVibration();
        } else if (e.getType() == MoleculeEvent.INTERNALCOORDS_CHANGED) {
            parseIntCoords();
        } else if (e.getType() == MoleculeEvent.INTERNALCOORDS_SELECTION_CHANGED) {
            // Active flags are copied by position. This relies on m_intCoords having been built by
            // parseIntCoords from the same list, in the same order and with the same length.
            for (int i = 0; i < m_intCoords.getInternalCoords().length; i++) {
                m_intCoords.getInternalCoords()[i].active = m_job.getControlData().getMolecule().getIntCoordList().get(i).isActive();
            }
        } else if (e.getType() == MoleculeEvent.MOPAC_COMPLETED) {
            // The pre-optimised geometry is applied to the builder. The XTB/UFF path also rebuilds
            // the gradient model and tells the workspace that the builder's panel changed.
            applyPreOptCompleted();
        } else if (e.getType() == MoleculeEvent.XTB_UFF_COMPLETED) {
            applyPreOptCompleted();
            if (m_animator != null) {
                m_animator.dispose();
            }

            parseGradient();
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(m_editor, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
        }
    }

    /**
     * This reverses the constructor's registrations. For periodic molecules it also fires control
     * event PERIODIC_CHANGED.
     */
    public void removeAllListener() {
        // The molecule is reset before the listener is removed. Any event fired by the reset still
        // reaches this instance, and moleculeChanged handles it by type.
        m_job.getControlData().getMolecule().resetToTmoleXMolecule();
        m_job.getControlData().getMolecule().removeMoleculeChangeListener(this);
        m_job.getControlData().removeControlChangeListener(this);
        InternalEventDispatcher.getInternalEventDispatcher().unsubscribe(this, InternalEventDispatcher.EVENT_PERIODIC_SELECTED);
        InternalEventDispatcher.getInternalEventDispatcher().unsubscribe(this, InternalEventDispatcher.EVENT_PERIODIC_MOLECULE_SHOW);
        InternalEventDispatcher.getInternalEventDispatcher().unsubscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CLOSED);
        if (m_job.getControlData().getMolecule().getPeriodicity() != null) {
            m_job.getControlData().fireControlChangedEvent(ControlEvent.PERIODIC_CHANGED);
        }
    }

    /**
     * The constraint is deleted through the builder's normal delete action, which takes an array
     * of selectables.
     */
    public void removeConstraints(Constraint constraint) {
        Selectable[] selectables = new Selectable[1];
        selectables[0] = constraint;

        ((MoleculeEditor) m_editor).actionDelete(selectables);
        // This is a synthetic GEOMETRY_CHANGED event from m_editor, so the deletion follows the
        // same path as a user edit.
        stateChanged(new EditorEvent(m_editor, EditorEvent.GEOMETRY_CHANGED));
    }

    /**
     * An atom change only needs a repaint. The animator is repainted when it exists, and the
     * builder only while it is open in the working pane.
     */
    @Override
    public void atomChanged(AtomEvent ae) {
        if (m_animator != null) {
            m_animator.repaint();
        }
        if (WorkingPane.getWorkingPane().hasPanel(m_editor)) {
            m_editor.repaint();
        }
    }

    /**
     * FILE_SAVED and AIM are not handled here. For started or finished jobs, EDITOR re-parses
     * instead of showing the editor.
     */
    @Override
    public void viewerChanged(ViewerEvent ae) {
        if (ae.getType() == ViewerEvent.GRADIENTS) {
            showGradient();
        } else if (ae.getType() == ViewerEvent.VIBRATIONS) {
            showVibration();
        } else if (ae.getType() == ViewerEvent.EDITOR) {
            if (m_job.getStartTime() != 0 && m_job.getStopTime() == 0 || m_job.getStopTime() != 0) {
                m_job.fireProjectEvent(m_job, CbProjectEvent.CREATE_NEW_TEMP_JOB);
                moleculeChangedForViewer();
            } else {
                showEditor();
            }
        } else if (ae.getType() == ViewerEvent.INTERCOORDS) {
            showIntCoords();
        } else if (ae.getType() == ViewerEvent.MOLECULAR_ORBITALS) {
            showOrbitalViewerDialog();
        } else if (ae.getType() == ViewerEvent.SCAN_MOVIE) {
            showScanMovie();
        } else if (ae.getType() == ViewerEvent.PERIODIC) {
            showPeriodic();
        } else if (ae.getType() == ViewerEvent.DIPOLE_MOMENTS) {
            showDipoleMoments();
        }
    }

    /**
     * Opens the workspace with the shared parent and re-adds the builder if it was closed. It
     * forces BUILDER mode, so switchTitleForPeriodic removes any periodic suffix from the title.
     */
    public void showEditor() {
        COSMObuildBridge.showCOSMObuild(parent);
        if (!WorkingPane.getWorkingPane().hasPanel(m_editor)) {
            WorkingPane.getWorkingPane().addPanel(m_editor);
        }

        m_editor.setType(WorkingPanel.BUILDER);
        switchTitleForPeriodic();
        WorkingPane.getWorkingPane().setActivePanel(m_editor);

        COSMObuild.getCOSMOBuild(false).setToFront();
    }

    /**
     * Builds the dipole object from the job's dipole vector and the builder molecule. It attaches
     * it both to the molecule and to the builder as a drawable object, then shows the builder in
     * BUILDER mode.
     */
    public void showDipoleMoments() {
        Vector3D vector3D = m_job.getDipoleVectorCoords();

        DipoleMoments dipoleMoments = new DipoleMoments(vector3D, m_editor.getMolecule());
        COSMObuildBridge.showCOSMObuild(parent);
        if (!WorkingPane.getWorkingPane().hasPanel(m_editor)) {
            WorkingPane.getWorkingPane().addPanel(m_editor);
        }

        m_editor.setType(WorkingPanel.BUILDER);
        m_editor.getMolecule().setDipoleMoments(dipoleMoments);
        m_editor.addObject(dipoleMoments);
        m_editor.addChangeListener(this);
        switchTitleForPeriodic();
        WorkingPane.getWorkingPane().setActivePanel(m_editor);

        COSMObuild.getCOSMOBuild(false).setToFront();
    }

    /**
     * Any previous animator is replaced. Without a parsed vibration model only an information
     * dialog is shown, and the old animator stays disposed.
     */
    public void showVibration() {
        COSMObuildBridge.showCOSMObuild(parent);
        if (m_animator != null) {
            m_animator.dispose();
        }
        if (m_vibration != null) {
            m_animator = new MoleculeAnimator(m_vibration);
            ((MoleculeAnimator) m_animator).setOldJob(((MoleculeEditor) m_editor).isOldJob());
            ((MoleculeAnimator) m_animator).addViewerListener(this);
            m_animator.setTitle(m_editor.getTitle() + " " + resBTmoleX.getString("DT_PART_VIBRATION"));
            m_animator.addChangeListener(this);
            m_animator.setPossibilities(viewerPossibilities);
            m_animator.setType(WorkingPanel.VIBRATIONAL_MODES);
            WorkingPane.getWorkingPane().addPanel(m_animator);
            WorkingPane.getWorkingPane().setActivePanel(m_animator);
        } else {
            JOptionPane.showMessageDialog(COSMObuild.getCOSMOBuild(false), resBTmoleX.getString("MESS_NO_VIBRATIONAL_MODES_AVAILABLE"), resBTmoleX.getString("DT_VIBRATIONAL_MODES"), JOptionPane.INFORMATION_MESSAGE);
        }

        COSMObuild.getCOSMOBuild(false).setToFront();
    }

    public void showGradient() {
        try {
            COSMObuildBridge.showCOSMObuild(parent);
            if (m_animator != null) {
                m_animator.dispose();
            }
            if (m_gradient != null) {
                // m_gradient exists only when parseGradient found at least one step, so the frame
                // index is never negative. With 5 steps the animator opens on frame 4, the last
                // geometry.
                m_animator = new MoleculeAnimator(m_gradient);
                ((MoleculeAnimator) m_animator).setOldJob(((MoleculeEditor) m_editor).isOldJob());
                ((MoleculeAnimator) m_animator).addViewerListener(this);
                m_animator.setTitle(m_editor.getTitle() + " " + resBTmoleX.getString("DT_PART_GRADIENT"));

                m_animator.setPossibilities(viewerPossibilities);
                
                m_animator.setType(WorkingPanel.GRADIENT_VIEW);
                m_animator.addChangeListener(this);
                m_gradient.setFrame(m_gradient.getSteps().length - 1);
                
                WorkingPane.getWorkingPane().addPanel(m_animator);
                WorkingPane.getWorkingPane().setActivePanel(m_animator);
            } else {
                JOptionPane.showMessageDialog(COSMObuild.getCOSMOBuild(false), resBTmoleX.getString("MESS_NO_GRADIENT_AVAILABLE"), resBTmoleX.getString("DT_GRADIENT"), JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        COSMObuild.getCOSMOBuild(false).setToFront();
    }

    public void showAIM() {
        // The AIM view works on a clone of the job molecule, so AIM flags set on its atoms and
        // bonds do not reach the builder. A failed read is logged, and the method goes on with
        // whatever AIM object the reader returns.
        EditableMolecule moleculeAIM = new EditableMolecule(m_job.getControlData().getMolecule().clone());
        AimReader aimReader = new AimReader(m_job.getWorkingDirectory());
        try {
            aimReader.read();
        } catch (IOException ex) {
            Logger.getLogger(TmoleXEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        AIM aimObj = aimReader.getAim();
        moleculeAIM.setAim(aimObj);
        moleculeAIM.setIsAim(true);
        checkAIM(moleculeAIM);
        ((MoleculeEditor) m_AIMViewer).setMolecule(moleculeAIM, false);
        for(int i = 0; i < moleculeAIM.getAtomCount(); i++){
            ((Atom) moleculeAIM.getAtom(i)).setIsAIMAtom(true);
        }
        for(int i = 0; i < moleculeAIM.getBondCount(); i++){
            ((Bond) moleculeAIM.getBond(i)).setIsAIMAtom(true);
        }
        COSMObuildBridge.showCOSMObuild(parent);
        // AIM_MODES is added on every call and is not checked for an existing entry.
        viewerPossibilities.add(WorkingPanel.AIM_MODES);
        m_AIMViewer.setPossibilities(viewerPossibilities);
        m_AIMViewer.setType(WorkingPanel.AIM_MODES);
        WorkingPane.getWorkingPane().addPanel(m_AIMViewer);
        WorkingPane.getWorkingPane().setActivePanel(m_AIMViewer);
        COSMObuild.getCOSMOBuild(false).setToFront();
    }

    /**
     * Per-atom results come as maps from atom index to value, and bond-order results come as maps
     * from bond index to value. Three keys are special: the charge key sets atom charges, and the
     * two bond-order keys set bond labels. Every other key becomes a custom atom label. Labels are
     * cleared first, so earlier results do not remain.
     */
    public void showResultsOnLabel(Map<String, Map> resultList, String title) {
        resetLabels();
        showEditor();
        Iterator<String> iter = resultList.keySet().iterator();
        ArrayList<String> keys = new ArrayList<String>();
        while (iter.hasNext()) {
            String actKey = iter.next();
            if (!(actKey.equals(TmolexPanel.resBTmoleX.getString("DEF_CHARGE")) || actKey.equals(TmolexPanel.resBTmoleX.getString("DT_PABOON_SHARED")) || actKey.equals(TmolexPanel.resBTmoleX.getString("DT_WIBERG")))) {
                keys.add(actKey);
            }
        }
        // For an atom with a charge map and one other key "X", the label becomes
        // LABEL_CHARGE|LABEL_CUSTOM, the custom label "X" is set, and "X" is the selected key. A
        // missing charge value gives the atom NaN instead of leaving an old charge.
        for (int i = 0; i < m_editor.getMolecule().getAtomCount(); i++) {
            ((EditableAtom) m_editor.getMolecule().getAtom(i)).setUseCustomLabelStyle(true);
            // The label shows the charge and the other keys, the charge only, or the other keys
            // only.
            if (resultList.get(TmolexPanel.resBTmoleX.getString("DEF_CHARGE")) != null && !keys.isEmpty()) {
                ((EditableAtom) m_editor.getMolecule().getAtom(i)).setLabel(AtomLabelStyle.LABEL_CHARGE | AtomLabelStyle.LABEL_CUSTOM);
            } else if (resultList.get(TmolexPanel.resBTmoleX.getString("DEF_CHARGE")) != null) {
                ((EditableAtom) m_editor.getMolecule().getAtom(i)).setLabel(AtomLabelStyle.LABEL_CHARGE);
            } else if (!keys.isEmpty()) {
                ((EditableAtom) m_editor.getMolecule().getAtom(i)).setLabel(AtomLabelStyle.LABEL_CUSTOM);
            }
            if (!keys.isEmpty()) {

                for (int u = 0; u < keys.size(); u++) {
                    if (resultList.get(keys.get(u)) != null && resultList.get(keys.get(u)).get(i) != null) {
                        ((EditableAtom) m_editor.getMolecule().getAtom(i)).setCustomLabel(keys.get(u), (String) resultList.get(keys.get(u)).get(i));
                    } else {
                        // A missing value for any key resets the atom label to LABEL_NONE, unless it
                        // is LABEL_CHARGE.
                        if (((EditableAtom) m_editor.getMolecule().getAtom(i)).getLabel() != AtomLabelStyle.LABEL_CHARGE) {
                            ((EditableAtom) m_editor.getMolecule().getAtom(i)).setLabel(AtomLabelStyle.LABEL_NONE);
                        }
                    }
                }
                ((EditableAtom) m_editor.getMolecule().getAtom(i)).getUsedLabelStyle().selectedKey = keys.get(0);
            }
            if (resultList.get(TmolexPanel.resBTmoleX.getString("DEF_CHARGE")) != null) {
                if (resultList.get(TmolexPanel.resBTmoleX.getString("DEF_CHARGE")).get(i) != null) {
                    ((EditableAtom) m_editor.getMolecule().getAtom(i)).setCharge((Float) resultList.get(TmolexPanel.resBTmoleX.getString("DEF_CHARGE")).get(i));
                } else {
                    ((EditableAtom) m_editor.getMolecule().getAtom(i)).setCharge(Float.NaN);
                }
            }

        }
        // A bond label is set only where a value exists. The selected key is set for every bond,
        // so each bond shows the same result type.
        if (resultList.get(TmolexPanel.resBTmoleX.getString("DT_PABOON_SHARED")) != null) {
            for (int i = 0; i < m_editor.getMolecule().getBondCount(); i++) {
                if (resultList.get(TmolexPanel.resBTmoleX.getString("DT_PABOON_SHARED")).get(i) != null) {
                    ((EditableBond) m_editor.getMolecule().getBond(i)).setUseCustomLabelStyle(true);
                    ((EditableBond) m_editor.getMolecule().getBond(i)).setLabel(BondLabelStyle.LABEL_CUSTOM);
                    ((EditableBond) m_editor.getMolecule().getBond(i)).setCustomLabel(TmolexPanel.resBTmoleX.getString("DT_PABOON_SHARED"), (String) resultList.get(TmolexPanel.resBTmoleX.getString("DT_PABOON_SHARED")).get(i));
                }
                ((EditableBond) m_editor.getMolecule().getBond(i)).getUsedLabelStyle().selectedKey= TmolexPanel.resBTmoleX.getString("DT_PABOON_SHARED");
            }
        }
        if (resultList.get(TmolexPanel.resBTmoleX.getString("DT_WIBERG")) != null) {
            for (int i = 0; i < m_editor.getMolecule().getBondCount(); i++) {
                if (resultList.get(TmolexPanel.resBTmoleX.getString("DT_WIBERG")).get(i) != null) {
                    ((EditableBond) m_editor.getMolecule().getBond(i)).setUseCustomLabelStyle(true);
                    ((EditableBond) m_editor.getMolecule().getBond(i)).setLabel(BondLabelStyle.LABEL_CUSTOM);
                    ((EditableBond) m_editor.getMolecule().getBond(i)).setCustomLabel(TmolexPanel.resBTmoleX.getString("DT_WIBERG"), (String) resultList.get(TmolexPanel.resBTmoleX.getString("DT_WIBERG")).get(i));
                }
                ((EditableBond) m_editor.getMolecule().getBond(i)).getUsedLabelStyle().selectedKey = TmolexPanel.resBTmoleX.getString("DT_WIBERG");
            }
        }
        
        // The caller's title replaces the builder title. Other panel titles built from it later
        // will use this new title.
        m_editor.setTitle(title);

        COSMObuild.getCOSMOBuild(false).setToFront();
    }

    /**
     * Sets atoms and bonds to LABEL_NONE. It leaves custom label texts and charges untouched, and
     * showResultsOnLabel overwrites those where it has values.
     */
    private void resetLabels() {
        for (int i = 0; i < m_editor.getMolecule().getAtomCount(); i++) {
            ((EditableAtom) m_editor.getMolecule().getAtom(i)).setLabel(AtomLabelStyle.LABEL_NONE);

        }
        for (int i = 0; i < m_editor.getMolecule().getBondCount(); i++) {
            ((EditableBond) m_editor.getMolecule().getBond(i)).setLabel(BondLabelStyle.LABEL_NONE);
        }
    }

    /**
     * Any previous animator is replaced. For scan jobs the scan molecule draws its constraints.
     * The movie opens on its last frame: with 6 frames, frame 5.
     */
    public void showScanMovie() {
        COSMObuildBridge.showCOSMObuild(parent);
        if (m_animator != null) {
            m_animator.dispose();
        }
        if (scanMovie != null) {
            m_animator = new MoleculeAnimator(scanMovie);
            if (m_job instanceof ScanJob) {
                ((EditableMolecule) scanMovie.getMolecule()).renderConstraints(true);
            }
            ((MoleculeAnimator) m_animator).addViewerListener(this);
            m_animator.setTitle(m_editor.getTitle() + " " + resBTmoleX.getString("DT_PART_SCAN_MOVIE"));
            m_animator.setPossibilities(viewerPossibilities);
            m_animator.setType(WorkingPanel.SCAN_MOVIE);
            m_animator.addChangeListener(this);
            scanMovie.setFrame(scanMovie.getFrames() - 1);
            ((MoleculeAnimator) m_animator).setOldJob(((MoleculeEditor) m_editor).isOldJob());
            WorkingPane.getWorkingPane().addPanel(m_animator);
            WorkingPane.getWorkingPane().setActivePanel(m_animator);
        } else {
            JOptionPane.showMessageDialog(COSMObuild.getCOSMOBuild(false), resBTmoleX.getString("MESS_NO_SCANS_AVAILABLE"), resBTmoleX.getString("DT_SCAN_MOVIE"), JOptionPane.INFORMATION_MESSAGE);
        }
        COSMObuild.getCOSMOBuild(false).setToFront();
    }

    public void showPeriodic() {
        COSMObuildBridge.showCOSMObuild(parent);
        if (!WorkingPane.getWorkingPane().hasPanel(m_editor)) {
            WorkingPane.getWorkingPane().addPanel(m_editor);
        }

        // The toolbar's periodic button decides between periodic mode (PERIODIC_VIEWER) and plain
        // editing.
        // The boundary condition is created once and later given the editor's current molecule.
        if (MainToolbar.getToolbar().getM_buttonPeriodic().isActive()) {
            // Entering periodic mode attaches the boundary condition to the builder at most once
            // and selects it. It also hands its unit cell back to the builder.
            m_editor.setType(WorkingPanel.PERIODIC_VIEWER);
            if (periodicBoundaryCondition == null) {
                periodicBoundaryCondition = new PeriodicBoundaryCondition(m_editor.getMolecule(), ((MoleculeEditor) m_editor).getUnityCell());
            } else {
                periodicBoundaryCondition.setMolecule(m_editor.getMolecule());
            }
            checkAndSetPeriodicSelected();
            WorkingPane.getWorkingPane().setActivePanel(m_editor);
            WorkingPane.getWorkingPane().getActivePanel().select(periodicBoundaryCondition);
        } else {
            m_editor.setType(WorkingPanel.BUILDER);
            WorkingPane.getWorkingPane().setActivePanel(m_editor);
            WorkingPane.getWorkingPane().getActivePanel().select(null);
        }
        // The title is adjusted after the mode is set, because the suffix is added or removed
        // based on the builder's type.
        switchTitleForPeriodic();
    }

    /**
     * Scans the builder's selectables so the boundary condition is not added a second time on
     * repeated calls. It is then selected and its cell becomes the builder's cell.
     */
    private void checkAndSetPeriodicSelected() {
        boolean hasPeriodic = false;
        for (int i = 0; i < m_editor.getSelectables().length; i++) {
            if (m_editor.getSelectables()[i] instanceof PeriodicBoundaryCondition) {
                hasPeriodic = true;
            }
        }
        if (!hasPeriodic) {
            m_editor.addObject(periodicBoundaryCondition);
        }
        periodicBoundaryCondition.setSelected(true);
        ((MoleculeEditor)m_editor).setUnityCell(periodicBoundaryCondition.getUnityCell());
    }

    private void switchTitleForPeriodic() {
        // In periodic mode the localized suffix is appended only if it is not already present.
        // Otherwise the title is cut one character before the suffix, which also drops the space
        // added before it. The title "Proj, dir" plus suffix goes back to "Proj, dir".
        if (m_editor.getType() == WorkingPanel.PERIODIC_VIEWER) {
            if (JHelper.keyExistsInLine(resBTmoleX.getString("DT_PART_PERIODIC"), m_editor.getTitle()) == -1) {
                m_editor.setTitle(m_editor.getTitle() + " " + resBTmoleX.getString("DT_PART_PERIODIC"));
            }
        } else {
            int index = JHelper.keyExistsInLine(resBTmoleX.getString("DT_PART_PERIODIC"), m_editor.getTitle());
            if (index != -1) {
                m_editor.setTitle(m_editor.getTitle().substring(0, index - 1));
            }

        }

    }

    /**
     * Empties the list of periodic copies in place. It does nothing when no boundary condition or
     * list exists yet.
     */
    public void removePeriodicMolecules() {
        if (periodicBoundaryCondition != null && periodicBoundaryCondition.getPeriodicMoleculeList() != null && !periodicBoundaryCondition.getPeriodicMoleculeList().isEmpty()) {
            periodicBoundaryCondition.getPeriodicMoleculeList().clear();
        }
    }

    public void showIntCoords() {
        COSMObuildBridge.showCOSMObuild(parent);
        // Only an explicit No cancels. Any other answer runs the IRed script in the temp directory
        // and stores its output in the "redundant" field. Firing INTERNALCOORDS_CHANGED then
        // triggers parseIntCoords.
        if (m_intCoords == null || m_intCoords.getInternalCoords().length == 0) {

            if (m_job.getControlData().getMolecule().getIntCoordList().isEmpty()) {
                if (JOptionPane.showConfirmDialog(m_editor, resBTmoleX.getString("MESS_COMPUTE_INTERNAL_COORDINATES"), resBTmoleX.getString("DT_INTERNAL_COORD"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
                }
                String red = (new IRedScript()).runIRedScript(m_job.getControlData().getMolecule(), m_job.getControlData().getControlKeywords(), m_job.getControlData().getControlField("intdef").isActive(), TmoleXRessources.getTmpDir(), false, "");
                m_job.getControlData().getControlField("redundant").setContent(red);
                IntCoordHandler intCoordHandler = new IntCoordHandler(m_job.getControlData().getMolecule().getORAtoms());
                m_job.getControlData().getMolecule().setIntCoordList(intCoordHandler.processInternalCoordinates(m_job.getControlData().getControlField("redundant").getContent()));
                m_job.getControlData().getMolecule().fireMoleculeChangedEvent(MoleculeEvent.INTERNALCOORDS_CHANGED);
            } else {
                parseIntCoords();
            }
        }
        // A closed viewer may hold stale state, so a new one is built from the current
        // m_intCoords. Its type, title, listener and panel types are set again in either case.
        if (m_intCoords != null) {
            if (!WorkingPane.getWorkingPane().hasPanel(m_intCoordViewer)) {
                m_intCoordViewer = new IntCoordViewer(m_intCoords);
                ((IntCoordViewer) m_intCoordViewer).addViewerListener(this);
            }
        }
        m_intCoordViewer.setPossibilities(viewerPossibilities);
        m_intCoordViewer.setType(WorkingPanel.INTERNAL_COORDS);
        m_intCoordViewer.setTitle(m_editor.getTitle() + " " + resBTmoleX.getString("DT_PART_INT_COORD"));
        m_intCoordViewer.addChangeListener(this);
        if (!WorkingPane.getWorkingPane().hasPanel(m_intCoordViewer)) {
            WorkingPane.getWorkingPane().addPanel(m_intCoordViewer);
        }
        WorkingPane.getWorkingPane().setActivePanel(m_intCoordViewer);

    }

    /**
     * Orbitals can be viewed only after the job stopped and when the stop time differs from the
     * start time. COSMObuildBridge opens the dialog.
     */
    public void showOrbitalViewerDialog() {

        if (m_job.getStopTime() != 0 && m_job.getStartTime() != m_job.getStopTime()) {
            COSMObuildBridge.getOrbitalViewerDialog(m_job, null);
        }
    }

    public void showOptimizesStructures() {
        if (preOptimization.getCoords() == null) {
        } else {
            // The optimised coordinates are read into a clone of the job molecule and bonds are
            // rebuilt. The viewer therefore shows the result without changing the job geometry.
            TmoleXMolecule molecule = new ORMoleculeReader().readAtoms(m_job.getControlData().getMolecule().clone(), preOptimization.getCoords(), null, true);
            molecule.setBonds();
            EditableMolecule emolecule = new EditableMolecule(molecule);
            preOptimization.setMolecule(emolecule);
            m_mopacViewer = new OptimizationViewer(preOptimization);
            ((OptimizationViewer) m_mopacViewer).addViewerListener(this);
            m_mopacViewer.setTitle(m_editor.getTitle() + " " + resBTmoleX.getString("DT_PART_OPT_MOPAC_STRUCT"));
            m_mopacViewer.addChangeListener(this);
            m_mopacViewer.setPossibilities(viewerPossibilities);
            m_mopacViewer.setType(WorkingPanel.VIBRATIONAL_MODES);
            // The builder's old-job flag is re-evaluated here from the same start and stop test as
            // the constructor.
            if (m_job.getStartTime() != 0 && m_job.getStopTime() != 0) {
                ((MoleculeEditor) m_editor).setOldJob(true);
            } else {
                ((MoleculeEditor) m_editor).setOldJob(false);
            }

            WorkingPane.getWorkingPane().addPanel(m_mopacViewer);
            WorkingPane.getWorkingPane().setActivePanel(m_mopacViewer);
        }
    }

    /**
     * Plot windows are kept in the plotter list, so the EVENT_WORKING_PANEL_CLOSED teardown can
     * tell when the last one closes.
     */
    public Plotter createPlotWindow() {
        COSMObuildBridge.showCOSMObuild(parent);
        Plotter p = new Plotter(m_editor.getMolecule());
        p.setTitle(m_editor.getTitle() + " " + resBTmoleX.getString("DT_PART_PLOT"));
        p.setPossibilities(viewerPossibilities);
        p.addViewerListener(this);
        p.setType(WorkingPanel.MOLECULEAR_ORBITALS);
        p.addChangeListener(this);
        plotter.add(p);
        WorkingPane.getWorkingPane().addPanel(p);
        WorkingPane.getWorkingPane().setActivePanel(p);
        return p;
    }
    /**
     * The plotter is made active first, because each file is opened into the active panel by the
     * session. The view is then switched to rotation.
     */
    public void addPlot (Plotter plotter, File[] files, String orbitalName){
        WorkingPane.getWorkingPane().setActivePanel(plotter);
        for (int i = 0; i < files.length; i++) {
            Session.getSession().actionOpenPlot(files[i],orbitalName);
        }
        MainToolbar.getToolbar().setToggleButtonViewRotate();
       
    }
    /**
     * Only the first file is opened as a field. The second file becomes the isoplot function of
     * that field, built as "file:" plus its path, a "#" and the float value 0.0001. With one file,
     * or a field that is not scalar, only a warning is logged.
     */
    public void addPlot (Plotter plotter, File[] files, String orbitalName, boolean potentialOnDensity){
        WorkingPane.getWorkingPane().setActivePanel(plotter);
        Session.getSession().actionOpenPlot(files[0], orbitalName);
        Field field = ((Plotter)WorkingPane.getWorkingPane().getActivePanel()).getFields().get(0);
        field.setDisplayMode(2);
        if(files.length > 1 && field instanceof ScalarField){
            try {
                ((ScalarField)field).setIsoplotFunction("file:"+files[1]+"#"+0.0001f);
                field.setRangeMin(0.07f);
                field.setRangeMax(-0.07f);
                InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
            }catch (Exception e){
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }else{
            CbLog.getErrorLogger().log(Level.WARNING, "de.zenrinia.tmolex.TmoleXEditor.addPlot() class of field: {0} or files <= 1", field.getClass().getCanonicalName());
        }
        MainToolbar.getToolbar().setToggleButtonViewRotate();
    }

    /**
     * Disposes the animator, internal-coordinate and AIM panels, which may show data from the old
     * geometry. It then re-parses moments, vibrations and internal coordinates. Gradient and scan
     * models are not rebuilt here.
     */
    protected void moleculeChangedForViewer() {
        if (m_animator != null) {
            m_animator.dispose();
        }
        if (m_intCoordViewer != null) {
            m_intCoordViewer.dispose();
        }
        if (m_AIMViewer != null) {
            m_AIMViewer.dispose();
        }

        parseMoments();
        parseVibration();
        parseIntCoords();
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(m_editor, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
    }

    private void parseVibration() {
        // An empty normal-modes field withdraws the vibration view. Otherwise the modes are parsed
        // for the builder's atom count and the number in "nvibro". The spectrum field then adds
        // intensities to those same modes.
        if (!"".equals(m_job.getControlData().getControlField("vibrational normal modes").getContent())) {
            VibrationReader vr = new VibrationReader(null);
            try {
                // A non-integer "nvibro" throws NumberFormatException. Both failure paths show the
                // message and withdraw VIBRATIONAL_MODES.
                Vibration.VibMode[] vibmodes = vr.parseVibrationMode(m_job.getControlData().getControlField("vibrational normal modes").getContent(), m_editor.getMolecule().getAtomCount(), Integer.parseInt(m_job.getControlData().getControlField("nvibro").getContent()));
                vr.parseSpectrum(vibmodes, m_job.getControlData().getControlField("vibrational spectrum").getContent());
                m_vibration = new Vibration(m_editor.getMolecule(), vibmodes);
                viewerPossibilities.add(WorkingPanel.VIBRATIONAL_MODES);
            } catch (IOException ioException) {
                JOptionPane.showMessageDialog(parent, ioException.getMessage());
                viewerPossibilities.remove(Integer.valueOf(WorkingPanel.VIBRATIONAL_MODES));
            } catch (NumberFormatException numberFormatException) {
                JOptionPane.showMessageDialog(parent, numberFormatException.getMessage());
                    viewerPossibilities.remove(Integer.valueOf(WorkingPanel.VIBRATIONAL_MODES));
            }

        } else {
            viewerPossibilities.remove(Integer.valueOf(WorkingPanel.VIBRATIONAL_MODES));
        }
    }

    private void parseMoments() {
    }

    private void parseGradient() {
        // One Step is built per molecule in the job's gradient list, holding its energy and
        // per-atom coordinates as floats. For example, 3 recorded geometries of 4 atoms give 3
        // steps of 4 by 3 coordinates.
        try {
            ORGradientList list = m_job.getControlData().getGradientList();
            Step[] gradientSteps = new Step[list.getMoleculeList().size()];
            for (int i = 0; i < gradientSteps.length; i++) {
                gradientSteps[i] = new Step();
                gradientSteps[i].setEnergy(((Double) list.getEnergies().get(i)).floatValue());
                gradientSteps[i].setCoords(new float[list.getMolecule(i).getAtoms().size()][3]);
                for (int j = 0; j < list.getMolecule(i).getAtoms().size(); j++) {
                    gradientSteps[i].getCoords()[j][0] = (float) (list.getMolecule(i).getAtoms().get(j)).getPosition()[0];
                    gradientSteps[i].getCoords()[j][1] = (float) (list.getMolecule(i).getAtoms().get(j)).getPosition()[1];
                    gradientSteps[i].getCoords()[j][2] = (float) (list.getMolecule(i).getAtoms().get(j)).getPosition()[2];
                }
            }
            // For periodic DFT jobs with cell optimisation, each step also receives its cell
            // vectors from the gradlatt field. This is read for the periodicity's dimension and
            // matched to steps by index.
            if (m_job.getJobType().getLevel() == JobType.DFT_PERIODIC && m_job.getControlData().getControlField("optcell").isActive()) {
                CellOptimizationReader cellOptReader = new CellOptimizationReader(m_job.getControlData().getControlField("gradlatt").getContent());
                ArrayList<float[][]> allCellCoords = cellOptReader.readContent(m_job.getControlData().getMolecule().getPeriodicity().getDimension());
                for (int i = 0; i < gradientSteps.length; i++) {
                    gradientSteps[i].setCellCoords(allCellCoords.get(i));
                }
            }
            // The gradient view is withdrawn when there are no steps, or when the first step's
            // atom count differs from the builder's. A builder edited to a different number of
            // atoms cannot be animated with those coordinates.
            if (gradientSteps.length <= 0 || list.getMolecule(0).getAtomCount() != m_editor.getMolecule().getAtomCount()) {
                gradientSteps = null;
                viewerPossibilities.remove(Integer.valueOf(WorkingPanel.GRADIENT_VIEW));
            } else {
                EditableMolecule emolecule;

                // Old jobs animate the builder's own molecule. Other jobs use a clone, so
                // animating frames cannot move the atoms being edited.
                if (((MoleculeEditor) m_editor).isOldJob()) {
                    emolecule = m_editor.getMolecule();
                } else {
                    TmoleXMolecule molecule = m_job.getControlData().getMolecule().clone();
                    emolecule = new EditableMolecule(molecule);

                }
                m_gradient = new Gradient(emolecule, gradientSteps, list.getArrowList());

                viewerPossibilities.add(WorkingPanel.GRADIENT_VIEW);
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    private void parseIntCoords() {
        ArrayList list = m_job.getControlData().getMolecule().getIntCoordList();
        InternalCoords.InternalCoord[] intCoords;

        if (list != null) {
            intCoords = new InternalCoords.InternalCoord[list.size()];
        } else {
            intCoords = new InternalCoords.InternalCoord[0];
        }
        // Each vector-list entry is a pair of ORVector3D points, flattened into six floats: the
        // first point's x, y, z, then the second point's x, y, z. Status and comment list are
        // carried over unchanged.
        for (int i = 0; i < intCoords.length; i++) {
            float[][] coords = new float[((InternalCoord) list.get(i)).getVectorList().size()][];
            for (int j = 0; j < coords.length; j++) {                
                ArrayList<float[][]> temp = new ArrayList<float[][]>();
                coords[j] = new float[6];
                coords[j][0] = (float) ((ORVector3D[]) ((InternalCoord) list.get(i)).getVectorList().get(j))[0].getPoint()[0];
                coords[j][1] = (float) ((ORVector3D[]) ((InternalCoord) list.get(i)).getVectorList().get(j))[0].getPoint()[1];
                coords[j][2] = (float) ((ORVector3D[]) ((InternalCoord) list.get(i)).getVectorList().get(j))[0].getPoint()[2];
                coords[j][3] = (float) ((ORVector3D[]) ((InternalCoord) list.get(i)).getVectorList().get(j))[1].getPoint()[0];
                coords[j][4] = (float) ((ORVector3D[]) ((InternalCoord) list.get(i)).getVectorList().get(j))[1].getPoint()[1];
                coords[j][5] = (float) ((ORVector3D[]) ((InternalCoord) list.get(i)).getVectorList().get(j))[1].getPoint()[2];
            }
            intCoords[i] = new InternalCoords.InternalCoord(coords);
            intCoords[i].status = ((InternalCoord) list.get(i)).getStatus();
            intCoords[i].commentList = ((InternalCoord) list.get(i)).getCommentList();
        }
        m_intCoords.setInternalCoords(intCoords);
        // INTERNAL_COORDS is added even when the list is empty.
        viewerPossibilities.add(WorkingPanel.INTERNAL_COORDS);
    }

    private void parseScanMovie() {
        ArrayList<Step> scanList = new ArrayList<Step>();
        Step[] scans = null;
        // Only converged sub-jobs become frames. Geometry jobs need getConverged, and all others
        // need getMosConverged. The collected list closes the gaps, so 5 sub-jobs with the 2nd and
        // 4th unconverged give 3 frames.
        if (m_job instanceof ScanJob) {
            scans = new Step[((ScanJob) m_job).countJobs()];
            for (int i = 0; i < ((ScanJob) m_job).countJobs(); i++) {
                if ((((ScanJob) m_job).getJobList().getJob(i).getJobType().isGeo()) && (((ScanJob) m_job).getJobList().getJob(i).getConverged()) || ((((ScanJob) m_job).getJobList().getJob(i).getJobType().isGeo() == false) && (((ScanJob) m_job).getJobList().getJob(i).getMosConverged()))) {
                    scans[i] = new Step();
                    scans[i].setEnergy(Double.valueOf(((ScanJob) m_job).getJobList().getJob(i).getEnergyValue()).floatValue());
                    scans[i].setCoords(new float[((ScanJob) m_job).getJobList().getJob(i).getControlData().getMolecule().getAtoms().size()][3]);
                    for (int j = 0; j < ((ScanJob) m_job).getJobList().getJob(i).getControlData().getMolecule().getAtoms().size(); j++) {
                        scans[i].getCoords()[j][0] = (float) (((ScanJob) m_job).getJobList().getJob(i).getControlData().getMolecule().getAtoms().get(j)).getPosition()[0];
                        scans[i].getCoords()[j][1] = (float) (((ScanJob) m_job).getJobList().getJob(i).getControlData().getMolecule().getAtoms().get(j)).getPosition()[1];
                        scans[i].getCoords()[j][2] = (float) (((ScanJob) m_job).getJobList().getJob(i).getControlData().getMolecule().getAtoms().get(j)).getPosition()[2];
                    }
                    scanList.add(scans[i]);
                }
            }
            scans = scanList.toArray(new Step[scanList.size()]);
        } else if (m_job.getScanMovie() != null) {
            scans = m_job.getScanMovie().getSteps();
        }


        // No frames withdraws the scan view. An active woelfling field on a job that never started
        // plays on a clone of the job molecule. Otherwise the builder's molecule is animated.
        if (scans == null || scans.length <= 0) {
            scans = null;
            viewerPossibilities.remove(Integer.valueOf(WorkingPanel.SCAN_MOVIE));
        } else {
            if (m_job.getControlData().getControlField("woelfling").isActive() && m_job.getStartTime() == 0) {
                scanMovie = new ScanMovie(new EditableMolecule(m_job.getControlData().getMolecule().clone()), scans);
            } else {
                scanMovie = new ScanMovie(m_editor.getMolecule(), scans);
            }
            viewerPossibilities.add(WorkingPanel.SCAN_MOVIE);
        }
    }

    protected void applyUFF() {
        // Acts only when a MoleculeEditor is active. If it shows another job's molecule, the
        // request is passed to that job's editor, found through the bridge. A molecule with no
        // atoms opens no dialog.
        if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
            if (WorkingPane.getWorkingPane().getActivePanel().getMolecule() == m_editor.getMolecule()) {
                if (m_job.getControlData().getMolecule().getAtoms().isEmpty()) {
                    return;
                }
                if (m_job.getWorkingDirectory() != null) {
                    uffDialog = new UFFDialog(m_job.getControlData().getMolecule(), m_job.getWorkingDirectory().getName(), COSMObuild.getCOSMOBuild(false));
                } else {
                    uffDialog = new UFFDialog(m_job.getControlData().getMolecule(), m_job.getControlData().getMolecule().getName(), COSMObuild.getCOSMOBuild(false));
                }
                // The builder stays disabled until a window listener re-enables it, so no edits
                // happen while the force-field run may still read the molecule.
                m_editor.setEnabled(false);
                uffDialog.setM_editor(m_editor);
                uffDialog.setLocationRelativeTo(m_editor);
                uffDialog.setM_job(m_job);
                uffDialog.setVisible(true);

                uffDialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosed(WindowEvent we) {
                        m_editor.setEnabled(true);
                        uffOptimization = uffDialog.getOptimization();
                        if (uffOptimization == null || !uffOptimization.isReady() || uffOptimization.isStopped()) {
                            uffDialog.setVisible(false);
                            uffDialog.removeWindowListener(this);
                        } else {
                            uffDialog.setVisible(false);
                            TmoleXMolecule molecule = new ORMoleculeReader().readAtoms(m_job.getControlData().getMolecule(), uffOptimization.getCoords(), null, true);
                            if (m_editor.getMolecule().getAtomCount() == molecule.getAtomCount()) {
                                for (int i = 0; i < molecule.getAtomCount(); i++) {
                                    m_editor.getMolecule().getAtom(i).setPosition(molecule.getAtom(i).getPosition()[0], molecule.getAtom(i).getPosition()[1], molecule.getAtom(i).getPosition()[2]);
                                }
                            }
                            m_editor.getMolecule().guessBonds(false);
                            m_job.getControlData().getMolecule().fireMoleculeChangedEvent(this, MoleculeEvent.MOLECULECHANGED);
                            uffDialog.removeWindowListener(this);
                        }
                    }

                    @Override
                    public void windowClosing(WindowEvent we) {
                        if (uffDialog.getOptimization() != null && uffDialog.getOptimization().isReady()) {
                            uffDialog.dispose();
                        } else {
                            m_editor.setEnabled(true);
                            uffDialog.stopCalculation();
                            uffDialog.setVisible(false);
                            uffDialog.removeWindowListener(this);
                        }
                    }
                });


            } else {
                if (COSMObuildBridge.getTmoleXEditorForMolecule(WorkingPane.getWorkingPane().getActivePanel().getMolecule()) != null) {
                    COSMObuildBridge.getTmoleXEditorForMolecule(WorkingPane.getWorkingPane().getActivePanel().getMolecule()).applyUFF();
                }
            }
        }


    }

    public void applyMopac() {
        // Same active-panel rule and delegation as applyUFF. The dialog gets the working directory
        // name, or the molecule name when there is none.
        if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
            if (WorkingPane.getWorkingPane().getActivePanel().getMolecule() == m_editor.getMolecule()) {
                if (m_job.getWorkingDirectory() != null) {
                    mopacDialog = new MopacDialog(m_job.getControlData().getMolecule(), m_job.getWorkingDirectory().getName(), COSMObuild.getCOSMOBuild(false));
                } else {
                    mopacDialog = new MopacDialog(m_job.getControlData().getMolecule(), m_job.getControlData().getMolecule().getName(), COSMObuild.getCOSMOBuild(false));
                }
                m_editor.setEnabled(false);
                mopacDialog.setLocationRelativeTo(m_editor);
                mopacDialog.setVisible(true);

                mopacDialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosed(WindowEvent we) {
                        m_editor.setEnabled(true);

                        mopacDialog.removeWindowListener(this);
                    }

                    @Override
                    public void windowClosing(WindowEvent we) {
                        if (mopacDialog.getMopacOptimization() == null || !mopacDialog.getMopacOptimization().isReady()) {
                            m_editor.setEnabled(true);
                            mopacDialog.stopCalculation();
                            mopacDialog.setVisible(false);
                            mopacDialog.removeWindowListener(this);
                        } else {
                            mopacDialog.dispose();
                        }

                    }
                });
            } else {
                if (COSMObuildBridge.getTmoleXEditorForMolecule(WorkingPane.getWorkingPane().getActivePanel().getMolecule()) != null) {
                    COSMObuildBridge.getTmoleXEditorForMolecule(WorkingPane.getWorkingPane().getActivePanel().getMolecule()).applyMopac();
                }
            }
        }
    }

    public void applyPreOptimization() {
        // Same active-panel rule and delegation as applyUFF. The dialog also receives the active
        // MoleculeEditor and the job.
        if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
            if (WorkingPane.getWorkingPane().getActivePanel().getMolecule() == m_editor.getMolecule()) {
                if (m_job.getWorkingDirectory() != null) {
                    preOptDialog = new PreOptimizerDialog((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel(), m_job, m_job.getWorkingDirectory().getName(), COSMObuild.getCOSMOBuild(false));
                } else {
                    preOptDialog = new PreOptimizerDialog((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel(), m_job, m_job.getControlData().getMolecule().getName(), COSMObuild.getCOSMOBuild(false));
                }
                m_editor.setEnabled(false);
                 preOptDialog.setLocationRelativeTo(m_editor);
                preOptDialog.setVisible(true);

                preOptDialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosed(WindowEvent we) {
                        m_editor.setEnabled(true);
                        preOptDialog.removeWindowListener(this);
                    }

                    @Override
                    public void windowClosing(WindowEvent we) {
                        if (preOptDialog.getOptimization() == null || ! preOptDialog.getOptimization().isReady()) {
                            m_editor.setEnabled(true);
                         preOptDialog.stopCalculation();
                         preOptDialog.setVisible(false);
                         preOptDialog.removeWindowListener(this);
                        } else {
                             preOptDialog.dispose();
                        }
                    }
                });
            } else {
                if (COSMObuildBridge.getTmoleXEditorForMolecule(WorkingPane.getWorkingPane().getActivePanel().getMolecule()) != null) {
                    COSMObuildBridge.getTmoleXEditorForMolecule(WorkingPane.getWorkingPane().getActivePanel().getMolecule()).applyPreOptimization();
                }
            }
        }
    }

    private void applyPreOptCompleted() {
         // mopacDialog is checked first. Once it has been set, its result is used even when
         // preOptDialog also exists.
         if(mopacDialog != null){
              preOptimization = mopacDialog.getMopacOptimization();
            } else if(preOptDialog != null){
              preOptimization =  preOptDialog.getOptimization();
            }
            // A missing, unfinished or stopped result leaves the builder unchanged. Otherwise
            // positions are copied by index when atom counts match, bonds are re-guessed, and
            // MOLECULECHANGED is fired with this editor as source, so its own moleculeChanged
            // skips the event.
            if (preOptimization == null || !preOptimization.isReady() || preOptimization.isStopped()) {
                return;
            } else {

                TmoleXMolecule molecule = new ORMoleculeReader().readAtoms(m_job.getControlData().getMolecule(), preOptimization.getCoords(), null, true);
                if (m_editor.getMolecule().getAtomCount() == molecule.getAtomCount()) {
                    for (int i = 0; i < molecule.getAtomCount(); i++) {
                        m_editor.getMolecule().getAtom(i).setPosition(molecule.getAtom(i).getPosition()[0], molecule.getAtom(i).getPosition()[1], molecule.getAtom(i).getPosition()[2]);
                    }
                }
                m_editor.getMolecule().guessBonds(false);
                m_job.getControlData().getMolecule().fireMoleculeChangedEvent(this, MoleculeEvent.MOLECULECHANGED);
            }
    }

    /**
     * Deletes the run's input and output files in the temp directory first, so results from an
     * earlier run cannot be picked up.
     */
    private void writeUFFiles(boolean fixed) throws IOException {
        (new File(TmoleXRessources.getTmpDir() + File.separator + "uffgradient")).delete();
        (new File(TmoleXRessources.getTmpDir() + File.separator + "control")).delete();
        (new File(TmoleXRessources.getTmpDir() + File.separator + "coord")).delete();
        (new File(TmoleXRessources.getTmpDir() + File.separator + "gradient")).delete();
        (new File(TmoleXRessources.getTmpDir() + File.separator + "UFFScript")).delete();
        // Each atom's hybridisation is passed to writeCoord reduced by one.
        int[] hyb = new int[m_editor.getMolecule().getAtomCount()];
        for (int i = 0; i < hyb.length; i++) {
            hyb[i] = ((EditableAtom) m_editor.getMolecule().getAtom(i)).getHybridisation() - 1;
        }
        boolean[] old_fixed = new boolean[m_editor.getMolecule().getAtomCount()];
        // With fixed set, every unselected atom is fixed, so only the selection is optimised. The
        // previous flags are saved and restored after the run.
        if (fixed) {
            for (int i = 0; i < m_job.getControlData().getMolecule().getAtomCount(); i++) {
                old_fixed[i] = m_job.getControlData().getMolecule().getORAtom(i).isFixCartesian();
                m_job.getControlData().getMolecule().getORAtom(i).setFixCartesian(!m_editor.getMolecule().getAtom(i).isSelected());
            }
        }
        TmoleXRessources.setWarnBeforeSave(false);
        ControlWriter writer = new ControlWriter(m_job.getControlData());
        writer.setFile(new File(TmoleXRessources.getTmpDir() + File.separator + TmoleXRessources.getControlFileName()));
        writer.writeCoord(hyb);
        // A "uff" control field is written with a fixed block of run settings. The control file is
        // then closed.
        ControlField uffField = new ControlField();
        uffField.setIdentifier("uff");
        uffField.setContent("\n       100         1          0 ! maxcycle,modus,nqeq\n        111111                      ! iterm\n  0.10D-07  0.10D-04            ! econv,gconv\n      0.00  1.10                ! qtot,dfac\n  0.10D+03  0.10D-04       0.30 ! epssteep,epssearch,dqmax\n        25      0.10       0.00 ! mxls,dhls,ahls\n      1.00      0.00       0.00 ! alpha,beta,gamma\n         F         F          F ! transform,lnumhess,lmd");
        ControlWriter.write(uffField, "control", TmoleXRessources.getTmpDir());
        writer.close("control");

        String exeString = "";
        // The separator decides the platform. With "/" the plain executable name is used, and
        // otherwise the ".exe" form. TURBOWINDIR is set only in the second case.
        if (System.getProperty("file.separator").equals("/")) {
            exeString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + TmoleXRessources.getSysName() + File.separator + "uff";
        } else {
            exeString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + TmoleXRessources.getSysName() + File.separator + "uff.exe ";
        }
        File working = new File(TmoleXRessources.getTmpDir());
        ProcessBuilder pb = new ProcessBuilder(exeString);
        Map<String, String> envspec = pb.environment();
        envspec.put("TURBODIR", TmoleXRessources.getTurbodir());
        if (!System.getProperty("file.separator").equals("/")) {
            envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
        }
        pb.directory(working);
        Process proc = pb.start();
        BufferedWriter bfw = new BufferedWriter(new FileWriter(new File(working + File.separator + "uff.out")));
        BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        String s;
        // Standard output is read to the end and copied into uff.out before waitFor, so the
        // process can finish instead of waiting on a full output pipe.
        while ((s = in.readLine()) != null) {
            bfw.write(s + "\n");
        }
        in.close();
        bfw.flush();
        bfw.close();
        // An interruption is logged and reported in a dialog. The fixed flags are still restored
        // below.
        try {
            proc.waitFor();
        } catch (InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(m_editor, resBTmoleX.getString("MESS_ABORTED"), resBTmoleX.getString("DT_UFF"), JOptionPane.ERROR_MESSAGE);
        }
        if (fixed) {
            for (int i = 0; i < m_job.getControlData().getMolecule().getAtomCount(); i++) {
                m_job.getControlData().getMolecule().getORAtom(i).setFixCartesian(old_fixed[i]);
            }
        }
    }

    public String setIntCoordValue(int iIntCoord, float flValue) {
        // Coordinates are returned only when the constraint accepts the value. Otherwise the
        // result is the empty string. Each builder atom gives one line, with an "f" column for
        // atoms fixed in the job molecule, which is used only when both molecules have the same
        // atom count.
        boolean ok = ((Constraint) m_editor.getMolecule().getConstraint(iIntCoord)).setfValue(flValue);
        String coord = "";
        if (ok) {
            if (m_editor.getMolecule().getAtomCount() == m_job.getControlData().getMolecule().getAtomCount()) {
                for (int i = 0; i < m_editor.getMolecule().getAtomCount(); i++) {
                    if (m_job.getControlData().getMolecule().getORAtom(i).isFixCartesian()) {
                        // Positions are divided by 0.5291772083 before printing. A coordinate of
                        // 1.0 is written as 1.889726. The US locale keeps the decimal point that the
                        // coord reader expects.
                        coord += String.format(Locale.US, "%f %f %f %s %s%n", m_editor.getMolecule().getAtom(i).getPosition()[0] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[1] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[2] / 0.5291772083, m_editor.getMolecule().getAtom(i).getElement().getSymbol(), "f");
                    } else {
                        coord += String.format(Locale.US, "%f %f %f %s%n", m_editor.getMolecule().getAtom(i).getPosition()[0] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[1] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[2] / 0.5291772083, m_editor.getMolecule().getAtom(i).getElement().getSymbol());
                    }
                }
            } else {
                for (int i = 0; i < m_editor.getMolecule().getAtomCount(); i++) {
                    coord += String.format(Locale.US, "%f %f %f %s%n", m_editor.getMolecule().getAtom(i).getPosition()[0] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[1] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[2] / 0.5291772083, m_editor.getMolecule().getAtom(i).getElement().getSymbol());
                }
            }
        }
        return coord;
    }

    public ScanStructure[] createScanStructures() {
        ScanStructure[] scanStructures;
        // With no constraints, no structures are built, but the active panel is still closed and
        // the workspace hidden.
        if (m_editor.getMolecule().getConstraintCount() == 0) {
            scanStructures = new ScanStructure[0];
        } else {
            showEditor();
            ((MoleculeEditor) m_editor).addRestoreState();
            ArrayList<ScanStructure> structures = new ArrayList<ScanStructure>();
            // structure which hold the temporary informations like scanned constraints
            ScanStructure workStructure = new ScanStructure();
            workStructure.fixedValues = new float[m_editor.getMolecule().getConstraintCount()];
            workStructure.fixedMinimums = new float[m_editor.getMolecule().getConstraintCount()];
            workStructure.fixedMaximums = new float[m_editor.getMolecule().getConstraintCount()];
            workStructure.fixedScanning = new boolean[m_editor.getMolecule().getConstraintCount()];
            workStructure.strIntDef = "";
            workStructure.strInterne = "";
            // Constraint 0 is expanded over all its values, or once if it is not scanned. The
            // recursion does the same for each later constraint. Scan values counts 3, 1 and 2
            // give 3 × 1 × 2 = 6 structures.
            if (m_editor.getMolecule().getConstraint(0).isScan()) {
                for (int i = 0; i < m_editor.getMolecule().getConstraint(0).getValueCount(); i++) {
                    createScanStructure(structures, workStructure, 0, i);
                }
            } else {
                createScanStructure(structures, workStructure, 0, 0);
            }
            ((MoleculeEditor) m_editor).restore();
            scanStructures = structures.toArray(new ScanStructure[structures.size()]);
        }
        WorkingPane.getWorkingPane().closeActivePanel();
        COSMObuild.getCOSMOBuild(false).setVisible(false);
        return scanStructures;
    }

    private void createScanStructure(ArrayList<ScanStructure> structures, ScanStructure workStructure, int iConstraint, int iValue) {

        // The strings are saved so they can be restored on return. Each sibling value of this
        // constraint then starts from the same prefix built by the constraints before it.
        String oldIntDef = workStructure.strIntDef;
        String oldInterne = workStructure.strInterne;
        // Each definition line starts with the 1-based constraint number, " f 1.0 " and the type.
        // Atom indices are also 1-based. A distance constraint 0 between atoms at indices 2 and 5
        // gives "1 f 1.0 stre 3 6" plus a line separator, and "stre 3 6_" in strInterne.
        workStructure.strIntDef = workStructure.strIntDef + String.valueOf(iConstraint + 1) + " f 1.0 ";
        if (m_editor.getMolecule().getConstraint(iConstraint) instanceof DistanceConstraint) {
            workStructure.strIntDef = workStructure.strIntDef + "stre " + (m_editor.getMolecule().indexOf(((DistanceConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[0]) + 1) + " " + (m_editor.getMolecule().indexOf(((DistanceConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[1]) + 1) + Writer.ls;
            workStructure.strInterne = workStructure.strInterne + "stre " + (m_editor.getMolecule().indexOf(((DistanceConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[0]) + 1) + " " + (m_editor.getMolecule().indexOf(((DistanceConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[1]) + 1) + "_";
        } else if (m_editor.getMolecule().getConstraint(iConstraint) instanceof BondAngleConstraint) {
            // For bends the atoms are written in the order 0, 2, 1.
            workStructure.strIntDef = workStructure.strIntDef + "bend " + (m_editor.getMolecule().indexOf(((BondAngleConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[0]) + 1) + " " + (m_editor.getMolecule().indexOf(((BondAngleConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[2]) + 1) + " " + (m_editor.getMolecule().indexOf(((BondAngleConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[1]) + 1) + Writer.ls;
            workStructure.strInterne = workStructure.strInterne + "bend " + (m_editor.getMolecule().indexOf(((BondAngleConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[0]) + 1) + " " + (m_editor.getMolecule().indexOf(((BondAngleConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[2]) + 1) + " " + (m_editor.getMolecule().indexOf(((BondAngleConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[1]) + 1) + "_";
        } else if (m_editor.getMolecule().getConstraint(iConstraint) instanceof TorsionConstraint) {
            workStructure.strIntDef = workStructure.strIntDef + "tors " + (m_editor.getMolecule().indexOf(((TorsionConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[0]) + 1) + " " + (m_editor.getMolecule().indexOf(((TorsionConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[1]) + 1) + " " + (m_editor.getMolecule().indexOf(((TorsionConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[2]) + 1) + " " + (m_editor.getMolecule().indexOf(((TorsionConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[3]) + 1) + Writer.ls;
            workStructure.strInterne = workStructure.strInterne + "tors " + (m_editor.getMolecule().indexOf(((TorsionConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[0]) + 1) + " " + (m_editor.getMolecule().indexOf(((TorsionConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[1]) + 1) + " " + (m_editor.getMolecule().indexOf(((TorsionConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[2]) + 1) + " " + (m_editor.getMolecule().indexOf(((TorsionConstraint) m_editor.getMolecule().getConstraint(iConstraint)).getAtoms()[3]) + 1) + "_";
        }
        // Slot iConstraint is overwritten on every visit. Deeper slots are always written before
        // the leaf copies them, so reusing workStructure is sound.
        workStructure.fixedScanning[iConstraint] = m_editor.getMolecule().getConstraint(iConstraint).isScan();
        workStructure.fixedMinimums[iConstraint] = m_editor.getMolecule().getConstraint(iConstraint).getMin();
        workStructure.fixedMaximums[iConstraint] = m_editor.getMolecule().getConstraint(iConstraint).getMax();
        if (m_editor.getMolecule().getConstraint(iConstraint).isScan()) {
            ((Constraint) m_editor.getMolecule().getConstraint(iConstraint)).setValue(iValue);
        }
        workStructure.fixedValues[iConstraint] = ((Constraint) m_editor.getMolecule().getConstraint(iConstraint)).getCurrentValue();
        // Angles are rounded to four decimals before being stored. For example, 109.471224 becomes
        // 109.4712. strInterne then gets the value and an underscore.
        if (m_editor.getMolecule().getConstraint(iConstraint) instanceof TorsionConstraint || m_editor.getMolecule().getConstraint(iConstraint) instanceof BondAngleConstraint) {
            workStructure.fixedValues[iConstraint] = Math.round(workStructure.fixedValues[iConstraint] * 10000) / 10000.0F;
        }
        workStructure.strInterne = workStructure.strInterne + workStructure.fixedValues[iConstraint] + "_";
        // idConstraints ends as the index of the last scanning constraint on the current path.
        if (m_editor.getMolecule().getConstraint(iConstraint).isScan()) {
            workStructure.idConstraints = iConstraint;
        }
        if (iConstraint < m_editor.getMolecule().getConstraintCount() - 1) {
            if (m_editor.getMolecule().getConstraint(iConstraint + 1).isScan()) {
                for (int i = 0; i < m_editor.getMolecule().getConstraint(iConstraint + 1).getValueCount(); i++) {
                    createScanStructure(structures, workStructure, iConstraint + 1, i);
                }
            } else {
                createScanStructure(structures, workStructure, iConstraint + 1, 0);
            }
        } else {
            // At the last constraint a new structure is made. The arrays are cloned and the
            // strings copied, so later overwrites of workStructure do not change stored
            // structures. Coordinates use the same format and fixed-atom rule as setIntCoordValue.
            ScanStructure s = new ScanStructure();
            s.fixedScanning = workStructure.fixedScanning.clone();
            s.fixedMinimums = workStructure.fixedMinimums.clone();
            s.fixedMaximums = workStructure.fixedMaximums.clone();
            s.fixedValues = workStructure.fixedValues.clone();
            s.strIntDef = workStructure.strIntDef + "";
            s.strInterne = workStructure.strInterne + "";
            s.idConstraints = workStructure.idConstraints;
            s.strCoord = "";
            if (m_editor.getMolecule().getAtomCount() == m_job.getControlData().getMolecule().getAtomCount()) {
                for (int i = 0; i < m_editor.getMolecule().getAtomCount(); i++) {
                    if (m_job.getControlData().getMolecule().getORAtom(i).isFixCartesian()) {

                        s.strCoord += String.format(Locale.US, "%f %f %f %s %s%n", m_editor.getMolecule().getAtom(i).getPosition()[0] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[1] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[2] / 0.5291772083, m_editor.getMolecule().getAtom(i).getElement().getSymbol(), "f");
                    } else {
                        s.strCoord += String.format(Locale.US, "%f %f %f %s%n", m_editor.getMolecule().getAtom(i).getPosition()[0] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[1] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[2] / 0.5291772083, m_editor.getMolecule().getAtom(i).getElement().getSymbol());
                    }
                }
            } else {
                for (int i = 0; i < m_editor.getMolecule().getAtomCount(); i++) {
                    s.strCoord += String.format(Locale.US, "%f %f %f %s%n", m_editor.getMolecule().getAtom(i).getPosition()[0] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[1] / 0.5291772083, m_editor.getMolecule().getAtom(i).getPosition()[2] / 0.5291772083, m_editor.getMolecule().getAtom(i).getElement().getSymbol());
                }
            }
            structures.add(s);
            ((MoleculeEditor) m_editor).forceRedraw();
        }
        workStructure.strIntDef = oldIntDef;
        workStructure.strInterne = oldInterne;
    }

    private void checkAIM(EditableMolecule molecule) {
        // Each ACP and critical point of the molecule's AIM data is added to the AIM viewer as a
        // drawable object. Nothing is added when the molecule has no AIM data.
        if (molecule.getAim() != null){
            for(int i = 0; i < molecule.getAim().getArrlACP().size(); i++){
                m_AIMViewer.addObject((Renderable)molecule.getAim().getArrlACP().get(i));
            }
            for(int i = 0; i < molecule.getAim().getArrlCriticalPoints().size(); i++){
                m_AIMViewer.addObject((Renderable)molecule.getAim().getArrlCriticalPoints().get(i));
            }
        }
    }

    private void checkAIMModi(EditableMolecule molecule) {
         // Runs only when the AIM configuration flag is on. The AIM flag is cleared first and set
         // again only after a successful read, so a failed read leaves the molecule marked as not
         // AIM.
         if (CbConfiguration.isAIMModi) {
            molecule.setIsAim(false);
            AimReader aimReader = new AimReader(m_job.getWorkingDirectory());
            try {
                aimReader.read();
                AIM aimObj = aimReader.getAim();
                molecule.setAim(aimObj);
                molecule.setIsAim(true);
                for(int i = 0; i < aimObj.getArrlACP().size(); i++){
                    m_AIMViewer.addObject((Renderable)aimObj.getArrlACP().get(i));
                }
            } catch (IOException ex) {
                Logger.getLogger(TmoleXEditor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
