/*
 * Builds a Swing panel for editing a periodic cell. It offers a dimension chooser from 0D to 3D,
 * three cell lengths with a unit selector, three angles, and optional replication ranges per axis.
 * A single Periodicity object holds the data. The panel writes into it when length or angle fields
 * lose focus, when Enter is pressed in a replication field, and when the user changes the
 * dimension; length, angle and dimension changes are then reported through
 * PeriodicBoundaryInterface.changePeriodicData. setPeriodicity and setPeriodicData push the
 * object's values back into the fields, and enableCellDimension enables only the controls the
 * chosen dimension uses. The doAction flag and the combo box's own action switch keep programmatic
 * updates from being handled as user input.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.chemistry.Periodicity;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.interfaces.PeriodicBoundaryInterface;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.Point3Df;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * This panel displays all the controls which are
 * neccessary for periodic boundary conditions.
 *
 */
public class PeriodicBoundaryConditionPanel extends CbPanel implements ActionListener, FocusListener {

    /**
     * Decides whether the replication panel stays visible and which layout init picks for the cell
     * parameter block. The constructor overwrites this default before init runs.
     */
    private boolean showReplication = true;
    /** A string array that includes the periodicity states (0D, 1D, 2D or 3D). */
    private final String[] periodicList = {
        PeriodicBoundaryConditionPanel.resBCbasics.getString("LAB_LIST_0D"),
        PeriodicBoundaryConditionPanel.resBCbasics.getString("LAB_LIST_1D"),
        PeriodicBoundaryConditionPanel.resBCbasics.getString("LAB_LIST_2D"),
        PeriodicBoundaryConditionPanel.resBCbasics.getString("LAB_LIST_3D")
    };
    /** A string array that includes the possible units (Angström, AU or picometer). */
    public static final String[] UNITS = {
        CbConfiguration.getResBString("UNIT_ANGSTROEM"),
        CbConfiguration.getResBString("UNIT_AU"),
        CbConfiguration.getResBString("UNIT_PM")
    };
    /** Label for periodicity. */
    private final CbLabel labPeriodicity = new CbLabel(COSMObuild.getResString("LAB_PERIODICITY"));
    /** The field label for the a length. */
    private final CbLabel labAlength = new CbLabel(COSMObuild.getResString("LAB_A"));
    /** The field label for the b length. */
    private final CbLabel labBlength = new CbLabel(COSMObuild.getResString("LAB_B"));
    /** The field label for the c length. */
    private final CbLabel labClength = new CbLabel(COSMObuild.getResString("LAB_C"));
    /** The field label for a. */
    private final CbLabel labAreplication = new CbLabel(COSMObuild.getResString("LAB_A"));
    /** The field label for b. */
    private final CbLabel labBreplication = new CbLabel(COSMObuild.getResString("LAB_B"));
    /** The field label for c. */
    private final CbLabel labCreplication = new CbLabel(COSMObuild.getResString("LAB_C"));
    /** The field label for alpha (angle between b and c). */
    private final CbLabel labAlpha = new CbLabel(COSMObuild.getResString("LAB_ALPHA"));
    /** The field label for beta (angle between a and c). */
    private final CbLabel labBeta = new CbLabel(COSMObuild.getResString("LAB_BETA"));
    /** The field label for gamma (angle between a and b). */
    private final CbLabel labGamma = new CbLabel(COSMObuild.getResString("LAB_GAMMA"));
    /** The field label for degree. */
    private final CbLabel labDegreeA = new CbLabel(COSMObuild.getResString("LAB_DEGREE"));
    /**
     * Second and third degree labels, one per angle row in pB and pC, because a Swing component
     * can sit in only one container at a time.
     */
    private final CbLabel labDegreeB = new CbLabel(COSMObuild.getResString("LAB_DEGREE"));
    private final CbLabel labDegreeC = new CbLabel(COSMObuild.getResString("LAB_DEGREE"));
    /**
     * Column headers placed above the replication min and max fields in the replication grid.
     */
    private final CbLabel labMin = new CbLabel(COSMObuild.getResString("LAB_MIN"));
    private final CbLabel labMax = new CbLabel(COSMObuild.getResString("LAB_MAX"));
    /**
     * Section titles for the cell parameter block and the replication block.
     */
    private final CbLabel labTitleCellParam = new CbLabel(COSMObuild.getResString("LAB_TITLE_CELL_PARAMETERS"));
    private final CbLabel labTitleReplication = new CbLabel(COSMObuild.getResString("LAB_TITLE_REPLICATION"));
    /** The label for the units. */
    private final CbLabel labUnit = new CbLabel(CbConfiguration.getResBString("LAB_UNIT"));
    /** Label for replication hint. */
    private final CbLabel labInfoReplication = new CbLabel(COSMObuild.getResString("LAB_INFO_REPLICATION"));
    /** The text entry field for the a length. */
    private final CbTextField tfAlength = new CbTextField("", 10);
    /** The text entry field for the b length. */
    private final CbTextField tfBlength = new CbTextField("", 10);
    /** The text entry field for the c length. */
    private final CbTextField tfClength = new CbTextField("", 10);
    /** The text entry field for a min. */
    private final CbTextField tfAreplicationMin = new CbTextField("", 3);
    /** The text entry field for a max. */
    private final CbTextField tfAreplicationMax = new CbTextField("", 3);
    /**
     * Min and max replication fields for the b and c axes, read through the getReplication
     * getters. They reach the periodicity only on Enter, because no focus listener is registered
     * for any replication field.
     */
    private final CbTextField tfBreplicationMin = new CbTextField("", 3);
    private final CbTextField tfBreplicationMax = new CbTextField("", 3);
    private final CbTextField tfCreplicationMin = new CbTextField("", 3);
    private final CbTextField tfCreplicationMax = new CbTextField("", 3);
    /** The text entry field for the alpha angle. */
    private final CbTextField tfAlpha = new CbTextField("", 10);
    /** The text entry field for the beta angle. */
    private final CbTextField tfBeta = new CbTextField("", 10);
    /** The text entry field for the gamma angle. */
    private final CbTextField tfGamma = new CbTextField("", 10);
    /** Combo box which displays the possible peridicity definitions. */
    private CbComboBox cobPeriodicity;
    /** Combo box which displays the possible units. */
    private CbComboBox cobUnits;
    /**
     * Row panels that each hold one length and one angle: pA pairs a with alpha, pB pairs b with
     * beta, and pC pairs c with gamma.
     */
    private CbPanel pA;
    private CbPanel pB;
    private CbPanel pC;
    /**
     * Holds the replication controls; initReplicationPanel builds it and the constructor hides it
     * when replication is not shown.
     */
    private CbPanel pReplication;
    /**
     * Shows the scaled periodic cell picture; init places it only in the layout used when
     * replication is hidden.
     */
    private final CbLabel labPeriodicImage = new CbLabel();
    /**
     * This panel attaches no listener to this button, so the owner decides what pressing it does
     * after fetching it with getBtnGuessCellParameter.
     */
    private final CbButton btnGuessCellParameter = new CbButton(COSMObuild.getResString("BTN_GUESS_CELL_PARAMETERS"));

