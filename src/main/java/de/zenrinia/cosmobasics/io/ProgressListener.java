package de.zenrinia.cosmobasics.io;

/**
 * Receives the progress of a long running operation, such as a reader or writer working on a file.
 */
public interface ProgressListener {

    /**
     * Reports the progress.
     * @param strStatus text describing the current state (null keeps the previous text)
     * @param iPercent progress in percent; a negative value means "unknown"
     */
    void progress(String strStatus, int iPercent);
}
