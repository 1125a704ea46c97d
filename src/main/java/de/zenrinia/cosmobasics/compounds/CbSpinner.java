/*
 * Thin JSpinner subclass; the no-argument constructor relies on JSpinner's own default model.
 */
package de.zenrinia.cosmobasics.compounds;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

/**
 * Expansion of Spinner.
 *
 */
public class CbSpinner extends JSpinner
{

	public CbSpinner() {        	    
	}
    
    public CbSpinner(SpinnerModel model) {
        super(model);
    }
  
}
