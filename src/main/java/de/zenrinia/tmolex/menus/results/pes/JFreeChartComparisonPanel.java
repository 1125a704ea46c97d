/*
 * Shows the per-point energies of the active scan job in a table and, for a one-dimensional scan,
 * plots them as a line chart next to it. The constructor builds the layout once and calls draw.
 * Each draw rebuilds the table model and table from the active job and then refills the chart
 * through addScanGraph and addPoints. addScanGraph reads x and y straight from columns 2 and 3 of
 * the current table model, so that model must exist before it runs; unit changes and model UPDATE
 * events both rerun it. Registered PanelListeners can be notified of content changes through
 * firePanelChanged.
 */
package de.zenrinia.tmolex.menus.results.pes;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.util.ExcelFile;
import de.zenrinia.cosmobasics.util.ExcelFileListe;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.ORGui.CGraphToolbar;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORGui.NumericTableRenderer;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.results.ContinueJobPanel;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.ExternalScanJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.util.UnitType;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel showing the energy table of a scan job and, for one-dimensional scans,
 * the energy as a graph.
 */
public class JFreeChartComparisonPanel extends TmolexPanel implements ActionListener, TableModelListener {

    /**
     * The tabelpanel
     */
    private JTable energytable;
    /**
     * The scrollpane for energytable
     */
    private javax.swing.JScrollPane spEnergy;
    /**
     * User specific GridBagConstraints
     */
    private final CbGbConstraints gbc;
    /**
     * TableModel for energetable
     */
    private EnergyTableModel energyTableModel;
    /**
     * The main panel
     */
    private CbPanel pAll;
    /**
     * A Panel asking to continue the job
     */
    private ContinuePanel cpContinue;
    /**
     * ComboBox determining the unit
     */
    private CbComboBox cbUnits;
    /**
     * Button for opening the movie view
     */
    private CbButton btnOpenScanMovie;
    /**
     * Button for saving the table as Excel file
     */
    private CbButton btnSaveAsExcel;
    /**
     * ArrayList of all listeners who want to get a "PanelEvent"
     */
    private final ArrayList<PanelListener> panelChangeListener;
    
    /**
     * Holds the plotted series. draw, actionPerformed and tableChanged empty it before
     * addScanGraph adds the scan series again, so these paths show one series at a time.
     */
    private final XYSeriesCollection xySeriesCollection;
    /**
     * Line chart built once in init over xySeriesCollection; addPoints later sets both of its axis
     * ranges by hand instead of leaving them to auto-ranging.
     */
    private JFreeChart freeChart;
    private ChartPanel chartPanel;
    
    /**
     * Toolbar bound to the chart and its panel; draw shows and hides it together with chartPanel.
     */
    private CGraphToolbar cgraphToolbar;
    /**
     * Header renderer of the first table built by draw, stored before the custom header renderers
     * are installed. TableHeaderRenderer delegates to it, so it must be set before any header is
     * painted.
     */
    private TableCellRenderer tableCellRenderer;
    /**
     * Offers to continue the job; draw shows it only for a started job that was stopped, or for a
     * job that did not converge.
     */
    private ContinueJobPanel pContinueJob;

    /**
     * Constructor
     *
     * @param projectList The projectList
     */
    public JFreeChartComparisonPanel(ProjectList projectList) {
        super(projectList);
        gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        setName(GuiParameter.TAB_SCAN_JOB_RESULT);
        // Created before init because init hands it to the chart factory, and the draw call at the
        // end of init may already fill it.
        xySeriesCollection = new XYSeriesCollection();
        // init ends by calling draw, so the active project and its job list must already be
        // reachable here. The listener list is only created afterwards, so nothing reached from
        // init may fire panel events.
        init();
        panelChangeListener = new ArrayList<PanelListener>();
    }

