package de.zenrinia.tmolex.control;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.chemistry.ExtendedMolecule;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.chemistry.Periodicity;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.tmolex.ORio.ControlReader;
import de.zenrinia.tmolex.ORio.ControlWriter;
import de.zenrinia.tmolex.ORio.CoordsReader;
import de.zenrinia.tmolex.ORio.FieldNotFoundException;
import de.zenrinia.tmolex.ORio.ORMoleculeReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.InternalCoord;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.ORGradientList;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.control.event.ControlListener;
import de.zenrinia.tmolex.handler.IntCoordHandler;
import de.zenrinia.tmolex.handler.MOHandler;
import de.zenrinia.tmolex.util.Patterns;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 *
 * A class to handle all the Data of the TURBOMOLE Control File
 */
public class ControlData implements Cloneable {

    /* a Molecule that is filled with the data from the Control file ...*/
    private TmoleXMolecule molecule = new TmoleXMolecule();

    private ORMolecule secondMolecule;
    private ORGradientList gradientList = new ORGradientList();

    private static boolean basisError = false;

    /** the Keywords of the Control file*/
    private ControlKeywords keywords;

    /** the lineBreak for the platform */
    public static String lineBreak;

    /**     * List of all Control Change Listeners */
    private ArrayList<ControlListener> controlListener;

    private long lastTime;
    private File file3D;

    /** if the original atoms should be kept*/
    private boolean keepAtoms = false;


    /** Creates a new instance of ControlData with the default keywords.*/
    public ControlData() {
        // The lineBreak is static and is reset by every constructor that takes a boolean. It
        // starts with a space.
        this(false);
    }

    public ControlData(boolean isEmptyDefaultJob) {
        init(isEmptyDefaultJob);
        controlListener = new ArrayList<>();

        //determine the line break according to the operating system
        if (System.getProperty("file.separator").equals("/")) {
            lineBreak = " \n";
        } else {
            lineBreak = " \r\n";
        }
    }

    /* creates an instance without keywords */
    public ControlData(int empty) {
        // This constructor sets neither keywords nor lineBreak. getControlField needs keywords
        // assigned first, for example through reset or readControl.
        controlListener = new ArrayList<>();
    }

    /**     * Initialize the ControlData and all included classes */
    private void init(boolean isEmptyDefaultJob) {
        keywords = new ControlKeywords(isEmptyDefaultJob);
    }

    /** Resets the ControlData and the included classes to their defaults*/
    public void reset() {
        init(false);
        if (!keepAtoms) {
            // With keepAtoms set, the atoms survive a reset while keywords, gradients and file3D
            // are still cleared.
            molecule.clearAll();
        }
        gradientList.clear();

        this.file3D = null;
    }

