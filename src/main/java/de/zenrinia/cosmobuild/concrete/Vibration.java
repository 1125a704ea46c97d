/*
 * Animates a molecule along its vibration modes by moving each atom away from a stored equilibrium
 * position on every frame. Animation calls displace for a frame. displace puts all atoms back at
 * equilibrium and adds a sine-shaped offset for each active mode, scaled by temperature,
 * wavenumber and amplitude factor. At frame 0 it also rebuilds one displacement arrow per atom.
 * Those arrows are kept in m_arrows, handed to OpenGL through init, update and render only while
 * the animation is on frame 0, and freed in delete; the setters for arrow scale, visibility and
 * bond guessing redisplace the current frame so the change shows at once.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.Selectable;

import java.util.ArrayList;
import java.util.Arrays;

public class Vibration extends Animation implements Selectable
{
    /**
     * One vibration mode: whether it is animated, its wavenumber, a per-atom x, y, z displacement
     * vector and a free-text comment. displacements needs a row of three for every molecule atom,
     * since displace indexes it by atom.
     */
    public static class VibMode
    {
        public boolean   fActive;
        public double    waveno;
        public double[][] displacements;
        public String    strComment;

        /**
         * Splits the trimmed comment on runs of spaces, so "  a   b " gives [a, b]; strComment
         * must not be null.
         */
        public ArrayList<String> parseComment()
        {
            return new ArrayList<String>(Arrays.asList(strComment.trim().split(" +")));
        }
    }

    /**
     * Multiplies every mode's computed amplitude in displace; 1.0 leaves it unchanged.
     */
    private double amplitudeFactor = 1.0;

    private VibMode[]  m_vibModes;

    /**
     * One arrow per atom, indexed like the molecule's atoms; an entry is null when arrows are
     * hidden or not yet built.
     */
    private Arrow[]    m_arrows;

    /**
     * Scale from a mode's displacement vector to arrow length in displace.
     */
    private double factor = 50;
    private boolean arrowsVisible = false;

    /**
     * Atom positions captured in the constructor; displace starts every frame from these.
     */
    private double[][] m_equilibriumPositions;
    private double         m_flTemperature;
    private boolean calculateBonds = false;


    /**
     * Copies each coordinate into its own array so later moves of the atoms leave the equilibrium
     * snapshot intact; both arrays are sized from the atom count here, so that count must stay the
     * same afterwards.
     */
    public Vibration(Molecule molecule, Vibration.VibMode[] vibModes)
    {
        super(molecule, 24, 40);
        m_vibModes = vibModes;
        // Default temperature used in the amplitude formula until setTemperature changes it.
        m_flTemperature = 298.0;
        m_arrows = new Arrow[molecule.getAtomCount()];
        m_equilibriumPositions = new double[molecule.getAtomCount()][3];
        for (int iAtom = 0; iAtom < molecule.getAtomCount(); iAtom++)
        {
            m_equilibriumPositions[iAtom][0] = molecule.getAtom(iAtom).getPosition()[0];
            m_equilibriumPositions[iAtom][1] = molecule.getAtom(iAtom).getPosition()[1];
            m_equilibriumPositions[iAtom][2] = molecule.getAtom(iAtom).getPosition()[2];
        }
    }

    public VibMode[] getVibModes()
    {
        return m_vibModes;
    }

    public double getTemperature()
    {
        return m_flTemperature;
    }

    public void setTemperature(double flTemperature)
    {
        m_flTemperature = flTemperature;
    }

    /**
     * @return the amplitudeFator
     */
    public double getAmplitudeFator()
    {
        return amplitudeFactor;
    }

    /**
     * @param amplitudeFactor the amplitudeFator to set
     */
    public void setAmplitudeFactor(double amplitudeFactor)
    {
        this.amplitudeFactor = amplitudeFactor;
    }

    /**
     * After the frame count changes, positions are recomputed for the current frame so the sine
     * phase matches the new count.
     */
    public void setFrames(int iFrames)
    {
        super.setFrames(iFrames);
        displace(m_iFrame);
    }

    /**
     * Re-runs displace for the current frame; arrows are only rebuilt if that frame is 0.
     */
    public void repaintArrows()
    {
        displace(m_iFrame);
    }

    public void setFactor(double factor)
    {
        this.factor = factor;
        repaintArrows();
    }

    public double getFactor()
    {
        return factor;
    }

    public void setArrowsVisible(boolean visible)
    {
        this.arrowsVisible = visible;
        repaintArrows();
    }

    public boolean getArrowsVisible()
    {
        return arrowsVisible;
    }

    /**
     * @return the calculateBonds
     */
    public boolean isCalculateBonds()
    {
        return calculateBonds;
    }

    /**
     * @param calculateBonds the calculateBonds to set
     */
    public void setCalculateBonds(boolean calculateBonds)
    {
        this.calculateBonds = calculateBonds;
        // Redisplaces so bonds are guessed, or no longer guessed, for the current positions
        // straight away.
        displace(m_iFrame);
    }

    @Override
    protected void displace(int iFrame)
    {
        // Resets to equilibrium first; otherwise each call would add its offset on top of the
        // previous frame's and the atoms would drift.
        for (int iAtom = 0; iAtom < getMolecule().getAtomCount(); iAtom++)
        {
            getMolecule().getAtom(iAtom).setPosition(m_equilibriumPositions[iAtom][0], m_equilibriumPositions[iAtom][1], m_equilibriumPositions[iAtom][2]);
        }
        for (int iMode = 0; iMode < m_vibModes.length; iMode++)
        {
            // A zero wavenumber is skipped because it is the divisor in the amplitude formula.
            if ((m_vibModes[iMode].fActive) && (m_vibModes[iMode].waveno != 0))
            {
                // Amplitude grows with the square root of temperature and falls with wavenumber:
                // at 298 and wavenumber 1000, sqrt(298 / 1000000) ≈ 0.01726, times 13.84 ≈ 0.239,
                // before amplitudeFactor.
                double flAmplitude = 13.84 * Math.sqrt(m_flTemperature / (m_vibModes[iMode].waveno * m_vibModes[iMode].waveno));
                flAmplitude *= amplitudeFactor;
                // One full sine period over m_iFrames frames: with 24 frames, frame 6 gives
                // sin(π/2) = 1, frame 12 gives 0 and frame 18 gives −1, while frame 0 gives 0 and
                // leaves the atoms at equilibrium.
                double flDeflexion = flAmplitude * Math.sin(((double)iFrame / (double)m_iFrames) * 2.0 * Math.PI);
                // Offsets from several active modes add up, so the motion is their superposition.
                for (int iAtom = 0; iAtom < this.getMolecule().getAtomCount(); iAtom++)
                {
                    ((Atom)getMolecule().getAtom(iAtom)).translate(flDeflexion * m_vibModes[iMode].displacements[iAtom][0], flDeflexion * m_vibModes[iMode].displacements[iAtom][1], flDeflexion * m_vibModes[iMode].displacements[iAtom][2]);
                }
                // Arrows are built only on frame 0, where the sine is zero and the atoms are at
                // equilibrium; a later active mode overwrites the arrows of an earlier one.
                if ((iFrame == 0))
                {
                    for (int iAtom = 0; iAtom < getMolecule().getAtomCount(); iAtom++)
                    {
                        if (arrowsVisible)
                        {
                            double aRadius;
                            // If reading the radius through getAtom throws a NullPointerException,
                            // the radius is read again through the getAtoms list.
                            try
                            {
                                aRadius = getMolecule().getAtom(iAtom).getElement().getRadius();
                            } catch (NullPointerException nex)
                            {
                                aRadius = getMolecule().getAtoms().get(iAtom).getElement().getRadius();
                            }
                            // The arrow runs from the atom's position to that position plus factor
                            // times the mode's displacement, so with factor 50 an x displacement
                            // of 0.02 gives an arrow 1.0 long; the element radius is passed as the
                            // last argument.
                            m_arrows[iAtom] = new Arrow(new SolidColor(0.0f, 0.0f, 0.0f), (float)((Atom)getMolecule().getAtom(iAtom)).getPosition()[0], (float)((Atom)getMolecule().getAtom(iAtom)).getPosition()[1], (float)((Atom)getMolecule().getAtom(iAtom)).getPosition()[2], (float)(factor * m_vibModes[iMode].displacements[iAtom][0]) + (float)((Atom)getMolecule().getAtom(iAtom)).getPosition()[0], (float)(factor * m_vibModes[iMode].displacements[iAtom][1]) + (float)((Atom)getMolecule().getAtom(iAtom)).getPosition()[1], (float)(factor * m_vibModes[iMode].displacements[iAtom][2]) + (float)((Atom)getMolecule().getAtom(iAtom)).getPosition()[2], (float)aRadius);
                        } else
                        {
                            m_arrows[iAtom] = null;
                        }
                    }
                }
            }
        }
        // Bond guessing needs the molecule to be an EditableMolecule, or the cast throws
        // ClassCastException.
        if (calculateBonds)
        {
            ((EditableMolecule)getMolecule()).guessBonds(true);
        }
    }

    public void render(GL2 gl)
    {
        super.render(gl);
        // Arrows are drawn only on frame 0, matching where displace builds them; the line width is
        // put back to 1 afterwards so later drawing is unaffected.
        if (m_iFrame == 0)
        {
            gl.glColor3f(0.5f, 1.0f, 0.5f);
            gl.glLineWidth(3.0f);
            for (int i = 0; i < m_arrows.length; i++)
            {
                if (m_arrows[i] != null)
                {
                    m_arrows[i].render(gl);
                }
            }
            gl.glLineWidth(1.0f);
        }
    }

    @Override
    public void update(GL2 gl, long lTime)
    {
        super.update(gl, lTime);
        if (m_iFrame == 0)
        {
            for (int i = 0; i < m_arrows.length; i++)
            {
                if (m_arrows[i] != null)
                {
                    m_arrows[i].update(gl, lTime);
                }
            }
        }
    }

    /**
     * Frees the GL resources of every existing arrow, whatever the current frame.
     */
    public void delete(GL2 gl)
    {
        super.delete(gl);
        for (int i = 0; i < m_arrows.length; i++)
        {
            if (m_arrows[i] != null)
            {
                m_arrows[i].delete(gl);
            }
        }
    }

    public void init(GL2 gl)
    {
        super.init(gl);
        // Arrows are initialised only on frame 0, like render and update.
        if (m_iFrame == 0)
        {
            for (int i = 0; i < m_arrows.length; i++)
            {
                if (m_arrows[i] != null)
                {
                    m_arrows[i].init(gl);
                }
            }
        }
    }

    /**
     * Selection is not tracked: setting it does nothing and isSelected always returns false.
     */
    public void setSelected(boolean fSelected)
    {

    }

    public boolean isSelected()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // The label comes from the resource bundle key LAB_VIBRATION.
        return CbConfiguration.getResBString("LAB_VIBRATION");
    }
}
