/*
 * Collects free text from the user in a modal dialog whose text area starts with a commented
 * example as a placeholder. showInput makes the dialog visible and blocks until it is hidden or
 * disposed, then returns the code stored by actionPerformed: APROVE_OPTION for Add, CLOSE_OPTION
 * for Close, or CLOSE_OPTION on a fresh dialog closed by the window control. Call getText
 * afterwards. The placeholder is cleared on a click into the area, or when Add is pressed with it
 * unchanged, so an untouched Add yields an empty string.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;

public class CbTextAreaDialog extends JDialog implements ActionListener, MouseListener  {
	
	// RETURN CODES OF showInput
    public static final int CLOSE_OPTION = 0;
    public static final int APROVE_OPTION = 1;
	public static final int WIN_WIDTH = 350;
	public static final int WIN_HEIGHT = 450;
	public static final String DEFAULT_TEXT = "# example:\n# CCO ethanol";
	
	// GUI
	private CbTextArea taText = new CbTextArea();
	private CbButton btnClose = 
		new CbButton(CbConfiguration.resBCbasics.getString("BTN_CLOSE"));
	private CbButton btnAdd = 
		new CbButton(CbConfiguration.resBCbasics.getString("BTN_ADD"));
	private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

    private int closeOption = CLOSE_OPTION;

    public CbTextAreaDialog(){
    	setModal(true);
		setLocationByPlatform(true);
		setLayout(new GridBagLayout());
		setPreferredSize(new Dimension(WIN_WIDTH, WIN_HEIGHT));
    	init();
    	pack();
    }

    public CbTextAreaDialog(String title){
    	this();
		setTitle(title);
    }

	private void init() {
		// init
		taText.setColumns(20);
		taText.setRows(10);
		taText.setText(DEFAULT_TEXT);
		taText.addMouseListener(this);
		CbScrollPane spText = new CbScrollPane(taText);
		btnClose.addActionListener(this);
		btnAdd.addActionListener(this);

		// add
		gbc.setFull();
		add(spText, gbc);
		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		add(btnClose, gbc);
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		add(btnAdd, gbc);

	}

	/**
	 * Returns only after the modal dialog is hidden or disposed, so closeOption already reflects
	 * the button that was pressed.
	 */
	public int showInput() {
		setVisible(true);
		return this.closeOption;
	}

	public String getText() {
		return taText.getText();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(btnClose)) {
			closeOption = CLOSE_OPTION;
		}
		else if (e.getSource().equals(btnAdd)) {
			// The comparison uses the trimmed text, so the placeholder with only surrounding
			// whitespace added (for example a trailing newline) still counts as unchanged and is
			// cleared.
			if (taText.getText().trim().equals(DEFAULT_TEXT))
				taText.setText("");
			closeOption = APROVE_OPTION;
		}
		dispose();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clears the placeholder on the first click so the user types into an empty area. Once the
		// text has been edited, clicks leave it alone.
		if (taText.getText().trim().equals(DEFAULT_TEXT))
			taText.setText("");
	}

	@Override public void mousePressed(MouseEvent e) {}
	@Override public void mouseReleased(MouseEvent e) {}
	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}
}
