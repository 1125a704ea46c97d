/*
 * Builds a titled settings panel with three rows: a maximum cycle count and a charge, each a text
 * field with a localized default, and a checkbox for internal redundant coordinates. Each row is a
 * label and a component, followed by a glue box that ends the row and takes most of the spare
 * width. getCharge and getNoOfCycles parse the fields as integers and return 0 for empty or
 * invalid text.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.tmolex.TmoleX;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;

public class XtbSettingsPanel extends CbPanel {

	private final GridBagConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	private final CbTextField tfGeoCycle;
	private final CbTextField tfCharge;

	private CbCheckBox cbUseInternalCoordinates;
	
	public XtbSettingsPanel() {
		super(new GridBagLayout(), TmoleX.resBTmoleX.getString("PT_TEMPLATE_SETTINGS") + " - " + TmoleX.resBTmoleX.getString("PT_XTB"));
		// init sets this back to 1 before any component is added.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.tfGeoCycle = new CbTextField(TmoleX.resBTmoleX.getString("DEF_VALUE_100"));
		this.tfCharge = new CbTextField(TmoleX.resBTmoleX.getString("DEF_VALUE_0"));
		init();
	}

	private void init() {
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		add(new CbLabel(resBCbasics.getString("LAB_MAX_NR_OF_CYCLES"),
				17), gbc);
		gbc.weightx = 0.1;
		// HORIZONTAL fill stays set for every later component, so both text fields stretch to the
		// width their 0.1 weight gives.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(tfGeoCycle, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.9;
		add(Box.createHorizontalGlue(), gbc);

		gbc.gridwidth = 1;
		gbc.weightx = 0;
		add(new CbLabel(resBCbasics.getString("LAB_CHARGE") + ":"),
				gbc);
		gbc.weightx = 0.1;
		add(tfCharge, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.9;
		add(Box.createHorizontalGlue(), gbc);
		
		gbc.gridwidth = 1;
		// weightx is still 0.9 from the glue before it, so the checkbox gets that weight, and the
		// glue after it gets 1.
		cbUseInternalCoordinates = new CbCheckBox(TmoleX.resBTmoleX.getString("RB_USE_INTERNAL_REDUNDANT_COORDINATES"));
		add(cbUseInternalCoordinates, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		add(Box.createHorizontalGlue(), gbc);
	}

	public int getCharge() {
		int charge = 0;
		// Integer.parseInt does not trim, so " 2" or "1.5" lands in the catch and yields 0, while
		// "-1" gives -1.
		if (tfCharge.getText() != null && tfCharge.getText().length() > 0) {
			try {
				charge = Integer.parseInt(tfCharge.getText());
			} catch (NumberFormatException e) {
				// invalid input keeps the default of 0
			}
		}
		return charge;
	}

	public int getNoOfCycles() {
		int noOfCycles = 0;
		// Same rules as getCharge: empty or unparsable text such as "abc" yields 0, so a 0 result
		// cannot tell a typed 0 from bad input.
		if (tfGeoCycle.getText() != null && tfGeoCycle.getText().length() > 0) {
			try {
				noOfCycles = Integer.parseInt(tfGeoCycle.getText());
			} catch (NumberFormatException e) {
				// invalid input keeps the default of 0
			}
		}
		return noOfCycles;
	}

}