    /**
     * Wired by the owner through getBtnDrawPeriodicBoundary. enableCellDimension enables it for
     * 1D, 2D and 3D only, and Enter in the c max replication field moves focus to it.
     */
    private final CbButton btnDrawPeriodicBoundary = new CbButton(COSMObuild.getResString("BTN_DRAW_PERIODIC_BOUNDARY"));
    /** Layout manager. */
    private CbGbConstraints gbc;
    /** The periodicity data shown in this panel. */
    private Periodicity periodicity = new Periodicity();
    /** All the communication with other elements is controlled by this interface. */
    private PeriodicBoundaryInterface periodicInterface;

    /**
     * Scratch holder for the length most recently parsed in focusLost, shared by the a, b and c
     * branches; its value carries no meaning between calls.
     */
    private Double d;
    /**
     * Control variable if for special calls the action should be actually done.
     */
    private boolean doAction = true;

    /**
     * Constructor for this panel. It creates a new instance of the struct to store the
     * data.
     * @param showReplication whether the replication controls are shown
     * @param periodicInterface reference to the interface, the panel should communicate
     * with
     */
    public PeriodicBoundaryConditionPanel(boolean showReplication, PeriodicBoundaryInterface periodicInterface) {
        super(new GridBagLayout(), COSMObuild.getResString("PT_PERIODIC_BOUNDARY_CONDITIONS"));
        this.showReplication = showReplication;
        // The combo boxes, the shared constraints object and the sub-panels must exist before
        // init, which lays them out and configures the units box.
        cobPeriodicity = new CbComboBox(periodicList);
        cobUnits = new CbComboBox(UNITS);
        gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        pA = new CbPanel(new GridBagLayout());
        pB = new CbPanel(new GridBagLayout());
        pC = new CbPanel(new GridBagLayout());
        pReplication = new CbPanel(new GridBagLayout());
        this.periodicInterface = periodicInterface;

        // The order of these calls matters. init and initReplicationPanel share the single gbc
        // object and each relies on the constraint state the previous one left. reset then fills
        // defaults while doAction is false. setListener attaches the dimension, length and angle
        // listeners only after that, so the defaults are not taken as user edits.
        init();
        initReplicationPanel();
        reset();
        setListener();

        // initReplicationPanel always builds and adds the replication panel, so hiding it here is
        // what removes it from view when replication is not wanted.
        pReplication.setVisible(showReplication);

        // Asks Swing to lay the panel out again after the visibility change above.
        revalidate();
    }

    /**
     * Register the actionlistener for all the components of this panel.
     */
    private void setListener() {
        // Only the dimension box, the three lengths and the three angles are wired here; the units
        // box is wired in init and the replication fields in initReplicationPanel. Lengths and
        // angles get both listener kinds: Enter moves focus along a chain in actionPerformed, and
        // the resulting focus loss stores the value in focusLost.
        cobPeriodicity.addActionListener(this);

        tfAlength.addActionListener(this);
        tfBlength.addActionListener(this);
        tfClength.addActionListener(this);

        tfAlpha.addActionListener(this);
        tfBeta.addActionListener(this);
        tfGamma.addActionListener(this);

        tfAlength.addFocusListener(this);
        tfBlength.addFocusListener(this);
        tfClength.addFocusListener(this);

        tfAlpha.addFocusListener(this);
        tfBeta.addFocusListener(this);
        tfGamma.addFocusListener(this);
    }

