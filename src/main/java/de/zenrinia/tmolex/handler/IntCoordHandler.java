/*
 * Reads and rewrites the internal-coordinate block of control-file text.
 * processInternalCoordinates turns the block into InternalCoord objects, each holding one or more
 * PrimitiveInternalCoord entries. extractIntCoord parses one primitive line, looks its atoms up in
 * the atom list given to the constructor, and attaches vector pairs built from atom positions.
 * setStatus goes the other way: it copies the text, writes each coordinate's current k or f letter
 * back, and updates the frozen_coordinates count. Atom numbers in the text are one-based, list
 * positions zero-based.
 */
package de.zenrinia.tmolex.handler;

import de.zenrinia.tmolex.ORMath.ORVector3D;
import de.zenrinia.tmolex.chemistry.InternalCoord;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.PrimitiveInternalCoord;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class IntCoordHandler
{
    /**
     * Atoms in text order, so atom number n in the text maps to atomList.get(n - 1).
     */
    ArrayList atomList;

    // regular expression for the first coordinate line

    private static final Pattern pInterne;
    /**
     * Matches a coordinate head line: an index, a k or f status, a signed decimal, then non-digit
     * text such as the type keyword; the unescaped dot accepts any single character between the
     * digit groups.
     */
    static
    {
        // " *\d+ +[kf] +-?\d+.\d+ +\D+"
        pInterne = Pattern.compile(" *\\d+ +[kf] +-?\\d+.\\d+ +\\D+");
    }
    /**
     * Static, so all instances write to this one matcher; it is reassigned for each line scanned.
     */
    private static Matcher mInterne;

    public IntCoordHandler(ArrayList atoms)
    {
        atomList = atoms;
    }

    /**
     * This method reads the internal coordinates in the start string.
     *
     * @param intCoordString coordiantes as a string, that can be interpreted.
     * @return ArrayList list containing InternalCoord objects.
     */
    public ArrayList processInternalCoordinates(String intCoordString)
    {
        // inititalize variables
        boolean ok = false;
        ArrayList intCoordList = new ArrayList();
        // Splitting on newlines skips empty lines, so blank lines are never seen as tokens.
        StringTokenizer st = new StringTokenizer(intCoordString, "\n");
        String line = "";

        // get through the headlines
        while (st.hasMoreTokens())
        {
            line = st.nextToken();
            // Header lines are passed over until one contains internal_coordinates; that line
            // stays in line so the count can be read from it.
            if (line.indexOf("internal_coordinates") != -1)
            {
                ok = true;
                break;
            }
        }
        // number of crdinates follows the string internal_coordinates
        StringTokenizer lt = new StringTokenizer(line);
        // Without the keyword the user sees an error dialog and null is returned, so callers must
        // check for null.
        if (!ok)
        {
            String text = "Something went wrong reading the internal coordinates!";
            JOptionPane.showMessageDialog(null, text, "Warning!",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // Drops the first token of the keyword line and parses the next as the count, e.g.
        // 'internal_coordinates 3' gives 3; a non-integer there throws NumberFormatException.
        lt.nextToken();
        // nr of internals.
        int nrOfInternals = Integer.parseInt(lt.nextToken());
        // next line contains only coordinates notation
        st.nextToken();
        // skip to the start of the coordinates
        while (st.hasMoreTokens())
        {
            // Lines are skipped until one matches pInterne; if none matches, line holds the last
            // line read and parsing starts from it anyway.
            line = st.nextToken();
            mInterne = pInterne.matcher(line);
            if (mInterne.find())
                break;
        }
        // One pass per coordinate: its head line gives the first primitive, status and value, then
        // following lines add primitives until the next line with val= or zero.
        for (int i = 0; i < nrOfInternals; i++)
        {
            int pos =-1;
            InternalCoord intCoord = new InternalCoord();
            PrimitiveInternalCoord primIntCoord = new PrimitiveInternalCoord();
            // The head line also holds a primitive, so it is parsed before the status and value
            // are read from the same line.
            extractIntCoord(line, primIntCoord);
            intCoord.addPrimitive(primIntCoord);
            // Re-tokenized from the trimmed line so the index is the first token and the status
            // letter the second.
            lt = new StringTokenizer(line.trim());
            // nr of interncoordiante: ignore
            lt.nextToken();
            //status: k/f
            String tok = lt.nextToken();
            // Only the first character of the status token is kept, e.g. 'k' or 'f'.
            intCoord.setStatus(tok.trim().charAt(0));
            // search for value of coordinate
            pos = line.indexOf("val");
            // A line without val keeps the default value of the new InternalCoord.
            if (pos != -1)
            {
                // Skips 'val=' (four characters), e.g. 'val= 1.234' leaves ' 1.234', trimmed and
                // parsed as 1.234; a non-numeric rest throws NumberFormatException.
                String value = line.substring(pos + 4).trim();
                intCoord.setValue(Float.parseFloat(value));
            }
            // Moves past the head line; if the text ends here, nextToken throws
            // NoSuchElementException.
            line = st.nextToken();
            // A line with val= is the next coordinate's head and one with zero ends the block; any
            // other line is a further primitive of this coordinate. The last coordinate therefore
            // needs a following line containing val= or zero.
            while (line.indexOf("val=") == -1 &&
                   line.indexOf("zero") == -1)
            {
                primIntCoord = new PrimitiveInternalCoord();
                // Continuation primitives get a blank status; the k or f letter belongs to the
                // coordinate.
                primIntCoord.setStatus(' ');
                extractIntCoord(line, primIntCoord);
                intCoord.addPrimitive(primIntCoord);
                line = st.nextToken();
            }
            // After adding, line already holds the next head line, which the next pass parses.
            intCoordList.add(intCoord);
        }
        return intCoordList;
    }

    /**
     *
     * This function returns a new String (.control file) with frozen
     * coordinates.
     *
     * @param intCoordList list with changed InternalCoord objects with frozen
     * coordinates set.
     *
     * @param intCoordString previous String with internal coordinates. Only
     * the legend(header) is taken from here, not frozen or unfrozen
     * coordinates, these are included in the list intCoordList.
     *
     * @return the string with the updated status signs and the updated
     * frozen_coordinates count.
     */
    public String setStatus(ArrayList intCoordList, String intCoordString)
    {
        // Counts coordinates written back with status 'f' for the frozen_coordinates line.
        int numberOfFrozen = 0;

        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(intCoordString, "\n");
        String line;
        // Copies header lines unchanged up to the first line whose first token is an integer, the
        // first coordinate line; text without such a line throws NoSuchElementException.
        while (!startsWithInteger(line = st.nextToken()))
        {
            sb.append(line + "\n");
        }
        // The i-th list entry rewrites the i-th integer-led line, so the list must match the
        // text's coordinates in order and count.
        for (int i = 0; i < intCoordList.size(); i++)
        {
            InternalCoord intCoord = (InternalCoord) intCoordList.get(i);
            StringTokenizer lt = new StringTokenizer(line);
            StringBuffer lb = new StringBuffer(line);
            // skip intcoord number
            lt.nextToken();
            // status k/f
            String status = lt.nextToken();
            // index of where the status sign is
            int index = line.indexOf(status);
            // One character at the position where the status token first occurs is replaced with
            // the coordinate's current status letter.
            char[] stat = new char[1];
            stat[0] = (char) intCoord.getStatus();
            // Only 'f' counts as frozen; any other status adds nothing.
            if (stat[0] == 'f')
            {
                numberOfFrozen++;
            }
            // replace status sign
            lb = lb.replace(index, index + 1, new String(stat));
            // append new line
            sb.append(lb + "\n");
            // read comment
            while (!startsWithInteger(line = st.nextToken()))
            {
                // Lines not led by an integer, such as continuation primitives, are copied
                // unchanged; the loop stops at the next integer-led line, which becomes the next
                // coordinate's line.
                sb.append(line + "\n");
            }
        }
        // The last pass also reads ahead to an integer-led line that is not yet written, so it is
        // appended here unchanged.
        sb.append(line + "\n");
        // append rest of string
        while (st.hasMoreTokens())
        {
            sb.append(st.nextToken() + "\n");
        }
        // replace frozen_coordinate line
        String fcString = "frozen_coordinates      " + numberOfFrozen;
        // Found in the rebuilt text; if the keyword is absent index1 is -1 and the replace call
        // throws StringIndexOutOfBoundsException.
        int index1 = new String(sb).indexOf("frozen_coordinates");
        // Every appended line ends in a newline, so the line end is found once the keyword is.
        int index2 = new String(sb).indexOf("\n", index1);
        sb.replace(index1, index2, fcString);
        return sb.toString();
    }

    /**
     * This method sets the primitive intooordinate attributes like type,
     * atoms and vectors.
     */
    private void extractIntCoord(String line, PrimitiveInternalCoord intCoord)
    {
        int cont;
        // The type is the first keyword found in the order stre, invr, bend, outp, tors, linc,
        // linp; a line with none of them gets only a placeholder comment.
        if ((cont = line.indexOf("stre")) > -1)
        {
            intCoord.setType("stre");
            StringTokenizer st = new StringTokenizer(line);
            // A head line starts with index and status, so an integer first token means the
            // coefficient is the third token, e.g. '3 f 1.0000 stre 1 2' gives 1.0; continuation
            // lines start with the coefficient.
            String strmixCoeff = st.nextToken();
            if (startsWithInteger(strmixCoeff))
            {
                st.nextToken();
                strmixCoeff = st.nextToken();
            }
            intCoord.setMixtureCoeff(Double.parseDouble(strmixCoeff));
            // Skips one more token; the atoms are read separately from the text after the keyword.
            st.nextToken();
            int natoms = 2;
            int[] ind = new int[natoms];
            ORAtom atom[] = new ORAtom[natoms];
            StringBuffer comment;
            comment = new StringBuffer("stre");
            // Atom numbers are read from the text after the four-letter keyword, e.g. 'stre 1 2'
            // gives list indices 0 and 1.
            st = new StringTokenizer(line.substring(cont + 4));
            for (int i = 0; i < natoms; i++)
            {
                // the '-1' is here for internal reasons.
                // Right now, in the internal list they are ordered from 0-n
                ind[i] = Integer.parseInt(st.nextToken()) - 1;
                // An atom number of zero or past the list size throws IndexOutOfBoundsException.
                atom[i] = (ORAtom) atomList.get(ind[i]);
                intCoord.addAtom(atom[i]);
                // Builds a comment such as 'stre' followed by each atom's element symbol and ID,
                // two spaces apart.
                comment.append("  " + (atom[i]).getElement().getSymbol() + (atom[i]).getID());
            }
            intCoord.setComment(comment.toString());

            // Two vector pairs are added: the first atom's position with the second's, then the
            // same positions in reverse order.
            ORVector3D vec1[];
            vec1 = new ORVector3D[2];
            vec1[0] = (atom[0]).getPositionVector();
            vec1[1] = (atom[1]).getPositionVector();
            intCoord.addVectors(vec1);
            ORVector3D vec2[];
            vec2 = new ORVector3D[2];
            vec2[0] = (atom[1]).getPositionVector();
            vec2[1] = (atom[0]).getPositionVector();
            intCoord.addVectors(vec2);
        }
        else if ((cont = line.indexOf("invr")) > -1)
        {
            // Parsed exactly like stre: a mixing coefficient, two atoms and the position pair in
            // both orders.
            intCoord.setType("invr");
            StringTokenizer st = new StringTokenizer(line);
            String strmixCoeff = st.nextToken();
            if (startsWithInteger(strmixCoeff))
            {
                st.nextToken();
                strmixCoeff = st.nextToken();
            }
            intCoord.setMixtureCoeff(Double.parseDouble(strmixCoeff));
            st.nextToken();
            int natoms = 2;
            int[] ind = new int[natoms];
            ORAtom atom[] = new ORAtom[natoms];
            StringBuffer comment;
            comment = new StringBuffer("invr");
            st = new StringTokenizer(line.substring(cont + 4));
            for (int i = 0; i < natoms; i++)
            {
                // see upper
                ind[i] = Integer.parseInt(st.nextToken()) - 1;
                atom[i] = (ORAtom) atomList.get(ind[i]);
                intCoord.addAtom(atom[i]);
                comment.append("  " + (atom[i]).getElement().getSymbol() + (atom[i]).getID());
            }
            intCoord.setComment(comment.toString());

            ORVector3D vec1[];
            vec1 = new ORVector3D[2];
            vec1[0] = (atom[0]).getPositionVector();
            vec1[1] = (atom[1]).getPositionVector();
            intCoord.addVectors(vec1);
            ORVector3D vec2[];
            vec2 = new ORVector3D[2];
            vec2[0] = (atom[1]).getPositionVector();
            vec2[1] = (atom[0]).getPositionVector();
            intCoord.addVectors(vec2);
        }
        else if ((cont = line.indexOf("bend")) > -1)
        {
            // Three atom numbers are read and all three atoms are added, but the vector pairs use
            // only the first two.
            intCoord.setType("bend");
            StringTokenizer st = new StringTokenizer(line);
            String strmixCoeff = st.nextToken();
            if (startsWithInteger(strmixCoeff))
            {
                st.nextToken();
                strmixCoeff = st.nextToken();
            }
            intCoord.setMixtureCoeff(Double.parseDouble(strmixCoeff));
            st.nextToken();
            int natoms = 3;
            int[] ind = new int[natoms];
            ORAtom atom[] = new ORAtom[natoms];
            StringBuffer comment;
            comment = new StringBuffer("bend");
            st = new StringTokenizer(line.substring(cont + 4));
            for (int i = 0; i < natoms; i++)
            {
                // see upper
                ind[i] = Integer.parseInt(st.nextToken()) - 1;
                atom[i] = (ORAtom) atomList.get(ind[i]);
                intCoord.addAtom(atom[i]);
                comment.append("  " + (atom[i]).getElement().getSymbol() + (atom[i]).getID());
            }
            intCoord.setComment(comment.toString());

            ORVector3D vec1[];
            vec1 = new ORVector3D[2];
            vec1[0] = (atom[0]).getPositionVector();
            vec1[1] = (atom[1]).getPositionVector();
            intCoord.addVectors(vec1);
            ORVector3D vec2[];
            vec2 = new ORVector3D[2];
            vec2[0] = (atom[1]).getPositionVector();
            vec2[1] = (atom[0]).getPositionVector();
            intCoord.addVectors(vec2);
        }
        else if ((cont = line.indexOf("outp")) > -1)
        {
            // Four atoms; a vector vecres is derived from their positions and drawn from atom a in
            // both directions.
            intCoord.setType("outp");
            StringTokenizer st = new StringTokenizer(line);
            String strmixCoeff = st.nextToken();
            if (startsWithInteger(strmixCoeff))
            {
                st.nextToken();
                strmixCoeff = st.nextToken();
            }
            intCoord.setMixtureCoeff(Double.parseDouble(strmixCoeff));
            st.nextToken();
            int natoms = 4;
            int[] ind = new int[natoms];
            ORAtom atom[] = new ORAtom[natoms];
            StringBuffer comment;
            comment = new StringBuffer("outp");
            st = new StringTokenizer(line.substring(cont + 4));
            for (int i = 0; i < natoms; i++)
            {
                ind[i] = Integer.parseInt(st.nextToken()) - 1;
                atom[i] = (ORAtom) atomList.get(ind[i]);
                intCoord.addAtom(atom[i]);
                comment.append("  " + (atom[i]).getElement().getSymbol() + (atom[i]).getID());
            }
            intCoord.setComment(comment.toString());

            ORVector3D vec1[];
            vec1 = new ORVector3D[2];
            ORVector3D a = (atom[0]).getPositionVector();
            vec1[0] = a;
            // ab, bd and cd are the vectors returned by distance between the named atoms; n is the
            // outer product of bd and cd.
            ORVector3D ab = (atom[1]).getPositionVector().distance(a);
            ORVector3D bd = (atom[1]).getPositionVector().distance((atom[3]).getPositionVector());
            ORVector3D cd = (atom[2]).getPositionVector().distance((atom[3]).getPositionVector());
            ORVector3D n = bd.outerProduct(cd);
            double abn = ab.innerProduct(n);
            double ab2 = ab.length();
            ab2 *= ab2;
            // vecres = (ab·n)ab − |ab|²n; when ab is perpendicular to n the first term is zero and
            // vecres points along −n.
            ORVector3D vecres = ab.mult_new(abn).sub_new(n.mult(ab2));
            vecres.normalize();
            // After normalizing, vecres has length 1.5.
            vecres.mult(1.5);
            vec1[1] = a.add_new(vecres);
            intCoord.addVectors(vec1);
            ORVector3D vec2[];
            vec2 = new ORVector3D[2];
            vec2[0] = a;
            // The second pair runs from a to a − vecres, the mirror of the first.
            vec2[1] = a.sub_new(vecres);
            intCoord.addVectors(vec2);
        }
        else if ((cont = line.indexOf("tors")) > -1)
        {
            // Four atoms; one vector pair starts at atom a.
            intCoord.setType("tors");
            StringTokenizer st = new StringTokenizer(line);
            String strmixCoeff = st.nextToken();
            if (startsWithInteger(strmixCoeff))
            {
                st.nextToken();
                strmixCoeff = st.nextToken();
            }
            intCoord.setMixtureCoeff(Double.parseDouble(strmixCoeff));
            st.nextToken();
            int natoms = 4;
            int[] ind = new int[natoms];
            ORAtom atom[] = new ORAtom[natoms];
            st = new StringTokenizer(line.substring(cont + 4));
            StringBuffer comment;
            comment = new StringBuffer("tors");
            for (int i = 0; i < natoms; i++)
            {
                // see upper
                ind[i] = Integer.parseInt(st.nextToken()) - 1;
                atom[i] = (ORAtom) atomList.get(ind[i]);
                intCoord.addAtom(atom[i]);
                comment.append("  " + (atom[i]).getElement().getSymbol() + (atom[i]).getID());
            }
            intCoord.setComment(comment.toString());

            ORVector3D vec1[];
            vec1 = new ORVector3D[2];
            ORVector3D a = (atom[0]).getPositionVector();
            vec1[0] = a;
            ORVector3D ac = a.distance((atom[2]).getPositionVector());
            ORVector3D bc = (atom[1]).getPositionVector().distance((atom[2]).getPositionVector());
            // vecres is the outer product of ac and bc, normalized and scaled to length 2, so it
            // is perpendicular to both.
            ORVector3D vecres = ac.outerProduct(bc);
            vecres.normalize();
            vecres.mult(2.0);
            vec1[1] = a.add_new(vecres);
            intCoord.addVectors(vec1);
        }
        else if ((cont = line.indexOf("linc")) > -1)
        {
            // Four atoms; one vector pair starts at atom a.
            intCoord.setType("linc");
            StringTokenizer st = new StringTokenizer(line);
            String strmixCoeff = st.nextToken();
            if (startsWithInteger(strmixCoeff))
            {
                st.nextToken();
                strmixCoeff = st.nextToken();
            }
            intCoord.setMixtureCoeff(Double.parseDouble(strmixCoeff));
            st.nextToken();
            int natoms = 4;
            int[] ind = new int[natoms];
            ORAtom atom[] = new ORAtom[natoms];
            StringBuffer comment;
            comment = new StringBuffer("linc");
            st = new StringTokenizer(line.substring(cont + 4));
            for (int i = 0; i < natoms; i++)
            {
                // see upper
                ind[i] = Integer.parseInt(st.nextToken()) - 1;
                atom[i] = (ORAtom) atomList.get(ind[i]);
                intCoord.addAtom(atom[i]);
                comment.append("  " + (atom[i]).getElement().getSymbol() + (atom[i]).getID());
            }
            intCoord.setComment(comment.toString());

            ORVector3D vec1[];
            vec1 = new ORVector3D[2];
            ORVector3D a = (atom[0]).getPositionVector();
            ORVector3D d = (atom[3]).getPositionVector();
            vec1[0] = a;
            ORVector3D ab = a.distance((atom[1]).getPositionVector());
            ORVector3D bc = (atom[1]).getPositionVector().distance((atom[2]).getPositionVector());
            ORVector3D cd = (atom[2]).getPositionVector().distance((atom[3]).getPositionVector());
            double bcab = bc.innerProduct(ab);
            double cdab = cd.innerProduct(ab);
            // vecres = (bc·ab)cd − (cd·ab)bc, e.g. bc·ab = 1 and cd·ab = 0 leaves it along cd; it
            // is then scaled to length 2.
            ORVector3D vecres = cd.mult_new(bcab).sub_new(bc.mult(cdab));
            vecres.normalize();
            vecres.mult(2.0);
            vec1[1] = a.add_new(vecres);
            intCoord.addVectors(vec1);

            ORVector3D vec2[];
            vec2 = new ORVector3D[2];
            vec2[0] = d;
            vec2[1] = d.sub_new(vecres);
        }
        else if ((cont = line.indexOf("linp")) > -1)
        {
            // Four atoms; one vector pair starts at atom a.
            intCoord.setType("linp");
            StringTokenizer st = new StringTokenizer(line);
            String strmixCoeff = st.nextToken();
            // an integer first token: the mixing coefficient is the third token
            if (startsWithInteger(strmixCoeff))
            {
                st.nextToken();
                strmixCoeff = st.nextToken();
            }
            intCoord.setMixtureCoeff(Double.parseDouble(strmixCoeff));
            st.nextToken();
            int natoms = 4;
            int[] ind = new int[natoms];
            ORAtom atom[] = new ORAtom[natoms];
            StringBuffer comment;
            comment = new StringBuffer("linp");
            st = new StringTokenizer(line.substring(cont + 4));
            for (int i = 0; i < natoms; i++)
            {
                // see upper
                ind[i] = Integer.parseInt(st.nextToken()) - 1;
                atom[i] = (ORAtom) atomList.get(ind[i]);
                intCoord.addAtom(atom[i]);
                comment.append("  " + (atom[i]).getElement().getSymbol() + (atom[i]).getID());
            }
            intCoord.setComment(comment.toString());

            ORVector3D vec1[];
            vec1 = new ORVector3D[2];
            ORVector3D a = (atom[0]).getPositionVector();
            ORVector3D d = (atom[3]).getPositionVector();
            vec1[0] = a;
            ORVector3D bc = (atom[1]).getPositionVector().distance((atom[2]).getPositionVector());
            ORVector3D cd = (atom[2]).getPositionVector().distance((atom[3]).getPositionVector());
            // vecres is the outer product of bc and cd, scaled to length 2 and drawn from atom a.
            ORVector3D vecres = bc.outerProduct(cd);
            vecres.normalize();
            vecres.mult(2.0);
            vec1[1] = a.add_new(vecres);
            intCoord.addVectors(vec1);

            ORVector3D vec2[];
            vec2 = new ORVector3D[2];
            vec2[0] = d;
            vec2[1] = d.sub_new(vecres);
        }
        else
            intCoord.setComment("Not yet implemented");
    }

    /**
     * Reads the first integer fromthe line.
     *
     * @param str line with coordinate
     *
     * @return true if line starts with integer.
     */
    private boolean startsWithInteger(String str)
    {
        // True when the first whitespace-separated token parses as an int, e.g. '12 k ...' but not
        // '1.0 ...'; a blank string makes nextToken throw NoSuchElementException instead of
        // returning false.
        boolean retval = true;
        try
        {
            Integer.parseInt(new StringTokenizer(str).nextToken());
        }
        catch (NumberFormatException ne)
        {
            retval = false;
        }
        return retval;
    }
}
