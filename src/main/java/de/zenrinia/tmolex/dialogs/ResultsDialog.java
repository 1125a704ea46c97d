/*
 * Builds a window for comparing jobs: a CombineResultsTreePanel beside a JobComparisonPanel, under
 * a toolbar. One toolbar button writes the comparison table to an Excel file in the TmoleX
 * temporary working directory. Another writes that file and then opens it. A checkbox turns the
 * drawing of 2D structures on or off. init ends with setVisible(true), so constructing the dialog
 * is enough to display it.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.util.ExcelFile;
import de.zenrinia.cosmobasics.util.ExcelFileListe;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.dialogs.panels.CombineResultsTreePanel;
import de.zenrinia.tmolex.menus.results.diffJobs.JobComparisonPanel;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JDialog;

public class ResultsDialog extends JDialog implements ActionListener {

  private JobComparisonPanel jobPanel;
  private CombineResultsTreePanel combResTreePanel;
  private CbPanel tbActions;
  private CbButton btnOpenAsXls;
  private CbButton btnSaveAsExcel;
  private CbCheckBox cbDraw2DStructures;

  /**
   * Initializes a new instance of the ResultDialog class.
   *
   * @param parent      parent frame
   * @param projectList list of projects
   * @param jobList     list of jobs
   */
  public ResultsDialog(
      final Frame parent, final ProjectList projectList,
      final List<CbJob> jobList) {
    // Both constructors go through init. This one has a parent frame as owner, and the other has
    // none.
    super(parent);
    this.init(projectList, jobList);
  }

  /**
   * Initializes a new instance of the ResultDialog class.
   *
   * @param projectList list of projects
   * @param jobList     list of jobs
   */
  public ResultsDialog(final ProjectList projectList, final List<CbJob> jobList) {
    init(projectList, jobList);
  }

  private void init(final ProjectList projectList, final List<CbJob> jobList) {

    setLayout(new GridBagLayout());

    jobPanel = new JobComparisonPanel(projectList, jobList);
    // The tree panel receives the same comparison panel that is placed beside it.
    combResTreePanel = new CombineResultsTreePanel(projectList, jobPanel);

    // With no weight, no fill and a north-west anchor, the toolbar controls keep their natural
    // size at the top left.
    CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.NORTHWEST;

    tbActions = new CbPanel(new GridBagLayout());

    btnOpenAsXls = new CbButton(TmoleX.resBTmoleX
        .getString("BTN_OPEN_AS_XLS"), Resources.ICON_DOCUMENT_TABLE_24);
    btnOpenAsXls.addActionListener(this);
    tbActions.add(btnOpenAsXls, gbc);

    btnSaveAsExcel = new CbButton(TmoleX.resBTmoleX
        .getString("BTN_SAVE_AS_EXCEL"), Resources.ICON_SAVE_24);
    btnSaveAsExcel.addActionListener(this);
    tbActions.add(btnSaveAsExcel, gbc);

    cbDraw2DStructures = new CbCheckBox(TmoleX.resBTmoleX
        .getString("RB_SHOW_2D_STRUCTURES"));
    cbDraw2DStructures.addActionListener(this);
    // The checkbox starts selected. Toggling it passes its state to jobPanel.
    cbDraw2DStructures.setSelected(true);
    tbActions.add(cbDraw2DStructures, gbc);

    // The toolbar spans the whole first grid line, and the tree panel starts the next line.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    add(tbActions, gbc);
    gbc.gridwidth = 1;
    add(combResTreePanel, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    add(jobPanel, gbc);
    // Adding jobPanel again makes these constraints the ones in effect, because AWT removes a
    // component from its current parent before adding it. With weighty 0.9 and BOTH fill, the
    // panel takes most of the vertical space.
    gbc.weighty = 0.9;
    gbc.weightx = 0.1;
    gbc.fill = GridBagConstraints.BOTH;
    add(jobPanel, gbc);

    /*
     * Dispose the dialog when it is closed
     */
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent we) {
        dispose();
      }
    });

    setLocationRelativeTo(null);
    setSize(700, 460);
    setVisible(true);
  }

  /** {@inheritDoc} */
  @Override
  public void actionPerformed(final ActionEvent ae) {
    // Save only writes the file. Open also writes it and then opens it, but only when an ExcelFile
    // with a file name is returned. In both branches any exception is logged as a warning and the
    // dialog stays open.
    if (ae.getSource() == btnSaveAsExcel) {
      try {
        ExcelFileListe.getInstance().createFile(
            new File(TmoleXRessources.getTmoleXTmpWorkingDirName()),
            TmoleX.resBTmoleX.getString("LAB_JOB_COMPARISON"),
            jobPanel.getJobTable());
      } catch (final Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      }
    } else if (ae.getSource() == btnOpenAsXls) {
      try {
        final ExcelFile excelFile = ExcelFileListe.getInstance().createFile(
            new File(TmoleXRessources.getTmoleXTmpWorkingDirName()),
            TmoleX.resBTmoleX.getString("LAB_JOB_COMPARISON"),
            jobPanel.getJobTable());
        if (excelFile != null && excelFile.getFileName() != null)
          OpenHelper.openExcelWithFile(new File(excelFile.getFileName()));
      } catch (final Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      }
    } else if (ae.getSource() == cbDraw2DStructures) {

      // Shows or hides the 2D structures in the comparison table to match the checkbox state.
      jobPanel.set2DStructuresVisible(cbDraw2DStructures.isSelected());
    }

  }
}
