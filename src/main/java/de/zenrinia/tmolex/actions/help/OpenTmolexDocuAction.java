/*
 * Help action that opens the tutorial PDF. Its path is built from the parent of the executable's
 * directory, the DOCU_DIR resource folder and the file name in FI_TUTORIAL_TMOLEX_PDF.
 */
package de.zenrinia.tmolex.actions.help;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;

@SuppressWarnings("serial")
public class OpenTmolexDocuAction extends BasicAction {
    @Override
	public void actionPerformed(final ActionEvent e) {
    	// get parent directory of exe
        final String pdfStart = new File(TmoleXRessources.getTmoleXExecutableDirectory()).getParent() + File.separator + CbConfiguration.resBCbasics.getString("DOCU_DIR") + File.separator;

    	// Exceptions from opening the PDF end here, so a failed open leaves no log entry and no
    	// dialog.
    	try {			
			OpenHelper.openPdf(new File(pdfStart + resBTmoleX.getString("FI_TUTORIAL_TMOLEX_PDF")));
		} catch (final Exception e1) {
			// Nothing to do - intentionally
		}
    }
    public OpenTmolexDocuAction(final ProjectList projectListImpl) {
		super(projectListImpl);
		
        putValue(Action.NAME, resBTmoleX.getString("MI_TMOLEX_DOCUMENTATION"));
        putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_OPEN_TMOLEX_DOCU"));
    }
}
