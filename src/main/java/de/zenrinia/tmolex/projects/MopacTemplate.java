/*
 * Holds the settings of a MOPAC job as a named, serializable template: method, job, charge,
 * transition-state, UHF and COSMO flags. Plain getters and setters hold the settings,
 * getMopacJobInfos renders a one-line summary, and clone copies the template. The charge is stored
 * in two fields, reconciled by getCharge.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.Serializable;
import java.util.logging.Level;

public class MopacTemplate implements TemplateType, Serializable, Cloneable {

	private String method;
	private String job;
	private int charge;
	private float flCharge;
	private boolean transitionState;
	private boolean uhf;
	private boolean cosmo;
	private String name;
	
	private static final long serialVersionUID = 35L;
	
	
	@Override
	public String getName() {
		return this.name; 
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * The integer charge wins when it is non-zero, e.g. charge 2 gives 2.0; otherwise the float
	 * set by setCharge is returned.
	 */
	public float getCharge() {
		if (this.charge != 0)
			return charge;
		else
			return flCharge;
	}


	/**
	 * Only the float field is written; a non-zero integer charge still takes precedence in
	 * getCharge.
	 */
	public void setCharge(float flCharge) {
		this.flCharge = flCharge;
	}
	
	
	public String getMethod() {
		return method;
	}


	public void setMethod(String method) {
		this.method = method;
	}


	public boolean isTransitionState() {
		return transitionState;
	}


	public void setTransitionState(boolean transitionState) {
		this.transitionState = transitionState;
	}


	public boolean isUhf() {
		return uhf;
	}


	public void setUhf(boolean uhf) {
		this.uhf = uhf;
	}


	public boolean isCosmo() {
		return cosmo;
	}


	public void setCosmo(boolean cosmo) {
		this.cosmo = cosmo;
	}


	public String getJob() {
		return job;
	}


	public void setJob(String job) {
		this.job = job;
	}
	
	
	public String getMopacJobInfos() {
		
		StringBuilder  sbInfos = new StringBuilder();
		sbInfos.append("MopacJob").append(" : ");
		sbInfos.append(method).append("; ");
		sbInfos.append(transitionState ? "Transition State Search" : "Geometry optimization").append("; ");
		sbInfos.append(cosmo ? "Cosmo; " : "");
		sbInfos.append(uhf ? "UHF; " : "");
		// Uses getCharge, so the summary shows the same charge that callers read.
		sbInfos.append("Charge: ").append(getCharge());
		return sbInfos.toString();
	}
	
	
	@Override
	public MopacTemplate clone() {
		try {
			// All fields are primitives or Strings, so the field-by-field copy from Object.clone
			// shares nothing mutable with the original.
			return (MopacTemplate)super.clone();
		} catch (CloneNotSupportedException ce) {
			CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
			// Because the class implements Cloneable, this branch would only run if super.clone
			// refused; it is logged and turned into an unchecked error.
			throw new InternalError();
		}
	}
	

}
