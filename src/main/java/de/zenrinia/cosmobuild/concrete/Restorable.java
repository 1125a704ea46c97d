/*
 * Declares how an object records restore states and moves between them, up to a shared step limit.
 */
package de.zenrinia.cosmobuild.concrete;

public interface Restorable
{
	public static final int MAX_RESTORE_STEPS = 10;
	
	public boolean isRestorable();
	public boolean isUnRestorable();
	public void restore();
	public void unRestore();
	public void restore( int n );
	public void addRestoreState();

}
