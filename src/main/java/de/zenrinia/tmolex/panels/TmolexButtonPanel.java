/*
 * Drives the job workflow bar: a row of step buttons, a row for choosing a job template and a
 * charge and applying them, and a progress panel for template runs over many molecules. The end
 * color of each step button holds that step's state. simpleCheck derives these colors from the
 * active job and its molecule, actionPerformed turns a clicked yellow step cyan and marks it
 * visited on the job, and checkStart reads the colors back to decide whether Start may be enabled.
 * projectChanged and moleculeChanged turn project and molecule events into visited flags and then
 * call simpleCheck. activateTemplate reads the chosen template, applies the charge and hands the
 * work to a TemplateHandler, whose progress panel calls stateChanged back when it reaches 100.
 */
package de.zenrinia.tmolex.panels;

import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.components.TemplateMenuLabel;
import de.zenrinia.cosmobasics.components.TemplateMenuLabelInterface;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.Checker;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.TmoleXMainFileMenu;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.dialogs.TemplateDialog;
import de.zenrinia.tmolex.dialogs.panels.MultipleTemplateStartProgressPanel;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.handler.TemplateHandler;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MopacTemplate;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateJob;
import de.zenrinia.tmolex.projects.TemplateList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TmolexButtonPanel
        extends TmolexPanel
        implements ActionListener, ChangeListener, TemplateMenuLabelInterface
{

    /**
     * The six step buttons. Their end colors (white, orange, yellow, cyan) carry the workflow
     * state and are compared by identity with the TmoleXColor constants, so only those exact
     * instances count as a state.
     */
    private TxButton btnGeometry;
    private TxButton btnAtomicAttributes;
    private TxButton btnMolecularAttributes;
    private TxButton btnGeneral;
    private TxButton btnStartJob;
    private TxButton btnResults;
    private CbPanel pJob;
    /**
     * Name of the last clicked step button, one of the GuiParameter names; it stays null until the
     * first click.
     */
    private String strPressedButton;
    /**
     * The end color btnGeometry has right after construction; forbidden paints disabled steps with
     * it.
     */
    private Color colorGrey;
    /**
     * Holds only the six step buttons so that resetButtonBorder can clear all of them;
     * btnApplyTemplate is not a member.
     */
    private ButtonGroup buttons;
    static final int ITEM_CHANGED = 11;
    private static final long serialVersionUID = 1136L;
    private ImageIcon arrowImage = new ImageIcon(TxMainFrame.class.getResource("pics/arrow_white.png"));
    /**
     * PanelListeners notified by firePanelChanged in the order they were added.
     */
    private ArrayList<PanelListener> panelChangeListener;
    private TxButton btnApplyTemplate = new TxButton();
    /**
     * An item in the charge box is built as PREFIX_CHARGE + PREFIX_CHARGE_POINT + value;
     * getSelectedCharge removes these parts again to get the value back.
     */
    private static final String PREFIX_CHARGE = resBCbasics.getString("LAB_CHARGE");
    private static final String USE_FROM_INPUT = resBCbasics.getString("LAB_USE_FROM_INPUT");
    private static final String PREFIX_CHARGE_POINT = ":  ";
    /**
     * Index 0 means use the charge from the input; indexes 1 to 7 hold the charges -3 to 3.
     */
    private JComboBox cobCharge = new JComboBox();
    /**
     * Its component name holds the path of the chosen template file; a null or empty name means no
     * template is chosen.
     */
    private TemplateMenuLabel labTemplates;
    /**
     * When false, actionPerformed returns at once and ignores every event.
     */
    private boolean enableEvents = true;
    private ProjectHandler projectHandler;
    /**
     * Replaced in projectChanged by the active MultipleJob's handler, or by null; activateTemplate
     * creates one when it is null.
     */
    private TemplateHandler templateHandler;
    private TemplateReader templateReader = new TemplateReader();
    /**
     * Hidden until a template is applied to a MultipleTemplateJob; it reports progress back
     * through stateChanged.
     */
    private MultipleTemplateStartProgressPanel pStartProgress;
    /**
     * Painted stretched over the whole panel; switched between the normal and the extended image
     * while a template run is shown.
     */
    private Image backGroundImg;
    /**
     * Button and panel background images shared by all instances, loaded once at class
     * initialization through the system class loader.
     */
    public static final Image btnBgGreen = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/tx_button_green.png")).getImage();
    public static final Image btnBgGreenHover = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/tx_button_green_hover.png")).getImage();
    public static final Image btnBgYellow = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/tx_button_yellow.png")).getImage();
    public static final Image btnBgYellowHover = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/tx_button_yellow_hover.png")).getImage();
    public static final Image btnBgRed = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/tx_button_red.png")).getImage();
    public static final Image btnBgRedHover = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/tx_button_red_hover.png")).getImage();
    public static final Image btnBgWhite = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/tx_button_grey.png")).getImage();
    public static final Image btnBgWhiteHover = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/tx_button_grey_hover.png")).getImage();
    public static final Image bgButtonPanel = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/buttonPanelBG.png")).getImage();
    public static final Image bgButtonPanelExtended = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/buttonPanelBG_extendet.png")).getImage();


    /**
     * Creates a new TmolexButtonPanel object.
     */
    public TmolexButtonPanel(ProjectList projectList)
    {

        super(projectList); // ruft den Konstruktor der Basisklasse auf

        // Opaque, so Swing does not paint anything behind this panel; paintComponent covers its
        // whole area with the stretched background image.
        setOpaque(true);

        // The label calls back into this panel through TemplateMenuLabelInterface and offers
        // templates from the default, the user and the COSMOtherm default job template
        // directories.
        labTemplates = new TemplateMenuLabel(this, new File(TmoleXRessources.getStrDefJobtemplatesDir()),
                new File(TmoleXRessources.getStrUserJobtemplatesDir()),
                new File(TmoleXRessources.getStrDefCOSMOthermJobtemplatesDir()));

        try
        {
            // Starts with the normal background; activateTemplate and stateChanged switch it
            // later.
            backGroundImg = bgButtonPanel;
        }
        catch (Exception e)
        {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }

        // Must exist before initComponents runs, because initComponents adds every step button to
        // this group.
        buttons = new ButtonGroup();

        initComponents();

        // Runs after initComponents and replaces the list made there, so the panel starts with an
        // empty listener list.
        panelChangeListener = new ArrayList();
    }


    private void initComponents()
    {
        // Transparent, so the background image painted by this panel shows through the button
        // rows.
        pJob = new CbPanel();
        pJob.setOpaque(false);

        // Geometry is the only step usable from the start; its pressed color is orange, while the
        // middle steps use white for both colors.
        btnGeometry = new TxButton(resBTmoleX.getString("BTN_GEOMETRY"),
                Color.white,  //Default-Color
                TmoleXColor.orange,                                                                                 //Pressed-Color
                0,
                1);
        btnGeometry.setName(GuiParameter.GEOMETRY);
        btnGeometry.addActionListener(this);
        buttons.add(btnGeometry);
        // Captured before any status change, so forbidden can later restore this default color.
        colorGrey = btnGeometry.getEndColor();

        // Atomic attributes, molecular attributes, method and start stay disabled until
        // simpleCheck enables them for a molecule.
        btnAtomicAttributes = new TxButton(resBTmoleX.getString("BTN_ATOMIC_ATTRIBUTES"),
                Color.white,  //Default-Color
                Color.white,                                                                                        //Pressed-Color
                0,
                1);
        btnAtomicAttributes.setName(GuiParameter.ATOMIC_ATTRIBUTES);
        btnAtomicAttributes.addActionListener(this);
        btnAtomicAttributes.setEnabled(false);
        buttons.add(btnAtomicAttributes);

        btnMolecularAttributes = new TxButton(resBTmoleX.getString("BTN_MOLECULAR_ATTRIBUTES"),
                Color.white,  //Default-Color
                Color.white,                                                                                        //Pressed-Color
                0,
                1);
        btnMolecularAttributes.setName(GuiParameter.MOLECULAR_ATTRIBUTES);
        btnMolecularAttributes.addActionListener(this);
        btnMolecularAttributes.setEnabled(false);
        buttons.add(btnMolecularAttributes);

        btnGeneral = new TxButton(resBTmoleX.getString("BTN_METHOD"),
                Color.white,  //Default-Color
                Color.white,                                                                                        //Pressed-Color
                0,
                1);
        btnGeneral.setName(GuiParameter.METHOD);
        btnGeneral.addActionListener(this);
        btnGeneral.setEnabled(false);
        buttons.add(btnGeneral);

        btnStartJob = new TxButton(resBTmoleX.getString("BTN_START_JOB"),
                Color.white,  //Default-Color
                Color.white,                                                                                        //Pressed-Color
                0,
                1);
        btnStartJob.setName(GuiParameter.START_JOB);
        btnStartJob.addActionListener(this);
        btnStartJob.setEnabled(false);
        buttons.add(btnStartJob);

        // Results is enabled from the start and uses a light blue pressed color.
        btnResults = new TxButton(resBTmoleX.getString("BTN_RESULTS"),
                Color.white,
                TmoleXColor.blue_light,                                                                             //Pressed-Color
                0,
                1);
        btnResults.setName(GuiParameter.RESULTS);
        btnResults.addActionListener(this);
        btnResults.setEnabled(true);
        buttons.add(btnResults);

        // One GridBagLayout instance lays out both this panel and pJob.
        GridBagLayout gb = new GridBagLayout();

        setLayout(gb);
        pJob.setLayout(gb);

        // The same constraints object is changed and reused for every add; GridBagLayout stores a
        // copy on each add, so later changes to gbc do not affect components already added.
        CbGbConstraints gbc = new CbGbConstraints();

        // Eight items: use from input, then the charges -3 to 3; getSelectedCharge turns the
        // selected item back into a plain number string.
        cobCharge = new JComboBox(new String[]{PREFIX_CHARGE + PREFIX_CHARGE_POINT + USE_FROM_INPUT, PREFIX_CHARGE + PREFIX_CHARGE_POINT + "-3", PREFIX_CHARGE + PREFIX_CHARGE_POINT + "-2", PREFIX_CHARGE + PREFIX_CHARGE_POINT + "-1", PREFIX_CHARGE + PREFIX_CHARGE_POINT + " 0", PREFIX_CHARGE + PREFIX_CHARGE_POINT + " 1", PREFIX_CHARGE + PREFIX_CHARGE_POINT + " 2", PREFIX_CHARGE + PREFIX_CHARGE_POINT + " 3"});
        cobCharge.addActionListener(this);
        btnApplyTemplate = new TxButton(resBTmoleX.getString("BTN_APPLY_JOB_TEMPLATE"));
        btnApplyTemplate.addActionListener(this);

        // The project handler gets this panel as its second argument; projectChanged later sets
        // its project directory.
        projectHandler = new ProjectHandler(projectList, this);
        templateHandler = new TemplateHandler(projectList);

        panelChangeListener = new ArrayList();

        // First row: each step button gets weight 0.05 and is separated from the next by
        // horizontal glue of weight 0.10, so the gaps grow faster than the buttons when the panel
        // widens.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);

        gbc.setNewRow(0.05,
                1);
        gbc.fill = GridBagConstraints.BOTH;
        pJob.add(btnGeometry,
                gbc);

        gbc.weightx = 0.10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pJob.add(Box.createHorizontalGlue(),
                gbc);

        gbc.weightx = 0.05;
        gbc.fill = GridBagConstraints.BOTH;
        pJob.add(btnAtomicAttributes,
                gbc);

        gbc.weightx = 0.10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pJob.add(Box.createHorizontalGlue(),
                gbc);

        gbc.weightx = 0.05;
        gbc.fill = GridBagConstraints.BOTH;
        pJob.add(btnMolecularAttributes,
                gbc);

        gbc.weightx = 0.10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pJob.add(Box.createHorizontalGlue(),
                gbc);

        gbc.weightx = 0.05;
        gbc.fill = GridBagConstraints.BOTH;
        pJob.add(btnGeneral,
                gbc);

        gbc.weightx = 0.10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pJob.add(Box.createHorizontalGlue(),
                gbc);

        gbc.weightx = 0.05;
        gbc.fill = GridBagConstraints.BOTH;
        pJob.add(btnStartJob,
                gbc);

        gbc.weightx = 0.10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pJob.add(Box.createHorizontalGlue(),
                gbc);

        gbc.weightx = 0.05;
        gbc.fill = GridBagConstraints.BOTH;
        // REMAINDER closes the first row after btnResults, so the next add starts a new row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pJob.add(btnResults,
                gbc);

        pJob.setBorder(new EtchedBorder());

        // Second row: leading glue, the template label and the charge box two cells wide each, the
        // apply button one cell wide, then glue to the end of the row.
        gbc.weightx = 0.20;
        gbc.gridwidth = 2;
        pJob.add(Box.createHorizontalGlue(),
                gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.01;
        gbc.gridwidth = 2;
        pJob.add(labTemplates,
                gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 2;
        pJob.add(cobCharge,
                gbc);

        gbc.gridwidth = 1;
        gbc.weightx = 0.00;
        pJob.add(btnApplyTemplate,
                gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pJob.add(Box.createHorizontalGlue(),
                gbc);

        // Third row: the progress panel spans six cells and stays hidden until a multiple template
        // run starts.
        pStartProgress = new MultipleTemplateStartProgressPanel(templateHandler, false);
        pStartProgress.addChangeListener(this);
        pStartProgress.setVisible(false);
        gbc.gridwidth = 6;

        gbc.fill = GridBagConstraints.HORIZONTAL;
        pJob.add(pStartProgress,
                gbc);
        // pJob is the only child of this panel and fills it in both directions.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(pJob,
                gbc);
    }


    /**
     * Returns null until a step button has been clicked.
     */
    public String getPressedButton()
    {
        return strPressedButton;
    }


    /**
     * Handlet die Abfragen des Button's
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // With events disabled no state changes, no re-selection and no listener notification
        // happen.
        if (!enableEvents)
        {
            return;
        }
        // Fetched before any change; used for the visited flags and for re-selecting the job
        // further down.
        Job actJob = projectList.getActProject().getJobList().getActJob();
        // A click on a step button clears all highlights, highlights the pressed one and remembers
        // its name. The apply button is excluded so the current step stays marked, and the charge
        // box is not a CbButton, so it never changes strPressedButton.
        if (ae.getSource() instanceof CbButton && ae.getSource() != btnApplyTemplate)
        {
            CbButton pressedButton = (CbButton) ae.getSource();
            resetButtonBorder();
            pressedButton.setActive(true);
            strPressedButton = pressedButton.getName();
        }

        // Highlights the remembered step again, clearing the others and repainting, also for
        // clicks from the apply button or the charge box.
        if (strPressedButton != null)
        {
            markActiveButton(strPressedButton);
        }

        // A first visit turns a yellow step cyan, while orange or white steps keep their color.
        // The visited flag lets simpleCheck show cyan again after a later recalculation.
        if (ae.getSource() == btnAtomicAttributes)
        {
            if (btnAtomicAttributes.getEndColor() == TmoleXColor.yellow)
            {
                btnAtomicAttributes.setEndColor(TmoleXColor.cyan);
            }
            actJob.addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
        }
        else if (ae.getSource() == btnGeneral)
        {
            if (btnGeneral.getEndColor() == TmoleXColor.yellow)
            {
                btnGeneral.setEndColor(TmoleXColor.cyan);
            }
            actJob.addPanelWasVisited(GuiParameter.METHOD);
        }
        else if (ae.getSource() == btnGeometry)
        {
            if (btnGeometry.getEndColor() == TmoleXColor.yellow)
            {
                btnGeometry.setEndColor(TmoleXColor.cyan);
            }
            actJob.addPanelWasVisited(GuiParameter.GEOMETRY);
        }
        else if (ae.getSource() == btnMolecularAttributes)
        {
            if (btnMolecularAttributes.getEndColor() == TmoleXColor.yellow)
            {
                btnMolecularAttributes.setEndColor(TmoleXColor.cyan);
            }
            actJob.addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
        }
        else if (ae.getSource() == btnApplyTemplate)
        {
            // Set to yellow first; it turns cyan only when activateTemplate returns for a chosen
            // template. With no template chosen a message is shown and the button stays yellow.
            btnApplyTemplate.setEndColor(TmoleXColor.yellow);
            if (labTemplates.getName() != null && !labTemplates.getName().isEmpty())
            {
                activateTemplate(labTemplates.getName(), getSelectedCharge());
                btnApplyTemplate.setEndColor(TmoleXColor.cyan);
            }
            else
            {
                JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PLEASE_CHOOSE_A_TEMPLATE"));
            }
        }
        else if (ae.getSource() == cobCharge)
        {
            // Picking a charge marks the box cyan; the value is only read when Apply is pressed.
            cobCharge.setBackground(TmoleXColor.cyan);
        }
        // Clicks on these steps re-select the job captured above: a top-level job by its ID, a job
        // with a parent through setActScanJobChild. Start is not in this list.
        if (ae.getSource() == btnAtomicAttributes
                || ae.getSource() == btnGeneral
                || ae.getSource() == btnGeometry
                || ae.getSource() == btnMolecularAttributes
                || ae.getSource() == btnResults)
        {
            if (projectList.getActProject().getJobList().getActJob().getParentJob() == null)
            {
                projectList.getActProject().getJobList().setActJob(Integer.valueOf(actJob.getJobID()));
            }
            else
            {
                projectList.getActProject().getJobList().setActScanJobChild(actJob);
            }
        }
        // Every other source, including the start button, repaints and notifies the
        // PanelListeners; Apply and the charge box do neither.
        if (ae.getSource() != btnApplyTemplate && ae.getSource() != cobCharge)
        {
            repaint();
            firePanelChanged(this);
        }
    }


    public TxButton getBtnAtomicAttributes()
    {
        return btnAtomicAttributes;
    }


    public CbButton getBtnGeneral()
    {
        return btnGeneral;
    }


    public TxButton getBtnGeometry()
    {
        return btnGeometry;
    }


    public CbButton getBtnMolecularAttributes()
    {
        return btnMolecularAttributes;
    }


    public TxButton getBtnStartJob()
    {
        return btnStartJob;
    }


    public CbButton getBtnResults()
    {
        return btnResults;
    }


    /**
     * @return Returns the template menu label.
     */
    public TemplateMenuLabel getLabTemplates()
    {
        return labTemplates;
    }

    public JComboBox getCobCharge()
    {
        return cobCharge;
    }


    /**
     * Leaves only the geometry step usable: geometry turns orange, the other three steps are
     * disabled and greyed, and the template controls are disabled. Start and results are not
     * changed.
     */
    public void forbidden()
    {

        btnGeometry.setEndColor(TmoleXColor.orange);
        btnGeneral.setEnabled(false);
        btnMolecularAttributes.setEnabled(false);
        btnAtomicAttributes.setEnabled(false);
        btnGeneral.setEndColor(colorGrey);
        labTemplates.setEnabled(false);
        cobCharge.setEnabled(false);
        btnApplyTemplate.setEnabled(false);
        btnMolecularAttributes.setEndColor(colorGrey);
        btnAtomicAttributes.setEndColor(colorGrey);
    }


    /**
     * True only when geometry, molecular attributes, atomic attributes and method all have the
     * yellow or the cyan end color. Example: geometry cyan, molecular yellow, atomic cyan and
     * method orange gives false, because method is neither.
     */
    public boolean checkStart()
    {
        boolean canStart = false;

        if ((btnGeometry.getEndColor() == TmoleXColor.yellow
                || btnGeometry.getEndColor() == TmoleXColor.cyan)
                && (btnMolecularAttributes.getEndColor() == TmoleXColor.yellow
                || btnMolecularAttributes.getEndColor() == TmoleXColor.cyan)
                && (btnAtomicAttributes.getEndColor() == TmoleXColor.yellow
                || btnAtomicAttributes.getEndColor() == TmoleXColor.cyan)
                && (btnGeneral.getEndColor() == TmoleXColor.yellow
                || btnGeneral.getEndColor() == TmoleXColor.cyan))
        {
            canStart = true;
        }

        return canStart;
    }


    /**
     * Recomputes the button states from the active job in three branches: MultipleTemplateJob,
     * TemplateJob and any other job. It does not repaint; its callers do.
     */
    public void simpleCheck()
    {
        Job actJob = projectList.getActProject().getJobList().getActJob();
        if (actJob instanceof MultipleTemplateJob)
        {
            /**
             * preamble
             */
            if (((MultipleJob) actJob).getJobList().size() > 0
                    && ((MultipleJob) actJob).getSingleJob(0).getControlData() != null
                    && ((MultipleJob) actJob).getSingleJob(0).getControlData().getMolecule().getAtomCount() > 0)
            {
                btnGeometry.setStatus(TmoleXColor.cyan, true);
                cobCharge.setEnabled(true);
                labTemplates.setEnabled(true);
                btnApplyTemplate.setStatus(labTemplates.getBackground(), true);
            }
            else if (((MultipleJob) actJob).getJobList().size() == 0)
            {
                btnGeometry.setStatus(TmoleXColor.orange, true);
                cobCharge.setEnabled(false);
                labTemplates.setEnabled(false);
                btnApplyTemplate.setStatus(Color.white, false);
                btnStartJob.setStatus(Color.white, false);
            }
            // The per-molecule steps never apply to a multiple template job, so they are always
            // disabled here.
            btnAtomicAttributes.setStatus(Color.white, false);
            btnMolecularAttributes.setStatus(Color.white, false);
            btnGeneral.setStatus(Color.white, false);
            /**
             * Starten
             */
            if (((MultipleTemplateJob) actJob).getTemplateList() != null
                    && ((MultipleTemplateJob) actJob).getTemplateList().size() > 0
                    && ((MultipleTemplateJob) actJob).getTemplateHandler() != null
                    && ((MultipleTemplateJob) actJob).getTemplateHandler().getCreateThread() != null
                    && ((MultipleTemplateJob) actJob).getTemplateHandler().getCreateThread().isAlive()
                    && pStartProgress.getValue() != 100)
            {
                // While the template creation thread is alive and progress is below 100, Start and
                // Apply stay disabled. Once templates and sub-jobs both exist they are enabled,
                // and in any other case Start stays disabled.
                btnStartJob.setStatus(Color.white, false);
                btnApplyTemplate.setStatus(Color.white, false);
            }
            else if (((MultipleTemplateJob) actJob).getTemplateList() != null
                    && ((MultipleTemplateJob) actJob).getTemplateList().size() > 0
                    && ((MultipleTemplateJob) actJob).getJobList().size() > 0)
            {
                btnStartJob.setStatus(TmoleXColor.cyan, true);
                btnApplyTemplate.setStatus(labTemplates.getBackground(), true);
            }
            else
            {
                btnStartJob.setStatus(Color.white, false);
            }
            /**
             * Ergebnisse
             */
            if (((MultipleTemplateJob) actJob).getStatus() == LocalRunnable.NOTSTARTED
                    || ((MultipleTemplateJob) actJob).getStatus() == LocalRunnable.RUN)
            {
                // Results stays disabled while the job status is NOTSTARTED or RUN.
                btnResults.setStatus(Color.white, false);
            }
            else
            {
                // Any status other than NOTSTARTED or RUN enables Results in cyan.
                btnResults.setStatus(TmoleXColor.cyan, true);
            }

        }
        else if (actJob instanceof TemplateJob)
        {
            /**
             * preamble
             */
            TmoleXMolecule aktMolecule = actJob.getControlData().getMolecule();

            // With atoms, geometry turns yellow for a single atom and cyan for two or more.
            // Without atoms, geometry and the template controls keep their previous state in this
            // branch.
            if (aktMolecule.getAtoms().size() > 0)
            {
                Iterator<Element> iter = aktMolecule.getElements().keySet().iterator();
                if (aktMolecule.getAtoms().size() < 2)
                {
                    btnGeometry.setEndColor(TmoleXColor.yellow);
                }
                else
                {
                    btnGeometry.setEndColor(TmoleXColor.cyan);
                }
                cobCharge.setEnabled(true);
                labTemplates.setEnabled(true);
                btnApplyTemplate.setStatus(labTemplates.getBackground(), true);
            }
            // A template job fills in its own settings, so the per-molecule steps are disabled.
            btnAtomicAttributes.setStatus(Color.white, false);
            btnMolecularAttributes.setStatus(Color.white, false);
            btnGeneral.setStatus(Color.white, false);
            /**
             * Starten
             */
            if (((TemplateJob) actJob).getTemplateList() != null && ((TemplateJob) actJob).getTemplateList().size() > 0)
            {
                // Start is enabled as soon as the job has at least one template.
                btnStartJob.setStatus(TmoleXColor.cyan, true);
            }
            else
            {
                btnStartJob.setStatus(Color.white, false);
            }

            /**
             * Ergebnisse
             */
            if (((TemplateJob) actJob).getStatus() == LocalRunnable.NOTSTARTED
                    || ((TemplateJob) actJob).getStatus() == LocalRunnable.RUN)
            {
                // NOTSTARTED and RUN keep Results disabled; any other status enables it.
                btnResults.setStatus(Color.white, false);
            }
            else
            {
                btnResults.setStatus(TmoleXColor.cyan, true);
            }
        }
        else
        {
            // Plain job: every step color is derived from the molecule and the job's visited
            // flags.
            TmoleXMolecule aktMolecule = actJob.getControlData().getMolecule();

            if (aktMolecule.getAtoms().size() > 0)
            {
                // Iterates the distinct elements of the molecule, the keys of its element map, for
                // the element number check below.
                Iterator<Element> iter = aktMolecule.getElements().keySet().iterator();
                if (aktMolecule.getAtoms().size() < 2)
                {
                    btnGeometry.setEndColor(TmoleXColor.yellow);
                }
                else
                {
                    btnGeometry.setEndColor(TmoleXColor.cyan);
                }
                cobCharge.setEnabled(true);
                labTemplates.setEnabled(true);
                btnApplyTemplate.setStatus(labTemplates.getBackground(), true);
                // An element above number 103 makes the method step orange and clears its visited
                // flag. The check shows its message each time simpleCheck runs for such a
                // molecule.
                if (checkNumberOfElements(iter))
                {
                    btnGeneral.setStatus(TmoleXColor.orange, true);
                    actJob.removePanelWasVisited(GuiParameter.METHOD);
                }
                else if (actJob.wasPanelVisited(GuiParameter.METHOD))
                {
                    btnGeneral.setStatus(TmoleXColor.cyan, true);
                }
                else
                {
                    btnGeneral.setStatus(TmoleXColor.yellow, true);
                }
                if (actJob.wasPanelVisited(GuiParameter.ATOMIC_ATTRIBUTES))
                {
                    btnAtomicAttributes.setStatus(TmoleXColor.cyan, true);
                }
                else
                {
                    btnAtomicAttributes.setStatus(TmoleXColor.yellow, true);
                }
                // An even electron count, point group C1 and at least one MO give yellow, or cyan
                // once visited. Example: 10 electrons, C1 and 5 MOs on an unvisited job give
                // yellow.
                if ((aktMolecule.getNumberOfElectrons() % 2) == 0 && aktMolecule.getPointGroup().getSfSymbol().toUpperCase().equals("C1")
                        && aktMolecule.getMOList().getNrOfMOs() > 0)
                {
                    if (actJob.wasPanelVisited(GuiParameter.MOLECULAR_ATTRIBUTES))
                    {
                        btnMolecularAttributes.setStatus(TmoleXColor.cyan, true);
                    }
                    else
                    {
                        btnMolecularAttributes.setStatus(TmoleXColor.yellow, true);
                    }
                }
                else if (aktMolecule.getMOList().getNrOfMOs() < 1)
                {
                    // Without MOs, molecular attributes turns orange and method is disabled in
                    // white, so checkStart below fails and Start stays disabled.
                    btnMolecularAttributes.setStatus(TmoleXColor.orange, true);
                    btnGeneral.setStatus(Color.white, false);
                    actJob.removePanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                }
                else if (actJob.wasPanelVisited(GuiParameter.MOLECULAR_ATTRIBUTES))
                {
                    btnMolecularAttributes.setStatus(TmoleXColor.cyan, true);
                }
                else
                {
                    btnMolecularAttributes.setStatus(TmoleXColor.yellow, true);
                }
                // Reads the colors set just above. Example: geometry cyan from 3 atoms and all
                // three other steps visited and cyan gives true, so Start turns cyan.
                if (checkStart())
                {
                    btnStartJob.setStatus(TmoleXColor.cyan, true);
                }
                else
                {
                    btnStartJob.setStatus(Color.white, false);
                }
                // Results stays disabled only while the job has no RESULTS visit and its stop time
                // is not above 0.
                if (!actJob.wasPanelVisited(GuiParameter.RESULTS) && actJob.getStopTime() <= 0)
                {
                    btnResults.setStatus(Color.white, false);
                }
                else
                {
                    btnResults.setStatus(TmoleXColor.cyan, true);
                }
            }
            else
            {
                // A molecule without atoms resets the bar: geometry orange and every other control
                // disabled.
                btnGeometry.setEndColor(TmoleXColor.orange);
                btnAtomicAttributes.setStatus(Color.white, false);
                btnMolecularAttributes.setStatus(Color.white, false);
                btnGeneral.setStatus(Color.white, false);
                cobCharge.setEnabled(false);
                labTemplates.setEnabled(false);
                btnApplyTemplate.setStatus(Color.white, false);
                btnStartJob.setStatus(Color.white, false);
                btnResults.setStatus(Color.white, false);
            }
        }

    }


    @Override
    public void projectChanged(CbProjectEvent pe)
    {
        // The base class handles the event first; this panel then updates visited flags and button
        // states.
        super.projectChanged(pe);

        Job actJob = projectList.getActProject().getJobList().getActJob();

        // Opening a control file marks results visited unless the static import flag of the main
        // file menu is set, and clears the template selection.
        if (pe.getType() == CbProjectEvent.CONTROLFILE_OPEN_SUCCESS)
        {
            if (!TmoleXMainFileMenu.importControlFileUsed)
            {
                actJob.addPanelWasVisited(GuiParameter.RESULTS);
            }
            resetTemplates();
        }
        else if (pe.getType() == CbProjectEvent.JOB_START || pe.getType() == CbProjectEvent.JOB_FINISHED)
        {
            // Tested before MultipleJob, so a MultipleTemplateJob never reaches the MultipleJob
            // branch. Its entries are counted with countMolecules, and entries that are
            // TemplateJobs have each of their child jobs marked instead.
            if (pe.getSource() instanceof MultipleTemplateJob)
            {
                for (int i = 0; i < ((MultipleTemplateJob) pe.getSource()).countMolecules(); i++)
                {
                    if (((MultipleTemplateJob) pe.getSource()).getJobList().getJob(i) instanceof TemplateJob)
                    {
                        for (int j = 0; j < ((TemplateJob) ((MultipleTemplateJob) pe.getSource()).getJobList().getJob(i)).countJobs(); j++)
                        {
                            ((TemplateJob) ((MultipleTemplateJob) pe.getSource()).getJobList().getJob(i)).getJobList().getJob(j).addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
                            ((TemplateJob) ((MultipleTemplateJob) pe.getSource()).getJobList().getJob(i)).getJobList().getJob(j).addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                            ((TemplateJob) ((MultipleTemplateJob) pe.getSource()).getJobList().getJob(i)).getJobList().getJob(j).addPanelWasVisited(GuiParameter.METHOD);
                        }
                    }
                    else
                    {
                        ((MultipleTemplateJob) pe.getSource()).getJobList().getJob(i).addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
                        ((MultipleTemplateJob) pe.getSource()).getJobList().getJob(i).addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                        ((MultipleTemplateJob) pe.getSource()).getJobList().getJob(i).addPanelWasVisited(GuiParameter.METHOD);
                    }
                }
            }
            else if (pe.getSource() instanceof MultipleJob)
            {
                for (int i = 0; i < ((MultipleJob) pe.getSource()).countJobs(); i++)
                {
                    ((MultipleJob) pe.getSource()).getJobList().getJob(i).addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
                    ((MultipleJob) pe.getSource()).getJobList().getJob(i).addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                    ((MultipleJob) pe.getSource()).getJobList().getJob(i).addPanelWasVisited(GuiParameter.METHOD);
                }
            }
            // The active job captured before the branches is marked as well, whatever the event
            // source was.
            actJob.addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
            actJob.addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
            actJob.addPanelWasVisited(GuiParameter.METHOD);
        }
        else if (pe.getType() == CbProjectEvent.PROJECTFILE_OPEN_SUCCESS)
        {
            // After a project is opened, every job in it, and every nested sub-job, is marked
            // visited in the same way as after a job start.
            for (int i = 0; i < projectList.getActProject().getJobList().size(); i++)
            {
                actJob = projectList.getActProject().getJobList().getJob(i);
                if (actJob instanceof MultipleTemplateJob)
                {
                    for (int n = 0; n < ((MultipleTemplateJob) actJob).countMolecules(); n++)
                    {
                        if (((MultipleTemplateJob) actJob).getJobList().getJob(n) instanceof TemplateJob)
                        {
                            for (int j = 0; j < ((TemplateJob) ((MultipleTemplateJob) actJob).getJobList().getJob(n)).countJobs(); j++)
                            {
                                ((TemplateJob) ((MultipleTemplateJob) actJob).getJobList().getJob(n)).getJobList().getJob(j).addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
                                ((TemplateJob) ((MultipleTemplateJob) actJob).getJobList().getJob(n)).getJobList().getJob(j).addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                                ((TemplateJob) ((MultipleTemplateJob) actJob).getJobList().getJob(n)).getJobList().getJob(j).addPanelWasVisited(GuiParameter.METHOD);
                            }
                        }
                        else
                        {
                            ((MultipleTemplateJob) actJob).getJobList().getJob(n).addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
                            ((MultipleTemplateJob) actJob).getJobList().getJob(n).addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                            ((MultipleTemplateJob) actJob).getJobList().getJob(n).addPanelWasVisited(GuiParameter.METHOD);
                        }
                    }
                }
                else if (actJob instanceof MultipleJob)
                {
                    for (int n = 0; n < ((MultipleJob) actJob).countJobs(); n++)
                    {
                        ((MultipleJob) actJob).getJobList().getJob(n).addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
                        ((MultipleJob) actJob).getJobList().getJob(n).addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                        ((MultipleJob) actJob).getJobList().getJob(n).addPanelWasVisited(GuiParameter.METHOD);
                    }
                }
                actJob.addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
                actJob.addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                actJob.addPanelWasVisited(GuiParameter.METHOD);
            }
            // After the loop actJob is the last job in the list, or the active job if the list is
            // empty; that job also gets a RESULTS visit.
            actJob.addPanelWasVisited(GuiParameter.ATOMIC_ATTRIBUTES);
            actJob.addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
            actJob.addPanelWasVisited(GuiParameter.METHOD);
            actJob.addPanelWasVisited(GuiParameter.RESULTS);
        }
        else if (pe.getType() == CbProjectEvent.COORDFILE_OPEN_SUCCESS)
        {
            resetTemplates();
        }
        else if (pe.getType() == CbProjectEvent.CHANGE_PROJECT)
        {
            projectHandler.setActProjectDirectory(projectList.getActProject().getProjectName());
            resetTemplates();
        }
        else if (pe.getType() == CbProjectEvent.CHANGE_JOB)
        {
            resetTemplates();
        }

        // The progress panel follows the template handler of the active MultipleJob; any other job
        // leaves no handler.
        if (projectList.getActJob() instanceof MultipleJob)
        {

            templateHandler = ((MultipleJob) projectList.getActJob()).getTemplateHandler();
        }
        else
        {

            templateHandler = null;
        }

        pStartProgress.setTemplateHandler(templateHandler);
        // Shown only while a run is under way: orbital progress 40 shows the panel, while 0 or 100
        // hides it.
        if (templateHandler != null && templateHandler.getOrbitalProgress() != 100 && templateHandler.getOrbitalProgress() != 0)
        {
            pStartProgress.setVisible(true);
        }
        else
        {
            pStartProgress.setVisible(false);
        }

        // Runs after the visited flags and the handler are updated, so the button states reflect
        // both.
        simpleCheck();

        repaint();
    }


    @Override
    public void moleculeChanged(MoleculeEvent me)
    {
        super.moleculeChanged(me);

        // A change to the molecule can change atom count, elements or MOs, so all button states
        // are recomputed.
        simpleCheck();

        repaint();
    }


    /**
     * Called by the template label. A null file stands for the entry that adds a user defined
     * template; any other file becomes the chosen template.
     */
    public void actionTemplateMenuItem(File fileTemplate, String fileName)
    {
        if (fileTemplate == null)
        { //Add user defined job template
            // The dialog is told whether the active molecule has atoms. The label name is cleared
            // so that Apply asks for a template until a new one is picked.
            TemplateDialog td = TemplateDialog.getInstance(projectList, projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().getAtoms().size() > 0, null);
            td.addWindowListener(new TemplateDialogListener());
            td.showDialog(false);
            labTemplates.setName("");
        }
        else
        {
            // A newly picked template turns Apply orange and the charge box yellow, marking them
            // as still to be used; the path is stored as the label's name for actionPerformed.
            btnApplyTemplate.setEndColor(TmoleXColor.orange);
            cobCharge.setBackground(TmoleXColor.yellow);
            labTemplates.setName(fileTemplate.getPath());
        }
        repaint();
    }


    /**
     * Null and listeners already registered (by equals) are ignored, so each listener is notified
     * at most once per event.
     */
    public void addPanelChangeListener(PanelListener listener)
    {
        if ((listener != null) && (!panelChangeListener.contains(listener)))
        {
            panelChangeListener.add(listener);
        }
    }


    public void removePanelChangeListener(PanelListener listener)
    {
        // Null is ignored; removing a listener that was never added has no effect.
        if (listener != null)
        {
            panelChangeListener.remove(listener);
        }
    }


    /**
     * Calls every registered listener in order on the calling thread.
     */
    public void firePanelChanged(PanelEvent evt)
    {
        for (PanelListener l:
                panelChangeListener)
        {
            l.panelChanged(evt);
        }
    }


    /**
     * Wraps the source in a new PanelEvent and passes it on.
     */
    public synchronized void firePanelChanged(Object source)
    {
        PanelEvent e = new PanelEvent(source);

        firePanelChanged(e);
    }


    /**
     * Consumes the iterator and returns true if any element number is above 103, showing one
     * message in that case. Example: elements 6 and 104 give true and one dialog; elements 1 and 8
     * give false.
     */
    private boolean checkNumberOfElements(Iterator<Element> iter)
    {
        boolean toBig = false;

        while (iter.hasNext())
        {
            Element element = iter.next();

            if (element.getNumber() > 103)
            {
                toBig = true;
            }
        }

        if (toBig)
        {
            JOptionPane.showMessageDialog(this,
                    resBTmoleX.getString("MESS_ELEMENTS_GT_103_NOT_SUPPORTED"));
        }
        return toBig;
    }


    /**
     * Clears every highlight, then highlights the step whose name matches; an unknown name leaves
     * all steps unmarked. activeMenu must not be null, since equals is called on it.
     */
    public void markActiveButton(String activeMenu)
    {
        resetButtonBorder();
        if (activeMenu.equals(GuiParameter.GEOMETRY))
        {
            btnGeometry.setActive(true);
        }
        else if (activeMenu.equals(GuiParameter.ATOMIC_ATTRIBUTES))
        {
            btnAtomicAttributes.setActive(true);
        }
        else if (activeMenu.equals(GuiParameter.MOLECULAR_ATTRIBUTES))
        {
            btnMolecularAttributes.setActive(true);
        }
        else if (activeMenu.equals(GuiParameter.METHOD))
        {
            btnGeneral.setActive(true);
        }
        else if (activeMenu.equals(GuiParameter.START_JOB))
        {
            btnStartJob.setActive(true);
        }
        else if (activeMenu.equals(GuiParameter.RESULTS))
        {
            btnResults.setActive(true);
        }

        repaint();
    }


    /**
     * Casts each group member to CbButton, which holds for the six TxButtons added in
     * initComponents.
     */
    public void resetButtonBorder()
    {
        Enumeration allButtons = buttons.getElements();
        while (allButtons.hasMoreElements())
        {
            CbButton actButton = (CbButton) allButtons.nextElement();
            actButton.setActive(false);
        }
    }


    /**
     * Nothing to do here; the panel is drawn through paintComponent and the button states through
     * simpleCheck.
     */
    @Override
    public void draw()
    {
    }


    /**
     * @see java.awt.Component#repaint()
     */
    @Override
    public void repaint()
    {
        super.repaint();
    }


    /**
     * Clears the template choice and sets the charge box back to use from input. For a TemplateJob
     * the label shows that job's template file name and the charge box turns cyan; otherwise the
     * box takes the label's background. Apply also takes the label's background.
     */
    public void resetTemplates()
    {
        labTemplates.resetLabel();
        cobCharge.setSelectedIndex(0);
        if (projectList.getActJob() instanceof TemplateJob)
        {
            labTemplates.setLabelText(((TemplateJob) projectList.getActJob()).getTemplateFileName());
            cobCharge.setBackground(TmoleXColor.cyan);
        }
        else
        {
            cobCharge.setBackground(labTemplates.getBackground());
        }
        btnApplyTemplate.setEndColor(labTemplates.getBackground());
        cobCharge.repaint();
    }


    /**
     * Strips the item down to its value. Example: PREFIX_CHARGE + ":  -2" loses the prefix, then
     * the colon and spaces, giving "-2"; " 0" trims to "0". The use from input item is left empty,
     * which activateTemplate reads as no charge to set.
     */
    public String getSelectedCharge()
    {
        String selCharge = (String) cobCharge.getSelectedItem();

        if (selCharge.indexOf(USE_FROM_INPUT) != -1)
        {
            selCharge = selCharge.replace(USE_FROM_INPUT, "");
        }

        selCharge = selCharge.replace(PREFIX_CHARGE, "");
        selCharge = selCharge.replace(PREFIX_CHARGE_POINT, "");

        return selCharge.trim();
    }


    @Override
    public void stateChanged(ChangeEvent ce)
    {
        // At progress 100 the progress panel is hidden, the normal background is restored and
        // Apply and Start are enabled again; other values change nothing.
        if (pStartProgress.getValue() == 100)
        {
            pStartProgress.setVisible(false);
            backGroundImg = bgButtonPanel;
            btnApplyTemplate.setStatus(labTemplates.getBackground(), true);
            btnStartJob.setStatus(TmoleXColor.cyan, true);
        }
    }


    /**
     * Reads the template at path, creates a new MultipleTemplateJob if the active one has already
     * started, sets the charge if one was given, and then starts the template run through the
     * TemplateHandler. Apply stays disabled until stateChanged or simpleCheck enables it again.
     */
    public void activateTemplate(String path, String charge)
    {
        // A new list for each call, so templates read earlier are not applied again.
        TemplateList templateList = new TemplateList();

        btnApplyTemplate.setStatus(Color.white, false);
        try
        {
            // A read failure jumps to the catch block before any job or charge is changed.
            templateReader.readTemplate(templateList, new File(path));

            /**
             * Schauen, ob eine Multiple Job angelegt werden muess
             */
            if (projectList.getActJob().getStatus() != LocalRunnable.NOTSTARTED && projectList.getActJob() instanceof MultipleTemplateJob)
            {
                // Reached only when the active job is a MultipleTemplateJob whose status is not
                // NOTSTARTED.
                // A new MultipleTemplateJob is built from clones of its molecules, so the source
                // job's molecules are not shared with the new one.
                if (projectList.getActProject().getProjectDirectory() != null)
                {
                    /**
                     * MultipleTemplateJob anlegen
                     */
                    ArrayList<TmoleXMolecule> moleculeList = new ArrayList<TmoleXMolecule>();
                    // Each sub-job contributes one clone of its molecule. For a TemplateJob the
                    // control data of its last child job is read from that child's working
                    // directory; any other sub-job reads its own control data.
                    for (int j = 0; j < ((MultipleTemplateJob) projectList.getActJob()).countJobs(); j++)
                    {
                        if (((MultipleJob) projectList.getActJob()).getSingleJob(j) instanceof TemplateJob)
                        {
                            ((TemplateJob) ((MultipleJob) projectList.getActJob()).getSingleJob(j)).getJobList().readControl(((TemplateJob) ((MultipleJob) projectList.getActJob()).getSingleJob(j)).getSingleJob(((TemplateJob) ((MultipleJob) projectList.getActJob()).getSingleJob(j)).countJobs() - 1).getWorkingDirectory(), ((TemplateJob) ((MultipleJob) projectList.getActJob()).getSingleJob(j)).getSingleJob(((TemplateJob) ((MultipleJob) projectList.getActJob()).getSingleJob(j)).countJobs() - 1));
                            moleculeList.add(((TemplateJob) ((MultipleJob) projectList.getActJob()).getSingleJob(j)).getSingleJob(((TemplateJob) ((MultipleJob) projectList.getActJob()).getSingleJob(j)).countJobs() - 1).getControlData().getMolecule().clone());
                            // The name joins the parent job's string form, the sub-job's string
                            // form and the index. Example: parent "P", sub-job "C" and index 2
                            // give "P_C_2".
                            moleculeList.get(moleculeList.size() - 1).setName(((MultipleJob) projectList.getActJob()) + "_" + ((TemplateJob) ((MultipleJob) projectList.getActJob()).getSingleJob(j)) + "_" + j);
                        }
                        else
                        {
                            ((MultipleJob) projectList.getActJob()).getSingleJob(j).readControl();
                            moleculeList.add(((MultipleJob) projectList.getActJob()).getSingleJob(j).getControlData().getMolecule().clone());
                            moleculeList.get(moleculeList.size() - 1).setName(((MultipleJob) projectList.getActJob()) + "_" + ((MultipleJob) projectList.getActJob()).getSingleJob(j) + "_" + j);
                        }
                    }
                    CbJob job = new MultipleTemplateJob();

                    job.setProjectTitle(projectList.getActProject().getProjectName());
                    // The job returned by addJob is used from here on, not the one created above.
                    job = projectList.getActProject().addJob(job);

                    // Ask once whether many or large molecules should be visualized
                    if (!MultipleTemplateJob.ALREADY_ASK && (moleculeList.size() > 100 || !Checker.printableAny(moleculeList.toArray())))
                    {
                        // This is asked at most once per run, through static flags, when there are
                        // more than 100 molecules or Checker.printableAny rejects them.
                        MultipleTemplateJob.DRAW_MOLECULES = JOptionPane.showConfirmDialog(this.getTopLevelAncestor(), resBCbasics.getString("MESS_YOU_WANT_TO_ADD_LARGE_OR_MANY_MOLECULES") + "(" + moleculeList.size() + ").\n" + resBCbasics.getString("MESS_DO_YOU_WANT_TO_VISUALIZE"), resBCbasics.getString("DT_WARNING"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        MultipleTemplateJob.ALREADY_ASK = true;
                    }
                    // Each clone is added to the new job. A 3D image is rendered only for
                    // molecules without one and only if the user answered yes; a rendering failure
                    // is logged and the molecule stays in the job.
                    for (TmoleXMolecule molecule :
                            moleculeList)
                    {
                        ((MultipleTemplateJob) job).addMolecule(molecule);
                        /**
                         * Das Molekuel soll gezeichnet werden
                         */
                        try
                        {
                            if (molecule.getMolecule3DImage() == null && MultipleTemplateJob.DRAW_MOLECULES == JOptionPane.YES_OPTION)
                            {
                                molecule.setMolecule3DImage(COSMOmultiview.getImage(new Molecule(molecule)));
                                molecule.resetToTmoleXMolecule();
                            }
                        }
                        catch (Exception e)
                        {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    ((MultipleTemplateJob) job).setRenameToAll(1);
                }
                else
                {
                    JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_CREATE_PROJECT_FIRST"));
                }
            }
            /**
             * Hat der nutzer einen autrag fuer die Charge?
             */
            if (!"".equals(charge))
            {
                for (int i = 0; i < templateList.size(); i++)
                {
                    if (templateList.get(i) instanceof Template)
                    {
                        ((Template) templateList.get(i)).getJobType().setCharge(Float.parseFloat(charge));
                    }
                    else if (templateList.get(i) instanceof MopacTemplate)
                    {
                        ((MopacTemplate) templateList.get(i)).setCharge(Float.parseFloat(charge));
                    }
                }
                if (projectList.getActJob() instanceof MultipleTemplateJob)
                {
                    ((MultipleTemplateJob) projectList.getActJob()).setChargeForAllMolecules(Float.parseFloat(charge));
                }
                else if (projectList.getActJob() != null && projectList.getActJob().getControlData().getMolecule() != null)
                {
                    projectList.getActJob().getControlData().getMolecule().setCharge(Float.parseFloat(charge));
                }
            }

            // A multiple template job shows the progress panel, cleared, on the extended
            // background; any other job keeps the normal background.
            if (projectList.getActJob() instanceof MultipleTemplateJob)
            {
                pStartProgress.clear();
                pStartProgress.setVisible(true);
                backGroundImg = bgButtonPanelExtended;
            }
            else
            {
                backGroundImg = bgButtonPanel;
            }
            /**
             * Jetzt wird er tatsaechlich erstellt
             */
            if (templateHandler == null)
            {
                // Created only when none exists, and stored on an active MultipleJob so that
                // projectChanged finds the same handler again.
                templateHandler = new TemplateHandler(projectList);
                if (projectList.getActJob() instanceof MultipleJob)
                {
                    ((MultipleJob) projectList.getActJob()).setTemplateHandler(templateHandler);
                }
            }
            pStartProgress.setTemplateHandler(templateHandler);
            // Start and Apply stay disabled while templates are applied; stateChanged turns both
            // on again when progress reaches 100.
            btnStartJob.setStatus(Color.white, false);
            btnApplyTemplate.setEnabled(false);

            revalidate();
            repaint();

            // Revalidated and repainted before this call so the progress panel is laid out before
            // the template work starts.
            templateHandler.applyTemplate(templateList, path, 500.0);

            revalidate();
            repaint();
        }
        catch (Exception e)
        {
            // Any exception from reading, charge parsing or applying is logged and reported with
            // the template path; Apply stays disabled from the start of this method.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_READING_USING_THE_TEMPLATE") + path + "\n" + e.getMessage());
        }
    }


    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Drawn after the default painting and stretched to the current size, so it scales with
        // the panel; text antialiasing is switched on for this Graphics.
        g2.drawImage(backGroundImg, 0, 0, getWidth(), getHeight(), this);
    }


    /**
     * Clears the template label when the user template dialog is closing and again when it is
     * closed.
     */
    class TemplateDialogListener extends WindowAdapter
    {

        public TemplateDialogListener()
        {
            super();
        }


        @Override
        public void windowClosing(WindowEvent we)
        {
            getLabTemplates().resetLabel();
        }


        @Override
        public void windowClosed(WindowEvent we)
        {
            getLabTemplates().resetLabel();
        }
    }

}
