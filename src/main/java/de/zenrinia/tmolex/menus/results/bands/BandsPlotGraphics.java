/*
 * Draws band-structure curves in a JFreeChart with a toolbar above it. Each addOrbitalGraph call
 * appends one series to the shared collection. The series' index, which is the series count just
 * before adding, keys the occupied, beta-shell and Fermi lookups that the custom renderer reads at
 * paint time to pick colour and fill. Energies come in as Hartree and are converted to eV if the
 * toolbar has eV selected when a series is added. Later unit switches from a combo box rescale the
 * stored series in place and relabel the range axis.
 */
package de.zenrinia.tmolex.menus.results.bands;

import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.ORGui.CGraphToolbar;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.util.UnitType;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class BandsPlotGraphics extends CbPanel implements ActionListener {

	/**
	 * Hartree-to-eV factor; for example, 0.5 H times this gives 13.6056925 eV.
	 */
	private static final double HARTREE_TO_EV = 27.211385;

	private final XYSeriesCollection xySeriesCollection;
	private final JFreeChart freeChart;
	private final ChartPanel chartPanel;
	private final CGraphToolbar cgraphToolbar;
	/**
	 * Keyed by series index, and every non-Fermi series must have an entry here and in
	 * betaShellSeries, because the renderer unboxes the looked-up value directly.
	 */
	private final HashMap<Integer, Boolean> occupiedSeries = new HashMap<>();
	private final HashMap<Integer, Boolean> betaShellSeries = new HashMap<>();
	/**
	 * Indices of the Fermi series; every band with a Fermi value adds one.
	 */
	private final HashSet<Integer> fermiSeries = new HashSet<>();
	/**
	 * When true, the renderer ignores occupation and spin: Fermi lines are magenta, all other
	 * bands are gray, and no points are filled.
	 */
	private boolean smearing = false;
	private ArrayList<OrbitalPlot> orbitalPlots = new ArrayList<>();

	/**
	 * One point marker shared by every series and read at paint time, so replacing it in
	 * addOrbitalGraph changes the markers of all series at once.
	 */
	private Shape shape = new Ellipse2D.Double(-3, -3, 4, 4);

	/**
	 * Constructor
	 */
	public BandsPlotGraphics() {

		this.setLayout(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints();

		xySeriesCollection = new XYSeriesCollection();
		freeChart = ChartFactory.createXYLineChart(null, null, null,
				xySeriesCollection, PlotOrientation.VERTICAL, true, false, false);
		freeChart.setTitle("");
		freeChart.getTitle().setFont(new Font("SansSerif", Font.BOLD, TxPreferencesDialog.getFontSizeAsInt() + 4));
		freeChart.getLegend().setItemFont(new Font("Serif", Font.PLAIN, TxPreferencesDialog.getFontSizeAsInt()));
		freeChart.setBackgroundPaint(Color.white);
		// Subtitle 0 is the legend created by the legend=true argument to createXYLineChart; it is
		// moved to the right edge with small side margins.
		LegendTitle legend = (LegendTitle) freeChart.getSubtitle(0);
		legend.setPosition(RectangleEdge.RIGHT);
		legend.setMargin(new RectangleInsets(UnitType.ABSOLUTE, 0, 4, 0, 4));
		((XYPlot) freeChart.getPlot()).setOutlineStroke(null);
		((XYPlot) freeChart.getPlot()).setBackgroundPaint(Color.white);
		((XYPlot) freeChart.getPlot()).setRangeGridlinePaint(Color.GRAY);
		((XYPlot) freeChart.getPlot()).setDomainGridlinePaint(Color.GRAY);
		((XYPlot) freeChart.getPlot()).getDomainAxis().setAxisLinePaint(Color.black);
		((XYPlot) freeChart.getPlot()).getDomainAxis().setTickLabelPaint(Color.black);
		((XYPlot) freeChart.getPlot()).getDomainAxis().setLabel("k");
		((XYPlot) freeChart.getPlot()).getRangeAxis().setAxisLinePaint(Color.black);
		((XYPlot) freeChart.getPlot()).getRangeAxis().setTickLabelPaint(Color.black);
		((XYPlot) freeChart.getPlot()).getRangeAxis().setLabel("E[H]");

		// Colour, shape and fill are decided per series index each time the chart is drawn, so
		// they follow whatever smearing and the index maps hold at that moment, not when the
		// series was added.
		XYLineAndShapeRenderer renderer = new DefaultXYItemRenderer() {

			private Stroke stroke = new BasicStroke(2.0f);

			@Override
			public Stroke getSeriesStroke(int series) {

				return stroke;
			}

			@Override
			public Paint getSeriesPaint(int series) {

				if (smearing) {

					if (fermiSeries.contains(series)) {

						return Color.MAGENTA;
					} else {

						return Color.gray;
					}
				} else {

					// Without smearing, Fermi lines are black, beta bands are orange if occupied
					// and green if not, and other bands are red if occupied and blue if not; the
					// beta check comes first, so it overrides the plain occupied colours.
					if (fermiSeries.contains(series)) {

						return Color.black;
					}
					if (betaShellSeries.get(series)) {

						if (occupiedSeries.get(series)) {

							return Color.orange;
						} else {

							return Color.green;
						}
					}
					if (occupiedSeries.get(series)) {

						return Color.red;
					} else {

						return Color.blue;
					}

				}
			}

			@Override
			public Shape getSeriesShape(int series) {

				return shape;
			}

			@Override
			public boolean getItemShapeFilled(int series, int item) {

				if (smearing) {

					return false;
				}

				// Only occupied band series get filled point markers; Fermi lines and smeared
				// plots show hollow ones.
				if (fermiSeries.contains(series)) {

					return false;
				}

				if (occupiedSeries.get(series)) {

					return true;
				} else {
					return false;
				}
			}
		};

		((XYPlot) freeChart.getPlot()).setRenderer(renderer);
		renderer.setUseFillPaint(false);
		renderer.setDrawOutlines(true);
		renderer.setUseFillPaint(false);
		chartPanel = new ChartPanel(freeChart);
		chartPanel.setLayout(new GridBagLayout());
 
		cgraphToolbar = new CGraphToolbar(freeChart, chartPanel, this);
		// The toolbar takes the top row with no vertical weight, and the chart below it takes all
		// spare space in both directions.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weighty = 0d;
		gbc.weightx = 1d;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(cgraphToolbar, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1d;
		gbc.weighty = 1d;
		this.add(chartPanel, gbc);

	}

	public boolean isSmearing() {

		return smearing;
	}

	public void setSmearing(boolean smearing) {

		this.smearing = smearing;
	}

	public void setLegendVisible(boolean visible) {

		freeChart.getLegend().setVisible(visible);
	}

	public void setTitle(String title) {

		freeChart.setTitle(title);
	}

	/**
	 * Adds one series per call. With fermi false it adds the band energies under orbitalName. With
	 * fermi true it adds a flat line at getFermi() over the same x values, named "fermi". The
	 * recorded index is the series count before adding, which is the new series' position.
	 */
	public void addOrbitalGraph(OrbitalPlot orbitalPlot, String orbitalName, boolean occupied, boolean betaShell, boolean fermi) {

		if (fermi) {

			fermiSeries.add(xySeriesCollection.getSeriesCount());

			double[] fermis = new double[orbitalPlot.getyVal().length];

			for (int i = 0; i < orbitalPlot.getyVal().length; i++) {

				fermis[i] = orbitalPlot.getFermi();
			}

			addPoints(orbitalPlot.getxVal(), fermis, "fermi", cgraphToolbar.isEvSelected());

		} else {

			occupiedSeries.put(xySeriesCollection.getSeriesCount(), occupied);
			betaShellSeries.put(xySeriesCollection.getSeriesCount(), betaShell);
			addPoints(orbitalPlot.getxVal(), orbitalPlot.getyVal(), orbitalName, cgraphToolbar.isEvSelected());
		}
		// A vertical marker is placed at the first x value on every call, so repeated calls stack
		// markers at the same k position.
		ValueMarker marker = new ValueMarker(orbitalPlot.getxVal()[0]);
		marker.setPaint(Color.black);
		XYPlot plot = (XYPlot) freeChart.getPlot();
		plot.addDomainMarker(marker);

		// Segment boundaries are drawn only for the first series added. Each ranges entry is a
		// point count, so with ranges {10, 15} the markers land at xVal[9] and then xVal[24], the
		// last point of each segment.
		int rangeCounter = 0;
		if (xySeriesCollection.getSeriesCount() == 1) {
			for (int i = 0; i < orbitalPlot.getRanges().length; i++) {

				marker = new ValueMarker(orbitalPlot.getxVal()[rangeCounter + orbitalPlot.getRanges()[i] - 1]);
				marker.setPaint(Color.black);
				plot.addDomainMarker(marker);
				rangeCounter = rangeCounter + orbitalPlot.getRanges()[i];

			}
			// When the first series has more than 100 points, the shared marker shrinks to a
			// 2-unit circle.
			if (orbitalPlot.getxVal().length > 100) {

				shape = new Ellipse2D.Double(-1, -1, 2, 2);

			} else if (orbitalPlot.getxVal().length > 100) {

				shape = new Ellipse2D.Double(-2, -2, 3, 3);
			}
		}
	}

	public ArrayList<OrbitalPlot> getOrbitalPlots() {

		return orbitalPlots;
	}

	public void setOrbitalPlots(ArrayList<OrbitalPlot> orbitalPlots) {

		this.orbitalPlots = orbitalPlots;
	}

	/**
	 * Method for clearing the chartPanel
	 */
	public void clear() {

		if (chartPanel != null) {

			xySeriesCollection.removeAllSeries();
		}

	}

	/**
	 * adds points to the plot
	 *
	 * @param xVal points x values
	 * @param yVal points y values
	 * @param prop property of the series
	 * @param UnitEV whether the y values are converted from Hartree to eV
	 */
	public void addPoints(double[] xVal, double[] yVal, String prop, boolean UnitEV) {

		// Autosort is off, so points keep their array order; yVal must be at least as long as
		// xVal.
		XYSeries xySeries = new XYSeries(prop, false);
		// Converting at add time when eV is active keeps new series in the same unit as those
		// already rescaled by actionPerformed.
		if (UnitEV){
			
			for (int i = 0; i < xVal.length; i++) {

				xySeries.add(xVal[i], yVal[i]*HARTREE_TO_EV);
				
			}
			
		} else {

			for (int i = 0; i < xVal.length; i++) {

				xySeries.add(xVal[i], yVal[i]);
			}			
		}

		xySeriesCollection.addSeries(xySeries);
		chartPanel.repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Only combo-box events switch units; events from other sources are ignored.
		if (e.getSource() instanceof CbComboBox) {

			// The series are rescaled in place, and only when the axis label shows the other
			// unit, so the eV factor is never applied twice.
			if (resBCbasics.getString("UNIT_EV").equals(((CbComboBox)e.getSource()).getSelectedItem())) {
	
				if (!"E[eV]".equals(((XYPlot) freeChart.getPlot()).getRangeAxis().getLabel())) {
	
					rescaleSeries(HARTREE_TO_EV);
				}
				((XYPlot) freeChart.getPlot()).getRangeAxis().setLabel("E[eV]");
			} else {
	
				if (!"E[H]".equals(((XYPlot) freeChart.getPlot()).getRangeAxis().getLabel())) {
	
					rescaleSeries(1d / HARTREE_TO_EV);
				}
				((XYPlot) freeChart.getPlot()).getRangeAxis().setLabel("E[H]");
			}
		}
	}	

	/**
	 * Multiplies every y value of every series by factor, including the Fermi lines. For example,
	 * a factor of 1/27.211385 turns 13.6056925 eV back into 0.5 H.
	 */
	private void rescaleSeries(double factor) {

		for (int s = 0; s < xySeriesCollection.getSeriesCount(); s++) {

			XYSeries series = xySeriesCollection.getSeries(s);
			for (int i = 0; i < series.getItemCount(); i++) {

				series.updateByIndex(i, series.getY(i).doubleValue() * factor);
			}
		}
	}
}
