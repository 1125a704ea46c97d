package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Class CbTextField; extended textfield with modifications concerning
 * standard size and style and error handling.
 * 
 */
@SuppressWarnings("serial")
public class CbTextField extends JTextField implements FocusListener
{

	/* ****************************************************************************************
	 * 	Constants				                                       						 
     * **************************************************************************************** */
	
	
	private final static int STD_COL					= 5;
	/**
	 * Used by setColumn: the width is columns times 5 pixels at a fixed 24 pixel height, e.g. 10
	 * columns gives 50x24.
	 */
	private final static int STD_HEIGHT					= 24;
	
	public static final int STYLE_EMAIL 				= 1; 
	public static final int STYLE_TEXT_RIGHT 			= 2;
	/**
	 * Plain codes, not bit flags. setStyle only acts on this one, and every other value leaves the
	 * field unchanged.
	 */
	public static final int STYLE_TEXT_RIGHT_MARKABLE 	= 4; 
	
	public static final int STYLE_COURIER_14			= 3;
	
	/* ****************************************************************************************
	 * 	Attributes				                                       						 
     * **************************************************************************************** */
	
	
	// Regex-Expression for character filtering
	private String regex				= "[\\/\"\\\\;\\* ]*";
	/**
	 * setWarning(true) saves the current border here before painting it red, and setWarning(false)
	 * restores it. The String constructor also captures it at creation.
	 */
	private Border oldBorder 			= null;
	/**
	 * Held for callers and not read by this class. It is -1 until setIndex is called.
	 */
	private int index					= -1;

	/***************************************************************************
	 *      Konstruktoren                                                      *
	 **************************************************************************/
	public CbTextField()
	{
		// Routes through the String constructor, which registers the focus listener and captures
		// the border.
		this("");

	}

	
	public CbTextField(int columns)
	{
		this("", columns);

	}

	
	public CbTextField(String defaultText)
	{
		super(defaultText);
		addFocusListener(this);
		oldBorder = getBorder();
	}

	
	public CbTextField(String defaultText, int col)
	{
		super(defaultText, col);
		addFocusListener(this);
	}

	
	public CbTextField(int style, String defaultText)
	{
		super(defaultText);
		setStyle(style);
		addFocusListener(this);
	}
	



	/* ****************************************************************************************
	 * 	Functional methods				                                       						 
     * **************************************************************************************** */

	/**
	 * Method setColumn.
	 * @param columns
	 * Width of the textfield with defined parameter "columns"
	 */
	public final void setColumn(int columns)
	{
		// Preferred and maximum sizes are both fixed, so layouts cannot stretch the field wider
		// than this.
		setPreferredSize(new Dimension(columns * STD_COL, STD_HEIGHT));
		setMaximumSize(new Dimension(columns * STD_COL, STD_HEIGHT));
		
	}

	
	/**
	 * Method setStyle.
	 * @param style
	 */
	public void setStyle(int style)
	{
		switch (style)
		{
			// The field becomes read-only, but focusGained still selects all of it, so the text
			// can be marked and copied.
			case STYLE_TEXT_RIGHT_MARKABLE: 
				setHorizontalAlignment(JTextField.RIGHT); 
				setEditable(false);
				break;
		}
	}


	/**
	 * Method getText.
	 * Eigene Methode zum Vermeiden von Leertasten im zurückgegebenen String
	 * @param replaceBlanks boolean
	 * @return String
	 * @see javax.swing.JTextField#getText()
	 */
	public String getText(boolean replaceBlanks)
	{
		String text = super.getText();
		// With replaceBlanks, outer blanks are removed and inner blanks become underscores, e.g.
		// " a b c " returns "a_b_c".
		return replaceBlanks ? text.trim().replace(" ", "_") : text;
	}


	/**
	 * Function to check whether unwanted characters are used
	 * @param labelText Name of the field to be shown as error message
	 * @return boolean
	 */
	public boolean checkAlphaText(String labelText)
	{
		// The pattern matches runs of slash, double quote, backslash, semicolon, asterisk and
		// space. Removing them and comparing lengths tells whether any occurred.
		String aText = super.getText().replaceAll(regex, "");

		if (aText.length() != super.getText().length())
		{
			// The red foreground lasts only while the modal dialog is open. Afterwards null makes
			// the field inherit its foreground again.
			this.setForeground(CbLabel.COLOR_RED);
			
			// Show error message
			JOptionPane.showMessageDialog(this, 
				CbConfiguration.resBCbasics.getString("MESS_CHARACTERS_NOT_ALLOWED") + 
				" * \\ / \" ;   \n", labelText, JOptionPane.WARNING_MESSAGE);
			
			// Reset to standard foreground
			this.setForeground(null);
			
			return false;
		}
		
		return true;
	}

	
	/**
	 * Method checkIntValue.
	 * @param showWarning  if true, then cross out item
	 * @return boolean  false, wenn der Inhalt keinen ganzzahligen Wert darstellt
	 */
	public boolean checkIntValue(boolean showWarning)
	{
		boolean retValue = true;
		
		try
		{
			// Trimming lets surrounding blanks pass. Empty text, or a value outside the int range,
			// throws and counts as invalid.
			Integer.parseInt(getText().trim());
		}
		catch (NumberFormatException e)
		{
			// The warning is only ever set here. Callers must call setWarning(false) to clear it.
			if (showWarning)
				setWarning(true);
			
			retValue = false;
		}
		
		return retValue;
	}

	
	/**
	 * Method getIntValue.
	 * @return int int value from field; 0 if no integer is present 
	 */
	public int getIntValue()
	{
		int retValue = 0;
		
		try
		{
			// On failure this returns 0 and marks the border red, so the return value alone cannot
			// tell a typed 0 from invalid input.
			retValue = Integer.parseInt(getText().trim());
		}
		catch(Exception e)
		{
			// Mark wrong content
			setWarning(true);
			retValue = 0;
		}
		
		return retValue;			
	}


	
	/***************************************************************************
	 *      Getter/ Setter                                                     *
	 **************************************************************************/

	
	public int getIndex()
	{
		return index;
	}

	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	
	/**
	 * Change border color
	 * @param bValue true shows a red border
	 * 				 false shows the previous border
	 */
	public void setWarning(boolean bValue)
	{
		if (bValue)
		{
			// Each true call overwrites the saved border. A second true in a row would save the
			// red border itself, so pair each true with a false.
			oldBorder = getBorder();
			this.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.RED, Color.RED));
		} else
		{
			this.setBorder(oldBorder);

		}
	}
	
	
	
	
	/***************************************************************************
	 *      Listeners                                                          *
	 **************************************************************************/

	
	public void focusGained(FocusEvent fe)
	{
		// Selecting everything on focus makes typing replace the whole content.
		selectAll();
	}
	
	
	/**
	 * Nothing to do when focus is lost; the method exists to satisfy FocusListener.
	 */
	public void focusLost(FocusEvent fe)
	{

	}

	
}
