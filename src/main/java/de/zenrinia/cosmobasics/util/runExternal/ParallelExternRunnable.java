/*
 * Marks an external runnable that has a number of CPUs to run in parallel.
 */
package de.zenrinia.cosmobasics.util.runExternal;

public interface ParallelExternRunnable extends ExternRunnable
{

	int getNoOfCPUParallel();

	void setNoOfCPUParallel(int noOfCPUParallel);

}
