/*
 * Collects error and warning lines for one input file and caches them in a sibling file.
 * checkReadAndWriteAllMessages cuts the input extension off to get a base path. If the output file
 * exists without a cache, or the cache is older than the output, it scans the tabulation and
 * output files for the markers and writes what it finds to the cache; otherwise it reloads an
 * existing cache. Messages pile up in two builders until reset.
 */
package de.zenrinia.cosmobasics.concrete;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Diese Klasse stellt Funktionalität zum Lesen und Schreiben eines Fehlerreports
 * Die Fehler werden aus der Ausgabe Datei *.out gelesen und in der Datei *.err
 * zwischengespeichert.
 */
public class CbReport {

    /**
     * Each entry in these builders ends with the platform line separator, so the report strings
     * are ready to write as whole lines.
     */
    private StringBuilder errorMessage;
    private StringBuilder warningMessage;
    private static final String ERROR = "ERROR";
    private static final String WARNING = "WARNING:";
    private static final String SEP = System.getProperty("line.separator");
    /**
     * These flags are set only by readMessagesFromErrFile and tell whether the last cache read
     * found any matching line.
     */
    private boolean bErrorMsg = false;
    private boolean bWarningMsg = false;

    public CbReport() {
        errorMessage = new StringBuilder();
        warningMessage = new StringBuilder();
    }

    public void addErrorMessage(String filename, int line, String message) {
        // The entry format is name:line:message, for example "run.out:12:ERROR x". The err file
        // keeps this prefix, so later reads can add the lines as they are.
        errorMessage.append(filename).append(":").append(String.valueOf(line)).append(":").append(message).append(SEP);
    }

    public void addWarningMessage(String filename, int line, String message) {
        warningMessage.append(filename).append(":").append(String.valueOf(line)).append(":").append(message).append(SEP);
    }

    public void addErrorMessage(String message) {
        errorMessage.append(message).append(SEP);
    }

    public void addWarningMessage(String message) {
        warningMessage.append(message).append(SEP);
    }

    /**
     * Only the text is cleared, not the bErrorMsg and bWarningMsg flags.
     */
    public void reset() {
        if (errorMessage.length() > 0) {
            errorMessage.delete(0, errorMessage.length());
        }
        if (warningMessage.length() > 0) {
            warningMessage.delete(0, warningMessage.length());
        }
    }

    /**
     * An empty builder gives null, not "", and writeMessagesToFile uses this null to decide
     * whether to write anything.
     */
    public String getErrorReport() {
        if (errorMessage.length() > 0) {
            return errorMessage.toString();
        } else {
            return null;
        }
    }

    public String getWarningReport() {
        if (warningMessage.length() > 0) {
            return warningMessage.toString();
        } else {
            return null;
        }
    }

