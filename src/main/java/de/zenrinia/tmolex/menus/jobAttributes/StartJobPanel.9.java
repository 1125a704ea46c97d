package de.zenrinia.tmolex.menus.jobAttributes;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.ORio.WoelflingReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.scripthandling.WoelflingTest;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import javax.swing.JOptionPane;

public class StartJobPanel extends TmolexPanel implements ActionListener{

	private Job job;

	/**
	 * When false, the next project event of type 11, 2 or 34 leaves the cycle, energy and gradient
	 * fields as they are; the flag is set back to true right after.
	 */
	private transient boolean changeRunProperties = true;

	// LABEL FOR GEO INFO - JobType
	private LabelJobType lblChosenJobType;

	private CbTextField tfADiskSpace = null;

	private CbTextField tfNrOfIntegrals = null;

	private CbRadioButton rbLowestEigenvalues = null;

	private CbCheckBox cbGenerateHessianForTrans = null;

	private static final String[] RPA_COMBO = {
		resBTmoleX.getString("LAB_RPA"),
		resBTmoleX.getString("LAB_TDA") };

	private CbTextField tfNrOfFrequencies = null;
	private CbRadioButton rbSinglet = null;
	private CbRadioButton rbTriplet = null;
	private CbComboBox comboRpaTda = null;
	private CbRadioButton rbStatic = null;
	
	private CbTextArea taFrequencies = null;

	private CbComboBox comboUnitsFreq = null;

	private CbTextField tfNinter = null;

	private CbTextField tfMaxNumberOfIterations = null;

	private CbRadioButton rbNudgeElasticBand = null;

	private CbRadioButton rbGrowingStringMethod = null;

	private CbTextField tfHessian = null;

	private CbTextField tfRedoHessianEachStep = null;

	private CbTextField tfChargeFukui1 = null;

	private CbTextField tfMultiplicityFukui1 = null;

	private CbTextField tfChargeFukui2 = null;

	private CbTextField tfMultiplicityFukui2 = null;

	private CbTextField tfWidth = null;

	private CbTextField tfEmin = null;

	private CbTextField tfEmax = null;

	private CbTextField tfPoints = null;
	private CbTextField tfEnergy = null;
	private CbTextField tfGradient = null;
	private CbTextField tfNoCycles = null;

	private CbCheckBox cbInternal = null;
	private CbCheckBox cbWeightDerivatives = null;
	private CbCheckBox cbOptimizeCellParameters = null;

	private CbTextField tfCore = null;

	private CbTextField tfDisk = null;
	
	private void propertiesSelected(int propType){
		// Levels 4, 3 and 12 need the gradient switched on before the property method is set.
		if(job.getJobType().getLevel() == 4 || job.getJobType().getLevel() == 3 || job.getJobType().getLevel() == 12)
			job.setBGradient(true);
		job.getJobType().setMethod(propType, false, 0);
		setCoreData();
	}
	
	/**
	 * Empty fields keep the job's previous value. The first unparsable field aborts the remaining
	 * ones, which is only logged, and method 28 is still applied.
	 */
	private void fukuiSelected(){
		try {
			if(!tfChargeFukui1.getText().isEmpty())
				job.getJobType().setCharge1Fukui(Integer.parseInt(tfChargeFukui1.getText()));
			if(!tfMultiplicityFukui1.getText().isEmpty())
				job.getJobType().setMultiplicity1Fukui(Integer.parseInt(tfMultiplicityFukui1.getText()));
			if(!tfChargeFukui2.getText().isEmpty())
				job.getJobType().setCharge2Fukui(Integer.parseInt(tfChargeFukui2.getText()));
			if(!tfMultiplicityFukui2.getText().isEmpty())
				job.getJobType().setMultiplicity2Fukui(Integer.parseInt(tfMultiplicityFukui2.getText()));
		} catch (NumberFormatException nfe) {
			CbLog.getErrorLogger().log(Level.INFO, nfe.getMessage(), nfe);
		}
		propertiesSelected(28);
	}
	
