package de.zenrinia.tmolex.menus.jobAttributes;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.gui.CGridbagConstraints;
import de.zenrinia.tmolex.ORGui.CMenu;
import de.zenrinia.tmolex.ORGui.CMenuItem;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.jobAttributes.jobTemplates.JobTemplatesPanel;
import de.zenrinia.tmolex.panels.properties.PlotOrbitalsPropertiesPanel;
import de.zenrinia.tmolex.projects.FunctionalList;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ScanJob;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.util.TreeMap;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * This is the class to set up the component to select TK-jobs.
 */

public class StartJobPanel extends TmolexPanel implements ActionListener {

 	 /**
 	  * Default text for the optical-rotation frequency when the area is empty.
 	  */
 	 public static String NATRIUM_D_LINE	= "589";
	 /**
	  * Space-separated frequency pair used as the default for dynamic hyperpolarizability.
	  */
	 public static String FREQUENCIES		= "1064 946";



	private CbPanel 		pJobType;
	private JMenuBar 		mBar;
	private LabelJobType	lblChosenJobType;
	private CGridbagConstraints  gbc;
	CbPanel pNmr;
	private CbTextField tfADiskSpace;
	private CbTextField tfNrOfIntegrals;

	CbPanel  pFrequency;
	private CbRadioButton rbAllFrequencies;
	private CbRadioButton rbLowestEigenvalues;
	private CbCheckBox cbNumerically;
	private CbCheckBox cbGradientCheck;
	private CbCheckBox cbUseEconomicNotCentral;
	private CbCheckBox cbRecognizeFrozenCartesian;
	private CbTextField tfDiffIncrement;
	private CbPanel pSpectrum;
	private IrrepPanel pIrrep;
	private CbPanel pPolarizability;
	private CbLabel lblRaman;
	private CbLabel lblOpticalR;
	private CbRadioButton rbStatic;
	private CbRadioButton rbDynamic;
	private CbTextArea taFrequencies;
	private JScrollPane spFrequencies;
	private CbPanel pTransition;
	private CbPanel pWoelfling;
	private TxButton btnAdd2Geometry;
	private CbPanel pFukui;
	private CbPanel pPotEnergyScan;
	private CbRadioButton rbUnrelaxedScan;
	private CbRadioButton rbRelaxedScan;
	private CbPanel pDensityOfStates;
	private JobTemplatesPanel pTemplates;
	private CbPanel pOptions;
	private CbCheckBox cbInternal;
	private CbCheckBox cbWeightDerivatives;
	private CbCheckBox cbOptimizeCellParameters;
	private CbTextField tfDisk;
	private CbTextField tfNoOfCpu;


	private Job job;
	private GridBagLayout gridbagJobType;
	private final TreeMap<String, CMenuItem > menuitems;
	// to store the last displayed error message
	private int last_err_message = 0;
	private PlotOrbitalsPropertiesPanel pPlotOrbitals = new PlotOrbitalsPropertiesPanel();

	 /**
	  * A GridBagLayout replaces JMenuBar's default row layout. Together with gridwidth REMAINDER,
	  * each menu then sits on its own line.
	  */
	 class VerticalMenuBar extends JMenuBar {
		private final LayoutManager	grid;

		public VerticalMenuBar() {
			grid = new GridBagLayout();
			setLayout(grid);
		}
	}

