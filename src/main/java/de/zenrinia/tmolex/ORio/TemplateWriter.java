/*
 * Fills a base XML job-template file with the settings of a list of templates and writes the
 * result to a chosen file. writeSettings parses a fresh copy of the base file into the shared
 * document field and grows or shrinks its jobtemplate and mopactemplate elements until their
 * counts match the list. saveSettings then walks the list in order, storing each entry in the
 * template or mopacTemplate field before calling the method that overwrites the matching element's
 * children and attributes. The filled DOM is finally serialised with indentation. Helper methods
 * such as setSpin and setHF3c read the template field rather than a parameter, so it must be set
 * before they run.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.MopacTemplate;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import de.zenrinia.tmolex.projects.JobType;

/**
 * One instance holds the DOM being edited and the entry currently being written in its fields, so
 * it handles one template at a time and its write methods must run inside a writeSettings call.
 */
public class TemplateWriter {

    /**
     * Same bundle as TmoleX.resBTmoleX; besides error messages it supplies many of the values
     * written into the XML (level, method and cavity labels), so the file content follows the
     * bundle's strings.
     */
    public static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    /**
     * Set at the start of writeSettings and read by saveSettings to decide how many elements of
     * each kind are needed and in what order they are filled.
     */
    private TemplateList templateList;
    /**
     * The Template being written right now; saveSettings assigns it before each writeTemplate
     * call, and setSpin and setHF3c read it from here.
     */
    private Template template;
    /**
     * The MopacTemplate being written right now; saveSettings assigns it before each
     * writeMopacTemplate call.
     */
    private MopacTemplate mopacTemplate;

    /**
     * The DOM that is edited and serialised; it stays null until the first successful parse and is
     * replaced by a fresh parse on every writeSettings call.
     */
    private Document document;
    /**
     * Names of elements (NODE_ prefix) and attributes (ATNODE_ and ATT_NODE_ prefix) in the
     * template XML; some share a string, such as NODE_COSMO and ATNODE_COSMO, but are used on
     * different elements.
     */
    static final String NODE_NAME = "name";
    static final String NODE_Symmetry = "symmetry";
    static final String ATNODE_CHECK = "check";
    static final String ATNODE_DEVIATION = "deviation";
    static final String NODE_BASIS = "basis";
    static final String NODE_CHARGE = "molecularCharge";
    static final String NODE_MULTIPLICITY = "multiplicity";
    static final String NODE_FREEZINGPOINT = "freezingPoint";
    static final String NODE_LEVEL_OF_THEORY = "levelOfTheory";
    /**
     * Attribute added to the levelOfTheory element by setSpin for MP2, CC2 and ADC2 levels with a
     * non-zero spin setting.
     */
    static final String ATNODE_SPIN = "spin_scale";
    /**
     * Attribute on levelOfTheory set by setHF3c to "true" or "false" when the level is HF.
     */
    static final String ATNODE_HF3C = "HF-3c";
    static final String NODE_RI = "ri";
    static final String NODE_DFT_SETTINGS = "dftSettings";
    static final String NODE_FUNCTIONAL = "functional";
    static final String NODE_ELEC_TEMPERATURE = "elecTemperature";
    static final String NODE_SEMI_EMPIRIC_SETTINGS = "semiEmpiricSettings";
    static final String NODE_SEMI_EMPIRIC_FUNCTIONAL = "semi_empiric_functional";
    static final String NODE_SEMI_EMPIRIC_COSMO = "semi_empiric_cosmo";
    static final String NODE_GRIDSIZE = "gridsize";
    static final String NODE_DISP2 = "disp2";
    static final String NODE_DISP3 = "disp3";
    static final String NODE_DISP = "disp";
    static final String NODE_SCF_CONVERGENCE_PARAMETER = "scfConvergenceParameter";
    static final String NODE_MAX_ITERATIONS = "maxIterations";
    static final String NODE_ENERGY = "energy";
    static final String NODE_DENSITY = "density";
    static final String NODE_COSMO = "cosmo";
    static final String ATNODE_FILETYPE = "filetype";
    static final String ATNODE_FILENAME = "filename";
    static final String ATNODE_CAVITY = "cavity";
    static final String ATNODE_REMOVE_CAVITY = "remove_inner_cavity";
    static final String ATNODE_EPSILON = "epsilon";
    static final String NODE_JOBTYPE = "jobType";
    static final String NODE_JOBTYPE_IDENTIFIER = "jobTypeIdentifier";
    static final String ATNODE_RAMAN = "raman";
    /**
     * Attribute on jobType that receives the job type's method parameter for excited-state
     * methods, and is removed when that parameter is zero.
     */
    static final String ATNODE_PARAMETER_FOR_METHOD = "exValue";
// Geo-Settings:
    static final String ATNODE_TYPE = "type";
    /**
     * Attributes of a geometry jobType element; cycles, energy and gradient are only written when
     * their value is non-zero.
     */
    static final String ATNODE_CYCLES = "cycles";
    static final String ATNODE_ENERGY = "energy";
    static final String ATNODE_GRADIENT = "gradient";
    /**
     * Written on every geo jobType element as "yes" or "no", taken from the template's
     * internal-coordinates flag.
     */
    static final String ATNODE_USE_INTERNAL_COORDS = "useInternalCoods";
    static final String ATNODE_INCLUDE_WEIGHT_DERIVATIVES = "includeWeightDerivatives";
    static final String ATNODE_OPTIMIZE_CELL_PARAMETERS = "optimizeCellParameters";
    static final String ATNODE_WRITE_GAS_GEO = "writeGasGeo";
// options (triplet, unrestricted, RPA/TDA
    static final String NODE_OPTIONS = "options";
    /**
     * Children of the options element that writeTemplate creates for excited-state methods with a
     * non-zero method parameter.
     */
    static final String NODE_TRIPLET = "triplet";
    static final String NODE_UNRESTRICTED = "unrestricted";
    static final String NODE_NO_OF_EXCITATIONS = "noOfExcitations";
    static final String ATNODE_UNIT = "unit";
    static final String NODE_RPA_TDA = "RPA_TDA";
    /**
     * Child of options holding the template's frequency when the method parameter falls in the
     * range that selects the frequency branch.
     */
    static final String NODE_FREQUENCY = "frequency";
// Mopac
    static final String NODE_METHOD = "method";
    static final String ATNODE_COSMO = "cosmo";
    static final String NODE_TYPE = "type";
    static final String NODE_MOPAC_CHARGE = "charge";
    static final String NODE_UHF = "uhf";
    /**
     * Values written for boolean settings in elements and attributes that use yes/no text.
     */
    static final String STR_YES = "yes";
    static final String STR_NO = "no";
    /**
     * Values of the RPA_TDA element: TDA when the template's TDA flag is set, RPA otherwise.
     */
    static final String STR_RPA = "RPA";
    static final String STR_TDA = "TDA";
// Additional control: 
    static final String NODE_FERMI = "fermi";
    /**
     * Children of the fermi element, filled from the fermi control field's sub-options tmstrt,
     * tmend, tmfac, hlcrt and stop in that order.
     */
    static final String NODE_INITIAL_TEMP = "initialTemp";
    static final String NODE_FINAL_TEMP = "finalTemp";
    static final String NODE_ANNEALING_FACTOR = "annealingFactor";
    static final String NODE_GAB_CRIT = "gapCrit";
    static final String NODE_STOP_CRIT = "stopCrit";
    /**
     * Its text is the content of the "scfinstab dynpol" control field.
     */
    static final String NODE_SCF_DYNPOL = "scfDynpol";
    /**
     * The scfDamp element gets start, min and step children, taken from sub-options of the same
     * names in the scfdamp control field.
     */
    static final String NODE_SCF_DAMP = "scfDamp";
    static final String NODE_SCF_DAMP_START = "start";
    static final String NODE_SCF_DAMP_MIN = "min";
    static final String NODE_SCF_DAMP_STEP = "step";
    /**
     * The periodic element gets optional kpoints and metals children built by writePeriodic.
     */
    static final String NODE_PERIODIC = "periodic";
    static final String ATT_NODE_PERIODIC = "dim";
    /**
     * k1, k2 and k3 hold the first three values found after the nkpoints keyword in the kpoints
     * control field.
     */
    static final String NODE_KPOINTS = "kpoints";
    static final String NODE_K1 = "k1";
    static final String NODE_K2 = "k2";
    static final String NODE_K3 = "k3";
    /**
     * Holds gausianSmearing from the riper field's sigma sub-option and, when present,
     * metalMultiplicity from its desnue sub-option.
     */
    static final String NODE_METALS = "metals";
    static final String NODE_GAUSIAN_SMEARING = "gausianSmearing";
    static final String ATT_NODE_GAUSIAN_SMEARING_UNIT = "gauSmearUnit";
    static final String NODE_METAL_MULTIPLICITY = "metalMultiplicity";
    /**
     * Children homo and lumo hold the selected orbital indices, written only for the plot-orbitals
     * method.
     */
    static final String NODE_PLOT_ORBITALS = "plotOrbitals";
    static final String NODE_PLOT_ORBITALS_HOMO = "homo";
    static final String NODE_PLOT_ORBITALS_LUMO = "lumo";
    /**
     * Children of the fukui element, written as integers from the job type's two charge and
     * multiplicity values.
     */
    static final String NODE_FUKUI = "fukui";
    static final String NODE_CHARGE1 = "charge1";
    static final String NODE_CHARGE2 = "charge2";
    static final String NODE_MULTIPLICITY1 = "multiplicity1";
    static final String NODE_MULTIPLICITY2 = "multiplicity2";

