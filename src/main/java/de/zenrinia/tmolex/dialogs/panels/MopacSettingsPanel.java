/*
 * Edits MOPAC job settings (method, job type, UHF flag and an integer charge) and holds them in
 * fields. When a MopacTemplate is attached, it also copies them into that template. Each input
 * control except the restrictions button is handled by actionPerformed or by the charge field's
 * document listener. Those handlers update the fields, call saveSettingsInTemplate if a template
 * is set and then tell the TemplateSettingsInterface through actionJobTypeSelection.
 * setSettingsFromTemplate loads a template into the controls, and setDefaults resets them. The
 * cosmo flag has no control of its own: it follows from choosing the AM1-COSMO method entry,
 * unless a loaded template supplies it.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.menus.jobAttributes.JobMenuInterface;
import de.zenrinia.tmolex.projects.MopacTemplate;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The settings panel for MOPAC jobs.
 * 
 * 
 */
public class MopacSettingsPanel extends CbPanel implements ActionListener, DocumentListener, JobMenuInterface {

	/**
	 * Uses the qualified TmoleX.resBTmoleX because the static alias resBTmoleX is declared further
	 * down, and a static initializer may not read it by simple name before that declaration.
	 */
	public static final String TAB_MOPAC = TmoleX.resBTmoleX.getString("LAB_TH_MOPAC");

	private final CbCheckBox cbUhf = new CbCheckBox(resBTmoleX.getString("RB_UHF"));

	private final CbTextField tfCharge = new CbTextField(resBTmoleX.getString("DEF_VALUE_0"));

	private final CbButton btnRestrictions = new CbButton(resBTmoleX.getString("BTN_READ_RESTRICTIONS"));

	private CbPanel pAll;

	/**
	 * Updated only by setMethod(String); the index-based setMethod(int) changes it only through
	 * the combo's action event.
	 */
	private String method;

	/**
	 * True means geometry optimization, false means transition state search; the template stores
	 * the inverse as its transition-state flag.
	 */
	private boolean geo;

	/**
	 * NaN when the charge text is empty or fails validation in setCharge.
	 */
	private float charge;

	private boolean uhf;

	/**
	 * Derived in setMethod(String), so it is true only for the AM1-COSMO entry;
	 * setSettingsFromTemplate can overwrite it with the template's value.
	 */
	private boolean cosmo;

	private final BasicMolecule molecule;

	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	/**
	 * The entry order matters for setMethod(int): for example, index 1 selects the AM1-COSMO
	 * entry, which sets cosmo to true.
	 */
	public final String[] LIST_METHOD = { resBTmoleX.getString("BTN_AM1"), resBTmoleX.getString("BTN_AM1_COSMO"),
			resBTmoleX.getString("BTN_PM3"), resBTmoleX.getString("BTN_MNDO"), resBTmoleX.getString("BTN_MINDO_3") };

	/**
	 * actionPerformed compares the selected item against these two strings to set geo.
	 */
	private final String[] LIST_JOB = { resBTmoleX.getString("DEF_MOPAC_GEOMETRY_OPTIMIZATION"),
			resBTmoleX.getString("DEF_MOPAC_TRANSITION_STATE_SEARCH") };

	private final CbLabel lblMethod = new CbLabel(resBTmoleX.getString("LAB_METHOD"));

	private final CbLabel lblJobType = new CbLabel(resBTmoleX.getString("LAB_JOB"));

	private final CbLabel lblCharge = new CbLabel(resBCbasics.getString("LAB_CHARGE") + ":");

	private final CbComboBox cobMethod = new CbComboBox(LIST_METHOD);

	private final CbComboBox cobJobType = new CbComboBox(LIST_JOB);

	private TemplateSettingsInterface templateSettingsInterface;

	private MopacTemplate mopacTemplate;

	/**
	 * A single constraints object is changed step by step in init(), so the order of the add calls
	 * and settings there decides the layout.
	 */
	private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

	/**
	 * Instantiates a new mopac panel.
	 * 
	 * @param templateSettingsInterface
	 *            the template settings interface
	 */
	public MopacSettingsPanel(TemplateSettingsInterface templateSettingsInterface) {
		// Without a molecule, init() does not prefill the charge field, and setDefaults blanks it.
		this(templateSettingsInterface, null);
	}

	/**
	 * Instantiates a new mopac panel.
	 * 
	 * @param templateSettingsInterface
	 *            the template settings interface
	 * @param molecule
	 *            the molecule
	 */
	public MopacSettingsPanel(TemplateSettingsInterface templateSettingsInterface, BasicMolecule molecule) {
		super(new GridBagLayout(), resBTmoleX.getString("PT_TEMPLATE_SETTINGS") + " - "
				+ resBTmoleX.getString("PT_MOPAC"));
		this.templateSettingsInterface = templateSettingsInterface;
		this.molecule = molecule;
		// Runs after molecule is assigned because init() reads it.
		init();
	}

