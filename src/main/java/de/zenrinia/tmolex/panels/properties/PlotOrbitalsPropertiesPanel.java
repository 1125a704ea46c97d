/*
 * Shows a titled grid-bag panel with two labelled integer fields, a lower and an upper orbital
 * bound for plotting, each starting at the DEF_VALUE_0 resource text. Callers run checkValues
 * before reading the bounds with getPlotHomoFrom and getplotLumoTo. Both getters fall back to the
 * same default when the text does not parse, and setDefault restores it.
 */
package de.zenrinia.tmolex.panels.properties;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.TmoleX;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;

public class PlotOrbitalsPropertiesPanel extends CbPanel {

	private CbLabel lblHomoFrom = new CbLabel(TmoleX.getResBString("LAB_HOMO_FROM"));
	private CbLabel lblLumoTo = new CbLabel(TmoleX.getResBString("LAB_LUMO_TO"));
	private CbTextField tfHomoFrom= new CbTextField(TmoleX.getResBString("DEF_VALUE_0"),3);
	private CbTextField tfLumoTo = new CbTextField(TmoleX.getResBString("DEF_VALUE_0"),3);
	
	
	/**
	 * One constraints object is shared by every add in initInLine and is changed between adds, so
	 * each component gets the settings in force when it is added.
	 */
	CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

	public PlotOrbitalsPropertiesPanel() {
		super(new GridBagLayout(), TmoleX.getResBString("PT_PLOT_ORBITALS"));
		
		initInLine();
	}
	
	
	
	private void initInLine(){
		gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
		gbc.anchor = GridBagConstraints.WEST;
		add(lblHomoFrom, gbc);
		add(tfHomoFrom, gbc);
		gbc.weightx = 0.0;
		add(lblLumoTo, gbc);
		add(tfLumoTo, gbc);
		gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
		add(Box.createHorizontalGlue(), gbc);
	}
	
	/**
	 * Checks the first field, then the second, and stops at the first failure, so a bad first
	 * value leaves the second unchecked; returns true only when both pass.
	 */
	public boolean checkValues(){
	  if(! JHelper.checkIntValueWithParam(tfHomoFrom.getText(), lblHomoFrom.getText(), JHelper.GE_0, lblHomoFrom)) return false;
	  if(!JHelper.checkIntValueWithParam(tfLumoTo.getText(), lblLumoTo.getText(), JHelper.GE_0, lblLumoTo)) return false;
	  return true;
	}
	
	/**
	 * @return Returns the plotHomoFrom.
	 */
	public int getPlotHomoFrom() {
		// The text is parsed only when the helper yields a value; otherwise the default resource
		// text is parsed, which throws NumberFormatException if that text is not an integer.
		if(JHelper.getIntegerFromString(tfHomoFrom.getText())!=null)
		return Integer.parseInt(tfHomoFrom.getText().trim());
		else return Integer.parseInt(TmoleX.getResBString("DEF_VALUE_0").trim());
	}
	/**
	 * @param homoFrom The plotHomoFrom to set.
	 */
	public void setPlotHomoFrom(String homoFrom) {
		this.tfHomoFrom.setText(homoFrom);
	}
	/**
	 * @return Returns the plotLumoTo.
	 */
	public int getplotLumoTo() {
		if(JHelper.getIntegerFromString(tfLumoTo.getText())!= null)
		return Integer.parseInt(tfLumoTo.getText().trim());
		else return Integer.parseInt(TmoleX.getResBString("DEF_VALUE_0").trim());
	}
	/**
	 * @param lumoTo The plotLumoTo to set.
	 */
	public void setPlotLumoTo(String lumoTo) {
		this.tfLumoTo.setText(lumoTo);
	}

	public void setDefault() {
		tfHomoFrom.setText(TmoleX.getResBString("DEF_VALUE_0"));
		tfLumoTo.setText(TmoleX.getResBString("DEF_VALUE_0"));
	}
	

}
