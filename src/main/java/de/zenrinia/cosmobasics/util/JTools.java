/*
 * Holds static buffer helpers. destroyBuffer only moves the position and the limit to 0; it
 * neither clears nor frees the buffer's contents.
 */
package de.zenrinia.cosmobasics.util;

import java.nio.Buffer;

/**
 * Small static helpers for the renderer.
 */
public class JTools {

    /**
     * Static use only.
     */
    private JTools() {
    }

    /**
     * Empties a buffer that is no longer used (position and limit 0), so nothing can be read from
     * it any more; its memory goes with the buffer to the garbage collector.
     * @param buffer the buffer (null allowed)
     */
    public static void destroyBuffer(Buffer buffer) {
        if (buffer != null) {
            // After this, remaining() is 0, and relative gets throw BufferUnderflowException.
            buffer.position(0);
            buffer.limit(0);
        }
    }
}
