/*
 * Runs external calculation programs from the configured installation's bin tree in the job's
 * working directory, producing grid files such as .plv, .dtx, .plx or .plt for the viewers. Each
 * calculate method stores its pointval input, builds a command line and hands it to startProcess.
 * startProcess wraps it in a ProcessThread that rewrites the job's control file and then starts
 * the program. A timer-driven ReadOutput copies the program's output to a .out file, parses
 * progress into the progress fields and fires OutEvents to the registered listeners. setFormat,
 * setQuality and setStartTime must be called before a calculate method, because the threads read
 * format, quality and startTime while running. The run flags are shared by the threads; whichever
 * thread finishes last renames quick results, removes scratch files and fires OUT_CHANGED.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.tmolex.ORio.ControlWriter;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stellt die Berechnungsfunktionen der Viewer zur Verfuegung.
 */
public class ViewerJob {

    /**
     * Source of the working directory, job type and control data; every ProcessThread edits this
     * control data and writes it back to the control file before starting its program.
     */
    private final Job job;
    private Object[] orbs;
    private String strPointval;
    /**
     * A value of 3 means a quick calculation: " quick " is appended to pointval, and the results
     * are renamed with a _q suffix once all runs have finished.
     */
    private int quality;
    /**
     * Compared with FORMAT_DTX and FORMAT_PLX by the density and bin threads; any other value
     * selects fmt=plv. A null value makes those threads fail at the equals call, so it must be set
     * first.
     */
    private String format;
    /**
     * Receivers of progress and completion events; addOutListener keeps entries unique.
     */
    private ArrayList<OutListener> outListener = new ArrayList<OutListener>();
    /**
     * Progress percentages for each calculation kind, set by ReadOutput from "percent finished"
     * lines and forced to 100 when a program's output ends.
     */
    private int orbitalProgress;
    private int densityProgress;
    private int escfProgress;
    private int binProgress;
    /**
     * Pending-run flags, set when a calculation starts and cleared by its thread when it finishes;
     * completion work runs only when all four are false.
     */
    private boolean runOrbitalProcess = false;
    private boolean runDensityProcess = false;
    private boolean runEscfProcess = false;
    private boolean runBinProcess = false;
    /**
     * Most recently started thread for each kind; the density thread is stored in orbitalProcess.
     * stopCalculations reaches the processes through these fields, and the density and bin threads
     * join on them to run one after another.
     */
    private ProcessThread orbitalProcess;
    private ProcessThread escfProcess;
    private ProcessThread binProcess;
    /**
     * Matches the first run of digits in a progress line, e.g. "  42 percent finished" gives 42.
     */
    private final static Pattern pNumber = Pattern.compile("\\d+");
    /**
     * Set to DENSITY_PROGRESS by calculate and switched to ORBITALS_PROGRESS by ReadOutput when
     * the output shows the MO grid loop; the density thread reads it at the end to decide which
     * run flag to clear.
     */
    private int eventTypeStdProcess;
    /**
     * Pointval prefixes for the density, bin and escf runs; the threads append format and quick
     * options to them.
     */
    private String stdContent;
    private String strBin;
    private String strEscf;
    /**
     * Files modified no earlier than one second before this time are treated as results of the
     * current run by deleteFiles and renameFiles.
     */
    private long startTime;

    /** Format .dtx */
    public static final String FORMAT_DTX = ".dtx";

    /** Format .plx */
    public static final String FORMAT_PLX = ".plx";

    /** Format .plv */
    public static final String FORMAT_PLV = ".plv";

    public ViewerJob(Job job) {
        this.job = job;
    }

    /**
     * Startet die Berechnung der nominellen Dichte (Standard).
     *
     * @param stdContent
     * @return boolean, ob die Berechnung gestartet wurde.
     */
    public boolean calculate(String stdContent) {
        // Always reports true; the density program is started unconditionally.
        boolean isStarted = true;
        this.stdContent = stdContent;
        // Set before the thread starts, so another thread that finishes first does not run the
        // completion work early.
        runDensityProcess = true;

        // Executable directory is the installation root, then bin, then the system-name
        // subdirectory.
        String execString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator
                + TmoleXRessources.getSysName() + File.separator;
        List<String> myParams = new ArrayList<String>();
        job.getJobType().getLevel();

        // A "/" file separator is taken as a Unix-like system; any other separator adds the .exe
        // suffix.
        if (System.getProperty("file.separator").equals("/")) {
            execString += "write_plv";
        } else {
            execString += "write_plv.exe";
        }

        myParams.add(execString);
        myParams.add("proper");
        // Starts the run counted as density; ReadOutput may later switch it to orbitals.
        eventTypeStdProcess = OutEvent.DENSITY_PROGRESS;

        // Output is copied to prop1.out, and the thread is stored in orbitalProcess.
        startProcess(myParams, "prop1.out", OutEvent.DENSITY_PROGRESS);
        return isStarted;
    }

