/*
 * Modal dialog for choosing one or more strings from a list. A show overload stores the strings
 * and mode, builds the layout, makes the dialog visible, waits until it is hidden, disposes it and
 * returns the stored result. Apply, Enter and double-click record the selection. Cancel records -2
 * in single mode and null in multiple mode. When tag names are supplied, two radio buttons swap
 * the displayed list between the two name arrays.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Select a String from a list
 */
public class StringChooser extends JDialog implements ActionListener, MouseListener, KeyListener {

    private JList m_listStrings;
    private JButton m_buttonApply;
    private JButton m_buttonCancel;
    /**
     * Single-mode result. setListProperties sets it to -1, Cancel sets it to -2, and confirming
     * sets it to the selected index, which is -1 when nothing is selected.
     */
    private int m_iIndex;
    /**
     * Multiple-mode result. It is null until Apply stores the selected indices, and null again
     * after Cancel.
     */
    private int[] m_indices;
    private boolean multiple;
    private JPanel panel;
    private JScrollPane scrollPane;

    private ButtonGroup btngrNames;
    private CbRadioButton rbNamesFromFirstLine;
    private CbRadioButton rbNamesFromTagName;

    /**
     * The array currently shown in the list, replaced whenever a radio button switches the names.
     */
    private String[] stringsOfMolecules;
    private String[] stringsNamesFromFirstLine;
    private String[] stringsNamesFromTagName;

    /**
     * Only the tag-name overload sets this, and only to true. It decides whether the radio buttons
     * are added to the panel.
     */
    private boolean isNameTagAvailable = false;

    private JFrame parentFrame;

    public StringChooser(JFrame parent) {
        super(parent, true);
        this.parentFrame = parent;
    }

    /**
     * Returns -1 when the dialog is closed with Escape and -2 after Cancel.
     */
    public int show(JFrame parent, String[] strings) {
        displayStringChooser(parent, strings);
        setLocationRelativeTo ( parentFrame );
        setVisible(true);

        // The dialog is polled until it has been hidden by one of the confirm or cancel handlers,
        // and only then disposed and read.
        while (isVisible()) {
            Thread.yield();
        }
        dispose();
        return getIndex();
    }

    /**
     * In multiple mode it returns the stored indices, or null after Cancel or Escape. Otherwise it
     * wraps the single index in a one-element array.
     */
    public int[] show(JFrame parent, String[] strings, boolean multiple) {
        displayStringChooser(parent, strings, multiple);
        setLocationRelativeTo ( parentFrame );
        setVisible(true);

        while (isVisible()) {
            Thread.yield();
        }
        dispose();
        if (multiple) {
            return getIndices();
        } else {
            return new int[]{getIndex()};
        }
    }

    /**
     * Same flow as the other multiple-capable overload, with namesFromTagName offered as an
     * alternative list.
     */
    public int[] show(JFrame parent, String[] strings, String[] namesFromTagName, boolean multiple) {
        displayStringChooser(parent, strings, namesFromTagName, multiple);
        setLocationRelativeTo ( parentFrame );
        setVisible(true);

        while (isVisible()) {
            Thread.yield();
        }
        dispose();
        if (multiple) {
            return getIndices();
        } else {
            return new int[]{getIndex()};
        }
    }

    private void displayStringChooser(JFrame parent, String[] strings) {
        displayStringChooser(parent, strings, false);
    }

    private void displayStringChooser(JFrame parent, String[] strings, boolean multiple) {
        // The mode must be set before displayLayout, because setListProperties reads it to choose
        // the selection mode and the defaults.
        this.multiple = multiple;
        stringsOfMolecules = strings;
        // The given strings double as the first-line names, so choosing that radio button again
        // restores the original list.
        stringsNamesFromFirstLine = strings;
        this.parentFrame = parent;
        displayLayout();
    }

    private void displayStringChooser(JFrame parent, String[] strings, String[] namesFromTagName, boolean multiple) {
        this.isNameTagAvailable = true;
        this.multiple = multiple;
        stringsOfMolecules = strings;
        stringsNamesFromFirstLine = strings;
        stringsNamesFromTagName = namesFromTagName;
        this.parentFrame = parent;
        displayLayout();
    }

