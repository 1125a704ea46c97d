/*
 * Saves a GradientFunction as the line-per-step text that GradientReader parses: position, then
 * red, green, blue and alpha. write casts the object, opens the file, calls the gradient's
 * stepsChanged before its steps are read, and closes the file in a finally block.
 */
package de.zenrinia.cosmovis.io;

import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmovis.util.GradientFunction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GradientWriter extends Writer
{
    // Constructors ----------------------------------------------------------

    public GradientWriter(File file)
    {
        super(file);
    }


    // Methods ---------------------------------------------------------------

    public void write(Object object, ProgressListener listener) throws IOException
    {
        // The cast comes before the FileWriter is created, so a non-gradient object throws
        // ClassCastException without touching the file.
        GradientFunction gradient = (GradientFunction) object;
        FileWriter writer = new FileWriter(m_file);
        gradient.stepsChanged();

        try
        {
            for (int i = 0; i < gradient.getSteps().size(); i++)
            {
                // getRGBComponents yields red, green, blue and alpha in 0..1, so an opaque red
                // step at 0.5 is written as "0.5 1.0 0.0 0.0 1.0" followed by ls.
                writer.write(gradient.getSteps().get(i).m_flPosition + " " +
                             gradient.getSteps().get(i).m_color.getRGBComponents(new float[4])[0] +
                             " " + gradient.getSteps().get(i).m_color.getRGBComponents(new float[4])[1] + " " +
                             gradient.getSteps().get(i).m_color.getRGBComponents(new float[4])[2] + " " +
                             gradient.getSteps().get(i).m_color.getRGBComponents(new float[4])[3] + ls);
            }
        }
        finally
        {
            writer.close();
        }
    }

    @SuppressWarnings("unchecked")
    public boolean canWriteFrom(Class objectClass)
    {
        return (m_file.getName().toLowerCase().endsWith(".gra")) && (objectClass == GradientFunction.class);
    }

    @SuppressWarnings("unchecked")
    public String getExtensions(Class objectClass)
    {
        return (objectClass == GradientFunction.class) ? "*.gra, " : "";
    }
}
