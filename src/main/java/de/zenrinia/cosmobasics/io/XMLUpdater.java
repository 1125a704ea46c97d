package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class XMLUpdater can update XML files with information from another XML
 * file.
 * 
 */
public class XMLUpdater {
	/** The documents. */
	private Document[] documents;
	/** The xml to update. */
	private File xmlToUpdate;

	/**
	 * Instantiates a new XML updater.
	 * 
	 * 
	 * @param xmlNewSource
	 *            the file that will be used for updating
	 * @param xmlToUpdate
	 *            the file that will be modified
	 * @throws Exception
	 *             the exception
	 */
	public XMLUpdater(File xmlNewSource, File xmlToUpdate) throws Exception {
		// documents[0] always holds the new source and documents[1] the file to update. Both use
		// one builder, so a parse error in either file aborts construction.
		this.xmlToUpdate = xmlToUpdate;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities while parsing
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// XInclude is off and entity references stay unexpanded, so the DOM holds only what the
		// two files literally contain.
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		documents = new Document[2];
		documents[0] = builder.parse(xmlNewSource);
		documents[1] = builder.parse(xmlToUpdate);
	}

	/**
	 * Update particular values (elements) of the xml.
	 * 
	 * 
	 * @param tagNames
	 *            the tag names of the elements to be updated
	 * @return the updated values
	 * @throws Exception
	 */
	public String updateElementsByTagNames(String[] tagNames) throws Exception {
		// Each tag takes one of three paths. If the source has exactly one element and the target
		// none, the element is created. If the counts are equal, the text is copied by position.
		// Otherwise a warning is logged. The target file is written at the end even if every tag
		// failed.
		String updateValues = "";
		for (int i = 0; i < tagNames.length; i++) {
			String tagName = tagNames[i];
			NodeList nodeListNew = documents[0].getElementsByTagName(tagName);
			NodeList nodeListXmlToUpdate = documents[1]
					.getElementsByTagName(tagName);
			// if there is a new node but no node in the xml to be updated
			// we have to create a new node.
			// TODO we should update the node even if it is the child of a node
			// and the parent does not yet exist.
			if (nodeListNew.getLength() == 1
					&& nodeListXmlToUpdate.getLength() == 0) {
				Element newNode = documents[1].createElement(tagName);
				// The parent is looked up in the target by name alone, so its name must occur
				// there exactly once. Otherwise the new element is never attached.
				String parentNode = nodeListNew.item(0).getParentNode()
						.getNodeName();
				NodeList parent = documents[1].getElementsByTagName(parentNode);
				if (parent.getLength() == 1) {
					parent.item(0).appendChild(newNode);
					newNode.setTextContent(nodeListNew.item(0).getTextContent());
					updateValues += CbConfiguration.resBCbasics
							.getString("MESS_UPDATED_VALUES")
							+ newNode.getNodeName()
							+ newNode.getTextContent() + "\n";
				} else {
					updateValues += CbConfiguration.resBCbasics
							.getString("MESS_UPDATED_VALUES_FAILED")
							+ newNode.getNodeName()
							+ newNode.getTextContent() + "\n";
				}
			} else if (nodeListNew.getLength() == nodeListXmlToUpdate
					.getLength()) {
				// Elements are paired by document order: item 0 of the source goes to item 0 of
				// the target. If the tag is missing from both files, the counts are both zero,
				// nothing happens and nothing is reported.
				for (int u = 0; u < nodeListNew.getLength(); u++) {
					// for 'favorites' we drop all 'favorite' children and bring the
					// ones of the new source into the xmlToUpdate file
					if (!tagName.equals("favorites")) {
						// setTextContent replaces every child of the target element with a single
						// text node.
						nodeListXmlToUpdate.item(u).setTextContent(
								nodeListNew.item(u).getTextContent());
						updateValues += CbConfiguration.resBCbasics
								.getString("MESS_UPDATED_VALUES")
								+ tagName
								+ ": "
								+ nodeListXmlToUpdate.item(u)
										.getTextContent()
								+ "\n";
					} else {
						String childName = "favorite";
						// This removes every 'favorite' element anywhere in the target document,
						// not only those under this 'favorites' element.
						deleteAllChildren(documents[1], childName);
						nodeListXmlToUpdate.item(u).setTextContent("");
						// Source favorites are collected from the whole source document, not only
						// from under item u.
						NodeList elFavoriteSource = documents[0]
								.getElementsByTagName(childName);
						String strFav = "";
						for (int f = 0; f < elFavoriteSource.getLength(); f++) {
							Element newElFav = documents[1]
									.createElement(childName);
							newElFav.setTextContent(elFavoriteSource.item(f)
									.getTextContent());
							nodeListXmlToUpdate.item(u).appendChild(newElFav);
							strFav += "<"
									+ elFavoriteSource.item(f).getTextContent()
									+ "> ";
						}
						updateValues += CbConfiguration.resBCbasics
								.getString("MESS_UPDATED_VALUES")
								+ tagName + ": " + strFav + "\n";
					}
				}
			} else {
				CbLog.getErrorLogger().log(
						Level.WARNING,
						XMLUpdater.class.getName()
								+ ": "
								+ CbConfiguration.resBCbasics
										.getString("MESS_CANNOT_UPDATE_XML")
								+ " " + xmlToUpdate.getAbsolutePath() + " "
								+ tagNames[i]);
				updateValues += CbConfiguration.resBCbasics
						.getString("MESS_UPDATED_VALUES_FAILED")
						+ xmlToUpdate.getAbsolutePath() + " " + tagNames[i] + "\n";
			}
		}
		// Any DOM change made above is lost if this write fails.
		saveFile();
		return updateValues;
	}

