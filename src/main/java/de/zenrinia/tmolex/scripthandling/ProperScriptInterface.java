package de.zenrinia.tmolex.scripthandling;

import de.zenrinia.tmolex.projects.Job;

/**
 * ProperScript allows to analyze the calculation. Automatically writes additional results to a file.
 * A special function allows to return the analyzed values to TmoleX. 
 * 
 */
public interface ProperScriptInterface
{
	/**
	 * shows the results to tmolex
	 * @param job 
	 */
	public void showResultsOfProper(Job job);
}
