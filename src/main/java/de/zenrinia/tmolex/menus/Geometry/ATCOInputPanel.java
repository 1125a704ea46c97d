/*
 * A Swing panel for editing the active job's molecule. It has an atom block (count label, new-atom
 * and delete buttons), a symmetry block (current point group, tolerance, new point group, detect
 * and apply buttons) and a PesTable for internal coordinates. The constructor builds the three
 * blocks through one shared GridBagConstraints, and actionPerformed dispatches every button and
 * field on its event source. The new-atom, delete, detect and apply actions check whether the
 * active job has a nonzero start time. If it does, they switch the project to a copy of that job
 * and rebind molecule to the copy's molecule. Symmetry changes clear an existing MO list, write
 * the "symmetry" control field and notify listeners through symChanged and coordsChanged.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.MoleculeToolkit;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.ORPointGroup;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.jobAttributes.pes.PesTable;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.scripthandling.SymmetryScript;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Panel for the different surfaces (symmetry etc.) of the atom.
 * 
 */

public class ATCOInputPanel extends TmolexPanel implements ActionListener {
	private static final long serialVersionUID = 1122L;

	private CbPanel cpAtomic;

	private CbLabel lbAtomCount;

	private CbButton btnNewAtom;

	private CbButton btnDeleteAtoms;

	private CbPanel cpSymmetry;

	private CbTextField tfPointGroup;

	private CbTextField tfMaxTolerance;

	private CbLabel lbDeviationUnit;

	private CbLabel lbActPointGrp;

	private CbButton btnCheckSym;

	private CbButton btnGenerateSym;

	private CbPanel cpIntSym;

	private PesTable pesTable;

	private CbTextField thrsymTextField;

	// to add new atoms
	ORAtom inputAtom = new ORAtom();

	/**
	 * Point group text last applied through the apply button, held so it can be set again after
	 * atom generation. It stays "" until the first apply.
	 */
	private String oldPointGroup;

	/**
	 * Symbol shown in lbActPointGrp. checkSymmetry compares the detected group against it to
	 * decide whether anything must be rewritten.
	 */
	private String actPointGrp = TmoleX.resBTmoleX.getString("DEF_POINT_GROUP");

	/**
	 * A variable for the Grid Bag Layout Constraints.
	 */
	private CbGbConstraints gbc;

	public ATCOInputPanel(ProjectList projectList) {
		super(projectList);

		tfPointGroup = new CbTextField("", 5);
		thrsymTextField = new CbTextField("", 5);

		setName("ATCO");
		// One constraints object is shared by all three init methods. Each method leaves its
		// weights, insets and width in it, so the next method and the layout code below depend on
		// the call order.
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		setLayout(new GridBagLayout());

		initATCOpanel();
		initSYMpanel();
		initIntSym();
		// These settings overwrite whatever initIntSym left behind before the three blocks are
		// placed. The atom and symmetry blocks share a row, and cpIntSym closes it with REMAINDER.
		gbc.insets = new Insets(0, 0, 10, 10);
		gbc.setGBCweightxyf(0.0, 1.0, GridBagConstraints.BOTH);
		gbc.gridwidth = 1;
		add(cpAtomic, gbc);
		gbc.weightx = 0.1;
		add(cpSymmetry, gbc);
		gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
		gbc.insets = new Insets(0, 0, 10, 2);
		add(cpIntSym, gbc);
	}

