/*
 * Sphere as a center point and radius r. Distances are measured to its surface, so they go
 * negative for points inside and for overlapping spheres.
 */
package de.zenrinia.cosmovis.shape;

public class Sphere extends Shape {
    public Point center;
    public float r;

    public Sphere(Point p, float flR) {
        center = p;
        r = flR;
    }

    public Sphere() {
        // Default is the unit sphere at the origin.
        this(new Point(0, 0, 0), 1);
    }

    @Override
    public float getDistance(Shape shape) throws UnsupportedOperationException {
        if (shape instanceof Point) {
            return ((Point) shape).getDistance(center) - r;
        }
        if (shape instanceof Sphere) {
            // Subtracts both radii: centers 5 apart with radii 1 and 2 give 2.
            return ((Sphere) shape).center.getDistance(center) - ((Sphere) shape).r - r;
        }
        if (shape instanceof Plane) {
            // Other shapes compute the distance from their side to avoid duplicated formulas.
            return ((Plane) shape).getDistance(this);
        }
        if (shape instanceof Straight) {
            return ((Straight) shape).getDistance(this);
        }
        throw new UnsupportedOperationException(this + " getDistance not implemented");
    }

    @Override
    public Sphere normalize() {
        return this;
    }
}
