/*
 * Shows one convergence graph for a job, chosen by a kind code, inside a PlotGraphics chart. For
 * SCF convergence it picks an output file from the job's working directory and has
 * ConvergenceReader parse energies from it; for the two geometry kinds it parses the string the
 * caller passes in. Each branch sends the energies to addEnergyGraph, labelled with the working
 * directory's name, then sets the title, and the legend is hidden at the end.
 */
package de.zenrinia.tmolex.menus.results.plots;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.ORio.ConvergenceReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class PlotPanel extends CbPanel {

	private Job job;
	private CbPanel pAll;
	private PlotGraphics plotGraphics;

	public final static int SCF_CONVERGENCE = 0;
	public final static int GEO_CONVERGENCE = 1;
	public final static int WOELFLING_CONVERGENCE = 2;

	/**
	 * find() matches any name containing "job", one character and then digits or "last", such as
	 * job.3 or job.last.
	 */
	private static final Pattern pJobFile = Pattern.compile("job.(\\d+|last)");

	
	public PlotPanel() {
		init();
		setPreferredSize(new Dimension(500, 500));
	}

	private void init() {
		setLayout(new GridBagLayout());
		pAll = new CbPanel(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints();
		plotGraphics = new PlotGraphics();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(plotGraphics, gbc);
	}

	public void clear() {
		plotGraphics.clear();
	}

	public void setJob(Job job, int kind, String gradients) {
		this.job = job;
		boolean ignoreLastPoint = false;
		if (kind == SCF_CONVERGENCE) {
			File fileEnergy = null;
			File[] files = job.getWorkingDirectory().listFiles();
			boolean hasJobFiles = false;
			ArrayList<String> jobfiles = new ArrayList<String>();
			// Geometry jobs are read only when their output file from getStrOut exists; otherwise
			// fileEnergy stays null and the chart keeps whatever series it showed before, though
			// the title still changes.
			if (job.getJobType().isGeo()) {
				if (new File(job.getWorkingDirectory().getAbsolutePath()
						+ File.separator + job.getStrOut()).exists()) {
					for (int i = 0; i < files.length; i++) {
						Matcher mJobFile = pJobFile.matcher(files[i].getName());
						if (mJobFile.find()) {
							hasJobFiles = true;
							jobfiles.add(files[i].getName());
						}
					}
					String fileToOpen;
					// With two or more matching files the user picks one, with job.last
					// preselected; cancelling returns null and falls back to the main output file,
					// as does finding one file or none.
					if (hasJobFiles && jobfiles.size() > 1) {
						fileToOpen = (String) JOptionPane
								.showInputDialog(
										this,
										TmoleX.resBTmoleX
												.getString("MESS_MORE_THAN_ONE_JOB_FILE_FOUND"),
										resBCbasics.getString("DT_WARNING"),
										JOptionPane.INFORMATION_MESSAGE,
										null,
										jobfiles.toArray(new String[jobfiles
												.size()]),
										"job.last");
						if (fileToOpen == null) {
							fileToOpen = job.getStrOut();
						}
					} else {
						fileToOpen = job.getStrOut();
					}

					fileEnergy = new File(
							job.getWorkingDirectory().getAbsolutePath()
									+ File.separator + fileToOpen);
				}

			} else {
				// Non-geometry jobs use the first existing file of ridft.out, dscf.out and
				// riper.out, in that order.
				if (new File(job.getWorkingDirectory().getAbsolutePath()
						+ File.separator + "ridft.out").exists()) {
					fileEnergy = new File(job.getWorkingDirectory()
							.getAbsolutePath()
							+ File.separator + "ridft.out");
				} else if (new File(job.getWorkingDirectory().getAbsolutePath()
						+ File.separator + "dscf.out").exists()) {
					fileEnergy = new File(job.getWorkingDirectory()
							.getAbsolutePath()
							+ File.separator + "dscf.out");
				} else if (new File(job.getWorkingDirectory().getAbsolutePath()
						+ File.separator + "riper.out").exists()) {
					fileEnergy = new File(job.getWorkingDirectory()
							.getAbsolutePath()
							+ File.separator + "riper.out");
				}
			}
			List<Double> energies = null;
			if (fileEnergy != null) {
				try {
					if (fileEnergy.getName().equals("riper.out")) {
						energies = new ConvergenceReader(fileEnergy).readRiper();
					} else {
						// The last energy is dropped when the dft control field is active and its
						// gridsize content starts with m; riper output is read without this
						// option.
						if (job.getControlData().getControlField("dft")
								.isActive()
								&& job.getControlData()
										.getControlField("dft")
										.getSubOption("gridsize").getContent()
										.startsWith("m")) {
							ignoreLastPoint = true;
						}
						energies = new ConvergenceReader(fileEnergy)
								.read(ignoreLastPoint);
					}
					plotGraphics.addEnergyGraph(energies, job
							.getWorkingDirectory().getName());
				} catch (IOException ioe) {
					JOptionPane
							.showMessageDialog(
									this,
									TmolexPanel.resBTmoleX
											.getString("MESS_CANNOT_FIND_READ")
											+ " "
											+ fileEnergy.getAbsolutePath());
				}
			}
			plotGraphics.setTitle(TmoleX.resBTmoleX
					.getString("PT_ENERGY_VS_SCF_ITERATION"));
		} else if (kind == GEO_CONVERGENCE) {
			// Here the energies come from the gradients text rather than a file, so the job is
			// used only for the series name.
			List<Double> energies = new ConvergenceReader()
					.readString(gradients);
			plotGraphics.addEnergyGraph(energies, job.getWorkingDirectory()
					.getName());
			plotGraphics.setTitle(TmoleX.resBTmoleX
					.getString("PT_ENERGY_VS_GEOMETRY_CYCLE"));
		} else if (kind == WOELFLING_CONVERGENCE) {
			List<Double> energies = new ConvergenceReader()
					.readWoelflingString(gradients);
			plotGraphics.addEnergyGraph(energies, job.getWorkingDirectory()
					.getName());
			plotGraphics.setTitle(TmoleX.resBTmoleX
					.getString("PT_ENERGY_VS_GEOMETRY"));
		} else {
			// Unknown kinds only clear the title; the chart keeps its earlier data.
			plotGraphics.setTitle("");
		}

		plotGraphics.setLegendVisible(false);
		pAll.repaint();
	}
}
