/*
 * Contract for a job run as a local Process. It defines integer status codes, start and kill
 * operations, start and stop times, CPU count, the process handle with its output reader, and
 * error buffers. Because it extends CbProjectListener, every implementation also receives project
 * events through projectChanged.
 */
package de.zenrinia.cosmobasics.model;

import de.zenrinia.cosmobasics.model.event.CbProjectListener;

import java.io.File;
import java.io.IOException;

public interface LocalRunnable extends CbProjectListener {

    /**
     * Status codes run from 1 to 11 with no gaps, and none equals 0; interface fields are
     * implicitly public static final, so these are shared constants.
     */
    public int NOTSTARTED = 1;
    public int RUN = 2;
    public int RUNCRASH = 3;
    public int STOPPED = 4;
    public int NETWORKERROR = 5;
    public int NOTCONVERGED = 6;
    public int CONVERGED = 7;
    public int WAIT_FOR_COPY = 8;
    public int UNKNOWN_REMOTE_STATUS = 9;
    public int IS_START_RUN = 10;
    public int READY = 11;

    public String getName();

    public int getNoOfCPU();

    public void setNoOfCPU(int noOfCPU);

    public void setStartRun(boolean isStartRun);

    public boolean isStartRun();

    public boolean startJob() throws Exception;


    public long getStopTime();

    public void setStopTime(long stopTime);

    public long getStartTime();

    public void setStartTime(long startTime);

    public boolean isRunError();

    public void setRunError(boolean runError);

    public boolean killJob(boolean forRestart);
    
    public boolean killAndDeleteJob(boolean forRestart);

    /**
     * getErrorMessages and getSbError both return StringBuilder objects, so callers can read or
     * append to whatever buffer the implementation hands back.
     */
    public StringBuilder getErrorMessages();

    public int getStatus();

    public String getProjectTitle();

    public double getUsedMemory();


    public int getCopyingProgress();

    public Process getProcess();

    public void setProcess(Process process);

    public boolean isKilled();

    public void setKilled(boolean killed);

    public File getWorkingDirectory();
    
    public String getWorkingDirectoryPath();

    public boolean setProcessReader(boolean calledFromThread, Process process) throws IOException;

    public void fireProjectEvent(Object source, int type);

    public StringBuilder getSbError();

    void initAfterSave(boolean fromSimulation) throws Exception;

    void reactOnErrorInReadOutputThread(boolean called);


}
