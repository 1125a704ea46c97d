package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.chemistry.Irrep;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.IrrepExState;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.projects.JobType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Panel for excited-state job settings. It has four sections, shown or hidden per job type, and
 * their fields are filled from ControlData. The setters lower-case and trim what they store, and
 * so do the text-field getters.
 */
public class IrrepPanel extends CbPanel implements ActionListener {

    private ControlData controldata;
    // element for number of excitations
    private final CbPanel pNoEx = new CbPanel(new GridBagLayout());
    private final CbLabel lblNoExcitations = new CbLabel(TmoleX.getResBString("LAB_NO_OF_EXCITATIONS"));
    private final CbLabel lblUnit = new CbLabel(TmoleX.getResBString("LAB_UNIT"));
    private final CbTextField tfNoEx = new CbTextField(TmoleX.getResBString("DEF_VALUE_5"), 5);
    private final CbComboBox cbUnits = new CbComboBox(JobType.UNITS);
    // elements for excited state follow
    private final CbPanel pIrrepFollow = new CbPanel(new GridBagLayout());
    private final CbLabel lblExcitedStateFollow = new CbLabel(TmoleX.getResBString("LAB_NO_OF_EXCITED_STATE_TO_FOLLOW"));
    private final CbTextField tfNoExStateFollow = new CbTextField(TmoleX.getResBString("DEF_VALUE_5"), 5);
    // element for combo with one irrep
    private final CbPanel pIrrepCombo = new CbPanel(new GridBagLayout());
    private final CbLabel lblIrrepCombo = new CbLabel(TmoleX.getResBString("LAB_IRREP"));
    private CbComboBox cobIrrep;
    // elements for gradient of excited state density
    private final CbLabel lblGradientExStateDensity = new CbLabel(TmoleX.getResBString("LAB_GRADIENT_EX_STATE_DENSITY"));
    private final CbTextField tfGradientExStateDensity = new CbTextField(TmoleX.getResBString("DEF_VALUE_1"));
    // elements for alle and select irrep elements
    private final CbPanel pAllSelect = new CbPanel(new GridBagLayout());
    private CbPanel pTable;
    private final CbCheckBox cbIrrepAll = new CbCheckBox(TmoleX.getResBString("LAB_IRREP_ALL"));
    private final CbLabel lblNoOfExStatesIrrep = new CbLabel(TmoleX.getResBString("LAB_IRREP_NO_OF_EX_STATE_PER"));
    private final CbTextField tfIrrepAll = new CbTextField(TmoleX.getResBString("DEF_VALUE_5"));
    private final CbCheckBox cbIrrepSelect = new CbCheckBox(TmoleX.getResBString("LAB_IRREP_SELECT"));
    private final CbLabel lblIrrep = new CbLabel(TmoleX.getResBString("LAB_IRREP"));
    private final CbLabel lblIrrepNeededFor = new CbLabel(TmoleX.getResBString("LAB_IRREP_NEEDED_FOR"));
    private final CbLabel lblNoOfExState = new CbLabel(TmoleX.getResBString("LAB_NO_OF_EXCITATIONS"));
    /**
     * This one constraints object is reused by every init method. Each method resets its insets to
     * GBC_NULL before adding its section to this panel.
     */
    private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    private ArrayList<IrrepExState> irrepExList = new ArrayList();
    private IrrepTable tblIrrep;
    private String title = "";
    private String symmetry = "C1";

    /**
     * The sections stack in the order they are added, so the irrep combo is on top. setTitle must
     * run last because pTable is created in initIrrepAll.
     */
    public IrrepPanel() {
        super(new GridBagLayout());

        initIrrepCombo();

        initIrrepFollow();
        initNoEx();
        initIrrepAll();

        setTitle();
    }

