/*
 * Stores the transform as three rows, each with three linear coefficients and an offset (xo, yo,
 * zo), so the new x is xx*x + xy*y + xz*z + xo, and likewise for y and z. The rotations pass a
 * plain 3x3 matrix to the private mult. That method left-multiplies both the 3x3 part and the
 * offset column, so any translation built so far is rotated as well. transform applies the result
 * to a packed float array of points and truncates the results to int.
 */
package jp.co.cyroro.cosmo.mDGViewer;

/**
 * Affine 3D transform (a 3x3 part and a translation) in float. Every operation is applied after
 * the transform built so far: scale, translate, rotate and mult all compose on the left.
 */
class Matrix3D {
    float xx, xy, xz, xo;
    float yx, yy, yz, yo;
    float zx, zy, zz, zo;

    Matrix3D() {
        unit();
    }

    void unit() {
        xx = 1; xy = 0; xz = 0; xo = 0;
        yx = 0; yy = 1; yz = 0; yo = 0;
        zx = 0; zy = 0; zz = 1; zo = 0;
    }

    void scale(float f) {
        scale(f, f, f);
    }

    void scale(float fx, float fy, float fz) {
        // Whole rows are scaled, offsets included, so an earlier translation is scaled too:
        // translate(1,0,0) followed by scale(2) gives xo = 2.
        xx *= fx; xy *= fx; xz *= fx; xo *= fx;
        yx *= fy; yy *= fy; yz *= fy; yo *= fy;
        zx *= fz; zy *= fz; zz *= fz; zo *= fz;
    }

    void translate(float x, float y, float z) {
        // Changing only the offset makes the translation the last step, untouched by the steps
        // before it.
        xo += x;
        yo += y;
        zo += z;
    }

    /** Rotation about the x axis by theta degrees. */
    void xrot(double theta) {
        double r = Math.toRadians(theta);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        // With theta = 90 the point (0,1,0) goes to (0,0,1), up to float rounding, because c is 0
        // and s is 1.
        mult(1, 0, 0, 0, c, -s, 0, s, c);
    }

    /** Rotation about the y axis by theta degrees. */
    void yrot(double theta) {
        double r = Math.toRadians(theta);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        mult(c, 0, s, 0, 1, 0, -s, 0, c);
    }

    /** Rotation about the z axis by theta degrees. */
    void zrot(double theta) {
        double r = Math.toRadians(theta);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        mult(c, -s, 0, s, c, 0, 0, 0, 1);
    }

    /** This becomes rhs applied after this. */
    void mult(Matrix3D rhs) {
        // The new offset is worked out first because the private mult overwrites xo, yo and zo
        // with a product that lacks rhs's own offset. The saved values, which include it, then
        // replace them.
        float nxo = rhs.xx * xo + rhs.xy * yo + rhs.xz * zo + rhs.xo;
        float nyo = rhs.yx * xo + rhs.yy * yo + rhs.yz * zo + rhs.yo;
        float nzo = rhs.zx * xo + rhs.zy * yo + rhs.zz * zo + rhs.zo;
        mult(rhs.xx, rhs.xy, rhs.xz, rhs.yx, rhs.yy, rhs.yz, rhs.zx, rhs.zy, rhs.zz);
        xo = nxo;
        yo = nyo;
        zo = nzo;
    }

    /** Left-multiplies the 3x3 matrix (a..i, by rows), the translation included. */
    private void mult(float a, float b, float c, float d, float e, float f, float g, float h, float i) {
        // All twelve new entries go into locals before any field is written, because each one
        // reads old values from a whole column.
        float nxx = a * xx + b * yx + c * zx, nxy = a * xy + b * yy + c * zy, nxz = a * xz + b * yz + c * zz;
        float nyx = d * xx + e * yx + f * zx, nyy = d * xy + e * yy + f * zy, nyz = d * xz + e * yz + f * zz;
        float nzx = g * xx + h * yx + i * zx, nzy = g * xy + h * yy + i * zy, nzz = g * xz + h * yz + i * zz;
        float nxo = a * xo + b * yo + c * zo, nyo = d * xo + e * yo + f * zo, nzo = g * xo + h * yo + i * zo;
        xx = nxx; xy = nxy; xz = nxz; xo = nxo;
        yx = nyx; yy = nyy; yz = nyz; yo = nyo;
        zx = nzx; zy = nzy; zz = nzz; zo = nzo;
    }

    /** Transforms nvert points (x, y, z in v) into integer coordinates in tv. */
    void transform(float[] v, int[] tv, int nvert) {
        // Walks the points from last to first. i starts at nvert*3 and drops by 3 before each use,
        // so 0 is the last index handled and nvert = 0 does nothing. v and tv need at least
        // 3*nvert entries.
        for (int i = nvert * 3; (i -= 3) >= 0;) {
            float x = v[i], y = v[i + 1], z = v[i + 2];
            // The int cast truncates toward zero, so -0.7 and 0.7 both become 0.
            tv[i] = (int) (x * xx + y * xy + z * xz + xo);
            tv[i + 1] = (int) (x * yx + y * yy + z * yz + yo);
            tv[i + 2] = (int) (x * zx + y * zy + z * zz + zo);
        }
    }
}
