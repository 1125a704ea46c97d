/*
 * Minimal view of a project: its job list, directory and name, plus adding and closing jobs.
 */
package de.zenrinia.cosmobasics.model;

import java.io.File;

public interface ProjectInterface {

    public CbJobList getJobList();

    public void closeJob();

    public File getProjectDirectory();

    public String getProjectName();

    public CbJob addJob(CbJob jobDef);

}