	/**
	 * Initialises the panel to manipulate individual atoms.
	 */
	private void initATCOpanel() {
		cpAtomic = new CbPanel(new GridBagLayout(), resBTmoleX
				.getString("PT_ATOMIC"));
		cpAtomic.add(new CbLabel(resBTmoleX.getString("LAB_NUMBER_OF_ATOMS")),
				gbc);

		lbAtomCount = new CbLabel(resBTmoleX.getString("DEF_VALUE_0"), 22);
		// setCountAtoms dereferences molecule without a null check, so the superclass constructor
		// must already have supplied a molecule.
		setCountAtoms();
		lbAtomCount.setHorizontalAlignment(SwingConstants.CENTER);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		cpAtomic.add(lbAtomCount, gbc);
		gbc.weightx = 1.0;
		gbc.insets = new Insets(10, 2, 10, 2);
		cpAtomic.add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
		gbc.insets = CbGbConstraints.GBC_INSETS;
		gbc.weightx = 0.0;
		btnNewAtom = new CbButton(resBTmoleX.getString("BTN_NEW_ATOM"));
		btnNewAtom.addActionListener(this);
		cpAtomic.add(btnNewAtom, gbc);
		btnDeleteAtoms = new CbButton(resBTmoleX
				.getString("BTN_DELETE_SELECTED_ATOMS"));
		btnDeleteAtoms.addActionListener(this);
		cpAtomic.add(btnDeleteAtoms, gbc);
	}

