package de.zenrinia.cosmobasics.rlm;

/**
 * Supplies the name, version, revision and installer date of an application whose license is
 * checked.
 */
public interface RlmLicenseCheckInterface {	
	/**
	 * use this method to get the application name
	 * @return app name
	 */
	String getApplication();
	/**
	 * use this method to get the applications version number
	 * @return app version
	 */
	String getApplicationVersion();
	/**
	 * use this method to get the applications revision number
	 * @return app revision
	 */
	String getApplicationRevision();
	/**
	 * use this method to get the installer date
	 * @return installation date
	 */
	String getInstallerDate();
}
