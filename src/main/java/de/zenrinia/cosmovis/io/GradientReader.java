/*
 * Loads a gradient from a text file into a GradientFunction and keeps it as the reader's contents.
 * read parses one colour step per line and closes the file even when parsing fails. It then stores
 * the result in m_contents, reports completion to an optional listener and returns itself.
 * canReadTo and getExtensions offer the .gra extension for GradientFunction only.
 */
package de.zenrinia.cosmovis.io;

import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmovis.util.GradientFunction;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GradientReader extends Reader
{
    // Constructors ----------------------------------------------------------

    public GradientReader(File file) throws IOException
    {
        super(file);
    }


    // Methods ---------------------------------------------------------------

    public Reader read(ProgressListener listener) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        GradientFunction gradient = new GradientFunction();

        try
        {
            String strLine = reader.readLine();

            while (strLine != null)
            {
                // Each line holds five whitespace-separated floats: position, red, green, blue and
                // alpha. For example, "0.5 1 0 0 1" adds an opaque red step at 0.5. A line with
                // fewer tokens, an empty line or leading whitespace (which yields an empty first
                // token) throws instead of being skipped.
                float flPosition = Float.parseFloat(strLine.split("\\s+")[0]);
                float r = Float.parseFloat(strLine.split("\\s+")[1]);
                float g  = Float.parseFloat(strLine.split("\\s+")[2]);
                float b  = Float.parseFloat(strLine.split("\\s+")[3]);
                float a  = Float.parseFloat(strLine.split("\\s+")[4]);
                gradient.addStep(flPosition, new Color(r, g, b, a));
                strLine = reader.readLine();
            }
        }
        finally
        {
            reader.close();
        }

        m_contents = gradient;

        if (listener != null)
        {
            listener.progress("Done", 0);
        }

        return this;
    }

    @SuppressWarnings("unchecked")
    public boolean canReadTo(Class objectClass)
    {
        return (m_file.getName().toLowerCase().endsWith(".gra")) && (objectClass == GradientFunction.class);
    }

    @SuppressWarnings("unchecked")
    public String getExtensions(Class objectClass)
    {
        return (objectClass == GradientFunction.class) ? "*.gra, " : "";
    }
}
