package jp.co.cyroro.cosmo.util;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Base for one external program run: holds a temperature and a composition, writes the input file
 * next to the log file and starts the program. Subclasses supply inpName and readTab.
 */
public abstract class Calc {
    protected double[] comp; // amount of components in molecules
    protected double tmp;
    protected File logfile;

    private StringBuffer sbOutput;
    private StringBuffer sbError;
    private boolean runError = false;
    protected String inpName;
    protected String tabName;

    /**
     * Only temperature, composition and logfile are kept here. comp is the caller's array itself,
     * so later changes to it show up in makeInput.
     */
    public Calc(File logfile, String path, String globSection,
            String compSection, double temperature, double[] composition) {
        tmp = temperature;
        comp = composition;
        this.logfile = logfile;
    }

    /**
     * Reads stdout to the end while stderr is read on its own thread. Any text at all on stderr
     * counts as a failed run.
     */
    private void setProcessReader(Process subProcess) throws IOException {
        String s;
        sbOutput = new StringBuffer();
        BufferedReader bin = new BufferedReader(new InputStreamReader(
                subProcess.getInputStream()));
        BufferedReader bine = new BufferedReader(new InputStreamReader(
                subProcess.getErrorStream()));
        try {
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            while ((s = bin.readLine()) != null) {
                sbOutput.append(s + "\n");
            }
            sbError = new StringBuffer();
            for (String s1 : errorReader.getLines()) {
                sbError.append(s1 + "\n");
            }
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            bin.close();
            bine.close();
        }

        // Even a warning on stderr sets runError and throws, whatever the exit status.
        if (sbError.toString().length() > 0) {
            runError = true;
            throw new IOException(sbError.toString());
        }
    }

    /**
     * Builds the COSMO input text from the global section, the compound
     * section and the temperature/composition line.
     *
     * @param globSection
     * @param compSection
     * @param comment
     * @param tempString
     * @return the input text
     */
    synchronized protected String makeInput(String globSection,
            String compSection, String comment, String tempString) {
        StringBuffer global = new StringBuffer();
        global.append(globSection);

        // prepend the nomix and nocompw options
        global.insert(0, " nomix nocompw ");
        global.append(comment + System.getProperty("line.separator"));

        StringBuffer property = new StringBuffer();
        // For example, tempString "x", tmp 298.15 and comp {0.3, 0.7} give "x  tk = 298.15  xg={
        // 0.3 0.7  } ".
        property.append(tempString + "  tk = " + tmp + "  xg={ ");
        for (int i = 0; i < comp.length; i++)
            property.append(comp[i] + " ");
        property.append(" } " + System.getProperty("line.separator"));

        return global.toString() + compSection + property.toString();
    }

    synchronized protected void saveFile(String str) {
        PrintWriter pw;
        try {
            // Written into the log file's directory under inpName, so inpName must be set first. A
            // write error is only logged, not passed on.
            pw = new PrintWriter(new BufferedWriter(new FileWriter(
                    logfile.getParent() + File.separator + inpName)));
            pw.print(str);
            pw.close();
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    abstract protected void readTab();

    synchronized protected void runCOSMO(String path, String inName) {
        try {
            String[] cmd;
            // On non-'/' systems both paths are quoted so spaces survive. Elsewhere they are
            // passed as they are, each as one argument.
            if (!System.getProperty("file.separator").equals("/")) {
                cmd = new String[] {"\"" + path + "\"", "\"" + inName + "\""};
            } else {
                cmd = new String[] {path, inName};
            }

            Runtime rt = Runtime.getRuntime();
            Process process = rt.exec(cmd);
            // The output is drained before waitFor, so the child cannot stall on a full pipe while
            // we wait.
            setProcessReader(process);
            process.waitFor();
        } catch (Exception e) {
            // sbError can be null when the failure came before stderr was read.
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                    e + "\n" + (sbError != null ? sbError.toString() : ""));
        }
    }
}
