/*
 * Shows the energy of a selected Optimization in a read-only text field followed by a unit label,
 * and opens that optimization's output file in a TextDialog when the button below them is pressed.
 * setSelectables must run before the button is pressed, because it stores the file path that
 * actionPerformed reads.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobuild.concrete.Optimization;
import de.zenrinia.cosmobuild.gui.TextDialog;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class OptimizationPropertiesPanel extends PropertiesPanel implements ActionListener{	
	
	private CbTextField m_textfieldEnergy;
	private CbButton m_buttonOpenFile;
	
	/**
	 * Output file path of the first selected optimization, copied in setSelectables and read on
	 * each button press.
	 */
	private String outFilePath;

	public OptimizationPropertiesPanel(Class selectableClass) {
		super(selectableClass);
		setLayout(new GridBagLayout());
		init();
	}
	
	private void init(){
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		gbc.gridwidth = 1;
		m_textfieldEnergy = new CbTextField();
		m_textfieldEnergy.setEditable(false);
		add(m_textfieldEnergy, gbc);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// REMAINDER ends the row after the unit label, so the button added next with the same
		// constraints sits on its own row below the text field.
		add(new CbLabel(resBCbasics.getString("UNIT_KCAL_MOL")), gbc);
		
		m_buttonOpenFile = new CbButton(resBCbasics.getString("BTN_OPEN_MOPAC_OUTPUT"));
		m_buttonOpenFile.addActionListener(this);
		add(m_buttonOpenFile, gbc);
	}
	
	public void setSelectables(Selectable[] selectables) {
		// Only the first selectable is read; the base class calls this only after every selected
		// item has passed the check against the class given to the constructor.
		m_textfieldEnergy.setText(String.valueOf(((Optimization)selectables[0]).getEnergy()));
		outFilePath = ((Optimization)selectables[0]).getOutFilePath();
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == m_buttonOpenFile) {
			new TextDialog(new File(outFilePath));
		}		
	}
 }
