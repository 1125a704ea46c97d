/*
 * Shows and edits the properties of a single vibration. setSelectables copies the first
 * selectable's amplitude, arrow scale, frame count, arrow visibility and bond setting into the
 * controls, rebuilds the mode table, and hands the molecule to the atom and bond sub-panels. The
 * panel listens to its own controls, and stateChanged and valueChanged write edits back only once
 * m_vibration is set, which setSelectables does last. Selecting table rows marks the matching
 * modes active and redraws their arrows. The play and stop buttons forward commands to the active
 * working panel.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.concrete.Vibration;
import de.zenrinia.cosmobuild.gui.AnimationToolbar;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is the listener for all its own controls, and each handler tells its sources apart by
 * comparing the event source against the fields below.
 */
public class VibrationPropertiesPanel extends PropertiesPanel implements ChangeListener, ListSelectionListener, ActionListener {


    private JSpinner spinAmplitude;
    private JTable tVibration;
    private VibrationTableModel tVibrationModel;
    private ArrayList<ArrayList<String>> vibrationList;

    private CbCheckBox cbVisibilityArrows;
    private JSpinner spinnerFactor;
    private JSpinner spinnerFrames;
    /**
     * Vibration currently shown; it is null until setSelectables finishes, and stateChanged and
     * valueChanged do nothing while it is null.
     */
    private Vibration m_vibration;
    private CbCheckBox cbCalculateBonds;
    private CbButton btnPlay, btnStop;

    private DisplayAtomPropertiesPanel pAtomProp;
    private DisplayBondPropertiesPanel pBondProp;

    private CbGbConstraints c;

    private Pattern letter;

    /*
     * Default constructor
     */
    public VibrationPropertiesPanel() {
        super(Vibration.class);
        // Finds any ASCII letter; setSelectables uses it to tell a row whose second entry is a
        // symmetry label from the other rows.
        letter = Pattern.compile("[a-zA-Z]");
        setLayout(new GridBagLayout());
        init();
    }

