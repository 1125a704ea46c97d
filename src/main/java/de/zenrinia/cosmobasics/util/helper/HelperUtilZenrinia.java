package de.zenrinia.cosmobasics.util.helper;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class HelperUtilZenrinia {

	/**resource bundles for messages, names etc.*/
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	
	/**
	 * Shows an user dialog to choose the parametrization.
	 * 
	 * @param parent parent component for confirm dialog
	 * @param currentParametrization String with parametrization of current calculation
	 * @return index of the chosen option
	 */
	public static int userDialogChooseParametrization(Component parent, String currentParametrization) {
		
		// The option order fixes the returned index: 0 for "Only ..." and 1 for all levels.
		Object[] options = {"Only " + currentParametrization,resBCbasics.getString("BTN_CHOOSE_ALL_LEVELS")}; 		
		/**message for user (MESS_USER_DIALOG_CHOOSE_PARAMETRIZATION)*/
		String msg = resBCbasics.getString("MESS_USER_DIALOG_CHOOSE_PARAMETRIZATION");
		/**title of dialog (DT_USER_DIALOG_CHOOSE_PARAMETRIZATION)*/
		String title = resBCbasics.getString("DT_USER_DIALOG_CHOOSE_PARAMETRIZATION");		
		
		// The initial value equals the second option, making it the preselected button; closing
		// the dialog returns JOptionPane.CLOSED_OPTION, which is -1.
		int choice = JOptionPane.showOptionDialog(parent, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options,resBCbasics.getString("BTN_CHOOSE_ALL_LEVELS"));

		return choice;
		
	}
	
	/**
	 * Shows an user dialog concerning errors in database.
	 * 
	 * @param parent parent component for confirm dialog
	 * @param msg user message
	 */
	public static void userDialogDBError(Component parent, String msg) {
		
		/**title of dialog (DT_USER_DIALOG_DATABASE_ERROR)*/		
		String title = resBCbasics.getString("DT_USER_DIALOG_DATABASE_ERROR");
		
		// Only the default button is shown and the returned choice is discarded.
		JOptionPane.showOptionDialog(parent, msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null,"");
		
	}		
}