    /**
     * Initializes the gui
     */
    private void init() {
        // Two-level layout: pAll holds the controls, table and chart, and the continue panels are
        // stacked below it in rows 1 and 2.
        this.setLayout(new GridBagLayout());
        cpContinue = new ContinuePanel(projectList, 9);
        pAll = new CbPanel(new GridBagLayout(), "");
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        // Top row of pAll: unit label, unit box, movie button and Excel button in columns 0 to 3,
        // anchored top left and not stretched.
        pAll.add(new CbLabel(resBTmoleX.getString("LAB_UNIT")), gbc);
        gbc.gridx = 1;
        cbUnits = new CbComboBox(EnergyTableModel.UNITS);
        cbUnits.addActionListener(this);
        pAll.add(cbUnits, gbc);
        gbc.gridx = 2;
        btnOpenScanMovie = new CbButton(resBTmoleX.getString("BTN_OPEN_SCAN_MOVIE"));
        btnOpenScanMovie.addActionListener(this);
        pAll.add(btnOpenScanMovie, gbc);
        gbc.gridx = 3;
        btnSaveAsExcel = new CbButton(resBTmoleX.getString("MI_SAVE_AS_EXCEL"));
        btnSaveAsExcel.addActionListener(this);
        pAll.add(btnSaveAsExcel, gbc);

        // From here on, components fill their cells with a 2 pixel gap on each side.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 2, 2, 2);

        // table on left side in second line
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.weightx = 0.3;
        gbc.weighty = 1;
        // The table scroll pane spans the four control columns below them and takes 30 percent of
        // the extra width.
        gbc.gridwidth = 4;
        spEnergy = new javax.swing.JScrollPane();
        pAll.add(spEnergy, gbc);

        // add chart
        freeChart = ChartFactory.createXYLineChart(null, null, null, xySeriesCollection, PlotOrientation.VERTICAL, true, false, false);

        // The chart is made with a legend but without tooltips or URLs. The title is set to an
        // empty string so that a title object exists whose font, the user font size plus 6, can be
        // set.
        freeChart.setTitle("");
        freeChart.getTitle().setFont(new Font("SansSerif", Font.BOLD, TxPreferencesDialog.getFontSizeAsInt() + 6));

        freeChart.getLegend().setItemFont(new java.awt.Font("Serif", Font.PLAIN, 12));

        freeChart.setBackgroundPaint(Color.white);

        // The legend is the chart's first subtitle, which the factory creates because a legend was
        // requested. It is moved to the right edge with 4 units of absolute margin on the left and
        // right.
        org.jfree.chart.title.LegendTitle legend = (org.jfree.chart.title.LegendTitle) freeChart.getSubtitle(0);
        legend.setPosition(RectangleEdge.RIGHT);
        legend.setMargin(new RectangleInsets(UnitType.ABSOLUTE, 0.0, 4.0, 0.0, 4.0));

        ((XYPlot) (freeChart.getPlot())).setOutlineStroke(null);  //no outline
        ((XYPlot) (freeChart.getPlot())).setBackgroundPaint(Color.white);
        ((XYPlot) (freeChart.getPlot())).setRangeGridlinePaint(Color.lightGray);


       ((XYPlot) freeChart.getPlot()).getDomainAxis().setAxisLinePaint(Color.black);
       ((XYPlot) freeChart.getPlot()).getDomainAxis().setTickLabelPaint(Color.black);
       ((XYPlot) freeChart.getPlot()).getRangeAxis().setAxisLinePaint(Color.black);
       ((XYPlot) freeChart.getPlot()).getRangeAxis().setTickLabelPaint(Color.black);


        // not converged points are drawn unfilled in blue without connecting line
        XYLineAndShapeRenderer renderer = new org.jfree.chart.renderer.xy.DefaultXYItemRenderer() {

            // Each override looks up the item index in notConvergedIndices and ignores the series
            // index, so the marking applies to every series. The list is read at paint time, so
            // the marks follow the last addScanGraph call.
            @Override
            public boolean getItemShapeFilled(int series, int item) {
                if (notConvergedIndices.contains(item)) {
                    return false;
                } else {
                    return true;
                }
            }

            // Returning false hides the line segment that ends at this item, the one drawn from
            // the previous point. A not-converged point is thus not joined from its predecessor,
            // while the segment leaving it toward the next point is still drawn.
            @Override
            public boolean getItemLineVisible(int series, int item) {
                if (notConvergedIndices.contains(item)) {
                    return false;
                } else {
                    return true;
                }
            }

            // Here row is the series and column the item. With notConvergedIndices holding 3, the
            // fourth point is painted blue and all others red.
            public Paint getItemPaint(int row, int column) {
                if (notConvergedIndices.contains(column)) {
                    return Color.blue;
                } else {
                    return Color.red;
                }
            }
        };


        // Shapes are drawn for every item with outlines, so an unfilled not-converged point still
        // shows as a blue outline. Stroke and shape are set for series 0, the only series
        // addScanGraph adds.
        renderer.setDefaultShapesVisible(true);
        renderer.setDrawOutlines(true);
        renderer.setSeriesStroke(0, new BasicStroke(1.0f));
        renderer.setSeriesOutlineStroke(0, new BasicStroke(1.0f));
        renderer.setSeriesShape(0, XYLineAndShapeRenderer.DEFAULT_SHAPE);
        ((XYPlot) freeChart.getPlot()).setRenderer(renderer);

        // The chart sits in column 4, right of the table. It spans rows 1 and 2 and takes 70
        // percent of the extra width.
        chartPanel = new ChartPanel(freeChart);
        gbc.gridx = 4;
        gbc.gridy = 1;
        gbc.weightx = 0.7;
        gbc.gridheight = 2;
        gbc.gridwidth = 1;
        pAll.add(chartPanel, gbc);

        // The graph toolbar sits above the chart in row 0. It stretches only horizontally and gets
        // no extra height.
        cgraphToolbar = new CGraphToolbar(freeChart, chartPanel);
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pAll.add(cgraphToolbar, gbc);

        // Weights and fill are reset so that pAll fills the whole panel when added to it below.
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        // Add Main Panel (pAll) to the framework
        gbc.gridx = 0;
        gbc.gridy = 0;
        this.add(pAll, gbc);

        // Hidden at first; draw decides its visibility from the job status.
        pContinueJob = new ContinueJobPanel(projectList, false);
        pContinueJob.setVisible(false);
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.setGBCweightxyf(1, 0, GridBagConstraints.HORIZONTAL);
        this.add(pContinueJob, gbc);

        // add cpContinue
        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.setGBCweightxyf(1, 0, GridBagConstraints.HORIZONTAL);
        this.add(cpContinue, gbc);
        draw();
    }

