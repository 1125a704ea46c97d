/*
 * Builds the orbital viewer's selection form as a single GridBag column. The orbital, property and
 * additional-file tables come first and share the spare height; below them sit a progress panel
 * that starts hidden, the file-format radio row, the "all in one" checkbox and the buttons. The
 * caller's one ActionListener receives clicks from all three buttons here and from the progress
 * panel's stop button, so it must tell the sources apart. The caller reaches the sub-panels
 * through the getters and reads the chosen options through isViewAllInOne and getSelectedFormat.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ViewerJob;
import de.zenrinia.tmolex.projects.ViewerPropertyList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

public class OrbitalPropertySelectionPanel extends CbPanel{
	private final OrbitalTablePanel orbitalTablePanel;
	private final PropertyTablePanel propertyTablePanel;
	private final AdditionalFileTablePanel fileTablePanel;
	private final ProgressPanel progressPanel;
	private final CbRadioButton rbPlv;
	private final CbRadioButton rbDtx;
	private final CbRadioButton rbPlx;
	private final CbCheckBox cbViewAllInOne;
	private final CbButton btnViewSelected;
	private final CbButton btnCalculateSelected;
	private final CbButton btnCancel;
	/**
	 * Shared and changed between add calls. GridBagLayout copies the constraints on each add, so
	 * each component keeps the values set just before its own add, and the order of the changes
	 * decides the layout.
	 */
	private final CbGbConstraints gbc;
	public OrbitalPropertySelectionPanel(Job job, ActionListener actionListener, ViewerJob viewerJob, ViewerPropertyList viewerpropertyList) {
		this.setLayout(new GridBagLayout());
		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		gbc.weighty = 1.0;
		// With weighty 1.0 and fill BOTH, the three table panels split the extra vertical space
		// between them.
		gbc.fill = GridBagConstraints.BOTH;
		orbitalTablePanel = new OrbitalTablePanel(job);		
		this.add(orbitalTablePanel,gbc);
		propertyTablePanel = new PropertyTablePanel(job, viewerpropertyList);
		this.add(propertyTablePanel, gbc);
		fileTablePanel = new AdditionalFileTablePanel(job, viewerpropertyList);
		this.add(fileTablePanel, gbc);
		// The rows from here down get no extra height and only stretch sideways.
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		progressPanel = new ProgressPanel(viewerJob, actionListener);
		// Starts hidden, so it takes no space; a caller shows it through getProgressPanel.
		progressPanel.setVisible(false);
		this.add(progressPanel, gbc);
		gbc.setNewRow(0.1, 1);	
		rbPlv = new CbRadioButton (resBCbasics.getString("RB_PLV"));
		rbDtx = new CbRadioButton (resBCbasics.getString("RB_DTX"));
		rbPlx = new CbRadioButton (resBCbasics.getString("RB_PLX"));
		// The group lets only one format be selected at a time, and rbPlv starts selected, so
		// getSelectedFormat gives ".plv" until the user picks another.
		ButtonGroup bgFormats = new ButtonGroup();
		bgFormats.add(rbPlv);
		bgFormats.add(rbDtx);
		bgFormats.add(rbPlx);
		rbPlv.setSelected(true);
		this.add(new CbLabel(resBCbasics.getString("LAB_FILE_FORMAT")),gbc);
		this.add(rbPlv,gbc);
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		this.add(rbDtx,gbc);
		gbc.setNewRow(0.1, 1);
		cbViewAllInOne = new CbCheckBox(resBCbasics.getString("RB_VIEW_ALL_IN_ONE"));
		this.add(cbViewAllInOne, gbc);
		btnCalculateSelected= new CbButton (resBCbasics.getString("BTN_CALCULATE_SELECTED"));
		// The three buttons share the caller's listener, which has to tell them apart, for example
		// by event source.
		btnCalculateSelected.addActionListener(actionListener);
		this.add(btnCalculateSelected,gbc);
		btnViewSelected= new CbButton (resBCbasics.getString("BTN_VIEW_SELECTED"));
		btnViewSelected.addActionListener(actionListener);
		this.add(btnViewSelected,gbc);
		btnCancel= new CbButton (resBCbasics.getString("BTN_CLOSE"));
		btnCancel.addActionListener(actionListener);
		this.add(btnCancel,gbc);
	}
	/**
	 * Counts every row in the orbital table model, selected or not.
	 */
	public int countCalculatedOrbitals(){
		return this.orbitalTablePanel.getTablemodel().getRowCount();
	}
	/**
	 * Clears the selections in the orbital and property panels, then revalidates and repaints all
	 * three tables so the change shows; the file table is only redrawn here, not cleared.
	 */
	public void clear(){
		this.orbitalTablePanel.clear();
		this.propertyTablePanel.clear();
		this.orbitalTablePanel.getMosTable().revalidate();
		this.orbitalTablePanel.getMosTable().repaint();
		this.propertyTablePanel.getPropertyTable().revalidate();
		this.propertyTablePanel.getPropertyTable().repaint();
		this.fileTablePanel.getFileTable().revalidate();
		this.fileTablePanel.getFileTable().repaint();
	}
	/**
	 * Only the calculate button and the sub-panels' table buttons are switched; the view and close
	 * buttons stay usable.
	 */
	public void enableButtons(boolean enable){
		btnCalculateSelected.setEnabled(enable);
		propertyTablePanel.setButtonsEnabled(enable);
		orbitalTablePanel.setButtonsEnabled(enable);
		fileTablePanel.setButtonsEnabled(enable);
	}
	public boolean isViewAllInOne(){
		return cbViewAllInOne.isSelected();
	}
	/**
	 * Checks the radios in a fixed order and returns the extension with its dot, e.g. rbDtx
	 * selected gives ".dtx"; if none is selected it returns "".
	 */
	public String getSelectedFormat(){
		String format = "";
		if (rbPlv.isSelected())
			format = ".plv";
		else if (rbPlx.isSelected())
			format = ".plx";
		else if (rbDtx.isSelected())
			format = ".dtx";
		return format;
	}
	public OrbitalTablePanel getOrbitalTablePanel(){
		return orbitalTablePanel;
	}
	public PropertyTablePanel getPropertyTablePanel(){
		return propertyTablePanel;
	}
	public AdditionalFileTablePanel getAdditionalFileTablePanel(){
		return fileTablePanel;
	}
	public ProgressPanel getProgressPanel(){
		return progressPanel;
	}
}
