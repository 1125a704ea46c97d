/*
 * Checks that Viewer3D.screenToSpace turns a window pixel and a depth into a point, given the
 * camera, field of view and view size.
 */
package de.zenrinia.cosmobuild.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.zenrinia.cosmovis.camera.CameraEditChemist;

import org.junit.jupiter.api.Test;

/**
 * Paint mode adds an atom where the user clicks: the click is turned into a point in space with
 * the same projection the GL view draws with.
 */
class Viewer3DTest {

    @Test
    void clickedPixelMapsToPointInFrontOfCameraUnderTheCursor() {
        // Default camera at (0,0,10) looking at the origin; 90 degree field of view, 200 x 100 view.
        CameraEditChemist camera = new CameraEditChemist();
        // The expected points use the position read after this rotation, so they follow wherever
        // it leaves the camera.
        camera.rotate(0, 0, -0.001f);
        float[] pos = camera.getPosition();

        // The centre pixel at window depth 0.95 lies about 9.8 units in front of the camera.
        float[] centre = Viewer3D.screenToSpace(camera, 90f, 200, 100, 100, 50, 0.95f);
        // Window depth 0.95 is 0.9 in normalised coordinates. Inverting a perspective depth with
        // near 0.5 and far 500 gives 500 / 50.95 ≈ 9.81.
        float dist = 2f * 500f * 0.5f / (500.5f - 0.9f * 499.5f);
        assertArrayEquals(new float[] {pos[0], pos[1], pos[2] - dist}, centre, 1e-3f);

        // The right edge at mid height is dist * tan(45) * aspect to the right of the axis,
        // the top edge dist * tan(45) above it.
        float[] right = Viewer3D.screenToSpace(camera, 90f, 200, 100, 200, 50, 0.95f);
        // Pixel x 200 is the right edge. With aspect 200/100 = 2 and tan 45° = 1, the offset is 2
        // × dist.
        assertArrayEquals(new float[] {pos[0] + 2 * dist, pos[1], pos[2] - dist}, right, 1e-3f);
        float[] top = Viewer3D.screenToSpace(camera, 90f, 200, 100, 100, 0, 0.95f);
        // Pixel y counts down from the top, so y = 0 gives +dist.
        assertArrayEquals(new float[] {pos[0], pos[1] + dist, pos[2] - dist}, top, 1e-3f);
    }
}
