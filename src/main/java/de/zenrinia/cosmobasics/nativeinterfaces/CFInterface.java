package de.zenrinia.cosmobasics.nativeinterfaces;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.StereoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interface for COSMOfrag Jwrapper
 */
public class CFInterface {

    public static String CHARGE = "charge";
    public static String RINGCHIRLABEL = "RINGCHIR:";
    /**
     * flag, cleared when the native library file is missing or loading it
     * in the static initializer fails with an UnsatisfiedLinkError
     */
    public static boolean CF_NATIVE_LIBRARY_FOUND = true;
    public static final String CHARGE_KEY = "CHARGE";
    public static final String UNIQUENAME12_KEY = "UNIQUENAME12";
    public static final String STREZCHIR_KEY = "STREZCHIR";
    public static final String USMI_KEY = "USMI";
    public static final String SUMFORM_KEY = "SUMFORM";
    public static final String MOLWEIGHT_KEY = "MOLWEIGHT";
    public static final String INCHI_KEY = "INCHI-KEY";
    public static final String ERROR_MSG = "ERROR";
    public static final String[] KEY_LIST = {CHARGE_KEY, UNIQUENAME12_KEY, STREZCHIR_KEY, USMI_KEY, SUMFORM_KEY, MOLWEIGHT_KEY, INCHI_KEY, ERROR_MSG};

    /**
     * Minimum native build numbers compared with getBuildNumber(); only BUILD_BASICPROPERTIES is
     * checked when the library loads.
     */
    public final static int BUILD_RINGCHIRALITY = 3698;
    public final static int BUILD_BASICPROPERTIES = 5222;

