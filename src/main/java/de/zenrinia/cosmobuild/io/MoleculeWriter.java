package de.zenrinia.cosmobuild.io;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmovis.util.SelectionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The molecule writer of CosmoBuild. Writes molecule files and the accompanying
 * .fr files, which store the fragment name and connected atoms info.
 */
public class MoleculeWriter extends Writer {
    /**
     * {@inheritDoc}
     */
    public MoleculeWriter(File file) {
        super(file);
    }
    
    /**
     * {@inheritDoc}
     *
     * @param object Only EditableMolecules are accepted.
     * @throws IOException while accessing the file
     */
    @Override
    public void write(Object object, ProgressListener listener) throws IOException {
        if(!(object instanceof EditableMolecule)) throw new IOException("Not an editable molecule.");
        EditableMolecule m = (EditableMolecule)object;
        
        // When a .fr file will be written, the molecule takes the file's name before the molecule
        // file is written.
        if(m.isSdfFrFile() || m.getFragmentName().trim().length() > 0) m.setName(m_file.getName());
        
        // The molecule file is written first by the BasicMolecule writer for this file type, and
        // the .fr file follows.
        WriterFactory.getWriterFor(m_file, BasicMolecule.class).write(m, listener);
        
        // Without connect atoms or a fragment name, any old .fr file is deleted, so MoleculeReader
        // cannot pick up stale data for this file.
        if(m.isSdfFrFile() || m.getFragmentName().trim().length() > 0) {
            FileWriter w = new FileWriter(new File(m_file.getAbsolutePath()+".fr"));        
               
            if(m.isSdfFrFile()) {
                // The active panel must be a MoleculeEditor. Any other panel type throws a
                // ClassCastException here.
                SelectionManager selectionManager = ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).getSelectionManager();        
                selectionManager.getSelected();
                String strConnAtoms = "";
                int i;

                //get connected atom indices of m.getListConnectedAtoms()
                for(i = 0; i < m.getListConnectedAtoms().size(); i++) {
                    // Indices from getSelectedAtomIndex are joined with ';', giving e.g. "4;9;".
                    strConnAtoms = strConnAtoms +
                        m.getSelectedAtomIndex( m.getListConnectedAtoms().get(i) ) + ";";
                }
                // The trailing separator is cut, so "4;9;" becomes "4;9".
                if(!strConnAtoms.equals("") && strConnAtoms.length() > 1) {
                    String lastSign = strConnAtoms.substring(strConnAtoms.length()-1);
                    
                    if(lastSign.equals(";")) //remove last separator ;
                        strConnAtoms = strConnAtoms.substring(0, strConnAtoms.length()-1);
                }
                // Entries of -1 that follow a separator are dropped, so "4;-1;9" becomes "4;9".
                strConnAtoms = strConnAtoms.replaceAll(";-1", ""); //remove index -1 from the string                
                w.write(strConnAtoms);
            }            
            // ls ends each of the two entries that MoleculeReader reads as lines one and two. The
            // first entry is empty when isSdfFrFile is false.
            w.write(ls);
            
            //write the fragment name
            if(m.getFragmentName().trim().length() > 0) w.write(m.getFragmentName().trim());
            
            w.write(ls);
            w.close();
        } else
            new File(m_file.getAbsolutePath()+".fr").delete();
    }
    
    /**
     * Checks whether objects of objectClass can be written, i.e. whether it is
     * an EditableMolecule and a molecule writer exists for the file.
     *
     * @param objectClass class for which we need to find an appropriate writer
     * @return true if the data can be written
     */
    public boolean canWriteFrom(Class objectClass) {
        try {
            // Only EditableMolecule itself is accepted, and only when a BasicMolecule writer
            // exists for the file. A lookup that throws counts as not writable.
            return (objectClass == EditableMolecule.class && WriterFactory.getWriterFor(m_file, BasicMolecule.class) != null);
        } catch(IOException e) {
            return false;
        }
    }
    
    /**
     * Returns the extension listing for objects written by this one. This writer
     * can write whatever the writers for BasicMolecule are able to handle.
     *
     * @param objectClass the class which the appropriate writer should be able to handle
     * @return a list of file extensions which are writable by the appropriate writer
     */
    public String getExtensions(Class objectClass) {
        return (objectClass == EditableMolecule.class)?WriterFactory.getExtensions(BasicMolecule.class):"";
    }
}
