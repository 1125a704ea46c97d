package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This superclass for all JPanel supports different backgrounds and some styling.
 * It supports design changes by simply changing the LookAndFeel.
 */
public class CbPanel extends JPanel {

    /**
     * A single bundle from CbConfiguration is shared by every panel and subclass.
     */
    protected final static ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    // Background for the panel
    public static final int BACKGROUND_LIGHT_BLUE = 1;
    public static final int BACKGROUND_GREY = 2;
    public static final int BACKGROUND_WHITE = 3;

    /**
     * CbIconPanel compares its state against this instance with equals.
     */
    public final static Color WHITE = new Color(255, 255, 255);
    public final static Color LIGHT_BLUE = new Color(200, 220, 240);
    public final static Color GREY = new Color(112, 112, 112);

    BufferedImage imgBackGround;

    public CbPanel() {
        init();
    }

    /**
     * Costructor for the panel that uses a special LayoutManager.
     * @param layout The LayoutManager to use.
     */
    public CbPanel(LayoutManager layout) {
        super(layout);
        init();
    }

    /**
     * Contructor for the panel using a special LayoutManager and a title to display.
     *
     * @param layout The LayoutManager to set.
     * @param borderTitle The border title to set.
     */
    public CbPanel(LayoutManager layout, String borderTitle) {
        this(layout);
        // Called after this(layout), so the layout is already installed when the border is set.
        setBorderWithTitle(borderTitle);
    }

    /**
     * Constructor for the panel using a special LayoutManager and a title to display using a special font size.
     * @param layout The LayoutManager to set.
     * @param borderTitle A title to display.
     * @param fontSize The size of the title font.
     */
    public CbPanel(LayoutManager layout, String borderTitle, int fontSize) {
        this(layout);
        setBorderWithTitle(borderTitle);
        ((TitledBorder) (getBorder())).setTitleFont(new CbFont(Font.BOLD, fontSize));
    }

    /**
     * Creates a panel with a special background image.
     * @param img The image to use.
     */
      public CbPanel(String img) {
        try {
            // A null or empty name leaves the panel without a background image and shows no
            // message.
            if (img != null && img.length() > 0) {
                // A missing resource gives a null stream, and ImageIO.read then throws. The catch
                // below reports that as a message dialog rather than an exception.
                imgBackGround = ImageIO.read(ClassLoader.getSystemResourceAsStream(img));
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), "Can't find image: " + img);
        }
    }

    /**
     * Creates a panel with a special background image
     * @param img The image to use.
     */
    public CbPanel(BufferedImage img) {
        imgBackGround = img;
    }

    /**
     * Default initiation of this panel.
     */
    private void init() {
    }

    /**
     * Sets a background for the panel.
     */
    public void activateBackgroundImage() {
        // ClassLoader resource names have no leading slash, because they are relative to the
        // classpath root.
        final String imageName = "de/zenrinia/cosmobasics/images/bg_lightblue.png";
        try {
            imgBackGround = ImageIO.read(ClassLoader.getSystemResourceAsStream(imageName));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), "Can't find image: "
                + imageName);
        }
    }

    /**
     * Sets a title for the border of the panel.
     *
     * @param borderTitle The title to set.
     */
    public final void setBorderWithTitle(String borderTitle) {
        // The title font is the Synthetica font one point larger and bold, so 12 points becomes 13
        // bold.
        setBorder(BorderFactory.createTitledBorder(null, borderTitle, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                SyntheticaLookAndFeel.getFont().deriveFont(
                SyntheticaLookAndFeel.getFont().getSize() + 1.0F).deriveFont(Font.BOLD)

                ));
    }

    /**
     * Sets a small title for the border of the panel.
     *
     * @param borderTitle The title to set.
     */
    public final void setBorderWithSmallTitle(String borderTitle) {
        setBorder(BorderFactory.createTitledBorder(null, borderTitle, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                SyntheticaLookAndFeel.getFont()

                ));

    }
}
