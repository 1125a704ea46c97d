/*
 * Parses a VRML file into a tree of nodes with a StreamTokenizer, then walks that tree recursively
 * to build renderables into a RenderableSet. During the walk, transform nodes push a scale, a
 * rotation and a translation onto a shared TransformationStack for their children and pop them
 * afterwards. Shape, appearance and material nodes set the current shader, which each following
 * sphere, cylinder or indexed face set is built with. For files ending in "_mol.wrl" the shader
 * and last renderable are reset per top-level child, and red materials recolor the previous sphere
 * or cylinder black. Viewpoint and world info nodes feed the properties returned by get.
 */
package de.zenrinia.cosmovis.io;

import com.jogamp.common.nio.Buffers;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.Mesh;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.geo.RenderableSet;
import de.zenrinia.cosmovis.geo.Rotation;
import de.zenrinia.cosmovis.geo.Scale;
import de.zenrinia.cosmovis.geo.TransformationStack;
import de.zenrinia.cosmovis.geo.Translation;
import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.nio.FloatBuffer;
import java.util.logging.Level;

/**
* Read VRML data
*
*/
public class VRMLReader extends Reader {
	
	/**
	 * The collection of objects parsed
	 */
	private RenderableSet m_renderables;

	/**
	 * The current structure of transformation matrices needed 
	 */
	private TransformationStack m_transformationStack;
	
	/**
	 * The current shader
	 */
	private Shader m_shader;
	
	/**
	 * Last sphere or cylinder that realize created; only the "_mol.wrl" material branch reads it,
	 * to replace that renderable's shader.
	 */
	private ClonedRenderable actRenderable;
	
	/**
	 * Strings containing infos about the vrml-data. see Reader.get(String)
	 */
	private String m_strInfo;
		
	/**
	 * Originalcolors used yes/no
	 */
	private Boolean m_originalColors = new Boolean( false );
	
	
	/**
	 * Constructor
	 * @param file The file to read
	 */
	public VRMLReader(File file) {
		super(file);
	}

	/**
	 * Read data from the VRML-file
	 * 
	 * @see Reader#read(ProgressListener)
	 */
	@Override
	public Reader read(ProgressListener listener) throws IOException {
		// Both are created fresh on each call, so a second read starts with no renderables and an
		// empty transformation stack.
		m_renderables = new RenderableSet();
		m_transformationStack = new TransformationStack();
		
		InputStreamReader isp = new InputStreamReader( new FileInputStream(m_file) );
		StreamTokenizer st = new StreamTokenizer(isp);
		st.commentChar('#');
		st.eolIsSignificant(false);
		st.lowerCaseMode(true);
		st.parseNumbers();
		st.ordinaryChar('\"');
		st.ordinaryChar('/');
		st.slashSlashComments(false);
		st.slashStarComments(false);
			
		// parse the VRML-file
		if( listener != null ){ listener.progress("Parsing...", 10); };
		try{
			// Root is built from the tokenizer; any IOException while reading is logged and then
			// rethrown to the caller.
			Root m_root = new Root( st );
			// convert the tree into renderables
			if( listener != null ){ listener.progress("Creating geometry...", 80); };
			realize( m_root );
			// m_contents is assigned only after realize finishes, so a failed read leaves it
			// untouched.
			m_contents = m_renderables;
			if( listener != null ){ listener.progress("Done", 0); };
		}catch(IOException e){			
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				throw e;
		}finally{
			// Runs on success and on failure, so the file stream is always closed.
			isp.close();
		}
		return this;
	}


