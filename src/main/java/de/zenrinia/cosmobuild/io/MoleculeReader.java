package de.zenrinia.cosmobuild.io;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmovis.concrete.Atom;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * The standard molecule reader for CosmoBuild. It reads a molecule with the
 * reader registered for the file and:
 * <ul>
 * <li>Converts it into an EditableMolecule</li>
 * <li>Puts residues into FragmentMolecule objects</li>
 * <li>Loads additional fragment/connect atom info from the .fr file</li>
 * </ul>
 */
public class MoleculeReader extends Reader {
    private static final Pattern pNumber = Pattern.compile("\\d+");
    private static final Pattern pName = Pattern.compile("fragmentname\\s*=\\s*");
    /**
     * {@inheritDoc}
     */
    public MoleculeReader(File file) {
        super(file);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Reader read(ProgressListener listener) throws IOException {
        // Switching the R/S toggle off through doClick runs its listeners as a user click would,
        // so earlier R/S coloring is removed before the new molecule arrives. getConnectAtomIndex
        // repeats this check.
        if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected()) //remove R/S coloring
            MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
        
        {
            // Parsing is delegated to the reader registered for this file and the Molecule class.
            Reader reader = ReaderFactory.getReaderFor(m_file, Molecule.class);
            Molecule m = (Molecule)reader.read(listener).getContents();
            
            EditableMolecule em = new EditableMolecule();
            // The name falls back in this order: the molecule's own name, then the file name
            // without its last extension ("ala.pdb" becomes "ala"), then "molecule" when the file
            // name has no dot.
            if(m.getName() != null && !m.getName().equals("")) em.setName(m.getName());
            else
                if(m_file.getName().indexOf(".") == -1) {em.setName("molecule");}
                else{em.setName(m_file.getName().substring(0, m_file.getName().lastIndexOf(".")));}
            
            // There is one FragmentMolecule per residue number, kept in ascending order. For
            // example, residue 5 named ALA becomes fragment "ALA_5".
            TreeMap<Integer, BasicMolecule> fragments = new TreeMap<Integer, BasicMolecule>();
            if(m.getResidues().size() > 0) {
                Iterator<Integer> iter = m.getResidues().keySet().iterator();
                while(iter.hasNext()) {
                    int fragResNr = iter.next().intValue();
                    String fragResName = m.getResidues().get(fragResNr).getResidueName();
                    //push fragment into a Fragment Molecule for highlighting, coloring etc.
                    FragmentMolecule fragmentMolecule = new FragmentMolecule();
                    // The colour comes from the residue's first atom, so every residue must hold
                    // at least one atom.
                    Color fragColor = m.getResidues().get(fragResNr).getAtom(0).getColorForFragments();
                    fragmentMolecule.setName(fragResName + "_" + fragResNr);
                    fragmentMolecule.setResidueName(fragResName);
                    fragmentMolecule.setResidueNumber(fragResNr);
                    fragmentMolecule.setFragmentColor(fragColor);
                    fragments.put(fragResNr, fragmentMolecule);
                }
                em.setResidues( fragments );
            }                
                        
            for(int i = 0; i < m.getAtomCount(); i++) {
                EditableAtom ea = new EditableAtom(new Atom(m.getAtom(i)));
                em.addAtom(ea);
                
                // Atoms join a fragment only when they have a positive residue number that has a
                // fragment. Other atoms stay only in the molecule.
                if(ea.getResidueSequenceNumber() > 0 && em.getResidues().get(ea.getResidueSequenceNumber()) != null)
                    //put the atoms to their molecule fragments
                    em.getResidues().get( ea.getResidueSequenceNumber() ).addAtom( ea );             
            }
            // Without bonds in the file, bonds are guessed. Otherwise they are rebuilt by atom
            // position, which relies on em holding its atoms in the same order as m.
            if(m.getBondCount() == 0) em.guessBonds();
            else {
                for(int i = 0; i < m.getBondCount(); i++) {
                    em.addBond(new EditableBond(
                        em.getAtom(m.indexOf(m.getBond(i).getAtom0())),
                        em.getAtom(m.indexOf(m.getBond(i).getAtom1())),
                        m.getBond(i).getType()));
                }
            }
            
            em.setFragmentName(getFragmentName(m_file));
            //add connecting atoms here
            List arrConnAtom = getConnectAtomIndex(m_file);
            if(arrConnAtom != null && arrConnAtom.size() == 1)
                em.setConnectAtomIndex( (Integer)arrConnAtom.get(0) );
            
            List<EditableAtom> listConnAtoms = new ArrayList<EditableAtom>();
            // Any non-empty list sets the connect atom index to its first entry. Only lists of two
            // or three also fill the connected-atom array and list, so lists of one or more than
            // three leave listConnAtoms empty.
            if(arrConnAtom.size() > 0) {
                //store connected atom indices
                em.setConnectAtomIndex((Integer)arrConnAtom.get(0));
                
                if(arrConnAtom.size() == 2 || arrConnAtom.size() == 3) {
                    em.setSizeConnectingAtoms(arrConnAtom.size());
                    
                    for(int cnt = 0; cnt < arrConnAtom.size(); cnt++) {
                        em.setIndexInArrayConnectAtoms(cnt, (Integer)arrConnAtom.get(cnt));
                        // The .fr indices are used directly as atom indices of em.
                        listConnAtoms.add( (EditableAtom)em.getAtom( ((Integer)arrConnAtom.get(cnt)).intValue() ) );
                    }
                }
            }
            
            em.setListConnectedAtoms(listConnAtoms);
            em.calculateBB();
            em.setCharge(m.getCharge());            
            m_contents = em;
        }
        
        return this;
    }
    
