/*
 * Represents a 3D point or direction as three doubles and supplies the vector algebra the matrix
 * code uses. mult, add, sub and normalize change the stored array, and mult, add and sub return
 * this for chaining. distance, outerProduct and the _new variants return fresh vectors. The
 * instance angle gives radians, while the static angle and torsion give degrees.
 */
package de.zenrinia.tmolex.ORMath;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.logging.Level;

public class ORVector3D implements Cloneable {

    /**
     * Always three entries; getPoint hands out this array itself, so callers share its
     * coordinates.
     */
    double[] vector = new double[3];

    public ORVector3D() {
        setZero();
    }

    //create a 3D-vector from that input
    public ORVector3D(double[] point) {
        // Copies the first three elements, so later changes to point do not affect this vector.
        for (int i = 0; i < 3; i++) {
            vector[i] = point[i];
        }
    }

    public ORVector3D(double pointx, double pointy, double pointz) {
        vector[0] = pointx;
        vector[1] = pointy;
        vector[2] = pointz;
    }

    // sets the vector to zero
    public void setZero() {
        vector[0] = 0.0;
        vector[1] = 0.0;
        vector[2] = 0.0;
    }

    // sets the point
    public void setPoint(double[] input) {
        vector[0] = input[0];
        vector[1] = input[1];
        vector[2] = input[2];
    }

    // returns the point
    public double[] getPoint() {
        return vector;
    }

    // tests if the vector is near the input vector
    public boolean isAt(ORVector3D vec, double radius) {
        double[] point = vec.getPoint();
        double distance = 0;
        for (int i = 0; i < 3; i++) {
            distance += (point[i] - vector[i]) * (point[i] - vector[i]);
        }
        boolean result = true;
        // Compares squared distance with radius² and needs no square root; the boundary counts as
        // near. (0,0,0) against (3,4,0) with radius 5 gives 25, not above 25, so true.
        if (distance > radius * radius) result = false;
        return result;

    }

    // returns the difference vector between two vectors
    public static ORVector3D distance(ORVector3D vec1, ORVector3D vec2) {
        double[] res = new double[3];
        for (int i = 0; i < 3; i++) {
            // The result is vec2 - vec1, pointing from vec1 to vec2.
            res[i] = vec2.getPoint()[i] - vec1.getPoint()[i];
        }
        return new ORVector3D(res);
    }


    // returns the difference vector between the vector and the input vector
    public ORVector3D distance(ORVector3D vec) {
        // So this call returns vec - this.
        return distance(this, vec);
    }

    // normalizes the vector
    public void normalize() {
        double len = length();
        // A zero-length vector divides by zero here and ends with NaN components.
        mult(1.0 / len);
    }

    // returns the length of the vector
    public double length() {
        double length = 0;
        for (int i = 0; i < 3; i++) {
            length += getPoint()[i] * getPoint()[i];
        }
        return Math.sqrt(length);
    }

    // multiply the vector scal
    public ORVector3D mult(double scal) {

        for (int i = 0; i < 3; i++) {
            vector[i] = vector[i] * scal;
        }

        return this;
    }

    // calculates the outer product
    public ORVector3D outerProduct(ORVector3D vec) {

        double[] newVector = vec.getPoint();
        double[] outVector = new double[3];
        for (int i = 0; i < 3; i++) {
            // Cyclic indices: i = 0, 1, 2 uses (j, k) = (1, 2), (2, 0), (0, 1), giving this × vec;
            // e.g. (1,0,0) × (0,1,0) yields (0,0,1).
            int j = i > 1 ? 0 : i + 1;
            int k = i > 0 ? i - 1 : i + 2;
            outVector[i] = vector[j] * newVector[k] - vector[k] * newVector[j];
        }

        return new ORVector3D(outVector);
    }

    // calculates the inner product
    public double innerProduct(ORVector3D vec) {

        double[] newVector = vec.getPoint();
        double prod = 0;

        for (int i = 0; i <= 2; i++) {
            prod += vector[i] * newVector[i];
        }

        return prod;

    }

    // calculates the angle
    public double angle(ORVector3D vector2) {
        // The cross product's length is |a||b| times the sine of the angle, which the asin below
        // inverts; a zero-length input gives NaN.
        ORVector3D axisVector = this.outerProduct(vector2);
        // asin only yields 0 to pi/2 radians, so a negative dot product takes the supplement: 135
        // degrees gives pi - pi/4.
        double angle = Math.asin(axisVector.length() / (this.length() * vector2.length()));
        double dotprod = this.innerProduct(vector2) / (this.length() * vector2.length());
        if (dotprod < 0) angle = Math.PI - angle;
        return angle;
    }


    // returns an angle <angle, vec1, 0, vec2> in degrees
    public static double angle(ORVector3D vec1, ORVector3D vec2) {
        double la = Math.sqrt(Math.pow(vec1.getPoint()[0], 2) + Math.pow(vec1.getPoint()[1], 2) + Math.pow(vec1.getPoint()[2], 2));
        double lb = Math.sqrt(Math.pow(vec2.getPoint()[0], 2) + Math.pow(vec2.getPoint()[1], 2) + Math.pow(vec2.getPoint()[2], 2));
        double sp = (vec1.getPoint()[0] * vec2.getPoint()[0] + vec1.getPoint()[1] * vec2.getPoint()[1] + vec1.getPoint()[2] * vec2.getPoint()[2]);
        double costheta = sp / (la * lb);
        // Clamping keeps rounding past ±1 from making acos return NaN. Example: (1,0,0) and
        // (1,1,0) give cos = 1/√2, so 45 degrees.
        double theta = Math.acos(Math.max(-1.0, Math.min(1.0, costheta)));


        theta = theta * 180 / Math.PI;

        return theta;
    }

