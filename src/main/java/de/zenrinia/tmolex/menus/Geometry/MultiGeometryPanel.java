/*
 * Provides a Swing panel for filling a multiple-template job with molecules, and for removing
 * them. Molecules come from the add-geometry action, from one SMILES line in the text field, or
 * from many lines entered in a dialog. Each SMILES becomes a TmoleXMolecule that is appended to
 * the active job, which is cast to MultipleTemplateJob, and can get a rendered 3D image. updateJob
 * then re-selects the job, resets its molecules and redraws the table. projectChanged enables
 * adding and removing geometry only while the active job is a not-yet-started MultipleTemplateJob.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.CbTextAreaDialog;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.actions.AddMoleculeAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class MultiGeometryPanel extends TmolexPanel implements ActionListener {

	private CbButton					btnAddGeometry,
										btnAddMultipleSmiles,
										btnAddSingleSmile,
										btnRemoveGeometry;

	private AddMoleculeAction			addMoleculeAction;

	private final CbLabel				lbAddSmiles			= new CbLabel(resBTmoleX.getString("LAB_ADD_SMILES"));
	private final CbTextField			tfAddSmiles			= new CbTextField("", 20);

	private MultiGeometryTable			multipleGeometryTable;

	private final ProjectHandler		projectHandler;

	public ContinuePanel				cpContinue;

	private int							lfdSmilesNo			= 0;

	public MultiGeometryPanel(ProjectList projectList) {
		super(projectList);
		this.setName(GuiParameter.TAB_MULTIPLE_COORDINATES);
		// The handler is created with this panel before init builds the components.
		this.projectHandler = new ProjectHandler(projectList, this);

		this.init();
	}

	private void init() {
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		this.setLayout(new GridBagLayout());
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		CbPanel pAll = new CbPanel();
		pAll.setLayout(new GridBagLayout());

		this.btnAddGeometry = new CbButton(MultiGeometryPanel.resBTmoleX.getString("MI_ADD_GEOMETRY"));
		this.btnAddGeometry.setIcon(Resources.ICON_ADD_3DCOORDINATES_24);
		this.addMoleculeAction = new AddMoleculeAction(this.projectList, this);
		// setAction configures the button from the action's properties, which can replace the text
		// and icon set just above. Clicks go to the action, not to actionPerformed.
		this.btnAddGeometry.setAction(this.addMoleculeAction);

		this.btnAddSingleSmile = new CbButton(MultiGeometryPanel.resBTmoleX.getString("BTN_ADD_SINGLE_SMILE"));
		this.btnAddSingleSmile.setIcon(Resources.ICON_BUTTON_THREE_ARROWS_24);
		this.btnAddSingleSmile.addActionListener(this);

		this.btnAddMultipleSmiles = new CbButton(MultiGeometryPanel.resBTmoleX.getString("BTN_ADD_MULTILPE_SMILES"));
		this.btnAddMultipleSmiles.setIcon(Resources.ICON_BUTTON_THREE_ARROWS_24);
		this.btnAddMultipleSmiles.addActionListener(this);

		this.btnRemoveGeometry = new CbButton(MultiGeometryPanel.resBTmoleX.getString("MI_DELETE_MOLECULE"));
		this.btnRemoveGeometry.setIcon(Resources.ICON_REMOVE_3DCOORDINATES_24);
		this.btnRemoveGeometry.addActionListener(this);

		this.tfAddSmiles.addActionListener(this);
		this.tfAddSmiles.setToolTipText(resBTmoleX.getString("TT_ADD_MULTILPE_SMILES"));

		this.multipleGeometryTable = new MultiGeometryTable(this.projectList);
		// The continue button starts hidden. The field is public, so other code can show it or
		// relabel it.
		this.cpContinue = new ContinuePanel(this.projectList, 10);
		this.cpContinue.setContinueButtonText(resBTmoleX.getString("BTN_APPLY_JOB_TEMPLATE_AND_PREPARE_TO_RUN"));
		this.cpContinue.setContinueButtonVisible(false);

		this.lbAddSmiles.setVisible(true);
		this.tfAddSmiles.setVisible(true);
		this.btnAddSingleSmile.setVisible(true);

		// One constraints object is reused for every add, so each component takes whatever values
		// were set last. Reordering these statements changes the layout.
		gbc.anchor = GridBagConstraints.NORTHWEST;

		gbc.setGBCwgf(0, 1, GridBagConstraints.NONE);
		pAll.add(this.btnAddGeometry, gbc);

		gbc.fill = GridBagConstraints.BOTH;
		pAll.add(this.lbAddSmiles, gbc);
		// Only the SMILES text field gets horizontal weight, so it absorbs extra width in the
		// button row.
		gbc.weightx = 1.0;
		pAll.add(this.tfAddSmiles, gbc);
		gbc.setGBCwgf(0, 1, GridBagConstraints.NONE);
		pAll.add(this.btnAddSingleSmile, gbc);
		pAll.add(this.btnAddMultipleSmiles, gbc);
		gbc.setGBCwgf(0, GridBagConstraints.REMAINDER, GridBagConstraints.NONE);
		pAll.add(this.btnRemoveGeometry, gbc);
		
		gbc.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		pAll.add(this.multipleGeometryTable, gbc);
		gbc.setGBCweightxyf(1, 0, GridBagConstraints.HORIZONTAL);
		pAll.add(this.cpContinue, gbc);

		gbc.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		this.add(pAll, gbc);

	}
	
	/**
	 * Must be paired with removeWaitCursor. The glass pane stays visible with the wait cursor
	 * until that call. If the main window has no mouse listeners, an empty MouseAdapter is
	 * attached to it.
	 */
	private void setWaitCursor() {
		// only when a main window is available
		if (getMainWindow()!=null){
			if (getMainWindow().getMouseListeners().length==0) getMainWindow().addMouseListener(new MouseAdapter() {});
			getMainWindow().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			getMainWindow().getGlassPane().setVisible(true);
		}
	}

	private void removeWaitCursor() {
		if (getMainWindow()!=null) {
			getMainWindow().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getMainWindow().getGlassPane().setVisible(false);
		}
	}

	/**
	 * Makes the given job active again by its ID. It then calls resetToTmoleXMolecule on molecules
	 * 0 to size-1 of the job's list and redraws the table from the project list.
	 */
	private void updateJob(MultipleTemplateJob multipleTemplateJob) {
		projectList.getActProject().getJobList().setActJob(Integer.valueOf(multipleTemplateJob.getJobID()));
		for (int iJob = 0; iJob < multipleTemplateJob.getJobList().size(); iJob++) 
			multipleTemplateJob.getMolecule(iJob).resetToTmoleXMolecule();

		multipleGeometryTable.draw();

	}

	/**
	 * Throws ClassCastException if the active job is not a MultipleTemplateJob. An image is
	 * rendered only when the molecule has none and DRAW_MOLECULES equals YES_OPTION. A rendering
	 * failure is only logged, and the molecule stays in the job.
	 */
	private void addMoleculeToJob(TmoleXMolecule tMolecule) {
		((MultipleTemplateJob) this.projectList.getActJob()).addMolecule(tMolecule);

		try {
			if (tMolecule.getMolecule3DImage() == null && MultipleTemplateJob.DRAW_MOLECULES == JOptionPane.YES_OPTION)
				tMolecule.setMolecule3DImage(COSMOmultiview.getImage(new Molecule(tMolecule)));

		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

		}
	}

	// builds a molecule from the SMILES string and adds it to the active job
	private void addSmilesToJob(String smiles, String moleculeName) {
		// A null or empty SMILES does nothing, and setRenameToAll is skipped. A SMILES that fails
		// to parse shows a message, but setRenameToAll(1) still runs.
		if (smiles!=null && smiles.length() > 0) {
			try {
				BasicMolecule newMolecule = Molecule.getBasicMolecule(smiles, moleculeName);
				this.addMoleculeToJob(new TmoleXMolecule(newMolecule));

			}
			catch (Exception isNoSmiles) {
				JOptionPane.showMessageDialog(this, MultiGeometryPanel.resBTmoleX.getString("MESS_NO_SMILES") + isNoSmiles.getMessage());
			}
			( (MultipleTemplateJob) this.projectList.getActJob()).setRenameToAll(1);

		}
	}

	
	/**
	 * Get SMILES from input string, e.g. "LOL" from "LOL foo.xyz no1".
	 * @param input the input line.
	 * @return String SMILES without File and Name.
	 */
	private String getSmilesFromString(String input) {
		// Leading whitespace yields an empty first token. For " CCO x" this returns "", so
		// addSmilesToJob adds nothing.
		if (!input.equals("")) {
			String [] splited = splitStringWithWhitespaces(input);
			return splited.length > 0 ? splited[0] : "";
		}
		else return input;
	}
	/**
	 * Get Name from input string, e.g. "foo.xyz" from "LOL foo.xyz no1".
	 * @param input the input line.
	 * @return String second token of the input, or an empty string if there is none.
	 */
	private String getNameOfSmilesFromString(String input) {
		// For "CCO ethanol extra" this returns "ethanol", and any further tokens are ignored. For
		// " CCO" it returns "CCO", because the first token is empty.
		if (!input.equals("")) {
			String [] splited = splitStringWithWhitespaces(input);
			if (splited.length>1){
				return splited[1];
			}
		}
		return "";
	}

	@Override
	public void projectChanged(CbProjectEvent pe) {
		super.projectChanged(pe);
		
		// Only job/project changes, finished jobs and killed jobs update the buttons. Other event
		// types leave them as they are.
		if (pe.getType() == CbProjectEvent.CHANGE_JOB ||
				pe.getType() == CbProjectEvent.CHANGE_PROJECT ||								
				pe.getType() == CbProjectEvent.JOB_FINISHED ||	
				pe.getType() == CbProjectEvent.JOB_KILLED) {
			
			// Any other job type, or a MultipleTemplateJob that has already started, disables both
			// add and remove geometry. The SMILES controls are not touched.
			if (this.projectList.getActJob() instanceof MultipleTemplateJob && this.projectList.getActJob().getStatus() == LocalRunnable.NOTSTARTED) {
				this.btnAddGeometry.setEnabled(true);
				this.btnRemoveGeometry.setEnabled(true);
			}
			else {
				this.btnAddGeometry.setEnabled(false);
				this.btnRemoveGeometry.setEnabled(false);
			}
			
			if (this.projectList.getActJob() instanceof MultipleTemplateJob) {
				this.revalidate();
				this.repaint();
			}

		}

	}
	
	/**
	 * The text field is cleared even when parsing failed. updateJob runs either way and throws
	 * ClassCastException for a non-multiple job.
	 */
	private void actionAddSmile(){
		addSmilesToJob(getSmilesFromString(tfAddSmiles.getText()),getNameOfSmilesFromString(tfAddSmiles.getText()));
		updateJob( (MultipleTemplateJob) this.projectList.getActJob());
		this.tfAddSmiles.setText("");
	}
	
	private void actionAddSmilesList(){
		CbTextAreaDialog tad = new CbTextAreaDialog(resBTmoleX.getString("BTN_ADD_MULTILPE_SMILES"));

		// Lines are processed only when showInput returns 1. Any other result leaves the job
		// unchanged and sets no wait cursor.
		if (tad.showInput()==1){
			setWaitCursor();
			String inpSmiles = tad.getText();
			if ( inpSmiles != null
					&& inpSmiles.length() > 0) {

				// Consecutive newlines produce no empty tokens. A trailing carriage return
				// disappears in the whitespace split, because split drops trailing empty strings.
				StringTokenizer it = new StringTokenizer(inpSmiles, "\n");
				while (it.hasMoreTokens()) {
					String line=it.nextToken();
					// Only lines whose first character is '#' are skipped. " #x" is not skipped,
					// but its empty first token adds nothing.
					if (line.startsWith("#")) continue; //comment
					addSmilesToJob(getSmilesFromString(line),getNameOfSmilesFromString(line));
				}

			}
			// The table is reset and redrawn once, after all lines have been added.
			updateJob( (MultipleTemplateJob) this.projectList.getActJob());
			removeWaitCursor();
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.tfAddSmiles) {
			actionAddSmile();
		}
		else if (ae.getSource() == this.btnAddSingleSmile) {
			actionAddSmile();
		}
		else if (ae.getSource() == this.btnAddMultipleSmiles) {
			actionAddSmilesList();
		}
		else if(ae.getSource() == this.btnRemoveGeometry) {
			int start;

			// View indices are converted to model indices so that a sorted or filtered table
			// deletes the right molecules. They are then sorted ascending for the reverse loop.
			int[] selectedRows = this.multipleGeometryTable.getTable().getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) selectedRows[i] = this.multipleGeometryTable.getTable().convertRowIndexToModel(selectedRows[i]);
			Arrays.sort(selectedRows);

			//delete rows in reverse order
			start = selectedRows.length - 1;

			// The active job is captured once. After each deletion it is made active again by its
			// ID.
			Job actJob = this.projectList.getActJob();

			// Deleting from the highest index first keeps the pending indices valid. With model
			// rows {1, 3}, deleting 3 first leaves row 1 in place, but deleting 1 first would
			// shift row 3 to 2. An empty selection gives start = -1, so nothing is deleted.
			for (int i = start; i >= 0; i--) {
				((MultipleTemplateJob) this.projectList.getActJob()).deleteMolecule(((MultipleTemplateJob) this.projectList.getActJob()).getJobList().getJob(selectedRows[i]));
				this.projectList.getActProject().getJobList().setActJob(Integer.valueOf(actJob.getJobID())) ;
			}

		}
	}
	
	/**
	 * Splits on runs of whitespace. Leading whitespace gives an empty first element, and trailing
	 * whitespace adds no element.
	 */
	private String[] splitStringWithWhitespaces(String input){
		String regex = "\\s+";
		return input.split(regex);

	}

}
