package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmovis.concrete.AIM;
import de.zenrinia.tmolex.ORio.BasisReader;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.chemistry.TmolexECP;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.control.ControlKeywords;
import de.zenrinia.tmolex.control.event.AtomEvent;
import de.zenrinia.tmolex.control.event.AtomListener;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.TmolexBondEvaluator;
import de.zenrinia.tmolex.menus.TmolexPanel;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/** This class contains a complete molecule defined by Element, Basis and correspondent Basis functions, MO-List, Atoms (all data described in ORMolecule) and Coordinates of atoms.
 * It can create new Coordinate-, Element-, Basis- and Basis function objects for each Atom if it is needed.
 *
 */
public class TmoleXMolecule extends ORMolecule implements AtomListener {

    /**
     * Hash for the bases. The first key is the element symbol, and the value is another hash. This hash contains the basis names of the bases for
     * that element as key, and the basis as value.
     * This hash may look strange, but it is needed in some methods.
     */
    protected HashMap basisTable = new HashMap();
    /**
     * Hash for the ecps. Analogous to a basis hash. Keys of the ecps are the basis names
     * This hash may look strange, but it is needed in some methods.
     */
    protected HashMap ecpTable = new HashMap();
    /**
     * Hash for the aux bases (for RI-JK turbomole there are aux
     * -bases. The first key is the element symbol, and the value is another hash. This hash contains the basis names of the bases for
     * that element as key, and the basis as value.
     * This hash may look strange, but it is needed in some methods.
     */
    protected HashMap auxBasisTable = new HashMap();
    /**
     * Hash for the correlation aux bases (for RI-CC2 turbomole there are aux
     * -bases. The first key is the element symbol, and the value is another hash. This hash contains the basis names of the bases for
     * that element as key, and the basis as value.
     */
    protected HashMap cAuxBasisTable = new HashMap();
    /**
     * ehtAONames: stores the names of all occurring AOs in this molecule. Values of atomic orbitals
     * for all these AOs will be entered into the MO-file from the ExtendedHMOTheory.
     * It is synchronized with ehtAOIndices.
     * First parameter is a ArrayList of Elements (not Atoms!) of the molecule,
     * second is a Integer (prinquant) which describes the names or the numbers
     * of the atomic orbitals for those elements.
     */
    protected ArrayList<ArrayList> ehtAONames = new ArrayList<ArrayList>();
    /**
     * ehtAOIndices: stores the indices of all occurring AOs in this molecule.
     * They contain information about the indices of AOs for the above AOs. It will
     * be used for getting the correct sequence and symmetries of basis functions.
     * It is synchronized with ehtAONames.
     * First parameter is a ArrayList of Elements (not Atoms!) of the molecule,
     * second is a stringArray which contains all indices of all Atomic orbitals of this element.
     *
     */
    protected ArrayList ehtAOIndices = new ArrayList();
    /**
     * holds the scfMOList.*/
    SCFMOList moList = new SCFMOList();
    /**
     * If this boolean is true, there is at least one element in the molecule whith more than one Basis.*/
    private boolean mixedBasises = false;
    /**
     * If this boolean is false, there are different Basises in the molecule.*/
    private boolean allSameBasis = true;
    /**
     * constant that determines a float number.
     *
     * */
    private static final Pattern pDecimal = Pattern.compile("-?\\d*\\.?\\d+");
    /**
     * constant that determines a number.
     */
    private static final Pattern pNumber = Pattern.compile("\\d+");
    /**
     * An image of the molecule
     */
    private BufferedImage molecule3DImage;
    /**
     * An image of the molecule
     */
    private Image molecule2DImage;
    private String formula;
    private String smiles;
    /**
     * flag for an aim molecule
     */
    protected boolean isAim = false;
    protected AIM aim;



    /**
     * Creates an empty molecule.
     */
    public TmoleXMolecule() {
        super();
    }

    /**
     * Creates a TmoleXMolecule from a BasicMolecule with the same Atoms, Bonds and Coordinates.
     * @param molecule Molecule to be converted to a Tmolex Molecule
     */
    public TmoleXMolecule(BasicMolecule molecule) {
        super(molecule);
        // Every atom is cast to ORAtom, so the source molecule must contain only ORAtoms.
        for (BasicAtom atom : getAtoms()) {
            //set the default basis and attach this molecule as listener to the atom
            setSettingsForAnAtom((ORAtom) atom);
            ((ORAtom) atom).addAtomChangeListener(this);

        }
    }

    /**
     * Adds a new atom.
     * If addBasis is true, then the basis table is extended for
     * the new Element and the atom gets the default basis of its element.
     * Otherwise the basis of the atom is added to the basis table if it is not there yet.
     * @param atom the atom with the correct element and Coordinates but not with
     * the correct basis.
     * @param addBasis if true: add the element to the molecule and set basis etc.
     * @param keywords not used
     */
    public void addAtom(ORAtom atom, boolean addBasis, ControlKeywords keywords) throws Exception {
        addAtom(atom, addBasis, keywords, true);
    }

