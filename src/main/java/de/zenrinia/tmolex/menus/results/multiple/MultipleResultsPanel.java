/*
 * Shows one results tab for each template of the active multiple-template job, with a continue
 * panel below the tabs. init places a tabbed pane that fills the space and a hidden
 * ContinueJobPanel beneath it. projectChanged reacts only to job-change or job-finished events
 * from a MultipleTemplateJob. It clears the tabs, adds a MultipleResultsTable for each Template
 * entry once the source job is past NOTSTARTED and RUN, sets the continue panel's visibility from
 * the active job's state, and then redraws that panel.
 */
package de.zenrinia.tmolex.menus.results.multiple;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.results.ContinueJobPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.Template;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JTabbedPane;

public class MultipleResultsPanel extends TmolexPanel implements ActionListener {

    private JTabbedPane tbJobs;
    private ContinueJobPanel pContinueJob;
    /**
     * Pads the list index to four digits for tabs of unnamed templates, so index 7 gives
     * "job_0007".
     */
    protected static final DecimalFormat decimalFormat = new DecimalFormat("0000");
    
    public MultipleResultsPanel(ProjectList projectList) {
        super(projectList);
        setName(GuiParameter.TAB_MULTIPLE_JOB_COMPARISON);
        init();
    }

    private void init() {
        setLayout(new GridBagLayout());

        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        // REMAINDER puts each added component on its own row, so the tab pane sits above the
        // continue panel.
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        tbJobs = new JTabbedPane();
        add(tbJobs, gbc);

        pContinueJob = new ContinueJobPanel(projectList, false);
        pContinueJob.setVisible(false);
        // The same constraints object is reused, and zero vertical weight here leaves all extra
        // height to the tab pane.
        gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
        add(pContinueJob, gbc);

    }

    @Override
    public void draw() {
        super.draw();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void projectChanged(CbProjectEvent pe) {
        // Tabs are rebuilt only for CHANGE_JOB or JOB_FINISHED events from a MultipleTemplateJob.
        if ((pe.getSource() instanceof MultipleTemplateJob) &&
                (pe.getType() == CbProjectEvent.CHANGE_JOB || pe.getType() == CbProjectEvent.JOB_FINISHED)) {
            // Every old tab is removed first, so repeated events rebuild the tabs instead of
            // adding duplicates.
            tbJobs.removeAll();
            // templateCounter counts only Template entries, while i is the raw list index. If the
            // entry at index 1 is not a Template, the next Template gets counter 1 and index 2.
            // The two values go to the table as jobNo and templateNo.
            int templateCounter = 0;
            if (projectList.getActJob() instanceof MultipleTemplateJob) {

                // No tabs are added while the source job's status is NOTSTARTED or RUN, or when
                // there is no template list.
                if (((Job) pe.getSource()).getStatus() != LocalRunnable.RUN &&
                        ((Job) pe.getSource()).getStatus() != LocalRunnable.NOTSTARTED &&
                        ((MultipleTemplateJob) projectList.getActJob()).getTemplateList() != null) {
                    for (int i = 0; i < ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().size(); i++) {
                        if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(i) instanceof Template) {
                            if (((Template) ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(i)).getName() != null) {
                                tbJobs.addTab(((Template) ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(i)).getName(),
                                        new MultipleResultsTable(projectList, templateCounter, i));
                            } else {
                                // An unnamed template is labelled with the padded list index i,
                                // not with the counter.
                                tbJobs.addTab("job_" + decimalFormat.format(i),
                                        new MultipleResultsTable(projectList, templateCounter, i));
                            }
                            templateCounter++;
                        }

                    }
                }
                // The continue panel is shown for a started job (start time not 0) with status
                // STOPPED, or for any job with status NOTCONVERGED.
                if (projectList.getActProject().getJobList().getActJob().getStartTime() != 0 &&
                        projectList.getActProject().getJobList().getActJob().getStatus() == LocalRunnable.STOPPED) {
                    pContinueJob.setVisible(true);
                } else if (projectList.getActProject().getJobList().getActJob().getStatus() == LocalRunnable.NOTCONVERGED) {
                    pContinueJob.setVisible(true);
                } else {
                    pContinueJob.setVisible(false);
                }
            } else {
                // When the active job is not a multiple-template job, the tabs stay empty and the
                // continue panel is hidden.
                pContinueJob.setVisible(false);
            }
            // The continue panel is redrawn on every matching event, whether it is shown or
            // hidden.
            pContinueJob.draw();
        }
    }
}
