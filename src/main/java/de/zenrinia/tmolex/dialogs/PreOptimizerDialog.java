/*
 * Runs a geometry pre-optimization of the job's molecule with xtb, one of several MOPAC
 * semiempirical methods, or UFF, and shows the settings panel that matches the chosen method. The
 * Run button leads to startCalculation, which starts a PreoptimizationTask SwingWorker. Its
 * doInBackground resets the shared job, file and stop fields, starts a Timer-driven ProcessWatcher
 * and calls the start method for the selected method. When the worker ends, done re-enables the
 * buttons and calls ready, which stores the MOPAC results in an Optimization or copies the UFF/xtb
 * geometry onto the editor's molecule, then fires a molecule event. Cancel sets the stopped flag
 * and stops whichever job exists.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.CbTextEditor;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Optimization;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.tmolex.ORio.FieldNotFoundException;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORGradientList;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.dialogs.panels.MopacSettingsPanel;
import de.zenrinia.tmolex.dialogs.panels.UFFSettingsPanel;
import de.zenrinia.tmolex.dialogs.panels.XtbSettingsPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MopacJob;
import de.zenrinia.tmolex.projects.UFFJob;
import de.zenrinia.tmolex.projects.XTBJob;

import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * The dialog is its own ActionListener, so a single actionPerformed serves the combo box, Run, the
 * output checkbox and Cancel, and tells them apart by event source.
 */
public class PreOptimizerDialog extends JDialog implements ActionListener {

   /**
    * Method names, labels and messages all come from this bundle, and the method checks compare
    * the combo's display text with strings from it, so both sides must use the same bundle.
    */
   private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
   private CbButton btnRun;
   private CbCheckBox cbViewOutput;
   private CbButton btnCancel;
   private CbPanel pAll;
   private MopacSettingsPanel mopacSettingsPanel;
   private UFFSettingsPanel uffSettingsPanel;
   private XtbSettingsPanel xtbSettingsPanel;
   /**
    * Taken from the job's control data in the constructor; startMopac passes it to MopacJob, and
    * ready fires the completion event on it.
    */
   private final TmoleXMolecule molecule;
   private final String jobname;
   private final Job job;
   /**
    * A new Optimization is created by a start method only when a job is actually started; ready
    * writes coordinates, energy and the ready or stopped state into it. It stays null until the
    * first started run.
    */
   private Optimization optimization;
   private JProgressBar pbOptimizationProgress;
   private CbLabel lblProgress;
   /**
    * Holds the string returned by the MOPAC or xtb start call; ready treats null or empty as a
    * failed MOPAC run when the run was not stopped.
    */
   private String coords;
   /**
    * doInBackground sets all three job fields to null and then at most one start method assigns
    * one, so stopCalculation and ready can pick the active job by testing them in the order mopac,
    * uff, xtb.
    */
   private MopacJob mopacJob;
   private UFFJob uffJob;
   private XTBJob xtbJob;
   /**
    * The file that readOut shows in the status area; it is cleared at the start of each run and
    * set by the start method.
    */
   private File outFile;
   private PreoptimizationTask preoptimizationTask;
   private Timer timer;
   /**
    * Set by stopCalculation and cleared at the start of each background run; while it is true,
    * error dialogs are suppressed and ready marks the optimization as stopped instead of storing
    * results.
    */
   private boolean stopped = false;
   private CbTextArea taStatus;
   private CbScrollPane spStatus;
   /**
    * Fixed width that showOutput puts back after pack, so showing the status area changes only the
    * height.
    */
   private int dialogWidth = 530;
   private CbComboBox cobMethod;
   /**
    * Recreated on each run; done shows it in a dialog only when it holds more than two characters.
    */
   private StringBuilder errorMessage;
   /**
    * Set by the checkbox and cleared by Cancel; while it is false, ready closes the dialog as soon
    * as the run finishes.
    */
   private boolean showOutput = false;

   private MoleculeEditor parentMoleculeEditor;
   private ProcessWatcher processWatcher;

   /**
    * The order here is the combo order. Index 0 (xtb) is selected in init, which matches the xtb
    * panel being the only one visible at first. Every entry other than xtb and UFF is handled as a
    * MOPAC method.
    */
   private final String[] LIST_METHOD = {
           resBTmoleX.getString("BTN_XTB"),
           resBTmoleX.getString("BTN_AM1_MOPAC"),
           resBTmoleX.getString("BTN_AM1_COSMO_MOPAC"),
           resBTmoleX.getString("BTN_PM3_MOPAC"),
           resBTmoleX.getString("BTN_MNDO_MOPAC"),
           resBTmoleX.getString("BTN_MINDO_3_MOPAC"),
           resBTmoleX.getString("BTN_UFF")};

