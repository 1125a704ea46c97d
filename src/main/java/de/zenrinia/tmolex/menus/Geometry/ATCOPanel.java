/*
 * Builds the coordinates tab. Its top row holds the structure sources: file import, the 3D and 2D
 * builders, a SMILES field with a converter, and a unit selector. Below sit the input panel, the
 * atom table, side controls for periodicity and atom order, and a continue panel. actionPerformed
 * picks its work by event source and hands it to the project handler, the SMILES conversion, the
 * editor frame or moveAtom. draw() reads state back in: it syncs the unit box to the global unit,
 * hides the continue button for template jobs, shows the periodicity and clears the SMILES field.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobuild.gui.AddPanel;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.actions.edit.Open3DmoleculeBuilderAction;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.dialogs.EditorFrame;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ATCOPanel extends TmolexPanel implements ActionListener {

	private ATCOTable jTablePane;

	private ATCOInputPanel inputPanel;

	/**
	 * Items are added in the order au, A, pm, and draw() and actionPerformed both refer to them by
	 * index, so a new unit must be handled consistently in both places.
	 */
	private CbComboBox unitBox;

	private CbButton btnOpenCoordinates;
	private CbButton btnBuilder;
	private CbButton btnDraw2D;

	private CbTextField tfSmiles;
	private CbButton btnSmilesTo3D;

	private CbButton btnNewBatchJob;


	private CbButton btnBuilderPerodic;
	private CbLabel lblPeriodic;
	private CbLabel lblBlanko;
	private CbButton btnCompoundDown;
	private CbButton btnCompoundUp;

	public ContinuePanel cpContinue;

	private static final long serialVersionUID = 1123L;

	private Icon iconNewBatchJob = new ImageIcon(TxMainFrame.class.getResource("pics/batch_job_24x24.png"));

	private ProjectHandler projectHandler;

	private EditorFrame editorFrame;

	/**
	 * A failure anywhere in init() is only logged as a warning, so the panel can come up partly
	 * built; the project handler is created afterwards in either case.
	 */
	public ATCOPanel(ProjectList projectList){
		super(projectList);
		setName(GuiParameter.TAB_COORDINATES_AND_SYMMETRY);
		try{
			init();
		}catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(),e);
		}
		projectHandler = new ProjectHandler(projectList, this);
	}

	/**
	 * One CbGbConstraints object is reused for every add and changed between adds, so each setter
	 * call affects every component added after it until it is changed again; reordering the adds
	 * changes the layout.
	 */
	private void init() throws Exception {

		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		setLayout( new GridBagLayout() );
		CbPanel pAll = new CbPanel();
		//TOP-SELECTION-BUTTONS
		CbPanel pTopSelection = new CbPanel( new GridBagLayout());
		CbPanel pButtonsToMove = new CbPanel( new GridBagLayout());

		pAll.setLayout(new GridBagLayout() );

		jTablePane			= new ATCOTable(projectList);
		inputPanel			= new ATCOInputPanel(projectList);

		cpContinue			= new ContinuePanel(projectList, 1);

		gbc.anchor = GridBagConstraints.NORTHWEST;

		btnOpenCoordinates = new CbButton(resBTmoleX.getString("BTN_IMPORT_COORDINATES_FILE"));
		btnOpenCoordinates.setIcon(Resources.ICON_IMPORT_COORDINATES_24);
		btnOpenCoordinates.addActionListener(this);
		gbc.setGBCwgf(0.0, GridBagConstraints.BOTH, GridBagConstraints.HORIZONTAL);
		gbc.insets = new Insets(2, 30, 2, 2);
		pTopSelection.add(btnOpenCoordinates, gbc);
		
		gbc.insets = CbGbConstraints.GBC_INSETS;
		btnBuilder = new CbButton( new Open3DmoleculeBuilderAction(projectList, this));
		pTopSelection.add(btnBuilder, gbc);

		btnDraw2D = new CbButton(resBTmoleX.getString("BTN_DRAW_2D"));
		btnDraw2D.setIcon(Resources.ICON_OPEN_2D_BUILDER_24);
		btnDraw2D.addActionListener(this);
		pTopSelection.add(btnDraw2D, gbc);
		
		tfSmiles = new CbTextField("",20);		
		tfSmiles.addActionListener(this);
		gbc.setGBCwgf(0.01, GridBagConstraints.BOTH, GridBagConstraints.BOTH);
		pTopSelection.add(tfSmiles, gbc);
		
		btnSmilesTo3D = new CbButton(resBTmoleX.getString("BTN_SMILES_TO_3D"));
		btnSmilesTo3D.setIcon(Resources.ICON_BUTTON_THREE_ARROWS_24);
		btnSmilesTo3D.addActionListener(this);
		gbc.setNewRow(0.0, GridBagConstraints.BOTH);
		pTopSelection.add(btnSmilesTo3D, gbc);

		btnNewBatchJob = new CbButton(resBTmoleX.getString("MI_NEW_BATCH_JOB"));
		btnNewBatchJob.addActionListener(this);
		btnNewBatchJob.setIcon(iconNewBatchJob);
		
		CbPanel pUnits = new CbPanel(new GridBagLayout());
		unitBox = new CbComboBox();
		unitBox.addActionListener(this);
		unitBox.addItem("au");
		unitBox.addItem("A");
		unitBox.addItem("pm");
		// Ångström is the initial choice; the draw() call at the end of init() then aligns it with
		// the global unit.
		unitBox.setSelectedIndex(1);
		unitBox.setToolTipText(resBTmoleX.getString("TT_CHANGE_UNITS"));
		pUnits.add(new CbLabel(resBTmoleX.getString("LAB_UNITS")),gbc);
		pUnits.add(unitBox,gbc);
		
		gbc.insets = new Insets(2, 2, 2, 30);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		
		pTopSelection.add(pUnits, gbc);
				
		btnBuilderPerodic = new CbButton(Resources.ICON_PERIODIC_24);
		Open3DmoleculeBuilderAction periodicBuilderAction = new Open3DmoleculeBuilderAction(projectList,this,true);
		btnBuilderPerodic.setAction(periodicBuilderAction);
		btnBuilderPerodic.setText("");
		lblPeriodic 		= new CbLabel(resBTmoleX.getString("LAB_OFF"));
		lblBlanko = new CbLabel("");
		// An empty label with a fixed 50x70 size acts as a spacer between the periodicity controls
		// and the order buttons.
		lblBlanko.setMinimumSize(new Dimension(50,70));
		lblBlanko.setPreferredSize(new Dimension(50, 70));
		
		btnCompoundDown = new CbButton();
		btnCompoundDown.showIcon(2);
		btnCompoundDown.setToolTipText(resBTmoleX.getString("TT_CHANGE_ORDER_OF_SEL_ATOMS"));
		btnCompoundDown.addActionListener(this);

		btnCompoundUp = new CbButton();
		btnCompoundUp.showIcon(3);
		btnCompoundUp.setToolTipText(resBTmoleX.getString("TT_CHANGE_ORDER_OF_SEL_ATOMS"));
		btnCompoundUp.addActionListener(this);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = CbGbConstraints.GBC_INSETS;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.setNewRow(1.0f, GridBagConstraints.NONE);
		pAll.add(pTopSelection, gbc);

		pAll.add(inputPanel,gbc);

		gbc.setGBCweightxywf(1.0f, 1.0f, GridBagConstraints.BOTH,GridBagConstraints.BOTH);
		pAll.add(jTablePane, gbc);

		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.setGBCweightxyf(0.0f, 0.0f, GridBagConstraints.HORIZONTAL);

		pButtonsToMove.add(new CbLabel(resBTmoleX.getString("LAB_PERIODIC")), gbc);
		pButtonsToMove.add(btnBuilderPerodic, gbc);
		pButtonsToMove.add(lblPeriodic, gbc);
		gbc.setNewRow(1.0f, GridBagConstraints.NONE);
		pButtonsToMove.add(lblBlanko, gbc);
		gbc.setGBCweightxyf(0.0f, 0.0f, GridBagConstraints.HORIZONTAL);
		pButtonsToMove.add(new CbLabel(resBTmoleX.getString("LAB_ORDER")), gbc);
		pButtonsToMove.add(btnCompoundUp, gbc);
		pButtonsToMove.add(btnCompoundDown, gbc);
		
		pAll.add(pButtonsToMove, gbc);

		gbc.setGBCweightxyf(1.0f, 0.0f, GridBagConstraints.HORIZONTAL);
		pAll.add(cpContinue, gbc);

		gbc.setGBCweightxyf(1.0f, 1.0f, GridBagConstraints.BOTH);
		add(pAll,gbc);

		draw();
	}

	@Override
	public void draw() {
		super.draw();

		// Each branch resets the box only when its index differs from the current global unit, so
		// a selection that already matches is left alone.
		if(TmoleXRessources.getCurrentUnit() == TmoleXRessources.getUnitAU() && unitBox.getSelectedIndex() != 0)
			unitBox.setSelectedIndex(0);
		else if(TmoleXRessources.getCurrentUnit() == TmoleXRessources.getUnitAngstroem() &&  unitBox.getSelectedIndex() != 1)
			unitBox.setSelectedIndex(1);
		else if(TmoleXRessources.getCurrentUnit() == TmoleXRessources.getUnitPM() &&  unitBox.getSelectedIndex() != 2)
			unitBox.setSelectedIndex(2);

		// Template and multiple-template jobs get no continue button; every other job type shows
		// it.
		if((projectList.getActJob() instanceof TemplateJob)||
				(projectList.getActJob() instanceof MultipleTemplateJob))
			cpContinue.setContinueButtonVisible(false);
		else
			cpContinue.setContinueButtonVisible(true);

		jTablePane.revalidate();
		jTablePane.repaint();
		// The builder action needs the main frame's button panel as its parent, which is reachable
		// only once this panel sits inside a TxMainFrame window; until then the step is skipped.
		if(getTopLevelAncestor()!=null)
			((Open3DmoleculeBuilderAction)btnBuilder.getAction()).setParent(((TxMainFrame)getTopLevelAncestor()).getTmoleXButtonPanel());

		// Every redraw empties the SMILES field, including the redraw inside actionResolveSmile,
		// so callers must read its text first.
		tfSmiles.setText("");

		// Without periodicity the label shows the localized "off" text; otherwise it shows the
		// dimension string of the periodicity object.
		if(molecule.getPeriodicity() != null) {
			lblPeriodic.setText(molecule.getPeriodicity().getDimensionAsString());
		}else {
			lblPeriodic.setText(resBTmoleX.getString("LAB_OFF"));
		}
		inputPanel.draw();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == unitBox) {
			// The unit is first reset to atomic units and then overridden for index 1 (Ångström)
			// or 2 (pm), so index 0 or any other index ends up as au. The table is then redrawn
			// and the molecule is notified through unitsChanged.
			TmoleXRessources.setCurrentUnit(TmoleXRessources.getUnitAU());
			if(unitBox.getSelectedIndex()==1)
				TmoleXRessources.setCurrentUnit(TmoleXRessources.getUnitAngstroem());
			if(unitBox.getSelectedIndex()==2)
				TmoleXRessources.setCurrentUnit(TmoleXRessources.getUnitPM());
			jTablePane.draw();
			molecule.unitsChanged(this);

		} else if (e.getSource() == btnOpenCoordinates) {
			projectHandler.openCoordinates();

		} else if(e.getSource() == btnNewBatchJob){
			// A batch job can be added only to a project that has a directory; otherwise the user
			// is asked to create a project first. The title is set on the job that addJob returns.
			if(projectList.getActProject().getProjectDirectory() != null){
				CbJob job = new MultipleTemplateJob();

				job = projectList.getActProject().addJob(job);
				job.setProjectTitle(projectList.getActProject().getProjectName());
			}else{
				JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_CREATE_PROJECT_FIRST"));
			}

		}else if (e.getSource() == btnCompoundDown) {
			// Down moves the selected atoms one index toward the end of the list (dir 1), up moves
			// them toward the start (dir -1).
			moveAtom(1);
		} else if (e.getSource() == btnCompoundUp) {
			moveAtom(-1);
		} else if(e.getSource() == btnDraw2D){
			activateEditor();
		} else if(e.getSource() == tfSmiles){			
			// Read before actionResolveSmile(), whose draw() clears the text field.
			String smiles = tfSmiles.getText();
			try{ 
				actionResolveSmile();
			}catch(Exception ex)
			{
				// Any exception from the conversion is reported as an invalid SMILES, including
				// one raised while loading or opening the editor, using the text read before the
				// attempt.
				JOptionPane.showMessageDialog(this,"SMILES '"+smiles+"' not valid");
			}
		}
		else if(e.getSource() == btnSmilesTo3D){
			String smiles = tfSmiles.getText();
			try
			{ 
				actionResolveSmile();
			}catch(Exception ex)
			{
				JOptionPane.showMessageDialog(this,"SMILE '"+smiles+"' not found!");
			}
		}

	}

	/**
	 * Replaces the current structure with one built from the SMILES field. When atoms already
	 * exist the user must confirm first, and only the Cancel answer stops the replacement.
	 */
	private void actionResolveSmile() throws Exception
	{
		boolean doIt=true;
		if(molecule.getAtomCount()>0)
		{
			if(JOptionPane.showConfirmDialog(getTopLevelAncestor(),
					resBTmoleX.getString("MESS_CONVERTING_SMILES_WILL_REPLACE_PREVIOUSLY_DEFINED_STRUCTURE"),
					resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION)
			{
				doIt=false;
			}
		}
		
		if(doIt)
		{
			// This read must come before the draw() call below, which empties tfSmiles.
			String smiles = tfSmiles.getText();
			
			if (molecule.getAtomCount() > 0) 
			{
				// Atoms are removed from the last index down, so a removal never shifts an index
				// the loop has yet to visit.
				for (int i = molecule.getAtoms().size()-1; i >= 0; i--) 
				{
					BasicAtom atom = molecule.getAtoms().get(i);
					molecule.removeAtom(atom, false);
				}
				molecule.resetMolecule(true);
				draw();
			}		
			
			// The SMILES is loaded into the job, the editor for the active job is shown, and the
			// same string is handed to the AddPanel.
			projectHandler.loadSMILES(smiles);
			COSMObuildBridge.getTmoleXEditor(projectList.getActProject().getJobList().getActJob(), getTopLevelAncestor()).showEditor();
			AddPanel.getAddPanel().setSmiles(smiles);
			
		}
	}
	
	/**
	 * Moves every selected table row one place in direction dir, with wraparound. It fills
	 * newIndexList with the new zero-based position of the atom at each current index, sets each
	 * atom ID to its new index + 1, then writes each atom back into the atom list at its new slot.
	 * With no selected rows the atom order stays unchanged.
	 */
	private void moveAtom(int dir){
		Job actJob = projectList.getActProject().getJobList().getActJob();
		// an already started job is not changed in place; a copy of it becomes the active job
		if(actJob.getStartTime() != 0){
			Job oldJob = projectList.getActProject().getJobList().getActJob();
			// The copy becomes the active job and the panel's molecule field is repointed to it;
			// the editor is reopened for the new job only if one was open for the old job.
			actJob = projectList.getActProject().copyOldJob(actJob,"",true,false);
			projectList.getActProject().getJobList().setActJob(actJob.getJobID());
			molecule = projectList.getActJob().getControlData().getMolecule();
			if(COSMObuildBridge.hasTmoleXEditor(oldJob))
				COSMObuildBridge.getTmoleXEditor(projectList.getActProject().getJobList().getActJob(), this).showEditor();
		}
		
		int[] selRows = jTablePane.getSelectedRows();
		int[] newSelRows = new int[selRows.length];
		if(selRows.length >0){
			ArrayList<BasicAtom> atoms = projectList.getActJob().getControlData().getMolecule().getAtoms();
			ArrayList<BasicAtom> atomsToChange = new ArrayList<>();
			// newIndexList[i] is the target index of the atom now at i; newSelRows collects the
			// targets of the selected rows so that the selection can follow the atoms.
			int[] newIndexList = new int[atoms.size()];
			boolean overflow = false;
			boolean underflow = false;
			int underflowIndexLow = 0;
			// Together with underflowIndexLow these bounds span the whole list and limit the
			// backward scan for dir < 0.
			int underflowIndexHigh = atoms.size()-1;

			// selected atoms move by dir, wrapping around at both ends of the list
			for(int iIndex=0;iIndex < atoms.size();iIndex++){
				atomsToChange.add(atoms.get(iIndex));
				boolean indexSelected = false;
				for(int iSel = 0;iSel < selRows.length; iSel++){
					if(iIndex == selRows[iSel]){
						newIndexList[iIndex] = selRows[iSel] + dir;
						if(newIndexList[iIndex] == atoms.size()){
							newIndexList[iIndex] = 0;
							overflow = true;
						} else if(newIndexList[iIndex] < 0){
							newIndexList[iIndex] = atoms.size()-1;
							underflow = true;
						}
						newSelRows[iSel] = newIndexList[iIndex];
						indexSelected = true;
					}
				}
				if(!indexSelected){
					newIndexList[iIndex] = iIndex;
				}
			}
			// When a selected atom wraps from the end to index 0, each leading atom still on its
			// own index moves up by one to make room; the scan stops early at an unselected atom
			// that has already moved. Example: 3 atoms with row 2 selected, dir 1: [0,1,0] becomes
			// [1,2,0], so the last atom goes first.
			if(overflow){
				for(int iIndex = 0; iIndex<atoms.size()-1;iIndex++){
					if(iIndex == newIndexList[iIndex])
						newIndexList[iIndex]++;
					else if(!atomsToChange.get(iIndex).isSelected())
						break;
				}
			}else if(underflow){
				for(int iIndex = atoms.size()-1; iIndex>0;iIndex--){
					if(iIndex == newIndexList[iIndex])
						newIndexList[iIndex]--;
					else if(!atomsToChange.get(iIndex).isSelected())
						break;
				}
			}
			// an unselected atom displaced by the moved ones takes the freed index
			int iMissing = -2;
			boolean missingFound = false;
			// Example for a plain move down: 4 atoms with row 1 selected give [0,2,2,3] after the
			// first pass. Index 1 is recorded as missing, and index 2, whose target is not its own
			// index + dir, receives it, giving [0,2,1,3]: rows 1 and 2 swap.
			if(dir>0){
				for(int iIndex = 0; iIndex < atomsToChange.size(); iIndex++){
					if(iIndex != newIndexList[iIndex] && !missingFound){
						iMissing = iIndex;
						missingFound = true;
					}else if(missingFound && iIndex != newIndexList[iIndex]-dir){
						newIndexList[iIndex] = iMissing;
						missingFound = false;
					}
				}
			}else{
				// The up direction scans backward. Example: 4 atoms with row 2 selected give
				// [0,1,1,3]; row 2 is recorded as missing because its target is one lower, and row
				// 1, still on its own index, takes it, giving [0,2,1,3].
				for(int iIndex = underflowIndexHigh; iIndex >= underflowIndexLow; iIndex--){
					if(iIndex == newIndexList[iIndex]){
						if(missingFound){
							newIndexList[iIndex] = iMissing;
							missingFound = false;
						}
					}else if(!missingFound){
						if(iIndex + dir == newIndexList[iIndex]){
							iMissing = iIndex;
							missingFound = true;
						}
					}
				}
			}

			// IDs are one-based, hence the + 1; the selection is reapplied to each atom whose new
			// index appears in newSelRows, so the moved rows stay selected.
			for(int iIndex =0;iIndex < atomsToChange.size();iIndex++){
				atomsToChange.get(iIndex).setID(newIndexList[iIndex]+1);
				atomsToChange.get(iIndex).setSelected(false);
				for(int iSel = 0; iSel< newSelRows.length;iSel++){
					if(newSelRows[iSel] == newIndexList[iIndex]){
						atomsToChange.get(iIndex).setSelected(true);
					}
				}
			}
			// atomsToChange keeps the old order, so overwriting slots in the atom list by ID - 1
			// loses no atom.
			for(int iIndex = 0;iIndex < atomsToChange.size();iIndex++){
				projectList.getActJob().getControlData().getMolecule().getAtoms().set(atomsToChange.get(iIndex).getID()-1,atomsToChange.get(iIndex));
			}
			jTablePane.draw();
			// Existing MOs are discarded and replaced by an empty SCFMOList, keeping the active
			// flag of the ecp field, because they no longer match the new atom numbering; the user
			// is told to generate them again.
			if(molecule.getMOList().getNrOfMOs()>0){
				molecule.setMOList(new SCFMOList(),controldata.getControlField("ecp").isActive());
				JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_ID_OF_ATOMS_CHANGED_START_GENERATE_MOS_AGAIN"));
			}
		}
	}

	/**
	 * Redraws only while the panel is visible; otherwise eventPending records that a redraw is
	 * due.
	 */
	@Override
	public void moleculeChanged(MoleculeEvent me) {
		super.moleculeChanged(me);
		if(this.isShowing())
			draw();
		else
			eventPending = true;
	}

	public ContinuePanel getContinuePanel() {
		return cpContinue;
	}

	/**
	 * The frame is created once and reused: a hidden frame is cleared before it is shown again,
	 * and in every case it is positioned relative to the window and brought to the front.
	 */
	public void activateEditor() {
		if(editorFrame == null)
		{
			editorFrame = new EditorFrame(this);
		}
		else if(!editorFrame.isVisible())
		{
			editorFrame.clear();
			editorFrame.setVisible(true);
		}
		editorFrame.setLocationRelativeTo(getTopLevelAncestor());
		editorFrame.setToFront();
		
	}

	/**
	 * The text stays in the field only until the next draw() clears it.
	 */
	public void setActualSmiles(String smiles)
	{
		tfSmiles.setText(smiles);		
	}
}
