/*
 * Adds an options panel with a bond-order checkbox to a save dialog. The checkbox is enabled and
 * checked only while the selected file filter is one of six geometry filters. The chooser listens
 * to its own property changes: a filter change re-evaluates the checkbox, and the dialog-closing
 * notice sets a flag that stops further changes, so the user's last choice survives until
 * showSaveDialog returns. After the dialog returns the checkbox is disabled, and callers read the
 * user's choice through getCbGuessBondOrder.
 */
package de.zenrinia.cosmobasics.components;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.CbFileFilter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class ExportGeometryFileChooser extends JFileChooser implements PropertyChangeListener {
    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    /**
     * Set once the dialog reports it is closing; while true, checkPropertyPanel leaves the
     * checkbox untouched.
     */
    private boolean closingInAction;
    /**
     * Matched by identity against getFileFilter(), so only these exact CbFileFilter instances
     * count as geometry formats.
     */
    private FileFilter[] arrGeometryFormat;
    private final JPanel paramPanel;
    private final CbCheckBox cbGuessBondOrder;

    public ExportGeometryFileChooser() {
        this.closingInAction = false;
        this.arrGeometryFormat = new FileFilter[]{CbFileFilter.SDFFILTER, CbFileFilter.PDBFILTER, CbFileFilter.MOLFILTER, CbFileFilter.MOL2FILTER, CbFileFilter.ML2FILTER, CbFileFilter.CMLFILTER};
        this.paramPanel = new JPanel();
        cbGuessBondOrder = new CbCheckBox(resBCbasics.getString("EXPORT_FC_GUESS_BOND_ORDER"));
        initPanel();
        setAccessory(paramPanel);
        // Listening to itself lets filter switches and the closing notice update the panel.
        addPropertyChangeListener(this);
    }

    private void initPanel() {
        paramPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        JLabel label = new JLabel(resBCbasics.getString("EXPORT_FC_OPTIONS"));
        paramPanel.add(label, gbc);
        paramPanel.add(cbGuessBondOrder, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1D;
        gbc.weighty = 1D;
        paramPanel.add(Box.createHorizontalGlue(), gbc);
    }

    @Override
    public int showSaveDialog(Component parent) throws HeadlessException {
        // Reset for each dialog so a close from an earlier call does not keep the panel frozen.
        closingInAction = false;
        int res = super.showSaveDialog(parent);
        // When a closing notice arrived, the following check is skipped, so only the disabled
        // state is applied and the user's last selection is kept.
        cbGuessBondOrder.setEnabled(false);
        checkPropertyPanel();
        return res;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // A newly chosen filter re-evaluates whether the option applies.
        if ("fileFilterChanged" == evt.getPropertyName()) {
            checkPropertyPanel();
        } else if ("JFileChooserDialogIsClosingProperty".equals(evt.getPropertyName())) {
            closingInAction = true;
        }
    }

    private void checkPropertyPanel() {
        if (!closingInAction) {
            boolean isGeometryFormat = false;
            for (int i = 0; i < arrGeometryFormat.length; i++) {
                // Example: with PDBFILTER selected the loop stops at index 1 and the box becomes
                // enabled and checked; with any filter outside the array it becomes disabled and
                // unchecked.
                if (arrGeometryFormat[i] == getFileFilter()) {
                    isGeometryFormat = true;
                    break;
                }
            }
            cbGuessBondOrder.setEnabled(isGeometryFormat);
            if (!isGeometryFormat) {
                cbGuessBondOrder.setSelected(false);
            } else {
                // Re-checks the box on every switch to a geometry filter, overriding an earlier
                // uncheck by the user.
                cbGuessBondOrder.setSelected(true);
            }
        }
    }

    public CbCheckBox getCbGuessBondOrder() {
        return this.cbGuessBondOrder;
    }
}
