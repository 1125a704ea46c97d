/*
 * Copies the settings of a calculation template onto jobs. useTemplate rewrites one job's control
 * data and job type in place, running symmetry detection and the EHT start-orbital script along
 * the way, and throws any collected basis errors at the end. applyTemplate takes the first
 * Template in a list, reading its file if the template has no control data yet. It then either
 * prepares every sub job of an unstarted MultipleTemplateJob on a background thread, or replaces a
 * single active job with a TemplateJob copy. Both paths reset and share the fields template,
 * oneOk, errorBuilder and orbitalProgress, report ORBITALS_PROGRESS events to registered
 * OutListeners, and queue an error dialog on the Swing event thread.
 */
package de.zenrinia.tmolex.handler;

import de.zenrinia.cosmobasics.compounds.BigErrorDialog;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.ORPointGroup;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateJob;
import de.zenrinia.tmolex.projects.TemplateList;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;
import de.zenrinia.tmolex.scripthandling.EHTScript;
import de.zenrinia.tmolex.scripthandling.SymmetryScript;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

/**
 * Applies templates to jobs.
 */
public class TemplateHandler {

	/** the project list */
	private ProjectList projectList;

	/** output listener */
	private ArrayList<OutListener> outListener = new ArrayList<OutListener>();

	/** orbital processing progress */
	private int orbitalProgress = 0;

	/** the template used */
	private Template template;

	/** at least one job was prepared successfully */
	private boolean oneOk;

	/** job create/check Thread */
	private Thread createThread;

	/** the error messages */
	private StringBuilder errorBuilder = new StringBuilder();

	/**
	 * create a new TemplateHandler
	 */
	public TemplateHandler() {
	}

	/**
	 * create a new TemplateHandler
	 */
	public TemplateHandler( ProjectList projectList ) {
		// This is the only place projectList is set. applyTemplate reads the active project and
		// job from it, so a handler built with the no-argument constructor can call useTemplate
		// but not applyTemplate.
		this.projectList = projectList;
	}

	/**
	 * use a template
	 * 
	 * @param template
	 *            the template to use
	 * @param actJob
	 *            the job to use it in
	 * @param coreSettings
	 *            the core-settings for the project
	 * @throws Exception
	 */
	public synchronized void useTemplate( Template template, Job actJob, double coreSettings ) throws Exception {
		// Same as the four-argument version with huge set to false; huge is only passed on to the
		// EHT script.
		useTemplate( template, actJob, false, coreSettings );
	}

