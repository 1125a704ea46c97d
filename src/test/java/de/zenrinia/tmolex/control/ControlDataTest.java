/*
 * Exercises ControlData against small control and coord files written into a per-test temp
 * directory. A failed coordinate read must not cut the molecule off from its listeners. Copying a
 * smaller molecule must shrink the atom count. Suboption values must survive parsing, and a def
 * content must yield the given default. The read helper writes a minimal control file that points
 * to a coord file and parses it with false as the second argument.
 */
package de.zenrinia.tmolex.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.control.event.MoleculeListener;
import de.zenrinia.tmolex.projects.Job;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ControlDataTest {

    @TempDir
    File dir;

    @Test
    void moleculeStillTellsItsListenersAfterAFileThatCannotBeRead() throws Exception {
        File file = new File(dir, "short.xyz");
        // The file holds only a count line with no atoms, so getCoords is expected to throw.
        Files.writeString(file.toPath(), "3\n");
        ControlData controlData = new Job().getControlData();
        List<MoleculeEvent> events = new ArrayList<>();
        MoleculeListener listener = events::add;
        controlData.getMolecule().addMoleculeChangeListener(listener);

        assertThrows(Exception.class, () -> controlData.getCoords(file));
        // After the failure, one coordsChanged call must reach the listener exactly once, so the
        // listener was neither dropped nor added twice.
        controlData.getMolecule().coordsChanged(this);

        assertEquals(1, events.size());
    }

    @Test
    void copyingASmallerMoleculeRemovesAllSurplusAtoms() throws Exception {
        // The stubs/turbomole tree is set as the resource path before any control file is read.
        TmoleXRessources.setPathes(new File("stubs/turbomole"));
        ControlData controlData = read("big", "  0.0 0.0 0.0 c\n  2.0 0.0 0.0 h\n  0.0 2.0 0.0 h\n  0.0 0.0 2.0 h\n");
        ControlData small = read("small", "  0.0 0.0 0.0 c\n");

        // The four-atom molecule read as big takes over the single carbon of small, so three atoms
        // must go.
        controlData.copyToMolecule(small.getMolecule());

        assertEquals(1, controlData.getMolecule().getAtomCount());
    }

    @Test
    void suboptionIdInsideALongerIdKeepsItsValue() throws Exception {
        TmoleXRessources.setPathes(new File("stubs/turbomole"));
        Files.writeString(new File(dir, "coord").toPath(), "$coord\n  0.0 0.0 0.0 c\n$end\n");
        // Each group carries one indented suboption line, and both values are read back as the
        // strings 5 and 3.
        Files.writeString(new File(dir, "control").toPath(), "$title\n$symmetry c1\n$coord    file=coord\n"
                + "$pnoccsd\n  oconv 5\n$woelfling\n  nactive1 3\n$end\n");
        ControlData controlData = new ControlData();
        controlData.readControl(new File(dir, "control"), false);

        assertEquals("5", controlData.getControlField("pnoccsd").getSubOption("oconv").getContent());
        assertEquals("3", controlData.getControlField("woelfling").getSubOption("nactive1").getContent());
    }

    @Test
    void keyWhoseContentIsTheDefaultMarkerTakesTheGivenDefault() {
        // The content def selects the default, so the third argument 7 is what getContent returns.
        assertEquals("7", new ControlKey("scfconv", "def", "7").getContent());
    }

    /**
     * Writes a minimal control file that refers to coord, plus a coord block with the given atom
     * lines, into a subdirectory named after the call, then parses it.
     */
    private ControlData read(String name, String coords) throws Exception {
        File sub = new File(dir, name);
        sub.mkdirs();
        Files.writeString(new File(sub, "control").toPath(), "$title\n$symmetry c1\n$coord    file=coord\n$end\n");
        Files.writeString(new File(sub, "coord").toPath(), "$coord\n" + coords + "$end\n");
        ControlData controlData = new ControlData();
        controlData.readControl(new File(sub, "control"), false);
        return controlData;
    }
}
