package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.constants.Resources;

import javax.swing.JCheckBox;

/**
 * Pull Down button that can be used for toolbars and menues.
 * 
 * Note: This component has visual effects only.
 * Click is handled via ActionListener
 *
 */
@SuppressWarnings("serial")
public class CbPullDown extends JCheckBox 
{
	private boolean showSelected 		= false; //flag that indicates if icon checked state should be shown
	

	
	/**
	 * Constructor
	 * Generates Pull Down Button with text 
	 * @param text
	 */
	public CbPullDown(String text)
	{
		super(text);
		init();
	}

	
	/**
	 * Constructor
	 * Generates Pull Down Button with text and selection state 
	 * @param text
	 * @param selected
	 */
	public CbPullDown(String text, boolean selected)
	{
		super(text, selected);
		init();
	}


	/**
	 * Constructor
	 * Generates Pull Down Button with text, selection state and showSelected flag 
	 * @param text
	 * @param selected
	 * @param showSelected flag that indicates if icons should be replaced by icons with checked state
	 */
	public CbPullDown(String text, boolean selected, boolean showSelected)
	{
		super(text, selected);
		// The flag must be set before init() runs, because init() reads it to pick the icon set.
		// The other constructors leave it false and get the run/play icons.
		this.showSelected = showSelected;
		init();
	}


	/**
	 * Defines the look&feel of the component
	 */
	private void init()
	{
		// Both branches set all four icons (plain, selected, rollover, rollover-selected), so the
		// result never mixes the two icon sets.
		if (showSelected) 
		{
			setSelectedIcon(Resources.ICON_PULL_DOWN_16_CHECKED);
			setIcon(Resources.ICON_PULL_DOWN_16);
			setRolloverIcon(Resources.ICON_PULL_DOWN_16_MOUSE_OVER);
			setRolloverSelectedIcon(Resources.ICON_PULL_DOWN_16_CHECKED_MOUSE_OVER);
		}
		else
		{
			setSelectedIcon(Resources.ICON_PLAY_DOWN_16);
			setIcon(Resources.ICON_RUN_16);
			setRolloverIcon(Resources.ICON_RUN_16_MOUSE_OVER);
			setRolloverSelectedIcon(Resources.ICON_PLAY_DOWN_16_MOUSE_OVER);
		}
	}

	
	/**
	 * True if icon should show checked state. False otherwise.
	 * @return
	 */
	public boolean isShowSelected()
	{
		return showSelected;
	}


	/**
	 * Sets the showSelected flag
	 * @param showSelected
	 */
	public void setShowSelected(boolean showSelected) 
	{
		this.showSelected = showSelected;
		// Calling init() again replaces all four icons, so changing the flag at runtime swaps the
		// whole set at once.
		init();
	}
	
	
}
