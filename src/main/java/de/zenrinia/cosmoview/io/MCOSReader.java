/*
 * Reads a multi-component list file and builds a WeightedSet with one sigma surface, molecule,
 * info string and weight string for each listed entry. read() scans the lines until the first
 * "$cosmofile" marker and, for every entry line before it, records the file name, its weight
 * string and a resolved path. If it reaches that marker, surfaces embedded in the same file are
 * loaded into the sigmaSurfaces, molecules and infostrings maps, through convert() when an earlier
 * entry asked for conversion. Each entry is then filled either from its own file or from those
 * maps. Finally the weight string switches each atom active or inactive.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.processing.COSMOthermJob;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.WeightedSet;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.util.Function1to4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *    This Class parses a mcos-file.
 */
public class MCOSReader extends Reader {
    /**
     * Resource bundle that supplies the file extensions (EXT_CCF, EXT_COSMO, EXT_MCOS) and the
     * malformed-file message.
     */
    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    /**
     * Surfaces read from the embedded "$cosmofile" part or from the converted file, keyed by file
     * name; it stays null when neither is read, which turns off the fallback lookup in read().
     */
    private HashMap<String, SigmaSurface> sigmaSurfaces;
    private TreeMap<String, Molecule> molecules;
    private TreeMap<String, String> infostrings;
    /**
     * Maps each entry's file name to its weight string, with an "r" prefix when the line used the
     * rw= form. It is handed to the surface readers and becomes the WeightedSet's weights, so the
     * rewrites done in read() also land here.
     */
    private TreeMap<String, String> weightsList = new TreeMap<String, String>();

    private File m_fileOverrideMolecule;
    private String m_strWeight;

    private boolean printSurface = false;


    private Function1to4 m_gradientSigma;
    
    /**
     * Passed to COSMOthermJob by convert(); it stays PARAM_NOT_SET when the one-argument
     * constructor is used.
     */
    private int parametrization = COSMOthermJob.PARAM_NOT_SET;

    private static final String regexMdir = "\\s*?[Mm][Dd][Ii][Rr]\\s*?=\\s*?\"?\\s*?";
    /**
     * Finds an "mdir=" option, with any case, spacing and an optional opening quote, so it can be
     * cut off the file-name text.
     */
    private static final Pattern pMdir = Pattern.compile(regexMdir);

    public MCOSReader(File file) throws IOException {
        super(file);
    }

    /**
     * The parametrization is handed to COSMOthermJob when the file has to be converted.
     */
    public MCOSReader(File file, int parametrization) throws IOException {
    	super(file);
    	this.parametrization = parametrization;
    }
    
