/*
 * Builds and tracks the set of viewable property grids for one job, such as densities, their
 * derivatives and electrostatic quantities, keyed by file name prefix. fillViewerPropertyList
 * first registers the entries that fit the job's level and method. readViewerProperties then scans
 * the job directory for .plv, .plt and .dtx files, marks matching entries as calculated with their
 * file name and resolution, and collects files that match no entry separately. Query methods pick
 * entries by exact label or label substring, and getPropertyFiles with addNeededFiles turns one
 * entry into the list of files to load. Label lookups rely on fixed indices into the static label
 * arrays, so those arrays must keep their order.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.dialogs.orbitalView.ViewFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Class for describing the complete list of TmoleX orbital viewer
 * properties and their associated data file(s). The property list may also
 * contain an area for additional files read for this list.
 */
public class ViewerPropertyList {
    /**
     * Every label below is read from this bundle once, when the class is initialized, and stored
     * as a plain string.
     */
    private static final ResourceBundle resBTmoleX=TmoleX.resBTmoleX;
    /**
     * Registry of all entries, keyed by each property's file name prefix such as "td" or "tp_td";
     * a second entry with the same prefix replaces the first, and iteration follows HashMap order,
     * not insertion order.
     */
    private final HashMap<String,ViewerProperty> propertyList=new HashMap<>();
    /**
     * Filters handed to File.listFiles in readViewerProperties; each of the three selects one grid
     * file extension.
     */
    private static final FileFilter plvFilter = new ViewFileFilter("plv", "(.plv)");
    private static final FileFilter pltFilter = new ViewFileFilter("plt", "(.plt)");
    private static final FileFilter dtxFilter = new ViewFileFilter("dtx", "(.dtx)");

    /**
     * Level and method of the calculation; together they decide which entries exist and which
     * labels the query methods look for.
     */
    private final JobType jobtype;

    /// labels for densities and derived quantities
    public static String[] propertyTexte={
            /* 0 */ resBTmoleX.getString("RB_GROUND_STATE_TOTAL_DENSITY"),
            /* 1 */ resBTmoleX.getString("RB_GROUND_STATE_TOTAL_AND_SPIN_DENSITY"),
            /* 2 */ resBTmoleX.getString("RB_MP2_CONTRIBUTION_TO"),
            /* 3 */ resBTmoleX.getString("RB_CC2_CONTRIBUTION_TO"),
            /* 4 */ resBTmoleX.getString("RB_DIFF_DENSITY_GROUND"),
            /* 5 */ resBTmoleX.getString("RB_AND_DIFF_SPIN_DENSITY"),
            /* 6 */ resBTmoleX.getString("RB_FIRST_DERIVATIVE_TOTAL_DENSITY"),
            /* 7 */ resBTmoleX.getString("RB_FIRST_DERIVATIVE_TOTAL_AND_SPIN_DENSITY"),
            /* 8 */ resBTmoleX.getString("RB_SECOND_DERIVATIVE_TOTAL_DENSITY"),
            /* 9 */ resBTmoleX.getString("RB_SECOND_DERIVATIVE_TOTAL_AND_SPIN_DENSITY"),
            /*10 */ resBTmoleX.getString("RB_LAPLACE_TOTAL_DENSITY"),
            /*11 */ resBTmoleX.getString("RB_LAPLACE_TOTAL_AND_SPIN_DENSITY"),
            /*12 */ resBTmoleX.getString("RB_KINETIC_ENERGY_DENSITY"),
            /*13 */ resBTmoleX.getString("RB_KINETIC_ENERGY_AND_SPIN_DENSITY"),
            /*14 */ resBTmoleX.getString("RB_DENSITY_RESPONSE"),
            /*15 */ resBTmoleX.getString("RB_CURRENT_DENSITY_RESPONSE"),
            /*16 */ resBTmoleX.getString("RB_CC2_TOTAL_AND_SPIN_DENSITY"),
            /*17 */ resBTmoleX.getString("RB_EXCITED_STATE_DENSITY"),
            /*18 */ resBTmoleX.getString("RB_RPA_CONTRIBUTION_TO")
    };

    /// labels for electrostatic potential and derived quantities 
    public static String[] propertyTexteElectro={
            resBTmoleX.getString("RB_ELECTOSTATIC_POTENTIAL"),
            resBTmoleX.getString("RB_ELECTRIC_FIELD"),
            resBTmoleX.getString("RB_GRADIENT_ELECTRIC_FIELD"),
            resBTmoleX.getString("RB_ELECTOSTATIC_POTENTIAL_ON_DENSITY"),
            resBTmoleX.getString("RB_ELF")
    };
    
