/*
 * Exercises ORFileString on a control file. extractControl returns the text of one $ data group
 * matched by its whole name, or throws FieldNotFoundException. getRemainder returns the rest of
 * the file with groups such as $coord left out. A second test reads through ControlReader while
 * the static flag TmoleXMainFileMenu.importControlFileUsed is set. A third covers IndexList's
 * conversion between index lists and range strings.
 */
package de.zenrinia.tmolex.ORio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import de.zenrinia.tmolex.TmoleXMainFileMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data groups of a control file as ControlReader reads them, and the index lists of orbitals.
 */
class ORFileStringTest {

    @Test
    void dataGroupsAndRemainderOfAControlFile(@TempDir Path dir) throws Exception {
        File control = dir.resolve("control").toFile();
        Files.writeString(control.toPath(), String.join("\n",
                "$title",
                "water",
                "$symmetry c1",
                "$coord",
                "    0.0  0.0  0.0      o",
                "    1.8  0.0  0.0      h",
                "$ssquare from ridft",
                "          0.750 (not to be modified here)",
                "$scfconv   7",
                "$disp3 bj",
                "$end", ""));
        ORFileString fs = new ORFileString(control);

        assertEquals("c1", fs.extractControl("symmetry"));
        // The leading spaces of the first line are stripped, while later lines keep their
        // indentation, so the value starts at "0.0" and the second line keeps its four spaces.
        assertEquals("0.0  0.0  0.0      o\n    1.8  0.0  0.0      h", fs.extractControl("coord"));
        // A group name may contain spaces; the whole "ssquare from ridft" is matched, and its
        // value is trimmed.
        assertEquals("0.750 (not to be modified here)", fs.extractControl("ssquare from ridft"));
        // "$ssquare from ridft" is its own group, "$disp3" is no "$disp" group
        assertThrows(FieldNotFoundException.class, () -> fs.extractControl("ssquare"));
        assertThrows(FieldNotFoundException.class, () -> fs.extractControl("disp"));

        // $coord is absent from the remainder, while $title and $scfconv stay with their lines.
        String remainder = fs.getRemainder();
        assertTrue(remainder.contains("$scfconv   7\n"));
        assertTrue(remainder.contains("$title\nwater\n"));
        assertFalse(remainder.contains("$coord"));
        assertTrue(remainder.contains("$end"), "ControlData cuts the remainder at its $end");
    }

    @Test
    void importedControlFileDropsTheGroupsItDoesNotRead(@TempDir Path dir) throws Exception {
        File control = dir.resolve("control").toFile();
        Files.writeString(control.toPath(), String.join("\n",
                "$coord", "  0.0 0.0 0.0 o", "$scfmo file=mos", "$last step      ridft", "$myextra", "  keep me", "$end", ""));
        // The flag is static and shared, so it is reset in finally to keep later reads from being
        // treated as imports.
        TmoleXMainFileMenu.importControlFileUsed = true;
        try {
            // With the flag set, $scfmo and $last step vanish, while the unknown $myextra group
            // and its line stay and come first.
            String remainder = ControlReader.read(control).getRemainder();
            assertFalse(remainder.contains("$scfmo") || remainder.contains("$last step"), remainder);
            assertTrue(remainder.startsWith("$myextra\n  keep me\n$end"), remainder);
        } finally {
            TmoleXMainFileMenu.importControlFileUsed = false;
        }
    }

    @Test
    void indexListsAreCompactedAndExpanded() {
        // Input order does not matter: 11, 10, 9, 8, 3 becomes "3,8-11", with the consecutive 8 to
        // 11 collapsed into one range. An empty list gives "".
        assertEquals("3,8-11", IndexList.getIndexString(List.of(11, 10, 9, 8, 3)));
        assertEquals("", IndexList.getIndexString(List.of()));
        // In the other direction "1-3" expands to 1, 2, 3, and the single 7 is kept.
        assertEquals(List.of(1, 2, 3, 7), IndexList.getListOfIndices("1-3,7"));
    }
}
