/*
 * Runs an external executable on a SMILES input file and passes it the path of an SDF output file,
 * both kept in a working directory. Each constructor prepares the input at once, either by writing
 * the given strings or by copying a given file, so construction already touches the disk. startJob
 * then builds the command line, runs the process in that directory, collects standard output and
 * standard error, and reports failure through the inherited error message state. The extended
 * options are static, so calling setExtendedParams on one job changes the command line of every
 * job started afterwards in the same JVM, and nothing here sets the flag back to false.
 * getOutFileString gives callers the result path, and deleteInputfile removes the input when it is
 * no longer needed.
 */
package de.zenrinia.cosmobasics.processing;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbErrorMessage;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class RDKitjob extends CbErrorMessage {

    /**
     * Ends each line that writeInputfile writes, using the platform separator, so lines end in
     * "\r\n" on Windows.
     */
    private static final String linebreak = System.getProperty("line.separator");
    // file and path
    private final String inFileString;
    private final String outFileString;
    private final String path2exe;
    private final String tempdir;
    /**
     * Selects the force-field name MMFF for the -F option; when false the command passes UFF.
     */
    private final boolean useMMFF;
    /**
     * Stays false unless the second constructor sets it; it only matters for the extended command,
     * where true adds a "-x" argument.
     */
    private boolean useETKDG = false;
    private Process calcProcess;
    private File inpFile;
    /**
     * Shared by all instances: once true, startJob builds the long command from the strParam
     * values below instead of the short form with "-c 1".
     */
    public static boolean isExtendedOptions = false;
    public static String strParamC;
    public static String strParamK;
    public static String strParamT;
    public static String strParamP;
    public static String strParamR;
    public static boolean boolParamF;
    public static String strParamS;
    public static String strParamO;

    public RDKitjob(String name, String tempdir, String path2exe, boolean useMMFF, String... smiles) throws IOException {
        // Input and output share the base name, so tempdir "/tmp/w" and name "job1" give
        // "/tmp/w/job1.smi" and "/tmp/w/job1.sdf".
        this.inFileString = tempdir + File.separator + name + ".smi";
        this.outFileString = tempdir + File.separator + name + ".sdf";
        this.tempdir = tempdir;
        this.path2exe = path2exe;
        this.useMMFF = useMMFF;
        // An IOException while writing is caught inside writeInputfile and only recorded as an
        // error message, and the boolean it returns is dropped here.
        writeInputfile(smiles);
    }

    public RDKitjob(String name, String tempdir, String path2exe, boolean useMMFF, boolean useETKDG, String... smiles) throws IOException {
        this.inFileString = tempdir + File.separator + name + ".smi";
        this.outFileString = tempdir + File.separator + name + ".sdf";
        this.tempdir = tempdir;
        this.path2exe = path2exe;
        this.useMMFF = useMMFF;
        this.useETKDG = useETKDG;
        writeInputfile(smiles);
    }


    public RDKitjob(String name, String tempdir, String path2exe, boolean useMMFF, File smiFile) throws IOException {
        this.inFileString = tempdir + File.separator + name + ".smi";
        this.outFileString = tempdir + File.separator + name + ".sdf";
        this.tempdir = tempdir;
        this.path2exe = path2exe;
        this.useMMFF = useMMFF;
        // Copies the given file to this job's own .smi path instead of writing strings; useETKDG
        // stays false with this constructor.
        JHelper.prepareSmiFilesAndCopy(smiFile, new File(inFileString));
    }

    /**
     * Sets the shared static values, not values of this job; strParamP keeps whatever an earlier
     * call stored and is still passed after -p.
     */
    public void setExtendedParams(String sParamC, String sParamK, String sParamT, String sParamR, String sParamS) throws IOException {
        RDKitjob.isExtendedOptions = true;
        strParamC = sParamC;
        strParamK = sParamK;
        strParamT = sParamT;
        strParamR = sParamR;
        strParamS = sParamS;
    }

    public void setExtendedParams(String sParamC, String sParamK, String sParamT, String sParamR, String sParamS, String sParamP) throws IOException {
        RDKitjob.isExtendedOptions = true;
        strParamC = sParamC;
        strParamK = sParamK;
        strParamT = sParamT;
        strParamP = sParamP;
        strParamR = sParamR;
        strParamS = sParamS;
    }

    /**
     * Returns true when the job failed, not when it succeeded: either an error message was set
     * during the run or the tool wrote more than one character to standard error. Blocks until the
     * process closes both of its output streams.
     */
    public boolean startJob() {
        // Overwrites messages from earlier runs and from input writing in the constructor, so only
        // problems of this run decide the result.
        resetLogMessage();
        setErrorMessage("");
        StringBuilder errorStream = null;
        StringBuilder outStream = null;
        BufferedReader input = null;
        BufferedReader error = null;
        try {
            try {
                String forcefield = "UFF";
                if (useMMFF) {
                    forcefield = "MMFF";
                }

                ProcessBuilder pbuilder = new ProcessBuilder();
                if (isExtendedOptions) {
                    if (!useETKDG) {
                        String[] cmd = {this.path2exe,
                                "-c", strParamC,
                                "-k", strParamK,
                                "-t", strParamT,
                                "-p", strParamP,
                                "-r", strParamR,
                                "-F", forcefield,
                                "-s", strParamS,
                                inFileString, outFileString
                        };
                        pbuilder.command(cmd);
                    } else {
                        String[] cmd = {this.path2exe,
                                "-c", strParamC,
                                "-k", strParamK,
                                "-t", strParamT,
                                "-p", strParamP,
                                "-r", strParamR,
                                "-F", forcefield,
                                "-s", strParamS,
                                "-x", "",
                                inFileString, outFileString
                        };
                        pbuilder.command(cmd);
                    }
                } else {
                    // The short command passes only "-c 1" and the force field before the two file
                    // paths.
                    String[] cmd = {this.path2exe, "-c", "1", "-F", forcefield, inFileString, outFileString};
                    pbuilder.command(cmd);
                }
                // The working directory is tempdir, the same directory that holds the input and
                // output paths.
                pbuilder.directory(new File(tempdir));
                calcProcess = pbuilder.start();
                // any error message?
                input = new BufferedReader(new InputStreamReader(calcProcess.getInputStream()));
                error = new BufferedReader(new InputStreamReader(calcProcess.getErrorStream()));


                errorStream = new StringBuilder();
                outStream = new StringBuilder();
                String line;
                // Standard error is read on its own thread while standard output is read, so this
                // blocks until the tool closes both.
                ErrorStreamReader errorReader = new ErrorStreamReader(error);
                // Standard output is read to its end so the pipe does not fill up; its content
                // does not affect the return value.
                while ((line = input.readLine()) != null) {
                    outStream.append(line).append(System.getProperty("line.separator"));
                }

                // join waits for the error thread, so getLines holds all of standard error before
                // it is copied.
                errorReader.join();
                for (String e : errorReader.getLines()) {
                    errorStream.append(e).append(System.getProperty("line.separator"));
                }
                input.close();
                error.close();
            } catch (Exception ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, RDKitjob.class.getName() + ": " + ioe.getMessage());
                setErrorMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_RDKITJOB"));
                setLogMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_RDKITJOB") + "\n" + ioe.getMessage(), ioe.getStackTrace());
            } finally {
                if (input != null) {
                    input.close();
                }
                if (error != null) {
                    error.close();
                }
            }

        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_RDKITJOB") + "\n" + ioe.getMessage(), ioe);
        }

        boolean hasErrorStream = false;
        // A length above 1 means a single one-character separator, such as "\n" from one empty
        // stderr line on Unix, does not count as an error, while any real text does.
        if (errorStream != null && errorStream.toString().length() > 1) {
            hasErrorStream = true;
            setErrorMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_PROCESSING_RDKITJOB") + "\n" + errorStream.toString());
        }
        return hasErrorMessage() || hasErrorStream;
    }

    public String getOutFileString() {
        return outFileString;
    }

    /**
     * Removes only the .smi input; the .sdf output stays for the caller, and a missing file is
     * ignored.
     */
    public void deleteInputfile() {
        File f = new File(inFileString);
        if (f.isFile()) {
            f.delete();
        }
    }

    /**
     * Replaces any file at inFileString and writes one line per string, holding the trimmed string
     * twice separated by a space, so " CCO" becomes "CCO CCO". Returns true when an error message
     * is set afterwards.
     */
    private boolean writeInputfile(String... smilesList) {
        inpFile = new File(inFileString);
        StringBuilder bufInput = new StringBuilder();
        BufferedWriter bw;
        try {
            if (inpFile.exists()) {
                inpFile.delete();
            }

            bw = new BufferedWriter(new FileWriter(inpFile));
            for (String smiles : smilesList) {
                bufInput.append(smiles.trim()).append(" ").append(smiles.trim()).append(linebreak);
            }
            bw.write(bufInput.toString());
            bw.close();
        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, RDKitjob.class.getName() + ": " + ioe.getMessage());
            setErrorMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_WRITING_RDKITJOB"));
            setLogMessage(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_WRITING_RDKITJOB") + "\n" + ioe.getMessage(), ioe.getStackTrace());
        }
        return hasErrorMessage();
    }
}