    // public static 3D Torsion
    public static double torsion(ORVector3D vec1, ORVector3D vec2, ORVector3D vec3, ORVector3D vec4) {
        double theta, sign;
        double l1, l2;
        ORVector3D veca, vecb, vecc;
        double[] k1 = new double[3];
        double[] k2 = new double[3];
        double[] k3 = new double[3];

        // Differences run along the chain vec1→vec2→vec3→vec4, and the angle is measured around
        // the middle bond vecb.
        veca = distance(vec1, vec2);
        vecb = distance(vec2, vec3);
        vecc = distance(vec3, vec4);

        // k1 = veca × vecb, the normal of the plane through the first three points.
        k1[0] = veca.getPoint()[1] * vecb.getPoint()[2] - veca.getPoint()[2] * vecb.getPoint()[1];
        k1[1] = veca.getPoint()[2] * vecb.getPoint()[0] - veca.getPoint()[0] * vecb.getPoint()[2];
        k1[2] = veca.getPoint()[0] * vecb.getPoint()[1] - veca.getPoint()[1] * vecb.getPoint()[0];

        // k2 = vecb × vecc, the normal of the plane through the last three points.
        k2[0] = vecb.getPoint()[1] * vecc.getPoint()[2] - vecb.getPoint()[2] * vecc.getPoint()[1];
        k2[1] = vecb.getPoint()[2] * vecc.getPoint()[0] - vecb.getPoint()[0] * vecc.getPoint()[2];
        k2[2] = vecb.getPoint()[0] * vecc.getPoint()[1] - vecb.getPoint()[1] * vecc.getPoint()[0];

        // Collinear points give a zero normal, and the divisions below then yield NaN.
        l1 = Math.sqrt(k1[0] * k1[0] + k1[1] * k1[1] + k1[2] * k1[2]);
        l2 = Math.sqrt(k2[0] * k2[0] + k2[1] * k2[1] + k2[2] * k2[2]);

        k1[0] /= l1;
        k1[1] /= l1;
        k1[2] /= l1;
        k2[0] /= l2;
        k2[1] /= l2;
        k2[2] /= l2;

        double costheta = k1[0] * k2[0] + k1[1] * k2[1] + k1[2] * k2[2];

        // Values at or past ±1 are pinned to 0 or 180 degrees without a sign. Example: (1,0,0),
        // (0,0,0), (0,0,1), (1,0,1) give k1 = k2 = (0,1,0) and 0 degrees; ending at (-1,0,1) gives
        // 180.
        if (costheta >= 1.0) theta = 0.0;
        else if (costheta <= -1.0) theta = 180.0;
        else {

            sign = 1.0;

            k3[0] = k1[1] * k2[2] - k1[2] * k2[1];
            k3[1] = k1[2] * k2[0] - k1[0] * k2[2];
            k3[2] = k1[0] * k2[1] - k1[1] * k2[0];

            // The sign is positive when k1 × k2 points along vecb, so the result lies between -180
            // and 180 degrees.
            if (k3[0] * vecb.getPoint()[0] + k3[1] * vecb.getPoint()[1] + k3[2] * vecb.getPoint()[2] > 0.0) sign = 1.0;
            else sign = -1.0;

            theta = 180 / Math.PI * sign * Math.acos(costheta);
        }

        return theta;
    }

    // adds another vector
    public ORVector3D add(ORVector3D vecin) {

        // Changes this vector in place and returns it, so calls chain, e.g. v.add(a).sub(b).
        for (int i = 0; i < 3; i++) {
            vector[i] = vector[i] + vecin.getPoint()[i];
        }
        return this;
    }

    // subtracts another vector
    public ORVector3D sub(ORVector3D vecin) {

        for (int i = 0; i < 3; i++) {
            vector[i] = vector[i] - vecin.getPoint()[i];
        }
        return this;
    }

    public ORVector3D add_new(ORVector3D vecin) {
        // Leaves this vector unchanged and returns the sum as a new object.
        double[] res = new double[3];
        for (int i = 0; i < 3; i++) {
            res[i] = vector[i] + vecin.getPoint()[i];

        }
        return new ORVector3D(res);
    }

    public ORVector3D sub_new(ORVector3D vecin) {

        double[] res = new double[3];

        for (int i = 0; i < 3; i++) {
            res[i] = vector[i] - vecin.getPoint()[i];
        }
        return new ORVector3D(res);
    }

    /**
     * multiply the vector scal
     */
    public ORVector3D mult_new(double scal) {

        // Unlike mult, this leaves the vector unchanged.
        double[] res = new double[3];

        for (int i = 0; i < 3; i++) {
            res[i] = vector[i] * scal;
        }

        return new ORVector3D(res);
    }

    // prints vector onto console
    public void out() {
        System.out.println(vector[0] + "  " + vector[1] + "  " + vector[2]);
    }

    // perform deep copy of this ORVector 3D
    @Override
    public ORVector3D clone() {
        try {
            ORVector3D clonedVector = (ORVector3D) super.clone();
            // The coordinate array is cloned too, so the copy does not share it.
            clonedVector.vector = vector.clone();
            return clonedVector;
        } catch (CloneNotSupportedException ce) {
            // Cloneable is implemented, so Object.clone does not throw here; the exception is only
            // logged and rethrown unchecked.
            CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
            throw new InternalError();
        }
    }
}
