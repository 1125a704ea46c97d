/*
 * Stand-in for the JChemPaint structure editor (org.openscience.jchempaint), which no registry
 * serves; the drawing editor itself is a whole program and is not rebuilt. Written from its only
 * caller, de.zenrinia.tmolex.dialogs.EditorFrame. Generator of the view that adds the implicit hydrogens (H, H2, ...) beside the symbols of visible non-carbon atoms.
 */
package org.openscience.jchempaint.renderer.generators;

import java.util.Collections;
import java.util.List;

import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.renderer.RendererModel;
import org.openscience.cdk.renderer.elements.ElementGroup;
import org.openscience.cdk.renderer.elements.IRenderingElement;
import org.openscience.cdk.renderer.elements.TextElement;
import org.openscience.cdk.renderer.generators.BasicSceneGenerator;
import org.openscience.cdk.renderer.generators.IGenerator;
import org.openscience.cdk.renderer.generators.IGeneratorParameter;

/**
 * Puts an "H" or "Hn" label 0.35 median bond lengths right of each placed non-carbon atom that has
 * implicit hydrogens; unlike JChemPaint's generator, it draws no atom symbols and exposes no
 * parameters.
 */
public class ExtendedAtomGenerator implements IGenerator<IAtomContainer> {

    @Override
    public IRenderingElement generate(IAtomContainer container, RendererModel model) {
        ElementGroup group = new ElementGroup();
        double offset = 0.35 * GeometryUtil.getBondLengthMedian(container);
        for (IAtom atom : container.atoms()) {
            Integer h = atom.getImplicitHydrogenCount();
            if (atom.getPoint2d() != null && h != null && h > 0 && !"C".equals(atom.getSymbol())) {
                group.add(new TextElement(atom.getPoint2d().x + offset, atom.getPoint2d().y, h == 1 ? "H" : "H" + h,
                        model.getParameter(BasicSceneGenerator.ForegroundColor.class).getValue()));
            }
        }
        return group;
    }

    @Override
    public List<IGeneratorParameter<?>> getParameters() {
        return Collections.emptyList();
    }
}
