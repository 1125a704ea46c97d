package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.GridBagLayout;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Adds background picture to panel.
 * Background image store in images directory must be in jar.
 * 
 */
@SuppressWarnings("serial")
public class CbgPanel extends CbPanel
{
	/**
	 * Background image names
	 */
	private static String imageBG 			= "de/zenrinia/cosmobasics/images/bg_lightblue.png";
	private static String imageBGgreen		= "de/zenrinia/cosmobasics/images/bg_white_green.png";
	private static String imageBGchall		= "de/zenrinia/cosmobasics/images/bg_run_chall2010.png";
	private static String imageBGenergy		= "de/zenrinia/cosmobasics/images/bgEnergy01.png";

	/**
	 * Number of background image to set
	 */
	public final static int BG_BLUE 			= 1;
	public final static int BG_GREEN 			= 2;
	public final static int BG_CHALL2010 		= 3;
	public final static int BG_ENERGY		 	= 4;

	
	/**
	 * Constructor
	 */
	public CbgPanel()
	{
		super();
		// Replaces whatever layout CbPanel set.
		this.setLayout(new GridBagLayout());
		
		// Set panel with default background image 
		setBG(BG_BLUE);
	}
	
	/**
	 * Constructor
	 * Adds border with text
	 * @param borderTitle
	 */
	public CbgPanel(String borderTitle)
	{
		// this() sets the layout and the blue background before the titled border is added.
		this();
		setBorderWithTitle(borderTitle);
	}
	

	/**
	 * Change background picture
	 * @param typeBg
	 */
	public final void setBG(int typeBg)
	{
		String imgBG = "";
		switch (typeBg)
		{
			case BG_GREEN: 
				imgBG = imageBGgreen;  
				break;
			case BG_CHALL2010: 
				imgBG = imageBGchall;  
				break;
			case BG_ENERGY: 
				imgBG = imageBGenergy;  
				break;
				
			// Falls through to default, so unknown codes also get the blue image.
			case BG_BLUE: 
				// Active background is default				
			default:
				imgBG = imageBG;  
		}

		try
		{
			// The path is resolved on the system classpath without a leading slash. If the image
			// is missing, the null stream makes ImageIO.read throw, a dialog is shown, and the
			// previous background stays.
			imgBackGround = ImageIO.read(ClassLoader.getSystemResourceAsStream(imgBG));
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), "Can't find image: " + imgBG);
		}
	}
	
}
