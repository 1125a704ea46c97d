/*
 * Writes a CosmoCavity as a POV-Ray scene, with an optional molecule and an optional sigma
 * surface. When the molecule is written, the parent writer produces it first and the surface
 * meshes are appended to the same file. Otherwise a fresh file is started with its own camera,
 * background and light. The surface is written either as its atom and ring segment meshes or as
 * its pseudo-density mesh, depending on the "segments" setting, and each mesh is shifted by the
 * cavity's offset.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.CompiledRenderable;
import de.zenrinia.cosmovis.geo.Mesh;
import de.zenrinia.cosmovis.geo.RenderableSet;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class POVWriter extends de.zenrinia.cosmovis.io.POVWriter {
    /**
     * Selects segment meshes instead of the pseudo-density mesh; it is false unless set.
     */
    private boolean m_fSegments;
    private boolean m_fSigma;
    private boolean m_fMolecule = true;

    public POVWriter(File file) {
        super(file);
        m_fSigma = true;
    }

    @Override
    public void write(Object object, ProgressListener listener) throws IOException {

        FileWriter writer;

        // The object must be a CosmoCavity; any other type fails with a ClassCastException.
        CosmoCavity cc = (CosmoCavity)object;

        if (m_fMolecule && cc.getMolecule() != null) {
            super.write(cc.getMolecule().getMolecule(), listener);
            // The file is reopened in append mode so that the surface meshes follow the scene the
            // parent writer just produced.
            writer = new FileWriter(m_file, true);
        } else {
            writer = new FileWriter(m_file);
            // The direction vector is written with its sign flipped, and the right vector is
            // scaled by the aspect ratio.
            writer.write("camera{location <"+m_camera.getPosition()[0]+","+m_camera.getPosition()[1]+","+m_camera.getPosition()[2]+"> "+
                         "direction <"+-m_camera.getDirection()[0]+","+-m_camera.getDirection()[1]+","+-m_camera.getDirection()[2]+"> "+
                         "right <"+m_camera.getRight()[0]*m_flAspectRatio+","+m_camera.getRight()[1]*m_flAspectRatio+","+m_camera.getRight()[2]*m_flAspectRatio+"> "+
                         "up <"+m_camera.getUp()[0]+","+m_camera.getUp()[1]+","+m_camera.getUp()[2]+"> "+
                         "angle "+m_flFOV+"}"+ls);
            // The background takes the colour currently chosen in the visual settings dialog.
            writer.write("background{color rgb<"+VisualSettingsDialog.getBackgroundColorFloatArray()[0]+","+VisualSettingsDialog.getBackgroundColorFloatArray()[1]+","+VisualSettingsDialog.getBackgroundColorFloatArray()[2]+">}"+ls);
            // The single white light sits one unit above the camera on the y axis.
            writer.write("light_source{<"+m_camera.getPosition()[0]+","+(m_camera.getPosition()[1]+1.0f)+","+m_camera.getPosition()[2]+"> color rgb<1,1,1>}"+ls);
        }
        if (m_fSigma && cc.hasSigma()) {
            // In segment mode, each atom and ring segment that is a ClonedRenderable of a Mesh is
            // written with its transformation matrix, plus its colour when its shader is a
            // SolidColor. Each group is written only when its display flag is on.
            if (m_fSegments && cc.getSigmaSurface().hasSegments()) {
                if (SigmaSurface.isDisplayAtomSegments() && cc.getSigmaSurface().getAtomSegmentsRenderable() instanceof RenderableSet) {
                    RenderableSet set = (RenderableSet)cc.getSigmaSurface().getAtomSegmentsRenderable();
                    for (Renderable r : set) {
                        if (r instanceof ClonedRenderable && ((ClonedRenderable)r).getSource() instanceof Mesh)
                            writeMesh(writer, (Mesh)((ClonedRenderable)r).getSource(), cc.getOffset(), ((ClonedRenderable)r).getTransformationMatrix(), ((ClonedRenderable)r).getShader()instanceof SolidColor?((SolidColor)((ClonedRenderable)r).getShader()).getColor():null, 0);
                    }
                }
                if (SigmaSurface.isDisplayRingSegments() && cc.getSigmaSurface().getRingSegmentsRenderable() instanceof RenderableSet) {
                    RenderableSet set = (RenderableSet)cc.getSigmaSurface().getRingSegmentsRenderable();
                    for (Renderable r : set) {
                        if (r instanceof ClonedRenderable && ((ClonedRenderable)r).getSource() instanceof Mesh)
                            writeMesh(writer, (Mesh)((ClonedRenderable)r).getSource(), cc.getOffset(), ((ClonedRenderable)r).getTransformationMatrix(), ((ClonedRenderable)r).getShader()instanceof SolidColor?((SolidColor)((ClonedRenderable)r).getShader()).getColor():null, 0);
                    }
                }
            } else if (!m_fSegments && cc.getSigmaSurface().hasPseudoDens() && cc.getSigmaSurface().getPeudoDensRenderable() instanceof CompiledRenderable && ((CompiledRenderable)cc.getSigmaSurface().getPeudoDensRenderable()).getSource() instanceof RenderableSet) {
                RenderableSet set = (RenderableSet)((CompiledRenderable)cc.getSigmaSurface().getPeudoDensRenderable()).getSource();
                for (Renderable r : set) {
                    if (r instanceof Mesh)
                        writeMesh(writer, (Mesh)r, cc.getOffset(), null, null, 0);
                }
            } else if (!m_fSegments && cc.getSigmaSurface().hasPseudoDens() && cc.getSigmaSurface().getPeudoDensRenderable() instanceof Mesh) {
                writeMesh(writer, (Mesh)cc.getSigmaSurface().getPeudoDensRenderable(), cc.getOffset(), null, null, 0);
            }
        }
        writer.close();
    }

    @Override
    public POVWriter set(String strProperty, Object value) {
        if (strProperty.toLowerCase().equals("segments") && value instanceof Boolean) {
            m_fSegments = (Boolean)value;
        }
        if (strProperty.toLowerCase().equals("sigma") && value instanceof Boolean) {
            m_fSigma = (Boolean)value;
        }
        // Only "molecule" is kept from the parent writer; every other key, including "segments"
        // and "sigma", is also passed to super.set.
        if (strProperty.toLowerCase().equals("molecule") && value instanceof Boolean) {
            m_fMolecule = (Boolean)value;
        } else {
            super.set(strProperty, value);
        }

        return this;
    }

    public boolean canWriteFrom(Class objectClass) {
        return m_file.getName().toLowerCase().endsWith(".pov") && objectClass == CosmoCavity.class;
    }

    public String getExtensions(Class objectClass) {
        return objectClass == CosmoCavity.class?"*.pov, " :"";
    }
}
