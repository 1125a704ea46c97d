/*
 * Holds the editable settings of one job tab. These are a JobType that owns the ControlData, plus
 * solver, COSMO, excitation and multiplicity values kept as plain fields beside it. The
 * constructor runs setDefault, which builds fresh ControlData and reads its initial contents into
 * those fields, so both start in step. copySettingsToTemp fills an existing template from a Job in
 * three steps: molecule-derived data, method and solver data, and periodic settings. Many of these
 * values are written both to the template's own ControlData and to the matching field.
 * Multiplicity is stored as an int code and is translated to and from the resource labels of a
 * combo box.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.menus.Occupation.MOPanel;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * Das beinhaltet alle (editierbaren) Einstellungen für einen Tab.
 */
public class Template implements Serializable, TemplateType, Cloneable {

	/**
	 * Owns the ControlData that getControlData and the copy helpers use, so replacing it through
	 * setJobType also swaps every control field the template reads or writes.
	 */
	private JobType jobType;

	/**
	 * copySettingsToTemp sets this to false when the job's point group symbol is C1 and to true
	 * for any other point group, provided the molecule has atoms.
	 */
	private boolean checkSymmetry; // Check Symmetrie? sonst C1

	private boolean createInternalCoords; // interne Koordinaten bei der Geo
											// Opt.?
	private double thrsym = 0.001;

	/**
	 * Holds one of the five codes declared below, with 0 meaning automatic. setMultiplicity(int)
	 * accepts any int, and getMultiplicityAsString shows any code outside 0..4 with the automatic
	 * label.
	 */
	private int multiplicity = 0;

	/**
	 * gridsize, scfiterlimit, scfconv and denconv are kept as raw text from the ControlData fields
	 * and are never parsed here. setDefault trims only gridsize.
	 */
	private String gridsize;

	private String scfiterlimit;

	private String scfconv;

	private String denconv;

	/* COSMO Section */
	private boolean cosmo;

	private boolean cosmo_atoms;

	private String fileCosmo_out;

	/**
	 * Stays null until setEpsilon is called, since setDefault does not initialise it.
	 */
	private String epsilon;

	private boolean cosmo_out;

	private boolean cosmo_isorad;

	/**
	 * triplet, unrestricted, noOfExcitations, unit, TDA and frequency are not set by setDefault or
	 * copySettingsToTemp. They start as false or null until their setters run.
	 */
	private boolean triplet;

	private boolean unrestricted;

	private String noOfExcitations;

	private String unit;

	private boolean TDA;

	private String frequency;

	/**
	 * Null until setName is called, and not part of toString.
	 */
	private String name; //Der Name dieser Vorlage
	
	/**
	 * Codes 1 to 4 equal the spin multiplicity 2S+1. setMultiplicity(int) relies on this by
	 * storing code minus one as the number of unpaired electrons, so TRIPLET_UHF (3) gives 2.
	 */
	public static final int AUTOMATIC_UHF_RHF = 0;

	public static final int SINGLET_UHF = 1;

	public static final int DOUBLET_UHF = 2;

	public static final int TRIPLET_UHF = 3;

	public static final int QUADRUPLET_UHF = 4;


	/* serial version uid, if class changed */
	private static final long serialVersionUID = 35L;

	/** Der Returnstring für den COSMO default file name und cosmo path */
	public static final String FN_COSMO_DEFAULT = TmoleX.resBTmoleX.getString("FN_COSMO_DEFAULT");

	public static final String FN_OLD_COSMO_DEFAULT = TmoleX.resBTmoleX.getString("FN_OLD_COSMO_DEFAULT");

	/**
	 * Every new instance starts from the defaults in setDefault.
	 */
	public Template() {
		setDefault();
	}

