/*
 * Builds a Swing panel that plots a frequency list with JFreeChart as a stick spectrum, a
 * broadened spectrum, or both, next to text fields and toggles for broadening width, frequency
 * window, shift, sampling points, Raman mode, unit and stick width. Edits in those controls reach
 * actionPerformed, insertUpdate, removeUpdate or keyReleased, which clear both series collections
 * and call addScanGraph. addScanGraph reads every field, fills the calculated frequency list with
 * Gaussian or Lorentzian sums over the input peaks, and passes the arrays to addPoints, which
 * builds an XYSeries and sets both axis ranges. The doActions flag blocks redraws while the code
 * writes into its own fields. The firstOpen flag lets one addScanGraph pass widen the window until
 * the curve has decayed at both ends.
 */
package de.zenrinia.tmolex.menus.results.frequencies;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.ORGui.CGraphToolbar;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.RectangularShape;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel with the all functionality from XY-line chart. It contains settings to
 * set some graphics specific settings like standard deviation, min and max
 * frequencies, raman ,.... It contains also all used char-components.
 */
public class JFreeChartFrequencyGraphics extends CbPanel implements ActionListener, DocumentListener, KeyListener {

    /**
     * Every label, default field text and tooltip in this panel is looked up in this shared
     * bundle, so a missing key throws MissingResourceException while the panel is being built.
     */
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

    private CbLabel lblUnit;
    private CbTextField tfStdDeviation;
    /**
     * The three Begin strings are captured at the end of init, after the first draw, so they hold
     * the window as it was possibly widened by that draw.
     */
    private String strStdDeviationBegin;
    private CbTextField tfMinFreq;
    private String strMinFreqBegin;
    private CbTextField tfMaxFreq;
    private String strMaxFreqBegin;
    private CbTextField tfFreqShift;
    private CbLabel labSamplingPoints;
    private CbTextField tfSamplingPoints;
    private CbTextField tfWidthLine;
    
    /**
     * ComboBox to select different raman modes. Selectable modes are:
     * par,par;ort,ort;ort,unpol
     */
    private CbComboBox cbRaman;
    /**
     * Index 0 plots getValue, index 1 getValueOrtOrt and index 2 getValueOrtUnpol; addScanGraph
     * and the renderer compare the selected item against these exact strings, so renaming an entry
     * changes which intensity is drawn.
     */
    private static final String[] RAMAN_SPECTREN = {"par,par", "ort,ort",
        "ort,unpol"};
    /**
     * CheckBox to select a broadened by frequencies.
     */
    private CbCheckBox cbBroadenedBy;
    /**
     * Radio button to select a Gaussian.
     */
    private CbRadioButton rbGaussians;
    /**
     * Radio button to select Lorentz.
     */
    private CbRadioButton rbLorentzian;
    /**
     * Checkbox to say if frequencies should be drawn.
     */
    private CbCheckBox cbLineSpectra;
    /**
     * JButton to press to make recalculation of standard deviation, min and max
     * frequencies.
     */
    private CbButton btnCalculateMinMax;
    
    /**
     * Instance of the actual frequency list.
     */
    private final FrequencyList frequencyList;
    /**
     * Holds the same object reference as frequencyList, so the in-place unit conversions done on
     * frequencyList are equally visible through this field.
     */
    private final FrequencyList frequencyListBegin;
    /**
     * Frequencies of the broadened spectrum which are calculated in this class.
     */
    private final FrequencyList calculatedFrequencies;
    /**
     * Same reference as calculatedFrequencies; clearing and refilling in addScanGraph shows up
     * here too.
     */
    private final FrequencyList calculatedFrequenciesBegin;
    /**
     * An instance of the Job, which working directory name is used as the
     * name of the series.
     */
    private final Job job;
    /**
     * Standard deviation of the calculated Gaussians.
     */
    private double stdDeviation;
    /**
     * Lowest frequency which will be calculated.
     */
    private double minFreq;
    /**
     * Highest frequency which will be calculated.
     */
    private double maxFreq;
    /**
     * Frequency shift.
     */
    private double freqShift;
    /**
     * Number of points to be scanned between upper and lower limit
     */
    private int samplingPoints;
    /**
     * Listeners reset this counter to 0 before a full redraw, and addScanGraph adds one for each
     * series it plots.
     */
    private int graphCount = 1;
    /**
     * 0 = only lines; 1 = only broadened; 2 = lines and broadened
     */
    private int lines;
    /**
     * These values serve both as the mode stored in lines and, for LINE_SPECTRA and BROADENED, as
     * the typeOfSeries argument of addPoints that picks the target collection.
     */
    public static final int LINE_SPECTRA = 0;
    public static final int BROADENED = 1;
    public static final int BROADENED_AND_LINES = 2;
    /**
     * An instance of the line-XYSeriesCollection.
     */
    private XYSeriesCollection xySeriesCollectionLines;
    /**
     * An instance of the broadened-XYSeriesCollection.
     */
    private XYSeriesCollection xySeriesCollectionBroadened;

    /**
     * Free char to show in the panel.
     */
    private JFreeChart freeChart;
    /**
     * Panel in which the XY-Line-Chart will be shown.
     */
    private ChartPanel chartPanel;
    /**
     * An instance of the CGraphToolbar to set some specific settings for plot area.
     */
    private CGraphToolbar cgraphToolbar;
    /**
     * Locale.ROOT fixes the decimal separator to a dot, which Double.parseDouble reads back later;
     * 123.456789 becomes "123.46" with dn2 and "123.4568" with dn4.
     */
    private static final DecimalFormat dn2 = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
    private static final DecimalFormat dn4 = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
    /**
     * Renders the line for broadeneded shape
     */
    private XYLineAndShapeRenderer xyLineAndShapeRenderer;
    /**
     * Renders the line for line spectra.
     */
    private XYBarRenderer xyBarRenderer;
    /**
     * While false, the redraw branch of actionPerformed and both document listeners do nothing; it
     * is cleared around code that calls setText on the fields and then set again.
     */
    private boolean doActions = true;
    /**
     * While true, the next broadened pass in addScanGraph extends minFreq and maxFreq until both
     * ends of the curve fall within minValue of zero; addScanGraph clears it after that pass.
     */
    private boolean firstOpen = true;
    private boolean clickCalculateButton = true;
    /**
     * The order matters: init and actionPerformed map combo box indices 0 to 3 straight onto these
     * entries.
     */
    private static final String[] UNITS = {"1/cm", "a.u.", "eV", "nm"};
    private CbComboBox cbUnits;
    private String strUnitBegin = "1/cm";
    private String strUnitActual = "1/cm";
    /**
     * Empty until the first unit change, so convertFrequencyListsForOtherUnit matches no branch
     * before the user picks a unit.
     */
    private String strUnitLast = "";
    /**
     * Used as numerator for the reciprocal conversions: nm = 1239.8598 / eV, so 2 eV gives 619.93
     * nm.
     */
    private static final Double GLOBAL_NM_CONST = 1239.8598;
    /**
     * Multiplicative factors applied to peak positions and to the window; each pair is reciprocal,
     * e.g. 0.0367493254 times 27.211383858 is about 1.
     */
    private static final Double CONVERT_EV_TO_AU = 0.0367493254;
    private static final Double CONVERT_EV_TO_CM = 8065.5446195;
    private static final Double CONVERT_AU_TO_EV = 27.211383858;
    private static final Double CONVERT_AU_TO_CM = 219474.63067;
    private static final Double CONVERT_CM_TO_EV = 0.000123984187947123;
    private static final Double CONVERT_CM_TO_AU = 4.5563352673029e-06;
    /**
     * Fraction by which addPoints pushes each y bound away from zero; with 0.1 a range of 2 to 10
     * becomes 1.8 to 11.
     */
    private static final double rangeExtention = 0.1d;
    /**
     * When true, the next addPoints call takes the axis references and resets the extents below
     * from its own series instead of widening the old ones.
     */
    private boolean isFirstCall = true;
    /**
     * Running extents across the series added since the last reset; the x pair is overwritten from
     * the min and max fields before use.
     */
    private Double xConstantMin;
    private Double xConstantMax;
    private Double yConstantMin;
    private Double yConstantMax;
    private NumberAxis xAxis;
    private NumberAxis yAxis;
    /**
     * Maximum number of samplingpoints to be plotted in graphics.
     */
    private int maxSamplingPointValue = 20000;

