/*
 * Callback for receiving ChemistryEvent objects through chemistryChanged.
 */
package de.zenrinia.cosmobasics.chemistry.event;

public interface ChemistryListener {

    public void chemistryChanged(ChemistryEvent evt);
}