    /** copies a BasicMolecule into the ControlData molecule. */
    public void copyToMolecule(BasicMolecule basicMolecule) {

        //if there is no TmoleX molecule yet
        if (molecule.getAtoms() == null || molecule.getAtomCount() <= 0) {

            if (basicMolecule instanceof TmoleXMolecule) {
                molecule = (TmoleXMolecule) basicMolecule;
            } else if (basicMolecule instanceof ExtendedMolecule) {
                if (((ExtendedMolecule) basicMolecule).getMolecule() instanceof TmoleXMolecule) {
                    molecule = (TmoleXMolecule) ((ExtendedMolecule) basicMolecule).getMolecule();
                } else if (((ExtendedMolecule) basicMolecule).getMolecule() instanceof ExtendedMolecule) {
                    if (((ExtendedMolecule) ((ExtendedMolecule) basicMolecule).getMolecule()).getMolecule() instanceof TmoleXMolecule) {
                        molecule = (TmoleXMolecule) ((ExtendedMolecule) ((ExtendedMolecule) basicMolecule).getMolecule()).getMolecule();
                    }
                }
            }


            if (molecule.getAtomCount() == 0) {
                //copy all the atoms
                for (int i = 0; i < basicMolecule.getAtomCount(); i++) {
                    molecule.addAtom(basicMolecule.getAtom(i), false);
                }

                //copy all the bonds
                for (int i = 0; i < basicMolecule.getBondCount(); i++) {
                    molecule.addBond(basicMolecule.getBond(i));
                }

                //copy the constraints
                for (int i = 0; i < basicMolecule.getConstraintCount(); i++) {
                    molecule.addConstraint(basicMolecule.getConstraint(i));
                }
            }
            return;
        }

        /* the old atoms and the coordinates of them are overwritten, coordinates of
         additional atoms are added to the Progam and the old bonds are overwritten */
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            //if there are still atoms of the old molecules ...
            if (i <= basicMolecule.getAtomCount() - 1) {
                if (!molecule.getAtom(i).getElement().equals(basicMolecule.getAtom(i).getElement())) {
                    //... reset the elements
                    molecule.getAtom(i).setElement(basicMolecule.getAtom(i).getElement());
                    molecule.setSettingsForAnAtom((ORAtom) molecule.getAtom(i));
                }
                if (molecule.getAtom(i).getCharge() != basicMolecule.getAtom(i).getCharge()) {
                    //... reset the charge
                    molecule.getAtom(i).setCharge(basicMolecule.getAtom(i).getCharge());
                }
                molecule.getAtom(i).setPosition(basicMolecule.getAtom(i).getPosition()[0],
                        basicMolecule.getAtom(i).getPosition()[1],
                        basicMolecule.getAtom(i).getPosition()[2]);
            } else {
                molecule.removeAtom(molecule.getAtom(i--));
            }
        }

        //number of atoms has changed??
        if (molecule.getAtomCount() < basicMolecule.getAtomCount()) {
            int start = molecule.getAtomCount();
            for (int i = start; i < basicMolecule.getAtomCount(); i++) {
                molecule.addAtom(basicMolecule.getAtom(i), false);
            }
        }

        //copy all the bonds
        molecule.getBonds().clear();
        for (int i = 0; i < basicMolecule.getBondCount(); i++) {
            molecule.addBond(basicMolecule.getBond(i));
        }