    // load the native wrapper library from the "lib" folder of the program directory
    static {
        try {
            String libname = System.mapLibraryName("cf_jwrapper");
            // On macOS mapLibraryName yields "libcf_jwrapper.dylib"; the lookup uses the .jnilib
            // name instead.
            if (libname.endsWith(".dylib")) {
                libname = libname.replace(".dylib", ".jnilib");
            }
            String libpath = CbConfiguration.getProgDirectory() + File.separator + "lib" + File.separator + libname;
            // When the file is absent a warning is logged and CF_NATIVE_LIBRARY_FOUND is cleared;
            // the native methods stay unlinked and calling them throws UnsatisfiedLinkError.
            if (new File(libpath).isFile()) {
                System.load(libpath);
                // Inside the try, so an UnsatisfiedLinkError from getBuildInfo() also clears
                // CF_NATIVE_LIBRARY_FOUND. An older build only logs a warning.
                checkVersion(BUILD_BASICPROPERTIES);
            } else {
                CF_NATIVE_LIBRARY_FOUND = false;
                CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_COULD_NOT_FIND_COSMOFRAG_DLL") + " in :" + libpath);
            }
        } catch (UnsatisfiedLinkError e) {
            CF_NATIVE_LIBRARY_FOUND = false;
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    // methoden welche aus cf_jwrapper aufgerufen werden
    public static native String getBuildInfo();

    public static native String smiles2Uniquecode(String smiles);

    public static native String smiles2Strezchir(String smiles);

    public static native String smiles2Usmiles(String smiles);

    public static native String smiles2SDF(String smiles);

    public static native String smiles2Check(String smiles);

    public static native String smiles2Descriptors(String smiles);

    public static native String smiles2Sumform(String smiles);

    public static native String smiles2Wcharge(String smiles);

    public static native String smiles2Inchi(String smiles);

    /**
     * get charge for a given SMILES
     *
     * @param smiles
     * @return charge, Double.NaN in case of error
     */
    public static double smiles2Charge(String smiles) {
        if (smiles != null) {
            String prop = smiles2Wcharge(smiles);
            // A non-numeric reply throws NumberFormatException. Values of 98 or more map to NaN.
            double q = Double.parseDouble(prop);
            if (q < 98) {
                return q;
            }
        }
        return Double.NaN;
    }

    public static native String smiles2BasicProperties(String smiles);

    public static native String mol2Uniquecode(String filename);

    public static native String mol2Strezchir(String filename);

    public static native String mol2Usmiles(String filename);

    public static native String mol2SDF(String filename);

    public static native String mol2Geocheck(String filename);

    public static native String mol2Weps(String filename);

    public static native String mol2Descriptors(String filename);

    public static native String mol2Sumform(String filename);

    public static native String mol2Wcharge(String filename);

    public static native String mol2Inchi(String filename);

    public static native String mol2BasicProperties(String filename);

    /**
     *
     * @param filename
     * @return map with basic properties keys: UNIQUENAME12, USMI, CHARGE,
     * INCHI-KEY, MOLWEIGHT, SUMFORM, STREZCHIR
     * @throws java.lang.Exception
     */
    public static HashMap<String, String> mol2BasicPropertiesMap(String filename) throws Exception {
        String info = mol2BasicProperties(filename);
        HashMap<String, String> properties = StringInfo2BasicPropertiesMap(info);
        // StringInfo2BasicPropertiesMap pre-fills every key, so ERROR is never null; any non-empty
        // ERROR value rejects the whole result.
        if ((properties.size() != KEY_LIST.length) || (!properties.get(ERROR_MSG).isEmpty())) {
            String message = CbConfiguration.resBCbasics.getString("MESS_INTERFACE_PROBLEM") + " [" + filename + "]:" + info;
            throw new Exception(message);
        }
        return properties;
    }

    /**
     *
     * @param smiles
     * @return map with basic properties keys: UNIQUENAME12, USMI, CHARGE,
     * INCHI-KEY, MOLWEIGHT, SUMFORM, STREZCHIR
     * @throws java.lang.Exception
     */
    public static HashMap<String, String> smiles2BasicPropertiesMap(String smiles) throws Exception {
        String info = smiles2BasicProperties(smiles);
        HashMap<String, String> properties = StringInfo2BasicPropertiesMap(info);
        if ((properties.size() != KEY_LIST.length) || (!properties.get(ERROR_MSG).isEmpty())) {
            String message = CbConfiguration.resBCbasics.getString("MESS_INTERFACE_PROBLEM") + " [" + smiles + "]:" + info;
            throw new Exception(message);
        }
        return properties;
    }

    /**
     * parses result info with basic properties from CFInterface
     *
     * @param info result String with keys separated by "\n"
     * @return map with basic properties keys: UNIQUENAME12, USMI, CHARGE,
     * INCHI-KEY, MOLWEIGHT, SUMFORM, STREZCHIR
     */
    public static HashMap<String, String> StringInfo2BasicPropertiesMap(String info) {
        HashMap<String, String> properties = new HashMap<>();
        // init default values
        for (String key : KEY_LIST) {
            properties.put(key, "");
        }
        // A null info throws NullPointerException. Every line is tested against every key.
        String[] lines = info.split("\n");
        for (String line : lines) {
            for (String key : KEY_LIST) {
                int idx = line.indexOf(key);
                if (idx > -1) {
                    // The value starts key.length()+1 from the start of the line, not from idx, so
                    // a key must open its line and be followed by one separator: "CHARGE 0" gives
                    // "0". A line holding only a key throws StringIndexOutOfBoundsException.
                    String value = line.substring(key.length() + 1, line.length());
                    properties.put(key, value);
                }
            }
        }
        return properties;
    }

    public static int getBuildNumber() {
        String buildInfo = getBuildInfo();
        int buildnumber = -1;
        try {
            // "build-version: 5222" gives 5222. Unparsable text is logged and leaves -1, which is
            // below every required build.
            buildnumber = Integer.parseInt(buildInfo.replace("build-version:", "").replaceAll("\\s+", ""));
        } catch (NumberFormatException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return buildnumber;
    }

    public static void checkVersion(int required_build) {
        int buildnumber = getBuildNumber();
        if (buildnumber < required_build) {
            CbLog.getLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_INTERFACE_FUNCTIONALITY_NOT_SUPPORTED") + required_build);
        }
    }

    /**
     * splits the stereo info of a file into stereo symbols and stereo atoms
     *
     * @param filename
     * @return
     */
    public static String[] getStereoInfosForFilename(String filename) {
        String[] resultString = new String[2];
        String stereoChemieBothString = mol2Strezchir(filename);
        // An error reply, ";;" or an empty reply gives two empty strings. Otherwise at least one
        // ';' must remain after trimming, or substring throws.
        if ((stereoChemieBothString.indexOf(ERROR_MSG) != -1) || stereoChemieBothString.equals(";;") || stereoChemieBothString.equals("")) {
            resultString[0] = "";
            resultString[1] = "";
        } else {
            //Falls am Anfang oder Ende von strezchir ein Semikolon ist. Muss entfernt werden.
            if (stereoChemieBothString.charAt(0) == ';') {
                // replaceFirst takes a regex, but ";" is literal there, so this removes only the
                // leading character. Example: ";R;3;" trims to "R;3", giving symbol "R" and atoms
                // "3".
                stereoChemieBothString = stereoChemieBothString.replaceFirst(";", "");
            }
            if (stereoChemieBothString.charAt(stereoChemieBothString.length() - 1) == ';') {
                stereoChemieBothString = stereoChemieBothString.substring(0, stereoChemieBothString.length() - 1);
            }
            //cut the string into stereo sym und atoms
            String stereoSym = stereoChemieBothString.substring(0, stereoChemieBothString.indexOf(";"));
            // Starts at the separator itself, so the strip below always fires. Later fields stay
            // with the atoms: "R;S;3" gives atoms "S;3".
            String stereoAtoms = stereoChemieBothString.substring(stereoChemieBothString.indexOf(";"));
            //Falls am Anfang von stereoAtoms ein Semikolon ist. Muss entfernt werden.
            if (stereoAtoms.charAt(0) == ';') {
                stereoAtoms = stereoAtoms.replaceFirst(";", "");
            }
            resultString[0] = stereoSym;
            resultString[1] = stereoAtoms;
        }
        return resultString;
    }

    /**
     * retreives unique stereo infos
     *
     * @param filename
     * @return unique stereo infos
     */
    public static String mol2UniqueStrezchir(String filename) {
        String uniqueStrezchir = "";
        String strezchir = mol2Strezchir(filename);
        // Returns the second field: "a;b;c" gives "b". A leading ';' makes the first field empty,
        // and split drops trailing empty fields.
        String[] stereoinfo = strezchir.split(";");
        if (stereoinfo.length > 1) {
            uniqueStrezchir = stereoinfo[1];
        }
        return uniqueStrezchir;
    }

    /**
     * get charge for a given molecule
     *
     * @param filename of a mol2 file
     * @return charge (0) when no charge, Double.NaN in case of error
     */
    public static double mol2Charge(String filename) {
        if (filename != null) {
            String prop = mol2Wcharge(filename);
            double q = Double.parseDouble(prop);
            if (q == 90) {
                return 0;
            }
            if (q < 98) {
                return q;
            }
        }
        return Double.NaN;
    }

    /**
     * splits data string to a LinkedHashMap using "#" as entry separator
     * @param data
     * @return 
     */
    private static LinkedHashMap<String, Double> convert2LinkedHashMap(String data) {
        LinkedHashMap<String, Double> properties = new LinkedHashMap<>();
        // "A 1.5#B 2" gives {A=1.5, B=2.0} in input order. Entries without exactly two whitespace
        // tokens, including ones with leading blanks, are skipped. A bad number throws
        // NumberFormatException.
        String[] descriptorArray = data.split("#");
        for (int i = 0; i < descriptorArray.length; i++) {
            String[] prop = descriptorArray[i].split("\\s+");
            if (prop.length == 2) {
                properties.put(prop[0], Double.parseDouble(prop[1]));
            }
        }
        return properties;
    }

    /**
     * get descriptors from mol2-file
     *
     * @param filename
     * @return
     */
    public static LinkedHashMap<String, Double> mol2DescriptorMap(String filename) {
        // A null filename gives null, not an empty map.
        if (filename != null) {
            String descriptors = mol2Descriptors(filename);
            return convert2LinkedHashMap(descriptors);
        }
        return null;
    }

    /**
     * get descriptors from SMILES
     *
     * @param filename
     * @return
     */
    public static LinkedHashMap<String, Double> smiles2DescriptorMap(String filename) {
        if (filename != null) {
            String descriptors = smiles2Descriptors(filename);
            return convert2LinkedHashMap(descriptors);
        }
        return null;
    }

    public static boolean isSmilesOK(String smiles) {
        if (smiles != null) {
            boolean status = false;
            String res = CFInterface.smiles2Check(smiles);
            // Any reply containing "ok", in any case, counts as valid.
            if (res.toLowerCase().contains("ok")) {
                status = true;
            }
            return status;
        }
        return false;
    }
    

    private static LinkedHashMap<String, String> formatStrezchirInfo(String strezchir) {
        LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
        String[] stereoinfo = strezchir.split(";");
        String tmp;
        // Fields 0 and 1 are skipped. Each later field is a one-character label plus an atom key:
        // "r12" gives 12=R and "e3-4" gives 3-4=E. E/Z is tested before R/S. A repeated key keeps
        // the last label, and fields with none of these letters are dropped.
        for (int i = 2; i < stereoinfo.length; i++) {
            tmp = stereoinfo[i].toUpperCase();
            if (tmp.contains("E") || tmp.contains("Z")) {
                lhm.put(tmp.substring(1, tmp.length()), tmp.contains("E") ? "E" : "Z");
            } else {
                if (tmp.contains("R") || tmp.contains("S")) {
                    lhm.put(tmp.substring(1, tmp.length()), tmp.substring(0, 1));
                }
            }
        }
        return lhm;
    }
    

    private static LinkedHashMap<String, String> mol2StrezchirStringMap(String filename) {
        if (filename != null) {
            String strezchir = mol2Strezchir(filename);
            return formatStrezchirInfo(strezchir);
        }
        return null;
    }

    public static List<StereoInfo> mol2StrezchirConvertedList(String filename) {
        List<StereoInfo> listRes = new ArrayList<>();
        LinkedHashMap<String, String> map = mol2StrezchirStringMap(filename);
        if (map != null) {
            for (Map.Entry e : map.entrySet()) {
                String key = (String) e.getKey();
                String value = (String) e.getValue();
                //Sonderfall bei dem ein Ring betroffen ist. 
                if (key.indexOf("-") != -1) {
                    //Teile den String am '-' auf. 
                    String[] strArray = new String[2];
                    strArray = key.split("-");
                    try {
                        //Aus den beiden Strings die beiden Zahlenwerte auslesen. 
                        int intKeyFirst = Integer.parseInt(strArray[0]);
                        int intKeySecond = Integer.parseInt(strArray[1]);
                        listRes.add(new StereoInfo(intKeyFirst, value));
                        listRes.add(new StereoInfo(intKeySecond, value));
                    } catch (NumberFormatException e1) {
                    }
                } else {
                    //Key zu Integer
                    try {
                        int intKey = Integer.parseInt(key);
                        listRes.add(new StereoInfo(intKey, value));
                    } catch (NumberFormatException e1) {
                    }
                }

            }
        } else {
            // A null filename gives null rather than an empty list.
            listRes = null;
        }
        return listRes;
    }

    /**
     * check SMILES length and eventually returns upper case SMILES instead
     *
     * @param smiles
     * @return String[] if length 12 difference found in case sensitive case
     *
     */
    public static String[] smiles2UniquecodeCaseSensitive(String smiles) {
        // A null smiles throws NullPointerException. If the given SMILES yields a 12-character
        // code, that code goes in res[1]. Otherwise, if the upper-case SMILES yields one, it goes
        // in res[0]. If neither does, both slots hold SMILES.
        String[] res = new String[2]; // res[0] contains the given SMILES
        // res[1] contains UPPER case SMILES
        res[0] = smiles;
        res[1] = smiles.toUpperCase();
        String uniqueCode12 = smiles2Uniquecode(smiles);
        if (uniqueCode12.length() == 12) {
            res[1] = uniqueCode12;
        } else {
            uniqueCode12 = smiles2Uniquecode(smiles.toUpperCase());
            if (uniqueCode12.length() == 12) {
                res[0] = uniqueCode12;
            }
        }
        return res;
    }

    /**
     * get usmi as given by CFInterface otherwise return default String
     *
     * @param smiles
     * @param defaultString
     * @return
     */
    public static String smiles2UsmilesOrDefault(String smiles, String defaultString) {
        String usmi = smiles2Usmiles(smiles);
        // Both a null reply and one containing ERROR fall back to the default.
        if (null == usmi) {
            return defaultString;
        }
        if (usmi.contains(ERROR_MSG)) {
            return defaultString;
        }
        return usmi;
    }

    /**
     * Manual check that prints the parsed properties of one file; exceptions are logged and not
     * rethrown.
     */
    public static void main(String[] args) {
        try {
            String filename = "D:\\COSMObases\\COSMObase-1801-BP-TZVP-COSMO\\COSMObase-1801\\BP-TZVP-COSMO\\t\\thiazole_anion_c0.cosmo";
            
            System.err.println(mol2BasicPropertiesMap(filename));
        } catch (Exception ex) {
            Logger.getLogger(CFInterface.class.getName()).log(Level.WARNING, null, ex);
            System.err.println("treat exception here..");
        }
    }
}