    /*
     * Initialize
     */
    private void init() {

        //location of vibration components
        c = new CbGbConstraints(CbGbConstraints.STANDARD);
        pAtomProp = new DisplayAtomPropertiesPanel();
        pBondProp = new DisplayBondPropertiesPanel();

        //border
        setBorderWithTitle(resBCbasics.getString("LAB_VIBRATION"));


        //amplitude factor label
        CbLabel lbAmplitudeFactor = new CbLabel(resBCbasics.getString("LAB_AMPLITUDE_FACTOR"));

        //table
        vibrationList = new ArrayList<>();
        // The model keeps this same list object, so setSelectables can refill vibrationList in
        // place before telling the model.
        tVibrationModel = new VibrationTableModel(vibrationList);
        tVibration = new JTable(tVibrationModel);
        tVibration.getSelectionModel().addListSelectionListener(this);
        // Must run after the JTable exists, because it fetches the table's columns to set
        // renderers and widths.
        tVibrationModel.setColumnWidth(tVibration);
        JScrollPane spVibration = new JScrollPane(tVibration);

        // Starts at 1.0 and spans -1000 to 1000 in steps of 0.1.
        spinAmplitude = new JSpinner(new SpinnerNumberModel(1.0, -1000.0, 1000.0, 0.1));
        spinAmplitude.addChangeListener(this);

        //arrow label
        CbLabel labelArrows = new CbLabel(resBCbasics.getString("LAB_ARROWS"));
        labelArrows.setHorizontalAlignment(SwingConstants.RIGHT);

        //visible arrow
        cbVisibilityArrows = new CbCheckBox(resBCbasics.getString("LAB_VISIBLE"));
        cbVisibilityArrows.addActionListener(this);

        //arrow factor label
        CbLabel labelFactor = new CbLabel(resBCbasics.getString("LAB_ARROW_SCALE"));

        //jspinner factor
        spinnerFactor = new JSpinner(new SpinnerNumberModel(50.0, 0.0, 99999.0, 1.0));
        // Default arrow scale 50, range 0 to 99999; the model is built from double literals, so
        // its values are Double, which the cast in stateChanged relies on.
        spinnerFactor.addChangeListener(this);

        //button play
        btnPlay = new CbButton(resBCbasics.getString("BTN_PLAY"));
        btnPlay.addActionListener(this);

        //button stop
        btnStop = new CbButton(resBCbasics.getString("BTN_STOP"));
        btnStop.addActionListener(this);


        // The atom and bond panels span all four grid columns, because the gridwidth of 4 set
        // below replaces the REMAINDER value.
        c.setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 4;

        add(pAtomProp ,c);
        c.gridy++;
        add(pBondProp ,c);

        // Only the table gets nonzero weight in both directions, so it absorbs any extra space
        // when the panel grows.
        c.setGBCweightxyf(0.01, 0.01, GridBagConstraints.BOTH);
        c.gridy++;
        add(spVibration, c);


        // The controls below sit one per cell, left-aligned, at their preferred size, as label and
        // control pairs across four columns.
        c.anchor = GridBagConstraints.WEST;
        c.weighty = 0;
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;

        c.gridy++;
        c.gridx = 2;
        add(btnPlay, c);
        c.gridx = 3;
        add(btnStop, c);
        c.gridy++;
        c.gridx = 0;
        add(labelFactor, c);
        c.gridx = 1;
        add(spinnerFactor, c);
        c.gridx = 2;
        add(labelArrows, c);
        c.gridx = 3;
        add(cbVisibilityArrows, c);

        c.gridy++;
        c.gridx = 0;
        add(lbAmplitudeFactor, c);
        c.gridx = 1;
        add(spinAmplitude, c);

        //JLabel for animation frames
        CbLabel labelFrames = new CbLabel(resBCbasics.getString("LAB_FRAMES"));
        labelFrames.setHorizontalAlignment(SwingConstants.RIGHT);
        //JSpinner frames
        this.spinnerFrames = new JSpinner(new SpinnerNumberModel(24, 0, 99999, 1));
        spinnerFrames.addChangeListener( this);
        c.gridx = 2;
        add(labelFrames, c);
        c.gridx = 3;
        add(spinnerFrames, c);

        //checkboxes
        cbCalculateBonds = new CbCheckBox(resBCbasics.getString("RB_CALCULATE_BONDS"));
        cbCalculateBonds.addActionListener(this);
        c.gridy++;
        c.gridx = 0;

        // The bond checkbox spans the first two columns of the last row.
        c.gridwidth = 2;
        this.add(cbCalculateBonds, c);
    }


