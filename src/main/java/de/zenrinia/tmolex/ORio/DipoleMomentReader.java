/*
 * Builds the dipole-moment text of a Job from its control data and extracts values from that text.
 * readAllFromDipoleMoment chooses a "dipole from ..." control field by job type and puts a
 * "$dipole from ..." header line before the field's content. readDipoleMoment pulls the magnitude
 * out of that text, and readDipoleMomentVectorCoords pulls out the three components. An empty
 * string means no dipole text was chosen.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.util.Vector3D;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.util.Patterns;

import java.util.regex.Matcher;
import de.zenrinia.tmolex.projects.JobType;

public class DipoleMomentReader {
	private final Job job;

	public DipoleMomentReader(Job job) {
		this.job = job;
	}

	/**
	 * Returns the first PDECIMAL match at or after the "| dipole |" marker. If the text is empty,
	 * lacks the marker or has no number after it, the text is returned unchanged, so callers may
	 * receive the whole block or "".
	 */
	public String readDipoleMoment() {
		String dipoleMoment = readAllFromDipoleMoment();	
		// more or less empty - nothing?
		if (dipoleMoment != null && dipoleMoment.length() > 0) {
			// scan only the text behind the line that contains '| dipole
			// | =
			// xxx a.u.'
			
			if (dipoleMoment.contains("| dipole |")) {
				Matcher m = Patterns.PDECIMAL.matcher(dipoleMoment);
				if (m.find(dipoleMoment.indexOf("| dipole |"))) {
					// find first decimal number
					dipoleMoment = dipoleMoment.substring(m.start(), m.end());
				}
			}
		}
		
		return dipoleMoment;
	}

	/**
	 * Returns the coordinates from dipole vector
	 * @return Vector3D
	 */
	public Vector3D readDipoleMomentVectorCoords() {

		Vector3D vector3D = new Vector3D();
		// Row 0 is the header added by readAllFromDipoleMoment, so rows 1 and 2 are the first two
		// content lines. Fewer than three rows throws ArrayIndexOutOfBoundsException, and this
		// includes the empty result for a MultipleJob.
		String[] strRows = readAllFromDipoleMoment().split(System.getProperty("line.separator"));
		String strCoords = strRows[1] + System.getProperty("line.separator") + strRows[2]; 

		// more or less empty - nothing?
		if (strCoords != null && strCoords.length() > 0) {
			// keep only the text in front of 'a.u.' or '| dipole |'
			
			if( strCoords.indexOf("a.u.")!=-1){
				// "a.u." is checked first. Cutting before it, or else before "| dipole |", leaves
				// only the component text.
				strCoords = strCoords.substring(0, strCoords.indexOf("a.u."));
			} else if( strCoords.indexOf("| dipole |") != -1) {
				strCoords = strCoords.substring(0, strCoords.indexOf("| dipole |"));
			}
			
			// parse the coordinates
			strCoords = strCoords.replaceAll("\\s+", " ");
			String[] strC = strCoords.split(" ");
			double[] d= new double[3];
			// Tokens 1, 3 and 5 are read, so the text must alternate a label and a number starting
			// at token 0. For example, "x 0.1 y 0.2 z 0.3" gives (0.1, 0.2, 0.3). A leading space
			// adds an empty token 0 and shifts every index, and a token that is not a number
			// throws NumberFormatException.
			d[0] = Double.valueOf(strC[1]);
			d[1] = Double.valueOf(strC[3]);
			d[2] = Double.valueOf(strC[5]);
			
			vector3D.setPoint(d);
		}
		return vector3D;
	}
	
	
	/**
	 * Returns the lines of the control data holding the dipole moment,
	 * chosen by the job type
	 * 
	 * @return String
	 */
	public String readAllFromDipoleMoment() {
		String dipoleMoment;
		// A MultipleJob yields "", and so does a job whose job type is null.
		if (job instanceof MultipleJob) {
			dipoleMoment = "";
		} else if (job.getJobType() != null) {
			String lineSep = System.getProperty("line.separator");
			// This branch handles jobs that are neither geometry tasks nor TRANS. The method
			// checks run before the level checks, so a FREQ, NMR, excited-state or property job
			// yields "" whatever its level.
			if (!job.getJobType().isGeo()
					&& job.getJobType().getMethod() != JobType.TRANS) {
				// simple (single point)
				if (job.getJobType().getMethod() == JobType.FREQ
						|| job.getJobType().getMethod() == JobType.NMR
						|| job.getJobType().getMethod() == JobType.EX_STATE
						|| job.getJobType().getMethod() == JobType.EX_STATE_VE
						|| job.getJobType().getMethod() == JobType.EX_STATE_GD) {
					dipoleMoment = "";
				} else if (job.getJobType().getMethod() == JobType.PROPERTY_LOEWDIN
						|| job.getJobType().getMethod() == JobType.PROPERTY_MULLIKEN
						|| job.getJobType().getMethod() == JobType.PROPERTY_NBO
						|| job.getJobType().getMethod() == JobType.PROPERTY_PABOON
						|| job.getJobType().getMethod() == JobType.PROPERTY_WIBERG) {
					dipoleMoment = "";
				} else if (job.getJobType().getLevel() == JobType.RI_RPA) {
					// For RI_RPA, and for CC2, MP2 or ADC2 below, the field is used only when it
					// is active; otherwise the result is "".
					if (job.getControlData().getControlField("dipole from rirpa").isActive()) {
						dipoleMoment = "$dipole from rirpa"
								+ lineSep
								+ job.getControlData().getControlField(
										"dipole from rirpa").getContent();
					} else {
						dipoleMoment = "";
					}
				} else if (job.getJobType().getLevel() == JobType.CC2
						|| job.getJobType().getLevel() == JobType.MP2
						|| job.getJobType().getLevel() == JobType.ADC2) {
					if (job.getControlData().getControlField("dipole from ricc2").isActive()) {
						dipoleMoment = "$dipole from ricc2"
								+ lineSep
								+ job.getControlData().getControlField(
										"dipole from ricc2").getContent();
					} else {
						dipoleMoment = "";
					}
				} else if (job.getJobType().isRi()) {
					// prefer the ridft result, fall back to dscf
					String ridftRes = job.getControlData().getControlField("dipole from ridft")
							.getContent();
					String dscfRes = job.getControlData().getControlField("dipole from dscf")
							.getContent();
					// The ridft content wins unless it is null or empty. In that case the dscf
					// content is used, even if it is empty too.
					if (ridftRes == null || ridftRes.equals("")) {
						dipoleMoment = "$dipole from dscf" + lineSep + dscfRes;
					} else {
						dipoleMoment = "$dipole from ridft" + lineSep + ridftRes;
					}
				} else {
					// Det-call, DFT or HF energies
					dipoleMoment = "$dipole from dscf" + lineSep
							+ job.getControlData().getControlField(
									"dipole from dscf").getContent();
				}
			} else { // listed as geo task
				// Geometry tasks use the fields without checking whether they are active. EX_STATE
				// is tested before any level-only branch and takes ricc2 for CC2, MP2 or ADC2
				// levels and egrad for every other level.
				if (job.getJobType().getMethod() == JobType.EX_STATE) {
					if (job.getJobType().getLevel() == JobType.CC2
							|| job.getJobType().getLevel() == JobType.MP2
							|| job.getJobType().getLevel() == JobType.ADC2) {
						dipoleMoment = "$dipole from ricc2"
								+ lineSep
								+ job.getControlData().getControlField(
										"dipole from ricc2").getContent();
					} else {
						dipoleMoment = "$dipole from egrad"
								+ lineSep
								+ job.getControlData().getControlField(
										"dipole from egrad").getContent();
					}
				} else if (job.getJobType().getLevel() == JobType.RI_RPA) {
					dipoleMoment = "$dipole from rirpa"
							+ lineSep
							+ job.getControlData().getControlField(
									"dipole from rirpa").getContent();
				} else if (job.getJobType().getLevel() == JobType.CC2
						|| job.getJobType().getLevel() == JobType.MP2
						|| job.getJobType().getLevel() == JobType.ADC2) {
					dipoleMoment = "$dipole from ricc2"
							+ lineSep
							+ job.getControlData().getControlField(
									"dipole from ricc2").getContent();
				} else if (job.getJobType().isRi()) {
					// prefer the ridft result, fall back to dscf
					String ridftRes = job.getControlData().getControlField("dipole from ridft")
							.getContent();
					String dscfRes = job.getControlData().getControlField("dipole from dscf")
							.getContent();
					if (ridftRes == null || ridftRes.equals("")) {
						dipoleMoment = "$dipole from dscf" + lineSep + dscfRes;
					} else {
						dipoleMoment = "$dipole from ridft" + lineSep + ridftRes;
					}
				} else {
					// Det-call, DFT or HF energies
					dipoleMoment = "$dipole from dscf" + lineSep
							+ job.getControlData().getControlField(
									"dipole from dscf").getContent();
				}
			}
		} else {
			dipoleMoment = "";
		}
		return dipoleMoment;
	}
}
