/*
 * Stand-in for the JChemPaint structure editor (org.openscience.jchempaint), which no registry
 * serves; the drawing editor itself is a whole program and is not rebuilt. Written from its only
 * caller, de.zenrinia.tmolex.dialogs.EditorFrame. The renderer model of the view: CDK's RendererModel with the end-carbon switch.
 */
package org.openscience.jchempaint.renderer;

import org.openscience.cdk.renderer.RendererModel;
import org.openscience.cdk.renderer.generators.BasicAtomGenerator;

public class JChemPaintRendererModel extends RendererModel {

    /** Whether carbon atoms with one neighbour are drawn with their symbol. */
    public void setShowEndCarbons(boolean show) {
        if (hasParameter(BasicAtomGenerator.ShowEndCarbons.class)) {
            set(BasicAtomGenerator.ShowEndCarbons.class, show);
        }
    }
}
