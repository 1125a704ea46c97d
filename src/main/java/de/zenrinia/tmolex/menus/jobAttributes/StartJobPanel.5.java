package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.gui.CGridbagConstraints;
import de.zenrinia.tmolex.ORGui.CFont;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.JobType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Holds the option panels for the different job types. Each createPanel method builds one panel
 * through the shared gbc.
 */
public class StartJobPanel extends TmolexPanel implements ActionListener {

  private CbPanel                     pAll;
  /**
   * This one instance is shared and mutated by every create method. Anchor, insets, fill, weightx
   * and gridwidth left by one method carry into the next, so reordering the calls or skipping a
   * reset changes other panels' layout.
   */
  private CGridbagConstraints         gbc;                   // current GridBagConstraints

  CbPanel                             pNmr;
  private CbTextField                 tfADiskSpace;
  private CbTextField                 tfNrOfIntegrals;

  CbPanel                             pFrequency;
  private CbRadioButton               rbAllFrequencies;
  private CbRadioButton               rbLowestEigenvalues;

  private CbCheckBox                  cbGenerateHessianForTrans;

  private CbTextField                 tfNrOfFrequencies;
  private CbCheckBox                  cbNumerically;
  private CbCheckBox                  cbGradientCheck;
  private CbCheckBox                  cbUseEconomicNotCentral;
  private CbCheckBox                  cbRecognizeFrozenCartesian;
  private CbLabel                     lblDiffIncrement;
  private CbTextField                 tfDiffIncrement;

  private CbPanel                     pSpectrum;
  private final CbPanel               pSingleTrip               = new CbPanel(new GridBagLayout());
  private final ButtonGroup           bgSinTrip                 = new ButtonGroup();
  private CbRadioButton               rbSinglet;
  private CbRadioButton               rbTriplet;
  private CbComboBox                  comboRpaTda;
  private CbCheckBox                  cbUnrestricted;

  private IrrepPanel                  pIrrep;

  /**
   * These strings are resolved once, at class load. Index 0 is RPA and index 1 is TDA in
   * comboRpaTda.
   */
  private final static String[]       RPA_COMBO                 = { resBTmoleX.getString("LAB_RPA"), resBTmoleX.getString("LAB_TDA") };

  private CbPanel                     pPolarizability;
  private CbLabel                     lblRaman;
  private CbLabel                     lblOpticalR;
  /**
   * Like RPA_COMBO, these texts are looked up once, when the class loads, not each time a panel is
   * built.
   */
  private final static String         strRaman                  = resBTmoleX.getString("HTML_RAMAN_SCATTERINGCROSS_SECTIONS");
  private final static String         strOpticalR               = resBTmoleX.getString("MESS_PLEASE_ENTER_THE_LIST_OF_FREQUENCIES");
  private CbRadioButton               rbStatic;
  private CbRadioButton               rbDynamic;
  private CbTextArea                  taFrequencies;
  private JScrollPane                 spFrequencies;
  private CbComboBox                  comboUnitsFreq;

  private CbPanel                     pTransition;
  private CbPanel                     pWoelfling;

  private TxButton                    btnAdd2Geometry;
  private CbTextField                 tfNinter;
  private CbTextField                 tfMaxNumberOfIterations;
  private CbRadioButton               rbNudgeElasticBand;
  private CbRadioButton               rbGrowingStringMethod;
  private CbButton                    btnCheckStartGeometries;

  private CbTextField                 tfHessian;
  private CbTextField                 tfRedoHessianEachStep;

  private ActionListener              frequencyListener;
  private ActionListener              excitedListener;

  // enables the frequency input only for dynamic polarizabilities
  class MyExcitedListener implements ActionListener {
    @Override
    public void actionPerformed(final java.awt.event.ActionEvent ae) {
      // Sources are compared by identity, so this works only for the exact button instances stored
      // in the fields.
      if (ae.getSource() == rbDynamic) {
        taFrequencies.setEnabled(true);
        spFrequencies.setEnabled(true);
        comboUnitsFreq.setEnabled(true);
      }
      else if (ae.getSource() == rbStatic) {
        taFrequencies.setEnabled(false);
        spFrequencies.setEnabled(false);
        comboUnitsFreq.setEnabled(false);
      }
    }
  }

