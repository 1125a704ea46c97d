/*
 * Action that imports a CIF crystal-structure file into a new temporary job of the active project
 * and then opens that job in the 3D builder. On the event thread it creates and activates the job,
 * lets the user pick a file and shows a wait bar. A background thread then runs the CifJob
 * conversion and reads the control file from the job's working directory. It marks periodic
 * structures as periodic DFT jobs, notifies the project list and shows the editor. The last chosen
 * folder is kept in a static field shared by all instances.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.processing.BasicProcessBar;
import de.zenrinia.cosmobasics.processing.CifJob;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ImportCifAction extends BasicAction {

    /**
     * Parent folder of the last approved file, reused as the chooser's start folder. While it is
     * empty, the chooser opens at its default folder.
     */
    public static String CIF_DEFAULT_DIR = "";
    private JComponent parentComponent;
    /**
     * Set on each invocation and read afterwards by the worker thread.
     */
    private Job job;

    public ImportCifAction(ProjectList projectList, JComponent parent) {
        super(projectList);
        parentComponent = parent;
        putValue(NAME, resBTmoleX.getString("MI_IMPORT_CIF_FILE"));
        putValue(SHORT_DESCRIPTION, resBTmoleX.getString("TT_IMPORT_CIF_FILE"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a project directory no job is created; the user gets a message and nothing else
        // happens.
        if (projectList.getActProject().getProjectDirectory() == null) {
            JOptionPane.showMessageDialog(parentComponent.getTopLevelAncestor(), "Please choose a project-directory first.");
        } else {
            job = new Job();
            // The job is added, flagged temporary and made active before the file dialog opens, so
            // it exists even if the user cancels.
            projectList.getActProject().addJob(job).setIsTemporarily(true);
            projectList.getActProject().getJobList().setActJob(job.getJobID());

            final JFileChooser fileChooser = new JFileChooser();

            CbFileFilter cifFilter = new CbFileFilter(resBCbasics.getString("EXT_CIF_DESC"), resBCbasics.getString("EXT_CIF"));
            fileChooser.addChoosableFileFilter(cifFilter);
            fileChooser.setFileFilter(cifFilter);

            int chooserConfirm = -1;
            
            if (!CIF_DEFAULT_DIR.equals("")) {
                fileChooser.setCurrentDirectory(new File(CIF_DEFAULT_DIR));
            }
            
            chooserConfirm = fileChooser.showOpenDialog(parentComponent);

            if (chooserConfirm == JFileChooser.APPROVE_OPTION) {
                try {
                    // Remembers the chosen file's folder: selecting /data/x.cif stores /data.
                    CIF_DEFAULT_DIR = fileChooser.getSelectedFile().getParentFile().getAbsolutePath();
                    final BasicProcessBar bProcessBar = new BasicProcessBar();
                    // STOP_THREAD is cleared here, and the worker sets it back to true on both
                    // success and failure.
                    BasicProcessBar.STOP_THREAD = false;
                    BasicProcessBar.MY_MSG = "Please wait... Your .cif file are reading.";
                    bProcessBar.buildFrame();
                    bProcessBar.setDefaultWaitDialog();
                    BasicProcessBar.FRAME_VISIBLE = true;
                    BasicProcessBar.ALLWAYS_ON_TOP = true;
                    // Given the chosen file and the job's working directory. On success the worker
                    // reads a file named control from that same directory.
                    final CifJob cifJob = new CifJob(fileChooser.getSelectedFile(), job.getWorkingDirectory());
                    // The conversion runs off the event thread so the wait bar can keep updating.
                    // The editor and message dialogs are then opened from this worker thread.
                    new Thread() {

                        @Override
                        public void run() {

                            boolean allOk = cifJob.process();

                            if (allOk) {
                                try {
                                    // A failure to read is logged and the flow continues, so the
                                    // bar is still stopped and the editor still opens.
                                    job.getControlData().readControl(new File(job.getWorkingDirectory() + File.separator + "control"), true);
                                } catch (Exception ex) {
                                    Logger.getLogger(ImportCifAction.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                BasicProcessBar.STOP_THREAD = true;
                                bProcessBar.stopThread();

                                job.getControlData().getMolecule().coordsChanged(parentComponent);
                                // A non-null periodicity marks the structure as periodic, and the
                                // job type level is switched to DFT_PERIODIC.
                                if (job.getControlData().getMolecule().getPeriodicity() != null) {
                                    // periodic job type
                                    job.getJobType().setLevel(JobType.DFT_PERIODIC);
                                }

                                ((ProjectList) projectList).controlFileOpened(job.getWorkingDirectory() + File.separator + "control");
                                parentComponent.getTopLevelAncestor().validate();
                                COSMObuildBridge.getTmoleXEditor((Job) projectList.getActProject().getJobList().getActJob(), parentComponent.getTopLevelAncestor()).showEditor();
                            } else {
                                // On failure, the wait bar is stopped and the converter's error
                                // message is shown.
                                BasicProcessBar.STOP_THREAD = true;
                                bProcessBar.stopThread();
                                JOptionPane.showMessageDialog(parentComponent.getTopLevelAncestor(), cifJob.getErrorMessage());
                            }
                        }
                    }.start();
                    // Short pause on the event thread after starting the worker. The surrounding
                    // try exists for this sleep's InterruptedException, which is logged.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ImportCifAction.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }
    }
}
