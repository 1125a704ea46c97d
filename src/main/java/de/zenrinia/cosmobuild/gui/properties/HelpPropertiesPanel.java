/*
 * Shows a scrollable help text in the properties area when the selection is empty and the periodic
 * button on the main toolbar is not active. The text is chosen on every setVisible call: an active
 * AIM_MODES panel gets its own text, and all other cases get the default.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.WorkingPanel;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JScrollPane;

public class HelpPropertiesPanel extends PropertiesPanel {

	// The whole panel
	private CbPanel pHelp;

	//internal panel
	private CbPanel pInHelp;

	// JScrollPane for pInHelp
	private JScrollPane spHelp;

	// Help text label
	private CbLabel lbHelp;

	private CbGbConstraints gbc;


	public HelpPropertiesPanel() {
		// Registered for EditableAtom selections.
		super(EditableAtom.class);
		setLayout(new GridBagLayout());
		init();
	}

	private void init() {
		pHelp = new CbPanel(new GridBagLayout(), resBCbasics
				.getString("PT_HELP"));
		pInHelp = new CbPanel(new GridBagLayout());

		lbHelp = new CbLabel(
			     resBCbasics.getString("HTML_HELP_BUILDER_PROPERTIES"));

		// gbc is reused, so the weights and BOTH fill set for the filler also apply to the scroll
		// pane and to pHelp, which are added afterwards.
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pInHelp.add(lbHelp, gbc);

		// Filler
		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		pInHelp.add(Box.createVerticalGlue(), gbc); // filler

		spHelp = new JScrollPane(pInHelp);

		pHelp.add(spHelp, gbc);

		this.add(pHelp, gbc);

	}

	@Override
	public void setSelectables(Selectable[] selectables) {
		// Any selection, or an active periodic button, hides the help.
		if (selectables.length == 0
				&& MainToolbar.getToolbar().getM_buttonPeriodic()
						.isActive() == false) {
			this.setVisible(true);
		} else {
			this.setVisible(false);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// An active panel of type AIM_MODES gets the _AIM help text. Any other panel, or no active panel,
		// gets the default text.
		if(WorkingPane.getWorkingPane().getActivePanel()!= null && 
				WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.AIM_MODES){
			// The null checks cover setVisible calls made before init has created the label.
			if(lbHelp != null){
				lbHelp.setText(resBCbasics.getString("HTML_HELP_BUILDER_PROPERTIES_AIM"));
			}
		} else {
			if(lbHelp != null){
				lbHelp.setText(resBCbasics.getString("HTML_HELP_BUILDER_PROPERTIES"));
			}
		}
		super.setVisible(visible);
	}

}
