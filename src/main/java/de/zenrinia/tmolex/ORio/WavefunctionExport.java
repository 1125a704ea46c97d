/*
 * Exports wavefunction data of the selected job by switching a keyword in its control file and
 * running an external program in the job's working directory. The constructor checks, in order,
 * that the binaries were detected, that the job is not a MultipleJob, that it has control data and
 * that it has converged. The first failed check shows a message and nothing runs. Otherwise
 * createExport picks the branch for the chosen option, rewrites the control file if the keyword
 * must change, and runs tm2molden or dscf -proper. It reports success only if the expected output
 * file exists and is not empty; a failure opens a view with the captured output.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.ProjectListInterface;
import de.zenrinia.cosmobasics.util.OutputView;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.LocalRunnable;

public class WavefunctionExport {

    /**
     * The option labels are localized bundle texts, so a caller must pass exactly one of these
     * constants. createExport compares them with equals, and any other string ends in the
     * undefined-option warning.
     */
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    public static final String EXPORT_OPTION_MOLDEN = resBTmoleX.getString("MI_MOLDEN");
    public static final String EXPORT_OPTION_AOMIX = resBTmoleX.getString("MI_AOMIX");
    public static final String EXPORT_OPTION_WFN = resBTmoleX.getString("MI_WFN");
    public static final String EXPORT_OPTION_CUBE = resBTmoleX.getString("MI_CUBE");
    /**
     * These are the output files looked for in the job's working directory after each run:
     * molden.input and aomix.in after tm2molden, wfn and td.cub after dscf.
     */
    private static final String MOLDEN_FILE = "molden.input";
    private static final String AOMIX_FILE = "aomix.in";
    private static final String WFN_FILE = "wfn";
    private static final String CUBE_FILE = "td.cub";
    /**
     * Success markers: the first two are searched for in the program's standard error, the last in
     * its standard output.
     */
    private static final String NORMAL_ENDING_MOLDEN = "tm2molden ended normally";
    private static final String NORMAL_ENDING_DSCF = "dscf ended normally";
    private static final String NORMAL_ENDING_DSCF_1 = "dscf : all done";
    private final ProjectListInterface projectList;
    private final String expOption; // export what
    /**
     * This is the selected job's own control data, set only after all constructor checks pass, so
     * keyword changes made by createExport also stay on that job object.
     */
    private ControlData controlData;
    private ControlWriter controlWriter;
    /**
     * Holds the captured output that showErrorOutput displays. It is set only when a run ends with
     * an unexpected error stream, so after an IOException, or after a clean run that left no file,
     * it is still an empty string.
     */
    private String outputOnError = "";

    /**
     * All work happens in the constructor: creating an instance runs the checks and, if they pass,
     * the whole export with its dialogs.
     */
    public WavefunctionExport(ProjectListInterface projectList, String expOption) {
        this.projectList = projectList;
        this.expOption = expOption;

        if (!Job.binariesDetected) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_ONLY_TMOLEX_CLIENT"));
        } else if (projectList.getActJob() instanceof MultipleJob) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_PLEASE_SELECT_LOWER_LEVEL_OF_JOB"));
        } else if ((projectList.getActJob() == null) || (((Job) projectList.getActJob()).getControlData() == null)) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_NO_JOB_OR_CONTROLDATA_FOUND"));
        } else {
            if (projectList.getActJob().getStatus() != LocalRunnable.CONVERGED) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_WAVEFUNCTION_ONLY_FOR_CONVERGED_JOBS"));
            } else {
                this.controlData = ((Job) projectList.getActJob()).getControlData();
                createExport();
            }
        }
    }

    private void createExport() {
        if (expOption.equals(EXPORT_OPTION_MOLDEN)) {
            // For molden.input the aomix keyword must be inactive. It is switched off and the
            // control file is written back only when it was active, so a file that is already
            // correct is not rewritten.
            if (controlData.getControlField("aomix").isActive()) {
                // The save-warning setting is saved, switched off around writeControl and then
                // restored, so the control file is rewritten without a confirmation dialog.
                boolean saveWarn = TmoleXRessources.isWarnBeforeSave();
                TmoleXRessources.setWarnBeforeSave(false);		// have to disable warn-dialog

                controlData.getControlField("aomix").setActive(false);

                controlWriter = new ControlWriter();
                controlWriter.writeControl(new File(projectList.getActJob().getWorkingDirectory() + File.separator + TmoleXRessources.getControlFileName()), "", controlData);
                TmoleXRessources.setWarnBeforeSave(saveWarn);
            }

            // Both the molden and the AOMIX branches run tm2molden. They differ only in the aomix
            // keyword written beforehand and in the file they look for afterwards.
            if (this.doTm2molden()) {
                File moldenFile = new File(projectList.getActJob().getWorkingDirectory() + File.separator + MOLDEN_FILE);
                // A missing or zero-length file counts as a failure even when the program's
                // streams looked normal; outputOnError may then still be empty.
                if (moldenFile.exists() && (moldenFile.length() > 0)) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), MessageFormat.format(resBTmoleX.getString("MESS_EXPORT_FINISHED"), MOLDEN_FILE, projectList.getActJob().getWorkingDirectory()));
                } else {
                    showErrorOutput(MOLDEN_FILE);
                }
            } else {
                showErrorOutput(MOLDEN_FILE);
            }
        } else if (expOption.equals(EXPORT_OPTION_AOMIX)) {
            // Mirrors the molden branch: aomix is switched on, and the control file is written
            // back only when the keyword was inactive.
            if (!controlData.getControlField("aomix").isActive()) {
                boolean saveWarn = TmoleXRessources.isWarnBeforeSave();
                TmoleXRessources.setWarnBeforeSave(false);		// have to disable warn-dialog

                controlData.getControlField("aomix").setActive(true);

                controlWriter = new ControlWriter();
                controlWriter.writeControl(new File(projectList.getActJob().getWorkingDirectory() + File.separator + TmoleXRessources.getControlFileName()), "", controlData);
                TmoleXRessources.setWarnBeforeSave(saveWarn);
            }
            if (this.doTm2molden()) {
                File aomixFile = new File(projectList.getActJob().getWorkingDirectory() + File.separator + AOMIX_FILE);
                if (aomixFile.exists() && (aomixFile.length() > 0)) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), MessageFormat.format(resBTmoleX.getString("MESS_EXPORT_FINISHED"), AOMIX_FILE, projectList.getActJob().getWorkingDirectory()));
                } else {
                    showErrorOutput(AOMIX_FILE);
                }
            } else {
                showErrorOutput(AOMIX_FILE);
            }
        } else if (expOption.equals(EXPORT_OPTION_WFN)) {
            // The wfn keyword is enabled if needed; afterwards dscf -proper runs and the wfn file
            // is checked.
            if (!controlData.getControlField("wfn").isActive()) {
                boolean saveWarn = TmoleXRessources.isWarnBeforeSave();
                TmoleXRessources.setWarnBeforeSave(false);		// have to disable warn-dialog

                controlData.getControlField("wfn").setActive(true);

                controlWriter = new ControlWriter();
                controlWriter.writeControl(new File(projectList.getActJob().getWorkingDirectory() + File.separator + TmoleXRessources.getControlFileName()), "", controlData);
                TmoleXRessources.setWarnBeforeSave(saveWarn);
            }
            if (this.doDscfProper()) {
                File wfnFile = new File(projectList.getActJob().getWorkingDirectory() + File.separator + WFN_FILE);
                if (wfnFile.exists() && (wfnFile.length() > 0)) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), MessageFormat.format(resBTmoleX.getString("MESS_EXPORT_FINISHED"), WFN_FILE, projectList.getActJob().getWorkingDirectory()));
                } else {
                    showErrorOutput(WFN_FILE);
                }
            } else {
                showErrorOutput(WFN_FILE);
            }
        } else if (expOption.equals(EXPORT_OPTION_CUBE)) {
            // pointval is activated with content fmt=cub only when it is inactive. An already
            // active pointval keeps whatever content it has, and the control file is then not
            // rewritten.
            if (!controlData.getControlField("pointval").isActive()) {
                boolean saveWarn = TmoleXRessources.isWarnBeforeSave();
                TmoleXRessources.setWarnBeforeSave(false);		// have to disable warn-dialog

                controlData.getControlField("pointval").setActive(true);
                controlData.getControlField("pointval").setContent("fmt=cub");

                controlWriter = new ControlWriter();
                controlWriter.writeControl(new File(projectList.getActJob().getWorkingDirectory() + File.separator + TmoleXRessources.getControlFileName()), "", controlData);
                TmoleXRessources.setWarnBeforeSave(saveWarn);
            }
            if (this.doDscfProper()) {
                File cubeFile = new File(projectList.getActJob().getWorkingDirectory() + File.separator + CUBE_FILE);
                if (cubeFile.exists() && (cubeFile.length() > 0)) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), MessageFormat.format(resBTmoleX.getString("MESS_EXPORT_FINISHED"), CUBE_FILE, projectList.getActJob().getWorkingDirectory()));
                } else {
                    showErrorOutput(CUBE_FILE);
                }
            } else {
                showErrorOutput(CUBE_FILE);
            }
        } else {
            // Any other option string shows a warning that names it; no control file is touched.
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_UNDEFINED_WAVEFUNCTION_EXPORT") + expOption, resBTmoleX.getString("MESS_WARNING"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Runs tm2molden in the job's working directory and reports whether its error stream signals a
     * normal end. It returns false on an IOException, which is only logged, or on an unexpected
     * error stream, which is kept in outputOnError.
     */
    private boolean doTm2molden() {
        // definition of variables
        String inpStream = "",
                errStream = "";
        List<String> execParams = new ArrayList<String>();

        // The program path is TURBODIR/bin/<system name>/<name from the bundle>. When the platform
        // file separator is not a slash, .exe is appended, so with a backslash separator the path
        // ends in the bundle name plus .exe.
        String execString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator
                + TmoleXRessources.getSysName() + File.separator + resBTmoleX.getString("BIN_TM2MOLDEN");
        if (!System.getProperty("file.separator").equals("/")) {
            execString += ".exe";
        }
        execParams.add(execString);
        String inputOnConsole = "\n\n\n\n\n\n"; // just a string of return symbols to overcome problem of dialog menu
        // actual execution of tm2molden binary

        BufferedWriter bout;
        BufferedReader bin, bine;
        Process process;
        try {
            ProcessBuilder pb = new ProcessBuilder(execParams);

            // The working directory is the job directory, the same directory in which createExport
            // later looks for the output file.
            pb.directory(projectList.getActJob().getWorkingDirectory());
            final Map<String, String> envspec = pb.environment();
            // The map from pb.environment() belongs to the child process, so these settings do not
            // change this program's own environment.
            envspec.put("TURBODIR", TmoleXRessources.getTurbodir()); // pb.environment() provides a Map

            // A separator other than a slash takes the Windows branch, which uses the key Path
            // joined with semicolons; otherwise the key is PATH joined with colons. In both cases
            // the platform bin directory goes in front of the existing value and the scripts
            // directory after it, e.g. TURBODIR/bin/<system name>:<old PATH>:TURBODIR/scripts: on
            // a slash platform.
            if (!System.getProperty("file.separator").equals("/")) {
                envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
                envspec.put("Path", TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + "winnt;" + envspec.get("Path") + ";" + TmoleXRessources.getTurbodir() + File.separator + "scripts;");
            } else {
                envspec.put("PATH", TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + TmoleXRessources.getSysName() + ":" + envspec.get("PATH") + ":" + TmoleXRessources.getTurbodir() + File.separator + "scripts:");
            }
            // PERL_BADLANG=0 keeps Perl from printing locale warnings. Such warnings would land on
            // standard error and make the run count as failed.
            envspec.put("PERL_BADLANG", "0");

            process = pb.start();

            // Write to binary via Pipe
            bout = new BufferedWriter(
                    new OutputStreamWriter(
                            process.getOutputStream()));
            // The newlines are written and flushed right after the start, before any output is
            // read.
            bout.write(inputOnConsole);
            bout.flush();

            // get errorstream from process, read on its own thread while stdout is read
            bine = new BufferedReader(
                    new InputStreamReader(
                            process.getErrorStream()));
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            // get inputstream from process
            bin = new BufferedReader(
                    new InputStreamReader(
                            process.getInputStream()));
            String s;
            // stdout is read to its end while stderr is read on its own thread.
            while ((s = bin.readLine()) != null) {
                inpStream += s + "\n";
            }
            // getLines is called only after standard output has reached its end, so the error
            // lines are collected once the program has closed its output.
            for (String err : errorReader.getLines()) {
                errStream += err + "\n";
            }
            bin.close();
            bine.close();
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        }

        // generated errorstream -> something went wrong
        if (!(errStream.contains(NORMAL_ENDING_MOLDEN) || (errStream.trim().length() == 0))) {
            // Success means the error stream contains the normal-ending text or is blank. For
            // example, an error stream holding only a warning line fails, and outputOnError then
            // gets stdout, a separator line of hashes and stderr.
            outputOnError = (inpStream + "\n###################\n" + errStream);
            return false;
        }
        return true;
    }

    /**
     * Performs the same run as doTm2molden, but for dscf with the single argument -proper and
     * nothing written to its standard input.
     */
    private boolean doDscfProper() {
        // definitionen
        String inpStream = "";
        String errStream = "";

        List<String> execParams = new ArrayList<String>();

        String execString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator
                + TmoleXRessources.getSysName() + File.separator + resBTmoleX.getString("BIN_DSCF");
        if (!System.getProperty("file.separator").equals("/")) {
            execString += ".exe";
        }
        execParams.add(execString);
        execParams.add("-proper");

        // actual execution of dscf binary
        BufferedReader bin, bine;
        Process process;

        try {
            ProcessBuilder pb = new ProcessBuilder(execParams);
            pb.directory(projectList.getActJob().getWorkingDirectory());
            final Map<String, String> envspec = pb.environment();
            envspec.put("TURBODIR", TmoleXRessources.getTurbodir());

            if (!System.getProperty("file.separator").equals("/")) {
                envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
                envspec.put("Path", TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + "winnt;" + envspec.get("Path") + ";" + TmoleXRessources.getTurbodir() + File.separator + "scripts;");
            } else {
                envspec.put("PATH", TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + TmoleXRessources.getSysName() + ":" + envspec.get("PATH") + ":" + TmoleXRessources.getTurbodir() + File.separator + "scripts:");
            }
            envspec.put("PERL_BADLANG", "0");

            process = pb.start();

            // get errorstream from process, read on its own thread while stdout is read
            bine = new BufferedReader(
                    new InputStreamReader(
                            process.getErrorStream()));
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            // get inputstream from process
            bin = new BufferedReader(
                    new InputStreamReader(
                            process.getInputStream()));
            String s;
            while ((s = bin.readLine()) != null) {
                inpStream += s + "\n";
            }
            for (String err : errorReader.getLines()) {
                errStream += err + "\n";
            }
            bin.close();
            bine.close();
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        }

        // generated errorstream -> something went wrong
        if (!(errStream.contains(NORMAL_ENDING_DSCF) || inpStream.contains(NORMAL_ENDING_DSCF_1) || (errStream.trim().length() == 0))) {
            // Three outcomes count as success here: the normal-ending text on standard error, dscf
            // : all done on standard output, or a blank error stream.
            outputOnError = (inpStream + "\n###################\n" + errStream);
            return false;
        }
        return true;
    }

    /**
     * Shows a warning naming the file that was not produced, then an OutputView with
     * outputOnError. The view is empty when the failure was a missing file or an IOException.
     */
    private void showErrorOutput(String errFunc) {
        JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), MessageFormat.format(resBTmoleX.getString("MESS_ERROR_ON_WAVEFUNCTION_EXPORT"), errFunc), resBTmoleX.getString("MESS_WARNING"), JOptionPane.WARNING_MESSAGE);
        OutputView ov = new OutputView(outputOnError, true);
        ov.setPositionAndSize(5);
        ov.setVisible(true);
    }
}
