package de.zenrinia.cosmobasics.compounds;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Expansion of JScrollPane, that delivers standard look&feel for CosmoBASICS.
 *
 */
@SuppressWarnings("serial")
public class CbScrollPane extends JScrollPane
{
	
	/* ****************************************************************************************
	 * 	Constructors/ Initialisation  			                                       						 
     * **************************************************************************************** */		
	
	/**
	 * Empty constructor.
	 */
	public CbScrollPane()
	{
		// A null view gives an empty pane; the content can be added later with setViewportView.
		this(null);
	}
	
	/**
	 * Constructor.
	 */
	public CbScrollPane(Component view)
	{
		super(view);

		// faster scrolling
		setVertScrollSpeed(20);
	}





	/* ****************************************************************************************
	 * 	Functional methods	                                          						 
     * **************************************************************************************** */	

	
	/**
	 * Method setVertScrollSpeed.
	 * set scrollbar unit increment to a higher value
	 * @param speed integer value
	 */
	public void setVertScrollSpeed(int speed)
	{
		// The unit increment is the pixel step per arrow click or wheel notch. The constructor
		// raises it to 20 so scrolling is faster.
		JScrollBar sb = this.getVerticalScrollBar();
		sb.setUnitIncrement(speed);
	}	
	

	
	/**
	 * Method setBorderWithTitel.
	 * Sets the standard lineborder with given Title
	 * @param borderTitle title of the border
	 * Der Font des Titels wird um 1 vergrößert und fettgedruckt
	 */
	public void setBorderWithTitle(String borderTitle)
	{
		// A null border makes the titled border use the look-and-feel default line. The title font
		// is the Synthetica font one point larger and bold, e.g. 12pt becomes 13pt bold.
		setBorder(BorderFactory.createTitledBorder(null,borderTitle, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				SyntheticaLookAndFeel.getFont().deriveFont(SyntheticaLookAndFeel.getFont().getSize()+1.0f).deriveFont(Font.BOLD)));
	}

	
}
