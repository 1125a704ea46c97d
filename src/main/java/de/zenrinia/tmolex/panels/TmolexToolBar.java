/*
 * Builds a Swing toolbar with job and file buttons, a panel of local and remote running-job
 * counts, and a memory panel that can be hidden. A background daemon thread refreshes these
 * figures every second. The constructor connects each button to an action or to this class as
 * listener, reads the first memory and CPU figures, lays out both panels and calls draw. draw
 * enables the coordinate-import button unless the active job is a MultipleTemplateJob, and
 * projectChanged reruns it on job and file events. The static memory fields and SHOW_MEMORY_USAGE
 * are shared by the constructor, the thread and any caller of setShowMemoryUsage.
 */
package de.zenrinia.tmolex.panels;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.actions.edit.Open3DmoleculeBuilderAction;
import de.zenrinia.tmolex.actions.file.ImportCoordFileAction;
import de.zenrinia.tmolex.actions.file.NewJobAction;
import de.zenrinia.tmolex.actions.file.NewMultiJobAction;
import de.zenrinia.tmolex.actions.file.SaveCoordinatesAction;
import de.zenrinia.tmolex.actions.file.SaveJobAction;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.dialogs.RunningJobs;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * This Class represents a toolbar panel containing a toolbar.
 */
public class TmolexToolBar extends JToolBar implements ActionListener, CbProjectListener {

	/** The Constant resBTmoleX. */
	private final static ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	/** The show memory usage. */
	private static boolean SHOW_MEMORY_USAGE = false;

	/** The new job toolbar button. */
	private final JButton btnNewJob = new JButton();

	/** The new multi job toolbar button. */
	private final JButton btnNewMultiJob = new JButton();

	/** The open coord. button. */
	private final JButton openCoordButton = new JButton();

	/** The save job button. */
	private final JButton saveJobButton = new JButton();

	/** The save coord. button. */
	private final JButton saveCoordButton = new JButton();

	/** The mol view button. */
	private final JButton molViewButton = new JButton();

	/** The btn open job directory. */
	private final JButton btnOpenJobDirectory = new JButton();

	/** The btn garbage collect. */
	private final TxButton btnGarbageCollect;

	/**
	 * Shows CPUs used by running jobs over available processors; a click opens the local
	 * running-jobs dialog.
	 */
	private final CbButton btnUsedCPU;
	/**
	 * Shows memory of running jobs over total physical memory scaled by ten to the minus six,
	 * refreshed by the memory thread.
	 */
	private final CbLabel lblUsedMemory;
	/**
	 * Shows the number of running external jobs; a click opens the dialog listing them.
	 */
	private final CbButton btnExternalJobs;

	/** The project list. */
	private final ProjectList projectList;

	/** flag for enabling events. */
	private final boolean enableEvents = true;

	/**
	 * Created here with this toolbar and passed to the import and save actions, so they share one
	 * handler.
	 */
	private final ProjectHandler projectHandler;

	/** The <code>PanelChangeListener</code>s of the panel. */
	private final ArrayList<PanelListener> panelChangeListener;

	/** The running dialog for external running jobs. */
	private RunningJobs externalRunningDialog;

	/** The running dialog for internal running jobs. */
	private RunningJobs runningDialog;

	/**
	 * Static figures in units of getMEMORY_SCALE, set by the constructor and then each second by
	 * MemoryThread, with USED_MEMORY always computed as TOTAL_MEMORY minus FREE_MEMORY.
	 */
	public static double MAX_MEMORY = 0;
	public static double TOTAL_MEMORY = 0;
	public static double USED_MEMORY = 0;
	public static double FREE_MEMORY = 0;

	/**
	 * Its visibility is set from SHOW_MEMORY_USAGE here and again on each thread pass, so a call
	 * to setShowMemoryUsage shows within about a second.
	 */
	private JPanel pMemory;

	/**
	 * Loop flag of MemoryThread; clearing it stops the loop after the current sleep, but run sets
	 * it true on entry, so clearing it before the thread starts has no effect.
	 */
	public static boolean memoryThreadRun = true;

