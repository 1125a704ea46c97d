/*
 * Help action that fetches an update descriptor from the URL held in the URL_UPDATES resource,
 * reads this installation's version from the program directory and checks whether a compatible
 * update entry exists. If one does, it launches the ids from update_ids one after another until a
 * launch succeeds; if not, it tells the user that no updates are available. Any exception in the
 * check is logged and shown in a dialog together with its message.
 */
package de.zenrinia.tmolex.actions.help;

import com.install4j.api.ApplicationRegistry;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class CheckForUpdate extends BasicAction {
	
	/**
	 * The array has nine slots, filled by the instance initializer below before the constructor
	 * body runs. The loop walks the array's length, so adding an id means enlarging the array as
	 * well.
	 */
	private int [] update_ids = new int[9];
	
	// installer application ids of the updaters, tried in this order
	{
		update_ids[0] = 6761;
		update_ids[1] = 6872;
		update_ids[2] = 6846;
		update_ids[3] = 7093;

		update_ids[4] = 6337;
		update_ids[5] = 6332;
		update_ids[6] = 6952;
		update_ids[7] = 6333;

		update_ids[8] = 7098;
	}
	

	
	public CheckForUpdate(final ProjectList projectListImpl) {
		super(projectListImpl);
		
		putValue(Action.NAME, resBCbasics.getString("MI_CHECK_FOR_UPDATES"));
		
		
		
	}

	@Override
    public void actionPerformed(final ActionEvent ae) {
		try{ 

			final UpdateDescriptor updateDescriptor = UpdateChecker.getUpdateDescriptor(resBTmoleX.getString("URL_UPDATES"), ApplicationDisplayMode.GUI);
			final UpdateDescriptorEntry updateDescriptorEntry = updateDescriptor.getPossibleUpdateEntry();

			final ApplicationRegistry.ApplicationInfo appInfo = ApplicationRegistry.getApplicationInfoByDir(new File(CbConfiguration.getProgDirectory()));

			// any entry possible?
			if ((updateDescriptorEntry != null) && (updateDescriptorEntry.checkVersionCompatible(appInfo.getVersion()))) {

					boolean error = true;
					int iCounter = 0;
					
					/*
					 * try the updater ids one after another until one of them can be launched.
					 */
					
					while((error) && (iCounter < update_ids.length)) {
						try {
							// The flag is cleared before each attempt so that a launch which
							// returns normally ends the loop, and only an IOException sets it
							// again and moves on to the next id. For example, if ids 0 and 1 throw
							// and id 2 launches, the loop stops with iCounter at 2.
							error = false;
							// get the update for appID 
							ApplicationLauncher.launchApplication(String.valueOf(update_ids[iCounter]), null, false, null);
						} catch (final IOException ioe) {
							error = true;
							iCounter++;
							CbLog.getErrorLogger().log(Level.WARNING,ioe.getMessage(), ioe);
						}
					}

			} else {
				// if there´s no update
				JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),resBCbasics.getString("MESS_NO_UPDATES"));
				
			}
		} catch (final Exception e) {
			// see that we register every possible exception ...
			CbLog.getErrorLogger().log(Level.WARNING,resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_LOOKING_FOR_UPDATES")+ "\n" + e.getMessage(), e);
			JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_LOOKING_FOR_UPDATES")+ "\n" + e.getMessage());
		}
    }

}
