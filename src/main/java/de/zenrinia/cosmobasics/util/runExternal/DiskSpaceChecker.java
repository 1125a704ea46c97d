/*
 * Estimates whether a remote job directory fits into the local file system that will hold a local
 * directory. checkDiskSpace runs "du -s" in the remote directory through the pssh tool in the
 * configured PuTTY directory. setCheckReader turns the last size line of the output into
 * megabytes. That figure is compared with the usable space of the matching local root, also in
 * megabytes. Both methods are static and synchronized on the class, so only one check runs at a
 * time.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiskSpaceChecker {

    /**
     * Matches an optional sign, digits, an optional dot and comma, more digits and an optional
     * exponent, case-insensitive; for a du line such as "2048\t." the first match is "2048".
     */
    public static final Pattern PDECIMAL_SPECIAL = Pattern.compile("-?\\d+\\.?,?\\d*E?\\+?-?\\d*", Pattern.CASE_INSENSITIVE);

    /**
     *Checks disk space
     *
     * @param machine machine
     * @param externalDirectory external directory
     * @param localDirectoryPath local directory path
     * @return check disk space
     */
    public static synchronized boolean checkDiskSpace(Machine machine, String externalDirectory, String localDirectoryPath) {
        boolean hasEnoughSpace = true;
        boolean allOk = true;
        String execCheck;
        double fileSize = -1;
        // A "/" separator selects the plain double-quoted remote shell command; any other
        // separator nests single quotes inside double quotes for the Windows command line.
        if (System.getProperty("file.separator").equals("/")) {
            execCheck = CbConfiguration.getPuttyDirectory() + File.separator + "pssh " + machine.getLoginWithPasswordssh()
                    + " /bin/sh -c \"" + "cd " + externalDirectory + "/; " + "du -s\"";
        } else {
            execCheck = CbConfiguration.getPuttyDirectory() + File.separator + "pssh " + machine.getLoginWithPasswordssh()
                    + "\"/bin/sh -c 'cd " + externalDirectory
                    + "/; du -s'\"";
        }
        try {
            Process pCheck = Runtime.getRuntime().exec(Machine.getPuttyCommand(execCheck));
            // Standard output is read to its end before waitFor, so the child process cannot block
            // on a full pipe while this thread waits for it.
            fileSize = setCheckReader(pCheck);
            pCheck.waitFor();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            allOk = false;
        }
        // When running or parsing the command throws, the method falls through and reports enough
        // space.
        if (allOk) {
            double maxfreeBytes = 0;
            for (File dir : File.listRoots()) {
                // Compares the start of the local absolute path with each root's path, ignoring
                // case; when several roots match, the last one in listRoots order wins.
                if (new File(localDirectoryPath).getAbsolutePath().regionMatches(true, 0, dir.getPath(), 0, dir.getPath().length())) {
                    // Usable bytes become whole megabytes by integer division, e.g. 10737418240
                    // bytes gives 10240.
                    maxfreeBytes = dir.getUsableSpace() / (1024 * 1024);
                }
            }
            String message = "";
            // A size of -1, meaning nothing was parsed, is never greater than the free space, so
            // it also yields true.
            if (fileSize > maxfreeBytes) {
                hasEnoughSpace = false;
            }
        }
        return hasEnoughSpace;
    }

    /**
     * Parses the directory size reported by the given process.
     *
     * @param subProcess process running du
     * @return parsed size, -1 if none was found
     */
    private static synchronized double setCheckReader(Process subProcess) throws IOException {
        // Starts at -1 and is overwritten for every line that contains a number, so the last such
        // line decides the result.
        double fileSize = -1;
        BufferedReader bin = new BufferedReader(new InputStreamReader(subProcess.getInputStream()));
        BufferedReader bine = new BufferedReader(new InputStreamReader(subProcess.getErrorStream()));
        StringBuilder sbError = new StringBuilder();
        try {
            String strSize;
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            while ((strSize = bin.readLine()) != null) {
                Matcher mNumber = PDECIMAL_SPECIAL.matcher(strSize);
                if (mNumber.find()) {
                    if (mNumber.end() <= strSize.length() - 1) {
                        String strNumber = strSize.substring(mNumber.start(), mNumber.end());
                        // Commas are dropped before parsing, so "1,024" is read as 1024.
                        if (strNumber.indexOf(",") != -1) {
                            strNumber = strNumber.replaceAll(",", "");
                        }
                        fileSize = Double.parseDouble(strNumber);
                    }
                    // With text after the number, the two characters ending at the last digit are
                    // compared with "G": "2048\t." gives "8\t", so 2048 is divided by 1024 and
                    // becomes 2; a line holding only the number is divided by 1024 twice.
                    if (strSize.length() > mNumber.end()) {
                        String strUnit = strSize.substring(mNumber.end() - 1, strSize.length() - 1);
                        if (strUnit.equalsIgnoreCase("G")) {
                            fileSize = fileSize * 1024;
                        } else {
                            fileSize = fileSize / 1024;
                        }
                    } else {
                        fileSize = fileSize / 1024 / 1024;
                    }
                }
            }
            // Waits for the error-stream reader, so its collected lines are complete before they
            // are joined into the logged message.
            errorReader.join();
            for (String s : errorReader.getLines()) {
                sbError.append(s + "\n");
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, sbError.toString(), e);
        } finally {
            if (bin != null) {
                bin.close();
            }
            if (bine != null) {
                bine.close();
            }
        }
        return fileSize;
    }
}
