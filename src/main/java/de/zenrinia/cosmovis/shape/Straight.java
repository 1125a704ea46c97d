/*
 * Infinite line through point p along direction, which need not be unit length. Distances to
 * points, spheres, planes and other lines come from cross and dot products, with parallel cases
 * handled separately.
 */
package de.zenrinia.cosmovis.shape;

public class Straight extends Shape {
    public Point p;
    public Vector3 direction;

    public Straight(Point u, Vector3 v) {
        p = u;
        direction = v;
    }

    public Straight() {
        this(new Point(0, 0, 0), new Vector3(1, 0, 0));
    }

    public Straight(Point u, Point v) {
        // Direction runs from v toward u, that is u minus v.
        this(u, new Vector3(u.point.x - v.point.x, u.point.y - v.point.y, u.point.z - v.point.z));
    }

    @Override
    public float getDistance(Shape shape) throws UnsupportedOperationException {
        if (shape instanceof Point) {
            // |(q − p) × direction| / |direction|, so a non-unit direction still gives the true
            // distance.
            return ((Point) shape).point.sub(p.point).cross(direction).magnitude() / direction.magnitude();
        }
        if (shape instanceof Sphere) {
            // Distance to the center minus the radius, negative when the line passes through the
            // sphere.
            return getDistance(((Sphere) shape).center) - ((Sphere) shape).r;
        }
        if (shape instanceof Plane) {
            Plane pl = (Plane) shape;
            // Only a line parallel to the plane (dot exactly 0) keeps a gap, measured from p and
            // divided by the normal length; any other line meets the plane, giving 0.
            return pl.normal.dot(direction) == 0 ? Math.abs(pl.normal.dot(p.point) + pl.d) / pl.normal.magnitude() : 0;
        }
        if (shape instanceof Straight) {
            Vector3 c = ((Straight) shape).direction.cross(direction);
            // Parallel lines fall back to the point-to-line distance; otherwise the connecting
            // vector is projected onto the unit common normal.
            return c.magnitude() == 0 ? getDistance(((Straight) shape).p) : Math.abs(c.normalize().dot(((Straight) shape).p.point.sub(p.point)));
        }
        throw new UnsupportedOperationException(this + " getDistance not implemented");
    }

    @Override
    public Shape normalize() {
        // Scales direction in place, so every holder of that vector sees the change.
        direction.normalize();
        return this;
    }
}
