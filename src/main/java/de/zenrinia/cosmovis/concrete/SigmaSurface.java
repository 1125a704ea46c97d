/*
 * Holds one cavity surface that is drawn either as a solid mesh or as two groups of segment
 * patches, one for atoms and one for rings. Every render, update, init, delete and transform call
 * is passed on to whichever of its three ClonedRenderable members exist. Static switches are
 * shared by all instances: they choose which segment groups appear and whether atom or sigma
 * shaders colour them. The segment groups stay null until an update call finds the invalidation
 * flag set and all four constructor arrays present; only then are they built from the segment
 * arrays. setTransparency writes per-vertex alpha into the mesh's colour buffer and invalidates
 * the surface so the next update re-initializes it.
 */
package de.zenrinia.cosmovis.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.ClonedRenderable;
import de.zenrinia.cosmovis.geo.CompiledRenderable;
import de.zenrinia.cosmovis.geo.Mesh;
import de.zenrinia.cosmovis.geo.RenderableSet;
import de.zenrinia.cosmovis.geo.Transformable;
import de.zenrinia.cosmovis.geo.Transformation;
import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.util.Selectable;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class SigmaSurface implements Renderable, Selectable, Transformable {
	
	/**
	 * render reads the segment switches on every frame, while s_fAtomColors only takes effect when
	 * update rebuilds the segment groups.
	 */
	private static boolean s_fAtomColors = false;
	private static boolean s_fAtomSegments = false;
	private static boolean s_fRingSegments = false;
	private static boolean s_fSegments = false;
	/**
	 * setAlpha keeps this within 0..1.
	 */
	private static float s_flAlpha;
	/**
	 * Every constructed surface registers itself here so that setDisplayAtomColors can reach all
	 * of them. delete removes it again and init adds it back.
	 */
	private static ArrayList<SigmaSurface> s_sigmaSurfaces = new ArrayList<SigmaSurface>(); 
	
	/**
	 * In segments mode, render draws nothing for RENDER_INVISIBLE or for any other value that is
	 * not listed here.
	 */
	public static final int RENDER_INVISIBLE = 0;
	public static final int RENDER_SOLID = 1;
	public static final int RENDER_SEGMENTS = 2;
	
	/**
	 * Wraps a CompiledRenderable of the mesh; the two segment groups below are built later by
	 * update.
	 */
	private ClonedRenderable m_pseudoDensCavity;
	private ClonedRenderable m_segmentsCavityAtom;
	private ClonedRenderable m_segmentsCavityRing;
	/**
	 * update casts every element of both segment arrays to ClonedRenderable.
	 */
	private Renderable[] m_segmentsAtom;
	private Renderable[] m_segmentsRing;
	/**
	 * update indexes both shader arrays with one counter that runs over the atom segments and then
	 * the ring segments, so each needs at least segmentsAtom.length + segmentsRing.length entries.
	 */
	private Shader[] m_shadersSigma;
	private Shader[] m_shadersAtom;
	private boolean m_fSelected;
	private int m_iRenderMode;
	/**
	 * When set, the next update re-initializes the solid mesh and rebuilds the segment groups,
	 * then clears it.
	 */
	private boolean m_fShaderInvalidated;
	
	public static boolean isDisplayRingSegments() {
		return s_fRingSegments;
	}

	public static boolean isDisplayAtomSegments() {
		return s_fAtomSegments;
	}

	public static boolean isDisplayAtomColors() {
		return s_fAtomColors;
	}
	
	public static boolean isDisplaySegments() {
		return s_fSegments;
	}

	public static void setDisplaySegments(boolean s_fSegments) {
		SigmaSurface.s_fSegments = s_fSegments;
	}
	
	public static void setDisplayRingSegments(boolean fRingSegments) {
		s_fRingSegments = fRingSegments; 
	}
	
	public static void setDisplayAtomSegments(boolean fAtomSegments) {
		s_fAtomSegments = fAtomSegments;
	}
	
	public static void setDisplayAtomColors(boolean fAtomColors) {
		s_fAtomColors = fAtomColors;
		
		// Only registered surfaces are flagged here; init sets the flag itself when it
		// re-registers a deleted surface.
		for(SigmaSurface ss : s_sigmaSurfaces)
			ss.m_fShaderInvalidated = true;
	}
	
	public static void setAlpha(float flAlpha) {
		// Clamps to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
		s_flAlpha = Math.min(1.0f, Math.max(0.0f, flAlpha));
	}
	
	public static float getAlpha() {
		return s_flAlpha;
	}
	
	private boolean m_fWireframe = false;
	
	private Mesh m_meshPseudoDensCavity;
	
	public SigmaSurface(	Mesh pseudoDensCavity,
							Renderable[] segmentsAtom,
							Renderable[] segmentsRing,
							Shader[] shadersSigma,
							Shader[] shadersAtom) {
		
		m_meshPseudoDensCavity = pseudoDensCavity;
		m_pseudoDensCavity = pseudoDensCavity != null ? new ClonedRenderable(new CompiledRenderable(pseudoDensCavity)) : null;
		m_segmentsAtom = segmentsAtom;
		m_segmentsRing = segmentsRing;
		m_shadersSigma = shadersSigma;
		m_shadersAtom = shadersAtom;
		m_iRenderMode = pseudoDensCavity == null ? RENDER_SEGMENTS : RENDER_SOLID;
		m_fShaderInvalidated = true;
		s_sigmaSurfaces.add(this);
	}
	
	@Override
	public void finalize() { 
		s_sigmaSurfaces.remove(this);
	}
	
	/**
	 * Unwraps both layers built in the constructor and returns the CompiledRenderable's source.
	 */
	public Renderable getPeudoDensRenderable() {
		if (m_pseudoDensCavity != null) 
			return ((CompiledRenderable)m_pseudoDensCavity.getSource()).getSource();
		return null;
	}
	
	/**
	 * Null until an update has built the atom segment group.
	 */
	public Renderable getAtomSegmentsRenderable() {
		if (m_segmentsCavityAtom != null)
			return m_segmentsCavityAtom.getSource();
		return null;
	}
	
	public Renderable getRingSegmentsRenderable() {
		if (m_segmentsCavityRing != null)
			return m_segmentsCavityRing.getSource();
		return null;
	}
	
	public void setRenderMode(int iRenderMode) {
		m_iRenderMode = iRenderMode;
	}
	
	public int getRenderMode() {
		return m_iRenderMode;
	}
	
	public boolean isWireframe() {
		return m_fWireframe;
	}

	public void setWireframe(boolean m_fWireframe) {
		this.m_fWireframe = m_fWireframe;
	}
	
	public boolean hasPseudoDens() {
		return m_pseudoDensCavity != null;
	}
	
	/**
	 * Only the atom segment array is checked.
	 */
	public boolean hasSegments() {
		return m_segmentsAtom != null;
	}
	
	public void setTransparency(float flAlpha) {
		if (m_meshPseudoDensCavity == null)
			return;
		
		// Colours are RGBA, four floats each, so alpha sits at every fourth index from 3; with
		// capacity 8 this writes indices 3 and 7.
		for(int i = 3; i < m_meshPseudoDensCavity.getColors().capacity(); i+= 4)
			m_meshPseudoDensCavity.getColors().put(i, flAlpha);
		
	    m_fShaderInvalidated = true;
	}
	
	/**
	 * Requires a mesh; unlike the one-argument overload, this one does not check for null.
	 */
	public void setTransparency(float field[], float flMin, float flMax, int iResX, int iResY, int iResZ,
								float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ) {
	    FloatBuffer v = m_meshPseudoDensCavity.getVertices();
	    FloatBuffer c = m_meshPseudoDensCavity.getColors();
	    
	    // Vertex i takes three floats at 3i and its colour four at 4i, so its alpha goes to index
	    // 4i+3.
	    for(int i = 0; i < v.capacity() / 3; i++)
	    	c.put(4 * i + 3, getAlpha(	v.get(3 * i + 0), v.get(3 * i + 1), v.get(3 * i +2),
	    								field,
	    								flMin, flMax,
	    								iResX, iResY, iResZ,
	    								flMinX, flMinY, flMinZ,
	    								flMaxX, flMaxY, flMaxZ));
	     
	     m_fShaderInvalidated = true;	
	}
	
	private float getAlpha(	float flX, float flY, float flZ,
							float field[],
							float flMin, float flMax,
							int iResX, int iResY, int iResZ,
							float flMinX, float flMinY, float flMinZ,
							float flMaxX, float flMaxY, float flMaxZ) {
		// Maps each coordinate into grid index space, e.g. flMinX 0, flMaxX 10, iResX 11 and flX
		// 2.5 give x 2.5, ix 2, fx 0.5.
		float x = (flX - flMinX) / (flMaxX - flMinX) * (iResX - 1);
		float y = (flY - flMinY) / (flMaxY - flMinY) * (iResY - 1);
		float z = (flZ - flMinZ) / (flMaxZ - flMinZ) * (iResZ - 1);
		
		int ix = (int) Math.floor(x);
		int iy = (int) Math.floor(y);
		int iz = (int) Math.floor(z);
		
		float fx = x - ix;
		float fy = y - iy;
		float fz = z - iz;
		
		// Points outside the grid, or in its last cell on any axis, get alpha 0; the upper bound
		// keeps ix+1, iy+1 and iz+1 inside the array.
		if (ix >= iResX - 1 || iy >= iResY - 1 || iz >= iResZ - 1 || ix < 0 || iy < 0 || iz < 0)
			return 0f;
		
		// The field is x-major (ix*iResY*iResZ + iy*iResZ + iz). The value is the mean of three
		// linear interpolations taken from the cell's lower corner along each axis: corner 1, x
		// neighbour 3 and fx 0.5 give an x term of 2, and with y and z terms of 1 this gives val
		// 4/3.
		float val = (	(1.0f - fx) * field[ix * iResY * iResZ + iy * iResZ + iz] + fx * field[(ix + 1) * iResY * iResZ + iy * iResZ + iz] +
						(1.0f - fy) * field[ix * iResY * iResZ + iy * iResZ + iz] + fy * field[ix * iResY * iResZ + (iy + 1) * iResZ + iz] +
						(1.0f - fz) * field[ix * iResY * iResZ + iy * iResZ + iz] + fz * field[ix * iResY * iResZ + iy * iResZ + iz + 1]) / 3.0f;
		
		// Rescales val from flMin..flMax to 0.1..0.9 and clamps it, e.g. flMin 0, flMax 2 and val
		// 1 give 0.5*0.8+0.1 = 0.5.
		return Math.min(0.9f, Math.max(0.1f, (val - flMin) / (flMax - flMin) * 0.8f + 0.1f));
	}
	
	@Override
	public void render(GL2 gl) {
		// When segments are off, the render mode is ignored and the solid mesh is drawn using the
		// wireframe setting.
		if (s_fSegments) {
			switch (m_iRenderMode) {
			case RENDER_SEGMENTS:
				if (s_fAtomSegments && m_segmentsCavityAtom != null) {
					// Face culling is switched off around each segment group so both faces are
					// drawn, then switched back on.
					gl.glDisable(GL2.GL_CULL_FACE);
					m_segmentsCavityAtom.render(gl);
					gl.glEnable(GL2.GL_CULL_FACE);
				}
				if (s_fRingSegments && m_segmentsCavityRing != null) {
					gl.glDisable(GL2.GL_CULL_FACE);
					m_segmentsCavityRing.render(gl);
					gl.glEnable(GL2.GL_CULL_FACE);
				}
				break;
			case RENDER_SOLID:
				if (m_pseudoDensCavity != null)
					m_pseudoDensCavity.render(gl);
				break;
			default:
				break;
			}
			
			if (m_fSelected)
				gl.glPolygonMode(GL2.GL_FRONT, GL2.GL_FILL);
		} else {
			if (m_fWireframe)
				gl.glPolygonMode(GL2.GL_FRONT, GL2.GL_LINE);
			else
				gl.glPolygonMode(GL2.GL_FRONT, GL2.GL_FILL);
			
			if (m_pseudoDensCavity != null)
				m_pseudoDensCavity.render(gl);
			
			// Puts front faces back into fill mode so the wireframe setting does not carry over to
			// later drawing.
			gl.glPolygonMode(GL2.GL_FRONT, GL2.GL_FILL);
		}
	}
	
	@Override
	public void update(GL2 gl, long lIntervall) {
		if (m_fShaderInvalidated) {
		    // Runs whenever the flag is set, including after setTransparency has edited the mesh
		    // colours.
		    if (m_fShaderInvalidated && m_pseudoDensCavity != null)
				m_pseudoDensCavity.init(gl);
			
			// Unless all four arrays are present, the segment groups keep their current state,
			// which is null before the first build.
			if (m_segmentsAtom != null && m_segmentsRing != null && m_shadersSigma != null && m_shadersAtom != null) {
				// One counter is shared by both loops, so ring shaders start right after the atom
				// shaders; with 3 atom and 2 ring segments, rings use indices 3 and 4.
				int i = 0;
				 RenderableSet set = new RenderableSet();
				 
				 for(Renderable r : m_segmentsAtom) {
					 ((ClonedRenderable)r).setShader(s_fAtomColors ? m_shadersAtom[i++] : m_shadersSigma[i++]);
					 
					 set.add(r);
				 }
				 
				 // A rebuilt group keeps the previous group's matrix, and a first build takes the
				 // solid mesh's, so transforms applied before the build carry over.
				 if (m_segmentsCavityAtom != null) 
					 m_segmentsCavityAtom = new ClonedRenderable(set).setTransformationMatrix(m_segmentsCavityAtom.getTransformationMatrix());
				 else if (m_pseudoDensCavity != null)
					 m_segmentsCavityAtom = new ClonedRenderable(set).setTransformationMatrix(m_pseudoDensCavity.getTransformationMatrix());
				 else
					 m_segmentsCavityAtom = new ClonedRenderable(set);
				 
				 set = new RenderableSet();
				 
				 for(Renderable r : m_segmentsRing) {
					 ((ClonedRenderable)r).setShader(s_fAtomColors ? m_shadersAtom[i++] : m_shadersSigma[i++]);
					 
					 set.add(r);
				 }
				 
				 if (m_segmentsCavityRing != null) 
					 m_segmentsCavityRing = new ClonedRenderable(set).setTransformationMatrix(m_segmentsCavityRing.getTransformationMatrix());
				 else if (m_pseudoDensCavity != null)
					 m_segmentsCavityRing = new ClonedRenderable(set).setTransformationMatrix(m_pseudoDensCavity.getTransformationMatrix());
				 else
					 m_segmentsCavityRing = new ClonedRenderable(set);
			}
			
			// Cleared even when the segment groups could not be built.
			m_fShaderInvalidated = false;
	    }
		
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.update(gl, lIntervall);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.update(gl, lIntervall);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.update(gl, lIntervall);
	}

	@Override
	public BoundingBox getBoundingBox() {
		// Prefers the atom segment group, then the solid mesh, and otherwise returns a new empty
		// box.
		return m_segmentsCavityAtom != null ? m_segmentsCavityAtom.getBoundingBox() :
			   m_pseudoDensCavity != null ? m_pseudoDensCavity.getBoundingBox() :
				   new BoundingBox();
	}

	@Override
	public void init(GL2 gl) {
		// Re-registers a surface after delete and invalidates it so the next update applies the
		// current colour switch.
		if (!s_sigmaSurfaces.contains(this)) {
			s_sigmaSurfaces.add(this);
			m_fShaderInvalidated = true;
		}
		
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.init(gl);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.init(gl);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.init(gl);
	}

	@Override
	public void delete(GL2 gl) {
		// Once removed, setDisplayAtomColors no longer flags this surface.
		s_sigmaSurfaces.remove(this);
		
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.delete(gl);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.delete(gl);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.delete(gl);
	}

	@Override
	public void setSelected(boolean fSelected) {
		m_fSelected = fSelected;
	}

	@Override
	public boolean isSelected() {
		return m_fSelected;
	}

	/**
	 * This and the following transform methods apply the same change to each existing renderable;
	 * segment groups that are not built yet later take the solid mesh's matrix.
	 */
	@Override
	public Transformable transform(Transformation transformation) {
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.transform(transformation);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.transform(transformation);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.transform(transformation);
		
		return this;
	}

	@Override
	public Transformable scale(float flFactor) {
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.scale(flFactor);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.scale(flFactor);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.scale(flFactor);
		
		return this;
	}
	
	@Override
	public Transformable translate(float flX, float flY, float flZ) {
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.translate(flX, flY, flZ);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.translate(flX, flY, flZ);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.translate(flX, flY, flZ);
		
		return this;
	}

	@Override
	public Transformable scale(float flX, float flY, float flZ) {
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.scale(flX, flY, flZ);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.scale(flX, flY, flZ);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.scale(flX, flY, flZ);
		
		return this;
	}

	@Override
	public Transformable rotate(float flPitch, float flYaw, float flRoll) {
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.rotate(flPitch, flYaw, flRoll);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.rotate(flPitch, flYaw, flRoll);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.rotate(flPitch, flYaw, flRoll);
		
		return this;
	}

	@Override
	public Transformable rotate(float flAX, float flAY, float flAZ, float flAngle) {
		if (m_pseudoDensCavity != null)
			m_pseudoDensCavity.rotate(flAX, flAY, flAZ, flAngle);
		
		if (m_segmentsCavityAtom != null)
			m_segmentsCavityAtom.rotate(flAX, flAY, flAZ, flAngle);
		
		if (m_segmentsCavityRing != null)
			m_segmentsCavityRing.rotate(flAX, flAY, flAZ, flAngle);
		
		return this;
	}
	
	@Override
	public String toString() {
		return "COSMO cavity";
	}
	
}