	/**
	 * use a template
	 * 
	 * @param template
	 *            the template to use
	 * @param actJob
	 *            the job to use it in
	 * @param huge
	 *            is a very huge system?
	 * @param coreSettings
	 *            the core-settings for the project
	 * @throws Exception
	 */
	public synchronized void useTemplate( Template template, Job actJob, boolean huge, double coreSettings ) throws Exception {
		// The job's control data and molecule are changed in place, one setting after another. An
		// exception thrown part way leaves the job with the template applied only up to that
		// point.
		Job job = actJob;
		StringBuilder errorMessage = new StringBuilder();
		ControlData controldata = job.getControlData();
		TmoleXMolecule molecule = controldata.getMolecule();

		// A job without atoms is rejected before any setting is touched, so symmetry detection and
		// the EHT script never run on an empty molecule.
		if ( molecule.getAtoms().size() == 0 ) {
			throw new Exception( "Please choose coordinates in job: " + actJob + " first." );
		}

		if ( template.isCheckSymmetry() ) {
			// check the symmetry:
			String oldSym = controldata.getControlField( "symmetry" ).getContent();
			// The template's symmetry threshold is stored globally before the script is created,
			// so the detection uses the template's tolerance.
			TmoleXRessources.setThrsym( template.getThrsym() );
			SymmetryScript symScript = new SymmetryScript();
			String sym = null;
			try {
				// If detection throws, sym stays null and the block below leaves coordinates,
				// point group and MOs unchanged.
				sym = symScript.runSymmetryScript( molecule, controldata.getControlField( "coord" ), job.getWorkingDirectoryPath() );
			} catch ( Exception e ) {
				// symmetry detection failed, keep the old symmetry
			}
			String[] coords;
			String coord = controldata.getControlField( "coord" ).getContent();
			// The coord field is read again after the script, which may have rewritten it. The
			// loop below takes line i as atom i, so the first lines must hold one atom each, in
			// the molecule's atom order.
			coords = coord.trim().split( "\n" );

			if ( sym != null ) {
				if ( !oldSym.equalsIgnoreCase( sym ) ) {
					// set the new symmetry
					for ( int i = 0; i < molecule.getAtoms().size(); i++ ) {
						StringTokenizer atomField = new StringTokenizer( coords[i] );
						// Fortran-style exponents such as "1.5D-01" become "1.5E-01" so that
						// Double can parse them. The value is then multiplied by BOHR before it is
						// stored on the atom.
						Double x = new Double( atomField.nextToken().replace( 'D', 'E' ) ) * CbPhysicalConstants.BOHR;
						Double y = new Double( atomField.nextToken().replace( 'D', 'E' ) ) * CbPhysicalConstants.BOHR;
						Double z = new Double( atomField.nextToken().replace( 'D', 'E' ) ) * CbPhysicalConstants.BOHR;
						// set the coordinates
						( (ORAtom) molecule.getAtoms().get( i ) ).setCoord( x, y, z );
					}

					// The molecule is told its coordinates changed before the point group is set
					// from the detected symbol.
					molecule.coordsChanged( template );

					// reset all mo's:
					if ( molecule.getMOList().getNrOfMOs() > 0 ) {
						// Existing MOs were computed for the old geometry, so they are replaced by
						// an empty list. The ecp field's active state is passed along.
						molecule.setMOList( new SCFMOList(), job.getControlData().getControlField( "ecp" ).isActive() );
					}

					molecule.setPointGroup( sym );
					ORPointGroup pg = molecule.getPointGroup();
					if ( pg == null ) {
						// A symbol that setPointGroup cannot resolve leaves the point group null.
						// The job is then aborted instead of writing an unknown symmetry.
						throw new Exception( "Unknown point group in job : " + actJob );
					} else {
						// The control file keeps the lower-case symbol, while the job type gets
						// the symbol as returned by getSfSymbol.
						job.getControlData().getControlField( "symmetry" ).setContent( molecule.getPointGroup().getSfSymbol().toLowerCase() );
						job.getJobType().setSymmetrie( molecule.getPointGroup().getSfSymbol() );
					}
				}
			}
		} else {
			// Without a symmetry check, the job type still gets the molecule's current point-group
			// symbol, so it matches the coordinates.
			job.getJobType().setSymmetrie( molecule.getPointGroup().getSfSymbol() );
		}
		try {
			// A basis that cannot be applied is logged and collected instead of thrown. The rest
			// of the template is still applied, and the message is thrown at the very end.
			molecule.setSameBasis( template.getJobType().getBasis(), job.getControlData().getControlField( "ecp" ), job.getControlData().getControlField( "soghf" ) );
		} catch ( Exception e ) {
			CbLog.getErrorLogger().log( Level.WARNING, e.getMessage(), e );
			errorMessage.append( e.getMessage() );
		}
		job.getJobType().setBasis( template.getJobType().getBasis() );
		// A NaN charge in the template means no charge is set, so the job keeps the molecule's
		// charge. Any other value is written to both the job type and the molecule.
		if ( Float.isNaN( template.getJobType().getCharge() ) ) {
			job.getJobType().setCharge( molecule.getCharge() );
		} else {
			job.getJobType().setCharge( template.getJobType().getCharge() );
			molecule.setCharge( template.getJobType().getCharge() );
		}
		// Multiplicity minus one gives the unpaired electrons; for example, multiplicity 3 gives
		// 2. A result of zero or less leaves the MO list's count as it is.
		int numUnpaired = template.getMultiplicity() - 1;
		if ( molecule.getMOList().getNrOfUnpairedElectrons() != numUnpaired && numUnpaired > 0 ) {
			molecule.getMOList().setNrOfUnpairedElectrons( numUnpaired );
		}
		// The save-aux-basis flag is forced on while the EHT script runs, and the previous value
		// is put back right after it.
		boolean auxbasis_s = TmoleXRessources.isSaveAuxBasis();
		TmoleXRessources.setSaveAuxBasis( true );

		// The fermi suboptions tmstrt, tmend, tmfac, hlcrt and stop are copied only when the
		// template's fermi field is active. Otherwise the job's fermi settings are left as they
		// are.
		if ( template.getControlData().getControlField( "fermi" ).isActive() ) {
			controldata.getControlField( "fermi" ).setActive( true );
			controldata.getControlField( "fermi" ).getSubOption( "tmstrt" ).setContent(
					template.getControlData().getControlField( "fermi" ).getSubOption( "tmstrt" ).getContent() );
			controldata.getControlField( "fermi" ).getSubOption( "tmend" ).setContent(
					template.getControlData().getControlField( "fermi" ).getSubOption( "tmend" ).getContent() );
			controldata.getControlField( "fermi" ).getSubOption( "tmfac" ).setContent(
					template.getControlData().getControlField( "fermi" ).getSubOption( "tmfac" ).getContent() );
			controldata.getControlField( "fermi" ).getSubOption( "hlcrt" ).setContent(
					template.getControlData().getControlField( "fermi" ).getSubOption( "hlcrt" ).getContent() );
			controldata.getControlField( "fermi" ).getSubOption( "stop" ).setContent(
					template.getControlData().getControlField( "fermi" ).getSubOption( "stop" ).getContent() );
		}

		EHTScript script = new EHTScript( controldata, huge );
		// The boolean argument is true only when the template's multiplicity equals
		// Template.AUTOMATIC_UHF_RHF.
		script.runEHTScript( molecule.getEhtOANames(), molecule.getEhtAOIndices(), template.getMultiplicity() == Template.AUTOMATIC_UHF_RHF, job.getWorkingDirectoryPath() );

		TmoleXRessources.setSaveAuxBasis( auxbasis_s );

		// The MO list is rebuilt from the control data the EHT script has just written, replacing
		// whatever list the molecule had before.
		molecule.setMOList( MOHandler.processMOS( controldata ), controldata.getControlField( "ecp" ).isActive() );
		// Only freezing points above -9.99999999E8 are copied. Anything lower leaves the freezing
		// point of the new MO list untouched.
		if ( template.getJobType().getFreezingPoint() > -9.99999999E8 ) {
			molecule.getMOList().setFreezingPoint( template.getJobType().getFreezingPoint(), true );
		}
		job.getJobType().setGeo( template.getJobType().isGeo(), true );
		// Both branches set the optimize suboptions internal, redundant and cartesian explicitly,
		// so nothing from earlier settings stays behind. global is switched off in both.
		if ( template.isCreateInternalCoords() ) {
			controldata.getControlField( "redundant" ).setActive( true );
			controldata.getControlField( "optimize" ).getSubOption( "internal" ).setContent( "on" );
			controldata.getControlField( "optimize" ).getSubOption( "redundant" ).setContent( "on" );
			controldata.getControlField( "optimize" ).getSubOption( "cartesian" ).setContent( "off" );
			controldata.getControlField( "optimize" ).getSubOption( "global" ).setContent( "off" );
		} else {
			controldata.getControlField( "redundant" ).setActive( false );
			controldata.getControlField( "optimize" ).getSubOption( "internal" ).setContent( "off" );
			controldata.getControlField( "optimize" ).getSubOption( "redundant" ).setContent( "off" );
			controldata.getControlField( "optimize" ).getSubOption( "cartesian" ).setContent( "on" );
			controldata.getControlField( "optimize" ).getSubOption( "global" ).setContent( "off" );
		}
		job.getJobType().setLevel( template.getJobType().getLevel() );
		// A template spin is used only for the MP2, CC2 and ADC2 levels, and a spin of 0 keeps the
		// job's own spin.
		if ( ( template.getJobType().getLevel() == JobType.MP2 ) || ( template.getJobType().getLevel() == JobType.CC2 ) || ( template.getJobType().getLevel() == JobType.ADC2 ) ) {
			if ( template.getJobType().getSpin() != 0 ) {
				job.getJobType().setSpin( template.getJobType().getSpin(), true );
			}
		}
		if ( template.getJobType().getLevel() == JobType.HF ) {
			if ( template.getJobType().isDispHF3c() ) {
				job.getJobType().setDispHF3c( true );
				// For HF-3c, disp3 is activated with the fixed content "-bj func hf-3c". Plain HF
				// clears disp3 instead.
				job.getControlData().getControlField( "disp3" ).setActive( true );
				job.getControlData().getControlField( "disp3" ).setContent( "-bj func hf-3c" );

			} else {
				job.getJobType().setDispHF3c( false );
				controldata.getControlField( "disp3" ).setActive( false );
				controldata.getControlField( "disp3" ).setContent( "" );
			}
		} else {
			// The job's level was set from the template above, so this compares against the
			// template's level. Every other non-HF level switches disp and disp3 off.
			if ( job.getJobType().getLevel() == JobType.DFT_DISP ) {
				controldata.getControlField( "disp" ).setActive( false );
				controldata.getControlField( "disp3" ).setActive( false );
				controldata.getControlField( "disp3" ).setContent( "" );
				controldata.getControlField( "disp4" ).setActive( false );
				// The template's disp code selects the field. 1 turns on disp, 2 turns on disp3
				// with empty content, 3 turns on disp3 with "bj", and 4 turns on disp4. Any other
				// code leaves all three off, because they were all cleared just above.
				if ( template.getJobType().getDisp() == 1 ) {
					controldata.getControlField( "disp" ).setActive( true );
				} else {
					controldata.getControlField( "disp" ).setActive( false );
				}
				if ( ( template.getJobType().getDisp() == 2 || template.getJobType().getDisp() == 3 ) ) {
					controldata.getControlField( "disp3" ).setActive( true );
					if ( template.getJobType().getDisp() == 3 ) {
						controldata.getControlField( "disp3" ).setContent( "bj" );
					} else {
						controldata.getControlField( "disp3" ).setContent( "" );
					}
				} else {
					if ( template.getJobType().getDisp() == 4 ) {
						controldata.getControlField( "disp4" ).setActive( true );
					} else {
						controldata.getControlField( "disp3" ).setActive( false );
						controldata.getControlField( "disp3" ).setContent( "" );
					}
				}
			} else {
				controldata.getControlField( "disp" ).setActive( false );
				controldata.getControlField( "disp3" ).setActive( false );
				controldata.getControlField( "disp3" ).setContent( "" );
			}
		}
		job.getJobType().setRi( template.getJobType().isRi() );
		job.setBGradient( template.getJobType().isGradient() );
		// lenonly is set only for a periodic DFT job that has an active periodic field and neither
		// geometry optimisation nor gradient.
		if ( ( job.getJobType().getLevel() == JobType.DFT_PERIODIC ) && controldata.getControlField( "periodic" ).isActive() && !job.getJobType().isGeo() && !job.getJobType().isGradient() ) {
			controldata.getControlField( "riper" ).setActive( true );
			controldata.getControlField( "riper" ).setSubOption( "lenonly", "on" );
		} else {
			// Otherwise lenonly is removed, and riper is turned off only when no suboption or
			// content is left that still needs it.
			controldata.getControlField( "riper" ).deleteSubOption( "lenonly" );
			if ( !controldata.getControlField( "riper" ).hasSuboptions() && controldata.getControlField( "riper" ).getContent().isEmpty() ) {
				controldata.getControlField( "riper" ).setActive( false );
			}
		}
		if ( template.getJobType().getLevel() == JobType.DFT_PERIODIC ) {
			// kpoints are copied only when the template has an active, non-blank kpoints field and
			// the job's molecule has a periodicity. The copy is trimmed to the cell's dimension.
			if ( template.getControlData().getControlField( "kpoints" ).isActive() && ( template.getControlData().getControlField( "kpoints" ).getContent().trim().length() > 0 ) ) {
				if ( ( job.getJobType().getControlData() != null ) && ( job.getJobType().getControlData().getMolecule() != null ) && ( job.getJobType().getControlData().getMolecule().getPeriodicity() != null ) ) {
					if ( job.getJobType().getControlData().getMolecule().getPeriodicity().getDimension() == 3 ) {
						controldata.getControlField( "kpoints" ).setContent( template.getControlData().getControlField( "kpoints" ).getContent() );
					} else if ( job.getJobType().getControlData().getMolecule().getPeriodicity().getDimension() == 2 ) {
						// For two dimensions, everything from the last space on is cut off; for
						// example, "nkpoints 4 4 4" becomes "nkpoints 4 4".
						controldata.getControlField( "kpoints" ).setContent(
								template.getControlData().getControlField( "kpoints" ).getContent().trim().substring( 0, template.getControlData().getControlField( "kpoints" ).getContent().trim().lastIndexOf( " " ) ) );
					} else if ( job.getJobType().getControlData().getMolecule().getPeriodicity().getDimension() == 1 ) {
						// A 1-dimensional cell keeps only the first k-point count, so "nkpoints 4 4 4"
						// becomes "nkpoints 4".
						String[] kpoints = template.getControlData().getControlField( "kpoints" ).getContent().trim().split( "\\s+" );
						controldata.getControlField( "kpoints" ).setContent( kpoints[0] + " " + kpoints[1] );
					}
				}
			}
			// A non-blank desnue in an active template riper field turns riper on in the job and
			// copies the value. Otherwise any desnue already in the job is removed.
			if ( template.getControlData().getControlField( "riper" ).isActive() && template.getControlData().getControlField( "riper" ).hasSubOption( "desnue" ) && template.getControlData().getControlField( "riper" ).getSubOption( "desnue" ).getContent().trim().length() > 0 ) {

				controldata.getControlField( "riper" ).setActive( true );
				controldata.getControlField( "riper" ).setSubOption( "desnue", template.getControlData().getControlField( "riper" ).getSubOption( "desnue" ).getContent() );
			} else if ( controldata.getControlField( "riper" ).hasSubOption( "desnue" ) ) {
				controldata.getControlField( "riper" ).deleteSubOption( "desnue" );
			}
			// sigma follows the same rule as desnue: copied when the template has a non-blank
			// value, removed from the job otherwise.
			if ( template.getControlData().getControlField( "riper" ).isActive() && template.getControlData().getControlField( "riper" ).hasSubOption( "sigma" ) && template.getControlData().getControlField( "riper" ).getSubOption( "sigma" ).getContent().trim().length() > 0 ) {

				controldata.getControlField( "riper" ).setActive( true );
				controldata.getControlField( "riper" ).setSubOption( "sigma", template.getControlData().getControlField( "riper" ).getSubOption( "sigma" ).getContent() );
			} else if ( controldata.getControlField( "riper" ).hasSubOption( "sigma" ) ) {
				controldata.getControlField( "riper" ).deleteSubOption( "sigma" );
			}

			if ( controldata.getMolecule().getPeriodicity() != null ) {
				// The molecule's cell is written back into the control keywords after the periodic
				// settings above.
				controldata.getControlKeywords().setCellToControl( controldata.getMolecule().getPeriodicity() );
			}
		}
		if ( template.getControlData().getControlField( "scfdamp" ).isActive() ) {
			// start, min and step are copied only when the template's scfdamp is active; an
			// inactive template keeps the job's damping values.
			controldata.getControlField( "scfdamp" ).setSubOption( "start", template.getControlData().getControlField( "scfdamp" ).getSubOption( "start" ).getContent() );
			controldata.getControlField( "scfdamp" ).setSubOption( "min", template.getControlData().getControlField( "scfdamp" ).getSubOption( "min" ).getContent() );
			controldata.getControlField( "scfdamp" ).setSubOption( "step", template.getControlData().getControlField( "scfdamp" ).getSubOption( "step" ).getContent() );
		}
		job.getJobType().setWriteGasphaseGeometry( template.getJobType().isWriteGasphaseGeometry() );
		if ( controldata.getControlField( "dft" ).isActive() ) {
			// Functional and grid size are copied only when the job's dft field is already active.
			// Non-DFT jobs keep their control data free of these suboptions.
			controldata.getControlField( "dft" ).getSubOption( "functional" ).setContent( template.getJobType().getFunctional() );
			job.getJobType().setFunctional( template.getJobType().getFunctional() );
			controldata.getControlField( "dft" ).getSubOption( "gridsize" ).setContent( template.getGridsize() );
			// radsize and diffuse are never copied from the template. They are only deleted from
			// the job when the template lacks them or has them blank, so an existing job value
			// survives otherwise.
			if ( template.getControlData().getControlField( "dft" ).getSubOption( "radsize" ) == null || template.getControlData().getControlField( "dft" ).getSubOption( "radsize" ).getContent().trim().length() < 1 ) {
				controldata.getControlField( "dft" ).deleteSubOption( "radsize" );
			}
			if ( template.getControlData().getControlField( "dft" ).getSubOption( "diffuse" ) == null || template.getControlData().getControlField( "dft" ).getSubOption( "diffuse" ).getContent().trim().length() < 1 ) {
				controldata.getControlField( "dft" ).deleteSubOption( "diffuse" );
			}
		}
		if ( job.getJobType().isGeo() ) {
			// GeoOpt
			if ( template.getJobType().getMethod() == JobType.EX_STATE ) {
				if ( template.getJobType().getParameterForMethod() != 0 ) {
					if ( controldata.getControlField( "uhf" ).isActive() ) {
						// UHF
						job.getJobType().setExcitedSettings( template.isTriplet(), null, template.getNoOfExcitations(), null, template.getUnit() );
					} else {
						// not UHF
						job.getJobType().setExcitedSettings( false, null, template.getNoOfExcitations(), null, template.getUnit() );
					}

					// With a non-zero parameter, the method is set with false and that parameter.
					// A zero parameter uses true with 0 instead.
					job.getJobType().setMethod( template.getJobType().getMethod(), false, template.getJobType().getParameterForMethod() );
				} else {
					// no parameter set for excited states: use the default
					job.getJobType().setMethod( JobType.EX_STATE, true, 0 );
				}
			} else {
				job.getJobType().setMethod( template.getJobType().getMethod(), true, 0 );
			}
			// A zero template value for geometry cycles, energy or gradient threshold means
			// nothing is set, and the job keeps its own value.
			if ( template.getJobType().getParamGeoCycles() != 0 ) {
				job.getJobType().setParamGeoCycles( template.getJobType().getParamGeoCycles() );
			}
			if ( template.getJobType().getParamGeoEnergy() != 0 ) {
				job.getJobType().setParamGeoEnergy( template.getJobType().getParamGeoEnergy() );
			}
			if ( template.getJobType().getParamGeoGradient() != 0 ) {
				job.getJobType().setParamGeoGradient( template.getJobType().getParamGeoGradient() );
			}
			if ( template.getJobType().isIncludeWeightDerivatives() ) {
				job.getJobType().setIncludeWeightDerivatives( true );
			} else {
				job.getJobType().setIncludeWeightDerivatives( false );
			}
			if ( template.getJobType().isOptimizeCell() ) {
				job.getJobType().setOptimizeCell( true );
			} else {
				job.getJobType().setOptimizeCell( false );
			}
			// Geometry jobs use the two-argument setCoreData, without the RI flag.
			job.getJobType().setCoreData( coreSettings, job.getNoOfCPU() );
		} else {
			if ( ( template.getJobType().getMethod() == JobType.EX_STATE ) || ( template.getJobType().getMethod() == JobType.EX_STATE_VE ) || ( template.getJobType().getMethod() == JobType.EX_STATE_GD ) ) {
				if ( template.getJobType().getParameterForMethod() != 0 ) {
					job.getJobType().setMethod( template.getJobType().getMethod(), false, template.getJobType().getParameterForMethod() );
					// A parameter in the range 30 to 99, a missing number of excitations or a
					// missing unit skips setExcitedSettings. In that case 30 writes "scfinstab
					// dynpol" and 60 writes "scfinstab hyperpol", each as unit, line break and
					// frequency, and other parameters write nothing further.
					if ( ( ( template.getJobType().getParameterForMethod() >= 30 ) && ( template.getJobType().getParameterForMethod() < 100 ) ) || ( template.getNoOfExcitations() == null ) || ( template.getUnit() == null ) ) {
						if ( template.getJobType().getParameterForMethod() == 30 ) {
							controldata.getControlField( "scfinstab dynpol" ).setContent( template.getUnit() + ControlData.lineBreak + template.getFrequency() );
						} else if ( template.getJobType().getParameterForMethod() == 60 ) {
							controldata.getControlField( "scfinstab hyperpol" ).setContent( template.getUnit() + ControlData.lineBreak + template.getFrequency() );
						}
					} else {
						// Here the resource string DEF_VALUE_ALL is passed. The non-UHF call
						// passes the number of excitations and null a second time through the
						// longer overload.
						if ( controldata.getControlField( "uhf" ).isActive() ) {
							// UHF
							job.getJobType().setExcitedSettings( template.isTriplet(), TmoleX.getResBString( "DEF_VALUE_ALL" ), template.getNoOfExcitations(), null, template.getUnit() );
						} else {
							// not UHF
							job.getJobType().setExcitedSettings( template.isTriplet(), TmoleX.getResBString( "DEF_VALUE_ALL" ), template.getNoOfExcitations(), null, template.getUnit(), template.getNoOfExcitations(), null );
						}
					}
				} else {
					job.getJobType().setMethod( template.getJobType().getMethod(), true, 0 );
				}
				// Excited-state single-point jobs pass the RI flag to setCoreData; it was already
				// copied from the template above.
				job.getJobType().setCoreData( job.getJobType().isRi(), coreSettings, job.getNoOfCPU() );
			} else {
				job.getJobType().setMethod( template.getJobType().getMethod(), true, 0 );
				// Method codes between 11 and 99, except FREQ_NUMERICALLY, use the two-argument
				// setCoreData. Every other method passes the RI flag as well.
				if ( ( template.getJobType().getMethod() > 10 ) && ( template.getJobType().getMethod() < 100 ) && ( template.getJobType().getMethod() != JobType.FREQ_NUMERICALLY ) ) {
					job.getJobType().setCoreData( coreSettings, job.getNoOfCPU() );
				} else {
					job.getJobType().setCoreData( job.getJobType().isRi(), coreSettings, job.getNoOfCPU() );
				}
				if ( job.getJobType().getMethod() == JobType.PROPERTY_FUKUI ) {
					// Each Fukui charge and multiplicity is copied on its own; a null in the
					// template keeps the job's value.
					if ( template.getJobType().getCharge1Fukui() != null ) {
						job.getJobType().setCharge1Fukui( template.getJobType().getCharge1Fukui() );
					}
					if ( template.getJobType().getMultiplicity1Fukui() != null ) {
						job.getJobType().setMultiplicity1Fukui( template.getJobType().getMultiplicity1Fukui() );
					}
					if ( template.getJobType().getCharge2Fukui() != null ) {
						job.getJobType().setCharge2Fukui( template.getJobType().getCharge2Fukui() );
					}
					if ( template.getJobType().getMultiplicity2Fukui() != null ) {
						job.getJobType().setMultiplicity2Fukui( template.getJobType().getMultiplicity2Fukui() );
					}
				}
			}

		}
		// The Raman flag is always copied, so a template without Raman switches it off in the job.
		if ( template.getJobType().isRaman() ) {
			job.getJobType().setRaman( true );
		} else {
			job.getJobType().setRaman( false );
		}
		// SCF iteration limit and the two convergence values are written unconditionally, so they
		// always come from the template.
		controldata.getControlField( "scfiterlimit" ).setContent( template.getScfiterlimit() );
		controldata.getControlField( "scfconv" ).setContent( template.getScfconv() );
		controldata.getControlField( "denconv" ).setContent( template.getDenconv() );

		controldata.getControlField( "cosmo" ).setActive( template.isCosmo() );
		controldata.getControlField( "cosmo_atoms" ).setActive( template.isCosmo_atoms() );
		controldata.getControlField( "cosmo_out" ).setActive( template.isCosmo_out() );
		// The default check below uses the template's output name without its extension. strEnd
		// keeps the part from the last dot on, or stays empty when the name has no dot.
		String baseName = template.getFileCosmo_out();
		String strEnd = "";
		if ( baseName.indexOf( "." ) != -1 ) {
			baseName = baseName.substring( 0, baseName.lastIndexOf( "." ) );
			strEnd = template.getFileCosmo_out().substring( template.getFileCosmo_out().lastIndexOf( "." ) );
		}
		// A default name is replaced by the job directory's name plus the extension. For example,
		// a directory "job1" and extension ".cosmo" give "job1.cosmo". Without a working
		// directory, or for any other name, the template's name is used as it is.
		if ( baseName.equals( Template.FN_COSMO_DEFAULT ) || baseName.equals( Template.FN_OLD_COSMO_DEFAULT ) ) {
			if ( job.getWorkingDirectory() != null ) {
				controldata.getControlField( "cosmo_out" ).setFileName( job.getWorkingDirectory().getName() + strEnd );
			} else {
				controldata.getControlField( "cosmo_out" ).setFileName( template.getFileCosmo_out() );
			}
		} else {
			controldata.getControlField( "cosmo_out" ).setFileName( template.getFileCosmo_out() );
		}
		// A non-empty template epsilon is written when cosmo is active. The suboption is created
		// with "=" as separator if missing, or else its content is replaced.
		if ( controldata.getControlField( "cosmo" ).isActive() && ( template.getEpsilon() != null ) && ( template.getEpsilon().length() > 0 ) ) {
			if ( controldata.getControlField( "cosmo" ).getSubOption( "epsilon" ) == null ) {
				controldata.getControlField( "cosmo" ).setSubOption( "epsilon", template.getEpsilon(), template.getEpsilon(), "=" );
			} else {
				controldata.getControlField( "cosmo" ).getSubOption( "epsilon" ).setContent( template.getEpsilon() );
			}
		} else {
			if ( controldata.getControlField( "cosmo" ).isActive() && template.getControlData() != null && template.getControlData().getControlField( "cosmo" ).getSubOption( "epsilon" ) == null
					&& controldata.getControlField( "cosmo" ).getSubOption( "epsilon" ) == null ) {
				controldata.getControlField( "cosmo" ).deleteSubOption( "epsilon" );
			}
		}
		// cosmo_isorad can only be active together with cosmo; an inactive cosmo always clears it.
		if ( controldata.getControlField( "cosmo" ).isActive() && template.isCosmo_isorad() ) {
			controldata.getControlField( "cosmo_isorad" ).setActive( true );
		} else {
			controldata.getControlField( "cosmo_isorad" ).setActive( false );
		}
		// use_contcav is written without content when the template's active cosmo field has it.
		// Otherwise it is removed from the job.
		if ( template.getControlData() != null && template.getControlData().getControlField( "cosmo" ).isActive() && template.getControlData().getControlField( "cosmo" ).hasSubOption( "use_contcav" ) ) {
			// write only the suboption
			controldata.getControlField( "cosmo" ).setSubOption( "use_contcav", "" );
		} else {
			controldata.getControlField( "cosmo" ).deleteSubOption( "use_contcav" );
		}
		if ( controldata.getControlField( "cosmo" ).isActive() ) {
			// ion is removed from an active cosmo field; the template offers no value for it.
			controldata.getControlField( "cosmo" ).deleteSubOption( "ion" );
		}
		// to be sure:
		controldata.getControlField( "cosmo" ).setContent( "" );

		if ( job.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS ) {
			// A zero HOMO or LUMO selection in the template keeps the job's selected orbital.
			if ( template.getJobType().getSelectedOrbitalHomo() != 0 ) {
				job.getJobType().setSelectedOrbitalHomo( template.getJobType().getSelectedOrbitalHomo() );
			}
			if ( template.getJobType().getSelectedOrbitalLumo() != 0 ) {
				job.getJobType().setSelectedOrbitalLumo( template.getJobType().getSelectedOrbitalLumo() );
			}
		}
		if ( job.getJobType().getLevel() == JobType.SEMI_EMP ) {
			job.getJobType().setSemiEmpFunctional( template.getJobType().getSemiEmpFunctional() );
		}

		// When the job's tb field is active, etemp is taken from the template. This expects the
		// template's tb field to carry an etemp suboption; the value is either replaced or added.
		if ( job.getJobType().getControlData().getControlField( "tb" ).isActive() ) {
			if ( job.getJobType().getControlData().getControlField( "tb" ).hasSubOption( "etemp" ) ) {
				job.getJobType().getControlData().getControlField( "tb" ).getSubOption( "etemp" ).setContent( template.getJobType().getControlData().getControlField( "tb" ).getSubOption( "etemp" ).getContent() );
			} else {
				job.getJobType().getControlData().getControlField( "tb" ).setSubOption( "etemp", template.getJobType().getControlData().getControlField( "tb" ).getSubOption( "etemp" ).getContent() );
			}
		}

		// An active job turpac takes the template's content. An inactive job turpac stays
		// inactive, whatever the template's state.
		if ( job.getJobType().getControlData().getControlField( "turpac" ).isActive() ) {
			job.getJobType().getControlData().getControlField( "turpac" ).setContent( template.getJobType().getControlData().getControlField( "turpac" ).getContent() );
		} else if ( !template.getJobType().getControlData().getControlField( "turpac" ).isActive() ) {
			job.getJobType().getControlData().getControlField( "turpac" ).setActive( false );
		}

		// The job is marked as no longer holding default settings once the template has been
		// applied.
		job.setDefaults( false );
		// Basis errors collected above are thrown only after all settings are written. Messages of
		// two characters or fewer after trimming are ignored.
		if ( errorMessage.toString().trim().length() > 2 ) {
			throw new Exception( errorMessage.toString() );
		}
	}

