/*
 * Shows a modal password prompt for one machine, built from a JOptionPane inside a JDialog.
 * Because the dialog is modal and setVisible(true) comes last, the constructor blocks until the
 * user answers. The Enter button, the Enter key in the field and closing the window all pass
 * through the option pane's value property to propertyChange. That method stores the typed
 * characters, or null, and sets Machine's static password-for-all or cancel-for-all flag from the
 * optional checkbox. Callers read getPassword() once the constructor returns.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog implements
		PropertyChangeListener,
		ActionListener
{
	/**
	 * Stays null unless Enter was chosen, so null tells the caller the prompt was cancelled or
	 * closed.
	 */
	private char[] typedText = null;
	private JPasswordField passwordField;
	private JOptionPane optionPane;
	private final String text;
	private final CbCheckBox cbApplyToAll;

	private final String enterButtonText = CbConfiguration.resBCbasics.getString("BTN_ENTER");
	private final String cancelButtonText = CbConfiguration.resBCbasics.getString("BTN_CANCEL");

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public char[] getPassword()
	{
		return typedText;
	}

	public PasswordDialog(Window aFrame, Machine aMachine)
	{
		this(aFrame, aMachine, false);
	}

	public PasswordDialog(Window aFrame, Machine aMachine,
			boolean hasApplyForAll)
	{
		super(aFrame);
		setModal(true);
		setTitle(CbConfiguration.resBCbasics.getString("DT_PASSWORD"));

		// Create an array of the text and components to be displayed.
		passwordField = new JPasswordField(10);

		text = CbConfiguration.resBCbasics.getString("MESS_PLEASE_ENTER_PASSWORD_FOR_MACHINE")
				+ "\n IP: "
				+ aMachine.getName()
				+ "\n user: "
				+ aMachine.getUser()
				+ "\n machine: "
				+ aMachine.getIdentification()
				+ CbConfiguration.resBCbasics.getString("MESS_TO_START_THE_PROCESS_MONITORING");
		final Object[] array = { text, passwordField };

		// Create an array specifying the number of dialog buttons and their
		// text.
		final Object[] options = { enterButtonText, cancelButtonText };

		// Create the JOptionPane.
		optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);

		cbApplyToAll = new CbCheckBox();
		cbApplyToAll.setText(CbConfiguration.resBCbasics.getString("RB_APPLY_TO_ALL"));

		// The loop acts only at index 3, so nothing is added when the pane has three or fewer
		// components.
		if(hasApplyForAll)
		{
			// component 3 of the option pane holds the buttons
			for(int i = 0; i < optionPane.getComponentCount(); i++)
			{
				if(i == 3
						&& optionPane.getComponent(3) instanceof JComponent)
				{
					((JComponent) optionPane.getComponent(3)).add(cbApplyToAll);
				}
			}
		}

		// Make this dialog display it.
		setContentPane(optionPane);

		// Handle window closing correctly.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent we)
			{
				/*
				 * Instead of directly closing the window, we're going to change
				 * the JOptionPane's value property.
				 */
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		// Ensure the text field always gets the first focus.
		addComponentListener(new ComponentAdapter(){
			@Override
			public void componentShown(ComponentEvent ce)
			{
				passwordField.requestFocusInWindow();
			}
		});

		// Register an event handler that reacts to option pane state changes.
		passwordField.addActionListener(this);
		optionPane.addPropertyChangeListener(this);

		pack();

		setLocationRelativeTo(null);
		// Blocks here until clearAndHide hides the dialog.
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Pressing Enter in the field acts as the Enter button.
		optionPane.setValue(enterButtonText);
	}

	/*
	 * This method reacts to state changes in the option pane.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();

		// The isVisible check ignores value changes that arrive after the dialog has been hidden.
		if(isVisible()
				&& (e.getSource() == optionPane)
				&& (JOptionPane.VALUE_PROPERTY.equals(prop)
						|| JOptionPane.INPUT_VALUE_PROPERTY.equals(prop)))
		{
			Object value = optionPane.getValue();

			if(value == JOptionPane.UNINITIALIZED_VALUE)
			{
				// ignore reset
				return;
			}

			// Reset the JOptionPane's value.
			// If you don't do this, then if the user
			// presses the same button next time, no
			// property change event will be fired.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			// With the checkbox set, the password becomes Machine's password-for-all; otherwise
			// any earlier password-for-all is cleared.
			if(enterButtonText.equals(value))
			{
				typedText = passwordField.getPassword();
				if(cbApplyToAll.isSelected())
				{
					Machine.setPasswordForAll(String.valueOf(typedText));
				}
				else if(!cbApplyToAll.isSelected())
				{
					Machine.setPasswordForAll(null);
				}
				clearAndHide();
			}
			else
			{ // user closed dialog or clicked cancel
				typedText = null;
				if(cbApplyToAll.isSelected())
				{
					Machine.setCancelForAll(true);
				}
				else
				{
					Machine.setCancelForAll(false);
				}
				clearAndHide();
			}
		}
	}

	/**
	 * This method clears the dialog and hides it.
	 */
	public void clearAndHide()
	{
		passwordField.setText(null);
		setVisible(false);
		dispose();
	}
}
