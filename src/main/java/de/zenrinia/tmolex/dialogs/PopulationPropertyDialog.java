/*
 * Shows a dialog that lists population-analysis properties for one job, one row per property, each
 * with a checkbox, a label, a visualize button and a text button. After construction and after
 * each calculation, checkForResultFiles looks in the job's working directory for each property's
 * output file and sets that row's icons and propertyFile. If the row matches the job's own
 * single-property method and its output is absent, the output is copied from ridft.out. A row
 * button runs a ProperScript when the row has no output yet, scans again, then opens the result in
 * the TmoleX editor or a text editor. The calculate button joins script content for all checked
 * rows into one run.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.CbTextEditor;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.ORio.PopulationReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.scripthandling.ProperScript;
import de.zenrinia.tmolex.scripthandling.ProperScriptInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.SwingConstants;

/**
 * The dialog listens to its own three buttons and also to every row's view and text buttons,
 * because it passes itself into each SelectionRow as the ActionListener.
 */
public class PopulationPropertyDialog extends JDialog implements ActionListener, ProperScriptInterface {

	/*
	 * Konstanten
	 */
	private final static String ACTION_VIEW = "view";
	private final static String ACTION_TEXT = "text";

	/*
	 * Panels etc.
	 */
	private CbPanel pAll = new CbPanel(new GridBagLayout());
	private CbPanel pSelection = new CbPanel(new GridBagLayout(),
			TmoleX.resBTmoleX.getString("PT_POPULATION_ANALYSIS"));
	private CbPanel pButtons = new CbPanel(new GridBagLayout());
	private CbButton btnCalcSelected = new CbButton(
			TmoleX.resBTmoleX.getString("BTN_CALCULATE_SELECTED"));
	private CbButton btnViewSelected = new CbButton(
			TmoleX.resBTmoleX.getString("BTN_VIEW_SELECTED"));
	private CbButton btnClose = new CbButton(
			TmoleX.resBTmoleX.getString("BTN_CLOSE"));

	private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

	private Job job;
	/**
	 * Rows are kept in display order. The first row also draws the header line for the whole grid.
	 */
	private ArrayList<SelectionRow> arrSelRows = new ArrayList<SelectionRow>();
	/**
	 * propAction holds the clicked row button's action command, which is the row's property key.
	 * propActionName holds that button's name, and actSelRow holds the row found for the key.
	 */
	private String propAction = "";
	private String propActionName = "";
	private SelectionRow actSelRow;

