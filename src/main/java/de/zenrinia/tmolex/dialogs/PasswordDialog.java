/*
 * A modal dialog that asks for a password through a JOptionPane with Enter and Cancel buttons; the
 * constructor shows it and blocks until it is hidden. Enter in the field, the Enter button, the
 * Cancel button and closing the window all end in propertyChange. That method keeps the typed
 * characters only for Enter, then clears the field and hides and disposes the dialog. getPassword
 * afterwards returns the characters, or null for any other way out.
 */
package de.zenrinia.tmolex.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog implements PropertyChangeListener, ActionListener {
	private char[] typedText = null;
	private JPasswordField passwordField;
	private JOptionPane optionPane;
	private String text;

	private String enterButtonText = "Enter";
	private String cancelButtonText = "Cancel";

	public char[] getPassword(){
		return this.typedText;
	}
	
	public PasswordDialog(Frame aFrame, String text) {
		super(aFrame, true);
		
		setTitle("Password?");
		
		passwordField = new JPasswordField(10);
		Object[] array = { text, passwordField };
		Object[] options = { enterButtonText, cancelButtonText };

		optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);
		setContentPane(optionPane);

		// Closing the window is routed through the option pane as CLOSED_OPTION, so it takes the
		// cancel path in propertyChange.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				optionPane.setValue(new Integer( JOptionPane.CLOSED_OPTION));
			}
		});

		addComponentListener(new ComponentAdapter(){
			public void componentShown(ComponentEvent ce){
				passwordField.requestFocusInWindow();
			}
		});

		passwordField.addActionListener(this);
		optionPane.addPropertyChangeListener(this);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		
	}
	// Handle action from text field.
	public void actionPerformed(ActionEvent e) {
		optionPane.setValue(enterButtonText);
	}

	// Handle button click.
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		if (isVisible()&& (e.getSource() == optionPane)&& (JOptionPane.VALUE_PROPERTY.equals(prop)
			|| JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))){

			Object value = optionPane.getValue();

			if (value == JOptionPane.UNINITIALIZED_VALUE){
				return;
			}

			// Resetting the value lets the same button fire a property change again. The reset
			// itself re-enters this method and returns at the UNINITIALIZED check.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			if (enterButtonText.equals(value)){
				typedText = passwordField.getPassword();
				clearAndHide();
			} 
			else {
				// cancelled or closed
				typedText = null;
				clearAndHide();
			}
		}
	}

	// Clear and hide the dialog.
	public void clearAndHide(){
		// getPassword returned a new array, so clearing the field here leaves typedText intact.
		passwordField.setText(null);
		setVisible(false);
		dispose();
	}
}
