/*
 * Runs two checks through TmoleX's XML readers. The first builds a TemplateList with one MOPAC
 * template and two job templates, writes it with TemplateWriter and reads it into a fresh list
 * with TemplateReader, comparing each field. The writer needs the jobTemplate.xml skeleton under
 * the template path, which is pointed at the temporary directory through the private static
 * templatePath. The second reads a DFT functional file into the FunctionalList singleton and
 * queries labels, keywords, features and favourites.
 */
package de.zenrinia.tmolex.ORio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.FunctionalList;
import de.zenrinia.tmolex.projects.MopacTemplate;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateList;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateAndFunctionalReaderTest {

    @TempDir
    Path dir;

    @Test
    void templateWrittenByTemplateWriterIsReadBack() throws Exception {
        // the writer fills the skeleton found in <template path>/defJobTemplates
        Path skeleton = dir.resolve("defJobTemplates").resolve("jobTemplate.xml");
        Files.createDirectories(skeleton.getParent());
        // The skeleton is copied from the install tree relative to the working directory, so the
        // test runs from the project root.
        Files.copy(Path.of("src/main/install/TmoleX/templates/defJobTemplates/jobTemplate.xml"), skeleton);
        Field path = TmoleXRessources.class.getDeclaredField("templatePath");
        path.setAccessible(true);
        // Setting the static field sends every later template lookup in this JVM to this
        // directory.
        path.set(null, dir.toString());

        TemplateList list = new TemplateList();
        MopacTemplate mopac = new MopacTemplate();
        mopac.setName("pre");
        mopac.setMethod("PM7");
        mopac.setCharge(-1f);
        mopac.setUhf(true);
        list.addTemplate(mopac);
        Template first = new Template();
        first.setName("opt");
        first.getJobType().setBasis("def2-TZVP");
        // Basis, charge 1, the symmetry check and scfconv "8" are compared after the read.
        first.getJobType().setCharge(1f);
        first.setCheckSymmetry(true);
        first.setScfconv("8");
        list.addTemplate(first);
        Template second = new Template();
        second.setName("sp");
        // The second template only switches geo off and never sets a charge, so its charge must
        // come back as NaN rather than 0.
        second.getJobType().setGeo(false, false);
        list.addTemplate(second);
        File file = dir.resolve("template.xml").toFile();
        new TemplateWriter().writeSettings(file, list);

        TemplateList read = new TemplateList();
        new TemplateReader().readTemplate(read, file);

        // The MOPAC template is counted apart from the job templates, and the job templates keep
        // their order: index 0 is "opt" and index 1 is "sp".
        assertEquals(1, read.getCountMopacTemplates());
        assertEquals(2, read.getCountJobTemplates());
        MopacTemplate readMopac = (MopacTemplate) read.getMopacTemplate();
        assertEquals("pre", readMopac.getName());
        assertEquals(-1f, readMopac.getCharge());
        assertTrue(readMopac.isUhf());
        Template readFirst = (Template) read.getJobTemplate(0);
        assertEquals("opt", readFirst.getName());
        assertEquals("def2-TZVP", readFirst.getJobType().getBasis());
        assertEquals(1f, readFirst.getJobType().getCharge());
        assertTrue(readFirst.isCheckSymmetry());
        assertEquals("8", readFirst.getScfconv());
        // The functional is never set, so this compares the job type's default functional with the
        // one read back.
        assertEquals(first.getJobType().getFunctional(), readFirst.getJobType().getFunctional());
        // The first template never calls setGeo, so its default must read back as true.
        assertTrue(readFirst.getJobType().isGeo());
        Template readSecond = (Template) read.getJobTemplate(1);
        assertEquals("sp", readSecond.getName());
        assertFalse(readSecond.getJobType().isGeo());
        assertTrue(Float.isNaN(readSecond.getJobType().getCharge()));
    }

    @Test
    void functionalReaderReadsTurbodirFunctionalFile() throws Exception {
        // the functional file of the TURBODIR stand-in
        FunctionalList list = FunctionalList.getInstance();
        // getInstance returns a shared list, which is cleared so entries from earlier uses do not
        // count.
        list.clear();
        new FunctionalReader().readFunctionals(new File("stubs/turbomole/parameter/DFT-functionals.xml"), list);
        assertTrue(list.size() > 0);
        // getLabel maps the keyword "b-p" to the label "B-P86", and getFunctionalKeyword maps a
        // label back, "B3-LYP" to "b3-lyp".
        assertEquals("B-P86", list.getLabel("b-p"));
        assertEquals("b3-lyp", list.getFunctionalKeyword("B3-LYP"));
        // Features are checked per functional as given in the file: b3-lyp allows UVVIS, tpss does
        // not.
        assertTrue(list.get("b3-lyp").isFeaturePossible("UVVIS"));
        assertFalse(list.get("tpss").isFeaturePossible("UVVIS"));
        assertTrue(list.getFavoriteFunctionalList().contains("PBE0"));
    }
}
