package de.zenrinia.tmolex.menus.jobAttributes;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobuild.gui.CGridbagConstraints;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

public class StartJobPanel
    extends TmolexPanel
    implements ActionListener {

  // first choice of the menu: including the corresponding menuItems
  private JMenuBar mBar;
  // insets for the JLabel in JobTypeMenu
  private Insets lblInsets;
  private CGridbagConstraints gbc;

  private CbRadioButton rbAllFrequencies;
  private CbRadioButton rbLowestEigenvalues;
  private CbCheckBox cbGenerateHessianForTrans;
  private CbTextField tfNrOfFrequencies;

  private CbCheckBox cbNumerically;
  private CbCheckBox cbGradientCheck;
  private CbCheckBox cbUseEconomicNotCentral;
  private CbCheckBox cbRecognizeFrozenCartesian;
  private CbLabel lblDiffIncrement;
  private CbTextField tfDiffIncrement;

  private CbRadioButton rbStatic;
  private CbRadioButton rbDynamic;

  private CbTextArea taFrequencies;
  private JScrollPane spFrequencies;
  private CbComboBox comboUnitsFreq;

  private Dimension menuBarDimension;
  private Dimension menuDimension;

  private GridBagLayout gridbagJobType;

  public void controlChanged(ControlEvent ce) {
    super.controlChanged(ce);
    // A hidden panel does not redraw; it only flags the change with eventPending.
    if (isShowing()) {
      draw();
    }
    else {
      eventPending = true;
    }
  }

 // The menuItem-object of a menuItem with a JobType
  class JobTypeMenuItem
      extends JMenuItem {

    // value for corresponding JobType
    private JobTypeItemValue jobTypeItemValue;

    // constructs a new JobTypeMenuItem with a given JobType
    public JobTypeMenuItem(JobTypeItemValue jobTypeItemValue) {
      super();
      this.jobTypeItemValue = jobTypeItemValue;
      // The text is taken once here; setJobTypeItemValue does not change the displayed text.
      setText(jobTypeItemValue.getText());
    }

    public JobTypeItemValue getJobTypeItemValue() {
      return jobTypeItemValue;
    }

    public void setJobTypeItemValue(JobTypeItemValue jobTypeItemValue) {
      this.jobTypeItemValue = jobTypeItemValue;
    }

  }


  // MyFrequencyListener monitors the frequency choice (all frequencies or lowest eigenvalues) and the numerical-differentiation options
  class MyFrequencyListener
      implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == rbLowestEigenvalues) {
              tfNrOfFrequencies.setEnabled(true);
              cbGenerateHessianForTrans.setEnabled(true);
            }
            else if (ae.getSource() == rbAllFrequencies) {
              tfNrOfFrequencies.setEnabled(false);
              cbGenerateHessianForTrans.setEnabled(false);
              // Clearing the selection here keeps the Hessian option from staying selected while
              // it is disabled.
              cbGenerateHessianForTrans.setSelected(false);
            }
            else if (ae.getSource() == cbNumerically) {
              // All numerical-differentiation options follow this checkbox together, so a new
              // dependent option must be added to both branches.
              if (cbNumerically.isSelected()) {
                cbGradientCheck.setEnabled(true);
                cbUseEconomicNotCentral.setEnabled(true);
                cbRecognizeFrozenCartesian.setEnabled(true);
                lblDiffIncrement.setEnabled(true);
                tfDiffIncrement.setEnabled(true);
              }
              else {
                cbGradientCheck.setEnabled(false);
                cbUseEconomicNotCentral.setEnabled(false);
                cbRecognizeFrozenCartesian.setEnabled(false);
                lblDiffIncrement.setEnabled(false);
                tfDiffIncrement.setEnabled(false);
              }
            }
    }
  }


  // MyExcitedListener enables the frequency input only for the dynamic choice
  class MyExcitedListener
      implements ActionListener {
    public void actionPerformed(ActionEvent ae) {

      if (ae.getSource() == rbDynamic) {
        taFrequencies.setEnabled(true);
        // The scroll pane and unit combo box are toggled together with the text area.
        spFrequencies.setEnabled(true);
        comboUnitsFreq.setEnabled(true);
      } else if (ae.getSource() == rbStatic) {
        taFrequencies.setEnabled(false);
        spFrequencies.setEnabled(false);
        comboUnitsFreq.setEnabled(false);
      }
    }
  }

  // A Label for Job Types
  class LabelJobType
      extends CbLabel {

    private JobTypeItemValue jobTypeItemValue;

    public LabelJobType(String text) {
      super(text);
    }

    public JobTypeItemValue getJobTypeItemValue() {
      return jobTypeItemValue;
    }

    public void setJobTypeItemValue(JobTypeItemValue jobTypeItemValue) {
      this.jobTypeItemValue = jobTypeItemValue;
      setText(jobTypeItemValue.getText());
      // Insets are only computed once both dimensions are known; before that the label keeps its
      // current constraints.
      if (menuBarDimension != null && menuDimension != null) {
      if (lblInsets == null) {
      // Top inset is one menu row (bar height divided by menu count) times the header index, and
      // bottom inset is the rows below it, so the label lines up with its header in the vertical
      // menu bar. For example, height 100 with 4 menus and header index 1 of 4 gives top 25 and
      // bottom 50.
      lblInsets = new Insets( (int) ( (mBar.getPreferredSize().getHeight() /
                                   mBar.getMenuCount()) *
                              JobTypeItemValue.getHeaderIndexOfItem(jobTypeItemValue.getHeader()))
                        , 25,
                        (int) ( (mBar.getPreferredSize().getHeight() /
                                 mBar.getMenuCount()) * ( (JobTypeItemValue.HEADER.length) - 1 -
            JobTypeItemValue.getHeaderIndexOfItem(jobTypeItemValue.getHeader())))
                        , 3);
      gbc.insets = lblInsets;
      gridbagJobType.setConstraints(this, gbc);
      } else {
        // The existing Insets is changed in place and the constraints are set again, because
        // GridBagLayout keeps its own copy of the constraints and would not see the change
        // otherwise.
        lblInsets.set( (int) ( (mBar.getPreferredSize().getHeight() /
                                     mBar.getMenuCount()) *
                                JobTypeItemValue.getHeaderIndexOfItem(jobTypeItemValue.getHeader()))
                          , 3,
                          (int) ( (mBar.getPreferredSize().getHeight() /
                                   mBar.getMenuCount()) * ( (JobTypeItemValue.HEADER.length) - 1 -
              JobTypeItemValue.getHeaderIndexOfItem(jobTypeItemValue.getHeader())))
                          , 3);
        gridbagJobType.setConstraints(this, gbc);
      }
      }
    }
  }

  class VerticalMenuBar
      extends JMenuBar {
    private final LayoutManager grid = new GridBagLayout();
    public VerticalMenuBar() {
      // This replaces JMenuBar's default horizontal box layout.
      setLayout(grid);
    }
  }

}
