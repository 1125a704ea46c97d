/*
 * Builds the solvation settings panel and keeps its widgets in step with the "cosmo",
 * "cosmo_atoms" and "cosmo_isorad" control fields and with the molecule's per-element COSMO radii.
 * init lays the panel out once, and draw refills every widget from the control data, rebuilding
 * one radius row per element of the molecule. User input flows back two ways. actionPerformed
 * handles buttons, check boxes, the combo box and Enter-key focus moves, while the LostFocus
 * listener commits text fields, setting or deleting suboptions such as epsilon, refind, ion and
 * use_contcav. Control and molecule events trigger a redraw only while the panel is showing, and
 * otherwise set eventPending.
 */
package de.zenrinia.tmolex.menus.General;

import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.util.Patterns;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.regex.Matcher;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Solvation menu: Set parameters for COSMO calculations.
 *
 */

public class TmolexPanelCosmo extends TmolexPanel implements ActionListener {
	
	private CbCheckBox cbSolvationEffects;
	private CbLabel lbEpsilon;
	private CbLabel lbRefrativeIndex;
	private CbRadioButton rbInfinity;
	private CbRadioButton rbUserEpsilon;
	private CbRadioButton rbDefRefraktive;
	private CbRadioButton rbUserRefraktive;
	private CbTextField tfUserEpsilon;
	private CbCheckBox cbUseDialectricScalingFunction;
	private CbTextField tfRefrativeIndex;
	private CbLabel lblCavity;
	private CbComboBox cobCavity;
	private CbCheckBox cbRemoveInnerCavity;
	private CbLabel lblFineWarning;
	/**
	 * One text field per element, in the iteration order of the molecule's element key set;
	 * rebuilt by every draw, and its index order drives the Enter-key focus chain in
	 * actionPerformed.
	 */
	private CbTextField[] radii;
	/**
	 * Shared constraints object mutated step by step by init, initCosmoSettings and draw, so the
	 * order of the setGBC calls and field assignments decides where each component lands.
	 */
	private CbGbConstraints gbc;
	private CbPanel pRadii;
	/**
	 * Its first two components are the header labels added in initElementDetails; draw removes
	 * only the components after index 1, so those headers must be added first and exactly once.
	 */
	private CbPanel innerRadiiPanel =  new CbPanel(new GridBagLayout());
	private JScrollPane spDetail = new JScrollPane(innerRadiiPanel);
	/**
	 * Scratch references reused for the row being built inside draw's element loop.
	 */
	private CbTextField actTextField;
	private Element actElement;
	/**
	 * A single LostFocus instance shared by the epsilon, refractive-index and radius fields.
	 */
	private FocusListener focusListener;
	private CosmoFilePanel cosmoPanel;
	private CbPanel cosmoSettings;
	private CbPanel cpExpertPanel;
	private ContinuePanel cpContinue;
	
	
	/*--------------------------------------------------------+
	| Constants                                               |
	+--------------------------------------------------------*/
	public static final String[] COMBO_CAVITY = {resBTmoleX.getString("RB_DEFAULT"), resBTmoleX.getString("RB_FINE")};

	
	public TmolexPanelCosmo(ProjectList projectList) {
		super(projectList);
		this.setLayout(new GridBagLayout());
		this.setName(GuiParameter.TAB_SOLVATION);
		// Created before init because initCosmoSettings and draw attach it to text fields; init
		// finishes with draw, so the panel shows the control data as soon as it is built.
		this.focusListener = new LostFocus();
		init();
	}

