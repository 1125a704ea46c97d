/*
 * Read access to projects by position, plus the active project and job.
 */
package de.zenrinia.cosmobasics.model;

public interface ProjectListInterface {

     public CbProject getActProject();
    
    public CbJob getActJob();

    public int getSize();

    public ProjectInterface getProject(int pos);
   
}
