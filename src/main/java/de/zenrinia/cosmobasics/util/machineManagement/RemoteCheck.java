/*
 * Checks a remote machine's installation by building shell command strings around the pssh and
 * pscp executables in the configured directory and running them as local processes.
 * checkRemoteSystem chains five steps and stops at the first step that returns false: it recreates
 * a remote work directory, writes a bash script locally from a config template, copies the script
 * over, runs it with its output redirected to a .out file, then fetches that file into the temp
 * directory and deletes the remote copies. Every process goes through setProcessReader, which
 * refills the shared sbOutput, sbError and process_error fields, so those fields describe only the
 * most recent command. createJobDirectory sets tempExternSaveDirectory, and the later steps read
 * it, so it must run first. The other methods list a remote directory, read the load average from
 * top, and parse version numbers out of directory listings.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbErrorMessage;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.cosmobasics.util.runExternal.Machine;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Remote functionality for checking turbomole installatioon etc
 */
public class RemoteCheck extends CbErrorMessage{

    /**
     * Resolved to an absolute path once, when the object is built, and prefixed to every pssh and
     * pscp command.
     */
    private final String puttyDir = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath();
    private final String tempDir = CbConfiguration.getTempDir();
    /**
     * Used both as the local file name in the temp directory and as the remote file name; the
     * remote run's output goes to this name plus ".out".
     */
    private final String checkScript = "checkinstall";
    /**
     * Appended as a subdirectory of the machine's working path to form the remote directory that
     * the check uses.
     */
    private static final String checkInstallDirectory = "checkInstallDirectory";
    /**
     * The three texts below are searched for in each stderr line by setProcessReader to set
     * process_error.
     */
    private final String ERR_ACCESS_DENIED = "Access denied";
    private final String ERR_OPEN_CONNECTION = "Unable to open connection";
    private final String ERR_HOST_NOT_EXISTS = "Host does not exist";
    /**
     * Overwritten by each command-building method, so it only ever holds the last command built.
     */
    private String execString;
    /**
     * Set by createJobDirectory; copyCheckScriptToExt, startCheckScript and getCheckResultFromExt
     * build their paths from it and depend on it being set first.
     */
    private String tempExternSaveDirectory;
    private StringBuilder sbOutput;
    private StringBuilder sbError;
    /**
     * Reset to STATUS_OK at the start of every setProcessReader call, then raised by matching
     * stderr lines.
     */
    private int process_error = 0;
    
    public static final int STATUS_OK=0;
    public static final int STATUS_ACCESS_DENIED=1;
    public static final int STATUS_OPEN_CONNECTION=2;
    public static final int STATUS_HOST_NOT_EXISTS=3;
    /**
     * Local result file path, built from the temp dir, the script name and the EXT_OUT resource;
     * checkResultFileAndGetFileListOfExternDir reads its first line.
     */
    private String resultOutFile = tempDir + File.separator + checkScript + CbConfiguration.getResBString("EXT_OUT");
    /**
     * Looked for in the first line of the result file; when present, the remote directory listing
     * is skipped.
     */
    public static final String ERR_TURBO_DIR="ERROR: $TURBODIR is set to inexistent directory:";
    

    /**
     * Synchronized so that two checks on this instance cannot interleave their writes to the
     * shared command and output fields; it returns true only when all five steps return true.
     */
    public synchronized boolean checkRemoteSystem(Machine machine){
        boolean ok=true;
        // Removing the old result first means that after a failed run the later first-line check
        // sees no file and treats the first line as empty, rather than reading a stale result.
        if (new File(resultOutFile).exists()) new File(resultOutFile).delete();
        ok=createJobDirectory(machine);
        if (ok) ok=createCheckRemoteSystemScript(machine);
        if (ok) ok=copyCheckScriptToExt(machine);
        if (ok) ok=startCheckScript(machine);
        if (ok) ok=getCheckResultFromExt(machine);
        return ok;
    }

