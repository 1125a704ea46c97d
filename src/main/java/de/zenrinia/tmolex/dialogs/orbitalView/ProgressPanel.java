/*
 * Shows the progress of a viewer calculation with up to four labelled bars, for density response,
 * electrostatic properties, density and orbitals, under a logo and above a stop button. The panel
 * subscribes to the ViewerJob's output events in its constructor. fileChanged picks the bar by
 * event type and reads the percentage from the job, not from the event. setSettings chooses which
 * bars are visible before a run; the density-response and electrostatic bars start indeterminate
 * and switch to percentages on their first progress event. clear sets every bar back to zero.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.projects.ViewerJob;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressPanel extends CbPanel implements OutListener{
	private JProgressBar progressBarStd;
	private JProgressBar progressBarStd2;
	private JProgressBar progressBarSpecBin;
	private JProgressBar progressBarEscf;
	private CbPanel pStd;
	private CbPanel pStd2;
	private CbPanel pSpecBin;
	private CbPanel pEscf;
	private JLabel imageLabel;
	private final ViewerJob viewerjob;
	private CbButton btnStopCalculation;
	/**
	 * Wired only to the stop button; supplied by whoever builds this panel.
	 */
	private ActionListener cancelListener;
	
	public ProgressPanel(ViewerJob viewerJob, ActionListener cancelListener){
		viewerjob = viewerJob;
		viewerjob.addOutListener(this);
		this.cancelListener = cancelListener;
		init();
	}
	/**
	 * Flags map to sub-panels: escf to pEscf, bin to pSpecBin, orbitals to pStd2, density to pStd.
	 * The escf and bin bars show an indeterminate animation until fileChanged sets a value, while
	 * the density and orbital bars always show a percentage.
	 */
	public void setSettings(boolean escf, boolean bin, boolean orbitals, boolean density){
		if (escf){
			pEscf.setVisible(true);
			progressBarEscf.setIndeterminate(true);
		} else {
			pEscf.setVisible(false);
			progressBarEscf.setIndeterminate(false);
		}
		if (bin){	
			pSpecBin.setVisible(true);	
			progressBarSpecBin.setIndeterminate(true);
		} else {
			pSpecBin.setVisible(false);
			progressBarSpecBin.setIndeterminate(false);
		}
		if (orbitals)
			pStd2.setVisible(true);
		else
			pStd2.setVisible(false);
		if (density)
			pStd.setVisible(true);
		else
			pStd.setVisible(false);
		// Revalidates because showing or hiding sub-panels changes the layout.
		this.revalidate();
		this.repaint();
	}
	private void init(){		
		this.setLayout(new GridBagLayout ());
		// One constraints object is reused for the main panel and all four sub-panels; each
		// sub-panel gets a label cell followed by a bar cell that ends the row.
		CbGbConstraints gbc = new CbGbConstraints (1);
		ImageIcon imageicon = new ImageIcon (TxMainFrame.class.getResource("pics/logo_trans_32.png"));
		imageLabel = new JLabel ();
		imageLabel.setIcon (imageicon);	
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		gbc.anchor = GridBagConstraints.NORTH;
		this.add (imageLabel, gbc);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.setGBCweightxyf(0.1, 0.0, GridBagConstraints.HORIZONTAL);
		// Makes the first label take one cell, so the bar beside it fills the rest of the row.
		gbc.gridwidth=1;
		pStd = new CbPanel();
		pStd.setLayout(new GridBagLayout());
		pStd.add(new CbLabel (resBCbasics.getString("LAB_PROGRESS_DENSITY")),gbc);
		progressBarStd = new JProgressBar(0, 100);
		progressBarStd.setValue(0);
		progressBarStd.setStringPainted(true);
		gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
		pStd.add(progressBarStd,gbc);
		pStd2 = new CbPanel();
		pStd2.setLayout(new GridBagLayout());
		gbc.setNewRow(0.1, 1);
		pStd2.add(new CbLabel ( resBCbasics.getString("LAB_PROGRESS_ORBITAL")), gbc);
		progressBarStd2= new JProgressBar(0, 100);
		progressBarStd2.setValue(0);
		progressBarStd2.setStringPainted(true);
		gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
		pStd2.add(progressBarStd2,gbc);
		pSpecBin = new CbPanel();
		pSpecBin.setLayout(new GridBagLayout());
		gbc.setNewRow(0.1, 1);
		pSpecBin.add (new CbLabel (resBCbasics.getString("LAB_PROGRESS_ELEC_STAT_PROP")),gbc);
		progressBarSpecBin = new JProgressBar(0, 100);
		progressBarSpecBin.setValue(0);
		progressBarSpecBin.setStringPainted(true);
		gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
		pSpecBin.add(progressBarSpecBin,gbc);
		pEscf = new CbPanel();
		pEscf.setLayout(new GridBagLayout());
		gbc.setNewRow(0.1, 1);
		pEscf.add (new CbLabel(resBCbasics.getString("LAB_PROGRESS_DENSITY_RESP")),gbc);
		progressBarEscf = new JProgressBar(0, 100);
		progressBarEscf.setValue(0);
		progressBarEscf.setStringPainted(true);
		gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
		pEscf.add(progressBarEscf,gbc);
		// The button's label is looked up by key in resBCbasics.
		btnStopCalculation= new CbButton(resBCbasics.getString("BTN_STOP_CALCULATION"), 1);
		btnStopCalculation.addActionListener(cancelListener);
		// The glue takes the spare height, so extra space opens between the logo and the bars
		// instead of below the button.
		gbc.setGBCweightxyf(1.0, 0.1, GridBagConstraints.BOTH);
		this.add(Box.createVerticalGlue(), gbc);
		gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
		// Stacks from top to bottom: density response, electrostatic properties, density,
		// orbitals, then the stop button.
		this.add(pEscf,gbc);
		this.add(pSpecBin,gbc);
		this.add(pStd,gbc);
		this.add(pStd2, gbc);
		this.add(btnStopCalculation,gbc);
	}
	@Override
	public void fileChanged(OutEvent oe) {
		// BIN_PROGRESS drives the bin bar, DENSITY_PROGRESS the density bar, ESCF_PROGRESS the
		// escf bar and ORBITALS_PROGRESS the orbital bar. Any other type is ignored.
		if (oe.getType() == OutEvent.BIN_PROGRESS){
			// The first progress event turns off the indeterminate animation so the percentage can
			// show; the same holds for the escf bar below. Each bar's model keeps values between 0
			// and 100, so a reported 150 shows as 100%.
			if (progressBarSpecBin.isIndeterminate())
				progressBarSpecBin.setIndeterminate(false);
			progressBarSpecBin.setValue(viewerjob.getBinProgress());
		} else if (oe.getType() == OutEvent.DENSITY_PROGRESS){
			progressBarStd.setValue(viewerjob.getDensityProgress());
		} else if (oe.getType() == OutEvent.ESCF_PROGRESS){
			if (progressBarEscf.isIndeterminate())
				progressBarEscf.setIndeterminate(false);
			progressBarEscf.setValue(viewerjob.getEscfProgress());
		} else if (oe.getType() == OutEvent.ORBITALS_PROGRESS){
			progressBarStd2.setValue(viewerjob.getOrbitalProgress());
		} 
	}
	/**
	 * Resets only the values; visibility and the indeterminate state stay as setSettings or
	 * fileChanged left them.
	 */
	public void clear(){
		progressBarEscf.setValue(0);
		progressBarStd.setValue(0);
		progressBarStd2.setValue(0);
		progressBarSpecBin.setValue(0);
	}
}
