/*
 * Computes gas-phase thermochemical properties for a job's molecule and shows them in a dialog.
 * setJob loads the molecule, frequencies and symmetry from the job and resets the inputs. Pressing
 * Calculate validates the four input fields, runs StatGasPhaseThermodyn and reveals the results
 * panel. A second button redisplays the stored results in either kJ/mol or Hartree units. The
 * calculator object and calcTemp hold the last results, so unit switches reformat them without
 * recalculating.
 */
package de.zenrinia.tmolex.menus.results.thermoChemProp;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.StatGasPhaseThermodyn;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.ORio.FrequencyReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.menus.results.frequencies.FrequencyList;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JDialog;

/**
 * Listens to its own two buttons and tells them apart by event source in actionPerformed.
 */
public class ThermoChemPropDialog extends JDialog implements ActionListener {

    /**
     * Resource bundles for this application's labels and for shared unit names; unit comparisons
     * elsewhere depend on these exact strings.
     */
    private final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    private final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

    // COMPONENTS

    private CbPanel pAll;

    private CbLabel lbTemp, lbPressure, lbFreqScale, lbSigma, lbSymmetry;
    private CbTextField tfTemp, tfPressure, tfFreqScale, tfSigma;
    private CbLabel lbValSymmetry;
    private CbButton btnCalculate;

    private CbPanel pTcpResults;
    private CbLabel lbChemPot, lbEntropy, lbInnerEnergy, lbQtrans, lbQrot, lbQvip, lbZpe, lbEntalpy, lbValWarning;
    private CbTextField tfValChemPot, tfValEntropy, tfValInnerEnergy, tfValQtrans, tfValQrot, tfValQvip, tfValZpe,
            tfValEntalpy;
    private CbLabel lbUnitChempot, lbUnitEntropy, lbUnitInnerEnergy, lbUnitZpe, lbUnitEntalpy;
    private CbButton btnConversion;

    /**
     * A single constraints object shared by every add call in init and initResults, so each
     * placement depends on the fields set by the calls before it.
     */
    private CbGbConstraints gbc;

    private Job job;
    private BasicMolecule basicMolecule;
    /**
     * Frequencies read in setJob and scaled in place; it stays null until setJob runs.
     */
    private FrequencyList frequencies;

    /**
     * Holds the results of the last calculation; setResultUnits reads them whenever units are
     * switched.
     */
    private StatGasPhaseThermodyn statGasPhaseThermo = new StatGasPhaseThermodyn();
    /**
     * Temperature parsed at the last Calculate, kept apart from tfTemp so later edits to the field
     * do not change the displayed enthalpy.
     */
    private double calcTemp = CbPhysicalConstants.ROOM_TEMP_K;

