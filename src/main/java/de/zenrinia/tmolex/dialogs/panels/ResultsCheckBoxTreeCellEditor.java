package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Tree cell editor that edits with the checkbox from the results renderer and reports each toggle
 * to the registered PanelListeners as a PanelEvent.
 */
public class ResultsCheckBoxTreeCellEditor extends AbstractCellEditor implements
		TreeCellEditor {

	private ResultsTreeCellRenderer renderer;
	private ChangeEvent changeEvent = null;
	private Component editor;
	private JTree tree;
	@SuppressWarnings("unused")
	private Object value;
	@SuppressWarnings("unused")
	private int row;
	private ArrayList<PanelListener> panelChangeListener;

	public ResultsCheckBoxTreeCellEditor(JTree tree, ResultsTreeCellRenderer renderer) {
		this.tree = tree;
		this.renderer = renderer;
		panelChangeListener = new ArrayList<PanelListener>();
	}

	public boolean isCellEditable(EventObject event) {
		boolean returnValue = false;
		if (event instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) event;
			
			// Editing starts only from a mouse event with at least one click; keyboard and other
			// events always return false.
			if (((MouseEvent)event).getClickCount() > 0) {
				TreePath path = tree.getPathForLocation(mouseEvent.getX(),
						mouseEvent.getY());
				if (path != null) {
					Object node = path.getLastPathComponent();
					// Only leaf nodes that are Jobs can be edited; the status test below excludes
					// some of them as well.
					if ((tree.getModel().isLeaf(node)) && (node instanceof Job)) {
						
						// jobs with these status codes cannot be selected
						if ((((Job)node).getStatus() == LocalRunnable.NETWORKERROR) ||
								(((Job)node).getStatus() == LocalRunnable.NOTSTARTED) ||
								(((Job)node).getStatus() == LocalRunnable.NOTCONVERGED) ||
								(((Job)node).getStatus() == LocalRunnable.STOPPED) ||
								(((Job)node).getStatus() == LocalRunnable.WAIT_FOR_COPY) ||
								(((Job)node).getStatus() == LocalRunnable.UNKNOWN_REMOTE_STATUS)) {
							returnValue = false;
						} else {
							returnValue = true;
						}
					}
				}
			}
		}
		return returnValue;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row) {
		// Passing true as the editor flag makes the checkbox renderer build a new CbCheckBox for a
		// leaf with the OK icon, so the component being edited is not the shared one the tree
		// paints other rows with.
		editor = renderer.getTreeCellRendererComponent(tree, value, selected,
				expanded, leaf, row, true, true);
		
		final Object val = value; // so we can use this object in the action listener method
		
		this.value = value;
		this.row = row;
		
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				// if the cellEditor value is true, then this is a selection, if false deselection
				if (getCellEditorValue() instanceof Boolean && ((Boolean)getCellEditorValue()).equals(Boolean.TRUE)) {
					firePanelChanged(new PanelEvent(val, PanelEvent.DISPLAY_RESULTS_ADD));
				} else {
					firePanelChanged(new PanelEvent(val, PanelEvent.DISPLAY_RESULTS_REMOVE));				
				}
				
			}
		};
		
        // first remove all the action listeners from this particular editor, then add this one
        if (((JCheckBox)editor).getActionListeners().length> 0){
        	// Listeners are removed from the last index down, and the array is fetched again on
        	// every pass, so each index is still valid; afterwards exactly one listener remains
        	// and a click fires exactly one event.
        	int iSize = ((JCheckBox)editor).getActionListeners().length-1;
        	for (int i= iSize; i >= 0; i--){
        		((JCheckBox)editor).removeActionListener(((JCheckBox)editor).getActionListeners()[i]);
        	}
        }
		((JCheckBox)editor).addActionListener(actionListener);

		return editor;
	}

	public Object getCellEditorValue() {
		// Before the first edit the editor is null, so the value is false.
		if (editor != null && editor instanceof JCheckBox){
			return ((JCheckBox) editor).isSelected();
		}else {
			return Boolean.FALSE;
		}
	}
/**
 * Adds the PanelListener listener.
 */
	public void addPanelChangeListener(PanelListener listener) {
		
        // if the listener is not defined then don't add it and 
        // if the listener already exists in the ArrayList, don't add it
		if (listener != null && !panelChangeListener.contains(listener)) {
			panelChangeListener.add(listener);
		}
	}
/**
 * Removes the PanelListener listener.
 */ 
    public void removePanelChangeListener(PanelListener listener) {
        
        // if the listener is not defined then don't remove it
        if (listener != null) {
            panelChangeListener.remove(listener);
        }
    }

    /**
     * Listeners are called in registration order on the calling thread; adding or removing a
     * listener from inside panelChanged would make the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void firePanelChanged(PanelEvent evt) {
        for(PanelListener l : this.panelChangeListener)
        {
            l.panelChanged(evt);
        }
    }
/**
* Notify listeners about the cell change now done.
*/    
    public synchronized void firePanelChanged(Object source) {
        PanelEvent e =
            new PanelEvent(source);
        firePanelChanged(e);
    }

}