    /**
     * Set all Informations in the GUI
     */
    @Override
    public void draw() {
        // Only scan jobs get a table. For any other active job, the table, the continue panel and
        // the chart data are cleared, and the chart panel keeps its current visibility.
        if (!(projectList.getActProject().getJobList().getActJob() instanceof ScanJob)
                && !(projectList.getActProject().getJobList().getActJob() instanceof ExternalScanJob)) {
            spEnergy.setVisible(false);
            pContinueJob.setVisible(false);
            xySeriesCollection.removeAllSeries();
        } else {
            // Each call builds a new model and a new JTable instead of updating the old ones. This
            // panel registers on the new model, so its UPDATE events redraw the graph through
            // tableChanged.
            if (((ScanJob) projectList.getActProject().getJobList().getActJob()).countJobs() > 0) {
                energyTableModel = new EnergyTableModel((ScanJob) projectList.getActProject().getJobList().getActJob());
                energyTableModel.addTableModelListener(this);
                energytable = new JTable(energyTableModel);

                // Captured once, from the first table, before any of its columns receive
                // TableHeaderRenderer. The delegate therefore stays the table's default header
                // renderer and never points back to a custom one.
                if (tableCellRenderer == null) {
                    tableCellRenderer = energytable.getTableHeader().getDefaultRenderer();
                }

                energytable.getColumnModel().getColumn(0).setPreferredWidth(80);
                // Every header gets the centering renderer. Columns from index 2 on hold numbers
                // and get NumericTableRenderer; columns 0 and 1 keep the default cell renderer.
                TableColumn[] columns = new TableColumn[energyTableModel.getColumnCount()];
                for (int i = 0; i < energytable.getColumnModel().getColumnCount(); i++) {
                    columns[i] = energytable.getColumnModel().getColumn(i);
                    columns[i].setHeaderRenderer(new TableHeaderRenderer());
                    if (i > 1) {
                        columns[i].setCellRenderer(new NumericTableRenderer(true));
                    }
                }

                //-- add graphic if we have 1-dim energy scan --
                if (energytable.getColumnModel().getColumnCount() == 4 && energytable.getRowCount() > 1) {
                    // Four columns with at least two rows count as a one-dimensional scan. Column
                    // 2 carries the scan coordinate and column 3 the energy read by addScanGraph.
                    // With a single row or any other column count, the chart and its toolbar are
                    // hidden.
                    energytable.getColumnModel().getColumn(1).setPreferredWidth(20);

                    xySeriesCollection.removeAllSeries();
                    addScanGraph((ScanJob) projectList.getActProject().getJobList().getActJob());
                    chartPanel.setVisible(true);
                    cgraphToolbar.setVisible(true);
                } else {
                    chartPanel.setVisible(false);
                    cgraphToolbar.setVisible(false);
                }

                energytable.getColumnModel().setColumnMargin(5);
                // Each time the table is rebuilt, the unit box is reset to its first entry.
                cbUnits.setSelectedIndex(0);
                spEnergy.setViewportView(energytable);
                spEnergy.setVisible(true);
            } else {
                // A scan without sub jobs shows neither a table nor any plotted points.
                spEnergy.setVisible(false);
                xySeriesCollection.removeAllSeries();
            }

            //-- continue panel is visible?
            if (projectList.getActProject().getJobList().getActJob().getStartTime() != 0
                    && projectList.getActProject().getJobList().getActJob().getStatus() == LocalRunnable.STOPPED) {
                // A job that was started (start time not 0) and then stopped, or one that ended
                // not converged, can be continued, so the continue panel is shown; in all other
                // cases it is hidden.
                pContinueJob.setVisible(true);
            } else if (projectList.getActProject().getJobList().getActJob().getStatus() == LocalRunnable.NOTCONVERGED) {
                pContinueJob.setVisible(true);
            } else {
                pContinueJob.setVisible(false);
            }
        }

        // Draw the continueJobPanel
        pContinueJob.draw();
        // pContinueJob.draw runs whether or not that panel is visible. revalidate then lays out
        // the newly set scroll pane content.
        revalidate();
        repaint();
    }
    /**
     * Item indices of scan points whose sub job did not converge. addScanGraph fills it and the
     * chart renderer reads it while painting. As a field initializer it runs before the
     * constructor body calls init, so the renderer can rely on it from the first paint.
     */
    private final ArrayList<Integer> notConvergedIndices = new ArrayList<Integer>();

