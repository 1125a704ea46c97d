package de.zenrinia.cosmovis.core;

import com.jogamp.opengl.GL2;

/**
 * The interface Callable can be used for interface objects for
 * receiving a callback. A function is called
 * with the GL2 context passed to it.
 */
public interface Callable {

    /**
     * Receives the current GL2 context. Queued callables use it for GL-side work.
     */
    public void action(GL2 gl);
}