    /**
     * Initialize the panel and the components.
     */
    private void init() {
        // The icon resource is scaled to 150 by 150 pixels with smooth scaling. setImage replaces
        // the image inside that ImageIcon object itself, which is then set on the picture label.
        ImageIcon icon = Resources.ICON_PERIODIC_200;
        Image image = icon.getImage();
        image = image.getScaledInstance(150, 150, Image.SCALE_SMOOTH);
        icon.setImage(image);
        labPeriodicImage.setIcon(icon);

        //Panel for the cell parameters
        CbPanel pCellParam = new CbPanel(new GridBagLayout());

        // Right alignment keeps each axis label flush against the text field that follows it.
        labAlength.setHorizontalAlignment(SwingConstants.RIGHT);
        labBlength.setHorizontalAlignment(SwingConstants.RIGHT);
        labClength.setHorizontalAlignment(SwingConstants.RIGHT);

        labAlpha.setHorizontalAlignment(SwingConstants.RIGHT);
        labBeta.setHorizontalAlignment(SwingConstants.RIGHT);
        labGamma.setHorizontalAlignment(SwingConstants.RIGHT);
        // The labels and fields of all three angles carry the same tooltip about the permitted
        // angle range.
        labAlpha.setToolTipText(COSMObuild.getResString("TT_PERIODIC_ANGLE_LIMIT"));
        labBeta.setToolTipText(COSMObuild.getResString("TT_PERIODIC_ANGLE_LIMIT"));
        labGamma.setToolTipText(COSMObuild.getResString("TT_PERIODIC_ANGLE_LIMIT"));
        tfAlpha.setToolTipText(COSMObuild.getResString("TT_PERIODIC_ANGLE_LIMIT"));
        tfBeta.setToolTipText(COSMObuild.getResString("TT_PERIODIC_ANGLE_LIMIT"));
        tfGamma.setToolTipText(COSMObuild.getResString("TT_PERIODIC_ANGLE_LIMIT"));

        labAreplication.setHorizontalAlignment(SwingConstants.RIGHT);
        labBreplication.setHorizontalAlignment(SwingConstants.RIGHT);
        labCreplication.setHorizontalAlignment(SwingConstants.RIGHT);

        // The units box starts on Ångström and receives its listener here, before reset runs. That
        // is why reset has to clear doAction while it reselects the unit.
        cobUnits.setToolTipText(resBCbasics.getString("TT_CHANGE_UNITS"));
        cobUnits.setSelectedItem(CbConfiguration.getResBString("UNIT_ANGSTROEM"));
        cobUnits.addActionListener(this);

        //add the components to the panel
        gbc.anchor = GridBagConstraints.WEST;
        // gbc is one mutable constraints object reused for every add below, so each call depends
        // on the anchor, weights, fill, insets and width set by the calls before it. Reordering
        // these lines changes the layout.
        gbc.weightx = 0.01d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        pCellParam.add(labPeriodicity, gbc);
        pCellParam.add(cobPeriodicity, gbc);

        // A horizontal glue component closes the first row and takes up spare width, so the
        // periodicity label and combo box stay to the left.
        gbc.setNewRow(0.99, GridBagConstraints.REMAINDER);
        pCellParam.add(Box.createHorizontalGlue(), gbc);
        pCellParam.add(labTitleCellParam, gbc);

        // Each of pA, pB and pC is built as one row: length label, length field, angle label,
        // angle field, then a degree label that closes the row. Labels and fields use different
        // insets, and the fields get a small horizontal weight so they can stretch.
        gbc.setNewRow(0.0d, 1);
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pA.add(labAlength, gbc);
        gbc.weightx = 0.01d;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pA.add(tfAlength, gbc);
        gbc.weightx = 0.0d;
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pA.add(labAlpha, gbc);
        gbc.weightx = 0.01d;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pA.add(tfAlpha, gbc);
        gbc.setNewRow(0.0d, GridBagConstraints.REMAINDER);
        pA.add(labDegreeA, gbc);

        gbc.setNewRow(0.0d, 1);
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pB.add(labBlength, gbc);
        gbc.weightx = 0.01d;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pB.add(tfBlength, gbc);
        gbc.weightx = 0.0d;
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pB.add(labBeta, gbc);
        gbc.weightx = 0.01d;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pB.add(tfBeta, gbc);
        gbc.setNewRow(0.0d, GridBagConstraints.REMAINDER);
        pB.add(labDegreeB, gbc);

        gbc.setNewRow(0.0d, 1);
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pC.add(labClength, gbc);
        gbc.weightx = 0.01d;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pC.add(tfClength, gbc);
        gbc.weightx = 0.0d;
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pC.add(labGamma, gbc);
        gbc.weightx = 0.01d;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pC.add(tfGamma, gbc);
        gbc.setNewRow(0.0d, GridBagConstraints.REMAINDER);
        pC.add(labDegreeC, gbc);

        // The three row panels are stacked in the cell parameter panel, each followed by glue that
        // closes its row, with a small vertical weight so the rows share extra height.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0.01d;
        gbc.insets = CbGbConstraints.GBC_NULL;
        gbc.weightx = 0.01d;
        gbc.gridwidth = 3;
        pCellParam.add(pA, gbc);
        gbc.setNewRow(0.99, GridBagConstraints.REMAINDER);
        pCellParam.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0.01d;
        gbc.gridwidth = 3;
        pCellParam.add(pB, gbc);
        gbc.setNewRow(0.99, GridBagConstraints.REMAINDER);
        pCellParam.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0.01d;
        gbc.gridwidth = 3;
        pCellParam.add(pC, gbc);
        gbc.setNewRow(0.99, GridBagConstraints.REMAINDER);
        pCellParam.add(Box.createHorizontalGlue(), gbc);

        // The last rows hold the unit selector and the guess button anchored to the east, again
        // closed by glue; fill is NONE so these keep their preferred size.
        gbc.weighty = 0.0d;
        gbc.setNewRow(0.0, 1);
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pCellParam.add(labUnit, gbc);
        pCellParam.add(cobUnits, gbc);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.setNewRow(0.01d, 1);
        pCellParam.add(btnGuessCellParameter, gbc);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.setNewRow(0.99, GridBagConstraints.REMAINDER);
        pCellParam.add(Box.createHorizontalGlue(), gbc);

        // From here the constraints fill in both directions for placing pCellParam into this panel
        // itself.
        gbc.weighty = 0.01d;
        gbc.fill = GridBagConstraints.BOTH;

        // With replication shown, the cell panel is added alone and initReplicationPanel adds the
        // replication block after it. Without replication, the cell panel sits beside the periodic
        // image, and vertical glue with a 0.99 vertical weight takes the leftover height.
        if (showReplication) {
            add(pCellParam, gbc);
        } else {
            gbc.insets = CbGbConstraints.GBC_NULL;
            gbc.setNewRow(0.2d, 1);
            add(pCellParam, gbc);
            gbc.setNewRow(0.8d, GridBagConstraints.REMAINDER);
            gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
            add(labPeriodicImage, gbc);
            gbc.insets = CbGbConstraints.GBC_INSETS;
            gbc.weighty = 0.99d;
            add(Box.createVerticalGlue(), gbc);
        }
    }

