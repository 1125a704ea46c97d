/*
 * Builds a CosmoCavity from a .cosmo-style file by combining a molecule read through ReaderFactory
 * with a sigma surface read from the same file when printSurface is set. Atoms are flagged active
 * from a weight string. Unless the file is a fragment file, the molecule is centered and the
 * surface is shifted by the same offset. If the surface read fails, readNewFile tries to
 * regenerate the data through COSMOthermX classes loaded by reflection, waits briefly for their
 * temporary output, and that cavity becomes the result. Call set before read so that the weight,
 * gradient and surface options apply.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.util.Function1to4;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Reads a COSMOFile
 */
public class COSMOReader extends Reader {

    /**
     * Passed on to the sigma surface reader, and null unless set.
     */
    private Function1to4 m_gradientSigma;
    /**
     * Holds one character per atom: '0' marks an atom inactive and any other character marks it
     * active.
     */
    private String m_strWeight;
    private boolean printSurface = false;

    public COSMOReader(File file) {
        super(file);
    }

    public Reader read(ProgressListener listener) throws IOException {
        // Load the molecule from file
        Reader moleculeReader = ReaderFactory.getReaderFor(m_file, Molecule.class);
        Molecule m = (Molecule) moleculeReader.read(listener).getContents();

        // Wraps the chemistry molecule in the display molecule, which can center itself and goes
        // into the cavity.
        de.zenrinia.cosmovis.concrete.Molecule rm = new de.zenrinia.cosmovis.concrete.Molecule(m);
       
        // Mark atoms active according to the weight string, if available
        if (m_strWeight != null && m_strWeight.length() == m.getAtomCount()) {
            // The weight string is applied only when its length equals the atom count. For 3
            // atoms, "101" deactivates the second atom, while a 2-character string is ignored
            // entirely. The cast needs the molecule reader to have produced display atoms.
            for (int i = 0; i < m.getAtomCount(); i++) {
                ((Atom)m.getAtom(i)).setActive(m_strWeight.charAt(i) != '0');
            }
        }

        // This offset is applied to the surface and stored in the cavity.
        float[] center;
        
        // if COSMOfragments, then do not center molecule
        if (m_file.getName().endsWith("_cf.cosmo") || m_file.getName().endsWith(".fcos")) {
            // Files named *_cf.cosmo or *.fcos keep their original coordinates. Segment display is
            // switched on through a static SigmaSurface setting, so the change is not limited to
            // this reader.
            center = new float[] { 0,0,0 };
            SigmaSurface.setDisplaySegments(true);
        } else
          center = rm.center();
        
        // Stays null when printSurface is false, which gives a cavity without a surface.
        SigmaSurface sigma = null;
        
        if (printSurface) {

            // Read the sigma surface with gradient info, if available
            try {
                sigma = (SigmaSurface) ReaderFactory.getReaderFor(m_file, SigmaSurface.class)
                    .set("sigmagradient", m_gradientSigma).set("weightstring", m_strWeight).read(listener).getContents();
                
                // Shifting by the negated center keeps the surface aligned with the centered
                // molecule; with a center of (1,2,3), the surface moves by (-1,-2,-3).
                sigma.translate(-center[0], -center[1], -center[2]);
                
            } catch (IOException ioe) {
                
                // The fallback result goes straight into m_contents, which skips building the
                // cavity from rm below. The original exception is rethrown only if the fallback
                // gives null, and if readNewFile itself throws, its own exception propagates
                // instead.
                m_contents = readNewFile(listener);
                sigma = null;
            
                if (m_contents == null) { 
                    
                    CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                    throw ioe;
                }
            }
        }
   
        // Assemble the cosmo cavity
        if (m_contents == null)
            m_contents = new CosmoCavity(rm, 
                                         sigma, 
                                         (String)moleculeReader.get("infostring"),
                                         center);
        
        return this;
    }
    
