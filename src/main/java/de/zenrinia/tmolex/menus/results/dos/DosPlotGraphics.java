/*
 * Shows a density of states as a JFreeChart line chart, with a CGraphToolbar above it.
 * setDosToPlot keeps the DOS and builds one series per column after energy, in orbitalChar order,
 * with values left unconverted. actionPerformed is handed to the toolbar as listener. It rebuilds
 * the same series from the kept DOS when a combo box changes, converting to eV if the selection
 * matches UNIT_EV, and switches plot orientation when a radio button fires.
 */
package de.zenrinia.tmolex.menus.results.dos;

import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.tmolex.ORGui.CGraphToolbar;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class DosPlotGraphics extends CbPanel implements ActionListener {

	protected final XYSeriesCollection xySeriesCollection;
	protected final JFreeChart freeChart;
	protected final ChartPanel chartPanel;
	protected final CGraphToolbar cgraphToolbar;
	private XYLineAndShapeRenderer xyLineAndShapeRenderer;

	private DOS dosToPlot;

	/**
	 * This is the paint sequence of the drawing supplier, so the n-th series added gets the n-th
	 * colour. With the order of setDosToPlot, total is black, s dark red, p very dark green, and
	 * so on.
	 */
	static final Paint[] orbitalColors = { Color.BLACK, ChartColor.DARK_RED,
			ChartColor.VERY_DARK_GREEN, ChartColor.DARK_BLUE, new Color(55, 30, 0),
			ChartColor.DARK_MAGENTA, ChartColor.DARK_CYAN, ChartColor.DARK_GRAY };

	/**
	 * Der Konstruktor erzeugt den Chart samt Toolbar, alles weitere wird an die default
	 * Implementierung delegiert.
	 */
	public DosPlotGraphics() {
		// setzt den LayoutManager
		this.setLayout(new GridBagLayout());

		CbGbConstraints gbc = new CbGbConstraints();

		// Erzeugt die Series
		xySeriesCollection = new XYSeriesCollection();

		// Erzeugt den Chart
		freeChart = ChartFactory.createXYLineChart(null, null, null, xySeriesCollection,
				PlotOrientation.VERTICAL, true, false, false);
		// The chart was created without a title, so getTitle() on the next line would return null
		// unless an empty title is set first.
		freeChart.setTitle("");
		// The title is six points larger than the font size from the preferences.
		freeChart.getTitle().setFont(
				new Font("SansSerif", Font.BOLD, TxPreferencesDialog.getFontSizeAsInt() + 6));
		freeChart.setBackgroundPaint(Color.white);

		((XYPlot) freeChart.getPlot()).setOutlineStroke(null);
		((XYPlot) freeChart.getPlot()).setBackgroundPaint(Color.white);
		((XYPlot) freeChart.getPlot()).setDomainGridlinePaint(Color.lightGray);
		((XYPlot) freeChart.getPlot()).setRangeGridlinePaint(Color.lightGray);
		((XYPlot) freeChart.getPlot()).getDomainAxis().setAxisLinePaint(Color.black);
		((XYPlot) freeChart.getPlot()).getDomainAxis().setTickLabelPaint(Color.black);
		((XYPlot) freeChart.getPlot()).getRangeAxis().setAxisLinePaint(Color.black);
		((XYPlot) freeChart.getPlot()).getRangeAxis().setTickLabelPaint(Color.black);

		((XYPlot) freeChart.getPlot()).setDrawingSupplier(
				new DefaultDrawingSupplier(orbitalColors, DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,
						DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
						DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
						DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
						DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE), true);

		freeChart.getLegend().setVisible(true);
		((XYPlot) freeChart.getPlot()).getDomainAxis().setLabel(TmoleX.resBTmoleX.getString("LAB_ENERGY_EV"));
		((XYPlot) freeChart.getPlot()).getRangeAxis().setLabel(
				TmoleX.resBTmoleX.getString("LAB_DOS_ELECTRON_EV"));

		if (xyLineAndShapeRenderer == null)
			xyLineAndShapeRenderer = new XYLineAndShapeRenderer();

		xyLineAndShapeRenderer.setSeriesLinesVisible(0, Boolean.TRUE);
		xyLineAndShapeRenderer.setSeriesShapesVisible(0, Boolean.FALSE);

		((XYPlot) freeChart.getPlot()).setRenderer(1, xyLineAndShapeRenderer);

		// Erzeugt das ChartPanel
		chartPanel = new ChartPanel(freeChart);

		// Erzeugt die Toolbar
		cgraphToolbar = new CGraphToolbar(freeChart, chartPanel, this, this);

		// Layout des ChartPanels setzen
		chartPanel.setLayout(new GridBagLayout());

		// Toolbar zum Panel hinzufuegen
		gbc.gridy = 0;
		// The toolbar sits in row 0 with no vertical weight, so it keeps its height and only
		// stretches across.
		gbc.gridx = 0;
		gbc.weighty = 0;
		gbc.weightx = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(cgraphToolbar, gbc);

		// chartPanel zum Panel hinzufuegen
		gbc.gridx = 0;
		// The chart sits in row 1 and takes all the extra space in both directions.
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		this.add(chartPanel, gbc);

	}

	public void setLegendVisible(boolean b) {
		freeChart.getLegend().setVisible(b);
	}

	/**
	 * This only changes the text of the existing title, so the enlarged bold font from the
	 * constructor stays.
	 */
	public void setTitle(String title) {
		freeChart.setTitle(title);
	}

	/**
	 * Entleert den Graphen komplett.
	 */
	public void clear() {
		// Only the series collection is emptied. Chart settings, axis labels and the kept DOS stay
		// as they are.
		if (chartPanel != null) {
			xySeriesCollection.removeAllSeries();
		}
	}

	public void setDosToPlot(DOS dosToPlot) {
		this.dosToPlot = dosToPlot;
		clear();
		// The loop runs getSize()-1 times and pairs energy with orbitalChar[i+1]. For example, a
		// DOS with energy, total, s and p (size 4) gives the three series total, s and p. With an
		// empty DOS (size 0) the bound is -1 and no series is added.
		for (int i = 0; i < dosToPlot.getSize() - 1; i++) {
			addPoints(dosToPlot.getColumn(DOS.ENERGY), dosToPlot
					.getColumn(DOS.orbitalChar[i + 1]), DOS.orbitalChar[i + 1], false);
		}
		((XYPlot) freeChart.getPlot()).getDomainAxis().setLabel(
				TmoleX.resBTmoleX.getString("LAB_ENERGY_HARTREE"));
	}

	/**
	 * Fuegt dem Graphen neue Punkte hinzu.
	 * 
	 * @param xVal
	 *            double[]
	 * @param yVal
	 *            double[]
	 * @param prop
	 *            String (Property)
	 * @param UnitEV
	 *            ob die x-Werte mit dem Faktor 27.211385 multipliziert und die y-Werte durch ihn
	 *            geteilt werden
	 */
	public void addPoints(double[] xVal, double[] yVal, String prop, boolean UnitEV) {
		// autoSort is false, so points keep the array order and the curve is drawn in that order.
		XYSeries xySeries = new XYSeries(prop, false);

		if (UnitEV) {
			// Loops over xVal.length, so yVal must be at least as long. x values are multiplied
			// by 27.211385 and y values divided by it; an x of 0.5 becomes 13.6056925.
			for (int i = 0; i < xVal.length; i++) {
				xySeries.add(xVal[i] * 27.211385, yVal[i] / 27.211385);
			}
		} else {
			for (int i = 0; i < xVal.length; i++) {
				xySeries.add(xVal[i], yVal[i]);
			}
		}

		// The series gets the next index in the collection, which also picks its colour from
		// orbitalColors.
		xySeriesCollection.addSeries(xySeries);

		chartPanel.repaint();
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Any combo box source counts as a unit choice. Only a selection equal to the UNIT_EV
		// resource string gives eV, and every other item falls back to Hartree.
		if (e.getSource() instanceof CbComboBox) {
			if (resBCbasics.getString("UNIT_EV").equals(
					((CbComboBox) e.getSource()).getSelectedItem())) {
				// Clearing first keeps series from piling up on each switch. If no DOS has been
				// set yet, only the axis label changes.
				clear();
				if (dosToPlot != null) {
					for (int i = 0; i < dosToPlot.getSize() - 1; i++) {
						addPoints(dosToPlot.getColumn(DOS.ENERGY), dosToPlot
								.getColumn(DOS.orbitalChar[i + 1]), DOS.orbitalChar[i + 1], true);
					}
				}
				((XYPlot) freeChart.getPlot()).getDomainAxis().setLabel(
						TmoleX.resBTmoleX.getString("LAB_ENERGY_EV"));
			} else {
				clear();
				if (dosToPlot != null) {
					for (int i = 0; i < dosToPlot.getSize() - 1; i++) {
						addPoints(dosToPlot.getColumn(DOS.ENERGY), dosToPlot
								.getColumn(DOS.orbitalChar[i + 1]), DOS.orbitalChar[i + 1], false);
					}
				}
				((XYPlot) freeChart.getPlot()).getDomainAxis().setLabel(
						TmoleX.resBTmoleX.getString("LAB_ENERGY_HARTREE"));
			}
		} else if (e.getSource() instanceof CbRadioButton) {
			// Radio buttons are told apart by their text. Any text other than RB_HORIZONTAL sets
			// vertical orientation.
			if (TmoleX.resBTmoleX.getString("RB_HORIZONTAL").equals(
					((CbRadioButton) e.getSource()).getText())) {
				((XYPlot) freeChart.getPlot()).setOrientation(PlotOrientation.HORIZONTAL);
			} else
				((XYPlot) freeChart.getPlot()).setOrientation(PlotOrientation.VERTICAL);
		}
	}
}