    public boolean hasContent() {
        if (warningMessage.length() > 0 || errorMessage.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Diese Methode geht die Logic durch, um zu sehen welche
     * Datein gelesen und geschrieben werden muessen
     * 
     * @param openInputFile
     * @throws IOException 
     */
    public void checkReadAndWriteAllMessages(File openInputFile) throws IOException {
        String fileString = "";
        if (openInputFile != null) {

            // The base path is the absolute path up to the first occurrence of the EXT_INP or
            // EXT_INPX text. A path with neither extension is used whole, so the sibling names are
            // just appended to it.
            if (openInputFile.getAbsolutePath().endsWith(CbConfiguration.resBCbasics.getString("EXT_INP"))) {

                fileString = openInputFile.getAbsolutePath().substring(0, openInputFile.getAbsolutePath().indexOf(CbConfiguration.resBCbasics.getString("EXT_INP")));

            } else if (openInputFile.getAbsolutePath().endsWith(CbConfiguration.resBCbasics.getString("EXT_INPX"))) {

                fileString = openInputFile.getAbsolutePath().substring(0, openInputFile.getAbsolutePath().indexOf(CbConfiguration.resBCbasics.getString("EXT_INPX")));

            } else {

                fileString = openInputFile.getAbsolutePath();

            }

            // && binds tighter than ||, so this is (out exists and err missing) or (err older than
            // out). File.lastModified gives 0 for a missing file, so with both files missing 0 < 0
            // is false and nothing is read.
            if (new File(fileString + CbConfiguration.resBCbasics.getString("EXT_OUT")).exists() && !new File(fileString + CbConfiguration.resBCbasics.getString("EXT_ERR")).exists()
                    || new File(fileString + CbConfiguration.resBCbasics.getString("EXT_ERR")).lastModified() < new File(fileString + CbConfiguration.resBCbasics.getString("EXT_OUT")).lastModified()) {

                // The fresh messages are read first and then written out, so the cache matches
                // what was just collected.
                readAllMessages(openInputFile);
                writeMessagesToFile(openInputFile);

            } else if (new File(fileString + CbConfiguration.resBCbasics.getString("EXT_ERR")).exists()) {

                // The cached file is newer or equal, so its lines are reused instead of rescanning
                // the larger output files.
                readMessagesFromErrFile(new File(fileString + CbConfiguration.resBCbasics.getString("EXT_ERR")));

            }

        }

    }

    /**
     * There is no null check here, unlike checkReadAndWriteAllMessages, so the caller must pass a
     * file.
     */
    public void readAllMessages(File openInputFile) {
        String fileString = "";

        if (openInputFile.getAbsolutePath().endsWith(CbConfiguration.resBCbasics.getString("EXT_INP"))) {

            fileString = openInputFile.getAbsolutePath().substring(0, openInputFile.getAbsolutePath().indexOf(CbConfiguration.resBCbasics.getString("EXT_INP")));

        } else if (openInputFile.getAbsolutePath().endsWith(CbConfiguration.resBCbasics.getString("EXT_INPX"))) {

            fileString = openInputFile.getAbsolutePath().substring(0, openInputFile.getAbsolutePath().indexOf(CbConfiguration.resBCbasics.getString("EXT_INPX")));

        } else {

            fileString = openInputFile.getAbsolutePath();

        }

        try {
            // Tabulation messages are read before output messages, so they come first in each
            // report. An IOException from either file is logged and swallowed, and a failure on
            // the first file skips the second.
            if (new File(fileString + CbConfiguration.resBCbasics.getString("EXT_TAB")).exists()) {
                readMessagesFromFile(new File(fileString + CbConfiguration.resBCbasics.getString("EXT_TAB")));
            }
            if (new File(fileString + CbConfiguration.resBCbasics.getString("EXT_OUT")).exists()) {
                readMessagesFromFile(new File(fileString + CbConfiguration.resBCbasics.getString("EXT_OUT")));
            }
        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }

    }

    /**
     * Diese Methode liest alle Fehler- und Warnungsmeldungen aus der Ausgabedatei (*.out) und der Tabulierungsdatei aus
     * 
     * @param outFile
     * @throws IOException 
     */
    public void readMessagesFromFile(File outFile) throws IOException {
        BufferedReader br = null;

        if (outFile != null && outFile.exists()) {
            try {
                br = new BufferedReader(new FileReader(outFile));

                String line = null;
                int lineNumber = 0;
                //Read File Line By Line
                while ((line = br.readLine()) != null) {
                    // Line numbers are 1-based and count every line read, matching or not.
                    lineNumber++;

                    // WARNING is tested first, so a line holding both markers counts as a warning.
                    // The message keeps the text from the marker onward: "  12 ERROR bad" stores
                    // "ERROR bad".
                    if (line.indexOf(WARNING) != -1) {
                        addWarningMessage(outFile.getName(), lineNumber, line.substring(line.indexOf(WARNING)));

                    } else if (line.indexOf(ERROR) != -1) {
                        addErrorMessage(outFile.getName(), lineNumber, line.substring(line.indexOf(ERROR)));

                    }

                }

            } catch (IOException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                // The failure is logged and rethrown, and the finally block still closes the
                // reader.
                throw e;

            } finally {
                if (br != null) {
                    br.close();

                }
            }

        }

        br = null;

        if (outFile != null) {

            // After reading a file over 10000 bytes, a garbage collection is requested.
            if (outFile.length() > 10000) {

                // Clean up any references to objects
                Runtime.getRuntime().gc();

            }

        }

    }

    /**
     * Diese Methode liest alle Fehler- und Warnungsmeldungen aus der Logdatei (*.err) aus
     * 
     * @param errFile
     * @throws IOException 
     */
    public void readMessagesFromErrFile(File errFile) throws IOException {
        BufferedReader br = null;
        // The flags are reset up front, so they describe only this cache file even though the
        // message builders keep earlier text.
        bWarningMsg = false;
        bErrorMsg = false;

        if (errFile != null && errFile.exists()) {
            try {

                br = new BufferedReader(new FileReader(errFile));

                String line = null;

                //Read File Line By Line
                while ((line = br.readLine()) != null) {

                    if (line.indexOf(WARNING) != -1) {
                        // Cache lines already carry their name:line: prefix, so they are appended
                        // verbatim.
                        addWarningMessage(line);
                        bWarningMsg = true;

                    } else if (line.indexOf(ERROR) != -1) {
                        addErrorMessage(line);
                        bErrorMsg = true;

                    }

                }

            } catch (IOException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                throw e;

            } finally {
                if (br != null) {
                    br.close();

                }
            }

        }

    }

    /**
     * Diese Methode schreibt fuer die gesammelten Fehler- und Warnungsmeldungen eine Datei
     * 
     * @param openInputFile
     * @throws IOException 
     */
    public void writeMessagesToFile(File openInputFile) throws IOException {
        // Nothing is written, and no file is created, when both reports are empty.
        if (getErrorReport() != null || getWarningReport() != null) {
            File errorLogFile = null;

            // The cache name is built in the same way as the base path in
            // checkReadAndWriteAllMessages, so reader and writer agree on the file.
            if (openInputFile.getAbsolutePath().endsWith(CbConfiguration.resBCbasics.getString("EXT_INP"))) {

                errorLogFile = new File(openInputFile.getAbsolutePath().substring(0, openInputFile.getAbsolutePath().indexOf(CbConfiguration.resBCbasics.getString("EXT_INP"))) + CbConfiguration.resBCbasics.getString("EXT_ERR"));

            } else if (openInputFile.getAbsolutePath().endsWith(CbConfiguration.resBCbasics.getString("EXT_INPX"))) {

                errorLogFile = new File(openInputFile.getAbsolutePath().substring(0, openInputFile.getAbsolutePath().indexOf(CbConfiguration.resBCbasics.getString("EXT_INPX"))) + CbConfiguration.resBCbasics.getString("EXT_ERR"));

            } else {

                errorLogFile = new File(openInputFile.getAbsolutePath() + CbConfiguration.resBCbasics.getString("EXT_ERR"));

            }

            if (!errorLogFile.exists()) {
                errorLogFile.createNewFile();

            }

            FileWriter fileWriter = null;

            try {
                // FileWriter truncates, so the cache always holds only the current messages.
                fileWriter = new FileWriter(errorLogFile);

                if (getErrorReport() != null) {
                    fileWriter.write(errorMessage.toString());

                }

                // The separator is written even with no errors, so the file then starts with a
                // blank line; re-reading ignores it because it has no marker.
                fileWriter.write(SEP);

                if (getWarningReport() != null) {
                    fileWriter.write(warningMessage.toString());

                }

            } catch (IOException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                throw e;

            } finally {
                if (fileWriter != null) {
                    fileWriter.close();

                }

            }

        }

    }

    public void copyFile(File in, File out) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(in).getChannel();
            outChannel = new FileOutputStream(out).getChannel();
            // The whole file is copied with one transferTo call from position 0, and the target is
            // truncated when it is opened.
            inChannel.transferTo(0, inChannel.size(), outChannel);

        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw e;

        } finally {
            try {
                // A failure while closing is only logged, unlike a failure while copying, which is
                // rethrown.
                if (inChannel != null) {
                    inChannel.close();

                }

                if (outChannel != null) {
                    outChannel.close();

                }

            } catch (IOException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

            }

        }

    }