    /// keywords describing properties 
    public static String[] propertyKeywords={
            "dens",
            "1st",
            "2nd",
            "laplac",
            "tau",
            "density",
            "current",
            "pot",
            "fld",
            "fldgrd",
            "diffdens",
            "elf"
    };

    /// indices of the total density labels offered for levels 1, 2 and 5
    private static final int hfDftGs[]={
            0,6,8,10,12
    };
    
    private boolean alreadyCalculated=false;
    private final File jobDir;
    /**
     * List-wide setting reached only through its getter and setter; each entry keeps its own
     * resolution separately.
     */
    private int resolution=3;
    /**
     * Reused result buffer for getCalculatedProperties; it is cleared and refilled on each call,
     * so a list returned earlier changes when that method runs again.
     */
    private final ArrayList<ViewerProperty> calculatedProperties=new ArrayList<>();
    /**
     * Grid files found in the job directory whose prefix matches no entry; null until
     * readViewerProperties has run once.
     */
    private ArrayList<File> additionalFiles;

    /**
     * Constructor.
     */
    public ViewerPropertyList(JobType jobtype,File jobDir) {
        this.jobtype=jobtype;
        this.jobDir=jobDir;
    }
    
    /**
     * Adds an orbital viewer property to the current list.
     * @param viewerproperty is the property to be added
     */
    public void addViewerProperty(ViewerProperty viewerproperty) {
        // The key is the entry's file name prefix, so getProperty(String) finds it by that prefix
        // and a later entry with the same prefix overwrites this one.
        propertyList.put(viewerproperty.getFilename(),viewerproperty);
    }

    /**
     * Gets an orbital viewer property given by the associated filename.
     * @param key is the filename in the form prefix as used in the TURBOMOLE program 
     * @return property is the associated filename data set 
     */
    public ViewerProperty getProperty(String key) {
        // Exact, case-sensitive prefix match such as "td"; an unknown prefix gives null.
        return propertyList.get(key);
    }

    /**
     * Gets an orbital viewer property given by its index in the list. 
     * @param i is the requested index
     * @return viewer property is the associated data set
     */
    public ViewerProperty getProperty(int i) {
        // Counts through the map's iteration order, so an index identifies an entry only while the
        // map is unchanged; an index below zero or at least size() yields null.
        int u=0;
        for (Object o : propertyList.values()) {
            ViewerProperty viewerProperty = (ViewerProperty) o;
            if (u==i) return viewerProperty;
            u++;
        }
        return null;
    }

    /**
     * Gets an orbital viewer property given by its label text. 
     * @param labelText is the requested label text
     * @return viewer property is the associated data set
     */
    public ViewerProperty getPropertyByLabel(String labelText) {
        // Returns the first entry whose label equals labelText exactly and case-sensitively, or
        // null; if several labels are equal, the map's iteration order decides which one.
        for (Object o : propertyList.values()) {
            ViewerProperty viewerproperty = (ViewerProperty) o;
            if (viewerproperty.getLabelText().equals(labelText)) return viewerproperty;
        }
        return null;
    }

    /**
     * Gets an array of electrostatic properties.
     * @return array of electrostatic related properties
     */
    public ArrayList<ViewerProperty> getElectrostaticProperties() {
        // Matches are grouped by the order of propertyTexteElectro: all hits for label 0 first,
        // then label 1 and so on, each group in map order.
        ArrayList<ViewerProperty> electrostaticProperties=new ArrayList<>();
        ArrayList<ViewerProperty> propList=new ArrayList<>(propertyList.values());
        for (int n = 0; n < propertyTexteElectro.length; n++) {
            for (int i = 0; i < propList.size(); i++) {
                // An entry whose label equals label 3 ignoring case is added only in passes whose
                // label also equals it. Any other entry is added in every pass whose label occurs,
                // case-sensitively, inside its own label. For example, an MP2 entry labelled
                // propertyTexte[2] + propertyTexteElectro[0] is found in pass 0 by substring, and
                // an entry containing several labels is added once per matching pass.
                if (propList.get(i).getLabelText().equalsIgnoreCase(propertyTexteElectro[3]) &&
                        propList.get(i).getLabelText().equalsIgnoreCase(propertyTexteElectro[n]) ||
                        !propList.get(i).getLabelText().equalsIgnoreCase(propertyTexteElectro[3]) &&
                                propList.get(i).getLabelText().indexOf(propertyTexteElectro[n]) != -1) {
                    electrostaticProperties.add(propList.get(i));
                }
            }
        }
        return electrostaticProperties;
    }