	@Override
	public Object get(String strProperty) {
		// Property names match case-insensitively; "info" and "originalcolors" are answered here
		// and all other names go to Reader.get.
		if(strProperty.toLowerCase().equals("info") ) return m_strInfo;
		if(strProperty.toLowerCase().equals("originalcolors") ) return m_originalColors;
		return super.get(strProperty);
	}
	
	
	
	
	/**
	 * Converts the VRML-tree into renderables
	 * @param node One subtree of the node 
	 */
	private void realize( VRMLNode node ){
		// Null children, such as a shape without geometry or an appearance without material, are
		// skipped.
		if( node == null ) return;
		
		// node root
		if( node instanceof Root ){	
			if( ((Root)node).children != null ){
				for(int i=0 ; i<((Root)node).children.length ; i++){
					// Clearing both before each top-level child makes the first material of that
					// child set the shader instead of recoloring a sphere left over from the
					// previous child.
					if(m_file.getName().endsWith("_mol.wrl")){
						m_shader = null;
						actRenderable = null;
					}
					realize( ((Root)node).children[i] );
				}
			}
		// node transform
		}else if( node instanceof VRMLtransform ){
			// The three pushes, in the order scale, rotation, translation, must be matched by the
			// three pops after the children; the rotation gets axis x, y, z and then the angle.
			m_transformationStack.push( new Scale( ((VRMLtransform)node).scale[0], ((VRMLtransform)node).scale[1], ((VRMLtransform)node).scale[2]));
			m_transformationStack.push( new Rotation( ((VRMLtransform)node).rotation[0], ((VRMLtransform)node).rotation[1], ((VRMLtransform)node).rotation[2], ((VRMLtransform)node).rotation[3]));
			m_transformationStack.push( new Translation( ((VRMLtransform)node).translation[0], ((VRMLtransform)node).translation[1], ((VRMLtransform)node).translation[2]));
			// realize children
			for(int i=0 ; i<((VRMLtransform)node).children.length ; i++){
				realize( ((VRMLtransform)node).children[i] );
			}
			m_transformationStack.pop();
			m_transformationStack.pop();
			m_transformationStack.pop();
		// node shape
		}else if( node instanceof VRMLshape ){
			// set default color
			if(((VRMLshape)node).appearance == null){
				// A shape without appearance is drawn in opaque white.
				m_shader = new SolidColor(1, 1, 1);
			// set shader to material
			}else{
				realize( ((VRMLshape)node).appearance );
			}
			// realize the geometry
			realize( ((VRMLshape)node).geometry );
		// node appearance
		}else if( node instanceof VRMLappearance ){
			realize( ((VRMLappearance)node).material );
		// node material
		}else if( node instanceof VRMLmaterial ){
			// In a "_mol.wrl" child, once a shader and a sphere or cylinder exist, later materials
			// leave m_shader alone; only an exact diffuse (1,0,0) recolors the last such
			// renderable black, other colors are ignored.
			if(m_file.getName().endsWith("_mol.wrl") && m_shader != null && actRenderable != null){
				if(((VRMLmaterial)node).diffusecolor[0] == 1
						&& ((VRMLmaterial)node).diffusecolor[1] == 0
						&& ((VRMLmaterial)node).diffusecolor[2] == 0){
					actRenderable.setShader(new SolidColor(0,0,0));
				}
			}else{
				// Alpha is 1 minus transparency and shininess only toggles a flag: diffuse
				// (0.5,0.5,0.5), transparency 0.25, shininess 0 gives
				// SolidColor(0.5,0.5,0.5,0.75,false).
				m_shader = new SolidColor(((VRMLmaterial)node).diffusecolor[0], ((VRMLmaterial)node).diffusecolor[1], ((VRMLmaterial)node).diffusecolor[2], 1-((VRMLmaterial)node).transparency, ((VRMLmaterial)node).shininess != 0);
			}
		// node sphere
		}else if( node instanceof VRMLsphere ){
			// A unit sphere is scaled uniformly by the radius, transformed by the current stack,
			// and kept in actRenderable.
			actRenderable = MeshFactory
				.newSphere(m_shader)
				.scale(((VRMLsphere)node).radius)
				.transform(m_transformationStack);
			m_renderables.add(actRenderable);
		// node cylinder
		}else if( node instanceof VRMLcylinder ){
			// The radius scales x and z, the height scales y.
			actRenderable = MeshFactory
			.newCylinder(m_shader)
				.scale(
						((VRMLcylinder)node).radius,
						((VRMLcylinder)node).height,
						((VRMLcylinder)node).radius)
				.transform(m_transformationStack);
			m_renderables.add(actRenderable);
		// node indexed face set
		}else if( node instanceof VRMLindexedfaceset ){
			// no normal set per vertex?
			if( ((VRMLindexedfaceset)node).normalpervertex != true){	
				CbLog.getErrorLogger().log(Level.WARNING, "indexed face set: only normal per vertex mode supported. skipping...");
				return;
			// coord and normal data of different length?
			}else if(((VRMLindexedfaceset)node).coord.point.length != ((VRMLindexedfaceset)node).normal.vector.length){
				CbLog.getErrorLogger().log(Level.WARNING, "indexed face set: vertex or normal data incomplete. skipping...");
				return;
			}

			// Each face uses four entries: three vertex indices and a -1 terminator, so
			// [0,1,2,-1,2,3,0,-1] (length 8) gives [0,1,2,2,3,0]; entries beyond a multiple of
			// four are dropped by the integer division.
			int[] aiIndices = new int[((VRMLindexedfaceset)node).coordindex.length/4*3];
			for(int i=0 ; i<((VRMLindexedfaceset)node).coordindex.length/4 ; i++){
				aiIndices[i*3+0] = ((VRMLindexedfaceset)node).coordindex[i*4+0].intValue();
				aiIndices[i*3+1] = ((VRMLindexedfaceset)node).coordindex[i*4+1].intValue();
				aiIndices[i*3+2] = ((VRMLindexedfaceset)node).coordindex[i*4+2].intValue();	
				// A fourth entry other than -1 aborts the whole set, and nothing is added.
				if(((VRMLindexedfaceset)node).coordindex[i*4+3] != -1){	
					CbLog.getErrorLogger().log(Level.WARNING, "indexed face set: non triangulated sets not supported. skipping...");
					return;
				}
			}
			
			
			// The Float arrays are unboxed into float arrays; one loop fills both because their
			// lengths were checked equal.
			float[] aflVertices = new float[((VRMLindexedfaceset)node).coord.point.length];
			float[] aflNormals  = new float[((VRMLindexedfaceset)node).normal.vector.length];
			
			for(int i=0 ; i<((VRMLindexedfaceset)node).coord.point.length ; i++){
				aflVertices[i]   = ((VRMLindexedfaceset)node).coord.point[i];
				aflNormals[i]    = ((VRMLindexedfaceset)node).normal.vector[i];
			}	
			
			// Colors are passed as null here and attached afterwards only when colorpervertex is
			// set.
			Renderable r = new Mesh(m_shader, aflVertices, aflNormals, null/*colors*/, aiIndices).transform(m_transformationStack);
			
			if( ((VRMLindexedfaceset)node).colorpervertex){
				float[] aflColors  = new float[((VRMLindexedfaceset)node).color.color.length];
				for(int i=0 ; i<((VRMLindexedfaceset)node).color.color.length ; i++){
					aflColors[i]     = ((VRMLindexedfaceset)node).color.color[i];
				}
				
				// Each RGB triple is widened to RGBA, hence capacity length*4/3: 6 floats (two
				// colors) give 8; alpha is the fourth component of a SolidColor shader, otherwise
				// 1.
				FloatBuffer colors = Buffers.newDirectFloatBuffer(aflColors.length*4/3);
				for(int i=0 ; i<aflColors.length/3 ; i++){
					colors.put(aflColors[i*3+0]);
					colors.put(aflColors[i*3+1]);
					colors.put(aflColors[i*3+2]);
					if(m_shader instanceof SolidColor)
						colors.put(((SolidColor)m_shader).getColor()[3]);
					else
						colors.put(1.0f);
				}
				// The puts moved the position to the end; rewinding lets the mesh read from the
				// first color.
				colors.rewind();
				((Mesh)r).setColors(colors);

			}
			m_renderables.add(r);
			
		// node worldinfo
		}else if( node instanceof VRMLworldinfo ){
			// A world info node only sets the info property to an empty string; its title and info
			// fields are not copied.
			m_strInfo = "";
		}else if( node instanceof VRMLviewpoint ){
			// The marker text is compared case-insensitively; once set, the flag stays true for
			// this reader because read never resets it.
			if( "cosmo original colors".equalsIgnoreCase(((VRMLviewpoint)node).description) ){
				m_originalColors = new Boolean(true);
			}
		}

		
		
	}

	public boolean canReadTo(Class objectClass) {
		// The ".wrl" check ignores case, and only the exact RenderableSet class is accepted, not
		// subclasses.
		return m_file.getName().toLowerCase().endsWith(".wrl") && (objectClass == RenderableSet.class);
	}

	public String getExtensions(Class objectClass) {
		// Returns the pattern with a trailing comma and space, or an empty string for any other
		// class.
		return objectClass == RenderableSet.class ? "*.wrl, " : "";
	}
}
