/*
 * Wraps a JFreeChart XY line chart in a panel that plots one data series at a time, such as
 * energies per step. The constructor builds the chart with a white background, a right-hand
 * legend, black axes and visible point shapes. addPoints replaces the single series and then sets
 * the domain and range axes so the data fills the plot with a margin. addEnergyGraph numbers a
 * list of values from 1 and passes them to addPoints, and clear empties the dataset.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;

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
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PlotGraphics extends CbPanel{

	/**
	 * Dataset drawn by freeChart; addPoints and clear change it in place, so the chart updates
	 * without being rebuilt.
	 */
	private XYSeriesCollection xySeriesCollection;
	protected JFreeChart freeChart;
	protected ChartPanel chartPanel;
		
	public PlotGraphics(){
		setLayout(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints();
		
		xySeriesCollection = new XYSeriesCollection();				
		freeChart = ChartFactory.createXYLineChart(null,
				  null,      // x-axis label
				  null,      // y-axis label
				  xySeriesCollection,             // data
				  PlotOrientation.VERTICAL,
				  true,          // create legend?
				  false,          // generate tooltips?
				  false          // generate URLs?
				 );
		
		// The factory got a null title, so the chart has none; setting an empty string creates a
		// TextTitle, which the next line needs in order to set its font.
		freeChart.setTitle("");		
		freeChart.getTitle().setFont(new Font("SansSerif", Font.BOLD, 16));
		freeChart.getLegend().setItemFont(new Font("Serif", Font.PLAIN, 12));
		freeChart.setBackgroundPaint(Color.white);
		
		// Subtitle 0 is the legend, because the factory was asked for one and no other subtitle
		// has been added yet.
		LegendTitle legend = (LegendTitle)freeChart.getSubtitle(0);
		legend.setPosition(RectangleEdge.RIGHT);
		legend.setMargin(new RectangleInsets(UnitType.ABSOLUTE, 0, 4, 0, 4));
		
		
		// get a reference to the plot for further customisation...
		((XYPlot)freeChart.getPlot()).setOutlineStroke(null);
		((XYPlot)freeChart.getPlot()).setBackgroundPaint(Color.white);
		((XYPlot)freeChart.getPlot()).setRangeGridlinePaint(Color.lightGray);
		((XYPlot)freeChart.getPlot()).getDomainAxis().setAxisLinePaint(Color.black);
		((XYPlot)freeChart.getPlot()).getDomainAxis().setTickLabelPaint(Color.black);
		((XYPlot)freeChart.getPlot()).getRangeAxis().setAxisLinePaint(Color.black);
		((XYPlot)freeChart.getPlot()).getRangeAxis().setTickLabelPaint(Color.black);
		
		XYLineAndShapeRenderer renderer
		  = (XYLineAndShapeRenderer)((XYPlot)freeChart.getPlot()).getRenderer();
		// Every point is marked by a filled shape without an outline; only series 0 gets the
		// explicit 1-pixel stroke and default shape, which is enough because addPoints keeps a
		// single series.
		renderer.setDefaultShapesVisible(true);
		renderer.setDrawOutlines(false);
		renderer.setUseFillPaint(false);
		renderer.setSeriesStroke(0, new BasicStroke(1.0f));
		renderer.setSeriesOutlineStroke(0, new BasicStroke(1.0f));
		renderer.setSeriesShape(0, XYLineAndShapeRenderer.DEFAULT_SHAPE);
		
		
		chartPanel = new ChartPanel(freeChart);
		chartPanel.setLayout(new GridBagLayout());
		
		// The first set of values is overwritten below; the chart ends up in row 1, filling both
		// directions with weight 1 so it takes all spare space.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weighty = 0;
		gbc.weightx = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		add(chartPanel, gbc);
		
	}
	
	public void setLegendVisible(boolean visible){
		freeChart.getLegend().setVisible(visible);
	}
	
	public void setTitle(String title){
		freeChart.setTitle(title);
	}
	
	public void addEnergyGraph(List<Double> energies, String jobName){
		double[] yVal = new double[energies.size()];
		double[] xVal = new double[energies.size()];
		for (int i = 0; i < energies.size(); i++){
			// x starts at 1 because addPoints skips points whose x is 0; for example, energies
			// [-5.2, -5.4] become points (1, -5.2) and (2, -5.4).
			xVal[i] = (i+1);
			yVal[i] = energies.get(i);
		}
		addPoints(yVal, xVal, jobName);
	}
	
	public void clear(){
		if (chartPanel != null){
			xySeriesCollection.removeAllSeries();
		}
	}
	
	public void addPoints(double[] yVal, double[] xVal, String prop){
		
		// Any earlier series is removed, so each call shows one series only.
		xySeriesCollection.removeAllSeries();
		// false turns off auto-sorting, so the points keep the order in which they are given.
		XYSeries xySeries = new XYSeries(prop, false);
		for (int i = 0; i < xVal.length; i++){
			// Points with x exactly 0 are left out; yVal must be at least as long as xVal.
			if (xVal[i] != 0){
				xySeries.add(xVal[i], yVal[i]);
			}
		}
		xySeriesCollection.addSeries(xySeries);
		chartPanel.repaint();
	    
		// The domain axis spans the first and last x values in whichever order is ascending, so
		// xVal [5, 4, 3, 2, 1] gives the range 1 to 5. With one value or none, the axis is left
		// unchanged.
		if (xVal.length > 1){
			if (xVal[0] < xVal[(xVal.length-1)]){
				((XYPlot)freeChart.getPlot()).getDomainAxis().setRange(xVal[0], xVal[(xVal.length-1)]);
			}
			else{
				((XYPlot)freeChart.getPlot()).getDomainAxis().setRange(xVal[(xVal.length-1)], xVal[0]);
			}
		}

		// If all y values are 0, the range becomes -0.1 to 0.1. With a nonzero spread, 10% of the
		// spread is added on each side, so y from -10 to -8 gives -10.2 to -7.8. If all values are
		// equal and nonzero, both ends move by 10% of that value: -5 gives -5.5 to -4.5, and 5
		// gives 4.5 to 5.5.
		if (xySeriesCollection.getRangeBounds(true) != null){
			
			if (xySeriesCollection.getRangeBounds(true).getUpperBound() == 0 && xySeriesCollection.getRangeBounds(true).getLowerBound() == 0){
				freeChart.getXYPlot().getRangeAxis().setRange(-0.1, 0.1);
			}
			else if ((xySeriesCollection.getRangeBounds(true).getUpperBound()-xySeriesCollection.getRangeBounds(true).getLowerBound()) != 0){
				freeChart.getXYPlot().getRangeAxis().setRange(new Range(xySeriesCollection.getRangeBounds(true).getLowerBound()-(0.1*(xySeriesCollection.getRangeBounds(true).getUpperBound()-xySeriesCollection.getRangeBounds(true).getLowerBound())), xySeriesCollection.getRangeBounds(true).getUpperBound()+(0.1*(xySeriesCollection.getRangeBounds(true).getUpperBound()-xySeriesCollection.getRangeBounds(true).getLowerBound()))));
			}
			else if (xySeriesCollection.getRangeBounds(true).getLowerBound() < 0){
				freeChart.getXYPlot().getRangeAxis().setRange(new Range(xySeriesCollection.getRangeBounds(true).getLowerBound()+(0.1*xySeriesCollection.getRangeBounds(true).getLowerBound()),xySeriesCollection.getRangeBounds(true).getUpperBound()-(0.1*xySeriesCollection.getRangeBounds(true).getUpperBound())));
			}
			else{
				freeChart.getXYPlot().getRangeAxis().setRange(new Range(xySeriesCollection.getRangeBounds(true).getLowerBound()-(0.1*xySeriesCollection.getRangeBounds(true).getLowerBound()),xySeriesCollection.getRangeBounds(true).getUpperBound()+(0.1*xySeriesCollection.getRangeBounds(true).getUpperBound())));
			}
		}
		else if (yVal.length > 1){
			double diff = xySeriesCollection.getSeries(0).getMaxY() - xySeriesCollection.getSeries(0).getMinY();
			double diffCorr = 0;
			if (diff < 1e-7) {
				diffCorr = 1e-7;
			}
			((XYPlot)freeChart.getPlot()).getRangeAxis().setRange(xySeriesCollection.getSeries(0).getMinY()-diffCorr, xySeriesCollection.getSeries(0).getMaxY()+diffCorr);
		}
	}
}
