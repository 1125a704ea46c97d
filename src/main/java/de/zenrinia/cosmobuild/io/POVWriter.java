/*
 * Writes a POV-Ray scene file for a molecule and adds the displayed fields and sigma-surface
 * meshes held by this writer. When an object is given, the superclass produces the scene and the
 * file is then reopened in append mode. Without an object, write produces only the camera,
 * background and light itself. Fields and the sigma surface must be passed in through set before
 * write. Scalar fields become meshes or a DF3 density volume, while vector fields are skipped with
 * a message.
 */
package de.zenrinia.cosmobuild.io;

import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Field;
import de.zenrinia.cosmobuild.concrete.ScalarField;
import de.zenrinia.cosmobuild.concrete.VectorField;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.CompiledRenderable;
import de.zenrinia.cosmovis.geo.Mesh;
import de.zenrinia.cosmovis.geo.RenderableSet;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.JOptionPane;

/**
 * Writes a POV-Ray scene, including fields and sigma surfaces.
 */
public class POVWriter extends de.zenrinia.cosmovis.io.POVWriter {


	/**
	 * Fields to export, set through the "fields" property; null means no fields are written.
	 */
	private Field[] m_fields;
	/**
	 * Sigma surface to export, set through the "sigma" property; null skips it.
	 */
	private SigmaSurface m_sigma;

	public POVWriter(File file) {
		super(file);
	}

