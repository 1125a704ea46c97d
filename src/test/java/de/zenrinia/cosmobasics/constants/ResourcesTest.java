/*
 * Reads the sizes of two icon constants. The first access initializes Resources, so the test also
 * fails if that initialization throws.
 */
package de.zenrinia.cosmobasics.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResourcesTest {

    @Test
    void allIconsLoadWhenTheClassInitializes() {
        assertEquals(16, Resources.ICON_DEFAULT_16.getIconWidth());
        assertEquals(24, Resources.ICON_DEFAULT_24.getIconHeight());
    }
}
