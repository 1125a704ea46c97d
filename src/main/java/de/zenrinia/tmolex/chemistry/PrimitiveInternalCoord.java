/*
 * Holds one primitive internal coordinate: its atoms, a type string, attached vector arrays, a
 * mixture coefficient, a status and a comment, and formats the type and atom IDs as text lines.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.util.ArrayList;

public class PrimitiveInternalCoord
{

    /**
     * One entry per addVectors call, each entry an ORVector3D array.
     */
    private ArrayList vectorList;
    private ArrayList<BasicAtom> atomList;
    private double mixtureCoeff;
    private String comment;
    private String type; // the type of coordinate, e.g. bond
    private int status;

    public PrimitiveInternalCoord()
    {
        vectorList  = new ArrayList();
        atomList = new ArrayList<BasicAtom>();
    }

    /**
     * Each atom ID is followed by a space, so IDs 3 and 5 give "3 5 ".
     */
    private String getAtomNumbers()
    {
        String atomNumbers =  "";
        for (int i=0; i< atomList.size(); i++) {
            atomNumbers += Integer.toString( atomList.get( i ).getID() ) + " ";
        }
        return atomNumbers;
    }

    public void setComment( String com )
    {
        comment = com;
    }

    public String getComment()
    {
        return comment;
    }

    public void setStatus(int stat)
    {
        status = stat;
    }

    public int getStatus()
    {
        return status;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public double getMixtureCoeff()
    {
        return mixtureCoeff;
    }

    public void setMixtureCoeff( double mixtureCoeff )
    {
        this.mixtureCoeff = mixtureCoeff;
    }

    public void addVectors( ORVector3D vec[] )
    {
        vectorList.add( vec );
    }

    public ArrayList getVectorList()
    {
        return vectorList;
    }

    public void addAtom( BasicAtom atom )
    {
        atomList.add( atom );
    }

    public ArrayList<BasicAtom> getAtomList()
    {
        return atomList;
    }

    public void print()
    {
        System.err.println( comment );
    }
    
    /**
     * With type bond and atoms 3 and 5 this gives "1.0  bond 3 5 ", with a fixed leading 1.0
     * field.
     */
    public String printForCoord()
    {
        return "1.0  "+type+" " + getAtomNumbers();

    }

    /**
     * Same text as printForCoord without the leading 1.0 field, for example "bond 3 5 ".
     */
    public String printForCombo()
    {
        return type+" "+getAtomNumbers();
    }
}
