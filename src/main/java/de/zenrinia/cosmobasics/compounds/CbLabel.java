package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.dialogs.CbPreferencesDialog;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This class extends JLabel to be able to set many appearance issue automatically.
 */
public class CbLabel extends JLabel {
    // for alignment
    public static final int ALIGN_RIGHT = 1;        // right alignment
    public static final int ALIGN_CENTER = 2;       // center alignment

    // for markings
    public static final int BOLD = 3;               // bold text
    public static final int BOLD_BLUE_BG = 4;       // bold text on blue background
    public static final int BOLD_BLUE_BG_LEFT = 5;  // bold text on blue background (left alignment)
    public static final int BOLD_LIGHT_BLUE_BG = 6;  // bold text on light blue background
    public static final int BOLD_LIGHT_BLUE_BG_LEFT = 7;  // bold text on light blue background (left alignment)
    public static final int BOLD_LIGHT_GREEN_BG = 8;    // text with green background
    public static final int BOLD_LIGHT_RED_BG = 9;      // text with red background
    public static final int COSMOBLUE = 10;             // bold blue text
    public static final int COURIER_12_ITALIC = 11;
    public static final int DIALOG_BOLD_BIGGER = 12;       // font size a bit bigger
    public static final int HEADLINE = 13;          // special headline (very big and bold)
    public static final int ICON_SELECTED = 14;     // icon selected
    public static final int ICON_SELECTED_RED = 15; // icon selected red
    public static final int ICON_NOT_SELECTED = 16; // icon not selected
    public static final int PLAIN = 17;             // plain text
    public static final int PLAIN9 = 18;            // plain text (size 9)
    public static final int PLAIN11 = 19;           // plain text (size 11)
    public static final int PLAIN11_BLUE = 20;      // plain text (size 11) - blue
    public static final int PLAIN11_WHITE = 21;     // plain text (size 11) - white
    public static final int SHOW_VALUE = 22;        // display some value (not very interesting)
    public static final int SHOW_VALUE_WITH_BORDER = 23;        // display some value (not very interesting)
    public static final int SUBHEADLINE = 24;       // subheadline (big and bold)
    public static final int WHITE_BOLD = 25;        // bold text - light yellow

    /**
     * COLOR_LIGHT_BLUE has the same RGB value as CbPanel.LIGHT_BLUE.
     */
    public final static Color COLOR_COSMO_BLUE = new Color(78, 102, 124);
    public final static Color COLOR_COSMO_BLUE_DARK = new Color(20, 59, 127);
    public final static Color COLOR_LIGHT_BLUE = new Color(200, 220, 240);
    public final static Color COLOR_LIGHT_GREEN = new Color(148, 237, 106);
    public final static Color COLOR_LIGHT_RED = new Color(255, 100, 80);
    public final static Color COLOR_RED = new Color(255, 0, 0);

    /**
     * Leading slashes make these paths absolute on the classpath instead of relative to this
     * class's package.
     */
    private static final String IMG_SELECTED = "/de/zenrinia/cosmobasics/images/icon_selected.png";
    private static final String IMG_SELECTED_RED = "/de/zenrinia/cosmobasics/images/select_on.png";
    private static final String IMG_NOT_SELECTED = "/de/zenrinia/cosmobasics/images/icon_not_selected.png";

    /**
     * Only stored and returned here; this class never fires it.
     */
    private String actionCommand = "";
    /**
     * Creates an empty CbLabel.
     */
    public CbLabel() {
        this("");
    }

    /**
     * Creates a CbLabel.
     * It contains the given String.
     * @param text Text that this class displays.
     */
    public CbLabel(String text) {
        super(text);
        // Design 0 matches no case, so the label keeps the look-and-feel defaults.
        setDesign(0); // no predefined design
    }

    /**
     * Constructor for the label, displaying an icon.
     * @param img ImageIcon to display.
     */
    public CbLabel(ImageIcon img) {
        // This constructor skips setDesign, which gives the same result as design 0.
        super(img);
    }

    /**
     * constructor for the label.
     * There are some CbLabels stored that can be used using setDesign.
     *
     * @param text Text to display.
     * @param design The appearance to be set.
     */
    public CbLabel(String text, int design) {
        super(text);
        setDesign(design);
    }

