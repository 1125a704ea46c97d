package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.util.JHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Class MultiCOSMOFileReader is an implementation of {@link Reader}
 * and reads MCOS/MIC files into TreeMaps.
 * <p>An MCOS file contains more than one molecule in one single COSMO file.
 * Lines starting with an "F" indicate the name and weights (in r-syntax or as
 * short form) of the molecules in the file.
 * <p>If this file contains molecules which are not themselves part of this file
 * but exist on disc in separate files, these files can be referenced in the
 * following way:<br>
 * "F=filename1 RW={1 0 0} F=filename2 RW={r2 1 r8}" <br>
 * There has to be also a key "mdir=$COS_RESO" to the CFDB database ($COS_RESO
 * is depending on your installation in this case) or a path to your own database,
 * e.g.
 * "F=filename1 W={1 0 0} F=filename2 W={r2 1 r8} mdir=/cosmo/database".
 *
 * <p>Any creation of such a file has to be made correctly because there are a lot
 * of types of files produced by COSMO.
 */
public class MultiCOSMOFileReader extends Reader {
  /**
   * Section states of the line parser; only the identity of the values matters. SEC_UNKNOWN is the
   * only state in which "F" lines, "total =" and energy lines are read.
   */
  final private int SEC_UNKNOWN = -1;
  final private int SEC_MOLECULE = 5;

  final private int SEC_ATOMS = 1;
  final private int SEC_DMOL_ATOMS = 2;
  final private int SEC_MOPAC_ATOMS = 3;

  final private int SEC_INFO = 6;

  /** General information line with the energy. */
  protected String m_strInfo;

  /** Property key to access the general information in {@link MultiCOSMOFileReader#get(String)}.*/
  public static String INFO_STRING = "infostring";

  /**
   * Marker inside a molecule header that switches the parser to collecting the info section.
   */
  public static String KEY_INFO = "$info";

  /**
   * Property key to access a map with the collected information ($info).
   */
  public static String PROPERTY_INFO = "info";

  /**
   * Property key to access a map with the content of the files.
   */
  public static String PROPERTY_CONTENTS = "contents";

  /**
   * Property key to indicate that the contents of the files have to be saved.
   */
  public static String PROPERTY_SAVE_CONTENTS = "save_contents";

  /** Molecular charge. */
  private float charge = 0;

  /** Currently parsed molecule header info ({@value de.zenrinia.cosmobasics.io.MultiCOSMOFileReader#KEY_INFO} section). */
  private StringBuffer info = new StringBuffer();

  /** Collected headers. */
  private TreeMap<String, StringBuffer> infoList;

  /**
   * Content of files.
   * Key is the molecule name and value the {@link StringBuilder} with the content.
   */
  private TreeMap<String, StringBuilder> contents;

  /** Parsed molecules. */
  private TreeMap<String, Molecule> molecules;

  /** Currently parsed atoms. */
  private ArrayList<BasicAtom> atoms;

  /** Weights for molecules. */
  private TreeMap<String, String> weightsList;

  /** Default charset for MCOS/MIC files. */
  private static final Charset inputCharset = Charset.forName("ISO-8859-1");

  /** Flag if the content of every file (molecule) has to be saved, valid until new config. */
  private boolean saveContents = false;

  /**
   * Molar molecule weight of given MIC or MCOS file.
   */
  private double molWeight = 0;

  /**
   * Molecule formula of given MIC or MCOS file.
   */
  private String formula = "";

  /**
   * Instantiates a new MultiCOSMOFileReader.
   *
   * @param file     the {@link File} that is to read
   */
  public MultiCOSMOFileReader(File file) {
    super(file);
  }

