/*
 * Keeps a list of TreeModelListener instances and forwards each of the four tree-model events to
 * every registered listener, in the order they were added, so a tree model can hand its listener
 * bookkeeping to this helper.
 */
package de.zenrinia.cosmobasics.compounds;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Helper class to support TreeModelListener/Model functions
 */

public class TreeModelSupport  {

    /**
     * Registration order is kept, and it is also the order in which the fire methods notify
     * listeners.
     */
    private ArrayList<TreeModelListener> projectListener;
    
    protected Object source;

    public TreeModelSupport() {
        projectListener = new ArrayList<TreeModelListener>();
    }

    public void addTreeModelListener(TreeModelListener listener) {
        // A null listener is ignored, and a listener already in the list is not added twice, so it
        // is notified only once per event.
        if (listener != null && !projectListener.contains(listener)) {
            projectListener.add(listener);
        }
    }
    
    public void removeTreeModelListener(TreeModelListener listener) {
        if (listener != null) {
            projectListener.remove(listener);
        }
    }
    
    public void fireTreeStructureChanged(TreeModelEvent evt) {
        // The same event object is passed to each listener in turn.
        for (TreeModelListener l : projectListener) {
            l.treeStructureChanged(evt);
        }
    }

    public void fireTreeNodesChanged(TreeModelEvent evt) {
        for (TreeModelListener l : projectListener) {
            l.treeNodesChanged(evt);
        }
    }
    
    public void fireTreeNodesInserted(TreeModelEvent evt) {
        for (TreeModelListener l : projectListener){
            l.treeNodesInserted(evt);
        }
    }

    public void fireTreeNodesRemoved(TreeModelEvent evt) {
        for (TreeModelListener l : projectListener){
            l.treeNodesRemoved(evt);
        }
    }
}