	/**
	 * applyes a template to a turbomole calculation
	 * 
	 * @param templateList
	 * @param path
	 *            the file to use as template
	 * @throws Exception
	 * @deprecated better use the version with core-settings
	 */
	@Deprecated
	public synchronized void applyTemplate( TemplateList templateList, String path ) throws Exception {
		// 500.0 is used as the core setting for this older entry point.
		applyTemplate( templateList, path, 500.0 );
	}

	/**
	 * applyes a template to a turbomole calculation
	 * 
	 * @param templateList
	 * @param path
	 *            the file to use as template
	 * @param coreSettings
	 *            core settings for project
	 * @throws Exception
	 */
	public synchronized void applyTemplate( TemplateList templateList, String path, final double coreSettings ) throws Exception {
		// The first Template entry in the list is used. If it has no control data yet, the file at
		// path is read into the list first, and read errors are only logged.
		template = null;
		for ( int i = 0; i < templateList.size(); i++ ) {
			if ( templateList.get( i ) instanceof Template ) {
				if ( ( (Template) templateList.get( i ) ).getControlData() == null ) {
					if ( ( path != null ) && ( new File( path ).exists() ) ) {
						try {
							// now read the content of the selected Template
							new TemplateReader().readTemplate( templateList, new File( path ) );
						} catch ( Exception e ) {
							CbLog.getErrorLogger().log( Level.WARNING, e.getMessage(), e );
						}
					}
				}
				// The entry is fetched from the list after the read, so it is whatever the reader
				// left at that position. If the list holds no Template, template stays null.
				template = (Template) templateList.get( i );
				break;
			}
		}
		// These fields are shared with the background thread and the error dialog, so each call
		// starts them fresh.
		oneOk = false;
		errorBuilder = new StringBuilder();
		orbitalProgress = 0;
		// Only an unstarted MultipleTemplateJob takes this branch. An already started one matches
		// neither branch, so the call ends after the resets above.
		if ( ( projectList.getActProject().getJobList().getActJob() instanceof MultipleTemplateJob ) && ( projectList.getActProject().getJobList().getActJob().getStartTime() == 0 ) ) {
			( (MultipleTemplateJob) projectList.getActProject().getJobList().getActJob() ).setCore( coreSettings );
			( (MultipleTemplateJob) projectList.getActProject().getJobList().getActJob() ).setTemplateList( templateList );
			( (MultipleTemplateJob) projectList.getActProject().getJobList().getActJob() ).setTemplateFile( path, true );
			// The parent job gets a working directory before the thread starts, because each sub
			// job's directory is created inside it.
			if ( projectList.getActProject().getJobList().getActJob().getWorkingDirectory() == null ) {
				// create a new working directory
				String jobDirectory = new ProjectHandler().getNewJobDirectory( projectList.getActProject().getJobList().getActJob(), true, false, false, false );
				projectList.getActProject().getJobList().getActJob().setWorkingDirectory( new File( jobDirectory ) );
				projectList.getActProject().getJobList().getActJob().setWorkingDirectoryPath( jobDirectory );
			}
			// getCreateThread returns this thread, so callers can wait for it to finish.
			createThread = new Thread() {
				@Override
				public void run() {
					// Each sub job gets a directory under the parent's directory, named after its
					// molecule. It also gets the parent's title, core setting, template list and
					// file before createJob applies the template.
					MultipleTemplateJob actJob = ( (MultipleTemplateJob) projectList.getActProject().getJobList().getActJob() );
					for ( int i = 0; i < actJob.getJobList().size(); i++ ) {
						try {
							if ( template != null ) {
								File saveDir = new File( actJob.getWorkingDirectory() + File.separator + actJob.getJobList().getJob( i ).getControlData().getMolecule().getName() );
								if ( !saveDir.exists() ) {
									saveDir.mkdirs();
								}
								actJob.getJobList().getJob( i ).setWorkingDirectory( saveDir );
								actJob.getJobList().getJob( i ).setWorkingDirectoryPath( saveDir.getAbsolutePath() );
								actJob.getJobList().getJob( i ).setProjectTitle( actJob.getProjectTitle() );
								( (TemplateJob) actJob.getJobList().getJob( i ) ).setCore( coreSettings );
								( (TemplateJob) actJob.getJobList().getJob( i ) ).setTemplateList( templateList );
								( (TemplateJob) actJob.getJobList().getJob( i ) ).setTemplateFile( path, true );

								( (TemplateJob) actJob.getJobList().getJob( i ) ).createJob( ( (TemplateJob) actJob.getJobList().getJob( i ) ).getControlData().getMolecule(), template );
							} else {
								// Without a template, no sub job is created. Each one counts as
								// usable, but checkMos below still decides whether it stays
								// startable.
								oneOk = true;
							}

						} catch ( Exception e ) {
							// A failing sub job is logged and its message collected, and the loop
							// carries on with the next one.
							CbLog.getErrorLogger().log( Level.WARNING, e.getMessage(), e );
							errorBuilder.append( TmoleX.resBTmoleX.getString( "MESS_PROBLEMS_WHILE_USING_TEMPLATE_IN_JOB" ) ).append( actJob.getJobList().getJob( i ) ).append( "\n" ).append( e.getMessage() ).append( "\n" );
						}
						// checkMos runs even after an exception. A sub job whose MOs fail the
						// check is made unstartable, while any passing job lets the parent be
						// marked ready to run.
						if ( actJob.getJobList().getJob( i ).checkMos() ) {
							oneOk = true;
						} else {
							( (TemplateJob) actJob.getJobList().getJob( i ) ).setStartable( false );
						}
						// Progress is measured before the current job counts as done. With 4 sub
						// jobs, the reported values are 0, 25, 50 and 75, and 100 follows after
						// the loop.
						orbitalProgress = Math.round( i / (float) actJob.getJobList().size() * 100 );
						actJob.getJobList().getJob( i ).setDefaults( false );
						// Inside the thread, this is the thread object, so these events carry the
						// thread as their source rather than the handler.
						fireFileEvent( this, OutEvent.ORBITALS_PROGRESS );
					}
					orbitalProgress = 100;
					fireFileEvent( this, OutEvent.ORBITALS_PROGRESS );
					actJob.setDefaults( false );
					if ( oneOk ) {
						// The parent is marked ready to run only if at least one sub job passed.
						projectList.setReadyToRun( actJob );
					}

					// create the error message
					SwingUtilities.invokeLater( new ViewErrorDialog() );
				}
			};
			createThread.start();
		} else if ( !( projectList.getActProject().getJobList().getActJob() instanceof MultipleTemplateJob ) ) {
			// only one job
			Job job = null;
			// For a single job, the reported progress goes straight from 0 to 100.
			orbitalProgress = 0;
			try {
				TemplateJob templateJob = new TemplateJob( templateList, path );

				job = projectList.getActProject().getJobList().getActJob();
				Integer oldJobId = job.getJobID();
				boolean removeOldJobIdFromList = false;
				boolean keepOldFiles = false;
				// The old job's directory is reused, and the old job is replaced, when it is
				// unstarted with no parent or temporary and already started. An unstarted job with
				// a parent, or a started one that is not temporary, stays in the list next to the
				// new job.
				if ( ( job.isTemporarily() || ( job.getStartTime() == 0 ) ) && ( ( job.getStartTime() != 0 ) || ( job.getParentJob() == null ) ) ) {
					// reuse the directory of the existing job and replace it in the job list
					templateJob.setWorkingDirectoryPath( job.getWorkingDirectoryPath() );
					removeOldJobIdFromList = true;
					keepOldFiles = true;
				}

				// copy content of old job
				job = projectList.getActProject().copyOldJob( job, templateJob, "", true, false, keepOldFiles );
				if ( removeOldJobIdFromList ) {
					// remove from job list
					projectList.getActProject().getJobList().closeJob( oldJobId );
				}

				// The copy becomes the active job before the template changes it.
				projectList.getActProject().getJobList().setActJob( Integer.valueOf( job.getJobID() ) );
				if ( template != null ) {
					// useTemplate is synchronized on the same handler. Java monitors are
					// reentrant, so this nested call does not block.
					useTemplate( template, job, coreSettings );
				}
				fireFileEvent( this, OutEvent.ORBITALS_PROGRESS );
				job.setDefaults( false );
				// oneOk is set only after the whole single-job sequence ran without an exception.
				oneOk = true;
			} catch ( Exception e ) {
				CbLog.getErrorLogger().log( Level.WARNING, e.getMessage(), e );
				// The error text names the job that was current when the exception occurred, which
				// can be the old job if copying failed.
				errorBuilder.append( TmoleX.resBTmoleX.getString( "MESS_PROBLEMS_WHILE_USING_TEMPLATE_IN_JOB" ) ).append( job ).append( "\n" ).append( e.getMessage() ).append( "\n" );
			}
			orbitalProgress = 100;

			fireFileEvent( this, OutEvent.ORBITALS_PROGRESS );
			if ( oneOk ) {
				// Only a successful run marks the job ready; the dialog is queued in either case
				// and shows nothing when no errors were collected.
				projectList.setReadyToRun( job );
			}
			// create the error message
			SwingUtilities.invokeLater( new ViewErrorDialog() );
		}
	}

