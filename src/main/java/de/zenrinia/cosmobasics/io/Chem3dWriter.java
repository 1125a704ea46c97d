package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a molecule as a Chem3D Cartesian file in the layout {@link Chem3dReader} reads: the atom
 * count, then "symbol serial x y z type bonded serials" in Angstrom. The type column holds the
 * atomic number.
 */
public class Chem3dWriter extends Writer {

    public Chem3dWriter(File file) {
        super(file);
    }

    @Override
    public void write(Object obj, ProgressListener listener) throws IOException {
        if (!(obj instanceof BasicMolecule)) {
            throw new IOException(CbConfiguration.resBCbasics.getString("MESS_NOT_A_MOLECULE"));
        }
        BasicMolecule molecule = (BasicMolecule) obj;
        StringBuilder content = new StringBuilder().append(molecule.getAtomCount()).append(ls);
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            BasicAtom atom = molecule.getAtom(i);
            content.append(String.format(java.util.Locale.US, "%-2s %4d %12.6f %12.6f %12.6f %4d",
                    atom.getElement().getSymbol(), i + 1, atom.getPosition()[0], atom.getPosition()[1],
                    atom.getPosition()[2], atom.getElement().getNumber()));
            for (int b = 0; b < molecule.getBondCount(); b++) {
                BasicBond bond = molecule.getBond(b);
                if (bond.getAtom0() == atom || bond.getAtom1() == atom) {
                    content.append(String.format(" %4d", molecule.indexOf(bond.getAtom0() == atom ? bond.getAtom1() : bond.getAtom0()) + 1));
                }
            }
            content.append(ls);
        }
        FileWriter writer = new FileWriter(m_file);
        try {
            writer.write(content.toString());
        } finally {
            writer.close();
        }
    }

    @Override
    public boolean canWriteFrom(Class objectClass) {
        return Chem3dReader.isChem3dFile(m_file) && objectClass == BasicMolecule.class;
    }

    @Override
    public String getExtensions(Class objectClass) {
        return objectClass == BasicMolecule.class ? Chem3dReader.extensionList() : "";
    }
}
