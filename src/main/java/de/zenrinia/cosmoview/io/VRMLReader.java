/*
 * Builds a CosmoCavity from a scene the factory reads as a RenderableSet. Meshes become the sigma
 * surface, recoloured from encoded sigma values unless the reader reports original colours. All
 * other renderables form the molecule. The molecule geometry can be replaced by a file set via
 * "fileoverridemolecule", or by a sibling "cosmo.xyz" for "_sig.wrl" files. When the scene's atom
 * spheres disagree with the replacement atom positions, the replacement is centred. The scene
 * parts are scaled by 20 to match the replacement geometry.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.CompiledRenderable;
import de.zenrinia.cosmovis.geo.Mesh;
import de.zenrinia.cosmovis.geo.RenderableSet;
import de.zenrinia.cosmovis.geo.Sphere;
import de.zenrinia.cosmovis.util.DefaultSigmaGradient;
import de.zenrinia.cosmovis.util.Function1to4;
import de.zenrinia.cosmovis.util.SigmaDecoderFunction;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;

public class VRMLReader extends Reader
{
	/**
	 * When non-null this file takes precedence over the sibling "cosmo.xyz" lookup.
	 */
	private File m_fileOverrideMolecule;
	/**
	 * When null, DefaultSigmaGradient colours the surface.
	 */
	private Function1to4 m_gradientSigma;
	
    public VRMLReader(File file)
    {
    	super(file);
    }
    
    public Reader read(ProgressListener pl) throws IOException
    {
    	Reader reader;
    	RenderableSet renderableSet;
    	RenderableSet moleculeSet = new RenderableSet();
    	// Every mesh is recoloured and scaled, but only the last mesh in iteration order ends up
    	// as the surface.
    	Mesh sigma = null;
    	Molecule overrideMolecule = null;
    	
    	float[] rgb;

    	reader = ReaderFactory.getReaderFor(m_file, RenderableSet.class);
    	renderableSet = (RenderableSet)reader.read(pl).getContents();

    	for(Renderable r : renderableSet)
    	{
    		if(r instanceof Mesh)
    		{
	    	    // is this file written with new sigma->color tag handling?
	    	    if(!(Boolean)reader.get("originalColors"))
	    	    {
	    	    	// yes -> decode sigma from the stored colors
		    		// and translate it into a color based on the gradient
		    		for(int i=0; i<((Mesh)r).getColors().capacity(); i+=4)
		    		{
		    			// Colours are read four floats per vertex, with capacity() as the length;
		    			// the first three encode one sigma value and the fourth is left as it is.
		    			float flSigma = SigmaDecoderFunction.decode(((Mesh)r).getColors().get(i+0), 
		    														((Mesh)r).getColors().get(i+1), 
		    														((Mesh)r).getColors().get(i+2));
		    			try
	    				{
	    					rgb = m_gradientSigma==null?
				    				DefaultSigmaGradient.gradient(flSigma):
				    				m_gradientSigma.function(flSigma); 
	    				}
	    				catch(Exception e)
	    				{
	    					// If the gradient throws, that vertex becomes black (0,0,0) instead of
	    					// aborting the read.
	    					rgb = new float[3];
	    				}
		    			
		    			((Mesh)r).getColors().put(i+0, rgb[0]);
		    			((Mesh)r).getColors().put(i+1, rgb[1]);
		    			((Mesh)r).getColors().put(i+2, rgb[2]);
		    		}
	    	    }
	    	    
    			sigma = (Mesh)r;
    			
    			// handle different scaling of molecule structure vs. sigma surface...
    			sigma.scale(20);
    			// The alpha comes from SigmaSurface's static setting, not from the file.
    			sigma.setAlpha(SigmaSurface.getAlpha());
    		} 
    		else
    		{
    			moleculeSet.add(r);
    		}
    	}
    	
    	// use additional m_fileOverrideMolecule file for getting molecular geometry ?
    	if(m_fileOverrideMolecule!=null)
    	{
        	try
        	{
        		// Read without progress reporting; on IOException the failure is logged and
        		// overrideMolecule stays null, so the scene's own molecule is used.
        		overrideMolecule = new Molecule((de.zenrinia.cosmobasics.chemistry.Molecule)ReaderFactory
						.getReaderFor(m_fileOverrideMolecule, de.zenrinia.cosmobasics.chemistry.Molecule.class)
						.read(null)
						.getContents());
        	} 
        	catch(IOException e)
        	{
        		CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        	}
    	}
    	// if no other files were selected to read the molecule structure, try loading
    	// direct *_cosmo.xyz files (if they exist)...
    	else if(m_file.getAbsolutePath().toLowerCase().endsWith("_sig.wrl") &&
    			new File(m_file.getAbsolutePath().substring(0, m_file.getAbsolutePath().length()-7)+"cosmo.xyz").exists())
    	{
    		// The sibling name drops the last 7 characters ("sig.wrl") and appends "cosmo.xyz",
    		// e.g. "mol_sig.wrl" gives "mol_cosmo.xyz".
    		try
    		{
    			overrideMolecule = new Molecule((de.zenrinia.cosmobasics.chemistry.Molecule)ReaderFactory
    					.getReaderFor(new File(m_file.getAbsolutePath().substring(0, m_file.getAbsolutePath().length()-7)+"cosmo.xyz"), 
    							de.zenrinia.cosmobasics.chemistry.Molecule.class)
    							.read(null)
    							.getContents());
    				} 
        	catch(IOException e)
    		{
        		CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        	}
    	}
    	
		if(overrideMolecule!=null)
		{
    		boolean fDifferentAtomPositions = false;
    		
    		// The scene set is scaled here only when a replacement exists; the scale at the cavity
    		// construction is reached only when it does not, so each path scales once.
    		Iterator<Renderable> it = (moleculeSet.scale(20)).iterator();
    		
    		// The comparison runs only if the scene has at least as many renderables as the
    		// replacement has atoms; otherwise no centring happens.
    		if(moleculeSet.size()>=overrideMolecule.getAtomCount())
    			while(it.hasNext())
    			{
    				boolean fAtomOk;
    				Renderable renderable = it.next();
    				fAtomOk = true;
  
    				// Only sphere renderables are compared; a sphere counts as matching only if
    				// every replacement atom lies near its bounding-box centre, and the first atom
    				// that fails ends the scan.
    				if(  ((ClonedRenderable)renderable).getRenderable() instanceof Sphere)
	    				for(int u=0;u<overrideMolecule.getAtomCount();u++)
	    				{
	    					fAtomOk = true;
		    				int i;
		    				for(i=0; i<overrideMolecule.getAtom(u).getPosition().length; i++)
		    				{
		    					// The tolerance is 0.1 per axis, and a difference of exactly 0.1
		    					// still passes.
		    					if( (overrideMolecule.getAtom(u).getPosition()[i] - renderable.getBoundingBox().getCenter()[i] > 1e-1 || 
			    					overrideMolecule.getAtom(u).getPosition()[i] - renderable.getBoundingBox().getCenter()[i] < -1e-1) )
		    						fAtomOk = false;
		    				}
		    				
		    				if(!fAtomOk)
		    				{
		    					break;
		    				}
	    				}

    				// One failing sphere flags the whole molecule and stops the outer loop.
    				if(!fAtomOk)
    				{
    					fDifferentAtomPositions = true;
    					break;
    				}
    			}
    		
    		if(fDifferentAtomPositions)
    			overrideMolecule.center();
		}


		// The molecule comes from the replacement if there is one, else from the compiled scene
		// set, else it is null. The surface wraps the last mesh, the info is used only if "info"
		// is a String, and the offset is zero.
		m_contents = new CosmoCavity(overrideMolecule!=null?
									 	overrideMolecule:
									 	(moleculeSet.size()>0?
									 			(Renderable)new CompiledRenderable(moleculeSet.scale(20)):
									 			null), 
		    	 sigma!=null?
		    			 new SigmaSurface(sigma, null, null, null, null): 
		    	     null, 
		    	 reader.get("info") instanceof String?((String)reader.get("info")):null,
		    	 new float[] { 0,0,0 });

        return this;
    }

	public VRMLReader set(String strProperty, Object oValue) 
	{
		// Names match case-insensitively; a value of the wrong type is ignored.
		if(strProperty.toLowerCase().equals("fileoverridemolecule") && oValue instanceof File)
			m_fileOverrideMolecule = (File)oValue;
		else if(strProperty.toLowerCase().equals("sigmagradient") && oValue instanceof Function1to4)
			m_gradientSigma = (Function1to4)oValue;
     	
     	return this;
	}
	
	public boolean canReadTo(Class objectClass)
	{
		try
		{
			// A lookup IOException is reported as "cannot read".
			return (objectClass == CosmoCavity.class) && (ReaderFactory.getReaderFor(m_file, RenderableSet.class)!=null);
		} 
		catch(IOException e)
		{
			return false;
		}
	}

	public String getExtensions(Class objectClass)
	{
		// The trailing ", " allows concatenation with other readers' lists.
		return objectClass==CosmoCavity.class?ReaderFactory.getExtensions(RenderableSet.class)+", ":"";
	}
}
