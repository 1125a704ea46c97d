package de.zenrinia.cosmobuild.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.zenrinia.cosmobuild.concrete.ScalarField;
import de.zenrinia.cosmobuild.concrete.VectorField;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlxReaderTest {

    @Test
    void vectorFileIsReadIntoAVectorField(@TempDir Path dir) throws Exception {
        // Gradient of total density (type 102) on a 2 x 1 x 1 grid: magic, type, z, y, x
        // resolutions, z, y and x bounds, then per cell the z, y, x components and the magnitude.
        ByteBuffer buf = ByteBuffer.allocate(5 * 4 + 14 * 8).order(ByteOrder.nativeOrder());
        buf.putInt(3).putInt(102).putInt(1).putInt(1).putInt(2);
        for (double d : new double[] {-0.5, 0.5, -1, 1, -2, 2, 3, 2, 1, 4, 6, 5, 4, 7})
            buf.putDouble(d);
        File file = dir.resolve("grad.plv").toFile();
        Files.write(file.toPath(), buf.array());

        VectorField field = (VectorField) new PlxReader(file).read(null).getContents();
        assertArrayEquals(new float[] {4, 5, 6, 7}, field.getField()[1][0][0]);
        assertArrayEquals(new float[] {-2, -1, -0.5f, 2, 1, 0.5f}, field.getBoundary());
    }

    @Test
    void totalDensityFileIsReadIntoAScalarField(@TempDir Path dir) throws Exception {
        // Total density (type 100) on a 2 x 1 x 1 grid, one value per cell.
        ByteBuffer buf = ByteBuffer.allocate(5 * 4 + 8 * 8).order(ByteOrder.nativeOrder());
        buf.putInt(3).putInt(100).putInt(1).putInt(1).putInt(2);
        for (double d : new double[] {-0.5, 0.5, -1, 1, -2, 2, 0.25, 0.5})
            buf.putDouble(d);
        File file = dir.resolve("density.plt").toFile();
        Files.write(file.toPath(), buf.array());

        ScalarField field = (ScalarField) new PlxReader(file).read(null).getContents();
        assertArrayEquals(new float[] {0.25f, 0.5f}, field.getField());
    }
}
