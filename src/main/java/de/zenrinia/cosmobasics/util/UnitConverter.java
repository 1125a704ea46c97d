/*
 * Shows a dialog with six text fields that hold one energy in hartree, eV, kcal/mol, kJ/mol, 1/cm
 * and nm, each starting at the value of one hartree. When the user presses Enter in a field or
 * leaves it, that field's text is converted to hartree. calEnergy then rewrites all six fields
 * from that hartree value. Hartree is the pivot: the four linear units are divided by their factor
 * on input and multiplied on output, while nm is reciprocal to hartree. One shared constraints
 * object is changed between adds, so the order of layout calls decides placement.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.compounds.CbgPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;

/**
 *
 * energy converter from hartree to kj/mol, kcal/mol, eV, 1/cm and nm
 */
@SuppressWarnings("serial")
public class UnitConverter extends JDialog implements ActionListener, FocusListener {
	/**
	 * Supplies the dialog title and every label text from the shared configuration bundle.
	 */
	private final ResourceBundle resBCbasics = CbConfiguration. resBCbasics ;

	/**
	 * A single mutable constraints object is used for every add, so insets, anchor and weights set
	 * for one component carry over to the next unless they are set again.
	 */
	private CbGbConstraints gbc;
	private CbgPanel pEnergy;
	private CbPanel pEnergyInner;

	// energy labels and fields
	private CbLabel lbHartree, lbEv, lbKcalMol, lbKJMol, lbCm, lbNm;
	/**
	 * The six fields always show the same energy after a conversion, because calEnergy writes all
	 * of them together.
	 */
	private CbTextField tfHartree, tfEv, tfKcalMol, tfKJMol, tfCm, tfNm;