        //copy the constraints
        molecule.getConstraints().clear();
        for (int i = 0; i < basicMolecule.getConstraintCount(); i++) {
            molecule.addConstraint(basicMolecule.getConstraint(i));
        }

    }

    /** write Information from the Controlfile into the Molecule object.
     * The second method can skip reading the coordinates from file3D.*/
    private void processMolecules(boolean fireEvents) throws Exception {
        processMolecules(fireEvents, true);

    }

    /**
     * The order matters: atoms must be read before processAtoms can pick a basis set per element,
     * and computed bonds are set only when none exist, so the user-defined bonds applied
     * afterwards override them. Molecule events stay off during the whole pass and are switched
     * back on at the end, or when the coordinates cannot be read.
     */
    private void processMolecules(boolean fireEvents, boolean useFile3D) throws Exception {
        //this can be long so we switch of unnessesary events fire by molecule
        molecule.setFireEvents(false);
        if (!this.getControlField("grad").getContent().equals("")) {
        }
        if (!this.getControlField("coord").getContent().equals("") || (file3D != null && file3D.exists())) {
            try {
                processMolecule(useFile3D);
            } catch (Exception e) {
                // A file that cannot be read must not leave the molecule's events switched off.
                molecule.setFireEvents(true);
                throw e;
            }
        }
        processAtoms();
        if (molecule.getBondCount() == 0) {
            molecule.setBonds();
        }
        processBonds();

        //process constraints
        if (this.getControlField("constraints").isActive()
                && !this.getControlField("constraints").getContent().isEmpty()) {
            molecule.readConstraints(this.getControlField("constraints").getContent(), false);
        }

        // MOs and the total charge are derived only when the coord field has content.
        if (!this.getControlField("coord").getContent().equals("")) {
            molecule.setMOList(MOHandler.processMOS(this), this.getControlField("ecp").isActive());
            molecule.setCharge(molecule.computeCharge(this.getControlField("ecp").isActive()));
        }
        if (this.getControlField("periodic").isActive()) {
            processPeriodic();
        }

        // some cleanup of riper values
        if (this.getControlField("riper").isActive()) {
            if (this.getControlField("riper").getSubOption("sigma") == null || this.getControlField("riper").getSubOption("sigma").getContent().isEmpty()) {
                this.getControlField("riper").deleteSubOption("sigma");
            }
            if (this.getControlField("riper").getSubOption("desnue") == null || this.getControlField("riper").getSubOption("desnue").getContent().isEmpty()) {
                this.getControlField("riper").deleteSubOption("desnue");
            }
        } else {
            this.getControlField("riper").deleteSubOption("sigma");
            this.getControlField("riper").deleteSubOption("desnue");
        }

        if (fireEvents) {
            // Type 3 signals that molecule data was reloaded.
            fireControlChangedEvent(ControlEvent.CONTROLDATA_CHANGED);
        }

        molecule.setFireEvents(true);
    }

    public void writeControl(File file, boolean finalize, File oldDirectory, String input, boolean writeRedundant) throws Exception {
        this.writeControl(file, finalize, oldDirectory, input, writeRedundant, false);
    }

    public void writeControl(File file, boolean finalize, File oldDirectory,
            String input, boolean writeRedundant, boolean readCoords) throws Exception {
        this.writeControl(file, finalize, oldDirectory, input, writeRedundant,
                readCoords, null);
    }

    public void writeControl(File file, boolean finalize, File oldDirectory,
            String input, boolean writeRedundant, boolean readCoords, String intdef) throws Exception {
        this.writeControl(file, finalize, oldDirectory, input, writeRedundant,
                readCoords, intdef, false);
    }

    public void writeControl(File file,
            boolean finalize,
            File oldDirectory,
            String input,
            boolean writeRedundant,
            boolean readCoords,
            String intdef,
            boolean huge) throws Exception {

        ControlWriter writer = new ControlWriter(file, finalize, huge);
        // The writer's intdef is set only when one is given.
        if (intdef != null) {
            writer.setIntdef(intdef);
        }
        writer.writeProject(this.molecule, this, oldDirectory, input, writeRedundant, readCoords);
    }

    public void checkConstraints() {

        if (molecule.getConstraints().size() > 0) {
            StringBuilder constraintsContent = new StringBuilder();
            boolean scan = false;
            for (BasicConstraint constraint : molecule.getConstraints()) {
                if (constraint instanceof Constraint) {
                    // Each constraint becomes one line, ending with the platform line separator,
                    // in list order.
                    constraintsContent.append(((Constraint) constraint).toControlString() + System.getProperty("line.separator"));
                } else if (constraint instanceof BasicConstraint) {
                    constraintsContent.append(constraint.toControlString() + System.getProperty("line.separator"));
                }
            }
            this.getControlField("constraints").setContent(constraintsContent.toString());
            this.getControlField("constraints").setActive(true);
            // Constraints are written together with intdef. With no constraints, only the
            // constraints field is deactivated and intdef keeps its state.
            this.getControlField("intdef").setActive(true);
        } else {
            this.getControlField("constraints").setActive(false);
        }
    }

    public void getCoords(File file) throws Exception {
        this.reset();

        //the parameter for processMolecules
        boolean fireEvents = true;
        // file3D is set after reset, because reset sets it to null.
        this.file3D = file;
        processMolecules(fireEvents);
    }

    public void setCoords(String coord) throws Exception {
        this.getControlField("coord").setContent(coord);
        // file3D is skipped, so the coord content just set is what gets read. No control event is
        // fired.
        processMolecules(false, false);
    }

    public void readControl(File file) throws Exception {
        readControl(file, true);
    }

    public void readControl(File file, boolean fireEvents) throws Exception {
        this.readControl(file, fireEvents, false);
    }

    public void readControl(File file, boolean fireEvents, boolean keepAtoms) throws Exception {
        this.readControl(file, fireEvents, keepAtoms, true);
    }

    public void readControl(File file, boolean fireEvents, boolean keepAtoms, boolean useFile3D) throws Exception {
        // keepAtoms is set before reset so that reset keeps the existing atoms. It is cleared
        // again once processing ends.
        this.keepAtoms = keepAtoms;
        reset();

        extractValuesFromControlFile(file);

        // now process second molecule
        if (new File(file.getParent() + File.separator + "coord").exists()) {
            this.file3D = new File(file.getParent() + File.separator + "coord");
        }
        if (new File(file.getParent() + File.separator + "coords").exists()) {
            try {
                // Only the second structure (index 1) of a "coords" file is kept. Read failures
                // are only logged and do not stop reading the control file.
                Molecule[] molecules = (Molecule[]) new CoordsReader(
                        new File(file.getParent() + File.separator + "coords")).read(null).getContents();
                if (molecules != null && molecules.length > 1) {
                    this.setSecondMolecule(new ORMolecule(molecules[1]));
                }
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        processMolecules(fireEvents, useFile3D);
        this.keepAtoms = false;
    }

    private void extractValuesFromControlFile(File file) {
        // read all keywords from controlfile
        try {
            keywords = ControlReader.read(file);
        } catch (FieldNotFoundException fne) {

            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), fne.getMessage());
        }

        // activate the title if there is one
        if (this.getControlField("title").getContent().length() > 0) {
            this.getControlField("title").setActive(true);
        }
        // remove actual step
        if (this.getControlField("actual step").isActive()) {
            this.getControlField("actual step").setContent("");
            this.getControlField("actual step").setActive(false);
        }

        // getting remainder
        String rest = keywords.getRemainder();
        if (rest.length() > 0) {
            int index = rest.indexOf("$end");

            rest = rest.substring(0, index);
            rest = rest.trim();
            rest = rest + System.getProperty("line.separator");
        } else {
            rest = "";
        }
        keywords.setRemainder(rest);
    }



    /** Processes the Input of the control field "coord" (or of file3D) and gets the coordinates.
     * Internal coordinates from the control field "redundant" are handled by the IntCoordHandler class.*/
    private void processMolecule(boolean useFile3D) throws IOException {
        ArrayList<BasicAtom> tempAtoms = new ArrayList<>();

        // The current atoms are saved before clearing, so that selection, residue and stereo data
        // can be restored afterwards by index.
        if (!keepAtoms) {
            //save selection and residueinformation before reading
            for (int i = 0; i < molecule.getAtomCount(); i++) {
                tempAtoms.add(molecule.getAtom(i));
            }

            //reset atoms in molecule
            molecule.clearAtoms();
        }

        if (file3D != null && useFile3D) {
            //reuse data from coord-file
            molecule.copyCoord((TmoleXMolecule) ReaderFactory.getReaderFor(file3D, TmoleXMolecule.class).read(null).getContents(), !keepAtoms);
        } else {
            String coordString = this.getControlField("coord").getContent();
            ORMoleculeReader mReader = new ORMoleculeReader();
            if (keepAtoms) {
                molecule = mReader.readAtoms(molecule, coordString, this.keywords, true);
            } else {
                molecule = mReader.readAtoms(molecule, coordString, this.keywords);
            }
        }

        //refill selection and residueinformation after reading
        if (!keepAtoms && molecule.getAtomCount() == tempAtoms.size()) {
            for (int i = 0; i < molecule.getAtomCount(); i++) {
                molecule.getAtom(i).setSelected(tempAtoms.get(i).isSelected());
                molecule.getAtom(i).setResidueSequenceName(tempAtoms.get(i).getResidueSequenceName());
                molecule.getAtom(i).setResidueSequenceNumber(tempAtoms.get(i).getResidueSequenceNumber());
                molecule.getAtom(i).setStereoInfo(tempAtoms.get(i).getStereoInfo());
            }
        }

        /* use c1 if no symmetry was given */
        if (this.getControlField("symmetry").getContent().equals("")) {
            this.getControlField("symmetry").setContent("C1".toLowerCase());
        }

        this.getControlField("symmetry").setActive(true);
        molecule.setPointGroup(this.getControlField("symmetry").getContent());

        //intdef data is always stored in the redundant field of the controlfile
        if (this.getControlField("redundant").getContent().length() < 1) {
            return;
        }
        //find all internal coordinates
        IntCoordHandler intCoordHandler = new IntCoordHandler(molecule.getORAtoms());
        molecule.setIntCoordList(intCoordHandler.processInternalCoordinates(this.getControlField("redundant").getContent()));

        /*
         * identify all internal coordinats whose status is set to freezed (102)
         */

        for (int i = 0; i < molecule.getIntCoordList().size(); i++) {
            InternalCoord intCoord = molecule.getIntCoordList().get(i);
            // Status 102 marks a frozen internal coordinate. Every atom taking part in it is
            // flagged as fixed.
            if (intCoord.getStatus() == 102) {
                for (int u = 0; u < intCoord.getAtomList().size(); u++) {
                    ((ORAtom) intCoord.getAtomList().get(u)).setFixInternalCoord(true);
                }
            }
        }

    }

    /** Setter for property keepAtoms.
     * @param keepAtoms New value of property keepAtoms.
     */
    public void setKeepAtoms(boolean keepAtoms) {
        this.keepAtoms = keepAtoms;
    }

    /** processes the values for periodic boundary conditions from the
     * given control fields.
     */
    private void processPeriodic() {
        Periodicity periodicity = new Periodicity();

        /* set the dimension */
        periodicity.setDimension(this.getControlField("periodic").getContent());

        /* set the values for the periodic boundary conditions */
        if (this.getControlField("cell").isActive()) {
            parseCellContent(periodicity);
        }

        molecule.setPeriodicity(periodicity);

    }

    /** sets the values for the periodicity of a molecule given in the
     * cell field of the control file */
    private void parseCellContent(Periodicity periodicity) {
        // The cell content is split on runs of spaces. 1D expects 1 value (a), 2D expects 3 (a, b,
        // gamma) and 3D expects 6 (a, b, c, alpha, beta, gamma). Any other count leaves the
        // periodicity unset. Lengths carry the UNIT_AU unit, angles carry none.
        String[] sArray = this.getControlField("cell").getContent().trim().split(" +");
        switch (periodicity.getDimension()) {
            case 1:
                if (sArray.length == 1) {
                    periodicity.setLengthOfA(
                            JHelper.getDoubleFromString(sArray[0]), CbConfiguration.getResBString("UNIT_AU"));
                }
                break;
            case 2:
                if (sArray.length == 3) {
                    periodicity.setLengthOfA(
                            JHelper.getDoubleFromString(sArray[0]), CbConfiguration.getResBString("UNIT_AU"));
                    periodicity.setLengthOfB(
                            JHelper.getDoubleFromString(sArray[1]), CbConfiguration.getResBString("UNIT_AU"));
                    periodicity.setAngleGamma(
                            JHelper.getDoubleFromString(sArray[2]));
                }
                break;
            case 3:
                if (sArray.length == 6) {
                    periodicity.setLengthOfA(
                            JHelper.getDoubleFromString(sArray[0]), CbConfiguration.getResBString("UNIT_AU"));
                    periodicity.setLengthOfB(
                            JHelper.getDoubleFromString(sArray[1]), CbConfiguration.getResBString("UNIT_AU"));
                    periodicity.setLengthOfC(
                            JHelper.getDoubleFromString(sArray[2]), CbConfiguration.getResBString("UNIT_AU"));
                    periodicity.setAngleAlpha(
                            JHelper.getDoubleFromString(sArray[3]));
                    periodicity.setAngleBeta(
                            JHelper.getDoubleFromString(sArray[4]));
                    periodicity.setAngleGamma(
                            JHelper.getDoubleFromString(sArray[5]));
                }
                break;
        }
    }

    /**
     * sets the bonds according to the user defined bonds
     *
     * Bonds are entered in the control field "user-defined bonds"
     * according to the following scheme
     *
     * <PRE><CODE>atom1 (-|'|') atom2 [,atom1 (-|'|') atom2 ...]</CODE></PRE>
     * where atom1 and atom2 denote the number of the atoms to be bonded
     * starting with 1. '|' sets the bond status -2, '-' sets the bond status 2.
     * There can be more than one user defined bond per line. All entries must
     * be separated with a ','
     *
     */
    private void processBonds() {
        String bondString = this.getControlField("user-defined bonds").getContent();
        StringTokenizer lines = new StringTokenizer(bondString, ",\n");
        while (lines.hasMoreTokens()) {
            String lineString = lines.nextToken();
            StringTokenizer bondField = new StringTokenizer(lineString, "|-\n");
            // Atom numbers in the field start at 1 and are stored from 0. For "3-5", atoms 2 and 4
            // are bonded with status 2.
            int atom1 = Integer.parseInt(bondField.nextToken().trim()) - 1;
            int atom2 = Integer.parseInt(bondField.nextToken().trim()) - 1;
            int status = 0;
            if (lineString.indexOf("|") > -1) {
                status = -2;
            }
            // This check comes after the '|' check, so an entry containing both characters ends
            // with status 2.
            if (lineString.indexOf("-") > -1) {
                status = 2;
            }
            molecule.setBond(atom1, atom2, status);
        }
    }

    /**
     * Reads the basis field and get the atoms + the basis sets for each
     * kind of atom in the molecule
     */
    private void processAtoms() throws Exception {

        // basisError is static, so it is shared by all instances and reflects only the most recent
        // processAtoms call.
        basisError = false;

        HashMap basises = new HashMap();
        HashMap auxBasises = new HashMap();
        HashMap ecps = new HashMap();

        //if there is no atoms field ...
        if (!this.getControlField("atoms").isActive()) {
            //...reset the defaults
            molecule.setDefaultProperties(keywords);
            return;
        }

        ControlFieldAtoms atomField = new ControlFieldAtoms(this.getControlField("atoms"));

//switch for cosmo-radius possible
        boolean cosmo = false;
        String strRadii = "";
        String strRadiiEle = "";
        int posEle = 0;

        if (this.getControlField("cosmo_atoms").isActive()) {
            strRadii = this.getControlField("cosmo_atoms").getContent().toUpperCase();
            strRadiiEle = "";
            posEle = 0;
            cosmo = true;
        }

        //go through the list of available atoms ...
        String oneBasisName = "";
        Iterator<Element> iter = molecule.getElements().keySet().iterator();
        while (iter.hasNext()) {
            Element actElement = iter.next();
            String element = actElement.getSymbol();

            //get the possible basises
            basises = atomField.getBasisNames(element, molecule.getORAtoms(), this.getControlField("basis").getContent());
            //...put all possible basises to the basisTable
            molecule.getBasisTable().put(element, basises);
            if (basises.size() == 1) {
                molecule.setBasis(element, (TmolexBasis) basises.values().iterator().next());

                if ("".equals(oneBasisName)) {
                    oneBasisName = ((TmolexBasis) basises.values().iterator().next()).getName();
                } else {
                    if (!oneBasisName.equals(((TmolexBasis) basises.values().iterator().next()).getName())) {
                        // allSameBasis is cleared as soon as two elements with a single candidate
                        // each have different basis names.
                        molecule.setAllSameBasis(false);
                    }
                }
            } else {
                // An element with zero or several candidate basis sets is marked as not having the
                // same basis.
                actElement.setSameBasis(false);
            }

            //find the auxbasis ...
            auxBasises = atomField.getAuxBasis(element, "jbas", this.getControlField("jbas").getContent());
                if (auxBasises != null) {
                    //...put all possible basises to the auxBasisTable
                    molecule.setAuxbasises(element, auxBasises);

                    // When the basis candidates contain "none", a "none" entry is also offered as
                    // an aux basis.
                    if (basises.containsKey("none")) {
                        TmolexBasis basis = new TmolexBasis();
                        basis.setName("none");
                        molecule.setAuxBasis(element, "none", basis);
                    }
                }
                auxBasises = null;
                //find the cbasis ...
                auxBasises = atomField.getAuxBasis(element, "cbas", this.getControlField("cbas").getContent());
                if (auxBasises != null) {
                    //...put all possible basises to the auxBasisTable
                    molecule.setCAuxbasises(element, auxBasises);

                    if (basises.containsKey("none")) {
                        TmolexBasis basis = new TmolexBasis();
                        basis.setName("none");
                        molecule.setCAuxBasis(element, "none", basis);
                    }
                }

            //get the possible ecps
            ecps = atomField.getECPs(element, this.getControlField("ecp").getContent(),
                    this.getControlField("basis").getContent());
            //...put all possible ecp´s to the ecpTable
            if (ecps != null) {
                molecule.getEcpTable().put(element, ecps);
            }

            // A missing basis shows one warning per element but does not stop the loop.
            if (basises.isEmpty()) {
                String text = TmoleX.getResBString("MESS_ERROR_ON_READING_BASIS_SET") + "\n" + TmoleX.getResBString("LAB_TH_ELEMENT") + ": " + element;
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), text,
                       TmoleXRessources.resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
                basisError = true;
            }

            // proceed cosmo
            if (cosmo) {

                //searching element string
                Pattern pElement = Pattern.compile("^" + element.toUpperCase() + "\\s");
                Matcher mElement = pElement.matcher(strRadii);
                if (mElement.find()) {
                    posEle = mElement.end();

                    //searching cosmo-radii
                    Matcher mat = Patterns.P_DEC_SHORT.matcher(strRadii);
                    if (mat.find(posEle)) {
                        strRadiiEle = strRadii.substring(mat.start(), mat.end());
                    }
                    molecule.setCOSMORadi(actElement, Double.parseDouble(strRadiiEle));
                }
            }
        }
        // jbas and ecp are activated when their tables are non-empty; they are never deactivated
        // here.
        if (!molecule.getAuxBasisTable().isEmpty()) {
            this.getControlField("jbas").setActive(true);
        }
        if (!molecule.getEcpTable().isEmpty()) {
            this.getControlField("ecp").setActive(true);
        }
    }

    /*get the used amount of memory*/
    public double getUsedMemory() {
        double retValue;
        if (this.getControlField("rpacor").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("rpacor").getContent(), "", false)
                && this.getControlField("ricore").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("ricore").getContent(), "", false)
                && this.getControlField("maxcor").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("maxcor").getContent(), "", false)) {
            double[] cores = {Double.parseDouble(this.getControlField("rpacor").getContent()),
                Double.parseDouble(this.getControlField("ricore").getContent()),
                Double.parseDouble(this.getControlField("maxcor").getContent())};
            // With all three values valid, the two smallest are summed. For rpacor 300, ricore 200
            // and maxcor 500 the sorted values are 200, 300, 500, giving 500. Otherwise a valid
            // pair, then a single valid value, then the default resource value is used.
            Arrays.sort(cores);
            //sum of the two smallest values
            retValue = cores[0] + cores[1];
        } else if (this.getControlField("rpacor").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("rpacor").getContent(), "", false)
                && this.getControlField("ricore").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("ricore").getContent(), "", false)) {
            retValue = Double.parseDouble(this.getControlField("rpacor").getContent()) + Double.parseDouble(this.getControlField("ricore").getContent());
        } else if (this.getControlField("maxcor").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("maxcor").getContent(), "", false)
                && this.getControlField("ricore").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("ricore").getContent(), "", false)) {
            retValue = Double.parseDouble(this.getControlField("maxcor").getContent()) + Double.parseDouble(this.getControlField("ricore").getContent());
        } else if (this.getControlField("maxcor").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("maxcor").getContent(), "", false)
                && this.getControlField("rpacor").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("rpacor").getContent(), "", false)) {
            retValue = Double.parseDouble(this.getControlField("rpacor").getContent()) + Double.parseDouble(this.getControlField("maxcor").getContent());
        } else if (this.getControlField("maxcor").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("maxcor").getContent(), "", false)) {
            retValue = Double.parseDouble(this.getControlField("maxcor").getContent());
        } else if (this.getControlField("ricore").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("ricore").getContent(), "", false)) {
            retValue = Double.parseDouble(this.getControlField("ricore").getContent());
        } else if (this.getControlField("rpacor").isActive() && JHelper.checkDoubleValueShowWarning(this.getControlField("rpacor").getContent(), "", false)) {
            retValue = Double.parseDouble(this.getControlField("rpacor").getContent());
        } else {
            retValue = Double.parseDouble(TmoleX.resBTmoleX.getString("DEF_VALUE_500"));
        }
        return retValue;
    }

    /**
     * Returns the ControlField with the given name.*/
    public ControlField getControlField(String ident) {
        return keywords.getControlField(ident);
    }

    public ArrayList getControlFields() {
        return keywords.getControlFields();
    }

    /**
	 * Returns all ControlKeywords.
     * @return ControlKeywords.
     */
    public ControlKeywords getControlKeywords() {
        return keywords;
    }

    /**
     * Returns the remainder of the Controlfile.
     * @return remainder of the Controlfile.
     */
    public String getRemainder() {
        return keywords.getRemainder();
    }

    /**
     * Returns the molecule object comprising all atoms and bonds.
     * @return molecule object.
     */
    public TmoleXMolecule getMolecule() {
        return this.molecule;
    }

    /**
     * Sets a new molecule object.
     * @param molecule the molecule to be set.
     */
    public void setMolecule(TmoleXMolecule molecule) {
        this.molecule = molecule;
    }

    /**
     * Returns the second molecule object.
     * @return second molecule object.
     */
    public ORMolecule getSecondMolecule() {
        return this.secondMolecule;
    }

    /**
     * Sets the second molecule object.
     * @param secondMolecule second molecule to be set.
     */
    public void setSecondMolecule(ORMolecule secondMolecule) {
        this.secondMolecule = secondMolecule;
    }

    /**
     * Returns a list of all gradients.
     * @return gradient list object.
     */
    public ORGradientList getGradientList() {
        return this.gradientList;
    }

    /**
     * Prints the ControlFields
     */
    public void printControlFields() {
        keywords.printControlFields();
    }

    /**
     * Return, if there was an basis set error on loading.
     * @return Was there a basis set loading error?
     */
    public static boolean isBasisError() {
        return basisError;
    }
    /* Methods for the ControlListener */

    /**     * The contents of the SCF Settings has changed*/
    public void scfSettingsChanged() {
        // Event types: 0 method, 1 RI, 2 SCF, 3 molecule reload, 4 COSMO activation, 5 DFT.
        fireControlChangedEvent(ControlEvent.SCF_CHANGED);
    }

    /**     * The contents of the Keyword "method" has changed*/
    public void methodChanged() {
        fireControlChangedEvent(ControlEvent.METHOD_CHANGED);
    }

    /**     * Status of Resolution of the Identity has changed*/
    public void riChanged() {
        fireControlChangedEvent(ControlEvent.RI_CHANGED);
    }

    /**     * activacosmo was activated or deactivated*/
    public void activateCosmoChanged() {
        fireControlChangedEvent(ControlEvent.ACTIVATE_COSMO_CHANGED);
    }

    /**     * DFT settings have changed */
    public void dftSettingsChanged() {
        fireControlChangedEvent(ControlEvent.DFT_SETTINGS_CHANGED);
    }

    /**     * Add an Control Change Listener */
    public void addControlChangeListener(ControlListener l) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if (l != null && !controlListener.contains(l)) {
            controlListener.add(l);
        }
    }

    /**     * Removes an Control Change Listener */
    public void removeControlChangeListener(ControlListener l) {
        controlListener.remove(l);
    }

    /**     * Fires a generic control Event*/
    public synchronized void fireControlChangedEvent() {
        ControlEvent e = new ControlEvent(this);
        fireControlChangedEvent(e);
    }

    /**     * Fires a control Event of the given type */
    public synchronized void fireControlChangedEvent(int event) {
        ControlEvent e = new ControlEvent(this);
        e.setType(event);
        fireControlChangedEvent(e);
    }

    /**     * Fires a control Event*/
    public synchronized void fireControlChangedEvent(ControlEvent e) {
        ControlListener l;
        // Listeners are notified in the order they were added. The loop is by index, so the list
        // is read afresh on each step.
        for (int i = 0; i < controlListener.size(); i++) {
            l = controlListener.get(i);
            if (l != null) {
                l.controlChanged(e);
            }
        }
    }


}
