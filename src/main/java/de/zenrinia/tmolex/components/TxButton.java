/*
 * A CbButton subclass that listens to its own mouse events and shows its text bold while active
 * and plain otherwise. Each constructor registers the button as its own mouse listener and sets
 * the gradient end colour, which is white where none is given. Font weight is reapplied both when
 * the active state changes and when the look and feel updates the UI, so the two stay in step.
 */
package de.zenrinia.tmolex.components;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;

/**
 *  A button.
 *  <br>
 * Making a TextButton:
 * <code>
 * TxButton button = new TxButton("Text");
 * </code>
 *
 */

public class TxButton
    extends CbButton
    implements MouseListener {
    private boolean hover = false;
    private float currentApplicationFontSize;


    public TxButton() {
        this.addMouseListener(this);
        this.setEndColor(Color.white);
    }

    public TxButton(String text) {
        this.setText(text);
        this.addMouseListener(this);
        this.setEndColor(Color.white);
    }

    public TxButton(String text, ImageIcon icon, Color start,
                    Color end, int gradientTypeIntern) {
        super(text, icon, start, end, gradientTypeIntern);
        this.addMouseListener(this);
        this.setEndColor(end);
        // Records the size of the font the superclass constructor set up.
        currentApplicationFontSize = this.getFont().getSize2D();
    }

    public TxButton(String text, Color start, Color end, int gradientTypeIntern) {
        super(text, start, end, gradientTypeIntern);
        this.addMouseListener(this);
        this.setEndColor(end);
        currentApplicationFontSize = this.getFont().getSize2D();
    }


    public TxButton(String text,
                    Color startColor,
                    Color endColor,
                    int gradientTypeIntern,
                    int style) {
        super(text, startColor, endColor, gradientTypeIntern, style);
        this.addMouseListener(this);
        this.setEndColor(endColor);
    }


    public void setActive(boolean bool) {
        super.setActive(bool);

        // Captured before the font change and restored afterwards, so switching between bold and
        // plain does not resize the button.
        Dimension size = this.getSize();

        if (bool) {
            this.setFont(this.getFont().deriveFont(Font.BOLD));
        } else {
            this.setFont(this.getFont().deriveFont(Font.PLAIN));
        }
        this.setSize(size);
    }

    public void updateUI() {
        super.updateUI();
        // The font is replaced only when the Synthetica look and feel supplies one; its style
        // follows isActive, so a UI refresh keeps an active button bold.
        if (SyntheticaLookAndFeel.getFont() != null) {
            if (isActive()) {
                this.setFont(SyntheticaLookAndFeel.getFont().deriveFont(Font.BOLD));
            } else {
                this.setFont(SyntheticaLookAndFeel.getFont().deriveFont(Font.PLAIN));
            }
        }
    }


    public void mouseClicked(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {
        hover = true;
    }

    public void mouseExited(MouseEvent e) {
        hover = false;
    }

}