   /**
    * The parent window is cast to COSMObuild for positioning, so any other Window type throws a
    * ClassCastException here.
    */
   public PreOptimizerDialog(MoleculeEditor moleculeEditor, Job job, String jobName, Window parent) {
      super(parent);



      this.parentMoleculeEditor = moleculeEditor;
      this.job = job;
      // The job must be non-null and carry control data; the molecule is read once and kept for
      // the dialog's lifetime.
      this.molecule = job.getControlData().getMolecule();
      this.jobname = jobName;

      init();
      setSize(dialogWidth, 250);
      setTitle(PreOptimizerDialog.resBTmoleX.getString("DT_PREOPTIMIZATION"));
      // Centres the dialog on the parent's component at point (600, 20), not on the parent window
      // itself.
      setLocationRelativeTo(((COSMObuild) parent).getComponentAt(600, 20));
   }

   /**
    * One GridBag constraints object is reused and changed between adds, so each add takes the
    * values set before it; moving a line changes the layout.
    */
   private void init() {
      pAll = new CbPanel(new GridBagLayout());
      CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
      gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_TOP;
      gbc.anchor = CbGbConstraints.NORTHWEST;
      gbc.weightx = 0;
      gbc.fill = CbGbConstraints.NONE;
      gbc.gridwidth = 1;

      // Added without constraints, so the label uses the layout's default constraints rather than
      // gbc.
      pAll.add(new CbLabel(PreOptimizerDialog.resBTmoleX.getString("LAB_OPTIMIZATION_METHOD")));
      cobMethod = new CbComboBox(LIST_METHOD);
      cobMethod.addActionListener(this);
      pAll.add(cobMethod, gbc);

      // A gridwidth of REMAINDER ends the current row.
      gbc.gridwidth = CbGbConstraints.REMAINDER;
      gbc.weightx = 1;
      gbc.fill = CbGbConstraints.HORIZONTAL;
      // The glue gets all the extra width of the first row (weightx 1), which keeps the label and
      // combo box packed to the left.
      pAll.add(Box.createHorizontalGlue(), gbc);

      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.weightx = 0.1;
      gbc.fill = CbGbConstraints.HORIZONTAL;
      // The three settings panels fill the same full-width rows, and actionPerformed keeps only
      // one of them visible. The MOPAC panel's own method combo is hidden because the dialog's
      // combo box chooses the method.
      mopacSettingsPanel = new MopacSettingsPanel(null, molecule);
      mopacSettingsPanel.setVisibilityOfMethodCombo(false);
      mopacSettingsPanel.setDefaults(null);
      mopacSettingsPanel.setVisible(false);
      pAll.add(mopacSettingsPanel, gbc);

      uffSettingsPanel = new UFFSettingsPanel();
      uffSettingsPanel.setVisible(false);
      pAll.add(uffSettingsPanel, gbc);

      xtbSettingsPanel = new XtbSettingsPanel();
      // Visible from the start because xtb is the default entry at index 0.
      xtbSettingsPanel.setVisible(true);
      pAll.add(xtbSettingsPanel, gbc);

      // Width 1 puts Run and the checkbox on one row; Cancel, added with REMAINDER, ends that row.
      gbc.gridwidth = 1;
      btnRun = new CbButton(PreOptimizerDialog.resBTmoleX.getString("BTN_RUN"));
      btnRun.addActionListener(this);
      pAll.add(btnRun, gbc);

      cbViewOutput = new CbCheckBox(PreOptimizerDialog.resBTmoleX.getString("RB_SHOW_OUTPUT"));
      cbViewOutput.addActionListener(this);
      pAll.add(cbViewOutput, gbc);

      gbc.gridwidth = CbGbConstraints.REMAINDER;
      btnCancel = new CbButton(PreOptimizerDialog.resBTmoleX.getString("BTN_CANCEL"));
      btnCancel.addActionListener(this);
      pAll.add(btnCancel, gbc);

      pbOptimizationProgress = new JProgressBar();
      gbc.gridwidth = CbGbConstraints.REMAINDER;
      pAll.add(pbOptimizationProgress, gbc);

      lblProgress = new CbLabel(PreOptimizerDialog.resBTmoleX.getString("LAB_PREOPTIMIZATION_NOT_RUNNING"));
      pAll.add(lblProgress, gbc);


      // The status area stays hidden until the output checkbox is selected; weighty 1 with BOTH
      // fill lets it take the extra vertical space once shown.
      taStatus = new CbTextArea(20, 20);

      spStatus = new CbScrollPane(taStatus);

      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.fill = CbGbConstraints.BOTH;

      pAll.add(spStatus, gbc);
      spStatus.setVisible(false);
      // Selects the first entry (xtb) after the listener is registered, so the combo and the
      // visible panel agree.
      cobMethod.setSelectedIndex(0);
      gbc.weighty = 0.1;
      pAll.add(Box.createVerticalGlue(), gbc);

      add(pAll);
   }

