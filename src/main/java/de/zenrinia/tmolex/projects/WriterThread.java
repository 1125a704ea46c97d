/*
 * Copies one stream of a running process into a file, as a TimerTask. Each constructor picks the
 * process's standard output or error stream. run appends everything read to the file until the
 * stream ends, and finalize closes the stream.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;
import java.util.logging.Level;

public class WriterThread extends TimerTask {
	private String strOut;
	private BufferedInputStream in;

	public WriterThread(String strOut,Process process) {
		this.strOut=strOut;
		in=new BufferedInputStream (process.getInputStream());
	}

	/**
	 * The boolean is never read; choosing this constructor is what selects the error stream.
	 */
	public WriterThread(String strOut,Process process,boolean error) {
		this.strOut=strOut;
		in=new BufferedInputStream (process.getErrorStream());
	}

	public void run() {
		try {
			File f=new File(strOut);
		    // Append mode, so repeated runs or two tasks on the same path add to the file rather
		    // than overwrite it.
		    FileOutputStream fos = new FileOutputStream (f,true);
		    byte[] bytes = new byte[1024];
		    int len;
		    // read blocks until data arrives and returns -1 at end of stream, so run returns only
		    // once the process closes the stream.
		    while((len = in.read(bytes)) > 0)   {
		      fos.write(bytes,0,len);
		    }
		    fos.flush();
		    fos.close();
		}
		catch (IOException ioe) {
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
		}

	}

	/**
	 * Closes the input stream when the object is collected; run itself leaves it open.
	 */
	public void finalize() {
		try {
			in.close();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		} 
	}


}
