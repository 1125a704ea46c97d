/*
 * Shared Dialog fonts: plain and bold at 11 points, and bold at 12 for titled borders.
 */
package de.zenrinia.cosmobuild.gui;

import java.awt.Font;

class CFont extends Font
{
    public static Font DIALOG_PLAIN = new Font("Dialog", Font.PLAIN, 11);
    public static Font DIALOG_BOLD = new Font("Dialog", Font.BOLD, 11);
    public static Font BORDER_BOLD = new Font("Dialog", Font.BOLD, 12);

    public CFont(String name, int style, int size)
    {
        super(name, style, size);

    }
}
