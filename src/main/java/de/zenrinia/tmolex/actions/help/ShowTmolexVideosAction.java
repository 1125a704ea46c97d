/*
 * Help action that opens a fixed video page address in a browser through OpenHelper, with its
 * label and tooltip taken from the MI_TMOLEX_VIDEO and TT_OPEN_TMOLEX_VIDEO resources.
 */
package de.zenrinia.tmolex.actions.help;

import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.Action;

@SuppressWarnings("serial")
public class ShowTmolexVideosAction extends BasicAction {
    @Override
	public void actionPerformed(final ActionEvent e) {
    	// The address is hard-coded rather than read from resources like the labels.
    	OpenHelper.openBrowserWithUrl("http://www.vendor.example/support-download/videos.html");
    }
    public ShowTmolexVideosAction(final ProjectList projectListImpl) {
		super(projectListImpl);
		
        putValue(Action.NAME, resBTmoleX.getString("MI_TMOLEX_VIDEO"));
        putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_OPEN_TMOLEX_VIDEO"));
    }
}
