/*
 * Describes a job that runs on a remote Machine. On top of LocalRunnable it carries the machine,
 * the remote save directory in raw and corrected form, a period, cleanup options and flags for
 * waiting, network errors and being killed and deleted. KillHelper reads the machine and
 * directories to build its pssh commands and sets the waiting, killed and killed-and-deleted
 * flags.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.LocalRunnable;

import java.io.File;

/**
 * Interface for jobs to run on external machine
 *
 *
 */
public interface ExternRunnable extends LocalRunnable {

    /**
     * A list of file names and patterns separated by |, where * stands for any text.
     */
    String TM_COPY_BACK = "control|basis|coord|GEO|WOELFLING|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta|vib*|dipgrad|hessian"
            + "|job|energy|gradient|gradlatt|*.out|cosmo_transfer*|spectrum|shielding|Job_Started|start-job|*.cosmo|*.cos|*.ccf|converged"
            + "|master|SP_Job_End|*.cao|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*|*.dtx|path-*|path.xyz";

    void setPeriod(long period);

    long getPeriod();

    /**
     * Get the External Save Directory
     *
     * @return External Save Directory
     */
    public String getExternSaveDirectory();

    /**
     * Set the External Save Directory
     *
     * @param externSaveDirectory External Save Directory
     */
    public void setExternSaveDirectory(String externSaveDirectory);

    /**
     * KillHelper.killJob uses this value as the remote directory to cd into, so it must be set
     * before that call.
     */
    public String getCorrectedExternSaveDirectory();

    public void setCorrectedExternSaveDirectory(String correctedExternSaveDirectory);

    /**
     * Get the machine object
     *
     * @return machine object
     */
    public Machine getMachine();

    /**
     * Set the machine object
     *
     * @param machine machine object
     */
    public void setMachine(Machine machine);

    void setRemoveAllExceptCosmo(boolean removeAllExceptCosmo);

    void setRemoveRestartFiles(boolean removeRestartFiles);

    boolean isNetworkError();

    void setNetworkError(boolean isNetworkIssue);

    boolean copyandReadStatusFile();

    boolean isOnlyCopyForStatus();

    boolean isWaiting();

    void setIsWaiting(boolean isWaiting);

    void setKilledAndDeleted(boolean killedAndDeleted);

    boolean isKilledAndDeleted();

    File getLinuxFiles();

    void setLinuxFiles(File linuxFiles);

	void setReadOutputThreads();

	CbJob getJob();

}