    private void initNoEx() {
        tfNoEx.setHorizontalAlignment(JTextField.RIGHT);
        // set the first unit
        cbUnits.setSelectedIndex(0);
        // set the elements for the gbc
        gbc.setGBCwgf(0., 1, GridBagConstraints.HORIZONTAL);//set one row gbc
        gbc.anchor = GridBagConstraints.WEST;
        // add the no of excitation  elements
        gbc.insets = CbGbConstraints.GBC_INSETS;
        // Replaces the insets set just above. The wide right inset pushes the field away from the
        // label.
        gbc.insets = new Insets(2, 2, 2, 55);
        pNoEx.add(lblNoExcitations, gbc);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        gbc.weightx = 0.1;
        pNoEx.add(tfNoEx, gbc);
        // add free space
        gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
        pNoEx.add(Box.createHorizontalGlue(), gbc);
        // add the unit element
        gbc.setNewRow(0., 1);
        pNoEx.add(lblUnit, gbc);
        gbc.weightx = 0.1;
        pNoEx.add(cbUnits, gbc);
        // add free space
        gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
        pNoEx.add(Box.createHorizontalGlue(), gbc);
        gbc.insets = CbGbConstraints.GBC_NULL;
        add(pNoEx, gbc);
    }

    private void initIrrepCombo() {
        cobIrrep = new CbComboBox();
        // set the elements for the gbc
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        gbc.setGBCwgf(0., 1, GridBagConstraints.HORIZONTAL);//set one row gbc
        gbc.insets = new Insets(2, 2, 2, 112);
        pIrrepCombo.add(lblIrrepCombo, gbc);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        gbc.weightx = 0.1;
        pIrrepCombo.add(cobIrrep, gbc);
        // add free space
        gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
        pIrrepCombo.add(Box.createHorizontalGlue(), gbc);
        gbc.insets = CbGbConstraints.GBC_NULL;

        add(pIrrepCombo, gbc);
    }

    private void initIrrepFollow() {
        //set the right justification
        tfNoExStateFollow.setHorizontalAlignment(JTextField.RIGHT);
        tfGradientExStateDensity.setHorizontalAlignment(JTextField.RIGHT);
        // initialize the gradient of excited state density
        tfGradientExStateDensity.addActionListener(this);
        // set the elements for the gbc
        gbc.setGBCwgf(0., 1, GridBagConstraints.HORIZONTAL);//set one row gbc
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        // add the no of excitation to follow elements
        pIrrepFollow.add(lblExcitedStateFollow, gbc);
        gbc.weightx = 0.1;
        pIrrepFollow.add(tfNoExStateFollow, gbc);
        // add free space
        gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
        pIrrepFollow.add(Box.createHorizontalGlue(), gbc);
        // add the gradient of excited state density elements
        gbc.setNewRow(0., 1);
        pIrrepFollow.add(lblGradientExStateDensity, gbc);
        gbc.weightx = 0.1;
        pIrrepFollow.add(tfGradientExStateDensity, gbc);
        // add free space
        gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
        pIrrepFollow.add(Box.createHorizontalGlue(), gbc);
        gbc.insets = CbGbConstraints.GBC_NULL;

        add(pIrrepFollow, gbc);
    }

