/*
 * Writes a job directory from a molecule and its control settings: the control file, the coord
 * file, basis, auxiliary-basis and ECP files, files copied from a previous directory, and
 * optionally a define run. writeProject drives all of it. It first builds the $atoms text in
 * writeAtoms, which also fills allBasises for the later writeBasis calls. It writes coord before
 * control, so the user-defined bonds flag that writeCoord sets reaches the control file. Output
 * goes into the parent directory of the file field, so that field must be set by a constructor or
 * setFile first, and failed steps are collected and thrown together at the end.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.chemistry.TmolexECP;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.control.ControlKeywords;
import de.zenrinia.tmolex.handler.IntCoordHandler;
import de.zenrinia.tmolex.handler.MOHandler;
import de.zenrinia.tmolex.scripthandling.DefineScript;
import de.zenrinia.tmolex.scripthandling.IRedScript;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Keeps per-run state (target file, control data, basis lookup table), so one instance serves one
 * target directory at a time; the static helpers overwrite and write need no instance.
 */
public class ControlWriter
{
    /**
     * Molecule whose atoms, bases and coordinates are written; writeProject replaces it with the
     * molecule held by the control data.
     */
    TmoleXMolecule molecule;
    /**
     * Control fields and keywords whose active entries become the control file; several steps
     * switch fields on or off before writeControl runs.
     */
    ControlData controldata;
    /**
     * Canonical parent directory of file, set by writeProject.
     */
    String controlDirectory;
    /**
     * Target control file; its parent directory also receives the coord, basis, copied and define
     * files, so every writer method needs it set.
     */
    private File file;
    /**
     * When true, writeProject runs define through finalizeControl after saving the control file of
     * a new project or of one with intdef text.
     */
    private boolean finalize;
    /**
     * Maps each element symbol to a map from basis name to TmolexBasis. Each writeAtoms call
     * rebuilds it and writeBasis reads it, and it stays null until writeAtoms has run.
     */
    private HashMap allBasises;
    /**
     * Internal-coordinate definitions passed to IRedScript; a non-empty value also makes
     * writeProject run define even when an old directory is given.
     */
    private String intdef;

    /**
     * Set by writeMOS after the MO control fields were set, and reset at the end of writeProject.
     */
    private boolean moHandlerWorked = false;
    /**
     * Passed to DefineScript.runScript when define is run.
     */
    private boolean huge = false;

    /**
     * Leaves every field unset; setFile is needed before any method that writes files.
     */
    public ControlWriter()
    {

    }

    /**
     * Takes the molecule from the control data but leaves file null.
     */
    public ControlWriter(ControlData controldata)
    {
        this.controldata = controldata;
        molecule = controldata.getMolecule();
    }

    /**
     * Same as the three-argument form with huge set to false.
     */
    public ControlWriter(File file, boolean finalize)
    {
        this(file, finalize, false);
    }

    public ControlWriter(File file, boolean finalize, boolean huge)
    {
        this.file = file;
        this.finalize = finalize;
        this.huge = huge;
    }