    /**
     * Startet die Berechnung der Spindichte, der Differenzdichte oder der Bindungswellenfunktion.
     *
     * @param strBin
     * @return boolean, ob die Berechnung gestartet wurde.
     */
    public boolean calculateSpecBin(String strBin) {
        boolean isStarted = true;
        this.strBin = strBin;
        // The job level, together with the method, picks which program computes the requested
        // density or wavefunction.
        int joblevel = job.getJobType().getLevel();

        String execString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator
                + TmoleXRessources.getSysName() + File.separator;

        // Excited-state methods use egrad when the soes field is active, and ricc2 for MP2, ADC2
        // and CC2. Otherwise nothing is started; for example, an excited-state CC2 job without
        // active soes runs ricc2.
        if (job.getJobType().getMethod() == JobType.EX_STATE || job.getJobType().getMethod() == JobType.EX_STATE_VE
                || job.getJobType().getMethod() == JobType.EX_STATE_GD) {
            if (job.getControlData().getControlField("soes").isActive()) {
                execString += "egrad";
            } else {
                if (joblevel == JobType.MP2 || joblevel == JobType.ADC2 || joblevel == JobType.CC2) {
                    execString += "ricc2";
                } else {
                    isStarted = false;
                }
            }
        } else {
            // Ground state: HF, DFT and DFT_DISP use ridft with RI and dscf without it; MP2, ADC2
            // and CC2 use ricc2; periodic DFT uses riper; RI_RPA uses rirpa. Any other level
            // returns false without starting a run.
            if ((joblevel == JobType.HF || joblevel == JobType.DFT || joblevel == JobType.DFT_DISP) && job.getJobType().isRi()) {
                execString += "ridft";
            } else if ((joblevel == JobType.HF || joblevel == JobType.DFT || joblevel == JobType.DFT_DISP) && !job.getJobType().isRi()) {
                execString += "dscf";
            } else if (joblevel == JobType.MP2 || joblevel == JobType.ADC2 || joblevel == JobType.CC2) {
                execString += "ricc2";
            } else if (joblevel == JobType.DFT_PERIODIC) {
                execString += "riper";
            } else if (joblevel == JobType.RI_RPA) {
                execString += "rirpa";
            } else {
                isStarted = false;
            }
        }

        // When the request is refused, no flag is set and no thread is created, so no pending run
        // blocks the completion work.
        if (isStarted) {
            if (!System.getProperty("file.separator").equals("/")) {
                execString += ".exe";
            }

            List<String> myParams = new ArrayList<String>();
            myParams.add(execString);

            // Levels numerically below 3 and periodic DFT get -proper here; other levels run
            // without it unless the bin thread adds it for a difference density.
            if (joblevel < 3 || joblevel == JobType.DFT_PERIODIC) {
                myParams.add("-proper");
            }

            runBinProcess = true;
            // Output goes to prop2.out.
            startProcess(myParams, "prop2.out", OutEvent.BIN_PROGRESS);
        }

        return isStarted;
    }

    /**
     * Startet die Berechnung des elektrostatischen Potentials.
     *
     * @param strEscf
     * @return boolean, ob die Berechnung gestartet wurde.
     */
    public boolean calculateEscf(String strEscf) {
        boolean isStarted = true;
        this.strEscf = strEscf;
        // Marked pending before the thread starts, for the same reason as in calculate.
        runEscfProcess = true;

        String execString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator
                + TmoleXRessources.getSysName() + File.separator;

        if (System.getProperty("file.separator").equals("/")) {
            execString += "escf";
        } else {
            execString += "escf.exe";
        }

        List<String> myParams = new ArrayList<String>();
        myParams.add(execString);
        myParams.add("-proper");
        // Runs escf -proper with output to prop3.out; like calculate, this method always reports
        // true.
        startProcess(myParams, "prop3.out", OutEvent.ESCF_PROGRESS);
        return isStarted;
    }

