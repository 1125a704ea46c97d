/*
 * Reads per-element control content and resolves one element at a time: its basis set, its ECP and
 * an auxiliary basis, each loaded through a BasisReader from the supplied basis text. An element
 * line begins with the lower-case symbol and a space, followed by comma-separated atom numbers or
 * ranges; lines containing "=" then name the basis, the ECP or other groups. getBasisNames fills
 * the basises map and assigns the basis to the listed atoms. getECPs looks bases up in that map,
 * so getBasisNames must have run for the same element first.
 */
package de.zenrinia.tmolex.control;

import de.zenrinia.tmolex.ORio.BasisReader;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.util.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public class ControlFieldAtoms extends ControlField {

    private BasisReader reader;
    private HashMap basises;

    /**
     * Takes the identifier, content, file names and flags from the given field; its suboptions are
     * not copied.
     */
    public ControlFieldAtoms(ControlField iniField) {
        super.copy(iniField);
        reader = new BasisReader();
    }

    /**
     * returns alls basis descriptions for a element
     *
     * @param element
     * @param allAtoms
     * @return
     */
    public HashMap getBasisNames(String element, ArrayList allAtoms, String basiscontent) {
        // Recreated on each call, so only the most recent element's bases are left for getECPs.
        basises = new HashMap();
        String content = getContent();

        // lines with different atom-types
        String[] lines = content.split("\r?\n");

        TmolexBasis basis = new TmolexBasis();

        // find atom 
        for (int i = 0; i < lines.length; i++) {

            // For element Cu, a matching line is for example "cu 1-3,5".
            if (lines[i].startsWith(element.toLowerCase() + " ")) {

                for (int u = i; u < lines.length; u++) {
                    // The first line, from the atom line onward, whose trimmed text starts with
                    // basis names this element's basis.
                    if (lines[u].trim().startsWith("basis")) {

                        //get basiname and assign to all allatoms[?]
                        lines[u] = lines[u].substring(lines[u].indexOf("=") + 1);
                        if (element.equalsIgnoreCase("q") && (lines[u].trim().indexOf("none") != -1)) {
                            TmolexBasis basisQ = new TmolexBasis();
                            basisQ.setName("none");
                            basises.put("none", basisQ);

                        } else {
                            // Drops the symbol and the character after it, so "cu def-SV(P)"
                            // becomes "def-SV(P)".
                            lines[u] = lines[u].substring(element.toLowerCase().length() + 1);
                            lines[u] = cleanString(lines[u]);
                            basis = reader.getBasis(basiscontent, element, lines[u]);
                            basises.put(basis.getName(), basis);

                        }
                        break;
                    }
                }


                //get number and assign basis
                lines[i] = lines[i].substring(element.toLowerCase().length() + 1);
                // Atom numbers may run over several lines; reading stops at the first line in
                // which Patterns.PLETTER finds a match.
                for (int y = i; y < lines.length; y++) {
                    Matcher m = Patterns.PLETTER.matcher(lines[y]);
                    if (m.find()) {
                        break;
                    }

                    lines[y] = cleanString(lines[y]);
                    String[] strNumbers = lines[y].split(",");
                    // multiple atoms must have the same basis
                    for (int z = 0; z < strNumbers.length; z++) {

                        //atomrow
                        if ((strNumbers[z].trim().indexOf("-") != -1)) {
                            // A range "1-3" is 1-based and inclusive, so x runs from 0 to 2 and
                            // the atoms at list indices 0, 1 and 2 get the basis.
                            String[] room = strNumbers[z].trim().split("-");
                            //by tmolex the first atom in a file has the index 0 not 1 !!!
                            for (int x = Integer.parseInt(room[0]) - 1; x < Integer.parseInt(cleanNumber(room[1])); x++) {
                                ORAtom actAtom = (ORAtom) allAtoms.get(x);
                                actAtom.setBasis(basis);
                            }
                        } else {
                            // A single number such as "5" maps to list index 4.
                            ORAtom actAtom = (ORAtom) allAtoms.get(Integer.parseInt(cleanNumber(strNumbers[z])) - 1);
                            actAtom.setBasis(basis);
                        }
                    }
                }

            }

        }
        // Keyed by basis name, with the placeholder "none" when a q line names no basis.
        return basises;

    }

    /**
     * number possible datatypes: 1 1-5 10, 1 bug: number 1-5 //Comment
     */
    private String cleanNumber(String number) {
        // Keeps only the text before the first space, so "10 x" gives "10".
        number = number.trim();
        if (number.indexOf(" ") != -1) {
            number = number.substring(0, number.indexOf(" "));
        }
        return number;
    }

    /**
     * returns all ECPs inside this fielddata
     *
     * @param element
     * @param ecpContent
     * @param basisContent
     * @return
     */
    public HashMap getECPs(String element, String ecpContent, String basisContent) {
        HashMap ecps = new HashMap();

        String ecpName = "";
        String basisName = "";

        String[] content = getContent().split("\n");
        for (int i = 0; i < content.length; i++) {


            boolean ecpFound = false;
            if (content[i].startsWith(element.toLowerCase() + " ")) {

                int row = i;
                int y = i;
                // Collects the element line and each directly following line that contains "=",
                // joined with ";", and stops at the first line without one.
                while (y < content.length) {
                    if (row == y || content[y].indexOf("=") != -1) {
                        basisName += content[y] + ";";

                        if (content[y].trim().startsWith("ecp")) {
                            int index = content[y].indexOf("=");
                            index = content[y].indexOf(element.toLowerCase());
                            // Takes the text after the element symbol: for cu, "ecp =cu
                            // ecp-10-mdf" yields "ecp-10-mdf" once cleaned.
                            ecpName = content[y].substring(index + element.length());
                            ecpName = cleanString(ecpName);
                            ecpFound = true;
                        }
                        y++;

                    } else {
                        break;
                    }
                }

                if (ecpFound) {
                    // Skipping seven characters past "basis" passes " =", so "basis =cu
                    // def-SV(P);..." reduces to "def-SV(P)", the text between the symbol and the
                    // next ";".
                    basisName = basisName.substring(basisName.indexOf("basis") + 7).trim();
                    int index = basisName.indexOf(element.toLowerCase());
                    basisName = basisName.substring(index + element.length(), basisName.indexOf(";", index));
                    basisName = cleanString(basisName);

                    // The basis must already be in basises under this name from getBasisNames.
                    TmolexBasis basis = (TmolexBasis) basises.get(basisName);
                    ecps.put(basisName, reader.getECP(basisContent, ecpContent, element, ecpName));
                    basis.setECP(ecpName);
                    basis.setECPObject(reader.getECP(basisContent, ecpContent, element, ecpName));
                }
            }

        }

        // Returns null rather than an empty map when no ECP line was found, so callers must check
        // for null.
        if (ecps.size() > 0) {
            return ecps;
        } else {
            return null;
        }
    }

    public HashMap getAuxBasis(String element, String basisGroup, String basisGroupContent) {
        HashMap auxbasises = new HashMap();

        String auxBasisName = "";
        String basisName = "";

        String[] content = getContent().split("\r?\n");
        for (int i = 0; i < content.length; i++) {

            boolean stop = false;
            boolean stop2 = false;
            if (content[i].startsWith(element.toLowerCase() + " ")) {


                int y = i;
                // Keeps reading until the basisGroup line has been seen and then either a line
                // without "=" or the last line is reached.
                while (y < content.length && (!stop || !stop2)) {
                    basisName += content[y] + ";";

                    if (content[y].trim().startsWith(basisGroup)) {
                        int index = content[y].indexOf("=");
                        // The symbol is searched for only after "=", so the group key itself is
                        // not matched.
                        index = content[y].indexOf(element.toLowerCase(), index);
                        auxBasisName = content[y].substring(index + element.length());
                        auxBasisName = cleanString(auxBasisName);
                        stop = true;
                    }
                    if (stop && (content[y].indexOf("=") == -1 || (y == content.length - 1))) {
                        stop2 = true;
                    }
                    y++;

                }

                if (stop2) {
                    basisName = basisName.substring(basisName.indexOf("basis") + 7).trim();
                    int index = basisName.indexOf(element.toLowerCase());
                    basisName = basisName.substring(index + element.length(), basisName.indexOf(";", index));
                    basisName = cleanString(basisName);

                    // The auxiliary basis is loaded from basisGroupContent but keyed by the
                    // element's main basis name, which is derived as in getECPs.
                    TmolexBasis auxBasis = reader.getBasis(basisGroupContent, element, auxBasisName);
                    auxbasises.put(basisName, auxBasis);

                }
            }

        }
        // As with getECPs, null means no auxiliary basis line was found.
        if (auxbasises.size() > 0) {
            return auxbasises;
        } else {
            return null;
        }
    }

    /**
     * clean strings : pseudopotential = lanl2dz \ (LANL) by Los Alamos
     * National Laboratory
     *
     * @param basis
     * @return
     */
    private String cleanString(String basis) {
        basis = basis.trim();
        // A backslash marks trailing commentary; the text from the last space on is dropped, so
        // "def-SV(P) \" becomes "def-SV(P)".
        if (basis.indexOf("\\") != -1) {
            basis = basis.substring(0, basis.lastIndexOf(" "));
            basis = basis.trim();
        }
        return basis;
    }
}
