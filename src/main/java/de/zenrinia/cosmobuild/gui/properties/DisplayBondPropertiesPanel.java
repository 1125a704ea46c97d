/*
 * Shows the selected bond's type and its length in Ångström in a titled grid panel. displayBond
 * walks the molecule's bonds and writes each selected bond's translated type and length to the
 * labels. It then shows the panel only when exactly one bond is selected.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.awt.GridBagLayout;

import javax.swing.Box;

/**
 * Displays the selected Bond for the Properties/Items window.
 */

public class DisplayBondPropertiesPanel extends CbPanel {

    private CbLabel lbType;
    private CbLabel lbLength;
    private CbLabel lbTypeValue;
    private CbLabel lbLengthValue;
    private CbLabel lbLengthUnit;
    private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

    public DisplayBondPropertiesPanel() {
        super(new GridBagLayout());
        init();
    }

    private void init() {
        setBorderWithTitle(resBCbasics.getString("LAB_BOND"));

        lbType = new CbLabel(resBCbasics.getString("LAB_TYPE"));
        lbTypeValue = new CbLabel("", 22);

        lbLength = new CbLabel(resBCbasics.getString("LAB_LENGTH"));
        lbLengthValue = new CbLabel("", 22);

        lbLengthUnit = new CbLabel(resBCbasics.getString("UNIT_ANGSTROEM"));

        // The first row is the type label and value with glue filling the rest; the second row is
        // the length label, value and unit.
        gbc.setGBCwgf(0.0, 1, CbGbConstraints.HORIZONTAL);
        add(lbType, gbc);
        gbc.weightx=1.0;
        add(lbTypeValue, gbc);

        gbc.setNewRow(0, CbGbConstraints.REMAINDER);
        add(Box.createHorizontalGlue(), gbc);

        gbc.setNewRow(0, 1);
        add(lbLength, gbc);
        gbc.weightx=1.0;
        add(lbLengthValue, gbc);
        gbc.setNewRow(0, CbGbConstraints.REMAINDER);
        add(lbLengthUnit, gbc);
    }


    public void setLbLengthValue(String lbLengthValue) {
        this.lbLengthValue.setText(lbLengthValue);
    }

    public void setLbTypeValue(String lbTypeValue) {
        this.lbTypeValue.setText(lbTypeValue);
    }


    /**
     * Shows the selected bond of the given molecule.
     * @param molecule The current molecule
     */
    public void displayBond(Molecule molecule) {

        // if exactly one bond is selected, show it
        int cntSelected = 0;

        // Each bond is cast to EditableBond for its selection flag, type and length, so a bond of
        // another class fails with ClassCastException. Several selected bonds leave the last one's
        // values in the hidden labels, and none leaves the old text.
        for (BasicBond bb : molecule.getBonds()) {

            if (((EditableBond) bb).isSelected()) {
                cntSelected++;
                this.setLbTypeValue(Bond.translateBondType(((EditableBond) bb).getType()));
                this.setLbLengthValue(Float.toString(((EditableBond) bb).getLength()));
            }
        }

        setVisible(cntSelected == 1);
    }
}