	/**
	 * Initialize the panel.
	 */
	private void init () {
		this.spDetail.setBorder(null);
		this.spDetail.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		cpContinue = new ContinuePanel(projectList, 6);

		//cosmo file panel
		this.gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		this.cosmoPanel = new CosmoFilePanel (projectList);
		this.gbc.setGBCwgf(1.0, GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL);
		add(this.cosmoPanel, this.gbc);
		
		//Cosmo advanced settings
		this.initCosmoSettings();
		
		cpExpertPanel = new CbPanel(new GridBagLayout());
		this.gbc.setGBCwgf(1.0, GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL);
		//Label
		cpExpertPanel.add(new CbLabel(TmolexPanelCosmo.resBTmoleX.getString("LAB_ADVANCED_SETTINGS"), SwingConstants.RIGHT), this.gbc);
		//Cosmo advanced settings
		this.gbc.setGBCweightxyf(.65, 0, GridBagConstraints.HORIZONTAL);
		// Width 1 lets the settings panel and the radii panel sit side by side in the expert
		// panel.
		this.gbc.gridwidth = 1;
		cpExpertPanel.add(cosmoSettings, this.gbc);

		//individual settings
		this.initElementDetails();
		this.gbc.setGBCweightxyf(.35, 1.0, GridBagConstraints.BOTH);
		this.gbc.gridwidth = 1;
		// The radii panel spans two rows; gridheight is reset right after so later components do
		// not inherit the span.
		this.gbc.gridheight = 2;
		cpExpertPanel.add(this.pRadii, this.gbc);
		this.gbc.gridheight = 1;

		this.gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		// REMAINDER closes the row, so the continue panel added next lands on its own row below.
		this.gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.add(cpExpertPanel, this.gbc);
		
		//continue
		this.gbc.setGBCweightxyf(1.0, 0, GridBagConstraints.HORIZONTAL);
		add(cpContinue, this.gbc);

		this.draw();
	}
	
