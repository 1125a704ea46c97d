package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This option pane provides a message and a checkbox "Apply for all". In addition it provides the following options:
 * <ul>
 * <li>APPLY_TO_ALL = 0</li>
 * <li>DO_NOT_SHOW_AGAIN = 1</li>
 * </ul>
 *
 */
public class CbOptionPane {

    public static final String okButtonTextMessageBox = "close";

    //////////////////////////////
    // Sonderabfragemöglichkeiten
    //////////////////////////////
    public static final int NOT_SELECTED = 0;
    public static final int SELECTED = 1;
    /**
     * These two select the checkbox label. They share the values 0 and 1 with NOT_SELECTED and
     * SELECTED, which are return values instead.
     */
    public static final int APPLY_TO_ALL = 0;
    public static final int DO_NOT_SHOW_AGAIN = 1;

    /**
     *
     * @param parentWindow
     * @param message
     */
    public static void showSpecialMessageDialog(final Window parentWindow, String message) {
        showSpecialMessageDialog(parentWindow, message, true);
    }

    /**
     *
     * @param parentWindow
     * @param message
     * @param modal
     */
    public static void showSpecialMessageDialog(final Window parentWindow, String message, boolean modal) {

        // Modal blocks the caller in setVisible until OK disposes the dialog. Modeless returns at
        // once.
        final JDialog dialog;
        if (modal) {
            dialog = new JDialog(parentWindow, CbConfiguration.resBCbasics.getString("DT_MESSAGE"), Dialog.ModalityType.APPLICATION_MODAL);
        } else {
            dialog = new JDialog(parentWindow, CbConfiguration.resBCbasics.getString("DT_MESSAGE"), Dialog.ModalityType.MODELESS);
        }

        dialog.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.1d;
        gbc.insets = CbGbConstraints.INSETS_BIG_BORDER_TOP;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        dialog.add(new CbLabel(message), gbc);

        // The same constraints object is reused, and each add copies its current values. This glue
        // row takes the extra height, keeping the label at the top and the button at the bottom.
        gbc.weighty = 0.1d;
        gbc.fill = GridBagConstraints.BOTH;
        dialog.add(Box.createVerticalGlue(), gbc);

        CbButton okButton = new CbButton(okButtonTextMessageBox);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });
        gbc.anchor = GridBagConstraints.CENTER;
        // NONE keeps the button at its natural size, centred in its row.
        gbc.fill = GridBagConstraints.NONE;
        dialog.add(okButton, gbc);

        // Anzeigen
        dialog.pack();
        // Placement falls back to the error frame, then to the centre of the screen.
        if (parentWindow != null) {
                dialog.setLocationRelativeTo(parentWindow);
        }
        else if (ErrorInformationFrame.getInstance() != null) {
                dialog.setLocationRelativeTo(ErrorInformationFrame.getInstance());
        }
        else {
            dialog.setLocationRelativeTo(null);
        }
        dialog.setVisible(true);
    }

    /**
     *
     * @param parentComponent
     * @param message
     */
    public static void showSpecialMessageDialog(Component parentComponent, String message) {
        // Despite its name, this overload uses the standard option-pane dialog rather than the
        // custom layout above.
        showMessageDialog(parentComponent, message, CbConfiguration.resBCbasics.getString("DT_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     *
     * @param parentComponent
     * @param message
     */
    public static void showMessageDialog(Component parentComponent, String message) {
        showMessageDialog(parentComponent, message, CbConfiguration.resBCbasics.getString("DT_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     *
     * @param parentComponent
     * @param message
     * @param title
     * @param messageType
     */
    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
        showMessageDialog(parentComponent, message, title, messageType, okButtonTextMessageBox);
    }

    /**
     *
     * @param parentComponent
     * @param message
     * @param title
     * @param messageType
     * @param buttonText
     */
    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, String buttonText) {

        // Builds the standard option-pane dialog, then renames buttons. Only buttons exactly two
        // levels below the first content component are reached, and they all get the same text.
        final JOptionPane pane = new JOptionPane(message, messageType);
        JDialog dialog = pane.createDialog(parentComponent, title);

        // walk the children of the first component and set the text of every JButton found there
        for (int i = 0; i < ((JComponent) (dialog.getContentPane().getComponent(0))).getComponentCount(); i++) {
            if (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i) instanceof JComponent && ((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i))).getComponentCount() > 0) {

                for (int y = 0; y < ((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i))).getComponentCount(); y++) {

                    if (((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i))).getComponent(y) instanceof JButton) {
                        ((JButton) (((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i))).getComponent(y))).setText(buttonText);
                    }
                }
            }
        }

        // Dialogs from createDialog are modal, so this blocks until the user closes it.
        dialog.setVisible(true);
    }

    /**
     *
     * @param parentComponent
     * @param message
     * @param title
     * @param messageType
     * @param checkBoxType
     * @return Integer as option is well.
     */
    public static int showMessageDialogWithCheckBox(Component parentComponent, Object message, String title, int messageType, int checkBoxType) {
        return showMessageDialogWithCheckBox(parentComponent, message, title, messageType, checkBoxType, okButtonTextMessageBox);
    }

    /**
     *
     * @param parentComponent
     * @param message
     * @param title
     * @param messageType
     * @param checkBoxType
     * @param buttonText
     * @return Integer as option is well.
     */
    public static int showMessageDialogWithCheckBox(Component parentComponent, Object message, String title, int messageType, int checkBoxType, String buttonText) {

        final JOptionPane pane = new JOptionPane(message, messageType);
        JDialog dialog = pane.createDialog(parentComponent, title);

        CbCheckBox cbApplyToAll = new CbCheckBox();
        // Any other checkBoxType leaves the checkbox without text.
        if (checkBoxType == APPLY_TO_ALL) {
            cbApplyToAll.setText(CbConfiguration.resBCbasics.getString("RB_APPLY_TO_ALL"));
        } else if (checkBoxType == DO_NOT_SHOW_AGAIN) {
            cbApplyToAll.setText(CbConfiguration.resBCbasics.getString("RB_DO_NOT_SHOW_THIS_MESSAGE_AGAIN"));
        }
        cbApplyToAll.setAlignmentX(JCheckBox.CENTER_ALIGNMENT);

        // walk the children of the first component
        int retValue = NOT_SELECTED;
        for (int i = 0; i < ((JComponent) (dialog.getContentPane().getComponent(0))).getComponentCount(); i++) {

            // The checkbox is appended to the fourth child of the first content component. With
            // fewer children it is never added, and the result stays NOT_SELECTED.
            if (i == 3) {
                if (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(3) instanceof JComponent) {
                    ((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(3))).add(cbApplyToAll);
                }
            }

            // replace name of button
            if (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i) instanceof JComponent && ((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i))).getComponentCount() > 0) {

                for (int y = 0; y < ((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i))).getComponentCount(); y++) {

                    if (((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i))).getComponent(y) instanceof JButton) {
                        ((JButton) (((JComponent) (((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(i))).getComponent(y))).setText(buttonText);
                    }
                }
            }
        }

        // Packs again so the height includes the added checkbox, then adds 10 pixels of width.
        dialog.pack();
        dialog.setSize(new Dimension(dialog.getWidth() + 10, dialog.getHeight()));
        dialog.setVisible(true);

        // Only the checkbox state is reported. Which button closed the dialog is not returned.
        if (cbApplyToAll.isSelected()) {
            retValue = SELECTED;
        }

        return retValue;
    }

    ////////////////////////
    //CONFIRM_DIALOG
    ////////////////////////
    /**
     * Shows a confirm dialog with an additional "apply to all" checkbox and returns
     * the index of the selected option.
     *
     * @param parentComponent
     * @param message
     * @param title
     * @param optionType
     * @param messageType
     * @param icon
     * @param options
     * @return index of the selected option, plus options.length if the checkbox was selected, or -1
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options) {
        return showConfirmDialog(parentComponent, message, title, optionType, messageType, icon, options, null);
    }

    /**
     *
     * @param parentComponent
     * @param message
     * @param title
     * @param optionType
     * @param messageType
     * @param icon
     * @param options
     * @param initialValue
     * @return Int as option as well.
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {

        /*
         * to get all default options to the JOptionPane we create one first here
         * and then extract the JDialog part of it to start our own visualisation.
         */
        final JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
        JDialog dialog = pane.createDialog(parentComponent, title);

        // create a checkbox and style it
        CbCheckBox cbApplyToAll = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_APPLY_TO_ALL"));

        cbApplyToAll.setAlignmentX(JCheckBox.CENTER_ALIGNMENT);

        // set the checkbox to the correct place
        if (dialog.getContentPane().getComponentCount() > 0 && ((JComponent) (dialog.getContentPane().getComponent(0))).getComponentCount() > 3) {
            ((JComponent) ((JComponent) (dialog.getContentPane().getComponent(0))).getComponent(3)).add(cbApplyToAll);
        }

        // relayout after adding the checkbox
        dialog.revalidate();
        dialog.pack();
        dialog.setVisible(true);

        /*
         * After the dialog was answered the selected value is compared with the
         * given options to find its index. If cbApplyToAll is selected,
         * options.length is added to the index.
         */
        Object selectedValue = pane.getValue();
        // A null value means the window was closed without choosing an option.
        if (selectedValue == null) {
            return -1;
        }
        // Without options the value is the Integer of the standard button (YES_OPTION, NO_OPTION,
        // CANCEL_OPTION or OK_OPTION). The checkbox adds one more than the largest value of the
        // option type, e.g. 2 for YES_NO_OPTION, as options.length does for given options.
        if (options == null) {
            int maxValue = optionType == JOptionPane.YES_NO_OPTION ? JOptionPane.NO_OPTION : optionType == JOptionPane.DEFAULT_OPTION ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION;
            return cbApplyToAll.isSelected() ? (Integer) selectedValue + maxValue + 1 : (Integer) selectedValue;
        }
        int maxCounter = options.length;
        int counter;
        for (counter = 0; counter < maxCounter; counter++) {
            // Example: with options {Yes, No, Cancel}, choosing No returns 1, or 1 + 3 = 4 when
            // the checkbox is ticked. A value matching no entry returns -1.
            if (options[counter].equals(selectedValue) && !cbApplyToAll.isSelected()) {
                return counter;
            } else if (options[counter].equals(selectedValue) && cbApplyToAll.isSelected()) {
                return counter + options.length;
            }
        }

        return -1;
    }
}
