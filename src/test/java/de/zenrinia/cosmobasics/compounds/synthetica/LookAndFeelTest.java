/*
 * Installs the Synthetica Simple2D look and feel with a loadCustomXML override that loads the
 * bundled configuration, then reads two entries it puts into UIManager. A second test loads a
 * resource that does not exist and expects ParseException. After each test the cross-platform look
 * and feel is restored, because UIManager is global state.
 */
package de.zenrinia.cosmobasics.compounds.synthetica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.javasoft.plaf.synthetica.SyntheticaSimple2DLookAndFeel;

import java.text.ParseException;

import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LookAndFeelTest {

    @AfterEach
    void restore() throws Exception {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }

    /** Installed as the programs do it: the hook loads the bundled XML, which names the custom painter. */
    @Test
    void installLoadsBundledXml() throws Exception {
        UIManager.setLookAndFeel(new SyntheticaSimple2DLookAndFeel() {
            @Override
            protected void loadCustomXML() throws ParseException {
                loadXMLConfig("/de/zenrinia/cosmobasics/SyntheticaSimple2DLookAndFeel.xml");
            }
        });
        // The painter is stored as a class name, so it is compared with getName.
        assertEquals(CustomSimple2DScrollBarPainter.class.getName(), UIManager.get("Synthetica.ScrollBarPainter"));
        assertEquals(12, UIManager.getInt("ScrollBar.width"));
    }

    @Test
    void missingXmlThrows() {
        assertThrows(ParseException.class, () -> new SyntheticaSimple2DLookAndFeel() {
            {
                // The load sits in an instance initializer so it runs during construction and its
                // exception is thrown inside the assertThrows lambda.
                loadXMLConfig("/de/zenrinia/cosmobasics/NoSuchConfig.xml");
            }
        });
    }
}