	/**
	 * Initialize the panel with the COSMO settings.
	 */
	private void initCosmoSettings() {
		// Each control below registers this panel as its ActionListener, and actionPerformed tells
		// them apart by event source.
		cosmoSettings = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_COSMO_SETTINGS"));

		//Checkbox whether COSMO should be used at all
		this.cbSolvationEffects = new CbCheckBox(resBTmoleX.getString("RB_ADVANCED_SETTINGS"));
		this.cbSolvationEffects.addActionListener(this);
		this.gbc.setNewRow(0.1, GridBagConstraints.NONE);
		this.cosmoSettings.add(cbSolvationEffects, this.gbc);
		
		
		//Epsilon section
		this.gbc.setNewRow(0, GridBagConstraints.BOTH);
		this.lbEpsilon = new CbLabel(TmolexPanelCosmo.resBTmoleX.getString("LAB_EPSILON"));
		this.cosmoSettings.add(lbEpsilon, this.gbc);
		rbInfinity = new CbRadioButton(TmolexPanelCosmo.resBTmoleX.getString("RB_INFINITY"));
		// Infinity is the default, so the user epsilon field starts disabled until rbUserEpsilon
		// is chosen.
		rbInfinity.setSelected(true);
		rbInfinity.addActionListener(this);
		this.cosmoSettings.add(rbInfinity, this.gbc); 

		this.rbUserEpsilon = new CbRadioButton ();
		this.rbUserEpsilon.addActionListener(this);
		this.cosmoSettings.add(this.rbUserEpsilon, this.gbc);
		ButtonGroup bgEpsilon = new ButtonGroup();
		bgEpsilon.add(this.rbInfinity);
		bgEpsilon.add(this.rbUserEpsilon);

		// Listens for both events: Enter moves focus to the first radius field, and losing focus
		// writes the epsilon suboption.
		this.tfUserEpsilon = new CbTextField("",4);
		this.tfUserEpsilon.addActionListener(this);
		this.tfUserEpsilon.addFocusListener(this.focusListener);
		this.tfUserEpsilon.setHorizontalAlignment(SwingConstants.RIGHT);
		this.tfUserEpsilon.setEnabled(false);
		this.gbc.setNewRow(0.02, GridBagConstraints.BOTH);
		this.cosmoSettings.add(this.tfUserEpsilon, this.gbc);
		
		//use dialectric scaling function
		cbUseDialectricScalingFunction = new CbCheckBox(TmolexPanelCosmo.resBTmoleX.getString("RB_USE_DIALECTRIC_SCALING_FUNCTION"));
		cbUseDialectricScalingFunction.addActionListener(this);
		// Stays disabled until a user epsilon is chosen and the molecule carries a charge, see
		// isMoleculeAnIon.
		cbUseDialectricScalingFunction.setEnabled(false);
		this.cosmoSettings.add(cbUseDialectricScalingFunction, this.gbc);

		//refractive index section
		this.gbc.setNewRow(0.06, GridBagConstraints.NONE);
		cosmoSettings.add(Box.createHorizontalGlue(), this.gbc);

		lbRefrativeIndex = new CbLabel(TmolexPanelCosmo.resBTmoleX.getString("LAB_REFRACTIVE_INDEX"));
		rbDefRefraktive = new CbRadioButton(TmolexPanelCosmo.resBTmoleX.getString("RB_DEFAULT"));
		rbDefRefraktive.addActionListener(this);

		rbUserRefraktive = new CbRadioButton();
		rbUserRefraktive.addActionListener(this);

		ButtonGroup rbgRefartive = new ButtonGroup();
		rbgRefartive.add(rbDefRefraktive);
		rbgRefartive.add(rbUserRefraktive);
		rbDefRefraktive.setSelected(true);

		// Has only a focus listener; its text reaches the control data on focus loss or when a
		// refractive radio button or the master check box calls updateSubOptionRefInd.
		tfRefrativeIndex = new CbTextField("",4);
		tfRefrativeIndex.setHorizontalAlignment(SwingConstants.RIGHT);
		tfRefrativeIndex.addFocusListener(this.focusListener);

		this.gbc.setNewRow(0, GridBagConstraints.BOTH);
		this.cosmoSettings.add(lbRefrativeIndex, this.gbc);

		this.cosmoSettings.add(rbDefRefraktive, this.gbc);
		this.cosmoSettings.add(rbUserRefraktive, this.gbc);
		this.gbc.setNewRow(0.02, GridBagConstraints.BOTH);
		this.cosmoSettings.add(tfRefrativeIndex, this.gbc);

		this.gbc.setNewRow(0.06, GridBagConstraints.NONE);
		cosmoSettings.add(Box.createHorizontalGlue(), this.gbc);
		
		//cavity section
		CbPanel pCav = new CbPanel (new GridBagLayout());
		lblCavity = new CbLabel (resBTmoleX.getString("LAB_CAVITY"));
		this.gbc.setNewRow(0, GridBagConstraints.BOTH);
		pCav.add (this.lblCavity, this.gbc);

		// The entries are the localized strings themselves, and actionPerformed and draw compare
		// the selection against those same strings.
		this.cobCavity = new CbComboBox(COMBO_CAVITY);
		pCav.add(this.cobCavity, this.gbc);
		this.cobCavity.addActionListener(this);
		this.cobCavity.setSelectedItem(resBTmoleX.getString("RB_DEFAULT"));

		this.gbc.setNewRow(0.1, GridBagConstraints.NONE);
		pCav.add (Box.createHorizontalGlue(), this.gbc);

		//remove inner cavity
		this.cbRemoveInnerCavity = new CbCheckBox(resBTmoleX.getString("RB_REMOVE_INNER_CAVITY"));
		this.cbRemoveInnerCavity.setHorizontalTextPosition(SwingConstants.LEFT);
		this.cbRemoveInnerCavity.setSelected(false);
		this.cbRemoveInnerCavity.addActionListener(this);
		pCav.add (this.cbRemoveInnerCavity, this.gbc);

		pCav.add (Box.createHorizontalGlue(), this.gbc);
		this.cosmoSettings.add (pCav, this.gbc);
		this.gbc.setNewRow(1, GridBagConstraints.NONE);
		this.cosmoSettings.add (pCav, this.gbc);
	}
	
	/**
	 * Initialize the panel with the list of elements and their
	 * COSMO-radii.
	 */
	public void initElementDetails () {
//		Label and Detailpanel
		this.pRadii = new CbPanel (new GridBagLayout(), resBTmoleX.getString("PT_DETAILS_FOR_ELEMENTS"));
		// Local constraints shadow the shared gbc field, so building the header does not disturb
		// the layout state used elsewhere.
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc.insets = new Insets (2,2,0,2);
		// Header row: element and radius
		this.innerRadiiPanel.add (new CbLabel (resBCbasics.getString("LAB_ELEMENT")), gbc);
		this.innerRadiiPanel.add(new CbLabel("     " + resBTmoleX.getString("LAB_RADI") + " "), gbc);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		// The scroll pane takes all the space of the titled radii panel.
		this.pRadii.add(this.spDetail, gbc);
	}
	