	@Override
	public void write(Object object, ProgressListener listener) throws IOException {

		FileWriter writer;

		if (object != null) {
			super.write(object, listener);
			// Append mode keeps the scene the superclass has just written and adds the extra
			// objects after it.
			writer = new FileWriter(m_file, true);
		}

		else {

			// Without an object the file is truncated and gets only a camera (direction negated,
			// right vector scaled by the aspect ratio), the background color and a white light one
			// unit above the camera.
			writer = new FileWriter(m_file);

			// camera
			writer.write("camera{location <" + m_camera.getPosition()[0] + ","
				+ m_camera.getPosition()[1] + ","
				+ m_camera.getPosition()[2] + ">"
				+ " direction <" + -m_camera.getDirection()[0] + "," + -m_camera.getDirection()[1] + "," + -m_camera.getDirection()[2] + ">"
				+ " right <" + m_camera.getRight()[0] * m_flAspectRatio + "," + m_camera.getRight()[1] * m_flAspectRatio + "," + m_camera.getRight()[2] * m_flAspectRatio + ">"
				+ " up <" + m_camera.getUp()[0] + "," + m_camera.getUp()[1] + "," + m_camera.getUp()[2] + ">"
				+ " angle " + m_flFOV + "}" + ls);

			// background
			writer.write("background{color rgb<"
				+ VisualSettingsDialog.getBackgroundColorFloatArray()[0] + ","
				+ VisualSettingsDialog.getBackgroundColorFloatArray()[1] + ","
				+ VisualSettingsDialog.getBackgroundColorFloatArray()[2] + ">}" + ls);

			// light
			writer.write("light_source{<"
				+ m_camera.getPosition()[0] + "," + (m_camera.getPosition()[1] + 1.0f) + ","
				+ m_camera.getPosition()[2] + ">"
				+ " color rgb<1,1,1>"
				+ "}" + ls);
		}

		// Meshes are written without any offset; the listener is called without a null check here
		// and at the end, so write needs a non-null listener.
		float[] offset = {0, 0, 0};

		// fields
		listener.progress("writing fields", -1);
		if (m_fields != null) {
			for (int i = 0; i < m_fields.length; i++) {
				if ( m_fields[i] instanceof ScalarField) {
					ScalarField f = (ScalarField) m_fields[i];

					// Display modes not handled in this switch add nothing to the scene.
					switch (f.getDisplayMode()) {
						case ScalarField.DM_ISOSURFACE:
								// The iso shader is cast to SolidColor, so isosurface export
								// expects a solid-color shader.
								if (f.getRenderableIso() != null)
									writeMesh(writer, (Mesh) f.getRenderableIso(), offset, null, ((SolidColor)f.getShaderIso()).getColor(), 0.6f);
							break;
						case ScalarField.DM_CLOUD:
							// The volume goes to a file named after the scene plus ".df3", and
							// resolutions are narrowed to short for the DF3 header.
							writeDF3(new File(m_file.getAbsolutePath() + ".df3"), (short)f.getResolution()[0], (short)f.getResolution()[1], (short)f.getResolution()[2],
								f.getField(), f.getRangeMin(), f.getRangeMax());

							// A unit box holding the density is scaled to the field's extent and
							// moved to its minimum corner; boundary slots 0 to 2 are the minima
							// and 3 to 5 the maxima.
							writer.write("box{<0,0,0>,<1,1,1>");
							writer.write("texture{pigment{rgbt 1}}");
							// The media refers to the volume by file name only, so the .df3 file
							// has to stay beside the .pov file when rendering.
							writer.write("interior{media{emission 0.5 density{density_file df3 \"" + m_file.getName() + ".df3\""
								+ " interpolate 1 color_map{[0.00 rgb <0,0,0>][0.33 rgb <0,0,1>][0.66 rgb <0,1,0>][0.99 rgb <1,0,0>][1.00 rgb <0.1,0,0>]}}}}");
							writer.write("scale <" + (f.getBoundary()[3]-f.getBoundary()[0]) + "," + (f.getBoundary()[4]-f.getBoundary()[1])
								+ "," + (f.getBoundary()[5]-f.getBoundary()[2]) + "> translate <" + f.getBoundary()[0] + "," +  f.getBoundary()[1]
								+ "," + f.getBoundary()[2] + ">");
							writer.write("hollow}" + ls);
							break;
						case ScalarField.DM_ISOPLOT:
								if (f.getRenderablePlot() != null)
									writeMesh(writer, (Mesh) f.getRenderablePlot(), offset, null, null, 0);
							break;
						case ScalarField.DM_ISOSURFACE_DOUBLE:
							// Double isosurfaces write both meshes, each with its own shader
							// color.
							if (f.getRenderableIso() != null)
								writeMesh(writer, (Mesh) f.getRenderableIso(), offset, null, ((SolidColor)f.getShaderIso()).getColor(), 0.6f);
							if (f.getRenderableIso2() != null)
								writeMesh(writer, (Mesh) f.getRenderableIso2(), offset, null, ((SolidColor)f.getShaderIso2()).getColor(), 0.6f);
							break;
					}
				}
				else if (m_fields[i] instanceof VectorField) {

					VectorField f = (VectorField) m_fields[i];

					switch (f.getDisplayMode()) {
						case VectorField.DM_ARROWS:
						case VectorField.DM_LINES:
						case VectorField.DM_PARTICLES:
							// Vector fields are never exported; each one in a listed display mode
							// triggers a blocking information dialog.
							JOptionPane.showMessageDialog(null,
								"Vector fields are not supported yet.\n" + f + " will not be included.",
								"POV-Ray export",
								JOptionPane.INFORMATION_MESSAGE);
							break;
					}
				}
			}
		}

		if (m_sigma != null) {
			// In segment mode, only the segment sets that are switched on are written. Each clone
			// is exported from its source mesh with its own transformation matrix, and with a
			// color only when its shader is SolidColor.
			if (m_sigma.getRenderMode() == SigmaSurface.RENDER_SEGMENTS) {
				if (SigmaSurface.isDisplayAtomSegments() && m_sigma.getAtomSegmentsRenderable() instanceof RenderableSet) {
					RenderableSet set = (RenderableSet) m_sigma.getAtomSegmentsRenderable();
					for (Renderable r: set) {
						if (r instanceof ClonedRenderable && ((ClonedRenderable)r).getSource() instanceof Mesh) {

							writeMesh(writer, (Mesh)((ClonedRenderable)r).getSource(), offset, ((ClonedRenderable)r).getTransformationMatrix(),
								((ClonedRenderable)r).getShader() instanceof SolidColor ? ((SolidColor)((ClonedRenderable)r).getShader()).getColor() : null, 0);
						}
					}
				}
				if (SigmaSurface.isDisplayRingSegments() && m_sigma.getRingSegmentsRenderable() instanceof RenderableSet) {
					RenderableSet set = (RenderableSet) m_sigma.getRingSegmentsRenderable();
					for (Renderable r: set) {
						if (r instanceof ClonedRenderable && ((ClonedRenderable)r).getSource() instanceof Mesh) {

							writeMesh(writer, (Mesh)((ClonedRenderable)r).getSource(), offset, ((ClonedRenderable)r).getTransformationMatrix(),
								((ClonedRenderable)r).getShader() instanceof SolidColor ? ((SolidColor)((ClonedRenderable)r).getShader()).getColor() : null, 0);
						}
					}
				}
			} else {
				// Otherwise the pseudo-density is written either from the set inside a compiled
				// renderable or from a plain mesh; without pseudo-density nothing is written.
				if (m_sigma.hasPseudoDens() && m_sigma.getPeudoDensRenderable() instanceof CompiledRenderable
					&& ((CompiledRenderable)m_sigma.getPeudoDensRenderable()).getSource() instanceof RenderableSet) {
					RenderableSet set = (RenderableSet) ((CompiledRenderable)m_sigma.getPeudoDensRenderable()).getSource();
					for (Renderable r: set) {
						if (r instanceof Mesh)
							writeMesh(writer, (Mesh)r, offset, null, null, 0);
					}
				} else if (m_sigma.hasPseudoDens() && m_sigma.getPeudoDensRenderable() instanceof Mesh) {
					writeMesh(writer, (Mesh)m_sigma.getPeudoDensRenderable(), offset, null, null, 0);
				}
			}
		}

		// done
		writer.close();
		listener.progress("done", 0);
	}


