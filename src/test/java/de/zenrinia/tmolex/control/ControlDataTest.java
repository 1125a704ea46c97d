package de.zenrinia.tmolex.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
        Files.writeString(file.toPath(), "3\n");
        ControlData controlData = new Job().getControlData();
        List<MoleculeEvent> events = new ArrayList<>();
        MoleculeListener listener = events::add;
        controlData.getMolecule().addMoleculeChangeListener(listener);

        assertThrows(Exception.class, () -> controlData.getCoords(file));
        controlData.getMolecule().coordsChanged(this);

        assertEquals(1, events.size());
    }
}
