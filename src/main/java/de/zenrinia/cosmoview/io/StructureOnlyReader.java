/*
 * Reads a molecule with whichever factory reader handles the file and wraps it, without any
 * surface, in a CosmoCavityOnlyMolecule. A weight string given first through set("weightstring")
 * can mark atoms inactive.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmoview.concrete.CosmoCavityOnlyMolecule;
import de.zenrinia.cosmovis.concrete.ViewerAtom;
import de.zenrinia.cosmovis.concrete.ViewerMolecule;

import java.io.File;
import java.io.IOException;

public class StructureOnlyReader extends Reader
{
	private String m_strWeight;
	
    public StructureOnlyReader(File file)
    {
    	super(file);
    }
    
    public Reader read(ProgressListener pl) throws IOException
    {
    	Reader reader = ReaderFactory.getReaderFor(m_file, Molecule.class)
								.read(pl);
    	de.zenrinia.cosmobasics.chemistry.Molecule mol = (de.zenrinia.cosmobasics.chemistry.Molecule)reader.getContents();

    	ViewerMolecule rm = new ViewerMolecule(mol, mol.isSmallViewer());
    	
    	// The weight string is applied only when its length equals the atom count; a '0' makes
    	// that atom inactive and any other character active, e.g. "101" deactivates the middle
    	// atom.
    	if(m_strWeight!=null && m_strWeight.length()==mol.getAtomCount())
    	{
    		int i;
    		for(i=0;i<mol.getAtomCount();i++)
    			((ViewerAtom)rm.getAtom(i)).setActive(m_strWeight.charAt(i)!='0');
    	}

    	float[] center = rm.center();

		// The info text comes from the wrapped reader's "infostring" property, and the value
		// returned by center() becomes the cavity's centre argument.
		m_contents = new CosmoCavityOnlyMolecule(rm, null, 
		    	 ((String)reader.get("infostring")), 
		    	 center);

        return this;
    }

	public StructureOnlyReader set(String strProperty, Object oValue) 
	{
		if(strProperty.toLowerCase().equals("weightstring") && oValue instanceof String)
			m_strWeight = (String)oValue;
     	return this;
	}

	public boolean canReadTo(Class objectClass)
	{
		try
		{
			// Support depends on the factory finding a molecule reader; a lookup IOException is
			// treated as "cannot read".
			return  (objectClass == CosmoCavityOnlyMolecule.class) && (ReaderFactory.getReaderFor(m_file, Molecule.class)!=null);
		} 
		catch(IOException e)
		{
			return false;
		}
	}

	public String getExtensions(Class objectClass)
	{
		return objectClass==CosmoCavityOnlyMolecule.class?ReaderFactory.getExtensions(Molecule.class)+", ":"";
	}
}
