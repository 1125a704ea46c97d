/*
 * Holds a molecule under optimization along with its energy, output file path, coordinate text and
 * stopped and ready flags. It is made renderable by passing each GL call straight to the molecule.
 * The flags are plain fields that callers set, and selection is ignored.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.util.Selectable;

public class Optimization implements Renderable, Selectable {

    /**
     * Must be set before any render, update, init, delete or bounding-box call, since each one
     * dereferences it.
     */
    private EditableMolecule molecule;
    private String outFilePath;
    private double energy;
    private String coords;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean stopped = false;
    private boolean ready = false;

    public double getEnergy() {
        return energy;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    public EditableMolecule getMolecule() {
        return molecule;
    }

    public void setMolecule(EditableMolecule molecule) {
        this.molecule = molecule;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public void setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
    }

    public String getCoords() {
        return coords;
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void render(final GL2 gl) {
        molecule.render(gl);
    }

    public void update(final GL2 gl, long lIntervall) {
        molecule.update(gl, lIntervall);
    }

    public BoundingBox getBoundingBox() {
        return molecule.getBoundingBox();
    }

    public void init(final GL2 gl) {
        molecule.init(gl);
    }

    public void delete(GL2 gl) {
        molecule.delete(gl);
    }

    public void setSelected(boolean fSelected) {
        // do nothing, but is selectable
    }

    public boolean isSelected() {
        return false;
    }
    
}
