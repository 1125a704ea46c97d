package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.Dos2UnixHandler;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.Zip;

import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * A helper class to start jobs on different external machines
 */
public class RunHelper {

    private final ExternRunnable job;
    private Machine machine;
    /**
     * Collects error texts across calls and is reset by the constructor and setMachine. Exceptions
     * from the remote steps and a failed unpack are appended here. A non-zero exit code of mkdir
     * or a copy is shown in a dialog instead, together with the job's error output.
     */
    private StringBuilder errorMessage;

    /**
     * Constructor
     *
     * @param job the job to be started
     */
    public RunHelper(ExternRunnable job, Machine machine) {
        this.job = job;
        this.machine = machine;
        errorMessage = new StringBuilder();
    }

    /**
     * @param machine the machine to set
     */
    public void setMachine(Machine machine) {
        this.machine = machine;
        errorMessage = new StringBuilder();
    }

    /**
     * Gets the directory in which the project directory will be saved on the
     * external machine.
     *
     * @param job the job to get the project title and file information from
     * @return the path in which the project directory will be saved
     */
    public static String getExternParentSaveDirectory(
            ExternRunnable job,
            Machine machine) {
        return getExternParentSaveDirectory(job, machine, false);
    }

    /**
     * Gets the directory in which the project directory will be saved on the
     * external machine.
     *
     * @param job the job to get the project title and file information from
     * @param addParentDir is true an additional parent directory is used on the
     * external machine.
     * @return the path in which the project directory will be saved
     */
    public static String getExternParentSaveDirectory(
            ExternRunnable job,
            Machine machine,
            boolean addParentDir) {
        // Spaces in the project title become underscores, while the parent directory name is taken
        // as it is. Example: working path "/w", title "My Run", parent "set1" and addParentDir
        // true give "/w/My_Run/set1". Title "Run" with addParentDir false gives "/w/Run/".
        String allowedExternalDirectory;
        if (addParentDir) {
            if (job.getProjectTitle().contains(" ")) {
                allowedExternalDirectory = machine.getWorkingPath()
                        + "/"
                        + job.getProjectTitle().replaceAll(" ", "_")
                        + "/"
                        + job.getWorkingDirectory().getParentFile().getName();
            } else {
                allowedExternalDirectory = machine.getWorkingPath()
                        + "/"
                        + job.getProjectTitle()
                        + "/"
                        + job.getWorkingDirectory().getParentFile().getName()
                        + "/";
            }
        } else if (job.getProjectTitle().contains(" ")) {
            allowedExternalDirectory = machine.getWorkingPath()
                    + "/"
                    + job.getProjectTitle().replaceAll(" ", "_");
        } else {
            allowedExternalDirectory = machine.getWorkingPath()
                    + "/"
                    + job.getProjectTitle()
                    + "/";
        }
        return allowedExternalDirectory;
    }

    /**
     * Gets the directory in which the job is saved on the external machine.
     *
     * @param job the job to get the project title and file information from
     * @return the path in which the job directory will be saved
     */
    public static String getExternSaveDirectory(
            ExternRunnable job,
            Machine machine) {
        return getExternSaveDirectory(job, machine, false);
    }

    /**
     * Gets the directory in which the job is saved on the external machine.
     *
     * @param job the job to get the project title and file information from
     * @param addParentDir is true an additional parent directory is used on the
     * external machine.
     * @return the path in which the job directory will be saved
     */
    public static String getExternSaveDirectory(
            ExternRunnable job,
            Machine machine,
            boolean addParentDir) {
        // The relative part is built first so that underscores replace spaces only in the title
        // and directory names, never in the machine's working path added afterwards. Example:
        // working path "/w", title "A B", working directory named "job 1" gives "/w/A_B/job_1".
        String allowedUniqueExternalDirectory;
        if (addParentDir) {
            allowedUniqueExternalDirectory = job.getProjectTitle().replaceAll(" ", "_")
                    + "/"
                    + job.getWorkingDirectory().getParentFile().getName()
                    + "/"
                    + job.getWorkingDirectory().getName().replaceAll(" ", "_");
        } else {
            allowedUniqueExternalDirectory = job.getProjectTitle()
                    + "/"
                    + job.getWorkingDirectory().getName();
        }
        // The check looks at the title and the working directory name. When either has a space,
        // every space in the relative path is replaced. With a parent directory, only the title
        // and working directory name are replaced above, and the parent name is kept as it is.
        if (!addParentDir && (job.getProjectTitle().contains(" ")
                || job.getWorkingDirectory().getName().contains(" "))) {
            allowedUniqueExternalDirectory =
                    allowedUniqueExternalDirectory.replaceAll(" ", "_");
        }
        allowedUniqueExternalDirectory = machine.getWorkingPath() + "/"
                + allowedUniqueExternalDirectory;
        return allowedUniqueExternalDirectory;
    }

