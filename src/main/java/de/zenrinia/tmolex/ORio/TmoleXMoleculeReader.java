/*
 * Reads a molecule through whichever Molecule reader ReaderFactory selects for the same file and
 * wraps the result in a TmoleXMolecule, so this reader adds no parsing of its own.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.tmolex.TmoleXMolecule;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class TmoleXMoleculeReader extends Reader
{

	private final static Pattern pNumber = Pattern.compile("\\d+");
	private final static Pattern pName = Pattern.compile("fragmentname\\s*=\\s*");

	public TmoleXMoleculeReader(File file)
	{
		super(file);
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Reader#read(de.zenrinia.cosmobasics.io.ProgressListener)
	 */
	@Override
	public Reader read(ProgressListener listener) throws IOException
	{
		// Any IOException from finding or running the delegate reader propagates to the caller.
		Reader reader = ReaderFactory.getReaderFor(m_file, Molecule.class, true);
		Molecule m = (Molecule) reader.read(listener).getContents();

		TmoleXMolecule tmoleXmolecule = new TmoleXMolecule(m);
		m_contents = tmoleXmolecule;

		return this;
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Reader#canReadTo(java.lang.Class)
	 */
	@Override
	public boolean canReadTo(@SuppressWarnings("rawtypes") Class objectClass)
	{
		try {
			// Answers true only when the class matches and the delegate lookup also succeeds; an
			// IOException during the lookup counts as false.
			return (objectClass == TmoleXMolecule.class) && (ReaderFactory.getReaderFor(m_file, Molecule.class, true) != null);
		}
		catch (IOException e) {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Reader#getExtensions(java.lang.Class)
	 */
	@Override
	public String getExtensions(@SuppressWarnings("rawtypes") Class objectClass)
	{
		// For TmoleXMolecule, the delegate's extensions are followed by a trailing comma and
		// space; other classes get an empty string.
		return (objectClass == TmoleXMolecule.class ? ReaderFactory.getExtensions(Molecule.class) + ", " : "");
	}
}