	/**
	 * Shows the collected error messages.
	 */
	protected class ViewErrorDialog implements Runnable {

		/**
		 * create a new ViewErrorDialog
		 */
		public ViewErrorDialog() {
		}

		/**
		 * On systems whose file separator is not "/", a message whose trimmed length is 3 or more
		 * and whose length is under 300 is shown in a simple warning pane. Longer messages, and
		 * any message on systems with "/" as separator, go to BigErrorDialog. Text of two
		 * characters or fewer shows nothing.
		 */
		@Override
		public void run() {
			// create the error message
			if ( !System.getProperty( "file.separator" ).equals( "/" ) && ( errorBuilder.toString().trim().length() > 2 ) && ( errorBuilder.toString().length() < 300 ) ) {
				JOptionPane.showMessageDialog( ErrorInformationFrame.getMainAppWindow(), errorBuilder.toString(), CbConfiguration.resBCbasics.getString( "DT_WARNING" ), JOptionPane.WARNING_MESSAGE );
			} else if ( errorBuilder.toString().length() > 2 ) {
				// otherwise show the errors in a bigger dialog:
				new BigErrorDialog( errorBuilder );
			}
		}
	}

	/**
	 * @return createThread
	 */
	public Thread getCreateThread() {
		// This is null until applyTemplate has prepared an unstarted MultipleTemplateJob.
		return createThread;
	}

	/**
	 * @return the orbitalProgress
	 */
	public int getOrbitalProgress() {
		// The value runs from 0 to 100. While a background thread runs, it is written from that
		// thread.
		return orbitalProgress;
	}

	/**
	 * The same event is passed to each listener in the order the listeners were registered.
	 */
	public void fireFileChanged( final OutEvent evt ) {
		for ( OutListener l : outListener ) {
			l.fileChanged( evt );
		}
	}

	/**
	 * Wraps the source and event type, such as ORBITALS_PROGRESS, into an OutEvent and sends it to
	 * all listeners.
	 */
	public synchronized void fireFileEvent( Object source, int type ) {
		OutEvent e = new OutEvent( source, type );
		fireFileChanged( e );
	}

	/**
	 * A listener that is already registered is not added a second time, so it gets each event only
	 * once.
	 */
	public void addOutListener( OutListener outListener ) {
		if ( !this.outListener.contains( outListener ) ) {
			this.outListener.add( outListener );
		}
	}

	/**
	 * Removing a listener that is not registered does nothing.
	 */
	public void removeOutListener( OutListener outListener ) {
		if ( this.outListener.contains( outListener ) ) {
			this.outListener.remove( outListener );
		}
	}
}
