/*
 * Shows the energy profile along the active job's Woelfling path as a table beside a line plot,
 * with a unit chooser, a button that opens the scan movie, and a panel for continuing an
 * unconverged job. draw() loads or reuses the job's ScanMovie, wraps it in an EnergyTableModel and
 * passes that model's rows to WoelflingPlot through addScanGraph. The panel listens to both the
 * unit chooser and the table model, so a unit change or a model update rebuilds the plot from the
 * current table values. The scanMovie and energyTableModel fields are replaced on each draw and
 * read by these handlers.
 */
package de.zenrinia.tmolex.menus.results.woelfling;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORGui.NumericTableRenderer;
import de.zenrinia.tmolex.ORio.WoelflingReader;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.results.ContinueJobPanel;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Shows the energies along the path of a Woelfling job as a table and as a plot.
 */
public class ComparisonPanel_Woelfling extends TmolexPanel implements ActionListener, TableModelListener {
  private JTable energytable;
  private JScrollPane spEnergy;

  private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
  private EnergyTableModel energyTableModel;
  private CbPanel pAll;
  private ContinuePanel cpContinue;
  private CbComboBox cbUnits;
  private CbButton btnOpenScanMovie;
  private ScanMovie scanMovie;
  /**
   * Created in the constructor after init(), so it is still null while init() and its first draw()
   * run.
   */
  private ArrayList<PanelListener> panelChangeListener;
  private WoelflingPlot woelflingPlot;
  private ContinueJobPanel pContinueJob;

  public ComparisonPanel_Woelfling(ProjectList projectlist) {
    super(projectlist);
    this.setName(GuiParameter.TAB_JOB_COMPARISON_MOVIE);
    init();
    panelChangeListener = new ArrayList<PanelListener>();
  }

  private void init() {
    setLayout(new GridBagLayout());

    cpContinue = new ContinuePanel(projectList, 11);

    pAll = new CbPanel(new GridBagLayout(), "");
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.gridx = 0;
    gbc.gridy = 0;
    pAll.add(new CbLabel(resBTmoleX.getString("LAB_UNIT")), gbc);
    gbc.gridx = 1;
    cbUnits = new CbComboBox(EnergyTableModel.UNITS);
    cbUnits.addActionListener(this);
    pAll.add(cbUnits, gbc);
    gbc.gridx = 2;
    btnOpenScanMovie = new CbButton(resBTmoleX.getString("BTN_OPEN_SCAN_MOVIE"));
    btnOpenScanMovie.addActionListener(this);
    pAll.add(btnOpenScanMovie, gbc);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(2, 2, 2, 2);

    gbc.gridy = 1;
    gbc.gridx = 0;
    gbc.weightx = 0.1;
    gbc.weighty = 0.5;
    gbc.gridwidth = 3;
    gbc.gridheight = 1;
    spEnergy = new JScrollPane();
    pAll.add(spEnergy, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;

    woelflingPlot = new WoelflingPlot();

    gbc.fill = GridBagConstraints.BOTH;
    // The plot takes column 3 across rows 0 and 1, beside both the controls and the table;
    // gridheight is reset afterwards because the same constraints object is reused for the outer
    // layout.
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.weightx = 0.9;
    gbc.weighty = 0.9;
    gbc.gridheight = 2;
    gbc.gridwidth = 1;
    pAll.add(woelflingPlot, gbc);
    gbc.gridheight = 1;

    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridx = 0;
    gbc.gridy = 0;
    add(pAll, gbc);
    gbc.gridy = 2;
    gbc.gridx = 0;
    gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
    add(cpContinue, gbc);

    pContinueJob = new ContinueJobPanel(projectList, false);
    pContinueJob.setVisible(false);
    gbc.gridy = 1;
    gbc.gridx = 0;
    gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
    add(pContinueJob, gbc);

    draw();
  }

  @Override
  public void draw() {

    // Table and plot are built only for jobs whose type has method WOELFLING. Otherwise both are
    // hidden, along with the continue-job panel.
    Job job = projectList.getActProject().getJobList().getActJob();


    if (job.getJobType() != null && job.getJobType().getMethod() == JobType.WOELFLING) {

      // The continue panel's visibility is only decided for a started job that is not waiting for
      // copy; otherwise it keeps whatever it had. The second condition is the negation of the
      // first, so one branch always applies.
      if (job.getStartTime() != 0 && job.getStatus() != LocalRunnable.WAIT_FOR_COPY && job
          .getJobType().getMethod() == JobType.WOELFLING) {
        if (job.getMosConverged() && job.getConverged()) {
          pContinueJob.setVisible(false);
        } else if (!job.getMosConverged() || !job.getConverged()) {
          pContinueJob.setVisible(true);
        }
      }


      // After a successful read the ScanMovie is stored on the job, so path.xyz in the working
      // directory is parsed once and later draws reuse it; a job that has not started only gets a
      // movie already stored on it.
      if (projectList.getActProject().getJobList().getActJob().getStatus() != LocalRunnable.NOTSTARTED
          && projectList.getActProject().getJobList().getActJob().getScanMovie() == null) {
        File resultsFile =
            new File(projectList.getActProject().getJobList().getActJob().getWorkingDirectoryPath()
                + File.separator + "path.xyz");
        try {
          this.scanMovie = (ScanMovie) new WoelflingReader(resultsFile).read(null).getContents();
          projectList.getActProject().getJobList().getActJob().setScanMovie(scanMovie);
        } catch (IOException ioe) {
          this.scanMovie = null;
          JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_CANNOT_FIND_READ")
              + resultsFile.getAbsolutePath());
        }
      } else {
        if (projectList.getActProject().getJobList().getActJob().getScanMovie() != null) {
          this.scanMovie = projectList.getActProject().getJobList().getActJob().getScanMovie();
        } else {
          this.scanMovie = null;
        }
      }

      // A new model is built on each draw, so a reference row or unit set on the previous model is
      // dropped.
      if (scanMovie != null) {
        energyTableModel = new EnergyTableModel(scanMovie);
        energyTableModel.addTableModelListener(this);
        energytable = new JTable(energyTableModel);
        energytable.getColumnModel().getColumn(0).setPreferredWidth(80);
        // Column 0 keeps the default renderer for its Integer step numbers; index 0 of the array
        // stays unused.
        TableColumn[] columns = new TableColumn[energyTableModel.getColumnCount()];
        for (int i = 1; i < energytable.getColumnModel().getColumnCount(); i++) {
          columns[i] = energytable.getColumnModel().getColumn(i);
          columns[i].setCellRenderer(new NumericTableRenderer(false));
        }
        // EnergyTableModel always reports two columns, so the plot is shown exactly when the path
        // has more than one step.
        if (energytable.getColumnModel().getColumnCount() == 2
            && energytable.getRowCount() > 1) {

          energytable.getColumnModel().getColumn(1).setPreferredWidth(20);
          woelflingPlot.clear();
          this.addScanGraph(scanMovie);
          woelflingPlot.setVisible(true);
        } else {
          woelflingPlot.setVisible(false);
        }

        energytable.getColumnModel().setColumnMargin(5);
        // Returns the chooser to the first unit, which is also the new model's default.
        cbUnits.setSelectedIndex(0);
        spEnergy.setViewportView(energytable);
        spEnergy.setVisible(true);
      } else {
        spEnergy.setVisible(false);
        woelflingPlot.clear();
      }
    } else {
      spEnergy.setVisible(false);
      woelflingPlot.clear();
      pContinueJob.setVisible(false);
    }

    pContinueJob.draw();
    revalidate();
    this.repaint();
  }

