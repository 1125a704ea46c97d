/*
 * Manages a project that applies one list of templates to many molecules: each added molecule
 * becomes a TemplateJob child in the inherited job list, with its own working folder named after
 * the molecule. The TemplateList, read from a template file by TemplateReader, is walked by
 * saveDirectly, which reuses or creates one sub-job per Template entry for every molecule and
 * starts MopacJob runs for MopacTemplate entries. The code takes a Template entry's position minus
 * the MopacTemplate count as its sub-job index, so MopacTemplate entries are meant to sit at the
 * front of the list. Later MOPAC_FINISHED events reach fileChanged, which starts the remaining
 * MopacJobs one per event and, once all are done, writes their last coordinates into each
 * molecule's first sub-job. The export methods copy COSMO and energy files and write geometries of
 * selected molecules into export folders.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.compounds.BigErrorDialog;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.ORio.ControlWriter;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.event.OutEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class MultipleTemplateJob extends MultiTemplateJob {
    /**
     * Ordered Template and MopacTemplate entries shared by every molecule's TemplateJob. It stays
     * null until setTemplateFile or setTemplateList fills it; projectChanged sets it back to null
     * when the last molecule goes.
     */
    protected TemplateList templateList;
    /**
     * Path of the template file the list came from. setTemplateFile stores it only after a
     * successful read or, in path-only mode, when the file exists.
     */
    protected String templateFile;
    protected final static String MOLECULE = "molecule";

    /**
	 * The serial uid.
	 */
    private static final long serialVersionUID = 34;
    /**
     * Use this variable to decide wether
     * the structure of the molecules should be drawn
     * in the projectbrowser.
     */
    public static int DRAW_MOLECULES = 0;
    public static boolean ALREADY_ASK = false;
    /**
     * Last answer from the forbidden-character dialog in addMolecule, starting at 1. Values 0 and
     * 1 are button indices and keep the dialog coming for each bad name. 0 replaces the bad
     * characters and 1 drops the molecule. A value equal to btnText.length (2) skips the dialog
     * and replaces silently, and any other value skips it and drops the molecule.
     */
    private int renameToAll = 1;

    /**
     * Yes and No labels for the rename dialog. Their count, 2, also serves as the "replace without
     * asking" value of renameToAll.
     */
    private static final String[] btnText =  {TmoleXRessources.resBCbasics.getString("BTN_YES"), TmoleXRessources.resBCbasics.getString("BTN_NO")};
    /**
     * Becomes true once every molecule has all the MopacJobs its templates require. After that,
     * synchronizedfileChanged ignores further MOPAC_FINISHED events, and nothing in this class
     * sets it back to false.
     */
    protected boolean mopacReady;

    public MultipleTemplateJob() {
        super();
        // jobnumber is the key handed to the next addJob call in addMolecule, so the first
        // molecule gets key 1.
        jobnumber = 1;
    }

    public MultipleTemplateJob(ArrayList<TmoleXMolecule> moleculeList) {
        super();
        jobnumber = 1;
        // Each molecule goes through addMolecule, so its name may be changed or numbered, or the
        // molecule may be left out if the user refuses renaming.
        for (TmoleXMolecule molecule : moleculeList) {
            addMolecule(molecule);
        }
        // Resets the rename answer so that molecules added later ask again instead of reusing the
        // choice made for this batch.
        setRenameToAll(1);
    }

    /**
     * Copy Constructor.
     *
     * @param oldMultipleTemplateJob
     * @param doMolecules implies if the molecules of the old MultipleTemplateJob should be copied, too
     */
    public MultipleTemplateJob(MultipleTemplateJob oldMultipleTemplateJob, boolean doMolecules) {
        // The new job starts with its own job list. Molecules are copied only on request, while
        // templates are always rebuilt from the old job.
        super();
        jobnumber = 1;
        if (doMolecules) {
        	
        	 // copy the calculation -only basics:
            for (int i=0; i < oldMultipleTemplateJob.countMolecules(); i++) {
            	// add molecules
            	TmoleXMolecule molecule = oldMultipleTemplateJob.getMolecule(i).clone();
            	// add the directory name as name also to the project
            	if (oldMultipleTemplateJob.getJobList() != null && oldMultipleTemplateJob.getJobList().getJob(i) != null &&  oldMultipleTemplateJob.getJobList().getJob(i).getWorkingDirectory() != null) {
            		// Each cloned molecule takes the folder name of the old job's matching child,
            		// found by the same position i. If that folder already exists under this job's
            		// working directory, addMolecule appends a number to it.
            		molecule.setName(oldMultipleTemplateJob.getJobList().getJob(i).getWorkingDirectory().getName());
            	}// end if not null
                addMolecule(molecule);
            }
            // Restores the default rename answer after the batch, matching the list constructor.
            setRenameToAll(1);
        }
        // The new list is filled with the clone() result of each old entry, in the same order,
        // instead of sharing the old list object.
        templateList = new TemplateList();
        for (int i = 0; i < oldMultipleTemplateJob.getTemplateList().size(); i++) {
            templateList.addTemplate(oldMultipleTemplateJob.getTemplateList().get(i).clone());
        }
        templateFile = oldMultipleTemplateJob.getTemplateFile();

        // When the first job template has no control data but the old template file is still on
        // disk, the file is read again into the new list to fill that data in. A read failure is
        // only logged, and the copy keeps the templates it has.
        if (templateList.getJobTemplate(0) != null && ((Template) templateList.getJobTemplate(0)).getControlData() == null && oldMultipleTemplateJob.getTemplateFile() != null && new File(oldMultipleTemplateJob.getTemplateFile()).exists()) {
            try {
                new TemplateReader().readTemplate(templateList, new File(oldMultipleTemplateJob.getTemplateFile()));
            }
            catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }// continue without problems
        }
    }
    @Override
	public MultipleTemplateJob getSimpleCopy() {
    	// Passing false makes the copy carry the templates but no molecules. copySimpleSettingsTo
    	// then transfers the remaining basic settings.
    	MultipleTemplateJob copiedJob = new MultipleTemplateJob(this, false);
    	copySimpleSettingsTo(copiedJob);
        return copiedJob;
    }

    /**
     * Returns the int rename answer described at the field, not a boolean despite the name.
     */
    public int isRenameToAll() {
		return renameToAll;
	}

	public void setRenameToAll(int renameToAll) {
		this.renameToAll = renameToAll;
	}
	
    /**
     * Add a new molecule to the controllist.
     * The molecule will be filled in the control file of
     * each template.
     *
     * @param molecule The <code>TmoleXMolecule</code> to add.
     */
    public final void addMolecule(TmoleXMolecule molecule) {
        // Each molecule gets a new TemplateJob whose control data holds the molecule. Example:
        // with renameToAll 1, a name with forbidden characters opens the dialog. Pressing the
        // first button (0) cleans the name, and pressing the second (1) leaves nameOk false, so no
        // job is created and jobnumber stays the same.
        TemplateJob templateJob = new TemplateJob();
        String calculationName = molecule.getName();
        boolean nameOk = true;

        if (JHelper.hasForbiddenChars(calculationName)) {
            // check difference between possible dialog and set default:
            if (renameToAll < btnText.length) {
            	// The index of the chosen button is stored, so the answer governs the check just
            	// below and later calls as well.
            	renameToAll = CbOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(), TmoleXRessources.resBCbasics.getString("MESS_WARNING_SPACES") + " (" + calculationName + " )", TmoleXRessources.resBCbasics.getString("DT_WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, btnText , TmoleXRessources.resBCbasics.getString("BTN_NO"));
            }
            if (renameToAll != 0 && renameToAll != btnText.length) {
                // replacement not wanted:
            	nameOk = false;
            } else {
                calculationName = JHelper.replaceForbiddenChars(calculationName);
            }
        }

        if (nameOk) {
            // A clean name that already belongs to a job, or to an existing folder, is made unique
            // before it becomes the molecule's name and folder.
            if (hasCalculationWithSameName(calculationName)) {
                // rename with a number:
                calculationName = this.getNewNameWithNo(calculationName);
            }
            molecule.setName(calculationName);
            // The child's folder is the parent working directory plus the molecule name, as an
            // absolute path. Nothing is created on disk here.
            templateJob.setWorkingDirectoryPath(new File(getWorkingDirectory() + File.separator + molecule.getName()).getAbsolutePath());

            templateJob.getControlData().setMolecule(molecule);	// set the molecule
            templateJob.setParentJob(this);
            // The job is stored under the current jobnumber, which then increases. Nothing in this
            // class decreases it, so keys are not reused after deleteMolecule.
            getJobList().addJob(jobnumber, templateJob);
            jobnumber++;
        }
    }

    /**
     * Check if the JobList already has a Job with the same
     * Name.  Because the names are used to create a folder
     * for each Job, it has to be unique.
     * Also tests if such a directory already exists.
     *
     * @param name The name to check.
     * @return Returns <code>true</code> if the JobList
     * already has a job with this name.
     */
    public boolean hasCalculationWithSameName(String name) {
    	// A name counts as taken when the job list already has it, or when a directory of that
    	// name exists in this job's working directory. A plain file with that name does not count.
    	boolean retValue = getJobList().hasJobWithSameName(name);
    	// consider also File existence
    	if (retValue == false) {
    		if (new File(this.getWorkingDirectory().getAbsolutePath() + File.separator + name).exists() == true && new File(this.getWorkingDirectory().getAbsolutePath() + File.separator + name).isDirectory() == true) {
    			retValue = true;
    		}
    	}
		return retValue;
	}

    /**
     * If a molecule with the given name already exists, create a new name with an unique number.
     *
     * @param calculationName the calculation name
     * @return String name with number
     */
    public String getNewNameWithNo(String calculationName) {
        // Numbering starts at the current job count, and each try appends the suffix to the
        // original name instead of the previous try. Example: with 3 jobs and "water" taken, it
        // tries "water_3", then "water_4", until one is free. A name that is free from the start
        // comes back unchanged.
        String basicCalculationName = calculationName;
        int number = getJobList().size();
        while (hasCalculationWithSameName(calculationName)) {
            calculationName = basicCalculationName + "_" + number;
            number++;
        }
        return calculationName;
    }

    /**
     * Delete a molecule from the Controlist.
     *
     * @param job The Job to delete.
     */
    public void deleteMolecule(Job job) {
        // Removes the child by its job ID, not by its position. jobnumber is left as it is.
        getJobList().deleteJob(job.getJobID());
    }

    /**
     * Set the charge for all molecules.
     *
     * @param charge Charge to set.
     */
    public void setChargeForAllMolecules(float charge) {
        // Goes by position in the job list and sets the charge on the molecule held in each
        // child's control data.
        for (int i = 0; i < getJobList().size(); i++) {
            getMolecule(i).setCharge(charge);
        }
    }

    /**
     * Check the name to see if molecule
     * with given name already exists.
     *
     * @param newName Name to check.
     * @return Returns <code>true</code> if name doesn't
     * exist.
     */
    private boolean checkName(String newName) {
        // Compares names ignoring case and scans the whole list. Any match makes the result false,
        // and an empty list gives true.
        boolean ok = true;
        for (int i = 0; i < getJobList().size(); i++) {
            if (getJobList().getJob(i).getControlData().getMolecule().getName().equalsIgnoreCase(newName)) {
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Get the number of molecules.
     *
     * @return Returns the number of molecules.
     */
    public int countMolecules() {
        // Each child job holds one molecule, so the job count is the molecule count.
        return getJobList().size();
    }

    /**
     * Get the molecule with the given ID.
     *
     * @param i ID of the molecule.
     * @return Returns the <code>TmoleXMolecule</code>
     * with the given id.
     */
    public TmoleXMolecule getMolecule(int i) {
        // The argument is a position in the job list, as used by the loops in this class. The
        // result is null when that job has no control data.
        if (getJobList().getJob(i).getControlData() != null) {
            return getJobList().getJob(i).getControlData().getMolecule();
        }
        else return null;
    }

    /**
     * Get the molecule ID belonging to a Job.
     *
     * @param i The ID of the Job.
     * @return ID of the Molecule.
     */
    public int getIDForMolecule(int i) {
        // Takes a position and returns the job ID that addMolecule used as the key for that job.
        return getJobList().getJob(i).getJobID();
    }

    /**
     * Get the templateList.
     *
     * @return Returns the <code>TemplateList</code>.
     */
    public TemplateList getTemplateList() {
        return templateList;
    }

    /**
     * Set the templatelist.
     *
     * @param templateList A <code>TemplateList</code>.
     */
    public void setTemplateList(TemplateList templateList) {
        this.templateList = templateList;
    }

    /**
     * Get the path of the template,
     * if there is one.
     *
     * @return The template as <code>String</code>. If
     * there is no file, this is <code>null</code>.
     */
    public String getTemplateFile() {
        return templateFile;
    }

    /**
     * Get the name of the template,
     * if there is one.
     *
     * @return The name as <code>String</code>. If
     * there is no template, this is <code>null</code>.
     */
    public String getTemplateFileName() {
        if (templateFile != null) {
            // Only the last element of the stored path is returned.
            return new File(templateFile).getName();
        } else {
            return null;
        }
    }

    /**
     * Register the template file and load the templateList from it.
     *
     * @param templateFile The file.
     */
    public void setTemplateFile(String templateFile) {
        // Uses full loading mode, so the template list is read from the file when no list exists
        // yet.
        setTemplateFile(templateFile, false);
    }

    /**
     * Register the template file and load the templateList from it.
     *
     * @param templateFile The file.
     * @param onlyFilePath true if the templateList should be ignored
     */
    public void setTemplateFile(String templateFile, boolean onlyFilePath) {
        // Loading happens only when no list exists yet and the file exists. Path-only mode records
        // the path without touching the list. A null path, or a list that already exists in
        // loading mode, changes nothing.
        if (!onlyFilePath && (templateList == null && templateFile != null && new File(templateFile).exists())) {
            templateList = new TemplateList();
            try {
                new TemplateReader().readTemplate(templateList, new File(templateFile));
                // The path is stored only after a successful read. On failure the new, possibly
                // partly filled list stays in place, and the previous path is kept.
                this.templateFile = templateFile;
            }
            catch (Exception ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            }// continue without problems
        } else if (onlyFilePath && (templateFile != null && new File(templateFile).exists())) {
            this.templateFile = templateFile;
        }
    }

    /**
     * Method to return
     * the Mopac Infos as a <code>String</code>
     * on the next Mopac Dialog.
     *
     * @return The infos as <code>String</code>, or
     * an empty String if there are no MopacJobs.
     */
    public String getMopacJobInfos() {
        // Gives one line per MopacTemplate in list order, each followed by the platform line
        // separator. The result is empty when there is no list or no MopacTemplate.
        StringBuilder infos = new StringBuilder();
        if (getTemplateList() != null && getTemplateList().getCountMopacTemplates() > 0) {
            for (int i = 0; i < getTemplateList().size(); i++) {
                if (getTemplateList().get(i) instanceof MopacTemplate) {
                    infos.append(((MopacTemplate) getTemplateList().get(i)).getMopacJobInfos()).append(System.getProperty("line.separator"));
                }
            }
        }
        return infos.toString();
    }

    /**
     * Method to save the Job and the Settings.
     * It will write the control-file in the corrent directory and then start the Mopacs.
     */
    @Override
    public boolean saveDirectly() throws Exception {
        // set the new job id to 0
        actJobId = 0;
        // false even if occures once
        boolean allok = true;
        // Collects one message for each molecule where applying a Template failed. It is shown
        // once all templates have been processed.
        StringBuilder errorBuilder = new StringBuilder();
        // list of all TemplateJobs (there should be no duplicates)
        ArrayList<TemplateJob> actJobs = new ArrayList<TemplateJob>();
        File workDir;

        // Template entries give each molecule a sub-job and its settings. MopacTemplate entries
        // start MopacJob runs. Example with entries [Mopac, T1, T2]: T1 is at i=1 and uses sub-job
        // 0, and T2 is at i=2 and uses sub-job 1.
        for (int i = 0; i < getTemplateList().size(); i++) {
            if (getTemplateList().get(i) instanceof Template) {
                for (int j = 0; j < getJobList().size(); j++) {
                    // set the parent job:
                    ((TemplateJob) getJobList().getJob(j)).setParentJob(this);
                    try {
                        // A molecule whose TemplateJob already has sub-jobs reuses its first one
                        // for the first Template entry. That entry is at position 0, or at
                        // position 1 after exactly one MopacTemplate. The false flag passed to
                        // setJobSettings marks this reuse.
                        if ((i == 0 && ((TemplateJob) getJobList().getJob(j)).getJobList().size() != 0) || (i == 1 && getTemplateList().getCountMopacTemplates() == 1 && ((TemplateJob) getJobList().getJob(j)).getJobList().size() != 0)) {
                            /**
                             * Falls bereits ein Job existiert, wird der erste Job weiterverwendet.
                             */
                            Job actJob = ((TemplateJob) getJobList().getJob(j)).getJobList().getJob(0);
                            // The reused sub-job keeps its own folder, and its control file is
                            // addressed there.
                            workDir = actJob.getWorkingDirectory();
                            File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                            ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, 0, file, false);
                        } else {
                            /**
                             * Hier wird für Templates, die Jobdaten enthalten, ein neuer Job angelegt,
                             * und versucht neue Daten aus dem Template zu extrahieren
                             */
                            if (getTemplateList().size() == 1 || (getTemplateList().size() == 2 && getTemplateList().getCountMopacTemplates() == 1)) {
                                // With a single Template entry, alone or after one MopacTemplate,
                                // the sub-job runs directly in the molecule's folder. With more
                                // entries, each gets its own "job_" subfolder, numbered through
                                // decimalFormat from actJobId.
                                workDir = getJobList().getJob(j).getWorkingDirectory();
                            } else {
                                workDir = new File(getJobList().getJob(j).getWorkingDirectoryPath() + File.separator + "job_" + decimalFormat.format(actJobId));
                                workDir.mkdir();
                            }
                            // A new permanent sub-job is created in that folder under the
                            // molecule's TemplateJob and keyed by actJobId. The object that addJob
                            // returns is the one configured from here on.
                            Job actJob = new Job(workDir);
                            actJob.setIsTemporarily(false);
                            actJob.setParentJob((TemplateJob)getJobList().getJob(j));
                            actJob = (Job)(((MultipleJob)getJobList().getJob(j)).getJobList().addJob(actJobId, actJob));
                            // The starting control data is read from the file named "control" in
                            // the molecule's folder. The settings file written for the sub-job
                            // uses getControlFileName() in the sub-job's folder.
                            actJob.controldata.readControl(new File(((MultipleJob) getJobList().getJob(j)).getWorkingDirectory() + File.separator + "control"));
                            File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                            actJob.setProjectTitle(getProjectTitle());
                            // When MopacTemplates exist, the Template index is shifted down by
                            // their count so that it points at the matching sub-job.
                            if (getTemplateList().getCountMopacTemplates() > 0) {
                                ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, i - getTemplateList().getCountMopacTemplates(), file, true);
                            } else {
                                ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, i, file, true);
                            }
                        }
                    }
                    catch (Exception e) {
                        // A failure affects only this molecule. It is logged, added to the message
                        // with the TemplateJob's text form, and the loop goes on with the next
                        // molecule.
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage());
                        errorBuilder.append(TmoleX.resBTmoleX.getString("MESS_PROBLEMS_WHILE_USING_TEMPLATE_IN_JOB")).append((TemplateJob) getJobList().getJob(j)).append("\n").append(e.getMessage()).append("\n");
                    }
                    // now check if the TemplateJob is startable.
                    if (!((TemplateJob) getJobList().getJob(j)).getJobList().getJob(i - getTemplateList().getCountMopacTemplates()).checkMos()) {
                        ((TemplateJob) getJobList().getJob(j)).setStartable(false);
                    } else if (!actJobs.contains((TemplateJob) getJobList().getJob(j))) {
                        // add to actJobs list of needed values
                        actJobs.add((TemplateJob) getJobList().getJob(j));
                    }
                }
                // actJobId counts Template entries, not molecules, so every molecule uses the same
                // "job_" number for the same template. MopacTemplate entries do not advance it.
                actJobId++;
            } else if (getTemplateList().get(i) instanceof MopacTemplate) {
                allok = false;
                // MopacJobs start for at most as many molecules as there are processors. Example:
                // 4 processors and 10 molecules start 4 now, and the other 6 are started one per
                // finished event in synchronizedfileChanged.
                for (int j = 0; j < ProcessHandler.getAvailableProcessors(); j++) {
                    if (j < getJobList().size()) {
                        MopacJob mopacJob;
                        MopacTemplate mTemplate = (MopacTemplate) getTemplateList().get(i);
                        // An active "uhf" field in the molecule's control data forces the
                        // unrestricted flag to true. Otherwise the template's own setting is used.
                        if (getJobList().getJob(j).getControlData().getControlField("uhf").isActive()) {
                            // A NaN charge in the template means "use the molecule's own charge".
                            // Any other value overrides it for this run.
                            if (Float.isNaN(mTemplate.getCharge())) {
                                mopacJob = new MopacJob(mTemplate.getMethod(), getJobList().getJob(j).getControlData().getMolecule().getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), true, getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                            } else {
                                mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), true, getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                            }
                        } else {
                            if (Float.isNaN(mTemplate.getCharge())) {
                                mopacJob = new MopacJob(mTemplate.getMethod(), getJobList().getJob(j).getControlData().getMolecule().getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(), getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                            } else {
                                mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(), getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                            }
                        }
                        // The run starts at once with this job passed along. The MopacJob is then
                        // recorded on the molecule's TemplateJob, whose list length later tells
                        // which MopacTemplate comes next.
                        mopacJob.startCalculation(this, TmoleXRessources.getMopacPath());
                        ((TemplateJob) getJobList().getJob(j)).getMopacJobs().add(mopacJob);
                    }
                }
            }
        }
        // error handling:
        if (errorBuilder.toString().length() > 2 && errorBuilder.toString().length() < 300) {
            // The message is shown in a plain warning box when it is 3 to 299 characters long, and
            // in BigErrorDialog from 300 characters up. Shorter text shows nothing.
            JOptionPane.showMessageDialog(null, errorBuilder.toString(), CbConfiguration.resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
        } else if (errorBuilder.toString().length() > 299) {
            new BigErrorDialog(errorBuilder);
        }
        // actJobId is reset so that the next save numbers the job folders from 0 again.
        actJobId = 0;
        // The start file lists only the TemplateJobs that passed checkMos, and the job list file
        // is written afterwards. The method returns true even when errors were reported.
        saveStartJobFile(actJobs);
        saveJobListFile();
        return true;
    }

    /**
     * Some Events can be reinstanced here.
     *
     * @param je The <code>CbProjectEvent</code>.
     */
    @Override
    public synchronized void projectChanged(CbProjectEvent je) {
        /**
         * Hier wird ein Event für Lösche vorheriger Job umgewandelt.
         * Tritt auf,
         * wenn bei einem Commit im MolPanel nur noch die molecule in
         * der jobList steht, der Rest gelöscht.
         */
        if (je.getType() == CbProjectEvent.JOB_FINISHED || je.getType() == CbProjectEvent.JOB_KILLED) {
            // Finished and killed events are handled by the parent class.
            super.projectChanged(je);
        }
        else if (je.getType() == CbProjectEvent.JOBS_CLEAR || je.getType() == CbProjectEvent.DELETE_JOB) {
            // When the clear or delete leaves fewer than two molecules, the template list is
            // dropped. The event is forwarded, and a JOB_START event from this job follows to
            // reset COSMO settings.
            if (getJobList().size() < 2) {
                setTemplateFile(null);
                setTemplateList(null);
                fireProjectEvent(je.getSource(), je.getType());
                // add this event, because if a moule is deleted out of an already existing calculation, it can have cosmo settings
                // remove cosmo settings if the last molecule is removed:
                fireProjectEvent(this, CbProjectEvent.JOB_START);
            } else {
                // normal behaviour:
                fireProjectEvent(je.getSource(), je.getType());
            }
        }
        else {
            // Any other event type is forwarded unchanged to the listeners.
            fireProjectEvent(je.getSource(), je.getType());
        }
    }


    @Override
    public void fileChanged(OutEvent oe) {
        // Routes the event to the synchronized method, so MopacJob events and projectChanged are
        // handled one at a time on this instance.
        synchronizedfileChanged(oe);
    }
    
    public synchronized void synchronizedfileChanged(OutEvent oe) {
        // Acts only on finished MopacJobs, and only until every molecule's MopacJob runs are
        // complete.
        if (oe.getType() == OutEvent.MOPAC_FINISHED && !mopacReady) {
            boolean allReady = true;
            /**
             * Sobald alle Daten von Mopac vorhanden sind, werden sie in den jeweiligen
             * control einer Turbomoleberechnung geschrieben.
             */
            int countMopacJobs = 0;
            // precheck if newly added Templates exist, then do something else:
            for (int i = 0; i < getTemplateList().size(); i++) {
                if (getTemplateList().get(i) instanceof MopacTemplate) {
                    countMopacJobs++;
                }
            }
            MopacJob mopacJob = null;
            // start next mopacjobs / start final part:
            for (int i = 0; i < getJobList().size(); i++) {
                // A molecule that has fewer MopacJobs than there are MopacTemplates gets the next
                // one. The count of its MopacJobs is used as the template index, which works
                // because MopacTemplates lead the list. Example: with 2 MopacTemplates and 1
                // MopacJob done, template 1 is used.
                if (((TemplateJob)getJobList().getJob(i)).getMopacJobs().size() < countMopacJobs) {
                    // mopac calculation missing on this Job
                    allReady = false;

                    MopacTemplate mTemplate = (MopacTemplate) getTemplateList().get(((TemplateJob)getJobList().getJob(i)).getMopacJobs().size());
                    try {
                        if (Float.isNaN(mTemplate.getCharge())) {
                            // The uhf flag is true when either the molecule's control field or the
                            // template asks for it. The charge rule matches saveDirectly.
                            mopacJob = new MopacJob(mTemplate.getMethod(), getJobList().getJob(i).getControlData().getMolecule().getCharge(), getJobList().getJob(i).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(i).getControlData().getMolecule(), mTemplate.isTransitionState(), getJobList().getJob(i).getControlData().getControlField("uhf").isActive() || mTemplate.isUhf(), getJobList().getJob(i).getWorkingDirectory().getParent(), false);
                        } else {
                            mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), getJobList().getJob(i).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(i).getControlData().getMolecule(), mTemplate.isTransitionState(), getJobList().getJob(i).getControlData().getControlField("uhf").isActive() || mTemplate.isUhf(), getJobList().getJob(i).getWorkingDirectory().getParent(), false);
                        }
                        mopacJob.startCalculation(this, TmoleXRessources.getMopacPath());
                        ((TemplateJob)getJobList().getJob(i)).getMopacJobs().add(mopacJob);
                        // Only one new MopacJob is started per event. The scan stops here with
                        // allReady still false, and the next finished event continues it.
                        break;// leave here, otherwise too many Mopacjobs can be started with a delay.
                    }
                    catch (Exception e) {
                        // A failed start marks this molecule's TemplateJob as failed and not
                        // startable, and the scan then moves on to the next molecule.
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        ((TemplateJob)getJobList().getJob(i)).setRunError(true);
                        ((TemplateJob)getJobList().getJob(i)).setStartable(false);
                    }
                }// end if
                // normal process:
                for (int j =0; j<((TemplateJob)getJobList().getJob(i)).getMopacJobs().size(); j++) {
                    // A failed MopacJob fails the molecule only when its first sub-job exists and
                    // is not a geometry job. Runs that are not ready yet keep allReady false.
                    if (((TemplateJob)getJobList().getJob(i)).getMopacJobs().get(j).isRunError()) {
                        //(if there is a geometry-job, there may be the case, if there is a retry in MOPAC. In this case, there are two MopacJobs and the first can FAIL, but this is okay
                       // if there is no geo-job and there are more molecules, the Run has failed)
                        if (((TemplateJob)getJobList().getJob(i)).getJobList().size() > 0 && !((TemplateJob)getJobList().getJob(i)).getJobList().getJob(0).getJobType().isGeo() && ((TemplateJob)getJobList().getJob(i)).getMopacJobs().get(j).isRunError()) {
                            ((TemplateJob)getJobList().getJob(i)).setRunError(true);
                            ((TemplateJob)getJobList().getJob(i)).setStartable(false);
                        }
                        
                    } else if (!((TemplateJob)getJobList().getJob(i)).getMopacJobs().get(j).isReady()) {
                        allReady = false;
                    }
                }
            }
            if (allReady) {
                // Set before the coordinates are written, so later events cannot run the final
                // step a second time.
                mopacReady = true;
            }
            // start the real calculation if it is allowed:
            StringBuilder errorMessage = new StringBuilder();

            if (allReady) {
                for (int i = 0; i < getJobList().size(); i++) {
                    // Only the molecule's last MopacJob is used. If that run failed, the molecule
                    // is skipped here.
                    if (!((TemplateJob)getJobList().getJob(i)).getMopacJobs().get(((TemplateJob)getJobList().getJob(i)).getMopacJobs().size() - 1).isRunError()) {
                        try {
                            // Coordinates are written only when the template file defines jobs and
                            // this molecule's TemplateJob has at least one sub-job.
                            if (getTemplateList().getCountJobTemplates() != 0) {
                                // there are jobs in the template file
                                if ((TemplateJob) getJobList().getJob(i) != null && ((TemplateJob) getJobList().getJob(i)).getJobList().size() != 0 ) {
                                    // A coordinate string longer than 2 characters counts as a
                                    // result. It replaces the coordinates of the first sub-job,
                                    // which are then written to that sub-job's control file. A
                                    // shorter string marks the molecule as failed instead.
                                    if (((TemplateJob)getJobList().getJob(i)).getMopacJobs().get(((TemplateJob)getJobList().getJob(i)).getMopacJobs().size() - 1).getCoordString().length() > 2) {
                                        ((TemplateJob)getJobList().getJob(i)).getSingleJob(0).getControlData().setCoords(((TemplateJob)getJobList().getJob(i)).getMopacJobs().get(((TemplateJob)getJobList().getJob(i)).getMopacJobs().size() - 1).getCoordString());
                                        ControlWriter writer = new ControlWriter(((TemplateJob)getJobList().getJob(i)).getSingleJob(0).getControlData());
                                        writer.setFile(new File(((TemplateJob)getJobList().getJob(i)).getSingleJob(0).getWorkingDirectoryPath() + File.separator + TmoleXRessources.getControlFileName()));
                                        // This global warning switch is turned off before the
                                        // write, and nothing in this method turns it back on.
                                        TmoleXRessources.setWarnBeforeSave(false);
                                        writer.writeCoord();
                                    } else {
                                        errorMessage.append(TmoleX.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_X")).append((TemplateJob)getJobList().getJob(i)).append("\n");
                                        ((TemplateJob)getJobList().getJob(i)).setRunError(true);
                                        ((TemplateJob)getJobList().getJob(i)).setStartable(false);
                                    }
                                }// end if
                            }
                        }//end try
                        catch (Exception e) {
                            // Any exception while writing marks only this molecule as failed and
                            // not startable. The loop continues with the other molecules.
                            errorMessage.append(TmoleX.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_X")).append((TemplateJob)getJobList().getJob(i)).append("\n").append(e.getMessage()).append("\n");
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                            ((TemplateJob)getJobList().getJob(i)).setRunError(true);
                            ((TemplateJob)getJobList().getJob(i)).setStartable(false);
                        }//end catch
                    }// end if runError
                }// end for

                if (errorMessage.toString().length() > 2) {
                    // When any molecule failed, a closing line is added saying those jobs will not
                    // be started.
                    errorMessage.append("\n").append(TmoleX.resBTmoleX.getString("MESS_JOBS_WHERE_MOPAC_FAILED_WONT_BE_STARTED_EXTERNALLY"));
                }
                // show errors, if there are some:
                if (errorMessage.toString().trim().length() > 2 && errorMessage.toString().trim().length() < 300) {
                    // The limits match saveDirectly, except that the small-dialog test uses the
                    // trimmed text.
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), errorMessage.toString(), CbConfiguration.resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);                    
                } else if (errorMessage.toString().length() > 299) {
                    new BigErrorDialog(errorMessage);
                }
            }// end if mopac is allReady
        }// endIf
    }

	/**
	 * Export the COSMO files, energy files and geometries of the selected jobs
	 * for the given template and job number.
	 */
	public void exportResults(File exportDirectory, int templateNo, int jobNo, int[] indices, String extension, boolean writeCosmo, boolean writeEnergy, boolean writeGeometry) throws IOException {
	       // Exports only when templateNo points at a Template entry. Otherwise nothing is written
	       // and no exception is thrown. indices are positions in the job list, and jobNo picks
	       // the sub-job inside each TemplateJob.
	       StringBuilder errorMessage = new StringBuilder();
	        if (getTemplateList().get(templateNo) instanceof Template) {
	        	 // The COSMO file name comes from the "cosmo_out" control field of the sub-job or
	        	 // plain job. A missing file is skipped without a message.
	        	 if (writeCosmo) {
	                 for (int j=0;j<indices.length;j++) {
	                     File cosmoFile;
	                     if (getJobList().getJob(indices[j]) instanceof TemplateJob) {
	                    	 // Get the cosmo File Of a Job of a TemplateJob
	                    	 cosmoFile = new File(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getAbsolutePath()  + File.separator + ((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getControlData().getControlField("cosmo_out").getFileName());
	                     } else {
	                    	 cosmoFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath()  + File.separator + getJobList().getJob(indices[j]).getControlData().getControlField("cosmo_out").getFileName());
	                     }
	                     if (cosmoFile.exists() && cosmoFile.isFile()) {
	                         try {
	                             if (getJobList().getJob(indices[j]) instanceof TemplateJob) {
	                                 // The exported name is the molecule folder name plus
	                                 // everything from the first dot of the COSMO file name.
	                                 // Example: folder "water" and file "out.cosmo" give
	                                 // "water.cosmo".
	                                 JHelper.copyFile(cosmoFile, new File(exportDirectory + File.separator + ((TemplateJob)getJobList().getJob(indices[j])).getWorkingDirectory().getName() + cosmoFile.getName().substring(cosmoFile.getName().indexOf("."))));
	                             } else {
	                                 JHelper.copyFile(cosmoFile, new File(exportDirectory + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + cosmoFile.getName().substring(cosmoFile.getName().indexOf("."))));
	                             }
	                         } catch (IOException ioe) {
	                             errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CANNOT_COPY_COSMO_FILE")).append(" ").append(cosmoFile.getAbsolutePath()).append("\n").append(ioe.getMessage()).append("\n");
	                         }
	                     }
	                 }
	             }
	             if (writeEnergy) {
	                 for (int j=0;j<indices.length;j++) {
	                     // Lookup order inside the sub-job's folder: folder name plus EXT_ENERGY,
	                     // then the "title" field content plus EXT_ENERGY, then
	                     // "gasphaseGeo.energy". The starting value is always replaced by one of
	                     // the branches.
	                     File energyFile = new File(getWorkingDirectory() + File.separator + "gasphaseGeo.energy");
	                     if (getJobList().getJob(indices[j]) instanceof TemplateJob) {
	                    	 energyFile = new File(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getAbsolutePath() + File.separator + ((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	                    	 if (!energyFile.exists()) {
	                    		 energyFile = new File(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getAbsolutePath() + File.separator + ((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getControlData().getControlField("title").getContent() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	                    		 if (!energyFile.exists()) {
	                        		 energyFile = new File(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getAbsolutePath() + File.separator + "gasphaseGeo.energy");
	                        	 }// end if
	                    	 }
	                     } else {
	                         energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	                    	 if (!energyFile.exists()) {
	                    		 energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + getJobList().getJob(indices[j]).getControlData().getControlField("title").getContent() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	                    		 if (!energyFile.exists()) {
	                            	 energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + "gasphaseGeo.energy");
	                            }// end if
	                    	 }
	                     }
	                     if (energyFile.exists() && energyFile.isFile()) {
	                         try {
	                             // The copy is named after the molecule's folder, not the
	                             // sub-job's folder, so every template's energy file for a
	                             // molecule gets the same target name.
	                             JHelper.copyFile(energyFile, new File(exportDirectory + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_ENERGY")));
	                         } catch (IOException ioe) {
	                             errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CANNOT_COPY_ENERGY_FILE")).append(" ").append(energyFile.getAbsolutePath()).append("\n").append(ioe.getMessage()).append("\n");
	                         }
	                     }
	                 }
	             }
	             // Geometries are written to files named after the molecule folder plus the given
	             // extension. Unlike the COSMO and energy steps, no exception is caught here, so
	             // any exception from the writer ends the method at once.
	             if (writeGeometry) {
	                 Writer writer;
	                 for (int j=0;j<indices.length;j++) {
	                     File geometryFile = new File(exportDirectory + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + extension);
	                     writer = WriterFactory.getWriterFor(geometryFile, BasicMolecule.class);
	                     if (getJobList().getJob(indices[j]) instanceof TemplateJob) {
	                    	 writer.write(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getControlData().getMolecule(), null);
	                     } else {
	                    	 writer.write(getJobList().getJob(indices[j]).getControlData().getMolecule(), null);
	                     }
	                 }
	             }
	         }// end if
	        // Copy failures are collected and raised together as one IOException only after all
	        // selected molecules have been tried.
	        if (errorMessage.toString().length() > 1) {
	            throw new IOException(errorMessage.toString());
	        }

	}

	/**
	 * Like exportResults, but for every sub-job. exportDirectories[jobNo] receives the files of
	 * sub-job jobNo, so the array needs one folder per sub-job, or only [0] when the jobs are not
	 * TemplateJobs.
	 */
	public void exportAllResults(File[] exportDirectories, int[] indices, String extension, boolean writeCosmo, boolean writeEnergy, boolean writeGeometry) throws IOException {
	       StringBuilder errorMessage = new StringBuilder();
	       // Nothing inside depends on templateNo, so each Template entry repeats the same exports
	       // into the same targets.
	       for (int templateNo = 0; templateNo < getTemplateList().size(); templateNo++) {
	        if (getTemplateList().get(templateNo) instanceof Template) {
	        	// The type of the first selected job decides which path runs for all selected
	        	// jobs. The sub-job count is also taken from that first job.
	        	if (getJobList().getJob(indices[0]) instanceof TemplateJob) {
	        		for (int jobNo = 0; jobNo < ((TemplateJob)getJobList().getJob(indices[0])).getJobList().size(); jobNo++) {	
	        		
	        			 if (writeCosmo) {
	        				 for (int j=0; j<indices.length; j++) {
	        					 File cosmoFile;
	        					 if (getJobList().getJob(indices[j]) instanceof TemplateJob) {
	        						 // Get the cosmo File Of a specific Job of a TemplateJob
	        						 cosmoFile = new File(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getAbsolutePath()  + File.separator + ((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getControlData().getControlField("cosmo_out").getFileName());
	        					 } else {
	        						 cosmoFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath()  + File.separator + getJobList().getJob(indices[j]).getControlData().getControlField("cosmo_out").getFileName());
	        					 }
	        					 if (cosmoFile.exists() && cosmoFile.isFile()) {
	        						 try {
	        							 // The target name uses the molecule's TemplateJob folder,
	        							 // and the extension comes from the first dot of the COSMO
	        							 // file name, as in exportResults.
	        							 JHelper.copyFile(cosmoFile, new File(exportDirectories[jobNo] + File.separator + ((TemplateJob)getJobList().getJob(indices[j])).getWorkingDirectory().getName() + cosmoFile.getName().substring(cosmoFile.getName().indexOf("."))));
	        						 } catch (IOException ioe) {
	        							 errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CANNOT_COPY_COSMO_FILE")).append(" ").append(cosmoFile.getAbsolutePath()).append("\n").append(ioe.getMessage()).append("\n");
	        						 }
	        					 }
	        				 }
	        			 }
	        			 if (writeEnergy) {
	        				 for (int j=0; j<indices.length; j++) {
	        					 // The same three-step energy file lookup as in exportResults,
	        					 // done per sub-job.
	        					 File energyFile = new File(getWorkingDirectory() + File.separator + "gasphaseGeo.energy");
	        					 if (getJobList().getJob(indices[j]) instanceof TemplateJob) {
	        						 energyFile = new File(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getAbsolutePath() + File.separator + ((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	        						 if (!energyFile.exists()) {
	        							 energyFile = new File(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getAbsolutePath() + File.separator + ((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getControlData().getControlField("title").getContent() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	        							 if (!energyFile.exists()) {
	        								 energyFile = new File(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getWorkingDirectory().getAbsolutePath() + File.separator + "gasphaseGeo.energy");
	        							 }// end if
	        						 }
	        					 } else {
	        						 energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	        						 if (!energyFile.exists()) {
	        							 energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + getJobList().getJob(indices[j]).getControlData().getControlField("title").getContent() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	        							 if (!energyFile.exists()) {
	        								 energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + "gasphaseGeo.energy");
	        							 }// end if
	        						 }
	        					 }
	        					 if (energyFile.exists() && energyFile.isFile()) {
	        						 try {
	        							 // Each sub-job's energy file goes to its own export
	        							 // folder, under the molecule folder name.
	        							 JHelper.copyFile(energyFile, new File(exportDirectories[jobNo] + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_ENERGY")));
	        						 } catch (IOException ioe) {
	        							 errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CANNOT_COPY_ENERGY_FILE")).append(" ").append(energyFile.getAbsolutePath()).append("\n").append(ioe.getMessage()).append("\n");
	        						 }
	        					 }
	        				 }
	        			 }
	        			 if (writeGeometry) {
	        				 Writer writer;
	        				 for (int j=0; j<indices.length; j++) {
	        					 File geometryFile = new File(exportDirectories[jobNo] + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + extension);
	        					 try {
	        						 // Here writer exceptions are caught, so one failed geometry
	        						 // does not stop the others.
	        						 writer = WriterFactory.getWriterFor(geometryFile, BasicMolecule.class);
	        						 if (getJobList().getJob(indices[j]) instanceof TemplateJob) {
	        							 writer.write(((TemplateJob)getJobList().getJob(indices[j])).getJobList().getJob(jobNo).getControlData().getMolecule(), null);
	        						 } else {
	        							 writer.write(getJobList().getJob(indices[j]).getControlData().getMolecule(), null);
	        						 }
	        					 } catch (IOException ioe) {
	        						 errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CANNOT_COPY_ENERGY_FILE")).append(" ").append(geometryFile.getAbsolutePath()).append("\n").append(ioe.getMessage()).append("\n");
	        					 }
	        				 }
	        			 }
	        		}// end for
	        		
	        	} else {// normal case, templates jobs are no MultiTemplateos
	        		
	        		// Plain jobs have no sub-jobs, so each selected molecule is exported once into
	        		// the first export folder.
	        		for (int j=0; j<indices.length; j++) {
	        			if (writeCosmo) {
	        				File cosmoFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath()  + File.separator + getJobList().getJob(indices[j]).getControlData().getControlField("cosmo_out").getFileName());
	        				if (cosmoFile.exists() && cosmoFile.isFile()) {
	        					try {
	        						JHelper.copyFile(cosmoFile, new File(exportDirectories[0] + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + cosmoFile.getName().substring(cosmoFile.getName().indexOf("."))));
	        					} catch (IOException ioe) {
	        						errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CANNOT_COPY_COSMO_FILE")).append(" ").append(cosmoFile.getAbsolutePath()).append("\n").append(ioe.getMessage()).append("\n");
	        					}
	        				}
	        			}
	        			if (writeEnergy) {
	        				// The same lookup order, done in the molecule's own working folder.
	        				File energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	        				if (!energyFile.exists()) {
	        					energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + getJobList().getJob(indices[j]).getControlData().getControlField("title").getContent() + CbConfiguration.resBCbasics.getString("EXT_ENERGY"));
	        					if (!energyFile.exists()) {
	        						energyFile = new File(getJobList().getJob(indices[j]).getWorkingDirectory().getAbsolutePath() + File.separator + "gasphaseGeo.energy");
	        					}// end if
	        				}
	        				if (energyFile.exists() && energyFile.isFile()) {
	        					try {
	        						JHelper.copyFile(energyFile, new File(exportDirectories[0] + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_ENERGY")));
	        					} catch (IOException ioe) {
	        						errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CANNOT_COPY_ENERGY_FILE")).append(" ").append(energyFile.getAbsolutePath()).append("\n").append(ioe.getMessage()).append("\n");
	        					}
	        				}
	        			}
	        			if (writeGeometry) {
	        				Writer writer;
	        				// The geometry comes straight from the molecule in the job's control
	        				// data.
	        				File geometryFile = new File(exportDirectories[0] + File.separator + getJobList().getJob(indices[j]).getWorkingDirectory().getName() + extension);
	        				try {
	        					writer = WriterFactory.getWriterFor(geometryFile, BasicMolecule.class);
	        					writer.write(getJobList().getJob(indices[j]).getControlData().getMolecule(), null);
	        				} catch (IOException ioe) {
	        					errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CANNOT_COPY_ENERGY_FILE")).append(" ").append(geometryFile.getAbsolutePath()).append("\n").append(ioe.getMessage()).append("\n");
	        				}
	        			}
	        		}// end for
	        		
	        		
	        	}
	        }// end if
	        // This check sits inside the template loop, so errors collected under the first
	        // Template entry are thrown before later entries run.
	        if (errorMessage.toString().length() > 1) {
	            throw new IOException(errorMessage.toString());
	        }
	       }// end for, every Template (i could also do this one time for every TemplateJob only)
	}
}