    /**
     * Liefert zu einer MO-Zeile die zugehoerigen Orbitaldateien. Bei einer Entartung groesser 1 sind die Dateien
     * aller entarteten Orbitale enthalten.
     *
     * @param orbital
     * @param withXyzFile
     * @param highRes
     * @return File[]
     */
    public File[] getOrbitalFiles(String orbital, boolean withXyzFile, boolean highRes) {
        // The MO line is split on whitespace. Field 2 is the file base name, field 1 is appended
        // for UHF, and field 4 is the degeneracy. A line with fewer than five fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric fifth field throws
        // NumberFormatException.
        String[] res = orbital.trim().split("\\s+");
        List<File> resultFiles = new ArrayList<File>();
        int deg;

        deg = Integer.parseInt(res[4]);

        // Added first, so the coordinate file is element 0 of the result when requested.
        if (withXyzFile) {
            resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + "coord.xyz"));
        }

        // This starting value is always replaced by one of the branches below.
        String endlq = "_q";

        // high- oder low-Resolution
        String endhq;

        // The suffix is chosen from the pointval content in the order plv, dtx, plx; any other
        // content selects .plt.
        if (job.getControlData().getControlField("pointval").getContent().indexOf("plv") != -1) { // Created with plv
            // The suffix is chosen in the same order as in deleteFiles and renameFiles, so the
            // names here match the files those methods handle.
            endhq = ".plv";
            endlq = "_q.plv";
        } else if (job.getControlData().getControlField("pointval").getContent().indexOf("dtx") != -1) {
            endhq = ".dtx";
            endlq = "_q.dtx";
        } else if (job.getControlData().getControlField("pointval").getContent().indexOf("plx") != -1) {
            endhq = ".plx";
            endlq = "_q.plx";
        } else {
            endhq = ".plt";
            endlq = "_q.plt";
        }

        // Degenerate orbitals get indices 1 to deg after the base name. Example: base B, field 1
        // S, deg 2, UHF active, highRes and plv give B1_S.plv and B2_S.plv; without UHF and with
        // low resolution they give B1_q.plv and B2_q.plv.
        if (deg > 1) {
            // fuer MOs mit einer Entartung>1
            for (int u = 1; u <= deg; u++) {
                if (job.getControlData().getControlField("uhf").isActive()) {
                    if (highRes) {
                        resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + res[2] + u + "_"
                                + res[1] + endhq));
                    } else {
                        resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + res[2] + u + "_"
                                + res[1] + endlq));
                    }
                } else {
                    if (highRes) {
                        resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + res[2] + u + endhq));
                    } else {
                        resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + res[2] + u + endlq));
                    }
                }
            }
        } else {
            // fuer MOs mit einer Entartung=1
            if (job.getControlData().getControlField("uhf").isActive()) {
                // A single orbital uses the same pattern without the index, e.g. B_S.plv with UHF
                // or B_q.plv without UHF at low resolution.
                if (highRes) {
                    resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + res[2] + "_" + res[1]
                            + endhq));
                } else {
                    resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + res[2] + "_" + res[1]
                            + endlq));
                }
            } else {
                if (highRes) {
                    resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + res[2] + endhq));
                } else {
                    resultFiles.add(new File(job.getWorkingDirectoryPath() + File.separator + res[2] + endlq));
                }
            }
        }

        // Files are not checked for existence; the caller gets the expected names, in the order
        // built above.
        return resultFiles.toArray(new File[0]);
    }

    /**
     * Alle Berechnungen einer job werden gestoppt.
     */
    public void stopCalculations() {
        // Destroying a process makes its thread return from waitFor and go on to its completion
        // step. A thread still waiting in join has no process yet, so this call does not affect
        // it.
        if (orbitalProcess != null) {
            orbitalProcess.stopProcess();
        }

        if (escfProcess != null) {
            escfProcess.stopProcess();
        }

        if (binProcess != null) {
            binProcess.stopProcess();
        }
    }

    /**
     * @return long.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @param startTime
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @return int.
     */
    public int getBinProgress() {
        return binProgress;
    }

    /**
     * @param binProgress
     */
    public void setBinProgress(int binProgress) {
        this.binProgress = binProgress;
    }

    /**
     * @return int.
     */
    public int getDensityProgress() {
        return densityProgress;
    }

    /**
     * @param densityProgress
     */
    public void setDensityProgress(int densityProgress) {
        this.densityProgress = densityProgress;
    }

    /**
     * @return int.
     */
    public int getEscfProgress() {
        return escfProgress;
    }

    /**
     * @param escfProgress
     */
    public void setEscfProgress(int escfProgress) {
        this.escfProgress = escfProgress;
    }

    /**
     * @return int.
     */
    public int getOrbitalProgress() {
        return orbitalProgress;
    }

    /**
     * @param orbitalProgress
     */
    public void setOrbitalProgress(int orbitalProgress) {
        this.orbitalProgress = orbitalProgress;
    }

    /**
     * @return int.
     */
    public int getQuality() {
        return quality;
    }

    /**
     * @param quality
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * @return String.
     */
    public String getFormat() {
        return format;
    }

    /**
     * @param format
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * @return String.
     */
    public String getStdContent() {
        return stdContent;
    }

    /**
     * @return String.
     */
    public String getStrBin() {
        return strBin;
    }

    /**
     * @return String.
     */
    public String getStrEscf() {
        return strEscf;
    }

    /**
     * Removes files in the directory whose names start with CC or tmp., end in .cao, or are
     * alles.cc, restart.cc, statistics.ricc2 or syminfo. The result of each delete is ignored.
     */
    protected void deleteScratchFiles(File directory) {
        File[] files = directory.listFiles();

        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().startsWith("CC")) {
                files[i].delete();
            } else if (files[i].getName().equals("alles.cc")) {
                files[i].delete();
            } else if (files[i].getName().equals("restart.cc")) {
                files[i].delete();
            } else if (files[i].getName().equals("statistics.ricc2")) {
                files[i].delete();
            } else if (files[i].getName().startsWith("tmp.")) {
                files[i].delete();
            } else if (files[i].getName().equals("syminfo")) {
                files[i].delete();
            } else if (files[i].getName().endsWith(".cao")) {
                files[i].delete();
            }
        }
    }

    // Startet einen Process mit den Parametern als process builder.
    // Dazu muss im process builder auch TURBODIR und TURBOWINDIR mit gesetzt werden.
    // Das Working-Verzeichnis muss gesetzt werden.
    private void startProcess(List<String> myParams, String nameOutFile, int eventType) {
        // The child gets TURBODIR, and TURBOWINDIR on non-slash systems, and runs in the job's
        // working directory, where the programs read the control file.
        ProcessBuilder pb = new ProcessBuilder(myParams);
        Map<String, String> envspec = pb.environment();
        envspec.put("TURBODIR", TmoleXRessources.getTurbodir());
        if (!System.getProperty("file.separator").equals("/")) {
            envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
        }
        pb.directory(new File(job.getWorkingDirectoryPath()));

        // Each event type has its own thread field. An unknown type creates nothing, and the
        // method returns without waiting for the thread.
        if (eventType == OutEvent.DENSITY_PROGRESS) {
            orbitalProcess = new ProcessThread(pb, nameOutFile, eventType);

            orbitalProcess.start();
        } else if (eventType == OutEvent.ESCF_PROGRESS) {
            escfProcess = new ProcessThread(pb, nameOutFile, eventType);

            escfProcess.start();
        } else if (eventType == OutEvent.BIN_PROGRESS) {
            binProcess = new ProcessThread(pb, nameOutFile, eventType);

            binProcess.start();
        }
    }

    // Loescht die waehrend der Rechnung erzeugten .plv-, .dtx-, .plx- oder .plt-Dateien im Arbeitsverzeichnis
    public void deleteFiles() {
        // The suffix is taken from the current pointval content, which the threads have already
        // set to include the chosen format.
        File dir = job.getWorkingDirectory();
        File[] plvFiles;

        if (job.getControlData().getControlField("pointval").getContent().indexOf("plv") != -1) {
            plvFiles = dir.listFiles(new PLVFileFilter(".plv"));
        } else if (job.getControlData().getControlField("pointval").getContent().indexOf("dtx") != -1) {
            plvFiles = dir.listFiles(new PLVFileFilter(".dtx"));
        } else if (job.getControlData().getControlField("pointval").getContent().indexOf("plx") != -1) {
            plvFiles = dir.listFiles(new PLVFileFilter(".plx"));
        } else {
            plvFiles = dir.listFiles(new PLVFileFilter(".plt"));
        }

        // The filter also accepts _q-suffixed files, because they end with the same extension.
        for (int i = 0; i < plvFiles.length; i++) {
            // A one-second tolerance is allowed; with startTime 10000, a file modified at 9000 or
            // later is removed.
            if (plvFiles[i].lastModified() >= startTime - 1000) { // Pruefen, ob die Datei innerhalb
                // der Rechenzeit abgespeichert wurde
                if (!plvFiles[i].delete()) {
                    plvFiles[i].deleteOnExit();
                }
            }
        }
    }

    // Dateien umbenennen: Bei schneller Berechnung erhalten die neu erzeugten Dateien die Endung _q.
    private void renameFiles() {
        // Renames this run's result files from name.ext to name_q.ext, with the extension chosen
        // as in deleteFiles.
        File dir = job.getWorkingDirectory();
        File[] plvFiles;
        String end = "";

        if (job.getControlData().getControlField("pointval").getContent().indexOf("plv") != -1) {
            end = "_q.plv";
            plvFiles = dir.listFiles(new PLVFileFilter(".plv"));
        } else if (job.getControlData().getControlField("pointval").getContent().indexOf("dtx") != -1) {
            end = "_q.dtx";
            plvFiles = dir.listFiles(new PLVFileFilter(".dtx"));
        } else if (job.getControlData().getControlField("pointval").getContent().indexOf("plx") != -1) {
            end = "_q.plx";
            plvFiles = dir.listFiles(new PLVFileFilter(".plx"));
        } else {
            end = "_q.plt";
            plvFiles = dir.listFiles(new PLVFileFilter(".plt"));
        }

        for (int i = 0; i < plvFiles.length; i++) {
            if (plvFiles[i].lastModified() >= startTime - 1000) { // Pruefen, ob die Datei innerhalb
                // der Rechenzeit abgespeichert wurde
                if (!plvFiles[i].getName().endsWith(end)) {
                    plvFiles[i].renameTo(new File(plvFiles[i].getPath().substring(0,
                            plvFiles[i].getPath().lastIndexOf(".")) + end));
                }
            }
        }
    }

    // Benachrichtigt alle OutListener.
    public void fireFileChanged(OutEvent evt) {
        // Listeners are called one after another on the calling thread, which is a timer thread or
        // a ProcessThread rather than the caller of calculate.
        outListener.forEach(l -> l.fileChanged(evt));
    }

    // Erzeugt ein OutEvent und gibt es an die Listener weiter.
    public synchronized void fireFileEvent(Object source, int type) {
        // Synchronized on this ViewerJob, so events from the timer threads and the process threads
        // are delivered one at a time.
        OutEvent e;

        e = new OutEvent(source, type);
        fireFileChanged(e);
    }

    /**
     * Duplicates are detected with equals, so the same listener is added only once.
     */
    public void addOutListener(OutListener outListener) {
        // Wenn er noch nicht bekannt ist, wird er hinzugefuegt:
        if (!this.outListener.contains(outListener)) {
            this.outListener.add(outListener);
        }
    }

    // Erkennt Dateien mit der angegebenen Endung
    class PLVFileFilter implements FileFilter {

        private final String end;

        public PLVFileFilter(String end) {
            this.end = end;
        }

        /**
         * Matches the end of the file name only, so ".plv" also accepts "x_q.plv".
         */
        public boolean accept(File pathname) {
            if (pathname.getName().endsWith(end)) {
                return true;
            }
            return false;
        }
    }

    // Startet einen Timer, der in festen Zeitabstaenden die Ausgabe des Prozesses liest
    // und den Fortschritt weitermeldet.
    private Timer setProcessReader(Process process, String nameOutFile, int eventType) throws IOException {
        // A daemon timer does not keep the JVM alive after the user interface closes.
        Timer timerthread1 = new Timer(true); // Als Daemon starten.
        ReadOutput readOutput = new ReadOutput(process, nameOutFile, eventType);

        // The first read starts after 200 ms, then the task repeats every second. ReadOutput reads
        // until end of stream and then cancels itself, so one invocation normally handles the
        // whole output.
        timerthread1.scheduleAtFixedRate(readOutput, 200, 1000);
        return timerthread1;
    }

    // Thread fuer einen Rechenschritt. Da im 'normalen' abzuarbeitenden Ablauf mehrere Berechnungen
    // hintereinander ablaufen, sind die Prozesse in Threads aufgeteilt.
    class ProcessThread extends Thread {

        private final String nameOutFile;
        /**
         * Not final, because run replaces it with eventTypeStdProcess at the end of a density run.
         */
        private int eventType;
        private final ProcessBuilder pb;
        private Process process;

        public ProcessThread(ProcessBuilder pb, String nameOutFile, int eventType) {
            this.nameOutFile = nameOutFile;
            this.pb = pb;
            this.eventType = eventType;
        }

        // Stoppt einen Prozess.
        public void stopProcess() {
            // process stays null until pb.start runs in run, so stopping before that point has no
            // effect.
            if (process != null) {
                process.destroy();
            }
        }

        /**
         * Each branch first updates the control data, writes the control file, and only then
         * starts the program, which reads that file at startup. After waitFor returns, the reader
         * timer is cancelled.
         */
        public void run() {
            try {
                // Berechnung der Dichte (Standard)
                if (eventType == OutEvent.DENSITY_PROGRESS) {
                    // Falls die Berechnung des elektrostatischen Potentials auch ausgewaehlt wurde, erst warten, bis
                    // sie fertig ist:
                    if (escfProcess != null && escfProcess.isAlive()) {
                        try {
                            // The density run waits for escf and then for bin, so it uses the
                            // control file only after those runs have finished editing it.
                            escfProcess.join(); // Warten, bis der elstat Thread fertig ist.
                        } catch (InterruptedException e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }

                    // Falls die Berechnung von Spindichte, Differenzdichte oder Bindungwellenfunktion auch ausgewaehlt
                    // wurde, erst warten, bis sie fertig ist:
                    if (binProcess != null && binProcess.isAlive()) {
                        try {
                            binProcess.join(); // Warten, bis der bin Thread fertig ist.
                        } catch (InterruptedException e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }

                    // Example: stdContent "dens", format ".dtx" and quality 3 give the pointval
                    // "dens fmt=dtx quick ".
                    if (format.equals(FORMAT_DTX)) {
                        job.getControlData().getControlField("pointval").setContent(stdContent + " fmt=dtx");
                    } else if (format.equals(FORMAT_PLX)) {
                        job.getControlData().getControlField("pointval").setContent(stdContent + " fmt=plx");
                    } else {
                        job.getControlData().getControlField("pointval").setContent(stdContent + " fmt=plv");
                    }
                    if (quality == 3) // Schnelle Berechnung
                    {
                        job.getControlData().getControlField("pointval")
                                .setContent(job.getControlData().getControlField("pointval").getContent() + " quick ");
                    }
                    job.getControlData().getControlField("pointval").setActive(true);

                    // Save warnings are switched off only while the control file is written, so no
                    // prompt interrupts the background write; the previous setting is restored
                    // afterwards.
                    boolean bTempWarn = TmoleXRessources.isWarnBeforeSave();
                    TmoleXRessources.setWarnBeforeSave(false);
                    ControlWriter controlWriter = new ControlWriter(
                            new File(job.getWorkingDirectoryPath() + File.separator + "control"), false);

                    controlWriter.writeControl(new File(job.getWorkingDirectoryPath() + File.separator + "control"), "",
                            job.getControlData());
                    TmoleXRessources.setWarnBeforeSave(bTempWarn);

                    process = pb.start();

                    Timer timer = setProcessReader(process, nameOutFile, eventType);

                    // The thread blocks here until the program exits or stopProcess destroys it.
                    process.waitFor();
                    timer.cancel();
                    timer.purge();
                }

                // falls dieser run fuer die Ermittlung des elektrostatischen Potential gelaufen ist
                else if (eventType == OutEvent.ESCF_PROGRESS) {
                    if (quality == 3) // ... eine schnelle Berechnung
                    {
                        // The escf run always uses fmt=plv, whatever format is set, and turns on
                        // scfinstab with polly.
                        job.getControlData().getControlField("pointval").setContent(strEscf + " fmt=plv quick");
                    } else // ... eine nicht so schnelle Berechnung
                    {
                        job.getControlData().getControlField("pointval").setContent(strEscf + " fmt=plv");
                    }

                    job.getControlData().getControlField("pointval").setActive(true);
                    job.getControlData().getControlField("scfinstab").setContent("polly");
                    job.getControlData().getControlField("scfinstab").setActive(true);

                    boolean bTempWarn = TmoleXRessources.isWarnBeforeSave();
                    TmoleXRessources.setWarnBeforeSave(false);
                    ControlWriter controlWriter = new ControlWriter(
                            new File(job.getWorkingDirectoryPath() + File.separator + "control"), false);

                    controlWriter.writeControl(new File(job.getWorkingDirectoryPath() + File.separator + "control"), "",
                            job.getControlData());
                    TmoleXRessources.setWarnBeforeSave(bTempWarn);

                    process = pb.start();

                    Timer timer = setProcessReader(process, nameOutFile, eventType);

                    process.waitFor();
                    timer.cancel();
                    timer.purge();
                }

                // falls dieser run fuer die Ermittlung der Spindichte oder der Differenzdichte oder der
                // Bindungswellenfunktionen
                // gelaufen ist
                else if (eventType == OutEvent.BIN_PROGRESS) {
                    // Falls die Berechnung des ESCF auch ausgewaehlt wurde, erst warten, bis die fertig ist:
                    if (escfProcess != null && escfProcess.isAlive()) {
                        try {
                            escfProcess.join(); // Warten, bis der elstat Thread fertig ist.
                        } catch (InterruptedException e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }

                    // Only the escf thread is awaited here; the density thread in turn waits for
                    // this one.
                    int joblevel = job.getJobType().getLevel();
                    boolean diffdens = false;

                    // Periodic DFT activates only pointvalper and does not use strBin.
                    if (joblevel == JobType.DFT_PERIODIC) {
                        job.getControlData().getControlField("pointvalper").setActive(true);
                    } else {
                        // Removes the four characters "diff", so "plot diffdens" becomes "plot
                        // dens". The flag then switches on anadens as exdens minus gsdens.
                        if (strBin.indexOf("diffdens") != -1) {
                            strBin = strBin.substring(0, strBin.indexOf("diffdens"))
                                    + strBin.substring(strBin.indexOf("diffdens") + 4);
                            diffdens = true;
                        }

                        if (format.equals(FORMAT_DTX)) {
                            job.getControlData().getControlField("pointval").setContent(strBin + " fmt=dtx");
                        } else if (format.equals(FORMAT_PLX)) {
                            job.getControlData().getControlField("pointval").setContent(strBin + " fmt=plx");
                        } else {
                            job.getControlData().getControlField("pointval").setContent(strBin + " fmt=plv");
                        }

                        if (quality == 3) // Schnelle Berechnung
                        {
                            job.getControlData().getControlField("pointval")
                                    .setContent(job.getControlData().getControlField("pointval").getContent()
                                            + " quick ");
                        }

                        job.getControlData().getControlField("pointval").setActive(true);

                        if (diffdens) {
                            String strAnadens = "calc diffdens from" + System.getProperty("line.separator") + "1d0 exdens"
                                    + System.getProperty("line.separator") + "-1d0 gsdens";
                            job.getControlData().getControlField("anadens").setContent(strAnadens);
                            job.getControlData().getControlField("anadens").setActive(true);
                            // command() returns the builder's own argument list, so this adds
                            // -proper to the command; a level that already received -proper then
                            // has it twice.
                            pb.command().add("-proper");
                        }
                    }

                    // For jobs that are not geometry optimizations, the ricc2 geoopt model is set
                    // to the matching level, or rpagrad is switched on for RI_RPA.
                    if (!job.getJobType().isGeo()) {
                        if (joblevel == JobType.MP2) {
                            job.getControlData().getControlField("ricc2").setSubOption("geoopt model",
                                    "mp2", "mp2", "=");
                        } else if (joblevel == JobType.CC2) {
                            job.getControlData().getControlField("ricc2")
                                    .setSubOption("geoopt model", "cc2", "cc2", "=");
                        } else if (joblevel == JobType.ADC2) {
                            job.getControlData().getControlField("ricc2").setSubOption("geoopt model",
                                    "adc(2)", "adc(2)", "=");
                        } else if (joblevel == JobType.RI_RPA) {
                            job.getControlData().getControlField("rirpa").setContent("rpagrad");
                            job.getControlData().getControlField("rirpa").setActive(true);
                        }
                    }

                    boolean bTempWarn = TmoleXRessources.isWarnBeforeSave();
                    TmoleXRessources.setWarnBeforeSave(false);
                    ControlWriter controlWriter = new ControlWriter(
                            new File(job.getWorkingDirectoryPath() + File.separator + "control"), false);

                    controlWriter.writeControl(new File(job.getWorkingDirectoryPath() + File.separator + "control"), "",
                            job.getControlData());
                    TmoleXRessources.setWarnBeforeSave(bTempWarn);

                    process = pb.start();

                    Timer timer = setProcessReader(process, nameOutFile, eventType);

                    process.waitFor();
                    timer.cancel();
                    timer.purge();
                }
            } catch (IOException ioe) {
                // Failures are only logged; the thread still runs the flag and completion steps
                // below.
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            } catch (InterruptedException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            }

            // ReadOutput may have switched eventTypeStdProcess to ORBITALS_PROGRESS and already
            // cleared runDensityProcess, so this thread then clears runOrbitalProcess instead.
            if (eventType == OutEvent.DENSITY_PROGRESS) {
                eventType = eventTypeStdProcess;
            }

            if (eventType == OutEvent.BIN_PROGRESS) {
                runBinProcess = false;
            } else if (eventType == OutEvent.DENSITY_PROGRESS) {
                runDensityProcess = false;
            } else if (eventType == OutEvent.ESCF_PROGRESS) {
                runEscfProcess = false;
            } else if (eventType == OutEvent.ORBITALS_PROGRESS) {
                runOrbitalProcess = false;
            }

            // Only the last thread to finish does the completion work. For example, when escf and
            // density both run, the escf thread sees runDensityProcess still set and skips it.
            if (!runBinProcess && !runDensityProcess && !runEscfProcess && !runOrbitalProcess) {
                System.currentTimeMillis();

                if (quality == 3) {
                    // Runs only after every program has finished, so all result files of this job
                    // exist before they are renamed.
                    renameFiles(); // Schnelle Berechnung --> Dateinamen umbenennen...
                }

                if (job.getJobType().getLevel() == JobType.ADC2
                        || job.getJobType().getLevel() == JobType.CC2
                        || job.getJobType().getLevel() == JobType.MP2) {
                    // Scratch files are removed only for ADC2, CC2 and MP2 jobs.
                    deleteScratchFiles(job.getWorkingDirectory());
                }

                // The event source is this thread; listeners use OUT_CHANGED as the signal that
                // all results are ready.
                fireFileEvent(this, OutEvent.OUT_CHANGED);
            }
        }
    }

    // TimerTask, der die Ausgabe des Prozesses in die Outputdatei schreibt und dabei den Fortschritt
    // der Berechnung an die Listener meldet.
    class ReadOutput extends TimerTask {

        private Process process;
        private String nameOutFile;
        /**
         * Rebuilt for each progress line and used to cut out the percentage.
         */
        private Matcher mNumber;
        /**
         * Switched to ORBITALS_PROGRESS when the MO grid loop appears in the output.
         */
        private int eventType;

        public ReadOutput(Process process, String nameOutFile, int eventType) {
            this.process = process;
            this.nameOutFile = nameOutFile;
            this.eventType = eventType;
        }

        // Liest die Ausgabe des Prozesses bis zum Ende; falls sich Fortschritt bemerkbar macht, wird dieser
        // an die Listener gemeldet.
        public void run() {
            // The output file is recreated for each read, so a second timer run would overwrite
            // the first.
            String strOutFile = job.getWorkingDirectoryPath() + File.separator + nameOutFile;
            BufferedReader bin = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader bine = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            try {
                BufferedWriter bfw = new BufferedWriter(new FileWriter(new File(strOutFile)));

                if (process.getInputStream() != null) {
                    try {
                        String s;
                        // stderr is read through ErrorStreamReader, and its collected lines are
                        // written after all stdout lines.
                        ErrorStreamReader errorReader = new ErrorStreamReader(bine);

                        // readLine blocks until the program prints a line or closes stdout, so
                        // this loop lasts as long as the program runs.
                        while ((s = bin.readLine()) != null) {
                            // Example: "  37 percent finished" in a density run sets
                            // densityProgress to 37. A line without digits still fires an event
                            // with the previous value.
                            if (s.indexOf("percent finished") != -1) {
                                mNumber = pNumber.matcher(s);

                                if (mNumber.find()) {
                                    if (eventType == OutEvent.BIN_PROGRESS) {
                                        binProgress = Integer.parseInt(s.substring(mNumber.start(), mNumber.end()));
                                    } else if (eventType == OutEvent.DENSITY_PROGRESS) {
                                        densityProgress = Integer.parseInt(s.substring(mNumber.start(), mNumber.end()));
                                    } else if (eventType == OutEvent.ESCF_PROGRESS) {
                                        escfProgress = Integer.parseInt(s.substring(mNumber.start(), mNumber.end()));
                                    } else if (eventType == OutEvent.ORBITALS_PROGRESS) {
                                        orbitalProgress = Integer.parseInt(s.substring(mNumber.start(), mNumber.end()));
                                    }
                                }

                                fireFileEvent(process, eventType);
                            } else if (s.indexOf("loop over MO grid poi") != -1) {
                                eventType = OutEvent.ORBITALS_PROGRESS;
                                eventTypeStdProcess = OutEvent.ORBITALS_PROGRESS;
                                runDensityProcess = false;
                                runOrbitalProcess = true;
                            }

                            // Each line, including progress lines, is copied to the output file.
                            bfw.write(s + "\n");
                        }

                        for (String e : errorReader.getLines()) {
                            bfw.write(e + "\n");
                        }
                    } catch (IOException ioe) {
                        // A "Stream closed" error, as after the process is destroyed, ends the
                        // read quietly; other IOExceptions go to the outer handler.
                        if (!ioe.getMessage().equals("Stream closed")) {
                            throw ioe;
                        }
                    } finally {
                        // Cancels the timer task first so no further run starts; the streams and
                        // the output file are then closed.
                        cancel();
                        bin.close();
                        bine.close();
                        bfw.flush();
                        bfw.close();
                    }

                    // Output has ended, so this kind is reported as complete with 100 percent.
                    if (eventType == OutEvent.BIN_PROGRESS) {
                        binProgress = 100;
                    } else if (eventType == OutEvent.DENSITY_PROGRESS) {
                        densityProgress = 100;
                    } else if (eventType == OutEvent.ESCF_PROGRESS) {
                        escfProgress = 100;
                    } else if (eventType == OutEvent.ORBITALS_PROGRESS) {
                        orbitalProgress = 100;
                    }

                    fireFileEvent(process, eventType);
                }
            } catch (IOException ioe) {
                // Also reached when the output file cannot be opened; the task is cancelled so it
                // does not retry every second.
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                cancel();
            }
        }
    }
}