    /*
     * @see PropertiesPanel #setSelectables(Selectable[])
     */
    public void setSelectables(Selectable[] selectables) throws IllegalArgumentException {
        // Cleared first so that the spinner updates below, which fire stateChanged, are ignored
        // instead of being written into the previously shown vibration.
        m_vibration = null;
        spinAmplitude.setValue(((Vibration)selectables[0]).getAmplitudeFator());
        spinnerFactor.setValue(((Vibration)selectables[0]).getFactor());
        spinnerFrames.setValue(((Vibration)selectables[0]).getFrames());
        cbVisibilityArrows.setSelected(((Vibration)selectables[0]).getArrowsVisible());

        // Refills the list shared with the table model. Modes whose second entry holds no letter
        // are merged into one pending row, zeroFreq, whose first cell becomes a range label.
        vibrationList.clear();
        ArrayList<String> zeroFreq = new ArrayList<>();
        boolean isZeroFound = false;
        String startZero = "";

        //push values of actual vibration to JTable
        for(int i=0; i < ((Vibration)selectables[0]).getVibModes().length; i++) {
            ArrayList<String> rowEntries = ((Vibration)selectables[0]).getVibModes()[i].parseComment();
            int columnCount = rowEntries.size();
            // A row of at least six entries with a letter in its symmetry entry is a normal mode;
            // any pending merged row is added first so the table keeps mode order.
            if(columnCount >= 6 && rowEntries.get(1) != null && letter.matcher(rowEntries.get(1)).find()) {
                if (isZeroFound) {
                    vibrationList.add(zeroFreq);
                    isZeroFound = false;
                }
                vibrationList.add(rowEntries);
            } else if (columnCount == 3) {
                // A three-entry row either extends the pending range label or opens a new merged
                // row, padded with "none" for symmetry and "-" for IR and Raman so it has six
                // cells; six such rows labelled 1 to 6 end as one row labelled "1-6".
                if(isZeroFound) {
                    zeroFreq.set(0, startZero + "-" + rowEntries.get(0));
                } else {
                    //create a new row for 3 rotational and 3 translational modes
                    startZero = rowEntries.get(0);
                    zeroFreq.clear();
                    zeroFreq.add(startZero);
                    zeroFreq.add("none");
                    zeroFreq.add(rowEntries.get(1));
                    zeroFreq.add(rowEntries.get(2));
                    zeroFreq.add("-");
                    zeroFreq.add("-");
                    isZeroFound = true;
                }
            } else if (isZeroFound) {
                // Any other row that arrives while a merged row is pending only extends its label.
                zeroFreq.set(0, startZero + "-" + rowEntries.get(0));
            } else if (columnCount >= 5){
                // A row of five or more entries with no letter in its second entry opens a merged
                // row that copies its own values after the "none" cell.
                startZero = rowEntries.get(0);
                this.clearAndFillZeroFreq(zeroFreq, startZero, rowEntries);
                isZeroFound = true;
            }
        }
        // Adds a merged row that is still pending after the last mode.
        if (isZeroFound) {
            vibrationList.add(zeroFreq);
        }
        // Fires the table change while m_vibration is still null, so any selection events it
        // causes are dropped by valueChanged.
        this.updateTableModel(vibrationList);

        //init constructor variable
        m_vibration = ((Vibration)selectables[0]);
        //update Properties for atom and bond
        pAtomProp.displayAtom(m_vibration.getMolecule());
        pBondProp.displayBond(m_vibration.getMolecule());

        //add for player to action listeners
        spinnerFrames.addChangeListener(AnimationToolbar.getAnimationToolbar());

        //update checkbox calculate bond
        this.cbCalculateBonds.setSelected(m_vibration.isCalculateBonds());

    }

    /**
     * Resets the shared row to the given label and "none", then appends the source entries from
     * index 1 on; a five-entry source yields the six cells the table reads.
     */
    private void clearAndFillZeroFreq(ArrayList<String> zeroFreq, String startZero, ArrayList<String> rowEntries) {
        ///create a new row
        zeroFreq.clear();
        zeroFreq.add(startZero);
        zeroFreq.add("none");
        for (int i = 1; i < rowEntries.size(); i++) {
            zeroFreq.add(rowEntries.get(i));
        }
    }

    /*
     * Update the tableModel with the given list
     *
     * @param	list
     */
    public void updateTableModel(ArrayList<ArrayList<String>> vibrationList){
        ((VibrationTableModel)tVibration.getModel()).setVibList(vibrationList);
        // Revalidate and repaint make the panel lay out and redraw the table for the new row
        // count.
        this.revalidate();
        this.repaint();
    }