    /**
     * Builds the replication block: a title, a grid of min and max fields per axis under Min and
     * Max headers, the hint text and the draw button. It then adds the block and a trailing
     * vertical glue to this panel. It continues from the gbc state init left behind, so it must
     * run after init.
     */
    private void initReplicationPanel() {
        // Replication fields get action listeners only, so their values reach the periodicity when
        // Enter is pressed in them, not when they lose focus.
        tfAreplicationMin.addActionListener(this);
        tfBreplicationMin.addActionListener(this);
        tfCreplicationMin.addActionListener(this);

        tfAreplicationMax.addActionListener(this);
        tfBreplicationMax.addActionListener(this);
        tfCreplicationMax.addActionListener(this);


        CbPanel pMinMax = new CbPanel(new GridBagLayout());

        gbc.weighty = 0.0d;
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        // A larger top inset of 10 pixels, against 2 elsewhere, separates the replication title
        // from the cell parameter block above it.
        gbc.insets = new Insets(10, 2, 2, 2);
        pReplication.add(labTitleReplication, gbc);
        // The first grid row is an empty corner cell followed by the Min and Max headers, so the
        // headers line up over the two field columns below.
        gbc.setNewRow(0.0, 1);
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pMinMax.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.2d, 1);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pMinMax.add(labMin, gbc);
        gbc.setNewRow(0.2d, GridBagConstraints.REMAINDER);
        pMinMax.add(labMax, gbc);

        // Each axis row repeats the pattern: axis label, then its min field, then its max field,
        // which closes the row.
        gbc.setNewRow(0.0d, 1);
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pMinMax.add(labAreplication, gbc);
        gbc.setNewRow(0.2d, 1);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pMinMax.add(tfAreplicationMin, gbc);
        gbc.setNewRow(0.2d, GridBagConstraints.REMAINDER);
        pMinMax.add(tfAreplicationMax, gbc);

        gbc.setNewRow(0.0d, 1);
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pMinMax.add(labBreplication, gbc);
        gbc.setNewRow(0.2d, 1);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pMinMax.add(tfBreplicationMin, gbc);
        gbc.setNewRow(0.2d, GridBagConstraints.REMAINDER);
        pMinMax.add(tfBreplicationMax, gbc);

        gbc.setNewRow(0.0d, 1);
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
        pMinMax.add(labCreplication, gbc);
        gbc.setNewRow(0.2d, 1);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pMinMax.add(tfCreplicationMin, gbc);
        gbc.setNewRow(0.2d, GridBagConstraints.REMAINDER);
        pMinMax.add(tfCreplicationMax, gbc);


        // The min/max grid and the hint label share a row; the draw button follows below the hint.
        gbc.setNewRow(0.3d, 1);
        pReplication.add(pMinMax, gbc);
        gbc.setNewRow(0.7d, GridBagConstraints.REMAINDER);
        gbc.insets = new Insets(10, 20, 2, 20);
        pReplication.add(labInfoReplication, gbc);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        pReplication.add(btnDrawPeriodicBoundary, gbc);

        gbc.setFull();
        pReplication.add(Box.createHorizontalGlue(), gbc);

