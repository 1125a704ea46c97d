/*
 * Builds a molecule's bonds from distances alone. It clears the existing bonds, then tests each
 * pair of atoms once and adds a type-1 bond when they are close enough relative to their element
 * radii. The constructor runs this at once, so creating an evaluator rebuilds the bonds.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.tmolex.ORMath.ORVector3D;

public class ORBondEvaluator {
    
    protected ORMolecule molecule;
    
    private final double bondFactor = Molecule.BOND_DISTANCE_FACTOR;
    private final double neighbourFactor = 4.0;
    
    public ORBondEvaluator(ORMolecule mol) {
        molecule = mol;
        setBonds();
    }
    
    public void setBonds() {

        // Existing bonds are dropped first, so bonds from earlier calls or other sources do not
        // survive.
        molecule.removeBonds();

        ORAtom atom1;
        ORAtom atom2;
        
        double radius1;
        double radius2;
        double dist;
        
        ORVector3D vector1;
        ORVector3D vector2;
  
        for (int i = 0; i < molecule.getAtoms().size() - 1; i++) {
            atom1 = molecule.getORAtom(i);
            radius1 = atom1.getElement().getRadius();
            vector1 = new ORVector3D(atom1.getCoord());
            
            // Starting j at i + 1 tests each unordered pair exactly once and never an atom with
            // itself.
            for (int j = i + 1; j < molecule.getAtoms().size(); j++) {
                atom2 = molecule.getORAtom(j);
                radius2 = atom2.getElement().getRadius();
                vector2 = new ORVector3D(atom2.getCoord());
                
                dist = vector1.distance(vector2).length();
                // A pair bonds when its distance is at most bondFactor times the sum of the two
                // radii. For radii 0.3 and 0.7, the cutoff is bondFactor times 1.0, and a pair at
                // exactly that distance still bonds.
                if (dist <= (bondFactor * (radius1 + radius2))) {
                    molecule.setBond(i, j, 1, false);
                }
            }
        }
    }
}
