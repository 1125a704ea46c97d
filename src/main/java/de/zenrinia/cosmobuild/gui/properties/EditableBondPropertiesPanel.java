/*
 * Property panel for selected bonds in the molecule editor. It shows the bonds' type and length
 * and lets the user change them. It offers freeze, scan and measure actions on distance,
 * bond-angle and torsion constraints, or fragment-building actions when fragment mode is on.
 * setSelectables is the entry point: it stores the selection, swaps between the bond panel and the
 * fragment panel, fills the controls from the first bond, and shows only the buttons that fit one,
 * two or three bonds. The Swing listeners then forward each control change to the active
 * MoleculeEditor, using the bonds and cached constraints kept from the last setSelectables call. A
 * nested dialog shows illustrated help for building fragments.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.DistanceConstraint;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.TorsionConstraint;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.util.BuildVisualSettingsDialog;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel registers itself as the listener on every control, so actionPerformed and stateChanged
 * tell controls apart by event source rather than by separate listener objects.
 */
public class EditableBondPropertiesPanel extends PropertiesPanel implements ChangeListener, ActionListener{
	
	/**
	 * pBond is the titled outer panel; it holds pBondModi and pFragmentModi, and setSelectables
	 * shows exactly one of the two at a time.
	 */
	private CbPanel pBond, pFragmentModi, pBondModi;
	private CbComboBox m_comboboxType;
	private JSpinner m_spinnerLength;
	private CbButton m_buttonGuessLength, m_buttonGuessDihedral;
	/**
	 * Null until setSelectables fills it, and set back to null while the controls are loaded, so
	 * both listener methods can return early instead of writing values into bonds.
	 */
	private EditableBond[] m_bonds;
	private CbButton btnMeasureBondAngle, btnMeasureTorsion,
	btnFreezeLength, btnScanLength,
	btnFreezeBond, btnScanBond,
	btnFreezeTorsion, btnScanTorsion;
	/**
	 * One constraints object reused for every add in init; its gridwidth is switched between 1 and
	 * REMAINDER so the controls fall into two-column rows.
	 */
	private CbGbConstraints c;
	/**
	 * Cached by checkForExistingContraint when a matching constraint is found; the freeze buttons
	 * pass these to actionDelete, so they are only meaningful for the selection last given to
	 * setSelectables.
	 */
	private DistanceConstraint c_stre;
	private BondAngleConstraint c_bond;
	private TorsionConstraint c_tor;
	private CbButton btnFragmentInfo, btnCreateBothFragments, btnCreateSmallFragment, btnCreateBigFragment,
	btnCreateFragmentDirection, btnCreateFragmentBetween;
	/**
	 * The raw selection, kept apart from m_bonds because the fragment actions take the original
	 * Selectable array.
	 */
	private Selectable selected[];

	/**
	 * The superclass receives EditableBond.class; the layout and the shared constraints must exist
	 * before init adds any component.
	 */
	public EditableBondPropertiesPanel(){
		super(EditableBond.class);

		setLayout(new GridBagLayout());
		c = new CbGbConstraints(CbGbConstraints.STANDARD);

		init();
	}

