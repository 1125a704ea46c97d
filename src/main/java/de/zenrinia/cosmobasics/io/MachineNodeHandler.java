/*
 * Converts machine settings between DOM XML elements and Machine objects in both directions. Most
 * element and attribute names come from the CbConfiguration.resBCbasics bundle, and a few are
 * fixed literals; all are resolved once, when the class is initialised. When loading,
 * readMachineListNode walks the Machine elements and hands each one to readMachineNode, which
 * copies every recognised child element into a setter. When saving, writeNewMachineListNode
 * empties the target element and rebuilds it from the shared MachineList, using
 * writeNewMachineNode for each entry. The handler keeps no instance state, and it never writes a
 * machine whose identification is the literal "new machine".
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MachineNodeHandler {
    
	/**
	 * These names are used for both reading and writing. The reader compares them with equals, so
	 * an element name in the XML must match the bundle text exactly, including case. Changing a
	 * value here changes both the file format that is written and the format that is accepted.
	 */
	public final static String NODE_COMMAND = CbConfiguration.resBCbasics.getString("NODE_COMMAND");
    public final static String NODE_CONTENT = CbConfiguration.resBCbasics.getString("NODE_CONTENT");
    public final static String NODE_CONTENT_AFTER = CbConfiguration.resBCbasics.getString("NODE_CONTENT_AFTER");
    public final static String NODE_EXPORT = "exportMaschines";
    public final static String NODE_IDENTIFICATION = CbConfiguration.resBCbasics.getString("NODE_IDENTIFICATION"); 
    public final static String NODE_ADD_LOGIN_PARAMETER_SSH = CbConfiguration.resBCbasics.getString("NODE_ADD_LOGIN_PARAMETER_SSH");
    public final static String NODE_ADD_LOGIN_PARAMETER_SCP = CbConfiguration.resBCbasics.getString("NODE_ADD_LOGIN_PARAMETER_SCP");
    public final static String NODE_NO_PASSWORD = CbConfiguration.resBCbasics.getString("NODE_NO_PASSWORD");
    public final static String NODE_MASCHINE = "Machine";
    public final static String NODE_MASCHINE_LIST = "MachineList";
    public final static String NODE_MASCHINE_NAME = CbConfiguration.resBCbasics.getString("NODE_MASCHINE_NAME");
    public final static String NODE_MASCHINE_GROUP_NAME = CbConfiguration.resBCbasics.getString("NODE_MASCHINE_GROUP_NAME");
    public final static String NODE_NO_OF_CPU = CbConfiguration.resBCbasics.getString("NODE_NO_OF_CPU");
    public final static String NODE_MAX_AVAIL_CPU = CbConfiguration.resBCbasics.getString("NODE_MAX_AVAIL_CPU");
    public final static String NODE_NO_OF_JOBS = CbConfiguration.resBCbasics.getString("NODE_NO_OF_JOBS");
    public final static String NODE_TOTAL_CPUS = CbConfiguration.resBCbasics.getString("NODE_TOTAL_CPUS");
    public final static String NODE_TOTAL_MEMORY = CbConfiguration.resBCbasics.getString("NODE_TOTAL_MEMORY");
    public final static String NODE_PATH = CbConfiguration.resBCbasics.getString("NODE_PATH");
    public final static String NODE_QUEUE = CbConfiguration.resBCbasics.getString("NODE_QUEUE");
    public final static String NODE_STATUS_COMMAND = CbConfiguration.resBCbasics.getString("NODE_STATUS_COMMAND");
    public final static String NODE_TURBO_DIR = CbConfiguration.resBCbasics.getString("NODE_TURBO_DIR");
    public final static String NODE_TURBOMOLE_VERSION = "TurbomoleVersion";
    public final static String NODE_COSMOCONF_DIR = CbConfiguration.resBCbasics.getString("NODE_COSMOCONF_DIR");
    public final static String NODE_COSMOTHERM_DIR = CbConfiguration.resBCbasics.getString("NODE_COSMOTHERM_DIR");
    public final static String NODE_VOTCA_DIR = CbConfiguration.resBCbasics.getString("NODE_VOTCA_DIR");
    public final static String NODE_GROMACS_DIR = CbConfiguration.resBCbasics.getString("NODE_GROMACS_DIR");
    public final static String NODE_GROMAX_DIR = CbConfiguration.resBCbasics.getString("NODE_GROMAX_DIR");
    public final static String NODE_ACPYPE_DIR = CbConfiguration.resBCbasics.getString("NODE_ACPYPE_DIR");
    public final static String NODE_ACEPYPE_DIR = CbConfiguration.resBCbasics.getString("NODE_ACEPYPE_DIR");
    public final static String NODE_AMBER_DIR = CbConfiguration.resBCbasics.getString("NODE_AMBER_DIR");
    public final static String NODE_BABEL_DIR = CbConfiguration.resBCbasics.getString("NODE_OPENBABEL_DIR");
    public final static String NODE_USER = CbConfiguration.resBCbasics.getString("NODE_USER");
    public final static String ATT_IS = CbConfiguration.resBCbasics.getString("ATT_IS");
    public final static String NODE_ADD_PARA_ARCH = "add_PARA_ARCH";
    public final static String NODE_ADD_PARNODES = "add_PARNODES";
    public final static String NODE_RUN_CONF_PARALLEL = "runConfParallel";

    public MachineNodeHandler() {

    }

    /**
     * Builds one Machine for each Machine element found directly in the given node list and
     * returns them in document order. If there are no such elements, the result is an empty list,
     * never null. Every returned machine is marked as coming from the file and as having a network
     * connection. This marking is what lets writeNewMachineListNode select these machines again
     * later.
     */
    public ArrayList<Machine> readMachineListNode(final NodeList machineListNode) {

        ArrayList<Machine> machineList = new ArrayList<Machine>();

        for (int iC = 0; iC < machineListNode.getLength(); iC++) {
            // getChildNodes lists include text and whitespace nodes between elements. Any node
            // whose name is not exactly "Machine" is skipped here.
            if (machineListNode.item(iC).getNodeName().equals(NODE_MASCHINE)) {
                Machine actMachine = new Machine();
                readMachineNode(machineListNode.item(iC), actMachine);
                // A machine needs a non-empty identification, because the writer compares against
                // it and it serves as the machine's label. When the element was missing or its
                // text was empty, the machine's own toString() result is used instead.
                if (actMachine.getIdentification() == null) {
                    actMachine.setIdentification(actMachine.toString());
                } else if (actMachine.getIdentification().isEmpty()) {
                    actMachine.setIdentification(actMachine.toString());
                }
                // These flags are set after readMachineNode, so they override anything read from
                // the element.
                actMachine.setIsNoNetworkConnection(false);
                actMachine.setInFile(true);
                machineList.add(actMachine);
            }
        }
        
        return machineList;
    }

    /*reads the settings of one machine node */
    public void readMachineNode(final Node machineNode, Machine actMachine) {
        
        // Fills actMachine from the child elements of one Machine element. Elements that are not
        // recognised are ignored. If an element appears more than once, the last occurrence wins,
        // because each match simply calls the setter again.
        final NodeList childs = machineNode.getChildNodes();
        // The defaults are applied before the loop. A machine without a group element ends up in
        // group "Default", and a group element that is present replaces that default.
        actMachine.setGroupName("Default");
        actMachine.setIsNoNetworkConnection(false);

        for (int iE = 0; iE < childs.getLength(); iE++) {
            if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_MASCHINE_NAME)) {
                actMachine.setName(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_MASCHINE_GROUP_NAME)) {
                actMachine.setGroupName(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_USER)) {
                actMachine.setUser(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_IDENTIFICATION)) {
                actMachine.setIdentification(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_ADD_LOGIN_PARAMETER_SSH)) {
                actMachine.setAddLoginParamssh(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_ADD_LOGIN_PARAMETER_SCP)) {
                actMachine.setAddLoginParamscp(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_NO_PASSWORD)) {
                // Only the exact text "1" turns the no-password flag on. Any other text, such as
                // "true" or " 1", turns it off. This matches the writer, which emits "1" only when
                // the flag is true.
                actMachine.setNoPassword("1".equals(childs.item(iE).getTextContent()));
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_PATH)) {
                actMachine.setWorkingPath(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_TURBO_DIR)) {
                actMachine.setTurbodir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_TURBOMOLE_VERSION)) {
                actMachine.setTurbomoleVersion(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_COSMOCONF_DIR)) {
                actMachine.setCosmoconfdir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_COSMOTHERM_DIR)) {
                actMachine.setCosmothermdir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_VOTCA_DIR)) {
                actMachine.setVotcaDir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_GROMACS_DIR)) {
                // Both the NODE_GROMACS_DIR name and the NODE_GROMAX_DIR name are read into the
                // same Gromacs directory, so either spelling is accepted. The writer only emits
                // NODE_GROMACS_DIR.
                actMachine.setGromacsDir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_GROMAX_DIR)) {
                actMachine.setGromacsDir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_AMBER_DIR)) {
                actMachine.setAmberDir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_ACPYPE_DIR)) {
                // Both spellings are read into the same acpype directory, just as with Gromacs
                // above. Only NODE_ACPYPE_DIR is written back.
                actMachine.setAcpypeDir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_ACEPYPE_DIR)) {
                actMachine.setAcpypeDir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_BABEL_DIR)) {
                actMachine.setBabelDir(childs.item(iE).getTextContent());
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_NO_OF_CPU)) {
                // Empty text leaves the machine's previous CPU count unchanged. Non-empty text
                // must be a plain integer: "8" gives 8, but " 8" or "8.0" makes Integer.parseInt
                // throw NumberFormatException. That exception leaves this method and also aborts
                // readMachineListNode.
                if (!childs.item(iE).getTextContent().isEmpty()) {
                    actMachine.setNoOfCPU(Integer.parseInt(childs.item(iE).getTextContent()));
                }
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_MAX_AVAIL_CPU)) {
                // Unlike the CPU count, empty text here is stored as -1 instead of being skipped.
                // The writer outputs that value with String.valueOf, so -1 is written as "-1" and
                // reads back as -1.
                if (!childs.item(iE).getTextContent().isEmpty()) {
                    actMachine.setMaxAvailCPU(Integer.parseInt(childs.item(iE).getTextContent()));
                } else
                {
                    actMachine.setMaxAvailCPU(-1);
                }
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_NO_OF_JOBS)) {
                if (!childs.item(iE).getTextContent().isEmpty()) {
                    actMachine.setMaxAvailCPU(Integer.parseInt(childs.item(iE).getTextContent()));
                } else
                {
                    actMachine.setMaxAvailCPU(-1);
                }
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_TOTAL_CPUS)) {
                // Empty text leaves the total CPU count unchanged. Otherwise the same integer rule
                // applies as for the CPU count above.
                if (!childs.item(iE).getTextContent().isEmpty()) {
                    actMachine.setNoOfTotalCPUs(Integer.parseInt(childs.item(iE).getTextContent()));
                }
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_TOTAL_MEMORY)) {
                // The memory total is parsed as an int. Empty text is skipped, and text that is
                // not an integer throws NumberFormatException.
                if (!childs.item(iE).getTextContent().isEmpty()) {
                    actMachine.setTotalRAM(Integer.parseInt(childs.item(iE).getTextContent()));
                }
            } else if (childs.item(iE).getNodeName().equals(MachineNodeHandler.NODE_QUEUE) && childs.item(iE).hasAttributes()) {
                if (childs.item(iE).getAttributes().getNamedItem(MachineNodeHandler.ATT_IS) != null) {
                    // Only the value "yes", compared case-insensitively, enables the queue and
                    // reads the nested settings. Any other value of this attribute, including the
                    // "no" that the writer emits, skips the block. In that case the machine's
                    // queue flag keeps whatever value it already had.
                    if (((Attr) childs.item(iE).getAttributes().getNamedItem(MachineNodeHandler.ATT_IS)).getValue().equalsIgnoreCase("yes")) {
                        actMachine.setQueue(true);
                        NodeList queueChilds = childs.item(iE).getChildNodes();
                        for (int u = 0; u < queueChilds.getLength(); u++) {
                            if (queueChilds.item(u).getNodeName().equals(MachineNodeHandler.NODE_CONTENT)) {
                                actMachine.setQueueContentbefor(queueChilds.item(u).getTextContent());
                            } else if (queueChilds.item(u).getNodeName().equals(MachineNodeHandler.NODE_CONTENT_AFTER)) {
                                actMachine.setQueueContentafter(queueChilds.item(u).getTextContent());
                            } else if (queueChilds.item(u).getNodeName().equals(MachineNodeHandler.NODE_COMMAND)) {
                                actMachine.setQueueCommand(queueChilds.item(u).getTextContent());
                            } else if (queueChilds.item(u).getNodeName().equals(MachineNodeHandler.NODE_STATUS_COMMAND)) {
                                actMachine.setQueueComStatus(queueChilds.item(u).getTextContent());
                            } else if (queueChilds.item(u).getNodeName().equals(MachineNodeHandler.NODE_ADD_PARA_ARCH)) {
                                // Any text other than "no", compared case-insensitively, enables
                                // the setting. For example, "YES", "" and "maybe" all give true,
                                // and only "no" or "NO" give false.
                                actMachine.setAddParaArchAuto(!queueChilds.item(u).getTextContent().equalsIgnoreCase("no"));
                            } else if (queueChilds.item(u).getNodeName().equals(MachineNodeHandler.NODE_ADD_PARNODES)) {
                                actMachine.setAddParnodesAuto(!queueChilds.item(u).getTextContent().equalsIgnoreCase("no"));
                            } else if (queueChilds.item(u).getNodeName().equals(MachineNodeHandler.NODE_RUN_CONF_PARALLEL)) {
                                // This check works the other way round from the two above: only
                                // "yes", compared case-insensitively, enables parallel conformer
                                // runs, and everything else, including empty text, disables them.
                                actMachine.setRunConfParallel(queueChilds.item(u).getTextContent().equalsIgnoreCase("yes"));
                            }
                        }
                    }
                } else {
                    // This branch is reached when the element has attributes but none of them is
                    // ATT_IS. The queue flag is then taken from the text content, where "yes"
                    // means true and any other non-empty text means false. getTextContent joins
                    // the text of all descendant nodes, so nested elements also contribute to the
                    // string that is compared.
                    if (!childs.item(iE).getTextContent().isEmpty()) {
                        actMachine.setQueue(childs.item(iE).getTextContent().equalsIgnoreCase("yes"));
                    }
                }
            }
        }
    }

    /**
     * Replaces every child of machineListNode with freshly built Machine elements. The document is
     * needed because it is the factory for new elements. exportUserData is passed on unchanged and
     * decides whether user names are written.
     */
    public void writeNewMachineListNode(final Node machineListNode, MachineList machineList, final Document document, final boolean exportUserData) {
        
        // The loop deletes from the last index down to the first. getChildNodes returns a live
        // list, so removing index i shifts every later node down one place. Going upward would
        // skip every second child.
        for (int iDel = machineListNode.getChildNodes().getLength() - 1; iDel >= 0; iDel--) {
            machineListNode.removeChild(machineListNode.getChildNodes().item(iDel));
        }
        
        // The machines are taken from the shared list returned by MachineList.getMachineList(), so
        // their output order follows that list's order.
        for (int iMachine = 0; iMachine < MachineList.getMachineList().size(); iMachine++) {
            // Only machines marked as coming from the file are written. Placeholder entries named
            // "new machine" are also left out, even though writeNewMachineNode checks for them
            // again.
            if (MachineList.getMachineList().getMachine(iMachine).isInFile()) {
                if (!MachineList.getMachineList().getMachine(iMachine).getIdentification().equals("new machine")) {
                    Node aNode = document.createElement(MachineNodeHandler.NODE_MASCHINE);
                    writeNewMachineNode(aNode, MachineList.getMachineList().getMachine(iMachine), document, exportUserData);
                    machineListNode.appendChild(aNode);
                }
            }
        }
    }

    /**
     * Appends the settings of one machine as child elements of machineNode, in a fixed order.
     * Nothing is appended when actMachine is null or its identification is "new machine". The
     * caller has to supply an empty Machine element, because existing children are not removed
     * here.
     */
    public void writeNewMachineNode(final Node machineNode, final Machine actMachine, final Document document, final boolean exportUserData) {
        
        if (actMachine != null) {
            if (!actMachine.getIdentification().equals("new machine")) {
                // The name, group and identification elements are always written. Their text comes
                // straight from the getters, and the reader copies these three fields back
                // unchanged.
                Node childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_MASCHINE_NAME));
                childNode.setTextContent(actMachine.getName());

                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_MASCHINE_GROUP_NAME));
                childNode.setTextContent(actMachine.getGroupName());

                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_IDENTIFICATION));
                childNode.setTextContent(actMachine.getIdentification());

                // The user element is always present. When exportUserData is false, its text is
                // empty. On the next read, that empty text is stored as the user, so the user name
                // does not survive an export made without user data.
                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_USER));
                if (exportUserData) {
                    childNode.setTextContent(actMachine.getUser());
                } else {
                    childNode.setTextContent("");
                }

                // Optional string settings are written only when they are non-null and non-empty.
                // A missing element then leaves the matching Machine field untouched when the file
                // is read back.
                if (actMachine.getAddLoginParamssh() != null) {
                    if (actMachine.getAddLoginParamssh().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_ADD_LOGIN_PARAMETER_SSH));
                        childNode.setTextContent(actMachine.getAddLoginParamssh());
                    }
                }
                
                if (actMachine.getAddLoginParamscp() != null) {   
                    if (actMachine.getAddLoginParamscp().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_ADD_LOGIN_PARAMETER_SCP));
                        childNode.setTextContent(actMachine.getAddLoginParamscp());
                    }
                }
                
                // The no-password element is written only when the flag is true, with the text
                // "1", which is the only value the reader treats as true. Leaving it out when the
                // flag is false makes the reader keep the Machine default.
                if (actMachine.isNoPassword()) {
                    childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_NO_PASSWORD));
                    childNode.setTextContent("1");
                }
                
                // The path, Turbomole directory and Turbomole version elements are always written,
                // even when their value is empty.
                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_PATH));
                childNode.setTextContent(actMachine.getWorkingPath());

                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_TURBO_DIR));
                childNode.setTextContent(actMachine.getTurbodir());

                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_TURBOMOLE_VERSION));
                childNode.setTextContent(actMachine.getTurbomoleVersion());
                
                if (actMachine.getCosmoconfdir() != null) {
                    if (actMachine.getCosmoconfdir().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_COSMOCONF_DIR));
                        childNode.setTextContent(actMachine.getCosmoconfdir());
                    }
                }
                
                if (actMachine.getCosmothermdir() != null) {
                    if (actMachine.getCosmothermdir().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_COSMOTHERM_DIR));
                        childNode.setTextContent(actMachine.getCosmothermdir());
                    }
                }
                
                if (actMachine.getVotcaDir() != null) {
                    if (actMachine.getVotcaDir().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_VOTCA_DIR));
                        childNode.setTextContent(actMachine.getVotcaDir());
                    }
                }
                
                if (actMachine.getGromacsDir() != null) {
                    if (actMachine.getGromacsDir().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_GROMACS_DIR));
                        childNode.setTextContent(actMachine.getGromacsDir());
                    }
                }
                
                if (actMachine.getAcpypeDir() != null) {
                    if (actMachine.getAcpypeDir().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_ACPYPE_DIR));
                        childNode.setTextContent(actMachine.getAcpypeDir());
                    }
                }
                
                if (actMachine.getAmberDir() != null) {
                    if (actMachine.getAmberDir().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_AMBER_DIR));
                        childNode.setTextContent(actMachine.getAmberDir());
                    }
                }
                
                if (actMachine.getBabelDir() != null) {
                    if (actMachine.getBabelDir().length() > 0) {
                        childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_BABEL_DIR));
                        childNode.setTextContent(actMachine.getBabelDir());
                    }
                }
                
                // The four numeric values are always written in decimal using String.valueOf. For
                // example, a machine with 16 total CPUs produces the text "16", and a
                // max-available value of -1 produces "-1". Both parse back to the same numbers.
                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_NO_OF_CPU));
                childNode.setTextContent(String.valueOf(actMachine.getNoOfCPU()));

                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_MAX_AVAIL_CPU));
                childNode.setTextContent(String.valueOf(actMachine.getMaxAvailCPU()));

                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_TOTAL_CPUS));
                childNode.setTextContent(String.valueOf(actMachine.getNoOfTotalCPUs()));

                childNode = machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_TOTAL_MEMORY));
                childNode.setTextContent(String.valueOf(actMachine.getTotalRAM()));

                // The queue element is always written, and it always carries the ATT_IS attribute.
                // This keeps the reader on its attribute branch and away from the text-content
                // fallback.
                Element childElement = (Element) machineNode.appendChild(document.createElement(MachineNodeHandler.NODE_QUEUE));
                if (actMachine.isQueue()) {
                    childElement.setAttribute(MachineNodeHandler.ATT_IS, "yes");

                    childNode = childElement.appendChild(document.createElement(MachineNodeHandler.NODE_CONTENT));
                    childNode.setTextContent(actMachine.getQueueContentbefor());

                    childNode = childElement.appendChild(document.createElement(MachineNodeHandler.NODE_CONTENT_AFTER));
                    childNode.setTextContent(actMachine.getQueueContentafter());

                    childNode = childElement.appendChild(document.createElement(MachineNodeHandler.NODE_COMMAND));
                    childNode.setTextContent(actMachine.getQueueCommand());

                    childNode = childElement.appendChild(document.createElement(MachineNodeHandler.NODE_STATUS_COMMAND));
                    childNode.setTextContent(actMachine.getQueueComStatus());

                    // These two flags are written as "yes" or "no". The reader counts anything
                    // except "no" as true, so both values round-trip correctly.
                    childNode = childElement.appendChild(document.createElement(MachineNodeHandler.NODE_ADD_PARA_ARCH));
                    if (actMachine.isAddParaArchAuto()) {
                        childNode.setTextContent("yes");
                    } else {
                        childNode.setTextContent("no");
                    }
                    
                    childNode = childElement.appendChild(document.createElement(MachineNodeHandler.NODE_ADD_PARNODES));
                    if (actMachine.isAddParnodesAuto()) {
                        childNode.setTextContent("yes");
                    } else {
                        childNode.setTextContent("no");
                    }
                    
                    // The parallel flag is written only when the Cosmoconf directory is non-null.
                    // An empty string still counts here, unlike the directory element itself,
                    // which requires a non-empty value. When the flag is left out, the reader does
                    // not set it.
                    if (actMachine.getCosmoconfdir() != null) {
                        childNode = childElement.appendChild(document.createElement(MachineNodeHandler.NODE_RUN_CONF_PARALLEL));
                        if (actMachine.isRunConfParallel()) {
                            childNode.setTextContent("yes");
                        } else {
                            childNode.setTextContent("no");
                        }
                    }
                } else {
                    // A machine that does not use a queue gets the attribute value "no" and no
                    // child elements. When read back, this value skips the nested block and leaves
                    // the queue flag at the Machine's existing value.
                    childElement.setAttribute(MachineNodeHandler.ATT_IS, "no");
                }
            }
        }
    }
}
