/*
 * A small dialog with one text field prefilled with a given name. Pressing Enter in the field
 * stores its text, clears the exit flag and disposes the dialog. Callers check exited() to tell a
 * confirmed name from a dialog closed any other way, and read the entered text with getFilename().
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.tmolex.TmoleX;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;

public class NameDialog extends JDialog implements ActionListener{

	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	private CbTextField nameTextField = new CbTextField("", 15);
	private String filename;
	
	private static final long serialVersionUID = 999;
	
	/**
	 * Stays true unless Enter was pressed in the field, and in that case getFilename returns null.
	 */
	private boolean exit = true;
	
	public NameDialog(String filename){
		init(filename);
	}
	
	private void init(String filename){
		setLayout(new GridBagLayout());
		
		CbPanel contentPane = new CbPanel(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

		nameTextField.setText(filename);
		nameTextField.addActionListener(this);
		
		contentPane.add(new CbLabel(resBTmoleX.getString("LAB_NAME")), gbc);
		contentPane.add(nameTextField, gbc);
		
		add(contentPane, gbc);
		
		exit = true;
		
		pack();
	}
	
	public boolean exited(){
		return exit;
	}
	
	public String getFilename(){
		return filename;
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == nameTextField){
			filename = nameTextField.getText();
			exit = false;
			dispose();
		}
	}
}
