/*
 * Wraps a JFreeChart XY line chart under its toolbar for plotting one energy series. Callers
 * clear() the series collection and then call addPoints, which adds the series and fits both axes
 * to it. The chart redraws from the shared XYSeriesCollection it was created with, so changes to
 * that collection show up without rebuilding the chart.
 */
package de.zenrinia.tmolex.menus.results.woelfling;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.ORGui.CGraphToolbar;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.util.UnitType;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class WoelflingPlot extends CbPanel {
  private XYSeriesCollection xySeriesCollection;
  private JFreeChart freeChart;
  private ChartPanel chartPanel;
  private int graphCount;
  private GridBagConstraints gbc = new CbGbConstraints();

  public WoelflingPlot() {
    setLayout(new GridBagLayout());
    xySeriesCollection = new XYSeriesCollection();
    // initChart must run before the toolbar is built, since it creates the chart and chart panel
    // the toolbar is handed.
    initChart();
    CGraphToolbar cgraphToolbar = new CGraphToolbar(freeChart, chartPanel);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 0.1;
    gbc.weighty = 0.0;

    gbc.fill = GridBagConstraints.HORIZONTAL;

    add(cgraphToolbar, gbc);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0.9;
    gbc.weighty = 0.8;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    add(chartPanel, gbc);

  }

  private void initChart() {

    // Title, axis labels, tooltips and URLs are off but the legend is on, so subtitle 0 read below
    // is that legend.
    freeChart = ChartFactory.createXYLineChart(null, null, null, xySeriesCollection,
        PlotOrientation.VERTICAL, true, false, false);
    freeChart.setTitle("");
    freeChart.getTitle()
        .setFont(new Font("SansSerif", Font.BOLD, TxPreferencesDialog.getFontSizeAsInt() + 6));
    freeChart.getLegend().setItemFont(new Font("Serif", Font.PLAIN, TxPreferencesDialog.getFontSizeAsInt()));
    freeChart.setBackgroundPaint(Color.white);

    LegendTitle legend = (LegendTitle) freeChart.getSubtitle(0);
    legend.setPosition(RectangleEdge.RIGHT);
    legend.setMargin(new RectangleInsets(UnitType.ABSOLUTE, 0.0, 4.0, 0.0, 4.0));

    ((XYPlot) freeChart.getPlot()).setOutlineStroke(null);
    ((XYPlot) freeChart.getPlot()).setBackgroundPaint(Color.white);
    ((XYPlot) freeChart.getPlot()).setRangeGridlinePaint(Color.lightGray);

    ((XYPlot) freeChart.getPlot()).getDomainAxis().setAxisLinePaint(Color.black);
    ((XYPlot) freeChart.getPlot()).getDomainAxis().setTickLabelPaint(Color.black);

    ((XYPlot) freeChart.getPlot()).getRangeAxis().setAxisLinePaint(Color.black);
    ((XYPlot) freeChart.getPlot()).getRangeAxis().setTickLabelPaint(Color.black);

    // For series 0 every point is drawn as a filled marker of the default shape, joined by a
    // one-pixel line.
    XYLineAndShapeRenderer renderer =
        (XYLineAndShapeRenderer) ((XYPlot) freeChart.getPlot()).getRenderer();
    renderer.setDefaultShapesVisible(true);
    renderer.setDrawOutlines(false);

    renderer.setUseFillPaint(false);
    renderer.setSeriesStroke(0, new BasicStroke(1f));

    renderer.setSeriesOutlineStroke(0, new BasicStroke(1f));
    renderer.setSeriesShape(0, XYLineAndShapeRenderer.DEFAULT_SHAPE);


    chartPanel = new ChartPanel(freeChart);
  }

  public void clear() {
    xySeriesCollection.removeAllSeries();
  }

  public void addPoints(double[] yVal, double[] xVal, String prop) {

    // Auto-sort is off, so points stay in the order given.
    XYSeries xySeries = new XYSeries(prop, false);
    for (int i = 0; i < xVal.length; i++) {
      // Points whose y is exactly 0.0 are left out of the series.
      if (yVal[i] != 0.0) {
        xySeries.add(xVal[i], yVal[i]);
      }
    }


    xySeriesCollection.addSeries(xySeries);


    if (xVal.length > 1 && yVal.length > 1) {
      chartPanel.repaint();
    }

    // The domain axis spans the first to the last x, in whichever order they come; with a single
    // point it is left unchanged.
    if (xVal.length > 1) {
      if (xVal[0] < xVal[xVal.length - 1]) {

        ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVal[0], xVal[xVal.length - 1]);
      } else {
        ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVal[xVal.length - 1], xVal[0]);
      }
    }
    // The range axis is fitted to series 0, which is the series just added when clear() ran
    // beforehand; energies from -2.5 to -1.0, for example, give exactly that span.
    if (yVal.length > 1
        && xySeriesCollection.getSeries(0).getMinY() < xySeriesCollection.getSeries(0).getMaxY()) {

      ((XYPlot) freeChart.getPlot()).getRangeAxis().setRange(
          xySeriesCollection.getSeries(0).getMinY(), xySeriesCollection.getSeries(0).getMaxY());
    } else if (yVal.length > 1) {
      // A flat series has no span of its own; the axis then pads it around its value.
      ((XYPlot) freeChart.getPlot()).getRangeAxis().setAutoRange(true);
    }
    graphCount++;

  }

}
