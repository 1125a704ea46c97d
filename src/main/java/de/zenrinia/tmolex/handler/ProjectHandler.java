/*
 * Drives the file dialogs that create, open and save projects, jobs and molecule coordinates, and
 * applies the user's choices to a shared ProjectList. Each dialog method first builds a fresh
 * JFileChooser in the tmolexFileChooser field. It then reads the choice and passes files to
 * readers, writers or ControlData, and registers the resulting jobs with the active project.
 * Project or molecule events are fired so listeners can react. Remembered directories and the last
 * used file format are written through static setters of the resource settings class. During a
 * scan import, testForControl calls share orMolecule so that every scan step must hold a matching
 * molecule, and the inner accessory and listener classes decide whether an opened job is copied
 * into the project.
 */
package de.zenrinia.tmolex.handler;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.model.CbProjectDirectoryLock;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.tmolex.ORio.CoordFileFilter;
import de.zenrinia.tmolex.ORio.ScanJobReader;
import de.zenrinia.tmolex.ORio.WriterFactoryTx;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMainFileMenu;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.ORBond;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.dialogs.TmoleXFileFilter;
import de.zenrinia.tmolex.io.xml.ProjectReader;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.Component;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

/**
 * Implements ProgressListener only so it can be handed to readers and writers, and it drops every
 * progress report. Apart from the static writeCoord and open3DFile, the methods start from the
 * active project or job of projectList, so they need an instance built with the constructor that
 * sets it.
 */
public class ProjectHandler implements ProgressListener {

    /**
     * Localized strings: file extensions, filter descriptions and shared dialog titles come from
     * the first bundle, and this application's own messages come from the second.
     */
    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    /**
     * Replaced by a new chooser at the start of every dialog method.
     * FileChooserPropertyChangeListener reads this field while the scan-open dialog is showing, so
     * during that dialog it must hold that dialog's chooser.
     */
    private JFileChooser tmolexFileChooser;
    /**
     * Accessory of the most recent openScanJob dialog. The property listener toggles its check box
     * while the user selects, and openScanJob reads the box after the dialog closes.
     */
    private OpenJobAccessory openJobAccessory;
    private ProjectList projectList;
    /**
     * Owner of several dialogs. openControlFile also checks its type to decide whether to show a
     * wait cursor on the enclosing frame's glass pane.
     */
    private Component parent;
    /**
     * Together with JOB_NOT_RUN this forms the name start "job_notRun", which getNewJobDirectory
     * uses to recognise the directory of a temporary job.
     */
    public static final String JOBDIR_PREFIX = "job_";
    public static final String JOB_NOT_RUN = "notRun";
    /**
     * A project is stored as <project dir>/<name>.tmole. openProjectFile keeps a copy with the
     * extension swapped, e.g. "/p/water.tmole" gets the backup "/p/water.backup".
     */
    public static final String TMOLE_EXT = ".tmole";
    public static final String TMOLE_BACKUP_EXT = ".backup";
    /**
     * Last file approved in openCoordFile or openSecondCoords. Callers that pass a job to
     * openCoordFile only get the chosen file back through getOpenedFile.
     */
    private File openedFile;

