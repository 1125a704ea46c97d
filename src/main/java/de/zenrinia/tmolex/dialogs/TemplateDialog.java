/*
 * Provides one shared Swing dialog for building, loading, saving and applying job templates. Its
 * state is a TemplateList, shown in a job table, and the actual Template, shown in a Turbomole
 * settings panel that shares its place with a Mopac settings panel. Menu items and toolbar buttons
 * send events to actionPerformed, table actions go to actionTemplateJobSelection, and template
 * menu entries go to actionTemplateMenuItem. Files are read through openTemplate and readTemplate
 * and written by actionSaveTemplate. The list and the actual template are changed only through
 * setActualTemplateList and setActualTemplate, so the three job actions always work on the same
 * objects as the dialog.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.components.TemplateMenuLabel;
import de.zenrinia.cosmobasics.components.TemplateMenuLabelInterface;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbProjectList;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.ORio.TemplateWriter;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.actions.AddTemplateJobAction;
import de.zenrinia.tmolex.actions.EditTemplateJobAction;
import de.zenrinia.tmolex.actions.RemoveTemplateJobAction;
import de.zenrinia.tmolex.dialogs.panels.MopacSettingsPanel;
import de.zenrinia.tmolex.dialogs.panels.TemplateJobListInterface;
import de.zenrinia.tmolex.dialogs.panels.TemplateJobListPanel;
import de.zenrinia.tmolex.dialogs.panels.TemplateSettingsInterface;
import de.zenrinia.tmolex.dialogs.panels.TemplateSettingsPanel;
import de.zenrinia.tmolex.handler.TemplateHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MopacTemplate;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateList;
import de.zenrinia.tmolex.projects.TemplateType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This class implements the Dialog to work with job templates.
 */