	public TmolexToolBar(ProjectList cProjectList) {
		super();
		projectList = cProjectList;
		projectHandler = new ProjectHandler(cProjectList, this);
		panelChangeListener = new ArrayList<PanelListener>();
		MemoryThread memThread = new MemoryThread();
		memThread.start();
		// Each button takes its action, then its text is cleared so only the icon shows, since
		// setAction copies the action's name into the button text.
		btnNewJob.setAction(new NewJobAction(projectList, false));
		btnNewJob.setText("");
		btnNewMultiJob.setAction(new NewMultiJobAction(projectList));
		btnNewMultiJob.setText("");
		openCoordButton.setAction(new ImportCoordFileAction(projectList, projectHandler));
		openCoordButton.setText("");
		saveJobButton.setAction(new SaveJobAction(projectList, projectHandler));
		saveJobButton.setText("");
		saveCoordButton.setAction(new SaveCoordinatesAction(projectList, projectHandler, ""));
		saveCoordButton.setText("");

		// This button has no action; its click reaches actionPerformed through this listener.
		btnOpenJobDirectory.setIcon(Resources.ICON_OPEN_24);
		btnOpenJobDirectory.setToolTipText(resBTmoleX.getString("TT_OPEN_JOB_DIRECTORY"));
		btnOpenJobDirectory.addActionListener(this);

		molViewButton.setAction(new Open3DmoleculeBuilderAction(projectList, this));

		MAX_MEMORY = Runtime.getRuntime().maxMemory() / TmoleXRessources.getMEMORY_SCALE();
		TOTAL_MEMORY = Runtime.getRuntime().totalMemory() / TmoleXRessources.getMEMORY_SCALE();
		FREE_MEMORY = Runtime.getRuntime().freeMemory() / TmoleXRessources.getMEMORY_SCALE();
		USED_MEMORY = TOTAL_MEMORY - FREE_MEMORY;

		btnUsedCPU = new CbButton("  " + ProcessHandler.getInstance().getNoOfCPUOfRunningJobs() + "/"
				+ ProcessHandler.getAvailableProcessors() + "  ");
		btnUsedCPU.setStartColor(Color.white);
		btnUsedCPU.setEndColor(Color.white);
		btnUsedCPU.setToolTipText(resBTmoleX.getString("LAB_USED_CPU"));
		btnUsedCPU.addActionListener(this);
		// A physical memory size of 8,000,000,000 becomes 8000 after the ten to the minus six
		// scaling, before formatting.
		lblUsedMemory = new CbLabel("  " + TmoleXRessources.getDfMemory().format(
				((ProcessHandler) ProcessHandler.getInstance()).getMemoryOfRunningJobs())
				+ "/"
				+ TmoleXRessources.getDfMemory().format(
						ProcessHandler.getTotalPhysicalMemorySize() * Math.pow(10.0, -6.0)) + "  ", 23);
		lblUsedMemory.setToolTipText(resBTmoleX.getString("LAB_USED_MEMORY"));
		lblUsedMemory.setBorder(BorderFactory.createEtchedBorder());
		lblUsedMemory.setBackground(Color.white);
		lblUsedMemory.setOpaque(true);
		btnExternalJobs = new CbButton("  "
				+ String.valueOf(ProcessHandler.getInstance().getNumberOfRunningExternalJobs()) + "  ");
		btnExternalJobs.setStartColor(Color.white);
		btnExternalJobs.setEndColor(Color.white);
		btnExternalJobs.addActionListener(this);
		// The first text joins the raw doubles unformatted; the first thread pass replaces it with
		// formatted values.
		btnGarbageCollect = new TxButton(" " + USED_MEMORY + "/" + TOTAL_MEMORY + " MB", Color.green, Color.green,
				0, 1);
		btnGarbageCollect.setMaximumSize(new Dimension(100, 20));
		btnGarbageCollect.setToolTipText(resBTmoleX.getString("TT_MAX_AVAILABLE_MEMORY")
				+ TmoleXRessources.getDfMemory().format(MAX_MEMORY) + " MB");
		// Only requests a collection; the shown figures change on the next thread pass.
		btnGarbageCollect.addActionListener(e -> Runtime.getRuntime().gc());

		add(btnNewJob);
		add(btnNewMultiJob);
		add(openCoordButton);
		add(saveCoordButton);
		add(saveJobButton);
		add(btnOpenJobDirectory);
		addSeparator();
		add(molViewButton);
		addSeparator();

		addSeparator();
		// One constraints object is reused for both panels, and its insets switch between a
		// 20-pixel left gap before each sub-label and the default insets before the next item.
		CbGbConstraints mgc = new CbGbConstraints();
		mgc.anchor = GridBagConstraints.WEST;
		mgc.fill = GridBagConstraints.HORIZONTAL;
		mgc.insets = CbGbConstraints.GBC_INSETS;
		mgc.gridwidth = 1;
		mgc.weightx = 0;

		JPanel pJobs = new JPanel(new GridBagLayout());
		pJobs.setBorder(BorderFactory.createEtchedBorder());
		pJobs.add(new CbLabel(resBTmoleX.getString("LAB_RUNNING_JOBS")), mgc);
		mgc.insets = new Insets(2, 20, 2, 2);
		pJobs.add(new CbLabel(resBTmoleX.getString("LAB_LOCAL")), mgc);
		mgc.insets = CbGbConstraints.GBC_INSETS;
		// Added without constraints, so this button gets the layout's default constraints rather
		// than mgc.
		pJobs.add(btnUsedCPU);
		mgc.insets = new Insets(2, 20, 2, 2);
		pJobs.add(new CbLabel(resBTmoleX.getString("LAB_REMOTE")), mgc);
		mgc.insets = CbGbConstraints.GBC_INSETS;

		pJobs.add(btnExternalJobs, mgc);

		add(pJobs);

		// Hidden unless SHOW_MEMORY_USAGE is set when it is built; the thread keeps its visibility
		// in step with the flag.
		pMemory = new JPanel(new GridBagLayout());
		pMemory.setVisible(SHOW_MEMORY_USAGE);
		pMemory.setBackground(new Color(175, 212, 164));
		pMemory.setBorder(BorderFactory.createEtchedBorder());
		pMemory.add(new CbLabel(resBTmoleX.getString("LAB_MEMORY")), mgc);
		pMemory.add(new CbLabel(resBTmoleX.getString("LAB_TMOLEX")), mgc);
		pMemory.add(btnGarbageCollect, mgc);
		mgc.insets = new Insets(2, 20, 2, 2);
		pMemory.add(new CbLabel(resBTmoleX.getString("LAB_SYSTEM")), mgc);
		mgc.insets = CbGbConstraints.GBC_INSETS;
		pMemory.add(lblUsedMemory, mgc);
		add(pMemory);

		draw();
	}

