/*
 * A toolbar for a chart panel with save, print, settings and zoom-reset buttons, toggles for
 * horizontal and vertical grid lines, and optional unit and orientation controls. Save and
 * settings are handled in actionPerformed. Print and zoom-reset send action commands straight to
 * the chart panel, and the grid toggles change the plot in itemStateChanged. The unit combo and
 * orientation radios exist only when their listeners are passed in; callers react to those
 * controls through their own listeners.
 */
package de.zenrinia.tmolex.ORGui;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.menus.TmolexPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.editor.ChartEditorManager;
import org.jfree.chart.plot.XYPlot;

/**
 * Provides a toolbar to a {@link ChartPanel}
 */
public class CGraphToolbar extends JToolBar implements ActionListener,
                ItemListener{
	
	
	// ///////////////////////////////////////
	// ////// INSTANCE VARIABLES        //////
	// ///////////////////////////////////////

	private final ChartPanel		chartPanel;
	/**
	 * Used by the settings dialog and the grid toggles; its plot is expected to be an XYPlot.
	 */
	private final JFreeChart			freeChart;

	// toolbar buttons
	private final CbButton btnSave;
	private final CbButton btnPrint;
	private final CbButton btnSettings;
	private final CbButton btnZoomOut;
	protected JToggleButton btnGrid_H;
	protected JToggleButton btnGrid_V;
	protected CbComboBox cobUnits;
	/**
	 * Built once per toolbar from the resource bundle. isEvSelected and the initial selection
	 * compare against these same localized strings, so the bundle entries must stay distinct.
	 */
	private final String[] UNITS =
	{ TmoleXRessources.resBCbasics.getString("UNIT_HARTREE"), TmoleXRessources.resBCbasics.getString("UNIT_EV") };
	protected CbRadioButton rbPlotVertical;
	protected CbRadioButton rbPlotHorizontal;

	// ///////////////////////////////////////
	// ///////        CONSTRUCTION     ///////
	// ///////////////////////////////////////
	/**
	 * Designs the Panel, adds listeners and loads the images.
	 * 
	 * @param freeChart
	 * @param chartPanel
	 */
	public CGraphToolbar(JFreeChart freeChart, ChartPanel chartPanel){
		// Passing null for both listeners means no unit combo is created, so cobUnits stays null.
		this(freeChart, chartPanel, null, null);
	}
	
	/**
	 * Designs the Panel, adds listeners and loads the images.
	 * @param freeChart
	 * @param chartPanel
	 * @param unitListener listens on unit changes (activates / disables unit combo box)
	 */
	public CGraphToolbar(JFreeChart freeChart, ChartPanel chartPanel, ActionListener unitListener) {
		this(freeChart, chartPanel, unitListener, null);
	}

	/**
	 * Designs the Panel, adds listeners and loads the images.
	 * @param freeChart
	 * @param chartPanel
	 * @param unitListener listens on unit changes (activates / disables unit combo box)
	 * @param orientationListener (optional) listens on plot orientation changes (concerns radio buttons)
     */
	public CGraphToolbar(JFreeChart freeChart, ChartPanel chartPanel, ActionListener unitListener, ActionListener orientationListener){
		// toolbar configuration
		setLayout(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		// NONE keeps buttons at their icon size instead of stretching them in the grid cell.
		gbc.fill = GridBagConstraints.NONE;

		this.freeChart = freeChart;
		this.chartPanel = chartPanel;
		
		// create toolbar
		btnSave = new CbButton();
		btnSave.setToolTipText(TmolexPanel.resBTmoleX.getString("BTN_SAVE"));
		btnSave.setIcon(Resources.ICON_SAVE_24);
		btnSave.addActionListener(this);
		add(btnSave, gbc);

		btnPrint = new CbButton();
		btnPrint.setToolTipText(CbConfiguration.resBCbasics.getString("BTN_PRINT"));
		btnPrint.setIcon(Resources.ICON_PRINTER_24);
		btnPrint.setActionCommand("PRINT");
		// The chart panel handles the "PRINT" command itself, so this toolbar needs no print code.
		btnPrint.addActionListener(chartPanel);
		add(btnPrint);

		addSeparator();

		btnSettings = new CbButton();
		btnSettings.setToolTipText(TmolexPanel.resBTmoleX.getString("BTN_SETTINGS"));
		btnSettings.setIcon(Resources.ICON_TOOLS_24);
		btnSettings.setActionCommand("PROPERTIES");
		// Routed to this toolbar rather than the chart panel, so actionPerformed opens the editor
		// dialog.
		btnSettings.addActionListener(this);
		add(btnSettings, gbc);

		btnZoomOut = new CbButton();
		btnZoomOut.setToolTipText(TmolexPanel.resBTmoleX.getString("BTN_ZOOM_OUT"));
		btnZoomOut.setIcon(Resources.ICON_READINGGLASS_24);
		btnZoomOut.setActionCommand("ZOOM_RESET_BOTH");
		// The chart panel resets both axes on "ZOOM_RESET_BOTH".
		btnZoomOut.addActionListener(chartPanel);
		add(btnZoomOut, gbc);

		addSeparator();

		btnGrid_H = new JToggleButton();
		btnGrid_H.setToolTipText(CbConfiguration.resBCbasics.getString("RB_GRID_HORIZONTAL"));
		btnGrid_H.setIcon(Resources.ICON_GRIR_HORIZONTAL_24);
		// Starts selected to match visible grid lines. itemStateChanged sets visibility directly
		// from the selection state, so the two must agree from the start.
		btnGrid_H.setSelected(true);
		btnGrid_H.addItemListener(this);
		add(btnGrid_H, gbc);

		btnGrid_V = new JToggleButton();
		btnGrid_V.setToolTipText(CbConfiguration.resBCbasics.getString("RB_GRID_VERTICAL"));
		btnGrid_V.setIcon(Resources.ICON_GRID_VERTICAL_24);
		btnGrid_V.setSelected(true);
		btnGrid_V.addItemListener(this);
		add(btnGrid_V, gbc);
		
		if (unitListener!=null){
			// a combo for switching the units (eV / hartree) for the image's axises
			cobUnits = new CbComboBox (UNITS);
			// Hartree is selected before the unit listener is attached, so this initial choice
			// does not notify it.
			cobUnits.setSelectedItem( TmoleXRessources.resBCbasics.getString("UNIT_HARTREE"));
			cobUnits.addActionListener(unitListener);
			// VERTICAL is still in force for the radio buttons that follow, since gbc is reused.
			gbc.fill = GridBagConstraints.VERTICAL;
			add(cobUnits, gbc);
		}
		
		if (orientationListener!=null){
			// radio button group for choosing vertical or horizontal plot orientation
			ButtonGroup bgOrientation =  new ButtonGroup();
			rbPlotVertical = new CbRadioButton(TmoleX.resBTmoleX.getString("RB_VERTICAL"));
			rbPlotVertical.setSelected(true);
			// The shared ButtonGroup keeps exactly one orientation selected, vertical by default.
			bgOrientation.add(rbPlotVertical);
			rbPlotHorizontal = new CbRadioButton(TmoleX.resBTmoleX.getString("RB_HORIZONTAL"));
			bgOrientation.add(rbPlotHorizontal);
			add(rbPlotVertical, gbc);
			add(rbPlotHorizontal, gbc);
			rbPlotVertical.addActionListener(orientationListener);
			rbPlotHorizontal.addActionListener(orientationListener);
		}


		// add cap so that everything is on the left
		gbc.setNewRow(1, GridBagConstraints.REMAINDER);
		setFloatable(false);
		add( Box.createHorizontalGlue(), gbc);
	} // end of constructor


	// ///////////////////////////////////////
	// ///////     ACTION LISTERNER    ///////
	// ///////////////////////////////////////
	public void actionPerformed(ActionEvent ae)
		{
			// save image
			if (ae.getSource() == btnSave)
				{
					try
						{
							// A failed save is logged as a warning instead of escaping into the
							// event thread.
							chartPanel.doSaveAs();
						}
					catch (Exception e)
						{
							CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
						}
				}
			// change settings
			else if (ae.getSource() == btnSettings)
				{
					// The editor is built from the chart's current state. Its changes are applied
					// only when the dialog ends with OK; cancel or close leaves the chart
					// untouched.
					ChartEditor editor = ChartEditorManager
							.getChartEditor(freeChart);
					int result = JOptionPane.showConfirmDialog(this,
							editor, "Chart Properties",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.PLAIN_MESSAGE);
					if (result == JOptionPane.OK_OPTION)
						{
							editor.updateChart(freeChart);
						}
				}
			// zoom reset
			else if (ae.getSource() == btnZoomOut)
				{
					chartPanel.restoreAutoBounds();
				}
		}
	
	/**
	 * The horizontal toggle maps to the plot's range grid lines and the vertical toggle to its
	 * domain grid lines. The cast throws if the chart's plot is not an XYPlot. A repaint follows
	 * so the change shows at once.
	 */
	public void itemStateChanged(ItemEvent e){
		//horizontal grid
		if (e.getSource()==btnGrid_H){
			if (btnGrid_H.isSelected())
				((XYPlot)freeChart.getPlot()).setRangeGridlinesVisible(true);
			else
			((XYPlot)freeChart.getPlot()).setRangeGridlinesVisible(false);
			chartPanel.repaint();
		}
		
		//vertical grid
		else if (e.getSource()==btnGrid_V){
			if (btnGrid_V.isSelected())
				((XYPlot)freeChart.getPlot()).setDomainGridlinesVisible(true);
			else
				((XYPlot)freeChart.getPlot()).setDomainGridlinesVisible(false);
			chartPanel.repaint();
		}
	}
	
	public CbComboBox getCobUnits() {
		return cobUnits;
	}
	
	public void setUnit(String unit) {
		// Only usable when the toolbar was built with a unit listener; otherwise cobUnits is null
		// and this throws NullPointerException.
		cobUnits.setSelectedItem(unit);
	}
	
	/**
	 * Without a unit combo this reports eV. With one, it compares the selected item to the
	 * localized eV string.
	 */
	public boolean isEvSelected() {
		if (cobUnits!=null){
		return cobUnits.getSelectedItem().equals( TmoleXRessources.resBCbasics.getString("UNIT_EV"));
		}
		else return true;
	}
}
