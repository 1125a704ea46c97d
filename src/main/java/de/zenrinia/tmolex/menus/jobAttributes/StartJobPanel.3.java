package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORGui.CMenuItem;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.jobAttributes.jobTemplates.JobTemplatesPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;
import de.zenrinia.tmolex.projects.TemplateList;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartJobPanel extends TmolexPanel implements ActionListener {
	private LabelJobType lblChosenJobType;
	private CbTextField tfADiskSpace, tfNrOfIntegrals, tfNrOfFrequencies,
			tfDiffIncrement, tfHessian, tfRedoHessianEachStep,
			tfChargeFukui1, tfMultiplicityFukui1, tfChargeFukui2,
			tfMultiplicityFukui2, tfWidth, tfEmin, tfEmax, tfPoints;
	private CbRadioButton rbAllFrequencies, rbLowestEigenvalues,
			rbStatic, rbDynamic, rbNudgeElasticBand,
			rbGrowingStringMethod, rbUnrelaxedScan, rbRelaxedScan,
			rbCurrentStructure, rbPreviousStructure;
	private CbCheckBox cbGenerateHessianForTrans, cbNumerically,
			cbGradientCheck, cbUseEconomicNotCentral, cbRecognizeFrozenCartesian;
	private CbTextArea taFrequencies;
	private JobTemplatesPanel pTemplates;
	private CbComboBox comboUnitsFreq;
	private TxButton btnAdd2Geometry;
	private CbButton btnCheckStartGeometries;
	private CbTextField tfNinter, tfMaxNumberOfIterations, tfGradient, tfDisk;
	private Job job;
	private final TreeMap<String, CMenuItem> menuitems;
	/**
	 * Accepts an optional minus, digits, an optional fraction and an optional exponent. For
	 * example "1000", "2.5" and "1.5E-3" all match whole. At least one leading digit is needed.
	 */
	private final static Pattern pNumber =
			Pattern.compile("-?\\d+\\.?\\d*E?\\+?-?\\d*");

	private void setMultipleTemplateJobValues() {
		// Each resource label looked up in menuitems must be a key there, because get returns null
		// for a missing key and the chained call then throws.
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH")
		).getJobTypeItemValue());
		// An empty info string is passed to the panel as null rather than "".
		if (((MultipleTemplateJob) job).getMopacJobInfos().length() > 0) {
			pTemplates.setAddInfos(((MultipleTemplateJob) job).getMopacJobInfos());
		} else {
			pTemplates.setAddInfos(null);
		}
		if ((((MultipleTemplateJob) job).getTemplateList() != null) &&
				(((MultipleTemplateJob) job).getTemplateList().size() > 0)) {
			pTemplates.setTemplateList(((MultipleTemplateJob) job).getTemplateList(),
					((MultipleTemplateJob) job).getTemplateFileName());
		} else if (((MultipleTemplateJob) job).getTemplateFile() != null) {
			// If the file cannot be read, the failure is only logged and the list built so far,
			// possibly empty, still goes to the panel.
			TemplateList templateList = new TemplateList();
			try {
				new TemplateReader().readTemplate(templateList,
						new File(((MultipleTemplateJob) job).getTemplateFile()));
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
			pTemplates.setTemplateList(templateList,
					((MultipleTemplateJob) job).getTemplateFileName());
		} else {
			pTemplates.setTemplateList(null, null);
		}
		// Visibility is decided from the job's mopac infos and its stored template list.
		if ((((MultipleTemplateJob) job).getMopacJobInfos().length() > 0) ||
				(((MultipleTemplateJob) job).getTemplateList().size() > 0)) {
			pTemplates.setVisible(true);
		} else {
			pTemplates.setVisible(false);
		}
		pTemplates.draw();
	}

	private void setTemplateJobValues() {
		// More than one template counts as a multiple-template job; one or none shows the
		// single-template label.
		if (((TemplateJob) job).getTemplateList().size() > 1) {
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE")
			).getJobTypeItemValue());
		} else {
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE")
			).getJobTypeItemValue());
		}
		if (((TemplateJob) job).getMopacJobInfos().length() > 0) {
			pTemplates.setAddInfos(((TemplateJob) job).getMopacJobInfos());
		} else {
			pTemplates.setAddInfos(null);
		}
		if ((((TemplateJob) job).getTemplateList() != null) &&
				(((TemplateJob) job).getTemplateList().size() > 0)) {
			pTemplates.setTemplateList(((TemplateJob) job).getTemplateList(),
					((TemplateJob) job).getTemplateFileName());
		} else if (((TemplateJob) job).getTemplateFile() != null) {
			TemplateList templateList = new TemplateList();
			try {
				new TemplateReader().readTemplate(templateList,
						new File(((TemplateJob) job).getTemplateFile()));
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
			pTemplates.setTemplateList(templateList,
					((TemplateJob) job).getTemplateFileName());
		} else {
			pTemplates.setTemplateList(null, null);
		}

		if ((((TemplateJob) job).getMopacJobInfos().length() > 0) ||
				(((TemplateJob) job).getTemplateList().size() > 0)) {
			pTemplates.setVisible(true);
		} else {
			pTemplates.setVisible(false);
		}
		pTemplates.draw();
	}

	private void setNmrJobValues() {
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_NMR")
		).getJobTypeItemValue());
		// A disc space of 0 means unset, so the resource default is shown instead.
		if (job.getDiscSpace() != 0) {
			tfADiskSpace.setText(String.valueOf(job.getDiscSpace()));
		} else {
			tfADiskSpace.setText(resBTmoleX.getString("DEF_VALUE_1000"));
		}
		if (job.getTraloop() != 0) {
			tfNrOfIntegrals.setText(String.valueOf(job.getTraloop()));
		} else {
			tfNrOfIntegrals.setText(resBCbasics.getString("DEF_VALUE_1"));
		}


		// Disk size
		if (controldata.getControlField("scfintunit").isActive() &&
				(controldata.getControlField("scfintunit").getContent().indexOf("size=") != -1)) {
			Matcher mNumber = pNumber.matcher(this.controldata.getControlField(
							"scfintunit").getContent()
			);
			// find(int) resets the matcher and starts at "size=", so the first number after that
			// key is taken. For "unit=30 size=1000" this gives "1000", not "30".
			if (mNumber.find(controldata.getControlField(
							"scfintunit").getContent().indexOf("size="))) {
				tfDisk.setText(controldata.getControlField(
						"scfintunit").getContent().substring(mNumber.start(),
						mNumber.end()));
			}
		}

	}

	private void setFreqJobValues() {
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_IR")
		).getJobTypeItemValue());
		if (controldata.getControlField("les all").isActive()) {
			// doClick fires the button's listeners, so it is only called when the selection
			// actually has to change.
			if (!rbLowestEigenvalues.isSelected()) {
				rbLowestEigenvalues.doClick();
			}
			tfNrOfFrequencies.setText(controldata.getControlField("les all").getContent());
			// The Hessian checkbox is only updated in this branch; otherwise it keeps whatever
			// state it had.
			cbGenerateHessianForTrans.setSelected(controldata.getControlField("h0hessian").isActive());
		} else {
			if (!rbAllFrequencies.isSelected()) {
				rbAllFrequencies.doClick();
			}
			tfNrOfFrequencies.setText(resBCbasics.getString("DEF_VALUE_1"));
		}
		// The numerical-differentiation controls are filled only for method code 24. For any other
		// code they keep their previous values.
		if (job.getJobType().getMethod() == 24) {
			if (!cbNumerically.isSelected()) {
				cbNumerically.doClick();
			}
			cbGradientCheck.setSelected(job.getJobType().ispN_gradientCheck());
			cbUseEconomicNotCentral.setSelected(job.getJobType().ispN_setEconomic());
			cbRecognizeFrozenCartesian.setSelected(job.getJobType().ispN_RegognizeFrozen());
			tfDiffIncrement.setText(String.valueOf(job.getJobType().getpN_diffIncrement()));
		}
	}

	private void setScanJobValues() {
		// Codes 7 and 61 have their own labels; every other code falls back to the ground-state
		// PES label.
		switch (job.getJobType().getMethod()) {
			case 7:
				lblChosenJobType.setJobTypeItemValue(menuitems.get(
						TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES")
				).getJobTypeItemValue());
				break;
			case 61:
				lblChosenJobType.setJobTypeItemValue(menuitems.get(
						TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE")
				).getJobTypeItemValue());
				break;
			default:
				lblChosenJobType.setJobTypeItemValue(menuitems.get(
						TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")
				).getJobTypeItemValue());
				break;
		}
		if (((ScanJob) job).isUnrelaxed()) {
			if (!rbUnrelaxedScan.isSelected()) {
				rbUnrelaxedScan.doClick();
			}
		} else {
			if (!rbRelaxedScan.isSelected()) {
				rbRelaxedScan.doClick();
			}
		}
		if (((ScanJob) job).isDirectly()) {
			if (!rbCurrentStructure.isSelected()) {
				rbCurrentStructure.doClick();
			}
		} else {
			if (!rbPreviousStructure.isSelected()) {
				rbPreviousStructure.doClick();
			}
		}
	}

	private void setExStateJobValues() {
		// The order of checks matters. Geometry jobs win first, then jobs without "polly" and
		// without dynpol, then Raman, then static and dynamic polarizability. Raman is only
		// reached when "polly" is present or dynpol is active.
		if (job.getJobType().isGeo()) {
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")
			).getJobTypeItemValue());
		} else if (!(this.controldata.getControlField("scfinstab").getContent().indexOf("polly") != -1) &&
				!(this.controldata.getControlField("scfinstab dynpol").isActive())) {
			if (this.controldata.getControlField("scfinstab hyperpol").isActive()) {
				// The content is read as a unit followed by a whitespace-separated frequency list.
				// For example "ev 1.0 2.0" gives unit "ev" and frequencies "1.0 2.0". Content
				// without whitespace is labelled static.
				Pattern p = Pattern.compile("\\s");
				String temp = this.controldata.getControlField("scfinstab hyperpol").getContent();
				Matcher m = p.matcher(temp);
				if (m.find()) {
					lblChosenJobType.setJobTypeItemValue(menuitems.get(
							TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY")
					).getJobTypeItemValue());
					rbDynamic.doClick();
					comboUnitsFreq.setSelectedItem(temp.substring(0, m.start()));
					taFrequencies.setText(temp.substring(m.end(), temp.length()));
				} else {
					lblChosenJobType.setJobTypeItemValue(menuitems.get(
							TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY")
					).getJobTypeItemValue());
				}
			} else {
				switch (job.getJobType().getMethod()) {
					case 60:
						lblChosenJobType.setJobTypeItemValue(menuitems.get(
								TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")
						).getJobTypeItemValue());
						break;
					case 61:
						lblChosenJobType.setJobTypeItemValue(menuitems.get(
								TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE")
						).getJobTypeItemValue());
						break;
					default:  // all other cases
						lblChosenJobType.setJobTypeItemValue(menuitems.get(
								TmoleX.getResBString("MI_JOB_ITEM_UV_VIS")
						).getJobTypeItemValue());
				}
			}
		} else if (job.getJobType().isRaman()) {
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_RAMAN")
			).getJobTypeItemValue());
		} else if (this.controldata.getControlField("scfinstab").getContent().indexOf("polly") != -1) {
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR")
			).getJobTypeItemValue());
			rbStatic.doClick();
			taFrequencies.setText("");
		} else {
			if (this.controldata.getControlField("scfinstab dynpol").isActive()) {
				lblChosenJobType.setJobTypeItemValue(menuitems.get(
						TmoleX.getResBString("MI_JOB_ITEM_OPTICAL")
				).getJobTypeItemValue());
				rbDynamic.doClick();
				Pattern p = Pattern.compile("\\s");
				String temp = this.controldata.getControlField("scfinstab dynpol").getContent();
				Matcher m = p.matcher(temp);
				// Without whitespace in the dynpol content, the unit and frequencies are left as
				// they were.
				if (m.find()) {
					comboUnitsFreq.setSelectedItem(temp.substring(0, m.start()));
					taFrequencies.setText(temp.substring(m.end(), temp.length()));
				}
			}
		}
		// The gradient field is only ever made visible here, never hidden.
		if (this.controldata.getControlField("soes").isActive()) {
			tfGradient.setVisible(true);
		}
	}

	private void setTransJobValues() {
		// When statpt is inactive both Hessian fields are left untouched. Blank sub-options fall
		// back to "1" and "0".
		if (this.controldata.getControlField("statpt").isActive()) {
			if (this.controldata.getControlField("statpt").getSubOption(
					"itrvec").getContent().trim().length() > 0) {
				tfHessian.setText(this.controldata.getControlField("statpt").getSubOption(
						"itrvec").getContent());
			} else {
				tfHessian.setText("1");
			}
			if (this.controldata.getControlField("statpt").getSubOption(
					"hssfreq").getContent().trim().length() > 0) {
				tfRedoHessianEachStep.setText(this.controldata.getControlField("statpt").getSubOption(
						"hssfreq").getContent());
			} else {
				tfRedoHessianEachStep.setText("0");
			}
		}
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT")
		).getJobTypeItemValue());
	}

	private void setWoelflingJobValues() {
		if (this.controldata.getControlField("woelfling").isActive()) {
			// maxit and ninter overwrite the fields only when they are non-blank; otherwise the
			// previous text stays.
			if (this.controldata.getControlField("woelfling").getSubOption(
					"maxit").getContent().trim().length() > 0) {
				tfMaxNumberOfIterations.setText(this.controldata.getControlField("woelfling").getSubOption(
						"maxit").getContent());
			}
			if (this.controldata.getControlField("woelfling").getSubOption(
					"ninter").getContent().trim().length() > 0) {
				tfNinter.setText(this.controldata.getControlField("woelfling").getSubOption(
						"ninter").getContent());
			}
			// A method containing "qg" selects the growing string method and any other non-blank
			// method selects NEB. A blank method leaves the selection as it was.
			if (this.controldata.getControlField("woelfling").getSubOption(
					"method").getContent().trim().length() > 0) {
				if (this.controldata.getControlField("woelfling").getSubOption(
						"method").getContent().indexOf("qg") != -1) {
					rbGrowingStringMethod.setSelected(true);
				} else {
					rbNudgeElasticBand.setSelected(true);
				}
			}
			// Orange marks that the second geometry has not been added yet.
			if (this.controldata.getSecondMolecule() == null) {
				btnAdd2Geometry.setEndColor(TmoleXColor.orange);
			} else {
				btnAdd2Geometry.setEndColor(Color.white);
			}
			// Checking start geometries requires a job that has not started (start time 0), a
			// second molecule and detected binaries.
			if ((job.getStartTime() == 0) && (this.controldata.getSecondMolecule()
					!= null) && Job.binariesDetected) {
				btnCheckStartGeometries.setEnabled(true);
			} else {
				btnCheckStartGeometries.setEnabled(false);
			}
		}
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS")
		).getJobTypeItemValue());
	}

	/**
	 * A null value means not set, and the resource default is shown instead.
	 */
	public void setFukuiValues() {
		if (job.getJobType().getCharge1Fukui() != null) {
			tfChargeFukui1.setText(String.valueOf(job.getJobType().getCharge1Fukui()));
		} else {
			tfChargeFukui1.setText(resBTmoleX.getString("DEF_VALUE_M1"));
		}
		if (job.getJobType().getMultiplicity1Fukui() != null) {
			tfMultiplicityFukui1.setText(String.valueOf(job.getJobType().getMultiplicity1Fukui()));
		} else {
			tfMultiplicityFukui1.setText(resBTmoleX.getString("DEF_VALUE_2"));
		}
		if (job.getJobType().getCharge2Fukui() != null) {
			tfChargeFukui2.setText(String.valueOf(job.getJobType().getCharge2Fukui()));
		} else {
			tfChargeFukui2.setText(resBTmoleX.getString("DEF_VALUE_1"));
		}
		if (job.getJobType().getMultiplicity2Fukui() != null) {
			tfMultiplicityFukui2.setText(String.valueOf(job.getJobType().getMultiplicity2Fukui()));
		} else {
			tfMultiplicityFukui2.setText(resBTmoleX.getString("DEF_VALUE_2"));
		}
	}

	/**
	 * For each DOS field, a non-zero job value wins, then a non-empty dosper sub-option, and
	 * otherwise the literal text "default". A job value of exactly 0 therefore always defers to
	 * the control data.
	 */
	public void setDOSValues() {
		if (job.getJobType().getDos_points() != 0) {
			tfPoints.setText(String.valueOf(job.getJobType().getDos_points()));
		} else {
			if ((this.controldata.getControlField("dosper").hasSubOption("npt")) && 
					(this.controldata.getControlField("dosper").getSubOption("npt").getContent() != null) &&
					(!this.controldata.getControlField("dosper").getSubOption("npt").getContent().isEmpty())) {
				tfPoints.setText(this.controldata.getControlField("dosper").getSubOption("npt").getContent());
			} else {
				tfPoints.setText("default");
			}
		}
		if (job.getJobType().getDos_width() != 0) {
			tfWidth.setText(String.valueOf(job.getJobType().getDos_width()));
		} else {
			if ((this.controldata.getControlField("dosper").hasSubOption("width")) && 
					(this.controldata.getControlField("dosper").getSubOption("width").getContent() != null) &&
					(!this.controldata.getControlField("dosper").getSubOption("width").getContent().isEmpty())) {
				tfWidth.setText(this.controldata.getControlField("dosper").getSubOption("width").getContent());
			} else {
				tfWidth.setText("default");
			}
		}
		if (job.getJobType().getDos_emax() != 0) {
			tfEmax.setText(String.valueOf(job.getJobType().getDos_emax()));
		} else {
			if ((this.controldata.getControlField("dosper").hasSubOption("emax")) && 
					(this.controldata.getControlField("dosper").getSubOption("emax").getContent() != null) &&
					(!this.controldata.getControlField("dosper").getSubOption("emax").getContent().isEmpty())) {
				tfEmax.setText(this.controldata.getControlField("dosper").getSubOption("emax").getContent());
			} else {
				tfEmax.setText("default");
			}
		}
		if (job.getJobType().getDos_emin() != 0) {
			tfEmin.setText(String.valueOf(job.getJobType().getDos_emin()));
		} else {
			if ((this.controldata.getControlField("dosper").hasSubOption("emin")) && 
					(this.controldata.getControlField("dosper").getSubOption("emin").getContent() != null) &&
					(!this.controldata.getControlField("dosper").getSubOption("emin").getContent().isEmpty())) {
				tfEmin.setText(this.controldata.getControlField("dosper").getSubOption("emin").getContent());
			} else {
				tfEmin.setText("default");
			}
		}
	}

	/**
	 * Returns the key only when the label text matches it exactly. Any other text, including a
	 * label that was never set, yields the ground-state item.
	 */
	private String getSelectedMenuItem() {
		for (Map.Entry<String, CMenuItem> mi : menuitems.entrySet()) {
			if (mi.getKey().equals(lblChosenJobType.getText())) {
				return mi.getKey();
			}
		}
		return TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE");
	}
}
