package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.BondLabelStyle;
import de.zenrinia.cosmovis.concrete.BondRenderStyle;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.swing.JOptionPane;

public class EditableBond extends Bond implements Selectable, Restorable{

	private static BondLength s_lengths[];
	private static int s_iLengths;
	
	static{
		try{
			// The table holds a count, then four numbers per entry: two atomic numbers, the type,
			// and the length in hundredths. For example, 154 becomes 1.54.
			StreamTokenizer st = new StreamTokenizer(new InputStreamReader(COSMObuild.class.getResource("resources/bondlengths.tab").openStream()));
			st.eolIsSignificant(false);
			if (st.nextToken() != StreamTokenizer.TT_NUMBER) throw new IOException();
			s_iLengths = (int)st.nval;
			s_lengths = new BondLength[s_iLengths];
			for (int i=0; i<s_iLengths; i++){
				s_lengths[i] = new BondLength();
				if (st.nextToken() != StreamTokenizer.TT_NUMBER) throw new IOException();
					s_lengths[i].iAtomicNumber0 = (int)st.nval;
				if (st.nextToken() != StreamTokenizer.TT_NUMBER) throw new IOException();
					s_lengths[i].iAtomicNumber1 = (int)st.nval;
				if (st.nextToken() != StreamTokenizer.TT_NUMBER) throw new IOException();
					s_lengths[i].iType = (int)st.nval;
				if (st.nextToken() != StreamTokenizer.TT_NUMBER) throw new IOException();
					s_lengths[i].flLength = (float)st.nval/100.0f;
			}
		}catch (Exception e){
			// On any read or parse error the table is left empty, so getBondLength falls back to
			// sums of radii. s_iLengths may still hold the count that was read, so lookups use
			// s_lengths.length.
			s_lengths = new BondLength[0];
			JOptionPane.showMessageDialog(null, COSMObuild.resBCbuild.getString("MESS_BOND_DATABASE_NOT_FOUND_OR_DAMAGED"), COSMObuild.resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
		}
	}
	private static class BondLength{
		int iAtomicNumber0;
		int iAtomicNumber1;
		int iType;
		float flLength;
	}
	public static float getBondLength(int iAtomicNumber0, int iAtomicNumber1, int iType){
		for (int i=0; i<s_lengths.length; i++){
			// Arguments are matched as (min, max), so table rows must list the smaller atomic
			// number first, and the argument order does not matter.
			if (s_lengths[i].iAtomicNumber0 == Math.min(iAtomicNumber0, iAtomicNumber1)
			 && s_lengths[i].iAtomicNumber1 == Math.max(iAtomicNumber0, iAtomicNumber1)
			 && s_lengths[i].iType == iType){
				return s_lengths[i].flLength;
			}
		}
		// The fallback is the sum of the radii minus 0.2 for type 2, 0.3 for type 3 and 0.1 for
		// type 4. For example, radii of 0.77 and 0.77 with type 2 give 1.34.
		if (iType == BasicBond.TYPE_DOUBLE) return PSE.getElement(iAtomicNumber0).getRadius()+PSE.getElement(iAtomicNumber1).getRadius()-0.2f;
		else if (iType == BasicBond.TYPE_TRIPLE) return PSE.getElement(iAtomicNumber0).getRadius()+PSE.getElement(iAtomicNumber1).getRadius()-0.3f;
		else if (iType == BasicBond.TYPE_AROMATIC) return PSE.getElement(iAtomicNumber0).getRadius()+PSE.getElement(iAtomicNumber1).getRadius()-0.1f;
		else return PSE.getElement(iAtomicNumber0).getRadius()+PSE.getElement(iAtomicNumber1).getRadius();
	}
	
	
	
	public EditableBond(BasicAtom atom0, BasicAtom atom1, int iType) {
		super(atom0, atom1, iType);
		// Status is -2 for type 5, 2 for type 6 and 0 otherwise. setType applies the same rule.
		if (iType == BasicBond.TYPE_FORBIDDEN) status = BasicBond.BOND_USER_DELETED;
		else if (iType == BasicBond.TYPE_FORCED) status = BasicBond.BOND_USER_ADDED;
		else status = BasicBond.BOND_UNDEFINED;
	}
	
	public EditableBond(BasicAtom atom0, BasicAtom atom1) {
		this(atom0, atom1, Bond.translateBondType(BuilderSettings.DEFAULT_BOND));
	}
	
	public EditableBond(Bond bond, EditableAtom atom1, EditableAtom atom2){
		super(bond, atom1, atom2);
		if (iType == BasicBond.TYPE_FORBIDDEN) status = BasicBond.BOND_USER_DELETED;
		else if (iType == BasicBond.TYPE_FORCED) status = BasicBond.BOND_USER_ADDED;
		else status = BasicBond.BOND_UNDEFINED;
	}
	
	
	@Override
	public void setType(int type) {
		super.setType(type);
		if (type==BasicBond.TYPE_FORBIDDEN) super.setStatus(BasicBond.BOND_USER_DELETED);
		else if (type==BasicBond.TYPE_FORCED) super.setStatus(BasicBond.BOND_USER_ADDED);
		else super.setStatus(BasicBond.BOND_UNDEFINED);
		if (type==BasicBond.TYPE_FORCED){
			m_renderStyle.color = new float[]{0.8f, 0.6f, 0.6f};
			m_fUseCustomRenderStyle = true;
		}else{
			// The default colour is cloned so that later changes to this bond's colour do not
			// write into the array returned by getColorDefault.
			m_renderStyle.color = getColorDefault().clone();
		}
	}

	/**
	 * Sets the length of this bond and moves the smaller fragment behind the bond to maintain all other bond lengths.
	 * 
	 * Ring bonds are the exception: If the bond is part of a ring, the ring atoms are rearranged
	 *  by minimizing the distance between the ring closure and the desired bond vector.
	 * 	 
	 * @param flLength    The desired Bond length, a negative value to reset to default length.
	 * @return The actual new Bond length.
	 */
	public float setLength(float flLength) {
		
		// A negative request is replaced by the tabulated or fallback default for this atom pair
		// and type.
		if (flLength<0) flLength = getBondLength(getAtom0().getElement().getNumber(), getAtom1().getElement().getNumber(), getType());
			
		if (isRing(false, true)){

			Stack<Atom> path = new Stack<Atom>();
			Set<Bond> forbiddenBonds = new HashSet<Bond>();
			// Forbidding this bond makes findPath go the other way around the ring from atom 0 to
			// atom 1.
			forbiddenBonds.add(this);
			Molecule.findPath((Atom)getAtom0(), (Atom)getAtom1(), path, forbiddenBonds, false, true);
			setLengthInRing(path.toArray(new Atom[path.size()]), new float[]{
				getDirection()[0]*flLength, 
				getDirection()[1]*flLength,
				getDirection()[2]*flLength});

			// This returns the stored length, not the request, because setLengthInRing leaves the
			// atoms in place when the fit fails.
			return m_flLength;
		
		}else{
			
			//part the molecule temporarily in two molecules by this bond
			HashSet atoms0 = new HashSet();
			HashSet bonds0 = new HashSet();
			HashSet atoms1 = new HashSet();
			HashSet bonds1 = new HashSet();
			// Putting this bond into both sets beforehand keeps each traversal on its own side,
			// which splits the molecule in two.
			bonds0.add(this);
			bonds1.add(this);
			Molecule.traverse((Atom)getAtom0(), atoms0, bonds0, false, true);
			Molecule.traverse((Atom)getAtom1(), atoms1, bonds1, false, true);
			//take away and translate the fragment with less atoms
			HashSet atoms = (atoms0.size()<atoms1.size()) ?atoms0 :atoms1;;
			HashSet bonds = (atoms0.size()<atoms1.size()) ?bonds0 :bonds1;
			bonds.remove(this);
			Molecule molecule0 = new Molecule("temp0", new ArrayList(atoms), new ArrayList(bonds));
			// The fragment shifts along the bond axis by old minus new length, with opposite signs
			// for the two sides. Example: 1.54 to 1.34 shifts it by 0.20.
			molecule0.translate(
				    ((atoms0.size()<atoms1.size()) ?-1 :1) * m_aflDirection[0]*(m_flLength-flLength),
				    ((atoms0.size()<atoms1.size()) ?-1 :1) * m_aflDirection[1]*(m_flLength-flLength),
				    ((atoms0.size()<atoms1.size()) ?-1 :1) * m_aflDirection[2]*(m_flLength-flLength));
			
			
			return flLength;
		}
	}

	/**
	 * Rearranges the ring atoms so that the ring closes with the given vector between atom 0 and atom 1.
	 * The segment angles are adjusted by gradient descent; dangling bonds are reset to their default length afterwards.
	 * 	 
	 * @param ringAtoms    The atoms of the ring path, starting with atom 0 circulating to atom 1 inside the ring (including those).
	 * @param v       Relative position vector from atom 0 to atom 1.
	 */	
	protected void setLengthInRing(Atom[] ringAtoms, float[] v){
		
		float actualpos[][] = new float[ringAtoms.length][3];
		//fill actualpos[][]
		for (int i=0; i<ringAtoms.length; i++){
			actualpos[i][0] = (float)ringAtoms[i].getPosition()[0];
			actualpos[i][1] = (float)ringAtoms[i].getPosition()[1];
			actualpos[i][2] = (float)ringAtoms[i].getPosition()[2];
		}
		//fill lengtharray, thetaarray, phiarray
		float lengtharray[] = new float[actualpos.length-1];
		float thetaarray[] = new float[actualpos.length-1];
		float phiarray[] = new float[actualpos.length-1];
		for (int i=0; i<actualpos.length-1; i++){
			lengtharray[i] = (float)Math.sqrt(
				(actualpos[i+1][0]-actualpos[i][0])*(actualpos[i+1][0]-actualpos[i][0])+
				(actualpos[i+1][1]-actualpos[i][1])*(actualpos[i+1][1]-actualpos[i][1])+
				(actualpos[i+1][2]-actualpos[i][2])*(actualpos[i+1][2]-actualpos[i][2]));
			// acos only accepts [-1, 1], so rounding just past the limit would give NaN. Theta is
			// measured from the z axis.
			thetaarray[i] = (float)Math.acos(Math.min(1.0f, Math.max(-1.0f, (actualpos[i+1][2]-actualpos[i][2])/lengtharray[i])));
			phiarray[i] = (float)Math.acos(Math.min(1.0f, Math.max(-1.0f, (actualpos[i+1][0]-actualpos[i][0])/Math.sqrt((actualpos[i+1][0]-actualpos[i][0])*(actualpos[i+1][0]-actualpos[i][0])+(actualpos[i+1][1]-actualpos[i][1])*(actualpos[i+1][1]-actualpos[i][1])))));
			// acos gives phi only in [0, pi], so a segment with negative y is mirrored to 2*pi -
			// phi to cover the full circle.
			if (actualpos[i+1][1]-actualpos[i][1]<0) phiarray[i] = 2*(float)Math.PI-phiarray[i];
		}
		//minimize
		int iIter = 100;
		float step = 0.1f;
		// Only the angles change and every segment keeps its length. The loop runs at most 100
		// times and stops early once the squared end distance is below 0.00005, an end distance of
		// about 0.007.
		while (iIter-->0){
			float distance = endDistanceSquared(lengtharray, thetaarray, phiarray, v);
			if (distance < 0.00005) break;
			float gradient[][]  = endDistanceGradient(lengtharray, thetaarray, phiarray, v);
			for (int i=0; i<lengtharray.length; i++){
				// The step is divided by the segment length, so a longer segment, whose end moves
				// more per radian, turns by a smaller angle.
				thetaarray[i]=thetaarray[i]-step*gradient[i][0]/lengtharray[i];
				phiarray[i]=phiarray[i]-step*gradient[i][1]/lengtharray[i];
			}
		}
		// iIter only drops below zero when all 100 iterations ran without a break. In that case no
		// atom is moved and only the status bar reports the failure.
		if (iIter<0){
			MainStatusbar.getStatusbar().setStatusText("Changing bond length failed.");
			return;
		}
		//calculate the other coordinates
		for (int i=1; i<actualpos.length; i++){
			actualpos[i][0] = actualpos[i-1][0]+ lengtharray[i-1]*(float)Math.sin(thetaarray[i-1])*(float)Math.cos(phiarray[i-1]);
			actualpos[i][1] = actualpos[i-1][1]+ lengtharray[i-1]*(float)Math.sin(thetaarray[i-1])*(float)Math.sin(phiarray[i-1]);
			actualpos[i][2] = actualpos[i-1][2]+ lengtharray[i-1]*(float)Math.cos(thetaarray[i-1]);
		}
		
		//move it, force atoms to adopt new positions
		for (int i=0; i<ringAtoms.length; i++){
			ringAtoms[i].setPosition(actualpos[i][0], actualpos[i][1], actualpos[i][2]);
			((EditableAtom)ringAtoms[i]).arrangeBonds(null);
			//reset all dangling bonds to their default length
			for (int j=0; j<ringAtoms[i].getBondCount(); j++){
				if (!ringAtoms[i].getBond(j).isRing(false, true)){
					((EditableBond)ringAtoms[i].getBond(j)).setLength(-1);
				}
			}
		}
	}	
	/**
	 * Auxiliary Function for the Minimization of the Ring closure angles
	 * Returns the squared sum of the differences between the projected Cartesian positions of the last atom in the segment fragment and the destination vector from atom 0.
	 * A (hopeful) minimum means that the ring closes.
	 * @param length0 the length values of the segments
	 * @param theta0 the theta values (angle in spherical coordinates)
	 * @param phi0   the phi values (angle in spherical coordinates)
	 * @param v the Vector from atom 0 to Atom n-0. the desired position of the last atom of the segment fragment.
	 * @return the squared sum of the differences between the projected Cartesian position of the last atom in the segment fragment and the destination vector from atom 0
	 */
	private float endDistanceSquared(float[] length0, float[] theta0, float[] phi0, float v[]){
		// Starting from v and adding every segment gives zero only when the segment sum equals -v.
		// So the minimum puts the path end at -v relative to atom 0.
		float x=v[0], y=v[1], z=v[2];
		for (int i=0; i<length0.length; i++){
			x = (float)(x + length0[i]*Math.sin(theta0[i])*Math.cos(phi0[i]));
			y = (float)(y + length0[i]*Math.sin(theta0[i])*Math.sin(phi0[i]));
			z = (float)(z + length0[i]*Math.cos(theta0[i]));
		}
		return x*x+y*y+z*z;
	}
	/**
	 * Auxiliary Function for the Minimization of the Ring closure angles
	 * Returns the gradient of the parameters of spherical coordinates, resulting in the 
	 *  squared sum of the differences between the projected Cartesian positions and the destination vector.
	 * @param length0 the length values of the segments
	 * @param theta0 the theta values (angle in spherical coordinates)
	 * @param phi0   the phi values (angle in spherical coordinates)
	 * @param v Relative destination vector from segment position 0 to segment position n (number of atoms inside the ring) 
	 * @return the derivatives by theta and phi for each segment
	 */
	private float[][] endDistanceGradient(float[] length0, float[] theta0, float[] phi0, float v[]){
		float gradient[][] = new float[length0.length][2];
		for (int i=0; i<length0.length; i++){
			// The end point does not depend on i, so every pass of the outer loop gets the same x,
			// y, z.
			float x=v[0], y=v[1], z=v[2];
			for (int j=0; j<length0.length; j++){
				x = (float)(x + length0[j]*Math.sin(theta0[j])*Math.cos(phi0[j]));
				y = (float)(y + length0[j]*Math.sin(theta0[j])*Math.sin(phi0[j]));
				z = (float)(z + length0[j]*Math.cos(theta0[j]));
			}
			// 2*residual times the derivative of segment i by theta, which is L*(cos t*cos p, cos
			// t*sin p, -sin t).
			gradient[i][0] = (float)(2*x*length0[i]*Math.cos(theta0[i])*Math.cos(phi0[i])
								+2*y*length0[i]*Math.cos(theta0[i])*Math.sin(phi0[i])
								-2*z*length0[i]*Math.sin(theta0[i]));
			// The derivative by phi is L*(-sin t*sin p, sin t*cos p, 0), so it has no z term.
			gradient[i][1] = (float)(-2*x*length0[i]*Math.sin(theta0[i])*Math.sin(phi0[i])
								+2*y*length0[i]*Math.sin(theta0[i])*Math.cos(phi0[i]));
		}
		return gradient;
	}


	/**
	 * Rotates the fragment behind this non-ring bond around the bond to minimize 
	 * the van der Waals overlap between both fragments. 
	 * @throws Exception in the unable to clean case.
	 */
	public void guessDihedralAngle() throws Exception{
		
		// Rotating about a ring bond would tear the ring apart, so ring bonds are left unchanged.
		if (isRing(false, true)) return;

		HashSet<BasicAtom> atoms = new HashSet<BasicAtom>();
		HashSet<BasicBond> bonds = new HashSet<BasicBond>();
		bonds.add(this);
		Molecule.traverse((Atom)getAtom0(), atoms, bonds, false, true);
		Molecule molecule0 = new Molecule("temp0", new ArrayList(atoms), new ArrayList(bonds));
		atoms.clear();
		bonds.clear();
		bonds.add(this);
		Molecule.traverse((Atom)getAtom1(), atoms, bonds, false, true);
		Molecule molecule1 = new Molecule("temp1", new ArrayList(atoms), new ArrayList(bonds));

		
		int iCheckSteps = BuilderSettings.ANGLE_ACCURACY;
		float flOldX = (float)getAtom0().getPosition()[0];
		float flOldY = (float)getAtom0().getPosition()[1];
		float flOldZ = (float)getAtom0().getPosition()[2];
		
		float flDirX = m_aflDirection[0];
		float flDirY = m_aflDirection[1];
		float flDirZ = m_aflDirection[2];
		// A zero direction gives no rotation axis.
		if (flDirX==0 && flDirY==0 && flDirZ==0) return;
		
		//translate both molecules to bring this bond into the origin.
		molecule0.translate(-flOldX, -flOldY, -flOldZ);
		molecule1.translate(-flOldX, -flOldY, -flOldZ);

		//iterate through all possible rotations
		int iMinimumOverlap = 0;
		float flMinimumOverlap = Float.POSITIVE_INFINITY;
		for (int iStep=0; iStep<iCheckSteps; iStep++){
			//calculate total overlap
			float flMaximumOverlap = 0;
			for (int i=0; i<molecule0.getAtomCount(); i++){
				if (molecule0.getAtom(i).getElement().equals(PSE.getElement("Q"))) continue;
				for (int j=0; j<molecule1.getAtomCount(); j++){
					if (molecule1.getAtom(j).getElement().equals(PSE.getElement("Q"))) continue;
					//the atoms bound to same atom don't come too close to each other since their angles are fixed
					if (((Atom)molecule0.getAtom(i)).hasBondTo((Atom)molecule1.getAtom(j))) continue;
					// This is half the sum of the two van der Waals radii minus the distance, so
					// it is negative for pairs far enough apart. Example: radii 1.7 and 1.2 at
					// distance 1.0 give 0.45.
					float flOverlap = 0.5f*(
						molecule0.getAtom(i).getElement().getVDWRadius()
						+molecule1.getAtom(j).getElement().getVDWRadius())-
						(float)Math.sqrt(
							(molecule0.getAtom(i).getPosition()[0]-molecule1.getAtom(j).getPosition()[0])*
							(molecule0.getAtom(i).getPosition()[0]-molecule1.getAtom(j).getPosition()[0])+
							(molecule0.getAtom(i).getPosition()[1]-molecule1.getAtom(j).getPosition()[1])*
							(molecule0.getAtom(i).getPosition()[1]-molecule1.getAtom(j).getPosition()[1])+
							(molecule0.getAtom(i).getPosition()[2]-molecule1.getAtom(j).getPosition()[2])*
							(molecule0.getAtom(i).getPosition()[2]-molecule1.getAtom(j).getPosition()[2]));
					flMaximumOverlap += flOverlap;
				}
			}
			//check if minimum
			if (flMaximumOverlap<flMinimumOverlap){
				flMinimumOverlap = flMaximumOverlap;
				iMinimumOverlap = iStep;
			}
			
			//rotate the second fragment around this bond
			molecule1.rotate(flDirX, flDirY, flDirZ, 2*(float)Math.PI/iCheckSteps);
		}
		
		//after a full turn, rotate the second fragment to the minimum position
		molecule1.rotate(flDirX, flDirY, flDirZ, iMinimumOverlap*2f*(float)Math.PI/iCheckSteps);

		//translate both molecules backwards
		molecule0.translate(flOldX, flOldY, flOldZ);
		molecule1.translate(flOldX, flOldY, flOldZ);

		//check, if this rotation is possible, without overlap
		if (flMinimumOverlap>0.1f) throw new Exception(COSMObuild.resBCbuild.getString("MESS_NO_CLEANING_POSSIBLE"));

	}

	/**
	 * Rotates the fragment behind this non-ring bond around the bond to minimize the van der Waals overlap,
	 * then rotates it by the user angle around the axis from atomPivotLock to atomBasis.
	 * @throws Exception in the unable to clean case.
	 */
	public void guessDihedralAngle_Customer(Atom atomBasis, Atom atomPivotLock, float flUserAngle) throws Exception{
		
		if (isRing(false, true)) return;
		
		HashSet<BasicAtom> atoms = new HashSet<BasicAtom>();
		HashSet<BasicBond> bonds = new HashSet<BasicBond>();
		bonds.add(this);
		Molecule.traverse((Atom)getAtom0(), atoms, bonds, false, true);
		Molecule molecule0 = new Molecule("temp0", new ArrayList(atoms), new ArrayList(bonds));
		atoms.clear();
		bonds.clear();
		bonds.add(this);
		Molecule.traverse((Atom)getAtom1(), atoms, bonds, false, true);
		Molecule molecule1 = new Molecule("temp1", new ArrayList(atoms), new ArrayList(bonds));
		
		int iCheckSteps = BuilderSettings.ANGLE_ACCURACY;
		float flOldX = (float)getAtom0().getPosition()[0];
		float flOldY = (float)getAtom0().getPosition()[1];
		float flOldZ = (float)getAtom0().getPosition()[2];
		
		float flDirX = m_aflDirection[0];
		float flDirY = m_aflDirection[1];
		float flDirZ = m_aflDirection[2];
		
		if (flDirX==0 && flDirY==0 && flDirZ==0) return;
		
		//move both molecules to bring atom 0 of this bond into the origin.
		molecule0.translate(-flOldX, -flOldY, -flOldZ);
		molecule1.translate(-flOldX, -flOldY, -flOldZ);
		
		int iMinimumOverlap = 0;
		float flMinimumOverlap = Float.POSITIVE_INFINITY;
		
		for(int iStep=0; iStep<iCheckSteps; iStep++){
			
			//calculate total overlap of both fragments
			float flMaximumOverlap = 0;
			for (int i=0; i<molecule0.getAtomCount(); i++){
				if (molecule0.getAtom(i).getElement().equals(PSE.getElement("Q"))) continue;
				for (int j=0; j<molecule1.getAtomCount(); j++){
					if (molecule1.getAtom(j).getElement().equals(PSE.getElement("Q"))) continue;
					//the atoms bound to same atom don't come too close to each other since their angles are fixed
					if (((Atom)molecule0.getAtom(i)).hasBondTo((Atom)molecule1.getAtom(j))) continue;
					float flOverlap = 0.5f*(
						molecule0.getAtom(i).getElement().getVDWRadius()
						+molecule1.getAtom(j).getElement().getVDWRadius())-
						(float)Math.sqrt(
							(molecule0.getAtom(i).getPosition()[0]-molecule1.getAtom(j).getPosition()[0])*
							(molecule0.getAtom(i).getPosition()[0]-molecule1.getAtom(j).getPosition()[0])+
							(molecule0.getAtom(i).getPosition()[1]-molecule1.getAtom(j).getPosition()[1])*
							(molecule0.getAtom(i).getPosition()[1]-molecule1.getAtom(j).getPosition()[1])+
							(molecule0.getAtom(i).getPosition()[2]-molecule1.getAtom(j).getPosition()[2])*
							(molecule0.getAtom(i).getPosition()[2]-molecule1.getAtom(j).getPosition()[2]));
					flMaximumOverlap += flOverlap;
				}
			}
			//check if minimum
			if (flMaximumOverlap<flMinimumOverlap){
				flMinimumOverlap = flMaximumOverlap;
				iMinimumOverlap = iStep;
			}
			
			//rotate step by step through a full turn
			molecule1.rotate(flDirX, flDirY, flDirZ, 2*(float)Math.PI/iCheckSteps);
		}
		
 		//rotate the second fragment to the minimum overlap position
		molecule1.rotate(flDirX, flDirY, flDirZ, iMinimumOverlap*2f*(float)Math.PI/iCheckSteps);
		
		float rvX = (float)(atomBasis.getPosition()[0] - atomPivotLock.getPosition()[0]);
		float rvY = (float)(atomBasis.getPosition()[1] - atomPivotLock.getPosition()[1]);
		float rvZ = (float)(atomBasis.getPosition()[2] - atomPivotLock.getPosition()[2]);

		// flUserAngle is given in degrees. The extra rotation uses the direction from
		// atomPivotLock to atomBasis as its axis.
		float rad = (float)Math.toRadians(flUserAngle);
		
		molecule1.rotate(rvX, rvY, rvZ, rad);

		//translate both molecules backwards to original position
		molecule0.translate(flOldX, flOldY, flOldZ);
		molecule1.translate(flOldX, flOldY, flOldZ);

		//check, if this rotation is possible, without overlap
		if (flMinimumOverlap>0.1f) throw new Exception(COSMObuild.resBCbuild.getString("MESS_NO_CLEANING_POSSIBLE"));

	}

	

	private static class RestoreState{
		public Atom m_atom0;
		public Atom m_atom1;
		public int m_iType;
		public float m_flLength;
		public float[] m_aflDirection;
		public float[] m_aflCenter;
		public float[] m_aflRelativeCenter;
		public boolean m_fUseCustomRenderStyle;
		public boolean m_fUseCustomLabelStyle;
		public BondRenderStyle m_renderStyle;
		public BondLabelStyle m_labelStyle;
		public boolean m_fSelected;
		public float[] m_aflColorHighlight;
		public float[] m_aflColor;
		public boolean m_fHighlight;
	}
	/**
	 * This is an undo history of at most 10 snapshots. m_iCurrentIndex is the slot the next
	 * snapshot goes into.
	 */
	private RestoreState m_restoreStates[] = new RestoreState[MAX_RESTORE_STEPS];
	private int m_iCurrentIndex = 0;
	
	@Override
	public boolean isRestorable() {
		return m_iCurrentIndex>0;
	}

	@Override
	public boolean isUnRestorable(){
		return m_iCurrentIndex<m_restoreStates.length-1 && m_restoreStates[m_iCurrentIndex+1]!=null;
	}

	@Override
	public void restore() {
		// When no snapshot sits at the current index, the present state is stored first so it can
		// be redone. Then the step is -2, which skips that new snapshot. Example: index 3 and slot
		// 3 empty; the new snapshot goes into slot 3, the index becomes 4, and slot 2 is restored.
		if (m_iCurrentIndex==m_restoreStates.length || m_restoreStates[m_iCurrentIndex]==null){
			addRestoreState();
			restore(-2);
		}else{
			restore(-1);
		}
	}

	@Override
	public void unRestore(){
		restore(1);
	}

	@Override
	public void restore(int iSteps) {
		int iRestoreIndex = m_iCurrentIndex+iSteps;
		if (iRestoreIndex<0 || iRestoreIndex>=m_restoreStates.length || m_restoreStates[iRestoreIndex]==null) return;
		RestoreState r = m_restoreStates[iRestoreIndex];
		setAtom0(r.m_atom0);
		setAtom1(r.m_atom1);
		// setType resets the status and the colour, so it must run before the saved render style
		// and flags below overwrite what it set.
		setType(r.m_iType);
		m_flLength = r.m_flLength;
		m_aflDirection = r.m_aflDirection;
		m_aflCenter = r.m_aflCenter;
		m_aflRelativeCenter = r.m_aflRelativeCenter;
		m_fUseCustomRenderStyle = r.m_fUseCustomRenderStyle;
		m_fUseCustomLabelStyle = r.m_fUseCustomLabelStyle;
		m_renderStyle = r.m_renderStyle;
		m_labelStyle = r.m_labelStyle;
		m_fSelected = r.m_fSelected;
		atomsChanged();
		m_fShaderInvalidated = true;;
		m_iCurrentIndex = iRestoreIndex;
	}

	/**
	 * Returns the snapshot that the last addRestoreState stored.
	 */
	public Object getRestoreState() {
		return m_restoreStates[m_iCurrentIndex-1];
	}

	/**
	 * Goes to the given snapshot, wherever it now lies in the history; one no longer held does nothing.
	 */
	public void restore(Object state) {
		for (int i=0; i<m_restoreStates.length; i++){
			if (m_restoreStates[i]==state){
				restore(i-m_iCurrentIndex);
				return;
			}
		}
	}

	@Override
	public void addRestoreState() {
		RestoreState r = new RestoreState();
		r.m_atom0 = (Atom)getAtom0();
		r.m_atom1 = (Atom)getAtom1();
		r.m_iType = getType();
		r.m_flLength = m_flLength;
		// The arrays and styles are copied so that later edits to this bond do not change the
		// snapshot.
		r.m_aflDirection = new float[]{m_aflDirection[0], m_aflDirection[1], m_aflDirection[2]};
		r.m_aflCenter = new float[]{m_aflCenter[0], m_aflCenter[1], m_aflCenter[2]};
		r.m_aflRelativeCenter = new float[]{m_aflRelativeCenter[0], m_aflRelativeCenter[1], m_aflRelativeCenter[2]};
		r.m_fUseCustomRenderStyle = m_fUseCustomRenderStyle;
		r.m_fUseCustomLabelStyle = m_fUseCustomLabelStyle;
		r.m_renderStyle = m_renderStyle.clone();
		r.m_labelStyle = m_labelStyle.clone();
		r.m_fSelected = m_fSelected;

		// When all 10 slots are full, the oldest snapshot is dropped and the rest shift down by
		// one.
		if (m_iCurrentIndex==m_restoreStates.length){
			//move restore states
			for (int i=1; i<m_restoreStates.length; i++){
				m_restoreStates[i-1]=m_restoreStates[i];
			}
			m_iCurrentIndex--;
		}

		//set restore state and increase index
		m_restoreStates[m_iCurrentIndex] = r;
		m_iCurrentIndex++;
		//clear all other restore states behind
		for (int i=m_iCurrentIndex; i<m_restoreStates.length; i++){
			m_restoreStates[i] = null;
		}
	}

	@Override
	public String toString() {
		return "Bond [ "+bond.getAtom0()+") ] - [ "+bond.getAtom1()+" ])";
	}

}
