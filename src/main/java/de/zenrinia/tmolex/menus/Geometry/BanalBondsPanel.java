/*
 * Shows the bonds of one selected atom as a grid of checkboxes, each followed by its bond length,
 * and writes a new bond status back when a box is toggled. draw rebuilds every component and
 * refills checkBoxList and bondList in the same order. That lets itemStateChanged find the bond
 * for a box by its list position. Each status change is reported through the molecule's
 * bondsChanged, with this panel as the source.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORGui.CCheckBox;
import de.zenrinia.tmolex.ORGui.LabelMain;
import de.zenrinia.tmolex.ORGui.LabelSub;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.ORBond;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JSeparator;

@Deprecated
public class BanalBondsPanel extends TmolexPanel implements ItemListener
{
  LabelMain     atomLabel     = new LabelMain();
  /**
   * Kept in step with bondList by draw: checkbox i belongs to bond i, and itemStateChanged depends
   * on that pairing.
   */
  ArrayList     checkBoxList  = new ArrayList();
  ArrayList     bondList      = new ArrayList();
  private static final long serialVersionUID = 1129L;

  /**
   * Up to three decimals with a trailing space, and a leading minus for negatives, e.g. 1.23456
   * becomes "1.235 ".
   */
  private static final DecimalFormat format = new DecimalFormat("###.### ;-###.### ");

  public BanalBondsPanel(ProjectList projectList)
  {
    super(projectList);
    try
    {
      // A failure in init is only logged as a warning, so the constructor still returns a panel.
      init();
    }
    catch(Exception e)
    {
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
    }
  }

  private void init() throws Exception
  {
    setLayout(new GridBagLayout());
  }

  public void draw(int index, String element)
  {
    super.draw();
    // Components and both lists are cleared before the early returns, so an empty selection leaves
    // no stale boxes pointing at old bonds.
    removeAll();
    repaint();
    checkBoxList.clear();
    bondList.clear();
    if(index < 0) //no selection
    {
      return;
    }
    if(molecule.getAtoms().size() == 0)
    {
      return;
    }
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(0, 0, 10, 10);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    add(new JSeparator(JSeparator.HORIZONTAL), gbc);
    add(new JSeparator(JSeparator.HORIZONTAL), gbc);
    // index is a position inside the atom list stored for this element, not the molecule-wide
    // index; that molecule-wide index comes from indexOf and is shown in the label.
    ORAtom atom = (ORAtom)( (ArrayList)molecule.getElementList().get(element)).get(index);
    atomLabel.setText(atom.getElement().getSymbol() + " " + molecule.indexOf(atom));
    add(atomLabel, gbc);
    bondList = molecule.getBondList(atom);
    for(int i = 0; i < bondList.size(); i++)
    {
      ORBond bond = (ORBond)bondList.get(i);
      ORAtom atom2 = bond.getBondPartner(atom);
      String name = new String(atom2.getElement().getSymbol() + "  " + molecule.indexOf(atom2));
      CCheckBox checkBox = new CCheckBox(name);
      if(bond.getStatus() > 0)
      {
        checkBox.setSelected(true);
      }
      // Statuses 1 and -2 are the values itemStateChanged assigns on a first check or on
      // unchecking a status-1 bond; such boxes get a darker background.
      if( (bond.getStatus() == 1) || (bond.getStatus() == -2))
      {
        checkBox.setBackground(checkBox.getBackground().darker());
      }
      checkBox.addItemListener(this);
      checkBoxList.add(checkBox);
      gbc.gridwidth = 1;
      // The length is divided by the current unit factor for display; CreateSymmetryPanel
      // multiplies user input by the same factor.
      double distance = atom.getPositionVector().distance(atom2.getPositionVector()).length();
      LabelSub distanceLabel = new LabelSub(format.format(distance / TmoleXRessources.getCurrentUnit()));
      add(checkBox, gbc);
      if(Math.IEEEremainder(i + 1, 4) == 0)
      {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
      }

      add(distanceLabel, gbc);
    }
    validate();
  }

  public void setAtomLabel(String name)
  {
    atomLabel.setText(name);
  }

  /**
   * The source box is found by identity. Checking gives status 1, or 2 if the old status was -1.
   * Unchecking gives -1, or -2 if the old status was 1. For example, 1 unchecked becomes -2, and
   * rechecked becomes 1 again.
   */
  public void itemStateChanged(ItemEvent e)
  {
    for(int i = 0; i < checkBoxList.size(); i++)
    {
      if(e.getSource() == this.checkBoxList.get(i))
      {
        CCheckBox checkBox = (CCheckBox)this.checkBoxList.get(i);
        ORBond bond = (ORBond)bondList.get(i);
        int status = 0;
        int oldStatus = bond.getStatus();
        if(checkBox.isSelected())
        {
          status = 1;
          if(oldStatus == -1)
          {
            status = 2;
          }
        }
        else
        {
          status = -1;
          if(oldStatus == 1)
          {
            status = -2;
          }
        }
        bond.setStatus(status);
        molecule.bondsChanged(this);
      }
    }
  }
}