  /**
   * Reads from a file a COSMO file or a list of them.
   *
   * @param listener a listener which is informed about the progress
   * @return this reader, filled with the content
   * @throws IOException rises if there is a problem by file reading, e.g.,
   *   there a corrupted files
   */
  @Override
  public Reader read(ProgressListener listener) throws IOException {
    BufferedReader reader = new BufferedReader(
            new InputStreamReader(new FileInputStream(m_file), inputCharset));
    String moleculeName;
    atoms = new ArrayList<>();
    ArrayList<String> filenames = new ArrayList<>();
    HashMap<String, String> files = new HashMap<>();

    String strLine = reader.readLine();
    String strLineLower = strLine.toLowerCase();
    moleculeName = "";
    boolean firstTime = true;

    StringBuilder content = new StringBuilder();

    molecules = new TreeMap<>();
    infoList = new TreeMap<>();
    weightsList = new TreeMap<>();

    int iSection = SEC_UNKNOWN;
    boolean isCosmoContent = false;
    try {
      while (strLine != null) {
        strLineLower = strLine.toLowerCase();
        // "rw=" is tested before "w=" because "rw=" also contains "w=". Relative weights are
        // stored with an "r" prefix, so "rw={1 0 0}" is stored as "r1 0 0".
        if (iSection == SEC_UNKNOWN && strLineLower.startsWith("f")) {
          moleculeName = parseMoleculeNameFromCompoundLine(strLine);
          if (strLineLower.indexOf("rw=") != -1
                  || strLineLower.indexOf("rw =") != -1) {
            weightsList.put(moleculeName,
                    "r" + getWeightStringFromLine(strLineLower));
          } else if (strLineLower.indexOf("w=") != -1
                  || strLineLower.indexOf("w =") != -1) {
            weightsList.put(moleculeName,
                    getWeightStringFromLine(strLineLower));
          }
        }
        // New file with molecule! Look for reference files
        // (e.g f=filename ... rw={1 0 0}).
        if (strLineLower.indexOf("$cosmofile") == -1
                && iSection == SEC_UNKNOWN
                && firstTime
                && strLine.split("\\s*?[Ff]\\s*?=\\s*?\"?\\s*?", 2).length > 1) {
          String strFile;
          // Keeps the text after "f=" up to the weights. For example, "F=filename1 RW={1 0 0}"
          // gives "filename1".
          strFile = strLine.split("\\s*?[Ff]\\s*?=\\s*?\"?\\s*?", 2)[1]
                  .split("\\s*?\"?\\s*?[Rr]?[Ww]\\s*?=\\s*?\\{")[0].trim();
          if (strFile.toLowerCase().indexOf(" mdir") != -1)
            strFile = strFile.substring(0, strFile.toLowerCase().indexOf(" mdir"));
          // Removes a trailing "CFDB" together with the one character before it.
          if (strFile.trim().endsWith("CFDB"))
            strFile = strFile.trim().substring(0, strFile.trim().length()-5).trim();

          // Got filename
          filenames.add(strFile);

          if (strLineLower.contains("mdir")) {
            // The path is the text after "mdir=", without trailing separators, quotes or blanks.
            // Paths containing "$intern" are not registered.
            String strPath = strLine.split("\\s*?[Mm][Dd][Ii][Rr]\\s*?=\\s*?\"?\\s*?")[1]
                    .split("\\" + File.separator + "*?\\s*?\"?\\s*?\\z", 2)[0];
            if (strPath.indexOf("$intern") == -1)
              files.put(strFile, strPath + File.separator + strFile);
          } else {
            // Without mdir, a reference is only registered if the file exists next to this file.
            if (new File(m_file.getParentFile().getCanonicalPath()
                    + File.separator + strFile).exists()) {
              files.put(strFile,
                      m_file.getParentFile().getCanonicalPath()
                              + File.separator + strFile);
            }
          }
        }
        // A $cosmofile line without "end" starts a new molecule. The one collected so far is
        // stored first, except before the first molecule.
        if (strLineLower.indexOf("$cosmofile") != -1
                && strLineLower.indexOf("end") == -1) {
          if (!firstTime) {
            Molecule molecule = new Molecule(moleculeName, atoms, null);
            if (charge != 0)
              molecule.setCharge(charge);

            molecules.put(moleculeName, molecule);

            info.append("$");
            infoList.put(moleculeName, info);
          } else {
            firstTime = false;
          }
          // The name is the text after the first ';'. For example, "$cosmofile;water" gives
          // "water". Without a ';', the name is "molecule" plus the count of molecules stored so
          // far plus one.
          String[] defs = strLine.trim().split(";");
          if (defs.length > 1)
            moleculeName = defs[1];
          else
            moleculeName = "molecule" + (molecules.size() + 1);
          charge = 0;
          info = new StringBuffer();
          atoms = new ArrayList<>();
          iSection = SEC_MOLECULE;
          isCosmoContent = true;
        } else if (strLine.trim().toLowerCase().indexOf("$cosmofile") != -1) {
          isCosmoContent = false;
          if (contents == null)
            contents = new TreeMap<>();

          contents.put(moleculeName, content);
          content = new StringBuilder();
        }
        // Save the content of every molecule.
        if (isCosmoContent
                && saveContents
                && strLine.trim().toLowerCase().indexOf("$cosmofile") == -1) {
          content.append(strLine)
                  .append(System.getProperty("line.separator"));
        }
        // Trimming happens only after the raw line was saved, so saved content keeps its
        // indentation.
        strLine = strLine.trim();
        // Look for the molecule info section
        if (strLine.indexOf(KEY_INFO) != -1 && iSection == SEC_MOLECULE) {
          iSection = SEC_INFO;
          info.append(strLine).append(System.getProperty("line.separator"));
        } else if (strLine.startsWith("$") && iSection != SEC_MOLECULE) {
          // Start-line for a new molecule
          iSection = SEC_MOLECULE;
        } else if (strLine.indexOf("!BIOSYM archive 3") != -1
                && iSection == SEC_MOLECULE) {
          iSection = SEC_ATOMS;
        } else if (strLine.indexOf("$coordinates xyz [au]") != -1
                && iSection == SEC_MOLECULE) {
          iSection = SEC_DMOL_ATOMS;
        } else if (strLine.indexOf("ATOMIC DATA") != -1 && iSection == SEC_MOLECULE) {
          iSection = SEC_MOPAC_ATOMS;
        } else if (iSection == SEC_INFO) {
          // Collect the $info section
          info.append(strLine).append(System.getProperty("line.separator"));
        } else if (iSection == SEC_ATOMS) {
          // COSMO file
          String[] strTokens = strLine.split("\\s+");
          // Nine tokens hold x, y, z at 1 to 3 and the element symbol at 6. Atom numbers are
          // 1-based.
          if (strLine.indexOf("end") != -1) {
            iSection = SEC_UNKNOWN;
          } else if (strTokens.length == 9) {
            atoms.add(new Atom(strTokens[6], Double.parseDouble(strTokens[1]),
                    Double.parseDouble(strTokens[2]),
                    Double.parseDouble(strTokens[3]), atoms.size() + 1, 0f));
          }

        } else if (iSection == SEC_DMOL_ATOMS) {
          // DMOL file, coordinates in bohr converted to angstrom
          String[] strTokens = strLine.split("\\s+");
          // "end" stops reading the whole file, so nothing after this block is parsed.
          if (strLine.indexOf("end") != -1) {
            break;
          } else if (strTokens.length == 9) {
            // 0.5291772083 angstrom per bohr; for example, 2.0 bohr gives 1.0584 angstrom.
            atoms.add(new Atom(strTokens[0],
                    Double.parseDouble(strTokens[1])*0.5291772083,
                    Double.parseDouble(strTokens[2])*0.5291772083,
                    Double.parseDouble(strTokens[3])*0.5291772083,
                    atoms.size() + 1, 0f));
          }
        } else if (iSection == SEC_MOPAC_ATOMS) {
          // COS file
          String[] strTokens = strLine.split("\\s+");
          // A blank line ends the block. Token 1 is the atomic number and tokens 2 to 4 are the
          // coordinates.
          if (strLine.trim().length() == 0) {
            iSection = SEC_UNKNOWN;
          } else if (strTokens.length == 9) {
            atoms.add(new Atom(PSE.getElement(Integer.parseInt(strTokens[1])).getSymbol(),
                    Double.parseDouble(strTokens[2]),
                    Double.parseDouble(strTokens[3]),
                    Double.parseDouble(strTokens[4]), atoms.size() + 1, 0f));
          }
        } else if (strLine.indexOf("total      =") != -1 && iSection == SEC_UNKNOWN) {
          // The value after '=' is negated and rounded, so "total      =  -1.0000" gives a charge
          // of 1. The charge is reset at every $cosmofile line.
          charge = Float.parseFloat(strLine.substring(strLine.indexOf("=") + 1)) * -1f;
          charge = Math.round(charge);
        } else if (strLine.indexOf("Total energy + OC corr.") != -1 && iSection == SEC_UNKNOWN) {
          // Only the last energy line in the file is kept.
          m_strInfo = strLine;
        }
        strLine = reader.readLine();
      } // while


      // The last molecule has no following $cosmofile line, so it is stored here. This also
      // applies after the DMOL break.
      Molecule molecule = new Molecule(moleculeName, atoms, null);
      if (charge != 0)
        molecule.setCharge(charge);

      molecules.put(moleculeName, molecule);

      info.append("$");
      // Save the information to the store
      infoList.put(moleculeName, info);

      // Now read the reference files entered by the user
      // (e.g f=filename ... rw={1 0 0}) for molecules not found in this file.
      Reader fileMolecule;
      Iterator<String> iter = weightsList.keySet().iterator();
      while (iter.hasNext()) {
        String amoleculeName = iter.next();
        // Weighted molecules not found in this file are loaded from their referenced file. The
        // file key must equal the name from the "F" line. Otherwise new File(null) fails, which is
        // reported as a malformed file.
        if (molecules.get(amoleculeName) == null) {
          fileMolecule = ReaderFactory.getReaderFor(new File(files.get(amoleculeName)),
                  Molecule.class);
          Molecule amolecule = (Molecule) fileMolecule.read(null)
                  .getContents();

          molecules.put(amoleculeName, amolecule);
        }
      }
      // Runs after the referenced molecules are loaded, so their atoms count too.
      createFormulaAndMolweight();
    } // EoTry
    catch (IOException e) {
      e.printStackTrace();
      throw new IOException(e.getMessage(), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException("Malformed cosmo file.", e);
    } finally {
      reader.close();
    }

    // Set only after a successful read.
    m_contents = molecules;

    if (listener != null)
      listener.progress("Done", 0);

    return this;
  }

  /**
   * <p>Access some special values from the file.
   * <p>For instance general information ({@link MultiCOSMOFileReader#INFO_STRING}),
   * a map of collected information ({@link MultiCOSMOFileReader#PROPERTY_INFO})
   * or the saved contents ({@link MultiCOSMOFileReader#PROPERTY_CONTENTS}).
   *
   * @param strProperty    How or what to access
   * @return the information, or null for an unknown property
   * @see Reader#get(java.lang.String)
   */
  @Override
  public Object get(String strProperty) {
    // The keys are lowercase, so lookups are case-insensitive.
    if (strProperty.toLowerCase().equals(INFO_STRING))
      return m_strInfo;
    else if (strProperty.toLowerCase().equals(PROPERTY_INFO)) {
      // Maps each molecule name to its info text, which ends with "$".
      return infoList;
    } else if (strProperty.toLowerCase().equals(PROPERTY_CONTENTS)) {
      return contents;
    }

    return null;
  }

  /**
   * Set a value for the specified key via <code>strProperty</code>.
   *
   * @param strProperty the string property
   * @param value the value
   * @return the multi cosmo file reader
   */
  @Override
  public MultiCOSMOFileReader set(String strProperty, Object value) {
    if (strProperty.toLowerCase().equals(PROPERTY_SAVE_CONTENTS)) {
      // Must be set before read. A null or non-Boolean value throws.
      saveContents = (Boolean) value;
    }

    return this;
  }

  /**
   * Parses the molecule name from compound line (F= ...).
   *
   * @param strLine the string line to parse
   * @return the molecule name
   */
  private String parseMoleculeNameFromCompoundLine(String strLine) {
    int iStart = strLine.indexOf("=");
    // The name runs from after the first '=' to the next space. A line without a later space
    // throws.
    return strLine.substring(iStart+1, strLine.indexOf(" ", iStart + 2)).trim();
  }

  /**
   * Gets the weight string from compound line (F= ...).
   *
   * @param strLineLower line to parse for weight information
   * @return the weights as string
   */
  private String getWeightStringFromLine(String strLineLower) {
    // Text between the first '{' and the first '}'.
    return strLineLower.substring(strLineLower.indexOf("{") + 1,
            strLineLower.indexOf("}"));
  }

  /**
   * Creates the molweight and formula from given components.
   *
   * @throws Exception the exception
   */
  private void createFormulaAndMolweight() throws Exception {
    String moleculeName = "";
    String weightString = "";
    ArrayList<Double> factorList = new ArrayList<>();
    TreeMap<String, Double> formulaSum = new TreeMap<>();
    for (Map.Entry<String, String> entrySet : weightsList.entrySet()) {
      moleculeName = entrySet.getKey();
      weightString = entrySet.getValue().trim();
      factorList = new ArrayList<>();
      // The short form has no 'r' and no space, and each character is one factor: "100" gives [1,
      // 0, 0]. Other forms are split on spaces after removing 'r'.
      if (!weightString.startsWith("r") && !weightString.contains(" ")) {
        for (int i = 0; i < weightString.length(); ++i) {
          factorList.add(Double.parseDouble(weightString.substring(i, i + 1)));
        }
      } else {
        weightString = weightString.replace("r", " ");
        String[] values = weightString.trim().split("\\s+");
        for (String value : values) {
          factorList.add(Double.parseDouble(value));
        }
      }
      // Molecules without weights add nothing. molWeight is added to and never reset here.
      if (molecules.get(moleculeName) != null) {
        // Mol-weight
        molWeight += this.calculateMolweight(
                molecules.get(moleculeName).getAtoms(),
                factorList);
        // Formula
        this.sumFormulaArray(formulaSum,
                molecules.get(moleculeName).getAtoms(),
                factorList);
      }
    }
    this.setFormula(formulaSum);
  }

  /**
   * Calculates the molweight from the atom list and their factors from the
   * weights units.
   *
   * @param atoms list of atoms build from the compound located in the file
   * @param factorList list of factors of weight units
   * @return the molecules molweight as double
   */
  private Double calculateMolweight(ArrayList<BasicAtom> atoms, ArrayList<Double> factorList) {
    Double molWeight = 0.0d;

    for (int i = 0; i < factorList.size(); ++i) {
      // Factor i weights atom i. Atoms beyond the factor list are not counted, and more factors
      // than atoms throws. For example, [1, 0, 0] on O, H, H gives the mass of O.
      molWeight += atoms.get(i).getElement().getMass() * factorList.get(i);
    }

    return molWeight;
  }

  /**
   * Calculates the molecule formula from the atom list and their factors
   * from the weights units.
   *
   * @param formulaSum reference to an existing formula sum structure
   * @param atoms list of atoms build from the compound located in the file
   * @param factorList list of factors of weight units
   */
  private void sumFormulaArray(TreeMap<String, Double> formulaSum,
                               ArrayList<BasicAtom> atoms,
                               ArrayList<Double> factorList) {
    for (int i = 0; i < factorList.size(); ++i) {
      // Sums each element's factors across all molecules.
      if (formulaSum.containsKey(atoms.get(i).getElement().getSymbol())) {
        formulaSum.put(atoms.get(i).getElement().getSymbol(),
                formulaSum.get(atoms.get(i).getElement().getSymbol()) + factorList.get(i));
      } else {
        formulaSum.put(atoms.get(i).getElement().getSymbol(), factorList.get(i));
      }
    }
  }

  /**
   * Sets the formula. First C, then H, then all others.
   *
   * @param formulaSum reference to the list of elements
   */
  private void setFormula(TreeMap<String, Double> formulaSum) {
    this.formula = "";

    // C and H first and than everything else
    if (formulaSum.containsKey("C")) {
      formula += "C" + JHelper.getDoubleFormated(formulaSum.get("C"), 1);
    }
    if (formulaSum.containsKey("H")) {
      formula += "H" + JHelper.getDoubleFormated(formulaSum.get("H"), 1);
    }
    for (Map.Entry<String, Double> entrySet : formulaSum.entrySet()) {
      String symbol = entrySet.getKey();
      String value = JHelper.getDoubleFormated(entrySet.getValue(), 1);
      if (!symbol.equals("C") && !symbol.equals("H")) {
        formula += symbol + value;
      }
    }
  }

  /**
   * Overwritten method from {@link Reader#canReadTo(Class)}.
   *
   * @param objectClass the class of the object to which the file has to be read to
   * @return true, if this is possible (is {@link TreeMap}).
   */
  @Override
  public boolean canReadTo(Class objectClass) {
    // Extensions come from the resource bundle, and only a TreeMap target is accepted.
    return ((m_file.getName().toLowerCase().endsWith(resBCbasics.getString("EXT_MIC"))
              || m_file.getName().toLowerCase()
            .endsWith(resBCbasics.getString("EXT_MCOS")))
              && objectClass == TreeMap.class);
  }

  @Override
  public String getExtensions(Class objectClass) {
    // No extensions from here
    return "";
  }

  /**
   * Meaningful only after read.
   */
  public double getMolWeight() {
    return molWeight;
  }

  public String getFormula() {
    return formula;
  }
}
