/*
 * Lists the fragments of the molecule in the active MoleculeEditor, pairing each fragment label
 * with a button that unfragments that residue. Most state is static so initPanelForFragmentModi
 * can rebuild the list without an instance; it still needs an instance to have run init first,
 * because pStart and the info labels are created there. After each rebuild, every atom is coloured
 * with the colour of the fragment whose residue number it carries.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class FragmentStartPropertiesPanel extends PropertiesPanel {

	// globals
	private static CbPanel pStart, pInStart;
	/**
	 * Labels supplied by the editor, one per fragment; they are indexed in step with the
	 * molecule's residue keys.
	 */
	private static CbLabel labelList[];
	private CbPanel pFragmentModi;
	private JScrollPane spStart;
	private static CbLabel lbStart, lbInfo_1, lbInfo_2;
	private CbGbConstraints gbc;
	/**
	 * Keeps the last editor molecule that was not null; it is not cleared when the editor has no
	 * molecule or another panel is active.
	 */
	private static EditableMolecule m_molecule;
	private static int index;

	public FragmentStartPropertiesPanel() {
		super(EditableAtom.class);

		setLayout(new GridBagLayout());
		init();
	}

	private void init() {
		pFragmentModi = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_FRAGMENT_START_PROPERTIES"));

		pStart = new CbPanel(new GridBagLayout());

		lbInfo_1 = new CbLabel(resBCbasics.getString("LAB_INFO_NOT_FRAGMENTS_AVAILABLE"));
		lbInfo_2 = new CbLabel(resBCbasics.getString("LAB_INFO_CREATE_FRAGMENTS"));

		// add up list of Fragments.
		initPanelForFragmentModi();
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);

		spStart = new JScrollPane(pStart);
		pFragmentModi.add(spStart, gbc);
		add(pFragmentModi, gbc);
	}

	// visible only while nothing is selected and the periodic button is inactive
	public void setSelectables(Selectable[] selectables) {
		if (selectables.length == 0 && !MainToolbar.getToolbar().getM_buttonPeriodic().isActive()) {
			setVisible(true);
		} else
			setVisible(false);
	}

	/**
	 * Clears and refills pStart on each call; with no MoleculeEditor active only the vertical glue
	 * is added, but atom colours are still refreshed from the stored molecule.
	 */
	public static void initPanelForFragmentModi() {
		labelList = null;
		pStart.removeAll();
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

		if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
			if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor)
				if (((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel()).getMolecule() != null) {
					m_molecule = WorkingPane.getWorkingPane().getActivePanel().getMolecule();
				}
			labelList = ((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel())
					.getListAllFragmentsForMolecule();

			gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
			// With no fragments the two info lines are shown, each on its own row.
			if (labelList.length == 0) {
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				pStart.add(lbInfo_1, gbc);
				pStart.add(lbInfo_2, gbc);
			}
			int fragResNr;
			// Initiate an iterator, which contains all the residue numbers of the molecule
			Iterator<Integer> iter = m_molecule.getResidues().keySet().iterator();
			// k walks labelList in parallel with the residue keys, so the editor's label list must
			// have at least one entry per residue, in the same order.
			for (int k = 0; iter.hasNext(); k++) {
				fragResNr = iter.next();
				gbc.gridwidth = 2;
				CbButton btnUnfragment = new CbButton(resBCbasics.getString("BTN_UNFRAGMENT"));
				final CbButton btnF = btnUnfragment;

				// The residue number travels in the button's name and is parsed back on click, so
				// each button unfragments its own residue.
				btnUnfragment.setName(String.valueOf(fragResNr));
				btnUnfragment.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// unfragment fragement with button from panel.
						((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel())
								.actionUnfragment(Integer.parseInt(btnF.getName()));

					}
				});
				labelList[k].setOpaque(true);
				pStart.add(labelList[k], gbc);
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				pStart.add(btnUnfragment, gbc);
			}

		}
		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		pStart.add(Box.createVerticalGlue(), gbc);

		pStart.setVisible(true);

		revalidateMolecule();

	}

	/**
	 * For each residue, scans all atoms and gives those whose residue sequence number equals the
	 * fragment's residue number that fragment's colour; every residue value must be a
	 * FragmentMolecule or the cast fails.
	 */
	private static void revalidateMolecule() {
		int resNr = -1;
		FragmentMolecule mf = null;
		if (null != m_molecule) {
			if (m_molecule.getResidues().size() > 0) {
				for (Map.Entry<Integer, BasicMolecule> entry : m_molecule.getResidues().entrySet()) {
					mf = (FragmentMolecule) entry.getValue();
					for (int a = 0; a < m_molecule.getAtomCount(); a++) {
						resNr = m_molecule.getAtom(a).getResidueSequenceNumber();
						if (mf.getResidueNumber() == resNr)
						{
							m_molecule.getAtom(a).setColorForFragments(mf.getFragmentColor());
						}
					}
				}
			}
		}
	}
}
