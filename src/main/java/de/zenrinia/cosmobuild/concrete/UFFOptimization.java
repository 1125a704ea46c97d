/*
 * Pairs an EditableMolecule with the state of an optimization run: an output file path, an energy,
 * a coordinate string, and stopped and ready flags. Every Renderable call (render, update,
 * getBoundingBox, init, delete) is passed straight to the molecule, so setMolecule must have been
 * called before any of them runs, or the call fails with a NullPointerException. Selection
 * requests are accepted and dropped, and isSelected always answers false. The remaining members
 * are plain getters and setters that do no checking.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.util.Selectable;

@Deprecated
public class UFFOptimization implements Renderable, Selectable {
    private EditableMolecule molecule;
    private String outFilePath;
    private double energy;
    private String coords;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean stopped = false;
    private boolean ready = false;

    @Override
    public void render(GL2 gl) {
        molecule.render(gl);
    }

    @Override
    public void update(GL2 gl, long lIntervall) {
        molecule.update(gl, lIntervall);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return molecule.getBoundingBox();
    }

    @Override
    public void init(GL2 gl) {
        molecule.init(gl);
    }

    @Override
    public void delete(GL2 gl) {
        molecule.delete(gl);
    }

    @Override
    public void setSelected(boolean fSelected) {

    }

    public boolean isSelected() {
        return false;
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

    public double getEnergy() {
        return energy;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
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
}
