/*
 * Plays a series of geometry steps as an animation. Each frame moves every atom of the molecule to
 * that step's coordinates and can then guess the bonds again.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.util.Selectable;

public class ScanMovie extends Animation implements Selectable {
    private boolean calculateBonds = false;

    public ScanMovie(Molecule molecule, Step[] scans) 
    {
        // Creates one frame per step, with a fixed 500 passed as the third argument.
        super(molecule, scans.length, 500);
        this.m_steps = scans;
    }   
    
    
    public void setCalculateBonds(boolean calculateBonds)
    {
    	this.calculateBonds = calculateBonds;
    	// The current frame is displaced again so the new setting shows at once.
    	this.displace(this.m_iFrame);
    }
    
    public boolean isCalculateBonds() 
    {
    	return this.calculateBonds;
    }
    
    protected void displace(int iFrame)
    {
    	for( int i = 0; i < getMolecule().getAtomCount(); i++ )
		{
    		// Each step must hold at least one xyz row per atom, in the same order as the
    		// molecule's atoms.
    		getMolecule().getAtom(i).setPosition(m_steps[iFrame].getCoords()[i][0], m_steps[iFrame].getCoords()[i][1], m_steps[iFrame].getCoords()[i][2]);
		}
    	
    	// The molecule must be an EditableMolecule here, or the cast throws ClassCastException.
    	if(this.calculateBonds)
    		((EditableMolecule)this.getMolecule()).guessBonds(true);
    }
    
	public void render(GL2 gl) 
	{
		super.render(gl);
		// reset line width
		gl.glLineWidth(1.0f);
	}

	public void update(GL2 gl, long lTime) 
	{
		super.update(gl, lTime);		
	}

	public void delete(GL2 gl) 
	{
		super.delete(gl);
		
	}

	public void init(GL2 gl) 
	{
		super.init(gl);	
	}

	public void setSelected(boolean fSelected) { }

	public boolean isSelected() { return false; }

}
