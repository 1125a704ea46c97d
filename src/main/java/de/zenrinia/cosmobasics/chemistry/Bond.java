/*
 * Stores a bond between two atoms together with its type, status, stereo information and a groFile
 * flag, all in fields inherited from BasicBond, and offers plain accessors for them.
 */
package de.zenrinia.cosmobasics.chemistry;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.logging.Level;

/**
 * Bond
 *
 */
public class Bond extends BasicBond {

	public Bond(BasicAtom atom0, BasicAtom atom1, int iType) {
		this.atom0 = atom0;
		this.atom1 = atom1;
		this.iType = iType;
	}
	
	/**
	 * Only this constructor sets groFile; the others leave its inherited default.
	 */
	public Bond(BasicAtom atom0, BasicAtom atom1, int iType, boolean groFile) {
		this.atom0 = atom0;
		this.atom1 = atom1;
		this.iType = iType;
		this.groFile = groFile;
	}
	
	public Bond(BasicAtom atom0, BasicAtom atom1) {
		// A bond built without a type gets TYPE_SINGLE.
		this(atom0, atom1, TYPE_SINGLE);
	}

	@Override
	public int getType() {
		return iType;
	}

	@Override
	public void setType(int type) {
		iType = type;
	}
	
	@Override
	public BasicAtom getAtom0() {
		return atom0;
	}

	@Override
	public BasicAtom getAtom1() {
		return atom1;
	}

	@Override
	public void setAtom0(BasicAtom atom0) {
		this.atom0 = atom0;
	}

	@Override
	public void setAtom1(BasicAtom atom1) {
		this.atom1 = atom1;
	}
	
	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public boolean isGroFile() {
		return groFile;
	}

	@Override
	public void setGroFile(boolean gFile) {
		this.groFile = gFile;
	}

	@Override
	public Bond clone() {
		try {
			return (Bond) super.clone();
		} catch (CloneNotSupportedException ce) {
			CbLog.getErrorLogger().log(Level.WARNING,  ce.getMessage(),ce);
		}
		throw new InternalError();
	}

	@Override
	public String toString() {
		// Shows atom IDs only, so bonds of different types between the same atoms print alike.
		return "Bond (" + getAtom0().getID() + ")-(" + getAtom1().getID() + ")";
	}

	@Override
	public String getStereoInfo() {
		return stereoInfo;
	}

	@Override
	public void setStereoInfo(String sStereoInfo) {
		this.stereoInfo = sStereoInfo;
	}

}
