package de.zenrinia.cosmobuild.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobuild.concrete.Animatable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A writer for {@link de.zenrinia.cosmobuild.concrete.Animatable} objects,
 * that writes animated molecules to files. It does this by writing the frames
 * of the animation sequentially to a <code>BasicMolecule</code> array.
 */
public class AnimationWriter extends Writer {
    /**
     * {@inheritDoc}
     */
    public AnimationWriter(File file) {
        super(file);
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException If the file format doesn't support animations in this way,
     * or the passed object is not an animated molecule.
     */
    @Override
    public void write(Object object, ProgressListener listener) throws IOException {
        // Anything other than an Animatable is rejected with an IOException.
        if(!(object instanceof Animatable)) throw new IOException("Not an animated molecule.");
        Animatable animatable = (Animatable)object;
        // There is one slot per frame. With zero frames, an empty array is handed to the writer.
        BasicMolecule[] frameMolecules = new BasicMolecule[animatable.getFrames()];
        // Stepping through the frames changes the animation's current frame, so the starting frame
        // is remembered and put back after the loop.
        int initialFrame = animatable.getFrame();

        for(int i=0; i<animatable.getFrames(); i++) {
            animatable.setFrame(i); //change the current frame number (of Animatable) to i
            //and get a copy of the current molecule (atoms and their positions)
            frameMolecules[i] = cloneMolecule(i, animatable.getMolecule());
        }

        animatable.setFrame(initialFrame); //restores the frame number

        //create a BasicMolecule[] with all timesteps in frameMolecules and let that one be writen.
        WriterFactory.getWriterFor(m_file, BasicMolecule[].class).write(frameMolecules, listener);
    }

    /**
     * Clones a molecule by copying all of its atoms and bonds into a new molecule
     * object.
     *
     * @param iFrame The frame number, appended to the name of the copy.
     * @param m The molecule to copy.
     * @return The newly created molecule containing copies of all atoms and bonds.
     */
    public static Molecule cloneMolecule(int iFrame, BasicMolecule m) {
        ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
        ArrayList<BasicBond> bonds = new ArrayList<BasicBond>();

        // Atoms are copied in source order and numbered from 1 (i+1), so list position i holds the
        // copy of source atom i.
        for(int i=0; i<m.getAtomCount(); i++) {
            atoms.add( new Atom(m.getAtom(i).getElement().getSymbol(),
            m.getAtom(i).getPosition()[0], //X-coord
            m.getAtom(i).getPosition()[1], //Y-coord
            m.getAtom(i).getPosition()[2], //Z-coord
            i+1, m.getAtom(i).getCharge()) );
        }
        // Bond ends are found with indexOf on the source molecule. This works only because the
        // copies in atoms keep the source order.
        for(int i=0; i<m.getBondCount(); i++) {
            bonds.add(new Bond(atoms.get(m.indexOf( m.getBond(i).getAtom0() )),
            atoms.get(m.indexOf( m.getBond(i).getAtom1() )), m.getBond(i).getType()) );
        }

        // The frame number is appended to the name, so "water" at frame 3 becomes "water(3)".
        return new Molecule(m.getName()+"("+iFrame+")", atoms, bonds);
    }

    /**
     * Checks whether we can get a molecule out of the file to which frames from
     * an Animatable object can be written.
     *
     * @param objectClass Only the <code>Animatable.class</code> is accepted.
     * @return See method description.
     */
    public boolean canWriteFrom(Class objectClass) {
        try {
            // Only the exact Animatable class is accepted, not subclasses, and only when the file
            // type has a BasicMolecule[] writer. A lookup that throws counts as not writable.
            return (objectClass == Animatable.class && WriterFactory.getWriterFor(m_file, BasicMolecule[].class) != null);
        } catch(IOException e) {
            return false;
        }
    }

    /**
     * Returns the possible extensions for an objectClass. This only returns the
     * extensions for the Animatable object.
     *
     * @param objectClass Only the <code>Animatable.class</code> is accepted.
     * @return See method description.
     */
    public String getExtensions(Class objectClass) {
        // Other classes get an empty string rather than null.
        return (objectClass == Animatable.class)?WriterFactory.getExtensions(BasicMolecule[].class):"";
    }
}