  private void createPanelNmr() {
    pNmr = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_NUCLEAR_MAGNETIC_SHIELDING"));
    gbc.setNewRow(0, 1);

    CbLabel dummyLabel = new CbLabel(resBTmoleX.getString("LAB_AVAILABLE_DISK_SPACE"));
    pNmr.add(dummyLabel, gbc);

    tfADiskSpace = new CbTextField(resBTmoleX.getString("DEF_VALUE_1000"), 10);
    tfADiskSpace.setHorizontalAlignment(JTextField.RIGHT);
    tfADiskSpace.addActionListener(this);
    tfADiskSpace.setEnabled(false);
    gbc.setNewRow(0.1, 1);
    pNmr.add(tfADiskSpace, gbc);
    gbc.setNewRow(0, 1);
    pNmr.add(new CbLabel("MB"), gbc);
    gbc.setNewRow(0.9, 0);
    pNmr.add(Box.createHorizontalGlue(), gbc);

    gbc.setNewRow(0, 1);
    pNmr.add(new CbLabel(resBTmoleX.getString("LAB_MIN_NO_OF_INTGRALS_PASSES")), gbc);
    tfNrOfIntegrals = new CbTextField(resBCbasics.getString("DEF_VALUE_1"), 10);
    tfNrOfIntegrals.setHorizontalAlignment(JTextField.RIGHT);
    tfNrOfIntegrals.addActionListener(this);
    tfNrOfIntegrals.setEnabled(false);
    gbc.setNewRow(0.1, 1);
    pNmr.add(tfNrOfIntegrals, gbc);
    gbc.setNewRow(0.9, 0);
    pNmr.add(Box.createHorizontalGlue(), gbc);

    // Every option panel is built hidden. Code that picks the job type is responsible for showing
    // the matching one.
    pNmr.setVisible(false);
  }

