/*
 * Turns a .ccf cavity file into a CosmoCavity by running an external COSMOtherm job that writes a
 * .cosmo file for it, then reading that file through whatever reader ReaderFactory supplies and
 * deleting it. Properties given to set before read are passed on unchanged to that second reader.
 * printSurface picks whether the factory is asked for the molecule-only cavity class or the full
 * CosmoCavity. A failed job and a missing output file both end in an IOException that carries the
 * job's error message.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.processing.COSMOthermJob;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.CosmoCavityOnlyMolecule;
import de.zenrinia.cosmovis.util.Function1to4;

import java.io.File;
import java.io.IOException;

/**
 * Reads the CosmoTherm cavity file format
 */
public class CCFReader extends Reader {
    
    /**
     * Passed on as fileoverridemolecule to the .cosmo reader, and null unless set with a File.
     */
    private File m_fileOverrideMolecule;
    private String m_strWeight;
    /**
     * When false, which is the default, only the molecule-only cavity class is requested from the
     * factory.
     */
    private boolean  printSurface = false;
    private Function1to4 m_gradientSigma;
    
    public CCFReader(File file) {
        super(file);
    }
    
    public Reader read(ProgressListener listener) throws IOException {
                
        // Prepare the COSMOtherm job
        COSMOthermJob cosmothermjob = new COSMOthermJob(COSMOthermJob.SVP);
        
        // Do the job
        File fileTmp = null;
        // The job gets one argument string that names the file and its quoted parent directory;
        // for /data/a.ccf it is f=a.ccf fdir="/data". Output is looked for only if the call
        // returns true.
        if (cosmothermjob.callForCOSMOFile(
          new String[] { "f=" + m_file.getName() + " fdir=\"" + m_file.getParent() + "\"" },
              "AWPS ACCC")) {
            
            // Load the .cosmo
            fileTmp = new File(cosmothermjob.getOutputDirectory() + 
                                    File.separator + 
                                    m_file.getName().substring(0, m_file.getName().lastIndexOf(".")) + 
                                    CbConfiguration.resBCbasics.getString("EXT_COSMO"));
            // The output name is the input name up to its last dot, plus the configured .cosmo
            // extension, in the job's output directory. A name with no dot makes lastIndexOf
            // return -1, and substring then throws.
            if (fileTmp.exists()) {
                
                CosmoCavity cosmoCavity = null;
                // Both branches pass the same four properties. Only the requested target class
                // differs, and the read gets no progress listener.
                if (!printSurface)
                    cosmoCavity = (CosmoCavity) ReaderFactory.getReaderFor(fileTmp, CosmoCavityOnlyMolecule.class)
                      .set("sigmagradient", m_gradientSigma)
                      .set("fileoverridemolecule", m_fileOverrideMolecule)
                      .set("printSurface", printSurface)
                      .set("weightstring", m_strWeight).read(null).getContents();
                else
                    cosmoCavity = (CosmoCavity) ReaderFactory.getReaderFor(fileTmp, CosmoCavity.class)
                      .set("sigmagradient", m_gradientSigma)
                      .set("fileoverridemolecule", m_fileOverrideMolecule)
                      .set("printSurface", printSurface)
                      .set("weightstring", m_strWeight).read(null).getContents();
                
                // The temporary .cosmo file is deleted only after its contents have been read, and
                // the result of the delete is ignored.
                m_contents = cosmoCavity;
                fileTmp.delete();
            } else {
                
                // On either failure the program's message is reported.
                throw new IOException("Failed to invoke COSMOtherm." + cosmothermjob.getErrorMessage());
            }
            
        } else {
            
            throw new IOException("Failed to invoke COSMOtherm." + cosmothermjob.getErrorMessage());
        }

        return this;
    }

    /**
     * Property names match in any case. A known name with a value of the wrong type is ignored,
     * except printsurface, whose value is cast to Boolean without a check. Unknown names are
     * ignored, and the reader is returned so calls can be chained.
     */
    public CCFReader set(String strProperty, Object value) {
    
    	if (strProperty.toLowerCase().equals("sigmagradient") && value instanceof Function1to4) {
            m_gradientSigma = (Function1to4) value;
        } else if (strProperty.toLowerCase().equals("fileoverridemolecule") && value instanceof File) {
            m_fileOverrideMolecule = (File) value;
        } else if (strProperty.toLowerCase().equals("weightstring") && value instanceof String) {
            m_strWeight = (String) value;
        } else if (strProperty.toLowerCase().equals("printsurface")) {
            printSurface = (Boolean) value;
        }

    	return this;
    }        
    
    /**
     * Accepts only files ending in .ccf in any case, and only for the exact CosmoCavity class, not
     * its subclasses.
     */
    public boolean canReadTo(Class objectClass) {
        return m_file.getName().toLowerCase().endsWith(".ccf") && objectClass == CosmoCavity.class;
    }
    
    public String getExtensions(Class objectClass) {
        return objectClass == CosmoCavity.class ? "*.ccf, " : "";
    }
}
