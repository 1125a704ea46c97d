package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 *
 *
 * Description:
 This is the v3000 Molfile parser. Due some many differences to the old molfile format,
 * this parser is in a own file.
 * It parsed any included Molecule in the file and save this molecule into a List. The
 * different Molecule can identified by a moleculeName. (Array moleculeNames)
 */
public class V3000Parser {
    private File parseFile;
    private String[] lineArr;                   //string array for the file data
    /**
     * Each inner list holds the trimmed lines of one molecule, from its name line through M END.
     */
    List<List >moleculeList = new ArrayList<List >();             // List includes the strings of any molecule
    private String parserIsBreakedBy = "";        // flags, if the parser is breaked by an unsuportet set
    private ArrayList<String> moleculeNames = new ArrayList<String>();
    
    protected static final String MOLECULE = "v3000_molecule";

    private Integer numberOfAtoms;
    private Integer numberOfBonds;
    private Integer numberOfSgroups;
    private Integer numberOf3DConstraints;
    private Integer chiral;
    private String regno;
    
    private Integer atomIndex;                  //Atom index
    private String atomType;                    // Element symbol
    private Double atomCoord_X, atomCoord_Y, atomCoord_Z;     //Coordinates
    private Integer atomMapping;                //atom-atom mapping
    private Integer atomCharge;
    private Integer atomRadical;               // 0 => none, 1 => 1 , 2 => 2
    private Integer atomStereoConf;      // 0 => default / not in use, 1 => point up, 2 => either , 3 => point down
    private Integer atomWeight;                 // 0 => default
    private Integer atomValence;                // 0 => default / not in use
    private Integer atomQuryHydrogenCount;
    private Integer atomStereoBox;      // 0 => atom cant inverted or randed by symetry, 1=> can be
    private Integer atomConfInversion;       //o, Atom can inverted only , 1 => Atom can randed by symetry only, 2 => atom can be both randed by symetry and inverted
    private Integer atomExactChange;
    private Integer atomQuerySubstitutionCount;
    private Integer atomQueryUnsaturationFlag;
    private Integer atomQueryRingBondCount;
    private Integer atomSequenceID;             //Sequence ID in the array
    
        // parse Bond
    private Integer bondIndex;                  //Bond index
    private Integer bondType;                   // 1 => single, 2 => double, 3 => triple, 4=> aromatic
    private Integer bondAtom_1, bondAtom_2;
    private Integer bondConfiguration;                  // 0 => default, 1 => up, 2 => down, 3 => either, 4 => cis or trans
    private Integer bondProperty;               // 0 => unspecified, 1 => (cis), 2 => (trans)
    private Integer bondReactingCenterStatus;
    private Integer bondStereoBox;            /// 0 => bond can not be inverted or randed by symetry, 1=> bond can be

    /**
     * The whole file is read and split into molecules during construction.
     */
    public V3000Parser(File pFile) throws IOException{
        parseFile = pFile;
        init();
    }
    
    
    /**
     * Starts the Parsing methods, like parseLineBreak
     * @throws IOException
     */
    private void init() throws IOException{
        parseLineBreak();
        parseAnyMolecule();
    }

    /**
     * Parses the v3000 Molfile and solve the line breacking
     */
    private void parseLineBreak() throws IOException{
       
        try{
                String lineLast = "";         //string for the last line
                String strLine;               //string for the actual line
                String lineGlobal = ""; //string for all lines
                int intBreak = -1;            //flag, if the text has closed or not
                BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(parseFile)) );
                int cntLineForArray = 0;
                int iLine = 0;
                int molCnt = 1;
                boolean isNewMolecule = true;

