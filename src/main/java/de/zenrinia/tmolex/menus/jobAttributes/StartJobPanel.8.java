package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.panels.properties.PlotOrbitalsPropertiesPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.Template;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class StartJobPanel extends TmolexPanel implements ActionListener {

    private LabelJobType lblChosenJobType;
    private CbPanel pRightPanel;
    private CbCheckBox cbNumerically;
    private CbCheckBox cbGradientCheck;
    private CbCheckBox cbUseEconomicNotCentral;
    private CbCheckBox cbRecognizeFrozenCartesian;
    private CbTextField tfDiffIncrement;
    private CbRadioButton rbTriplet;
    private IrrepPanel pIrrep;
    private CbTextArea taFrequencies;
    private CbRadioButton rbRelaxedScan;
    private CbTextField tfEnergy;
    private CbTextField tfGradient;
    private CbTextField tfNoCycles;
    private CbCheckBox cbInternal;
    private CbCheckBox cbWeightDerivatives;
    private CbCheckBox cbOptimizeCellParameters;
    private CbCheckBox cbDeleteFiles;
    private CbTextField tfNoOfCpu;
    private Job job;
    private final ProjectHandler projectHandler;
    private transient boolean changeRunProperties = true;
    private transient boolean removeOldJobIdFromList = false; //previous job (id) in a temporarily state has a new job (created with a new id), 
    //so we have to remove the old from the list
    private PlotOrbitalsPropertiesPanel pPlotOrbitals = new PlotOrbitalsPropertiesPanel();

    /**
     * Reads the panel for the active job, picks or creates its working directory, sets the job
     * type and control data, writes the control file and marks the job as saved. It returns the
     * working directory in every case. On an early return the job keeps its temporary flag and no
     * old directory is deleted. A new directory may already have been created and filled by then.
     */
    public String readSettingsAndSaveJob(String workDirectory, boolean network) {
        /**
         * creating and setting job informations which are depending on
         * job-type
         *
         * - if geo-opt get energy- and gradient-criteria.
         *
         * - if new job is running, create new working-directory
         *
         * - "delete-files"-option in job is set; control file is written
         *
         */
        this.job = projectList.getActProject().getJobList().getActJob();
        // Kept because setNewJob below may replace this.job with a job under a new id.
        Integer oldJobId = this.job.getJobID();
        JobType jobtype = this.job.getJobType();
        boolean fromOld = false;
        String dirToDelete = "";
        if (this.job.isTemporarily()) {
            // The directory is captured here, while it is still the job's own, because
            // workDirectory is replaced below. It is deleted only at the very end, after files
            // were copied out of it and the control file was written.
            dirToDelete = this.job.getWorkingDirectoryPath(); //later, after the copying is done, we'll delete
        }
        removeOldJobIdFromList = false;
        // Starts from the job's current directory. A new one is chosen below only when needed.
        workDirectory = this.job.getWorkingDirectoryPath();
        boolean geo = false;
        if (TmoleX.getResBString("MI_JOB_TYPE_GEOMETRY_OPTIMIZATION").equals(this.lblChosenJobType.getJobTypeItemValue().getHeader())
                || TmoleX.getResBString("MI_JOB_TYPE_TRANS").equals(this.lblChosenJobType.getJobTypeItemValue().getHeader())
                || (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) && rbRelaxedScan.isSelected())
                || (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) && rbRelaxedScan.isSelected())) { //(if geo-opt or trans or relaxed scan)
            geo = true;
            checkEnergyConvCriteria(); //set energie-, gradient- and internal-criteria
        }
        // Template items count as geo only when the job type already is geo.
        if (TmoleX.getResBString("MI_JOB_TYPE_TEMPLATE").equals(this.lblChosenJobType.getJobTypeItemValue().getHeader()) && this.job.getJobType().isGeo()) {
            geo = true;
        }
        // A new directory is needed when the job has already run, is temporary, has no directory
        // yet, or has a parent job. Otherwise the existing directory is reused.
        if ((this.job.getStartTime() != 0) || (this.job.isTemporarily()) || "".equals(workDirectory) || (this.job.getParentJob() != null)) { //creating working directory and setting working directory path
            // The two extra flags tell the handler whether this is a PES scan and whether it is a
            // template job.
            workDirectory = this.projectHandler.getNewJobDirectory(this.job, true, geo, TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) || TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()),
                    TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) || TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())); //we get "" if we abort it here
            // An empty result means the directory choice was aborted. It is returned unchanged and
            // nothing is saved.
            if ("".equals(workDirectory)) {
                return workDirectory;
            } else if (this.job.isTemporarily() && this.job.getWorkingDirectoryPath().equals(workDirectory) && this.job.getWorkingDirectoryPath().substring(this.job.getWorkingDirectoryPath().lastIndexOf(File.separator) + 1).equals("job_notRun")) { //checks whether it's still the old directory
                JOptionPane.showMessageDialog(StartJobPanel.this, resBTmoleX.getString("MESS_YOU_SHOULDNOT_CHOOSE_OLD_DIRECTORY_TO_RUN"));
                return workDirectory;
            } else if (this.job.isTemporarily() && this.job.getWorkingDirectoryPath().equals(workDirectory)) { //same job, working directory is not changed
                // The same directory was chosen again, so it is now the new working directory and
                // must not be deleted at the end.
                dirToDelete = ""; //delete nothing later...
            }
        }
        if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(this.lblChosenJobType.getJobTypeItemValue().getText())
                || TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            // Checks the number of excitations against the state to follow, for excited-state
            // items only.
            this.pIrrep.checkNoOfExitationsAgainstToFollow(this.lblChosenJobType.getJobTypeItemValue().getText());
        }
        // Save options are re-read because they may have changed since the panel was opened.
        TmoleXRessources.setSaveOptionsForRun(); //maybe the options were changed!
        // A multiple-template job that has not run has its whole directory copied. The copy is
        // skipped when both paths resolve to the same absolute path, so nothing is copied onto
        // itself. A copy failure is only reported, and saving continues.
        if ((this.job instanceof MultipleTemplateJob) && this.job.getStartTime() == 0) {
            try {
                if (!this.job.getWorkingDirectory().getAbsolutePath().equals(new File(workDirectory).getAbsolutePath())) {
                    JHelper.copyDir(this.job.getWorkingDirectory(), new File(workDirectory));
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(StartJobPanel.this, resBTmoleX.getString("MESS_ERROR_ON_COPYING_FILE") + e.getMessage());
            }
        } else if (!this.job.getWorkingDirectoryPath().equals(workDirectory)) { //copies mos into the new working directory
            Job.copyMosFiles(this.job, workDirectory);
        }
        // PES scans are forced to internal coordinates. doClick is used so the checkbox listeners
        // fire. The box is disabled only when it had to be ticked here.
        if (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) || TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            if (!this.cbInternal.isSelected()) {
                this.cbInternal.doClick();
                this.cbInternal.setEnabled(false); //should always be internal coordinates!
            }
            this.job = setNewJob(this.job, true, workDirectory, network);
        } else if (this.job.getParentJob() != null) {
            this.job = setNewJob(this.job, false, workDirectory, network);
            // fromOld stays true only for a job that already ran and has no parent. It selects
            // reading keywords from, and writing control relative to, the last selected job's
            // directory.
            fromOld = false;
        } else if (this.job.getStartTime() != 0) { //started
            this.job = setNewJob(this.job, false, workDirectory, network); //create a new job
            fromOld = true;
        } else if ((this.job instanceof ExternRunnable) && !network) {
            projectList.getActProject().getJobList().replaceJob(this.job.getJobID(), ((ExternRunnable) this.job).getJob());
            this.job.setWorkingDirectoryPath(workDirectory);
            this.job.setWorkingDirectory(new File(workDirectory));
        } else {
            this.job.setWorkingDirectoryPath(workDirectory);
            this.job.setWorkingDirectory(new File(workDirectory));
        }
        // Re-read because this.job may be a different job object now. The excited-state settings
        // below go through this reference.
        jobtype = this.job.getJobType();
        this.job.setDefaults(false);
        // Taken only after setDefaults, so every controldata edit below goes to the current job's
        // control data.
        this.controldata = this.job.getControlData();
        // The geo flag computed at the top is applied to the possibly new job's type.
        if (geo) { //geo-opt is yes
            this.job.getJobType().setGeo(true, true);
        } else {
            this.job.getJobType().setGeo(false, true);
        }
        if (this.job.getProjectTitle() == null) {
            this.job.setProjectTitle(projectList.getActProject().getProjectName());
        }
        // The title is the directory name. Without a File, the text after the last separator is
        // used, e.g. "/home/u/proj/job7" gives "job7". Without any separator, lastIndexOf gives -1
        // and the whole path is used.
        if (this.job.getWorkingDirectory() != null) {
            this.controldata.getControlField("title").setContent(this.job.getWorkingDirectory().getName());
        } else if (this.job.getWorkingDirectoryPath() != null) {
            this.controldata.getControlField("title").setContent(this.job.getWorkingDirectoryPath().substring(this.job.getWorkingDirectoryPath().lastIndexOf(File.separator) + 1));
        }
        // Text that is not a number only shows a message. The job keeps its previous CPU count and
        // saving continues.
        try {
            this.job.setNoOfCPU(Integer.parseInt(this.tfNoOfCpu.getText()));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_CPUS"));
        }
        this.job.reset();

        if (geo) { //geo-opt is yes
            /*
             Optimizing the cell is only possible for a periodic system (level = 11)
             with the checkbox selected; weight derivatives are only included for
             levels 11, 2 and 5 with the checkbox selected
             */
            if (this.job.getJobType().getLevel() == 11 && cbOptimizeCellParameters.isSelected()) {
                this.job.getJobType().setOptimizeCell(true);
            } else {
                this.job.getJobType().setOptimizeCell(false);
            }
            if (((this.job.getJobType().getLevel() == 11) || (this.job.getJobType().getLevel() == 2) || (this.job.getJobType().getLevel() == 5))
                    && cbWeightDerivatives.isSelected()) {
                this.job.getJobType().setIncludeWeightDerivatives(true);
            } else {
                this.job.getJobType().setIncludeWeightDerivatives(false);
            }
        } else {
            this.job.getJobType().setOptimizeCell(false);
            this.job.getJobType().setIncludeWeightDerivatives(false);
        }
        if (TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //energy+gradient
            this.job.setBGradient(true);
            this.job.getJobType().setMethod(0, false, 0);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //excitations (VE)
            this.job.getJobType().setMethod(61, false, excitedSelected());
            if (this.pIrrep.isIrrepAllSelected()) {
                jobtype.setExcitedSettings(rbTriplet.isSelected(), TmoleX.getResBString("DEF_VALUE_ALL"), null, null, pIrrep.getSelectedUnit(), pIrrep.getIrrepAllValue(), this.pIrrep.getIrrepExStateList()); //set irrep exstate all excitated and irrep list
            } else {
                jobtype.setExcitedSettings(rbTriplet.isSelected(), null, null, null, pIrrep.getSelectedUnit(), pIrrep.getIrrepAllValue(), this.pIrrep.getIrrepExStateList());
            }
            setCoreData(jobtype.isRi()); //core-option
        } else if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //gradient due to excitation
            this.job.getJobType().setMethod(60, false, excitedSelected());
            this.job.setBGradient(true);
            jobtype.setExcitedSettings(rbTriplet.isSelected(), pIrrep.getSelectedIrrepFromCombo(), pIrrep.getNoOfExStateToFollow(), pIrrep.getNoGradientExStateDensity(), pIrrep.getSelectedUnit(), pIrrep.getNoOfExcitation(), null); //set irrep exstate all excitated and irrep list
            setCoreData(jobtype.isRi()); //core option
        } else if (TmoleX.getResBString("MI_JOB_ITEM_NMR").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //NMR
            this.job.getJobType().setMethod(5, false, 0);
            nmrSelected();
        } else if (TmoleX.getResBString("MI_JOB_ITEM_IR").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //IR, (method with numforce or without)
            if (this.cbNumerically.isSelected()) {
                try {
                    this.job.getJobType().setMethod(24, false, 0);
                    this.job.setBGradient(true);
                    this.job.setNumforceParameter(this.job.getJobType().createNumforceParameter(this.cbGradientCheck.isSelected(), this.cbUseEconomicNotCentral.isSelected(), this.cbRecognizeFrozenCartesian.isSelected(), Float.parseFloat(this.tfDiffIncrement.getText())));
                } catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(StartJobPanel.this, resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_DIFFERENTIATION_INCREMENT"));
                }
            } else {
                this.job.getJobType().setMethod(6, false, 0);
            }
            freqSelected();
        } else if (TmoleX.getResBString("MI_JOB_ITEM_VCD").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //VCD
            this.job.getJobType().setMethod(25, false, 0);
            setCoreData(jobtype.isRi());
        } else if (TmoleX.getResBString("MI_JOB_ITEM_UV_VIS").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { // uv-vis
            this.job.getJobType().setGradient(false);
            this.job.getJobType().setMethod(7, false, excitedSelected()); //uv-vis spectrum
            if (this.pIrrep.isIrrepAllSelected()) {
                jobtype.setExcitedSettings(rbTriplet.isSelected(), TmoleX.getResBString("DEF_VALUE_ALL"), null, null, pIrrep.getSelectedUnit(), pIrrep.getIrrepAllValue(), this.pIrrep.getIrrepExStateList()); //set irrep exstate all excitated and irrep list
            } else {
                jobtype.setExcitedSettings(rbTriplet.isSelected(), null, null, null, pIrrep.getSelectedUnit(), pIrrep.getIrrepAllValue(), this.pIrrep.getIrrepExStateList());
            }
            setCoreData(jobtype.isRi()); //core option
        } else if (TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //static Polar
            this.job.getJobType().setMethod(7, false, polarizabilitySelected(false));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(false);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //static Hyperpolar
            this.job.getJobType().setMethod(7, false, polarizabilitySelected(true));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(false);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_OPTICAL").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //Optical
            this.job.getJobType().setMethod(7, false, polarizabilitySelected(false));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(false);
            // Optical properties need at least one frequency. Without one the method returns
            // before the control file is written.
            if (taFrequencies.getText().isEmpty()) {
                JOptionPane.showMessageDialog(this.pRightPanel, resBTmoleX.getString("MESS_SET_FREQUENCIES"));
                return workDirectory;
            }
        } else if (TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //Dynamic Hyperpolar
            this.job.getJobType().setMethod(7, false, polarizabilitySelected(true));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(false);
            if (taFrequencies.getText().isEmpty()) {
                JOptionPane.showMessageDialog(this.pRightPanel, resBTmoleX.getString("MESS_SET_FREQUENCIES"));
                return workDirectory;
            }
        } else if (TmoleX.getResBString("MI_JOB_ITEM_RAMAN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //Raman
            this.job.getJobType().setMethod(7, false, polarizabilitySelected(false));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(true);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_MULLIKEN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Mulliken analysis
            propertiesSelected(11);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_PABOON").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type PABOON analysis
            propertiesSelected(12);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_WIBERG").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Wiberg bond-index
            propertiesSelected(13);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_LOEWDIN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Loewdin population
            propertiesSelected(14);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_NBO").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type NBO
            propertiesSelected(15);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_MOMENTS").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Moments
            propertiesSelected(16);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type ESP
            propertiesSelected(21);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT_KOLLMAN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Kollman ESP
            propertiesSelected(22);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_EPN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type EPN
            propertiesSelected(23);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Plot Orbitals
            // An invalid orbital range is reset to "0" for both bounds instead of stopping the
            // save.
            if (!this.pPlotOrbitals.checkValues()) {
                this.pPlotOrbitals.setPlotHomoFrom("0");
                this.pPlotOrbitals.setPlotLumoTo("0");
            }
            propertiesSelected(26);
            this.job.getJobType().setSelectedOrbitalHomo(this.pPlotOrbitals.getPlotHomoFrom());
            this.job.getJobType().setSelectedOrbitalLumo(this.pPlotOrbitals.getplotLumoTo());
        } else if (TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            dosSelected();
        } else if (TmoleX.getResBString("MI_JOB_ITEM_FUKUI").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            fukuiSelected();
        } else {
            // Reached only when no item above matched. The first matching check wins, so an item
            // text may appear in only one branch.
            if (TmoleX.getResBString("MI_JOB_TYPE_GEOMETRY_OPTIMIZATION").equals(this.lblChosenJobType.getJobTypeItemValue().getHeader())
                    || (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) && rbRelaxedScan.isSelected())
                    || (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) && rbRelaxedScan.isSelected())) {
                if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())
                        || TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //geo-opt for excited states
                    this.job.getJobType().setMethod(7, false, excitedGeoSelected());
                    this.job.getJobType().setExcitedSettings(rbTriplet.isSelected(), pIrrep.getSelectedIrrepFromCombo(), pIrrep.getNoOfExStateToFollow(), null, (String) pIrrep.getUnit().getSelectedItem(), pIrrep.getNoOfExcitation(), null); //set irrep exstate all excitated and irrep list
                } else {
                    this.job.getJobType().setMethod(10, false, geooptSelected()); //just geo-opt for ground-state
                }
                setCoreData();
            } else if (TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
                this.job.getJobType().setMethod(8, false, 0); //local optimization
                transStateSelected();
                setCoreData();
            } else if (TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
                this.job.getJobType().setMethod(30, false, 0); // reaction path scan
                woelflingSelected();
                setCoreData();
            } else if (TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
                // A ground-state energy for a periodic system switches on riper with lenonly.
                // Otherwise lenonly is removed, and riper is switched off only if it has no other
                // sub-options or content.
                if (this.job.getJobType().getLevel() == 11 && this.controldata.getControlField("periodic").isActive()) { //periodic: riper with lenonly
                    this.controldata.getControlField("riper").setActive(true);
                    this.controldata.getControlField("riper").setSubOption("lenonly", "on");
                } else {
                    this.controldata.getControlField("riper").deleteSubOption("lenonly");
                    if (!this.controldata.getControlField("riper").hasSuboptions() //removing only if we don't need it!
                            && this.controldata.getControlField("riper").getContent().isEmpty()) {
                        this.controldata.getControlField("riper").setActive(false);
                    }
                }
                setCoreData();
                this.job.getJobType().setMethod(0, false, 0); //energy (ground-state)
            } else {
                this.job.getJobType().setMethod(0, false, 0); //energy (ground-state)
                setCoreData();
            }
        }
        // Runs for every geo job type. The cycle, energy and gradient fields must hold integers;
        // surrounding whitespace is trimmed.
        if (this.job.getJobType().isGeo()) {
            String parameter = this.job.getJobType().createParameter(Integer.parseInt(this.tfNoCycles.getText().trim()), Integer.parseInt(this.tfEnergy.getText().trim()), Integer.parseInt(this.tfGradient.getText().trim()));
            this.job.setParameter(parameter);
        }

        // A non-periodic level switches off all periodic control fields, whatever the molecule
        // held before.
        if (this.job.getJobType().getLevel() != 11) { //non-periodic
            this.controldata.getControlField("periodic").setActive(false);
            this.controldata.getControlField("riper").setActive(false);
            this.controldata.getControlField("cell").setActive(false);
            this.controldata.getControlField("kpoints").setActive(false);
        } else {
            this.controldata.getControlKeywords().cleanSubOptionsForRiper();
        }
        try {
            // Keywords come from the last selected job's directory only when continuing a finished
            // job and that job is not a multiple-template job. The File is tried first, then the
            // stored path if it exists, else none.
            if ((fromOld) && (projectList.getActProject().getJobList().getLastSelectedJob() != null) && (!(projectList.getActProject().getJobList().getLastSelectedJob() instanceof MultipleTemplateJob))) { //from old job
                if (projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectory() != null) { //from old ...
                    this.job.getJobType().resetKeywords(geo, projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectory());
                } else if (new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()).exists()) {
                    this.job.getJobType().resetKeywords(geo, new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()));
                } else {
                    this.job.getJobType().resetKeywords(geo, null);
                }
            } else {
                this.job.getJobType().resetKeywords(geo, null);
            }
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(StartJobPanel.this, resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_READING_MOS"));
        }
        // Level 1 gets extra settings after the keywords were reset.
        if (jobtype.getLevel() == 1) {
            hartreeFockSelected();
        }
        // The same lenonly cleanup as in the ground-state branch, applied to every other job item.
        // This keeps a lenonly setting carried over from an earlier job out of the control file.
        if (!TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            this.controldata.getControlField("riper").deleteSubOption("lenonly");
            if (!this.controldata.getControlField("riper").hasSuboptions() //removing only if we don't need it!
                    && this.controldata.getControlField("riper").getContent().isEmpty()) {
                this.controldata.getControlField("riper").setActive(false);
            }
        }
        this.job.getJobType().setSymmetrie(this.molecule.getPointGroup().getSfSymbol()); //set pointgroup in jobtype
        this.job.getJobType().setBasis(this.molecule.getOneBasis()); //set basis-name in jobtype
        this.job.getJobType().setCharge(this.molecule.getCharge()); //set charge in jobtype

        if (this.job.getJobType().getLevel() == 2 || this.job.getJobType().getLevel() == 5 || this.job.getJobType().getLevel() == 11) {
            this.job.getJobType().setFunctional(this.controldata.getControlField("dft").getSubOption("functional").getContent());
        }
        // The subtitle is built after symmetry, basis, charge and functional were set, so it
        // reflects them. Moving it earlier would write stale values.
        this.controldata.getControlField("subtitle").setContent(this.job.getJobType().toString());
        if (this.cbDeleteFiles.isSelected()) {
            this.job.setDeleteFiles(true);
        } else {
            this.job.setDeleteFiles(false);
        }
        //name the COSMO output file after the job directory
        if (this.controldata.getControlField("cosmo").isActive() && this.controldata.getControlField("cosmo_atoms").isActive() && this.job.getWorkingDirectory() != null) {
            String fn = this.controldata.getControlField("cosmo_out").getFileName();
            // The file name must contain a dot. Only the part before the last dot is compared. For
            // example, "job_notRun.cosmo" in directory "job5" becomes "job5.cosmo".
            if (fn.substring(0, fn.lastIndexOf(".")).equals(Template.FN_OLD_COSMO_DEFAULT)) {
                this.controldata.getControlField("cosmo_out").setFileName(this.job.getWorkingDirectory().getName() + fn.substring(fn.lastIndexOf(".")));
            } else if (fn.substring(0, fn.lastIndexOf(".")).indexOf("job_notRun") != -1) {
                this.controldata.getControlField("cosmo_out").setFileName(this.job.getWorkingDirectory().getName() + fn.substring(fn.lastIndexOf(".")));
            }
        }
        File file = new File(workDirectory + File.separator + TmoleXRessources.getControlFileName());
        try {
            // A multiple-template job gets no control file here. Its files came from the directory
            // copy above.
            if (!(this.job instanceof MultipleTemplateJob)) {
                // When continuing a finished job, the control file is written against the last
                // selected job's directory. The final argument is true only for a geo run with
                // internal coordinates that is not a scan.
                if ((fromOld) && (projectList.getActProject().getJobList().getLastSelectedJob() != null)) {
                    if (geo && this.cbInternal.isSelected() && (this.job instanceof ScanJob)) {
                        this.controldata.writeControl(file, false, new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()), "", false);
                    } else if (geo && this.cbInternal.isSelected()) {
                        this.controldata.writeControl(file, false, new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()), "", true);
                    } else { //we either have Cartesian coordinates or this is not a geo-opt
                        if (this.cbInternal.isSelected()) {
                            this.cbInternal.doClick();
                        }
                        this.controldata.writeControl(file, false, new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()), "", false);
                    }
                } else {
                    if (geo && this.cbInternal.isSelected() && (this.job instanceof ScanJob)) {
                        this.controldata.writeControl(file, true, null, "", true);
                    } else if (geo && this.cbInternal.isSelected()) {
                        this.controldata.writeControl(file, true, null, "", true);
                    } else { //we either have Cartesian coordinates or this is not a geo-opt
                        // Same as above: the checkbox is unticked so it matches the Cartesian
                        // control file.
                        if (this.cbInternal.isSelected()) {
                            this.cbInternal.doClick();
                        }
                        this.controldata.writeControl(file, true, null, "", false);
                    }
                }
            }
        } catch (Exception e) {
            // Only the "no internal coordinates" error is tolerated, and the job is still saved
            // after it. Any other exception, or one with a null message, returns before the
            // temporary flag is cleared and before the old directory is deleted.
            if ((e.getMessage() == null) || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                JOptionPane.showMessageDialog(StartJobPanel.this, e.getMessage());
                return workDirectory; //a new job, which is not saved
            } else if (!(this.job instanceof ScanJob) && !(this.job instanceof ExternRunnable)) {
                // The message is skipped for scan jobs and external runnables. The save still
                // proceeds in every case.
                JOptionPane.showMessageDialog(StartJobPanel.this, TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
            }
        }
        // Reached only after a successful write or the tolerated error. From here the job counts
        // as saved.
        this.job.setIsTemporarily(false);
        // The flag is cleared at the start of every call, so only a replacement made during this
        // call closes the old id.
        if (removeOldJobIdFromList) {
            projectList.getActProject().getJobList().closeJob(oldJobId);
        }
        // Deletion comes last so the mos and template files were already copied out of this
        // directory.
        if (!"".equals(dirToDelete)) {
            this.projectHandler.deleteDirRecursive(new File(dirToDelete), false);
        }
        // Method 30 is the reaction path scan set above. Any previous scan movie of the active job
        // is cleared.
        if (this.job.getJobType().getMethod() == 30) { //reaction path scan
            projectList.getActJob().setScanMovie(null);
        }
        this.changeRunProperties = true;
        return workDirectory;
    }
}