    /**
     * Builds the layout but loads no job; setJob must be called before Calculate, because
     * calcThermoChemProp reads the molecule and frequencies that setJob loads.
     */
    public ThermoChemPropDialog(Frame parent) {

        super(parent);

        init();

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // Disposes the dialog when it is closed, instead of only hiding it.
                dispose();
            }
        });
        setLocation(100, 100);
        // pack runs after init, so the dialog is sized for the input rows while the results panel
        // is still hidden.
        pack();
    }

    public ThermoChemPropDialog(Frame parent, Job actJob) {
        this(parent);
        setJob(actJob);
    }

    private void init() {
        this.setLayout(new GridBagLayout());

        pAll = new CbPanel(new GridBagLayout());
        gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

        lbTemp = new CbLabel(resBTmoleX.getString("LAB_TEMPERATURE"));
        lbPressure = new CbLabel(resBTmoleX.getString("LAB_PRESSURE"));
        lbFreqScale = new CbLabel(resBTmoleX.getString("LAB_FREQ_SCALE"));
        lbSigma = new CbLabel(resBTmoleX.getString("LAB_SIGMA"));
        lbSymmetry = new CbLabel(resBTmoleX.getString("LAB_SYMMETRY"));

        tfTemp = new CbTextField(String.valueOf(CbPhysicalConstants.ROOM_TEMP_K), 15);
        tfPressure = new CbTextField("0.1", 15);
        tfFreqScale = new CbTextField("1.0", 15);
        tfSigma = new CbTextField("1", 15);
        // Placeholder symmetry name; setJob replaces it with the job's symmetry group.
        lbValSymmetry = new CbLabel("c1", 22);

        btnCalculate = new CbButton(resBTmoleX.getString("BTN_CALCULATE"));
        btnCalculate.addActionListener(this);

        // Each input row follows the same pattern: a label, a field with extra horizontal weight,
        // an optional unit label, then glue with REMAINDER width, which ends the GridBag row.
        gbc.setGBCwgf(0, GridBagConstraints.BOTH, GridBagConstraints.HORIZONTAL);
        pAll.add(lbTemp, gbc);
        gbc.weightx = 0.3;
        pAll.add(tfTemp, gbc);
        pAll.add(new CbLabel(resBCbasics.getString("UNIT_TEMP_KELVIN")), gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pAll.add(Box.createHorizontalGlue(), gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pAll.add(lbPressure, gbc);
        gbc.weightx = 0.3;
        pAll.add(tfPressure, gbc);
        pAll.add(new CbLabel(resBCbasics.getString("UNIT_MPA")), gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pAll.add(Box.createHorizontalGlue(), gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pAll.add(lbFreqScale, gbc);
        gbc.weightx = 0.3;
        pAll.add(tfFreqScale, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pAll.add(Box.createHorizontalGlue(), gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pAll.add(lbSigma, gbc);
        gbc.weightx = 0.3;
        pAll.add(tfSigma, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pAll.add(Box.createHorizontalGlue(), gbc);


        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pAll.add(lbSymmetry, gbc);
        gbc.weightx = 0.5;
        pAll.add(lbValSymmetry, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pAll.add(Box.createHorizontalGlue(), gbc);
        // gridwidth is still REMAINDER here, so the Calculate button gets a row of its own.
        pAll.add(btnCalculate, gbc);

        // The results panel is added inside pAll with the shared constraints, so it must be built
        // before pAll is added to the dialog.
        initResults();

        gbc.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
        this.add(pAll, gbc);
    }

    private void initResults() {

        pTcpResults = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_TCP_RESULTS"));
        lbChemPot = new CbLabel(resBTmoleX.getString("LAB_CHEMICAL_POTENTIAL"));
        lbEntropy = new CbLabel(resBTmoleX.getString("LAB_ENTROPY"));
        lbInnerEnergy = new CbLabel(resBTmoleX.getString("LAB_INNER_ENERGY"));
        lbQtrans = new CbLabel(resBTmoleX.getString("LAB_Q_TRANS"));
        lbQrot = new CbLabel(resBTmoleX.getString("LAB_Q_ROT"));
        lbQvip = new CbLabel(resBTmoleX.getString("LAB_Q_VIP"));
        lbZpe = new CbLabel(resBTmoleX.getString("LAB_ZPE"));
        lbEntalpy = new CbLabel(resBTmoleX.getString("LAB_ENTALPY"));

        // Warning label, kept hidden by clearResults and shown only when the calculator reports a
        // warning.
        lbValWarning = new CbLabel("", 5);
        tfValChemPot = new CbTextField("");
        tfValEntropy = new CbTextField("");
        tfValInnerEnergy = new CbTextField("");
        tfValQtrans = new CbTextField("");
        tfValQrot = new CbTextField("");
        tfValQvip = new CbTextField("");
        tfValZpe = new CbTextField("");
        tfValEntalpy = new CbTextField("");
        lbUnitChempot = new CbLabel();
        lbUnitEntropy = new CbLabel();
        lbUnitInnerEnergy = new CbLabel();
        lbUnitZpe = new CbLabel();
        lbUnitEntalpy = new CbLabel();

        btnConversion = new CbButton(
                resBTmoleX.getString("BTN_CONVERT_TO") + resBCbasics.getString("UNIT_HARTREE"));
        // The button's name holds the unit that the next click switches to; actionPerformed reads
        // and toggles it. It starts at Hartree because the results are first shown in kJ/mol.
        btnConversion.setName(resBCbasics.getString("UNIT_HARTREE"));
        btnConversion.addActionListener(this);

        // Runs before any calculation, so the fields show whatever the fresh calculator returns;
        // the unit labels are set as a side effect. setJob later clears the values.
        setResultUnits(resBCbasics.getString("UNIT_KJ_MOL"));

        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(lbValWarning, gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pTcpResults.add(lbChemPot, gbc);
        gbc.weightx = 0.5;
        pTcpResults.add(tfValChemPot, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(lbUnitChempot, gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pTcpResults.add(lbEntropy, gbc);
        gbc.weightx = 0.5;
        pTcpResults.add(tfValEntropy, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(lbUnitEntropy, gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pTcpResults.add(lbInnerEnergy, gbc);
        gbc.weightx = 0.5;
        pTcpResults.add(tfValInnerEnergy, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(lbUnitInnerEnergy, gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pTcpResults.add(lbQtrans, gbc);
        gbc.weightx = 0.5;
        pTcpResults.add(tfValQtrans, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(Box.createHorizontalGlue(), gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pTcpResults.add(lbQrot, gbc);
        gbc.weightx = 0.5;
        pTcpResults.add(tfValQrot, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(Box.createHorizontalGlue(), gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pTcpResults.add(lbQvip, gbc);
        gbc.weightx = 0.5;
        pTcpResults.add(tfValQvip, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(Box.createHorizontalGlue(), gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pTcpResults.add(lbZpe, gbc);
        gbc.weightx = 0.5;
        pTcpResults.add(tfValZpe, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(lbUnitZpe, gbc);

        gbc.setNewRow(0, GridBagConstraints.BOTH);
        pTcpResults.add(lbEntalpy, gbc);
        gbc.weightx = 0.5;
        pTcpResults.add(tfValEntalpy, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        pTcpResults.add(lbUnitEntalpy, gbc);

        pTcpResults.add(btnConversion, gbc);

        pAll.add(pTcpResults, gbc);

        // The results stay hidden until a calculation passes validation.
        pTcpResults.setVisible(false);
    }

    // GETTER & SETTER

    public void setJob(Job job) {
        // Temperature, pressure and scale are reset on every job change; sigma is derived from the
        // symmetry below, not reset to its default.
        tfTemp.setText(String.valueOf(CbPhysicalConstants.ROOM_TEMP_K)); // reset to
        // default
        tfPressure.setText("0.1"); // reset to default
        tfFreqScale.setText("1.0");
        this.job = job;
        // Dereferences job straight away, so a null job throws here.
        basicMolecule = this.job.getControlData().getMolecule();
        // The list is read again on each setJob, so scaling it in place below never compounds
        // across calls.
        frequencies = new FrequencyReader().readFrequency(job, 4);
        // set the frequencies to unit hartree
        for (int i = 0; i < frequencies.size(); i++) {
            frequencies.getFrequency(i).setFrequency(frequencies.getFrequency(i).getFrequency() * 4.55638e-06);
        }
        // Finds the symmetry group from the content of the job's "symmetry" control field and
        // shows its name. The name is then used for the sigma lookup and passed to the
        // calculation.
        lbValSymmetry.setText(TmoleXRessources.getSYM_GROUP_LIST()
                .getSymmetryGroup(job.getControlData().getControlField("symmetry").getContent()).getName());
        tfSigma.setText(Double.toString(statGasPhaseThermo.getSigmaForRotation(lbValSymmetry.getText())));
        setTitle(resBTmoleX.getString("DT_THERMO_CHEM_PROP") + job.toString());
        // Clears old values and resets the conversion button to Hartree, so a new job always
        // starts with results pending in kJ/mol.
        clearResults();
        pTcpResults.setVisible(false);
        pack();
    }

    /**
     * Any unit string other than the kJ/mol resource text takes the Hartree branch.
     */
    private void setResultUnits(String unit) {
        int kJ = 2;
        int hartree = 6;
        int unkown = 4;
        if (unit.equals(resBCbasics.getString("UNIT_KJ_MOL"))) {
            tfValChemPot.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getChemPot(), kJ));
            tfValEntropy.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getEntropy(), kJ));
            tfValInnerEnergy.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getInnerEnergy(), kJ));
            tfValQtrans.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getQtrans(), unkown));
            tfValQrot.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getlnQrot(), unkown));
            tfValQvip.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getlnQvib(), unkown));
            tfValZpe.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getZpe(), kJ));
            // Enthalpy is derived as chemical potential plus T times entropy, with T being the
            // temperature used in the last calculation.
            tfValEntalpy.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getChemPot()
                    + calcTemp * statGasPhaseThermo.getEntropy(), kJ));

            lbUnitChempot.setText(resBCbasics.getString("UNIT_KJ_MOL"));
            lbUnitEntropy.setText(resBCbasics.getString("UNIT_KJ_MOL_KELVIN"));
            lbUnitInnerEnergy.setText(resBCbasics.getString("UNIT_KJ_MOL"));
            lbUnitZpe.setText(resBCbasics.getString("UNIT_KJ_MOL"));
            lbUnitEntalpy.setText(resBCbasics.getString("UNIT_KJ_MOL"));
        } else {
            // The Hartree branch multiplies each energy-type value by the same factor; the
            // partition-function entries below are identical to the kJ branch.
            tfValChemPot.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getChemPot() * 0.00038088, hartree));
            tfValEntropy.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getEntropy() * 0.00038088, hartree));
            tfValInnerEnergy.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getInnerEnergy() * 0.00038088, hartree));
            tfValQtrans.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getQtrans(), unkown));
            tfValQrot.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getlnQrot(), unkown));
            tfValQvip.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getlnQvib(), unkown));
            tfValZpe.setText(JHelper.getDoubleFormated(statGasPhaseThermo.getZpe() * 0.00038088, hartree));
            // The enthalpy is summed in kJ/mol first and then scaled. For example, with chemPot
            // -30.0, entropy 0.2 and calcTemp 300, the sum is -30 + 60 = 30.0, which is then
            // multiplied by the factor.
            tfValEntalpy.setText(JHelper
                    .getDoubleFormated((statGasPhaseThermo.getChemPot()
                            + calcTemp * statGasPhaseThermo.getEntropy()) * 0.00038088, hartree));

            lbUnitChempot.setText(resBCbasics.getString("UNIT_HARTREE"));
            lbUnitEntropy.setText(resBCbasics.getString("UNIT_HARTREE_KELVIN"));
            lbUnitInnerEnergy.setText(resBCbasics.getString("UNIT_HARTREE"));
            lbUnitZpe.setText(resBCbasics.getString("UNIT_HARTREE"));
            lbUnitEntalpy.setText(resBCbasics.getString("UNIT_HARTREE"));
        }
    }

    /**
     * Empties the values and resets the toggle button, but leaves the unit labels alone; they are
     * set again at the next setResultUnits.
     */
    private void clearResults() {
        lbValWarning.setText("");
        lbValWarning.setVisible(false);
        tfValChemPot.setText("");
        tfValEntropy.setText("");
        tfValInnerEnergy.setText("");
        tfValQtrans.setText("");
        tfValQrot.setText("");
        tfValQvip.setText("");
        tfValZpe.setText("");
        tfValEntalpy.setText("");
        btnConversion.setText(
                resBTmoleX.getString("BTN_CONVERT_TO") + resBCbasics.getString("UNIT_HARTREE"));
        btnConversion.setName(resBCbasics.getString("UNIT_HARTREE"));
    }

    // EVENT METHODS

    @Override
    public void actionPerformed(ActionEvent e) {
        // The && chain stops at the first invalid field; temperature may be zero (GE_0), while the
        // other three must be positive (GT_0).
        if (e.getSource().equals(btnCalculate)) {
            if (JHelper.checkDoubleValueWithParam(tfTemp.getText(), lbTemp.getText(), JHelper.GE_0, lbTemp)
                    && JHelper.checkDoubleValueWithParam(tfPressure.getText(), lbPressure.getText(), JHelper.GT_0,
                    lbPressure)
                    && JHelper.checkDoubleValueWithParam(tfFreqScale.getText(), lbFreqScale.getText(), JHelper.GT_0,
                    lbFreqScale)
                    && JHelper.checkDoubleValueWithParam(tfSigma.getText(), lbSigma.getText(), JHelper.GT_0,
                    lbSigma)) {
                // Clearing first hides any earlier warning and resets the button, so after a
                // recalculation the display and the toggle agree: values in kJ/mol, with the next
                // click going to Hartree.
                clearResults();
                calcThermoChemProp();
                pTcpResults.setVisible(true);
                // Repacks so the dialog grows to fit the panel that was just shown.
                this.pack();
            }
        } else if (e.getSource().equals(btnConversion)) {
            // Shows the results in the unit named on the button, then flips the name and text to
            // the other unit. Starting from Hartree: one click shows Hartree and sets the name to
            // kJ/mol; the next click shows kJ/mol and sets it back.
            setResultUnits(btnConversion.getName());
            if (btnConversion.getName().equals(resBCbasics.getString("UNIT_HARTREE"))) {
                btnConversion.setText(
                        resBTmoleX.getString("BTN_CONVERT_TO") + resBCbasics.getString("UNIT_KJ_MOL"));
                btnConversion.setName(resBCbasics.getString("UNIT_KJ_MOL"));
            } else {
                btnConversion.setText(
                        resBTmoleX.getString("BTN_CONVERT_TO") + resBCbasics.getString("UNIT_HARTREE"));
                btnConversion.setName(resBCbasics.getString("UNIT_HARTREE"));
            }
        }
    }

    private void calcThermoChemProp() {
        // Parses the same texts the caller has just validated, so this method relies on that check
        // having passed.
        calcTemp = Double.parseDouble(tfTemp.getText());
        // Passes the frequencies converted in setJob together with the user's scale, temperature,
        // pressure, sigma and symmetry name; the results stay in statGasPhaseThermo.
        statGasPhaseThermo.calculateThermodyn(basicMolecule, frequencies.getFreqAsList(),
                Double.parseDouble(tfFreqScale.getText()), calcTemp,
                Double.parseDouble(tfPressure.getText()), Double.parseDouble(tfSigma.getText()),
                lbValSymmetry.getText());
        // The warning is shown only for a non-empty message; an empty one leaves the label hidden
        // from clearResults.
        if (statGasPhaseThermo.getMessWarning().length() > 0) {
            lbValWarning.setText(statGasPhaseThermo.getMessWarning());
            lbValWarning.setVisible(true);
        }
        // Fresh results are always shown first in kJ/mol, matching the toggle state that
        // clearResults set.
        setResultUnits(resBCbasics.getString("UNIT_KJ_MOL"));
    }
}
