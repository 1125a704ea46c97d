/*
 * Edits a ScalarField that is the last selected field of the active Plotter: internalEvent decides
 * whether the panel is shown, setSelectables loads the field into the controls, and
 * actionPerformed and stateChanged write user edits back into it. Sliders work in range
 * percentages from getRangePercent, and getRange turns them back into field values shown in the
 * spinners. Each SliderModel also listens to the field, so range changes made elsewhere move the
 * sliders. The shared m_field is null while no field is loaded or while setSelectables fills the
 * controls, and both handlers ignore events until it is set.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.concrete.ScalarField;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.event.FieldEvent;
import de.zenrinia.cosmobuild.gui.event.FieldListener;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.plot.Plotter;
import de.zenrinia.cosmobuild.y.YSlider;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class ScalarFieldPropertiesPanel extends PropertiesPanel implements
        ActionListener, ChangeListener
{
    /**
     * The list position is used directly as the display mode (setDisplayMode(getSelectedIndex())
     * and setSelectedIndex(getDisplayMode())), so the item order must follow the ScalarField
     * display mode numbering.
     */
    private CbComboBox m_comboboxDisplayMode = new CbComboBox(new String[] {
            resBCbasics.getString("KEY_SEL_ISOSURFACE"),
            resBCbasics.getString("KEY_SEL_CLOUD"),
            resBCbasics.getString("KEY_SEL_ISOPLOT"),
            resBCbasics.getString("KEY_SEL_ISOSURFACE_+") });

    private CbLabel m_labelScalarField;

    private CbLabel m_labelMax;

    private CbLabel m_labelMin;

    private CbLabel m_labelIsovalue;

    private CbLabel m_labelEquation;

    /**
     * Holds a percentage of the field range, not a field value; stateChanged converts it with
     * m_field.getRange before it reaches the spinner.
     */
    private YSlider m_sliderMax;

    private YSlider m_sliderMin;

    /**
     * Values are in field units and are clamped to -5000..5000 in steps of 0.001.
     */
    private JSpinner m_spinnerMax;

    private JSpinner m_spinnerMin;

    private JSpinner m_spinnerIsovalue;

    private CbTextField m_textfieldEquation;

    private CbButton m_buttonPlane;

    private CbButton m_buttonIsosurface;

    private CbButton m_buttonEquation;

    private CbButton btnWriteField;

    private JSeparator m_separator0;

    private JSeparator m_separator1;

    /**
     * Replaced on every setSelectables call and registered as a FieldListener on the loaded field,
     * so it must be removed from the old field before a new one is made.
     */
    private SliderModel sliderModelMax;

    private SliderModel sliderModelMin;

    /**
     * Picks the grid file used for isoplot-from-file functions; its selected file is also reused
     * when only the isovalue spinner changes.
     */
    private JFileChooser m_filechooserScalarOpen;

    /**
     * Null means nothing is loaded or loading is in progress; actionPerformed and stateChanged
     * return early in that case.
     */
    private ScalarField m_field;

    public ScalarFieldPropertiesPanel()
    {
        super(ScalarField.class);

        m_labelScalarField = new CbLabel(resBCbasics.getString("LAB_SCALAR_FIELD"));
        m_labelScalarField.setForeground(Color.blue);

        m_labelMax = new CbLabel(resBCbasics.getString("LAB_MAX"));
        m_labelMin = new CbLabel(resBCbasics.getString("LAB_MIN"));
        m_labelIsovalue = new CbLabel(resBCbasics.getString("LAB_ISOVALUE"));
        m_labelEquation = new CbLabel(resBCbasics
                .getString("LAB_MANIFOLD_EQUATION"));

        m_sliderMax = new YSlider();
        m_sliderMin = new YSlider();

        // Float values in the models make getValue return Float, which the handlers read through
        // Number.floatValue.
        m_spinnerMax = new JSpinner(new SpinnerNumberModel(new Float(0.0), new Float(
                -5000.0), new Float(5000.0), new Float(0.001)));
        m_spinnerMin = new JSpinner(new SpinnerNumberModel(new Float(0.0), new Float(
                -5000.0), new Float(5000.0), new Float(0.001)));
        m_spinnerIsovalue = new JSpinner(new SpinnerNumberModel(new Float(0.0),
                new Float(-5000.0), new Float(5000.0), new Float(0.001)));

        m_textfieldEquation = new CbTextField();

        m_buttonPlane = new CbButton(resBCbasics.getString("BTN_ON_PLANE"));
        m_buttonIsosurface = new CbButton(resBCbasics.getString("BTN_ON_ISOSURFACE"));
        m_buttonEquation = new CbButton(resBCbasics.getString("BTN_OK"));
        btnWriteField = new CbButton("Write Field to field.sxyz file");

        m_separator0 = new JSeparator();
        m_separator1 = new JSeparator();

        m_filechooserScalarOpen = new JFileChooser();

        CbLabel m_labelDisplay = new CbLabel(resBCbasics.getString("LAB_DISPLAY"));

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // The panel is the single listener for every control, so both handlers tell controls apart
        // by comparing the event source.
        m_comboboxDisplayMode.addActionListener(this);

        m_sliderMax.addChangeListener(this);
        m_sliderMin.addChangeListener(this);

        m_spinnerMax.addChangeListener(this);
        m_spinnerMin.addChangeListener(this);
        m_spinnerIsovalue.addChangeListener(this);

        m_textfieldEquation.addActionListener(this);
        m_textfieldEquation.setToolTipText(resBCbasics.getString("TT_EQUATION"));

        m_buttonPlane.addActionListener(this);
        m_buttonIsosurface.addActionListener(this);
        m_buttonEquation.addActionListener(this);
        btnWriteField.addActionListener(this);

        // Directories are accepted so the user can browse into them; files pass when their
        // lower-cased name ends with one of the two extensions from the resource bundle.
        m_filechooserScalarOpen.setFileFilter(new FileFilter()
        {
            public boolean accept(File file)
            {
                if (file.isDirectory())
                    return true;
                else if (file.getName().toLowerCase().endsWith(
                        resBCbasics.getString("EXT_PLT"))
                        || file.getName().toLowerCase().endsWith(
                                resBCbasics.getString("EXT_PLV"))) return true;

                return false;
            }

            public String getDescription()
            {
                return resBCbasics.getString("EXT_PLT_DESC");
            }
        });

        setLayout(layout);

        // One GridBagConstraints object is changed and reused for every component; setConstraints
        // stores a copy, so later changes do not alter components already added.
        c.ipadx = 5;
        c.ipady = 1;
        c.insets = new Insets(3, 2, 3, 2);
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        // Row 2 stays empty, and GridBagLayout gives empty rows no height.
        c.gridy = 1;
        c.gridwidth = 2;
        layout.setConstraints(m_labelScalarField, c);
        add(m_labelScalarField);

        // Rows below use two columns: a label in column 0 and its control in column 1.
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 3;
        layout.setConstraints(m_labelDisplay, c);
        add(m_labelDisplay);
        c.gridx = 1;
        layout.setConstraints(m_comboboxDisplayMode, c);
        add(m_comboboxDisplayMode);

        c.gridx = 0;
        c.gridy = 4;
        layout.setConstraints(m_labelMax, c);
        add(m_labelMax);
        c.gridx = 1;
        layout.setConstraints(m_spinnerMax, c);
        add(m_spinnerMax);
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        // Sliders span both columns and stretch horizontally; fill is reset to NONE before the
        // next label row.
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(m_sliderMax, c);
        add(m_sliderMax);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1;
        layout.setConstraints(m_labelMin, c);
        add(m_labelMin);
        c.gridx = 1;
        layout.setConstraints(m_spinnerMin, c);
        add(m_spinnerMin);
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(m_sliderMin, c);
        add(m_sliderMin);

        c.gridy = 8;
        layout.setConstraints(m_separator0, c);
        add(m_separator0);

        c.gridy = 9;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        // Lower weight from here on; the OK button is anchored EAST so it sits at the right edge
        // of column 1.
        c.weightx = 0.5;
        layout.setConstraints(m_labelEquation, c);
        add(m_labelEquation);
        c.gridx = 1;
        c.anchor = GridBagConstraints.EAST;
        layout.setConstraints(m_buttonEquation, c);
        add(m_buttonEquation);

        c.gridx = 0;
        c.gridy = 10;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // The anchor stays WEST for all following rows, including the plane, isosurface and
        // isovalue controls.
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(m_textfieldEquation, c);
        add(m_textfieldEquation);

        c.gridy = 11;
        layout.setConstraints(m_separator1, c);
        add(m_separator1);

        c.gridx = 0;
        c.gridy = 12;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        layout.setConstraints(m_buttonPlane, c);
        add(m_buttonPlane);

        c.gridy = 13;
        c.gridwidth = 2;
        layout.setConstraints(m_buttonIsosurface, c);
        add(m_buttonIsosurface);

        c.gridx = 0;
        c.gridy = 14;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.5;
        layout.setConstraints(m_labelIsovalue, c);
        add(m_labelIsovalue);
        c.gridx = 1;
        layout.setConstraints(m_spinnerIsovalue, c);
        add(m_spinnerIsovalue);

        c.gridx = 0;
        c.gridy = 15;
        c.gridwidth = 2;
        layout.setConstraints(btnWriteField, c);
        add(btnWriteField);

        c.gridx = 0;
        // A last row with weighty 1 takes all spare vertical space, keeping the controls packed at
        // the top when the panel is taller than needed.
        c.gridy = 16;
        c.weighty = 1;
        add(Box.createVerticalGlue(), c);
    }

    /**
     * @see de.zenrinia.cosmobuild.gui.properties.PropertiesPanel#internalEvent(Object,
     *      int)
     */
    public void internalEvent(Object source, int iType)
    {
        // The else belongs to the inner if, so other event types leave the panel unchanged; for
        // the two handled types the panel is hidden whenever the active panel is not a Plotter or
        // its last selected field is not a ScalarField.
        if (iType == InternalEventDispatcher.EVENT_SELECTION_CHANGED || iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED) if (WorkingPane
                .getWorkingPane().getActivePanel() instanceof Plotter
                && ((Plotter) WorkingPane.getWorkingPane().getActivePanel()).getLastSelectedField() instanceof ScalarField)
        {
            // setSelectables reads only the first element, so a one-element array is enough.
            setSelectables(new Selectable[] { ((Plotter) WorkingPane
                    .getWorkingPane().getActivePanel()).getLastSelectedField() });
            setVisible(true);
        }
        else
            setVisible(false);
    }

    /**
     * @see de.zenrinia.cosmobuild.gui.properties.PropertiesPanel#setSelectables(Selectable[])
     */
    public void setSelectables(Selectable[] selectables)
    {
        // Clearing the field first makes actionPerformed and stateChanged return early while the
        // controls below are loaded from the field. The setSelectedIndex, setModel and spinner
        // setValue calls all fire events, and without this they would write the old slider or
        // spinner values back into the field. m_field is only assigned again at the end. The slider
        // models of the field shown so far stop listening to it, as new ones are made below.
        if (m_field != null)
        {
            m_field.removeFieldListener(sliderModelMax);
            m_field.removeFieldListener(sliderModelMin);
        }
        m_field = null;

        m_comboboxDisplayMode.setSelectedIndex(((ScalarField) selectables[0])
                .getDisplayMode());

        // The max slider runs from 0 up to the percentage of the field maximum, and its value is
        // the percentage of the current range maximum.
        sliderModelMax = new SliderModel(true);
        sliderModelMax.setMaximum(((ScalarField) selectables[0])
                .getRangePercent(((ScalarField) selectables[0]).getFieldMax()));

        // Only in DM_ISOSURFACE_DOUBLE does the max slider's lower bound move up to the percentage
        // of the field minimum; every other mode starts it at 0.
        int i = (((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE_DOUBLE) ? 0
                : ((ScalarField) selectables[0]).getRangePercent(((ScalarField) selectables[0])
                        .getFieldMin());
        sliderModelMax.setMinimum(i);

        sliderModelMax.setValue(((ScalarField) selectables[0])
                .getRangePercent(((ScalarField) selectables[0]).getRangeMax()));

        ((ScalarField) selectables[0]).addFieldListener(sliderModelMax);
        // The model is registered on the field before it is installed, so later RANGEMAX events
        // from the field move this slider.
        m_sliderMax.setModel(sliderModelMax);

        sliderModelMin = new SliderModel(false);
        // Outside the two isosurface modes the min slider gets bounds from field min to field max
        // and is attached to the field; in those two modes setModel is not called, so m_sliderMin
        // keeps its previous model and is disabled below.
        if (((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE
                && ((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE_DOUBLE)
        {
            sliderModelMin
                    .setMaximum(((ScalarField) selectables[0])
                            .getRangePercent(((ScalarField) selectables[0])
                                    .getFieldMax()));
            sliderModelMin
                    .setMinimum(((ScalarField) selectables[0])
                            .getRangePercent(((ScalarField) selectables[0])
                                    .getFieldMin()));
            sliderModelMin
                    .setValue(((ScalarField) selectables[0])
                            .getRangePercent(((ScalarField) selectables[0])
                                    .getRangeMin()));

            ((ScalarField) selectables[0]).addFieldListener(sliderModelMin);
            m_sliderMin.setModel(sliderModelMin);
        }

        // Spinners receive raw range values, while the sliders above receive percentages of them.
        m_spinnerMax.setValue(((ScalarField) selectables[0])
                .getRangeMax());
        m_spinnerMin.setValue(((ScalarField) selectables[0])
                .getRangeMin());
        m_textfieldEquation.setText(((ScalarField) selectables[0])
                .getIsoplotFunction());

        m_labelScalarField.setText(((ScalarField) selectables[0]).toString());
        // Each label is the resource prefix followed by the field bound and a closing bracket.
        m_labelMax.setText(resBCbasics.getString("LAB_MAX_LT")
                + ((ScalarField) selectables[0]).getFieldMax() + "]");
        m_labelMin.setText(resBCbasics.getString("LAB_MIN_GT")
                + ((ScalarField) selectables[0]).getFieldMin() + "]");

        // The min label, slider and spinner are disabled in exactly the two modes where the min
        // slider model is left unset.
        m_labelMin.setEnabled(((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE
                && ((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE_DOUBLE);
        m_sliderMin.setEnabled(((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE
                && ((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE_DOUBLE);
        m_spinnerMin.setEnabled(((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE
                && ((ScalarField) selectables[0]).getDisplayMode() != ScalarField.DM_ISOSURFACE_DOUBLE);

        // All equation, plane, isosurface, isovalue and write controls are visible only in
        // DM_ISOPLOT mode.
        m_separator0.setVisible(((ScalarField) selectables[0]).getDisplayMode() == ScalarField.DM_ISOPLOT);
        m_buttonPlane.setVisible(((ScalarField) selectables[0]).getDisplayMode() == ScalarField.DM_ISOPLOT);
        m_buttonIsosurface
                .setVisible(((ScalarField) selectables[0]).getDisplayMode() == ScalarField.DM_ISOPLOT);
        btnWriteField.setVisible(((ScalarField) selectables[0])
                .getDisplayMode() == ScalarField.DM_ISOPLOT);
        m_labelIsovalue.setVisible(((ScalarField) selectables[0])
                .getDisplayMode() == ScalarField.DM_ISOPLOT);
        m_spinnerIsovalue
                .setVisible(((ScalarField) selectables[0]).getDisplayMode() == ScalarField.DM_ISOPLOT);

        m_buttonEquation.setVisible(((ScalarField) selectables[0])
                .getDisplayMode() == ScalarField.DM_ISOPLOT);
        m_labelEquation.setVisible(((ScalarField) selectables[0])
                .getDisplayMode() == ScalarField.DM_ISOPLOT);
        m_textfieldEquation.setVisible(((ScalarField) selectables[0])
                .getDisplayMode() == ScalarField.DM_ISOPLOT);

        // Assigned last so events fired while loading are ignored; from here on the handlers edit
        // this field.
        m_field = (ScalarField) selectables[0];
        // getFile must not return null, since new File(null) throws NullPointerException; a null
        // parent makes JFileChooser fall back to its default directory.
        m_filechooserScalarOpen.setCurrentDirectory(new File(m_field.getFile())
                .getParentFile());
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // Ignores events fired while setSelectables loads the controls.
        if (m_field == null) return;

        if (e.getSource() == m_comboboxDisplayMode)
        {
            // After the mode changes, setSelectables reloads the same field so slider bounds,
            // enabled states and visible controls match the new mode.
            m_field.setDisplayMode(m_comboboxDisplayMode.getSelectedIndex());

            setSelectables(new Selectable[] { m_field });
        }
        else if (e.getSource() == m_buttonPlane && WorkingPane.getWorkingPane().getActivePanel() instanceof Plotter)
        {
            try
            {
                if (((Plotter) WorkingPane.getWorkingPane().getActivePanel())
                        .getPlaneEquation() == null)
                {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    resBCbasics
                                            .getString("MESS_PLEASE_SELECT_THREE_ATOMS_FIRST"));
                }
                else
                {
                    m_field
                            .setIsoplotFunction(((Plotter) WorkingPane
                                    .getWorkingPane().getActivePanel())
                                    .getPlaneEquation());
                    // The text field shows the function as the field returns it, not the plotter's
                    // raw string.
                    m_textfieldEquation.setText(m_field.getIsoplotFunction());
                }
            }
            catch (ParseException x)
            {
                CbLog.getErrorLogger().log(Level.WARNING, x.getMessage(), x);
            }
        }
        else if (e.getSource() == m_buttonIsosurface)
        {
            // Builds "file:" + absolute path + "#" + isovalue; for a file at /data/grid and an
            // isovalue of 0.5 the function is "file:/data/grid#0.5".
            if (m_filechooserScalarOpen.showDialog(this, resBCbasics
                    .getString("DT_OPEN")) == JFileChooser.APPROVE_OPTION)
            {
                try
                {
                    m_field.setIsoplotFunction("file:"
                            + m_filechooserScalarOpen.getSelectedFile()
                                    .getAbsolutePath() + "#"
                            + ((Number) m_spinnerIsovalue.getValue())
                                    .floatValue());
                    m_textfieldEquation.setText(m_field.getIsoplotFunction());
                }
                catch (ParseException x)
                {
                    CbLog.getErrorLogger().log(Level.WARNING, x.getMessage(), x);
                }
            }
        }
        else if (e.getSource() == m_textfieldEquation
                || e.getSource() == m_buttonEquation)
        {
            try
            {
                m_field.setIsoplotFunction(m_textfieldEquation.getText());
            }
            catch (ParseException x)
            {
                // Shows the parser's message when it has one, and otherwise the generic math error
                // text.
                if (x.getMessage() != null)
                    JOptionPane.showMessageDialog(this, x.getMessage(),
                            resBCbasics.getString("DT_MANIFOLD"),
                            JOptionPane.ERROR_MESSAGE);
                else
                    JOptionPane.showMessageDialog(this, resBCbasics
                            .getString("MESS_MATH_ERROR"), resBCbasics
                            .getString("DT_MANIFOLD"),
                            JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (e.getSource() == btnWriteField)
        {
            try
            {
                // An IOException from writing is shown in a dialog; other exceptions propagate to
                // the caller.
                m_field.writePoints();
            }
            catch (IOException ioe)
            {
                JOptionPane.showMessageDialog(m_buttonPlane,
                        "Cannot write file. " + ioe.getMessage());
            }
        }
    }

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
     */
    public void stateChanged(ChangeEvent e)
    {
        // Any exception in the handler is logged as a warning and not passed back to the component
        // that fired the event.
        try
        {
            if (m_field == null) return;

            // The slider percentage is converted to a field value and put in the spinner; when the
            // value changes, that fires this method again for m_spinnerMax, which already calls
            // setRangeMax before the branches below run.
            if (e.getSource() == m_sliderMax)
            {
                m_spinnerMax.setValue(m_field.getRange(m_sliderMax
                        .getValue()));

                // When the drag ends, preview is switched off and the final maximum is set; during
                // a drag only the two isosurface modes get updates, with preview on.
                if (!m_sliderMax.getValueIsAdjusting())
                {
                    m_field.setPreviewIso(false);
                    m_field.setRangeMax(((Number) m_spinnerMax.getValue())
                            .floatValue());
                }
                else if (m_field.getDisplayMode() == ScalarField.DM_ISOSURFACE
                        || m_field.getDisplayMode() == ScalarField.DM_ISOSURFACE_DOUBLE)
                {
                    m_field.setPreviewIso(true);
                    m_field.setRangeMax(((Number) m_spinnerMax.getValue())
                            .floatValue());
                }
            }
            else if (e.getSource() == m_sliderMin)
            {
                // Same conversion as the max slider; the min value is set on the field again only
                // once the drag ends.
                m_spinnerMin.setValue(m_field.getRange(m_sliderMin
                        .getValue()));

                if (!m_sliderMin.getValueIsAdjusting()) m_field
                        .setRangeMin(((Number) m_spinnerMin.getValue())
                                .floatValue());
            }
            else if (e.getSource() == m_spinnerMax)
            {
                m_field.setRangeMax(((Number) m_spinnerMax.getValue())
                        .floatValue());
            }
            else if (e.getSource() == m_spinnerMin)
            {
                m_field.setRangeMin(((Number) m_spinnerMin.getValue())
                        .floatValue());
            }
            else if (e.getSource() == m_spinnerIsovalue)
            {
                try
                {
                    // With no file chosen yet, the path is recovered from the text field or,
                    // failing that, from the field's own function: the first five characters
                    // ("file:") and everything from "#" on are dropped, so "file:/data/grid#0.5"
                    // gives "/data/grid".
                    if (m_filechooserScalarOpen.getSelectedFile() == null)
                    {
                        String file = "";
                        if (m_textfieldEquation.getText() != null
                                && m_textfieldEquation.getText().length() > 0)
                        {
                            file = m_textfieldEquation.getText();
                            if (file.indexOf("file:") != -1) file = file
                                    .substring(5);
                            if (file.indexOf("#") != -1) file = file.substring(
                                    0, file.indexOf("#"));
                            m_filechooserScalarOpen.setSelectedFile(new File(
                                    file));
                        }
                        else if (m_field.getIsoplotFunction() != null
                                && m_field.getIsoplotFunction().length() > 0)
                        {
                            file = m_field.getIsoplotFunction();
                            if (file.indexOf("file:") != -1) file = file
                                    .substring(5);
                            if (file.indexOf("#") != -1) file = file.substring(
                                    0, file.indexOf("#"));
                            m_filechooserScalarOpen.setSelectedFile(new File(
                                    file));
                        }
                        else
                            JOptionPane
                                    .showMessageDialog(
                                            this,
                                            resBCbasics
                                                    .getString("MESS_PLEASE_CHOOSE_AN_EQUATION_FILE"));
                    }

                    // Rebuilds the function from the chosen file and the new isovalue; with the
                    // spinner at 1.25 the example above becomes "file:/data/grid#1.25".
                    m_field.setIsoplotFunction("file:"
                            + m_filechooserScalarOpen.getSelectedFile()
                                    .getAbsolutePath() + "#"
                            + ((Number) m_spinnerIsovalue.getValue())
                                    .floatValue());
                    m_textfieldEquation.setText(m_field.getIsoplotFunction());
                }
                catch (Exception x)
                {
                    CbLog.getErrorLogger().log(Level.WARNING, x.getMessage(), x);
                }
            }
        }
        catch (Exception ee)
        {
            CbLog.getErrorLogger().log(Level.WARNING, ee.getMessage(), ee);
        }
    }

    /**
     * A slider range model that is also a field listener; fieldChanged reads m_field and the
     * panel's sliders instead of its own bounds.
     */
    class SliderModel extends DefaultBoundedRangeModel implements FieldListener
    {

        private final boolean isMax;

        public SliderModel(boolean isMax)
        {
            this.isMax = isMax;
        }

        public void fieldChanged(FieldEvent fe)
        {
            // A RANGEMAX event sets the max slider to the percentage of the new range maximum, and
            // RANGEMIN does the same for the min slider; setModelChanged(true) is set before and
            // cleared after each setValue.
            if (fe.getType() == FieldEvent.RANGEMAX)
            {
                m_sliderMax.setModelChanged(true);
                m_sliderMax.setValue(m_field.getRangePercent(m_field
                        .getRangeMax()));
                m_sliderMax.setModelChanged(false);
            }
            else if (fe.getType() == FieldEvent.RANGEMIN)
            {
                m_sliderMin.setModelChanged(true);
                m_sliderMin.setValue(m_field.getRangePercent(m_field
                        .getRangeMin()));
                m_sliderMin.setModelChanged(false);
            }

            // DefaultBoundedRangeModel has no repaint, so this repaints the enclosing panel after
            // any field event, including types not handled above.
            repaint();
        }
    }
}
