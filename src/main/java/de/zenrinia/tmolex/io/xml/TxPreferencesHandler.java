/*
 * Reads the XML preference files into a TxPreferences object, writes preferences back into
 * existing XML nodes, and moves values between that object and the application's static settings.
 * readSettings parses the default file, the user file or both with the inherited DOM builder, and
 * hands each document to parseDocument. parseDocument sends each top-level section to its own
 * parseXxx method. Each parseXxx method works in both directions, chosen by the read flag: true
 * copies node text into preferences, and false writes preferences into the nodes. The
 * setXxxFromAppl methods fill the user preferences from application state, and the
 * setXxxPreferences methods push a preferences object back into it.
 */
package de.zenrinia.tmolex.io.xml;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.xml.CbPreferencesHandler;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.panels.TmolexToolBar;
import de.zenrinia.tmolex.projects.FunctionalList;
import de.zenrinia.tmolex.util.Printer2D;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * {@link TxPreferencesHandler} writes preferences, which were done in the
 * application during execution, to the XML preference file or reads the
 * settings from the file and sets these to the application.
 */
public class TxPreferencesHandler extends CbPreferencesHandler {

    /**
     * Replaces the inherited user preferences with a TxPreferences instance, which the casts in
     * getUserPreferences and the setXxx methods rely on.
     */
    public TxPreferencesHandler(String strPreferenceFileName) {
        super(strPreferenceFileName);
        userPreferences = new TxPreferences();
    }

    @Override
    public TxPreferences getUserPreferences() {
        return (TxPreferences) userPreferences;
    }

    @Override
    public TxPreferences getDefaultPreferences() {
        // Parses the default file only on the first call; if that parse fails, defaultPreferences
        // stays null and null is returned.
        if (defaultPreferences == null) {
            readSettings("parse_default");
        }
        return (TxPreferences) defaultPreferences;
    }

