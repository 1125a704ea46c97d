/*
 * Groups one or more primitive internal coordinates into a single coordinate that has a status, a
 * comment, a value and an active flag. Each primitive added also appends its atoms and vectors to
 * flat lists held here. Those lists grow in the order primitives are added and keep repeats. The
 * print methods render the primitives as text and attach the shared value to the first line only.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.tmolex.control.ControlData;

import java.util.ArrayList;

public class InternalCoord {

    /**
     * Short type keys for kinds of internal coordinate; no code in this class reads them.
     */
    public static final String STRETCH = "stre";
    public static final String INVERSE = "invr";
    public static final String BEND = "bend";
    public static final String OUTPLANE = "outp";
    public static final String TORSION = "tors";
    public static final String LINEARP = "linp";
    public static final String LINEARC = "linc";

    private String comment = "";
    private int status;
    private final ArrayList<PrimitiveInternalCoord> primList = new ArrayList<>();  
    private final ArrayList<BasicAtom> atomList = new ArrayList<>();
    private final ArrayList vectorList = new ArrayList();  
    /**
     * Stored as a float, so getValue returns a widened float, not a full double.
     */
    private float value;
    private boolean m_fActive;
    
    public void setComment(String com) {
        comment = com;
    }
        
    public String getComment() {
        return comment;
    }
        
    public void setStatus(int stat) {
        status = stat;
    }
        
    public int getStatus() {
        return status;
    }
        
    public void setValue(float val) {
        value = val; 
    }
    
    public double getValue() {
        return value;
    }
    
    /**
     * Atoms are appended with no de-duplication, so an atom shared by two primitives appears twice
     * in atomList.
     */
    public void addPrimitive(PrimitiveInternalCoord prim) {
        primList.add(prim);
        atomList.addAll(prim.getAtomList());
        vectorList.addAll(prim.getVectorList());
    }
    
    public ArrayList getVectorList() {
        return vectorList;
    }
    
    
    /**
     * Holds one entry per primitive, in the order they were added.
     */
    public ArrayList getCommentList() {
        ArrayList commentList = new ArrayList();
        for (int i = 0; i < primList.size(); i++) {
            commentList.add(primList.get(i).getComment());
        }
        return commentList;    
    }
    
    public ArrayList<BasicAtom> getAtomList() {
        return atomList;
    }
        
    public void print() {
        // The status is cast to a char and printed as a one-character prefix, so it holds a
        // character code; for example, status 65 prints as "A".
        System.err.println((char)status + comment);
        for (int i = 0; i < primList.size(); i++) {
            primList.get(i).print();
        }   
    }
    
    public String printForCoord() {
        String strIntCoord = "";
        for (int i = 0; i < primList.size(); i++) {
            // Only the first primitive's line carries "val= " and the value. With two primitives,
            // the first line ends in the value and the second does not.
            if (i == 0) {
                strIntCoord = strIntCoord + primList.get(i).printForCoord() + "val= " + value + ControlData.lineBreak;            
            } else {
                strIntCoord = strIntCoord + primList.get(i).printForCoord() + ControlData.lineBreak;            
            }
        }
        return strIntCoord;
    
    }

    public String printForCombo() {
        String strIntCoord = "";
        for (int i = 0; i < primList.size(); i++) {
            // Only the first primitive is rendered; any others are skipped, and an empty list
            // yields "".
            if (i == 0) {
                strIntCoord = strIntCoord + primList.get(i).printForCombo() + "val= " + value + ControlData.lineBreak;            
            }
        }
        return strIntCoord;
    
    }

    public boolean isActive() {
        return m_fActive;
    }

    public void setActive(boolean fActive) {
        this.m_fActive = fActive;
    }
}
