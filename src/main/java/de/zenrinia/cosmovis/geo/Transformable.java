/*
 * Fluent interface for objects that can be moved, scaled and rotated in place, each call returning
 * a Transformable so calls can be chained.
 */
package de.zenrinia.cosmovis.geo;

public interface Transformable {

    public Transformable transform  (Transformation t);

    public Transformable scale      (float flFactor);

    public Transformable translate  (float flX, float flY, float flZ);
    public Transformable scale      (float flX, float flY, float flZ);
    public Transformable rotate     (float flPitch, float flYaw, float flRoll);
    public Transformable rotate     (float flAX, float flAY, float flAZ, float flAngle);

}
