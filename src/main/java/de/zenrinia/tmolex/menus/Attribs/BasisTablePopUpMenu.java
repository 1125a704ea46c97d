/*
 * Context menu for the basis table with three items: select bond partners, deselect all, and
 * select atoms with the same symbol. One ActionListener, passed to the constructor, receives the
 * events from all three, so it has to tell them apart by event source or action command.
 */
package de.zenrinia.tmolex.menus.Attribs;

import de.zenrinia.tmolex.TmoleX;

import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class BasisTablePopUpMenu
  extends JPopupMenu
{
  private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
  private JMenuItem markBondPartners = new JMenuItem(resBTmoleX.getString("MI_SELECT_BOND_PARTNERS"));
  private JMenuItem deselectAll = new JMenuItem(resBTmoleX.getString("MI_DESELECT_ALL"));
  private JMenuItem selectSameSymbol = new JMenuItem(resBTmoleX.getString("MI_SELECT_ATOMS_WITH_SAME_SYMBOLS"));
  public static int SELECTSAMESYMBOL = 1;
  public static int MARKBONDPARTNERS = 2;
  public static int DESELECTALL = 3;
  
  public BasisTablePopUpMenu(ActionListener aListener)
  {
    this.markBondPartners.addActionListener(aListener);
    this.deselectAll.addActionListener(aListener);
    this.selectSameSymbol.addActionListener(aListener);
    // Items appear in the order they are added here.
    add(this.markBondPartners);
    add(this.deselectAll);
    add(this.selectSameSymbol);
  }
}
