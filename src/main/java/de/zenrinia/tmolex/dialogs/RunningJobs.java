/*
 * Shows the running local or external jobs in a RunningJobsTable inside a modeless dialog. Both
 * public constructors build a table from their list and hand it to the private constructor. That
 * constructor lays the table out, starts a repaint timer and then shows the window, so callers
 * never call setVisible themselves. The boolean of the external constructor only goes on to the
 * table. Data is never copied here: the timer just makes the table lay itself out again and
 * repaint from the lists it was given.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.dialogs.panels.RunningJobsTable;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Non-modal window with the list of the locally or remotely running jobs, opened from the
 * toolbar. The lists are the live ones of the ProcessHandler, so the table is refreshed every
 * two seconds while the window is shown.
 */
public class RunningJobs extends JDialog {

	private final RunningJobsTable runningJobsTable;

	public RunningJobs(Window owner, List<LocalRunnable> jobList, ProjectList projectList) {
		this(owner, new RunningJobsTable(jobList, projectList));
	}

	public RunningJobs(Window owner, List<ExternRunnable> externalJobList, ProjectList projectList, boolean external) {
		this(owner, new RunningJobsTable(externalJobList, projectList, external));
	}

	private RunningJobs(Window owner, RunningJobsTable table) {
		super(owner, TmoleX.resBTmoleX.getString("LAB_RUNNING_JOBS"), ModalityType.MODELESS);
		this.runningJobsTable = table;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(runningJobsTable, BorderLayout.CENTER);
		setPreferredSize(new Dimension(700, 300));
		pack();
		setLocationRelativeTo(owner);
		// The Swing timer fires on the event thread every 2000 ms and does nothing while the
		// dialog is hidden. It is started before setVisible so the first refresh is already
		// scheduled.
		new Timer(2000, e -> {
			if (isVisible()) {
				refresh(runningJobsTable);
				runningJobsTable.validate();
				runningJobsTable.repaint();
			}
		}).start();
		setVisible(true);
	}

	/** Invalidates the whole tree, so that the table takes the current row count. */
	private static void refresh(Component component) {
		component.invalidate();
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				refresh(child);
			}
		}
	}
}
