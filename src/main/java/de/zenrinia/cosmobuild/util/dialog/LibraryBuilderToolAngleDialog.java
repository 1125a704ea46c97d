/*
 * Dialog for choosing how torsion angles are generated for the parent panel's selected atom. The
 * choices are a single default angle, a number of evenly spaced steps around 360 degrees, or a
 * custom list typed into a text field. The constructor presets the controls from the parent's
 * stored mode, step index and custom text. Apply writes these back together with the resulting
 * list of angle strings. The step list is shown as HTML in a label and later parsed back from that
 * label's text, so the display format and the parser must stay in step.
 */
package de.zenrinia.cosmobuild.util.dialog;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.gui.properties.LibraryBuilderToolPropertiesPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LibraryBuilderToolAngleDialog extends JDialog implements ActionListener, ChangeListener {
	
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	
	protected LibraryBuilderToolPropertiesPanel.SelectedAtomPanel selectedAtomPanel;
	private final String title = resBCbasics.getString("DT_ANGLE");
	/**
	 * The padding spaces widen both buttons; they are part of the label text.
	 */
	private final CbButton btnApply = new CbButton("     " + resBCbasics.getString("BTN_APPLY") + "     ");
	private final CbButton btnCancel = new CbButton("     " + resBCbasics.getString("BTN_CANCEL") + "     ");
	
	private final CbPanel pDialog = new CbPanel(new GridBagLayout());
	private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	
	private ButtonGroup rbGroup = new ButtonGroup();
	private CbRadioButton rbDefault = new CbRadioButton(resBCbasics.getString("RB_LIB_TOOL_DEFAULT"));
	private CbRadioButton rbSteps = new CbRadioButton(resBCbasics.getString("RB_LIB_TOOL_STEPS"));
	private CbRadioButton rbCustom = new CbRadioButton(resBCbasics.getString("RB_LIB_TOOL_CUSTOM"));
	
	private CbTextField txtCustomAngle = new CbTextField();
	
	/**
	 * Entries 2 to 36 sit at indexes 0 to 34; the parent stores the index, so a saved index i
	 * means i + 2 steps.
	 */
	private Integer[] comboBoxListe = new Integer[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
			13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
			33, 34, 35, 36
	};
	private CbComboBox cobSteps = new CbComboBox(comboBoxListe);
	private CbLabel lbStepsTitle = new CbLabel(resBCbasics.getString("LABEL_TORSIONS"));
	private CbLabel lbStepsValues = new CbLabel();

	private List<String> torsionList = new ArrayList<String>();
	
	
	public LibraryBuilderToolAngleDialog(final JComponent parent) {
		// The parent must be a SelectedAtomPanel, otherwise construction fails with a
		// ClassCastException.
		selectedAtomPanel = (LibraryBuilderToolPropertiesPanel.SelectedAtomPanel) parent;
		setLocationRelativeTo(parent);
		setTitle(title);
		btnApply.addActionListener(this);
		btnCancel.addActionListener(this);
		setAlwaysOnTop(true);
		setLayout(new GridBagLayout());
		// Listeners and the button group are set up before layout, and the stored settings are
		// applied only after all components exist.
		initComponents();		
		// GridBagLayout copies the constraints on add, so the same gbc object can be reused and
		// changed inside init afterwards.
		gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		gbc.setFull();
		add(pDialog, gbc);
		init();
		setInitSettings();
		pack();
	}
	
	private void initComponents() {
		lbStepsTitle.setVisible(false);
		lbStepsValues.setVisible(false);
		cobSteps.addActionListener(this);
		
		rbDefault.setActionCommand("default");
		rbSteps.setActionCommand("steps");
		rbCustom.setActionCommand("custom");
		rbDefault.addActionListener(this);
		rbSteps.addActionListener(this);
		rbCustom.addActionListener(this);
		
		rbGroup.add(rbDefault);
		rbGroup.add(rbSteps);
		rbGroup.add(rbCustom);
	}
	
	private void init() {
		gbc.insets = CbGbConstraints.GBC_INSETS;
		
		pDialog.setBorderWithTitle(title);
		
		gbc.setGBCwgf(0.1, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		pDialog.add(rbDefault, gbc);
		
		gbc.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);
		pDialog.add(rbSteps, gbc);
		pDialog.add(cobSteps, gbc);
		gbc.setNewRow(0.4, GridBagConstraints.REMAINDER);
		pDialog.add(Box.createHorizontalGlue(), gbc);
		
		gbc.setNewRow(0.1, 1);
		pDialog.add(lbStepsTitle, gbc);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pDialog.add(lbStepsValues, gbc);
		
		gbc.setNewRow(0.1, 1);
		pDialog.add(rbCustom, gbc);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pDialog.add(txtCustomAngle, gbc);		
		
		gbc.setNewRow(0.1, 1);
		pDialog.add(btnApply, gbc);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pDialog.add(btnCancel, gbc);
	}

	private void displayStepValues() {
		// Dividing 360 by the count gives the spacing, for example 8 steps gives 45.0 degrees
		// apart.
		double steps = Double.parseDouble(cobSteps.getSelectedItem().toString());
		double oneStep = 360 / steps;
		double nextTorsionStep = 0.0;
		String strValues = "<html>";
		String strTorsionStepFormated = "";
		int cnt = 0;
		int rowAmount = 5;
		
		// Locale.US forces a dot as decimal separator, so commas only ever separate values, which
		// getCurrentTorsionList relies on.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		
		// After every fifth value cnt resets to 0, so the next value gets no leading comma; 8
		// steps yield "0.0, 45.0, 90.0, 135.0, 180.0<BR>225.0, 270.0, 315.0".
		for(int i = 0; i < steps; i++) {			
			cnt++;			
			if(i > 0) nextTorsionStep += oneStep;
			if(cnt > 1) strValues += ", ";
			strTorsionStepFormated = nf.format(nextTorsionStep);
			if(cnt == rowAmount) {
				strValues += strTorsionStepFormated + "<BR>";
				cnt = 0;
			} else {
				strValues += strTorsionStepFormated;
			}			
		}
		strValues += "</html>";
		
		lbStepsTitle.setVisible(true);
		lbStepsValues.setVisible(true);
		lbStepsValues.setText(strValues);
	}
	
	private void resetStepValues() {
		lbStepsTitle.setVisible(false);
		lbStepsValues.setVisible(false);
		lbStepsValues.setText("");
	}
	
	@Override
	public void actionPerformed(final ActionEvent event) {
		// Apply stores the settings and hides the dialog, while Cancel only hides it and leaves
		// the parent unchanged; the dialog is hidden, not disposed.
		if(event.getSource().equals(btnApply)) {
			actionApply();
			setVisible(false);
		} else if(event.getSource().equals(btnCancel)) {
			setVisible(false);
		} else if(event.getSource().equals(rbDefault)) {
			resetStepValues();
		} else if (event.getSource().equals(rbSteps)) {
			displayStepValues();
		} else if (event.getSource().equals(rbCustom)) {
			resetStepValues();
		} else if(event.getSource().equals(cobSteps)) {
			// Choosing another step count re-renders the value list.
			displayStepValues();
		}
		
	}
	
	@Override
	public void stateChanged(final ChangeEvent e) { }
	
	private void setInitSettings() {
		// The list object comes from the parent, so adding "0.0" to an empty list changes the
		// parent's list in place before it is set again.
		torsionList = selectedAtomPanel.getTorsionList();
		if(torsionList.isEmpty()) {
			torsionList.add("0.0");
			selectedAtomPanel.setTorsionList(torsionList);
		}
		
		// These mode strings match the ones written in actionApply; any other value falls back to
		// the default mode.
		if(selectedAtomPanel.getRbTorsionSelected().equals("steps")) {
			// setSelected fires no ActionEvent here, so the label is shown or cleared by an
			// explicit call.
			rbSteps.setSelected(true);
			displayStepValues();
		} else if(selectedAtomPanel.getRbTorsionSelected().equals("custom")) {
			rbCustom.setSelected(true);
			resetStepValues();
		} else {
			rbDefault.setSelected(true);
			resetStepValues();
		}
		
		txtCustomAngle.setText(selectedAtomPanel.getStrTorsionCustomer());
		cobSteps.setSelectedIndex(selectedAtomPanel.getTorsionStepIndex());
	}
	
	private void actionApply() {
		// The step index and custom text are saved whatever the mode, so they are restored the
		// next time the dialog opens.
		selectedAtomPanel.setTorsionStepIndex(cobSteps.getSelectedIndex());
		selectedAtomPanel.setStrTorsionCustomer(txtCustomAngle.getText());
		if(rbSteps.isSelected()) {
			selectedAtomPanel.setRbTorsionSelected("steps");
		} else if(rbCustom.isSelected()) {
			selectedAtomPanel.setRbTorsionSelected("custom");
		} else {
			selectedAtomPanel.setRbTorsionSelected("default");
		}
		// The new torsion list is stored first, then the count label is refreshed from the parent.
		selectedAtomPanel.setTorsionList(getCurrentTorsionList());		
		selectedAtomPanel.getLbAddList().setText(selectedAtomPanel.getAmountMoleculesFromList());
		// attention: if multiple order is activated nothing is synchronized with the parent
		if(!selectedAtomPanel.getCbMultipleOrder().isSelected()) {
			selectedAtomPanel.actionParentSynchronization();
		}
		selectedAtomPanel.repaintParentPanel();
	}
	
	private List<String> getCurrentTorsionList() {
		String parseTorsionString = null;
		torsionList = new ArrayList<String>();
		if(rbSteps.isSelected()) {
			// Tags are stripped, and line breaks and commas become spaces. One pass then collapses
			// double spaces, so "0.0, 45.0<BR>90.0" splits into 0.0, 45.0 and 90.0.
			parseTorsionString = lbStepsValues.getText().replaceAll("<html>", "");
			parseTorsionString = parseTorsionString.replaceAll("</html>", "");
			parseTorsionString = parseTorsionString.replaceAll("<BR>", " ");
			parseTorsionString = parseTorsionString.replaceAll(",", " ");
			parseTorsionString = parseTorsionString.replaceAll("  ", " ");
			
			String[] allTorsions = parseTorsionString.split(" ");
			
			for(int i = 0; i < allTorsions.length; i++) {
				torsionList.add(allTorsions[i]);
			}
			
		} else if(rbCustom.isSelected()) {	
			// Commas and spaces both separate custom values, so "10, 20 30" gives 10, 20 and 30,
			// kept as strings.
			parseTorsionString = txtCustomAngle.getText().replaceAll(",", " ");
			parseTorsionString = parseTorsionString.replaceAll("  ", " ");
			
			String[] allTorsions = parseTorsionString.split(" ");
			
			for(int i = 0; i < allTorsions.length; i++) {
				torsionList.add(allTorsions[i]);
			}
		} else {
			// Default mode always yields the single angle "0.0".
			torsionList.add("0.0");
		}
				
		return torsionList;
	}
}
