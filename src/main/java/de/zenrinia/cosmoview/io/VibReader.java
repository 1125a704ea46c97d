/*
 * Builds a CosmoCavity with vibration data from a "vib_normal_modes" file. The molecule comes from
 * a sibling "coord" file, and symmetry labels and wavenumbers come from a sibling "vibspectrum".
 * The displacement columns of this file then fill one row per mode, and each row is added to a
 * Vibration handed to the cavity.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.CosmoCavityAnimation;
import de.zenrinia.cosmoview.concrete.Vibration;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

public class VibReader extends Reader
{
    public VibReader(File file)
    {
    	super(file);
    }
    
    public Reader read(ProgressListener pl) throws IOException
    {
    	Molecule m = new Molecule( ((de.zenrinia.cosmobasics.chemistry.Molecule)
    								ReaderFactory.getReaderFor(new File(m_file.getParentFile().getAbsolutePath() + File.separator + "coord"), 
    														   de.zenrinia.cosmobasics.chemistry.Molecule.class)
    								.read(pl).getContents()));
    	// The value returned by center() is the centre passed to the cavity.
    	float[] center = m.center();

    	  BufferedReader reader_spec = new BufferedReader(new InputStreamReader(new FileInputStream(new File(m_file.getParentFile().getAbsolutePath() + File.separator + "vibspectrum"))));
          BufferedReader reader_modes = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
          
          String s;
    	  float[][] modes;
    	  
    	  int i, j, k;
    	  
    	  Vibration vib = new Vibration(m);

    	  try
    	  {
	          // Lines are skipped up to the "$vibrational spectrum" marker; reaching the end first
	          // throws inside the try and is reported as malformed.
	          s = reader_spec.readLine().trim();
	          while(s!=null && !s.toLowerCase().contains("$vibrational spectrum"))
	          	s = reader_spec.readLine().trim();
	
	          // This and the next line skip the heading and separator, so the spectrum must start
	          // on the third line after the marker.
	          s = reader_spec.readLine(); // headline; ignoring
	          s = reader_spec.readLine(); // seperator line; ignoring 
	          s = reader_spec.readLine(); // first spectrum line
	          
	          ArrayList<String> sym = new ArrayList<String>();
	          ArrayList<Float> waveno = new ArrayList<Float>();
	          
	      	  while(s!=null && !s.contains("$"))
	          {
	        	  // The columns are fixed: characters 10-19 hold the symmetry and 25-34 the
	        	  // wavenumber, with a "D" exponent turned into "E", e.g. "0.1234D+03" reads as
	        	  // 123.4.
	        	  sym.add(s.substring(10, 20).trim());
	        	  waveno.add(Float.parseFloat(s.substring(25, 35).replaceAll("D", "E")));
	        	  s = reader_spec.readLine();
	          }
	          
	          s = reader_modes.readLine().trim(); // first line
	          while(s!=null && !s.toLowerCase().contains("$vibrational normal modes"))
	          	s = reader_modes.readLine().trim();
	
	          // Indexed as [mode][coordinate], with one mode per spectrum line and 3 values per
	          // atom.
	          modes = new float[sym.size()][3*m.getAtomCount()]; 
	          for(k=0;k<m.getAtomCount()*3;k++)
	          {
	        	  for(i=0;i<sym.size();)
	        	  {
	        		  // The first 7 characters of each line are dropped; the remaining values fill
	        		  // successive modes for coordinate k, so a line may hold any number of
	        		  // values.
	        		  String[] ast = reader_modes.readLine().substring(7).trim().replaceAll("D", "E").split("\\s+");
	
	        		  // 0.5291772 converts bohr to angstrom.
	        		  for(j=0;j<ast.length;j++, i++)
	        			  modes[i][k] = Float.parseFloat(ast[j])*0.5291772f; // bohr -> angstrom
	        	  }
	          }
	          
	          // 3N modes are added, so the spectrum must have at least that many lines; the label
	          // is the 1-based index right-aligned to width 3, e.g. "  7".
	          for(i=0;i<m.getAtomCount()*3;i++)
	        	  vib.addMode(modes[i], waveno.get(i), sym.get(i), String.format("%3d", i+1));
	          
    	  	} 
    	  catch(Exception e)
    	  {
    		  CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
    		  // The cause's message is kept in the new exception's text.
    		  throw new IOException("malformed vib_normal_modes file (" + e.getMessage() + ")");
    	  }
          finally 
          {
        	  // Both files are closed whether parsing succeeded or failed.
        	  reader_spec.close();
        	  reader_modes.close();
          }

          m_contents = new CosmoCavity(m, null, null, center, vib);
          if(pl!=null)
          	pl.progress("Done", 0);
    	
        return this;
    }

    public boolean canReadTo(Class objectClass)
    {
    	// The name must be exactly "vib_normal_modes", ignoring case; no extension is accepted.
    	return m_file.getName().toLowerCase().equals("vib_normal_modes") && objectClass == CosmoCavityAnimation.class;
    }
    
    public String getExtensions(Class objectClass)
    {
    	// The trailing ", " matches the other readers' extension lists.
    	return objectClass==CosmoCavityAnimation.class?"vib_normal_modes, ":"";
    }
}
