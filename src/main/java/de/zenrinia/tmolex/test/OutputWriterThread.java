package de.zenrinia.tmolex.test;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;

/**
 * Runs as a TimerTask, copies the output of the define process to define.out
 * and answers its prompts for the internal coord procedure. When define has
 * stopped, a changed file event tells the listeners (e.g. IRedScript) that
 * the procedure is complete.
 * 
 */
public class OutputWriterThread extends TimerTask {
	
	private final String strOut;
	private final Process process;
	private final InputStreamReader in;
	private final BufferedReader br;
	private String line;
	private String content = "";
	private BufferedWriter bow;
	private boolean first = true;
	private boolean appendOut = false;
	protected EventListenerList listenerList = new EventListenerList();
	
	public OutputWriterThread(String strOut, Process process) {
		super();
		this.strOut = strOut;
		this.process = process;
		this.in = new InputStreamReader(this.process.getInputStream());
		this.br = new BufferedReader(in);
		this.bow = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
	}
	
	/**
	 * Reads the process output at every run, writes it to the output file and
	 * sends the next input of the internal coord procedure to the process.
	 */
	public void run() {
		try {
			
			File f = new File(strOut);
			BufferedWriter bw = new BufferedWriter(new FileWriter(f, appendOut));
			appendOut = true;
			// One newline is sent only on the first run; first stays true if the write fails, so
			// the next run tries again.
			if (first) {
				try {
					
					bow.write("\n");
					bow.flush();
					first = false;
				} catch (Exception e) {
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
			// readLine blocks until define writes or closes its output, so one run can last until
			// define exits. Timer runs tasks one after another, so later runs wait for it.
			while ((line = br.readLine()) != null) {
				
				bw.write(line + ControlData.lineBreak);
				if (line.indexOf("USE VALUES OF INTERNAL COORDINATES TO RE-SHAPE GEOMETRY") != -1) {
					// The re-shape prompt gets an extra leading newline before the same answers.
					writeRest(true);
					bow.write(content);
					bow.flush();
				} else if (line.indexOf("DO YOU WANT TO CHANGE THE GEOMETRY DATA") != -1) {
					writeRest(false);
					this.bow = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
					bow.write(content);
					bow.flush();
				} else if (line.indexOf("program stopped") != -1
						|| line.indexOf("define ended abnormally") != -1
						|| line.indexOf("define ended normally") != -1) {
					// Abnormal and normal ends both count as completion for the listeners.
					fireFileChanged();
				}
			}
			bw.flush();
			bw.close();
		} catch (Exception ioe) {
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
		}
	}
	
	/**
	 * Adds a OutListener to watch for a changed file event.
	 * 
	 * @param l
	 *          OutListener to be told when define has stopped.
	 */
	public void addOutListener(OutListener l) {
		listenerList.add(OutListener.class, l);
	}
	
	/**
	 * Notifies all OutListeners that define has stopped.
	 */
	public void fireFileChanged() {
		Object[] listeners = listenerList.getListenerList();
		OutEvent e = null;
		// Entries come in class/listener pairs and are walked backwards, so the last added
		// listener is notified first. A single event is shared by all listeners.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == OutListener.class) {
				if (e == null) {
					e = new OutEvent(this, 1);
				}
				((OutListener) listeners[i + 1]).fileChanged(e);
			}
		}
	}
	
	/**
	 * Closes the BufferedReader.
	 */
	public void finalize() {
		try {
			// Runs only if and when the garbage collector finalizes this task.
			br.close();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}
	
	/**
	 * Prepares the input to send to define for the next step in the internal
	 * coord procedure.
	 * 
	 * @param anotherline
	 *          Whether an extra newline is written first.
	 */
	private void writeRest(boolean anotherline) {
		// content is rebuilt on each call; writeRest(true) gives "\ny\nired\n*\nqq\n".
		this.content = "";
		if (anotherline) {
			this.content += "\n";
		}
		this.content += "y\n";
		this.content += "ired\n";
		this.content += "*\n";
		this.content += "qq\n";
	}
}
