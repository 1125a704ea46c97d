/*
 * The constructor copies the points and solves once for the second derivatives y2. interpolate
 * then finds the piece that holds t by bisection and evaluates the cubic from the y and y2 values
 * at the two ends of that piece. The arrays are written only in the constructor, so one spline can
 * be evaluated any number of times.
 */
package jp.co.cyroro.cosmo.util;

/**
 * Natural cubic spline through the points (x[i], y[i]); x must increase. Values outside the range
 * of x continue the first or last piece.
 */
public class Spline {
    private final double[] x;
    private final double[] y;
    /** Second derivatives at the points; zero at both ends. */
    private final double[] y2;

    public Spline(double[] x, double[] y) {
        this.x = x.clone();
        this.y = y.clone();
        int n = x.length;
        y2 = new double[n];
        // With fewer than three points y2 stays all zero, so two points give a straight line and
        // one point gives a constant.
        if (n < 3)
            return;
        // Tridiagonal system for the second derivatives, solved by forward elimination.
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double p = sig * y2[i - 1] + 2.0;
            // Here y2 holds elimination factors; the back substitution below turns them into
            // second derivatives.
            y2[i] = (sig - 1.0) / p;
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        y2[n - 1] = 0.0;
        // The back substitution starts at the right end. At k = 0 it gives y2[0] = 0, because
        // y2[0] and u[0] were never set.
        for (int k = n - 2; k >= 0; k--)
            y2[k] = y2[k] * y2[k + 1] + u[k];
    }

    public double interpolate(double t) {
        int n = x.length;
        if (n == 1)
            return y[0];
        // The piece [x[lo], x[lo+1]] that holds t, found by bisection.
        int lo = 0, hi = n - 1;
        // A t below x[0] keeps lo = 0, and a t above x[n-1] keeps hi = n-1, so the first or last
        // cubic is extended.
        while (hi - lo > 1) {
            int k = (hi + lo) >> 1;
            if (x[k] > t)
                hi = k;
            else
                lo = k;
        }
        double h = x[hi] - x[lo];
        // a and b are the weights of the left and right points and add up to 1. At t = x[lo], a =
        // 1 and b = 0, the correction term vanishes, and the result is y[lo].
        double a = (x[hi] - t) / h;
        double b = (t - x[lo]) / h;
        return a * y[lo] + b * y[hi] + ((a * a * a - a) * y2[lo] + (b * b * b - b) * y2[hi]) * (h * h) / 6.0;
    }
}
