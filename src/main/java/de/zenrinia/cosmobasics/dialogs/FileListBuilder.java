/*
 * Non-modal dialog that places an embedded JFileChooser, without its own buttons and with
 * multi-selection on, next to a FileListPanel. Each property change in the chooser pushes the
 * current selection into the panel through propertyChange. Reading and replacing the collected
 * list goes straight to the panel. The width weights 0.01 and 0.99 give nearly all extra width to
 * the panel.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.panels.FileListPanel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileListBuilder extends JDialog implements ActionListener,
		PropertyChangeListener {
	private final FileListPanel fileListPanel;
	private JFileChooser fileChooser = new JFileChooser();

	public FileListBuilder(final java.awt.Frame parent, File file) {
		super(parent, false);
		fileChooser.setSelectedFile(file);

		// A non-directory file makes JFileChooser fall back to a parent directory it can open; a
		// null file gives the chooser's default directory.
		fileChooser.setCurrentDirectory(fileChooser.getSelectedFile());
		fileChooser.setControlButtonsAreShown(false);
		fileChooser.setMultiSelectionEnabled(true);
		fileListPanel = new FileListPanel(this, this);
		// Registered after the panel exists, because propertyChange writes into it.
		fileChooser.addPropertyChangeListener(this);
		getContentPane().setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc.weightx = 0.01;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		getContentPane().add(fileChooser, gbc);
		gbc.gridx = 1;
		gbc.weightx = 0.99;
		getContentPane().add(fileListPanel, gbc);
		fileListPanel.revalidate();
		fileListPanel.repaint();

	}

	/**
	 * JFileChooser.setFileFilter also adds the filter to the choosable list and makes it the
	 * active one.
	 */
	public void addFileFilter(FileNameExtensionFilter fileFilter) {
		fileChooser.setFileFilter(fileFilter);
	}

	public boolean removeFileFilter(FileNameExtensionFilter fileFilter) {
		return fileChooser.removeChoosableFileFilter(fileFilter);
	}

	/**
	 * Switching multi-selection off sends propertyChange down its single-file branch.
	 */
	public void setMultiSelectionEnabled(boolean b) {
		fileChooser.setMultiSelectionEnabled(b);
	}

	public void setFileSelectionMode(int i) {
		fileChooser.setFileSelectionMode(i);
	}

	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Runs for any chooser property change, not just selection; single mode sends a
		// one-element array, while multi mode skips empty selections, so clearing the chooser
		// leaves the panel's last files in place.
		if (!fileChooser.isMultiSelectionEnabled()) {
			if (null != fileChooser.getSelectedFile()) {
				fileListPanel.setSelectedFiles(new File[] { fileChooser.getSelectedFile() });
			}
		} else if (0 != fileChooser.getSelectedFiles().length) {
			fileListPanel.setSelectedFiles(fileChooser.getSelectedFiles());
		}
	}

	public List getFileList() {
		return fileListPanel.getFileList();
	}

	public void setFileList(List<String> listFiles) {
		fileListPanel.setFileList(listFiles);

	}

}