    /**
     * Parses jobTemplate.xml from the defJobTemplates folder under the template path into the
     * document field.
     */
    public void getDocument() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Assignment happens only after a successful parse, so on failure the field keeps its
            // previous value, which is null before the first success.
            document = builder.parse(new File(TmoleXRessources.getTemplatePath() + File.separator + "defJobTemplates" + File.separator + "jobTemplate.xml"));
        } catch (Exception e) {
            // Failures are only logged here; with a null document the next getElementsByTagName
            // call in writeSettings throws and is reported by its catch block.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }

    }

    /**
     * Sets up the transformer, reloads the base document, matches the number of jobtemplate and
     * mopactemplate elements to the list, fills them through saveSettings and writes the file. Any
     * failure is logged, shown in a dialog naming the file, and turned into an Exception with a
     * localized message.
     */
    public void writeSettings(File file, TemplateList templateList) throws Exception {
        this.templateList = templateList;
        try {

            // Output is indented XML with a text/xml media type; the last property is the
            // indent-amount key of the JDK's built-in transformer and sets three spaces per level.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");

            // Both branches end with a freshly parsed base file in the document field, so the
            // resizing below always starts from the element counts of that file.
            if (document == null) {
                getDocument();
            } else {
                // adoptNode changes the owner document of the old root but does not insert it, so
                // the tree that is resized and written is the newly parsed one.
                Document old = document;
                getDocument();
                document.adoptNode(old.getDocumentElement());
            }
            //check if more jobtemplates then this document has; if so, add new jobtemplates:
            NodeList list = document.getElementsByTagName("jobtemplate");
            // getElementsByTagName returns a live list in document order, so its length follows
            // the additions and removals below; for example, 2 jobtemplate elements and 5 job
            // templates give diff 3 and three appended copies.
            int diff = 0;
            if (list.getLength() < templateList.getCountJobTemplates()) {
                diff = templateList.getCountJobTemplates() - list.getLength();
                for (int i = 0; i < diff; i++) {
                    // Each new element is a deep copy of the first jobtemplate, children and
                    // attributes included, appended at the end of the root; growing needs at least
                    // one jobtemplate in the base file, otherwise item(0) is null and the call
                    // throws.
                    Node nodeNew = list.item(0).cloneNode(true);
                    document.getDocumentElement().appendChild(nodeNew);
                }
            } else if (list.getLength() > templateList.getCountJobTemplates()) {
                // The loop ends because the live list shrinks with every removal; for example, 4
                // elements and 1 template remove the last element three times.
                while (list.getLength() > templateList.getCountJobTemplates()) {
                    // Removal always takes the last element in document order, so the first
                    // elements of the base file are the ones kept.
                    Node nodeNew = list.item(list.getLength() - 1);
                    nodeNew.getParentNode().removeChild(nodeNew);
                }

            }

            // write diffrent mopac templates:
            NodeList listMopac = document.getElementsByTagName("mopactemplate");
            // Same resizing as above for mopactemplate elements, copying the first one when more
            // are needed and removing from the end when there are too many.
            int diffMopac = 0;
            if (listMopac.getLength() < templateList.getCountMopacTemplates()) {
                diffMopac = templateList.getCountMopacTemplates() - listMopac.getLength();
                for (int i = 0; i < diffMopac; i++) {
                    Node nodeMopacNew = listMopac.item(0).cloneNode(true);
                    document.getDocumentElement().appendChild(nodeMopacNew);
                }
            } else if (listMopac.getLength() > templateList.getCountMopacTemplates()) {
                while (listMopac.getLength() > templateList.getCountMopacTemplates()) {
                    Node nodeNew = listMopac.item(listMopac.getLength() - 1);
                    nodeNew.getParentNode().removeChild(nodeNew);
                }
            }

            // DOMSource keeps a reference to the document, so the values filled in by saveSettings
            // before transform still end up in the output.
            DOMSource source = new DOMSource(document);

            //Root element to file:
            saveSettings();
            // FileOutputStream truncates an existing file on open; try-with-resources closes the
            // stream even when transform throws.
            try (FileOutputStream os = new FileOutputStream(file)) {
                StreamResult result = new StreamResult(os);
                transformer.transform(source, result);
            }

        } catch (Exception e) {
            // The caller only receives the localized message of the new Exception; the original
            // cause is in the log and in the dialog text.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_ERROR_ON_WRITING_FILE")
                    + file.getName() + "\n" + e.getLocalizedMessage());
            throw new Exception(resBTmoleX.getString("MESS_ERROR_ON_WRITING_TEMPLATE"));
        }

    }

    /**
     * Pairs list entries with elements by kind and position: the n-th Template goes to the n-th
     * jobtemplate and the n-th MopacTemplate to the n-th mopactemplate. For example, a list
     * [Template, MopacTemplate, Template] fills jobtemplate 0, mopactemplate 0 and jobtemplate 1.
     * Entries of any other type are skipped.
     */
    private void saveSettings() {
        Element elJobTM;
        elJobTM = document.getDocumentElement();

        // The lists are live but stay valid while filling, because the write methods only add or
        // remove children inside a template element, never template elements themselves.
        NodeList nlJobTemplates = document.getElementsByTagName("jobtemplate");
        NodeList nlMopacTemplates = document.getElementsByTagName("mopactemplate");

        // Separate counters are needed because the list mixes both kinds, so the list index does
        // not match either element index.
        int indexMopac = 0;
        int indexTM = 0;

        // If the list holds more entries of a kind than there are elements, item returns null and
        // the write method throws, which writeSettings reports.
        for (int t = 0; t < templateList.size(); t++) {
            if (templateList.get(t) instanceof Template) {
                template = (Template) templateList.get(t);
                // The element may be a copy of the first jobtemplate, so any child not overwritten
                // by writeTemplate keeps the copied value.
                Node nActJobTemplate = nlJobTemplates.item(indexTM);
                writeTemplate(nActJobTemplate);
                indexTM++;
            } else if (templateList.get(t) instanceof MopacTemplate) {
                mopacTemplate = (MopacTemplate) templateList.get(t);
                Node nActMopacTemplate = nlMopacTemplates.item(indexMopac);
                writeMopacTemplate(nActMopacTemplate);
                indexMopac++;
            }
        }
    }

    /**
     * Overwrites the direct children of one mopactemplate element by name: method, charge, uhf,
     * type and name. Children with other names, whitespace text nodes included, are left
     * unchanged, and a name element is appended when none exists and the template has a name.
     */
    private void writeMopacTemplate(Node nActMopacTemplate) {
        NodeList nodes = nActMopacTemplate.getChildNodes();
        Node actNode;
        boolean hasName = false;
        for (int i = 0; i < nodes.getLength(); i++) {
            actNode = nodes.item(i);
            // Only direct children are visited; a matching element deeper in the tree is not
            // changed.
            if (actNode.getNodeName().equals(NODE_METHOD)) {
                actNode.setTextContent(mopacTemplate.getMethod());
                // A missing cosmo attribute is created empty first, so the yes/no assignment below
                // always finds one.
                if (actNode.getAttributes().getNamedItem(ATNODE_COSMO) == null) {
                    Node addNode = document.createAttribute(ATNODE_COSMO);
                    ((Element) actNode).setAttributeNode((Attr) addNode);
                }
                if (mopacTemplate.isCosmo()) {
                    actNode.getAttributes().getNamedItem(ATNODE_COSMO).setTextContent(STR_YES);
                } else {
                    actNode.getAttributes().getNamedItem(ATNODE_COSMO).setTextContent(STR_NO);
                }
            } else if (actNode.getNodeName().equals(NODE_MOPAC_CHARGE)) {
                // A NaN charge is written as an empty element; otherwise String.valueOf of the
                // float is used, so a charge of -1 becomes "-1.0".
                if (Float.isNaN(mopacTemplate.getCharge())) {
                    actNode.setTextContent("");
                } else {
                    actNode.setTextContent(String.valueOf(mopacTemplate.getCharge()));
                }
            } else if (actNode.getNodeName().equals(NODE_UHF)) {
                if (mopacTemplate.isUhf()) {
                    actNode.setTextContent(STR_YES);
                } else {
                    actNode.setTextContent(STR_NO);
                }
            } else if (actNode.getNodeName().equals(NODE_TYPE)) {
                // The type text is a localized label from the bundle: geometry optimisation unless
                // the template is a transition-state search.
                if (!mopacTemplate.isTransitionState()) {
                    actNode.setTextContent(TmoleX.resBTmoleX.getString("DEF_MOPAC_GEOMETRY_OPTIMIZATION"));
                } else {
                    actNode.setTextContent(TmoleX.resBTmoleX.getString("DEF_MOPAC_TRANSITION_STATE_SEARCH"));
                }
            } else if (actNode.getNodeName().equals(NODE_NAME)) {
                // Marks that a name element exists; when the template's name is null the existing
                // text is left as it is.
                hasName = true;
                if (mopacTemplate.getName() != null) {
                    actNode.setTextContent(mopacTemplate.getName());
                }
            }
        }
        //If no name is available:
        if (!hasName && mopacTemplate.getName() != null) {
            // Appended as the last child, after any elements already present.
            Element element = document.createElement(NODE_NAME);
            element.setTextContent(mopacTemplate.getName());
            nActMopacTemplate.appendChild(element);
        }

    }

    /**
     * Walks the direct children of one jobtemplate element and overwrites each known element from
     * the current template, delegating larger blocks to the writeX helpers. After the loop it
     * appends a fukui element if the method needs one and none was found, and a name element if
     * none was found and the template has a name.
     */
    private void writeTemplate(Node nActJobTemplate) {

        NodeList nodes = nActJobTemplate.getChildNodes();
        Node actNode;
        boolean hasName = false;
        boolean hasFukui = false;
        // getChildNodes is live, so children appended during the loop, such as the options
        // element, are visited later; no branch matches their names, so they are left alone.
        for (int i = 0; i < nodes.getLength(); i++) {
            actNode = nodes.item(i);
            //system//
            if (actNode.getNodeName().equals(NODE_Symmetry)) {
                // A missing check attribute is created empty so the following yes/no assignment
                // has a target.
                if (actNode.getAttributes().getNamedItem(ATNODE_CHECK) == null) {
                    Node addNode = document.createAttribute(ATNODE_CHECK);
                    ((Element) actNode).setAttributeNode((Attr) addNode);
                }
                if (template.isCheckSymmetry()) {
                    actNode.getAttributes().getNamedItem(ATNODE_CHECK).setTextContent("yes");
                } else {
                    actNode.getAttributes().getNamedItem(ATNODE_CHECK).setTextContent("no");
                }
                // The deviation attribute is created the same way and then set from getThrsym
                // through String.valueOf.
                if (actNode.getAttributes().getNamedItem(ATNODE_DEVIATION) == null) {
                    Node addNode = document.createAttribute(ATNODE_DEVIATION);
                    ((Element) actNode).setAttributeNode((Attr) addNode);
                }
                actNode.getAttributes().getNamedItem(ATNODE_DEVIATION).setTextContent(String.valueOf(template.getThrsym()));
            } else if (actNode.getNodeName().equals(NODE_NAME)) {
                hasName = true;
                // With a null template name the element keeps its existing text.
                if (template.getName() != null) {
                    actNode.setTextContent(template.getName());
                }
            } else if (actNode.getNodeName().equals(NODE_BASIS)) {
                // The whole text of the basis element is replaced with the job type's basis
                // string.
                actNode.setTextContent(template.getJobType().getBasis());
            } else if (actNode.getNodeName().equals(NODE_CHARGE)) {
                // A NaN charge becomes an empty element; otherwise Float.toString is used, so a
                // charge of 0 is written as "0.0".
                if (Float.isNaN(template.getJobType().getCharge())) {
                    actNode.setTextContent("");
                } else {
                    actNode.setTextContent(Float.toString(template.getJobType().getCharge()));
                }
            } else if (actNode.getNodeName().equals(NODE_MULTIPLICITY)) {
                // The template supplies multiplicity already as a string, so it is written
                // unchanged.
                actNode.setTextContent(template.getMultiplicityAsString());
            } else if (actNode.getNodeName().equals(NODE_FREEZINGPOINT)) {
                // Written with Double.toString, so a whole number such as 2 appears as "2.0".
                actNode.setTextContent(Double.toString(template.getJobType().getFreezingPoint()));
                //control data
            } else if (actNode.getNodeName().equals(NODE_FERMI)) {
                // The helpers called in these branches first remove all children, then rebuild
                // them from the control data or job type.
                writeFermi(actNode, template);
            } else if (actNode.getNodeName().equals(NODE_SCF_DAMP)) {
                writeScfDamp(actNode, template);
            } else if (actNode.getNodeName().equals(NODE_SCF_DYNPOL)) {
                // The element text is the raw content of the "scfinstab dynpol" control field.
                actNode.setTextContent(template.getControlData().getControlField("scfinstab dynpol").getContent());
                // Periodic settings
            } else if (actNode.getNodeName().equals(NODE_PERIODIC)) {
                // Periodic and plot-orbital elements are rebuilt from scratch each time, so they
                // end up empty when their settings are off.
                writePeriodic(actNode, template);
            } else if (actNode.getNodeName().equals(NODE_PLOT_ORBITALS)) {
                writePlotOrbitals(actNode, template);
            } else if (actNode.getNodeName().equals(NODE_FUKUI)) {
                hasFukui = true;
                writeFukui(actNode, template);
                // Jobsettings
            } else if (actNode.getNodeName().equals(NODE_LEVEL_OF_THEORY)) {
                // level codes of the job type
                if (template.getJobType().getLevel() == JobType.HF) {
                    // Each level writes its localized label as the element text; a level matching
                    // none of the branches leaves the existing text. HF additionally sets the
                    // HF-3c attribute.
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"));
                    setHF3c(actNode);
                } else if (template.getJobType().getLevel() == JobType.DFT) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_DFT"));
                } else if (template.getJobType().getLevel() == JobType.MP2) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_MP2"));
                    // The spin attribute is only touched for a non-zero spin; with spin 0 an
                    // existing spin_scale attribute keeps its previous value.
                    if (template.getJobType().getSpin() != 0) {
                        setSpin(actNode);
                    }
                } else if (template.getJobType().getLevel() == JobType.CC2) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_CC2"));
                    if (template.getJobType().getSpin() != 0) {
                        setSpin(actNode);
                    }
                } else if (template.getJobType().getLevel() == JobType.ADC2) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_ADC2"));
                    if (template.getJobType().getSpin() != 0) {
                        setSpin(actNode);
                    }
                } else if (template.getJobType().getLevel() == JobType.DFT_DISP) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_DFT_DISP"));
                } else if (template.getJobType().getLevel() == JobType.DFT_PERIODIC) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"));
                } else if (template.getJobType().getLevel() == JobType.CCSD) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_CCSD"));
                } else if (template.getJobType().getLevel() == JobType.CCSDT) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_CCSD_T"));
                } else if (template.getJobType().getLevel() == JobType.RI_RPA) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_RI_RPA"));
                } else if (template.getJobType().getLevel() == JobType.SEMI_EMP) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"));
                }
            } else if (actNode.getNodeName().equals(NODE_RI)) {
                // Written as the strings "on" and "off", unlike most other flags here, which use
                // "yes" and "no".
                if (template.getJobType().isRi()) {
                    actNode.setTextContent("on");
                } else {
                    actNode.setTextContent("off");
                }
            } else if (actNode.getNodeName().equals(NODE_DFT_SETTINGS)) {
                // Only when the dft control field is active are the functional, gridsize and disp
                // children updated; otherwise they keep their existing text.
                if (template.getControlData().getControlField("dft").isActive()) {
                    if (actNode.hasChildNodes()) {
                        NodeList childs = actNode.getChildNodes();
                        for (int u = 0; u < childs.getLength(); u++) {
                            Node child = childs.item(u);
                            if (child.getNodeName().equals(NODE_FUNCTIONAL)) {
                                child.setTextContent(template.getJobType().getFunctional());
                            } else if (child.getNodeName().equals(NODE_GRIDSIZE)) {
                                child.setTextContent(template.getGridsize());
                            } else if (child.getNodeName().equals(NODE_DISP)) {
                                child.setTextContent(String.valueOf(template.getJobType().getDisp()));
                            }
                        }

                    }
                } else if (template.getJobType().getLevel() == JobType.HF) {
                    // HF3c settings
                }
            } else if (actNode.getNodeName().equals(NODE_SEMI_EMPIRIC_SETTINGS)) {
                // For any other level the semi-empirical element is left as it is, children
                // included.
                if (template.getJobType().getLevel() == JobType.SEMI_EMP) {
                    writeSemiEmpiricSettings(actNode, template);
                }
            } else if (actNode.getNodeName().equals(NODE_SCF_CONVERGENCE_PARAMETER)) {
                // Updates only the maxIterations, energy and density children that already exist;
                // none are created, and their values come from the template as strings.
                if (actNode.hasChildNodes()) {
                    NodeList childs = actNode.getChildNodes();
                    for (int u = 0; u < childs.getLength(); u++) {
                        Node child = childs.item(u);
                        if (child.getNodeName().equals(NODE_MAX_ITERATIONS)) {
                            child.setTextContent(template.getScfiterlimit());
                        } else if (child.getNodeName().equals(NODE_ENERGY)) {
                            child.setTextContent(template.getScfconv());
                        } else if (child.getNodeName().equals(NODE_DENSITY)) {
                            child.setTextContent(template.getDenconv());
                        }
                    }

                }
            } else if (actNode.getNodeName().equals(NODE_COSMO)) {
                // With COSMO on, the element text becomes "on" and the filetype, filename, cavity,
                // remove_inner_cavity and epsilon attributes are set; with COSMO off only the text
                // changes to "off".
                if (template.isCosmo()) {

                    actNode.setTextContent("on");

                    // The output file name must contain a dot, because the filename attribute is
                    // cut at the last one; without a dot substring(0, -1) throws and writeSettings
                    // reports the error.
                    if (template.getFileCosmo_out() != null) {
                        if (actNode.getAttributes().getNamedItem(ATNODE_FILETYPE) != null) {
                            // filetype is only updated when the attribute already exists and the
                            // name ends in ccf or cosmo; for example, "solv.ccf" gives filetype
                            // "ccf".
                            if (template.getFileCosmo_out().endsWith("ccf")) {
                                actNode.getAttributes().getNamedItem(ATNODE_FILETYPE).setTextContent("ccf");
                            } else if (template.getFileCosmo_out().endsWith("cosmo")) {
                                actNode.getAttributes().getNamedItem(ATNODE_FILETYPE).setTextContent("cosmo");
                            }
                        }
                        if (template.getFileCosmo_out() != null) {
                            // A missing filename attribute is created empty so it can be set
                            // below.
                            if (actNode.getAttributes().getNamedItem(ATNODE_FILENAME) == null) {
                                Attr attrFilename = document.createAttribute(ATNODE_FILENAME);
                                actNode.getAttributes().setNamedItem(attrFilename);
                            }
                            // The filename is the output name up to its last dot, so "solv.ccf" is
                            // stored as "solv".
                            actNode.getAttributes().getNamedItem(ATNODE_FILENAME).setTextContent(template.getFileCosmo_out().substring(0, template.getFileCosmo_out().lastIndexOf(".")));
                        }

                        if (template.getFileCosmo_out() != null) {
                            if (actNode.getAttributes().getNamedItem(ATNODE_FILENAME) == null) {
                                Attr attrFilename = document.createAttribute(ATNODE_FILENAME);
                                actNode.getAttributes().setNamedItem(attrFilename);
                            }
                            actNode.getAttributes().getNamedItem(ATNODE_FILENAME).setTextContent(template.getFileCosmo_out().substring(0, template.getFileCosmo_out().lastIndexOf(".")));
                        }

                    }
                    // The cavity attribute gets the fine label when the isorad flag is set and the
                    // default label otherwise, both taken from the bundle.
                    if (actNode.getAttributes().getNamedItem(ATNODE_CAVITY) == null) {
                        Attr attrCavity = document.createAttribute(ATNODE_CAVITY);
                        actNode.getAttributes().setNamedItem(attrCavity);
                    }
                    actNode.getAttributes().getNamedItem(ATNODE_CAVITY).setTextContent(template.isCosmo_isorad() ? resBTmoleX.getString("DEF_CAVITY_FINE") : resBTmoleX.getString("DEF_CAVITY_DEFAULT"));
                     if (actNode.getAttributes().getNamedItem(ATNODE_REMOVE_CAVITY) == null) {
                        Attr attrCavity = document.createAttribute(ATNODE_REMOVE_CAVITY);
                        actNode.getAttributes().setNamedItem(attrCavity);
                    }
                     // "1" when the cosmo control field has the use_contcav sub-option, "0"
                     // otherwise.
                     actNode.getAttributes().getNamedItem(ATNODE_REMOVE_CAVITY).setTextContent(template.getControlData().getControlField("cosmo").hasSubOption("use_contcav")?"1":"0");
                    if (actNode.getAttributes().getNamedItem(ATNODE_EPSILON) == null) {
                        Attr attrEpsilon = document.createAttribute(ATNODE_EPSILON);
                        actNode.getAttributes().setNamedItem(attrEpsilon);
                    }
                    // A null or whitespace-only epsilon is written as an empty attribute; any
                    // other value is stored exactly as given, surrounding spaces included.
                    actNode.getAttributes().getNamedItem(ATNODE_EPSILON).setTextContent((template.getEpsilon() != null && template.getEpsilon().trim().length() > 0) ? template.getEpsilon() : "");

                } else {
                    // Turning COSMO off changes only the text; the attributes set by an earlier
                    // "on" remain.
                    actNode.setTextContent("off");
                }

            } else if (actNode.getNodeName().equals(NODE_JOBTYPE_IDENTIFIER)) {
                // The identifier element's text is the job type's identifier string.
                actNode.setTextContent(template.getJobType().getIdentifier());

            } else if (actNode.getNodeName().equals(NODE_JOBTYPE)) {


                // All attribute updates of the jobType element depend on the base element already
                // having a type attribute; without it only the method text below is written.
                if (actNode.getAttributes().getNamedItem(ATNODE_TYPE) != null) {
                    // For a geometry job, cycles, energy and gradient are written only when
                    // non-zero, so a zero keeps whatever value an existing attribute already has.
                    if (template.getJobType().isGeo()) {
                        actNode.getAttributes().getNamedItem(ATNODE_TYPE).setTextContent("geo");
                        // Values are written with String.valueOf, so they follow the Java text
                        // form of the returned type.
                        if (template.getJobType().getParamGeoCycles() != 0) {
                            if (actNode.getAttributes().getNamedItem(ATNODE_CYCLES) == null) {
                                Attr attrCycles = document.createAttribute(ATNODE_CYCLES);
                                actNode.getAttributes().setNamedItem(attrCycles);
                            }
                            actNode.getAttributes().getNamedItem(ATNODE_CYCLES).setTextContent(String.valueOf(template.getJobType().getParamGeoCycles()));
                        }
                        if (template.getJobType().getParamGeoEnergy() != 0) {
                            if (actNode.getAttributes().getNamedItem(ATNODE_ENERGY) == null) {
                                Attr attrEnergy = document.createAttribute(ATNODE_ENERGY);
                                actNode.getAttributes().setNamedItem(attrEnergy);
                            }
                            actNode.getAttributes().getNamedItem(ATNODE_ENERGY).setTextContent(String.valueOf(template.getJobType().getParamGeoEnergy()));
                        }
                        if (template.getJobType().getParamGeoGradient() != 0) {
                            if (actNode.getAttributes().getNamedItem(ATNODE_GRADIENT) == null) {
                                Attr attrGradient = document.createAttribute(ATNODE_GRADIENT);
                                actNode.getAttributes().setNamedItem(attrGradient);
                            }
                            actNode.getAttributes().getNamedItem(ATNODE_GRADIENT).setTextContent(String.valueOf(template.getJobType().getParamGeoGradient()));
                        }
                        // The three yes/no attributes below are created when missing and are
                        // written on every geometry job, whatever their value.
                        if (actNode.getAttributes().getNamedItem(ATNODE_USE_INTERNAL_COORDS) == null) {
                            Attr attrInteralCoords = document.createAttribute(ATNODE_USE_INTERNAL_COORDS);
                            actNode.getAttributes().setNamedItem(attrInteralCoords);
                        }
                        if (template.isCreateInternalCoords()) {
                            actNode.getAttributes().getNamedItem(ATNODE_USE_INTERNAL_COORDS).setTextContent("yes");
                        } else {
                            actNode.getAttributes().getNamedItem(ATNODE_USE_INTERNAL_COORDS).setTextContent("no");
                        }
                        if (actNode.getAttributes().getNamedItem(ATNODE_INCLUDE_WEIGHT_DERIVATIVES) == null) {
                            Attr attrWeightDerivatives = document.createAttribute(ATNODE_INCLUDE_WEIGHT_DERIVATIVES);
                            actNode.getAttributes().setNamedItem(attrWeightDerivatives);
                        }
                        if (template.getJobType().isIncludeWeightDerivatives()) {
                            actNode.getAttributes().getNamedItem(ATNODE_INCLUDE_WEIGHT_DERIVATIVES).setTextContent("yes");
                        } else {
                            actNode.getAttributes().getNamedItem(ATNODE_INCLUDE_WEIGHT_DERIVATIVES).setTextContent("no");
                        }
                        if (actNode.getAttributes().getNamedItem(ATNODE_OPTIMIZE_CELL_PARAMETERS) == null) {
                            Attr attrOptimizeCellParameters = document.createAttribute(ATNODE_OPTIMIZE_CELL_PARAMETERS);
                            actNode.getAttributes().setNamedItem(attrOptimizeCellParameters);
                        }
                        if (template.getJobType().isOptimizeCell()) {
                            actNode.getAttributes().getNamedItem(ATNODE_OPTIMIZE_CELL_PARAMETERS).setTextContent("yes");
                        } else {
                            actNode.getAttributes().getNamedItem(ATNODE_OPTIMIZE_CELL_PARAMETERS).setTextContent("no");

                        }
                    } else {
                        // For a single-point job the type becomes "sp"; cycles, energy and the
                        // yes/no geometry attributes are not removed.
                        actNode.getAttributes().getNamedItem(ATNODE_TYPE).setTextContent("sp");
                        // gradient is set to "yes" only when the job computes a gradient;
                        // otherwise an existing gradient attribute keeps its previous value.
                        if(template.getJobType().isGradient()){
                            if (actNode.getAttributes().getNamedItem(ATNODE_GRADIENT) == null) {
                                Attr attrGradient = document.createAttribute(ATNODE_GRADIENT);
                                actNode.getAttributes().setNamedItem(attrGradient);
                                
                            }
                            actNode.getAttributes().getNamedItem(ATNODE_GRADIENT).setTextContent("yes");
                            
                        }
                    }
                    // writeGasGeo is only updated when the base element already has it; it is
                    // never created here.
                    if (actNode.getAttributes().getNamedItem(ATNODE_WRITE_GAS_GEO) != null) {
                        if (template.getJobType().isWriteGasphaseGeometry()) {
                            actNode.getAttributes().getNamedItem(ATNODE_WRITE_GAS_GEO).setTextContent("yes");
                        } else {
                            actNode.getAttributes().getNamedItem(ATNODE_WRITE_GAS_GEO).setTextContent("no");
                        }
                    }

                }

                // method codes of the job type
                if (template.getJobType().getMethod() == JobType.NMR) {
                    // setTextContent replaces all children of jobType with the method label but
                    // leaves its attributes, so the label and the attribute settings sit side by
                    // side.
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_NMR"));
                } else if (template.getJobType().getMethod() == JobType.TRANS) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_TRANS"));
                } else if (template.getJobType().getMethod() == JobType.EX_STATE || template.getJobType().getMethod() == JobType.EX_STATE_VE || template.getJobType().getMethod() == JobType.EX_STATE_GD) {
                    if (template.getJobType().getMethod() == JobType.EX_STATE) {
                        actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_EX_STATE"));
                    } else if (template.getJobType().getMethod() == JobType.EX_STATE_VE) {
                        actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_EX_STATE_VE"));
                    } else {
                        actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_EX_STATE_GD"));
                    }
                    // raman is set to "yes" when requested and removed when not, so it never
                    // appears as "no".
                    if (template.getJobType().isRaman()) {
                        if (actNode.getAttributes().getNamedItem(ATNODE_RAMAN) == null) {
                            Attr attrRaman = document.createAttribute(ATNODE_RAMAN);
                            actNode.getAttributes().setNamedItem(attrRaman);
                        }
                        actNode.getAttributes().getNamedItem(ATNODE_RAMAN).setTextContent("yes");

                    } else if (actNode.getAttributes().getNamedItem(ATNODE_RAMAN) != null) {
                        actNode.getAttributes().removeNamedItem(ATNODE_RAMAN);
                    }

                    // A non-zero method parameter is stored in exValue and also produces a new
                    // options element appended to the job template, not to jobType. A value from
                    // 30 up to 99 takes the frequency branch, and any other non-zero value, such
                    // as 10 or 150, takes the triplet branch.
                    if (template.getJobType().getParameterForMethod() != 0) {
                        if (actNode.getAttributes().getNamedItem(ATNODE_PARAMETER_FOR_METHOD) == null) {
                            Attr attrParameter = document.createAttribute(ATNODE_PARAMETER_FOR_METHOD);
                            actNode.getAttributes().setNamedItem(attrParameter);
                        }
                        ((Element) actNode).setAttribute(ATNODE_PARAMETER_FOR_METHOD, String.valueOf(template.getJobType().getParameterForMethod()));

                        // child is reused for each element created below; addNode is the options
                        // container that is already attached to the template before its children
                        // are added.
                        Node child, addNode = document.createElement(NODE_OPTIONS);
                        nActJobTemplate.appendChild(addNode);
                        // For example, a parameter of 40 writes only a frequency element, and only
                        // when the template's frequency text is not empty.
                        if (template.getJobType().getParameterForMethod() >= 30 && template.getJobType().getParameterForMethod() < 100) {
                            if (template.getJobType().getParameterForMethod() >= 30) {
                                if (template.getFrequency() != null && template.getFrequency().length() > 0) {
                                    child = document.createElement(NODE_FREQUENCY);
                                    child.setTextContent(template.getFrequency());
                                    addNode.appendChild(child);
                                    if (template.getUnit() != null && template.getUnit().length() > 0) {
                                        if (child.getAttributes().getNamedItem(ATNODE_UNIT) == null) {
                                            Attr attrUnit = document.createAttribute(ATNODE_UNIT);
                                            child.getAttributes().setNamedItem(attrUnit);
                                        }
                                        child.getAttributes().getNamedItem(ATNODE_UNIT).setTextContent(template.getUnit());
                                    } else if (child.getAttributes().getNamedItem(ATNODE_UNIT) != null) {
                                        child.getAttributes().removeNamedItem(ATNODE_UNIT);
                                    }
                                }
                            }
                        } else {
                            // triplet and unrestricted are written as yes/no from the template
                            // flags and are always present in this branch.
                            child = document.createElement(NODE_TRIPLET);
                            if (template.isTriplet()) {
                                child.setTextContent(STR_YES);
                            } else {
                                child.setTextContent(STR_NO);
                            }
                            addNode.appendChild(child);

                            child = document.createElement(NODE_UNRESTRICTED);
                            if (template.isUnrestricted()) {
                                child.setTextContent(STR_YES);
                            } else {
                                child.setTextContent(STR_NO);
                            }
                            addNode.appendChild(child);
                            // The RPA_TDA element holds TDA when the TDA flag is set and RPA
                            // otherwise.
                            child = document.createElement(NODE_RPA_TDA);
                            if (template.isTDA()) {
                                child.setTextContent(STR_TDA);
                            } else {
                                child.setTextContent(STR_RPA);
                            }
                            addNode.appendChild(child);
                            // noOfExcitations is only added for non-empty text, and it carries the
                            // unit attribute when the template has a non-empty unit.
                            if (template.getNoOfExcitations() != null && template.getNoOfExcitations().length() > 0) {
                                child = document.createElement(NODE_NO_OF_EXCITATIONS);
                                child.setTextContent(template.getNoOfExcitations());
                                addNode.appendChild(child);
                                if (template.getUnit() != null && template.getUnit().length() > 0) {
                                    if (child.getAttributes().getNamedItem(ATNODE_UNIT) == null) {
                                        Attr attrUnit = document.createAttribute(ATNODE_UNIT);
                                        child.getAttributes().setNamedItem(attrUnit);
                                    }
                                    child.getAttributes().getNamedItem(ATNODE_UNIT).setTextContent(template.getUnit());
                                } else if (child.getAttributes().getNamedItem(ATNODE_UNIT) != null) {
                                    child.getAttributes().removeNamedItem(ATNODE_UNIT);
                                }
                            }
                        }

                    } else if (actNode.getAttributes().getNamedItem(ATNODE_PARAMETER_FOR_METHOD) != null) {
                        // A zero parameter removes a previously written exValue attribute, so the
                        // file does not keep a stale value.
                        actNode.getAttributes().removeNamedItem(ATNODE_PARAMETER_FOR_METHOD);
                    }

                } else if (template.getJobType().getMethod() == JobType.FREQ) {
                    // The remaining methods only set their localized label; a method matching no
                    // branch leaves the existing text.
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_FREQ"));
                } else if (template.getJobType().getMethod() == JobType.ISOCAVITY) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_ISOCAVITY"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_MULLIKEN) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_MULLIKEN"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_PABOON) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_PABOON"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_WIBERG) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_WIBERG"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_LOEWDIN) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_LOEWDIN"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_NBO) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_NBO"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_MOMENTS) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_MOMENTS"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_ESP_FIT) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_ESP_FIT"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_ESP_FIT_KOLLMAN) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_ESP_FIT_KOLLMAN"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_EPN) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_EPN"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_PLOT_ORBITALS"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_FUKUI"));
                } else if (template.getJobType().getMethod() == JobType.PROPERTY_DOS) {
                    actNode.setTextContent(resBTmoleX.getString("DEF_METHOD_PROPERTY_DENSITY_OF_STATES"));
                }

            }

        }
        //If fukui selected, but no fukui tag available; elsewhere already written;
        if (template.getJobType().getMethod() == JobType.PROPERTY_FUKUI && !hasFukui) {
            // The new fukui element is empty, so removeChilds has nothing to remove and writeFukui
            // only adds the charge and multiplicity children.
            Element element = document.createElement(NODE_FUKUI);
            nActJobTemplate.appendChild(element);
            writeFukui(element, template);
        }
        //If no name is available:
        if (!hasName && template.getName() != null) {
            // Appended at the end of the job template, the same way as in writeMopacTemplate.
            Element element = document.createElement(NODE_NAME);
            element.setTextContent(template.getName());
            nActJobTemplate.appendChild(element);
        }
    }

    /**
     * Rebuilds the fermi element from the fermi control field; when the control data is null or
     * the field is inactive the element is left with no children.
     */
    private void writeFermi(Node actNode, Template template) {

        // Clearing first means repeated writes into the same element replace its children instead
        // of adding to them.
        removeChilds(actNode);

        // Children are appended in a fixed order: initialTemp, finalTemp, annealingFactor,
        // gapCrit, stopCrit.
        if (template.getControlData() != null && template.getControlData().getControlField("fermi").isActive()) {

            Node node = document.createElement(NODE_INITIAL_TEMP);
            node.setTextContent(template.getControlData().getControlField("fermi").getSubOption("tmstrt").getContent());
            actNode.appendChild(node);
            node = document.createElement(NODE_FINAL_TEMP);
            node.setTextContent(template.getControlData().getControlField("fermi").getSubOption("tmend").getContent());
            actNode.appendChild(node);
            node = document.createElement(NODE_ANNEALING_FACTOR);
            node.setTextContent(template.getControlData().getControlField("fermi").getSubOption("tmfac").getContent());
            actNode.appendChild(node);
            node = document.createElement(NODE_GAB_CRIT);
            node.setTextContent(template.getControlData().getControlField("fermi").getSubOption("hlcrt").getContent());
            actNode.appendChild(node);
            node = document.createElement(NODE_STOP_CRIT);
            node.setTextContent(template.getControlData().getControlField("fermi").getSubOption("stop").getContent());
            actNode.appendChild(node);
        }
    }

    /**
     * Rebuilds scfDamp from the scfdamp control field with children start, min and step; an
     * inactive field or null control data leaves it empty.
     */
    private void writeScfDamp(Node actNode, Template template) {

        removeChilds(actNode);
        if (template.getControlData() != null && template.getControlData().getControlField("scfdamp").isActive()) {
            Node node = document.createElement(NODE_SCF_DAMP_START);
            node.setTextContent(template.getControlData().getControlField("scfdamp").getSubOption("start").getContent());
            actNode.appendChild(node);
            node = document.createElement(NODE_SCF_DAMP_MIN);
            node.setTextContent(template.getControlData().getControlField("scfdamp").getSubOption("min").getContent());
            actNode.appendChild(node);
            node = document.createElement(NODE_SCF_DAMP_STEP);
            node.setTextContent(template.getControlData().getControlField("scfdamp").getSubOption("step").getContent());
            actNode.appendChild(node);
        }
    }

    /**
     * Always writes the semi-empirical functional as the first child, then one setting that
     * depends on the functional.
     */
    private void writeSemiEmpiricSettings(Node actNode, Template template) {
        removeChilds(actNode);
        Node node = document.createElement(NODE_SEMI_EMPIRIC_FUNCTIONAL);
        node.setTextContent(template.getJobType().getSemiEmpFunctional());
        actNode.appendChild(node);

        // For the GFN1 and GFN2 labels the electronic temperature comes from the tb field's etemp
        // sub-option; a null or different functional goes to the else branch.
        if (template.getJobType().getSemiEmpFunctional() != null &&
                (template.getJobType().getSemiEmpFunctional().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2")) ||
                template.getJobType().getSemiEmpFunctional().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN1")))) {
            node = document.createElement(NODE_ELEC_TEMPERATURE);
            node.setTextContent(template.getControlData().getControlField("tb").getSubOption("etemp").getContent());
            actNode.appendChild(node);
        } else {
            node = document.createElement(NODE_SEMI_EMPIRIC_COSMO);
            // Written as "true" or "false", depending on whether the turpac field's content
            // contains "coswrt".
            node.setTextContent(String.valueOf(template.getControlData().getControlField("turpac").getContent().contains("coswrt")));
            actNode.appendChild(node);
        }
    }

    /**
     * Rebuilds the periodic element: with the periodic field active it may add kpoints and metals
     * children, otherwise its text is set to empty.
     */
    private void writePeriodic(Node actNode, Template template) {
        removeChilds(actNode);
        // Each check happens after removeChilds, so inactive sub-settings simply leave their child
        // out.
        if (template.getControlData() != null && template.getControlData().getControlField("periodic").isActive()) {
            //kpoints
            if (template.getControlData().getControlField("kpoints").isActive()) {
                // The loop below reads token indices 0 to 3, and only 1 to 3 produce k1, k2 and
                // k3.
                int iKpoints = 3; //Maximum of three kpoints
                Node nodeKpoints = document.createElement(NODE_KPOINTS);
                Node node = null;
                actNode.appendChild(nodeKpoints);
                // The kpoints element is attached before parsing, so it stays, empty, when the
                // content has no nkpoints keyword.
                String tempContent = template.getControlData().getControlField("kpoints").getContent();


                // start is one past the keyword's first character, and the substring runs to the
                // next newline or the end. For example, "nkpoints 4 4 1" gives "kpoints 4 4 1",
                // split into ["kpoints", "4", "4", "1"], so k1 = 4, k2 = 4 and k3 = 1.
                if (tempContent.contains("nkpoints")) {
                    int start = tempContent.indexOf("nkpoints") + 1;
                    tempContent = tempContent.substring(start,
                            tempContent.indexOf("\n", start) != -1 ? tempContent.indexOf("\n", start) : tempContent.length());
                    String[] sKpoint = tempContent.trim().split(" +");

                    // Token 0 is the rest of the keyword and matches no branch; with fewer than
                    // four tokens the missing k elements are left out.
                    for (int i = 0; i <= iKpoints; i++) {
                        if (i < sKpoint.length) {
                            if (!sKpoint[i].equals("nkpoints")) {
                                if (i == 1 && i <= iKpoints) {
                                    node = document.createElement(NODE_K1);
                                    node.setTextContent(sKpoint[i]);
                                    nodeKpoints.appendChild(node);
                                }
                                if (i == 2 && i <= iKpoints) {
                                    node = document.createElement(NODE_K2);
                                    node.setTextContent(sKpoint[i]);
                                    nodeKpoints.appendChild(node);
                                }
                                if (i == 3 && i <= iKpoints) {
                                    node = document.createElement(NODE_K3);
                                    node.setTextContent(sKpoint[i]);
                                    nodeKpoints.appendChild(node);
                                }
                                if (i > 3) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // The metals element is only built when the riper field is active, and it is attached
            // after its children are added.
            if (template.getControlData().getControlField("riper").isActive()) {

                Node nodeMetals = document.createElement(NODE_METALS);
                Node node = document.createElement(NODE_GAUSIAN_SMEARING);
                node.setTextContent(template.getControlData().getControlField("riper").getSubOption("sigma").getContent());
                nodeMetals.appendChild(node);

                // metalMultiplicity is optional and only written when the riper field has the
                // desnue sub-option.
                if (template.getControlData().getControlField("riper").hasSubOption("desnue")) {
                    node = document.createElement(NODE_METAL_MULTIPLICITY);
                    node.setTextContent(template.getControlData().getControlField("riper").getSubOption("desnue").getContent());
                    nodeMetals.appendChild(node);
                }
                actNode.appendChild(nodeMetals);
            }
        } else {
            // With periodic settings off the element ends up empty, its children having been
            // removed above.
            actNode.setTextContent("");
        }
    }

    /**
     * Rebuilds plotOrbitals with homo and lumo children for the plot-orbitals method; for any
     * other method the element is left empty.
     */
    private void writePlotOrbitals(Node actNode, Template template) {
        removeChilds(actNode);
        if (template.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS) {
            Node node = document.createElement(NODE_PLOT_ORBITALS_HOMO);
            node.setTextContent(Integer.toString(template.getJobType().getSelectedOrbitalHomo()));
            actNode.appendChild(node);
            node = document.createElement(NODE_PLOT_ORBITALS_LUMO);
            node.setTextContent(Integer.toString(template.getJobType().getSelectedOrbitalLumo()));
            actNode.appendChild(node);
        }
    }

    /**
     * Rebuilds the fukui element for the Fukui method with charge1, multiplicity1, charge2 and
     * multiplicity2 in that order; for other methods it is left empty.
     */
    private void writeFukui(Node actNode, Template template) {
        removeChilds(actNode);
        if (template.getJobType().getMethod() == JobType.PROPERTY_FUKUI) {

            Node node = document.createElement(NODE_CHARGE1);
            // Values are written through intValue, so a null value makes this call throw, and
            // writeSettings then reports the error.
            node.setTextContent(Integer.toString(template.getJobType().getCharge1Fukui().intValue()));
            actNode.appendChild(node);
            node = document.createElement(NODE_MULTIPLICITY1);
            node.setTextContent(Integer.toString(template.getJobType().getMultiplicity1Fukui().intValue()));
            actNode.appendChild(node);
            node = document.createElement(NODE_CHARGE2);
            node.setTextContent(Integer.toString(template.getJobType().getCharge2Fukui().intValue()));
            actNode.appendChild(node);
            node = document.createElement(NODE_MULTIPLICITY2);
            node.setTextContent(Integer.toString(template.getJobType().getMultiplicity2Fukui().intValue()));
            actNode.appendChild(node);

        }
    }

    private void writeMopac() {
    }

    /**
     * Reuses an existing spin_scale attribute or creates one, then sets its label; writeTemplate
     * calls this only when the spin value is non-zero.
     */
    private void setSpin(Node actNode) {
        Node addNode = actNode.getAttributes().getNamedItem(ATNODE_SPIN);
        if (addNode == null) {
            addNode = document.createAttribute(ATNODE_SPIN);
            ((Element) actNode).setAttributeNode((Attr) addNode);
        }
        // A spin of 1 selects the SCS label and 2 the SOS label; any other value goes to the last
        // branch.
        if (template.getJobType().getSpin() == 1) {
            addNode.setTextContent(resBTmoleX.getString("DEF_SPIN_SCS"));
        } else if (template.getJobType().getSpin() == 2) {
            addNode.setTextContent(resBTmoleX.getString("DEF_SPIN_SOS"));
        } else {
            addNode.setTextContent(resBTmoleX.getString(""));
        }
    }

    /**
     * Reuses or creates the HF-3c attribute on the given element.
     */
    private void setHF3c(Node actNode) {
        Node addNode = actNode.getAttributes().getNamedItem(ATNODE_HF3C);
        if (addNode == null) {
            addNode = document.createAttribute(ATNODE_HF3C);
            ((Element) actNode).setAttributeNode((Attr) addNode);
        }
        // String.valueOf on the boolean stores "true" or "false".
        addNode.setTextContent(String.valueOf(template.getJobType().isDispHF3c()));
    }

    /**
     * Removes every child node, whitespace text and comments included, leaving the element's
     * attributes in place.
     */
    private void removeChilds(Node actNode) {
        if (actNode.hasChildNodes()) {
            // The list is live and shrinks with each removal, so it is walked from the end; with
            // three children, items 2, 1 and 0 are removed in that order and no index is skipped.
            for (int i = actNode.getChildNodes().getLength() - 1; i >= 0; i--) {
                actNode.removeChild(actNode.getChildNodes().item(i));
            }
        }
    }
}
