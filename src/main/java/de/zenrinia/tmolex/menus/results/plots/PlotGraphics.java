/*
 * Wraps a JFreeChart XY line chart, with a toolbar above it, as a panel that shows one data series
 * at a time. The constructor builds the chart on a shared series collection and styles it white
 * with grey gridlines and a right-hand legend. addEnergyGraph numbers a list of values from 1 and
 * passes them to addPoints, which replaces the shown series and fits both axes to the new data;
 * setTitle, setLegendVisible and clear change the same chart afterwards.
 */
package de.zenrinia.tmolex.menus.results.plots;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.ORGui.CGraphToolbar;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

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

public class PlotGraphics extends CbPanel
{
    /**
     * XY Series collection
     */
    protected final XYSeriesCollection xySeriesCollection;
    /**
     * JFreeChart used
     */
    protected final JFreeChart freeChart;
    /**
     * Panel to hold the plot
     */
    protected final ChartPanel chartPanel;
    /**
     * Toolbar for JFreeChart
     */
    protected final CGraphToolbar cgraphToolbar;

    public PlotGraphics()
    {
        super();
        setLayout(new GridBagLayout());
        CbGbConstraints gbc = new CbGbConstraints();

        /*
         * Set up new JFreeChart
         */
        xySeriesCollection = new XYSeriesCollection();
        // Title and axis labels start null; the flags ask for a legend but no tooltips or URLs,
        // and the chart reads its data live from xySeriesCollection.
        freeChart = ChartFactory.createXYLineChart(null, null, null,
                xySeriesCollection, PlotOrientation.VERTICAL, true, false, false);
        freeChart.setTitle("");
        // The title font is four points larger than the preference font size used for legend
        // items.
        freeChart.getTitle().setFont(new Font("SansSerif", Font.BOLD, TxPreferencesDialog.getFontSizeAsInt() + 4));
        freeChart.getLegend().setItemFont(new Font("Serif", Font.PLAIN, TxPreferencesDialog.getFontSizeAsInt()));

        freeChart.setBackgroundPaint(Color.white);
        // Subtitle 0 is the legend created by the factory call above, moved to the right edge with
        // 4-unit left and right margins.
        LegendTitle legend = (LegendTitle) freeChart.getSubtitle(0);
        legend.setPosition(RectangleEdge.RIGHT);
        legend.setMargin(new RectangleInsets(UnitType.ABSOLUTE, 0, 4, 0, 4));

        ((XYPlot) freeChart.getPlot()).setOutlineStroke(null);
        ((XYPlot) freeChart.getPlot()).setBackgroundPaint(Color.white);
        ((XYPlot) freeChart.getPlot()).setRangeGridlinePaint(Color.GRAY);
        ((XYPlot) freeChart.getPlot()).setDomainGridlinePaint(Color.GRAY);
        ((XYPlot) freeChart.getPlot()).getDomainAxis().setAxisLinePaint(Color.black);
        ((XYPlot) freeChart.getPlot()).getDomainAxis().setTickLabelPaint(Color.black);
        ((XYPlot) freeChart.getPlot()).getRangeAxis().setAxisLinePaint(Color.black);
        ((XYPlot) freeChart.getPlot()).getRangeAxis().setTickLabelPaint(Color.black);

        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) ((XYPlot) freeChart.getPlot()).getRenderer();
        renderer.setDefaultShapesVisible(true);
        renderer.setDrawOutlines(false);
        renderer.setUseFillPaint(false);

        // These styles apply to series index 0 only, which is the single series addPoints keeps in
        // the collection.
        renderer.setSeriesStroke(0, new BasicStroke(1.0f));
        renderer.setSeriesOutlineStroke(0, new BasicStroke(1.0f));
        renderer.setSeriesShape(0, XYLineAndShapeRenderer.DEFAULT_SHAPE);

        /*
         * Embed the chart in a chart panel
         */
        chartPanel = new ChartPanel(freeChart);
        chartPanel.setLayout(new GridBagLayout());

        /*
         * Create a toolbar for the chart.
         */
        cgraphToolbar = new CGraphToolbar(freeChart, chartPanel);
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weighty = 0;
        gbc.weightx = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(cgraphToolbar, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        add(chartPanel, gbc);
    }

    /**
     * Make the legend visible/invisible.
     * @param visible
     */
    public void setLegendVisible(boolean visible)
    {
        freeChart.getLegend().setVisible(visible);
    }

    /**
     * @param title set the title of the plot
     */
    public void setTitle(String title)
    {
        freeChart.setTitle(title);
    }

    /**
     * @param energies list of energies
     * @param jobName name of the job
     */
    public void addEnergyGraph(List<Double> energies, String jobName)
    {
        // Example: energies [-76.4, -76.5, -76.5] become points (1, -76.4), (2, -76.5), (3,
        // -76.5), so x counts iterations from 1 and never hits the zero that addPoints skips.
        double[] yVal = new double[energies.size()];
        double[] xVal = new double[energies.size()];
        for (int i = 0; i < energies.size(); i++)
        {
            xVal[i] = i + 1;
            yVal[i] = energies.get(i);
        }
        addPoints(yVal, xVal, jobName);
    }

    /**
     * Removes the plots from the plotter
     */
    public void clear()
    {
        if (chartPanel != null)
        {
            xySeriesCollection.removeAllSeries();
        }
    }

    /**
     * Adds the points to the plot
     *
     * @param yVals
     * @param xVals
     * @param prop
     */
    public void addPoints(double yVals[], double xVals[], String prop)
    {
        // Clearing first means each call replaces the previous graph rather than adding a second
        // series.
        xySeriesCollection.removeAllSeries();
        // Passing false turns off sorting, so points stay in the order given.
        XYSeries xySeries = new XYSeries(prop, false);
        for (int i = 0; i < xVals.length; i++)
        {
            // Points whose x is exactly 0 are dropped; yVals needs at least as many entries as
            // xVals, since the loop indexes both by the x count.
            if (xVals[i] != 0)
            {
                xySeries.add(xVals[i], yVals[i]);
            }
        }
        xySeriesCollection.addSeries(xySeries);
        chartPanel.repaint();
        // With two or more x values the domain runs from the first to the last x, swapped when
        // they run downward, e.g. 1 to 3 for the example in addEnergyGraph; a single point leaves
        // the axis range as it was.
        if (xVals.length > 1)
        {
            if (xVals[0] < xVals[xVals.length - 1])
            {
                ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVals[0], xVals[xVals.length - 1]);
            } else
            {
                ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVals[xVals.length - 1], xVals[0]);
            }
        }
        if (yVals.length > 1)
        {
            // pad the range when all values are (nearly) identical
            double diff = xySeriesCollection.getSeries(0).getMaxY() - xySeriesCollection.getSeries(0).getMinY();
            double diffCorr = 0;
            // Example: three values of -76.5 give diff 0, so the axis spans -76.5000001 to
            // -76.4999999 instead of a zero-height range; values from -76.5 to -76.4 are used as
            // they are.
            if (diff < 1e-7)
            {
                diffCorr = 1e-7;
            }
            ((XYPlot) freeChart.getPlot()).getRangeAxis().setRange(
                    xySeriesCollection.getSeries(0).getMinY() - diffCorr,
                    xySeriesCollection.getSeries(0).getMaxY() + diffCorr);
        }
    }

}