    /**
     * Add a scanGraph to the final Energyselection.
     *
     * @param scanJob The scanjob to add the graph for
     */
    public void addScanGraph(ScanJob scanJob) {
        int countConvergedJobs = scanJob.countConvergedJobs();
        int notConvergedJos = scanJob.countJobs() - countConvergedJobs;
        double[] yVal = new double[scanJob.countJobs()];
        double[] xVal = new double[scanJob.countJobs()];
        // Cleared on every run, so marks from an earlier job or an earlier unit choice do not
        // remain.
        notConvergedIndices.clear();

        double[] yValNotConverged = new double[notConvergedJos];
        double[] xValNotConverged = new double[notConvergedJos];
        
        double firstStep = 0.0, laststep = 0.0; //Used to correct the x value of the last point
        for (int i = 0; i < scanJob.countJobs() ; i++) {
            // x and y come from columns 2 and 3 of the table model as Doubles, in the unit
            // currently set on the model. The loop assumes one table row per sub job, in job list
            // order.
            xVal[i] = ((Double) energyTableModel.getValueAt(i, 2));
            yVal[i] = ((Double) energyTableModel.getValueAt(i, 3));

            // A geometry job counts as not converged when getConverged is false; any other job
            // when getMosConverged is false.
            if ((scanJob.getJobList().getJob(i).getJobType().isGeo() && !scanJob.getJobList().getJob(i).getConverged())
                    || (!scanJob.getJobList().getJob(i).getJobType().isGeo() && !scanJob.getJobList().getJob(i).getMosConverged())) {
                notConvergedIndices.add(i);
            }


            if (i == 1) { //i must not be 0
                firstStep = xVal[1] - xVal[0];
            }

            //If the last step differs strongly from the first step, the x value of the last point is corrected.
            if (i == scanJob.countJobs() - 1 && i > 0) {
                // Example: x = 0, 10, 20, 100 gives firstStep 10 and laststep 80. They differ by
                // 70, more than 2, so the last x becomes 20 + 10 = 30. Only the plotted array
                // changes; the table still shows 100. With two points laststep equals firstStep,
                // so nothing changes; with one point this check is skipped.
                laststep = xVal[i] - xVal[i - 1];
                if (Math.abs(laststep - firstStep) > 2) { //if the size of the steps differ, something went wrong.
                    xVal[i] = xVal[i - 1] + (firstStep);
                }
            }
        }



        // The series, and so its legend entry, is named after getStrInterne when that is set,
        // otherwise after the name of the job's working directory.
        if (scanJob.getStrInterne() != null) {
            addPoints(yVal, xVal, scanJob.getStrInterne());
        } else {
            addPoints(yVal, xVal, scanJob.getWorkingDirectory().getName());
        }
    }

