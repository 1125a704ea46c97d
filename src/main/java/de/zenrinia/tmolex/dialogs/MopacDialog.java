/*
 * Lets the user choose MOPAC settings, runs the job on a background thread and reports the outcome
 * through an Optimization object. A button press calls startCalculation, which starts MopacThread
 * to build and run a MopacJob, and a daemon Timer whose MopacWatcher polls every 100 ms. While the
 * worker lives, the watcher refreshes the output text if it is visible. Once the worker ends, the
 * watcher calls ready, which fills the Optimization or marks it stopped, fires MOPAC_COMPLETED on
 * the molecule and disposes the dialog unless output is shown. The fields mopacJob, coords,
 * stopped and showOutput are shared by the buttons, the worker thread and the timer thread.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.CbTextEditor;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Optimization;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.dialogs.panels.MopacSettingsPanel;
import de.zenrinia.tmolex.projects.MopacJob;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class MopacDialog extends JDialog implements ActionListener {
	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	private CbButton btnRunWithoutOutput, btnRunAndShowOutput, btnCancel;
	private CbPanel pAll;

	private MopacSettingsPanel mopacSettingsPanel;
	
	private final TmoleXMolecule molecule;
	
	private final String jobname;
	
	private Optimization mopacOptimization;
	private JProgressBar pbOptimizationProgress;
	private CbLabel lblProgress;
	private String coords;
	private MopacJob mopacJob;
	private Thread threadMopac;
	private Timer timer;
	/**
	 * Set only by stopCalculation and never cleared. ready uses it to mark the Optimization
	 * stopped instead of filling it, and MopacThread uses it to suppress its error message.
	 */
	private boolean stopped = false;
	
	private CbTextArea taStatus;
	private CbScrollPane spStatus;
	
	/**
	 * When true, ready leaves the dialog open so the output text stays visible. StatusListener
	 * sets it, and the run-without-output and cancel buttons clear it.
	 */
	private boolean showOutput;
	
	private final int dialogWidth = 530;
	
	@Deprecated
    public MopacDialog(TmoleXMolecule molecule, String jobname, Window parent) {
		super(parent);
		this.molecule = molecule;
		this.jobname = jobname;

		init();
		
		setSize(dialogWidth, 250);
		
		// The parent must be a COSMObuild, otherwise the cast throws ClassCastException. The
		// dialog is placed relative to whatever component lies at point (600, 20) of the parent.
		setLocationRelativeTo(((COSMObuild) parent).getComponentAt(600, 20));
	}
	
    private void init() {
    	pAll = new CbPanel(new GridBagLayout());
    	CbGbConstraints gbc = new CbGbConstraints();
    	gbc.insets = new Insets(2, 2, 2, 2);
    	gbc.anchor = GridBagConstraints.NORTHWEST;
    	
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	gbc.weightx = 0.1;
    	gbc.fill = GridBagConstraints.HORIZONTAL;
    	mopacSettingsPanel = new MopacSettingsPanel(null, molecule);
    	mopacSettingsPanel.setDefaults(null);
    	pAll.add(mopacSettingsPanel, gbc);
    	
    	gbc.gridwidth = 1;
    	btnRunWithoutOutput = new CbButton(resBTmoleX.getString("BTN_RUN_WITHOUT_OUTPUT"));
    	btnRunWithoutOutput.addActionListener(this);
		pAll.add(btnRunWithoutOutput, gbc);
    	btnRunAndShowOutput = new CbButton(resBTmoleX.getString("BTN_RUN_AND_SHOW_OUTPUT"));
    	btnRunAndShowOutput.addActionListener(this);
		pAll.add(btnRunAndShowOutput, gbc);
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	btnCancel = new CbButton(resBTmoleX.getString("BTN_CANCEL"));
    	btnCancel.addActionListener(this);
		pAll.add(btnCancel, gbc);
		
		pbOptimizationProgress = new JProgressBar();
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
		pAll.add(pbOptimizationProgress, gbc);
		
		lblProgress = new CbLabel(resBTmoleX.getString("LAB_MOPAC_NOT_RUNNING"));
		pAll.add(lblProgress, gbc);
		
		// The status area gets all extra space through weight 1 and fill BOTH, but stays hidden
		// until StatusListener makes it visible.
		taStatus = new CbTextArea(20, 20);
		spStatus = new CbScrollPane(taStatus);
		gbc.weightx = 1;
		gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
		pAll.add(spStatus, gbc);
		spStatus.setVisible(false);

    	add(pAll);
    }

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == btnRunWithoutOutput) {
			showOutput = false;
			initStartCalculation();
		} else if (ae.getSource() == btnRunAndShowOutput) {
			// StatusListener runs before and after the start. The first call shows the output area
			// and sets showOutput. The second call rereads the output once the job thread has been
			// started.
			statusListener.actionPerformed(ae);
			initStartCalculation();
			statusListener.actionPerformed(ae);
		} else if (ae.getSource() == btnCancel) {
			showOutput = false;
			lblProgress.setText(resBTmoleX.getString("LAB_MOPAC_STOPPED"));
			pAll.revalidate();
			repaint();
			// stopCalculation only sets the flag and asks an existing job to stop. The timer keeps
			// polling, so ready still runs once the worker thread ends.
			stopCalculation();
			dispose();
		}
	}
	
	private void initStartCalculation() {
		lblProgress.setText(resBTmoleX.getString("LAB_MOPAC_RUNNING"));
		pbOptimizationProgress.setIndeterminate(true);
		pAll.revalidate();
		repaint();
		
		startCalculation();
	}
	
	private void startCalculation() {
		try {
			pbOptimizationProgress.setIndeterminate(true);
			lblProgress.setText(resBTmoleX.getString("LAB_MOPAC_RUNNING"));
			
			threadMopac = new Thread(new MopacThread());
			threadMopac.start();
			
			// Any timer left from an earlier run is cancelled so only one watcher polls. The new
			// timer is a daemon, so it does not keep the JVM alive; it first fires after 10 ms and
			// then every 100 ms.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer(true);
			timer.scheduleAtFixedRate(new MopacWatcher(), 10, 100);
		}
		catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			JOptionPane.showMessageDialog(MopacDialog.this, resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_X") + e.getMessage());
		}
	}
	
	/**
	 * If no job has been created yet, only the flag is set, because MopacThread does not check it
	 * before creating and starting the job.
	 */
	public void stopCalculation() {
		stopped = true;
		
		if (mopacJob != null) {
			mopacJob.stopJob();
		}
	}
	
	private void ready() {
		// Cancelling first keeps any later watcher run from calling ready again, since the watcher
		// calls ready from inside the timer task.
		if (timer != null) {
			timer.cancel();
		}
		
		// Null or empty coordinates without a user stop mean the job returned no geometry, so the
		// details file is shown to the user instead.
		if (!stopped && (coords == null || coords.length() < 1)) {
			CbTextEditor textEditor = null;
			try {
				// A details path containing the platform separator is used as it is. Otherwise it
				// is resolved against the output file's directory; for example, "job.out" with
				// output file /tmp/x/job.arc becomes /tmp/x/job.out.
				if (mopacJob != null && mopacJob.getFileDetailsOut() != null && mopacJob.getFileDetailsOut().indexOf(System.getProperty("file.separator")) != -1) {
					JOptionPane.showMessageDialog(MopacDialog.this, resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_DETAILS") + "\n" + mopacJob.getFileDetailsOut());
					textEditor = new CbTextEditor(new File(mopacJob.getFileDetailsOut()), null, getOwner());
				}
				else if (mopacJob != null && mopacJob.getFileDetailsOut() != null) {
					JOptionPane.showMessageDialog(MopacDialog.this, resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_DETAILS") + "\n" + mopacJob.getOutputFile().getParent() + File.separator + mopacJob.getFileDetailsOut());
					textEditor = new CbTextEditor(new File(mopacJob.getOutputFile().getParent() + File.separator + mopacJob.getFileDetailsOut()), null, getOwner());
				}
				if (textEditor != null) {
					textEditor.setLocation(getX()+50, getY()+200);
					textEditor.setVisible(true);
				}
			} catch (HeadlessException e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			} catch (IOException e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		
		if (mopacJob != null) {
			if (!stopped) {
				try {
					taStatus.setText(readMopacOut());
				} catch (Exception ex) {
					taStatus.setText("MESS_CANNOT_MOPAC_OUTPUT_FIND_READ");
				}
				
				// MopacThread creates the Optimization just before calling startJob, so it exists
				// when that thread assigned mopacJob.
				mopacOptimization.setCoords(coords);
				mopacOptimization.setOutFilePath(mopacJob.getFileDetailsOut());
				mopacOptimization.setEnergy(mopacJob.getEnergy());
				mopacOptimization.setReady(true);
			}
			else {
				// Coordinates are cleared so a stopped run never hands out a geometry through
				// getMopacOptimization.
				mopacOptimization.setStopped(true);
				mopacOptimization.setCoords(null);
			}
		}
		else {
			// no job was created (cancelled or failed), so no optimization exists yet
			if (mopacOptimization == null) {
				mopacOptimization = new Optimization();
			}
			mopacOptimization.setStopped(true);
			mopacOptimization.setCoords(null);
		}
		
		pbOptimizationProgress.setIndeterminate(false);
		lblProgress.setText(resBTmoleX.getString("LAB_MOPAC_COMPLETED"));
		
		// Molecule listeners are notified for completed and stopped runs alike.
		if (molecule != null) molecule.fireMoleculeChangedEvent(this, MoleculeEvent.MOPAC_COMPLETED);
		
		if (!showOutput) {
			dispose();
		}
	}
	
	/**
	 * Returns null until MopacThread has created a job or ready has run. After ready, it carries
	 * either the result with ready set or the stopped flag.
	 */
	public Optimization getMopacOptimization() {
		return mopacOptimization;
	}
	
	/**
	 * Runs on the timer thread. startCalculation starts threadMopac before scheduling this task,
	 * so the field is set by the time it first runs.
	 */
	class MopacWatcher extends TimerTask {
		public void run() {
			
			if (threadMopac.isAlive() == false) {
				// Cancel is disabled because the worker has ended and there is nothing left to
				// stop.
				btnCancel.setEnabled(false);
				MopacDialog.this.ready();
			} else {
				if(spStatus.isVisible()){
					try {
						taStatus.setText(readMopacOut());
						spStatus.revalidate();
						spStatus.repaint();
					} catch (Exception e) {
						taStatus.setText("MESS_CANNOT_MOPAC_OUTPUT_FIND_READ");
					}
				}
			}
		}
	}
	
	/**
	 * Builds the MopacJob from the current panel values and runs it on this worker thread until
	 * startJob returns. The returned coordinate string is kept in coords for ready.
	 */
	class MopacThread implements Runnable {
		public void run() {
			try {
				if (molecule.hasSelectedAtoms()) {
					// With atoms selected, the user decides. Yes passes true as the last MopacJob
					// argument and No passes false. Cancel leaves mopacJob null, so ready marks
					// the run stopped.
					int result = JOptionPane.showConfirmDialog(MopacDialog.this, resBTmoleX.getString("MESS_MOPAC_FIXED"), resBTmoleX.getString("DT_MOPAC"), JOptionPane.YES_NO_CANCEL_OPTION);
					if (result == JOptionPane.CANCEL_OPTION) {
						mopacJob = null;
					}
					else {
						if (result == JOptionPane.YES_OPTION) {
							mopacJob = new MopacJob(mopacSettingsPanel.getMethod(), mopacSettingsPanel.getCharge(), jobname, mopacSettingsPanel.isCosmo(), molecule, mopacSettingsPanel.isTransition(), mopacSettingsPanel.isUhf(), TmoleXRessources.getTmpDir(), true);
						} else {
							mopacJob = new MopacJob(mopacSettingsPanel.getMethod(), mopacSettingsPanel.getCharge(), jobname, mopacSettingsPanel.isCosmo(), molecule, mopacSettingsPanel.isTransition(), mopacSettingsPanel.isUhf(), TmoleXRessources.getTmpDir(), false);
						}
					}
				}
				else {
					mopacJob = new MopacJob(mopacSettingsPanel.getMethod(), mopacSettingsPanel.getCharge(), jobname, mopacSettingsPanel.isCosmo(), molecule, mopacSettingsPanel.isTransition(), mopacSettingsPanel.isUhf(), TmoleXRessources.getTmpDir(), false);
				}
	
				if (mopacJob != null) {
					mopacOptimization = new Optimization();
					coords = mopacJob.startJob(TmoleXRessources.getMopacPath());
					
					btnCancel.setEnabled(true);
				}
			} catch (Exception ioe) {
				// Errors after a user stop are not reported to the user.
				if (!stopped) {
					JOptionPane.showMessageDialog(MopacDialog.this, resBTmoleX.getString("MESS_CANNOT_MOPAC_OUTPUT_FIND_READ") + TmoleXRessources.getMopacPath() + File.separator + "restrictions.txt");
				}
			}
		}
	}
	
	private ActionListener statusListener = new StatusListener();
	
	/**
	 * Shows the output area and sets showOutput so ready keeps the dialog open, then loads the
	 * current output text. The dialog is packed to fit and then forced back to the fixed width, so
	 * only the height changes.
	 */
	class StatusListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			spStatus.setVisible(true);
			
			try {
				showOutput = true;
				taStatus.setText(readMopacOut());
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				taStatus.setText("MESS_CANNOT_MOPAC_OUTPUT_FIND_READ");
			}
			pAll.revalidate();
			pAll.repaint();
			pack();
			setSize(dialogWidth, getHeight());
		}
	}
	
	/**
	 * Returns the whole details file with platform line separators, or an empty string if there is
	 * no job or details path yet. Open and read errors are logged and return the text read so far;
	 * only a failure while closing reaches the caller.
	 */
	private String readMopacOut() throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		BufferedReader br = null;
		try {
			if (mopacJob != null && mopacJob.getFileDetailsOut() != null && mopacJob.getFileDetailsOut().indexOf(System.getProperty("file.separator")) == -1) {
				br = new BufferedReader(new FileReader(new File(mopacJob.getOutputFile().getParent() + File.separator + mopacJob.getFileDetailsOut())));
			}
			else if (mopacJob != null && mopacJob.getFileDetailsOut() != null) {
				br = new BufferedReader(new FileReader(new File(mopacJob.getFileDetailsOut())));
			}
			
			if (br != null) {
				String line;
				while ((line = br.readLine()) != null) {
					strBuilder.append(line).append(System.getProperty("line.separator"));
				}
			}
		} catch (FileNotFoundException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return strBuilder.toString();
	}
}
