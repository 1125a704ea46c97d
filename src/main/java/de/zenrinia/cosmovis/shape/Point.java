/*
 * Point wrapping a Vector3. It measures Euclidean distance to another point and hands the other
 * supported shapes their own getDistance with this point as argument.
 */
package de.zenrinia.cosmovis.shape;

public class Point extends Shape {
    public Vector3 point;

    public Point(float flX, float flY, float flZ) {
        point = new Vector3(flX, flY, flZ);
    }

    public float getDistance(Shape shape) throws UnsupportedOperationException {
        if (shape instanceof Point) {
            // Length of the difference vector; (0,0,0) to (3,4,0) gives 5.
            return ((Point) shape).point.sub(point).magnitude();
        }
        if (shape instanceof Plane) {
            return ((Plane) shape).getDistance(this);
        }
        if (shape instanceof Sphere) {
            return ((Sphere) shape).getDistance(this);
        }
        if (shape instanceof Straight) {
            return ((Straight) shape).getDistance(this);
        }
        // Shape types without a case here throw rather than return a made-up distance.
        throw new UnsupportedOperationException(this + " getDistance not implemented");
    }

    @Override
    public Point normalize() {
        // A point has no direction or normal to scale, so it is returned unchanged.
        return this;
    }
}