    /**
     * Creates every component afresh on each call.
     */
    private void displayLayout() {
        panel = new JPanel();
        scrollPane = new JScrollPane();
        m_listStrings = new JList(stringsOfMolecules);
        m_buttonApply = new JButton("Apply");
        m_buttonCancel = new JButton("Cancel");
        m_buttonApply.addActionListener(this);
        m_buttonCancel.addActionListener(this);
        m_listStrings.addMouseListener(this);

        btngrNames = new ButtonGroup();
        rbNamesFromFirstLine = new CbRadioButton();
        rbNamesFromFirstLine.setSelected(true);
        rbNamesFromFirstLine.setText(CbConfiguration.resBCbasics.getString("RB_NAMES_FROM_FIRST_LINE"));
        rbNamesFromFirstLine.addActionListener(this);

        rbNamesFromTagName = new CbRadioButton();
        rbNamesFromTagName.setSelected(false);
        rbNamesFromTagName.setText(CbConfiguration.resBCbasics.getString("RB_NAMES_FROM_TAG_NAME"));
        rbNamesFromTagName.addActionListener(this);

        btngrNames.add(rbNamesFromFirstLine);
        btngrNames.add(rbNamesFromTagName);

        setListProperties();

        m_listStrings.addKeyListener(this);

        // Two rows of two cells hold the radio buttons, when they are present, and the Cancel and
        // Apply buttons.
        panel.setLayout(new GridLayout(2, 2));
        if (isNameTagAvailable) {
            panel.add(rbNamesFromFirstLine);
            panel.add(rbNamesFromTagName);
        }
        panel.add(m_buttonCancel);
        panel.add(m_buttonApply);

        scrollPane.getViewport().setView(m_listStrings);

        setSize(500, 200);
        setTitle("Please choose");
        setLocationRelativeTo ( parentFrame );
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == m_buttonApply) {
            if (multiple) {
                // getSelectedIndices returns an empty array, not null, when no rows are selected.
                m_indices = m_listStrings.getSelectedIndices();
            } else {
                m_iIndex = m_listStrings.getSelectedIndex();
            }
            setVisible(false);
        } else if (e.getSource() == rbNamesFromFirstLine) {
            // Switching lists rebuilds the JList, which resets the selection and the stored
            // results through setListProperties.
            repaintNewList(stringsNamesFromFirstLine);
        } else if (e.getSource() == rbNamesFromTagName) {
            repaintNewList(stringsNamesFromTagName);
        } else if (e.getSource() == m_buttonCancel) {
            //click on cancel
            if (multiple) {
                m_indices = null;
                setVisible(false);
            } else {
                // -2 marks a cancel, distinct from the -1 that a dialog hidden without any choice
                // returns.
                m_iIndex = -2;
                setVisible(false);
            }
        }
    }

    /**
     * replace listofString by a new list
     * @param newList list of item name
     */
    private void repaintNewList(final String[] newList) {
        // The shown list is replaced, so indices returned later refer to newList.
        stringsOfMolecules = newList;
        m_listStrings = new JList(newList);
        setListProperties();
        scrollPane.getViewport().setView(m_listStrings);
    }

    /**
     * set list properties
     */
    private void setListProperties() {
        if (multiple) {
            m_listStrings.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Multiple mode starts with every row selected, from 0 to size - 1. For example, five
            // strings select indices 0 to 4.
            m_listStrings.setSelectionInterval(0, m_listStrings.getModel().getSize() - 1);
            m_indices = null;
        } else {
            m_listStrings.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Single mode starts with the first row selected, so Apply without a click returns 0.
            m_listStrings.setSelectedIndex(0);
            m_iIndex = -1;
        }
    }

    private int[] getIndices() {
        return m_indices;
    }

    private int getIndex() {
        return m_iIndex;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A double-click confirms the row under the current selection, the same way Enter does.
        if (e.getClickCount() > 1) {
            m_iIndex = m_listStrings.getSelectedIndex();
            setVisible(false);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            m_iIndex = m_listStrings.getSelectedIndex();
            setVisible(false);
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape hides the dialog without changing the results, so show returns the defaults
            // that setListProperties set.
            setVisible(false);
        }
    }

    /**
     * Treats closing the window like a cancel. Single mode gets -2, and multiple mode gets an
     * empty array unless indices were already stored.
     */
    class MyWindowListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent we) {
            if (multiple) {
                if (m_indices == null) {
                    m_indices = new int[0];
                }
            } else {
                m_iIndex = -2;
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Callers should map the returned indices through this array, because it reflects the last
     * radio button choice.
     */
    public String[] getStringsOfMolecules() {
        return stringsOfMolecules;
    }
}
