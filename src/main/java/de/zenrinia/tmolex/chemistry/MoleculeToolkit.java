/*
 * Provides static helpers that edit an ORMolecule's atom selection and atom set in place. One
 * helper extends the selection to bonded neighbours, and another selects near-duplicate atoms of
 * the same element. A third completes the structure with images under the point group's
 * generators. The two selection helpers notify the molecule through selectionChanged only when
 * some atom's selection actually changed. The symmetry helper rebuilds all bonds afterwards.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.tmolex.ORMath.ORMatrix3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MoleculeToolkit {

    public static void selectBondPartners(ORMolecule molecule) {
        // Records atoms selected during this pass so they are not expanded in turn. A single call
        // therefore adds exactly one shell of bonded neighbours.
        Hashtable newActiveAtoms = new Hashtable();
        boolean change = false;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            ORAtom atom = molecule.getORAtom(i);
            if ((atom.isSelected() == true) && (newActiveAtoms.containsKey(atom) == false)) {
                ArrayList bondList = molecule.getBondList(atom);
                for (int j = 0; j < bondList.size(); j++) {
                    ORBond bond = (ORBond) bondList.get(j);
                    // Bonds with a negative status are ignored when spreading the selection.
                    if (bond.getStatus() >= 0) {
                        ORAtom atom2 = bond.getBondPartner(atom);
                        if (atom2.isSelected() == false) {
                            newActiveAtoms.put(atom2, "true");
                            atom2.setSelected(true);
                            change = true;
                        }
                    }
                }
            }
        }
        if (change == true) {
            molecule.selectionChanged(molecule);
        }
    }

    public static void markDoubles(ORMolecule molecule, double threshold) {

        HashMap elementListe = molecule.getElementList();
        ArrayList elementList = new ArrayList(elementListe.values());

        boolean change = false;

        // Atoms are compared only within their element group, so atoms of different elements are
        // never treated as duplicates.
        for (int element = 0; element < elementList.size(); element++) {
            ArrayList atomList = (ArrayList) elementList.get(element);

            for (int i = 0; i < atomList.size() - 1; i++) {
                ORAtom atom = (ORAtom) atomList.get(i);

                for (int j = i + 1; j < atomList.size(); j++) {
                    ORAtom atom1 = (ORAtom) atomList.get(j);

                    double diff = 0;
                    for (int k = 0; k < 3; k++) {
                        double val = atom.getCoord()[k] - atom1.getCoord()[k];
                        diff = diff + (val * val);
                    }

                    // For each close pair, the atom with the higher list index is selected and the
                    // earlier one is kept. With three coincident carbons, the second and third end
                    // up selected. The test is strict, so a distance equal to the threshold is not
                    // a duplicate.
                    if (Math.sqrt(diff) < threshold && atom1.isSelected() == false) {
                        atom1.setSelected(true);
                        change = true;
                    }
                }
            }
        }
        if (change) {
            molecule.selectionChanged(null);
        }
    }

    public static boolean generateSymAtoms(ORMolecule molecule, double threshold) {
        ArrayList generators = molecule.getPointGroup().getGenerators();

        boolean newAtoms = false;

        // The bound is re-read on every pass, so atoms added below are themselves transformed by
        // the generators later in this loop.
        for (int i = 0; i < molecule.getAtomCount(); i++) {

            ORAtom atom = molecule.getORAtom(i);

            for (int j = 0; j < generators.size(); j++) {
                double[] coord = new double[3];
                coord = atom.getCoord();
                // getCoord returns a copy, so transforming it does not move the source atom.
                coord = ((ORMatrix3D) generators.get(j)).mult(coord);

                boolean equal = false;

                for (int k = 0; k < molecule.getAtomCount(); k++) {
                    // Every atom within the threshold of the image is snapped onto it exactly, not
                    // just the first match.
                    if (molecule.getORAtom(k).isAt(coord, threshold)) {
                        molecule.getORAtom(k).setCoord(coord);
                        equal = true;
                    }
                }
                if (equal == false) {
                    ORAtom newAtom = new ORAtom(atom);
                    newAtom.setCoord(coord);
                    molecule.addAtom(newAtom);
                    newAtoms = true;
                }
            }
        }
        // Bonds are rebuilt even when no atom was added, because snapping may have moved atoms.
        molecule.setBonds();
        return newAtoms;
    }
}
