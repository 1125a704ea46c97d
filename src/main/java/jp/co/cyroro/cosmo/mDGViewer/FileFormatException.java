package jp.co.cyroro.cosmo.mDGViewer;

/** A class for the exception
 */
class FileFormatException extends Exception {
	
	/** A constructor. Passe a message to super.
	 * @param message
	 */
	public FileFormatException(String message) {
		// Checked exception that carries only a message, with no cause attached.
		super(message);
	}
}
