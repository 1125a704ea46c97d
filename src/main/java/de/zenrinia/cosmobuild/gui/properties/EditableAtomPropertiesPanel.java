/*
 * Shows and edits the atoms picked in the molecule editor. setSelectables fills the element box,
 * the position and charge spinners and the hybridisation box from the first selected atom, then
 * keeps every selected atom in m_atoms. The listener methods write later user edits back to each
 * kept atom and pass arrange, saturate, delete, popup and fragment requests to the active
 * MoleculeEditor. m_atoms is null while the controls are being filled, so the events those setter
 * calls fire are ignored. The global fragment flag swaps the normal edit controls for the two
 * fragment buttons.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel registers itself as the listener on its own controls, and both listener methods tell
 * the controls apart by comparing the event source with each field.
 */
public class EditableAtomPropertiesPanel extends PropertiesPanel implements ChangeListener, ActionListener {

	private CbComboBox    m_comboboxElement;
	private CbComboBox    m_comboboxHybridisation;
	private JSpinner      m_spinnerX, m_spinnerY, m_spinnerZ;
	private JSpinner      m_spinnerCharge;
	private CbButton      m_buttonArrange, m_buttonSaturate, m_buttonDelete, m_buttonOpenPopup, m_buttonCreateFragment, m_buttonAddToFragment;
	/**
	 * Atoms that the listener methods change; while it is null, every action and change event is
	 * dropped.
	 */
	private EditableAtom  m_atoms[];

	private CbPanel       pAtom, pFragmentModi, pAtomModi;

	/**
	 * One constraints object is changed between add calls, so each component takes whatever
	 * gridwidth and weight were set last before its add.
	 */
	private CbGbConstraints c;

	/**
	 * The raw selection is kept separately from m_atoms because fragment creation passes it to the
	 * editor unchanged.
	 */
	private Selectable[]  selected;

	/**
	 * This is replaced in setSelectables by a menu the editor provides; the mouse listener reads
	 * the field at press time, so it shows the latest menu.
	 */
	private JPopupMenu     popup    = new JPopupMenu(); // Popup menu for the fragments in the molecule


	public EditableAtomPropertiesPanel() {
		super(EditableAtom.class);
		setLayout(new GridBagLayout());
		c = new CbGbConstraints(CbGbConstraints.STANDARD);
		init();
	}


