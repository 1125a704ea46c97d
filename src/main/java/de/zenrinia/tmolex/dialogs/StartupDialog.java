/*
 * Builds an undecorated startup window on top of AboutDialog. It adds a text label and a 0–100
 * progress bar to the inherited progress panel. Startup code reports status through setText and
 * setProgressValue. Closing the window ends the whole program.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.tmolex.TxMainFrame;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.GridBagConstraints;

import javax.swing.JProgressBar;
import javax.swing.JRootPane;

public class StartupDialog extends AboutDialog
{
    
    private CbLabel lblProgress = null;
    private JProgressBar progressBar = null;

    /**
     * Initialisiert einen StartupDialog.
     */
    public StartupDialog()
    {
        super();
        this.setTitle(this.resBCbasics.getString("DT_STARTUP_TMOLEX"));
        this.setUndecorated(true);
        this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        // init uses the inherited gbc and pButtonProgress, which exist once super() has returned.
        this.init();
        // On Linux the window is 600 wide instead of 550; the height is 670 in both cases.
        if ( TxMainFrame.IS_LINUX )
        {
            this.setSize(600, 670);
            this.setPreferredSize(new Dimension(600,670));
        }
        else
        {
            this.setSize(550, 670);
            this.setPreferredSize(new Dimension(550,670));
        }
    }
    
    private void init()
    {
        lblProgress = new CbLabel();
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        super.gbc.insets = new Insets(5, 20, 5, 10);
        // Each of the two components added next is placed on its own full-width row.
        super.gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        super.pButtonProgress.add(this.lblProgress, super.gbc);
        super.pButtonProgress.add(this.progressBar, super.gbc);
    }

    /**
     * Es wird einfach <code>System.exit(0)</code> ausgeführt.
     */
    @Override
    protected void closeDialog()
    {
        // Closing the startup window terminates the JVM with status 0 instead of only hiding the
        // dialog.
        System.exit(0);
    }
    
    /**
     * Zeigt einen Text in der Progress Area an.
     */
    public void setText(String text)
    {
        this.lblProgress.setText(text);
    }
    
    /**
     * Erlaubt das setzen des Wertes innerhalb des JProgressBar.
     */
    public void setProgressValue(int value)
    {
        // JProgressBar's model clamps values outside 0..100 to the nearest bound.
        this.progressBar.setValue(value);
    }

}
