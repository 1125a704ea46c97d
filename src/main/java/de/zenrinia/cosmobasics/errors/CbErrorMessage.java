/*
 * Collects two separate message texts, one meant for the user and one for the log, each built up
 * by appending entries separated by "\n".
 */
package de.zenrinia.cosmobasics.errors;

/**
 * Instanz zum Speichern von Meldungen.<br>
 * Es wird in zwei Meldungstypen unterscheiden.<br>
 */
public class CbErrorMessage {
	//Meldung die am User gerichtet ist
	private String errorMessage = "";
	//interne Meldung
	private String logMessage = "";
	
	public CbErrorMessage() {
	}

	/**
	 * The first entry is stored unchanged and later ones are preceded by a newline, e.g. "a" then
	 * "b" gives "a\nb".
	 */
	public void setErrorMessage(String message) {
		if (!"".equals(this.errorMessage)) {
			this.errorMessage += "\n";
		}
		this.errorMessage += message;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public boolean hasErrorMessage() {
		return !this.errorMessage.isEmpty();
	}
		
	public void setLogMessage(String message) {
		if (!"".equals(this.logMessage)) {
			this.logMessage += "\n";
		}
		this.logMessage += message;
	}
		
	/**
	 * After the message, adds one numbered line per stack frame starting at 1, e.g. "[1] pkg.Cls
	 * run(42)".
	 */
	public void setLogMessage(String message, StackTraceElement[] e) {
		if (!"".equals(this.logMessage)) {
			this.logMessage += "\n";
		}
		this.logMessage += message;
		int count = 0;
		for(StackTraceElement ei:e) {
			count++;
			logMessage += "\n[" + count + "] " + ei.getClassName() + " " + ei.getMethodName() + "(" + ei.getLineNumber() + ")";
		}
	}
	
	/**
	 * Clears both texts; resetLogMessage clears only the log text.
	 */
	public void resetMessages() {
		this.logMessage = "";
		this.errorMessage = "";	
	}
	
	public void resetLogMessage() {
		this.logMessage = "";
	}
	
	public String getLogMessage() {
		return this.logMessage;
	}
	
	public boolean hasLogMessage() {
		return !this.logMessage.isEmpty();
	}
}
