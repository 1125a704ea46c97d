package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Circle;
import de.zenrinia.cosmovis.geo.CompiledRenderable;
import de.zenrinia.cosmovis.geo.MeshFactory;

/**
 * Bond with an extra disk drawn at its midpoint while any rotation flag from index 1 upward is
 * set.
 */
public class RotatableBond extends EditableBond
{	
	/**
	 * @uml.property  name="m_renderableRotatable"
	 */
	private Renderable m_renderableRotatable;
    /**
     * Public and non-final. Only arrays created after a change use the new size, and setRotations
     * pads or truncates to it.
     */
    public static int MAX_ROTATIONS = 6;
	/**
	 * @uml.property  name="m_afRotations"
	 */
	private boolean[] m_afRotations = new boolean[MAX_ROTATIONS];

	/**
	 * @uml.property  name="m_fHideCutPart"
	 */
	private boolean m_fHideCutPart;
	/**
	 * @uml.property  name="m_fHide"
	 */
	private boolean m_fHide;
	
	/**
	 * @uml.property  name="m_strName"
	 */
	private String m_strName;
	/**
	 * @uml.property  name="currentRotation"
	 */
	private int currentRotation;
    private Bond[] bonds ;
	
	/**
	 * Creates a new RotatableBond. It inherits the same atoms as the
	 * specified bond. 
	 */
	public RotatableBond(Bond bond)
	{
		super(bond,(EditableAtom)bond.getAtom0(),(EditableAtom)bond.getAtom1());
		m_afRotations[0] = true;
        m_afRotations[2] = true;
        m_afRotations[4] = true;
		m_strName = "";
		
		setUseCustomRenderStyle(true);
		setColor(new float[]{1.0f, 1.0f, 0.0f});
		
        // collect one neighbouring bond on each side to form the dihedral chain
        if (((Atom)bond.getAtom0()).getBondCount()>1&&((Atom)bond.getAtom1()).getBondCount()>1){
        	
            EditableBond b0,b2;
            // Takes bond 0 unless it is this bond, then bond 1; the bond-count check guarantees
            // index 1 exists. The neighbouring bonds must be EditableBond.
            b0 =(EditableBond) (((Atom)bond.getAtom0()).getBond(0)==bond?((Atom)bond.getAtom0()).getBond(1):((Atom)bond.getAtom0()).getBond(0));
            b2 =(EditableBond) (((Atom)bond.getAtom1()).getBond(0)==bond?((Atom)bond.getAtom1()).getBond(1):((Atom)bond.getAtom1()).getBond(0));
            // When either atom has only one bond, bonds stays null and getBonds returns null.
            bonds = new Bond[]{b0,this,b2};
            Molecule.sortBondsContiguously(bonds);
        }
	}
	
	public void atomsChanged()
	{
		super.atomsChanged();
	}
	
	/**
	 * Index 0 is skipped here but counted by getNoOfRotations. A bond with only flag 0 set shows
	 * no disk.
	 */
	public boolean hasRotations() 
	{
		boolean retValue = false; 
		for (int i=1; i<MAX_ROTATIONS; i++) {
			if (m_afRotations[i]) retValue=true; 
		}
		return retValue;
	}
	
	public int getNoOfRotations() {
		int retValue = 0; 
		for (int i=0; i<MAX_ROTATIONS; i++) {
			if (m_afRotations[i]) retValue++;
		}
		return retValue;
	}
	
	public Bond[] getBonds(){
		return this.bonds;
	}
	
	public boolean[] getRotations()
	{
		// Returns the live array; writes change this bond's flags.
		return m_afRotations;
	}
	
	public void setRotations(boolean[] afRotations)
	{
		// Copies up to MAX_ROTATIONS entries. Missing entries stay false and extra ones are
		// dropped.
		m_afRotations = new boolean[MAX_ROTATIONS];
		for (int i=0; i<Math.min(MAX_ROTATIONS,afRotations.length); i++)
		{
			m_afRotations[i] = afRotations[i];
		}
	}
	
	public void setHideCutPart(boolean fHide)
	{
		m_fHideCutPart = fHide;
	}
	
	/**
	 * @return
	 * @uml.property  name="m_fHideCutPart"
	 */
	public boolean isHideCutPart()
	{
		return m_fHideCutPart;
	}
	
	public void setHide(boolean fHide)
	{
		m_fHide = fHide;
	}
	
	/**
	 * @return
	 * @uml.property  name="m_fHide"
	 */
	public boolean isHide()
	{
		return m_fHide;
	}
	
