package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.ReadOutputTask;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;

public class ReadOutputThreadExtern extends ReadOutputTask {
    /**object, that runs the job*/
    private final ExternRunnable job;

	/** List of data listeners */
	protected EventListenerList listenerList = new EventListenerList();

    /**new char, that comes from stream */
    private int oneChar;


    /**
     * Stores the job and registers it as listener of this task.
     * @param job ExternRunnable, which is the runnable object of this task
     */
    public ReadOutputThreadExtern(ExternRunnable job){
        this.job = job;
		this.addOutListener(job);
    }

	public final void addOutListener(CbProjectListener l) {
		listenerList.add(CbProjectListener.class, l);
	}

	/**
	 * The file changed and the listeners have to be informed.
	 */
	public void fireFileChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		CbProjectEvent e = null;
		// The listener array holds class/listener pairs, so it steps by two from the last pair.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CbProjectListener.class) {
				// Lazily create the event:
				if (e == null) {
					// One event is created and shared by all listeners.
					e = new CbProjectEvent(this, CbProjectEvent.JOB_FINISHED);
				}
				((CbProjectListener) listeners[i + 1]).projectChanged(e);
			}
		}

	}


    @Override
    public void run() {
    try {
        if (job.getExternSaveDirectory()!=null) {
            //quote the directory for the remote shell because of the ls-command
            String tempExternSaveDirectory = quoteForRemoteShell(job.getExternSaveDirectory());

            
            StringBuilder sbgzip;
            //the command-line has to be a ls-command
            if (System.getProperty("file.separator").equals("/")) {
                sbgzip = new StringBuilder(new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath());
                sbgzip.append(File.separator);
                sbgzip.append("pssh ");
                sbgzip.append(job.getMachine().getLoginWithPasswordssh());
                sbgzip.append(" cd ");
                sbgzip.append(tempExternSaveDirectory);
                sbgzip.append("/;ls");

            } else {
                sbgzip = new StringBuilder(new File(CbConfiguration.getPuttyDirectory()).getAbsolutePath());
                sbgzip.append(File.separator);
                sbgzip.append("pssh ");
                sbgzip.append(job.getMachine().getLoginWithPasswordssh());
                sbgzip.append(" \"cd ");
                sbgzip.append(tempExternSaveDirectory);
                sbgzip.append("/;ls\"");
            }


                try {
                    Process plsDir;
                    plsDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(sbgzip.toString()));
                    // Both streams are read to their end before waitFor, so sbOutput holds the
                    // full listing when the exit value is checked.
                    setProcessReader(plsDir);

                    plsDir.waitFor();
                    if (plsDir.exitValue() != 0) {
                        // A failing ls reports false and skips the status file and the final true
                        // report.
                        job.reactOnErrorInReadOutputThread(false);
                        return;
                    }

                } catch (IOException | InterruptedException e1) {
                    CbLog.getErrorLogger().log(Level.WARNING, e1.getMessage(), e1);
                    this.sbError.append("READOUTPUTTHREAD: ").append(e1.getMessage());
                    job.reactOnErrorInReadOutputThread(false);
                    return;
                }

                //give a message about if there was a fatal error
                if (new File(job.getWorkingDirectoryPath() + File.separator + "DONE").exists() || new File(job.getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
                    fireFileChanged();
                } else if (sbOutput.indexOf("Job_Ended") != -1 || sbOutput.indexOf("DONE") != -1) {
                    fireFileChanged();
				} else {
					// Reading one char tests whether the error stream has output; it blocks until
					// a byte arrives or the stream ends. The byte is consumed, so it is added to
					// the text first.
					if (job.getProcess() != null && ((oneChar = job.getProcess().getErrorStream().read()) != -1)) {
						StringBuilder sb = new StringBuilder();
						sb.append(Character.toChars(oneChar));
						try (BufferedReader in = new BufferedReader(new InputStreamReader(job.getProcess().getErrorStream())))
						{
							String s;
							while ((s = in.readLine())!=null) {
								sb.append(s).append(System.getProperty("line.separator"));
							}
						}
                        String errorString = sb.toString();
                        if (!errorString.contains("ended normally")) {
                            sbError.append(errorString).append("\n See ").append("?").append("-file for further information!");
							job.setRunError(true);
                        }
						fireFileChanged();
					} else {
						try {
							if (job.getProcess()!=null) {

								// exitValue throws IllegalThreadStateException while the process
								// is still running; that case is caught below and only its message
								// is kept.
								int i = job.getProcess().exitValue();
                                if (i !=0){
                                    // Exit codes 1 and 128 are reported as a stopped job, not as
                                    // an error.
                                    if (i == 1||i == 128){
                                        sbError.append("Something/Somebody stopped the job.");
                                    } else{
                                        sbError.append("Error " + i + " occured. \n See job.x for further information!");
                                    }
                                    job.setRunError(true);
                                    fireFileChanged();
								}
							}
						} catch (IllegalThreadStateException itse) {
							sbError.append(itse.getMessage());
						}
					}
				}
				//read status file
                if (!job.isKilled()){
                    job.copyandReadStatusFile();
                }
			}
        } catch (IOException ioe) {
            sbError.append(ioe.getMessage());
        }
        job.reactOnErrorInReadOutputThread(true);
    }

	/**
	 * Wraps the given value in single quotes so that the remote shell takes it literally.
	 *
	 * @param value
	 *            text to be quoted
	 * @return the quoted text
	 */
	private static String quoteForRemoteShell(String value) {
		// Closes the quote, adds an escaped quote and reopens it, so a'b becomes 'a'\''b'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Reads the output and the error stream of the given process into sbOutput and sbError.
	 *
	 * @param subProcess
	 *            Process whose streams are read
	 * @throws IOException
	 */
    private void setProcessReader(Process subProcess)throws IOException {
        // sbOutput is reset for every process, while text already in sbError is kept.
        sbOutput = new StringBuilder();
		if (this.sbError == null){
			sbError = new StringBuilder();
		}
        String s;
        try (BufferedReader bin = new BufferedReader(new InputStreamReader(subProcess.getInputStream()));
             BufferedReader bine = new BufferedReader(new InputStreamReader(subProcess.getErrorStream()))) {
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            while ((s = bin.readLine()) != null) {
                sbOutput.append(s).append("\n");
            }
			for (String e : errorReader.getLines()) {
				sbError.append(e).append("\n");
			}
		}
		catch (IOException e) {
            throw e;
		}
	}


}