	/**
	 * If any of the four fields differs from "default", all four must parse. One "default" among
	 * numbers throws before any setter runs, so the job keeps its old DOS values and the error is
	 * dropped silently; method 27 is applied either way.
	 */
	private void dosSelected(){
		try {
			if(!"default".equals(tfWidth.getText().trim())
					|| !"default".equals(tfEmin.getText().trim())
					|| !"default".equals(tfEmax.getText().trim())
					|| !"default".equals(tfPoints.getText().trim())){
				double width = Double.parseDouble(tfWidth.getText().trim());
				double emin = Double.parseDouble(tfEmin.getText().trim()); 
				double emax = Double.parseDouble(tfEmax.getText().trim()); 
				int points = Integer.parseInt(tfPoints.getText().trim()); 
				job.getJobType().setDos_width(width);
				job.getJobType().setDos_points(points);
				job.getJobType().setDos_emax(emax);
				job.getJobType().setDos_emin(emin);
			}
		} catch (NumberFormatException e) {
		}
		propertiesSelected(27);
	}
	
	private void hartreeFockSelected(){
		controldata.getControlField("scfintunit").setActive(true);
		// tfDisk must hold an integer, since the parse is not caught here; "2000" gives "unit=30
		// size=2000 file=twoint".
		controldata.getControlField("scfintunit").setContent("unit=30 size="+String.valueOf(Integer.parseInt(tfDisk.getText()) + " file=twoint")); 
	}
	
	private void nmrSelected(){
		JobType jobtype = projectList.getActJob().getJobType();
		// A size of zero or less falls back to size=1.
		if(Integer.parseInt(tfDisk.getText()) > 0){
			controldata.getControlField("scfintunit").setContent("unit=30 size="+String.valueOf(Integer.parseInt(tfDisk.getText()) + " file=twoint")); 
		}else{
			controldata.getControlField("scfintunit").setContent("unit=30 size=1 file=twoint"); 
		}
		controldata.getControlField("scfintunit").setActive(true);
		setCoreData(jobtype.isRi());
		if(jobtype.getLevel() == 3){
			job.setDiscSpace(Double.parseDouble(tfADiskSpace.getText()));
			job.setTraloop(Integer.parseInt(tfNrOfIntegrals.getText()));
		}
	}
	
	/**
	 * h0hessian and nomw are reset first, so they are active only when both lowest eigenvalues and
	 * hessian-for-transition-state are selected. Levels 4, 12 and 3 leave all these fields
	 * unchanged.
	 */
	private void freqSelected(){
		JobType jobtype = projectList.getActJob().getJobType();
		controldata.getControlField("h0hessian").setActive(false);
		controldata.getControlField("nomw").setActive(false);
		if(jobtype.getLevel() != 4 && jobtype.getLevel() != 12 && jobtype.getLevel() != 3){
			setCoreData(jobtype.isRi());
			if (rbLowestEigenvalues.isSelected()) {
				controldata.getControlField("les all").setContent(tfNrOfFrequencies.getText());
				controldata.getControlField("les all").setActive(true);
				if(cbGenerateHessianForTrans.isSelected()){
					controldata.getControlField("h0hessian").setActive(true);
					controldata.getControlField("nomw").setActive(true);
				}
			}else{
				controldata.getControlField("les all").setActive(false);
			}
		}
	}
	
	/**
	 * Unparsable core memory falls back to 500.0, and a MultipleJob receives the same value as its
	 * job type.
	 */
	private void setCoreData(boolean ri){
		try {
			job.getJobType().setCoreData(ri, Double.parseDouble(tfCore.getText()), job.getNoOfCPU());
			if(job instanceof MultipleJob)
				((MultipleJob)job).setCore(Double.parseDouble(tfCore.getText()));
		} catch (NumberFormatException nfe) {
			job.getJobType().setCoreData(ri, 500.0, job.getNoOfCPU());
			if(job instanceof MultipleJob)
				((MultipleJob)job).setCore(500.0);
		}
	}
	
