/*
 * Plane holding the points p with normal·p + d = 0, with distances from it to other shapes. The
 * point distance is signed and is a true length only for a unit normal, which normalize sets in
 * place on the shared normal vector.
 */
package de.zenrinia.cosmovis.shape;

public class Plane extends Shape {
    public Vector3 normal;
    public float d;

    public Plane(Vector3 u, float flD) {
        normal = u;
        d = flD;
    }

    public Plane(){
        // Default is the plane y = 0.
        this(new Vector3(0, 1, 0), 0);
    }

    public Plane normalize() {
        normal.normalize();
        return this;
    }

    public float getDistance(Shape shape) throws UnsupportedOperationException {
        if (shape instanceof Point) {
            return ((Point) shape).point.dot(normal) + d;
        }
        if (shape instanceof Sphere) {
            // Center distance minus radius, negative when the plane cuts the sphere.
            return ((Sphere) shape).center.getDistance(this) - ((Sphere) shape).r;
        }
        if (shape instanceof Plane) {
            // Planes count as parallel only when the cross product is exactly zero, giving the
            // offset difference; any other pair intersects, so 0.
            return ((Plane) shape).normal.cross(normal).magnitude() == 0 ? ((Plane) shape).d - d : 0;
        }
        if (shape instanceof Straight) {
            return ((Straight) shape).getDistance(this);
        }
        throw new UnsupportedOperationException(this + " getDistance not implemented");
    }
}
