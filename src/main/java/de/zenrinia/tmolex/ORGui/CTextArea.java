/*
 * A text area using a monospaced plain font whose size is read from the preferences dialog once,
 * at construction. Later preference changes do not resize existing areas.
 */
package de.zenrinia.tmolex.ORGui;

import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;

import java.awt.Font;

import javax.swing.JTextArea;

public class CTextArea extends JTextArea{
	
	public CTextArea(int rows, int columns){
		super(rows, columns);
		init();
	}
	//adjusting design of panel
	private void init(){
		this.setFont(new Font("Monospaced",Font.PLAIN,TxPreferencesDialog.getFontSizeAsInt()));
	}
}
