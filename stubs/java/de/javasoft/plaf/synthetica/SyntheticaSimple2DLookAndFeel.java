/*
 * Stand-in for the commercial look-and-feel library's "Simple2D" theme
 * (de.javasoft.plaf.synthetica), which no registry serves. Written from its callers (TmoleX,
 * COSMObuild, COSMOmultiview, CustomSimple2DScrollBarPainter): the installable look and feel of
 * SyntheticaLookAndFeel with its hover colour ("Synthetica.hoverColor" in UIManager).
 */
package de.javasoft.plaf.synthetica;

import java.awt.Color;

import javax.swing.UIManager;

public class SyntheticaSimple2DLookAndFeel extends SyntheticaLookAndFeel {

    private static final Color DEFAULT_HOVER = new Color(0x40, 0x80, 0xC0, 0x40);

    @Override
    public String getName() {
        return "SyntheticaSimple2D";
    }

    @Override
    public String getID() {
        return "SyntheticaSimple2DLookAndFeel";
    }

    @Override
    public String getDescription() {
        return "Simple 2D look and feel on Swing's Metal look and feel";
    }

    /** Colour painted over a component part under the mouse. */
    public static Color getHoverColor() {
        Color color = UIManager.getColor("Synthetica.hoverColor");
        return color != null ? color : DEFAULT_HOVER;
    }
}