  private void createPanelFrequency() {
    frequencyListener = new MyFrequencyListener();
    pFrequency = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_FREQUENCY_ANALYSIS"));

    cbGenerateHessianForTrans = new CbCheckBox(resBTmoleX.getString("RB_GENERATE_HESSIAN_TRANSITION_STATE_SEARCH"));
    cbGenerateHessianForTrans.setEnabled(false);

    final ButtonGroup bgFrequencies = new ButtonGroup();

    rbAllFrequencies = new CbRadioButton(resBTmoleX.getString("RB_ALL_FREQUENCIES"));
    bgFrequencies.add(rbAllFrequencies);
    // rbAllFrequencies is the default, which is why tfNrOfFrequencies starts disabled below.
    rbAllFrequencies.setSelected(true);
    rbAllFrequencies.addActionListener(frequencyListener);
    gbc.setNewRow(0, 1);
    pFrequency.add(rbAllFrequencies, gbc);

    rbLowestEigenvalues = new CbRadioButton(resBTmoleX.getString("RB_LOWES_EIGENVALUES"));
    rbLowestEigenvalues.addActionListener(frequencyListener);
    bgFrequencies.add(rbLowestEigenvalues);
    // rbLowestEigenvalues spans two cells. Line 175 sets gridwidth back to 1 for the
    // number-of-frequencies row.
    gbc.gridwidth = 2;
    pFrequency.add(rbLowestEigenvalues, gbc);
    gbc.setNewRow(1, 0);
    pFrequency.add(Box.createHorizontalGlue(), gbc);

    gbc.setNewRow(0, 1);

    gbc.gridwidth = 1;
    pFrequency.add(Box.createHorizontalGlue(), gbc);
    gbc.insets = CbGbConstraints.INSETS_LEFT_SPACE;
    pFrequency.add(new CbLabel(resBTmoleX.getString("LAB_NO_OF_FREQUENCIES")), gbc);
    gbc.insets = CbGbConstraints.GBC_INSETS;
    tfNrOfFrequencies = new CbTextField(resBCbasics.getString("DEF_VALUE_1"), 5);
    tfNrOfFrequencies.setHorizontalAlignment(JTextField.RIGHT);
    tfNrOfFrequencies.setEnabled(false);
    tfNrOfFrequencies.addActionListener(frequencyListener);
    pFrequency.add(tfNrOfFrequencies, gbc);
    gbc.setNewRow(1, 0);
    pFrequency.add(Box.createHorizontalGlue(), gbc);

    pFrequency.add(cbGenerateHessianForTrans, gbc);
    final JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
    // The preferred size gives the separator a visible height inside the row.
    separator.setPreferredSize(new Dimension(100, 5));
    pFrequency.add(separator, gbc);

    gbc.setNewRow(0, 0);
    cbNumerically = new CbCheckBox(resBTmoleX.getString("RB_NUMERICALLY"));
    cbNumerically.addActionListener(frequencyListener);
    cbNumerically.setEnabled(true);
    pFrequency.add(cbNumerically, gbc);
    // The wider left inset is meant only for the note label and is reset straight after it.
    gbc.insets = new Insets(2, 20, 2, 2);
    pFrequency.add(new CbLabel(resBTmoleX.getString("LAB_CURRENTLY_NOT_SUPPORTED_BY_TMOLEX"), GridBagConstraints.WEST), gbc);
    gbc.insets = CGridbagConstraints.GBC_INSETS;
    cbGradientCheck = new CbCheckBox(resBTmoleX.getString("RB_GRADIENT_CHECK"));
    cbGradientCheck.setEnabled(false);
    pFrequency.add(cbGradientCheck, gbc);
    cbUseEconomicNotCentral = new CbCheckBox(resBTmoleX.getString("RB_USE_ECONOMIC_TYPE"));
    cbUseEconomicNotCentral.setEnabled(false);
    pFrequency.add(cbUseEconomicNotCentral, gbc);
    cbRecognizeFrozenCartesian = new CbCheckBox(resBTmoleX.getString("RB_RECOGNIZE_FROZEN_CARTESIAN_COORDINATES"));
    cbRecognizeFrozenCartesian.setEnabled(false);
    pFrequency.add(cbRecognizeFrozenCartesian, gbc);

    gbc.setNewRow(0, 1);
    lblDiffIncrement = new CbLabel(resBTmoleX.getString("LAB_DIFFERENTIATION_INCREMENT_IN_AU"));
    lblDiffIncrement.setEnabled(false);
    pFrequency.add(lblDiffIncrement, gbc);
    tfDiffIncrement = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.2"), 10);
    tfDiffIncrement.setEnabled(false);
    pFrequency.add(tfDiffIncrement, gbc);

    gbc.setNewRow(1, 0);
    pFrequency.add(Box.createHorizontalGlue(), gbc);

    pFrequency.setVisible(false);
  }

  private void createPanelSpectrum() {
    pSpectrum = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_EXCITED_STATES"));
    // This listener is also registered on rbStatic and rbDynamic in createPanelPolarizability, so
    // this method must run first. Otherwise those buttons are built before the listener exists and
    // never enable the frequency inputs.
    excitedListener = new MyExcitedListener();

    rbSinglet = new CbRadioButton(resBTmoleX.getString("RB_SINGLET"));
    bgSinTrip.add(rbSinglet);
    rbSinglet.setEnabled(false);
    rbSinglet.addActionListener(excitedListener);
    rbTriplet = new CbRadioButton(resBTmoleX.getString("RB_TRIPLET"));
    rbTriplet.setEnabled(false);
    bgSinTrip.add(rbTriplet);
    rbTriplet.addActionListener(excitedListener);
    comboRpaTda = new CbComboBox(StartJobPanel.RPA_COMBO);
    comboRpaTda.setEnabled(false);

    cbUnrestricted = new CbCheckBox(resBTmoleX.getString("RB_UNRESTRICTED"));
    cbUnrestricted.addActionListener(excitedListener);
    cbUnrestricted.setEnabled(false);

    pIrrep = new IrrepPanel();

    // WEST applies to everything added until line 264 puts NORTHWEST back for the methods that
    // follow.
    gbc.anchor = GridBagConstraints.WEST;
    gbc.setNewRow(0, 1);
    pSingleTrip.add(rbSinglet, gbc);
    // The 60 px left inset applies to both rbTriplet and comboRpaTda. It stays in force until line
    // 255.
    gbc.insets = new Insets(2, 60, 2, 2);
    pSingleTrip.add(rbTriplet, gbc);
    pSingleTrip.add(comboRpaTda, gbc);
    gbc.setNewRow(0.1, 0);
    pSingleTrip.add(Box.createHorizontalGlue(), gbc);

    // The nested pSingleTrip is added with GBC_NULL insets. GBC_INSETS is put back right after so
    // cbUnrestricted gets the normal spacing.
    gbc.insets = CbGbConstraints.GBC_NULL;
    pSpectrum.add(pSingleTrip, gbc);
    gbc.insets = CbGbConstraints.GBC_INSETS;

    gbc.setNewRow(0, 0);
    pSpectrum.add(cbUnrestricted, gbc);

    // The panel is hidden before pIrrep is added. The order does not matter for visibility,
    // because pIrrep is shown only with its parent.
    pSpectrum.setVisible(false);
    pSpectrum.add(pIrrep, gbc);
    gbc.anchor = GridBagConstraints.NORTHWEST;
  }

