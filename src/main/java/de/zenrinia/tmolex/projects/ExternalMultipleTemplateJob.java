package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.compounds.BigErrorDialog;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.KillHelper;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.PasswordChecker;
import de.zenrinia.cosmobasics.util.runExternal.RunHelper;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.event.OutEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.LocalRunnable;

/**
 * this Class runs a multiple template job on a remote machine, it also reads the
 * control-file-data, when a job is done
 */
public class ExternalMultipleTemplateJob extends MultipleTemplateJob implements ExternRunnable {

  /**
   * used machine for extern jobs
   */
  private Machine machine;

  /**
   * The external save directory that is used. <p>
   *
   * This is the directory on the external machine
   */
  private String externSaveDirectory;
  /**
   * The save directory fro linux machine. <p>
   *
   * This is the directory on the linux machine
   */
  private String saveDirForLinux;
  /**
   * The filepointer for the linux files
   */
  private File linuxFiles;
  /**
   * The periodtime to check the new control data
   */
  private long period;
  /**
   * if there was a network error running the job
   */
  private boolean networkError = false;
  /**
   * the job
   */
  private MultipleTemplateJob job;
  /**
   * A counter for the startjobs that are already executed
   */
  private int startJobCounter = 0;
  /**
   * counts the startJob files that are necessary
   */
  private int countStartJobFiles = 0;
  /**
   * The jobs that are restarted. If this is null, the whole project is
   * started.
   */
  private ArrayList<CbJob> jobsToRestart;
  /**
   * The external save directory that is manipulated for directory with to much
   * slashes like //home/... , the correct name is /home/... <p>
   *
   * This is the directory on the external machine
   */
  protected String correctedExternSaveDirectory;
  /**
   * If set, the output/restart files are removed by the start job file
   */
  private transient boolean removeRestartFiles = false;
  /**
   * Sets the removal of all output/restart files by a giving the command
   * removeRestartFiles but not deleting files with the extension .cosmo
   */
  private transient boolean removeAllExceptCosmo = false;
  /**
   * set true, when job should be removed and killed
   */
  private transient boolean killedAndDeleted = false;
  /**
   * only copy for the status, not the whole directory
   */
  private transient boolean onlyCopyForStatus = false;
  /**
   * this is true, if all status files are saved from the remote machine
   */
  private transient boolean allReady = false;
  /**
   * The timertask that should be stopped by force
   */
  private transient TimerTask stoptask;
  /**
   * If the job has allread started
   */
  private transient boolean jobStarted = false;
  /**
   * The timer this starts the new start jobs every 20 seconds
   */
  protected transient Timer starterthread;
  /**
   * The killHelper is used to kill the jobs on the remote machine.
   */
  protected transient KillHelper killHelper;
  /**
   * The runHelper is used to run the jobs on the remote machine.
   */
  protected transient RunHelper runHelper;
  /**
   * This static string contains the start job name of the linux files
   */
  private final static String startJobFileName = "start-job-";
  /**
   * Identifier for save and load
   */
  private static final long serialVersionUID = 33L;

  /**
   * Constructs a ExternalMultipleJob with the Job job to be executed
   *
   * @param job the multiple template job to run
   */
  public ExternalMultipleTemplateJob(MultipleTemplateJob job) {
    this.job = job;
    setTemplateList(job.getTemplateList());
    setTemplateFile(job.getTemplateFile(), true);
    firstRun = true;
    setJobID(job.getJobID());
    // Registers for the wrapped job list's events, so projectChanged receives the read-ready
    // notices of the jobs.
    this.getJobList().addProjectListener(this);
  }

  @Override
  public ExternalMultipleTemplateJob getSimpleCopy() {
    MultipleTemplateJob templateJob = job.getSimpleCopy();
    ExternalMultipleTemplateJob copiedJob = new ExternalMultipleTemplateJob(templateJob);
    this.copySimpleSettingsTo(copiedJob);
    // The machine is copied as a new one, while the runtime flags and counters start fresh in the
    // copy.
    copiedJob.machine = this.getMachine().getCopyForNew(-1);
    copiedJob.externSaveDirectory = this.externSaveDirectory;
    copiedJob.saveDirForLinux = this.saveDirForLinux;
    copiedJob.linuxFiles = this.linuxFiles;
    copiedJob.period = period;
    copiedJob.networkError = networkError;
    return copiedJob;
  }

  @Override
  public void setIsTemporarily(boolean isTemporarily) {
    this.job.setIsTemporarily(isTemporarily);
  }

  @Override
  public boolean isTemporarily() {
    return this.job.isTemporarily();
  }

  @Override
  public String getProjectTitle() {
    return this.job.getProjectTitle();
  }

  @Override
  public void setProjectTitle(String projectTtitle) {
    this.job.setProjectTitle(projectTtitle);
  }

  @Override
  public File getWorkingDirectory() {
    // When only a path is known, the File is built from that path on first access.
    if (job.getWorkingDirectory() == null && getWorkingDirectoryPath() != null) {
      this.setWorkingDirectory(new File(getWorkingDirectoryPath()));
    }
    return this.job.getWorkingDirectory();
  }

  @Override
  public void setWorkingDirectory(File workingDirectory) {
    // Sets the directory both here and on the wrapped job, because the other getters read from the
    // wrapped job.
    super.setWorkingDirectory(workingDirectory);
    this.job.setWorkingDirectory(workingDirectory);
  }

  @Override
  public String getWorkingDirectoryPath() {
    return this.job.getWorkingDirectoryPath();
  }

  @Override
  public void setWorkingDirectoryPath(String saveDirectory) {
    this.job.setWorkingDirectoryPath(saveDirectory);
  }

  @Override
  public double getCore() {
    return ((MultipleJob) this.job).getCore();
  }

  @Override
  public void setCore(double core) {
    ((MultipleJob) this.job).setCore(core);
  }

  /**
   * Get the file name for the start job file
   *
   * @return The start job file name
   */
  public static String getStartJobFileName() {
    return startJobFileName;
  }

  /**
   * Get the job under this external job
   *
   * @return the multiple template job defined in this external job
   */
  @Override
  public MultipleTemplateJob getJob() {
    return job;
  }

