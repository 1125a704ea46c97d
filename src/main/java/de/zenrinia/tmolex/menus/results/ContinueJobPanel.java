/*
 * Builds one button on a local ContinueJobAction and one on a network ContinueJobAction; both
 * actions share the project list. draw wraps the active job in a SHOW_JOB_STATUS project event and
 * passes it to both actions, so each can adjust itself to that job. Without an active job, draw
 * sends nothing.
 */
package de.zenrinia.tmolex.menus.results;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.actions.results.ContinueJobAction;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Buttons that continue the active job of a results card, locally or over the network, through
 * the same ContinueJobAction as the project tree popup. The owning card decides when the panel is
 * visible; draw() enables the buttons that fit the active job.
 */
public class ContinueJobPanel extends TmolexPanel {

    private static final long serialVersionUID = 1L;

    private final ContinueJobAction continueLocal;
    private final ContinueJobAction continueNetwork;

    /**
     * @param vertical true stacks the buttons (narrow column of the results card), false sets them
     *                 side by side (bottom row of the comparison cards)
     */
    public ContinueJobPanel(ProjectList projectList, boolean vertical) {
        super(projectList);
        setLayout(new GridBagLayout());
        // The second argument is the only difference between the two actions.
        continueLocal = new ContinueJobAction(projectList, false);
        continueNetwork = new ContinueJobAction(projectList, true);
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        if (vertical) {
            // REMAINDER closes the grid row after each button, which stacks them. Without it both
            // buttons share one row and, with weightx 1 each, split its width.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
        }
        add(new CbButton(continueLocal), gbc);
        add(new CbButton(continueNetwork), gbc);
    }

    @Override
    public void draw() {
        // Without an active job, no event is sent and the actions keep their previous state.
        if (projectList.getActJob() != null) {
            CbProjectEvent event = new CbProjectEvent(projectList.getActJob(), CbProjectEvent.SHOW_JOB_STATUS);
            continueLocal.projectChanged(event);
            continueNetwork.projectChanged(event);
        }
    }
}
