/*
 * Builds the Swing tab where the user edits SCF convergence, DIIS damping, DFT grid and a periodic
 * metric option, and keeps its widgets in step with the shared controldata of the current project.
 * draw() copies values from controldata into the widgets. The shared focus listener writes an
 * edited field back when focus leaves it, then calls scfSettingsChanged(). actionPerformed moves
 * focus to the next field on Enter and adds or removes the riper pqmatdiag suboption from the
 * checkbox. controlChanged redraws at once while the tab is showing and otherwise sets
 * eventPending; a DFT_SETTINGS_CHANGED event also makes the next draw() work out radsize from
 * gridsize again.
 */
package de.zenrinia.tmolex.menus.General;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * The panel is the action listener for its text fields and its checkbox. The tab is named by
 * GuiParameter.TAB_SCF_CONVERGENCE.
 */
public class TmolexPanelGenSCF extends TmolexPanel implements ActionListener {

    private static final long serialVersionUID = 1121L;
    private CbPanel scfconvPanel;
    private CbTextField scfconvTextField = new CbTextField("", 3);
    private CbTextField denconvTextField = new CbTextField("", 5);
    private CbTextField scfiterlimitTextField = new CbTextField("", 5);
    private CbPanel scfdampPanel;
    private CbTextField scfdampstartTextField = new CbTextField("", 7);
    private CbTextField scfdampminTextField = new CbTextField("", 7);
    private CbTextField scfdampstepTextField = new CbTextField("", 7);
    private CbPanel dftGridPanel;
    private CbTextField tfGridSize = new CbTextField("", 7);
    private CbTextField tfRadSize = new CbTextField("", 7);
    private CbTextField tfDiffuse = new CbTextField("", 7);
    private CbPanel cpExpertPanel;
    private ContinuePanel cpContinue;
    /**
     * One listener instance serves every editable text field. The gridsize field is disabled and
     * is not registered with it.
     */
    FocusListener focusListener = new TfFocusListener();
    /**
     * Set only by controlChanged on a DFT_SETTINGS_CHANGED event and cleared at the end of every
     * draw(), so one event forces exactly one recomputation of radsize.
     */
    private boolean dftSettingChanged = false;
    private CbPanel pPeriodic = new CbPanel(new GridBagLayout());
    private CbCheckBox cbActivateFullDiagonalMetric = new CbCheckBox(resBTmoleX.getString("RB_PERIODIC_FULL_DIALGONAL_METRIC"));
    
    /**
     * Maps a trimmed dft gridsize value to the radsize that draw() fills in. For example, gridsize
     * "5" gives radsize "8" and "m4" gives "4". Any gridsize missing from the map leads draw() to
     * leave radsize empty.
     */
    private static HashMap<String, String> radsizeMap = new HashMap<>();

    static {
        radsizeMap.put("1", "1");
        radsizeMap.put("2", "2");
        radsizeMap.put("3", "3");
        radsizeMap.put("4", "6");
        radsizeMap.put("5", "8");
        radsizeMap.put("6", "10");
        radsizeMap.put("m3", "3");
        radsizeMap.put("m4", "4");
        radsizeMap.put("m5", "5");
    }

