/*
 * Groups renderables in a hash set and handles them as one: render, update, init and delete visit
 * every member, and the transform methods forward to each member that is Transformable. When
 * culling is on, render skips members the camera reports outside its frustum. The set's bounding
 * box is rebuilt lazily from the members' boxes after an add and otherwise moved along with the
 * transforms.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.camera.Camera;
import de.zenrinia.cosmovis.core.Renderable;

import java.nio.FloatBuffer;
import java.util.HashSet;

public class RenderableSet extends HashSet<Renderable> implements Renderable,
		Transformable {

	private Camera m_camera;
	private boolean m_fFrustrumCulling;
	private BoundingBox m_boundingBox;
	private boolean m_fRecalculateBB;

	public RenderableSet(Camera camera) {
		m_camera = camera;
		// Culling starts on only when a camera is given; setCamera does not change the flag, and
		// render ignores culling while the camera is null.
		m_fFrustrumCulling = m_camera != null;
		m_boundingBox = new BoundingBox();
	}

	public RenderableSet() {
		this(null);
	}

	@Override
	public void render(GL2 gl) {
		for (Renderable r : this)
			if (m_camera == null
					|| !m_fFrustrumCulling
					|| m_camera.checkFrustrum(r))
				r.render(gl);
	}

	@Override
	public void update(GL2 gl, long lIntervall) {
		for (Renderable r : this)
			r.update(gl, lIntervall);
	}

	@Override
	public boolean add(Renderable o) {
		boolean fResult = super.add(o);
		// Only a real insertion marks the box stale; a duplicate leaves it as it is.
		if (fResult)
			m_fRecalculateBB = true;
		return fResult;
	}

	private synchronized void calculateBB() {
		// Six floats are reserved per member for the vertices of its bounding box; the set's box
		// is then computed over all of them.
		FloatBuffer vertices = Buffers.newDirectFloatBuffer(6 * this.size());
		for (Renderable r : this)
			vertices.put(r.getBoundingBox().getVertices());
		m_boundingBox.calculate(vertices.rewind());
	}

	public void setFrustrumCulling(boolean fFrustrumCulling) {
		m_fFrustrumCulling = fFrustrumCulling;
	}

	public void setCamera(Camera camera) {
		m_camera = camera;
	}

	@Override
	public BoundingBox getBoundingBox() {
		// Recomputation happens on the first request after an add, not in add itself.
		if (m_fRecalculateBB) {
			calculateBB();
			m_fRecalculateBB = false;
		}

		return m_boundingBox;
	}

	@Override
	public void init(GL2 gl) {
		for (Renderable r : this)
			r.init(gl);
		m_boundingBox.init(gl);
	}

	@Override
	public void delete(GL2 gl) {
		for (Renderable r : this)
			r.delete(gl);
		m_boundingBox.delete(gl);
	}

	@Override
	public RenderableSet transform(Transformation transformation) {
		transformation.apply(this);
		transformation.apply(m_boundingBox);
		return this;
	}

	@Override
	public RenderableSet scale(float flFactor) {
		this.scale(flFactor, flFactor, flFactor);
		return this;
	}

	@Override
	public RenderableSet translate(float flX, float flY, float flZ) {
		// Members that are not Transformable stay where they are, while the set's box still moves.
		for (Renderable r : this)
			if (r instanceof Transformable)
				((Transformable) r).translate(flX, flY, flZ);
		m_boundingBox.translate(flX, flY, flZ);
		return this;
	}

	@Override
	public RenderableSet scale(float flX, float flY, float flZ) {
		for (Renderable r : this)
			if (r instanceof Transformable)
				((Transformable) r).scale(flX, flY, flZ);
		m_boundingBox.scale(flX, flY, flZ);
		return this;
	}

	@Override
	public RenderableSet rotate(float flPitch, float flYaw, float flRoll) {
		for (Renderable r : this)
			if (r instanceof Transformable)
				((Transformable) r).rotate(flPitch, flYaw, flRoll);
		m_boundingBox.rotate(flPitch, flYaw, flRoll);
		return this;
	}

	@Override
	public RenderableSet rotate(float flAX, float flAY, float flAZ, float flAngle) {
		for (Renderable r : this)
			if (r instanceof Transformable)
				((Transformable) r).rotate(flAX, flAY, flAZ, flAngle);
		m_boundingBox.rotate(flAX, flAY, flAZ, flAngle);
		return this;
	}
}
