package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Thread for additional error checking and reading of
 * tm-InputReaderobjects during runtime.
 * 
 */

public class ErrorCheckThread extends TimerTask
{
	/** string of the Stdout File */
	private final String strOut;
	/** string of the error output File */
	private final String strErrorOut;
	/** BufferdReader for the output stream */
	private final BufferedReader stdIn;
	/** BufferdReader for the error stream */
	private final BufferedReader in;
	/** the job whose error should be checked */
	private final Job job;
	
	/**
	 * Constructor
	 * 
	 * @param strOutT path of the file the standard output is appended to
	 * @param strErrorOutT path of the file the error output is appended to
	 * @param process the Process , whose console out should be queried
	 * @param job the job, whose ErrorState should be updated
	 */
	public ErrorCheckThread(final String strOutT, final String strErrorOutT, final Process process, final Job job)
	{		
		strOut = strOutT;
		strErrorOut = strErrorOutT;
		this.job = job;
		// Starts as converged; run only ever clears this flag, so a job counts as converged unless
		// its output says otherwise.
		job.setConverged(true);
		stdIn = new BufferedReader(new InputStreamReader(process.getInputStream()));
		in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
	}
				
	/**
	 * run
	 * 
	 * Checks the output of the process for key words, such as "did not converge" or "ended abnormally"
	 * and if it's the case it's reported to the Job.
	 * 
	 * 
	 * Called by: Thread.start()/Timer.run()
	 */

	@Override
        public void run()
	{
		String line = null;
		File f = null;
		FileOutputStream fos = null;
		try {
			f = new File(strOut);
			fos = new FileOutputStream(f, true);
			// Blocks until the process closes stdout. Stderr is read on its own thread meanwhile;
			// its lines are checked and appended to their file once stdout is drained.
			ErrorStreamReader errorReader = new ErrorStreamReader(in);
			while((line = stdIn.readLine()) != null) {
				// Once the job is marked not converged, no further lines are searched.
				if (job.getConverged() && line.indexOf("did not converge") != -1) {
					job.setConverged(false);
				}
				// getBytes uses the platform default charset.
				fos.write((line + System.getProperty("line.separator")).getBytes());
			}
			fos.flush();
			fos.close();
			f = new File(strErrorOut);
			fos = new FileOutputStream(f, true);
			for (String errorLine : errorReader.getLines()) {
					// "ended abnormally" sets the run error only while the job still counts as
					// converged, so a run that reported "did not converge" is not also flagged.
					if (job.getConverged() && errorLine.indexOf("ended abnormally") != -1) {
						job.setRunError(true);
					}
					fos.write((errorLine + System.getProperty("line.separator")).getBytes());
			}
			fos.flush();
			fos.close();
		}
		catch(IOException ioe) {
			CbLog.getErrorLogger().log(Level.INFO, ioe.getMessage(),ioe);
		}
		finally {
			// Closes the stream left open when an IOException broke off reading. After a normal
			// run it is already closed, and closing a FileOutputStream again has no effect.
			try {
				if(fos != null) {
					fos.flush();
					fos.close();
				}
			} catch(Exception e) {
			CbLog.getErrorLogger().log(Level.INFO, e.getMessage(),e);}
		}
	}
	
	@Override
        public void finalize(){
		// The process readers are closed here at finalization, not at the end of run.
		try {
			stdIn.close();
			in.close();
		}
		catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(),e);}
	}
}