    private void initIrrepAll() {
        // set text at right side
        tfIrrepAll.setHorizontalAlignment(JTextField.RIGHT);

        CbPanel pLabels = new CbPanel(new GridBagLayout());

        pTable = new CbPanel(new GridBagLayout(), "");
        // The table starts on the initial empty list. updateIrrepTable later hands it the real
        // one.
        tblIrrep = new IrrepTable(irrepExList);
        JScrollPane spTable = new JScrollPane(tblIrrep);
        spTable.setSize(400, 70);
        spTable.setPreferredSize(new Dimension(400, 70));
        // group the check boxes
        ButtonGroup btnGroup = new ButtonGroup();
        btnGroup.add(cbIrrepAll);
        btnGroup.add(cbIrrepSelect);

        // initialise listener
        cbIrrepAll.addActionListener(this);
        // select by default the select box
        cbIrrepSelect.setSelected(true);

        // add to the general panel
        // set the elements for the gbc
        gbc.setGBCwgf(0., 1, GridBagConstraints.HORIZONTAL);//set one row gbc
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        // add the all irreps row
        pAllSelect.add(cbIrrepAll, gbc);
        pAllSelect.add(lblNoOfExStatesIrrep, gbc);
        gbc.weightx = 0.1;
        pAllSelect.add(tfIrrepAll, gbc);
        // add free space
        gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
        pAllSelect.add(Box.createHorizontalGlue(), gbc);
        // add the select row
        pAllSelect.add(cbIrrepSelect, gbc);

        // add the labels
        gbc.setGBCwgf(1., GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL);//set one row gbc
        gbc.anchor = GridBagConstraints.NORTHWEST;
        pLabels.add(lblIrrep, gbc);
        pLabels.add(lblNoOfExState, gbc);
        pLabels.add(lblIrrepNeededFor, gbc);

        gbc.insets = CbGbConstraints.GBC_INSETS;

        // add the table
        gbc.setNewRow(0., 1);//set one row gbc
        pTable.add(pLabels, gbc);
        gbc.setGBCweightxywf(1., 0., GridBagConstraints.REMAINDER, GridBagConstraints.BOTH);
        pTable.add(spTable, gbc);
        gbc.setGBCweightxywf(1., 0., GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        pAllSelect.add(pTable, gbc);

        gbc.insets = CbGbConstraints.GBC_NULL;

        add(pAllSelect, gbc);

    }

    private void setTitle() {
        // With the default symmetry this is the resource prefix followed by "C1".
        title = TmoleX.getResBString("PT_IRREP_FOR_SYM") + symmetry;
        pTable.setBorderWithTitle(title);
    }

    /**
     * set the ArrayList of irrep state per symmtry group
     *
     * @param symmetry
     * @param irrepExList
     */
    public void updateIrrepTable(String symmetry, ArrayList<IrrepExState> irrepExList) {
        // The list is kept by reference, not copied, and shared with the table. The clear() and
        // add() calls in setDefaultForIrrepExListfromSymmetry therefore change the list the caller
        // passed in.
        this.irrepExList = irrepExList;
        this.symmetry = symmetry;
        setTitle();
        tblIrrep.updateTable(irrepExList);
        tblIrrep.validate();
        tblIrrep.repaint();
        repaint();
    }

    /**
     * set the Irrep from content into the combo box
     *
     * @param valueString a string which contain irrep and no of excitation
     */
    private void setIrrepComboFromContentPart(String valueString) {
        // create pattern to find the irrep
        Pattern letter = Pattern.compile("\\w+'* +");
        Matcher m = letter.matcher(valueString);
        if (m.find()) {
            valueString = valueString.substring(m.start(), m.end());
            setSelectedIrrepToCombo(valueString.trim());
        }
    }

    /**
     * get the no from irrep string
     *
     * @param valueString
     * @return
     */
    private String getNoFromIrrep(String valueString) {
        String ret = "";
        // create pattern to find the number
        Pattern number = Pattern.compile(" *\\d+");
        Matcher m = number.matcher(valueString);
        if (m.find()) {
            ret = valueString.substring(m.start(), m.end());
        }
        return ret;
    }

    /**
     * hide all visible elements
     */
    public void resetVisible() {
        setExcitationVisible(false);
        setExcitedStateFollowVisible(false);
        setIrrepTableVisible(false);
        setGradientExStateDensityVisible(false);
        setCobIrrepVisible(false);
    }

    /**
     * sets the visibility of the gradient of excited state density elements
     */
    public void setGradientExStateDensityVisible(boolean value) {
        lblGradientExStateDensity.setVisible(value);
        tfGradientExStateDensity.setVisible(value);
    }

    /**
     * sets the visibility of the number of excitations and unit elements
     */
    public void setExcitationVisible(boolean value) {
        lblNoExcitations.setVisible(value);
        tfNoEx.setVisible(value);
        setUnitsVisible(value);
    }

    /**
     * sets the visibility of the excited state to follow elements
     */
    public void setExcitedStateFollowVisible(boolean value) {
        lblExcitedStateFollow.setVisible(value);
        tfNoExStateFollow.setVisible(value);
    }

    /**
     * sets the visibility of the comboUnits
     */
    public void setUnitsVisible(boolean value) {
        lblUnit.setVisible(value);
        cbUnits.setVisible(value);
    }

    /**
     * sets the visibility of the all / select irrep panel
     */
    public void setIrrepTableVisible(boolean value) {
        pAllSelect.setVisible(value);
    }

    /**
     * sets the visibility of the comboIrrep panel
     */
    public void setCobIrrepVisible(boolean value) {
        pIrrepCombo.setVisible(value);
    }

    public void setVisibleByJobTypeItemValue(String jobTypItem) {
        // set defaults
        resetVisible();
        // resetVisible runs first so only the sections named here show, and an unknown job type
        // leaves everything hidden.
        if (jobTypItem.equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE"))
                || jobTypItem.equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES"))) {
            setCobIrrepVisible(true);
            setExcitedStateFollowVisible(true);
            setExcitationVisible(true);
            // Must come after setExcitationVisible(true), which shows the units too.
            setUnitsVisible(false);

        } else if (jobTypItem.equals(TmoleX.getResBString("MI_JOB_TYPE_SPECTRA_EXCITED_STATES"))) {
            setExcitedStateFollowVisible(true);
            setIrrepTableVisible(true);

        } else if (jobTypItem.equals(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS"))
                || jobTypItem.equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE"))) {
            setIrrepTableVisible(true);
            setUnitsVisible(true);

        } else if (jobTypItem.equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD"))) {
            setCobIrrepVisible(true);
            setGradientExStateDensityVisible(true);
            setExcitationVisible(true);
            setUnitsVisible(true);

        }
    }

    /**
     * get the units combo box
     */
    public CbComboBox getUnit() {
        return cbUnits;
    }

    /**
     * check of the gradient of excited state density is <= no of excited
     * states
     */
    private void checkGradientExStateDensity() {
        // The second check runs only when the first one passes. It only shows a warning and never
        // changes the field.
        if (JHelper.checkIntValueWithParam(tfGradientExStateDensity.getText().trim(),
                lblGradientExStateDensity.getText(), JHelper.GT_0, lblGradientExStateDensity)) {
            if (!JHelper.checkIntValue(tfNoEx.getText().trim())
                    || Integer.parseInt(tfGradientExStateDensity.getText().trim()) > Integer.parseInt(tfNoEx.getText().trim())) {
                JOptionPane.showMessageDialog(tfGradientExStateDensity,
                        lblGradientExStateDensity.getText()
                        + TmoleX.getResBString("MESS_PLEASE_ENTER_AN_INTEGER_VALUE_SMALLER_OR_EQUALS_THAN")
                        + lblNoExcitations.getText(),
                        resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * get all field from control data
     *
     * @param controldata
     */
    public void setIrrepItemsFromControlData(ControlData controldata) {
        // Order matters. The symmetry defaults clear the list and the combo before soes fills in
        // the counts. The excitations step selects an irrep, so it needs the combo items to exist
        // already. setNoOfExcitation puts its value into whichever field is visible, so the
        // visibility should be set by job type before this call.
        this.controldata = controldata;
        setDefaultForIrrepExListfromSymmetry();
        setSoesFromControl(controldata);
        setExcitationFromControl(controldata);
        setExStateDensityFromControl(controldata);
        // Only an active spectrum field gives its own unit. Every other case falls back to 1/cm.
        if (controldata.getControlField("spectrum").isActive()) {
            setSelectedUnit(controldata.getControlField("spectrum").getContent());
        }
        else if (controldata.getControlField("ricc2").isActive()) {
            setSelectedUnit(CbConfiguration.getResBString("UNIT_1_CM"));
        }
        else {
            setSelectedUnit(CbConfiguration.getResBString("UNIT_1_CM"));
        }
    }

    /**
     * set a default irrep list from symmetry
     */
    private void setDefaultForIrrepExListfromSymmetry() {
        ArrayList<Irrep> irrepList = TmoleXRessources.getSYM_GROUP_LIST().getIrrepsForSymmetry(
                controldata.getControlField("symmetry").getContent());
        // clear data
        irrepExList.clear();
        cobIrrep.removeAllItems();
        // An empty irrep list for this symmetry falls back to the MO names. In that case only
        // irrepExList is filled, and the combo stays empty.
        if (irrepList.isEmpty()) {
            getIrrepItemsFromMOList(controldata);
        }
        else {
            for (Irrep irrep : irrepList) {
                irrepExList.add(new IrrepExState(irrep));
                cobIrrep.addItem(irrep);
            }
        }
        // update panel items
        updateIrrepTable(controldata.getControlField("symmetry").getContent(), irrepExList);
    }

    /**
     * identify first from molecule molist
     *
     * @param controldata
     */
    private void getIrrepItemsFromMOList(ControlData controldata) {
        Enumeration enume;
        if (controldata.getControlField("uhf").isActive()) {
              // The MO list is queried with a different argument for UHF. In both cases the keys
              // are read as irrep names, in enumeration order.
              enume = controldata.getMolecule().getMOList().getMOsByRep(-1).keys();
        }
        else {
            enume = controldata.getMolecule().getMOList().getMOsByRep( 0).keys();
        }
        // we finally take the irrep names
        while (enume.hasMoreElements()) {
            irrepExList.add(new IrrepExState((String) enume.nextElement(), false, false));
        }

    }

    /**
     * set the GradientExStateDensity field from control
     *
     * @param controlData
     */
    private void setExStateDensityFromControl(ControlData controlData) {
        int iState;
        if (controlData.getControlField("exopt").isActive()) {
            setNoGradientExStateDensity(controlData.getControlField("exopt").getContent());
        }
        else if (controlData.getControlField("ricc2").isActive()) {
            // if there is a state subOption
            if (controlData.getControlField("ricc2").getSubOption("state") != null
                    && !"".equals(controlData.getControlField("ricc2").getSubOption("state").getContent())) {
                setNoGradientExStateDensity(getNoFromIrrep(controlData.getControlField("ricc2").getSubOption("state").getContent()));
                setNoOfExcitedStateToFollow(getNoGradientExStateDensity());
            }
            else if ((iState = controlData.getControlField("ricc2").getContent().indexOf("state")) != -1) {
                setNoGradientExStateDensity(getNoFromIrrep(
                        controlData.getControlField("ricc2").getContent().substring(iState + "state=".length())));
                setNoOfExcitedStateToFollow(getNoGradientExStateDensity());
            }
        }

    }

    /**
     * set the combos,the comboIrrep combo and tfNoEx the number of excitations
     * field
     *
     * @param controldata
     */
    private void setExcitationFromControl(ControlData controldata) {
        String sub;
        Matcher m;
        Pattern number;
        int n;
        if (controldata.getControlField("excitations").isActive()) {
            // set the combo irrep
            if ((n = controldata.getControlField("excitations").getContent().indexOf("irrep")) != -1) {
                sub = controldata.getControlField("excitations").getContent().substring(n + "irrep".length());
                setIrrepComboFromContentPart(sub);
                // set the number of excitation from nexc
                if ((n = controldata.getControlField("excitations").getContent().indexOf("nexc")) != -1) {
                    // Assumes "nexc" is directly followed by "=". The number may be followed by
                    // whitespace or end the content: "nexc=4 " and "nexc=4" both yield "4".
                    sub = controldata.getControlField("excitations").getContent().substring(n + "nexc=".length());
                    // create pattern to find the number
                    number = Pattern.compile(" *\\d+");
                    m = number.matcher(sub);
                    if (m.find()) {
                        setNoOfExcitation(sub.substring(m.start(), m.end()));
                    }
                }
            } // (xgrad states=(2,a))
            else if ((n = controldata.getControlField("excitations").getContent().indexOf("xgrad")) != -1) {
                // Assumes the exact text "xgrad states=(". For "xgrad states=(a 1)" the rest "a
                // 1)" selects "a". The irrep is only picked up when a space follows it.
                sub = controldata.getControlField("excitations").getContent().substring(n + "xgrad states=(".length());
                setIrrepComboFromContentPart(sub);
            }
        } // $exopt  4
        else if (controldata.getControlField("exopt").isActive()) {
            setNoOfExcitedStateToFollow(controldata.getControlField("exopt").getContent());
        }

    }

    /**
     * set the Soes fields from control
     *
     * @param controldata
     */
    private void setSoesFromControl(ControlData controldata) {
        // "soes all" takes priority over per-irrep soes. Its count goes to tfNoEx if visible,
        // otherwise to tfIrrepAll, which also ticks "All".
        if (controldata.getControlField("soes all").isActive()) {
            setNoOfExcitation(controldata.getControlField("soes all").getContent());
        }
        else if (controldata.getControlField("soes").isActive()) {
            setIrrepsFromContent(controldata.getControlField("soes").getContent());
            updateIrrepTable(controldata.getControlField("symmetry").getContent(), irrepExList);
        }
    }

    /**
     * return true if all irreps is selected
     *
     * @return
     */
    public boolean isIrrepAllSelected() {
        return cbIrrepAll.isSelected();
    }

    /**
     * get the panel number of excitation
     *
     * @return
     */
    public String getNoOfExcitation() {
        return tfNoEx.getText().toLowerCase().trim();
    }

    /**
     * set the panel number of excitation
     *
     * @param noOfExcitation no fo the excitation
     */
    public void setNoOfExcitation(String noOfExcitation) {
        // set the tfNoEx the number of excitation if it is visible
        if (tfNoEx.isVisible()) {
            // Component.isVisible reads only the component's own flag. tfIrrepAll is never hidden
            // itself, only its panel pAllSelect is, so this branch runs whenever tfNoEx is hidden.
            // With both fields hidden nothing would be stored.
            tfNoEx.setText(noOfExcitation.toLowerCase().trim());
        }// set the tfIrrepAll
        else if (tfIrrepAll.isVisible()) {
            tfIrrepAll.setText(noOfExcitation.toLowerCase().trim());
            cbIrrepAll.setSelected(true);
        }

    }

    /**
     * get the panel number of excited state to follow
     *
     * @return the canel number of excited state to follow
     */
    public String getNoOfExStateToFollow() {
        return tfNoExStateFollow.getText().toLowerCase().trim();
    }

    /**
     * set the panel number of excited state to follow
     *
     * @param noOfExcitedState the string to set
     */
    public void setNoOfExcitedStateToFollow(String noOfExcitedState) {
        tfNoExStateFollow.setText(noOfExcitedState.toLowerCase().trim());
    }

    /**
     * get the panel gradient of the text ex state density
     *
     * @return the gradient of the text ex state density
     */
    public String getNoGradientExStateDensity() {
        return tfGradientExStateDensity.getText().toLowerCase().trim();
    }

    /**
     * set the panel gradient of the text ex state density
     *
     * @param noGradientExStateDensity the string to set
     */
    public void setNoGradientExStateDensity(String noGradientExStateDensity) {
        tfGradientExStateDensity.setText(noGradientExStateDensity.toLowerCase().trim());
    }

    /**
     * get the selected unit
     *
     * @return the selected unit
     */
    public String getSelectedUnit() {
        return (String) cbUnits.getSelectedItem();
    }

    /**
     * set the selected unit
     *
     * @param unit the string to set
     */
    public void setSelectedUnit(String unit) {
        cbUnits.setSelectedItem(unit);
    }

    /**
     * get the tfIrrepAll value
     *
     * @return the tfIrrepAll value
     */
    public String getIrrepAllValue() {
        return tfIrrepAll.getText().toLowerCase().trim();
    }

    /**
     * get the irrep pairs of excitation / irrep
     *
     * @return the list of irrep pairs
     */
    public ArrayList<IrrepExState> getIrrepExStateList() {
        // Returns the live list, not a copy.
        return irrepExList;
    }

    /**
     * set all irrep pairs from control irrep part
     *
     * @param content a String from control which contain irrep-excitation pairs
     */
    public void setIrrepsFromContent(String content) {
        // Only the platform line separator splits lines, so content with other line endings stays
        // one line. A line must not start with a space: " a1 3" splits to ["", "a1", "3"] and its
        // empty name matches no irrep.
        String[] lines = content.split(System.lineSeparator());
        for (int i = 0; i < lines.length; i++) {
            String[] irrepValues = lines[i].split(" +");
            if (irrepValues.length > 1) {// only if there is a register value
                // Only the first line sets the irrep combo and the excitation field. For "a' 4"
                // that selects a' and sets "4".
                if (i == 0) {
                    setIrrepComboFromContentPart(lines[i]);
                    setNoOfExcitation(irrepValues[1]);
                }
                // Names are compared ignoring case, and only the first match is updated. Unknown
                // names are skipped.
                for (IrrepExState irrepExState : irrepExList) {
                    if (irrepExState.getName().equalsIgnoreCase(irrepValues[0].trim()) == true) {
                        irrepExState.setNoOfExState(irrepValues[1]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * get the selected irrep from the cobIrrep
     *
     * @return
     */
    public String getSelectedIrrepFromCombo() {
        // Expects an item to be selected. The combo has none after the MO-list fallback.
        return ((Irrep) cobIrrep.getSelectedItem()).getName().toLowerCase();
    }

    /**
     * set the selected irrep value to the cobIrrep
     *
     * @param irrep set the value
     */
    public void setSelectedIrrepToCombo(String irrep) {
        // Matching ignores case. If there is no match, the current selection stays.
        for (int i = 0; i < cobIrrep.getItemCount(); i++) {
            if (((Irrep) cobIrrep.getItemAt(i)).getName().equalsIgnoreCase(irrep) == true) {
                cobIrrep.setSelectedIndex(i);
                break;
            }
        }
    }

    // check the inter value dependencies 
    public boolean checkNoOfExitationsAgainstToFollow(String jobType) {
        // check the no of excitations against to have to follow exited states
        Integer noEx = JHelper.getIntegerFromString(getNoOfExcitation());
        Integer noExToFollow = JHelper.getIntegerFromString(getNoOfExStateToFollow());
        Integer noExGD = JHelper.getIntegerFromString(getNoGradientExStateDensity());
        // Nothing is checked while the excitation count doesn't parse. The follow check wins over
        // the gradient check, so at most one message shows per call. With noEx 3 and follow 5 the
        // excitation field is set to "5" and false is returned.
        if (noEx != null) {
            if (noExToFollow != null && TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(jobType)
                    && noEx < (noExToFollow)) {
                JOptionPane.showMessageDialog(cbUnits,
                        "\"" + lblNoExcitations.getText() + "\""
                        + TmoleX.getResBString("MESS_VALUE_MUST_BE_GREATER_OR_EQUAL_TO")
                        + "\"" + lblExcitedStateFollow.getText() + "\"",
                        TmoleX.getResBString("DT_NO_OF_EXCITATION_CORRECTION"),
                        JOptionPane.WARNING_MESSAGE);
                setNoOfExcitation(getNoOfExStateToFollow());
                return false;
            }
            else if (noExGD != null && TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(jobType)
                    && noEx < noExGD) {
                JOptionPane.showMessageDialog(cbUnits,
                        "\"" + lblNoExcitations.getText() + "\""
                        + TmoleX.getResBString("MESS_VALUE_MUST_BE_GREATER_OR_EQUAL_TO")
                        + "\"" + lblGradientExStateDensity.getText() + "\"",
                        TmoleX.getResBString("DT_NO_OF_EXCITATION_CORRECTION"),
                        JOptionPane.WARNING_MESSAGE);
                setNoOfExcitation(getNoGradientExStateDensity());
                return false;
            }
        }
        return true;
    }

    public boolean checkIrrepValues() {
        // check length of all ex states in irrep table)
        boolean isValid = false;
        // check every element of table
        for (IrrepExState irrep : irrepExList) {
            // The assignment is deliberate: the loop stops at the first entry that is "all" or a
            // positive integer.
            if (isValid = checkIrrepValue(irrep.getNoOfExState())) {
                break;
            }
        }
        // if all false ask for no excitation
        if (isValid == false) {
            if (JOptionPane.showConfirmDialog(this,
                    TmoleX.getResBString("MESS_NO_EXCITATION_SELECTED"),
                    TmoleX.getResBString("MESS_WARNING"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * check one IrrepValue against "all", and integer values
     *
     * @return true if value is like this
     */
    public static boolean checkIrrepValue(String value) {
        Integer vIrrep;
        // "ALL " is accepted because case and spaces are ignored. "0", negative numbers and
        // non-numbers are rejected.
        if (value.trim().equals("") == false) {
            if ("all".equals(value.toLowerCase().trim())
                    || ((vIrrep = JHelper.getIntegerFromString(value.trim())) != null && vIrrep > 0)) {
                return true;
            }
        }
        return false;
    }

    /*================================ ACTION PERFORMED==========================================*/
    @Override
    public void actionPerformed(ActionEvent ae) {
        // A text field fires its ActionEvent on Enter, so the check runs only then, not on focus
        // loss.
        if (ae.getSource() == tfGradientExStateDensity) {
            checkGradientExStateDensity();
        }
        else if (ae.getSource() == cbIrrepAll && cbIrrepAll.isSelected()) {
            // Checking "All" reloads the defaults from symmetry and drops per-irrep counts. This
            // needs controldata, which is set only by setIrrepItemsFromControlData.
            setDefaultForIrrepExListfromSymmetry();
        }
    } // end actionPerformed
}