                try{
                    
                    //read line by line
                     strLine = buf.readLine();
                     while (strLine != null) {
                        // Trimming lets the exact "M  V30 " and "M  END" matches below work
                        // regardless of indentation.
                        strLine = strLine.trim(); //remove leading and trailing whitespace
                        // The first line of each molecule, the one after the previous M END,
                        // becomes its name. A blank one becomes v3000_molecule_ plus the running
                        // count, so a blank third molecule is named v3000_molecule_3.
                        if (isNewMolecule){
                            if (strLine.trim().length() <1 ){
                                moleculeNames.add(MOLECULE + "_" + molCnt);
                            }else{
                             moleculeNames.add(strLine);
                            }
                        }
                        isNewMolecule = false;
                        if (strLine.equals("M  END") || strLine.equals("M END") ){
                            isNewMolecule = true;
                           molCnt++;
 
                        }
                              //check for "-" at the end
                      if (strLine.endsWith("-")){
                          intBreak ++;
                          if (intBreak > 0){
                                strLine = strLine.replaceAll("M  V30 ", "");
                            }

                          // Only the dash is cut. A space before it stays and keeps the joined
                          // tokens apart.
                          lineLast += strLine.substring(0, strLine.length() -1);
                      }else{                          //check for "-" at the end
                            if (intBreak > -1 ){                //check, if closing of a value is needed
                                strLine = strLine.replaceAll("M  V30 ", "");
                                lineLast += strLine;
                                // "!SPACE!" marks line ends in lineGlobal. A line that itself
                                // contains this text is split there later.
                                lineGlobal += lineLast +"!SPACE!";   //add closed string

                                lineLast = "";                   //close the lastline strHelpe
                                intBreak = -1;
                          }else{
                               lineGlobal += strLine + "!SPACE!";

                          }
                            cntLineForArray++;
                      }                              //check for "-" at the end

                      strLine = buf.readLine();
                      iLine++;
                    }                           // read line by line

                }catch (IOException e){
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    throw new IOException(e.getMessage());
                }finally{

                    //collapse repeated empty lines after an END line,
                    //then split lineGlobal into lineArr with separator "!SPACE!"
                    boolean controlWhile = true;
                    // replaceAll acts on every occurrence. Once the text ends with a blank line
                    // after an END line, blank lines after END lines anywhere in the text are
                    // dropped too. The loop repeats until no such ending is left.
                    while (controlWhile) {
                        if (lineGlobal.endsWith(" END!SPACE!!SPACE!")) {
                            lineGlobal = lineGlobal.replaceAll(" END!SPACE!!SPACE!", " END!SPACE!");
                        } else {
                            controlWhile = false;
                        }
                    }
                    // This runs in finally, so lineArr is set and the file closed even when
                    // reading fails; lineArr then holds the lines read so far. split drops
                    // trailing empty entries.
                    lineArr = lineGlobal.split("!SPACE!");
                    buf.close();         //close file
                        
                }


        }catch (FileNotFoundException ex){
            // A missing file is logged here and then thrown on. Other read errors leave as
            // IOException.
            CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
            throw ex;
        }

    }



    /**
     * Parse all found molecules and save each of them in a List.
     *
     * The following Molecule is in a List<String>
     * M  V30 BEGIN CTAB
     * M  V30 COUNTS 2 1
     * M  V30 BEGIN ATOM
     * M  V30 1 C 0 0 0
     * M  V30 2 N 0 0 0
     * M  V30 END ATOM
     * M  V30 BEGIN BOND
     * M  V30 1 1 1 2
     * M  V30 END BOND
     * M  V30 END CTAB
     */
    private void parseAnyMolecule( ){
           
            List<String> tmpList = new ArrayList<String>();
            String sLine="";
            int k = 0;
        // Lines are collected up to and including M END, and the name line opens each list. Lines
        // after the last M END are not added to moleculeList.
        for (int i = 0; i < lineArr.length; i++) {
            sLine = lineArr[i].trim();
                // add line to the temp List
                tmpList.add(sLine);
                // check, if the step to a new molecule is done
                if (sLine.equals("M  END") || sLine.equals("M END") ){
                    //add tmpList into the List<List>
                    moleculeList.add(tmpList);
                    tmpList = new ArrayList<String>();
                }
        }
    }

    /**
     * Parse the Counter Line
     *
     * @param line
     */
    public void parseCounterLine(String line) {
        // "M  V30 COUNTS 2 1" gives 2 atoms and 1 bond. All other fields read null or their
        // defaults after this call.
        resetValues();
        setNumberOfAtoms(getIntValueFromLine(line, 4));
        setNumberOfBonds(getIntValueFromLine(line, 5));

    }

    /**
     * Parse an Atom and save all values
     * Has also to check for the CHG Entrey
     * Valid other keys, like: MASS=16.303 CHG=1 ATMAP=1
     * 
     *
     * @param line
     */
    public void parseAtomLine(String line) {
        // For "M  V30 1 C 0 0 0" the element is C (token 4) and the coordinates are tokens 5 to 7;
        // the atom index in token 3 is not stored. The charge stays 0 from resetValues unless a
        // CHG key is present.
        resetValues();
        setAtomType(getStringValueFromLine(line, 4));
        setAtomCoord_X(getDoubleValueFromLine(line, 5));
        setAtomCoord_Y(getDoubleValueFromLine(line, 6));
        setAtomCoord_Z(getDoubleValueFromLine(line, 7));

        String tmpValue = getStringValueFromKey(line, "CHG");
        if (!tmpValue.equals("")){
            // A non-integer CHG value throws NumberFormatException from here.
            setAtomCharge(Integer.parseInt(tmpValue));
        }

    }

    /**
     * Parse an bond and save all values
     *
     * @param line
     */
    public void parseBondLine(String line) {
        // For "M  V30 1 1 1 2" the bond type is 1 (token 4), and the bond joins atoms 1 and 2
        // (tokens 5 and 6).
        resetValues();
        setBondAtom_1(getIntValueFromLine(line, 5));
        setBondAtom_2(getIntValueFromLine(line, 6));
        setBondType(getIntValueFromLine(line, 4));
    }

    /**
     * Getting the position (type inerger) of a string array and return it as int
     * @param line
     * @param position
     * @return the value as a int
     */
    private int getIntValueFromLine(String line, int position) {
        // Positions are 1-based over whitespace-separated tokens, counting M and V30: in "M  V30
        // COUNTS 2 1" position 4 is 2 and position 5 is 1. Leading whitespace adds an empty first
        // token and shifts every position, so the line must be trimmed. A non-integer token gives
        // -1, and a position past the last token throws ArrayIndexOutOfBoundsException.
        int resInt = -1;
        String mainReplaceStr = line.replaceAll("\\s+", "!SPACE!");
        String[] s = mainReplaceStr.split("!SPACE!");

        try {
            resInt = Integer.parseInt(s[position - 1]);
        } catch (NumberFormatException nfe) {
            CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage(), nfe);
        }

        return resInt;
    }

    /**
     * Getting the position of a string array and return it as Double
     * @param line
     * @param position
     * @return the value as double
     */
    private Double getDoubleValueFromLine(String line, int position) {
        // Returns -1.0 if the token is not a number; the failure is only logged.
        Double resDouble = -1.0;
        String mainReplaceStr = line.replaceAll("\\s+", "!SPACE!");
        String[] s = mainReplaceStr.split("!SPACE!");

        try {
            resDouble = Double.parseDouble(s[position - 1]);
        } catch (NumberFormatException nfe) {
            CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage(), nfe);
        }
       
        return resDouble;
    }

    /**
     * Getting the position of a string array and return it as float
     * @param line
     * @param position
     * @return the value as float
     */
    private float getFloatValueFromLine(String line, int position) {
        float resFloat = -1;
        String mainReplaceStr = line.replaceAll("\\s+", "!SPACE!");
        String[] s = mainReplaceStr.split("!SPACE!");

        try {
            resFloat = Float.parseFloat(s[position - 1]);
        } catch (NumberFormatException nfe) {
            CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage(), nfe);
        }

        return resFloat;
    }

    /**
     * Getting the position (type String) of a string array and return it as String
     * @param line
     * @param position
     * @return the value as a String
     */
    private String getStringValueFromLine(String line, int position) {
        // Uses the same 1-based token positions as getIntValueFromLine. A position past the last
        // token throws ArrayIndexOutOfBoundsException.
        String mainReplaceStr = line.replaceAll("\\s+", "!SPACE!");
        String[] s = mainReplaceStr.split("!SPACE!");

        return s[position - 1];
    }


    /**
     * get the value off a key like MASS=4, the value is 4
     *
     * @param line
     * @param key
     * @return the value from the key as String. Empty string is the key is not found
     */
    private String getStringValueFromKey(String line, String key) {
        String mainReplaceStr = line.replaceAll("\\s+", "!SPACE!");
        String[] s = mainReplaceStr.split("!SPACE!");
        
        String tmpValue;
        for (int i =0; i < s.length; i++){
                // startsWith also matches a longer key with the same start, and the first matching
                // token wins. For key CHG, the token CHG=-1 gives "-1".
                if (s[i].startsWith(key)){
                    tmpValue = s[i].replace(key + "=", "");
                    return tmpValue.trim();
                }

            }             //for

        return "";
    }


    /**
     * Method screens everthing between the key words BEGIN XXXX and END XXXX
     * @param line
     * @param breakParser
     * @return true, if the parser is inside an unsupported block
     */
    public boolean checkBreakParser(String line, boolean breakParser) {

        //no open break for any other set
        if (parserIsBreakedBy.equals("")) {
            // Only one of the three blocks is tracked at a time. parserIsBreakedBy keeps it
            // between calls, and the keywords match anywhere in the line.
            if (line.indexOf("BEGIN SGROUP") != -1) {
                breakParser = true;
                parserIsBreakedBy = "SGROUP";
            } else if (line.indexOf("BEGIN TEMPLATE") != -1) {
                breakParser = true;
                parserIsBreakedBy = "TEMPLATE";
            } else if (line.indexOf("BEGIN OBJ3D") != -1) {
                breakParser = true;
                parserIsBreakedBy = "OBJ3D";
            }
            
        } else {
            // A block closes only when the caller passes true, so the caller must pass back the
            // value returned by the previous call.
            if (breakParser) {
                if (line.indexOf("END " + parserIsBreakedBy) != -1) {
                    breakParser = false;
                    parserIsBreakedBy = "";
                }
            }
        }


        return breakParser;
    }


    /**
     * @return the moleculeList
     */
    public List<List> getMoleculeList() {
        return moleculeList;
    }

    public List<String> getMoleculeList(int index){
        return moleculeList.get(index);
    }

    /**
     * @param moleculeList the moleculeList to set
     */
    public void setMoleculeList(List<List> moleculeList) {
        this.moleculeList = moleculeList;
    }

    /**
     * @return the moleculeNames
     */
    public ArrayList<String> getMoleculeNames() {
        return moleculeNames;
    }


    /**
     * Return the molecule name, set by index at the arraylist
     * @param index
     * @return
     */
    public String getMoleculeNames(int index) {
        return moleculeNames.get(index);
    }

    /**
     * @param moleculeNames the moleculeNames to set
     */
    public void setMoleculeNames(ArrayList<String> moleculeNames) {
        this.moleculeNames = moleculeNames;
    }

    /**
     * @return the lineArr
     */
    public String[] getLineArr() {
        return lineArr;
    }

    /**
     * @return the numberOfAtoms
     */
    public Integer getNumberOfAtoms() {
        return numberOfAtoms;
    }

    /**
     * @param numberOfAtoms the numberOfAtoms to set
     */
    public void setNumberOfAtoms(Integer numberOfAtoms) {
        this.numberOfAtoms = numberOfAtoms;
    }

    /**
     * @return the numberOfBonds
     */
    public Integer getNumberOfBonds() {
        return numberOfBonds;
    }

    /**
     * @param numberOfBonds the numberOfBonds to set
     */
    public void setNumberOfBonds(Integer numberOfBonds) {
        this.numberOfBonds = numberOfBonds;
    }

    /**
     * @return the atomIndex
     */
    public Integer getAtomIndex() {
        return atomIndex;
    }

    /**
     * @param atomIndex the atomIndex to set
     */
    public void setAtomIndex(Integer atomIndex) {
        this.atomIndex = atomIndex;
    }

    /**
     * @return the atomType
     */
    public String getAtomType() {
        return atomType;
    }

    /**
     * @param atomType the atomType to set
     */
    public void setAtomType(String atomType) {
        this.atomType = atomType;
    }

    /**
     * @return the atomCoord_X
     */
    public Double getAtomCoord_X() {
        return atomCoord_X;
    }

    /**
     * @param atomCoord_X the atomCoord_X to set
     */
    public void setAtomCoord_X(Double atomCoord_X) {
        this.atomCoord_X = atomCoord_X;
    }

    /**
     * @return the atomCoord_Y
     */
    public Double getAtomCoord_Y() {
        return atomCoord_Y;
    }

    /**
     * @param atomCoord_Y the atomCoord_Y to set
     */
    public void setAtomCoord_Y(Double atomCoord_Y) {
        this.atomCoord_Y = atomCoord_Y;
    }

    /**
     * @return the atomCoord_Z
     */
    public Double getAtomCoord_Z() {
        return atomCoord_Z;
    }

    /**
     * @param atomCoord_Z the atomCoord_Z to set
     */
    public void setAtomCoord_Z(Double atomCoord_Z) {
        this.atomCoord_Z = atomCoord_Z;
    }

    /**
     * @return the atomMapping
     */
    public Integer getAtomMapping() {
        return atomMapping;
    }

    /**
     * @param atomMapping the atomMapping to set
     */
    public void setAtomMapping(Integer atomMapping) {
        this.atomMapping = atomMapping;
    }

    /**
     * @return the atomCharge
     */
    public Integer getAtomCharge() {
        return atomCharge;
    }

    /**
     * @param atomCharge the atomCharge to set
     */
    public void setAtomCharge(Integer atomCharge) {
        this.atomCharge = atomCharge;
    }

    /**
     * @return the atomSequenceID
     */
    public Integer getAtomSequenceID() {
        return atomSequenceID;
    }

    /**
     * @param atomSequenceID the atomSequenceID to set
     */
    public void setAtomSequenceID(Integer atomSequenceID) {
        this.atomSequenceID = atomSequenceID;
    }

    /**
     * @return the bondIndex
     */
    public Integer getBondIndex() {
        return bondIndex;
    }

    /**
     * @param bondIndex the bondIndex to set
     */
    public void setBondIndex(Integer bondIndex) {
        this.bondIndex = bondIndex;
    }

    /**
     * @return the bondType
     */
    public Integer getBondType() {
        return bondType;
    }

    /**
     * @param bondType the bondType to set
     */
    public void setBondType(Integer bondType) {
        this.bondType = bondType;
    }

    /**
     * @return the bondAtom_1
     */
    public Integer getBondAtom_1() {
        return bondAtom_1;
    }

    /**
     * @param bondAtom_1 the bondAtom_1 to set
     */
    public void setBondAtom_1(Integer bondAtom_1) {
        this.bondAtom_1 = bondAtom_1;
    }

    /**
     * @return the bondAtom_2
     */
    public Integer getBondAtom_2() {
        return bondAtom_2;
    }

    /**
     * @param bondAtom_2 the bondAtom_2 to set
     */
    public void setBondAtom_2(Integer bondAtom_2) {
        this.bondAtom_2 = bondAtom_2;
    }

    
    /**
     * Each parse method calls this first, so the getters only reflect the last parsed line.
     * Counts, coordinates, types and bond atoms go to null; flags and charge go to 0.
     */
    private void resetValues(){
        numberOfAtoms = null;               
        numberOfBonds = null;               
        numberOfSgroups = null;
        numberOf3DConstraints = null;
        chiral = null;
        
        regno = null;
       
        atomIndex = null;                  //Atom index
        atomType = null;
        atomCoord_X = null;
        atomCoord_Y =  null;
        atomCoord_Z = null;
        atomMapping = null;
        atomCharge =  0;
        atomRadical = 0;
        atomStereoConf = 0;
        atomWeight = null;
        atomValence = 0;
        atomQuryHydrogenCount = 0;
        atomStereoBox = 0;
        atomConfInversion = 0;
        atomExactChange = 0;
        atomQuerySubstitutionCount = 0;
        atomQueryUnsaturationFlag = 0;
        atomQueryRingBondCount = 0;
        atomSequenceID = null;
        
            // parse Bond
        bondIndex = null;
        bondType = null;
        bondAtom_1 = null;
        bondAtom_2 = null;
        bondConfiguration = 0;
        bondProperty = 0;
        bondReactingCenterStatus = 0;
        bondStereoBox = 0;


    }

  
}
