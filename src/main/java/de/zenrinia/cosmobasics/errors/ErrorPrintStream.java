/*
 * PrintStream over a file opened in append mode with auto-flush. It puts a timestamp before
 * println(String), before append(char), and before print(String) when the text contains "Exception
 * in " or "Error ". After each of these calls it notifies the parent frame through
 * systemErrorEvent, when a parent is set.
 */
package de.zenrinia.cosmobasics.errors;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorPrintStream extends PrintStream {

	//saves cool.Stream to given file in append Mode
	private ErrorInformationFrame parent;
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	private static final String lb = System.getProperty("line.separator");

	public ErrorPrintStream (File file) throws FileNotFoundException {
		super (new FileOutputStream(file,true), true);
	}

	public ErrorPrintStream (File file, ErrorInformationFrame parent) throws FileNotFoundException {
		super (new FileOutputStream(file, true), true);
		this.parent = parent;
	}

	public PrintStream append ( char x )
	{
		// The char is joined into a "timestamp c" string, so each appended character gets its own
		// timestamp.
		PrintStream pm = super.append (df.format(new Date(System.currentTimeMillis()))+" "+x);
		informParent();
		return pm;
	}

	public void print ( String x ) {
		// Matching text gets a timestamp and a line separator; any other text, such as stack trace
		// lines, is written unchanged.
		if (x.indexOf("Exception in ") != -1) {
			super.print(df.format(new Date(System.currentTimeMillis()))+" "+x+lb);
		} else if (x.indexOf("Error ") != -1) {
			super.print(df.format(new Date(System.currentTimeMillis()))+" "+x+lb);
		} else {
			super.print (x);
		}
		informParent();
	}

	public void println ( String x ) {
		super.println(df.format(new Date(System.currentTimeMillis()))+" "+x);
		informParent();
	}

	public void flush() {
		super.flush();
	}

	public void setParent(ErrorInformationFrame parent) {
		this.parent = parent;
	}

	/**
	 * Does nothing while no parent is set, e.g. after the single-argument constructor.
	 */
	private void informParent () {
		if ( parent != null ) {
			parent.systemErrorEvent();
		}
	}
}