    /**
     * Accepts parse_default, parse_user or parse_all and returns true when each requested file
     * parsed. Both flags start false, and a single-file mode sets both flags on success, so
     * parse_default alone can return true. For parse_all, the default parse and the user parse
     * must both succeed.
     */
    @Override
    public boolean readSettings(final String parseDefaultsOrUser) {
        boolean bOk1 = false, bOk2 = false;
        // Kept in a field so that parseProcessing can tell, during the CpusToUse step, which file
        // is being read.
        typeToParse = parseDefaultsOrUser;
        if (typeToParse.equals("parse_default") || typeToParse.equals("parse_all")) {
            try {
                factory.setIgnoringElementContentWhitespace(true);
                builder = factory.newDocumentBuilder();
                defaultDocument = builder.parse(defaultPreferencesFile);
                // The fresh object is created only after the parse succeeds, so a failed parse
                // leaves any earlier defaults untouched.
                defaultPreferences = new TxPreferences();
                parseDocument(defaultDocument, defaultPreferences, true);
                if (typeToParse.equals("parse_default")) {
                    bOk2 = true;
                }
                bOk1 = true;
            } catch (IOException | ParserConfigurationException | SAXException ex) {
                CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        }
        if (typeToParse.equals("parse_user") || typeToParse.equals("parse_all")) {
            try {
                builder = factory.newDocumentBuilder();
                // The user file is parsed into the existing user preferences object, so values
                // whose nodes are absent from the file keep their current values.
                userDocument = builder.parse(userPreferencesFile);
                userDocument.normalizeDocument();
                parseDocument(userDocument, getUserPreferences(), true);
                if (typeToParse.equals("parse_user")) {
                    bOk1 = true;
                }
                bOk2 = true;
            } catch (IOException | ParserConfigurationException | SAXException ex) {
                // A user file that cannot be read or parsed is deleted, and the method then
                // returns false for parse_user and parse_all.
                userPreferencesFile.delete();
                CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        }
        return (bOk1 && bOk2);
    }

    /**
     * Only direct children of the root element are examined; each known section name selects the
     * parser for that section, and unknown names are skipped.
     */
    protected void parseDocument(Document document, CbPreferences basicpreferences, boolean read) {
        Node rootnode = document.getDocumentElement();
        NodeList nodes = rootnode.getChildNodes();
        TxPreferences preferences = (TxPreferences) basicpreferences;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node actNode = nodes.item(i);
            switch (actNode.getNodeName()) {
                case "SetGeneral":
                    parseGeneral(actNode.getChildNodes(), preferences, read);
                    break;
                case "SetAppearance":
                    parseAppearance(actNode.getChildNodes(), preferences, read);
                    break;
                case "SetProcessing":
                    parseProcessing(actNode.getChildNodes(), preferences, read);
                    break;
                case "SetJobSettings":
                    parseJobSettings(actNode.getChildNodes(), preferences, read);
                    break;
                case "SetResultSettings":
                    parseResultSettings(actNode.getChildNodes(), preferences, read);
                    break;
                // The project list parser receives the node itself and the document because in
                // write mode it removes and creates child elements.
                case TxPreferencesXML.NODE_PROJECT_LIST:
                    parseProjectListSettings(actNode, preferences, document, read);
                    break;
                case "SetFavorites":
                    parseFavoritesSettings(actNode.getChildNodes(), preferences, read);
                    break;
                default:
                    //do nothing, settings not managed
                    break;
            }
        }
    }

    protected void addMissingKeys(Document document, CbPreferences basicpreferences) {

    }

    /**
     * returns the instance of the TxPreferencesHandler
     *
     * @return the shared handler instance
     */
    public static TxPreferencesHandler getInstance() {
        // Created lazily on the first call and kept in the inherited static field, with the
        // configured application name passed as the preference file name.
        if (preferencesHandler == null) {
            preferencesHandler = new TxPreferencesHandler(CbConfiguration.getResBString("APPLICATION_NAME_TMOLEX"));
        }
        return (TxPreferencesHandler) preferencesHandler;
    }

    @Override
    protected void parseGeneral(NodeList generalNodes, CbPreferences basicpreferences, boolean read) {
        // The base class handles the shared general keys first; the loop below only handles the
        // three directory entries.
        super.parseGeneral(generalNodes, basicpreferences, read);
        TxPreferences preferences = (TxPreferences) basicpreferences;
        for (int i = 0; i < generalNodes.getLength(); i++) {
            Node actNode = generalNodes.item(i);
            switch (actNode.getNodeName()) {
                case "DefaultUserDirectory":
                    if (read) {
                        // Missing or blank text falls back to the user's home directory, so an
                        // empty element still yields a usable path.
                        if (actNode.getTextContent() == null
                                || actNode.getTextContent().trim().length() <= 0) {
                            preferences.setUserDirPath(CbConfiguration.getUserHome());
                        } else {
                            preferences.setUserDirPath((actNode.getTextContent()));
                        }
                    } else {
                        actNode.setTextContent(preferences.getUserDirPath());
                    }
                    break;
                case "LastUsedDataDirectory":
                    if (read) {
                        if (actNode.getTextContent() == null
                                || actNode.getTextContent().trim().length() <= 0) {
                            preferences.setLastDataDir(CbConfiguration.getUserHome());
                        } else {
                            preferences.setLastDataDir((actNode.getTextContent()));
                        }
                    } else {
                        // A last data directory that no longer exists is written as empty text, so
                        // the next read replaces it with the user home; a deleted folder path is
                        // saved as an empty element.
                        if (new File(preferences.getLastDataDir()).exists()) {
                            actNode.setTextContent(preferences.getLastDataDir());
                        } else {
                            actNode.setTextContent("");
                        }
                    }
                    break;
                case "WorkingDirectory":
                    if (read) {
                        if (actNode.getTextContent() == null
                                || actNode.getTextContent().trim().length() <= 0) {
                            preferences.setLastUserDir(CbConfiguration.getUserHome());
                        } else {
                            preferences.setLastUserDir((actNode.getTextContent()));
                        }
                    } else {
                        actNode.setTextContent(preferences.getLastUserDir());
                    }
                    break;
                default:
                    //do nothing, settings not managed
                    break;
            }
        }
    }

    @Override
    protected void parseAppearance(NodeList appearanceNodes, CbPreferences basicpreferences, boolean read) {
        super.parseAppearance(appearanceNodes, basicpreferences, read);
    }

    @Override
    protected void parseJobSettings(NodeList jobSettingsNodes, CbPreferences basicpreferences, boolean read) {
        super.parseJobSettings(jobSettingsNodes, basicpreferences, read);
        TxPreferences preferences = (TxPreferences) basicpreferences;
        // Before the nodes are read, an empty path to the TX directory is filled with the install
        // directory when that directory is known.
        if (read && "".equals(preferences.getPathToTxDir()) && (!"".equals(TmoleXRessources.getTmolexInstallDir()))) {
            preferences.setPathToTxDir(TmoleXRessources.getTmolexInstallDir(), true);
        }
        for (int i = 0; i < jobSettingsNodes.getLength(); i++) {
            Node actNode = jobSettingsNodes.item(i);
            switch (actNode.getNodeName()) {
                case TxPreferencesXML.NODE_ENERGY_CONVERGENCE:
                    if (read) {
                        // Blank text leaves the current value unchanged and non-blank text is
                        // parsed as an int; the gradient norm and cycle count below follow the
                        // same pattern.
                        if (actNode.getTextContent() != null
                                && actNode.getTextContent().trim().length() > 0) {
                            preferences.setEnergyConvergence(Integer.parseInt(actNode.getTextContent()));
                        }
                    } else {
                        actNode.setTextContent(String.valueOf(preferences.getEnergyConvergence()));
                    }
                    break;
                case TxPreferencesXML.NODE_GRADIENT_NORM:
                    if (read) {
                        if (actNode.getTextContent() != null
                                && actNode.getTextContent().trim().length() > 0) {
                            preferences.setGradientNorm(Integer.parseInt(actNode.getTextContent()));
                        }
                    } else {
                        actNode.setTextContent(String.valueOf(preferences.getGradientNorm()));
                    }
                    break;
                case TxPreferencesXML.NODE_MAX_NO_OF_CYCLES:
                    if (read) {
                        if (actNode.getTextContent() != null
                                && actNode.getTextContent().trim().length() > 0) {
                            preferences.setNoOfCycles(Integer.parseInt(actNode.getTextContent()));
                        }
                    } else {
                        actNode.setTextContent(String.valueOf(preferences.getNoOfCycles()));
                    }
                    break;
                default:
                    //do nothing, settings not managed
                    break;
            }
        }
    }

    
    
    @Override
    protected void parseProcessing(NodeList processingNodes, CbPreferences basicpreferences, boolean read) {
        super.parseProcessing(processingNodes, basicpreferences, read);
        TxPreferences preferences = (TxPreferences) basicpreferences;
        for (int i = 0; i < processingNodes.getLength(); i++) {
            Node actNode = processingNodes.item(i);
            switch (actNode.getNodeName()) {
                case TxPreferencesXML.NODE_SHOW_MEMORY_USAGE:
                    if (read) {
                        // Only the trimmed text 1 turns memory usage display on; empty text or any
                        // other value turns it off, and writing stores 1 or 0.
                        if (!"".equals(actNode.getTextContent())) {
                            preferences.setbShowMemoryUsage(actNode.getTextContent().trim().equals("1"));
                        } else {
                            preferences.setbShowMemoryUsage(false);
                        }
                    } else {
                        actNode.setTextContent(preferences.isbShowMemoryUsage() ? "1" : "0");
                    }
                    break;
                case TxPreferencesXML.NODE_PHYSICAL_MEMORY_SIZE:
                    if (read) {
                        if (actNode.getTextContent() != null
                                && actNode.getTextContent().trim().length() > 0) {
                            // The memory size is parsed as a long from the trimmed text; blank
                            // text keeps the current size.
                            preferences.setTotalPhysicalMemorySize((Long.parseLong(actNode.getTextContent().trim())));
                        }
                        // If the check attribute is present, it enables the memory check only when
                        // its value is yes, in any letter case.
                        if (actNode.getAttributes().getNamedItem(TxPreferencesXML.ATNODE_CHECK) != null) {
                            preferences.setbCheckMemory("yes".equalsIgnoreCase(actNode.getAttributes().getNamedItem(TxPreferencesXML.ATNODE_CHECK).getTextContent()));
                        }
                    } else {
                        actNode.setTextContent(String.valueOf(preferences.getTotalPhysicalMemorySize()));
                        // In write mode the check attribute is created when missing, so the yes or
                        // no value below always has a node to go into.
                        if (actNode.getAttributes().getNamedItem(TxPreferencesXML.ATNODE_CHECK) == null) {
                            Attr newAttribute = actNode.getOwnerDocument().createAttribute(TxPreferencesXML.ATNODE_CHECK);
                            ((Element) (actNode)).setAttributeNode(newAttribute);
                        }
                        if (preferences.isbCheckMemory()) {
                            actNode.getAttributes().getNamedItem(TxPreferencesXML.ATNODE_CHECK).setTextContent("yes");
                        } else {
                            actNode.getAttributes().getNamedItem(TxPreferencesXML.ATNODE_CHECK).setTextContent("no");
                        }
                    }
                    break;

                case TxPreferencesXML.NODE_MAX_MEMORY:
                    // Any non-empty text is parsed as an int and stored through
                    // setMaxMemoryInitial; writing stores the current getMaxMemory value.
                    if (read) {
                        if (actNode.getTextContent() != null
                                && actNode.getTextContent().length() > 0) {
                            preferences.setMaxMemoryInitial((Integer.parseInt(actNode.getTextContent())));
                        }
                    } else {
                            actNode.setTextContent(String.valueOf(preferences.getMaxMemory()));
                    }
                    break;
                case "CpusToUse":
                    // CpusToUse is handled only when reading an empty element; in write mode the
                    // node is left as it is.
                    if (read && "".equals(actNode.getTextContent())) {
                        try {
                            // One processor is kept free when the machine has more than one, so 8
                            // processors give 7 and a single processor gives 1.
                            int processors = Resources.PROCESSORS_OF_MACHINE > 1 ? Resources.PROCESSORS_OF_MACHINE - 1 : Resources.PROCESSORS_OF_MACHINE;
                            // While the default file is being read, this break leaves the switch
                            // without setting a CPU count, so only the user or combined parse
                            // stores it.
                            if ((!typeToParse.equals("parse_user")) && (!typeToParse.equals("parse_all"))) {
                                break;
                            }
                            preferences.setNumberOfCpuUsage(processors);
                        } catch (Exception e) {
                            // Any exception while the count is computed falls back to a single
                            // CPU.
                            preferences.setNumberOfCpuUsage(1);
                        }
                    }
                    break;
                default:
                    //do nothing, settings not managed
                    break;
            }
        }
    }

    @Override
    protected void parseResultSettings(NodeList resultSettingsNodes, CbPreferences basicpreferences, boolean read) {
        super.parseResultSettings(resultSettingsNodes, basicpreferences, read);
        TxPreferences preferences = (TxPreferences) basicpreferences;
        for (int i = 0; i < resultSettingsNodes.getLength(); i++) {
            Node actNode = resultSettingsNodes.item(i);
            if (actNode.getNodeName().equals(TxPreferencesXML.NODE_PRINT_WITH_HYDROGEN)) {
                if (read) {
                    // Only trimmed text equal to 1 or 2 is accepted: a value of 2 becomes 2, while
                    // 3, empty text or null text become 0.
                    if ((actNode.getTextContent() != null)
                            && ((String.valueOf(1).equals(actNode.getTextContent().trim())) || (String.valueOf(2).equals(actNode.getTextContent().trim())))) {
                        preferences.setExportWithHydrogens(Integer.parseInt(actNode.getTextContent().trim()));
                    } else {
                        preferences.setExportWithHydrogens(0);
                    }
                } else {
                    actNode.setTextContent(String.valueOf(preferences.getExportWithHydrogens()));
                }
            }
        }
    }

    protected void parseFavoritesSettings(NodeList favoritesSettingsNodes, CbPreferences basicpreferences, boolean read) {
        TxPreferences preferences = (TxPreferences) basicpreferences;
        for (int i = 0; i < favoritesSettingsNodes.getLength(); i++) {
            Node actNode = favoritesSettingsNodes.item(i);
            if (actNode.getNodeName().equals(TxPreferencesXML.NODE_FAV_FUNCTIONAL_LIST)) {
                // Reading clears the favorite list first and then adds the text of each non-empty
                // Functional child, so the list mirrors the file.
                if (read) {
                    NodeList favFunctNodes = actNode.getChildNodes();
                    preferences.getFavFunctionalList().clear();
                    for (int iFav = 0; iFav < favFunctNodes.getLength(); iFav++) {
                        Node actFav = favFunctNodes.item(iFav);
                        if (actFav.getNodeName().equals(TxPreferencesXML.NODE_FUNCTIONAL) && (actFav.getTextContent().length() > 0)) {
                            preferences.getFavFunctionalList().add(actFav.getTextContent());
                        }
                    }
                } else {
                    NodeList favFunctNodes = actNode.getChildNodes();
                    //check the nodes if it is in preferences
                    for (int iNode = favFunctNodes.getLength() - 1; iNode >= 0; iNode--) {
                        Node actFav = favFunctNodes.item(iNode);
                        if (actFav.getNodeName().equals(TxPreferencesXML.NODE_FUNCTIONAL)) {
                            if (!preferences.getFavFunctionalList().contains(actFav.getTextContent().trim())) {
                                //remove this node
                                actNode.removeChild(actFav);
                            }

                        }
                    }
                    //now check if settings are already in xml-list
                    for (int iFav = 0; iFav < preferences.getFavFunctionalList().size(); iFav++) {
                        boolean alreadyExist = false;
                        for (int iNode = 0; iNode < favFunctNodes.getLength(); iNode++) {
                            Node actFav = favFunctNodes.item(iNode);
                            if (preferences.getFavFunctionalList().get(iFav).equalsIgnoreCase(actFav.getTextContent().trim())) {
                                alreadyExist = true;
                                break;
                            }
                        }
                        if (!alreadyExist) {
                            Node newChildNode = actNode.appendChild(userDocument.createElement(TxPreferencesXML.NODE_FUNCTIONAL));
                            newChildNode.setTextContent(preferences.getFavFunctionalList().get(iFav));
                        }
                    }
                }
            } else if (actNode.getNodeName().equals(TxPreferencesXML.NODE_FAV_GRIDSIZE)) {
                if (read) {
                    // Grid size and dispersion are stored as raw node text, with no trimming or
                    // checking.
                    preferences.setFavGridsize(actNode.getTextContent());
                } else {
                    actNode.setTextContent(preferences.getFavGridsize());
                }
            } else if (actNode.getNodeName().equals(TxPreferencesXML.NODE_FAV_DISPERSION)) {
                if (read) {
                    preferences.setFavDispersion(actNode.getTextContent());
                } else {
                    actNode.setTextContent(preferences.getFavDispersion());
                }
            }

        }
    }

    private void parseProjectListSettings(Node actNode, TxPreferences preferences, Document document, boolean read) throws DOMException {
        if (read) {
            // Reading resets the project list and adds the text of each non-empty ProjectListEntry
            // child in file order.
            preferences.resetProjectList();
            for (int iChild = 0; iChild < actNode.getChildNodes().getLength(); iChild++) {
                Node achildNode = actNode.getChildNodes().item(iChild);
                if (achildNode.getNodeName().equals(TxPreferencesXML.NODE_PROJECT_LIST_ENTRY)
                        && (achildNode.getTextContent() != null) && (achildNode.getTextContent().length() > 0)) {
                    preferences.getProjectsFromSettingFile().add(achildNode.getTextContent());
                }
            }
        } else {
            //at first remove saved entries that are no longer in the project list.
            ArrayList<String> settingsProjects = preferences.getProjectsFromSettingFile();
            NodeList projects = actNode.getChildNodes();
            int size = projects.getLength();
            // Walks backward over the live child list so removals do not shift indices not yet
            // visited; any child whose exact text is not a listed path is removed.
            for (int ip = size - 1; ip >= 0; ip--) {
                String projectEntry = projects.item(ip).getTextContent();
                boolean alreadyExist = false;
                for (int ap = 0; ap < settingsProjects.size(); ap++) {
                    String path = settingsProjects.get(ap);
                    if (path.equals(projectEntry)) {
                        alreadyExist = true;
                        break;
                    }
                }
                if (!alreadyExist) {
                    actNode.removeChild(projects.item(ip));
                }
            }
            //now check if all settings projects are saved.
            for (int ap = 0; ap < settingsProjects.size(); ap++) {
                boolean alreadyExist = false;
                for (int ip = 0; ip < projects.getLength(); ip++) {
                    String projectEntry = projects.item(ip).getTextContent();
                    String path = settingsProjects.get(ap);
                    if (path.equals(projectEntry)) {
                        alreadyExist = true;
                        break;
                    }
                }
                if (!alreadyExist) {
                    Node newChildNode = actNode.appendChild(document.createElement(TxPreferencesXML.NODE_PROJECT_LIST_ENTRY));
                    newChildNode.setTextContent(settingsProjects.get(ap));
                }
            }

        }
    }

    /**
     * After the base class stores its general values, copies the current project directory from
     * the application into the user preferences.
     */
    @Override
    public void setGeneralPreferencesFromAppl() {
        super.setGeneralPreferencesFromAppl();
        getUserPreferences().setUserDirPath(TmoleXRessources.getProjectDirectory());
    }

    @Override
    public void setGeneralPreferences(CbPreferences preferences) {
        super.setGeneralPreferences(preferences);
        TmoleXRessources.setProjectDirectory(((TxPreferences) preferences).getUserDirPath());
        // The error frame may not exist yet; when it does, its error-status button is shown unless
        // the user preferences switch off Java exception warnings.
        if (ErrorInformationFrame.getInstance() != null) {
            ErrorInformationFrame.getInstance().setBtnErrorStatusVisible(!getUserPreferences().isSwitchOffJavaExceptionWarning());
        }
    }

    @Override
    public void setAppearancePreferencesFromAppl() {
        super.setAppearancePreferencesFromAppl();
    }

    @Override
    public void setAppearancePreferences(CbPreferences preferences) {
        super.setAppearancePreferences(preferences);
    }

    /**
     * Saves the working and open directories so that setNonChangeablePreferences can later restore
     * them into the application.
     */
    @Override
    public void setNonChangeablePreferencesFromAppl() {
        super.setNonChangeablePreferencesFromAppl();
        getUserPreferences().setLastUserDir(TmoleXRessources.getWorkingDirectoryPath());
        getUserPreferences().setLastDataDir(TmoleXRessources.getOpenDirectory());

    }

    @Override
    public void setNonChangeablePreferences(CbPreferences preferences) {
        super.setNonChangeablePreferences(preferences);
        // The active project directory is restored from the user directory path, the same value
        // setGeneralPreferences uses for the project directory.
        TmoleXRessources.setActProjectDirectory(((TxPreferences) preferences).getUserDirPath());
        TmoleXRessources.setWorkingDirectoryPath(((TxPreferences) preferences).getLastUserDir());
        TmoleXRessources.setOpenDirectory(((TxPreferences) preferences).getLastDataDir());
    }

    /**
     * Copies energy convergence, gradient norm and cycle count from application resources into the
     * user preferences; setJobPreferences copies them back.
     */
    @Override
    public void setJobPreferencesFromAppl() {
        super.setJobPreferencesFromAppl();
        getUserPreferences().setEnergyConvergence(TmoleXRessources.getEnergyConvergence());
        getUserPreferences().setGradientNorm(TmoleXRessources.getGradientNorm());
        getUserPreferences().setNoOfCycles(TmoleXRessources.getNoOfCycles());
    }

    @Override
    public void setJobPreferences(CbPreferences preferences) {
        super.setJobPreferences(preferences);
        TmoleXRessources.setEnergyConvergence(((TxPreferences) preferences).getEnergyConvergence());
        TmoleXRessources.setGradientNorm(((TxPreferences) preferences).getGradientNorm());
        TmoleXRessources.setNoOfCycles(((TxPreferences) preferences).getNoOfCycles());
    }

    @Override
    public void setProcessingPreferencesFromAppl() {
        super.setProcessingPreferencesFromAppl();
        // The CPU count is taken from the process handler, replacing any count parsed from the
        // file.
        if (userPreferences.getNumberOfCpuUsage() != ProcessHandler.getAvailableProcessors()) {
            userPreferences.setNumberOfCpuUsage(ProcessHandler.getAvailableProcessors());
        }
        userPreferences.setbShowMemoryUsage(TmolexToolBar.isShowMemoryUsage());
        ((TxPreferences) userPreferences).setTotalPhysicalMemorySize(ProcessHandler.getTotalPhysicalMemorySize());
        ((TxPreferences) userPreferences).setbCheckMemory(ProcessHandler.isCheckMemory());
        ((TxPreferences) userPreferences).setMaxMemory(TmoleXRessources.getMaxMemory());
    }

    /**
     * Pushes the memory display flag, physical memory size, memory check and maximum memory into
     * the toolbar, the process handler and the resources, the same sources
     * setProcessingPreferencesFromAppl reads.
     */
    @Override
    public void setProcessingPreferences(CbPreferences preferences) {
        super.setProcessingPreferences(preferences);
        TmolexToolBar.setShowMemoryUsage(preferences.isbShowMemoryUsage());
        ProcessHandler.setTotalPhysicalMemorySize(((TxPreferences) preferences).getTotalPhysicalMemorySize());
        ProcessHandler.setCheckMemory(((TxPreferences) preferences).isbCheckMemory());
        TmoleXRessources.setMaxMemory(((TxPreferences) preferences).getMaxMemory());
    }

    /**
     * Stores the static Printer2D hydrogen export value, which setResultsPreferences writes back
     * from the user preferences.
     */
    @Override
    public void setResultsPreferencesFromAppl() {
        super.setResultsPreferencesFromAppl();
        ((TxPreferences) userPreferences).setExportWithHydrogens(Printer2D.WITH_HYDROGEN);
    }

    /**
     * Not an override: collects the default dispersion, the default grid and the favorite
     * functional list from the application.
     */
    public void setFavPreferencesFromAppl() {
        ((TxPreferences) userPreferences).setFavDispersion(ControlFieldDFT.getDefaultDispersion());
        ((TxPreferences) userPreferences).setFavGridsize(ControlFieldDFT.getDefaultGrid());
        ((TxPreferences) userPreferences).setFavFunctionalList(FunctionalList.getInstance().getFavoriteFunctionalList());
    }

    public void setFavPreferences(CbPreferences preferences) {
        ControlFieldDFT.setDefaultDispersion(((TxPreferences) preferences).getFavDispersion());
        ControlFieldDFT.setDefaultGrid(((TxPreferences) preferences).getFavGridsize());
        // Favorites are cleared before each label is marked again, so functionals no longer listed
        // lose their favorite state.
        FunctionalList.getInstance().clearFavorites();
        for (String favLabel : ((TxPreferences) preferences).getFavFunctionalList()) {
            FunctionalList.getInstance().setFavorite(favLabel);
        }
    }

    @Override
    public void setResultsPreferences(CbPreferences preferences) {
        super.setResultsPreferences(preferences);
        Printer2D.WITH_HYDROGEN = ((TxPreferences) userPreferences).getExportWithHydrogens();
    }

    @Override
    public void setPreferencesFromAppl() {
        super.setPreferencesFromAppl();
    }

    @Override
    public void setPreferencesFrom(CbPreferences preferences) {
        super.setPreferencesFrom(preferences);
        // After the base class groups are applied, favorites are applied too through
        // setFavPreferences.
        setFavPreferences(preferences);
    }
}
