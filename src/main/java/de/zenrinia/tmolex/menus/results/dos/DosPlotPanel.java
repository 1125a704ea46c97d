package de.zenrinia.tmolex.menus.results.dos;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.ORio.DOSReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JTabbedPane;

/**
 * Das DOS Panel enthaelt je einen PlotGraph pro Zustandsdichte. Diese werden mit Daten aus dem Joberzeugnis gefuellt und angezeigt.
 */
public class DosPlotPanel extends CbPanel {

	/**
	 * @uml.property  name="job"
	 * @uml.associationEnd  
	 */
	private Job job;

	/**
	 * @uml.property  name="pAll"
	 * @uml.associationEnd  
	 */
	private CbPanel pAll;

//	 Dos Plotgraphs

	/**
	 * @uml.property  name="totalPlotGraphics"
	 * @uml.associationEnd  
	 */
	private DosPlotGraphics totalPlotGraphics;

	/**
	 * @uml.property  name="spinPlotGraphics"
	 * @uml.associationEnd  
	 */
	private DosPlotGraphics spinPlotGraphics;

	/**
	 * @uml.property  name="alphaPlotGraphics"
	 * @uml.associationEnd  
	 */
	private DosPlotGraphics alphaPlotGraphics;

	/**
	 * @uml.property  name="betaPlotGraphics"
	 * @uml.associationEnd  
	 */
	private DosPlotGraphics betaPlotGraphics;

	/**
	 * @uml.property  name="totalDensity"
	 * @uml.associationEnd  
	 */
	private DOS totalDensity;

	/**
	 * @uml.property  name="spinDensity"
	 * @uml.associationEnd  
	 */
	private DOS spinDensity;

	/**
	 * @uml.property  name="alphaDensity"
	 * @uml.associationEnd  
	 */
	private DOS alphaDensity;

	/**
	 * @uml.property  name="betaDensity"
	 * @uml.associationEnd  
	 */
	private DOS betaDensity;

	/**
	 * @uml.property  name="tpPlots"
	 * @uml.associationEnd  
	 */
	private JTabbedPane tpPlots;

	/**
	 * Der default Konstruktor ruft die init() Methode auf und <br>
	 * setzt die bevorzugte Groesse des Panels.
	 */
	public DosPlotPanel() {
		init();
		this.setPreferredSize(new Dimension(500,500));
	}

	/**
	 * Erzeugt die Objekte und setzt das Layout des Panels.
	 */
	private void init() {

		// setzt den LayoutManager
		this.setLayout(new GridBagLayout());

		// Panel all
		pAll = new CbPanel(new GridBagLayout());

		// LayoutManager
		CbGbConstraints gbc = new CbGbConstraints();

		// Tab Pane
		tpPlots = new JTabbedPane();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(tpPlots, gbc);

	}

	/**
	 * Nimmt den Job entgegen und fuehrt die Konstruktion des Panels durch.
	 * 
	 * @param job
	 *        Job
	 */
	public void setJob(Job job) {
		// Expects a non-null job whose control data has a "uhf" field. Tabs are only added here
		// and never removed, so a second call appends another set next to the first.
		this.job = job;

		try {
			DOSReader totalDensityReader;
			// With uhf active, the total density comes from the A+B file; otherwise it comes from
			// the plain DOS file.
			if (job.getControlData().getControlField("uhf").isActive()) {
				totalDensityReader = new DOSReader(new File(job.getWorkingDirectory() + File.separator
						+ TmoleX.resBTmoleX.getString("FN_DOS_A+B")));
			} else {
				totalDensityReader = new DOSReader(new File(job.getWorkingDirectory() + File.separator
						+ TmoleX.resBTmoleX.getString("FN_DOS")));
			}

			totalDensityReader.readDosFile();

			totalDensity = totalDensityReader.getDos();

			// Each density gets its own graphics panel, so each tab keeps its own chart, unit and
			// orientation.
			totalPlotGraphics = new DosPlotGraphics();
			totalPlotGraphics.setDosToPlot(totalDensity);
			totalPlotGraphics.setTitle(TmoleX.resBTmoleX.getString("PT_DOS_TOTAL_DENSITY_PLOT"));

			tpPlots.addTab(TmoleX.resBTmoleX.getString("PT_DOS_TOTAL_DENSITY_PLOT"), totalPlotGraphics);

		} catch (IOException ioe) {
			// A read failure leaves this tab out and totalDensity null, and the spin, alpha and
			// beta files below are still tried.
			totalDensity = null;
		}

		// Only uhf jobs get the spin, alpha and beta tabs. Each is read in its own try, so one
		// unreadable file does not drop the others. Tabs appear in the order total, spin, alpha,
		// beta, skipping any that failed.
		if (job.getControlData().getControlField("uhf").isActive()) {

			try {
				DOSReader spinDensityReader = new DOSReader(new File(job.getWorkingDirectory()
						+ File.separator + TmoleX.resBTmoleX.getString("FN_DOS_A-B")));
				spinDensityReader.readDosFile();

				spinDensity = spinDensityReader.getDos();

				spinPlotGraphics = new DosPlotGraphics();
				spinPlotGraphics.setDosToPlot(spinDensity);
				spinPlotGraphics.setTitle(TmoleX.resBTmoleX.getString("PT_DOS_SPIN_DENSITY_PLOT"));

				tpPlots.addTab(TmoleX.resBTmoleX.getString("PT_DOS_SPIN_DENSITY_PLOT"),
						spinPlotGraphics);
			} catch (IOException ioe) {
				spinDensity = null;
			}

			try {
				DOSReader alphaDensityReader = new DOSReader(new File(job.getWorkingDirectory()
						+ File.separator + TmoleX.resBTmoleX.getString("FN_DOS_ALPHA")));
				alphaDensityReader.readDosFile();

				alphaDensity = alphaDensityReader.getDos();

				alphaPlotGraphics = new DosPlotGraphics();
				alphaPlotGraphics.setDosToPlot(alphaDensity);
				alphaPlotGraphics.setTitle(TmoleX.resBTmoleX.getString("PT_DOS_ALPHA_DENSITY_PLOT"));

				tpPlots.addTab(TmoleX.resBTmoleX.getString("PT_DOS_ALPHA_DENSITY_PLOT"),
						alphaPlotGraphics);
			} catch (IOException ioe) {
				alphaDensity = null;
			}

			try {
				DOSReader betaDensityReader = new DOSReader(new File(job.getWorkingDirectory()
						+ File.separator + TmoleX.resBTmoleX.getString("FN_DOS_BETA")));
				betaDensityReader.readDosFile();

				betaDensity = betaDensityReader.getDos();

				betaPlotGraphics = new DosPlotGraphics();
				betaPlotGraphics.setDosToPlot(betaDensity);
				betaPlotGraphics.setTitle(TmoleX.resBTmoleX.getString("PT_DOS_BETA_DENSITY_PLOT"));

				tpPlots.addTab(TmoleX.resBTmoleX.getString("PT_DOS_BETA_DENSITY_PLOT"),
						betaPlotGraphics);
			} catch (IOException ioe) {
				betaDensity = null;
			}

		}

		pAll.repaint();
	}

}