    /*
     * @see ActionListener #actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
        // Arrow visibility is written only when the checkbox and the vibration disagree.
        if (ae.getSource() == cbVisibilityArrows) {
            if (cbVisibilityArrows.isSelected() != m_vibration.getArrowsVisible()) {
                if (cbVisibilityArrows.isSelected()) {
                    m_vibration.setArrowsVisible(true);
                } else {
                    m_vibration.setArrowsVisible(false);
                }
            }
            //checkbox bond values
        } else if(ae.getSource() == this.cbCalculateBonds) {
            // The bond setting is written only while the panel's selectable class is Vibration.
            if (this.m_selectableClass.equals(Vibration.class)) {
                m_vibration.setCalculateBonds(cbCalculateBonds.isSelected());
            }
            //start of player
        } else if (ae.getSource() == this.btnPlay) {
            // Play is forwarded to the active working panel as the toolbar's play command; with no
            // active panel nothing happens.
            if (WorkingPane.getWorkingPane().getActivePanel() != null) {
                WorkingPane.getWorkingPane().getActivePanel().toolbarButtonPressed(AnimationToolbar.ID_ANIMATOR_PLAY);
            }
            //stop of player
        } else if (ae.getSource() == this.btnStop) {
            if (WorkingPane.getWorkingPane().getActivePanel() != null) {
                WorkingPane.getWorkingPane().getActivePanel().toolbarButtonPressed(AnimationToolbar.ID_ANIMATOR_STOP);
            }
        }
    }

    /*
     * @see ChangeListener #stateChanged(ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {

        // Ignores events while no vibration is loaded, including those that setSelectables causes
        // by setting spinner values.
        if (m_vibration == null) {
            return;
        }

        //change amplitude factor
        if (e.getSource() == spinAmplitude) {
            // The amplitude is stored as a float; for example, a spinner value of 1.1 becomes
            // 1.1f.
            m_vibration.setAmplitudeFactor(((Number)spinAmplitude.getValue()).floatValue());
            //change arrow size
        } else if (e.getSource() == spinnerFactor) {
            // Factor and frame count are written only when they differ from the stored value, so
            // reloading the same values does not call the setters.
            if (((Double)spinnerFactor.getValue()).doubleValue() != m_vibration.getFactor()) {
                m_vibration.setFactor(((Double) spinnerFactor.getValue()).doubleValue());
            }
            //change animation frames
        } else if (e.getSource() == spinnerFrames) {
            if (((Integer) spinnerFrames.getValue()).intValue() != m_vibration.getFrames()) {
                m_vibration.setFrames(((Integer) spinnerFrames.getValue()));
            }
        }
    }

    /*
     * @see ListSelectionListener #valueChanged(ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {

        // Selection events fired while setSelectables rebuilds the table arrive here with
        // m_vibration null and are skipped.
        if (m_vibration == null) {
            return;
        }

        //change arrow drawing
        if (e.getSource() == tVibration.getSelectionModel()) {

            int        index = 0;

            //set false all
            for (int i=0; i < m_vibration.getVibModes().length; i++) {
                // Every mode is deactivated first, so only the currently selected rows end up
                // active.
                m_vibration.getVibModes()[i].fActive = false;
            }

            for (int i=0; i < tVibration.getSelectedRows().length; i++) {
                try {
                    String modeText = ((String)tVibration.getValueAt(tVibration.getSelectedRows()[i], 0));
                    // A merged row carries a range label containing "-" and activates no mode.
                    if (modeText.contains("-")) {
                        continue;
                    } else {
                        // Labels are 1-based: a row labelled "7" activates the mode at index 6.
                        index = (Integer.parseInt(modeText))-1;
                    }
                    m_vibration.getVibModes()[index].fActive = true;
                } catch(NumberFormatException ex) {
                    //this shouldn't throw
                    CbLog.getErrorLogger().log(Level.INFO, ex.getMessage()+" at index:"+index, ex);
                } catch(Exception ex) {
                    // Other failures, such as a label beyond the end of the mode array, are
                    // logged, and the remaining selected rows are still processed.
                    CbLog.getErrorLogger().log(Level.INFO, ex.getMessage(), ex);
                }
            }
            // Arrows are redrawn once, after all flags are set.
            m_vibration.repaintArrows();
        }
    }
}