  /**
   * A unit choice updates the model and repaints the table directly, since setUnit fires no table
   * event, then rebuilds the plot in the new unit; before draw() has built a model it does
   * nothing. A click on the button opens the active job's scan movie in the editor, and any
   * failure is only logged as a warning.
   */
  public void actionPerformed(ActionEvent ae) {

    if (ae.getSource() == this.cbUnits) {
      if (energyTableModel != null) {
        energyTableModel.setUnit((String) cbUnits.getSelectedItem());
        energytable.repaint();
        if (scanMovie != null) {
          woelflingPlot.clear();
          this.addScanGraph(scanMovie);
          woelflingPlot.setVisible(true);
          this.revalidate();
          this.repaint();
        }
      }
    } else if (ae.getSource() == btnOpenScanMovie) {
      try {
        COSMObuildBridge
            .getTmoleXEditor(projectList.getActProject().getJobList().getActJob(), getTopLevelAncestor())
            .showScanMovie();
      } catch (Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      }
    }

  }

  /**
   * Plots one point per step, x from column 0 (the step index) and y from column 1 (the energy
   * already in the chosen unit and shifted by any reference step), so the model must have been
   * built from this same scanMovie. With Hartree and no reference, step 3 at -150.2 becomes the
   * point (3, -150.2).
   */
  public void addScanGraph(ScanMovie scanMovie) {

    double[] yVal = new double[scanMovie.getSteps().length];
    double[] xVal = new double[scanMovie.getSteps().length];

    double firstStep = 0.0;
    double laststep = 0;

    for (int i = 0; i < scanMovie.getSteps().length; i++) {
      xVal[i] = ((Integer) energyTableModel.getValueAt(i, 0)).intValue();
      yVal[i] = ((Double) energyTableModel.getValueAt(i, 1)).doubleValue();
    }
    this.woelflingPlot.addPoints(yVal, xVal, "Energy");
  }

  /**
   * EnergyTableModel.fireTableDataChanged raises an UPDATE event, so setting or clearing its
   * reference row redraws the plot with the new values.
   */
  public void tableChanged(TableModelEvent tme) {
    if (tme.getType() == TableModelEvent.UPDATE) {
      this.woelflingPlot.clear();
      this.addScanGraph(scanMovie);
      woelflingPlot.setVisible(true);
      this.revalidate();
      this.repaint();

    }
  }

  /**
   * Null and already registered listeners are ignored, so each listener is called at most once per
   * event.
   */
  public void addPanelChangeListener(PanelListener listener) {
    if (listener != null && !panelChangeListener.contains(listener)) {
      panelChangeListener.add(listener);
    }
  }

  public void removePanelChangeListener(PanelListener listener) {
    if (listener != null) {
      panelChangeListener.remove(listener);
    }
  }

  /**
   * Listeners run in registration order on the calling thread; an exception from one skips the
   * rest.
   */
  public void firePanelChanged(PanelEvent evt) {
    for (PanelListener l : panelChangeListener) {
      l.panelChanged(evt);
    }
  }

  public synchronized void firePanelChanged(Object source, int eventType) {
    PanelEvent e;
    e = new PanelEvent(source, eventType);
    this.firePanelChanged(e);
  }

  /**
   * Selection listener that ignores all events.
   */
  @Deprecated
  class MyListSelectionListener implements ListSelectionListener {

    public MyListSelectionListener() {
      super();
    }

    public void valueChanged(ListSelectionEvent e) {
    }
  }
}
