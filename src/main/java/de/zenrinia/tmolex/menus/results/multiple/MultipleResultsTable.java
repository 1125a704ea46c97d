/*
 * Shows the results of one template of a multiple-template job as a tab. The top of the tab is a
 * header of fields for basis, freeze, level and functional, with disabled RI and COSMO boxes.
 * Below the header are export and Excel buttons and a sortable JTable. The constructor lays out
 * four grid rows and wires the table model for jobNo, one renderer per column, a popup and the
 * listeners, then calls draw. draw fills the header from the entry at templateNo in the active
 * job's template list and repaints the table. moleculeChanged redraws when the panel is visible
 * and defers the redraw otherwise.
 */
package de.zenrinia.tmolex.menus.results.multiple;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.ExcelFileListe;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.actions.results.ExportCosmoEnergyFileAction;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.Template;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class MultipleResultsTable extends TmolexPanel implements ListSelectionListener, ActionListener {

    private final JTable tableResults;
    private final JScrollPane spResults;
    private final MultipleResultsTableModel tablemodel;
    private final TableRowSorter<TableModel> sorter;
    private final MultipleResultsPopUpMenu popup;
    private static final long serialVersionUID = 1127L;
    private final boolean DISABLE_EVENTS = false;
    private final CbTextField tfBasisFunctions;
    private final CbTextField tfFreeze;
    private final CbTextField tfLevel;
    private final CbTextField tfFunctional;
    private final CbCheckBox cbCosmo;
    private final CbCheckBox cbRi;
    private final CbButton btnExportFiles;
    private final CbButton btnSaveAsExcel;
    /**
     * jobNo is the count of Template entries before this one and selects the model's data.
     * templateNo is the raw index that draw reads from the template list. The two differ when the
     * list holds entries that are not Templates.
     */
    private final int jobNo;
    private final int templateNo;

    public MultipleResultsTable(ProjectList projectList, int jobNo, int templateNo) {
        super(projectList);
        this.jobNo = jobNo;
        this.templateNo = templateNo;
        setLayout(new GridBagLayout());

        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        spResults = new JScrollPane();
        tablemodel = new MultipleResultsTableModel(projectList, jobNo);
        tableResults = new JTable(tablemodel);
        // The sorter is attached to the table before its model is set. setSortsOnUpdates makes it
        // re-sort whenever the model fires updates.
        sorter = new TableRowSorter<TableModel>();
        tableResults.setRowSorter(sorter);
        sorter.setModel(tableResults.getModel());
        sorter.setSortsOnUpdates(true);

        // The loop needs at least seven columns in the column model. Each column gets its own
        // MultipleJobRenderer, which aligns cells by the column index it is passed.
        TableColumn[] columns = new TableColumn[7];

        for (int i = 0; i < columns.length; i++) {
            columns[i] = tableResults.getColumnModel().getColumn(i);

            columns[i].setCellRenderer(new MultipleJobRenderer());

            // Columns 1 and 2 get a narrow preferred width of 30.
            if (i == 1 | i == 2) {
                columns[i].setPreferredWidth(30);
            }
        }

        tableResults.setRowSelectionAllowed(true);
        tableResults.getSelectionModel().addListSelectionListener(this);

        popup = new MultipleResultsPopUpMenu();

        // Row 0 holds basis, freeze and RI, row 1 holds level, functional and COSMO, row 2 holds
        // the two buttons in columns 4 and 5, and row 3 holds the table across six columns.
        // Settings carry over between adds, so the functional label keeps HORIZONTAL fill from the
        // level field because fill is not reset before it.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_BOTTOM;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        add(new CbLabel(resBTmoleX.getString("LAB_TH_BASIS_FUNCTIONS")), gbc);

        tfBasisFunctions = new CbTextField(50);
        gbc.gridx = 1;

        gbc.weightx = 0.25;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(tfBasisFunctions, gbc);

        gbc.gridx = 2;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        add(new CbLabel(resBTmoleX.getString("LAB_TH_FREEZE")), gbc);

        tfFreeze = new CbTextField(100);
        gbc.gridx = 3;
        gbc.weightx = 0.3;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(tfFreeze, gbc);

        gbc.gridx = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 0.3;

        cbRi = new CbCheckBox(resBTmoleX.getString("RB_RI"));
        // The RI and COSMO boxes are disabled because they only display the template settings that
        // draw fills in.
        cbRi.setEnabled(false);
        add(cbRi, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        add(new CbLabel(resBTmoleX.getString("LAB_TH_LEVEL")), gbc);

        tfLevel = new CbTextField(100);

        gbc.gridx = 1;
        gbc.gridwidth = 1;

        gbc.weightx = 0.3;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        add(tfLevel, gbc);

        gbc.gridx = 2;
        gbc.weightx = 0.0;
        add(new CbLabel(resBTmoleX.getString("LAB_FUNCTIONAL")), gbc);

        gbc.gridx = 3;
        gbc.weightx = 0.3;

        tfFunctional = new CbTextField(100);

        add(tfFunctional, gbc);

        gbc.gridx = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 0.3;
        gbc.fill = GridBagConstraints.NONE;

        cbCosmo = new CbCheckBox(resBTmoleX.getString("LAB_TH_COSMO"));
        cbCosmo.setEnabled(false);
        add(cbCosmo, gbc);
        // SOUTHEAST also applies to the Excel button in column 5, since only gridx changes before
        // that button is added.
        gbc.gridx = 4;
        gbc.gridy = 2;
        gbc.weightx = 0.1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.SOUTHEAST;


        btnExportFiles = new CbButton(resBTmoleX.getString("MI_EXPORT_FILES"));
        // draw later replaces this button's text with the template name whenever the template has
        // one.
        btnExportFiles.setAction(new ExportCosmoEnergyFileAction(projectList,
                ExportCosmoEnergyFileAction.EXPORT_SINGLE_MULTIPLE_RESULTS, this, this, true));
        add(btnExportFiles, gbc);
        gbc.gridx = 5;


        btnSaveAsExcel = new CbButton(resBTmoleX.getString("MI_SAVE_AS_EXCEL"));
        btnSaveAsExcel.addActionListener(this);
        add(btnSaveAsExcel, gbc);

        PopupListener popupListener = new PopupListener();
        tableResults.addMouseListener(popupListener);

        spResults.setViewportView(tableResults);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 6;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        add(spResults, gbc);
        // draw runs at the end of construction, so the header is filled as soon as the tab exists.
        // Because draw is final, this call from the constructor cannot reach a subclass override.
        draw();
    }

    @Override
    public final void draw() {
        super.draw();

        // If the active job is not a MultipleTemplateJob, nothing is filled in and the table is
        // not revalidated.
        if (projectList.getActJob() instanceof MultipleTemplateJob) {
            // These checks reject a null list, an index past the end and an entry that is not a
            // Template. A list of size 3 allows templateNo 0 to 2. If a check fails, the header
            // keeps its previous text.
            if (((MultipleTemplateJob) projectList.getActJob()).getTemplateList() != null &&
                    ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().size() > templateNo && 
                    ((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(templateNo) instanceof Template) {
                Template template = ((Template)((MultipleTemplateJob) projectList.getActJob()).getTemplateList().get(templateNo));
                tfBasisFunctions.setText(template.getJobType().getBasis());

                // very large negative values mark an unset freezing point
                if (template.getJobType().getFreezingPoint() > -999999999.0) {
                    // With a freezing point of -5.0 the field shows "-5.0", and with -1.0E9 it
                    // shows the none text instead.
                    tfFreeze.setText(String.valueOf(template.getJobType().getFreezingPoint()));
                } else {
                    tfFreeze.setText(resBTmoleX.getString("DEF_VALUE_NONE"));
                }
                tfLevel.setText(template.getJobType().getLevelInfos());
                // A functional is shown only for levels DFT, DFT_DISP, DFT_PERIODIC and RI_RPA.
                // Other levels clear the field so a previous value does not linger.
                if (template.getJobType().getLevel() == JobType.DFT ||
                        template.getJobType().getLevel() == JobType.DFT_DISP ||
                        template.getJobType().getLevel() == JobType.DFT_PERIODIC ||
                        template.getJobType().getLevel() == JobType.RI_RPA) {
                    tfFunctional.setText(template.getJobType().getFunctional());
                } else {
                    tfFunctional.setText("");
                }
                cbCosmo.setSelected(template.isCosmo());
                cbRi.setSelected(template.getJobType().isRi());

                // Without a name, the button keeps its current text.
                if(template.getName() != null) {
                    btnExportFiles.setText(MessageFormat.format(resBTmoleX.getString("MI_EXPORT_NAME_FILES"),
                            template.getName()));
                }
            }
            tableResults.revalidate();
            tableResults.repaint();

        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Only the Excel button is registered with this listener in this class.
        if (ae.getSource() == btnSaveAsExcel) {
            try {
                ExcelFileListe.getInstance().createFile(new File(TmoleXRessources.getTmoleXTmpWorkingDirName()),
                        TmoleX.resBTmoleX.getString("LAB_JOB_RESULTS"),
                        tableResults);

            } catch (Exception e) {
                // Any failure while creating the file is caught and logged as a warning, so the
                // click handler returns normally.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }

        }
    }

    /**
     * The popup trigger is checked on both press and release because platforms differ on which of
     * the two mouse events carries it.
     */
    class PopupListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(),
                        e.getX(), e.getY());
            }
        }
    }

    public int[] getSelectedRows() {
        // These are view indices. While the sorter is active they differ from model indices unless
        // they are converted with convertRowIndexToModel.
        return tableResults.getSelectedRows();
    }

    public int getJobNo() {
        return jobNo;
    }

    public int getTemplateNo() {
        return templateNo;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
    }

    public void stateChanged(ChangeEvent e) {
    }

    @Override
    public void projectChanged(CbProjectEvent pe) {
        super.projectChanged(pe);
    }


    @Override
    public void moleculeChanged(MoleculeEvent me) {
        super.moleculeChanged(me);

        if (isShowing()) {
            draw();
        } else {
            // While the panel is hidden, the redraw is deferred by setting the inherited
            // eventPending flag instead of drawing.
            eventPending = true;
        }
    }

    /**
     * The popup holds one item. It is the same export action as the button, built with false as
     * the last argument and bound to the outer panel.
     */
    class MultipleResultsPopUpMenu extends JPopupMenu {

        public MultipleResultsPopUpMenu() {
            add(new ExportCosmoEnergyFileAction(projectList,
                    ExportCosmoEnergyFileAction.EXPORT_SINGLE_MULTIPLE_RESULTS, MultipleResultsTable.this,
                    MultipleResultsTable.this, false));

        }
    }
}