	private void setCoreData(){
		try {
			job.getJobType().setCoreData(Double.parseDouble(tfCore.getText()), job.getNoOfCPU());
			if(job instanceof MultipleJob)
				((MultipleJob)job).setCore(Double.parseDouble(tfCore.getText()));
		} catch (NumberFormatException nfe) {
			job.getJobType().setCoreData(500.0, job.getNoOfCPU());
			if(job instanceof MultipleJob)
				((MultipleJob)job).setCore(500.0);
		}
	}
	
	/**
	 * Builds the excited-state code: base 20, plus 100 when the second combo entry (TDA) is
	 * chosen, plus 1 for singlet or 3 for triplet when uhf is inactive. Closed-shell singlet with
	 * TDA gives 121, uhf with TDA gives 120, and levels 4 and 12 always give 20.
	 */
	private int excitedSelected() {
		int excited = 0;
		JobType jobtype = projectList.getActJob().getJobType();
		excited = 20;
		if (jobtype.getLevel() != 4 && jobtype.getLevel() != 12) {
			if (controldata.getControlField("uhf").isActive()) {
				if (comboRpaTda.getSelectedItem().equals(RPA_COMBO[1])) {
					excited = excited + 100;
				}
			} else {
				if (rbSinglet.isSelected()) {
					// Singlet
					excited = excited + 1;
				} else if (rbTriplet.isSelected()) {
					// Triplet
					excited = excited + 3;
				}
				if (comboRpaTda.getSelectedItem().equals(RPA_COMBO[1])) {
					excited = excited + 100;
				}
			}
		}
		return excited;
	}
	
	/**
	 * For levels 4 and 12 this only sets the ricc2 "geoopt model" sub-option (cc2 or adc(2)) and
	 * returns 0. Otherwise it returns 1 or 3 plus 100 for TDA, so triplet TDA gives 103; unlike
	 * excitedSelected, uhf is not consulted here.
	 */
	private int excitedGeoSelected(){
		JobType jobtype = projectList.getActJob().getJobType();
		int excited = 0;
		if (jobtype.getLevel() == 4 || jobtype.getLevel() == 12) {
			if (jobtype.getLevel() == 4) {
				if(controldata.getControlField("ricc2").getSubOption("geoopt model") == null){
					String option = "=";
					controldata.getControlField("ricc2").setSubOption("geoopt model", "cc2" , "cc2" , option);
				}else {
					controldata.getControlField("ricc2").getSubOption("geoopt model").setContent("cc2");
				}
			} else if (jobtype.getLevel() == 12) {
				if(controldata.getControlField("ricc2").getSubOption("geoopt model") == null){
					String option = "=";
					controldata.getControlField("ricc2").setSubOption("geoopt model", "adc(2)" , "adc(2)" , option);
				}else {
					controldata.getControlField("ricc2").getSubOption("geoopt model").setContent("adc(2)");
				}
			}
		} else {
			if (rbSinglet.isSelected()) {
				// Singlet
				excited = 1;
			} else if (rbTriplet.isSelected()) {
				// Triplet
				excited = 3;
			}
			if (comboRpaTda.getSelectedItem().equals(RPA_COMBO[1])) {
				excited = excited + 100;
			}
		}
		return excited;
	}
	
	/**
	 * Returns 50 only for level 4 or 12 when the chosen job type label is neither excited state
	 * nor excited state PES; every other case gives 0.
	 */
	private int geooptSelected(){
		JobType jobtype = projectList.getActJob().getJobType();
		int options = 0;
		if ((jobtype.getLevel() == 4 || jobtype.getLevel() == 12)
				&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(
				lblChosenJobType.getJobTypeItemValue().getText())
				&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(
				lblChosenJobType.getJobTypeItemValue().getText())) {
			options = 50;
		} 
		return options;
	}
	
