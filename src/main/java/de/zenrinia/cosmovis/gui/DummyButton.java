/*
 * Disabled, borderless button that the periodic-table panel uses to fill empty grid cells.
 */
package de.zenrinia.cosmovis.gui;

import javax.swing.JButton;

class DummyButton extends JButton
{
    public DummyButton()
    {
        setBorderPainted(false);
        setEnabled(false);
    }
}
