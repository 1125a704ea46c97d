/*
 * Packs a directory tree into a gzip-compressed tar file through nested streams (file, buffer,
 * gzip, tar) and unpacks such archives through the same chain in reverse. A third method gunzips
 * the loose .gz files of one directory. Packing is static and recursive. Entry names use '/'
 * separators and start with the packed directory's own name, which is the part skipTopDir strips
 * again when unpacking.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Packs and unpacks the job directories that are copied to and from remote machines
 * (gzip-compressed tar archives, as made and read by "tar czf" and "tar xfz").
 */
public class Zip {

    /**
     * Packs a directory into <code>name.tar.gz</code> next to it; the archive holds the directory
     * itself, so "tar xfz" in the parent directory restores it.
     * @param dir the directory to pack
     * @return the archive
     */
    public static File zipAndTar(File dir) throws IOException {
        // Example: /jobs/run1 gives /jobs/run1.tar.gz; getAbsoluteFile makes sure a relative dir
        // still has a parent to put the archive in.
        File archive = new File(dir.getAbsoluteFile().getParentFile(), dir.getName() + ".tar.gz");
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
                new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(archive))))) {
            // POSIX headers let entries keep names longer than the plain tar header allows,
            // instead of failing on them.
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            addToTar(tar, dir, dir.getName());
        }
        return archive;
    }

    private static void addToTar(TarArchiveOutputStream tar, File file, String name) throws IOException {
        // The entry takes its size, time and directory flag from the file itself.
        TarArchiveEntry entry = new TarArchiveEntry(file, name);
        if (file.canExecute() && file.isFile()) {
            // 0100755 is a regular file with rwxr-xr-x, so executables stay runnable after
            // unpacking; all other entries keep the mode the entry constructor gave them.
            entry.setMode(0100755);
        }
        // For every entry, including directories, the header is written before the contents and
        // closeArchiveEntry comes after them.
        tar.putArchiveEntry(entry);
        if (file.isFile()) {
            Files.copy(file.toPath(), tar);
        }
        tar.closeArchiveEntry();
        // listFiles gives null for plain files, which ends the recursion; children are visited in
        // the order listFiles returns them.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addToTar(tar, child, name + "/" + child.getName());
            }
        }
    }

    /**
     * Unpacks a .tar.gz archive into a directory.
     */
    public void unZipAndTar(File archive, File targetDir) throws IOException {
        unZipAndTar(archive, targetDir, false);
    }

    /**
     * Unpacks a .tar.gz archive into a directory.
     * @param skipTopDir true to drop the archive's top directory, so that its contents land
     *        directly in targetDir
     */
    public void unZipAndTar(File archive, File targetDir, boolean skipTopDir) throws IOException {
        // The trailing separator makes the prefix test below reject sibling names, such as /tmp/ab
        // when the target is /tmp/a.
        String target = targetDir.getCanonicalPath() + File.separator;
        try (TarArchiveInputStream tar = new TarArchiveInputStream(
                new GZIPInputStream(new BufferedInputStream(new FileInputStream(archive))))) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null) {
                String name = entry.getName();
                if (skipTopDir) {
                    int slash = name.indexOf('/');
                    // Example: 'run1/data/x.out' becomes 'data/x.out'; the top entry 'run1/' and a
                    // name without a slash both become '', and the next check skips them.
                    name = slash < 0 ? "" : name.substring(slash + 1);
                }
                if (name.isEmpty()) {
                    continue;
                }
                File out = new File(targetDir, name);
                // Canonical paths resolve '..' and links. An entry that would land outside
                // targetDir ends the whole unpack with an IOException, and files written before it
                // stay.
                if (!(out.getCanonicalPath() + File.separator).startsWith(target)) {
                    throw new IOException("Entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    // Copies only the current entry's bytes, because the tar stream stops reading
                    // at the entry's end; an existing file is overwritten.
                    Files.copy(tar, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Only the owner execute bit of the stored mode is checked and carried over.
                    if ((entry.getMode() & 0100) != 0) {
                        out.setExecutable(true);
                    }
                }
            }
        }
    }

    /**
     * Decompresses every gzip file (name ending in .gz) of a directory in place: x.gz becomes x.
     * Errors are logged.
     */
    public void unzip(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File gz : files) {
            if (!gz.isFile() || !gz.getName().endsWith(".gz")) {
                continue;
            }
            // Strips the three characters of '.gz': 'res.out.gz' becomes 'res.out'.
            File out = new File(dir, gz.getName().substring(0, gz.getName().length() - 3));
            try (InputStream in = new GZIPInputStream(new FileInputStream(gz));
                 OutputStream os = new FileOutputStream(out)) {
                in.transferTo(os);
            } catch (IOException e) {
                CbLog.getErrorLogger().log(Level.WARNING, gz.getPath() + ": " + e.getMessage(), e);
                continue;
            }
            // The gzip file is deleted only after a successful decompression; on failure the
            // continue keeps it.
            gz.delete();
        }
    }
}