	private void init(){

		pBond = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_BOND_PROPERTIES"));
		pBondModi = new CbPanel(new GridBagLayout());
		pFragmentModi = new CbPanel(new GridBagLayout());

		btnFragmentInfo = new CbButton(resBCbasics.getString("BTN_FRAGMENT_INFO"), Resources.ICON_QUESTION_16);
		btnCreateBothFragments = new CbButton(resBCbasics.getString("BTN_FRAGMENT_CREATE_BOTH"));
		btnCreateSmallFragment = new CbButton(resBCbasics.getString("BTN_FRAGMENT_CREATE_SMALL"));
		btnCreateBigFragment = new CbButton(resBCbasics.getString("BTN_FRAGMENT_CREATE_BIG"));
		btnCreateFragmentDirection = new CbButton(resBCbasics.getString("BTN_FRAGMENT_CREATE_DIRECTION"));
		btnCreateFragmentBetween = new CbButton(resBCbasics.getString("BTN_FRAGMENT_CREATE_BETWEEN"));
		btnFragmentInfo.addActionListener(this);
		btnCreateBothFragments.addActionListener(this);
		btnCreateSmallFragment.addActionListener(this);
		btnCreateBigFragment.addActionListener(this);
		btnCreateFragmentDirection.addActionListener(this);
		btnCreateFragmentBetween.addActionListener(this);

		// Fragment buttons start disabled; setSelectables enables them according to how many bonds
		// are selected.
		btnCreateBothFragments.setEnabled(false);
		btnCreateSmallFragment.setEnabled(false);
		btnCreateBigFragment.setEnabled(false);
		btnCreateFragmentDirection.setEnabled(false);
		btnCreateFragmentBetween.setEnabled(false);

		CbLabel labelType = new CbLabel(resBCbasics.getString("LAB_TYPE"));
		labelType.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelLength = new CbLabel(resBCbasics.getString("LAB_LENGTH_A"));
		labelLength.setHorizontalAlignment(SwingConstants.CENTER);
		m_comboboxType = new CbComboBox(BuildVisualSettingsDialog.getBondSelection());
		// Length spinner starting at 0, limited to 0 to 5000 and stepping by 0.1; setSelectables
		// overwrites the start value with the first bond's length.
		m_spinnerLength = new JSpinner(new SpinnerNumberModel(0d, 0d, 5000d, 0.1d));
		m_buttonGuessLength = new CbButton(resBCbasics.getString("BTN_GUESS_LENGTH"));
		m_buttonGuessDihedral = new CbButton(resBCbasics.getString("BTN_GUESS_DIHEDRAL_ANGLE"));

		m_comboboxType.addActionListener(this);
		m_spinnerLength.addChangeListener(this);
		m_buttonGuessLength.addActionListener(this);
		m_buttonGuessDihedral.addActionListener(this);

		btnMeasureBondAngle = new CbButton(resBCbasics.getString("BTN_MEASURE_ANGLE"));
		btnMeasureBondAngle.addActionListener(this);
		btnMeasureTorsion = new CbButton(resBCbasics.getString("BTN_MEASURE_TORSION"));
		btnMeasureTorsion.addActionListener(this);

		btnFreezeLength = new CbButton(resBCbasics.getString("BTN_FREEZE_LENGTH"));
		btnFreezeLength.setIcon(Resources.ICON_NOT_SELECTED_16);
		btnScanLength = new CbButton(resBCbasics.getString("BTN_SCAN_LENGTH"));
		btnFreezeLength.addActionListener(this);
		btnScanLength.addActionListener(this);

		btnFreezeBond  = new CbButton(resBCbasics.getString("BTN_FREEZE_BOND_ANGLE"));
		btnFreezeBond.setIcon(Resources.ICON_NOT_SELECTED_16);
		btnScanBond = new CbButton(resBCbasics.getString("BTN_SCAN_BOND_ANGLE"));
		btnFreezeBond.addActionListener(this);
		btnScanBond.addActionListener(this);

		btnFreezeTorsion = new CbButton(resBCbasics.getString("BTN_FREEZE_TORSION"));
		btnFreezeTorsion.setIcon(Resources.ICON_NOT_SELECTED_16);
		btnScanTorsion = new CbButton(resBCbasics.getString("BTN_SCAN_TORSION"));
		btnScanTorsion.addActionListener(this);
		btnFreezeTorsion.addActionListener(this);

		// When the running program equals either of the two application names in the resource
		// bundle, all six freeze and scan buttons stay disabled for the life of the panel; the
		// null check avoids calling equals on a missing program name.
		if(COSMObuild.getPROGRAM() != null && (COSMObuild.getPROGRAM().equals(resBCbasics.getString("APPLICATION_NAME_COSMOTHERMX")) || COSMObuild.getPROGRAM().equals(resBCbasics.getString("APPLICATION_NAME_COSMOCONFX")))){
			btnFreezeBond.setEnabled(false);
			btnFreezeLength.setEnabled(false);
			btnFreezeTorsion.setEnabled(false);
			btnScanBond.setEnabled(false);
			btnScanLength.setEnabled(false);
			btnScanTorsion.setEnabled(false);
		}

		c.setGBCwgf(0.5, 1, GridBagConstraints.HORIZONTAL);
		c.gridwidth = 1;
		pBondModi.add(labelType, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pBondModi.add(m_comboboxType, c);
		c.gridwidth = 1;
		pBondModi.add(labelLength, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pBondModi.add(m_spinnerLength, c);
		c.gridwidth = 1;
		pBondModi.add(m_buttonGuessLength, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pBondModi.add(m_buttonGuessDihedral, c);
		c.gridwidth = 1;
		pBondModi.add(btnFreezeLength, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pBondModi.add(btnScanLength, c);
		c.gridwidth = 1;
		pBondModi.add(btnFreezeBond, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pBondModi.add(btnScanBond, c);
		c.gridwidth = 1;
		pBondModi.add(btnFreezeTorsion, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pBondModi.add(btnScanTorsion, c);
		// The two measure buttons both use gridwidth 1, so they share the last two-column row.
		c.gridwidth = 1;
		pBondModi.add(btnMeasureBondAngle, c);
		pBondModi.add(btnMeasureTorsion, c);

		initPanelForFragmentModi();

		// Glue with weight in both directions soaks up spare height, so the rows above stay packed
		// at the top.
		c.setGBCweightxyf(1, 0.1, GridBagConstraints.BOTH);
		pBondModi.add(Box.createVerticalGlue(), c);

		// The same constraints object, still set to fill BOTH, places both sub-panels inside pBond
		// and pBond inside this panel.
		pBond.add(pBondModi, c);
		pBond.add(pFragmentModi, c);
		add(pBond, c);
	}

	/**
	 * Builds one column of fragment buttons, split into a single-bond group and a multi-bond group
	 * by vertical glue. weighty is reset to 0 after each glue so only the glue rows grow. The
	 * panel starts hidden because bond mode is the default view.
	 */
	private void initPanelForFragmentModi() {
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pFragmentModi.add(btnFragmentInfo, gbc);
		gbc.setGBCweightxyf(0.3, 0.1, GridBagConstraints.BOTH);
		pFragmentModi.add(Box.createVerticalGlue(), gbc);
		gbc.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 0;
		pFragmentModi.add(btnCreateSmallFragment, gbc);
		pFragmentModi.add(btnCreateBigFragment, gbc);
		pFragmentModi.add(btnCreateBothFragments, gbc);
		gbc.setGBCweightxyf(0.3, 0.1, GridBagConstraints.BOTH);
		pFragmentModi.add(Box.createVerticalGlue(), gbc);
		gbc.setGBCwgf(0.3, 1, GridBagConstraints.HORIZONTAL);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 0;
		pFragmentModi.add(btnCreateFragmentBetween, gbc);
		pFragmentModi.add(btnCreateFragmentDirection, gbc);
		gbc.setGBCweightxyf(0.3, 1, GridBagConstraints.BOTH);
		pFragmentModi.add(Box.createVerticalGlue(), gbc);

		pFragmentModi.setVisible(false);
	}

	@Override
	public void setSelectables(Selectable[] selectables) {
		// Outside the molecule editor the panel hides itself and returns early, keeping the
		// previous selection and bonds.
		if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor)) {
			this.setVisible(false);
			return;
		}
		// Precondition: selectables is non-empty and every entry is an EditableBond; index 0 is
		// read and each element is cast without checks.
		selected = selectables;
		// Fragment mode swaps the border title and which sub-panel is visible, so the same
		// selection serves either view.
		if (CbConfiguration.isFragmentModi) {
			((TitledBorder)pBond.getBorder()).setTitle(resBCbasics.getString("PT_BOND_PROPERTIES_FRAGMENT_TOOL"));
			pBondModi.setVisible(false);
			pFragmentModi.setVisible(true);
		} else {
			((TitledBorder)pBond.getBorder()).setTitle(resBCbasics.getString("PT_BOND_PROPERTIES"));
			pBondModi.setVisible(true);
			pFragmentModi.setVisible(false);
		}
		// Clearing m_bonds first makes the events fired by the two setters below return early in
		// actionPerformed and stateChanged, so loading the first bond's values does not push them
		// back onto the old selection.
		m_bonds = null;
		// Bond types start at 1 while combo indices start at 0: a bond of type 2 selects index 1,
		// and actionPerformed adds the 1 back.
		m_comboboxType.setSelectedIndex(((EditableBond)selectables[0]).getType()-1);
		m_spinnerLength.setValue(((EditableBond)selectables[0]).getLength());
		m_bonds = new EditableBond[selectables.length];	
		for(int i=0;i<selectables.length;i++){
			m_bonds[i] = (EditableBond) selectables[i];
		}

		// Every constraint button is hidden first, and only the group for the current bond count
		// is shown again; with four or more bonds none of them stay visible.
		btnMeasureBondAngle.setVisible(false);
		btnMeasureTorsion.setVisible(false);
		btnFreezeLength.setVisible(false);
		btnFreezeBond.setVisible(false);
		btnFreezeTorsion.setVisible(false);

		btnScanLength.setVisible(false);
		btnScanBond.setVisible(false);
		btnScanTorsion.setVisible(false);

		// One bond allows a length constraint and a torsion around it. The icon shows whether such
		// a constraint already exists, and the freeze handlers read it as the toggle state.
		if(m_bonds.length == 1){
			btnFreezeLength.setVisible(true);
			if(checkForExistingContraint("stre")){
				btnFreezeLength.setIcon(Resources.ICON_SELECTED_16);
			} else {
				btnFreezeLength.setIcon(Resources.ICON_NOT_SELECTED_16);
			}
			btnScanLength.setVisible(true);

			btnFreezeTorsion.setVisible(true);
			btnFreezeTorsion.setIcon(Resources.ICON_NOT_SELECTED_16);
			// The torsion icon is only marked when both end atoms have another bond, since a
			// torsion around one bond needs a neighbour on each side.
			if(((Atom)m_bonds[0].getAtom0()).getBondCount() >1 && ((Atom)m_bonds[0].getAtom1()).getBondCount() >1  && checkForExistingContraint("tors")){
				btnFreezeTorsion.setIcon(Resources.ICON_SELECTED_16);
			} 
			btnScanTorsion.setVisible(true);
		} else if(m_bonds.length == 2){
			btnFreezeBond.setVisible(true);
			if(checkForExistingContraint("bend")){
				btnFreezeBond.setIcon(Resources.ICON_SELECTED_16);
			}else{
				btnFreezeBond.setIcon(Resources.ICON_NOT_SELECTED_16);
			}
			btnScanBond.setVisible(true);
			btnMeasureBondAngle.setVisible(true);
		} else if(m_bonds.length == 3){
			btnMeasureTorsion.setVisible(true);
			btnFreezeTorsion.setVisible(true);
			btnFreezeTorsion.setIcon(Resources.ICON_NOT_SELECTED_16);
			if(checkForExistingContraint("tors")){
				btnFreezeTorsion.setIcon(Resources.ICON_SELECTED_16);
			}
			btnScanTorsion.setVisible(true);
		}
		// A single bond enables only the small, big and both-sides fragment actions; more than one
		// bond enables only the direction and between actions.
		if (CbConfiguration.isFragmentModi) {
			if (m_bonds.length == 1) {
				btnCreateBothFragments.setEnabled(true);
				btnCreateSmallFragment.setEnabled(true);
				btnCreateBigFragment.setEnabled(true);
				btnCreateFragmentDirection.setEnabled(false);
				btnCreateFragmentBetween.setEnabled(false);
			} else if (m_bonds.length > 1) {
				btnCreateBothFragments.setEnabled(false);
				btnCreateSmallFragment.setEnabled(false);
				btnCreateBigFragment.setEnabled(false);
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).initPopupMenuForFragmentModi();
				if (((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getM_menuitemMultiple_createFragmentForDirection().isEnabled()) {
					btnCreateFragmentDirection.setEnabled(true);
				} else {
					btnCreateFragmentDirection.setEnabled(false);
				}
				if (((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getM_menuitemMultiple_createFragmentFromTo().isEnabled()) {
					btnCreateFragmentBetween.setEnabled(true);
				} else {
					btnCreateFragmentBetween.setEnabled(false);
				}
			}
		}
		
		// Visibility of several buttons and sub-panels changed, so the layout is recomputed.
		this.revalidate();
	}

	/**
	 * Scans every constraint of the active molecule for one of the given kind ("stre", "bend" or
	 * "tors") that joins the current bonds, and returns whether one was found. As a side effect it
	 * stores the match in c_stre, c_bond or c_tor. The loop does not stop at a match, so with
	 * several matches the last one stays cached. It reads m_bonds, so setSelectables must assign
	 * them first.
	 */
	public boolean checkForExistingContraint(String kindOfConstraints){
		EditableMolecule m_molecule = WorkingPane.getWorkingPane().getActivePanel().getMolecule();
		boolean hasExistingConstraints = false;
		for(int i=0; i< m_molecule.getConstraints().size(); i++){
			if(kindOfConstraints.equals("stre")	&& kindOfConstraints.equals(m_molecule.getConstraint(i).getKind())){
				if(((DistanceConstraint) m_molecule.getConstraint(i)).getBond().equals(m_bonds[0])){
					hasExistingConstraints =true;
					c_stre = (DistanceConstraint) m_molecule.getConstraint(i);
				}
			} else if(kindOfConstraints.equals("bend") && kindOfConstraints.equals(m_molecule.getConstraint(i).getKind())){
				// A bond angle matches with its two bonds in either order: bond0 and bond1 may
				// equal m_bonds[0] and m_bonds[1], or the other way round.
				if(((BondAngleConstraint) m_molecule.getConstraint(i)).getBond0().equals(m_bonds[0]) && ((BondAngleConstraint) m_molecule.getConstraint(i)).getBond1().equals(m_bonds[1])){
					hasExistingConstraints =true;
					c_bond = (BondAngleConstraint) m_molecule.getConstraint(i);
				}else if (((BondAngleConstraint) m_molecule.getConstraint(i)).getBond1().equals(m_bonds[0]) && ((BondAngleConstraint) m_molecule.getConstraint(i)).getBond0().equals(m_bonds[1])){
					hasExistingConstraints =true;
					c_bond = (BondAngleConstraint) m_molecule.getConstraint(i);
				}
			}else if(kindOfConstraints.equals("tors") && kindOfConstraints.equals(m_molecule.getConstraint(i).getKind())){
				if (m_bonds.length == 1) {
					// For a single selected bond, the torsion is identified by the selected bond
					// plus one neighbour bond on each end atom; without a second bond on both
					// atoms there is no such neighbour.
					if(((Atom)m_bonds[0].getAtom0()).getBondCount() >1 && ((Atom)m_bonds[0].getAtom1()).getBondCount() >1){
						// neighbouring bonds on each side of the selected bond
						EditableBond bond0 = ((Atom)m_bonds[0].getAtom0()).getBond(0) == m_bonds[0] ? (EditableBond)((Atom)m_bonds[0].getAtom0()).getBond(1) : (EditableBond)((Atom)m_bonds[0].getAtom0()).getBond(0);
						EditableBond bond1 = ((Atom)m_bonds[0].getAtom1()).getBond(0) == m_bonds[0] ? (EditableBond)((Atom)m_bonds[0].getAtom1()).getBond(1) : (EditableBond)((Atom)m_bonds[0].getAtom1()).getBond(0);
						// The constraint must contain all three bonds; hasBond does not depend on
						// order, so any constraint over these three bonds counts.
						if (((TorsionConstraint) m_molecule.getConstraint(i)).hasBond(bond1) && ((TorsionConstraint) m_molecule.getConstraint(i)).hasBond(bond0) &&
								((TorsionConstraint) m_molecule.getConstraint(i)).hasBond(m_bonds[0])) {
							hasExistingConstraints =true;
							c_tor = (TorsionConstraint) m_molecule.getConstraint(i);
						}
					}
				} else if (m_bonds.length == 3) {
					if ( ((TorsionConstraint) m_molecule.getConstraint(i)).hasBond(m_bonds[0]) && ((TorsionConstraint) m_molecule.getConstraint(i)).hasBond(m_bonds[1]) && ((TorsionConstraint) m_molecule.getConstraint(i)).hasBond(m_bonds[2]) ) {
						hasExistingConstraints =true;
						c_tor = (TorsionConstraint) m_molecule.getConstraint(i);
					}
				}
			}
		}
		return hasExistingConstraints;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Ignores events fired while setSelectables is loading values or before any selection
		// exists.
		if(m_bonds == null) return;

		// Applies the selected type to every selected bond, turning the combo index back into a
		// type number by adding 1.
		if(e.getSource()==m_comboboxType){
			for(int i=0;i<m_bonds.length;i++){
				m_bonds[i].setType(m_comboboxType.getSelectedIndex()+1);
			} 
		} else if(e.getSource()==m_buttonGuessLength){
			// The listener is detached while the spinner shows the guessed length, so setting it
			// does not trigger stateChanged and overwrite every bond with one value. Each bond
			// gets its own guess through the -1 argument, and the spinner ends up showing the
			// value returned for the last bond.
			m_spinnerLength.removeChangeListener(this);
			for(int i=0;i<m_bonds.length;i++) {
				m_spinnerLength.setValue(((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionSetBondLength(m_bonds[i],-1f));
			}
			m_spinnerLength.addChangeListener(this);
		} else if(e.getSource()==m_buttonGuessDihedral){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				for(int i=0;i<m_bonds.length;i++){
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionGuessDihedralAngle(m_bonds[i]);
				}
			}
		} else if(e.getSource() == btnMeasureBondAngle){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddBondAngleHelper(m_bonds[0], m_bonds[1]);
			}
		} else if(e.getSource() == btnMeasureTorsion){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddTorsionHelper(m_bonds[0], m_bonds[1], m_bonds[2]);
			}
		} else if(e.getSource() == btnFreezeLength){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				// The icon set in setSelectables acts as the toggle state: a selected icon deletes
				// the cached constraint, otherwise a new fixed constraint is added. The false and
				// true arguments in the freeze and scan branches choose between freezing and
				// scanning.
				if(btnFreezeLength.getIcon().equals(Resources.ICON_SELECTED_16)){
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(new Selectable[]{c_stre});
				}else{
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddDistanceConstraint(m_bonds[0], false);
				}
			}
		} else if(e.getSource() == btnScanLength){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddDistanceConstraint(m_bonds[0], true);
			}
		} else if(e.getSource() == btnFreezeBond){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				if(btnFreezeBond.getIcon().equals(Resources.ICON_SELECTED_16)){
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(new Selectable[]{c_bond});
				}else{
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddBondAngleConstraint(m_bonds[0], m_bonds[1], false);
				}
			}
		} else if(e.getSource() == btnScanBond){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddBondAngleConstraint(m_bonds[0], m_bonds[1], true);
			}
		} else if(e.getSource() == btnFreezeTorsion){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				if(btnFreezeTorsion.getIcon().equals(Resources.ICON_SELECTED_16)){
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionDelete(new Selectable[]{c_tor});
				}else{
					// A single bond uses the overload that finds the neighbours itself; otherwise
					// exactly three bonds are expected, since only then is this button shown.
					if (m_bonds.length == 1) {
						((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddTorsionConstraint(m_bonds[0], false);
					} else {
						((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddTorsionConstraint(m_bonds[0], m_bonds[1], m_bonds[2], false);
					}
				}
			}
		} else if(e.getSource() == btnScanTorsion){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				if (m_bonds.length == 1) {
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddTorsionConstraint(m_bonds[0], true);
				} else {
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddTorsionConstraint(m_bonds[0], m_bonds[1], m_bonds[2], true);
				}
			}
		} else if (e.getSource() == btnCreateBothFragments) {
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionFragmentLeftRight(selected);
			}
		} else if (e.getSource() == btnCreateSmallFragment) {
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionFragmentSmall(selected);
			}
		} else if ( e.getSource() == btnCreateBigFragment) {
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionFragmentBig(selected);
			}
		} else if ( e.getSource() == btnCreateFragmentDirection) {
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionFragmentLeftRight(selected);
			}
		} else if (e.getSource() == btnCreateFragmentBetween) {
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionFragmentFromTo(selected);
			}
		} else if(e.getSource() == btnFragmentInfo) {
			// The dialog builds and shows itself from its constructor, so the new instance is not
			// kept.
			new FragmentInfoDialog();
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if(m_bonds == null) return;
		// Each spinner change sets every selected bond to the shown length, converted to float for
		// the editor.
		if(e.getSource()==m_spinnerLength){
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor){
				for(int i=0;i<m_bonds.length;i++){
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionSetBondLength(m_bonds[i], ((Number)m_spinnerLength.getValue()).floatValue());
				}
			}
		}
	}

	/**
	 * Help dialog pairing each fragment action with an illustration. The constructor does all the
	 * work, and the content is built in pDialog before being wrapped in a scroll pane.
	 */
	class FragmentInfoDialog extends JDialog implements ActionListener {

		CbPanel pDialog = new CbPanel(new GridBagLayout());
		CbGbConstraints gbcDlg = new CbGbConstraints(CbGbConstraints.STANDARD);

		public FragmentInfoDialog() {
			initFragmentInfoDialog();
		}

		@Override
		public void actionPerformed(ActionEvent e) {

		}

		/**
		 * A separate 600 by 500 JDialog, resizable and always on top, receives the help content.
		 * initPanelDialog must run first so pDialog is filled before it goes into the scroll pane.
		 */
		private void initFragmentInfoDialog() {
			Dimension defaultSize = new Dimension(600,500);
			String title = "HowTo Build Fragment";
			JDialog jDialog = new JDialog();
			jDialog.setLayout(new GridBagLayout());
			jDialog.setSize(defaultSize);
			jDialog.setResizable(true);
			jDialog.setAlwaysOnTop(true);
			jDialog.setTitle(title);

			initPanelDialog();

			// Weights of 1 in both directions let the scroll pane fill the dialog when it is
			// resized.
			gbcDlg.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
			gbcDlg.weightx = 1;
			gbcDlg.weighty = 1;
			JScrollPane scrollPane = new JScrollPane(pDialog);
			scrollPane.setViewportView(pDialog);
			jDialog.getContentPane().add(scrollPane, gbcDlg);

			jDialog.setVisible(true);

		}

		private void initPanelDialog() {

			CbLabel labImg_Fragment_1_BondSelected =
					new CbLabel(Resources.ICON_FRAGMENT_1_BOND_SELECTED);
			CbLabel labImg_Fragment_2_BondsSelectedDirection =
					new CbLabel(Resources.ICON_FRAGMENT_2_BONDS_SELECTED_DIRECTION);
			CbLabel labImg_Fragment_2_BondsSelectedFromTo =
					new CbLabel(Resources.ICON_FRAGMENT_2_BONDS_SELECTED_FROM_TO);
			CbLabel labImg_Fragment_CreateBig =
					new CbLabel(Resources.ICON_FRAGMENT_CREATE_BIG);
			CbLabel labImg_Fragment_CreateSmall =
					new CbLabel(Resources.ICON_FRAGMENT_CREATE_SMALL);
			CbLabel labImg_Fragment_CreateBoth =
					new CbLabel(Resources.ICON_FRAGMENT_CREATE_BOTH);
			CbLabel labImg_Fragment_CreateDirection =
					new CbLabel(Resources.ICON_FRAGMENT_CREATE_DIRECTION);
			CbLabel labImg_Fragment_CreateFromTo =
					new CbLabel(Resources.ICON_FRAGMENT_CREATE_FROM_TO);

			CbLabel labStr_Fragment_1_BondSelected =
					new CbLabel(resBCbasics.getString("LAB_ICON_FRAGMENT_1_BOND_SELECTED"));
			CbLabel labStr_Fragment_2_BondsSelectedDirection =
					new CbLabel(resBCbasics.getString("LAB_ICON_FRAGMENT_2_BONDS_SELECTED_DIRECTION"));
			CbLabel labStr_Fragment_2_BondsSelectedFromTo =
					new CbLabel(resBCbasics.getString("LAB_ICON_FRAGMENT_2_BONDS_SELECTED_FROM_TO"));
			CbLabel labStr_Fragment_CreateBig =
					new CbLabel(resBCbasics.getString("LAB_ICON_FRAGMENT_CREATE_BIG"));
			CbLabel labStr_Fragment_CreateSmall =
					new CbLabel(resBCbasics.getString("LAB_ICON_FRAGMENT_CREATE_SMALL"));
			CbLabel labStr_Fragment_CreateBoth =
					new CbLabel(resBCbasics.getString("LAB_ICON_FRAGMENT_CREATE_BOTH"));
			CbLabel labStr_Fragment_CreateDirection =
					new CbLabel(resBCbasics.getString("LAB_ICON_FRAGMENT_CREATE_DIRECTION"));
			CbLabel labStr_Fragment_CreateFromTo =
					new CbLabel(resBCbasics.getString("LAB_ICON_FRAGMENT_CREATE_FROM_TO"));

			// The captions keep the font family of the first label but are set bold at 16 points,
			// so they stand out from the images below them.
			Font font = labStr_Fragment_1_BondSelected.getFont();
			Font boldFont = new Font(font.getFontName(), Font.BOLD, 16);
			labStr_Fragment_1_BondSelected.setFont(boldFont);
			labStr_Fragment_2_BondsSelectedDirection.setFont(boldFont);
			labStr_Fragment_2_BondsSelectedFromTo.setFont(boldFont);
			labStr_Fragment_CreateBig.setFont(boldFont);
			labStr_Fragment_CreateSmall.setFont(boldFont);
			labStr_Fragment_CreateBoth.setFont(boldFont);
			labStr_Fragment_CreateDirection.setFont(boldFont);
			labStr_Fragment_CreateFromTo.setFont(boldFont);

			// With gridwidth REMAINDER each label takes its own row, giving one column of
			// alternating captions and images: first the single-bond group, then from-to, then
			// direction.
			gbcDlg.setGBCwgf(1, 1, GridBagConstraints.HORIZONTAL);
			gbcDlg.gridwidth = GridBagConstraints.REMAINDER;
			pDialog.add(labStr_Fragment_1_BondSelected, gbcDlg);
			pDialog.add(labImg_Fragment_1_BondSelected, gbcDlg);
			pDialog.add(labStr_Fragment_CreateSmall, gbcDlg);
			pDialog.add(labImg_Fragment_CreateSmall, gbcDlg);
			pDialog.add(labStr_Fragment_CreateBig, gbcDlg);
			pDialog.add(labImg_Fragment_CreateBig, gbcDlg);
			pDialog.add(labStr_Fragment_CreateBoth, gbcDlg);
			pDialog.add(labImg_Fragment_CreateBoth, gbcDlg);
			pDialog.add(labStr_Fragment_2_BondsSelectedFromTo, gbcDlg);
			pDialog.add(labImg_Fragment_2_BondsSelectedFromTo, gbcDlg);
			pDialog.add(labStr_Fragment_CreateFromTo, gbcDlg);
			pDialog.add(labImg_Fragment_CreateFromTo, gbcDlg);
			pDialog.add(labStr_Fragment_2_BondsSelectedDirection, gbcDlg);
			pDialog.add(labImg_Fragment_2_BondsSelectedDirection, gbcDlg);
			pDialog.add(labStr_Fragment_CreateDirection, gbcDlg);
			pDialog.add(labImg_Fragment_CreateDirection, gbcDlg);

			// Trailing glue absorbs extra height so the content stays at the top of the scroll
			// view.
			gbcDlg.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
			pDialog.add(Box.createVerticalGlue(), gbcDlg);

		}
	}
}
