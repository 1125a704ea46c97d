/*
 * Counts the images of a point in general position under a point group. Starting from (0.1, 0.3,
 * 0.5), each generator matrix is applied to every point found so far. The count must equal the
 * group order: 8 for D2d and 60 for I.
 */
package de.zenrinia.tmolex.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ORPointGroupTest {

    @Test
    void d2dGeneratesEightImagesOfAGeneralPoint() {
        assertEquals(8, images("D2d"));
    }

    @Test
    void chiralIcosahedralGroupGeneratesSixtyImages() {
        assertEquals(60, images("I"));
    }

    // applies the generators, as generating symmetric atoms does, until no new image appears
    private static int images(String name) {
        List<Object> generators = new ORPointGroup(name).getGenerators();
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{0.1, 0.3, 0.5});
        // The list grows inside the loop, so points.size() is read again on every pass and each
        // new image is processed in turn.
        for (int i = 0; i < points.size(); i++) {
            for (Object generator : generators) {
                // The stored point is cloned so it stays unchanged even if mult writes into its
                // argument.
                double[] image = ((ORMatrix3D) generator).mult(points.get(i).clone());
                // Two points are treated as the same image when the sum of absolute coordinate
                // differences is below 1e-6, which tolerates rounding in the matrices.
                if (points.stream().noneMatch(p -> Math.abs(p[0] - image[0]) + Math.abs(p[1] - image[1]) + Math.abs(p[2] - image[2]) < 1e-6)) {
                    points.add(image);
                }
            }
        }
        return points.size();
    }
}
