/*
 * Shows a MultipleTemplateStartProgressPanel in a 500×400 dialog centred on screen. The dialog
 * listens to the panel's change events and disposes itself as soon as the panel reports a value of
 * 100. Closing the window also disposes it.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.dialogs.panels.MultipleTemplateStartProgressPanel;
import de.zenrinia.tmolex.handler.TemplateHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog shows progress bar for the creation of templates
 */
public class ProgressDialog extends JDialog implements ChangeListener {

  private MultipleTemplateStartProgressPanel multipleTemplateStartProgressPanel;

  /**
   * Constructor.
   *
   * @param templateHandler handles the templates
   */
  public ProgressDialog(final TemplateHandler templateHandler) {
    multipleTemplateStartProgressPanel = new MultipleTemplateStartProgressPanel(templateHandler, true);
    // Registering here is what lets stateChanged see every progress update.
    multipleTemplateStartProgressPanel.addChangeListener(this);
    getContentPane().setLayout(new GridBagLayout());
    final CbGbConstraints gbc = new CbGbConstraints();
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;

    add(multipleTemplateStartProgressPanel, gbc);

    setTitle(TmoleX.resBTmoleX.getString("DT_PROGRESS_ORBITAL_GENERATION"));

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent we) {
        dispose();
      }
    });

    setSize(new Dimension(500, 400));
    setLocationRelativeTo(null);
  }


  /**
   * Clears the progress panel
   */
  public void clear() {
    multipleTemplateStartProgressPanel.clear();
  }

  /** {@inheritDoc} */
  @Override
  public void stateChanged(final ChangeEvent e) {
    // Only a value of exactly 100 closes the dialog. Any lower value leaves it open.
    if (multipleTemplateStartProgressPanel.getValue() == 100) {
      dispose();
    }
  }

}
