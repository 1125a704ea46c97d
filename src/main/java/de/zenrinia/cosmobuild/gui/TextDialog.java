/*
 * Shows a text file in a scrollable dialog. The constructor reads the file line by line into a
 * text area, then packs and shows itself, and it disposes of itself when the window is closed.
 */
package de.zenrinia.cosmobuild.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextDialog extends JDialog {

	private File file;

	public TextDialog(File file) {

		JTextArea taText = new JTextArea();

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;

			while ((line = br.readLine()) != null) {
				// readLine strips line terminators, so the platform separator is appended to each
				// line.
				taText.append(line + System.getProperty("line.separator"));
			}

		} catch (IOException ioe) {
			// After this message the dialog still opens, showing any lines read before the
			// failure.
			JOptionPane.showMessageDialog(this, "Cannot open " + file.getPath());
		}

		JScrollPane pText = new JScrollPane(taText);
		this.add(pText);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				TextDialog.this.dispose();
			}
		});
		this.pack();
		this.setVisible(true);
	}

}