    /**
     * Regenerates cavity data through COSMOthermX without a compile-time dependency. Three classes
     * are loaded by name, and a Compound describing this file is put into a CompoundList. A
     * CosmoCalc is constructed on that list with "vrml" and "wrl", and the compound is then asked
     * for its temporary sigma surface file.
     */
    private CosmoCavity readNewFile(ProgressListener listener) throws IOException {
        
        // Load the COSMOthermX classes
        Class compoundClass, compoundListClass, cosmoCalcClass;
        
        try {
            
            compoundClass = Class.forName("de.zenrinia.cosmothermx.elements.Compound");
            compoundListClass = Class.forName("de.zenrinia.cosmothermx.elements.CompoundList");
            cosmoCalcClass = Class.forName("de.zenrinia.cosmothermx.elements.CosmoCalc");
            
        } catch (ClassNotFoundException e) {
            
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            // A missing class is turned into an IOException, so callers only have to handle I/O
            // failures.
            throw new IOException("An active COSMOthermX is required to load CCF files.");
        }
        
        // Prepare the compound
        File fileTmp = null;
        try {
            
            // Name it
         	Object compound = compoundClass.getConstructor().newInstance();
         	// The cosmo name is the file name without its last extension, so a.cosmo becomes a.
         	compoundClass.getMethod("setCosmoName", String.class).invoke(compound, 
                                                                         m_file.getName().substring(0, m_file.getName().lastIndexOf(".")));
            compoundClass.getMethod("setFileName", String.class).invoke(compound, m_file.getName());
            compoundClass.getMethod("setPath", String.class).invoke(compound, m_file.getParent());
            
            // Must be in list
            Object compoundList = compoundListClass.getConstructor().newInstance();
            // The compound is handed over inside a list because the CosmoCalc constructor takes a
            // CompoundList.
            compoundListClass.getMethod("addCompound", compoundClass).invoke(compoundList, compound);
            
            // Create cosmocalc
            Class[] cosmocalcargs = new Class[] {compoundListClass, String.class, String.class};
            // The constructed CosmoCalc is not kept; only what its construction does is used.
            cosmoCalcClass.getConstructor(cosmocalcargs).newInstance(compoundList, "vrml", "wrl");

            // Load the .cosmo
            fileTmp = (File) compoundClass.getMethod("getTempSigmaSurfFile").invoke(compound);
            
            if (fileTmp == null)
                throw new IOException("Failed to invoke COSMOtherm.");

        } catch (IOException e) {
            
            // IOExceptions, including the case of a null temporary file, are logged and rethrown
            // unchanged. Every other reflective failure is reported as an incompatible or
            // misconfigured COSMOthermX.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw e;
            
        } catch (Exception e) {
            
            // Unknown error
            CbLog.getErrorLogger().log(Level.WARNING, COSMOReader.class.getName() + ": You are using an incompatible or misconfigured version of COSMOthermX.", e);
            throw new IOException("You are using an incompatible or misconfigured version of COSMOthermX.");
        }
        
        // Checks for the file up to three times, 200 ms apart, so it waits about 0.6 s at most,
        // and reports progress of 0, 33 and 66 percent. Interrupts are swallowed and the loop goes
        // on.
        for (int i = 0; i < 3; i++) {
            if (fileTmp.exists()) {
                
                    // The file is read as a CosmoCavity with fileoverridemolecule passed as null,
                    // then deleted before the cavity is returned.
                    CosmoCavity cavity = (CosmoCavity) ReaderFactory.getReaderFor(fileTmp, CosmoCavity.class)
                      .set("fileoverridemolecule", null).read(listener).getContents();
                    fileTmp.delete();
                    
                    return cavity;
                    
            } else {
                
                // Try to wait a bit
                if (listener != null)
                    listener.progress("Waiting for COSMOtherm...", (100 * i) / 3);

                try {
                    
                    Thread.sleep(200);
                    
                } catch (InterruptedException e) {
                    
                }
            }
        }
        
        // Reached only when the file did not appear during any of the three checks.
        throw new IOException("COSMOtherm timed out. Please try again.");
    }

    /**
     * Names match in any case. sigmagradient and weightstring ignore values of the wrong type,
     * while printsurface casts its value to Boolean without a check.
     */
    public COSMOReader set(String strProperty, Object value) {

    	if (strProperty.toLowerCase().equals("sigmagradient") && value instanceof Function1to4)
            m_gradientSigma = (Function1to4) value;
        
        if (strProperty.toLowerCase().equals("weightstring") && value instanceof String)
            m_strWeight = (String) value;
        else if (strProperty.toLowerCase().equals("printsurface"))
            printSurface = (Boolean) value;

        return this;
    }

    /**
     * Reports the file as readable only for the exact CosmoCavity class, and only when the factory
     * has both a SigmaSurface reader and a Molecule reader for it. An IOException from the factory
     * counts as not readable.
     */
    public boolean canReadTo(Class objectClass) {
        
        try {
            
            return objectClass == CosmoCavity.class
                && ReaderFactory.getReaderFor(m_file, SigmaSurface.class) != null
                && ReaderFactory.getReaderFor(m_file, Molecule.class) != null;
            
        } catch (IOException e) {
            
            return false;
        }
    }

    public String getExtensions(Class objectClass) {
        
        // Reuses the SigmaSurface extension list and adds a comma and space after it.
        return objectClass == CosmoCavity.class ? ReaderFactory.getExtensions(SigmaSurface.class) + ", " : "";
    }
}
