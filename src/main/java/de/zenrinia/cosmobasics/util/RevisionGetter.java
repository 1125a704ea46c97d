/*
 * Returns the first line of the version.txt resource found through the system class loader.
 * Returns "" if the resource is missing or reading fails, and null if the file is empty.
 */
package de.zenrinia.cosmobasics.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * get the current revision number
 */
public class RevisionGetter {

	public static String getRevisionNumber() {
		String s = "";
		BufferedReader r;
		try {
			InputStream inputStream = ClassLoader
					.getSystemResourceAsStream("de/zenrinia/cosmobasics/util/version.txt");
			r = new BufferedReader(new InputStreamReader(inputStream));
			s = r.readLine();
			r.close();
			return s;
		} catch (IOException ex) {
			return s;
		} catch (NullPointerException ex) {
			// A missing resource gives a null stream, which the InputStreamReader constructor
			// rejects with this exception.
			return s;
		}
	}
}
