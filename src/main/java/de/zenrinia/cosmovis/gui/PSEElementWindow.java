/*
 * Modal dialog for editing one element's color. Every edit is written to PSE at once, followed by
 * Atom.invalidateAll, a refresh of the swatch button and a redraw of open viewer windows, so
 * changes show live. Undo applies the element's default color, Cancel restores the color read at
 * construction, and Ok writes back the swatch color before closing.
 */
package de.zenrinia.cosmovis.gui;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmovis.MultiFrame;
import de.zenrinia.cosmovis.NavigatableFrame;
import de.zenrinia.cosmovis.concrete.Atom;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PSEElementWindow extends JDialog implements ActionListener
{
	private final int elementNumber;
	private final JButton btnChangeColor = new JButton();
	@SuppressWarnings("unused")
	private final JTextField radiusField = new JTextField(5);
	@SuppressWarnings("unused")
	private final JTextField massField = new JTextField();
	private final JButton btnDefault = new JButton("Undo");
	private final JButton btnOK = new JButton("Ok");
	private final JButton btnCancel = new JButton("Cancel");
	/**
	 * Captured before any edit, so Cancel can restore it even after several changes.
	 */
	private final Color oldElementColor;
	
	public PSEElementWindow (int elementNumber, JDialog parent)
	{
		// Modal, so the caller's setVisible blocks until this dialog is disposed.
		super(parent, true);
		oldElementColor = PSE.getElement(elementNumber).getColor();

		this.elementNumber = elementNumber;

		JPanel contentPane = (JPanel) getContentPane();
		JPanel contentBtnPane = new JPanel(new GridBagLayout());

		contentPane.setLayout(new GridBagLayout());

		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc.insets = new Insets(5, 5, 10, 5);
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		// The title row shows atomic number and name; REMAINDER gives each label a full row.
		JLabel lblTitle = new JLabel("" + elementNumber + "  " + PSE.getElement(elementNumber).getName());
		lblTitle.setFont(new Font(lblTitle.getFont().getFamily(), lblTitle.getFont().getStyle(), lblTitle.getFont().getSize() + 3));
		lblTitle.setHorizontalAlignment(JLabel.CENTER);
		contentPane.add(lblTitle, gbc);
		JLabel lblElementSymbol = new JLabel(PSE.getElement(elementNumber).getSymbol());
		lblElementSymbol.setFont(new Font(lblElementSymbol.getFont().getFamily(), Font.BOLD, 18));
		lblElementSymbol.setHorizontalAlignment(JLabel.CENTER);
		contentPane.add(lblElementSymbol, gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0.5;
		JLabel lblColorText = new JLabel("Press button to change color:");
		lblColorText.setHorizontalAlignment(JLabel.CENTER);
		contentPane.add(lblColorText, gbc);

		btnChangeColor.addActionListener(this);
		// Blank text makes the button a plain color swatch.
		btnChangeColor.setText(" ");
		btnChangeColor.setToolTipText("Choose Color for " + PSE.getElement(elementNumber).getSymbol());
		btnChangeColor.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnChangeColor.setSize(80, 80);
		btnChangeColor.setPreferredSize(new Dimension(80, 80));
		btnChangeColor.setBackground(oldElementColor);
		btnChangeColor.setHorizontalAlignment(JButton.CENTER);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.NONE;
		contentPane.add(btnChangeColor, gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.setNewRow(0.3, 1);
		contentBtnPane.add(btnCancel, gbc);
		btnCancel.addActionListener(this);
		contentBtnPane.add(btnDefault, gbc);
		btnDefault.addActionListener(this);
		contentBtnPane.add(btnOK, gbc);
		btnOK.addActionListener(this);

		gbc.setNewRow(1, GridBagConstraints.REMAINDER);
		contentPane.add(contentBtnPane, gbc);

		// Syncs the swatch with PSE's current color components, which Ok later reads back.
		draw();

		pack();
		setLocationRelativeTo(parent);
	}

	private void draw ()
	{
		btnChangeColor.setBackground(new Color(
		PSE.getElement(elementNumber).getColorComponents()[PSE.COLOR_RED], 
		PSE.getElement(elementNumber).getColorComponents()[PSE.COLOR_GREEN],
		PSE.getElement(elementNumber).getColorComponents()[PSE.COLOR_BLUE], 
		PSE.getElement(elementNumber).getColorComponents()[PSE.COLOR_ALPHA]));

		this.validate();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnChangeColor)
		{
			// showDialog returns null when the chooser is cancelled, leaving the color unchanged.
			Color newColor = JColorChooser.showDialog(this, "Choose Color for " + PSE.getElement(elementNumber).getSymbol(), PSE.getElement(elementNumber).getColor());
			
			if (newColor != null)
			{
				PSE.getElement(elementNumber).setColor(newColor);
				// Each branch follows the same order: set the color, invalidate atoms, then
				// refresh.
				Atom.invalidateAll(false, true);
				
				this.draw();
				
				updateViewerWindows();
				
			}
		}
		if (e.getSource() == btnDefault)
		{
			PSE.getElement(elementNumber).setColor(PSE.getElement(elementNumber).getDefaultColor());
			Atom.invalidateAll(false, true);

			this.draw();
			
			updateViewerWindows();
		}
		if (e.getSource() == btnOK)
		{
			// The swatch background mirrors the last applied color, so Ok re-applies the current
			// choice.
			PSE.getElement(elementNumber).setColor(this.btnChangeColor.getBackground());
			Atom.invalidateAll(false, true);
			
			updateViewerWindows();
			
			this.dispose();
		}
		if (e.getSource() == btnCancel)
		{
			// Restores the color from construction, undoing every edit made in this dialog, Undo
			// included.
			PSE.getElement(elementNumber).setColor(oldElementColor);
			Atom.invalidateAll(false, true);

			updateViewerWindows();

			this.dispose();
		}
	}
	
	/**
	 * Walks every window of the application and redraws the viewers among them.
	 */
	private void updateViewerWindows()
	{
		Window[] w = JFrame.getWindows();
		
		for (int i = 0; i < w.length; i++)
		{
			// A NavigatableFrame always reloads its size from settings before redrawing.
			if (w[i] instanceof NavigatableFrame)
			{
				((NavigatableFrame)w[i]).setWindowSizeFromSettings();
				((NavigatableFrame)w[i]).redrawGL();
			}
			else if (w[i] instanceof MultiFrame)
			{
				// A MultiFrame reloads its size only when it holds a single frame, but it is
				// always redrawn.
				if (((MultiFrame)w[i]).hasOnlyOneFrame())
				{
					((MultiFrame)w[i]).setWindowSizeFromSettings();
				}
				((MultiFrame)w[i]).redrawGL();
			}
		}
	}
}
