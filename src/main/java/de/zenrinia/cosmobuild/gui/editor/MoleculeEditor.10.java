package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.util.MoleculeSelection;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.DistanceConstraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.concrete.TorsionConstraint;
import de.zenrinia.cosmobuild.gui.EditablePanel;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.io.MoleculeReader;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.util.Selectable;
import java.awt.Toolkit;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class MoleculeEditor extends Editor3D implements EditablePanel, ActionListener, Restorable, KeyListener {

	protected EditableMolecule m_molecule;

	public JFileChooser m_filechooserSave;

	protected JMenu m_menuAtom_coordinate;

	protected HashMap<JMenuItem, Integer> m_coordinationMenuItems;

	public boolean restore = true;

	private boolean isMultipleSelection = false;

	private static String ITEM_ADD = "Add";

	private static String ITEM_ATTACH = "Attach";

	private static String ITEM_ATTACH_WITH_CUSTOM_ATOM = "Attach with custom atom";

	private static String ITEM_OPEN_TO_EDIT = "Open to edit";

	private static String ITEM_ATTACH_INVERSE = "Attach inverse";

	@Deprecated
	public void actionOptimizeMopac() {
		addRestoreState();
		// In stand-alone mode only a message is shown; otherwise change event 5 goes to the
		// listeners.
		if (COSMObuild.isStandAlone())
			JOptionPane.showMessageDialog(this, COSMObuild.resBCbuild
					.getString("MESS_NOT_POSSIBLE_IN_STAND_ALONE"),
					COSMObuild.resBCbuild.getString("DT_OPTIMIZE"),
					JOptionPane.INFORMATION_MESSAGE);
		else
			fireChangeEvent(5);
	}

	public void actionAddDistanceConstraint(EditableBond bond, boolean scan) {
		addRestoreState();
		Constraint c = new DistanceConstraint(bond);
		// Duplicates are found with equals, so an equal constraint is never added twice.
		if (!m_molecule.getConstraints().contains(c)) {
			// A distance scan runs from the current value up by 2 in steps of 0.5, e.g. 1.5 gives
			// 1.5 to 3.5.
			if (scan)
				c.setScan(c.getCurrentValue(), c.getCurrentValue() + 2.f, 0.5f);
			else
				c.setScan(scan);
			m_molecule.addConstraint(c);
			addObject(c);
		}
		// if this constraint already exists and we want to create a scan
		// constraint, we return the existing constraint
		else if (scan) {
			for (int i = 0; i < m_molecule.getConstraints().size(); i++)
				if (c.equals(m_molecule.getConstraints().get(i))) {
					c = (Constraint) m_molecule.getConstraints().get(i);
					break;
				}
		}
		select(c);
	}

	public void actionAddBondAngleConstraint(Bond bond0, Bond bond1,
			boolean scan) {
		addRestoreState();
		Constraint c = new BondAngleConstraint(bond0, bond1);
		if (!m_molecule.getConstraints().contains(c)) {
			// An angle scan covers the rounded current value plus or minus 10 in steps of 5, e.g.
			// 109.47 gives 99 to 119.
			if (scan)
				c.setScan(Math.round(c.getCurrentValue()) - 10,
						Math.round(c.getCurrentValue()) + 10, 5);
			else
				c.setScan(scan);
			m_molecule.addConstraint(c);
			addObject(c);
		}
		// if this constraint already exists and we want to create a scan
		// constraint, we return the existing constraint
		else if (scan) {
			for (int i = 0; i < m_molecule.getConstraints().size(); i++)
				if (c.equals(m_molecule.getConstraints().get(i))) {
					c = (Constraint) m_molecule.getConstraints().get(i);
					break;
				}
		}
		select(c);
	}

	public void actionAddTorsionConstraint(Bond bond0, Bond bond1, Bond bond2,
			boolean scan) {
		addRestoreState();
		Constraint c = new TorsionConstraint(bond0, bond1, bond2);
		if (!m_molecule.getConstraints().contains(c)) {
			if (scan)
				c.setScan(Math.round(c.getCurrentValue()) - 10,
						Math.round(c.getCurrentValue()) + 10, 5);
			else
				c.setScan(scan);
			m_molecule.addConstraint(c);
			addObject(c);
		}
		// if this constraint already exists and we want to create a scan
		// constraint, we return the existing constraint
		else if (scan) {
			for (int i = 0; i < m_molecule.getConstraints().size(); i++)
				if (c.equals(m_molecule.getConstraints().get(i))) {
					c = (Constraint) m_molecule.getConstraints().get(i);
					break;
				}
		}
		select(c);
	}

	public void actionAddTorsionConstraint(Bond bond, boolean scan) {
		addRestoreState();
		// A torsion about a bond needs one more bond on each end. If either atom has only this
		// bond, nothing is added or selected.
		if (((Atom) bond.getAtom0()).getBondCount() > 1 && ((Atom) bond.getAtom1()).getBondCount() > 1) {
			// This takes the atom's first bond that is not the central one: getBond(0), or
			// getBond(1) when getBond(0) is the central bond.
			EditableBond bond0 = (EditableBond) (((Atom) bond.getAtom0()).getBond(0) == bond ? ((Atom) bond.getAtom0()).getBond(1) : ((Atom) bond.getAtom0()).getBond(0));
			EditableBond bond1 = (EditableBond) (((Atom) bond.getAtom1()).getBond(0) == bond ? ((Atom) bond.getAtom1()).getBond(1) : ((Atom) bond.getAtom1()).getBond(0));
			Constraint c = new TorsionConstraint(bond0, bond, bond1);
			if (!m_molecule.getConstraints().contains(c)) {
				if (scan)
					c.setScan(Math.round(c.getCurrentValue()) - 10,
							Math.round(c.getCurrentValue()) + 10, 5);
				else
					c.setScan(scan);
				m_molecule.addConstraint(c);
				addObject(c);
			}
			// if this constraint already exists and we want to create a scan
			// constraint, we return the existing constraint
			else if (scan) {
				for (int i = 0; i < m_molecule.getConstraints().size(); i++)
					if (c.equals(m_molecule.getConstraints().get(i))) {
						c = (Constraint) m_molecule.getConstraints().get(i);
						break;
					}
			}
			select(c);
		}
	}

	public void actionSaveScanStructures() {
		// This guard is needed because the export always reads getConstraint(0).
		if (m_molecule.getConstraintCount() == 0) {
			JOptionPane.showMessageDialog(this, COSMObuild.resBCbuild
					.getString("MESS_CREATE_CONSTRAINTS"),
					COSMObuild.resBCbuild.getString("DT_EXPORT_SCAN_STRUCTURES"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (m_filechooserSave.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		// Text after the last dot of the path is dropped so the extension chosen below can be
		// appended.
		String fileBase = m_filechooserSave.getSelectedFile().getAbsolutePath();
		if (fileBase.contains("."))
			fileBase = fileBase.substring(0, fileBase.lastIndexOf("."));
		String fileExtension;
		// The extension comes from the selected filter's description. Anything that does not
		// mention sdf, ml2 or pdb is written as xyz.
		if (m_filechooserSave.getFileFilter().getDescription().contains("*.sdf"))
			fileExtension = "sdf";
		else if (m_filechooserSave.getFileFilter().getDescription().contains("*.ml2"))
			fileExtension = "ml2";
		else if (m_filechooserSave.getFileFilter().getDescription().contains("*.pdb"))
			fileExtension = "pdb";
		else
			fileExtension = "xyz";

		// setValue moves atoms while scanning, so the geometry is saved here. restore() below puts
		// it back, also after an IOException, because the catch falls through to it.
		addRestoreState();

		try {
			// Recursion starts at constraint 0. The number of files written is the product of the
			// value counts of all scan constraints.
			if (m_molecule.getConstraint(0).isScan()) {
				for (int i = 0; i < m_molecule.getConstraint(0).getValueCount(); i++)
					saveScanStructure(fileBase, fileExtension, 0, i);
			} else
				saveScanStructure(fileBase, fileExtension, 0, 0);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					COSMObuild.resBCbasics.getString("DT_ERROR"),
					JOptionPane.ERROR_MESSAGE);
		}

		restore();
	}

	private void saveScanStructure(String fileBase, String fileExtension,
			int iConstraint, int iValue) throws IOException {
		if (m_molecule.getConstraint(iConstraint).isScan())
			((Constraint) m_molecule.getConstraint(iConstraint)).setValue(iValue);
		fileBase = fileBase + "_" + iValue;
		// Each call fixes one constraint at one value index and recurses to the next constraint;
		// only the last constraint writes a file. Every level appends "_" plus its value index, so
		// two scan constraints with 3 and 2 values give 6 files, base_0_0 through base_2_1. A
		// non-scan constraint still adds "_0".
		if (iConstraint < m_molecule.getConstraintCount() - 1) {
			if (m_molecule.getConstraint(iConstraint + 1).isScan()) {
				for (int i = 0; i < m_molecule.getConstraint(iConstraint + 1).getValueCount(); i++)
					saveScanStructure(fileBase, fileExtension,
							iConstraint + 1, i);
			} else
				saveScanStructure(fileBase, fileExtension, iConstraint + 1, 0);
		} else {
			WriterFactory.getWriterFor(
					new File(fileBase + "." + fileExtension),
					BasicMolecule.class).write(m_molecule,
							MainStatusbar.getStatusbar());
			m_glCanvas.display();
			return;
		}
	}

	@Override
	public void paste() {
		try {
			BasicMolecule m = (BasicMolecule) Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(null)
					.getTransferData(MoleculeSelection.MOLECULE_FLAVOR);
			// The clipboard molecule is rebuilt with fresh atoms numbered from 1 in clipboard
			// order. Bonds are mapped through the atom indices of the source molecule.
			EditableMolecule n = new EditableMolecule(m.getName(), null, null);
			for (int i = 0; i < m.getAtomCount(); i++)
				n.addAtom(new EditableAtom(m.getAtom(i).getElement().getSymbol(),
						m.getAtom(i).getPosition()[0], m.getAtom(i)
								.getPosition()[1], m.getAtom(i).getPosition()[2],
						m.getAtom(i).getCharge(), i + 1, m.getAtom(i)
								.getHybridisation()));
			for (int i = 0; i < m.getBondCount(); i++)
				n.addBond(
						(EditableAtom) n.getAtom(m.indexOf(m.getBond(i).getAtom0())),
						(EditableAtom) n.getAtom(m.indexOf(m.getBond(i).getAtom1())),
						m.getBond(i).getType());
			// A connect atom is carried over only when the clipboard held an EditableMolecule.
			if (m instanceof EditableMolecule)
				n.setConnectAtomIndex(m.indexOf(((EditableMolecule) m).getConnectAtom()));
			// The fragment replaces a selected atom only when exactly one atom is selected, it has
			// exactly one bond, and the pasted molecule has a connect atom. Otherwise it is added
			// as a separate molecule.
			EditableAtom selected = m_selectionManager.getNumberOfSelected(EditableAtom.class) == 1 ? (EditableAtom) m_selectionManager.getSelected(EditableAtom.class)[0] : null;
			if (n.getConnectAtom() != null && selected != null
					&& selected.getBondCount() == 1) {
				actionReplaceFragment(selected, n);
			} else
				actionAddMolecule(n, true);
		} catch (UnsupportedFlavorException e) {
			// Without the molecule flavour the clipboard text is parsed by the EditableMolecule
			// string constructor. Any failure is only logged.
			try {
				actionAddMolecule(new EditableMolecule((String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(MoleculeSelection.STRING_FLAVOR)), true);
			} catch (Exception x) {
				CbLog.getErrorLogger().log(Level.WARNING, x.getMessage(), x);
			}
		} catch (IOException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// Runs after every outcome, including logged failures.
		deselect();
	}

	@Override
	public void copy() {
		EditableMolecule m = new EditableMolecule("copied molecule",
				new ArrayList<BasicAtom>(), new ArrayList<BasicBond>());
		Selectable[] selected = m_selectionManager.getSelected();
		int k = 0;
		for (int i = 0; i < selected.length; i++)
			if (selected[i] instanceof EditableAtom) {
				EditableAtom a = (EditableAtom) selected[i];
				String symbol = a.getSymbol();
				double d = a.getPosition()[0];
				double d1 = a.getPosition()[1];
				double d2 = a.getPosition()[2];
				float charge = a.getCharge();
				k++;
				m.addAtom(new EditableAtom(symbol, d, d1, d2, charge, k, a.getHybridisation()));
			}
		List<Selectable> list = Arrays.asList(selected);
		// A bond is copied only when both of its atoms are selected.
		for (int i = 0; i < m_molecule.getBondCount(); i++)
			if (list.contains(m_molecule.getBond(i).getAtom0())
					&& list.contains(m_molecule.getBond(i).getAtom1()))
				m.addBond(new Bond(
						m.getAtom(list.indexOf(m_molecule.getBond(i).getAtom0())),
						m.getAtom(list.indexOf(m_molecule.getBond(i).getAtom1())),
						m_molecule.getBond(i).getType()));
		EditableAtom connect = null;
		boolean multi_connect = false;
		// The connect atom is the first selected atom that is bonded to an atom outside the
		// selection. Further such bonds only set multi_connect.
		for (int i = 0; i < selected.length; i++)
			if (selected[i] instanceof EditableAtom)
				for (int j = 0; j < ((EditableAtom) selected[i]).getBondCount(); j++)
					if (!Arrays.asList(selected).contains(((EditableAtom) selected[i]).getBoundAtom(j))) {
						if (connect == null)
							connect = (EditableAtom) m.getAtom(i);
						else
							multi_connect = true;
					}
		if (connect != null) {
			// A hydrogen is bonded to the connect atom and becomes the molecule's connect atom, so
			// pasting it onto a terminal atom can attach the fragment.
			EditableAtom h = new EditableAtom("H", 0, 0, 0, 0, m.getAtomCount());
			m.addAtom(h);
			m.addBond(h, connect).setLength(-1);
			// These are all of connect's bonds except the last, which is the bond to h added just
			// above.
			Bond[] old_bonds = new Bond[connect.getBondCount() - 1];
			for (int i = 0; i < old_bonds.length; i++)
				old_bonds[i] = connect.getBond(i);
			connect.arrangeBonds(old_bonds);
			m.setConnectAtom(h);
		}
		Toolkit.getDefaultToolkit().getSystemClipboard()
				.setContents(new MoleculeSelection(m), null);
		deselect();
	}

	@Override
	public void cut() {
		// The selection is read before copy() because copy() deselects at its end.
		Selectable[] selected = m_selectionManager.getSelected();
		copy();
		actionDelete(selected);
	}

	@Override
	public void delete() {
		// doClick is used instead of setSelected so the toggle's action listeners run before
		// deleting.
		if (MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected())
			MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
		actionDelete(m_selectionManager.getSelected());
	}

	@Override
	public boolean canPaste() {
		return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null)
				.isDataFlavorSupported(MoleculeSelection.MOLECULE_FLAVOR)
				|| Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null)
						.isDataFlavorSupported(MoleculeSelection.STRING_FLAVOR);
	}

	@Override
	public boolean canCopy() {
		return m_selectionManager.getNumberOfSelected(EditableAtom.class) > 0;
	}

	@Override
	public boolean canCut() {
		return canCopy() && canDelete();
	}

	@Override
	public boolean canDelete() {
		return m_selectionManager.getNumberOfSelected() > 0;
	}

	@Override
	public void moleculeChanged() {
	}

	public void createFragmentMenu(File file, JMenu parent,
			List<JMenuItem> listAdd, List<JMenuItem> listChange,
			List<JMenuItem> listCustom, int iDepth, int iMaxDepth,
			boolean fFragment, boolean multipleSelection) {
		this.isMultipleSelection = multipleSelection;
		// Plain files and folders deeper than iMaxDepth stop the walk. Subfolders are entered only
		// while iDepth < iMaxDepth.
		if (!file.isDirectory() || iDepth > iMaxDepth)
			return;
		for (int i = 0; i < file.listFiles().length; i++)
			if (file.listFiles()[i].isFile()
					&& file.listFiles()[i].getName().toLowerCase().endsWith(".sdf")) {
				// Fragment menus are titled by MoleculeReader.getFragmentName, other menus by the
				// file name without its extension.
				JMenu menu = new JMenu(
						fFragment ? MoleculeReader.getFragmentName(file.listFiles()[i]) : file.listFiles()[i].getName().substring(
								0, file.listFiles()[i].getName().lastIndexOf(".")));
				JMenuItem itemAdd = new JMenuItem(fFragment ? ITEM_ATTACH
						: ITEM_ADD);
				JMenuItem itemAddCustom = new JMenuItem(
						ITEM_ATTACH_WITH_CUSTOM_ATOM);
				JMenuItem itemChange = new JMenuItem(ITEM_OPEN_TO_EDIT);
				JMenuItem itemAttachInverse = new JMenuItem(ITEM_ATTACH_INVERSE);
				// Each item's name is set to the file path, which links the item to its .sdf file.
				itemAdd.setName(file.listFiles()[i].getPath());
				itemAddCustom.setName(file.listFiles()[i].getPath());
				itemChange.setName(file.listFiles()[i].getPath());
				itemAdd.addActionListener(this);
				itemAddCustom.addActionListener(this);
				itemChange.addActionListener(this);
				menu.add(itemAdd);
				if (fFragment)
					menu.add(itemAddCustom);
				// With a multiple selection the custom-atom and open items are hidden and an
				// attach-inverse item is added.
				if (isMultipleSelection) {
					itemAddCustom.setVisible(false);
					itemChange.setVisible(false);
					itemAttachInverse.setName(file.listFiles()[i].getPath());
					itemAttachInverse.addActionListener(this);
					menu.add(itemAttachInverse);
				}
				menu.add(itemChange);
				parent.add(menu);
				listAdd.add(itemAdd);
				listAdd.add(itemAttachInverse);
				if (fFragment)
					listCustom.add(itemAddCustom);
				listChange.add(itemChange);
			}
			else if (file.listFiles()[i].isDirectory()
					&& iDepth < iMaxDepth) {
				JMenu menu = new JMenu(file.listFiles()[i].getName());
				parent.add(menu);
				createFragmentMenu(file.listFiles()[i], menu, listAdd,
						listChange, listCustom, iDepth + 1, iMaxDepth,
						fFragment, isMultipleSelection);
			}
	}

	/**
	 * Each number is passed to PSE.getElement. The map keeps item to number so a click can be
	 * resolved.
	 */
	public void createElementMenu(JMenu menu, Map<JMenuItem, Integer> map) {
		addElementMenuItem(1, menu, map);
		addElementMenuItem(3, menu, map);
		addElementMenuItem(4, menu, map);
		addElementMenuItem(5, menu, map);
		addElementMenuItem(6, menu, map);
		addElementMenuItem(7, menu, map);
		addElementMenuItem(8, menu, map);
		addElementMenuItem(9, menu, map);
		addElementMenuItem(11, menu, map);
		addElementMenuItem(12, menu, map);
		addElementMenuItem(13, menu, map);
		addElementMenuItem(14, menu, map);
		addElementMenuItem(15, menu, map);
		addElementMenuItem(16, menu, map);
		addElementMenuItem(17, menu, map);
	}

	private void addElementMenuItem(int i, JMenu menu, Map<JMenuItem, Integer> map) {
		JMenuItem item = new JMenuItem(PSE.getElement(i).getSymbol());
		item.addActionListener(this);
		menu.add(item);
		map.put(item, i);
	}

	/**
	 * Codes run from 1 ("custom") to 8 and are stored per item in the map.
	 */
	public void createHybridisationMenu(JMenu menu, Map<JMenuItem, Integer> map) {
		addHybridisationMenuItem("custom", 1, menu, map);
		addHybridisationMenuItem("sp", 2, menu, map);
		addHybridisationMenuItem("sp2", 3, menu, map);
		addHybridisationMenuItem("sp3", 4, menu, map);
		addHybridisationMenuItem("sp3d", 5, menu, map);
		addHybridisationMenuItem("sp3d2", 6, menu, map);
		addHybridisationMenuItem("sp3d3", 7, menu, map);
		addHybridisationMenuItem("sp3d4", 8, menu, map);
	}

	private void addHybridisationMenuItem(String title, int i,
			JMenu menu, Map<JMenuItem, Integer> map) {
		JMenuItem item = new JMenuItem(title);
		item.addActionListener(this);
		menu.add(item);
		map.put(item, i);
	}

	/**
	 * Items are appended to m_menuAtom_coordinate, which must be set before this call. Codes run
	 * from 0 to 9.
	 */
	public void createCoordinationMenu() {
		m_coordinationMenuItems = new HashMap<JMenuItem, Integer>();
		addCoordinationMenuItem("linear (sp)", 0);
		addCoordinationMenuItem("trigonal (sp2)", 1);
		addCoordinationMenuItem("tetrahedral (sp3)", 2);
		addCoordinationMenuItem("trigonal-bipyramidal (sp3d)", 3);
		addCoordinationMenuItem("octahedral (sp3d2)", 4);
		addCoordinationMenuItem("trigonal prism (sp3d2)", 5);
		addCoordinationMenuItem("pentagonal bipyramidal (sp3d3)", 6);
		addCoordinationMenuItem("twisted cube (sp3d4)", 7);
		addCoordinationMenuItem("square antiprism (sp3d4)", 8);
		addCoordinationMenuItem("dodecahedral (sp3d4)", 9);
	}

	private void addCoordinationMenuItem(String string, int i) {
		JMenuItem item = new JMenuItem(string);
		item.addActionListener(this);
		m_menuAtom_coordinate.add(item);
		m_coordinationMenuItems.put(item, i);
	}

	public void resetAllFragmentsMenuItem() {
		createAllFragmentsMenuForAtom();
		createAllFragmentsMenuForMultiple();
	}

}
