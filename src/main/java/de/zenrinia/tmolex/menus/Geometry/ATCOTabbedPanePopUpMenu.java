/*
 * Builds the right-click menu for the atom table: seven items, labelled from the shared resource
 * bundle, all send their actions to the one listener given to the constructor. Because every item
 * has the same listener, the receiver tells them apart by the item text, as ATCOTable's
 * MyPopupMenuListener does by comparing it with the same bundle keys. Only the freeze and unfreeze
 * items can be switched on or off from outside. The table does this before each show, according to
 * the selected atoms' fixed-cartesian flags.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.tmolex.TmoleX;

import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/*
 * Die ATCOTabbedPanePopUpMenu Klasse für das PopUp-Menü des ATCOTabbedPanels
 */
public class ATCOTabbedPanePopUpMenu extends JPopupMenu 
{
  /**
   * The item labels are read from this bundle when the menu is created, so a listener that looks
   * up the same keys gets exactly these texts.
   */
  private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
  private JMenuItem delAtoms = new JMenuItem(resBTmoleX.getString("MI_DELETE_SELECTED_ATOMS"));
  private JMenuItem markBondPartners = 
          new JMenuItem(resBTmoleX.getString("MI_SELECT_BOND_PARTNERS"));
  private JMenuItem deselectAll = new JMenuItem(resBTmoleX.getString("MI_DESELECT_ALL"));
  private JMenuItem selectAll = new JMenuItem(resBTmoleX.getString("MI_SELECT_ALL"));
  private JMenuItem selectAllCartesian = 
          new JMenuItem(resBTmoleX.getString("MI_SELECT_ALL_CARTESIAN_FIXED"));
  private JMenuItem freezeCartesianAllSelectedAtoms = 
          new JMenuItem(resBTmoleX.getString("MI_FREEZE_CARTESIAN_ALL_SELECTED"));
  private JMenuItem unfreezeCartesianAllSelectedAtoms = 
          new JMenuItem(resBTmoleX.getString("MI_UNFREEZE_CARTESIAN_ALL_SELECTED"));
  private static final long serialVersionUID = 1126L;
  
  public static int DELATOMS = 1;
  public static int MARKBONDPARTNERS = 2;
  public static int DESELECTALL = 3;
  public static int DELETEDOUBLES = 4;
    /**
     * Konstruktor fuer das PopUp-Menü des ATCOTabbedPanes
     * 
     * @param popupListener
     *            ActionListener für das PopUp-Menü
     */
  public ATCOTabbedPanePopUpMenu(ActionListener popupListener) 
  {
    // Each item is its own event source, and its text is what identifies the action to the shared
    // listener.
    delAtoms.addActionListener(popupListener);
    markBondPartners.addActionListener(popupListener);
    selectAll.addActionListener(popupListener);
    selectAllCartesian.addActionListener(popupListener);
    deselectAll.addActionListener(popupListener);
    freezeCartesianAllSelectedAtoms.addActionListener(popupListener);
    unfreezeCartesianAllSelectedAtoms.addActionListener(popupListener);
    
    // Screen order is the selection items, a separator, freeze and unfreeze, another separator,
    // then delete last; the order of wiring above has no effect on it.
    add(markBondPartners);
    add(selectAll);
    add(selectAllCartesian);
    add(deselectAll);
    addSeparator();
    add(freezeCartesianAllSelectedAtoms);
    add(unfreezeCartesianAllSelectedAtoms);
    addSeparator();
    add(delAtoms);
 }
   /**
   * aktivieren/deaktivieren des Menuepunkts freezeCartesianAllSelectedAtoms
   * 
   * @param enabled
   *            Status, ob der Menuepunkt freezeCartesianAllSelectedAtoms
   *            aktiviert/deaktiviert wird
   */
  public void setEnabledFreezeCartesianAllSelectedAtoms (boolean enabled) {
	  freezeCartesianAllSelectedAtoms.setEnabled(enabled);
  }
  /**
   * aktivieren/deaktivieren des Menuepunkts unfreezeCartesianAllSelectedAtoms
   * 
   * @param enabled
   *            Status, ob der Menuepunkt unfreezeCartesianAllSelectedAtoms aktiviert/deaktiviert wird
   */
  public void setEnabledUnfreezeCartesianAllSelectedAtoms (boolean enabled) {
	  unfreezeCartesianAllSelectedAtoms.setEnabled(enabled);
  }
 
}
