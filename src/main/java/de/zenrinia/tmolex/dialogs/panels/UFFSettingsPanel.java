/*
 * Builds a titled settings panel with a single text field for the maximum number of cycles,
 * prefilled with a localized default. getNoOfCycles returns its text unparsed. The label, the
 * field and a glue box share one row, and the glue takes most of the spare width so the field
 * stays narrow.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.tmolex.TmoleX;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;

public class UFFSettingsPanel extends CbPanel {

	/**
	 * One constraints object is reused for every add; GridBagLayout copies it on add, so later
	 * changes affect only components added after them.
	 */
	private GridBagConstraints gbc = new CbGbConstraints();
	private CbTextField tfCycle = new CbTextField(TmoleX.resBTmoleX.getString("DEF_VALUE_100"));

	
	public UFFSettingsPanel() {
		super(new GridBagLayout(), TmoleX.resBTmoleX.getString("PT_TEMPLATE_SETTINGS") + " - " + TmoleX.resBTmoleX.getString("PT_UFF"));
		init();
	}
	
	private void init() {
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		add(new CbLabel(resBCbasics.getString("LAB_MAX_NR_OF_CYCLES"),
				17), gbc);
		gbc.weightx = 0.1;
		add(tfCycle,gbc);
		// REMAINDER ends the row; weights of 0, 0.1 and 0.9 give the field about a tenth of the
		// spare width and the glue the rest.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.9;
		add(Box.createHorizontalGlue(), gbc);
	}

	/**
	 * Returns the raw field text, which may be empty or not a number, so callers must check it.
	 */
	public String getNoOfCycles() {
		return tfCycle.getText();
	}

}
