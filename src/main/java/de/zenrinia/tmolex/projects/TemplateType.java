/*
 * Common contract that TemplateList relies on: a name, a cloning method and a COSMO flag.
 */
package de.zenrinia.tmolex.projects;

public interface TemplateType {

	public String getName();
	public TemplateType clone(); 

	public boolean isCosmo();
	
}
