/*
 * A timer task that checks on each tick whether the MOPAC worker thread has ended. Once it has,
 * the task checks that coordinates can be read, flags an error otherwise, and notifies every
 * registered listener with a MOPAC_FINISHED event. The MopacJob listener then cancels the timer.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;

public class MopacReadOutputThread extends TimerTask {
	
	private File outFile;
	protected EventListenerList listenerList = new EventListenerList();
	private Thread thread;
	private MopacJob mopacJob;
	
	public MopacReadOutputThread(File outFile, MopacJob mopacJob, Job eventListenerJob, Thread thread) {
		
		this.outFile = outFile;
		this.thread = thread;
		this.mopacJob = mopacJob;
	    this.addOutListener(mopacJob);
		this.addOutListener(eventListenerJob);
	}
	
	
	public final void addOutListener(OutListener l) {
		listenerList.add(OutListener.class,l);
    } 
	
	
	public final void fireFileChanged() {

	    Object[] listeners = listenerList.getListenerList();
	    // Process the listeners last to first, notifying
	    // those that are interested in this event
	    OutEvent e=null;
	    // EventListenerList stores class and listener pairs, so stepping by two reads each
	    // listener at i+1; all notified listeners share one lazily created event.
	    for (int i = listeners.length-2; i>=0; i-=2) {
	        if (listeners[i]==OutListener.class) {
	            if (e==null) e = new OutEvent(this,OutEvent.MOPAC_FINISHED);
	            ((OutListener)listeners[i+1]).fileChanged(e);
	        }
	    }

	}

	
	@Override
	public void run() {
		// Does nothing while the worker is alive. After that, coordinates shorter than five
		// characters with no earlier error, or a failing read, set runError; the event fires
		// either way and repeats each tick until a listener cancels the timer.
		if (thread == null || !thread.isAlive()) {
			try {
				if ((mopacJob.getCoordString() == null || mopacJob.getCoordString().length()<5) && !mopacJob.isRunError())
					throw new IOException();
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				mopacJob.setRunError(true);
			}
			fireFileChanged();
		}
	}

}