    /**
     * The constructor of the JFreeChartFrequencyGraphics-class which makes a
     * new instance of this class and sets the actual frequency lists.
     *
     * @param job which is actually shown
     * @param frequencyList: the actual list of frequencies from the job
     * @param calculatedFrequencyList: the actual list of calculated frequencies
     */
    public JFreeChartFrequencyGraphics(Job job, FrequencyList frequencyList,
            FrequencyList calculatedFrequencyList) {
                // The lists are stored by reference, and the unit is normalized from "rcm" to
                // "1/cm" on the list itself, so the combo box, the axis label and later
                // conversions all see the same unit string.
                this.job = job;
         this.frequencyList =frequencyList;
                frequencyListBegin = frequencyList;
                this.calculatedFrequencies = calculatedFrequencyList;
                calculatedFrequenciesBegin = calculatedFrequencyList;
                strUnitBegin = frequencyList.getUnit();
                if(strUnitBegin.equals("rcm")){
                    strUnitBegin ="1/cm";
                    frequencyList.setUnit("1/cm");
                }

                // Both collections must exist before init, because init hands them to the chart
                // and draws into them at its end.
                this.xySeriesCollectionLines = new XYSeriesCollection();
                this.xySeriesCollectionBroadened = new XYSeriesCollection();
                init();
    }