  private void createPanelPolarizability() {
    final ButtonGroup bgStatDyn = new ButtonGroup();
    pPolarizability = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_POLARIZABILITY"));
    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so each component added with it ends its
    // row.
    gbc.gridwidth = 0;

    lblOpticalR = new CbLabel(strOpticalR);
    lblRaman = new CbLabel(strRaman);
    // The small weights leave most extra width to the glue added with weightx 0.1 at line 320.
    gbc.weightx = 0.005;
    pPolarizability.add(lblRaman, gbc);
    pPolarizability.add(lblOpticalR, gbc);

    // ButtonGroup with Radiobuttons
    gbc.gridwidth = 1;
    rbStatic = new CbRadioButton(resBTmoleX.getString("RB_STATIC"));
    bgStatDyn.add(rbStatic);
    rbStatic.addActionListener(excitedListener);
    // setSelected fires no ActionEvent, so MyExcitedListener does not run here. The frequency
    // area, scroll pane and unit combo are therefore disabled explicitly below to match the static
    // default.
    rbStatic.setSelected(true);
    pPolarizability.add(rbStatic, gbc);

    gbc.gridwidth = 0;
    rbDynamic = new CbRadioButton(resBTmoleX.getString("RB_DYNAMIC"));
    rbDynamic.addActionListener(excitedListener);
    bgStatDyn.add(rbDynamic);
    pPolarizability.add(rbDynamic, gbc);

    gbc.gridwidth = 1;
    pPolarizability.add(Box.createHorizontalGlue(), gbc);

    taFrequencies = new CbTextArea(5, 2);
    // Frequencies only apply to dynamic polarizabilities. The area starts disabled because
    // rbStatic is the default.
    taFrequencies.setEnabled(false);
    spFrequencies = new JScrollPane(taFrequencies);
    spFrequencies.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_AT_FREQUENCY"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CFont.BORDER_BOLD));
    spFrequencies.setEnabled(false);
    gbc.weightx = 0.1;
    gbc.gridwidth = 2;
    pPolarizability.add(spFrequencies, gbc);

    gbc.gridwidth = 0;
    pPolarizability.add(Box.createHorizontalGlue(), gbc);

    gbc.gridwidth = 1;
    pPolarizability.add(Box.createHorizontalGlue(), gbc);
    gbc.weightx = 0.005;
    pPolarizability.add(new CbLabel(resBTmoleX.getString("LAB_UNIT")), gbc);
    comboUnitsFreq = new CbComboBox(JobType.UNITS);
    // JComboBox ignores an item that is not in its list when it is not editable. This string must
    // equal one entry of JobType.UNITS, or the first entry stays selected.
    comboUnitsFreq.setSelectedItem(CbConfiguration.getResBString("UNIT_NM"));
    comboUnitsFreq.addActionListener(excitedListener);
    comboUnitsFreq.setEnabled(false);
    // With fill NONE the unit combo keeps its preferred width. Lines 323-324 restore weightx 0 and
    // fill HORIZONTAL for later panels.
    gbc.fill = GridBagConstraints.NONE;
    pPolarizability.add(comboUnitsFreq, gbc);

    gbc.gridwidth = 0;
    gbc.weightx = 0.1;
    pPolarizability.add(Box.createHorizontalGlue(), gbc);

    pPolarizability.setVisible(false);
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
  }

