package de.zenrinia.cosmobasics.model;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.ProcessControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * This class starts local and remote computation and kill jobs by external binaries already running.
 */
public abstract class BasicProcessHandler implements ProcessControl{
    /**
     * The three executors below are fixed pools of four threads each, so at most four starts, four
     * kills and four kill-and-deletes run at once. Further tasks wait in the pool's queue.
     */
    protected List<StartThread> startThreads = new ArrayList<StartThread>();
    protected ThreadPoolExecutor startExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
    @SuppressWarnings("CollectionWithoutInitialCapacity")
    protected final HashMap<String, Timer> timerThreadsExtern = new HashMap<String, Timer>();
    protected List<KillAndDeleteThread> killAndDeleteThreads = new ArrayList<KillAndDeleteThread>();
    protected ThreadPoolExecutor killAndDeleteExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
    protected List<KillThread> killThreads = new ArrayList<KillThread>();
    protected ThreadPoolExecutor killExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
    @SuppressWarnings("CollectionWithoutInitialCapacity")
    protected LocalRunnable job;
    protected static BasicProcessHandler processHandler;
    protected List<LocalRunnable> jobsToRun = new ArrayList<LocalRunnable>();
    protected List<LocalRunnable> runningJobs = new ArrayList<LocalRunnable>();
    protected List<ExternRunnable> externalRunningJobs;
    protected List<CbJob> copyingJobs;

    /**
     * Queued external jobs per machine, keyed by the same login string as timerThreadsExtern.
     */
    protected HashMap<String, List<ExternRunnable>> jobsToRunExternal = new HashMap<String, List<ExternRunnable>>();
    protected static long totalPhysicalMemorySize;
    protected static int availableProcessors;

    private static boolean checkMemory = false;

