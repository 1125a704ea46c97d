/*
 * Stand-in for the JChemPaint structure editor (org.openscience.jchempaint), which no registry
 * serves; the drawing editor itself is a whole program and is not rebuilt. Written from its only
 * caller, de.zenrinia.tmolex.dialogs.EditorFrame. SMILES of the chem model, made by CDK's SmilesGenerator (fragments joined with dots).
 */
package org.openscience.jchempaint.action;

import org.openscience.cdk.ChemModel;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.ChemModelManipulator;

public class CreateSmilesAction {

    public static String getSmiles(ChemModel model) throws CDKException {
        IAtomContainer all = model.getBuilder().newAtomContainer();
        for (IAtomContainer container : ChemModelManipulator.getAllAtomContainers(model)) {
            all.add(container);
        }
        return all.isEmpty() ? "" : new SmilesGenerator(SmiFlavor.Stereo).create(all);
    }
}