	/**
	 * Initiates the panel
	 */
	private void init() {

		pAll = new CbPanel(new GridBagLayout());

		if (molecule != null) {
			// Math.round turns the molecule charge into an integer string, for example -0.6
			// becomes "-1". The document listener is attached only further down, so this setText
			// leaves the charge field at 0.0.
			tfCharge.setText(String.valueOf(Math.round(molecule.getCharge())));
		}

		// listener
		cobMethod.addActionListener(this);
		cobJobType.addActionListener(this);
		cbUhf.addActionListener(this);
		// Enter in the field fires the action branch, while the document listener below reacts to
		// each edit.
		tfCharge.addActionListener(this);
		tfCharge.getDocument().addDocumentListener(this);
		btnRestrictions.addActionListener(this);

		gbc.setGBCweightxywf(0, 0, 1, GridBagConstraints.HORIZONTAL);

		gbc.anchor = GridBagConstraints.WEST;

		pAll.add(lblMethod, gbc);
		gbc.setNewRow(0, GridBagConstraints.NONE);
		pAll.add(cobMethod, gbc);
		gbc.setNewRow(0, GridBagConstraints.BOTH);
		pAll.add(lblJobType, gbc);
		gbc.setNewRow(0, GridBagConstraints.NONE);
		pAll.add(cobJobType, gbc);
		gbc.setNewRow(0, GridBagConstraints.BOTH);

		// The left inset is zeroed only for the UHF checkbox and restored right after, so the
		// later cells keep the standard inset.
		int oldInsetsLeft = gbc.insets.left;
		gbc.insets.left = 0;
		pAll.add(cbUhf, gbc);
		gbc.insets.left = oldInsetsLeft;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		pAll.add(lblCharge, gbc);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.setNewRow(0, GridBagConstraints.NONE);
		pAll.add(tfCharge, gbc);

		gbc.setNewRow(0, GridBagConstraints.HORIZONTAL);
		pAll.add(btnRestrictions, gbc);

		gbc.setNewRow(0, GridBagConstraints.NONE);
		gbc.setNewRow(0, GridBagConstraints.BOTH);
		add(pAll, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The horizontal glue to the right of pAll and the vertical glue below it take the spare
		// space, keeping the settings block at the top left.
		add(Box.createHorizontalGlue(), gbc);
		gbc.setFull();
		add(Box.createVerticalGlue(), gbc);
	}

	/**
	 * Restores the default settings.
	 * 
	 * @param mopacTemplate
	 *            the mopac template
	 */
	public void setDefaults(MopacTemplate mopacTemplate) {
		// A null argument keeps any template that was attached earlier.
		if (mopacTemplate != null)
			this.mopacTemplate = mopacTemplate;

		cobMethod.setSelectedItem(resBTmoleX.getString("BTN_AM1"));
		// Called directly as well as through the combo, so method and cosmo reflect AM1 even if
		// the combo fires no event.
		setMethod(resBTmoleX.getString("BTN_AM1"));

		cobJobType.setSelectedItem(resBTmoleX.getString("DEF_MOPAC_GEOMETRY_OPTIMIZATION"));
		geo = true;

		cbUhf.setSelected(false);
		uhf = false;

		// setText fires the document listener, which recomputes charge when the text is one
		// non-sign character or longer, for example "0".
		if (molecule != null) {
			tfCharge.setText(String.valueOf(Math.round(molecule.getCharge())));
		} else {
			tfCharge.setText("");
			// An empty field makes the document listener return early, so charge is set to NaN
			// here explicitly.
			setCharge();
		}

		// Saves only into a template passed in; with a null argument the attached template is not
		// written here.
		if (mopacTemplate != null) {
			saveSettingsInTemplate(mopacTemplate);
		}

	}

	/**
	 * Sets the visibility of method combo.
	 * 
	 * @param visibility
	 *            set to <code>true</code>, visibility of method combo
	 */
	public void setVisibilityOfMethodCombo(boolean visibility) {
		cobMethod.setVisible(visibility);
	}

	/**
	 * Sets the method.
	 * 
	 * @param method
	 *            the new method
	 */
	public void setMethod(int method) {
		cobMethod.setSelectedIndex(method);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent )
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == cobMethod) {
			// Taking the method from the combo also re-derives cosmo.
			setMethod((String) cobMethod.getSelectedItem());
			if (mopacTemplate != null)
				saveSettingsInTemplate(mopacTemplate);
			actionJobTypeSelection();

		} else if (ae.getSource() == cobJobType) {
			// Any other item leaves geo unchanged.
			if (cobJobType.getSelectedItem().equals(resBTmoleX.getString("DEF_MOPAC_GEOMETRY_OPTIMIZATION")))
				geo = true;
			else if (cobJobType.getSelectedItem().equals(resBTmoleX.getString("DEF_MOPAC_TRANSITION_STATE_SEARCH")))
				geo = false;
			if (mopacTemplate != null)
				saveSettingsInTemplate(mopacTemplate);
			actionJobTypeSelection();

		} else if (ae.getSource() == cbUhf) {
			if (cbUhf.isSelected())
				uhf = true;
			else
				uhf = false;
			if (mopacTemplate != null)
				saveSettingsInTemplate(mopacTemplate);
			actionJobTypeSelection();
		} else if (ae.getSource() == tfCharge) {
			setCharge();
			if (mopacTemplate != null) {
				saveSettingsInTemplate(mopacTemplate);
				actionJobTypeSelection();
			}
		} else if (ae.getSource() == btnRestrictions) {
			showRestrictions();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent )
	 */
	@Override
	public void changedUpdate(DocumentEvent de1) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent )
	 */
	@Override
	public void removeUpdate(DocumentEvent de1) {
		try {
			// Continues only if the text is longer than one character, or is a single character
			// other than '-' or '+'. For example, an empty field or a lone "-" returns early,
			// while "-2" is parsed. getText can throw a BadLocationException, which the catch
			// below logs.
			if (!((de1.getDocument().getLength() > 1) || ((de1.getDocument().getLength() == 1)
					&& (!de1.getDocument().getText(0, 1).equals("-")) && (!de1.getDocument()
					.getText(0, 1).equals("+"))))) {
				return;
			}
			setCharge();
			if (mopacTemplate != null) {
				saveSettingsInTemplate(mopacTemplate);
			}
			actionJobTypeSelection();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent )
	 */
	@Override
	public void insertUpdate(DocumentEvent de1) {
		try {
			// Same guard as in removeUpdate: a "+" typed first is ignored until a digit follows
			// it.
			if (!((de1.getDocument().getLength() > 1) || ((de1.getDocument().getLength() == 1)
					&& (!de1.getDocument().getText(0, 1).equals("-")) && (!de1.getDocument()
					.getText(0, 1).equals("+"))))) {
				return;
			}
			setCharge();

			if (mopacTemplate != null) {
				saveSettingsInTemplate(mopacTemplate);
			}
			actionJobTypeSelection();

		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Saves the MOPAC settings in mopacTemplate.
	 * 
	 * @param template
	 *            the template
	 */
	public void saveSettingsInTemplate(MopacTemplate template) {
		// Takes the method from the combo's current item, not from the method field. The charge
		// written here can be NaN.
		template.setMethod((String) cobMethod.getSelectedItem());
		template.setCharge(charge);
		template.setCosmo(cosmo);
		template.setUhf(uhf);
		template.setTransitionState(!geo);
		template.setJob((String) cobJobType.getSelectedItem());

	}

	/**
	 * Sets the mopac settings from mopac template.
	 * 
	 * @param mopacTemplate
	 *            the new settings from template
	 */
	public void setSettingsFromTemplate(MopacTemplate mopacTemplate) {
		this.mopacTemplate = mopacTemplate;
		// Read before the combos are set, because their action events save the panel state into
		// mopacTemplate.
		boolean templateTransitionState = mopacTemplate.isTransitionState();
		String templateJob = mopacTemplate.getJob();
		boolean templateCosmo = mopacTemplate.isCosmo();
		boolean templateUhf = mopacTemplate.isUhf();
		float templateCharge = mopacTemplate.getCharge();
		// The combo's action event runs setMethod(String) and saves into the template, which is
		// why the template values were read into locals first.
		cobMethod.setSelectedItem(mopacTemplate.getMethod());
		// Set before the job combo is changed, so a stored job string that matches neither list
		// entry still leaves geo taken from the template.
		geo = !templateTransitionState;

		// A stored job string takes priority; otherwise the entry is chosen from the
		// transition-state flag.
		if ((templateJob != null) && !templateJob.isEmpty()) {
			cobJobType.setSelectedItem(templateJob);
		} else if (geo) {
			cobJobType.setSelectedItem(resBTmoleX.getString("DEF_MOPAC_GEOMETRY_OPTIMIZATION"));
		} else {
			cobJobType.setSelectedItem(resBTmoleX.getString("DEF_MOPAC_TRANSITION_STATE_SEARCH"));
		}

		// The template's value overrides the cosmo that setMethod derived from the method entry.
		cosmo = templateCosmo;
		uhf = templateUhf;
		cbUhf.setSelected(uhf);
		// A stored charge of 1.0 is shown as "1". For a NaN charge the field is cleared and the
		// NaN is saved explicitly, because the listener ignores empty text.
		if (!Float.isNaN(templateCharge)) {
			tfCharge.setText(String.valueOf(Math.round(templateCharge)));
		} else {
			tfCharge.setText("");
			setCharge();
			saveSettingsInTemplate(mopacTemplate);
		}
	}

	/**
	 * Gets the method.
	 * 
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Checks if is transition.
	 * 
	 * @return true, if is transition
	 */
	public boolean isTransition() {
		return !geo;
	}

	/**
	 * Checks if is geo.
	 * 
	 * @return true, if is geo
	 */
	public boolean isGeo() {
		return geo;
	}

	/**
	 * Checks if is uhf.
	 * 
	 * @return true, if is uhf
	 */
	public boolean isUhf() {
		return uhf;
	}

	/**
	 * Gets the charge.
	 * 
	 * @return the charge
	 */
	public float getCharge() {
		return charge;
	}

	/**
	 * Checks if is cosmo.
	 * 
	 * @return true, if is cosmo
	 */
	public boolean isCosmo() {
		return cosmo;
	}

	/**
	 * Sets the charge.
	 */
	private void setCharge() {
		// An empty or rejected text gives NaN, while valid text such as "2" becomes 2.0f. On a
		// NumberFormatException charge keeps its previous value and a message dialog is shown.
		try {
			if ((tfCharge.getText().length() > 0)
					&& JHelper
							.checkIntValueWithParam(tfCharge.getText(), resBCbasics.getString("LAB_CHARGE"), "", tfCharge)) {
				charge = Float.parseFloat(tfCharge.getText());
			} else {
				charge = Float.NaN;
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_CHARGE"));
		}
	}

	/**
	 * Sets the method.
	 * 
	 * @param selMethod
	 *            the selected method
	 */
	private void setMethod(String selMethod) {
		method = selMethod;
		// Only the AM1-COSMO entry turns cosmo on; every other method turns it off.
		if (resBTmoleX.getString("BTN_AM1_COSMO").equals(method)) {
			cosmo = true;
		} else {
			cosmo = false;
		}
	}

	/**
	 * Sets the mopac template.
	 * 
	 * @param mopacTemplate
	 *            the new mopac template
	 */
	public void setMopacTemplate(MopacTemplate mopacTemplate) {
		this.mopacTemplate = mopacTemplate;
	}

	/**
	 * Shows the restrictions of MOPAC.
	 */
	private void showRestrictions() {
		try {
			String mopacPathAndBinary = TmoleXRessources.getMopacPath();
			// On systems whose file separator is not "/", ".exe" is appended unless it is already
			// there.
			if (!System.getProperty("file.separator").equals("/") && (!mopacPathAndBinary.endsWith(".exe")))
				mopacPathAndBinary = mopacPathAndBinary + ".exe";
			File mopacBinaryfile = new File(mopacPathAndBinary);
			File mopacDir = null;
			// If the binary does not exist, mopacDir stays null, and the File constructor then
			// resolves "restrictions.txt" against the working directory.
			if (mopacBinaryfile.exists())
				mopacDir = mopacBinaryfile.getParentFile();

			BufferedReader br = new BufferedReader(new FileReader(new File(mopacDir, "restrictions.txt")));
			// Each line is appended with the platform line separator, so the dialog shows the
			// file's lines unchanged.
			String line, lb = System.getProperty("line.separator");
			StringBuffer buf = new StringBuffer();
			try {
				while ((line = br.readLine()) != null)
					buf.append(line + lb);
			} catch (IOException ioe) {
				// Rethrown so the outer catch shows the error dialog after the finally block has
				// closed the reader.
				throw ioe;
			} finally {
				if (br != null)
					br.close();
			}
			// show the content of the file in a dialog
			JOptionPane.showMessageDialog(this, buf.toString(), resBTmoleX.getString("DT_MOPAC7_RESTRICTIONS"),
					JOptionPane.WARNING_MESSAGE);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(
					this,
					resBTmoleX.getString("MESS_CANNOT_FIND_READ") + TmoleXRessources.getMopacPath() + File.separator
							+ "restrictions.txt");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.zenrinia.tmolex.menus.jobAttributes.JobMenuInterface#actionJobTypeSelection()
	 */
	@Override
	public void actionJobTypeSelection() {

		// With no settings interface attached, changes are only stored and nobody is notified.
		if (templateSettingsInterface != null) {
			templateSettingsInterface.actTemplateChanged();
		}

	}
}
