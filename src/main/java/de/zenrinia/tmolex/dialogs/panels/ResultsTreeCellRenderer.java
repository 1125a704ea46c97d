/*
 * Draws the results tree. A leaf whose job status icon is the OK icon becomes a checkbox, ticked
 * when the job comparison panel already holds that job; every other node becomes a label whose
 * icon shows its kind and run state. setSymbolForJobStatus turns a job's start and stop times,
 * error flags, status code and convergence into a single icon. The main render method uses that
 * icon to pick the checkbox path, and reuses it as the icon for plain job labels. The
 * eight-argument call with editor true makes the inner checkbox renderer return a fresh checkbox
 * instead of its shared instance, and both renderers paint with the four look-and-feel colors read
 * in the constructor.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.menus.results.diffJobs.JobComparisonPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ResultsTreeCellRenderer extends Object implements TreeCellRenderer {
	// produces a checkbox for the leaf nodes, and an image as defined by
	// Resources
	// for the non leaf nodes

	private CheckBoxTreeCellRenderer leafRenderer = new CheckBoxTreeCellRenderer();
	/**
	 * Renders every node that does not become a checkbox, including leaves whose status icon is
	 * anything but OK.
	 */
	private DefaultTreeCellRenderer nonLeafRenderer = new DefaultTreeCellRenderer();
	// This icon is displayed if a job has a network error
	private static final ImageIcon jobNetworkError = new ImageIcon(TxMainFrame.class
			.getResource("pics/icon_connection_error.jpg"));
	/**
	 * The multiple-job wait icon and the single-job wait icon below load the same image resource;
	 * each is shown for the WAIT_FOR_COPY status in its own branch.
	 */
	private static final ImageIcon multipleExternWait = new ImageIcon(
			TxMainFrame.class.getResource("pics/wait4copy.png"));
	private static final ImageIcon jobExternWait = new ImageIcon(
			TxMainFrame.class.getResource("pics/wait4copy.png"));
	private static final ImageIcon jobNoConnection = new ImageIcon(TxMainFrame.class
			.getResource("pics/noConnection.png"));

	/**
	 * Read once from the look and feel in the constructor; each is null if the look and feel does
	 * not define that key.
	 */
	private Color selectionForeground, selectionBackground, textForeground, textBackground;
	private JobComparisonPanel jobComparisonPanel;

	/**
	 * @return the leafRenderer
	 */
	public JCheckBox getLeafRenderer() {
		// This is the single shared instance that paints every checkbox leaf outside editing.
		return leafRenderer;
	}

	public ResultsTreeCellRenderer(JobComparisonPanel jobComparisonPanel) {
		super();
		
		this.jobComparisonPanel = jobComparisonPanel;

		Font fontValue;
		Boolean booleanValue;

		fontValue = UIManager.getFont("Tree.font");
		if (fontValue != null) {
			this.leafRenderer.setFont(fontValue);
		}
		booleanValue = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
		// Focus is painted only when the key exists and is true; a missing key gives false.
		this.leafRenderer.setFocusPainted((booleanValue != null)
				&& (booleanValue.booleanValue()));

		this.selectionForeground = UIManager.getColor("Tree.selectionForeground");
		this.selectionBackground = UIManager.getColor("Tree.selectionBackground");
		this.textForeground = UIManager.getColor("Tree.textForeground");
		this.textBackground = UIManager.getColor("Tree.textBackground");

	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The plain TreeCellRenderer entry passes editor false, so checkbox leaves come back as
		// the shared instance.
		return getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, hasFocus, false);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus, boolean editor) {

		Component returnValue;

		// The checkbox leafRenderer is only for OK leaf nodes. Otherwise the
		// default rendering component is used.
		if ((leaf) && (setSymbolForJobStatus(value).equals(Resources.ICON_OK_16))) {

			// Reached only for a leaf whose status icon is OK, e.g. a job with start 1000 and stop
			// 2000, no run error and converged. The leaf test comes first, so non-leaf nodes never
			// reach the Job cast inside setSymbolForJobStatus.
			JCheckBox checkBox = (JCheckBox) this.leafRenderer
					.getTreeCellRendererComponent(tree, value, selected, expanded,
							leaf, row, hasFocus, editor);
			checkBox.setText(value.toString());

			if (selected) {
				checkBox.setForeground(this.selectionForeground);
				checkBox.setBackground(this.selectionBackground);
			} else {
				checkBox.setForeground(this.textForeground);
				checkBox.setBackground(this.textBackground);
			}

			if (((Job) value).getJobType() != null) {
				checkBox.setToolTipText(((Job) value).getJobType().toString());
			}

			returnValue = checkBox;

		} else { // leaf or non leaf

			// The default renderer supplies the label, its selection colors and a default icon;
			// the branches below replace the icon for known node types, and any other object keeps
			// the default one.
			JLabel nonLeafComponent = (JLabel) this.nonLeafRenderer
					.getTreeCellRendererComponent(tree, value, selected, expanded,
							leaf, row, hasFocus);

			// An exception while reading a node is logged as a warning, and the label is returned
			// with whatever was set before the failure; the text set at the end of the block is
			// then skipped.
			try {
				if (value instanceof ProjectList) {

					nonLeafComponent.setToolTipText(((ProjectList) value).toString());
					nonLeafComponent.setIcon(Resources.ICON_BOOK_16);

				} else if (value instanceof Project) { // this object is a Project

					nonLeafComponent
							.setToolTipText(((Project) value).getProjectName());
					// The project icon follows the expansion state: an open folder when expanded,
					// a closed one otherwise.
					if (expanded) {
						nonLeafComponent.setIcon(Resources.ICON_OPEN_16);
					} else {
						nonLeafComponent.setIcon(Resources.ICON_FOLDER_16);
					}

				} else if (value instanceof MultipleJob) {

					nonLeafComponent.setToolTipText(((MultipleJob) value)
							.getJobType().toString());

					// Checks run in order and the first that holds wins: start requested, run
					// error, stopped (nonzero start equal to stop), RUN, WAIT_FOR_COPY, CONVERGED,
					// then a fallback. A job flagged with a run error therefore shows the bomb
					// whatever its status.
					if (((MultipleJob) value).isStartRun()) {
						nonLeafComponent.setIcon(Resources.ICON_RUN_ORANGE_16);
					} else if (((MultipleJob) value).isRunError()) {
						nonLeafComponent.setIcon(Resources.ICON_BOMB_16);
					} else if ((((Job) value).getStartTime() != 0)
							&& (((MultipleJob) value).getStartTime() == ((MultipleJob) value)
									.getStopTime())) {
						// A multiple job with child jobs gets the stop icon; one with an empty job
						// list shows the filled document.
						if (((MultipleJob) value).getJobList().size() > 0) {
							nonLeafComponent.setIcon(Resources.ICON_STOP_16);
						} else {
							nonLeafComponent
									.setIcon(Resources.ICON_DOCUMENT_FILLED_16);
						}

					} else if (((MultipleJob) value).getStatus() == LocalRunnable.RUN) {
						// The template subtype gets the two-document variants of the running and
						// converged icons.
						if ((MultipleJob) value instanceof MultipleTemplateJob) {
							nonLeafComponent
									.setIcon(Resources.ICON_TWO_DOCS_RUNNING_16);
						} else {
							nonLeafComponent
									.setIcon(Resources.ICON_MULTIPLE_DOC_RUN_16);
						}
					} else if (((MultipleJob) value).getStatus() == LocalRunnable.WAIT_FOR_COPY) {

						nonLeafComponent.setIcon(multipleExternWait);
					} else if (((MultipleJob) value).getStatus() == LocalRunnable.CONVERGED) {
						if ((MultipleJob) value instanceof MultipleTemplateJob) {
							nonLeafComponent.setIcon(Resources.ICON_TWO_DOCS_OK_16);
						} else {
							nonLeafComponent.setIcon(Resources.ICON_MULTIPLE_DOC_OK_16);
						}
					} else {
						if (((MultipleJob) value).getJobList().size() > 0) {
							nonLeafComponent.setIcon(Resources.ICON_MULTIPLE_DOC_16);
						} else {
							nonLeafComponent
									.setIcon(Resources.ICON_DOCUMENT_FILLED_16);
						}
					}

				} else if (value instanceof Job) {

					// A Job node reaches this branch when it is not a leaf, or when it is a leaf
					// whose status icon is not OK.
					nonLeafComponent
							.setToolTipText(((Job) value).getJobType().toString());
					nonLeafComponent.setIcon(setSymbolForJobStatus(value));
				}

				nonLeafComponent.setText(value.toString());

			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}

			returnValue = nonLeafComponent;
		}

		return returnValue;
	}

	/**
	 * Picks one icon per job. Start requested gives the orange run icon. Started but not stopped
	 * gives no connection, network error, bomb or running. Stopped gives wait-for-copy, stop when
	 * start equals stop, bomb, warning or OK. Never started gives network error or the filled
	 * document. Example: start 1000, stop 2000, no run error, non-geo, mosConverged true, level
	 * neither CC2 nor ADC2, so OK. The value must be a Job or the cast throws.
	 */
	private Icon setSymbolForJobStatus(Object value) {

		Job job = (Job) value;
		Icon retValue = null;
		if (job.isStartRun()) {
			retValue = Resources.ICON_RUN_ORANGE_16;
		} else if (job.getStartTime() != 0) {
			if (job.getStopTime() == 0) {
				// Only ExternRunnable jobs are tested for network states, and a machine without a
				// connection takes precedence over a network error.
				if ((job instanceof ExternRunnable)
						&& (((ExternRunnable) job).getMachine().isNoNetworkConnection())) {
					retValue = jobNoConnection;
				} else if ((job instanceof ExternRunnable)
						&& (((ExternRunnable) job).isNetworkError())) {
					retValue = jobNetworkError;
				} else if (job.isRunError()) {
					retValue = Resources.ICON_BOMB_16;
				} else {
					retValue = Resources.ICON_JOB_RUN_16;
				}
			} else {
				// WAIT_FOR_COPY is tested before the start-equals-stop comparison, so a copy wait
				// never shows as stopped.
				if (job.getStatus() == LocalRunnable.WAIT_FOR_COPY) {
					retValue = jobExternWait;
				} else {
					// Equal nonzero start and stop times mark a job that was stopped.
					if (job.getStartTime() == job.getStopTime()) {
						retValue = Resources.ICON_STOP_16;
					} else {
						if (job.isRunError()) {
							retValue = Resources.ICON_BOMB_16;
						} else {
							// Non-geo jobs are judged by getMosConverged and geo jobs by
							// getConverged; levels CC2 and ADC2 also warn when getConverged is
							// false.
							if (!job.getJobType().isGeo() && !job.getMosConverged()) {
								retValue = Resources.ICON_WARNING_16;
							} else if (job.getJobType().isGeo() && !job.getConverged()) {
								retValue = Resources.ICON_WARNING_16;
							} else if (((job.getJobType().getLevel() == JobType.CC2) && (!job
									.getConverged()))) {
								retValue = Resources.ICON_WARNING_16;
							} else if (((job.getJobType().getLevel() == JobType.ADC2) && (!job
									.getConverged()))) {
								retValue = Resources.ICON_WARNING_16;
							} else {
								retValue = Resources.ICON_OK_16;
							}
						}
					}
				}
			}
		} else {
			// A job that never started can still show the network error icon when it is external.
			if ((job instanceof ExternRunnable)
					&& (((ExternRunnable) job).isNetworkError())) {
				retValue = jobNetworkError;
			} else {
				retValue = Resources.ICON_DOCUMENT_FILLED_16;
			}
		}

		return retValue;
	}

	/**
	 * An inner, non-static class, so it reads the outer renderer's colors and its
	 * jobComparisonPanel.
	 */
	class CheckBoxTreeCellRenderer extends CbCheckBox implements TreeCellRenderer {

		public CheckBoxTreeCellRenderer() {
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			return getTreeCellRendererComponent(tree, value, selected, expanded,
					leaf, row, hasFocus, false);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus, boolean editor) {

			// With editor true, a new checkbox is built on each call, so the editing component
			// stays apart from the shared one that paints the other rows. With editor false, this
			// instance is configured and returned for whichever leaf row is being painted.
			if (editor) {
				
				CbCheckBox checkBox = new CbCheckBox();

				checkBox.setText(value.toString());

				if (selected) {
					checkBox.setForeground(selectionForeground);
					checkBox.setBackground(selectionBackground);
				} else {
					checkBox.setForeground(textForeground);
					checkBox.setBackground(textBackground);
				}

				if ((value != null) && (value instanceof Job)) {
					// The tick mirrors whether the comparison panel currently contains the job,
					// not any state kept in the checkbox.
					checkBox.setSelected(jobComparisonPanel
							.containsJob((Job) value));
				}
				
				if (((Job) value).getJobType() != null) {
					checkBox.setToolTipText(((Job) value).getJobType().toString());
				}

				return checkBox;
			} else {

				setText(value.toString());

				if (selected) {
					setForeground(selectionForeground);
					setBackground(selectionBackground);
				} else {
					setForeground(textForeground);
					setBackground(textBackground);
				}

				if ((value != null) && (value instanceof Job)) {
					// Set on every paint because this one instance is reused across rows; leaving
					// it out would carry one row's tick over to the next.
					setSelected(jobComparisonPanel.containsJob((Job) value));
				}

				if (((Job) value).getJobType() != null) {
					setToolTipText(((Job) value).getJobType().toString());
				}

				return this;
			}
		}
	}

}
