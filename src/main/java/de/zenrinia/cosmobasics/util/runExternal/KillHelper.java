/*
 * Stops jobs that run on remote machines by executing a kill script in the job's remote directory
 * over pssh. killAndDeleteJob also removes that directory with "rm -rf", whether the kill
 * succeeded or not. killJob leaves the directory in place. Both update the job's killed and
 * waiting flags and fire a JOB_KILLED project event. Problems are collected as localized text in
 * one shared error buffer that callers read afterwards.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class KillHelper {
	/**
	 * The defaults build the remote step "chmod 700 kill-job ; ./kill-job > kill-job.out 2>&1",
	 * the name plus the mode suffix forming the output file name.
	 */
	private static final String KILL_SCRIPT_CHANGE_MOD = "chmod 700 kill-job ; ";
	private static final String KILL_SCRIPT_CALL = "./kill-job";
	private static final String KILL_SCRIPT_NAME = "kill-job";
	
	/**
	 * Grows with each failed call and is never cleared here, so one helper used for several jobs
	 * reports all their problems together.
	 */
	private StringBuilder errorMessage;
	
	public KillHelper(){
		errorMessage = new StringBuilder();
	}

        /**
         * Get the error message
         *
         * @return error message
         */
	public StringBuilder getErrorMessage() {
			// Hands out the live builder, so text a caller appends or deletes changes what later
			// calls add to.
			return errorMessage;
	}

        /**
         * Set the error message
         *
         * @param errorMessage error message
         */
	public void setErrorMessage(StringBuilder errorMessage) {
			// Later failures append to the builder passed in, not to the previous one.
			this.errorMessage = errorMessage;
	}

	/**
	 * Kills a {@link Runnable} with {@link #KILL_SCRIPT_CHANGE_MOD}, 
	 * {@link #KILL_SCRIPT_CALL} and {@link #KILL_SCRIPT_NAME}.
	 * The job directory is then deleted on the machine. 
         *
         * @param showMessages true if shown
         * @param job job
         * @return kill and delete job
	 */
	public boolean killAndDeleteJob(boolean showMessages, ExternRunnable job){
		// Uses the default script, the chmod step and an empty mode suffix.
		return killAndDeleteJob(showMessages, job, KILL_SCRIPT_CALL, KILL_SCRIPT_NAME, KILL_SCRIPT_CHANGE_MOD, "");
	}
	
	/**
	 * Kills a {@link Runnable} with the parameter. The job directory 
	 * is then deleted on the machine. 
         *
         * @param showMessages show messages
         * @param job job
         * @param killScriptCall kill script call
         * @param killScriptName kill script name
         * @param killScriptChangeMod kill script change mod
         * @param killScriptmodus kill script mod
         * @return kill and delete job
	 */
	public boolean killAndDeleteJob(boolean showMessages, ExternRunnable job, String killScriptCall, String killScriptName, String killScriptChangeMod, String killScriptmodus){
		boolean ok = true;

		// Without a machine the method returns early, so nothing is deleted and no event is fired.
		if (job.getMachine() == null){
			this.errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_KILLING_AN_EXTERNAL_PROCESS"));
			CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_KILLING_AN_EXTERNAL_PROCESS"));
			return false;
		}
		String tempExternSaveDirectory = RunHelper.getCorrectedExternalDirectory(job.getExternSaveDirectory());
		if(!job.getMachine().isQueue()){
			if(showMessages)
			JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
					CbConfiguration.resBCbasics.getString("MESS_TRY_TO_KILL_JOBS_IN")+ job.getExternSaveDirectory()+"\n"+
					CbConfiguration.resBCbasics.getString("MESS_THIS_TAKE_TIME_WAIT"));
			// The flags are set before the remote command runs, so they stay set even if the kill
			// fails.
			job.setKilledAndDeleted(true);
			job.setIsWaiting(true);
			String execString;
			// With the defaults and directory /x the shell runs "cd /x/ ; chmod 700 kill-job ;
			// ./kill-job > kill-job.out 2>&1".
			if (System.getProperty("file.separator" ).equals("/")){
				execString = CbConfiguration.getPuttyDirectory() + File.separator + "pssh " + job.getMachine().getLoginWithPasswordssh()+" /bin/sh -c \"" +
				"cd "+ tempExternSaveDirectory+"/ ; " +
				killScriptChangeMod + killScriptCall + " > "+killScriptName +killScriptmodus+ ".out 2>&1 \"";
			}else{
				execString = CbConfiguration.getPuttyDirectory() + File.separator + "pssh " + job.getMachine().getLoginWithPasswordssh()+" \"/bin/sh -c 'cd "+ tempExternSaveDirectory+"/ ; " +
				killScriptChangeMod + killScriptCall + " > "+killScriptName +killScriptmodus+ ".out 2>&1 ' \"";
			}
			try {
				Process pkill = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
                                // The process is handed to the job before waitFor, so the job
                                // holds it while the kill runs.
                                job.setProcessReader(false, pkill);
				pkill.waitFor();
				job.setIsWaiting(true);
				// A nonzero exit only marks the result as failed; the directory removal below
				// still runs.
				if(pkill.exitValue() != 0){
                                    ok = false;
				}
			} catch (IOException | InterruptedException e) {
				CbLog.getErrorLogger().log(Level.WARNING, 
						CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_KILLING_AN_EXTERNAL_PROCESS")+e.getMessage(),e);
				ok = false;
				this.errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_KILLING_AN_EXTERNAL_PROCESS")).append(e.getMessage())
				.append(CbConfiguration.resBCbasics.getString("MESS_PLEASE_STOP_THE_PROCESS_ON_MACHINE")).append(job.getMachine().getLoginString())
				.append(CbConfiguration.resBCbasics.getString("MESS_IN_DIRECTORY")).append(job.getExternSaveDirectory()).append(CbConfiguration.resBCbasics.getString("MESS_MANUALLY"));
			}
			job.setKilled(true);


		}else{
			// Queue machines are not killed automatically; the job is only flagged and the user is
			// told to stop it, yet its directory is still removed below.
			this.errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_PLEASE_STOP_YOUR_QUEUEING_JOBS_MANUALLY_DELETED"));
			job.setKilled(true);
			job.setIsWaiting(true);
			ok=false;
		}
		String execStringDel2;
		// Runs for queue and non-queue machines alike, removing the whole corrected remote
		// directory recursively.
		if (System.getProperty("file.separator" ).equals("/")){
			execStringDel2 = CbConfiguration.getPuttyDirectory() + File.separator + "pssh " + job.getMachine().getLoginWithPasswordssh()+" /bin/sh -c \"" +
			"rm -rf "+ tempExternSaveDirectory+"\"";
		}else{
			execStringDel2 = CbConfiguration.getPuttyDirectory() + File.separator + "pssh " + job.getMachine().getLoginWithPasswordssh()+" \"/bin/sh -c 'rm -rf "+ tempExternSaveDirectory+"'\"";
		}
		Process pDelDir2;
		try {
			pDelDir2 = Runtime.getRuntime().exec(Machine.getPuttyCommand(execStringDel2));
                        job.setProcessReader(false, pDelDir2);
			pDelDir2.waitFor();
			// A nonzero exit of the removal appends a request to delete the files manually on the
			// named machine and directory.
			if(pDelDir2.exitValue() != 0){
				
				this.errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_ERROR_WHILE_DELETING_FILES_ON_MACHINE")).append(CbConfiguration.resBCbasics.getString("MESS_PLEASE_DELETE_THE_FILES_ON_MACHINE")).append(job.getMachine().getLoginString())
				.append(CbConfiguration.resBCbasics.getString("MESS_IN_DIRECTORY")).append(job.getExternSaveDirectory()).append(CbConfiguration.resBCbasics.getString("MESS_MANUALLY"));	
				ok = false;
			}			
		} catch (HeadlessException | IOException | InterruptedException e) {
			this.errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_ERROR_WHILE_DELETING_FILES_ON_MACHINE")).append(e.getMessage()).append(CbConfiguration.resBCbasics.getString("MESS_PLEASE_DELETE_THE_FILES_ON_MACHINE")).append(job.getMachine().getLoginString())
			.append(CbConfiguration.resBCbasics.getString("MESS_IN_DIRECTORY")).append(job.getExternSaveDirectory()).append(CbConfiguration.resBCbasics.getString("MESS_MANUALLY"));
			ok = false;
		}
		// Fired on every path that got past the missing-machine check, whatever the outcome.
		job.projectChanged(new CbProjectEvent(job,CbProjectEvent.JOB_KILLED));
		return ok;
	}
	/**
	 * Kills a {@link Runnable} with {@link #KILL_SCRIPT_CHANGE_MOD}, 
	 * {@link #KILL_SCRIPT_CALL} and {@link #KILL_SCRIPT_NAME}.
         *
         * @param showMessages true if shown
         * @param job job to kill
         * @return kill job
	 */
	public boolean killJob(boolean showMessages, ExternRunnable job){
		return killJob(showMessages, job, KILL_SCRIPT_CALL, KILL_SCRIPT_NAME, KILL_SCRIPT_CHANGE_MOD, "");
	}
	
	/**
	 * Passes an empty chmod step and mode suffix, so the named script runs without its mode being
	 * changed first.
	 */
	public boolean killJob(boolean showMessages, ExternRunnable job, String killScriptCall, String killScriptName){
		return killJob(showMessages, job, killScriptCall, killScriptName, "", "");
	}
	/**
	 * Kills a {@link Runnable} with the parameter.
         *
         * @param showMessages true if shown
         * @param job job to kill
         * @param killScriptCall kill script call
         * @param killScriptName kill script name
         * @param killScriptChangeMod kill script change mode
         * @param killScriptmodus kill script mode
         * @return kill job
	 */
	public boolean killJob(boolean showMessages, ExternRunnable job, String killScriptCall, String killScriptName, String killScriptChangeMod, String killScriptmodus){
		boolean ok = true;
		// Unlike the other branches, this one sets no flags and fires no event.
		if (job.getMachine() == null){
			this.errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_KILLING_AN_EXTERNAL_PROCESS"));
			CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_KILLING_AN_EXTERNAL_PROCESS"));
            ok = false;

        }else if(!job.getMachine().isQueue()){
			if(showMessages)
				JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
						CbConfiguration.resBCbasics.getString("MESS_TRY_TO_KILL_JOBS_IN")+ job.getExternSaveDirectory()+"\n"+
						CbConfiguration.resBCbasics.getString("MESS_THIS_TAKE_TIME_WAIT"));
			// Takes the corrected directory from the job itself, not from RunHelper as
			// killAndDeleteJob does.
			String tempExternSaveDirectory = job.getCorrectedExternSaveDirectory();
			String execString;
			if (System.getProperty("file.separator" ).equals("/")){
				// No space follows the semicolon here, so with the defaults the shell runs "cd /x/
				// ;chmod 700 kill-job ; ./kill-job > kill-job.out 2>&1".
				execString = CbConfiguration.getPuttyDirectory() + File.separator + "pssh " + job.getMachine().getLoginWithPasswordssh()+" /bin/sh -c \"" +
				"cd "+ tempExternSaveDirectory+"/ ;"+
				killScriptChangeMod + killScriptCall + " > "+killScriptName+killScriptmodus + ".out 2>&1 \"";
			}else{
				execString = CbConfiguration.getPuttyDirectory() + File.separator + "pssh " + job.getMachine().getLoginWithPasswordssh()+" \"/bin/sh -c 'cd "+ tempExternSaveDirectory+"/ ;"+
				killScriptChangeMod + killScriptCall + " > "+killScriptName+killScriptmodus + ".out 2>&1 ' \"";
			}
			try {
				Process process = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
                                job.setProcessReader(false, process);
				process.waitFor();
				job.setIsWaiting(true);
				if(process.exitValue() != 0){
					// Pauses one second before reporting failure for a nonzero exit.
					Thread.sleep(1000);
					ok = false;
				}
			} catch (IOException | InterruptedException e) {
				CbLog.getErrorLogger().log(Level.WARNING,
						CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_KILLING_AN_EXTERNAL_PROCESS")+e.getMessage(),e);
				ok = false;
				this.errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_KILLING_AN_EXTERNAL_PROCESS"))
				.append(CbConfiguration.resBCbasics.getString("MESS_PLEASE_STOP_THE_PROCESS_ON_MACHINE")).append(job.getMachine().getLoginString())
				.append(CbConfiguration.resBCbasics.getString("MESS_IN_DIRECTORY")).append(job.getExternSaveDirectory())
				.append(CbConfiguration.resBCbasics.getString("MESS_MANUALLY"));
			}
			// Reached after success and failure alike, so the job always ends up flagged as killed
			// and the event is fired.
			job.setIsWaiting(true);
			job.setKilled(true);
			job.projectChanged(new CbProjectEvent(job,CbProjectEvent.JOB_KILLED));

		}else{
			// Queue machines are not contacted; the job is flagged as killed, the user is asked to
			// stop it manually, and the result is false.
			this.errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_PLEASE_STOP_YOUR_QUEUEING_JOBS_MANUALLY"));
			job.setKilled(true);
			job.setIsWaiting(true);
			ok=false;
			job.projectChanged(new CbProjectEvent(job,CbProjectEvent.JOB_KILLED));
		}
		return ok;
	}
}
