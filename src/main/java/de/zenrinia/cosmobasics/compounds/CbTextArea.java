package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.dialogs.CbPreferencesDialog;
import de.zenrinia.cosmobasics.util.ReplacePopupMenuInterface;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.JTextArea;

/**
 * Text area
 */
public class CbTextArea extends JTextArea implements ReplacePopupMenuInterface {

	/**
	 * Static constants to describe different background color styles
	 */
	public static int STANDARD 							= 1;
	public static final int LIST_NOT_EDITABLE 			= 2;
	public static final int LIST_NOT_EDITABLE_BLUE 		= 3;
	public static final int LIST_NOT_EDITABLE_MONO 		= 4;
	public static final int LIST_EDITABLE_MONO 			= 5;


	/**
	 * Constructor
	 */
	public CbTextArea()
	{
		super();
    }


	/**
	 * Constructor
	 * @param text
	 */
	public CbTextArea(String text)
	{
		super(text);
	}


	/**
	 * Constructor
	 * @param rows
	 * @param columns
	 */
	public CbTextArea(int rows, int columns)
	{
		super(rows, columns);
	}


	/**
	 * Method setReplaceString.
	 * @see de.zenrinia.cosmobasics.util.ReplacePopupMenuInterface#setReplaceString(java.lang.String)
	 */
	@Override
	public void setReplaceString(String value) {
		// Appends the value after the existing text instead of inserting at the caret or replacing
		// the selection.
		setText(getText() + value);
	}


	@Override
	public void updateUI()
	{
		// JTextComponent's constructor also calls updateUI(), so this runs at construction and on
		// every look-and-feel change. The look-and-feel font is installed first, then resized
		// here.
		super.updateUI();

		// Adopt font size from preferences dialog
        String name = getFont().getName();
        // Java's logical font families keep their family and take only the preference size. Any
        // other family is replaced by the Synthetica font at that size.
        if ("Monospaced".equals(name) ||
            "SansSerif".equals(name) ||
            "Serif".equals(name)) {
        	// Font size from preferences
            setFont(getFont().deriveFont(CbPreferencesDialog.getFontSizeAsFloat()));
        } else {
            // Font size from Synthetica
        	setFont(SyntheticaLookAndFeel.getFont().deriveFont(CbPreferencesDialog.getFontSizeAsFloat()));
        }
	}


}
