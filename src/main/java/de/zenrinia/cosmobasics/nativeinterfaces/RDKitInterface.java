/*
 * Loads the native RDKit wrapper library once, when the class initialises, and recording any load
 * failure in a public flag. Its static methods then read SDF, SMILES, SMILES-list and PDB input
 * into RDKit molecules, embed and optimise 3D coordinates, write molecules out as SDF text, SMILES
 * lists or InChIKeys, and run SMARTS substructure counts. convertRdmol23D is the shared step that
 * adds hydrogens and produces coordinates for every SMILES-based path.
 * convertRDKitMol2CosmoBasicsMol turns an embedded RDKit molecule into a CosmoBasics Molecule.
 * Most methods log RDKit failures and return null, -1, a partial result or a marker string instead
 * of throwing.
 */
package de.zenrinia.cosmobasics.nativeinterfaces;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.PSESettingsHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import org.RDKit.Bond;
import org.RDKit.Conformer;
import org.RDKit.ConformerException;
import org.RDKit.DistanceGeom;
import org.RDKit.EmbedParameters;
import org.RDKit.ExtraInchiReturnValues;
import org.RDKit.ForceField;
import org.RDKit.GenericRDKitException;
import org.RDKit.KeyErrorException;
import org.RDKit.Point3D;
import org.RDKit.RDKFuncs;
import org.RDKit.ROMol;
import org.RDKit.RWMol;
import org.RDKit.SDMolSupplier;
import org.RDKit.SmilesMolSupplier;

/**
 * Bridge between the RDKit Java wrapper (GraphMolWrap) and the CosmoBasics
 * molecule classes.
 */
public class RDKitInterface {

    /**
     * Set to true when the native library file is absent or loading it throws anything, so later
     * RDKit calls in this class would have no native code behind them.
     */
    public static boolean linkError = false;
    private final static String RDKIT_ERROR = "RdkitError.log";
    private final static String RDKIT_OUT = "RdkitOut.log";