  @Override
  public boolean restartJob() {
    // Resets the counters and the start file numbering, so the restart writes its start files
    // again from index 0.
    firstRun = true;
    jobsToRestart = new ArrayList<CbJob>();
    actJobId = -1;
    startJobCounter = 0;
    countStartJobFiles = 0;
    if (this instanceof ExternRunnable) {
      try {
        for (int i = 0; i < this.getJobList().size(); i++) {
          TemplateJob actJob = (TemplateJob) this.getJobList().getJob(i);
          // Jobs with status 2, 4 or 6 are reset and restarted. Status 1 jobs are added without a
          // reset. actJobId becomes the index of the first such job.
          if (actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.NOTSTARTED || actJob.getStatus() == LocalRunnable.STOPPED
                  || actJob.getStatus() == LocalRunnable.NOTCONVERGED) {
            if (actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.STOPPED || actJob.getStatus() == LocalRunnable.NOTCONVERGED) {
              actJob.resetForContinue();
              actJob.restartInExternalJob();
              if (actJobId == -1) {
                actJobId = aJobList.indexOf(actJob);
              }
              jobsToRestart.add(actJob);
            } else if (actJob.getStatus() == LocalRunnable.NOTSTARTED) {
              if (actJobId == -1) {
                actJobId = aJobList.indexOf(actJob);
              }
              jobsToRestart.add(actJob);
            }
          }
        }
        if (jobsToRestart.size() > 0) {
          return true;
        } else {
          return false;
        }
      } catch (Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX.getString("MESS_CANNOT_RESTART") +
                                      aJobList.getJob(actJobId).getWorkingDirectoryPath());
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public synchronized boolean startJob() throws Exception {
    boolean saveAgain = false;
    boolean firstShowMessage = true;
    jobStarted = false;
    String oldDirectoryPath;
    String correctedName;
    // Directories whose names contain characters that are not allowed externally are renamed to a
    // cleaned-up name plus 6 random characters. The warning is shown at most once per start.
    if(this.getWorkingDirectory() != null && JHelper.hasForbiddenCharsExternal(this.getWorkingDirectory().getName())) {
      if(firstShowMessage) {
        JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),CbConfiguration.resBCbasics.getString("MESS_FORBIDDEN_CHARS_EXTERNAL"));
        firstShowMessage = false;
      }
      oldDirectoryPath = this.getWorkingDirectory().getAbsolutePath();
      correctedName = JHelper.replaceForbiddenCharsExternal(this.getWorkingDirectory().getName());
      // Append a random suffix so the corrected name is unique
      correctedName = correctedName + JHelper.createPassword(6, false);
      // The original directory is stored only when the rename returned 0, so only a successful
      // rename is undone when the run ends.
      if(this.renameJobDirectory(correctedName) == 0) {
        this.setOriginalWorkingDirectory(new File(oldDirectoryPath));
      }
      saveAgain = true;
    }
    for(int i=0;i<this.getJobList().size();i++) {
      if(this.getJobList().getJob(i).getWorkingDirectory() != null && JHelper.hasForbiddenCharsExternal(this.getJobList().getJob(i).getWorkingDirectory().getName())) {
        if (firstShowMessage) {
          JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_FORBIDDEN_CHARS_EXTERNAL"));
          firstShowMessage = false;
        }
        oldDirectoryPath = this.getJobList().getJob(i).getWorkingDirectory().getAbsolutePath();
        correctedName = JHelper.replaceForbiddenCharsExternal(this.getJobList().getJob(i).getWorkingDirectory().getName());
        // Append a random suffix so the corrected name is unique
        correctedName = correctedName + JHelper.createPassword(6, false);
        if(this.getJobList().getJob(i).renameJobDirectory(correctedName) == 0) {
          this.getJobList().getJob(i).setOriginalWorkingDirectory(new File(oldDirectoryPath));
        }
        saveAgain = true;
      }
    }
    // Removes the Multi-Job markers left locally by an earlier run, so only markers from this run
    // are present.
    if (this.getWorkingDirectory() != null && this.getWorkingDirectory().exists()) {
      File[] filesInDirectory = this.getWorkingDirectory().listFiles();
      for (int i = 0; i < filesInDirectory.length; i++) {
        if (filesInDirectory[i].getName().startsWith("Multi-Job-Ended-")) {
          filesInDirectory[i].delete();
        } else if (filesInDirectory[i].getName().startsWith("Multi-Job-Started")) {
          filesInDirectory[i].delete();
        }
      }
    }
    actJobId = 0;
    setStartTime(System.currentTimeMillis());
    boolean allok = true;
    StringBuilder errorBuilder = new StringBuilder();
    saveTemplateFile();
    // A restart reuses the existing job setup and skips building it anew from the templates.
    if (jobsToRestart == null || jobsToRestart.size() == 0) {
      for (int i = 0; i < this.getTemplateList().size(); i++) {
        if (this.getTemplateList().get(i) instanceof Template) {
          for (int j = 0; j < this.getJobList().size(); j++) {
            ((TemplateJob) this.getJobList().getJob(j)).setParentJob(this);
            ((TemplateJob) this.getJobList().getJob(j)).setCore(getCore());
            Job actJob;
            File workDir;
            try {
              // The existing first single job is reused for the first template, or for the second
              // template when exactly one Mopac template is present.
              if ((i == 0 && ((TemplateJob) this.getJobList().getJob(j)).getJobList().size() != 0) ||
              (i == 1 && this.getTemplateList().getCountMopacTemplates() == 1 &&
               ((TemplateJob) this.getJobList().getJob(j)).getJobList().size() != 0)) {
                actJob = ((TemplateJob) this.getJobList().getJob(j)).getJobList().getJob(0);
                workDir = actJob.getWorkingDirectory();
                File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                if (this.getTemplateList().size() > i + 1) {
                  // A step that needs internal coordinates also switches them on for the step
                  // before it.
                  if (((Template) this.getTemplateList().get(i + 1)).isCreateInternalCoords()) {
                    ((Template) this.getTemplateList().get(i)).setCreateInternalCoords(true);
                    ((TemplateJob) this.getJobList().getJob(j)).setJobSettings(actJob, 0, file, true);
                  } else {
                    ((TemplateJob) this.getJobList().getJob(j)).setJobSettings(actJob, 0, file, false);
                  }
                } else {
                  ((TemplateJob) this.getJobList().getJob(j)).setJobSettings(actJob, 0, file, false);
                }
              } else {
                // With one template (or one plus a single Mopac template), the job runs directly
                // in the molecule directory. Otherwise each template step gets its own job_NN
                // subdirectory.
                if (this.getTemplateList().size() == 1 || (this.getTemplateList().size() == 2 && this.getTemplateList().getCountMopacTemplates() == 1)) {
                  workDir = this.getJobList().getJob(j).getWorkingDirectory();
                } else {
                  workDir = new File(this.getJobList().getJob(j).getWorkingDirectoryPath() + File.separator +
                                     "job_" + decimalFormat.format(actJobId));
                  workDir.mkdir();

                  if (this.getTemplateList().size() > i + 1) {
                    if (((Template) this.getTemplateList().get(i + 1)).isCreateInternalCoords()) {
                      ((Template) this.getTemplateList().get(i)).setCreateInternalCoords(true);
                    }
                  }
                }
                actJob = new Job(workDir);
                actJob.setIsTemporarily(false);
                actJob.setParentJob((TemplateJob) this.getJobList().getJob(j));
                actJob = (Job) ((MultipleJob) (this.getJobList().getJob(j))).getJobList().addJob(actJobId, actJob);
                actJob.controldata.readControl(new File(((MultipleJob) (this.getJobList().getJob(j))).getWorkingDirectory() + File.separator + "control"));
                File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                actJob.setProjectTitle(this.getProjectTitle());

                // Mopac templates take no slot in the single-job list, so their count is
                // subtracted from the template index.
                if (this.getTemplateList().getCountMopacTemplates() > 0) {
                  ( (TemplateJob) this.getJobList().getJob(j)).setJobSettings(actJob, i - this.getTemplateList().getCountMopacTemplates(), file, true);
                } else {
                  ( (TemplateJob) this.getJobList().getJob(j)).setJobSettings(actJob, i, file, true);
                }
              }
            } catch (Exception e) {
              CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
              errorBuilder.append(TmoleX.resBTmoleX.getString("MESS_PROBLEMS_WHILE_USING_TEMPLATE_IN_JOB")).append((TemplateJob) this.getJobList().getJob(j)).append("\n").
              append(e.getMessage()).append("\n");
            }
            if (! ((TemplateJob) this.getJobList().getJob(j)).getJobList().getJob(i - this.getTemplateList().getCountMopacTemplates()).checkMos()) {
              ((TemplateJob) this.getJobList().getJob(j)).setStartable(false);
            }
          }
          // Counted once per template, not once per molecule, so all molecules use the same job_NN
          // name for the same step.
          actJobId++;
        } else if (this.getTemplateList().get(i) instanceof MopacTemplate) {
          // A Mopac template keeps the external run from starting here. It is started from
          // synchronizedfileChanged once the Mopac jobs report that they are ready.
          allok = false;
          MopacTemplate mTemplate;
          for (int j = 0; j < ProcessHandler.getAvailableProcessors(); j++) {
            MopacJob mopacJob;
            mTemplate = (MopacTemplate) this.getTemplateList().get(i);
            if (j < this.getJobList().size()) {
              // An active uhf field in the molecule's control data forces UHF for Mopac. A NaN
              // template charge means the molecule's own charge is used.
              if (this.getJobList().getJob(j).getControlData().getControlField("uhf").isActive()) {
                if (Float.isNaN(mTemplate.getCharge())) {
                  mopacJob = new MopacJob(mTemplate.getMethod(), this.getJobList().getJob(j).getControlData().getMolecule().getCharge(),
                                          this.getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                          this.getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), true,
                                          this.getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                } else {
                  mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), this.getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                          this.getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), true,
                                          this.getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                }
              } else {
                if (Float.isNaN(mTemplate.getCharge())) {
                  mopacJob = new MopacJob(mTemplate.getMethod(), this.getJobList().getJob(j).getControlData().getMolecule().getCharge(),
                                          this.getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                          this.getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(),
                                          this.getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                } else {
                  mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), this.getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                          this.getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(),
                                          this.getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                }
              }
              mopacJob.startCalculation(this, TmoleXRessources.getMopacPath());
              ((TemplateJob) this.getJobList().getJob(j)).getMopacJobs().add(mopacJob);
            }
          }
        }
      }
    }
    // Up to 299 characters of collected errors are shown in a warning dialog. Longer texts go to a
    // BigErrorDialog.
    if (errorBuilder.toString().length() > 2 && errorBuilder.toString().length() < 300) {
      JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), errorBuilder.toString(), CbConfiguration.resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
    } else if (errorBuilder.toString().length() > 299) {
      new BigErrorDialog(errorBuilder);
    }
    actJobId = 0;
    fireProjectEvent(this, CbProjectEvent.JOB_START);
    if (allok) {
      startExternalRun();
    }
    // The return value reflects only the run and network error flags. Errors in the template setup
    // are reported but do not make it false.
    return !this.isRunError() && !isNetworkError();
  }

  /**
   * Gets the time the thread checks the halt file of the jobs
   *
   * @return the period time
   */
  @Override
  public long getPeriod() {
    // Zero means not set and gives a default of 60000 ms.
    if (period != 0) {
      return period;
    } else {
      return 60000;
    }
  }

  /**
   * Sets the time the thread checks the halt file of the jobs
   *
   * @param period the period time
   */
  public void setPeriod(long period) {
    this.period = period;
  }

  /**
   * Get the machine to run jobs on
   *
   * @return the machine
   */
  @Override
  public Machine getMachine() {
    return machine;
  }

  /**
   * Sets the machine for the network connection
   *
   * @param machine the machine to set
   */
  @Override
  public void setMachine(Machine machine) {
    this.machine = machine;
  }

  /**
   * Get the directory in which everything is saved in external machine.
   *
   * @return the externSaveDirectory
   */
  @Override
  public String getExternSaveDirectory() {
    return externSaveDirectory;
  }

  /**
   * Tells if there was a error while trying to execute te job remote, i.e. the
   * jobs files could not be copied to the externmachine etc..
   *
   * @return the networkError
   */
  @Override
  public boolean isNetworkError() {
    return networkError;
  }

  /**
   * Set if there was a network error
   *
   * @param networkError is true, when there is a network error
   */
  public void setNetworkError(boolean networkError) {
    this.networkError = networkError;
  }

  /**
   * This method returns the errorMessages of this job. <p>
   * The error messages returned by the parent implementation are appended to them.
   *
   * @return the error messages of this job
   */
  @Override
  public StringBuilder getErrorMessages() {
    StringBuilder errorFromFile = super.getErrorMessages();
    // Returns null when neither this job nor the parent has any error messages.
    if(errorFromFile != null && errorFromFile.length() > 0) {
      if(sbError == null) {
        sbError = new StringBuilder();
      }
      sbError.append(errorFromFile);
    }
    return sbError;
  }

  /**
   * Set the flag if all output/restart files should be removed by the command
   * removeRestartFiles but files with extension cosmo should be left
   *
   * @param removeAllExceptCosmo set true, if all files should be deleted
   * except those with the extension cosmo
   */
  public void setRemoveAllExceptCosmo(boolean removeAllExceptCosmo) {
    this.removeAllExceptCosmo = removeAllExceptCosmo;
  }

  /**
   * Set the flag if all output/restart files should be removed
   *
   * @param removeRestartFiles set true, if all files should be deleted
   */
  public void setRemoveRestartFiles(boolean removeRestartFiles) {
    this.removeRestartFiles = removeRestartFiles;
  }

  /**
   * Count the number of molecules in this project. <p> This means the number of
   * coords files
   *
   * @return int with number of molecules
   */
  @Override
  public int countMolecules() {
    return this.getJobList().size();
  }

  /**
   * Get the molecule at the indexed position. <p> The first molecule has index
   * 0.
   *
   * @param i the position
   * @return the molecule at indexed position
   */
  @Override
  public TmoleXMolecule getMolecule(int i) {
    if (this.getJobList().getJob(i).getControlData() != null) {
      return this.getJobList().getJob(i).getControlData().getMolecule();
    } else {
      return null;
    }
  }

  @Override
  public JobListe getJobList() {
    return this.job.getJobList();
  }

  @Override
  public Job getSingleJob(int index) {
    return this.getJobList().getJob(index);
  }

  @Override
  public TemplateList getTemplateList() {
    return job.getTemplateList();
  }

  @Override
  public final void setTemplateList(TemplateList templateList) {
    job.setTemplateList(templateList);
  }

  @Override
  public String getTemplateFile() {
    return job.getTemplateFile();
  }

  @Override
  public final void setTemplateFile(String templateFile) {
    job.setTemplateFile(templateFile);
  }

  @Override
  public void setExternSaveDirectory(String externSaveDirectory) {
    this.externSaveDirectory = externSaveDirectory;
  }

  /**
   * Check if all status files are copied from the remote machine.
   *
   * @return the allReady
   */
  public boolean isAllReady() {
    return allReady;
  }

  /**
   * Set the flag ready. It is true, when all status files are copied from the remote machine
   * back to the local one.
   *
   * @param allReady is true, when all status files are read.
   */
  public void setAllReady(boolean allReady) {
    this.allReady = allReady;
  }

  /**
   * Get the number of jobs that are running on this external job
   *
   * @return the number of jobs running
   */
  public int getNoOfExternalRunningJobs() {
    // Start files launched minus the count the read task reports as ready. It is 0 before polling
    // starts.
    if (readOutputTask != null) {
      return startJobCounter - ((ReadOutputThreadMultipleTemplateJobExtern) readOutputTask).countJobsReady();
    } else {
      return 0;
    }
  }
  
  /**
   * This returns the jobs under this External Multi Job that should be restarted.
   * 
   * @return an arraylist of the jobs that are restarted
   */
  public ArrayList<CbJob> getJobsToRestart() {
    return jobsToRestart;
  }

  /**
   * kill the running remote job
   */
  @Override
  public void killJob() {
    killJob(true);
  }

  /**
   * kill the running remote job
   *
   * @param showMessages should messages created when killing?
   * @return the result of the kill helper
   */
  @Override
  public boolean killJob(boolean showMessages) {
    if (timerthread1 != null) {
      timerthread1.cancel();
      timerthread1.purge();
      timerthread1 = null;
    }
    if (timerthread2 != null) {
      timerthread2.cancel();
      timerthread2.purge();
      timerthread2 = null;
    }
    if (timerthread != null) {
      timerthread.cancel();
      timerthread.purge();
      timerthread = null;
    }
    // Made only once per job object. killAndDeleteJob always creates a new one.
    if(killHelper == null) {
      killHelper = new KillHelper();
    }
    boolean ok = killHelper.killJob(showMessages, this);
    // The job is marked killed whether or not the kill helper succeeded.
    killed = true;
    // Only with messages is the end event sent, which copies the data and reads it again. A silent
    // kill leaves that step to the caller.
    if (showMessages) {
      fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));
    }
    return ok;
  }

  /**
   * kill the running remote job and delete all corresponding folders
   *
   * @param showMessages should messages created when killing?
   * @return the result of the kill helper
   */
  @Override
  public boolean killAndDeleteJob(boolean showMessages) {
    // Set before the helper runs, so the end handling started from it sees the kill-and-delete
    // state.
    killedAndDeleted = true;
    if (timerthread1 != null) {
      timerthread1.cancel();
      timerthread1.purge();
      timerthread1 = null;
    }
    if (timerthread2 != null) {
      timerthread2.cancel();
      timerthread2.purge();
      timerthread2 = null;
    }
    if (timerthread != null) {
      timerthread.cancel();
      timerthread.purge();
      timerthread = null;
    }
    killHelper = new KillHelper();
    boolean ok = killHelper.killAndDeleteJob(showMessages, this);
    killed = true;
    if (showMessages) {
      fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));
    }
    return ok;
  }

  /**
   * Start the run of the MultipleJob on a external machine
   */
  public void startExternalRun() {
    // Removes a local Job_Ended marker from an earlier run, so that the final copy in
    // synchronizedfileChanged is not skipped.
    if(new File(this.getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
      new File(this.getWorkingDirectoryPath() + File.separator + "Job_Ended").delete();
    }
    if (runHelper == null) {
      runHelper = new RunHelper(this, getMachine());
    } else {
      runHelper.setMachine(machine);
    }
    int countJobsInFiles;
    // Distribute the jobs over the start job files, one per CPU
    try {
      // getNoOfCPU() must be at least 1. A zero count throws ArithmeticException, which the
      // IOException handler below does not catch. An empty restart list (as well as null) means
      // the whole job list is distributed.
      if (jobsToRestart != null && jobsToRestart.size() > 0) {
        countJobsInFiles = jobsToRestart.size() / this.getNoOfCPU();
      } else {
        countJobsInFiles = this.getJobList().size() / this.getNoOfCPU();
      }
      int inNoOfFiles = 0;
      if (jobsToRestart != null && jobsToRestart.size() > 0) {
        if (jobsToRestart.size() % this.getNoOfCPU() != 0) {
          countJobsInFiles++;
          inNoOfFiles = jobsToRestart.size() % this.getNoOfCPU();
        }
      } else if (this.getJobList().size() % this.getNoOfCPU() != 0) {
        countJobsInFiles++;
        inNoOfFiles = this.getJobList().size() % this.getNoOfCPU();
      }
      int start = 0;
      int end = 0;
      ArrayList<TemplateJob> actJobs = new ArrayList<TemplateJob>();
      // Worked example: 10 jobs on 4 CPUs gives 10/4 = 2 per file with remainder 2, so the size
      // becomes 3 and inNoOfFiles 2. Files 0 and 1 take [0,3) and [3,6). At i == 2 the size drops
      // back to 2 and the offset shifts by 2, giving [6,8) and [8,10).
      for (int i = 0; i < this.getNoOfCPU(); i++) {
        // The first inNoOfFiles files each take one extra job. From index inNoOfFiles on, the size
        // is one less and every start is shifted by inNoOfFiles. Example with 2 jobs on 4 CPUs:
        // [0,1), [1,2), then the size drops to 0 and the last two ranges are [2,2), which stay
        // empty.
        if (inNoOfFiles != 0 && i >= inNoOfFiles) {
          if (i == inNoOfFiles) {
            countJobsInFiles--;
          }
          start = (i) * countJobsInFiles + inNoOfFiles;
          // The last file always ends at the list size, so integer rounding can never leave a job
          // out.
          if (i < this.getNoOfCPU() - 1) {
            end = start + countJobsInFiles;
          }else if (jobsToRestart != null && jobsToRestart.size() > 0) {
            end = jobsToRestart.size();
          } else {
            end = this.getJobList().size();
          }
        } else {
          start = (i) * countJobsInFiles;
          if (i < this.getNoOfCPU() - 1) {
            end = (i + 1) * countJobsInFiles;
          } else if (jobsToRestart != null && jobsToRestart.size() > 0) {
            end = jobsToRestart.size();
          } else {
            end = this.getJobList().size();
          }
        }
        // Jobs marked not startable (for example by a failed checkMos in startJob) are left out of
        // every start file.
        for (int j = start; j < end; j++) {
          if (jobsToRestart != null && jobsToRestart.size() > 0) {
            if(! ((TemplateJob) jobsToRestart.get(j)).isStartable())  {
              continue;
            }
            actJobs.add((TemplateJob) jobsToRestart.get(j));
          } else {
            if(! ((TemplateJob)this.getJobList().getJob(j)).isStartable())  {
              continue;
            }
            actJobs.add((TemplateJob) this.getJobList().getJob(j));
          }
        }
        // A range with no startable job writes no file and takes no index, so the written files
        // are always numbered 0 to countStartJobFiles - 1 without gaps.
        if (actJobs.size() > 0) {
          saveStartJobFile(actJobs, countStartJobFiles);
          actJobs.clear();
          countStartJobFiles++;
        }
      }
    } catch (IOException e) {
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), e.getMessage());
      return;
    }
    // Create the external save directory name
    externSaveDirectory = RunHelper.getExternSaveDirectory(this, getMachine());
    correctedExternSaveDirectory = RunHelper.getCorrectedExternalDirectory(externSaveDirectory);
    String correctedExternParentSaveDirectory = RunHelper.getCorrectedExternalDirectory(RunHelper.getExternParentSaveDirectory(this, machine));
    saveDirForLinux = runHelper.createLinuxFilesMultipleJob(jobsToRestart);
    // Copy kill file from ressources to project files
    try {
      JHelper.copyFile(new File(TmoleXRessources.getTemplatePath() + File.separator + "kill-multi-template-job"), new File(linuxFiles + File.separator + "kill-job"));
    } catch (Exception e) {
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_ERROR_WHILE_COPYING_KILL_JOB"));
    }
    // The kill file is copied before this check, so even a failed Linux file setup tries to copy
    // it. A failed kill file copy only shows a message.
    if (saveDirForLinux == null) {
      return;
    }
    boolean createdExternalProjectDirectory = runHelper.createExternalProjectDirectory();
    if(! createdExternalProjectDirectory) {
      return;
    }
    boolean copyOk = runHelper.copyMultipleJobToRemoteMachine(jobsToRestart,saveDirForLinux,
            correctedExternSaveDirectory,correctedExternParentSaveDirectory,countStartJobFiles);
    if(! copyOk) {
      return;
    }
    // Start the external jobs with the startid-files
    for (int i = 0; i < this.getNoOfCPU(); i++) {
      if(i >= countStartJobFiles) {
        break;
      }
      if ((!getMachine().isQueue()) && (getMachine().getMaxAvailCPU() != -1)) {
        // Without a queue and with a CPU limit set, the processes already running for this login
        // plus the start files launched in this loop must stay within the limit. Otherwise the
        // rest is handed to a Starter timer, first after 1 s and then every 20 s, and this loop
        // stops.
        if (getMachine().getMaxAvailCPU() < ProcessHandler.getInstance().getRunningProcessesForMachine(getMachine().getLoginString()) + startJobCounter) {
          // No free CPUs on the machine: try the remaining start jobs again every 20 seconds
          starterthread = new Timer(true);
          starterthread.scheduleAtFixedRate(new Starter(), 1000, 20000);
          break;
        }
      }
      // Here the loop index is the start file number. Later launches from the Starter use
      // startJobCounter instead, and that counter only grows when a launch succeeds.
      startExternalProcess(i);
    }

    // startExternalRun does not add a second polling timer when one is already running.
    if (timerthread == null) {
      // Set the timer to retrieve the job every some seconds
      setReadOutputThreads(false);
    }
  }

  /**
   * Starts the external job with the processtimer
   *
   * @param i the ID for the start job file to run
   */
  private void startExternalProcess(int i) {
    String execString;
    if (!machine.isQueue()) {
      // A local '/' separator means a Unix-like client, which wraps the remote command in double
      // quotes. On any other client the command is wrapped in double quotes with single quotes
      // inside. nohup and the trailing & let the ssh call return at once, while the script's
      // output goes to start-job-N.out.
      if (System.getProperty("file.separator").equals("/")) {
        execString = TmoleXRessources.getPuttyPath() + File.separator + "pssh " + machine.getLoginWithPasswordssh() +
                " /bin/sh -c \"cd " + correctedExternSaveDirectory + "/ ;chmod 700 " + startJobFileName + i +
                ";nohup ./" + startJobFileName + i + " > " + startJobFileName + i + ".out 2>&1 &\" ";
      } else {
        execString = TmoleXRessources.getPuttyPath() + File.separator + "pssh " + machine.getLoginWithPasswordssh() +
                " \"/bin/sh -c 'cd " + correctedExternSaveDirectory + "/ ;chmod 700 " + startJobFileName + i +
                ";nohup ./" + startJobFileName + i + " > " + startJobFileName + i + ".out 2>&1 &' \"";
      }
    } else {
      // With a queue, the machine's queue command submits the script instead of nohup.
      if (System.getProperty("file.separator").equals("/")) {
        execString = TmoleXRessources.getPuttyPath() + File.separator + "pssh " + machine.getLoginWithPasswordssh() +
                " /bin/sh -c \"cd " + correctedExternSaveDirectory + "/ ;chmod 777 " + startJobFileName + i + " ;" +
                machine.getQueueCommand() + " ./" + startJobFileName + i + " > " + startJobFileName + i + ".out 2>&1 &\"";
      } else {
        execString = TmoleXRessources.getPuttyPath() + File.separator + "pssh " + machine.getLoginWithPasswordssh() +
                " \"/bin/sh -c 'cd " + correctedExternSaveDirectory + "/ ;chmod 777 " + startJobFileName + i + " ;" +
                machine.getQueueCommand() + " ./" + startJobFileName + i + " > " + startJobFileName + i + ".out 2>&1 &'\"";
      }
    }
    try {
      // The output file to watch is job.last when the last job template is a geometry job.
      // Otherwise it is the .out file of the first executable of the first molecule.
      if ((((Template) this.getTemplateList().getJobTemplate(this.getTemplateList().getCountJobTemplates() - 1)).getJobType()).isGeo()) {
        strOut = "job.last";
      } else {
        strOut = ((TemplateJob) this.getSingleJob(0)).getJobList().getJob(0).exe + ".out";
      }
      startTime = System.currentTimeMillis();
      fireProjectEvent(this, CbProjectEvent.JOB_START);
      process = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
      this.setProcessReader(process,false);
      // Counted only after exec returns. A failed launch leaves startJobCounter unchanged, so the
      // next Starter tick tries the same index again.
      startJobCounter++;
    } catch (CbJob.PuttyException pe) {
      pe.printStackTrace();
      try {
        BufferedWriter bw = new BufferedWriter(new FileWriter(
                new File(getWorkingDirectory() + File.separator + "errormessage_" + i + ".output")));
        bw.write(pe.getMessage());
        bw.close();
      } catch (IOException ioe) {
        CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
      }
      networkError = true;
      runError = true;
    } catch (IOException ioe) {
      networkError = true;
      runError = true;
      CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
      JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
              TmoleX.resBTmoleX.getString("MESS_TRY_TO_RUN_JOB_ON_MACHINE") + ioe.getMessage());
      fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
    } catch (Exception e) {
      networkError = true;
      runError = true;
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
              TmoleX.resBTmoleX.getString("MESS_TRY_TO_RUN_JOB_ON_MACHINE") + e.getMessage());
      fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
    }
  }

  /**
   * Must be synchronized, because the timer starts this at the same time as when a timertask finished
   *
   * @param oe is the OutEvent
   */
  @Override
  public void fileChanged(OutEvent oe) {
    // Timer threads call this method, so the work is done in the synchronized variant.
    synchronizedfileChanged(oe);
  }

  /**
   * Must be synchronized, because the timer starts this at the same time as when a timertask finished
   *
   * @param oe is the OutEvent that changed
   */
  @Override
  public synchronized void synchronizedfileChanged(OutEvent oe) {
    // Type 6 comes from the finished Mopac jobs. The external run starts here only once, and only
    // because startJob skips it whenever a Mopac template is present.
    if (oe.getType() == OutEvent.MOPAC_FINISHED) {
      super.synchronizedfileChanged(oe);
      if (mopacReady && !jobStarted) {
        startExternalRun();
        jobStarted = true;
      }
    } else if (oe.getType() == OutEvent.STATUS_CHANGED) {
      if (starterthread != null) {
        starterthread.cancel();
        starterthread.purge();
      }
      // Each Starter tick cancels its own timer and launches at most one further start file, using
      // startJobCounter as the file index. While start files remain, a new timer is created, so
      // only one Starter is pending at a time.
      if(startJobCounter < countStartJobFiles) {
        if ((!getMachine().isQueue()) && (getMachine().getMaxAvailCPU() != -1)) {
          if (getMachine().getMaxAvailCPU() < ProcessHandler.getInstance().getRunningProcessesForMachine(getMachine().getLoginString()) + 1) {
            starterthread = new Timer(true);
            starterthread.scheduleAtFixedRate(new Starter(), 1000, 20000);
          } else {
            startExternalProcess(startJobCounter);
            if (startJobCounter < countStartJobFiles) {
              starterthread = new Timer(true);
              starterthread.scheduleAtFixedRate(new Starter(), 1000, 20000);
            }
          }
        } else {
          startExternalProcess(startJobCounter);
          if (startJobCounter < countStartJobFiles) {
            starterthread = new Timer(true);
            starterthread.scheduleAtFixedRate(new Starter(), 1000, 20000);
          }
        }
      }
    } else {
      if (timerthread1 != null) {
        timerthread1.cancel();
        timerthread1.purge();
      }
      if (timerthread2 != null) {
        timerthread2.cancel();
        timerthread2.purge();
      }
      if (timerthread != null) {
        timerthread.cancel();
        timerthread.purge();
      }
      // After a kill, the output is read again once, synchronously on this thread. A second end
      // event while that reread is set cancels it instead.
      if (killed && stoptask == null) {
        // Reread data from files, if killed
        stoptask = new ReadOutputThreadMultipleTemplateJobExtern(getWorkingDirectory(), this);
        stoptask.run();
      } else if (killed && stoptask != null) {
        // Cancel reread, if is allready running
        stoptask.cancel();
        stoptask = null;
      }
      // exitValue throws while the local ssh process is still alive, and only then is the process
      // destroyed.
      if (process != null) {
        try {
          // exitValue throws no exception if the process has ended
          process.exitValue();
        } catch (IllegalThreadStateException e) {
          process.destroy();
        }
      }
      // Waits until no copy is running, including a copySingleJob started from projectChanged,
      // which sets copyingProgress to 1 and resets it to -1 in its finally block.
      while (copyingProgress != -1) {
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
        }
      }
      try {
        if (copyingProgress == -1) {
          copyingProgress = 1;
          fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
          boolean allOk = true;
          // startExternalRun deletes this local marker before each run. If it exists here, the
          // final copy from the remote machine is skipped.
          if (!new File(this.getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
            // allOk is passed by value, so copyMultipleJobs cannot change it. Here it always stays
            // true, and the network error is taken only from the return value.
            networkError = copyMultipleJobs(externSaveDirectory, machine, saveDirForLinux, linuxFiles, allOk, null);
          }
          // Restores the names that were changed for forbidden characters in startJob. A failed
          // rename only shows a message.
          if(getOriginalWorkingDirectory() != null) {
            if (this.renameJobDirectory(getOriginalWorkingDirectory().getName()) != 0) {
              JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB_TO_ORIGINAL_NAME"));
            }
          }
          for(int i=0;i<this.getJobList().size();i++) {
            if(this.getJobList().getJob(i).getOriginalWorkingDirectory() != null) {
              if (this.getJobList().getJob(i).renameJobDirectory(this.getJobList().getJob(i).getOriginalWorkingDirectory().getName()) != 0) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB_TO_ORIGINAL_NAME"));
              }
            }
          }
          for (int i = 0; i < this.getJobList().size(); i++) {
            for (int j = 0; j < ((TemplateJob) this.getSingleJob(i)).getJobList().size(); j++) {
              Job actJob = ((TemplateJob) this.getSingleJob(i)).getSingleJob(j);
              checkSingleJob(actJob,allOk);
            }
          }
          if (!killed) {
            try {
              if (getControlData() == null) {
                setControlData(new ControlData());
                readControl();
              }
              // for single jobs with single template
              if (this.getTemplateList().size() == 1 && ! (this.getTemplateList().get(0) instanceof MopacTemplate)) {
                if(this.getJobList().getJob(0).getStartTime() == 0) {
                  this.getJobList().getJob(0).setStartTime(System.currentTimeMillis() - 1000);
                }
                if(this.getJobList().getJob(0).getStopTime() == 0) {
                  this.getJobList().getJob(0).setStopTime(System.currentTimeMillis());
                }
              }
              stopTime = System.currentTimeMillis();
              this.controldata.getMolecule().coordsAfterRun(this);
              // for single jobs with single template
              if (this.getTemplateList().size() == 1 && ! (this.getTemplateList().get(0) instanceof MopacTemplate)) {
                // For a single template, each template job in the list is replaced by its first
                // single job. Afterwards the project holds the single jobs directly.
                for(int i=0;i<this.getJobList().size();i++) {
                  if(((TemplateJob) this.getJobList().getJob(i)).getJobList().size()==1) {
                    ((TemplateJob) this.getJobList().getJob(i)).getJobList().getJob(0).setParentJob(this);
                  }
                  this.getJobList().replaceJob(((TemplateJob)this.getJobList().getJob(i)).getJobID(),((TemplateJob)this.getJobList().getJob(i)).getJobList().getJob(0));
                }
              }
              fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
            } catch (Exception e) {
              CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
          } else {
            // A killed run is given a zero duration.
            stopTime = startTime;
            fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
          }
          copyingProgress = -1;
        }
      } catch (Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      } finally {
        copyingProgress = -1;
      }
    }
  }

  private void checkSingleJob(Job actJob, boolean allOk) {
    if (actJob.getControlData() == null) {
      actJob.setControlData(new ControlData());
    }
    // Control data is read only when the copy succeeded and the job is not being killed and
    // deleted.
    if (allOk && ! isKillAndDelete()) {
      actJob.readControl(true);
      try {
        actJob.setMosConverged(actJob.checkSPConvergence());
      } catch (Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      }
    }
    // A killed job is only closed when it has started but not stopped: its stop time is set to its
    // start time and it is marked killed, and so is its parent. A job that never started is left
    // unchanged.
    if (killed && (actJob.getStartTime() == 0 || actJob.getStopTime() == 0)) {
      if (killed && actJob.getStartTime() != 0 && actJob.getStopTime() == 0) {
        actJob.setStopTime(actJob.getStartTime());
        actJob.setKilled(true);

        if (actJob.getParentJob() != null) {
          if (actJob.getParentJob().getStartTime() == 0) {
            actJob.getParentJob().setStartTime(actJob.getStartTime());
          }
          if (actJob.getParentJob().getStopTime() == 0) {
            actJob.getParentJob().setStopTime(actJob.getParentJob().getStartTime());
          }
          actJob.getParentJob().setKilled(true);
        }
      }
    } else {
      // Method 28, geometry jobs, and levels 4 and 12 each have their own convergence check. Every
      // other job counts as converged.
      if (actJob.getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
        checkFukuiConverged( actJob);
      } else if (actJob.getJobType().isGeo()) {
        checkGeoJobConverged(actJob);
      } else if (actJob.getJobType().getLevel() == JobType.CC2 || actJob.getJobType().getLevel() == JobType.ADC2) {
        checkSPConverged(actJob);
      } else {
        actJob.setConverged(true);
      }
    }
    if (! killed) {
      if (actJob.getJobType().isWriteGasphaseGeometry()) {
        actJob.writeGasphaseGeometry();
      }
    }
  }

  @Override
  public void projectChanged(CbProjectEvent je) {
    // Once all status files are saved, events are no longer forwarded and no single jobs are
    // copied.
    if(! isAllReady()) {
      if (je.getType() == CbProjectEvent.JOB_START) {
        fireProjectEvent(je.getSource(), je.getType());
      } else if (je.getType() == CbProjectEvent.BATCH_JOB_FINISHED &&
              readOutputTask != null
              && ((ReadOutputThreadMultipleTemplateJobExtern) readOutputTask).getJobsReady().size() > 0) {
        // The ready list is copied into a local list first, because copySingleJob may run for a
        // long time while the read task keeps working.
        ArrayList<Job> jobsReady = new ArrayList<Job>();
        for (int i = 0; i < ((ReadOutputThreadMultipleTemplateJobExtern) readOutputTask).getJobsReady().size(); i++) {
          jobsReady.add(((ReadOutputThreadMultipleTemplateJobExtern) readOutputTask).getJobsReady().get(i));
        }
        for (int i = 0; i < jobsReady.size(); i++) {
          if(! isAllReady()) {
            if (jobsReady.get(i).getWorkingDirectoryPath() != null) {
              // This is the same marker that the start script touches when a template job has
              // finished. Jobs that already have it locally, are already copied, or are being
              // copied are skipped.
              if (!new File(jobsReady.get(i).getWorkingDirectoryPath() + File.separator + jobsReady.get(i).getWorkingDirectory().getName() + "_Job_Ended").exists()) {
                if (!jobsReady.get(i).isCopied()) {
                  if (jobsReady.get(i).getCopyingProgress() == -1) {
                    copySingleJob(jobsReady.get(i));
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Copy a single job from the remote machine to the local machine and read the
   * job input.
   *
   * @param job The job to read
   * @return false, if an error occurred while copying
   */
  public boolean copySingleJob(Job job) {
    boolean allOk = true;
    // Marks both this job and the given job as copying. The finish handler waits on this job's
    // flag, and the finally block always clears both.
    if (job.getCopyingProgress() == -1) {
      copyingProgress = 1;
      job.setCopyingProgress(1);
      try {
        if (getCorrectedExternSaveDirectory() == null) {
          setCorrectedExternSaveDirectory(RunHelper.getCorrectedExternalDirectory(externSaveDirectory));
        }
        if (getCorrectedExternSaveDirectory() != null) {
          String tempExternSaveDirectory = getCorrectedExternSaveDirectory() + "/" + RunHelper.
                  getCorrectedExternalDirectory(job.getWorkingDirectory().getName());
          String tempSaveForLinux = saveDirForLinux;
          File tempLinuxFiles = new File(linuxFiles + "/" + job.getWorkingDirectory().getName());
          boolean networkerror = copyMultipleJobs(tempExternSaveDirectory, machine,
                  tempSaveForLinux, tempLinuxFiles, allOk, job);
          // Only a copy without network error marks the job and its single jobs as copied. The
          // method still returns true when a network error is reported, because allOk becomes
          // false only through an exception.
          if(! networkerror && allOk) {
            job.setCopied(true);
            for(int i=0;i<((MultipleJob)job).getJobList().size();i++) {
              ((MultipleJob)job).getJobList().getJob(i).setCopied(true);
              checkSingleJob(((MultipleJob)job).getJobList().getJob(i),allOk);
            }
          }
        }
      } catch (Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        allOk = false;
      } finally {
        copyingProgress = -1;
        job.setCopyingProgress(-1);
      }
    }
    return allOk;
  }

  /**
   * Must read all files to reread the start files and so on
   *
   * @param onlyListener should only the listener be readed?
   */
  @Override
  public void initAfterSave(boolean onlyListener) {
    super.initAfterSave(true);
    // After loading, a job that is still running remotely without errors, and whose machine is
    // reachable, is registered again and polled again. A job that had been set to start is started
    // fresh.
    if (getStartTime() != 0 && getStopTime() == 0 && !isRunError() && !isNetworkError() && ! isKilled() &&
            getMachine() != null && ! getMachine().isNoNetworkConnection()) {
      // Reset the periodic status check on the remote machine
      ProcessHandler.getInstance().addExternalRunningJob(this);
      setReadOutputThreads(false);
    } else if (isStartRun()) {
      ProcessHandler.getInstance().startJob(this);
    }
  }

  /**
   * The method that writes the start job file so that the job can run in the background.
   *
   * @param templateJobs the TemplateJobs that are run in that startjob file
   * @param index the startfile count
   * @throws IOException
   */
  public void saveStartJobFile(ArrayList<TemplateJob> templateJobs, int index) throws IOException {
    String workingDirectoryName;
    StringBuilder buf = new StringBuilder();
    String line = "\n";
    buf.append("#!/bin/sh").append(line);
    if (machine.isQueue()) {
      buf.append(machine.getQueueContentbefor(true, getWorkingDirectory().getParentFile().getName(), getWorkingDirectory().getName()));
    }
    buf.append(line);
    // The start and end markers are removed locally in startJob. Here the script clears its own
    // end marker again on the remote side before it writes the started marker.
    buf.append("rm -f Multi-Job-Ended-").append(String.valueOf(index)).append(line);
    buf.append("touch Multi-Job-Started").append(line);
    buf.append("export TURBODIR=").append(machine.getTurbodir()).append(line);
    buf.append("export PATH=$TURBODIR/scripts:$PATH").append(line);
    // First tries an unlimited stack, then 1048576 KB (1 GiB, because ulimit -s counts in KB). If
    // both fail, it only prints a warning and the jobs still run.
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
    buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
    buf.append("export PERL_BADLANG=0").append(line);
    Job actJob;
    for (int j = 0; j < templateJobs.size(); j++) {
      workingDirectoryName = templateJobs.get(j).getWorkingDirectory().getName();
      buf.append("cd \"").append(workingDirectoryName).append("\"").append(line);
      // Everything for this template job, including its _Job_Ended marker, is skipped if the cd
      // above failed. This keeps the script from running jobs in the wrong directory.
      buf.append("if [ $? -eq 0 ]; then").append(line); // Check if prev command ran ok
      buf.append("touch \"" + workingDirectoryName + "_Job_Started\"").append(line);
      for (int i = 0; i < templateJobs.get(j).getJobList().size(); i++) {
        actJob = templateJobs.get(j).getSingleJob(i);
        if (i != 0) {
          // Each step after the first starts from the coord file of the step before it, so the
          // steps of one template job run in order on the geometry that was just computed.
          buf.append("cp -f").append(" ").append(templateJobs.get(j).getSingleJob(i - 1).getWorkingDirectory().getName()).append("/").
                  append("coord").append(" ").append(actJob.getWorkingDirectory().getName()).append(line);
        }
        if (templateJobs.get(j).getJobList().size() != 1) {
          buf.append("cd ").append(actJob.getWorkingDirectory().getName()).append(line);
        }
        if (actJob.getJobType().isGeo()) {
          buf.append("jobex").append(" ").append(actJob.getParameter()).append(line);
        } else if (actJob.getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
          buf.append("touch SP_Job_Start").append(line);
          buf.append("Fukui").append(" ").append(" ").append(actJob.getJobType().createParamsForFukui()).append(line);
          buf.append("rm -f SP_Job_Start").append(line);
          buf.append("touch SP_Job_End").append(line);
        } else if (actJob.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS) {
          buf.append("touch SP_Job_Start").append(line);
          String executable;
          if (actJob.getExe2() != null) {
            buf.append(actJob.getExe()).append(" >").append(actJob.getExe()).append(".out").append(line);
            executable = actJob.getExe2();
          } else {
            executable = actJob.getExe();
          }
          
          if (actJob.getJobType().getLevel() == JobType.CC2 || actJob.getJobType().getLevel() == JobType.ADC2 ||
                  actJob.getJobType().getLevel() == JobType.MP2) {
            buf.append("holumo_plot " + actJob.getJobType().getSelectedOrbitalHomo() + " " + actJob.getJobType().getSelectedOrbitalLumo() + " >holumo_plot.out").append(line);
            buf.append(executable + " -proper -fanal >" + executable + "-proper.out" + line);
          } else {
            buf.append("holumo_plot " + actJob.getJobType().getSelectedOrbitalHomo() + " " + actJob.getJobType().getSelectedOrbitalLumo() + " >holumo_plot.out").append(line);
            buf.append(executable + " -proper >" + executable + "-proper.out").append(line);
          }
          buf.append("rm -f SP_Job_Start").append(line);
          buf.append("touch SP_Job_End").append(line);
        } else if (actJob.getJobType().getMethod() == JobType.PROPERTY_DOS) {
          buf.append("touch SP_Job_Start").append(line);
          String executable;
          if (actJob.getExe3() != null) {
            buf.append(actJob.getExe()).append(" >").append(actJob.getExe()).append(".out").append(line);
            buf.append(actJob.getExe2()).append(" >").append(actJob.getExe2()).append(".out").append(line);
            executable = actJob.getExe3();
          } else if (actJob.getExe2() != null) {
            buf.append(actJob.getExe()).append(" >").append(actJob.getExe()).append(".out").append(line);
            executable = actJob.getExe2();
          } else {
            executable = actJob.getExe();
          }
      
          if (actJob.getJobType().getLevel() != JobType.DFT_PERIODIC) {
            buf.append("holumo_plot dos  >holumo_plot.out" + line);
          }
          if (actJob.getJobType().getLevel() == JobType.CC2 || actJob.getJobType().getLevel() == JobType.ADC2 ||
                  actJob.getJobType().getLevel() == JobType.MP2) {
            buf.append(executable + " >" + executable + "-proper.out").append(line);
          } else {
            buf.append(executable + " -proper >" + executable + "-proper.out").append(line);
          }
          buf.append("rm -f SP_Job_Start").append(line);
          buf.append("touch SP_Job_End").append(line);
        } else {
          buf.append("touch SP_Job_Start").append(line);
          buf.append(actJob.getExe()).append(" >").append(actJob.getExe()).append(".out").append(line);
          if (actJob.getExe2() != null) {
            buf.append(actJob.getExe2()).append(" >").append(actJob.getExe2()).append(".out").append(line);
          }
          if (actJob.getExe3() != null) {
            buf.append(actJob.getExe3()).append(" >").append(actJob.getExe3()).append(".out").append(line);
          }
          if (actJob.getExe4() != null) {
            buf.append(actJob.getExe4()).append(" >").append(actJob.getExe4()).append(".out").append(line);
          }

          buf.append("rm -f SP_Job_Start").append(line);
          buf.append("touch SP_Job_End").append(line);
        }

        if (templateJobs.get(j).getJobList().size() != 1) {
          buf.append("cd -").append(line);
        } else {
          // With a single step, cleanup happens right after that step. With several steps, it is
          // done afterwards for all job_* directories together.
          if(removeRestartFiles || deleteFiles) {
            // The cleanup refuses to run in the home directory, and below it only runs in a
            // directory that holds a control file. This limits the deletion of all files that do
            // not match the pattern to job directories.
            buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
            buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").
                    append(line);
            buf.append("else").append(line);
            buf.append(" if [ -e control ]; then").append(line);
            buf.append("ls * > tmp1").append(line);
            if(removeAllExceptCosmo) {
              buf.append("for i in `grep -E -v " + "\"*.cosmo|*.ccf\"" +
                " tmp1`").append(line);
            } else {
              buf.append("for i in `grep -E -v \"" +"control|basis|coord|GEO|WOELFLING|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta|vib*|dipgrad|hessian|job|energy|gradient|gradlatt|*.out|cosmo_transfer*|spectrum|shielding|" +
                "Job_Started|start-job|*.cosmo|*.cos|*.ccf|converged|master|SP_Job_End|*.cao|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*|*.dtx|" +
                "path-*|path.xyz" + "\" tmp1`").append(line);
            }
            buf.append("do").append(line);
            buf.append(" rm -f $i").append(line);
            buf.append("done").append(line);
            buf.append("rm -f tmp1").append(line);
            buf.append("rm -rf MPI-TEMPDIR*").append(line);
            buf.append("fi").append(line);
            buf.append("fi").append(line);
          }
        }
      }
      // Runs after every step of this template job has finished, so no step loses a file that a
      // later step still needs.
      if (templateJobs.get(j).getJobList().size() != 1) {
        buf.append("for j in job_*").append(line);
        buf.append("do").append(line);
        buf.append("cd $j").append(line);
        if(removeRestartFiles || deleteFiles) {
          buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
          buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").
                  append(line);
          buf.append("else").append(line);
          buf.append(" if [ -e control ]; then").append(line);
          buf.append("ls * > tmp1").append(line);
          if(removeAllExceptCosmo) {
            buf.append("for i in `grep -E -v " + "\"*.cosmo|*.ccf\"" +
                    " tmp1`").append(line);
          } else {
            buf.append("for i in `grep -E -v \"" +"control|basis|coord|GEO|WOELFLING|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta|vib*|dipgrad|hessian|job|energy|gradient|gradlatt|*.out|cosmo_transfer*|spectrum|shielding|" +
                    "Job_Started|start-job|*.cosmo|*.cos|*.ccf|converged|master|SP_Job_End|*.cao|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*|*.dtx|" +
                    "path-*|path.xyz" + "\" tmp1`").append(line);
          }
          buf.append("do").append(line);
          buf.append(" rm -f $i").append(line);
          buf.append("done").append(line);
          buf.append("rm -f tmp1").append(line);
          buf.append("fi").append(line);
          buf.append("fi").append(line);
        }
        buf.append("cd -").append(line);
        buf.append("done").append(line);
      }
      buf.append("rm -f \"" + workingDirectoryName + "_Job_Started.gz\"").append(line);
      buf.append("rm -f \"" + workingDirectoryName + "_Job_Started\"").append(line);
      buf.append("touch \"" + workingDirectoryName + "_Job_Ended\"").append(line);
      buf.append("cd ..").append(line);
      buf.append("fi").append(line); // Check if prev command ran ok
    }
    if (machine.isQueue()) {
      buf.append(machine.getQueueContentafter(true, getWorkingDirectory().getParentFile().getName(), getWorkingDirectory().getName())).append(line);
    }
    buf.append(line);
    buf.append("rm -f Multi-Job-Started.gz").append(line);
    buf.append("rm -f Multi-Job-Started").append(line);
    // Each start file writes its own indexed end marker, so every parallel start file can be told
    // apart when it has finished.
    buf.append("touch Multi-Job-Ended-").append(String.valueOf(index)).append(line);
    // The script is written into the local working directory. It is copied to the remote machine
    // later, together with the other start files, using countStartJobFiles.
    FileWriter bw = new FileWriter(new File(getWorkingDirectory().getPath() + File.separator + startJobFileName + index));
    bw.write(buf.toString());
    bw.close();
  }

  /**
   * Must set the watch thread to read the halt parameter
   */
  public void setReadOutputThreads() {
    setReadOutputThreads(true);
  }

  /**
   * Must set the watch thread to read the halt parameter
   *
   * @param alsoWriter if true it will also write the output to the screen
   */
  protected void setReadOutputThreads(boolean alsoWriter) {
    String retValue = null;
    // The writer timers are set up only when a local process exists. They copy its output and
    // error streams every 100 ms.
    if (alsoWriter && process != null) {
      // Start the timer for message
      WriterThread writerthread = new WriterThread(getWorkingDirectory() + File.separator + "message.output", process);
      timerthread1 = new Timer(true);
      timerthread1.scheduleAtFixedRate(writerthread, 100, 100);
      // Start the timer for errors
      WriterThread errorthread = new WriterThread(getWorkingDirectory() + File.separator + "error.output", process, true);
      timerthread2 = new Timer(true);
      timerthread2.scheduleAtFixedRate(errorthread, 100, 100);
    }
    if (!getMachine().isNoPassword()) {
      retValue = PasswordChecker.checkPassword(getMachine(), false);
    }
    // Set the timer to retrieve the job every some seconds
    if ((retValue != null && retValue.length() >= 1) || getMachine().isNoPassword()) {
      readOutputTask = new ReadOutputThreadMultipleTemplateJobExtern(getWorkingDirectory(), this);
      timerthread = new Timer(true);
      timerthread.scheduleAtFixedRate(readOutputTask, 1000, getPeriod());
    }
  }

  /**
   * Check save and load the status file.
   *
   * @return true, if everything was ok
   */
  public boolean copyandReadStatusFile() {
    return true;
  }

  /**
   * Data is readed from the Remote computer only, when for a status check.
   *
   * @return True, if only a status is read from the remote file
   */
  public boolean isOnlyCopyForStatus() {
    return onlyCopyForStatus;
  }

  /**
   * Set true, when all jobs and all files should be removed remotely and
   * locally
   *
   * @param killedAndDeleted is true, when all files and all jobs with all
   * singpoint jobs should be deleted
   */
  public void setKilledAndDeleted(boolean killedAndDeleted) {
    this.killedAndDeleted = killedAndDeleted;
  }

  /**
   * Returns true, when all jobs and all files should be removed remotely and
   * locally
   *
   * @return true, when remote jobs and files are deleted
   */
  public boolean isKilledAndDeleted() {
    return killedAndDeleted;
  }

  /**
   * Get the corrected directory in which everything is saved in external machine.
   *
   * @return the correctedExternSaveDirectory
   */
  @Override
  public String getCorrectedExternSaveDirectory() {
    return correctedExternSaveDirectory;
  }

  /**
   * Set the corrected directory in which everything is saved in external machine.
   *
   * @param externSaveDirectory the corrected externSaveDirectory to set
   */
  @Override
  public void setCorrectedExternSaveDirectory(String externSaveDirectory) {
    this.correctedExternSaveDirectory = externSaveDirectory;
  }

  /**
   * get linux Files
   *
   * @return the linuxFiles
   */
  public File getLinuxFiles() {
    return linuxFiles;
  }

  /**
   * Set linux files
   *
   * @param linuxFiles the linuxFiles to set
   */
  @Override
  public void setLinuxFiles(File linuxFiles) {
    this.linuxFiles = linuxFiles;
  }

  /**
   * available() always reports one byte, whatever the underlying stream holds, so a caller that
   * checks it before reading will always go on to read.
   */
  class BufferedInputStream1 extends FilterInputStream {

    public BufferedInputStream1(InputStream istream) {
      super(istream);
    }

    @Override
    public int available() {
      return 1;
    }
  }

  /**
   * The Starter Timer Task
   */
  class Starter extends TimerTask {

    public Starter() {
    }

    @Override
    public void run() {
      // Runs on the timer thread and goes through the synchronized handler, so it cannot run at
      // the same time as the end handling.
      fileChanged(new OutEvent(this, OutEvent.STATUS_CHANGED));
    }
  }
}
