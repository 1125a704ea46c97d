/*
 * Passes a molecule to the ORBondEvaluator bond calculation and exposes its setBonds unchanged.
 */
package de.zenrinia.tmolex.menus;

import de.zenrinia.tmolex.chemistry.ORBondEvaluator;
import de.zenrinia.tmolex.chemistry.ORMolecule;

/**
 * Calculation of bonds
 * @see ORBondEvaluator
 */
public class TmolexBondEvaluator extends ORBondEvaluator
{
    public TmolexBondEvaluator(ORMolecule mol)
    {
        super(mol);
    }

    public void setBonds()
    {
        super.setBonds();
    }
}
