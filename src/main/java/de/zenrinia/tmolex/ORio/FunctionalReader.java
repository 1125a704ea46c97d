/*
 * Parses the functional XML with the JDK DOM parser. Every functional element, at any depth,
 * becomes a Functional that is added to the given list under its keyword. Flags, dispersion types
 * and features are passed on by the name found in the file.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.tmolex.projects.Functional;
import de.zenrinia.tmolex.projects.FunctionalList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the DFT functional file into a FunctionalList. Each functional element carries the
 * attributes id, keyword, name, type, periodic and favorite, and the children exchange,
 * correlation, citation, dispersion (dftd2, dftd3zero, dftd3bj, dftd4) and feature (GEO, FREQ,
 * NMR, UVVIS, EXGRAD, NOMGRID).
 */
public class FunctionalReader {

    public void readFunctionals(File file, FunctionalList functionalList) throws Exception {
        // The try-with-resources block closes the stream even when parsing or number conversion
        // fails. Functionals added before a failure stay in the list.
        try (InputStream in = new FileInputStream(file)) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nodes = document.getElementsByTagName("functional");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);
                // A missing or non-numeric id throws NumberFormatException and ends the whole
                // read.
                Functional functional = new Functional(Integer.parseInt(el.getAttribute("id").trim()));
                functional.setDftKeyword(el.getAttribute("keyword").trim());
                functional.setName(el.getAttribute("name").trim());
                functional.setTypeAsString(el.getAttribute("type").trim());
                // Only "yes", in any case, counts as true; a missing attribute reads as "" and
                // gives false.
                functional.setPeriodic("yes".equalsIgnoreCase(el.getAttribute("periodic").trim()));
                functional.setFavorite("yes".equalsIgnoreCase(el.getAttribute("favorite").trim()));
                functional.setExchangename(childText(el, "exchange"));
                functional.setCorrelationname(childText(el, "correlation"));
                functional.setCitation(childText(el, "citation"));
                // getElementsByTagName searches all descendants in document order, so every
                // dispersion entry is switched on.
                NodeList list = el.getElementsByTagName("dispersion");
                for (int d = 0; d < list.getLength(); d++) {
                    functional.setDisperson(list.item(d).getTextContent().trim(), true);
                }
                list = el.getElementsByTagName("feature");
                for (int f = 0; f < list.getLength(); f++) {
                    functional.setFeature(list.item(f).getTextContent().trim(), true);
                }
                functionalList.add(functional.getDftKeyword(), functional);
            }
        }
    }

    /**
     * The trimmed text of the first descendant with that tag, or "" when there is none.
     */
    private static String childText(Element el, String tag) {
        NodeList list = el.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }
}
