/*
 * Lets the user pick coordinate files and adds the molecules read from them to the active job,
 * cast to MultipleTemplateJob. actionPerformed first asks for confirmation when that job already
 * holds templates and jobs. It then shows a wait cursor on the frame's glass pane and reads each
 * chosen file by its extension: SMILES lines, CIF files converted by a CifJob on a helper thread,
 * single-molecule files, or multi-molecule files read as a list. Read failures are gathered in one
 * message buffer, so one bad file does not stop the loop. showMolecule then wraps and adds the
 * molecules, restores the cursor and reports the collected errors.
 */
package de.zenrinia.tmolex.actions;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.compounds.BigErrorDialog;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.MultipleSDFReader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.SDFReader;
import de.zenrinia.cosmobasics.processing.BasicProcessBar;
import de.zenrinia.cosmobasics.processing.CifJob;
import de.zenrinia.cosmobasics.util.Checker;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AddMoleculeAction extends BasicAction {
	private final static Icon largeIcon = Resources.ICON_ADD_3DCOORDINATES_24;
	/**
	 * Created on the first run and reused by later runs.
	 */
	private ProjectHandler projectHandler;
	private final JComponent parentComponent;

	public AddMoleculeAction(final ProjectList projectList, final JComponent parent) {
		super(projectList);
		parentComponent = parent;
		putValue(Action.NAME, resBTmoleX.getString("MI_ADD_GEOMETRY"));
		putValue(Action.SMALL_ICON, Resources.ICON_ADD_3DCOORDINATES_16);
		putValue(Action.LARGE_ICON_KEY, largeIcon);
		putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_ADD_MOLECULE_TO_ACTUAL_BATCH_JOB"));
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		// Starts as 0, the value of JOptionPane.OK_OPTION, so the action goes on when no warning
		// is needed; Cancel or closing the warning returns early.
		int retValue = 0;
		// The warning is needed only if the template list is non-null and non-empty and the job
		// list is also non-empty.
		if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList() != null &&
				((MultipleTemplateJob) projectList.getActJob()).getTemplateList().size() > 0 &&
				((MultipleTemplateJob) projectList.getActJob()).getJobList().size() > 0) {
			retValue = JOptionPane.showConfirmDialog(parentComponent, resBTmoleX.getString("MESS_YOU_HAVE_ALREADY_MOLECULES_AND_TEMPLATES"),
					resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		if (retValue != JOptionPane.OK_OPTION) {
			return;
		}
		if (projectHandler == null) {
			projectHandler = new ProjectHandler((ProjectList) projectList, parentComponent);
		}
		final ArrayList<Molecule> molecules = new ArrayList<Molecule>();
		final ArrayList<Molecule> tempMolecules = new ArrayList<Molecule>();
		final File[] files = projectHandler.openCoordFiles();
		final StringBuilder errorMessage = new StringBuilder();
		if (parentComponent != null) {
			// The empty listener is added only when the glass pane has none, so repeated runs
			// don't stack it; with a listener attached, the visible glass pane takes the mouse
			// events meant for the components below while files load. The top-level ancestor must
			// be a JFrame for these casts.
			if (((JFrame) parentComponent.getTopLevelAncestor()).getGlassPane().getMouseListeners().length == 0) {
				((JFrame) parentComponent.getTopLevelAncestor()).getGlassPane().addMouseListener(myMouseListener);
			}
			((JFrame) parentComponent.getTopLevelAncestor()).getGlassPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			((JFrame) parentComponent.getTopLevelAncestor()).getGlassPane().setVisible(true);
		}
		// Entries that are not plain files, such as directories, are skipped without any message.
		for (int i = 0; i < files.length; i++) {
			//read all files
			//if a file can not be opened an error will be displayed
			if (files[i].isFile()) {
				// These five checks compare the file name as it is, while the SMILES and CIF
				// checks lowercase it first. Files matching none of the five are read by the
				// SMILES, CIF or single-molecule branch.
				if (!files[i].getName().endsWith(resBCbasics.getString("EXT_SDF")) &&
						!files[i].getName().endsWith(resBCbasics.getString("EXT_SD")) &&
						!files[i].getName().endsWith(resBCbasics.getString("EXT_PDB")) &&
						!files[i].getName().endsWith(resBCbasics.getString("EXT_XYZ")) &&
						!files[i].getName().endsWith(resBCbasics.getString("EXT_ENERGY"))) {
					//SMILES
					if (files[i].getName().toLowerCase().endsWith(resBCbasics.getString("EXT_SMI"))) {
						// Cleared for each SMILES file, so a file's molecules reach the result
						// only after the whole file was read without an IOException; a failing
						// read drops that file's partial molecules.
						tempMolecules.clear();
						try {
							final BufferedReader br = new BufferedReader(new FileReader(files[i]));
							String line;
							String smiles;
							String name;
							int no = 1;
							while ((line = br.readLine()) != null) {
								// Splits on a tab, a '|' or a space: the first field is the SMILES
								// string and the second the name. split never returns an empty
								// array here, so a blank line yields an empty SMILES string.
								final String[] entries = line.trim().split("[\\t| ]");
								if (entries.length > 0) {
									smiles = entries[0];
								} else {
									smiles = "";
								}
								if (entries.length > 1) {
									name = entries[1];
								} else {
									// Without a name field, the name is the file name before its
									// SMILES extension plus a counter; for a file whose base name
									// is 'set', the first unnamed molecule that is built gets
									// 'set_1'.
									name = files[i].getName().substring(0, files[i].getName().toLowerCase().lastIndexOf(resBCbasics.getString("EXT_SMI"))) + "_" + no;
								}
								try {
									final Molecule amolecule = de.zenrinia.cosmovis.concrete.Molecule.getBasicMolecule(smiles, name);
									if (amolecule != null) {
										tempMolecules.add(amolecule);
										// The counter only advances for molecules that were built,
										// so generated names stay consecutive when lines fail or
										// give null.
										no++;
									}
								} catch (Exception e) {
									// A line that cannot be converted records its SMILES string,
									// and reading goes on with the next line.
									errorMessage.append(resBCbasics.getString("MESS_CANNOT_CREATE_3D_FROM_SMILES")).append(" ").
											append(smiles).append(System.getProperty("line.separator"));
								}
							}
							molecules.addAll(tempMolecules);
						} catch (final IOException ioe) {
							errorMessage.append(resBCbasics.getString("MESS_CANNOT_OPEN_FILE")).append(files[i].getName()).append("\n").append(ioe.getMessage()).append("\n");
						}
						// Cif File
					} else if (files[i].getName().toLowerCase().endsWith(resBCbasics.getString("EXT_CIF"))) {
						tempMolecules.clear();
						final BasicProcessBar bProcessBar = new BasicProcessBar();
						try {
							// STOP_THREAD and MY_MSG are static and shared with the process bar,
							// so they are reset before each CIF file; the worker sets STOP_THREAD
							// back to true when conversion ends.
							BasicProcessBar.STOP_THREAD = false;
							BasicProcessBar.MY_MSG = "Please wait... Your .cif file are reading.";
							bProcessBar.buildFrame();
							bProcessBar.setDefaultWaitDialog();
							bProcessBar.FRAME_VISIBLE = true;
							bProcessBar.ALLWAYS_ON_TOP = true;
							final int iFile = i;
							// The job converts into the configured temp directory, from which the
							// worker afterwards reads the file named 'control'.
							final CifJob cifJob = new CifJob(files[i], new File(CbConfiguration.getTempDir()));
							final ControlData controldata = new ControlData();
							// converts the cif file in the background and reads the resulting control file
							final Thread cifThread = new Thread() {

								@Override
								public void run() {
									final boolean ok = cifJob.process();
									BasicProcessBar.STOP_THREAD = true;
									bProcessBar.stopThread();
									if (ok) {
										try {
											controldata.readControl(new File(CbConfiguration.getTempDir() + File.separator + "control"));
											final BasicMolecule basicmolecule = controldata.getMolecule();
											if (basicmolecule != null) {
												// Named after the CIF file name up to its last dot;
												// the periodicity read from the control data is
												// copied on the next line.
												final Molecule cifmolecule = new Molecule(files[iFile].getName().substring(0, files[iFile].getName().lastIndexOf(".")), basicmolecule.getAtoms(), basicmolecule.getBonds(), false);
												cifmolecule.setPeriodicity(basicmolecule.getPeriodicity());
												molecules.add(cifmolecule);
											}
										} catch (final Exception ex) {
											// Failures while reading the converted output are only
											// logged, not added to errorMessage, so no dialog
											// reports them.
											BasicProcessBar.STOP_THREAD = true;
											bProcessBar.stopThread();
											Logger.getLogger(AddMoleculeAction.class.getName()).log(Level.SEVERE, null, ex);
										}
									} else {
										BasicProcessBar.STOP_THREAD = true;
										bProcessBar.stopThread();
										errorMessage.append(cifJob.getErrorMessage()).append("\n");
									}
								}
							};
							// Because the calling thread joins, the worker's additions to
							// molecules and errorMessage are visible once join returns, and CIF
							// files are still processed one at a time.
							cifThread.start();
							// Waits until the conversion thread has finished.
							cifThread.join();

						} catch (final InterruptedException e) {
							BasicProcessBar.STOP_THREAD = true;
							bProcessBar.stopThread();
							errorMessage.append(resBCbasics.getString("MESS_CANNOT_OPEN_FILE")).append(files[i].getName()).append(e.getMessage()).append("\n");
						}
					} else {
						try {
							// The reader the factory returns for Molecule.class is read once, and
							// its contents are cast to a single Molecule.
							molecules.add((Molecule) ReaderFactory.getReaderFor(files[i], Molecule.class).read(null).getContents());
						} catch (final IOException e) {
							errorMessage.append(resBCbasics.getString("MESS_CANNOT_OPEN_FILE")).append(files[i].getName()).append(e.getMessage()).append("\n");
						}

					}
				} else {
					try {
						// Only the SDF extension is handled specially; SD, PDB, XYZ and energy
						// files are read as a list by whatever reader the factory returns.
						if (files[i].getName().endsWith(resBCbasics.getString("EXT_SDF"))) {
							// The factory is asked for a reader up to three times here; if it
							// returns neither reader type, the SDF file adds nothing and no error
							// is recorded.
							if (ReaderFactory.getReaderFor(files[i], ArrayList.class) instanceof MultipleSDFReader) {
								final MultipleSDFReader multiSDFReader = new MultipleSDFReader(files[i]);
								// The new reader is given the list built so far before its own
								// list contents are appended to it.
								multiSDFReader.setMolecules(molecules);
								molecules.addAll((ArrayList<Molecule>) multiSDFReader.read(null).getContents());

							} else if (ReaderFactory.getReaderFor(files[i], ArrayList.class) instanceof SDFReader) {
								molecules.addAll((ArrayList<Molecule>) ReaderFactory.getReaderFor(files[i], ArrayList.class).read(null).getContents());
							}
						} else {
							molecules.addAll((ArrayList<Molecule>) ReaderFactory.getReaderFor(files[i], ArrayList.class).read(null).getContents());
						}
					} catch (final IOException e) {
						// An IOException whose message equals the Cancel button label marks a
						// cancelled read, so it is not reported.
						if ((CbConfiguration.resBCbasics.getString("BTN_CANCEL")).equals(e.getMessage())) {
//								no message for cancel button
						} else {
							errorMessage.append(resBCbasics.getString("MESS_CANNOT_OPEN_FILE")).append(files[i].getName()).append("\n").append(e.getMessage()).append("\n");
						}
					}
				}
			}
		}
		// Runs even when nothing was read, so the glass pane is always restored and any collected
		// errors are shown.
		showMolecule(molecules, errorMessage);
	}

	/**
	 * Adds the read molecules to the active job, optionally renders a 3D image for each, then
	 * restores the cursor and shows the errors. It is synchronized on this action.
	 */
	private synchronized void showMolecule(final ArrayList<Molecule> molecules, final StringBuilder errorMessage) {
		if (molecules.size() > 0) {
			// Asked at most once, since ALREADY_ASK is static and stays true; for example, 150
			// molecules, or any molecule Checker reports as not printable, triggers it. The answer
			// stored in DRAW_MOLECULES also applies to later calls.
			if (!MultipleTemplateJob.ALREADY_ASK && (molecules.size() > 100 || !Checker.printable(molecules))) {
				MultipleTemplateJob.DRAW_MOLECULES = JOptionPane.showConfirmDialog(parentComponent, resBCbasics.getString("MESS_YOU_WANT_TO_ADD_LARGE_OR_MANY_MOLECULES") +
						"(" + molecules.size() + ").\n" + resBCbasics.getString("MESS_DO_YOU_WANT_TO_VISUALIZE"),
						resBCbasics.getString("DT_WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				MultipleTemplateJob.ALREADY_ASK = true;
			}
			final MultipleTemplateJob multipleTemplateJob = (MultipleTemplateJob) projectList.getActJob();
			TmoleXMolecule tMolecule;
			for (final Molecule molecule : molecules) {
				tMolecule = new TmoleXMolecule(molecule);
				((MultipleTemplateJob) projectList.getActJob()).addMolecule(tMolecule);
				try {
					// OK_OPTION has the same value as YES_OPTION, so answering Yes enables
					// rendering; images are only made for molecules that have none yet.
					if (tMolecule.getMolecule3DImage() == null && MultipleTemplateJob.DRAW_MOLECULES == JOptionPane.OK_OPTION) {
						tMolecule.setMolecule3DImage(COSMOmultiview
								.getImage(new de.zenrinia.cosmovis.concrete.Molecule(molecule)));
					}
				} catch (final Exception e) {
					// A rendering failure is logged as a warning, and the molecule stays in the
					// job without an image.
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
			((MultipleTemplateJob) projectList.getActJob()).setRenameToAll(1);
			// Makes this job the active job of the active project before its molecules are reset.
			projectList.getActProject().getJobList().setActJob(multipleTemplateJob.getJobID());
			// Iterates over the job list's size and resets the molecule at each index.
			for (int iJob = 0; iJob < multipleTemplateJob.getJobList().size(); iJob++) {
				multipleTemplateJob.getMolecule(iJob).resetToTmoleXMolecule();
			}
		}
		// Also checks that a top-level ancestor exists before casting it to JFrame and restoring
		// the default cursor.
		if ((parentComponent != null) && ((JFrame) parentComponent.getTopLevelAncestor()) != null) {
			((JFrame) parentComponent.getTopLevelAncestor()).getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			((JFrame) parentComponent.getTopLevelAncestor()).getGlassPane().setVisible(false);
			((JFrame) parentComponent.getTopLevelAncestor()).getGlassPane().removeMouseListener(
					myMouseListener);
		}
		// toString never returns null, so only the length decides: 2 characters or fewer shows
		// nothing, 3 to 299 a plain message dialog, and 300 or more a BigErrorDialog. For example,
		// a 120-character buffer goes to the option pane.
		if (errorMessage.toString() != null && errorMessage.toString().length() > 2
				&& errorMessage.toString().length() < 300) {
			JOptionPane.showMessageDialog(parentComponent, errorMessage.toString());
		} else if (errorMessage.toString() != null && errorMessage.toString().length() > 2) {
			new BigErrorDialog((Window) parentComponent.getTopLevelAncestor(), errorMessage);
		}
	}

	/**
	 * Empty listener registered while the wait cursor is shown.
	 */
	private static final MouseListener myMouseListener = new MouseAdapter() {
	};
}