	/**
	 * Updates the panel.
	 */
	@Override
	public void draw () {
		// Re-syncs every widget from the control data in a fixed order: refractive index, epsilon
		// (with legacy text conversion), ion, field visibility, cavity, then the radius rows.
		// Later steps read the widget states set by earlier ones.
		super.draw();
		this.cosmoPanel.draw();
		
		//reset to default
		cbRemoveInnerCavity.setSelected(false);
		
		//check project configuration
		// if solvation effects available
		if (controldata.getControlField("cosmo").isActive()) { 
			// The master check box can be used only while the cosmo field is active.
			cbSolvationEffects.setEnabled(true);
			// A refind suboption alone is enough to mark solvation as on and select the user
			// refractive index.
			if (controldata.getControlField("cosmo").getSubOption("refind") != null) {
				// Refractive index is used

				cbSolvationEffects.setSelected(true);
				rbUserRefraktive.setSelected(true);
				tfRefrativeIndex.setText(controldata.getControlField("cosmo").getSubOption("refind").getContent());
			}
			else {
				// Refractive index is not used
				rbUserRefraktive.setSelected(false);
				rbDefRefraktive.setSelected(true);
				tfRefrativeIndex.setText("");
			}
			
			//Workaround: try to extract user epsilon from string for this control field
			if (
					 controldata.getControlField("cosmo").getSubOption("epsilon") == null
					 &&
					 controldata.getControlField("cosmo").getContent() != null
					 &&
					 controldata.getControlField("cosmo").getContent().indexOf("epsilon") != -1
				 )
			{
				//after the epsilon command, there must be a (floating point) number setting the value
				Matcher m = Patterns.PDECIMAL.matcher (controldata.getControlField("cosmo").getContent());
				// Handles epsilon held only in the raw cosmo text: the decimal search starts at
				// the position of "epsilon", so numbers before it are skipped. The suboption is
				// then written from whatever the epsilon field holds, and the raw content is
				// cleared, so this conversion runs only once.
				if ((m.find(controldata.getControlField("cosmo").getContent().indexOf("epsilon")) 
				)) {
					//Try to extract the epsilon setting
					this.tfUserEpsilon.setText(controldata.getControlField("cosmo").getContent().substring(m.start(), m.end()));
				}
				//now add the new epsilon suboption
				controldata.getControlField("cosmo").setSubOption("epsilon", this.tfUserEpsilon.getText(), this.tfUserEpsilon.getText(), "=");
				
				//reset main field content (delete everything)
				controldata.getControlField("cosmo").setContent("");
			}
			
			// If epsilon is set manually
			if (controldata.getControlField("cosmo").getSubOption("epsilon") != null && controldata.getControlField("cosmo").getSubOption("epsilon").getContent().trim().length() > 0){ 
				// Only a non-blank epsilon counts; a whitespace-only value falls to the else
				// branch and is deleted there.
				cbSolvationEffects.setSelected(true);
					
				rbUserEpsilon.setSelected(true);
				// The scaling function is offered only for a charged molecule.
				cbUseDialectricScalingFunction.setEnabled(isMoleculeAnIon());
				tfUserEpsilon.setText(controldata.getControlField("cosmo").getSubOption("epsilon").getContent());
			}
					
			// If infinity is taken
			else { 
				rbUserEpsilon.setSelected(false);
				rbInfinity.setSelected(true);
				tfUserEpsilon.setText("");
				//delete epsilon
				if (controldata.getControlField("cosmo").getSubOption("epsilon") != null ) {
					controldata.getControlField("cosmo").deleteSubOption("epsilon");
				}
				//dielectric scaling function is not active
				cbUseDialectricScalingFunction.setSelected(false);
				cbUseDialectricScalingFunction.setEnabled(false);
			}
			
			//ion option (only when epsilon is user epsilon)
			if (controldata.getControlField("cosmo").isActive() && rbUserEpsilon.isSelected() &&
					controldata.getControlField("cosmo").hasSubOption("ion")) {
				// Ion is honoured only with a user epsilon. It may come from a suboption or from a
				// plain substring match of "ion" in the raw content.
				cbUseDialectricScalingFunction.setSelected(true);
			}
			else if (controldata.getControlField("cosmo").isActive() && rbUserEpsilon.isSelected() &&
					//catch ion setting in main field as well
					controldata.getControlField("cosmo").getContent().indexOf("ion") != -1) {
				//We found this ion string
				if (!controldata.getControlField("cosmo").hasSubOption("ion")) {
					// A raw-text ion is copied into an empty suboption, so later handlers that
					// delete the suboption act on it.
					controldata.getControlField("cosmo").setSubOption("ion", "");
				}
				cbUseDialectricScalingFunction.setSelected(true);
			}
			else {
				cbUseDialectricScalingFunction.setSelected(false);
			}

			// Visibility follows the check box state settled just above.
			if (cbSolvationEffects.isSelected()) {
				this.enableFields();
			}
			else {
				this.disableFields();
			}
			
			// use_contcav is recognised either as a suboption or as raw text in the field content.
			if (controldata.getControlField("cosmo").hasSubOption("use_contcav") ||
					controldata.getControlField("cosmo").getContent().indexOf("use_contcav") != -1) {
				cbRemoveInnerCavity.setSelected(true);
			}
			else {
				cbRemoveInnerCavity.setSelected(false);
			}

		}
		else { // If solvation effects not available
			// With cosmo inactive but the box still ticked, the widgets are reset and doClick
			// unticks the box. That fires actionPerformed, which hides the fields and, through
			// updateSubOptionRefInd, deletes refind because the box is now unselected.
			if (cbSolvationEffects.isSelected()) {
				this.rbInfinity.setSelected(true);
				this.rbDefRefraktive.setSelected(true);
				this.cobCavity.setSelectedItem(resBTmoleX.getString("RB_DEFAULT"));
				this.cbSolvationEffects.doClick();
			}

			// Disabled so solvation cannot be switched on while the cosmo field is inactive.
			this.cbSolvationEffects.setEnabled(false);
			this.disableFields();
		}

		// Radi panel
		this.gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		
		//remove labels and elements, except headers (first two components)
		int numbercomp = innerRadiiPanel.getComponentCount();
		// Removes from the end down to index 2 so earlier indices do not shift while deleting; for
		// example, 7 components removes indices 6 through 2 and keeps the two headers.
		for (int u = numbercomp-1; u > 1; u--) {
			innerRadiiPanel.remove(u);
		}

		int placex = 0;
		// Element rows start at grid row 2.
		int placey = 2;
		// The array slot i matches the i-th element returned by the key set iterator below.
		this.radii = new CbTextField[this.molecule.getElements().size()];
		boolean old = false;
		
		//First check wheather the element settings come from cosmo_atoms
		if (controldata.getControlField("cosmo_atoms").isActive() && ! controldata.getControlField("cosmo_atoms").getContent().equals("")) {
			
			// When cosmo_atoms is active with non-empty content, the radii are read from the
			// molecule's stored COSMO radii instead of each element's default radius.
			old=true;
			
		}
		
		Iterator<Element> iter = this.molecule.getElements().keySet().iterator();
		int i = 0;
		while (iter.hasNext())
		{
			// Each element takes one row: the symbol label in column 0 and its radius field in
			// column 1; placex is reset to 0 at the end of the row.
			this.gbc.gridy = placey;
			this.gbc.gridx = placex;
			placey++;
			this.actElement = iter.next();
			this.gbc.fill = GridBagConstraints.HORIZONTAL;
			//element symbol
			innerRadiiPanel.add(new CbLabel(actElement.getSymbol(), 22),gbc);
			placex++;
			this.gbc.gridx = placex;
			this.actTextField = new CbTextField ("",4);
			if (!old)
			{
				this.actTextField.setText(String.valueOf(this.actElement.getCosmoRadius()));
			}
			else {
				actTextField.setText(String.valueOf(this.molecule.getCOSMORadi(this.actElement)));
			}
			this.actTextField.setHorizontalAlignment(SwingConstants.RIGHT);
			// The symbol stored as the component name is how LostFocus finds the element again
			// through PSE.getElement.
			this.actTextField.setName(actElement.getSymbol());
			this.actTextField.addFocusListener(this.focusListener);
			this.actTextField.addActionListener(this);
			//background color by element option
			if (this.actElement.getOpt() == 2) {
				// Background chosen from the element's getOpt value: 2 gives cyan, 1 gives yellow,
				// and any other value gives red.
				this.actTextField.setBackground(TmoleXColor.cyan);
			}
			else if (this.actElement.getOpt() == 1)
				this.actTextField.setBackground(Color.yellow);
			else {
				this.actTextField.setBackground(Color.red);
			}


			
			this.gbc.weightx = 0.02;
			this.gbc.fill = GridBagConstraints.NONE;
			innerRadiiPanel.add(actTextField,gbc);
			// Weight is cleared after the field is added so the next row's label does not inherit
			// it.
			this.gbc.weightx = 0;
			this.radii[i] = actTextField;
			placex = 0;
			i++;
		}

		// Fill empty space
		this.gbc.weightx = 1.0;
		// Trailing glue with full weights absorbs the leftover space, keeping the element rows
		// packed together.
		this.gbc.weighty = 1.0;
		this.gbc.fill = GridBagConstraints.BOTH;
		innerRadiiPanel.add(Box.createVerticalGlue(), this.gbc);		

		//reset
		this.gbc.weightx = 0;
		this.gbc.weighty = 0;
		this.gbc.fill = GridBagConstraints.HORIZONTAL;
		
		//enable if checkbox is active
		if (cbSolvationEffects.isSelected()) {
			// Re-applied because the rows were just rebuilt; the cavity choice then mirrors
			// whether cosmo_isorad is active.
			this.enableFields();
			
			//cavity setting from cosmo_isorad
			if (controldata.getControlField("cosmo_isorad").isActive()) {
				cobCavity.setSelectedItem(resBTmoleX.getString("RB_FINE"));
			}
			else {
				cobCavity.setSelectedItem(resBTmoleX.getString("RB_DEFAULT"));
			}
		}
		//disable all fields
		else {
			this.disableFields();
		}
	}
	
	
	/**
	 * Dispatches by event source. The specific widget checks come before the generic CbTextField
	 * test, so the epsilon field is handled by its own branch and not as a radius field.
	 */
	@Override
	public void actionPerformed (ActionEvent ae) {
		
		if (ae.getSource() == rbInfinity) {
			tfUserEpsilon.setEnabled(false);
			cbUseDialectricScalingFunction.setSelected(false);
			cbUseDialectricScalingFunction.setEnabled(false);
			// The ion suboption and the epsilon suboption are removed, because both depend on a
			// user epsilon.
			this.controldata.getControlField("cosmo").deleteSubOption("ion");
			tfUserEpsilon.setText("");
			//delete epsilon
			if (this.controldata.getControlField("cosmo").getSubOption("epsilon") != null) {
				this.controldata.getControlField("cosmo").deleteSubOption("epsilon");
			}
		}
		else if (ae.getSource() == rbUserEpsilon) {
			if (rbUserEpsilon.isSelected()) {
				tfUserEpsilon.setEnabled(true);
				cbUseDialectricScalingFunction.setEnabled(isMoleculeAnIon());
			}
			else {
				// Keeps the scaling function off whenever the user epsilon button is not selected.
				cbUseDialectricScalingFunction.setSelected(false);
				cbUseDialectricScalingFunction.setEnabled(false);
			}
		}
		else if (ae.getSource() == cbSolvationEffects) {
			if(cbSolvationEffects.isSelected()){
				enableFields();
			}
			else {
				this.disableFields();
			}
			// Unticking the master box removes refind; ticking it writes refind only if the user
			// refractive index is chosen.
			updateSubOptionRefInd();
		}
		else if (ae.getSource() == rbDefRefraktive) {
			if(rbDefRefraktive.isSelected()){
				tfRefrativeIndex.setEnabled(false);
				tfRefrativeIndex.setText("");
				updateSubOptionRefInd();
			}
		}
		else if (ae.getSource() == rbUserRefraktive) {
			if(rbUserRefraktive.isSelected()){
				tfRefrativeIndex.setEnabled(true);
				updateSubOptionRefInd();
			}
		}
		else if (ae.getSource() == cobCavity) {
			if (cobCavity.getSelectedItem().equals(resBTmoleX.getString("RB_DEFAULT"))) {
				// Default deactivates cosmo_isorad and Fine activates it; the event fired
				// afterwards notifies control listeners of the change.
				controldata.getControlField("cosmo_isorad").setActive(false);
			}
			else if (cobCavity.getSelectedItem().equals(resBTmoleX.getString("RB_FINE"))) {
				controldata.getControlField("cosmo_isorad").setActive(true);
			}
			this.controldata.fireControlChangedEvent();
		}
		else if (ae.getSource() == cbRemoveInnerCavity) {
			//set subsoption according to checkbox
			if (cbRemoveInnerCavity.isSelected()) {
				this.controldata.getControlField("cosmo").setSubOption("use_contcav", "");
			}
			else {
				this.controldata.getControlField("cosmo").deleteSubOption("use_contcav");
				//maybe we find in the main field
				if (! this.controldata.getControlField("cosmo").getContent().isEmpty() &&
				this.controldata.getControlField("cosmo").getContent().indexOf("use_contcav") != -1) {
					// Strips every occurrence of the token from the raw content, so draw no longer
					// detects it there.
					this.controldata.getControlField("cosmo").setContent(this.controldata.getControlField("cosmo").getContent().replaceAll("use_contcav", ""));
				}
			}
		}
		else if (ae.getSource() == tfUserEpsilon) {
			// Enter moves focus to the first radius field; the focus loss then makes LostFocus
			// commit the epsilon text.
			this.radii[0].requestFocus();
		}
		else if (ae.getSource() == cbUseDialectricScalingFunction) {
			if (cbUseDialectricScalingFunction.isSelected()) {
				//only have dielectric scaling function on charged molecules
				if (this.controldata.getMolecule().getCharge() != 0) {
					this.controldata.getControlField("cosmo").setSubOption("ion", "");
				}
				else {
					this.controldata.getControlField("cosmo").deleteSubOption("ion");
				}
			}
			else {
				this.controldata.getControlField("cosmo").deleteSubOption("ion");
			}
		}
		else if (ae.getSource() instanceof CbTextField) {
			// Enter in radius field i moves focus to field i+1, and the last one goes back to the
			// epsilon field. With 3 elements, radii[2] leads to tfUserEpsilon. The focus change
			// makes LostFocus store the radius.
			for (int i = 0; i < this.radii.length; i++) {
				if (ae.getSource() == this.radii[i]) {
					if (i+1 == this.radii.length) {
						this.tfUserEpsilon.requestFocus();
					}
					else {
						this.radii[i+1].requestFocus();
					}
				}
			}
		}
	}
	
