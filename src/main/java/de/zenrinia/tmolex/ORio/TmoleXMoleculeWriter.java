/*
 * Writes molecules by handing them to a writer that WriterFactory picks for the same file.
 * TmoleXMolecule objects go to the Molecule writer, and EditableMolecule and EditableGroup objects
 * go to the BasicMolecule writer. Objects of any other type are ignored without an error.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobuild.concrete.EditableGroup;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.tmolex.TmoleXMolecule;

import java.io.File;
import java.io.IOException;

public class TmoleXMoleculeWriter extends Writer
{

	public TmoleXMoleculeWriter(File file)
	{
		super(file);
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Writer#write(java.lang.Object, de.zenrinia.cosmobasics.io.ProgressListener)
	 */
	@Override
	public void write(Object object, ProgressListener listener) throws IOException
	{
		// This test runs first, so an object that is both a TmoleXMolecule and one of the editable
		// types goes to the Molecule writer.
		if (object instanceof TmoleXMolecule) {
			WriterFactory.getWriterFor(m_file, Molecule.class).write(object, listener);
		}
		else if ((object instanceof EditableMolecule) || (object instanceof EditableGroup)) {
			WriterFactory.getWriterFor(m_file, BasicMolecule.class).write(object, listener);
		}
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Writer#canWriteFrom(java.lang.Class)
	 */
	@Override
	public boolean canWriteFrom(@SuppressWarnings("rawtypes") Class objectClass)
	{
		try {
			// Only the editable classes are claimed here, although write also accepts
			// TmoleXMolecule. An IOException during the writer lookup answers false.
			return ((objectClass == EditableMolecule.class) || (objectClass == EditableGroup.class)) && (WriterFactory.getWriterFor(m_file, BasicMolecule.class) != null);
		}
		catch (IOException e) {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see de.zenrinia.cosmobasics.io.Writer#getExtensions(java.lang.Class)
	 */
	@Override
	public String getExtensions(@SuppressWarnings("rawtypes") Class objectClass)
	{
		// Covers the same classes as canWriteFrom; the list returned is the BasicMolecule writers'
		// extensions.
		return ((objectClass == EditableMolecule.class) || (objectClass == EditableGroup.class) ? WriterFactory.getExtensions(BasicMolecule.class) : "");
	}
}
