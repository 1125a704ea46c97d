/*
 * Holds an effective core potential's name, comment and text content, and reads an electron count
 * from the first non-comment line of the content when it is set.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * This class stores all important information on an effective core potential like
 *       ecp name,
 *       ecp content and
 *       ecp comment
 */

public class TmolexECP implements  Cloneable {

    private String  name = new String();
    private String  comment = new String();
    private String  content = new String();
    private int numberOfElectrons = 0;


    public TmolexECP()
    {
    }

    public TmolexECP( String ecpName )
    {
        name = ecpName;
    }


    public void setName( String newName )
    {
        name = newName;
    }


    public String getName()
    {
        return name;
    }


    public void setComment( String newComment )
    {
        comment = newComment;
    }


    public String getComment()
    {
        return comment;
    }

    public void setContent( String newContent )
    {
        content = newContent;
        // Skips leading lines that start with #; empty content, or content made only of such
        // lines, makes nextToken throw NoSuchElementException.
        StringTokenizer lines = new StringTokenizer( content, "\n" );
        String lineString = lines.nextToken();
        while(lineString.startsWith("#")) {
            lineString = lines.nextToken();
        }
        // Spaces and = both separate fields and the second field is the count, so "x = 28" and
        // "x=28" both give 28. A non-integer field throws NumberFormatException after content has
        // already been replaced.
        StringTokenizer field = new StringTokenizer( lineString, " =" );
        String tk = field.nextToken();

        tk = field.nextToken();
        numberOfElectrons = Integer.parseInt( tk );

    }


    public String getContent()
    {
        return content;
    }

    public int getNumberOfElectrons()
    {
        return numberOfElectrons;
    }


    @Override
    public TmolexECP clone()
    {
        try
        {
            // super.clone carries over numberOfElectrons, so the clone needs no reparse of its
            // content.
            TmolexECP clonedEcp = (TmolexECP)super.clone();

            clonedEcp.name = new String( getName() );
            clonedEcp.comment = new String( getComment() );
            clonedEcp.content = new String( getContent() );
            return clonedEcp;
        } catch(CloneNotSupportedException ce)
        {
            CbLog.getErrorLogger().log( Level.WARNING, ce.getMessage(), ce );
            // should not happen, since class is Cloneable
            throw new InternalError();
        }
    }
}