	private void init() {
		pAtom        = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_ATOM_PROPERTIES"));
		pAtomModi    = new CbPanel(new GridBagLayout());
		pFragmentModi = new CbPanel(new GridBagLayout());

		CbLabel labelElement = new CbLabel(resBCbasics.getString("LAB_ELEMENT"));
		labelElement.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelX = new CbLabel(resBCbasics.getString("LAB_X"));
		labelX.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelY = new CbLabel(resBCbasics.getString("LAB_Y"));
		labelY.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelZ = new CbLabel(resBCbasics.getString("LAB_Z"));
		labelZ.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelCharge = new CbLabel(resBCbasics.getString("LAB_CHARGE"));
		labelCharge.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelHybridisation = new CbLabel(resBCbasics.getString("LAB_HYBRIDISATION"));
		labelHybridisation.setHorizontalAlignment(SwingConstants.CENTER);

		// The list position equals the element number: setSelectables selects by getNumber(), and
		// actionPerformed looks up PSE.getElement(selectedIndex).
		String[] strSymbolsWithQ = new String[104];
		for (int i=0; i<104; i++) {
			strSymbolsWithQ[i] = PSE.getElement(i).getSymbol();
		}

		m_comboboxElement       = new CbComboBox(strSymbolsWithQ);
		// Coordinates are doubles from -5000 to 5000 in steps of 0.1, and stateChanged turns them
		// into floats.
		m_spinnerX              = new JSpinner(new SpinnerNumberModel(0D, -5000D, 5000D, 0.1D));
		m_spinnerY              = new JSpinner(new SpinnerNumberModel(0D, -5000D, 5000D, 0.1D));
		m_spinnerZ              = new JSpinner(new SpinnerNumberModel(0D, -5000D, 5000D, 0.1D));
		// Charge is a whole number between -8 and 8.
		m_spinnerCharge         = new JSpinner(new SpinnerNumberModel(0, -8, 8, 1));
	    // The order of these entries is relied on by index: hybridisation values above 4 map to
	    // index value+2 (5 gives index 7, the SP3D entry), and setDefaultHybridisation uses the
	    // same offsets.
	    m_comboboxHybridisation = new CbComboBox(new String[] {
	    	resBCbasics.getString("KEY_SEL_CUSTOM"),
 	        resBCbasics.getString("KEY_SEL_ONE_BOND"),
	    	resBCbasics.getString("KEY_SEL_SP_LINEAR"),
	    	resBCbasics.getString("KEY_SEL_SP2"),
	    	resBCbasics.getString("KEY_SEL_SP2_LONE_PAIR"),
	    	resBCbasics.getString("KEY_SEL_SP3_LONE_PAIR"),
	    	resBCbasics.getString("KEY_SEL_SP3"),
	    	resBCbasics.getString("KEY_SEL_SP3D"),
	    	resBCbasics.getString("KEY_SEL_SP3D2"),
	    	resBCbasics.getString("KEY_SEL_SP3D3"),
	    	resBCbasics.getString("KEY_SEL_SP3D4")
		});
		m_buttonSaturate        = new CbButton(resBCbasics.getString("BTN_SATURATE"));
		m_buttonArrange         = new CbButton(resBCbasics.getString("BTN_ARRANGE"));
		m_buttonDelete          = new CbButton(resBCbasics.getString("BTN_DELETE"));
		m_buttonOpenPopup       = new CbButton(resBCbasics.getString("BTN_EDIT_ATOM"));

		// Listeners are attached before any atom is set; because m_atoms is still null, events
		// during setup have no effect.
		m_comboboxElement.addActionListener(this);
		m_spinnerX.addChangeListener(this);
		m_spinnerY.addChangeListener(this);
		m_spinnerZ.addChangeListener(this);
		m_spinnerCharge.addChangeListener(this);
		m_comboboxHybridisation.addActionListener(this);
		m_buttonSaturate.addActionListener(this);
		m_buttonArrange.addActionListener(this);
		m_buttonDelete.addActionListener(this);
		m_buttonOpenPopup.addActionListener(this);

		// Each grid row ends with a component added under REMAINDER; after that, gridwidth is set
		// back to 1 for the next row.
		c.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pAtomModi.add(labelElement, c);
		pAtomModi.add(m_comboboxElement, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pAtomModi.add(m_buttonOpenPopup, c);
		c.gridwidth = 1;
		c.weightx = 0.5;
		pAtomModi.add(labelX, c);
		pAtomModi.add(m_spinnerX, c);

		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		pAtomModi.add(new CbLabel(resBCbasics.getString("UNIT_ANGSTROEM")), c);

		c.gridwidth = 1;
		c.weightx = 0.5;
		pAtomModi.add(labelY, c);
		pAtomModi.add(m_spinnerY, c);

		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		pAtomModi.add(new CbLabel(resBCbasics.getString("UNIT_ANGSTROEM")), c);

		c.gridwidth = 1;
		c.weightx = 0.5;
		pAtomModi.add(labelZ, c);
		pAtomModi.add(m_spinnerZ, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		pAtomModi.add(new CbLabel(resBCbasics.getString("UNIT_ANGSTROEM")), c);

		c.gridwidth = 1;
		pAtomModi.add(labelCharge, c);
		pAtomModi.add(m_spinnerCharge, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		pAtomModi.add(Box.createHorizontalGlue(), c);

		c.gridwidth = 1;
		pAtomModi.add(labelHybridisation, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pAtomModi.add(m_comboboxHybridisation, c);

		c.gridwidth = 1;
		pAtomModi.add(m_buttonSaturate, c);
		pAtomModi.add(m_buttonArrange, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pAtomModi.add(m_buttonDelete, c);

		// The fragment buttons sit in their own hidden panel, which setSelectables shows only in
		// fragment mode.
		initPanelForFragmentModi();


		// Charges can only be edited in the standalone mode
		m_spinnerCharge.setEnabled(COSMObuild.isStandAlone());

		// These settings fill both directions and give a small vertical weight. They also stay in
		// force for the three adds that follow, so the inner panels and pAtom stretch too.
		c.setGBCweightxyf(1.0, 0.1, GridBagConstraints.BOTH);
		pAtomModi.add(Box.createVerticalGlue(), c);

		pAtom.add(pAtomModi, c);
		pAtom.add(pFragmentModi, c);

		add(pAtom, c);
	}


	private void initPanelForFragmentModi() {
		// This uses its own constraints object so that the shared one is not disturbed while
		// pAtomModi is laid out.
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

		m_buttonCreateFragment = new CbButton(resBCbasics.getString("BTN_CREATE_FRAGMENT"));
		m_buttonAddToFragment = new CbButton(resBCbasics.getString("BTN_ADD_TO_FRAGMENT"));

		m_buttonCreateFragment.addActionListener(this);
		// Add-to-fragment uses a mouse press instead of an action listener, so the popup can open
		// at the exact point inside the button where it was pressed.
		m_buttonAddToFragment.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		gbc.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		pFragmentModi.add(m_buttonCreateFragment, gbc);
		pFragmentModi.add(m_buttonAddToFragment, gbc);

		// The panel starts hidden; setSelectables toggles it against pAtomModi.
		pFragmentModi.setVisible(false);
	}


	/**
	 * At least one entry is expected, and every entry is cast to EditableAtom, so the selection
	 * must hold atoms only. If the active panel is not a MoleculeEditor, the whole panel is hidden
	 * and nothing else changes.
	 */
	@Override
	public void setSelectables(Selectable[] selectables) {
		if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor)) {
			setVisible(false);
			return;
		}
		selected = selectables;

		// If the fragment modi is active
		if (CbConfiguration.isFragmentModi) {
			((TitledBorder)pAtom.getBorder()).setTitle(resBCbasics.getString("PT_ATOM_PROPERTIES_FRAGMENT_TOOL"));

			// Get the active molecule and select the correct popupmenu
			if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
				// One atom gets the single-atom fragment menu and several get the multiple-atom
				// menu. In any other case the earlier popup is kept.
				if (selected.length == 1 && selected[0] instanceof EditableAtom) {
					popup = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getPopupMenuAllFragmentsForAtom(); 
				} else if (selected.length > 1 && selected[0] instanceof EditableAtom) {
					popup = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getPopupMenuAllFragmentsForMultiple();
				}

				// Adding to a fragment only makes sense when the molecule already has at least one
				// fragment.
				if (((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getFragmentCountForMolecule() > 0) {
					m_buttonAddToFragment.setEnabled(true);
				} else {
					m_buttonAddToFragment.setEnabled(false);
				}
			}

			pAtomModi.setVisible(false);
			pFragmentModi.setVisible(true);
		} else {
			((TitledBorder)pAtom.getBorder()).setTitle(resBCbasics.getString("PT_ATOM_PROPERTIES"));

			pAtomModi.setVisible(true);
			pFragmentModi.setVisible(false);
		}

		// Cleared first so that the setter calls below, which can fire events, do not write the
		// first atom's values back onto the previous selection.
		m_atoms = null;
		// The first atom stands for the whole selection; its values are shown even when several
		// atoms are selected.
		m_comboboxElement.setSelectedIndex(((EditableAtom)selectables[0]).getElement().getNumber());
		m_spinnerX.setValue(((EditableAtom)selectables[0]).getPosition()[0]);
		m_spinnerY.setValue(((EditableAtom)selectables[0]).getPosition()[1]);
		m_spinnerZ.setValue(((EditableAtom)selectables[0]).getPosition()[2]);
		m_spinnerCharge.setValue((((EditableAtom)selectables[0]).getCharge()));

		// Maps hybridisation and bond count to an entry. For example, hybridisation 4 with 2 bonds
		// selects SP2_LONE_PAIR, 4 with 3 bonds selects SP3_LONE_PAIR, 4 with any other count
		// selects SP3, and 6 selects index 8 (SP3D2).
		if (((EditableAtom)selectables[0]).getHybridisation() < 2) {
			m_comboboxHybridisation.setSelectedItem(resBCbasics.getString("KEY_SEL_CUSTOM"));
		} else if (((EditableAtom)selectables[0]).getHybridisation() == 2) {
			if (((EditableAtom)selectables[0]).getNoBonds() == 1) {
				m_comboboxHybridisation.setSelectedItem(resBCbasics.getString("KEY_SEL_ONE_BOND"));
			} else {
				m_comboboxHybridisation.setSelectedItem(resBCbasics.getString("KEY_SEL_SP_LINEAR"));
			}
		} else if (((EditableAtom)selectables[0]).getHybridisation() == 3) {
			m_comboboxHybridisation.setSelectedItem(resBCbasics.getString("KEY_SEL_SP2"));
		} else if (((EditableAtom)selectables[0]).getHybridisation() == 4) {
			// sp3 so search for the number of bonds
			if (((EditableAtom)selectables[0]).getNoBonds() == 2) {
				m_comboboxHybridisation.setSelectedItem(resBCbasics.getString("KEY_SEL_SP2_LONE_PAIR"));
			} else if (((EditableAtom)selectables[0]).getNoBonds() == 3) {
				m_comboboxHybridisation.setSelectedItem(resBCbasics.getString("KEY_SEL_SP3_LONE_PAIR"));
			} else {
			  m_comboboxHybridisation.setSelectedItem(resBCbasics.getString("KEY_SEL_SP3"));
			}
		} else if (((EditableAtom)selectables[0]).getHybridisation() > 4) {
			m_comboboxHybridisation.setSelectedIndex(((EditableAtom)selectables[0]).getHybridisation() + 2);
		}

		// Position can only be edited for a single atom, because stateChanged writes the same
		// coordinates to every stored atom.
		m_spinnerX.setEnabled(selectables.length == 1);
		m_spinnerY.setEnabled(selectables.length == 1);
		m_spinnerZ.setEnabled(selectables.length == 1);

		// Filled last, so the listeners start acting only after all the controls show the new
		// selection.
		m_atoms = new EditableAtom[selectables.length];
		for (int i=0; i<selectables.length; i++) m_atoms[i] = (EditableAtom)selectables[i];
	}



	@Override
	public void actionPerformed(ActionEvent e) {
		if (m_atoms == null) return;
		if (e.getSource() == m_comboboxElement) {
			for (int i=0; i<m_atoms.length; i++) {
				// After the element changes, every bond of the atom in the editor's molecule gets
				// actionSetBondLength with -1f. The active panel is cast here without an
				// instanceof check.
				m_atoms[i].setElement(PSE.getElement(m_comboboxElement.getSelectedIndex()));
				ArrayList<EditableBond> bonds = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getMolecule().getBonds(m_atoms[i]);
				for (int iBond=0; iBond<bonds.size(); iBond++) {
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionSetBondLength(bonds.get(iBond), -1f);
				}
			}
		} else if (e.getSource() == m_comboboxHybridisation) {
			// One entry sets both values. For example, SP3_LONE_PAIR gives hybridisation 4 and 3
			// bonds.
			for (int i=0; i<m_atoms.length; i++) {
				m_atoms[i].setHybridisation(getDefaultHybridisation());
				m_atoms[i].setNoBonds(getDefaultNoBonds());
			}
		} else if (e.getSource() == m_buttonArrange) {
			if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
				for (int i=0; i<m_atoms.length; i++) {
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionArrange(m_atoms[i]);
				}
			}
		} else if (e.getSource() == m_buttonSaturate) {
			if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
				for (int i=0; i<m_atoms.length; i++) {
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionSaturate(m_atoms[i]);
				}
			}
		} else if (e.getSource() == m_buttonDelete) {
			if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(m_atoms);
			}
		} else if (e.getSource() == m_buttonOpenPopup) {
			if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
	            // The atom popup opens at the editor's last recorded mouse position, not at the
	            // button.
	            int iX = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getLastMouseX();
	            int iY = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getLastMouseY();

	            ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).initPopupMenu(iX, iY);
			}

			// FRAGMENT BUTTONS
		} else if (e.getSource() == m_buttonCreateFragment) {
			// Uses the raw selection and requires it to be non-empty, with an atom as its first
			// entry.
			if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor &&
			    selected.length > 0 && selected[0] instanceof EditableAtom) {
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionFragment(selected);
			}
		}
	}


	/**
	 * Finds the bond count by comparing the selected label text with each resource string. For
	 * example, SP3D gives 5, CUSTOM and ONE_BOND both give 1, and text that matches no entry gives
	 * 0.
	 */
	public int getDefaultNoBonds() {
		int iBonds = 0;
		if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_CUSTOM"))) {
			iBonds = 1;
		}  else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_ONE_BOND"))) {
			iBonds = 1;
		}  else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP_LINEAR"))) {
			iBonds = 2;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP2"))) {
			iBonds = 3;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP2_LONE_PAIR"))) {
			iBonds = 2;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3_LONE_PAIR"))) {
			iBonds = 3;
		} else 	if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3"))) {
			iBonds = 4;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3D"))) {
			iBonds = 5;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3D2"))) {
			iBonds = 6;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3D3"))) {
			iBonds = 7;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3D4"))) {
			iBonds = 8;
		}
		return iBonds;
	}


	/**
	 * Same text matching as getDefaultNoBonds; a label that matches no entry gives 1, the same
	 * value as CUSTOM.
	 */
	public int getDefaultHybridisation() {
		int iHybridisation = 1;
		if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_CUSTOM"))) {
			iHybridisation = 1;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_ONE_BOND"))) {
			iHybridisation = 2;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP_LINEAR"))) {
			iHybridisation = 2;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP2"))) {
			iHybridisation = 3;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP2_LONE_PAIR"))) {
			iHybridisation = 4;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3_LONE_PAIR"))) {
			iHybridisation = 4;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3"))) {
			iHybridisation = 4;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3D"))) {
			iHybridisation = 5;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3D2"))) {
			iHybridisation = 6;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3D3"))) {
			iHybridisation = 7;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(resBCbasics.getString("KEY_SEL_SP3D4"))) {
			iHybridisation = 8;
		}
		return iHybridisation;
	}

	/**
	 * Reverses getDefaultHybridisation by list position: 1 gives index 0, 2 gives index 2
	 * (SP_LINEAR), 3 gives index 3, and values above 3 add 2, so 4 gives index 6 (SP3). Values
	 * below 1 leave the selection as it is. Changing the selection fires the box's action events,
	 * so when m_atoms is set, actionPerformed applies the new choice to those atoms.
	 */
	public void setDefaultHybridisation(int iHybridisation) {
		if (iHybridisation == 1) {
			m_comboboxHybridisation.setSelectedIndex(iHybridisation-1);
		} else if (iHybridisation == 2) {
			m_comboboxHybridisation.setSelectedIndex(iHybridisation);
		} else if (iHybridisation == 3) {
			m_comboboxHybridisation.setSelectedIndex(iHybridisation);
		} else if (iHybridisation > 3) {
			m_comboboxHybridisation.setSelectedIndex(iHybridisation + 2);
		}
	}

	/**
	 * A change on any one axis spinner writes all three spinner values. A charge change calls
	 * chargeChanged once for each atom, and the active panel is cast without a check.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (m_atoms == null) return;
		if (e.getSource() == m_spinnerX || e.getSource() == m_spinnerY || e.getSource() == m_spinnerZ) {
			for (int i=0; i<m_atoms.length; i++) {
				// The double spinner values become floats for setPosition, so very small
				// fractional steps can round.
				m_atoms[i].setPosition(((Number)m_spinnerX.getValue()).floatValue(),
						((Number)m_spinnerY.getValue()).floatValue(),
						((Number)m_spinnerZ.getValue()).floatValue());

			}
		} else if (e.getSource() == m_spinnerCharge) {
			for (int i=0; i<m_atoms.length; i++) {
				// Every stored atom gets the same charge, even when several atoms are selected.
				m_atoms[i].setCharge(((Number)m_spinnerCharge.getValue()).intValue());
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).chargeChanged();
			}
		}
	}
}
