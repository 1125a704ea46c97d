/*
 * Copies the files of a directory tree into a second tree and rewrites their line breaks:
 * writeUnix and writeUnixFile end every line with "\n", writeDos with the platform separator. Both
 * tree walks recurse into subdirectories, create the matching target directory if needed and
 * replace any existing target file. writeDos asks checkFileName whether to convert a file, and
 * copies rejected names only when they end in an endWith suffix. writeUnix passes IO errors to its
 * caller, while writeDos logs them and goes on with the next file.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Transform windows files to linux files (which deletes the windows-only linebreaks).
 *
 *
 */
public class Dos2UnixHandler {
	
	/**
	 * Write DOS files to UNIX files.
	 * @param winDir source directory
	 * @param linuxDir destination directory
	 * @throws IOException
	 */
	public static void writeUnix(File winDir, File linuxDir) throws IOException {
		// readLine strips "\r\n", "\n" or "\r", so appending lb turns "a\r\nb" into "a\nb\n"; a
		// last line without a break gains one.
		String lb = "\n";
		File[] winFiles = winDir.listFiles();
		File linuxFile = null;
		for(int i = 0; i < winFiles.length; i++) {
			if(winFiles[i].isFile() && winFiles[i].canRead()) {
				// These names are skipped here, separately from the lists checkFileName uses.
				if(!winFiles[i].getName().equals("fort.7") && !winFiles[i].getName().equals("linuxFiles") && !winFiles[i].getName().endsWith(".out")) {
					linuxFile = new File(linuxDir.getPath() + File.separator + winFiles[i].getName());
					// Deleting and recreating leaves an empty file, so the append-mode writer
					// below starts from nothing.
					if(!linuxFile.exists()) {
						linuxFile.createNewFile();
					} else {
						linuxFile.delete();
						linuxFile.createNewFile();
					}
					FileWriter w = new FileWriter(linuxFile, true);
					BufferedReader r = new BufferedReader(new FileReader(winFiles[i]));
					try {
						String line;
						while((line = r.readLine()) != null) {
							w.write(line + lb);
						}
					} catch(IOException e) {
						// Both streams are closed before rethrowing; the normal path closes them
						// below.
						r.close();
						w.close();
						throw e;
					}
					r.close();
					w.close();
				}
			} else if(!winFiles[i].getName().equals("linuxFiles") && winFiles[i].isDirectory() && winFiles[i].canRead()) {
				// The target subdirectory must exist before the recursive call writes into it.
				if(!(new File(linuxDir + File.separator + winFiles[i].getName())).isDirectory()) {
					(new File(linuxDir + File.separator + winFiles[i].getName())).mkdirs();
				}
				writeUnix(winFiles[i], new File(linuxDir + File.separator + winFiles[i].getName()));
			}
		}
	}
	
	/**
	 * Write the content of winFile into unixFile.
	 * @param winFile windows file
	 * @param unixFile new unix file
	 * @throws IOException 
	 */
	public static void writeUnixFile(File winFile, File unixFile) throws IOException {
		String lb = "\n";
		// The same delete-and-recreate step lets the append-mode writer start on an empty file.
		if(unixFile.exists()) {
			unixFile.delete();
		}
		unixFile.createNewFile();
		FileWriter w = new FileWriter(unixFile, true);
		BufferedReader r = new BufferedReader(new FileReader(winFile));
		try {
			String line;
			while((line = r.readLine()) != null) {
				w.write(line + lb);
			}
		} catch(IOException e) {
			r.close();
			w.close();
			throw e;
		}
		r.close();
		w.close();
	}
	
	/**
	 * Write UNIX files into DOS format.
	 * @param linuxDir 
	 * @param winDir
	 */
	public static void writeDos(File linuxDir, File winDir) {
		File[] linuxFiles = linuxDir.listFiles();
		File winFile = null;
		FileWriter w = null;
		BufferedReader r = null;
		// platform line break
		String lb = System.getProperty("line.separator");
		for(int i = 0; i < linuxFiles.length; i++) {
			if(linuxFiles[i].isFile() && linuxFiles[i].canRead()) {
				try {
					// A true result converts line breaks; a false one leads to the copy-or-skip
					// branch.
					if(checkFileName(linuxFiles[i].getName())) {
						try {
							winFile = new File(winDir.getPath() + File.separator + linuxFiles[i].getName());
							if(!winFile.exists()) {
								winFile.createNewFile();
							} else {
								winFile.delete();
								winFile.createNewFile();
							}
							w = new FileWriter(winFile, true);
							r = new BufferedReader(new FileReader(linuxFiles[i]));
							String line;
							while((line = r.readLine()) != null) {
								w.write(line + lb);
							}
						} catch(IOException e) {
			      	// The error is only logged, so the loop continues with the next file after the
			      	// finally block.
			      	CbLog.getLogger().log(Level.WARNING, e.getMessage());
						} finally {
							if(r != null) {
								r.close();
							}
							if(w != null) {
								w.close();
							}
						}
					} else {
						// only copy file
						for(int j = 0; j < endWith.length; j++) {
							// Only names ending in ".ccf" or ".CCF" are copied; other rejected
							// files are not written at all.
							if(linuxFiles[i].getName().endsWith(endWith[j])) {
								JHelper.copyFile(linuxFiles[i], new File(winDir.getPath() + File.separator + linuxFiles[i].getName()));
							}
						}
					}
				} catch(Exception e) {
					CbLog.getLogger().log(Level.WARNING, e.getMessage());
				}
			} else if(linuxFiles[i].isDirectory()) {
				File winSub = new File(winDir.getPath() + File.separator + linuxFiles[i].getName());
				if(!winSub.isDirectory()) {
					winSub.mkdir();
				}
				writeDos(linuxFiles[i], winSub);
			}
		}
	}
	
	/**
	 * Exact names that are never converted.
	 */
	private static final String[] fileNamesToDelete = new String[] {"fort.7", "linuxFiles", "fock", "errvec", "dens", "ddens","twoint"};
	/**
	 * Names with these prefixes are rejected unless they end in ".cosmo" or ".ccf".
	 */
	private static final String[] startWith = new String[] {"CC", "di", "cosmo_transfer.tmp"};
	private static final String[] endWith = new String[] {".ccf", ".CCF"};
	
	/**
	 * Check if the given filename shall be transposed
	 * @param fileName file name to check
	 * @return <code>true</code> if the file must be transposed else <code>false</code>
	 */
	private static boolean checkFileName(String fileName) {
		// Checks run in order: exact names, then prefixes, then suffixes. "di.cosmo" passes all
		// three and is converted; "CC1.ccf" passes the prefix check but fails the endWith check;
		// "dinfo" fails the prefix check.
		boolean ok = true;
		for(int i = 0; i < fileNamesToDelete.length; i++) {
			if(fileName.equals(fileNamesToDelete[i])) {
				ok = false;
				break;
			}
		}
		if(ok) {
			for(int i = 0; i < startWith.length; i++) {
				if(fileName.startsWith(startWith[i])) {
					if(!(fileName.endsWith(".cosmo") || fileName.endsWith(".ccf"))) {
						ok = false;
						break;
					}
				}
			}
		}
		if(ok) {
			for(int i = 0; i < endWith.length; i++) {
				if(fileName.endsWith(endWith[i])) {
					ok = false;
					break;
				}
			}
		}
		return ok;
	}
}
