/*
 * Builds one shared vertical Swing toolbar of tool buttons for the molecule builder and keeps each
 * button's selected, active and enabled state in step with the active working panel. Each button's
 * id is its own hashCode, stored in a public static field during construction, and that id is what
 * gets passed to the active panel through toolbarButtonToggled or toolbarButtonPressed. The mode
 * buttons share one ButtonGroup with three view buttons taken from MainToolbar, so selecting one
 * of them deselects the others. internalEvent runs on InternalEventDispatcher notifications and on
 * some button changes. It recomputes which buttons are enabled from the panel type and the current
 * selection, then replays the tool states into an Editor3D panel. toggleButton lets other code set
 * a button's state by id, and itemStateChanged mirrors user clicks into the active flag and the
 * panel.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.compounds.CbButtonTT;
import de.zenrinia.cosmobasics.compounds.CbToggleButton;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.gui.editor.Editor3D;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmovis.NavigatableFrame;
import de.zenrinia.cosmovis.dialogs.DialogInfo;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * Vertical toolbar holding the editing tools of the molecule builder.
 */
public class BuildToolbar extends JToolBar implements ActionListener, ItemListener,
                                              InternalEventListener {

    //~ Instance/static variables ............................................................................


    private MoleculeEditor me;

    /**
     * The single instance, created on the first getToolbar call; every static ID field below stays
     * 0 until that call runs the constructor.
     */
    private static BuildToolbar m_toolbar;

    /**
	 * Selection Tool
	 */
    public static int ID_TOOL_SELECT;

    /**
	 * Paint Tool
	 */
    public static int ID_TOOL_PAINT;

    /**
	 * Translation Tool
	 */
    public static int ID_TOOL_TRANSLATE;

    /**
	 * Rotation Tool
	 */
    public static int ID_TOOL_ROTATE;

    /**
	 * Scaling Tool
	 */
    public static int ID_TOOL_SCALE;

    /**
	 * Bond Angle Tool
	 */
    public static int ID_TOOL_BONDANGLE;

    /**
	 * Torsion Tool
	 */
    public static int ID_TOOL_TORSION;

    /**
	 * visit the vendor website
	 */
    public static int ID_MISC_COSMO;

    /**
	 * create a bond
	 */
    public static int ID_CREATE_BOND;

    /**
	 * center Molecule
	 */
    public static int ID_CENTER_MOLECULE;

    /**
     * Like the documented ID fields, set in the constructor to the hashCode of the matching
     * button; before that it is 0, the same value as ID_TOOL_NOTOOL.
     */
    public static int ID_TOOL_FRAGMENT;

    public static int ID_TOOL_MUTATION;

    /**
     * Id of a button that is created hidden and that internalEvent disables on every working panel
     * change.
     */
    public static int ID_TOOL_FRAGMENT_SEGMENT;

    public static int ID_TOOL_CONFORMER_GENERATION;

    /**
	 * No Tool
	 */
    public static int ID_TOOL_NOTOOL = 0;

    /**
     * The one plain action button in this class; it starts hidden and is added to the toolbar only
     * in stand-alone mode.
     */
    private CbButtonTT m_buttonMisc_cosmo;

    public CbToggleButton m_togglebuttonTool_select;

    public CbToggleButton m_togglebuttonTool_paint;

    public CbToggleButton m_togglebuttonTool_translate;

    public CbToggleButton m_togglebuttonTool_rotate;

    public CbToggleButton m_togglebuttonTool_scale;

    public CbToggleButton m_togglebuttonTool_bondAngle;

    public CbToggleButton m_togglebuttonTool_torsion;

    /**
     * Registered with addActionListener rather than addItemListener and kept out of the mode
     * group; it starts disabled, and internalEvent switches its enabled state through toggleButton
     * depending on the atom selection.
     */
    public CbToggleButton m_createBond;

    /**
     * Apart from being added to the toolbar, it is touched only by the two disable methods.
     */
    public CbToggleButton m_removeBond;

    public CbToggleButton m_centerMolecule;

    public CbToggleButton m_togglebuttonTool_fragment;

    public CbToggleButton m_togglebuttonTool_mutation;

    public CbToggleButton m_togglebuttonTool_fragmentSegmentTool;

    public CbToggleButton m_togglebuttonTool_ConformerGeneration;

    /**
     * Makes the mode buttons mutually exclusive; it also holds the rotate, translate and zoom view
     * buttons owned by MainToolbar, so picking a build tool deselects a view mode and the other
     * way round. Create bond, remove bond, center molecule and fragment segment are not members.
     */
    private ButtonGroup m_buttonGroupMode = new ButtonGroup();

    //~ Methods ..............................................................................................


    public static BuildToolbar getToolbar() {

        // Created on first use; every later call returns the same object, so all callers share its
        // button states.
        if (null == m_toolbar) {
            m_toolbar = new BuildToolbar();
        }

        return m_toolbar;
    }


    /**
     * Private, so getToolbar is the only way to get an instance. It builds every button, stores
     * each hashCode in its ID field, groups the mode buttons, adds them in display order and
     * subscribes to two internal event types.
     */
    private BuildToolbar() {
        super(JToolBar.VERTICAL);

        m_buttonMisc_cosmo = new CbButtonTT();

        m_togglebuttonTool_select = new CbToggleButton();
        m_togglebuttonTool_paint = new CbToggleButton();

        m_togglebuttonTool_translate = new CbToggleButton();
        m_togglebuttonTool_rotate = new CbToggleButton();
        m_togglebuttonTool_scale = new CbToggleButton();
        m_togglebuttonTool_bondAngle = new CbToggleButton();

        m_togglebuttonTool_torsion = new CbToggleButton();

        m_togglebuttonTool_fragment = new CbToggleButton();

        m_togglebuttonTool_mutation = new CbToggleButton();

        m_togglebuttonTool_fragmentSegmentTool = new CbToggleButton();

        m_togglebuttonTool_ConformerGeneration = new CbToggleButton();

        m_createBond = new CbToggleButton();
        m_createBond.setActive(false);
        m_removeBond = new CbToggleButton();
        m_centerMolecule = new CbToggleButton();

        m_buttonMisc_cosmo.setIcon(new ImageIcon(NavigatableFrame.class
                                                     .getResource("resources/cosmosmall.jpg")));
        // Every button here gets a 32 by 32 pixel size and a one-pixel bottom and right margin.
        m_buttonMisc_cosmo.setPreferredSize(new Dimension(32, 32));
        m_buttonMisc_cosmo.setMargin(new Insets(0, 0, 1, 1));
        m_buttonMisc_cosmo.addActionListener(this);
        m_buttonMisc_cosmo.setToolTipText(COSMObuild.resBCbuild
                                              .getString("TT_VISIT_ZENRINIA"));
        // Starts hidden, and nothing in this class makes it visible; its id is still recorded so
        // actionPerformed can recognise its clicks.
        m_buttonMisc_cosmo.setVisible(false);

        // the button ids are the hash codes of the buttons
        ID_MISC_COSMO = m_buttonMisc_cosmo.hashCode();

        m_togglebuttonTool_select.setIcon(Resources.ICON_SELECT_TOOL_24);
        m_togglebuttonTool_select.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_select.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_select.addItemListener(this);
        m_togglebuttonTool_select.setToolTipText(COSMObuild.resBCbuild
                                                     .getString("TT_SELECT_TOOL_Q"));
        // Select is the only build tool that starts selected and active, so the builder opens in
        // selection mode.
        m_togglebuttonTool_select.setSelected(true);
        m_togglebuttonTool_select.setActive(true);

        ID_TOOL_SELECT = m_togglebuttonTool_select.hashCode();

        m_togglebuttonTool_paint.setIcon(Resources.ICON_JOB_EDIT_24);
        m_togglebuttonTool_paint.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_paint.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_paint.addItemListener(this);
        m_togglebuttonTool_paint.setToolTipText(COSMObuild.resBCbuild
                                                    .getString("TT_DRAW_TOOL_D"));
        m_togglebuttonTool_paint.setSelected(false);
        m_togglebuttonTool_paint.setActive(false);

        ID_TOOL_PAINT = m_togglebuttonTool_paint.hashCode();

        m_togglebuttonTool_translate
            .setIcon(Resources.ICON_BUTTON_ARROW_RECTANGULAR_OUT_24);
        m_togglebuttonTool_translate.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_translate.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_translate.addItemListener(this);
        m_togglebuttonTool_translate.setToolTipText(COSMObuild.resBCbuild
                                                        .getString("TT_TRANSLATE_TOOL_W"));
        m_togglebuttonTool_translate.setSelected(false);
        m_togglebuttonTool_translate.setActive(false);

        ID_TOOL_TRANSLATE = m_togglebuttonTool_translate.hashCode();

        m_togglebuttonTool_rotate
            .setIcon(Resources.ICON_BUTTON_ARROW_CIRCULAR_DOUBLE_24);
        m_togglebuttonTool_rotate.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_rotate.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_rotate.addItemListener(this);
        m_togglebuttonTool_rotate.setToolTipText(COSMObuild.resBCbuild
                                                     .getString("TT_ROTATE_TOOL_E"));
        m_togglebuttonTool_rotate.setSelected(false);
        m_togglebuttonTool_rotate.setActive(false);

        ID_TOOL_ROTATE = m_togglebuttonTool_rotate.hashCode();

        m_togglebuttonTool_scale.setIcon(Resources.ICON_BUTTON_ARROW_DIAGONAL_IN_24);
        m_togglebuttonTool_scale.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_scale.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_scale.addItemListener(this);
        m_togglebuttonTool_scale.setToolTipText(COSMObuild.resBCbuild
                                                    .getString("TT_SCALE_TOOL_R"));
        m_togglebuttonTool_scale.setSelected(false);
        m_togglebuttonTool_scale.setActive(false);

        ID_TOOL_SCALE = m_togglebuttonTool_scale.hashCode();

        m_togglebuttonTool_bondAngle.setIcon(Resources.ICON_BONDANGLE_TOOL_24);
        m_togglebuttonTool_bondAngle.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_bondAngle.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_bondAngle.addItemListener(this);
        m_togglebuttonTool_bondAngle
            .setToolTipText(COSMObuild.resBCbuild
                                .getString("TT_CHANGE_BOND_ANGLE_TOOL_A"));
        m_togglebuttonTool_bondAngle.setSelected(false);
        m_togglebuttonTool_bondAngle.setActive(false);

        ID_TOOL_BONDANGLE = m_togglebuttonTool_bondAngle.hashCode();

        m_togglebuttonTool_torsion.setIcon(Resources.ICON_TORSION_TOOL_24);
        m_togglebuttonTool_torsion.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_torsion.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_torsion.addItemListener(this);
        m_togglebuttonTool_torsion.setToolTipText(COSMObuild.resBCbuild
                                                      .getString("TT_TORSION_TOOL_S"));
        m_togglebuttonTool_torsion.setSelected(false);
        m_togglebuttonTool_torsion.setActive(false);

        ID_TOOL_TORSION = m_togglebuttonTool_torsion.hashCode();

        m_togglebuttonTool_fragment
            .setIcon(Resources.ICON_SAVE_TO_BUILDING_BLOCK_LIBRARY_24);
        m_togglebuttonTool_fragment.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_fragment.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_fragment.addItemListener(this);
        m_togglebuttonTool_fragment
            .setToolTipText(COSMObuild.resBCbuild
                                .getString("TT_ADD_TO_BUILDING_BLOCK_LIBRARY_B"));
        m_togglebuttonTool_fragment.setSelected(false);
        m_togglebuttonTool_fragment.setActive(false);

        ID_TOOL_FRAGMENT = m_togglebuttonTool_fragment.hashCode();

        m_togglebuttonTool_mutation.setIcon(Resources.ICON_REST_24);
        m_togglebuttonTool_mutation.setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_mutation.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_mutation.addItemListener(this);
        m_togglebuttonTool_mutation
            .setToolTipText(
            COSMObuild.resBCbuild
                .getString("TT_CREATE_NEW_COMBINATORIAL_LIBRARY_COMPOUND_SET"));
        m_togglebuttonTool_mutation.setSelected(false);
        m_togglebuttonTool_mutation.setActive(false);

        ID_TOOL_MUTATION = m_togglebuttonTool_mutation.hashCode();

        m_togglebuttonTool_fragmentSegmentTool
            .setIcon(Resources.ICON_FRAGMENTS_24);
        m_togglebuttonTool_fragmentSegmentTool
            .setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_fragmentSegmentTool.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_fragmentSegmentTool.addItemListener(this);
        m_togglebuttonTool_fragmentSegmentTool
            .setToolTipText(
            COSMObuild.resBCbuild.getString("TT_OPEN_CLOSE_FRAGMENT_TOOL"));
        m_togglebuttonTool_fragmentSegmentTool.setSelected(false);
        m_togglebuttonTool_fragmentSegmentTool.setActive(false);
        // Besides starting hidden, this button is kept out of the mode group, and toggleButton
        // always resets it to unselected.
        m_togglebuttonTool_fragmentSegmentTool.setVisible(false);

        ID_TOOL_FRAGMENT_SEGMENT = m_togglebuttonTool_fragmentSegmentTool
            .hashCode();

        m_togglebuttonTool_ConformerGeneration
            .setIcon(Resources.ICON_CREATE_ROTATIONS_24);
        m_togglebuttonTool_ConformerGeneration
            .setPreferredSize(new Dimension(32, 32));
        m_togglebuttonTool_ConformerGeneration.setMargin(new Insets(0, 0, 1, 1));
        m_togglebuttonTool_ConformerGeneration.addItemListener(this);
        m_togglebuttonTool_ConformerGeneration
            .setToolTipText(
            COSMObuild.resBCbuild.getString("TT_CONFORMER_GENERATION_TOOL"));
        m_togglebuttonTool_ConformerGeneration.setSelected(false);
        m_togglebuttonTool_ConformerGeneration.setActive(false);

        ID_TOOL_CONFORMER_GENERATION = m_togglebuttonTool_ConformerGeneration
            .hashCode();

        // ButtonGroup.add keeps a selected button as the group's selection only if the group has
        // none yet. Select is added first while selected, so it becomes the selection; a selected
        // button added after it would be deselected.
        m_buttonGroupMode.add(m_togglebuttonTool_select);
        m_buttonGroupMode.add(m_togglebuttonTool_paint);
        // These three view buttons belong to MainToolbar but join this group, and internalEvent
        // also sets whether they are enabled.
        m_buttonGroupMode.add(MainToolbar.getToolbar()
                                  .getM_togglebuttonView_rotate());
        m_buttonGroupMode.add(MainToolbar.getToolbar()
                                  .getM_togglebuttonView_translate());
        m_buttonGroupMode.add(MainToolbar.getToolbar()
                                  .getM_togglebuttonView_zoom());

        m_buttonGroupMode.add(m_togglebuttonTool_translate);
        m_buttonGroupMode.add(m_togglebuttonTool_rotate);
        m_buttonGroupMode.add(m_togglebuttonTool_scale);
        m_buttonGroupMode.add(m_togglebuttonTool_bondAngle);
        m_buttonGroupMode.add(m_togglebuttonTool_torsion);
        m_buttonGroupMode.add(m_togglebuttonTool_fragment);
        m_buttonGroupMode.add(m_togglebuttonTool_mutation);
        m_buttonGroupMode.add(m_togglebuttonTool_ConformerGeneration);

        // Create bond reports through actionPerformed, so a click reaches the panel as
        // toolbarButtonPressed rather than toolbarButtonToggled. Its tooltip is a literal, not a
        // resource string.
        m_createBond.setIcon(Resources.ICON_CREATE_BOND_24);
        m_createBond.setPreferredSize(new Dimension(32, 32));
        m_createBond.setMargin(new Insets(0, 0, 1, 1));
        m_createBond.addActionListener(this);
        m_createBond.setToolTipText("Create bond");
        // Starts disabled; only toggleButton with ID_CREATE_BOND changes this.
        m_createBond.setEnabled(false);

        ID_CREATE_BOND = m_createBond.hashCode();

        m_centerMolecule.setIcon(Resources.ICON_CENTER_MOLECULE_0_24);
        m_centerMolecule.setPreferredSize(new Dimension(32, 32));
        m_centerMolecule.setMargin(new Insets(0, 0, 1, 1));
        m_centerMolecule.addActionListener(this);
        m_centerMolecule.setToolTipText(COSMObuild.resBCbuild
                                            .getString("MI_CENTER_MOLECULE"));
        // Center molecule also reports through actionPerformed; internalEvent enables it only for
        // Editor3D panels.
        m_centerMolecule.setActive(false);

        ID_CENTER_MOLECULE = m_centerMolecule.hashCode();

        // The order of these add calls is the top-to-bottom order in the vertical toolbar.
        // Separators split the selection, transform, geometry and bond groups.
        add(m_togglebuttonTool_select);
        add(m_togglebuttonTool_paint);
        addSeparator();
        add(m_togglebuttonTool_translate);
        add(m_togglebuttonTool_rotate);
        add(m_togglebuttonTool_scale);
        add(m_centerMolecule);
        addSeparator();
        add(m_togglebuttonTool_bondAngle);
        add(m_togglebuttonTool_torsion);
        addSeparator();
        add(m_createBond);
        add(m_removeBond);

        add(m_togglebuttonTool_fragment);

        // The mutation button is left out for one configured application name, and the conformer
        // button for that one and another. A left-out button is still created, grouped and updated
        // by the other methods.
        if (!CbConfiguration.APPLICATION.equals("COSMOthermX")) {
            add(m_togglebuttonTool_mutation);

            // not for TmoleX
            if (!CbConfiguration.APPLICATION.equals("TmoleX")) {
                add(m_togglebuttonTool_ConformerGeneration);
            }

        }

        add(m_togglebuttonTool_fragmentSegmentTool);

        // In stand-alone mode the misc button is added below a 50-pixel spacer that sets it apart
        // from the tools.
        if (COSMObuild.isStandAlone()) {
            addSeparator(new Dimension(0, 50));
            add(m_buttonMisc_cosmo);
        }

        // register for internal events of type 0 and 1
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
    }


    /**
     * Applied by internalEvent to panels of type WorkingPanel.AIM_MODES. It disables and
     * deactivates every editing button except select and center molecule, which keep the state
     * internalEvent has just given them.
     */
    public void disableAllButtonsForUseAIM() {

        // disable the editor mode buttons
        m_togglebuttonTool_bondAngle.setEnabled(false);
        m_togglebuttonTool_bondAngle.setActive(false);

        m_togglebuttonTool_fragment.setEnabled(false);
        m_togglebuttonTool_fragment.setActive(false);

        m_togglebuttonTool_mutation.setEnabled(false);
        m_togglebuttonTool_mutation.setActive(false);

        m_togglebuttonTool_fragmentSegmentTool.setEnabled(false);
        m_togglebuttonTool_fragmentSegmentTool.setActive(false);

        m_togglebuttonTool_paint.setEnabled(false);
        m_togglebuttonTool_paint.setActive(false);

        m_togglebuttonTool_rotate.setEnabled(false);
        m_togglebuttonTool_rotate.setActive(false);

        m_togglebuttonTool_scale.setEnabled(false);
        m_togglebuttonTool_scale.setActive(false);

        m_togglebuttonTool_torsion.setEnabled(false);
        m_togglebuttonTool_torsion.setActive(false);

        m_togglebuttonTool_translate.setEnabled(false);
        m_togglebuttonTool_translate.setActive(false);

        m_togglebuttonTool_ConformerGeneration.setEnabled(false);
        m_togglebuttonTool_ConformerGeneration.setActive(false);

        m_createBond.setEnabled(false);
        m_createBond.setActive(false);
        m_removeBond.setEnabled(false);
        m_removeBond.setActive(false);

    }


    /**
     * Applied when CbConfiguration.isFragmentModi is set. It matches disableAllButtonsForUseAIM
     * except that the fragment-segment button is not touched, because internalEvent has already
     * disabled it.
     */
    public void disableAllButtonsForUseFragmentModi() {

        // disable the editor mode buttons
        m_togglebuttonTool_bondAngle.setEnabled(false);
        m_togglebuttonTool_bondAngle.setActive(false);

        m_togglebuttonTool_fragment.setEnabled(false);
        m_togglebuttonTool_fragment.setActive(false);

        m_togglebuttonTool_mutation.setEnabled(false);
        m_togglebuttonTool_mutation.setActive(false);

        m_togglebuttonTool_paint.setEnabled(false);
        m_togglebuttonTool_paint.setActive(false);

        m_togglebuttonTool_rotate.setEnabled(false);
        m_togglebuttonTool_rotate.setActive(false);

        m_togglebuttonTool_scale.setEnabled(false);
        m_togglebuttonTool_scale.setActive(false);

        m_togglebuttonTool_torsion.setEnabled(false);
        m_togglebuttonTool_torsion.setActive(false);

        m_togglebuttonTool_translate.setEnabled(false);
        m_togglebuttonTool_translate.setActive(false);

        m_togglebuttonTool_ConformerGeneration.setEnabled(false);
        m_togglebuttonTool_ConformerGeneration.setActive(false);

        m_createBond.setEnabled(false);
        m_createBond.setActive(false);
        m_removeBond.setEnabled(false);
        m_removeBond.setActive(false);

    }


    /**
     * Called by InternalEventDispatcher for the two subscribed types and directly by
     * itemStateChanged. The selection-based enabling at the top runs on every call; everything
     * after the type check runs only for working-panel changes.
     */
    @Override
    public void internalEvent(Object source, int iType) {

        // Bond angle needs a MoleculeEditor with exactly two selected bonds: a count of 2 enables
        // it, while 0, 1 or 3 disable it.
        m_togglebuttonTool_bondAngle
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor
                            && WorkingPane.getWorkingPane()
                                .getActivePanel()
                                .getSelected(EditableBond.class).length == 2);

        // Torsion accepts one or three selected bonds: counts 1 and 3 enable it, counts 0, 2 and 4
        // disable it.
        m_togglebuttonTool_torsion
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor
                            && (WorkingPane
                                    .getWorkingPane()
                                    .getActivePanel()
                                    .getSelected(EditableBond.class).length == 1 || WorkingPane
                                    .getWorkingPane()
                                    .getActivePanel()
                                    .getSelected(EditableBond.class).length == 3));

        // Only for a MoleculeEditor panel do me and the create-bond state get updated. For any
        // other panel, me keeps the last editor seen and create bond keeps its last enabled state.
        if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
            me = (MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel();

            Selectable[] selected = ((MoleculeEditor) WorkingPane.getWorkingPane()
                .getActivePanel()).getSelected();

            // a bond can only be created between exactly two selected atoms
            if (selected.length == 2 && selected[0] instanceof EditableAtom
                && selected[1] instanceof EditableAtom)
                BuildToolbar.getToolbar().toggleButton(ID_CREATE_BOND, true);
            else
                BuildToolbar.getToolbar().toggleButton(ID_CREATE_BOND, false);

        }

        // the remaining updates only apply to events of type 0
        if (iType != InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED)
            return;

        // After a switch to a MoleculeEditor, bond angle falls back to select if bond angle was
        // selected or the molecule has no atoms. The null checks guard the getMolecule chain, and
        // each setSelected is paired with setActive so the two flags agree.
        if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor
            && (m_togglebuttonTool_bondAngle.isSelected()
                || (WorkingPane.getWorkingPane().getActivePanel() != null
                    && WorkingPane.getWorkingPane().getActivePanel().getMolecule() != null && WorkingPane
                    .getWorkingPane().getActivePanel().getMolecule()
                    .getAtomCount() == 0))) {
            m_togglebuttonTool_bondAngle.setSelected(false);
            m_togglebuttonTool_bondAngle.setActive(false);
            m_togglebuttonTool_select.setSelected(true);
            m_togglebuttonTool_select.setActive(true);
        }

        // Select and the three MainToolbar view buttons need a Viewer3D panel. A null active panel
        // fails every instanceof test below, so the buttons gated this way all end up disabled.
        m_togglebuttonTool_select
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
        MainToolbar
            .getToolbar()
            .getM_togglebuttonView_rotate()
            .setEnabled(
            WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
        MainToolbar
            .getToolbar()
            .getM_togglebuttonView_translate()
            .setEnabled(
            WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
        MainToolbar
            .getToolbar()
            .getM_togglebuttonView_zoom()
            .setEnabled(
            WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);

        // The transform, fragment, mutation, conformer and center buttons all require an Editor3D
        // panel.
        m_togglebuttonTool_translate
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D);
        m_togglebuttonTool_rotate
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D);
        m_togglebuttonTool_scale
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D);
        m_togglebuttonTool_fragment
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D);
        m_togglebuttonTool_mutation
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D);
        // Disabled on every working-panel change, whatever the panel type.
        m_togglebuttonTool_fragmentSegmentTool.setEnabled(false);

        m_togglebuttonTool_ConformerGeneration
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D);

        m_centerMolecule
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D);

        // Paint, like bond angle and torsion above, requires a MoleculeEditor.
        m_togglebuttonTool_paint
            .setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor);

        // Past this point the panel is an Editor3D, and the current tool states are replayed to it
        // so the new panel starts in the mode the toolbar shows. Any other panel returns here,
        // which also skips the AIM and fragment-mode disabling.
        if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D))
            return;

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_SELECT, m_togglebuttonTool_select.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_TRANSLATE, m_togglebuttonTool_translate.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_ROTATE, m_togglebuttonTool_rotate.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_SCALE, m_togglebuttonTool_scale.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_FRAGMENT, m_togglebuttonTool_fragment.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_MUTATION, m_togglebuttonTool_mutation.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_FRAGMENT_SEGMENT,
            m_togglebuttonTool_fragmentSegmentTool.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_CONFORMER_GENERATION,
            m_togglebuttonTool_ConformerGeneration.isSelected());

        // Bond angle, torsion and paint states are replayed only to MoleculeEditor panels. Only
        // those panels reach the AIM and fragment-mode checks.
        if (!(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor))
            return;

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_BONDANGLE, m_togglebuttonTool_bondAngle.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_TORSION, m_togglebuttonTool_torsion.isSelected());

        ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).toolbarButtonToggled(
            ID_TOOL_PAINT, m_togglebuttonTool_paint.isSelected());

        // The AIM check runs after all the enabling above, so its disabling wins for AIM_MODES
        // panels.
        if (null != WorkingPane.getWorkingPane().getActivePanel()
            && WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.AIM_MODES) {

            disableAllButtonsForUseAIM();
        }

        // The global fragment-mode flag is checked after the AIM case, and both can apply to the
        // same panel.
        if (CbConfiguration.isFragmentModi) {

            disableAllButtonsForUseFragmentModi();

        }

    }


    /**
     * Receives clicks from the misc, create-bond and center-molecule buttons, the ones registered
     * with addActionListener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Sources are told apart by hashCode, which matches the ids stored in the constructor. The
        // misc button opens the vendor web page through OpenHelper.
        if (e.getSource().hashCode() == ID_MISC_COSMO)
            OpenHelper.openBrowserWithUrl("http://www.vendor.example");

        // Every press, including a misc-button press, is forwarded with its id to a non-null
        // active panel. With no active panel the press goes nowhere.
        if (WorkingPane.getWorkingPane().getActivePanel() != null) WorkingPane
            .getWorkingPane().getActivePanel()
            .toolbarButtonPressed(e.getSource().hashCode());

    }


    /**
     * First step of a launcher chain: it runs an external command on the uri and moves to
     * showNautilus if Runtime.exec throws. exec throws when the command cannot be started, not
     * when it exits with an error, so only a launch failure moves down the chain.
     */
    private void showKonq(String uri) {

        try {

            Runtime.getRuntime().exec("konqueror " + uri);

        } catch (Exception e) {

            showNautilus(uri);
        }
    }


    /**
     * Second step of the chain: a different external command, which falls back to openMac on any
     * exception.
     */
    private void showNautilus(String uri) {

        try {

            Runtime.getRuntime().exec("nautilus " + uri);

        } catch (Exception e) {

            openMac(uri);
        }
    }


    /**
     * Last command in the chain. If it cannot start either, a message dialog names the uri
     * instead.
     */
    private void openMac(String uri) {

        try {

            Runtime.getRuntime().exec("open " + uri);

        } catch (Exception e) {

            JOptionPane.showMessageDialog(this, "Cannot open " + uri);
        }
    }


    /**
     * Handles both select and deselect events from every button registered with addItemListener,
     * all of them CbToggleButtons. Within the mode group, one click fires once for the button
     * leaving and once for the button joining, so active follows selected both ways.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {

        if (e.getSource().equals(m_togglebuttonTool_select))
            m_togglebuttonTool_select.setActive(m_togglebuttonTool_select
                .isSelected());
        else if (e.getSource().equals(m_togglebuttonTool_paint))
            m_togglebuttonTool_paint.setActive(m_togglebuttonTool_paint
                .isSelected());
        else if (e.getSource().equals(m_togglebuttonTool_rotate))
            m_togglebuttonTool_rotate.setActive(m_togglebuttonTool_rotate
                .isSelected());
        else if (e.getSource().equals(m_togglebuttonTool_translate))
            m_togglebuttonTool_translate
                .setActive(m_togglebuttonTool_translate.isSelected());
        else if (e.getSource().equals(m_togglebuttonTool_scale))
            m_togglebuttonTool_scale.setActive(m_togglebuttonTool_scale.isSelected());
        else if (e.getSource().equals(m_togglebuttonTool_bondAngle))
            m_togglebuttonTool_bondAngle.setActive(m_togglebuttonTool_bondAngle
                .isSelected());
        else if (e.getSource().equals(m_togglebuttonTool_torsion))
            m_togglebuttonTool_torsion
                .setActive(m_togglebuttonTool_torsion.isSelected());
        else if (e.getSource().equals(m_togglebuttonTool_fragment)) {
            m_togglebuttonTool_fragment.setActive(m_togglebuttonTool_fragment
                .isSelected());
            // The info dialog appears only when the button becomes selected, not when it is
            // deselected.
            if (m_togglebuttonTool_fragment.isSelected())
                new DialogInfo(CbConfiguration.INFO_DIALOG_BUILDING_TOOL);

        } else if (e.getSource().equals(m_togglebuttonTool_mutation)) {
            m_togglebuttonTool_mutation.setActive(m_togglebuttonTool_mutation
                .isSelected());

            if (m_togglebuttonTool_mutation.isSelected())
                new DialogInfo(CbConfiguration.INFO_DIALOG_COMBINATORIAL_TOOL);

        } else if (e.getSource().equals(m_togglebuttonTool_fragmentSegmentTool)) {

            // This button is never marked active. It triggers the editor's fragment display menu
            // item rather than holding a lasting mode.
            m_togglebuttonTool_fragmentSegmentTool.setActive(false);

            // Selecting it clicks select first, which passes through the group and this listener
            // and leaves select as the current mode.
            if (m_togglebuttonTool_fragmentSegmentTool.isSelected()) {
                m_togglebuttonTool_select.doClick();
            }

            // Depends on me having been set by an earlier internalEvent for a MoleculeEditor
            // panel. It clicks the fragment display menu item on both select and deselect.
            me.getM_menuitemMultiple_displayFragmentModi().doClick();

            // Re-runs internalEvent with type 0 so the enable states are recomputed. The part
            // after its type check runs only if 0 equals EVENT_WORKING_PANEL_CHANGED.
            internalEvent(this, 0);

        } else if (e.getSource().equals(m_togglebuttonTool_ConformerGeneration)) {

            // In a MoleculeEditor, selecting adds the extra canvas and deselecting removes it. For
            // other panel types only the active flag and the dialog change.
            if (WorkingPane.getWorkingPane().getActivePanel() != null
                && WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {

                if (m_togglebuttonTool_ConformerGeneration.isSelected()) {
                    ((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel())
                        .addYCanvas();
                } else {
                    ((MoleculeEditor) WorkingPane.getWorkingPane().getActivePanel())
                        .removeYCanvas();
                }
            }

            m_togglebuttonTool_ConformerGeneration
                .setActive(m_togglebuttonTool_ConformerGeneration.isSelected());

            // As with fragment and mutation, the info dialog appears only when the button becomes
            // selected.
            if (m_togglebuttonTool_ConformerGeneration.isSelected())
                new DialogInfo(CbConfiguration.INFO_DIALOG_CONFORMERS_TOOL);

        }

        // Every item event ends here, deselections included: the active panel receives the
        // button's id and its new selected state. The cast holds because only CbToggleButtons are
        // registered with this listener.
        if (WorkingPane.getWorkingPane().getActivePanel() != null) WorkingPane
            .getWorkingPane()
            .getActivePanel()
            .toolbarButtonToggled(e.getSource().hashCode(),
            ((CbToggleButton) e.getSource()).isSelected());

    }


    /**
	 * Sets the toggle state of the button with the given id
	 *
	 * @param iID
	 *            The id of the button
	 * @param fToggled
	 *            The new toggled value
	 */
    public void toggleButton(int iID, boolean fToggled) {

        // MainToolbar sees the id first, so one call can serve buttons on both toolbars.
        MainToolbar.getToolbar().toggleButton(iID, fToggled);

        // Each tool branch applies only while its button is enabled. For example, with paint
        // disabled, toggleButton(ID_TOOL_PAINT, true) skips the paint branch and paint stays
        // unselected. When setSelected changes the state, it also fires itemStateChanged, which
        // forwards the change to the active panel.
        if (iID == ID_TOOL_SELECT && m_togglebuttonTool_select.isEnabled()) {
            m_togglebuttonTool_select.setSelected(fToggled);
            m_togglebuttonTool_select.setActive(fToggled);
        } else if (iID == ID_TOOL_PAINT && m_togglebuttonTool_paint.isEnabled()) {
            m_togglebuttonTool_paint.setSelected(fToggled);
            m_togglebuttonTool_paint.setActive(fToggled);
        } else if (iID == ID_TOOL_TRANSLATE && m_togglebuttonTool_translate.isEnabled()) {
            m_togglebuttonTool_translate.setSelected(fToggled);
            m_togglebuttonTool_translate.setActive(fToggled);
        } else if (iID == ID_TOOL_ROTATE && m_togglebuttonTool_rotate.isEnabled()) {
            m_togglebuttonTool_rotate.setSelected(fToggled);
            m_togglebuttonTool_rotate.setActive(fToggled);
        } else if (iID == ID_TOOL_SCALE && m_togglebuttonTool_scale.isEnabled()) {
            m_togglebuttonTool_scale.setSelected(fToggled);
            m_togglebuttonTool_scale.setActive(fToggled);
        } else if (iID == ID_TOOL_BONDANGLE && m_togglebuttonTool_bondAngle.isEnabled()) {
            m_togglebuttonTool_bondAngle.setSelected(fToggled);
            m_togglebuttonTool_bondAngle.setActive(fToggled);
        } else if (iID == ID_TOOL_TORSION && m_togglebuttonTool_torsion.isEnabled()) {
            m_togglebuttonTool_torsion.setSelected(fToggled);
            m_togglebuttonTool_torsion.setActive(fToggled);
        } else if (iID == ID_TOOL_FRAGMENT && m_togglebuttonTool_fragment.isEnabled()) {
            m_togglebuttonTool_fragment.setSelected(fToggled);
            m_togglebuttonTool_fragment.setActive(fToggled);
        } else if (iID == ID_TOOL_MUTATION && m_togglebuttonTool_mutation.isEnabled()) {
            m_togglebuttonTool_mutation.setSelected(fToggled);
            m_togglebuttonTool_mutation.setActive(fToggled);
        } else if (iID == ID_TOOL_FRAGMENT_SEGMENT
                   && m_togglebuttonTool_fragmentSegmentTool.isEnabled()) {
            // The fragment-segment button is always reset to unselected and inactive, whatever
            // fToggled says.
            m_togglebuttonTool_fragmentSegmentTool.setSelected(false);
            m_togglebuttonTool_fragmentSegmentTool.setActive(false);
        } else if (iID == ID_TOOL_NOTOOL && fToggled) {
            m_buttonGroupMode.clearSelection();

        } else if (iID == ID_CREATE_BOND) {
            // For create bond the flag sets enabled, not selected; internalEvent passes true only
            // when exactly two atoms are selected.
            m_createBond.setEnabled(fToggled);
        } else if (iID == ID_TOOL_CONFORMER_GENERATION) {
            // Unlike the other tool branches, conformer generation has no enabled check, so the
            // state is set even while the button is disabled.
            m_togglebuttonTool_ConformerGeneration.setSelected(fToggled);
            m_togglebuttonTool_ConformerGeneration.setActive(fToggled);
        }
    }
}