    /**
     * Escapes characters in the path that the remote shell would interpret.
     */
    public static String getCorrectedExternalDirectory(String externalDirectory) {
        // Null in gives null out. Every character that is not a letter, a digit or one of
        // "/._-+:@%=~" gets a backslash in front, e.g. "/w/my run(2)" becomes "/w/my\ run\(2\)".
        // Letters include non-ASCII ones, which stay unescaped.
        String correctedExternalDirectory = null;
        if (externalDirectory != null) {
            // Twice the length covers the case where every character is escaped.
            StringBuilder sb = new StringBuilder(externalDirectory.length() * 2);
            for (int i = 0; i < externalDirectory.length(); i++) {
                char c = externalDirectory.charAt(i);
                if (!Character.isLetterOrDigit(c) && "/._-+:@%=~".indexOf(c) < 0) {
                    sb.append('\\');
                }
                sb.append(c);
            }
            correctedExternalDirectory = sb.toString();
        }
        return correctedExternalDirectory;
    }

    /**
     * Escapes an already shell escaped value for use inside a double quoted
     * argument of the remote login shell.
     */
    private static String escapeForDoubleQuotes(String value) {
        // Backslash, double quote, dollar and backtick keep a special meaning inside double quotes
        // in sh, so each gets one more backslash. The backslashes added by
        // getCorrectedExternalDirectory are doubled this way and reach the inner shell as single
        // ones. Example: "a\ b" becomes "a\\ b".
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() * 2);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '$' || c == '`') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Escapes an already shell escaped value for use inside a single quoted
     * argument of the remote login shell.
     */
    private static String escapeForSingleQuotes(String value) {
        if (value == null) {
            return null;
        }
        // Nothing can be escaped inside single quotes, so each quote closes the quoted part, adds
        // an escaped quote and reopens it: "it's" becomes "it'\''s". Backslashes pass through
        // unchanged because single quotes keep them literal.
        return value.replace("'", "'\\''");
    }

    /**
     * Creates a directory named linuxFiles in which the dos2unix operation will
     * be done and therefore a linux bash file will be created usable for an
     * external machine.
     *
     * @param job on which the dos2unix should be applied
     * @param window the calling window
     * @return the path where the converted files are saved
     */
    public String createLinuxFiles(ExternRunnable job, final Window window) {
        // Works on the passed job, not on the job field. Returns null after a conversion error,
        // with the reason appended to errorMessage, so callers must check for null before building
        // copy commands.
        String saveDirForLinux;

        // With "/" as separator no conversion is done, and the working directory itself is what
        // gets copied.
        if (System.getProperty("file.separator").equals("/")) {
            // no dos2unix connvertion needed
            job.setLinuxFiles(new File(job.getWorkingDirectoryPath()));
            saveDirForLinux = job.getLinuxFiles().getPath();
        } else {
            // dos2unix work
            job.setLinuxFiles(
                    new File(
                    job.getWorkingDirectoryPath() + File.separator + "linuxFiles"));
            if (!job.getLinuxFiles().isDirectory()) {
                job.getLinuxFiles().mkdir();
            }
            try {
                Dos2UnixHandler.writeUnix(job.getWorkingDirectory(), job.getLinuxFiles());
            } catch (IOException e) {
                errorMessage.append(
                        CbConfiguration.resBCbasics.getString("MESS_ERROR_WHILE_CONVERTING_FILE")).append(
                        System.getProperty("line.separator"));
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                return null;
            }
            // Backslashes become slashes so the local path fits the pscp command lines, e.g.
            // "C:\p\job\linuxFiles" becomes "C:/p/job/linuxFiles".
            saveDirForLinux = job.getLinuxFiles().getPath().replace('\\', '/');
        }
        return saveDirForLinux;
    }

    /**
     * Create the needed directory on the external machine.
     *
     * @return true if the directory was created, false if the could not be
     * created, in this case an error message will be created.
     */
    public boolean createExternalProjectDirectory() {
        // create the project directory on the external machine
        String tempExternSaveDirectory = job.getCorrectedExternSaveDirectory();
        // Machine.getPuttyCommand splits this string after the pssh path at whitespace and does not
        // group words by quotes or backslashes. mkdir -p also creates missing parents and succeeds
        // when the directory already exists, so repeating this step does not fail.
        String execString = CbConfiguration.getPuttyDirectory() 
                + File.separator 
                + "pssh "
                + machine.getLoginWithPasswordssh()
                + " mkdir -p "
                + tempExternSaveDirectory
                + "/";
        try {
            Process pMkDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            job.setProcessReader(false, pMkDir);
            // Blocks the caller until the remote command ends, and only exit code 0 counts as
            // success.
            pMkDir.waitFor();
            if (pMkDir.exitValue() == 0) {
                return true;
            } else {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                        CbConfiguration.getResBString("MESS_CREATE_EX_JOB_DIR")
                        + job.getSbError().toString());

                // Every failure path here clears the waiting flag and fires JOB_FINISHED before
                // returning false.
                job.setIsWaiting(false);
                job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
                return false;
            }
        } catch (HeadlessException | IOException | InterruptedException e) {
            errorMessage.append(
                    CbConfiguration.getResBString("MESS_CREATE_EX_JOB_DIR")).append(
                    System.getProperty("line.separator")).append(e.getMessage()).append(System.getProperty("line.separator"));

            job.setIsWaiting(false);
            job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
            return false;
        }
    }

    /**
     * @param saveDirForLinux the directory that contains the linux files
     * (created by dos2unix)
     * @param correctedExternParentSaveDirectory the directory on the external
     * machine in which the zip file will be written to.
     * @return true, if the zipping and coping to the remote machine was
     * successful
     */
    public boolean zipAndCopy(String saveDirForLinux, String correctedExternParentSaveDirectory) {
        // Defaults to packing the directory into an archive before copying.
        return zipAndCopy(saveDirForLinux, correctedExternParentSaveDirectory, true);
    }

    /**
     * @param saveDirForLinux the directory that contains the linux files
     * (created by dos2unix)
     * @param correctedExternParentSaveDirectory the directory on the external
     * machine in which the zip file will be written to.
     * @param zipAndTar true, then we have to zip and tar the files first
     * @return true, if the zipping and coping to the remote machine was
     * successful
     */
    public boolean zipAndCopy(String saveDirForLinux, String correctedExternParentSaveDirectory, boolean zipAndTar) {
        String zipFilePath = "";
        File zipFile = null;

        // If packing throws, zipFile stays null and the code below falls back to copying the plain
        // directory. That failure is only logged.
        if (zipAndTar) {
            // zip the folder
            try {
                zipFile = Zip.zipAndTar(new File(saveDirForLinux));
                zipFilePath = zipFile.getAbsolutePath();
                // Example: "C:\tmp\a.tgz" becomes "C:/tmp/a.tgz" for the pscp command.
                if (!System.getProperty("file.separator").equals("/")) {
                    zipFilePath = zipFilePath.replace('\\', '/');
                }
            } catch (IOException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            }
        }

        // copy the folder
        String execString;
        if (!zipAndTar || zipFile == null || !zipFile.exists()) {
            if (System.getProperty("file.separator").equals("/")) {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                        + machine.getPasswordAndParameterscp() + " "
                        + saveDirForLinux + " "
                        + machine.getLoginString() + ":"
                        + correctedExternParentSaveDirectory;
            } else {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                        + machine.getPasswordAndParameterscp() + " \""
                        + saveDirForLinux + "/*\" "
                        + machine.getLoginString() + ":"
                        + job.getCorrectedExternSaveDirectory();
            }
        } else // copy the zip file
        {
            if (System.getProperty("file.separator").equals("/")) {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                        + machine.getPasswordAndParameterscp()
                        + " " + zipFilePath + " "
                        + machine.getLoginString()
                        + ":"
                        + correctedExternParentSaveDirectory;
            } else {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                        + machine.getPasswordAndParameterscp() + " \"" + zipFilePath + "\" "
                        + machine.getLoginString() + ":"
                        + correctedExternParentSaveDirectory;
            }
        }

        try {
            Process pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            job.setProcessReader(false, pcpDir);
            pcpDir.waitFor();
            if (pcpDir.exitValue() != 0) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                        CbConfiguration.resBCbasics.getString("MESS_TRYING_TO_COPY")
                        + job.getSbError().toString());
                job.setIsWaiting(false);
                job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
                return false;
            }
        } catch (HeadlessException | IOException | InterruptedException e) {
            errorMessage.append(
                    CbConfiguration.resBCbasics.getString("MESS_AN_ERROR_OCCURED")).append(
                    e.getMessage()).append(" ").append(e.toString()).append(
                    System.getProperty("line.separator"));
            job.setIsWaiting(false);
            job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
            return false;
        }

        // Unpacking runs only when an archive was actually copied. The shell changes into the
        // parent directory first so tar extracts there. "z" reads gzip, and "m" gives the
        // extracted files the current time instead of the stored one.
        if (zipAndTar && zipFile != null && zipFile.exists()) {
            // unpack the tar.gz file
            String execPack;
            // The two variants differ in quoting. With "/" as separator the sh script sits in
            // double quotes, so its values go through escapeForDoubleQuotes. Otherwise the whole
            // remote command is double quoted and the script inside is single quoted, so
            // escapeForSingleQuotes is used. Swapping them would let the remote shell split or
            // expand the path.
            if (System.getProperty("file.separator").equals("/"))
            {
                execPack = CbConfiguration.getPuttyDirectory() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh()
                        + " /bin/sh -c \"cd "
                        + escapeForDoubleQuotes(correctedExternParentSaveDirectory)
                        + "/ ;tar xfvzm "
                        + escapeForDoubleQuotes(getCorrectedExternalDirectory(zipFile.getName()))
                        + "\"";
            } else
            {
                execPack = CbConfiguration.getPuttyDirectory() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh()
                        + " \"/bin/sh -c 'cd "
                        + escapeForSingleQuotes(correctedExternParentSaveDirectory)
                        + " ;tar xfvzm "
                        + escapeForSingleQuotes(getCorrectedExternalDirectory(zipFile.getName()))
                        + "'\"";
            }

            try {
                Process pUnzip = Runtime.getRuntime().exec(Machine.getPuttyCommand(execPack));
                job.setProcessReader(false, pUnzip);
                pUnzip.waitFor();
                if (pUnzip.exitValue() != 0) {
                    errorMessage.append(
                            CbConfiguration.getResBString("MESS_CREATE_EX_JOB_DIR")).append(job.getSbError().toString());

                    job.setIsWaiting(false);
                    job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
                    return false;
                }
            } catch (IOException | InterruptedException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                errorMessage.append(
                        CbConfiguration.getResBString("MESS_CREATE_EX_JOB_DIR")).append(
                        e.getMessage());
                job.setIsWaiting(false);
                job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
                return false;
            }
        }
        // delete the zip file from the local machine
        if (zipFile != null) {
            zipFile.delete();
        }
        return true;
    }

    /**
     * Copies all files from saveDirForLinux to the remote machine.
     *
     * @param saveDirForLinux the directory that contains the linux files
     * (created by dos2unix)
     * @param externSaveDirectory the directory on the external machine as
     * destination directory
     * @param correctedExternParentSaveDirectory , variant for single projects
     * (not for batch projects)
     * @return true if successful
     */
    public boolean copyDirectoryToRemoteMachine(String saveDirForLinux, 
            String externSaveDirectory, 
            String correctedExternParentSaveDirectory) {
        // Unlike zipAndCopy, this never packs and does not return early. ok turns false on a
        // non-zero exit or an exception. With "/" as separator the destination is the parent
        // directory, otherwise externSaveDirectory.
        boolean ok = true;
        // copy the folder
        String execString;
        if (System.getProperty("file.separator").equals("/")) {
            execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                    + machine.getPasswordAndParameterscp() + " "
                    + saveDirForLinux + " "
                    + machine.getLoginString() + ":"
                    + correctedExternParentSaveDirectory;
        } else {
            execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                    + machine.getPasswordAndParameterscp() + " \""
                    + saveDirForLinux + "/*\" "
                    + machine.getLoginString() + ":"
                    + externSaveDirectory;
        }
        try {
            Process pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            job.setProcessReader(false, pcpDir);
            pcpDir.waitFor();
            if (pcpDir.exitValue() != 0) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                        CbConfiguration.resBCbasics.getString("MESS_TRYING_TO_COPY")
                        + job.getSbError().toString());
                job.setIsWaiting(false);
                job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
                ok = false;
            }
        } catch (HeadlessException | IOException | InterruptedException e) {
            errorMessage.append(
                    CbConfiguration.resBCbasics.getString("MESS_AN_ERROR_OCCURED")).append(
                    e.getMessage()).append(" ").append(e.toString());

            job.setIsWaiting(false);
            job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
            ok = false;
        }
        return ok;
    }

    /**
     * Creates the linux files for a batch job, or multiple jobs.
     *
     * @param jobsToRestart the jobs to be restarted. (if this is a multiple job
     * run: null)
     * @return the path to the linux files
     */
    public String createLinuxFilesMultipleJob(ArrayList<CbJob> jobsToRestart) {
        // With "/" as separator jobsToRestart is ignored here, and copyMultipleJobToRemoteMachine
        // picks the job folders instead. Returns null after a conversion error, with the reason
        // appended to errorMessage.
        String saveDirForLinux;

        if (System.getProperty("file.separator").equals("/")) // no dos2unix connvertion needed
        {
            job.setLinuxFiles(new File(job.getWorkingDirectoryPath()));
            saveDirForLinux = job.getLinuxFiles().getPath();
        } else // dos2unix work
        {
            job.setLinuxFiles(
                    new File(job.getWorkingDirectoryPath() + File.separator
                    + "linuxFiles"));

            if (!job.getLinuxFiles().isDirectory()) {
                job.getLinuxFiles().mkdir();
            }

            saveDirForLinux = job.getLinuxFiles().getPath().replace('\\', '/');

            // bring only the directories of the jobs to be restarted
            //  to the linux folder
            if (jobsToRestart != null
                    && jobsToRestart.size() > 0
                    && job.getLinuxFiles().exists()) {
                // delete the old linuxFiles folder
                JHelper.deleteDirRecursive(job.getLinuxFiles(), false);
                // Only the folders of the restarted jobs are converted. Jobs whose working
                // directory is missing are skipped without a message. The first failing conversion
                // stops the loop and returns null.
                try {
                    for (int i = 0; i < jobsToRestart.size(); i++) {
                        if (jobsToRestart.get(i).getWorkingDirectory().isDirectory()) {
                            // create the folder on the linux site
                            File aLinuxDirectory =
                                    new File(
                                    job.getLinuxFiles() + File.separator
                                    + jobsToRestart.get(i).getWorkingDirectory().getName());
                            if (!aLinuxDirectory.exists()) {
                                aLinuxDirectory.mkdir();
                            }

                            // copy ths files
                            Dos2UnixHandler.writeUnix(jobsToRestart.get(i).getWorkingDirectory(), aLinuxDirectory);
                        }
                    }
                } catch (IOException e) {
                    errorMessage.append(
                            CbConfiguration.resBCbasics.getString("MESS_ERROR_WHILE_CONVERTING_FILE"));

                    CbLog.getErrorLogger().log(
                            Level.WARNING,
                            CbConfiguration.resBCbasics.getString("MESS_ERROR_WHILE_CONVERTING_FILE")
                            + e.getMessage(),
                            e);
                    return null;
                }
            } else // otherwise convert all files of the working directory
            {
                try {
                    // Every subfolder except linuxFiles itself is converted, since that folder is
                    // the target and would otherwise be copied into itself. Plain files at the top
                    // level are converted one by one.
                    for (File listFile : job.getWorkingDirectory().listFiles()) {
                        if (listFile.isDirectory() && !listFile.getName().equals("linuxFiles")) {
                            // create the folder on the linux site
                            File aLinuxDirectory =
                                    new File(
                                    job.getLinuxFiles() + File.separator
                                    + listFile.getName());
                            if (!aLinuxDirectory.exists()) {
                                aLinuxDirectory.mkdir();
                            }

                            // copy ths files
                            Dos2UnixHandler.writeUnix(listFile, aLinuxDirectory);
                        } else if (!listFile.isDirectory()) {
                            Dos2UnixHandler.writeUnixFile(
                                    listFile,
                                    new File(
                                    job.getLinuxFiles()
                                    + File.separator
                                    + listFile.getName()));
                        }
                    }
                } catch (IOException e) {
                    errorMessage.append(
                            CbConfiguration.resBCbasics.getString("MESS_ERROR_WHILE_CONVERTING_FILE"));
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    return null;
                }
            }
        }
        return saveDirForLinux;
    }

    /**
     * Copies the files to the remote machines for batch jobs and multiple runs
     * of different jobs.
     *
     * @param jobsToRestart null for newly written new files to a remote machine
     * or only the jobs to be restarted
     * @param saveDirForLinux the local path to the linux files
     * @param externSaveDirectory the external directory (i.e.
     * <code>/project title/job title</code>)
     * @param externParentSaveDirectory the external parent directory to the one
     * above (i.e. <code>/project title/</code>)
     * @param countStartJobFiles the number of numbered start-job files, 0 for a
     * single start-job file
     * @return true if successful
     */
    public boolean copyMultipleJobToRemoteMachine(ArrayList<CbJob> jobsToRestart, 
            String saveDirForLinux, 
            String externSaveDirectory, 
            String externParentSaveDirectory, 
            int countStartJobFiles) {
        // With "/" as separator and jobs to restart, only the listed job folders plus the start
        // and kill scripts are copied, named relative to saveDirForLinux.
        boolean ok = true;
        // copy the multiple job folder
        String execString;
        if (System.getProperty("file.separator").equals("/")) {
            if (jobsToRestart != null && jobsToRestart.size() > 0) {
                // first create a string with all jobfolder names and then copy 
                //  them all at once
                execString = "";

                for (int i = 0; i < jobsToRestart.size(); i++) {
                    if (jobsToRestart.get(i).getWorkingDirectory().isDirectory()) {
                        execString += jobsToRestart.get(i).getWorkingDirectory().getName() + " ";
                    }
                }

                // add the "start-job"-files
                if (countStartJobFiles != 0) {
                    for (int i = 0; i < countStartJobFiles; i++) {
                        // Example: jobs "j1" and "j2" with countStartJobFiles 2 give "j1 j2
                        // start-job-0 start-job-1 kill-job ". With 0 only "start-job" is added.
                        // Names are separated by spaces, so a folder name containing a space
                        // becomes two arguments.
                        execString += "start-job-" + i + " ";
                    }
                } else {
                    execString += "start-job ";
                }
                execString += "kill-job ";

                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                        + machine.getPasswordAndParameterscp() + " "
                        + execString
                        + machine.getLoginString() + ":"
                        + externSaveDirectory;
            } else {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                        + machine.getPasswordAndParameterscp() + " "
                        + saveDirForLinux + " "
                        + machine.getLoginString() + ":"
                        + externParentSaveDirectory;
            }
        } else {
            // On other platforms the linuxFiles contents are always copied whole, since
            // createLinuxFilesMultipleJob already limited them to the restarted jobs.
            execString = CbConfiguration.getPuttyDirectory() + File.separator + "pscp -r "
                    + machine.getPasswordAndParameterscp() + " \""
                    + saveDirForLinux + "/*\" "
                    + machine.getLoginString() + ":"
                    + externSaveDirectory;
        }

        try {
            Process pcpDir;
            if (System.getProperty("file.separator").equals("/")) {
                // The working directory is set to saveDirForLinux so the relative names from the
                // restart list resolve. The other commands use absolute paths.
                pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString), null, new File(saveDirForLinux));
            } else {
                pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            }
            job.setProcessReader(false, pcpDir);
            pcpDir.waitFor();
            if (pcpDir.exitValue() != 0) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                        CbConfiguration.resBCbasics.getString("MESS_TRY_TO_COPY_FILES_TO_MACHINE")
                        + job.getSbError().toString());
                // This failure marks network and run errors rather than clearing the waiting flag
                // as the single-job copies do.
                job.setNetworkError(true);
                job.setRunError(true);
                job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
                ok = false;
            }

        } catch (HeadlessException | IOException | InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            errorMessage.append(
                    CbConfiguration.resBCbasics.getString("MESS_AN_ERROR_OCCURED")).append(
                    e.getMessage()).append(" ").append(e.toString());
            job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
            ok = false;
        }
        return ok;
    }

    /**
     * Starts the external script, which will start the job on the external
     * machine. Therefore the script is made executable and then started.
     *
     * @param window the parent window for error messages
     */
    public void startExternalScript(final Window window) {
        // chmod makes the copied script executable, for its owner only (700) without a queue.
        // nohup with the trailing & keeps start-job running after the remote session ends, with
        // its output in start-job.out in the job directory. On a queuing machine the queue command
        // is put in front of ./start-job instead of nohup.
        String execString;
        if (!machine.isQueue()) {
            if (System.getProperty("file.separator").equals("/")) {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh()
                        + " /bin/sh -c \"cd "
                        + escapeForDoubleQuotes(job.getCorrectedExternSaveDirectory())
                        + "/ ;chmod 700 start-job ;"
                        + "nohup ./start-job > start-job.out 2>&1 &\" ";
            } else
            {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh()
                        + " \"/bin/sh -c 'cd "
                        + escapeForSingleQuotes(job.getCorrectedExternSaveDirectory())
                        + "/ ;"
                        + "chmod 700 start-job ;"
                        + "nohup ./start-job > start-job.out 2>&1 &"
                        + "' \"";
            }
        } else // system has queuing system
        {
            if (System.getProperty("file.separator").equals("/")) {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh()
                        + " /bin/sh -c \"cd "
                        + escapeForDoubleQuotes(job.getCorrectedExternSaveDirectory())
                        + "/ ;"
                        + "chmod 777 start-job ;"
                        + machine.getQueueCommand()
                        + " ./start-job > start-job.out 2>&1 "
                        + "&\"";
            } else
            {
                execString = CbConfiguration.getPuttyDirectory() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh()
                        + " \"/bin/sh -c 'cd "
                        + escapeForSingleQuotes(job.getCorrectedExternSaveDirectory())
                        + "/ ;"
                        + "chmod 777 start-job ;"
                        + machine.getQueueCommand()
                        + " ./start-job > start-job.out 2>&1 "
                        + "&'\"";
            }
        }
        try {
            // The start time and JOB_START are set before exec, so they hold even when starting
            // fails and JOB_FINISHED follows.
            job.setStartTime(System.currentTimeMillis());
            job.fireProjectEvent(job, CbProjectEvent.JOB_START);
            // The process is not waited for here.
            job.setProcess(Runtime.getRuntime().exec(Machine.getPuttyCommand(execString)));
            // read the output of the started process
            job.setReadOutputThreads();
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(window,
                    CbConfiguration.resBCbasics.getString("MESS_TRY_TO_RUN_JOB_ON_MACHINE")
                    + ioe.getMessage());
            job.setNetworkError(true);
            job.setRunError(true);
            job.fireProjectEvent(job, CbProjectEvent.JOB_FINISHED);
        }
    }
    /**
     * @return the errorMessage
     */
    public StringBuilder getErrorMessage() {
        // Returns the live builder. setMachine replaces it, after which an earlier reference no
        // longer receives new texts.
        return errorMessage;
    }

    /**
     * @param errorMessage the errorMessage to set
     */
    public void setErrorMessage(StringBuilder errorMessage) {
        this.errorMessage = errorMessage;
    }
}
