/*
 * Each first start runs main in a child java process whose working directory lies in a copy of the
 * install folder, with user.home set to a temporary home. The parent reads back the boolean the
 * child prints. copyInstall copies src/main/install, a path relative to the test's working
 * directory. One test starts TmoleX and then COSMObuild on the same home and checks the listed
 * files under .zenrinia/install_1; the other deletes one shipped default and expects false.
 */
package de.zenrinia.cosmobasics.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * First start on an empty home: CbConfiguration.copyDefaultDirectories copies the shipped
 * defaults of src/main/install into the user's application directory. CbConfiguration reads
 * user.dir and user.home once, so each start runs in its own JVM (the main method below).
 */
class CopyDefaultDirectoriesTest {

    /** Child JVM: prints the result of the first start of the given application. */
    public static void main(String[] args) {
        CbConfiguration.getApplDirectory(args[0]);
        System.out.print(CbConfiguration.copyDefaultDirectories(args[0]));
    }

    private static String start(Path install, String app, Path home) throws Exception {
        // The child runs in install/app, which becomes the user.dir that CbConfiguration reads.
        Path cwd = Files.createDirectories(install.resolve(app));
        // The child uses this JVM's java binary and class path. Headless mode means it needs no
        // display, and its error stream is discarded so only the printed result reaches the
        // parent.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                CopyDefaultDirectoriesTest.class.getName(), app)
                .directory(cwd.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        // A nonzero exit, such as from an exception thrown in main, fails the test before the
        // output is checked.
        assertEquals(0, p.waitFor());
        return out.trim();
    }

    private static Path copyInstall(Path to) throws IOException {
        Path src = Paths.get("src/main/install");
        try (Stream<Path> files = Files.walk(src)) {
            // Files.walk yields src itself first, whose empty relative path creates the target
            // folder, and it yields each directory before its contents, so directories exist
            // before files are copied into them.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, to.resolve(src.relativize(f).toString()));
            }
        }
        return to;
    }

    @Test
    void firstStartCopiesTheShippedDefaults(@TempDir Path tmp) throws Exception {
        Path install = copyInstall(tmp.resolve("install"));
        Path home = Files.createDirectories(tmp.resolve("home"));
        assertEquals("true", start(install, "TmoleX", home));
        assertEquals("true", start(install, "COSMObuild", home));
        File appl = new File(home.toFile(), ".zenrinia/install_1");
        for (String f : new String[] {"configuration/tmolex_settings.xml", "configuration/machines.xml",
                "configuration/pse_settings.xml", "configuration/viewer_settings.xml", "configuration/ct_default.gra",
                "configuration/check_remote_system.sh", "configuration/ctTM.gra", "prefabs/methyl.sdf.fr", "tmolex/templates/kill-job",
                "tmolex/templates/defJobTemplates/jobTemplate.xml"}) {
            assertTrue(new File(appl, f).isFile(), f);
        }
    }

    @Test
    void aMissingDefaultFailsTheCopy(@TempDir Path tmp) throws Exception {
        Path install = copyInstall(tmp.resolve("install"));
        // With one shipped file gone, the copy must report false.
        Files.delete(install.resolve("configuration/machines.xml"));
        assertEquals("false", start(install, "TmoleX", Files.createDirectories(tmp.resolve("home"))));
    }
}
