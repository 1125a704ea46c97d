package de.zenrinia.cosmobasics.util.runExternal;

/**
 * Gives information about running processes per machine.
 */
public interface ProcessControl
{

	/**
	 * returns the running processes which belong to the supplied
	 * "identification"
	 *
	 * @param identification
	 */
	public int getRunningProcessesForMachine(String identification);

	/**
	 * get if there are any running processes using the given
	 * "identification"
	 *
	 * @param identification
	 */
	public boolean hasRunningProcessesForMachineByIdent(String identification);

}