	@SuppressWarnings("serial")
	public PopulationPropertyDialog(final Job job, final Frame owner) {
		super();
		this.job = job;
		setLayout(new GridBagLayout());
		// init reads job.getJobType() to decide on the extra row, so the job must already be
		// assigned here.
		this.init();
		// setJob goes through arrSelRows, so it can only run after init has filled that list.
		setJob(job);
		pack();
		setLocationRelativeTo(owner);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent evt) {
				closeDialog();
			}
		});
	}

	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	private void init() {
		// btnViewSelected is hidden here. Only btnCalcSelected and btnClose are visible when the
		// dialog first shows.
		btnViewSelected.setVisible(false);

		// These five rows are added for every job, with the checkbox and view button enabled. The
		// first argument is the property key, used as the action command and as the base name of
		// the output file.
		arrSelRows.add(new SelectionRow("mulliken", TmoleX.resBTmoleX
				.getString("LAB_PROPER_ANALYSIS_MULLIKEN"), "PROPERTY_MULLIKEN", this, false, false));
		arrSelRows.add(new SelectionRow("paboon", TmoleX.resBTmoleX
				.getString("LAB_PROPER_ANALYSIS_PABOON"), "PROPERTY_PABOON", this, false, false));
		arrSelRows.add(new SelectionRow("wiberg", TmoleX.resBTmoleX
				.getString("LAB_PROPER_ANALYSIS_WIBERG"), "PROPERTY_WIBERG", this, false, false));
		arrSelRows.add(new SelectionRow("loewdin", TmoleX.resBTmoleX
				.getString("LAB_PROPER_ANALYSIS_LOEWDIN"), "PROPERTY_LOEWDIN", this, false, false));
		arrSelRows.add(new SelectionRow("nbo", TmoleX.resBTmoleX.getString("LAB_PROPER_ANALYSIS_NBO"), "PROPERTY_NBO", this, false, false));

		// singlPropName is the name of the job's method. At most one extra row is added, and only
		// when it equals one of the four names tested below. Each such row has its checkbox
		// disabled, and the moments and epn rows also get no view listener.
		final String singlPropName = job.getJobType().getMethodFromInt(
				job.getJobType().getMethod());

		if (singlPropName.equals("PROPERTY_MOMENTS"))
			arrSelRows.add(new SelectionRow("moments", TmoleX.resBTmoleX
					.getString("LAB_PROPER_ANALYSIS_MOMENTS"),
					"PROPERTY_MOMENTS", this, true, true));
		if (singlPropName.equals("PROPERTY_ESP"))
			arrSelRows.add(new SelectionRow("esp_fit", TmoleX.resBTmoleX
					.getString("LAB_PROPER_ANALYSIS_ESP_FIT"), "PROPERTY_ESP", this, true, false));
		if (singlPropName.equals("PROPERTY_ESP_KOLLMAN")) {
			arrSelRows.add(new SelectionRow("esp_fit_kollman", TmoleX.resBTmoleX
					.getString("LAB_PROPER_ANALYSIS_ESP_FIT_KOLLMAN"), "PROPERTY_ESP_KOLLMAN", this, true, false));
		}
		if (singlPropName.equals("PROPERTY_EPN")) {
			arrSelRows.add(new SelectionRow("epn", TmoleX.resBTmoleX.
				    getString("LAB_PROPER_ANALYSIS_EPN"), "PROPERTY_EPN", this, true, true));
		}

		pSelection.setBackground(Color.white);

		btnCalcSelected.addActionListener(this);
		btnViewSelected.addActionListener(this);
		btnClose.addActionListener(this);

		// The header labels are added through the first row before any row is laid out, so they
		// form the top line of the grid.
		arrSelRows.get(0).setTitle(pSelection);

		for (final SelectionRow selRow : arrSelRows) {
			selRow.setRow(pSelection);
		}

		gbc.setGBCweightxywf(1.0, 0.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		pAll.add(pSelection, gbc);

		// Buttons
		gbc.setNewRow(1.0, 1);
		gbc.anchor = GridBagConstraints.WEST;
		pButtons.add(Box.createHorizontalGlue(), gbc);
		gbc.setNewRow(0.0, 1);
		gbc.anchor = GridBagConstraints.EAST;
		pButtons.add(btnCalcSelected, gbc);
		pButtons.add(btnViewSelected, gbc);
		// REMAINDER on btnClose ends the button row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pButtons.add(btnClose, gbc);
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pAll.add(pButtons, gbc);

		gbc.setFull();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		add(pAll, gbc);
	}

	/**
	 * Clears every checkbox and then sets each row's icons and file for the new job.
	 */
	public final void setJob(final Job job) {
		this.job = job;
		setTitle(job.toString());
		this.resetSelected();
		this.checkForResultFiles();
	}

	private void resetSelected() {
		for (final SelectionRow selRow : arrSelRows) {
			selRow.cbProp.setSelected(false);
		}
	}

	/**
	 * Each row's expected output path is the working directory, then the property key, then the
	 * EXT_OUT resource string. For the mulliken row this is <workdir>/mulliken followed by that
	 * extension.
	 */
	private void checkForResultFiles() {
		final String ridft_out = job.getWorkingDirectory().getAbsolutePath()
				+ File.separator + "ridft.out";
		final String tp_out = job.getWorkingDirectory().getAbsolutePath()
				+ File.separator + "tp.xyz";

		final File tpFile = new File(tp_out);
		{
			for (final SelectionRow selRow : arrSelRows) {
				final String out_file = job.getWorkingDirectoryPath()
						+ File.separator
						+ selRow.property
						+ CbConfiguration.resBCbasics
								.getString("EXT_OUT");
				final File outFile = new File(out_file);
				// When the output exists, both buttons show the OK icon with the file name as
				// tooltip. The epn row points propertyFile at tp.xyz instead of its own output
				// file.
				if (outFile.exists()) {
					selRow.btnView.setIcon(Resources.ICON_OK_16);
					selRow.btnView.setToolTipText(outFile.getName());

					selRow.btnText.setIcon(Resources.ICON_OK_16);
					selRow.btnText.setToolTipText(outFile.getName());

					if (selRow.property.equals("epn")) {
						selRow.propertyFile = tpFile;
					} else {
						selRow.propertyFile = outFile;
					}
				} else {
					final String singlPropName = job.getJobType()
							.getMethodFromInt(job.getJobType().getMethod());

					// Only the row whose singlPropName equals the job's method gets its output
					// made from ridft.out. Every other row without output is reset to the cogwheel
					// icon with a null file, so a click on it starts a calculation.
					if (singlPropName.equals(selRow.singlPropName)) {
						// the single property output is taken from ridft.out
						final Path src = Paths.get(ridft_out);
						final Path out = Paths.get(out_file);
						try {
							// This throws an IOException if ridft.out cannot be copied. The catch
							// then resets the row exactly as if it had no output.
							createOutputForPropertyName(src, out);
						
							selRow.btnView.setIcon(Resources.ICON_OK_16);
							selRow.btnView.setToolTipText(outFile.getName());

							selRow.btnText.setIcon(Resources.ICON_OK_16);
							selRow.btnText.setToolTipText(outFile.getName());

							selRow.propertyFile = outFile;
						} catch (final IOException ex) {
							selRow.btnView.setIcon(Resources.ICON_COGWHEEL_SPARK_16);
							selRow.btnView.setToolTipText(null);

							selRow.btnText.setIcon(Resources.ICON_COGWHEEL_SPARK_16);
							selRow.btnText.setToolTipText(null);

							selRow.propertyFile = null;
						}
					} else {
						selRow.btnView.setIcon(Resources.ICON_COGWHEEL_SPARK_16);
						selRow.btnView.setToolTipText(null);

						selRow.btnText.setIcon(Resources.ICON_COGWHEEL_SPARK_16);
						selRow.btnText.setToolTipText(null);

						selRow.propertyFile = null;
					}
				}
				// Rows built with disableViewButton get the delete-cross icon on the view button,
				// whatever state was set above.
				if (selRow.dViewButton) {
					selRow.btnView.setIcon(Resources.ICON_DELETE_CROSS_16);
				}
			}
		}
	}
	
    /**
     * Files.copy is called without REPLACE_EXISTING, so an existing target raises
     * FileAlreadyExistsException, which is an IOException.
     */
    private void createOutputForPropertyName(final Path src, final Path target) throws IOException {
        Files.copy(src, target);
    }
 
	/**
	 * Matches on the checkbox action command, which equals the row's property key. Returns the
	 * first matching row, or null if none matches.
	 */
	private SelectionRow getSelectedRowByProp(final String property) {
		for (final SelectionRow selRow : arrSelRows) {
			if (selRow.cbProp.getActionCommand().equals(property)) {
				return selRow;
			}
		}
		return null;
	}

	class SelectionRow {
		protected CbCheckBox cbProp = new CbCheckBox();
		protected CbLabel lblProp = new CbLabel();
		protected CbButton btnView = new CbButton(
				Resources.ICON_COGWHEEL_SPARK_16);
		protected CbButton btnText = new CbButton(
				Resources.ICON_COGWHEEL_SPARK_16);

		/**
		 * Column headers in grid order: selection, method, visualize, results. The method header
		 * has two leading spaces, like the text of each row label.
		 */
		String[] titles = {
				TmoleX.resBTmoleX.getString("LAB_TH_SELECTION"),
				"  " + TmoleX.resBTmoleX.getString("LAB_TH_METHOD"),
				TmoleX.resBTmoleX.getString("LAB_TH_VISUALIZE"),
				TmoleX.resBTmoleX.getString("LAB_TH_RESULTS") };

		String property;
		String singlPropName;
		File propertyFile;

		/**
		 * The two flags keep the constructor's disable arguments. dViewButton is read again on
		 * every call to checkForResultFiles.
		 */
		boolean dSelectBox, dViewButton;

		private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

		public SelectionRow() {
		}

		public SelectionRow(final String property, final String label,
				final String singlPropName, final ActionListener actListen,
				final boolean disableSelectBox, final boolean disableViewButton) {

			this.property = property;
			this.singlPropName = singlPropName;
			// The fixed preferred width of 300 sets the width of the label column.
			lblProp.setPreferredSize(new Dimension(300, 24));
			dSelectBox = disableSelectBox;
			dViewButton = disableViewButton;

			cbProp.setActionCommand(property);
			cbProp.setOpaque(true);

			lblProp.setText("  " + label);
			lblProp.setOpaque(true);

			btnView.setActionCommand(property);
			btnView.setName("view");
			btnView.setOpaque(true);

			btnText.setActionCommand(property);
			btnText.setName("text");
			// The text button is always wired to the listener. The view button is wired only when
			// it is not disabled, so a click on a disabled view button does nothing.
			btnText.addActionListener(actListen);
			btnText.setOpaque(true);

			if (disableSelectBox)
				cbProp.setEnabled(false);
			
			if (!disableViewButton) btnView.addActionListener(actListen);
			
		}

		/**
		 * Adds four header labels across one grid line. The last one uses REMAINDER so the rows
		 * below start on a fresh line.
		 */
		protected void setTitle(final CbPanel panel) {

			final CbLabel lbl01 = new CbLabel(titles[0]);
			final CbLabel lbl02 = new CbLabel(titles[1]);
			final CbLabel lbl03 = new CbLabel(titles[2]);
			final CbLabel lbl04 = new CbLabel(titles[3]);

			lbl01.setHorizontalAlignment(SwingConstants.CENTER);
			lbl03.setHorizontalAlignment(SwingConstants.CENTER);
			lbl04.setHorizontalAlignment(SwingConstants.CENTER);

			gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
			gbc.insets = new Insets(2, 1, 2, 1);

			panel.add(lbl01, gbc);
			panel.add(lbl02, gbc);
			panel.add(lbl03, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(lbl04, gbc);
		}

		/**
		 * Adds the four cells in the same column order as the header. Each row has its own gbc, so
		 * the settings of one row never carry over into the next.
		 */
		protected void setRow(final CbPanel panel) {

			cbProp.setHorizontalAlignment(SwingConstants.CENTER);
			btnView.setHorizontalAlignment(SwingConstants.CENTER);
			btnText.setHorizontalAlignment(SwingConstants.CENTER);

			gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 1, 0, 1);

			panel.add(cbProp, gbc);

			// The label cell alone has weight and BOTH fill, so it takes any extra width.
			gbc.setGBCweightxywf(0.2, 0.1, 1, GridBagConstraints.BOTH);
			gbc.insets = new Insets(1, 1, 1, 1);
			panel.add(lblProp, gbc);

			gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);

			panel.add(btnView, gbc);
			// REMAINDER on the last cell closes this grid line.
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(btnText, gbc);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The three dialog buttons are matched by identity. Any other CbButton event must come
		// from a row button.
		if (e.getSource().equals(btnClose)) {
			closeDialog();

		} else if (e.getSource().equals(btnCalcSelected)) {
			this.actionCalc();
			// Checkboxes are cleared after the run, so the next calculation starts with nothing
			// selected.
			this.resetSelected();
		} else if (e.getSource().equals(btnViewSelected)) {
			this.actionCalc();
			this.actionView();
			this.resetSelected();
		} else if (e.getSource() instanceof CbButton) {

			// A row button carries the property key as its action command and "view" or "text" as
			// its name.
			propAction = ((CbButton) e.getSource()).getActionCommand();
			propActionName = ((CbButton) e.getSource()).getName();
			if (!propAction.isEmpty()) {
				actSelRow = getSelectedRowByProp(propAction);

			}

			// The script runs only when the row has no known output. The scan below then fills
			// propertyFile from the newly written file.
			if (actSelRow.propertyFile == null) {
				final String content = ProperScript.getContentFor(propAction);
				this.runProperScript(content);
			}

			checkForResultFiles();
			
			// If the scan still finds no file, the click opens nothing.
			if (actSelRow.propertyFile != null) {
				if (propActionName.equals(ACTION_VIEW)) {
					actionOpenTmoleXEditor(actSelRow);
				} else if (propActionName.equals(ACTION_TEXT)) {
					actionOpenTextFile(actSelRow);
				}
			}
		}
	}

	/**
	 * properScript.run() is called directly on this thread. The wait cursor on the glass pane is
	 * therefore shown until it returns and then reset to the default.
	 */
	private void runProperScript(final String content) {
		final ProperScript properScript = new ProperScript(job, this);
		properScript.setOutputStreamToProcess(content);

        getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		getGlassPane().setVisible(true);
		properScript.run();

		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		getGlassPane().setVisible(false);
	}

	/**
	 * Appends script content for each checked row into one string. For example, with mulliken and
	 * wiberg checked, one script runs both. When nothing is checked, no script runs and no scan
	 * happens.
	 */
	private void actionCalc() {
		String content = "";
		for (final SelectionRow selRow : arrSelRows) {
			if (selRow.cbProp.isSelected()) {
				content += ProperScript.getContentFor(selRow.cbProp
						.getActionCommand());
			}
		}
		if (!content.isEmpty()) {
			this.runProperScript(content);
			this.checkForResultFiles();
		}
	}

	/**
	 * Opens the editor view for each checked row, in row order.
	 */
	private void actionView() {

		for (final SelectionRow selRow : arrSelRows) {
			if (selRow.cbProp.isSelected()) {
				actionOpenTmoleXEditor(selRow);
			}
		}
	}

	/**
	 * PopulationReader parses propertyFile against the job's molecule, using the reader key that
	 * ProperScript gives for the property. The result map is shown in the TmoleX editor and
	 * labelled with the job and the property key.
	 */
	private void actionOpenTmoleXEditor(final SelectionRow selRow) {
		try {

			final PopulationReader populationReader = new PopulationReader(
					selRow.propertyFile);
			populationReader.setMolecule(job.getControlData().getMolecule());

			final Map results = populationReader.read(ProperScript
					.getPopReaderStringFor(selRow.property));

			COSMObuildBridge.getTmoleXEditor(job, pAll)
					.showResultsOnLabel(results, job.toString() + " ; "
					+ selRow.property);

		} catch (final Exception exp) {

		}

	}

	/**
	 * Opens propertyFile in a text editor, using its parent directory and the main application
	 * window as owner.
	 */
	private void actionOpenTextFile(final SelectionRow selRow) {
		try {

			/* Print To Textbox */
			final CbTextEditor textDlg = new CbTextEditor(selRow.propertyFile,
					selRow.propertyFile.getParent(),
					ErrorInformationFrame.getMainAppWindow());
			textDlg.setVisible(true);

		} catch (final Exception exp) {
		}
	}

	/**
	 * This is the ProperScriptInterface callback. It does nothing here, because results are picked
	 * up by scanning for files after each run.
	 */
	@Override
	public void showResultsOfProper(final Job job) {
	}
}