	//graphics konstruktor
    public UnitConverter() {
    	super();
        setLayout(new GridBagLayout());
        setTitle(resBCbasics.getString("DT_UNIT_CONVERTER") );
        
       	// gbc must exist before init runs, because both init and initEnergyPanel change and use
       	// it.
       	gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

        setLocation(300, 200);

        // The panel is built before pack so the packed size includes it.
        init();

        // Closing the window disposes the dialog rather than only hiding it.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {dispose();}
        });

        pack();
    }

	private void init() {
		initEnergyPanel();
		// initEnergyPanel leaves gbc with its own insets and anchor, so weight, fill and insets
		// are set again here so the outer panel stretches both ways.
		gbc.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		gbc.insets = CbGbConstraints.GBC_INSETS;
		this.add(pEnergy, gbc);
	}

	private void initEnergyPanel() {
		this.pEnergy = new CbgPanel();
		this.pEnergy.setBG(4);

		this.pEnergyInner = new CbPanel(new GridBagLayout());
		this.pEnergyInner.setOpaque(false);

		// The starting values are one hartree in each unit and match the factors used in
		// actionPerformed and calEnergy.
		this.tfHartree = new CbTextField("1", 25);
		this.tfHartree.addFocusListener(this);
		this.tfHartree.addActionListener(this);
		this.lbHartree = new CbLabel(resBCbasics.getString("UNIT_HARTREE"));
		this.tfEv = new CbTextField(Double.toString(27.211385), 25);
		this.tfEv.addFocusListener(this);
		this.tfEv.addActionListener(this);
		this.lbEv = new CbLabel(resBCbasics.getString("UNIT_EV"));
		this.tfKcalMol = new CbTextField(Double.toString(627.509608), 25);
		this.tfKcalMol.addFocusListener(this);
		this.tfKcalMol.addActionListener(this);
		this.lbKcalMol = new CbLabel(resBCbasics.getString("UNIT_KCAL_MOL"));
		this.tfKJMol = new CbTextField(Double.toString(2625.5002), 25);
		this.tfKJMol.addFocusListener(this);
		this.tfKJMol.addActionListener(this);
		this.lbKJMol = new CbLabel(resBCbasics.getString("UNIT_KJ_MOL"));
		this.tfCm = new CbTextField(Double.toString(219474.63), 25);
		this.tfCm.addFocusListener(this);
		this.tfCm.addActionListener(this);
		this.lbCm = new CbLabel(resBCbasics.getString("UNIT_1_CM"));
		this.tfNm = new CbTextField(Double.toString(45.5632759995), 25);
		this.tfNm.addFocusListener(this);
		this.tfNm.addActionListener(this);
		this.lbNm = new CbLabel(resBCbasics.getString("UNIT_NM"));

		this.gbc.insets = new Insets(10,2,10,2);
		this.gbc.anchor = GridBagConstraints.WEST;

		// Fields and labels are added in pairs, field first, and the order of these calls is the
		// order of the rows on screen.
		this.gbc.setNewRow(0.1, GridBagConstraints.BOTH); this.pEnergyInner.add(this.tfHartree, this.gbc);
		this.gbc.gridwidth = GridBagConstraints.REMAINDER; this.pEnergyInner.add(this.lbHartree, this.gbc);
		this.gbc.setNewRow(0.1, GridBagConstraints.BOTH); this.pEnergyInner.add(this.tfEv, this.gbc);
		this.gbc.setNewRow(0, GridBagConstraints.REMAINDER); this.pEnergyInner.add(this.lbEv, this.gbc);
		this.gbc.setNewRow(0.1, GridBagConstraints.BOTH); this.pEnergyInner.add(this.tfKcalMol, this.gbc);
		this.gbc.setNewRow(0, GridBagConstraints.REMAINDER); this.pEnergyInner.add(this.lbKcalMol, this.gbc);
		this.gbc.setNewRow(0.1, GridBagConstraints.BOTH); this.pEnergyInner.add(this.tfKJMol, this.gbc);
		this.gbc.setNewRow(0, GridBagConstraints.REMAINDER); this.pEnergyInner.add(this.lbKJMol, this.gbc);
		this.gbc.setNewRow(0.1, GridBagConstraints.BOTH); this.pEnergyInner.add(this.tfCm, this.gbc);
		this.gbc.setNewRow(0, GridBagConstraints.REMAINDER); this.pEnergyInner.add(this.lbCm, this.gbc);
		this.gbc.setNewRow(0.1, GridBagConstraints.BOTH); this.pEnergyInner.add(this.tfNm, this.gbc);
		this.gbc.setNewRow(0, GridBagConstraints.REMAINDER); this.pEnergyInner.add(this.lbNm, this.gbc);

		// The same gbc gets new insets and anchor before it places the inner panel in pEnergy.
		this.gbc.insets = new Insets(20,100,20,20);
		this.gbc.anchor = GridBagConstraints.NORTHWEST;
		this.pEnergy.add(this.pEnergyInner, this.gbc);
	}
    
	/**
	 * Enter in a field converts its text to hartree before calEnergy refreshes every field. For
	 * example, 2 in the eV field gives 2 / 27.211385 ≈ 0.0734986 hartree. Text is parsed only when
	 * JHelper.checkDoubleValue accepts it, and the label text is passed along with it.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(tfHartree)) {
			if (JHelper.checkDoubleValue(tfHartree.getText(), lbHartree.getText()) ) {
				calEnergy(Double.parseDouble(tfHartree.getText()) );
			}
		} else if (e.getSource().equals(tfEv)) {
			if (JHelper.checkDoubleValue(tfEv.getText(), lbEv.getText()) ) {
				calEnergy(Double.parseDouble(tfEv.getText()) / 27.211385);
			}
		} else if (e.getSource().equals(tfKcalMol)) {
			if (JHelper.checkDoubleValue(tfKcalMol.getText(), lbKcalMol.getText()) ) {
				calEnergy(Double.parseDouble(tfKcalMol.getText()) / 627.509608);
			}
		} else if (e.getSource().equals(tfKJMol)) {
			if (JHelper.checkDoubleValue(tfKJMol.getText(), lbKJMol.getText()) ) {
				calEnergy(Double.parseDouble(tfKJMol.getText()) / 2625.5002);
			}
		} else if (e.getSource().equals(tfCm)) {
			if (JHelper.checkDoubleValue(tfCm.getText(), lbCm.getText()) ) {
				calEnergy(Double.parseDouble(tfCm.getText()) / 219474.63);
			}
		} else if (e.getSource().equals(tfNm)) {
			if (JHelper.checkDoubleValue(tfNm.getText(), lbNm.getText()) ) {
				// A zero wavelength is skipped because the reciprocal would divide by zero, and
				// all fields keep their old text.
				if (Double.parseDouble(tfNm.getText()) != 0.0) {
					calEnergy(45.5632759995 / Double.parseDouble(tfNm.getText()));
				}
			}
		}
	}

	/**
	 * Nothing is done on focus gain; conversion happens only on leaving a field or pressing Enter.
	 */
	public void focusGained(FocusEvent e) {}

	/**
	 * Leaving a field runs the same conversion as Enter. Because calEnergy also rewrites the
	 * source field, its text is reformatted too.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource().equals(tfHartree)) {
			if (JHelper.checkDoubleValue(tfHartree.getText(), lbHartree.getText()) ) {
				calEnergy(Double.parseDouble(tfHartree.getText()) );
			}
		} else if (e.getSource().equals(tfEv)) {
			if (JHelper.checkDoubleValue(tfEv.getText(), lbEv.getText()) ) {
				calEnergy(Double.parseDouble(tfEv.getText()) / 27.211385);
			}
		} else if (e.getSource().equals(tfKcalMol)) {
			if (JHelper.checkDoubleValue(tfKcalMol.getText(), lbKcalMol.getText()) ) {
				calEnergy(Double.parseDouble(tfKcalMol.getText()) / 627.509608);
			}
		} else if (e.getSource().equals(tfKJMol)) {
			if (JHelper.checkDoubleValue(tfKJMol.getText(), lbKJMol.getText()) ) {
				calEnergy(Double.parseDouble(tfKJMol.getText()) / 2625.5002);
			}
		} else if (e.getSource().equals(tfCm)) {
			if (JHelper.checkDoubleValue(tfCm.getText(), lbCm.getText()) ) {
				calEnergy(Double.parseDouble(tfCm.getText()) / 219474.63);
			}
		} else if (e.getSource().equals(tfNm)) {
			if (JHelper.checkDoubleValue(tfNm.getText(), lbNm.getText()) ) {
				if (Double.parseDouble(tfNm.getText()) != 0.0) {
					calEnergy(45.5632759995 / Double.parseDouble(tfNm.getText()));
				}
			}
		}
	}

	/**
	 * Writes the hartree value into every field, multiplied by the same factors that
	 * actionPerformed divides by, with a different digit argument per unit. For example, 0.5
	 * hartree gives 13.6056925 eV, 313.754804 kcal/mol and 45.5632759995 / 0.5 ≈ 91.126552 nm.
	 */
	private void calEnergy(double hartreeValue) {
		tfHartree.setText(JHelper.getDoubleFormated(hartreeValue, 8, true) );
		tfEv.setText(JHelper.getDoubleFormated(hartreeValue * 27.211385, 7, true) );
		tfKcalMol.setText(JHelper.getDoubleFormated(hartreeValue * 627.509608, 6, true) );
		tfKJMol.setText(JHelper.getDoubleFormated(hartreeValue * 2625.5002, 4, true) );
		tfCm.setText(JHelper.getDoubleFormated(hartreeValue * 219474.63, 2, true) );
		// At zero hartree the wavelength has no finite value, so the nm field shows a marker text
		// instead of a number.
		if (hartreeValue != 0.0 ) {
			tfNm.setText(JHelper.getDoubleFormated(45.5632759995 / hartreeValue, 8, true) );
		} else {
			tfNm.setText("DIV / 0");
		}
	}

}
