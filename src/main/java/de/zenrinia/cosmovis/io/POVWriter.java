/*
 * Writes a molecule as a POV-Ray scene: a camera statement, a background, one white light, a
 * sphere per visible atom and cylinders for each bond. The camera, field of view and aspect ratio
 * live in fields that set() can replace before write() runs. write() validates the input, opens
 * the target file, emits atoms, then routes every bond through writeBond, which picks how many
 * offset cylinders a bond type needs and hands each one to writeSingleBond. The camera's right, up
 * and direction vectors place the scene's view and also decide which way multiple-bond cylinders
 * are pushed apart. The static writeMesh emits a mesh2 object from a Mesh's vertex, normal, color
 * and index buffers.
 */
package de.zenrinia.cosmovis.io;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.cosmovis.camera.Camera;
import de.zenrinia.cosmovis.camera.CameraAtOrigin;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.AtomRenderStyle;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.BondRenderStyle;
import de.zenrinia.cosmovis.geo.Mesh;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
*  POV-Ray writer.
**/
public class POVWriter
  extends Writer
{
  /**
   * Defaults to a camera at the origin until set("camera", ...) replaces it; its vectors are read
   * on every write() and writeBond call, so changing it between calls changes both the view and
   * the bond offsets.
   */
  protected Camera  m_camera = new CameraAtOrigin();
  /**
   * Both are replaced only through set() with Float values; m_flFOV goes straight into POV's angle
   * keyword.
   */
  protected float   m_flFOV = 45.0f, m_flAspectRatio = 1.33f;
  /**
   * The file is only stored here; nothing is opened or created until write() runs.
   */
  public POVWriter(File fnameNew)
  {
    super(fnameNew);
  }
  /**
   * Atoms and bonds are cast to the concrete Atom and Bond classes, so the molecule must hold
   * those types or a ClassCastException stops the output midway; the progress listener is not
   * consulted by this body.
   */
  public void write(Object obj, ProgressListener progress) throws IOException
  {
    if (!(obj instanceof BasicMolecule))
      throw new IOException("Not a molecule.");
    
    BasicMolecule  mol = (BasicMolecule)obj;
    
    // Both checks run before the FileWriter is created, so a rejected object never creates or
    // truncates the target file.
    if (mol.getAtomCount()<1)
      throw new IOException("The molecule does not contain any atom.");
    
    // Opened outside the try, so if the constructor itself throws there is nothing to close; once
    // it succeeds the finally block below always closes it.
    FileWriter  writer = new FileWriter(m_file);
    
    try {
    
      // Direction is written negated, so the POV camera looks opposite to getDirection(). The
      // right vector is scaled by m_flAspectRatio: in POV-Ray its length relative to up sets the
      // image aspect, 4:3 by default.
      writer.write("camera{location <"+m_camera.getPosition()[0]+","+m_camera.getPosition()[1]+","+m_camera.getPosition()[2]
                  +"> direction <"+(-m_camera.getDirection()[0])+","+(-m_camera.getDirection()[1])+","+(-m_camera.getDirection()[2])
                  +"> right <"+((m_camera.getRight()[0])*m_flAspectRatio)+","+((m_camera.getRight()[1])*m_flAspectRatio)+","+((m_camera.getRight()[2])*m_flAspectRatio)
                  +"> up <"+m_camera.getUp()[0]+","+m_camera.getUp()[1]+","+m_camera.getUp()[2]+"> angle "+m_flFOV+"}"+ls);
      // Only the first three components of the dialog's background color are written, as an rgb
      // triple.
      writer.write("background{color rgb<"+VisualSettingsDialog.getBackgroundColorFloatArray()[0]+","
                  +VisualSettingsDialog.getBackgroundColorFloatArray()[1]+","+VisualSettingsDialog.getBackgroundColorFloatArray()[2]+">}"+ls);
      // The single white light sits one unit above the camera along the y axis, so the scene is
      // lit roughly from the viewpoint.
      writer.write("light_source{<"+m_camera.getPosition()[0]+","+(m_camera.getPosition()[1]+1.0f)+","+m_camera.getPosition()[2]+
                  "> color rgb<1,1,1>}"+ls);
      // Spheres
      
      for (int  i=0;  i<mol.getAtomCount();  i++)
        if (((Atom)mol.getAtom(i)).getUsedRenderStyle().renderStyle!=AtomRenderStyle.RENDER_INVISIBLE) {
          // Atoms whose style is RENDER_INVISIBLE are skipped entirely; every other atom gets a
          // sphere centered on its position, with radius and finish added piece by piece.
          writer.write("sphere{<"+((Atom)mol.getAtom(i)).getPosition()[0]+","+((Atom)mol.getAtom(i)).getPosition()[1]+","
                              +((Atom)mol.getAtom(i)).getPosition()[2]+">,");

          // Radius rule: with a covalent radius of 1.5 and relativeSize 0.2 the sphere radius is
          // 0.3; the VDW style multiplies the VDW radius the same way, and any other visible style
          // uses fixedSize unchanged.
          if (((Atom)mol.getAtom(i)).getUsedRenderStyle().renderStyle==AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE)
            writer.write(((Atom)mol.getAtom(i)).getElement().getRadius()*((Atom)mol.getAtom(i)).getUsedRenderStyle().relativeSize+" ");
          else if (((Atom)mol.getAtom(i)).getUsedRenderStyle().renderStyle==AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE)
            writer.write(((Atom)mol.getAtom(i)).getElement().getVDWRadius()*((Atom)mol.getAtom(i)).getUsedRenderStyle().relativeSize+" ");
          else
            writer.write(((Atom)mol.getAtom(i)).getUsedRenderStyle().fixedSize+" ");
          
          // Sphere color comes from the atom's element, not from the render style.
          writer.write("pigment{color rgb<"+((Atom)mol.getAtom(i)).getElement().getColorComponents()[0]+","
                                           +((Atom)mol.getAtom(i)).getElement().getColorComponents()[1]+","
                                           +((Atom)mol.getAtom(i)).getElement().getColorComponents()[2]+">} ");
          
          // Specular 0.5 is appended only when the atom's style asks for it.
          writer.write("finish{ambient<0.2,0.2,0.2> diffuse 0.8");
          
          if (((Atom)mol.getAtom(i)).getUsedRenderStyle().specular)
            writer.write(" specular 0.5");
          
          // Closes both the finish block and the sphere.
          writer.write("}}"+ls);
        };
      
      // Each bond style picks where the cylinders end and which color they get; styles not matched
      // by any case, such as an invisible style, produce no output.
      for (int  i=0;  i<mol.getBondCount();  i++)
        switch (((Bond)mol.getBond(i)).getUsedRenderStyle().renderStyle) {
          // The line and solid variants share one path; the boolean argument tells writeSingleBond
          // to use the line radius and flat, unlit finish.
          case BondRenderStyle.RENDER_LINE:
          case BondRenderStyle.RENDER_SOLID:
            // Single cylinder between both atoms in neutral grey
            writeBond(writer, mol.getBond(i).getAtom0().getPosition()[0], mol.getBond(i).getAtom0().getPosition()[1], mol.getBond(i).getAtom0().getPosition()[2],
                              mol.getBond(i).getAtom1().getPosition()[0], mol.getBond(i).getAtom1().getPosition()[1], mol.getBond(i).getAtom1().getPosition()[2], 0.6f, 0.6f, 0.6f,
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().renderStyle==BondRenderStyle.RENDER_LINE,
                              mol.getBond(i).getType(), ((Bond)mol.getBond(i)).getUsedRenderStyle().solidSize, ((Bond)mol.getBond(i)).getUsedRenderStyle().lineSize,
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().specular);
            break;
          // Two calls, each running from one atom to the geometric center, give the bond a color
          // split exactly at its midpoint.
          case BondRenderStyle.RENDER_LINE_ATOMCOLOR:
          case BondRenderStyle.RENDER_SOLID_ATOMCOLOR:
            // Two halves meeting at the bond center, each in its atom's color
            writeBond(writer, mol.getBond(i).getAtom0().getPosition()[0], mol.getBond(i).getAtom0().getPosition()[1], mol.getBond(i).getAtom0().getPosition()[2],
                              ((Bond)mol.getBond(i)).getCenter()[0], ((Bond)mol.getBond(i)).getCenter()[1], ((Bond)mol.getBond(i)).getCenter()[2],
                              mol.getBond(i).getAtom0().getElement().getColorComponents()[0], mol.getBond(i).getAtom0().getElement().getColorComponents()[1],
                              mol.getBond(i).getAtom0().getElement().getColorComponents()[2],
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().renderStyle==BondRenderStyle.RENDER_LINE_ATOMCOLOR, mol.getBond(i).getType(),
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().solidSize, ((Bond)mol.getBond(i)).getUsedRenderStyle().lineSize,
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().specular);
            writeBond(writer, mol.getBond(i).getAtom1().getPosition()[0], mol.getBond(i).getAtom1().getPosition()[1], mol.getBond(i).getAtom1().getPosition()[2],
                              ((Bond)mol.getBond(i)).getCenter()[0], ((Bond)mol.getBond(i)).getCenter()[1], ((Bond)mol.getBond(i)).getCenter()[2],
                              mol.getBond(i).getAtom1().getElement().getColorComponents()[0], mol.getBond(i).getAtom1().getElement().getColorComponents()[1],
                              mol.getBond(i).getAtom1().getElement().getColorComponents()[2],
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().renderStyle==BondRenderStyle.RENDER_LINE_ATOMCOLOR, mol.getBond(i).getType(),
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().solidSize, ((Bond)mol.getBond(i)).getUsedRenderStyle().lineSize,
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().specular);
            break;
          // Same two-half scheme, but the halves meet at getRelativeCenter() instead of the
          // midpoint.
          case BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE:
          case BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE:
            // Two halves meeting at the relative center, each in its atom's color
            writeBond(writer, mol.getBond(i).getAtom0().getPosition()[0], mol.getBond(i).getAtom0().getPosition()[1], mol.getBond(i).getAtom0().getPosition()[2],
                             ((Bond)mol.getBond(i)).getRelativeCenter()[0], ((Bond)mol.getBond(i)).getRelativeCenter()[1], ((Bond)mol.getBond(i)).getRelativeCenter()[2],
                             mol.getBond(i).getAtom0().getElement().getColorComponents()[0], mol.getBond(i).getAtom0().getElement().getColorComponents()[1],
                             mol.getBond(i).getAtom0().getElement().getColorComponents()[2],
                             ((Bond)mol.getBond(i)).getUsedRenderStyle().renderStyle==BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE, mol.getBond(i).getType(),
                             ((Bond)mol.getBond(i)).getUsedRenderStyle().solidSize, ((Bond)mol.getBond(i)).getUsedRenderStyle().lineSize,
                             ((Bond)mol.getBond(i)).getUsedRenderStyle().specular);
            writeBond(writer, mol.getBond(i).getAtom1().getPosition()[0], mol.getBond(i).getAtom1().getPosition()[1], mol.getBond(i).getAtom1().getPosition()[2],
                              ((Bond)mol.getBond(i)).getRelativeCenter()[0], ((Bond)mol.getBond(i)).getRelativeCenter()[1], ((Bond)mol.getBond(i)).getRelativeCenter()[2],
                              mol.getBond(i).getAtom1().getElement().getColorComponents()[0], mol.getBond(i).getAtom1().getElement().getColorComponents()[1],
                              mol.getBond(i).getAtom1().getElement().getColorComponents()[2],
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().renderStyle==BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE, mol.getBond(i).getType(),
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().solidSize, ((Bond)mol.getBond(i)).getUsedRenderStyle().lineSize,
                              ((Bond)mol.getBond(i)).getUsedRenderStyle().specular);
            break;
        };
    }
    finally {
      // Closing in finally releases the file handle even when a write or a cast above throws,
      // leaving a partial file behind.
      writer.close();
    };
  };
	/**
	 * Keys match case-insensitively, so "FOV" and "fov" are equal, but the value must have the
	 * exact type: set("fov", 60.0) with a Double is silently ignored, as are unknown keys. A null
	 * prop throws. Returns this so calls can be chained.
	 */
	public POVWriter set(String prop, Object val)
	{
		if (prop.toLowerCase().equals("camera") && (val instanceof Camera))
			m_camera = (Camera)val;
		else if (prop.toLowerCase().equals("fov") && (val instanceof Float))
      m_flFOV = ((Float)val).floatValue();
		else if (prop.toLowerCase().equals("aspect_ratio") && (val instanceof Float))
			m_flAspectRatio = ((Float)val).floatValue();
		return this;
	};
	/**
	 * Both conditions are required: the file name must end in .pov in any letter case, and the
	 * class must be exactly Molecule, since == rejects subclasses.
	 */
	public boolean canWriteFrom(Class cls)
	{
		return (m_file.getName().toLowerCase().endsWith(".pov") && (cls==de.zenrinia.cosmovis.concrete.Molecule.class));
	};
	/**
	 * The trailing comma and space are part of the returned string for Molecule; every other class
	 * gets an empty string.
	 */
	public String getExtensions(Class cls)
	{
		return (cls==de.zenrinia.cosmovis.concrete.Molecule.class) ? ("*.pov, ") : ("");
	};
  /**
   * Splits one logical bond segment into one, two or three cylinders by bond type; a type matching
   * none of the four cases writes nothing.
   */
  private void writeBond(FileWriter writer, double x0, double y0, double z0, double x1, double y1, double z1, float r, float g, float b,
                         boolean fLine, int iType, float flFixedSize, int iLineSize, boolean fSpecular)
    throws IOException
  {
  	switch (iType) {
  		case BasicBond.TYPE_SINGLE:
        writeSingleBond(writer, x0, y0, z0, x1, y1, z1, r, g, b, fLine, flFixedSize, iLineSize, fSpecular);
  			break;
  		// Two cylinders shifted in opposite directions along right+up by half the solid size: with
  		// flFixedSize 0.2, right (1,0,0) and up (0,1,0) the offsets are +(0.1,0.1,0) and
  		// -(0.1,0.1,0). The shift uses flFixedSize even when the bond is drawn as a line.
  		case BasicBond.TYPE_DOUBLE:
  			writeSingleBond(writer, x0+0.5f*flFixedSize*(m_camera.getRight()[0]+m_camera.getUp()[0]),
  												y0+0.5f*flFixedSize*(m_camera.getRight()[1]+m_camera.getUp()[1]),
  												z0+0.5f*flFixedSize*(m_camera.getRight()[2]+m_camera.getUp()[2]),
  												x1+0.5f*flFixedSize*(m_camera.getRight()[0]+m_camera.getUp()[0]),
  												y1+0.5f*flFixedSize*(m_camera.getRight()[1]+m_camera.getUp()[1]),
  												z1+0.5f*flFixedSize*(m_camera.getRight()[2]+m_camera.getUp()[2]),
  												r, g, b, fLine, flFixedSize, iLineSize, fSpecular);
  			writeSingleBond(writer, x0-0.5f*flFixedSize*(m_camera.getRight()[0]+m_camera.getUp()[0]),
  												y0-0.5f*flFixedSize*(m_camera.getRight()[1]+m_camera.getUp()[1]),
  												z0-0.5f*flFixedSize*(m_camera.getRight()[2]+m_camera.getUp()[2]),
  												x1-0.5f*flFixedSize*(m_camera.getRight()[0]+m_camera.getUp()[0]),
  												y1-0.5f*flFixedSize*(m_camera.getRight()[1]+m_camera.getUp()[1]),
  												z1-0.5f*flFixedSize*(m_camera.getRight()[2]+m_camera.getUp()[2]),
                          r, g, b, fLine, flFixedSize, iLineSize, fSpecular);
  			break;
  		// A central cylinder plus two shifted by a full flFixedSize along right+up; with 0.2 and
  		// the same vectors the outer ones sit at ±(0.2,0.2,0).
  		case BasicBond.TYPE_TRIPLE:
  			writeSingleBond(writer, x0+flFixedSize*(m_camera.getRight()[0]+m_camera.getUp()[0]),
  												y0+flFixedSize*(m_camera.getRight()[1]+m_camera.getUp()[1]),
  												z0+flFixedSize*(m_camera.getRight()[2]+m_camera.getUp()[2]),
  												x1+flFixedSize*(m_camera.getRight()[0]+m_camera.getUp()[0]),
  												y1+flFixedSize*(m_camera.getRight()[1]+m_camera.getUp()[1]),
  												z1+flFixedSize*(m_camera.getRight()[2]+m_camera.getUp()[2]),
                          r, g, b, fLine, flFixedSize, iLineSize, fSpecular);
        writeSingleBond(writer, x0, y0, z0, x1, y1, z1, r, g, b, fLine, flFixedSize, iLineSize, fSpecular);
  			writeSingleBond(writer, x0-flFixedSize*(m_camera.getRight()[0]+m_camera.getUp()[0]),
  												y0-flFixedSize*(m_camera.getRight()[1]+m_camera.getUp()[1]),
  												z0-flFixedSize*(m_camera.getRight()[2]+m_camera.getUp()[2]),
  												x1-flFixedSize*(m_camera.getRight()[0]+m_camera.getUp()[0]),
  												y1-flFixedSize*(m_camera.getRight()[1]+m_camera.getUp()[1]),
  												z1-flFixedSize*(m_camera.getRight()[2]+m_camera.getUp()[2]),
                          r, g, b, fLine, flFixedSize, iLineSize, fSpecular);
  			break;
  		case BasicBond.TYPE_AROMATIC:
        // Solid cylinder plus a dashed line of ten segments
        writeSingleBond(writer, x0-0.5f*flFixedSize*m_camera.getDirection()[0], y0-0.5f*flFixedSize*m_camera.getDirection()[1], z0-0.5f*flFixedSize*m_camera.getDirection()[2],
                          x1-0.5f*flFixedSize*m_camera.getDirection()[0], y1-0.5f*flFixedSize*m_camera.getDirection()[1], z1-0.5f*flFixedSize*m_camera.getDirection()[2], r, g, b, fLine, flFixedSize, iLineSize,
                          fSpecular);
        // Dash i spans fractions 2i/20 to (2i+1)/20 of the segment, so i=0 covers 0 to 0.05 and
        // i=9 covers 0.9 to 0.95, leaving a gap of equal length after each dash; dashes are always
        // drawn with the line style.
        for (int  i=0;  i<10;  i++)
          writeSingleBond(writer, 2*i*(x1-x0)/20.0+x0+0.5f*flFixedSize*m_camera.getDirection()[0],
                            2*i*(y1-y0)/20.0+y0+0.5f*flFixedSize*m_camera.getDirection()[1],
                            2*i*(z1-z0)/20.0+z0+0.5f*flFixedSize*m_camera.getDirection()[2],
                            (2*i+1)*(x1-x0)/20.0+x0+0.5f*flFixedSize*m_camera.getDirection()[0],
                            (2*i+1)*(y1-y0)/20.0+y0+0.5f*flFixedSize*m_camera.getDirection()[1],
                            (2*i+1)*(z1-z0)/20.0+z0+0.5f*flFixedSize*m_camera.getDirection()[2], r, g, b, true, flFixedSize, iLineSize,
                            fSpecular);
        break;
    };
  }
  private void writeSingleBond(FileWriter writer, double x0, double y0, double z0, double x1, double y1, double z1, float r, float g, float b,
  				 											 boolean fLine, float flFixedSize, int iLineSize, boolean fSpecular)
    throws IOException
  {
    // Line bonds get radius 0.01*iLineSize, so a line size of 3 becomes 0.03; solid bonds use
    // flFixedSize directly.
    writer.write("cylinder{<"+x0+","+y0+","+z0+">,<"+x1+","+y1+","+z1+">,"+(fLine ? (0.01f*iLineSize) : (flFixedSize))+" ");
		writer.write("pigment{color rgb<"+r+","+g+","+b+">} ");
		// Lines use full ambient and zero diffuse so their color shows flat regardless of
		// lighting; solid cylinders match the sphere finish of 0.2 ambient and 0.8 diffuse.
		writer.write("finish{ambient<"+(fLine ? "1,1,1" : "0.2,0.2,0.2")+"> diffuse "+(fLine ? "0" : "0.8")+"");
  	if (fSpecular) writer.write(" specular 0.5");
  	writer.write("}}"+ls);
  }
  /**
   * Element counts come from buffer capacity, so the whole capacity of each buffer is emitted
   * whatever its position or limit. offset must be non-null; transformation may be null and
   * otherwise is read as a 4x4 column-major matrix whose elements 12 to 14 hold the translation.
   */
  protected static void writeMesh(FileWriter writer, Mesh m, float[] offset, float[] transformation, float[] colorOverride, float specular)
    throws IOException
  {
    writer.write("mesh2{vertex_vectors{"+(m.getVertices().capacity()/3)+",");
    for (int  i=0;  i<m.getVertices().capacity()/3;  i++) {
      float  x, y, z;
      if (transformation!=null){
        // Example: with an identity matrix whose element 12 is 2, a vertex (1,0,0) becomes (3,0,0)
        // before the offset is subtracted.
        x=m.getVertices().get(3*i+0)*transformation[0]+m.getVertices().get(3*i+1)*transformation[4]+m.getVertices().get(3*i+2)*transformation[8]+1.0f*transformation[12];
        y=m.getVertices().get(3*i+0)*transformation[1]+m.getVertices().get(3*i+1)*transformation[5]+m.getVertices().get(3*i+2)*transformation[9]+1.0f*transformation[13];
        z=m.getVertices().get(3*i+0)*transformation[2]+m.getVertices().get(3*i+1)*transformation[6]+m.getVertices().get(3*i+2)*transformation[10]+1.0f*transformation[14];}
      else {
        x=m.getVertices().get(3*i+0);
        y=m.getVertices().get(3*i+1);
        z=m.getVertices().get(3*i+2);};
      // The offset is subtracted after the transformation; normals below are written as stored,
      // without the transformation.
      writer.write("<"+(x-offset[0])+","+(y-offset[1])+","+(z-offset[2])+">,");};
    // Each section's closing brace is written at the start of the next section's write, so
    // reordering these blocks must keep those braces balanced.
    writer.write("}"+ls+"normal_vectors{"+(m.getNormals().capacity()/3)+",");
    for (int  i=0;  i<m.getNormals().capacity()/3;  i++)
      writer.write("<"+m.getNormals().get(3*i+0)+","+m.getNormals().get(3*i+1)+","+m.getNormals().get(3*i+2)+">,");
    // Per-vertex textures are written only when there is no override and the mesh has colors;
    // stored alpha is treated as opacity and turned into POV transmit, so alpha 0.8 becomes 0.2.
    if ((colorOverride==null) && (m.getColors()!=null)) {
      writer.write("}"+ls+"texture_list{"+(m.getColors().capacity()/4)+",");
      for (int  i=0;  i<m.getColors().capacity()/4;  i++)
        writer.write("texture{pigment{color rgbt<"+m.getColors().get(4*i+0)+","+m.getColors().get(4*i+1)+","+m.getColors().get(4*i+2)+","+(1.0f-m.getColors().get(4*i+3))+">}"
                    +"finish{ambient 0.3 "+((specular>0.0f) ? ("specular "+specular) : (""))+"}},");};
    writer.write("}"+ls+"face_indices{"+(m.getIndices().capacity()/3)+",");
    for (int  i=0;  i<m.getIndices().capacity()/3;  i++) {
      writer.write("<"+m.getIndices().get(3*i+0)+","+m.getIndices().get(3*i+1)+","+m.getIndices().get(3*i+2)+">,");
      // With per-vertex textures each face also lists three texture indices equal to its vertex
      // indices, pairing texture i with vertex i.
      if ((colorOverride==null) && (m.getColors()!=null))
        writer.write(m.getIndices().get(3*i+0)+","+m.getIndices().get(3*i+1)+","+m.getIndices().get(3*i+2)+",");};
    // An override replaces all per-vertex colors with one texture for the whole mesh, using the
    // same alpha-to-transmit conversion; a specular finish is added only for positive specular.
    if (colorOverride!=null) {
      writer.write("}"+ls+"texture{pigment{color rgbt<"+colorOverride[0]+","+colorOverride[1]+","+colorOverride[2]+","+(1.0f-colorOverride[3])+">}");
      if (specular>0.0f)
        writer.write("finish{specular "+specular+"}");};
    // no_shadow keeps the mesh from casting shadows in the rendered scene.
    writer.write("}no_shadow}"+ls);
  };
}