	/**
	 * Internal coordinates are forced on for an unstarted geometry job, for a run job that had
	 * "redundant" active, or when geometry optimisation was just chosen. Once on, molecule
	 * constraints lock the checkbox; this method never unlocks it.
	 */
	private void checkGeoOptions(boolean geoOptSelected){
		if (job.getJobType().isGeo() && job.getStopTime() == 0) {
			cbInternal.setSelected(true);
			actionCbInternal(true);
		} else if (job.getJobType().isGeo() && job.getStopTime() != 0) {
			if (job.getControlData().getControlField("redundant").isActive()) {
				cbInternal.setSelected(true);
				actionCbInternal(true);
			}
		} else if (geoOptSelected) {
			cbInternal.setSelected(true);
			actionCbInternal(true);
		}
		if (cbInternal.isSelected()) {
			if (job.getControlData().getMolecule().getConstraintCount() != 0) {
				cbInternal.setEnabled(false);
			}
		}
		if (job.getJobType().getLevel() == 11
				&& (job.getJobType().isGeo() || geoOptSelected)) {
			cbOptimizeCellParameters.setVisible(true);
			if (job.getControlData().getControlField("optcell").isActive()) {
				cbOptimizeCellParameters.setSelected(true);
			} else {
				cbOptimizeCellParameters.setSelected(false);
			}
		}else{
			cbOptimizeCellParameters.setSelected(false);
			cbOptimizeCellParameters.setVisible(false);
		}
		if ((job.getJobType().getLevel() == 11
				|| job.getJobType().getLevel() == 2 || job
				.getJobType().getLevel() == 5)
				&& (job.getJobType().isGeo() || geoOptSelected)) {
			cbWeightDerivatives.setVisible(true);
			// An unstarted level-11 job gets weight derivatives switched on and added to dft.
			// Unstarted level 2 or 5 jobs have the sub-option removed. For run jobs, the checkbox
			// just mirrors whether dft already has "weight".
			if (job.getStopTime() == 0
					|| !job.getControlData().getControlField("dft")
							.hasSubOption("weight")) {
				if (job.getStopTime() == 0
						&& job.getJobType().getLevel() == 11) {
					cbWeightDerivatives.setSelected(true);
					if (!job.getControlData().getControlField("dft")
							.hasSubOption("weight")) {
						job.getControlData().getControlField("dft")
								.setSubOption("weight", "derivatives");
					}
				} else {
					cbWeightDerivatives.setSelected(false);
					if (job.getControlData().getControlField("dft")
							.hasSubOption("weight")) {
						job.getControlData().getControlField("dft")
								.deleteSubOption("weight");
					}
				}
			} else if (job.getStopTime() != 0
					&& job.getControlData().getControlField("dft")
							.hasSubOption("weight")) {
				cbWeightDerivatives.setSelected(true);
			}
		} else {
			cbWeightDerivatives.setSelected(false);
			if (job.getControlData().getControlField("dft")
					.hasSubOption("weight")) {
				job.getControlData().getControlField("dft").deleteSubOption(
						"weight");
			}
			cbWeightDerivatives.setVisible(false);
		}
	}
	
	/**
	 * Selecting expects the optimize field and its four sub-options to exist; only the deselect
	 * path tolerates a missing optimize field.
	 */
	private void actionCbInternal(boolean selected){
		controldata.getControlField("redundant").setActive(selected);
		if (selected) {
			controldata.getControlField("optimize").getSubOption("internal")
			.setContent("on");
			controldata.getControlField("optimize").getSubOption("redundant")
			.setContent("on");
			controldata.getControlField("optimize").getSubOption("cartesian")
			.setContent("off");
			controldata.getControlField("optimize").getSubOption("global")
			.setContent("off");
		} else {
			if (controldata.getControlField("optimize") != null) {
				controldata.getControlField("optimize").getSubOption("internal")
				.setContent("off");
				controldata.getControlField("optimize").getSubOption(
				"redundant").setContent("off");
				controldata.getControlField("optimize")
				.getSubOption("cartesian")
				.setContent("on");
				controldata.getControlField("optimize").getSubOption("global")
				.setContent("off");
			}
		}
	}
	
