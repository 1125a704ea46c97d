package de.zenrinia.tmolex.menus.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.ProjectList;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultPanelVibrationTest {

    @TempDir
    File dir;

    @Test
    void vibrationalModesStandUnderTheirColumnHeads() throws Exception {
        Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        if (appl.get(null) == null) appl.set(null, dir.toString());
        TxPreferencesHandler.getInstance();
        Method m = ResultPanel.class.getDeclaredMethod("getHeaderAndContentForVibration", String.class);
        m.setAccessible(true);
        String row1 = "     1                        0.00         0.00000         -       -";
        String row7 = "     7        a           1104.68        28.48388         YES     YES";
        // $vibrational spectrum as the control data hands it on: without its # lines, trimmed
        String content = String.join(System.getProperty("line.separator"), row1, row7).trim();

        String[] lines = ((String) m.invoke(new ResultPanel(ProjectList.getInstance()), content)).split("\n");

        assertEquals(row1, lines[lines.length - 2]);
        assertEquals(row7.indexOf("1104.68") + 7, lines[1].indexOf("cm**(-1)") + 8);
        assertEquals(row7.indexOf("28.48388") + 8, lines[1].indexOf("km/mol") + 6);
    }
}
