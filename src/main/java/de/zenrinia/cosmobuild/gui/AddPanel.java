/*
 * Builds the single side panel from which the user picks what to add to the active MoleculeEditor.
 * It has three tabs: a tree of fragment files read from a configurable folder, a periodic table
 * with hybridisation and bond controls, and a SMILES field. Clicking an element or a fragment file
 * stores it as the current paint item in m_lastElement or m_lastFile, which getPaintDescriptor and
 * the getters expose. Double-click or Enter reads a fragment through ReaderFactory and adds it to
 * the editor at once, while a drag exports the file through FileTransferHandler. The panel
 * subscribes to the internal event dispatcher once, in init: working-panel and selection changes
 * decide whether it is visible, and settings changes re-read the fragment folder and rebuild the
 * tree.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.PeriodicBoundaryCondition;
import de.zenrinia.cosmobuild.concrete.Session;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmobuild.io.MoleculeReader;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.PSEPanel;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Left panel for the definition of atoms or groups of atoms.
 * <p>
 * Depending on the context is either shown or hidden.
 * 
 */
public class AddPanel extends CbPanel implements PSEPanel.ElementListener,
		MouseListener, ActionListener, InternalEventListener {

	// instance
	private static AddPanel m_addpanel = null;

	// resources
	private static final ImageIcon imgUseBond = new ImageIcon(COSMObuild.class
			.getResource("resources/atomsBond.png"));

	/**
	 * Icon shown while useBondNewAtom is false; the bond button's listener in init swaps between
	 * this icon and imgUseBond on every click.
	 */
	private static final ImageIcon imgNoBond = new ImageIcon(COSMObuild.class
			.getResource("resources/atomsNoBond.png"));

	// (local) TransferableFile Object flavors for drag & drop
	public final static transient DataFlavor javaFileFlavor = new DataFlavor(
			File.class, "File");

	// molecule tree, periodic table and bond controls (atoms)
	private JTree m_tree;
	/**
	 * Root of the fragment tree, labelled LAB_MOLECULE; replaced with a new node on every
	 * buildTree call.
	 */
	private DefaultMutableTreeNode m_nodeTop;
	/**
	 * Created once in init before buildTree runs, because buildTree places each new tree into this
	 * scroll pane's viewport.
	 */
	private JScrollPane m_scrollpane;
	/**
	 * Reports element clicks to elementClicked, because init registers this panel as its
	 * ElementListener.
	 */
	private PSEPanel psepanel;
	private CbButton btnBondNewAtom;
	/**
	 * Starts true to match the initial imgUseBond icon. It changes only through btnBondNewAtom's
	 * listener, including the doClick calls in elementClicked, so the flag, icon and tooltip
	 * always change together.
	 */
	private boolean useBondNewAtom;
	/**
	 * Entry order is fixed by the key list in init (0 custom, 1 one bond, 2 SP linear, 3 SP2, 4
	 * SP2 lone pair, 5 SP3 lone pair, 6 SP3, 7 SP3D, 8 SP3D2, 9 SP3D3, 10 SP3D4); every
	 * setSelectedIndex call in this class depends on that order.
	 */
	private CbComboBox m_comboboxHybridisation;

	// SMILES textfield (Smiles)
	private CbTextField tfSMILES;
	/**
	 * Both this button and tfSMILES report to actionPerformed, so pressing Enter in the field and
	 * clicking the button run the same SMILES handling.
	 */
	private CbButton btnSMILES;

	// root folder of the fragment browser
	private File m_prefabParent = new File(BuilderSettings.FRAGMENT_PATH);

	// Layout Manager
	private CbGbConstraints gbc;

	// Tabbed Pane for the atom and molecule 'tabs'
	private JTabbedPane tabbedpane;

	// current index of the PSE (Atoms)
	private int m_lastElement;

	// current selected prefab (Molecule)
	private File m_lastFile;

	// ////////////////////////////
	// Inner Classes
	// ////////////////////////////
	/**
	 * class to encapsulate information of a molecule file
	 * 
	 * @see de.zenrinia.cosmobuild.gui#AddPanel.TransferableFile
	 */
	public static class TreeFile extends File {

		/**
		 * Creates abstract pathname to a file
		 */
		TreeFile(File file) {
			// Stores the absolute path, so the node keeps pointing at the same file whatever the
			// working directory is.
			super(file.getAbsolutePath());
		}

		/**
		 * Returns the name of the file without any path information
		 */
		public String toString() {
			// The JTree renderer displays a node's user object through toString, so the tree shows
			// only the file or folder name, not the full path.
			return getName();
		}

	}

	/**
	 * class to transfer a molecule to the molecule editor
	 * 
	 */
	public static class TransferableFile implements Transferable {

		/**
		 * The file handed to the drop target; it is returned unchanged for javaFileFlavor.
		 */
		private File m_file;

		public TransferableFile(File file) {
			m_file = file;
		}

		@Override
		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException {
			// Only javaFileFlavor is supported; any other flavor raises
			// UnsupportedFlavorException, as the Transferable contract requires.
			if (flavor.equals(javaFileFlavor)) {
				return m_file;
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// The one flavor offered; it must stay in step with isDataFlavorSupported and
			// getTransferData.
			return new DataFlavor[] { javaFileFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(javaFileFlavor);
		}

	}

	/**
	 * TransferHandler to transfer Objects to the molecule editor
	 * 
	 */
	public static class FileTransferHandler extends TransferHandler {

		@Override
		public Transferable createTransferable(JComponent c) {
			// The cast to JTree holds because buildTree installs this handler only on m_tree. An
			// export object is created only when the selected node holds a TreeFile. Folder nodes
			// hold TreeFile objects too, so they pass this check. The root label and the
			// empty-folder placeholder hold Strings and get null.
			if (((JTree) c).getLastSelectedPathComponent() instanceof DefaultMutableTreeNode) {
				if (((DefaultMutableTreeNode) ((JTree) c)
						.getLastSelectedPathComponent()).getUserObject() instanceof AddPanel.TreeFile) {
					return new TransferableFile(
							(TreeFile) ((DefaultMutableTreeNode) ((JTree) c)
									.getLastSelectedPathComponent())
									.getUserObject());
				} else {
					// Returning null tells TransferHandler that nothing is exported, so no drag
					// starts.
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Copy only, so a drop never removes the entry from the source tree.
			return COPY;
		}

	}

	/**
	 * Creates the panel and its components.
	 */
	private AddPanel() {
		// The constructor is private; getAddPanel is the only way to get an instance, so init and
		// its event subscriptions run once.
		init();
	}

	/**
	 * Creates the panel on the first call and returns the same instance on every later call.
	 */
	public static AddPanel getAddPanel() {
		if (m_addpanel == null) {
			m_addpanel = new AddPanel();
		}
		return m_addpanel;
	}

	/**
	 * Builds the tabs in the order Molecules (0), Atoms (1), SMILES (2); switchToAtomPanel and
	 * switchToMoleculePanel depend on these indices. The one gbc object is changed between add
	 * calls. This is safe because GridBagLayout stores a copy of the constraints when a component
	 * is added, so later changes do not reach components already placed.
	 */
	private void init() {
		// Basic Layout
		setLayout(new GridBagLayout());

		tabbedpane = new JTabbedPane();

		// Atoms
		CbPanel atompanel = new CbPanel(new GridBagLayout());
		psepanel = new PSEPanel();
		// Without this registration, clicks in the periodic table would never reach
		// elementClicked.
		psepanel.setElementListener(this);

		CbPanel buttonpanel1 = new CbPanel(new GridBagLayout(),
				resBCbasics.getString("LAB_HYBRIDISATION"));

		// Molecules
		CbPanel moleculePanel = new CbPanel(new GridBagLayout());

		// Smiles
		CbPanel smilesPanel = new CbPanel(new GridBagLayout());

		// Common properties
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

		// Molecule Bonds
		btnBondNewAtom = new CbButton(imgUseBond);
		// Must match the imgUseBond icon the button was just created with; the listener below
		// assumes the flag and the icon agree.
		useBondNewAtom = true;
		// Each click flips the flag and sets the matching icon and tooltip, so isBound and the
		// button's look stay consistent.
		btnBondNewAtom.addActionListener((java.awt.event.ActionEvent e) -> {
			if (useBondNewAtom) {
				useBondNewAtom = false;
				btnBondNewAtom.setIcon(imgNoBond);
				btnBondNewAtom.setToolTipText(resBCbasics
						.getString("TT_ADD_ATOM_NOT_SAT"));
			} else {
				useBondNewAtom = true;
				btnBondNewAtom.setIcon(imgUseBond);
				btnBondNewAtom.setToolTipText(resBCbasics
						.getString("TT_ADD_ATOM_SAT"));
			}
		});

		// molecules
		m_scrollpane = new JScrollPane();

		// Atoms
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
				resBCbasics.getString("KEY_SEL_SP3D4") });
		// Index 6 is the SP3 entry, so before any element is clicked getDefaultHybridisation
		// returns 4 and getDefaultNoBonds returns 4. This suits the carbon default set in
		// m_lastElement.
		m_comboboxHybridisation.setSelectedIndex(6);

		// Smiles
		tfSMILES = new CbTextField();
		btnSMILES = new CbButton(
				resBCbasics.getString("BTN_GENERATE_MOLECULE_FROM_SMILES"));
		tfSMILES.addActionListener(this);
		btnSMILES.addActionListener(this);

		// Atoms
		gbc.setGBCwgf(0.02, 1, GridBagConstraints.HORIZONTAL);
		buttonpanel1.add(m_comboboxHybridisation, gbc);

		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		buttonpanel1.add(btnBondNewAtom, gbc);

		// Resets the insets and gives the periodic table almost all of the tab's height (weighty
		// 0.99); the hybridisation row added next has weighty 0 and keeps its preferred height.
		gbc.insets = CbGbConstraints.GBC_NULL;
		gbc.weightx = 0.01;
		gbc.weighty = 0.99;
		gbc.fill = CbGbConstraints.BOTH;

		atompanel.add(psepanel, gbc);

		gbc.weighty = 0;
		gbc.fill = CbGbConstraints.HORIZONTAL;
		atompanel.add(buttonpanel1, gbc);

		// Molecules
		gbc.gridx = 1;
		// The scroll pane holding the fragment tree fills the whole Molecules tab in both
		// directions.
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = CbGbConstraints.BOTH;

		// Must run after m_scrollpane exists and before the scroll pane is added, because it
		// inserts the tree into that scroll pane's viewport.
		buildTree();

		moleculePanel.add(m_scrollpane, gbc);

		// Smiles
		gbc.gridy = 0;
		// The SMILES tab stacks the text field in row 0 and the button in row 1, anchored to the
		// right. Vertical glue in row 2 takes all spare height, so the controls stay at the top.
		gbc.weighty = 0;
		gbc.fill = CbGbConstraints.HORIZONTAL;
		gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_TOP;

		smilesPanel.add(tfSMILES, gbc);

		gbc.weightx = 0;
		gbc.gridy = 1;
		gbc.fill = CbGbConstraints.NONE;
		gbc.anchor = CbGbConstraints.NORTHEAST;

		smilesPanel.add(btnSMILES, gbc);

		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridy = 2;
		gbc.anchor = CbGbConstraints.NORTHWEST;
		gbc.fill = CbGbConstraints.BOTH;

		smilesPanel.add(Box.createVerticalGlue(), gbc);

		// Tab Panel
		tabbedpane.addTab(resBCbasics.getString("LAB_TAB_MOLECULES"),
				moleculePanel);
		// The insertion order sets the tab indices used by the switch methods: Molecules 0, Atoms
		// 1, SMILES 2.
		tabbedpane.addTab(resBCbasics.getString("LAB_TAB_ATOMS"), atompanel);
		tabbedpane.addTab(resBCbasics.getString("LAB_TAB_SMILES"), smilesPanel);

		gbc.insets = CbGbConstraints.GBC_NULL;
		// The tabbed pane fills the whole panel, using the weights of 1.0 and BOTH fill left from
		// the glue setup above.
		add(tabbedpane, gbc);

		// Default properties
		m_lastElement = 6; // Carbon
		// A null m_lastFile makes getPaintDescriptor fall back to the element, so the first paint
		// item is carbon.
		m_lastFile = null; // none

		// internal Event subscription (selection changes and settings updates)
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
		// Subscribes to working-panel and selection changes, which drive visibility in
		// internalEvent; the settings subscription on the next lines rebuilds the fragment tree.
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);

	}

	/**
	 * Throws away the old tree and builds a new one, with new listeners, handler and key binding,
	 * from m_prefabParent. It can run more than once, as internalEvent calls it again after a
	 * settings change; the current selection and expansion are lost each time.
	 */
	public void buildTree() {
		// remove previous tree
		if (m_tree != null) {
			// Detaches the previous tree from the viewport so only the new tree is shown.
			m_scrollpane.getViewport().remove(m_tree);
		}

		m_nodeTop = new DefaultMutableTreeNode(
				resBCbasics.getString("LAB_MOLECULE"));
		m_tree = new JTree(m_nodeTop);
		m_scrollpane.getViewport().add(m_tree);

		m_tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.addMouseListener(this);
		m_tree.setTransferHandler(new FileTransferHandler());
		m_tree.setDragEnabled(true);

		// Fills the tree recursively, going no deeper than the number of folder levels set by
		// FRAGMENT_PATH_DEPTH.
		addFolder(m_nodeTop, m_prefabParent,
				BuilderSettings.FRAGMENT_PATH_DEPTH);

		// expand the tree
		for (int i = 0; i < m_tree.getRowCount(); i++) {
			// getRowCount is read again on every pass, so expanding a folder adds its children to
			// the loop and nested folders are expanded as well.
			m_tree.expandRow(i);
		}

		// Collapses from the last row up to row 1. Collapsing a lower row does not shift the rows
		// above it, so each index still refers to the intended node. Row 0, the root, stays
		// expanded, leaving only the first-level entries visible.
		for (int row = m_tree.getRowCount() - 1; row >= 1; --row) {
			m_tree.collapseRow(row);
		}

		// Enter adds the selected molecule to the active editor
		m_tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"add_action");
		// Enter on the tree adds the selected fragment to the editor at once, through the same
		// path as a double-click.
		m_tree.getActionMap().put("add_action",
				new AbstractAction("add_action") {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						// With no selection, Enter does nothing.
						if (m_tree.getSelectionPath() == null) {
							return;
						}
						Object userObject = ((DefaultMutableTreeNode) m_tree
								.getSelectionPath().getLastPathComponent())
								.getUserObject();
						// only fragment files can be added
						if (userObject instanceof TreeFile) {
							// The coordinates -1 are never used, because addMolecule reads the
							// file directly when the File argument is not null.
							addMolecule(-1, -1, (File) userObject);
						}
					}
				});

	}

	/**
	 * extracts all files from given path with i levels deep
	 * 
	 * @param node
	 *            DefaultMutableTreeNode
	 * @param folder
	 *            File
	 * @param iDepth
	 *            int
	 */
	private void addFolder(DefaultMutableTreeNode node, File folder, int iDepth) {

		// Counts the entries added under this node; if it is still 0 after the loop, a placeholder
		// entry is added.
		int i = 0; // number of added files and subfolders
		// listFiles returns null when the folder does not exist or cannot be read. The method then
		// returns without adding even the placeholder, so a missing top folder leaves a tree with
		// only its root.
		File[] children = folder.listFiles();

		if (children == null) {
			return;
		}

		// Sorts by name using case-sensitive String order, so for example "Zeta.sdf" comes before
		// "alpha.sdf".
		Arrays.sort(children, (File o1, File o2) -> o1.getName().compareTo(o2.getName()));

		for (File f : children) {
			// With FRAGMENT_PATH_DEPTH 2, subfolders of the top folder are added and listed with
			// depth 1. Inside them, folders fail the iDepth > 1 test and only files with the
			// extension are added, so depth 1 means no folders are descended.
			if (f.isDirectory() && iDepth > 1) {
				DefaultMutableTreeNode n = new DefaultMutableTreeNode(
						new TreeFile(f));
				node.add(n);
				addFolder(n, f, iDepth - 1);
				i++;
			} else if (f.getName().toLowerCase()
					.endsWith(resBCbasics.getString("EXT_SDF"))) {
				DefaultMutableTreeNode n = new DefaultMutableTreeNode(
						new TreeFile(f));
				node.add(n);
				i++;
			}

		}

		// The placeholder holds a String, not a TreeFile, so clicking it, dragging it or pressing
		// Enter on it has no effect.
		if (i == 0) {
			node.add(new DefaultMutableTreeNode(resBCbasics.getString("LAB_EMPTY")));
		}

	}

	// ////////////////////////////
	// Methods
	// ////////////////////////////
	/**
	 * Returns default bond hybridisation for new atoms, derived from the
	 * selected entry of the hybridisation combo box.
	 * 
	 * @return the hybridisation for the next dropped atom <code>int</code>
	 */
	public int getDefaultHybridisation() {
		// Compares the selected entry's text with each resource string in turn, and the first
		// match wins. Mapping: custom 1, one bond 2, SP linear 2, SP2 3, SP2 lone pair 4, SP3 lone
		// pair 4, SP3 4, SP3D 5, SP3D2 6, SP3D3 7, SP3D4 8. The result stays 1 if no entry
		// matches. Example: the default index 6 (SP3) gives 4.
		int iHybridisation = 1;
		if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_CUSTOM"))) {
			iHybridisation = 1;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_ONE_BOND"))) {
			iHybridisation = 2;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP_LINEAR"))) {
			iHybridisation = 2;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP2"))) {
			iHybridisation = 3;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP2_LONE_PAIR"))) {
			iHybridisation = 4;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3_LONE_PAIR"))) {
			iHybridisation = 4;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3"))) {
			iHybridisation = 4;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3D"))) {
			iHybridisation = 5;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3D2"))) {
			iHybridisation = 6;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3D3"))) {
			iHybridisation = 7;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3D4"))) {
			iHybridisation = 8;
		}
		return iHybridisation;
	}

	/**
	 * Returns default unsaturated bonds for this atom.
	 * 
	 * <p>
	 * Hybridisation is indirectly set for the passed value, e.g. a tetrahedral
	 * structure is present with 4 unsaturated bonds.
	 * 
	 * @return the number of bonds for the next dropped atom <code>int</code>
	 */
	public int getDefaultNoBonds() {
		// Uses the same text comparison as getDefaultHybridisation but returns bond counts.
		// Mapping: custom 1, one bond 1, SP linear 2, SP2 3, SP2 lone pair 2, SP3 lone pair 3, SP3
		// 4, SP3D 5 up to SP3D4 8. Example: SP2 lone pair gives hybridisation 4 but only 2 bonds.
		// The result is 0 only if no entry matches.
		int iBonds = 0;
		if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_CUSTOM"))) {
			iBonds = 1;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_ONE_BOND"))) {
			iBonds = 1;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP_LINEAR"))) {
			iBonds = 2;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP2"))) {
			iBonds = 3;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP2_LONE_PAIR"))) {
			iBonds = 2;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3_LONE_PAIR"))) {
			iBonds = 3;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3"))) {
			iBonds = 4;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3D"))) {
			iBonds = 5;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3D2"))) {
			iBonds = 6;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3D3"))) {
			iBonds = 7;
		} else if (m_comboboxHybridisation.getSelectedItem().equals(
				resBCbasics.getString("KEY_SEL_SP3D4"))) {
			iBonds = 8;
		}
		return iBonds;
	}

	/**
	 * Updates the selected element in the PSE
	 * 
	 * @param element
	 *            Chem Symbol of the New Element
	 */
	public void setSelectedElement(String element) {
		// Only changes the periodic table's highlight; this method itself does not touch
		// m_lastElement or m_lastFile.
		psepanel.setSelectedElement(element);
	}

	/**
	 * Sets the default bond hybridisation for new atoms by selecting the
	 * matching entry of the hybridisation combo box.
	 * 
	 * @param iHybridisation
	 *            the new default bond hybridisation
	 */
	public void setDefaultHybridisation(int iHybridisation) {
		// Maps a hybridisation value to a combo index: 1 gives 0, 2 gives 2, 3 gives 3, and 4 to 8
		// give value + 2 (4 gives 6, SP3; 8 gives 10, SP3D4). getDefaultHybridisation then returns
		// the same value. Values of 0 or less select nothing. Values above 8 give an index past
		// the last entry, which JComboBox rejects with IllegalArgumentException.
		if (iHybridisation == 1) {
			m_comboboxHybridisation.setSelectedIndex(iHybridisation - 1);
		} else if (iHybridisation == 2) {
			m_comboboxHybridisation.setSelectedIndex(iHybridisation);
		} else if (iHybridisation == 3) {
			m_comboboxHybridisation.setSelectedIndex(iHybridisation);
		} else if (iHybridisation > 3) {
			m_comboboxHybridisation.setSelectedIndex(iHybridisation + 2);
		}
	}

	/**
	 * Returns last selected element in the periodic table.
	 * 
	 * @return the last selected element <code>int</code>
	 */
	public int getLastElement() {
		return m_lastElement;
	}

	/**
	 * Returns last selected molecule in the molecule browser.
	 * 
	 * @return the current selected molecule file <code>File</code>
	 */
	public File getLastFile() {
		return m_lastFile;
	}

	/**
	 * Returns corresponding string to the last selected Item.
	 * 
	 * <p>
	 * Uses <code>getLastElement()</code> or <code>getLastFile()</code>
	 * 
	 * @return Last selected item <code>String</code>
	 */
	public String getPaintDescriptor() {
		// A picked fragment file takes priority over the element; the element branch looks up the
		// symbol of the stored element number in PSE.
		if (m_lastFile != null) {
			return MoleculeReader.getFragmentName(m_lastFile);
		} else {
			return PSE.getElement(m_lastElement).getSymbol();
		}
	}

	/**
	 * Selects the atom panel.
	 */
	public void switchToAtomPanel() {
		// Index 1 is the Atoms tab because of the addTab order in init.
		tabbedpane.setSelectedIndex(1);
	}

	/**
	 * Selects the molecule panel.
	 */
	public void switchToMoleculePanel() {
		// Index 0 is the Molecules tab because of the addTab order in init.
		tabbedpane.setSelectedIndex(0);
	}

	/**
	 * Returns whether new atoms are added with a bond or not.
	 * 
	 * @return <code>true</code> a new atom will be linked, otherwise not
	 *         <code>boolean</code>
	 */
	public boolean isBound() {
		return useBondNewAtom;
	}

	// ////////////////////////////
	// Methods, ElementListener
	// ////////////////////////////
	public void setSmiles(String smiles) {
		// Only fills the text field; nothing is added until actionPerformed runs on the field or
		// the button.
		tfSMILES.setText(smiles);
	}

	/**
	 * If no MoleculeEditor is active, the click is ignored entirely unless the application runs
	 * stand-alone, in which case a new session is started first. Nothing is updated in the ignored
	 * case, not even the bond state or the last element.
	 */
	public void elementClicked(String strElement) {
		if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor)) {
			if (!COSMObuild.isStandAlone()) {
				return;
			}
			Session.getSession().actionNew();
		}

		// noble gases are added without bonds
		if (strElement.equals("He") || strElement.equals("Ne")
				|| strElement.equals("Ar") || strElement.equals("Kr")
				|| strElement.equals("Xe") || strElement.equals("Rn")) {
			// Noble gases get the custom entry (index 0), and the bond toggle is switched off
			// through doClick, so the icon and tooltip change with the flag. Every other element
			// switches bonding on, so after this block useBondNewAtom is true for all non-noble
			// elements.
			m_comboboxHybridisation.setSelectedIndex(0);
			if (useBondNewAtom) {
				btnBondNewAtom.doClick();
			}
		} else {
			if (!useBondNewAtom) {
				btnBondNewAtom.doClick();
			}
		}

		// preselect the hybridisation by the group of the element
		if (strElement.equals("Na") || strElement.equals("F")
				|| strElement.equals("Cl") || strElement.equals("K")
				|| strElement.equals("Li") || strElement.equals("Br")
				|| strElement.equals("Rb") || strElement.equals("I")) {
			// Presets the hybridisation by element group: index 1 one bond, 2 SP linear, 3 SP2, 4
			// SP2 lone pair, 5 SP3 lone pair, 6 SP3. Any other element except a noble gas has
			// bonding switched on by now, so it takes the last branch and gets SP3. For example
			// "Fe" or "H" gives index 6 and four bonds. Noble gases keep index 0.
			m_comboboxHybridisation.setSelectedIndex(1);
		} else if (strElement.equals("Be") || strElement.equals("Mg")
				|| strElement.equals("Ca") || strElement.equals("Sr")
				|| strElement.equals("Ba")) {
			m_comboboxHybridisation.setSelectedIndex(2);
		} else if (strElement.equals("B") || strElement.equals("Al")
				|| strElement.equals("Ga") || strElement.equals("In")
				|| strElement.equals("Tl")) {
			m_comboboxHybridisation.setSelectedIndex(3);
		} else if (strElement.equals("O") || strElement.equals("S")
				|| strElement.equals("Se") || strElement.equals("Te")
				|| strElement.equals("Po")) {
			m_comboboxHybridisation.setSelectedIndex(4);
		} else if (strElement.equals("N") || strElement.equals("P")
				|| strElement.equals("As") || strElement.equals("Sb")
				|| strElement.equals("Bi")) {
			m_comboboxHybridisation.setSelectedIndex(5);
		} else if (strElement.equals("C") || strElement.equals("Si")
				|| strElement.equals("Ge") || strElement.equals("Sn")
				|| strElement.equals("Pb")) {
			m_comboboxHybridisation.setSelectedIndex(6);
		} else if (useBondNewAtom) {
			// Any other symbol added with bonds falls back to SP3.
			m_comboboxHybridisation.setSelectedIndex(6);
		}

		// Update current element
		m_lastFile = null;
		// Clearing m_lastFile makes the element the paint item. The element number comes from PSE,
		// so "C" gives the same 6 that init uses for carbon.
		m_lastElement = PSE.getElement(strElement).getNumber();

		// Update Toolbar
		BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT,
				true);
		// Toggles the select button and then the paint button, the same sequence mouseClicked uses
		// after a fragment file is picked.
		BuildToolbar.getToolbar()
				.toggleButton(BuildToolbar.ID_TOOL_PAINT, true);

	}

	// ////////////////////////////
	// Methods, MoleculeListener
	// ////////////////////////////
	/**
	 * internal method to add a new molecule to the MoleculeEditor
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 * @param userObject
	 *            the molecule file, or <code>null</code> to use the tree node
	 *            at the given location
	 */
	private void addMolecule(int x, int y, File userObject) {

		// Same guard as elementClicked: without an active editor the call is ignored, unless the
		// application runs stand-alone and a new session can be started.
		if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor)) {
			if (!COSMObuild.isStandAlone()) {
				return;
			}
			Session.getSession().actionNew();
		}

		// Only IOException is caught here; any other exception propagates to the caller. After the
		// try block the select tool is toggled whether or not the read succeeded.
		try {

			// A null file comes from a double-click, and the file is read from the tree node at
			// (x, y). mouseClicked has already checked that a path exists there and that it holds
			// a TreeFile that is not a folder, so the lookups and the File cast hold.
			if (userObject == null) {
				// ReaderFactory chooses a reader for the file and reads it with progress shown on
				// the status bar; the contents are cast to EditableMolecule and added with
				// actionAddMolecule.
				EditableMolecule eMolecule = (EditableMolecule) ReaderFactory
						.getReaderFor(
								(File) ((DefaultMutableTreeNode) m_tree
										.getPathForLocation(x, y)
										.getLastPathComponent()).getUserObject(),
								EditableMolecule.class)
						.read(MainStatusbar.getStatusbar()).getContents();

				// set filename of the current molecule
				if ((((MoleculeEditor) WorkingPane.getWorkingPane()
						.getActivePanel()).getMoleculeSaveName() == null || ((MoleculeEditor) WorkingPane
						.getWorkingPane().getActivePanel())
						.getMoleculeSaveName().length() == 0)
						&& (((MoleculeEditor) WorkingPane.getWorkingPane()
								.getActivePanel()).getMolecule().getName() == null || ((MoleculeEditor) WorkingPane
								.getWorkingPane().getActivePanel())
								.getMolecule().getName().length() == 0)) {
					((MoleculeEditor) WorkingPane.getWorkingPane()
							.getActivePanel())
							.setMoleculeSaveName(((File) ((DefaultMutableTreeNode) m_tree
									.getPathForLocation(x, y)
									.getLastPathComponent()).getUserObject())
									.getName());
				}

				( (MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel() ).actionAddMolecule( eMolecule,
						true );

			} else {
				// Reads the given file the same way. The editor's save name is set to the file
				// name only when both its save name and its molecule name are null or empty.
				// Example: an empty new editor receiving "benzene.sdf" gets the save name
				// "benzene.sdf", extension included.
				EditableMolecule eMolecule = (EditableMolecule) ReaderFactory
						.getReaderFor(userObject, EditableMolecule.class)
						.read(MainStatusbar.getStatusbar()).getContents();

				// set filename of the current molecule
				if ((((MoleculeEditor) WorkingPane.getWorkingPane()
						.getActivePanel()).getMoleculeSaveName() == null || ((MoleculeEditor) WorkingPane
						.getWorkingPane().getActivePanel())
						.getMoleculeSaveName().length() == 0)
						&& (((MoleculeEditor) WorkingPane.getWorkingPane()
								.getActivePanel()).getMolecule().getName() == null || ((MoleculeEditor) WorkingPane
								.getWorkingPane().getActivePanel())
								.getMolecule().getName().length() == 0)) {
					((MoleculeEditor) WorkingPane.getWorkingPane()
							.getActivePanel()).setMoleculeSaveName(userObject
							.getName());
				}
				( (MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel() ).actionAddMolecule( eMolecule,
						true );
			}

		} catch (IOException iox) {
			// Shows the exception message in a dialog titled with the DT_LOAD text, then sets the
			// status bar to LAB_FAILED with progress 0.
			JOptionPane.showMessageDialog(this, iox.getMessage(),
					resBCbasics.getString("DT_LOAD"), JOptionPane.ERROR_MESSAGE);

			MainStatusbar.getStatusbar().progress(
					resBCbasics.getString("LAB_FAILED"), 0);
		}

		// switch back to the select tool
		BuildToolbar.getToolbar().toggleButton(BuildToolbar.ID_TOOL_SELECT,
				true);

	}

	// ////////////////////////////
	// Methods, ActionListener & MouseListener & InternalEventListener
	// ////////////////////////////
	@Override
	public void actionPerformed(ActionEvent e) {
		// Both SMILES controls end up here. Blank text (after trimming) is ignored. Unlike element
		// clicks, no new session is started when the active panel is not a MoleculeEditor; the
		// input is simply ignored.
		if ((e.getSource() == btnSMILES) || (e.getSource() == tfSMILES)) {
			if (tfSMILES.getText().trim().length() > 0) {
				if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
					try {
						boolean allOk = true;
						// Saves the global MOLE_POSITION_TRANSLATION setting and forces it to true
						// while the parsed molecules are added; the saved value is written back
						// after the loop.
						boolean oldValue = BuilderSettings.MOLE_POSITION_TRANSLATION;
						BuilderSettings.MOLE_POSITION_TRANSLATION = true;
						
						// Splits on a literal dot, as the regex escapes it, so each disconnected
						// part is added as its own molecule. Example: "CCO.O" gives "CCO" and "O",
						// two molecules. The untrimmed text is split; trimming is used only for
						// the emptiness test.
						String[] splittedSMILES = tfSMILES.getText().split( "\\." );

						for( String smiles : splittedSMILES ) {
							EditableMolecule eMolecule = EditableMolecule.getEditableMolecule( smiles );
							// A part that parses to null marks the input as not fully successful,
							// but the remaining parts are still added.
							if( eMolecule != null ) {
								( (MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel() ).actionAddMolecule( eMolecule,
										true );
							} else {
								allOk = false;
							}
						}
						BuilderSettings.MOLE_POSITION_TRANSLATION = oldValue;
						// The field is cleared only when every part parsed, so text with a failed
						// part stays in the field for correction.
						if( allOk ) {
							tfSMILES.setText( "" );
						}
					} catch (Exception x) {
						// Any exception from parsing or adding is shown as a dialog titled
						// "SMILES".
						JOptionPane.showMessageDialog(this, x.getMessage(),
								"SMILES", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Acts only on clicks on the tree, over a node that holds a TreeFile and is not a folder.
		// Swing sends a click with count 1 before the click with count 2, so a double-click also
		// stores m_lastFile before the fragment is added.
		if (e.getSource() == m_tree) {
			if (m_tree.getPathForLocation(e.getX(), e.getY()) != null) {
				if (((DefaultMutableTreeNode) m_tree.getPathForLocation(
						e.getX(), e.getY()).getLastPathComponent())
						.getUserObject() instanceof TreeFile) {
					if (!((File) ((DefaultMutableTreeNode) m_tree
							.getPathForLocation(e.getX(), e.getY())
							.getLastPathComponent()).getUserObject())
							.isDirectory()) {
						// A single click makes the file the paint item. m_lastElement is left as
						// it was, but getPaintDescriptor gives the file priority.
						if (e.getClickCount() == 1) {
							m_lastFile = (File) ((DefaultMutableTreeNode) m_tree
									.getPathForLocation(e.getX(), e.getY())
									.getLastPathComponent()).getUserObject();

							// Update Toolbar
							BuildToolbar
									.getToolbar()
									.toggleButton(
											BuildToolbar.ID_TOOL_SELECT,
											true);
							BuildToolbar.getToolbar().toggleButton(
									BuildToolbar.ID_TOOL_PAINT, true);
						}

						else if (e.getClickCount() == 2) {
							// Passing null makes addMolecule look up the file again from the node
							// at these coordinates.
							addMolecule(e.getX(), e.getY(), null);
						}
					}
				}
			}

		}
	}

	/**
	 * Required by MouseListener; presses, releases, enter and exit events are not used.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(java.awt.event.MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Working-panel and selection changes decide visibility; settings changes rebuild the tree.
	 * These are separate checks, so each event type runs only its own block.
	 */
	@Override
	public void internalEvent(Object source, int iType) {

		// selection changed
		if (iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED || iType == InternalEventDispatcher.EVENT_SELECTION_CHANGED) {
			// Only a MoleculeEditor as the active panel can make this panel visible; with no
			// active panel or any other panel type it ends up hidden.
			if (WorkingPane.getWorkingPane().getActivePanel() != null
					&& WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
				Selectable[] selectables = WorkingPane.getWorkingPane().getActivePanel()
						.getSelected();
				if (selectables.length == 0) {
					this.setVisible(false);
				} else {
					for (int i = 0; i < selectables.length; i++) {
						// If any PeriodicBoundaryCondition is selected, the panel is hidden and
						// the method returns at once, skipping the type check below.
						if (selectables[i] instanceof PeriodicBoundaryCondition) {
							this.setVisible(false);
							return;
						}
					}
				}

				// Panel type AIM_MODES hides the panel. Any other editor type shows it.
				if (WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.AIM_MODES) {
					this.setVisible(false);
				} else {
					this.setVisible(true);
				}
			} else if (WorkingPane.getWorkingPane().getActivePanel() != null
					&& WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
				this.setVisible(false);
			} else {
				// No active panel, or an active panel that is not a MoleculeEditor, leaves the
				// panel hidden.
				this.setVisible(false);
			}

		}
		// settings updated, reload the fragment tree
		if (iType == InternalEventDispatcher.EVENT_SETTINGS_CHANGED) {
			// Reads the fragment folder setting again before rebuilding the tree. m_lastFile is
			// not reset, so a fragment picked before the rebuild still drives getPaintDescriptor.
			m_prefabParent = new File(BuilderSettings.FRAGMENT_PATH);
			buildTree();
		}
	}

}
