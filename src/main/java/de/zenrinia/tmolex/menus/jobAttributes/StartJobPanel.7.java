package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.machineManagement.MachineManagementDialog;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.handler.TemplateHandler;
import de.zenrinia.tmolex.io.xml.ProjectReader;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.jobAttributes.jobTemplates.JobTemplatesPanel;
import de.zenrinia.tmolex.panels.properties.PlotOrbitalsPropertiesPanel;
import de.zenrinia.tmolex.projects.ExternalJob;
import de.zenrinia.tmolex.projects.ExternalMultipleTemplateJob;
import de.zenrinia.tmolex.projects.ExternalScanJob;
import de.zenrinia.tmolex.projects.ExternalTemplateJob;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateJob;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.util.logging.Level;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class StartJobPanel extends TmolexPanel implements ActionListener {

    private LabelJobType lblChosenJobType;
    private MethodPanel pMethod;

    CbPanel pNmr;
    CbPanel pFrequency;

    private CbPanel pSpectrum;
    private IrrepPanel pIrrep;
    private CbPanel pPolarizability;
    private CbRadioButton rbStatic;
    private CbRadioButton rbDynamic;

    private CbPanel pTransition;
    private CbPanel pWoelfling;
    private CbPanel pFukui;
    private CbPanel pPotEnergyScan;
    private CbRadioButton rbUnrelaxedScan;
    private CbRadioButton rbCurrentStructure;
    private CbRadioButton rbPreviousStructure;
    private CbPanel pDensityOfStates;
    private JobTemplatesPanel pTemplates;

    private CbPanel pOptions;

    private CbTextField tfGradient;
    private CbTextField tfCore;
    private CbTextField tfDisk;
    private CbTextField tfNoOfCpu;

    private CbButton btnRunLocal;
    private CbButton btnSave;
    private CbButton btnRunNetwork;

    private Job job;

    private MachineManagementDialog runExternalDialog;

    private boolean startDraw = true;

    private transient boolean changeRunProperties = true;

    private transient boolean removeOldJobIdFromList = false;

    private PlotOrbitalsPropertiesPanel pPlotOrbitals = new PlotOrbitalsPropertiesPanel();

    /*
       * check if it is necessary to increase the dft grid size due to small
       * gradient
       */
    private void checkGradientNorm() {
        try {
            // A non-numeric gradient falls into the empty catch and skips the warning. The warning
            // needs a gradient value above 3, job level 2, 5 or 11, and the default DFT grid.
            if (Integer.parseInt(tfGradient.getText()) > 3
                    && (job.getJobType().getLevel() == 2 || job.getJobType().getLevel() == 5 || job
                        .getJobType().getLevel() == 11)
                    && controldata.getControlField("dft").getSubOption("gridsize").getContent().trim()
                        .equals(ControlFieldDFT.getDefaultGrid())) {
                JOptionPane.showMessageDialog(this,
                    resBTmoleX.getString("MESS_INCREASE_DFT_GRIDSIZE_TO_M4"),
                        resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
            }
        } catch (NumberFormatException nfe) {
        }
    }

    private void closeAllPanels() {
        pSpectrum.setVisible(false);
        pFrequency.setVisible(false);
        pNmr.setVisible(false);
        pPolarizability.setVisible(false);
        pTransition.setVisible(false);
        pWoelfling.setVisible(false);
        pPotEnergyScan.setVisible(false);
        pFukui.setVisible(false);

        pOptions.setVisible(false);
        // Resets the disk field as well as hiding panels, so each job type starts from the default
        // value.
        tfDisk.setText(resBTmoleX.getString("DEF_VALUE_0"));

        // Re-enabled here because some job types disable them.
        rbStatic.setEnabled(true);
        rbDynamic.setEnabled(true);

        pIrrep.resetVisible();
        pTemplates.setVisible(false);
        pPlotOrbitals.setVisible(false);

        pDensityOfStates.setVisible(false);
    }

    class MyRunListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            String workDirectory = null;
            job.setBGradient(false);

            // Cleared before any check, so it stays false even when a check below returns early.
            changeRunProperties = false;
            // A job counts as running when it has a start time but no stop time.
            if (projectList.getActJob().getStartTime() != 0
                    && projectList.getActJob().getStopTime() == 0) {
                JOptionPane.showMessageDialog(StartJobPanel.this,
                    resBTmoleX.getString("MESS_JOB_IS_CURRENTLY_RUNNING"));
            } else if (ae.getSource() == btnRunLocal || ae.getSource() == btnSave
                    || ae.getSource() == btnRunNetwork) {
                // The defaults flag is cleared before validation, so an aborted run still marks
                // the job as non-default.
                if (projectList.getActProject().getJobList().getActJob().isDefaults()) {
                    projectList.getActProject().getJobList().getActJob().setDefaults(false);
                }
                // Irrep values are checked only for excited-state and UV-VIS jobs, and only when
                // not all irreps are selected.
                if ((TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE").equals(
                    lblChosenJobType.getJobTypeItemValue().getText()) || TmoleX
                    .getResBString("MI_JOB_ITEM_UV_VIS").equals(
                        lblChosenJobType.getJobTypeItemValue().getText()))
                        && !pIrrep.isIrrepAllSelected() && !pIrrep.checkIrrepValues()) {
                    return;
                }

                if (ae.getSource() == btnRunNetwork) {
                    if (TmoleX.getResBString("MI_JOB_ITEM_NMR").equals(
                        lblChosenJobType.getJobTypeItemValue().getText())
                            && projectList.getActJob().getJobType().getLevel() == 3) {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            resBTmoleX.getString("MESS_NOT_SUPPORTED_JOB"));
                        return;
                    } else if (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(
                        lblChosenJobType.getJobTypeItemValue().getText())
                            && rbPreviousStructure.isSelected()) {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            resBTmoleX.getString("MESS_NOT_SUPPORTED_PES_JOB"));
                        return;
                    }

                } else if (ae.getSource() == btnRunLocal) {
                    try {
                        // If more CPUs are requested than exist, the field is reset to the
                        // available count and the user must press the button again.
                        if (ProcessHandler.getAvailableProcessors() < Integer.parseInt(tfNoOfCpu
                            .getText())) {
                            JOptionPane.showMessageDialog(StartJobPanel.this,
                                resBTmoleX.getString("MESS_NOT_ENOUGH_CPUS"));
                            tfNoOfCpu.setText(String.valueOf(ProcessHandler
                                .getAvailableProcessors()));
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_CPUS"));
                        return;
                    }
                }
                // COSMO cannot be combined with an active ricc2 field.
                if (controldata == null
                        || (controldata.getControlField("cosmo").isActive() && controldata
                            .getControlField("ricc2").isActive())) {
                    JOptionPane.showMessageDialog(StartJobPanel.this,
                        resBTmoleX.getString("MESS_COSMO_NOT_SUPPORTED_MP2_CC2"));
                    return;
                } else if (job.getJobType().getMethod() == 30
                        && (controldata == null || controldata.getSecondMolecule() == null)) {
                    JOptionPane.showMessageDialog(StartJobPanel.this,
                        resBTmoleX.getString("MESS_YOU_HAVE_TO_CHOOSE_A_SIMILAR_MOLECULE"));
                    return;
                }

                // An empty result means nothing is started or saved.
                workDirectory = readSettingsAndSaveJob(workDirectory,
                    ae.getSource() == btnRunNetwork);
                if (!"".equals(workDirectory)) {
                    startOrSaveJob(ae, workDirectory);
                }
            }

        }

        private void startOrSaveJob(final ActionEvent ae, String workDirectory) {
            if (ae.getSource() == btnRunLocal) {
                try {
                    ProcessHandler.getInstance().startJob(job);
                } catch (Exception ioe) {
                    CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                }
            } else if (ae.getSource() == btnRunNetwork) {
                // PES jobs are not wrapped here and keep their CPU count and temporary state.
                if (!TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(
                    lblChosenJobType.getJobTypeItemValue().getText())
                        && !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(
                            lblChosenJobType.getJobTypeItemValue().getText())) {
                    // Wrap only once; a job that is already ExternRunnable is reused. The wrapper
                    // class must match the job class, or the cast throws.
                    if (!(job instanceof ExternRunnable)) { // create an
                                                            // extern job
                        if (TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH").equals(
                            lblChosenJobType.getJobTypeItemValue().getText())) {
                            job = new ExternalMultipleTemplateJob((MultipleTemplateJob) job);
                        } else if (TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE").equals(
                            lblChosenJobType.getJobTypeItemValue().getText())
                                || TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE").equals(
                                    lblChosenJobType.getJobTypeItemValue().getText())) {
                            job = new ExternalTemplateJob((TemplateJob) job);
                        } else {
                            job = new ExternalJob(job);
                        }

                    }
                    job.setNoOfCPU(Integer.parseInt(tfNoOfCpu.getText()));
                    job.setIsTemporarily(false);
                    job.setDefaults(false);
                } else {
                    job.setDefaults(false);
                }
                // The job list must hold the wrapper under the same ID before the dialog and the
                // start use it.
                projectList.getActProject().getJobList()
                        .replaceJob(job.getJobID(), job);
                // One dialog is kept for the panel's lifetime; resetDialog binds it to the current
                // job.
                if (runExternalDialog == null) {
                    runExternalDialog = new MachineManagementDialog(null,
                        (ExternRunnable) job, false, ProcessHandler.getInstance());
                } else {
                    runExternalDialog.resetDialog((ExternRunnable) job);
                }
                runExternalDialog.setLocationRelativeTo(StartJobPanel.this);
                runExternalDialog.toFront();
                if (!runExternalDialog.isVisible()) {
                    runExternalDialog.setVisible(true);
                }

                ((ExternRunnable) job).setMachine(runExternalDialog
                        .getActMachine());

                // A null machine means the dialog ended without a choice, either canceled or left
                // empty.
                if (runExternalDialog.getActMachine() != null) {
                    try {
                        // The empty adapter is added only while the window has no mouse listeners,
                        // so repeated runs do not stack adapters.
                        if (getMainWindow() != null
                                && getMainWindow().getMouseListeners().length == 0) {
                            getMainWindow().addMouseListener(new MouseAdapter() {
                            });
                        }
                        // Wait cursor and glass pane are shown while startJob runs; the finally
                        // block restores them even when starting fails.
                        getMainWindow().getGlassPane().setCursor(Cursor
                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        getMainWindow().getGlassPane().setVisible(true);
                        ProcessHandler.getInstance().startJob(job);
                    } catch (Exception ioe) {
                        CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                    } finally {
                        if (getMainWindow() != null) {
                            getMainWindow().getGlassPane().setCursor(Cursor
                                .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            getMainWindow().getGlassPane().setVisible(false);
                        }
                    }
                } else {
                    // A canceled dialog already expresses the user's choice, so no extra message
                    // is shown.
                    if (!runExternalDialog.isJobCanceled()) {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            resBTmoleX.getString("MESS_PLEASE_CHOOSE_A_MACHINE"));
                    }
                    // No machine was chosen, so put the unwrapped job back under the same ID.
                    // Non-multiple jobs are tested first; the template wrappers follow.
                    if (!(job instanceof MultipleJob)) {
                        projectList.getActProject().getJobList()
                                .replaceJob(job.getJobID(),
                                    ((ExternalJob) job).getJob());
                    } else if (job instanceof ExternalTemplateJob) {
                        projectList.getActProject().getJobList()
                                .replaceJob(
                                    job.getJobID(),
                                    ((ExternalTemplateJob) job).getJob());
                    } else if (job instanceof ExternalMultipleTemplateJob) {
                        projectList.getActProject().getJobList()
                                .replaceJob(
                                    job.getJobID(),
                                    ((ExternalMultipleTemplateJob) job).getJob());
                    }
                    job.setWorkingDirectoryPath(workDirectory);
                    job.setWorkingDirectory(new File(workDirectory));
                }
            } else {
                try {
                    // start job file is only saved, not run
                    if (job instanceof MultipleJob) {
                        ((MultipleJob) job).saveDirectly();
                    } else if (!(job instanceof ExternRunnable)) {
                        job.saveStartJobFile(job.getExe());
                    }
                } catch (Exception e) {

                    // A missing-internal-coordinates error is reported but still reaches the
                    // project event below; any other error, including one with a null message,
                    // returns before it.
                    if (e.getMessage() == null
                            || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(StartJobPanel.this, "haha:"+e.getMessage());
                        return;
                    } else {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
                    }
                }
                // Also fired after the internal-coordinates message, but never after the other
                // errors.
                projectList.getActProject().fireProjectEvent(job, 11);
            }
        }

    }

    /*
           * set a new job with the same specification as the given job
           */
    private Job setNewJob(Job job, boolean scan, String jobDirectory, boolean network) {
        Job newJob;

        // This is true when the old job never started and has no parent, or when it is temporary
        // and has started. With startTime 0 and no parent it is true; with startTime 0 and a
        // parent it is false; a started, non-temporary job gives false. The flag is only ever set
        // to true here, never reset.
        if ((job.isTemporarily() || job.getStartTime() == 0)
                && (job.getStartTime() != 0 || job.getParentJob() == null)) {
            removeOldJobIdFromList = true;
        }

        // Unwrap first, so every later read (type checks, control data, constraints) uses the
        // inner job and not the external wrapper.
        if (job instanceof ExternRunnable) {
            job = (Job) ((ExternRunnable) job).getJob();
        }
        // Scan takes precedence over the template job types.
        if (scan) {
            if (network) {
                newJob = new ExternalScanJob(rbUnrelaxedScan.isSelected(),
                    rbCurrentStructure.isSelected(), job);
            } else {
                newJob = new ScanJob(rbUnrelaxedScan.isSelected(),
                    rbCurrentStructure.isSelected(), job);
            }
        } else if (job instanceof MultipleTemplateJob) {
            if (network) {
                newJob = new ExternalMultipleTemplateJob(new MultipleTemplateJob(
                    (MultipleTemplateJob) job, true));
            } else {
                newJob = new MultipleTemplateJob((MultipleTemplateJob) job, true);
            }
        } else if (job instanceof TemplateJob) {
            if (network) {
                newJob = new ExternalTemplateJob(new TemplateJob(
                    ((TemplateJob) job).getTemplateList().clone(),
                    ((TemplateJob) job).getTemplateFile()));
            } else {

                newJob = new TemplateJob(((TemplateJob) job).getTemplateList()
                        .clone(), ((TemplateJob) job).getTemplateFile());
            }

            // Re-read the template file only when the first template has no control data and the
            // file exists; read errors are logged and the job is kept.
            if (((TemplateJob) newJob).getTemplateList().getJobTemplate(0) != null
                    && ((Template) ((TemplateJob) newJob).getTemplateList().getJobTemplate(0))
                        .getControlData() == null
                    && ((TemplateJob) job).getTemplateFile() != null
                    && new File(((TemplateJob) job).getTemplateFile()).exists()) {
                try {
                    TemplateReader templateReader = new TemplateReader();
                    templateReader.readTemplate(((TemplateJob) newJob).getTemplateList(),
                        new File(((TemplateJob) job).getTemplateFile()));
                    for (int i = 0; i < ((TemplateJob) newJob).getTemplateList().size(); i++) {
                        if (((TemplateJob) newJob).getTemplateList().get(i) instanceof Template) {
                        }

                    }
                } catch (Exception e) {
                    // there is something wrong with the template
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }

        } else {
            // Only the molecule charge is copied directly; other settings come from
            // createNewControlData below.
            newJob = new Job(false);
            newJob.getControlData().getMolecule()
                    .setCharge(job.getControlData().getMolecule().getCharge());
        }
        newJob.setProjectTitle(projectList.getActProject().getProjectName());
        newJob.setWorkingDirectoryPath(jobDirectory);
        newJob.setWorkingDirectory(new File(jobDirectory));
        // startDraw stays false while the job is built and is restored only on a normal return.
        startDraw = false;
        pMethod.setStartDraw(startDraw);
        // A temporary job hands over its control data object as is; a MultipleTemplateJob gets
        // none here and takes it from the template below.
        if (job.isTemporarily()) {
            newJob.setControlData(job.getControlData());
        } else if (!(job instanceof MultipleTemplateJob)) {
            if (job.getJobType().getMethod() == 30) {
                Job.createNewControlData(job, newJob, false, false,
                    true, true);
            } else {
                Job.createNewControlData(job, newJob, false, false,
                    true, false);

                // take over the constraints of the previous scan
                if (job instanceof ScanJob && scan) {
                    newJob.getControlData().getMolecule()
                            .readConstraints(
                                job.getControlData().getControlField("constraints")
                                        .getContent());
                }
            }
        }
        // Every scan inherits the internal coordinate list of the old job.
        if (scan) {
            newJob.getControlData().getMolecule()
                    .setIntCoordList(job.getControlData().getMolecule().getIntCoordList());
        }

        // addJob's return value replaces newJob, and the rest of the method and the caller work on
        // that returned object.
        newJob = (Job) projectList.getActProject().addJob(newJob);

        if (newJob instanceof MultipleTemplateJob) {
            try {
                TemplateHandler templateHandler = new TemplateHandler(projectList);
                String path = ((MultipleTemplateJob) newJob).getTemplateFile();

                // Without a stored path, use the template file found in the old job's directory;
                // the path may still be null.
                if (path == null) {
                    File templateFile = ProjectReader
                            .getTemplateFileByName(job.getWorkingDirectoryPath());
                    if (templateFile != null) {
                        path = templateFile.toString();
                    }
                }
                // A non-numeric core value falls back to 500.0.
                try {
                    templateHandler.applyTemplate(((MultipleTemplateJob) newJob).getTemplateList(),
                        path, Double.parseDouble(tfCore.getText()));
                } catch (NumberFormatException nfe) {
                    templateHandler.applyTemplate(((MultipleTemplateJob) newJob).getTemplateList(),
                        path, 500.0);
                }

                // Wait for the template thread to finish, so the job is complete before startDraw
                // is restored and it is returned. An interrupt here ends in the catch below.
                templateHandler.getCreateThread().join();
            } catch (Exception e) {
                // there is something wrong with the template
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        pMethod.setStartDraw(true);
        startDraw = true;
        return newJob;
    }

}
