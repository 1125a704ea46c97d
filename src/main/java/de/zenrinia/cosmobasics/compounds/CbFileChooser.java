package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * <p>
 * The class creates an enhanced file chooser.
 * </p>
 * 
 * <p>
 * The class allows to show the text area of the input field of the file chooser
 * selected and requestFocus for.
 * </p>
 */
public class CbFileChooser extends JFileChooser {
	/**
	 * Set once showDialog has created the file. It is not reset afterwards.
	 */
	private boolean selctedFileCreated = false;

	private File setSelectedFirstFile;

	public CbFileChooser() {
	}


	public CbFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
		// The directory path itself becomes the tracked file, which showDialog creates if it does
		// not exist.
		setSelectedFirstFile = new File(currentDirectoryPath);
	}
	
	@Override
	public void setSelectedFile(File file) {
		super.setSelectedFile(file);
		// Each call replaces the file that showDialog may create and later delete.
		setSelectedFirstFile = file;
		// show text selected and request Focus
		JTextField textfield = getTexField(this);
		if (textfield != null) {
			textfield.requestFocus();
			String text = textfield.getText();
			if (text != null) {
				textfield.setSelectionStart(0);
				textfield.setSelectionEnd(text.length());
			}
		}

	}

	public int showDialog(Component parent, String approveButtonText) throws HeadlessException {
		
		File createdFile = null;
		// if file non-existent
		if (setSelectedFirstFile != null && !setSelectedFirstFile.exists() )
		{
			try
			{
				setSelectedFirstFile.createNewFile();
				selctedFileCreated = true;				
				createdFile = setSelectedFirstFile;
			} catch (IOException e)
			{
				CbLog.getErrorLogger().log(Level.INFO, e.getMessage());   
			}
		}
		int retValue = super.showDialog(parent, approveButtonText);
		// On cancel or error, the created file is deleted. On approve, it is deleted only if a
		// different file was chosen.
		if ( (retValue == CANCEL_OPTION || retValue == ERROR_OPTION ) && createdFile != null && this.getSelectedFile() != null)
			// on cancel or error
		{
			// delete previous opened file
			createdFile.delete();
		} 
		else if (createdFile != null && this.getSelectedFile() != null && !this.getSelectedFile().equals(createdFile))
		{
			createdFile.delete();
		}
		return retValue;
		 
	}

	/**
	 * Depth-first search that returns the first JTextField found, or null.
	 */
	private JTextField getTexField(Container container) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component child = container.getComponent(i);

			if (child instanceof JTextField) {
				return (JTextField) child;
			} else if (child instanceof Container) {
				JTextField field = getTexField((Container) child);
				if (field != null) {
					return field;
				}
			}
		}

		return null;
	}

}