    /**
     * Static filter instances shared by all handlers. saveCoordinates works out the chosen format
     * by comparing the chooser's active filter to these exact objects with ==, so the same
     * instances must be both added to and compared against the chooser.
     */
    private static final TmoleXFileFilter xyzFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_XYZ"),
            resBCbasics.getString("EXT_XYZ_DESC"));
    private static final TmoleXFileFilter sdfFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_SDF"),
            resBCbasics.getString("EXT_SDF_DESC"));
    private static final TmoleXFileFilter ml2Filter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_ML2"),
            resBCbasics.getString("EXT_ML2_DESC"));
    private static final TmoleXFileFilter mol2Filter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_MOL2"),
            resBCbasics.getString("EXT_MOL2_DESC"));
    private static final TmoleXFileFilter pdbFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_PDB"),
            resBCbasics.getString("EXT_PDB_DESC"));
    private static final TmoleXFileFilter chem3dFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_CHEM3D"),
            resBCbasics.getString("EXT_CHEM3D_DESC"));
    private static final TmoleXFileFilter cmlFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_CML"),
            resBCbasics.getString("EXT_CML_DESC"));
    /**
     * Unlike the other filters it has an empty extension and the FN_COORD file name as a third
     * argument. saveCoordinates keeps the typed name unchanged when this filter is active.
     */
    private static final TmoleXFileFilter coordFilter
            = new TmoleXFileFilter("",
            resBCbasics.getString("EXT_COORD_DESC"),
            resBCbasics.getString("FN_COORD"));
    private static final TmoleXFileFilter csvFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_CSV"),
            resBCbasics.getString("EXT_CSV_DESC"));
    private static final TmoleXFileFilter carFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_CAR"),
            resBCbasics.getString("EXT_CAR_DESC"));
    private static final TmoleXFileFilter arcFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_ARC"),
            resBCbasics.getString("EXT_ARC_DESC"));
    private static final TmoleXFileFilter hinFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_HIN"),
            resBCbasics.getString("EXT_HIN_DESC"));
    private static final TmoleXFileFilter energyFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_ENERGY"),
            resBCbasics.getString("EXT_ENERGY_DESC"));
    private static final TmoleXFileFilter cosmoFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_COSMO"),
            resBCbasics.getString("EXT_COSMO_DESC"));
    private static final TmoleXFileFilter ccfFilter
            = new TmoleXFileFilter(resBCbasics.getString("EXT_CCF"),
            resBCbasics.getString("EXT_CCF_DESC"));
    /**
     * Reference molecule for one scan import. openScanJob resets it to null, the first control
     * file that testForControl accepts stores its molecule here, and every later control file must
     * pass checkSecondMolecule against it.
     */
    private ORMolecule orMolecule;

    /**
     * Creates a new ProjectHandler object.
     */
    public ProjectHandler() {
    }

    /**
     * Creates a new ProjectHandler object.
     *
     * @param parent JComponent
     */
    public ProjectHandler(JComponent parent) {
        // Leaves projectList null, so only methods that never touch projectList can be used on
        // such an instance.
        this.parent = parent;
    }

    /**
     * Creates a new ProjectHandler object.
     *
     * @param projectList ProjectList
     * @param parent      JComponent
     */
    public ProjectHandler(ProjectList projectList, JComponent parent) {
        // The only constructor that sets projectList, which is where the dialog methods read their
        // active project and job.
        this.projectList = projectList;
        this.parent = parent;
    }

    /**
     * Saves the active job by firing a save event on the active project.
     * Returns false if there is no job or the molecule has no atoms.
     */
    public boolean saveFile() {
        Job job = projectList.getActJob();

        // Without an active job nothing happens: false is returned and no message is shown. An
        // empty molecule gets an error dialog instead.
        if (null == job) {
            return false;
        }
        ControlData controldata = job.getControlData();
        if (controldata.getMolecule().getAtoms().isEmpty()) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                    resBTmoleX.getString("MESS_NO_MOLECULE_TO_SAVE"),
                    resBCbasics.getString("DT_WARNING"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            // The handler does no saving itself. SAVE_JOB is fired with the job on the active
            // project, and true only means that the event was sent.
            projectList.getActProject().fireProjectEvent(job, CbProjectEvent.SAVE_JOB);
            return true;
        }
    }

    /**
     * creates a String in coord-syntax from the molecule, coordinates converted
     * from Angstrom to Bohr
     * <p>
     * Fixed atoms get the element symbol and the flag f at the end of the line.
     */
    public static String writeCoord(ORMolecule molecule) {
        // Each atom becomes one line of x y z, each divided by BOHR. A fixed atom adds its
        // lower-case element symbol and "f", so a fixed carbon line ends in " c f". A free atom
        // line ends after a trailing blank and carries no symbol.
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < molecule.getAtoms().size(); i++) {
            ORAtom atom = molecule.getORAtom(i);
            if (atom.isFixCartesian()) {
                content.append((atom.getCoord()[0] / CbPhysicalConstants.BOHR) + " " + (atom.getCoord()[1] / CbPhysicalConstants.BOHR) + " " + (atom.getCoord()[2] / CbPhysicalConstants.BOHR) + " " + atom.getElement().getSymbol().toLowerCase() + " f\n");
            } else {
                content.append((atom.getCoord()[0] / CbPhysicalConstants.BOHR) + " " + (atom.getCoord()[1] / CbPhysicalConstants.BOHR) + " " + (atom.getCoord()[2] / CbPhysicalConstants.BOHR) + " \n");
            }
        }
        return content.toString();
    }

    @Deprecated
    public String getNewJobDirectory(Job oldJob, boolean saveToRun, boolean geo) {
        // Treats the job as neither scan nor template, so only geo chooses between the job_SP_ and
        // job_GEO_ prefixes.
        return getNewJobDirectory(oldJob, saveToRun, geo, false, false);
    }

    /**
     * Returns the directory to save the job into. It returns "" when the user cancels, or picks a
     * directory already used by a job of the active project, an unlistable path, or a non-empty
     * directory and then declines the warning. Some jobs get no dialog at all: those neither
     * started nor temporary with a job_notRun directory keep their working directory path.
     */
    public String getNewJobDirectory(Job oldJob, boolean saveToRun, boolean geo, boolean scan, boolean template) {
        String selectedDirectory = "";

        // Last path element of the working directory, e.g. "/p/proj/job_notRun5" gives
        // "job_notRun5".
        String saveDirectoryName = oldJob.getWorkingDirectoryPath().substring(oldJob.getWorkingDirectoryPath().lastIndexOf(File.separator) + 1);
        // Groups as (temporary and named job_notRun…) or (start time not zero). So any started job
        // gets the dialog, whether or not it is temporary.
        if (oldJob.isTemporarily() && saveDirectoryName.startsWith(this.JOBDIR_PREFIX + this.JOB_NOT_RUN) || oldJob.getStartTime() != 0) {
            // Set only when this call itself created the proposed directory, so the directory can
            // be removed again if the user cancels or picks another one.
            boolean newTempDirCreated = false;
            tmolexFileChooser = new JFileChooser();
            tmolexFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            File jobDir = null;
            // With saveToRun a fresh directory name is proposed inside the project directory.
            // Otherwise the chooser is offered the job's current working directory.
            if (saveToRun) {
                String jobDirectory;
                // The first matching case picks the name prefix: multiple-template jobs first,
                // then scan, then template, then single point versus geometry. A template job uses
                // its template file name up to the last dot, e.g. "opt.xml" gives "opt_".
                if (oldJob instanceof MultipleTemplateJob) {
                    if (((MultipleTemplateJob) oldJob).getTemplateFile() != null) {
                        jobDirectory = ((MultipleTemplateJob) oldJob).getTemplateFileName().substring(0, ((MultipleTemplateJob) oldJob).getTemplateFileName().lastIndexOf(".")) + "_";
                    } else {
                        jobDirectory = "BATCH_";
                    }
                } else if (scan) {
                    jobDirectory = "job_SCAN_";
                } else if (template) {
                    if (oldJob instanceof TemplateJob && ((TemplateJob) oldJob).getTemplateFile() != null) {
                        jobDirectory = ((TemplateJob) oldJob).getTemplateFileName().substring(0, ((TemplateJob) oldJob).getTemplateFileName().lastIndexOf(".")) + "_";
                    } else {
                        jobDirectory = "TEMPLATE_";
                    }
                } else if (!geo) {
                    jobDirectory = "job_SP_";
                } else {
                    jobDirectory = "job_GEO_";
                }
                // A started job takes the project's next job number; an unstarted one keeps its
                // own ID. For example, an unstarted geometry job with ID 4 gives "job_GEO_4".
                if (oldJob.getStartTime() != 0L) {
                    jobDirectory = jobDirectory + projectList.getActProject().getJobnumber();
                } else {
                    jobDirectory = jobDirectory + oldJob.getJobID();

                }
                // Tries the plain name first, then the name with v1 up to v8 appended, and creates
                // the first one that does not exist; "job_GEO_4" taken gives "job_GEO_4v1". If all
                // nine exist, jobDir ends at the v9 name, nothing is created and newTempDirCreated
                // stays false.
                for (int i = 1; i < 10; i++) {
                    if (i == 1) {
                        jobDir = new File(projectList.getActProject().getProjectDirectory() + File.separator + jobDirectory);
                    }
                    if (jobDir.exists()) {
                        jobDir = new File(projectList.getActProject().getProjectDirectory() + File.separator + jobDirectory + "v" + i);
                    } else {
                        jobDir.mkdirs();
                        newTempDirCreated = true;
                        break;
                    }
                }
            } else {
                jobDir = oldJob.getWorkingDirectory();
            }
            // Opening the chooser in jobDir and then stepping up to its parent shows jobDir as an
            // entry there, with jobDir preselected as the proposed name.
            tmolexFileChooser.setCurrentDirectory(jobDir);
            tmolexFileChooser.changeToParentDirectory();
            tmolexFileChooser.setSelectedFile(jobDir);


            if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showSaveDialog(parent)) {
                // When the user picked something other than the proposal, the chosen directory is
                // created, and the proposal is deleted if it is empty, unlistable or was created
                // by this call. File.delete only removes empty directories, so a proposal that
                // holds files stays.
                if (!tmolexFileChooser.getSelectedFile().getAbsolutePath().equals(jobDir.getAbsolutePath())) {
                    if (!tmolexFileChooser.getSelectedFile().isDirectory()) {
                        tmolexFileChooser.getSelectedFile().mkdir();
                    }
                    if (jobDir.list() == null || jobDir.list().length < 1 || newTempDirCreated) {
                        jobDir.delete();
                    }
                }
                // Makes sure the chosen directory exists before the checks below list its content.
                if (!tmolexFileChooser.getSelectedFile().exists())
                {
                    tmolexFileChooser.getSelectedFile().mkdir();
                }
                selectedDirectory = tmolexFileChooser.getSelectedFile().getPath();
                //don't select a job-directory which is already existing in actual project
                if (projectList.getActProject().getJobList().jobDirectoryExistsInJoblist(selectedDirectory)) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_CHOOSEN_JOB_DIR_EXISTS"));
                    selectedDirectory = "";

                } else if (tmolexFileChooser.getSelectedFile().listFiles() == null) {
                    selectedDirectory = "";
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), resBCbasics.getString("MESS_PLEASE_CHOOSE_ANOTHER_JOB_NAME"));
                } else if (tmolexFileChooser.getSelectedFile().listFiles() != null && tmolexFileChooser.getSelectedFile().listFiles().length > 0) {
                    //warning if directory is not empty!
                    if (JOptionPane.showConfirmDialog(tmolexFileChooser, resBTmoleX.getString("MESS_CHOOSEN_DIR_NOT_EMPTY"), resBTmoleX.getString("DT_DIR_NOT_EMPTY"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                        selectedDirectory = "";
                    }
                }


            } else if (newTempDirCreated) {
                // On cancel, only a directory created by this call is removed. A directory that
                // already existed, or the job's own working directory, is left as it is.
                jobDir.delete();
            }
        } else {
            // No dialog: the current working directory path is returned unchanged.
            selectedDirectory = oldJob.getWorkingDirectoryPath();
        }

        return selectedDirectory;
    }

    /**
     * Saves the coordinates in the chosen file format (XYZ, PDB, SDF, CML,
     * etc.)
     */
    public void saveCoordinates(int fileExtension, String fileDirectory) throws IOException {
        // The int chooses the preselected filter: 0 XYZ, 1 PDB, 2 SDF, 3 ML2, 4 CHEM3D, 5 coord, 7
        // CML, 8 MOL2. -1 adds the filter set including MOL2 without preselecting one, and any
        // other value keeps the chooser's default filter.
        tmolexFileChooser = new JFileChooser();
        tmolexFileChooser.addChoosableFileFilter(xyzFilter);
        tmolexFileChooser.addChoosableFileFilter(sdfFilter);
        tmolexFileChooser.addChoosableFileFilter(ml2Filter);
        tmolexFileChooser.addChoosableFileFilter(pdbFilter);
        tmolexFileChooser.addChoosableFileFilter(chem3dFilter);
        tmolexFileChooser.addChoosableFileFilter(cmlFilter);
        if (fileExtension == 0) {
            tmolexFileChooser.setFileFilter(xyzFilter);
        } else if (fileExtension == 2) {
            tmolexFileChooser.setFileFilter(sdfFilter);
        } else if (fileExtension == 3) {
            tmolexFileChooser.setFileFilter(ml2Filter);
        } else if (fileExtension == 8) {
            tmolexFileChooser.setFileFilter(mol2Filter);
        } else if (fileExtension == 1) {
            tmolexFileChooser.setFileFilter(pdbFilter);
        } else if (fileExtension == 4) {
            tmolexFileChooser.setFileFilter(chem3dFilter);
        } else if (fileExtension == 7) {
            tmolexFileChooser.setFileFilter(cmlFilter);
        } else if (fileExtension == 5) {
            tmolexFileChooser.setFileFilter(coordFilter);
        } else if (fileExtension == -1) {
            tmolexFileChooser.addChoosableFileFilter(xyzFilter);
            tmolexFileChooser.addChoosableFileFilter(sdfFilter);
            tmolexFileChooser.addChoosableFileFilter(ml2Filter);
            tmolexFileChooser.addChoosableFileFilter(mol2Filter);
            tmolexFileChooser.addChoosableFileFilter(pdbFilter);
            tmolexFileChooser.addChoosableFileFilter(chem3dFilter);
            tmolexFileChooser.addChoosableFileFilter(cmlFilter);
        }

        // The start folder is the given directory if it exists, else the active job's working
        // directory, else the user home.
        if (new File(fileDirectory).exists()) {
            tmolexFileChooser.setCurrentDirectory(new File(fileDirectory));
        } else {
            if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null) {
                tmolexFileChooser.setCurrentDirectory(projectList.getActProject().getJobList().getActJob().getWorkingDirectory());
            } else {
                tmolexFileChooser.setCurrentDirectory(new File(CbConfiguration.getUserHome()));
            }
        }
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showSaveDialog(ErrorInformationFrame.getInstance())) {
            File coordFile;
            // Each known filter appends its extension when the typed name lacks it, e.g. "benzene"
            // under the XYZ filter becomes benzene plus EXT_XYZ. It also stores the matching
            // format code through setUsedFileFormat.
            if (tmolexFileChooser.getFileFilter() == xyzFilter) {
                if (!tmolexFileChooser.getSelectedFile().getPath().endsWith(resBCbasics.getString("EXT_XYZ"))) {
                    coordFile = new File(tmolexFileChooser.getSelectedFile().getPath() + resBCbasics.getString("EXT_XYZ"));
                } else {
                    coordFile = tmolexFileChooser.getSelectedFile();
                }
                TmoleXRessources.setUsedFileFormat(0);
            } else if (tmolexFileChooser.getFileFilter() == pdbFilter) {
                if (!tmolexFileChooser.getSelectedFile().getPath().endsWith(resBCbasics.getString("EXT_PDB"))) {
                    coordFile = new File(tmolexFileChooser.getSelectedFile().getPath() + resBCbasics.getString("EXT_PDB"));
                } else {
                    coordFile = tmolexFileChooser.getSelectedFile();
                }
                TmoleXRessources.setUsedFileFormat(1);
            } else if (tmolexFileChooser.getFileFilter() == sdfFilter) {
                if (!tmolexFileChooser.getSelectedFile().getPath().endsWith(resBCbasics.getString("EXT_SDF"))) {
                    coordFile = new File(tmolexFileChooser.getSelectedFile().getPath() + resBCbasics.getString("EXT_SDF"));
                } else {
                    coordFile = tmolexFileChooser.getSelectedFile();
                }
                TmoleXRessources.setUsedFileFormat(2);
            } else if (tmolexFileChooser.getFileFilter() == ml2Filter) {
                if (!tmolexFileChooser.getSelectedFile().getPath().endsWith(resBCbasics.getString("EXT_ML2"))) {
                    coordFile = new File(tmolexFileChooser.getSelectedFile().getPath() + resBCbasics.getString("EXT_ML2"));
                } else {
                    coordFile = tmolexFileChooser.getSelectedFile();
                }
                TmoleXRessources.setUsedFileFormat(3);
            } else if (fileExtension == 8 || tmolexFileChooser.getFileFilter() == mol2Filter) {
                if (!tmolexFileChooser.getSelectedFile().getPath().endsWith(resBCbasics.getString("EXT_MOL2"))) {
                    coordFile = new File(tmolexFileChooser.getSelectedFile().getPath() + resBCbasics.getString("EXT_MOL2"));
                } else {
                    coordFile = tmolexFileChooser.getSelectedFile();
                }
                TmoleXRessources.setUsedFileFormat(8);
            } else if (fileExtension == 4 || tmolexFileChooser.getFileFilter() == chem3dFilter) {
                if (!tmolexFileChooser.getSelectedFile().getPath().endsWith(resBCbasics.getString("EXT_CHEM3D"))) {
                    coordFile = new File(tmolexFileChooser.getSelectedFile().getPath() + resBCbasics.getString("EXT_CHEM3D"));
                } else {
                    coordFile = tmolexFileChooser.getSelectedFile();
                }
                TmoleXRessources.setUsedFileFormat(4);
            } else if (tmolexFileChooser.getFileFilter() == cmlFilter) {
                if (!tmolexFileChooser.getSelectedFile().getPath().endsWith(resBCbasics.getString("EXT_CML"))) {
                    coordFile = new File(tmolexFileChooser.getSelectedFile().getPath() + resBCbasics.getString("EXT_CML"));
                } else {
                    coordFile = tmolexFileChooser.getSelectedFile();
                }
                TmoleXRessources.setUsedFileFormat(7);
            } else if (tmolexFileChooser.getFileFilter() == coordFilter) {
                //no file-ending
                coordFile = tmolexFileChooser.getSelectedFile();
                TmoleXRessources.setUsedFileFormat(5);
            } else {
                // Any other filter keeps the typed name unchanged and leaves the stored format
                // code as it was.
                coordFile = tmolexFileChooser.getSelectedFile();
            }
            // When the molecule's toString is null or empty, the molecule is named after the job's
            // working directory before it is written.
            if (projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().toString() == null || projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().toString().length() == 0) {
                projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().setName(projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
            }
            // The factory picks the writer for coordFile. The active job's molecule is written
            // with this handler as progress listener, and an IOException from writing reaches the
            // caller.
            @SuppressWarnings("unchecked") final Writer fileWriter = WriterFactoryTx.getWriterFor(coordFile, BasicMolecule.class);
            fileWriter.write(projectList.getActProject().getJobList().getActJob().getControlData().getMolecule(), this);
            // Runs only after a write that did not throw, so a failed save leaves the remembered
            // path unchanged.
            TmoleXRessources.setWorkingDirectoryPath(coordFile.getAbsolutePath());
        }
    }

    /**
     * Saves the distances of the molecule in .csv file format
     */
    public void saveDistances(int fileExtension, String fileDirectory) throws IOException {
        // Same flow as saveCoordinates but for CSV only. Code 6 preselects the CSV filter and
        // proposes <job dir>/<job dir name> plus EXT_CSV; for "/p/job_SP_2" that is
        // "/p/job_SP_2/job_SP_2" with the CSV extension.
        tmolexFileChooser = new JFileChooser();
        tmolexFileChooser.addChoosableFileFilter(csvFilter);
        if (fileExtension == 6) {
            tmolexFileChooser.setFileFilter(csvFilter);
            tmolexFileChooser.setSelectedFile(new File(projectList.getActProject().getJobList().getActJob().getWorkingDirectory() + File.separator + projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName() + resBCbasics.getString("EXT_CSV")));
        }

        if (new File(fileDirectory).exists()) {
            tmolexFileChooser.setCurrentDirectory(new File(fileDirectory));
        } else {
            if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null) {
                tmolexFileChooser.setCurrentDirectory(projectList.getActProject().getJobList().getActJob().getWorkingDirectory());
            } else {
                tmolexFileChooser.setCurrentDirectory(new File(CbConfiguration.getUserHome()));
            }
        }
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showSaveDialog(ErrorInformationFrame.getInstance())) {
            File coordFile;
            if (tmolexFileChooser.getFileFilter() == csvFilter) {
                if (!tmolexFileChooser.getSelectedFile().getPath().endsWith(resBCbasics.getString("EXT_CSV"))) {
                    coordFile = new File(tmolexFileChooser.getSelectedFile().getPath() + resBCbasics.getString("EXT_CSV"));
                } else {
                    coordFile = tmolexFileChooser.getSelectedFile();
                }
                // CSV is stored as format code -1, which differs from every code saveCoordinates
                // stores.
                TmoleXRessources.setUsedFileFormat(-1);
            } else {
                coordFile = tmolexFileChooser.getSelectedFile();
            }
            // The factory decides from the file which writer handles it. It receives the same
            // molecule object that saveCoordinates writes.
            @SuppressWarnings("unchecked") final Writer fileWriter = WriterFactoryTx.getWriterFor(coordFile, BasicMolecule.class);
            fileWriter.write(projectList.getActProject().getJobList().getActJob().getControlData().getMolecule(), this);
            TmoleXRessources.setWorkingDirectoryPath(coordFile.getAbsolutePath());
        }
    }

    /**
     * Opens a scan job from the selected directories or a job from an XML file
     * and adds it to the actual project, copying it if requested.
     */
    public void openScanJob() {
        // Opens jobs into the active project. The directory filter reads a scan job from job and
        // scan step directories, and the XML filter reads one job file. Without a project
        // directory the method stops after a message.
        if (projectList.getActProject().getProjectDirectory() == null) {
            JOptionPane.showMessageDialog(tmolexFileChooser, resBTmoleX.getString("MESS_CHOOSE_PROJECT_DIR"));
            return;
        }
        tmolexFileChooser = new JFileChooser();
        // Directory mode with multi-selection lets several directories be picked together, such as
        // one job_SCAN_ directory or several scan_ step directories.
        tmolexFileChooser.setMultiSelectionEnabled(true);
        tmolexFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        CbFileFilter xmlfilter = new CbFileFilter(resBCbasics.getString("EXT_XML_DESC"), resBCbasics.getString("EXT_XML"));
        tmolexFileChooser.addChoosableFileFilter(xmlfilter);
        tmolexFileChooser.setFileFilter(xmlfilter);
        // After approval, the active filter decides the path taken, compared by identity with
        // these two local objects. Any other filter reads nothing.
        CbFileFilter directoryfilter = new CbFileFilter("All Directories", "*");
        tmolexFileChooser.addChoosableFileFilter(directoryfilter);
        tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getActProjectDirectory()));
        openJobAccessory = new OpenJobAccessory();
        tmolexFileChooser.setAccessory(openJobAccessory);

        // While the dialog is open, this listener sets the copy box according to where the current
        // selection lies relative to the project directory.
        tmolexFileChooser.addPropertyChangeListener(new FileChooserPropertyChangeListener());

        int retValue = tmolexFileChooser.showOpenDialog(null);

        if (JFileChooser.APPROVE_OPTION == retValue && tmolexFileChooser.getFileFilter() == directoryfilter) {
            File actOpenedFiles[] = tmolexFileChooser.getSelectedFiles();
            ArrayList<File> files = new ArrayList<File>();
            File scanJobDirectory = null;
            boolean hasScanFiles = false;
            // Cleared so that the molecule check in testForControl starts again from the first
            // control file read in this open.
            orMolecule = null;
            if (actOpenedFiles.length > 0) {
                for (int i = 0; i < actOpenedFiles.length; i++) {
                    // Each selection is classified by name and control content. job_SCAN_
                    // directories contribute their step subdirectories, and scan_ directories or
                    // ones whose control has intdef look for a parent that is a job_SCAN_
                    // directory or has constraints. job_BATCH_ and job_TEMPLATE_ are skipped, and
                    // any other directory whose control has constraints is itself taken as the
                    // scan job directory.
                    if (actOpenedFiles[i].getName().indexOf("job_SCAN_") != -1) {
                        ArrayList<File> scanDirs = hasSpecialSubDirectories(actOpenedFiles[i], "scan_");
                        // Counts only when the job_SCAN_ directory has at least one step
                        // subdirectory. Unlike the other cases the loop goes on here, so further
                        // selections can add more steps.
                        if (scanDirs.size() > 0) {
                            files.addAll(scanDirs);
                            scanJobDirectory = actOpenedFiles[i];
                            hasScanFiles = true;
                        }
                    } else if (actOpenedFiles[i].getName().indexOf("scan_") != -1) {
                        // The scan job directory is searched only while none is known. The first
                        // selection that finds a suitable parent fixes it for the rest of the
                        // loop.
                        if (scanJobDirectory == null) {
                            if (actOpenedFiles[i].getParentFile().getName().indexOf("job_SCAN_") != -1) {
                                scanJobDirectory = actOpenedFiles[i].getParentFile();
                            } else if (testForControl(actOpenedFiles[i].getParentFile(), "constraints")) {
                                scanJobDirectory = actOpenedFiles[i].getParentFile();
                            }
                        }
                        // With a known scan job directory, all of its step subdirectories are
                        // collected and the loop ends once any are found. Without one, the picked
                        // directory is kept as a single step.
                        if (scanJobDirectory != null) {
                            ArrayList<File> scanDirs = hasSpecialSubDirectories(scanJobDirectory, "scan_");
                            if (scanDirs.size() > 0) {
                                files.addAll(scanDirs);
                                scanJobDirectory = actOpenedFiles[i];
                                hasScanFiles = true;
                                break;
                            }
                        } else {
                            files.add(actOpenedFiles[i]);
                            hasScanFiles = true;
                        }
                    } else if (actOpenedFiles[i].getName().indexOf("job_BATCH_") != -1 || actOpenedFiles[i].getName().indexOf("job_TEMPLATE_") != -1) {
                        //ignore batch or template
                    } else {
                        // Its control holds active, non-empty constraints, so this directory
                        // itself is treated as the scan job directory and its steps are collected.
                        if (testForControl(actOpenedFiles[i], "constraints")) {
                            ArrayList<File> scanDirs = hasSpecialSubDirectories(actOpenedFiles[i], "scan_");
                            if (scanDirs.size() > 0) {
                                files.addAll(scanDirs);
                                scanJobDirectory = actOpenedFiles[i];
                                hasScanFiles = true;
                                break;
                            }
                        } else {
                            // A directory whose control has intdef is treated as a single scan
                            // step, just like a scan_ name. Its parent is used when that parent
                            // qualifies; otherwise the directory alone is kept.
                            if (testForControl(actOpenedFiles[i], "intdef")) {
                                if (scanJobDirectory == null) {
                                    if (actOpenedFiles[i].getParentFile().getName().indexOf("job_SCAN_") != -1) {
                                        scanJobDirectory = actOpenedFiles[i].getParentFile();
                                    } else if (testForControl(actOpenedFiles[i].getParentFile(), "constraints")) {
                                        scanJobDirectory = actOpenedFiles[i].getParentFile();
                                    }
                                }
                                if (scanJobDirectory != null) {
                                    ArrayList<File> scanDirs = hasSpecialSubDirectories(scanJobDirectory, "scan_");
                                    if (scanDirs.size() > 0) {
                                        files.addAll(scanDirs);
                                        scanJobDirectory = actOpenedFiles[i];
                                        hasScanFiles = true;
                                        break;
                                    }
                                } else {
                                    files.add(actOpenedFiles[i]);
                                    hasScanFiles = true;
                                }
                            }
                        }
                    }
                }
                // Builds one ScanJob from the scan job directory and the collected step
                // directories. Any exception is logged as a warning and adds nothing.
                if (hasScanFiles && files.size() > 0) {
                    File scanDirectories[] = files.toArray(new File[files.size()]);
                    try {
                        @SuppressWarnings("unchecked") ScanJob actJob = (ScanJob) new ScanJobReader(scanJobDirectory, scanDirectories).read(this).getContents();
                        if (actJob != null) {
                            // A checked box copies the job into the active project. Otherwise the
                            // job is added where it is, and it is marked out of project when its
                            // directory's parent is not the project directory, e.g.
                            // /other/job_SCAN_1 while the project is /p.
                            if (openJobAccessory.isCopyFileSelected()) {
                                projectList.copyJob(null, projectList.getActProject(), actJob, false);
                            } else {
                                if (!(projectList.getActProject().getProjectDirectory().equals(actJob.getWorkingDirectory().getParentFile()))) {
                                    actJob.setLocatedOutOfProject(true);
                                }
                                projectList.getActProject().addJob(actJob, true, false, true);
                            }
                        }
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        } else if (JFileChooser.APPROVE_OPTION == retValue && tmolexFileChooser.getFileFilter() == xmlfilter) {
            // read the job from the chosen XML file
            ProjectReader reader = new ProjectReader();
            try {
                // The reader gets the chosen file, the active project and null. A null result adds
                // nothing, and any exception is logged as a warning.
                MultipleJob multiJob = reader.readJobFile(tmolexFileChooser.getSelectedFile(), projectList.getActProject(), null);
                if (multiJob != null) {
                    boolean doIt = true;
                    //is this Multiple job already opened in actual project?
                    if (projectList.getActProject().hasOpenedJobWithSameDirectory(multiJob)) {
                        // Answering No or closing the warning skips the job; Yes opens it a second
                        // time.
                        doIt = JOptionPane.showConfirmDialog(ErrorInformationFrame.getMainAppWindow(), resBCbasics.getString("MESS_THE_JOB_IS_ALREADY_OPENED_IN_YOUR_CURRENT_PROJECT"), resBCbasics.getString("DT_WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
                    }
                    // The copy and in-place rules are the same as for scan jobs above, including
                    // the out-of-project flag.
                    if (doIt && openJobAccessory.isCopyFileSelected()) {
                        projectList.copyJob(null, projectList.getActProject(), multiJob, false);
                    } else if (doIt) {
                        if (!(projectList.getActProject().getProjectDirectory().equals(multiJob.getWorkingDirectory().getParentFile()))) {
                            multiJob.setLocatedOutOfProject(true);
                        }
                        projectList.getActProject().addJob(multiJob, true, false, true);
                    }
                }
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Collects the direct subdirectories whose name contains partOfName, or failing that whose
     * control has an active intdef field. The second test goes through testForControl, so it can
     * also set orMolecule or reject a mismatching molecule. An empty or unlistable directory gives
     * an empty list.
     */
    private ArrayList<File> hasSpecialSubDirectories(File actDirectory, String partOfName) {
        ArrayList<File> files = new ArrayList<File>();
        if (actDirectory.listFiles() != null && actDirectory.listFiles().length > 0) {
            for (File file : actDirectory.listFiles()) {
                if (file.isDirectory() && file.getName().indexOf(partOfName) != -1) {
                    files.add(file);
                } else if (file.isDirectory() && testForControl(file, "intdef")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * True only when <dir>/<control file name> exists and parses, the named field is present,
     * active and non-empty, and the molecule matches orMolecule. The first accepted file stores
     * its molecule in orMolecule, and a later file that fails checkSecondMolecule returns false.
     */
    private boolean testForControl(File dir, String control) {
        boolean hasControl = false;
        File controlFile = new File(dir + File.separator + TmoleXRessources.getControlFileName());
        if (controlFile.exists()) {
            //check the given field in the control-file
            ControlData actControlData = new ControlData();
            try {
                actControlData.readControl(controlFile);
                // A missing field (null), an inactive one or one with empty content leaves the
                // result false; a control without constraints, for example, does not mark a scan
                // job directory.
                if (actControlData.getControlField(control) != null && actControlData.getControlField(control).isActive() && actControlData.getControlField(control).getContent().length() > 0) {
                    hasControl = true;
                    if (orMolecule == null) {
                        orMolecule = actControlData.getMolecule();
                    } else if (!orMolecule.checkSecondMolecule(actControlData.getMolecule())) {
                        hasControl = false;
                    }
                }
            } catch (Exception e) {
                // an unreadable control file counts as missing
            }
        }
        return hasControl;
    }

    /**
     * Opens or imports a control file, depending on the static importControlFileUsed flag. Opening
     * creates a new job on the file's own directory. Importing copies the file and its coord,
     * basis and auxbasis neighbours into a job directory. Without a project directory the method
     * stops after a message.
     */
    public void openControlFile() {
        if (projectList.getActProject().getProjectDirectory() == null) {
            JOptionPane.showMessageDialog(tmolexFileChooser, resBTmoleX.getString("MESS_CHOOSE_PROJECT_DIR"));
            return;
        }
        boolean copyJobOnImportControl = false;
        tmolexFileChooser = new JFileChooser();
        TmoleXFileFilter inputfilter = new TmoleXFileFilter("", resBCbasics.getString("EXT_CONTROL_DESC"), resBCbasics.getString("FN_CONTROL"));
        tmolexFileChooser.addChoosableFileFilter(inputfilter);
        tmolexFileChooser.addChoosableFileFilter(new TmoleXFileFilter("*", resBCbasics.getString("EXT_ALL_DESC")));
        tmolexFileChooser.setFileFilter(inputfilter);
        // Only the control-name filter and a "*" filter are offered; the chooser's own accept-all
        // entry is removed.
        tmolexFileChooser.setAcceptAllFileFilterUsed(false);
        OpenJobAccessory openJobAccessoryTmp = null;
        // The copy box is shown only when opening. When importing, openJobAccessoryTmp stays null
        // and the files are always copied.
        if (!TmoleXMainFileMenu.importControlFileUsed) {
            openJobAccessoryTmp = new OpenJobAccessory();
            tmolexFileChooser.setAccessory(openJobAccessoryTmp);
        }
        if (TmoleXMainFileMenu.importControlFileUsed) {
            tmolexFileChooser.setDialogTitle(resBTmoleX.getString("DT_IMPORT_CONTROL_FILE"));
        } else {
            tmolexFileChooser.setDialogTitle(resBTmoleX.getString("DT_OPEN_CONTROL_FILE"));
        }
        tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getActProjectDirectory()));
        ControlData controldata = new ControlData();
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showOpenDialog(null)) {
            File actOpenedFile = tmolexFileChooser.getSelectedFile();
            // When the chosen file's directory already belongs to a job, opening stops with a
            // message. Importing goes on, but must put the files into a new job instead of reusing
            // a temporary one.
            if (projectList.isJobDirectoryExisting(actOpenedFile.getParentFile())) {
                if (!TmoleXMainFileMenu.importControlFileUsed) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_JOB_IS_ALREADY_OPENED"));
                    return;
                } else {
                    copyJobOnImportControl = true;
                }
            }
            // When parent is of the menu type tested here, a wait cursor is shown on the frame's
            // glass pane during parsing. It is reset afterwards whether or not reading failed.
            if (parent instanceof TmoleXMainFileMenu) {
                ((JFrame) ((TmoleXMainFileMenu) parent).getTopLevelAncestor()).getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ((JFrame) ((TmoleXMainFileMenu) parent).getTopLevelAncestor()).getGlassPane().setVisible(true);
            }
            // A parse failure shows a warning but does not stop the method, so the job handling
            // below still runs. On success the project directory setting gets the control file's
            // absolute path.
            try {
                controldata.readControl(actOpenedFile);
                TmoleXRessources.setActProjectDirectory(actOpenedFile.getAbsolutePath());
            } catch (Throwable te) {
                String text = resBTmoleX.getString("MESS_ERROR_IN_READING_FILE") + actOpenedFile.getAbsolutePath();
                text += te.getMessage();
                CbLog.getErrorLogger().log(Level.WARNING, te.getMessage(), te);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), text, resBCbasics.getString("DT_WARNING"), JOptionPane.ERROR_MESSAGE);
            }
            if (parent instanceof TmoleXMainFileMenu) {
                ((JFrame) ((TmoleXMainFileMenu) parent).getTopLevelAncestor()).getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                ((JFrame) ((TmoleXMainFileMenu) parent).getTopLevelAncestor()).getGlassPane().setVisible(false);
            }

            Job actJob = projectList.getActProject().getJobList().getActJob();
            if (TmoleXMainFileMenu.importControlFileUsed) {
                //replace content in or choose new Job for control-File
                if (actJob.isTemporarily() && !copyJobOnImportControl) {
                    deleteDirRecursive(actJob.getWorkingDirectory(), false);
                    if (!new File(actJob.getWorkingDirectory().getAbsolutePath()).exists()) {
                        new File(actJob.getWorkingDirectory().getAbsolutePath()).mkdirs();
                    }
                } else {
                    actJob = (Job) projectList.getActProject().addJob(new Job());
                }
                // Copies control, coord, basis and auxbasis in that order inside one try. The
                // first failing copy is logged and everything after it is skipped, including
                // rereading the control into the job's control data. From here on actOpenedFile
                // means the copy inside the job directory.
                try {
                    File dest = new File(actJob.getWorkingDirectory() + File.separator + actOpenedFile.getName());
                    JHelper.copyFile(actOpenedFile, dest);
                    actOpenedFile = dest;
                    File source = new File(tmolexFileChooser.getSelectedFile().getParent() + File.separator + "coord");
                    dest = new File(actJob.getWorkingDirectory() + File.separator + "coord");
                    JHelper.copyFile(source, dest);
                    source = new File(tmolexFileChooser.getSelectedFile().getParent() + File.separator + "basis");
                    dest = new File(actJob.getWorkingDirectory() + File.separator + "basis");
                    JHelper.copyFile(source, dest);
                    source = new File(tmolexFileChooser.getSelectedFile().getParent() + File.separator + "auxbasis");
                    dest = new File(actJob.getWorkingDirectory() + File.separator + "auxbasis");
                    JHelper.copyFile(source, dest);
                    controldata = actJob.getControlData();
                    controldata.readControl(actOpenedFile);
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
                // Makes the import target the active job, looked up by its ID.
                projectList.getActProject().getJobList().setActJob(Integer.valueOf(actJob.getJobID()));

            } else {//not import control file
                // Opening wraps the file's directory in a new Job that carries the parsed control
                // data. On the copy path, errors from copyJob are swallowed and actJob is made
                // active afterwards.
                actJob = new Job(actOpenedFile.getParentFile());
                actJob.setControlData(controldata);
                if (openJobAccessoryTmp != null && openJobAccessoryTmp.isCopyFileSelected()) {
                    try {
                        projectList.copyJob(null, projectList.getActProject(), actJob, false);
                    } catch (Exception e) {
                        // ignore
                    }
                    projectList.getActProject().setActJob(actJob);
                } else {
                    // In-place open: a job directory that is not directly inside the project
                    // directory is flagged as out of project.
                    if (!(projectList.getActProject().getProjectDirectory().equals(actJob.getWorkingDirectory().getParentFile()))) {
                        actJob.setLocatedOutOfProject(true);
                    }
                    projectList.getActProject().addJob(actJob, true, false, true);
                }
            }
            // Imported jobs are marked temporary with defaults set; opened jobs get both flags
            // cleared.
            if (TmoleXMainFileMenu.importControlFileUsed) {
                actJob.setIsTemporarily(true);
                actJob.setDefaults(true);
            } else {
                actJob.setIsTemporarily(false);
                actJob.setDefaults(false);
            }
            // refresh controlDatas and start update in GUI
            if (actJob.readAndCheckJobContents(actOpenedFile)) {
                projectList.controlFileOpened(actOpenedFile.getAbsolutePath());
                actJob.fireProjectEvent(actJob, CbProjectEvent.JOB_FINISHED);
            } else {
                projectList.controlFileOpened(actOpenedFile.getAbsolutePath());
            }
            // The lattice keyword only triggers a notice; the job stays open.
            if (actJob.getControlData().getControlField("lattice").isActive()) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), resBTmoleX.getString("MESS_KEYWORD_LATTICE_NOT_SUPPORTED_BY_TMOLEX"));
            }
        }
    }

    /**
     * Open a file with Atom-Coordinates for the Actual Job.
     */
    public void openCoordFile() {
        // A null job means the chosen file is read straight into the active job.
        openCoordFile(null);
    }

    /**
     * Lets the user choose a coordinate file; without a job the file is read
     * into the actual job.
     */
    public void openCoordFile(Job job) {
        // With a null job the file is read into the active job, and a project directory is
        // required. With a job given, that check is skipped and the file is only chosen, not read.
        if (job == null && projectList.getActProject().getProjectDirectory() == null) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), "Please choose a project-directory first.");
            return;
        }
        tmolexFileChooser = new JFileChooser();
        TmoleXFileFilter allfilter = new TmoleXFileFilter("*", resBCbasics.getString("EXT_ALL_DESC"));
        TmoleXFileFilter inputfilter = new TmoleXFileFilter("", resBCbasics.getString("EXT_COORD_DESC"), resBCbasics.getString("FN_COORD"));
        String[] coordExtensions;
        // The two extension lists differ only in EXT_CCF, which appears only when a job is given.
        // The CCF filter added below follows the same rule.
        if (job != null) {
            coordExtensions = new String[]{
                    resBCbasics.getString("EXT_XYZ"),
                    resBCbasics.getString("EXT_CAR"),
                    resBCbasics.getString("EXT_SD"),
                    resBCbasics.getString("EXT_SDF"),
                    resBCbasics.getString("EXT_ML2"),
                    resBCbasics.getString("EXT_MOL"),
                    resBCbasics.getString("EXT_MOL2"),
                    resBCbasics.getString("EXT_ARC"),
                    resBCbasics.getString("EXT_PDB"),
                    resBCbasics.getString("EXT_CML"),
                    resBCbasics.getString("EXT_HIN"),
                    resBCbasics.getString("EXT_ENERGY"),
                    resBCbasics.getString("EXT_CHEM3D"),
                    resBCbasics.getString("EXT_C3D"),
                    resBCbasics.getString("EXT_C3D1"),
                    resBCbasics.getString("EXT_C3D2"),
                    resBCbasics.getString("EXT_CC1"),
                    resBCbasics.getString("EXT_COSMO"),
                    resBCbasics.getString("EXT_CCF")
            };
        } else {
            coordExtensions = new String[]{
                    resBCbasics.getString("EXT_XYZ"),
                    resBCbasics.getString("EXT_CAR"),
                    resBCbasics.getString("EXT_SD"),
                    resBCbasics.getString("EXT_SDF"),
                    resBCbasics.getString("EXT_ML2"),
                    resBCbasics.getString("EXT_MOL"),
                    resBCbasics.getString("EXT_MOL2"),
                    resBCbasics.getString("EXT_ARC"),
                    resBCbasics.getString("EXT_PDB"),
                    resBCbasics.getString("EXT_CML"),
                    resBCbasics.getString("EXT_HIN"),
                    resBCbasics.getString("EXT_ENERGY"),
                    resBCbasics.getString("EXT_CHEM3D"),
                    resBCbasics.getString("EXT_C3D"),
                    resBCbasics.getString("EXT_C3D1"),
                    resBCbasics.getString("EXT_C3D2"),
                    resBCbasics.getString("EXT_CC1"),
                    resBCbasics.getString("EXT_COSMO")
            };
        }

        // Combined filter over every listed extension, with "coord" as its third argument. It is
        // preselected, and the chooser's accept-all entry is removed, so only the listed filters
        // remain.
        CoordFileFilter allCoordFiles = new CoordFileFilter(coordExtensions, "all coordinate files", "coord");
        tmolexFileChooser.addChoosableFileFilter(allfilter);
        tmolexFileChooser.addChoosableFileFilter(inputfilter);
        tmolexFileChooser.addChoosableFileFilter(xyzFilter);
        tmolexFileChooser.addChoosableFileFilter(carFilter);
        tmolexFileChooser.addChoosableFileFilter(sdfFilter);
        tmolexFileChooser.addChoosableFileFilter(ml2Filter);
        tmolexFileChooser.addChoosableFileFilter(mol2Filter);
        tmolexFileChooser.addChoosableFileFilter(arcFilter);
        tmolexFileChooser.addChoosableFileFilter(cmlFilter);
        tmolexFileChooser.addChoosableFileFilter(hinFilter);
        tmolexFileChooser.addChoosableFileFilter(chem3dFilter);
        tmolexFileChooser.addChoosableFileFilter(cosmoFilter);
        tmolexFileChooser.addChoosableFileFilter(energyFilter);
        if (job != null) {
            tmolexFileChooser.addChoosableFileFilter(ccfFilter);
        }
        tmolexFileChooser.addChoosableFileFilter(allCoordFiles);

        tmolexFileChooser.setFileFilter(allCoordFiles);
        tmolexFileChooser.setAcceptAllFileFilterUsed(false);
        tmolexFileChooser.setDialogTitle(resBTmoleX.getString("DT_OPEN_COORD_FILE"));
        // A null job reads into the active job's control data, starting in the remembered open
        // directory. A given job starts in its own working directory.
        ControlData controldata;
        if (job == null) {
            tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getOpenDirectory()));
            controldata = projectList.getActProject().getJobList().getActJob().getControlData();
        } else {
            tmolexFileChooser.setCurrentDirectory(job.getWorkingDirectory());
            controldata = job.getControlData();
        }
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showOpenDialog(parent)) {
            // openedFile is set for every approved choice so getOpenedFile can return it. Only the
            // null-job case reads the file, marks the coordinates as changed and reports the file
            // to the project list.
            openedFile = tmolexFileChooser.getSelectedFile();
            if (job == null) {
                open3DFile(controldata, openedFile);
                controldata.getMolecule().coordsChanged(parent);
                projectList.coordFileOpened(openedFile.getAbsolutePath());
            }
            // Both settings are taken from the chosen file: its path as open directory and the
            // format code that Writer derives from its name.
            TmoleXRessources.setOpenDirectory(openedFile.getAbsolutePath());
            TmoleXRessources.setUsedFileFormat(Writer.getFileFormat(openedFile.getName()));
        }
    }


    /**
     * load SMILES in DataObject
     */
    public void loadSMILES(String smiles) throws Exception {
        // Appends the atoms and bonds parsed from the SMILES string to the active job's molecule.
        // If the active job was already started, a fresh temporary job is used instead.
        Job job = projectList.getActProject().getJobList().getActJob();

        // A started job is left unchanged: a new temporary job is added and made active by ID.
        // This happens before the project-directory check, so the new job remains even if the
        // method then stops.
        if (job.getStartTime() != 0) {
            job = new Job();
            ((Job) projectList.getActProject().addJob(job)).setIsTemporarily(true);
            projectList.getActProject().getJobList().setActJob(Integer.valueOf((job.getJobID())));
        }
        if (projectList.getActProject().getProjectDirectory() == null) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), "Please choose a project-directory first.");
            return;
        }

        StringBuilder errorMessage = new StringBuilder();
        // Reads the active job again, which after the switch above is the new job.
        ControlData controldata = projectList.getActProject().getJobList().getActJob().getControlData();
        BasicMolecule newMolecule = Molecule.getBasicMolecule(smiles, "molecule");
        TmoleXMolecule molecule = controldata.getMolecule();
        // Atoms and bonds are added, not replaced, so existing atoms stay. Each parsed atom and
        // bond is wrapped in ORAtom or ORBond before it is added.
        for (int i = 0; i < newMolecule.getAtomCount(); i++) {
            molecule.addAtom(new ORAtom(newMolecule.getAtom(i)));
        }
        for (int i = 0; i < newMolecule.getBondCount(); i++) {
            molecule.addBond(new ORBond(newMolecule.getBond(i)));
        }
        // Notifies with the parent component that the coordinates changed once all atoms and bonds
        // are in.
        controldata.getMolecule().coordsChanged(parent);
        if (errorMessage.toString().length() > 1) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), errorMessage.toString());
        }
    }

    /**
     * load one more ORMolecule from a coordinate file
     */
    public ORMolecule openSecondCoords() {
        // Returns null when the dialog is cancelled or reading fails; an IOException is shown with
        // its message.
        ORMolecule molecule = null;
        tmolexFileChooser = new JFileChooser();
        tmolexFileChooser.addChoosableFileFilter(coordFilter);
        tmolexFileChooser.addChoosableFileFilter(xyzFilter);
        tmolexFileChooser.addChoosableFileFilter(sdfFilter);
        tmolexFileChooser.addChoosableFileFilter(ml2Filter);
        tmolexFileChooser.addChoosableFileFilter(chem3dFilter);
        tmolexFileChooser.addChoosableFileFilter(cmlFilter);
        tmolexFileChooser.addChoosableFileFilter(cosmoFilter);
        tmolexFileChooser.addChoosableFileFilter(hinFilter);
        tmolexFileChooser.addChoosableFileFilter(mol2Filter);
        tmolexFileChooser.addChoosableFileFilter(pdbFilter);

        tmolexFileChooser.setFileFilter(coordFilter);
        tmolexFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        tmolexFileChooser.setMultiSelectionEnabled(false);
        tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getOpenDirectory()));
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showOpenDialog(parent)) {
            openedFile = tmolexFileChooser.getSelectedFile();
            try {
                // The factory picks a reader for the file. Its content is cast to BasicMolecule
                // and wrapped in an ORMolecule, and only on success does the open directory move
                // to the file's parent.
                molecule = new ORMolecule((BasicMolecule) ReaderFactory.getReaderFor(openedFile, de.zenrinia.cosmobasics.chemistry.Molecule.class).read(this).getContents());
                TmoleXRessources.setOpenDirectory(openedFile.getParent());
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(parent, ioe.getMessage());
            }
        }
        return molecule;
    }

    /**
     * lets the user choose one or several coordinate files
     */
    public File[] openCoordFiles() {
        // Reads nothing: returns the selected files, or an empty array when the dialog is
        // cancelled.
        tmolexFileChooser = new JFileChooser();
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.XYZFILTER);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.SDFFILTER);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.ML2FILTER);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.CHEM3FILTER);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.CMLFILTER);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.COORDFILTER);
        tmolexFileChooser.addChoosableFileFilter(hinFilter);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.COSMOFILTER_NODIR);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.MOL2FILTER);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.PDBFILTER);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.SMIFILTER);
        tmolexFileChooser.addChoosableFileFilter(CbFileFilter.CIFFITER);
        // Same extensions as openCoordFile with a job, plus EXT_SMI.
        String[] coordExtensions = new String[]{
                resBCbasics.getString("EXT_XYZ"),
                resBCbasics.getString("EXT_CAR"),
                resBCbasics.getString("EXT_SD"),
                resBCbasics.getString("EXT_SDF"),
                resBCbasics.getString("EXT_ML2"),
                resBCbasics.getString("EXT_MOL"),
                resBCbasics.getString("EXT_MOL2"),
                resBCbasics.getString("EXT_ARC"),
                resBCbasics.getString("EXT_PDB"),
                resBCbasics.getString("EXT_CML"),
                resBCbasics.getString("EXT_HIN"),
                resBCbasics.getString("EXT_ENERGY"),
                resBCbasics.getString("EXT_CHEM3D"),
                resBCbasics.getString("EXT_C3D"),
                resBCbasics.getString("EXT_C3D1"),
                resBCbasics.getString("EXT_C3D2"),
                resBCbasics.getString("EXT_CC1"),
                resBCbasics.getString("EXT_COSMO"),
                resBCbasics.getString("EXT_CCF"),
                resBCbasics.getString("EXT_SMI")
        };
        CoordFileFilter allCoordFiles = new CoordFileFilter(coordExtensions, "all coordinate files", "coord");
        tmolexFileChooser.addChoosableFileFilter(allCoordFiles);
        tmolexFileChooser.setFileFilter(allCoordFiles);
        tmolexFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        tmolexFileChooser.setMultiSelectionEnabled(true);
        tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getOpenDirectory()));
        File files[] = new File[]{};
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showOpenDialog(parent)) {
            files = tmolexFileChooser.getSelectedFiles();
            // Only the first file sets the remembered open directory and the format code.
            if (files.length > 0) {
                TmoleXRessources.setOpenDirectory(files[0].getAbsolutePath());
                TmoleXRessources.setUsedFileFormat(Writer.getFileFormat(files[0].getName()));
            }
        }
        return files;
    }

    /**
     * Null until openCoordFile or openSecondCoords approves a file; each later approval overwrites
     * it.
     */
    public File getOpenedFile() {
        return openedFile;
    }

    /**
     * start dialog for opening coords and start update for controlData
     */
    public void openCoordinates() {

        // use a new temporary job if the actual one has already been started
        Job job = projectList.getActProject().getJobList().getActJob();
        if (job.getStartTime() != 0) {
            job = new Job();
            projectList.getActProject().addJob(job).setIsTemporarily(true);
            projectList.getActProject().getJobList().setActJob(Integer.valueOf((job.getJobID())));
        }
        // Reads into the active job, which may be the new one, through openCoordFile(null).
        // COORDS_CHANGED is fired afterwards even when the dialog was cancelled.
        openCoordFile();
        projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().fireMoleculeChangedEvent(MoleculeEvent.COORDS_CHANGED);
    }

    /**
     * A file that exists is read as coordinates, and a path that does not exist goes to
     * readControl instead. Errors are logged and shown, except a Throwable whose message equals
     * the localized cancel button text, which is dropped without a dialog or log entry.
     */
    public static void open3DFile(ControlData controldata, File openedFile) {
        try {
            if (openedFile.exists()) {
                controldata.getCoords(openedFile);
            } else {
                controldata.readControl(openedFile);
            }
        } catch (Throwable te) {
            if (!CbConfiguration.resBCbasics.getString("BTN_CANCEL").equals(te.getMessage())) {
                String text = resBTmoleX.getString("MESS_ERROR_IN_READING_FILE") + openedFile.getAbsolutePath();
                text += "\n" + te.getMessage();
                CbLog.getErrorLogger().log(Level.WARNING, te.getMessage(), te);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), text, resBCbasics.getString("DT_WARNING"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Open a Project-File
     */
    public void openProjectFile() {
        // The XML filter is preselected; the .tmole filter and a "*" filter are offered too,
        // without the chooser's own accept-all entry.
        tmolexFileChooser = new JFileChooser();
        TmoleXFileFilter inputfilter = new TmoleXFileFilter(TMOLE_EXT, "tmole Files(" + TMOLE_EXT + " )");
        tmolexFileChooser.addChoosableFileFilter(inputfilter);
        CbFileFilter xmlfilter = new CbFileFilter(resBCbasics.getString("EXT_XML_DESC"), resBCbasics.getString("EXT_XML"));
        tmolexFileChooser.addChoosableFileFilter(xmlfilter);
        tmolexFileChooser.addChoosableFileFilter(new TmoleXFileFilter("*", "All Files(*.*)"));
        tmolexFileChooser.setFileFilter(xmlfilter);
        tmolexFileChooser.setAcceptAllFileFilterUsed(false);
        tmolexFileChooser.setDialogTitle("Open Project-File");
        tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getActProjectDirectory()));
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showOpenDialog(parent)) {
            // This local shadows the openedFile field, which the method leaves unchanged.
            File openedFile = tmolexFileChooser.getSelectedFile();
            try {
                // Success is judged by the active project changing. If openProject leaves the old
                // project active, no directory is stored and no backup is written.
                Project oldActProject = projectList.getActProject();
                projectList.openProject(openedFile);
                if (!projectList.getActProject().equals(oldActProject)) {
                    TmoleXRessources.setActProjectDirectory(openedFile.getParent());
                    //write backup-File
                    String backupFileName = openedFile.getAbsolutePath().substring(0, openedFile.getAbsolutePath().lastIndexOf(".")) + TMOLE_BACKUP_EXT;
                    if (!new File(backupFileName).exists()) {
                        try {
                            JHelper.copyFile(openedFile, new File(backupFileName));
                        } catch (IOException e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception te) {
                String text = openedFile.getAbsolutePath() + "\n" + resBTmoleX.getString("MESS_ERROR_IN_READING_PROJECT");
                CbLog.getErrorLogger().log(Level.WARNING, text + te.getMessage(), te);
                // On a read failure, Yes tries the backup file with the same base name and No ends
                // here. A missing backup or a failing backup read both give a warning.
                int retValue = JOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(), text, resBCbasics.getString("DT_WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                String backupFileName = "";
                try {
                    if (retValue == JOptionPane.YES_OPTION) {
                        backupFileName = openedFile.getAbsolutePath().substring(0, openedFile.getAbsolutePath().lastIndexOf(".")) + TMOLE_BACKUP_EXT;
                        File oldProject = new File(backupFileName);
                        if (oldProject.exists()) {
                            projectList.openProject(oldProject);
                        } else {
                            String message = resBTmoleX.getString("MESS_FILE_NOT_FOUND") + "\n" + backupFileName;
                            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), message, resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
                            CbLog.getErrorLogger().log(Level.WARNING, message);
                        }
                    }
                } catch (Exception u) {
                    String text2 = backupFileName + "\n" + resBTmoleX.getString("MESS_ERROR_IN_READING_PROJECT");
                    CbLog.getErrorLogger().log(Level.WARNING, text2 + "\n" + u.getMessage(), u);
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), text2, resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
                }
            }
            // reset the cancel and password flags of all machines
            Machine.setCancelForAll(false);
            Machine.setPasswordForAll(null);
        }
    }

    /**
     * Dialog for asking for do overwrite actual Job Data with new opened File
     */
    public int warnOnOverwritingJob(String jobname, String filenameToOpen) {
        // Returns the JOptionPane code: OK_OPTION, CANCEL_OPTION, or CLOSED_OPTION when the dialog
        // is closed. The job name is appended to the dialog title.
        return JOptionPane.showConfirmDialog(ErrorInformationFrame.getMainAppWindow(), filenameToOpen + "\n" + resBTmoleX.getString("MESS_LOOSE_DATA_ON_OPENING_FILE"), resBTmoleX.getString("DT_ACTUAL_JOB") + jobname, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * set the actual Project-Directory to the parent directory of the actual
     * project
     */
    public void setActProjectDirectory(String newProjectName) {
        // The setting becomes the parent of the active project's directory, e.g. project directory
        // /data/water gives /data.
        TmoleXRessources.setActProjectDirectory(projectList.getActProject().getProjectDirectory().getParent());
    }


    /**
     * Lets the user choose a directory for a new project, then creates or
     * opens the project there
     */
    public void createNewProject() throws Exception {
        Boolean retVal = false;
        // Proposes <project dir setting>/<new project default>, with a _n suffix when that
        // directory exists. The chosen directory is rejected if it is the user home or carries an
        // open project's name. It is created when missing, opened when it holds its own .tmole
        // file and the user agrees, and used after a warning when it is not empty.
        File defaultProjectDir = new File(TmoleXRessources.getActProjectDirectory() + File.separator + TmoleXRessources.getNewProjectDefault());
        if (defaultProjectDir.isDirectory()) {
            defaultProjectDir = createNewDefaultProjectDir(defaultProjectDir);
        }
        tmolexFileChooser = new JFileChooser();
        tmolexFileChooser.setDialogTitle(resBTmoleX.getString("DT_CREATE_NEW_PROJECT_DIR"));
        tmolexFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        tmolexFileChooser.setAcceptAllFileFilterUsed(false);
        tmolexFileChooser.setSelectedFile(defaultProjectDir);
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showDialog(parent, resBTmoleX.getString("BTN_SELECT"))) {
            File newProjectDir = tmolexFileChooser.getSelectedFile();
            // The user home directory itself cannot become a project.
            if (newProjectDir.equals(new File(CbConfiguration.getUserHome()))) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_NO_USER_HOME_DIR"));
            } else {
                // Only the directory name is compared, so /a/water and /b/water count as the same
                // project.
                if (projectList.projectExists(newProjectDir.getName())) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_PROJECT_NAME_EXISTS"));
                } else if (!newProjectDir.isDirectory()) {
                    initProjectDir(newProjectDir);
                } else if (new File(newProjectDir.getPath() + File.separator + newProjectDir.getName() + TMOLE_EXT).exists()) {
                    if (JOptionPane.showConfirmDialog(tmolexFileChooser, resBTmoleX.getString("MESS_PROJECT_FILE_EXISTS"), resBTmoleX.getString("DT_PROJECT_FILE_EXISTS"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        File openFile = new File(newProjectDir.getPath() + File.separator + newProjectDir.getName() + TMOLE_EXT);
                        try {
                            projectList.openProject(openFile);
                        } catch (Throwable te) {
                            if (newProjectDir.listFiles().length > 0) {
                                int useNotEmptyDir = JOptionPane.showConfirmDialog(tmolexFileChooser, resBTmoleX.getString("MESS_OLD_PROJECT_FILE_FOUND"),
                                        resBTmoleX.getString("DT_DIR_NOT_EMPTY"), JOptionPane.YES_NO_OPTION);
                                if (useNotEmptyDir == JOptionPane.YES_OPTION) {
                                    openFile.delete();
                                    initProjectDir(newProjectDir);
                                }
                            }
                        }
                        // reset the cancel and password flags of all machines
                        Machine.setCancelForAll(false);
                        // Runs after every open attempt on this path, whether it succeeded or not.
                        Machine.setPasswordForAll(null);
                    } else {

                        // Declining to open it while no project is open shows the chooser again by
                        // recursion, until a project exists or the user cancels.
                        if (projectList.getSize() < 1) {
                            createNewProject();// show filechooser again
                        }
                    }
                } else if (newProjectDir.listFiles().length > 0) {
                    //warning if directory is not empty!
                    int useNotEmptyDir = JOptionPane.showConfirmDialog(tmolexFileChooser, resBTmoleX.getString("MESS_DIR_IS_NOT_EMPTY"),
                            resBTmoleX.getString("DT_DIR_NOT_EMPTY"), JOptionPane.YES_NO_OPTION);
                    if (useNotEmptyDir == JOptionPane.YES_OPTION) {
                        initProjectDir(newProjectDir);
                    }
                } else {
                    initProjectDir(newProjectDir);
                }
            }
        }
    }

    /**
     * Creates or loads the project
     *
     * @param newProjectDir Directory with name of projects, where .tmole-file
     *                      is also placed
     */
    private void initProjectDir(File newProjectDir) {

        // A failure while creating the directory is treated as fatal: the message is shown, the
        // open projects are written to the settings and the application exits.
        try {
            if (!newProjectDir.exists()) {
                newProjectDir.mkdirs();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_ERROR_ON_CREATING_DIR_PERMISSION"));
            moveActProjectsToSettingsFileArray();
            System.exit(0);
        }
        //keep directory unavailable for other tmolex
        Optional<CbProjectDirectoryLock> cbProjectDirectoryLock = CbProjectDirectoryLock.getLock(newProjectDir);
        // Without the lock no project file is created and no project is added, and the caller gets
        // no sign of this.
        if (!cbProjectDirectoryLock.isPresent()) {
            return;
        }
        String projectName = newProjectDir.getName();
        // The project directory setting becomes the parent, e.g. /data for /data/water.
        TmoleXRessources.setActProjectDirectory(newProjectDir.getParent());

        // Create the project-file (.tmole)
        File projectFile = new File(newProjectDir.getPath() + File.separator + projectName + TMOLE_EXT);
        try {
            // createNewFile leaves an existing project file untouched. The project is then
            // registered, given the lock, and gets an empty first job whose project title is the
            // directory name.
            projectFile.createNewFile();
            projectList.addProject(projectName, newProjectDir);
            projectList.getActProject().setCbProjectDirectoryLock(cbProjectDirectoryLock);
            // Create an empty first job for the new project
            Job newJob = new Job();
            projectList.getActProject().addJob(newJob);
            projectList.getActProject().getJobList().getActJob().setProjectTitle(projectName);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_ERROR_ON_CREATING_PROJECT_FILE"));
        }
    }

    /**
     * Writes the projects of the actual project list to the project list of the
     * setting file and removes entries of projects that are no longer open
     */
    public void moveActProjectsToSettingsFileArray() {
        // Works on a snapshot of the saved paths. The first pass appends every open project's
        // <dir>/<name>.tmole path that is not saved yet, and the second removes saved paths whose
        // project is no longer open. Paths are compared as exact strings, and paths appended in
        // the first pass are not in the snapshot, so the second pass never removes them.
        Object[] settingProjects = TxPreferencesHandler.getInstance().getUserPreferences().getProjectsFromSettingFile().toArray();
        boolean alreadyExists = false;
        // check all existing projects and add if not in setting-file-array at last
        for (int i = 0; i < projectList.getSize(); i++) {
            alreadyExists = false;
            String actProjectPath = projectList.getProject(i).getProjectDirectory().getPath() + File.separator + projectList.getProject(i).getProjectName() + TMOLE_EXT;
            for (Object settingProject : settingProjects) {
                String path = (String) settingProject;
                if (path.equals(actProjectPath)) {
                    alreadyExists = true;
                    break;
                }
            }
            if (!alreadyExists) {
                TxPreferencesHandler.getInstance().getUserPreferences().getProjectsFromSettingFile().add(actProjectPath);
            }
        }
        // remove, if deleted in tree of projects
        for (Object settingProject : settingProjects) {
            alreadyExists = false;
            String path = (String) settingProject;
            String actProjectPath;
            //check if project is still in actual tree
            for (int i = 0; i < projectList.getSize(); i++) {
                actProjectPath = projectList.getProject(i).getProjectDirectory().getPath() + File.separator + projectList.getProject(i).getProjectName() + TMOLE_EXT;
                if (path.equals(actProjectPath)) {
                    alreadyExists = true;
                    break;
                }
            }
            if (!alreadyExists) {
                TxPreferencesHandler.getInstance().getUserPreferences().getProjectsFromSettingFile().remove(path);
            }
        }
        try {
            // Settings are written once, at the end. A failure is shown and logged but not thrown.
            TxPreferencesHandler.getInstance().writeSettings();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_ERROR_ON_WRITING_SETTINGS") + e.getMessage());
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    //removes the temporary jobs; projects without remaining jobs are closed
    public void removeAllTemporarilyJobs() {
        // Counts down from the last index because removeProject shifts the later indices. Each
        // project is made active before its temporary jobs are removed.
        for (int i = projectList.getSize() - 1; i > -1; i--) {
            Project project = (Project) projectList.getProject(i);
            if (project != null) {
                projectList.setActProject(project);
                // A project left with zero jobs is closed. Its listener is detached, its .tmole
                // file deleted and its lock released, its directory is scheduled for deletion at
                // exit if empty, and it is dropped from the list.
                if (project.removeTempJobForProject() == 0) {
                    project.removeProjectListener(projectList);
                    // delete the related .tmole-File
                    new File(project.getProjectDirectory().getPath() + File.separator + project.getProjectName() + TMOLE_EXT).delete();
                    project.unLock();
                    if (project.getProjectDirectory().listFiles().length == 0) {
                        project.getProjectDirectory().deleteOnExit();
                    }
                    projectList.removeProject(project);
                }
            }
        }
    }

    /**
     * delete dir recursive <br> Deletes all files and subdirectories under
     * given directory.
     */
    public void deleteDirRecursive(File dir, Boolean projectDir) {
        // With projectDir false, everything under dir is deleted. With true, only files ending in
        // .tmole and subdirectories whose path contains "job_" or that are named like an open
        // project are removed, so other content survives. Subdirectories always recurse with
        // false.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String pathName = files[i].getPath();
                    String dirName = files[i].getName();
                    //delete dir only with job-path
                    if (pathName.contains("job_") || (projectList.projectExists(dirName) && (pathName.contains(dirName))) || !projectDir) {
                        deleteDirRecursive(files[i], false);
                    }
                } else if (!projectDir || files[i].getName().endsWith(TMOLE_EXT)) {//delete all if not projectDir or only tmole
                    files[i].delete();
                }
            }
        }
        // Deleting dir itself is always tried, and it fails while content is left. In that case
        // the remaining entries and dir are registered with deleteOnExit.
        boolean deleteOk = dir.delete();
        if (!deleteOk) {
            // mark what is left for deletion on exit
            files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].deleteOnExit();
                }
            }
            dir.deleteOnExit();
        }
    }

    /**
     * Returns the first existingDir_n, counting n from 1, that is not a directory, e.g. with
     * "Proj_1" present it returns "Proj_2". The directory is not created.
     */
    private File createNewDefaultProjectDir(File existingDir) {
        int iCnt = 1;
        boolean checkExist = true;
        File retFile = existingDir;
        while (checkExist) {
            retFile = new File(existingDir.getPath() + "_" + iCnt);
            if (retFile.isDirectory()) {
                iCnt++;
            } else {
                checkExist = false;
            }
        }
        return retFile;
    }

    /**
     * Progress reports from readers and writers are ignored.
     */
    @Override public void progress(String strStatus, int iPercent) {
    }

    /**
     * Chooser side panel with one check box, checked by default. It decides whether an opened job
     * is copied into the active project or added where it is.
     */
    class OpenJobAccessory extends CbPanel {
        private CbCheckBox cbCopyJobFile;

        public OpenJobAccessory() {
            cbCopyJobFile = new CbCheckBox(resBTmoleX.getString("RB_COPY_TO_ACTUAL_PROJECT"));
            cbCopyJobFile.setSelected(true);
            add(cbCopyJobFile);
        }

        public boolean isCopyFileSelected() {
            return cbCopyJobFile.isSelected();
        }

        public void setCbCopyJobFileSelected(boolean selected) {
            cbCopyJobFile.setSelected(selected);
        }
    }

    /**
     * Runs on every selection change of the scan-open dialog. A selection whose grandparent is the
     * project directory unchecks the copy box, e.g. /p/job_SCAN_1/scan_1 for project /p; any other
     * selection checks it again.
     */
    class FileChooserPropertyChangeListener implements PropertyChangeListener {
        @Override public void propertyChange(PropertyChangeEvent evt) {
            if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY == evt.getPropertyName()) {
                if (tmolexFileChooser.getSelectedFile() != null) {
                    if (projectList.getActProject() != null && projectList.getActProject().getProjectDirectory() != null && projectList.getActProject().getProjectDirectory().equals(tmolexFileChooser.getSelectedFile().getParentFile().getParentFile())) {
                        openJobAccessory.setCbCopyJobFileSelected(false);
                    } else {
                        openJobAccessory.setCbCopyJobFileSelected(true);
                    }
                }
            }
        }
    }
}