    /**
     * Prepends changeStr as a new first line. The file is read fully into memory, then rewritten
     * with "\n" endings, whatever the platform separator is.
     */
    public void changeErrFile(File errFile, String changeStr) throws FileNotFoundException, IOException {

        BufferedReader in = null;
        BufferedWriter out = null;

        // A missing file is created empty first, so reading it yields no lines and the result is
        // just changeStr.
        checkExistsFile(errFile);

        in = new BufferedReader(new FileReader(errFile.getAbsolutePath()));
        ArrayList<String> content = new ArrayList<>();
        String str = "";

        while ((str = in.readLine()) != null) {
            content.add(str);

        }
        in.close();

        out = new BufferedWriter(new FileWriter(errFile.getAbsolutePath()));

        out.write(changeStr + "\n");

        for (String line : content) {
            out.write(line + "\n");

        }

        out.close();

    }

    /**
     * If creation fails it is only logged, and the FileReader that follows will then throw.
     */
    private void checkExistsFile(File myFile) {
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();

            } catch (IOException ex) {
                CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);

            }

        }

    }

    /**
     * This replaces the builder, so any earlier messages are dropped; a null argument throws
     * NullPointerException.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = new StringBuilder(errorMessage);

    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = new StringBuilder(warningMessage);

    }

    public boolean hasErrorMsg() {
        return bErrorMsg;
    }

    public boolean hasWarningMsg() {
        return bWarningMsg;
    }
}