    /**
     * Gets an array of density related properties depending of the employed
     * theoretical level and wavefunction type. 
     * @param bUhf indicates unrestricted calculation
     * @param bGradients indicates if for a gradient calculation a difference density is
     * also available
     * @return array of density related properties
     */
    public ArrayList<ViewerProperty> getDensityProperties(boolean bUhf, boolean bGradients) {
        // The result can hold null elements, because getPropertyByLabel returns null for a label
        // that fillViewerPropertyList did not register for this job.
        ArrayList<ViewerProperty> densityProperties=new ArrayList<>();
        // Ground-state branch; the three excited-state methods are handled by the two branches at
        // the end.
        if (!(jobtype.getMethod()==JobType.EX_STATE || jobtype.getMethod()==JobType.EX_STATE_VE || jobtype.getMethod()==JobType.EX_STATE_GD)) {
            if (jobtype.getLevel()==JobType.DFT || jobtype.getLevel()==JobType.HF || jobtype.getLevel()==JobType.DFT_DISP) {
                // Uses indices 0, 6, 8, 10 and 12 from hfDftGs. For unrestricted runs each index
                // plus one selects the spin variant, so 6 becomes 7. This relies on propertyTexte
                // listing each total label directly before its spin variant.
                for (int i = 0; i < hfDftGs.length; i++) {
                    if (!bUhf) {
                        densityProperties.add(getPropertyByLabel(propertyTexte[hfDftGs[i]]));
                    } else {
                        densityProperties.add(getPropertyByLabel(propertyTexte[hfDftGs[i]+1]));
                    }
                }
            } else if (jobtype.getLevel()==JobType.MP2 || jobtype.getLevel()==JobType.CC2 || jobtype.getLevel()==JobType.ADC2
                    || jobtype.getLevel()==JobType.RI_RPA || jobtype.getLevel()==JobType.DFT_PERIODIC) {
                // Entries are matched here by substring, so any label built as a prefix plus
                // propertyTexte[0], such as the MP2, CC2 or RPA contribution labels, is returned
                // along with the plain density.
                ArrayList<ViewerProperty> propList=new ArrayList<>(propertyList.values());
                for (int i = 0; i < propList.size(); i++) {
                    if (!bUhf) {
                        if(propList.get(i).getLabelText().indexOf(propertyTexte[0]) != -1) {
                            densityProperties.add(propList.get(i));
                        }
                    } else {
                        if (propList.get(i).getLabelText().indexOf(propertyTexte[1])!=-1) {
                            densityProperties.add(propList.get(i));
                        }
                    }
                }
            }
        } else if (bGradients) {
            // Excited-state gradient runs offer the excited state density and the difference
            // density, plus the difference spin density for unrestricted runs.
            densityProperties.add(getPropertyByLabel(propertyTexte[17]));
            densityProperties.add(getPropertyByLabel(propertyTexte[4]));
            if (bUhf) {
                densityProperties.add(getPropertyByLabel(propertyTexte[5]));
            }
        } else {
            // Without gradients the excited state density is always offered, and the difference
            // density only when jobtype.isGeo() is true.
            densityProperties.add(getPropertyByLabel(propertyTexte[17]));
            if (jobtype.isGeo()) densityProperties.add(getPropertyByLabel(propertyTexte[4]));
        }
        return densityProperties;
    }

    /**
     * Gets an array of all orbital viewer properties, which have been calculated
     * and availabe as data files.
     * @return array of calculated properties
     */
    public ArrayList<ViewerProperty> getCalculatedProperties() {
        // Rebuilt from the current calculated flags on every call, so it reflects the latest
        // setPropertyCalculated calls.
        calculatedProperties.clear();
        for (ViewerProperty viewerProperty : propertyList.values()) {
            if (viewerProperty.isCalculated()) calculatedProperties.add(viewerProperty);
        }
        return calculatedProperties;
    }

    /**
     * Gets a list of additional files beside the property data files being associated
     * with TmoleX property items.
     * @return array of files being associated with TmoleX property items
     */
    public ArrayList<File> getAdditionalCalculatedFiles() {
        // Null before the first readViewerProperties call; each call of that method replaces the
        // list.
        return additionalFiles;
    }

    /**
     * Gets the size of the orbital viewer list.
     * @return size of the list of orbital viewer properties
     */
    public int size() {
        return propertyList.size();
    }
    
