/*
 * Loads a CosmoCavity for an .sms grid file. It first gets the cavity by reading a companion
 * "_tr.cosmo" file through the reader factory and zeroes its offset. It then parses this .sms grid
 * into a transparency volume on that cavity. Last, it adds the grid of every file in the same
 * directory whose name contains "_all.sms". A gradient given with set("sigmagradient") is passed
 * on to the companion reader, so set must come before read.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmovis.util.Function1to4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

public class SMSReader extends Reader
{
	/**
	 * Stays null unless set() supplied a Function1to4; it is forwarded unchanged to the companion
	 * reader as "sigmagradient".
	 */
	private Function1to4 m_gradientSigma;

    public SMSReader(File file)
    {
    	super(file);
    }
    
    public Reader read(ProgressListener pl) throws IOException
    {
	   	 // The companion path is the absolute path cut at the last "_tr.sms" (found
	   	 // case-insensitively, original case kept) plus "_tr.cosmo", e.g. "Mol_TR.sms" gives
	   	 // "Mol_tr.cosmo"; a plain "mol.sms" in the next branch also maps to "mol_tr.cosmo".
	   	 if(m_file.getName().toLowerCase().endsWith("_tr.sms"))
		 {
		 	// read the "_tr.cosmo" file (if it exists)
		 	m_contents = (CosmoCavity)ReaderFactory.getReaderFor(
		 			new File(m_file.getAbsolutePath().substring(0, m_file.getAbsolutePath().toLowerCase().lastIndexOf("_tr.sms"))+"_tr.cosmo"), 
		 			CosmoCavity.class).set("sigmagradient", m_gradientSigma).set("printsurface", true).read(pl).getContents();
		 } 
	   	 else if(m_file.getName().toLowerCase().endsWith(".sms") && !m_file.getName().toLowerCase().endsWith("_all.sms"))
		 {
	   		// read the "_tr.cosmo" file (if it exists)
		 	m_contents = (CosmoCavity)ReaderFactory.getReaderFor(
		 			new File(m_file.getAbsolutePath().substring(0, m_file.getAbsolutePath().toLowerCase().lastIndexOf(".sms"))+"_tr.cosmo"), 
    				CosmoCavity.class).set("sigmagradient", m_gradientSigma).set("printsurface", true).read(pl).getContents();
		 }
	   	 else
		 {
	   		// Names not ending in ".sms", and names ending in "_all.sms", end here, so an "_all"
	   		// grid can only be added as a supplement to another file.
	   		throw new IOException("no companion cosmo file for " + m_file.getName());
		 }

    	
	 	((CosmoCavity)m_contents).setOffset(new float[] { 0,0,0 });
	 			 	
    	// read the sms file (necessary !)
 		readSMS(m_file, ((CosmoCavity)m_contents), true);
    	
	 	// Any sibling whose name contains "_all.sms" is read with fAppendInfo false, so its
	 	// similarities are not added to the info text; the main file's grid is always added first.
	 	for(int i=0;i<m_file.getParentFile().listFiles().length;i++)
	 	{
		 	if(m_file.getParentFile().listFiles()[i].getName().indexOf("_all.sms")!=-1)
			{
		 		// read in other sms-'all' file (if it exists)
		 		readSMS(m_file.getParentFile().listFiles()[i], ((CosmoCavity)m_contents), false);
			}
		}

        return this;
    }
    
    
    /**
     * Parses one .sms file into a transparency grid and adds it to the cavity. Any parse failure,
     * including a missing line, becomes IOException("malformed sms file"). The reader is closed on
     * every path.
     */
    private void readSMS(File f, CosmoCavity cavity, boolean fAppendInfo) throws IOException
    {
    	BufferedReader bufRead = new BufferedReader(new FileReader(f));
    		
	    String strLine, 
	    	strSimilarities = "";
	    float[] aflTransparency;
	    int iDimX, iDimY, iDimZ, x,y,z;
	    float flMinX, flMaxX, flMinY, flMaxY, flMinZ, flMaxZ, flSpacing;
	    
	    try
	    {
		    // read: "Box dimensions  -7.000000; 7.000000; -6.333333; 6.000000; -7.000000; 7.000000; ;"
		    strLine = bufRead.readLine().trim().toLowerCase();
		    // All header fields are taken from the first line, lowercased; with the sample header,
		    // ast holds -7, 7, -6.333333, 6, -7, 7 (Float.parseFloat ignores the leading spaces).
		    String[] ast = strLine.split(".*box dimensions\\s*")[1].split("\\s*;");
		    flMinX = Float.parseFloat(ast[0]);
		    flMaxX = Float.parseFloat(ast[1]);
		    flMinY = Float.parseFloat(ast[2]);
		    flMaxY = Float.parseFloat(ast[3]);
		    flMinZ = Float.parseFloat(ast[4]);
		    flMaxZ = Float.parseFloat(ast[5]);
	
		    // read: "Grid spacing 1.000000; "
		    flSpacing = Float.parseFloat(strLine.split(".*grid spacing\\s*")[1].split("\\s*;")[0]);
		    
		    // read: "Similarities 1 to 1 : 0.000000;" (for each file...)
		    if(fAppendInfo)
		    {
			    // Only the text before the first ";" after "similarities" is kept, e.g. "1 to 1 :
			    // 0.000000".
			    strSimilarities = strLine.split(".*similarities\\s*")[1].split("\\s*;")[0];
		    }
	
		    // Grid points per axis include both ends and the cast truncates: X gives (7+7)/1+1 =
		    // 15, Y gives (6+6.333333)/1+1 = 13.33, which becomes 13.
		    iDimX = (int)((flMaxX - flMinX)/flSpacing + 1);
		    iDimY = (int)((flMaxY - flMinY)/flSpacing + 1);
		    iDimZ = (int)((flMaxZ - flMinZ)/flSpacing + 1);
	
		    // The sample header expects 15*13*15 = 2925 values, one per line after the header.
		    aflTransparency = new float[iDimX*iDimY*iDimZ];
		    
		    for(x=0; x < iDimX; x++)
		    	for(y=0; y < iDimY; y++)
		    		for(z=0; z < iDimZ; z++)
		    {
		    	strLine = bufRead.readLine();
		    	// z runs fastest, so the file must list values with z innermost, then y, then x; a
		    	// short file yields a null line and fails the whole read.
		    	aflTransparency[x*iDimY*iDimZ + y*iDimZ + z] = Float.parseFloat(strLine);
		    }
	    }
	    catch(Exception e)
	    {
	    	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
	    	// The cause is only logged as a warning; callers see the generic message.
	    	throw new IOException("malformed sms file");
	    }
	    finally
	    {
	    	bufRead.close();
	    }
	
	    // The minimum and maximum corners from the header give the grid's placement, independent
	    // of spacing.
	    cavity.addTransparency(aflTransparency, 
	    				   iDimX, iDimY, iDimZ, 
	    				   flMinX, flMinY, flMinZ, 
	    				   flMaxX, flMaxY, flMaxZ);
	    
	    // "Similarities: " is appended directly to the existing info with no separator.
	    if(fAppendInfo)
	    	cavity.setInfo(cavity.getInfo() + "Similarities: " + strSimilarities);
    }


	public SMSReader set(String strProperty, Object oValue) 
	{
		// Names match case-insensitively; a value of another type is ignored without error, and
		// this is returned for chaining.
		if(strProperty.toLowerCase().equals("sigmagradient") && oValue instanceof Function1to4)
			m_gradientSigma = (Function1to4)oValue;
		
		return this;
	}


	public boolean canReadTo(Class objectClass)
	{
		// The check uses only the file extension, case-insensitively, and the target class.
		return (m_file.getName().toLowerCase().endsWith(".sms") && 
				objectClass == CosmoCavity.class);
	}


	public String getExtensions(Class objectClass)
	{
		// The trailing ", " lets callers concatenate extension lists from several readers.
		return objectClass==CosmoCavity.class?"*.sms, ":"";
	}
}
