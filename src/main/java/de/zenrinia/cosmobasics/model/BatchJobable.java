package de.zenrinia.cosmobasics.model;

import java.io.File;

/**
 * This interface is implemented by classes that hold a list of batch jobs.
 */
public interface BatchJobable {
    boolean hasJobWithDirectory(File jobDirectory);
    /**
     * Numbering rules are up to the implementing class.
     */
    int getNewJobNumber();
    CbJobList getJobList();
}