    /**
     * {@inheritDoc}
     * @param objectClass Only the EditableMolecule can be created from a BasicMolecule.
     * @return see method description
     */
    public boolean canReadTo(Class objectClass) {
        try {
            // Only EditableMolecule itself is accepted, and only when some reader can make a
            // Molecule from this file.
            return ((objectClass == EditableMolecule.class) && ReaderFactory.getReaderFor(m_file, Molecule.class) != null);
        } catch(IOException e) {return false;}
    }
    
    /**
     * {@inheritDoc}
     * @param objectClass the molecule class for which the appropriate reader should be found
     * @return the file extensions readable for that class, or an empty string
     */
    public String getExtensions(Class objectClass) {
        return (objectClass == EditableMolecule.class)?ReaderFactory.getExtensions(Molecule.class)+", ":"";
    }
    
    /**
     * Extracts fragment name info from the .fr file that acompanies a molecule
     * file.
     *
     * @param file The molecule file, whose name is needed.
     * @return the name of the molecule retrieved from the .fr file (if available)
     */
    public static String getFragmentName(File file) {
        BufferedReader reader = null;
        
        try {
            // The companion file is the full name plus ".fr", e.g. "ala.pdb.fr". Line one holds
            // the connect atoms and line two the fragment name.
            File fileFr = new File(file.getAbsolutePath() + ".fr");
            
            if(fileFr.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileFr)));
                reader.readLine(); //skip the connect atom line
                
                // A file without a second line makes readLine return null. The exception that
                // follows falls through to the file-name fallback.
                String strName = reader.readLine().trim(); //read and chop name
                
                if(strName.trim().length() > 0) return strName;
            }          
            // Without a usable name, the file name minus its last extension is used, or "molecule"
            // if the name has no dot.
            if(file.getName().indexOf(".") != -1) return file.getName().substring(0, file.getName().lastIndexOf("."));
            else
                return "molecule";
        } catch(Exception e) {
            if(file.getName().indexOf(".") != -1) return file.getName().substring(0, file.getName().lastIndexOf("."));
            else
                return "molecule";
        } finally {
            // A return inside finally replaces any value chosen above, so a failing close yields
            // "molecule".
            if(reader != null) try {reader.close();} catch(IOException e) {return "molecule";}
        }
    }
    
    /**
     * Reads the indices of the connected atoms from the first line of the .fr
     * file that accompanies a molecule file.
     *
     * @param file The molecule file from which the connected atoms need to be extracted.
     * @return a list of atom indices that are found to be connected atoms
     * @throws java.io.IOException if closing the .fr file fails
     */
    public static List getConnectAtomIndex(File file) throws IOException {
        if(MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().isSelected()) //remove R/S coloring
            MainToolbar.getToolbar().getM_togglebuttonStereoRS_info().doClick();
        
        BufferedReader reader = null;
        String connectedAtomsSeparator = ";";
        List<Integer> intListOfConnAtoms = new ArrayList<Integer>();        
        
        try {
            File fileFr = new File(file.getAbsolutePath() + ".fr");
            
            if(fileFr.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileFr)));
                String line = reader.readLine().trim(); //read the connect atom line
                
                if(!"".equals(line)) {
                    // Indices are separated by ';', so "3;7;12" gives [3, 7, 12].
                    String[] strArray = line.split(connectedAtomsSeparator);
                    
                    for(int cnt = 0; cnt < strArray.length; cnt++) {
                        int iIndex = -1;
                        try {
                            // Parsing stops at the first entry that is not a plain integer, or
                            // that is negative, and keeps what came before. Both "3;x;7" and "3;
                            // 7" give [3], since spaces are not trimmed.
                            iIndex = Integer.parseInt(strArray[cnt]);
                        } catch(NumberFormatException nfex) {
                            CbLog.getErrorLogger().log(Level.WARNING, nfex.getMessage(), nfex);
                            return intListOfConnAtoms;
                        }
                        if(iIndex < 0) return intListOfConnAtoms;
                        
                        intListOfConnAtoms.add(iIndex);
                    }
                }
                return intListOfConnAtoms;
            }
            // A missing .fr file or an empty first line gives an empty list. Other errors are
            // logged and return what was gathered, and only a failing close throws.
            return intListOfConnAtoms; //return empty array list
        } catch(Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            return intListOfConnAtoms; //return empty array list
        } finally {
            if(reader != null) reader.close();
        }
    }
}
