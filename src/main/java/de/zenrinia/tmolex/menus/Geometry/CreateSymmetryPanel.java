/*
 * Modal dialog that reads an element symbol and a distance from the origin. It then adds one atom
 * of that element to the molecule at that distance along the point group's unit vector. Enter in
 * the element field moves focus to the distance field, and Enter there moves it to OK. On OK, an
 * unknown symbol or an unparsable or zero distance returns without closing the dialog.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.control.ControlKeywords;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.JDialog;

public class CreateSymmetryPanel extends JDialog implements ActionListener
{
  private static final ResourceBundle resBTmoleX   = TmoleX.resBTmoleX;
  private static final ResourceBundle resBCbasics  = CbConfiguration.resBCbasics;
  private CbTextField                 elementTextField, distanceTextField;
  private static final long           serialVersionUID = 1133L;
  private CbButton                    okButton, cancelButton;
  private TmoleXMolecule                      molecule;
  private ControlKeywords             keywords;
  private CbPanel                     pAll;

  /**
   * The constructor does not show the dialog. The caller must make it visible, and because it is
   * modal, that call waits until dispose.
   */
  public CreateSymmetryPanel(TmoleXMolecule molecule, ControlKeywords keywords)
  {
    this.molecule = molecule;
    this.keywords = keywords;
    setLocation(300, 200);
    setTitle(resBTmoleX.getString("DT_CREATE_NEW_MOLECULE"));
    setLayout(new GridBagLayout());
    init();
    setModal(true);
    setSize(240, 130);
  }

  private void init()
  {
    elementTextField = new CbTextField("", 5);
    distanceTextField = new CbTextField("", 5);

    okButton = new CbButton(resBCbasics.getString("BTN_OK"));
    cancelButton = new CbButton(resBTmoleX.getString("BTN_CANCEL"));

    // One constraints object is changed and reused for every add, so each placement inherits
    // whatever the earlier calls left set.
    CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    gbc.setGBCwgf(0, 1, GridBagConstraints.HORIZONTAL);
    pAll = new CbPanel(new GridBagLayout());

    pAll.add(new CbLabel(resBCbasics.getString("LAB_ELEMENT")), gbc);
    gbc.setNewRow(1, GridBagConstraints.REMAINDER);
    pAll.add(elementTextField, gbc);
    elementTextField.addActionListener(this);
    elementTextField.requestFocus();

    gbc.setNewRow(0, 1);
    pAll.add(new CbLabel(resBTmoleX.getString("LAB_DISTANCE_FROM_ORIGIN")), gbc);
    gbc.setNewRow(1, GridBagConstraints.REMAINDER);
    pAll.add(distanceTextField, gbc);
    distanceTextField.addActionListener(this);

    CbPanel pButtons = new CbPanel(new GridBagLayout());

    gbc.setNewRow(0.5, 1);
    pButtons.add(okButton, gbc);

    gbc.setNewRow(0.5, GridBagConstraints.REMAINDER);
    pButtons.add(cancelButton, gbc);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);


    gbc.weightx = 1.0d;

    pAll.add(pButtons, gbc);

    // The outer panel fills the whole dialog in both directions, with its insets cleared.
    gbc.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
    gbc.insets = CbGbConstraints.GBC_NULL;
    this.add(pAll, gbc);
  }

  /**
   * Each branch tests a different source, so at most one runs per event.
   */
  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == elementTextField)
    {
      distanceTextField.requestFocus();
    }

    if(e.getSource() == distanceTextField)
    {
      okButton.requestFocus();
    }

    if(e.getSource() == okButton)
    {
      Element element = null;
      // An unrecognised symbol returns silently; nothing is added and the dialog stays open.
      if( (element = PSE.getElement(elementTextField.getText())) == null)
      {
        return;
      }
      ORAtom atom = new ORAtom();
      atom.setElement(element);
      double distance = 0;
      try
      {
        // Text such as "1.5" parses to 1.5; empty or non-numeric text throws and returns early.
        distance = Double.valueOf(distanceTextField.getText()).doubleValue();
      }
      catch (NumberFormatException e1)
      {
        return;
      }
      // Only zero is rejected; a negative distance places the atom on the opposite side of the
      // origin.
      if(distance == 0)
      {
        return;
      }
      // Converts from the displayed unit to the internal one, e.g. 2.0 becomes 2.0 times the unit
      // factor.
      distance *= TmoleXRessources.getCurrentUnit();
      atom.setCoord(molecule.getPointGroup().getUnitVector().mult(distance).getPoint());
      // Any exception from addAtom is swallowed, and the dialog closes either way.
      try
			{
				molecule.addAtom(atom, true, keywords);
			}
			catch (Exception e1)
			{}
      this.dispose();
    }
    if(e.getSource() == cancelButton)
    {
      this.dispose();
    }
  }
}