    /**
     * Sets the appearance of the label
     *
     * @param design
     */
    public final void setDesign(int design) {
        // Codes without a case leave the label unchanged. Each call adds its settings on top of
        // the current ones, so designs can be combined; for example, PLAIN11 after BOLD_BLUE_BG
        // keeps the blue background.
        switch (design) {
            case ALIGN_RIGHT:
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
            case ALIGN_CENTER:
                setHorizontalAlignment(SwingConstants.CENTER);
                break;
            case BOLD:                       // bolder Text
                // deriveFont with only a style keeps the current size.
                setFont(getFont().deriveFont(Font.BOLD));
                break;
            case BOLD_BLUE_BG:               // bolder Text
                setHorizontalAlignment(SwingConstants.CENTER);
                setFont(getFont().deriveFont(Font.BOLD));
                setForeground(Color.white);
                setBackground(COLOR_COSMO_BLUE);
                // The background colour is painted only when the label is opaque.
                setOpaque(true);
                break;
            case BOLD_BLUE_BG_LEFT:          // bolder Text
                setHorizontalAlignment(SwingConstants.LEFT);
                setFont(getFont().deriveFont(Font.BOLD));
                setForeground(Color.white);
                setBackground(COLOR_COSMO_BLUE);
                setOpaque(true);
                break;
            case BOLD_LIGHT_BLUE_BG:               // bolder Text
                setHorizontalAlignment(SwingConstants.CENTER);
                setFont(getFont().deriveFont(Font.BOLD));
                setForeground(COLOR_COSMO_BLUE_DARK);
                setBackground(COLOR_LIGHT_BLUE);
                setOpaque(true);
                break;
            case BOLD_LIGHT_BLUE_BG_LEFT:          // bolder Text
                setHorizontalAlignment(SwingConstants.LEFT);
                setFont(getFont().deriveFont(Font.BOLD));
                setForeground(COLOR_COSMO_BLUE_DARK);
                setBackground(COLOR_LIGHT_BLUE);
                setOpaque(true);
                break;
            case BOLD_LIGHT_GREEN_BG:                    // bolder Text
                setHorizontalAlignment(SwingConstants.LEFT);
                setFont(getFont().deriveFont(Font.BOLD));
                setForeground(Color.BLACK);
                setBackground(COLOR_LIGHT_GREEN);
                setOpaque(true);
                break;
            case BOLD_LIGHT_RED_BG:                    // bolder Text
                setHorizontalAlignment(SwingConstants.LEFT);
                setFont(getFont().deriveFont(Font.BOLD));
                setForeground(Color.BLACK);
                setBackground(COLOR_LIGHT_RED);
                setOpaque(true);
                break;
            case COSMOBLUE:
                setFont(getFont().deriveFont(Font.BOLD, getFont().getSize()));
                setForeground(COLOR_COSMO_BLUE);
                break;
            case DIALOG_BOLD_BIGGER:
                setBackground(Color.white);
                setOpaque(true);
                // Sizes here are relative to the current font. With 12 points this gives 14,
                // HEADLINE gives 48 and SUBHEADLINE gives 24.
                setFont(getFont().deriveFont(Font.BOLD, getFont().getSize() + 2));
                break;
            case HEADLINE:
                setFont(getFont().deriveFont(Font.BOLD, getFont().getSize() * 4));
                break;

            case ICON_SELECTED:
                setHorizontalAlignment(SwingConstants.CENTER);
                // The image file must exist at this path on the classpath, because getResource
                // returns null when it is missing.
                setIcon(new ImageIcon(getClass().getResource(IMG_SELECTED)));
                break;
            case ICON_SELECTED_RED:
                setHorizontalAlignment(SwingConstants.CENTER);
                setIcon(new ImageIcon(getClass().getResource(IMG_SELECTED_RED)));
                break;
            case ICON_NOT_SELECTED:
                setHorizontalAlignment(SwingConstants.CENTER);
                setIcon(new ImageIcon(getClass().getResource(IMG_NOT_SELECTED)));
                break;
            case PLAIN:                       // extra thin Text, to be used with other stylings
                setFont(getFont().deriveFont(Font.PLAIN, getFont().getSize()));
                break;
            case PLAIN9:                       // extra thin Text, to be used with other stylings
                // PLAIN9 and PLAIN11 set a fixed size, whereas PLAIN keeps the current size.
                setFont(getFont().deriveFont(Font.PLAIN, 9));
                break;
            case PLAIN11:                       // extra thin Text, to be used with other stylings
                setFont(getFont().deriveFont(Font.PLAIN, 11));
                break;
            case PLAIN11_BLUE:                       // extra thin blue Text, to be used with other stylings
                setFont(getFont().deriveFont(Font.PLAIN, 11));
                setForeground(Color.BLUE);
                break;
            case PLAIN11_WHITE:                       // extra thin white Text, to be used with other stylings
                setFont(getFont().deriveFont(Font.PLAIN, 11));
                setForeground(new Color(250, 250, 250));
                break;
            case SHOW_VALUE:                    // display some value
                setBackground(Color.white);
                setOpaque(true);
                setFont(getFont().deriveFont(Font.BOLD));
                break;
            case SHOW_VALUE_WITH_BORDER:        // display some value with an etched border
                setBorder(BorderFactory.createEtchedBorder());
                setBackground(Color.white);
                setOpaque(true);
                break;
            case SUBHEADLINE:
                setFont(getFont().deriveFont(Font.BOLD, getFont().getSize() * 2));
                break;
            case WHITE_BOLD:                       // bolder Text
                setFont(getFont().deriveFont(Font.BOLD));
                setForeground(new Color(250, 250, 200));
                break;
        }
    }

    /**
     * Sets a text followed by the given key text in italics.
     *
     * @param labelText
     * @param keyText
     */
    public void setTextWithKey(String labelText, String keyText) {
        // Both strings are inserted into HTML as they are, so characters such as '<' or '&' act as
        // markup. ("Save", "Ctrl+S") gives "<html>Save<i> [Ctrl+S] </i></html>".
        setText("<html>" + labelText + "<i> [" + keyText + "] </i></html>");
    }

    /**
     * An action command for this object.
     * @return The action command set.
     */
    public String getActionCommand() {
        return actionCommand;
    }

    /**
     * An action command for this object.
     * The previous assigned action command will be overwritten.
     * @param actionCommand The ActionCommand to set.
     */
    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    @Override
    public void updateUI() {
        // updateUI runs inside the JLabel constructor, before setDesign, and again on every
        // look-and-feel change. A later change keeps only the font style, so sizes set by
        // setDesign are replaced.
        super.updateUI();
        Font font = getFont();
        if (font != null) {
            int style = font.getStyle();
            Font synthFont = SyntheticaLookAndFeel.getFont();
            // The Synthetica font takes priority, and the preference size is used only when that
            // font is null.
            if (synthFont != null)
                setFont(synthFont.deriveFont(style));
            else
                setFont(font.deriveFont(CbPreferencesDialog.getFontSizeAsFloat()));
        }
    }

}