    /**
     * Parses the entry lines first and then builds the WeightedSet, so surfaces from the embedded
     * part are already available when the per-entry loop falls back on them. Lines that are blank
     * or start with "#" are skipped.
     */
    @Override
    public Reader read(ProgressListener listener) throws IOException {
        FileInputStream stream = new FileInputStream(m_file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        HashMap<String, String> files = new HashMap<String, String>();
        ArrayList<String> fileNames   = new ArrayList<String>();        

        boolean firstMatch  = true;
        boolean hasToConvert = false;

        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() == 0) continue;
                if (!line.startsWith("#")) {
                    // Only the first "$cosmofile" line is acted on, and the break stops parsing
                    // there, so any entry lines after it are ignored. The check on a null
                    // sigmaSurfaces means the embedded surfaces are loaded at most once per
                    // reader.
                    if (line.indexOf("$cosmofile") != -1 && firstMatch && sigmaSurfaces == null) {
                        try {
                            if (hasToConvert) {
                                convert();
                            } else {
                                Reader surfacereader = ReaderFactory.getReaderFor(m_file, HashMap.class)
                                    .set("sigmagradient", m_gradientSigma)
                                    .set("weightstrings", weightsList);
                                sigmaSurfaces = (HashMap<String, SigmaSurface>)surfacereader.read(null).getContents();
                                molecules = (TreeMap<String, Molecule>)surfacereader.get("molecules");
                                infostrings = (TreeMap<String, String>)surfacereader.get("infostrings");
                            }
                        } catch (IOException ioe) {
                            throw ioe;
                        }
                        firstMatch = false;
                        break;
                    }
                    // Takes the text after "f=" up to the weight option. For example, f =
                    // "water.cosmo" w={1 0 1} yields water.cosmo. A line without f= or without a
                    // w={ or rw={ part throws here and is reported as a malformed file.
                    String strFile = line.split("\\s*?[Ff]\\s*?=\\s*?\"?\\s*?", 2)[1].split("\\s*?\"?\\s*?[Rr]?[Ww]\\s*?=\\s*?\\{")[0].trim();
                    // Drops a trailing CFDB marker together with the one character before it, so
                    // "a.ccf CFDB" becomes "a.ccf".
                    if (strFile.trim().endsWith("CFDB")) strFile = strFile.trim().substring(0, strFile.trim().length()-5).trim(); 
                    Matcher mMDir = pMdir.matcher(strFile);
                    if (mMDir.find()) strFile = strFile.substring(0, mMDir.start());
                    // The weight text between the braces is kept as-is for w={...}, and for
                    // rw={...} it is stored with a leading "r": rw={1 0 1} is stored as "r1 0 1".
                    if (line.indexOf("rw=") == -1 && 
						line.indexOf("RW=") == -1 &&
						line.indexOf("rw =") == -1 && 
						line.indexOf("RW =") == -1) {
                        weightsList.put(strFile, line.split("\\s*?[Rr]?[Ww]\\s*?=\\s*?\\{")[1].split("\\s*?\\}", 2)[0]);
                    } else {
                        weightsList.put(strFile, "r" + line.split("\\s*?[Rr]?[Ww]\\s*?=\\s*?\\{")[1].split("\\s*?\\}", 2)[0]);
                    }
                    fileNames.add(strFile);
                    if (line.toLowerCase().contains("mdir")) {
                        // The directory is the text after mdir=, with any trailing separators,
                        // quote and whitespace stripped before the end of the line.
                        String strPath = line.split("\\s*?[Mm][Dd][Ii][Rr]\\s*?=\\s*?\"?\\s*?")[1].split("\\" + File.separator + "*?\\s*?\"?\\s*?\\z", 2)[0];
                        // An "$intern" directory gives no path. If the name carries the EXT_CCF
                        // extension, it only marks that the embedded surfaces must come through
                        // convert().
                        if (strPath.indexOf("$intern") == -1) {
                            files.put(strFile, strPath + File.separator + strFile);
                        } else if (strFile.toLowerCase().indexOf(resBCbasics.getString("EXT_CCF"))!=-1) {
                            hasToConvert = true;
                        }
                    } else {
                        // With no mdir, the entry is looked up next to the list file first and
                        // then in the fragment directory. That branch casts the listener to
                        // COSMOmultiview, so a null or other listener ends in the malformed-file
                        // IOException.
                        if (new File(m_file.getParentFile().getCanonicalPath() + File.separator + strFile).exists()) {
                            files.put(strFile, m_file.getParentFile().getCanonicalPath() + File.separator + strFile);
                        } else if (((COSMOmultiview)listener).getFragDir()!=null) {
                            files.put(strFile, ((COSMOmultiview)listener).getFragDir().getCanonicalPath() + File.separator + strFile);
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage(), ioe);
        } catch (Exception e) {
            // Any non-I/O failure during parsing, such as a failed split index or a failed cast,
            // is reported as a malformed list file.
            throw new IOException(resBCbasics.getString("MESS_MALFORMED_MCOS_FILE"), e);
        } finally {
            reader.close();
        }

        WeightedSet set = new WeightedSet();
        // All arrays have one slot per entry line. An entry with neither a resolved path nor an
        // embedded surface keeps null surface, molecule and info.
        set.sigmaSurfaces = new SigmaSurface[fileNames.size()];
        set.molecules = new Molecule[fileNames.size()];
        set.weights   = weightsList;
        set.fileNames = fileNames.toArray(new String[files.size()]);
        set.infostrings = new String[fileNames.size()];

        for (int i=0;i<set.sigmaSurfaces.length;i++) {
            if (files.get(fileNames.get(i)) != null) {
                // An entry with a resolved path is read as a CosmoCavity from that file, using its
                // own weight string and the shared gradient, override and printSurface settings.
                CosmoCavity cavity = ((CosmoCavity)ReaderFactory.getReaderFor(new File(files.get(fileNames.get(i))), CosmoCavity.class)
                    .set("weightstring", weightsList.get(fileNames.get(i)))
                    .set("sigmagradient", m_gradientSigma)
                    .set("fileoverridemolecule", m_fileOverrideMolecule)
                    .set("printSurface", printSurface)
                    .read(null)
                    .getContents());

                set.sigmaSurfaces[i] = cavity.getSigmaSurface();
                set.molecules[i]     = cavity.getMolecule();
                set.infostrings[i]   = cavity.getInfo();
                if (set.infostrings[i] == null) set.infostrings[i] = "";
            } else if (sigmaSurfaces != null && (sigmaSurfaces.get(fileNames.get(i)) != null || sigmaSurfaces.get(fileNames.get(i).substring(0, fileNames.get(i).lastIndexOf("."))+resBCbasics.getString("EXT_COSMO")) != null)) {
                set.sigmaSurfaces[i] = sigmaSurfaces.get(fileNames.get(i));
                if (set.sigmaSurfaces[i] == null) set.sigmaSurfaces[i] = sigmaSurfaces.get(fileNames.get(i).substring(0, fileNames.get(i).lastIndexOf("."))+resBCbasics.getString("EXT_COSMO"));
                set.molecules[i]     = molecules.get(fileNames.get(i));
                if (set.molecules[i] == null) set.molecules[i] = molecules.get(fileNames.get(i).substring(0, fileNames.get(i).lastIndexOf("."))+resBCbasics.getString("EXT_COSMO"));
                set.infostrings[i]   = infostrings.get(fileNames.get(i));
                if (set.infostrings[i] == null) set.infostrings[i] = infostrings.get(fileNames.get(i).substring(0, fileNames.get(i).lastIndexOf("."))+resBCbasics.getString("EXT_COSMO"));
            }
            // A weight starting with "r" or containing a space is read as one space-separated
            // token per atom. Every "r" is removed and the map is updated, so "r1 0 1" becomes "1
            // 0 1", and atoms 0 and 2 become active while atom 1 becomes inactive. Nothing changes
            // unless the token count equals the atom count.
            if (set.weights.get(fileNames.get(i)).startsWith("r") || set.weights.get(fileNames.get(i)).indexOf(' ') != -1) {
                set.weights.put(fileNames.get(i), set.weights.get(fileNames.get(i)).replace("r", "")); 
                String[] arrayWeight = set.weights.get(fileNames.get(i)).split(" ");
                if (set.weights.get(fileNames.get(i)) != null && set.molecules[i] != null && arrayWeight.length == set.molecules[i].getAtomCount()) {
                    for (int iAtom=0;iAtom<set.molecules[i].getAtomCount();iAtom++) {
                        Atom atom = (Atom)set.molecules[i].getAtom(iAtom);
                        atom.setActive(!arrayWeight[iAtom].equals("0"));
                    }
                }
            } else {
                // Otherwise each character is one atom, and "0" means inactive. For example, "101"
                // on three atoms gives active, inactive, active; a length that differs from the
                // atom count leaves the atoms untouched.
                if (set.weights.get(fileNames.get(i)) != null && set.molecules[i] != null && set.weights.get(fileNames.get(i)).length() == set.molecules[i].getAtomCount()) {
                    for (int iAtom=0;iAtom<set.molecules[i].getAtomCount();iAtom++) {
                        ((Atom)set.molecules[i].getAtom(iAtom)).setActive(set.weights.get(fileNames.get(i)).charAt(iAtom) != '0');
                    }
                }
            }
        }

        m_contents = set;
        return this;
    }

    /**
     * Runs COSMOthermJob on the list file with its name and directory as arguments and the option
     * string "AWPS ACCC". It then expects an output file in the job's output directory with the
     * same base name plus EXT_MCOS, and loads its surfaces, molecules and info strings into the
     * shared maps. A failed job or a missing output file raises an IOException carrying the job's
     * error message.
     */
    private void convert() throws IOException {
    	COSMOthermJob cosmothermjob = new COSMOthermJob(parametrization);
    	File fileTmp =null;
        if (cosmothermjob.callForCOSMOFile(new String[]{"f="+m_file.getName()+" fdir=\""+m_file.getParent()+"\""}, "AWPS ACCC")) {
        	fileTmp = new File(cosmothermjob.getOutputDirectory() + File.separator + m_file.getName().substring(0, m_file.getName().lastIndexOf(".")) + CbConfiguration.resBCbasics.getString("EXT_MCOS"));

	        if (fileTmp.exists()) {
	            try {
	                Reader surfacereader = ReaderFactory.getReaderFor(fileTmp, HashMap.class)
	                    .set("sigmagradient", m_gradientSigma)
	                    .set("weightstrings", weightsList);
	                sigmaSurfaces = (HashMap<String, SigmaSurface>)surfacereader.read(null).getContents();
	                molecules = (TreeMap<String, Molecule>)surfacereader.get("molecules");
	                infostrings = (TreeMap<String, String>)surfacereader.get("infostrings");
	            } catch (IOException ioe) {
	                throw ioe;
	            }
	            return;
	        } else {
	        	throw new IOException(": Failed to invoke COSMOtherm."+cosmothermjob.getErrorMessage()); 
	        }
    	} else {
    		throw new IOException(": Failed to invoke COSMOtherm."+cosmothermjob.getErrorMessage());
    	}
    }

    /**
     * Property names are matched case-insensitively, and a value of the wrong type is ignored. The
     * exception is "printsurface", whose value is cast to Boolean without a check.
     */
    @Override
    public MCOSReader set(String strProperty, Object value) {
        if (strProperty.toLowerCase().equals("sigmagradient") && value instanceof Function1to4) {
            m_gradientSigma = (Function1to4)value;
        } else if (strProperty.toLowerCase().equals("fileoverridemolecule") && value instanceof File) {
            m_fileOverrideMolecule = (File)value;
        } else if (strProperty.toLowerCase().equals("weightstring") && value instanceof String) {
            m_strWeight = (String)value;
        } else if (strProperty.toLowerCase().equals("printsurface")) {
            printSurface = (Boolean)value;
        }
        return this;
    }

    /**
     * Accepts only files whose lower-cased name ends with the EXT_MCOS extension, and only
     * WeightedSet as the target type.
     */
    public boolean canReadTo(Class objectClass) {
        return m_file.getName().toLowerCase().endsWith(resBCbasics.getString("EXT_MCOS")) && objectClass == WeightedSet.class;
    }

    public String getExtensions(Class objectClass) {
        return objectClass == WeightedSet.class?"*.mcos, ":"";
    }
}
