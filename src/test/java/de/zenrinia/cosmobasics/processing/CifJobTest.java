/*
 * Runs CifJob from a CIF file into a job directory that already holds a control file, then reads
 * that control file back. The symmetry operations spread the listed atom, duplicates are dropped,
 * the coordinates and cell are written in bohr, and other data groups stay. A CIF that lacks a
 * cell axis is refused with the missing key named, and nothing is written.
 */
package de.zenrinia.cosmobasics.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.tmolex.ORio.ORFileString;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import CIF: the asymmetric unit is spread over the cell and written as periodic control file.
 */
class CifJobTest {

    @Test
    void cifBecomesPeriodicControlFile(@TempDir Path dir) throws Exception {
        // a body-centred cell: the centring operation doubles the one listed atom
        File cif = dir.resolve("fe.cif").toFile();
        // "2.8665(2)" carries a standard uncertainty in parentheses, which must be stripped for
        // the expected cell value to come out.
        Files.writeString(cif.toPath(), String.join("\n",
                "data_fe",
                "_cell_length_a    2.8665(2)",
                "_cell_length_b    2.8665",
                "_cell_length_c    2.8665",
                "_cell_angle_alpha 90",
                "_cell_angle_beta  90",
                "_cell_angle_gamma 90",
                "loop_",
                "_symmetry_equiv_pos_as_xyz",
                "'x, y, z'",
                "'x+1/2, y+1/2, z+1/2'",
                "'-x, -y, -z'",
                "loop_",
                "_atom_site_label",
                "_atom_site_fract_x",
                "_atom_site_fract_y",
                "_atom_site_fract_z",
                "Fe1 0.0 0.0 0.0", ""));
        File target = dir.resolve("job").toFile();
        target.mkdirs();
        // The job already has a control file, and its title has to survive the import.
        Files.writeString(target.toPath().resolve("control"), "$title\niron\n$coord    file=coord\n$end\n");

        CifJob cifJob = new CifJob(cif, target);
        // The error message is passed as the failure text, so a refusal shows its reason.
        assertTrue(cifJob.process(), cifJob.getErrorMessage());

        ORFileString control = new ORFileString(new File(target, "control"));
        String[] atoms = control.extractControl("coord").split("\n");
        // Two lines, one per atom: x+1/2 adds the centred Fe, and -x,-y,-z maps the origin onto
        // itself, which adds nothing.
        assertEquals(2, atoms.length);
        // 0.5 × 2.8665 Å = 1.43325 Å, and dividing by 0.52917721 Å per bohr gives ≈ 2.7084. The
        // element is written in lower case.
        assertTrue(atoms[1].trim().matches("2\\.708\\d* +2\\.708\\d* +2\\.708\\d* +fe"), atoms[1]);
        assertEquals("3", control.extractControl("periodic"));
        // The first cell entry is a in bohr: 2.8665 / 0.52917721 ≈ 5.4169.
        assertEquals(2.8665 / 0.52917721, Double.parseDouble(control.extractControl("cell").split(" +")[0]), 1e-6);
        assertEquals("iron", control.extractControl("title"));
    }

    @Test
    void cifWithoutCellIsRefused(@TempDir Path dir) throws Exception {
        File cif = dir.resolve("bad.cif").toFile();
        Files.writeString(cif.toPath(), "data_x\n_cell_length_a 3.0\n");
        CifJob cifJob = new CifJob(cif, dir.toFile());
        assertFalse(cifJob.process());
        // Only a is given, so b is the first cell key reported missing.
        assertTrue(cifJob.getErrorMessage().contains("_cell_length_b"));
        assertFalse(new File(dir.toFile(), "control").exists());
    }
}