    /**
     * Adds a new atom.
     * If addBasis is true, then the basis table is extended for
     * the new Element and the atom gets the default basis of its element.
     * Otherwise the basis of the atom is added to the basis table if it is not there yet.
     * @param atom the atom with the correct element and Coordinates but not with
     * the correct basis.
     * @param addBasis if true: add the element to the molecule and set basis etc.
     * @param keywords not used
     * @param checkMOList if true, then if mos are present they will cleared after a warning to the user
     */
    public void addAtom(ORAtom atom, boolean addBasis, ControlKeywords keywords, boolean checkMOList) throws Exception {
        // The atom is added first so that setBasis, called through setDefaultBasis, finds it in
        // the element list and assigns the basis.
        super.addAtom(atom);
        String element, basisName;

        if (addBasis == true) {
            element = atom.getElement().getSymbol();
            setDefaultBasis(element);

            // This requires setDefaultBasis to have left a basis for the element. With a single
            // basis, get(0) is that basis.
            atom.setBasis((TmolexBasis) getBasis(element).get(0));
        } else {
            if (atom.getBasis() != null) {
                basisName = atom.getBasis().getName();
                // This requires the element to already have a basis map. Otherwise the lookup
                // returns null.
                HashMap basisesElement = (HashMap) basisTable.get(atom.getElement().getSymbol());
                if (basisesElement.get(basisName) == null) {
                    basisesElement.put(basisName, atom.getBasis());
                }
            }
        }
        // Adding an atom makes existing MOs invalid. The ECP flag is true whenever any element has
        // ECP entries, so the new list's neutral electron count leaves out ECP core electrons.
        if (checkMOList) {
            boolean ecp = false;

            if (!ecpTable.isEmpty()) {
                ecp = true;
            }
            if (getMOList().getNrOfMOs() > 0) {
                this.setMOList(new SCFMOList(), ecp);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmolexPanel.resBTmoleX.getString("MESS_YOU_ADDED_ATOMS_START_GENERATE_MOS_AGAIN"));
            }
        }
        // The listener is registered last, after the basis is set, so the setup above fires no
        // atomChanged calls through this molecule.
        atom.addAtomChangeListener(this);

    }

    /**
     * Adds the atom and sets the default basis of its element.
     * @param atom
     */
    @Override
    public void addAtom(BasicAtom atom) {
        addAtom(atom, true);
    }

    /**
     * Adds the atom and sets the default basis of its element.
     * @param atom
     * @param checkMos if true, then if mos are present they will cleared after a warning to the user
     */
    public void addAtom(BasicAtom atom, boolean checkMos) {
        super.addAtom(atom);
        String element;
        // Any failure while finding the default basis is swallowed, and the atom is left without a
        // basis.
        try {
            element = atom.getElement().getSymbol();
            setDefaultBasis(element);
            // The atom is looked up again, and a basis is set only if the molecule holds it
            // (indexOf is not -1).
            if (indexOf(atom) != -1) {
                this.getORAtom(indexOf(atom)).setBasis((TmolexBasis) this.getBasis(element).get(0));
            }
        } catch (Exception e) {
        //do nothing -> no basis set will be added
        }

        if (checkMos) {
            boolean ecp = false;

            if (!ecpTable.isEmpty()) {
                ecp = true;
            }
            if (getMOList().getNrOfMOs() > 0) {
                this.setMOList(new SCFMOList(), ecp);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmolexPanel.resBTmoleX.getString("MESS_YOU_ADDED_ATOMS_START_GENERATE_MOS_AGAIN"));
            }
        }
        getORAtom(atom.getID() - 1).addAtomChangeListener(this);

    }

    /**
     * Sets the default basis of the atom's element and assigns it to the atom.
     * @param atom
     */
    public final void setSettingsForAnAtom(ORAtom atom) {
        //add first basis for given element
        String element = atom.getElement().getSymbol();
        try {
            setDefaultBasis(element);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmolexPanel.resBTmoleX.getString("MESS_CANNOT_FIND_BASIS") + element);
        }
        // Without a basis in the table for the element the atom is left without a basis.
        // setDefaultBasis logs its own read errors and does not throw for them.
        ArrayList basises = getBasis(element);
        if (basises != null && !basises.isEmpty()) {
            atom.setBasis((TmolexBasis) basises.get(0));
        }
    }

    /**
     * Currently has no effect.
     */
    public void copyAtomsAndBonds(TmoleXMolecule molecule) {
    }

    /** Sets the default basis for every element of this molecule.
     * @param keywords not used
     * @throws Exception
     */
    public void setDefaultProperties(ControlKeywords keywords) throws Exception {
        Iterator<Element> iter = elements.keySet().iterator();
        while (iter.hasNext()) {
            setDefaultBasis(iter.next().getSymbol());
        }
    }

    /**
     * Put a Basis into this Molecule. If there exists already a basis for this element, it will will be overwritten.
     * @param element the elementsymbol of this basises atoms
     * @param basis the basis
     */
    public void setBasis(String element, TmolexBasis basis) {
        // A null basis is ignored, and the tables stay unchanged.
        if (basis == null) {
            return;
        }
        //check for basis existance.if none, this is e.g. for element of
        //charge -> create new one
        if (basisTable.get(element) == null) {
            basisTable.put(element, new HashMap());
        }
        //replace the bases of this element by the new one
        ((HashMap) basisTable.get(element)).clear();
        if (!((HashMap) basisTable.get(element)).containsValue(basis)) {
            ((HashMap) basisTable.get(element)).put(basis.getName(), basis);
            fireMoleculeChangedEvent(MoleculeEvent.BASIS_CHANGED);
        }
        // When the new basis has no ECP object, the element's ECP entries are dropped, so
        // getNumberOfFreeElectrons stops subtracting core electrons for it.
        if (basis.getECPObject() == null) {
            ecpTable.remove(element);
        }
        // Every atom of the element gets this basis and is marked as sharing it. checkSameBasis
        // then recomputes the molecule-wide mixedBasises flag.
        if (getElementList() != null && (ArrayList) getElementList().get(element) != null) {
            ArrayList atomsOfOneElement = (ArrayList) getElementList().get(element);

            for (int i = 0; i < atomsOfOneElement.size(); i++) {
                ORAtom actAtom = (ORAtom) atomsOfOneElement.get(i);
                actAtom.setBasis(basis);
                actAtom.getElement().setSameBasis(true);
            }
            checkSameBasis(element);
        }
    }

    /**
     * This returns a new list in HashMap key order, or null when the element has no entry. An
     * existing but empty map gives an empty list.
     */
    public ArrayList getBasis(String element) {
        if (basisTable.get(element) != null) {

            Set keySet = ((HashMap) basisTable.get(element)).keySet();
            Iterator iter = keySet.iterator();
            TmolexBasis basis = new TmolexBasis();
            ArrayList basises = new ArrayList();
            while (iter.hasNext()) {
                basis = (TmolexBasis) ((HashMap) basisTable.get(element)).get(iter.next());
                basises.add(basis);
            }
            return basises;
        } else {
            return null;
        }
    }

    /**
     * Loads the default basis of the element from the standard basis directory, together with its ECP
     * and the aux and cAux bases of the same name, unless a basis for the element is already set.
     * Point charges ("q") get the basis "none".
     * @param elementSymbol
     * @throws java.lang.Exception */
    public void setDefaultBasis(String elementSymbol) throws Exception {
        // An existing entry, even an empty map, blocks reloading. A basis set earlier is therefore
        // never replaced by the default.
        if (getBasis(elementSymbol) != null) {
            return;
        }
        // Point charges ("q" in any case) get a basis named "none" with no file read and no ECP.
        if ("q".equalsIgnoreCase(elementSymbol)) {
            TmolexBasis basis = new TmolexBasis();
            basis.setName("none");
            setBasis(elementSymbol, basis);
            setAuxBasis(elementSymbol, basis.getName(), basis);
            setCAuxBasis(elementSymbol, basis.getName(), basis);
        } else {
            // The file is the standard basis directory plus the lowercase symbol; for example,
            // "Cu" reads the file "cu".
            File basFile = new File(TmoleXRessources.getStdBasis() + elementSymbol.toLowerCase());
            try {
                if (basFile.exists()) {
                    //get basis
                    BasisReader reader = new BasisReader();
                    TmolexBasis basis = reader.getBasis(basFile, elementSymbol, TmolexBasis.getDefaultBasisName(elementSymbol));
                    // The name is kept because the basis variable is reused for the aux reads
                    // below, and the aux and cAux entries are keyed by the main basis name.
                    String basisname = basis.getName();
                    this.setBasis(elementSymbol, basis);
                    //if basis has ecp, get this too
                    if (!basis.getECP().equals("")) {
                        TmolexECP ecp = reader.getECP(basFile, elementSymbol, basis.getECP());
                        if (ecp == null) {
                            // If the named ECP is not in the file, "def-ecp" is tried. A null
                            // result from both lookups leaves ecpTable unchanged because setECP
                            // ignores null.
                            ecp = reader.getECP(basFile, elementSymbol, "def-ecp");
                        }
                        basis.setECPObject(ecp);
                        setECP(elementSymbol, basis.getName(), ecp);
                    }
                    //get the aux basis set
                    basFile = new File(TmoleXRessources.getjBasis() + elementSymbol.toLowerCase());
                    // Aux and cAux bases are read here only under the main basis name, with no
                    // fallback names.
                    if (basFile.exists()) {
                        basis = reader.getBasis(basFile, elementSymbol, basisname);
                        this.setAuxBasis(elementSymbol, basisname, basis);
                    }
                    //get the cauxbasisSet
                    basFile = new File(TmoleXRessources.getcBasis() + elementSymbol.toLowerCase());
                    if (basFile.exists()) {
                        basis = reader.getBasis(basFile, elementSymbol, basisname);
                        this.setCAuxBasis(elementSymbol, basisname, basis);
                    }
                }
            } catch (Exception e) {
                // Errors are logged, not rethrown. A missing basis file leaves the element with no
                // basis entry, so getBasis(element) returns null afterwards.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /** Rebuilds the basis table of the element from the bases of its atoms.
     * @param element */
    public void changeBasis(String element) {
        // This requires the element to have atoms and a basis map. Bases are keyed by name, so for
        // equal names the first atom's basis object is kept.
        ArrayList atomsElement = (ArrayList) this.getElementList().get(element);
        HashMap allBases = (HashMap) basisTable.get(element);
        allBases.clear();
        for (int i = 0; i < atomsElement.size(); i++) {
            ORAtom actatom = (ORAtom) atomsElement.get(i);
            if (allBases.get(actatom.getBasis().getName()) == null) {
                allBases.put(actatom.getBasis().getName(), actatom.getBasis());
            }
        }
        fireMoleculeChangedEvent(MoleculeEvent.BASIS_CHANGED);
    }

    /** Sets the basis with the given name for all elements, together with its ECP and the aux and cAux bases.
     * For kind of basis names se TmolexBasis.
     * @param basisName
     * @param cfEcp
     * @param cfSoghf
     * @throws java.lang.Exception if the basis was not found for some element */
    public void setSameBasis(String basisName, ControlField cfEcp, ControlField cfSoghf) throws Exception {
        // The EHT lists are rebuilt in element iteration order with one entry per non-"q" element,
        // which keeps names and indices the same length.
        ehtAONames.clear();
        ehtAOIndices.clear();
        // The SOGHF field is switched off first and switched on again only if some ECP name ends
        // in "-2c". The ECP field is only ever switched on here.
        cfSoghf.setActive(false);
        Iterator<Element> iter = elements.keySet().iterator();
        boolean allOk = true;
        StringBuilder errorMessage = new StringBuilder();
        while (iter.hasNext()) {
            String element = iter.next().getSymbol();
            if ("q".equalsIgnoreCase(element)) {
                TmolexBasis basis = new TmolexBasis();
                basis.setName("none");
                setBasis(element, basis);
                setAuxBasis(element, basis.getName(), basis);
                setCAuxBasis(element, basis.getName(), basis);
            } else {
                File basFile = new File(TmoleXRessources.getStdBasis() + element.toLowerCase());
                BasisReader reader = new BasisReader();
                ehtAONames.add(reader.getEHTAOnames(basFile));
                ehtAOIndices.add(new Integer(0));
                TmolexBasis selectedBasis = reader.getBasis(basFile, element, basisName);
                // A missing basis does not stop the loop. Messages for all failing elements are
                // collected and thrown together after the other elements are set.
                if (selectedBasis == null) {
                    errorMessage.append(TmoleX.resBTmoleX.getString("MESS_CHOSEN_BASIS_WASNOT_FOUND")).append(element).append("\u00b7\n");
                    allOk = false;
                } else {
                    if (selectedBasis != null && !"".equals(selectedBasis.getECP())) {
                        cfEcp.setActive(true);
                        if (selectedBasis.getECP().endsWith("-2c")) {
                            cfSoghf.setActive(true);
                        }
                        TmolexECP ecp = reader.getECP(basFile, element, selectedBasis.getECP());
                        selectedBasis.setECPObject(ecp);
                        // The ECP is stored under the requested name, the same key setBasis uses,
                        // so lookups by basis name find it.
                        this.setECP(element, basisName, ecp);
                    }
                    //add basises to the according elements
                    setBasis(element, selectedBasis);
                    //does we find an aux-basisSet?
                    File jbasFile = new File(TmoleXRessources.getjBasis() + element.toLowerCase());
                    TmolexBasis selectedJBasis = reader.getBasis(jbasFile, element, basisName);
                    if (selectedJBasis == null) {
                        // If no aux basis has the chosen name, "universal" is tried. If that is
                        // also missing, setAuxBasis ignores the null.
                        selectedJBasis = reader.getBasis(jbasFile, element, "universal");
                    }
                    setAuxBasis(element, basisName, selectedJBasis);
                    //does we find an cAux-basisSet?
                    jbasFile = new File(TmoleXRessources.getcBasis() + element.toLowerCase());
                    selectedJBasis = reader.getBasis(jbasFile, element, basisName);
                    // The cAux fallbacks are tried in this order: def2-QZVP first, then
                    // def2-QZVPP.
                    if (selectedJBasis == null) {
                        selectedJBasis = reader.getBasis(jbasFile, element, "def2-QZVP");
                    }
                    if (selectedJBasis == null) {
                        selectedJBasis = reader.getBasis(jbasFile, element, "def2-QZVPP");
                    }
                    setCAuxBasis(element, basisName, selectedJBasis);
                    setAllSameBasis(true);
                }
            }
        }
        if (!allOk) {
            throw new Exception(errorMessage.toString());
        }
    }

    /**
     * Every element must already have a basis entry, because both default methods loop over
     * getBasis(element).
     */
    public void setDefaultAuxBasises() throws Exception {
        new BasisReader();
        Iterator<Element> iter = elements.keySet().iterator();
        while (iter.hasNext()) {
            String element = iter.next().getSymbol();
            setDefaultAuxBasis(element);
            setDefaultCAuxBasis(element);
        }
    }

    /**
     * Sets the aux basis (from the jbas directory) for every basis of the chosen element. If there is none with the
     * name of the basis, "universal" is tried.
     * @param elementSymbol the element which should be provided with auxBasises.
     */
    public void setDefaultAuxBasis(String elementSymbol) throws Exception {
        BasisReader reader = new BasisReader();
        File jbasFile = new File(TmoleXRessources.getjBasis() + elementSymbol.toLowerCase());
        // There is one aux entry per main basis of the element, keyed by that basis's name.
        for (int i = 0; i < getBasis(elementSymbol).size(); i++) {
            if ("q".equalsIgnoreCase(elementSymbol)) {
                TmolexBasis basis = new TmolexBasis();
                basis.setName("none");
                this.setAuxBasis(elementSymbol, basis.getName(), basis);
            } else {
                String basisName = ((TmolexBasis) getBasis(elementSymbol).get(i)).getName();
                TmolexBasis auxBasis = reader.getBasis(jbasFile, elementSymbol, basisName);
                if (auxBasis == null) {
                    auxBasis = reader.getBasis(jbasFile, elementSymbol, "universal");
                }
                this.setAuxBasis(elementSymbol, basisName, auxBasis);
            }
        }
    }

    public void setDefaultCAuxBasis(String elementSymbol) throws Exception {
        BasisReader reader = new BasisReader();
        File cbasFile = new File(TmoleXRessources.getcBasis() + elementSymbol.toLowerCase());
        for (int i = 0; i < getBasis(elementSymbol).size(); i++) {
            if ("q".equalsIgnoreCase(elementSymbol)) {
                TmolexBasis basis = new TmolexBasis();
                basis.setName("none");
                this.setCAuxBasis(elementSymbol, basis.getName(), basis);
            } else {
                String basisName = ((TmolexBasis) getBasis(elementSymbol).get(i)).getName();
                TmolexBasis auxBasis = reader.getBasis(cbasFile, elementSymbol, basisName);
                // The cAux fallbacks are tried in this order: def2-QZVPP first, then def2-QZVP.
                if (auxBasis == null) {
                    auxBasis = reader.getBasis(cbasFile, elementSymbol, "def2-QZVPP");
                }
                if (auxBasis == null) {
                    auxBasis = reader.getBasis(cbasFile, elementSymbol, "def2-QZVP");
                }
                this.setCAuxBasis(elementSymbol, basisName, auxBasis);
            }
        }
    }

    /** Puts the given Basis for the given Atom into the auxBasisTable.
     * @param element String
     * @param basisName String
     * @param basis TmolexBasis */
    public void setAuxBasis(String element, String basisName, TmolexBasis basis) {
        // A null basis is ignored, so a failed lookup keeps any earlier entry under that name.
        if (basis == null) {
            return;
        }
        if (auxBasisTable.get(element) == null) {
            auxBasisTable.put(element, new HashMap());
        }
        ((HashMap) auxBasisTable.get(element)).put(basisName, basis);
    }

    /**
     * Puts the given basis for the given atom into the ca_basis table
     * @param element
     * @param basisName
     * @param basis
     */
    public void setCAuxBasis(String element, String basisName, TmolexBasis basis) {
        if (basis == null) {
            return;
        }
        if (cAuxBasisTable.get(element) == null) {
            cAuxBasisTable.put(element, new HashMap());
        }
        ((HashMap) cAuxBasisTable.get(element)).put(basisName, basis);
    }

    /**
     * Sets the aux bases of an element in the auxBasis table
     * @param element some element
     * @param auxen the aux bases for this element
     */
    public void setAuxbasises(String element, HashMap auxen) {
        // The map is stored as given, not copied, so later changes by the caller show up here.
        auxBasisTable.put(element, auxen);
    }

    /**
     * Sets the cAux bases of an element in the cAuxBasis table
     * @param element some element
     * @param auxen the aux bases for this element
     */
    public void setCAuxbasises(String element, HashMap auxen) {
        cAuxBasisTable.put(element, auxen);
    }

    /**
     * Returns a hash with the aux Bases for this element.
     * If there is no auxbasis for this element, null is returned.
     * @param element the element symbol
     * @return Aux Bases
     */
    public HashMap getAuxBasis(String element) {
        if (auxBasisTable.get(element) != null) {//there is already a basis
            return (HashMap) auxBasisTable.get(element);
        } else {
            return null;
        }
    }

    public HashMap getCAuxBasis(String element) {
        if (cAuxBasisTable.get(element) != null) {//there is already a basis
            return (HashMap) cAuxBasisTable.get(element);
        } else {
            return null;
        }
    }

    /** The difference of the number of free electrons and the number of electrons in the MO list.
     * If the MO list has no number of electrons (-1), the declared charge will be used.
     * @param ecp
     * @return nrAEl-nrOfElInMos (or the declared charge (maybe 0))*/
    public float computeCharge(boolean ecp) {
        int moelec = moList.getNrOfElectrons();
        // For example, 10 free electrons with 9 in the MOs gives a charge of 1.
        float retval = getNumberOfFreeElectrons(ecp) - moelec;
        // -1 means the MO list holds no electron count, so the declared charge is returned (0 if
        // none was set).
        if (moelec == -1) {
            if (this.getCharge() != 0) {
                retval = this.getCharge();
            } else {
                retval = 0f;
            }
        }
        return retval;
    }

    /** Sets the charge of the molecule.
     * @param chrg the charge
     * @param setMos if true, the occupied MOs are set for this charge too*/
    public void setCharge(float chrg, boolean setMos) {
        super.setCharge(chrg);
        if (setMos) {
            moList.setOccupiedMOs(chrg);
        }
    }

    /** Returns the number of electrons of the molecule, without the electrons replaced by ECPs if ecp is true. */
    public int getNumberOfFreeElectrons(boolean ecp) {
        int NrEl = getNumberOfElectrons();
        if (ecp) {
            // Without mixed bases, each element's ECP is taken from its first basis and multiplied
            // by the atom count. For example, 2 atoms with a 28-electron ECP subtract 56.
            if (mixedBasises == false) {
                Set keySet = this.getElementList().keySet();
                Iterator iter = keySet.iterator();

                while (iter.hasNext()) {
                    // getElementList is keyed by symbol strings, whereas elements is keyed by
                    // Element objects.
                    String element = (String) iter.next();

                    HashMap ecpsOneElement = (HashMap) ecpTable.get(element);

                    if (ecpTable.get(element) != null && (TmolexECP) ecpsOneElement.get((((TmolexBasis) getBasis(element).get(0))).getName()) != null) {
                        NrEl -= ((ArrayList) this.getElementList().get(element)).size() * ((TmolexECP) ecpsOneElement.get((((TmolexBasis) getBasis(element).get(0))).getName())).getNumberOfElectrons();
                    }
                }
            } else {
                // With mixed bases, each atom subtracts the ECP stored under its own basis name.
                ArrayList allAtoms = this.getAtoms();

                for (int i = 0; i < allAtoms.size(); i++) {
                    ORAtom actAtom = (ORAtom) allAtoms.get(i);

                    if (ecpTable.get(actAtom.getElement().getSymbol()) != null && ((HashMap) ecpTable.get(actAtom.getElement().getSymbol())).get(actAtom.getBasis().getName()) != null) {
                        NrEl -= ((TmolexECP) ((HashMap) ecpTable.get(actAtom.getElement().getSymbol())).get(actAtom.getBasis().getName())).getNumberOfElectrons();
                    }
                }
            }
        }
        return NrEl;
    }

    /**This method calculates all bonds between all atoms in the molecule.*/
    @Override
    public void setBonds() {
        TmolexBondEvaluator eval = new TmolexBondEvaluator(this);
        eval.setBonds();
    }

    /** Returns the number of cartesian basis functions of the molecule. If there are mixed bases,
     * the basis of every single atom is counted.
     * @return number of cartesian basis functions
     */
    public int getCartesianBF() {
        int nbf = 0;
        // With no bases loaded the count is 0.
        if (basisTable.isEmpty()) {
            return nbf;
        }
        Set keySet = this.getElementList().keySet();
        Iterator iter = keySet.iterator();
        // For example, 3 atoms whose basis has 14 cartesian functions contribute 42.
        if (mixedBasises == false) {
            iter = keySet.iterator();
            while (iter.hasNext()) {
                String symbol = (String) iter.next();
                ArrayList basises = this.getBasis(symbol);
                if (basises != null && basises.get(0) != null) {
                    nbf += ((TmolexBasis) basises.get(0)).getNumberOfCartesianBF()
                            * ((ArrayList) this.getElementList().get(symbol)).size();
                }
            }
        } else {
            while (iter.hasNext()) {
                String symbol = (String) iter.next();
                ArrayList atomsOfElement = (ArrayList) this.getElementList().get(symbol);
                for (int i = 0; i < atomsOfElement.size(); i++) {
                    ORAtom actAtom = (ORAtom) atomsOfElement.get(i);
                    TmolexBasis basis = actAtom.getBasis();
                    if (basis != null) {
                        nbf += basis.getNumberOfCartesianBF();
                    }
                }
            }
        }

        return nbf;
    }

    /** returns if the molecule has atoms of the same element with different basises.
     * @return true, if there are different basises for any element*/
    public boolean ixMixedBasises() {
        return mixedBasises;
    }

    /** This method checks if there are different basises for any element. If yes - they will be entered in mixedbasises
     * if not its value will be resetted.
     * @param element*/
    public void checkSameBasis(String element) {
        // The element must have at least one atom. Every atom is compared with the first atom's
        // basis name.
        ArrayList atomsOneElement = (ArrayList) this.getElementList().get(element);
        boolean tempmixedBasises = false;
        String newBasis = "";
        String oldBasis = ((ORAtom) atomsOneElement.get(0)).getBasis().getName();
        for (int i = 0; i < atomsOneElement.size(); i++) {
            newBasis = ((ORAtom) atomsOneElement.get(i)).getBasis().getName();
            if (!newBasis.equals(oldBasis)) {
                tempmixedBasises = true;
            }
        }
        //check if at all
        mixedBasises = false;
        Iterator<Element> iter = elements.keySet().iterator();
        while (iter.hasNext()) {
            Element e = iter.next();
            if (e.getSymbol().equals(element)) {
                e.setSameBasis(!tempmixedBasises);
            }
            if (!e.isSameBasis()) {
                mixedBasises = true;
            }
        }
    }

    /** FUr verschiedene Elementarten kann es nur eine ecp geben, fuer gleiche Elementarten vlt. verschiedene, daher muss nur der KErnbasisname angegeben werden.
     * @param element
     * @param basisName
     * @param ecp */
    public void setECP(String element, String basisName, TmolexECP ecp) {
        if (ecp == null) {
            return;
        }
        if (ecpTable.get(element) == null) {
            ecpTable.put(element, new HashMap());
        }

        // Any existing ECP under this basis name is replaced.
        if (((HashMap) ecpTable.get(element)).get(basisName) == null) {
            ((HashMap) ecpTable.get(element)).put(basisName, ecp);
        } else {
            ((HashMap) ecpTable.get(element)).remove(basisName);
            ((HashMap) ecpTable.get(element)).put(basisName, ecp);
        }
    }

    /** returns if any of the ECPs is a twoComponentEcp
     * @return */
    public boolean isTwoComponentEcpUsed() {
        // An ECP counts only if it is stored under the name of a basis that is actually in
        // basisTable for that element.
        Iterator itBasis = basisTable.keySet().iterator();
        while (itBasis.hasNext()) {
            String element = (String) itBasis.next();
            Iterator iterbasis = ((HashMap) basisTable.get(element)).keySet().iterator();
            while (iterbasis.hasNext()) {
                String basisName = (String) iterbasis.next();
                TmolexBasis txBasis = (TmolexBasis) ((HashMap) basisTable.get(element)).get(basisName);
                if (txBasis != null
                        && ecpTable.get(element) != null
                        && ((HashMap) ecpTable.get(element)).get(basisName) != null) {
                    if (((TmolexECP) (((HashMap) ecpTable.get(element)).get(basisName))).getName().endsWith("-2c")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** returns if any ECP is used for a basis of the molecule
     * @return */
    public boolean isEcpUsed() {
        Iterator itBasis = basisTable.keySet().iterator();
        while (itBasis.hasNext()) {
            String element = (String) itBasis.next();
            Iterator iterbasis = ((HashMap) basisTable.get(element)).keySet().iterator();
            while (iterbasis.hasNext()) {
                String basisName = (String) iterbasis.next();
                TmolexBasis txBasis = (TmolexBasis) ((HashMap) basisTable.get(element)).get(basisName);
                if (txBasis != null
                        && (ecpTable.get(element) != null)
                        && (((HashMap) ecpTable.get(element)).get(basisName)) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * removes the given Atom
     * @param atom
     */
    @Override
    public void removeAtom(BasicAtom atom) {
        removeAtom(atom, true);
    }

    @Override
    public void removeAtom(BasicAtom atom, boolean resetMolecule) {
        super.removeAtom(atom, resetMolecule);
        // The element's tables are dropped only when no atom of that element is left. The check
        // uses Element keys.
        if (!this.getElements().keySet().contains(atom.getElement())) {
            if (basisTable.get(atom.getElement().getSymbol()) != null) {
                basisTable.remove(atom.getElement().getSymbol());
            }
            if (auxBasisTable.get(atom.getElement().getSymbol()) != null) {
                auxBasisTable.remove(atom.getElement().getSymbol());
            }
            if (cAuxBasisTable.get(atom.getElement().getSymbol()) != null) {
                cAuxBasisTable.remove(atom.getElement().getSymbol());
            }
            if (ecpTable.get(atom.getElement().getSymbol()) != null) {
                ecpTable.remove(atom.getElement().getSymbol());
            }
        }
        // resetMolecule renumbers the IDs and clears the MOs with a message, so callers pass false
        // when they do that themselves.
        if (resetMolecule) {
            this.resetMolecule(false);
        }
    }

    /**
     * resets the ids and clears the MOs if there are any
     */
    @Override
    public void resetMolecule(boolean doInternalMolecule) {
        //reset IDs. They are connected with the corresponding atoms, so it is important that they are in right sequence
        for (int i = 0; i < molecule.getAtoms().size(); i++) {
            molecule.getAtoms().get(i).setID(i + 1);
        }
        //check if mos are there, if yes, clear them.
        boolean ecp = false;
        if (!ecpTable.isEmpty()) {
            ecp = true;
        }
        // The change event fires before the MO list is cleared, and setMOList then fires its own
        // event.
        fireMoleculeChangedEvent(MoleculeEvent.MOLECULECHANGED);
        if (this.getMOList().getNrOfMOs() > 0) {
            this.setMOList(new SCFMOList(), ecp);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmolexPanel.resBTmoleX.getString("MESS_NUMBER_OF_ATOMS_CHANGED_START_GENERATE_MOS_AGAIN"));
        }

    }

    public HashMap getECP(String element) {
        return (HashMap) ecpTable.get(element);
    }

    /**
     * Sets a new SCFMOList without copying it.
     * @param list the new list
     */
    public void setMOList(SCFMOList list, boolean ecp) {
        // The list is kept as given. Its neutral electron count is recomputed from the current
        // atoms and ECP flag.
        moList = list;
        moList.setNeutralNrOfElectrons(getNumberOfFreeElectrons(ecp));
        fireMoleculeChangedEvent(MoleculeEvent.MOLIST_CHANGED);
    }

    /** Returns the MOList of this TmoleXMolecule */
    public SCFMOList getMOList() {
        return moList;
    }

    /**
     * @return the auxBasisTable
     */
    public HashMap getAuxBasisTable() {
        return auxBasisTable;
    }

    /**
     * @return the basisTable
     */
    public HashMap getBasisTable() {
        return basisTable;
    }

    /**
     * @param basisTable the basisTable to set
     */
    public void setBasisTable(HashMap basisTable) {
        this.basisTable = basisTable;
    }

    /**
     * @return the ecpTable
     */
    public HashMap getEcpTable() {
        return ecpTable;
    }

    /**
     * @param ecpTable the ecpTable to set
     */
    public void setEcpTable(HashMap ecpTable) {
        this.ecpTable = ecpTable;
    }

    /**
     * If all are the same basis, it returns the name of the basis,
     * "mixed basis set" otherwise
     */
    public String getOneBasis() {
        if (!allSameBasis) {
            return "mixed basis set";
        }
        if (!basisTable.isEmpty()) {
            // This uses the first element in key order and the first basis value in its map. That
            // map must be present and non-empty.
            Iterator iter = ((HashMap) basisTable.get(elements.keySet().iterator().next().getSymbol())).values().iterator();
            TmolexBasis basis = (TmolexBasis) iter.next();
            return basis.getName();
        } else {
            return null;
        }
    }

    /**
     * @return the allSameBasis
     */
    public boolean isAllSameBasis() {
        return allSameBasis;
    }

    /**
     * @param allSameBasis the allSameBasis to set
     */
    public void setAllSameBasis(boolean allSameBasis) {
        this.allSameBasis = allSameBasis;
    }

    /**
     * @return the ehtAONames
     */
    public ArrayList<ArrayList> getEhtOANames() {
        return ehtAONames;
    }

    /**
     * @return the ehtAOIndices
     */
    public ArrayList getEhtAOIndices() {
        return ehtAOIndices;
    }

    /**
     * calculates the molecule's formula
     *
     * @return the moleculeFormula
     */
    public String getFormula() {
        if (formula == null) {
            formula = createFormula();
        }
        return formula;
    }

    /**
     * sets the molecule's formula
     * @param formula
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getSMILES() {
        if (smiles == null) {
            smiles = createSmiles();
        }
        return smiles;
    }

    public void setSMILES(String SMILES) {
        smiles = SMILES;
    }

    /**
     * empties the basis, ecp and aux basis tables, the MO list, the elements and the atoms
     */
    public void clearAll() {
        basisTable.clear();
        ecpTable.clear();
        auxBasisTable.clear();
        moList.clear();
        elements.clear();
        super.clearAtoms();
    }

    /**
     * Sets the new element for the atom, adds the element and its default basis to the molecule
     * and removes the tables of the old element if checkElement(oldElement) is true.
     * If oldElement is null, the current element of the atom is used.
     * @return false if newElement is null
     */
    public boolean setNewElement(Element newElement, ORAtom atom, Element oldElement) throws Exception {
        if (newElement != null) {
            if (oldElement == null) {
                oldElement = atom.getElement();
            }
            //set new element
            if (atom.getElement() != newElement) {
                atom.setElement(newElement);
            }
            boolean alreadyThere = false;
            // Elements are compared by symbol, so a different Element instance with the same
            // symbol counts as already present.
            Iterator<Element> iter = elements.keySet().iterator();
            while (iter.hasNext()) {
                if (iter.next().getSymbol().equals(atom.getElement().getSymbol())) {
                    alreadyThere = true;
                }
            }
            if (!alreadyThere) {
                // The value stored for a new element is its COSMO radius.
                getElements().put(newElement, newElement.getCosmoRadius());
            }

            /// chnge basis table
            setDefaultBasis(newElement.getSymbol());
            atom.setBasis((TmolexBasis) getBasis(newElement.getSymbol()).get(0));
            //remove entry from list.
            if (checkElement(oldElement)) {
                if (basisTable.containsKey(oldElement.getSymbol())) {
                    basisTable.remove(oldElement.getSymbol());
                }
                if (ecpTable.containsKey(oldElement.getSymbol())) {
                    ecpTable.remove(oldElement.getSymbol());
                }
                if (auxBasisTable.containsKey(oldElement.getSymbol())) {
                    auxBasisTable.remove(oldElement.getSymbol());
                }
                if (cAuxBasisTable.containsKey(oldElement.getSymbol())) {
                    cAuxBasisTable.remove(oldElement.getSymbol());
                }
            }
            return true;


        } else {
            return false;
        }
    }

    public void readConstraints(String constraintsString) {
        readConstraints(constraintsString, true);
    }

    /**
     * Reads the constraints (stre, bend, tors), one per line, with their min/start, max/end and stepsize values,
     * and adds them to the molecule. Nothing is read if the molecule already has constraints.
     * Constraints with a stepsize and different min and max values become scans.
     * @param constraintsString
     * @param doCheckContraints passed on to addConstraint
     * */
    public void readConstraints(String constraintsString, boolean doCheckContraints) {
        // Constraints are read only into a molecule that has none, and the constraints list is
        // replaced.
        if (getConstraintCount() == 0) {
            // Lines are split on the platform line separator, so input has to use that separator
            // or it is read as a single constraint.
            String[] constraintStrings = constraintsString.trim().split(System.getProperty("line.separator"));
            constraints = new ArrayList<BasicConstraint>();

            String strConstraints;
            float scanMin = 0, scanMax = 0, stepsize = 0;
            for (int i = 0; i < constraintStrings.length; i++) {
                String kind;
                int[] atomIds;
                String[] atomSymbols;
                strConstraints = constraintStrings[i];
                // Each kind needs its trailing space. Any other line still becomes a constraint,
                // with no atoms and kind "".
                if (strConstraints.startsWith("stre ")) {
                    atomIds = new int[2];
                    atomSymbols = new String[2];
                    kind = "stre";
                } else if (strConstraints.startsWith("bend ")) {
                    atomIds = new int[3];
                    atomSymbols = new String[3];
                    kind = "bend";
                } else if (strConstraints.startsWith("tors ")) {
                    atomIds = new int[4];
                    atomSymbols = new String[4];
                    kind = "tors";
                } else {
                    atomIds = new int[0];
                    atomSymbols = new String[0];
                    kind = "";
                }
                readAtoms(atomIds, atomSymbols, strConstraints);
                constraints.add(new BasicConstraint(atomIds, atomSymbols));


                Matcher m;
                // The values are reset for every line so they do not carry over to the next
                // constraint.
                scanMin = 0;
                scanMax = 0;
                stepsize = 0;
                //check for min/max parts of strings
                if (strConstraints.indexOf("min") != -1) {
                    // The value is the first decimal found after the keyword. For example, "min
                    // 1.20 max 1.50" gives scanMin 1.2 and scanMax 1.5. "min" takes precedence
                    // over "start" on the same line.
                    m = pDecimal.matcher(strConstraints);
                    if (m.find(strConstraints.indexOf("min"))) {
                        scanMin = Float.parseFloat(strConstraints.substring(m.start(), m.end()));
                    }
                } else if (strConstraints.indexOf("start") != -1) {
                    m = pDecimal.matcher(strConstraints);
                    if (m.find(strConstraints.indexOf("start"))) {
                        scanMin = Float.parseFloat(strConstraints.substring(m.start(), m.end()));
                    }
                }
                if (strConstraints.indexOf("max") != -1) {
                    m = pDecimal.matcher(strConstraints);
                    if (m.find(strConstraints.indexOf("max"))) {
                        scanMax = Float.parseFloat(strConstraints.substring(m.start(), m.end()));
                    }
                } else if (strConstraints.indexOf(" end") != -1) {
                    m = pDecimal.matcher(strConstraints);
                    if (m.find(strConstraints.indexOf(" end"))) {
                        scanMax = Float.parseFloat(strConstraints.substring(m.start(), m.end()));
                    }
                }

                if (strConstraints.indexOf("stepsize") != -1) {
                    m = pDecimal.matcher(strConstraints);
                    if (m.find(strConstraints.indexOf("stepsize"))) {
                        stepsize = Float.parseFloat(strConstraints.substring(m.start(), m.end()));
                    }
                }
                // A scan needs a nonzero stepsize and different min and max values.
                if (stepsize != 0 && scanMin != scanMax) {
                    if (scanMin == 0 && scanMax == 0) {
                        if (scanMin != 0) {
                            constraints.get(constraints.size() - 1).setValue(scanMin);
                        } else {
                            constraints.get(constraints.size() - 1).setValue(scanMax);
                        }
                    } else {
                        //different min and max values with a stepsize: this is a scan
                        (constraints.get(constraints.size() - 1)).setScan(scanMin, scanMax, stepsize);
                        constraints.get(constraints.size() - 1).setScan(true);
                    }
                } else {
                    // Without a scan, a single value is stored: max when min is 0 and the two
                    // differ, otherwise min. For example, "max 1.5" alone gives 1.5.
                    if (scanMin != scanMax && scanMin == 0) {
                        constraints.get(constraints.size() - 1).setValue(scanMax);
                    } else {
                        constraints.get(constraints.size() - 1).setValue(scanMin);
                    }
                }
                constraints.get(constraints.size() - 1).setKind(kind);
                addConstraint(constraints.get(constraints.size() - 1), doCheckContraints);

            }
        }
    }

    private void readAtoms(int atomIds[], String[] atomSymbols, String strConstraints) {
        String[] strValues;
        // Tokens are split on runs of spaces, and token 0 is the kind. For example, "c12" gives
        // symbol "c" and id 12, and "12" gives symbol "" and id 12. A token like "c12x" makes
        // parseInt fail, so that slot stays 0 and null.
        strValues = strConstraints.trim().split(" +");
        for (int i = 0; i < atomIds.length; i++) {
            // Lines with fewer tokens than the kind needs leave the remaining ids at 0 and their
            // symbols at null.
            if (strValues.length > (i + 1)) {
                strValues[1 + i] = strValues[1 + i].trim();
                try {
                    Matcher m = pNumber.matcher(strValues[1 + i]);
                    if (m.find()) {
                        atomIds[i] = Integer.parseInt(strValues[1 + i].substring(m.start()));
                        atomSymbols[i] = strValues[1 + i].substring(0, m.start());
                    }
                } catch (NumberFormatException nfe) {
                //do nothing. this is not that important. It is not important if this gets wrong, but if
                //the missing part of a constraint gets fixed later
                }
            }
        }
    }

    /** This method is needed at some places of this program to copy the cords of one molecule to another.
     * It should be used only, if the formula is equal for both molecules,
     * i. e. second molecule is just a type of first where things like molecule coordinates where changed.*/
    public void copyCoord(ORMolecule molecule, boolean copyBonds) {

        ArrayList<BasicAtom> atomList = molecule.getAtoms();
        for (int i = 0; i < atomList.size(); i++) {
            BasicAtom atom = atomList.get(i);
            // Atoms beyond this molecule's count are appended with addAtom(atom, false), so they
            // get their element's default basis without an MO check. Existing atoms only take the
            // new position. Surplus atoms already here are kept.
            if (this.getAtoms().size() - 1 < i) {
                this.addAtom(atom, false);
            } else {
                this.getAtoms().get(i).setPosition(atom.getPosition()[0], atom.getPosition()[1], atom.getPosition()[2]);
            }
        }
        ArrayList molbonds = molecule.getBonds();
        if (copyBonds) {
            for (int i = 0; i < molbonds.size(); i++) {
                BasicBond bond = (BasicBond) molbonds.get(i);
                // Bond ends are looked up in the source atom list, and those indices are used on
                // this molecule. This holds only if both molecules list their atoms in the same
                // order.
                int a1 = atomList.indexOf(bond.getAtom0());
                int a2 = atomList.indexOf(bond.getAtom1());
                // Bonds are matched by position. Bonds past this molecule's bond count are added,
                // and the rest get their status overwritten.
                if (this.getBonds().size() - 1 < i) {
                    this.addBond(bond);
                } else {
                    this.setBond(a1, a2, bond.getStatus());
                }
            }
        }

        this.setCharge(molecule.getCharge());
    }

    /**
     * Creates a clone of this molecule. The MO list of the clone is empty.
     * @return the cloned molecule
     */
    @Override
    public TmoleXMolecule clone() {
        // super.clone gives the copy; the per-element basis maps are copied, but HashMap.clone is
        // shallow, so the ECP and aux inner maps and the basis and ECP objects stay shared with
        // this molecule. Changing such a shared inner map through one molecule changes it for
        // both, while putting or removing whole element entries does not.
        TmoleXMolecule clonedMolecule = (TmoleXMolecule) super.clone();
        for (int i = 0; i < this.getAtomCount(); i++) {
            // Each cloned atom gets the cloned molecule as its listener, so element and position
            // changes update the clone's tables.
            clonedMolecule.getORAtom(i).addAtomChangeListener(clonedMolecule);
        }
        clonedMolecule.basisTable = (HashMap) basisTable.clone();
        for (Object key : basisTable.keySet()) {
            clonedMolecule.basisTable.put(key, ((HashMap) basisTable.get(key)).clone());
        }
        clonedMolecule.ecpTable = (HashMap) ecpTable.clone();
        clonedMolecule.auxBasisTable = (HashMap) auxBasisTable.clone();
        clonedMolecule.cAuxBasisTable = (HashMap) cAuxBasisTable.clone();
        clonedMolecule.ehtAOIndices = (ArrayList) ehtAOIndices.clone();
        clonedMolecule.ehtAONames = (ArrayList) ehtAONames.clone();
        // The clone starts with an empty MO list; MOs are never carried over.
        clonedMolecule.moList = new SCFMOList();
        if (this.getMolecule2DImage() != null) {
            // Scaling to the same width and height produces a separate Image object for the clone.
            clonedMolecule.molecule2DImage = this.getMolecule2DImage().getScaledInstance(this.getMolecule2DImage().getWidth(null), this.getMolecule2DImage().getHeight(null), Image.SCALE_FAST);
        }
        if (this.getMolecule3DImage() != null) {
            // getSubimage shares its raster with the source image, so the clone's 3D image shows
            // later pixel changes made to this molecule's image.
            clonedMolecule.molecule3DImage = this.getMolecule3DImage().getSubimage(0, 0, this.getMolecule3DImage().getWidth(), this.getMolecule3DImage().getHeight());
        }
        if (this.getPeriodicity() != null) {
            try {
                clonedMolecule.setPeriodicity(this.getPeriodicity().clone());
            } catch (CloneNotSupportedException ex) {
            }
        }
        return clonedMolecule;
    }

    /**
     * This will be called if some atom in the molecule changes its state.
     * If the element of the atom changed, the new element is set. If its position changed,
     * the internal coordinates are cleared and the point group is set to C1.
     */
    @Override
    public void atomChanged(AtomEvent ae) {
        if (ae.getType() == AtomEvent.ELEMENT_CHANGED) {
            try {
                // The event's old element is passed on so the tables of an element with no atoms
                // left can be dropped.
                setNewElement(((ORAtom) ae.getSource()).getElement(), (ORAtom) ae.getSource(), ae.getOldElement());
            } catch (Exception ex) {
                CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        } else if (ae.getType() == AtomEvent.COORDS_CHANGED) {
            if (intCoordList != null) {
                intCoordList.clear();
            }
            // The point group is reset only when it is not already C1.
            if (!"C1".equals(this.getPointGroup().getSfSymbol())) {
                setPointGroup("C1");
            }
        }
    }

    /**
     * @return the molecule3DImage
     */
    public BufferedImage getMolecule3DImage() {
        return molecule3DImage;
    }

    /**
     * @param molecule3DImage the molecule3DImage to set
     */
    public void setMolecule3DImage(BufferedImage molecule3DImage) {
        this.molecule3DImage = molecule3DImage;
    }

    /**
     * @return the molecule2DImage
     */
    public Image getMolecule2DImage() {
        return molecule2DImage;
    }

    /**
     * @param molecule2DImage the molecule2DImage to set
     */
    public void setMolecule2DImage(Image molecule2DImage) {
        this.molecule2DImage = molecule2DImage;
    }

    public boolean isAim() {
        return isAim;
    }

    public void setIsAim(boolean isAim) {
        this.isAim = isAim;
    }

    public AIM getAim() {
        return aim;
    }

    public void setAim(AIM aim) {
        this.aim = aim;
    }
}
