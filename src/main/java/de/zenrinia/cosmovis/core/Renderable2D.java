package de.zenrinia.cosmovis.core;

import com.jogamp.opengl.GL2;

/**
 * The Renderable2D interface has to be implemented by all 2D components that
 * are rendered.
 */
public interface Renderable2D {

	void render(GL2 gl);

	void update(GL2 gl, long lInterval);

	/**
	 * init runs before the object is added to a 2D list.
	 */
	void init(GL2 gl);

	void delete(GL2 gl);
}
