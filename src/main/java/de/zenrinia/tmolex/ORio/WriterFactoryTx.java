/*
 * Registers DistCsvWriter with the shared WriterFactory when the class loads, then forwards writer
 * lookup and writer registration to the WriterFactory static methods.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;

import java.io.File;
import java.io.IOException;

public class WriterFactoryTx extends WriterFactory {

	static{
		addWriter(DistCsvWriter.class);		
	}

	public static Writer getWriterFor(final File file, final Class objectClass)
	throws IOException
	{
		return WriterFactory.getWriterFor(file, objectClass);
	}

	public static void addWriter(final Class writer)
	{
		WriterFactory.addWriter(writer);
	}

}
