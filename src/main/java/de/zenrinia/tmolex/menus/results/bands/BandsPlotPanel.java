/*
 * Holds a BandsPlotGraphics and fills it from a job's band-plot output. setJob reads all orbital
 * plots through BandPlotReader and turns on smearing when the riper control field has a sigma
 * sub-option. It then adds one band series per orbital, each followed by a Fermi series when that
 * orbital has a nonzero Fermi value. An IOException is logged as a warning instead of being passed
 * on.
 */
package de.zenrinia.tmolex.menus.results.bands;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORio.BandPlotReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

public class BandsPlotPanel extends CbPanel {

	private CbPanel pAll;
	private BandsPlotGraphics plotGraphics;
	private ArrayList<OrbitalPlot> orbitalPlots;

	/**
	 * Constructor
	 */
	public BandsPlotPanel() {
		init();
		this.setPreferredSize(new Dimension(500, 500));
	
		

	}

	/**
	 * Initialising
	 */
	private void init() {
		this.setLayout(new GridBagLayout());
		pAll = new CbPanel(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints();

		plotGraphics = new BandsPlotGraphics();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(plotGraphics, gbc);
		
	
	}

	/**
	 * Function to clear the plot
	 */
	public void clear() {

		plotGraphics.clear();
	}

	/**
	 * Set the bands for the job
	 * @param job to set the bands to
	 */
	public void setJob(Job job) {

		boolean ignoreLastPoint = false;

		BandPlotReader bandPlotReader = new BandPlotReader(job);

		try {

			bandPlotReader.readBandPlot();
			orbitalPlots = bandPlotReader.getOrbitalPlots();

			// Smearing only affects painting, so setting it before or after the series are added
			// gives the same picture.
			plotGraphics.setSmearing(job.getControlData().getControlField("riper").hasSubOption("sigma"));

			// Series are appended rather than replaced, so calling setJob again without clear adds
			// to the curves already shown.
			for (int i = 0; i < orbitalPlots.size(); i++) {
				plotGraphics.addOrbitalGraph(orbitalPlots.get(i), orbitalPlots.get(i).getOrbitalName(), orbitalPlots.get(i).isOccupied(), orbitalPlots.get(i).isBetaShell(), false);

				// A Fermi value of exactly 0.0 counts as none, because that is OrbitalPlot's
				// initial value; each nonzero one adds its own Fermi series right after its band.
				if (orbitalPlots.get(i).getFermi() != 0.0) {

					plotGraphics.addOrbitalGraph(orbitalPlots.get(i), orbitalPlots.get(i).getOrbitalName(), orbitalPlots.get(i).isOccupied(), orbitalPlots.get(i).isBetaShell(), true);

				}
			}
			plotGraphics.setTitle(TmoleX.resBTmoleX.getString("PT_BANDS_PLOT_FOR") + " " + job.getWorkingDirectory().getName());
			plotGraphics.setLegendVisible(false);
			plotGraphics.setOrbitalPlots(orbitalPlots);
			pAll.repaint();
		} catch (IOException ioe) {

			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
		}
	}
}