    /**
     * Add Points and a line to the energy graph
     *
     * @param yVal array sized like xVal containing the y values
     * @param xVal array containing the x values
     * @param prop name of the series
     */
    public void addPoints(double[] yVal, double[] xVal, String prop) {
        // With autoSort off, points keep job order, so the line follows the scan path even when x
        // decreases. This constructor also allows duplicate x values.
        final XYSeries xySeries = new XYSeries(prop, false);
        for (int i = 0; i < xVal.length; i++) {
            xySeries.add(xVal[i], yVal[i]);
        }


        xySeriesCollection.addSeries(xySeries);
        // Repaints only when there are at least two points to connect.
        if (xVal.length > 1 && yVal.length > 1) {
            chartPanel.repaint();
        }
        // Only the first and last x set the domain axis, which fits a monotonic scan: x running
        // from 30 down to 10 gives the range 10 to 30. If both ends are equal, say 5, the range is
        // widened to 4 to 6 so it does not collapse.
        if (xVal.length > 1) {
            if (xVal[xVal.length - 1] == xVal[0]) {
                ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVal[0] - 1, xVal[0] + 1);
            } else if (xVal[0] < xVal[xVal.length - 1]) {
                ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVal[0], xVal[xVal.length - 1]);
            } else {
                ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVal[xVal.length - 1], xVal[0]);
            }
        }


        // getRangeBounds(true) spans the y values of all series. For flat data, a positive value
        // of 5 gives 4.5 to 5.5. A negative value of -5 gives -5.5 to -4.5, because adding 10
        // percent of a negative number moves outward. A value of 0 gives a range of zero width.
        if (xySeriesCollection.getRangeBounds(true) != null) {
            if (xySeriesCollection.getRangeBounds(true).getUpperBound() == xySeriesCollection.getRangeBounds(true).getLowerBound()) {
                if (xySeriesCollection.getRangeBounds(true).getUpperBound() > 0) {
                    freeChart.getXYPlot().getRangeAxis().setRange(new Range(xySeriesCollection.getRangeBounds(true).getLowerBound() - (0.1 * xySeriesCollection.getRangeBounds(true).getLowerBound()),
                            xySeriesCollection.getRangeBounds(true).getUpperBound() + (0.1 * xySeriesCollection.getRangeBounds(true).getUpperBound())));
                } else {
                    freeChart.getXYPlot().getRangeAxis().setRange(new Range(xySeriesCollection.getRangeBounds(true).getLowerBound() + (0.1 * xySeriesCollection.getRangeBounds(true).getLowerBound()),
                            xySeriesCollection.getRangeBounds(true).getUpperBound() - (0.1 * xySeriesCollection.getRangeBounds(true).getUpperBound())));
                }
            } else {
                // Otherwise 10 percent of the span is added on each side: y from 2 to 4 gives 1.8
                // to 4.2.
                freeChart.getXYPlot().getRangeAxis().setRange(new Range(
                        xySeriesCollection.getRangeBounds(true).getLowerBound() - 0.1 * ((xySeriesCollection.getRangeBounds(true).getUpperBound()) - (xySeriesCollection.getRangeBounds(true).getLowerBound())),
                        xySeriesCollection.getRangeBounds(true).getUpperBound() + 0.1 * ((xySeriesCollection.getRangeBounds(true).getUpperBound()) - (xySeriesCollection.getRangeBounds(true).getLowerBound()))));
            }
        } else {
            // Used when the collection reports no bounds. With at least two values, the min and
            // max of series 0 are used, widened by 1e-7 on each side only when their spread is
            // below 1e-7.
            double diff = 0;
            if (yVal.length > 1) {
                diff = xySeriesCollection.getSeries(0).getMaxY() - xySeriesCollection.getSeries(0).getMinY();
                double diffCorr = 0;
                if (diff < 1e-7) {
                    diffCorr = 1e-7;
                }
                ((XYPlot) freeChart.getPlot()).getRangeAxis().setRange(xySeriesCollection.getSeries(0).getMinY() - diffCorr, xySeriesCollection.getSeries(0).getMaxY() + diffCorr);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        // A unit change is applied only when a table model exists and the active job is a ScanJob.
        // The table is repainted in the new unit.
        if (ae.getSource() == cbUnits) {
            if (energyTableModel != null && projectList.getActProject().getJobList().getActJob() instanceof ScanJob) {
                energyTableModel.setUnit((String) cbUnits.getSelectedItem());
                energytable.repaint();
                // The graph is rebuilt only when the scan has fewer than two constraints. Because
                // addScanGraph reads from the model, the plotted values follow the new unit.
                if (((ScanJob) projectList.getActProject().getJobList().getActJob()).getNoConstraints() < 2) {
                    xySeriesCollection.removeAllSeries();
                    addScanGraph((ScanJob) projectList.getActProject().getJobList().getActJob());
                    chartPanel.setVisible(true);

                    revalidate();
                    repaint();
                }
            }
        } else if (ae.getSource() == btnOpenScanMovie) {
            try {
                // Any failure while opening the scan movie is logged as a warning and is not shown
                // to the user.
                COSMObuildBridge.getTmoleXEditor(projectList.getActProject().getJobList().getActJob(), null).showScanMovie();
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

            }
        } else if (ae.getSource() == this.btnSaveAsExcel) {
            // Writes energytable to an Excel file in the active job's working directory, titled by
            // the resource string. It needs a table already built by draw.
            ExcelFile excelFile = ExcelFileListe.getInstance().createFile(projectList.getActJob().getWorkingDirectory(), resBTmoleX.getString("LAB_TAB_SCAN_TABLE_ORIGINAL_DATA"), energytable);
            excelFile.save();
        }
    }

    @Override
    public void tableChanged(TableModelEvent tme) {
        // Only UPDATE events redraw the graph; row inserts and deletes from the model do not.
        if (tme.getType() == TableModelEvent.UPDATE) {
            if (((ScanJob) projectList.getActProject().getJobList().getActJob()).getNoConstraints() < 2) {
                xySeriesCollection.removeAllSeries();
                addScanGraph((ScanJob) projectList.getActProject().getJobList().getActJob());
                chartPanel.setVisible(true);

                revalidate();
                repaint();
            }
        }
    }

    /**
     * Adds a panelChangeListener. A panelChangeListener gets a PanelEvent
     * when the content is changed.
     *
     * @see PanelEvent
     * @param listener The new listener
     */
    public void addPanelChangeListener(PanelListener listener) {
        // Null and already registered listeners are ignored, so each listener gets each event
        // once.
        if ((listener != null) && !(panelChangeListener.contains(listener))) {
            panelChangeListener.add(listener);
        }
    }

    /**
     * Removes a panelChangeListener.
     *
     * @param listener The listener that will be removed from the list of
     * registered listeners.
     */
    public void removePanelChangeListener(PanelListener listener) {
        // Null is ignored; removing a listener that is not registered leaves the list unchanged.
        if (listener != null) {
            panelChangeListener.remove(listener);
        }
    }

    /**
     * This method will be called when the content of the panel has been
     * changed.
     *
     * @param evt a panelChangedEvent
     */
    public void firePanelChanged(PanelEvent evt) {
        PanelListener l;
        // Listeners are called in registration order. A listener must not add or remove listeners
        // while being notified, because the fail-fast ArrayList iterator would then throw
        // ConcurrentModificationException.
        for (Iterator<PanelListener> iter = panelChangeListener.iterator(); iter.hasNext();) {
            l = iter.next();
            l.panelChanged(evt);
        }
    }

    /**
     * This method will be called when the content of the panel has been
     * changed.
     *
     * @param source the source that triggered the event.
     * @param eventType The input should be something like
     * PanelEvent.TYPE_DIRTY_STATE or PanelEvent.TYPE_CLEAN_STATE
     */
    public synchronized void firePanelChanged(Object source, int eventType) {
        // Wraps source and type into a PanelEvent and passes it to the other overload, which
        // notifies every registered listener.
        PanelEvent e = new PanelEvent(source, eventType);
        firePanelChanged(e);
    }

    /**
     * Tables ListSelectionModel Listener
     */
    @Deprecated
    class MyListSelectionListener implements ListSelectionListener {

        public MyListSelectionListener() {
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
        }
    }

    /**
     * Header renderer centering the labels and enlarging headers that contain
     * a line break.
     */
    class TableHeaderRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1124L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object label, boolean isSelected, boolean hasFocus, int row, int column) {
            // Delegates to the stored default header renderer. It assumes that renderer returns a
            // JLabel and that every header value is a String.
            JLabel component = (JLabel) tableCellRenderer.getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);

            // An HTML header containing <br> spans two lines, so its height is set to 30 while it
            // keeps its preferred width.
            if (((String) label).indexOf("<br>") != -1) {
                component.setSize((int) component.getPreferredSize().getWidth(), 30);
            }

            component.setHorizontalAlignment(SwingConstants.CENTER);

            return component;
        }
    }
}
