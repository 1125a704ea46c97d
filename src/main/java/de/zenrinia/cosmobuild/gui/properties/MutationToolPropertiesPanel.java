/*
 * Properties panel for the mutation tool. It lets the user pick up to three connected atoms in the
 * active molecule editor, give each one a list of substitute fragment files, and then choose an
 * output directory. Selection changes arrive through setSelectables, which rebuilds the ordered
 * listConnAtoms, writes each atom into its slot label and refreshes the generate button's count of
 * resulting molecules. Each slot's list is edited in one shared, lazily built modal
 * FileListBuilder. Unless the multiple-order box is ticked, slots two and three share slot one's
 * list object and mirror its status text. Status labels are red while they show the choose-list
 * prompt and blue once a list is set, and generation proceeds only when slot one has both an atom
 * and a non-empty list.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.FileListBuilder;
import de.zenrinia.cosmobasics.processing.BasicProcessBar;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.editor.MutationTool;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.SelectionManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The panel is its own ActionListener for every button and the checkbox, and actionPerformed
 * dispatches on the event source.
 */
public class MutationToolPropertiesPanel extends PropertiesPanel implements ChangeListener, ActionListener {

	/**
	 * Slot numbers passed to actionBuildFileList to pick which substitute list to edit; any other
	 * value uses substituteListDefault.
	 */
	private final static int SUBSTITUTE_INDEX_1 = 1;
	private final static int SUBSTITUTE_INDEX_2 = 2;
	private final static int SUBSTITUTE_INDEX_3 = 3;
	
	/**
	 * Singular and plural nouns appended to counts; a count above one takes the plural.
	 */
	private final static String LAB_MOLECULE = resBCbasics.getString("LAB_MOLECULE");
	private final static String LAB_MOLECULES = resBCbasics.getString("LAB_MOLECULES");
	
	private CbPanel pSubstitute;
	private CbPanel pConnectedAtoms;	
	private EditableMolecule m_molecule;
	
	/**
	 * Connected atoms in the order they were accepted; entry i is shown in the value label of slot
	 * i+1, so order matters. The selection checks keep it to at most three entries.
	 */
	List<EditableAtom> listConnAtoms = new ArrayList<EditableAtom>();
	
	/**
	 * Fetched anew from the active MoleculeEditor on every setSelectables call; the other
	 * selection helpers read it and assume it is set.
	 */
	SelectionManager m_selectionManager;
	private CbCheckBox cbMultipleOrder = new CbCheckBox(resBCbasics.getString("LAB_SET_MULTIPLE_ORDER"));