public class TemplateDialog extends JDialog implements ActionListener,
        CbProjectListener, TemplateJobListInterface, TemplateSettingsInterface, TemplateMenuLabelInterface {
    //<editor-fold defaultstate="collapsed" desc="-----Instance variables-----">

    /**
     * The single instance of this class.
     */
    private static TemplateDialog templateDialog = null;
    /**
     * The @{see ResourceBundle} for internationalisation.
     */
    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    /**
     * The @{see ResourceBundle} for internationalisation.
     */
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    /**
     * Grid-bag panel that holds the job table above the two settings panels.
     */
    private CbPanel pTemplateDialog;
    private CbButton btnSaveAsTemplate,  btnClose;
    /**
     * The file from which the template is loaded
     */
    private File actOpenedTemplateFile;
    /**
     * Template loaded into the Turbomole settings panel and handed to the add, remove and edit
     * actions.
     */
    private Template actTemplate;
    /**
     * Set when the Mopac row is shown, or when a loaded file holds only Mopac templates.
     */
    private MopacTemplate mopacTemplate;
    /**
     * Runs applyTemplate for the apply button; it is either passed in or built from the project
     * list in the constructor.
     */
    private TemplateHandler templateHandler;
    /**
     * Not final because readTemplate and the menu New item swap in a fresh list through
     * setActualTemplateList.
     */
    private TemplateList templateList;
    private final TemplateWriter templateWriter = new TemplateWriter();
    private final TemplateReader templateReader = new TemplateReader();
    /**
     * Created on the first apply and then reused, being cleared before each later apply.
     */
    private ProgressDialog progressDialog;
    private JMenuBar menuBar;
    private final JMenu mFile = new JMenu(resBTmoleX.getString("MI_FILE")),  mEdit = new JMenu(resBTmoleX.getString("MI_EDIT"));
    /**
     * Taken from labTemplateMenu in the constructor, so they are the same menu objects that the
     * label fills.
     */
    private final JMenu mDefaultTemplates, mDefaultCOSMOthermTemplates, mUserTemplates;
    private final JMenuItem miNew = new JMenuItem(resBTmoleX.getString("MI_NEW_TEMPLATE")),  miOpen = new JMenuItem(resBTmoleX.getString("MI_OPEN_TEMPLATE")),  miSave = new JMenuItem(resBTmoleX.getString("MI_SAVE")),  miSaveAs = new JMenuItem(resBTmoleX.getString("MI_SAVE_AS")),  miExit = new JMenuItem(resBTmoleX.getString("MI_EXIT"));
    private AddTemplateJobAction addTemplateJobAction;
    private RemoveTemplateJobAction removeTemplateJobAction;
    private EditTemplateJobAction editTemplateJobAction;
    /**
     * Builds template menus from the default, user and COSMOtherm default directories and calls
     * back actionTemplateMenuItem.
     */
    private final TemplateMenuLabel labTemplateMenu;
    private JToolBar toolBar;
    /**
     * The apply button is shown only while the actual job's molecule has atoms (see showDialog and
     * projectChanged).
     */
    private final JButton toolNewTemplate = new JButton(Resources.ICON_JOB_NEW_24),  toolOpenTemplate = new JButton(Resources.ICON_OPEN_24),  toolSaveTemplate = new JButton(Resources.ICON_SAVE_24),  toolApplyButton = new JButton(Resources.ICON_APPLY_TEMPLATE_24);
    /*
     * Constants for choosing the visible settings panel.
     */
    private static final int SHOW_TURBOMOLE = 1, SHOW_MOPAC = 2;
    /**
     * Table of the templates in templateList; its row index is the jobNo received in
     * actionTemplateJobSelection.
     */
    private final TemplateJobListPanel pTemplateJobList;
    private TemplateSettingsPanel pTemplateSettingsPanel;
    private MopacSettingsPanel pMopacSettingsPanel;
    /**
     * Any CbProjectList is accepted, but job data and the apply button are used only when it is a
     * ProjectList.
     */
    private final CbProjectList projectList;
    /**
     * Static flag: false means a component-tree UI update is pending for the next time the dialog
     * becomes visible.
     */
    private static boolean FONT_CHANGED = true;
    //</editor-fold>

    /**
     * Returns the instance of the template handling dialog.
     *
     * @return @{see TemplateDialog} (Singleton)
     */
    public static TemplateDialog getInstance(CbProjectList projectList,
            boolean coordsOk, TemplateHandler templateHandler) {
        // Lazy singleton: the arguments matter only on the first call; later calls return the
        // existing dialog unchanged.
        if (templateDialog == null) {
            templateDialog = new TemplateDialog(projectList, coordsOk, templateHandler);
        }

        return templateDialog;
    }

    /**
     * This method makes the dialog visible and makes it to the top most window.
     *
     * @param setActualJobDataToTemplate
     */
    public void showDialog(boolean setActualJobDataToTemplate) {
        // The font update runs only when the dialog is going from hidden to visible, not on a
        // repeat call.
        if (!isVisible()) {
            changeFont();
            setVisible(true);
        }

        // getActJob is called on ProjectList, so job data can only be copied when the list is of
        // that type.
        if (setActualJobDataToTemplate && projectList instanceof ProjectList) {
            setJobSettingsToTemplate(((ProjectList) projectList).getActJob());
        }

        if (projectList instanceof ProjectList) {
            // Apply is useful only for a molecule with atoms; for example, an atom list of size 0
            // hides the button and size 3 shows it.
            toolApplyButton.setVisible(((Job) projectList.getActProject().getJobList().getActJob()).getControlData().getMolecule().getAtoms().size() > 0);
        } else if (!(projectList instanceof ProjectList)) {
            // Project lists that are not a ProjectList never show the apply button.
            toolApplyButton.setVisible(false);
        }

        // Runs even when the dialog was already visible, so a repeat call raises it above other
        // windows.
        toFront();
        requestFocus();
    }

    /**
     * This method closes the dialog.
     */
    private void close() {
        // Only hides the dialog, so the singleton keeps its templates and opened file for the next
        // showDialog.
        setVisible(false);
    }

    //<editor-fold defaultstate="collapsed" desc="-----Constructor-----">
    /**
     * Creates new form TemplateDialog
     */
    private TemplateDialog(CbProjectList projectList,
            boolean coordsOk, TemplateHandler templateHandler) {
        // The dialog is owned by the ErrorInformationFrame instance, which is also used for its
        // position in the constructor.
        super(ErrorInformationFrame.getInstance());

        this.projectList = projectList;
        // Registration lets projectChanged update the apply button when jobs are created or
        // changed.
        projectList.addProjectListener(this);

        setTitle(resBTmoleX.getString("DT_TEMPLATES"));

        // Arguments are the default, user and default COSMOtherm job template directories.
        labTemplateMenu = new TemplateMenuLabel(this,
                new File(TmoleXRessources.getStrDefJobtemplatesDir()),
                new File(TmoleXRessources.getStrUserJobtemplatesDir()),
                new File(TmoleXRessources.getStrDefCOSMOthermJobtemplatesDir()));
        mUserTemplates = labTemplateMenu.getmUserMenu();
        mDefaultTemplates = labTemplateMenu.getmDefaultMenu();
        mDefaultCOSMOthermTemplates = labTemplateMenu.getmDefaultCOSMOthermMenu();
        // The list must exist before the job table and the three actions, which all receive it.
        templateList = new TemplateList();

        // The three actions share templateList and the table of this panel, and the panel gets
        // them back for its own use.
        pTemplateJobList = new TemplateJobListPanel(templateList, this);
        addTemplateJobAction = new AddTemplateJobAction(this, templateList, pTemplateJobList.getTableTemplates());
        removeTemplateJobAction = new RemoveTemplateJobAction(this, templateList, pTemplateJobList.getTableTemplates());
        editTemplateJobAction = new EditTemplateJobAction(this, templateList, pTemplateJobList.getTableTemplates());
        pTemplateJobList.setActions(editTemplateJobAction, removeTemplateJobAction, addTemplateJobAction);
        // Must follow action creation because setActualTemplate calls into all three actions.
        resetDialog();

        // A null handler requires projectList to be a ProjectList; otherwise the cast throws
        // ClassCastException.
        if (templateHandler == null) {
            this.templateHandler = new TemplateHandler((ProjectList) projectList);
        } else {
            this.templateHandler = templateHandler;
        }

        // initToolBar must come before init, which adds toolBar to the content pane.
        initMenu();
        initToolBar();
        init();
        draw(TemplateSettingsPanel.TAB_JOB_TYPE, true);

        pTemplateJobList.setMinimumSize(new Dimension(640, 259));
        pTemplateJobList.setPreferredSize(new Dimension(750, 259));

        setMinimumSize(new Dimension(790, 690));
        setPreferredSize(new Dimension(790, 690));

        // Closing the window only hides it through close; restoring from an icon shows it again
        // through showDialog(false).
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we) {
                TemplateDialog.this.close();
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
                TemplateDialog.this.showDialog(false);
            }
        });

        setLocationRelativeTo(ErrorInformationFrame.getInstance());
        // Showing the dialog at the end of construction means the first getInstance call also
        // opens it.
        showDialog(false);
    }

    //</editor-fold>
    /**
     * This method opens the given template file; the template type is not used.
     *
     * @param templateType the template type
     * @param templateFile the template file to open
     */
    public void setTemplateType(int templateType, File templateFile) {
        // templateType is ignored; the file name becomes the title suffix in openTemplate.
        openTemplate(templateFile, templateFile.getName());
    }

    /**
     * Plain menu items report to actionPerformed and are resolved in actionMenuItems; the Edit
     * entries are the job actions themselves.
     */
    private void initMenu() {
        menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        //File menu
        menuBar.add(mFile);
        mFile.add(miNew);
        mFile.add(miOpen);
        mFile.add(mDefaultTemplates);
        mFile.add(mDefaultCOSMOthermTemplates);
        mFile.add(mUserTemplates);
        mFile.add(new JSeparator());
        mFile.add(miSave);
        mFile.add(miSaveAs);
        mFile.add(new JSeparator());
        mFile.add(miExit);
        //Edit menu
        menuBar.add(mEdit);
        mEdit.add(addTemplateJobAction);
        mEdit.add(removeTemplateJobAction);
        mEdit.add(editTemplateJobAction);
        //add actionListener
        miNew.addActionListener(this);
        miOpen.addActionListener(this);
        miSave.addActionListener(this);
        miSaveAs.addActionListener(this);
        miExit.addActionListener(this);

        // Fills the two default submenus from the directories given to labTemplateMenu.
        labTemplateMenu.setDefaultMenuItems(mDefaultTemplates);
        labTemplateMenu.setDefaultCOSMOthermItems(mDefaultCOSMOthermTemplates);
    }

    /**
     * Toolbar buttons are told apart in actionPerformed by comparing object references, so these
     * exact instances must be the ones that get listeners.
     */
    private void initToolBar() {
        toolApplyButton.setMinimumSize(new Dimension(150, 25));
        toolApplyButton.setPreferredSize(new Dimension(150, 25));

        toolBar = new JToolBar();
        toolNewTemplate.setToolTipText(resBTmoleX.getString("MI_NEW_TEMPLATE"));
        toolOpenTemplate.setToolTipText(resBTmoleX.getString("MI_OPEN_TEMPLATE"));
        // The save button always opens a file chooser (actionSaveTemplate(true)), hence the Save
        // As tooltip.
        toolSaveTemplate.setToolTipText(resBTmoleX.getString("MI_SAVE_AS"));
        toolApplyButton.setToolTipText(resBTmoleX.getString("BTN_APPLY"));
        toolNewTemplate.addActionListener(this);
        toolOpenTemplate.addActionListener(this);
        toolSaveTemplate.addActionListener(this);
        toolApplyButton.addActionListener(this);
        toolBar.add(toolNewTemplate);
        toolBar.add(toolOpenTemplate);
        toolBar.add(toolSaveTemplate);
        toolBar.add(toolApplyButton);
        toolBar.addSeparator();
        toolBar.add(addTemplateJobAction);
        toolBar.add(removeTemplateJobAction);
        toolBar.add(editTemplateJobAction);
    }

    /**
     * Initializes the dialogs elements and positions.
     */
    private void init() {
        // Both settings panels are added with the same constraints; switchToVisiblePanel keeps
        // only one of them visible.
        pTemplateDialog = new CbPanel(new GridBagLayout());
        pTemplateSettingsPanel = new TemplateSettingsPanel(this);
        pMopacSettingsPanel = new MopacSettingsPanel(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);

        CbGbConstraints gbcAll = new CbGbConstraints(CbGbConstraints.STANDARD);

        // Dialog anchor and fill
        gbcAll.anchor = GridBagConstraints.NORTHWEST;
        // Job table row: horizontal weight 1, vertical weight 0, filling both ways and ending its
        // row.
        gbcAll.setGBCweightxywf(1., 0., GridBagConstraints.REMAINDER, GridBagConstraints.BOTH);
        pTemplateDialog.add(pTemplateJobList, gbcAll);

        gbcAll.setFull();
        pTemplateDialog.add(pTemplateSettingsPanel, gbcAll);
        pTemplateDialog.add(pMopacSettingsPanel, gbcAll);
        getContentPane().add(pTemplateDialog, BorderLayout.CENTER);
        switchToVisiblePanel(SHOW_TURBOMOLE);
    }

    /**
     * Hides both panels, then shows the chosen one; an unknown id falls back to the Turbomole
     * panel.
     */
    private void switchToVisiblePanel(int panelId) {
        pTemplateSettingsPanel.setVisible(false);
        pMopacSettingsPanel.setVisible(false);

        switch (panelId) {
            case SHOW_TURBOMOLE:
                pTemplateSettingsPanel.setVisible(true);
                break;
            case SHOW_MOPAC:
                pMopacSettingsPanel.setVisible(true);
                break;
            default:
                pTemplateSettingsPanel.setVisible(true);
                break;
        }
    }

    /**
     * This method resets the Dialog to an empty Dialog.
     */
    private void resetDialog() {
        // Leaves the same TemplateList object holding exactly one empty Template, which is also
        // the actual one.
        setActualTemplate(new Template());
        templateList.clear();
        templateList.addTemplate(actTemplate);
    }

    /**
     * This method updates the data in the job list and the settings panel.
     */
    public final void draw(String selTab, boolean defaults) {
        // Refreshes the table from templateList and loads actTemplate into the Turbomole panel at
        // tab selTab; it does not switch which panel is visible.
        pTemplateJobList.updateTemplates(templateList);
        pTemplateSettingsPanel.setSettings(actTemplate, selTab, defaults);
    }

    //<editor-fold defaultstate="collapsed" desc="-----Interface ActionListener-implementation-----">
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Dispatch compares event sources by identity; a JMenuItem that matches no button falls
        // through to actionMenuItems.
        if (ae.getSource() == btnClose) {
            setVisible(false);
        } else if (ae.getSource() == btnSaveAsTemplate || ae.getSource() == toolSaveTemplate) {
            actionSaveTemplate(true);
        } else if (ae.getSource() == toolApplyButton) {
            //write settings from panel into template
            pTemplateSettingsPanel.modifyTemplate();
            //open Progressdialog
            try {
                // modifyTemplate has already copied the panel's values into the template, so the
                // apply below uses what the user sees.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(templateHandler);
                    progressDialog.setVisible(true);
                } else {
                    progressDialog.clear();
                    progressDialog.setVisible(true);
                }
                // The progress dialog is raised before applyTemplate starts, so it is in front
                // while the template list is applied.
                progressDialog.toFront();
                // Apply template
                templateHandler.applyTemplate(templateList, null, 500.0);
            } catch (Exception e) {
                // Any exception from the progress dialog or from applying is logged and shown as a
                // message.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
            // The dialog is hidden whether the apply succeeded or failed.
            close();
        } else if (ae.getSource() == toolNewTemplate) {
            // The toolbar New keeps the list object and clears it, while the menu New swaps in a
            // new list.
            resetDialog();
            draw(TemplateSettingsPanel.TAB_JOB_TYPE, true);
        } else if (ae.getSource() == toolOpenTemplate) {
            // Unlike the menu Open, the toolbar Open does not redraw or switch panels afterward.
            actionOpenTemplate();
        } else if (ae.getSource() instanceof JMenuItem) {
            actionMenuItems((JMenuItem) ae.getSource());
        }
    }

    /**
     * This method check the aktion from Menueitems.
     */
    private void actionMenuItems(JMenuItem mi) {
        // Items are matched with equals against the stored menu fields.
        if (mi.equals(miSaveAs)) {
            actionSaveTemplate(true);
        } else if (mi.equals(miSave)) {
            actionSaveTemplate(false);
        } else if (mi.equals(miExit)) {
            setVisible(false);
        } else if (mi.equals(miNew)) {
            //Create new empty template
            setTitle(resBTmoleX.getString("DT_TEMPLATES"));
            // A new list is installed in the actions; draw then passes it to the job table, so the
            // table follows the swap.
            setActualTemplateList(new TemplateList());
            setActualTemplate(new Template());
            templateList.addTemplate(actTemplate);
            draw(TemplateSettingsPanel.TAB_JOB_TYPE, true);
            switchToVisiblePanel(SHOW_TURBOMOLE);
        } else if (mi.equals(miOpen)) {
            actionOpenTemplate();
            // Runs after the chooser even if it was cancelled, redrawing the current state without
            // defaults.
            draw(TemplateSettingsPanel.TAB_JOB_TYPE, false);
            switchToVisiblePanel(SHOW_TURBOMOLE);
        }
    }

    /**
     * This method open a dialog and saves the settings.
     */
    private void actionSaveTemplate(boolean saveAs) {
        // ok becomes false only when createNewFile reports that the file already exists.
        boolean ok = true;
        File selFile = null;

        //write Settings from Panel in template
        pTemplateSettingsPanel.modifyTemplate();

        //Write into actual opened file if normal save
        if (!saveAs && actOpenedTemplateFile != null) {
            // A plain Save with a known file writes to it directly, without a chooser.
            selFile = actOpenedTemplateFile;
            //Open save dialog and save template
        } else {

            JFileChooser tmolexFileChooser = new JFileChooser();

            // The user template directory is created when missing so the chooser can open in it.
            if (!new File(TmoleXRessources.getStrUserJobtemplatesDir()).exists()) {
                new File(TmoleXRessources.getStrUserJobtemplatesDir()).mkdirs();
            }

            tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getStrUserJobtemplatesDir()));
            TmoleXFileFilter templatefilter = new TmoleXFileFilter(
                    resBCbasics.getString("EXT_XML"),
                    resBCbasics.getString("EXT_XML_TEMPLATE_DESC"));
            tmolexFileChooser.addChoosableFileFilter(templatefilter);
            tmolexFileChooser.setFileFilter(templatefilter);
            //Allow the user to choose a file
            if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showSaveDialog(this)) {
                try {
                    // selFile is set only on approval; after a cancel it stays null, and the
                    // remembered file is then set to null.
                    selFile = tmolexFileChooser.getSelectedFile();
                    // For a path that is not an existing file, ".xml" is added if missing (for
                    // example "opt" becomes "opt.xml") and the file is created; a file picked
                    // directly skips this and goes straight to the writer.
                    if (!tmolexFileChooser.getSelectedFile().isFile()) {
                        if (!selFile.getName().endsWith(".xml")) {
                            selFile = new File(selFile.getPath() + ".xml");
                        }
                        //if File already exists don't save
                        ok = selFile.createNewFile();
                    }
                } catch (IOException e) {
                    // After an IOException ok stays true and selFile stays set, so a write is
                    // still attempted.
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            }
            //set Opened template file
            actOpenedTemplateFile = selFile;
        }

        // If the chosen name already existed, the method stops here before writing and before
        // dispose.
        if (!ok) {
            JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_CANNOT_CREATE_CHOSEN_FILE"));
            return;
        }

        if (selFile != null) {
            try {
                // The whole list is written, and the user menu is told the saved name without its
                // extension.
                templateWriter.writeSettings(selFile, templateList);
                TemplateMenuLabel.userMenuChanged(JHelper.getFileNameWithoutExtension(selFile));
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
        }
        // Runs after any write attempt, failed or not, and also after a cancelled chooser.
        dispose();
    }

    /**
     * This method open a saved template.
     */
    private void actionOpenTemplate() {
        // The chooser starts in the last directory used for opening, which is updated on success.
        JFileChooser tmolexFileChooser = new JFileChooser();
        tmolexFileChooser.setCurrentDirectory(new File(TmoleXRessources.getOpenDirectory()));
        TmoleXFileFilter templatefilter = new TmoleXFileFilter(
                resBCbasics.getString("EXT_XML"),
                resBCbasics.getString("EXT_XML_TEMPLATE_DESC"));
        tmolexFileChooser.addChoosableFileFilter(templatefilter);
        tmolexFileChooser.setFileFilter(templatefilter);

        //Allow the user to choose a file
        if (JFileChooser.APPROVE_OPTION == tmolexFileChooser.showOpenDialog(this)) {
            File selFile = tmolexFileChooser.getSelectedFile();
            // Nothing happens for a file that does not exist; otherwise its parent becomes the
            // next start directory.
            if (selFile.exists()) {
                TmoleXRessources.setOpenDirectory(selFile.getParent());
                openTemplate(selFile, selFile.getName());
            }
        }
    }

    private void openTemplate(File fileTemplate, String fileName) {
        // On failure readTemplate has left an empty list, so one new Template is added to give the
        // table a row, and actOpenedTemplateFile is left unchanged.
        if (!readTemplate(fileTemplate)) {
            // Create new empty template
            setActualTemplate(new Template());
            templateList.addTemplate(actTemplate);
            setTitle(resBTmoleX.getString("DT_TEMPLATES"));
        } else {
            // save filename of opened file
            actOpenedTemplateFile = fileTemplate;
            setTitle(resBTmoleX.getString("DT_TEMPLATES") + " - " + fileName);

            // With job templates present, the last element becomes actual; for example, a list of
            // size 3 selects index 2 in the table.
            if (templateList.getCountJobTemplates() > 0) {
                pTemplateJobList.updateTemplates(templateList);
                setActualTemplate(((Template) templateList.get(templateList.size() - 1)));
                pTemplateJobList.setSelectedJobIndex(templateList.indexOf(actTemplate));
            } else if (templateList.getCountMopacTemplates() > 0) {
                // With only Mopac templates, element 0 is taken as the Mopac template. A new empty
                // Template is added to the list and becomes the actual template.
                mopacTemplate = (MopacTemplate) templateList.get(0);
                setActualTemplate(new Template());
                templateList.addTemplate(actTemplate);
                // Selects the row of the Mopac template taken from index 0.
                pTemplateJobList.setSelectedJobIndex(templateList.indexOf(mopacTemplate));
            }
        }
    }

    public File getActOpenedTemplateFile() {
        return actOpenedTemplateFile;
    }

    /**
     * Changing the file here changes the target of the next plain Save.
     */
    public void setActOpenedTemplateFile(File actOpenedTemplateFile) {
        this.actOpenedTemplateFile = actOpenedTemplateFile;
    }

    /**
     * The old list is replaced before reading, so after any failure the previous templates are
     * gone.
     */
    private boolean readTemplate(File fileTemplate) {
        setActualTemplateList(new TemplateList());
        try {
            // A missing file returns false and leaves the new list empty.
            if (!fileTemplate.exists()) {
                return false;
            }
            //read template
            templateReader.readTemplate(templateList, fileTemplate);
        } catch (Exception e) {
            // On a read error the path and message are shown, and the partly filled list is
            // cleared before returning false.
            JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_READING_TEMPLATE") + fileTemplate.getPath() + "\n" + e.getMessage());
            templateList.clear();
            return false;
        }
        return true;
    }

    /**
     * This method handles an action in the table with the template jobs.
     */
    @Override
    public void actionTemplateJobSelection(int jobNo, String panel, String action) {
        //Write Data from panel to template
        pTemplateSettingsPanel.modifyTemplate();

        // modifyTemplate has already saved the panel's edits into the current template before
        // another one is shown or the list changes; "add" appends an empty Template and makes it
        // actual.
        if (action.equals("add")) {
            setActualTemplate(new Template());
            templateList.addTemplate(actTemplate);
            draw(TemplateSettingsPanel.TAB_JOB_TYPE, true);
            switchToVisiblePanel(SHOW_TURBOMOLE);
        } else {
            // Row 0 is the Mopac template; row n from 1 up maps to job template n - 1, for example
            // jobNo 2 gives getJobTemplate(1).
            if (jobNo == 0) {
                TemplateType template = (MopacTemplate) (templateList.getMopacTemplate());
                if (action.equals("remove")) {
                    // After the Mopac template is removed, the first job template becomes actual
                    // and the Turbomole panel is shown.
                    templateList.removeTemplate(template);

                    setActualTemplate((Template) templateList.getJobTemplate(0));
                    draw(TemplateSettingsPanel.TAB_JOB_TYPE, false);
                    switchToVisiblePanel(SHOW_TURBOMOLE);
                } else if (action.equals("show") || action.equals("showAndEdit")) {
                    // Both show actions load the Mopac template into its own panel and make that
                    // panel visible.
                    mopacTemplate = (MopacTemplate) template;
                    pMopacSettingsPanel.setSettingsFromTemplate(mopacTemplate);
                    switchToVisiblePanel(SHOW_MOPAC);
                }
            } else {
                switchToVisiblePanel(SHOW_TURBOMOLE);
                TemplateType template = (Template) (templateList.getJobTemplate(jobNo - 1));
                if (action.equals("remove")) {
                    // The last job template is never removed: with a count of 1 nothing happens.
                    if (templateList.getCountJobTemplates() > 1) {
                        templateList.removeTemplate(template);

                        setActualTemplate((Template) templateList.getJobTemplate(0));
                        draw(TemplateSettingsPanel.TAB_JOB_TYPE, false);
                    }
                } else if (action.equals("show") || action.equals("showAndEdit")) {
                    setActualTemplate((Template) template);
                    addTemplateJobAction.setActTemplate(actTemplate);
                    removeTemplateJobAction.setActTemplate(actTemplate);
                    editTemplateJobAction.setActTemplate(actTemplate);
                    // Loads the chosen template into the panel at the requested tab, without
                    // defaults.
                    pTemplateSettingsPanel.setSettings(actTemplate, panel, false);
                }
            }
        }
    }

    /**
     * This method sets the actujl template.
     */
    private void setActualTemplate(Template template) {
        // Every change of the actual template must go through here so the three actions edit the
        // same object.
        this.actTemplate = template;
        addTemplateJobAction.setActTemplate(actTemplate);
        removeTemplateJobAction.setActTemplate(actTemplate);
        editTemplateJobAction.setActTemplate(actTemplate);
    }

    /**
     * This method sets the actujl templatelist.
     */
    private void setActualTemplateList(TemplateList templateList) {
        // Same rule for the list: the actions must share the list that the dialog draws.
        this.templateList = templateList;
        addTemplateJobAction.setActTemplateList(templateList);
        removeTemplateJobAction.setActTemplateList(templateList);
        editTemplateJobAction.setActTemplateList(templateList);
    }

    /**
     * This method sets the font flag; if it is false, the component tree UI
     * is updated the next time the dialog is shown.
     */
    public static void setFONT_CHANGED(boolean FONT_CHANGED) {
        // Setting it to false makes the next show of the dialog refresh its UI tree.
        TemplateDialog.FONT_CHANGED = FONT_CHANGED;
    }

    /**
     * This method changes the font of the dialog.
     */
    private void changeFont() {
        //Update the component tree UI if the font flag is not set
        if (!FONT_CHANGED) {
            // During the constructor's own showDialog the singleton field is still null, so that
            // first update is skipped but the flag is still set to true.
            if (templateDialog != null) {
                SwingUtilities.updateComponentTreeUI(templateDialog);
            }
            FONT_CHANGED = true;
        }
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="---- Interface TemplateJobListInterface-implementation">
    /* (non-Javadoc)
     * @see de.zenrinia.tmolex.dialogs.panels.TemplateJobListInterface#actTemplateChanged
     */
    @Override
    public void actTemplateChanged() {
        //actTemplate have changed
        pTemplateJobList.updateTemplates(templateList);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="---- Interface TemplateMenuLabelInterface-implementation">
    /**
     * This method hadles the action of one of the TemplatemenuItems
     */
    public void actionTemplateMenuItem(File fileTemplate, String fileName) {
        // A null file closes the dialog; otherwise the template is loaded and the Turbomole panel
        // is shown with non-default settings.
        if (fileTemplate == null) {
            close();
        } else {
            openTemplate(fileTemplate, fileName);

            draw(TemplateSettingsPanel.TAB_JOB_TYPE, false);
            switchToVisiblePanel(SHOW_TURBOMOLE);
        }
    }
    //</editor-fold>

    /**
     * This method handles the data for a Turbomole job. It gets the actual Data
     * from the ControlData and sets them to the actual Template.
     */
    public void setJobSettingsToTemplate(Job job) {
        // Starts from a single empty template, then copies the job's settings into it and redraws
        // without defaults.
        resetDialog();

        //write data to actual template
        Template.copySettingsToTemp(job, actTemplate, true);
        draw(TemplateSettingsPanel.TAB_JOB_TYPE, false);
    }

    /**
     * This method is part of the @{see CbProjectListener}. For event types NEW_JOB
     * and CHANGE_JOB it shows the apply button only if the actual job has atoms.
     */
    @Override
    public void projectChanged(CbProjectEvent e) {
        // For NEW_JOB and CHANGE_JOB the apply button is recomputed with the same atom-count rule
        // as in showDialog().
        if ((e.getType() == CbProjectEvent.CHANGE_JOB || e.getType() == CbProjectEvent.NEW_JOB) && projectList instanceof ProjectList) {
            // Other event types are ignored, and so are project lists that are not a ProjectList.
            toolApplyButton.setVisible(((Job) projectList.getActProject().getJobList().getActJob()).getControlData().getMolecule().getAtoms().size() > 0);
        }
    }

    /**
     * Passes the current values for geometry optimisation parameters on to the
     * TemplateSettingsPanel
     *
     * @param energy current energy convergence criterion
     * @param gradient current gradient convergence criterion
     * @param cycles current geometry cycles max.
     */
    public void setCurrentValuesForGeoParams(int energy, int gradient, int cycles) {
        // Passes the values on to the Turbomole settings panel unchanged.
        pTemplateSettingsPanel.setCurrentValuesForGeoParams(energy, gradient, cycles);
    }
}