   @Override
   public void actionPerformed(ActionEvent ae) {
      // Compares the selected display text with bundle strings. xtb and UFF are matched by name,
      // and any other entry shows the MOPAC panel.
      if (ae.getSource() == cobMethod) {
         if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_XTB"))) {
            mopacSettingsPanel.setVisible(false);
            uffSettingsPanel.setVisible(false);
            xtbSettingsPanel.setVisible(true);
         } else if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_UFF"))) {
            mopacSettingsPanel.setVisible(false);
            uffSettingsPanel.setVisible(true);
            xtbSettingsPanel.setVisible(false);
         } else {
            mopacSettingsPanel.setVisible(true);
            uffSettingsPanel.setVisible(false);
            xtbSettingsPanel.setVisible(false);
         }
      } else if (ae.getSource() == btnRun) {
         initAndStartCalculation();
      } else if (ae.getSource() == cbViewOutput) {
         if (cbViewOutput.isSelected()) {
            showOutput = true;
         } else {
            showOutput = false;
         }
         showOutput();

      } else if (ae.getSource() == btnCancel) {
         // Clearing the flag first, then stopping the job before dispose, leaves no pending run to
         // report into a visible dialog.
         showOutput = false;
         lblProgress.setText(PreOptimizerDialog.resBTmoleX.getString("LAB_OPTIMIZATION_STOPPED"));
         pAll.revalidate();
         repaint();
         stopCalculation();
         dispose();
      }
   }

   /**
    * Turns a MOPAC combo entry into the method key handed to MopacJob; for example, the AM1 COSMO
    * entry returns the BTN_AM1_COSMO text. startMopac enables COSMO when the returned text
    * contains "COSMO". xtb and UFF entries return an empty string.
    */
   public String getSelectedMethod() {
      if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_AM1_MOPAC"))) {
         return PreOptimizerDialog.resBTmoleX.getString("BTN_AM1");
      }
      if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_AM1_COSMO_MOPAC"))) {
         return PreOptimizerDialog.resBTmoleX.getString("BTN_AM1_COSMO");
      }
      if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_PM3_MOPAC"))) {
         return PreOptimizerDialog.resBTmoleX.getString("BTN_PM3");
      }
      if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_MNDO_MOPAC"))) {
         return PreOptimizerDialog.resBTmoleX.getString("BTN_MNDO");
      }
      if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_MINDO_3_MOPAC"))) {
         return PreOptimizerDialog.resBTmoleX.getString("BTN_MINDO_3");
      }

      return "";
   }

   private void initAndStartCalculation() {
      // Disabling Run keeps a second worker from starting while one runs; it is enabled again in
      // done, or in startCalculation's catch block if starting fails.
      btnRun.setEnabled(false);
      lblProgress.setText(PreOptimizerDialog.resBTmoleX.getString("LAB_OPTIMIZATION_RUNNING"));
      pbOptimizationProgress.setIndeterminate(true);
      pAll.revalidate();
      repaint();
      startCalculation();
   }

   private void startCalculation() {
      try {
         pbOptimizationProgress.setIndeterminate(true);
         lblProgress.setText(PreOptimizerDialog.resBTmoleX.getString("LAB_OPTIMIZATION_RUNNING"));
         pbOptimizationProgress.setValue(0);

         preoptimizationTask = new PreoptimizationTask();
         // SwingWorker fires property changes on the event thread, so the progress bar is updated
         // safely from the worker's setProgress calls.
         preoptimizationTask.addPropertyChangeListener(evt -> {
            if ("progress".equals(evt.getPropertyName())) {
               pbOptimizationProgress.setValue((Integer) evt.getNewValue());
            }
         });
         // execute runs doInBackground on a worker thread, and done runs later on the event
         // thread.
         preoptimizationTask.execute();
      } catch (Exception e) {
         CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
         JOptionPane.showMessageDialog(this, PreOptimizerDialog.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_X") + e.getMessage());
         btnRun.setEnabled(true);
      }
   }

   /**
    * Only the first non-null job is stopped; xtb is killed, while MOPAC and UFF use stopJob.
    * Cancelling the worker with interruption still leads to done and ready, which then see stopped
    * as true.
    */
   public void stopCalculation() {

      stopped = true;
      if (mopacJob != null) {
         mopacJob.stopJob();
      } else if (uffJob != null) {
         uffJob.stopJob();
      } else if (xtbJob != null) {
         xtbJob.killJob();
      }

      if (preoptimizationTask != null) {
         preoptimizationTask.cancel(true);
      }
   }


   /**
    * Called from done on the event thread once the worker has finished or been cancelled.
    * Cancelling the timer ends the ProcessWatcher polling.
    */
   private void ready() {

      if (timer != null) {
         timer.cancel();
      }
      if (mopacJob != null) {
         // A MOPAC run that was not stopped but returned no coordinates counts as failed. The
         // details file is shown in a text editor: if its name contains a path separator it is
         // used as given, otherwise it is resolved against the output file's directory.
         if (!stopped && (coords == null || coords.length() < 1)) {
            CbTextEditor textEditor = null;
            try {
               if (mopacJob != null && mopacJob.getFileDetailsOut() != null && mopacJob.getFileDetailsOut().indexOf(System.getProperty("file.separator")) != -1) {
                  JOptionPane.showMessageDialog(this, PreOptimizerDialog.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_DETAILS")
                          + "\n" + mopacJob.getFileDetailsOut());
                  textEditor = new CbTextEditor(new File(mopacJob.getFileDetailsOut()),
                          null, getOwner());
               } else if (mopacJob != null && mopacJob.getFileDetailsOut() != null) {
                  JOptionPane.showMessageDialog(this, PreOptimizerDialog.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_DETAILS")
                          + "\n" + mopacJob.getOutputFile().getParent() + File.separator + mopacJob.getFileDetailsOut());
                  textEditor = new CbTextEditor(new File(mopacJob.getOutputFile().getParent() + File.separator + mopacJob.getFileDetailsOut()),
                          null, getOwner());
               }
               if (textEditor != null) {
                  textEditor.setLocation(getX() + 50, getY() + 200);
                  textEditor.setVisible(true);
               }
            } catch (HeadlessException e) {
               CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            } catch (IOException e) {
               CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
         }
         // On success, the coordinates, details file path and energy go into the Optimization
         // before it is flagged ready.
         if (!stopped) {
            try {
               taStatus.setText(readOut());
            } catch (Exception ex) {
               taStatus.setText("MESS_CANNOT_MOPAC_OUTPUT_FIND_READ");
            }
            optimization.setCoords(coords);
            optimization.setOutFilePath(mopacJob.getFileDetailsOut());
            optimization.setEnergy(mopacJob.getEnergy());
            optimization.setReady(true);
         } else {
            optimization.setStopped(true);
            optimization.setCoords(null);
         }
      } else if (uffJob != null || xtbJob != null) {
         if (!stopped) {
            try {
               File gradientFile = null;
               if (uffJob != null) {
                  // UFF writes "uffgradient" and xtb writes "gradient" next to the job's output
                  // file; the "grad" section is parsed into the job's gradient list.
                  gradientFile = new File(uffJob.getOutFile().getParent() + File.separator + "uffgradient");
               } else if (xtbJob != null) {
                  gradientFile = new File(xtbJob.getOutFile().getParent() + File.separator + "gradient");
               }
               if (gradientFile != null) {
                  ORFileString fileString = new ORFileString(gradientFile);
                  ORGradientList gradientList = job.getControlData().getGradientList();
                  gradientList.processGradientList(fileString.extractControl("grad"));
                  // The last molecule in the gradient list is taken as the final optimized
                  // geometry.
                  ORMolecule resultOptMolecule = gradientList.getMolecule(gradientList.getMoleculeList().size() - 1 );
                  // Positions are copied by atom index, atom i onto atom i, and only when the atom
                  // counts match; with 5 editor atoms and 4 result atoms nothing is copied and no
                  // message is shown.
                  if(parentMoleculeEditor.getMolecule().getAtomCount() == resultOptMolecule.getAtomCount()){
                     for(int i = 0; i < resultOptMolecule.getAtomCount(); i++){
                        parentMoleculeEditor.getMolecule().getAtom(i).setPosition(resultOptMolecule.getAtom(i).getPosition()[0], resultOptMolecule.getAtom(i).getPosition()[1], resultOptMolecule.getAtom(i).getPosition()[2]);
                     }
                  }
               }
            } catch (IOException ioe) {
               CbLog.getErrorLogger().log(Level.SEVERE, ioe.getMessage(), ioe);
            } catch (FieldNotFoundException ex) {
               CbLog.getErrorLogger().log(Level.SEVERE, ex.getMessage(), ex);
            } catch (Exception e) {
               CbLog.getErrorLogger().log(Level.SEVERE, e.getMessage(), e);
            }
            // The status text is filled even when the dialog is about to close, so it is current
            // if output viewing is on.
            try {
               taStatus.setText(readOut());
            } catch (Exception ex) {
               if (uffJob != null) {
                  taStatus.setText("MESS_CANNOT_UFF_OUTPUT_FIND_READ");
               } else {
                  taStatus.setText("MESS_CANNOT_XTB_OUTPUT_FIND_READ");
               }
            }
         } else {
            optimization.setStopped(true);
            optimization.setCoords(null);
         }
      }
      pbOptimizationProgress.setIndeterminate(false);
      lblProgress.setText(PreOptimizerDialog.resBTmoleX.getString("LAB_OPTIMIZATION_COMPLETED"));


      // MOPAC runs fire MOPAC_COMPLETED; runs where no MOPAC job was created, including a
      // cancelled or failed start, fire XTB_UFF_COMPLETED.
      if (molecule != null) {
         if (mopacJob != null) {
            molecule.fireMoleculeChangedEvent(this, MoleculeEvent.MOPAC_COMPLETED);
         } else {
            molecule.fireMoleculeChangedEvent(this, MoleculeEvent.XTB_UFF_COMPLETED);
         }
      }

      // The dialog closes itself unless the user asked to see the output.
      if (!showOutput) {
         dispose();
      }
   }

   public Optimization getOptimization() {
      return optimization;
   }

   /**
    * pack sizes the dialog to fit the newly shown status area, and setSize then restores the fixed
    * width so only the height grows.
    */
   private void showOutput() {
      if (showOutput) {
         spStatus.setVisible(true);
         pAll.revalidate();
         pAll.repaint();
         pack();
         setSize(dialogWidth, getHeight());
      }
   }

   /**
    * Handles the preoptimization task, creates mopac process, UFF task and xtb process
    */
   class PreoptimizationTask extends SwingWorker<Void, Integer> {

      /**
       * Runs off the event thread. Resetting the shared fields here stops references from a
       * previous run from reaching stopCalculation or ready. The watcher starts after 10 ms and
       * then runs every 100 ms.
       */
      @Override
      public Void doInBackground() {
         try {
            errorMessage = new StringBuilder();
            setProgress(0);
            taStatus.setText("");
            outFile = null;
            xtbJob = null;
            uffJob = null;
            mopacJob = null;
            stopped = false;
            timer = new Timer();
            processWatcher = new ProcessWatcher();
            timer.scheduleAtFixedRate(processWatcher, 10, 100);


            // Uses the same display-text dispatch as the combo listener: xtb, UFF, otherwise
            // MOPAC.
            if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_XTB"))) {
               startXTB();
            } else if (cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_UFF"))) {
               startUFF();
            } else {
               startMopac();
            }


         } catch (Exception e) {
            // Only the message is logged; the worker still returns normally, so done and ready
            // run.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage());
         }
         return null;
      }

      /**
       * starts the XTB calculation
       */
      private void startXTB() {
         // With atoms selected the user chooses: Yes uses them as constraints, No runs without
         // constraints, and Cancel creates no job, so ready finds every job null.
         try {
            //start XTB
            if (molecule.hasSelectedAtoms()) {
               //if atoms are selected (flag for
               // constraints), ask if they should
               // be used as constraints
               int result = JOptionPane.showConfirmDialog(PreOptimizerDialog.this, PreOptimizerDialog.resBTmoleX.getString("MESS_XTB_FIXED"),
                       PreOptimizerDialog.resBTmoleX.getString("DT_MOPAC"),
                       JOptionPane.YES_NO_CANCEL_OPTION);
               if (result != JOptionPane.CANCEL_OPTION) {  //Yes or no answer
                  if (result == JOptionPane.YES_OPTION) {
                     xtbJob = new XTBJob(parentMoleculeEditor, job, true, xtbSettingsPanel.getNoOfCycles(), xtbSettingsPanel.getCharge());
                  } else {
                     xtbJob = new XTBJob(parentMoleculeEditor, job, false, xtbSettingsPanel.getNoOfCycles(), xtbSettingsPanel.getCharge());
                  }
               } else { //Cancel answer
                  xtbJob = null;
               }
            } else {  //no atoms selected
               xtbJob = new XTBJob(parentMoleculeEditor, job, false, xtbSettingsPanel.getNoOfCycles(), xtbSettingsPanel.getCharge());
            }

            if (xtbJob != null) {
               optimization = new Optimization();
               outFile = xtbJob.getOutFile();
               // Cancel is enabled only after this call returns.
               coords = xtbJob.saveAndRunJob();
               btnCancel.setEnabled(true);
            }
         } catch (Exception ioe) {
            if (!stopped) {
               JOptionPane.showMessageDialog(PreOptimizerDialog.this, PreOptimizerDialog.resBTmoleX.getString("MESS_CANNOT_XTB_OUTPUT_FIND_READ")
                       + TmoleXRessources.getMopacPath()
                       + File.separator + "restrictions.txt");
            }
         }
      }

      /**
       * starts the Mopac calculation
       */
      private void startMopac() {
         // Same three-way choice as xtb; the last MopacJob argument is the constraint flag, which
         // is true only for Yes.
         try {
            if (molecule.hasSelectedAtoms()) { //Mopac

               int result = JOptionPane.showConfirmDialog(PreOptimizerDialog.this,
                       PreOptimizerDialog.resBTmoleX.getString("MESS_MOPAC_FIXED"),
                       PreOptimizerDialog.resBTmoleX.getString("DT_MOPAC"),
                       JOptionPane.YES_NO_CANCEL_OPTION);
               if (result != JOptionPane.CANCEL_OPTION) {  //Yes or no answer
                  if (result == JOptionPane.YES_OPTION) {
                     mopacJob = new MopacJob(
                             getSelectedMethod(),
                             mopacSettingsPanel.getCharge(),
                             jobname,
                             getSelectedMethod().contains("COSMO"),
                             molecule,
                             mopacSettingsPanel.isTransition(),
                             mopacSettingsPanel.isUhf(),
                             TmoleXRessources.getTmpDir(),
                             true);
                  } else {
                     mopacJob = new MopacJob(
                             getSelectedMethod(),
                             mopacSettingsPanel.getCharge(),
                             jobname,
                             getSelectedMethod().contains("COSMO"),
                             molecule,
                             mopacSettingsPanel.isTransition(),
                             mopacSettingsPanel.isUhf(),
                             TmoleXRessources.getTmpDir(),
                             false);
                  }
               } else { //Cancel answer
                  mopacJob = null;
               }
            } else {  //no atoms selected
               mopacJob = new MopacJob(
                       getSelectedMethod(),
                       mopacSettingsPanel.getCharge(),
                       jobname,
                       getSelectedMethod().contains("COSMO"),
                       molecule,
                       mopacSettingsPanel.isTransition(),
                       mopacSettingsPanel.isUhf(),
                       TmoleXRessources.getTmpDir(),
                       false);
            }

            if (mopacJob != null) { //Falls der Benutzer MOPAC nicht gestartet hat.
               optimization = new Optimization();
               // The details file in the output file's directory is what readOut shows while MOPAC
               // runs.
               outFile = new File(mopacJob.getOutputFile().getParent() + File.separator + mopacJob.getFileDetailsOut());
               coords = mopacJob.startJob(TmoleXRessources.getMopacPath());
               btnCancel.setEnabled(true);
            }
         } catch (Exception ioe) {
            if (!stopped) {
               JOptionPane.showMessageDialog(PreOptimizerDialog.this, PreOptimizerDialog.resBTmoleX.getString("MESS_CANNOT_MOPAC_OUTPUT_FIND_READ")
                       + TmoleXRessources.getMopacPath()
                       + File.separator + "restrictions.txt");
            }
         }
      }

      /**
       * start UFF calculation
       */
      private void startUFF() {
         try {
            if (molecule.hasSelectedAtoms()) { //UFF
               // Asks only when the editor's selection is not empty; otherwise, or when the answer
               // is No, the selected atoms are not fixed.
               boolean fixed = parentMoleculeEditor.getSelected().length > 0 && JOptionPane.showConfirmDialog(PreOptimizerDialog.this, PreOptimizerDialog.resBTmoleX.getString("MESS_UFF_FIXED"),
                       PreOptimizerDialog.resBTmoleX.getString("DT_UFF"),
                       JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
               uffJob = new UFFJob(parentMoleculeEditor, job, fixed, uffSettingsPanel.getNoOfCycles());
            } else {  //no atoms selected
               uffJob = new UFFJob(parentMoleculeEditor, job, false, uffSettingsPanel.getNoOfCycles());
            }

            if (uffJob != null) {
               outFile = uffJob.getOutFile();
            }
            // uffJob is always set by now because both branches construct it; outFile is set even
            // when the job is invalid, but the job starts only when isJobValid is true.
            if (uffJob.isJobValid()) {
               optimization = new Optimization();
               uffJob.startJob();
               btnCancel.setEnabled(true);
            }

         } catch (Exception ioe) {
            if (!stopped) {
               // Shows the job's output path when a job exists, otherwise the exception message.
               JOptionPane.showMessageDialog(PreOptimizerDialog.this, PreOptimizerDialog.resBTmoleX.getString("MESS_CANNOT_UFF_OUTPUT_FIND_READ")
                       + (uffJob != null ? uffJob.getOutputFile().getAbsolutePath() : ioe.getMessage()));
            }
         }
      }

      @Override
      protected void process(List<Integer> chunks) {
         // SwingWorker can merge several published values into one call, so only the latest is
         // applied to the bar.
         int i = chunks.get(chunks.size() - 1);
         pbOptimizationProgress.setValue(i);

         if (spStatus.isVisible()) {
            try {

               // The status text is reloaded here only for MOPAC entries and only while the status
               // area is visible.
               if (!cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_XTB"))
                       && !cobMethod.getSelectedItem().equals(PreOptimizerDialog.resBTmoleX.getString("BTN_UFF"))) {
                  //Mopac
                  taStatus.setText(readOut());
               }
               //XTB and UFF have no Statusmessage currently
               spStatus.revalidate();
               spStatus.repaint();
            } catch (Exception e) {
               taStatus.setText("MESS_CANNOT_MOPAC_OUTPUT_FIND_READ");
            }

         }
      }


      @Override
      public void done() {
         // Runs on the event thread after doInBackground returns or the worker is cancelled. The
         // buttons are reset before ready, which may close the dialog.
         if (errorMessage.toString().length() > 2) {
            JOptionPane.showMessageDialog(PreOptimizerDialog.this, errorMessage.toString());
         }
         btnCancel.setEnabled(false);
         btnRun.setEnabled(true);
         ready();
      }

   }



   /**
    * Runs on the Timer's own thread every 100 ms while a run is active; ready cancels the timer.
    */
   class ProcessWatcher extends TimerTask {

      public ProcessWatcher() {
         super();
      }


      @Override
      public void run() {
         // preoptimizationTask is assigned before execute, so it is non-null here. The text is
         // refreshed only while the worker is STARTED and the status area is visible.
         if (preoptimizationTask.getState() == SwingWorker.StateValue.STARTED) {
            if (spStatus.isVisible()) {
               try {
                  taStatus.setText(readOut());
               } catch (Exception e) {
                  taStatus.setText("MESS_CANNOT_MOPAC_OUTPUT_FIND_READ");
               }
            }
         }
      }
   }

   /**
    * Returns an empty string when outFile is null or missing. Each line gets the platform line
    * separator appended, so lines "a" and "b" give "a\nb\n" on Unix. Read errors are logged, and
    * whatever was read up to that point is returned.
    */
   private String readOut() throws Exception {

      StringBuilder strBuilder = new StringBuilder();
      if (outFile != null && outFile.exists()) {
         try (BufferedReader br = new BufferedReader(new FileReader(outFile))) {
            String line;
            while ((line = br.readLine()) != null) {
               strBuilder.append(line).append(System.getProperty("line.separator"));
            }
         } catch (FileNotFoundException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
         } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
         }
      }
      return strBuilder.toString();
   }
}