    /**
     * save structure
     *
     * @throws Exception
     */
    public void writeProject(TmoleXMolecule molecule, ControlData controldata, File oldDirectory, String input, boolean computeRedundant, boolean readCoords) throws Exception
    {

        // Collects messages from steps that fail without stopping the save; all later files are
        // still written, and the joined text is thrown once at the end.
        StringBuilder errorMessage = new StringBuilder();

        this.controldata = controldata;
        // writeAtoms, writeCoord and writeBasis read this field, so it must come from the control
        // data before they run.
        this.molecule = this.controldata.getMolecule();

        // first of all check bond constraints
        controldata.checkConstraints();

        // An empty molecule leaves the coord field as it is and skips the constraint marking.
        if (molecule.getAtoms().size() > 0)
        {
            this.controldata.getControlField("coord").setActive(true);

            // For redundant coordinates, every bond touched by a stretch, bend or torsion
            // constraint gets status 2. Constraint atom ids are 1-based, hence the minus one: a
            // torsion over atoms 3,4,5,6 marks the bonds (2,3), (3,4) and (4,5). A constraint
            // whose atom count does not fit its kind is ignored.
            if (computeRedundant && (molecule.getConstraintCount() > 0))
            {
                for (int i = 0; i < molecule.getConstraintCount(); i++)
                {
                    if ("stre".equalsIgnoreCase(molecule.getConstraint(i).getKind()) && (molecule.getConstraint(i).getAtomIds().length == 2))
                    {
                        molecule.getBond(molecule.getConstraint(i).getAtomIds()[0] - 1, molecule.getConstraint(i).getAtomIds()[1] - 1).setStatus(2);
                    } else if ("bend".equalsIgnoreCase(molecule.getConstraint(i).getKind()) && (molecule.getConstraint(i).getAtomIds().length == 3))
                    {
                        molecule.getBond(molecule.getConstraint(i).getAtomIds()[0] - 1, molecule.getConstraint(i).getAtomIds()[1] - 1).setStatus(2);
                        molecule.getBond(molecule.getConstraint(i).getAtomIds()[1] - 1, molecule.getConstraint(i).getAtomIds()[2] - 1).setStatus(2);
                    } else if ("tors".equalsIgnoreCase(molecule.getConstraint(i).getKind()) && (molecule.getConstraint(i).getAtomIds().length == 4))
                    {
                        molecule.getBond(molecule.getConstraint(i).getAtomIds()[0] - 1, molecule.getConstraint(i).getAtomIds()[1] - 1).setStatus(2);
                        molecule.getBond(molecule.getConstraint(i).getAtomIds()[1] - 1, molecule.getConstraint(i).getAtomIds()[2] - 1).setStatus(2);
                        molecule.getBond(molecule.getConstraint(i).getAtomIds()[2] - 1, molecule.getConstraint(i).getAtomIds()[3] - 1).setStatus(2);
                    }
                }
            }
        }

        try
        {
            // Canonicalising may fail; the problem is logged and recorded, but the save goes on.
            controlDirectory = file.getCanonicalFile().getParent();
        } catch (IOException e)
        {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            errorMessage.append(e.getMessage());
        }

        // The symmetry entry is the point group's symbol in lower case.
        this.controldata.getControlField("symmetry").setContent(molecule.getPointGroup().getSfSymbol().toLowerCase());

        // we want a redundant control file:
        if (computeRedundant && (this.controldata.getControlField("redundant").isActive()) && !(molecule.getElements().isEmpty()))
        {

            IRedScript irs = new IRedScript();
            // Runs in the control file's directory; an empty result means no internal coordinates
            // were found.
            String red = irs.runIRedScript(this.molecule, controldata.getControlKeywords(), controldata.getControlField("intdef").isActive(),
                    file.getParent(), readCoords, this.intdef);


            // an empty string signalizes, that there were no internal coords found
            if ("".equals(red))
            {
                // reset internal coords
                this.controldata.getControlField("redundant").setActive(false);
                // Without internal coordinates, optimisation falls back to cartesian, and the
                // recorded message makes writeProject throw after everything else is saved.
                this.controldata.getControlField("optimize").getSubOption("internal").setContent("off");
                this.controldata.getControlField("optimize").getSubOption("redundant").setContent("off");
                this.controldata.getControlField("optimize").getSubOption("cartesian").setContent("on");

                errorMessage.append(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
            } else
            {
                // Found coordinates switch optimisation to internal redundant mode and become the
                // content of the redundant field.
                this.controldata.getControlField("optimize").getSubOption("internal").setContent("on");
                this.controldata.getControlField("optimize").getSubOption("redundant").setContent("on");
                this.controldata.getControlField("optimize").getSubOption("cartesian").setContent("off");

                this.controldata.getControlField("redundant").setActive(true);
                this.controldata.getControlField("redundant").setContent(red);

                // Parses the redundant text into the molecule's internal-coordinate list;
                // writeCoord appends the redundant block to the coord file only when this list is
                // non-empty.
                IntCoordHandler intCoordHandler = new IntCoordHandler(molecule.getORAtoms());
                molecule.setIntCoordList(intCoordHandler.processInternalCoordinates(this.controldata.getControlField("redundant").getContent()));
            }

            // Optimisation is switched on in both branches.
            this.controldata.getControlField("optimize").setActive(true);
        }

        // The operating system entry is always unix, whatever platform the program runs on.
        this.controldata.getControlField("operating system").setContent("unix");

        try
        {
            // Builds the $atoms content and refills allBasises, which the writeBasis calls below
            // depend on.
            writeAtoms(this.controldata.getControlKeywords());
        } catch (Exception e)
        {
            errorMessage.append(e.getMessage());
        }

        // The $cosmo_atoms content is rebuilt only when that field is active.
        if (controldata.getControlField("cosmo_atoms").isActive())
        {
            setCosmoAtoms();
        }

        if (TmoleXRessources.isSaveMOS() && (molecule.getMOList() != null))
        {
            // occupation 2: one mos file, otherwise separate alpha and beta files
            if (molecule.getMOList().getOccupation() == 2)
            {
                // Occupation 2 gets one mos file; any other occupation gets separate alpha and
                // beta files.
                this.controldata.getControlKeywords().setControlFieldsForMosFile();
            } else
            {
                this.controldata.getControlKeywords().setControlFieldsForAlphaBetaFiles();
            }
        }

        if (TmoleXRessources.isSaveMOS())
        {
            // Passes the molecule's MO list to MOHandler, which sets the matching control fields.
            writeMOS(oldDirectory);
        }

        if (TmoleXRessources.isSaveCoord())
        {
            // Runs before writeControl because writeCoord switches the user-defined bonds field,
            // and that field must be settled before the control file is written.
            writeCoord();
        }

        if (TmoleXRessources.isSaveControl())
        {
            // The tmole field is switched on whenever the control file is saved.
            this.controldata.getControlField("tmole").setActive(true);
            writeControl(file, input, this.controldata);
        }

        if (TmoleXRessources.isSaveBasis())
        {
            try
            {
                // The orbital basis file is written from scratch, after an overwrite prompt if it
                // exists.
                writeBasis("basis", false);
            } catch (Exception e)
            {
                errorMessage.append(e.getMessage());
            }
        }

        if (controldata.getControlField("ecp").isActive() && TmoleXRessources.isSaveBasis())
        {
            try
            {
                // Append mode: any $end in the ecp field's target file is cut off and the ECP
                // block is added after it, so ECPs can share a file with the basis written just
                // before.
                writeBasis("ecp", true);
            } catch (Exception e)
            {
                errorMessage.append(e.getMessage());
            }
        }

        if (TmoleXRessources.isSaveEnergy() && oldDirectory != null)
        {
            try
            {
                // The energy file is copied only when saving it is enabled and there is an old
                // directory; copyFile skips a missing source.
                copyFile(oldDirectory, "energy");
            } catch (Exception e)
            {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                errorMessage.append(e.getMessage());
            }
        }

        if (oldDirectory != null)
        {
            // COSMO transfer data is carried over whenever the old directory has it.
            if ((new File(oldDirectory.getPath() + File.separator + "cosmo_transfer.tmp")).exists())
            {
                try
                {
                    copyFile(oldDirectory, "cosmo_transfer.tmp");
                } catch (Exception e)
                {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    errorMessage.append(e.getMessage());
                }
            }
        }

        if (oldDirectory != null)
        {
            // The gradient file is named by the grad field; copy failures are only logged and do
            // not make writeProject throw.
            if (TmoleXRessources.isSaveGradient() && controldata.getControlField("grad").isActive() && (new File(oldDirectory.getPath() + File.separator + controldata.getControlField("grad").getFileName())).exists())
            {
                try
                {
                    copyFile(oldDirectory, controldata.getControlField("grad").getFileName());
                } catch (IOException ioe)
                {
                    CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                }
            }
        }

        // Woelfling runs without a second molecule reuse the old coords file; with a second
        // molecule, writeSecondCoordinates builds it instead.
        if (oldDirectory != null && controldata.getControlField("woelfling").isActive() && controldata.getSecondMolecule() == null)
        {
            if ((new File(oldDirectory.getPath() + File.separator + "coords")).exists())
            {
                try
                {
                    copyFile(oldDirectory, "coords");
                } catch (IOException ioe)
                {
                    CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                }
            }
        }

        boolean append = false;
        // If the basis field equals the jbas or cbas field, as judged by ControlField.equals, the
        // auxiliary basis is appended to the existing file instead of overwriting it.
        if (controldata.getControlField("basis").equals(controldata.getControlField("jbas")))
        {
            append = true;
        }
        if (controldata.getControlField("basis").equals(controldata.getControlField("cbas")))
        {
            append = true;
        }

        // Check if ridft or rij is active
        if (TmoleXRessources.isSaveAuxBasis() && ((controldata.getControlField("ridft").isActive() || controldata.getControlField("rij").isActive())))
        {
            try
            {
                // RI-J style runs (ridft or rij) need the jbas file.
                writeBasis("jbas", append);
            } catch (Exception e)
            {
                errorMessage.append(e.getMessage());
            }
        }

        if (TmoleXRessources.isSaveAuxBasis() && controldata.getControlField("ricc2").isActive())
        {
            try
            {
                // RI-CC2 runs need the cbas file; both auxiliary files share the same append
                // decision.
                writeBasis("cbas", append);
            } catch (Exception e)
            {
                errorMessage.append(e.getMessage());
            }
        }

        if (this.controldata.getControlField("woelfling").isActive() && (this.controldata.getSecondMolecule() != null))
        {
            // Both geometries go into one coords file, which is skipped if it already exists.
            writeSecondCoordinates();
        }

        if (finalize && TmoleXRessources.isSaveControl())
        {// we saved a new structure
            // Define runs only for a freshly saved structure (no old directory) or when intdef
            // text was given.
            if (oldDirectory == null || (intdef != null && intdef.length() > 0))
            {// so lets run define
                finalizeControl();
            }
        }

        // Reset SCF MOS Flags
        this.moHandlerWorked = false;

        // toString never yields null, so only the length test matters; a message of one character
        // or less does not throw.
        if (errorMessage.toString() != null && errorMessage.toString().length() > 1)
            throw new Exception(errorMessage.toString());
    }

    /**
     * write control file.
     *
     * @param controldata
     */
    public void writeControl(File controlfile, String input, ControlData controldata)
    {
        // Holds either the caller's text or the generated field list, and is written to the file
        // in one go.
        String strContent = "";

        // Declining the overwrite prompt leaves the file untouched and writes nothing.
        if (!ControlWriter.overwrite(controlfile))
            return;

        // if there was a user provided input file we just use this one
        if (input.length() > 1)
        {
            // Caller input longer than one character replaces generation entirely; input must not
            // be null.
            strContent = input;
        } else
        {
            // else we write a new control file
            StringBuffer content = new StringBuffer();
            // Fields are written in their list order, and inactive fields are skipped.
            ArrayList fields = controldata.getControlFields();

            for (int i = 0; i < fields.size(); i++)
            {
                ControlField controlField = (ControlField) fields.get(i);
                if (controlField.isActive())
                {
                    // Fields kept in the control file itself are written in full; others become a
                    // reference line, such as $coord    file=coord for a field whose file is
                    // coord.
                    if (controlField.getFileName().equals("control"))
                    {
                        content.append("$" + controlField.getIdentifier());
                        // Inline fields keep their content on the $ line after four spaces; others
                        // start it on the next line.
                        if (controlField.getInline())
                        {
                            content.append("    ");
                        } else
                        {
                            content.append(controldata.lineBreak);
                        }

                        // riper: suboptions are written before the content
                        if (controlField.getIdentifier().equals("riper"))
                        {
                            // For riper, suboptions come first and the content follows on its own
                            // line, indented by one space.
                            if (controlField.hasSuboptions())
                            {
                                if ((controlField.getContent() != null) && (controlField.getIdentifier().indexOf("shells") != -1))
                                {
                                    content.append(ControlData.lineBreak);
                                }
                                content.append(controlField.getSubOptions());
                            }
                            if (controlField.getContent() != null)
                            {
                                content.append(controldata.lineBreak);
                                content.append(" ");
                                content.append(controlField.getContent());
                            }
                        } else
                        {
                            // Content of rundimensions that does not already start with a space is
                            // indented by three spaces.
                            if ((controlField.getContent() != null) && (controlField.getIdentifier().indexOf("rundimensions") != -1) && !controlField.getContent().startsWith(" "))
                            {
                                content.append("   ");
                            }
                            if (controlField.getContent() != null)
                            {
                                content.append(controlField.getContent());
                            }
                            if (controlField.hasSuboptions())
                            {
                                // For shells and turpac fields with content, suboptions start on a
                                // new line; other fields append them directly after the content.
                                if ((controlField.getContent() != null) && ((controlField.getIdentifier().indexOf("shells") != -1) || (controlField.getIdentifier().indexOf("turpac") != -1)))
                                {
                                    content.append(ControlData.lineBreak);
                                }
                                content.append(controlField.getSubOptions());
                            }
                        }
                        // Every field ends with a line break so the next $ keyword starts a new
                        // line.
                        content.append(controldata.lineBreak);
                    } else
                    {
                        content.append("$" + controlField.getIdentifier() + "    file=" + controlField.getFileName() + controldata.lineBreak);
                    }
                }
            }

            // Any remainder text from the control data is copied unchanged before the closing
            // $end.
            if (controldata.getRemainder() != null)
            {
                if (!controldata.getRemainder().equals(""))
                {
                    content.append(controldata.getRemainder());
                }
            }

            //write content of control file
            content.append("$end");

            strContent = content.toString();
        }

        FileWriter fileWriter = null;

        try
        {
            // Write errors are only logged; the caller gets no signal that the control file is
            // missing or incomplete.
            fileWriter = new FileWriter(controlfile);
            fileWriter.write(strContent);
            fileWriter.flush();
        } catch (IOException ioe)
        {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        } finally
        {
            try
            {
                if (fileWriter != null)
                {
                    // Closing happens in finally so a failed write still releases the file; errors
                    // while closing are ignored.
                    fileWriter.close();
                }
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * write coord file.
     */
    public void writeCoord()
    {
        // No hybrid array is passed.
        writeCoord(null);
    }

    /**
     * @param hyb coord file should be large and hybrid
     */
    public void writeCoord(int[] hyb)
    {

        if (TmoleXRessources.getCoordFileName().equals(TmoleXRessources.getControlFileName()))
        {
            // TODO: implement coord file inline in control file
            System.err.println("Error in ControlWriter.writeCoord");
            System.err.println("Inline coords not yet implemented");
            System.exit(0);
        } else
        {
            // The coord file sits next to the control file under the configured coord file name.
            File coordfile = new File(file.getParent() + File.separator + TmoleXRessources.getCoordFileName());

            if (!ControlWriter.overwrite(coordfile))
                return;

            ORMoleculeWriter writer = new ORMoleculeWriter(molecule, coordfile);
            // After writing, the writer reports whether user-defined bonds exist, and the matching
            // control field is switched on or off to agree.
            writer.writeFile(true, hyb);

            if (writer.isHasUserDefinedBonds())
            {
                controldata.getControlField("user-defined bonds").setActive(true);
            } else
            {
                controldata.getControlField("user-defined bonds").setActive(false);
            }

            //remove end statement
            removeEnd(TmoleXRessources.getCoordFileName());

            // $end was just stripped, so the redundant block can be appended, and close then puts
            // $end back at the end of the file. The block is added only when redundant is active
            // and the molecule has internal coordinates.
            if (controldata.getControlField("redundant").isActive() && (controldata.getMolecule().getIntCoordList().size() != 0))
            {
                write(controldata.getControlField("redundant"), TmoleXRessources.getCoordFileName(), file.getParent());
            }

            //write end statement
            close(TmoleXRessources.getCoordFileName());
        }
    }

    /**
     * Writes the main molecule and then the control data's second molecule into the coords file
     * used by woelfling runs.
     */
    private void writeSecondCoordinates()
    {
        // An existing coords file is kept as it is, without an overwrite prompt.
        if ((new File(file.getParent() + File.separator + TmoleXRessources.getCoordsFileName())).exists())
        {
            return;
        }

        File coordsfile = new File(file.getParent() + File.separator + TmoleXRessources.getCoordsFileName());

        ORMoleculeWriter writer = new ORMoleculeWriter(molecule, coordsfile);
        // The main molecule is written first; then a second writer handles the second molecule on
        // the same file.
        writer.writeFile(true, null);

        writer = new ORMoleculeWriter(controldata.getSecondMolecule(), coordsfile);
        writer.writeFile(true, null, "", true);
    }

    /**
     * write basis file.
     *
     * @param key    control field key: basis, jbas, cbas or ecp
     * @param append append to an existing file
     * @throws Exception
     */
    private void writeBasis(String key, boolean append) throws Exception
    {
        // The target path is the key's field file name inside the control directory, so different
        // keys may share one file.
        String fileName = file.getParent() + File.separator + controldata.getControlField(key).getFileName();

        // Only a fresh write asks before overwriting; appending never prompts.
        if (!append && !overwrite(new File(fileName)))
            return;

        if (append)
        {
            // Appending first cuts the existing $end so the new $key block follows the old
            // content.
            removeEnd(controldata.getControlField(key).getFileName());
        }

        try
        {
            // Each call writes one $key block; allBasises, built by writeAtoms, decides which
            // element and basis pairs appear.
            FileWriter fileWriter = new FileWriter(fileName, append);
            fileWriter.write("$" + key + "\n");

            Iterator<Element> iterElements = molecule.getElements().keySet().iterator();

            while (iterElements.hasNext())
            {
                Element element = iterElements.next();
                String elementSymbol = element.getSymbol();

                // Holds the basis names writeAtoms found for this element; each name yields one
                // block.
                HashMap basisMap = (HashMap) allBasises.get(elementSymbol);
                Set keySet = basisMap.keySet();
                Iterator iter = keySet.iterator();
                while (iter.hasNext())
                {
                    TmolexBasis basis = new TmolexBasis();
                    String strBasis = (String) iter.next();

                    if (key.equals("basis"))
                    {
                        // The orbital basis object comes straight from the map; a missing one
                        // aborts with a message that writeProject collects.
                        basis = (TmolexBasis) basisMap.get(strBasis);
                        if (basis == null)
                        {
                            throw new Exception("Could not find:\nbasis for " + elementSymbol);
                        }
                    } else if (key.equals("jbas"))
                    {
                        // Auxiliary bases are keyed by the orbital basis name. If none is found,
                        // the element's default auxiliary basis is set and the lookup is retried
                        // once; a second miss throws.
                        basis = (TmolexBasis) molecule.getAuxBasis(elementSymbol).get(strBasis);
                        if (basis == null)
                        {
                            molecule.setDefaultAuxBasis(elementSymbol);
                            basis = (TmolexBasis) molecule.getAuxBasis(elementSymbol).get(strBasis);
                            if (basis == null)
                            {
                                throw new Exception("Could not find:\nauxbasis for " + elementSymbol + " " + strBasis);
                            }
                        }
                    } else if (key.equals("cbas"))
                    {
                        // Same lookup and single retry as for jbas, using the correlation
                        // auxiliary basis table.
                        basis = (TmolexBasis) molecule.getCAuxBasis(elementSymbol).get(strBasis);
                        if (basis == null)
                        {
                            molecule.setDefaultCAuxBasis(elementSymbol);
                            basis = (TmolexBasis) molecule.getCAuxBasis(elementSymbol).get(strBasis);
                            if (basis == null)
                            {
                                throw new Exception("Could not find:\nauxbasis for " + elementSymbol + " " + strBasis);
                            }
                        }
                    } else if (key.equals("ecp"))
                    {
                        basis = (TmolexBasis) basisMap.get(strBasis);
                        // Bases without an ECP name are skipped, so an element can appear in the
                        // basis file but not in the ecp file.
                        if (basis.getECP().length() < 1)
                        {
                            continue;
                        }

                        // The ECP block follows the basis block layout: *, symbol and name,
                        // comment, *, content.
                        TmolexECP ecp = basis.getECPObject();
                        if (ecp == null)
                        {
                            throw new Exception("Could not find:\necp for basis: " + basis.getName());
                        }
                        fileWriter.write("*\n");
                        fileWriter.write(elementSymbol.toLowerCase() + " " + ecp.getName() + "\n");
                        fileWriter.write(ecp.getComment());
                        fileWriter.write("*\n");
                        fileWriter.write(ecp.getContent());
                        fileWriter.write("\n");
                    }

                    // Matches basis, jbas and cbas but not ecp, so the ECP branch never also
                    // writes a basis block.
                    if (key.indexOf("bas") != -1)
                    {
                        fileWriter.write("*\n");
                        fileWriter.write(elementSymbol.toLowerCase() + " " + basis.getName() + controldata.lineBreak);
                        fileWriter.write(basis.getComment());
                        fileWriter.write("*\n");
                        fileWriter.write(basis.getContent());
                        fileWriter.write(controldata.lineBreak);
                    }
                }
            }

            // A closing * ends the last element block before $end.
            fileWriter.write("*\n");
            // write '$end' statement
            fileWriter.write("$end");
            // flush content
            fileWriter.flush();
            // close file
            fileWriter.close();

        } catch (IOException ioe)
        {
            // Only I/O errors are caught here; missing-basis exceptions reach writeProject.
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }
    }

    /**
     * write mos, if there are some.
     */
    private void writeMOS(File oldDirectory)
    {
        // do nothing if molecule has no SCFMOs
        if (molecule.getMOList() == null)
        {
            return;
        }

        SCFMOList moList = molecule.getMOList();

        // do nothing if we have no mos
        if (moList.getNrOfMOs() == 0)
        {
            return;
        }

        // MOHandler sets the control fields for the MOs, which the control file written later
        // carries; with no MO list or zero MOs, no field is touched and moHandlerWorked stays
        // unchanged.
        MOHandler.setControlFields(moList, controldata);

        moHandlerWorked = true;
    }

    private void copyFile(File oldDirectory, String fileToCopy) throws Exception
    {

        // copy the file from the old directory into the current one
        File inFile = new File(oldDirectory + File.separator + fileToCopy);
        // A missing source file is skipped silently; the copy keeps the same name in the control
        // file's directory.
        if (inFile.exists())
        {
            File outFile = new File(file.getParent() + File.separator + fileToCopy);
            try
            {
                JHelper.copyFile(inFile, outFile);
            } catch (Exception e)
            {
                // Any copy failure is rethrown with the file name and source path, so writeProject
                // can add it to its message.
                throw new Exception("Something went wrong on copying " + fileToCopy + " file\n" + inFile.getPath());
            }
        }
    }

    /**
     * Returns false only when the file exists, save warnings are on and the user picks No.
     * showConfirmDialog returns 1 for No, while closing the dialog returns -1, which still counts
     * as consent.
     */
    private static boolean overwrite(File file)
    {
        boolean choice = true;

        // ask for overwrite
        if (file.exists() && TmoleXRessources.isWarnBeforeSave())
        {
            String text = file.getAbsolutePath()
                    + " \n"
                    + TmoleX.resBTmoleX.getString("MESS_FILE_EXISTS")
                    + TmoleX.resBTmoleX.getString("MESS_FILE_OVERWRITE");

            if (JOptionPane.showConfirmDialog(
                    ErrorInformationFrame.getMainAppWindow(),
                    text,
                    CbConfiguration.resBCbasics.getString("DT_WARNING"),
                    JOptionPane.YES_NO_OPTION) == 1)
            {
                choice = false;
            }
        }
        return choice;
    }

    /**
     * append given controlfield to a file
     *
     * @param field         the controlfield to be written
     * @param filename      name of the file
     * @param workDirectory directory of the file
     */
    public static void write(ControlField field, String filename, String workDirectory)
    {
        // Joins the path with / and opens the file in append mode, so the block lands after
        // whatever the file already holds; in writeCoord, it follows a removeEnd call.
        File file = new File(workDirectory + "/" + filename);

        try
        {
            FileWriter fileWriter = new FileWriter(file.getAbsolutePath(), true);
            // Content that does not start with a line break goes on a new line indented by five
            // spaces: content 1 2 gives the $ line, a line break, then five spaces, 1 2 and the
            // suboptions. Content that already begins with a line break follows the identifier
            // directly.
            if (!field.getContent().startsWith(" \n") &&
                    !field.getContent().startsWith(" \r\n"))
            {
                fileWriter.write("$" + field.getIdentifier() + "\n" +
                        "     " + field.getContent() + field.getSubOptions() + "\n");
            } else
            {
                // content already starts with a line break, write it directly to file:
                fileWriter.write("$" + field.getIdentifier() + field.getContent()
                        + field.getSubOptions() + "\n");
            }
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e)
        {
            // Errors are only logged.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * formats atoms control entry and sets it as content of the atoms field.
     */
    private void writeAtoms(ControlKeywords keywords) throws Exception
    {
        String atoms = "";

        // Reset on every call, so allBasises always matches the last $atoms text built.
        allBasises = new HashMap<String, HashMap<String, TmolexBasis>>();

        boolean firstLine = true;


        // One pass per element; each group of atoms sharing a basis becomes one $atoms entry.
        Iterator<Element> iterElement = molecule.getElements().keySet().iterator();

        // run through all elements in molecule
        while (iterElement.hasNext())
        {
            Element element = iterElement.next();

            //get atom symbol from atom
            String elementSymbol = element.getSymbol();

            HashMap atomListBasises = new HashMap();
            HashMap atomListBasisObjects = new HashMap();

            // get all atoms with current symbol
            ArrayList atomList = (ArrayList) molecule.getElementList().get(elementSymbol);

            String strBasis = "";
            String strAuxBasis = "";

            // the same basis for all atoms?
            if (element.isSameBasis())
            {

                // set default basis if noting selected:
                if (molecule.getBasis(elementSymbol) == null)
                {
                    // With no basis chosen for the element, the default is set so the lookups
                    // below find one.
                    molecule.setDefaultBasis(elementSymbol);
                }
                // When the whole element shares one basis, there is one group under the first
                // basis' name, holding all of its atoms.
                atomListBasises.put(((TmolexBasis) molecule.getBasis(elementSymbol).get(0)).getName(), atomList);
                atomListBasisObjects.put(((TmolexBasis) molecule.getBasis(elementSymbol).get(0)).getName(), (TmolexBasis) molecule.getBasis(elementSymbol).get(0));

                // Makes sure a default auxiliary basis exists for RI runs; this happens only when
                // the element shares one basis.
                if (keywords.getControlField("ridft").isActive() || keywords.getControlField("rij").isActive())
                {
                    if (molecule.getAuxBasis(elementSymbol) == null)
                    {
                        molecule.setDefaultAuxBasis(elementSymbol);
                    }
                } else if (keywords.getControlField("ricc2").isActive())
                {
                    if (molecule.getCAuxBasis(elementSymbol) == null)
                    {
                        molecule.setDefaultCAuxBasis(elementSymbol);
                    }
                }

            } else
            {
                /**
                 * 1. we loop through ATOMS of current element symbol
                 * 2. ask for every atom which basis it uses
                 * 3. we sort every atom into a hashmap by its basis name
                 *
                 * atomListBasises (basis name, atomlist)
                 */
                for (int x = 0; x < atomList.size(); x++)
                {
                    // With per-atom bases, atoms are grouped by basis name, and the first atom
                    // with a given name supplies the basis object. Atoms 1 and 2 with basis A and
                    // atom 3 with basis B give A to [1,2] and B to [3].
                    strBasis = ((ORAtom) atomList.get(x)).getBasis().getName();
                    if (atomListBasises.get(strBasis) == null)
                    {
                        ArrayList atomListOne = new ArrayList();
                        atomListBasises.put(strBasis, atomListOne);
                        atomListBasisObjects.put(strBasis, ((ORAtom) atomList.get(x)).getBasis());
                    }
                    ((ArrayList) atomListBasises.get(strBasis)).add(atomList.get(x));
                }
            }

            // store all basis objects
            allBasises.put(elementSymbol, atomListBasisObjects);

            //-------------------------------------

            // loop over all atom groups sharing the same basis
            Set keySet = atomListBasises.keySet();
            // Keys come from a HashMap, so the order of groups within an element is not fixed.
            Iterator iter = keySet.iterator();
            while (iter.hasNext())
            {
                strBasis = (String) iter.next();
                atomList = (ArrayList) atomListBasises.get(strBasis);

                // TODO: get basis from current basisset of atom instead of getting a fixed one

                /**
                 * ask for ridft, rij or ricc2
                 */
                if (keywords.getControlField("ridft").isActive() || keywords.getControlField("rij").isActive())
                {
                    // The auxiliary name is found through the orbital basis name; it stays empty
                    // if the element or that name has no auxiliary basis.
                    strAuxBasis = "";
                    if (molecule.getAuxBasis(elementSymbol) != null)
                    {
                        if (molecule.getAuxBasis(elementSymbol).get(strBasis) != null)
                        {
                            TmolexBasis auxBasis = (TmolexBasis) molecule.getAuxBasis(elementSymbol).get(strBasis);
                            strAuxBasis = auxBasis.getName();
                        }

                    }
                } else if (keywords.getControlField("ricc2").isActive())
                {
                    strAuxBasis = "";
                    if (molecule.getCAuxBasis(elementSymbol) != null)
                    {
                        if (molecule.getCAuxBasis(elementSymbol).get(strBasis) != null)
                        {
                            TmolexBasis auxBasis = (TmolexBasis) molecule.getCAuxBasis(elementSymbol).get(strBasis);
                            strAuxBasis = auxBasis.getName();
                        }
                    }
                }

                //------------------------------------

                if (!firstLine)
                {// not the first entry: start a new line
                    // Entries after the first start on a new line.
                    atoms = atoms + controldata.lineBreak;
                } else
                {
                    firstLine = false;
                }

                String indexContent = "";
                // Builds a compressed index list in which consecutive IDs become ranges. IDs
                // 1,2,3,5,7,8 start as 1, add -3,5 at the gap after 3, then ,7, and -8 at the last
                // atom, giving 1-3,5,7-8.
                if (atomList.get(0) != null)
                {
                    //convert element name to lower case
                    atoms = atoms + elementSymbol.toLowerCase();

                    // oldOk is true while the previous step continued a run, so the next gap must
                    // first close that run with -oldIndex.
                    int oldIndex = ((BasicAtom) atomList.get(0)).getID();
                    indexContent = indexContent + " " + oldIndex;
                    boolean oldOk = true;
                    int newLine = 1;
                    for (int u = 1; u < atomList.size(); u++)
                    {
                        int newIndex = ((BasicAtom) atomList.get(u)).getID();

                        if (newIndex == oldIndex + 1)
                        {
                            if (u == atomList.size() - 1)
                            {
                                // Same wrap rule as below, applied when the final range is closed
                                // at the last atom.
                                if (indexContent.length() > 65 * newLine)
                                {
                                    String tempCut = indexContent.substring(indexContent.lastIndexOf(",") + 1);
                                    indexContent = indexContent.substring(0, indexContent.lastIndexOf(","));
                                    indexContent = indexContent + " \\";
                                    indexContent = indexContent + controldata.lineBreak;
                                    newLine++;
                                    indexContent = indexContent + tempCut + "-" + newIndex;
                                } else
                                    indexContent = indexContent + "-" + newIndex;
                            }
                            oldOk = true;
                        } else if ((newIndex != oldIndex + 1) && oldOk)
                        {
                            // Line wrapping: once the text exceeds 65 characters per line written
                            // so far, the last comma-separated piece moves to a new line after a
                            // backslash. The limit grows by 65 with each wrap, so the second wrap
                            // happens past 130 characters.
                            if (indexContent.length() > 65 * newLine && u < atomList.size())
                            {
                                String tempCut = indexContent.substring(indexContent.lastIndexOf(",") + 1);
                                indexContent = indexContent.substring(0, indexContent.lastIndexOf(","));
                                indexContent = indexContent + " \\";
                                indexContent = indexContent + controldata.lineBreak;
                                newLine++;
                                indexContent = indexContent + tempCut + "-" + oldIndex + "," + newIndex;
                            } else
                            {
                                indexContent = indexContent + "-" + oldIndex + "," + newIndex;
                            }
                            oldOk = false;
                        } else if ((newIndex != oldIndex + 1) && !oldOk)
                        {
                            // After a lone index, no range needs closing, so a wrap just starts
                            // the new line with the index and no comma.
                            if (indexContent.length() > 65 * newLine && u < atomList.size())
                            {
                                indexContent = indexContent + " \\";
                                indexContent = indexContent + controldata.lineBreak;
                                newLine++;
                                indexContent = indexContent + newIndex;
                            } else
                            {
                                indexContent = indexContent + "," + newIndex;
                            }
                        }
                        oldIndex = newIndex;
                    }
                }

                // Every entry line ends in a backslash continuation, followed by the auxiliary
                // basis, basis and ECP lines.
                atoms = atoms + indexContent + " \\";
                String strWriteSymbol = elementSymbol.toLowerCase();
                //------------------------------------

                if ("none".equalsIgnoreCase(strAuxBasis))
                {
                    strWriteSymbol = "";
                }
                // Only one auxiliary line is written; ricc2 takes precedence here when several RI
                // fields are active.
                if (keywords.getControlField("ricc2").isActive())
                {
                    atoms = atoms + "\n   cbas = " + strWriteSymbol + " " + strAuxBasis;
                    atoms = atoms + "                     " + "\\";
                } else if (keywords.getControlField("ridft").isActive() || keywords.getControlField("rij").isActive())
                {
                    atoms = atoms + "\n   jbas = " + strWriteSymbol + " " + strAuxBasis;
                    atoms = atoms + "                     " + "\\";
                }
                //write basis
                if ("none".equalsIgnoreCase(strBasis))
                {
                    strWriteSymbol = "";
                }
                if (strBasis != null)
                {
                    atoms = atoms + "\n   basis = " + strWriteSymbol + " " + strBasis;
                }
                //write ecp
                // looked up in the molecule's ecp table rather than in atomListBasises
                if (molecule.getEcpTable().get(elementSymbol) != null)
                {
                    TmolexECP ecp = (TmolexECP) ((HashMap) molecule.getEcpTable().get(elementSymbol)).get(strBasis);
                    if (ecp != null)
                    {
                        atoms = atoms + "                     " + "\\";
                        atoms = atoms + "\n   ecp = " + strWriteSymbol + " " + ecp.getName();
                    }
                }
            }
        }


        // Any ECP or basis entry in the molecule's tables switches the matching control field on;
        // nothing here switches them off.
        if (!molecule.getEcpTable().isEmpty())
            keywords.getControlField("ecp").setActive(true);

        if (!molecule.getBasisTable().isEmpty())
            keywords.getControlField("basis").setActive(true);

        // The text is only stored in the field; writeControl writes it later.
        keywords.getControlField("atoms").setContent(atoms);
    }

    /**
     * formats $cosmo_atoms control entry and sets it as content of the cosmo_atoms field. <br>
     * Atoms are taken per element from the molecule's element list, not from atomListBasises.
     */
    private void setCosmoAtoms()
    {
        // Starts with a comment line; each element then adds its index list and a radius line.
        String cosmoAtoms = "#radii in Angstrom units";

        for (Element element : (Set<Element>) molecule.getElements().keySet())
        {
            String elementSymbol = element.getSymbol();

            // get all atoms with current symbol
            ArrayList atomList = (ArrayList) molecule.getElementList().get(elementSymbol);


            cosmoAtoms = cosmoAtoms + ControlData.lineBreak;
            //convert element name to lower case
            cosmoAtoms = cosmoAtoms + elementSymbol.toLowerCase();

            // The first atom is read without a check, so every element in the map must have at
            // least one atom in the element list.
            int oldIndex = ((ORAtom) atomList.get(0)).getID();
            String indexContent = "";

            indexContent = indexContent + " " + oldIndex;
            boolean oldOk = true;
            int newLine = 1;
            // Same range compression as in writeAtoms, but the wrap limit is 70 characters per
            // line and no wrap happens at the last atom.
            for (int u = 1; u < atomList.size(); u++)
            {
                int newIndex = ((ORAtom) atomList.get(u)).getID();

                if (newIndex == oldIndex + 1)
                {
                    // A run reaching the last atom is closed here; a run broken by a gap is closed
                    // in the next branch.
                    if (u == atomList.size() - 1)
                    {
                        indexContent = indexContent + "-" + newIndex;
                    }
                    oldOk = true;
                } else if ((newIndex != oldIndex + 1) && oldOk)
                {
                    if (indexContent.length() > 70 * newLine && u < atomList.size() - 1)
                    {
                        String tempCut = indexContent.substring(indexContent.lastIndexOf(",") + 1);
                        indexContent = indexContent.substring(0, indexContent.lastIndexOf(","));
                        indexContent = indexContent + " \\";
                        indexContent = indexContent + ControlData.lineBreak;
                        newLine++;
                        indexContent = indexContent + tempCut + "-" + oldIndex + "," + newIndex;
                    } else
                        indexContent = indexContent + "-" + oldIndex + "," + newIndex;
                    oldOk = false;
                } else if ((newIndex != oldIndex + 1) && !oldOk)
                {
                    if (indexContent.length() > 70 * newLine && u < atomList.size() - 1)
                    {
                        indexContent = indexContent + " \\";
                        indexContent = indexContent + ControlData.lineBreak;
                        newLine++;
                        indexContent = indexContent + newIndex;
                    } else
                        indexContent = indexContent + "," + newIndex;
                }
                oldIndex = newIndex;
            }

            // Each index list ends with a continuation and a line break, so the radius line
            // belongs to it.
            cosmoAtoms = cosmoAtoms + indexContent + " \\" + ControlData.lineBreak;

            // A molecule-specific radius of zero means none was set, so the element's default
            // COSMO radius is used.
            if (molecule.getCOSMORadi(element) == 0)
                cosmoAtoms = cosmoAtoms + "radius=" + element.getCosmoRadius();
            else
                cosmoAtoms = cosmoAtoms + "radius=" + molecule.getCOSMORadi(element);
        }
        // Stored as field content for writeControl.
        controldata.getControlField("cosmo_atoms").setContent(cosmoAtoms);
    }

    /**
     * write $end statement to given coord file.
     */
    public void close(String filename)
    {
        // Appends $end to the file in the control directory, creating the file if needed; write
        // errors are ignored.
        File closefile = new File(file.getParent() + File.separator + filename);

        try
        {
            FileWriter fileWriter = new FileWriter(closefile.getAbsolutePath(), true);
            fileWriter.write("$end");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e)
        {
        }
    }

    /**
     * Used by the next writeProject call, both as IRedScript input and to decide whether define
     * runs.
     */
    public void setIntdef(String intdef)
    {
        this.intdef = intdef;
    }

    /**
     * @param file The file to set.
     */
    public void setFile(File file)
    {
        // Sets the target control file whose parent directory every writer uses.
        this.file = file;
    }

    /**
     * remove $end statement.
     */
    private void removeEnd(String filename)
    {
        // A missing file is left alone, so a later append starts a new file.
        File fileremove = new File(file.getParent() + File.separator + filename);

        if (!fileremove.exists())
        {
            return;
        }

        try
        {
            ORFileString fileString = new ORFileString(fileremove);
            String content = fileString.getFileString();
            // Everything from the first $end on is dropped, including any text after it.
            int index = content.indexOf("$end");
            content = content.substring(0, index);
            // The truncated text overwrites the file, ready for appending.
            FileWriter fileWriter = new FileWriter(fileremove.getAbsolutePath());
            fileWriter.write(content);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException ioe)
        {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }
    }

    /**
     * finalize control file with define script.
     */
    private void finalizeControl()
    {
        // Checked again so direct calls also respect the save-control setting.
        if (!TmoleXRessources.isSaveControl())
            return;

        String content = "";
        content = content + "\n";
        content = content + "\n";
        content = content + "\n";
        content = content + "\n";
        content = content + "\n";
        content = content + "\n";
        content = content + "*\n";
        content = content + "qq\n";

        // Runs define in the control directory with the huge flag, then deletes the defineScript
        // and define.out files from that directory.
        new DefineScript().runScript(content, file.getParent(), huge);

        // clean up process files
        (new File(file.getParent() + File.separator + "defineScript")).delete();
        (new File(file.getParent() + File.separator + "define.out")).delete();
    }

}
