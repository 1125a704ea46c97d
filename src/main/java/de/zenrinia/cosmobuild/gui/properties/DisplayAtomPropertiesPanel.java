/*
 * Shows the selected atom's element symbol, atom number, x, y and z coordinates with Ångström unit
 * labels, and its charge in a titled grid panel. init builds and lays out the labels once.
 * displayAtom walks the molecule's atoms, writes each selected atom's values through the label
 * setters, and shows the panel only when exactly one atom is selected.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.SwingConstants;

/**
 * Displays the selected Atom in the Properties/Items window.
 */
public class DisplayAtomPropertiesPanel extends CbPanel {

    
    private CbLabel lbElement;
    private CbLabel lbAtomNo;
    private CbLabel lbX;
    private CbLabel lbY;
    private CbLabel lbZ;
    private CbLabel lbCharge;
    private CbLabel lbElementValue;
    private CbLabel lbAtomNoValue;
    private CbLabel lbXvalue;
    private CbLabel lbYvalue;
    private CbLabel lbZvalue;
    private CbLabel lbChargeValue;
    private CbLabel lbXunit;
    private CbLabel lbYunit;
    private CbLabel lbZunit;
    /**
     * These layout constraints are shared by every add in init and mutated between adds, so a
     * setting carries over to later components until it is changed again.
     */
    private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

    public DisplayAtomPropertiesPanel() {
        super(new GridBagLayout());
        init();
    }

    private void init() {
        setBorderWithTitle(resBCbasics.getString("LAB_ATOM"));

        lbElement = new CbLabel(resBCbasics.getString("LAB_ELEMENT"));
        lbAtomNo = new CbLabel(resBCbasics.getString("LAB_ATOM_NO"));
        lbX = new CbLabel(resBCbasics.getString("LAB_X"), 2);
        lbY = new CbLabel(resBCbasics.getString("LAB_Y"), 2);
        lbZ = new CbLabel(resBCbasics.getString("LAB_Z"), 2);
        lbCharge = new CbLabel(resBCbasics.getString("LAB_CHARGE"));
        lbXunit = new CbLabel(resBCbasics.getString("UNIT_ANGSTROEM"));
        lbYunit = new CbLabel(resBCbasics.getString("UNIT_ANGSTROEM"));
        lbZunit = new CbLabel(resBCbasics.getString("UNIT_ANGSTROEM"));

        // Only the element, atom number and charge values are centred; the coordinate values keep
        // the label's default alignment.
        lbElementValue = new CbLabel("", 22);
        lbElementValue.setHorizontalAlignment(SwingConstants.CENTER);
        lbAtomNoValue = new CbLabel("", 22);
        lbAtomNoValue.setHorizontalAlignment(SwingConstants.CENTER);
        lbXvalue = new CbLabel("", 22);
        lbYvalue = new CbLabel("", 22);
        lbZvalue = new CbLabel("", 22);
        lbChargeValue = new CbLabel("", 22);
        lbChargeValue.setHorizontalAlignment(SwingConstants.CENTER);

        // Layout: element and atom number share the first row, then one row each for X, Y and Z as
        // label, value and unit, and finally the charge row.
        gbc.setGBCwgf(0.0, 1, CbGbConstraints.HORIZONTAL);
        add(lbElement, gbc);
        gbc.weightx=0.2;
        add(lbElementValue, gbc);
        gbc.weightx=0;
        add(lbAtomNo, gbc);
        gbc.weightx=0.8;
        add(lbAtomNoValue, gbc);

        gbc.setNewRow(0.0, CbGbConstraints.REMAINDER);
        add(Box.createHorizontalGlue(), gbc);

        gbc.setNewRow(0.0, 1);
        add(lbX, gbc);
        gbc.setNewRow(1.0, 3);
        add(lbXvalue, gbc);
        gbc.setNewRow(0, CbGbConstraints.REMAINDER);
        add(lbXunit, gbc);

        gbc.setNewRow(0.0, 1);
        add(lbY, gbc);
        gbc.setNewRow(1.0, 3);
        add(lbYvalue, gbc);
        gbc.setNewRow(0, CbGbConstraints.REMAINDER);
        add(lbYunit, gbc);

        gbc.setNewRow(0.0, 1);
        add(lbZ, gbc);
        gbc.setNewRow(1.0, 3);
        add(lbZvalue, gbc);
        gbc.setNewRow(0, CbGbConstraints.REMAINDER);
        add(lbZunit, gbc);

        gbc.setNewRow(0.0, 1);
        add(lbCharge, gbc);
        gbc.weightx=0.1;
        add(lbChargeValue, gbc);

        gbc.setNewRow(0.9, CbGbConstraints.REMAINDER);
        add(Box.createHorizontalGlue(), gbc);
    }


    /**
     * Shows the selected atom of the given molecule.
     * @param molecule The current molecule
     */
    public void displayAtom(Molecule molecule) {

        // if exactly one atom is selected, show it
        int cntSelected = 0;

        // Each selected atom overwrites the labels, so with several selected they hold the last
        // one's values while the panel is hidden. With none selected, the labels keep the
        // previously shown atom's text.
        for (BasicAtom ba : molecule.getAtoms()) {

            if (ba.isSelected()) {
                cntSelected++;
                this.setLbElementValue(ba.getElement().getSymbol());
                this.setLbAtomNoValue(Integer.toString(ba.getID()));
                // getPosition() is read at indices 0, 1 and 2 for x, y and z, each shown in full
                // Double.toString form.
                this.setLbXvalue(Double.toString(ba.getPosition()[0]));
                this.setLbYvalue(Double.toString(ba.getPosition()[1]));
                this.setLbZvalue(Double.toString(ba.getPosition()[2]));
                this.setLbChargeValue(Float.toString(ba.getCharge()));

            }
        }
        
        setVisible(cntSelected == 1);
    }




    /**
     * The setters put the given string into one value label as is; displayAtom does the
     * number-to-text conversion before calling them.
     */
    public void setLbChargeValue(String lbChargeValue) {
        this.lbChargeValue.setText(lbChargeValue);
    }

    public void setLbElementValue(String lbElementValue) {
        this.lbElementValue.setText(lbElementValue);
    }

    public void setLbAtomNoValue(String lbAtomNoValue) {
        this.lbAtomNoValue.setText(lbAtomNoValue);
    }

    public void setLbXvalue(String lbXvalue) {
        this.lbXvalue.setText(lbXvalue);
    }

    public void setLbYvalue(String lbYvalue) {
        this.lbYvalue.setText(lbYvalue);
    }

    public void setLbZvalue(String lbZvalue) {
        this.lbZvalue.setText(lbZvalue);
    }

}
