package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * This tree shows the Machines which are available for execution jobs. It is
 * refreshed whenever its model changes.
 * 
 */

public class MachineTree extends JTree implements TreeModelListener {

	public MachineTree(TreeModel newModel) {
		super(newModel);
	}

	/**
	 * Returns the tooltip for the machines tree.
	 * 
	 * @return tooltip for the machines tree
	 */
	public String getToolTipText() {
		// The same text is returned wherever the mouse is over the tree.
		return CbConfiguration.getResBString("TT_ALL_MACHINES");
	}

	/**
	 * Any model change revalidates before repainting, so row sizes are recomputed before the tree
	 * is drawn.
	 */
	public void treeNodesChanged(TreeModelEvent e) {
		revalidate();
		repaint();
	}

	public void treeNodesInserted(TreeModelEvent e) {
		revalidate();
		repaint();
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		revalidate();
		repaint();
	}

	public void treeStructureChanged(TreeModelEvent e) {
		revalidate();
		repaint();
	}

}
