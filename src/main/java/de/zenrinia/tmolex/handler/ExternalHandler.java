/*
 * Prepares a job for an external machine and starts it. runExternal turns away unsupported scan
 * jobs and wraps a job that is not yet ExternRunnable in the matching External type. It then puts
 * that wrapper into the owning job list under the same ID. Next it shows a machine-selection
 * dialog and hands the job, with the chosen machine, to ProcessHandler. The dialog and the project
 * list are kept in static fields and reused by later calls.
 */
package de.zenrinia.tmolex.handler;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.ProjectListInterface;
import de.zenrinia.cosmobasics.util.machineManagement.MachineManagementDialog;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ExternalJob;
import de.zenrinia.tmolex.projects.ExternalMultipleTemplateJob;
import de.zenrinia.tmolex.projects.ExternalScanJob;
import de.zenrinia.tmolex.projects.ExternalTemplateJob;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.util.logging.Level;

import javax.swing.JOptionPane;

public class ExternalHandler
{
	/**
	 * Built on the first call and only reset with the new job on later calls.
	 */
	private static MachineManagementDialog runExternalDialog;
    /**
     * Set only while still null, so the first non-null project list passed in is kept and later
     * arguments are ignored.
     */
    private static ProjectListInterface projectList;


    public static void runExternal(Job job, ProjectListInterface projectlist)
    {
        // A scan job that is neither unrelaxed nor direct gets a message and the method ends
        // before any wrapping, list change or dialog.
        if (job instanceof ScanJob && !((ScanJob) job).isUnrelaxed() &&
			!((ScanJob) job).isDirectly())
        {
            JOptionPane.showMessageDialog(
                    ErrorInformationFrame.getMainAppWindow(),TmolexPanel.resBTmoleX.getString("MESS_NOT_SUPPORTED_PES_JOB"));
            return;
        }
        boolean replace = false;
        // A job that already implements ExternRunnable is used as is, and replace stays false so
        // no job list is touched.
        if (!(job instanceof ExternRunnable))
        {
            // The first matching test picks the wrapper, so a job that matches several of these
            // types gets the wrapper of the earliest branch.
            if (job instanceof MultipleTemplateJob)
            {
                job = new ExternalMultipleTemplateJob((MultipleTemplateJob) job);
				replace = true;
			}
			else if (job instanceof ScanJob)
            {
                // The scan wrapper receives both relaxation flags of the original scan job along
                // with the job itself.
                job = new ExternalScanJob(((ScanJob) job).isUnrelaxed(),
										  ((ScanJob) job).isDirectly(),
										  job);
                replace = true;
			}
			else if (job instanceof TemplateJob)
            {
                job = new ExternalTemplateJob((TemplateJob) job);
                replace = true;
            } else
            {
                job = new ExternalJob(job);
                replace = true;
            }
        }
        if (projectList == null)
            projectList = projectlist;
        // The wrapper replaces the original under the same job ID: in the active project's list
        // when it has no parent job, otherwise in the parent's job list.
        if (job.getParentJob() == null && replace)
        {
            projectList.getActProject().getJobList().replaceJob(job.getJobID(), job);
        }
        else if (replace)
        {
            job.getParentJob().getJobList().replaceJob(job.getJobID(), job);
        }
        // The cast requires the job to be ExternRunnable, which holds here because plain jobs were
        // wrapped above.
        if (runExternalDialog == null)
            runExternalDialog = new MachineManagementDialog(null, (ExternRunnable) job, false, ProcessHandler.getInstance());
        else
            runExternalDialog.resetDialog((ExternRunnable) job);
        runExternalDialog.toFront();
        runExternalDialog.setVisible(true);
        ( (ExternRunnable) job).setMachine(runExternalDialog.getActMachine());
        if (runExternalDialog.getActMachine() == null)
        {
            // When no machine was chosen, a user cancel ends silently; otherwise the user is asked
            // to choose a machine, and the job is not started either way.
            if (!runExternalDialog.isJobCanceled())
                JOptionPane.showMessageDialog(
                        ErrorInformationFrame.getMainAppWindow(),TmolexPanel.resBTmoleX.getString("MESS_PLEASE_CHOOSE_A_MACHINE"));
            return;
        }
        try
        {
            ProcessHandler.getInstance().startJob(job);
        }
        catch (Exception ioe)
        {
            // A failure to start is only logged at WARNING level; no message is shown to the user
            // here.
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }
    }


}