    protected BasicProcessHandler() {
        externalRunningJobs = new ArrayList<ExternRunnable>();
        copyingJobs = new ArrayList<CbJob>();

        OperatingSystemMXBean mxbean = ManagementFactory.getOperatingSystemMXBean();
        try {
            // These fields are static, so the system is queried only while a value is still zero.
            // A value stored earlier through a setter or a previous instance is kept.
            if (BasicProcessHandler.availableProcessors == 0) {
                // The cast to the com.sun.management bean throws if the platform bean is of
                // another type; the catch below handles that.
                BasicProcessHandler.availableProcessors = ((com.sun.management.OperatingSystemMXBean)mxbean).getAvailableProcessors();
            }
            if (BasicProcessHandler.totalPhysicalMemorySize == 0) {
                BasicProcessHandler.totalPhysicalMemorySize = ((com.sun.management.OperatingSystemMXBean)mxbean).getTotalPhysicalMemorySize();
            }
        } catch (Exception e) {
            // The dialog appears only when a value is still unknown after the failure.
            if (BasicProcessHandler.availableProcessors == 0 || BasicProcessHandler.totalPhysicalMemorySize == 0) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_CANNOT_READ_SYSTEM_RESSOURCES"));
            }
        }
    }

    /**
     * Returns null until a subclass assigns processHandler; setAvailableProcessors checks for
     * that.
     */
    public static BasicProcessHandler getInstance() {
        if (BasicProcessHandler.processHandler != null) {
            return BasicProcessHandler.processHandler;
        } else {
            return null;
        }
    }

    public static void setTotalPhysicalMemorySize(long aTotalPhysicalMemorySize) {
        BasicProcessHandler.totalPhysicalMemorySize = aTotalPhysicalMemorySize;
    }

    public static long getTotalPhysicalMemorySize() {
        return BasicProcessHandler.totalPhysicalMemorySize;
    }

    public static int getAvailableProcessors() {
        return BasicProcessHandler.availableProcessors;
    }

    public static boolean isCheckMemory() {
        return BasicProcessHandler.checkMemory;
    }

    public static void setCheckMemory(boolean bcheckMemory) {
        BasicProcessHandler.checkMemory = bcheckMemory;
    }

    /**
     * Sets the number of available CPUs and starts waiting jobs when more CPUs became available.
     * @param aNoOfCPUs the new number of available CPUs
     */
    public static void setAvailableProcessors(int aNoOfCPUs) {
        // Jobs are started only when the count rises and jobs are queued. A lower or equal count
        // just stores the value, and running jobs are left alone.
        if (aNoOfCPUs > BasicProcessHandler.availableProcessors && BasicProcessHandler.getInstance() != null && BasicProcessHandler.getInstance().jobsToRun.size() > 0) {
            // For example, raising the count from 4 to 6 gives moreCPUs 2, so up to two queued
            // jobs are started.
            int moreCPUs = aNoOfCPUs - BasicProcessHandler.availableProcessors;
            BasicProcessHandler.availableProcessors = aNoOfCPUs;
            for (int i = 0; i < moreCPUs; i++) {
                if (BasicProcessHandler.getInstance().jobsToRun.size() > 0) {
                    // Each pass hands index 0 to startJob. Whether a later pass gets a different
                    // job depends on startJob taking the started job out of jobsToRun.
                    BasicProcessHandler.getInstance().startJob(BasicProcessHandler.getInstance().jobsToRun.get(0));
                }
            }
        } else {
            BasicProcessHandler.availableProcessors = aNoOfCPUs;
        }
    }

    /**
     * This method returns true, whenever jobs are to be started. 
     */
    public boolean hasStartingJobs() {
        return (this.startThreads.size() > 0);
    }

    /**
     * Matches by equals on the calculation and scans the whole list without stopping at the first
     * hit.
     */
    public boolean hasStartingThreadFor(LocalRunnable calculation) {
        boolean has = false;
        for (int i = 0; i < this.startThreads.size(); i++) {
            if (this.startThreads.get(i).getCalculation().equals(calculation)) {
                has = true;
            }
        }
        return has;
    }

    public boolean hasKillingThreadFor(LocalRunnable calculation) {
        boolean has = false;
        for (int i = 0; i < this.killThreads.size(); i++) {
            if (this.killThreads.get(i).getCalculation().equals(calculation)) {
                has = true;
            }
        }
        return has;
    }

    public boolean hasKillingAndDeletingThreadFor(LocalRunnable calculation) {
        boolean has = false;
        for (int i = 0; i < this.killAndDeleteThreads.size(); i++) {
            if (this.killAndDeleteThreads.get(i).getCalculation().equals(calculation)) {
                has = true;
            }
        }
        return has;
    }

    public LocalRunnable getRunningJob(int index) {
        return this.runningJobs.get(index);
    }

    public List<LocalRunnable> getRunningJobs() {
        return this.runningJobs;
    }

    public void setRunningJobs(List<LocalRunnable> aRunningJobs) {
        this.runningJobs = aRunningJobs;
    }

    public List<LocalRunnable> getJobsToRun() {
        return jobsToRun;
    }

    public void setJobsToRun(List<LocalRunnable> aJobsToRun) {
        this.jobsToRun = aJobsToRun;
    }

    public List<ExternRunnable> getExternalRunningJobs() {
        return this.externalRunningJobs;
    }

    public int getNumberOfRunningExternalJobs() {
        return this.externalRunningJobs.size();
    }

    public void setExternalRunningJobs(List<ExternRunnable> aExternalRunningJobs) {
        this.externalRunningJobs = aExternalRunningJobs;
    }

    public boolean hasStoppingJobs() {
        return (this.killThreads.size() > 0);
    }

    public boolean hasStoppingAndDeletingJobs() {
        return (this.killAndDeleteThreads.size() > 0);
    }

    /**
     * This method stops calculation and starts a deletion process to kill all processes
     * corresponding to this calculation.
     *
     * @param calculation the calculation where all processes have to be deleted.
     * @param killAllProcesses 
     */
    public void killAndDelete(LocalRunnable calculation, boolean killAllProcesses) {
        KillAndDeleteThread killthread = new KillAndDeleteThread(calculation, true);
        // The thread is registered before it is executed, so hasStoppingAndDeletingJobs reports it
        // at once. done() removes it again.
        this.killAndDeleteThreads.add(killthread);
        this.killAndDeleteExecutor.execute(killthread);
    }

    /**
     * This method stops calculation and starts a killing process to kill all processes
     * corresponding to this calculation.
     * @param calculation the calculation where all processes have to be killed.
     * @param killAllProcesses 
     */
    public void kill(LocalRunnable calculation, boolean killAllProcesses) {
        KillThread killthread = new KillThread(calculation, true);
        // The thread is registered before it is executed, so hasStoppingJobs and
        // hasKillingThreadFor see it at once.
        this.killThreads.add(killthread);
        this.killExecutor.execute(killthread);
    }

    /**
     * This method looks for a running job for this project.
     * @param projectName the Project name
     * @return true, when a job is runnig for this project.
     */
    public boolean isProjectRunning(String projectName) {
        boolean running = false;
        for (int i = 0; i < this.runningJobs.size(); i++) {
            if (projectName.equals(this.runningJobs.get(i).getProjectTitle())) {
                running = true;
            }
        }
        return running;
    }

    /**
     * This method looks for a running job for this project.
     * @param projectName the Project name
     * @return true, when a job is running for this project.
     */
    public boolean isProjectExternalRunning(String projectName) {
        boolean running = false;
        for (int i = 0; i < this.externalRunningJobs.size(); i++) {
            if (projectName.equals(this.externalRunningJobs.get(i).getProjectTitle())) {
                running = true;
            }
        }
        return running;
    }

    /**
     * This method returns the number of CPU running jobs.
     * @return the number of CPU del running jobs.
     */
    public int getNoOfCPUOfRunningJobs() {
        int noOfCPU = 0;
        for (int i = 0; i < this.runningJobs.size(); i++) {
            // Sums getNoOfCPU as reported, with no minimum of one per job as in the machine
            // variant below.
            noOfCPU = noOfCPU + this.runningJobs.get(i).getNoOfCPU();
        }
        return noOfCPU;
    }

    /**
     * This method returns the number of CPU running jobs of a specified machine.
     *
     * @param machine the Machine corresponding to the running jobs
     * @return the number of CPU of running jobs on a specified machine
     */
    public int getNoOfCPUOfRunningJobs(Machine machine) {
        int noOfJobsOnSelectedMachine = 0;
        for (int i = 0; i < this.externalRunningJobs.size(); i++) {
            // Machines are matched by login string, so separate Machine objects with the same
            // login count as one machine.
            if (this.externalRunningJobs.get(i).getMachine().getLoginString().equals(machine.getLoginString())) {
                // A job reporting one CPU or fewer counts as one. For example, jobs with 4, 1 and
                // 0 CPUs on one login give 6.
                if (this.externalRunningJobs.get(i).getNoOfCPU() > 1) {
                    noOfJobsOnSelectedMachine = noOfJobsOnSelectedMachine + this.externalRunningJobs.get(i).getNoOfCPU();
                } else {
                    noOfJobsOnSelectedMachine++;
                }
            }
        }
        return noOfJobsOnSelectedMachine;
    }
    /**
     * There are three cases: a job queued for its machine, a job in the local queue, or neither.
     * The start flag is cleared in all of them.
     */
    public void removeJobToRun(LocalRunnable job) {
        if (job instanceof ExternRunnable && jobsToRunExternal.get(((ExternRunnable) job).getMachine().getLoginString()) != null && jobsToRunExternal.get(((ExternRunnable) job).getMachine().getLoginString()).contains(job)) {
            jobsToRunExternal.get(((ExternRunnable) job).getMachine().getLoginString()).remove(job);
            // Once a machine's queue is empty, its timer is cancelled and dropped, so
            // StarterExternal stops firing for that login.
            if (jobsToRunExternal.get(((ExternRunnable) job).getMachine().getLoginString()).size() == 0 && timerThreadsExtern.get(((ExternRunnable) job).getMachine().getLoginString()) != null) {
                timerThreadsExtern.get(((ExternRunnable) job).getMachine().getLoginString()).cancel();
                timerThreadsExtern.remove(((ExternRunnable) job).getMachine().getLoginString());
            }
            ((ExternRunnable) job).setMachine(null);
            job.setStartRun(false);
        } else if (jobsToRun.contains(job)) {
            jobsToRun.remove(job);
            job.setStartRun(false);
        } else {
            job.setStartRun(false);
        }
    }

    public void removeJob(LocalRunnable job) {
        if (job instanceof ExternRunnable) {
            if (this.externalRunningJobs.contains(job)) {
                this.externalRunningJobs.remove(job);
            }
            // getMachine() must not be null here, because its login string is used as the key.
            if (jobsToRunExternal.get(((ExternRunnable) job).getMachine().getLoginString()) != null && jobsToRunExternal.get(((ExternRunnable) job).getMachine().getLoginString()).contains(job)) {
                jobsToRunExternal.get(((ExternRunnable) job).getMachine().getLoginString()).remove(job);
            }
        } else {
            if (this.runningJobs.contains(job)) {
                // Only a job that was actually running frees a slot, and only then is the head of
                // jobsToRun started.
                this.runningJobs.remove(job);
                // new jobs can really started
                if (this.jobsToRun.size() > 0) {
                    startJob(this.jobsToRun.get(0));
                }
            }
            if (this.jobsToRun.contains(job)) {
                this.jobsToRun.remove(job);
            }
        }
    }
    /**
     * Starts kill threads for all running external jobs.
     */
    public void stopAllExternalJobs() {
        int maxJobs = this.externalRunningJobs.size() - 1;
        // Walks from the last index down, so an entry removed while the loop runs does not shift
        // the entries still to be visited.
        for (int i = maxJobs; i >= 0; i--) {
            // Only jobs with status RUN get a kill thread; the other jobs are left alone.
            if (this.externalRunningJobs.get(i).getStatus() == LocalRunnable.RUN) {
                KillThread killthread = new KillThread(this.externalRunningJobs.get(i), true);
                this.killThreads.add(killthread);
                this.killExecutor.execute(killthread);
            }
        }
    }

    public void stopAllNotExternalJobsForProject(String projectName) {
        int maxJobs = this.runningJobs.size() - 1;
        // Walks backwards for the same reason as in stopAllExternalJobs. killJob runs here on the
        // calling thread, one job after the other.
        for (int i = maxJobs; i >= 0; i--) {
            if (this.runningJobs.get(i).getStatus() == LocalRunnable.RUN && projectName.equals(this.runningJobs.get(i).getProjectTitle())) {
                this.runningJobs.get(i).killJob(true);
            }
        }
    }

    /**
     * This method kills all external jobs but not local jobs for a project.
     * @param projectName 
     */
    public void stopAllExternalJobsForProject(String projectName) {
        int maxJobs = this.externalRunningJobs.size() - 1;
        // Only RUN status jobs of the named project are killed; local jobs are not touched.
        for (int i = maxJobs; i >= 0; i--) {
            if (this.externalRunningJobs.get(i).getStatus() == LocalRunnable.RUN && projectName.equals(this.externalRunningJobs.get(i).getProjectTitle())) {
                this.externalRunningJobs.get(i).killJob(true);
            }
        }
    }

    /**
     * As a SwingWorker, doInBackground runs on a pool thread and done runs on the Swing event
     * thread. The list removal and the error dialog therefore happen on the event thread.
     */
    protected class KillThread extends SwingWorker<Boolean, Integer> {
        private final LocalRunnable job;
        private boolean killAllProcesses = false;

        public KillThread(LocalRunnable job, boolean killAllProcesses) {
            this.killAllProcesses = killAllProcesses;
            this.job = job;
        }

        /**
         *
         * For getting the refrence of the local runnable.
         * @return The local runnable.
         */
        public LocalRunnable getCalculation() {
            return job;
        }

        /**
         * Do the Hintergrund of the thread.
         *
         * @return whether the kill procedure was successful.
         */
        @Override
        public Boolean doInBackground() {
            return this.job.killJob(killAllProcesses);
        }

        /**
         * Removes this thread from the kill threads and shows the error messages of the job.
         */
        @Override
        public void done() {
            BasicProcessHandler.this.killThreads.remove(this);
            // A dialog is shown only when the error text is longer than two characters.
            if (this.job.getErrorMessages().toString().length() > 2) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), this.job.getErrorMessages().toString());
            }
        }
    }

    /**
     * This method returns true, when jobs are running locally.
     *
     * @return true, whenever running jobs are running.
     */
    public boolean hasRunningJobs() {
        return (this.runningJobs.size() > 0);
    }

    /**
     * This method returns true, when jobs are running externally.
     *
     * @return true, whenever running jobs are running.
     */
    public boolean hasExternalRunningJobs() {
        return (this.externalRunningJobs.size() > 0);
    }

    /**
     * This method starts a job on the running machine.
     * @param calculation 
     */
    public abstract void startJob(LocalRunnable calculation);

    /**
     * This method starts an external job on selected machine.
     * @param calculation 
     */
    public abstract void startExternalJob(ExternRunnable calculation);

    /**
     * This method stops all local jobs.
     */
    public abstract void stopAllNotExternalJobs(boolean killAllProcesses);

    /**
     * This method stops all external jobs.
     */
    public abstract void stopAllExternalJobs(boolean killAllProcesses);

    public abstract void addExternalRunningJob(ExternRunnable job);

    public abstract void addRunningJob(LocalRunnable job);

    public void addCopyingJob (CbJob job) {
        // Duplicates, judged by equals, are ignored, so each job is registered at most once.
        if (!copyingJobs.contains(job)) {
            copyingJobs.add(job);
        }
    }

    public void removeCopyingJob (CbJob job) {
        if (copyingJobs.contains(job)) {
            copyingJobs.remove(job);
        }
    }

    /**
     * Returns true, when copying jobs are registered.
     */
    public boolean hasCopyingJobs() {
        return (copyingJobs.size() > 0);
    }

    /**
     * Windows only. Lists processes with tasklist filtered by image name and counts the output
     * lines that contain binaryName. It then runs taskkill /T /F /IM, which force-kills every
     * process with that image name together with its child processes. It returns false if either
     * command wrote to its error stream or the kill step raised an IOException.
     */
    protected boolean killItOnWindows( File workingDirectory, String binaryName, boolean doIt) throws IOException {
        boolean ok = true;
        StringBuilder errMessage = new StringBuilder();
        StringBuilder message = new StringBuilder();
        List<String> params = new ArrayList<String>();
        // This counts lines, not processes, so any output line that contains the name adds one. If
        // the listing fails, the count stays at the value reached so far.
        int countConfProcesses = 0;
        try {
            params.add("tasklist");
            params.add("/FI");
            params.add("imagename eq " + binaryName);

            ProcessBuilder pb = new ProcessBuilder(params);
            pb.directory(workingDirectory);
            Process pTaksList = pb.start();
            BufferedReader bin = new BufferedReader(new InputStreamReader(pTaksList.getInputStream()));
            BufferedReader binError = new BufferedReader(new InputStreamReader(pTaksList.getErrorStream()));
            try {
                String s;
                while ((s = bin.readLine())!= null) {
                    message.append(s);
                    if (s.contains(binaryName)) {
                        countConfProcesses++;
                    }
                }
                String s1;
                while ((s1 = binError.readLine()) != null) {
                    errMessage.append(s1);
                    ok = false;
                }
            } catch (IOException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                ok = false;
                // The rethrow is caught by the outer catch and logged a second time. The method
                // then continues to the kill decision with the count reached so far.
                throw ioe;
            } finally {
                bin.close();
            }
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // params is reused for the taskkill command, so it must be empty before the new arguments
        // are added.
        params.clear();
        // kill it when only one process is running or doIt is true.
        try {
            // Kills only when exactly one matching line was counted, or when doIt is true. For
            // example, two running instances with doIt false run no taskkill, and ok keeps the
            // value from the listing step.
            if (countConfProcesses == 1 || doIt) {
                params.add("taskkill");
                params.add("/T");
                params.add("/F");
                params.add("/IM");
                params.add(binaryName);

                ProcessBuilder pb = new ProcessBuilder(params);
                pb.directory(workingDirectory);
                Process pTaksList = pb.start();
                BufferedReader bin = new BufferedReader(new InputStreamReader(pTaksList.getInputStream()));
                BufferedReader binError = new BufferedReader(new InputStreamReader(pTaksList.getErrorStream()));
                try {
                    String s;
                    while ((s = bin.readLine())!= null) {
                        message.append(s);
                    }
                    String s1;
                    while ((s1 = binError.readLine()) != null) {
                        errMessage.append(s1);
                        ok = false;
                    }
                } catch (IOException ioe) {
                    CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                    ok = false;
                    throw ioe;
                } finally {
                    bin.close();
                }
            }
        } catch (IOException e) {
            ok = false;
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return ok;
    }
    protected class KillAndDeleteThread extends SwingWorker<Void, Integer> {
        private final LocalRunnable job;
        private boolean killAllProcesses = true;

        public KillAndDeleteThread(LocalRunnable job, boolean killAllProcesses) {
            this.killAllProcesses = killAllProcesses;
            this.job = job;
        }

        /**
         *
         * For getting the refrence of the local runnable.
         * @return The local runnable.
         */
        public LocalRunnable getCalculation() {
            return job;
        }

        /**
         * Do the Hintergrund of the thread: kills the job and deletes it.
         */
        @Override
        public Void doInBackground() {
            this.job.killAndDeleteJob(killAllProcesses);
            return null;
        }

        /**
         * Removes this thread from the kill and delete threads and shows the error messages of the job.
         */
        @Override
        public void done() {
            killAndDeleteThreads.remove(this);
            if (job.getErrorMessages().toString().length() > 2) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), job.getErrorMessages().toString());
            }
        }
    }

    protected class Starter extends TimerTask {
        public Starter() {
        }

        @Override
        public void run() {
            // Each run starts at most one queued local job, the head of jobsToRun.
            if (BasicProcessHandler.this.jobsToRun.size() > 0) {
                BasicProcessHandler.this.startJob(BasicProcessHandler.this.jobsToRun.get(0));
            }
        }
    }

    protected class StarterExternal extends TimerTask {
        private final Machine machine;

        /**
         * Constructor of the StarterExternal that gets the machine with CPUs to calculate.
         *
         * @param machine The {@link Machine machine} this {@link TimerTask timerTask} should ckeck.
         */
        public StarterExternal(Machine machine) {
            this.machine = machine;
        }

        @Override
        public void run() {
            // A list for this login must exist in jobsToRunExternal, or run throws
            // NullPointerException. An empty list starts nothing.
            if (BasicProcessHandler.this.jobsToRunExternal.get(this.machine.getLoginString()).size() > 0) {
                BasicProcessHandler.this.startJob(BasicProcessHandler.this.jobsToRunExternal.get(this.machine.getLoginString()).get(0));
            }
        }
    }

    protected class StartThread extends SwingWorker<Boolean, Integer> {
        private final LocalRunnable job;
        private boolean allOk = true;

        public StartThread(LocalRunnable job) {
            this.job = job;
        }

        public LocalRunnable getCalculation() {
            return job;
        }

        @Override
        public void done() {
            // remove this thread from the starting threads
            BasicProcessHandler.this.startThreads.remove(this);
            // when an error occurred, the job is no longer running
            if (!allOk) {
                if (job instanceof ExternRunnable) {
                    BasicProcessHandler.this.externalRunningJobs.remove((ExternRunnable) job);
                } else {
                    BasicProcessHandler.this.runningJobs.remove(job);
                }
            }
            if (job.getErrorMessages().toString().length() > 2) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), job.getErrorMessages().toString());
            }
        }

        /**
         * Return the information, whether the job could be started.
         */
        public boolean isAllOk() {
            return this.allOk;
        }

        /**
         * Start the job and return whether there was an error during
         * this process.
         *
         * @return shows whether the job could be started
         */
        @Override
        public Boolean doInBackground() {
            try {
                this.allOk = job.startJob();
            } catch (Exception e) {
                this.allOk = false;
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
            return this.allOk;
        }
    }
}
