package jp.co.cyroro.cosmo.util;

/**
 * A combination of three splines to interpolate between a set of points in 3d
 * space.
 * 
 */
public class Spline3d {
    private double[] p;
    private Spline sx, sy, sz;

    /**
     * Fit a 3d spline to a set of x, y, z values.
     * 
     */
    public Spline3d(double[] x, double[] y, double[] z) {
        // Points are parameterised by cumulative chord length scaled to 0..1. For example (0,0,0),
        // (3,4,0), (3,4,5) give p = 0, 0.5, 1.
        int n = x.length;
        // total distance between successive points
        p = new double[n];
        p[0] = 0.0;
        for (int i = 1; i < n; i++) {
            double t1 = x[i] - x[i - 1];
            double t2 = y[i] - y[i - 1];
            double t3 = z[i] - z[i - 1];
            p[i] = p[i - 1] + Math.sqrt(t1 * t1 + t2 * t2 + t3 * t3);
        }
        // relative distances
        for (int i = 1; i < n; i++) {
            // If all points coincide, p[n-1] is zero.
            p[i] /= p[n - 1];
        }

        // do the splines
        sx = new Spline(p, x);
        sy = new Spline(p, y);
        sz = new Spline(p, z);
    }
    /**
     * t is the fraction of total path length, 0 at the first point and 1 at the last.
     */
    public double[] interpolate(double t) {
        return new double[] { sx.interpolate(t), sy.interpolate(t), sz.interpolate(t) };
    }
}