	/**
	 * Calling this on an existing template replaces its JobType and ControlData with fresh
	 * objects, which drops earlier control settings. Name, epsilon and the excitation fields are
	 * left untouched. The JobType must receive its ControlData before the dft, scf and cosmo
	 * fields are read from it. The final call uses the String overload, which stores the automatic
	 * code 0 without touching the MO list's unpaired-electron count.
	 */
	public final void setDefault() {
		final ControlData controlData = new ControlData();
		this.jobType = new JobType();
		jobType.setControlData(controlData);
		jobType.setIdentifier(TmoleX.getResBString("KEY_JOB_TYPE_GEO"));
		this.createInternalCoords = true;
		jobType.setLevel(JobType.DFT);
		jobType.setMethod(JobType.ONLY_GEO_OPT,true,0);
		/*
		 * dft default ist vorgesetzt
		 */
		this.gridsize = controlData.getControlField("dft").getSubOption("gridsize").getContent().trim();
		getJobType().setFunctional(controlData.getControlField("dft").getSubOption("functional").getContent().trim());
		this.scfiterlimit = controlData.getControlField("scfiterlimit").getContent();
		this.scfconv = controlData.getControlField("scfconv").getContent();
		this.denconv = controlData.getControlField("denconv").getContent();
		this.cosmo = controlData.getControlField("cosmo").isActive();
		this.cosmo_atoms = controlData.getControlField("cosmo_atoms").isActive();
		this.cosmo_isorad = controlData.getControlField("cosmo_isorad").isActive();
		this.cosmo_out = controlData.getControlField("cosmo_out").isActive();
		this.fileCosmo_out = controlData.getControlField("cosmo_out").getFileName();

		// The basis is fixed here instead of being read from the ControlData, and the charge is
		// set to Float.NaN, the same value copySettingsToTemp writes.
		getJobType().setBasis("def-SV(P)");
		getJobType().setCharge(Float.NaN);
		setMultiplicity(TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_AUTOMATIC"));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public final JobType getJobType() {
		return this.jobType;
	}

	/**
	 * Delegates to the JobType, so after setJobType(null) this call throws a NullPointerException.
	 */
	public ControlData getControlData() {
		return this.jobType.getControlData();
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	/**
	 * @return the checkSymmetry
	 */
	public boolean isCheckSymmetry() {
		return this.checkSymmetry;
	}

	/**
	 * @param checkSymmetry
	 *            the checkSymmetry to set
	 */
	public void setCheckSymmetry(boolean checkSymmetry) {
		this.checkSymmetry = checkSymmetry;
	}

	/**
	 * @return the createInternalCoords
	 */
	public boolean isCreateInternalCoords() {
		return this.createInternalCoords;
	}

	/**
	 * @param createInternalCoords
	 *            the createInternalCoords to set
	 */
	public void setCreateInternalCoords(boolean createInternalCoords) {
		this.createInternalCoords = createInternalCoords;
	}

	/**
	 * Starts at 0.001. copySettingsToTemp overwrites it with TmoleXRessources.getThrsym() when the
	 * job's molecule has atoms and is not C1.
	 */
	public double getThrsym() {
		return this.thrsym;
	}

	public void setThrsym(double thrsym) {
		this.thrsym = thrsym;
	}

	/**
	 * @return the multiplicity
	 */
	public int getMultiplicity() {
		return this.multiplicity;
	}

	/**
	 * @param multiplicity
	 *            the multiplicity to set
	 */
	public void setMultiplicity(int multiplicity) {
		// Only positive codes are pushed into the MO list. For example, DOUBLET_UHF (2) sets 1
		// unpaired electron, while AUTOMATIC_UHF_RHF (0) or a negative value is stored but leaves
		// the count as it was.
		this.multiplicity = multiplicity;
		if (multiplicity > 0) {
			this.jobType.getControlData().getMolecule().getMOList().setNrOfUnpairedElectrons(multiplicity - 1);
		}
	}

	/**
	 * @return the cosmo
	 */
	public boolean isCosmo() {
		return this.cosmo;
	}

	/**
	 * @param cosmo
	 *            the cosmo to set
	 */
	public void setCosmo(boolean cosmo) {
		this.cosmo = cosmo;
	}

	public boolean isCosmo_atoms() {
		return this.cosmo_atoms;
	}

	public void setCosmo_atoms(boolean cosmo_atoms) {
		this.cosmo_atoms = cosmo_atoms;
	}

	public boolean isCosmo_isorad() {
		return this.cosmo_isorad;
	}

	public void setCosmo_isorad(boolean cosmo_isorad) {
		this.cosmo_isorad = cosmo_isorad;
	}

	public boolean isCosmo_out() {
		return this.cosmo_out;
	}

	public void setCosmo_out(boolean cosmo_out) {
		this.cosmo_out = cosmo_out;
	}

	public String getDenconv() {
		return this.denconv;
	}

	public void setDenconv(String denconv) {
		this.denconv = denconv;
	}

	/**
	 * @return the fileCosmo_out
	 */
	public String getFileCosmo_out() {
		return this.fileCosmo_out;
	}

	/**
	 * @param fileCosmo_out
	 *            the fileCosmo_out to set
	 */
	public void setFileCosmo_out(String fileCosmo_out) {
		this.fileCosmo_out = fileCosmo_out;
	}

	public String getEpsilon() {
		return this.epsilon;
	}

	public void setEpsilon(String epsilon) {
		// Trims its argument, so null input throws a NullPointerException. setMethodFromJob passes
		// an empty string when the job has no epsilon.
		this.epsilon = epsilon.trim();
	}

	public String getGridsize() {
		return this.gridsize;
	}

	public void setGridsize(String gridsize) {
		this.gridsize = gridsize;
	}

	public String getScfconv() {
		return this.scfconv;
	}

	public void setScfconv(String scfconv) {
		this.scfconv = scfconv;
	}

	public String getScfiterlimit() {
		return this.scfiterlimit;
	}

	public void setScfiterlimit(String scfiterlimit) {
		this.scfiterlimit = scfiterlimit;
	}

	public boolean isTriplet() {
		return this.triplet;
	}

	public void setTriplet(boolean triplet) {
		this.triplet = triplet;
	}

	public boolean isUnrestricted() {
		return this.unrestricted;
	}

	public void setUnrestricted(boolean unrestricted) {
		this.unrestricted = unrestricted;
	}

	public String getNoOfExcitations() {
		return this.noOfExcitations;
	}

	/**
	 * Stores the string as given without checking that it is a number.
	 */
	public void setNoOfExcitations(String eig) {
		this.noOfExcitations = eig;
	}

	public String getUnit() {
		return this.unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isTDA() {
		return this.TDA;
	}

	public void setTDA(boolean tDA) {
		this.TDA = tDA;
	}

	public String getFrequency() {
		return this.frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	/**
	 * setzt den Eintrag aus einer Combobox.
	 * 
	 * @param multiplicity
	 */
	public void setMultiplicity(String multiplicity) {
		// Matches the exact localized labels from the resource bundle. Any other text, including
		// null (equals returns false), falls through to the automatic code. Unlike
		// setMultiplicity(int), this never updates the MO list.
		if (TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_AUTOMATIC").equals(multiplicity)) {
			this.multiplicity = AUTOMATIC_UHF_RHF;
		} else if (TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_SINGLET").equals(multiplicity)) {
			this.multiplicity = SINGLET_UHF;
		} else if (TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_DOUBLET").equals(multiplicity)) {
			this.multiplicity = DOUBLET_UHF;
		} else if (TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_TRIPLET").equals(multiplicity)) {
			this.multiplicity = TRIPLET_UHF;
		} else if (TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_QUADRUPLET").equals(multiplicity)) {
			this.multiplicity = QUADRUPLET_UHF;
		} else {
			this.multiplicity = AUTOMATIC_UHF_RHF;
		}
	}

	/**
	 * Inverse of setMultiplicity(String). An out-of-range code such as 5 comes back as the
	 * automatic label, so a round trip through the combo box turns it into 0.
	 */
	public String getMultiplicityAsString() {
		if (this.multiplicity == AUTOMATIC_UHF_RHF) {
			return TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_AUTOMATIC");
		} else if (this.multiplicity == SINGLET_UHF) {
			return TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_SINGLET");
		} else if (this.multiplicity == DOUBLET_UHF) {
			return TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_DOUBLET");
		} else if (this.multiplicity == TRIPLET_UHF) {
			return TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_TRIPLET");
		} else if (this.multiplicity == QUADRUPLET_UHF) {
			return TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_QUADRUPLET");
		} else
			return TmoleX.resBTmoleX.getString("DEF_MULTIPLICITY_AUTOMATIC");
	}

	@Override
	public Template clone() {
		try {
			// super.clone copies every field shallowly. Primitives and immutable strings can be
			// shared, so only jobType needs its own copy from jobType.clone(). Because the class
			// implements Cloneable, the catch branch logs the exception and throws InternalError.
			final Template clonedTemplate = (Template)super.clone();
			clonedTemplate.jobType = this.jobType.clone();
			return clonedTemplate;
		} catch (CloneNotSupportedException ce) {
			CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
			throw new InternalError();
		}
	}

	/**
	 * Shows the JobType's short form, so two templates that differ only in name or COSMO fields
	 * print the same text.
	 */
	public String toString() {
		return getJobType().toShortString();
	}

	/**
	 * Nur Unter Vorbehalt, diese Methode setzt viele allg Einstellungen in ein
	 * Template. Das betrifft Multiplicity, check Symm., cosmo, ReDundante
	 * Symmetrie und Basis Set
	 *
	 * @param job
	 */
	public static void copySettingsToTemp(Job job, Template template, boolean coordsOk) {
		setGeoBasisOrbitalsFromJob(job, template);
		setMethodFromJob(job, template, coordsOk);
		setPeriodicFromJob(job, template);
	}

	private static void setGeoBasisOrbitalsFromJob(Job job, Template template) {
		// With no atoms, symmetry, basis, charge and freezing point keep whatever values the
		// template already had. Multiplicity and fermi below are still copied.
		if (job.getControlData().getMolecule().getAtoms().size() > 0) {
			if (job.getControlData().getMolecule().getPointGroup().getSfSymbol().equalsIgnoreCase("c1")) {
				template.setCheckSymmetry(false);
			} else {
				template.setCheckSymmetry(true);
				template.setThrsym(TmoleXRessources.getThrsym());
			}
			// A basis is copied only when it is non-null, non-empty and not the literal "mixed
			// basis set". Otherwise the molecule is marked as using one basis and getOneBasis
			// supplies the value.
			if (job.getJobType().getBasis() != null && !"".equals(job.getJobType().getBasis()) && !"mixed basis set".equals(job.getJobType().getBasis())) {
				template.getJobType().setBasis(job.getJobType().getBasis());
			} else {
				job.getControlData().getMolecule().setAllSameBasis(true);
				template.getJobType().setBasis(job.getControlData().getMolecule().getOneBasis());
			}
			
			template.getJobType().setCharge(Float.NaN);
			if (job.getControlData().getMolecule().getMOList().getFreezingPoint() != -999999999) {
				template.getJobType().setFreezingPoint(-3);
			} else {
				template.getJobType().setFreezingPoint(job.getControlData().getMolecule().getMOList().getFreezingPoint());
			}
		}

		// Multiplicity is unpaired electrons plus one, with the count cast to int. For example, 2
		// unpaired gives 3. With a combo array of length L, any result of L or more is capped at
		// L-1. Because the int overload is used, the template's own MO list receives the matching
		// unpaired count.
		if (job.getControlData().getMolecule().getMOList().getNrOfMOs() > 0) {
			if (((int)job.getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons() + 1) < MOPanel.COMBO_MULTIPLICITY.length) {
				template.setMultiplicity((int)job.getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons() + 1);
			} else {
				template.setMultiplicity(MOPanel.COMBO_MULTIPLICITY.length - 1);
			}
		} else {
			// With no MOs the multiplicity falls back to the automatic label, which leaves the
			// template's MO list unchanged.
			template.setMultiplicity(TmoleX.getResBString("DEF_MULTIPLICITY_AUTOMATIC"));
		}
		// When fermi is active in the job, its five suboptions are copied. Otherwise fermi is only
		// deactivated in the template, and its old suboption values remain.
		if (job.getJobType().getControlData().getControlField("fermi").isActive()) {
			template.getControlData().getControlField("fermi").setActive(true);
			template.getControlData().getControlField("fermi").setSubOption("tmstrt", job.getJobType().getControlData().getControlField("fermi").getSubOption("tmstrt").getContent());
			template.getControlData().getControlField("fermi").setSubOption("tmend", job.getJobType().getControlData().getControlField("fermi").getSubOption("tmend").getContent());
			template.getControlData().getControlField("fermi").setSubOption("tmfac", job.getJobType().getControlData().getControlField("fermi").getSubOption("tmfac").getContent());
			template.getControlData().getControlField("fermi").setSubOption("hlcrt", job.getJobType().getControlData().getControlField("fermi").getSubOption("hlcrt").getContent());
			template.getControlData().getControlField("fermi").setSubOption("stop", job.getJobType().getControlData().getControlField("fermi").getSubOption("stop").getContent());		
		} else {
			template.getControlData().getControlField("fermi").setActive(false);
		}
	}

	private static void setMethodFromJob(Job job, Template template, boolean coordsOk) {
		// The level is copied first because the next two branches test the template's new level,
		// not the job's.
		template.getJobType().setLevel(job.getJobType().getLevel());

		template.getJobType().setRi(job.getJobType().isRi());
		template.getJobType().setDisp(job.getJobType().getDisp());

		// For the DFT family, the functional and gridsize go both into the JobType or field and
		// into the template's own dft suboptions.
		if (template.getJobType().getLevel() == JobType.DFT || template.getJobType().getLevel() == JobType.DFT_DISP || template.getJobType().getLevel() == JobType.RI_RPA) {
			template.getJobType().setFunctional(job.getControlData().getControlField("dft").getSubOption("functional").getContent());
			template.setGridsize(job.getControlData().getControlField("dft").getSubOption("gridsize").getContent());
			template.getControlData().getControlField("dft").getSubOption("functional").setContent(job.getControlData().getControlField("dft").getSubOption("functional").getContent());
			template.getControlData().getControlField("dft").getSubOption("gridsize").setContent(job.getControlData().getControlField("dft").getSubOption("gridsize").getContent());
		}

		// Spin is copied only for MP2, CC2 and ADC2. Other levels keep the template's previous
		// spin.
		if (template.getJobType().getLevel() == JobType.MP2 || template.getJobType().getLevel() == JobType.CC2 || template.getJobType().getLevel() == JobType.ADC2) {
			template.getJobType().setSpin(job.getJobType().getSpin(), coordsOk);
		}

		// Each solver value is written twice, into the template's ControlData field and into the
		// mirror field, so getters and ControlData agree afterwards.
		template.getControlData().getControlField("scfiterlimit").setContent(job.getControlData().getControlField("scfiterlimit").getContent());
		template.setScfiterlimit(job.getControlData().getControlField("scfiterlimit").getContent());
		template.getControlData().getControlField("scfconv").setContent(job.getControlData().getControlField("scfconv").getContent());
		template.setScfconv(job.getControlData().getControlField("scfconv").getContent());
		template.getControlData().getControlField("denconv").setContent(job.getControlData().getControlField("denconv").getContent());
		template.setDenconv(job.getControlData().getControlField("denconv").getContent());
		template.getControlData().getControlField("cosmo").setActive(job.getControlData().getControlField("cosmo").isActive());
		template.setCosmo(job.getControlData().getControlField("cosmo").isActive());
		// With COSMO on, cosmo_atoms is forced true and cosmo_out, its file name, isorad and
		// epsilon follow the job. With COSMO off, only cosmo_atoms is cleared, and cosmo_out,
		// isorad and epsilon keep their previous values.
		if (template.isCosmo()) {
			template.setCosmo_atoms(true);
			if (job.getControlData().getControlField("cosmo_out").isActive()) {
				template.getControlData().getControlField("cosmo_out").setFileName(job.getControlData().getControlField("cosmo_out").getFileName());
				template.setFileCosmo_out(job.getControlData().getControlField("cosmo_out").getFileName());
				template.getControlData().getControlField("cosmo_out").setActive(true);
			} else {
				template.getControlData().getControlField("cosmo_out").setActive(false);
			}
			template.setCosmo_isorad(job.getControlData().getControlField("cosmo_isorad").isActive());
			if (job.getControlData().getControlField("cosmo").getSubOption("epsilon") != null
					&& job.getControlData().getControlField("cosmo").getSubOption("epsilon").getContent().length() > 0) {
				template.setEpsilon(job.getControlData().getControlField("cosmo").getSubOption("epsilon").getContent());
			} else {
				template.setEpsilon("");
			}
		}else{
			template.setCosmo_atoms(false);
		}
		// The method is set with the flag false, passing the job's method parameter through.
		template.getJobType().setMethod(job.getJobType().getMethod(), false, job.getJobType().getParameterForMethod());

		// For geometry jobs, the cycle, energy and gradient limits are copied, and
		// createInternalCoords follows the job's redundant field. Otherwise only the geo flag is
		// cleared.
		if (job.getJobType().isGeo()) {
			template.getJobType().setGeo(true, true);
			template.getJobType().setParamGeoCycles(job.getJobType().getParamGeoCycles());
			template.getJobType().setParamGeoEnergy(job.getJobType().getParamGeoEnergy());
			template.getJobType().setParamGeoGradient(job.getJobType().getParamGeoGradient());
			template.setCreateInternalCoords(job.getControlData().getControlField("redundant").isActive());		
		} else {
			template.getJobType().setGeo(false, true);
		}
		// A job still carrying the generic geometry identifier gets one derived by
		// defineIdentifier from the job's JobType. Any other identifier is copied verbatim.
		if(job.getJobType().getIdentifier().equals(TmoleX.getResBString("KEY_JOB_TYPE_GEO"))) { 
			template.getJobType().defineIdentifier(job.getJobType());
		} else {
			template.getJobType().setIdentifier(job.getJobType().getIdentifier());
		}
	}

	private static void setPeriodicFromJob(Job job, Template template) {
		// If periodic is inactive, only the periodic field is deactivated, and kpoints and riper
		// keep their old state. If it is active, desnue is copied only when the job's riper field
		// lists it among its suboptions.
		if (job.getControlData().getControlField("periodic").isActive()) {
			template.getControlData().getControlField("periodic").setActive(true);
			template.getControlData().getControlField("periodic").setContent(job.getControlData().getControlField("periodic").getContent());
			if (job.getControlData().getControlField("kpoints").isActive()) {
				template.getControlData().getControlField("kpoints").setActive(true);
				template.getControlData().getControlField("kpoints").setContent(job.getControlData().getControlField("kpoints").getContent());
			} else {
				template.getControlData().getControlField("kpoints").setActive(false);
			}
			if (job.getControlData().getControlField("riper").isActive()) {
				template.getControlData().getControlField("riper").setActive(true);
				template.getControlData().getControlField("riper").setSubOption("sigma", job.getControlData().getControlField("riper").getSubOption("sigma").getContent());
				if (job.getControlData().getControlField("riper").getSubOptions().contains("desnue")) {
					template.getControlData().getControlField("riper").setSubOption("desnue", job.getControlData().getControlField("riper").getSubOption("desnue").getContent());
				}
			} else {
				template.getControlData().getControlField("riper").setActive(false);
			}
		} else {
			template.getControlData().getControlField("periodic").setActive(false);
		}
	}

}