  private void createPanelTransitionStates() {
    pTransition = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_TRANSITION_STATE_SEARCH"));

    gbc.setNewRow(0.2, 1);
    final CbTextArea lblTransition = new CbTextArea(resBTmoleX.getString("DEF_VALUE_INDEX_OF_HESSIAN_EIGENVECTOR_TO_FOLLOW"));
    // This reads pAll, so pAll must be created before this method is called.
    lblTransition.setBackground(pAll.getBackground());
    // deriveFont keeps the family and size and changes only the style. The same holds for the
    // plain note text at line 355.
    lblTransition.setFont(lblTransition.getFont().deriveFont(Font.BOLD));
    pTransition.add(lblTransition, gbc);
    gbc.weightx = 0;
    tfHessian = new CbTextField(resBCbasics.getString("DEF_VALUE_1"), 10);
    tfHessian.setHorizontalAlignment(JTextField.RIGHT);
    pTransition.add(tfHessian, gbc);

    gbc.setNewRow(8, 0);
    pTransition.add(Box.createHorizontalGlue(), gbc);

    gbc.setNewRow(0.2, 1);
    pTransition.add(new CbLabel(resBTmoleX.getString("LAB_REDO_HESSIAN_EACH")), gbc);
    tfRedoHessianEachStep = new CbTextField("0");
    pTransition.add(tfRedoHessianEachStep, gbc);
    pTransition.add(new CbLabel(resBTmoleX.getString("LAB_STEP")), gbc);

    gbc.setNewRow(8, 0);
    pTransition.add(Box.createHorizontalGlue(), gbc);

    gbc.setNewRow(0.2, 1);
    final CbTextArea lblText = new CbTextArea(resBTmoleX.getString("DEF_VALUE_NOTE_FOR_EIGENPAIRS"));
    lblText.setBackground(pAll.getBackground());
    lblText.setFont(lblText.getFont().deriveFont(Font.PLAIN));

    pTransition.add(lblText, gbc);

    pTransition.setVisible(false);

    gbc.setNewRow(8, 0);
    pTransition.add(Box.createHorizontalGlue(), gbc);
  }

  private void createPanelWoelfling() {
    pWoelfling = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_WOELFLING"));

    gbc.setNewRow(0.2, 1);
    pWoelfling.add(new CbLabel(resBTmoleX.getString("LAB_NINTER")), gbc);
    gbc.setNewRow(1, 0);
    tfNinter = new CbTextField("14");
    pWoelfling.add(tfNinter, gbc);
    gbc.setNewRow(0.2, 1);
    pWoelfling.add(new CbLabel(resBTmoleX.getString("LAB_MAX_NUMBER_OF_ITERATIONS")), gbc);
    gbc.setNewRow(1, 0);
    tfMaxNumberOfIterations = new CbTextField("40");
    pWoelfling.add(tfMaxNumberOfIterations, gbc);

    gbc.setNewRow(0.2, 1);
    final ButtonGroup bgWoelfling = new ButtonGroup();
    rbNudgeElasticBand = new CbRadioButton(resBTmoleX.getString("RB_NUDGE_ELASTIC_BAND"));
    bgWoelfling.add(rbNudgeElasticBand);
    pWoelfling.add(rbNudgeElasticBand, gbc);
    rbGrowingStringMethod = new CbRadioButton(resBTmoleX.getString("RB_GROWING_STRING_METHOD"));
    gbc.setNewRow(1, 0);
    bgWoelfling.add(rbGrowingStringMethod);
    // The selection is set after both buttons have joined bgWoelfling, so the group has exactly
    // one selected button.
    rbNudgeElasticBand.setSelected(true);
    pWoelfling.add(rbGrowingStringMethod, gbc);

    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    btnAdd2Geometry = new TxButton(resBTmoleX.getString("BTN_ADD_SECOND_GEOMETRY"), Color.white, Color.white, 0, 0);
    btnAdd2Geometry.addActionListener(this);
    pWoelfling.add(btnAdd2Geometry, gbc);

    btnCheckStartGeometries = new CbButton(resBTmoleX.getString("BTN_CHECK_START_GEOMETRIES"));
    btnCheckStartGeometries.addActionListener(this);
    // The check button starts disabled and is enabled only by code outside this method.
    btnCheckStartGeometries.setEnabled(false);
    pWoelfling.add(btnCheckStartGeometries, gbc);
  }

}
