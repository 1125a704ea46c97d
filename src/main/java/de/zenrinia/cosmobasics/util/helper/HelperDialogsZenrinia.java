package de.zenrinia.cosmobasics.util.helper;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class HelperDialogsZenrinia{
	/**resource bundles for messages, names etc.*/
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	
	/**
	 * shows an user dialog to indicate that database must be converted. 
	 * 
	 * @param parent parent component for dialog
	 */
	public static void dbMustBeConverted(Component parent) {
		/**title of dialog*/
		String title = "Database info";
		/**message to user*/
		String msg = "Database must be converted!";
		// Title and message are fixed English text, not taken from resBCbasics; the dialog has
		// only the default button and its result is discarded.
		JOptionPane.showOptionDialog(parent, msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null,"");
	}	

}
