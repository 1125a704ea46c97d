package de.zenrinia.cosmobasics.processing;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Get the property charge from the fortran program ccf2cosmo!
 */
public class CCFConverter {

    /**
     * These are shared static buffers that each public call resets on entry, so only one
     * conversion may run at a time.
     */
    private static StringBuffer sbOutput;
    private static StringBuffer sbError;
    private static String charge;
    private static List<String> myParams;

    public CCFConverter() {
    }
    private static String KEY_CHARGE = "CHARGE";
    private static String TOTAL_CHARGE = "Total charge = ";

    /**
     * This method executes the ccf2cosmo converter programm
     *
     * @param ccfFile the ccf file to read
     * @return the total charge, or an empty string on failure
     */
    public static String getCharge(File ccfFile) {
        // The charge stays empty when no output line contains TOTAL_CHARGE. Any failure also
        // yields an empty string.
        try {
            sbOutput = new StringBuffer();
            sbError = new StringBuffer();
            charge = "";
            myParams = new ArrayList<String>();
            setBinaryAndFile(ccfFile);
            // KEY_CHARGE must come after the binary and the file, giving the argument list
            // [binary, file, CHARGE].
            myParams.add(KEY_CHARGE);
            startProcess();
            return charge;
        } catch (Exception ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            return "";
        }
    }

    /**
     * This method executes the ccf2cosmo converter program
     *
     * @param ccfFile the ccf file to convert
     * @return true if the conversion succeeded
     */
    public static boolean getCosmoFile(File ccfFile) {
        try {
            sbOutput = new StringBuffer();
            sbError = new StringBuffer();
            charge = "";
            myParams = new ArrayList<String>();
            setBinaryAndFile(ccfFile);
            // This runs without KEY_CHARGE; the charge is reset but not returned.
            startProcess();

            return true;
        } catch (Exception ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            return false;
        }
    }

    private static void startProcess() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(myParams);
        // The converter runs in the temp directory, so relative files it writes land there.
        pb.directory(new File(CbConfiguration.getTempDir()));
        Process process = null;
        try {
            process = pb.start();
            // Both streams are read to their end before waitFor, so exitValue below is only
            // checked after the output is fully parsed.
            setProcessReader(process);
            //Return status==0 is OK, all other values are an error status
            process.waitFor();
            if (process.exitValue() != 0) {
                throw new Exception("Fortran program " + "terminated abnormally with " + process.exitValue());
            }
        } catch (IOException ioe) {
            String strParams = "";
            for (int i = 0; i < myParams.size(); i++) {
                strParams += myParams.get(i);
            }
            CbLog.getErrorLogger().log(Level.WARNING, "IOException for process: " + strParams, ioe);
            // On failure the child process is destroyed before the exception is rethrown to the
            // public caller, which logs it and returns its failure value.
            if (process != null) {
                process.destroy();
            }
            throw ioe;

        } catch (Exception e) {
            String strParams = "";
            for (int i = 0; i < myParams.size(); i++) {
                strParams += myParams.get(i);
            }
            CbLog.getErrorLogger().log(Level.WARNING, "IOException for process: " + strParams, e);
            if (process != null) {
                process.destroy();
            }
            throw e;

        }
    }

    /**
     * Sets the file and binary depending on the operating system
     */
    private static void setBinaryAndFile(File ccfFile) {
        // A "/" separator selects the Unix binary with unquoted absolute paths; on other systems
        // both the binary and the file path are wrapped in double quotes.
        if (System.getProperty("file.separator").equals("/")) {
            myParams.add(new java.io.File(CbConfiguration.getProgDirectory() + File.separator + CbConfiguration.resBCbasics.getString("EXTAPPS") + File.separator + CbConfiguration.resBCbasics.getString("UTILITIES_DIR") + File.separator + CbConfiguration.resBCbasics.getString("BIN_CCF2COSMO_UNIX")).getAbsolutePath());
            myParams.add(ccfFile.getAbsolutePath());
        } else {
            myParams.add("\"" + CbConfiguration.getProgDirectory() + File.separator + CbConfiguration.resBCbasics.getString("EXTAPPS") + File.separator + CbConfiguration.resBCbasics.getString("UTILITIES_DIR") + File.separator + CbConfiguration.resBCbasics.getString("BIN_CCF2COSMO_WIN") + "\"");
            myParams.add("\"" + ccfFile.getPath() + "\"");
        }
    }

    /**
     * Reads the output and error streams of the process and extracts the total charge.
     *
     * @param subProcess the running converter process
     * @throws java.io.IOException if the process wrote errors other than "FORTRAN STOP"
     */
    private static void setProcessReader(Process subProcess) throws IOException {
        String s;
        BufferedReader binInp =
                new BufferedReader(new InputStreamReader(subProcess.getInputStream()));
        BufferedReader binErr = new BufferedReader(new InputStreamReader(subProcess.getErrorStream()));
        ErrorStreamReader errorReader = new ErrorStreamReader(binErr);
        while ((s = binInp.readLine()) != null) {
            sbOutput.append(s + "\n");
            if (s.indexOf(TOTAL_CHARGE) != -1) {
                // This skips TOTAL_CHARGE.length() characters from the start of the line and trims
                // the rest: "Total charge = -1" gives "-1". If several lines match, the last one
                // wins.
                charge = s.substring(TOTAL_CHARGE.length()).trim();
            }
        }

        for (String e : errorReader.getLines()) {
            sbError.append(e + "\n");
        }

        binInp.close();
        binErr.close();


        // An error output containing "FORTRAN STOP" is tolerated. Any other non-empty error output
        // becomes an IOException, which startProcess catches, logs, and rethrows.
        if (sbError.toString().length() > 0 && sbError.indexOf("FORTRAN STOP") == -1) {
            CbLog.getErrorLogger().log(Level.WARNING, CCFConverter.class.getName() + ": " + sbError.toString());
            //Throw IOException to calling ProcessBuilder
            throw new IOException(sbError.toString());
        }
    }
}