    /**
     * Adds all properties as defined by TURBOMOLE's orbital viewer module,
     * including as well electrostatic potential and density derivatives.
     */
    public void fillViewerPropertyList() {
        // Registers entries in three steps: density entries by level, general electrostatic
        // entries, then level-specific electrostatic contributions. Each entry pairs a label, a
        // file name prefix matching the files in the job directory, a keyword and a content type.
        // Calling this again replaces existing entries that share a prefix with new objects.
        if (!(jobtype.getMethod()==JobType.EX_STATE || jobtype.getMethod()==JobType.EX_STATE_VE || jobtype.getMethod()==JobType.EX_STATE_GD)) {
            if (jobtype.getLevel() == JobType.DFT || jobtype.getLevel() == JobType.HF || jobtype.getLevel() == JobType.DFT_DISP) {
                addViewerProperty(new ViewerProperty(propertyTexte[0], "td", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[1], "sd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[6], "t1", propertyKeywords[1], ViewerProperty.STD_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[7], "s1", propertyKeywords[1], ViewerProperty.STD_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[8], "t2", propertyKeywords[2], ViewerProperty.STD_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[9], "s2", propertyKeywords[2], ViewerProperty.STD_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[10], "tl", propertyKeywords[3], ViewerProperty.STD_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[11], "sl", propertyKeywords[3], ViewerProperty.STD_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[12], "tt", propertyKeywords[4], ViewerProperty.STD_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[13], "st", propertyKeywords[4], ViewerProperty.STD_CONTENT));
            } else if (jobtype.getLevel() == JobType.MP2) {
                addViewerProperty(new ViewerProperty(propertyTexte[0], "td", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[1], "sd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                // Contribution labels are built by concatenation, such as propertyTexte[2] +
                // propertyTexte[0]; getDensityProperties finds them because they contain the plain
                // density label.
                addViewerProperty(new ViewerProperty(propertyTexte[2] + propertyTexte[0], "mp2d", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[2] + propertyTexte[1], "mp2sd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
            } else if (jobtype.getLevel() == JobType.CC2) {
                addViewerProperty(new ViewerProperty(propertyTexte[0], "td", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[1], "sd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[3] + propertyTexte[0], "ccd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[3] + propertyTexte[1], "ccsd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
            } else if (jobtype.getLevel() == JobType.ADC2) {
                // ADC2 registers the same labels and prefixes as CC2.
                addViewerProperty(new ViewerProperty(propertyTexte[0], "td", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[1], "sd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[3] + propertyTexte[0], "ccd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[3] + propertyTexte[1], "ccsd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
            } else if (jobtype.getLevel() == JobType.DFT_PERIODIC) {
                addViewerProperty(new ViewerProperty(propertyTexte[0], "td", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[1], "sd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
            } else if (jobtype.getLevel() == JobType.RI_RPA) {
                addViewerProperty(new ViewerProperty(propertyTexte[0], "td", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[1], "sd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[18] + propertyTexte[0], "ed", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[18] + propertyTexte[1], "esd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
            }
        } else if (jobtype.getLevel()==JobType.DFT || jobtype.getLevel()==JobType.HF || jobtype.getLevel()==JobType.DFT_DISP) {
            // Excited-state runs at HF or DFT level reuse the "td" prefix for the excited state
            // density, and register the difference density and its spin part as "ed" and "esd".
            addViewerProperty(new ViewerProperty(propertyTexte[17], "td", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexte[4], "ed", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexte[5], "esd", propertyKeywords[0], ViewerProperty.BIN_CONTENT));
        } else if (jobtype.getLevel()==JobType.CC2 || jobtype.getLevel()==JobType.ADC2) {
            // This ground state density entry has an empty keyword, unlike the other density
            // entries.
            addViewerProperty(new ViewerProperty(propertyTexte[0],"gsdens","",ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexte[17],"exdens",propertyKeywords[0],ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexte[4],"diffdens",propertyKeywords[10],ViewerProperty.BIN_CONTENT));
        }
        // Excited CC2 and ADC2 runs get electrostatic entries with prefixes derived from "exdens".
        // The entry labelled propertyTexteElectro[3] has no file of its own; readViewerProperties
        // marks it as calculated once both of its parts are present.
        if ((jobtype.getMethod()==JobType.EX_STATE || jobtype.getMethod()==JobType.EX_STATE_VE || jobtype.getMethod()==JobType.EX_STATE_GD) &&
                (jobtype.getLevel()==JobType.CC2 || jobtype.getLevel()==JobType.ADC2)) {
            addViewerProperty(new ViewerProperty(propertyTexteElectro[0], "exdens-p", propertyKeywords[7], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexteElectro[3], "exdens-p_exdens", propertyKeywords[7], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexteElectro[1], "exdens-f", propertyKeywords[8], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexteElectro[2], "exdens-g", propertyKeywords[9], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexteElectro[4], "te", propertyKeywords[11], ViewerProperty.BIN_CONTENT));
        } else if (jobtype.getLevel() != JobType.CCSD && jobtype.getLevel() != JobType.CCSDT && jobtype.getLevel() != JobType.DFT_PERIODIC) {
            // Every other level except CCSD, CCSDT and periodic DFT gets the "t"-prefixed entries
            // here, including excited-state methods at levels other than CC2 and ADC2. "tp_td" is
            // the combined entry without a file.
            addViewerProperty(new ViewerProperty(propertyTexteElectro[0], "tp", propertyKeywords[7], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexteElectro[3], "tp_td", propertyKeywords[7], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexteElectro[1], "tf", propertyKeywords[8], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexteElectro[2], "tg", propertyKeywords[9], ViewerProperty.BIN_CONTENT));
            addViewerProperty(new ViewerProperty(propertyTexteElectro[4], "te", propertyKeywords[11], ViewerProperty.BIN_CONTENT));
        }
        // Level-specific contributions to potential, field and field gradient, added only for
        // ground-state methods.
        if (!(jobtype.getMethod()==JobType.EX_STATE || jobtype.getMethod()==JobType.EX_STATE_VE || jobtype.getMethod()==JobType.EX_STATE_GD)) {
            if (jobtype.getLevel()==JobType.MP2) {
                addViewerProperty(new ViewerProperty(propertyTexte[2]+propertyTexteElectro[0],"mp2p",propertyKeywords[7],ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[2]+propertyTexteElectro[1],"mp2f",propertyKeywords[8],ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[2]+propertyTexteElectro[2],"mp2g",propertyKeywords[9],ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[2]+propertyTexteElectro[4],"mp2e",propertyKeywords[9],ViewerProperty.BIN_CONTENT));
            } else if (jobtype.getLevel()==JobType.CC2) {
                addViewerProperty(new ViewerProperty(propertyTexte[3]+propertyTexteElectro[0],"ccp",propertyKeywords[7],ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[3]+propertyTexteElectro[1],"ccf",propertyKeywords[8],ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[3]+propertyTexteElectro[2],"ccg",propertyKeywords[9],ViewerProperty.BIN_CONTENT));
            } else if (jobtype.getLevel()==JobType.ADC2) {
                addViewerProperty(new ViewerProperty(propertyTexte[3]+propertyTexteElectro[0],"ccp",propertyKeywords[7],ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[3]+propertyTexteElectro[1],"ccf",propertyKeywords[8],ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[3]+propertyTexteElectro[2],"ccg",propertyKeywords[9],ViewerProperty.BIN_CONTENT));
            } else if (jobtype.getLevel()==JobType.RI_RPA) {
                addViewerProperty(new ViewerProperty(propertyTexte[18] + propertyTexteElectro[0], "ep", propertyKeywords[7], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[18] + propertyTexteElectro[1], "ef", propertyKeywords[8], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[18] + propertyTexteElectro[2], "eg", propertyKeywords[9], ViewerProperty.BIN_CONTENT));
                addViewerProperty(new ViewerProperty(propertyTexte[18] + propertyTexteElectro[4], "ee", propertyKeywords[9], ViewerProperty.BIN_CONTENT));
            }
        }
    }
    
    /**
     * Sets the property as calculated provided that the appropriate property
     * label is already present as part of the available viewer properties.
     * @param filename the filename prefix
     * @param compFilename the provided filename
     */
    public void setPropertyCalculated(String filename,String compFilename) {
        // Prefixes with no registered entry are ignored. A first hit sets the calculated flag and
        // stores the file name. A later hit on an already calculated entry only replaces the
        // stored file name, and only while the entry's resolution is below 4.
        if (propertyList.get(filename)!=null) {
            if (propertyList.get(filename).isCalculated()) {
                // readViewerProperties sets the resolution right after each call, so whether a
                // second file for the same prefix replaces the first depends on the resolution set
                // for the first.
                if (propertyList.get(filename).getResolution()<4) {
                    propertyList.get(filename).setCompFilename(compFilename);
                }
            } else {
                // For the combined entries this is called with a null file name, since they have
                // no file of their own.
                propertyList.get(filename).setCalculated(true);
                propertyList.get(filename).setCompFilename(compFilename);
                alreadyCalculated=true;
            }
        }
    }
    
    /**
     * Reads new orbital viewer files from the provided job directory.
     */
    public void readViewerProperties() {
        // jobDir must be an existing, readable directory, because File.listFiles returns null
        // otherwise and the loop below reads the array length. The three result arrays are scanned
        // in the order plv, plt, dtx.
        List<File[]> difFiles=new ArrayList<>();
        // Replaced on every call, so files collected by an earlier scan are dropped.
        additionalFiles=new ArrayList<>();
        difFiles.add(jobDir.listFiles(plvFilter));
        difFiles.add(jobDir.listFiles(pltFilter));
        difFiles.add(jobDir.listFiles(dtxFilter));
        for (Object o : propertyList.values()) {
            ViewerProperty viewerProperty = (ViewerProperty) o;
            // Only resolutions are reset before the scan; calculated flags and stored file names
            // remain from earlier runs.
            viewerProperty.setResolution(0);
        }
        for (int u=0;u<difFiles.size();u++) {
            File[] visFiles = difFiles.get(u);
            for (int i = 0; i < visFiles.length; i++) {
                // Reduced-resolution files carry "_q" before the extension. The prefix is
                // everything before the last "_q.", so "td_q.plt" gives "td", which is then marked
                // with reduced resolution.
                if (visFiles[i].getName().indexOf("_q.") != -1) {
                    String fileName = visFiles[i].getName().substring(0, visFiles[i].getName().lastIndexOf("_q."));
                    if (propertyList.get(fileName) != null) {
                        setPropertyCalculated(fileName, visFiles[i].getName());
                        propertyList.get(fileName).setResolution(ViewerProperty.RED_RESOLUTION);
                    } else {
                        additionalFiles.add(visFiles[i]);
                    }
                } else {
                    // Otherwise the prefix is everything before the last dot, so "tp.plv" gives
                    // "tp" with normal resolution; a name matching no entry goes to
                    // additionalFiles instead.
                    String fileName = visFiles[i].getName().substring(0, visFiles[i].getName().lastIndexOf("."));
                    if (propertyList.get(fileName) != null) {
                        setPropertyCalculated(fileName, visFiles[i].getName());
                        propertyList.get(fileName).setResolution(ViewerProperty.NORMAL_RESOLUTION);
                    } else {
                        additionalFiles.add(visFiles[i]);
                    }
                }
            }
        }
        // Combined entries are derived after the scan. They count as calculated when both the
        // potential and the matching density are calculated. They get normal resolution only when
        // both parts have it, otherwise reduced.
        if (!(jobtype.getMethod()==JobType.EX_STATE || jobtype.getMethod()==JobType.EX_STATE_VE || jobtype.getMethod()==JobType.EX_STATE_GD)) {
            if (getPropertyByLabel(propertyTexteElectro[0]) != null && getPropertyByLabel(propertyTexteElectro[0]).isCalculated()
                    && getPropertyByLabel(propertyTexte[0]) != null && getPropertyByLabel(propertyTexte[0]).isCalculated()) {
                // Ground-state runs pair the potential with the total density; addNeededFiles
                // later loads the stored file names of these two parts.
                setPropertyCalculated("tp_td", null);
                if (getPropertyByLabel(propertyTexteElectro[0]).getResolution() == ViewerProperty.NORMAL_RESOLUTION && getPropertyByLabel(propertyTexte[0]).getResolution() == ViewerProperty.NORMAL_RESOLUTION) {
                    propertyList.get("tp_td").setResolution(ViewerProperty.NORMAL_RESOLUTION);
                } else {
                    propertyList.get("tp_td").setResolution(ViewerProperty.RED_RESOLUTION);
                }
            }
        } else if (jobtype.getLevel()==JobType.CC2 || jobtype.getLevel()==JobType.ADC2) {
            // Excited CC2 and ADC2 runs combine the "exdens-p" potential with the excited state
            // density stored under "exdens".
            if (getPropertyByLabel(propertyTexteElectro[0])!=null && getPropertyByLabel(propertyTexteElectro[0]).isCalculated()
            && getPropertyByLabel(propertyTexte[17])!=null && getPropertyByLabel(propertyTexte[17]).isCalculated()) {
                setPropertyCalculated("exdens-p_exdens", null);
                if (getPropertyByLabel(propertyTexteElectro[0]).getResolution()==ViewerProperty.NORMAL_RESOLUTION &&
                        getPropertyByLabel(propertyTexte[17]).getResolution()==ViewerProperty.NORMAL_RESOLUTION) {
                    propertyList.get("exdens-p_exdens").setResolution(ViewerProperty.NORMAL_RESOLUTION);
                } else {
                    propertyList.get("exdens-p_exdens").setResolution(ViewerProperty.RED_RESOLUTION);
                }
            }
        } else if (jobtype.getLevel()==JobType.HF || jobtype.getLevel()==JobType.DFT || jobtype.getLevel()==JobType.DFT_DISP) {
            // Excited HF and DFT runs pair the potential with the excited state density, which is
            // registered under the "td" prefix for these levels.
            if (getPropertyByLabel(propertyTexteElectro[0]) != null && getPropertyByLabel(propertyTexteElectro[0]).isCalculated()
                    && getPropertyByLabel(propertyTexte[17]) != null && getPropertyByLabel(propertyTexte[17]).isCalculated()) {
                setPropertyCalculated("tp_td", null);
                if (getPropertyByLabel(propertyTexteElectro[0]).getResolution() == ViewerProperty.NORMAL_RESOLUTION
                        && getPropertyByLabel(propertyTexte[17]).getResolution() == ViewerProperty.NORMAL_RESOLUTION) {
                    propertyList.get("tp_td").setResolution(ViewerProperty.NORMAL_RESOLUTION);
                } else {
                    propertyList.get("tp_td").setResolution(ViewerProperty.RED_RESOLUTION);
                }
            }
        }
        // Refreshes the calculatedProperties buffer; the returned list is not used here.
        getCalculatedProperties();
    }
 
    /**
     * Gets the resolution of the orbital viewer data files.
     * @return the resolution of the viewer data files
     */
    public int getResolution() {
        // Starts at 3; readViewerProperties neither reads nor changes this value.
        return resolution;
    }

    /**
     * Sets the resolution of the orbital viewer data files.
     * @param resolution the resolution of the viewer data files to be set
     */
    public void setResolution(int resolution) {
        this.resolution=resolution;
    }
    
    /**
     * Gets additional files beside the property files as given by TmoleX property
     * items. 
     * @param additionalFile additional files beside TmoleX property items
     */
    public TreeMap<File[],Boolean[]> getAdditionalFiles(File additionalFile) {
        // Wraps one file in the same map shape that getPropertyFiles returns, with the quality
        // flag set to true and the combined-plot flag set to false.
        TreeMap<File[],Boolean[]> selectedPropertyFiles=new TreeMap<>(new MyFileComparator());
        Boolean[] qualtiesMultPlot=new Boolean[2];
        qualtiesMultPlot[0]=true;
        qualtiesMultPlot[1]=false;
        File[] files=new File[1];
        files[0]=additionalFile;
        selectedPropertyFiles.put(files,qualtiesMultPlot);
        return selectedPropertyFiles;
    }
    
    /**
     * Gets the actual files, which need to be drawn by Jmol with the current property
     * item from the current results directory.
     * @param withCoord indicates that the coordinate file coord.xyz is added to the files
     * @param quality indicates the high resolution files, otherwise the low resolution ones
     * @param jobDir is the job working directory
     * @param viewerProperty is the actual orbital viewer item
     * @return map of the files to be read to the flags quality and combined plot of two files
     */
    public TreeMap<File[],Boolean[]> getPropertyFiles(boolean withCoord, boolean quality, File jobDir, ViewerProperty viewerProperty) {
        // Returns a one-entry map from the file array to two flags: index 0 is the requested
        // quality, and index 1 is true when the entry is a combined plot of two grids.
        TreeMap<File[],Boolean[]> selectedPropertyFiles=new TreeMap<>(new MyFileComparator());
        ArrayList<File> files=new ArrayList<>();
        Boolean[] qualtiesMultPlot=new Boolean[2];
        qualtiesMultPlot[0]=quality;
        qualtiesMultPlot[1]=addNeededFiles(viewerProperty,quality,files,withCoord,jobDir);
        // toArray copies the elements into a new array, so clearing the list afterwards leaves the
        // stored array intact.
        selectedPropertyFiles.put(files.toArray(new File[0]),qualtiesMultPlot);
        files.clear();
        return selectedPropertyFiles;
    }
    
    /**
     * Appends to files, in order, the grid file or files for actProperty and, if requested,
     * coord.xyz; returns true only for the two combined entries. Paths are built from the jobDir
     * parameter, not the field.
     */
    public boolean addNeededFiles(ViewerProperty actProperty, boolean quality, ArrayList<File> files, boolean withCoord, File jobDir) {
        String actFileName=actProperty.getFilename();
        boolean retvalue=false;
        String end="";
        // The extension follows the stored file name. With quality false and a stored name ending
        // in "plv", the suffix becomes "_q.plv". With no stored name, or any ending other than plv
        // or dtx, ".plt" is used.
        if (!quality) end="_q";
        if (actProperty.getCompFilename()!=null && actProperty.getCompFilename().endsWith("plv")) {
            end=end+".plv";
        } else if (actProperty.getCompFilename()!=null && actProperty.getCompFilename().endsWith("dtx")) {
            end=end+".dtx";
        }else {
            end=end+".plt";
        }
        actFileName=actFileName+end;
        // The combined prefixes get no file of their own; their two parts are added further down.
        if (actFileName.indexOf("tp_td")!=-1 || actFileName.indexOf("exdens-p_exdens")!=-1) {
            // combined properties have no own file; their parts are added below
        } else {
            files.add(new File(jobDir.getPath()+File.separator+actFileName));
        }
        // Companion files are added after the main file. The branches are tried in this order and
        // only the first match applies. A name starting with "s" also gets its total counterpart:
        // "sd.plt" adds "td.plt", and "s1_q.plt" adds "t1_q.plt".
        if (actFileName.indexOf("v_c")!=-1) {
            files.add(new File(jobDir.getPath()+File.separator+"v_cao2"+end));
            files.add(new File(jobDir.getPath()+File.separator+"v_cao3"+end));
        } else if (actFileName.indexOf("a_c")!=-1) {
            files.add(new File(jobDir.getPath()+File.separator+"a_cao2"+end));
            files.add(new File(jobDir.getPath()+File.separator+"a_cao3"+end));
        } else if (actFileName.startsWith("s")) {
            // spin density files come together with the matching total density file
            files.add(new File(jobDir.getPath()+File.separator+"t"+actFileName.substring(1)));
        } else if (actFileName.indexOf("mp2s")!=-1) {
            // "mp2sd.plt".substring(5) is ".plt", so the MP2 spin entry also loads "mp2d.plt" with
            // the same suffix.
            files.add(new File(jobDir.getPath()+File.separator+"mp2d"+actFileName.substring(5)));
        } else if (actFileName.indexOf("esd")!=-1) {
            // Likewise, "esd_q.plv".substring(3) is "_q.plv", so "ed_q.plv" is added.
            files.add(new File(jobDir.getPath()+File.separator+"ed"+actFileName.substring(3)));
        } else if (actFileName.indexOf("tp_td")!=-1 && jobtype.getMethod()!=JobType.EX_STATE
                    && jobtype.getMethod()!=JobType.EX_STATE_GD && jobtype.getMethod()!=JobType.EX_STATE_VE) {
            // For ground-state runs, the combined plot loads the potential file and the total
            // density file under their stored names; the suffix chosen above does not apply to
            // them. Both parts must be registered, or getPropertyByLabel returns null here.
            retvalue=true;
            files.add(new File(jobDir.getPath()+File.separator+
                    getPropertyByLabel(propertyTexteElectro[0]).getCompFilename()));
            files.add(new File(jobDir.getPath()+File.separator+
                    getPropertyByLabel(propertyTexte[0]).getCompFilename()));
        } else if (actFileName.indexOf("tp_td")!=-1) {
            // For excited-state runs, the "tp_td" density part is the excited state density.
            retvalue=true;
            files.add(new File(jobDir.getPath()+File.separator+
                    getPropertyByLabel(propertyTexteElectro[0]).getCompFilename()));
            files.add(new File(jobDir.getPath()+File.separator+
                    getPropertyByLabel(propertyTexte[17]).getCompFilename()));
        } else if (actFileName.indexOf("exdens-p_exdens")!=-1) {
            // The CC2 and ADC2 excited-state combined plot uses the same two labels, resolved to
            // the "exdens" based entries.
            retvalue=true;
            files.add(new File(jobDir.getPath()+File.separator+getPropertyByLabel(propertyTexteElectro[0]).getCompFilename()));
            files.add(new File(jobDir.getPath()+File.separator+getPropertyByLabel(propertyTexte[17]).getCompFilename()));
        }
        // The coordinate file always comes last, after all grid files.
        if (withCoord) {
            files.add(new File(jobDir.getPath()+File.separator+"coord.xyz"));
        }
        return retvalue;
    }

    /**
     * Comparator class for sorting the Jmol table content.
     */
    class MyFileComparator implements Comparator<File[]> {
        /**
         * Orders map keys by the name of the first file in each array. Two arrays count as equal
         * when either is null or empty, or when their first names match; in a TreeMap, such a key
         * replaces the value of the existing equal key.
         */
        @Override
        public int compare(File[] o1, File[] o2) {
            if (o1 == o2) {
                return 0;
            }
            if (o1 != null && o2 != null) {
                if (o1.length > 0 && o2.length > 0) {
                    return o1[0].getName().compareTo(o2[0].getName());
                } else return 0;
            } else {
                if (o1==null || o2==null) {
                    return 0;
                } else {
                    return 0;
                }
            }
        }

    }
}