    /**
     * Sets up the JFreeChartFrequencyGraphics-panel: adds all necessary
     * objects like CbComboBoxen, CbLabels and so on.
     */
    private void init() {
        // Builds the controls, installs listeners, creates the chart, lays everything out and
        // draws once. The order matters: defaults are written before listeners exist, and the
        // chart exists before the first addScanGraph.
        setLayout(new GridBagLayout());
        CbGbConstraints gbc = new CbGbConstraints();
        strUnitLast = "";
        cbUnits = new CbComboBox(UNITS);
        cbUnits.setEnabled(true);
        // A unit string matching none of these branches leaves strUnitActual at its initializer
        // "1/cm".
        if (strUnitBegin.equals("rcm")||strUnitBegin.equals("1/cm")) {
            cbUnits.setSelectedIndex(0);
            this.strUnitActual = UNITS[0];
        } else if (strUnitBegin.equals("a.u.")) {
            cbUnits.setSelectedIndex(1);
            this.strUnitActual = UNITS[1];
        } else if (strUnitBegin.equals("eV")) {
            cbUnits.setSelectedIndex(2);
            this.strUnitActual = UNITS[2];
        } else if (strUnitBegin.equals("nm")) {
            cbUnits.setSelectedIndex(3);
            this.strUnitActual = UNITS[3];
        }
        cbUnits.addActionListener(this);
                 // lblUnit must exist before setDefaults runs, because setDefaults writes the
                 // list's unit into it.
                 lblUnit = new CbLabel();
        // The std deviation, min and max defaults from the bundle are overwritten a few lines
        // later by setDefaults with values taken from the frequency list.
        tfStdDeviation = new CbTextField(resBTmoleX.getString("DEF_VALUE_10"));
        tfMinFreq = new CbTextField(resBTmoleX.getString("DEF_VALUE_1000"));
        tfMaxFreq = new CbTextField(resBTmoleX.getString("DEF_VALUE_10000"));
        tfFreqShift = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.0"));
        labSamplingPoints =new CbLabel(resBTmoleX.getString("LAB_SAMPLING_POINTS"));
        tfSamplingPoints =new CbTextField(resBTmoleX.getString("DEF_VALUE_100"));
        cbRaman = new CbComboBox(RAMAN_SPECTREN);
        // Defaults to ort,unpol; the custom renderer only adds tooltips, the items stay plain
        // strings.
        cbRaman.setSelectedItem(RAMAN_SPECTREN[2]);
        cbRaman.setRenderer(new ComboBoxRenderer());
        cbRaman.addActionListener(this);
        cbBroadenedBy = new CbCheckBox(resBTmoleX.getString("RB_BROADENED_BY"));
        cbBroadenedBy.setSelected(true);
        // The ButtonGroup makes Gaussian and Lorentzian exclusive, and addScanGraph treats
        // anything other than Gaussian as Lorentzian.
        ButtonGroup bgBroadened = new ButtonGroup();
        rbGaussians = new CbRadioButton(resBTmoleX.getString("RB_GAUSSIANS"));
        rbGaussians.addActionListener(this);
        bgBroadened.add(rbGaussians);
        rbLorentzian = new CbRadioButton(resBTmoleX.getString("RB_LORENTZIAN"));
        rbLorentzian.addActionListener(this);
        bgBroadened.add(rbLorentzian);
        rbGaussians.setSelected(true);
        cbLineSpectra = new CbCheckBox(resBTmoleX.getString("RB_LINE_SPECTRA"));
        cbLineSpectra.setSelected(true);
        btnCalculateMinMax = new CbButton(resBTmoleX.getString("BTN_CALCULATE_MIN_MAX"));
        btnCalculateMinMax.addActionListener(this);
        tfWidthLine = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.5"));
        // Runs before any field listener is attached and while chartPanel is still null, so
        // writing the computed defaults triggers no redraw.
        setDefaults();
        tfStdDeviation.addActionListener(this);
        // Only the std deviation field also gets a key listener; keyReleased reacts to no other
        // source.
        tfStdDeviation.getDocument().addDocumentListener(this);
        tfStdDeviation.addKeyListener(this);
        tfMinFreq.addActionListener(this);
        tfMinFreq.getDocument().addDocumentListener(this);
        tfMaxFreq.addActionListener(this);
        tfMaxFreq.getDocument().addDocumentListener(this);
        tfFreqShift.addActionListener(this);
        tfFreqShift.getDocument().addDocumentListener(this);
        tfSamplingPoints.addActionListener(this);
        tfSamplingPoints.getDocument().addDocumentListener(this);
        tfWidthLine.addActionListener(this);
        tfWidthLine.getDocument().addDocumentListener(this);
        cbBroadenedBy.addActionListener(this);
        cbLineSpectra.addActionListener(this);
        // dataset 0 holds the line spectra, dataset 1 the broadened plots
        freeChart = ChartFactory.createXYLineChart(null, null, null, xySeriesCollectionLines,
                PlotOrientation.VERTICAL, false, false, false);
        ((XYPlot) freeChart.getPlot()).setDataset(1, xySeriesCollectionBroadened);
        // An empty title still creates a title object, which the next line needs for setting its
        // font.
        freeChart.setTitle("");
        freeChart.getTitle().setFont(new Font("SansSerif", Font.BOLD,
                TxPreferencesDialog.getFontSizeAsInt() + 6));
        freeChart.setBackgroundPaint(Color.white);
        ((XYPlot) freeChart.getPlot()).setOutlineStroke(null);
        ((XYPlot) freeChart.getPlot()).setBackgroundPaint(Color.white);
        ((XYPlot) freeChart.getPlot()).setDomainGridlinePaint(Color.lightGray);
        ((XYPlot) freeChart.getPlot()).setRangeGridlinePaint(Color.lightGray);
        ((XYPlot) freeChart.getPlot()).getDomainAxis().setAxisLinePaint(Color.black);
        ((XYPlot) freeChart.getPlot()).getDomainAxis().setTickLabelPaint(Color.black);
        ((XYPlot) freeChart.getPlot()).getRangeAxis().setAxisLinePaint(Color.black);
        ((XYPlot) freeChart.getPlot()).getRangeAxis().setTickLabelPaint(Color.black);

        // The toolbar gets the chart and its panel so it can act on the plot area shown here.
        chartPanel = new ChartPanel(freeChart);
        cgraphToolbar = new CGraphToolbar(freeChart, chartPanel);
        // Text fields get a small horizontal weight, while the chart in column 3 gets weight 1 and
        // takes most of the extra width.
        final double tfWeightx = .1d;
        
        // Controls fill columns 0 to 2 in rows 0 to 12; the toolbar sits in row 0 of column 3 and
        // the chart below it spans 14 rows.
        gbc.insets = CbGbConstraints.GBC_NULL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        add(new CbLabel(resBTmoleX.getString("LAB_UNIT")), gbc);
        gbc.gridx = 1;
        gbc.weightx = tfWeightx;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(cbUnits, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0d;
        gbc.fill = GridBagConstraints.NONE;
        add(new CbLabel(resBTmoleX.getString("LAB_STD_DEVIATION")), gbc);
        gbc.weightx = tfWeightx;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 2;
        gbc.gridwidth = 1;
        add(tfStdDeviation, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0d;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 2;
        add(new CbLabel(resBTmoleX.getString("LAB_MIN_FREQ")), gbc);
        gbc.gridx = 2;
        gbc.weightx = tfWeightx;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        add(tfMinFreq, gbc);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 0d;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 2;
        add(new CbLabel(resBTmoleX.getString("LAB_MAX_FREQ")), gbc);
        gbc.gridx = 2;
        gbc.weightx = tfWeightx;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        add(tfMaxFreq, gbc);
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 0d;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 2;
        add(new CbLabel(resBTmoleX.getString("LAB_FREQUENCY_SHIFT")), gbc);
        gbc.gridx = 2;
        gbc.weightx = tfWeightx;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        add(tfFreqShift, gbc);
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.weightx = 0d;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 2;
        add(labSamplingPoints, gbc);
        gbc.gridx = 2;
        gbc.weightx = tfWeightx;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        add(tfSamplingPoints, gbc);
        // The Raman row appears only for Raman lists; for other lists row 6 stays empty, and
        // addScanGraph reads cbRaman only when isRaman is true.
        if (frequencyList.isRaman()) {
            gbc.gridx = 0;
            gbc.gridy = 6;
            gbc.weightx = 0d;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridwidth = 2;
            add(new CbLabel(resBTmoleX.getString("LAB_RAMAN")), gbc);
            gbc.gridx = 2;
            gbc.weightx = tfWeightx;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 1;
            add(cbRaman, gbc);
        }
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.weightx = 0d;
        gbc.fill = GridBagConstraints.NONE;
        add(cbBroadenedBy, gbc);
        gbc.gridx = 1;
        add(rbGaussians, gbc);
        gbc.gridx = 2;
        add(rbLorentzian, gbc);
        gbc.gridy = 8;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        add(cbLineSpectra, gbc);
        gbc.gridy = 9;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        add(btnCalculateMinMax, gbc);
        gbc.gridy = 10;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_TOP_RIGHT;
        add(new CbLabel(resBTmoleX.getString("LAB_VISUAL_SETTINGS")), gbc);
        gbc.gridy = 11;
        gbc.gridx = 0;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        add(new CbLabel(resBTmoleX.getString("LAB_WIDTH_LINE"),17), gbc);
        gbc.gridx = 2;
        gbc.gridwidth = 1;
        gbc.weightx =tfWeightx;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(tfWidthLine, gbc);
        gbc.gridx = 0; 
        gbc.gridy = 12;
        gbc.gridwidth = 3;
        gbc.weighty = 1d;
        gbc.fill = GridBagConstraints.BOTH;
        // Vertical glue with weighty 1 takes the spare height, so the controls stay at the top of
        // the panel.
        add(Box.createVerticalGlue(), gbc);
        
        gbc.gridy = 0;
        gbc.gridx = 3;
        gbc.weighty = 0d;
        gbc.gridwidth = 1; 
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(cgraphToolbar, gbc);

        gbc.gridx = 3;
        gbc.gridy = 1; 
        gbc.gridheight = 14;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1d;
        gbc.weighty = 1d;
        add(chartPanel, gbc);
         // Clears any series before the first draw so the chart starts with exactly the series
         // this call adds.
         xySeriesCollectionLines.removeAllSeries();
        xySeriesCollectionBroadened.removeAllSeries();
        // firstOpen is still true here, so this first draw may widen the window and write the
        // widened limits and sampling count back into the fields.
        addScanGraph();
        chartPanel.setVisible(true);
       // Read after the first draw, so these strings hold the window as addScanGraph left it.
       this.strStdDeviationBegin=         tfStdDeviation.getText();
       strMinFreqBegin = tfMinFreq.getText();
       strMaxFreqBegin = tfMaxFreq.getText();
    }
    
    /**
     * Sets the default values from a new calculated min and max values and
     * the standard deviation derived from them.
     */
    public void setDefaults() {
        // The std deviation default is 5% of the window midpoint: min 1000 and max 3000 give (1000
        // + 3000) / 2 * 0.05 = 100.00.
        minAndMaxFreqFromFrequencyList();
        this.stdDeviation = (minFreq + maxFreq) / 2 * 0.05;
        tfMinFreq.setText(dn4.format(minFreq));
        tfMaxFreq.setText(dn4.format(maxFreq));
        tfStdDeviation.setText(dn2.format(stdDeviation));
                lblUnit.setText(frequencyList.getUnit());
    }
    
    /**
     * Sets the parameter necessary to plot graphic.
     * 
     * @param stdDeviation
     * @param minFreq
     * @param maxFreq
     * @param freqShift
     * @param samplingPoints
     * @param lines: number which representate the type of graphic - broadened, line spectra,..
     */
    public void setParameter(int stdDeviation, int minFreq, int maxFreq,
            double freqShift, int samplingPoints, int lines) {
        // addScanGraph assigns these fields again from the text fields before it uses them, so
        // values set here last only until the next redraw, apart from those a failing parse never
        // reaches.
        this.stdDeviation = stdDeviation;
        this.minFreq = minFreq;
        this.maxFreq = maxFreq;
        this.freqShift = freqShift;
        this.samplingPoints = samplingPoints;
        this.lines = lines;
    }

    /**
     * Necessary for plotting some graphics. Adds a scan graph on the panel in
     * dependency on the selected parameters...
     * The method checks wether or not a number format exception occurs.
     * If this occurs it sets the first empty parameter to 0, or shows an
     * error message if no parameter is empty. Otherwise it adds a graphic with
     * corresponding values. It gives the instructions for creating broadened
     * shape and line spectra.
     */
    public void addScanGraph() {
         // Fields are parsed in this order; when one fails, the fields already parsed keep their
         // new values and the later ones keep those of the previous draw.
         try {
            stdDeviation = Double.parseDouble(tfStdDeviation.getText());
            minFreq = Double.parseDouble(tfMinFreq.getText());
            maxFreq = Double.parseDouble(tfMaxFreq.getText());
            // With a single peak, min and max from the list are equal, so the window is opened by
            // 50 on each side; a peak at 1500 gives 1450 to 1550, while the text fields keep
            // showing 1500.
            if (frequencyList.size() == 1) {
                minFreq = minFreq - 50;
                maxFreq = maxFreq + 50;
            }
            freqShift = Double.parseDouble(tfFreqShift.getText());
            samplingPoints = Integer.parseInt(tfSamplingPoints.getText());
            // The line width is parsed only to check it; a non-number jumps to the catch block
            // before lines is updated.
            Double.parseDouble(tfWidthLine.getText());
            // When neither check box is ticked, lines keeps its previous value, which is 0
            // (LINE_SPECTRA) before anything was chosen.
            if (cbBroadenedBy.isSelected() && cbLineSpectra.isSelected()) {
                lines = BROADENED_AND_LINES;
            } else if (cbLineSpectra.isSelected()) {
                lines = LINE_SPECTRA;
            } else if (cbBroadenedBy.isSelected()) {
                lines = BROADENED;
            }
        } catch (NumberFormatException nfe) {
            // Only the first empty field in the order std deviation, min, max, shift is set to
            // zero and drawing goes on. If none of these is empty and the sampling field has text,
            // a dialog is shown and nothing is drawn. An empty sampling field gives 0 points.
            if (tfStdDeviation.getText().equals("")) {
                stdDeviation = 0d;
            } else if (tfMinFreq.getText().equals("")) {
                minFreq = 0d;
            } else if (tfMaxFreq.getText().equals("")) {
                maxFreq = 0d;
            } else if (tfFreqShift.getText().equals("")) {
                freqShift = 0d;
            } else if (!tfSamplingPoints.getText().equals("")) {
                JOptionPane.showMessageDialog(this, "Please set numbers!");
                return;
            } else {
                samplingPoints = 0;
            }
        }
        if (lines == BROADENED_AND_LINES
                || lines == LINE_SPECTRA) {
            // The bar renderer is created once and reused on later redraws; only its painter is
            // replaced each time so the current line width applies.
            if (xyBarRenderer == null) {
                xyBarRenderer = new XYBarRenderer();
            }
            xyBarRenderer.setSeriesVisible(0, Boolean.TRUE);
            xyBarRenderer.setSeriesPaint(0, Color.BLACK);
            MyBarPainter myBarPainter = new MyBarPainter();
            myBarPainter.setBarWidth(Double.parseDouble(tfWidthLine.getText()));
            xyBarRenderer.setBarPainter(myBarPainter);
            xyBarRenderer.setShadowVisible(false);
            ((XYPlot) freeChart.getPlot()).setRenderer(0, xyBarRenderer);
            ((XYPlot) freeChart.getPlot()).getDomainAxis().setLabel(frequencyList.getUnit());
            ((XYPlot) freeChart.getPlot()).getRangeAxis().setLabel(frequencyList.getHeader());
            // One stick per input peak: x is the peak position, and y is the intensity picked by
            // the Raman mode, or getValue for non-Raman lists and for par,par.
            double yVal[] = new double[frequencyList.size()];
            double xVal[] = new double[frequencyList.size()];
            for (int i = 0; i < frequencyList.size(); i++) {
                xVal[i] = frequencyList.getFrequency(i).getFrequency();
                if (frequencyList.isRaman() && !cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[0])) {
                    if (cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[1])) {
                        yVal[i] = ((RamanFrequency) frequencyList.getFrequency(i)).getValueOrtOrt();
                    } else if (cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[2])) {
                        yVal[i] = ((RamanFrequency) frequencyList.getFrequency(i)).getValueOrtUnpol();
                    }
                } else {
                    yVal[i] = frequencyList.getFrequency(i).getValue();
                }
            }
            // The series is named after the job's working directory, and the sticks go into
            // dataset 0, which renderer 0 draws.
            addPoints(yVal, xVal, job.getWorkingDirectory().getName(),
                    LINE_SPECTRA);
            graphCount++;
        }
        if (lines == BROADENED_AND_LINES
                || lines == BROADENED) {
            // The broadened curve goes through renderer 1, which draws dataset 1 as lines without
            // point shapes.
            if (xyLineAndShapeRenderer == null) {
                xyLineAndShapeRenderer = new XYLineAndShapeRenderer();
            }
            xyLineAndShapeRenderer.setSeriesLinesVisible(0, Boolean.TRUE);
            xyLineAndShapeRenderer.setSeriesShapesVisible(0, Boolean.FALSE);
            ((XYPlot) freeChart.getPlot()).setRenderer(1, xyLineAndShapeRenderer);
            ((XYPlot) freeChart.getPlot()).getDomainAxis().setLabel(frequencyList.getUnit());
            ((XYPlot) freeChart.getPlot()).getRangeAxis().setLabel(frequencyList.getHeader());
                        // The calculated list is emptied and then receives one Frequency per
                        // accepted sampling point; observers are notified only once the loop has
                        // finished.
                        calculatedFrequencies.clear();
            double yVal[] = new double[samplingPoints];
            double yVal1Ram[] = null;
            double yVal2Ram[] = null;
            double yVal3Ram[] = null;
            if (frequencyList.isRaman()) {
                yVal1Ram = new double[samplingPoints];
                yVal2Ram = new double[samplingPoints];
                yVal3Ram = new double[samplingPoints];
            }
            double xVal[] = new double[samplingPoints];
            // A sampled end counts as decayed when its magnitude is at most this threshold. The
            // looser Lorentzian threshold matters because its tails fall off with the inverse
            // square of the distance, not exponentially.
            double minValue;
            if (rbGaussians.isSelected()) {
                minValue = Math.pow(10, -6);
            } else {
                minValue = Math.pow(10, -3);
            }
            for (int i = 0; i < samplingPoints; i++) {
                // The step is (maxFreq - minFreq) / samplingPoints, so the last point lies one
                // step below maxFreq; 1000 to 2000 with 100 points gives x = 1000, 1010, ...,
                // 1990.
                xVal[i] = minFreq + i * ((maxFreq - minFreq) / samplingPoints);
                Frequency frequency;
                if (frequencyList.isRaman()) {
                    frequency = new RamanFrequency();
                } else {
                    frequency = new Frequency();
                }
                frequency.setFrequency(xVal[i]);
                yVal[i] = 0.0;
                // Gaussian sum: each peak adds value * exp(-0.5 * (f - x + shift)^2 / sigma^2),
                // which centres it at x = f + shift; with sigma 10, a point 10 away from a shifted
                // peak gets exp(-0.5), about 0.607 of its height.
                if (rbGaussians.isSelected()) {

                    for (int u = 0; u < frequencyList.size(); u++) {
                        // Raman lists in ort,ort or ort,unpol mode weight the Gaussians with that
                        // intensity; every other case uses getValue.
                        if (frequencyList.isRaman() && !cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[0])) {
                            if (cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[1])) {
                                //Raman ort,ort
                                yVal[i] += ((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtOrt()
                                        * Math.exp(-0.5 * Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) / Math.pow(stdDeviation, 2));
                            } else if (cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[2])) {
                                //Raman ort,unpol
                                yVal[i] += ((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtUnpol()
                                        * Math.exp(-0.5 * Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) / Math.pow(stdDeviation, 2));
                            }
                        } //UVVis or IR or Raman par,par
                        else {
                            yVal[i] += frequencyList.getFrequency(u).getValue()
                                    * Math.exp(-0.5 * Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) / Math.pow(stdDeviation, 2));
                        }
                    }
                } else {
                    // Lorentzian sum: each peak adds value * sigma^2 / ((f - x + shift)^2 +
                    // sigma^2), which equals the full value at the centre and half of it at a
                    // distance of sigma.
                    for (int u = 0; u < frequencyList.size(); u++) {
                        if (frequencyList.isRaman() && !cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[0])) {
                            if (cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[1])) {
                                //Raman ort,ort
                                yVal[i] += ((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtOrt()
                                        * Math.pow(stdDeviation, 2) / (Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) + Math.pow(stdDeviation, 2));
                            } else if (cbRaman.getSelectedItem().equals(RAMAN_SPECTREN[2])) {
                                //Raman ort,unpol
                                yVal[i] += ((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtUnpol()
                                        * Math.pow(stdDeviation, 2) / (Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) + Math.pow(stdDeviation, 2));
                            }
                        } //UVVis or IR or Raman par,par
                        else {
                            yVal[i] += frequencyList.getFrequency(u).getValue()
                                    * Math.pow(stdDeviation, 2) / (Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) + Math.pow(stdDeviation, 2));
                        }
                    }
                }
                frequency.setValue(yVal[i]);
                // While firstOpen holds, a first point above the threshold in either sign moves
                // minFreq down one step and restarts at i = 0, and the step grows because the
                // point count stays the same. A last point above the threshold moves maxFreq up
                // one step and adds a point, which keeps the step: 1000 to 2000 with 100 points
                // becomes 1000 to 2010 with 101 points, still 10 apart. The arrays are enlarged
                // with their earlier values kept, and the same index is computed again.
                if (i == 0 && yVal[i] > minValue && firstOpen) {
                    i = -1;
                    minFreq = minFreq - (maxFreq - minFreq) / samplingPoints;
                } else if (i == 0 && yVal[i] < -1 * minValue && firstOpen) {
                    i = -1;
                    minFreq = minFreq - (maxFreq - minFreq) / samplingPoints;
                } else if (i == samplingPoints - 1 && yVal[i] > minValue && firstOpen) {
                    i = i - 1;
                    maxFreq = maxFreq + (maxFreq - minFreq) / samplingPoints;
                    samplingPoints = samplingPoints + 1;
                    yVal = Arrays.copyOf(yVal, samplingPoints);
                    if (frequencyList.isRaman()) {
                        yVal1Ram = Arrays.copyOf(yVal1Ram, samplingPoints);
                        yVal2Ram = Arrays.copyOf(yVal2Ram, samplingPoints);
                        yVal3Ram = Arrays.copyOf(yVal3Ram, samplingPoints);
                    }
                    xVal = Arrays.copyOf(xVal, samplingPoints);
                } else if (i == samplingPoints - 1 && yVal[i] < -1 * minValue && firstOpen) {
                    i = i - 1;
                    maxFreq = maxFreq + (maxFreq - minFreq) / samplingPoints;
                    samplingPoints = samplingPoints + 1;
                    yVal = Arrays.copyOf(yVal, samplingPoints);
                    if (frequencyList.isRaman()) {
                        yVal1Ram = Arrays.copyOf(yVal1Ram, samplingPoints);
                        yVal2Ram = Arrays.copyOf(yVal2Ram, samplingPoints);
                        yVal3Ram = Arrays.copyOf(yVal3Ram, samplingPoints);
                    }
                    xVal = Arrays.copyOf(xVal, samplingPoints);
                } else {
                    // Only points that pass the end checks reach this branch. Raman lists compute
                    // all three intensities here, so the calculated list carries par,par, ort,ort
                    // and ort,unpol curves, while yVal holds only the selected one.
                    if (frequencyList.isRaman()) {
                        yVal1Ram[i] = 0.0;
                        yVal2Ram[i] = 0.0;
                        yVal3Ram[i] = 0.0;
                        for (int u = 0; u < frequencyList.size(); u++) {
                            if (rbGaussians.isSelected()) {
                                yVal1Ram[i] += frequencyList.getFrequency(u).getValue()
                                        * Math.exp(-0.5 * Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) / Math.pow(stdDeviation, 2));
                                yVal2Ram[i] += ((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtOrt()
                                        * Math.exp(-0.5 * Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) / Math.pow(stdDeviation, 2));
                                yVal3Ram[i] += ((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtUnpol()
                                        * Math.exp(-0.5 * Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) / Math.pow(stdDeviation, 2));
                            } else {
                                yVal1Ram[i] += frequencyList.getFrequency(u).getValue()
                                        * Math.pow(stdDeviation, 2) / (Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) + Math.pow(stdDeviation, 2));
                                yVal2Ram[i] += ((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtOrt()
                                        * Math.pow(stdDeviation, 2) / (Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) + Math.pow(stdDeviation, 2));
                                yVal3Ram[i] += ((RamanFrequency) frequencyList.getFrequency(u)).getValueOrtUnpol()
                                        * Math.pow(stdDeviation, 2) / (Math.pow(frequencyList.getFrequency(u).getFrequency() - (xVal[i]) + freqShift, 2.) + Math.pow(stdDeviation, 2));
                            }
                        }
                        ((RamanFrequency) frequency).setValue(yVal1Ram[i]);
                        ((RamanFrequency) frequency).setValueOrtOrt(yVal2Ram[i]);
                        ((RamanFrequency) frequency).setValueOrtUnpol(yVal3Ram[i]);
                    }
                    // Ends that trigger an extension are computed again and are not added, so the
                    // calculated list gets one entry per final sampling point.
                    calculatedFrequencies.addFrequency(frequency);
                }
            }
            calculatedFrequencies.notifyObservers();
            // The widened window and the grown point count go back into the fields with doActions
            // false, so the document events from these setText calls do not start another
            // addScanGraph.
            if (firstOpen) {
                doActions = false;
                try {
                    tfMinFreq.setText(dn4.format(minFreq));
                    tfMaxFreq.setText(dn4.format(maxFreq));
                    tfSamplingPoints.setText(String.valueOf(samplingPoints));
                    doActions = true;
                    chartPanel.getChart().getXYPlot().getRangeAxis().setAutoRange(true);
                } catch (Exception e) {
                    doActions = true;
                    chartPanel.getChart().getXYPlot().getRangeAxis().setAutoRange(true);
                }
            }
            // Later redraws use the typed window unchanged until something sets firstOpen again.
            firstOpen = false;
            addPoints(yVal, xVal, job.getWorkingDirectory().getName(),
                    BROADENED);
            graphCount++;
        }
    }

    /**
     * For a new XY-Series the properties are set: for what frequency list (lines or broadened),
     * which values will be assigned to the x- and y- axis, name of the series.
     * It also sets different axis for the X-Axis and Y-Axis independently
     * from lines or broadened line. 
     * 
     * @param yVal
     * @param xVal
     * @param prop
     * @param typeOfSeries: LINE_SPECTRA or BROADENED
     */
    public void addPoints(double[] yVal, double[] xVal, String prop,
            int typeOfSeries) {
        // autoSort false keeps the points in the order given, which for these inputs is already
        // ascending x.
        XYSeries xySeries = new XYSeries(prop,false);
        for (int i = 0; i < xVal.length; i++) {
            // Points with an x of exactly 0 are not added, so a zero frequency or a zero sampling
            // position disappears from the series while xVal still counts it.
            if (xVal[i] != 0) {
                xySeries.add(xVal[i], yVal[i]);
            }
        }
        // Any typeOfSeries other than LINE_SPECTRA goes into the broadened collection.
        if (typeOfSeries == LINE_SPECTRA) {
            this.xySeriesCollectionLines.addSeries(xySeries);
        } else {
            this.xySeriesCollectionBroadened.addSeries(xySeries);
        }
        // The domain range first follows the first and last x, swapped when they descend and
        // widened by 0.01 when equal; the code further down may set it again from the min and max
        // fields.
        if (xVal.length > 1) {
            if (xVal[0] < xVal[xVal.length - 1]) {
                ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVal[0], xVal[xVal.length - 1]);
            } else if (xVal[0] == xVal[xVal.length - 1]) {
                ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVal[0] - 0.01, xVal[xVal.length - 1] + 0.01);
            } else {
                ((XYPlot) freeChart.getPlot()).getDomainAxis().setRange(xVal[xVal.length - 1], xVal[0]);
            }
        }

        // The y range is taken from the broadened collection when a broadened series is added, and
        // from the lines collection only in pure stick mode. In mixed mode the stick series, added
        // first, leaves the y range alone. A flat curve is opened by 1 on each side.
        if (yVal.length > 1 && ((lines == BROADENED_AND_LINES && typeOfSeries == BROADENED) || (lines == BROADENED && typeOfSeries == BROADENED))) {
            if ((xySeriesCollectionBroadened.getRangeBounds(true)) != null && xySeriesCollectionBroadened.getRangeBounds(true).getUpperBound() == xySeriesCollectionBroadened.getRangeBounds(true).getLowerBound()) {
                freeChart.getXYPlot().getRangeAxis().setRange(new Range(xySeriesCollectionBroadened.getRangeBounds(true).getLowerBound() - 1, xySeriesCollectionBroadened.getRangeBounds(true).getUpperBound() + 1));
            } else if ((xySeriesCollectionBroadened.getRangeBounds(true)) != null) {
                freeChart.getXYPlot().getRangeAxis().setRange(xySeriesCollectionBroadened.getRangeBounds(true));
            } else {
                freeChart.getXYPlot().getRangeAxis().setRange(xySeriesCollectionBroadened.getRangeLowerBound(true), xySeriesCollectionBroadened.getRangeUpperBound(true));
            }
        } else if (yVal.length > 1 && (lines == LINE_SPECTRA && typeOfSeries == LINE_SPECTRA)) {
            if (xySeriesCollectionLines.getRangeBounds(true) != null) {
                freeChart.getXYPlot().getRangeAxis().setRange(xySeriesCollectionLines.getRangeBounds(true));
            } else {
                freeChart.getXYPlot().getRangeAxis().setRange(xySeriesCollectionLines.getRangeLowerBound(true), xySeriesCollectionLines.getRangeUpperBound(true));
            }
        }
        // Each nonzero bound is pushed away from zero by rangeExtention. A lower bound just above
        // zero (below 1e-7) moves only the upper bound: 0.00000005 to 10 becomes 0.00000005 to 11.
        // From -2 to 10 gives -2.2 to 11, and from -10 to -2 gives -11 to -1.8. A lower bound of
        // exactly 0 matches no branch.
        if (freeChart.getXYPlot().getRangeAxis().getLowerBound() < 10e-8 && freeChart.getXYPlot().getRangeAxis().getLowerBound() > 0) {
            freeChart.getXYPlot().getRangeAxis().setRange(new Range(freeChart.getXYPlot().getRangeAxis().getLowerBound(), freeChart.getXYPlot().getRangeAxis().getUpperBound() + rangeExtention * freeChart.getXYPlot().getRangeAxis().getUpperBound()));
        } else if (freeChart.getXYPlot().getRangeAxis().getLowerBound() > 0 && freeChart.getXYPlot().getRangeAxis().getUpperBound() > 0) {
            freeChart.getXYPlot().getRangeAxis().setRange(new Range(freeChart.getXYPlot().getRangeAxis().getLowerBound() - rangeExtention * freeChart.getXYPlot().getRangeAxis().getLowerBound(), freeChart.getXYPlot().getRangeAxis().getUpperBound() + rangeExtention * freeChart.getXYPlot().getRangeAxis().getUpperBound()));
        } else if (freeChart.getXYPlot().getRangeAxis().getLowerBound() < 0 && freeChart.getXYPlot().getRangeAxis().getUpperBound() > 0) {
            freeChart.getXYPlot().getRangeAxis().setRange(new Range(freeChart.getXYPlot().getRangeAxis().getLowerBound() + rangeExtention * freeChart.getXYPlot().getRangeAxis().getLowerBound(), freeChart.getXYPlot().getRangeAxis().getUpperBound() + rangeExtention * freeChart.getXYPlot().getRangeAxis().getUpperBound()));
        } else if (freeChart.getXYPlot().getRangeAxis().getLowerBound() < 0 && freeChart.getXYPlot().getRangeAxis().getUpperBound() < 0) {
            freeChart.getXYPlot().getRangeAxis().setRange(new Range(freeChart.getXYPlot().getRangeAxis().getLowerBound() + rangeExtention * freeChart.getXYPlot().getRangeAxis().getLowerBound(), freeChart.getXYPlot().getRangeAxis().getUpperBound() - rangeExtention * freeChart.getXYPlot().getRangeAxis().getUpperBound()));
        }
            // The first series after a reset takes the axes and its own extents; later series only
            // widen the y extents, which addPoints sets again below.
            if (isFirstCall) {
            xAxis = (NumberAxis) freeChart.getXYPlot().getDomainAxis();
            yAxis = (NumberAxis) freeChart.getXYPlot().getRangeAxis();
            xConstantMin = xySeries.getMinX();
            xConstantMax = xySeries.getMaxX();
            yConstantMin = xySeries.getMinY();
            yConstantMax = xySeries.getMaxY();
            isFirstCall = false;
        } else {
            if (xConstantMin > xySeries.getMinX()) {
                xConstantMin = xySeries.getMinX();
            }
            if (xConstantMax < xySeries.getMaxX()) {
                xConstantMax = xySeries.getMaxX();
            }
            if (yConstantMin > xySeries.getMinY()) {
                yConstantMin = xySeries.getMinY();
            }
            if (yConstantMax < xySeries.getMaxY()) {
                yConstantMax = xySeries.getMaxY();
            }
        }
            // The x extents always come from the min and max fields, so the domain shows the typed
            // window; equal values are opened by 0.1, so 1000 to 1000 becomes 999.9 to 1000.1.
            xConstantMin =Double.parseDouble(tfMinFreq.getText());
            xConstantMax = Double.parseDouble(tfMaxFreq.getText());
            if(xConstantMin.equals(xConstantMax)){
                xConstantMin=xConstantMin-0.1;
                xConstantMax=xConstantMax+0.1;
            }
        // The range is skipped only when max does not exceed min and one of the two is zero; -0d
        // and 0d compare equal here after unboxing.
        if (xConstantMax > xConstantMin|| ((xConstantMin != -0d && xConstantMax != 0d))){
            xAxis.setRange(xConstantMin, xConstantMax);
        }
        // Equal y extents are opened by 0.1 on each side so the axis gets a nonzero span.
        if (yConstantMin.equals(yConstantMax)){
            yConstantMin=yConstantMin-0.1;
            yConstantMax=yConstantMax+0.1;
        }
        // When this runs it replaces the padded y range set above with the raw union of the
        // series' y values since the last reset.
        if (yConstantMax > yConstantMin || ((yConstantMin != -0d && yConstantMax != 0d))) {
            yAxis.setRange(yConstantMin, yConstantMax);
        }
        chartPanel.repaint();
    }

    /**
     * Action which will be performed by clicking the button, after making the
     * new entries in the dialog.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // A unit change stores the previous unit, sets the new one on the list, turns the peak
        // positions and the fields into it, and then clicks the button so min and max are taken
        // again from the converted peaks. The event then also falls through to the redraw branch
        // below, because its source is not the button.
        if(ae.getSource() == cbUnits) {
                        isFirstCall = true;
            strUnitLast = strUnitActual; 
            frequencyList.setUnit(cbUnits.getSelectedItem().toString());
            // Each index maps to the UNITS entry at the same position in the combo box.
            if(cbUnits.getSelectedIndex()==0){
                this.strUnitActual = UNITS[0];
            }
            else if(cbUnits.getSelectedIndex()==1){
                this.strUnitActual = UNITS[1];
            } else if(cbUnits.getSelectedIndex()==2){
                this.strUnitActual = UNITS[2];
            } else if(cbUnits.getSelectedIndex()==3){
                this.strUnitActual = UNITS[3];
            } else if(cbUnits.getSelectedIndex()==4){
                this.strUnitActual = UNITS[4];
            }
            convertFrequencyListsForOtherUnit();
            btnCalculateMinMax.doClick();
            // Runs after doClick has finished, which happens at once, so the rounding applies to
            // the values the button handler wrote.
            roundDecimalDigits();
        }
        // Takes min and max from the list's first and last peaks and writes them with doActions
        // false, so nothing is drawn yet. With doActions set again, rewriting the std deviation
        // and the sampling count lets the document listeners redraw with firstOpen true, so the
        // window is widened once more.
        if(ae.getSource()== btnCalculateMinMax) {
            isFirstCall = true;
            firstOpen = true;
            doActions = false;
            int actSamplingPoints = samplingPoints;
            minAndMaxFreqFromFrequencyList();
            tfMinFreq.setText(dn4.format(minFreq));
            tfMaxFreq.setText(dn4.format(maxFreq));
            doActions = true;
            // The std deviation is written unformatted, e.g. 100.0 as "100.0", and its value is
            // the one parsed at the last draw, not a new 5% estimate.
            tfStdDeviation.setText(String.valueOf(stdDeviation));
            tfSamplingPoints.setText(String.valueOf(actSamplingPoints));
        } else if (doActions && chartPanel != null) {
            xySeriesCollectionLines.removeAllSeries();
            xySeriesCollectionBroadened.removeAllSeries();
            graphCount = 0;
            addScanGraph();
            chartPanel.setVisible(true);
        }
    }
    
    /**
     * Reformats std deviation, min and max to four decimals. doActions is true here, so each
     * setText also triggers redraws, and a non-numeric field makes the parse throw
     * NumberFormatException.
     */
    private void roundDecimalDigits(){
        Double dbStdDeviation = Double.parseDouble(tfStdDeviation.getText());
        Double dbMinFreq = Double.parseDouble(tfMinFreq.getText());
        Double dbMaxFreq = Double.parseDouble(tfMaxFreq.getText());
        tfStdDeviation.setText(dn4.format(dbStdDeviation));
        tfMinFreq.setText(dn4.format(dbMinFreq));
        tfMaxFreq.setText(dn4.format(dbMaxFreq));
    }
    
    /**
     * Attribute changes do not affect the plot, so nothing happens.
     */
    @Override
    public void changedUpdate(DocumentEvent de1) {
    }

    /**
     * A deletion redraws unless the field is now empty or holds only a sign, so deleting the 5
     * from "-5" leaves "-" and no redraw. Unlike insertUpdate it does not set isFirstCall, so the
     * y extents keep widening from the previous draw. Any exception, including parse errors from
     * addScanGraph, is swallowed.
     */
    @Override
    public void removeUpdate(DocumentEvent de1) {
        if (doActions && chartPanel != null) {
            if (de1.getDocument().getLength() > 0) {
                try {
                    //if len==1 and contains + or - then not update diagram
                    if (de1.getDocument().getLength() != 1 || (!de1.getDocument().getText(0, 1).equals("-") && (!de1.getDocument().getText(0, 1).equals("+")))) {
                    this.xySeriesCollectionLines.removeAllSeries();
                    this.xySeriesCollectionBroadened.removeAllSeries();
                    graphCount = 0;
                    addScanGraph();
                    chartPanel.setVisible(true);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * An insert in any listened field redraws only when the sampling point field passes JHelper's
     * check against maxSamplingPointValue. It resets isFirstCall so the axes and extents are taken
     * fresh from the new series. A lone "+" or "-" is skipped and exceptions are swallowed, as in
     * removeUpdate.
     */
    @Override
    public void insertUpdate(DocumentEvent de1) {
        if (doActions && chartPanel != null && de1.getDocument().getLength()>0 && 
                JHelper.checkIntValueWithParam(tfSamplingPoints.getText(), labSamplingPoints.getText(), JHelper.LE_V, maxSamplingPointValue, labSamplingPoints)) {
            if ((de1.getDocument().getLength() > 0)) {
                try {
                    if (de1.getDocument().getLength() != 1 || (!de1.getDocument().getText(0, 1).equals("-") && (!de1.getDocument().getText(0, 1).equals("+")))) {
                        isFirstCall = true;
                        this.xySeriesCollectionLines.removeAllSeries();
                        this.xySeriesCollectionBroadened.removeAllSeries();
                        graphCount = 0;
                        addScanGraph();
                        chartPanel.setVisible(true);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
 
    /**
     * Picks the conversion from the pair (previous unit, new unit); the same unit twice, or an
     * empty previous unit, matches no branch and changes nothing.
     */
    private void convertFrequencyListsForOtherUnit() {
        if (strUnitLast.equals("1/cm")) {
            if (strUnitActual.equals("eV")) {
                convertFrequency(CONVERT_CM_TO_EV);
            } else if (strUnitActual.equals("a.u.")) {
                convertFrequency(CONVERT_CM_TO_AU);
            } else if (strUnitActual.equals("nm")) {
                // Conversions to or from nm use the reciprocal form constant / x * factor;
                // 1239.8598 * 8065.5446 is about 1.0e7, so 20000 1/cm becomes about 500 nm, and
                // 500 nm goes back to about 20000 1/cm.
                convertFrequencyForNM(GLOBAL_NM_CONST, CONVERT_EV_TO_CM);
            }
        } else if (strUnitLast.equals("a.u.")) {
            if (strUnitActual.equals("eV")) {
                convertFrequency(CONVERT_AU_TO_EV);
            } else if (strUnitActual.equals("1/cm")) {
                convertFrequency(CONVERT_AU_TO_CM);
            } else if (strUnitActual.equals("nm")) {
                // 1239.8598 * 0.0367493254 is about 45.56, so 0.1 a.u. maps to about 455.6 nm.
                convertFrequencyForNM(GLOBAL_NM_CONST, CONVERT_EV_TO_AU);
            }
        } else if (strUnitLast.equals("eV")) {
            if (strUnitActual.equals("1/cm")) {
                convertFrequency(CONVERT_EV_TO_CM);
            } else if (strUnitActual.equals("a.u.")) {
                convertFrequency(CONVERT_EV_TO_AU);
            } else if (strUnitActual.equals("nm")) {
                convertFrequencyForNM(GLOBAL_NM_CONST, 1d);
            }
        } else if (strUnitLast.equals("nm")) {
            if (strUnitActual.equals("eV")) {
                convertFrequencyForNM(GLOBAL_NM_CONST, 1d);
            } else if (strUnitActual.equals("a.u.")) {
                convertFrequencyForNM(GLOBAL_NM_CONST, CONVERT_EV_TO_AU);
            } else if (strUnitActual.equals("1/cm")) {
                convertFrequencyForNM(GLOBAL_NM_CONST, CONVERT_EV_TO_CM);
            }
        }
    }

    /**
     * Scales min, max and every peak position in place by the same factor and sets the std
     * deviation to 5% of the new midpoint. For example, eV 1.0 to 3.0 becomes 8065.5446 to
     * 24196.6339 in 1/cm, with std deviation 806.5545.
     */
    private void convertFrequency(Double constParam) {
        Double dMin = Double.parseDouble(tfMinFreq.getText()) * constParam;
        Double dMax = Double.parseDouble(tfMaxFreq.getText()) * constParam;
        Double dDeviation = ((dMax + dMin) / 2) * 0.05;
        tfStdDeviation.setText(dn4.format(dDeviation).toString());
        tfMinFreq.setText(dn4.format(dMin).toString());
        tfMaxFreq.setText(dn4.format(dMax).toString());
        for (int i = 0; i < frequencyList.size(); i++) {
            Double dTemp = frequencyList.getFrequency(i).getFrequency() * (constParam);
            frequencyList.getFrequency(i).setFrequency(dTemp);
        }
    }

    /**
     * Taking the reciprocal reverses the order, so the value from the old minimum is the new
     * maximum. That is why dMin is written into the max field and dMax into the min field, and why
     * the list is re-sorted once the peaks have been converted. For example, 1 to 2 eV becomes
     * 619.93 to 1239.8598 nm.
     */
    private void convertFrequencyForNM(Double constParamNM, Double persValue) {
        Double dMin = constParamNM / Double.parseDouble(tfMinFreq.getText()) * persValue;
        Double dMax = constParamNM / Double.parseDouble(tfMaxFreq.getText()) * persValue;
        Double dDeviation = ((dMax + dMin) / 2) * 0.05;
        tfStdDeviation.setText(dn4.format(dDeviation).toString());
        tfMaxFreq.setText(dn4.format(dMin).toString());
        tfMinFreq.setText(dn4.format(dMax).toString());
        for (int i = 0; i < frequencyList.size(); i++) {
            Double dTemp = (constParamNM) / frequencyList.getFrequency(i).getFrequency() * (persValue);
            frequencyList.getFrequency(i).setFrequency(dTemp);
        }
        frequencyList.sortFrequency();
    }

    /**
     * Reverses the (frequency, value) pairs in place. Both columns are copied first, because
     * writing from the back would overwrite entries not yet read; [(1,a),(2,b),(3,c)] becomes
     * [(3,c),(2,b),(1,a)].
     */
    private void switchFrequencyList() {
        Double[][] tempFrequencyList = new Double[frequencyList.size()][2]; //frequency and value
        for (int j = 0; j < frequencyList.size(); j++) {
            tempFrequencyList[j][0] = frequencyList.getFrequency(j).getFrequency();
            tempFrequencyList[j][1] = frequencyList.getFrequency(j).getValue();
        }
        int k = 0;
        for (int i = frequencyList.size() - 1; i >= 0; i--) {
            frequencyList.getFrequency(i).setFrequency(tempFrequencyList[k][0]);
            frequencyList.getFrequency(i).setValue(tempFrequencyList[k][1]);
            k++;
        }
    }

    /**
     * Only the release of a key is handled; typing itself already reaches the document listeners.
     */
    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }
    /**
     * Document events for a keystroke fire before the key is released, so the redraw for it has
     * already happened. This handler zeroes an empty std deviation, sets minFreq and maxFreq back
     * to the list's extremes, arms firstOpen for the next draw and switches the y axis to auto
     * range.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if(e.getSource().equals(tfStdDeviation)){
            if (tfStdDeviation.getText().equals("")) {
                stdDeviation =0d;               
            }
            firstOpen = true;
            doActions = false;
            int actSamplingPoints = samplingPoints;
            minAndMaxFreqFromFrequencyList();
            if (!e.getSource().equals(tfStdDeviation)) {
                tfStdDeviation.setText(String.valueOf(stdDeviation));
            }
            chartPanel.getChart().getXYPlot().getRangeAxis().setAutoRange(true);
            doActions = true;
        }
    }

    /**
     * Renderer for the raman mode box which shows a tooltip for each mode.
     */
    class ComboBoxRenderer extends CbLabel implements ListCellRenderer {

        /**
         * The label must be opaque, or the selection background set below would not be painted.
         */
        public ComboBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // Colours come from the list so selected and unselected rows look like default combo
            // box rows.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // The renderer is one reused label, so a value outside RAMAN_SPECTREN keeps whatever
            // tooltip the previous cell set.
            if (value instanceof String) {
                setText((String) value);
                if (RAMAN_SPECTREN[0].equals((String) value)) {
                    setToolTipText(resBTmoleX.getString("TT_RAMAN_0"));
                } else if (RAMAN_SPECTREN[1].equals((String) value)) {
                    setToolTipText(resBTmoleX.getString("TT_RAMAN_1"));
                } else if (RAMAN_SPECTREN[2].equals((String) value)) {
                    setToolTipText(resBTmoleX.getString("TT_RAMAN_2"));
                }
            }
            return this;
        }
    }
    
    /**
     * Bar painter to change the width of the lines over the GUI dialog
     * during runtime.
     */
    class MyBarPainter extends StandardXYBarPainter {

        /**
         * Width in Java2D drawing units, not data units, so a stick keeps the same width on screen
         * at any zoom; addScanGraph replaces it on each redraw with the parsed width field.
         */
        private double barWidth =0.5d;

        public MyBarPainter() {
            super();
        }

        public double getBarWidth() {
            return barWidth;
        }

        public void setBarWidth(double barWidth) {
            this.barWidth = barWidth;
        }

        @Override
        public void paintBar(Graphics2D g2, XYBarRenderer renderer, int row, int column, RectangularShape bar, RectangleEdge base) {
            // Re-centres the bar on its original centre: a bar at x 100 with width 8 and barWidth
            // 0.5 becomes x 103.75 with width 0.5, still centred at 104.
            double oldwidth = bar.getFrame().getWidth();
            bar.setFrame(bar.getX() + (oldwidth * 0.5) - (barWidth / 2),
                    bar.getY(),
                    barWidth,
                    bar.getHeight());
            super.paintBar(g2, renderer, row, column, bar, base);
        }
    }
    
    /**
     * Gets the lowest and highest frequencie out from frequency list if size >0.
     */
    private void minAndMaxFreqFromFrequencyList() {
        // Only the first and last entries are compared, which assumes the list is sorted either
        // way; a list from 3000 down to 500 gives min 500 and max 3000, and an empty list gives 0
        // for both.
        if (frequencyList.size() > 0) {
            if (frequencyList.getFrequency(0).getFrequency() < frequencyList.getFrequency(frequencyList.size() - 1).getFrequency()) {
                minFreq = frequencyList.getFrequency(0).getFrequency();
                maxFreq = frequencyList.getFrequency(frequencyList.size() - 1).getFrequency();
            } else {
                maxFreq = frequencyList.getFrequency(0).getFrequency();
                minFreq = frequencyList.getFrequency(frequencyList.size() - 1).getFrequency();
            }
        } else {
            maxFreq =0d;
            minFreq = 0d;
        }
    }
}
