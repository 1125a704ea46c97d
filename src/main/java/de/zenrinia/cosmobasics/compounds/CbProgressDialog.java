package de.zenrinia.cosmobasics.compounds;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * The dialog shows itself from its constructor. Callers update it through setStatusText and
 * setProgressValue.
 */
public class CbProgressDialog  extends JDialog {

    private CbgPanel pAll;
    private CbLabel lbStatus;
    private JProgressBar progressBar;
    private CbGbConstraints gbc;

    /**
     * Constructor for a progress dialog.
     */
    public CbProgressDialog() {
        // This gives an empty title and no owner.
        this("");
    }

    /**
     * Constructor for a progress dialog.
     *
     * @param parent The parent JDialog.
     */
    public CbProgressDialog(JDialog parent) {
        super(parent);
        init();
    }

    /**
     * Constructor for a progress dialog with a given title.
     *
     * @param title The title for the dialog.
     */
    public CbProgressDialog(String title) {
        setTitle(title);
        init();
    }

    private void init() {

        setLayout(new GridBagLayout());
        setSize(300, 200);
        pAll = new CbgPanel();
        pAll.setLayout(new GridBagLayout());
        gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        progressBar = new JProgressBar(0, 100);
        lbStatus = new CbLabel("");
        lbStatus.setOpaque(false);
        // Gridwidth 0 (REMAINDER) ends each row, so the bar and the status label stack vertically,
        // and weightx 1.0 lets both stretch.
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER;
        pAll.add(progressBar, gbc);
        pAll.add(lbStatus, gbc);
        // Only the panel's constraints fill in both directions, so the panel takes the whole
        // content pane while its children keep horizontal fill.
        gbc.insets = CbGbConstraints.GBC_NULL;
        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        this.getContentPane().add(pAll, gbc);
        validate();
        // JDialog is non-modal by default, so this returns immediately and the constructor hands
        // back a window that is already visible.
        setVisible(true);
    }

    /**
     * Sets the status text to be displayed by the dialog.
     *
     * @param text The text to display.
     */
    public void setStatusText(String text) {
        lbStatus.setText(text);
    }

    /**
     * Sets the value of the progress.
     * @param processValue The value to be set.
     */
    public void setProgressValue(int processValue) {
        // The bar's range is 0 to 100. The model clamps out-of-range values, so 150 shows as full.
        progressBar.setValue(processValue);
    }
}