	/**
	 * Prefers the panel's molecule and falls back to the control data's molecule; with neither,
	 * the charge stays 0 and the result is false. Any non-zero charge, fractional included, counts
	 * as an ion.
	 */
	private boolean isMoleculeAnIon() {
		float charge = 0;
		boolean moleculeIsIon = false;
		if (molecule != null) {
			charge = molecule.getCharge();
		}
		else if (this.controldata != null) {
			TmoleXMolecule moleculeLocal = this.controldata.getMolecule();
			if (moleculeLocal != null) {
				charge = moleculeLocal.getCharge();
			}
		}
		moleculeIsIon = charge != 0;
		return moleculeIsIon;
	}
	
	/**
	 * Hides the controls rather than disabling them; the whole radii panel is hidden as one unit.
	 */
	private void disableFields()
	{
		this.lbEpsilon.setVisible(false);
		this.lbRefrativeIndex.setVisible(false);
		this.rbInfinity.setVisible(false);
		this.rbUserEpsilon.setVisible(false);
		this.rbDefRefraktive.setVisible(false);
		this.rbUserRefraktive.setVisible(false);
		this.tfUserEpsilon.setVisible(false);
		this.cbUseDialectricScalingFunction.setVisible(false);
		this.tfRefrativeIndex.setVisible(false);
		this.lblCavity.setVisible(false);
		this.cobCavity.setVisible(false);
		this.cbRemoveInnerCavity.setVisible(false);
		this.innerRadiiPanel.setVisible(false);
	}

