package de.zenrinia.tmolex.menus.results.dos;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Der DosPlotDialog beinhaltet das DosPlotPanel.
 */
public class DosPlotDialog extends JDialog {

  /* Panel all Attribute */
  /**
   * @uml.property  name="pAll"
   * @uml.associationEnd  
   */
  private CbPanel pAll;

  /**
   * @uml.property  name="plotPanel"
   * @uml.associationEnd  
   */
  private DosPlotPanel plotPanel;

  /**
   * Der Konstruktor uebernimmt nur den Parentframe, alles weitere wird an
   * den Standard delegiert.
   * 
   * @param pf
   *        Desktopframe der Applikation
   */
  public DosPlotDialog(Frame pf) {
    super(pf);
    init();
    
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        dispose();
      }
    });
    
    // pack() in setJob sizes the dialog to this preferred size, so it shows at 750 by 500 whatever
    // the plot panel asks for.
    this.setPreferredSize(new Dimension(750,500));

    setLocationRelativeTo(pf);
  }

  /**
   * Initialisiert den DosPlotDialog.
   */
  private void init() {

    this.setLayout(new GridBagLayout());

    /* Panel all */
    pAll = new CbPanel(new GridBagLayout());
    

    /* Constraints */
    CbGbConstraints gbc = new CbGbConstraints();

    /* DOSPLotpanel */
    plotPanel = new DosPlotPanel();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    // These constraints are reused for pAll itself, so both levels fill and grow with the dialog.
    gbc.fill = GridBagConstraints.BOTH;
    pAll.add(plotPanel,gbc);
    

    /* pAll */
    this.add(pAll,gbc);

  }

  /**
   * Nimmt diese Methode den Job entgegen und uebergibt diesen an das
   * DosPlotPanel. Wird dann nochmal alles gepackt und die Plots neu
   * gezeichnet.
   * 
   * @param job
   *        Job
   */
  public void setJob(Job job) {
    plotPanel.setJob(job);
    pAll.revalidate();
    pAll.repaint();
    
    // Runs after the tabs are built so the window is laid out with its content in place.
    pack();
  }

}
