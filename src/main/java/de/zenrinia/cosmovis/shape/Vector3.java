/*
 * Three-float vector used by the shapes and the camera frustum, with dot and cross product,
 * difference, length and normalisation. The fields are public and mutable, so a vector handed to
 * another object can still be changed through any reference to it.
 */
package de.zenrinia.cosmovis.shape;

/**
 * Float vector of the shapes and the camera frustum. sub and cross return new vectors, normalize
 * scales this one in place.
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float flX, float flY, float flZ) {
        x = flX;
        y = flY;
        z = flZ;
    }

    public float dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public Vector3 sub(Vector3 v) {
        return new Vector3(x - v.x, y - v.y, z - v.z);
    }

    /**
     * Right-handed cross product: (1,0,0) × (0,1,0) gives (0,0,1).
     */
    public Vector3 cross(Vector3 v) {
        return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public float magnitude() {
        // Length as the square root of the dot product with itself: (3,4,0) gives 5.
        return (float) Math.sqrt(dot(this));
    }

    /**
     * A zero vector stays zero.
     */
    public Vector3 normalize() {
        float m = magnitude();
        // The exact-zero test avoids dividing 0 by 0, which would turn every component into NaN.
        // Returning this lets calls chain.
        if (m != 0) {
            x /= m;
            y /= m;
            z /= m;
        }
        return this;
    }
}