	/**
	 * Besides showing the controls, restores each text field's enabled state from its radio
	 * button, since visibility alone would leave a stale enabled flag.
	 */
	private void enableFields()
	{
		this.lbEpsilon.setVisible(true);
		this.lbRefrativeIndex.setVisible(true);
		this.rbInfinity.setVisible(true);
		this.rbUserEpsilon.setVisible(true);
		this.rbDefRefraktive.setVisible(true);
		this.rbUserRefraktive.setVisible(true);
		this.tfUserEpsilon.setVisible(true);
		this.cbUseDialectricScalingFunction.setVisible(true);
		this.tfRefrativeIndex.setVisible(true);
		if (rbUserEpsilon.isSelected()) {
			tfUserEpsilon.setEnabled(true);
		}
		else {
			tfUserEpsilon.setEnabled(false);
		}
		if (this.rbUserRefraktive.isSelected()) {
			this.tfRefrativeIndex.setEnabled(true);
		}
		else {
			this.tfRefrativeIndex.setEnabled(false);
		}
		this.lblCavity.setVisible(true);
		this.cobCavity.setVisible(true);
		this.cbRemoveInnerCavity.setVisible(true);
		this.innerRadiiPanel.setVisible(true);
	}

	/**
	 * Redraws at once only when visible; otherwise it just records eventPending.
	 */
	@Override
	public void controlChanged (ControlEvent ce) {
		super.controlChanged(ce);
		if (this.isShowing()) {
			this.draw();
		}
		else {
			this.eventPending = true;
		}
	}

