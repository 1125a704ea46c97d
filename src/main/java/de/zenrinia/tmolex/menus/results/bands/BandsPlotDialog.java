package de.zenrinia.tmolex.menus.results.bands;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class BandsPlotDialog extends JDialog {

	private CbPanel pAll;
	private BandsPlotPanel plotPanel;

	/**
	 * Dialog constructor
	 *
	 * @param parent parent frame of the dialog
	 */
	public BandsPlotDialog(Frame parent) {
		super(parent);
		init();
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent we) {

				// Closing the window disposes the dialog rather than only hiding it.
				dispose();

			}
		});
		setPreferredSize(new Dimension(500, 500));
	}

	/**
	 * Initialising components of the dialog
	 */
	private void init() {
		setLayout(new GridBagLayout());
		pAll = new CbPanel(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints();

		plotPanel = new BandsPlotPanel();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		pAll.add(plotPanel, gbc);

		// The same constraints are reused, so pAll also fills the dialog with weight 1 in both
		// directions.
		this.add(pAll, gbc);
	}

	/**
	 * Method to set the Bands Plot depending on the job
	 *
	 * @param job to depend on
	 */
	public void setJob(Job job) {
		plotPanel.setJob(job);
		pAll.revalidate();
		pAll.repaint();
		// Packing after the plot is filled lets the dialog size itself to the new content.
		pack();
	}
}
