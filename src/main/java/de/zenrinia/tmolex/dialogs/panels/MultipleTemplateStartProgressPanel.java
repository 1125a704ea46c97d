package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.handler.TemplateHandler;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * Panel showing the progress of starting multiple templates.
 */
public class MultipleTemplateStartProgressPanel extends CbPanel implements OutListener {

	private JProgressBar progressBarOrbitals;

	private CbPanel pOrbitals;

	private JLabel imageLabel;

	private TemplateHandler templateHandler;

	private CbButton btnStopCalculation;

	private ActionListener cancelListener;

	private boolean icon;

	/**
	 * Instantiates a new multiple template start progress panel.
	 * 
	 * @param templateHandler
	 *            the template handler
	 * @param icon
	 *            true if icon shall be shown
	 */
	public MultipleTemplateStartProgressPanel(TemplateHandler templateHandler, boolean icon) {

		this.templateHandler = templateHandler;
		this.icon = icon;
		// The handler must not be null here; setTemplateHandler moves this registration later.
		templateHandler.addOutListener(this);

		init();

	}

	/**
	 * Initializes the panel.
	 */
	private void init() {
		setLayout(new GridBagLayout());
		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		if (icon) {
			ImageIcon imageicon = new ImageIcon(TxMainFrame.class.getResource("pics/logo_trans_s200.png"));
			imageLabel = new JLabel();
			imageLabel.setIcon(imageicon);
			imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.anchor = GridBagConstraints.NORTH;
			add(imageLabel, gbc);
		}

		// Resets the REMAINDER width used by the icon row, so the following cells share one row.
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.setGBCweightxyf(0.1, 0.0, GridBagConstraints.HORIZONTAL);

		pOrbitals = new CbPanel();
		pOrbitals.setLayout(new GridBagLayout());

		pOrbitals.add(new CbLabel(TmoleX.resBTmoleX.getString("LAB_PROGRESS_START")), gbc);

		// The range is 0 to 100, so values are percentages.
		progressBarOrbitals = new JProgressBar(0, 100);
		progressBarOrbitals.setValue(0);
		progressBarOrbitals.setStringPainted(true);

		pOrbitals.add(progressBarOrbitals, gbc);

		btnStopCalculation = new CbButton(resBCbasics.getString("BTN_STOP_CALCULATION"), 1);
		btnStopCalculation.addActionListener(cancelListener);

		gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
		add(pOrbitals, gbc);

		gbc.setGBCweightxyf(0.1, 0.0, GridBagConstraints.HORIZONTAL);
		add(btnStopCalculation, gbc);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.zenrinia.tmolex.projects.event.OutListener#fileChanged(de.zenrinia.tmolex.projects.event.OutEvent)
	 */
	@Override
	public void fileChanged(OutEvent oe) {
		// ORBITALS_PROGRESS signals an update of the orbital progress
		if (oe.getType() == OutEvent.ORBITALS_PROGRESS) {
			// Only ORBITALS_PROGRESS events change the value; other events just revalidate and
			// repaint.
			progressBarOrbitals.setValue(templateHandler.getOrbitalProgress());
			progressBarOrbitals.repaint();
		}

		revalidate();
		repaint();
	}

	/**
	 * Values outside 0 to 100 are clamped by the bar's model, e.g. 120 shows as 100.
	 */
	public void setProgress(int progress) {
		progressBarOrbitals.setValue(progress);
		progressBarOrbitals.repaint();

		revalidate();
		repaint();
	}

	/**
	 * Gets the template handler.
	 * 
	 * @return the template handler
	 */
	public TemplateHandler getTemplateHandler() {
		return templateHandler;
	}

	/**
	 * Sets the template handler.
	 * 
	 * @param templateHandler
	 *            the new template handler
	 */
	public void setTemplateHandler(TemplateHandler templateHandler) {
		// Unregisters from the old handler first so its events no longer update this bar. A null
		// handler leaves the panel unregistered.
		if (this.templateHandler != null)
			this.templateHandler.removeOutListener(this);
		this.templateHandler = templateHandler;
		if (this.templateHandler != null)
			this.templateHandler.addOutListener(this);
	}

	/**
	 * clears the progress bar.
	 */
	public void clear() {

		progressBarOrbitals.setValue(0);
	}

	/**
	 * Listeners fire on every value change, including the reset in clear().
	 */
	public void addChangeListener(ChangeListener changeListener) {
		progressBarOrbitals.addChangeListener(changeListener);
	}

	/**
	 * Gets the current progress value.
	 * 
	 * @return the value of the progress
	 */
	public int getValue() {
		return progressBarOrbitals.getValue();
	}
}