	public static void setShowMemoryUsage(boolean bShowMemoryUsage) {
		SHOW_MEMORY_USAGE = bShowMemoryUsage;
	}

	public static boolean isShowMemoryUsage() {
		return SHOW_MEMORY_USAGE;
	}

	/**
	 * Method draw
	 * 
	 * Updates the enabled state of the toolbar buttons for the active job.
	 */
	public void draw() {
		// A null active job fails the instanceof test, so the import button stays enabled.
		if (projectList.getActJob() instanceof MultipleTemplateJob) {
			openCoordButton.setEnabled(false);
		} else {
			openCoordButton.setEnabled(true);
		}
	}

	/**
	 * Method repaint
	 * 
	 * Repaints the panel.
	 */
	@Override
	public void repaint() {
		// Only delegates, adding nothing to the inherited repaint.
		super.repaint();
	}

	/**
	 * Method actionPerformed
	 * 
	 * Handles the open job directory, local running jobs and remote running jobs buttons.
	 * 
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOpenJobDirectory) {
			// Opens the working directory of whichever job is active when the button is clicked.
			OpenHelper.showDirectory(projectList.getActJob().getWorkingDirectory());
		} else if (e.getSource() == btnExternalJobs) {
			// The dialog is built on the first click and kept; later clicks only make it visible
			// again, and both paths bring it to the front.
			if (externalRunningDialog == null) {
				externalRunningDialog = new RunningJobs((Window) this.getTopLevelAncestor(),
						ProcessHandler.getInstance().getExternalRunningJobs(), projectList, true);
			} else {
				externalRunningDialog.setVisible(true);
			}
			externalRunningDialog.toFront();
		} else if (e.getSource() == btnUsedCPU) {
			// Same lazy build and reuse as the external dialog, but with the local running jobs
			// and no final flag.
			if (runningDialog == null) {
				runningDialog = new RunningJobs((Window) this.getTopLevelAncestor(),
						ProcessHandler.getInstance().getRunningJobs(), projectList);

			} else {
				runningDialog.setVisible(true);
			}
			runningDialog.toFront();
		}
	}

	/**
	 * Method projectChanged
	 * 
	 * Redraws the toolbar for the project event types that affect it.
	 * 
	 * @param pe
	 */
	@Override
	public void projectChanged(CbProjectEvent pe) {
		// Only these four event types affect the import button's state; all other events are
		// ignored.
		if (pe.getType() == CbProjectEvent.CONTROLFILE_OPEN_SUCCESS
				|| pe.getType() == CbProjectEvent.COORDFILE_OPEN_SUCCESS
				|| pe.getType() == CbProjectEvent.NEW_JOB
				|| pe.getType() == CbProjectEvent.CHANGE_JOB) {
			draw();
		}
	}