	/**
	 * Codes are 30 for polarizability and 60 for hyperpolarizability, plus 1 when static. Dynamic
	 * runs write the unit, a line break and the frequency list into the matching scfinstab field
	 * instead.
	 */
	private int polarizabilitySelected(boolean hyper){
		int excited = 0;
		if(hyper){
			excited = 60;
		}else{
			excited = 30;
		}
		projectList.getActJob().getJobType();
		if(hyper){
			if (rbStatic.isSelected()) {
				// static
				excited ++;
			} else {
				// dynamic
				controldata.getControlField("scfinstab hyperpol").setContent(comboUnitsFreq.getSelectedItem() + ControlData.lineBreak + taFrequencies.getText());
			}
		}else{
			if (rbStatic.isSelected()) {
				// static
				excited ++;
			} else {
				// dynamic
				controldata.getControlField("scfinstab dynpol").setContent(comboUnitsFreq.getSelectedItem() + ControlData.lineBreak + taFrequencies.getText()); 
			}
		}
		return excited;
	}
	
	private void woelflingSelected(){
		controldata.getControlField("woelfling").getSubOption("ninter")
				.setContent(tfNinter.getText());
		controldata.getControlField("woelfling").getSubOption("maxit")
				.setContent(tfMaxNumberOfIterations.getText());
		// With neither radio selected, the stored method is left unchanged.
		if (rbNudgeElasticBand.isSelected()) {
			controldata.getControlField("woelfling").getSubOption("method")
					.setContent("q");
		} else if (rbGrowingStringMethod.isSelected()) {
			controldata.getControlField("woelfling").getSubOption("method")
					.setContent("qg");
		}
	}
	
	private void transStateSelected(){
		controldata.getControlField("statpt").getSubOption("itrvec").setContent(
		tfHessian.getText());
		controldata.getControlField("statpt").getSubOption("hssfreq").setContent(
		tfRedoHessianEachStep.getText());
	}
	
