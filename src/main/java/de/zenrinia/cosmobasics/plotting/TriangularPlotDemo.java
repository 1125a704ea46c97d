/*
 * Builds four named point series, draws them in a TriangularXYPlot labelled api, solvent and
 * coformer, and shows the chart in a window.
 */
package de.zenrinia.cosmobasics.plotting;

import java.awt.Font;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.DefaultXYDataset;

public class TriangularPlotDemo {

	public static void main(String[] args) {

		DefaultXYDataset dataset2 = new DefaultXYDataset();
		
		dataset2=getFullDataset();

		
		DefaultXYDataset dataset1 = new DefaultXYDataset();
		
		// Each series is a double[2][n] array: row 0 holds x values and row 1 holds y values, with
		// equal lengths. For red, the prints below give Grid n:2 and Grid m:12.
		double[][] grid = new double[][] {
				{0,0.05, 0, 0.1, 0, 0.1, 0.05, 0.8, 0.8, 0.8, 0.8, 0.8},
				{1,0.95, 0.95, 0.9, 0.9, 0.85, 0.85, 0, 0.05, 0.1, 0.15, 0.2}
				
				};
		System.err.println("Grid n:"+grid.length);
		System.err.println("Grid m:"+grid[0].length);
		dataset1.addSeries("red", grid);
		dataset1.addSeries("blue", new double[][]{{0.15,0,0.85,0.85,0.85,0.85},{0.85,0.85,0,0.05,0.1,0.15}});
		dataset1.addSeries("green", new double[][]{{0.05,1,0.9,0.9,0.9,0.95,0.95},{0.9,0,0.1,0,0.05,0,0.05}});
		dataset1.addSeries("yellow", new double[][]{{0.15,0.1,0.05,0.15,0.1,0.15},{0.8,0.8,0.8,0.75,0.75,0.7}});

		XYPlot plot = new TriangularXYPlot("api", "solvent", "coformer");
		plot.setDataset(0, dataset1);
		
		// The final true creates a legend, which lists the names red, blue, green and yellow.
		JFreeChart chart = new JFreeChart("Ternary Phase Diagram Test", new Font("Arial", Font.ITALIC, 18), plot, true);
		System.out.println("chart.getXYPlot().isRangeZoomable(): "+chart.getXYPlot().isRangeZoomable());

        JFrame frame = new JFrame("XY Plot");
        ChartPanel cPanel = new ChartPanel(chart);
        // Zooming is turned off in both directions on the panel, so mouse drags do not change the
        // shown ranges.
        cPanel.setDomainZoomable(false);
        cPanel.setRangeZoomable(false);
        frame.getContentPane().add(cPanel);
        // Closing the window ends the whole program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
	}
	
	private static DefaultXYDataset getFullDataset(){
		DefaultXYDataset datasetFull = new DefaultXYDataset();
		double[][] grid_red = new double[][] {{0,0.05, 0, 0.1, 0, 0.1, 0.05, 0.8, 0.8, 0.8, 0.8, 0.8},
			{ 1,0.95, 0.95, 0.9, 0.9, 0.85, 0.85, 0.0, 0.05, 0.1, 0.15, 0.2}};
		return datasetFull;
	}
}