	public void setName(String strName)
	{
		// A null name keeps the previous name.
		if (strName==null) return; 
		
		m_strName = strName;
	}
	
	/**
	 * Specifies the type of the bond. Rotator bonds (type 5) are
	 * colored yellow, all other types grey.
	 * 
	 * @param iType int
	 */
	public void setType(int iType)
	{
		super.setType(iType);
		
		// Overrides the yellow set in the constructor.
		if (iType==BasicBond.TYPE_FORBIDDEN) {
			setColor(new float[]{1.0f, 1.0f, 0.0f});
		} else {
			setColor(new float[]{0.6f, 0.6f, 0.6f});
		}
	}
	
	/**
	 * @return
	 * @uml.property  name="currentRotation"
	 */
	public int getCurrentRotation()
	{
		return currentRotation;
	}
	
	/**
	 * @param currentRotation
	 * @uml.property  name="currentRotation"
	 */
	public void setCurrentRotation(int currentRotation)
	{
		this.currentRotation = currentRotation;
	}
	
	public String getName()
	{
		return m_strName;
	}

	public void update(GL2 gl, long lIntervall) 
	{
		if (m_fGeoInvalidated) 
		{	
			super.update(gl, lIntervall);
			
			// if the geometry of the bond has been changed and the rotatable
			// wedge should be drawn too, then the geometry of that wedge has 
			// to be updated too!
	
			Circle circle = new Circle(null, 2*getFixedSize(), MeshFactory.getTesselationDisk());
			
			double flX0 = getAtom0().getPosition()[0];
			double flY0 = getAtom0().getPosition()[1];
			double flZ0 = getAtom0().getPosition()[2];
			
			double flX1 = getAtom1().getPosition()[0];
			double flY1 = getAtom1().getPosition()[1];
			double flZ1 = getAtom1().getPosition()[2];
			
			if (flX0 < flX1) {
				// Tilts the disk about z by the angle between the bond and the y axis. The sign
				// follows the x order of the atoms so both bond directions end up alike.
				circle.rotate(0.0f,0.0f,-(float)Math.acos((flY0-flY1)/Math.sqrt(Math.pow((flX1-flX0), 2)+Math.pow((flY1-flY0), 2)+Math.pow((flZ1-flZ0), 2))));
			}else{
				circle.rotate(0.0f,0.0f,(float)Math.acos((flY0-flY1)/Math.sqrt(Math.pow((flX1-flX0), 2)+Math.pow((flY1-flY0), 2)+Math.pow((flZ1-flZ0), 2))));
			} 
			
            // The guard avoids 0/0 when the bond lies along y. With dx 0 and dz nonzero, atan of
            // ±infinity gives ±pi/2.
            if (flZ0-flZ1!=0||flX0-flX1!=0){circle.rotate(0.0f,(float) Math.atan((flZ0-flZ1)/(flX0-flX1)),(float) 0.0);
            }
            
			// Centers the disk at the bond midpoint, e.g. atoms at x 0 and 2 give x 1.
			circle.translate((float)(flX1+flX0)*0.5f, (float)(flY1+flY0)*0.5f, (float)(flZ1+flZ0)*0.5f);
			
			if (m_renderableRotatable != null)
				m_renderableRotatable.delete(gl);
			m_renderableRotatable = new CompiledRenderable(circle);
			m_renderableRotatable.init(gl);
			
			//If the cut part is hidden, we also have to hide the 
			// bond parts that belong to the cut part!
			if (m_fHideCutPart && !((Atom)getAtom0()).isActive())
			{
				m_renderable0 = null;
			} 
			
			if (m_fHideCutPart && !((Atom)getAtom1()).isActive()) 
			{
				m_renderable1 = null;
			} 
		}
		else
		{
			super.update(gl, lIntervall);
		}
		
		// Null until a geometry update has run. After that the disk is updated every frame.
		if(m_renderableRotatable != null) 
			m_renderableRotatable.update(gl, lIntervall);
	}

	public void render(GL2 gl) 
	{
		// Hiding skips both the bond and the disk.
		if (m_fHide) return;
		
		super.render(gl);
		
		if (hasRotations()) 
		{
			// The disk is drawn unless the cut part is hidden and this bond is inactive.
			if (!m_fHideCutPart || isActive())
			{
				if (m_renderableRotatable != null) 
					m_renderableRotatable.render(gl); 
			}
		}
		
		
	}
	
	public void delete(GL2 gl) 
	{
		super.delete(gl);
		
		if (m_renderableRotatable!=null) 
			m_renderableRotatable.delete(gl);
		
	}
}