        // The replication panel gets a small vertical weight and the trailing glue gets 0.95, so
        // extra height collects below the controls instead of stretching them.
        gbc.weighty = 0.05d;
        gbc.insets = CbGbConstraints.GBC_NULL;
        add(pReplication, gbc);
        gbc.weighty = 0.95d;
        gbc.fill = GridBagConstraints.BOTH;
        add(Box.createVerticalGlue(), gbc);


    }

    /**
     * Reset all the fields where some individual input is typed in.
     */
    public void reset() {
        // doAction stays false for the whole reset, so any action events fired by the
        // setSelectedItem calls on the two combo boxes are ignored by actionPerformed. Only the
        // fields are reset; the periodicity object itself is not touched.
        doAction = false;
        tfAlength.setText("");
        tfBlength.setText("");
        tfClength.setText("");
        // Lengths start empty and every angle starts at Periodicity.DEFAULT_ANGLE, so checkAngle
        // passes on untouched angle fields.
        tfAlpha.setText(Double.toString(Periodicity.DEFAULT_ANGLE.doubleValue()));
        tfBeta.setText(Double.toString(Periodicity.DEFAULT_ANGLE.doubleValue()));
        tfGamma.setText(Double.toString(Periodicity.DEFAULT_ANGLE.doubleValue()));

        resetReplicationFields();

        // Selecting the 0D label and then calling enableCellDimension leaves every length, angle
        // and replication field, and the draw button, disabled.
        cobPeriodicity.setSelectedItem(getPeriodicAsString(0));
        cobUnits.setSelectedItem(CbConfiguration.getResBString("UNIT_ANGSTROEM"));
        enableCellDimension();
        doAction = true;
    }

    /**
     * Fills all six replication fields with the DEF_VALUE_0 resource text. The periodicity's
     * replication data is unchanged, and setText fires no action event, so nothing is stored.
     */
    public void resetReplicationFields() {
        tfAreplicationMin.setText(COSMObuild.getResString("DEF_VALUE_0"));
        tfAreplicationMax.setText(COSMObuild.getResString("DEF_VALUE_0"));

        tfBreplicationMin.setText(COSMObuild.getResString("DEF_VALUE_0"));
        tfBreplicationMax.setText(COSMObuild.getResString("DEF_VALUE_0"));
        tfCreplicationMin.setText(COSMObuild.getResString("DEF_VALUE_0"));
        tfCreplicationMax.setText(COSMObuild.getResString("DEF_VALUE_0"));
    }

    /**
     * Copies the six replication bounds of the current periodicity into the fields as plain
     * integers, and does nothing when no periodicity is set. setPeriodicity calls it last.
     */
    public void setReplicationFields() {
        if (periodicity != null) {
            tfAreplicationMin.setText(Integer.toString(periodicity.getReplication().getMinA()));
            tfAreplicationMax.setText(Integer.toString(periodicity.getReplication().getMaxA()));

            tfBreplicationMin.setText(Integer.toString(periodicity.getReplication().getMinB()));
            tfBreplicationMax.setText(Integer.toString(periodicity.getReplication().getMaxB()));
            tfCreplicationMin.setText(Integer.toString(periodicity.getReplication().getMinC()));
            tfCreplicationMax.setText(Integer.toString(periodicity.getReplication().getMaxC()));
        }

    }

    /**
     * Enables the TextField depending on the selected combobox.
     */
    private void enableCellDimension() {
        // disable all TextFields
        tfAlength.setEnabled(false);
        // Every control is disabled first, so lowering the dimension also turns off fields that a
        // higher dimension had enabled.
        tfBlength.setEnabled(false);
        tfClength.setEnabled(false);
        tfAlpha.setEnabled(false);
        tfBeta.setEnabled(false);
        tfGamma.setEnabled(false);
        tfAreplicationMin.setEnabled(false);
        tfAreplicationMax.setEnabled(false);
        tfBreplicationMin.setEnabled(false);
        tfBreplicationMax.setEnabled(false);
        tfCreplicationMin.setEnabled(false);
        tfCreplicationMax.setEnabled(false);
        btnDrawPeriodicBoundary.setEnabled(false);
        // The cases have no break and fall through, so each dimension adds its controls to those
        // of the lower ones. For 2D, case 2 enables b, gamma and b replication, then case 1 adds
        // a, a replication and the draw button, while c, alpha and beta stay disabled. 3D enables
        // everything; 0D or an unknown label enables nothing.
        switch (getPeriodicAsInt((String) cobPeriodicity.getSelectedItem())) {
            case 3:
                tfClength.setEnabled(true);
                tfBeta.setEnabled(true);
                tfAlpha.setEnabled(true);
                tfAreplicationMin.setEnabled(true);
                tfAreplicationMax.setEnabled(true);
                tfBreplicationMin.setEnabled(true);
                tfBreplicationMax.setEnabled(true);
                tfCreplicationMin.setEnabled(true);
                tfCreplicationMax.setEnabled(true);
            case 2:
                tfBlength.setEnabled(true);
                tfGamma.setEnabled(true);
                tfBreplicationMin.setEnabled(true);
                tfBreplicationMax.setEnabled(true);
            case 1:
                tfAlength.setEnabled(true);
                tfAreplicationMin.setEnabled(true);
                tfAreplicationMax.setEnabled(true);
                btnDrawPeriodicBoundary.setEnabled(true);
            default:
                break;
        }
    }

    /**
     * Checks the three angle fields.
     * @return false if one of the three angles is not a valid number
     */
    private boolean checkAngle() {
        // Parses alpha, beta and gamma in that order and returns false at the first angle below
        // Periodicity.MIN_ANGLE or not above zero. Text that cannot be parsed, such as an empty
        // field, throws NumberFormatException; the catch turns that into false as well. No upper
        // limit is checked here.
        double angle = 0.0d;
        try {
            angle = Double.parseDouble(tfAlpha.getText().trim());
            if ((angle < Periodicity.MIN_ANGLE) || (angle <= 0.0d)) {
                return false;
            }
            angle = Double.parseDouble(tfBeta.getText().trim());
            if ((angle < Periodicity.MIN_ANGLE) || (angle <= 0.0d)) {
                return false;
            }
            angle = Double.parseDouble(tfGamma.getText().trim());
            if ((angle < Periodicity.MIN_ANGLE) || (angle <= 0.0d)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the periodicity as an integer.
     * @param value periodicity as string
     * @return periodicity as integer
     */
    public int getPeriodicAsInt(String value) {
        // Compares the text with the four dimension labels from the resource bundle. Null or any
        // other text falls through to 0, the same as 0D; for example the 3D label gives 3 and an
        // empty string gives 0.
        if (resBCbasics.getString("LAB_LIST_0D").equals(value)) {
            return 0;
        } else if (resBCbasics.getString("LAB_LIST_1D").equals(value)) {
            return 1;
        } else if (resBCbasics.getString("LAB_LIST_2D").equals(value)) {
            return 2;
        } else if (resBCbasics.getString("LAB_LIST_3D").equals(value)) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Returns the periodicity as a string.
     * @param iValue periodicity as integer
     * @return periodicity as string
     */
    public String getPeriodicAsString(int iValue) {
        // Inverse of getPeriodicAsInt for 1 to 3. Every other value, including negatives or 5,
        // maps to the 0D label, so the combo box always receives one of its own items.
        switch (iValue) {
            case 1:
                return resBCbasics.getString("LAB_LIST_1D");
            case 2:
                return resBCbasics.getString("LAB_LIST_2D");
            case 3:
                return resBCbasics.getString("LAB_LIST_3D");
            default:
                return resBCbasics.getString("LAB_LIST_0D");
        }
    }

    /**
     * Sets the apropriate dimension for the cell. Call of this method does not
     * cause the action of the combobox.
     * @param iValue new dimension
     */
    public void setCobDimension(int iValue) {
        // actionPerformed handles the dimension box only while actionActivated() is true. The
        // selection is made between activateAction(false) and activateAction(true), and
        // enableCellDimension is called directly, because neither the periodicity's dimension nor
        // the interface is updated from here. The box is enabled regardless of its prior state.
        cobPeriodicity.activateAction(false);
        cobPeriodicity.setEnabled(true);
        cobPeriodicity.setSelectedItem(getPeriodicAsString(iValue));
        enableCellDimension();
        cobPeriodicity.activateAction(true);
    }

    /**
     * Returns (coded as int) the selected periodic-combobox-item.
     * @return code for selected periodic-combobox-item
     */
    public int getCobDimension() {
        // Reads what the combo box shows, decoded through getPeriodicAsInt, rather than the
        // dimension stored in the periodicity.
        return getPeriodicAsInt((String) cobPeriodicity.getSelectedItem());
    }

    /**
     * Change the unit of the displayed lengths.
     */
    private void changeUnit() {
        // Re-renders all three lengths from the stored periodicity in the newly selected unit,
        // whatever the dimension. The stored values are not converted. Text typed into a length
        // field but not yet stored by a focus loss is overwritten.
        tfAlength.setText(displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfA()));
        tfBlength.setText(displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfB()));
        tfClength.setText(displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfC()));
    }

    /**
     * Display the value in the current selected unit.
     * @param inValue value to display
     * @return value to display as string
     */
    private String displayPeriodicityLengthInSelectedUnit(Double inValue) {
        // A null length shows as an empty field. Otherwise the stored value is shown unchanged
        // when Ångström is selected, or converted with JHelper to atomic units or picometres, and
        // rounded to six decimals. An unrecognised selection also yields an empty string.
        if (inValue != null) {
            if ((cobUnits.getSelectedItem()).equals(resBCbasics.getString("UNIT_ANGSTROEM"))) {
                return Double.toString(roundValue(inValue.doubleValue()));
            } else if ((cobUnits.getSelectedItem()).equals(resBCbasics.getString("UNIT_AU"))) {
                return Double.toString(roundValue(JHelper.convertAngstroemToAu(inValue.doubleValue())));
            } else if ((cobUnits.getSelectedItem()).equals(resBCbasics.getString("UNIT_PM"))) {
                return Double.toString(roundValue(JHelper.convertAngstroemToPm(inValue.doubleValue())));
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Round the value to six digits after comma.
     * @param inValue unrounded value
     * @return rounded value
     */
    private double roundValue(double inValue) {
        // Scales by one million, rounds half up to a whole number and scales back. For example,
        // 1.23456789 becomes 1234567.89, rounds to 1234568 and returns 1.234568. Math.round
        // returns a long, so scaled values beyond the long range are clamped.
        double value = inValue * 1000000d;
        value = Math.round(value);
        value = value / 1000000d;
        return value;
    }

    /**
     * Calculates a default periodicity for the given molecule and returns
     * the new generated periodicity object.
     * @param molecule molecule to guess a periodicity
     * @return new periodicity object
     */
    public Periodicity getDefaultPeriodicityForMolecule(EditableMolecule molecule) {
        // Starts from a fresh Periodicity, so a null molecule returns the default object
        // untouched.
        Periodicity p = new Periodicity();
        if (molecule != null) {
            // Vertices 0 to 2 and 3 to 5 of the bounding box are read as two points. Each cell
            // length is the absolute extent along x, y or z plus 3; for example, x from -2 to 4
            // gives 6 + 3 = 9 for a. Dimension and angles keep the Periodicity defaults.
            BoundingBox bb = molecule.getBoundingBox();
            Point3Df p1 = new Point3Df(bb.getVertices()[0], bb.getVertices()[1], bb.getVertices()[2]);
            Point3Df p2 = new Point3Df(bb.getVertices()[3], bb.getVertices()[4], bb.getVertices()[5]);
            p.setLengthOfA(Double.valueOf(Math.abs(p2.getX() - p1.getX()) + 3d));
            p.setLengthOfB(Double.valueOf(Math.abs(p2.getY() - p1.getY()) + 3d));
            p.setLengthOfC(Double.valueOf(Math.abs(p2.getZ() - p1.getZ()) + 3d));
        }
        return p;
    }

    /**
     * It is usefull to use this method in the common way. The arguments to analyze
     * must be the registered compounds, which means the components must exist in
     * this class.
     * This method is called if a component invokes an action (ie pressing a button).
     * The source of the ActionEvent decides what is done.
     * @param ae actionevent to pass to this class
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // doAction is false only while reset runs, so events caused by reset's own changes are
        // dropped.
        if (doAction) {
            // A user change of dimension stores the new dimension, updates which fields are
            // enabled, refills the now relevant fields from the periodicity, and tells the
            // interface the data changed.
            if (ae.getSource().equals(cobPeriodicity) && cobPeriodicity.actionActivated()) {
                periodicity.setDimension(getPeriodicAsInt((String) cobPeriodicity.getSelectedItem()));
                enableCellDimension();
                setPeriodicData();
                periodicInterface.changePeriodicData(true);
            } else if (ae.getSource().equals(cobUnits)) {
                changeUnit();
            } else if (ae.getSource().equals(tfAlength)) {
                if (tfBlength.isEnabled()) {
                    tfBlength.requestFocus();
                } else {
                    cobUnits.requestFocus();
                }
            } else if (ae.getSource().equals(tfBlength)) {
                // From b, focus goes to c in 3D, to gamma in 2D, and otherwise to the units box.
                if (tfClength.isEnabled()) {
                    tfClength.requestFocus();
                } else if (tfGamma.isEnabled()) {
                    tfGamma.requestFocus();
                } else {
                    cobUnits.requestFocus();
                }
            } else if (ae.getSource().equals(tfClength)) {
                // c, alpha and beta are enabled only in 3D, so the chain through them needs no
                // enablement checks.
                tfAlpha.requestFocus();
            } else if (ae.getSource().equals(tfAlpha)) {
                tfBeta.requestFocus();
            } else if (ae.getSource().equals(tfBeta)) {
                tfGamma.requestFocus();
            } else if (ae.getSource().equals(tfGamma)) {
                cobUnits.requestFocus();
            } else if (ae.getSource().equals(tfAreplicationMin)) {
                periodicity.getReplication().setMinA(getReplicationMinA());
                tfAreplicationMax.requestFocus();
            } else if (ae.getSource().equals(tfBreplicationMin)) {
                periodicity.getReplication().setMinB(getReplicationMinB());
                tfBreplicationMax.requestFocus();
            } else if (ae.getSource().equals(tfCreplicationMin)) {
                periodicity.getReplication().setMinC(getReplicationMinC());
                tfCreplicationMax.requestFocus();
            } else if (ae.getSource().equals(tfAreplicationMax)) {
                periodicity.getReplication().setMaxA(getReplicationMaxA());
                tfBreplicationMin.requestFocus();
            } else if (ae.getSource().equals(tfBreplicationMax)) {
                periodicity.getReplication().setMaxB(getReplicationMaxB());
                tfCreplicationMin.requestFocus();
            } else if (ae.getSource().equals(tfCreplicationMax)) {
                periodicity.getReplication().setMaxC(getReplicationMaxC());
                btnDrawPeriodicBoundary.requestFocus();
            }
        }
    }

    /**
     * Should not be used in this class!
     * @param fe focus event to pass to this special class
     */
    @Override
    public void focusGained(FocusEvent fe) {
    }

    /**
     * This method is called if a component have loste focus which it
     * had before.
     * @param fe focus event to pass to this class
     */
    @Override
    public void focusLost(FocusEvent fe) {
        // Any of the three angle fields validates all three together, so one bad angle also blocks
        // storing the other two. On failure a message is shown and the periodicity keeps its
        // previous angles.
        if (fe.getSource().equals(tfAlpha) || fe.getSource().equals(tfBeta) || fe.getSource().equals(tfGamma)) {
            if (!checkAngle()) {
                JOptionPane.showMessageDialog(this, COSMObuild.getResString("MESS_ANGLE_GREATER_ZERO"));
                return;
            } else {
                // All three angles are written whenever one of these fields loses focus, so
                // editing alpha also re-stores beta and gamma as they are shown.
                periodicity.setAngleAlpha(Double.parseDouble(tfAlpha.getText()));
                periodicity.setAngleBeta(Double.parseDouble(tfBeta.getText()));
                periodicity.setAngleGamma(Double.parseDouble(tfGamma.getText()));
                periodicInterface.changePeriodicData(true);
            }
        } else if (fe.getSource().equals(tfAlength)) {
            // The parsed length is passed together with the selected unit name. Every focus loss
            // on a length field reports a change to the interface, even when the text was not
            // edited.
            d = JHelper.getDoubleFromString(tfAlength.getText());
            periodicity.setLengthOfA(d, (String) cobUnits.getSelectedItem());
            periodicInterface.changePeriodicData(true);
        } else if (fe.getSource().equals(tfBlength)) {
            d = JHelper.getDoubleFromString(tfBlength.getText());
            periodicity.setLengthOfB(d, (String) cobUnits.getSelectedItem());
            periodicInterface.changePeriodicData(true);
        } else if (fe.getSource().equals(tfClength)) {
            d = JHelper.getDoubleFromString(tfClength.getText());
            periodicity.setLengthOfC(d, (String) cobUnits.getSelectedItem());
            periodicInterface.changePeriodicData(true);
        }
    }

    /**
     * Returns the periodicity
     * @return periodicity
     */
    public Periodicity getPeriodicity() {
        // Returns the object the panel edits, the same reference held in the field, so the caller
        // and the panel share it.
        return periodicity;
    }

    /**
     * Sets the given periodicity. If the given periodicity is
     * null then the default periodicity is taken.
     * @param periodicity periodicity to set
     * @param defaultPeriodicity default periodicity
     */
    public void setPeriodicity(Periodicity periodicity, Periodicity defaultPeriodicity) {
        // The given object is kept by reference, so later edits in the panel are made directly on
        // it.
        if (periodicity != null) {
            this.periodicity = periodicity;
        } else {
            this.periodicity = defaultPeriodicity;
        }

        // set the dimension in the comboBox
        setCobDimension(this.periodicity.getDimension());
        // Zero lengths are replaced with the default's lengths before display, which also changes
        // the object passed in. defaultPeriodicity must be non-null when periodicity is null or
        // has a zero length, and each length must be non-null because doubleValue is called on it.
        if (this.periodicity.getLengthOfA().doubleValue() == 0.0d) {
            this.periodicity.setLengthOfA(defaultPeriodicity.getLengthOfA());
        }
        if (this.periodicity.getLengthOfB().doubleValue() == 0.0d) {
            this.periodicity.setLengthOfB(defaultPeriodicity.getLengthOfB());
        }
        if (this.periodicity.getLengthOfC().doubleValue() == 0.0d) {
            this.periodicity.setLengthOfC(defaultPeriodicity.getLengthOfC());
        }
        // Fields are refilled only after the combo box shows the new dimension and zero lengths
        // are patched.
        setPeriodicData();
        setReplicationFields();
    }

    /**
     * Set the required data and not more than that....
     */
    public void setPeriodicData() {
        String temp;
        // Writes into the text fields only what the stored dimension uses: a for 1D; a, b and
        // gamma for 2D; all lengths and angles for 3D; nothing for 0D. Fields outside the
        // dimension keep their old text. Lengths go through unit conversion and six-digit
        // rounding, while angles are shown unrounded with Double.toString.
        switch (periodicity.getDimension()) {
            case 1:
                temp = displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfA());
                if (!temp.equals(tfAlength)) {
                    tfAlength.setText(temp);
                }
                break;
            case 2:
                temp = displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfA());
                if (!temp.equals(tfAlength)) {
                    tfAlength.setText(temp);
                }
                temp = displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfB());
                if (!temp.equals(tfBlength)) {
                    tfBlength.setText(temp);
                }
                temp = Double.toString(periodicity.getAngleGamma());
                if (!temp.equals(tfGamma)) {
                    tfGamma.setText(temp);
                }
                break;
            case 3:
                temp = displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfA());
                if (!temp.equals(tfAlength)) {
                    tfAlength.setText(temp);
                }
                temp = displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfB());
                if (!temp.equals(tfBlength)) {
                    tfBlength.setText(temp);
                }
                temp = displayPeriodicityLengthInSelectedUnit(periodicity.getLengthOfC());
                if (!temp.equals(tfClength)) {
                    tfClength.setText(temp);
                }
                temp = Double.toString(periodicity.getAngleAlpha());
                if (!temp.equals(tfAlpha)) {
                    tfAlpha.setText(Double.toString(periodicity.getAngleAlpha()));
                }
                temp = Double.toString(periodicity.getAngleBeta());
                if (!temp.equals(tfBeta)) {
                    tfBeta.setText(temp);
                }
                temp = Double.toString(periodicity.getAngleGamma());
                if (!temp.equals(tfGamma)) {
                    tfGamma.setText(temp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed out so the owner can attach the action that draws the periodic boundary.
     */
    public CbButton getBtnDrawPeriodicBoundary() {
        return btnDrawPeriodicBoundary;
    }

    /**
     * Handed out so the owner can attach the action for guessing cell parameters.
     */
    public CbButton getBtnGuessCellParameter() {
        return btnGuessCellParameter;
    }

    /**
     * Parses the trimmed a min text and uses 0 when JHelper returns null; the other five
     * replication getters follow the same rule.
     */
    public int getReplicationMinA() {
        Integer min = JHelper.getIntegerFromString(tfAreplicationMin.getText().trim());
        return min != null ? min.intValue() : 0;
    }

    public int getReplicationMinB() {
        Integer min = JHelper.getIntegerFromString(tfBreplicationMin.getText().trim());
        return min != null ? min.intValue() : 0;
    }

    public int getReplicationMinC() {
        Integer min = JHelper.getIntegerFromString(tfCreplicationMin.getText().trim());
        return min != null ? min.intValue() : 0;
    }

    /**
     * The max getters follow the min pattern. A max below its min is not rejected here, and the
     * value is stored as read.
     */
    public int getReplicationMaxA() {
        Integer min = JHelper.getIntegerFromString(tfAreplicationMax.getText().trim());
        return min != null ? min.intValue() : 0;
    }

    public int getReplicationMaxB() {
        Integer min = JHelper.getIntegerFromString(tfBreplicationMax.getText().trim());
        return min != null ? min.intValue() : 0;
    }

    public int getReplicationMaxC() {
        Integer min = JHelper.getIntegerFromString(tfCreplicationMax.getText().trim());
        return min != null ? min.intValue() : 0;
    }

    /**
     * Gives the owner the interface this panel reports dimension, length and angle changes to.
     */
    public PeriodicBoundaryInterface getPeriodicInterface() {
        return periodicInterface;
    }
}
