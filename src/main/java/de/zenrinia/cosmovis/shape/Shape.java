package de.zenrinia.cosmovis.shape;

/**
 * Base class to store basic shapes and make functions on those shapes possible.
 */
public abstract class Shape {
    public static final float EPSILON = 0.001f;

    public abstract Shape normalize();
    /**
     * Throws UnsupportedOperationException for any shape type a subclass does not handle.
     */
    public abstract float getDistance(Shape shape) throws UnsupportedOperationException;
}