	/**
	 * Delete all children with a certain tagName.
	 * 
	 * @param doc
	 *            the doc
	 * @param childName
	 *            the child name
	 */
	private void deleteAllChildren(Document doc, String childName) {
		// Matches elements named childName at any depth of doc.
		NodeList nodes = doc.getElementsByTagName(childName);
		// the node list is live, so remove from the end
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			Element elChild = (Element) nodes.item(i);
			elChild.getParentNode().removeChild(elChild);
		}
	}

	/**
	 * Update a list that has the same tag name in the xml document.
	 * 
	 * 
	 * @param listDefinitions
	 *            the definitions of the elements to be updated. these are
	 *            offered in form of strings like: <br>
	 *            "parentnode,tagName,testNode" <br>
	 *            where the test node is searched for if it already exists in
	 *            the doc to be updated
	 * @return the updated values
	 * @throws Exception
	 *             the exception
	 */
	public String updateListByTagNames(String[] listDefinitions)
			throws Exception {
		// Each definition is "parent,tag,test". A source element is deep-copied into the target
		// when no target element has a test child with the same text. If no target element has the
		// tag, the copy goes under the first target element named parent. If neither exists, the
		// element is skipped.
		String updateValues = "";
		for (int l = 0; l < listDefinitions.length; l++) {
			// Only the whole string is trimmed, so spaces around the inner commas stay part of the
			// names. Definitions that do not split into exactly three parts are skipped without a
			// message.
			if (listDefinitions[l].trim().split(",").length == 3) {
				String parentNode = listDefinitions[l].trim().split(",")[0];
				String tagName = listDefinitions[l].trim().split(",")[1];
				String testNode = listDefinitions[l].trim().split(",")[2];
				NodeList nodeListNew = documents[0]
						.getElementsByTagName(tagName);
				NodeList nodeListXmlToUpdate = documents[1]
						.getElementsByTagName(tagName);
				// we copy the new node
				boolean testIsThere = false;
				for (int i = 0; i < nodeListNew.getLength(); i++) {
					testIsThere = false;
					// The target list is live, so copies appended for earlier source elements are
					// compared too. A test value repeated in the source is added only once.
					for (int j = 0; j < nodeListXmlToUpdate.getLength(); j++) {
						// Every compared element needs a test child, otherwise item(0) is null.
						// The exception then propagates and the file is not saved.
						if (((Element) nodeListNew.item(i))
								.getElementsByTagName(testNode).item(0)
								.getTextContent()
								.equals(((Element) nodeListXmlToUpdate.item(j))
										.getElementsByTagName(testNode).item(0)
										.getTextContent())) {
							testIsThere = true;
							break;
						}
					}
					if (!testIsThere) {
						if (nodeListXmlToUpdate.getLength() > 0) {
							// A node cannot be appended across documents, so it is imported into
							// the target document first.
							Node copyNode = documents[1].importNode(
									nodeListNew.item(i), true);
							nodeListXmlToUpdate.item(0).getParentNode()
									.appendChild(copyNode);
							updateValues += CbConfiguration.resBCbasics
									.getString("MESS_UPDATED_VALUES")
									+ copyNode.getNodeName()
									+ copyNode.getTextContent();
						} else if (documents[1]
								.getElementsByTagName(parentNode).getLength() > 0) {
							Node copyNode = documents[1].importNode(
									nodeListNew.item(i), true);
							documents[1].getElementsByTagName(parentNode)
									.item(0).appendChild(copyNode);
							updateValues += CbConfiguration.resBCbasics
									.getString("MESS_UPDATED_VALUES")
									+ copyNode.getTextContent();
						}
					}
				}
			}
		}

		saveFile();
		return updateValues;
	}

	/**
	 * Saves the new xml to the file.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public void saveFile() throws Exception {
		// Overwrites xmlToUpdate with documents[1]. On failure it logs, shows a dialog and throws.
		FileOutputStream os = null;
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer
					.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
			// Sets an indent width of 3. This key is read only by the Apache-derived transformer.
			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "3");
			DOMSource source = new DOMSource(documents[1]);
			// The file is opened only after the transformer is configured. From this point it is
			// truncated, so a failing transform leaves it incomplete.
			os = new FileOutputStream(xmlToUpdate);
			StreamResult result = new StreamResult(os);
			transformer.transform(source, result);
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
					e.getLocalizedMessage());
			throw new Exception(
					"Someting went wrong while writing the updated file");
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

}
