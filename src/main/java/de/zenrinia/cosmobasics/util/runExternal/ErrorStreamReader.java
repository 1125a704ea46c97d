/*
 * Drains a BufferedReader on a separate thread that the constructor starts, collecting lines in a
 * list and keeping the IOException that stopped the reading. getLines joins that thread, then
 * rethrows the stored failure or hands back the list. The list and the failure are written only by
 * the reader thread and read only after join, and join makes those writes visible to the calling
 * thread.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a process's error stream on its own thread, so that the caller can read the process's
 * standard output to its end meanwhile. A process that writes much to its error stream would
 * otherwise block on a full pipe while the caller waits for standard output to end.
 * The reader starts itself; getLines() waits for the error stream to end and returns its lines.
 */
public class ErrorStreamReader extends Thread {

    private final BufferedReader reader;
    private final List<String> lines = new ArrayList<>();
    /**
     * Set when readLine fails; reading stops there, so lines holds only what came before the
     * failure.
     */
    private IOException failure;

    /** Starts reading from a reader that a caller already built on an error stream. */
    public ErrorStreamReader(BufferedReader errorReader) {
        reader = errorReader;
        // The thread runs as soon as the object is built; no separate start call is needed.
        start();
    }

    @Override
    public void run() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            failure = e;
        }
    }

    /**
     * Waits until the error stream has ended and returns its lines, without line ends. A caller
     * that passes an InterruptedException on as it is calls join() first.
     *
     * @throws InterruptedIOException when the waiting thread is interrupted; its interrupt flag is set again
     * @throws IOException when reading the error stream failed
     */
    public List<String> getLines() throws IOException {
        try {
            // Returns once run has ended, either at the end of the stream or after an IOException.
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted while waiting for the error stream");
        }
        if (failure != null) {
            throw failure;
        }
        // The same list object is returned on every call.
        return lines;
    }
}
