package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a molecule as CML (Chemical Markup Language) in the form {@link CmlReader} reads: atoms
 * with elementType and x3, y3, z3 in Angstrom, bonds with atomRefs2 and order.
 */
public class CmlWriter extends Writer {

    /** The CML namespace. */
    public static final String CML_NS = "http://www.xml-cml.org/schema";

    public CmlWriter(File file) {
        super(file);
    }

    @Override
    public void write(Object obj, ProgressListener listener) throws IOException {
        if (!(obj instanceof BasicMolecule)) {
            throw new IOException(CbConfiguration.resBCbasics.getString("MESS_NOT_A_MOLECULE"));
        }
        BasicMolecule molecule = (BasicMolecule) obj;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElementNS(CML_NS, "molecule");
            document.appendChild(root);
            root.setAttribute("id", "m1");
            if (molecule.getName() != null) {
                root.setAttribute("title", molecule.getName());
            }
            if (molecule.getCharge() != 0) {
                root.setAttribute("formalCharge", String.valueOf(Math.round(molecule.getCharge())));
            }
            Element atomArray = (Element) root.appendChild(document.createElementNS(CML_NS, "atomArray"));
            for (int i = 0; i < molecule.getAtomCount(); i++) {
                BasicAtom atom = molecule.getAtom(i);
                Element node = (Element) atomArray.appendChild(document.createElementNS(CML_NS, "atom"));
                node.setAttribute("id", "a" + (i + 1));
                node.setAttribute("elementType", atom.getElement().getSymbol());
                node.setAttribute("x3", String.valueOf(atom.getPosition()[0]));
                node.setAttribute("y3", String.valueOf(atom.getPosition()[1]));
                node.setAttribute("z3", String.valueOf(atom.getPosition()[2]));
            }
            if (molecule.getBondCount() > 0) {
                Element bondArray = (Element) root.appendChild(document.createElementNS(CML_NS, "bondArray"));
                for (int i = 0; i < molecule.getBondCount(); i++) {
                    BasicBond bond = molecule.getBond(i);
                    Element node = (Element) bondArray.appendChild(document.createElementNS(CML_NS, "bond"));
                    node.setAttribute("atomRefs2", "a" + (molecule.indexOf(bond.getAtom0()) + 1) + " a"
                            + (molecule.indexOf(bond.getAtom1()) + 1));
                    node.setAttribute("order", bond.getType() == BasicBond.TYPE_AROMATIC ? "A"
                            : bond.getType() == BasicBond.TYPE_DOUBLE ? "2" : bond.getType() == BasicBond.TYPE_TRIPLE ? "3" : "1");
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(m_file));
        } catch (Exception e) {
            throw new IOException(CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_SAVING_FILE") + m_file.getName(), e);
        }
    }

    @Override
    public boolean canWriteFrom(Class objectClass) {
        return m_file.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_CML"))
                && objectClass == BasicMolecule.class;
    }

    @Override
    public String getExtensions(Class objectClass) {
        return objectClass == BasicMolecule.class ? "*" + CbConfiguration.resBCbasics.getString("EXT_CML") + ", " : "";
    }
}
