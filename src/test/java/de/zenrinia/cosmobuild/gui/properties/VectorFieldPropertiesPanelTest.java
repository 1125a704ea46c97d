/*
 * Writes tiny binary field files into a temp directory, reads them back through PlxReader and
 * hands the same field to a properties panel three times. After that it counts the entries of the
 * field's fieldListener list through reflection. The vector test expects exactly two listeners.
 * The scalar test expects the count after the first showing to stay the same after the repeats.
 */
package de.zenrinia.cosmobuild.gui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobuild.concrete.Field;
import de.zenrinia.cosmobuild.concrete.ScalarField;
import de.zenrinia.cosmobuild.concrete.VectorField;
import de.zenrinia.cosmobuild.io.PlxReader;
import de.zenrinia.cosmovis.util.Selectable;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VectorFieldPropertiesPanelTest {

    @Test
    void showingTheFieldAgainKeepsOneListenerPerSlider(@TempDir Path dir) throws Exception {
        // Gradient of total density on a 2 x 1 x 1 grid, as in PlxReaderTest.
        ByteBuffer buf = ByteBuffer.allocate(5 * 4 + 14 * 8).order(ByteOrder.nativeOrder());
        // Five native-order ints fill the first 20 bytes: 3, the type 102, then resolutions 1, 1
        // and 2, which PlxReaderTest lists in z, y, x order.
        buf.putInt(3).putInt(102).putInt(1).putInt(1).putInt(2);
        // Six bounds plus two cells of four values each make 14 doubles, so 20 + 14 * 8 = 132
        // bytes fill the buffer exactly.
        for (double d : new double[] {-0.5, 0.5, -1, 1, -2, 2, 3, 2, 1, 4, 6, 5, 4, 7})
            buf.putDouble(d);
        File file = dir.resolve("grad.plv").toFile();
        Files.write(file.toPath(), buf.array());
        // read is given null, and its contents are cast to VectorField because type 102 yields a
        // vector field.
        VectorField field = (VectorField) new PlxReader(file).read(null).getContents();

        VectorFieldPropertiesPanel panel = new VectorFieldPropertiesPanel();
        panel.setSelectables(new Selectable[] {field});
        // The second and third calls show the same field again, so any listener added on each call
        // would grow the list past two.
        panel.setSelectables(new Selectable[] {field});
        panel.setSelectables(new Selectable[] {field});

        // The imported Field is the cosmobuild class, so the reflection type has to be written out
        // in full; fieldListener is read from it reflectively.
        java.lang.reflect.Field listeners = Field.class.getDeclaredField("fieldListener");
        listeners.setAccessible(true);
        assertEquals(2, ((List<?>) listeners.get(field)).size());
    }

    @Test
    void showingTheScalarFieldAgainKeepsItsListeners(@TempDir Path dir) throws Exception {
        // Total density on a 2 x 1 x 1 grid, as in PlxReaderTest.
        ByteBuffer buf = ByteBuffer.allocate(5 * 4 + 8 * 8).order(ByteOrder.nativeOrder());
        // Type 100 has one value per cell, so 6 bounds plus 2 values give 8 doubles, and 20 + 8 *
        // 8 = 84 bytes.
        buf.putInt(3).putInt(100).putInt(1).putInt(1).putInt(2);
        for (double d : new double[] {-0.5, 0.5, -1, 1, -2, 2, 0.25, 0.5})
            buf.putDouble(d);
        File file = dir.resolve("density.plt").toFile();
        Files.write(file.toPath(), buf.array());
        ScalarField field = (ScalarField) new PlxReader(file).read(null).getContents();

        ScalarFieldPropertiesPanel panel = new ScalarFieldPropertiesPanel();
        java.lang.reflect.Field listeners = Field.class.getDeclaredField("fieldListener");
        listeners.setAccessible(true);
        panel.setSelectables(new Selectable[] {field});
        // The count after one showing is the baseline, so this test does not depend on how many
        // listeners a scalar panel adds.
        int once = ((List<?>) listeners.get(field)).size();
        panel.setSelectables(new Selectable[] {field});
        panel.setSelectables(new Selectable[] {field});
        assertEquals(once, ((List<?>) listeners.get(field)).size());
    }
}
