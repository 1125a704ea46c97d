/*
 * Follows the permanent keyboard focus owner through the focus manager. On an action event it
 * looks up the event's action command in that component's ActionMap and runs the action found,
 * with the component as the event source. Nothing happens when no JComponent holds the focus or
 * the component has no such action.
 */
package de.zenrinia.cosmobasics.util;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Lets menu items cut, copy and paste in the text component that had the focus last: the item's
 * action command names the TransferHandler action (e.g. TransferHandler.getCopyAction()) that is
 * run on that component.
 */
public class TransferActionListener implements ActionListener, PropertyChangeListener {

    /**
     * The last permanent focus owner that is a JComponent; null until a focus change arrives, or
     * when the new owner is not a JComponent.
     */
    private JComponent focusOwner;

    public TransferActionListener() {
        // Only the permanentFocusOwner property is listened to, so temporary focus changes leave
        // focusOwner as it is.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Menus take the focus only temporarily, so the permanent focus owner stays the text.
        focusOwner = e.getNewValue() instanceof JComponent ? (JComponent) e.getNewValue() : null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (focusOwner == null) {
            return;
        }
        Action action = focusOwner.getActionMap().get(e.getActionCommand());
        if (action != null) {
            // A fresh event with the focus owner as its source, because TransferHandler actions
            // act on the component taken from the event source.
            action.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, null));
        }
    }
}
