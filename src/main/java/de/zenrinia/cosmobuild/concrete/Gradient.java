/*
 * Animates a molecule through a sequence of steps and draws one arrow per atom from a per-frame
 * list of difference vectors. The constructor prebuilds an arrow array for each frame. displace
 * moves the atoms to a frame's coordinates, rebuilds the current arrows and can re-guess bonds.
 * The setters for factor, visibility and bond calculation each re-run displace on the current
 * frame, so a change shows at once. The GL lifecycle methods call the parent animation first and
 * then the arrows.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.animator.MoleculeAnimator;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.Selectable;

import java.util.ArrayList;
import java.util.logging.Level;

public class Gradient extends Animation implements Selectable {

    /**
     * Arrows for the frame now shown, one slot per atom; after construction it refers to the array
     * built for the last frame.
     */
    private Arrow[] m_arrows;
    /**
     * One arrow array per step, in step order, filled by the constructor.
     */
    private final ArrayList<Arrow[]> arrowsForFrame;
    /**
     * Indexed by frame, then by atom; each entry is an x, y, z vector that is scaled by factor to
     * give an arrow's extent, so it needs an entry per step and per atom.
     */
    private final ArrayList<ArrayList<double[]>> m_arrowDiffs;

    /**
     * Scale from a stored difference to drawn length; with 50, a difference of 0.01 becomes 0.5
     * units.
     */
    private double factor = 50.0;
    private boolean arrowsVisible = true;
    /**
     * When true, displace re-guesses bonds after moving atoms, which needs the molecule to be an
     * EditableMolecule.
     */
    private boolean calculateBonds = false;

    public Gradient(Molecule molecule, Step[] steps, ArrayList<ArrayList<double[]>> arrowDiffs) {
        // The frame count comes from the steps array, so arrowDiffs must hold at least as many
        // frames as there are steps.
        super(molecule, steps.length, 500);
        m_arrows = new Arrow[molecule.getAtomCount()];

        m_arrowDiffs = arrowDiffs;
        this.m_steps = steps;
        arrowsForFrame = new ArrayList<Arrow[]>(this.m_steps.length);
        //calculate the arrows;
        for (int iFrame = 0; iFrame < this.m_steps.length; iFrame++) {
            m_arrows = new Arrow[molecule.getAtomCount()];
            for (int i = 0; i < getMolecule().getAtomCount(); i++) {
                double aRadius = ((Atom) getMolecule().getAtom(i)).getRenderRadius();
                // Each arrow starts at the atom and ends at the atom minus factor times its diff;
                // for example atom x 1.0, diff x 0.01 and factor 50 give an end x of 0.5, so the
                // arrow points against the stored vector, and the atom's render radius sets its
                // size.
                m_arrows[i] = new Arrow(new SolidColor(0.0f, 0.0f, 0.0f),
                        this.m_steps[iFrame].getCoords()[i][0],
                        this.m_steps[iFrame].getCoords()[i][1],
                        this.m_steps[iFrame].getCoords()[i][2],
                        (-1.0f * (float) (factor * m_arrowDiffs.get(iFrame).get(i)[0])) + this.m_steps[iFrame].getCoords()[i][0],
                        (-1.0f * (float) (factor * m_arrowDiffs.get(iFrame).get(i)[1])) + this.m_steps[iFrame].getCoords()[i][1],
                        (-1.0f * (float) (factor * m_arrowDiffs.get(iFrame).get(i)[2])) + this.m_steps[iFrame].getCoords()[i][2],
                        (float) aRadius);
            }
            arrowsForFrame.add(m_arrows);
        }
    }

    @Override
    protected void displace(int iFrame) {
        // For each atom: move it, refresh the cell display, then rebuild its arrow.
        for (int i = 0; i < getMolecule().getAtomCount(); i++) {
            getMolecule().getAtom(i).setPosition(
                    m_steps[iFrame].getCoords()[i][0],
                    m_steps[iFrame].getCoords()[i][1],
                    m_steps[iFrame].getCoords()[i][2]);
            // The unit cell is redrawn only when the active panel is a MoleculeAnimator and both
            // the molecule and this step carry periodic data; this sits inside the atom loop, so
            // the update is sent once per atom.
            if (WorkingPane.getWorkingPane().getActivePanel() != null && WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeAnimator) {
                if (getMolecule().getPeriodicity() != null && m_steps[iFrame].getCellCoords() != null) {
                    ((MoleculeAnimator) WorkingPane.getWorkingPane().getActivePanel()).updateUnityCell(m_molecule,
                            new Point3Df(m_steps[iFrame].getCellCoords()[0]),
                            new Point3Df(m_steps[iFrame].getCellCoords()[1]),
                            new Point3Df(m_steps[iFrame].getCellCoords()[2]));
                }
            }

            float aRadius = ((Atom) getMolecule().getAtom(i)).getRenderRadius();
            // The last frame has no following step to take a difference from, so its slot is
            // cleared instead of reading past the steps array.
            if (iFrame == m_iFrames - 1) {
                m_arrows[i] = null;
            } else {
                m_arrows[i] = new Arrow(null,
                        m_steps[iFrame].getCoords()[i][0],
                        m_steps[iFrame].getCoords()[i][1],
                        m_steps[iFrame].getCoords()[i][2],
                        ((float) factor) * ((m_steps[iFrame + 1].getCoords()[i][0] - m_steps[iFrame].getCoords()[i][0]) * 15.0f + m_steps[iFrame + 1].getCoords()[i][0]),
                        ((float) factor) * ((m_steps[iFrame + 1].getCoords()[i][1] - m_steps[iFrame].getCoords()[i][1]) * 15.0f + m_steps[iFrame + 1].getCoords()[i][1]),
                        ((float) factor) * ((m_steps[iFrame + 1].getCoords()[i][2] - m_steps[iFrame].getCoords()[i][2]) * 15.0f + m_steps[iFrame + 1].getCoords()[i][2]),
                        aRadius);

            }
            // Visible arrows are built from the stored difference vectors as in the constructor,
            // so they follow factor; hidden slots are set to null so that render and the GL
            // methods skip them.
            if (arrowsVisible) {
                m_arrows[i] = new Arrow(new SolidColor(0.0f, 0.0f, 0.0f),
                        this.m_steps[iFrame].getCoords()[i][0],
                        this.m_steps[iFrame].getCoords()[i][1],
                        this.m_steps[iFrame].getCoords()[i][2],
                        (-1.0f * (float) (factor * m_arrowDiffs.get(iFrame).get(i)[0])) + this.m_steps[iFrame].getCoords()[i][0],
                        (-1.0f * (float) (factor * m_arrowDiffs.get(iFrame).get(i)[1])) + this.m_steps[iFrame].getCoords()[i][1],
                        (-1.0f * (float) (factor * m_arrowDiffs.get(iFrame).get(i)[2])) + this.m_steps[iFrame].getCoords()[i][2],
                        aRadius);
            } else {
                m_arrows[i] = null;
            }
        }
        // Bonds are guessed once after all atoms have moved, and the animator is told to refresh
        // bonds only when it is the active panel.
        if (calculateBonds) {
            ((EditableMolecule) getMolecule()).guessBonds(this.isCalculateBonds());
            if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeAnimator) {
                ((MoleculeAnimator) WorkingPane.getWorkingPane().getActivePanel()).updateMoleculeBonds(this);
            }
        }
    }

    /**
     * Rebuilds the current frame's arrows by re-running displace, which also puts the atoms back
     * at that frame's positions.
     */
    private void repaintArrows() {
        displace(m_iFrame);
    }

    /**
     * The new scale shows at once because the current frame is rebuilt.
     */
    public void setFactor(double factor) {
        this.factor = factor;
        repaintArrows();
    }

    public double getFactor() {
        return factor;
    }

    public void setArrowsVisible(boolean visible) {
        this.arrowsVisible = visible;
        repaintArrows();
    }

    public boolean getArrowsVisible() {
        return this.arrowsVisible;
    }

    public boolean isCalculateBonds() {
        return calculateBonds;
    }

    /**
     * Re-running displace applies the new setting to the frame already on screen.
     */
    public void setCalculateBonds(boolean calculateBonds) {
        this.calculateBonds = calculateBonds;
        displace(m_iFrame);
    }

    @Override
    public void render(GL2 gl) {
        // A failure in the parent's rendering is logged as a warning and does not stop the arrows
        // from drawing.
        try {
            super.render(gl);
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        gl.glColor3f(0.5f, 1.0f, 0.5f);
        // Arrows use thicker lines; the width goes back to 1 afterwards so later drawing is
        // unaffected.
        gl.glLineWidth(3.0f);
        for (int i = 0; i < m_arrows.length; i++) {
            if (arrowsVisible) {
                if (m_arrows[i] != null) {
                    m_arrows[i].render(gl);
                }
            }
        }
        gl.glLineWidth(1.0f);
    }

    @Override
    public void update(GL2 gl, long lTime) {
        super.update(gl, lTime);
        // update, delete and init reach the arrows only while arrows are visible, and only the
        // slots that are not null.
        for (int i = 0; i < m_arrows.length; i++) {
            if (arrowsVisible) {
                if (m_arrows[i] != null) {
                    m_arrows[i].update(gl, lTime);
                }
            }
        }
    }

    @Override
    public void delete(GL2 gl) {
        super.delete(gl);
        for (int i = 0; i < m_arrows.length; i++) {
            if (arrowsVisible) {
                if (m_arrows[i] != null) {
                    m_arrows[i].delete(gl);
                }
            }
        }
    }

    @Override
    public void init(GL2 gl) {
        super.init(gl);
        for (int i = 0; i < m_arrows.length; i++) {
            if (arrowsVisible) {
                if (m_arrows[i] != null) {
                    m_arrows[i].init(gl);
                }
            }
        }
    }

    /**
     * Selection is ignored; isSelected always reports false.
     */
    @Override
    public void setSelected(boolean fSelected) {
    }

    public boolean isSelected() {
        return false;
    }

    @Override
    public String toString() {
        return "Gradient";
    }
}