    /**
     * Any exception thrown by init() is logged as a warning and swallowed, so the constructor
     * still returns a panel that may be only partly built.
     */
    public TmolexPanelGenSCF(ProjectList projectlist) {

        super(projectlist);
        setName(GuiParameter.TAB_SCF_CONVERGENCE);
        try {
            init();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * The sub-panels must be built before they are added to cpExpertPanel. Because gbc is reused,
     * each setting stays in effect for every component added after it. draw() fills the fields
     * from controldata before the hint label and the continue panel are added.
     */
    private void init() throws Exception {


        setLayout(new GridBagLayout());
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        initSCFPanel();
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        add(scfconvPanel, gbc);
        initDampPanel();

        initPeriodicPanel();
        initDFTGridPanel();
        cpExpertPanel = new CbPanel(new GridBagLayout());
        cpExpertPanel.add(new CbLabel(resBTmoleX.getString("LAB_ADVANCED_SETTINGS"), SwingConstants.RIGHT), gbc);
        cpExpertPanel.add(scfdampPanel, gbc);
        cpExpertPanel.add(pPeriodic, gbc);
        cpExpertPanel.add(dftGridPanel, gbc);

        // The larger top inset sets the advanced block apart. It stays on gbc, so the glue, the
        // hint label and the continue panel get the same inset.
        gbc.insets = new Insets(20, 2, 2, 2);
        add(cpExpertPanel, gbc);
        gbc.setGBCweightxyf(0.1, 0.5, GridBagConstraints.BOTH);
        add(Box.createGlue(), gbc);
        draw();

        add(new CbLabel(resBTmoleX.getString("LAB_DEFAULT_VALUES_CAN_BE_SET_BY_ENTERING_DEF"), 17), gbc);
        cpContinue = new ContinuePanel(projectList, 5);
        gbc.setGBCweightxyf(0.1, 0.0, GridBagConstraints.HORIZONTAL);
        add(cpContinue, gbc);
    }

    /**
     * Lays out the energy convergence, density convergence and iteration limit rows. Each text
     * field gets this panel as action listener, which moves focus on Enter, and the shared focus
     * listener, which stores its value.
     */
    private void initSCFPanel() {
        scfconvPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_SCF_CONVERGENCE_PARAMETERS"));
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        scfconvPanel.add(new CbLabel(resBTmoleX.getString("LAB_ENERGY_CONVERGENCE")), gbc);
        scfconvPanel.add(new CbLabel(resBTmoleX.getString("DEF_VALUE_10")), gbc);
        gbc.insets = new Insets(2, 2, 10, 0);
        scfconvPanel.add(new CbLabel("-"), gbc);
        scfconvTextField.setToolTipText(resBTmoleX.getString("TT_SCF_CONVERGENCE_THRESHOLD"));
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.setNewRow(0.1, 1);
        scfconvPanel.add(scfconvTextField, gbc);
        scfconvTextField.addActionListener(this);
        scfconvTextField.addFocusListener(focusListener);
        scfconvPanel.add(new CbLabel(resBTmoleX.getString("UNIT_HARTREE"), 17), gbc);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        scfconvPanel.add(Box.createGlue(), gbc);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.setNewRow(0.0, 1);
        scfconvPanel.add(new CbLabel(resBTmoleX.getString("LAB_DENSITY_CONVERGENCE")), gbc);
        denconvTextField.setToolTipText(resBTmoleX.getString("TT_DENSITY_CONVERGENCE_THRESHOLD"));
        gbc.setNewRow(0.1, 3);
        scfconvPanel.add(denconvTextField, gbc);
        denconvTextField.addActionListener(this);
        denconvTextField.addFocusListener(focusListener);
        gbc.setNewRow(0.0, 1);
        scfconvPanel.add(new CbLabel(resBTmoleX.getString("LAB_DENSITY_CONVERGENCE_EXAMPLE_1.0D_8"), 17), gbc);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        scfconvPanel.add(Box.createGlue(), gbc);
        gbc.setNewRow(0.0, 1);
        scfconvPanel.add(new CbLabel(resBTmoleX.getString("LAB_MAX_NUMBER_OF_SCF_ITERATIONS")), gbc);
        scfiterlimitTextField.setToolTipText(resBTmoleX.getString("TT_MAXIMUM_NUMBER_OF_SCF_ITERATIONS"));
        gbc.setNewRow(0.1, 3);
        scfconvPanel.add(scfiterlimitTextField, gbc);
        scfiterlimitTextField.addActionListener(this);
        scfiterlimitTextField.addFocusListener(focusListener);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        scfconvPanel.add(Box.createGlue(), gbc);
    }

    /**
     * The panel holds only the full diagonal metric checkbox. Whether the panel is visible is
     * decided in draw() on every redraw.
     */
    private void initPeriodicPanel() {
        pPeriodic.setBorderWithTitle(resBTmoleX.getString("PT_PERIODIC_BOUNDARY_CONDITION"));
        cbActivateFullDiagonalMetric.addActionListener(this);
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.setNewRow(1, GridBagConstraints.NONE);
        pPeriodic.add(cbActivateFullDiagonalMetric, gbc);
    }

    @Override
    public void controlChanged(ControlEvent ce) {
        // DFT_SETTINGS_CHANGED events mark the DFT settings as changed, so the next draw()
        // derives radsize again from gridsize instead of keeping the stored value.
        super.controlChanged(ce);
        if (ce.getType() == ControlEvent.DFT_SETTINGS_CHANGED) {
            dftSettingChanged = true;
        }
        if (isShowing()) {
            draw();
        } else {
            eventPending = true;
        }
    }

    /**
     * The start, min and step fields are written back into the scfdamp suboptions with the same
     * names. On Enter, focus moves from start to min and from min to step.
     */
    private void initDampPanel() {
        scfdampPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_DIIS_DAMPING"));
        scfdampPanel.setToolTipText(resBTmoleX.getString("TT_DIIS_DAMPING_PARAMETERS"));
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        scfdampPanel.add(new CbLabel(resBTmoleX.getString("LAB_START")), gbc);
        gbc.weightx = 0.1;
        scfdampPanel.add(scfdampstartTextField, gbc);
        scfdampstartTextField.addActionListener(this);
        scfdampstartTextField.addFocusListener(focusListener);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        scfdampPanel.add(Box.createGlue(), gbc);
        gbc.setNewRow(0.0, 1);
        scfdampPanel.add(new CbLabel(resBTmoleX.getString("LAB_MIN_LAST")), gbc);
        gbc.weightx = 0.1;
        scfdampPanel.add(scfdampminTextField, gbc);
        scfdampminTextField.addActionListener(this);
        scfdampminTextField.addFocusListener(focusListener);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        scfdampPanel.add(Box.createGlue(), gbc);
        gbc.setNewRow(0.0, 1);
        scfdampPanel.add(new CbLabel(resBTmoleX.getString("LAB_STEP")), gbc);
        gbc.weightx = 0.1;
        scfdampPanel.add(scfdampstepTextField, gbc);
        scfdampstepTextField.addActionListener(this);
        scfdampstepTextField.addFocusListener(focusListener);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        scfdampPanel.add(Box.createGlue(), gbc);
    }

    /**
     * The gridsize field is disabled, so it only displays the dft gridsize. Radsize and diffuse
     * can be edited and are range-checked in focusLost.
     */
    private void initDFTGridPanel() {
        dftGridPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_DFT_GRID"));
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        dftGridPanel.add(new CbLabel(resBTmoleX.getString("LAB_GRIDSIZE")), gbc);
        gbc.weightx = 0.1;
        dftGridPanel.add(tfGridSize, gbc);
        tfGridSize.setEnabled(false);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        dftGridPanel.add(Box.createGlue(), gbc);

        gbc.setNewRow(0.0, 1);
        dftGridPanel.add(new CbLabel(resBTmoleX.getString("LAB_RADSIZE")), gbc);
        gbc.weightx = 0.1;
        dftGridPanel.add(tfRadSize, gbc);
        tfRadSize.addActionListener(this);
        tfRadSize.addFocusListener(focusListener);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        dftGridPanel.add(Box.createGlue(), gbc);

        gbc.setNewRow(0.0, 1);
        dftGridPanel.add(new CbLabel(resBTmoleX.getString("LAB_DIFFUSE")), gbc);
        gbc.weightx = 0.1;
        dftGridPanel.add(tfDiffuse, gbc);
        tfDiffuse.addActionListener(this);
        tfDiffuse.addFocusListener(focusListener);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        dftGridPanel.add(Box.createGlue(), gbc);
    }

    /**
     * Dereferences scfconv, denconv, scfiterlimit, scfdamp with start, min and step, and dft with
     * gridsize and functional without null checks, so controldata must already hold them. Radsize
     * and diffuse are checked for null.
     */
    @Override
    public void draw() {
        super.draw();
        scfconvTextField.setText(controldata.getControlField("scfconv").getContent());
        denconvTextField.setText(controldata.getControlField("denconv").getContent());
        scfiterlimitTextField.setText(controldata.getControlField("scfiterlimit").getContent());
        ControlField field = controldata.getControlField("scfdamp");
        scfdampstartTextField.setText(field.getSubOption("start").getContent());
        scfdampminTextField.setText(field.getSubOption("min").getContent());
        scfdampstepTextField.setText(field.getSubOption("step").getContent());

        tfGridSize.setText(controldata.getControlField("dft").getSubOption("gridsize").getContent().trim());

        // Radsize is worked out again when the DFT settings changed or when no non-blank radsize
        // is stored. In every other case the stored value is shown unchanged.
        if (dftSettingChanged || (controldata.getControlField("dft").getSubOption("radsize") == null || controldata.getControlField("dft").getSubOption("radsize").getContent().trim().length() <= 0)) {
            if (controldata.getControlField("dft").getSubOption("gridsize").getContent().trim().length() > 0) {
                // With functional "scan" (case ignored), radsize is fixed at 50 whatever the
                // gridsize. The suboption is created if missing, otherwise its content is
                // overwritten.
                if (controldata.getControlField("dft").getSubOption("functional").getContent().trim().equalsIgnoreCase("scan")) {
                    tfRadSize.setText("50");
                    if (controldata.getControlField("dft").getSubOption("radsize") == null) {
                        controldata.getControlField("dft").setSubOption("radsize", tfRadSize.getText());
                    } else {
                        controldata.getControlField("dft").getSubOption("radsize").setContent(tfRadSize.getText());
                    }
                } else if (controldata.getControlField("dft").getSubOption("radsize")  != null && radsizeMap.get(controldata.getControlField("dft").getSubOption("gridsize").getContent().trim()) != null) {
                    tfRadSize.setText(radsizeMap.get(controldata.getControlField("dft").getSubOption("gridsize").getContent().trim()));
                    controldata.getControlField("dft").getSubOption("radsize").setContent(tfRadSize.getText());
                } else {
                    // Clearing empties the field and blanks an existing radsize suboption without
                    // deleting it.
                    tfRadSize.setText("");
                    if (controldata.getControlField("dft").getSubOption("radsize") != null) {
                        controldata.getControlField("dft").getSubOption("radsize").setContent("");
                    }
                }
            } else {
                // An empty gridsize clears radsize the same way.
                tfRadSize.setText("");
                if (controldata.getControlField("dft").getSubOption("radsize") != null) {
                    controldata.getControlField("dft").getSubOption("radsize").setContent("");
                }
            }
        } else {
            tfRadSize.setText(controldata.getControlField("dft").getSubOption("radsize").getContent().trim());
        }

        // A missing or blank diffuse suboption shows an empty field. Any other value is shown
        // trimmed.
        if (controldata.getControlField("dft").getSubOption("diffuse") == null || controldata.getControlField("dft").getSubOption("diffuse").getContent().trim().length() <= 0) {
            tfDiffuse.setText("");

        } else {
            tfDiffuse.setText(controldata.getControlField("dft").getSubOption("diffuse").getContent().trim());
        }

        // The periodic box is shown only for job type level DFT_PERIODIC with the periodic field
        // active. The checkbox starts unchecked on every draw and is then set from riper.
        if (projectList.getActJob().getJobType().getLevel() == JobType.DFT_PERIODIC
                && controldata.getControlField("periodic").isActive()) {
            pPeriodic.setVisible(true);
            // The checkbox is cleared before riper is read, so a tick left from an earlier draw
            // does not carry over. It is ticked only when riper is active and pqmatdiag is exactly
            // "on" after trimming.
            cbActivateFullDiagonalMetric.setSelected(false);
            if (controldata.getControlField("riper").isActive() && controldata.getControlField("riper").getSubOption("pqmatdiag") != null && controldata.getControlField("riper").getSubOption("pqmatdiag").getContent().trim().equals("on")) {
                cbActivateFullDiagonalMetric.setSelected(true);
            }
        } else {
            // Outside periodic DFT the pqmatdiag suboption is removed from riper, so it does not
            // stay in the control data while the checkbox is hidden.
            pPeriodic.setVisible(false);
            cbActivateFullDiagonalMetric.setSelected(false);
            controldata.getControlField("riper").deleteSubOption("pqmatdiag");
        }

        // Cleared here so that later draws keep a stored radsize until the next
        // DFT_SETTINGS_CHANGED event.
        dftSettingChanged = false;
        validate();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == scfconvTextField) {
            denconvTextField.requestFocus();
        } else if (e.getSource() == denconvTextField) {
            scfiterlimitTextField.requestFocus();
        } else if (e.getSource() == scfiterlimitTextField) {
            scfdampstartTextField.requestFocus();
        } else if (e.getSource() == scfdampstartTextField) {
            scfdampminTextField.requestFocus();
        } else if (e.getSource() == scfdampminTextField) {
            scfdampstepTextField.requestFocus();
        } else if (e.getSource() == cbActivateFullDiagonalMetric) {
            if (cbActivateFullDiagonalMetric.isSelected()) {
                // Ticking the checkbox activates riper and sets its pqmatdiag suboption to "on".
                controldata.getControlField("riper").setActive(true);
                controldata.getControlField("riper").setSubOption("pqmatdiag", "on", "on");
            } else {
                // Unticking removes pqmatdiag. Riper is deactivated only when it then has no
                // suboptions and empty content, so other riper settings keep it active.
                controldata.getControlField("riper").deleteSubOption("pqmatdiag");
                if (!controldata.getControlField("riper").hasSuboptions() && controldata.getControlField("riper").getContent().isEmpty()) {
                    controldata.getControlField("riper").setActive(false);
                }
            }
        } else if (e.getSource() == tfRadSize) {
            tfDiffuse.requestFocus();
        }
    }

    /**
     * An inner class that works on the enclosing panel's controldata. Only focusLost does any
     * work.
     */
    class TfFocusListener implements FocusListener {

        @Override
        public void focusGained(FocusEvent fe) {
        }

        @Override
        public void focusLost(FocusEvent fe) {
            int radsize;
            int diffuse;

            // The plain fields store their text and then read it back, so each field shows
            // whatever content the control field kept after setContent.
            if (fe.getSource() == scfconvTextField) {
                controldata.getControlField("scfconv").setContent(scfconvTextField.getText());
                scfconvTextField.setText(controldata.getControlField("scfconv").getContent());
            } else if (fe.getSource() == scfdampstartTextField) {
                controldata.getControlField("scfdamp").getSubOption("start").setContent(scfdampstartTextField.getText());
                scfdampstartTextField.setText(controldata.getControlField("scfdamp").getSubOption("start").getContent());
            } else if (fe.getSource() == scfdampminTextField) {
                controldata.getControlField("scfdamp").getSubOption("min").setContent(scfdampminTextField.getText());
                scfdampminTextField.setText(controldata.getControlField("scfdamp").getSubOption("min").getContent());
            } else if (fe.getSource() == scfdampstepTextField) {
                controldata.getControlField("scfdamp").getSubOption("step").setContent(scfdampstepTextField.getText());
                scfdampstepTextField.setText(controldata.getControlField("scfdamp").getSubOption("step").getContent());
            } else if (fe.getSource() == denconvTextField) {
                String denconv;
                denconv = denconvTextField.getText();
                controldata.getControlField("denconv").setContent(denconv);
                // Only the exact text "def" deactivates denconv, with case and spaces both
                // counted. The text is still stored as content first.
                if (denconv.equals("def")) {
                    controldata.getControlField("denconv").setActive(false);
                }
                denconvTextField.setText(controldata.getControlField("denconv").getContent());
            } else if (fe.getSource() == scfiterlimitTextField) {
                controldata.getControlField("scfiterlimit").setContent(scfiterlimitTextField.getText());
                scfiterlimitTextField.setText(controldata.getControlField("scfiterlimit").getContent());
            } else if (fe.getSource() == tfRadSize) {
                // Radsize must be an integer from 0 to 999 after trimming. For example, " 12 "
                // stores "12", while "1000" or "abc" shows a message and deletes the suboption. A
                // blank field also deletes it. The text field itself is not rewritten here.
                if (tfRadSize.getText().trim().length() > 0) {
                    try {
                        radsize = Integer.parseInt(tfRadSize.getText().trim());
                        if (radsize < 0 || radsize > 999) {
                            throw new NumberFormatException();
                        }
                        if (controldata.getControlField("dft").getSubOption("radsize") == null) {
                            controldata.getControlField("dft").setSubOption("radsize", String.valueOf(radsize));
                        } else {
                            controldata.getControlField("dft").getSubOption("radsize").setContent(String.valueOf(radsize));
                        }
                    } catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog(getTopLevelAncestor(), resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_RADSIZE"));
                        controldata.getControlField("dft").deleteSubOption("radsize");
                    }
                } else {
                    controldata.getControlField("dft").deleteSubOption("radsize");
                }
            } else if (fe.getSource() == tfDiffuse) {
                // Diffuse follows the same pattern as radsize with a range of 0 to 10. For
                // example, "3" stores "3", while "11" shows the diffuse message and deletes the
                // suboption.
                if (tfDiffuse.getText().trim().length() > 0) {
                    try {
                        diffuse = Integer.parseInt(tfDiffuse.getText().trim());
                        if (diffuse < 0 || diffuse > 10) {
                            throw new NumberFormatException();
                        }
                        if (controldata.getControlField("dft").getSubOption("diffuse") == null) {
                            controldata.getControlField("dft").setSubOption("diffuse", String.valueOf(diffuse));
                        } else {
                            controldata.getControlField("dft").getSubOption("diffuse").setContent(String.valueOf(diffuse));
                        }
                    } catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog(getTopLevelAncestor(), resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_DIFFUSE"));
                        controldata.getControlField("dft").deleteSubOption("diffuse");
                    }
                } else {
                    controldata.getControlField("dft").deleteSubOption("diffuse");
                }
            } else if (fe.getSource() == scfiterlimitTextField) {
                controldata.getControlField("scfiterlimit").setContent(scfiterlimitTextField.getText());
                scfiterlimitTextField.setText(controldata.getControlField("scfiterlimit").getContent());
            }
            // Runs after every branch, so each focus loss on a registered field notifies
            // controldata even when the value did not change.
            controldata.scfSettingsChanged();
        }
    }
}