	/**
	 * The control file is written to the working directory before the Woelfling run, because that
	 * run works from this directory, and the run's path.xyz is then loaded as a scan movie.
	 * Nothing happens without a second molecule, and any failure outside the inner blocks is
	 * discarded without notice.
	 */
	private void checkStartGeometries(){
		job.getJobType().setMethod(30, false, 0);
		woelflingSelected();
		
		if (controldata.getSecondMolecule() != null) {
			try {
				File file = new File(projectList.getActJob()
						.getWorkingDirectoryPath()
						+ File.separator + TmoleXRessources.getControlFileName());
				TmoleXRessources.setSaveOptionsForRun();
				controldata.getControlField("subtitle").setContent(job.getJobType().toString());
				controldata.writeControl(file, true, null , "" , true);
				
				job.setDefaults(false);
				WoelflingTest.runWoelfling(projectList.getActJob()
						.getWorkingDirectory(), false);
				// read the resulting path as a scan movie
				File resultsFile = new File(projectList.getActJob()
						.getWorkingDirectoryPath()
						+ File.separator + "path.xyz");
				try{
					ScanMovie scanMovie = (ScanMovie) new WoelflingReader(resultsFile).read(null).getContents();
					projectList.getActProject().getJobList().getActJob().setScanMovie(scanMovie);
				}catch(IOException ioe){
					JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_CANNOT_FIND_READ") + resultsFile.getAbsolutePath());
				}
				try{
					// show the scan movie in the molecule editor
					COSMObuildBridge.getTmoleXEditor(projectList.getActProject().getJobList().getActJob() , getTopLevelAncestor()).showScanMovie();
				}catch(Exception e){
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage() , e);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void projectChanged(CbProjectEvent pe) {
		// Type 21 skips the inherited handling, but the job reference below is refreshed on every
		// event.
		if(pe.getType() != 21){
			super.projectChanged(pe);
		}
		job = projectList.getActJob();

		if(pe.getType() != 11 && pe.getType() != 2 && pe.getType() != 34){
			if(pe.getType() == 18){
				String workDirectory = null;
				draw();
				readSettingsAndSaveJob(workDirectory, false);
				try {
					if (job instanceof MultipleJob) {
						((MultipleJob) job).saveDirectly();
					} else if (!(job instanceof ExternRunnable)) {
						job.saveStartJobFile(job.getExe());
					}
				} catch (Exception e) {
					// Any other save error shows its message and returns without firing event 11.
					// The missing-internal-coordinates error is reported and the event still
					// fires.
					if(e.getMessage() == null || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))){
						JOptionPane.showMessageDialog(this, e.getMessage());
						return;
					}else{
						JOptionPane.showMessageDialog(this, TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
					}
				}
				projectList.getActProject().fireProjectEvent(job, 11);
			}
		} else {
			if (job.getJobType().isGeo() && job.getJobType().getMethod() != 30) {
				if (job.getJobType().getParamGeoCycles() != 0
						&& job.getJobType().getParamGeoEnergy() != 0 
						&& job.getJobType().getParamGeoGradient() != 0
						&& !job.isTemporarily()) {
					tfEnergy.setText(String.valueOf(job.getJobType().getParamGeoEnergy()));
					tfGradient.setText(String.valueOf(job.getJobType().getParamGeoGradient()));
					tfNoCycles.setText(String.valueOf(job.getJobType().getParamGeoCycles()));
				} else if (job.getJobType().getParamGeoCycles() != 0
						&& job.getJobType().getParamGeoEnergy() != 0 
						&& job.getJobType().getParamGeoGradient() != 0
						&& job.isTemporarily()
						&& changeRunProperties) {
					// Temporary jobs get the global defaults shown and written back into the job
					// type. The defaults must therefore be integer text, or the parse throws.
					tfNoCycles.setText(String.valueOf(TmoleXRessources.getNoOfCycles()));
					tfEnergy.setText(String.valueOf(TmoleXRessources.getEnergyConvergence()));
					tfGradient.setText(String.valueOf(TmoleXRessources.getGradientNorm()));
					job.getJobType().setParamGeoCycles(
							Integer.parseInt(tfNoCycles.getText().trim()));
					job.getJobType().setParamGeoGradient(
							Integer.parseInt(tfGradient.getText().trim()));
					job.getJobType().setParamGeoEnergy(
							Integer.parseInt(tfEnergy.getText().trim()));
				} else if (job.getStartTime() != 0 && job.getParameter() != null) {
					// Restores the values from the stored command line, e.g. "-c 50 -energy 6
					// -gcart 3". Each flag must be followed by a value, since params[i + 1] is
					// read unchecked.
					String[] params = job.getParameter().split(" +");
					for (int i = 0; i < params.length; i++) {
						if (params[i].equals("-c")) {
							tfNoCycles.setText(params[i + 1]);
						} else if (params[i].equals("-energy")) {
							tfEnergy.setText(params[i + 1]);
						} else if (params[i].equals("-gcart")) {
							tfGradient.setText(params[i + 1]);
						}
					}
				} else {
					if(changeRunProperties){
						tfNoCycles.setText(String.valueOf(TmoleXRessources.getNoOfCycles()));
						tfEnergy.setText(String.valueOf(TmoleXRessources.getEnergyConvergence()));
						tfGradient.setText(String.valueOf(TmoleXRessources.getGradientNorm()));
					}
					changeRunProperties = true;
				}
			}else{
				if(changeRunProperties){
					tfNoCycles.setText(String.valueOf(TmoleXRessources.getNoOfCycles()));
					tfEnergy.setText(String.valueOf(TmoleXRessources.getEnergyConvergence()));
					tfGradient.setText(String.valueOf(TmoleXRessources.getGradientNorm()));
				}
				changeRunProperties = true;
			}
		}
	}


	@Override
	public void moleculeChanged(MoleculeEvent me) {
		super.moleculeChanged(me);
		if (me.getType() == 3
				|| me.getType() == 7
				|| me.getType() == 16
				|| me.getType() == 15
				|| me.getType() == 12) {
			// A hidden panel only records the event, so the redraw is deferred until it is shown.
			if (isShowing()) {
				draw();
			} else {
				eventPending = true;
			}
		}
	}

}
