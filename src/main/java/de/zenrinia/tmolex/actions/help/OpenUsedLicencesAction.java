package de.zenrinia.tmolex.actions.help;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.LicenceDialog;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class OpenUsedLicencesAction extends BasicAction {
	private LicenceDialog licDialog;

	public OpenUsedLicencesAction(final ProjectList projectListImpl) {
		super(projectListImpl);

		putValue(Action.NAME, CbConfiguration.getResBString("MI_USED_LICENSES"));
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {

		// if the licence dialog is not created yet create it
		// otherwise just bring it to front
		if (licDialog == null) {
			// The first click only constructs the dialog; the font refresh and setVisible below
			// run from the second click on.
			licDialog = new LicenceDialog();
		} else {
			// change the font
			changeFont();
			licDialog.setVisible(true);
			licDialog.toFront();
		}

	}

	/**
	 * @param FONT_CHANGED
	 *            the FONT_CHANGED to set
	 */
	public static void setFONT_CHANGED(boolean FONT_CHANGED) {
		OpenUsedLicencesAction.FONT_CHANGED = FONT_CHANGED;
	}

    /**
     * Starts true, so no refresh happens until setFONT_CHANGED(false); being static, it is shared
     * by all instances.
     */
    private static boolean FONT_CHANGED = true;
    
    /**
     * updates the font of the licence dialog
     */
    private void changeFont() {
    	if (!FONT_CHANGED) {
    		if (licDialog != null) {
    			SwingUtilities.updateComponentTreeUI(licDialog);
    		}
    		// Setting it back to true limits the refresh to once per font change.
    		FONT_CHANGED = true;
    	} 	
    }
}
