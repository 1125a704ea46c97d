/*
 * Builds a ScanJob from a scan job directory. The directory's own control file supplies the parent
 * settings and the molecule constraints. Each step directory, sorted by its numeric suffix, is
 * read as a child Job attached to the scan. Convergence and start and stop times are then
 * summarized from the child jobs. The editor generates scan structures when some step lacks
 * internal coordinate definitions, and the finished scan is stored as the reader's contents.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ScanJob;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;

public class ScanJobReader extends Reader {

    /*---------------------------------------------------------
    |  variables
    ---------------------------------------------------------*/
    private File[] directories;
    /**
     * Shared by all instances and created by the first constructor call.
     */
    private static ScanDirectoryComparator scanDirectoryComparator;

    /*---------------------------------------------------------
    |  constructor
    ---------------------------------------------------------*/
    public ScanJobReader (File jobDirectory) {
        super (jobDirectory);
        if (scanDirectoryComparator == null) {scanDirectoryComparator = new ScanDirectoryComparator();}
    }

    /*---------------------------------------------------------
    |  constructor
    ---------------------------------------------------------*/
    public ScanJobReader (File jobDirectory, File[] directories) {
        super (jobDirectory);
        this.directories = directories;
        if (scanDirectoryComparator == null) {scanDirectoryComparator = new ScanDirectoryComparator();}
    }

    /*---------------------------------------------------------
    |  methods
    ---------------------------------------------------------*/
    public Reader read (ProgressListener listener) throws IOException {
        ScanJob scanJob = new ScanJob();
        // Without an existing job directory the scan keeps its defaults, but step directories are
        // still processed.
        if (m_file != null && m_file.exists()) {
            // Control data einlesen
            File controlFileScanJob = new File (m_file.getAbsolutePath() + File.separator + TmoleXRessources.getControlFileName());
            boolean readControl;
            if (controlFileScanJob.exists()) {
                readControl = false;
                try {
                    scanJob.getControlData().readControl (controlFileScanJob);
                    readControl = true;
                    // Workingverzeichnis setzen
                    scanJob.setWorkingDirectoryPath (m_file.getAbsolutePath());
                    scanJob.setWorkingDirectory (m_file);
                    // Fixierungen an Molekül wieder anbringen
                    scanJob.getControlData().getMolecule().readConstraints (scanJob.getControlData().getControlField("constraints").getContent());
                    scanJob.setIsTemporarily (false);
                } catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);}
            }
        }

        if (directories != null) {
            // Sorting happens in place on the caller's array, so that array ends up ordered too.
            Arrays.sort (directories, scanDirectoryComparator);
        }
        // A single step directory is sorted but not read into a job; at least two are needed.
        if (directories != null && directories.length > 1) {
            Job aJob = null;
            int jobnumber = 0;
            boolean allConverged = true;
            boolean allIntdef = true;
            for (File aDirectory :directories) {
                File controlFileJob = new File (aDirectory.getAbsolutePath() + File.separator + TmoleXRessources.getControlFileName());
                aJob = new Job();
                try {
                    aJob.setWorkingDirectory (aDirectory);
                    aJob.setWorkingDirectoryPath (aDirectory.getAbsolutePath());
                    aJob.getControlData().readControl (controlFileJob);
                    aJob.setParentJob (scanJob);
                    // The job is added before its contents are checked, and jobnumber advances
                    // only when the whole step succeeds. After a failure, the next job is added
                    // under the same number.
                    scanJob.getJobList().addJob (jobnumber, aJob);
                    aJob.setIsTemporarily (false);
                    aJob.readAndCheckJobContents (controlFileJob);
                    jobnumber++;
                    // The scan counts as converged only if each step converged in either its
                    // geometry or its orbitals.
                    if (!aJob.getConverged() && !aJob.getMosConverged()) {allConverged=false;}
                    // A step without an active, non-empty intdef field clears allIntdef.
                    if (aJob.getControlData().getControlField("intdef") == null || !aJob.getControlData().getControlField("intdef").isActive() || aJob.getControlData().getControlField("intdef").getContent().length() == 0) {allIntdef=false;}
                } catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);}
            }
            // aJob is the last directory's job, so the scan takes its start and stop times from
            // that final step.
            if (aJob != null) {
                scanJob.setStartTime (aJob.getStartTime());
                scanJob.setStopTime (aJob.getStopTime());
                scanJob.setConverged (allConverged);
            }
            // The editor creates scan structures only when some step lacks intdef; failures are
            // logged.
            if (allIntdef != false) {}
            else{
                try {scanJob.setScanstructures(COSMObuildBridge.getTmoleXEditor(scanJob, null).createScanStructures());} catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);}
            }
        }
        m_contents = scanJob;
        return this;
    }
    /**
     * Only ScanJob targets are supported; for any other class no extension text is returned.
     */
    public boolean canReadTo (Class objectClass) {
        return objectClass == ScanJob.class;
    }
    public String getExtensions (Class objectClass) {
        return ((objectClass == ScanJob.class) ? "ScanDirectory(ies)" : "");
    }

    /*---------------------------------------------------------
    |  class ScanDirectoryComparator
    ---------------------------------------------------------*/
    class ScanDirectoryComparator implements Comparator<File> {
        public int compare (File o1, File o2) {
            int i1 = o1.getName().indexOf ("_");
            int i2 = o2.getName().indexOf ("_");
            if (i1 == -1 || i2 == -1) {return o1.getName().compareTo (o2.getName());}
            try {
                // try to just compare numbers if possible
                if (Integer.parseInt(o1.getName().substring (i1+1)) < Integer.parseInt (o2.getName().substring (i2+1))) {return -1;}
                else if (Integer.parseInt(o1.getName().substring (i1+1)) > Integer.parseInt (o2.getName().substring (i2+1))) {return 1;}
                else {return 0;}
            } catch (Exception e) {return o1.getName().compareTo (o2.getName());}
        }
    }

}
