/*
 * Combo box of strings that remembers a preferred index to select as items are added and can
 * select an item by its name without extension.
 */
package de.zenrinia.cosmobasics.compounds;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class CbComboBox extends JComboBox {
	private int indexNo;
	private boolean activateAction = true;
	
	
	/**
	 *  The class provides a comboBox. There is an extra-function which allows to
	 * keep track of the index.
	 */
	public CbComboBox() {
		super();
		init();
	}

	public CbComboBox(int indexNo) {
		super();
		this.indexNo = indexNo;
		init();
	}

	public CbComboBox(String[] values) {
		super(values);
		init();
	}
	
	public CbComboBox(Object[] values) {
		super(values);
		init();
	}
	public CbComboBox(ComboBoxModel<String> aModel) {
		super(aModel);
		init();
	}

	private void init() {

	}

	/**
	 * Selects indexNo once enough items exist, else the last item: with indexNo 2, adding the
	 * first item selects 0, the second 1, the third 2.
	 */
	public void addComp(String cosmofile) {
		this.addItem(cosmofile);
		if (indexNo < getItemCount()) {
			this.setSelectedIndex(indexNo);
		}
		else
		{
			this.setSelectedIndex(getItemCount()-1); 
		}
	}

	/**
	 * Compares against the text before the last dot, so "orbit.cfg" matches "orbit"; the first
	 * match wins and no match leaves the selection unchanged.
	 */
	public void activatePureName(String compName)
	{
		for (int i = 0; i < getItemCount(); i++)
		{
			if (((String)getItemAt(i)).indexOf(".") != -1)
			{
				if (compName.equals(((String)getItemAt(i)).substring(0, ((String)getItemAt(i)).lastIndexOf("."))))
				{
					this.setSelectedIndex(i);
					break;
				}
			}
			else
			{
				if (compName.equals(((String)getItemAt(i))))
				{
					this.setSelectedIndex(i);
					break;
				}
			}
		}
	}
	
	public boolean containsItem(Object item) {
		boolean containsItem = false;
		
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).equals(item)) {
				containsItem = true;
				break;
			}
		}
		
		return containsItem;
	}

	public boolean actionActivated() {
		return activateAction;
	}

	public void activateAction(boolean active) {
		activateAction = active;
	}
}