	// shows the property panels that belong to the selected job type
	private void setVisibleByJobTypeItemValue() {
		String selectedMenuItem = getSelectedMenuItem();
		// All panels are hidden first, so that only the panels turned on below for the current
		// item are visible.
		closeAllPanels();
		JobType jobtype = projectList.getActJob().getJobType();
		// Raman is refused for b97-d and for functionals whose names start with "tp" or "m0". The
		// name prefixes are case-sensitive, but b97-d is matched ignoring case. The selection is
		// then rewritten to ground state, so the ground-state branch below runs in this same call.
		if (TmoleX.getResBString("MI_JOB_ITEM_RAMAN").equals(selectedMenuItem) && jobtype.getFunctional() != null
				&& (jobtype.getFunctional().equalsIgnoreCase("b97-d") || jobtype.getFunctional().startsWith("tp")
				|| jobtype.getFunctional().startsWith("m0"))) {
			// last_err_message remembers the last refusal shown, so picking the same refused item
			// again does not repeat the dialog. A different refusal shows its own dialog and
			// replaces the code.
			if (last_err_message != 10) {
				JOptionPane.showMessageDialog(this,
						resBTmoleX.getString("MESS_FREQUENCY_ANALYSIS_DONOT_RUN_WITH_CHOOSEN_FUNCTIONAL"));
			}
			last_err_message = 10;
			lblChosenJobType.setJobTypeItemValue(JobTypeItemValue.getItem(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")));
			selectedMenuItem = TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE");
		}
		if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(selectedMenuItem)) {
			checkGeoOptions(true);
			pIrrep.setNoOfExcitedStateToFollow(resBCbasics.getString("DEF_VALUE_1"));
			pIrrep.setNoOfExcitation(resBCbasics.getString("DEF_VALUE_1"));
			pIrrep.setVisibleByJobTypeItemValue(selectedMenuItem);
			pSpectrum.setVisible(true);
			pOptions.setVisible(true);
		} else if (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE").equals(selectedMenuItem)) {
			checkGeoOptions(true);
			pOptions.setVisible(true);
		} else if (!TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(selectedMenuItem)
				&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(selectedMenuItem)) {
			if (TmoleX.getResBString("MI_JOB_ITEM_IR").equals(selectedMenuItem)) {
				tfDisk.setText(resBTmoleX.getString("DEF_VALUE_0"));
				pFrequency.setVisible(true);
				rbAllFrequencies.setEnabled(true);
				rbLowestEigenvalues.setEnabled(true);
				// Numeric frequencies are forced for levels 3, 4, 12 and 13, and when both cosmo
				// and cosmo_isorad are active. They are also forced for a functional that
				// FunctionalList knows without the FREQ feature. A null or unknown functional
				// allows the analytic choice.
				if (job.getJobType().getLevel() != 4 && job.getJobType().getLevel() != 12
						&& job.getJobType().getLevel() != 3 && job.getJobType().getLevel() != 13
						&& (!job.getControlData().getControlField("cosmo").isActive()
						|| !controldata.getControlField("cosmo_isorad").isActive()) && (job.getJobType().getFunctional()
						== null || FunctionalList.getInstance().get(job.getJobType().getFunctional()) == null
						|| FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("FREQ"))) {
					cbNumerically.setEnabled(true);
					if (cbNumerically.isSelected()) {
						// doClick is used instead of setSelected so the check box's listeners run
						// and dependent fields follow the new state.
						cbNumerically.doClick();
					}
				} else {
					if (!cbNumerically.isSelected()) {
						cbNumerically.doClick();
					}
					cbNumerically.setEnabled(false);
				}
				// Selecting IR resets these options every time, so earlier edits to them are
				// discarded.
				cbGradientCheck.setSelected(false);
				cbUseEconomicNotCentral.setSelected(false);
				cbRecognizeFrozenCartesian.setSelected(false);
				tfDiffIncrement.setText(resBTmoleX.getString("DEF_VALUE_0.2"));
			} else if (!TmoleX.getResBString("MI_JOB_ITEM_UV_VIS").equals(selectedMenuItem)
					&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE").equals(selectedMenuItem)
					&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(selectedMenuItem)) {
				if (TmoleX.getResBString("MI_JOB_ITEM_NMR").equals(selectedMenuItem)) {
					if (controldata.getControlField("uhf").isActive()) {
						if (last_err_message != 7) {
							JOptionPane.showMessageDialog(this,
									resBTmoleX.getString("MESS_NUCLEAR_MAGNETIC_SHIELDING_DONOT_RUN_WITH_UHF"));
						}
						last_err_message = 7;
						lblChosenJobType.setJobTypeItemValue(JobTypeItemValue.getItem(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")));
						// Returning here leaves every panel closed by closeAllPanels; only the
						// label is reset to ground state.
						return;
					}
					if (jobtype.getFunctional() != null
							&& ControlFieldDFT.getFunctionalList().get(jobtype.getFunctional()) != null
							&& !ControlFieldDFT.getFunctionalList().get(jobtype.getFunctional())
							.isFeaturePossible("NMR")) {
						if (last_err_message != 8) {
							JOptionPane.showMessageDialog(this,
									resBTmoleX.getString("MESS_NUCLEAR_MAGNETIC_SHIELDING_DONOT_RUN_WITH_CHOOSEN_FUNCTIONAL"));
						}
						last_err_message = 8;
						lblChosenJobType.setJobTypeItemValue(JobTypeItemValue.getItem(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")));
						return;
					}
					tfDisk.setText(resBCbasics.getString("DEF_VALUE_1"));
					// The disk-space and integral fields are editable only at level 3.
					if (jobtype.getLevel() == 2) {
						tfADiskSpace.setEnabled(false);
						tfNrOfIntegrals.setEnabled(false);
					} else if (jobtype.getLevel() == 3) {
						tfADiskSpace.setEnabled(true);
						tfNrOfIntegrals.setEnabled(true);
					} else {
						tfADiskSpace.setEnabled(false);
						tfNrOfIntegrals.setEnabled(false);
					}
					pNmr.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_RAMAN").equals(selectedMenuItem)) {
					lblRaman.setVisible(true);
					lblOpticalR.setVisible(false);
					taFrequencies.setToolTipText(resBTmoleX.getString("DEF_VALUE_300"));
					pPolarizability.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_OPTICAL").equals(selectedMenuItem)) {
					lblRaman.setVisible(false);
					lblOpticalR.setVisible(true);
					taFrequencies.setToolTipText(resBTmoleX.getString("TT_HTML_300_400"));
					// The radio button is clicked before the other one is disabled, so listeners
					// see the switch before the choice is locked.
					rbDynamic.doClick();
					rbStatic.setEnabled(false);
					((TitledBorder) spFrequencies.getBorder()).setTitle(resBTmoleX.getString("PT_AT_FREQUENCY"));
					pPolarizability.setBorderWithTitle(resBTmoleX.getString("PT_POLARIZABILITY"));
					pPolarizability.setVisible(true);
					// The default frequency is filled in only when the area is empty, which keeps
					// values the user already typed.
					if (taFrequencies.getText().isEmpty()) {
						taFrequencies.setText(NATRIUM_D_LINE);
					}
				} else if (TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR").equals(selectedMenuItem)) {
					lblRaman.setVisible(false);
					rbStatic.doClick();
					rbDynamic.setEnabled(false);
					lblOpticalR.setVisible(false);
					((TitledBorder) spFrequencies.getBorder()).setTitle(resBTmoleX.getString("PT_AT_FREQUENCY"));
					pPolarizability.setBorderWithTitle(resBTmoleX.getString("PT_POLARIZABILITY"));
					pPolarizability.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY").equals(selectedMenuItem)) {
					lblRaman.setVisible(false);
					rbStatic.doClick();
					rbDynamic.setEnabled(false);
					lblOpticalR.setVisible(false);
					((TitledBorder) spFrequencies.getBorder()).setTitle(resBTmoleX.getString("PT_AT_FREQUENCY_PAIR"));
					pPolarizability.setBorderWithTitle(resBTmoleX.getString("PT_FIRST_HYPERPOLARIZABILITY"));
					pPolarizability.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY").equals(selectedMenuItem)) {
					lblRaman.setVisible(false);
					lblOpticalR.setVisible(true);
					taFrequencies.setToolTipText(resBTmoleX.getString("TT_HTML_1096_946"));
					rbDynamic.doClick();
					rbStatic.setEnabled(false);
					((TitledBorder) spFrequencies.getBorder()).setTitle(resBTmoleX.getString("PT_AT_FREQUENCY_PAIR"));
					pPolarizability.setBorderWithTitle(resBTmoleX.getString("PT_FIRST_HYPERPOLARIZABILITY"));
					pPolarizability.setVisible(true);
					if (taFrequencies.getText().isEmpty()) {
						taFrequencies.setText(FREQUENCIES);
					}
				} else if (TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT").equals(selectedMenuItem)) {
					pTransition.setVisible(true);
					pOptions.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS").equals(selectedMenuItem)) {
					pPlotOrbitals.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES").equals(selectedMenuItem)) {
					setDOSValues();
					pDensityOfStates.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_FUKUI").equals(selectedMenuItem)) {
					setFukuiValues();
					pFukui.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS").equals(selectedMenuItem)) {
					if (controldata.getSecondMolecule() == null) {
						btnAdd2Geometry.setEndColor(TmoleXColor.orange);
					} else {
						btnAdd2Geometry.setEndColor(Color.white);
					}
					pWoelfling.setVisible(true);
				} else if (!TmoleX.getResBString("MI_JOB_ITEM_VCD").equals(selectedMenuItem)
						&& (TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH").equals(selectedMenuItem)
						|| TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE").equals(selectedMenuItem)
						|| TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE").equals(selectedMenuItem))) {
					pTemplates.setVisible(true);
				}
			} else {
				if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(selectedMenuItem)) {
					pIrrep.setNoOfExcitedStateToFollow(resBCbasics.getString("DEF_VALUE_1"));
					pIrrep.setNoOfExcitation(resBCbasics.getString("DEF_VALUE_1"));
					pIrrep.setNoGradientExStateDensity(resBCbasics.getString("DEF_VALUE_1"));
				} else if (projectList.getActJob().getControlData().getMolecule().getAtoms().size() < 5) {
					pIrrep.setNoOfExcitedStateToFollow(resBCbasics.getString("DEF_VALUE_1"));
					pIrrep.setNoOfExcitation(resBCbasics.getString("DEF_VALUE_1"));
				} else {
					pIrrep.setNoOfExcitedStateToFollow(resBTmoleX.getString("DEF_VALUE_5"));
					pIrrep.setNoOfExcitation(resBTmoleX.getString("DEF_VALUE_5"));
				}
				// The unit is reset to nm only when there is no active, non-empty spectrum
				// keyword, so an existing spectrum setting keeps its unit.
				if (!controldata.getControlField("spectrum").isActive()
						|| controldata.getControlField("spectrum").getContent().length() <= 0) {
					pIrrep.getUnit().setSelectedItem(CbConfiguration.getResBString("UNIT_NM"));
				}
				// For UV-Vis with ricc2 active, the state and geoopt entries are taken out of
				// ricc2 in the control data.
				if (TmoleX.getResBString("MI_JOB_ITEM_UV_VIS").equals(selectedMenuItem)
						&& controldata.getControlField("ricc2").isActive()) {
					controldata.getControlKeywords().removeStateFromRicc2();
					controldata.getControlKeywords().removeGeooptFromRicc2();
				}
				pIrrep.setVisibleByJobTypeItemValue(selectedMenuItem);
				pSpectrum.setVisible(true);
			}
		} else {
			if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(selectedMenuItem)) {
				rbRelaxedScan.setEnabled(true);
				rbRelaxedScan.doClick();
				rbUnrelaxedScan.setEnabled(true);
			} else if (job.getJobType().getLevel() != 8 && job.getJobType().getLevel() != 9) {
				rbUnrelaxedScan.setEnabled(true);
				rbRelaxedScan.setEnabled(true);
				rbRelaxedScan.doClick();
			} else {
				rbUnrelaxedScan.setEnabled(true);
				rbUnrelaxedScan.doClick();
				rbRelaxedScan.setEnabled(false);
			}
			// An unrelaxed scan hides the optimization options.
			if (rbUnrelaxedScan.isSelected()) {
				pOptions.setVisible(false);
			} else {
				pOptions.setVisible(true);
				if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(selectedMenuItem)) {
					pIrrep.setNoOfExcitedStateToFollow(resBCbasics.getString("DEF_VALUE_1"));
					checkGeoOptions(true);
					pIrrep.setVisibleByJobTypeItemValue(selectedMenuItem);
					pSpectrum.setVisible(true);
					pOptions.setVisible(true);
				}
			}
			// Scans always use internal coordinates and never optimize cell parameters, and the
			// user cannot change that here.
			cbInternal.setSelected(true);
			cbInternal.setEnabled(false);
			cbOptimizeCellParameters.setVisible(false);
			cbOptimizeCellParameters.setSelected(false);
			cbWeightDerivatives.setSelected(false);
			pPotEnergyScan.setVisible(true);
		}
	}

	/**
	 * The CPU count is editable when MPI binaries were detected. It is also editable for a
	 * MultipleTemplateJob or a direct ScanJob when more than one processor is available. Both
	 * branches reset the text to DEF_VALUE_1.
	 */
	private void enableTfNoOfCpuToEdit() {
		if (!Job.mpiBinariesDetected
				&& (!(job instanceof MultipleTemplateJob) || ProcessHandler.getAvailableProcessors() <= 1)
				&& (!(job instanceof ScanJob) || !((ScanJob) job).isDirectly()
				|| ProcessHandler.getAvailableProcessors() <= 1)) {
			tfNoOfCpu.setText(resBCbasics.getString("DEF_VALUE_1"));
			tfNoOfCpu.setEnabled(false);
		} else {
			tfNoOfCpu.setEnabled(true);
			tfNoOfCpu.setText(resBCbasics.getString("DEF_VALUE_1"));
		}
	}

	/**
	 * This has side effects: for a molecule with a scan it selects the ground-state PES item and
	 * the scan mode. It relies on menuitems having been filled by createMenuJobType.
	 */
	private boolean isScan() {
		boolean isScan = job.getControlData().getMolecule().hasScan();
		if (isScan) {
			// The menu item's listeners run first; the radio buttons are set afterwards, so their
			// state here wins over whatever the menu handler chose.
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")).doClick();
			if (job.getJobType().getLevel() != 8 && job.getJobType().getLevel() != 9) {
				rbRelaxedScan.doClick();
				rbRelaxedScan.setEnabled(true);
			} else {
				rbUnrelaxedScan.doClick();
				rbRelaxedScan.setEnabled(false);
			}
		}
		return isScan;
	}

	private void createMenuJobType() {
		gridbagJobType = new GridBagLayout();
		pJobType = new CbPanel(gridbagJobType, resBTmoleX.getString("PT_JOB_TYPE"));
		gbc.gridwidth = 1;
		mBar = new VerticalMenuBar();
		CMenu menuJobType = new CMenu();
		gbc.weightx = 0.5;
		gbc.weighty = 0.0;
		// In GridBagConstraints terms: fill 2 is HORIZONTAL, anchor 18 is NORTHWEST, and gridwidth
		// 0 is REMAINDER.
		gbc.fill = 2;
		gbc.anchor = 18;
		gbc.gridwidth = 0;
		// HEADER and ALL are parallel: ALL[i] holds the items under HEADER[i], so ALL needs at
		// least HEADER.length rows.
		for (int i = 0; i < JobTypeItemValue.HEADER.length; i++) {
			menuJobType = new CMenu(JobTypeItemValue.HEADER[i]);
			menuJobType.setName(JobTypeItemValue.HEADER[i]);
			mBar.add(menuJobType, gbc);
			for (int j = 0; j < JobTypeItemValue.ALL[i].length; j++) {
				CMenuItem mItemJobType = new CMenuItem(JobTypeItemValue.ALL[i][j],
						new JobTypeItemValue(JobTypeItemValue.HEADER[i], JobTypeItemValue.ALL[i][j]));
				mItemJobType.addActionListener(this);
				menuJobType.add(mItemJobType);
				// Items are keyed by label only; a label repeated under another header replaces
				// the earlier entry.
				menuitems.put(JobTypeItemValue.ALL[i][j], mItemJobType);
			}
		}
		gbc.weightx = 0.0;
		gbc.fill = 0;
		gbc.gridwidth = 1;
		// The menu bar takes one cell, and the label fills the rest of the row beside it.
		pJobType.add(mBar, gbc);
		gbc.gridwidth = 0;
		gbc.weightx = 0.5;
		gbc.fill = 2;
		lblChosenJobType = new LabelJobType("");
		pJobType.add(lblChosenJobType, gbc);
	}

}
