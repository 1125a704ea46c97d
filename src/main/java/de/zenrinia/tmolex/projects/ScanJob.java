/*
 * Runs a constraint scan as a series of child jobs, one for each prepared scan structure, each in
 * its own scan_ subfolder of this job's working directory. saveDirectly gets the structures from
 * the editor bridge, creates the children in aJobList, fills values and strInterne, and writes a
 * shell start-job script that loops over the scan_ folders. startJob starts either several
 * children at once (direct mode with more than one CPU) or only the child at actJobId. Each
 * finishing child calls back into fileChanged, which in sequential mode builds the next step from
 * the previous step's control data and orbitals before starting it. actJobId is the shared cursor
 * through aJobList, and the scan counts as finished once every child has a nonzero stop time.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.event.OutEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Scan over constraints: every scan step is calculated as a single job in its own scan_ directory.
 */
public class ScanJob extends MultipleJob {

    /**
     * strInterne and job are transient, so after Java deserialization they are null; getSimpleCopy
     * and fileChanged test job for null for that reason.
     */
    private static final long serialVersionUID = 33L;

    //boolean, if the scan is unrelaxed or not
    protected boolean unrelaxed;
    
    //All individual jobs
    protected JobListe jobList;

    //Values of the scanned coordinate
    protected double[] values;

    //internal coordinates of the scan for intdef
    protected transient String strInterne;

    //Number of constraints
    protected int noConstraints;

    //Base job, from which e.g. the jobtype is taken
    protected transient Job job;

    //Prepared scan structures
    protected ScanStructure[] scanstructures;

    /**
     * Leaves every field at its Java default, so job, values and scanstructures stay null until
     * set; getValue and getFixedValue then return NaN.
     */
    public ScanJob() {
    }

    /**
     * ScanJob Constructor
     *
     * @param unrelaxed true, if scan is performed unrelaxed else relaxed
     * @param directly true, if all scan folders are prepared in advance,
     * otherwise each folder is prepared after the preceding job has finished
     * @param job base job, which is used for the determination of the scan
     */
    public ScanJob(boolean unrelaxed, boolean directly, Job job) {
        // directly is an inherited field. A null job throws a NullPointerException on the last
        // line, because its type is read at once.
        this.directly = directly;
        this.unrelaxed = unrelaxed;
        this.job = job;
        this.jobType = job.getJobType().clone();
    }

    @Override
    public ScanJob getSimpleCopy() {
        // Without a base job, for example after deserialization or the no-arg constructor, a new
        // Job pointed at this scan's working directory takes its place. readControl then loads
        // that directory's control data before the copy is built.
        Job ajob;
        if (job != null) {
            ajob = job.getSimpleCopy();
        } else {
            ajob = new Job();
            ajob.setWorkingDirectory(this.getWorkingDirectory());
            ajob.setWorkingDirectoryPath(this.getWorkingDirectoryPath());
        }
        ajob.readControl();
        ScanJob copiedJob = new ScanJob(this.unrelaxed, this.directly, ajob);
        this.copySimpleSettingsTo(copiedJob);
        copiedJob.setNoConstraints(this.noConstraints);
        // values is cloned, but scanstructures below is assigned by reference, so both copies
        // share the same structure objects.
        copiedJob.values = values != null ? values.clone() : null;
        copiedJob.strInterne = this.strInterne;
        copiedJob.scanstructures = this.scanstructures;
        //copy JobList for the control view
        this.copyJobListTo(copiedJob);
        return copiedJob;
    }

    @Override
    public void readAllSettings(File newJobDirectory) {
        // newJobDirectory is not used; the settings are reloaded only through refreshJob.
        refreshJob();
    }

    /**
     * Returns the scanned value of step scanID. In sequential mode saveDirectly fills only
     * values[0], and fileChanged fills each later entry when it prepares that step, so those
     * entries stay 0.0 until then. Before values exists the result is NaN, and an index outside
     * 0..steps-1 throws.
     */
    public double getValue(int scanID) {
        if (values != null) {
            return values[scanID];
        }
        return Double.NaN;
    }

    /**
     * Prefers the fixed value of one constraint, given by its position, from the prepared scan
     * structures. Without them it falls back to values[scanID] and ignores the constraints
     * argument; with neither it returns NaN.
     */
    public double getFixedValue(int scanID, int constraints) {
        if (scanstructures != null) {
            return scanstructures[scanID].fixedValues[constraints];
        } else if (values != null) {
            return values[scanID];
        }
        return Double.NaN;
    }

    public String getStrInterne() {
        return strInterne;
    }

    public boolean isUnrelaxed() {
        return unrelaxed;
    }

    public void setUnrelaxed(boolean unrelaxed) {
        this.unrelaxed = unrelaxed;
    }

    /**
     * A value of 0 is read as "not set", and getNoConstraints then derives the count from intdef.
     */
    public void setNoConstraints(int noConstraints) {
        this.noConstraints = noConstraints;
    }
    
     /**
     * Returns the number of constraints defined as scan in intdef
     *
     * @return number constraints defined as scan
     */
    public int getNoConstraints() {
        // Because zero means unknown, a stored count of 0 is recomputed through
        // getNoConstraintsFromIntdef on every call instead of being cached.
        if(noConstraints == 0){
            return getNoConstraintsFromIntdef();
        }else
            return noConstraints;
    }
    
