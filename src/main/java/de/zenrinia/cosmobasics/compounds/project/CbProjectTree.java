/*
 * Shows the project tree with drag and drop handled by a ProjectTreeTransferHandler built from the
 * project list, shows a fixed tooltip wherever the tree gives none, and relays out on each tree
 * model event it receives.
 */
package de.zenrinia.cosmobasics.compounds.project;

import de.zenrinia.cosmobasics.compounds.ProjectTreeTransferHandler;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.model.CbProjectList;

import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

public class CbProjectTree extends JTree implements TreeModelListener {

    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

    public CbProjectTree(TreeModel treemodel, CbProjectList projectList) {
        super(treemodel);

        // The handler gets both this tree and the project list, and DropMode.ON makes drops target
        // a node rather than a gap between nodes.
        setTransferHandler(new ProjectTreeTransferHandler(this, projectList));
        setDropMode(DropMode.ON);
        setDragEnabled(true);

    }

    @Override
    public String getToolTipText(MouseEvent evt) {
        String tip = super.getToolTipText(evt);
        // A tooltip from the tree for the hovered spot wins, and the bundle text TT_ALL_PROJECTS
        // is the fallback when there is none.
        return (tip != null) ? tip : getToolTipText();
    }

    @Override
    public String getToolTipText() {
        return resBCbasics.getString("TT_ALL_PROJECTS");
    }

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
        // Revalidate comes before repaint so changed node sizes are laid out before redrawing; the
        // other three model callbacks do the same.
        revalidate();
        repaint();
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
        revalidate();
        repaint();
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
        revalidate();
        repaint();
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
        revalidate();
        repaint();
    }

}
