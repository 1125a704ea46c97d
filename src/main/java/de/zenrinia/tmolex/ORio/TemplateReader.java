/*
 * Rebuilds templates from the XML that TemplateWriter writes, using its element and attribute name
 * constants. Only direct children of the root element are read; other names and whitespace text
 * nodes are skipped. Each job template fills a fresh Template, its JobType and its ControlData,
 * often with the same value in both a setter and a control field. In readJobTemplate the level is
 * read before the DFT and semi-empirical settings, and the method is applied only at the end of
 * readJobType.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MopacTemplate;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateList;

import java.io.File;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a job template file as written by {@link TemplateWriter}: each mopactemplate element
 * becomes a MopacTemplate and each jobtemplate element a Template, added to the list in file
 * order. Elements and attributes missing from the file leave the template defaults.
 */
public class TemplateReader {

    /**
     * Some values are stored as localised display text, such as the transition-state type, the
     * spin variants and the fine cavity, and are compared with these strings. A file written with
     * other bundle texts therefore does not match them.
     */
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

    public void readTemplate(TemplateList templateList, File file) throws Exception {
        // A parse error throws before any template is added. A number error later leaves the
        // templates added so far in the list.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        NodeList nodes = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeName().equals("mopactemplate")) {
                templateList.addTemplate(readMopacTemplate((Element) node));
            } else if (node.getNodeName().equals("jobtemplate")) {
                templateList.addTemplate(readJobTemplate((Element) node));
            }
        }
    }

    private MopacTemplate readMopacTemplate(Element el) {
        MopacTemplate mopac = new MopacTemplate();
        Element child = child(el, TemplateWriter.NODE_METHOD);
        // The COSMO flag is an attribute of the method element, so it is read only when that
        // element exists.
        if (child != null) {
            mopac.setMethod(child.getTextContent().trim());
            mopac.setCosmo(TemplateWriter.STR_YES.equals(child.getAttribute(TemplateWriter.ATNODE_COSMO)));
        }
        String text = text(el, TemplateWriter.NODE_MOPAC_CHARGE);
        if (text != null) {
            // An empty charge element gives NaN; text that is not a number throws
            // NumberFormatException.
            mopac.setCharge(text.isEmpty() ? Float.NaN : Float.parseFloat(text));
        }
        text = text(el, TemplateWriter.NODE_UHF);
        if (text != null) {
            mopac.setUhf(TemplateWriter.STR_YES.equals(text));
        }
        text = text(el, TemplateWriter.NODE_TYPE);
        if (text != null) {
            // Any text other than the localised transition-state label gives false.
            mopac.setTransitionState(text.equals(resBTmoleX.getString("DEF_MOPAC_TRANSITION_STATE_SEARCH")));
        }
        text = text(el, TemplateWriter.NODE_NAME);
        if (text != null) {
            mopac.setName(text);
        }
        return mopac;
    }

    private Template readJobTemplate(Element el) {
        Template template = new Template();
        JobType jobType = template.getJobType();
        ControlData controlData = template.getControlData();
        String text = text(el, TemplateWriter.NODE_NAME);
        if (text != null) {
            template.setName(text);
        }
        Element child = child(el, TemplateWriter.NODE_Symmetry);
        if (child != null) {
            // The check is true only for the literal "yes". The deviation is parsed only when the
            // attribute is present.
            template.setCheckSymmetry("yes".equals(child.getAttribute(TemplateWriter.ATNODE_CHECK)));
            if (!child.getAttribute(TemplateWriter.ATNODE_DEVIATION).isEmpty()) {
                template.setThrsym(Double.parseDouble(child.getAttribute(TemplateWriter.ATNODE_DEVIATION)));
            }
        }
        if ((text = text(el, TemplateWriter.NODE_BASIS)) != null) {
            jobType.setBasis(text);
        }
        if ((text = text(el, TemplateWriter.NODE_CHARGE)) != null) {
            jobType.setCharge(text.isEmpty() ? Float.NaN : Float.parseFloat(text));
        }
        if ((text = text(el, TemplateWriter.NODE_MULTIPLICITY)) != null) {
            template.setMultiplicity(text);
        }
        // An empty freezing-point element is skipped, not parsed.
        if ((text = text(el, TemplateWriter.NODE_FREEZINGPOINT)) != null && !text.isEmpty()) {
            jobType.setFreezingPoint(Double.parseDouble(text));
        }
        // level first: the method settings below depend on it
        child = child(el, TemplateWriter.NODE_LEVEL_OF_THEORY);
        if (child != null) {
            jobType.setLevel(jobType.getLevelFromString(child.getTextContent().trim()));
            // The HF-3c flag changes only when the attribute exists; Boolean.parseBoolean accepts
            // "true" in any case.
            if (child.hasAttribute(TemplateWriter.ATNODE_HF3C)) {
                jobType.setDispHF3c(Boolean.parseBoolean(child.getAttribute(TemplateWriter.ATNODE_HF3C)));
            }
            String spin = child.getAttribute(TemplateWriter.ATNODE_SPIN);
            // SCS selects 1 and SOS selects 2; any other spin text leaves the current spin
            // unchanged.
            if (spin.equals(resBTmoleX.getString("DEF_SPIN_SCS"))) {
                jobType.setSpin(1, false);
            } else if (spin.equals(resBTmoleX.getString("DEF_SPIN_SOS"))) {
                jobType.setSpin(2, false);
            }
        }
        if ((text = text(el, TemplateWriter.NODE_RI)) != null) {
            jobType.setRi("on".equals(text));
        }
        child = child(el, TemplateWriter.NODE_DFT_SETTINGS);
        if (child != null) {
            if ((text = text(child, TemplateWriter.NODE_FUNCTIONAL)) != null && !text.isEmpty()) {
                jobType.setFunctional(text);
                // The functional also goes into the functional sub-option of the template's dft
                // control field.
                controlData.getControlField("dft").getSubOption("functional").setContent(text);
            }
            if ((text = text(child, TemplateWriter.NODE_GRIDSIZE)) != null && !text.isEmpty()) {
                template.setGridsize(text);
                controlData.getControlField("dft").getSubOption("gridsize").setContent(text);
            }
            if ((text = text(child, TemplateWriter.NODE_DISP)) != null && !text.isEmpty()) {
                jobType.setDisp(Integer.parseInt(text));
            }
        }
        child = child(el, TemplateWriter.NODE_SEMI_EMPIRIC_SETTINGS);
        // The level was set above, so semi-empirical settings are used only when the file's level
        // resolves to SEMI_EMP. A missing functional element passes null.
        if (child != null && jobType.getLevel() == JobType.SEMI_EMP) {
            jobType.setSemiEmpFunctional(text(child, TemplateWriter.NODE_SEMI_EMPIRIC_FUNCTIONAL));
            if ((text = text(child, TemplateWriter.NODE_ELEC_TEMPERATURE)) != null) {
                controlData.getControlField("tb").getSubOption("etemp").setContent(text);
            }
        }
        child = child(el, TemplateWriter.NODE_SCF_CONVERGENCE_PARAMETER);
        if (child != null) {
            // The SCF limits are kept as unparsed text, both on the template and in the matching
            // control field.
            if ((text = text(child, TemplateWriter.NODE_MAX_ITERATIONS)) != null) {
                template.setScfiterlimit(text);
                controlData.getControlField("scfiterlimit").setContent(text);
            }
            if ((text = text(child, TemplateWriter.NODE_ENERGY)) != null) {
                template.setScfconv(text);
                controlData.getControlField("scfconv").setContent(text);
            }
            if ((text = text(child, TemplateWriter.NODE_DENSITY)) != null) {
                template.setDenconv(text);
                controlData.getControlField("denconv").setContent(text);
            }
        }
        readCosmo(child(el, TemplateWriter.NODE_COSMO), template);
        readControl(el, controlData);
        if ((text = text(el, TemplateWriter.NODE_JOBTYPE_IDENTIFIER)) != null && !text.isEmpty()) {
            jobType.setIdentifier(text);
        }
        readJobType(el, template);
        return template;
    }

    private void readCosmo(Element child, Template template) {
        if (child == null) {
            return;
        }
        // Only "on" switches COSMO on. Otherwise the control field is deactivated and the
        // remaining attributes are ignored.
        template.setCosmo("on".equals(child.getTextContent().trim()));
        template.getControlData().getControlField("cosmo").setActive(template.isCosmo());
        if (!template.isCosmo()) {
            return;
        }
        template.setCosmo_atoms(true);
        if (!child.getAttribute(TemplateWriter.ATNODE_FILENAME).isEmpty()) {
            String type = child.getAttribute(TemplateWriter.ATNODE_FILETYPE);
            // A missing file type defaults to "cosmo": the file name "out" with no type gives
            // "out.cosmo".
            template.setFileCosmo_out(child.getAttribute(TemplateWriter.ATNODE_FILENAME) + "." + (type.isEmpty() ? "cosmo" : type));
            template.setCosmo_out(true);
        }
        // The isorad flag is true only for the localised fine-cavity label.
        template.setCosmo_isorad(child.getAttribute(TemplateWriter.ATNODE_CAVITY).equals(resBTmoleX.getString("DEF_CAVITY_FINE")));
        if ("1".equals(child.getAttribute(TemplateWriter.ATNODE_REMOVE_CAVITY))) {
            template.getControlData().getControlField("cosmo").setSubOption("use_contcav", "");
        }
        template.setEpsilon(child.getAttribute(TemplateWriter.ATNODE_EPSILON));
    }

    /**
     * fermi, scfdamp, scfinstab dynpol and the periodic settings go into the template's control
     * data, as TemplateWriter took them from there.
     */
    private void readControl(Element el, ControlData controlData) {
        Element child = child(el, TemplateWriter.NODE_FERMI);
        // Fermi smearing is switched on only when the initial-temperature child exists. Any of the
        // other four children that is missing passes null.
        if (child != null && child(child, TemplateWriter.NODE_INITIAL_TEMP) != null) {
            controlData.getControlField("fermi").setActive(true);
            controlData.getControlField("fermi").setSubOption("tmstrt", text(child, TemplateWriter.NODE_INITIAL_TEMP));
            controlData.getControlField("fermi").setSubOption("tmend", text(child, TemplateWriter.NODE_FINAL_TEMP));
            controlData.getControlField("fermi").setSubOption("tmfac", text(child, TemplateWriter.NODE_ANNEALING_FACTOR));
            controlData.getControlField("fermi").setSubOption("hlcrt", text(child, TemplateWriter.NODE_GAB_CRIT));
            controlData.getControlField("fermi").setSubOption("stop", text(child, TemplateWriter.NODE_STOP_CRIT));
        }
        child = child(el, TemplateWriter.NODE_SCF_DAMP);
        if (child != null && child(child, TemplateWriter.NODE_SCF_DAMP_START) != null) {
            controlData.getControlField("scfdamp").setActive(true);
            controlData.getControlField("scfdamp").setSubOption("start", text(child, TemplateWriter.NODE_SCF_DAMP_START));
            controlData.getControlField("scfdamp").setSubOption("min", text(child, TemplateWriter.NODE_SCF_DAMP_MIN));
            controlData.getControlField("scfdamp").setSubOption("step", text(child, TemplateWriter.NODE_SCF_DAMP_STEP));
        }
        String text = text(el, TemplateWriter.NODE_SCF_DYNPOL);
        if (text != null && !text.isEmpty()) {
            controlData.getControlField("scfinstab dynpol").setContent(text);
        }
        child = child(el, TemplateWriter.NODE_PERIODIC);
        if (child != null && (child(child, TemplateWriter.NODE_KPOINTS) != null || child(child, TemplateWriter.NODE_METALS) != null)) {
            controlData.getControlField("periodic").setActive(true);
            Element kpoints = child(child, TemplateWriter.NODE_KPOINTS);
            if (kpoints != null) {
                // Only the k values that are present are appended. k1 = 4 and k2 = 4 with no k3
                // give "nkpoints 4 4".
                StringBuilder sb = new StringBuilder("nkpoints");
                for (String k : new String[]{TemplateWriter.NODE_K1, TemplateWriter.NODE_K2, TemplateWriter.NODE_K3}) {
                    if (text(kpoints, k) != null) {
                        sb.append(' ').append(text(kpoints, k));
                    }
                }
                controlData.getControlField("kpoints").setActive(true);
                controlData.getControlField("kpoints").setContent(sb.toString());
            }
            Element metals = child(child, TemplateWriter.NODE_METALS);
            if (metals != null) {
                controlData.getControlField("riper").setActive(true);
                controlData.getControlField("riper").setSubOption("sigma", text(metals, TemplateWriter.NODE_GAUSIAN_SMEARING));
                // sigma is always set; desnue is set only when the metal multiplicity element
                // exists.
                if (text(metals, TemplateWriter.NODE_METAL_MULTIPLICITY) != null) {
                    controlData.getControlField("riper").setSubOption("desnue", text(metals, TemplateWriter.NODE_METAL_MULTIPLICITY));
                }
            }
        }
    }

    private void readJobType(Element el, Template template) {
        JobType jobType = template.getJobType();
        Element child = child(el, TemplateWriter.NODE_JOBTYPE);
        if (child == null) {
            return;
        }
        // Every type attribute except "sp", a missing one included, means a geometry optimization.
        boolean geo = !"sp".equals(child.getAttribute(TemplateWriter.ATNODE_TYPE));
        jobType.setGeo(geo, false);
        if (geo) {
            // A missing attribute keeps the job type's current value.
            jobType.setParamGeoCycles(intAttribute(child, TemplateWriter.ATNODE_CYCLES, jobType.getParamGeoCycles()));
            jobType.setParamGeoEnergy(intAttribute(child, TemplateWriter.ATNODE_ENERGY, jobType.getParamGeoEnergy()));
            jobType.setParamGeoGradient(intAttribute(child, TemplateWriter.ATNODE_GRADIENT, jobType.getParamGeoGradient()));
            // Internal coordinates are on unless the attribute is exactly "no".
            template.setCreateInternalCoords(!"no".equals(child.getAttribute(TemplateWriter.ATNODE_USE_INTERNAL_COORDS)));
            jobType.setIncludeWeightDerivatives("yes".equals(child.getAttribute(TemplateWriter.ATNODE_INCLUDE_WEIGHT_DERIVATIVES)));
            jobType.setOptimizeCell("yes".equals(child.getAttribute(TemplateWriter.ATNODE_OPTIMIZE_CELL_PARAMETERS)));
        } else {
            jobType.setGradient("yes".equals(child.getAttribute(TemplateWriter.ATNODE_GRADIENT)));
        }
        if (child.hasAttribute(TemplateWriter.ATNODE_WRITE_GAS_GEO)) {
            jobType.setWriteGasphaseGeometry("yes".equals(child.getAttribute(TemplateWriter.ATNODE_WRITE_GAS_GEO)));
        }
        jobType.setRaman("yes".equals(child.getAttribute(TemplateWriter.ATNODE_RAMAN)));
        String methodText = child.getTextContent().trim();
        // a geometry optimization without further method leaves the element text empty
        int method = methodText.isEmpty() ? (geo ? JobType.ONLY_GEO_OPT : JobType.NONE) : jobType.getMethodFromString(methodText);
        // The method and its parameter are only collected here. They are applied at the end, after
        // the options, orbitals and Fukui values are in place.
        int param = intAttribute(child, TemplateWriter.ATNODE_PARAMETER_FOR_METHOD, 0);

        Element options = child(el, TemplateWriter.NODE_OPTIONS);
        if (options != null) {
            String text = text(options, TemplateWriter.NODE_FREQUENCY);
            Element unitNode = child(options, TemplateWriter.NODE_FREQUENCY);
            if (text != null) {
                template.setFrequency(text);
            }
            if (text(options, TemplateWriter.NODE_TRIPLET) != null) {
                // Unrestricted and TDA are read only inside this branch, so they keep their
                // defaults when there is no triplet element.
                template.setTriplet(TemplateWriter.STR_YES.equals(text(options, TemplateWriter.NODE_TRIPLET)));
                template.setUnrestricted(TemplateWriter.STR_YES.equals(text(options, TemplateWriter.NODE_UNRESTRICTED)));
                template.setTDA(TemplateWriter.STR_TDA.equals(text(options, TemplateWriter.NODE_RPA_TDA)));
            }
            if (text(options, TemplateWriter.NODE_NO_OF_EXCITATIONS) != null) {
                template.setNoOfExcitations(text(options, TemplateWriter.NODE_NO_OF_EXCITATIONS));
                // When the excitations element exists, it replaces the frequency element as the
                // source of the unit attribute.
                unitNode = child(options, TemplateWriter.NODE_NO_OF_EXCITATIONS);
            }
            if (unitNode != null && unitNode.hasAttribute(TemplateWriter.ATNODE_UNIT)) {
                template.setUnit(unitNode.getAttribute(TemplateWriter.ATNODE_UNIT));
            }
        }
        Element orbitals = child(el, TemplateWriter.NODE_PLOT_ORBITALS);
        if (orbitals != null && text(orbitals, TemplateWriter.NODE_PLOT_ORBITALS_HOMO) != null) {
            // Once HOMO is present, LUMO must be present and numeric too, or parsing throws.
            jobType.setSelectedOrbitalHomo(Integer.parseInt(text(orbitals, TemplateWriter.NODE_PLOT_ORBITALS_HOMO)));
            jobType.setSelectedOrbitalLumo(Integer.parseInt(text(orbitals, TemplateWriter.NODE_PLOT_ORBITALS_LUMO)));
        }
        Element fukui = child(el, TemplateWriter.NODE_FUKUI);
        // The charge-1 element gates all four Fukui values, and each of them must then be an
        // integer.
        if (fukui != null && text(fukui, TemplateWriter.NODE_CHARGE1) != null) {
            jobType.setCharge1Fukui(Integer.valueOf(text(fukui, TemplateWriter.NODE_CHARGE1)));
            jobType.setMultiplicity1Fukui(Integer.valueOf(text(fukui, TemplateWriter.NODE_MULTIPLICITY1)));
            jobType.setCharge2Fukui(Integer.valueOf(text(fukui, TemplateWriter.NODE_CHARGE2)));
            jobType.setMultiplicity2Fukui(Integer.valueOf(text(fukui, TemplateWriter.NODE_MULTIPLICITY2)));
        }
        jobType.setMethod(method, false, param);
    }

    private static int intAttribute(Element el, String name, int def) {
        String value = el.getAttribute(name).trim();
        // The value is parsed as a double and truncated: "3.0" gives 3, "2.7" gives 2.
        return value.isEmpty() ? def : (int) Double.parseDouble(value);
    }

    /** The first direct child element of that name, or null. */
    private static Element child(Element el, String name) {
        // Only direct children are searched. Text nodes are passed over because their node names
        // never equal an element name.
        NodeList nodes = el.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeName().equals(name)) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    /** The trimmed text of the first direct child of that name, or null when there is none. */
    private static String text(Element el, String name) {
        Element child = child(el, name);
        // An element with no text gives "" rather than null. Callers use null for an absent
        // element and "" for one that is present but empty.
        return child == null ? null : child.getTextContent().trim();
    }
}