	/**
	 * Null and already registered listeners are ignored, so each listener is notified at most once
	 * per event.
	 */
	public void addPanelChangeListener(PanelListener listener) {
		if (listener != null) {
			if (!this.panelChangeListener.contains(listener)) {
				this.panelChangeListener.add(listener);
			}

		}
	}

	/**
	 * Null is ignored; removing a listener that was never added leaves the list unchanged.
	 */
	public void removePanelChangeListener(PanelListener listener) {
		if (listener != null) {
			this.panelChangeListener.remove(listener);

		}
	}

	/**
	 * Notifies listeners in registration order on the caller's thread; this overload is not
	 * synchronized, unlike the one taking a source and type.
	 */
	public void firePanelChanged(PanelEvent evt) {
		for (PanelListener l : this.panelChangeListener) {
			l.panelChanged(evt);
		}
	}

	/**
	 * Wraps the source and type in a PanelEvent and hands it to the overload above.
	 */
	public synchronized void firePanelChanged(Object source, int eventType) {
		PanelEvent e = new PanelEvent(source, eventType);
		this.firePanelChanged(e);
	}

	/**
	 * Once a second, recomputes the static memory figures and rewrites the memory, CPU and
	 * external-job displays.
	 */
	class MemoryThread extends Thread {

		private double usedPercent;

		public MemoryThread() {
			// Daemon, so this endless loop does not keep the JVM running after other threads end.
			setDaemon(true);
		}

		@Override
		public void run() {
			memoryThreadRun = true;
			while (memoryThreadRun) {
				// An interrupt only cuts the sleep short; the loop goes on refreshing.
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				TOTAL_MEMORY = Runtime.getRuntime().totalMemory() / TmoleXRessources.getMEMORY_SCALE();
				FREE_MEMORY = Runtime.getRuntime().freeMemory() / TmoleXRessources.getMEMORY_SCALE();
				USED_MEMORY = TOTAL_MEMORY - FREE_MEMORY;
				if (pMemory != null) {
					pMemory.setVisible(SHOW_MEMORY_USAGE);
				}
				btnGarbageCollect.setText(" " + TmoleXRessources.getDfMemory().format(USED_MEMORY) + "/"
						+ TmoleXRessources.getDfMemory().format(TOTAL_MEMORY) + " MB");
				// The fraction picks the button color: 460/500 = 0.92 gives orange, 400/500 = 0.8
				// gives yellow, and 450/500 = 0.9 is not above 0.9, so it gives yellow, not
				// orange.
				usedPercent = USED_MEMORY / TOTAL_MEMORY;
				if (usedPercent > 0.9) {
					btnGarbageCollect.setStartColor(TmoleXColor.orange);
					btnGarbageCollect.setEndColor(TmoleXColor.orange);
				} else if (usedPercent > 0.7) {
					btnGarbageCollect.setStartColor(TmoleXColor.yellow);
					btnGarbageCollect.setEndColor(TmoleXColor.yellow);
				} else {
					btnGarbageCollect.setStartColor(TmoleXColor.cyan);
					btnGarbageCollect.setEndColor(TmoleXColor.cyan);
				}
				// Same formats as in the constructor, so the displays keep one layout while the
				// numbers change.
				btnUsedCPU.setText("  " + ProcessHandler.getInstance().getNoOfCPUOfRunningJobs() + "/"
						+ ProcessHandler.getAvailableProcessors() + "  ");
				lblUsedMemory.setText("  " + TmoleXRessources.getDfMemory().format(
						((ProcessHandler) ProcessHandler.getInstance()).getMemoryOfRunningJobs())
						+ "/"
						+ TmoleXRessources.getDfMemory().format(
								ProcessHandler.getTotalPhysicalMemorySize() * Math.pow(10.0, -6.0))
						+ " MB  ");
				// The count is read again on every pass, so the button follows jobs as they start
				// and finish.
				btnExternalJobs.setText("  "
						+ String.valueOf(ProcessHandler.getInstance().getNumberOfRunningExternalJobs()) + "  ");
			}
		}
	}
}
