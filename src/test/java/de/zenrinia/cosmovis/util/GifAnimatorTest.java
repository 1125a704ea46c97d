/*
 * Writes four 40 × 30 frames through GifAnimator, then reads the file back with the JDK's ImageIO
 * GIF reader to check frame count, delay, looping, transparency and colour. The animator is used
 * in this order: start with the output path, set delay, repeat count and transparent colour, add
 * every frame, then finish to complete the file. The reader is disposed in finally, so it is
 * released even when an assertion fails.
 */
package de.zenrinia.cosmovis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The animated GIF export of the viewer: every frame, its delay, the endless loop and the
 * transparent background come back when the file is read.
 */
class GifAnimatorTest {

    @Test
    void writesReadableLoopingAnimationWithTransparentBackground(@TempDir Path dir) throws Exception {
        File file = dir.resolve("mol.gif").toFile();
        GifAnimator gif = new GifAnimator();
        gif.start(file.getPath());
        // The delay is given in milliseconds, while GIF stores hundredths of a second, so 50 ms is
        // read back as a delayTime of "5".
        gif.setDelay(50);
        // Repeat 0 is expected back as loop count 0 in the NETSCAPE application extension, which
        // means the animation loops without end.
        gif.setRepeat(0);
        // Black is named as the transparent colour, yet the background pixels are grey with alpha
        // 0. The check on the last frame shows that those pixels still read back with alpha 0.
        gif.setTransparent(Color.BLACK);
        for (int i = 0; i < 4; i++) {
            // as the viewer's screenshots: a grey background with alpha 0 and a shaded square
            // that moves by 5 pixels per frame
            BufferedImage frame = new BufferedImage(40, 30, BufferedImage.TYPE_4BYTE_ABGR);
            // 0x00808080 is ARGB with alpha 0 and grey 128. p % 40 and p / 40 walk the 1200 pixels
            // row by row.
            for (int p = 0; p < 40 * 30; p++) frame.setRGB(p % 40, p / 40, 0x00808080);
            Graphics2D g = frame.createGraphics();
            g.setPaint(new java.awt.GradientPaint(0, 0, Color.RED, 40, 30, Color.YELLOW));
            // In frame i the 10 × 10 square starts at x = 5i. For frame 3 it covers x 15 to 24 and
            // y 5 to 14, which includes the pixel (20, 10) checked below.
            g.fillRect(5 * i, 5, 10, 10);
            g.dispose();
            gif.addFrame(frame);
        }
        gif.finish();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            // getNumImages(true) scans the whole stream, so it counts the frames actually written.
            assertEquals(4, reader.getNumImages(true));
            IIOMetadataNode first = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode gce = (IIOMetadataNode) first.getElementsByTagName("GraphicControlExtension").item(0);
            assertEquals("5", gce.getAttribute("delayTime"));
            assertEquals("TRUE", gce.getAttribute("transparentColorFlag"));
            IIOMetadataNode loop = (IIOMetadataNode) first.getElementsByTagName("ApplicationExtension").item(0);
            assertEquals("NETSCAPE", loop.getAttribute("applicationID"));
            // In the NETSCAPE user object, byte 0 is the sub-block id and byte 1 is the low byte
            // of the loop count; 0 means endless.
            assertEquals(0, ((byte[]) loop.getUserObject())[1]);

            BufferedImage last = reader.read(3);
            // The unsigned shift by 24 isolates alpha from the ARGB int without sign extension.
            assertEquals(0, last.getRGB(0, 0) >>> 24, "transparent background stays transparent");
            Color inSquare = new Color(last.getRGB(20, 10), true);
            assertEquals(255, inSquare.getAlpha());
            // Red is 255 at both ends of the red-to-yellow gradient, so the square's red channel
            // is 255 before quantisation; the tolerance of 8 allows for the reduced GIF palette.
            assertEquals(255, inSquare.getRed(), 8);
        } finally {
            reader.dispose();
        }
    }
}
