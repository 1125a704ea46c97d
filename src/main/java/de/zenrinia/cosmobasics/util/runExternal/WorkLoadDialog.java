/*
 * Shows a dialog with the current, 5 and 15 minute load values and the available CPU count in
 * read-only fields. A check box shows or hides a scroll pane with expert text. The constructor
 * builds the layout once through init, and init fills the fields via setSettings. resetDialog
 * later refills the same components and makes the dialog visible. Toggling the check box reaches
 * actionPerformed, which flips the scroll pane's visibility and lays out the outer panel again.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * Class <code>WorkLoadDialog</code> displays work load informations
 * (current, 5 and 15 minute loads, available CPUs) and optional expert informations.
 *
 */
public class WorkLoadDialog extends JDialog implements ActionListener {

  /**
   * Wraps the expert text area; it starts hidden and is shown only while the check box is
   * selected.
   */
  private JScrollPane spExpertInformations;
  private CbTextField tfCurrent;
  private CbTextField tf5Min;
  private CbTextField tf15Min;
  private CbTextField tfAvailCPUs;
  private CbCheckBox cbExpertInformations;
  private CbTextArea taExpertInformations;
  /**
   * Outer panel that holds the information panel above the scroll pane; it is revalidated whenever
   * the scroll pane's visibility changes.
   */
  private CbPanel pAll;

  /**
   * Constructor
   * @param owner
   * @param information
   * @param expertInformation
   * @param availCPUs
   */
  public WorkLoadDialog(Window owner, String information, String expertInformation, int availCPUs) {
    super(owner);
    init(information, expertInformation, availCPUs);
  }

  /**
   * This method initializes the gui.
   * @param information
   * @param expertInformation
   * @param availCPUs
   */
  private void init(String information, String expertInformation, int availCPUs) {

    this.setLayout(new GridBagLayout());
    // One constraints object is reused for every add, so a value set for an earlier component also
    // applies to every later add unless reset; for example, the big insets and gridwidth of 4 from
    // the check box row also apply when the panels go into pAll.
    CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

    pAll = new CbPanel(new GridBagLayout());
    CbPanel pInformations = new CbPanel(new GridBagLayout());

    // Row 0 holds the four captions and row 1 the matching read-only fields, one column each.
    gbc.weightx = 0.2;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridx = 0;
    gbc.gridy = 0;
    pInformations.add(new CbLabel(CbConfiguration.resBCbasics.getString("LAB_CURRENT")), gbc);
    gbc.gridx = 1;
    pInformations.add(new CbLabel(CbConfiguration.resBCbasics.getString("LAB_5_MIN")), gbc);
    gbc.gridx = 2;
    pInformations.add(new CbLabel(CbConfiguration.resBCbasics.getString("LAB_15_MIN")), gbc);
    gbc.gridx = 3;
    pInformations.add(new CbLabel(CbConfiguration.resBCbasics.getString("LAB_AVAIL_CPU")), gbc);

    gbc.gridx = 0;
    gbc.gridy = 1;
    tfCurrent = new CbTextField();
    tfCurrent.setEditable(false);
    pInformations.add(tfCurrent, gbc);
    gbc.gridx = 1;
    tf5Min = new CbTextField();
    tf5Min.setEditable(false);
    pInformations.add(tf5Min, gbc);
    gbc.gridx = 2;
    tf15Min = new CbTextField();
    tf15Min.setEditable(false);
    pInformations.add(tf15Min, gbc);
    gbc.gridx = 3;
    tfAvailCPUs = new CbTextField();
    tfAvailCPUs.setEditable(false);
    pInformations.add(tfAvailCPUs, gbc);
    // Must run after the four text fields are created, because setSettings writes into them.
    setSettings(information, availCPUs);

    cbExpertInformations = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_SHOW_EXPERT_INFORMATIONS"));
    cbExpertInformations.addActionListener(this);
    cbExpertInformations.setSelected(false);
    gbc.insets = CbGbConstraints.INSETS_BIG_BORDER;
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 4;
    pInformations.add(cbExpertInformations, gbc);
    // Weighty 0.1 here against 1.0 for the scroll pane lets the expert text take most of the extra
    // height when it is shown.
    gbc.weightx = 1.0;
    gbc.weighty = 0.1;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    pAll.add(pInformations, gbc);

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    taExpertInformations = new CbTextArea(expertInformation);
    taExpertInformations.setFont(new Font("Monospaced", Font.PLAIN, 12));
    spExpertInformations = new JScrollPane(taExpertInformations);
    // Scrolls to the top-left so the start of the expert text is in view.
    spExpertInformations.getViewport().setViewPosition(new Point(0, 0));
    spExpertInformations.setVisible(false);
    pAll.add(spExpertInformations, gbc);

    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    this.add(pAll, gbc);

    // Fixed starting size of 600 by 400 pixels.
    this.setSize(new Dimension(600, 400));
    this.repaint();
  }

  /** Method to handle events for the ActionListener interface.
   * @param ae  a ActionEvent object
   */
  public void actionPerformed(ActionEvent ae) {

    if(ae.getSource() == cbExpertInformations) {
      if(cbExpertInformations.isSelected()) {
        spExpertInformations.setVisible(true);
        // Each time the pane is shown again it scrolls back to the start of the text.
        spExpertInformations.getViewport().setViewPosition(new Point(0, 0));
      } else {
        spExpertInformations.setVisible(false);
      }
      // Revalidation is needed because a visibility change alters the grid layout; without it the
      // pane's space would not be given or taken back.
      pAll.revalidate();
      pAll.repaint();
      this.repaint();
    }
  }

    /**
     * Splits the trimmed load string on commas and fills the three load fields only when exactly
     * three parts result. For example, " 0.52,0.48,0.40 " gives 0.52, 0.48 and 0.40, while
     * "0.52,0.48" or an empty string (one part) shows the unknown text in all three. A space after
     * a comma is kept, since trim acts only on the whole string. information must not be null. A
     * CPU count of zero or less also shows the unknown text.
     */
    private void setSettings(String information, int availCPUs) {
        String[] informations = information.trim().split(",");
        if (informations.length == 3) {
            tfCurrent.setText(informations[0]);
            tf5Min.setText(informations[1]);
            tf15Min.setText(informations[2]);
        } else {
            tfCurrent.setText(CbConfiguration.resBCbasics.getString("UNIT_UNKNOWN"));
            tf5Min.setText(CbConfiguration.resBCbasics.getString("UNIT_UNKNOWN"));
            tf15Min.setText(CbConfiguration.resBCbasics.getString("UNIT_UNKNOWN"));
        }

        if (availCPUs > 0) {
            tfAvailCPUs.setText(String.valueOf(availCPUs));
        } else {
            tfAvailCPUs.setText(CbConfiguration.resBCbasics.getString("UNIT_UNKNOWN"));
        }
    }

  /**
   * Reset the dialog with new values
   * @param information
   * @param expertInformation
   * @param AvailCPUs
   */
  public void resetDialog(String information, String expertInformation, int AvailCPUs) {
    // The new expert text replaces the old one, and the load and CPU fields go through the same
    // parsing as at construction.
    taExpertInformations.setText(expertInformation);
    setSettings(information, AvailCPUs);
    this.setVisible(true);
    // If the expert view was open, doClick deselects the box and fires actionPerformed, so each
    // reset shows the dialog with the expert pane hidden.
    if(cbExpertInformations.isSelected()) {
      cbExpertInformations.doClick();
    }
  }
}
