package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.logging.Level;

/**
 * Reads a whole input file into a string, skipping lines starting with "#".
 *
 */

public class BigFileReader {

    private final File inputFile;

    /**
     * Character set used to decode the input file.
     */
    private final static Charset charset = Charset.forName("ISO-8859-15");
    private final static CharsetDecoder decoder = charset.newDecoder();
    private StringBuilder sbInputString;
    private FileChannel fc;
    private static final String lb = "\n";

    /**
     * The whole file is read in the constructor. I/O errors are logged and rethrown; other errors
     * are logged and not rethrown, so a constructed reader may hold no content or only part of it.
     */
    public BigFileReader(File file) throws IOException {
        this.inputFile = file;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(inputFile);
            fc = fis.getChannel();
            this.readFile();
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            System.out.println("I/O problem: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            System.out.println(e.getMessage());
            return;
        } finally {
            if (fc != null && fc.isOpen()) {
                fc.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }
    
    public File getFile() {
        return inputFile;
    }

    public void readFile() throws IOException {
        this.sbInputString = new StringBuilder(32);
        BufferedReader br = null;
        try {
            final InputStreamReader r = new InputStreamReader(new FileInputStream(inputFile), decoder);
            br = new BufferedReader(r);
            String line;
            while ((line = br.readLine()) != null) {
                // Only lines whose very first character is '#' are dropped. An indented '#' line
                // is kept.
                if (!line.startsWith("#")) {
                    // Every kept line ends with "\n", whatever its original terminator was. For
                    // example, "a\r\n#x\nb" becomes "a\nb\n".
                    sbInputString.append(line).append(lb);
                }
            }
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw e;
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    public String getInputString() {
        return this.sbInputString.toString();
    }

    /**
     * This only drops references. After it, getInputString throws a NullPointerException.
     */
    public void close() {
        this.fc = null;
        this.sbInputString = null;
    }
}