     /**
     * Returns the number of constraints defined as scan
     *
     * @return number of scans
     */
    public int getNoOfConstraintScans() {
        // Counts the constraints flagged as scan, taken from the base job's molecule when a base
        // job exists and otherwise from this job's own control data. It returns 0 when neither is
        // available. Example: constraints flagged [scan, fixed, scan] give 2.
        int noOfScans = 0;
        if (getJob_2() != null) {
            for (int i = 0; i < getJob_2().getControlData().getMolecule().getConstraintCount(); i++) {
                if (getJob_2().getControlData().getMolecule().getConstraint(i).isScan()) {
                    noOfScans++;
                }
            }
        } else if (getControlData() != null && getControlData().getMolecule() != null) {
            for (int i = 0; i < getControlData().getMolecule().getConstraintCount(); i++) {
                if (getControlData().getMolecule().getConstraint(i).isScan()) {
                    noOfScans++;
                }
            }
        }
        return noOfScans;
    }
    
    /**
     * Returns the transient base job, which is null after deserialization or after the no-arg
     * constructor.
     */
    public Job getJob_2() {
        return job;
    }

    /**
     * Runs all ScanJobs.
     */
    @Override
    public boolean startJob() throws Exception {
        // Any exception thrown during checking, saving or starting is logged as a warning and
        // reported as false.
        try {
            //check sizes in demo version
            if (TmoleXRessources.isIsDemo()) {
                int countAtoms = controldata.getMolecule().getAtoms().size();
                if ((countAtoms > 12 && countAtoms < 50) || (countAtoms > 60 && countAtoms < 110) || countAtoms > 120) {
                    JOptionPane.showMessageDialog(null, "This is a TURBOMOLE-Demo Version. \n Only structures with 1-12, 50-60, and 110-120 atoms \n can be calculated with the DEMO version!");
                    return false;
                }
            }

            //Show Warning, if binaries are not found, and no ExternRunnable is used
            if (!binariesDetected && !(this instanceof ExternRunnable)) {
                JOptionPane.showMessageDialog(null, "The client version of TmoleX does not contain the full TURBOMOLE version \n for your local machine! \n Please run jobs on remote systems only or upgrade TmoleX client to the \n full TmoleX version.");
                return false;
            }

            //Restart the job instead of calculate a new job, if the job should be restarted
            if (isIsRestart()) {
                restartJob();
                return true;
            }

            // saveDirectly prepares the scan folders and resets actJobId to 0. A false result
            // stops here, before the start time is set or any event is fired.
            if (!saveDirectly()) {
                return false;
            }

            //Set Startime
            setStartTime(System.currentTimeMillis());
            // JOB_START is fired only after the start time is recorded, so listeners can already
            // read it.
            fireProjectEvent(this, CbProjectEvent.JOB_START);

            //in direct mode with more than one CPU, several jobs are started at once
            if (getNoOfCPU() != 1 && directly) {

                // Tries to fill getNoOfCPU slots starting at actJobId. An unstartable child
                // decrements i so it uses up no slot, while actJobId still advances to the next
                // child. The last increment is skipped. Example: 4 CPUs and 10 startable children
                // start children 0-3, and actJobId ends at 3, not 4.
                for (int i = 0; i < getNoOfCPU(); i++) {
                    // The bounds check lets the loop end quietly when there are fewer children
                    // left than CPU slots.
                    if(actJobId < aJobList.size()) {
                        if (aJobList.getJob(actJobId).isStartable()) {
                            // Without a second executable the child runs exe alone; otherwise
                            // firstRun is set and both executables run through startDouble.
                            if (exe2 == null) {
                                aJobList.getJob(actJobId).startSingle(exe);
                            } else {
                                aJobList.getJob(actJobId).firstRun = true;
                                aJobList.getJob(actJobId).startDouble(exe, exe2);
                            }
                        } else {
                            i--;
                        }
                        //do not increment after the last started job, so that actJobId stays on it
                        if (i < getNoOfCPU() - 1) {
                            actJobId++;
                        }
                    }
                }
                //all jobs accomplished
                boolean allReady = true;
                // allReady stays true only when every child already has a nonzero stop time. This
                // is the case, for example, when saveDirectly marked them all as failed.
                for (int i = 0; i < aJobList.size(); i++) {
                    if (aJobList.getJob(i).getStopTime() == 0) {
                        allReady = false;
                    }
                }
                //fire event
                if (allReady) {
                    // Hands the child at actJobId to fileChanged, the same callback that finished
                    // children use, so the completion path runs even though nothing was started.
                    fileChanged(new OutEvent(aJobList.getJob(actJobId), OutEvent.OUT_CHANGED));
                }

            }
            //typical way to calculate the jobs
            else if (aJobList.getJob(actJobId).isStartable()) {
                // Sequential path: only the child at actJobId, which is 0 after saveDirectly, is
                // started here. Its CPU count is set only when above 1, and fileChanged starts the
                // following steps one by one.
                if (getNoOfCPU() > 1) {
                    aJobList.getJob(actJobId).setNoOfCPU(getNoOfCPU());
                }
                if (exe2 == null) {
                    aJobList.getJob(actJobId).startSingle(exe);
                } else {
                    aJobList.getJob(actJobId).firstRun = true;
                    aJobList.getJob(actJobId).startDouble(exe, exe2);
                }
            } else {
                // An unstartable first child goes straight to fileChanged, which treats it as
                // finished and moves on to the next step.
                fileChanged(new OutEvent(aJobList.getJob(actJobId), OutEvent.OUT_CHANGED));
            }

        } catch (Exception e) {
            CbLog.getErrorLogger().log(java.util.logging.Level.WARNING, e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Saves all necessary files for the ScanJob In directly mode all files are
     * saved
     *
     * @throws Exception
     */
    @Override
    public boolean saveDirectly() throws Exception {
        boolean allOk = true;
        // While the loop below runs, actJobId is the index of the child being created. Afterwards
        // it is rewound to 0 for startJob.
        actJobId = 0;

        // Relaxed scans run jobex with getParameter(). Unrelaxed scans take their executables from
        // setExecutables, but for periodic DFT on a remote machine they are refused when the
        // reported version parses to 7.0 or lower. A version that does not parse (null) is let
        // through.
        if (!unrelaxed) {
            exe = "jobex";
        } else {
            if (this instanceof ExternRunnable && getJobType().getLevel() == JobType.DFT_PERIODIC) {
                Double tmVersion = JHelper.getDoubleFromString(((ExternRunnable) this).getMachine().getTurbomoleVersion());
                if (tmVersion != null && (tmVersion == 0.0 || tmVersion <= 7.0)) {
                    JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_TURBOMOLE_VERSION_TOO_OLD"));
                    return false;
                }
            }
            setExecutables();
        }

        try {
            // The scan structures must be taken from the editor before it is detached. After that
            // the editor molecule is cleaned, its listeners are removed, the base molecule is
            // reset and the editor is unregistered for the base job. Any failure is logged and
            // saveDirectly returns false.
            scanstructures = COSMObuildBridge.getTmoleXEditor(job, null).createScanStructures();
            COSMObuildBridge.getTmoleXEditor(job, null).getMoleculeFromEditor().clean();
            COSMObuildBridge.getTmoleXEditor(job, null).removeAllListener();
            this.job.getControlData().getMolecule().resetToTmoleXMolecule();
            COSMObuildBridge.removeTmoleXEditorForJob(job);
        } catch (Exception e) {
            CbLog.getErrorLogger().log(java.util.logging.Level.WARNING, e.getMessage(), e);
            return false;
        }

        // steps is the number of prepared structures, and one child job is created for each.
        int steps = scanstructures.length;
        if (steps < 1) {
            JOptionPane.showMessageDialog(null, "No constraint has been marked for scan!\nPlease select bond(s) in the builder\nand click on one of the \"Scan/Freeze\"buttons");
            return false;
        }

        // values is sized to steps. Entries for steps that are not fully prepared in this loop
        // keep 0.0 until fileChanged sets them.
        values = new double[steps];
        // Collects one line for each child whose control file could not be written because
        // internal coordinates were missing. The lines are shown together in one dialog after the
        // loop.
        StringBuilder errorMessage = new StringBuilder();

        for (int i = 0; i < steps; i++) {
            File workDir;

            // The folder name is scan_ plus i formatted by decimalFormat. The mkdir result is
            // ignored, so an existing folder is reused. The start-job script visits the folders in
            // the shell glob's sorted name order.
            workDir = new File(getWorkingDirectoryPath() + File.separator + "scan_" + decimalFormat.format(i));
            workDir.mkdir();
            Job actJob = new Job(workDir);
            // Each child is kept (not temporary), points back to this scan as its parent and
            // inherits the project title.
            actJob.setIsTemporarily(false);
            actJob.setParentJob(this);
            actJob.setProjectTitle(getProjectTitle());
            // addJob's return value replaces actJob, so all later steps work on the instance the
            // list actually holds.
            actJob = (Job) aJobList.addJob(actJobId, actJob);

            // Only the first child, or every child in direct mode, is fully prepared here. In
            // sequential mode the later children receive only executables and CPU count now;
            // fileChanged prepares each of them from the preceding step's results.
            if (actJobId == 0 || directly) {
                // The parent's control file is the starting point for every child prepared here.
                actJob.controldata.readControl(new File(getWorkingDirectory() + File.separator + "control"));
                actJob.setJobType(getJobType());
                if (!unrelaxed) {
                    // Parameters are copied only for relaxed scans, matching the start-job script,
                    // which passes getParameter() only to jobex.
                    actJob.setParameter(getParameter());
                }
                // values[i] is the fixed value at position idConstraints of step i. Example:
                // idConstraints 1 and fixedValues {1.2, 109.5} give values[i] = 109.5.
                values[i] = scanstructures[i].fixedValues[scanstructures[i].idConstraints];

                // The step's coordinates and intdef replace the copied ones. intdef and redundant
                // are switched on so that the written control file includes them.
                actJob.getControlData().setCoords(scanstructures[i].strCoord);
                actJob.getControlData().getControlField("intdef").setContent(scanstructures[i].strIntDef);
                actJob.getControlData().getControlField("intdef").setActive(true);
                actJob.getControlData().getControlField("redundant").setActive(true);

                //Set the bond status for the atoms of the constraints
                for (int iConst = 0; iConst < job.getControlData().getMolecule().getConstraintCount(); iConst++) {
                    if ("stre".equalsIgnoreCase(job.getControlData().getMolecule().getConstraint(iConst).getKind()) && job.getControlData().getMolecule().getConstraint(iConst).getAtomIds().length == 2) {
                        if (actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1) != null) {
                            actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1).setStatus(2);
                        } else {
                            actJob.getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, BasicBond.BOND_USER_ADDED);
                        }
                    } else if ("bend".equalsIgnoreCase(job.getControlData().getMolecule().getConstraint(iConst).getKind()) && job.getControlData().getMolecule().getConstraint(iConst).getAtomIds().length == 3) {
                        if (actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1) != null) {
                            actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1).setStatus(2);
                        } else {
                            actJob.getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, BasicBond.BOND_USER_ADDED);
                        }
                        if (actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1) != null) {
                            actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1).setStatus(2);
                        } else {
                            actJob.getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, BasicBond.BOND_USER_ADDED);
                        }

                    } else if ("tors".equalsIgnoreCase(job.getControlData().getMolecule().getConstraint(iConst).getKind()) && job.getControlData().getMolecule().getConstraint(iConst).getAtomIds().length == 4) {
                        if (actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1) != null) {
                            actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1).setStatus(2);
                        } else {
                            actJob.getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, BasicBond.BOND_USER_ADDED);
                        }
                        if (actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1) != null) {
                            actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1).setStatus(2);
                        } else {
                            actJob.getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, BasicBond.BOND_USER_ADDED);
                        }
                        if (actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[3] - 1) != null) {
                            actJob.getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[3] - 1).setStatus(2);
                        } else {
                            actJob.getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[3] - 1, BasicBond.BOND_USER_ADDED);
                        }
                    }
                }

                // After the loop strInterne holds the intdef of the last fully prepared step.
                strInterne = scanstructures[i].strIntDef;

                // copy the default MOS for all calculations
                try {
                    // An occupation of 2 copies the parent's single mos file; any other value
                    // copies alpha and beta. If a copy fails, both paths are shown and
                    // saveDirectly returns false, leaving the children created so far in the list.
                    if (actJob.getControlData().getMolecule().getMOList().getOccupation() == 2) {
                        JHelper.copyFile(new File(getWorkingDirectoryPath() + File.separator + "mos"), new File(workDir + File.separator + "mos"));
                    } else {  //unrestricted
                        JHelper.copyFile(new File(getWorkingDirectoryPath() + File.separator + "alpha"), new File(workDir + File.separator + "alpha"));
                        JHelper.copyFile(new File(getWorkingDirectoryPath() + File.separator + "beta"), new File(workDir + File.separator + "beta"));
                    }
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(java.util.logging.Level.WARNING, e.getMessage(), e);
                    JOptionPane.showMessageDialog(null, "Error in copying mos files \nfrom: " + getWorkingDirectoryPath() + "\nto:   " + workDir);
                    return false;
                }

                //all files are written/copied
                actJob.setWorkingDirectory(workDir);
                actJob.setWorkingDirectoryPath(workDir.getPath());
                File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                try {
                    // On success the control file is written into the child's folder with the
                    // parent folder as reference and this step's intdef, and the child becomes
                    // startable.
                    actJob.getControlData().writeControl(file, true, new File(getWorkingDirectoryPath()), "", true, true, scanstructures[i].strIntDef);
                    actJob.setStartable(true);
                } catch (Exception e) {
                    // Only the no-internal-coordinates message is tolerated. The child is given a
                    // run error and start and stop times one millisecond apart, so its nonzero
                    // stop time counts as done in the all-ready checks, and the loop continues.
                    // Any other failure, including a null message, returns false.
                    if (e.getMessage() == null || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                        return false;
                    } else {
                        actJob.setStartable(false);
                    }
                    actJob.setStartable(false);
                    actJob.setStartTime(System.currentTimeMillis());
                    actJob.setStopTime(System.currentTimeMillis() + 1);
                    actJob.setRunError(true);

                    errorMessage.append(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS")).append(":").append(actJob).append("\n");
                }
                // Job is prepared
                actJob.setDefaults(false);
            } else if (getNoOfCPU() > 1) {
                // In sequential mode the children after the first receive only the CPU count here,
                // and only when it is above 1.
                aJobList.getJob(actJobId).setNoOfCPU(getNoOfCPU());
            }

            // Every child gets both executables, whether it was fully prepared or not, so
            // fileChanged can start it later without looking them up again.
            aJobList.getJob(actJobId).setExe(exe);
            aJobList.getJob(actJobId).setExe2(exe2);

            actJobId++;
        }
        //determine the number of coordinates to use
        noConstraints = scanstructures[steps - 1].idConstraints + 1;
        // noConstraints was just set to the last structure's idConstraints plus one; for example,
        // idConstraints 2 gives 3. actJobId returns to 0 so that startJob begins with the first
        // child.
        actJobId = 0;
        // The dialog appears only when at least one failure line was appended.
        if (errorMessage.toString().length() > 1) {
            JOptionPane.showMessageDialog(null, errorMessage.toString());
        }
        // Writes the start-job script and the job list file; an IOException from either goes to
        // the caller.
        saveStartJobFile(getExe());
        saveJobListFile();
        return allOk;
    }

    //save start-job-file for calculations
    @Override
    public void saveStartJobFile(String executable) throws IOException {
        // Builds a POSIX shell script. It first tries an unlimited stack size, then 1048576, and
        // prints a warning with the current limit if both fail.
        StringBuilder buf = new StringBuilder();
        String line = "\n";
        buf.append("#!/bin/sh").append(line);
        buf.append("ulimit -s unlimited > /dev/null 2>&1").append(line);
        buf.append("if [ $? -ne 0 ]; then").append(line);
        buf.append("ulimit -s 1048576 > /dev/null 2>&1").append(line);
        buf.append("if [ $? -ne 0 ]; then").append(line);
        buf.append("echo \"WARNING: Could not set stack size!\"").append(line);
        buf.append("echo \"         Some jobs might fail to run, please check size limit.\"").append(line);
        buf.append("echo \"         Output of ulimit -s is:\"").append(line);
        buf.append("ulimit -s").append(line);
        buf.append("fi").append(line);
        buf.append("fi").append(line);

        // With more than one CPU the script exports SMP parallel settings with the CPU count and
        // puts the architecture-specific bin folder first on PATH.
        if (getNoOfCPU() > 1) {
            buf.append("export PARA_ARCH=SMP" + line);
            buf.append("export PARNODES=" + getNoOfCPU() + line);
            buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
        }
        buf.append("export PERL_BADLANG=0").append(line);

        // Loops over every scan_* folder, entering each one and returning with cd - before the
        // next iteration.
        buf.append("for i in scan_* ").append(line);
        buf.append("do").append(line);
        buf.append("cd $i").append(line);

        // ls leaves $? nonzero when GEO_OPT_CONVERGED is absent, so the executables run only in
        // folders without that file. Rerunning the script therefore skips folders that already
        // contain it.
        buf.append("ls GEO_OPT_CONVERGED 2>/dev/null").append(line);
        buf.append("if [ `echo $?` -ne 0 ]; then").append(line);
        // jobex gets getParameter() on its command line. Any other executable sends its output to
        // a file named after itself, followed by exe2, exe3 and exe4 in that order when set.
        // Example: exe "p1" and exe2 "p2" give "p1 >p1.out" then "p2 >p2.out".
        if ("jobex".equals(executable)) {
            buf.append(executable).append(" ").append(getParameter()).append(line);
        } else {
            buf.append(executable).append(" >").append(executable).append(".out").append(line);
            if (exe2 != null) {
                buf.append(exe2).append(" >").append(exe2).append(".out").append(line);
            }
            if (exe3 != null) {
                buf.append(exe3).append(" >").append(exe3).append(".out").append(line);
            }
            if (exe4 != null) {
                buf.append(exe4).append(" >").append(exe4).append(".out").append(line);
            }
        }
        buf.append("fi").append(line);
        buf.append("cd -").append(line);
        buf.append("done").append(line);
        buf.append(line);

        //saves the start-job-file
        File startJobFile = new File(getWorkingDirectory().getPath() + File.separator + "start-job");
        // FileWriter replaces any existing start-job file.
        FileWriter bw = new FileWriter(startJobFile);
        bw.write(buf.toString());
        bw.close();
        // The executable bit is set so that the script can be launched directly.
        startJobFile.setExecutable(true);
    }

    /**
     * Job has calculated, so that the OutEvent reacts to the ready job
     *
     * @param oe ready job
     */
    @Override
    public void fileChanged(OutEvent oe) {
        // idJobReady is the finished child's position in the list. It can differ from actJobId
        // when several children run at once in direct mode.
        int idJobReady = aJobList.indexOf((Job) oe.getSource());
        try {
            //stop all timerthreads
            if (aJobList.getJob(idJobReady).getTimerthread() != null) {
                aJobList.getJob(idJobReady).getTimerthread().cancel();
                aJobList.getJob(idJobReady).getTimerthread().purge();
            }
            if (aJobList.getJob(idJobReady).getTimerthread1() != null) {
                aJobList.getJob(idJobReady).getTimerthread1().cancel();
                aJobList.getJob(idJobReady).getTimerthread1().purge();
            }
            if (aJobList.getJob(idJobReady).timerthread2 != null) {
                aJobList.getJob(idJobReady).timerthread2.cancel();
                aJobList.getJob(idJobReady).timerthread2.purge();
            }

            // A killed child gets a stop time taken from a start time; a normally finished child
            // is stamped with the current time.
            if (aJobList.getJob(idJobReady).isKilled()) {
                //this job is killed
                aJobList.getJob(idJobReady).setStopTime(aJobList.getJob(actJobId).getStartTime());
            } else {
                //normal way
                aJobList.getJob(idJobReady).setStopTime(System.currentTimeMillis());
            }

            // For a child that was not killed, its control file is read back to record convergence
            // and, if deleteFiles is set, to remove scratch files; then the next step is chosen.
            if (!aJobList.getJob(idJobReady).isKilled()) {
                // Missing control data is created, and a working directory that no longer exists
                // is rebuilt from the stored path before the control file is looked up.
                if (aJobList.getJob(idJobReady).controldata == null) {
                    aJobList.getJob(idJobReady).controldata = new ControlData();
                }
                if (!aJobList.getJob(idJobReady).getWorkingDirectory().exists()) {
                    aJobList.getJob(idJobReady).setWorkingDirectory(new File(aJobList.getJob(idJobReady).getWorkingDirectoryPath()));
                }
                if (new File(aJobList.getJob(idJobReady).getWorkingDirectory() + File.separator + "control").exists()) {
                    //read control data of run
                    aJobList.getJob(idJobReady).controldata.readControl(new File(aJobList.getJob(idJobReady).getWorkingDirectory() + File.separator + "control"), true, true, false);
                    aJobList.getJob(idJobReady).setMosConverged(aJobList.getJob(idJobReady).checkSPConvergence());
                    if (deleteFiles) {
                        aJobList.getJob(idJobReady).deleteScratchFiles();
                    }
                }
                //prepare the next job
                if (actJobId < aJobList.size() - 1 && !aJobList.getJob(actJobId).isRestarted()) {
                    actJobId++;	// increment the number of the active Job
                    // In sequential mode the next child is built from the preceding child's
                    // results. Its control data is read from the previous folder, and the
                    // carried-over hessapprox and optinfo entries are switched off so they are not
                    // written for this step.
                    if (!directly) {
                        if (aJobList.getJob(actJobId).controldata == null) {
                            aJobList.getJob(actJobId).setControlData(new ControlData());
                        }
                        //read the control file of the preceding job
                        aJobList.getJob(actJobId).controldata.readControl(new File(aJobList.getJob(actJobId-1).getWorkingDirectory() + File.separator + "control"), true, false, false);

                        aJobList.getJob(actJobId).controldata.getControlField("hessapprox").setActive(false);
                        aJobList.getJob(actJobId).controldata.getControlField("optinfo").setActive(false);
                        //Set the internal coordinate definitions of this scan step
                        aJobList.getJob(actJobId).getControlData().getControlField("intdef").setContent(scanstructures[actJobId].strIntDef);
                        aJobList.getJob(actJobId).getControlData().getControlField("intdef").setActive(true);
                        aJobList.getJob(actJobId).getControlData().getControlField("redundant").setActive(true);

                        //Set the bond status for the atoms of the constraints
                        for (int iConst = 0; job != null && iConst < job.getControlData().getMolecule().getConstraintCount(); iConst++) {
                            if ("stre".equalsIgnoreCase(job.getControlData().getMolecule().getConstraint(iConst).getKind()) && job.getControlData().getMolecule().getConstraint(iConst).getAtomIds().length == 2) {
                                if (aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1) != null) {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1).setStatus(2);
                                } else {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, BasicBond.BOND_USER_ADDED);
                                }
                            } else if ("bend".equalsIgnoreCase(job.getControlData().getMolecule().getConstraint(iConst).getKind()) && job.getControlData().getMolecule().getConstraint(iConst).getAtomIds().length == 3) {
                                if (aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1) != null) {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1).setStatus(2);
                                } else {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, BasicBond.BOND_USER_ADDED);
                                }
                                if (aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1) != null) {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1).setStatus(2);
                                } else {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, BasicBond.BOND_USER_ADDED);
                                }

                            } else if ("tors".equalsIgnoreCase(job.getControlData().getMolecule().getConstraint(iConst).getKind()) && job.getControlData().getMolecule().getConstraint(iConst).getAtomIds().length == 4) {
                                if (aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1) != null) {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1).setStatus(2);
                                } else {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[0] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, BasicBond.BOND_USER_ADDED);
                                }
                                if (aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1) != null) {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1).setStatus(2);
                                } else {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[1] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, BasicBond.BOND_USER_ADDED);
                                }
                                if (aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[3] - 1) != null) {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().getBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[3] - 1).setStatus(2);
                                } else {
                                    aJobList.getJob(actJobId).getControlData().getMolecule().setBond(job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[2] - 1, job.getControlData().getMolecule().getConstraint(iConst).getAtomIds()[3] - 1, BasicBond.BOND_USER_ADDED);
                                }
                            }
                        }
                        // The job type, this step's entry in values and strInterne are set here,
                        // because saveDirectly skipped them for this step.
                        aJobList.getJob(actJobId).setJobType(jobType);
                        values[actJobId] = scanstructures[actJobId].fixedValues[scanstructures[actJobId].idConstraints];
                        strInterne = scanstructures[actJobId].strIntDef;
                        if (!unrelaxed) {
                            aJobList.getJob(actJobId).setParameter(getParameter());
                        }

                        // If the base job, or else this job's control data, has more constraints
                        // than the child, all of them are appended to the child so that the loop
                        // below can set each one.
                        if (job != null && job.getControlData().getMolecule().getConstraintCount() > aJobList.getJob(actJobId).getControlData().getMolecule().getConstraintCount()) {
                            for (int i = 0; i < job.getControlData().getMolecule().getConstraintCount(); i++) {
                                aJobList.getJob(actJobId).getControlData().getMolecule().addConstraint(job.getControlData().getMolecule().getConstraint(i));
                            }
                        } else if (getControlData() != null && getControlData().getMolecule().getConstraintCount() > aJobList.getJob(actJobId).getControlData().getMolecule().getConstraintCount()) {
                            for (int i = 0; i < getControlData().getMolecule().getConstraintCount(); i++) {
                                aJobList.getJob(actJobId).getControlData().getMolecule().addConstraint(getControlData().getMolecule().getConstraint(i));
                            }
                        }

                        // Through the editor for the child, each constraint's internal coordinate
                        // is set to this step's fixed value. Only the coordinates returned by the
                        // last call are stored, after all earlier values are in place. The
                        // constraints are cleared from the child molecule afterwards.
                        for (int i = 0; i < aJobList.getJob(actJobId).getControlData().getMolecule().getConstraintCount(); i++) {
                            if (i < aJobList.getJob(actJobId).getControlData().getMolecule().getConstraintCount() - 1) {
                                COSMObuildBridge.getTmoleXEditor(aJobList.getJob(actJobId), null).setIntCoordValue(i, scanstructures[actJobId].fixedValues[i]);
                            } else {
                                aJobList.getJob(actJobId).getControlData().setCoords(COSMObuildBridge.getTmoleXEditor(aJobList.getJob(actJobId), null).setIntCoordValue(i, scanstructures[actJobId].fixedValues[i]));
                            }
                        }
                        aJobList.getJob(actJobId).getControlData().getMolecule().getConstraints().clear();
                        aJobList.getJob(actJobId).setParentJob(this);
                        File workDir = aJobList.getJob(actJobId).getWorkingDirectory();

                        try {
                            // copy the generated MOS of the preceding calculation
                            if (aJobList.getJob(actJobId).getControlData().getMolecule().getMOList().getOccupation() == 2) {
                                // Orbitals come from the preceding child's folder, not from the
                                // parent. If the copy fails, the paths are shown and the method
                                // returns without starting the child.
                                JHelper.copyFile(new File(aJobList.getJob(actJobId - 1).getWorkingDirectoryPath() + File.separator + "mos"), new File((workDir + File.separator + "mos")));
                            } else {  //unrestricted
                                JHelper.copyFile(new File(aJobList.getJob(actJobId - 1).getWorkingDirectoryPath() + File.separator + "alpha"), new File((workDir + File.separator + "alpha")));
                                JHelper.copyFile(new File(aJobList.getJob(actJobId - 1).getWorkingDirectoryPath() + File.separator + "beta"), new File((workDir + File.separator + "beta")));
                            }
                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(java.util.logging.Level.WARNING, e.getMessage(), e);
                            JOptionPane.showMessageDialog(null, "Error in copying mos files \nfrom: " + aJobList.getJob(actJobId - 1).getWorkingDirectoryPath() + "\nto:   " + workDir);
                            return;
                        }

                        File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());

                        //use always default settings for writing control
                        TmoleXRessources.setSaveOptionsForRun();

                        try {
                            // The control file is written with the preceding child's folder as
                            // reference and this step's intdef.
                            aJobList.getJob(actJobId).controldata.writeControl(file, true, new File(aJobList.getJob(actJobId - 1).getWorkingDirectoryPath()), "", true, true, scanstructures[actJobId].strIntDef);
                        } catch (Exception e) {
                            // The no-internal-coordinates case marks the child as unstartable with
                            // a run error and a one-millisecond run, so the block below hands it
                            // back to fileChanged. Other failures flag a run error, set the scan's
                            // stop time to its start time and fire JOB_KILLED.
                            if (e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                                aJobList.getJob(actJobId).setStartable(false);
                                aJobList.getJob(actJobId).setStartTime(System.currentTimeMillis());
                                aJobList.getJob(actJobId).setStopTime(System.currentTimeMillis() + 1);
                                aJobList.getJob(actJobId).setRunError(true);
                                JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
                            } else {
                                aJobList.getJob(actJobId).setRunError(true);
                                setStopTime(getStartTime());
                                fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
                            }
                        }
                        // Job is prepared
                        aJobList.getJob(actJobId).setDefaults(false);
                    }

                    // An unstartable child recurses into fileChanged, which treats it as finished
                    // and advances actJobId again.
                    if (aJobList.getJob(actJobId).isStartable()) {
                        if (exe2 == null) {
                            aJobList.getJob(actJobId).startSingle(exe);
                        } else {
                            // The executables are stored on the child before startDouble, together
                            // with firstRun.
                            aJobList.getJob(actJobId).setExe(exe);
                            aJobList.getJob(actJobId).setExe2(exe2);

                            aJobList.getJob(actJobId).firstRun = true;
                            aJobList.getJob(actJobId).startDouble(exe, exe2);
                        }

                    } else {
                        //examine next, an error occured
                        fileChanged(new OutEvent(aJobList.getJob(actJobId), OutEvent.OUT_CHANGED));
                    }
                }
                //all jobs accomplished
                else if (!aJobList.getJob(idJobReady).isRestarted()) {

                    // Completion branch: the scan ends only when every child has a nonzero stop
                    // time; otherwise a child that is still running will call back later.
                    boolean allReady = true;
                    for (int i = 0; i < aJobList.size(); i++) {
                        if (aJobList.getJob(i).getStopTime() == 0) {
                            allReady = false;
                        }
                    }
                    // Once everything is done, the scan's stop time is set and the parent control
                    // file and constraints are re-read. JOB_FINISHED is fired before
                    // coordsAfterRun updates the coordinates.
                    if (allReady) {
                        //Calculation is finished
                        setStopTime(System.currentTimeMillis());

                        //read control file
                        getControlData().readControl(new File(getWorkingDirectoryPath() + File.separator + "control"), true, true);
                        controldata.getMolecule().readConstraints(controldata.getControlField("constraints").getContent());
                        fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
                        controldata.getMolecule().coordsAfterRun(this);
                    }
                } else {
                    //just inform the next higher recursion level
                    fireProjectEvent(aJobList.getJob(idJobReady), CbProjectEvent.JOB_FINISHED);
                }
            } else {
                // A killed child ends the whole scan: the stop time is set to the start time and
                // JOB_KILLED is fired.
                setStopTime(getStartTime());
                fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
            }
        } catch (Exception e) {
            // Exceptions are only logged, so a failure here leaves actJobId and the child states
            // as they stood.
            CbLog.getErrorLogger().log(java.util.logging.Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Counts the children whose getConverged reports true; it is 0 for an empty list.
     */
    public int countConvergedJobs() {
        int noConverged = 0;

        for (int i = 0; i < aJobList.size(); i++) {
            if (aJobList.getJob(i).getConverged()) {
                noConverged++;
            }
        }
        return noConverged;
    }

    @Override
    public void killJob() {
        // Same as killJob(true), so the process handler is notified.
        killJob(true);
    }

    @Override
    public boolean killAndDeleteJob(boolean showMessages) {
        // Delegates to killJob, so no folders or files are deleted here.
        return killJob(showMessages);
    }

    @Override
    public boolean killJob(boolean showMessages) {
        // Walks the children from last to first. The first child with a parent marks that parent
        // killed with stop time equal to start time. The first child with a process is marked
        // killed, its process is ended and the loop stops. Example: with 5 children and child 3
        // running, index 4 marks the parent and index 3 is killed. Returns whether a parent was
        // marked.
        boolean scanJobKilled = false;
        boolean actProcesskilled = false;
        for (int ix = aJobList.size() - 1; ix >= 0; ix--) {
            if (aJobList.getJob(ix).getParentJob() != null && !scanJobKilled) {
                aJobList.getJob(ix).getParentJob().setKilled(true);
                aJobList.getJob(ix).getParentJob().setStopTime(aJobList.getJob(ix).getParentJob().getStartTime());
                scanJobKilled = true;
            }
            if (aJobList.getJob(ix).getProcess() != null && !actProcesskilled) {
                aJobList.getJob(ix).setKilled(true);
                aJobList.getJob(ix).setStopTime(aJobList.getJob(ix).getStartTime());
                aJobList.getJob(ix).killJob();
                actProcesskilled = true;
            }
            if (actProcesskilled) {
                break;
            }
        }

        // When messages are wanted and the handler instance is a ProcessHandler, it receives a
        // JOB_KILLED event for this scan.
        if (showMessages) {
            if (ProcessHandler.getInstance() instanceof ProcessHandler) {
                ((ProcessHandler) ProcessHandler.getInstance()).projectChanged(new CbProjectEvent(this, CbProjectEvent.JOB_KILLED));
            }
        }
        return scanJobKilled;
    }

    /**
     * Moves a value still held in jobList into the inherited list and then clears the field, so a
     * second call does nothing.
     */
    public void checkForOld() {
        if (jobList != null) {
            super.setJobList(jobList);
            jobList = null;
        }
    }

    @Override
    public boolean readControl() {
        // Delegates with false.
        return readControl(false);
    }

    public int getNoConstraintsFromIntdef() {
        // Returns the number of lines in the first child's intdef content, split on the platform
        // line separator; for example, three lines give 3. Otherwise it returns the number of
        // constraints in this job's molecule, and 0 when neither is available.
        if (getSingleJob(0) != null && getSingleJob(0).getControlData() != null && getSingleJob(0).getControlData().getControlField("intdef").getContent() != null && getSingleJob(0).getControlData().getControlField("intdef").getContent().split(System.getProperty("line.separator")).length > 0) {
            return getSingleJob(0).getControlData().getControlField("intdef").getContent().split(System.getProperty("line.separator")).length;
        } else if (getControlData() != null && getControlData().getMolecule() != null && getControlData().getMolecule().getConstraints() != null) {
            return getControlData().getMolecule().getConstraints().size();
        }
        return 0;
    }

    public ScanStructure[] getScanstructures() {
        return scanstructures;
    }

    /**
     * The array is stored as given, without copying.
     */
    public void setScanstructures(ScanStructure[] scanstructures) {
        this.scanstructures = scanstructures;
    }
}
