/*
 * Action that opens a scan or batch job through a project handler. It builds that handler itself
 * from the project list and parent component on the first trigger, then reuses it for every later
 * trigger.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Opens a scan or batch job. The project handler is created lazily on first use.
 */

@SuppressWarnings("serial")
public class OpenScan_BatchJobAction extends BasicAction {
	private ProjectHandler projectHandler;
	private final JComponent parentComponent;
	private final ProjectList projectListImpl;

	public OpenScan_BatchJobAction(final ProjectList projectListImpl, final JComponent parent) {
		super(projectListImpl);
		parentComponent = parent;
		putValue(Action.NAME, resBTmoleX.getString("MI_OPEN_SCAN_BATCH"));
		putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_OPEN_SCAN_BATCH_JOB"));
		this.projectListImpl = projectListImpl;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The list and parent stored by the constructor exist for this call, and the check assumes
		// triggers arrive on one thread, as Swing action events do.
		if (projectHandler == null) {
			projectHandler = new ProjectHandler(projectListImpl, parentComponent);
		}
		projectHandler.openScanJob();
	}
}
