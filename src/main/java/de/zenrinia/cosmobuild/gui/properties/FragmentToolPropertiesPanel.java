/*
 * Lets the user mark one to three atoms of the molecule in the active editor as link points, shows
 * them as "symbol:ID" labels, and saves that molecule as a building-block fragment or deletes a
 * stored fragment file. setSelectables reads the editor's current selection and updates
 * listConnAtoms step by step, comparing the selection size with the list size to decide whether an
 * atom was added or removed. Saving copies listConnAtoms into the molecule, derives the fragment
 * and molecule names from the text field, and sets the molecule's SdfFrFile flag only around the
 * editor's saveAsFragment call. The remove button deletes a chosen SDF file together with its
 * companion file and fires a settings-changed event.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.FragmentTool;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.SelectionManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FragmentToolPropertiesPanel extends PropertiesPanel implements
		ChangeListener, ActionListener {

	private CbPanel pFragment;
	private CbPanel pConnectedAtoms;

	private EditableMolecule m_molecule;
	/**
	 * Connected atoms in the order they were accepted; indexes 0 to 2 feed the three description
	 * labels. The list persists across setSelectables calls so that each new selection can be
	 * compared with it, and every entry had exactly one bond when it was added.
	 */
	List<EditableAtom> listConnAtoms = new ArrayList<EditableAtom>();

	/**
	 * Taken from the active MoleculeEditor on every setSelectables call; the calc, add and remove
	 * helpers read it and rely on that refresh having happened first.
	 */
	SelectionManager m_selectionManager;

	CbLabel labelFragmentName = new CbLabel(resBCbasics
			.getString("LAB_SUBSTITUTE_NAME_FRAGMENT_TOOL"));
	CbLabel labelConnectedAtom_1 = new CbLabel(resBCbasics
			.getString("LAB_CONNECTED_ATOM_1"));
	CbLabel labelConnectedAtom_2 = new CbLabel(resBCbasics
			.getString("LAB_CONNECTED_ATOM_2"));
	CbLabel labelConnectedAtom_3 = new CbLabel(resBCbasics
			.getString("LAB_CONNECTED_ATOM_3"));

	/**
	 * The description labels are made opaque in initConnectedAtomsPanel, and
	 * resetConnectedAtomsFields puts them back to a single space.
	 */
	CbLabel labelConnectedAtom_1_desc = new CbLabel(" ");
	CbLabel labelConnectedAtom_2_desc = new CbLabel(" ");
	CbLabel labelConnectedAtom_3_desc = new CbLabel(" ");
	CbLabel labelBlank = new CbLabel("");

	CbLabel labelDescription = new CbLabel(resBCbasics
			.getString("LAB_CONNECTED_ATOM_DESC"));
	CbTextField txtFragmentName = new CbTextField();
	CbButton btnSaveFragment = new CbButton(resBCbasics
			.getString("BTN_SAVE_FRAGMENT"));
	CbButton btnRemoveFragment = new CbButton(resBCbasics
			.getString("BTN_REMOVE_FRAGMENT"));

	/**
	 * The layout must be set before init runs, because init adds every component with GridBag
	 * constraints.
	 */
	public FragmentToolPropertiesPanel() {
		super(FragmentTool.class);
		this.setLayout(new GridBagLayout());
		init();
	}

	private void init() {
		// Listener
		btnSaveFragment.addActionListener(this);
		btnRemoveFragment.addActionListener(this);
		// This one constraints object is reused for every add below, so each component gets
		// whatever weights, fill and gridwidth were set just before it; REMAINDER ends the current
		// row.
		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);

		pFragment = new CbPanel(new GridBagLayout(), resBCbasics
				.getString("PT_SUBSTITUTE_TOOL"));
		c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pFragment.add(labelFragmentName, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pFragment.add(txtFragmentName, c);

		c.setGBCweightxywf(1.0, 1.0, GridBagConstraints.REMAINDER,
				GridBagConstraints.BOTH);
		pFragment.add(labelDescription, c);

		/* CbPanel: ConnectedAtoms */
		initConnectedAtomsPanel();
		// pConnectedAtoms is null until initConnectedAtomsPanel has run, so that call has to come
		// before this add.
		c.setGBCwgf(1.0, 1, GridBagConstraints.HORIZONTAL);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pFragment.add(pConnectedAtoms, c);

		c.setGBCwgf(0.8, 1, GridBagConstraints.HORIZONTAL);
		pFragment.add(Box.createVerticalGlue(), c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		pFragment.add(btnSaveFragment, c);

		c.setGBCwgf(0.8, 1, GridBagConstraints.HORIZONTAL);
		pFragment.add(Box.createVerticalGlue(), c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		pFragment.add(btnRemoveFragment, c);

		// Filler
		c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		pFragment.add(Box.createVerticalGlue(), c);

		// Addition to this panel
		this.add(pFragment, c);
	}

	/**
	 * Builds three identical rows, each made of a caption, its description label and a blank label
	 * that ends the row, followed by a vertical glue row.
	 */
	private void initConnectedAtomsPanel() {
		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
		// labels for desc settings
		labelConnectedAtom_1_desc.setOpaque(true);
		labelConnectedAtom_2_desc.setOpaque(true);
		labelConnectedAtom_3_desc.setOpaque(true);

		pConnectedAtoms = new CbPanel(new GridBagLayout(), "");

		// 1.Atom
		c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pConnectedAtoms.add(labelConnectedAtom_1, c);

		pConnectedAtoms.add(labelConnectedAtom_1_desc, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(labelBlank, c);
		c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		pConnectedAtoms.add(Box.createVerticalGlue(), c);

		// 2.Atom
		c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pConnectedAtoms.add(labelConnectedAtom_2, c);
		pConnectedAtoms.add(labelConnectedAtom_2_desc, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(labelBlank, c);
		c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		pConnectedAtoms.add(Box.createVerticalGlue(), c);

		// 3.Atom
		c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pConnectedAtoms.add(labelConnectedAtom_3, c);
		pConnectedAtoms.add(labelConnectedAtom_3_desc, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pConnectedAtoms.add(labelBlank, c);
		c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		pConnectedAtoms.add(Box.createVerticalGlue(), c);
	}

	/**
	 * The selectables argument is not used; the selection is read from the active panel, which is
	 * cast to MoleculeEditor. Only selections of fewer than four items update the list and labels,
	 * so with four or more both keep their previous state.
	 */
	@Override
	public void setSelectables(Selectable[] selectables) {
		// Ask if the selected count is less then 4
		m_selectionManager = ((MoleculeEditor) WorkingPane.getWorkingPane()
				.getActivePanel()).getSelectionManager();
		if (m_selectionManager.getSelected().length < 4) {
			// write current ConAtoms to settings
			writeCurrentConnectedAtoms();
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSaveFragment) {
			// Save Molecule
			m_molecule = WorkingPane.getWorkingPane().getActivePanel()
					.getMolecule();

			// Saving needs one to three connected atoms; an empty list leads to the warning dialog
			// in the else branch.
			if (listConnAtoms.size() > 0 && listConnAtoms.size() <= 3) {
				// overwrite calculated listConnAtoms
				m_molecule.setListConnectedAtoms(listConnAtoms);

				// determine substitutive fragment name
				String substituteFrName = "";
				// A typed name is cleaned and prefixed, e.g. "my frag-x" loses its hyphen to give
				// "my fragx", its space becomes "my_fragx", and the fragment name is "-my_fragx".
				if (!"".equals(txtFragmentName.getText().trim())) {
					// no empty string
					// delete all illegal characters
					substituteFrName = txtFragmentName.getText().trim()
							.replaceAll("-", "");
					substituteFrName = substituteFrName
							.replaceAll(" ", "_");
					substituteFrName = "-" + substituteFrName;
				} else {
					// With a blank name the user is asked to confirm; OK puts the default name
					// into both the text field and the fragment name, and Cancel returns without
					// saving, though the connected atoms have already been written to the
					// molecule.
					if (JOptionPane
							.showConfirmDialog(
									this,
									"You did not define a linked atom and a substitutive name.\nContinue anyway?",
									"Create building block", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
						// write fragmentname property in TxtField
						txtFragmentName.setText(COSMObuild.resBCbuild
								.getString("DEF_FRAGMENT_NAME"));
						substituteFrName = "-"
								+ COSMObuild.resBCbuild
										.getString("DEF_FRAGMENT_NAME");
					} else {
						return;
					}
				}

				// fragmentname equals moleculename
				String tempMoleculeName = substituteFrName.replaceAll("-", "");
				// The molecule name is the fragment name without hyphens, e.g. "-my_fragx" gives
				// "my_fragx"; the space replacement matters for the default name, since typed
				// names were already cleaned.
				tempMoleculeName = tempMoleculeName.replaceAll(" ", "_");
				m_molecule.setName(tempMoleculeName);

				m_molecule.setFragmentName(substituteFrName);
				// The flag is set only for the duration of saveAsFragment and is cleared again
				// right after it.
				m_molecule.setSdfFrFile(true);
				((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel())
						.saveAsFragment();

				// Reset SdfFrFile parameter
				m_molecule.setSdfFrFile(false);

			} else {
				// Show message that one atom must be selected
				JOptionPane.showMessageDialog(this,"You did not define a linked atom.\nClick minimum one and maximum three atoms.",
						"Save to building block collection",JOptionPane.WARNING_MESSAGE);
			}
		} else if(e.getSource() == btnRemoveFragment){
			// Remove branch: opens a file chooser on the fragment directory that offers only SDF
			// files.
			JFileChooser fileChooserToDelete = new JFileChooser();
			fileChooserToDelete.setCurrentDirectory(new File(BuilderSettings.FRAGMENT_PATH));
			fileChooserToDelete.setAcceptAllFileFilterUsed(false);
			fileChooserToDelete.addChoosableFileFilter(CbFileFilter.SDFFILTER);
			fileChooserToDelete.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int retValue = fileChooserToDelete.showDialog(COSMObuild
					.getCOSMOBuild(), resBCbasics.getString("BTN_DELETE"));
			if (retValue == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooserToDelete.getSelectedFile();
				if(selectedFile.exists()){
					// first delete fr-file if exists
					File frFile = new File(selectedFile.getAbsolutePath()+resBCbasics.getString("EXT_FR"));
					// A file that cannot be deleted now is scheduled with deleteOnExit, and a
					// SecurityException from any of these calls is logged as a warning.
					try {
						boolean ok = true;
						if(frFile.exists()){
							ok = frFile.delete();
							if(!ok){
								frFile.deleteOnExit();
							}
						}
						// then delete sdF-file 
						ok = selectedFile.delete();
						if(!ok){
							selectedFile.deleteOnExit();
						}
						// EVENT_SETTINGS_CHANGED fires only when the selected file was deleted immediately. A
						// deletion deferred to exit does not fire it.
						if(ok){
							InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
						}
					} catch (SecurityException ioe){
						CbLog.getErrorLogger().log(Level.WARNING,ioe.getMessage(),ioe);
					}
				}
			}
		}

	}

	/**
	 * Clears the text and background of all three description labels before they are filled again.
	 */
	private void resetConnectedAtomsFields() {
		labelConnectedAtom_1_desc.setText(" ");
		labelConnectedAtom_2_desc.setText(" ");
		labelConnectedAtom_3_desc.setText(" ");

		labelConnectedAtom_1_desc.setBackground(null);
		labelConnectedAtom_2_desc.setBackground(null);
		labelConnectedAtom_3_desc.setBackground(null);
	}

	/**
	 * Resets the labels, updates listConnAtoms from the selection, then writes "symbol:ID" for
	 * each of up to three entries, e.g. a Cl atom with ID 5 at index 0 shows "Cl:5" in the first
	 * label.
	 */
	private void writeCurrentConnectedAtoms() {
		resetConnectedAtomsFields();
		String separator = ":";
		// Proof selection for MaxAtom count
		calcConnAtomsArray();

		m_selectionManager.getSelected();

		for (int i = 0; i < listConnAtoms.size(); i++) {
			if (listConnAtoms.get(i) != null) {
				String elSymbol = listConnAtoms.get(i).getElement().getSymbol();
				Integer elLabel = listConnAtoms.get(i).getID();
				if (i == 0) {
					labelConnectedAtom_1_desc.setText(elSymbol + separator
							+ elLabel.toString());
				} else if (i == 1) {
					labelConnectedAtom_2_desc.setText(elSymbol + separator
							+ elLabel.toString());
				} else if (i == 2) {
					labelConnectedAtom_3_desc.setText(elSymbol + separator
							+ elLabel.toString());
				}
			}
		}

	}

	/**
	 * No selection clears the list. A single selected atom starts a fresh list if it has exactly
	 * one bond, otherwise it is rejected and deselected. For two or three items the counts decide:
	 * list [A] and selection [A,B] gives 2 > 1, so B is added; list [A,B] and selection [A] gives
	 * the single-atom path.
	 */
	private void calcConnAtomsArray() {
		Selectable[] selected = m_selectionManager.getSelected();
		if (selected.length == 0) {
			this.resetConnAtomsArray();
		} else if (selected.length == 1) {
			this.resetConnAtomsArray();
			// Proof connected Bonds of Atom
			if (((EditableAtom) selected[0]).getBondCount() == 1) {
				// Every selected item is cast to EditableAtom here and in the helpers below.
				listConnAtoms.add(((EditableAtom) selected[0]));
			} else {
				this.showMsgAmountBondsNotAcceptable();
				((EditableAtom) selected[0]).setSelected(false);
			}
		} else if (selected.length == 2 || selected.length == 3) {
			// Two or three selected
			if (selected.length > listConnAtoms.size()) {
				// It was atom selected so proof validity for the newly selected
				// atom
				// Proof for already existing
				addNewConnectedAtom();
			} else {
				removeConnectedAtom();
			}
		}
	}

	/**
	 * Handles only the first selected atom that is not yet in the list, then stops; an atom whose
	 * bond count is not one is rejected and deselected, so the list can end up shorter than the
	 * selection.
	 */
	private void addNewConnectedAtom() {
		Selectable[] selected = m_selectionManager.getSelected();
		for (int i = 0; i < selected.length; i++) {
			int searchAtom = listConnAtoms
					.indexOf((EditableAtom) selected[i]);
			// Search till you find a new one
			if (searchAtom == -1) {
				if (((EditableAtom) selected[i]).getBondCount() == 1) {
					listConnAtoms.add((EditableAtom) selected[i]);
				} else {
					this.showMsgAmountBondsNotAcceptable();
					((EditableAtom) selected[i]).setSelected(false);
				}
				break;
			}

		}
	}

	/**
	 * Drops every list entry whose identity is not in the current selection. After a removal, i--
	 * keeps the index on the element that slid into the freed slot: list [A,B,C] with selection
	 * [A,C] removes B at i=1, and then C is checked at index 1.
	 */
	private void removeConnectedAtom() {
		Selectable[] selected = m_selectionManager.getSelected();
		for (int i = 0; i < listConnAtoms.size(); i++) {
			boolean toDelete = true;
			for (int j = 0; j < selected.length; j++) {
				if (listConnAtoms.get(i) == (EditableAtom) selected[j]) {
					toDelete = false;
					break;
				}
			}
			if (toDelete) {
				listConnAtoms.remove(i--);
			}
		}
	}

	private void resetConnAtomsArray() {
		listConnAtoms.clear();
	}

	/**
	 * Error dialog for an atom whose bond count is not exactly one.
	 */
	private void showMsgAmountBondsNotAcceptable() {
		JOptionPane.showMessageDialog(this, resBCbasics
				.getString("LAB_AMOUNT_BONDS_MSG"), resBCbasics
				.getString("LAB_AMOUNT_BONDS_TITLE"),
				JOptionPane.ERROR_MESSAGE);
	}

}
