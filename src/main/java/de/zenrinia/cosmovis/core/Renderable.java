package de.zenrinia.cosmovis.core;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.geo.BoundingBox;

/**
 * The Renderable interface has to be implemented by any object
 * to render as component of a Scene.
 */
public interface Renderable {

    public void render(GL2 gl);

    public void update(GL2 gl, long lInterval);

    public BoundingBox getBoundingBox();

    /**
     * init gets a GL context before the object joins render lists.
     */
    public void init(GL2 gl);

    public void delete(GL2 gl);
}