	CbLabel labelSubstituteName = new CbLabel(resBCbasics.getString("LAB_SUBSTITUTE_NAME"));
	CbLabel labelConnectedAtom_1 = new CbLabel(resBCbasics.getString("LAB_CONNECTED_ATOM_1"));
	CbLabel labelConnectedAtom_2 = new CbLabel(resBCbasics.getString("LAB_CONNECTED_ATOM_2"));
	CbLabel labelConnectedAtom_3 = new CbLabel(resBCbasics.getString("LAB_CONNECTED_ATOM_3"));
	/**
	 * Value labels hold a single space when empty; every check trims the text, so a blank slot
	 * reads as empty.
	 */
	CbLabel labelConnectedAtom_1_value = new CbLabel(" ");
	CbLabel labelConnectedAtom_2_value = new CbLabel(" ");
	CbLabel labelConnectedAtom_3_value = new CbLabel(" ");

	
	/**
	 * Per-slot status labels: they show the choose-list prompt until a list is set, and their text
	 * is compared with that prompt to pick red or blue.
	 */
	CbLabel lbAddList_1 = new CbLabel(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
	CbLabel lbAddList_2 = new CbLabel(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
	CbLabel lbAddList_3 = new CbLabel(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));

	CbLabel labelBlank_1 = new CbLabel("");
	CbLabel labelBlank_2 = new CbLabel("");
	CbLabel labelBlank_3 = new CbLabel("");
	CbLabel labelDescription = new CbLabel(resBCbasics.getString("LAB_MUTATION_DESC"));

	CbTextField txtSubstituteName = new CbTextField(resBCbasics.getString("LAB_SUBSTITUTE_DEFAULT_NAME"));
	CbButton btnAddDir_1 = new CbButton(resBCbasics.getString("BTN_ADD_ORDER"));
	CbButton btnAddDir_2 = new CbButton(resBCbasics.getString("BTN_ADD_ORDER"));
	CbButton btnAddDir_3 = new CbButton(resBCbasics.getString("BTN_ADD_ORDER"));

	CbButton btnSubstituteAllOptions = new CbButton(resBCbasics.getString("BTN_SUBSTITUTE_ALL_OPTIONS"));
	/**
	 * Hidden in init; when clicked it opens the list builder for slot one, like btnAddDir_1 but
	 * without the recolouring.
	 */
	CbButton btnRTRTesticus =  new CbButton("RTR Testicus");
	
	
	/**
	 * Last directory chosen in actionSaveIntoDirectory, reused as the chooser's starting point
	 * next time.
	 */
	String strSaveIntoDirectory = "";

	/**
	 * Substitute entries per slot as returned by the FileListBuilder. While multiple order is off,
	 * lists two and three are the same object as list one; turning it on sets them to null until
	 * they are rebuilt.
	 */
	List<String> substituteList_1 = new ArrayList<String>();
	List<String> substituteList_2 = new ArrayList<String>();
	List<String> substituteList_3 = new ArrayList<String>();
	List<String> substituteListDefault = new ArrayList<String>();
	
	/**
	 * Built on first use by actionBuildFileList and reused for every slot.
	 */
	FileListBuilder fileListBuilder = null;
	
	public MutationToolPropertiesPanel()
	{
		super(MutationTool.class);
		this.setLayout(new GridBagLayout());
		init();
	}
	
	private void init() {
		
		lbAddList_1.setEnabled(true);
		lbAddList_2.setEnabled(false);
		lbAddList_3.setEnabled(false);
		
		lbAddList_1.setForeground(Color.RED);
		lbAddList_2.setForeground(Color.RED);
		lbAddList_3.setForeground(Color.RED);
		
		btnSubstituteAllOptions.addActionListener(this);
		btnRTRTesticus.addActionListener(this);
		cbMultipleOrder.addActionListener(this);
		// Applies the checkbox's initial state to the buttons and labels of slots two and three.
		// resetAllValues at the end then replaces all lists, so only the enabled states survive
		// from here.
		actionSetMultipleOrder(cbMultipleOrder.isSelected());
		
		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);

		pSubstitute = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_MUTATION_TOOL"));
		
		c.setGBCwgf(0.1, 1, GridBagConstraints.BOTH);
		pSubstitute.add(labelSubstituteName, c);
		// REMAINDER ends the GridBag row after the text field, so the name label and field share
		// one row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		pSubstitute.add(txtSubstituteName, c);

		c.setGBCwgf(1, 1, GridBagConstraints.HORIZONTAL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pSubstitute.add(cbMultipleOrder, c);
		
		

		initConnectedAtomsPanel();
		
		
		

		c.setGBCwgf(1, 1, GridBagConstraints.HORIZONTAL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pSubstitute.add(pConnectedAtoms, c);
		
		c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pSubstitute.add(Box.createVerticalGlue(), c);

		
		// RTR Testicus
		pSubstitute.add(btnRTRTesticus, c);
		// Added to the same row as the generate button but hidden, and GridBagLayout skips
		// invisible components.
		btnRTRTesticus.setVisible(false);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		pSubstitute.add(btnSubstituteAllOptions, c);
		
		
		c.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		pSubstitute.add(Box.createVerticalGlue(), c);
		

		// Only the scroll pane is added to the panel itself, so the whole form scrolls when the
		// properties area is small.
		JScrollPane scrollPane = new JScrollPane(pSubstitute);
		add (scrollPane, c);
		
		// Runs last so the lists, prompts and colours start from a known empty state whatever
		// actionSetMultipleOrder did above.
		resetAllValues();
		
	}

	private void initFileListBuilder() {
		// The builder opens in the prefabs directory below the application directory and offers
		// only .sdf files. setModal(true) is what lets actionBuildFileList read the list back
		// right after setVisible.
		fileListBuilder = new FileListBuilder(
				new JFrame(),
				new File(CbConfiguration.getApplDirectory() + File.separator
						+ resBCbasics.getString("TMOLEX_PREFABS_DIR")));
		FileNameExtensionFilter fragFilter = new FileNameExtensionFilter(
				"fragment files (*.sdf)", "sdf");
		fileListBuilder.addFileFilter(fragFilter);
		fileListBuilder.setTitle(resBCbasics.getString("DT_FRAGMENT_LIST_BUILDER"));
		fileListBuilder.setPreferredSize(new Dimension(1000, 450));
		fileListBuilder.setSize(new Dimension(1000, 450));
		fileListBuilder.setLocationRelativeTo(WorkingPane.getWorkingPane());
		fileListBuilder.setModal(true);
	}
	
	
	private void initConnectedAtomsPanel() {
		
		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
				
		btnAddDir_1.addActionListener(this);
		btnAddDir_2.addActionListener(this);
		btnAddDir_3.addActionListener(this);
		
		// Opaque so a background colour on the value labels is painted; resetConnectedAtomsFields
		// clears it with null.
		labelConnectedAtom_1_value.setOpaque(true);
		labelConnectedAtom_2_value.setOpaque(true);
		labelConnectedAtom_3_value.setOpaque(true);
		
		pConnectedAtoms = new CbPanel(new GridBagLayout(), "");
		
		// Line 1
		c.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);
		pConnectedAtoms.add(labelConnectedAtom_1, c);
		pConnectedAtoms.add(labelConnectedAtom_1_value, c);	
		pConnectedAtoms.add(labelBlank_1,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(btnAddDir_1,c);
		// Line 2
		c.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(lbAddList_1, c);
		
		// Line 3
		c.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);
		pConnectedAtoms.add(labelConnectedAtom_2, c);
		pConnectedAtoms.add(labelConnectedAtom_2_value, c);
		pConnectedAtoms.add(labelBlank_2,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(btnAddDir_2,c);
		// Line 4
		c.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(lbAddList_2, c);

		c.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);
		// Line 5
		pConnectedAtoms.add(labelConnectedAtom_3, c);
		pConnectedAtoms.add(labelConnectedAtom_3_value, c);
		pConnectedAtoms.add(labelBlank_3,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(btnAddDir_3,c);
		// Line 6
		c.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(lbAddList_3, c);
		
	}



	/* -----------------------------------------------------------------------*/
	// Override 	
	/* -----------------------------------------------------------------------*/

	@Override
	public void setSelectables(Selectable[] selectables)
	{
		// Ignores the passed selectables and reads the selection from the active panel instead,
		// which must be a MoleculeEditor or the cast fails.
		m_selectionManager = ((MoleculeEditor)
				WorkingPane.getWorkingPane().getActivePanel()).getSelectionManager();
		
		// Selections of four or more are ignored, leaving the slots and button text as they were.
		if(m_selectionManager.getSelected().length < 4) {
			writeCurrentConnectedAtoms();
			writeCurrentMoleculesAmount();
		}
	}
	
	/* -----------------------------------------------------------------------*/
	// Listeners 	
	/* -----------------------------------------------------------------------*/
	
	@Override
	public void stateChanged(ChangeEvent e) {}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	// Generation needs slot one's atom and list; slots two and three are optional.
	if (e.getSource() == btnSubstituteAllOptions) {	
			
			if(validateFields()){
				m_molecule = WorkingPane.getWorkingPane().getActivePanel().getMolecule();
				actionSaveIntoDirectory();
			}else{
				JOptionPane.showMessageDialog(this,
						"Define linked atom and add molecule directory!",
						"Validation", JOptionPane.WARNING_MESSAGE);
			}
			
		}else if (e.getSource() == btnRTRTesticus) {
			actionBuildFileList(SUBSTITUTE_INDEX_1);
		}else if (e.getSource() == btnAddDir_1) {
			actionBuildFileList(SUBSTITUTE_INDEX_1);
			// Red while the label still shows the prompt, which is the case when the builder
			// returned an empty list; blue otherwise.
			if(lbAddList_1.getText().trim().equals(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"))){
				lbAddList_1.setForeground(Color.RED);
			}else{
				lbAddList_1.setForeground(Color.BLUE);
			}			
			actionSynchronizationAddOrder();
		}else if (e.getSource() == btnAddDir_2) {
			actionBuildFileList(SUBSTITUTE_INDEX_2);
			if(lbAddList_2.getText().trim().equals(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"))){
				lbAddList_2.setForeground(Color.RED);
			}else{
				lbAddList_2.setForeground(Color.BLUE);
			}	
		}else if (e.getSource() == btnAddDir_3) {
			actionBuildFileList(SUBSTITUTE_INDEX_3);
			if(lbAddList_3.getText().trim().equals(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"))){
				lbAddList_3.setForeground(Color.RED);
			}else{
				lbAddList_3.setForeground(Color.BLUE);
			}	
		}else if (e.getSource() == cbMultipleOrder) {
			actionSetMultipleOrder(cbMultipleOrder.isSelected());
		}
		
	}

	private boolean validateFields() {
		boolean bResult = false;
		
		// Only slot one is checked; a reset value label holds a single space, which trims to empty
		// and fails here.
		if (!"".equals(labelConnectedAtom_1_value.getText().trim()) && substituteList_1.size() > 0){
			bResult = true;
		}

		return bResult;
	}
	
	private void resetConnectedAtomsFields() {
		labelConnectedAtom_1_value.setText(" ");
		labelConnectedAtom_2_value.setText(" ");
		labelConnectedAtom_3_value.setText(" ");
		// A null background makes the opaque label show its parent's background again.
		labelConnectedAtom_1_value.setBackground(null);
		labelConnectedAtom_2_value.setBackground(null);
		labelConnectedAtom_3_value.setBackground(null);
	}

	private void writeCurrentConnectedAtoms() {
		// Clears every slot first, so an atom dropped from listConnAtoms leaves no stale text and
		// later atoms shift up one slot.
		resetConnectedAtomsFields();

		calcConnAtomsArray();
		
		m_selectionManager.getSelected();
		
		String separator = ":";
		
		for (int i = 0; i < listConnAtoms.size(); i++) {
			if (listConnAtoms.get(i) != null){
				// Written as symbol, colon, ID; for example, an atom with symbol C and ID 12 shows
				// C:12.
				String elSymbol = listConnAtoms.get(i).getElement().getSymbol();
				Integer elLabel = listConnAtoms.get(i).getID();
				
				// Write the atom into the label matching its position
				if(i==0){
					labelConnectedAtom_1_value.setText(elSymbol + separator + elLabel.toString());
				} else if(i==1){
					labelConnectedAtom_2_value.setText(elSymbol + separator + elLabel.toString());
				} else if(i==2){
					labelConnectedAtom_3_value.setText(elSymbol + separator + elLabel.toString());
				}
			}
		}
		
	}
	
	
	private void calcConnAtomsArray() {
		
		Selectable[] selected = m_selectionManager.getSelected();
		
		// Deselecting everything also clears the substitute lists, not only the atoms.
		if(selected.length == 0) {  // Atom was unselected
			resetAllValues();
		} else if (selected.length == 1) { // First atom was selected
			resetConnAtomsArray();
			// The first atom may have zero or one bond, while later atoms must have exactly one; a
			// rejected atom gets a message and is deselected. The casts assume only EditableAtoms
			// are selected.
			if(((EditableAtom)selected[0]).getBondCount() < 2){
				listConnAtoms.add((EditableAtom)selected[0]);
			} else {
				showMsgAmountBondsNotAcceptable();
				((EditableAtom)selected[0]).setSelected(false);
			}
		} else if (selected.length == 2 || selected.length == 3) { // Second or third atom was selected
			// A selection longer than the list means an atom was added; otherwise one was removed.
			// For example, list [A] with selection [A,B] adds B, and list [A,B,C] with selection
			// [A,C] removes B, so C moves to slot two.
			if(selected.length > listConnAtoms.size()){
				addNewConnectedAtom();
			} else { // Atom was unselected
				removeConnectedAtom();
			}
		}
	}

	private void addNewConnectedAtom() {
		Selectable[] selected = m_selectionManager.getSelected();
		
		for (int i = 0; i < selected.length; i++) {
			// Skips atoms already tracked; the first untracked one is handled and the loop stops,
			// so at most one atom joins per selection event.
			int searchAtom = listConnAtoms.indexOf((EditableAtom)selected[i]);

			if(searchAtom != -1 ){
				continue;
			} else {
				if(((EditableAtom)selected[i]).getBondCount() == 1){
					listConnAtoms.add((EditableAtom)selected[i]);
				} else {
					showMsgAmountBondsNotAcceptable();
					((EditableAtom)selected[i]).setSelected(false);
				}
				break;
			}
		}	
		
	}


	private void removeConnectedAtom() {
		Selectable[] selected = m_selectionManager.getSelected();

		for (int i = 0; i < listConnAtoms.size(); i++) {
			
			boolean toDelete = true;
			
			for (int j = 0; j < selected.length; j++) {
				if(listConnAtoms.get(i) == (EditableAtom)selected[j]){
					toDelete = false;
					break;
				} 
			}
			
			if(toDelete){
				// Decrementing i keeps the loop on the element that shifted into the removed
				// position.
				listConnAtoms.remove(i--);
			}
		}	
	}

	private void resetConnAtomsArray() {
		listConnAtoms.clear();
	}

	private void showMsgAmountBondsNotAcceptable(){
		JOptionPane.showMessageDialog(this,
				resBCbasics.getString("LAB_AMOUNT_BONDS_MSG"),
				resBCbasics.getString("LAB_AMOUNT_BONDS_TITLE"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Directory chooser that starts at the path in txtField, or at the prefabs directory when the
	 * field is blank, and writes the chosen absolute path back only on approval.
	 */
	private void actionFileChooser(CbTextField txtField) {
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		if (txtField.getText().trim().equals("")) {
			File homeDir = new File(CbConfiguration.getApplDirectory() + File.separator
					+ resBCbasics.getString("TMOLEX_PREFABS_DIR"));
			fc.setSelectedFile(homeDir);
		} else {
			fc.setSelectedFile(new File(txtField.getText()));
		}

		fc.setCurrentDirectory(fc.getSelectedFile());

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			txtField.setText(fc.getSelectedFile().getAbsolutePath());
		}
		
	}
	
	private void actionSynchronizationAddOrder() {
		
		// With multiple order off, slots two and three point at list one's object, so
		// writeCurrentMoleculesAmount uses list one's size for every filled slot; the label texts
		// are copied to match.
		if(!cbMultipleOrder.isSelected()){
			substituteList_2 = substituteList_1;
			substituteList_3 = substituteList_1;
			lbAddList_2.setText(lbAddList_1.getText());
			lbAddList_3.setText(lbAddList_1.getText());
		}
		
		// Colours are recomputed for all three labels, whether or not their text was just copied.
		if(lbAddList_1.getText().trim().equals(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"))){
			lbAddList_1.setForeground(Color.RED);
		}else{
			lbAddList_1.setForeground(Color.BLUE);
		}			
		if(lbAddList_2.getText().trim().equals(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"))){
			lbAddList_2.setForeground(Color.RED);
		}else{
			lbAddList_2.setForeground(Color.BLUE);
		}
		if(lbAddList_3.getText().trim().equals(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"))){
			lbAddList_3.setForeground(Color.RED);
		}else{
			lbAddList_3.setForeground(Color.BLUE);
		}
		
	}

	private void actionSetMultipleOrder(boolean bValue) {
		// enable or disable the second and third add buttons and list labels
		btnAddDir_2.setEnabled(bValue);
		btnAddDir_3.setEnabled(bValue);
		
		lbAddList_2.setEnabled(bValue);
		lbAddList_3.setEnabled(bValue);
		
		if(bValue){
			// Lists two and three become null; writeCurrentMoleculesAmount then counts those slots
			// as factor one until a list is built.
			substituteList_2 = null;
			substituteList_3 = null;
			lbAddList_2.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
			lbAddList_3.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
			lbAddList_2.setForeground(Color.RED);
			lbAddList_3.setForeground(Color.RED);
		} else {
			actionSynchronizationAddOrder();
		}
		// Refreshes the button count because the lists behind slots two and three changed.
		writeCurrentMoleculesAmount();
	}

	private void actionSaveIntoDirectory() {
		
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Starts at the last directory chosen here.
		fc.setSelectedFile(new File(strSaveIntoDirectory));
		
		fc.setCurrentDirectory(fc.getSelectedFile());
		fc.revalidate();
		fc.repaint();

		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// This static BasicProcessBar flag affects the whole application, and this class never
			// sets it back.
			BasicProcessBar.ALLWAYS_ON_TOP = true;
			strSaveIntoDirectory = fc.getSelectedFile().getAbsolutePath();
			
			((MoleculeEditor)WorkingPane.
					getWorkingPane().getActivePanel()).getMoleculeEditor();
			m_selectionManager.getSelected();
		}
	}

	/*---- Action Methods ---*/
	private void actionBuildFileList(int substituteListIndex) {
		
		if(fileListBuilder == null) {
			initFileListBuilder();
		}

		// Loads the slot's current list into the builder; for slots two and three this may be list
		// one's object or null, depending on multiple order.
		switch (substituteListIndex) {
			case SUBSTITUTE_INDEX_1:	fileListBuilder.setFileList(substituteList_1);
					break;
			case SUBSTITUTE_INDEX_2: fileListBuilder.setFileList(substituteList_2);
					break;
			case SUBSTITUTE_INDEX_3: fileListBuilder.setFileList(substituteList_3);
					break;
			default: fileListBuilder.setFileList(substituteListDefault);
					break;
		}

		// The builder was made modal, so setVisible blocks until the user closes it, and the list
		// read below is the edited one.
		fileListBuilder.setVisible(true);
		fileListBuilder.toFront();
		fileListBuilder.repaint();
		
		switch (substituteListIndex) {
			case SUBSTITUTE_INDEX_1:	{
				// For example, three entries give the LAB_SUBSTITUTE_LIST_1 text followed by "- 3"
				// and the plural noun; an empty list restores the prompt.
				substituteList_1 = fileListBuilder.getFileList();
					if(substituteList_1.size()>0){
						lbAddList_1.setText(resBCbasics.getString("LAB_SUBSTITUTE_LIST_1") 
												+ " " + getAmountMoleculesFromList(substituteList_1));
					}else{
						lbAddList_1.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
					}
					// List one is a new object now, so lists two and three are aliased to it again
					// when multiple order is off.
					actionSynchronizationAddOrder();
					break;
			}
			case SUBSTITUTE_INDEX_2: {
				substituteList_2 = fileListBuilder.getFileList();
					if(substituteList_2.size()>0){
						lbAddList_2.setText(resBCbasics.getString("LAB_SUBSTITUTE_LIST_2") 
												+ " " + getAmountMoleculesFromList(substituteList_2));
					}else{
						lbAddList_2.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
					}
					break;
			}
			case SUBSTITUTE_INDEX_3: {
				substituteList_3 = fileListBuilder.getFileList();
					if(substituteList_3.size()>0){
						lbAddList_3.setText(resBCbasics.getString("LAB_SUBSTITUTE_LIST_3") 
												+ " " + getAmountMoleculesFromList(substituteList_3));
					}else{
						lbAddList_3.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
					}
					break;
			}
			default: substituteListDefault = fileListBuilder.getFileList();
					break;
		}
		// Recomputes the button count for the new list sizes.
		writeCurrentMoleculesAmount();
		
	}
	
	private String getAmountMoleculesFromList(List myList) {
		String res = "";
		// Sizes 0 and 1 take the singular noun and larger sizes the plural; a null list gives an
		// empty string.
		if(myList != null && myList.size()<2){
			res = "- " + myList.size() + " " + LAB_MOLECULE;
		} else if(myList != null && myList.size()>1) {
			res = "- " + myList.size() + " " + LAB_MOLECULES;
		}
		return res;
	}

	private void writeCurrentMoleculesAmount() {
		// Each slot contributes one more than its list size when its atom label is filled and its
		// list is non-null, otherwise one, and the product goes on the generate button. For
		// example, with atoms in slots one and two, multiple order off and two entries in list
		// one, the count is 3 × 3 × 1 = 9.
		int cntList_1 = 1;
		int cntList_2 = 1;
		int cntList_3 = 1;
		
		if(!labelConnectedAtom_1_value.getText().trim().equals("") && substituteList_1 != null){
			cntList_1 = substituteList_1.size() + 1;
		}
		if(!labelConnectedAtom_2_value.getText().trim().equals("") && substituteList_2 != null){
			cntList_2 = substituteList_2.size() + 1;
		}
		if(!labelConnectedAtom_3_value.getText().trim().equals("") && substituteList_3 != null){
			cntList_3 = substituteList_3.size() + 1;
		}

		// Calculate the number of resulting molecules
		int resCombinations = cntList_1 * cntList_2 * cntList_3;
		
		if(resCombinations == 0){
			btnSubstituteAllOptions.setText(resBCbasics.getString("BTN_SUBSTITUTE_ALL_OPTIONS"));
		} else if(resCombinations == 1){
			btnSubstituteAllOptions.setText(resBCbasics.getString("BTN_SUBSTITUTE_ALL_OPTIONS")
											+ " " + resCombinations + " " + LAB_MOLECULE);
		} else if(resCombinations > 1){
			btnSubstituteAllOptions.setText(resBCbasics.getString("BTN_SUBSTITUTE_ALL_OPTIONS")
											+ " " + resCombinations + " " + LAB_MOLECULES);
		}
		
	}

	private void resetAllValues() {
		// Fresh list objects replace the old ones, dropping earlier aliasing between slots until
		// the sync below restores it.
		substituteList_1 = new ArrayList<String>();
		substituteList_2 = new ArrayList<String>();
		substituteList_3 = new ArrayList<String>();
		substituteListDefault = new ArrayList<String>();
		
		lbAddList_1.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
		lbAddList_2.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
		lbAddList_3.setText(resBCbasics.getString("LAB_CHOOSE_SUBSTITUTE_LIST"));
		
		resetConnAtomsArray();
		resetConnectedAtomsFields();
		// Aliases lists two and three again if multiple order is off and recolours the prompts
		// red; the button count is left for the caller to refresh.
		actionSynchronizationAddOrder();
	}
	
}