	private void writeDF3(File file, short resx, short resy, short resz, float[] values, float min, float max) throws IOException {

		// Six header bytes hold three shorts, followed by one byte per cell.
		ByteBuffer data = ByteBuffer.allocate(6+resx*resy*resz);
		// DF3 headers and data are big-endian.
		data.order(ByteOrder.BIG_ENDIAN);

		data.putShort(resx);
		data.putShort(resy);
		data.putShort(resz);

		// Cells go out x-fastest, read from the z-fastest layout the fields use.
		for (int z = 0; z < resz; z++) {
			for (int y = 0; y < resy; y++) {
				for (int x = 0; x < resx; x++) {
					// Each value is mapped linearly onto 0..255 and clamped; with min 0 and max
					// 0.01, 0.005 gives 127 and 0.0075 gives 191, whose low eight bits the byte
					// cast keeps.
					data.put((byte) Math.max(0, Math.min(255,(((values[x*resy*resz+y*resz+z] - min) / (max - min))*255))));
				}
			}
		}

		// rewind moves the position back to zero so the whole buffer is written.
		data.rewind();

		FileOutputStream out = new FileOutputStream(file);
		out.getChannel().write(data);
		out.close();
	}


	/**
	 * Possible Properties:
	 * <ul>
	 * 	<li>fields</li>
	 * 	<li>superclass properties</li>
	 * 	<li>sigma</li>
	 * </ul>
	 *
	 *
	 * @param strProperty
	 * @param value
	 * @return the result of the superclass' set
	 */
	@Override
	public de.zenrinia.cosmovis.io.POVWriter set(String strProperty, Object value) {

		// Keys are matched exactly, and values of the wrong type are ignored.
		if (strProperty.equals("fields") && value instanceof Field[])
			m_fields = (Field[]) value;
		if (strProperty.equals("sigma") && value instanceof SigmaSurface)
			m_sigma = (SigmaSurface) value;

		// Every key, including these two, is also passed on to the superclass, whose result is
		// returned.
		return super.set(strProperty, value);
	}

	public boolean canWriteFrom(Class objectClass) {
		// Only .pov files (case ignored) and exactly the EditableMolecule class are accepted.
		return m_file.getName().toLowerCase().endsWith(".pov") && objectClass == EditableMolecule.class;
	}
}