    /**
     * Escapes the path, removes any old check directory, then creates it afresh; only a failing or
     * throwing mkdir makes it return false, while a failed delete is just logged.
     */
    public boolean createJobDirectory(Machine  machine){
        boolean ok=true;

        // Backslash-escapes ' , [ ] ( ) so the remote shell reads them literally; for example
        // "/home/u/run(1)" becomes "/home/u/run\(1\)" and then
        // "/home/u/run\(1\)/checkInstallDirectory".
        tempExternSaveDirectory = machine.getWorkingPath().replace("'", "\\'");
        tempExternSaveDirectory = tempExternSaveDirectory.replace(",", "\\,");
         tempExternSaveDirectory = tempExternSaveDirectory.replace("[", "\\[");
         tempExternSaveDirectory = tempExternSaveDirectory.replace("]", "\\]");
         tempExternSaveDirectory = tempExternSaveDirectory.replace("(", "\\(");
         tempExternSaveDirectory = tempExternSaveDirectory.replace(")", "\\)");

        tempExternSaveDirectory = tempExternSaveDirectory + "/" + checkInstallDirectory;

        // mkdir -p also creates missing parents and does not fail when the directory already
        // exists.
        execString = puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + " mkdir -p " + tempExternSaveDirectory + "/";
        // prüfen ob Verzeichnis exisiert, wenn nocht löschen!
        
        String delString;
        
        // The local separator picks the quoting: on Unix the sh -c argument is wrapped in double
        // quotes, and on Windows the whole remote command is double-quoted with single quotes
        // inside.
        if (System.getProperty("file.separator").equals("/")) {
            // nur auf Linux/Unix
            delString = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath() + File.separator + "pssh " + machine.getLoginWithPasswordssh()
                + " /bin/sh -c \"rm -rf " + tempExternSaveDirectory + "\"";
            
        } else {
            // nur auf Windows
            delString = new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath() + File.separator + "pssh " + machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'rm -rf "
                + tempExternSaveDirectory + "'\"";
        }
        
        
        try {
            // Deleting first makes the check start in an empty directory; rm -rf exits 0 when the
            // path is missing, so a nonzero exit points to some other problem.
            Process delDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(delString));
            setProcessReader(delDir);
            delDir.waitFor(1, TimeUnit.MINUTES);
            if (delDir.exitValue() != 0) {

                // A failed delete only produces a warning; ok stays true and the mkdir still runs.
                CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.getResBString ("MESS_DIR_IS_NOT_EMPTY"));

            }
        } catch (IOException | InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
        } 
        
       try {
            Process pMkDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            // Drains stdout and stderr into the shared buffers, so sbError holds this process's
            // stderr for the message below.
            setProcessReader(pMkDir);
            pMkDir.waitFor(1, TimeUnit.MINUTES);
            // A nonzero mkdir exit sets ok to false, which makes checkRemoteSystem skip every
            // later step.
            if (pMkDir.exitValue() != 0) {

               CbLog.getErrorLogger().log(Level.WARNING, RemoteCheck.class.getName() + ": " + CbConfiguration.getResBString ("MESS_CREATE_EX_JOB_DIR") + sbError.toString());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_CREATE_EX_JOB_DIR") + sbError.toString());
                ok=false;
                // abbrechen
            }
        } catch (HeadlessException | IOException | InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), e.getMessage());
            ok=false;
        } 
        return ok;
    }
    
    /**
     * Skript für die Prüfung der Turbomole-Installation erstellen
     */
    private boolean createCheckRemoteSystemScript(Machine machine) {
        // The script starts with a shebang, exports TURBODIR from the machine, prepends
        // $TURBODIR/scripts to PATH, and then appends the config template line by line; every line
        // ends in "\n" whatever the local platform, for the remote bash.
        boolean ok=true;
        FileWriter bw = null;
        try {
            StringBuilder buf = new StringBuilder();
            String line = "\n";
            buf.append("#!/bin/bash").append(line);
            buf.append(line);
            buf.append("export TURBODIR=").append(machine.getTurbodir()).append(line);
            buf.append("export PATH=$TURBODIR/scripts:$PATH").append(line);
            // The template is read from the config path, under the file name given by the
            // FN_CHECK_REMOTE_SYSTEM_SCRIPT resource.
            BufferedReader br = new BufferedReader(new FileReader(new File(CbConfiguration.getConfigPath() + File.separator + CbConfiguration.getResBString("FN_CHECK_REMOTE_SYSTEM_SCRIPT"))));
            String aline;
            while ((aline = br.readLine()) != null) {
                buf.append(aline).append(line);
            }


            File scriptFile = new File(CbConfiguration.getTempDir() + File.separator + checkScript);
            // An existing read-only script is removed so that FileWriter can create a new one; a
            // writable one is simply truncated by FileWriter.
            if (scriptFile.exists() && ! scriptFile.canWrite()) scriptFile.delete();

            bw = new FileWriter(new File(CbConfiguration.getTempDir() + File.separator + checkScript));
            bw.write(buf.toString());
        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING,ioe.getMessage(),ioe);
            // sbError still holds the stderr of the last process run, which here is the mkdir.
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_CANNOT_CREATE_CHECK_SCRIPT") + sbError.toString());
            ok=false;
        } finally {
            if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException ioe) {
                        CbLog.getErrorLogger().log(Level.WARNING,ioe.getMessage(),ioe);
                    } 
            }
        }
        return ok;
    }

    /**
     * Only an exception makes this return false; a nonzero pscp exit shows a message, but the
     * method still returns true.
     */
    public boolean copyCheckScriptToExt(Machine  machine) {
        boolean ok=true;
        if (System.getProperty("file.separator").equals("/")) {
            // nur auf Linux/Unix
            // pscp runs in tempDir, so that a space in its path does not split the command
            execString = puttyDir + File.separator + "pscp " + machine.getPasswordAndParameterscp() + " " + checkScript + " " + machine.getLoginString() + ":" + tempExternSaveDirectory + "/" + checkScript;
        } else {
            // nur auf Windows
            execString = puttyDir + File.separator + "pscp " + machine.getPasswordAndParameterscp() + " " + "\"" + tempDir + "/" + checkScript + "\"" + " " + machine.getLoginString() + ":" + tempExternSaveDirectory + "/" + checkScript;
        }
        try {
            // The third argument runs pscp with tempDir as its working directory, which the Unix
            // variant relies on because it names the script by a relative path.
            Process pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString), null, new File(tempDir));
            pcpDir.waitFor(1, TimeUnit.MINUTES);
            setProcessReader(pcpDir);
            if (pcpDir.exitValue() != 0) {
                CbLog.getErrorLogger().log(Level.WARNING,RemoteCheck.class.getName() + ": " + CbConfiguration.getResBString ("MESS_COPY_CHECK_SCRIPT_TO_EXT") + sbError.toString());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_COPY_CHECK_SCRIPT_TO_EXT") + sbError.toString());
            }
        } catch ( HeadlessException | IOException | InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_COPY_CHECK_SCRIPT_TO_EXT") + e.getMessage());
            ok=false;
        }
        return ok;
    }

    /**
     * Remotely changes into the check directory, makes the script executable, runs it, and sends
     * both stdout and stderr into checkinstall.out; the result therefore stays on the remote host
     * until getCheckResultFromExt fetches it.
     */
    public boolean startCheckScript(Machine  machine) {
        boolean ok=true;

        if (System.getProperty("file.separator").equals("/")) {
            // nur auf Linux/Unix
            execString = puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh()
                    + " /bin/sh -c \"cd " + tempExternSaveDirectory + "/ ;chmod 777 " + checkScript
                    + " ; ./" + checkScript + " > " + checkScript + ".out 2>&1\" ";
        } else {
            // nur auf Windows
            execString = puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'cd " + tempExternSaveDirectory + "/ ;chmod 777 " + checkScript + " ; ./" + checkScript + " > " + checkScript + ".out 2>&1' \"";
        }
        try {
            Process pCheckDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            // The script gets up to three minutes, compared with one minute for the copy and
            // delete commands.
            pCheckDir.waitFor(3, TimeUnit.MINUTES);
            setProcessReader(pCheckDir);
            if (pCheckDir.exitValue() != 0) {
                CbLog.getErrorLogger().log(Level.WARNING,RemoteCheck.class.getName() + ": " + CbConfiguration.getResBString ("MESS_RUN_CHECK_SCRIPT_EXT") + sbError.toString());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_RUN_CHECK_SCRIPT_EXT") + sbError.toString());
            }
        } catch ( HeadlessException | IOException | InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_RUN_CHECK_SCRIPT_EXT") + e.getMessage());
            ok=false;
        }
        return ok;
    }

    /**
     * Makes sure the local temp dir exists, copies the remote .out file into it, and then deletes
     * the remote .out file and the remote script; the check directory itself is left in place.
     */
    public boolean getCheckResultFromExt(Machine  machine){
        boolean ok=true;

        if (!new File(CbConfiguration.getTempDir()).exists()) new File(CbConfiguration.getTempDir()).mkdirs();
        String execStringDel2;
        String execStringDel3;
        if (System.getProperty("file.separator").equals("/")) {
            // nur auf Linux/Unix
            // pscp runs in tempDir, so that a space in its path does not split the command
            execString = puttyDir + File.separator + "pscp -r " + machine.getLoginWithPasswordscp() + ":" + tempExternSaveDirectory + "/" + checkScript + ".out ./";
            // Unix variants pass the rm command in single quotes; the Windows variants below add
            // outer double quotes around the same text.
            execStringDel2 =puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + " /bin/sh -c 'rm -f " + tempExternSaveDirectory + "/" + checkScript + ".out'";
            execStringDel3 =  puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + " /bin/sh -c 'rm -f " + tempExternSaveDirectory + "/" + checkScript + "'";
        } else {
            // nur auf Windows
            execString = puttyDir + File.separator + "pscp -r " + machine.getLoginWithPasswordscp() + ":" + tempExternSaveDirectory + "/" + checkScript + ".out  \"" + tempDir + "/\"";
            execStringDel2 = puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'rm -f " + tempExternSaveDirectory + "/" + checkScript + ".out'\"";
            execStringDel3 =  puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'rm -f " + tempExternSaveDirectory + "/" + checkScript + "'\"";
        }
        try {
            // The working directory is tempDir, so on Unix the target "./" lands the copied file
            // there.
            Process pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString), null, new File(tempDir));
            setProcessReader(pcpDir);
            pcpDir.waitFor(1, TimeUnit.MINUTES);
            if (pcpDir.exitValue() != 0) {
                CbLog.getErrorLogger().log(Level.WARNING,RemoteCheck.class.getName() + ": " + sbError.toString());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_COPY_CHECK_SCRIPT_FROM_EXT_1") + sbError.toString() +"\n" + CbConfiguration.getResBString ("MESS_COPY_CHECK_SCRIPT_FROM_EXT_2") + machine.getLoginString() + "\n "+ CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_3") + tempExternSaveDirectory+ CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_4"));
            }

            Process pDelDir2;
            // The deletes sit in the same try block as the copy and run even when the copy exited
            // nonzero; only an exception skips them.
            pDelDir2 = Runtime.getRuntime().exec(Machine.getPuttyCommand(execStringDel2));
            setProcessReader(pDelDir2);
            pDelDir2.waitFor(1, TimeUnit.MINUTES);
            if (pDelDir2.exitValue() != 0) {
                CbLog.getErrorLogger().log(Level.WARNING,RemoteCheck.class.getName() + ": " + sbError.toString());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_1") + sbError.toString() +"\n " + CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_2") + machine.getLoginString() + "\n "+ CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_3") + tempExternSaveDirectory+ CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_4"));
            }
            Process pDelDir3;
            pDelDir3 = Runtime.getRuntime().exec(Machine.getPuttyCommand(execStringDel3));
            setProcessReader(pDelDir3);
            pDelDir3.waitFor(1, TimeUnit.MINUTES);
            if (pDelDir3.exitValue() != 0) {
                CbLog.getErrorLogger().log(Level.WARNING,RemoteCheck.class.getName() + ": " + sbError.toString());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_1") + sbError.toString() +"\n " + CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_2") + machine.getLoginString() + "\n "+ CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_3") + tempExternSaveDirectory+ CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_4"));
            }
        } catch (HeadlessException | IOException | InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING,RemoteCheck.class.getName() + ": " + e.getMessage(),e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_1A") + e.getMessage()+"\n " + CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_2A") + machine.getLoginString() + "\n "+ CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_3") + tempExternSaveDirectory+ CbConfiguration.getResBString ("MESS_ERROR_ON_DELETE_FILE_EXT_4"));
            // Only an exception sets ok to false; nonzero exits from the copy or the deletes are
            // reported but still return true.
            ok=false;
        }
        return ok;
    }
    
    public String getWorkload(Machine machine){
        // top runs once in batch mode under LANG=C, which keeps the "load average:" label in
        // English so that getLoadInformations can find it.
        String execString= puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + " LANG=C top -b -n 1";
        sbOutput = new StringBuilder();
        try {
            Process plsDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));      
            setProcessReader(plsDir);
            plsDir.waitFor(2, TimeUnit.MINUTES);
            // Exit values 0 and 1 are accepted; any other exit, or any recognised connection error
            // in stderr, returns an empty string.
            if (plsDir.exitValue()>1 || plsDir.exitValue()<0 || process_error>0){
                CbLog.getErrorLogger().log(Level.WARNING,RemoteCheck.class.getName() + ": " + sbError.toString());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), sbError.toString());
                return "";
            }
        } catch (HeadlessException | IOException | InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING,CbConfiguration.getResBString ("MESS_ERROR_IN_GET_WORKLOAD") + e.getMessage(),e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.getResBString ("MESS_ERROR_IN_GET_WORKLOAD") + e.getMessage());
            return "";
        } 
        // The text comes from the buffer filled by setProcessReader, which ends every line with
        // "\n".
        return sbOutput.toString();       
    }
    
    public String getLoadInformations(String output){
        // Takes the text between the colon after "load average:" and the next newline, trimmed;
        // for example "load average: 0.15, 0.20, 0.18\n" gives "0.15, 0.20, 0.18". Without the
        // label it returns "", and output from getWorkload always has a newline after it.
        int iLoadAverage=output.indexOf("load average:");
        String retValue="";
        if (iLoadAverage !=-1){
            retValue= output.substring(output.indexOf(":",iLoadAverage)+1,output.indexOf("\n",iLoadAverage)).trim();
        }
        return retValue;
    }
    
    
        /**
         * prüft vor dem holen der Liste des Verzeichnisses die Datei mit
         * den Rückmeldungen vom Turbobefehlen. beim Setzen von TURBODIR muss man 
         * bei vorhandenen Version schon eine Fehlermeldung bekommen z.B. $TURBODIR is set to inexistent directory
         * 
         * @param machine
         * @param extDir
         * @return
         * @throws FileNotFoundException
         * @throws IOException 
         */
    public String checkResultFileAndGetFileListOfExternDir(Machine machine, String extDir) throws FileNotFoundException, IOException{
        // Only the first line of the local result file is checked; a missing, blank-path or empty
        // file leaves firstLine as "", so the listing goes ahead.
        String retValue="";
        String firstLine="";
        if (resultOutFile != null && ! resultOutFile.trim().isEmpty() && new File(resultOutFile).exists()){
            FileReader fr = new FileReader(resultOutFile);
            BufferedReader br = new BufferedReader (fr);
            firstLine= br.readLine();
            br.close();
            // leere Datei wie fehlende Datei behandeln
            if (firstLine == null) firstLine="";
        }
        
        // When the first line reports the TURBODIR error, the listing is skipped and "" is
        // returned.
        if (!firstLine.contains(ERR_TURBO_DIR)){
            retValue = getFileListOfExternDir(machine, extDir);
        }
        
        return retValue;
    }

    public String getFileListOfExternDir(Machine machine, String extDir) throws FileNotFoundException, IOException{
        // Returns the trimmed stdout of a remote cd and ls, even when the command exits nonzero;
        // in that case stderr is shown and also stored through setLogMessage, which
        // checkWorkingDirectory picks up.
        String retValue="";
        
        if (System.getProperty("file.separator").equals("/")) {
            // nur auf Linux/Unix
            execString = puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + "  cd " + extDir + "/;ls";
        } else {
            // nur auf Windows
            execString = puttyDir + File.separator + "pssh " + machine.getLoginWithPasswordssh() + "  \"cd " + extDir + "/;ls\"";
        }

        try {
            Process plsDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            setProcessReader(plsDir);
            plsDir.waitFor(1, TimeUnit.MINUTES);
            // stdout is read before the exit code is checked, so whatever ls printed is kept even
            // on error; if exec throws, the result stays "".
            retValue= sbOutput.toString().trim();

            if (plsDir.exitValue() != 0) {
                CbLog.getErrorLogger().log(Level.WARNING,RemoteCheck.class.getName() + ": " + sbError.toString());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), sbError.toString());
                setLogMessage(sbError.toString());
            }
        } catch (HeadlessException | IOException | InterruptedException e) {
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
        }   
        return retValue;
    }
    
    /**
     * Prüft ob das Arbeitsverzeichnis auch für das aktuelle Projekt genutzt 
     * werden soll.
     * @return 
     */
    public boolean checkWorkingDirectory(Machine machine, String actProjectDirName){
        // Returns false when the listing fails, when an error message is present, or when any
        // entry in the project directory ends with the working directory's last path segment plus
        // EXT_XML.
        boolean ok=true;
        
        try {
            String outputString = getFileListOfExternDir(machine, machine.getWorkingPath()+"/"+actProjectDirName);
            // hasErrorMessage comes from CbErrorMessage; getErrorMessage is overridden below to
            // return the stderr of the latest process.
            if( hasErrorMessage()){
                CbLog.getErrorLogger().log(Level.WARNING,getErrorMessage());
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), getErrorMessage());
                ok=false;
            }
            
            // Any log message set by getFileListOfExternDir on a nonzero exit is logged at INFO
            // level and does not change the result.
            if (hasLogMessage()){
                CbLog.getLogger().log(Level.INFO,getLogMessage());
            }

            // Entries are split on single whitespace characters, so runs of whitespace yield empty
            // tokens, which only match when the searched name is empty too.
            String[] filesData=outputString.trim().split("\\s");
            String workingDirectoryName="";
            // A trailing slash is dropped, so "/home/u/jobs/" gives "jobs" and not "".
            String workingPath=machine.getWorkingPath().replaceAll("/+$", "");
            if (workingPath.contains("/")) workingDirectoryName=workingPath.substring(workingPath.lastIndexOf("/")+1);
            else workingDirectoryName=workingPath;
            String posibbleProjectFileName=workingDirectoryName+CbConfiguration.resBCbasics.getString("EXT_XML");
            for (String filesData1 : filesData) {
                // endsWith also matches names with a prefix; for example, with a working directory
                // "jobs", "oldjobs" plus EXT_XML also counts as a match.
                if (filesData1.endsWith(posibbleProjectFileName)) {
                    ok = false;
                    return ok;
                }
            }
        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING,ioe.getMessage(),ioe);
            ok=false;
        }
        
        return ok;
    }

    /**
     * Turbomole version über string suchen und als int parsen
     * 
     * @param fileList
     * @return int Version wenn erkannt 
     */
    public int getTurbomoleVersionFromFileList(String fileList){
        // Uses the first token that starts with TURBOMOLE and contains two underscores; the text
        // between them has its dots removed and is cut to two characters. For example
        // "TURBOMOLE_7.5.1_x" gives "751", then "75", then 75. Without a match it returns 0.
        int retVersion=0;
        String[] filesData=fileList.trim().split("\\s");
        
        try {
            for (String filesData1 : filesData) {
                String versionString = filesData1;

                // The third condition makes sure a second underscore exists, so the substring
                // below has an end index.
                if (versionString.startsWith("TURBOMOLE") && versionString.contains("_") && versionString.indexOf("_", versionString.indexOf("_") + 1) != -1) {
                    versionString = versionString.substring(versionString.indexOf("_") + 1, versionString.indexOf("_", versionString.indexOf("_") + 1));
                    versionString = versionString.replaceAll("\\.", "");
                    // Cutting to two digits makes "7.5" and "7.5.1" both give 75, while "7" stays
                    // 7.
                    if (versionString.length() > 2) {
                        versionString = versionString.substring(0, 2);
                    }
                    retVersion = Integer.parseInt(versionString);
                    return retVersion;
                }
            }
        } catch (NumberFormatException e){
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
            setErrorMessage(CbLog.getStacktrace(e));
        }
        
        return retVersion;
    }
    
    public int getCOSMOconfVersionFromFileList(String fileList){
        // Uses the first token starting with VERSION and parses what follows: "VERSION4.0" gives
        // "40", then 40, while "VERSION" alone gives "", which fails to parse and returns 0.
        int retVersion=0;
        String[] filesData=fileList.trim().split("\\s");
        try {
            for (String filesData1 : filesData) {
                String versionString = filesData1;

                if (versionString.startsWith("VERSION")) {
                    // Since the token starts with VERSION, indexOf returns 0 and the offset 7
                    // skips exactly that prefix.
                    versionString = versionString.substring(versionString.indexOf("VERSION") + 7);
                    versionString = versionString.replaceAll("\\.", "");
                    if (versionString.length() > 2) {
                        versionString = versionString.substring(0, 2);
                    }
                    retVersion = Integer.parseInt(versionString);
                    return retVersion;
                }
            }
        } catch (NumberFormatException e){
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
        }
        
        return retVersion;
    }

    public int getCOSMOthermVersionFromFileList(String fileList){
        // Parses the first token starting with a BP_TZVP prefix, removes the dots and keeps two
        // characters; for example "BP_TZVP_C30_1701" gives 17 and "BP_TZVP_19.ctd" gives "19ctd",
        // then 19. A parse failure ends the search with 0.
        int retVersion=0;
        String[] filesData=fileList.trim().split("\\s");
        try {
            for (String filesData1 : filesData) {
                String versionString = filesData1;

                // The longer prefix is tested first because it also starts with BP_TZVP_;
                // otherwise "C30_1701" would be cut to "C3" and fail to parse.
                if (versionString.startsWith("BP_TZVP_C30_")) {
                    versionString = versionString.substring(versionString.indexOf("BP_TZVP_C30_") + 12);
                    versionString = versionString.replaceAll("\\.", "");
                    if (versionString.length() > 2) {
                        versionString = versionString.substring(0, 2);
                    }
                    retVersion = Integer.parseInt(versionString);
                    return retVersion;

                } else if (versionString.startsWith("BP_TZVP_")) {
                    versionString = versionString.substring(versionString.indexOf("BP_TZVP_") + 8);
                    versionString = versionString.replaceAll("\\.", "");
                    if (versionString.length() > 2) {
                        versionString = versionString.substring(0, 2);
                    }
                    retVersion = Integer.parseInt(versionString);
                    return retVersion;
                }
            }
        } catch (NumberFormatException e){
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
        }
        
        return retVersion;
    }

    /**
     * 
     * @param subProcess
     * @throws java.io.IOException
     */
    private void setProcessReader(Process subProcess) throws IOException {

        // Resets the status and the output buffer, reads stdout to its end, and only then replaces
        // sbError with the collected stderr lines, so an IOException while reading stdout leaves
        // the previous sbError in place.
        process_error=STATUS_OK;
        sbOutput = new StringBuilder();

        // stdin und errorin einlesen
        BufferedReader bin = new BufferedReader(new InputStreamReader(subProcess.getInputStream()));
        BufferedReader bine = new BufferedReader(new InputStreamReader(subProcess.getErrorStream()));

        try {
            // lesen aus dem InputStream - Ausgabe des Programms
            String s;
            // The error reader is set up before stdout is drained, and its lines are collected
            // only after stdout reaches end of stream.
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            while ((s = bin.readLine()) != null) {
                sbOutput.append(s).append("\n");
            }
            // lesen aus dem ErrorStram - Ausgabe des Programms Fehlermeldungen usw
            sbError = new StringBuilder();
            // Each stderr line that matches a known text sets the status, so the last matching
            // line wins; "Access denied" followed by "Host does not exist" ends as
            // STATUS_HOST_NOT_EXISTS (3). Lines that match nothing leave it unchanged.
            for (String s1 : errorReader.getLines()) {
                // Access denied
                if (s1.contains(ERR_ACCESS_DENIED)) {
                    process_error = STATUS_ACCESS_DENIED;
                } else if (s1.contains(ERR_OPEN_CONNECTION)) {
                    process_error = STATUS_OPEN_CONNECTION;
                } else if (s1.contains(ERR_HOST_NOT_EXISTS)) {
                    process_error = STATUS_HOST_NOT_EXISTS;
                }
                sbError.append(s1).append("\n");
            }
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
            // The exception is logged and rethrown, and the finally block closes both readers.
            throw (e);
        } finally {
            bin.close();
            bine.close();
        }
    }
    
    @Override
    public String getErrorMessage(){
        // Returns the stderr collected by the most recent setProcessReader call, not a message
        // stored through the superclass.
        return sbError.toString();
    }
    
    public int getProcessStatus(){
        // Holds one of the STATUS_ constants from the most recent process, with STATUS_OK when no
        // known error text appeared.
        return process_error;
    }
    
}
