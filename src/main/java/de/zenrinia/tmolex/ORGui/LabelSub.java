package de.zenrinia.tmolex.ORGui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Label with subclassed design options.
 *
 */
public class LabelSub extends JLabel {

    private Font subFont;
    private Color bgColor;
    private float size;

    /**
     * Design identifiers for init. PLAIN has no case of its own and, like any unknown value, takes
     * the default branch.
     */
    public static final int STANDARD = 1;
    public static final int PLAIN = 2;
    public static final int BOLD_BG_BLUE = 3;
    public static final int MAIN = 4;
    public static final int SMALL = 5;
    public static final int STANDARD_BLUE = 6;
    public static final int PLAIN_RIGHT = 7;

    /**
     * Default constructor with the plain design.
     */
    public LabelSub() {
        super();

        init(PLAIN);

    }

    /**
     * Constructor with label text and the plain design.
     *
     * @param text Label text
     */
    public LabelSub(String text) {
        super(text);

        init(PLAIN);

    }

    /**
     * Constructor with design subclass.
     *
     * @param text Label text
     * @param design Design subclass int identifier
     */
    public LabelSub(String text, int design) {
        super(text);

        init(design);

    }

    /**
     * Starts from the look-and-feel font and background, so every design is relative to them.
     * STANDARD leaves them unchanged.
     */
    private void init(int design) {

        subFont = this.getFont();
        bgColor = this.getBackground();

        // A float size allows fractional steps. For example, a 12 pt base gives 13 pt bold for
        // MAIN and 10 pt plain for SMALL.
        size = subFont.getSize2D();

        switch (design) {
            case STANDARD:
                break;

            case BOLD_BG_BLUE:
                bgColor = new Color(220, 250, 250);

                // JLabel paints no background unless it is opaque, so the colour would not show
                // without this.
                setOpaque(true);

                setBackground(bgColor);
                break;

            case MAIN:
                subFont = subFont.deriveFont(size + 1.0f);
                // deriveFont(int) changes only the style and keeps the size set on the line above.
                subFont = subFont.deriveFont(Font.BOLD);
                this.setFont(subFont);
                break;

            case SMALL:
                subFont = subFont.deriveFont(size - 2.0f);
                subFont = subFont.deriveFont(Font.PLAIN);
                this.setFont(subFont);
                break;

            case STANDARD_BLUE:
                this.setForeground(Color.BLUE);
                break;

            case PLAIN_RIGHT:
                this.setHorizontalAlignment(SwingConstants.RIGHT);
                // falls through to also apply the plain font

            default:
                subFont = subFont.deriveFont(Font.PLAIN);
                this.setFont(subFont);
                break;
        }
    }
}
