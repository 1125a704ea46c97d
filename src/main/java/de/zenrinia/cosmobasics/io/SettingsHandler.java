package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Main class for the settings handling with the settings.xml file
 *
 */
public class SettingsHandler {

    /** Is this the Mostophos application or Cosmobasic ? */
    private boolean bMostophosApp = false;

    /** Constructor for a settingsHandler to read or write a xml setting file */
    public SettingsHandler() {
    }

    /** Constructor for a settingsHandler to read or write a xml setting file
     * @param aSettingsFile File to reading or writing */
    public SettingsHandler(File aSettingsFile) {
        settingsFile = aSettingsFile;
    }
    /** The file, to write the settings in */
    private File settingsFile;
    /** The document with the settings.xml */
    private static Document document;
    /** A handler for reading and writing machine nodes */
    private final MachineNodeHandler machineNodeHandler = new MachineNodeHandler();
    /** ArrayList with readed machines for importing */
    private ArrayList<Machine> importMachineList;

    /** Imports the machines in the XML file into the actual machine list.
     * @param importXmlFile File, to import machines
     * @param onlyForSelection boolean if true, machines are only selected for import.(machines are not added)
     * If false, machines are added to the machineList.
     * @param parentDialog JDialog calling this method
     * @throws Exception if something goes wrong (see message)
     */
    public void importMachines(File importXmlFile, boolean onlyForSelection, JDialog parentDialog) throws Exception {
        Node rootnode, actNode;
        NodeList nodes;
        Document xmlDoc;
        // A builder takes the factory settings at creation, so the features below must be set
        // before newDocumentBuilder.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        final DocumentBuilder builder = factory.newDocumentBuilder();

        if (!importXmlFile.exists()) {
            // If the selected file doesn't exist, add 3 empty spaces
            importXmlFile = new File(importXmlFile.getAbsolutePath() + "   ");
        }

        // If neither name exists, the method returns without error and leaves importMachineList
        // and the machine list unchanged.
        if (importXmlFile.exists()) {
            xmlDoc = builder.parse(importXmlFile);
        } else {
            return;
        }
        // get the root node
        rootnode = xmlDoc.getDocumentElement();
        // The root element's name is not checked; only its direct children count.
        nodes = rootnode.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            actNode = nodes.item(i);
            // Every MachineList child is read. With onlyForSelection each one replaces
            // importMachineList, so only the last survives; otherwise each is added to the global
            // list, with messages shown over parentDialog.
            if ("MachineList".equals(actNode.getNodeName())) {
                // read machines into MachineList
                readMachines(actNode.getChildNodes(), onlyForSelection, true, parentDialog);
            }
        }
    }

    /** Exports the machineList to xml machine data into the exportXmlFile.
     * @param exportXmlFile File, export file
     * @param machineList ArrayList machines, machines for export
     * @param exportUserData boolean, If true with user data, otherwise without
     * @throws Exception if something goes wrong
     */
    public void exportMachines(File exportXmlFile, ArrayList<Machine> machineList, boolean exportUserData) throws Exception {
        Node rootNode, MachinesNode, machineNode;
        Document exportDocument;
        FileOutputStream os = null;
        try {
            // No entity settings are needed here, as this builder only creates an empty document
            // and never parses input.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            final DocumentBuilder builder = factory.newDocumentBuilder();
            exportDocument = builder.newDocument();
            rootNode = exportDocument.createElement("exportMaschines");
            MachinesNode = exportDocument.createElement("MachineList");
            // This builds exportMaschines/MachineList/Machine, a layout importMachines reads back,
            // since it looks only for MachineList under whatever root it finds.
            exportDocument.appendChild(rootNode);
            rootNode.appendChild(MachinesNode);
            for (final Machine machine : machineList) {
                machineNode = exportDocument.createElement("Machine");
                machineNodeHandler.writeNewMachineNode(machineNode, machine, exportDocument, exportUserData);
                MachinesNode.appendChild(machineNode);


            }
            /*Write the result*/
            // create a TransformerFactory, which may be used get a Transformer Instance
            final TransformerFactory tf = TransformerFactory.newInstance();
            final Transformer transformer = tf.newTransformer();

            //setting some output properties
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
            // Three-space indentation for transformers that honour this implementation-specific
            // key.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");


            // create a DomSource instance, which is used as XML source
            final DOMSource source = new DOMSource(exportDocument);
            // Opened only after the whole document is built, so a failure while building leaves an
            // existing export file untouched.
            os = new FileOutputStream(exportXmlFile);
            // create a StreamResult as target
            final StreamResult result = new StreamResult(os);
            // finally transform the node to the ouputstream
            transformer.transform(source, result);
        } // if an error occurs, write it to the log and pass it on to the caller
        catch (final FileNotFoundException | IllegalArgumentException | ParserConfigurationException | TransformerException | DOMException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw e;
        } finally {
            if (os != null) {
                // Closing in finally releases the file even after a logged failure; an IOException
                // from close itself propagates.
                os.close();

            }

        }
    }

    /** Parses the settings file into the document. If the settings file does not
     * exist or cannot be parsed, the default settings file from the config path is used. */
    private void getDocument() throws Exception {
        // Fallback order: settingsFile when it exists and parses, else the default settings file
        // in the config path. A failure on the default file is not caught and propagates.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // settingsFile must be set first, by the constructor or setSettingsFile; a handler made
        // with the no-argument constructor fails here with a null file.
        if (settingsFile.exists()) {
            try {
                // document is static, so this replaces the document for every SettingsHandler
                // instance, not just this one.
                document = builder.parse(settingsFile);
            } catch (IOException | SAXException e) {
                final CbLog m_ErrorLogger = CbLog.getErrorLogger();
                m_ErrorLogger.log(Level.WARNING, e.getMessage(), e);
                // Only the first failure is logged. The default is parsed from a path string,
                // which DocumentBuilder takes as a URI.
                document = builder.parse(CbConfiguration.getConfigPath() + File.separator + CbConfiguration.resBCbasics.getString("FN_SETTINGS"));
            }
        } else {
            document = builder.parse(CbConfiguration.getConfigPath() + File.separator + CbConfiguration.resBCbasics.getString("FN_SETTINGS"));
        }
    }

    /** Reads the machine list from the existing settings.xml file
     */
    public void readPathList() throws Exception {
        // Reloads the document from disk on every call before reading.
        getDocument();
        // get the root node
        final Node rootnode = document.getDocumentElement();
        readRootNode(rootnode);
    }

    /** Reading the root Node and set up the machine list
     * @param rootnode, the settings.xml file root node
     */
    private void readRootNode(Node rootnode) {
        Node actNode;
        NodeList nodes = rootnode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            actNode = nodes.item(i);
            if ("MachineList".equals(actNode.getNodeName())) {
                // read machineList from settings
                readMachines(actNode.getChildNodes(), false, false, null);
            }
        }
    }

    /**
     * onlyForSelection keeps the parsed machines for getImportMachineList; otherwise they are
     * merged into the MachineList singleton.
     */
    private void readMachines(final NodeList machineNodes, final boolean onlyForSelection, boolean showMessages, JDialog parentDialog) {
        if (onlyForSelection) {
            setImportMachineList(machineNodeHandler.readMachineListNode(machineNodes));
        } else {
            MachineList.getMachineList().addMachineList(machineNodeHandler.readMachineListNode(machineNodes), showMessages, parentDialog);
        }
    }

    /** Returns the settings file
     *
     * @return File, the settings.xml file
     */
    public File getSettingsFile() {
        return settingsFile;
    }

    /** Set the settings.xml file
     * @param aSettingsFile File, the settings.xml file
     */
    public void setSettingsFile(File aSettingsFile) {
        settingsFile = aSettingsFile;
    }

    /** Is this the Mostophos application or Cosmobasic ?
     * @return boolean, True if its the Mostophos application, false otherwise
     */
    public boolean isbMostophosApp() {
        return bMostophosApp;
    }

    /** Set, if this is the Mostophos application or Cosmobasic
     * @param bMostophosApp boolean, let it be true, if this is the Mostophos application, false otherwise
     */
    public void setbMostophosApp(boolean bMostophosApp) {
        this.bMostophosApp = bMostophosApp;
    }

    /** Write the current status in the Settings file. If there is
     * no file, we will create one
     * @throws Exception if something goes wrong
     */
    public void writeSettings() throws Exception {
        FileOutputStream os = null;
        try {
            // The file must be parsed before the output stream below is opened, because
            // FileOutputStream truncates it. When settingsFile is missing, the default settings
            // from the config path serve as the template and are written to settingsFile.
            getDocument();
            // create a TransformerFactory, which may be used get a Transformer Instance
            final TransformerFactory tf = TransformerFactory.newInstance();
            final Transformer transformer = tf.newTransformer();
            //setting some output properties
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");


            // create a DomSource instance, which is used as XML source
            final DOMSource source = new DOMSource(document);
            saveSettings();

            os = new FileOutputStream(getSettingsFile());
            // create a StreamResult as target
            final StreamResult result = new StreamResult(os);
            // finally transform the node to the ouputstream
            transformer.transform(source, result);
        } catch (final Exception e) {
            final CbLog m_ErrorLogger = CbLog.getErrorLogger();
            m_ErrorLogger.log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), e.getLocalizedMessage());
            throw new Exception(CbConfiguration.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_WRITING_SETTINGS"));
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /** Write all new input to the elements of the rootnode.
     */
    private void saveSettings() {

        // get the root node
        final Node rootnode = document.getDocumentElement();

        Node actNode;

        final NodeList nodes = rootnode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            actNode = nodes.item(i);
            // Only MachineList children are rewritten, from the current global list; all other
            // settings nodes are written back as they were read.
            if (actNode.getNodeName().equals("MachineList")) {
                machineNodeHandler.writeNewMachineListNode(actNode, MachineList.getMachineList(), document, true);
            }
        } // end for i

        // Normalizes the edited tree, for example merging adjacent text nodes, before it is
        // serialized.
        document.normalizeDocument();
    }

    /** Returns the importMachineList
     * @return ArrayList importMachineList
     */
    public ArrayList<Machine> getImportMachineList() {
        return importMachineList;
    }

    /** Sets the importMachineList
     * @param importMachineList ArrayList
     */
    public void setImportMachineList(ArrayList<Machine> importMachineList) {
        this.importMachineList = importMachineList;
    }
}
