/*
 * Exports result files of the active job to a location the user chooses, in one of five modes
 * fixed at construction. The single-file modes find a COSMO (or CCF) or energy file by extension
 * in the job's working directory, cache its path, and copy it through a save dialog. The results
 * modes pass a destination directory, a row selection, a structure format and three file-kind
 * choices to the active MultipleTemplateJob. As a registered project listener, the action
 * re-evaluates its enablement from the job's type, the files found and the job's status. The last
 * used directory is read from and written back to TmoleXRessources, so dialogs reopen there.
 */
package de.zenrinia.tmolex.actions.results;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.menus.results.multiple.MultipleResultsTable;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultiTemplateJob;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportCosmoEnergyFileAction extends BasicAction implements CbProjectListener {

	/**
	 * Export kinds passed as KindOfExport; the constructor picks the button label from it, and
	 * actionPerformed and projectChanged branch on it.
	 */
	public static int EXPORT_COSMO = 0;
	public static int EXPORT_ENERGY = 1;
	public static int EXPORT_COSMO_ENERGY = 2;
	public static int EXPORT_MULTIPLE_RESULTS = 3;
	public static int EXPORT_SINGLE_MULTIPLE_RESULTS = 4;
	
	private int kindOfExport;
	private JComponent parentComponent;
	/**
	 * Paths found by searching the active job's working directory; they are an empty string when
	 * nothing matched and null before the first search.
	 */
	private String cosmoPath;
	private String energyPath;
	private MultipleResultsTable multipleResultstable;
	private CbCheckBox cbCosmoFile;
	private CbCheckBox cbEnergyFile;
	private CbCheckBox cbGeometryFile;
	/**
	 * Built lazily on the first results export and then reused, together with its three checkbox
	 * accessories.
	 */
	private JFileChooser tmolexFileChooser;
	private boolean allMolecules; 
	
	/**
	 * Pads directory indices to four digits, so index 3 becomes job_0003.
	 */
	protected final static DecimalFormat decimalFormat = new DecimalFormat("0000");
	
	public ExportCosmoEnergyFileAction(ProjectList projectList, int KindOfExport, JComponent parentComponent, boolean allMolecules) {
		this(projectList, KindOfExport, parentComponent, null, allMolecules);
	}
	
	public ExportCosmoEnergyFileAction(ProjectList projectList, int KindOfExport, JComponent parentComponent, MultipleResultsTable multipleResultstable) {
		this(projectList, KindOfExport, parentComponent, multipleResultstable, true);
	}
	
	public ExportCosmoEnergyFileAction(ProjectList projectList, int KindOfExport, JComponent parentComponent, MultipleResultsTable multipleResultstable, boolean allMolecules) {
		this(projectList, KindOfExport, parentComponent, multipleResultstable, allMolecules, null);
	}
	
	/**
	 * All other constructors end here; a null table means there is no row selection, and the
	 * results export then takes every molecule.
	 */
	public ExportCosmoEnergyFileAction(ProjectList projectList, int KindOfExport, JComponent parentComponent, MultipleResultsTable multipleResultstable, boolean allMolecules, String title) {
		super(projectList);
		this.parentComponent = parentComponent;
		kindOfExport = KindOfExport;
		// Registers itself, so enablement follows project events from construction on.
		projectList.addProjectListener(this);
		this.multipleResultstable = multipleResultstable;
		this.allMolecules = allMolecules;
		// A blank or null title falls back to a localised label for the kind; an unknown kind
		// leaves NAME unset.
		if ((title == null) || (title.trim().isEmpty())) {
			if (kindOfExport == EXPORT_COSMO) {
				putValue(NAME, resBTmoleX.getString("BTN_EXPORT_COSMO"));
			} else if (kindOfExport == EXPORT_ENERGY) {
				putValue(NAME, resBTmoleX.getString("BTN_EXPORT_ENERGY"));
			} else if (kindOfExport == EXPORT_COSMO_ENERGY) {
				putValue(NAME, resBTmoleX.getString("BTN_EXPORT_COSMO_ENERGY"));
			} else if (kindOfExport == EXPORT_MULTIPLE_RESULTS) {
				putValue(NAME, resBTmoleX.getString("MI_EXPORT_ALL_FILES"));
			} else if (kindOfExport == EXPORT_SINGLE_MULTIPLE_RESULTS) {
				putValue(NAME, resBTmoleX.getString("MI_EXPORT_FILES"));
			}
		} else {
			putValue(NAME, title);
		}
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (kindOfExport == EXPORT_COSMO) {
			// The cached path is searched again when it is null, empty, or points to a file that
			// no longer exists; if the search still finds nothing, the action disables itself.
			if ((this.cosmoPath == null) || ("".equals(cosmoPath)) || (!new File(cosmoPath).exists())) {
				this.setCosmoPath();
				if ((this.cosmoPath == null) || ("".equals(cosmoPath))) {
					this.setEnabled(false);
					return;
				}
			}
			// A path that does not end in the COSMO extension is treated as the CCF fallback found
			// by setCosmoPath.
			if (this.cosmoPath.endsWith(resBCbasics.getString("EXT_COSMO"))) {
				this.exportFile(this.cosmoPath, resBCbasics.getString("EXT_COSMO"));
			} else {
				this.exportFile(this.cosmoPath, resBCbasics.getString("EXT_CCF"));
			}
		} else if (kindOfExport == EXPORT_ENERGY) {
			// The energy path is always searched anew; if no file is found, the job is asked to
			// write its gas-phase geometry and the search runs once more, giving up silently if it
			// still fails.
			this.setEnergyPath(resBCbasics.getString("EXT_ENERGY"));
			if ((this.energyPath == null) || ("".equals(energyPath)) || (!new File(energyPath).exists())) {
				((Job) projectList.getActJob()).writeGasphaseGeometry();
				this.setEnergyPath(resBCbasics.getString("EXT_ENERGY"));
				if ((this.energyPath == null) || ("".equals(energyPath))) {
					return;
				}
			}
			this.exportFile(this.energyPath, resBCbasics.getString("EXT_ENERGY"));
		} else if (kindOfExport == EXPORT_COSMO_ENERGY) {
			// nothing is exported for this kind
		} else if (kindOfExport == EXPORT_MULTIPLE_RESULTS || kindOfExport == EXPORT_SINGLE_MULTIPLE_RESULTS) {
			this.exportResults();
		}
	}

	public void projectChanged(CbProjectEvent pe) {
		// Only CHANGE_JOB, JOB_FINISHED and PROJECTFILE_OPEN_SUCCESS recompute enablement. The
		// status check below runs for every event whose source is a Job, and it can only disable.
		if (pe.getType() == CbProjectEvent.CHANGE_JOB || pe.getType() == CbProjectEvent.JOB_FINISHED || pe.getType() == CbProjectEvent.PROJECTFILE_OPEN_SUCCESS) {
			// Tested before MultipleJob, so a MultipleTemplateJob source enables only the two
			// results-export kinds, even if it is also a MultipleJob.
			if (pe.getSource() instanceof MultipleTemplateJob) {
				if (kindOfExport == EXPORT_MULTIPLE_RESULTS || kindOfExport == EXPORT_SINGLE_MULTIPLE_RESULTS) {
					this.setEnabled(true);
				} else {
					this.setEnabled(false);
				}
			} else if (pe.getSource() instanceof MultipleJob) {
				this.setEnabled(false);
			} else {				
				// Searching here refreshes the cached cosmoPath, so a later click normally reuses
				// it instead of searching again.
				if (kindOfExport == EXPORT_COSMO || kindOfExport == EXPORT_COSMO_ENERGY) {
					this.setCosmoPath();
					if ((this.cosmoPath == null) || "".equals(cosmoPath)) {
						this.setEnabled(false);
					} else {
						this.setEnabled(true);
					}
				} else if (kindOfExport == EXPORT_ENERGY) {
					// The energy path is refreshed but does not decide enablement: energy export
					// is off only when the job's control data has an active cosmo field.
					this.setEnergyPath(resBCbasics.getString("EXT_ENERGY"));
					if ((projectList.getActJob() != null) && (((Job)projectList.getActJob()).getControlData() != null) && (((Job)projectList.getActJob()).getControlData().getControlField("cosmo").isActive())) {
						this.setEnabled(false);
					} else {
						this.setEnabled(true);
					}
				} else if (kindOfExport == EXPORT_MULTIPLE_RESULTS || kindOfExport == EXPORT_SINGLE_MULTIPLE_RESULTS) {
					this.setEnabled(false);
				}
				
				// For the combined kind this overrides the result above: the action is disabled
				// when either cached path is exactly empty.
				if (kindOfExport == EXPORT_COSMO_ENERGY) {
					if (("").equals(energyPath) || ("").equals(cosmoPath)) {
						this.setEnabled(false);
					} else {
						this.setEnabled(true);
					}
				} 
			}
		} 
		if (pe.getSource() instanceof Job) {
			if (((Job) pe.getSource()).getStatus() == LocalRunnable.NOTSTARTED) {
				this.setEnabled(false);
			}
		}
	}
	
	/**
	 * Prefers a COSMO file and searches for a CCF file only when none is found; both searches are
	 * non-recursive.
	 */
	private void setCosmoPath() {
		cosmoPath = this.getFilePath(projectList.getActJob().getWorkingDirectory(), resBCbasics.getString("EXT_COSMO"), false);
		if ("".equals(cosmoPath)) {
			cosmoPath = this.getFilePath(projectList.getActJob().getWorkingDirectory(), resBCbasics.getString("EXT_CCF"), false);
		}
	}
	
	private void setEnergyPath(String ext) {
		energyPath = this.getFilePath(projectList.getActJob().getWorkingDirectory(), ext, false);
	}
	
	/**
	 * Returns the path of the first entry, in listFiles order, whose extension equals ext, or an
	 * empty string when jobDir is null, cannot be listed or holds no match. With recursive set,
	 * subdirectories are searched depth-first and the first non-empty hit wins; without it,
	 * directories are tested by extension like files.
	 */
	private String getFilePath(File jobDir, String ext, boolean recursive) {
		String strFilePath = "";
		String fileExt = "";
		if (jobDir != null) {
			File[] files = jobDir.listFiles();
			if (files != null) {
				
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory() && recursive) {
						strFilePath = getFilePath(files[i], ext, recursive);
						if (!("".equals(strFilePath))) {
							return strFilePath;
						}
					} else {
						fileExt = JHelper.getExtension(files[i]);
						if (fileExt != null) {
							if (fileExt.equals(ext)) {
								return files[i].getPath();
							}
						}
					}
				}	
			}
		}
		return strFilePath;
	}
	
	private void exportFile(String filePath, String ext) {
		String directory = "";
		// A new chooser is made for each export and opens in the directory remembered from the
		// last choice.
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(resBTmoleX.getString("DT_CHOOSE_EXPORT_DIR"));
		fc.setCurrentDirectory(new File(TmoleXRessources.getWorkingDirectoryPath()));

		CbFileFilter ff;
		if (ext.equals(resBCbasics.getString("EXT_COSMO"))) {
			ff = new CbFileFilter(resBCbasics.getString("EXT_COSMO_DESC"), ext);
		} else	if (ext.equals(resBCbasics.getString("EXT_CCF"))) {
			ff = new CbFileFilter(resBCbasics.getString("EXT_CCF_DESC"), ext);
		} else {
			ff = new CbFileFilter(resBCbasics.getString("EXT_ENERGY_DESC"), ext);			
		}
		fc.setFileFilter(ff);
		String newFileName = "";
		// The default name is the working directory's own name when the project title is null,
		// equals the parent directory's name, or the parent job is a MultiTemplateJob; otherwise
		// it is the parent directory's name. For example, for .../water/job1 a title of water
		// gives job1, and a title of other gives water.
		if ((projectList.getActJob().getProjectTitle() == null) || 
				projectList.getActJob().getProjectTitle().equals(projectList.getActJob().getWorkingDirectory().getParentFile().getName())
				|| (projectList.getActJob().getParentJob() instanceof MultiTemplateJob)) {
			newFileName = projectList.getActJob().getWorkingDirectory().getName();
		} else {
			newFileName = projectList.getActJob().getWorkingDirectory().getParentFile().getName();
		}
		fc.setSelectedFile(new File(newFileName));
		if (JFileChooser.APPROVE_OPTION == fc.showSaveDialog(parentComponent)) {
			// The folder of the chosen file becomes the remembered working directory, even if
			// copying then fails.
			directory = fc.getSelectedFile().getParentFile().getAbsolutePath();
			TmoleXRessources.setWorkingDirectoryPath(directory);
			File dest = fc.getSelectedFile();
			// The extension is appended only when the chosen name does not already end with it.
			if (!dest.getName().endsWith(ext)) {
				dest = new File(dest.getAbsolutePath() + ext);
			}
			File source = new File(filePath);
			if (source.exists()) {
				// Copy failures and a missing source are reported in a message dialog rather than
				// thrown.
				try {
					JHelper.copyFile(source, dest);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(parentComponent, resBTmoleX.getString("MESS_CANNOT_COPY_FILE") + " " + source.getName());
				}
			} else {
				JOptionPane.showMessageDialog(parentComponent, resBTmoleX.getString("MESS_CANNOT_FIND_READ") + " " + source.getName());
			}
		}
	}
	
	public void exportResults() {	
		// Only a MultipleTemplateJob can export results; any other active job gets a message and
		// nothing happens.
		if (!(projectList.getActJob() instanceof MultipleTemplateJob)) {
			JOptionPane.showMessageDialog(parentComponent, resBTmoleX.getString("MESS_NO_MULTIPLE_TEMPLATE_JOB_SELECTED"));
			return;
		}
		int[] selectedFiles;
		// Every molecule index is used when allMolecules is set, there is no table, or the table
		// returns null; with 3 molecules this gives {0, 1, 2}.
		if (allMolecules || multipleResultstable == null || multipleResultstable.getSelectedRows() == null) {
			selectedFiles = new int[((MultipleTemplateJob) projectList.getActJob()).countMolecules()];
			for (int i = 0; i < selectedFiles.length; i++) {
				selectedFiles[i] = i;
			}
		} else {
			selectedFiles = multipleResultstable.getSelectedRows();
		}
		// The chooser is set up once, and its checkboxes are kept as fields for later calls.
		// Removing the accept-all filter leaves only CbFileFilter choices, which the casts to
		// CbFileFilter below rely on.
		if (tmolexFileChooser == null) {
			tmolexFileChooser = new JFileChooser();
			
			CbPanel pExportResults = new CbPanel(new GridBagLayout());
			CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			
			cbCosmoFile = new CbCheckBox(resBCbasics.getString("EXT_COSMO_DESC"));
			cbEnergyFile = new CbCheckBox(resBCbasics.getString("EXT_ENERGY_DESC"));
			cbGeometryFile = new CbCheckBox(resBCbasics.getString("EXT_DESC_GEOMETRY_FILES"));
			
			pExportResults.add(cbCosmoFile, gbc);
			pExportResults.add(cbEnergyFile, gbc);
			pExportResults.add(cbGeometryFile, gbc);
			
			tmolexFileChooser.setAccessory(pExportResults);
			tmolexFileChooser.addChoosableFileFilter(CbFileFilter.XYZFILTER);
			tmolexFileChooser.addChoosableFileFilter(CbFileFilter.SDFFILTER);
			tmolexFileChooser.addChoosableFileFilter(CbFileFilter.ML2FILTER);
			tmolexFileChooser.addChoosableFileFilter(CbFileFilter.MOLFILTER);
			tmolexFileChooser.addChoosableFileFilter(CbFileFilter.PDBFILTER);
			tmolexFileChooser.setFileFilter(CbFileFilter.XYZFILTER);
			tmolexFileChooser.setAcceptAllFileFilterUsed(false);			
		}
		tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getWorkingDirectoryPath()));
		if (!(projectList.getActJob() instanceof MultipleTemplateJob) && ((Job) projectList.getActJob()).getParentJob() instanceof MultipleTemplateJob) {
			projectList.getActProject().getJobList().setActJob(Integer.valueOf(((Job) projectList.getActJob()).getParentJob().getJobID()));
		}
		
		if (projectList.getActJob() instanceof MultipleTemplateJob) {
			tmolexFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Geometry export is selected again on every call, while the COSMO and energy boxes
			// are enabled and preselected only when a template qualifies, as decided below.
			cbGeometryFile.setSelected(true);
			// With a table, the checkboxes follow the single template at the table's template
			// index, and the export covers that template and the table's job index.
			if (multipleResultstable != null) {
				if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(multipleResultstable.getTemplateNo()).isCosmo()) {
					cbCosmoFile.setEnabled(true);
					cbCosmoFile.setSelected(true);
				} else {
					cbCosmoFile.setSelected(false);
					cbCosmoFile.setEnabled(false);				
				}
				if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(multipleResultstable.getTemplateNo()) instanceof Template
						&& ((Template) ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(multipleResultstable.getTemplateNo())).getJobType().isWriteGasphaseGeometry()) {
					cbEnergyFile.setEnabled(true);
					cbEnergyFile.setSelected(true);
				} else {
					cbEnergyFile.setSelected(false);
					cbEnergyFile.setEnabled(false);				
				}
				if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showSaveDialog(parentComponent)) {
					File exportDirectory = tmolexFileChooser.getSelectedFile();
					// A chosen path that does not exist or is not a directory ends the export
					// without a message.
					if (exportDirectory.exists() && exportDirectory.isDirectory()) {
						TmoleXRessources.setWorkingDirectoryPath(exportDirectory.getAbsolutePath());
						try {
							((MultipleTemplateJob) projectList.getActJob()).exportResults(exportDirectory, 
									multipleResultstable.getTemplateNo(), multipleResultstable.getJobNo(), selectedFiles, 
									((CbFileFilter) tmolexFileChooser.getFileFilter()).getExtension(), 
									cbCosmoFile.isSelected(), cbEnergyFile.isSelected(), cbGeometryFile.isSelected());
						} catch (IOException ioe) {
							JOptionPane.showMessageDialog(parentComponent, ioe.getMessage());	
						}
					}
				}
			} else {
				// Without a table, each checkbox is enabled when any template qualifies: isCosmo
				// for COSMO, and a Template whose job type writes gas-phase geometry for energy.
				boolean hasEnergyFiles = false;
				boolean hasCosmoFiles = false;
				if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList() != null) {
					for (int iTemplate = 0; iTemplate < ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().size(); iTemplate++) {
						if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(iTemplate).isCosmo()) {
							hasCosmoFiles = true;
						}
					}
				}
				if (hasCosmoFiles) {
					cbCosmoFile.setEnabled(true);
					cbCosmoFile.setSelected(true);
				} else {
					cbCosmoFile.setSelected(false);
					cbCosmoFile.setEnabled(false);				
				}
				if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList() != null) {
					for (int iTemplate = 0; iTemplate < ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().size(); iTemplate++) {
						if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(iTemplate) instanceof Template
								&& ((Template) ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(iTemplate)).getJobType().isWriteGasphaseGeometry()) {
							hasEnergyFiles = true;
						}
					}
				}
				if (hasEnergyFiles) {
					cbEnergyFile.setEnabled(true);
					cbEnergyFile.setSelected(true);
				} else {
					cbEnergyFile.setSelected(false);
					cbEnergyFile.setEnabled(false);				
				}
				if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showSaveDialog(parentComponent)) {
					File exportDirectory = tmolexFileChooser.getSelectedFile();
					if (exportDirectory.exists() && exportDirectory.isDirectory()) {
						TmoleXRessources.setWorkingDirectoryPath(exportDirectory.getAbsolutePath());
						File[] exportDirectories;
						// When the first sub-job is a TemplateJob, one subdirectory is made per
						// job in its own job list. Each is named after the template at the same
						// index if there are at least as many templates and that name is non-null,
						// else job_NNNN; otherwise everything goes into the chosen directory. For
						// example, two jobs with templates A and null give A and job_0001, and two
						// jobs with one template give job_0000 and job_0001.
						if ((((MultipleTemplateJob) projectList.getActJob()).getJobList().size() > 0) &&
							(((MultipleTemplateJob) projectList.getActJob()).getJobList().getJob(0) != null) &&
							(((MultipleTemplateJob) projectList.getActJob()).getJobList().getJob(0) instanceof TemplateJob)
							) {
							exportDirectories = new File[((TemplateJob) ((MultipleTemplateJob) projectList.getActJob()).getJobList().getJob(0)).getJobList().size()];
							
							boolean takeFromTemplate = (((MultipleTemplateJob) projectList.getActJob()).getTemplateList() != null) &&
								(((MultipleTemplateJob) projectList.getActJob()).getTemplateList().size() >= exportDirectories.length);
							
							for (int iDirectory = 0; iDirectory < exportDirectories.length; iDirectory++) {
								if (takeFromTemplate && (((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(iDirectory).getName() != null)) {
									exportDirectories[iDirectory] = new File(exportDirectory.getAbsolutePath() + File.separator + 
											((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(iDirectory).getName()
											);
								} else {
									exportDirectories[iDirectory] = new File(exportDirectory.getAbsolutePath() + File.separator + 
											"job_" + decimalFormat.format(iDirectory));
								}
								// Missing subdirectories are created, and existing ones are reused
								// as they are.
								if (!exportDirectories[iDirectory].isDirectory()) {
									exportDirectories[iDirectory].mkdirs();
								}
							}
						} else {
							exportDirectories = new File[1];
							exportDirectories[0] = exportDirectory;
						}
						// IOExceptions from the job's export are shown as their message; unchecked
						// exceptions propagate to the caller.
						try {
							((MultipleTemplateJob) projectList.getActJob()).exportAllResults(exportDirectories, 
									selectedFiles, 
									((CbFileFilter) tmolexFileChooser.getFileFilter()).getExtension(), 
									cbCosmoFile.isSelected(), cbEnergyFile.isSelected(), cbGeometryFile.isSelected());
						} catch (IOException ioe) {
							JOptionPane.showMessageDialog(parentComponent, ioe.getMessage());	
						}
					}
				}		
			}
		}
	}

		
}