    static {
        try {
            String libname = System.mapLibraryName("GraphMolWrap");
            // System.mapLibraryName gives a .dylib name on macOS, but the library there is looked
            // up under the .jnilib extension.
            if (libname.endsWith(".dylib")) {
                libname = libname.replace(".dylib", ".jnilib");
            }
            //for Mac version the library is a .jnilib
            String libpath = CbConfiguration.getProgDirectory() + File.separator + "lib" + File.separator + libname;
            // Loads only from the program directory's lib folder, by absolute path; nothing is
            // searched on java.library.path.
            if (new File(libpath).isFile()) {
                System.load(libpath);
            } else {
                linkError = true;
                CbLog.getLogger().log(Level.INFO, CbConfiguration.resBCbasics.
                        getString("MESS_COULD_NOT_FIND_RDKIT_DLL") + " in: " + libpath);
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            linkError = true;
        } catch (Throwable te) {
            linkError = true;
            //swallowed
        }

    }

    public static void checkVersion() {
        // Calls into the native library, so it fails if the static load above did not succeed.
        int versionMajor = RDKFuncs.getVersionMajor();
        int versionMinor = RDKFuncs.getVersionMinor();
        CbLog.getLogger().log(Level.INFO, RDKitInterface.class.getName() + ": RDKit java interface version:"
                + versionMajor + "-" + versionMinor);

    }

    /**
     * General method to read an SDFile and to convert it into a RDMol list.
     */
    public static ArrayList<ROMol> convertSDF2RdmolArray(String pathname) {
        ArrayList<ROMol> rdmolList = new ArrayList<>();
        File sd_file = new File(pathname);
        SDMolSupplier suppl = null;
        try {
            // looping over molecules in the SDF file
            suppl = new SDMolSupplier(sd_file.getPath(), false);
            // The first next() runs before atEnd() is checked. Records the supplier returns as
            // null are skipped rather than added.
            do {
                ROMol m = suppl.next();
                if (m != null) {
                    rdmolList.add(m);
                }
            } while (!suppl.atEnd());
        } catch (GenericRDKitException rde) {
            CbLog.getErrorLogger().log(Level.WARNING, rde.getMessage(), rde);
            // On an RDKit error, the molecules read so far are still returned, so callers get a
            // possibly shorter list instead of an exception.
            return rdmolList;
        } finally {
            if (suppl != null) {
                // Releases the native supplier object, which the Java garbage collector does not
                // free by itself.
                suppl.delete();
            }
        }
        return rdmolList;
    }

    public static ROMol convertRdmol23D(ROMol molecule) throws GenericRDKitException {
        //adding explicit hydrogens
        molecule = molecule.addHs(false);
        EmbedParameters param;
        param = new EmbedParameters();
        // A fixed seed makes repeated calls on the same input give the same coordinates.
        param.setRandomSeed(123);
        // embed with a fixed seed and optimize with UFF; on failure retry with relaxed embedding parameters
        boolean optimisation_ok = false;
        // EmbedMolecule returns the new conformer id, 0 or more, on success and a negative value
        // on failure.
        int embedding_result = DistanceGeom.EmbedMolecule(molecule, param);
        // With OR, optimisation is still tried when embedding failed but UFF has all the
        // parameters. With no conformer, that optimisation throws ConformerException, which leads
        // into the fallback below.
        if ((ForceField.UFFHasAllMoleculeParams(molecule)) || (embedding_result > -1)) {
            try {
                ForceField.UFFOptimizeMolecule(molecule);
                optimisation_ok = true;
            } catch (ConformerException e) {
                //swallowed, handled by the fallback embedding below
            }
        }
        // The fallback result is returned without a UFF pass, so its coordinates come straight
        // from the relaxed distance-geometry embedding.
        if (!optimisation_ok) {
            param = new EmbedParameters();
            param.setUseRandomCoords(true); // start from random coordinates
            param.setBoxSizeMult(2.0); // increase the size of the bounding so conformers don't necessarily 'pack' so tight
            param.setUseExpTorsionAnglePrefs(true); // impose experimental torsion preferences
            param.setMaxIterations(1000); // raise the max number of iterations
            param.setIgnoreSmoothingFailures(true); // ignore smoothing failures
            param.setEnforceChirality(false); // don't enforce chirality
            embedding_result = DistanceGeom.EmbedMolecule(molecule, param);
            // Only a failure of the second embedding is reported to the caller; a failure of the
            // first one is always retried.
            if (embedding_result < 0) {
                throw new GenericRDKitException(RDKitInterface.class.getName()
                        + CbConfiguration.getResBString("MESS_COULD_NOT_GET_STRUCTURE"));
            }
        }
        return molecule;
    }

    /**
     * generates from a SDFile a String list with SMILES and mol names
     */
    public static String convertSDF2SmilesList(String pathname) {
        // Molecules come from the unsanitised SDF reader, so the SMILES are written from the
        // structures exactly as read.
        ArrayList<ROMol> rdmolList = convertSDF2RdmolArray(pathname);
        String compoundList = "";
        try {
            for (ROMol m : rdmolList) {
                if (m != null) {
                    // Each output line is "SMILES name" plus the platform line separator. For
                    // example, ethanol named E1 gives "CCO E1". An RDKit error ends the loop, and
                    // the lines built so far are returned.
                    String name = m.getProp("_Name");
                    String smiles = m.MolToSmiles();
                    compoundList = compoundList.concat(smiles + " " + name + System.getProperty("line.separator"));
                }
            }
        } catch (GenericRDKitException rde) {
            CbLog.getErrorLogger().log(Level.WARNING, rde.getMessage(), rde);
        }
        return compoundList;
    }

    /**
     * Returns only the mol at the Idx position.
     */
    public static ROMol getMolAtIdx(String filename, int pos) {
        File sd_file = new File(filename);
        // Unlike convertSDF2RdmolArray, this uses the supplier's default sanitising constructor.
        SDMolSupplier suppl = new SDMolSupplier(sd_file.getPath());
        // pos is a zero-based record index; a pos at or past the record count gives null.
        if (pos < suppl.length()) {
            suppl.moveTo(pos);
            ROMol mol = suppl.next();
            if (mol == null) {
                return null;
            }
            // The returned molecule has explicit hydrogens added, unlike the molecules from
            // convertSDF2RdmolArray.
            mol = mol.addHs(false);
            return mol;
        }
        return null;
    }

    /**
     * Generates a mol block string from a SMILES. Can throw invalid mol
     * exception
     */
    public static String convertSMILES2SDF(String smiles) throws Exception {
        try {
            // An unparseable SMILES makes convertSMILES23D return null, so this chained call
            // throws a NullPointerException. The catch passes every exception on unchanged.
            return convertSMILES23D(smiles).MolToMolBlock();
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static ROMol convertSMILES23D(String smiles) throws Exception {
        ROMol molecule = RWMol.MolFromSmiles(smiles);
        // A null from the parser is passed back to the caller instead of being embedded.
        if (molecule != null) {
            return convertRdmol23D(molecule);
        }
        return null;
    }

    public static ROMol convertPDB2Rdmol(String pathname) {
        ROMol mol;
        try {
            mol = RWMol.MolFromPDBFile(pathname);
            return mol;
        } catch (GenericRDKitException rde) {
            CbLog.getErrorLogger().log(Level.WARNING, rde.getMessage(), rde);
            // Read failures are logged and turned into null, so callers must check the result.
            return null;
        }
    }

    /**
     * generate RDMol list and optimize structure. Name from smiles list second
     * column
     *
     * @param delimiter is the delimiter, a single space by default a space or
     * tab is used " \t"
     */
    public static ArrayList<ROMol> convertSmilesList2Rdmol(String filename, String delimiter)
            throws RDKitException {
        ArrayList<ROMol> molList = new ArrayList<ROMol>();
        File sd_file = new File(filename);
        // Column 0 holds the SMILES and column 1 the name. There is no header line, and each
        // molecule is sanitised.
        int smilesColumn = 0;
        int nameColumn = 1;
        boolean titleLine = false;
        boolean sanitize = true;
        boolean hasException = false;
        int iLine = 0;
        StringBuilder errorStream = new StringBuilder();
        try {
            // looping over molecules in the SMILES file
            SmilesMolSupplier suppl = new SmilesMolSupplier(sd_file.getPath(), delimiter, smilesColumn, nameColumn,
                    titleLine, sanitize);
            do {
                ROMol m = suppl.next();
                // Counts entries from 1, so the numbers in the error text name input lines. For
                // example, unreadable entries 2 and 5 give the message followed by "2 5 ".
                iLine++;
                if (m != null) {
                    // Embedding failures throw GenericRDKitException here too, which ends the loop
                    // just as a supplier error does.
                    m = convertRdmol23D(m);
                    molList.add(m);
                } else {
                    if (errorStream.length() == 0) {
                        errorStream.append(CbConfiguration.resBCbasics.
                                getString("MESS_CANNOT_READ_A_MOLECULE_FROM_LINE"));
                    }
                    errorStream.append(String.valueOf(iLine) + " ");
                }

            } while (!suppl.atEnd());
        } catch (GenericRDKitException rdk) {
            // Any RDKit error abandons this pass; the molecules collected so far are dropped when
            // the fallback reader replaces the list.
            hasException = true;

        }
        if (hasException) {
            try {
                // The fallback re-reads the whole file, splitting on whitespace and ignoring the
                // delimiter argument.
                molList = convertSmilesListFromFile2Rdmol(filename);
            } catch (IOException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            }
        }
        // Even when some lines converted, any unreadable line makes the method throw, so the
        // converted molecules are not returned.
        if (errorStream.length() > 0) {
            throw new RDKitException(errorStream.toString());
        }
        return molList;
    }
    
    /**
     * generate RDMol list and optimize structure. Name from smiles list second
     * column, columns separated by whitespace
     */
    public static ArrayList<ROMol> convertSmilesListFromFile2Rdmol(String filename)
            throws IOException {
        ArrayList<ROMol> molList = new ArrayList<ROMol>();
        File sd_file = new File(filename);
        String line;
        BufferedReader br = null;        
        
        try {
            br = new BufferedReader(new FileReader(sd_file));
            while ((line = br.readLine()) != null) {
                // The split is on single whitespace characters, so a run of them gives empty
                // tokens. For example, "CCO  ethanol" splits into ["CCO", "", "ethanol"] and the
                // name becomes "".
                String[] smiles = line.trim().split("\\s");
                try {
                    // Each line is handled on its own: an exception here is logged and only that
                    // line is skipped.
                    ROMol actMolecule = convertSMILES23D(smiles[0]);
                    if (smiles != null && smiles.length > 1) {
                        // When convertSMILES23D gives null and a name column exists, this throws
                        // and the line is skipped; without a name column, the null is added to the
                        // list.
                        actMolecule.setProp("_Name", smiles[1]);
                    }
                    molList.add(actMolecule);
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            };
            } catch (IOException ioe) {
                throw ioe;
            } finally {
                if (br != null) {
                    // Closes the reader whether the loop ends normally or by an IOException.
                    br.close();
                }
            }
        
        return molList;
    }

    /**
     * Returns a unique SDF block written in a String begin molecules are
     * separated by $$$$ + line delimiter.
     */
    public static String convertRdmol2Sdf(ArrayList<ROMol> molList) {
        StringBuilder sb = new StringBuilder();
        for (ROMol mol : molList) {
            if (mol != null) {
                sb.append(mol.MolToMolBlock());
                // Each record ends with a "$$$$" line, using the platform separator, as SDF
                // requires. An empty list gives an empty string.
                sb.append("$$$$").append(System.lineSeparator());
            } else {
                CbLog.getLogger().log(Level.WARNING,
                        CbConfiguration.resBCbasics.getString("MESS_MOLECULE_NOT_CONVERTED_TO_SDF"));
            }
        }
        return sb.toString();
    }

    /**
     * Return a sdf block with molecules as read with smiles and optimized
     * structure. Name from smiles list second column; a space or tab is used
     * as delimiter.
     */
    public static String convertSmilesList2Sdf(String filename) throws RDKitException {
        // Passes " \t" as the delimiter, so a space or a tab separates the SMILES from the name.
        ArrayList<ROMol> molList = convertSmilesList2Rdmol(filename, " \t");
        return convertRdmol2Sdf(molList);
    }

    public static Molecule convertRDKitMol2CosmoBasicsMol(ROMol mol) throws Exception {
        if (mol != null) {
            ArrayList<BasicAtom> cbAtomList = new ArrayList<BasicAtom>();
            // Returns null for a null molecule or one with no conformer, so the input must already
            // be embedded, for example by convertSMILES23D.
            if (mol.getNumConformers() != 0) {
                // With no argument, getConformer gives the molecule's default conformer, the only
                // one after a single embedding.
                Conformer conf = mol.getConformer();
                if (conf != null) {
                    for (int i = 0; i < conf.getNumAtoms(); i++) {
                        Point3D p = conf.getAtomPos(i);
                        String symbol = mol.getAtomWithIdx(i).getSymbol().toLowerCase();
                        double x = p.getX();
                        double y = p.getY();
                        double z = p.getZ();
                        float charge = mol.getAtomWithIdx(i).getFormalCharge();
                        // Atom numbers are 1-based (i + 1), while the list positions stay 0-based
                        // to match RDKit's atom indices.
                        Atom cbAtom = new Atom(symbol, x, y, z, i + 1, charge);
                        cbAtomList.add(cbAtom);
                    }
                    //add bonds here
                    ArrayList<BasicBond> cbBondList = new ArrayList<BasicBond>();
                    for (int i = 0; i < mol.getNumBonds(); i++) {
                        Bond rdBond = mol.getBondWithIdx(i);
                        int beginIdx = (int) rdBond.getBeginAtomIdx();
                        int endIdx = (int) rdBond.getEndAtomIdx();
                        // The cast truncates the bond order, so an aromatic bond, which RDKit
                        // gives as 1.5, becomes type 1.
                        int type = (int) rdBond.getBondTypeAsDouble();
                        // Bond ends are looked up by RDKit's 0-based atom index in cbAtomList,
                        // which was filled in the same atom order.
                        de.zenrinia.cosmobasics.chemistry.Bond cbBond = new de.zenrinia.cosmobasics.chemistry.Bond(cbAtomList.get(beginIdx), cbAtomList.get(endIdx), type);
                        cbBondList.add(cbBond);
                    }
                    String name = "";
                    try {
                        if (mol.getProp("_Name") != null) {
                            name = mol.getProp("_Name");
                        }
                    } catch (KeyErrorException gre) {
                        //swallowed
                    }
                    Molecule cbmol = new Molecule(name, cbAtomList, cbBondList);
                    double totalCharge = RDKFuncs.getFormalCharge(mol);
                    // The molecule's charge is the sum of the atoms' formal charges, rounded to a
                    // whole number.
                    cbmol.setCharge(Math.round(totalCharge));
                    return cbmol;
                }
            }
        }
        return null;
    }

    public static long countSMARTS(String smiles, String smarts) {
        try {
            ROMol m = RWMol.MolFromSmiles(smiles);
            ROMol qmol_sma = RWMol.MolFromSmarts(smarts);
            // Counts all matches of the SMARTS pattern in the molecule built from the SMILES. Any
            // exception, such as one caused by an unparseable input, makes the result -1.
            return m.getSubstructMatches(qmol_sma).size();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage());
        }
        return -1;
    }

    public static boolean hasSMARTS(String smiles, String smarts) {
        // Because errors give -1, bad input reads as "no match" here rather than being told apart.
        return countSMARTS(smiles, smarts) > 0;
    }

    public static boolean isSmilesOK(String smiles) {
        try {
            // A null result or an exception both mark the SMILES as invalid.
            ROMol mol = RWMol.MolFromSmiles(smiles);
            if (mol == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            CbLog.getLogger().log(Level.INFO, "Problem with RDKit SMILES for " + smiles, ex.getMessage());
            return false;
        }
    }

    public static String convertSDF2INChIkey(String sdf_str) {
        String inchi = "";
        try {
            // The mol block is read unsanitised, keeping explicit hydrogens and without strict
            // parsing, before the InChI and then its key are computed.
            ROMol mol = RDKFuncs.MolBlockToMol(sdf_str, false, false, false);
            ExtraInchiReturnValues eirv = new ExtraInchiReturnValues();
            inchi = RDKFuncs.MolToInchi(mol, eirv);
            inchi = RDKFuncs.InchiToInchiKey(inchi);
        } catch (Exception ex) {
            CbLog.getLogger().log(Level.INFO, "Problem with RDKit SDF string", ex.getMessage());
            // Any failure returns the marker "NO_INCHI" instead of throwing.
            inchi = "NO_INCHI";
        }
        return inchi;
    }

    /**
     * converts a sample SMILES into a CosmoBasics molecule
     *
     * @param args
     */
    public static void main(String[] args) {
        PSESettingsHandler pseSettingsHandler = new PSESettingsHandler();
        // Settings are read before any conversion, since converting builds Atom objects.
        pseSettingsHandler.readSettingsXML(true);
        try {
            String smiles = "CCCCCCC/C=C\\CCCCCCCC(=O)OCC(COC(=O)CCCCCCC/C=C\\CCCCCCCC)OC(=O)CCCCCCCCCCCCCCC";
            ROMol rdMol = convertSMILES23D(smiles);
            if (rdMol != null) {
                // The converted molecule is discarded; the call only exercises the
                // SMILES-to-3D-to-CosmoBasics path.
                convertRDKitMol2CosmoBasicsMol(rdMol);
            }
        } catch (Exception ex) {
            CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
        }
    }
}