	@Override
	public void moleculeChanged (MoleculeEvent me) {
		super.moleculeChanged(me);
		// Only MOLECULECHANGED and MOLECULE_FINISHED lead to a redraw; other molecule events are
		// ignored here.
		if (me.getType() == MoleculeEvent.MOLECULECHANGED || me.getType() == MoleculeEvent.MOLECULE_FINISHED) {
			// Same showing-or-pending handling as controlChanged, applied only to the two accepted
			// event types.
			if (this.isShowing()) {
				this.draw();
			}
			else {
				this.eventPending = true;
			}
		}
	}

	/**
	 * Commits text field values when a field loses focus; gaining focus does nothing.
	 */
	class LostFocus implements FocusListener {

		@Override
		public void focusGained (FocusEvent fe) {
		}

		@Override
		public void focusLost (FocusEvent fe) {
			if (fe.getSource() == tfUserEpsilon) {
				// Empty text deletes the epsilon suboption, so the next draw selects infinity.
				if (!tfUserEpsilon.getText().equals("")) {
					// An existing suboption is updated in place; otherwise a new one is created,
					// passing the same text twice with "=".
					if (controldata.getControlField("cosmo").getSubOption("epsilon") != null) {
						controldata.getControlField("cosmo").getSubOption("epsilon").setContent(tfUserEpsilon.getText());
					}
					else {
						controldata.getControlField("cosmo").setSubOption("epsilon", tfUserEpsilon.getText(), tfUserEpsilon.getText(), "=");
					}
				}
				else {
					if (controldata.getControlField("cosmo").getSubOption("epsilon") != null) {
						controldata.getControlField("cosmo").deleteSubOption("epsilon");
					}
				}
			}
			else if (fe.getSource() == tfRefrativeIndex) {
				updateSubOptionRefInd();
			}
			else {
				for (int i = 0; i < radii.length; i++) {
					// The field is found by identity among the radius fields built in the latest
					// draw.
					if (fe.getSource() == radii[i]) {
						// The field name holds the element symbol, set when the row was built. The
						// text must parse as a double; text that does not is ignored and the
						// stored radius is kept.
						try {
							molecule.setCOSMORadi(PSE.getElement(radii[i].getName()), Double.parseDouble(radii[i].getText()));
						}
						catch (NumberFormatException nfe) {
							// keep the previous radius
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Updates the suboption refind according to content of the textfield.
	 */
	private void updateSubOptionRefInd() {
		// refind is kept only while both the user refractive index and the master check box are
		// selected, even if the text is empty; in every other case it is removed.
		if (this.rbUserRefraktive.isSelected() && this.cbSolvationEffects.isSelected()) {
			if (this.controldata.getControlField("cosmo").getSubOption("refind") != null) {
				this.controldata.getControlField("cosmo").getSubOption("refind").setContent(this.tfRefrativeIndex.getText());
			}
			else {
				this.controldata.getControlField("cosmo").setSubOption("refind", tfRefrativeIndex.getText(), tfRefrativeIndex.getText(), "=");
			}
		}
		else {
			if (controldata.getControlField("cosmo").getSubOption("refind") != null) {
				controldata.getControlField("cosmo").deleteSubOption("refind");
			}
		}
	}

}