	/**
	 * Initialises the panel to edit the symmetry.
	 */
	private void initSYMpanel() {
		cpSymmetry = new CbPanel(new GridBagLayout(), resBTmoleX
				.getString("PT_SYMMETRY"));
		gbc.setNewRow(0.0, 1);
		cpSymmetry.add(new CbLabel(resBTmoleX
				.getString("LAB_CURRENT_POINT_GROUP")), gbc);
		lbActPointGrp = new CbLabel(actPointGrp, 22);
		lbActPointGrp.setHorizontalAlignment(SwingConstants.CENTER);
		cpSymmetry.add(lbActPointGrp, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		cpSymmetry.add(Box.createHorizontalBox(), gbc);
		gbc.setNewRow(0.0, 1);
		cpSymmetry.add(new CbLabel(resBTmoleX.getString("LAB_MAX_TOLERANCE")),
				gbc);
		tfMaxTolerance = new CbTextField(resBTmoleX
				.getString("DEF_VALUE_0.01"), 7);
		tfMaxTolerance.setHorizontalAlignment(SwingConstants.CENTER);
		tfMaxTolerance.addActionListener(this);
		gbc.weightx = 0.1;
		cpSymmetry.add(tfMaxTolerance, gbc);
		gbc.weightx = 0.0;
		lbDeviationUnit = new CbLabel("au");
		cpSymmetry.add(lbDeviationUnit, gbc);
		gbc.weightx = 0.0;
		btnCheckSym = new CbButton(resBTmoleX
				.getString("BTN_AUTODETECT_SYMMETRY"));
		btnCheckSym.setToolTipText(resBTmoleX
				.getString("TT_FIND_SYMMETRY_OF_MOLECULE"));
		btnCheckSym.addActionListener(this);
		cpSymmetry.add(btnCheckSym, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		cpSymmetry.add(Box.createHorizontalBox(), gbc);
		gbc.setNewRow(0.0, 1);
		cpSymmetry.add(new CbLabel(resBTmoleX.getString("LAB_NEW_POINT_GROUP")),
				gbc);
		// Replaces the instance made in the constructor. Only this one is laid out and listened
		// to, and it starts at "C1".
		tfPointGroup = new CbTextField("C1", 5);
		oldPointGroup = "";
		String ttt = resBTmoleX.getString("TT_HTML_AVAILABLE_SYMMETRIES");
		tfPointGroup.setHorizontalAlignment(SwingConstants.CENTER);
		tfPointGroup.setToolTipText(ttt);
		tfPointGroup.addActionListener(this);
		gbc.weightx = 0.1;
		cpSymmetry.add(tfPointGroup, gbc);
		gbc.weightx = 0.0;
		cpSymmetry.add(Box.createHorizontalBox(), gbc);
		btnGenerateSym = new CbButton(resBTmoleX
				.getString("BTN_APPLY_NEW_POINT_GROUP"));
		btnGenerateSym.setToolTipText(resBTmoleX
				.getString("TT_GENERATE_ALL_SYMMETRY_EQUIVALENT_ATOMS"));
		btnGenerateSym.addActionListener(this);
		cpSymmetry.add(btnGenerateSym, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		cpSymmetry.add(Box.createHorizontalBox(), gbc);
	}

	/**
	 * Initialises the panel for internal coordinates and symmetry.
	 */
	private void initIntSym() {
		cpIntSym = new CbPanel(new GridBagLayout(), resBTmoleX
				.getString("PT_INTERNAL_COORDINATES"));
		pesTable = new PesTable(projectList);

		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		cpIntSym.add(pesTable, gbc);
	}

	/**
	 * Refreshes the controls from the molecule. The tolerance field is reset to its default text
	 * on every draw, whatever thrsym currently holds. setCountAtoms runs outside the null guard.
	 */
	public void draw() {
		if (molecule != null) {
			tfPointGroup.setText(molecule.getPointGroup().getSfSymbol());
			actPointGrp = molecule.getPointGroup().getSfSymbol();
			lbActPointGrp.setText(actPointGrp);
			tfMaxTolerance.setText(resBTmoleX.getString("DEF_VALUE_0.01"));
		}
		setCountAtoms();
		thrsymTextField.setText(String.valueOf(TmoleXRessources.getThrsym()));
		pesTable.draw();
	}

	/**
	 * Aktuelles Atom zurückgeben.
	 * 
	 * @return inputAtom
	 */
	public ORAtom getAtom() {
		return inputAtom;
	}

	/**
	 * Reaktion auf verschiedene ActionEvents für das ATCO-Panel.
	 * 
	 * @param e
	 *            ActionEvents für das ATCO-Panel
	 */
	public void actionPerformed(ActionEvent e) {
		// New atom: a carbon atom is added to the molecule of the active job, or to that of its
		// copy if the job has already started.
		if (e.getSource() == btnNewAtom) {
			ORAtom atom = new ORAtom(PSE.getElement("C"));

			Job oldJob;
			Job actJob = projectList.getActProject().getJobList().getActJob();
			if (actJob.getStartTime() != 0) {
				oldJob = projectList.getActProject().getJobList().getActJob();
				actJob = projectList.getActProject().copyOldJob(actJob, "",
						true, false);
				projectList.getActProject().getJobList().setActJob(
						Integer.valueOf(actJob.getJobID()));
				molecule = projectList.getActJob().getControlData()
						.getMolecule();
				// If the old job had an editor open, an editor for the copied job is shown in its
				// place.
				if (COSMObuildBridge.hasTmoleXEditor(oldJob)) {
					COSMObuildBridge.getTmoleXEditor(
							projectList.getActProject().getJobList()
									.getActJob(), this).showEditor();
				}
			}
			try {
				molecule.addAtom(atom, true, projectList.getActProject()
						.getJobList().getActJob().getControlData()
						.getControlKeywords());
			} catch (Exception ex) {
				// An add failure is reported only when its message names "cbas" and the job type
				// level is above 2, or names "jbas" and the job is RI. Any other exception is
				// dropped, and coordsChanged and the count update still run.
				if (ex.getMessage().indexOf("cbas") != -1
						&& projectList.getActProject().getJobList().getActJob()
								.getJobType().getLevel() > 2) {
					JOptionPane.showMessageDialog(this, ex.getMessage());
				} else if (ex.getMessage().indexOf("jbas") != -1
						&& projectList.getActProject().getJobList().getActJob()
								.getJobType().isRi()) {
					JOptionPane.showMessageDialog(this, ex.getMessage());
				}
			}
			molecule.coordsChanged(this);
			setCountAtoms();
		} else if (e.getSource() == btnDeleteAtoms) {
			boolean atomsRemoved = false;
			boolean first = true;
			// Walks backwards so that removing an atom does not shift the indices still to visit.
			// When the first selected atom is found in a started job, the job is copied and i is
			// set to the copy's atom count. The continue then decrements it. With 5 atoms,
			// scanning resumes at index 4 of the copy, and nothing is removed from the old
			// molecule.
			for (int i = molecule.getAtoms().size() - 1; i >= 0; i--) {
				BasicAtom atom = molecule.getAtoms().get(i);
				if (atom.isSelected()) {
					if (first) {
						Job oldJob;
						Job actJob = projectList.getActProject().getJobList()
								.getActJob();
						if (actJob.getStartTime() != 0) {
							oldJob = projectList.getActProject().getJobList()
									.getActJob();
							actJob = projectList.getActProject().copyOldJob(
									actJob, "", true, false);
							projectList.getActProject().getJobList().setActJob(
									Integer.valueOf(actJob.getJobID()));
							molecule = projectList.getActJob()
									.getControlData().getMolecule();
							first = false;
							// restart the loop on the atoms of the copied job
							i = molecule.getAtoms().size();
							if (COSMObuildBridge.hasTmoleXEditor(oldJob)) {
								COSMObuildBridge.getTmoleXEditor(
										projectList.getActProject().getJobList()
												.getActJob(), this)
										.showEditor();
							}
							continue;
						}

					}
					molecule.removeAtom(atom, false);
					atomsRemoved = true;
				}
			}
			if (atomsRemoved) {
				// resetMolecule runs once, after all removals, and only if at least one atom was
				// removed.
				molecule.resetMolecule(true);
			}
		} else if (e.getSource() == tfPointGroup) {
			// Enter in the point group field: after the length check, focus moves to the apply
			// button. Typing c1 in any case applies C1 at once.
			if (checkInputPointGroup()) {
				btnGenerateSym.requestFocus();
				if (tfPointGroup.getText().toLowerCase().equals("c1")) {
					resetPointGroupToC1();
				}
			}

			return;
		} else if (e.getSource() == btnCheckSym) {
			// After detection, the new-group field is set back to "c1".
			checkSymmetry();
			tfPointGroup.setText("c1");
			return;
		} else if (e.getSource() == btnGenerateSym) {
			if (!checkInputPointGroup())
				return;
			if (tfPointGroup.getText().equalsIgnoreCase("C1")) {
				resetPointGroupToC1();
			}
			// The previous group is kept so that it can be restored if the user rejects the
			// generated atoms.
			String prevPointGroup = molecule.getPointGroup().getSfSymbol();
			molecule.setPointGroup(tfPointGroup.getText());
			oldPointGroup = tfPointGroup.getText();
			// This is a shallow copy of the atom list. It is put back if the user declines the
			// extra atoms generated for the new point group, and the bonds are rebuilt for it.
			ArrayList oldAtoms = (ArrayList) molecule.getAtoms().clone();
			// For an empty molecule a CreateSymmetryPanel is opened, and the group read before it
			// opened is set again afterwards.
			if (molecule.getAtoms().size() == 0) {
				String newPointGroup = molecule.getPointGroup().getSfSymbol();
				CreateSymmetryPanel symPanel = new CreateSymmetryPanel(
						molecule, controldata.getControlKeywords());
				symPanel.setLocationRelativeTo(this);
				symPanel.setVisible(true);
				molecule.setPointGroup(newPointGroup);
			}

			tfPointGroup.setText("c1");
			// generateSymAtoms reports whether symmetry added atoms. On false the branch ends
			// here, and on true the user must confirm them.
			boolean moreAtoms = MoleculeToolkit.generateSymAtoms(molecule,
					TmoleXRessources.getThrsym());
			if (!moreAtoms) {
				return;
			} else {
				int more = JOptionPane.showConfirmDialog(this, resBTmoleX
						.getString("MESS_GENERATED_GEOMETRY_CONTAINS_MORE_ATOMS"),
						resBTmoleX.getString("DT_ADD_SOME_ATOMS"),
						JOptionPane.YES_NO_OPTION);
				// Declining restores the cloned atom list, rebuilds the bonds and puts back the
				// previous group.
				if (more != JOptionPane.YES_OPTION) {
					molecule.setAtoms(oldAtoms);
					molecule.setBonds();
					molecule.setPointGroup(prevPointGroup);
					return;
				}
			}

			Job oldJob;
			Job actJob = projectList.getActProject().getJobList().getActJob();
			if (actJob.getStartTime() != 0) {
				oldJob = projectList.getActProject().getJobList().getActJob();
				actJob = projectList.getActProject().copyOldJob(actJob, "",
						true, false);
				projectList.getActProject().getJobList().setActJob(
						Integer.valueOf(actJob.getJobID()));
				molecule = projectList.getActJob().getControlData()
						.getMolecule();
				if (COSMObuildBridge.hasTmoleXEditor(oldJob)) {
					COSMObuildBridge.getTmoleXEditor(
							projectList.getActProject().getJobList()
									.getActJob(), this).showEditor();
				}
			}

			// Orbitals of the old symmetry are replaced by an empty SCFMOList, and the user is
			// told that the symmetry changed.
			if (molecule.getMOList().getNrOfMOs() > 0) {
				molecule.setMOList(new SCFMOList(), controldata
						.getControlField("ecp").isActive());
				JOptionPane.showMessageDialog(this,
								resBTmoleX.getString("MESS_SYMMETRY_HAS_CHANGED"));
			}
			// Adding the atoms reset the group to C1: the applied group is set again.
			molecule.setPointGroup(oldPointGroup);
			controldata.getControlField("symmetry").setContent(
					molecule.getPointGroup().getSfSymbol().toLowerCase());
			molecule.symChanged(this);
			molecule.coordsChanged(this);
		} else if (e.getSource() == tfMaxTolerance) {
			// A non-numeric tolerance makes parseDouble throw NumberFormatException, which is not
			// caught here.
			TmoleXRessources.setThrsym(Double.parseDouble(tfMaxTolerance
					.getText()));
			btnGenerateSym.requestFocus();
		}
	}

	/**
	 * Set the number of atoms.
	 */
	public void setCountAtoms() {
		// The label shows the size of the atom list. In demo mode only, the count is coloured red
		// for 13–49, 61–109 or more than 120 atoms, and black otherwise. For example, 55 atoms is
		// black and 100 is red.
		lbAtomCount.setText(String.valueOf(molecule.getAtoms().size()));
		if (TmoleXRessources.isIsDemo()) {
			if ((molecule.getAtomCount() > 12 && molecule.getAtomCount() < 50)
					|| (molecule.getAtomCount() > 60 && molecule.getAtomCount() < 110)
					|| (molecule.getAtomCount() > 120)) {
				lbAtomCount.setForeground(Color.RED);
			} else {
				lbAtomCount.setForeground(Color.BLACK);
			}
		}
	}

	/**
	 * Überprüfung der neuen Punktgruppe
	 * 
	 * @return true if point group is ok, otherwise false
	 */
	public boolean checkInputPointGroup() {
		// Only the length is checked: up to three characters pass, including empty text. Whether
		// the group exists is not tested here.
		if (tfPointGroup.getText().length() > 3) {
			JOptionPane.showMessageDialog(this, resBTmoleX
					.getString("MESS_MAX_CHARACTER_LENGTH_POINT_GROUP_IS_3"));
			return false;
		}
		return true;
	}

	/**
	 * set point group to c1
	 */
	private void resetPointGroupToC1() {
		// Sets the group from the field text. Both callers only reach this when the text is c1 in
		// some case.
		molecule.setPointGroup(tfPointGroup.getText());
		if (molecule.getMOList().getNrOfMOs() > 0) {
			molecule.setMOList(new SCFMOList(), controldata
					.getControlField("ecp").isActive());
			JOptionPane.showMessageDialog(this,
							resBTmoleX.getString("MESS_SYMMETRY_HAS_CHANGED"));
		}
		controldata.getControlField("symmetry").setContent(
				molecule.getPointGroup().getSfSymbol().toLowerCase());
		molecule.symChanged(this);
		molecule.coordsChanged(this);
	}

	/**
	 * Deteck the actual point group.
	 *  
	 */
	public void checkSymmetry() {
		// A molecule with no atoms leaves the point group and the job unchanged.
		if (molecule.getAtoms().size() == 0)
			return;
		String oldSym = actPointGrp;
		Job actJob = projectList.getActProject().getJobList().getActJob();
		if (actJob.getStartTime() != 0) {
			actJob = projectList.getActProject().copyOldJob(actJob, "", true,
					false);
			projectList.getActProject().getJobList().setActJob(
					Integer.valueOf(actJob.getJobID()));
			molecule = projectList.getActJob().getControlData().getMolecule();
		}
		// The tolerance typed in the field becomes the global thrsym before the script runs, and
		// bad text throws here as well.
		TmoleXRessources.setThrsym(Double.parseDouble(tfMaxTolerance.getText()));
		SymmetryScript symScript = new SymmetryScript();
		String sym = "";
		// If the script fails, its message is shown and nothing is changed.
		try {
			// The script gets the "coord" control field and the job's working directory. Its
			// result is read back from that field below.
			sym = symScript.runSymmetryScript(molecule, controldata
					.getControlField("coord"), actJob.getWorkingDirectoryPath());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			return;
		}

		String coord = controldata.getControlField("coord").getContent();

		// Line i of the trimmed coord content is taken as atom i. Its first three tokens are x, y
		// and z, so there must be at least as many lines as atoms, in atom order.
		String[] coords = coord.trim().split("\n");
		// Coordinates and symmetry are rewritten only when the detected group differs, ignoring
		// case, from the one shown.
		if (!oldSym.equalsIgnoreCase(sym)) {

			// coord lines are in bohr, atoms are set in angstrom
			for (int i = 0; i < molecule.getAtoms().size(); i++) {
				StringTokenizer atomField = new StringTokenizer(coords[i]);
				// D exponents are turned into E so that Double can parse them, then bohr is
				// converted to angstrom. For example, "1.0D0" becomes 1.0 bohr, or 0.5291772083 Å.
				Double x = new Double((atomField.nextToken()).replace('D', 'E')) * 0.5291772083;
				Double y = new Double((atomField.nextToken()).replace('D', 'E')) * 0.5291772083;
				Double z = new Double((atomField.nextToken()).replace('D', 'E')) * 0.5291772083;
				molecule.getORAtom(i).setCoord(x, y, z);
			}

			molecule.setBonds();
			molecule.coordsChanged(this);
			if (molecule.getMOList().getNrOfMOs() > 0) {
				molecule.setMOList(new SCFMOList(), controldata
						.getControlField("ecp").isActive());
				JOptionPane.showMessageDialog(this,
								resBTmoleX.getString("MESS_SYMMETRY_HAS_CHANGED"));
			}

			molecule.setPointGroup(sym);
			ORPointGroup pg = molecule.getPointGroup();
			// An unknown symbol leaves no point group. The warning returns before the symmetry
			// field and the label are updated, after the coordinates have already been replaced.
			if (pg == null) {
				String text = resBTmoleX.getString("MESS_WARNING_UNKNOWN_POINT_GROUP");
				JOptionPane.showMessageDialog(this, text,
						resBCbasics.getString("DT_WARNING"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			controldata.getControlField("symmetry").setContent(
					pg.getSfSymbol().toLowerCase());
			actPointGrp = pg.getSfSymbol();
			lbActPointGrp.setText(actPointGrp);
		}
	}

	/**
	 * When the panel is hidden, redrawing is deferred by setting the inherited eventPending flag
	 * instead of calling draw.
	 */
	public void moleculeChanged(MoleculeEvent me) {
		super.moleculeChanged(me);
		if (isShowing())
			draw();
		else
			eventPending = true;
	}
}
